/*
 * Table model over one FilmStack that reads every cell from the layer at that row and its
 * thickness Parameter on each call, so it holds no copy of the values. Edits go straight into the
 * Parameter; the row is then repainted and property listeners are told. The PropertyChangeSupport
 * is created lazily by the first listener registration, so firing before that does nothing.
 */
package lordano.utils.table;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.table.AbstractTableModel;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Filmstack details: one row per layer (top layer first) with its material and thickness; the
 * thickness, its limits and its Solve flag can be edited. An edit fires
 * PARAMETER_CHANGE_PROPERTY, a new filmstack FILMSTACK_CHANGE_PROPERTY.
 */
public class FilmstackTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public static final String FILMSTACK_CHANGE_PROPERTY = "filmstack_changed";
    public static final String PARAMETER_CHANGE_PROPERTY = "parameter_changed";

    /**
     * These indices must match the order of columnNames; getValueAt and setValueAt switch on them.
     */
    public static final int LAYER = 0, MATERIAL = 1, THICKNESS = 2, UNIT = 3, MIN = 4, MAX = 5, CALCULATE = 6;
    protected static final String[] columnNames = { "Layer", "Material", "Thickness", "Unit", "Min", "Max", "Solve" };

    protected FilmStack m_flm;
    private PropertyChangeSupport changeSupport;

    public FilmstackTableModel(FilmStack flm) {
        m_flm = flm;
    }

    public FilmStack getFilmstack() { return m_flm; }

    /** Shows another filmstack and tells the listeners. */
    public void setFilmstack(FilmStack flm) {
        m_flm = flm;
        fireTableDataChanged();
        // The old and new values differ, so PropertyChangeSupport does not drop the event as a
        // non-change.
        firePropertyChange(FILMSTACK_CHANGE_PROPERTY, "0", "1");
    }

    /** Re-reads the filmstack, e.g. after layers were added or changed. */
    public void updateTable() {
        fireTableDataChanged();
    }

    /**
     * A null filmstack gives zero rows, so JTable never calls getValueAt, which would fail on
     * m_flm.
     */
    @Override
    public int getRowCount() { return m_flm == null ? 0 : m_flm.getNumLayers(); }

    @Override
    public int getColumnCount() { return columnNames.length; }

    @Override
    public String getColumnName(int col) { return columnNames[col]; }

    /**
     * Declaring Boolean for Solve makes JTable draw and edit that column as a check box.
     */
    @Override
    public Class<?> getColumnClass(int col) { return col == CALCULATE ? Boolean.class : Object.class; }

    @Override
    public boolean isCellEditable(int row, int col) { return col == THICKNESS || col == MIN || col == MAX || col == CALCULATE; }

    @Override
    public Object getValueAt(int row, int col) {
        Layer layer = m_flm.getLayer(row);
        Parameter t = layer.getThicknessParam();
        switch (col) {
        // The layer number is 1-based: row 0 shows "1".
        case LAYER: return String.valueOf(row + 1);
        case MATERIAL: return layer.getMaterial() == null ? "N/A" : layer.getMaterial().getName();
        case THICKNESS: return t.getDisplayValue();
        case UNIT: return t.getUnitLabel();
        // The limits are shown in display units, trimmed to the parameter's significant digits.
        case MIN: return UtilsLeo.trimSmallDoubleToString(t.getDisplayConstraintMin(), t.getSignDigit());
        case MAX: return UtilsLeo.trimSmallDoubleToString(t.getDisplayConstraintMax(), t.getSignDigit());
        // The default branch serves the Solve column, the only index left after MAX.
        default: return Boolean.valueOf(t.isCalculate());
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        Parameter t = m_flm.getLayer(row).getThicknessParam();
        switch (col) {
        // Thickness, Min and Max values arrive as Strings from the text editor; the cast fails for
        // any other type.
        case THICKNESS: t.setDisplayValueNumber(UtilsLeo.stringToDouble((String) value)); break;
        case MIN: t.setConstraintMin(UtilsLeo.stringToDouble((String) value)); t.convertConstraints(); break;
        case MAX: t.setConstraintMax(UtilsLeo.stringToDouble((String) value)); break;
        case CALCULATE:
            // Ticking Solve also marks the parameter as displayed, and unticking hides it.
            boolean f = ((Boolean) value).booleanValue();
            t.setCalculate(f);
            t.setDisplayed(f);
            break;
        // Columns that cannot be edited return here, before any repaint or event is fired.
        default: return;
        }
        fireTableRowsUpdated(row, row);
        firePropertyChange(PARAMETER_CHANGE_PROPERTY, "0", "1");
    }

    public synchronized void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        // Listeners are registered per property name, so a listener hears only the name it asked
        // for.
        if (changeSupport == null) changeSupport = new PropertyChangeSupport(this);
        changeSupport.addPropertyChangeListener(name, listener);
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (changeSupport != null) changeSupport.firePropertyChange(name, oldValue, newValue);
    }
}
