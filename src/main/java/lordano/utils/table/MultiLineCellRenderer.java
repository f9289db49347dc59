/*
 * Draws a cell as word-wrapped text in the table's font, using the selection colours when selected
 * and otherwise alternating the table background with light grey by row parity.
 */
package lordano.utils.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

import lordano.utils.UtilsLeo;

/**
 * Cell shown as wrapped text on several lines (the table gives its rows room for them).
 */
public class MultiLineCellRenderer extends JTextArea implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    public MultiLineCellRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // A null value shows as an empty area rather than the text "null".
        setText(value == null ? "" : value.toString());
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground()
                : UtilsLeo.even(row) ? table.getBackground() : java.awt.Color.lightGray);
        return this;
    }
}
