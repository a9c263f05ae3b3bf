/*
 * Exposes a prefix of a Buffer as an immutable ByteString without copying bytes: it keeps the
 * buffer's segment arrays and marks those segments shared. A directory maps logical offsets to
 * segments, and getByte, rangeEquals and equals find a segment by binary search over its
 * cumulative ends. Operations that need contiguous bytes, such as hex or utf8, first copy
 * everything into a plain ByteString.
 */
package io.buffer;

import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
  final transient byte[][] segments;
  /**
   * The first half holds the cumulative end offset of each segment, the second half holds the
   * start position of each segment within its byte array.
   */
  final transient int[] directory;

  public SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      // An empty segment would repeat a cumulative end in the directory and confuse the binary
      // search.
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment. This should not happen!
      }
      offset += s.limit - s.pos;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    segments = new byte[segmentCount][];
    // For example, a 3-byte segment at pos 5 followed by a 4-byte segment at pos 0 gives directory
    // [3, 7, 5, 0].
    directory = new int[segmentCount * 2];
    offset = 0;
    segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentCount] = s.data;
      offset += s.limit - s.pos;
      directory[segmentCount] = offset;
      directory[segments.length + segmentCount] = s.pos;
      // The byte string now reads these arrays, so the buffer must treat them as shared.
      s.shared = true;
      segmentCount++;
    }
  }

  @Override public String base64() {
    return toByteString().base64();
  }

  @Override public String hex() {
    return toByteString().hex();
  }

  @Override public String utf8() {
    return toByteString().utf8();
  }

  @Override public ByteString toAsciiLowercase() {
    return toByteString().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return toByteString().toAsciiUppercase();
  }

  @Override public byte getByte(int pos) {
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    // With directory [3, 7, 5, 0], pos 4 lies 1 byte into segment 1, which starts at array index
    // 0, so it reads index 1. pos 2 reads index 2 + 5 = 7 of segment 0.
    return segments[segment][(pos - segmentOffset) + segmentPos];
  }

  private int segmentIndex(int pos) {
    // Search for pos in the directory. If we find an exact match we return the next segment. If we
    // fall between two segments we return the segment after the gap.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];
    int segmentOffset = 0;

    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segmentPos = directory[segmentCount + s];
      int nextSegmentOffset = directory[s];
      // Each segment contributes its end minus the previous end, read from its start position.
      System.arraycopy(segments[s], segmentPos, result, segmentOffset,
          nextSegmentOffset - segmentOffset);
      segmentOffset = nextSegmentOffset;
    }

    return result;
  }

  @Override void write(Buffer buffer) {
    int segmentOffset = 0;

    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int segmentPos = directory[segmentCount + s];
      int nextSegmentOffset = directory[s];

      // Each new segment wraps the same array as a non-owner, so the receiving buffer shares the
      // bytes and cannot append into them. Its limit is the start plus this segment's length.
      Segment segment = new Segment(segments[s], segmentPos, segmentPos + nextSegmentOffset
          - segmentOffset);
      // An empty buffer gets a one-node circular list; otherwise the segment is pushed after the
      // tail, head.prev.
      if (buffer.head == null) {
        buffer.head = segment.next = segment.prev = segment;
      } else {
        buffer.head.prev.push(segment);
      }

      segmentOffset = nextSegmentOffset;
    }

    buffer.size += segmentOffset;
  }

  @Override public boolean rangeEquals(
      int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset <= size() - byteCount
        && otherOffset <= other.length - byteCount) {
      for (int i = segmentIndex(offset); byteCount > 0; i++) {
        int segmentOffset = i == 0 ? 0 : directory[i - 1];
        int segmentPos = offset - segmentOffset + directory[segments.length + i];
        // The min expression reduces to directory[i] - offset, the bytes left in segment i from
        // offset. Out-of-range requests return false rather than throwing.
        int segmentByteCount = Math.min(byteCount, (directory[i] - segmentOffset) + segmentOffset
            - offset);
        if (!Util.arrayRangeEquals(
                segments[i], segmentPos, other, otherOffset, segmentByteCount)) {
          return false;
        }
        offset += segmentByteCount;
        otherOffset += segmentByteCount;
        byteCount -= segmentByteCount;
      }
      return true;
    }

    return false;
  }

  private ByteString toByteString() {
    return new ByteString(toByteArray());
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      // Any ByteString of equal size is compared chunk by chunk through its own rangeEquals, so a
      // segmented string and a flat one with the same bytes are equal.
      if (that.size() == size()) {
        int offset = 0;
        int otherOffset = 0;
        int byteCount = size();
        if (offset > size() - byteCount) {
          return false;
        }
        // Compare each of our segments against the matching range of the other byte string.
        for (int i = segmentIndex(offset); byteCount > 0; i++) {
          int segmentOffset = i == 0 ? 0 : directory[i - 1];
          int segmentByteCount = Math.min(byteCount, (directory[i] - segmentOffset) + segmentOffset
              - offset);
          int segmentPos = offset - segmentOffset + directory[segments.length + i];
          if (!that.rangeEquals(otherOffset, segments[i], segmentPos, segmentByteCount)) {
            return false;
          }
          offset += segmentByteCount;
          otherOffset += segmentByteCount;
          byteCount -= segmentByteCount;
        }
        return true;
      }
    }
    return false;
  }

  @Override public int hashCode() {
    int result = this.hashCode;
    // Zero means not yet computed. The result starts at 1 and becomes 31 * result + byte over all
    // bytes in order, matching Arrays.hashCode over the flat array.
    if (result == 0) {
      result = 1;

      for (int s = 0, segmentCount = segments.length, segmentOffset = 0; s < segmentCount; s++) {
        byte[] segment = segments[s];
        int segmentPos = directory[segmentCount + s];
        int nextSegmentOffset = directory[s];

        int segmentLimit = segmentPos + (nextSegmentOffset - segmentOffset);
        for (int i = segmentPos; i < segmentLimit; i++) {
          result = result * 31 + segment[i];
        }

        segmentOffset = nextSegmentOffset;
      }

      this.hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    return toByteString().toString();
  }
}
