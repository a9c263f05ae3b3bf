package pl.privozo.dysk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pl.privozo.dysk.android.main.MainActivity;
import stubs.server.DiskServer;

/** Drives the app under Robolectric as a person would: from the launcher, through the activities it starts. */
public class AppDriver {

    public static DiskServer server;

    /** Starts the server's stand-in on a free port in a fresh folder and points the app at it. */
    public static DiskServer startServer(File data) throws IOException {
        server = DiskServer.start(0, data);
        System.setProperty("dysk.api.host", "127.0.0.1:" + server.port());
        return server;
    }

    /** The launcher's intent started on MainActivity, then every activity it hands on to. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("pl.privozo.dysk", MainActivity.class.getName());
        return follow(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /** Runs the main looper until {@code done} holds (background tasks post their results to it). */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Starts the activity that {@code from} started last, if any, and goes on from there. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            return follow(controller.get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen as text: one line a visible view that shows something. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        CharSequence title = activity.getTitle();
        if (title != null) {
            out.append("title: ").append(title).append('\n');
        }
        dump(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(text.getText());
            if (view instanceof EditText && text.getText().length() == 0 && text.getHint() != null) {
                out.append("[").append(text.getHint()).append("]");
            }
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

    /** Saves the screen as text, and as PNG where the machine's graphics draw it. */
    public static void save(Activity activity, File folder, String name) throws IOException {
        folder.mkdirs();
        String text = screenText(activity);
        Files.write(new File(folder, name + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + "\n" + text);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
