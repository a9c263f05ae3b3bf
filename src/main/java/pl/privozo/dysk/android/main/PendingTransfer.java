package pl.privozo.dysk.android.main;

import java.util.HashMap;

/**
 * Process-wide static state: one pending and one saved attachment/msgref/account id triple, plus
 * message refs mapped by local path.
 */
public final class PendingTransfer {
    private static HashMap<String, MessageRef> entries = new HashMap<String, MessageRef>();
    static String pendingAttachment = null;
    static String pendingMsgRef = null;
    static String pendingAccountId = null;
    static String savedAttachment = null;
    static String savedMsgRef = null;
    static String savedAccountId = null;


    /**
     * Pending counts only when all three values are set.
     */
    static boolean hasPending() {
        return (pendingAttachment != null) && (pendingMsgRef != null) && (pendingAccountId != null);
    }

    static boolean isActive() {
        return false;
    }

    /**
     * Moves the pending triple into saved, overwriting any earlier saved values, then clears
     * pending.
     */
    static void commitPending() {
        savedAttachment = pendingAttachment;
        savedMsgRef = pendingMsgRef;
        savedAccountId = pendingAccountId;
        pendingAttachment = pendingMsgRef = pendingAccountId = null;
    }


    /**
     * Clears the saved triple only when name equals the saved attachment; a null name does nothing.
     */
    public static void forgetSaved(final String name) {
        if (savedAttachment != null
                && name != null
                && name.equals(savedAttachment)) {
            savedAttachment = savedMsgRef = savedAccountId= null;
        }
    }

    public static void register(final String key, final String msgRef, final String accountId) {
        entries.put(key, new MessageRef(msgRef, accountId));
    }

    public static void unregister(final String key) {
        entries.remove(key);
    }

    /**
     * null for unknown keys.
     */
    public static MessageRef lookup(final String key) {
        return (entries.containsKey(key) ? entries.get(key) : null);
    }
}
