/*
 * ContentObserver whose every change callback calls AutoUploadManager.triggerUpload, delivered on
 * the given Handler's thread.
 */
package pl.privozo.dysk.android.autoupload;

import android.database.ContentObserver;
import android.os.Handler;

public final class MediaObserver extends ContentObserver {

    public MediaObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
        AutoUploadManager.triggerUpload();
    }
}
