/*
 * Gson-populated tracker configuration. isValid needs endpoint, applicationId, siteId and url all
 * non-empty, enabled switches sending, and flags picks the optional fields. refreshHours and
 * loadedAtMillis decide expiry. parse turns empty or unparsable text into an empty, invalid config
 * instead of throwing.
 */
package com.gartabex.tracker;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class TrackerConfig {
  String siteId;
  String url;
  boolean enabled;
  String applicationId;
  String version;
  String endpoint;
  FeatureFlags flags;
  /**
   * The number of hours to refresh the config. Should be between 1 and 99.
   */
  private int refreshHours;

  /**
   * Gson calls the no-arg constructor, so this records when the config was parsed.
   */
  private long loadedAtMillis = System.currentTimeMillis();

  /**
   * True if the config is older than {@link #refreshHours}.
   */
  public final boolean isExpired() {
    long now = System.currentTimeMillis();
    // Clamped to 1..99: a missing refreshHours of 0 means 1 hour, and 200 means 99.
    int refreshHours = Math.min(Math.max(this.refreshHours, 1), 99);
    long refreshAtMillis = TimeUnit.HOURS.toMillis(refreshHours);
    return now > loadedAtMillis + refreshAtMillis;
  }

  TrackerConfig() {
    // No-arg default constructor for GSON.
  }

  static TrackerConfig parse(String jsonConfig) {
    TrackerConfig config;
    if (jsonConfig != null && !jsonConfig.isEmpty()) {
      try {
        config = new com.google.gson.Gson().fromJson(jsonConfig, TrackerConfig.class);
      } catch (RuntimeException e) {
        Log.e(SiteTracker.TAG, "Could not parse configuration", e);
        config = new TrackerConfig();
      }
    } else {
      config = new TrackerConfig();
    }
    return config;
  }

  final boolean isValid() {
    return !TextUtils.isEmpty(endpoint)
        && !TextUtils.isEmpty(applicationId)
        && !TextUtils.isEmpty(siteId)
        && !TextUtils.isEmpty(url);
  }
}
