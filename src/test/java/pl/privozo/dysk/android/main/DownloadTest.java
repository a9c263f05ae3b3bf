/*
 * Covers downloading from the main screen. screenWith logs a user in, writes files to the user's
 * disk and reloads the list. menu, row and pick then act for the user by tapping rows, choosing
 * context menu entries and confirming folders in the OpenIntents picker; the picker's result is
 * handed back to MainActivity by hand. The app works in the background, so waitFor polls for
 * files, notifications, started activities and DownloadManager requests. StatFs is stubbed before
 * every test so free-space checks pass unless a test shrinks them.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.filemanager.DownloadDirs;
import org.openintents.filemanager.IntentFilterActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.activities.TransparentPermissionActivity;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.main.dialogs.SendDownloadDialog;
import pl.privozo.dysk.android.services.ProxyService;

/**
 * Downloading from the file list (context menu, row tap, bottom bar) into a folder picked in
 * the file picker or through Android's DownloadManager; open, send, notification, cancel; several files and
 * folders through the zip call; messages for a full disk and a file already there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DownloadTest extends AppDriver {

    /** The device's disk, as Robolectric tells it: 1 GB free. */
    @Before
    public void freeSpace() {
        // Arguments are the block count, free blocks and available blocks; all 262144 blocks are
        // reported free for the root path.
        ShadowStatFs.registerStats(new File("/"), 262144, 262144, 262144);
    }

    // ---- driving the screens

    /** The main screen of a new user whose disk holds the files (name, content, ...), listed. */
    static MainActivity screenWith(String email, String... files) throws Exception {
        MainActivity main = mainScreen(email, "secret12");
        // files alternates names and contents, so it steps by two and must hold complete pairs, at
        // least one.
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(disk(email), files[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        ((BrowseFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).reload();
        runServices(ProxyService.class);
        // A nested path shows only its top folder in the root list, so the wait targets that name;
        // trip/day1.txt, for example, waits for trip.
        String first = files[0].contains("/") ? files[0].substring(0, files[0].indexOf('/')) : files[0];
        waitFor(() -> row(main, first) != null);
        return main;
    }

    /** The list row showing the name, or null. */
    static View row(Activity main, String name) {
        // AbsListView covers both the list and the grid layout.
        AbsListView list = (AbsListView) main.findViewById(R.id.list);
        // Only laid-out children are searched, so a row scrolled out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.fname_tv);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the row's context menu and taps the entry. */
    static void menu(MainActivity main, String name, int entry) {
        // ctx_iv is the row's menu icon; idling lets the context menu dialog appear.
        row(main, name).findViewById(R.id.ctx_iv).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) dialog(main, ContextMenuDialog.class).getDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by their shown text against the resource, not by position.
            if (main.getString(entry).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                // Lets the entry's action, such as starting the picker, run before returning.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the row does not offer that entry.
        fail("no entry " + main.getString(entry));
    }

    static <T extends DialogFragment> T dialog(MainActivity main, Class<T> type) {
        // Unlike BrowseTest's dialog helper, this one does not wait; a missing dialog fails at
        // once.
        T dialog = shown(main, type);
        if (dialog == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return dialog;
    }

    /** Waits for the activity to start one of the class for a result (other starts are dropped). */
    static IntentForResult startedForResult(Activity from, Class<?> type) throws Exception {
        IntentForResult[] found = new IntentForResult[1];
        waitFor(() -> {
            IntentForResult next;
            // Consumes queued starts until one matches; the non-matching ones read before it are
            // lost, and the loop stops once found[0] is set.
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                // Starts without an explicit component, such as implicit intents, never match.
                if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** Waits for the app to start an activity with the action (other starts are dropped). */
    static Intent startedByApp(String action) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Reads the application's queue of started activities; non-matching starts are dropped
            // as they are read.
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        assertNotNull(action + " not started", found[0]);
        return found[0];
    }

    /**
     * Answers the picker that the main screen started: opens the folder (a sub-folder of where the picker
     * starts; null: stays there) and confirms.
     */
    static void pick(MainActivity main, String folder) throws Exception {
        IntentForResult started = startedForResult(main, IntentFilterActivity.class);
        // The picker is built from the very intent the main screen started, so it opens where the
        // app asked.
        IntentFilterActivity picker = Robolectric.buildActivity(IntentFilterActivity.class, started.intent).setup().get();
        ListView entries = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; folder != null && i < entries.getAdapter().getCount(); i++) {
            // The picker lists folders with a trailing slash, so a name is matched as name/.
            if ((folder + "/").equals(entries.getAdapter().getItem(i))) {
                entries.performItemClick(null, i, i);
                break;
            }
        }
        picker.findViewById(android.R.id.button1).performClick();
        // After button1 confirms the shown folder, the picker's result code and intent go to
        // MainActivity as if the picker had returned.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static File localFolder(String name) {
        // DownloadDirs.get is the folder the picker starts in, so a sub-folder made here is one
        // tap away; mkdirs makes it exist before the picker lists it.
        File folder = new File(DownloadDirs.get(RuntimeEnvironment.getApplication()), name);
        folder.mkdirs();
        return folder;
    }

    static void waitForFile(File file, String content) throws Exception {
        // Waits for the full length, not just existence, because the file may still be written
        // while the test polls; length counts bytes, which matches for ASCII content.
        waitFor(() -> file.isFile() && file.length() == content.length());
        assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // valueOf lets a notification without a title compare as the text null instead of
            // throwing.
            if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                return n;
            }
        }
        return null;
    }

    static String string(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    // ---- the jobs

    @Test
    public void contextMenuDownloadsAFileIntoThePickedFolderAndItsNotificationOpensIt() throws Exception {
        MainActivity main = screenWith("get@example.com", "note.txt", "hello note");
        File mine = localFolder("mine");

        menu(main, "note.txt", R.string.ctx_download);
        pick(main, "mine");

        File note = new File(mine, "note.txt");
        waitForFile(note, "hello note");
        // The completed notification's title carries the file name.
        waitFor(() -> notification(string(R.string.download_completed_title, "note.txt")) != null);
        Intent open = shadowOf(notification(string(R.string.download_completed_title, "note.txt")).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(note), open.getData());
    }

    @Test
    public void tappingAFileHandsItToDownloadManagerAndItsAbortButtonCancelsIt() throws Exception {
        MainActivity main = screenWith("dm@example.com", "report.txt", "quarterly");
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);

        // A tap on a file not on the device hands it to DownloadManager instead of the picker.
        row(main, "report.txt").findViewById(R.id.real_item_root).performClick();
        // The request is queued off the main thread, so its count is polled.
        waitFor(() -> downloads.getRequestCount() == 1);
        assertEquals(1, downloads.getRequestCount());
        Cursor rows = manager.query(new DownloadManager.Query());
        rows.moveToFirst();
        // The shadow keeps each request under the id that the query's first row reports.
        DownloadManager.Request request = downloads.getRequest(rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)));
        // the address and headers fetch the file from the disk, as DownloadManager would; it keeps the file
        // in its own place (no destination)
        HttpURLConnection fetch = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            fetch.setRequestProperty(header.first, header.second);
        }
        try (InputStream in = fetch.getInputStream()) {
            assertEquals("quarterly", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // With no destination set, DownloadManager chooses where the file goes.
        assertNull(shadowOf(request).getDestination());

        // The abort button shows once the list notices the running download.
        waitFor(() -> row(main, "report.txt").findViewById(R.id.abort_download_btn).getVisibility() == View.VISIBLE);
        row(main, "report.txt").findViewById(R.id.abort_download_btn).performClick();
        // Cancelling removes the request from DownloadManager at once.
        assertEquals(0, downloads.getRequestCount());
        waitFor(() -> row(main, "report.txt").findViewById(R.id.abort_download_btn).getVisibility() != View.VISIBLE);
        assertFalse(row(main, "report.txt").findViewById(R.id.abort_download_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDownloadedFileOpensOnTapAndIsSentAsAnAttachment() throws Exception {
        MainActivity main = screenWith("open@example.com", "plan.txt", "the plan", "memo.txt", "a memo");

        // downloaded into the folder the picker starts in, a tap opens it there
        menu(main, "plan.txt", R.string.ctx_download);
        // null confirms the picker's start folder, DownloadDirs.get.
        pick(main, null);
        File plan = new File(DownloadDirs.get(main), "plan.txt");
        waitForFile(plan, "the plan");
        // With the file now on the device, a tap opens it instead of downloading it again.
        row(main, "plan.txt").findViewById(R.id.real_item_root).performClick();
        Intent open = startedByApp(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(plan), open.getData());
        assertEquals("text/plain", open.getType());

        // send, the storage permission refused: the menu closes and says why
        menu(main, "memo.txt", R.string.ctx_send);
        IntentForResult refused = startedForResult(main, TransparentPermissionActivity.class);
        TransparentPermissionActivity denial = Robolectric.buildActivity(TransparentPermissionActivity.class, refused.intent).setup().get();
        // Request code 2 with a denied write permission is handed straight to the permission
        // activity, as the system would after its prompt.
        denial.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        // The result goes back without data; only the result code tells MainActivity the request
        // failed.
        shadowOf(main).receiveResult(refused.intent, shadowOf(denial).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertNull(shown(main, ContextMenuDialog.class));
        assertEquals(string(R.string.permission_dialog_message) + " " + Manifest.permission.READ_EXTERNAL_STORAGE,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // send: the storage permission, the mail question, the picker, then a mail app gets the file
        menu(main, "memo.txt", R.string.ctx_send);
        IntentForResult ask = startedForResult(main, TransparentPermissionActivity.class);
        TransparentPermissionActivity permission = Robolectric.buildActivity(TransparentPermissionActivity.class, ask.intent).setup().get();
        // Granting both permissions in the shadow application makes the app's later checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permission.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        shadowOf(main).receiveResult(ask.intent, shadowOf(permission).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        // Yes on the mail question leads to the folder picker.
        dialog(main, SendDownloadDialog.class).getDialog().findViewById(R.id.yes_btn).performClick();
        File outbox = localFolder("outbox");
        pick(main, "outbox");
        Intent send = startedByApp(Intent.ACTION_SEND);
        File memo = new File(outbox, "memo.txt");
        assertEquals(Uri.fromFile(memo), send.getParcelableExtra(Intent.EXTRA_STREAM));
        waitForFile(memo, "a memo"); // the task closes the file just after handing it on
    }

    @Test
    public void sendWithWriteAccessGrantedBeforeGoesOnAtOnce() throws Exception {
        MainActivity main = screenWith("granted@example.com", "memo.txt", "a memo");
        // granted by an earlier send; reading was never asked for, so the menu asks again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(main, "memo.txt", R.string.ctx_send);
        IntentForResult ask = startedForResult(main, TransparentPermissionActivity.class);
        TransparentPermissionActivity permission = Robolectric.buildActivity(TransparentPermissionActivity.class, ask.intent).setup().get();
        // With write already granted, setup alone sets RESULT_OK; no prompt answer is given.
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
        shadowOf(main).receiveResult(ask.intent, shadowOf(permission).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        // The flow goes straight on to the mail question.
        assertNotNull(shown(main, SendDownloadDialog.class));
    }

    @Test
    public void twoSelectedFilesAndAFolderComeThroughTheZipCall() throws Exception {
        // The root shows a.txt, b.txt and the trip folder, which holds two files.
        MainActivity main = screenWith("zip@example.com", "trip/day1.txt", "sea", "trip/day2.txt", "hills", "a.txt", "aaa", "b.txt", "bb");
        File both = localFolder("both");
        File trip = localFolder("trip-copy");

        // A long click starts the selection with a.txt; the checkbox click then adds b.txt.
        row(main, "a.txt").findViewById(R.id.real_item_root).performLongClick();
        ((CheckBox) row(main, "b.txt").findViewById(R.id.item_cb)).performClick();
        // The bottom download button takes the whole selection, so one picked folder receives both
        // files.
        main.findViewById(R.id.bottom_dwn_btn).performClick();
        pick(main, "both");
        // Files fetched together through the zip call still arrive as separate, unpacked files.
        waitForFile(new File(both, "a.txt"), "aaa");
        waitForFile(new File(both, "b.txt"), "bb");

        menu(main, "trip", R.string.ctx_download);
        pick(main, "trip-copy");
        // A folder arrives under its own name inside the picked folder, so the files land as
        // trip/day1.txt and trip/day2.txt.
        waitForFile(new File(trip, "trip/day1.txt"), "sea");
        waitForFile(new File(trip, "trip/day2.txt"), "hills");
        // A group download posts one completed notification for the whole group.
        waitFor(() -> notification(string(R.string.download_grp_completed_title)) != null);
        assertNotNull(notification(string(R.string.download_grp_completed_title)));

        // the group downloads are over, so a tap downloads the file again instead of saying it is downloading
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        row(main, "a.txt").findViewById(R.id.real_item_root).performClick();
        waitFor(() -> downloads.getRequestCount() == 1);
        // Exactly one request shows that the tap started one new download.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void aFileAlreadyThereOrAFullDiskGivesTheMessage() throws Exception {
        MainActivity main = screenWith("full@example.com", "song.txt", "la la", "album/track.txt", "do re mi");
        File music = localFolder("music");
        // A copy with the same name is put into the target folder first.
        Files.write(new File(music, "song.txt").toPath(), "la la".getBytes(StandardCharsets.UTF_8));

        menu(main, "song.txt", R.string.ctx_download);
        pick(main, "music");
        waitFor(() -> string(R.string.file_already_on_device).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(R.string.file_already_on_device), ShadowToast.getTextOfLatestToast());
        // Only the earlier copy is there; nothing was written beside it.
        assertEquals(1, music.list().length);

        // The music folder now reports 100 blocks with none free or available, so the next save
        // must fail for lack of space.
        ShadowStatFs.registerStats(music, 100, 0, 0);
        menu(main, "album", R.string.ctx_download);
        pick(main, "music");
        // The failure is reported per file, and its title names album/track.txt.
        waitFor(() -> notification(string(R.string.file_save_failed_title, "album/track.txt")) != null);
        Notification full = notification(string(R.string.file_save_failed_title, "album/track.txt"));
        assertEquals(string(R.string.insufficient_diskspace), String.valueOf(shadowOf(full).getContentText()));
        // No part of the folder was written.
        assertFalse(new File(music, "album/track.txt").exists());
    }
}
