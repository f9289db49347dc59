// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Colours and border of a chart part, as property strings. Kept as given; the stand-in chart does not use it. */
public class AppearanceWrapper {
    final Object[] values;

    public AppearanceWrapper(String background, String foreground, boolean border, String borderType, int borderWidth, boolean opaque) {
        values = new Object[] {background, foreground, border, borderType, borderWidth, opaque};
    }
}
