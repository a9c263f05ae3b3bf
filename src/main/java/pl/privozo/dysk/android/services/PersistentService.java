/*
 * Watches the media store for new images and videos and lets a MediaObserver react to them for as
 * long as the service lives. onCreate registers one observer on both content URIs, onStartCommand
 * decides whether the service stays alive, and onDestroy removes the observer again, so the
 * registrations never outlive the service.
 */
package pl.privozo.dysk.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import pl.privozo.dysk.android.autoupload.AutoUploadManager;
import pl.privozo.dysk.android.autoupload.MediaObserver;

/**
 * Keeps a MediaObserver registered on the media store's images and videos while auto upload is
 * on, so that every new photo or video starts an auto-upload run. Started after login and when the
 * option is switched on, stopped on logout and when it is switched off.
 */
public class PersistentService extends Service {

    private MediaObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so the observer's Handler delivers its callbacks
        // there.
        observer = new MediaObserver(new Handler());
        // true also reports changes to rows below the URI, such as single items.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    /**
     * The client starts this service after every login, so it stops itself when the auto-upload
     * option is off.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!AutoUploadManager.isStreamEnabled()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the observer again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
