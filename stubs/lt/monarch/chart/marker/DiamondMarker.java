// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.marker;

import java.awt.Polygon;
import java.awt.Shape;

/** A square standing on its corner. */
public class DiamondMarker extends SimpleMarkerBase {
    protected Shape shape(int x, int y, int size) {
        int h = Math.max(1, (size + 1) / 2 + 1);
        return new Polygon(new int[] {x, x + h, x, x - h}, new int[] {y - h, y, y + h, y}, 4);
    }
}
