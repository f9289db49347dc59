package lordano.colorspaces;

import static org.junit.Assert.assertNotEquals;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.view.LabeledChart;

import lordano.core.CoreTestSupport;
import lordano.utils.chart.PrintableChartPanel;

/** Job 6: the chromaticity curve drawn by ColorChart. */
public class ColorChartTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    @Test
    public void chromaticityCurveIsPainted() {
        Chromaticity c = new Chromaticity();
        c.setWavelengths(new double[] {450, 520, 620});
        c.setX(new double[] {0.15, 0.08, 0.69});
        c.setY(new double[] {0.02, 0.83, 0.31});
        c.setZ(new double[] {0.83, 0.09, 0.00});
        ColorSpaceChartModel model = new ColorSpaceChartModel(c);
        LabeledChart view = new ColorChart(model).getChart("Color Space");
        PrintableChartPanel panel = new PrintableChartPanel(view);
        panel.setSize(400, 400);
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        panel.paint(img.getGraphics());

        Chart2D chart = (Chart2D) view.getViews().nextElement();
        for (int i = 0; i < model.getValueCount(); i++) {
            Point p = lordano.utils.chart.Spectra2DChartTest.pixel(chart, model.getXValueAt(i), model.getYValueAt(i));
            assertNotEquals("curve passes point " + i, 0xffffff, img.getRGB(p.x, p.y) & 0xffffff);
        }
    }
}
