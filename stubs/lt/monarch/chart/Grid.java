// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Grid lines on a plane at the ticks of two mappers (u across, v up), framed by the plane's border. Depth 1
 * draws the major ticks, 2 also the minor ones, 0 none.
 */
public class Grid extends AbstractChartObject {
    private final PlaneMapper plane;
    private final AxisMapper u, v;
    private Color color = Color.lightGray;
    private int xDepth = 1, yDepth = 1;

    public Grid(PlaneMapper plane, AxisMapper u, AxisMapper v) {
        this.plane = plane;
        this.u = u;
        this.v = v;
    }

    public void setGridColor(Color c) {
        color = c;
    }

    public void setXGridDepth(int depth) {
        xDepth = depth;
    }

    public void setYGridDepth(int depth) {
        yDepth = depth;
    }

    public void setChart(Chart chart) {
        watch(u, false);
        watch(v, false);
        super.setChart(chart);
        if (chart != null) {
            watch(u, true);
            watch(v, true);
        }
    }

    public void draw(Graphics2D g) {
        Chart c = chart(); // once: the chart may be replaced while this paints
        if (c == null) return;
        if (xDepth > 1) lines(g, c, u.getScale().getSubScale(), true, true);
        if (yDepth > 1) lines(g, c, v.getScale().getSubScale(), false, true);
        if (xDepth > 0) lines(g, c, u.getScale(), true, false);
        if (yDepth > 0) lines(g, c, v.getScale(), false, false);
        g.setColor(Color.gray);
        line(g, c, 0, 0, 1, 0);
        line(g, c, 1, 0, 1, 1);
        line(g, c, 1, 1, 0, 1);
        line(g, c, 0, 1, 0, 0);
    }

    private void lines(Graphics2D g, Chart c, AxisScale s, boolean across, boolean minor) {
        if (s == null) return;
        g.setColor(minor ? new Color(color.getRed(), color.getGreen(), color.getBlue(), 90) : color);
        for (int i = 0, n = s.getCount(); i < n; i++) {
            double p = s.getPosition(i);
            if (p < -1e-9 || p > 1 + 1e-9) continue;
            if (across) line(g, c, p, 0, p, 1);
            else line(g, c, 0, p, 1, p);
        }
    }

    private void line(Graphics2D g, Chart c, double u0, double v0, double u1, double v1) {
        Point a = new Point(), b = new Point();
        plane.project(c, u0, v0, a);
        plane.project(c, u1, v1, b);
        g.drawLine(a.x, a.y, b.x, b.y);
    }
}
