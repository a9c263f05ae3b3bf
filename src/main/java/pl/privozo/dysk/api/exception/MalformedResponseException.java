/*
 * Signals a response that could not be read; its cause constructor takes only an Exception, not
 * any Throwable.
 */
package pl.privozo.dysk.api.exception;

public class MalformedResponseException extends ApiException {

    private static final long serialVersionUID = 10000001L;

    public MalformedResponseException(String message) {
        super(message);
    }

    public MalformedResponseException(String message, Exception cause) {
        super(message, cause);
    }
}
