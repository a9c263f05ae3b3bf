/*
 * Exercises uploads from the main screen from start to end. Tests sign in through AppDriver and
 * open the add menu or the camera. They run the file picker, photo grid or camera intent as
 * Robolectric activities and hand the results back to MainActivity. They then run the started
 * upload and refresh services and check the files on the user's server disk, the notification
 * texts and what the screen shows. The static helpers are shared with ShareActivityTest and idle
 * the main looper after UI steps, because dialogs, list changes and service starts are posted to
 * it. MediaStoreImages and BitmapFactoryShadow supply the photo store and the decoding the app
 * needs under Robolectric.
 */
package pl.privozo.dysk.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import com.melbelia.multiphotoselect.MultiPhotoSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.filemanager.IntentFilterActivity;
import org.openintents.filemanager.files.FileHolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.droidsonroids.imagehelpers.OnetThumbnailLoader;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.android.main.dialogs.AddMenuDialog;
import pl.privozo.dysk.android.main.dialogs.CancelUploadDialog;
import pl.privozo.dysk.android.main.dialogs.ShareActionDialog;
import pl.privozo.dysk.android.notification.BaseNotification;
import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.api.FileEntry;

/**
 * Uploading local files from the main screen (the file picker, the photo grid, the camera),
 * its notifications, cancelling, and the message for a too long path; against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UploadTest extends AppDriver {

    @Before
    public void grantStorage() {
        // The picker, the photo grid and the uploads all read files on external storage, so every
        // test starts with the permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the upload and refresh services the app started, as Android would, in the order started. */
    static void runUploads() throws Exception {
        runServices(UploadService.class, ProxyService.class);
        // Draining the looper lets what the services posted run, such as list refreshes and
        // notifications, before a test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A local file on the device's storage. */
    static File localFile(String name, String text) throws Exception {
        // Paths are relative to Robolectric's external storage root; "notes/a.txt" first creates
        // the notes folder, which the picker then shows as a row.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The dialog of this class shown on the activity. */
    static DialogFragment dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        // Showing a DialogFragment goes through a posted fragment transaction, so the looper is
        // idled first or shown could miss a dialog just opened.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = shown(activity, type);
        if (dialog == null) {
            throw new AssertionError(type.getSimpleName() + " not shown");
        }
        return dialog;
    }

    /** Clicks the row of the open folder's list that shows this name, where a finger would. */
    static void clickRow(Activity activity, String name) {
        View found = activity.findViewById(R.id.list);
        // Main-screen lists use the app's list id and the file picker uses the platform's;
        // whichever is present is searched.
        ListView list = (ListView) (found != null ? found : activity.findViewById(android.R.id.list)); // the app's or the picker's
        // Only rows laid out right now are children, so the name must be on screen; i indexes
        // children, not adapter positions.
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = find(list.getChildAt(i), name);
            if (text != null) {
                View clicked = text;
                // Climbs from the matching text to the nearest ancestor with its own click
                // listener, since rows may handle taps on an inner view instead of through the
                // list.
                while (clicked != list && !clicked.hasOnClickListeners()) {
                    clicked = (View) clicked.getParent();
                }
                if (clicked != list) {
                    clicked.performClick();
                } else {
                    // When no view in the row takes taps, the list's item click is used; the
                    // adapter position is the first visible position plus the child index, e.g.
                    // child 2 with first visible 5 gives position 7.
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
                // Idling after the click lets the navigation or dialog it posted happen before the
                // caller looks again.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure message lists the whole screen text, to show what was there instead.
        throw new AssertionError(name + " not on the screen:\n" + screenText(activity));
    }

    /** The text of the app's latest notification whose title is this. */
    static String notification(String title) {
        String text = null;
        // Every notification is scanned and a later match replaces an earlier one, so the last
        // matching entry in the list wins; no match returns null.
        for (Notification n : shadowOf(BaseNotification.notificationManager).getAllNotifications()) {
            // String.valueOf turns a missing title into the text "null", which matches no ordinary
            // title.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return text;
    }

    /** The device is on Wi-Fi, where the app uploads without asking. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected Wi-Fi network, which is what the app checks
        // before deciding whether to ask.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A real picture in this format ("png", "jpg"), as the gallery or a camera holds it. */
    static byte[] picture(String format, int rgb) throws Exception {
        // A 4x3 image with only the top-left pixel set to rgb, so picture("png", 1) and
        // picture("png", 3) give different bytes; the byte comparisons also rely on the same
        // arguments encoding to the same bytes each time.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** Picks these files of the device's storage folder in the picker the main screen opened, and answers. */
    static void pickFiles(MainActivity main, String folder, String... names) {
        // The main screen opened the picker for a result; its intent is taken here and must ask
        // for multi-select.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IntentFilterActivity.ACTION_MULTI_SELECT, pick.getAction());
        Activity picker = Robolectric.buildActivity(IntentFilterActivity.class, pick).setup().get();
        // Folder rows in the picker end with a slash, so opening "notes" means clicking "notes/".
        clickRow(picker, folder + "/");
        for (String name : names) {
            clickRow(picker, name);
        }
        picker.findViewById(android.R.id.button1).performClick();
        // The picker's result code and data go to MainActivity as if the picker had finished.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the add menu of the main screen and taps an entry: 1 photos from the gallery, 2 files from the device. */
    static void addMenu(MainActivity main, int entry) {
        main.findViewById(R.id.bottom_add_btn).performClick();
        ListView menu = (ListView) dialog(main, AddMenuDialog.class).getDialog().findViewById(R.id.list);
        // With a null view, entry is passed as both the position and the id of the tapped menu
        // item.
        menu.performItemClick(null, entry, entry);
    }

    static String read(File file) throws Exception {
        // Files.readAllBytes throws if the file is missing, so reading a file that never landed
        // fails the test there.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String string(int resId, Object... args) {
        // Expected texts come from the app's own resources and format arguments, so they follow
        // whatever the current locale holds.
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    /** The device's media store of pictures, which the photo grid reads. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Static so the test can add rows after the provider exists; onCreate replaces it with an
         * empty cursor of path and id columns, so rows must be added after creation.
         */
        static MatrixCursor photos;

        @Override
        public boolean onCreate() {
            photos = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same cursor, whatever the projection, selection or order, so
            // the photo grid sees exactly the rows the test added.
            return photos;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void twoFilesPickedOnTheDeviceLandInTheOpenFolder() throws Exception {
        MainActivity main = mainScreen("ola@example.com", "secret12");
        // The folder is made straight on the server disk; runUploads lets the refresh list it, and
        // clicking it makes Docs the open folder the uploads target.
        new File(disk("ola@example.com"), "Docs").mkdirs();
        runUploads();
        clickRow(main, "Docs");
        localFile("notes/a.txt", "first file");
        localFile("notes/b.txt", "second file");

        // Entry 2 of the add menu picks files from the device.
        addMenu(main, 2);
        pickFiles(main, "notes", "a.txt", "b.txt");
        // not on Wi-Fi: the app asks first
        dialog(main, ShareActionDialog.class).getDialog().findViewById(R.id.yes_btn).performClick();
        runUploads();

        File docs = new File(disk("ola@example.com"), "Docs");
        assertEquals("first file", read(new File(docs, "a.txt")));
        assertEquals("second file", read(new File(docs, "b.txt")));
        // The end notification is expected to read as the upload_dir_end_txt string formatted with
        // 2 and 2 for the two files.
        assertEquals(string(R.string.upload_dir_end_txt, 2, 2), notification(string(R.string.upload_dir_end_title)));
        String screen = screenText(main);
        // Both names must also be on the main screen, which shows the list refreshed after the
        // uploads.
        assertTrue(screen, screen.contains("a.txt") && screen.contains("b.txt"));
    }

    @Test
    public void aLocalFileWhoseIconHasTheTargetSizeKeepsIt() {
        FileHolder holder = new FileHolder(new File("notes.txt"), "text/plain");
        // The loader is called directly on a fresh ImageView; the holder must come back with an
        // icon set.
        OnetThumbnailLoader.loadFileIcon(holder, new ImageView(RuntimeEnvironment.getApplication()));
        assertNotNull(holder.getIcon());
    }

    @Test
    public void photosTickedInThePhotoGridAreUploaded() throws Exception {
        onWifi();
        MainActivity main = mainScreen("pola@example.com", "secret12");
        runUploads();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Registering the provider under MediaStore.AUTHORITY makes the app's media queries reach
        // MediaStoreImages; it runs before the loop because onCreate resets the cursor.
        Robolectric.buildContentProvider(MediaStoreImages.class).create(MediaStore.AUTHORITY);
        for (int i = 1; i <= 3; i++) {
            File photo = new File(pictures, "photo" + i + ".png");
            Files.write(photo.toPath(), picture("png", i));
            // Each row holds the file's path and the id i, 1 to 3.
            MediaStoreImages.photos.addRow(new Object[] {photo.getPath(), i});
        }

        addMenu(main, 1);
        Intent grid = shadowOf(main).getNextStartedActivityForResult().intent;
        MultiPhotoSelectActivity photos = Robolectric.buildActivity(MultiPhotoSelectActivity.class, grid).setup().get();
        GridView cells = (GridView) photos.findViewById(R.id.gridview);
        // The first and third cells are ticked, so photo1.png and photo3.png must arrive and
        // photo2.png must not.
        cells.getChildAt(0).performClick();
        cells.getChildAt(2).performClick();
        photos.findViewById(R.id.yes_btn).performClick();
        shadowOf(main).receiveResult(grid, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        runUploads();

        assertArrayEquals(picture("png", 1), Files.readAllBytes(new File(disk("pola@example.com"), "photo1.png").toPath()));
        assertArrayEquals(picture("png", 3), Files.readAllBytes(new File(disk("pola@example.com"), "photo3.png").toPath()));
        assertFalse(new File(disk("pola@example.com"), "photo2.png").exists());
    }

    /**
     * Robolectric's legacy BitmapFactory leaves outMimeType unset in decodeFile (its decodeStream sets it);
     * the app reads it to tell a picture.
     */
    @Implements(BitmapFactory.class)
    public static class BitmapFactoryShadow extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
            // Reading through decodeStream fills options, outMimeType included; a missing or
            // unreadable file gives null.
            try (InputStream in = new BufferedInputStream(new FileInputStream(pathName))) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                return null;
            }
        }
    }

    @Test
    @Config(shadows = BitmapFactoryShadow.class)
    public void aCameraPhotoIsUploaded() throws Exception {
        onWifi();
        MainActivity main = mainScreen("ula@example.com", "secret12");
        runUploads();

        main.findViewById(R.id.bottom_camera_btn).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the camera's output file in EXTRA_OUTPUT; the test writes the picture
        // there itself, and the uploaded file keeps that name.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), picture("jpg", 0x336699));
        // RESULT_OK with null data: the app has to take the photo from the output path, not from
        // the result intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // the app opens the camera again for the next photo; the user goes back
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, again.getAction());
        // Cancelling the second capture ends the series, after which the single photo is uploaded.
        shadowOf(main).receiveResult(again, Activity.RESULT_CANCELED, null);
        runUploads();

        assertArrayEquals(picture("jpg", 0x336699), Files.readAllBytes(new File(disk("ula@example.com"), photo.getName()).toPath()));
        // Success shows the single-file completion text under a title formatted with the photo's
        // name.
        assertEquals(string(R.string.uploading_single_file_complete), notification(string(R.string.upload_file_completed_title, photo.getName())));
    }

    @Test
    public void anUploadCancelledInTheRecentListNeverLands() throws Exception {
        onWifi();
        // A file already on the server disk before sign-in gives the Recent list a disk entry,
        // note.txt, whose row view can be handed to the upload.
        File note = new File(disk("ela@example.com"), "note.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "a note".getBytes(StandardCharsets.UTF_8));
        MainActivity main = mainScreen("ela@example.com", "secret12");
        runUploads();
        localFile("big/film.mp4", "a film");
        addMenu(main, 2);
        // No runUploads follows the pick, so the upload service has not run; the entry stays at 0%
        // and can still be cancelled.
        pickFiles(main, "big", "film.mp4");

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Header views count as positions, so headers plus 1 is the second entry after them,
        // Recent; idling then lets the list show.
        drawer.performItemClick(null, drawer.getHeaderViewsCount() + 1, 0); // Recent
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(main.findViewById(R.id.list), "film.mp4");
        assertTrue(screenText(main), screenText(main).contains("0%"));
        // the list binds the row of the disk's note again to the upload, as it does on scrolling: a tap opens no note
        ListView list = (ListView) main.findViewById(R.id.list);
        View recycled = null;
        for (String name : new String[] { "note.txt", "film.mp4" }) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof FileEntry && name.equals(((FileEntry) list.getAdapter().getItem(i)).getName())) {
                    // getView gets note.txt's row back as the view to reuse for film.mp4, as a
                    // scrolling list does, so the film's binding must replace everything the
                    // note's set.
                    recycled = list.getAdapter().getView(i, recycled, list);
                }
            }
        }
        assertEquals("film.mp4", ((TextView) recycled.findViewById(R.id.fname_tv)).getText().toString());
        // performClick returns false when no click listener is set, so the reused root must have
        // lost the note's listener.
        assertFalse(recycled.findViewById(R.id.real_item_root).performClick());
        // Climbs from the film's name to the row view that holds the context button.
        while (row.findViewById(R.id.ctx_iv) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.ctx_iv).performClick(); // the row's close button
        // Confirming in CancelUploadDialog cancels the upload, and the following runUploads must
        // not send it.
        dialog(main, CancelUploadDialog.class).getDialog().findViewById(R.id.yes_btn).performClick();
        runUploads();

        assertFalse(new File(disk("ela@example.com"), "film.mp4").exists());
        assertEquals(string(R.string.upload_file_cancelled_message, "film.mp4"), notification(string(R.string.upload_file_cancelled_title)));
        // The cancelled entry must also leave the Recent list on screen.
        assertFalse(screenText(main).contains("film.mp4"));
    }

    @Test
    public void aTooLongPathGivesItsMessage() throws Exception {
        onWifi();
        MainActivity main = mainScreen("iza@example.com", "secret12");
        runUploads();
        // 240 'n' characters plus ".txt" make a 244-character name, and the path under long/ on
        // external storage is longer still.
        String name = new String(new char[240]).replace('\0', 'n') + ".txt";
        localFile("long/" + name, "text");
        addMenu(main, 2);
        pickFiles(main, "long", name);
        // On Wi-Fi no question is asked, so running the services right after the pick tries the
        // upload.
        runUploads();

        assertFalse(new File(disk("iza@example.com"), name).exists());
        // The file never lands, and the failure notification titled with the name carries the
        // too-long-path message.
        assertEquals(string(R.string.upl_ren_path_too_long), notification(string(R.string.upload_file_failed_title, name)));
    }
}
