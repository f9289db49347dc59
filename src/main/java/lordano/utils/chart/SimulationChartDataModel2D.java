/*
 * Presents one column of the evaluated-spectra table as a chart series. Point i reads table row
 * i+1, so row 0 is never plotted. X comes from column m_xColumn and Y from the column set by
 * setDisplayedSeries. Cells are strings parsed with UtilsLeo.stringToDouble. When logScale is on,
 * Y values and the Y range are given as log10. getMinMaxY turns logScale on itself for wide data,
 * and Simulation2DChart can force it on for all models of one axis.
 */
package lordano.utils.chart;

import org.apache.log4j.Category;

import lordano.utils.UtilsLeo;
import lordano.utils.table.EvalSpectraTableModel;

public class SimulationChartDataModel2D extends SimulationChartableModel2D {

    private static Category logger = Category.getInstance("lordano.utils.chartSimulationChartDataModel2D ");
    private EvalSpectraTableModel tableModel;
    private int displayedColumn;
    private double[] cachedXRange;
    /**
     * Both range arrays are rewritten on every getMinMaxX or getMinMaxY call; updatePlot clears
     * them first.
     */
    private double[] cachedYRange;
    /**
     * Once set, log scale stays on until setLogScale(false), because getMinMaxY only ever sets it
     * to true.
     */
    private boolean logScale;

    public SimulationChartDataModel2D(EvalSpectraTableModel tableModel) {
        this.tableModel = tableModel;
        // X defaults to table column 1; setXColumn can change it.
        m_xColumn = 1;
        cachedXRange = null;
        cachedYRange = null;
        logScale = false;
    }
                                  
    /**
     * Table-backed data ignores X range limits.
     */
    public void limitXRange(double s, double e) {
        // do nothing
    }     

     public boolean isLogScale() {
        return logScale;
    }

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    public void fireChange() {
        fireModelChanged();
    }

    /**
     * Recomputes both ranges before notifying listeners, which may switch log scale on.
     */
    public void updatePlot() {
        cachedXRange = null;
        cachedYRange = null;
        getMinMaxX();
        getMinMaxY();

        fireChange();
    }

    public void setDisplayedSeries(int column) {
        displayedColumn = column;
    }

    public String getType()
    {
        if (tableModel.isSensitivity()) {
            return EvalSpectraTableModel.label[1];
        }
        return EvalSpectraTableModel.label[0];
    }

    /**
     * One less than the row count, because row 0 is not a data point.
     */
    public int getValueCount() 
    { 
        return tableModel.getRowCount() - 1; 
    }
            
    public Object getXValueAt(int i) 
    { 
        try
        {
            // A cell that stringToDouble rejects with NumberFormatException is logged and plotted
            // as 0.0.
            return new Double(UtilsLeo.stringToDouble((String)tableModel.getValueAt(
                i+1, m_xColumn)));

        } catch( NumberFormatException e) {
            logger.error("Bad number", e);    
            return new Double(0.0);
        }
    }
                     
    public Object getYValueAt(int i) 
    { 
        double yValue = UtilsLeo.stringToDouble((String)tableModel.getValueAt(
            i+1, displayedColumn));
        try {
            Double d;
            if (logScale) {
                // Zero becomes 1E-6, so in log scale it is drawn at -6 instead of an undefined
                // log.
                if (yValue == 0.0) yValue = 1E-6;
                d = new Double(UtilsLeo.log10(yValue));
            } else {
                d = new Double(yValue);
            }
            return d;
        } catch( NumberFormatException e) {
            return new Double(0.0);
        }    
    }

    /**
     * Builds the tooltip text "xname =x\nseries =y" from the raw table strings, cutting each name
     * at its first comma. Example: "Energy, eV" gives "Energy =1.5" on the first line.
     */
    public String getDescriptionAt(int i) {
        String xName = tableModel.getVariableName();
        int index = xName.indexOf(",");
          String result;
        if (index != -1) {
            result = xName.substring(0,index);
        } else {
            result = xName;
        }
        result = result + " =" +
            (String)tableModel.getValueAt(i+1, m_xColumn)  +"\n";
        String yName = getSeriesName();
        index = yName.indexOf(",");

        if (index != -1) {
            result = result + yName.substring(0,index);
        } else {
            result = result + yName;
        }
        result = result + " =" +
            (String)tableModel.getValueAt(i+1, displayedColumn);
        return result;
    }

