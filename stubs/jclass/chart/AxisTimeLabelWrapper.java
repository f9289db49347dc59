// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Time label settings per axis, as property strings. Kept as given; the stand-in chart does not use it. */
public class AxisTimeLabelWrapper {
    final Object[] values;

    public AxisTimeLabelWrapper(String base, String unit, String format) {
        values = new Object[] {base, unit, format};
    }
}
