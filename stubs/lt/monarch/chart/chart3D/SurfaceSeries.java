// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Arrays;
import java.util.Comparator;

import lt.monarch.chart.AbstractChartObject;
import lt.monarch.chart.NormalizedMatrix;
import lt.monarch.chart.chart2D.ContourMap;
import lt.monarch.chart.chart3D.engine.Point3D;

/**
 * The surface z[x][y] of a NormalizedMatrix over the cube floor: one quadrilateral per cell, filled with the
 * palette colour of its mean height and painted from the back to the front.
 */
public class SurfaceSeries extends AbstractChartObject {
    private final NormalizedMatrix matrix;
    private Color[] palette = ContourMap.createDefaultPalette(15);

    public SurfaceSeries(NormalizedMatrix matrix) {
        this.matrix = matrix;
    }

    public void setFillPalette(Color[] palette) {
        if (palette != null && palette.length > 0) this.palette = palette;
    }

    private Point3D vertex(int i, int j) {
        int rx = matrix.resolutionX, ry = matrix.resolutionY;
        return new Point3D(rx > 1 ? i / (double) (rx - 1) : 0.5, ry > 1 ? j / (double) (ry - 1) : 0.5, matrix.z[i][j]);
    }

    public void draw(Graphics2D g) {
        if (chart() == null) return;
        final Projector3D pr = (Projector3D) chart().projector();
        int rx = matrix.resolutionX, ry = matrix.resolutionY;
        if (rx < 2 || ry < 2) return;
        Integer[] cells = new Integer[(rx - 1) * (ry - 1)];
        final double[] depth = new double[cells.length];
        for (int i = 0; i < rx - 1; i++)
            for (int j = 0; j < ry - 1; j++) {
                int k = i * (ry - 1) + j;
                cells[k] = k;
                Point3D a = vertex(i, j), c = vertex(i + 1, j + 1);
                depth[k] = pr.depth(new Point3D((a.a + c.a) / 2, (a.b + c.b) / 2, (a.c + c.c) / 2));
            }
        Arrays.sort(cells, new Comparator<Integer>() {
            public int compare(Integer p, Integer q) {
                return Double.compare(depth[q], depth[p]);
            }
        });
        for (int k : cells) {
            int i = k / (ry - 1), j = k % (ry - 1);
            Point3D[] v = {vertex(i, j), vertex(i + 1, j), vertex(i + 1, j + 1), vertex(i, j + 1)};
            Polygon poly = new Polygon();
            double z = 0;
            for (Point3D p : v) {
                Point s = pr.project(p);
                poly.addPoint(s.x, s.y);
                z += p.c / 4;
            }
            if (Double.isNaN(z)) continue;
            Color c = palette[Math.max(0, Math.min(palette.length - 1, (int) (z * palette.length)))];
            g.setColor(c);
            g.fillPolygon(poly);
            g.setColor(c.darker());
            g.drawPolygon(poly);
        }
    }

    /** The grid point of the surface shown nearest to a panel pixel, or null when none is close. */
    public Point3D mapToSurfacePoint(Point p) {
        if (chart() == null) return null;
        Projector3D pr = (Projector3D) chart().projector();
        Point3D best = null;
        double bestD = 12;
        for (int i = 0; i < matrix.resolutionX; i++)
            for (int j = 0; j < matrix.resolutionY; j++) {
                Point3D v = vertex(i, j);
                double d = pr.project(v).distance(p);
                if (d < bestD || (d == bestD && best != null && pr.depth(v) < pr.depth(best))) {
                    bestD = d;
                    best = v;
                }
            }
        return best;
    }
}
