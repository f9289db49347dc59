package lordano.utils.table;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Renderer of the material, parameter and error tables: check boxes for Boolean values, icons,
 * centred text on striped rows. In tables of named rows (any kind but "Tabular" and
 * "Resolution", whose first column is data) the first column is drawn as a row header.
 */
public class MaterialTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    private final boolean namedRows;
    private final CheckBoxRenderer checkBox = new CheckBoxRenderer();

    /** @param header the kind of table: "Tabular", "Parameter", "Parametric", "Resolution", "Error" ... */
    public MaterialTableCellRenderer(String header) {
        // Any other header, including null, gives named rows.
        namedRows = !"Tabular".equals(header) && !"Resolution".equals(header);
        setHorizontalAlignment(CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Boolean cells go to a separate check box renderer, so none of the styling below applies
        // to them.
        if (value instanceof Boolean)
            return checkBox.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // An icon value is passed on as null, so no text from the icon's toString appears.
        super.getTableCellRendererComponent(table, value instanceof ImageIcon ? null : value, isSelected, hasFocus, row, column);
        // The icon is cleared for other values because this one component paints every cell.
        setIcon(value instanceof ImageIcon ? (ImageIcon) value : null);
        boolean rowHeader = namedRows && column == 0;
        // The font is set on every call for the same reason: the component is shared by all cells.
        setFont(rowHeader ? Constants.title_font : table.getFont());
        // Only unselected cells are recoloured, so selected cells keep the superclass colour. Row
        // headers, and rows for which UtilsLeo.even is false, get the button colour.
        if (!isSelected)
            setBackground(rowHeader || !UtilsLeo.even(row) ? Handler.instance().getButtonBackground() : table.getBackground());
        return this;
    }
}
