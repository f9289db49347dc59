// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;

import lt.monarch.chart.AbstractChartObject;
import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.AxisScale;
import lt.monarch.chart.Chart;
import lt.monarch.chart.Style;
import lt.monarch.chart.chart3D.engine.Point3D;

/** An axis along one edge of the cube, with tick labels and title pushed away from the cube's centre. */
public abstract class Axis3D extends AbstractChartObject {
    public final Style style = new Style();
    protected final AxisMapper mapper;
    private String title;

    protected Axis3D(AxisMapper mapper) {
        this.mapper = mapper;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AxisMapper getMapper() {
        return mapper;
    }

    /** The point of the edge at t (0..1). */
    protected abstract Point3D at(double t);

    public void setChart(Chart chart) {
        watch(mapper, false);
        super.setChart(chart);
        if (chart != null) watch(mapper, true);
    }

    public void draw(Graphics2D g) {
        if (chart() == null) return;
        Projector3D pr = (Projector3D) chart().projector();
        Point centre = pr.project(new Point3D(0.5, 0.5, 0.5)), a = pr.project(at(0)), b = pr.project(at(1));
        g.setColor(Color.black);
        g.drawLine(a.x, a.y, b.x, b.y);
        Font lfont = style.getFont("labels", new Font("SansSerif", Font.PLAIN, 10));
        g.setFont(lfont);
        FontMetrics fm = g.getFontMetrics();
        AxisScale s = mapper.getScale();
        java.awt.Rectangle last = null;
        for (int i = 0, n = s.getCount(); i < n; i++) {
            double pos = s.getPosition(i);
            if (pos < -1e-9 || pos > 1 + 1e-9) continue;
            Point p = pr.project(at(pos));
            double[] d = away(centre, p);
            g.drawLine(p.x, p.y, (int) (p.x + 5 * d[0]), (int) (p.y + 5 * d[1]));
            String l = s.getLabelAt(i) == null ? "" : s.getLabelAt(i);
            int w = fm.stringWidth(l), x = (int) (p.x + 9 * d[0] + (d[0] - 1) * w / 2), y = (int) (p.y + 9 * d[1] + (d[1] + 1) * fm.getAscent() / 2);
            java.awt.Rectangle box = new java.awt.Rectangle(x - 2, y - fm.getAscent(), w + 4, fm.getAscent());
            if (last != null && box.intersects(last)) continue; // labels that would overlap are left out
            g.drawString(l, x, y);
            last = box;
        }
        if (title == null) return;
        g.setFont(style.getFont("title", new Font("SansSerif", Font.BOLD, 12)));
        fm = g.getFontMetrics();
        Point m = pr.project(at(0.5));
        double[] d = away(centre, m);
        int w = fm.stringWidth(title);
        g.drawString(title, (int) (m.x + 34 * d[0] + (d[0] - 1) * w / 2), (int) (m.y + 30 * d[1] + (d[1] + 1) * fm.getAscent() / 2));
    }

    private static double[] away(Point from, Point to) {
        double dx = to.x - from.x, dy = to.y - from.y, l = Math.hypot(dx, dy);
        return l < 1 ? new double[] {0, 1} : new double[] {dx / l, dy / l};
    }
}
