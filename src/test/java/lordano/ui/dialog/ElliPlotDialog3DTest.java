/*
 * Builds a 3x3 parameter map, wraps it in a MapPlotSource and shows it as a surface in an
 * ElliPlotDialog3D, creating, sizing and painting the dialog's first chart panel on the event
 * thread. It then checks the tab title and that every height of the source's matrix is the map
 * value scaled into the source's z range.
 */
package lordano.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import lt.monarch.chart.NormalizedMatrix;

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
    public void mapSurfaceShowsTheNormalizedMap() throws Exception {
        ParameterMap map = new ParameterMap(3);
        map.setParamName("Reflectance");
        map.setParamUnit("%");
        double[][] values = {{10, 12, 11}, {13, 18, 14}, {11, 12, 10}};
        for (int l = 0; l < 3; l++)
            for (int c = 0; c < 3; c++) map.addPoint(values[l][c], c, l, c, l);
        final MapPlotSource source = new MapPlotSource(map, "Reflectance map", new int[] {-1, -1});
        // A one-element array lets the event-thread lambda hand the dialog back to the test
        // thread.
        final ElliPlotDialog3D[] dialog = new ElliPlotDialog3D[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new ElliPlotDialog3D();
            dialog[0].setPlotSource(source, ElliPlotDialog3D.SURFACE_VIEW);
            PrintableChartPanel panel = (PrintableChartPanel) dialog[0].pane.getComponentAt(0);
            panel.setSize(600, 500);
            // Painting into an offscreen image renders the chart without showing the dialog.
            Graphics2D g = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB).createGraphics();
            panel.paint(g);
            g.dispose();
        });
        assertEquals("Reflectance map", dialog[0].pane.getTitleAt(0));
        // the surface's heights: the map's values scaled to its padded range
        double[] z = source.getZRange();
        // The padded range lies strictly outside the map's minimum 10 and maximum 18.
        assertTrue(z[0] < 10 && z[1] > 18);
        NormalizedMatrix m = source.getMatrix();
        for (int l = 0; l < 3; l++)
            for (int c = 0; c < 3; c++) assertEquals((values[l][c] - z[0]) / (z[1] - z[0]), m.z[c][l], 1e-9);
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }
}
