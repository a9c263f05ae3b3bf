/*
 * Error reply for an invalid link identifier, built from XML through its annotated constructor
 * from a required error code, an optional message and a required details element. getDetails
 * returns those details, and getMessage adds their summary to the link error's message.
 */
package pl.privozo.dysk.api.exception.apierror.links;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.IllegalLinkIdDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class IllegalLinkIdErrorException extends LinkErrorException implements DetailedError<IllegalLinkIdDetails> {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected IllegalLinkIdErrorException() {
    }

    public IllegalLinkIdErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message,
            @Element(name = "details", type = IllegalLinkIdDetails.class) IllegalLinkIdDetails details) {
        super(code, message);
        this.details = details;
    }

    @Element(name = "details", type = IllegalLinkIdDetails.class)
    private IllegalLinkIdDetails details;

    @Override
    public IllegalLinkIdDetails getDetails() { return details; }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Appends a space and details.asMessage() when details are present, so "A" with "B" gives
        // "A B"; a null details returns the parent message unchanged.
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
