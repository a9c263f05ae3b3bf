package pl.privozo.dysk.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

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
    	Bundle b = intent.getExtras();
    	if(b != null && b.containsKey("rootsUrl")) {
    		String rootsUrl = b.getString("rootsUrl");
    		if(rootsUrl != null) {
    	        io.branch.a.f builder = new io.branch.a.f(getApplicationContext(), rootsUrl);
    	        builder.f = true;
    	        builder.c = false;
    	        BranchLogListener listener = new BranchLogListener(this);
    	        builder.d = listener;
    	        boolean b2 = false;
    	        Context context = builder.b;
    	        String urlToShare = builder.a;
    	        io.branch.a.f.a_2 callback = builder.d;

    	        Intent intent2 = new Intent();
    	        intent2.setAction(Intent.ACTION_VIEW);
    	        intent2.setData(Uri.parse(urlToShare));
    	        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);

    	        // apps other than browsers that can open the link
    	        List<ResolveInfo> validAppList = new ArrayList<ResolveInfo>();
    	        for (ResolveInfo resolveInfo : activityList) {
    	            if (resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.toLowerCase().contains(".browser") && !resolveInfo.activityInfo.packageName.toLowerCase().contains(".chrome")) {
    	                validAppList.add(resolveInfo);
    	            }
    	        }

    	        if (validAppList.size() == 1) {
    	            String pkg_name = validAppList.get(0).activityInfo.packageName;
    	            intent2.setPackage(pkg_name);
    	            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            context.startActivity(intent2);
    	            if (callback != null) {
    	                callback.a(validAppList.get(0).activityInfo.applicationInfo.name, pkg_name);
    	            }
    	            b2 = true;
    	        }
    	        if (!b2) {
    	            Context finderContext = builder.b;
    	            String finderUrl = builder.a;
    	            String finderExtra = builder.e;
    	            io.branch.a.f.b_2 finderCallback = builder.new b_2((byte) 0);
    	            new io.branch.a.i.b_2(finderContext, finderUrl,
    	                    io.branch.a.i.a(finderContext, finderUrl, finderExtra), finderCallback).execute(new Void[0]);
    	        }
    		}
    	}
        
        (new Handler()).postDelayed(new FinishRunnable(this), 500);
    }	
}
