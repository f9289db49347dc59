/*
 * Builds a chart with up to two Y axes from the output parameters of an evaluated-spectra table.
 * initModels makes one data model per output parameter and puts each into a left or right map:
 * ellipsometry-type parameters go left and the rest go right. It also decides whether each side is
 * drawn in log scale. createChart then derives the axis ranges from those models, builds the axes,
 * and calls buildSeries and prepareChart to load grid, axes and series into the one Chart2D
 * created in the constructor. buildSeries and prepareChart use the axes, so they only work after
 * createChart has built them; updateChart repeats the whole sequence and refreshes the legend that
 * createLabeledChart set up.
 */
package lordano.utils.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.BoxZoomer;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.legend.Legend;
import lt.monarch.chart.mapper.NormalizedMathRange;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;
import lt.monarch.chart.view.LabeledChart;
import lt.monarch.chart.view.ToolTipManager;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.utils.UtilsLeo;
import lordano.utils.table.EvalSpectraTableModel;

public class Simulation2DChart {
    private  static Category logger = Category.getInstance("lordano.utils.chart.Simulation2DChart");


    private Axis2DX xAxis;
    private Axis2DY leftAxis;
    private Axis2DY rightAxis;

    private Chart2D chart;

    private EvalSpectraTableModel tableModel;

    /**
     * Both maps are keyed by output parameter name and hold SimulationChartDataModel2D values. A
     * repeated name overwrites the earlier entry. When no parameter is of ellipsometry type, every
     * model is copied into leftModels and also stays in rightModels.
     */
    private HashMap leftModels;
    private HashMap rightModels;

    private Legend legend;

    private ScrollableMathAxisMapper xMapper;
    private ScrollableMathAxisMapper leftMapper;
    private ScrollableMathAxisMapper rightMapper;

    private Vector outParamNames;

    /**
     * Filled by buildSeries with the left-axis series first, then the right-axis series.
     */
    private ConnectedSeries[] series;
    private boolean leftLog ;
    private boolean rightLog;
    /**
     * These flags decide which Y axes createChart builds. hasRightSeries is false whenever the
     * right models were moved to the left axis.
     */
    private boolean hasLeftSeries;
    private boolean hasRightSeries;


    /**
     * Models are built right away from the table, but the axes stay null until createChart runs.
     */
    public Simulation2DChart(EvalSpectraTableModel tableModel) {
        super();
        this.tableModel = tableModel;
        leftLog = false;
        rightLog = false;

        initModels();
        chart = new Chart2D();
    }

    /**
     * Rebuilds both maps from scratch, so a changed set of output parameters in the table is
     * picked up. The fresh models also start with log scale off.
     */
    private void initModels() {
        hasLeftSeries = false;
        hasRightSeries = false;
        leftLog = false;
        rightLog = false;
        double[] minMaxY;
        leftModels = new HashMap();
        rightModels = new HashMap();
        outParamNames = tableModel.getOutParamNames();
        SimulationChartDataModel2D[] modelsArray = new SimulationChartDataModel2D[outParamNames.size()];
        int i = 0;
        for (String o : (Vector<String>) outParamNames) {

            modelsArray[i] = new SimulationChartDataModel2D(tableModel);
            modelsArray[i].setDisplayedSeries(tableModel.matchNameToColumn(o));
            if ((ElliDerivConstants.parameterOfType(o, ElliDerivConstants.ELLIPSOMETRY)) ||
                    (ElliDerivConstants.parameterOfType(o, ElliDerivConstants.T_ELLIPSOMETRY))) {
                leftModels.put(o, modelsArray[i]);
                // getMinMaxY is called here for its effect: it turns on the model's log flag when
                // the Y span exceeds 10^3, and the next line reads that flag.
                minMaxY = modelsArray[i].getMinMaxY();
                if (modelsArray[i].isLogScale()) leftLog = true;
                hasLeftSeries = true;
            } else {
                rightModels.put(o, modelsArray[i]);
                minMaxY = modelsArray[i].getMinMaxY();
                if (modelsArray[i].isLogScale()) rightLog = true;
                hasRightSeries = true;
            }
            i++;
        }
        // With no ellipsometry parameters, all series are drawn against the left axis only. The
        // log flag moves with them, so the right axis is never built.
        if (leftModels.isEmpty()) {
            leftModels.putAll(rightModels);
            hasLeftSeries =true;
            hasRightSeries = false;
            if (rightLog) {
                leftLog = true;
                rightLog = false;
            }

        }
        // If any model on a side is in log scale, every model on that side is switched to log, so
        // they share one axis scale.
        if (hasLeftSeries && leftLog) {
            for (Iterator iterator = leftModels.values().iterator(); iterator.hasNext();) {
                SimulationChartDataModel2D dataModel = (SimulationChartDataModel2D) iterator.next();
                dataModel.setLogScale(true);
            }
        }
        if (hasRightSeries && rightLog) {
            for (Iterator iterator = rightModels.values().iterator(); iterator.hasNext();) {
                SimulationChartDataModel2D dataModel = (SimulationChartDataModel2D) iterator.next();
                dataModel.setLogScale(true);
            }
        }
    }

