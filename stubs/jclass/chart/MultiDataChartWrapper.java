// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** Chart type and axes of each data view, as property strings. Kept as given; the stand-in chart does not use it. */
public class MultiDataChartWrapper {
    final Object[] values;

    public MultiDataChartWrapper(String types, String xAxes, String yAxes) {
        values = new Object[] {types, xAxes, yAxes};
    }
}
