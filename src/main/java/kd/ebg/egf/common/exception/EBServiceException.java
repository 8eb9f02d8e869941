/*
 * A failed gateway service call.
 */
package kd.ebg.egf.common.exception;

public class EBServiceException extends EBBaseException {

    public EBServiceException(String message, String errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }
}
