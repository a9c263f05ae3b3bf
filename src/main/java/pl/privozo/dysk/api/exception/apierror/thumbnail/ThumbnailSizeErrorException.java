/*
 * Represents an invalid thumbnail size error from the API, reads its details element into
 * InvalidThumbSizeDetails, and reports their text through getMessage. Because it extends
 * ThumbnailErrorException, handlers for thumbnail errors also catch it.
 */
package pl.privozo.dysk.api.exception.apierror.thumbnail;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.InvalidThumbSizeDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class ThumbnailSizeErrorException extends ThumbnailErrorException implements DetailedError<InvalidThumbSizeDetails> {

    private static final long serialVersionUID = 10000001L;

    /**
     * The element is required by default, so Simple XML's field injection fails when the reply has
     * no details.
     */
    @Element(name="details", type=InvalidThumbSizeDetails.class) private InvalidThumbSizeDetails details;

    protected ThumbnailSizeErrorException() { }

    public ThumbnailSizeErrorException(@Element(name="error", type=String.class) String error
            , @Element(name="message", required=false, type=String.class) String message
            , @Element(name="details", type=InvalidThumbSizeDetails.class) InvalidThumbSizeDetails details) {
        super(error, message);
        this.details = details;
    }

    @Override
    public InvalidThumbSizeDetails getDetails() {
        return details;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // The null check covers instances whose details were never set.
        return (details != null) ? message.concat(String.format(" %s" , details.asMessage())) : message;
    }

}
