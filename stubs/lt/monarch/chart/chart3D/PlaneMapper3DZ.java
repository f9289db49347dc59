// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D;

import java.awt.Point;

import lt.monarch.chart.Chart;
import lt.monarch.chart.PlaneMapper;
import lt.monarch.chart.chart3D.engine.Point3D;

/** The plane of the cube where Z is fixed (0..1); u and v run along the other two axes in order. */
public class PlaneMapper3DZ extends PlaneMapper {
    private final double at;

    public PlaneMapper3DZ(double at) {
        this.at = at;
    }

    public void project(Chart chart, double u, double v, Point out) {
        ((Projector3D) chart.projector()).project(new Point3D(u, v, at), out);
    }
}
