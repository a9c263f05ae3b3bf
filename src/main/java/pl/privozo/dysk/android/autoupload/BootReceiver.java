package pl.privozo.dysk.android.autoupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.privozo.dysk.android.OnetDiscApplication;

/**
 * Starts an upload run only when apiClient reports availability and the stream option is not 3.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OnetDiscApplication.apiClient.connect(true) && AutoUploadManager.isStreamEnabled()) {
            AutoUploadManager.triggerUpload();
        }
    }

}
