/*
 * Represents an error reply from a bulk delete, bound from XML through the constructor as a
 * required error code, an optional message and a required details element. It extends the
 * filesystem error directly, and its getMessage enriches the inherited text with the details
 * summary.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.FailedMassDeleteDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class MassDeleteErrorException extends FilesystemErrorException implements DetailedError<FailedMassDeleteDetails> {

    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected MassDeleteErrorException() {
    }

    public MassDeleteErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message,
            @Element(name = "details", type = FailedMassDeleteDetails.class) FailedMassDeleteDetails details) {
        super(code, message);
        this.details = details;
    }

    @Element(name = "details", type = FailedMassDeleteDetails.class)
    private FailedMassDeleteDetails details;

    @Override
    public FailedMassDeleteDetails getDetails() { return details; }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // When details exist the parent message gets a space and the details summary appended, so
        // "A" and "B" give "A B"; otherwise the parent message alone is returned.
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
