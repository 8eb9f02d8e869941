/*
 * Builds the gateway's service exceptions. A pay failure is a service exception with the error code
 * PAY_FAIL, so that a caller can tell it apart.
 */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static final String PAY_FAIL = "PAY_FAIL";

    public static EBServiceException serviceException(String message) {
        return serviceException(message, null, null);
    }

    public static EBServiceException serviceException(Throwable cause) {
        return serviceException(cause.getMessage(), null, cause);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return serviceException(message, null, cause);
    }

    public static EBServiceException serviceException(String message, String errorCode, Throwable cause) {
        return new EBServiceException(message, errorCode, cause);
    }

    public static EBServiceException payFailException(String message, Throwable cause) {
        return serviceException(message, PAY_FAIL, cause);
    }
}
