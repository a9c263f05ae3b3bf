/*
 * A subtype of AuthorizationFailedException with no extra state.
 */
package pl.privozo.dysk.api.exception.apierror.authorization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class AuthorizationUnknownException extends AuthorizationFailedException {
    
    private static final long serialVersionUID = 10000001L;

    public AuthorizationUnknownException() {
    }

    /**
     * Here the code element is not marked optional and is a primitive int that is boxed when
     * passed up, so this constructor always supplies a non-null code.
     */
    public AuthorizationUnknownException(@Element(name="error", type=String.class) String errorCode,
                                         @Element(name="message", required=false, type=String.class) String errorMessage,
                                         @Element(name="code") int nauthCode) {
        super(errorCode, errorMessage, nauthCode);
    }
}
