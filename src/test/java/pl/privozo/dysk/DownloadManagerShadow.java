/*
 * Extends Robolectric's DownloadManager shadow so that each query returns a dynamic proxy Cursor:
 * observer registration goes to one shared static list, requery runs the same query again into the
 * proxy's current rows, and every other call is passed on to those rows. enqueue and remove notify
 * that list after the base shadow has changed its downloads, and the resetter clears the list
 * between tests.
 */
package pl.privozo.dysk;

import android.app.DownloadManager;
import android.database.ContentObserver;
import android.database.Cursor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager, whose cursor also takes the content observer and the requery that the
 * file list uses on a device (Robolectric's own cursor throws there): as the download provider's cursor,
 * requery reads the downloads again, and its observers hear of each enqueue and remove.
 */
@Implements(DownloadManager.class)
public class DownloadManagerShadow extends ShadowDownloadManager {

    /**
     * Copy-on-write, so an observer may unregister from inside its own onChange while changed() is
     * iterating; static, so it is shared by all cursors.
     */
    private static final List<ContentObserver> observers = new CopyOnWriteArrayList<ContentObserver>();

    @Resetter
    public static void reset() {
        // Clears the base shadow's downloads too, so one test's downloads are gone before the next
        // begins.
        ShadowDownloadManager.reset();
        observers.clear();
    }

    /** Tells the cursors' observers that the downloads changed. */
    private static void changed() {
        for (ContentObserver observer : observers) {
            // selfChange false and no URI, so observers react as to any outside change.
            observer.dispatchChange(false, null);
        }
    }

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        // Notified after the base call, so an observer that requeries sees the new download.
        changed();
        return id;
    }

    @Implementation
    @Override
    protected int remove(long... ids) {
        int removed = super.remove(ids);
        changed();
        return removed;
    }

    @Implementation
    @Override
    protected Cursor query(final DownloadManager.Query query) {
        // A one-element array lets the handler lambda replace the rows on requery, since a lambda
        // can only capture effectively final locals.
        final Cursor[] rows = { super.query(query) };
        return (Cursor) Proxy.newProxyInstance(Cursor.class.getClassLoader(), new Class<?>[] { Cursor.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "registerContentObserver":
                            observers.add((ContentObserver) args[0]);
                            return null;
                        case "unregisterContentObserver":
                            observers.remove(args[0]);
                            return null;
                        case "requery":
                            // DownloadManagerShadow.super reaches the base query, not this
                            // override, so requery gets plain rows instead of another proxy.
                            rows[0] = DownloadManagerShadow.super.query(query);
                            return true;
                        default:
                            try {
                                return method.invoke(rows[0], args);
                            } catch (InvocationTargetException e) {
                                // Throws the cursor's own exception instead of the reflection
                                // wrapper, so callers see what the underlying cursor threw.
                                throw e.getCause();
                            }
                    }
                });
    }
}
