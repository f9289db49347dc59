// Stand-in for the position sensor that PositionSensorFactory loads by name: a simulated linear
// sensor read through a 16-bit A/D converter. No sensor is attached here: the probe travels to and
// fro over the 100 mm stroke at 5 mm/s, and its position is read as A/D counts (0 to 65535 over
// the stroke).
package tcp.horiba;

import lordano.io.CommPortPositionAdapter;

public class AD4PositionSensor extends CommPortPositionAdapter {
  private static final int FULL_SCALE = 65535;
  private static final double STROKE_MM = 100.0;
  private static final double SPEED_MM_PER_S = 5.0;

  private final long start = System.currentTimeMillis();

  /** The probe's position now, in counts. */
  @Override
  public int readPosition() {
    double travelled = (System.currentTimeMillis() - start) / 1000.0 * SPEED_MM_PER_S % (2 * STROKE_MM);
    double mm = travelled <= STROKE_MM ? travelled : 2 * STROKE_MM - travelled;
    return (int) Math.round(mm / STROKE_MM * FULL_SCALE);
  }

  /** Counts as millimetres along the stroke. */
  @Override
  public double readDisplayPosition(int position) {
    return position * STROKE_MM / FULL_SCALE;
  }
}
