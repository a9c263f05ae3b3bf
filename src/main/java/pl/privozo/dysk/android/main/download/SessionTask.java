package pl.privozo.dysk.android.main.download;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import pl.privozo.dysk.android.notification.ByteCounter;
import pl.privozo.dysk.android.services.UploadQueue;
import pl.privozo.dysk.api.TransferMonitor;

/**
 * Transfer task registered under one or more element names.
 * A task created for a single name gets its own counter; tasks created
 * for a list of names share one common counter.
 */
public abstract class SessionTask extends TransferMonitor
{
    final ByteCounter counter;
    private String key;
    private ArrayList<String> keys;
    /**
     * Static, so isTransferring and getCounter see the keys of every live task. Each element name
     * maps to the counter of the task that registered it last.
     */
    private final static ConcurrentHashMap<String, ByteCounter> counters = new ConcurrentHashMap<String, ByteCounter>();
    /**
     * One counter shared by every task built from a list of names; it is never replaced, so
     * progress of all such tasks adds up here.
     */
    private final static ByteCounter sharedCounter = new ByteCounter();

    SessionTask(String name)
    {
        counter = new ByteCounter();
        // Registering a name that is already present replaces the earlier task's counter for that
        // name.
        counters.put(name, counter);
        key = name;
        UploadQueue.notifyStateChanged(false);
    }

    public SessionTask(ArrayList<String> elemNames)
    {
        counter = sharedCounter;
        keys = new ArrayList<String>(elemNames.size());
        for (String elemName : elemNames)
        {
            counters.put(elemName, counter);
            keys.add(elemName);
        }
        UploadQueue.notifyStateChanged(false);
    }

    /**
     * Removes only the single-name key, and only while it still maps to this task's counter; a task
     * built from a list has no key, so for it this only sends the notification.
     */
    final void releaseCounter()
    {
        if (key != null)
            counters.remove(key, counter);
        UploadQueue.notifyStateChanged(false);
    }

    /**
     * Removes only the list keys still mapped to the shared counter; a single-name task has no
     * keys, so for it this only sends the notification.
     */
    final void releaseCounters()
    {
        if (keys != null)
        {
            for (String key : keys)
            {
                counters.remove(key, counter);
            }
        }

        UploadQueue.notifyStateChanged(false);
    }

    public static boolean isTransferring(String elemName)
    {
        return counters.containsKey(elemName);
    }

    public static ByteCounter getCounter(String elemName)
    {
        return counters.get(elemName);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Exactly one of key and keys is set, so calling both covers either
        // constructor.
        releaseCounter();
        releaseCounters();
        super.finalize();
    }

    public static void clearCounters()
    {
        // Drops the keys of every task at once; the counters themselves are left as they are.
        counters.clear();
    }
}
