/*
 * Chart data model that plots, for each wavelength, a statistic of the signal over a window of
 * recent frames instead of the raw signal. Each frame passed to updateSignal is stored in a
 * per-point history. After windowSize frames, the y values become either the standard deviation or
 * the peak-to-peak spread of each point's history, and the axis and listeners are updated. setType
 * selects the statistic. setSize and a change in wavelength count discard the collected history.
 * Both axis mappers must be set before updateSignal or updateXRange is called.
 */
package lordano.utils.chart;

import VisualNumerics.math.Statistics;

import java.util.Arrays;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.ChartDataModel2D;

import org.apache.log4j.Category;

import lordano.io.ChartMonitorIF;
import lordano.utils.UtilsLeo;

public class SignalMonitorChartStatDataModel
  extends AbstractChartDataModel
  implements ChartDataModel2D, ChartMonitorIF {

    private static final Category logger = Category.getInstance(SignalMonitorChartStatDataModel.class);
    private double[] xValues;
    private float[] yValues;
    /**
     * history[i] holds up to windowSize past samples of point i; historyCount is how many slots of
     * the current window are filled.
     */
    private double[][] history;
    private int windowSize;
    private TFCScrollMathAxisMapper yAxisMapper;
    private TFCScrollMathAxisMapper xAxisMapper;
    /**
     * Indexed by type in getLabelYR, so that label only exists for type 0 or 1.
     */
    private static final String[] typeLabels = {
        "Signal s.d.", "Signal peak-to-peak"
    };
    /**
     * 0 selects standard deviation; any other value selects maximum minus minimum.
     */
    private int type = 0;
    private int historyCount;

  public SignalMonitorChartStatDataModel(double[] initialX)
  {
    int countData = initialX.length;
    this.xValues = new double[countData];
    System.arraycopy(initialX, 0, this.xValues, 0, countData);
    this.yValues = new float[countData];
    Arrays.fill(this.yValues, 0.0F);
    this.windowSize = 10;
    resetHistory();
  }

  /**
   * Sized from yValues, so it must run after yValues has its final length. Any partly filled
   * window is dropped.
   */
  private void resetHistory() {
    this.history = new double[this.yValues.length][];
    for (int i = 0; i < this.yValues.length; i++) {
      this.history[i] = new double[this.windowSize];
      Arrays.fill(this.history[i], 0.0D);
    }
    this.historyCount = 0;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  /**
   * Changing the window length restarts collection, so the next result needs size new frames.
   */
  public void setSize(int size)
  {
    this.windowSize = size;
    resetHistory();
  }

  @Override
  public int getValueCount()
  {
    return this.xValues.length;
  }

  @Override
  public Object getXValueAt(int index)
  {
    return new Double(this.xValues[index]);
  }

  @Override
  public Object getYValueAt(int index)
  {
    return new Float(this.yValues[index]);
  }

  public void setYAxisMapper(TFCScrollMathAxisMapper axisMapper)
  {
    this.yAxisMapper = axisMapper;
  }

  public void setXAxisMapper(TFCScrollMathAxisMapper axisMapper)
  {
    this.xAxisMapper = axisMapper;
  }

  /**
   * The frame that completes the check at the top is not part of the result it triggers: it is
   * stored as the first sample of the next window. With windowSize 10, calls 1 to 10 fill slots 0
   * to 9, and call 11 computes from those ten, resets the count and writes its own frame into slot
   * 0. newSignal must be no longer than the history, and only its first newSignal.length points
   * are recomputed.
   */
  @Override
  public void updateSignal(float[] newSignal) {
    if (this.historyCount == this.windowSize) {
      double yMax;
      if (this.type == 0) {
        for (int i = 0; i < newSignal.length; i++)
          this.yValues[i] = (float)Statistics.standardDeviation(this.history[i]);
      }
      else
      {
        for (int i = 0; i < newSignal.length; i++) {
          this.yValues[i] = (float)(Statistics.maximum(this.history[i]) - Statistics.minimum(this.history[i]));
        }
      }

      // A zero or negative maximum, for example from a perfectly steady signal, becomes 0.1 so the
      // y axis keeps a positive span.
      if ((yMax = UtilsLeo.max(this.yValues)) <= 0.0D) yMax = 0.1D;
      logger.info("updateSignal: Max value=" + yMax);
      this.yAxisMapper.updateRange(yMax);
      this.historyCount = 0;
      fireModelChanged();
    }
    // Always true here, after the reset above or when the window is still filling.
    if (this.historyCount < this.windowSize) {
      for (int i = 0; i < newSignal.length; i++)
        this.history[i][this.historyCount] = newSignal[i];
      this.historyCount += 1;
    }
  }

    @Override
  public void updateXRange(double[] wl) {
      // No null or empty check here: a null or empty array throws. A new length rebuilds y and
      // history.
      int size = wl.length;
      this.xValues = new double[size];
      System.arraycopy(wl, 0, this.xValues, 0, size);
      this.xAxisMapper.setRange(this.xValues[0], this.xValues[(this.xValues.length - 1)]);
      // Keeping the arrays when the count is unchanged preserves the window collected so far; a
      // new count restarts it.
      if (this.yValues.length != size) {
        this.yValues = new float[size];
        resetHistory();
      }
      fireModelChanged();

  }

  public String getLabelX()
  {
    return "Wavelength, nm";
  }

  public String getLabelYR() {
    return typeLabels[this.type];
  }

  public double[] getMinMaxX()
  {
    double[] minMaxX = new double[2];

    minMaxX[0] = Statistics.minimum(this.xValues);
    minMaxX[1] = Statistics.maximum(this.xValues);
    return minMaxX;
  }

  public double[] getMinMaxY()
  {
    double[] minMaxY = new double[2];

    minMaxY[0] = UtilsLeo.min(this.yValues);
    minMaxY[1] = UtilsLeo.max(this.yValues);
    // Raises the top by 0.1 when every point has the same statistic, so the y range is never
    // empty.
    if (minMaxY[0] == minMaxY[1]) minMaxY[1] += 0.1D;
    return minMaxY;
  }
}
