package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie gdy suma md5 pliku nie została podana.
 */
public class HashMissingValidationException extends HashValidationException {
    private static final long serialVersionUID = 10000001L;

    /**
     * Has no hash field, since there is no value to report.
     */
    public HashMissingValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
