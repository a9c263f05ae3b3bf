// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (play-services-analytics is not on
// Maven Central): logs each hit it is given; sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /**
     * Only logged here; Google Analytics then sends a screen view hit on each activity start.
     */
    public void enableAutoActivityTracking(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " auto activity tracking: " + enable);
    }

    public void send(Map<String, String> params) {
        Log.d(GoogleAnalytics.TAG, (analytics.dryRun ? "dry run " : "") + trackingId + " hit: " + params);
    }
}
