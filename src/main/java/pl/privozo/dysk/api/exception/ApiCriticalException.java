/*
 * A checked API exception with no fields of its own; each constructor passes its message and cause
 * straight to ApiException.
 */
package pl.privozo.dysk.api.exception;

public class ApiCriticalException extends ApiException {

    private static final long serialVersionUID = 10000001L;

    public ApiCriticalException(String message) {
        super(message);
    }

    public ApiCriticalException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiCriticalException(Throwable cause) {
        super(cause);
    }

    public ApiCriticalException() {
    }
}
