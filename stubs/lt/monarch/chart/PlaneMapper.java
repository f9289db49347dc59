// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Point;

/** Places the two coordinates of a grid plane (0..1 each) in the chart. */
public abstract class PlaneMapper {
    public abstract void project(Chart chart, double u, double v, Point out);
}
