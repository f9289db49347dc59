// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Axis annotation settings per axis, as property strings. Kept as given; the stand-in chart does not use it. */
public class AxisAnnoWrapper {
    final Object[] values;

    public AxisAnnoWrapper(String method, String rotation, String font, String precision) {
        values = new Object[] {method, rotation, font, precision};
    }
}
