/*
 * Models an error reply for a malformed hash, read from XML as a required error code, an optional
 * message and a required details element. getDetails exposes the parsed details, and getMessage
 * appends their summary to the inherited message.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.InvalidHashDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class HashFormatErrorException extends HashErrorException implements DetailedError<InvalidHashDetails> {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected HashFormatErrorException() {
    }

    public HashFormatErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message,
            @Element(name = "details", type = InvalidHashDetails.class) InvalidHashDetails details) {
        super(code, message);
        this.details = details;
    }

    @Element(name = "details", type = InvalidHashDetails.class)
    private InvalidHashDetails details;

    @Override
    public InvalidHashDetails getDetails() { return details; }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Appends a space and details.asMessage() only when details were bound, so "A" with
        // details text "B" becomes "A B"; a null details leaves the message as it is.
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
