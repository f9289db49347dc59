package lordano.pse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.utils.UtilsLeo;

public class CalcResultTableModel extends AbstractTableModel {

    private static Category logger = Category.getInstance(CalcResultTableModel.class);

    ErrorsResultSet m_errorSet;
    ResultsConditions m_conditions;


    String[] m_varNames;
    String[] m_paramNames;
    ArrayList m_counterArray;

    /**
     * One cache per non-index column, keyed by the row number as a string; entries are cleared
     * by reset().
     */
    HashMap[] m_cache;
    int last_update_row = 0;
    boolean reset;



    public CalcResultTableModel(ErrorsResultSet errorSet) {
        m_errorSet = errorSet;
        initialize();
        // Set after initialize so the first getColumnCount and getRowCount calls report real data.
        reset = false;

    }

    private void initialize() {
        m_conditions = m_errorSet.getResultConditions();

        // get the list of all the variables
        ArrayList tmpVarNames = m_conditions.getVariableNames();
        m_varNames = new String[tmpVarNames.size()];
        tmpVarNames.toArray(m_varNames);

        // get list of calculated parameter names
        Iterator itParamNames;
        int paramSize = 0;
        if (m_conditions.isAggregate()) {
            // use the parameter names in the result conditions
            Set tmpParamNames = m_conditions.getCalcParamNames(); // in the conditions

            itParamNames = tmpParamNames.iterator();
            paramSize = tmpParamNames.size();
        } else {
            // In non-aggregate mode the names come from the wizard's film stack, which must exist
            // before the model is built.
            ArrayList tmpParamNames = PseWizardCntl.instance().getFilmstack().getCalcNames();
            itParamNames = tmpParamNames.iterator();
            paramSize = tmpParamNames.size();
        }

        // set the parameters
        m_paramNames = new String[paramSize];
        int index = 0;
        while (itParamNames.hasNext()) {
            m_paramNames[index++] = (String) itParamNames.next();
        }

        // cache all the data
        m_counterArray = m_errorSet.getCounterArray();

        // setup the memory for the cache
        int dataCol = this.getColumnCount() - 1;
        m_cache = new HashMap[dataCol];
        for (int i = 0; i < dataCol; i++) {
            m_cache[i] = new HashMap();
        }
    }


    /**
     * Reset the model as if it was just created.
     */
    public void reset() {
        // Cached values and the update position belong to the previous calculation.
        m_errorSet.reset();
        m_counterArray = m_errorSet.getCounterArray();
        for (int i = 0; i < m_cache.length; i++) {
            m_cache[i].clear();
        }
        last_update_row = 0;
        reset = false;
        this.fireTableDataChanged();
    }


    /**
     * Fire an update table change for the specified set of rows
     * @param firstRow
     * @param lastRow
     */
    public void fireRowsChanged( int firstRow, int lastRow) {
        this.fireTableRowsUpdated( firstRow, lastRow);
    }


    public int getLastUpdatedRow() {
        return last_update_row;
    }


    public void currentUpdate() {
        // Already caught up with the final row, so no event is needed.
        if( last_update_row == getRowCount()-1 )
            return;

        // get current point of processing
        Vector listPoints = m_errorSet.getPoints();
        int firstRow = last_update_row;
        int numRows = listPoints.size();
        int currentRow = firstRow ;
        // Advances over the contiguous computed points and stops at the first null, since points
        // are filled in order. Example: last_update_row 3 with points 3..6 set and 7 null fires
        // rows 3..7 and stores 7.
        for( ; currentRow < numRows; currentRow++) {

            // validate the object is valid
            Object obj = listPoints.get( currentRow );
            if ( obj != null) {
                continue;
            } else
                break;
        }



        this.fireTableRowsUpdated( firstRow, currentRow);
        last_update_row = currentRow;

    }

    public boolean isCalcCompleted() {
        // if last point is null, still calculating
        Object obj = m_errorSet.getPoints().lastElement();
        if (obj == null)
            return false;
        else
            return true;
    }



    public int getColumnCount() {
        // +1 to add a column for an incremental #
        return m_varNames.length + m_paramNames.length + 1;    }

    public int getRowCount() {
        if(reset) {
            return 0;
        }

        // return the number of outcomes...
        return m_errorSet.getCounterArray().size();


    }

    public Object getValueAt(int row, int col) {

        // process the row values
        Object val;

        // Row numbers shown to the user are one-based.
        if (col == 0 ) {
            return String.valueOf( row+1 );
        } else if ( col <= m_varNames.length) {

            val = (String) m_cache[col-1].get(String.valueOf(row));
            if (val == null) {
                int[] counter = (int[]) m_counterArray.get(row);
                val = String.valueOf (m_conditions.getParamSignValue( m_varNames[col-1], counter) );
                m_cache[col-1].put(String.valueOf(row), val);
            }

        } else {

            // confirm the row has an update
            if (m_errorSet.getPoints().get( row ) == null) {
                // Returned without caching, so the value is computed once the point exists.
                return "";
            }

            val = (String) m_cache[col-1].get(String.valueOf(row));
            if (val == null) {
                double[] data = m_errorSet.getErrorValue( row );
                // Result columns follow the variable columns. Example: with 2 variables, column 3
                // reads error index 0, trimmed to 4 decimals.
                String strVal = UtilsLeo.trimDoubleToString( data[col-m_varNames.length-1], 4);

                val = strVal;
                m_cache[col-1].put(String.valueOf(row), val);
            }
        }

        return val;
    }


    public Class getColumnClass(int col) {
        return Object.class;

    }


    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public String getColumnName(int col) {
        if (col==0)  {

            return "#";
        } else if (col <= m_varNames.length) {
             return m_varNames[col-1];
         } else {

            String tmpName = m_paramNames[col-m_varNames.length-1];

            // add a percent if we are in absolute mode
            if (m_conditions.isAbsolute())
                 tmpName += "[%]";

            return tmpName;
        }
    }



}
