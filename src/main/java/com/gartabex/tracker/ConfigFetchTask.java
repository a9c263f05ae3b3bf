/*
 * Downloads the tracker configuration JSON with a GET on a background thread and passes it to
 * SiteTracker.onConfig only when it parses into a valid TrackerConfig. HTTP and network failures
 * surface as IOExceptions, which NetworkTask logs.
 */
package com.gartabex.tracker;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

final class ConfigFetchTask extends NetworkTask {
  private final String url;
  private final SiteTracker listener;

  public ConfigFetchTask(String url, SiteTracker listener) {
    this.url = url;
    this.listener = listener;
  }

  @Override protected final void fetch(OkHttpClient httpClient) throws IOException {
    Request request = new Request.Builder().url(url).build();

    Response response = httpClient.newCall(request).execute();
    if (!response.isSuccessful()) {
      response.body().close();
      throw new IOException("Unexpected code " + response);
    }

    String jsonConfig = response.body().string();
    TrackerConfig config = TrackerConfig.parse(jsonConfig);
    // Invalid or unparsable configs stop here, so the tracker keeps whatever config it already
    // had.
    if (config.isValid()) {
      listener.onConfig(config);
    }
  }
}
