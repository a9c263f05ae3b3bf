package io.buffer;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

/**
 * Supplies a stream of bytes. Use this interface to read data from where ever
 * it's located: from the network, storage, or a buffer in memory. Sources may
 * be layered to transform supplied data, such as to decompress, decrypt, or
 * remove protocol framing.
 */
public interface Source extends Closeable {
  /**
   * Removes at least 1, and up to {@code byteCount} bytes from this source and
   * appends them to {@code sink}. Returns the number of bytes read, or -1 if
   * this is exhausted.
   */
  long read(Buffer sink, long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  /** Returns the timeout for this source. */
  Timeout timeout();

  /** Closes this source and releases the resources held by this source. It is an
   * error to read a closed source. It is safe to close a source more than once.
   *
   * @throws IOException if an I/O error occurred
   */
  @Override
  void close() throws IOException;
}
