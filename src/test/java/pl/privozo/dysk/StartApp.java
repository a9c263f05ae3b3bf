/*
 * Walks the app from the launcher and saves each screen with AppDriver.save under a numbered name
 * in the screens folder; the screens folder, the data folder and the credentials come from system
 * properties. Without credentials it stops at the login screen. With them it tries the login,
 * switches to registering when neither the main screen nor the rules dialog follows, accepts the
 * rules dialog if it is shown, and saves the last screen it reached.
 */
package pl.privozo.dysk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.login.RulesDialog;
import pl.privozo.dysk.android.main.MainActivity;

/**
 * The app's start for a person to look at (README's start command; surefire runs it only when named):
 * the server's stand-in over target/start-data, then the app from its launcher. Given start.email and
 * start.password, it logs that user in on the login screen, or registers them there when the login
 * fails, and goes on to the main screen. Each screen is saved in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        // A named folder keeps users and files from one run to the next, unlike the temporary
        // folder AppDriver makes by default.
        AppDriver.startServer(new File(System.getProperty("start.data", "target/start-data")));
    }

    @Test
    public void start() throws Exception {
        File screens = new File(System.getProperty("start.screens", "target/screens"));
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // When the launcher starts nothing, it is saved as the main screen and the run ends.
        if (next == null) {
            AppDriver.save(launcher, screens, "1-main");
            return;
        }
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AppDriver.save(login, screens, "1-login");
        String email = System.getProperty("start.email");
        String password = System.getProperty("start.password");
        if (email == null || password == null) {
            return;
        }
        AppDriver.fill(login, email, password);
        login.onLoginBtnClick(null);
        // Ends when the login finishes or the rules dialog is shown, or after 10 s.
        AppDriver.waitFor(() -> login.isFinishing() || rules(login) != null);
        // Neither happened, so the login is taken as failed and the form is switched to
        // registering, which also needs the repeated password.
        if (!login.isFinishing() && rules(login) == null) {
            AppDriver.save(login, screens, "2-login-failed");
            login.onChangeLayoutBtnClick(null);
            AppDriver.fill(login, email, password);
            ((EditText) login.findViewById(R.id.rep_password_edit)).setText(password);
            AppDriver.save(login, screens, "3-register");
            login.onLoginBtnClick(null);
            AppDriver.waitFor(() -> login.isFinishing() || rules(login) != null);
        }
        if (rules(login) != null) {
            // Accepting the rules lets the login go on to finish.
            rules(login).getDialog().findViewById(R.id.yes_btn).performClick();
            AppDriver.waitFor(() -> login.isFinishing());
        }
        Activity screen = login;
        // Follows each main screen that the one before starts, and stops at the first intent for
        // another class or at none.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null
                && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // A condition that never holds runs the looper for the full 10 s, letting the screen's
            // background loads land before it is saved.
            AppDriver.waitFor(() -> false);
        }
        // Named 4-login when no main screen was reached.
        AppDriver.save(screen, screens, "4-" + (screen == login ? "login" : "main"));
    }

    private static RulesDialog rules(LoginActivity login) {
        // The rules dialog is found by its tag, and null means it is not shown.
        return (RulesDialog) login.getSupportFragmentManager().findFragmentByTag(RulesDialog.dialogTag);
    }
}
