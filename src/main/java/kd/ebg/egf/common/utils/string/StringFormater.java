/*
 * Pads text to a fixed length measured in bytes of a charset, for fixed-length message fields.
 */
package kd.ebg.egf.common.utils.string;

public class StringFormater {

    /**
     * Fills with fillChar on the left when leftFill is true, else on the right. Text already longer
     * than len bytes, or an unknown charset, throws.
     */
    public static String formatLen(String text, int len, boolean leftFill, char fillChar, String charset) throws Exception {
        int size = text.getBytes(charset).length;
        if (size > len) {
            throw new IllegalArgumentException(text + " is longer than " + len + " bytes");
        }
        String fill = String.valueOf(fillChar).repeat(len - size);
        return leftFill ? fill + text : text + fill;
    }
}
