/*
 * Shows a signal as a connected line chart with a grid and box zooming inside a printable panel.
 * The constructor wires one data model to scrolling axis mappers for x and y. The update methods
 * later push new signal values or a new x range into that model on the Swing event thread.
 */
package lordano.io;

import java.awt.Font;

import javax.swing.SwingUtilities;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.BoxZoomer;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.view.LabeledChart;

import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.chart.SignalMonitorChartDataModel;
import lordano.utils.chart.TFCScrollMathAxisMapper;

public class SignalChartMonitor implements ChartMonitorIF {

  private SignalMonitorChartDataModel dataModel;

  private PrintableChartPanel chartPanel;
  /**
   * Private copy of the initial signal; it stays null when that signal is null or empty.
   */
  private double [] signalCopy;




  public SignalChartMonitor(double [] initSignal) {
     dataModel = new SignalMonitorChartDataModel(initSignal);
     Chart2D chart2D = chart2D = new Chart2D();
     // The x mapper spans the model's smallest and largest x. The y mapper is fixed to 0 to 1 and
     // shown with no decimals.
     double [] wils = dataModel.getMinMaxX();
     Axis2DX xAxis = null;
     Axis2DY yAxis = null;

     TFCScrollMathAxisMapper xAxisMapper = new TFCScrollMathAxisMapper(wils[0],wils[1]);
     TFCScrollMathAxisMapper yAxisMapper = new TFCScrollMathAxisMapper(0.0,1.0);

     xAxisMapper.getViewRange().setRange (0.0, 1.0);
     yAxisMapper.setPrecision(0);
     dataModel.setYAxisMapper(yAxisMapper);
     dataModel.setXAxisMapper(xAxisMapper);

     xAxis = new Axis2DX(xAxisMapper);
     yAxis = new Axis2DY(yAxisMapper);


     // Box zooming is attached to both axes, so a dragged box narrows x and y together.
     BoxZoomer magnifier = new BoxZoomer(xAxis,yAxis);
     chart2D.addPlugin (magnifier);
     yAxisMapper.setMinimumSteps (10);
    xAxis.setTitle (dataModel.getLabelX());
    yAxis.setTitle (dataModel.getLabelYL());

    xAxis.setTitlePosition(1);
    yAxis.setTitlePosition(1);


    ConnectedSeries connectedSeries = new ConnectedSeries(dataModel, xAxis, yAxis);

    // The grid uses the same two mappers as the axes.
    Grid grid = new Grid(new PlaneMapper2D(), xAxisMapper, yAxisMapper);
    chart2D.setObjects(new ChartObject[] { grid, connectedSeries, xAxis, yAxis });
    chart2D.setXAxis(xAxis);

    chart2D.setLeftYAxis(yAxis);

    LabeledChart lc = new LabeledChart(chart2D);
    lc.setTitle("Signal Spectrum");
    lc.style.setFont("chart.title", new Font("dialog", Font.PLAIN, 12));
    chartPanel = new PrintableChartPanel(lc);
    if(initSignal != null && initSignal.length > 0) {
        signalCopy = new double[initSignal.length];
        System.arraycopy(initSignal,0,signalCopy,0,initSignal.length);
     }

  }


  public PrintableChartPanel getChartPanel() {
       return chartPanel;
  }


  @Override
  public void updateSignal(final float [] signal) {
     SwingUtilities.invokeLater(
         new Runnable() {
            @Override
            public void run() {
               dataModel.updateSignal(signal);
            }
       }
     );
  }

  @Override
  public void updateXRange(final double [] newRange) {
     SwingUtilities.invokeLater(
         new Runnable() {
            @Override
            public void run() {
               dataModel.updateXRange(newRange);
            }
       }
     );
  }


}
