/*
 * Holds a 16-byte UUID and its text form, building the text lazily from the bytes when needed. The
 * string constructor parses hex pairs and reorders the first three fields into the byte layout
 * that toString reverses. randomUuid fills the bytes from a Random seeded with the current time
 * and sets the version 4 and variant bits. Two Uuids are equal when their text forms match.
 */
package unnamed;

import java.util.Random;

public final class Uuid {

  private byte[] bytes = null;

  private String text = null;

  private Uuid(byte[] bits) {
    this.bytes = bits;
  }

  public Uuid(String s) {
    this.text = s;

    // Expects 32 hex digits with hyphens only between pairs; each hyphen is skipped before the
    // next pair is read.
    this.bytes = new byte[16];

    for (int k = 0, m = 0; k < this.text.length(); k += 2, m++) {
      if (this.text.charAt(k) == '-')
        k++;

      StringBuffer sb = new StringBuffer();
      sb.append(this.text.charAt(k));
      sb.append(this.text.charAt(k+1));
      this.bytes[m] = (byte)Integer.valueOf(sb.toString(), 16).intValue();
    }

    // "00112233-4455-6677-..." leaves bytes 0..7 as 33 22 11 00 55 44 77 66, which toString's
    // reversed segments print back in the original order.
    swapBytes(this.bytes, 0, 3);
    swapBytes(this.bytes, 1, 2);
    swapBytes(this.bytes, 4, 5);
    swapBytes(this.bytes, 6, 7);
  }

  public final boolean equals(Object theOther) {
    if (!(theOther instanceof Uuid)) {
      return false;
    }

    return toString().equals(((Uuid)theOther).toString());
  }

  public final String toString() {
    if (this.text == null) {
      StringBuffer sb = new StringBuffer();

      sb.append(formatSegment(3, 0));
      sb.append("-");
      sb.append(formatSegment(5, 4));
      sb.append("-");
      sb.append(formatSegment(7, 6));
      sb.append("-");
      sb.append(formatSegment(8, 9));
      sb.append("-");
      sb.append(formatSegment(10, 15));

      this.text = sb.toString();
    }

    return this.text;
  }

  private String formatSegment(int afrom, int ato) {
    String s = "";
    if (afrom < ato) {
      for (int k = afrom; k <= ato; k++) {
        s += TimeFormat.toHex(this.bytes[k]);
      }
    } else {
      for (int k = afrom; k >= ato; k--) {
        s += TimeFormat.toHex(this.bytes[k]);
      }
    }

    return s;
  }

  private static void swapBytes(byte[] akeys, int a, int b) {
    byte t = akeys[a];
    akeys[a] = akeys[b];
    akeys[b] = t;
  }

  public static Uuid randomUuid() {
    return fromSeed(DateParser.currentMillis());
  }

  private static Uuid fromSeed(long seed) {
    byte[] bits = randomBytes(16, seed);

    // The top two bits of byte 8 become 10, the RFC 4122 variant.
    bits[8] &= 63;
    bits[8] |= 128;

    // Byte 7 prints first in the third group, so its high nibble 4 is the version digit.
    bits[7] &= 15;
    bits[7] |= 64;

    return new Uuid(bits);
  }

  private static byte[] randomBytes(int len, long seed) {
    byte[] keys = new byte[len];

    Random generator = new Random(seed);

    for (int i = 0; i < keys.length; i++) {
      // Only the low 8 bits of each random int are kept.
      keys[i] = (byte)(generator.nextInt() & 255);
    }

    return keys;
  }
}