    /**
     * Returns the union of getMinMaxY over one side's models; these are log10 values when the side
     * is in log scale. Any argument other than "left" selects the right models, and an empty map
     * gives [0, 0].
     */
    private double[] computeAxisRange(String leftOrRight) {
        double[] result = new double[2];
        result[0]= 0;
        result[1] = 0;
        HashMap left;

        if (leftOrRight.equals("left")) {
            left = leftModels;
        } else {
            left = rightModels;
        }
        Collection values = left.values();
        double[] range;
        boolean init = true;

        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            SimulationChartDataModel2D model = (SimulationChartDataModel2D) iterator.next();
            range = model.getMinMaxY();
            if (init) {
                result[0] = range[0];
                result[1] = range[1];
                init = false;
            } else {
                if (range[0] < result[0]) result[0] = range[0];
                if (range[1] > result[1]) result[1] = range[1];
            }
        }
        // Pads each bound by 10% of its magnitude when the range is flat, otherwise by 2%.
        // Example: 2..10 becomes 1.96..10.2, and -10..-5 becomes -10.2..-4.9. A flat range at 0
        // gets no padding here.
        if (result[0] == result[1]) {
            result[0] -= Math.abs(result[0]) / 10;
            result[1] += Math.abs(result[1]) / 10;
        } else {
            result[0] -= Math.abs(result[0]) / 50;
            result[1] += Math.abs(result[1]) / 50;
        }

