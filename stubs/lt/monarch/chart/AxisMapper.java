// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** Maps axis values to 0..1 positions in the visible range and back. */
public interface AxisMapper {
    double map(Object value);

    Object mapBack(double position);

    AxisScale getScale();

    String formatKey(Object key);
}
