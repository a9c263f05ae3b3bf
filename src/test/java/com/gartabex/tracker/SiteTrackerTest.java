/*
 * Robolectric test that runs SiteTracker against a local HTTP server. The server serves the
 * tracker's config and a second endpoint, and collects each posted event body. The test points the
 * tracker at the server through system properties, queues two events and waits for the config to
 * become valid. It then flushes and checks that both events arrived with the expected parameters.
 */
package com.gartabex.tracker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiteTrackerTest {
  private HttpServer server;

  @After public void stop() {
    // Cleared so the local URLs do not leak into other tests in the same JVM.
    System.clearProperty("dysk.tracker.config.url");
    System.clearProperty("dysk.tracker.sui.url");
    server.stop(0);
  }

  @Test public void fetchesItsConfigThenSendsTheQueuedEvents() throws Exception {
    final BlockingQueue<String> hits = new LinkedBlockingQueue<String>();
    // Port 0 lets the system pick a free port, which is read back to build the URLs.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    final String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // The config's url points events back at this server's /hit path.
    server.createContext("/config.json", exchange -> reply(exchange, "{\"siteId\":\"s1\",\"url\":\"" + base
        + "/hit\",\"enabled\":true,\"applicationId\":\"app1\",\"version\":\"v1\",\"endpoint\":\"ep1\","
        + "\"refreshHours\":1,\"flags\":{\"language\":true}}"));
    server.createContext("/sui", exchange -> reply(exchange, "{}"));
    server.createContext("/hit", exchange -> {
      hits.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
      reply(exchange, "");
    });
    server.start();
    System.setProperty("dysk.tracker.config.url", base + "/config.json");
    System.setProperty("dysk.tracker.sui.url", base + "/sui");

    SiteTracker tracker = new SiteTracker(RuntimeEnvironment.getApplication(), "media1");
    tracker.queue.add("call1");
    tracker.queue.add("call2");
    // Waits at most 100 times 100 ms, about 10 seconds, for the config.
    for (int i = 0; i < 100 && !tracker.config.isValid(); i++) {
      Thread.sleep(100);
    }
    tracker.flush(); // in case the config came before the events were queued

    Set<String> calls = new HashSet<String>();
    for (int i = 0; i < 2; i++) {
      // Each event gets up to 10 seconds; null means it never came.
      String hit = hits.poll(10, TimeUnit.SECONDS);
      assertNotNull("event " + i + " not sent", hit);
      assertTrue(hit, hit.startsWith("m=media1&c=call") && hit.contains("&p=app1&t=ep1&l="));
      // For example, "m=media1&c=call1&p=app1..." yields "call1". A set is used because the send
      // order is not checked.
      calls.add(hit.substring("m=media1&c=".length(), hit.indexOf("&p=")));
    }
    assertTrue(calls.toString(), calls.contains("call1") && calls.contains("call2"));
  }

  private static void reply(HttpExchange exchange, String body) throws IOException {
    byte[] bytes = body.getBytes(UTF_8);
    // For HttpServer, -1 means no body and 0 would mean a chunked one, so an empty reply passes
    // -1.
    exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