    public String getLabelAt(int i) { 
       return getDescriptionAt(i);
    }

    /**
     * A flat range is widened by 10% on each side, or by 0.1 at zero. Example: 2..2 becomes
     * 1.8..2.2.
     */
    public double[]  getMinMaxX() {
        cachedXRange = getMinMax(m_xColumn);
        if (cachedXRange[0] == cachedXRange[1]) {
            if (cachedXRange[0] == 0.0)
                cachedXRange[0] -= 0.1 ;
            else {
                cachedXRange[0] -= Math.abs(0.1*cachedXRange[0]);
            }
            if (cachedXRange[1] == 0.0)
                cachedXRange[1] += 0.1 ;
            else {
                cachedXRange[1] += Math.abs(0.1*cachedXRange[1]);
            }
        }
        return cachedXRange;            
    }

    /**
     * Scans rows 1 through getValueCount() and keeps the min and max cells as strings compared
     * numerically. A single data row gives min equal to max.
     */
    public double[]  getMinMax(int column) {
        String min = (String) tableModel.getValueAt(1, column);
        String max = min;
        for (int i = 2; i <= getValueCount(); i++) {
            String cellValue = (String) tableModel.getValueAt(i, column);
            boolean cellIsGreater =
            UtilsLeo.stringToDouble(cellValue) > UtilsLeo.stringToDouble(
            max);
            if (cellIsGreater) {
                max = cellValue;
            } else {
                if (UtilsLeo.stringToDouble(cellValue) < UtilsLeo.stringToDouble(
                    min)) {
                    min = cellValue;
                }
            }
        }

        double[] result = new double[2];
        result[0] = UtilsLeo.stringToDouble(min);
        result[1] = UtilsLeo.stringToDouble(max);
        return result;
    }
      
    public String getLabelX() {
        String x = tableModel.getVariableName();
        return x;
    }

    public String getLabelYL() {
        return "";
    }

    /**
     * Switches to log scale when log10 of the span exceeds 3. Example: 0..5000 has log10(5000) of
     * about 3.7, so it switches; 0 becomes 1E-6 and the range is -6..3.7. In log scale a flat
     * range is widened around its log10 value. Otherwise a flat range like 3..3 becomes 2.7..3.3.
     */
    public double[] getMinMaxY() {
        double[] result = getMinMax(displayedColumn);
        cachedYRange = null;
        // A zero span skips the log test unless log scale is already on, so log10(0) is never
        // taken here.
        if (logScale || result[1] - result[0] != 0.0) {
            if (logScale || UtilsLeo.log10(Math.abs((result[1] - result[0]))) > 3.0) {
                logScale = true;
                if (result[0] == 0.0) {
                    result[0] = 1E-6;
                }
                if (result[1] == 0.0) result[1] =1E-6;
                cachedYRange = new double[2];
                cachedYRange[0] =  UtilsLeo.log10(result[0]);
                cachedYRange[1] =  UtilsLeo.log10(result[1]);

            }
        }
        if (cachedYRange == null) {
            cachedYRange = result;
        }
        if (result[1] - result[0] == 0.0) {
            if (cachedYRange[0] == 0.0)
                cachedYRange[0] -= 0.1 ;
            else {
                cachedYRange[0] -= Math.abs(0.1*cachedYRange[0]);
            }
            if (cachedYRange[1] == 0.0)
                cachedYRange[1] += 0.1 ;
            else {
                cachedYRange[1] += Math.abs(0.1*cachedYRange[1]);
            }
        }
        return cachedYRange;
    }
    
                  
    /**
     * The table's header for the displayed column names the series in the legend and in the
     * tooltip.
     */
    public String getSeriesName() {
        return tableModel.getColumnName(displayedColumn);
    }

    public int getSpecType() {
        return 0;
    }
      
}
