// Stand-in for the spectrometer companion library's ConstantsTCP.
package tcp.net;

public final class ConstantsTCP {
  /** Port of the PLC command server when none is given. */
  public static final int DEFAULT_PORT = 5020;

  private ConstantsTCP() {
  }
}
