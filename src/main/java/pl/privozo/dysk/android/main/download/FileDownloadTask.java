/*
 * Downloads one remote file into the destination given in the intent extras and reports on the
 * single notification that NotificationTask provides. processIntent first checks for an existing
 * local copy through DownloadTask.handleExistingFile and returns early on a match. Otherwise it
 * posts an indeterminate notification, streams the file through the API client, and on success
 * replaces the notification with one that opens the file. During the transfer,
 * FileDownloadSessionTask receives the size, byte and end callbacks and updates both the
 * notification and the shared transfer counter. The error callbacks rewrite the same notification
 * as a failure.
 */
package pl.privozo.dysk.android.main.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat.Builder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadQueue;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashFormatValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

/**
 * Downloads a single remote file to the destination in the intent, then optionally opens it or
 * hands it to a mail app.
 */
public final class FileDownloadTask extends NotificationTask<Intent, Object, Boolean> {

    /**
     * Set in processIntent from the intent extras and read by every notification title, including
     * those built by the error handlers.
     */
    protected String fileName;

    @Override
    protected final Boolean runTask(Intent... params) throws IOException, AuthTokenValidationException, FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException, ApiRequestException {
        return processIntent(params);
    }

    @Override
    protected final String[] getIgnoredErrorCodes() {
        // D3 is also sent to ErrorHandler in onApiError; all three codes show the same remote-file
        // message.
        return new String[] { "F2", "D3", "P1" };
    }

