/*
 * Starts a local HTTP server before the application is created, sets the app's API host property
 * to it, then drives a login whose reply carries an error code the app has no mapping for, and
 * checks the form that the crash sender posts back. The server's handler thread fills a queue that
 * the test thread drains. The host property and the fallback crash handler must both be set in the
 * class setup, before the app reads them.
 */
package pl.droidsonroids.crashreport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.privozo.dysk.AppDriver.fill;
import static pl.privozo.dysk.AppDriver.launchToLogin;

import android.app.Application;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.util.Installation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.privozo.dysk.AppDriver;
import pl.privozo.dysk.android.login.LoginActivity;

/**
 * An error the app reports (ErrorHandler) goes through the ACRA set-up of OnetDiscApplication to
 * CrashReportSender, which posts it to crash_report_url on the API host. Here a local endpoint plays that
 * host: it answers the login with an error code the app does not know and takes the report.
 * The class has a sandbox of its own (ACRA instrumented for its shadow), so ACRA is set up by this app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "org.acra.collector", shadows = ReflectionCollectorShadow.class)
public class CrashReportSenderTest {
	/**
	 * Filled by the server's handler thread and drained by the test thread, so the blocking queue
	 * carries each report body across threads and lets the test wait for one with a timeout.
	 */
	private static final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
	private static HttpServer server;

	@BeforeClass
	public static void startHost() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress below; a
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context serves every path: the crash-report path records the body, and every other
		// request, the login among them, gets the same error reply.
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/crash-report")) {
				reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
				// Length -1 sends no body, so only the status code goes back.
				exchange.sendResponseHeaders(200, -1);
			} else {
				// The message and code in this body are what the test later finds in the report's
				// contact field and stack trace.
				byte[] body = "<response><error>A4</error><message>Login failed</message><details><code>-77</code></details></response>".getBytes(UTF_8);
				exchange.getResponseHeaders().add("Error", "A4");
				exchange.getResponseHeaders().add("Content-Type", "application/xml; charset=UTF-8");
				// The exact byte length is sent before the body is written, so the response
				// carries that Content-Length.
				exchange.sendResponseHeaders(401, body.length);
				exchange.getResponseBody().write(body);
			}
			// Closing the exchange ends the response; without it the client would keep waiting for
			// more.
			exchange.close();
		});
		server.start();
		// read by OnetDiscApplication.onCreate, which runs after this
		System.setProperty("dysk.api.host", "127.0.0.1:" + server.getAddress().getPort());
		// Installs a handler for uncaught exceptions when none is set, so ACRA has one to hand
		// crashes on to.
		AppDriver.platformCrashHandler();
	}

	@AfterClass
	public static void stopHost() {
		server.stop(0);
	}

	@Test
	public void unknownLoginErrorIsReportedToTheCrashReportAddressWithItsFields() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = launchToLogin();
		fill(login, "ola@example.com", "secret12");
		// Sends the login to the local server; its error reply is what sets off the report.
		login.onLoginBtnClick(null);

		// the report of this login (crashes of other tests' threads in this process may come too)
		Map<String, String> form;
		// Takes reports one at a time, waiting up to 20 seconds for each, until one whose raw text
		// ends with this login's line; reports from other threads are parsed and passed over.
		do {
			String body = reports.poll(20, TimeUnit.SECONDS);
			// A null poll means no report came within 20 seconds, and the test fails here.
			assertNotNull(body);
			form = new HashMap<String, String>();
			// The body is a URL-encoded form: pairs are split on '&', each at its first '=' only,
			// and both sides are decoded as UTF-8, so 'contact=+A4%3A+Login+failed+%28-77%29'
			// gives the contact ' A4: Login failed (-77)'.
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		} while (!String.valueOf(form.get("raw")).endsWith("login = ola@example.com\n"));
		// The user ID must equal ACRA's installation ID for this app.
		assertEquals(Installation.id(app), form.get("userID"));
		assertEquals(" A4: Login failed (-77)", form.get("contact"));
		String raw = form.get("raw");
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// The raw text must open with the package, the version code read from the package manager
		// and the Android release, one per line; the raw text is the assertion message, so a
		// failure shows all of it.
		assertTrue(raw, raw.startsWith("Package: pl.privozo.dysk\nVersion: " + versionCode + "\nAndroid: " + Build.VERSION.RELEASE + "\n"));
		assertTrue(raw, raw.contains("\nModel: " + Build.MODEL + "\n"));
		// The exception the app raised for the unmapped login error must head the stack trace.
		assertTrue(raw, raw.contains("StackTrace: \npl.privozo.dysk.api.exception.apierror.authorization.AuthorizationFailedException: A4: Login failed (-77)\n"));
	}
}
