/*
 * Wraps an HTTP failure in the error-code shape: the status becomes the code as a decimal string,
 * the reason phrase becomes the message, and the body becomes the raw error.
 */
package pl.privozo.dysk.api.exception.apierror;

public class UnknownErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    protected UnknownErrorException() {
    }

    public UnknownErrorException(int httpStatus, String reasonPhrase) {
        super(Integer.toString(httpStatus), reasonPhrase);
    }

    public UnknownErrorException(int httpStatus, String reasonPhrase, String responseBody) {
        super(Integer.toString(httpStatus), reasonPhrase);
        super.setRawError(responseBody);
    }

    /**
     * Parses the code back, so 404 stored as "404" returns 404; a null or non-numeric code throws
     * NumberFormatException.
     */
    public int getHttpStatus() {
        return Integer.parseInt(super.getErrorCode());
    }

    public String getReasonPhrase() {
        return super.getErrorMessage();
    }

    public String getResponseBody() {
        return super.getRawError();
    }
}
