// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.mapper;

/**
 * A numeric range mapped onto 0..1, with tick steps: the step is the largest of 1, 2 or 5 times a power of
 * ten that still gives at least the minimum number of steps, and the first mark is the first step multiple
 * inside the range.
 */
public class NormalizedMathRange extends MathRange {
    private double min, max, step = 1, firstMark;
    private int minimumSteps = 5;
    private int precision = -1;

    public NormalizedMathRange(double min, double max) {
        setRange(min, max);
    }

    public double getMinimum() {
        return min;
    }

    public double getMaximum() {
        return max;
    }

    public synchronized void setRange(double newMin, double newMax) {
        min = Math.min(newMin, newMax);
        max = Math.max(newMin, newMax);
        adjustSteps();
    }

    /** Moves the range so that it starts at newMin, keeping its width. */
    public synchronized void setRangeMinimum(double newMin) {
        max = newMin + (max - min);
        min = newMin;
        firstMark = firstMultiple(step);
    }

    /** Widens the range so that it holds value. */
    public synchronized void updateRange(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return;
        if (value < min) min = value;
        if (value > max) max = value;
        adjustSteps();
    }

    public boolean inRange(double value) {
        return value >= min && value <= max;
    }

    public double map(double value) {
        double span = max - min;
        return span == 0 ? 0.5 : (value - min) / span;
    }

    public double mapBack(double position) {
        return min + position * (max - min);
    }

    public void setMinimumSteps(int steps) {
        minimumSteps = Math.max(1, steps);
    }

    /** Digits after the point in tick labels; negative means chosen from the step. */
    public void setPrecisionPlaces(int places) {
        precision = places;
    }

    public int getPrecisionPlaces() {
        return precision >= 0 ? precision : Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
    }

    public synchronized void setStep(double newStep) {
        if (newStep > 0 && !Double.isInfinite(newStep)) {
            step = newStep;
            firstMark = firstMultiple(step);
        } else adjustSteps();
    }

    public double getStep() {
        return step;
    }

    public double getFirstMark() {
        return firstMark;
    }

    public synchronized void adjustSteps() {
        double span = max - min;
        if (!(span > 0) || Double.isInfinite(span)) {
            double m = Math.abs(min);
            span = m > 0 && !Double.isInfinite(m) ? m : 1;
        }
        double raw = span / minimumSteps;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / mag;
        step = (f >= 5 ? 5 : f >= 2 ? 2 : 1) * mag;
        firstMark = firstMultiple(step);
    }

    /** Widens the range outwards to whole steps. */
    public synchronized void adjustRange() {
        if (step > 0) {
            double lo = Math.floor(min / step + 1e-9) * step, hi = Math.ceil(max / step - 1e-9) * step;
            if (hi > lo) {
                min = lo;
                max = hi;
            }
            firstMark = firstMultiple(step);
        }
    }

    private double firstMultiple(double s) {
        return s > 0 ? Math.ceil(min / s - 1e-9) * s : min;
    }

    /** Tick label text with the range's precision. */
    public String format(double value) {
        if (Math.abs(value) < step * 1e-6) value = 0;
        return String.format(java.util.Locale.US, "%." + Math.min(12, getPrecisionPlaces()) + "f", value);
    }

    public String toString() {
        return "[" + min + ", " + max + "] step " + step;
    }
}
