/*
 * Drains the tracker's shared call-id queue, posting one form request per id to the config's url.
 * Each request carries the media, application and endpoint fields plus optional SUI and device
 * fields chosen by the session flags. Nothing is sent while the config is invalid or expired, and
 * a disabled config empties the queue without sending.
 */
package com.gartabex.tracker;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Queue;

final class EventSendTask extends NetworkTask {
  private final Context context;
  private final TrackerConfig config;
  private final SessionInfo session;
  private final Queue<String> queue;
  private final Sui sui;

  public EventSendTask(Context context, TrackerConfig config, SessionInfo session,
      Queue<String> queue, Sui sui) {
    this.context = context;
    this.config = config;
    this.session = session;
    this.queue = queue;
    this.sui = sui;
  }

  @Override protected final void fetch(OkHttpClient httpClient) throws IOException {

    if (!config.isValid() || config.isExpired()) {
      return;
    }

    DeviceInfo info = new DeviceInfo(context);

    if (!config.enabled) {
      // When tracking is disabled, queued ids are discarded rather than kept for later.
      queue.clear();
      return;
    }

    // An IOException from a post ends the loop through NetworkTask. The id already polled is not
    // put back, and the rest stay queued for the next flush.
    while (!queue.isEmpty()) {
      String callId = queue.poll();
      Request.Builder requestBuilder = new Request.Builder().url(config.url);
      FormEncodingBuilder bodyBuilder = new FormEncodingBuilder()
          .add("m", session.mediaId)
          .add("c", callId)
          .add("p", session.config.applicationId)
          .add("t", session.config.endpoint);
      if (sui.isValid()) {
        bodyBuilder.add("cu", sui.json);
      }
      if (session.config.flags.userAgent) {
        // For example, Android 6.0, 1920x1080 and en-us give Android 6.0/1920x1080/en-us.
        bodyBuilder.add("ua", String.format("%s/%dx%d/%s", info.osVersion,
            info.screenSize.x, info.screenSize.y, info.locale));
      }
      if (session.config.flags.language) {
        bodyBuilder.add("l", info.locale);
      }
      if (session.config.flags.referrer) {
        bodyBuilder.add("r", "sstapp:" + info.packageName);
      }
      if (session.config.flags.os) {
        bodyBuilder.add("o", info.osVersion);
      }
      if (session.config.flags.version) {
        bodyBuilder.add("v", session.userAgent);
      }

      httpClient.newCall(requestBuilder.post(bodyBuilder.build()).build()).execute();
    }
  }
}
