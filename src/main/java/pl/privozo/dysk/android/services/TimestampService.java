/*
 * Polls the server once a minute on a private HandlerThread while the app is in the foreground.
 * onCreate starts the thread and posts the first run at once. Each run either stops the service or
 * does its work and posts itself again 60 seconds later, so each instance has only one chain of
 * runs. onDestroy removes the pending run before it quits the thread.
 */
package pl.privozo.dysk.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.autoupload.AutoUploadService;
import pl.privozo.dysk.api.data.response.UserTimestampsStatus;

/**
 * Runs while an activity of the app is in the foreground (BaseActivity starts it on resume): once a
 * minute, on its own thread, it asks the server for the user's timestamps and refreshes the tree
 * cache when the files or the public links changed since the cached ones, and gives auto upload
 * its chance to run. It stops itself once no activity is in the foreground.
 */
public class TimestampService extends Service implements Runnable {

    private HandlerThread thread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(TimestampService.class.getName());
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts while the service lives add no second loop, since only onCreate posts
        // the first run; after a kill the service is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public final void run() {
        if (!BaseActivity.isForeground()) {
            // Returning without reposting ends the chain, and onDestroy then quits the thread.
            stopSelf();
            return;
        }
        // Without a session the client's getSession would log out, so only a logged-in client asks.
        if (OnetDiscApplication.apiClient.isLoggedIn()) {
            try {
                final UserTimestampsStatus timestamps = OnetDiscApplication.apiClient.getUserTimestamps();
                // Only strictly newer stamps trigger a refresh; equal ones mean the cache already
                // matches the server.
                if (timestamps.getLastModTimestamp() > ProxyService.getTreeTimestamp()
                        || timestamps.getLastPublinksTimestamp() > ProxyService.getPublicLinksTimestamp()) {
                    ProxyService.refresh();
                }
            } catch (Exception e) {
                // a failed poll is retried on the next one
            }
        }
        AutoUploadService.startIfNeeded();
        handler.postDelayed(this, 60000);
    }

    @Override
    public void onDestroy() {
        // Removed first, so no run stays queued on a looper that is quitting.
        handler.removeCallbacks(this);
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
