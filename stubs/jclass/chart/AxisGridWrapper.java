// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Axis grid settings per axis, as property strings. Kept as given; the stand-in chart does not use it. */
public class AxisGridWrapper {
    final Object[] values;

    public AxisGridWrapper(String shown, String spacing, String color, String pattern, String width) {
        values = new Object[] {shown, spacing, color, pattern, width};
    }
}