    @Override
    protected final void onApiError(ApiErrorException exception, String errorCode) {
        // Every listed code refreshes the proxy state before the failure is shown.
        ProxyService.refresh();
        if ("D3".equals(errorCode)) {
            ErrorHandler.reportException(exception);
        }
        // setProgress(0, 0, false) removes the progress bar, so the failure shows as plain text.
        builder.setContentText(application.getString(R.string.remote_file_nx))
                .setContentTitle(application.getString(R.string.download_failed_title, fileName))
                .setTicker(application.getString(R.string.download_failed_title, fileName))
                .setProgress(0, 0, false);
        // Reuses notificationId, so the failure replaces the pending or progress notification
        // instead of adding a second one.
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    protected final void onError(Throwable t) {
        builder.setContentText(application.getString(R.string.general_ex_txt))
                .setContentTitle(application.getString(R.string.download_failed_title, fileName))
                .setTicker(application.getString(R.string.download_failed_title, fileName))
                .setProgress(0, 0, false);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    protected final void onErrorWithMessage(Throwable t, int message) {
        // The FileOutputStream in processIntent throws this when the target cannot be created.
        if (t instanceof FileNotFoundException) {
            // Replaces whatever message the caller chose, because a target that cannot be opened
            // needs the save-failure text.
            message = R.string.cannot_save_file_or_dir;
        }
        builder.setContentText(application.getString(message))
                .setContentTitle(application.getString(R.string.download_failed_title, fileName))
                .setTicker(application.getString(R.string.download_failed_title, fileName))
                .setProgress(0, 0, false);
        notificationManager.notify(notificationId, builder.build());
    }

    private Boolean processIntent(Intent... params) throws IOException, AuthTokenValidationException, FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException, ApiRequestException {
        // Only the first intent is read, and its extras supply the destination, name, path and
        // hash.
        Bundle b = params[0].getExtras();
        File targetFile = (File) b.getSerializable(ContextMenuDialog.KEY_DESTINATION);
        fileName = b.getString(ContextMenuDialog.KEY_NAME);
        // A missing flag reads as false, so an intent without either flag ends in STORE mode.
        boolean shouldBeOpened = params[0].getBooleanExtra(ContextMenuDialog.KEY_IS_OPENABLE, false);
        boolean shouldBeSent = !shouldBeOpened && params[0].getBooleanExtra(ContextMenuDialog.KEY_SHOULD_BE_SENT, false);
        // OPEN wins over SEND, and SEND over STORE, when both flags are set.
        final int mode = shouldBeOpened ? DownloadTask.Mode.OPEN :
                (shouldBeSent ? DownloadTask.Mode.SEND : DownloadTask.Mode.STORE);
        // The local copy is checked in KEY_ORIG_DEST, not at targetFile. A match returns before
        // any notification is posted.
        if (DownloadTask.handleExistingFile(
                new File((File) params[0].getSerializableExtra(ContextMenuDialog.KEY_ORIG_DEST), fileName),
                b.getString(ContextMenuDialog.KEY_HASH),
                mode)) {
            // TRUE is returned here as well, so a reused local copy and a fresh download give the
            // same result.
            return Boolean.TRUE;
        }
        // The started toast appears only once a real download is going to begin.
        OnetDiscApplication.showMessage(R.string.download_started);
        builder.setContentTitle(application.getString(R.string.download_pending_title, fileName)).
                setSmallIcon(R.drawable.notification_icon);
        // The bar stays indeterminate until onContentLength reports a positive size.
        builder.setProgress(0, 0, true);
        notificationManager.notify(notificationId, builder.build());
        // Opened before the try, so if it cannot be created there is nothing to close. The finally
        // closes it on both success and failure.
        BufferedOutputStream br = new BufferedOutputStream(new FileOutputStream(targetFile), 4 * 1024);
        try {
            String path = b.getString(ContextMenuDialog.KEY_PATH);
            // downloadFile writes into br and drives the session task's callbacks, and the MIME
            // type it returns is used for the view intent. If it throws, no completion
            // notification is posted and the finally block still closes the stream.
            String mimeType = OnetDiscApplication.apiClient.downloadFile(path,  br, new FileDownloadSessionTask(targetFile, path));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The same file URI is reused by both the view intent and the mail intent.
            Uri uri = Uri.fromFile(targetFile);
            intent.setDataAndType(uri, mimeType);

            // Assigned to the inherited field, which the failure notices also attach.
            // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with request code 0
            // before creating this one.
            pendingIntent = PendingIntent.getActivity(application, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // setAutoCancel dismisses the notification once it is tapped to open the file.
            builder.setContentText(application.getString(R.string.downloading_single_file_complete))
                    .setContentTitle(application.getString(R.string.download_completed_title, fileName))
                    .setProgress(0, 0, false)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            notificationManager.notify(notificationId, builder.build());

            // attachments above 25 MB are not sent
            if (shouldBeSent) {
                // 25 × 1024 × 1024 = 26214400 bytes. A file of exactly that size is still sent.
                if (targetFile.length() >  26214400) {
                    OnetDiscApplication.showMessage(R.string.ctx_send_att_too_big);
                    // With the flag cleared, the mail intent is skipped. shouldBeOpened is already
                    // false in send mode, so nothing is launched at all.
                    shouldBeSent = false;
                }
            }

            if (shouldBeSent) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type asks for mail apps, and the file travels as
                // EXTRA_STREAM.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.putExtra(ShareActivity.SHARE_MARKER, ShareActivity.SHARE_MARKER);
                AppUtils.startIntentSafely(emailIntent);
            } else if (shouldBeOpened) {
                AppUtils.startIntentSafely(intent);
            }
            return Boolean.TRUE;
        } finally {
            // close flushes the 4 KB buffer into the file first. An IOException from close
            // propagates as a task error, even after the completion notification has been posted.
            br.close();
        }
    }

    /**
     * Receives the transfer callbacks for this one file and mirrors its progress into the shared
     * counter, the UploadQueue listeners and the notification bar.
     */
    private final class FileDownloadSessionTask extends SessionTask {
        /**
         * Kept so that onFailure can delete the partial download.
         */
        private File file;
        /**
         * Holds the total as set by onContentLength; the bar is drawn against it.
         */
        private int total;
        /**
         * Sum of all onBytesProgress values so far, copied into both the counter and the bar on
         * each call.
         */
        private int downloaded;

        public FileDownloadSessionTask(File file, String path) {
            super(path);
            this.file = file;
        }

        @Override
        public final void onContentLength(long totalBytes) {
            // The exact long size goes to the counter before the int copy used for the bar is
            // made.
            counter.totalBytes = totalBytes;
            UploadQueue.notifyStateChanged(true);
            total = (int)totalBytes;
            // A zero or negative size leaves the indeterminate bar set in processIntent.
            if (totalBytes > 0) {
                // The bar becomes determinate at 0 of total, and the ticker switches to the
                // pending title.
                builder.setProgress(total, 0, false).
                setTicker(application.getString(R.string.download_pending_title, fileName));
                notificationManager.notify(notificationId, builder.build());
            }
        }

        @Override
        public final void onComplete() {
            // The bar turns indeterminate again with the completed ticker, and processIntent later
            // replaces it with the final notification.
            builder.setProgress(0, 0, true).
                    setTicker(application.getString(R.string.download_completed_title, fileName));
            notificationManager.notify(notificationId, builder.build());
            // Each of the three endings (complete, aborted and failure) calls releaseCounter.
            releaseCounter();
        }

        @Override
        public final void onBytesProgress(long bytes) {
            // Accumulated, so each call's bytes count is added to the running total.
            downloaded += bytes;
            counter.transferredBytes = downloaded;
            UploadQueue.notifyStateChanged(true);
            // Example: with total 1000, two calls of 300 leave downloaded at 600, so the bar shows
            // 600 of 1000.
            builder.setProgress(total, downloaded, false);
            notificationManager.notify(notificationId, builder.build());
        }

        @Override
        public final void onAborted() {
            releaseCounter();
        }

        @Override
        public final void onFailure() {
            // Deletes the partial file so a later attempt does not find an incomplete copy.
            releaseCounter();
            if (file.exists()) {
                if (!file.delete()) {
                    // A separate builder leaves the shared one, which still describes the
                    // download, untouched.
                    Builder builder = new Builder(application);
                    Notification notification =
                            builder.setContentText(application.getString(R.string.incomplete_del_fail))
                                    .setContentTitle(application.getString(R.string.download_failed_title, fileName))
                                    .setTicker(application.getString(R.string.download_failed_title, fileName))
                                    .setAutoCancel(true)
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setContentIntent(pendingIntent)
                                    .setProgress(0, 0, false)
                                    .build();
                    // Posted under a fresh id so onError updating the main notification does not
                    // replace it.
                    notificationManager.notify(random.nextInt(), notification);
                }
            }
        }
    }
}
