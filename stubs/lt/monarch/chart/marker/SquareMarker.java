// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.marker;

import java.awt.Rectangle;
import java.awt.Shape;

/** A square. */
public class SquareMarker extends SimpleMarkerBase {
    protected Shape shape(int x, int y, int size) {
        return new Rectangle(x - size / 2, y - size / 2, size, size);
    }
}
