/*
 * Builds one Swing chart panel for each measurement parameter and keeps adding that parameter's
 * values as a measurement sequence runs. Four parallel arrays are indexed by parameter ID. They
 * hold each chart's Y mapper, X label mapper, data model and scrollbar adapter. createChart fills
 * one slot, and updateChart appends a value, rescales Y if asked and labels the X position.
 * removeValue and clearModel loop over every slot, so each slot must be filled by createChart
 * before those methods run.
 */
package lordano.utils.chart;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.mapper.MathAxisMapper;
import lt.monarch.chart.mapper.NormalizedMathRange;
import lt.monarch.chart.swing.BoundedRangeModelAdapter;
import lt.monarch.chart.swing.JChartPanel;
import lt.monarch.chart.view.ViewGrid;

import lordano.core.Math.Parameter;

public class HistoryMeasurementResultsChartCreator {

    /**
     * All four arrays share one length and one index: slot i belongs to the chart of parameter ID
     * i.
     */
    private IntegerAxisMapper[] integerAxisMappers;
    private MathAxisMapper[] mathAxisMappers;
    private BatchChartDataModel[] dataModels;
    private BoundedRangeModelAdapter[] rangeModelAdapters;


    /**
     * Slots stay null until createChart fills them, so valid parameter IDs run from 0 to
     * noOfParameters - 1.
     */
    public HistoryMeasurementResultsChartCreator(int noOfParameters) {
        mathAxisMappers = new MathAxisMapper[noOfParameters];
        dataModels = new BatchChartDataModel[noOfParameters];
        integerAxisMappers = new IntegerAxisMapper[noOfParameters];
        rangeModelAdapters = new BoundedRangeModelAdapter[noOfParameters];
    }

    /**
     * Prepare elements of the chart plot
     *
     * @return lordano JPanel that contain chart
     */
    public JPanel createChart(int parameterID, Parameter par) {
        JPanel panel = new JPanel();

        // The single-cell view grid hosts the chart, which is only added to it at the end, after
        // axes and series are wired.
        ViewGrid vg = new ViewGrid(1, 1);
        panel.setLayout(new BorderLayout());
        panel.add(new JChartPanel(vg));

        mathAxisMappers[parameterID] = new MathAxisMapper();
        MathAxisMapper mam = mathAxisMappers[parameterID];
        double maxVal, minVal;
        // The Y range starts at the display value plus or minus 1% of its magnitude. The sign
        // branches keep min below max: -50 gives -50.5 to -49.5, and 50 gives 49.5 to 50.5. Zero
        // gets a fixed ±0.01, so the range is never empty.
        double value = par.getDisplayValueNumber();
        if (value < 0) {
            minVal = value + (0.01 * value);
        } else if (value > 0) {
            minVal = value - (0.01 * value);
        } else {
            minVal = value - 0.01;
        }
        if (value < 0) {
            maxVal = value - (0.01 * value);
        } else if (value > 0) {
            maxVal = value + (0.01 * value);
        } else {
            maxVal = value + 0.01;
        }
        mathAxisMappers[parameterID].setRange(minVal, maxVal);

        dataModels[parameterID] = new BatchChartDataModel();

        //In initialization starting labels are only 0 (first cordinate)
        String[] labels = {"0"};
        // The X axis maps sequence numbers. It starts with the single label "0" over a 0 to 500
        // range and shows only 0 to 1 with a step of 1, so marks fall on whole sequence numbers.
        integerAxisMappers[parameterID] = new IntegerAxisMapper(labels, 0, 500);

        integerAxisMappers[parameterID].setVisibleRange(0.0d, 1d);
        ((NormalizedMathRange) integerAxisMappers[parameterID].getRange()).setStep(1);

        for (int i = 0; i <= labels.length - 1; i++) {
            dataModels[parameterID].setMapper(mam);
        }
        ScrollableAxis2DX axisX = new ScrollableAxis2DX(integerAxisMappers[parameterID]);
        Axis2DY axisY = new Axis2DY(mam);
        Grid grid = new Grid(new PlaneMapper2D(), integerAxisMappers[parameterID], mam);
        String axis_name = par.getName();
        if (!par.getUnitLabel().equals("")) {
            axis_name += "[" + par.getUnitLabel() + "]";
        }
        axisY.setTitle(axis_name);
        axisX.setTitle("Measurement");
        axisY.setTitlePosition(1);
        axisX.setTitlePosition(1);

        //Candle Plot
        ScienceSeries candlePlot = new ScienceSeries(dataModels[parameterID], integerAxisMappers[parameterID], mam);
        candlePlot.setCandleColor(Color.red);
        candlePlot.setDrawMode(1);

        //Line Plot
        ScienceSeries linePlot = new ScienceSeries(dataModels[parameterID], integerAxisMappers[parameterID], mam);
        linePlot.setDrawMode(2);
        linePlot.setLineColor(Color.blue);

        Chart2D chart = new Chart2D();

        chart.setObjects(new ChartObject[]{grid, axisX, axisY, candlePlot, linePlot});

        chart.setYAxis(axisY);
        chart.setXAxis(axisX);


        vg.addView(chart); // Add the view
        // The scrollbar model wraps the X mapper's view range, so moving the bar scrolls the
        // visible sequence window. Its maximum is set to 800.
        rangeModelAdapters[parameterID] = new BoundedRangeModelAdapter(integerAxisMappers[parameterID].getViewRange());
        rangeModelAdapters[parameterID].setMaximum(800);
        JScrollBar slider = new JScrollBar(SwingConstants.HORIZONTAL);
        slider.setModel(rangeModelAdapters[parameterID]);
        panel.add(BorderLayout.SOUTH, slider);

        return panel;
    }


