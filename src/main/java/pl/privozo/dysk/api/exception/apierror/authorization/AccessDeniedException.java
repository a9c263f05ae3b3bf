/*
 * An authorization error that also carries a required details element, typed as
 * AccessDeniedDetails and exposed through DetailedError.
 */
package pl.privozo.dysk.api.exception.apierror.authorization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.AccessDeniedDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict=false)
public class AccessDeniedException extends AuthorizationErrorException implements DetailedError<AccessDeniedDetails> {
 
    private static final long serialVersionUID = 10000001L;
    
    /**
     * Filled either by field injection or by the matching constructor parameter, which use the
     * same element name and type.
     */
    @Element(name="details", type=AccessDeniedDetails.class)
    private AccessDeniedDetails details;

    protected AccessDeniedException() {
    }

    public AccessDeniedException(@Element(name="error", type=String.class) String errorCode,
                                 @Element(name="message", required=false, type=String.class) String errorMessage,
                                 @Element(name="details", type=AccessDeniedDetails.class) AccessDeniedDetails details) {
        super(errorCode, errorMessage);
        this.details = details;
    }

    @Override
    public AccessDeniedDetails getDetails() {
        return details;
    }

    /**
     * Appends a space and the details' asMessage text to the base text, so "E1: bad" gains the
     * details after it; without details the base text is returned unchanged.
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
