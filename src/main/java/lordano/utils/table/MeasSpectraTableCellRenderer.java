package lordano.utils.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

/**
 * Renderer of the measured spectra table: the rows of the spectrum picked in the index list are
 * highlighted, cells edited by hand are drawn in the error colour, Use flags as check boxes.
 */
public class MeasSpectraTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    private final CheckBoxRenderer checkBox = new CheckBoxRenderer();
    private MeasSpectraTableModel m_model;
    /**
     * -1 in startRow means no highlight; the check box renderer keeps its own copy of the same
     * range.
     */
    private int startRow = -1, endRow = -1;

    public MeasSpectraTableCellRenderer() {
        setHorizontalAlignment(CENTER);
    }

    public void setTableModel(MeasSpectraTableModel model) { m_model = model; }

    /** Highlights rows startRow to endRow inclusive; -1 for none. */
    public void setHilightRows(int startRow, int endRow) {
        this.startRow = startRow;
        this.endRow = endRow;
        checkBox.setHilightRows(startRow, endRow);
    }

    public void removeHilight() { setHilightRows(-1, -1); }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Use cells carry a Boolean value and are drawn by the check box renderer, which shares
        // the highlight range.
        if (value instanceof Boolean)
            return checkBox.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Selected rows keep the selection colours the superclass has just set.
        if (!isSelected) {
            boolean edited = m_model != null && m_model.isEditedCell(row, column);
            setForeground(edited ? Constants.error_color : table.getForeground());
            // Highlight wins over striping; the startRow check keeps the -1 range from matching
            // row -1.
            setBackground(row >= startRow && row <= endRow && startRow >= 0 ? Constants.HilightBackground
                    : UtilsLeo.even(row) ? table.getBackground() : java.awt.Color.lightGray);
        }
        return this;
    }
}
