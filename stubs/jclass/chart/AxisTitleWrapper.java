// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Axis title settings per axis, as property strings. Kept as given; the stand-in chart does not use it. */
public class AxisTitleWrapper {
    final Object[] values;

    public AxisTitleWrapper(String text, String font, String rotation, String placement) {
        values = new Object[] {text, font, rotation, placement};
    }
}
