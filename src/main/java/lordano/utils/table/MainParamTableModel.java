package lordano.utils.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.jdom.Element;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Selected parameters of the main window, one table per kind: DISPLAY (10) the displayed
 * parameters, CALCULATED (20) the solved ones, OFFSET (30) the solved ones with an offset the
 * user types, taken off the fitted value. Columns: parameter, layer, value, unit, then the
 * confidence interval (when asked for) or the offset.
 * A parameter named "1_Thickness" shows as parameter "Thickness" of layer "1".
 */
public class MainParamTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public static final int DISPLAY = 10, CALCULATED = 20, OFFSET = 30;

    private final int m_type;
    private final String[] m_columns;
    private final List<Parameter> m_rows = new ArrayList<Parameter>();
    private final Map<String, String> m_offsets = new HashMap<String, String>();

    public MainParamTableModel(int type, boolean confidenceInterval) {
        m_type = type;
        // For OFFSET the last column is always Offset. confidenceInterval only matters for the
        // other two kinds.
        if (type == OFFSET) m_columns = new String[] { "Parameter", "Layer", "Value", "Unit", "Offset" };
        else if (confidenceInterval) m_columns = new String[] { "Parameter", "Layer", "Value", "Unit", "CI (\u00b1)" };
        else m_columns = new String[] { "Parameter", "Layer", "Value", "Unit" };
    }

    /** Rows from the filmstack's displayed (DISPLAY) or solved parameters. */
    public void setFilmstack(FilmStack flm) {
        // CALCULATED and OFFSET both read the solved parameters. A null filmstack empties the
        // table and keeps the offsets.
        setData(flm == null ? null : (m_type == DISPLAY ? flm.getDisplayedParameters() : flm.getCalcParameters()), null);
    }

    /**
     * Rows from the given parameters: those displayed (DISPLAY) or solved (CALCULATED, OFFSET).
     * @param offsets offsets to show with them (as from getParamOffsets); null keeps the current ones
     */
    public void setData(List<Parameter> params, Element offsets) {
        m_rows.clear();
        // The flag filter runs here too, so a list holding unflagged parameters still gives only
        // matching rows.
        if (params != null)
            for (Parameter p : params)
                if (m_type == DISPLAY ? p.isDisplayed() : p.isCalculate()) m_rows.add(p);
        // setParamOffsets fires its own data event, so only one of the two events is sent.
        if (offsets != null) setParamOffsets(offsets);
        else fireTableDataChanged();
    }

    public void removeParameterByName(String name) {
        for (Iterator<Parameter> it = m_rows.iterator(); it.hasNext();)
            if (it.next().getName().equals(name)) it.remove();
        // The removed parameter's offset is dropped too, so it does not come back if the parameter
        // is added again.
        m_offsets.remove(name);
        fireTableDataChanged();
    }

    /** Takes offsets from &lt;offsets&gt;&lt;parameter&gt;&lt;name/&gt;&lt;offset/&gt;&lt;/parameter&gt;...; null clears them. */
    public void setParamOffsets(Element offsets) {
        m_offsets.clear();
        if (offsets != null)
            for (Object o : offsets.getChildren("parameter")) {
                Element e = (Element) o;
                // A later entry with the same name overwrites an earlier one.
                m_offsets.put(e.getChildTextTrim("name"), e.getChildTextTrim("offset"));
            }
        fireTableDataChanged();
    }

    /** The offsets of the rows shown, 0 where none was typed, as a new element. */
    public Element getParamOffsets() {
        Element offsets = new Element("offsets");
        for (Parameter p : m_rows) {
            // Stored offsets of parameters no longer shown are left out of the element.
            String v = m_offsets.get(p.getName());
            offsets.addContent(new Element("parameter").addContent(new Element("name").setText(p.getName()))
                    .addContent(new Element("offset").setText(v == null ? "0" : v)));
        }
        return offsets;
    }

    @Override
    public int getRowCount() { return m_rows.size(); }

    @Override
    public int getColumnCount() { return m_columns.length; }

    @Override
    public String getColumnName(int col) { return m_columns[col]; }

    @Override
    public boolean isCellEditable(int row, int col) { return m_type == OFFSET && col == 4; }

    @Override
    public Object getValueAt(int row, int col) {
        Parameter p = m_rows.get(row);
        String name = p.getName();
        // Only the first underscore splits the name. For example, "2_n_k" gives layer "2" and
        // parameter "n_k".
        int sep = name.indexOf('_');
        switch (col) {
        case 0: return sep < 0 ? name : name.substring(sep + 1);
        case 1: return sep < 0 ? "" : name.substring(0, sep);
        case 2: return p.getDisplayValue();
        case 3: return p.getUnitLabel();
        default:
            // Every column past 3 is the CI column, unless this is an OFFSET table.
            if (m_type != OFFSET) return p.getDisplayCI();
            String v = m_offsets.get(name);
            return v == null ? "0" : v;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Edits of any other column are ignored and never stored as offsets.
        if (!isCellEditable(row, col)) return;
        // The offset is kept as the text of the parsed number, not as typed.
        m_offsets.put(m_rows.get(row).getName(), String.valueOf(UtilsLeo.stringToDouble(String.valueOf(value))));
        fireTableCellUpdated(row, col);
    }
}
