package lordano.utils.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.ChartEntity;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.chart2D.Axis2D;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.Point2D;
import lt.monarch.chart.chart2D.ScatterSeries;
import lt.monarch.chart.view.LabeledChart;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.table.AbstractSpecDataModel;
import lordano.utils.table.SpectraDataModel;

/** Job 1: a measured and a calculated reflectance spectrum drawn by Spectra2DChart. */
public class Spectra2DChartTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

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

    /** The pixel where the chart draws a value pair, through the axes' mappers and the chart's projector. */
    public static Point pixel(Chart2D chart, Object x, Object y) {
        Axis2D xa = null, ya = null;
        for (ChartObject o : chart.getObjects()) {
            if (o instanceof Axis2DX) xa = (Axis2D) o;
            else if (o instanceof Axis2DY && ya == null) ya = (Axis2D) o;
        }
        Point p = new Point();
        chart.projector().project(new Point2D(xa.getMapper().map(x), ya.getMapper().map(y)), p);
        return p;
    }

    public static BufferedImage paint(javax.swing.JComponent c, int w, int h) {
        c.setSize(w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return img;
    }

    @Test
    public void measuredAndCalculatedSpectraArePainted() {
        SpectraDataModel measured = new SpectraDataModel(spectrum(0.30, 0.36, 0.33), "Reflectance", 1, 2, false,
                                                         AbstractSpecDataModel.MEASUREMENT, "meas");
        SpectraDataModel calculated = new SpectraDataModel(spectrum(0.25, 0.40, 0.29), "Reflectance", 1, 2, false,
                                                           AbstractSpecDataModel.CALCULATION, "calc");
        Spectra2DChart chart = new Spectra2DChart(new ChartProperties());
        chart.addSeries(new SpectraChartDataModel2D(measured), Spectra2DChart.LEFT);
        chart.addSeries(new SpectraChartDataModel2D(calculated), Spectra2DChart.LEFT);
        LabeledChart view = chart.createLabeledChart("Spectra");
        PrintableChartPanel panel = new PrintableChartPanel(view);
        SimpleHotSpotMap hotSpots = new SimpleHotSpotMap();
        panel.setHotSpotMap(hotSpots);
        BufferedImage img = paint(panel, 640, 420);

        Chart2D chart2D = (Chart2D) view.getViews().nextElement();
        SimulationChartableModel2D[] series = chart.getAllSeries(Spectra2DChart.LEFT);
        assertEquals(2, series.length);
        AbstractSpecDataModel[] computed = {measured, calculated};
        for (int s = 0; s < 2; s++) {
            assertEquals(3, series[s].getValueCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(computed[s].getYValueAt(i), ((Number) series[s].getYValueAt(i)).doubleValue(), 1e-12);
                Point p = pixel(chart2D, series[s].getXValueAt(i), series[s].getYValueAt(i));
                assertNotEquals("point " + i + " of series " + s + " painted", 0xffffff, img.getRGB(p.x, p.y) & 0xffffff);
                ChartEntity e = hotSpots.findEntityAt(p);
                assertTrue(e instanceof ScatterSeries.MarkerEntity);
                assertEquals(i, ((ScatterSeries.MarkerEntity) e).getIndex());
            }
        }
    }
}
