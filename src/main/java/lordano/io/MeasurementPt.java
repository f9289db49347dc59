/*
 * Holds the position and time of one dynamic-measurement point, with a goodness of fit that can be
 * set later. Ordering, equality and hashing use only x and y, so two points at the same position
 * match whatever their parameters, time or fit.
 */
package lordano.io;

import lordano.core.Math.Parameter;

/**
 * A point of a dynamic measurement: position (x, y), calculated parameters, goodness of fit and
 * time (ms). Points are equal and sort by x, then y.
 */
public class MeasurementPt implements MeasurementPtInf {
    private static final long serialVersionUID = 1L;
    private final int x;
    private final int y;
    private final long time;
    private final Parameter[] parameters;
    /**
     * Not final and not set by either constructor, so it reads 0 until setGOF is called.
     */
    private double gof;

    public MeasurementPt(Parameter[] parameters, int x, int y, long time) {
        this.parameters = parameters;
        this.x = x;
        this.y = y;
        this.time = time;
    }

    public MeasurementPt(int x, int y, long time) {
        this(null, x, y, time);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    public long getTime() {
        return time;
    }

    @Override
    public Parameter[] getCalcParameters() {
        return parameters;
    }

    public double getGOF() {
        return gof;
    }

    public void setGOF(double gof) {
        this.gof = gof;
    }

    @Override
    public int compareTo(Object o) {
        MeasurementPtInf other = (MeasurementPtInf) o;
        // Example: (2, 9) against (3, 0) gives -1 from x alone, while (2, 5) against (2, 7) falls
        // through to y and also gives -1.
        return x != other.getX() ? Integer.compare(x, other.getX()) : Integer.compare(y, other.getY());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MeasurementPtInf && compareTo(o) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
