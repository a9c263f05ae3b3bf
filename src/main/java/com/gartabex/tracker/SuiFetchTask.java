/*
 * Requests a new SUI on a background thread from the configured generator url, adding f=json,
 * t=sst-a and, when available, the advertising id as ai. A successful body goes through Sui.load,
 * which caches valid records, and only a valid Sui replaces the tracker's sui field.
 */
package com.gartabex.tracker;

import android.content.Context;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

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

  @Override protected final void fetch(OkHttpClient httpClient) throws IOException {
    Request.Builder reqBuilder = new Request.Builder();

    HttpUrl httpUrl = HttpUrl.parse(url);
    // HttpUrl.parse returns null for a malformed url. The IllegalArgumentException thrown here is
    // not one that NetworkTask catches.
    if (httpUrl == null) {
      throw new IllegalArgumentException(
          "Something is wrong with your SUI Generator URl. Please re-check");
    }

    HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();

    httpUrlBuilder.addQueryParameter("f", "json").addQueryParameter("t", "sst-a");

    DeviceInfo deviceInfo = new DeviceInfo(context);
    if (!deviceInfo.adId.isEmpty()) {
      httpUrlBuilder.addQueryParameter("ai", deviceInfo.adId);
    }

    Request request = reqBuilder.url(httpUrlBuilder.build()).build();

    Response response = httpClient.newCall(request).execute();
    if (!response.isSuccessful()) {
      throw new IOException("Unexpected code " + response);
    }

    String jsonSui = response.body().string();
    // An empty body makes Sui.load fall back to the cached text.
    Sui sui = Sui.load(context, jsonSui);
    if (sui.isValid()) {
      listener.sui = sui;
    }
  }
}
