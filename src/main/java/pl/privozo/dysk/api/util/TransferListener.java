package pl.privozo.dysk.api.util;

/**
 * Each call carries the bytes of one operation, not a running total. Summing them is up to the
 * implementation.
 */
public interface TransferListener {

    /**
     * Called by stream wrapper to inform that the stream
     * has just transferred amount of data.
     *
     * @param count Amount of transferred data, in bytes.
     */
    public abstract void onBytesTransferred(final long count);

    /**
     * Called by stream wrapper reporting its internal errors.
     */
    public abstract void onError();

}
