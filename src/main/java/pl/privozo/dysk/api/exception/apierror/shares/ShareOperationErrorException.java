/*
 * Represents a failed share operation decoded from XML and keeps the share value the API reported
 * alongside typed failure details. getMessage appends both of them to the inherited text.
 */
package pl.privozo.dysk.api.exception.apierror.shares;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.error.FailedShareOperationDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;

@Root(strict = false)
public class ShareOperationErrorException extends ShareErrorException implements DetailedError<FailedShareOperationDetails> {

    private static final long serialVersionUID = 10000001L;

    /**
     * The union takes the value from either a shared or an unshared element, so one field covers
     * both reply forms, but which element name was used is not kept.
     */
    @ElementUnion({
        @Element(name="shared", type=String.class),
        @Element(name="unshared", type=String.class)
    })
    private String share;

    @Element(name="details") private FailedShareOperationDetails details;

    protected ShareOperationErrorException() { }

    /**
     * This constructor is package-private. Simple XML binds its parameters by element name, and
     * message has no required=false here, so that element is expected in the XML.
     */
    ShareOperationErrorException(
            @ElementUnion({
                @Element(name="shared", type=String.class),
                @Element(name="unshared", type=String.class)
            }) String share
            , @Element(name="error") String error
            , @Element(name="message") String message
            , @Element(name="details") FailedShareOperationDetails details) {
        super(error, message);
        this.share = share;
        this.details = details;
    }

    public String getShared() {
        return share;
    }

    @Override
    public FailedShareOperationDetails getDetails() {
        return details;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // The result is the base message, a space, the share value, a space, then the detail text,
        // so "E", "s" and "d" give "E s d"; String.format prints a null share as null.
        return (details != null) ? message.concat(String.format(" %s %s", share, details.asMessage())) : message;
    }

}
