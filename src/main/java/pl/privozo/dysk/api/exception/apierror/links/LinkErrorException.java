/*
 * Common parent for link-related API errors, holding no state of its own. Simple builds it from a
 * required error code and an optional message, passes both to the API error, and ignores any other
 * XML content.
 */
package pl.privozo.dysk.api.exception.apierror.links;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class LinkErrorException extends ApiErrorException {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected LinkErrorException() {
    }

    public LinkErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message) {
        super(code, message);
    }
}
