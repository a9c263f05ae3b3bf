/*
 * Downloads a set of remote paths in one request into destDir and reports on one shared
 * notification, plus separate notices for single files. processIntent collects server hashes from
 * the cached tree status and skips names whose local copy already matches. It passes the remaining
 * names to zipFiles, with this object as the ObjectStorage. Through that interface the API calls
 * openStream for each entry, deleteObject to discard one, and commit, which posts the empty-folder
 * notice. destDir and hashes are set in processIntent, and downloadedFiles is filled in
 * openStream, so processIntent must set its fields before zipFiles runs.
 */
package pl.privozo.dysk.android.main.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat.Builder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.AuthorizationIOException;
import pl.privozo.dysk.api.storage.ObjectStorage;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;

/**
 * Downloads one or more remote paths into destDir, reporting through one notification plus
 * separate per-file notices. As ObjectStorage it supplies the streams each downloaded entry is
 * written to.
 */
public final class GroupDownloadTask extends NotificationTask<Intent, Object, Boolean> implements ObjectStorage {

    /**
     * Maps names to server hashes from the cached tree. It is sized to the name count, filled in
     * processIntent and read again in openStream.
     */
    private HashMap<String, String> hashes;
    /**
     * Maps each local name to the File actually opened in openStream, so deleteObject removes the
     * created file even when createUnique picked a different name.
     */
    private HashMap<String, File> downloadedFiles = new HashMap<String, File>();
    /**
     * The target root. It is set in processIntent, and every stream that openStream opens must
     * resolve inside it.
     */
    private File destDir;

    @Override
    protected final Boolean runTask(Intent... params) throws AuthorizationIOException, XmlSerializationException, RequestDataValidationException, ApiRequestException {
        return processIntent(params);
    }

    @Override
    protected final String[] getIgnoredErrorCodes() {
        // S1 gets its own message in onApiError; F2 and P1 share one.
        return new String[] { "F2", "P1", "S1" };
    }

