/*
 * Play error for an email that is not a play user, carrying EmailErrorDetails read by Simple XML.
 * The constructor passes error and message up and then stores details in the inherited protected
 * field.
 */
package pl.privozo.dysk.api.exception.apierror.play;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.EmailErrorDetails;

@Root(strict = false)
public class NonPlayUserErrorException extends AbsEmailErrorException {

    public NonPlayUserErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                     required = false, type = String.class) String message, @Element(name = "details", type =
                                     EmailErrorDetails.class) EmailErrorDetails details) {
        super(error, message);
        this.details = details;
    }
}
