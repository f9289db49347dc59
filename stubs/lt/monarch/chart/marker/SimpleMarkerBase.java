// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import lt.monarch.chart.Projector;
import lt.monarch.chart.chart2D.Point2D;
import lt.monarch.chart.chart3D.Projector3D;
import lt.monarch.chart.chart3D.engine.Point3D;

/** A point marker of a given size, fill and outline, placed at a pixel or at a projected chart point. */
public abstract class SimpleMarkerBase {
    protected int size = 6;
    protected Color fill = Color.white, outline = Color.black;
    private final Point location = new Point();
    private Rectangle bounds = new Rectangle();

    /** The marker's outline centred on (x, y). */
    protected abstract Shape shape(int x, int y, int size);

    public void setDotSize(int size) {
        this.size = size;
    }

    public void setFillColor(Color c) {
        fill = c;
    }

    public void setOutlineColor(Color c) {
        outline = c;
    }

    public void setLocation(int x, int y) {
        location.setLocation(x, y);
    }

    /** Places the marker at a chart point: a Point2D, or a Point3D with a 3D projector. */
    public void setLocation(Projector projector, Object position) {
        if (position instanceof Point3D) ((Projector3D) projector).project((Point3D) position, location);
        else projector.project((Point2D) position, location);
    }

    public void prepare(Graphics g) {
        bounds = shape(location.x, location.y, size).getBounds();
        bounds.grow(2, 2);
    }

    public void draw(Graphics g) {
        Shape s = shape(location.x, location.y, size);
        Graphics2D g2 = (Graphics2D) g;
        if (fill != null) {
            g2.setColor(fill);
            g2.fill(s);
        }
        if (outline != null) {
            g2.setColor(outline);
            g2.draw(s);
        }
        bounds = s.getBounds();
        bounds.grow(2, 2);
    }

    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    public void reset() {
        bounds = new Rectangle();
    }
}
