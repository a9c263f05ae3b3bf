/*
 * Wraps an InputStream, forwarding every call to it and telling a TransferListener how many bytes
 * each read returned and when an operation throws an IOException. Byte counts are reported only
 * for reads. skip, mark and reset forward without reporting, so bytes re-read after reset are
 * counted again and skipped bytes are never counted.
 */
package pl.privozo.dysk.api.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapping InputStream - sends statistics information to its listener (used
 * e.g. for progress reporting).
 */
public final class MonitoredInputStream extends InputStream {

    /**
     * Dereferenced on every successful read and on every IOException, so it must not be null.
     */
    private final TransferListener listener;
    private final InputStream wrapped;

    /**
     * Creates new monitored input stream.
     *
     * @param wrappedInstr Data source.
     * @param listener Listener informed about transferred data and errors.
     */
    public MonitoredInputStream(final InputStream wrappedInstr, final TransferListener listener) {
        wrapped = wrappedInstr;
        this.listener = listener;
    }

    @Override
    public final int available() throws IOException {
        try {
            // Failures are reported to the listener first and then rethrown unchanged, a pattern
            // every throwing method here follows.
            return wrapped.available();
        } catch (IOException iOEx) {
            listener.onError();
            throw iOEx;
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            wrapped.close();
        } catch (IOException iOEx) {
            listener.onError();
            throw iOEx;
        }
    }

    @Override
    public final synchronized void mark(int readLimit) {
        wrapped.mark(readLimit);
    }

    @Override
    public final boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public final int read() throws IOException {
        try {
            int data = wrapped.read();

            // one byte was read unless the end of stream was reached
            if (data != -1) {
                listener.onBytesTransferred(1);
            }

            return data;
        } catch (IOException iOEx) {
            listener.onError();
            throw iOEx;
        }
    }

    @Override
    public final int read(byte[] blob) throws IOException {
        try {
            int data = wrapped.read(blob);

            // Only positive counts are reported: -1 at end of stream and 0 for an empty buffer
            // send nothing.
            if (data > 0) {
                listener.onBytesTransferred(data);
            }

            return data;
        } catch (IOException iOEx) {
            listener.onError();
            throw iOEx;
        }
    }

    @Override
    public final int read(byte[] blob, int off, int len) throws IOException {
        try {
            int data = wrapped.read(blob, off, len);

            // Reports the number actually read, which can be less than len; asking for 8192 bytes
            // and receiving 1000 reports 1000.
            if (data > 0) {
                listener.onBytesTransferred(data);
            }

            return data;
        } catch (IOException iOEx) {
            listener.onError();
            throw iOEx;
        }

    }

    @Override
    public final synchronized void reset() throws IOException {
        try {
            wrapped.reset();
        } catch (IOException iOEx) {
            listener.onError();
            throw iOEx;
        }
    }

    @Override
    public final long skip(long count) throws IOException {
        try {
            // Skipped bytes are not reported as transferred.
            return wrapped.skip(count);
        } catch (IOException iOEx) {
            listener.onError();
            throw iOEx;
        }
    }
}
