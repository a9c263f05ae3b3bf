/*
 * Sends event hits to Google Analytics through a single tracker that is built once, when the class
 * is first used, from the tracking id in string resources and the application singleton. That
 * singleton must therefore exist before either static method is first called. Both methods tag
 * every hit with category "Android".
 */
package pl.privozo.dysk.android.util;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;

public final class Analytics {

    private Tracker tracker;

    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {

        GoogleAnalytics ga = GoogleAnalytics.getInstance(OnetDiscApplication.getInstance());
        tracker = ga.newTracker(OnetDiscApplication.getInstance().getString(R.string.analytics_tracking_id));
        // Screen views for activities are then recorded by the library itself, without calls from
        // this class.
        tracker.enableAutoActivityTracking(true);
        // Dry-run off means hits are actually dispatched rather than only processed locally.
        ga.setDryRun(false);
    }

    public static void sendEvent(String action, String label) {
        INSTANCE.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Android")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void sendEventWithValue(String action, String label, long value) {
        final Tracker tracker = INSTANCE.tracker;
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("Android")
                .setAction(action)
                .setLabel(label);
        // The value is written as its decimal string under the raw hit parameter "&ev", e.g. 42
        // becomes "42".
        builder.set("&ev", Long.toString(value));
        tracker.send(builder.build());
    }
}
