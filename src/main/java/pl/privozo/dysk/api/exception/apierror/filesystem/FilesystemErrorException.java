/*
 * Groups filesystem API errors under the general API error. The Simple XML library builds it from
 * a required error code element and an optional message element, and ignores any other content
 * because the root is non-strict.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class FilesystemErrorException extends ApiErrorException {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected FilesystemErrorException() {
    }

    public FilesystemErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message) {
        super(code, message);
    }
}
