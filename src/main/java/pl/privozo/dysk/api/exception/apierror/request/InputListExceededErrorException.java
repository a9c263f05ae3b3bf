/*
 * Represents a request error for an exceeded input list and decodes the details element of the
 * API's XML reply into ExceededInputListDetails. The typed getDetails fulfils DetailedError, so
 * callers can read the details without casting.
 */
package pl.privozo.dysk.api.exception.apierror.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.ExceededInputListDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class InputListExceededErrorException extends RequestErrorException implements DetailedError<ExceededInputListDetails> {

    /**
     * serialVersionUID is not inherited, so each class in this hierarchy declares its own
     * constant, here the same value as its siblings.
     */
    private static final long serialVersionUID = 10000001L;

    @Element(name="details", type=ExceededInputListDetails.class) private ExceededInputListDetails details;

    protected InputListExceededErrorException() { }

    public InputListExceededErrorException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message
            , @Element(name="details", type=ExceededInputListDetails.class) ExceededInputListDetails details) {
        super(error, message);
        this.details = details;
    }

    @Override
    public ExceededInputListDetails getDetails() {
        return details;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // The " %s" pattern puts a single space between the base message and the detail text.
        return (details != null) ? message.concat(String.format(" %s" , details.asMessage())) : message;
    }

}
