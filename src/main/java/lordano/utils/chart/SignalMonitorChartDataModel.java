/*
 * Chart data model for a live signal spectrum: one float intensity per wavelength, plotted against
 * double wavelengths in nm. The constructor copies the starting wavelengths and sets every
 * intensity to zero. updateSignal and updateXRange overwrite the arrays, push new bounds to the
 * axis mappers and fire a model change so the chart redraws. Both axis mappers must be set before
 * those two updates are called. The getters serve the chart library the point values, ranges,
 * labels and tooltip text.
 */
package lordano.utils.chart;

import VisualNumerics.math.Statistics;

import java.util.Arrays;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;

import lordano.io.ChartMonitorIF;
import lordano.utils.UtilsLeo;

public class SignalMonitorChartDataModel
  extends AbstractChartDataModel
  implements ChartDataModel2D, ChartDataModelAnnotations, ChartMonitorIF
{

    private double[] xValues;
    private float[] yValues;
    private TFCScrollMathAxisMapper yAxisMapper;
    private TFCScrollMathAxisMapper xAxisMapper;

  /**
   * The wavelengths are copied, so later changes to initialX do not reach the model.
   */
  public SignalMonitorChartDataModel(double[] initialX)
  {
    int countData = initialX.length;
    this.xValues = new double[countData];
    System.arraycopy(initialX, 0, this.xValues, 0, countData);
    this.yValues = new float[countData];
    Arrays.fill(this.yValues, 0.0F);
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

  @Override
  public void updateSignal(float[] newSignal)
  {
    // A null or empty signal is ignored, so neither the axis nor the listeners are touched. A
    // signal longer than yValues throws in arraycopy. A shorter one overwrites only the leading
    // points and leaves the rest at their old values.
    if ((newSignal != null) && (newSignal.length > 0)) {
      System.arraycopy(newSignal, 0, this.yValues, 0, newSignal.length);
      double yMax;
      // If every intensity is zero or negative, the axis maximum is raised to 0.1 so the axis
      // still has a positive span.
      if ((yMax = UtilsLeo.max(this.yValues)) <= 0.0D) yMax = 0.1D;
      this.yAxisMapper.updateRange(yMax);
      fireModelChanged();
    }
  }

  @Override
  public void updateXRange(double[] wl) {
    if ((wl != null) && (wl.length > 0)) {
      int size = wl.length;
      // Replaces x with a new array of the new length and grows y to match when it is shorter, so
      // getValueCount follows the new wavelength count.
      this.xValues = new double[size];
      if (this.yValues.length < size) this.yValues = Arrays.copyOf(this.yValues, size);
      System.arraycopy(wl, 0, this.xValues, 0, size);
      // The axis range comes from the first and last wavelength, not from a scan for the extremes
      // as in getMinMaxX.
      this.xAxisMapper.setRange(this.xValues[0], this.xValues[(this.xValues.length - 1)]);
      fireModelChanged();
    }
  }

  public String getLabelX()
  {
    return "Wavelength, nm";
  }

  public String getLabelYL()
  {
    return "Signal Intensity, counts";
  }

  public String getLabelAt(int index)
  {
    return getDescriptionAt(index);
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
    // For a flat signal, such as the all-zero start, min equals max; raising max by 0.1 gives the
    // chart a non-empty y range, for example [0, 0.1].
    if (minMaxY[0] == minMaxY[1]) minMaxY[1] += 0.1D;
    return minMaxY;
  }

  /**
   * Returns "" for an index beyond either array. Otherwise it returns the wavelength trimmed by
   * UtilsLeo to one place, then "[nm]," and a line break, then the count.
   */
  public String getDescriptionAt(int index) {
    String description = "";
    if ((this.xValues.length > index) && (this.yValues.length > index)) {
      String wl = UtilsLeo.trimDoubleToString(this.xValues[index], 1) + "[nm],\n";
      description = wl + this.yValues[index] + " counts";
    }
    return description;
  }
}
