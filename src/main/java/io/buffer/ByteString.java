/*
 * Wraps a byte array that this class never modifies and offers Base64, lowercase hex and UTF-8
 * views of it. The ASCII case changes return a new instance only when some byte changes.
 * rangeEquals checks bounds and then compares bytes through Util, and write copies the bytes into
 * a Buffer as pooled segments. equals compares contents, and hashCode caches the array hash in the
 * hashCode field.
 */
package io.buffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable sequence of bytes.
 */
public class ByteString {
  private static final char[] HEX_DIGITS =
      { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  final byte[] data;
  transient int hashCode; // Lazily computed; 0 if unknown.

  ByteString(byte[] data) {
    this.data = data; // Trusted internal constructor doesn't clone data.
  }

  /** Returns this byte string encoded as Base64. */
  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  /** Returns this byte string encoded in hexadecimal. */
  public String hex() {
    char[] result = new char[data.length * 2];
    int c = 0;
    for (byte b : data) {
      // The shift is arithmetic, so the mask keeps only the high nibble: byte -1 gives (-1 >> 4) &
      // 0xf = 15 and -1 & 0xf = 15, which is "ff".
      result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
      result[c++] = HEX_DIGITS[b & 0xf];
    }
    return new String(result);
  }

  /** Constructs a new String by decoding the bytes as UTF-8. */
  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  /** Returns a byte string equal to this with ASCII 'A' to 'Z' lowered. */
  public ByteString toAsciiLowercase() {
    return shiftAscii('A', 'Z', 'a' - 'A');
  }

  /** Returns a byte string equal to this with ASCII 'a' to 'z' raised. */
  public ByteString toAsciiUppercase() {
    return shiftAscii('a', 'z', 'A' - 'a');
  }

  private ByteString shiftAscii(char from, char to, int shift) {
    byte[] result = data.clone();
    for (int i = 0; i < result.length; i++) {
      // Bytes are signed, so values above 0x7f are negative and never fall in the range; the
      // compound += narrows the sum back to a byte.
      if (result[i] >= from && result[i] <= to) result[i] += shift;
    }
    // When no byte changed, this same instance is returned rather than a new one.
    return Arrays.equals(result, data) ? this : new ByteString(result);
  }

  /** Returns the byte at {@code pos}. */
  public byte getByte(int pos) {
    return data[pos];
  }

  /** Returns the number of bytes in this ByteString. */
  public int size() {
    return data.length;
  }

  /** Returns a byte array containing a copy of the bytes in this {@code ByteString}. */
  public byte[] toByteArray() {
    return data.clone();
  }

  /** Appends a copy of these bytes to {@code buffer}, in segments of its own. */
  void write(Buffer buffer) {
    for (int offset = 0; offset < data.length; ) {
      Segment segment = SegmentPool.take();
      // Each segment takes at most Segment.SIZE bytes, and the last one takes the remainder.
      int byteCount = Math.min(Segment.SIZE, data.length - offset);
      System.arraycopy(data, offset, segment.data, 0, byteCount);
      segment.limit = byteCount;
      if (buffer.head == null) {
        // An empty buffer gets this segment as head, linked to itself both ways as a one-element
        // ring.
        buffer.head = segment.next = segment.prev = segment;
      } else {
        // Otherwise the segment is passed to push on head.prev, the last segment of the ring.
        buffer.head.prev.push(segment);
      }
      offset += byteCount;
    }
    // The size is added once, after every segment is linked; an empty array adds no segment.
    buffer.size += data.length;
  }

  /**
   * Returns true if the bytes of this in {@code [offset..offset+byteCount)} equal the bytes of
   * {@code other} in {@code [otherOffset..otherOffset+byteCount)}.
   */
  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // The lengths are compared by subtraction before Util reads the arrays, so a byteCount longer
    // than either array gives false instead of reading past the end.
    return offset <= data.length - byteCount
        && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    return o instanceof ByteString
        && ((ByteString) o).size() == data.length
        && ((ByteString) o).rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // A computed hash of 0 looks the same as "unknown", so such content recomputes its hash on
    // every call.
    return result != 0 ? result : (hashCode = Arrays.hashCode(data));
  }

  @Override public String toString() {
    return String.format("ByteString[size=%s data=%s]", data.length, hex());
  }
}
