package pl.droidsonroids.crashreport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReportSenderTest {
	@Test
	public void reportReachesTheEndpointWithItsFields() throws Exception {
		final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/crash", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			ACRA.getConfig().setFormUri("http://127.0.0.1:" + server.getAddress().getPort() + "/crash");
			CrashReportData report = new CrashReportData();
			report.put(ReportField.INSTALLATION_ID, "install-1");
			report.put(ReportField.STACK_TRACE, "java.lang.RuntimeException: boom\n\tat a.B.c(B.java:1)");
			report.put(ReportField.PACKAGE_NAME, "pl.privozo.dysk");
			report.put(ReportField.APP_VERSION_CODE, "7");
			report.put(ReportField.ANDROID_VERSION, "15");
			report.put(ReportField.PHONE_MODEL, "Robo");
			report.put(ReportField.CUSTOM_DATA, "login = a@b.pl");

			new CrashReportSender().send(report);

			String body = bodies.poll(10, TimeUnit.SECONDS);
			assertNotNull(body);
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			assertEquals("install-1", form.get("userID"));
			assertEquals(" boom", form.get("contact"));
			String raw = form.get("raw");
			assertTrue(raw, raw.startsWith("Package: pl.privozo.dysk\nVersion: 7\nAndroid: 15\n"));
			assertTrue(raw, raw.contains("\nModel: Robo\n"));
			assertTrue(raw, raw.contains("StackTrace: \njava.lang.RuntimeException: boom\n\tat a.B.c(B.java:1)\n"));
			assertTrue(raw, raw.endsWith("login = a@b.pl"));
		} finally {
			server.stop(0);
		}
	}
}
