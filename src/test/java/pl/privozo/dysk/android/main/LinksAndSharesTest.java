/*
 * Drives public links and folder shares through the main screen with Robolectric and checks the
 * server's state by reading links.properties and shares.properties under data. Two users act in
 * turn: switchTo walks the drawer to settings, logs out, finishes the old screen and logs the next
 * user in, so server data carries across while the app's session changes. Rows are found by
 * binding views from the browser's own adapter, and showRow first runs the queued ProxyService
 * refreshes, so each lookup sees the latest listing. Link ids are read back from the clipboard or
 * the send intent by stripping the public_link_url prefix.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.fragments.LogoutDialogFragment;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.dialogs.ContextMenuDialog;
import pl.privozo.dysk.android.main.dialogs.OptionsDialog;
import pl.privozo.dysk.android.main.dialogs.PendingShareDialog;
import pl.privozo.dysk.android.main.dialogs.ShareDialog;
import pl.privozo.dysk.android.main.dialogs.ShareInfo;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;

/**
 * Public links and folder shares, from the main screen against the server's stand-in;
 * two users take turns on one stand-in, switching by logging out on the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LinksAndSharesTest extends AppDriver {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String string(int resId) {
        return app().getString(resId);
    }

    /** Runs the refreshes the app asked ProxyService for and hands their results to the screen. */
    private static void runRefreshes() throws Exception {
        // Idling after the services lets results posted to the main thread reach the list's
        // adapter.
        runServices(ProxyService.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BrowseFragment browser(MainActivity main) {
        return (BrowseFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The list row that shows this name, bound by the browser's own adapter, or null. */
    private static View row(MainActivity main, String name) {
        // Unlike laying out the list, getView binds a fresh view for each position, so rows below
        // the visible area are found too; positions whose item is null are skipped.
        ListView list = (ListView) browser(main).listView;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == null) {
                continue;
            }
            View view = adapter.getView(i, null, list);
            if (name.equals(((TextView) view.findViewById(R.id.fname_tv)).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** Opens the context menu of a row with the row's own menu button. */
    private static ContextMenuDialog contextMenu(MainActivity main, String name) throws Exception {
        // showRow refreshes before looking the row up; shown then returns the ContextMenuDialog
        // fragment the tap opened.
        showRow(main, name).findViewById(R.id.ctx_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main, ContextMenuDialog.class);
    }

    /** Picks a menu entry by its label, as a tap on it would. */
    private static void choose(ContextMenuDialog menu, int label) {
        ListView list = (ListView) menu.getDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Labels are compared with the adapter items, which are the label strings themselves.
            if (string(label).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + string(label));
    }

    /**
     * Returns the written file; parent folders are created, so "trip/notes.txt" makes the folder
     * "trip".
     */
    private static File put(String email, String name, String text) throws Exception {
        File f = new File(disk(email), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The stand-in's public links: id -> owner, path, ... (tab-separated). */
    private static Properties linksOnServer() throws Exception {
        Properties links = new Properties();
        // Throws FileNotFoundException if no link was ever written, failing the test.
        try (FileInputStream in = new FileInputStream(new File(data, "links.properties"))) {
            links.load(in);
        }
        return links;
    }

    private static String desc(View row) {
        return ((TextView) row.findViewById(R.id.desc_tv)).getText().toString();
    }

    @Test
    public void createdPublicLinkIsCopiedListedAndDeleted() throws Exception {
        // The file is put after the screen opens, so it only appears through the refresh that
        // showRow runs.
        final MainActivity main = mainScreen("ala@example.com", "secret12");
        put("ala@example.com", "summary.txt", "totals");
        // selected with a long press, the link button of the bottom bar makes its link
        showRow(main, "summary.txt").findViewById(R.id.real_item_root).performLongClick();
        // With the row selected the bottom bar's link button creates a link and copies it; the
        // wait ends on the publink_copied toast.
        browser(main).rootView.findViewById(R.id.bottom_lnk_btn).performClick();
        waitFor(() -> string(R.string.publink_copied).equals(ShadowToast.getTextOfLatestToast()));
        String copied = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(string(R.string.public_link_url)));
        // The id is whatever follows the public_link_url prefix in the copied text.
        final String id = copied.substring(string(R.string.public_link_url).length());
        // The server's entry for that id starts with the owner, then the file's full path under
        // "/Sky Moje Dokumenty", separated by tabs.
        assertTrue(linksOnServer().getProperty(id).startsWith("ala@example.com\t/Sky Moje Dokumenty/summary.txt\t"));

        // the list marks the file as public and its menu offers the link
        runRefreshes();
        // After the refresh the row's description starts with public_file.
        assertTrue(desc(row(main, "summary.txt")).startsWith(string(R.string.public_file)));
        ContextMenuDialog menu = contextMenu(main, "summary.txt");
        // The menu receives the link's id in its arguments, which is the id the cancel entry then
        // removes.
        assertEquals(id, menu.getArguments().getString(ContextMenuDialog.KEY_LINK_ID));
        choose(menu, R.string.ctx_cancel_publink);
        waitFor(() -> string(R.string.public_link_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(R.string.public_link_deleted), ShadowToast.getTextOfLatestToast());
        // The server no longer holds the id, and after the next refresh the row is no longer
        // marked public.
        assertNull(linksOnServer().getProperty(id));
        runRefreshes();
        assertFalse(desc(row(main, "summary.txt")).startsWith(string(R.string.public_file)));
    }

    @Test
    public void sendLinkStartsASendIntentCarryingTheLink() throws Exception {
        MainActivity main = mainScreen("basia@example.com", "secret12");
        put("basia@example.com", "report.txt", "numbers");
        // Cleared so the first activity read afterwards is the one the share entry starts.
        shadowOf(app()).clearNextStartedActivities();
        choose(contextMenu(main, "report.txt"), R.string.ctx_share_publink);
        final Intent[] chooser = new Intent[1];
        // The one-element array lets the polling lambda keep the intent it found.
        waitFor(() -> (chooser[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, whose EXTRA_TEXT carries the
        // link.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(string(R.string.public_link_url)));
        String id = text.substring(string(R.string.public_link_url).length());
        assertTrue(linksOnServer().getProperty(id).startsWith("basia@example.com\t/Sky Moje Dokumenty/report.txt\t"));
    }

    /** The share dialog of a folder, from its row's menu. */
    private static ShareDialog shareDialog(MainActivity main, String folder) throws Exception {
        choose(contextMenu(main, folder), R.string.ctx_share);
        // choose returns nothing, so the dialog is looked up by its tag.
        return (ShareDialog) main.getSupportFragmentManager().findFragmentByTag(ShareDialog.SHARE_DIALOG_TAG);
    }

    private static void shareWith(ShareDialog dialog, String email) {
        ((EditText) dialog.getDialog().findViewById(R.id.share_email_et)).setText(email);
        // Any validation error is set on the email field during this click, which the callers
        // check straight away.
        dialog.getDialog().findViewById(R.id.yes_btn).performClick();
    }

    /** Logs in on the login screen from the launcher and goes on to the main screen. */
    private static MainActivity logInToMain(String email) throws Exception {
        LoginActivity login = logIn(email, "secret12", true);
        Intent next = shadowOf(login).getNextStartedActivity();
        // A successful login goes on to MainActivity, built here from the intent the login screen
        // started.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Logs out on the settings screen and logs the other user in; returns his main screen. */
    private static MainActivity switchTo(MainActivity main, String email) throws Exception {
        // The drawer position is the header count plus the SETTINGS ordinal, as a tap on that
        // drawer row would pass.
        main.onItemClick(main.drawerList, null, main.drawerList.getHeaderViewsCount() + MainActivity.MainTab.SETTINGS.ordinal(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        // With a user logged in, the "login" preference opens LogoutDialogFragment, confirmed on
        // the next lines.
        settings.onPreferenceClick(settings.findPreference("login"));
        shadowOf(Looper.getMainLooper()).idle();
        LogoutDialogFragment logout = shown(main, LogoutDialogFragment.class);
        logout.getDialog().findViewById(R.id.yes_btn).performClick();
        // Waits until the API client reports no session, so the next login does not overlap the
        // logout.
        waitFor(() -> !OnetDiscApplication.apiClient.isLoggedIn());
        main.finish();
        // The old screen is finished and the started-activity queue cleared, so logInToMain reads
        // the MainActivity that the new login starts.
        shadowOf(app()).clearNextStartedActivities();
        return logInToMain(email);
    }

    /** The row of that name once the pending refreshes are done. */
    private static View showRow(MainActivity main, String name) throws Exception {
        runRefreshes();
        View row = row(main, name);
        assertNotNull(name, row);
        return row;
    }

    private static PendingShareDialog pendingShare(MainActivity main, String name) throws Exception {
        // Tapping an invitation opens PendingShareDialog rather than the folder; null means the
        // tap did something else.
        showRow(main, name).findViewById(R.id.real_item_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PendingShareDialog dialog = shown(main, PendingShareDialog.class);
        if (dialog == null) {
            throw new AssertionError("no pending share dialog");
        }
        return dialog;
    }

    /** The owner shares a folder from another device of his. */
    private static void shareByApi(String folder, String email) throws Exception {
        ArrayList<UserPrivilegeInfo> users = new ArrayList<>();
        // The recipient gets rw privilege on the folder.
        users.add(new UserPrivilegeInfo(email, UserPrivilegesType.rw));
        // The call goes through the API client of whoever is logged in, so it must run while the
        // owner still is.
        OnetDiscApplication.apiClient.shareFolder("/Sky Moje Dokumenty/" + folder, users, null);
    }

    @Test
    public void sharedFolderIsAcceptedByTheSecondUserWhoListsItsFiles() throws Exception {
        // The recipient account must exist before the folder is shared with it.
        createUser("ewa@example.com", "secret12");
        MainActivity main = mainScreen("celina@example.com", "secret12");
        put("celina@example.com", "trip/notes.txt", "day one");
        ShareDialog share = shareDialog(main, "trip");
        ((EditText) share.getDialog().findViewById(R.id.share_msg_et)).setText("Photos from the trip");
        shareWith(share, "ewa@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the folder through the share_state_chg_succ format.
        assertEquals(app().getString(R.string.share_state_chg_succ, "trip"), ShadowToast.getTextOfLatestToast());
        ListView users = (ListView) share.getDialog().findViewById(R.id.users_lv);
        // The share dialog's user list now shows the recipient first.
        assertEquals("ewa@example.com", ((ShareInfo) users.getAdapter().getItem(0)).login);

        final MainActivity second = switchTo(main, "ewa@example.com");
        // the invitation is a top-level folder of the second user
        assertEquals(string(R.string.pending_share_desc), desc(showRow(second, "trip")));
        final PendingShareDialog pending = pendingShare(second, "trip");
        assertTrue(((TextView) pending.getDialog().findViewById(R.id.headerText)).getText().toString().contains("celina@example.com"));
        final TextView message = (TextView) pending.getDialog().findViewById(R.id.msg_tv);
        // The invitation's message loads asynchronously, so the test waits for non-empty text
        // before comparing it.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Photos from the trip", message.getText().toString());
        pending.getDialog().findViewById(R.id.yes_btn).performClick();
        waitFor(() -> string(R.string.pending_share_accepted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(R.string.pending_share_accepted), ShadowToast.getTextOfLatestToast());
        runRefreshes();
        // After acceptance the row's description names the owner through
        // accepted_share_description.
        assertEquals(app().getString(R.string.accepted_share_description, "celina@example.com"), desc(row(second, "trip")));
        showRow(second, "trip").findViewById(R.id.real_item_root).performClick();
        // Opening the accepted folder lists the owner's file inside it.
        assertNotNull(showRow(second, "notes.txt"));
    }

    @Test
    public void rejectedShareIsGone() throws Exception {
        createUser("fela@example.com", "secret12");
        MainActivity main = mainScreen("dorota@example.com", "secret12");
        put("dorota@example.com", "work/plan.txt", "plan");
        shareByApi("work", "fela@example.com");

        final MainActivity second = switchTo(main, "fela@example.com");
        // no_btn rejects the invitation.
        pendingShare(second, "work").getDialog().findViewById(R.id.no_btn).performClick();
        waitFor(() -> string(R.string.pending_share_rejected).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(R.string.pending_share_rejected), ShadowToast.getTextOfLatestToast());
        // the refresh finds the share gone: the row is left as a vanished share, whose close button drops it
        runRefreshes();
        assertEquals(string(R.string.cancelled_share_desc), desc(row(second, "work")));
        // The row's menu button acts as close on a vanished share; after idle the row is no longer
        // listed.
        row(second, "work").findViewById(R.id.ctx_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(second, "work"));
    }

    /** The owner's folder holding the file, shared by him and accepted by the user; returns the user's main screen. */
    private static MainActivity acceptedShare(String owner, String user, String folder, String file) throws Exception {
        createUser(user, "secret12");
        MainActivity main = mainScreen(owner, "secret12");
        put(owner, folder + "/" + file, "la la");
        shareByApi(folder, user);
        MainActivity second = switchTo(main, user);
        // The recipient accepts through the API with her own session and the folder's path as she
        // sees it, "/" plus the folder, skipping the dialog.
        OnetDiscApplication.apiClient.api.acceptShare(OnetDiscApplication.apiClient.getSession(), "/" + folder);
        return second;
    }

    @Test
    public void twoInvitationsAreListedByNameAndByDate() throws Exception {
        createUser("lena@example.com", "secret12");
        MainActivity main = mainScreen("kasia@example.com", "secret12");
        put("kasia@example.com", "alpha/a.txt", "a");
        put("kasia@example.com", "beta/b.txt", "b");
        // "beta" is made one day older: 86400000 ms is 24 hours.
        new File(disk("kasia@example.com"), "beta").setLastModified(System.currentTimeMillis() - 86400000L);
        shareByApi("alpha", "lena@example.com");
        shareByApi("beta", "lena@example.com");

        MainActivity second = switchTo(main, "lena@example.com");
        runRefreshes();
        // "alpha" comes first both by name and by date newest first, since "beta" is a day older.
        assertEquals(Arrays.asList("alpha", "beta"), BrowseTest.rows(browser(second)));
        second.findViewById(R.id.bottom_sort_btn).performClick();
        Dialog options = BrowseTest.dialog(second, OptionsDialog.class);
        ((RadioGroup) options.findViewById(R.id.radio_group)).getChildAt(1).performClick(); // by date, newest first
        options.findViewById(R.id.yes_btn).performClick();
        assertEquals(Arrays.asList("alpha", "beta"), BrowseTest.rows(browser(second)));
    }

    @Test
    public void unsharingRemovesTheShareForTheSecondUser() throws Exception {
        MainActivity second = acceptedShare("gosia@example.com", "hela@example.com", "music", "song.txt");

        MainActivity owner = switchTo(second, "gosia@example.com");
        ShareDialog share = shareDialog(owner, "music");
        ListView users = (ListView) share.getDialog().findViewById(R.id.users_lv);
        assertEquals(1, users.getAdapter().getCount());
        View user = users.getAdapter().getView(0, null, users);
        assertEquals("hela@example.com", ((TextView) user.findViewById(R.id.share_item_login)).getText().toString());
        ((CheckBox) user.findViewById(R.id.share_item_cb_r)).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.share_state_chg_succ, "music"), ShadowToast.getTextOfLatestToast());

        final MainActivity again = switchTo(owner, "hela@example.com");
        // The recipient still sees the row, now described with cancelled_share_desc.
        assertEquals(string(R.string.cancelled_share_desc), desc(showRow(again, "music")));
        showRow(again, "music").findViewById(R.id.real_item_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the cancelled share stays on the browse tab and lists none of its files.
        assertEquals(string(R.string.main_tab_browse), again.getSupportActionBar().getTitle());
        assertNull(row(again, "song.txt"));
    }

    @Test
    public void aShareOfferedAgainWhileListedAsAcceptedIsRefreshedWhenOpened() throws Exception {
        MainActivity second = acceptedShare("jola@example.com", "iza@example.com", "films", "list.txt");
        ProxyService.refresh();
        View films = showRow(second, "films");
        // before she opens it, the owner stops sharing it and offers it again: an invitation once more
        File file = new File(data, "shares.properties");
        Properties shares = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            shares.load(in);
        }
        // Every share entry is rewritten; the file is read and written as UTF-8 so non-ASCII keys
        // and values survive.
        for (String key : shares.stringPropertyNames()) {
            shares.setProperty(key, shares.getProperty(key).replaceFirst("\t1\t", "\t0\t"));
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            shares.store(out, null);
        }

        films.findViewById(R.id.real_item_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the folder's refresh runs to its end
        Intent refresh;
        // Discards started services until a ProxyService start turns up; the empty body only
        // drains the queue, and a null intent fails the test.
        while (!ProxyService.class.getName().equals((refresh = shadowOf(app()).getNextStartedService()).getComponent().getClassName())) {
        }
        // The refresh intent carries the folder's path as its action.
        assertEquals("/films", refresh.getAction());
        // Start id 1 is passed, so stopSelf with 1 shows the service finished that command instead
        // of stalling on the changed share.
        ProxyService service = Robolectric.buildService(ProxyService.class, refresh).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).getStopSelfId() == 1);
        assertEquals(1, shadowOf(service).getStopSelfId());
    }

    @Test
    public void addressesThatCannotBeSharedWithGetTheirMessages() throws Exception {
        MainActivity main = mainScreen("irena@example.com", "secret12");
        new File(disk("irena@example.com"), "docs").mkdirs();
        ShareDialog share = shareDialog(main, "docs");
        EditText email = (EditText) share.getDialog().findViewById(R.id.share_email_et);
        shareWith(share, "not an address");
        // An unparsable address gets LoginIncorrectEmail on the field and nothing is sent.
        assertEquals(string(R.string.LoginIncorrectEmail), email.getError().toString());
        shareWith(share, "Irena@Example.com ");
        // The user's own address is refused with own_share_error even in different case and with a
        // trailing space.
        assertEquals(string(R.string.own_share_error), email.getError().toString());

        shareWith(share, "nobody@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown address reaches the server and fails there with the generic
        // share_chg_s2_generic toast, and the user list stays empty.
        assertEquals(app().getString(R.string.share_chg_s2_generic, "docs"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) share.getDialog().findViewById(R.id.users_lv)).getAdapter().getCount());
    }
}
