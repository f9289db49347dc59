// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.chart3D.engine;

/** A point in the normalised chart cube: a along X, b along Y, c up (each 0..1). */
public class Point3D {
    public double a, b, c;

    public Point3D() {
    }

    public Point3D(double a, double b, double c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
