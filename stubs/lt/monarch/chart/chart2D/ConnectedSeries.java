// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Path2D;

import lt.monarch.chart.ChartDataModel2D;

/** Points joined by a line in model order (a missing point breaks the line); markers only when shown. */
public class ConnectedSeries extends ScatterSeries {
    public ConnectedSeries(ChartDataModel2D model, Axis2D x, Axis2D y) {
        super(model, x, y);
        marker = null;
    }

    public void draw(Graphics2D g) {
        if (chart() == null) return;
        Point2D[] pts = positions();
        Path2D.Double path = new Path2D.Double();
        Point p = new Point();
        boolean pen = false;
        for (Point2D pt : pts) {
            if (pt == null) {
                pen = false;
                continue;
            }
            chart().projector().project(pt, p);
            if (pen) path.lineTo(p.x, p.y);
            else path.moveTo(p.x, p.y);
            pen = true;
        }
        g.setColor(lineColor);
        g.setStroke(stroke);
        g.draw(path);
        drawPoints(g, pts);
    }
}
