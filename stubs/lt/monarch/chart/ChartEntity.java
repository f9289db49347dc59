// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** Something drawn that the mouse can point at (a series point). */
public interface ChartEntity {
    String getToolTipText();
}
