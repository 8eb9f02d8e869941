/*
 * A failed signature, encryption or key check.
 */
package kd.ebg.egf.common.exception;

/**
 * Never carries an error code, because every constructor ends in the base constructor with a null
 * code. The cause-only form reuses the cause's message.
 */
public class EBSecurityException extends EBBaseException {

    public EBSecurityException(String message) {
        this(message, null);
    }

    public EBSecurityException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public EBSecurityException(String message, Throwable cause) {
        super(message, null, cause);
    }
}
