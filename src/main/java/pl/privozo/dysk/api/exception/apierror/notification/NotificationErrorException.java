/*
 * Base for notification API errors, read by Simple XML from a required error element and an
 * optional message element and passed on to ApiErrorException. The protected no-argument
 * constructor leaves both unset for subclasses.
 */
package pl.privozo.dysk.api.exception.apierror.notification;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.exception.apierror.ApiErrorException;

@Root(strict = false)
public class NotificationErrorException extends ApiErrorException {

    private static final long serialVersionUID = 10000001L;

    protected NotificationErrorException() {
    }

    public NotificationErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                      required = false, type = String.class) String message) {
        super(error, message);
    }
}
