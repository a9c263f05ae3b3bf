/*
 * Wraps one MngMetaInfElem with the data a file list needs to draw a row. The constructor reads
 * the path, the MIME icon, the share flag and the hash check from the element once. Access flags
 * and transfer progress are set later on the same object and are left out of equals and hashCode,
 * which compare only the element and its public link.
 */
package pl.privozo.dysk.api;

import pl.privozo.dysk.android.main.LocalFileElem;
import pl.privozo.dysk.android.notification.FileUploadTask;
import pl.privozo.dysk.android.util.MimeIcons;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.exception.ApiException;

/**
 * One row of a file list: a remote element (or a local upload) with its public link, the access the
 * user has to it and the progress of its transfer.
 */
public final class FileEntry {

    public final MngMetaInfElem elem;
    /** Full remote path, the element's "name". */
    public final String path;
    public final PublicLinkInfo publicLink;
    public final boolean shared;
    /** Rows come from the server's own listing, so they are in step with it. */
    public final boolean synced = true;
    /** The upload of a local file, null for remote elements. */
    public final FileUploadTask uploadTask;
    /** Icon by MIME type. */
    public final int iconRes;
    /** The hash has the form of an MD5 digest, so the server can be asked by it. */
    public final boolean hashValid;
    public boolean canWrite = true;
    public boolean withinIncShare;
    /** Progress of a running transfer; -1 when there is none. */
    public long downloadedBytes = -1L;
    public long totalBytes = -1L;

    public FileEntry(MngMetaInfElem elem, PublicLinkInfo publicLink) {
        this.elem = elem;
        this.publicLink = publicLink;
        this.path = elem.getStringProperty(MngMetaInfElem.PROPERTY_FULL_NAME);
        this.shared = elem.isShared();
        // Only a LocalFileElem carries an upload; every other element gets null.
        this.uploadTask = elem instanceof LocalFileElem ? ((LocalFileElem) elem).file : null;
        this.iconRes = MimeIcons.getIconForMime(elem.getStringProperty(MngMetaInfElem.PROPERTY_MIME));
        this.hashValid = isHash(elem.getStringProperty(MngMetaInfElem.PROPERTY_HASH));
    }

    private static boolean isHash(String hash) {
        try {
            // Any ApiException from the validator, whatever its code, makes the result false.
            RequestValidator.validateRequiredHash(hash);
            return true;
        } catch (ApiException e) {
            return false;
        }
    }

    /**
     * The display name, or the last part of the path when the element has none.
     */
    public String getName() {
        String name = elem.getStringProperty(MngMetaInfElem.PROPERTY_DISPLAY_NAME);
        // For example, "/docs/a.txt" gives "a.txt"; a path without '/' makes lastIndexOf return
        // -1, so the whole path is returned.
        return name != null ? name : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setDownloadProgress(long bytesSoFar, long totalSize) {
        downloadedBytes = bytesSoFar;
        totalBytes = totalSize;
    }

    /**
     * @param canWrite the user may change the element
     * @param withinIncShare the element lies inside a share of another user
     */
    public FileEntry withAccess(boolean canWrite, boolean withinIncShare) {
        // Changes and returns this same entry, so the call can be chained after the constructor.
        this.canWrite = canWrite;
        this.withinIncShare = withinIncShare;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileEntry)) {
            return false;
        }
        FileEntry that = (FileEntry) o;
        // Two null links count as equal. Mutable fields such as progress and access are ignored,
        // so an entry stays findable in a set while they change.
        return elem.equals(that.elem) && (publicLink == null ? that.publicLink == null : publicLink.equals(that.publicLink));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, with 0 standing for a null link.
        return 31 * elem.hashCode() + (publicLink != null ? publicLink.hashCode() : 0);
    }
}
