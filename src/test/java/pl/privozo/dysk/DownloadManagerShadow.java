package pl.privozo.dysk;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager, whose cursor also takes the content observer and the requery that the
 * file list uses on a device (Robolectric's own cursor throws there).
 */
@Implements(DownloadManager.class)
public class DownloadManagerShadow extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public void registerContentObserver(ContentObserver observer) {
            }

            @Override
            public void unregisterContentObserver(ContentObserver observer) {
            }

            @Override
            public boolean requery() {
                return true;
            }
        };
    }
}
