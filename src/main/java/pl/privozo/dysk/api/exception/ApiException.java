/*
 * Abstract checked base for the API's exceptions; the message-only and cause-only constructors are
 * protected, so only subclasses can call them.
 */
package pl.privozo.dysk.api.exception;

public abstract class ApiException extends Exception {

    private static final long serialVersionUID = 10000001L;

    protected ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    protected ApiException(Throwable cause) {
        super(cause);
    }

    public ApiException() {
    }
}
