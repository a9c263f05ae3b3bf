package pl.privozo.dysk.api.exception.validationerror;

/**
 * Ogólny {@link ApiException wyjątek}, który mogą zgłaszać zapytania dotyczące użytkownika.
 */
public class UserValidationException extends RequestDataValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Parent of InvalidEmailValidationException; adds nothing beyond code and message.
     */
    public UserValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
