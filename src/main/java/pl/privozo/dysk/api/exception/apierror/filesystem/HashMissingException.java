/*
 * A hash error subtype with no extra fields; the XML binding supplies only the required error code
 * and the optional message, and both are passed straight to the parent.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class HashMissingException extends HashErrorException {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected HashMissingException() {
    }

    public HashMissingException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message) {
        super(code, message);
    }
}
