// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

import lt.monarch.chart.ChartDataModel2D;

/**
 * Bars from zero (or the bottom of the plot) up to each value. Each bar takes the part from..to (0..1) of its
 * slot; the slot is the smallest distance between neighbouring points.
 */
public class BarSeries extends Series2D {
    private Color fill = Color.gray;
    private float from = 0.1f, to = 0.9f;

    public BarSeries(ChartDataModel2D model, Axis2D x, Axis2D y) {
        super(model, x.getMapper(), y.getMapper());
    }

    public void setFillColor(Color c) {
        fill = c;
    }

    public void setRelativePosition(float from, float to) {
        this.from = from;
        this.to = to;
    }

    public void draw(Graphics2D g) {
        if (chart() == null) return;
        ChartDataModel2D m = (ChartDataModel2D) model;
        int n = m.getValueCount();
        double[] xs = new double[n], ys = new double[n];
        double slot = 1.0 / Math.max(1, n);
        try {
            for (int i = 0; i < n; i++) {
                xs[i] = map(mapperX, m.getXValueAt(i));
                ys[i] = map(mapperY, m.getYValueAt(i));
                if (i > 0 && Math.abs(xs[i] - xs[i - 1]) > 1e-12) slot = Math.min(slot, Math.abs(xs[i] - xs[i - 1]));
            }
        } catch (IndexOutOfBoundsException shrunk) {
            return;
        }
        double zero = Math.max(0, Math.min(1, mapperY.map(Double.valueOf(0))));
        Point a = new Point(), b = new Point();
        for (int i = 0; i < n; i++) {
            if (Double.isNaN(xs[i]) || Double.isNaN(ys[i])) continue;
            chart().projector().project(new Point2D(xs[i] - slot / 2 + from * slot, Math.max(zero, ys[i])), a);
            chart().projector().project(new Point2D(xs[i] - slot / 2 + to * slot, Math.min(zero, ys[i])), b);
            g.setColor(fill);
            g.fillRect(a.x, a.y, Math.max(1, b.x - a.x), Math.max(1, b.y - a.y));
            g.setColor(lineColor);
            g.drawRect(a.x, a.y, Math.max(1, b.x - a.x), Math.max(1, b.y - a.y));
        }
    }
}
