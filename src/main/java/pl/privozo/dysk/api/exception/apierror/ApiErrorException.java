/*
 * Maps an error reply into an exception: the required error element becomes the code and the
 * optional message element becomes the text. Simple XML can build it through the annotated
 * constructor and then calls commit, which is the only place where properlyDeserialized becomes
 * true.
 */
package pl.privozo.dysk.api.exception.apierror;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

import pl.privozo.dysk.api.exception.ApiException;

@Root(strict=false)
public class ApiErrorException extends ApiException {
    
    private static final long serialVersionUID = 10000001L;
    
    private boolean properlyDeserialized;
    /**
     * Not mapped from XML; only setRawError fills it.
     */
    private String rawError;
    @Element(name="error", type=String.class)
    private String errorCode;
    @Element(name="message", required=false, type=String.class)
    private String errorMessage;

    public ApiErrorException() {
    }
    
    public ApiErrorException(@Element(name="error", type=String.class) String errorCode,
                             @Element(name="message", required=false, type=String.class) String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public void setRawError(String error) {
        this.rawError = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRawError() {
        return rawError;
    }

    public boolean isProperlyDeserialized() {
        return properlyDeserialized;
    }

    /**
     * Builds the text from the fields instead of Throwable's stored message: with code E1 and
     * message bad it gives "E1: bad", and with no message it gives just the code.
     */
    @Override
    public String getMessage() {
        return String.format(errorMessage != null ? "%s: %s" : "%1$s", errorCode, errorMessage); 
    }
    
    @Commit
    protected void commit() {
        properlyDeserialized = true;
    }
}
