package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie gdy podana suma md5 pliku lub katalogu nie
 * ma poprawnego formatu.
 */
public class HashFormatValidationException extends HashValidationException {
    private static final long serialVersionUID = 10000001L;

    private String invalidHash;

    public HashFormatValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    /**
     * Chains to the two-argument constructor, then records the rejected hash; built without it,
     * getInvalidHash returns null.
     */
    public HashFormatValidationException(String errorCode, String errorMessage, String invalidHash) {
        this(errorCode, errorMessage);
        this.invalidHash = invalidHash;
    }

    public String getInvalidHash() {
        return invalidHash;
    }
}
