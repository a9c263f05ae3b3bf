/*
 * Builds an HTTP form from an ACRA crash report and posts it synchronously with OkHttp to the form
 * URI in the ACRA configuration. The form carries the installation id, an optional piece cut from
 * the stack trace's first line, and one text block with package, version, device, date, trace and
 * custom data. The one client is created with the sender, given its timeouts in the constructor,
 * and reused by every send.
 */
package pl.droidsonroids.crashreport;

import android.os.Build;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Sends an ACRA report as one form POST. Failures of either the response check or the IO surface
 * as ReportSenderException.
 */
public final class CrashReportSender implements ReportSender {

	// Instantiate this once
	private final OkHttpClient httpClient = new OkHttpClient();

	public CrashReportSender() {
		// The same 20000 ms (20 s) is applied to three timeouts of the client.
		long millis = 20000;
		
		httpClient.setConnectTimeout(millis, TimeUnit.MILLISECONDS);
		httpClient.setReadTimeout(millis, TimeUnit.MILLISECONDS);
		httpClient.setWriteTimeout(millis, TimeUnit.MILLISECONDS);
	}

	@Override
	public final void send(CrashReportData report) throws ReportSenderException {
		FormEncodingBuilder form = new FormEncodingBuilder();
		form.add("userID", report.get(ReportField.INSTALLATION_ID));
		String stackTrace = report.get(ReportField.STACK_TRACE);
		// The contact value runs from the first space to the first newline, leading space
		// included. For example, "java.lang.Error: boom\n..." has its space at 16 and its newline
		// at 21, which gives " boom". The value is left out when either character is missing or
		// the newline comes first.
		int contactBegin = stackTrace.indexOf(' ');
		int contactEnd = stackTrace.indexOf('\n');
		if (contactEnd > contactBegin && contactBegin >= 0) {
			form.add("contact", stackTrace.substring(contactBegin, contactEnd));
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
		// The limit counts characters, not bytes. For example, 5,000 characters of details plus
		// 300,000 of custom data exceed 204,800, so only the first 1,000 custom characters are
		// kept, after a notice line.
		if (rawDataString.length() + customData.length() > 204800) {//200kb
			rawDataString = rawDataString + "Crash report too long.\nFirst few characters:\n" + customData.substring(0, customData.length() > 1000 ? 1000 : customData.length());
		} else {
			rawDataString = rawDataString + customData;
		}
		form.add("raw", rawDataString);
		Request request = new Request.Builder().url(ACRA.getConfig().formUri()).post(form.build()).build();
		try {
			if (!httpClient.newCall(request).execute().isSuccessful()) {
				throw new ReportSenderException("Non-positive status code");
			}
		} catch (final IOException e) {
			throw new ReportSenderException("Failed to send report", e);
		}
	}
}
