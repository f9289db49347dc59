// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Point;
import java.awt.Shape;

/** Areas of the panel and the chart entities drawn there, refilled on every paint. */
public interface HotSpotMap {
    ChartEntity findEntityAt(Point p);

    void add(Shape area, ChartEntity entity);

    void clear();
}
