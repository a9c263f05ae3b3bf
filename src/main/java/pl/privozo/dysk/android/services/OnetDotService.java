package pl.privozo.dysk.android.services;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import b.a.a.c.c.h;
import b.a.a.i.b.k;
import b.a.a.i.b.l;
import b.a.a.l.c_2;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.acra.e.f;

import pl.privozo.dysk.android.OnetDiscApplication;

/**
 * Reports app focus events as statistics requests. Delivery is best-effort: an IOException drops
 * the event.
 */
public class OnetDotService extends WakefulIntentService {

	private static final String serviceName = OnetDotService.class.getName();
	static volatile boolean appFocused = false;
	private static final Runnable refreshTask = new KeepAliveTask();
	private static final k httpClient;
    
	private static long blurTimeMillis;
	private static long focusTimeMillis;
	static {
		final b.a.a.l.b_2 params = new b.a.a.l.b_2();
		c_2.c(params, 10000);
		c_2.a(params, 10000);
		httpClient = new k(params);
		httpClient.a(new l(2));
		OnetDiscApplication.scheduleDelayed(refreshTask, 60000L);
        blurTimeMillis = -1;
        focusTimeMillis = -1;
	}
	
	public OnetDotService() {
		super(serviceName);
	}

    /**
     * Gaining focus sends a got_focus event. Losing focus only records the wall-clock blur time,
     * which the next got_focus reports in VT.
     */
    public static void onFocusChanged(final boolean hasFocus) {
    	appFocused = hasFocus;
    	if (hasFocus) {
            OnetDiscApplication.getInstance().startService(buildIntent(FocusEvent.got_focus));
    	} else {
    		blurTimeMillis = System.currentTimeMillis();
    	}
    }
	
    enum FocusEvent { got_focus, has_focus }
    
    /**
     * The event name becomes the intent action, and doWakefulWork branches on it.
     */
    static Intent buildIntent(final FocusEvent type) {
        final Intent refreshIntent = new Intent(type.name());
        refreshIntent.setClass(OnetDiscApplication.getInstance(), OnetDotService.class);
        final Resources res = Resources.getSystem();
        final DisplayMetrics dm = res.getDisplayMetrics();
        refreshIntent.putExtra("resolution", dm.widthPixels + "|" + dm.heightPixels);
        if (type == FocusEvent.got_focus) {
            // This uses the elapsed-realtime clock, so later VR values are unaffected by
            // wall-clock changes. Focus at 5000 and an event at 65000 gives VR "60000".
            focusTimeMillis = SystemClock.elapsedRealtime();
            refreshIntent.putExtra("lang", Locale.getDefault().getLanguage());
            final Configuration c = res.getConfiguration();
            // A zero mcc or mnc is sent as an empty field, so 260 and 0 give "260|".
            refreshIntent.putExtra("VM", ((c.mcc != 0) ? String.valueOf(c.mcc) : "") + "|" + 
            		((c.mnc != 0) ? String.valueOf(c.mnc) : "") );
            // "now|startTime|blur". The blur field stays empty until focus is first lost.
            refreshIntent.putExtra("VT", System.currentTimeMillis() + "|" + OnetDiscApplication.startTime + "|" + 
            		(blurTimeMillis>=0 ? blurTimeMillis : ""));
        } else {
        	// If no got_focus was built yet, focusTimeMillis is -1, so VR is the elapsed time plus
        	// 1.
        	refreshIntent.putExtra("VR", String.valueOf(SystemClock.elapsedRealtime() - focusTimeMillis));
        }
        return refreshIntent;
    }
    
	@Override
	protected final void doWakefulWork(final Intent intent) {
		final ArrayList map = new ArrayList(10);
        map.add( new b.a.a.k.l("RT", "AppEvent") );
        map.add( new b.a.a.k.l("VI", f.a(this)) );
        map.add( new b.a.a.k.l("VE", intent.getAction()) );
        // Only got_focus intents carry the lang, VM and VT extras. Other events send the
        // resolution as VW instead of VS.
        if (FocusEvent.got_focus.name().equals(intent.getAction())) {
            map.add( new b.a.a.k.l("VP", Build.CPU_ABI) );
            map.add( new b.a.a.k.l("VO", "android|" + Build.VERSION.RELEASE + "|" + intent.getStringExtra("lang")) );
            map.add( new b.a.a.k.l("VS", intent.getStringExtra("resolution")) );
            map.add( new b.a.a.k.l("VM", intent.getStringExtra("VM")) );
            map.add( new b.a.a.k.l("VT", intent.getStringExtra("VT")) );
        } else {
            map.add( new b.a.a.k.l("VW", intent.getStringExtra("resolution")) );
            map.add( new b.a.a.k.l("VR", intent.getStringExtra("VR")) );        
        }
        try {
    		final String uri = "http://stats.example/_s/counter/1?DV=app_android/"
    				+ URLEncoder.encode(Build.MODEL, "UTF-8") + "/&" + b.a.a.c.f.f.a(map, "UTF-8");
            final h request = new h(uri);
            b.a.a.o.f.a(httpClient.a(request).b());
        } catch (IOException e) {
        	// statistics are best-effort; failures are ignored
    	}
	}
	
}
