// Stand-in for Branch Roots' io.branch.roots.Roots (io.branch.roots.sdk.android:Roots is not on Maven Central):
// opens a link in the one app other than a browser that takes it and reports onAppLaunched; else hands the
// link to whatever opens it and reports onFallbackUrlOpened (the real library first reads the page's App Links
// tags over the network, which this stand-in leaves out).
package io.branch.roots;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Roots {
    public interface IRootsEvents {
        void onAppLaunched(String appName, String packageName);

        void onFallbackUrlOpened(String url);

        void onPlayStoreOpened(String appName, String packageName);
    }

    private final Context context;
    private final String url;
    private boolean alwaysFallbackToPlayStore;
    private IRootsEvents callback;

    public Roots(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public Roots setAlwaysFallbackToPlayStore(boolean alwaysFallbackToPlayStore) {
        this.alwaysFallbackToPlayStore = alwaysFallbackToPlayStore;
        return this;
    }

    public Roots setRootsConnectionEventsCallback(IRootsEvents callback) {
        this.callback = callback;
        return this;
    }

    public void connect() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY)) {
            String pkg = info.activityInfo == null ? null : info.activityInfo.packageName.toLowerCase(Locale.ROOT);
            if (pkg != null && !pkg.contains(".browser") && !pkg.contains(".chrome")) {
                apps.add(info);
            }
        }
        if (apps.size() == 1) {
            String pkg = apps.get(0).activityInfo.packageName;
            context.startActivity(intent.setPackage(pkg));
            if (callback != null) {
                callback.onAppLaunched(apps.get(0).loadLabel(context.getPackageManager()).toString(), pkg);
            }
        } else if (!alwaysFallbackToPlayStore && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            if (callback != null) {
                callback.onFallbackUrlOpened(url);
            }
        }
    }
}
