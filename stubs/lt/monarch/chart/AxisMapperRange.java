// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** A window inside 0..1 that scroll bars and zooming move. */
public interface AxisMapperRange {
    void addListener(AxisMapperRangeListener l);

    double getMinimum();

    double getMaximum();

    boolean isAdjusting();

    void setAdjusting(boolean adjusting);

    void setRange(double min, double max);
}
