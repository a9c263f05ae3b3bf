package pl.privozo.dysk.android.services;

import android.content.Intent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.notification.FileUploadTask;

/**
 * Holds the current upload tasks and reports additions to a listener.
 */
public class UploadQueue {

    /**
     * A copy-on-write list lets findByFile and containsPath iterate a snapshot. Adds and removes
     * on other threads never cause a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<FileUploadTask> items = new CopyOnWriteArrayList<>();
    private static Listener listener;

    private UploadQueue() {
    }

    /**
     * Sets the listener that is told about added upload tasks.
     */
    public static synchronized void setListener(Listener listener) {
        UploadQueue.listener = listener;
    }

    public static synchronized void clearListener() {
        UploadQueue.listener = null;
    }

    /**
     * The task is added before the lock is taken. The listener is called under the class lock, so
     * setListener or clearListener cannot swap it mid-call. The callback runs on the caller's
     * thread.
     */
    static void addItem(FileUploadTask item) {
        items.add(item);

        synchronized (UploadQueue.class) {
            if(listener != null) listener.onItemAdded(item);
        }
    }

    /**
     * The refresh broadcast goes out only when the task was really in the list. Removing an absent
     * task does nothing.
     */
    public static void removeItem(FileUploadTask fileUploadTask) {
        if(items.remove(fileUploadTask)){
            OnetDiscApplication.getInstance().sendLocalBroadcast(
                    new Intent(ProxyService.refreshAction)
                    .putExtra("extra_content_changed", false)
                    .putExtra("extra_upload_progress_changed", true)
            );
        }
    }

    /**
     * Returns the first task whose file equals the argument, or null if there is none. file must
     * not be null.
     */
    public static FileUploadTask findByFile(File file) {
        FileUploadTask result = null;
        for (FileUploadTask item : items) {
            if (file.equals(item.file)) {
                result = item;
                break;
            }
        }

        return result;
    }

    public static boolean containsPath(String path) {
        boolean contains = false;
        for (FileUploadTask item : items) {
            if (item.file.getPath().equals(path)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static synchronized void notifyStateChanged(boolean stillProcessing) {
        if (listener != null) listener.onProgressChanged(stillProcessing);
    }

    /**
     * Paused tasks are removed from the shared list itself. The walk goes over a snapshot and
     * removes each task as an object, not by index, so removals on other threads cannot make it
     * overrun the list or remove the wrong task. Callers receive the live list.
     */
    public static List<FileUploadTask> getItems() {
        //Remove paused tasks before handing out the list
        for (FileUploadTask item : items)
            if(item.paused) items.remove(item);

        return items;
    }

    public static void clearItems() {
        items.clear();
    }

    public interface Listener {
        void onItemAdded(FileUploadTask item);

        void onProgressChanged(boolean stillProcessing);
    }
}
