/*
 * Uploads local files, directory trees and shared text to the disk API from a wakeful background
 * service, and creates the remote folders that a directory upload needs. The static enqueue
 * methods build a FileUploadTask per file, add it to UploadQueue and send one intent per unit of
 * work. doWakefulWork later finds the job again by its File, so a job must be queued before its
 * intent is sent. A batch sends folder creation first, then one intent per file, then a list-end
 * intent; the service handles intents one at a time in order, so the end notice follows the
 * uploads. Batch members share an UploadNotification parent whose counters uploadFile and
 * UploadProgressListener update, and activeDirUploads keeps that parent until its list-end intent
 * arrives.
 */
package pl.privozo.dysk.android.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.UserPreferences;
import pl.privozo.dysk.android.main.MessageRef;
import pl.privozo.dysk.android.main.PendingTransfer;
import pl.privozo.dysk.android.main.RootsActivity;
import pl.privozo.dysk.android.notification.DownloadNotification;
import pl.privozo.dysk.android.notification.FileUploadTask;
import pl.privozo.dysk.android.notification.NotificationException;
import pl.privozo.dysk.android.notification.UploadNotification;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.LinkNameMismatchException;
import pl.privozo.dysk.api.PathTooLongException;
import pl.privozo.dysk.api.TransferMonitor;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.data.error.CreateDirFailInfo;
import pl.privozo.dysk.api.data.error.FailedDirsDetails;
import pl.privozo.dysk.api.exception.ApiException;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;
import pl.privozo.dysk.api.exception.apierror.filesystem.CreateDirsErrorException;
import pl.privozo.dysk.api.exception.apierror.request.DataSentErrorException;
import pl.privozo.dysk.api.util.Md5Hasher;

public class UploadService extends WakefulIntentService {

    /**
     * The class name prefixes every extra key and action string below. It is also passed to the
     * superclass constructor, where it names the worker thread.
     */
    private static final String packagePrefix = UploadService.class.getName();
    private static final String extraFilePath = packagePrefix + ".file_path";
    private static final String extraDestPath = packagePrefix + ".dest_path";
    private static final String extraIsPhoto = packagePrefix + ".pc";
    private static final String extraFileList = packagePrefix + ".file_list";
    /**
     * Holds the API token captured at enqueue time. A file upload runs only if this still equals
     * the client's current token when the intent is handled.
     */
    private static final String extraToken = packagePrefix + ".token";
    private static final String actionUploadFile = packagePrefix + ".action_upload_file";
    private static final String actionUploadListEnd = packagePrefix + ".action_upload_filst_end";
    private static final String actionCreateDirectoryStructure = packagePrefix + ".action_create_directory_structure";

    /**
     * Parents of batches still waiting for their list-end intent. enqueueFiles adds to it on the
     * caller's thread, and doWakefulWork reads and removes on the worker thread; the copy-on-write
     * list allows both without locking.
     */
    private static final CopyOnWriteArrayList<UploadNotification> activeDirUploads = new CopyOnWriteArrayList<>();

    /**
     * Set in onCreate, which runs before any intent is handled. uploadFile reads it for the
     * default upload folder when no target is given.
     */
    private UserPreferences userPrefs;

    public UploadService() {
        super(packagePrefix);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.userPrefs = ((OnetDiscApplication) getApplication()).userPrefs;
    }

    /**
     * Routes each intent by its action after a storage-permission gate. A missing or unknown
     * action falls through every branch and does nothing.
     */
    @Override
    protected final void doWakefulWork(final Intent intent) {
        // just show notification, and get out till permissions added.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            NotificationCompat.Builder builder = new NotificationCompat
                    .Builder(this)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(getString(R.string.notification_service_title))
                    .setContentText(getString(R.string.notification_permission_description_read_storage));

            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            NotificationManager mNotificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id, so repeated refusals replace one notification instead of stacking
            // several.
            mNotificationManager.notify(12345, builder.build());

            return;

        }

        final String action = intent.getAction();

        // Read for every action. The list-end intent carries neither extra, so both are null
        // there, and for directory creation filePath holds the local base path.
        final String filePath = intent.getStringExtra(extraFilePath);
        final String destPath = intent.getStringExtra(extraDestPath);

