/*
 * Base type for user-related API errors. Its only constructor is the annotated two-argument one,
 * so subclasses and Simple XML must supply error and message through it.
 */
package pl.privozo.dysk.api.exception.apierror.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class UserErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    public UserErrorException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message) {
        super(error, message);
    }

}
