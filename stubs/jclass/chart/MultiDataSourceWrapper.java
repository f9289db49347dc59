// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** A data source description string (placeholder sample data). Kept as given; the stand-in chart does not use it. */
public class MultiDataSourceWrapper {
    final Object[] values;

    public MultiDataSourceWrapper(String source) {
        values = new Object[] {source};
    }
}
