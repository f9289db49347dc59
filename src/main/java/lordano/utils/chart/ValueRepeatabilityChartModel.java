/*
 * Chart model for repeatability plotted against parameter value. recalculate samples numPoints
 * evenly spaced x values across the repeatability's maximum range and computes y for the current
 * type, which may be absolute, relative, or either as a natural log. setType and setNumPoints
 * recompute and notify listeners. createChart builds the Chart2D with axes, grid, series, zoom,
 * markers and tooltips. Once the chart exists, each recalculation also refits and retitles the y
 * axis.
 */
package lordano.utils.chart;

import VisualNumerics.math.Statistics;

import java.awt.Color;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.BoxZoomer;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;
import lt.monarch.chart.view.LabeledChart;
import lt.monarch.chart.view.ToolTipManager;

import lordano.pse.Repeatability;

public class ValueRepeatabilityChartModel
    extends AbstractChartDataModel
    implements ChartDataModel2D, ChartDataModelAnnotations {

    public static final int ABSOLUTE = 10, RELATIVE = 20,
    ABSOLUTE_LOG = 30, RELATIVE_LOG = 40;
    private int type;
    public static String[] label = new String[] {
          "Absolute", "Relative", "Absolute_log", "Relative_log"};

    protected Chart2D repeatabilityChart;
    protected LabeledChart topChart;

    private Repeatability repeatability ;
    private int numPoints;
    private double[] xValues, yValues;
    private String title;
    private Axis2DY yAxis;
	/**
	 * Null until createChart runs; recalculate rescales the y axis only once it is set.
	 */
	private ScrollableMathAxisMapper yAxisMapper;

  public ValueRepeatabilityChartModel(Repeatability rep) {
	this.repeatability = rep;
	numPoints = 10;
	type = RELATIVE;
	title = "Rel.Repeatability,%";
  }


  /**
   * Setting the current type again skips recalculation and notification.
   */
  public void setType( int t ) {
    if (t == type )
    	return;
    type = t;
    fireChange();
  }

  /**
   * Zero until arrays are first filled by recalculate or createChart.
   */
  public int getValueCount() {
    return yValues == null ? 0 : yValues.length;
  }

  public Object getXValueAt(int i) {
    return new Double(xValues[i]);
  }

  public Object getYValueAt(int i) {
    return new Double(yValues[i]);
  }

  public String getDescriptionAt(int i) {
    return "X Value= " + String.valueOf( xValues[i] )
         + "\nRepetability= " + String.valueOf( yValues[i] );
  }

  public String getLabelAt(int i) {
    return getDescriptionAt(i);
  }

  public void setNumPoints( int N ) {
    this.numPoints = N;
    fireChange();
  }

  /**
   * Values are recomputed before listeners are notified, so they read fresh data.
   */
  public void fireChange() {
     this.recalculate();
     fireModelChanged();
  }

private void  recalculate(){

    double[] range = repeatability.getMaxRange();
    // A missing or zero-width range keeps the previous arrays and title, though fireChange still
    // notifies listeners.
    if (range==null || (range[0] == range[1]))
      return;
    // Both ends are included: range [0, 9] with 10 points gives an increment of 1 and x values 0
    // to 9.
    double incr = (range[1] - range[0])/(this.numPoints-1);

    xValues = new double[this.numPoints];
    yValues = new double[this.numPoints];
    for (int i = 0; i < xValues.length; i++) {
      xValues[i] = range[0]+i*incr;
      yValues[i] =
      repeatability.getRepeatability(-1, xValues[i]);
      switch (type) {
        case ABSOLUTE:
             // Absolute mode scales the returned value by x; the title is set once, on the first
             // point.
             yValues[i] *= xValues[i];
            if (i==0)
             title = "Abs.Repeatability";
            break;
        case RELATIVE:
             if (i==0)
             title = "Rel.Repeatability,%";
            break;
        case ABSOLUTE_LOG :
            yValues[i] *= xValues[i];
           // A zero value is plotted as -8 because Math.log(0) gives negative infinity.
           if (yValues[i]!=0)
              yValues[i] = Math.log(yValues[i]);
            else
              yValues[i] = -8d;
             if (i==0)
            title ="Abs. Log(Repeatability)";
            break;
        case RELATIVE_LOG :
          if (yValues[i]!=0)
              yValues[i] = Math.log(yValues[i]);
            else
              yValues[i] = -8d;
             if (i==0)
            title ="Rel. Log(Repeatability)";
            break;
        default: break;
     }

    }

     // After chart creation the y axis is refitted to the new minimum and maximum and given the
     // mode's title.
     if (yAxisMapper!=null) {
       double[] range1 = getYRange();
       yAxisMapper.setRange(range1[0], range1[1]);
       yAxis.setTitle(title);
    }
  }


  private double[] getYRange() {
    double[] range = new double[] {Statistics.minimum(yValues),
       Statistics.maximum(yValues)};
    return range;
  }


  public PrintableChartPanel createChart(){
    double[] range ;
    double[] range1;

    // With no ranges, flat placeholder data with y = 1 and fixed spans [0,1] for x and [0,2] for y
    // are used.
    if (repeatability.getRangesArray().isEmpty()) {
      this.xValues = new double[this.numPoints];
      this.yValues = new double[this.numPoints];
      xValues[0] = 0;
      for (int i=0; i<numPoints; i++) {
         xValues[i] = xValues[i]+ 1d/(this.numPoints-1);
         yValues[i] = 1;
      }
      range = new double[] {0d, 1d};
      range1 = new double[] {0d, 2d};
    }
    else {
      recalculate();
      range = repeatability.getMaxRange();
      range1 = getYRange();
    }

    ScrollableMathAxisMapper mapV,mapR;
    mapV = new ScrollableMathAxisMapper(range[0], range[1]);
    mapR = new ScrollableMathAxisMapper(range1[0], range1[1]);
     // The view starts at the whole span, 0 to 1 in normalized units.
     mapV.getViewRange().setRange(0,1);
     mapR.getViewRange().setRange(0,1);


    ScrollableAxis2DX xAxis = new ScrollableAxis2DX(mapV);
     // Kept so later recalculations can reset the y range and title.
     yAxisMapper = mapR;
      yAxis = new Axis2DY(mapR);
    yAxis.setTitle(title);
    xAxis.setTitle("Parameter Value");
    yAxis.setTitlePosition(1);
    xAxis.setTitlePosition(1);


    this.repeatabilityChart = new Chart2D();


    ConnectedSeries series = new ConnectedSeries(this, xAxis, yAxis);
    series.setLineColor(Color.red);


    BoxZoomer zoomer = new BoxZoomer(xAxis, yAxis);
    this.repeatabilityChart.addPlugin(zoomer);

    // The grid shares the axis mappers, so its lines follow zooming and scrolling.
    Grid grid = new Grid(new PlaneMapper2D(), mapV,mapR);
    this.repeatabilityChart.setObjects(new ChartObject[] {grid, xAxis, yAxis, series });
    this.repeatabilityChart.setLeftYAxis(yAxis);
    this.repeatabilityChart.setXAxis(xAxis);

    // chart plugins
    MarkerSelector markerSelector = new MarkerSelector();
    this.repeatabilityChart.addPlugin(markerSelector);

    // add displaying of tool tips
    this.repeatabilityChart.addPlugin(new ToolTipManager());

    LabeledChart topLabeledChart = new LabeledChart(this.repeatabilityChart);
    topLabeledChart.setTitle("Value-Dependent Repeatability");
    this.topChart = topLabeledChart;

    PrintableChartPanel result= new PrintableChartPanel(topChart);
    // A hot spot map is set on the panel before it is returned.
    result.setHotSpotMap(new SimpleHotSpotMap());

    return result;
	}
}
