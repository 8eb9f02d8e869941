/*
 * Base of the gateway's unchecked exceptions, carrying an optional error code.
 */
package kd.ebg.egf.common.exception;

public class EBBaseException extends RuntimeException {

    private final String errorCode;

    public EBBaseException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
