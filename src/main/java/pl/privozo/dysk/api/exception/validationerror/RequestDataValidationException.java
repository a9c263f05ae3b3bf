/*
 * Client-side validation failure that carries a server-style error code and message, so callers
 * handle it like an error the server returned.
 */
package pl.privozo.dysk.api.exception.validationerror;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

/**
 * {@link pl.privozo.dysk.api.exception.ApiException Wyjątek} found on the client before a request is
 * sent. Its codes are those the server would answer with (R3, R4, P2, H1, A3, ...), so it is an
 * ApiErrorException.
 */
public class RequestDataValidationException extends ApiErrorException {
    private static final long serialVersionUID = 10000001L;

    public RequestDataValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
