// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D;

import lt.monarch.chart.AxisMapper;
import lt.monarch.chart.chart3D.engine.Point3D;

/** The Z axis of a 3D chart. */
public class Axis3DZ extends Axis3D {
    public Axis3DZ(AxisMapper mapper) {
        super(mapper);
    }

    protected Point3D at(double t) {
        return new Point3D(1, 0, t);
    }
}
