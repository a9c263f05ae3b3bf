package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} ogólny, zgłaszany przy niepoprawnych danych wejściowych requestu.
 */
public class InputDataValidationException extends RequestDataValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * General case for bad request input when no more specific subclass applies.
     */
    public InputDataValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
