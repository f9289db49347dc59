// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.monarch.chart.Projector;
import lt.monarch.chart.chart2D.Point2D;
import lt.monarch.chart.chart3D.engine.Point3D;

/**
 * Parallel projection of the unit cube, turned about the vertical by the azimuth and tilted by the elevation.
 * The start view looks from the corner (1,1) so that the planes x=0 and y=0 are at the back.
 */
public class Projector3D extends Projector {
    private double azimuth = Math.toRadians(225), elevation = Math.toRadians(25);
    private double cx, cy, scale = 100;

    void setArea(Rectangle r) {
        cx = r.getCenterX();
        cy = r.getCenterY();
        scale = Math.min(r.width, r.height) / 1.75;
    }

    public void rotate(double dAzimuth, double dElevation) {
        azimuth += dAzimuth;
        elevation = Math.max(-Math.PI / 2, Math.min(Math.PI / 2, elevation + dElevation));
    }

    public void project(Point2D in, Point out) {
        project(new Point3D(in.x, in.y, 0), out);
    }

    public void project(Point3D p, Point out) {
        double dx = p.a - 0.5, dy = p.b - 0.5, dz = p.c - 0.5;
        double x1 = dx * Math.cos(azimuth) - dy * Math.sin(azimuth), y1 = dx * Math.sin(azimuth) + dy * Math.cos(azimuth);
        out.x = px(cx + scale * x1);
        out.y = px(cy - scale * (dz * Math.cos(elevation) + y1 * Math.sin(elevation)));
    }

    /** Distance from the viewer; larger is farther. */
    public double depth(Point3D p) {
        double dx = p.a - 0.5, dy = p.b - 0.5, dz = p.c - 0.5;
        return (dx * Math.sin(azimuth) + dy * Math.cos(azimuth)) * Math.cos(elevation) - dz * Math.sin(elevation);
    }

    public Point project(Point3D p) {
        Point out = new Point();
        project(p, out);
        return out;
    }

    public String toString() {
        return "Projector3D[azimuth=" + Math.round(Math.toDegrees(azimuth)) + ", elevation=" + Math.round(Math.toDegrees(elevation)) + "]";
    }
}
