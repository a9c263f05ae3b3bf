/*
 * Plain mutable pair of transferred and total byte counts.
 */
package pl.privozo.dysk.android.notification;

public final class ByteCounter {

    public long transferredBytes;
    public long totalBytes;

    public ByteCounter() {
    }
}
