package pl.privozo.dysk;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start for a person to look at (README's start command; surefire runs it only when named):
 * the server's stand-in, then the app from its launcher; each screen it reaches is saved in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File screens = new File(System.getProperty("start.screens", "target/screens"));
        AppDriver.startServer(new File(System.getProperty("start.data", "target/start-data")));
        Activity screen = AppDriver.launch();
        AppDriver.save(screen, screens, "1-" + screen.getClass().getSimpleName());
    }
}
