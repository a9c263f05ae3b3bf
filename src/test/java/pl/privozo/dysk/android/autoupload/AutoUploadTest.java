/*
 * Each test logs a new user in, turns auto upload on in the main screen's dialog, then adds photos
 * to an in-memory media store and runs the services the app queued, checking which files arrive in
 * the user's folder on the server. Robolectric runs no service by itself, so the order of the
 * runServices calls plays the device's scheduling: the persistent service that watches the media
 * store must run before a photo is taken. The tests differ in network type, target folder,
 * repeated uploads and starting at boot.
 */
package pl.privozo.dysk.android.autoupload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.android.main.dialogs.AutoUploadDialog;
import pl.privozo.dysk.android.services.PersistentService;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.UploadService;

/**
 * Auto upload of new photos, from the main screen's confirm dialog, against the server's stand-in.
 * The device's media store is {@link MediaProvider}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AutoUploadTest extends AppDriver {
    /**
     * A fresh temporary folder for the camera's files in each test; static so that the static
     * takePhoto can reach it.
     */
    private static File photos;
    /**
     * Created before each test and shut down after it, which closes its database.
     */
    private MediaProvider media;

    @Before
    public void device() throws Exception {
        // Registers the provider under the media store's authority, so the app's queries of image
        // and video URIs reach it.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Grants read access to external storage, as a user would on a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        photos = Files.createTempDirectory("DCIM").toFile();
    }

    @After
    public void closeMedia() {
        media.shutdown();
    }

    private static void wifi() {
        // Makes the active network a connected Wi-Fi one; the test that skips this relies on the
        // default network not being Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs in and confirms the auto-upload dialog that the main screen shows, choosing "always". */
    private static MainActivity confirmedMainScreen(String email) throws Exception {
        MainActivity main = mainScreen(email, "secret12");
        runServices(PersistentService.class); // started by the login; auto upload is still off
        AutoUploadDialog dialog = shown(main, AutoUploadDialog.class);
        assertNotNull(dialog);
        // config_all is the "always" choice, then OK; idle runs what the clicks posted.
        dialog.getDialog().findViewById(R.id.config_all).performClick();
        dialog.getDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A photo the camera has just taken, as the media scanner adds it to the media store. */
    private static File takePhoto(String name) throws Exception {
        File photo = new File(photos, name);
        byte[] bytes = new byte[1000];
        // Fills the 1000 bytes with the low 8 bits of the name's hash code, so photos with
        // different names usually differ in content.
        Arrays.fill(bytes, (byte) name.hashCode());
        Files.write(photo.toPath(), bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.SIZE, photo.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserts into the images table, and the provider then notifies that URI's observers.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(Looper.getMainLooper()).idle(); // the media observer's onChange
        return photo;
    }

    /** Runs the auto-upload work the app started, then the uploads and refreshes it queued. */
    private static void runAutoUpload() throws Exception {
        // A first round runs the auto-upload service together with uploads and refreshes, and a
        // second round runs the uploads and refreshes still queued after it.
        runServices(AutoUploadService.class, UploadService.class, ProxyService.class);
        runServices(UploadService.class, ProxyService.class);
    }

    @Test
    public void afterConfirmingANewPhotoIsUploadedOnceAndNotAgain() throws Exception {
        wifi();
        confirmedMainScreen("ala@example.com");
        runServices(PersistentService.class); // started when the dialog turned auto upload on; keeps the media observer
        takePhoto("IMG_1.jpg");
        runAutoUpload();
        File uploaded = new File(disk("ala@example.com"), "IMG_1.jpg");
        assertTrue(uploaded.isFile());

        // moved away on the server by another device: the database of uploaded files keeps it from coming back
        assertTrue(uploaded.delete());
        // Queues a refresh and runs it, so the app sees the file gone before the next photo is
        // taken.
        ProxyService.refresh();
        runServices(ProxyService.class);
        takePhoto("IMG_2.jpg");
        runAutoUpload();
        assertTrue(new File(disk("ala@example.com"), "IMG_2.jpg").isFile());
        // The second run uploads only the new photo, and the deleted one stays gone.
        assertFalse(uploaded.exists());

        // confirmed once: the next start does not ask again
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : next.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof AutoUploadDialog);
        }
    }

    @Test
    public void aPhotoReachesAFolderInsideATopLevelOneNotOpenedYet() throws Exception {
        wifi();
        // The nested folder exists on the server before the login, so the main screen's tree loads
        // only its top level.
        assertTrue(new File(disk("iga@example.com"), "Phone/Camera").mkdirs());
        confirmedMainScreen("iga@example.com");
        ProxyService.refresh(); // the main screen's tree: top-level folders, their contents not loaded
        runServices(PersistentService.class, ProxyService.class);
        // chosen in the settings at an earlier start
        OnetDiscApplication.getInstance().userPrefs.userPrefs.edit().putString("def_upload_path_", "/Sky Moje Dokumenty/Phone/Camera").commit();
        takePhoto("IMG_5.jpg");
        runAutoUpload();
        assertTrue(new File(disk("iga@example.com"), "Phone/Camera/IMG_5.jpg").isFile());
    }

    @Test
    public void withTheStreamingConditionUnmetNothingIsSent() throws Exception {
        // "Transfer files: only over Wi-Fi" (the default) on a mobile network
        confirmedMainScreen("ela@example.com");
        runServices(PersistentService.class);
        takePhoto("IMG_3.jpg");
        AutoUploadService.startIfNeeded(); // as the timestamp service does while the app is shown
        Intent started;
        // Drains every service started since; neither the auto-upload service nor an upload may be
        // among them.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertFalse(started.toString(), AutoUploadService.class.getName().equals(started.getComponent().getClassName()));
            assertFalse(started.toString(), UploadService.class.getName().equals(started.getComponent().getClassName()));
        }
        // Nothing reached the server.
        assertFalse(new File(disk("ela@example.com"), "IMG_3.jpg").exists());
    }

    @Test
    public void bootCompletedStartsARun() throws Exception {
        wifi();
        confirmedMainScreen("ola@example.com");
        // With no classes given, runServices drops every started service, here the ones the dialog
        // started.
        runServices();
        takePhoto("IMG_4.jpg");
        // Clears started services, so only what the boot broadcast starts is run below.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        Application app = RuntimeEnvironment.getApplication();
        app.onCreate(); // the device restarts
        // The boot broadcast goes to the app's receivers, and idle runs what they posted to the
        // main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        runAutoUpload();
        assertTrue(new File(disk("ola@example.com"), "IMG_4.jpg").isFile());
    }

    /**
     * Stands in for the device's media store: images and videos, each a table with the columns the app
     * reads, queried with the app's selection; an insert notifies the observers, as the media scanner does.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate and closed by shutdown.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) makes an in-memory database, so every row is lost when it is closed.
            db = SQLiteDatabase.create(null);
            // One table each for images and video, named as the second path segment of the media
            // store's URIs.
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, description TEXT,"
                        + " _size INTEGER, datetaken INTEGER, mime_type TEXT)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The app's selection and arguments go straight to SQLite, with no grouping or having.
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            // Notifies on the very URI inserted into, which reaches the app's media observer.
            getContext().getContentResolver().notifyChange(uri, null);
            // Appends the row id to the URI, so the first insert into an empty table gives
            // .../images/media/1.
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public void shutdown() {
            // Closing the in-memory database drops all its rows.
            db.close();
        }

        @Override
        public String getType(Uri uri) {
            // Returns no MIME type, and delete and update below change nothing and report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
