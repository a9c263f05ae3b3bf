package pl.privozo.dysk.api.exception.validationerror;

/**
 * Ogólny {@link ApiException wyjątek}, który mogą zgłaszać zapytania sprawdzające poprawność sumy md5.
 */
public class HashValidationException extends RequestDataValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Shared parent of the format and missing cases, so one catch handles both.
     */
    public HashValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
