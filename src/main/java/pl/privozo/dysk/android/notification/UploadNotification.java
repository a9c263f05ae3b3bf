package pl.privozo.dysk.android.notification;

import java.util.ArrayList;

/**
 * Batch parent notification. Child FileUploadTask instances add their chunk bytes to totalBytes.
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
