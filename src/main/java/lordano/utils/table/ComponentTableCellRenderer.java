package lordano.utils.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Default Component TableCellRenderer for Tables.
 * This Class is similar to javax.swing.table.DefaultTableCellRenderer.
 * Boolean values are rendered as check boxes, Vector values as text with an icon,
 * and rows get alternating background colors.
 * <p>
 * <b>Note:</b> <code>TableCellRenderer</code> components are shared, and are
 * created with the expectation that they are used <b>for drawing
 * only</b>.  Explicitly calling methods like <code>validate</code>,
 * <code>revalidate</code> or <code>repaint</code> on them does not produce the
 * desired result.
 *
 * @see TableCellRenderer
 *
 */

public class ComponentTableCellRenderer extends JLabel implements Serializable, TableCellRenderer {

    /**
     * Shared by every instance; setBorder below replaces this static value for all of them.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    // We need a place to store the color the JLabel should be returned
    // to after its foreground and background colors have been set
    // to the selection background color.
    private Color unselectedForeground;
    private Color unselectedBackground;
    private boolean m_twoCellColor = false;

    public ComponentTableCellRenderer(boolean twoCellColor) {
      super();
      setOpaque(true);
      setBorder(noFocusBorder);
      this.m_twoCellColor = twoCellColor;
    }

    /**
     * Set the foreground color for this cell and remember it as the
     * unselected foreground.
     */
    @Override
    public void setForeground(Color c) {
        // Every call is also remembered as the unselected color, including the selection colors
        // set through super below are not, which is why those calls bypass this override.
        super.setForeground(c);
        unselectedForeground = c;
    }


    /**
     * Set the background color for this cell and remember it as the
     * unselected background.
     */
    @Override
    public void setBackground(Color c) {
		super.setBackground(c);
		unselectedBackground = c;
    }

    /**
     * Sets the border used when the cell is not focused.
     * <p>
     * A static variable is used because these inner cells are shared
     * by JTable.
     *
     * Be careful to consider the other usages of this shared static
     * border, when modifying it.
     */
    @Override
    public void setBorder(Border b) {
        // Records the border for later use and also applies it to the label itself.
        super.setBorder(b);
        noFocusBorder = b;
    }



    @Override
    public void updateUI() {
        super.updateUI();
        // Clearing both colors after a look-and-feel change makes rendering fall back to the
        // table's current colors.
        setForeground(null);
        setBackground(null);
    }


