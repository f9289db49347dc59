package lordano.utils.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import lordano.core.Math.Parameter;

/**
 * Parameters of a filmstack for batch runs: row number, name, nominal value, and the Calc. and
 * Plot flags (columns 3 and 4), which updateParameters passes to the parameter. The table keeps
 * at least the number of rows it was made with, blank when there are fewer parameters.
 */
public class ParamTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * CALC and PLOT exist only when the column array has more than three or four entries.
     */
    public static final int NUMBER = 0, NAME = 1, VALUE = 2, CALC = 3, PLOT = 4;

    private final String[] m_columns;
    private final int m_minRows;
    private final List<Object[]> m_data = new ArrayList<Object[]>();
    private final List<Parameter> m_params = new ArrayList<Parameter>();

    public ParamTableModel(String[] columns, int minRows) {
        m_columns = columns;
        m_minRows = minRows;
        clear();
    }

    /** Blank rows, numbered from 1. */
    public void clear() {
        m_params.clear();
        m_data.clear();
        for (int i = 0; i < m_minRows; i++) m_data.add(row(i, null));
        fireTableDataChanged();
    }

    private Object[] row(int i, Parameter p) {
        Object[] r = new Object[m_columns.length];
        r[NUMBER] = String.valueOf(i + 1);
        // Flag columns start as FALSE and the text columns as "".
        for (int c = NAME; c < r.length; c++) r[c] = c >= CALC ? Boolean.FALSE : "";
        if (p != null) {
            r[NAME] = p.getName();
            // VALUE is written without a length check, so the column array needs at least three
            // entries.
            r[VALUE] = p.getDisplayValue();
            if (r.length > CALC) r[CALC] = Boolean.valueOf(p.isCalculate());
            if (r.length > PLOT) r[PLOT] = Boolean.valueOf(p.isDisplayed());
        }
        return r;
    }

    public void setParameters(List params) {
        m_params.clear();
        m_data.clear();
        if (params != null)
            for (Object p : params) m_params.add((Parameter) p);
        // Row count is max(minRows, parameters). For example, minRows 10 with 3 parameters gives
        // rows 1 to 3 filled and rows 4 to 10 blank.
        for (int i = 0; i < Math.max(m_minRows, m_params.size()); i++)
            m_data.add(row(i, i < m_params.size() ? m_params.get(i) : null));
        fireTableDataChanged();
    }

    /** Passes the Calc. or Plot flag of the cell to its parameter. */
    public void updateParameters(int row, int column) {
        // Blank padding rows have no parameter and are ignored.
        if (row < 0 || row >= m_params.size()) return;
        // A null or non-Boolean cell reads as false.
        boolean flag = Boolean.TRUE.equals(m_data.get(row)[column]);
        if (column == CALC) m_params.get(row).setCalculate(flag);
        else if (column == PLOT) m_params.get(row).setDisplayed(flag);
    }

    @Override
    public int getRowCount() { return m_data.size(); }

    @Override
    public int getColumnCount() { return m_columns.length; }

    @Override
    public String getColumnName(int col) { return m_columns[col]; }

    @Override
    public Class<?> getColumnClass(int col) { return col >= CALC ? Boolean.class : String.class; }

    /**
     * Only the flag columns of rows backed by a parameter are editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) { return col >= CALC && row < m_params.size(); }

    @Override
    public Object getValueAt(int row, int col) { return m_data.get(row)[col]; }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Only stores the cell. The parameter changes only when updateParameters is called.
        m_data.get(row)[col] = value;
        fireTableCellUpdated(row, col);
    }
}
