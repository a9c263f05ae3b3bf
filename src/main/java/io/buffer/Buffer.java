/*
 * Holds the head of a segment ring and the total byte count.
 */
package io.buffer;

/**
 * A collection of bytes in memory: a circularly-linked list of segments.
 */
public final class Buffer {
  Segment head;
  long size;
}
