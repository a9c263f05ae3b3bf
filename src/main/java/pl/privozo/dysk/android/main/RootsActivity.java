/*
 * Opens a Roots app link taken from the rootsUrl extra, with no Play Store fallback and
 * BranchLogListener receiving connection events, then finishes itself half a second later.
 * onCreate routes the launch intent through onNewIntent, so both entry paths behave the same.
 */
package pl.privozo.dysk.android.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import io.branch.roots.Roots;
import pl.privozo.dysk.R;

public class RootsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roots); 
	    onNewIntent(getIntent());
	}
	
    @Override
    public void onNewIntent(Intent intent) {    
    	// The delayed finish is scheduled even when the extra is missing or null.
    	Bundle b = intent.getExtras();
    	if(b != null && b.containsKey("rootsUrl")) {
    		String rootsUrl = b.getString("rootsUrl");
    		if(rootsUrl != null) {
    	        Roots builder = new Roots(getApplicationContext(), rootsUrl);
    	        builder.setAlwaysFallbackToPlayStore(false);
    	        BranchLogListener listener = new BranchLogListener(this);
    	        builder.setRootsConnectionEventsCallback(listener);
    	        builder.connect();
    		}
    	}
        
        (new Handler()).postDelayed(new FinishRunnable(this), 500);
    }	
}
