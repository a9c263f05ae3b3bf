package pl.droidsonroids.crashreport;

import android.os.Build;

import com.e.a.o;
import com.e.a.u;
import com.e.a.x;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.b.d;
import org.acra.sender.b_2;
import org.acra.sender.c_2;

/**
 * Sends an ACRA report as one form POST. Failures of either the response check or the IO surface
 * as c_2.
 */
public final class CrashReportSender implements b_2 {

	// Instantiate this once
	private final u httpClient = new u();

	public CrashReportSender() {
		// The same 20000 ms (20 s) is applied to three fields of the client. Each block repeats
		// the same range checks before casting to int.
		long millis = 20000;
		
		u client = httpClient;
		TimeUnit unit = TimeUnit.MILLISECONDS;
		if (millis < 0) throw new IllegalArgumentException("timeout < 0");
        if (unit == null) throw new IllegalArgumentException("unit == null");
        // With MILLISECONDS, toMillis returns the input unchanged, so 20000 passes both the
        // too-large and too-small checks.
        long millisConnect = unit.toMillis(millis);
        if (millisConnect > Integer.MAX_VALUE) throw new IllegalArgumentException("Timeout too large.");
        if (millisConnect == 0 && millis > 0) throw new IllegalArgumentException("Timeout too small.");
        client.w_2 = (int) millisConnect;
		
		client = httpClient;
		unit = TimeUnit.MILLISECONDS;
		if (millis < 0) throw new IllegalArgumentException("timeout < 0");
        if (unit == null) throw new IllegalArgumentException("unit == null");
        long millisRead = unit.toMillis(millis);
        if (millisRead > Integer.MAX_VALUE) throw new IllegalArgumentException("Timeout too large.");
        if (millisRead == 0 && millis > 0) throw new IllegalArgumentException("Timeout too small.");
        client.x = (int) millisRead;

		client = httpClient;
		unit = TimeUnit.MILLISECONDS;
		if (millis < 0) throw new IllegalArgumentException("timeout < 0");
        if (unit == null) throw new IllegalArgumentException("unit == null");
        long millisWrite = unit.toMillis(millis);
        if (millisWrite > Integer.MAX_VALUE) throw new IllegalArgumentException("Timeout too large.");
        if (millisWrite == 0 && millis > 0) throw new IllegalArgumentException("Timeout too small.");
        client.y = (int) millisWrite;
	}

	@Override
	public final void a(d report) throws c_2 {
		o form = new o();
		form.a("userID", report.get(ReportField.INSTALLATION_ID));
		String stackTrace = report.get(ReportField.STACK_TRACE);
		// "contact" is the text from the first space up to the first newline, leading space
		// included. For "java.lang.RuntimeException: boom\n..." it is " boom". It is skipped when
		// no space comes before the first newline.
		int contactBegin = stackTrace.indexOf(' ');
		int contactEnd = stackTrace.indexOf('\n');
		if (contactEnd > contactBegin && contactBegin >= 0) {
			form.a("contact", stackTrace.substring(contactBegin, contactEnd));
		}
		StringBuilder rawData = new StringBuilder();
		rawData.append("Package: ").append(report.get(ReportField.PACKAGE_NAME)).append('\n');
		rawData.append("Version: ").append(report.get(ReportField.APP_VERSION_CODE)).append('\n');
		rawData.append("Android: ").append(report.get(ReportField.ANDROID_VERSION)).append('\n');
		rawData.append("Manufacturer: ").append(Build.MANUFACTURER).append('\n');
		rawData.append("Model: ").append(report.get(ReportField.PHONE_MODEL)).append('\n');
		rawData.append("Date: ").append(new Date()).append('\n');
		rawData.append("StackTrace: \n").append(stackTrace).append('\n');
		String customData = report.get(ReportField.CUSTOM_DATA);
		String rawDataString = rawData.toString();
		// 204800 = 200 * 1024 chars. When exceeded, only the custom data is cut to at most its
		// first 1000 chars; the stack trace is always kept whole.
		if (rawDataString.length() + customData.length() > 204800) {//200kb
			rawDataString = rawDataString + "Crash report too long.\nFirst few characters:\n" + customData.substring(0, customData.length() > 1000 ? 1000 : customData.length());
		} else {
			rawDataString = rawDataString + customData;
		}
		form.a("raw", rawDataString);
		x request = new x.a_2().a(ACRA.getConfig().j()).a("POST", form.a()).a();
		try {
			// A false result from the response chain is raised like a transport error.
			if (!httpClient.a(request).a().a()) {
				throw new c_2("Non-positive status code");
			}
		} catch (final IOException e) {
			throw new c_2("Failed to send report", e);
		}
	}
}
