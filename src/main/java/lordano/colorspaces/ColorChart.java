/*
 * Builds a titled 2D line chart from a ColorSpaceChartModel. The constructor reads the model's x
 * and y bounds, makes a scrollable mapper for each axis, and connects a black series to the axes
 * built on those mappers. It then assembles the grid, axes and series into one Chart2D that is
 * kept for later. getChart wraps that chart with a title, and main shows it in a modal dialog for
 * the first chromaticity data set from CIEConstants.
 */
package lordano.colorspaces;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;
import lt.monarch.chart.view.LabeledChart;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.PrintableChartPanel;

public class ColorChart {

    private ColorSpaceChartModel model;

    private Chart2D chart;

    public ColorChart(ColorSpaceChartModel model){
        this.model = model;

        // Index 0 is used as the lower bound and index 1 as the upper bound of each mapper.
        double[] minMaxX = this.model.getMinMaxX();
        double[] minMaxY = this.model.getMinMaxY();

        // Prepare ScrollableAxis2DX
        ScrollableMathAxisMapper scrollableXMapper =
                new ScrollableMathAxisMapper(minMaxX[0], minMaxX[1]);
        // The visible window is fixed at 0.0–1.0 on both axes, whatever bounds the model supplied.
        scrollableXMapper.getViewRange().setRange(0.0, 1.0);
        ScrollableAxis2DX scrollableXAxis = new ScrollableAxis2DX(scrollableXMapper);
        scrollableXAxis.setTitle("X");

        // Prepare Axis2DY
        ScrollableMathAxisMapper scrollableYMapper =
                new ScrollableMathAxisMapper(minMaxY[0], minMaxY[1]);
        scrollableYMapper.getViewRange().setRange(0.0, 1.0);
        Axis2DY yAxis = new Axis2DY(scrollableYMapper);
        yAxis.setTitle("Y");

        // Prepare Chart2D
        ConnectedSeries series = new ConnectedSeries(this.model, scrollableXAxis, yAxis);
        series.setLineColor(Color.black);

        //Grid
        Grid grid = new Grid(new PlaneMapper2D(),scrollableXMapper,scrollableYMapper);

        ChartObject[] chartObjects = new ChartObject[4];
        chartObjects[0] = grid;
        chartObjects[1] = scrollableXAxis;
        chartObjects[2] = yAxis;
        chartObjects[3] = series;

        // creating the final chart2D
        this.chart = new Chart2D();
        chart.setObjects(chartObjects);

        // Besides being drawn objects, the axes are also registered as the chart's x axis and left
        // y axis.
        chart.setXAxis(scrollableXAxis);
        chart.setLeftYAxis(yAxis);

    }

    /**
     * Each call wraps the same Chart2D in a new LabeledChart, so titles from earlier calls are not
     * shared.
     */
    public LabeledChart getChart(String title){
        LabeledChart labeledChart = new LabeledChart(this.chart);
        labeledChart.setTitle(title);

        return labeledChart;
    }

    public static void main(String[] args) {
        Handler.instance().configureLog();

        Chromaticity[] chromaticities = CIEConstants.getChromaticity();
        // Only the first entry is charted; an empty array would throw
        // ArrayIndexOutOfBoundsException here.
        Chromaticity definedChrom = chromaticities[0];

        ColorSpaceChartModel colorSpaceChartModel = new ColorSpaceChartModel(definedChrom);

        ColorChart colorChart = new ColorChart(colorSpaceChartModel);

        LabeledChart labeledChart = colorChart.getChart("Color Space");
        PrintableChartPanel chartPanel = new PrintableChartPanel(labeledChart);
        ((JPanel) chartPanel).setPreferredSize(new Dimension(300,400));

        // The dialog is modal, so setVisible blocks main until the dialog is closed.
        JDialog dialog = new JDialog(UtilsLeo.getFrame(), true);
        dialog.getContentPane().add(chartPanel);
        dialog.pack();
        UtilsLeo.sizeCenterDialog(dialog,50,50);
        dialog.setVisible(true);
    }

}
