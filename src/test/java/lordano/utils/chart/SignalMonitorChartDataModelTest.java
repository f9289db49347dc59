package lordano.utils.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.view.LabeledChart;

import lordano.core.CoreTestSupport;

/** Job 5: the live signal model grows its Y axis and repaints as spectra arrive. */
public class SignalMonitorChartDataModelTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    @Test
    public void arrivingSignalUpdatesModelAxisAndDrawing() {
        SignalMonitorChartDataModel model = new SignalMonitorChartDataModel(new double[] {400, 500, 600, 700});
        TFCScrollMathAxisMapper xMapper = new TFCScrollMathAxisMapper(400, 700);
        TFCScrollMathAxisMapper yMapper = new TFCScrollMathAxisMapper(0.0, 1.0);
        model.setXAxisMapper(xMapper);
        model.setYAxisMapper(yMapper);
        Axis2DX xAxis = new Axis2DX(xMapper);
        Axis2DY yAxis = new Axis2DY(yMapper);
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {new Grid(new PlaneMapper2D(), xMapper, yMapper),
                                            new ConnectedSeries(model, xAxis, yAxis), xAxis, yAxis});
        chart.setXAxis(xAxis);
        chart.setLeftYAxis(yAxis);
        final int[] changes = {0};
        model.addListener(e -> changes[0]++);
        PrintableChartPanel panel = new PrintableChartPanel(new LabeledChart(chart));

        model.updateSignal(new float[] {100f, 2500f, 1800f, 300f});

        assertEquals(1, changes[0]);
        assertEquals(2500.0, ((Number) model.getYValueAt(1)).doubleValue(), 0);
        assertTrue("y axis grew to the new maximum", yMapper.getVisibleRange().getMaximum() >= 2500.0);
        BufferedImage img = Spectra2DChartTest.paint(panel, 600, 400);
        Point p = Spectra2DChartTest.pixel(chart, model.getXValueAt(2), model.getYValueAt(2));
        assertNotEquals(0xffffff, img.getRGB(p.x, p.y) & 0xffffff);
    }
}
