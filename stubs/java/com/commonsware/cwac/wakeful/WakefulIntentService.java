/*
 * Stands in for WakefulIntentService of CommonsWare's cwac-wakeful library
 * (com.commonsware.cwac:wakeful), which is not on Maven Central. Only the members the app calls:
 * sendWakefulWork takes a partial wake lock and starts the service; the IntentService's worker
 * thread runs doWakefulWork for each intent in turn and lets the lock go when the work ends.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";
    private static PowerManager.WakeLock lock;

    /**
     * The work of one intent, run on the service's worker thread while the wake lock is held.
     */
    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        getLock(context).acquire();
        context.startService(intent);
    }

    public static void sendWakefulWork(Context context, Class<?> serviceClass) {
        sendWakefulWork(context, new Intent(context, serviceClass));
    }

    public WakefulIntentService(String name) {
        super(name);
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A plain startService or a redelivered intent comes without the lock of sendWakefulWork.
        PowerManager.WakeLock wakeLock = getLock(this);
        if (!wakeLock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
            wakeLock.acquire();
        }
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock wakeLock = getLock(this);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
