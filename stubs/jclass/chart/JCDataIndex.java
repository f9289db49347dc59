// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

/** A picked point: the chart area, data view, series and point index. */
public class JCDataIndex {
    private final Object object;
    private final ChartDataView view;
    private final int series, point;

    public JCDataIndex(Object object, ChartDataView view, int series, int point) {
        this.object = object;
        this.view = view;
        this.series = series;
        this.point = point;
    }

    public Object getObject() {
        return object;
    }

    public ChartDataView getDataView() {
        return view;
    }

    public int getSeriesIndex() {
        return series;
    }

    public int getPoint() {
        return point;
    }
}
