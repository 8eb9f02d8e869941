/*
 * Null-safe string checks and byte conversion.
 */
package kd.ebg.egf.common.utils.string;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNumeric(String text) {
        // Every char must pass Character.isDigit, which also accepts non-ASCII digits; a sign, a
        // dot or empty text gives false.
        return isNotEmpty(text) && text.chars().allMatch(Character::isDigit);
    }

    public static String byte2String(byte[] bytes) {
        // Always decodes as UTF-8; a null array throws NullPointerException.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
