// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** The tick marks of an axis: count, 0..1 positions and labels. */
public interface AxisScale {
    int getCount();

    double getPosition(int index);

    String getLabelAt(int index);

    /** Minor ticks between the marks, or null for none. */
    AxisScale getSubScale();
}
