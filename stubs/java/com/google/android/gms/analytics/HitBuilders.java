// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (play-services-analytics is not
// on Maven Central): builds an event hit's parameters under GA's keys.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder set(String name, String value) {
            // A null name is stored as a map key in this stub, unlike Google Analytics, whose set
            // skips it and logs a warning.
            params.put(name, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
