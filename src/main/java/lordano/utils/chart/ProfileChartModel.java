/*
 * Builds a bar-and-line chart of a layer's composition against depth, and keeps it up to date. The
 * layer is sampled at the centre of each grade, or once at mid-thickness for a homogeneous layer,
 * and the samples become this model's points, which both series read. createProfileChart must run
 * first, because it creates the y mapper and the titled chart. After that, a layer-table change,
 * resetLayer or fireChange resamples the layer, rescales and retitles the chart, and notifies
 * listeners.
 */
package lordano.utils.chart;

import java.awt.Color;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.SimpleChartDataModel2D;
import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.BarSeries;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.mapper.MathAxisMapper;
import lt.monarch.chart.view.LabeledChart;

import lordano.core.Ellipsometry.GradedLayer;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Profile;
import lordano.core.Math.Parameter;
import lordano.utils.table.LayerTableModel;

public class ProfileChartModel extends SimpleChartDataModel2D{
    protected Layer m_layer;
    protected Chart2D profileChart;
    protected LabeledChart topChart;
    protected MathAxisMapper yMapper;

    public ProfileChartModel(LayerTableModel parameters, Layer layer){
        super();
        // Each change in the parameter table resamples the current layer and tells the chart to
        // redraw.
        parameters.addTableModelListener( new TableModelListener(){
            public final void tableChanged(TableModelEvent tme){
                updateSeries();
                fireModelChanged();
            }});
        m_layer=layer;

    }

    /**
     * Swaps in the layer to display and resamples it straight away.
     */
    public void resetLayer(Layer new_layer){
        m_layer=new_layer;
        fireChange();
    }

    public void fireChange(){
        updateSeries();
        fireModelChanged();
    }

    /**
     * Requires createProfileChart to have run first, since yMapper and topChart are set there;
     * before that any layer causes a NullPointerException.
     */
    private void updateSeries(){
        // Old points are cleared first, so the model holds only the samples of the current layer.
        removeAll();
        double d;
        int j;
        if (m_layer instanceof Homogen){
            d=m_layer.getThickness()/2.0;
            add(new Double(d), new Double(m_layer.getProfile().getComposition(d)));
        }
        else{
            // Any layer that is not a Homogen is cast to GradedLayer. For example, a thickness of
            // 100 with 4 grades gives d = 25 and samples at 12.5, 37.5, 62.5 and 87.5.
            j=((GradedLayer)m_layer).getNumGrades();
            d=m_layer.getThickness()/j;
            for(int i=0;i < j;i++){
                //I know this looks confusing, add an index or description part later
                add(new Double(d*i+d/2),new Double(m_layer.getProfile().getComposition(d*i+d/2)));
            }
        }
        // The y axis is reset to run from 0 up to the largest profile parameter, so that the bars
        // fit the plot.
        yMapper.setRange(0.0,maxParameterValue(m_layer.getProfile()));

        topChart.setTitle("Refractive Index Profile :: "+m_layer.getProfile().getProfileType());

    }

    /**
     * Returns the largest parameter value, starting from 0. A null or empty parameter array, or
     * one with only negative values, gives 0.
     */
    private static double maxParameterValue(Profile profile){
        Parameter[] parameters;
        double max=0.0;
        if  ((parameters=profile.getParameters())!=null) {
            if (parameters.length > 0) {
                for (int i = 0; i < parameters.length; i++) {
                    if (max < parameters[i].getValue()) {
                        max = parameters[i].getValue();
                    }
                }
            }
        }
        return max;
    }

    public PrintableChartPanel createProfileChart(){

        double d;
        int j;
        if (m_layer instanceof Homogen){
            d=m_layer.getThickness()/2.0;
            add(new Double(d), new Double(m_layer.getProfile().getComposition(d)));
        }
        else{
            j=((GradedLayer)m_layer).getNumGrades();
            d=m_layer.getThickness()/j;
            for(int i=0;i < j;i++){
                //I know this looks confusing, add an index or description part later
                add(new Double(d*i+d/2),new Double(m_layer.getProfile().getComposition(d*i+d/2)));
            }
        }

        // The x axis spans the layer from 0 to its full thickness.
        MathAxisMapper xMapper_ = new MathAxisMapper(0.0,m_layer.getThickness());
        double max_data=maxParameterValue(m_layer.getProfile());
        // A zero maximum would leave the y axis with an empty range, so 0.1 is used instead.
        if (0.0 == max_data) max_data=0.1;
        yMapper = new MathAxisMapper(0.0, max_data);
        Axis2DY yA = new Axis2DY(yMapper); // y axis
        Axis2DX xA = new Axis2DX(xMapper_); // x axis

        // Axis titles
        yA.setTitle("Composition, %");
        xA.setTitle("Thickness, A");
        yA.setTitlePosition(1);
        xA.setTitlePosition(1);

        // Series:
        BarSeries barSeries_ = new BarSeries(this, xA, yA);
        barSeries_.setRelativePosition(0.0f, 1.0f);
        barSeries_.setFillColor(Color.blue);
        barSeries_.setName("GradedProfile");

        // Main element: a 2D chart
        profileChart = new Chart2D();

        // The line series reads the same points and axes as the bars, so it traces the profile
        // over them.
        ConnectedSeries series2 = new ConnectedSeries(this, xA, yA);
        series2.setLineColor(Color.red);

        profileChart.setObjects(new ChartObject[] {xA, yA, barSeries_,series2});
        profileChart.setYAxis(yA);
        profileChart.setXAxis(xA);


        // Wrapping a chart into a framed topChart
        topChart = new LabeledChart(profileChart);
        topChart.setTitle("Refractive Index Profile :: "+m_layer.getProfile().getProfileType());

        // The chart is wrapped in a printable panel, with a title that names the profile type.
        PrintableChartPanel swingView= new PrintableChartPanel(topChart);

        swingView.setHotSpotMap(new SimpleHotSpotMap());

        return swingView;
    }
 }
