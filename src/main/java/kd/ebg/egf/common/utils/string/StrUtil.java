/*
 * String building helpers: "{}" placeholders filled in order, and a null-safe equals.
 */
package kd.ebg.egf.common.utils.string;

import java.util.Objects;

public class StrUtil {

    public static StringBuilder builder() {
        return new StringBuilder();
    }

    /**
     * Fills each {} with the next argument in order. Extra arguments are dropped once no {} is
     * left, and unfilled {} stay as written, e.g. format("{}-{}", 1) gives "1-{}". A null argument
     * prints as null.
     */
    public static String format(String template, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = template.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(template, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(template.substring(from)).toString();
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // Compares text content, so a StringBuilder and a String with the same characters are
        // equal, and two nulls are equal.
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }
}
