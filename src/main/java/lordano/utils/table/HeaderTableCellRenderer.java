package lordano.utils.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * Column header in the program's button colour and title font, centred; callers may give it a
 * border.
 */
public class HeaderTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    public HeaderTableCellRenderer() {
        setHorizontalAlignment(CENTER);
        setFont(Constants.title_font);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // A null header value shows as an empty label instead of the text "null".
        setText(value == null ? "" : value.toString());
        // The colour is read on every call, so the header follows the current button colour at the
        // next repaint.
        setBackground(Handler.instance().getButtonBackground());
        return this;
    }
}
