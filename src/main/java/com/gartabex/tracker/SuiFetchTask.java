package com.gartabex.tracker;

import android.content.Context;

import com.e.a.aa;
import com.e.a.r;
import com.e.a.u;
import com.e.a.x;

import java.io.IOException;

final class SuiFetchTask extends NetworkTask {
  private final Context context;
  private final SiteTracker listener;
  private final String url;

  public SuiFetchTask(Context context, SiteTracker listener, String url) {
    this.context = context;
    this.listener = listener;
    this.url = url;
  }

  @Override protected final void fetch(u httpClient) throws IOException {
    x.a_2 reqBuilder = new x.a_2();

    r httpUrl = r.c(url);
    if (httpUrl == null) {
      throw new IllegalArgumentException(
          "Something is wrong with your SUI Generator URl. Please re-check");
    }

    r.a_2 httpUrlBuilder = new r.a_2();
    httpUrlBuilder.a = httpUrl.a;
    httpUrlBuilder.b = httpUrl.c();
    httpUrlBuilder.c = httpUrl.d();
    httpUrlBuilder.d = httpUrl.b;
    httpUrlBuilder.e = httpUrl.c == r.a(httpUrl.a) ? -1 : httpUrl.c;
    httpUrlBuilder.f.clear();
    httpUrlBuilder.f.addAll(httpUrl.e());
    httpUrlBuilder.a(httpUrl.f());
    String encodedFragment = httpUrl.e == null
        ? null
        : httpUrl.f.substring(httpUrl.f.indexOf('#') + 1);
    httpUrlBuilder.h = encodedFragment;

    httpUrlBuilder.a("f", "json").a("t", "sst-a");

    DeviceInfo deviceInfo = new DeviceInfo(context);
    if (!deviceInfo.adId.isEmpty()) {
      httpUrlBuilder.a("ai", deviceInfo.adId);
    }

    x request = reqBuilder.a(httpUrlBuilder.b()).a();

    aa response = httpClient.a(request).a();
    if (!response.a()) {
      throw new IOException("Unexpected code " + response);
    }

    String jsonSui = response.g.d();
    Sui sui = Sui.load(context, jsonSui);
    if (sui.isValid()) {
      listener.sui = sui;
    }
  }
}
