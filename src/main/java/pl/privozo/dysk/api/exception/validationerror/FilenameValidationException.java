/*
 * Validation exception carrying an error code and message, optionally with the rejected file name
 * attached.
 */
package pl.privozo.dysk.api.exception.validationerror;

/**
 * {@link ApiException Wyjątek} zgłaszany w momencie gdy podana nazwa pliku jest niepoprawna.
 */
public class FilenameValidationException extends RequestDataValidationException {
    private static final long serialVersionUID = 10000001L;
    
    private String illegalFileName;

    public FilenameValidationException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public FilenameValidationException(String errorCode, String errorMessage, String illegalName) {
        // The two-argument constructor leaves the name null, so getIllegalFileName returns null
        // unless this three-argument form was used.
        this(errorCode, errorMessage);
        this.illegalFileName = illegalName;
    }
    
    public String getIllegalFileName() {
        return illegalFileName;        
    }
}
