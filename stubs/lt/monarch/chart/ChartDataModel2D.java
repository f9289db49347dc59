// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** Points of a 2D series; values are Numbers. */
public interface ChartDataModel2D {
    int getValueCount();

    Object getXValueAt(int index);

    Object getYValueAt(int index);
}
