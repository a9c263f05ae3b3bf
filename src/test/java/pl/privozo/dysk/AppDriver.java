/*
 * Static helpers that tests call in a fixed order: start the local disk server and set the API
 * host property before the application is created, launch the activities, then pump the main
 * looper while background work finishes. The data folder and the server are shared static state,
 * set by startServer and read by createUser and disk, so every test of a subclass shares one
 * server and one folder. A screen can be dumped as indented text and, in native graphics mode, as
 * a PNG picture.
 */
package pl.privozo.dysk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.MainActivity;
import stubs.server.DiskServer;

/**
 * Drives the app under Robolectric as a person would, against the server's stand-in: from the launcher,
 * through the login screen, to the main screen. A test class extends it for a server of its own.
 */
public class AppDriver {

    /**
     * The server's root folder, with each user's files under users/<email>/; set by startServer.
     */
    public static File data;
    /**
     * Set by startServer and stopped after the class, so one server serves every test of a class.
     */
    public static DiskServer server;

    /** Before the app is created for the first test: it reads the server's address then. */
    @BeforeClass
    public static void startServer() throws IOException {
        // A null folder makes startServer create a new temporary one.
        startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the server's stand-in on a free port over {@code folder} (a new one if null) and points the app at it. */
    public static DiskServer startServer(File folder) throws IOException {
        // createTempDirectory gives a fresh folder named from the prefix "disk", so a class that
        // passes null starts with no users.
        data = folder != null ? folder : Files.createTempDirectory("disk").toFile();
        // Port 0 asks for a free port; the chosen one is read back through port().
        server = DiskServer.start(0, data);
        // read by OnetDiscApplication.onCreate, which runs after this
        System.setProperty("dysk.api.host", "127.0.0.1:" + server.port());
        platformCrashHandler();
        return server;
    }

    /**
     * Stands for Android's own handler of uncaught exceptions, which Robolectric leaves out: ACRA (set up when the
     * app is created) hands each crash on to the handler it found, and with none it fails again in a loop.
     */
    public static void platformCrashHandler() {
        // Only set when none is installed, so a handler already in place is kept and a second call
        // changes nothing.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Prints the stack trace and lets the thread end, rather than handing the crash on.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it), 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of a 50 ms sleep and a looper run, 10 s in all. The condition is
        // checked before each round, so one that already holds returns at once; when time runs out
        // the method returns without failing, leaving it to the caller's asserts. waitFor(() ->
        // false) therefore runs the looper for the full 10 s.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            // Runs whatever background threads posted to the main looper during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The fragment of that class that the activity shows, or null. */
    public static <T> T shown(FragmentActivity activity, Class<T> type) {
        // The first fragment that is an instance of the type wins, subclasses included.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The class name of the activity started last, taken off the queue, or null. */
    public static String nextActivity(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent from the queue, so each started activity
        // is reported once.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Starts the launcher without a session and follows it to the login screen. */
    public static LoginActivity launchToLogin() {
        // setup drives the activity through create, start and resume; with no session it starts
        // the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once if the launcher went anywhere but the login screen.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // onResume asks again
        // The launcher's intent is passed on, so the login screen gets whatever extras it carries.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Types the email and password into the login form without submitting it.
     */
    public static void fill(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
    }

    /** Logs in on the login screen and waits for it to hand over to the main screen. */
    public static LoginActivity logIn(String email, String password, boolean remember) throws Exception {
        final LoginActivity login = launchToLogin();
        fill(login, email, password);
        ((CheckBox) login.findViewById(R.id.remember_me_checkbox)).setChecked(remember);
        login.onLoginBtnClick(null);
        // Returns once the login activity is finishing, or after 10 s if it never is.
        waitFor(() -> login.isFinishing());
        return login;
    }

    /** A user who registered elsewhere and accepted the rules there. */
    public static void createUser(String email, String password) throws Exception {
        // Thumbnail loads that an earlier test queued (the image loader's threads outlive it) would run against
        // this test's client, which has no session yet, and log it out, aborting its requests: drop them, and
        // wait for the loads already running to end, as their threads do once the loader is stopped.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
        // The pattern matches the loader's pool threads, such as "uil-pool-1-thread-3"; the wait
        // ends when none is alive, or after 10 s.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().matches("uil-pool-\\d+-thread-\\d+")));
        // Registers through the app's API client, which makes the server write the properties file
        // that is read next.
        OnetDiscApplication.apiClient.api.register(email, password);
        File account = new File(data, "users/" + email + "/user.properties");
        // ISO-8859-1 maps every byte to one char and back, so the rewrite changes only the
        // replaced text and keeps every other byte of the file.
        String props = new String(Files.readAllBytes(account.toPath()), StandardCharsets.ISO_8859_1);
        // Flips the rules flag from 0 to 1; when that line is absent, the file is written back
        // unchanged.
        Files.write(account.toPath(), props.replace("param.rules-accepted-www=0", "param.rules-accepted-www=1").getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A new user who logs in on the login screen; returns the main screen that the login hands over to. */
    public static MainActivity mainScreen(String email, String password) throws Exception {
        createUser(email, password);
        LoginActivity login = logIn(email, password, true);
        // logIn leaves the intent that the login started in the queue, and it must be for the main
        // screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs what the new main screen posted during setup, its dialogs among them, before the
        // test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Runs the services the app has started so far whose class is one of {@code classes}, each to the end of
     * its work (Robolectric starts none by itself); the other started services are dropped.
     */
    @SuppressWarnings("unchecked")
    public static void runServices(Class<?>... classes) throws Exception {
        Intent intent;
        // Drains the queue of started services: matching ones are built and run, and the rest are
        // taken off and ignored.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            for (Class<?> type : classes) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    // startCommand(0, 1) delivers the intent with flags 0 and start id 1, the id
                    // that the wait below looks for.
                    final android.app.Service service = Robolectric.buildService((Class<android.app.Service>) type, intent)
                            .create().startCommand(0, 1).get();
                    if (service instanceof android.app.IntentService) {
                        // An IntentService works on its own thread and calls stopSelf with the
                        // start id when it is done, so waiting for id 1 means the one delivered
                        // intent has been handled.
                        waitFor(() -> shadowOf(service).getStopSelfId() == 1);
                    }
                    if (service instanceof android.app.IntentService || shadowOf(service).isStoppedBySelf()) {
                        // A service that neither is an IntentService nor stopped itself is left
                        // created.
                        service.onDestroy(); // as the system does with a service that stopped itself
                    }
                }
            }
        }
    }

    /** The user's folder on the server's stand-in, where a test puts files as another device would. */
    public static File disk(String email) {
        // Built under the current data folder, so it follows whichever folder startServer was
        // given last.
        return new File(data, "users/" + email + "/files/Sky Moje Dokumenty");
    }

    /** The first view under this one that shows exactly this text, or null. */
    public static View find(View view, String text) {
        // Depth first: the view itself is checked before its children, and the first match in
        // child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen as text: one line a visible view that shows text. */
    public static String screenText(Activity activity) {
        // The first line is the activity's simple class name.
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    /**
     * Writes one line per visible TextView, indented two spaces per level; the return comes before
     * the children, so an invisible or gone view hides its whole subtree.
     */
    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(text.getText());
            // An empty edit text shows its hint in brackets, so an empty field still shows which
            // one it is.
            if (view instanceof EditText && text.getText().length() == 0 && text.getHint() != null) {
                out.append("[").append(text.getHint()).append("]");
            }
            // Check boxes and other compound buttons add " (on)" or " (off)".
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " (on)" : " (off)");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Saves the screen as text, and as PNG where the machine's graphics draw it (NATIVE graphics mode). */
    public static void save(Activity activity, File folder, String name) throws IOException {
        folder.mkdirs();
        String text = screenText(activity);
        Files.write(new File(folder, name + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + "\n" + text);
        // Only the text file is written unless the robolectric.graphicsMode property is NATIVE.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // At least 1 by 1, since a window that has not been laid out has size 0 and createBitmap
        // needs positive sizes.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        // lays out what changed since the last frame and ends state animations (a check box's tick), so the
        // picture shows what the text shows
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        root.jumpDrawablesToCurrentState();
        // ARGB_8888 keeps full colour and alpha; PNG is lossless, so the quality of 100 passed to
        // compress has no effect on it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
