/*
 * Checks the stats pings by running a local HTTP server that records the raw query of every
 * request on one path. Before any test runs, it points the app there through the dysk.stats.url
 * system property. A test brings a screen to the front and runs the started stats service so the
 * ping is sent. It then takes the recorded query from a shared queue through nextPing, which
 * checks the fixed prefix and splits the rest into decoded fields. The queue is cleared just
 * before the awaited event, so pings from launch or login are not mistaken for it.
 */
package pl.privozo.dysk.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.login.LoginActivity;
import pl.privozo.dysk.android.main.MainActivity;

/**
 * Stats: the app's screens coming to the front, and each minute in front, send a ping to the stats
 * address (the system property dysk.stats.url, here a local endpoint). The device: Polish, 720x1280.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "pl-w360dp-h640dp-xhdpi")
public class StatsTest extends AppDriver {
    /**
     * Filled on the server's handler thread and read on the test thread; the blocking queue hands
     * queries across threads and lets poll wait for a ping still on its way.
     */
    private static final BlockingQueue<String> pings = new LinkedBlockingQueue<String>();
    private static HttpServer counter;

    @BeforeClass
    public static void startCounter() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the address is built.
        counter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        counter.createContext("/_s/counter/1", exchange -> {
            // getRawQuery keeps the percent-encoding, which nextPing undoes field by field.
            pings.add(exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the 200 with no body, so the app's request ends at once.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        counter.start();
        // The tests expect each query to carry this DV value followed by the URL-encoded device
        // model, a slash and then the fields.
        System.setProperty("dysk.stats.url", "http://127.0.0.1:" + counter.getAddress().getPort() + "/_s/counter/1?DV=app_android/");
    }

    @AfterClass
    public static void stopCounter() {
        // Clearing the property keeps later test classes in the same JVM from pinging a server
        // that is about to stop.
        System.clearProperty("dysk.stats.url");
        counter.stop(0);
    }

    /** The next ping's fields, after the device model that the address ends with. */
    private static Map<String, String> nextPing() throws Exception {
        // Waits up to ten seconds; null means no ping came, and the assertion fails instead of the
        // test hanging.
        String query = pings.poll(10, TimeUnit.SECONDS);
        assertNotNull(query);
        // Build.MODEL is URL-encoded as UTF-8 here too, so a model name with spaces or symbols
        // still matches the app's query.
        String prefix = "DV=app_android/" + URLEncoder.encode(Build.MODEL, "UTF-8") + "/&";
        assertEquals(prefix, query.substring(0, prefix.length()));
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : query.substring(prefix.length()).split("&")) {
            // Splitting at the first '=' only keeps a value that itself contains '=' whole; a pair
            // with no '=' throws on kv[1].
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    @Test
    public void comingToTheFrontSendsTheResolutionAndLanguage() throws Exception {
        launchToLogin();
        // Clearing after launch drops any ping sent while the app was starting, so the next one
        // read belongs to this test.
        pings.clear();
        runServices(OnetDotService.class);

        Map<String, String> ping = nextPing();
        assertEquals("AppEvent", ping.get("RT"));
        assertEquals("got_focus", ping.get("VE"));
        // The qualifiers give 360dp by 640dp at xhdpi, whose factor is 2, so the screen is 720 by
        // 1280 pixels.
        assertEquals("720|1280", ping.get("VS"));
        // VO joins the platform name, the Android release and the language pl taken from the
        // qualifiers.
        assertEquals("android|" + Build.VERSION.RELEASE + "|pl", ping.get("VO"));
    }

    @Test
    public void eachMinuteInFrontSendsAPingAndNoneOnceLeft() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher starts LoginActivity; building it from the launcher's next started intent
        // brings the login screen to the front, which starts the clock the pings measure.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        runServices(OnetDotService.class);
        // Cleared after the services have run, so the focus ping of coming to the front is gone
        // before the minute passes.
        pings.clear();
        // OnetDotService starts this minute timer once a process, when the class loads; Robolectric empties the
        // main looper after each test, so the test starts it as the class does
        OnetDiscApplication.scheduleDelayed(new KeepAliveTask(), 60000L);

        // Moving the main looper's clock on by exactly 60 seconds fires the minute task; running
        // the services then sends its ping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        runServices(OnetDotService.class);
        Map<String, String> ping = nextPing();
        assertEquals("has_focus", ping.get("VE"));
        assertEquals("720|1280", ping.get("VW"));
        // VR is read as milliseconds; it must fall in [60000, 61000), the minute idled plus less
        // than a second.
        long sinceFocus = Long.parseLong(ping.get("VR"));
        assertTrue(ping.get("VR"), sinceFocus >= 60000 && sinceFocus < 61000);

        // After pause no screen is in front, so a further minute must start no service and
        // getNextStartedService has none to return.
        login.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
