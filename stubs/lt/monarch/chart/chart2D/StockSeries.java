// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Path2D;

import lt.monarch.chart.AxisMapper;

/**
 * Stock values: draw mode 1 draws candles, 2 a line through the close values, any other the low-high bars.
 * The drawStock_ methods get normalised positions (0..1), to be turned into pixels by the chart's projector.
 */
public class StockSeries extends Series2D {
    private int drawMode = 1;

    public StockSeries(StockDataModel model, AxisMapper mapperX, AxisMapper mapperY) {
        super(model, mapperX, mapperY);
    }

    public void setDrawMode(int mode) {
        drawMode = mode;
        repainter.run();
    }

    public void draw(Graphics2D g) {
        if (chart() == null) return;
        StockDataModel m = (StockDataModel) model;
        int n = m.getValueCount();
        double[] pos = new double[n];
        double half = 0.02;
        try {
            for (int i = 0; i < n; i++) pos[i] = map(mapperX, m.getValueTime(i));
            for (int i = 1; i < n; i++)
                if (Math.abs(pos[i] - pos[i - 1]) > 1e-12) half = Math.min(half, Math.abs(pos[i] - pos[i - 1]) / 2);
            if (n > 0 && m.getValueTime(0) instanceof Number) {
                double next = map(mapperX, Double.valueOf(((Number) m.getValueTime(0)).doubleValue() + 1));
                if (n == 1 && !Double.isNaN(next)) half = Math.abs(next - pos[0]) / 2;
            }
            g.setColor(lineColor);
            g.setStroke(stroke);
            if (drawMode == 2) {
                Path2D.Double path = new Path2D.Double();
                Point p = new Point();
                boolean pen = false;
                for (int i = 0; i < n; i++) {
                    double y = mapperY.map(Double.valueOf(m.getCloseValue(i)));
                    if (Double.isNaN(pos[i]) || Double.isNaN(y)) {
                        pen = false;
                        continue;
                    }
                    chart().projector().project(new Point2D(pos[i], y), p);
                    if (pen) path.lineTo(p.x, p.y);
                    else path.moveTo(p.x, p.y);
                    pen = true;
                }
                g.draw(path);
                return;
            }
            for (int i = 0; i < n; i++) {
                if (Double.isNaN(pos[i])) continue;
                double o = mapperY.map(Double.valueOf(m.getOpenValue(i))), c = mapperY.map(Double.valueOf(m.getCloseValue(i)));
                double hi = mapperY.map(Double.valueOf(m.getMaximumValue(i))), lo = mapperY.map(Double.valueOf(m.getMinimumValue(i)));
                if (drawMode == 1) drawStock_CANDLE(g, pos[i], half, o, hi, lo, c);
                else drawStock_RAW(g, pos[i], half, o, hi, lo, c);
            }
        } catch (IndexOutOfBoundsException shrunk) {
            // the model lost values while being drawn; the next paint shows the rest
        }
    }

    private Point at(double x, double y) {
        Point p = new Point();
        chart().projector().project(new Point2D(x, y), p);
        return p;
    }

    protected void drawStock_CANDLE(Graphics g, double position, double halfWidth, double open, double max, double min, double close) {
        Point top = at(position - halfWidth, Math.max(open, close)), bottom = at(position + halfWidth, Math.min(open, close));
        Point hi = at(position, max), lo = at(position, min);
        g.setColor(lineColor);
        g.drawLine(hi.x, hi.y, lo.x, lo.y);
        g.setColor(close >= open ? java.awt.Color.white : lineColor);
        g.fillRect(top.x, top.y, bottom.x - top.x, bottom.y - top.y);
        g.setColor(lineColor);
        g.drawRect(top.x, top.y, bottom.x - top.x, bottom.y - top.y);
    }

    protected void drawStock_RAW(Graphics g, double position, double halfWidth, double open, double max, double min, double close) {
        Point hi = at(position, max), lo = at(position, min);
        g.setColor(lineColor);
        g.drawLine(hi.x, hi.y, lo.x, lo.y);
    }
}
