/*
 * Filesystem error for an exceeded quota that carries nothing beyond the XML-bound error code and
 * optional message, which go to the parent unchanged; the non-strict root lets any extra reply
 * content be ignored.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QuotaExceededErrorException extends FilesystemErrorException {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected QuotaExceededErrorException() {
    }

    public QuotaExceededErrorException(
            @Element(name = "error", type = String.class) String code,
            @Element(name = "message", required = false, type = String.class) String message) {
        super(code, message);
    }
}
