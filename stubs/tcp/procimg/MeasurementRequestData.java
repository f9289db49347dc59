// Stand-in for the spectrometer companion library's MeasurementRequestData: the start command's
// delay between measurements (ms).
package tcp.procimg;

public class MeasurementRequestData {
  private final int delay;

  public MeasurementRequestData(int delay) {
    this.delay = delay;
  }

  public int getDelay() {
    return delay;
  }
}
