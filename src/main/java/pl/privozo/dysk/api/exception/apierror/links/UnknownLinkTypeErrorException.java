/*
 * Error reply for an unrecognised link type, bound from XML through the constructor as a required
 * error code, an optional message and a required details element. The link error supplies the base
 * message, which getMessage extends with the details summary, while getDetails returns the details
 * themselves.
 */
package pl.privozo.dysk.api.exception.apierror.links;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.UnknownLinkTypeDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class UnknownLinkTypeErrorException extends LinkErrorException implements DetailedError<UnknownLinkTypeDetails> {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected UnknownLinkTypeErrorException() {
    }

    public UnknownLinkTypeErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message,
            @Element(name = "details", type = UnknownLinkTypeDetails.class) UnknownLinkTypeDetails details) {
        super(code, message);
        this.details = details;
    }

    @Element(name = "details", type = UnknownLinkTypeDetails.class)
    private UnknownLinkTypeDetails details;

    @Override
    public UnknownLinkTypeDetails getDetails() { return details; }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // When details were bound the result is the parent message, a space and the details text,
        // so "A" and "B" give "A B"; otherwise the parent message is returned.
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