        if (actionUploadFile.equals(action)) {

            final String token = OnetDiscApplication.apiClient.getToken();

            // If the current token is empty, or differs from the token stored when the file was
            // enqueued, this upload intent is dropped silently.
            if (token.length()==0||!token.equals(intent.getStringExtra(extraToken)))
                return;

            final File file = new File(filePath);
            // The enqueue method queued this job before sending the intent. If the job has since
            // left UploadQueue, no upload happens.
            final FileUploadTask job = UploadQueue.findByFile(file);

            // Only enqueueSharedBundle sets the share-content extra, for text shares; for ordinary
            // files it is null.
            if (job != null)
                uploadFile(file, job, false, false, destPath, intent.getBooleanExtra(extraIsPhoto, false), intent.getStringExtra("extra.share.content"));

            ProxyService.refresh();

        } else if (actionUploadListEnd.equals(action)) {

            ProxyService.refresh();

            // This is the same selection list that enqueueFiles put on the intent, and it
            // identifies which parent to finalize.
            final ArrayList<String> paths = intent.getStringArrayListExtra(extraFileList);

            // An indexed loop over the copy-on-write list. It breaks right after removing its
            // match, so the shift of later elements does no harm.
            for (int i = 0; i < activeDirUploads.size(); i++) {

                final UploadNotification job = activeDirUploads.get(i);
                // Parents are matched by equals on the path list, and the first match in the list
                // is the one finalized.
                if (job.files.equals(paths)) {

                    // The title and text report uploaded files out of the total counted at enqueue
                    // time. setProgress(0, 0, false) removes the progress bar.
                    job.builder
                            .setContentTitle(UploadNotification.app.getString(R.string.upload_dir_end_title))
                            .setContentText(
                                    UploadNotification.app.getString(
                                            R.string.upload_dir_end_txt,
                                            job.uploadedFiles,
                                            job.totalFiles
                                    )
                            )
                            .setTicker(UploadNotification.app.getString(R.string.upload_dir_end_title))
                            .setProgress(0, 0, false);

                    UploadNotification.notificationManager.notify(job.notificationId, job.builder.build());
                    activeDirUploads.remove(job);
                    break;

                }

            }

        } else if (actionCreateDirectoryStructure.equals(action)) {

            createDirectories(filePath, intent.getStringArrayListExtra(extraFileList), intent.getStringExtra(extraDestPath));

        }

    }

    /**
     * Maps each local directory to a remote path by stripping basePath and prefixing targetPath,
     * then creates the directories in chunks from AppUtils.partitionList. For example, basePath
     * /sdcard/DCIM, directory /sdcard/DCIM/Camera and target /Docs give /Docs/Camera.
     */
    private static void createDirectories(String basePath, ArrayList<String> files, String targetPath) {

        final DownloadNotification progressNotification = new DownloadNotification();
        progressNotification.builder.setContentTitle(DownloadNotification.app.getString(R.string.create_dirs_pending_title));
        DownloadNotification.notificationManager.notify(progressNotification.notificationId, progressNotification.builder.build());

        List<DirMetaInfo> dirs = new ArrayList<>(files.size());
        for (String dirName : files) {
            dirs.add(new DirMetaInfo(targetPath + dirName.replace(basePath, "")));
        }

        List<List<DirMetaInfo>> dirsLists;
        dirsLists = AppUtils.partitionList(dirs);

        // Stays true only if every chunk succeeds. A failing chunk does not stop later chunks from
        // being sent.
        boolean success = true;
        for (List<DirMetaInfo> dirList : dirsLists) {
            try {

                OnetDiscApplication.apiClient.createDirs(dirList);

            } catch (CreateDirsErrorException innerEx) {
                success = false;

            } catch (ApiErrorException e) {
                // API errors with codes P2 and R3 only mark failure; every other code is also
                // passed to ErrorHandler.
                final String errorCode = e.getErrorCode();
                if (!"P2".equals(errorCode) && !"R3".equals(errorCode))
                    ErrorHandler.reportException(e);

                success = false;

            } catch (ApiException ex) {
                ErrorHandler.reportException(ex);
                success = false;

            } catch (ApiRequestException ex) {
                success = false;

            } catch (IOException ex) {
                success = false;
            }
        }

        // The same notification id is used, so the result title replaces the pending one. An empty
        // directory list skips the loop and reports success.
        progressNotification.builder.setContentTitle(
                DownloadNotification.app.getString(
                        success ? R.string.create_dirs_success : R.string.create_dirs_failure
                )
        );

        DownloadNotification.notificationManager.notify(progressNotification.notificationId, progressNotification.builder.build());

    }

    /**
     * Retries recurse into this method. isSecondTry retries under a "(1)" name after F7, and
     * isThirdTry retries after creating parent directories after P1. Each retry runs at most once
     * per chain, so there are never more than three calls. isPhoto selects the image upload, and a
     * non-null sharedText uploads that text instead of the file.
     */
    private void uploadFile(File file, FileUploadTask job, boolean isSecondTry, boolean isThirdTry, String target, boolean isPhoto, String sharedText) {

        // Zero means success, or that a nested retry took over. Any positive value is a string
        // resource that triggers the failure notifications after the try. Retry branches reset it
        // to zero, so the outer call adds nothing on top of what the nested call shows.
        int errorLabel = 0;

        // Shared text uses a synthetic File under a random folder that does not exist on disk. The
        // directory and readability checks therefore apply only to real files.
        if (sharedText==null && (file.isDirectory() || !file.canRead())) {

            job.builder.setContentText(FileUploadTask.app.getString(R.string.upload_read_fnf))
                    .setContentTitle(FileUploadTask.app.getString(R.string.upload_file_failed_title, job.file.getName())).setTicker(FileUploadTask.app.getString(R.string.upload_file_failed_title, job.file.getName()));

            FileUploadTask.notificationManager.notify(job.notificationId, job.builder.build());

            // This early path removes the job itself, because the try block and its finally are
            // never entered.
            UploadQueue.removeItem(job);

        } else {

            String name = org.openintents.filemanager.lists.FileNames.sanitize(file.getName());
            String hash = null;

            if (isSecondTry) {

                // Inserts (1) before the last dot. photo.jpg becomes photo(1).jpg. README has no
                // dot (index -1) and becomes README(1). .bashrc has its dot at index 0, is treated
                // as having no extension, and becomes .bashrc(1).
                int x = name.lastIndexOf('.');

                if (x <= 0) x = name.length();

                name = name.substring(0, x) + "(1)" + name.substring(x, name.length());

            }

            try {

                job.showPending();

                UploadProgressListener callbacks = new UploadProgressListener(job);
                // The listener stays attached to the job for the whole upload and is cleared again
                // in finally.
                job.transferTask = callbacks;

                // A null target falls back to the preferred upload folder. For example, dir /Docs
                // and name a.txt give rpath /Docs/a.txt.
                String dir = target==null?userPrefs.getUploadPath():target;
                String rpath = dir + "/" + name;

                // The hash is computed before uploading and only for real files, so shared text
                // never gets an auto_uploaded_files row below.
                if (sharedText==null)
                    hash = Md5Hasher.getInstance().hash(file);

                // On the retry after P1, the remote parent folders of rpath are created before the
                // upload is tried again.
                if (isThirdTry)
                    OnetDiscApplication.apiClient.createDirectories(rpath);

                if (isPhoto) {

                    // A bounds-only decode reads the image header without allocating pixels. A
                    // missing MIME type or a negative size means the file is not a decodable
                    // image, and NotificationException then leads to the f8 message.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), opts);

                    if (opts.outMimeType==null||opts.outHeight<0||opts.outWidth<0)
                        throw new NotificationException();

                    final DiskApiClient client = OnetDiscApplication.apiClient;
                    try {
                        // The image upload takes the folder and the name separately instead of
                        // rpath. A leading root-folder prefix matched by the regex, with its
                        // optional slash, becomes a single slash, so a subfolder of that root maps
                        // to the same subfolder under /.
                        client.api.uploadMobileFile(client.getSession(), file, name, callbacks, dir.replaceFirst("^/Sky Moje Dokumenty/?", "/"));
                    } catch (AuthorizationErrorException authEx) {
                        client.handleAuthError(authEx);
                        throw new ApiRequestException();
                    }

                } else if (sharedText==null) {

                    final DiskApiClient client = OnetDiscApplication.apiClient;
                    try {
                        client.api.uploadFile(client.getSession(), file, rpath, callbacks);
                    } catch (AuthorizationErrorException authEx) {
                        client.handleAuthError(authEx);
                        throw new ApiRequestException();
                    }

                } else {

                    final DiskApiClient client = OnetDiscApplication.apiClient;
                    try {
                        // The stream length is the byte count, not the character count: zażółć has
                        // 6 characters but 10 UTF-8 bytes.
                        byte[] bytes = sharedText.getBytes("UTF-8");
                        client.api.uploadStream(client.getSession(), new ByteArrayInputStream(bytes), bytes.length, rpath, callbacks);
                    } catch (AuthorizationErrorException authEx) {
                        client.handleAuthError(authEx);
                        throw new ApiRequestException();
                    }

                }

                job.uploadId = rpath;
                job.paused = true;

                // A single upload finishes its own auto-cancelling notification. A batch member
                // instead refreshes the shared parent and increments uploadedFiles, which the
                // list-end notice reports.
                if (job.parentNotification == null) {

                    job.builder.setContentText(FileUploadTask.app.getString(R.string.uploading_single_file_complete))
                            .setContentTitle(FileUploadTask.app.getString(R.string.upload_file_completed_title, job.file.getName()))
                            .setTicker(FileUploadTask.app.getString(R.string.upload_file_completed_title, job.file.getName()))
                            .setProgress(0, 0, false)
                            .setAutoCancel(true);

                    FileUploadTask.notificationManager.notify(job.notificationId, job.builder.build());

                } else {

                    final UploadNotification parent = job.parentNotification;

                    parent.builder.setContentTitle(UploadNotification.app.getString(R.string.upload_dir_pending_title))
                            .setContentText(UploadNotification.app.getString(R.string.upload_file_completed_title, job.file.getName()))
                            .setProgress(FileUploadTask.clampToInt(parent.totalBytes), FileUploadTask.clampToInt(parent.transferredBytes), false);

                    UploadNotification.notificationManager.notify(parent.notificationId, parent.builder.build());

                    parent.uploadedFiles++;

                }

                // Adds one row per successfully uploaded real file, holding the current login and
                // the hash computed before the upload.
                if (hash != null) {

                    final OnetDiscApplication app = OnetDiscApplication.getInstance();
                    final String login = app.userPrefs.getLogin();
                    final ContentValues values = new ContentValues(2);
                    values.put("login", login);
                    values.put("hash", hash);
                    app.databaseHelper.getWritableDatabase().insert("auto_uploaded_files", null, values);

                }

                // roots branch link
                final String path = file.getPath();
                // A file registered in PendingTransfer under its local path gets a public link and
                // a second notification, which opens RootsActivity once the upload succeeds.
                final MessageRef pe = PendingTransfer.lookup(path);
                if (pe != null) {

                    // Both registrations are cleared before the link is requested, so they are
                    // gone even if link creation throws.
                    PendingTransfer.unregister(path);
                    PendingTransfer.forgetSaved(path);

                    try {

                        String link = OnetDiscApplication.apiClient.createPublicLink(rpath, true);
                        if (link != null) {

                            link = getString(R.string.public_link_url) + link;
                            // The full public URL is Base64-encoded, then URL-encoded together
                            // with the message reference and account id into a custom-scheme link
                            // for RootsActivity. URLEncoder also escapes the +, / and = characters
                            // and the line breaks that Base64.DEFAULT output can contain.
                            final String token = Base64.encodeToString(link.getBytes("UTF-8"), Base64.DEFAULT);

                            Log.d("branch", "shareLink: " + link + " " + token);

                            link = "mailapp://open/attachment/" + URLEncoder.encode(token, "utf-8") + "/" + URLEncoder.encode(pe.msgRef, "utf-8") + "/" + URLEncoder.encode(pe.accountId,"utf-8");

                            Log.d("branch", "roots: " + link);

                            final OnetDiscApplication app = OnetDiscApplication.getInstance();

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                            builder.setContentTitle(app.getString(R.string.upload_file_completed_title_roots, file.getName()));
                            builder.setTicker(app.getString(R.string.upload_file_completed_title_roots, file.getName()));
                            builder.setContentText(app.getString(R.string.upload_file_completed_text_roots));
                            final Intent notificationIntent = new Intent(getApplicationContext(), RootsActivity.class);
                            notificationIntent.putExtra("rootsUrl", link);
                            final PendingIntent notificationPendingIntent = PendingIntent.getActivity(app, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            builder.setContentIntent(notificationPendingIntent);
                            builder.setAutoCancel(true);
                            builder.setSmallIcon(R.drawable.notification_icon);
                            final Notification notification = builder.build();
                            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.notify(102030, notification);

                        }

                    } catch (LinkNameMismatchException e) {

                        // The exception is reported, but errorLabel stays zero, so the upload
                        // itself still counts as successful.
                        ErrorHandler.reportException(e);

                    }

                }

            } catch (FileNotFoundException ioex) {

                // This catch must come before the IOException one, its superclass, or the language
                // rejects it as unreachable.
                errorLabel = R.string.upload_read_fnf;

            } catch (IOException ioex) {

                errorLabel = AppUtils.getErrorMessageRes(ioex);

            } catch (DataSentErrorException e) {

                errorLabel = R.string.r10;

            } catch (CreateDirsErrorException e) {

                ProxyService.refresh();

                final FailedDirsDetails details = e.getDetails();

                if (details != null) {

                    // Only the first failed directory in the details decides the message. Missing
                    // details or an unlisted status code fall back to the generic label.
                    final CreateDirFailInfo dir = details.getFailedList().get(0);

                    switch (dir.getStatusCode()) {

                        case -4:

                            errorLabel = R.string.d1_4;
                            break;

                        case -5:

                            errorLabel = R.string.upload_d1_5;
                            break;

                        case -2:

                            errorLabel = R.string.write_s1;
                            break;

                        case -1:

                            errorLabel = R.string.d1_1;
                            break;

                        default:

                            errorLabel = R.string.d1_generic;
                            break;

                    }

                } else errorLabel = R.string.d1_generic;

            } catch (ApiErrorException e) {

                // Only F7 and P1 can retry, and each at most once. S1 and a final F7 or P1 failure
                // also refresh ProxyService. F8 and R3 are reported, and any unlisted code goes to
                // reportApiError with the generic label.
                switch (e.getErrorCode()) {

                    case "F7":

                        if (isSecondTry || isPhoto) {

                            errorLabel = R.string.upload_f7;
                            ProxyService.refresh();

                        } else {

                            job.updateProgress();
                            // The nested call runs before this call's finally block. The inner
                            // call removes the job from UploadQueue and clears transferTask first,
                            // and this call repeats both afterwards.
                            uploadFile(file, job, true, isThirdTry, target, false, sharedText);
                            errorLabel = 0;

                        }

                        break;

                    case "P1":

                        if (isThirdTry) {

                            errorLabel = R.string.upload_p1;
                            ProxyService.refresh();

                        } else {

                            job.updateProgress();
                            uploadFile(file, job, isSecondTry, true, target, isPhoto, sharedText);
                            errorLabel = 0;

                        }

                        break;

                    case "P2":

                        errorLabel = R.string.upl_ren_path_too_long;
                        break;

                    case "S1":

                        errorLabel = R.string.write_s1;
                        ProxyService.refresh();
                        break;

                    case "F8":

                        errorLabel = R.string.f8;
                        ErrorHandler.reportException(e);
                        break;

                    case "Q1":

                        errorLabel = R.string.upload_q1;
                        break;

                    case "R3":

                        errorLabel = R.string.file_r3;
                        ErrorHandler.reportException(e);
                        break;

                    default:

                        errorLabel = R.string.general_ex_txt;
                        ErrorHandler.reportApiError(e, null);
                        break;

                }

            } catch (PathTooLongException ex2) {

                errorLabel = R.string.upl_ren_path_too_long;

            } catch (ApiException ex) {

                errorLabel = R.string.general_ex_txt;
                ErrorHandler.reportException(ex);

            } catch (ApiRequestException ex) {

                // This includes authorization failures rethrown above; none of these are reported.
                errorLabel = R.string.general_ex_txt;

            } catch (NotificationException ex) {

                // Raised only by the image check above. Besides the failure notification,
                // showMessages also displays the f8 texts.
                errorLabel = R.string.f8;

                OnetDiscApplication.showMessages(R.string.f8, R.string.f8_desc);

            } finally {

                // Runs on success and on failure. Once the job has left UploadQueue,
                // prepareFileJob accepts the same file again.
                job.transferTask = null;
                UploadQueue.removeItem(job);

            }

            if (errorLabel>0) {
                if (job.parentNotification != null) {

                    // lastUpdate is the content length minus the bytes the listener has already
                    // added to the parent, and that amount comes off both parent counters. With a
                    // 1000-byte content length and 400 bytes flushed, both counters drop by 600.
                    job.parentNotification.totalBytes -= job.lastUpdate;
                    job.parentNotification.transferredBytes -= job.lastUpdate;

                    // show notification if not canceled
                    if (!job.cancelled) {

                        // Batch members show a generic failure text; only single uploads below
                        // show the specific errorLabel text.
                        job.builder.setContentText(FileUploadTask.app.getString(R.string.upload_file_failed_message))
                                .setContentTitle(FileUploadTask.app.getString(R.string.upload_file_failed_title, job.file.getName()))
                                .setTicker(FileUploadTask.app.getString(R.string.upload_file_failed_title, job.file.getName()))
                                .setProgress(0, 0, false);

                        FileUploadTask.notificationManager.notify(job.notificationId, job.builder.build());

                    }

                }

                UploadQueue.removeItem(job);

                // show error notification like for single upload
                if (job.parentNotification == null) {

                    // show notification if not canceled
                    if (!job.cancelled) {

                        job.builder.setContentText(FileUploadTask.app.getString(errorLabel))
                                .setContentTitle(FileUploadTask.app.getString(R.string.upload_file_failed_title, job.file.getName()))
                                .setTicker(FileUploadTask.app.getString(R.string.upload_file_failed_title, job.file.getName()))
                                .setProgress(0, 0, false);

                        FileUploadTask.notificationManager.notify(job.notificationId, job.builder.build());

                    }

                }

            }

        }

    }

    /**
     * Queues one file unless it is already in UploadQueue. The job is added before the intent is
     * sent because doWakefulWork looks it up by File, and the current token goes on the intent for
     * the check there.
     */
    public static void enqueueFile(File file, String target, boolean isPhoto) {

        final FileUploadTask job = prepareFileJob(file, null);

        if (job != null) {

            final OnetDiscApplication app = OnetDiscApplication.getInstance();

            final Intent intent = new Intent(app, UploadService.class);
            intent.setAction(actionUploadFile);

            intent.putExtra(extraFilePath, file.getPath());
            intent.putExtra(extraDestPath, target);
            intent.putExtra(extraIsPhoto, isPhoto);
            intent.putExtra(extraToken, OnetDiscApplication.apiClient.getToken());

            UploadQueue.addItem(job);

            sendWakefulWork(app, intent);
        }

    }

    /**
     * Returns a new job, or null when a job for the same File is already queued. In the null case,
     * the throwaway job exists only to post an ignored-file notification under its own id.
     */
    private static FileUploadTask prepareFileJob(File file, UploadNotification parent) {

        final FileUploadTask job = new FileUploadTask(file, parent);

        if (UploadQueue.findByFile(file) != null) {

            job.builder.setContentText(FileUploadTask.app.getString(R.string.upload_file_ignored_message))
                    .setContentTitle(FileUploadTask.app.getString(R.string.upload_file_ignored_title, job.file.getName()))
                    .setTicker(FileUploadTask.app.getString(R.string.upload_file_ignored_title, job.file.getName()));

            FileUploadTask.notificationManager.notify(job.notificationId, job.builder.build());
            return null;

        }

        return job;

    }

    /**
     * Picks one of three paths. An empty selection means shared text, a single regular file goes
     * to enqueueFile, and anything else, such as one directory or several paths, goes to
     * enqueueFiles.
     */
    public static void enqueueSharedBundle(Bundle data, String target) {

        ArrayList<String> files = data.getStringArrayList("selected_files");

        if (files.size()<=1) {

            if (files.isEmpty()) {

                String sharedText = data.getString("extra.share.content");
                String shortName = data.getString("extra.share.name");
                // The random folder makes the synthetic path unique per share, so findByFile
                // matches only this job and no duplicate check is needed. The last segment of the
                // path, the shared name, becomes the uploaded file name.
                final File file = new File(UUID.randomUUID().toString()+"/"+shortName);

                final FileUploadTask job = new FileUploadTask(file, null);

                final OnetDiscApplication app = OnetDiscApplication.getInstance();

                final Intent intent = new Intent(app, UploadService.class);
                intent.setAction(actionUploadFile);

                intent.putExtra(extraFilePath, file.getPath());
                intent.putExtra(extraDestPath, target);
                intent.putExtra(extraIsPhoto, false);
                intent.putExtra("extra.share.content", sharedText);
                intent.putExtra(extraToken, OnetDiscApplication.apiClient.getToken());

                UploadQueue.addItem(job);

                sendWakefulWork(app, intent);
                return;

            }

            File file = new File(files.get(0));

            if (file.isFile()) {

                enqueueFile(file, target, false);
                return;

            }

        }

        enqueueFiles(files, target);

    }

    /**
     * Uploads a selection as one batch. It collects all files and folders recursively, queues
     * folder creation, then one intent per file into the matching remote folder, then a list-end
     * intent that finalizes the shared notification.
     */
    public static void enqueueFiles(ArrayList<String> files, String target) {

        final OnetDiscApplication app = OnetDiscApplication.getInstance();
        final UploadNotification parent = new UploadNotification(files);

        parent.builder.setContentTitle(UploadNotification.app.getString(R.string.upload_dir_pending_title)).setProgress(0, 0, true);

        UploadNotification.notificationManager.notify(parent.notificationId, parent.builder.build());

        List<String> afiles = new LinkedList<String>();
        ArrayList<String> adirs = new ArrayList<>();

        for(String path : files)
            collectPaths(path, afiles, adirs);

        // Relative remote paths are computed against the parent of the first selected path only.
        // With /sdcard/DCIM/Camera selected and target /Docs, /sdcard/DCIM/Camera/a.jpg is
        // uploaded into /Docs/Camera.
        final String basePath = new File(files.get(0)).getParentFile().getAbsolutePath();

        // Sent before any file intent, so the remote folders are requested before the uploads that
        // need them.
        if (!adirs.isEmpty()) {

            final Intent aintent = new Intent(app, UploadService.class);
            aintent.setAction(actionCreateDirectoryStructure);

            aintent.putStringArrayListExtra(extraFileList, adirs);
            aintent.putExtra(extraFilePath, basePath);
            aintent.putExtra(extraDestPath, target);

            sendWakefulWork(app, aintent);

        }

        // bytes sums the local sizes of accepted files as a first progress total, which
        // onContentLength later corrects per file. ucount counts only the files actually queued,
        // skipping duplicates.
        long bytes = 0;
        int ucount = 0;

        for (String path : afiles) {

            final File file = new File(path);
            final FileUploadTask job = prepareFileJob(file, parent);

            if (job != null) {

                bytes += file.length();

                final Intent intent = new Intent(app, UploadService.class);
                intent.setAction(actionUploadFile);

                intent.putExtra(extraFilePath, path);
                intent.putExtra(extraToken, OnetDiscApplication.apiClient.getToken());
                intent.putExtra(extraDestPath, target + file.getParent().replace(basePath, ""));

                UploadQueue.addItem(job);

                sendWakefulWork(app, intent);

                ucount++;

            }

        }

        if (bytes >0) {

            parent.totalBytes = bytes;
            parent.builder.setContentTitle(UploadNotification.app.getString(R.string.upload_dir_pending_title)).setProgress(FileUploadTask.clampToInt(parent.totalBytes), 0, false);
            UploadNotification.notificationManager.notify(parent.notificationId, parent.builder.build());

        }

        // The end intent is sent last, so it is handled after every file intent, and it carries
        // the original selection that doWakefulWork matches against. When no file was queued, the
        // parent notification is cancelled instead.
        if (ucount > 0) {

            parent.totalFiles = ucount;
            activeDirUploads.addIfAbsent(parent);

            final Intent iend = new Intent(app, UploadService.class);
            iend.setAction(actionUploadListEnd);
            iend.putExtra(extraToken, OnetDiscApplication.apiClient.getToken());
            iend.putExtra(extraFileList, files);
            sendWakefulWork(app, iend);

        } else {

            UploadNotification.notificationManager.cancel(parent.notificationId);

        }

    }

    /**
     * Walks the tree depth-first. listFiles returns null for a non-directory or on an I/O error,
     * which makes the path count as a file, while a directory is added before its children. For /a
     * holding b/c.txt, adirs gets /a then /a/b, and afiles gets /a/b/c.txt.
     */
    private static void collectPaths(String dir, List<String> afiles, List<String> adirs) {

        File[] files = new File(dir).listFiles();

        if (files == null) afiles.add(dir);
        else {

            adirs.add(dir);

            if (files.length >= 0) {

                for (File file : files)
                    collectPaths(file.getAbsolutePath(), afiles, adirs);

            }

        }

    }

    /**
     * Receives the transfer callbacks for one upload and mirrors the byte counts into the job and,
     * for batch members, into the parent notification.
     */
    private static final class UploadProgressListener extends TransferMonitor {

        private FileUploadTask job;
        /**
         * pendingBytes holds progress not yet applied to the counters. A lastProgressTime of zero
         * means nothing has been applied yet.
         */
        private long pendingBytes = 0, lastProgressTime = 0;

        public UploadProgressListener(FileUploadTask job) {
            this.job = job;
        }

        /**
         * For a batch member, the parent's total, first estimated from the local file size, is
         * corrected by the difference from the real content length: 1000 bytes on disk with 1200
         * announced adds 200. lastUpdate starts at the full length.
         */
        @Override
        public final void onContentLength(long total) {

            job.totalBytes = total;

            UploadQueue.notifyStateChanged(true);

            if (job.parentNotification == null) {

                if (job.totalBytes > 0) {

                    job.builder.setProgress(0, (int) total, false);
                    FileUploadTask.notificationManager.notify(job.notificationId, job.builder.build());

                }

            } else {

                job.lastUpdate = total;

                final UploadNotification parent = job.parentNotification;
                parent.totalBytes += total - job.file.length();

                if (parent.totalBytes > 0) {

                    parent.builder.setContentTitle(UploadNotification.app.getString(R.string.upload_dir_pending_title))
                            .setTicker(UploadNotification.app.getString(R.string.upload_dir_pending_title))
                            .setContentText(job.file.getName())
                            .setProgress(FileUploadTask.clampToInt(parent.totalBytes), FileUploadTask.clampToInt(parent.transferredBytes), false);
                    UploadNotification.notificationManager.notify(parent.notificationId, parent.builder.build());

                }

            }

        }

        @Override
        public final void onFailure() {
        }

        @Override
        public final void onComplete() {

            job.showPending();
            UploadQueue.notifyStateChanged(true);

        }

        @Override
        public final void onAborted() {

            job.cancel();

        }

        /**
         * progress is a per-call delta. The first call always applies; after that, an update
         * applies only when more than 250 ms have passed since the last one, and bytes arriving in
         * between accumulate. Calls at 0, 100, 200 and 300 ms with 10 bytes each apply 10 at 0 ms
         * and 30 at 300 ms.
         */
        @Override
        public final void onBytesProgress(long progress) {

            this.pendingBytes += progress;
            final long now = System.currentTimeMillis();

            // throttle notification updates
            if (lastProgressTime == 0 || now - lastProgressTime > 250) {

                lastProgressTime = now;

                job.transferredBytes += pendingBytes;
                // Raising the total keeps the transferred count from exceeding the progress
                // maximum.
                if (job.transferredBytes > job.totalBytes)
                    job.totalBytes = job.transferredBytes;

                UploadQueue.notifyStateChanged(true);

                if (job.parentNotification == null) {

                    job.builder.setProgress(FileUploadTask.clampToInt(job.totalBytes), FileUploadTask.clampToInt(job.transferredBytes), false);
                    FileUploadTask.notificationManager.notify(job.notificationId, job.builder.build());

                } else {

                    final UploadNotification parent = job.parentNotification;
                    parent.transferredBytes += pendingBytes;
                    parent.builder.setContentTitle(UploadNotification.app.getString(R.string.upload_dir_pending_title))
                            .setContentText(job.file.getName())
                            .setProgress(FileUploadTask.clampToInt(parent.totalBytes), FileUploadTask.clampToInt(parent.transferredBytes), false);
                    UploadNotification.notificationManager.notify(parent.notificationId, parent.builder.build());
                    // Keeps lastUpdate equal to the bytes of this file not yet added to the
                    // parent; uploadFile subtracts that amount on failure.
                    job.lastUpdate -= pendingBytes;

                }

                pendingBytes = 0;

            }

        }

    }

}
