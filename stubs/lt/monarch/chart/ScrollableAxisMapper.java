// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** A mapper showing a window (the view range, 0..1 of its whole range) that can be scrolled and zoomed. */
public interface ScrollableAxisMapper extends AxisMapper {
    AxisMapperRange getViewRange();
}
