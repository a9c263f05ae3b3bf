/*
 * Exercises the main screen's file browser. Each test writes files under disk(email) and opens
 * MainActivity with mainScreen. It then runs the ProxyService starts the app queued, so the folder
 * tree arrives, and reads the names off the rows that are laid out. The static helpers turn the
 * app's queued service starts and layout passes into synchronous steps by idling the main looper
 * and polling with waitFor. Refresh, sorting, the drawer header, the recent files view and
 * thumbnails are all judged by what the views show.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.main.dialogs.OptionsDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.services.TimestampService;

/**
 * The main screen's folder list and grid, going into a folder and back up, refresh,
 * sort, thumbnails, the drawer, recent files and the background refresh, against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppDriver {

    /** Runs the tree cache service for each start the app asked for, one run after the other; returns the other starts. */
    static List<Intent> runProxyService() throws Exception {
        // Starts other than ProxyService are collected and returned so a caller can run them
        // itself, as the timestamp test does with TimestampService.
        List<Intent> others = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(ProxyService.class.getName())) {
                // Each start gets a fresh service instance; startCommand(0, 1) passes flags 0 and
                // start id 1.
                final ProxyService proxy = Robolectric.buildService(ProxyService.class, service).create().startCommand(0, 1).get();
                // The next start is taken only after this one stops itself, so two tree fetches
                // never run at once.
                waitFor(() -> shadowOf(proxy).isStoppedBySelf());
                shadowOf(Looper.getMainLooper()).idle(); // its last broadcast
            } else {
                others.add(service);
            }
        }
        return others;
    }

    /** The names the list or grid shows, top to bottom. */
    static List<String> rows(FileBrowserFragment fragment) throws Exception {
        // Idles first so pending adapter changes land, then waits for the layout to finish,
        // because child views exist only after a layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !fragment.listView.isLayoutRequested());
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so an item scrolled out of view is missing; children
        // without a name view are skipped.
        for (int i = 0; i < fragment.listView.getChildCount(); i++) {
            TextView name = (TextView) fragment.listView.getChildAt(i).findViewById(R.id.fname_tv);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The row that shows the name. */
    static View row(FileBrowserFragment fragment, String name) throws Exception {
        // Calls rows only to settle the layout before the search.
        rows(fragment);
        for (int i = 0; i < fragment.listView.getChildCount(); i++) {
            View row = fragment.listView.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.fname_tv);
            if (text != null && text.getText().toString().equals(name)) {
                // Returns the inner real_item_root view rather than the row, because that is the
                // view the tests click.
                return row.findViewById(R.id.real_item_root);
            }
        }
        // The failure message lists the names on screen so a mismatch shows what was there
        // instead.
        throw new AssertionError(name + " not in " + rows(fragment));
    }

    /** The dialog of the shown dialog fragment of that class. */
    static Dialog dialog(MainActivity main, Class<?> type) throws Exception {
        // Polls until the fragment is shown, since a dialog fragment appears only after its
        // transaction runs.
        waitFor(() -> shown(main, type) != null);
        return ((DialogFragment) shown(main, type)).getDialog();
    }

    static BrowseFragment browser(MainActivity main) {
        // Gives null when another screen has replaced the browse fragment.
        return (BrowseFragment) main.getSupportFragmentManager().findFragmentByTag(BrowseFragment.TAG);
    }

    private static void write(File file, String content) throws Exception {
        // Creates any missing parent folders so nested paths such as Docs/a.txt can be written in
        // one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    /** A main screen over a disk holding Docs/{Old/, a.txt}, note.txt; the tree loaded. */
    private static MainActivity mainWithFiles(String email) throws Exception {
        File disk = disk(email);
        new File(disk, "Docs/Old").mkdirs();
        write(new File(disk, "Docs/a.txt"), "abc");
        write(new File(disk, "note.txt"), "hello");
        MainActivity main = mainScreen(email, "secret12");
        // Runs the first tree fetch, so the root rows exist when this returns.
        runProxyService();
        return main;
    }

    @Test
    public void rootListsTheDiskAndAFolderOpensAndBackGoesUp() throws Exception {
        MainActivity main = mainWithFiles("ala@example.com");
        BrowseFragment browser = browser(main);
        // The root shows only its own entries, not Docs/a.txt, with Docs before note.txt.
        assertEquals(Arrays.asList("Docs", "note.txt"), rows(browser));

        row(browser, "Docs").performClick();
        runProxyService(); // the folder's content is fetched when first opened
        assertEquals(Arrays.asList("Old", "a.txt"), rows(browser));
        assertEquals("Docs", main.getSupportActionBar().getTitle());

        // No runProxyService is needed after going back: the root listing is shown from what was
        // already loaded, and the title returns to the tab name.
        main.onBackPressed();
        assertEquals(Arrays.asList("Docs", "note.txt"), rows(browser));
        assertEquals(main.getString(R.string.main_tab_browse), main.getSupportActionBar().getTitle());
    }

    @Test
    public void gridShowsTheSameItems() throws Exception {
        MainActivity main = mainWithFiles("basia@example.com");
        BrowseFragment browser = browser(main);
        // The bottom type button toggles between list and grid and swaps the class behind
        // listView; the second click at the end turns it back.
        main.findViewById(R.id.bottom_type_btn).performClick();
        assertTrue(browser.listView instanceof GridView);
        assertEquals(Arrays.asList("Docs", "note.txt"), rows(browser));
        row(browser, "Docs").performClick();
        runProxyService();
        assertEquals(Arrays.asList("Old", "a.txt"), rows(browser));
        main.onBackPressed(); // the grid scrolls back to the folder from a posted task
        assertEquals(Arrays.asList("Docs", "note.txt"), rows(browser));

        main.findViewById(R.id.bottom_type_btn).performClick();
        assertTrue(browser.listView instanceof ListView);
    }

    @Test
    public void fileAddedOnTheServerShowsAfterARefresh() throws Exception {
        MainActivity main = mainWithFiles("celina@example.com");
        Thread.sleep(1000); // the server's change times are in seconds
        // Written after the one-second sleep, so its change time is newer than the loaded tree.
        write(new File(disk("celina@example.com"), "new.txt"), "from another device");
        // Calls the pull-to-refresh callback directly instead of acting out the gesture.
        browser(main).onRefresh(); // pulled down
        runProxyService();
        assertEquals(Arrays.asList("Docs", "new.txt", "note.txt"), rows(browser(main)));
    }

    @Test
    public void timestampServiceRefreshesTheTreeWhenTheServerChanged() throws Exception {
        write(new File(disk("dorota@example.com"), "note.txt"), "hello");
        MainActivity main = mainScreen("dorota@example.com", "secret12");
        Intent poll = null;
        // runProxyService does not run TimestampService, so it is picked out of the returned
        // starts to be driven by hand.
        for (Intent started : runProxyService()) {
            if (started.getComponent().getClassName().equals(TimestampService.class.getName())) {
                poll = started; // BaseActivity starts it when a screen comes to the foreground
            }
        }
        assertEquals(Arrays.asList("note.txt"), rows(browser(main)));
        Thread.sleep(1000);
        write(new File(disk("dorota@example.com"), "new.txt"), "from another device");

        // create() alone is enough to start polling; the server change written above should make
        // it queue a ProxyService start.
        ServiceController<TimestampService> poller = Robolectric.buildService(TimestampService.class, poll).create();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null); // it polls on its own thread
        // Destroyed as soon as it has asked, so the poller does not keep running into the later
        // steps.
        poller.destroy();
        runProxyService();
        assertEquals(Arrays.asList("new.txt", "note.txt"), rows(browser(main)));
    }

    @Test
    public void sortByDateListsTheNewestFirst() throws Exception {
        File disk = disk("ewa@example.com");
        write(new File(disk, "a-old.txt"), "1");
        write(new File(disk, "b-new.txt"), "2");
        // Backdates the first file by one day (86400000 ms), so the date order is the reverse of
        // the name order checked next.
        new File(disk, "a-old.txt").setLastModified(System.currentTimeMillis() - 86400000L);
        MainActivity main = mainScreen("ewa@example.com", "secret12");
        runProxyService();
        BrowseFragment browser = browser(main);
        assertEquals(Arrays.asList("a-old.txt", "b-new.txt"), rows(browser));

        main.findViewById(R.id.bottom_sort_btn).performClick();
        Dialog dialog = dialog(main, OptionsDialog.class);
        ((RadioGroup) dialog.findViewById(R.id.radio_group)).getChildAt(1).performClick(); // by date
        // The sort takes effect only when the dialog is confirmed.
        dialog.findViewById(R.id.yes_btn).performClick();
        assertEquals(Arrays.asList("b-new.txt", "a-old.txt"), rows(browser));
    }

    @Test
    public void recentFilesListsTheRecentlyChangedFiles() throws Exception {
        MainActivity main = mainWithFiles("fela@example.com");
        // The position skips the header views; the entry clicked there is the one that opens
        // recent files.
        main.drawerList.performItemClick(null, main.drawerList.getHeaderViewsCount() + 1, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(RecentFilesFragment.TAG) != null);
        RecentFilesFragment recent = (RecentFilesFragment) main.getSupportFragmentManager().findFragmentByTag(RecentFilesFragment.TAG);
        assertEquals(main.getString(R.string.main_tab_recent), main.getSupportActionBar().getTitle());
        List<String> shown = rows(recent);
        // Exactly two entries, a.txt from inside Docs and note.txt, with no folders; their order
        // is not checked.
        assertEquals(2, shown.size());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("a.txt", "note.txt")));
    }

    @Test
    public void drawerShowsTheLoginAndTheUsedAndTotalSpace() throws Exception {
        // 250 NUL characters encode to 250 bytes in UTF-8, a quarter of the 1000-byte quota set
        // below.
        write(new File(disk("gosia@example.com"), "quarter.txt"), new String(new char[250]));
        MainActivity main = mainScreen("gosia@example.com", "secret12");
        // Appended after the screen opens but before the tree fetch, which brings the quota back.
        try (FileWriter w = new FileWriter(new File(AppDriver.data, "users/gosia@example.com/user.properties"), true)) {
            w.write("quota=1000\n");
        }
        runProxyService(); // the quota comes with the tree
        main.drawerLayout.openDrawer(main.drawerList);
        waitFor(() -> main.drawerList.getChildCount() > 0);
        View header = main.drawerList.getChildAt(0);
        assertEquals("gosia@example.com", ((TextView) header.findViewById(R.id.login_tv)).getText().toString());
        // The expected text is built with the same formatter, so size units and locale do not
        // matter.
        assertEquals(main.getString(R.string.used_space_drawer, Formatter.formatShortFileSize(main, 250),
                Formatter.formatShortFileSize(main, 1000)), ((TextView) header.findViewById(R.id.space_tv)).getText().toString());
        // 250 of 1000 bytes shows as 25%.
        assertEquals("25%", ((TextView) header.findViewById(R.id.percent_tv)).getText().toString());
    }

    @Test
    public void anImagesThumbnailIsAskedForByItsHash() throws Exception {
        File photo = new File(disk("hela@example.com"), "photo.png");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The MD5 of the file's bytes as 32 lowercase hex digits, zero-padded; the thumbnail is
        // expected under this hash.
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(photo.toPath()))));
        MainActivity main = mainScreen("hela@example.com", "secret12");
        runProxyService();
        final ImageView icon = (ImageView) row(browser(main), "photo.png").findViewById(R.id.item_icon_iv);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable); // the placeholder is a selector
        // the server's thumbnail of that hash, kept under the address the row asked for
        assertEquals(Arrays.asList(((BitmapDrawable) icon.getDrawable()).getBitmap()), MemoryCacheUtils.findCachedBitmapsForImageUri(
                "thumb:" + hash + "#A", ImageLoader.getInstance().getMemoryCache()));
    }
}
