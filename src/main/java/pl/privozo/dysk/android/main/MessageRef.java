/*
 * Mutable pair of a message reference and an account id; the constructor sets both public fields
 * directly.
 */
package pl.privozo.dysk.android.main;

/**
 * Mutable message ref and account id that PendingTransfer stores per local path.
 */
public final class MessageRef {
    public String msgRef = null;
    public String accountId = null;

    public MessageRef(String msgRef, String accountId) {
        this.msgRef = msgRef;
        this.accountId = accountId;
    }
}
