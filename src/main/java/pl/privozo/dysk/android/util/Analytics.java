package pl.privozo.dysk.android.util;

import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.j;

import pl.privozo.dysk.android.OnetDiscApplication;

public final class Analytics {

    private j tracker;

    /**
     * Built eagerly when the class loads, so the application instance must already exist before
     * any event is sent; every event goes through this one tracker.
     */
    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {

        f ga = f.a(OnetDiscApplication.getInstance());
        tracker = ga.c();
        tracker.a(true);
        ga.d = false;
    }

    public static void sendEvent(String eventCategory, String eventAction) {
        INSTANCE.tracker.a(new g.a_2()
                .a("Android")
                .b(eventCategory)
                .c(eventAction)
                .a());
    }

    public static void sendTimedEvent(String eventCategory, String eventAction, long value) {
        final j tracker = INSTANCE.tracker;
        final g.a_2 builder = new g.a_2()
                .a("Android")
                .b(eventCategory)
                .c(eventAction);
        builder.a("&ev", Long.toString(value));
        tracker.a(builder.a());
    }
}
