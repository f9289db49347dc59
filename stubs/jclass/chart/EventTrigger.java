// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Binds a mouse action to key modifiers: action 4 picks the point under the mouse. */
public class EventTrigger {
    public static final int PICK = 4;
    final int modifiers, action;

    public EventTrigger(int modifiers, int action) {
        this.modifiers = modifiers;
        this.action = action;
    }
}
