/*
 * Abstract base for the chart data models used by these charts. It joins AbstractChartDataModel's
 * change notification with the monarch 2D data and annotation interfaces. Subclasses supply
 * values, labels and ranges. It holds the X column index for table-backed subclasses and gives
 * defaults for selection, spectrum name and cloning.
 */
package lordano.utils.chart;

import lt.monarch.chart.AbstractChartDataModel;
import lt.monarch.chart.ChartDataModel2D;
import lt.monarch.chart.ChartDataModelAnnotations;

public abstract class SimulationChartableModel2D extends AbstractChartDataModel 
    implements Cloneable, ChartDataModel2D, ChartDataModelAnnotations {

    protected int m_xColumn;        

    /**
     * No-op by default; the table-backed subclass overrides it to choose its Y column.
     */
    public void setDisplayedSeries(int column) {};

    public abstract void limitXRange(double s, double e);

    public abstract String getType();

    public abstract int getValueCount();

    public abstract Object getXValueAt(int i);

    public abstract Object getYValueAt(int i);

    public abstract String getDescriptionAt(int i);

    public abstract String getLabelAt(int i);

    public abstract double[]  getMinMaxX();

    public abstract String getLabelX();

    public abstract String getLabelYL();

    public abstract double[] getMinMaxY();

    public abstract String getSeriesName();

    public void setXColumn(int xColumn) {
        m_xColumn = xColumn;
    }

    public String getSpecName() {
        return "Spectrum";
    }

    public void fireChange() {
        fireModelChanged();
    }

    public abstract int getSpecType();

    /**
     * Widens the array in place when the span is below 1e-14. Example: [0, 0] becomes [-0.1, 0.1],
     * and [5, 5] becomes [4.5, 5.5].
     */
    public void correctRange(double[] result ) {
        // Solve the problem with the range when min and max = values
        double temp = result[1] - result[0];
        if (Math.abs(temp) < 0.00000000000001)
        {
            // WARRANNTY THAT Y AXIS WILL APPEAR
            if (result[0] == 0.0)
                result[0] -= 0.1 ;
            else {
                result[0] -= Math.abs(0.1 * result[0]);
            }
            if (result[1] == 0.0)
                result[1] += 0.1 ;
            else {
                result[1] += Math.abs(0.1 * result[1]);
            }
        }
    }

    /**
     * By default every model reports its data as selected.
     */
    public boolean isDataSelected() { return true; };

    /**
     * Delegates to super.clone; if that throws CloneNotSupportedException, null is returned.
     */
    public Object clone() {
        SimulationChartableModel2D result = null;
        {
            try {
                result = (SimulationChartableModel2D) super.clone();
            } catch (CloneNotSupportedException e) {
                // ignore
            }

        }
        return result;

    }

}
