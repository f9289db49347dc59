// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Told when the user picks a point of a chart. */
public interface JCPickListener {
    void pick(JCPickEvent event);
}