    /**
     * Returns the default table cell renderer.
     *
     * @param table the <code>JTable</code>
     * @param value the value to assign to the cell at
     *			<code>[row, column]</code>
     * @param isSelected true if cell is selected
     * @param hasFocus true if cell has focus
     * @param row the row of the cell to render
     * @param column the column of the cell to render
     * @return the default table cell renderer
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        boolean selected = isSelected;

        if (value instanceof Boolean) {
            // A fresh check box per call, so boolean cells never share state with the label used
            // for other values.
            JCheckBox check = new JCheckBox("", ((Boolean) value).booleanValue());
            check.setOpaque(false);
            check.setBorder(noFocusBorder);
            if (selected) {
                check.setForeground(table.getSelectionForeground());
                check.setBackground(table.getSelectionBackground());
            }
            else {
                check.setForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
                if (!m_twoCellColor)
                {
                  if (UtilsLeo.even(row))
                    check.setBackground(unselectedBackground != null ? unselectedBackground : check.getBackground());
                  else
                    check.setBackground(Handler.instance().getButtonBackground());
                }
                else
                {
                  // In two-color mode rows are striped in pairs after the first two: rows 0 and 1
                  // plain, 2 and 3 button color, 4 and 5 plain, and so on. For row 4, (4+2)/2 = 3
                  // is odd, so it is plain; for row 5, (5+1)/2 = 3 likewise.
                  if (row < 2)
                    check.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
                  else if (UtilsLeo.even(row))
                  {
                    if (!UtilsLeo.even((row+2)/2))
                      check.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
                    else
                      check.setBackground(Handler.instance().getButtonBackground());
                  }
                  else
                  {
                    if (!UtilsLeo.even((row+1)/2))
                      check.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
                    else
                      check.setBackground(Handler.instance().getButtonBackground());
                  }
                }
            }
            check.setFont(table.getFont());
            if (hasFocus) {
                check.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                // Focus colors apply only to editable cells and override any stripe chosen above.
                if (table.isCellEditable(row, column)) {
                    check.setForeground(UIManager.getColor
                                       ("Table.focusCellForeground"));
                    check.setBackground(UIManager.getColor
                                       ("Table.focusCellBackground"));
                }
            }
            else {
                check.setBorder(noFocusBorder);
            }
            return check;
        }
        // super is called so the selection colors are not saved as the unselected colors.
        if (selected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        }
        else {
            super.setForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
            if (!m_twoCellColor)
            {
              if (UtilsLeo.even(row))
                super.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
              else
                super.setBackground(Handler.instance().getButtonBackground());
            }
            else
            {
              if (row < 2)
                super.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
              else if (UtilsLeo.even(row))
              {
                if (!UtilsLeo.even((row+2)/2))
                  super.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
                else
                  super.setBackground(Handler.instance().getButtonBackground());
              }
              else
              {
                if (!UtilsLeo.even((row+1)/2))
                  super.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());
                else
                  super.setBackground(Handler.instance().getButtonBackground());
              }
            }
        }

        setFont(table.getFont());

        if (hasFocus) {
            super.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            if (table.isCellEditable(row, column)) {
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        }
        else {
            super.setBorder(noFocusBorder);
        }

        // A Vector value must hold a String at index 0 and an Icon at index 1; anything else
        // throws a ClassCastException.
        if (value instanceof Vector)
        {
          setText((String)(((Vector)value).elementAt(0)));
          setIcon((Icon)(((Vector)value).elementAt(1)));
        }
        else
          setValue(value);

        this.setHorizontalAlignment(SwingConstants.CENTER);

        // Painting is skipped when the cell color equals an opaque table's background, since the
        // table already paints it.
        Color back = getBackground();
        boolean colorMatch = (back != null) && back.equals(table.getBackground()) &&
                             table.isOpaque();
        setOpaque(!colorMatch);
        return this;
    }

    /**
     * A subclass of ComponentTableCellRenderer that
     * implements UIResource.
     *
     * @see javax.swing.plaf.UIResource
     */
    public static class UIResource extends ComponentTableCellRenderer
        implements javax.swing.plaf.UIResource {
      public UIResource(){
        super(false);
      }
    }


    //
    // The following methods are overridden as a performance measure to
    // to prune code-paths are often called in the case of renders
    // but which we know are unnecessary.
    //

    /**
     * Overridden for performance reasons.
     */
    @Override
    public void validate() {}

    /**
     * Overridden for performance reasons.
     */
    @Override
    public void revalidate() {}

    /**
     * Overridden for performance reasons.
     */
    @Override
    public void repaint(long tm, int x, int y, int width, int height) {}

    /**
     * Overridden for performance reasons.
     */
    @Override
    public void repaint(Rectangle r) { }

    /**
     * Overridden for performance reasons.
     */
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	// Strings get interned...
        if (propertyName == "text") {super.firePropertyChange(propertyName, oldValue, newValue);}
    }

    /**
     * Overridden for performance reasons.
     */
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

    /**
     * Sets the <code>String</code> object for the cell being rendered to
     * <code>value</code>.
     *
     * @param value  the string value for this cell; if value is
     *		<code>null</code> it sets the text value to an empty string
     * @see JLabel#setText
     *
     */
    protected void setValue(Object value) {
        setText((value == null) ? "" : value.toString());
        setIcon(null);
    }

}
