/*
 * Base for background API tasks that show progress in the notification bar and keep the CPU awake
 * while they work. The constructor prepares state shared with subclasses: a random notification
 * id, the notification manager, user preferences and a builder whose tap opens MainActivity.
 * performRequest holds a partial wake lock around the subclass's runTask and releases it however
 * runTask ends.
 */
package pl.privozo.dysk.android.main.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat.Builder;

import java.io.IOException;
import java.util.Random;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.ApiAsyncTask;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.UserPreferences;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.api.ApiRequestException;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

/**
 * A common ancestor for download tasks showing their progress in notification bar
 */
abstract class NotificationTask<Params, Progress, Result> extends ApiAsyncTask<Params, Progress, Result>{

    protected static final String TAG = NotificationTask.class.getName();
    /**
     * Shared by all instances; in this class it only picks notification ids.
     */
    protected static final Random random = new Random();

    /**
     * Drawn once per task so that concurrent tasks post separate notifications; two tasks collide
     * only if their random ints happen to match.
     */
    protected final int notificationId = random.nextInt();
    protected OnetDiscApplication application;
    protected NotificationManager notificationManager;
    protected UserPreferences userPrefs;
    protected Builder builder;
    protected PendingIntent pendingIntent;
    private PowerManager.WakeLock wakeLock;

    NotificationTask() {
        super();
        application = OnetDiscApplication.getInstance();
        notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        userPrefs = application.userPrefs;
        builder = new Builder(application);
        Intent mainActivityIntent = new Intent(application, MainActivity.class);
        // Tapping the notification starts MainActivity; every task uses request code 0.
        pendingIntent = PendingIntent.getActivity(application, 0, mainActivityIntent , Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.notification_icon);
        // A partial lock keeps the CPU running with the screen off. It is created here but held
        // only during performRequest.
        wakeLock = ((PowerManager)application.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NotificationTask.class.getName());
    }


    @Override
    protected final Result performRequest(Params... params) throws IOException, XmlSerializationException, RequestDataValidationException, ApiRequestException {
        // Acquire and release are paired in try/finally, so an exception from runTask can't leave
        // the lock held.
        wakeLock.acquire();
        try {
            return runTask(params);
        } finally {
            wakeLock.release();
        }
    }

    /**
     * Subclasses do their work here, already under the wake lock, and can post progress through
     * builder, notificationManager and notificationId.
     */
    protected abstract Result runTask(Params... params)  throws IOException, XmlSerializationException, RequestDataValidationException, ApiRequestException;

}
