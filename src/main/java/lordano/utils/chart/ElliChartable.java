package lordano.utils.chart;

import jclass.chart.Chartable;

/**
 * Plot data for PlotDialog: the chart reads the series rows through Chartable, the dialog reads the titles,
 * the variable (X) name and unit, and narrows or removes series through these members.
 */
public interface ElliChartable extends Chartable {
    String getXAxisTitle();

    String getYAxisTitle();

    String getVariable();

    /**
     * The unit comes back as an int code, not as text.
     */
    int getVarUnit();

    /**
     * Narrows the variable (X) range to min through max.
     */
    void limitVarRange(double min, double max);

    void removeSeries(int index);
}
