/*
 * Common parent for authorization errors; it adds no state and passes the error code and optional
 * message to ApiErrorException, with matching XML annotations so that Simple XML can use this
 * constructor.
 */
package pl.privozo.dysk.api.exception.apierror.authorization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict=false)
public class AuthorizationErrorException extends ApiErrorException {
    
    private static final long serialVersionUID = 10000001L;

    protected AuthorizationErrorException() {
    }

    public AuthorizationErrorException(@Element(name="error", type=String.class) final String errorCode,
                                       @Element(name="message", required=false, type=String.class) final String errorMessage) {
        super(errorCode, errorMessage);
    }
}
