// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.marker;

import java.awt.Color;

/** A dot marking a point of a 3D chart (placed with setLocation(projector, Point3D)). */
public class Dot3DMarker extends DotMarker {
    public Dot3DMarker() {
        size = 8;
        fill = Color.black;
        outline = Color.white;
    }
}
