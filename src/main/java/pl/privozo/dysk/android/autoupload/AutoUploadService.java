/*
 * Background pass that finds new media and queues it for upload, run on a WakefulIntentService
 * worker thread. doWakefulWork first checks storage read permission, then asks MediaScanner for
 * images, adding videos for stream settings 0 and 2. It then drops paths already in UploadQueue,
 * names already present in the cached destination folder and paths in the upload history, and
 * hands the rest to UploadService with the destination path. The static enabled flag and
 * lastStartTime throttle startIfNeeded for every caller in the process.
 */
package pl.privozo.dysk.android.autoupload;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.OptionsDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadQueue;
import pl.privozo.dysk.android.services.UploadService;
import pl.privozo.dysk.android.util.Analytics;
import pl.privozo.dysk.android.util.AppUtils;
import pl.privozo.dysk.android.util.ErrorHandler;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;

public class AutoUploadService extends WakefulIntentService {

    private final static String serviceName = AutoUploadService.class.getName();
    /**
     * Cleared by startIfNeeded after each send; being private, only enable() sets it again, so at
     * most one run is started between enable calls.
     */
    private static volatile boolean enabled = true;
    /**
     * Starts at -60000 so the first call passes the 60-second check even soon after boot: for t =
     * 5000, 5000 > -60000 + 60000 = 0 holds.
     */
    private static volatile long lastStartTime = -60000;

    /**
     * Needs enabled, a passing canUpload and more than 60000 ms of elapsedRealtime since the last
     * start; with a last start at 100000, a call at 150000 fails (150000 > 160000 is false) and
     * one at 170000 passes.
     */
    public static void startIfNeeded() {
        if (enabled && AutoUploadManager.canUpload()) {
            final long t = SystemClock.elapsedRealtime();
            if (t > lastStartTime + 60000) {
                lastStartTime = t;
                WakefulIntentService.sendWakefulWork(OnetDiscApplication.getInstance(), AutoUploadService.class);
                enabled = false;
            }
        }
    }

    public static void enable() {
        enabled = true;
    }

    public AutoUploadService() {
        super(serviceName);
    }

    @Override
    protected final void doWakefulWork(Intent intent) {
        // Without READ_EXTERNAL_STORAGE the media paths cannot be read, so instead of scanning it
        // posts a notification whose tap opens this app's system settings page, and the run ends.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(getString(R.string.notification_service_title))
                    .setContentText(getString(R.string.notification_permission_description_read_storage));

            Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            appSettings.addCategory(Intent.CATEGORY_DEFAULT);
            // Starting an activity from outside an activity context requires
            // FLAG_ACTIVITY_NEW_TASK.
            appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            builder.setContentIntent(PendingIntent.getActivity(this, 0, appSettings, PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(12345, builder.build());
            return;
        }

        List<String> files;
        try {
            final MediaScanner scanner = new MediaScanner();
            files = new LinkedList<>();
            scanner.scanImages(files);

            // Images are always scanned; videos are added only when this setting is 0 or 2.
            final int sync = OnetDiscApplication.getInstance().userPrefs.getIntSetting(OptionsDialog.SettingsOption.AUTO_UPLOAD_STREAM);

            if (sync == 0 || sync == 2) {
                scanner.scanVideos(files);
            }
        } catch (SQLException | IllegalStateException | SecurityException e) {
            ErrorHandler.reportException(e);
            return;
        }

        {
            // Removing paths already held in UploadQueue stops a file from being queued twice; if
            // nothing remains the run ends before the cached tree is read.
            Iterator<String> it = files.iterator();
            while (it.hasNext()) {
                if (UploadQueue.containsPath(it.next())) {
                    it.remove();
                }
            }
            if (files.isEmpty()) {
                return;
            }
        }

        {
            final List<String> filesInDest = new LinkedList<>();
            final String dest = OnetDiscApplication.getInstance().userPrefs.getUploadPath();
            {
                final List<String> dirs = new LinkedList<>();

                // every parent directory prefix of the destination, one level below the root
                String path = dest + "/";
                int index = path.indexOf('/', 1);
                // Example: dest "/A/B" gives path "/A/B/"; indexOf('/', 1) is 2, the else branch
                // finds 2 again, and the loop adds "/A" then "/A/B". When the path starts with the
                // fixed root prefix, the search first skips past that prefix's closing slash, so
                // the root itself is never added.
                if (path.startsWith("/Sky Moje Dokumenty/"))
                    index = path.indexOf('/', index + 1);
                else
                    index = path.indexOf('/', index);
                while (index > 0) {
                    dirs.add(path.substring(0, index));
                    index = path.indexOf('/', index + 1);
                }

                // Walks the cached file tree down the prefixes to reach the destination's entries.
                // A null status or element list, or a destination folder whose entries are not
                // cached, leaves filesInDest empty, so no name filtering happens.
                MngFileTreeStatus status = ProxyService.getCachedStatus(true).first;
                MngMetaInfElemList list;
                if (status != null
                        && (list = status.getElemList()) != null && list.getElements() != null) {
                    for (String s : dirs) {
                        // list is rechecked because a found element's child list can be null,
                        // which makes the next prefix fail and ends the walk.
                        MngMetaInfElem elem = list == null ? null : list.getElemByFullName(s);
                        if (elem == null) {
                            list = null;
                            break;
                        }
                        list = elem.getChildElementList();
                    }
                    if (list != null) {
                        final ArrayList<MngMetaInfElem> result = list.getElements();
                        if (result != null) {
                            for (MngMetaInfElem elem : result) {
                                filesInDest.add(elem.getStringProperty("displayName"));
                            }
                        }
                    }
                }
            }

            Iterator<String> it = files.iterator();
            // Matching is by file name only, after FileNames.sanitize, against each entry's displayName. The
            // first match removes the file.
            if (!filesInDest.isEmpty()) {
                while (it.hasNext()) {
                    final String file = it.next();
                    for (String s : filesInDest) {
                        if (org.openintents.filemanager.lists.FileNames.sanitize(AppUtils.getFileName(file)).equals(s)) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
            final OnetDiscApplication app = (OnetDiscApplication) getApplication();
            // The list is passed in and any return value is ignored, so only changes made to files
            // itself take effect here.
            app.filterUploadedFiles(app.userPrefs.getUploadHistory(), files);

            if (!files.isEmpty()) {
                // Copied into an ArrayList because both reportFileSizes and enqueueFiles take one;
                // each size is sent as an analytics event before queueing.
                final ArrayList<String> arrayList = new ArrayList<>(files);
                reportFileSizes(arrayList);
                UploadService.enqueueFiles(arrayList, dest);
            }
        }
    }

    /**
     * File.length returns 0 for a missing or unreadable path, so such files are reported with
     * value 0.
     */
    private static void reportFileSizes(ArrayList<String> arrayList) {
        for (String filename : arrayList) {
            Analytics.sendEventWithValue("autoupload", "file", new File(filename).length());
        }
    }
}
