/*
 * Parent for hash-related filesystem errors, with no state of its own. It binds the required error
 * code and optional message from XML and forwards both to the filesystem error, so its subtypes
 * can be caught together.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class HashErrorException extends FilesystemErrorException {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected HashErrorException() {
    }

    public HashErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message) {
        super(code, message);
    }
}
