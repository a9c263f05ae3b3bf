/*
 * Parent for path-related filesystem errors with no state of its own; its XML-bound code and
 * optional message go straight to the filesystem error, so subtypes such as the path length error
 * can be caught together.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PathErrorException extends FilesystemErrorException {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected PathErrorException() {
    }

    public PathErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message) {
        super(code, message);
    }
}
