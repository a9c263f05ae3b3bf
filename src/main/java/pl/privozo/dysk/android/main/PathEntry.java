package pl.privozo.dysk.android.main;

/**
 * Mutable pair of strings that PendingTransfer stores per key.
 */
public final class PathEntry {
    public String first = null;
    public String second = null;

    public PathEntry(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
