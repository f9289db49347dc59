/*
 * Shows a column name as centred HTML so that each "\n" starts a new line, in the title font with
 * the look-and-feel's header border.
 */
package lordano.utils.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import lordano.utils.Constants;

/**
 * Column header whose name may hold line breaks ("\n"): each line is shown centred under the
 * previous one.
 */
public class MultiLineHeaderRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    public MultiLineHeaderRenderer() {
        setHorizontalAlignment(CENTER);
        setOpaque(true);
        setFont(Constants.title_font);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        String text = value == null ? "" : value.toString();
        // "&" is escaped before "<", so the "&lt;" just added is not escaped again; for example
        // "a<b\nc" becomes "a&lt;b<br>c".
        setText("<html><center>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</center></html>");
        return this;
    }
}
