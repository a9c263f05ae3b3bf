/*
 * Base type for API errors about the request itself. It adds no fields and passes the error value
 * and the optional message to ApiErrorException, while the subclasses in this package add typed
 * details.
 */
package pl.privozo.dysk.api.exception.apierror.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class RequestErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    protected RequestErrorException() { }

    public RequestErrorException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message) {
        super(error, message);
    }

}
