/*
 * Drives the main screen under Robolectric to create, rename, delete and move files and folders,
 * then checks both the toast the app shows and the files left under disk(email), the per-user
 * folder the server side reads. Helpers act the way a user would: row lays the list out so its
 * children exist, choose and typeName act on the latest dialog, and refreshUntil runs queued
 * ProxyService starts until the list matches. Each test follows one order: put files, refresh, act
 * through the UI, wait for the success toast, then assert on disk and on the refreshed list. The
 * last test also writes a share entry into shares.properties before its user logs in.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.activities.ChooserActivity;
import pl.privozo.dysk.android.services.ProxyService;

/**
 * Create a folder, rename, delete one or a selection, move, from the main screen
 * against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditTest extends AppDriver {

    /**
     * Resolves the text through the running application, so assertions compare against whatever
     * the resources define rather than literal strings.
     */
    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static void idle() {
        // Runs every task posted to the main looper; Robolectric leaves posted work such as
        // showing a dialog pending until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the tree refreshes the app has asked for and waits until the list holds (or lacks) the name. */
    private static void refreshUntil(FileBrowserFragment browser, String name, boolean shown) throws Exception {
        // Starts the ProxyService intents the app queued; waitFor then polls because their results
        // reach the list asynchronously, and the assertEquals turns a mismatch into a failure that
        // names the row.
        runServices(ProxyService.class);
        waitFor(() -> (row(browser, name) != null) == shown);
        assertEquals(name, shown, row(browser, name) != null);
    }

    private static BrowseFragment browser(MainActivity main) {
        return (BrowseFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The list row that shows this name, or null. */
    private static View row(FileBrowserFragment browser, String name) {
        // A ListView only creates child views during layout, so each lookup measures and lays it
        // out at 480 by 4000 pixels; only rows that fit in that height become children and can be
        // found.
        ListView list = (ListView) browser.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a name view are skipped by the null check instead of failing the
            // cast chain.
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.fname_tv);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the entry of the list dialog shown last. */
    private static void choose(String entry) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                // A null view with the position used as id still fires the list's item click
                // listener, as a tap would; idle then lets the dialog's response run.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // No matching label fails the test with the label in the message.
        throw new AssertionError("no entry " + entry);
    }

    /** Types the name into the name dialog shown last and taps OK; returns the dialog. */
    private static Dialog typeName(String name) {
        // The dialog is returned so callers can check that it is still showing with an error after
        // a refused name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText(name);
        dialog.findViewById(R.id.yes_btn).performClick();
        idle();
        return dialog;
    }

    /** Puts a file on the stand-in as another device would. */
    private static void put(String email, String path, String text) throws Exception {
        File file = new File(disk(email), path);
        // mkdirs creates every missing parent, so nested paths like "Old/inner.txt" work; the text
        // is stored as UTF-8.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A user with these files and folders on the stand-in, logged in, the list showing them. */
    private static MainActivity withFiles(String email, String... paths) throws Exception {
        MainActivity main = mainScreen(email, "secret12");
        for (String path : paths) {
            // A trailing slash marks an empty folder; any other path becomes a file whose text is
            // "content of " followed by the path.
            if (path.endsWith("/")) {
                new File(disk(email), path).mkdirs();
            } else {
                put(email, path, "content of " + path);
            }
        }
        // The files were written after the screen loaded, so a refresh is needed before they can
        // be listed.
        browser(main).onRefresh(); // pull to refresh
        for (String path : paths) {
            // Only the first path segment is awaited because the list shows the top level:
            // "Old/inner.txt" waits for "Old". Paths sharing a segment just wait for it again.
            refreshUntil(browser(main), path.split("/")[0], true);
        }
        return main;
    }

    /** Opens the row's menu (the row's context button) and returns its entries. */
    private static List<String> menu(BrowseFragment browser, String name) {
        // A missing row throws NullPointerException here, which fails the test.
        row(browser, name).findViewById(R.id.ctx_iv).performClick();
        idle();
        return entries();
    }

    /** The entries of the list dialog shown last. */
    private static List<String> entries() {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are cast to String because the menu adapters hold their labels directly.
            entries.add((String) list.getAdapter().getItem(i));
        }
        return entries;
    }

    private static void waitForToast(int resId) throws Exception {
        // Polls until the latest toast equals the resource text; the assertEquals then reports
        // expected and actual if the wait ended without a match.
        waitFor(() -> string(resId).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFolderIsCreatedOnTheServerAndListed() throws Exception {
        MainActivity main = mainScreen("ala@example.com", "secret12");
        BrowseFragment browser = browser(main);
        // The add button opens a list dialog; index 0 of add_menu_items is the entry the test
        // treats as the new-folder entry.
        main.findViewById(R.id.bottom_add_btn).performClick();
        idle();
        choose(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.add_menu_items)[0]);
        typeName("Holidays");
        waitForToast(R.string.cr_dir_success);
        assertTrue(new File(disk("ala@example.com"), "Holidays").isDirectory());
        refreshUntil(browser, "Holidays", true);
    }

    @Test
    public void emptyOrInvalidFolderNameIsRefusedInTheDialog() throws Exception {
        MainActivity main = mainScreen("bartek@example.com", "secret12");
        // 240 NUL characters replaced by 'x' give a name of 240 x's.
        String longName = new String(new char[240]).replace('\0', 'x');
        // Blank, containing '*', containing '/', and overlong names must each keep the dialog open
        // with name_incorrect on the field; no_btn closes it before the next round.
        for (String name : new String[] {"  ", "a*b", "x/y", longName}) {
            main.findViewById(R.id.bottom_add_btn).performClick();
            idle();
            choose(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.add_menu_items)[0]);
            Dialog dialog = typeName(name);
            assertTrue(name, dialog.isShowing());
            assertEquals(string(R.string.name_incorrect), ((EditText) dialog.findViewById(R.id.name_et)).getError().toString());
            dialog.findViewById(R.id.no_btn).performClick();
            idle();
        }
        // Every refused name left nothing in the user's folder.
        assertEquals(0, disk("bartek@example.com").list().length);
    }

    @Test
    public void fileAndFolderAreRenamedOnTheServer() throws Exception {
        MainActivity main = withFiles("celina@example.com", "notes.txt", "Old/inner.txt");
        BrowseFragment browser = browser(main);

        menu(browser, "notes.txt");
        choose(string(R.string.ctx_chg_name));
        // The rename dialog is prefilled without the extension: "notes.txt" shows "notes", and
        // typing "letter" produces "letter.txt", so the extension is kept.
        assertEquals("notes", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_et)).getText().toString());
        // Retyping the unchanged name is refused with same_file_name and the dialog stays open, so
        // the next typeName acts on that same dialog.
        Dialog same = typeName("notes");
        assertTrue(same.isShowing());
        assertEquals(string(R.string.same_file_name), ((EditText) same.findViewById(R.id.name_et)).getError().toString());
        typeName("letter");
        waitForToast(R.string.rename_succ);
        assertTrue(new File(disk("celina@example.com"), "letter.txt").isFile());
        assertFalse(new File(disk("celina@example.com"), "notes.txt").exists());
        refreshUntil(browser, "letter.txt", true);

        // Cleared so waitForToast cannot match the rename_succ toast left by the file rename.
        ShadowToast.reset();
        menu(browser, "Old");
        choose(string(R.string.ctx_chg_name));
        typeName("New");
        waitForToast(R.string.rename_succ);
        // The folder's contents moved with it, and the old name is gone from disk.
        assertTrue(new File(disk("celina@example.com"), "New/inner.txt").isFile());
        assertFalse(new File(disk("celina@example.com"), "Old").exists());
        refreshUntil(browser, "New", true);
    }

    @Test
    public void folderWithASubfolderIsRenamedWhole() throws Exception {
        MainActivity main = withFiles("celestyna@example.com", "Reisen/2025/rom.txt", "Reisen/plan.md");
        BrowseFragment browser = browser(main);
        menu(browser, "Reisen");
        choose(string(R.string.ctx_chg_name));
        // A non-ASCII name must reach the server intact, with both the subfolder and the sibling
        // file under it.
        typeName("Podróże");
        waitForToast(R.string.rename_succ);
        assertTrue(new File(disk("celestyna@example.com"), "Podróże/2025/rom.txt").isFile());
        assertTrue(new File(disk("celestyna@example.com"), "Podróże/plan.md").isFile());
        assertFalse(new File(disk("celestyna@example.com"), "Reisen").exists());
    }

    @Test
    public void oneFolderIsDeletedFromItsMenu() throws Exception {
        MainActivity main = withFiles("dorota@example.com", "Trash/a.txt", "keep.txt");
        BrowseFragment browser = browser(main);
        menu(browser, "Trash");
        choose(string(R.string.ctx_remove));
        // No idle after the confirmation; waitForToast polls until the delete finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        waitForToast(R.string.delete_completed_succ);
        assertFalse(new File(disk("dorota@example.com"), "Trash").exists());
        assertTrue(new File(disk("dorota@example.com"), "keep.txt").exists());
        refreshUntil(browser, "Trash", false);
    }

    @Test
    public void twoSelectedItemsAreDeletedFromTheBottomBar() throws Exception {
        MainActivity main = withFiles("ewa@example.com", "one.txt", "Two/inner.txt", "keep.txt");
        BrowseFragment browser = browser(main);
        // A long press enters selection mode with "one.txt" selected and shows the bottom bar; the
        // checkbox tap adds "Two", so the selection holds 2.
        row(browser, "one.txt").findViewById(R.id.real_item_root).performLongClick();
        idle();
        assertTrue(browser.isBottomBarShown());
        row(browser, "Two").findViewById(R.id.item_cb).performClick();
        assertEquals(2, browser.selection.size());
        assertTrue(main.findViewById(R.id.bottom_del_btn).isEnabled());
        // The bottom bar's delete asks for confirmation just like the row menu does.
        main.findViewById(R.id.bottom_del_btn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        waitForToast(R.string.delete_completed_succ);
        assertFalse(new File(disk("ewa@example.com"), "one.txt").exists());
        assertFalse(new File(disk("ewa@example.com"), "Two").exists());
        assertTrue(new File(disk("ewa@example.com"), "keep.txt").exists());
        // The bar is hidden once the delete completes.
        assertFalse(browser.isBottomBarShown());
        refreshUntil(browser, "Two", false);
    }

    /** Picks the folder in the ChooserActivity the main screen started and hands the choice back. */
    private static void chooseFolder(MainActivity main, String folder) {
        // The main screen starts ChooserActivity for a result; the test builds it from that very
        // intent, taps the folder row and yes_btn, then feeds the chooser's result code and intent
        // back through receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooserActivity.class.getName(), pick.intent.getComponent().getClassName());
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, pick.intent).setup().get();
        idle();
        ChooserFragment folders = (ChooserFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.chooser_fragment);
        // "report.txt" is a file in the user's root, so its absence shows the chooser lists
        // folders only; where no such file exists the check passes anyway.
        assertEquals(null, row(folders, "report.txt")); // only folders are offered
        row(folders, folder).findViewById(R.id.real_item_root).performClick();
        idle();
        chooser.findViewById(R.id.yes_btn).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void filesAreMovedIntoTheFolderChosenInTheChooser() throws Exception {
        MainActivity main = withFiles("fela@example.com", "report.txt", "a.txt", "b.txt", "Archive/");
        BrowseFragment browser = browser(main);
        menu(browser, "report.txt");
        choose(string(R.string.ctx_move));
        chooseFolder(main, "Archive");
        waitForToast(R.string.move_succeeded);
        assertTrue(new File(disk("fela@example.com"), "Archive/report.txt").isFile());
        assertFalse(new File(disk("fela@example.com"), "report.txt").exists());
        // The moved file has left the top level of the list.
        refreshUntil(browser, "report.txt", false);

        // two selected in selection mode, moved with the bottom bar's button
        ShadowToast.reset();
        // The second move uses selection mode: long press on "a.txt", then the checkbox of
        // "b.txt", and the bottom bar's move button.
        row(browser, "a.txt").findViewById(R.id.real_item_root).performLongClick();
        idle();
        row(browser, "b.txt").findViewById(R.id.item_cb).performClick();
        assertTrue(main.findViewById(R.id.bottom_mov_btn).isEnabled());
        main.findViewById(R.id.bottom_mov_btn).performClick();
        chooseFolder(main, "Archive");
        waitForToast(R.string.move_succeeded);
        assertTrue(new File(disk("fela@example.com"), "Archive/a.txt").isFile());
        assertTrue(new File(disk("fela@example.com"), "Archive/b.txt").isFile());
        // The bottom bar closes after the move succeeds.
        assertFalse(browser.isBottomBarShown());
    }

    @Test
    public void folderWithASubfolderIsMovedWhole() throws Exception {
        // The destination name contains a space, and the moved folder carries a nested subfolder.
        MainActivity main = withFiles("feliks@example.com", "Podróże/2025/rom.txt", "Podróże/plan.md", "Faktury 2026/");
        BrowseFragment browser = browser(main);
        menu(browser, "Podróże");
        choose(string(R.string.ctx_move));
        chooseFolder(main, "Faktury 2026");
        waitForToast(R.string.move_succeeded);
        assertTrue(new File(disk("feliks@example.com"), "Faktury 2026/Podróże/2025/rom.txt").isFile());
        assertTrue(new File(disk("feliks@example.com"), "Faktury 2026/Podróże/plan.md").isFile());
        assertFalse(new File(disk("feliks@example.com"), "Podróże").exists());
    }

    @Test
    public void folderWhosePathRecursInsideIsRenamedAndMovedWhole() throws Exception {
        // a copy of the disk kept in a folder: the folder's own full path recurs inside it
        MainActivity main = withFiles("felicja@example.com", "Backup/Sky Moje Dokumenty/Backup/old.txt", "Archive/");
        // The inner "Sky Moje Dokumenty/Backup" repeats the folder's own path, and the assertions
        // check that rename and move both leave it unchanged while only the top folder's name or
        // place changes.
        BrowseFragment browser = browser(main);
        File disk = disk("felicja@example.com");
        menu(browser, "Backup");
        choose(string(R.string.ctx_chg_name));
        typeName("Kopia");
        waitForToast(R.string.rename_succ);
        assertTrue(new File(disk, "Kopia/Sky Moje Dokumenty/Backup/old.txt").isFile());
        assertFalse(new File(disk, "Backup").exists());
        refreshUntil(browser, "Kopia", true);

        // Cleared so the move's toast is not confused with the rename's.
        ShadowToast.reset();
        menu(browser, "Kopia");
        choose(string(R.string.ctx_move));
        chooseFolder(main, "Archive");
        waitForToast(R.string.move_succeeded);
        assertTrue(new File(disk, "Archive/Kopia/Sky Moje Dokumenty/Backup/old.txt").isFile());
        assertFalse(new File(disk, "Kopia").exists());
    }

    @Test
    public void readOnlyIncomingShareRefusesChanges() throws Exception {
        createUser("gosia@example.com", "secret12");
        put("gosia@example.com", "Reports/plan.txt", "plan");
        // Existing entries are loaded first so writing the file keeps them.
        File sharesFile = new File(AppDriver.data, "shares.properties");
        Properties shares = new Properties();
        if (sharesFile.exists()) {
            try (InputStream in = new FileInputStream(sharesFile)) {
                shares.load(in);
            }
        }
        // The key joins owner, the folder's full path and the recipient with tabs; the value is
        // kept as the test needs it for a read-only share.
        shares.setProperty("gosia@example.com\t/Sky Moje Dokumenty/Reports\thela@example.com", "r\t1\tReports\t");
        try (OutputStream out = new FileOutputStream(sharesFile)) {
            shares.store(out, null);
        }
        // This user logs in only after the entry exists, so the first listing already includes
        // "Reports".
        MainActivity main = withFiles("hela@example.com", "Mine/");
        BrowseFragment browser = browser(main);
        refreshUntil(browser, "Reports", true);

        // it is no destination in the chooser
        menu(browser, "Mine");
        choose(string(R.string.ctx_move));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, pick.intent).setup().get();
        idle();
        ChooserFragment folders = (ChooserFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.chooser_fragment);
        // Tapping the read-only folder in the chooser shows ro_chosen and does not enter it: the
        // current path stays at the root.
        row(folders, "Reports").findViewById(R.id.real_item_root).performClick();
        idle();
        assertEquals(string(R.string.ro_chosen), ShadowToast.getTextOfLatestToast());
        assertEquals("/Sky Moje Dokumenty", folders.getCurrentPath());

        // inside it: no new folder, and a file can't be moved, renamed or deleted
        row(browser, "Reports").findViewById(R.id.real_item_root).performClick();
        idle();
        refreshUntil(browser, "plan.txt", true);
        main.findViewById(R.id.bottom_add_btn).performClick();
        idle();
        // The add menu shown inside the folder lacks the new-folder entry.
        assertFalse(entries().contains(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.add_menu_items)[0]));
        // Dismissed so the row menu becomes the latest dialog that entries reads.
        ShadowDialog.getLatestDialog().dismiss();
        List<String> entries = menu(browser, "plan.txt");
        // Download stays available while every changing entry is withheld.
        assertTrue(entries.contains(string(R.string.ctx_download)));
        assertFalse(entries.contains(string(R.string.ctx_move)));
        assertFalse(entries.contains(string(R.string.ctx_chg_name)));
        assertFalse(entries.contains(string(R.string.ctx_remove)));
    }
}
