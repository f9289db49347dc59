// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

/** A point in normalised chart coordinates (0..1 across the visible ranges). */
public class Point2D {
    public double x, y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
