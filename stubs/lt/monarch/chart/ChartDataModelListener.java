// Stand-in for the commercial Monarch Charts library (lt.monarch.chart), written from the project's calls only; draws with Java2D.
package lt.monarch.chart;

/** Told when a chart data model changes. */
public interface ChartDataModelListener {
    void modelChanged(ChartDataModelChangeEvent event);
}
