/*
 * Groups server-side API errors and forwards the error element and optional message to
 * ApiErrorException unchanged. The protected no-argument constructor lets Simple XML or a subclass
 * create it without values.
 */
package pl.privozo.dysk.api.exception.apierror.server;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class ServerException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    protected ServerException() { }

    public ServerException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message) {
        super(error, message);
    }

}
