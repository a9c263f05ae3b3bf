/*
 * Base type for directory-related API errors that adds nothing beyond its type, so callers can
 * catch directory failures separately while the XML-bound code and optional message pass straight
 * up.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DirErrorException extends FilesystemErrorException {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected DirErrorException() {
    }

    public DirErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message) {
        super(code, message);
    }
}
