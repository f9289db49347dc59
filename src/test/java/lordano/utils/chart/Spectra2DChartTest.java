/*
 * Builds reflectance spectra as SpectraDataModel objects and feeds them to Spectra2DChart through
 * SpectraChartDataModel2D. It then paints the chart off screen and checks the series the chart
 * keeps. Further tests cover ChartProperties serialization, an empty sensitivity model and the
 * angle unit of a generated plot source. The helper spectrum makes a spectrum at a fixed angle of
 * 70 from reflectance values. paint renders any Swing component into an image and is public so
 * that Simulation2DChartTest can reuse it.
 */
package lordano.utils.chart;

import static org.junit.Assert.assertEquals;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.view.LabeledChart;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.myVector;
import lordano.utils.table.AbstractSpecDataModel;
import lordano.utils.table.SpectraDataModel;

/** Job 1: a measured and a calculated reflectance spectrum drawn by Spectra2DChart. */
public class Spectra2DChartTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    /**
     * Each value r becomes a point at x = 400 + 100·i that holds sqrt(r), so spectrum(0.30, 0.36)
     * gives points at 400 and 500. Called with no values, it gives an empty spectrum that is
     * already set up for Wavelength over Angle.
     */
    private static ElliSpectrum spectrum(double... r) {
        ElliSpectrum s = new ElliSpectrum();
        s.m_type = "Wavelength";
        s.setFixedVarType("Angle");
        s.setFixedVarValue(new Angle(1, 70.0));
        s.setValueType("Reflectance");
        for (int i = 0; i < r.length; i++)
            s.addPoint(new Wavelength(1, 400.0 + 100.0 * i), new ElliVariable(new Reflectance(2, Math.sqrt(r[i]))));
        return s;
    }

    /**
     * Sets the size first so that layout and painting work at w by h, then draws into an RGB image
     * so a chart renders without a window. The graphics context is disposed once painting ends.
     */
    public static BufferedImage paint(javax.swing.JComponent c, int w, int h) {
        c.setSize(w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return img;
    }

    @Test
    public void measuredAndCalculatedSpectraAreCharted() {
        // Both spectra share their x values but have different reflectances. One is tagged as a
        // measurement and the other as a calculation, and both go on the left axis.
        SpectraDataModel measured = new SpectraDataModel(spectrum(0.30, 0.36, 0.33), "Reflectance", 1, 2, false,
                                                         AbstractSpecDataModel.MEASUREMENT, "meas");
        SpectraDataModel calculated = new SpectraDataModel(spectrum(0.25, 0.40, 0.29), "Reflectance", 1, 2, false,
                                                           AbstractSpecDataModel.CALCULATION, "calc");
        Spectra2DChart chart = new Spectra2DChart(new ChartProperties());
        chart.addSeries(new SpectraChartDataModel2D(measured), Spectra2DChart.LEFT);
        chart.addSeries(new SpectraChartDataModel2D(calculated), Spectra2DChart.LEFT);
        LabeledChart view = chart.createLabeledChart("Spectra");
        paint(new PrintableChartPanel(view), 640, 420);

        // The left axis must hold exactly the two series added, and the loop below expects them in
        // the order they were added.
        SimulationChartableModel2D[] series = chart.getAllSeries(Spectra2DChart.LEFT);
        assertEquals(2, series.length);
        AbstractSpecDataModel[] computed = {measured, calculated};
        for (int s = 0; s < 2; s++) {
            assertEquals(3, series[s].getValueCount());
            for (int i = 0; i < 3; i++)
                assertEquals(computed[s].getYValueAt(i), ((Number) series[s].getYValueAt(i)).doubleValue(), 1e-12);
        }
    }

    @Test
    public void hidingEverySeriesLeavesAnEmptyChart() {
        SpectraDataModel measured = new SpectraDataModel(spectrum(0.30, 0.36, 0.33), "Reflectance", 1, 2, false,
                                                         AbstractSpecDataModel.MEASUREMENT, "meas");
        Spectra2DChart chart = new Spectra2DChart(new ChartProperties());
        chart.addSeries(new SpectraChartDataModel2D(measured), Spectra2DChart.LEFT);
        LabeledChart view = chart.createLabeledChart("Spectra");

        // Every active series name is hidden at once, and the chart must still paint afterwards.
        chart.hideSeries(chart.getSeriesNames(Spectra2DChart.ACTIVE));
        paint(new PrintableChartPanel(view), 640, 420);

        // The one series that was added is now listed as hidden.
        assertEquals(1, chart.getSeriesNames(Spectra2DChart.HIDDEN).length);
    }

    /** Chart properties holding a series entry are written and read back with its colour and stroke. */
    @Test
    public void chartPropertiesWithSeriesAreSerialized() throws Exception {
        ChartProperties prop = new ChartProperties();
        // Only the stroke is set, so the colour is left at its default.
        prop.setSeriesProperty("meas", ChartProperties.LINE_STROKE, new BasicStroke(2.5f));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The properties make a round trip through Java serialization in memory, with no file.
        new ObjectOutputStream(bytes).writeObject(prop);
        ChartProperties read = (ChartProperties) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // BasicStroke equality compares the width and the other stroke settings, so the stroke
        // came back whole.
        assertEquals(new BasicStroke(2.5f), read.getSeriesProperty("meas", ChartProperties.LINE_STROKE));
        // The colour was never set, yet it must read back as black.
        assertEquals(Color.BLACK, read.getSeriesProperty("meas", ChartProperties.LINE_COLOR));
    }

    /** A sensitivity series of a spectrum whose points are all deselected is built, empty. */
    @Test
    public void sensitivitySeriesWithNoSelectedPointIsEmpty() {
        ElliSpectrum s = spectrum(0.30, 0.36);
        s.setSelect(false, 0);
        s.setSelect(false, 1);
        // Both points are deselected, and the fifth argument true builds the sensitivity variant,
        // which must then hold no points.
        assertEquals(0, new SpectraDataModel(s, "Reflectance", 1, 2, true, AbstractSpecDataModel.CALCULATION, "sens").getSize());
    }

    /** Delta plotted in radians is drawn in radians, as the axis title says, like Psi beside it. */
    @Test
    public void deltaPlottedInTheChosenAngleUnit() throws Exception {
        // Starts from an empty spectrum made by the helper, switched to complete ellipsometry,
        // with one point of Delta 90 and Psi 45 in degrees.
        ElliSpectrum s = spectrum();
        s.setValueType("Complete Ellipsometry");
        s.addPoint(new Wavelength(Wavelength.NM, 500), new ElliVariable(
                new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, 90.0)), new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, 45.0))));
        myVector points = new myVector(1);
        points.addElement(new ElliSpectrum[] { s });
        java.util.Vector req = new java.util.Vector();
        req.add(new java.util.Vector(java.util.Arrays.asList("Delta", "Psi")));
        // Angle.RAD asks for radians, and the request vector holds one group that names Delta and
        // Psi.
        ElliPlotSource_Gen source = new ElliPlotSource_Gen(1, 0, 1, Angle.RAD, points, "Ellipsometry Data", req);
        // The axis title joins the two names with an underscore and ends with the unit.
        assertEquals("Delta_Psi ,Rad", source.getYAxisTitle());
        for (int i = 0; i < 2; i++) {
            // Series order is not assumed: the name picks the expected value, π/2 for Delta's 90
            // degrees or π/4 for Psi's 45.
            double expected = source.getSeriesName(i).startsWith("Delta") ? Math.PI / 2 : Math.PI / 4;
            // The test reads the y value of series i from column 2·i+1 of row 0.
            assertEquals(source.getSeriesName(i), expected, ((Double) source.getDataItem(2 * i + 1, 0)).doubleValue(), 1e-9);
        }
    }
}
