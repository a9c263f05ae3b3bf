/*
 * Represents an API error reply for a failed directory creation, read from XML by the Simple
 * library with unknown content ignored because the root is non-strict. It carries a required error
 * code, an optional message and a required details element. getDetails returns the bound details,
 * and getMessage appends their own summary to the inherited text.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.FailedDirsDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class CreateDirsErrorException extends DirErrorException implements DetailedError<FailedDirsDetails> {

    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected CreateDirsErrorException() {
    }

    /**
     * Simple matches these annotated parameters to the error, message and details elements and
     * builds the object through this constructor.
     */
    public CreateDirsErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message,
            @Element(name = "details", type = FailedDirsDetails.class) FailedDirsDetails details) {
        super(code, message);
        this.details = details;
    }

    @Element(name = "details", type = FailedDirsDetails.class)
    private FailedDirsDetails details;

    @Override
    public FailedDirsDetails getDetails() { return details; }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // With details present the result is the parent message, a space, then the details text,
        // so "A" and "B" give "A B"; without details the parent message is returned unchanged.
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
