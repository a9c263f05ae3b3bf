/*
 * Drives the login flow end to end in Robolectric. Each test creates or registers a user, fills
 * the email and password fields and clicks the login button. It then checks which activity starts
 * next, which toast or dialog shows, or which files appear under data. A restart is made by
 * calling the application's onCreate again, which rebuilds the client over the saved settings, so
 * the remember-me choice decides whether MainActivity stays or the login screen comes back. Login
 * answers arrive asynchronously, so the tests wait with waitFor or by idling the main looper
 * before they read any result.
 */
package pl.privozo.dysk.android.login;

import static org.junit.Assert.assertEquals;
import static pl.privozo.dysk.AppDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BlockedDialogActivity;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.AppDriver;

/**
 * The start, logging in, registering, the account picker and password recovery,
 * from the launcher against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginTest extends AppDriver {

    /**
     * Resolves a string resource through the running application, so the expected messages follow
     * the app's resources rather than text copied into the test.
     */
    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void withoutSessionTheLoginScreenShows() {
        // This test checks nothing beyond launchToLogin, so whatever that helper verifies is the
        // whole test.
        launchToLogin();
    }

    @Test
    public void registeredUserLogsInAndIsRememberedForTheNextStart() throws Exception {
        createUser("anna@example.com", "secret12");
        // The third argument is the remember-me choice; true is the case where the session should
        // survive the restart below.
        LoginActivity login = logIn("anna@example.com", "secret12", true);
        assertEquals(MainActivity.class.getName(), nextActivity(login));

        RuntimeEnvironment.getApplication().onCreate(); // the next start: a new client over the saved settings
        // A remembered session means MainActivity starts no other activity and does not finish
        // itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextActivity(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutRememberMeTheNextStartAsksToLogIn() throws Exception {
        createUser("beata@example.com", "secret12");
        LoginActivity login = logIn("beata@example.com", "secret12", false);
        assertEquals(MainActivity.class.getName(), nextActivity(login));

        // This is the same restart as in the remembered case, but without remember-me the launcher
        // must end on the login screen again.
        RuntimeEnvironment.getApplication().onCreate();
        launchToLogin();
    }

    @Test
    public void emptyPasswordAndBadEmailShowTheirMessagesAndSendNothing() {
        LoginActivity login = launchToLogin();
        // An empty password with a valid email is tried first; idling the looper lets the toast
        // post before its text is read.
        fill(login, "celina@example.com", "");
        login.onLoginBtnClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.pass_empty), ShadowToast.getTextOfLatestToast());

        // The second case swaps the faults: a valid password with an email that cannot parse.
        fill(login, "not an e-mail", "secret12");
        login.onLoginBtnClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.LoginIncorrectEmail), ShadowToast.getTextOfLatestToast());
        // no login task ran: it would show its progress dialog
        assertTrue(login.getSupportFragmentManager().getFragments() == null
                || login.getSupportFragmentManager().getFragments().isEmpty());
        // No record for the address appears under data either, so neither click got as far as the
        // server.
        assertFalse(new File(data, "users/celina@example.com").exists());
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        createUser("dorota@example.com", "secret12");
        final LoginActivity login = launchToLogin();
        fill(login, "dorota@example.com", "wrong123");
        login.onLoginBtnClick(null);
        // Login runs off the main thread, so the test polls until any toast exists and only then
        // compares its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.nauth_4), ShadowToast.getTextOfLatestToast());
        // A rejected password keeps the user on the login screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void blockedAccountOpensBlockedDialog() throws Exception {
        createUser("ewa@example.com", "secret12");
        logIn("ewa@example.com", "secret12", true);
        // Opening in append mode keeps the user's existing properties; the block is added only
        // after login succeeded, so it hits the main screen's requests instead.
        try (FileWriter w = new FileWriter(new File(data, "users/ewa@example.com/user.properties"), true)) {
            w.write("blocked=true\n");
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // the main screen's first request, the tree refresh, meets the block
        Intent service;
        // Drains every queued service start and runs only the ProxyService ones, once each, so the
        // main screen's request actually goes out.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(ProxyService.class.getName())) {
                Robolectric.buildService(ProxyService.class, service).create().startCommand(0, 1);
            }
        }
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final String[] started = new String[1];
        // Started activities are consumed one by one until BlockedDialogActivity appears; the
        // one-element array lets the lambda keep what it found.
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(BlockedDialogActivity.class.getName())) {
                started[0] = i.getComponent().getClassName();
            }
            return started[0] != null;
        });
        assertEquals(BlockedDialogActivity.class.getName(), started[0]);
    }

    /** Logs in on the login screen a new user who has not accepted the rules; returns the rules dialog shown. */
    private static RulesDialog rulesDialog(final LoginActivity login, String email) throws Exception {
        // The account is registered through the API client directly, not through the register
        // layout, so its rules stay unaccepted.
        OnetDiscApplication.apiClient.api.register(email, "secret12");
        fill(login, email, "secret12");
        login.onLoginBtnClick(null);
        // The dialog shows only after the asynchronous login replies, so the fragment is polled by
        // its tag.
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(RulesDialog.dialogTag) != null);
        return (RulesDialog) login.getSupportFragmentManager().findFragmentByTag(RulesDialog.dialogTag);
    }

    @Test
    public void rulesNotAcceptedShowsRulesDialogAndAcceptingLogsIn() throws Exception {
        final LoginActivity login = launchToLogin();
        RulesDialog rules = rulesDialog(login, "fela@example.com");
        assertNotNull(rules);

        // Accepting finishes the login, so the screen closes and MainActivity is next.
        rules.getDialog().findViewById(R.id.yes_btn).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity(login));
    }

    @Test
    public void rejectingTheRulesLogsOutSoTheNextStartAsksToLogIn() throws Exception {
        // Rejecting the rules must drop the session: isLoggedIn turns false and a restart lands on
        // the login screen again.
        rulesDialog(launchToLogin(), "iga@example.com").getDialog().findViewById(R.id.no_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OnetDiscApplication.apiClient.isLoggedIn());
        RuntimeEnvironment.getApplication().onCreate();
        launchToLogin();
    }

    @Test
    public void registeringANewAccountLogsItIn() throws Exception {
        final LoginActivity login = launchToLogin();
        // Switches to the registration layout, which adds the repeated-password field filled
        // below.
        login.onChangeLayoutBtnClick(null);
        fill(login, "gosia@example.com", "secret12");
        ((EditText) login.findViewById(R.id.rep_password_edit)).setText("secret12");
        login.onLoginBtnClick(null);
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity(login));
        // A user folder holding user.properties under data shows that the registration reached the
        // server.
        assertTrue(new File(data, "users/gosia@example.com/user.properties").exists());
    }

    @Test
    public void accountPickerFillsTheEmail() {
        // Puts exactly one device account into the shadow AccountManager, so the picker has a
        // single entry to confirm.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("hela@example.com", "com.example"));
        LoginActivity login = launchToLogin();
        login.onAccountPickBtnClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the only fragment at this point, so the first one is taken.
        android.support.v4.app.Fragment picker = login.getSupportFragmentManager().getFragments().get(0);
        ((AccountPickerDialog) picker).getDialog().findViewById(R.id.yes_btn).performClick();
        assertEquals("hela@example.com", ((EditText) login.findViewById(R.id.email_edit)).getText().toString());
    }

    @Test
    public void recoverPasswordOpensItsPage() {
        LoginActivity login = launchToLogin();
        login.onRecoverBtnClick(null);
        // Recovery opens a VIEW intent for the recover_password_url resource instead of an in-app
        // screen.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(string(R.string.recover_password_url), page.getDataString());
    }
}
