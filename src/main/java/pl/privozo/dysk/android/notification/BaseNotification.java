/*
 * Shared base for the app's notifications: each instance gets its own NotificationCompat.Builder,
 * preset to auto-cancel, use the app icon and open MainActivity on tap, plus an id from
 * AppUtils.nextRandomInt. The application, NotificationManager and content PendingIntent are
 * static and created once, when the class loads.
 */
package pl.privozo.dysk.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import pl.privozo.dysk.R;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.MainActivity;
import pl.privozo.dysk.android.util.AppUtils;

public abstract class BaseNotification {

    public static final OnetDiscApplication app = OnetDiscApplication.getInstance();

    public static final NotificationManager notificationManager = (NotificationManager) app
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * FLAG_CANCEL_CURRENT applies only at class load; every instance then reuses this one
     * PendingIntent.
     */
    private static final PendingIntent contentIntent = PendingIntent.getActivity(app, 0,
            new Intent(app, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

    public final NotificationCompat.Builder builder = new NotificationCompat.Builder(app);

    public final int notificationId = AppUtils.nextRandomInt();

    protected BaseNotification() {
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon);
    }
}
