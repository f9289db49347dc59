// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** Told when a view range moves (shifted: same width), changes width, or moves while being dragged. */
public interface AxisMapperRangeListener {
    void rangeAdjusting(AxisMapperRange range);

    void rangeShifted(AxisMapperRange range);

    void rangeChanged(AxisMapperRange range);
}
