package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie gdy podany adres e-mail jest nieprawidłowy.
 */
public class InvalidEmailValidationException extends UserValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Subclass of UserValidationException, so handlers for user errors also catch it.
     */
    public InvalidEmailValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
