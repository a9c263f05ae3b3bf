/*
 * Checks that a SegmentedByteString over a multi-segment Buffer encodes, compares and hashes
 * exactly like a ByteString of the same bytes.
 */
package io.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SegmentedByteStringTest {
  @Test public void segmentedBytesReadLikeOnePlainByteString() {
    StringBuilder text = new StringBuilder();
    // The non-ASCII letters take two UTF-8 bytes each, so a character may be split across segments
    // and utf8() must still decode it.
    for (int i = 0; i < 700; i++) text.append("zażółć ").append(i);
    byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
    // Two writes leave a partly filled segment in the middle of the buffer.
    Buffer buffer = new Buffer();
    new ByteString(java.util.Arrays.copyOfRange(bytes, 0, 3000)).write(buffer);
    new ByteString(java.util.Arrays.copyOfRange(bytes, 3000, bytes.length)).write(buffer);
    SegmentedByteString segmented = new SegmentedByteString(buffer, bytes.length);
    ByteString plain = new ByteString(bytes);

    assertEquals(plain.hex(), segmented.hex());
    assertEquals(plain.base64(), segmented.base64());
    assertEquals(text.toString(), segmented.utf8());
    assertArrayEquals(bytes, segmented.toByteArray());
    // Equality is checked both ways, because each side runs its own equals.
    assertEquals(plain, segmented);
    assertEquals(segmented, plain);
    assertEquals(plain.hashCode(), segmented.hashCode());
    // Byte 2500 lies in the first write, which was copied, so segmented keeps the old value and
    // must now differ.
    bytes[2500]++;
    assertNotEquals(segmented, new ByteString(bytes));
    assertNotEquals(new ByteString(bytes), segmented);
  }
}