    @Override
    protected final void onApiError(ApiErrorException exception, String errorCode) {
        // The refresh comes first for every listed code.
        ProxyService.refresh();
        int message = "S1".equals(errorCode) ? R.string.read_s1 : R.string.p1_f2_grp_dwn_nx;
        builder.setContentText(application.getString(message))
                .setProgress(0, 0, false)
                .setContentTitle(application.getString(R.string.download_grp_failed_title))
                .setTicker(application.getString(R.string.download_grp_failed_title));
        // Reuses notificationId, so the failure replaces the group progress notification.
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    protected final void onError(Throwable t) {
        builder.setContentText(application.getString(R.string.general_ex_txt))
                .setContentTitle(application.getString(R.string.download_grp_failed_title))
                .setTicker(application.getString(R.string.download_grp_failed_title))
                .setProgress(0, 0, false);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    protected final void onErrorWithMessage(Throwable t, int message) {
        // message is the resource id chosen by the caller, and here no exception type overrides
        // it.
        builder.setContentText(application.getString(message))
                .setContentTitle(application.getString(R.string.download_grp_failed_title))
                .setTicker(application.getString(R.string.download_grp_failed_title))
                .setProgress(0, 0, false);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Shown from onPreExecute, before any background work or existing-copy check runs.
        OnetDiscApplication.showMessage(R.string.grp_download_started);
    }

    private Boolean processIntent(Intent... params) throws AuthorizationIOException, XmlSerializationException, RequestDataValidationException, ApiRequestException {
        // params[0] must carry extras; only the first intent is read.
        Bundle b = params[0].getExtras();
        destDir = (File) b.getSerializable(ContextMenuDialog.KEY_DESTINATION);
        // This is null only when the intent has no selection at all. An empty selection reaches
        // the loop and nothing is requested.
        ArrayList<String> names = b.getStringArrayList(ContextMenuDialog.KEY_SELECTED_NAMES);
        // use path from intent if there are no selected names
        if (names == null) {
            // Capacity 1: only the KEY_PATH entry is added.
            names = new ArrayList<String>(1);
            names.add(b.getString(ContextMenuDialog.KEY_PATH));
        }


        builder.setTicker(application.getString(R.string.download_grp_pending_title))
                .setContentTitle(application.getString(R.string.download_grp_pending_title))
                .setSmallIcon(R.drawable.notification_icon)
                .setProgress(0, 0, true);
        // The bar stays indeterminate for the whole run, because DownloadSessionTask never sets a
        // position.
        notificationManager.notify(notificationId, builder.build());

        // With no cached status the hash map stays empty. Every lookup then yields null,
        // hasMatchingHash is false, and every name is downloaded.
        MngFileTreeStatus fileTreeStatus = ProxyService.getCachedStatus(false).first;
        hashes = new HashMap<String, String>(names.size());
        if (fileTreeStatus != null) {
            collectHashes(fileTreeStatus.getElemList(), hashes);
        }
        ArrayList<String> toDownload = new ArrayList<String>();
        for (String name : names) {
            // Null when the name is not present in the cached tree.
            String hash = hashes.get(name);
            // Drops the leading path segment. "/A/b/c.txt" has its second '/' at index 2, so the
            // local path is "b/c.txt". With no second '/', indexOf gives -1 and the whole name is
            // kept.
            File file = new File(destDir, name.substring(name.indexOf('/', 1) + 1));
            if (DownloadTask.hasMatchingHash(file, hash)) {
                showAlreadyDownloaded(name);
                continue;
            } else {
                toDownload.add(name);
            }
        }
        if (!toDownload.isEmpty()) {
            DiskApiClient apiClient = OnetDiscApplication.apiClient;
            // The session task receives the same list that is passed to zipFiles.
            DownloadSessionTask sessionTask = new DownloadSessionTask(toDownload);
            try {
                // Only names whose local copy is missing or differs are requested. If all match,
                // no request is made but the completion notice is still shown.
                apiClient.api.zipFiles(apiClient.getSession(), toDownload, this, sessionTask);
            } catch (AuthorizationErrorException exception) {
                // handleAuthError always throws, so the completion notification below is not posted.
                apiClient.handleAuthError(exception);
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The view intent targets destDir itself with a wildcard type, and the chooser wrapping it
        // lets the user pick the app.
        intent.setDataAndType(Uri.fromFile(destDir), "*/*");
        Intent chooserIntent = Intent.createChooser(intent, application.getString(R.string.ChooseApp));
        // This local hides the pendingIntent field. Per-file notices posted later still open
        // MainActivity, not the chooser.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, 0,
                chooserIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentText(application.getString(R.string.downloading_dir_grp_complete))
                .setContentTitle(application.getString(R.string.download_grp_completed_title))
                .setContentIntent(pendingIntent)
                .setProgress(0, 0, false)
                .setAutoCancel(true);

        // Uses the same notificationId, so the completion notice replaces the pending one.
        notificationManager.notify(notificationId, builder.build());
        return Boolean.TRUE;
    }




    /**
     * Walks children before the element itself. A file name seen twice keeps the hash of the one
     * visited last.
     */
    private static void collectHashes(MngMetaInfElemList list, Map<String, String> hashes) {
        for (MngMetaInfElem elem : list.getElements()) {
            // Nested lists are handled by recursion, so the recursion is as deep as the folder
            // nesting.
            MngMetaInfElemList inner = elem.getChildElementList();
            if (inner != null)
                collectHashes(inner, hashes);
            // Only file elements add an entry, and folders contribute only through their children.
            if (elem.isFile())
                hashes.put(elem.getStringProperty("name"), elem.getStringProperty("hash"));
        }
    }



    /**
     * Records only whether the size is known, which decides the bar shown on completion.
     */
    private final class DownloadSessionTask extends SessionTask {
        /**
         * Set by onContentLength before onComplete reads it. A negative total means the size is unknown.
         */
        private boolean indeterminate;

        /**
         * Hands the list of requested names to SessionTask.
         */
        protected DownloadSessionTask(ArrayList<String> filenames) {
            super(filenames);
        }

        @Override
        public final void onContentLength(long totalBytes) {
            // filesize is unknown - show indeterminate progress bar
            indeterminate = totalBytes < 0;
        }

        @Override
        public final void onComplete() {
            // Called once the whole content has been transferred, so the counters are released
            // here whatever the size; onAborted and onFailure release them when it is cut short.
            if (indeterminate) {
                // An unknown size gets an indeterminate bar and the completed ticker. A known size
                // leaves the notification as it was.
                builder.setProgress(0, 0, true)
                        .setTicker(application.getString(R.string.download_grp_completed_title));
                notificationManager.notify(notificationId, builder.build());
            }
            // Runs whether or not the size was known.
            releaseCounters();
        }

        /**
         * Group downloads report no byte progress; the bar stays as last set.
         */
        @Override
        public final void onBytesProgress(long bytes) {
        }

        @Override
        public final void onAborted() {
            releaseCounters();
        }

        @Override
        public final void onFailure() {
            releaseCounters();
        }

    }

    /**
     * Returns null for every entry that is rejected, already present or cannot be created, and
     * posts a separate notice in each of those cases.
     */
    @Override
    public final OutputStream openStream(String localName, long size) {
        FileOutputStream stream = null;
        // localName may contain subfolders, so the file can sit several levels below destDir.
        File file = new File(destDir, localName);

        // Checked before mkdirs, so a name resolving outside destDir (for example through "..")
        // never creates directories there.
        if (!isInsideDirectory(destDir, file)) {
            showFileError(R.string.cannot_save_file_or_dir, localName);
        // hashes are keyed by the full remote path
        } else if (DownloadTask.hasMatchingHash(file, hashes.get("/Sky Moje Dokumenty/" + localName))) {
            // Nothing is opened here, so no entry goes into downloadedFiles.
            showAlreadyDownloaded(localName);
        } else {
            final File dirs = file.getParentFile();
            // mkdirs returns false when the folders already exist, so isDirectory is checked
            // instead of its result.
            dirs.mkdirs();
            if (!dirs.isDirectory()) {
                showFileError(R.string.cannot_save_file_or_dir, localName);
            } else {
                try {
                    // The File returned here replaces the planned one. That File is opened and
                    // recorded, so deleteObject removes the same file.
                    file = org.openintents.filemanager.lists.FileNames.createUnique(dirs, file.getName(), size, true);
                    stream = new FileOutputStream(file);
                    // Recorded only after the stream has opened, so a failed create leaves no
                    // entry for deleteObject.
                    downloadedFiles.put(localName, file);
                } catch (final org.openintents.filemanager.lists.FileNames.InsufficientSpaceException exception) {
                    // Each of these failures leaves stream null and posts its own notice.
                    showFileError(R.string.insufficient_diskspace,localName);
                } catch (final org.openintents.filemanager.lists.FileNames.CannotCreateFileException exception) {
                    showFileError(R.string.cannot_save_file_or_dir,localName);
                }  catch (final FileNotFoundException exception) {
                    showFileError(R.string.cannot_save_file_or_dir,localName);
                }
            }
        }

        return stream;
    }

    /**
     * Posts the save-failure notice, then deletes the File that openStream recorded under this
     * name. A name that was never opened, or whose file is already gone, gets only the notice.
     */
    @Override
    public final void deleteObject(String localName) {
        showFileError(R.string.cannot_save_file_or_dir,localName);
        File file = downloadedFiles.get(localName);
        if (file != null && file.exists()) {
            if (!file.delete()) {
                // A new builder leaves the shared progress notification's builder untouched.
                Builder builder = new Builder(application);
                Notification notification =
                        builder.setContentText(application.getString(R.string.incomplete_del_fail))
                                .setContentTitle(application.getString(R.string.download_failed_title, localName))
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentIntent(pendingIntent)
                                .build();
                // A random id keeps this notice from replacing the task's progress notification.
                notificationManager.notify(random.nextInt(), notification);
            }
        }
    }

    /**
     * Posts an empty-folder notice under a random id. The shared notification and the downloaded
     * files are not touched.
     */
    @Override
    public final void commit() {
        Builder builder = new Builder(application);
        Notification notification =
                builder.setContentText(application.getString(R.string.empty_folder_downloaded))
                        .setContentTitle(application.getString(R.string.empty_dir_grp_downloaded_title))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(pendingIntent)
                        .build();
        notificationManager.notify(random.nextInt(), notification);
    }

    /**
     * The trailing separator stops a sibling with a shared prefix from passing: "/dl2/x" must not
     * count as inside "/dl". A null dir is resolved against the working directory. An IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, so the comparison sees where each
            // path really points.
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            // A root such as "/" already ends with the separator, so it is not doubled.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Each notice gets a fresh random id, so notices for several files stack up rather than
     * replace one another.
     */
    private void showFileError(int message, String localName) {
        Builder builder = new Builder(application);
        Notification notification =
                builder.setContentText(application.getString(message))
                        .setContentTitle(application.getString(R.string.file_save_failed_title, localName))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(pendingIntent)
                        .build();
        notificationManager.notify(random.nextInt(), notification);
    }

    /**
     * Called with a full remote name from processIntent or a local name from openStream.
     */
    private void showAlreadyDownloaded(String localName) {
        // Only the last path segment is shown in the title.
        String name = new File(localName).getName();
        Builder builder = new Builder(application);
        Notification notification =
                builder.setContentText(application.getString(R.string.file_already_on_device))
                        .setContentTitle(application.getString(R.string.file_save_ignored_title, name))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(pendingIntent)
                        .build();
        notificationManager.notify(random.nextInt(), notification);
    }
}
