/*
 * Shortcuts to the current thread's EBContext: its bank parameters and charset.
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    public static String getBankParameterValue(String name) {
        return EBContext.getContext().getParameter().getBankParameter(name);
    }

    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    public static String getCharset() {
        return EBContext.getContext().getCharsetName();
    }
}
