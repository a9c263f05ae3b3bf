/*
 * Entry point that owns the pending call-id queue and coordinates the background tasks.
 * Construction loads any cached SUI, fetches a fresh one when the cached one is invalid, and
 * always fetches the config. When ConfigFetchTask delivers a valid config, onConfig builds the
 * session and flushes, and each flush hands the whole queue to an EventSendTask.
 */
package com.gartabex.tracker;

import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SiteTracker {
  /*package*/ static final String AGENT_VERSION = "1.7.3";
  /** The config's address: the system property dysk.tracker.config.url, else this machine. */
  private static final String DEFAULT_CONFIG_URL =
      "https://127.0.0.1:8080/tracker/pl1-sst-a.json";
  /*package*/ static final String TAG = "AcmeWebMeter";
  /** The SUI generator's address: the system property dysk.tracker.sui.url, else this machine. */
  private static final String DEFAULT_SUI_URL =
      "https://127.0.0.1:8080/tracker/sui/";

  /**
   * Callers add call ids here. It is a ConcurrentLinkedQueue because send tasks poll it on
   * background threads while other threads add to it.
   */
  public final Queue<String> queue;
  public TrackerConfig config;
  private final String mediaId;
  private SessionInfo session;
  Sui sui;
  private Context context;
  private final String suiUrl;

  public SiteTracker(Context context, String mediaId) {
    this(context, mediaId, System.getProperty("dysk.tracker.sui.url", DEFAULT_SUI_URL));
  }

  private SiteTracker(Context context, String mediaId, String suiUrl) {
    this.mediaId = mediaId;
    if (context == null) {
      throw new IllegalArgumentException("AcmeWebMeter must be initialized "
          + "with a context, but the provided context was null");
    }
    if (mediaId == null) {
      throw new IllegalArgumentException("AcmeWebMeter must be initialized "
          + "with a mediaId, but the provided mediaId was null");
    }
    this.queue = new ConcurrentLinkedQueue<String>();
    // Starts as an empty config, which fails isValid, so flush sends nothing until a fetched
    // config arrives.
    this.config = new TrackerConfig();
    // Keeping the application context means the tracker does not hold on to an Activity.
    this.context = context.getApplicationContext();
    this.suiUrl = suiUrl;
    this.sui = Sui.load(this.context);
    start();
  }

  public final void start() {
    if (!sui.isValid()) {
      new SuiFetchTask(context, this, suiUrl).start();
    }
    new ConfigFetchTask(System.getProperty("dysk.tracker.config.url", DEFAULT_CONFIG_URL), this).start();
  }

  /**
   * Runs on a task thread. It is synchronized with flush, and session is built before the flush it
   * triggers reads it.
   */
  final synchronized void onConfig(TrackerConfig config) {
    this.config = config;
    if (this.config.isValid()) {
      this.session = new SessionInfo(mediaId, this.config);
      // if we have valid calls in the queue, send them
      flush();
    }
  }

  public final synchronized void flush() {
    if (config.isValid() && config.enabled && !queue.isEmpty()) {
      new EventSendTask(context, config, session, queue, sui).start();
    }
  }
}
