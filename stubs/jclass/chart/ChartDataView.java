// Stand-in for the commercial JClass Chart library (jclass.chart), written from the project's calls only; draws with Java2D.
package jclass.chart;

import java.util.Vector;

/** One set of series drawn by a MultiChart, read from a Chartable, with a style per series. */
public class ChartDataView {
    private Chartable source;
    private JCChartStyle[] styles = new JCChartStyle[0];
    private final MultiChart chart;

    ChartDataView(MultiChart chart) {
        this.chart = chart;
    }

    public void setDataSource(Chartable source) {
        this.source = source;
        chart.repaint();
    }

    public Chartable getDataSource() {
        return source;
    }

    public int getNumSeries() {
        if (source == null) return 0;
        int rows = source.getNumRows();
        return Math.max(0, source.getDataInterpretation() == 0 ? rows - 1 : rows / 2);
    }

    /** X (which 0) or Y (which 1) values of a series; null entries for missing values. */
    double[] values(int series, int which) {
        int row = source.getDataInterpretation() == 0 ? (which == 0 ? 0 : series + 1) : 2 * series + which;
        Vector v = source.getRow(row);
        int n = v == null ? 0 : v.size();
        double[] d = new double[n];
        for (int i = 0; i < n; i++) {
            Object o = v.elementAt(i);
            d[i] = o instanceof Number ? ((Number) o).doubleValue() : Double.NaN;
        }
        return d;
    }

    String label(int series) {
        String l = null;
        try {
            l = source.getSeriesLabel(series);
            if (l == null) l = source.getSeriesName(series);
        } catch (RuntimeException none) {
        }
        return l == null ? "Series " + (series + 1) : l;
    }

    /** The styles of the series, one per series, kept between calls. */
    public synchronized JCChartStyle[] getChartStyle() {
        int n = getNumSeries();
        if (styles.length < n) {
            JCChartStyle[] more = new JCChartStyle[n];
            System.arraycopy(styles, 0, more, 0, styles.length);
            for (int i = styles.length; i < n; i++) more[i] = new JCChartStyle(i);
            styles = more;
        }
        JCChartStyle[] out = new JCChartStyle[n];
        System.arraycopy(styles, 0, out, 0, n);
        return out;
    }
}
