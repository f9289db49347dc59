// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import lt.monarch.chart.AbstractChartObject;
import lt.monarch.chart.NormalizedMatrix;

/**
 * A map of the cells of a NormalizedMatrix over the plot area, each filled with the palette colour of its
 * level (z 0..1 split into the contour count).
 */
public class ContourMap extends AbstractChartObject {
    private final PlaneMapper2D plane;
    private final NormalizedMatrix matrix;
    private int count = 10;

    public ContourMap(PlaneMapper2D plane, NormalizedMatrix matrix) {
        this.plane = plane;
        this.matrix = matrix;
    }

    public void setContourCount(int count) {
        this.count = count > 0 ? count : 10;
    }

    /** n colours from blue (low) through green and yellow to red (high). */
    public static Color[] createDefaultPalette(int n) {
        Color[] c = new Color[Math.max(0, n)];
        for (int i = 0; i < c.length; i++)
            c[i] = Color.getHSBColor((float) (0.67 * (1 - (c.length == 1 ? 0 : i / (double) (c.length - 1)))), 0.85f, 0.95f);
        return c;
    }

    public void draw(Graphics2D g) {
        if (chart() == null) return;
        int rx = matrix.resolutionX, ry = matrix.resolutionY;
        Color[] palette = createDefaultPalette(count);
        double hx = rx > 1 ? 0.5 / (rx - 1) : 0.5, hy = ry > 1 ? 0.5 / (ry - 1) : 0.5;
        Point a = new Point(), b = new Point();
        for (int i = 0; i < rx; i++)
            for (int j = 0; j < ry; j++) {
                double z = matrix.z[i][j];
                if (Double.isNaN(z)) continue;
                double u = rx > 1 ? i / (double) (rx - 1) : 0.5, v = ry > 1 ? j / (double) (ry - 1) : 0.5;
                plane.project(chart(), u - hx, v + hy, a);
                plane.project(chart(), u + hx, v - hy, b);
                g.setColor(palette[Math.max(0, Math.min(count - 1, (int) (z * count)))]);
                g.fillRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x) + 1, Math.abs(b.y - a.y) + 1);
            }
    }
}
