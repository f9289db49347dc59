// Stand-in for the spectrometer companion library's DataUtilsTCP.
package tcp.utils;

public final class DataUtilsTCP {
  private DataUtilsTCP() {
  }

  public static byte[] shortToRegister(short s) {
    return new byte[] {(byte) (s >> 8), (byte) s};
  }
}
