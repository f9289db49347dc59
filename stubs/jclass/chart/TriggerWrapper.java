// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Mouse trigger list, as property strings. Kept as given; the stand-in chart does not use it. */
public class TriggerWrapper {
    final Object[] values;

    public TriggerWrapper(String trigger1, String trigger2, String trigger3, String trigger4, String trigger5, boolean enabled) {
        values = new Object[] {trigger1, trigger2, trigger3, trigger4, trigger5, enabled};
    }
}
