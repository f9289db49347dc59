// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** A picked point: the chart area, series and point index. */
public class JCDataIndex {
    private final Object object;
    private final int series, point;

    public JCDataIndex(Object object, int series, int point) {
        this.object = object;
        this.series = series;
        this.point = point;
    }

    public Object getObject() {
        return object;
    }

    public int getSeriesIndex() {
        return series;
    }

    public int getPoint() {
        return point;
    }
}
