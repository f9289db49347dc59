/*
 * Table model that keeps three parallel lists with one entry per solved parameter at the same
 * index: the Parameter, its grid-point count and its grid flag. setData refills all three
 * together, starting each row at 10 points with the grid on, so the lists stay the same length.
 * Range and display edits go into the Parameter, while points and grid stay only in this model.
 */
package lordano.utils.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Grid of the genetic search: one row per solved parameter with its range (the parameter's
 * constraints), the number of grid points spread over the range, whether the start population
 * takes the grid (else random values in the range), and whether the parameter is displayed.
 */
public class GeneticGridTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * These indices must match the order of columnNames.
     */
    public static final int LAYER = 0, PARAMETER = 1, VALUE = 2, MIN = 3, MAX = 4, POINTS = 5, GRID = 6, DISPLAY = 7;
    private static final String[] columnNames = { "Layer", "Parameter", "Value", "Min", "Max", "Grid Points", "Grid", "Display" };
    private static final int DEFAULT_POINTS = 10;

    private final List<Parameter> m_params = new ArrayList<Parameter>();
    private final List<Integer> m_points = new ArrayList<Integer>();
    private final List<Boolean> m_grid = new ArrayList<Boolean>();

    public void setData(List<Parameter> params) {
        m_params.clear();
        m_points.clear();
        m_grid.clear();
        if (params != null)
            for (Parameter p : params) {
                m_params.add(p);
                m_points.add(DEFAULT_POINTS);
                m_grid.add(Boolean.TRUE);
            }
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() { return m_params.size(); }

    @Override
    public int getColumnCount() { return columnNames.length; }

    @Override
    public String getColumnName(int col) { return columnNames[col]; }

    /**
     * Grid and Display are the last two columns, so col >= GRID gives them check boxes.
     */
    @Override
    public Class<?> getColumnClass(int col) { return col >= GRID ? Boolean.class : String.class; }

    /**
     * Min, Max, points, Grid and Display can be edited; layer, name and value cannot.
     */
    @Override
    public boolean isCellEditable(int row, int col) { return col >= MIN; }

    @Override
    public Object getValueAt(int row, int col) {
        Parameter p = m_params.get(row);
        String name = p.getName();
        // The name is split at its first underscore. "L2_thick_x" gives layer "L2" and parameter
        // "thick_x". With no underscore, sep is -1, so the layer is "" and substring(0) keeps the
        // whole name.
        int sep = name.indexOf('_');
        switch (col) {
        case LAYER: return sep < 0 ? "" : name.substring(0, sep);
        case PARAMETER: return name.substring(sep + 1);
        case VALUE: return p.getDisplayValue();
        case MIN: return UtilsLeo.trimSmallDoubleToString(p.getDisplayConstraintMin(), p.getSignDigit());
        case MAX: return UtilsLeo.trimSmallDoubleToString(p.getDisplayConstraintMax(), p.getSignDigit());
        case POINTS: return String.valueOf(m_points.get(row));
        case GRID: return m_grid.get(row);
        default: return Boolean.valueOf(p.isDisplayed());
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        Parameter p = m_params.get(row);
        switch (col) {
        // String.valueOf accepts whatever the editor hands over, not only Strings.
        case MIN: p.setConstraintMin(UtilsLeo.stringToDouble(String.valueOf(value))); p.convertConstraints(); break;
        case MAX: p.setConstraintMax(UtilsLeo.stringToDouble(String.valueOf(value))); break;
        // The count is truncated and kept at least 1: "2.7" gives 2, and "0" or "-3" gives 1.
        case POINTS: m_points.set(row, Math.max(1, (int) UtilsLeo.stringToDouble(String.valueOf(value)))); break;
        case GRID: m_grid.set(row, (Boolean) value); break;
        case DISPLAY: p.setDisplayed(((Boolean) value).booleanValue()); break;
        default: return;
        }
        // Only the edited cell is repainted.
        fireTableCellUpdated(row, col);
    }
}
