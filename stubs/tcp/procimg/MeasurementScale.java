// Stand-in for the spectrometer companion library's MeasurementScale: the output ranges (min, max)
// of the four analog channels; a range never set is the default one.
package tcp.procimg;

public class MeasurementScale {
  private final int[][] ranges = new int[4][];

  public void setRange(byte channel, int min, int max) {
    ranges[channel] = new int[] {min, max};
  }

  public int[] getRange(byte channel) {
    return ranges[channel];
  }

  public boolean isDefaultRange(byte channel) {
    return ranges[channel] == null;
  }

  /** Minimum and maximum as two 4-byte registers. */
  public byte[] getRangeOutput(byte channel) {
    int[] r = ranges[channel] != null ? ranges[channel] : new int[2];
    return java.nio.ByteBuffer.allocate(8).putInt(r[0]).putInt(r[1]).array();
  }
}
