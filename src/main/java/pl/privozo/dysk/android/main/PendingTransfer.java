package pl.privozo.dysk.android.main;

import java.util.HashMap;

/**
 * Process-wide static state: one pending and one saved key/value/extra triple, plus path entries
 * mapped by key.
 */
public final class PendingTransfer {
    private static HashMap<String, PathEntry> entries = new HashMap<String, PathEntry>();
    static String pendingKey = null;
    static String pendingValue = null;
    static String pendingExtra = null;
    static String savedKey = null;
    static String savedValue = null;
    static String savedExtra = null;


    /**
     * Pending counts only when all three values are set.
     */
    static boolean hasPending() {
        return (pendingKey != null) && (pendingValue != null) && (pendingExtra != null);
    }

    static boolean isActive() {
        return false;
    }

    /**
     * Moves the pending triple into saved, overwriting any earlier saved values, then clears
     * pending.
     */
    static void commitPending() {
        savedKey = pendingKey;
        savedValue = pendingValue;
        savedExtra = pendingExtra;
        pendingKey = pendingValue = pendingExtra = null;
    }


    /**
     * Clears the saved triple only when name equals the saved key; a null name does nothing.
     */
    public static void forgetSaved(final String name) {
        if (savedKey != null
                && name != null
                && name.equals(savedKey)) {
            savedKey = savedValue = savedExtra= null;
        }
    }

    public static void register(final String key, final String first, final String second) {
        entries.put(key, new PathEntry(first, second));
    }

    public static void unregister(final String key) {
        entries.remove(key);
    }

    /**
     * null for unknown keys.
     */
    public static PathEntry lookup(final String key) {
        return (entries.containsKey(key) ? entries.get(key) : null);
    }
}
