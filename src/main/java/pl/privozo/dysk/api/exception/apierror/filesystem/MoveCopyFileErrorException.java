/*
 * Models an error reply for a move or copy that may have partly succeeded. Besides the error code,
 * optional message and details, it keeps the files that did succeed and an optional timestamp,
 * both read from inside a success element. getSuccessList and getSuccessTimestamp expose that
 * partial result, and getMessage appends the details summary.
 */
package pl.privozo.dysk.api.exception.apierror.filesystem;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.FileMetaInfo;
import pl.privozo.dysk.api.data.error.FailedFilesDetails;
import pl.privozo.dysk.api.exception.apierror.DetailedError;
import pl.privozo.dysk.api.exception.apierror.PartialError;

@Root(strict = false)
public class MoveCopyFileErrorException extends FilesystemErrorException
        implements DetailedError<FailedFilesDetails>, PartialError<FileMetaInfo> {
    private static final long serialVersionUID = 10000001L;

    @SuppressWarnings("unused")
    protected MoveCopyFileErrorException() {
    }

    /**
     * Full binding including the timestamp attribute; a missing file list becomes an empty list,
     * so getSuccessList does not return null for instances built here.
     */
    public MoveCopyFileErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message,
            @Element(name = "details", type = FailedFilesDetails.class) FailedFilesDetails details,
            @ElementList(entry = "file", inline = true, required = false) ArrayList<FileMetaInfo> list,
            @Attribute(name = "timestamp", required = false) Long timestamp) {
        super(code, message);
        this.details = details;
        successList = list == null ? new ArrayList<>() : list;
        this.timestamp = timestamp;
    }

    /**
     * Same binding but without a timestamp, which stays null, so getSuccessTimestamp returns null
     * for instances built through this constructor.
     */
    public MoveCopyFileErrorException(
            @Element(name = "error", type = String.class) String   code,
            @Element(name = "message", type = String.class, required = false) String message,
            @Element(name = "details", type = FailedFilesDetails.class) FailedFilesDetails details,
            @ElementList(entry = "file", inline = true, required = false) ArrayList<FileMetaInfo> list) {
        super(code, message);
        this.details = details;
        successList = list == null ? new ArrayList<>() : list;
    }

    @Element(name = "details", type = FailedFilesDetails.class)
    private FailedFilesDetails details;

    @Override
    public FailedFilesDetails getDetails() { return details; }

    /**
     * Read from the timestamp attribute on the success element, and null when that attribute is
     * absent.
     */
    @Attribute(name = "timestamp", required = false)
    @Path("success")
    private Long               timestamp;

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * File entries appear directly inside the success element with no extra wrapper because inline
     * is set.
     */
    @ElementList(entry = "file", inline = true, required = false)
    @Path("success")
    private ArrayList<FileMetaInfo> successList;


    @Override
    public ArrayList<FileMetaInfo> getSuccessList() { return successList; }

    // The timestamp is given in seconds.
    public Date getSuccessTimestamp() {
        // The timestamp unboxes to long, so the product is computed in long arithmetic; a value of
        // 90 gives a Date 90,000 milliseconds after the epoch.
        return timestamp != null ? new Date(1000 * timestamp) : null;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // With details the parent message is followed by a space and the details text, so "A" plus
        // "B" gives "A B"; otherwise it is returned unchanged.
        return details != null ? message.concat(String.format(" %s", details.asMessage())) : message;
    }
}
