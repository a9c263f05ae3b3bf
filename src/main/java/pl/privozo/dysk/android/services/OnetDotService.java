/*
 * Reports app focus events as usage statistics over HTTP. onFocusChanged records the focus flag
 * and, on gaining focus, starts this service with a got_focus intent from buildIntent, which puts
 * screen size, locale, network codes and timing into extras. doWakefulWork later turns those
 * extras, plus build and installation data, into query parameters and sends one GET through a
 * shared client. focusTimeMillis and blurTimeMillis are static state shared between the focus
 * callback and intent building.
 */
package pl.privozo.dysk.android.services;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.acra.util.Installation;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;

public class OnetDotService extends WakefulIntentService {

	private static final String serviceName = OnetDotService.class.getName();
	static volatile boolean appFocused = false;
	private static final Runnable refreshTask = new KeepAliveTask();
	/**
	 * One client serves every request; the static block below sets its timeouts and retry policy.
	 */
	private static final DefaultHttpClient httpClient;
    
	private static long blurTimeMillis;
	private static long focusTimeMillis;
	static {
		final org.apache.http.params.BasicHttpParams params = new org.apache.http.params.BasicHttpParams();
		// Both the read timeout and the connect timeout are 10000 ms, so a stalled stats server
		// holds the worker for about 10 s per attempt.
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		httpClient = new DefaultHttpClient(params);
		// Retries a failed request up to 2 more times, but never one whose request was already
		// fully sent.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(2, false));
		// Runs once when the class is first loaded, handing refreshTask to the application
		// scheduler with a 60000 ms delay.
		OnetDiscApplication.scheduleDelayed(refreshTask, 60000L);
        // -1 means nothing recorded yet; buildIntent then sends an empty blur field.
        blurTimeMillis = -1;
        focusTimeMillis = -1;
	}
	
	public OnetDotService() {
		super(serviceName);
	}

    public static void onFocusChanged(final boolean hasFocus) {
    	appFocused = hasFocus;
    	if (hasFocus) {
            OnetDiscApplication.getInstance().startService(buildIntent(FocusEvent.got_focus));
    	} else {
    		// Wall-clock time, sent as an absolute value in the next got_focus VT field;
    		// focusTimeMillis uses the monotonic clock instead.
    		blurTimeMillis = System.currentTimeMillis();
    	}
    }
	
    enum FocusEvent { got_focus, has_focus }
    
    static Intent buildIntent(final FocusEvent type) {
        // The event name becomes the intent action, which doWakefulWork sends back as VE and uses
        // to pick the parameter set.
        final Intent refreshIntent = new Intent(type.name());
        refreshIntent.setClass(OnetDiscApplication.getInstance(), OnetDotService.class);
        // System display metrics give the resolution extra; width 1080 and height 1920 give
        // "1080|1920".
        final Resources res = Resources.getSystem();
        final DisplayMetrics dm = res.getDisplayMetrics();
        refreshIntent.putExtra("resolution", dm.widthPixels + "|" + dm.heightPixels);
        if (type == FocusEvent.got_focus) {
            // Starts the interval that a later has_focus intent reports as VR.
            focusTimeMillis = SystemClock.elapsedRealtime();
            refreshIntent.putExtra("lang", Locale.getDefault().getLanguage());
            final Configuration c = res.getConfiguration();
            // A zero code becomes an empty field: mcc 260 with mnc 0 gives "260|".
            refreshIntent.putExtra("VM", ((c.mcc != 0) ? String.valueOf(c.mcc) : "") + "|" + 
            		((c.mnc != 0) ? String.valueOf(c.mnc) : "") );
            // Current time, application start time and last blur time joined by '|'; before any
            // blur the last field is empty.
            refreshIntent.putExtra("VT", System.currentTimeMillis() + "|" + OnetDiscApplication.startTime + "|" + 
            		(blurTimeMillis>=0 ? blurTimeMillis : ""));
        } else {
        	// Milliseconds since the last got_focus intent was built; both ends use
        	// elapsedRealtime, so wall-clock changes do not affect it.
        	refreshIntent.putExtra("VR", String.valueOf(SystemClock.elapsedRealtime() - focusTimeMillis));
        }
        return refreshIntent;
    }
    
	@Override
	protected final void doWakefulWork(final Intent intent) {
		// Name/value pairs, encoded in insertion order into the query string.
		final ArrayList map = new ArrayList(10);
        map.add( new org.apache.http.message.BasicNameValuePair("RT", "AppEvent") );
        map.add( new org.apache.http.message.BasicNameValuePair("VI", Installation.id(this)) );
        map.add( new org.apache.http.message.BasicNameValuePair("VE", intent.getAction()) );
        // got_focus sends device and session details; any other action sends only the resolution
        // and the focus duration.
        if (FocusEvent.got_focus.name().equals(intent.getAction())) {
            map.add( new org.apache.http.message.BasicNameValuePair("VP", Build.CPU_ABI) );
            map.add( new org.apache.http.message.BasicNameValuePair("VO", "android|" + Build.VERSION.RELEASE + "|" + intent.getStringExtra("lang")) );
            map.add( new org.apache.http.message.BasicNameValuePair("VS", intent.getStringExtra("resolution")) );
            map.add( new org.apache.http.message.BasicNameValuePair("VM", intent.getStringExtra("VM")) );
            map.add( new org.apache.http.message.BasicNameValuePair("VT", intent.getStringExtra("VT")) );
        } else {
            map.add( new org.apache.http.message.BasicNameValuePair("VW", intent.getStringExtra("resolution")) );
            map.add( new org.apache.http.message.BasicNameValuePair("VR", intent.getStringExtra("VR")) );        
        }
        try {
    		// The address is a setting: the system property dysk.stats.url, else the string stats_url.
    		final String uri = System.getProperty("dysk.stats.url", getString(R.string.stats_url))
    				+ URLEncoder.encode(Build.MODEL, "UTF-8") + "/&" + org.apache.http.client.utils.URLEncodedUtils.format(map, "UTF-8");
            // The model goes into the path URL-encoded (a space becomes '+'), then "/&" and the
            // encoded pairs, e.g. ".../Nexus+5/&RT=AppEvent&VI=...".
            final HttpGet request = new HttpGet(uri);
            // Consuming the entity releases the connection back to the shared client so the next
            // event can use it.
            org.apache.http.util.EntityUtils.consume(httpClient.execute(request).getEntity());
        } catch (IOException e) {
        	// statistics are best-effort; failures are ignored
    	}
	}
	
}
