// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

import java.awt.Point;

import lt.monarch.chart.chart2D.Point2D;

/** Turns normalised chart coordinates (0..1 on each axis) into panel pixels. */
public abstract class Projector {
    public abstract void project(Point2D in, Point out);

    /** Clamps far-off values so Java2D gets sane pixel numbers. */
    protected static int px(double v) {
        return (int) Math.round(Math.max(-1e6, Math.min(1e6, v)));
    }
}
