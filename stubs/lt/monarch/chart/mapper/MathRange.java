// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart.mapper;

/** A numeric range of an axis. */
public abstract class MathRange {
    public abstract double getMinimum();

    public abstract double getMaximum();
}
