package com.gartabex.tracker;

import android.content.Context;

import com.e.a.o;
import com.e.a.u;
import com.e.a.x;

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

  @Override protected final void fetch(u httpClient) throws IOException {

    if (!config.isValid() || config.isExpired()) {
      return;
    }

    DeviceInfo info = new DeviceInfo(context);

    if (!config.enabled) {
      queue.clear();
      return;
    }

    while (!queue.isEmpty()) {
      String callId = queue.poll();
      x.a_2 urlBuilder = new x.a_2().a(config.url);
      SessionInfo session = this.session;
      Sui sui = this.sui;
      o bodyBuilder = new o()
          .a("m", session.mediaId)
          .a("c", callId)
          .a("p", session.config.applicationId)
          .a("t", session.config.endpoint);
      if (sui.isValid()) {
        bodyBuilder.a("cu", sui.json);
      }
      if (session.config.flags.userAgent) {
        bodyBuilder.a("ua", String.format("%s/%dx%d/%s", info.osVersion,
            info.screenSize.x, info.screenSize.y, info.locale));
      }
      if (session.config.flags.language) {
        bodyBuilder.a("l", info.locale);
      }
      if (session.config.flags.referrer) {
        bodyBuilder.a("r", "sstapp:" + info.packageName);
      }
      if (session.config.flags.os) {
        bodyBuilder.a("o", info.osVersion);
      }
      if (session.config.flags.version) {
        bodyBuilder.a("v", session.userAgent);
      }

      httpClient.a(urlBuilder.a("POST", bodyBuilder.a()).a()).a();
    }
  }
}
