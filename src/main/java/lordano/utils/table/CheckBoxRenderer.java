/*
 * Paints a table cell as a centred, flat check box whose checked state comes from a Boolean cell
 * value. Each call picks colours in a fixed order: selection colours when selected, otherwise a
 * highlight colour for rows in the range set by setHilightRows, otherwise alternating row stripes.
 */
package lordano.utils.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class CheckBoxRenderer
        extends JCheckBox
        implements TableCellRenderer
{
    private Font        button_fnt      = Constants.buttons_font;
    private String      icons_dir       = Constants.icons_directory;

    private Color       HilightBackground = Constants.HilightBackground;

    Color               unselectedBackground = Color.lightGray;

    /**
     * Inclusive row range to highlight; a startRow of -1, which the constructor sets, turns
     * highlighting off.
     */
    private int startRow;
    private int endRow;

    public CheckBoxRenderer()
    {
        this.setBorderPaintedFlat(true);
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setOpaque(true);
        startRow = -1;
        endRow = -1;
    }

    public void setHilightRows(int startRow, int endRow)
    {
        this.startRow = startRow;
        this.endRow = endRow;
    }


    @Override
    public Component getTableCellRendererComponent(
        JTable list,
        Object value,
        boolean isSelected,
        boolean cellHasFocus,
        int index,
        int col)
    {
        if(isSelected)
        {
            this.setForeground(list.getSelectionForeground());
            this.setBackground(list.getSelectionBackground());
        }
        else
        {
            this.setForeground(list.getForeground());
            // Outside the highlight range, odd rows take the handler's button background and even
            // rows the table background, or light grey when that is null; for example, after
            // setHilightRows(3, 5), rows 3, 4 and 5 get HilightBackground.
            if (startRow == -1 || index < startRow || index > endRow)
            {
                if (!UtilsLeo.even(index))
                    super.setBackground(lordano.utils.Handler.instance().getButtonBackground());
                else
                {
                  this.setBackground(list.getBackground() == null ? unselectedBackground : list.getBackground());
                }
            }
            else
            {
                super.setBackground(HilightBackground);
            }
        }

        if(value != null)
            this.setSelected(((Boolean)value).booleanValue());
        return this;
    }
}
