/*
 * Paints a table cell as a combo box that shows the cell value as its selected item. It colours
 * the cell the same way as the check box renderer: selection colours first, then the highlighted
 * row range, then alternating stripes.
 */
package lordano.utils.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ComboBoxRenderer
        extends JComboBox
        implements TableCellRenderer
{
    private Color HilightBackground = Constants.HilightBackground;
    private int startRow;
    private int endRow;

    Color   unselectedBackground = Color.lightGray;


    /**
     * Uses the given combo box's model itself rather than a copy, so its items show here, and
     * selecting an item while rendering also sets that model's selected item.
     */
    public  ComboBoxRenderer(JComboBox comboitems)
    {
        super(comboitems.getModel());
        this.setOpaque(true);
        startRow = -1;
        endRow = -1;
    }

    /**
     * Rows startRow through endRow, both inclusive, get HilightBackground when not selected; a
     * startRow of -1, as set by the constructor, disables the highlight.
     */
    public void setHilightRows(int startRow, int endRow)
    {
        this.startRow = startRow;
        this.endRow = endRow;
    }


    @Override
    public Component getTableCellRendererComponent(JTable list,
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
            if (startRow == -1 || index < startRow || index > endRow)
            {
                if (!UtilsLeo.even(index))
                    super.setBackground(Handler.instance().getButtonBackground());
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
        // A null value leaves whatever item was chosen for the last cell this instance painted.
        if(value != null)
            this.setSelectedItem(value);
        return this;
    }
}
