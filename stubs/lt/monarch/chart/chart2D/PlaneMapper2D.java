// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart2D;

import java.awt.Point;

import lt.monarch.chart.Chart;
import lt.monarch.chart.PlaneMapper;

/** The plane of a 2D chart: u across, v up. */
public class PlaneMapper2D extends PlaneMapper {
    public void project(Chart chart, double u, double v, Point out) {
        chart.projector().project(new Point2D(u, v), out);
    }
}
