/*
 * Tracks one file's upload and its notification. A task with no parent shows its own notification;
 * given a parent UploadNotification, it feeds progress into the parent's instead. cancelUpload
 * marks the task cancelled, updates the notification and removes it from UploadQueue, and if a
 * transfer is attached it aborts it on a new thread through run(). Equality uses the file and
 * uploadId.
 */
package pl.privozo.dysk.android.notification;

import java.io.File;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.services.UploadQueue;
import pl.privozo.dysk.api.TransferMonitor;

public final class FileUploadTask extends BaseNotification implements Runnable {

    public final File file;

    /**
     * Part of equals and hashCode, so changing it while the task sits in a hash-based collection
     * makes the task unfindable there.
     */
    public volatile String uploadId;

    public long totalBytes;

    // wszelkie modyfikacje transferTask powinny byc synchronizowane przez ta klase
    public volatile TransferMonitor transferTask;

    public boolean paused;

    public volatile boolean cancelled;

    public long lastUpdate;

    // parentNotification = null jesli notyfikacja o transferze jest root notyfikacja
    public final UploadNotification parentNotification;

    public long transferredBytes;

    public FileUploadTask(File file, UploadNotification parent) {
        this.file = file;

        this.parentNotification = parent;

        builder.setContentTitle(app.getString(R.string.upload_pending_title, file.getName()));
    }

    /**
     * Only a root task posts a pending notification; a child leaves display to its parent.
     */
    public final void showPending() {
        if (this.parentNotification == null) {
            builder.setContentTitle(app.getString(R.string.upload_pending_title, file.getName()))
                    .setTicker(app.getString(R.string.upload_pending_title, file.getName()))
                    .setProgress(0, 0, true);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Returns true only when a transfer was attached at the time of the call; the abort runs on
     * another thread, so it may not have finished when this returns.
     */
    public final boolean cancelUpload() {
        cancel();
        UploadQueue.removeItem(this);

        boolean hadTransfer = transferTask != null;
        if (hadTransfer) {
            new Thread(this).start();
        }
        return hadTransfer;
    }

    public final void cancel() {
        cancelled = true;

        builder.setContentText(app.getString(R.string.upload_file_cancelled_message, file.getName()))
                .setContentTitle(app.getString(R.string.upload_file_cancelled_title))
                .setTicker(app.getString(R.string.upload_file_cancelled_title)).setProgress(0, 0, false);
        notificationManager.notify(notificationId, builder.build());
    }

    public final void updateProgress() {
        // Called before a retry: the bytes already sent are added to this task's total and to the
        // parent's total, since they are sent again.
        totalBytes = totalBytes + transferredBytes;
        if (parentNotification != null) {
            parentNotification.totalBytes = parentNotification.totalBytes + this.transferredBytes;
            // The progress bar takes int values, so both are clamped; a parent at 400 of 1400
            // transferred bytes shows about 29%.
            parentNotification.builder.setProgress(
                    clampToInt(parentNotification.totalBytes),
                    clampToInt(parentNotification.transferredBytes),
                    false
            );
            UploadNotification.notificationManager.notify(parentNotification.notificationId, parentNotification.builder.build());
        } else {
            builder.setProgress(clampToInt(totalBytes),
                            clampToInt(this.transferredBytes),
                            false
                    );
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * The monitor is read and cleared inside one synchronized block, so other code synchronized on
     * this task sees either the old monitor or null; a monitor without a request is dropped
     * without an abort.
     */
    @Override
    public final void run() {
        synchronized (this) {
            if (transferTask != null) {
                TransferMonitor monitor = transferTask;
                if (monitor.request != null) {
                    monitor.request.abort();
                }
                transferTask = null;
            }
        }
    }

    /**
     * Values above Integer.MAX_VALUE become MAX_VALUE instead of wrapping; a plain cast of
     * 3000000000 would give a negative int.
     */
    public static int clampToInt(long l) {
        return l > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) l;
    }

    @Override
    public final int hashCode() {
        // Matches equals: the same file and uploadId give the same hash, and a null uploadId adds
        // 0.
        return (uploadId == null ? 0 : uploadId.hashCode()) + ((file.hashCode() + 31) * 31);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileUploadTask other = (FileUploadTask) o;
        if (!file.equals(other.file)) {
            return false;
        }
        if (uploadId == null) {
            if (other.uploadId != null) {
                return false;
            }
        } else if (!uploadId.equals(other.uploadId)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return file.getPath();
    }
}
