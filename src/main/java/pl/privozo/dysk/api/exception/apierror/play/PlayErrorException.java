/*
 * Base for play API errors, read by Simple XML from a required error element and an optional
 * message and passed on to ApiErrorException; ActivationNotFoundErrorException and
 * AbsEmailErrorException build on it.
 */
package pl.privozo.dysk.api.exception.apierror.play;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class PlayErrorException extends ApiErrorException {
	
	private static final long serialVersionUID = 10000001L;

    protected PlayErrorException() {}

    public PlayErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                              required = false, type = String.class) String message) {
        super(error, message);
    }
}
