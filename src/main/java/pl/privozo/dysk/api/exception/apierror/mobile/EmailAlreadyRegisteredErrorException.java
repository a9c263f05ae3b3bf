/*
 * Maps an error response with email details onto a mobile API exception, which Simple XML builds
 * from the error, message and details elements. Callers read the parsed details through
 * DetailedError.getDetails(). Either constructor can build it, and only the three-argument one
 * fills details directly.
 */
package pl.privozo.dysk.api.exception.apierror.mobile;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.EmailErrorDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class EmailAlreadyRegisteredErrorException extends MobileErrorException implements DetailedError<EmailErrorDetails> {
    @Element(name = "details", type = EmailErrorDetails.class)
    protected EmailErrorDetails details;

    /**
     * This constructor leaves details null unless the annotated field is set afterwards.
     */
    public EmailAlreadyRegisteredErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                                  required = false, type = String.class) String message) {
        super(error, message);
    }

    @Override
    public EmailErrorDetails getDetails() {
        return details;
    }

    public EmailAlreadyRegisteredErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
            required = false, type = String.class) String message, @Element(name = "details", type = EmailErrorDetails.class)
                                                        EmailErrorDetails details) {
        super(error, message);
        this.details = details;
    }
}
