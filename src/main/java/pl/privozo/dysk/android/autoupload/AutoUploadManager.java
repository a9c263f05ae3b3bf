/*
 * Static entry points for automatic upload: triggerUpload checks canUpload and, only when it
 * passes, queues a wakeful run of AutoUploadService. canUpload and isStreamEnabled read the same
 * AUTO_UPLOAD_STREAM integer from user preferences, and the two service helpers start or stop
 * PersistentService through the application context.
 */
package pl.privozo.dysk.android.autoupload;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.OptionsDialog;
import pl.privozo.dysk.android.services.PersistentService;
import pl.privozo.dysk.android.util.AppUtils;

public final class AutoUploadManager {

    public static void triggerUpload() {
        if (canUpload()) {
            WakefulIntentService.sendWakefulWork(OnetDiscApplication.getInstance(), AutoUploadService.class);
        }
    }

    public static boolean isStreamEnabled() {
        return OnetDiscApplication.getInstance().userPrefs.getIntSetting(OptionsDialog.SettingsOption.AUTO_UPLOAD_STREAM) != 3;
    }

    /**
     * All four checks must pass: the network is available; the stream setting is not 3, and when
     * it is 2 Wi-Fi must be connected; streaming is allowed; and the "photo_taking" flag is false,
     * with a missing flag read as false. It is package-private so AutoUploadService.startIfNeeded
     * can reuse it.
     */
    static boolean canUpload() {
        final int sync;
        return !AppUtils.isNetworkUnavailable()
                && ((sync = OnetDiscApplication.getInstance().userPrefs.getIntSetting(OptionsDialog.SettingsOption.AUTO_UPLOAD_STREAM)) != 3
                && (sync != 2 || AppUtils.isWifiConnected()))
                && AppUtils.isStreamingAllowed()
                && !OnetDiscApplication.getInstance().userPrefs.userPrefs.getBoolean("photo_taking", false);

    }

    public static void stopPersistentService() {
        OnetDiscApplication.getInstance().stopService(new Intent(OnetDiscApplication.getInstance(), PersistentService.class));
    }

    public static void startPersistentService() {
        OnetDiscApplication.getInstance().startService(new Intent(OnetDiscApplication.getInstance(), PersistentService.class));
    }

}
