/*
 * Base for mobile API errors, read by Simple XML from an error element and an optional message
 * element; strict set to false makes unknown elements be skipped.
 */
package pl.privozo.dysk.api.exception.apierror.mobile;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class MobileErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    protected MobileErrorException() {
    }

    public MobileErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                required = false, type = String.class) String message) {
        super(error, message);
    }
}
