package pl.privozo.dysk.android.notification;

import java.util.ArrayList;

/**
 * Batch parent notification: totalBytes is the batch size, and child FileUploadTask instances add the
 * bytes they send to transferredBytes.
 */
public final class UploadNotification extends BaseNotification {

    public long totalBytes;
    public long transferredBytes;
    public int uploadedFiles;
    public int totalFiles;

    public final ArrayList<String> files;

    public UploadNotification(ArrayList<String> files) {
        this.files = files;
    }

}
