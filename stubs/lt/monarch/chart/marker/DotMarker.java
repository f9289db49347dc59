// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.marker;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/** A round dot. */
public class DotMarker extends SimpleMarkerBase {
    protected Shape shape(int x, int y, int size) {
        return new Ellipse2D.Double(x - size / 2.0, y - size / 2.0, size, size);
    }
}