        return result;
    }

    /**
     * For "X" this returns the X label of the first output parameter's model. For "YL" or "YR" it
     * joins the display labels of that side's parameter names, adding "LOG " and any sensitivity
     * unit and scale. Any axis value other than "X" or "YL" uses the right models. With no output
     * parameters, or a null first name, the result is "".
     */
    private String buildAxisTitle(String axis) {

        String paramName ;
        String result = "";
        if (!outParamNames.isEmpty()) {
            paramName = (String) outParamNames.get(0);
            if (paramName != null) {
                if (axis.equals("X")) {
                    if (leftModels.containsKey(paramName))  {
                        result = ((SimulationChartDataModel2D) leftModels.get(paramName)).getLabelX();
                    } else {
                        result = ((SimulationChartDataModel2D) rightModels.get(paramName)).getLabelX();
                    }
                } else {
                    HashMap models;
                    if (axis.equals("YL")) {
                        models = leftModels;
                    } else {
                        models = rightModels;
                    }
                    // HashMap key order is unspecified, so the labels may not follow column order.
                    for (Iterator iterator = models.keySet().iterator(); iterator.hasNext();) {
                        String parameter = (String) iterator.next();
                        result += ElliDerivConstants.getMatchingDisplayLabel(parameter);
                        result +=", ";
                    }
                    // Cuts at the last comma to drop the trailing ", ", so "A, B, " becomes "A,
                    // B".
                    int lastIndex = result.lastIndexOf(",");
                    if (lastIndex != -1) {
                        result = result.substring(0, lastIndex);
                    }
                    if (axis.equals("YL")) {
                        if (leftLog) result = "LOG " + result;
                    } else {
                        if (axis.equals("YR")) {
                            if (rightLog) result = "LOG " + result;
                        }
                    }
                    if (tableModel.isSensitivity()) {
                        result +=tableModel.getSensitivityUnit();
                        // The scale is shown only when it differs from 1.0, and is trimmed to 4 by
                        // UtilsLeo.trimDoubleToString.
                        if (tableModel.getSensScale() != 1.0)  result +=" X \u03b4 = " +
                        UtilsLeo.trimDoubleToString(tableModel.getSensScale(),4);
                    }
                }
            }
        }
        return result;

    }

    /**
     * The array is sized from both maps only when the right axis is in use. When right models were
     * copied to the left, they are counted once.
     */
    private void buildSeries () {
        if (hasRightSeries) {
            series = new ConnectedSeries[leftModels.size() + rightModels.size()];
        } else {
            series = new ConnectedSeries[leftModels.size()];
        }

        int i = 0;
        // Every series takes the next marker from one SeriesRing shared by both loops, so the
        // markers, not the lines, tell the series apart; all lines are black.
        SeriesRing ring = new SeriesRing();
        if (hasLeftSeries) {
            Collection values = leftModels.values();
            {
                for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                    SimulationChartDataModel2D model = (SimulationChartDataModel2D) iterator.next();
                    // The series is bound to xAxis and leftAxis, so those axes must already exist.
                    series[i] = new ConnectedSeries( model, xAxis, leftAxis);
                    series[i].setName( model.getSeriesName());
                    series[i].setLineColor(Color.black);
                    series[i].showMarkers(ring.nextMarker());
                    i++;
                }
            }
        }
        if (hasRightSeries) {
            Collection values = rightModels.values();
            {
                for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                    SimulationChartDataModel2D model = (SimulationChartDataModel2D) iterator.next();
                    series[i] = new ConnectedSeries( model, xAxis, rightAxis);
                    series[i].setName( model.getSeriesName());
                    series[i].setLineColor(Color.black);
                    series[i].showMarkers(ring.nextMarker());
                    i++;
                }
            }
        }
    }

    /**
     * Loads the chart objects in this order: grid, X axis, left axis, then the right axis if used,
     * then every series. Example: 2 left and 1 right series give 3 + 1 + 3 = 7 entries.
     */
    public void prepareChart() {
        BoxZoomer boxZ = new BoxZoomer(xAxis, leftAxis);
        // The previous box zoomer is removed before adding one bound to the newly built axes.
        chart.removeBoxZoomer();
        chart.addPlugin(boxZ);
        // The grid follows only the X and left mappers.
        Grid grid = new Grid( new PlaneMapper2D(), xMapper, leftMapper);
        int arrayLength = 3;
        if (hasRightSeries) arrayLength++;
        arrayLength += series.length;
        ChartObject[] list = new ChartObject[arrayLength];
        int i= 0;
        list[0] = grid;
        list[1] = xAxis;
        list[2] = leftAxis;
        i = 3;
        if (hasRightSeries) {
            list[3] = rightAxis;
            // The right Y axis is registered with the chart only when right series exist.
            chart.setRightYAxis(rightAxis);
            i++;
        }
        for (int j = 0; j < series.length; j++) {
            list[i] = series[j];
            i++;
        }

        chart.setObjects(list);
        chart.setLeftYAxis(leftAxis);
        chart.setXAxis(xAxis);
        chart.addPlugin(new MarkerSelector());
        chart.addPlugin( new ToolTipManager());
    }

    /**
     * Rebuilds the mappers, axes and series and returns the same Chart2D instance. The X range
     * comes from the first output parameter's model, since all models read X from the same table
     * column. With no output parameters the X range stays [0, 0].
     */
    public Chart2D createChart() {
        double[] result = new double[2];
        result[0]= 0;
        result[1] = 0;
        if (!outParamNames.isEmpty()) {
            String paramName = (String) outParamNames.get(0);
            if (leftModels.containsKey(paramName) ) {
                result = ((SimulationChartDataModel2D) leftModels.get(paramName)).getMinMaxX();
            } else {
                if (rightModels.containsKey(paramName) ) {
                    result = ((SimulationChartDataModel2D) rightModels.get(paramName)).getMinMaxX();
                }
            }
            // Uses the same padding as computeAxisRange. Example: 400..800 becomes 392..816.
            if (result[0] == result[1]) {
                result[0] -= Math.abs(result[0]) / 10;
                result[1] += Math.abs(result[1]) / 10;
            } else {
                result[0] -= Math.abs(result[0]) / 50;
                result[1] += Math.abs(result[1]) / 50;
            }
        }


        double[] range = result;
        xMapper = new ScrollableMathAxisMapper(range[0],
                range[1] );
        xMapper.getViewRange().setRange(0, 1);
        xAxis = new ScrollableAxis2DX(xMapper);
        xAxis.setTitle(buildAxisTitle("X"));
        if (hasLeftSeries) {
            range = computeAxisRange("left");
            leftMapper = new ScrollableMathAxisMapper(range[0],
                    range[1] );
            leftMapper.getViewRange().setRange(0, 1);
            ((NormalizedMathRange) leftMapper.getVisibleRange()).setMinimumSteps(10);
            ((NormalizedMathRange) leftMapper.getVisibleRange()).adjustSteps();
            leftAxis = new Axis2DY(leftMapper);
            leftAxis.setTitle(buildAxisTitle("YL"));
            leftAxis.setTitlePosition(1);
        }

        if (hasRightSeries) {
            range = computeAxisRange("right");
            rightMapper = new ScrollableMathAxisMapper(range[0],
                    range[1] );
            rightMapper.getViewRange().setRange(0, 1);
            ((NormalizedMathRange) rightMapper.getVisibleRange()).setMinimumSteps(10);
            ((NormalizedMathRange) rightMapper.getVisibleRange()).adjustSteps();
            rightAxis = new Axis2DY(rightMapper);
            rightAxis.setTitle(buildAxisTitle("YR"));
            rightAxis.setTitlePosition(1);
        }

        buildSeries();
        prepareChart();
        return chart;
    }

    /**
     * Builds the chart, then wraps it with a title and a legend of up to 10 columns. In
     * sensitivity mode the given label is replaced by one naming the sensitivity parameter. The
     * legend is kept so updateChart can refresh it.
     */
    public LabeledChart createLabeledChart(String label) {
        createChart();
        LabeledChart labeledChart = new LabeledChart(chart);
        if (tableModel.isSensitivity()) {
            label = "Sensitivity Results ( To " + tableModel.getSensitivityParameter() + ")";
        }
        labeledChart.setTitle(label);
        legend = new Legend(chart);
        legend.setMaxColumns(10);
        labeledChart.setBottomView(legend);
        return labeledChart;
    }

    /**
     * With updateModels true the models are rebuilt from the table; otherwise the existing ones
     * are reused. Each model's updatePlot recomputes its ranges and notifies listeners before the
     * chart is rebuilt. The legend is refreshed only if createLabeledChart created one.
     */
    public void updateChart(boolean updateModels) {
        if (updateModels) initModels();

        ArrayList models = new ArrayList();
        if (!leftModels.isEmpty()) models.addAll(leftModels.values());
        if (!rightModels.isEmpty()) models.addAll(rightModels.values());
        for (Iterator iterator = models.iterator(); iterator.hasNext();) {
             SimulationChartDataModel2D model = (SimulationChartDataModel2D) iterator.next();
            model.updatePlot();
        }
        createChart();

        if (legend != null) {
            legend.removeAllEntries();
            legend.addEntries(chart.createLegendEntries());
        }

    }



}
