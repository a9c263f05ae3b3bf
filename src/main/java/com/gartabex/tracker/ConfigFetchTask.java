package com.gartabex.tracker;

import com.e.a.aa;
import com.e.a.u;
import com.e.a.x;

import java.io.IOException;

final class ConfigFetchTask extends NetworkTask {
  private final String url;
  private final SiteTracker listener;

  public ConfigFetchTask(String url, SiteTracker listener) {
    this.url = url;
    this.listener = listener;
  }

  @Override protected final void fetch(u httpClient) throws IOException {
    x request = new x.a_2().a(url).a();

    aa response = httpClient.a(request).a();
    if (!response.a()) {
      throw new IOException("Unexpected code " + response);
    }

    String jsonConfig = response.g.d();
    TrackerConfig config = TrackerConfig.parse(jsonConfig);
    if (config.isValid()) {
      listener.onConfig(config);
    }
  }
}
