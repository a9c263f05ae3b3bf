/*
 * Parameter error for a failed condition, carrying ParamConditionDetails that Simple XML builds
 * together with the error and optional message elements. getMessage appends the details text after
 * one space. The no-argument constructor leaves details null, so getMessage then falls back to the
 * base message.
 */
package pl.privozo.dysk.api.exception.apierror.params;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.ParamConditionDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class ParamConditionErrorException extends ParamErrorException implements DetailedError<ParamConditionDetails> {

    private static final long serialVersionUID = 10000001L;

    @Element(name = "details", type = ParamConditionDetails.class)
    private ParamConditionDetails details;

    protected ParamConditionErrorException() {
    }

    public ParamConditionErrorException(@Element(name = "error", type = String.class) String error, @Element(name = "message",
                                        required = false, type = String.class) String message, @Element(name = "details", type =
                                        ParamConditionDetails.class) ParamConditionDetails details) {
        super(error, message);
        this.details = details;
    }

    @Override
    public ParamConditionDetails getDetails() {
        return details;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // The " %s" format adds the separating space, so "Too long" plus "max 10" becomes "Too
        // long max 10".
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
