/*
 * Describes an error reply for an overlong path, bound from XML as a required error code, an
 * optional message and a required details element. getDetails returns the bound details, and
 * getMessage extends the path error's message with their summary.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.PathLengthExceededDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class PathLengthErrorException extends PathErrorException implements DetailedError<PathLengthExceededDetails> {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected PathLengthErrorException() {
    }

    public PathLengthErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message,
            @Element(name = "details", type = PathLengthExceededDetails.class) PathLengthExceededDetails details) {
        super(code, message);
        this.details = details;
    }

    @Element(name = "details", type = PathLengthExceededDetails.class)
    private PathLengthExceededDetails details;

    @Override
    public PathLengthExceededDetails getDetails() { return details; }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Only a non-null details adds text: the parent message, a space, then asMessage(), so "A"
        // and "B" become "A B"; otherwise the parent message is kept.
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
