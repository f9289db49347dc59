package lordano.utils.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.view.LabeledChart;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.table.MaterialTableModel;

/** Job 2: the n and k curves of a material drawn by Material2DChart. */
public class Material2DChartTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    @Test
    public void nAndKOfMaterialArePainted() {
        Tabular material = new Tabular();
        material.setName("film");
        material.add(new Wavelength(1, 400.0), new OptCnst(OptCnst.RI_O, 1.60, 0.20));
        material.add(new Wavelength(1, 500.0), new OptCnst(OptCnst.RI_O, 1.55, 0.10));
        material.add(new Wavelength(1, 600.0), new OptCnst(OptCnst.RI_O, 1.52, 0.05));

        Material2DChart chart = new Material2DChart(new MaterialTableModel(material), Material2DChart.NK);
        LabeledChart view = chart.createLabeledChart("Dispersion Spectrum");
        BufferedImage img = Spectra2DChartTest.paint(new PrintableChartPanel(view), 640, 420);

        Chart2D chart2D = (Chart2D) view.getViews().nextElement();
        MaterialTypeChartableModel2D[] models = chart.getChartModel();
        assertEquals(2, models.length);
        for (int i = 0; i < 3; i++) {
            OptCnst oc = material.calOC(material.getWavelength(i));
            assertEquals(oc.getValue1(OptCnst.N), ((Number) models[0].getYValueAt(i)).doubleValue(), 1e-9);
            assertEquals(Math.abs(oc.getValue2(OptCnst.N)), Math.abs(((Number) models[1].getYValueAt(i)).doubleValue()), 1e-9);
            // n is drawn against the left axis
            Point p = Spectra2DChartTest.pixel(chart2D, models[0].getXValueAt(i), models[0].getYValueAt(i));
            assertNotEquals("n at point " + i, 0xffffff, img.getRGB(p.x, p.y) & 0xffffff);
        }
    }
}
