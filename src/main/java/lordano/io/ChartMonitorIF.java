/*
 * Receives new signal arrays and x-axis ranges for a chart display.
 */
package lordano.io;

public interface ChartMonitorIF {

  public void updateSignal(float[] signal);
  
  public void updateXRange(double[] xRange);
}
