// Stand-in for the spectrometer companion library's DataUtils: register and bit helpers (big-endian).
package utils;

public final class DataUtils {
  private DataUtils() {
  }

  /** GPIO lines are addressed from 0x10 on. */
  public static byte getAddressByte(byte gpio) {
    return (byte) (0x10 + gpio);
  }

  public static boolean isBitHigh(byte value, byte bit) {
    return ((value >> bit) & 1) == 1;
  }

  public static int registerToUnsignedShort(byte[] bytes) {
    return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
  }

  public static byte[] unsignedShortToRegister(int v) {
    return new byte[] {(byte) (0xff & (v >> 8)), (byte) (0xff & v)};
  }

  public static byte[] unsignedShortToRegister(short v) {
    return unsignedShortToRegister(v & 0xffff);
  }
}
