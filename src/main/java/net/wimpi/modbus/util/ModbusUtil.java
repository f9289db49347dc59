package net.wimpi.modbus.util;

import net.wimpi.modbus.msg.ModbusMessage;

/**
 * Stands in for jamod 1.2's ModbusUtil (which comes after this class on the classpath): the
 * conversions the jar's own classes call, plus the offset overloads, byte strings and the 4-byte
 * scientific notation the project's process images use. Registers are big-endian.
 */
public final class ModbusUtil {

  /**
   * Writes the whole message through writeTo and hex-dumps the bytes. An IOException yields the
   * string "-1" instead of hex.
   */
  public static final String toHex(ModbusMessage msg) {
    java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
    try {
      msg.writeTo(new java.io.DataOutputStream(bout));
    } catch (java.io.IOException ex) {
      return "-1";
    }
    byte[] data = bout.toByteArray();
    return toHex(data, 0, data.length);
  }

  public static final String toHex(byte[] data) {
    return toHex(data, 0, data.length);
  }

  /**
   * Here length is an end index, not a count: bytes off..length-1 are written, cut short at the
   * end of the array. Example: off=2, length=4 gives bytes 2 and 3.
   */
  public static final String toHex(byte[] data, int off, int length) {
    StringBuilder buf = new StringBuilder(data.length * 2);
    for (int i = off; i < length && i < data.length; i++) {
      buf.append(String.format("%02x", data[i] & 0xFF));
      if (i < length - 1) buf.append(' ');
    }
    return buf.toString();
  }

  /** Two ASCII hex characters of the low byte of i. */
  public static final byte[] toHex(int i) {
    // Only the low byte counts: 0x1AB gives the two bytes of "AB". The output is uppercase, unlike
    // the lowercase dumps.
    return String.format("%02X", i & 0xFF).getBytes();
  }

  /** Bytes as "[0x01 0xff ...]" for logging. */
  public static final String toByteString(byte[] data) {
    return data == null ? "null" : toByteString(data, 0, data.length);
  }

  /**
   * Unlike toHex, length is a count here: off=2, length=3 prints bytes 2, 3 and 4.
   */
  public static final String toByteString(byte[] data, int off, int length) {
    StringBuilder buf = new StringBuilder("[");
    for (int i = off; i < off + length && i < data.length; i++) {
      if (i > off) buf.append(' ');
      buf.append(String.format("0x%02x", data[i] & 0xFF));
    }
    return buf.append(']').toString();
  }

  public static final int registerToUnsignedShort(byte[] bytes) {
    return registerToUnsignedShort(bytes, 0);
  }

  public static final int registerToUnsignedShort(byte[] bytes, int off) {
    // Both bytes are masked, so {0xFF, 0xFE} gives 65534.
    return ((bytes[off] & 0xff) << 8) | (bytes[off + 1] & 0xff);
  }

  public static final byte[] unsignedShortToRegister(int v) {
    return new byte[] {(byte) (0xff & (v >> 8)), (byte) (0xff & v)};
  }

  public static final short registerToShort(byte[] bytes) {
    return registerToShort(bytes, 0);
  }

  public static final short registerToShort(byte[] bytes, int idx) {
    // The high byte is not masked, so its sign carries through: {0xFF, 0xFE} gives -2.
    return (short) ((bytes[idx] << 8) | (bytes[idx + 1] & 0xff));
  }

  public static final byte[] shortToRegister(short s) {
    return new byte[] {(byte) (0xff & (s >> 8)), (byte) (0xff & s)};
  }

  public static final int registersToInt(byte[] bytes) {
    return registersToInt(bytes, 0);
  }

  public static final int registersToInt(byte[] bytes, int off) {
    return ((bytes[off] & 0xff) << 24) | ((bytes[off + 1] & 0xff) << 16)
        | ((bytes[off + 2] & 0xff) << 8) | (bytes[off + 3] & 0xff);
  }

  public static final byte[] intToRegisters(int v) {
    return new byte[] {(byte) (0xff & (v >> 24)), (byte) (0xff & (v >> 16)),
        (byte) (0xff & (v >> 8)), (byte) (0xff & v)};
  }

  public static final float registersToFloat(byte[] bytes) {
    return registersToFloat(bytes, 0);
  }

  public static final float registersToFloat(byte[] bytes, int off) {
    return Float.intBitsToFloat(registersToInt(bytes, off));
  }

  public static final byte[] floatToRegisters(float f) {
    return intToRegisters(Float.floatToIntBits(f));
  }

  /**
   * A value in 4 bytes as mantissa * 10^exponent: a signed 24-bit mantissa (bytes 0-2, six
   * significant digits) and a signed 8-bit exponent (byte 3). 0 is all zero bytes.
   */
  public static final byte[] getScientificBytes(double value) {
    int mantissa = 0;
    int exp = 0;
    if (value != 0 && !Double.isNaN(value) && !Double.isInfinite(value)) {
      // Scales the value so the mantissa has six digits. Example: 123.456 gives floor(log10)=2,
      // exp=-3 and mantissa 123456.
      exp = (int) Math.floor(Math.log10(Math.abs(value))) - 5;
      long m = Math.round(value / Math.pow(10, exp));
      // Keeps the mantissa within the signed 24-bit range by dropping one digit and raising the
      // exponent.
      if (Math.abs(m) > 0x7FFFFF) {
        m = Math.round(m / 10.0);
        exp++;
      }
      mantissa = (int) m;
    }
    // A negative mantissa keeps the low 24 bits of its two's complement. The exponent is stored as
    // a signed byte.
    return new byte[] {(byte) (mantissa >> 16), (byte) (mantissa >> 8), (byte) mantissa, (byte) exp};
  }

  public static final double fromScientificNotation(byte[] data) {
    // Byte 0 is not masked, so it carries the mantissa's sign. Example: {0x01, 0xE2, 0x40, 0xFD}
    // is 123456 * 10^-3 = 123.456.
    int mantissa = (data[0] << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);
    return mantissa * Math.pow(10, data[3]);
  }

  public static final int unsignedByteToInt(byte b) {
    return b & 0xff;
  }

  public static final int makeWord(int hibyte, int lowbyte) {
    return ((hibyte & 0xff) << 8) | (lowbyte & 0xff);
  }

  /** Modbus RTU CRC-16 (polynomial 0xA001) over data[offset..offset+len); returns {low, high}. */
  public static final int[] calculateCRC(byte[] data, int offset, int len) {
    int crc = 0xFFFF;
    for (int i = offset; i < offset + len; i++) {
      crc ^= data[i] & 0xff;
      for (int b = 0; b < 8; b++) {
        // Reflected form: bits are shifted out low bit first, which is why the polynomial reads
        // 0xA001.
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
      }
    }
    // Low byte first, the order in which Modbus RTU sends the CRC.
    return new int[] {crc & 0xff, (crc >> 8) & 0xff};
  }

  /** Modbus ASCII LRC: two's complement of the byte sum. */
  public static final int calculateLRC(byte[] data, int off, int length) {
    int lrc = 0;
    for (int i = off; i < off + length; i++) {
      lrc += data[i] & 0xff;
    }
    // The sum may exceed 255, and only the low byte of its negation is kept. A sum of 0x1F3 gives
    // 0x0D.
    return (-lrc) & 0xff;
  }
}
