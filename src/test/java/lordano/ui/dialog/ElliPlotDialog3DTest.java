package lordano.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.NormalizedMatrix;
import lt.monarch.chart.chart3D.Chart3D;
import lt.monarch.chart.chart3D.Projector3D;
import lt.monarch.chart.chart3D.SurfaceSeries;
import lt.monarch.chart.chart3D.engine.Point3D;
import lt.monarch.chart.view.LabeledChart;

import lordano.core.CoreTestSupport;
import lordano.utils.chart.MapPlotSource;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.parse.ParameterMap;

/** Job 4: a 3x3 parameter map shown as a surface by ElliPlotDialog3D. */
public class ElliPlotDialog3DTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    @Test
    public void mapSurfaceIsDrawnAndItsPeakFoundUnderTheMouse() throws Exception {
        ParameterMap map = new ParameterMap(3);
        map.setParamName("Reflectance");
        map.setParamUnit("%");
        double[][] values = {{10, 12, 11}, {13, 18, 14}, {11, 12, 10}};
        for (int l = 0; l < 3; l++)
            for (int c = 0; c < 3; c++) map.addPoint(values[l][c], c, l, c, l);
        final MapPlotSource source = new MapPlotSource(map, "Reflectance map", new int[] {-1, -1});
        final ElliPlotDialog3D[] dialog = new ElliPlotDialog3D[1];
        final BufferedImage img = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB);
        final PrintableChartPanel[] panel = new PrintableChartPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new ElliPlotDialog3D();
            dialog[0].setPlotSource(source, ElliPlotDialog3D.SURFACE_VIEW);
            panel[0] = (PrintableChartPanel) dialog[0].pane.getComponentAt(0);
            panel[0].setSize(600, 500);
            Graphics2D g = img.createGraphics();
            panel[0].paint(g);
            g.dispose();
        });
        Chart3D chart = (Chart3D) ((LabeledChart) panel[0].getView()).getViews().nextElement();
        SurfaceSeries surface = null;
        for (ChartObject o : chart.getObjects()) if (o instanceof SurfaceSeries) surface = (SurfaceSeries) o;
        NormalizedMatrix m = source.getMatrix();
        Point peak = ((Projector3D) chart.projector()).project(new Point3D(0.5, 0.5, m.z[1][1]));
        Point3D hit = surface.mapToSurfacePoint(peak);
        assertNotNull(hit);
        assertEquals(0.5, hit.a, 1e-9);
        assertEquals(0.5, hit.b, 1e-9);
        assertEquals(m.z[1][1], hit.c, 1e-9);
        assertNotEquals("the surface is painted at its peak", 0xffffff, img.getRGB(peak.x, peak.y) & 0xffffff);
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }
}
