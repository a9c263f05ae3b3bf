/*
 * Fixed-size chunk that serves as a node in a buffer's circular doubly linked list or in the
 * pool's singly linked list, with pos to limit marking its readable bytes. Fresh segments own
 * their array. The other constructors share it and mark both sides shared, so neither may be
 * recycled or rewritten, and only an owner may receive bytes through writeTo.
 */
package io.buffer;

/**
 * A segment of a buffer.
 *
 * <p>Each segment in a buffer is a linked list node referencing the following and
 * preceding segments in the buffer.
 *
 * <p>Each segment in the pool is a singly-linked list node referencing the rest of
 * segments in the pool.
 *
 * <p>The underlying byte arrays of segments may be shared between buffers and byte strings.
 * When a segment's byte array is shared the segment may not be recycled, nor may its byte data be
 * changed. The lone exception is that the owner segment is allowed to append to the segment,
 * writing data at {@code limit} and beyond. There is a single owning segment for each byte array.
 * Positions, limits, prev, and next references are not shared.
 */
final class Segment {
  /** The size in bytes of this segment. */
  static final int SIZE = 2048;

  /**
   * The next segment in a linked or circularly-linked list. For example, all of the segments
   * in the pool are linked together in a singly-linked list.
   */
  Segment next;

  /**
   * The previous segment in a circularly-linked list. For example, all of the segments
   * in a buffer are chained together with this prev/next structure.
   */
  Segment prev;

  /**
   * The data contained by this segment. Recycled and shared segments may have
   * distinct {@code pos} and {@code limit} values.
   */
  final byte[] data;

  /**
   * The next byte of application data byte to read in this segment.
   */
  int pos;

  /**
   * The first byte of available data ready to be written to.
   */
  int limit;

  /**
   * True if other segments or byte strings use the same byte array.
   */
  boolean shared;

  /**
   * True if this segment owns the byte array and can append to it, extending {@code limit}.
   */
  boolean owner;

  Segment() {
    this.data = new byte[SIZE];
    this.owner = true;
    this.shared = false;
  }

  /**
   * Marks the source shared too, since both now read the same array and the source must no longer
   * be recycled or rewritten in place.
   */
  Segment(Segment shareFrom) {
    this(shareFrom.data, shareFrom.pos, shareFrom.limit);
    shareFrom.shared = true;
  }

  Segment(byte[] data, int pos, int limit) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    // A wrapped array is never owned, so writeTo refuses such a segment as a sink.
    this.owner = false;
    this.shared = true;
  }

  /**
   * Removes this segment of a circularly-linked list and returns its successor.
   * Returns null if the list is now empty.
   */
  public final Segment pop() {
    // A segment whose next is itself is the only node, so removing it leaves an empty list and
    // returns null.
    Segment result = next != this ? next : null;
    prev.next = next;
    next.prev = prev;
    next = null;
    prev = null;
    return result;
  }

  /** Appends {@code segment} after this segment in the circularly-linked list. */
  public final Segment push(Segment segment) {
    // Requires this segment to be linked already. segment.next and next.prev both use the old
    // next, so next must be reassigned last.
    segment.prev = this;
    segment.next = next;
    next.prev = segment;
    next = segment;
    return segment;
  }

  /**
   * Moves {@code byteCount} bytes from this segment to {@code sink}, first shifting the
   * sink's data to the start of its array if it would not fit otherwise.
   */
  public final void writeTo(Segment sink, int byteCount) {
    if (!sink.owner) throw new IllegalArgumentException();

    // For example, with sink pos 1000, limit 1800 and byteCount 500, the total 2300 exceeds 2048.
    // The 800 unread bytes move to index 0, and the copy then ends at limit 1300.
    if (sink.limit + byteCount > SIZE) {
      // We can't fit byteCount bytes at the sink's current position. Shift sink first.
      if (sink.shared) throw new IllegalArgumentException();
      // Even after shifting, the sink's unread bytes plus byteCount must fit in SIZE.
      if (sink.limit + byteCount - sink.pos > SIZE) throw new IllegalArgumentException();
      System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
      sink.limit -= sink.pos;
      sink.pos = 0;
    }

    // Callers must make sure this segment holds at least byteCount bytes between pos and limit.
    System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
    sink.limit += byteCount;
    pos += byteCount;
  }
}
