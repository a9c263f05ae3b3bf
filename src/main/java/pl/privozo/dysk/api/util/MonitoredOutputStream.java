package pl.privozo.dysk.api.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrapping OutStream - sends statistics information (through TransferListener)
 * to its internal monitor (used e.g. for progress reporting).
 */
public final class MonitoredOutputStream extends OutputStream {

    private final OutputStream wrapped;
    private final TransferListener listener;

    /**
     * Creates new monitored output stream.
     *
     * @param wrappedStream Underlying output stream.
     * @param listener Listener informed about current stream state, errors,
     * etc.
     */
    public MonitoredOutputStream(final OutputStream wrappedStream, final TransferListener listener) {
        // Both arguments are required. Checking here makes a null fail at construction rather than
        // on the first write.
        if (wrappedStream == null) {
            throw new NullPointerException("null wrappedOutstr");
        }
        if (listener == null) {
            throw new NullPointerException("null outstrMonitor");
        }

        this.wrapped = wrappedStream;
        this.listener = listener;
    }

    @Override
    public final void write(final int singleByte) throws IOException {
        try {
            // The count is reported only after the wrapped write returns, so a failed write
            // reports onError and no bytes.
            wrapped.write(singleByte);

            // update accounting after successful transfer
            listener.onBytesTransferred(1);
        } catch (IOException ex) {
            listener.onError();
            throw ex;
        }
    }

    @Override
    public final void write(final byte[] data) throws IOException {
        try {
            wrapped.write(data);

            // update accounting after successful transfer
            listener.onBytesTransferred(data.length);
        } catch (IOException ex) {
            listener.onError();
            throw ex;
        }
    }

    @Override
    public final void write(final byte[] data, final int dataOffset, final int length) throws IOException {
        try {
            // The reported count is the requested length, since a write that returns has written
            // all of it.
            wrapped.write(data, dataOffset, length);

            // update accounting after successful transfer
            listener.onBytesTransferred(length);
        } catch (IOException ex) {
            listener.onError();
            throw ex;
        }
    }

    @Override
    public final void flush() throws IOException {
        try {
            // flush and close report only errors, never bytes.
            wrapped.flush();
        } catch (IOException ex) {
            listener.onError();
            throw ex;
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            wrapped.close();
        } catch (IOException ex) {
            listener.onError();
            throw ex;
        }
    }
}
