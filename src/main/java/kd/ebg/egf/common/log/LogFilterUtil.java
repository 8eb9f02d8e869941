/*
 * Decides what of a sent or received message goes into the log: the whole text, or an empty one.
 */
package kd.ebg.egf.common.log;

public class LogFilterUtil {

    public static String getSendResult(String content) {
        return content == null ? "" : content;
    }
}