    public void updateChart(Parameter p, int parameterID, int sequenceNumber, String sequenceLabelName, boolean autoscale) {

        double yValue;
        yValue = p.getValue();
        // Parameter IDs at or past the array length are ignored.
        if (parameterID < dataModels.length) {
            dataModels[parameterID].addSequenceElement(p, p.getName(), sequenceNumber);
            if (autoscale) {
                // Sequence number 1 resets the range to ±1% of the first value (±0.01 for zero),
                // dropping any earlier scale; later values only widen the range when they fall outside it.
                if (sequenceNumber == 1) {
                    double delta = yValue != 0 ? 0.01d * Math.abs(yValue) : 0.01d;
                    mathAxisMappers[parameterID].setRange(yValue - delta, yValue + delta);
                } else {
                    // For later values, the current range only grows when the value falls outside
                    // it. Steps and range are then recomputed and the mapping refreshed, so the
                    // axis redraws with the new bounds.
                    NormalizedMathRange range = (NormalizedMathRange) mathAxisMappers[parameterID].getRange();
                    if (!range.inRange(yValue)) {
                        range.updateRange(yValue);
                        mathAxisMappers[parameterID].getRange();
                    }
                    range.adjustSteps();
                    range.adjustRange();
                    mathAxisMappers[parameterID].updateMapping();
                }
            }
            // The X label for sequenceNumber is updated whether or not autoscale is on, so labels
            // grow in step with the data.
            integerAxisMappers[parameterID].updateMapper(sequenceNumber, sequenceLabelName);
        }
    }

    /**
     * Removes the value at sequenceId from every parameter's model. Every slot must have been
     * created first.
     */
    public void removeValue(int sequenceId){
        if(dataModels != null && dataModels.length > 0){
            for(int i = 0; i < dataModels.length; i++){
                dataModels[i].removeValue(sequenceId);
            }
        }
    }

    /**
     * Empties each model and resets each X mapper's labels but leaves Y ranges alone. With
     * autoscale on, the next value with sequence number 1 resets those.
     */
    public void clearModel() {
        if(dataModels != null && dataModels.length > 0){
            for(int i = 0; i < dataModels.length; i++){
                dataModels[i].clearData();
                integerAxisMappers[i].reset();
            }
        }
    }
}
