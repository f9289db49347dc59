package lordano.utils.table;

import javax.swing.table.AbstractTableModel;

import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Profile;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Composition profile of a layer: row 0 the profile type (edited with a combo box by the
 * layer dialog), then one row per profile parameter with its value. In calculate mode a
 * Solve column lets the parameters be marked for calculation.
 */
public class LayerTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private Layer m_layer;
    private boolean m_calculate;

    public LayerTableModel(Layer layer) {
        m_layer = layer;
    }

    public void setLayer(Layer layer) {
        m_layer = layer;
        fireChange();
    }

    /** Shows (true) or hides the Solve column. */
    public void setCalculate(boolean calculate) {
        // This only stores the flag. The caller has to call fireChange afterwards, or the table
        // keeps its old columns.
        m_calculate = calculate;
    }

    public boolean isUniformProfile() {
        // Index 0 of ProfileTypes is taken as the uniform profile.
        return Profile.ProfileTypes[0].equals(m_layer.getProfile().getProfileType());
    }

    /** The layer or the mode changed: columns and rows are read again. */
    public void fireChange() {
        fireTableStructureChanged();
    }

    private Parameter[] parameters() {
        Parameter[] p = m_layer.getProfile().getParameters();
        // A profile without parameters gives an empty array, so the table then has only the
        // profile row.
        return p == null ? new Parameter[0] : p;
    }

    @Override
    public int getRowCount() { return 1 + parameters().length; }

    @Override
    public int getColumnCount() { return m_calculate ? 3 : 2; }

    @Override
    public String getColumnName(int col) { return new String[] { "Parameter", "Value", "Solve" }[col]; }

    /**
     * In row 0 only the value column is editable. Parameter rows are editable in the value and
     * Solve columns.
     */
    @Override
    public boolean isCellEditable(int row, int col) { return row == 0 ? col == 1 : col > 0; }

    @Override
    public Object getValueAt(int row, int col) {
        if (row == 0) return col == 0 ? "Profile" : col == 1 ? m_layer.getProfile().getProfileType() : "";
        // Row r shows parameter r - 1, because row 0 holds the profile type.
        Parameter p = parameters()[row - 1];
        return col == 0 ? p.getName() : col == 1 ? p.getDisplayValue() : (Object) Boolean.valueOf(p.isCalculate());
    }

    /** The profile type (row 0) is changed by the layer dialog itself. */
    @Override
    public void setValueAt(Object value, int row, int col) {
        if (row == 0) return;
        Parameter p = parameters()[row - 1];
        // The typed text is converted to a number before it is stored in the parameter.
        if (col == 1) p.setDisplayValueNumber(UtilsLeo.stringToDouble(String.valueOf(value)));
        else if (col == 2) p.setCalculate(((Boolean) value).booleanValue());
        fireTableRowsUpdated(row, row);
    }
}
