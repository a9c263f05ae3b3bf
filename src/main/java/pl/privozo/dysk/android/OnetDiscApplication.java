/*
 * The Application subclass sets up process-wide state in onCreate and exposes it through static
 * fields and getInstance. Static helpers post toasts and delayed work to the main thread. The
 * receiver and broadcast methods wrap LocalBroadcastManager. filterUploadedFiles pairs with
 * UserPreferences.getUploadHistory to drop files already sent. The nested UploadsDatabase defines
 * the one table behind that history.
 */
package pl.privozo.dysk.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import io.branch.referral.Branch;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.ApiConnection;
import pl.privozo.dysk.api.BaseApiClient;
import pl.privozo.dysk.api.DiskApiClient;
import pl.privozo.dysk.api.DyskApiClient;
import pl.privozo.dysk.api.util.Md5Hasher;
import pl.droidsonroids.crashreport.CrashReportSender;
import pl.droidsonroids.imagehelpers.OnetThumbnailLoader;

/**
 * The application: created before any activity or service, it holds the settings, the API client
 * (its server "host:port" comes from the system property dysk.api.host, else the string resource
 * api_host), the database of auto-uploaded files and the app's local broadcasts. Crash reports go
 * through ACRA to CrashReportSender, at crash_report_url on the same host.
 */
@ReportsCrashes(formKey = "")
public class OnetDiscApplication extends Application {

    /**
     * Set in onCreate; showMessage and showMessages read it when their runnable runs, so onCreate
     * must have finished by then.
     */
    private static OnetDiscApplication instance;

    public static DiskApiClient apiClient;
    /**
     * Wall-clock time of the app start, in ms.
     */
    public static long startTime;

    public UserPreferences userPrefs;
    public SQLiteOpenHelper databaseHelper;
    public final DisplayMetrics displayMetrics = new DisplayMetrics();

    public static OnetDiscApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code called later in onCreate can already reach the instance.
        instance = this;
        startTime = System.currentTimeMillis();
        String host = System.getProperty("dysk.api.host", getString(R.string.api_host));
        ACRA.init(this);
        // crash_report_url is a format string filled with host, so the form URI follows the same
        // override as the API client.
        ACRA.getConfig().setFormUri(getString(R.string.crash_report_url, host));
        // Set after ACRA.init, so reports go to CrashReportSender.
        ACRA.getErrorReporter().setReportSender(new CrashReportSender());
        userPrefs = new UserPreferences(this);
        // UserPreferences.getUploadHistory reads databaseHelper through the application, so it
        // must not run before this line.
        databaseHelper = new UploadsDatabase(this);
        // The client is built from the innermost ApiConnection outward, and host is passed to
        // DyskApiClient.
        apiClient = new DiskApiClient(new DyskApiClient(new BaseApiClient(new ApiConnection(getString(R.string.app_name)), false), host, false));
        // Thumbnails come through the API ("thumb:" addresses), so the image loader downloads with it,
        // and shows them with its thumbnail options (cached in memory and on disk, a placeholder on failure).
        OnetThumbnailLoader.init(this);
        // Uses OnetThumbnailLoader.getInstance and thumbnailOptions, which are read only after
        // init has run.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).imageDownloader(OnetThumbnailLoader.getInstance())
                .defaultDisplayImageOptions(OnetThumbnailLoader.thumbnailOptions).build());
        // Deep links: MainActivity opens a session of this instance (key: manifest meta-data io.branch.sdk.BranchKey).
        Branch.getAutoInstance(this);
    }

    /**
     * Shows a toast of getString(resId, args); may be called from any thread.
     */
    public static void showMessage(final int resId, final Object... args) {
        // Each call posts to a new Handler on the main looper, so the toast is built on the UI
        // thread whatever thread calls; args are formatted only when the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, instance.getString(resId, args), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows one toast made of the two strings.
     */
    public static void showMessages(final int prefixResId, final int suffixResId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Example: the strings "Upload" and "failed" give the toast text "Upload failed".
                Toast.makeText(instance, instance.getString(prefixResId) + " " + instance.getString(suffixResId), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void scheduleDelayed(Runnable runnable, long delayMillis) {
        // The runnable runs on the main thread after at least delayMillis.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Every local broadcast is ProxyService.refreshAction, so receivers are registered for it.
     */
    public void registerLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, ProxyService.refreshFilter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void sendLocalBroadcast(Intent intent) {
        // Delivered only to receivers registered in this process through LocalBroadcastManager,
        // such as those added by registerLocalReceiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Removes from files those whose MD5 is among the hashes already uploaded.
     */
    public void filterUploadedFiles(Set<String> uploadedHashes, List<String> files) {
        // The iterator's remove edits files in place without a ConcurrentModificationException, so
        // files must be a list that supports removal.
        for (Iterator<String> it = files.iterator(); it.hasNext(); ) {
            try {
                // Each entry is a path, and its file's MD5 is looked up in uploadedHashes.
                if (uploadedHashes.contains(Md5Hasher.getInstance().hash(new File(it.next())))) {
                    it.remove();
                }
            } catch (IOException e) {
                // an unreadable file stays in the list and fails at upload
            }
        }
    }

    /**
     * Table auto_uploaded_files(login, hash): what auto upload has sent, per login.
     */
    private static final class UploadsDatabase extends SQLiteOpenHelper {
        UploadsDatabase(Context context) {
            super(context, "uploads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // There is no key or unique constraint, so the same hash can be stored twice;
            // getUploadHistory gathers hashes into a set, where duplicates merge.
            db.execSQL("CREATE TABLE auto_uploaded_files (login TEXT, hash TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
