/*
 * Represents a user access error whose XML reply includes a details element, exposed through
 * DetailedError. It has no no-argument constructor, so Simple XML must build it through the
 * annotated constructor.
 */
package pl.privozo.dysk.api.exception.apierror.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.AccessErrorDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class AccessErrorException extends UserErrorException implements DetailedError<AccessErrorDetails> {

    private static final long serialVersionUID = 10000001L;

    @Element(name="details", type=AccessErrorDetails.class) private AccessErrorDetails details;

    public AccessErrorException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message
            , @Element(name="details", type=AccessErrorDetails.class) AccessErrorDetails details) {
        super(error, message);
        this.details = details;
    }

    @Override
    public AccessErrorDetails getDetails() {
        // getMessage is not overridden here, so the details text is not added to the message,
        // unlike in the request and thumbnail variants.
        return details;
    }

}
