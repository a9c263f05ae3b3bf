package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany przy próbie wykonania żądania, w którym podany argument tokenu uwierzytelniania
 * jest niepoprawny.
 */
public class AuthTokenValidationException extends RequestDataValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Error code and message go straight to the parent; no fields are added.
     */
    public AuthTokenValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
