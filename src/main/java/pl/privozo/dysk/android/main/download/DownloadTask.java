/*
 * Starts getting a remote file in one of three modes, unless an identical copy is already in the
 * download directory. performRequest passes the request bundle to startDownload. startDownload
 * first checks the local file by MD5 hash through handleExistingFile. For OPEN on Honeycomb and
 * later, it then asks the system DownloadManager whether to reuse, open or replace an existing
 * entry before it enqueues an authorized request. Otherwise it launches a writable-directory
 * picker that carries the same bundle. clearDownloads and resumeDownloads work on the
 * DownloadManager queue by themselves and need no task instance.
 */
package pl.privozo.dysk.android.main.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.IOException;

import org.openintents.filemanager.IntentFilterActivity;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.util.Md5Hasher;

public final class DownloadTask extends ProgressTask<Bundle, Void, Boolean> {

    /**
     * Its fragment manager goes to the superclass, and the picker branch of startDownload starts
     * an activity for result from it.
     */
    private FragmentActivity activity;
    /**
     * Holds one of the Mode constants; it picks the branch in startDownload and
     * handleExistingFile.
     */
    private int mode;

    /**
     * Integer constants for the mode argument. handleExistingFile treats any value other than OPEN
     * or SEND like STORE, and startDownload sends any value other than OPEN to the directory
     * picker.
     */
    public static final class Mode {
        protected Mode() {
        }

        public static final int OPEN = 1;
        public static final int SEND = 2;
        public static final int STORE = 3;
    }

