/*
 * Represents an error reply for link creation that may have partly succeeded. Along with the code,
 * the optional message and the details, it holds the link entries that were created, read from a
 * wrapping success element. getSuccessList exposes those entries, getDetails exposes the failure
 * details, and getMessage appends the details summary to the link error message.
 */
package pl.privozo.dysk.api.exception.apierror.links;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.error.FailedLinksDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;
import pl.privozo.dysk.api.exception.apierror.PartialError;

@Root(strict = false)
public class CreateLinkErrorException extends LinkErrorException implements DetailedError<FailedLinksDetails>,
        PartialError<PublicLinkInfo> {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected CreateLinkErrorException() {
    }

    /**
     * A missing success element yields an empty list rather than null, so callers can iterate
     * getSuccessList without a null check.
     */
    public CreateLinkErrorException(
            @Element(name = "error", type = String.class) String  code,
            @Element(name = "message", required = false, type = String.class) String message,
            @Element(name = "details", type = FailedLinksDetails.class) FailedLinksDetails details,
            @ElementList(name = "success", required = false) ArrayList<PublicLinkInfo> list) {
        super(code, message);
        successList = list == null ? new ArrayList<>() : list;
        this.details = details;
    }

    /**
     * Unlike the inline file list in the move or copy error, these entries sit inside a success
     * element that wraps the whole list.
     */
    @ElementList(name = "success", required = false)
    private ArrayList<PublicLinkInfo> successList;

    @Override
    public ArrayList<PublicLinkInfo> getSuccessList() { return successList; }

    @Element(name = "details", type = FailedLinksDetails.class)
    private FailedLinksDetails details;

    @Override
    public FailedLinksDetails getDetails() { return details; }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // With details the message becomes the parent text, a space and the details summary, so
        // "A" and "B" give "A B"; with none it is returned as is.
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
