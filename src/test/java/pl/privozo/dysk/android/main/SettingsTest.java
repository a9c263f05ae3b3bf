/*
 * Opens the settings tab of a logged-in main screen through the drawer. It checks the account and
 * quota rows, list options stored as integers, the default upload folder picked in
 * ChooserActivity, and logging out. tap finds a preference's row in the settings ListView by key
 * and clicks it. choose builds on tap to pick an entry in the dialog a list preference opens, and
 * started drains the application's queue of started services. After each step the main looper is
 * idled, so fragment transactions, dialogs and listeners run before the next assertion.
 */
package pl.privozo.dysk.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.privozo.dysk.AppDriver.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.UserPreferences;
import pl.privozo.dysk.android.activities.ChooserActivity;
import pl.privozo.dysk.android.fragments.LogoutDialogFragment;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.services.PersistentService;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.util.AppUtils;

/**
 * The settings tab of the main screen (account, quota, options, default upload folder) and
 * logging out, against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h1000dp") // tall enough to show every setting
public class SettingsTest extends AppDriver {

    /** Opens the settings tab from the drawer, after the tree and quota refresh has run. */
    private static SettingsFragment openSettings(MainActivity main) throws Exception {
        runServices(ProxyService.class);
        // The drawer's header rows take the first positions, so the header count plus 2 is the
        // third entry after them.
        main.drawerList.performItemClick(null, main.drawerList.getHeaderViewsCount() + 2, 0);
        // Runs the pending fragment transaction that adds the settings fragment, so the tag lookup
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingsFragment settings, String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // Each item is checked for being a Preference before its key is compared. A key that
        // matches no row fails the test instead of doing nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Chooses an entry in the list preference's dialog; returns the entry the dialog showed checked. */
    private static int choose(SettingsFragment settings, String key, int index) {
        tap(settings, key);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Read before the click, so it reports the value stored until now, not the new choice.
        int checked = dialog.getListView().getCheckedItemPosition();
        shadowOf(dialog).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return checked;
    }

    /** Whether the app has started a service of that class (the queue is emptied). */
    private static boolean started(Class<?> type) {
        boolean found = false;
        Intent intent;
        // Every queued intent is consumed, even after a match, so a later call sees only services
        // started after this one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            found |= type.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void settingsShowTheLoginAndTheQuota() throws Exception {
        MainActivity main = mainScreen("ala@example.com", "secret12");
        // 1 << 20 bytes is 1 MiB. The file is written before openSettings runs the proxy service,
        // so the refresh there can count it.
        Files.write(new File(disk("ala@example.com"), "notes.bin").toPath(), new byte[1 << 20]);
        SettingsFragment settings = openSettings(main);
        assertNotNull(find(settings.getView(), "ala@example.com"));
        // 10L << 30 is 10 GiB. The long shift matters: 10 << 30 as an int overflows past 2^31.
        assertNotNull(find(settings.getView(), main.getString(R.string.used_space, "0",
                Formatter.formatFileSize(main, 1 << 20), Formatter.formatFileSize(main, 10L << 30))));
    }

    @Test
    public void changingAnOptionStoresItsIntegerAndTheAppActsOnIt() throws Exception {
        MainActivity main = mainScreen("ola@example.com", "secret12");
        SettingsFragment settings = openSettings(main);
        UserPreferences prefs = OnetDiscApplication.getInstance().userPrefs;
        assertFalse(AppUtils.isStreamingAllowed()); // mobile network, Wi-Fi only

        assertEquals(0, choose(settings, "STREAMING", 1));
        // getAll() returns the stored object, and the boxed Integer 1 equals only an Integer, so a
        // value stored as a string would fail here.
        assertEquals(1, prefs.userPrefs.getAll().get("STREAMING"));
        assertTrue(AppUtils.isStreamingAllowed());
        // The option's row shows the text of the chosen entry.
        assertNotNull(find(settings.getView(), main.getResources().getStringArray(R.array.streaming_options)[1]));

        assertEquals(3, choose(settings, "AUTO_UPLOAD_STREAM", 0)); // off until chosen
        assertEquals(0, prefs.userPrefs.getAll().get("AUTO_UPLOAD_STREAM"));
        assertTrue(started(PersistentService.class)); // keeps the media observer while auto upload is on

        // Entry 3 turns auto upload back off, which stops the persistent service.
        choose(settings, "AUTO_UPLOAD_STREAM", 3);
        assertEquals(3, prefs.userPrefs.getAll().get("AUTO_UPLOAD_STREAM"));
        assertEquals(PersistentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void defaultUploadFolderIsChosenInTheChooser() throws Exception {
        // Created before logging in, so the folder exists when the account's tree is first loaded.
        new File(disk("iza@example.com"), "Photos").mkdirs();
        MainActivity main = mainScreen("iza@example.com", "secret12");
        SettingsFragment settings = openSettings(main);
        tap(settings, "def_upload_path_");

        // The preference starts the chooser for a result, which Robolectric records without
        // running it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooserActivity.class.getName(), request.intent.getComponent().getClassName());
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(chooser.getWindow().getDecorView(), "Photos");
        chooser.findViewById(R.id.yes_btn).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are delivered to the main screen by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The stored path keeps the root folder prefix, while the settings row shows only /Photos.
        assertEquals("/Sky Moje Dokumenty/Photos", OnetDiscApplication.getInstance().userPrefs.getUploadPath());
        assertNotNull(find(settings.getView(), "/Photos"));
    }

    /** Clicks the row that shows the text. */
    private static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // The view showing the text may not be clickable itself, so the walk climbs to the nearest
        // ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndTheNextStartAsksToLogIn() throws Exception {
        MainActivity main = mainScreen("ula@example.com", "secret12");
        SettingsFragment settings = openSettings(main);
        // Each session is stored in the tokens file with the account's e-mail as its value.
        assertTrue(tokens().containsValue("ula@example.com"));

        tap(settings, "login");
        DialogFragment question = shown(main, LogoutDialogFragment.class);
        assertNotNull(question);
        question.getDialog().findViewById(R.id.yes_btn).performClick();
        // Waits both for the session to leave the tokens file and for the main screen to finish.
        waitFor(() -> !tokens().containsValue("ula@example.com") && main.isFinishing());
        assertFalse(tokens().containsValue("ula@example.com"));
        assertEquals(LoginActivity.class.getName(), nextActivity(main));

        // Runs the application's onCreate again, so the next launch starts from state read afresh,
        // with no session left.
        RuntimeEnvironment.getApplication().onCreate();
        launchToLogin();
    }

    private static Properties tokens() throws Exception {
        Properties tokens = new Properties();
        File file = new File(AppDriver.data, "tokens.properties");
        // With no file yet, an empty Properties is returned, so containsValue is false.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                tokens.load(in);
            }
        }
        return tokens;
    }
}