    public DownloadTask(FragmentActivity activity, int mode) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Only params[0] is read. It must hold the name, hash and remote path under the
     * ContextMenuDialog keys, and the picker branch also modifies and forwards it. Returns TRUE on
     * every path except a rejected DownloadManager query.
     */
    @SuppressLint("NewApi")
    private Boolean startDownload(Bundle... params) throws AuthorizationIOException, ApiRequestException {
        String name = params[0].getString(ContextMenuDialog.KEY_NAME);
        // The target is where an earlier download of the same name would sit, so it can be checked
        // before any network work.
        File dir = org.openintents.filemanager.DownloadDirs.get(OnetDiscApplication.getInstance());
        File targetFile = new File(dir, name);

        // A local copy with a matching hash ends the task here, because handleExistingFile has
        // already opened it, shared it or reported it.
        if (handleExistingFile(targetFile, params[0].getString(ContextMenuDialog.KEY_HASH), mode)) {
            return Boolean.TRUE;
        }


        // Devices below Honeycomb take the picker branch even in OPEN mode.
        if (mode == Mode.OPEN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DownloadManager dm = (DownloadManager) OnetDiscApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            String path = params[0].getString(ContextMenuDialog.KEY_PATH);
            Cursor c = null;
            try {
                // The five statuses are combined so the cursor lists entries in any of these
                // states. An IllegalArgumentException means the download service can't be used, so
                // the task reports it and returns FALSE.
                c = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED));
            } catch (IllegalArgumentException e) {
                OnetDiscApplication.showMessage(R.string.dwn_mgr_access_fail);
                return Boolean.FALSE;
            }
            // Rows are compared with this exact URL string, so an earlier request for the same
            // path is found only if getUri yields the identical string.
            Uri downloadUri = OnetDiscApplication.apiClient.getUri(path);
            String downloadUrl = downloadUri.toString();
            if (c != null) {
                try {
                    int uriIdx = c.getColumnIndex(DownloadManager.COLUMN_URI);
                    int statusIdx = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int idIdx = c.getColumnIndex(DownloadManager.COLUMN_ID);
                    int mimeIdx = c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
                    int localUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    // If the URI, status or local-filename column is missing, the scan is skipped
                    // and a new request is enqueued.
                    if (uriIdx >= 0 && statusIdx >= 0 && localUriIdx >= 0) {
                        while (c.moveToNext()) {
                            if (!downloadUrl.equals(c.getString(uriIdx)))
                                continue;
                            // The first matching row that is pending, paused, running or
                            // successful decides the outcome and returns. A failed row is removed
                            // and the scan goes on. Example: one FAILED row and no other row for
                            // the URL gives remove, then a fresh enqueue.
                            switch (c.getInt(statusIdx)) {
                                case DownloadManager.STATUS_PAUSED:
                                case DownloadManager.STATUS_PENDING:
                                case DownloadManager.STATUS_RUNNING:
                                    OnetDiscApplication.showMessage(R.string.file_already_downloading);
                                    return Boolean.TRUE;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    // The stored media type comes first; if the column is absent
                                    // or its value is null, the type is guessed from the target
                                    // file name.
                                    String mimeType = mimeIdx >= 0 ? c.getString(mimeIdx) : null;
                                    if (mimeType == null)
                                        mimeType = AppUtils.getMimeType(targetFile.getName());
                                    // Opens the file that DownloadManager wrote, whose path may
                                    // differ from targetFile.
                                    openFile(new File(c.getString(localUriIdx)), mimeType);
                                    return Boolean.TRUE;
                                case DownloadManager.STATUS_FAILED:
                                    dm.remove(c.getLong(idIdx));
                            }
                        }
                    }
                } finally {
                    // Runs even when a case returns from inside the loop, so the cursor is always
                    // closed.
                    c.close();
                }

            }
            try {
                DiskApiClient apiClient = OnetDiscApplication.apiClient;
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                // getSession may throw AuthorizationIOException or ApiRequestException, which
                // propagate out of performRequest.
                request.addRequestHeader("Authorization", apiClient.getSession().getToken());
                request.addRequestHeader("User-Agent", apiClient.api.getConnection().userAgent);
                dm.enqueue(request);
            } catch (IllegalArgumentException e) {
                OnetDiscApplication.showMessage(R.string.dwn_mgr_access_fail);
            }
            // TRUE is returned even if enqueue was rejected, because the user has already been
            // shown a message.
            return Boolean.TRUE;
        } else {
            // The picker is limited to writable directories and receives the whole request bundle.
            // The bundle is flagged as not openable and is marked for sending only in SEND mode.
            final Intent i = new Intent(activity, IntentFilterActivity.class)
                    .setAction("pl.privozo.dysk.action.PICK_DIRECTORY");
            i.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);
            params[0].putBoolean(ContextMenuDialog.KEY_IS_OPENABLE, false);
            params[0].putBoolean(ContextMenuDialog.KEY_SHOULD_BE_SENT, this.mode == Mode.SEND);
            i.putExtras(params[0]);
            activity.startActivityForResult(i, 2);
            return Boolean.TRUE;
        }
    }

    /**
     * Returns true when targetFile already matches expectedHash and has been handled: OPEN views
     * it, SEND shares it with an email MIME type, and any other mode only reports that it is on
     * the device. Returns false otherwise, leaving the download to the caller.
     */
    public static boolean handleExistingFile(File targetFile, String expectedHash, int mode) {
        if (DownloadTask.hasMatchingHash(targetFile,
                expectedHash)) {
            if (Mode.OPEN == mode) {
                DownloadTask.openFile(targetFile, AppUtils.getMimeType(targetFile.getName()));
            } else if (Mode.SEND == mode) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(targetFile));
                emailIntent.putExtra(ShareActivity.SHARE_MARKER, ShareActivity.SHARE_MARKER);
                AppUtils.startIntentSafely(emailIntent);
            } else {
                OnetDiscApplication.showMessage(R.string.file_already_on_device);
            }
            return true;
        }
        return false;
    }

    /**
     * No match in any of these cases: a null hash, a missing, non-regular or unreadable file, or
     * an IOException while hashing. Otherwise the Md5Hasher result must equal expectedHash under
     * String.equals, so both must use the same letter case and format.
     */
    public static boolean hasMatchingHash(File targetFile, String expectedHash) {
        if (expectedHash != null && targetFile.exists() && targetFile.isFile() && targetFile.canRead())
            try {
                if (expectedHash.equals(Md5Hasher.getInstance().hash(targetFile))) {
                    return true;
                }
            } catch (IOException e) {
            }
        return false;
    }

    /**
     * Builds an ACTION_VIEW intent with a file URI and the given MIME type, then hands it to
     * startIntentSafely.
     */
    public static void openFile(File file, String mime) {
        Uri data = Uri.fromFile(file);
        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_VIEW);
        i.setDataAndType(data, mime);
        AppUtils.startIntentSafely(i);
    }

    /**
     * Removes each entry the query returns, which covers all five statuses. A rejected query or a
     * null cursor makes this a no-op.
     */
    public static void clearDownloads() {
        DownloadManager dm = (DownloadManager) OnetDiscApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = null;
        try {
            c = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED));
        } catch (IllegalArgumentException e) {
            return;
        }
        if (c != null) {
            try {
                int idIdx = c.getColumnIndex(DownloadManager.COLUMN_ID);
                while (c.moveToNext()) {
                    dm.remove(c.getLong(idIdx));
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Called after a (re)login: unfinished entries still carry the old session token, so each is
     * enqueued again with the current one.
     */
    public static void resumeDownloads() {
        DownloadManager dm = (DownloadManager) OnetDiscApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = null;
        try {
            c = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_FAILED));
        } catch (IllegalArgumentException e) {
            return;
        }
        if (c != null) {
            try {
                int idIdx = c.getColumnIndex(DownloadManager.COLUMN_ID);
                int uriIdx = c.getColumnIndex(DownloadManager.COLUMN_URI);
                DiskApiClient apiClient = OnetDiscApplication.apiClient;
                while (c.moveToNext()) {
                    // Each entry is rebuilt from its stored URI with the current headers. The old
                    // entry is removed just before the new one is queued.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(c.getString(uriIdx)));
                    request.addRequestHeader("Authorization", apiClient.getSession().getToken());
                    request.addRequestHeader("User-Agent", apiClient.api.getConnection().userAgent);
                    dm.remove(c.getLong(idIdx));
                    dm.enqueue(request);
                }
            } catch (AuthorizationIOException | ApiRequestException e) {
                // No session any more: the entries stay as they are.
            } finally {
                c.close();
            }
        }
    }

    /**
     * Entry point from ProgressTask; it delegates straight to startDownload.
     */
    @Override
    protected final Boolean performRequest(Bundle... params)
            throws AuthorizationIOException, ApiRequestException {
        return startDownload(params);
    }
}
