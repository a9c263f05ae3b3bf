/*
 * A UserErrorException subtype with no extra fields that passes the required error element and
 * optional message up unchanged, so its type alone marks this case.
 */
package pl.privozo.dysk.api.exception.apierror.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class InvalidEmailException extends UserErrorException {

    private static final long serialVersionUID = 10000001L;

    public InvalidEmailException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message) {
        super(error, message);
    }

}
