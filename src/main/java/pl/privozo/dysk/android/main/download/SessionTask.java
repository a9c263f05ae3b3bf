package pl.privozo.dysk.android.main.download;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import pl.privozo.dysk.android.notification.ByteCounter;
import pl.privozo.dysk.android.services.UploadQueue;
import pl.privozo.dysk.api.TransferMonitor;

/**
 * Transfer task registered under one or more session keys.
 * A task created for a single name gets its own counter; tasks created
 * for a list of names share one common counter.
 */
public abstract class SessionTask extends TransferMonitor
{
    final ByteCounter session;
    private String sessionKey;
    private ArrayList<String> sessionKeys;
    /**
     * Static, so hasSession and getSession see the keys of every live task. Each element name maps
     * to the counter of the task that registered it last.
     */
    private final static ConcurrentHashMap<String, ByteCounter> sessions = new ConcurrentHashMap<String, ByteCounter>();
    /**
     * One counter shared by every task built from a list of names; it is never replaced, so
     * progress of all such tasks adds up here.
     */
    private final static ByteCounter sharedSession = new ByteCounter();

    SessionTask(String name)
    {
        session = new ByteCounter();
        // Registering a name that is already present replaces the earlier task's counter for that
        // name.
        sessions.put(name, session);
        sessionKey = name;
        UploadQueue.notifyStateChanged(false);
    }

    public SessionTask(ArrayList<String> elemNames)
    {
        session = sharedSession;
        sessionKeys = new ArrayList<String>(elemNames.size());
        for (String elemName : elemNames)
        {
            sessions.put(elemName, session);
            sessionKeys.add(elemName);
        }
        UploadQueue.notifyStateChanged(false);
    }

    /**
     * Removes only the single-name key, and only while it still maps to this task's counter; a task
     * built from a list has no sessionKey, so for it this only sends the notification.
     */
    final void releaseSession()
    {
        if (sessionKey != null)
            sessions.remove(sessionKey, session);
        UploadQueue.notifyStateChanged(false);
    }

    /**
     * Removes only the list keys still mapped to the shared counter; a single-name task has no
     * sessionKeys, so for it this only sends the notification.
     */
    final void releaseSessions()
    {
        if (sessionKeys != null)
        {
            for (String sessionKey : sessionKeys)
            {
                sessions.remove(sessionKey, session);
            }
        }

        UploadQueue.notifyStateChanged(false);
    }

    public static boolean hasSession(String elemName)
    {
        return sessions.containsKey(elemName);
    }

    public static ByteCounter getSession(String sessionName)
    {
        return sessions.get(sessionName);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Exactly one of sessionKey and sessionKeys is set, so calling both covers either
        // constructor.
        releaseSession();
        releaseSessions();
        super.finalize();
    }

    public static void clearSessions()
    {
        // Drops the keys of every task at once; the counters themselves are left as they are.
        sessions.clear();
    }
}
