/*
 * Renders JList cells with a single reused JLabel. Each call to getListCellRendererComponent
 * restyles that label from the list's colours, font, enabled state and orientation. It takes the
 * icon and text from a JLabel value, or the value's string otherwise. The empty validate,
 * revalidate, repaint and primitive firePropertyChange overrides keep this per-cell restyling from
 * triggering layout, repaint or change events. Only object-valued "text" changes are passed on.
 */
package lordano.utils;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LabelListCellRenderer extends JLabel implements ListCellRenderer
{
    public LabelListCellRenderer() {
        // The border field is static, so every new instance replaces the shared unfocused border
        // used by all instances.
        noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        setOpaque(true);
        setBorder(noFocusBorder);
    }


    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus)
    {
        setComponentOrientation(list.getComponentOrientation());

		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

        // A JLabel value supplies both icon and text. Any other value shows no icon and its
        // toString, with null shown as an empty string.
        if (value instanceof JLabel) {
            setIcon(((JLabel) value).getIcon());
            setText(((JLabel) value).getText());
        }
        else {
            setIcon(null);
            setText((value == null) ? "" : value.toString());
        }

        setEnabled(list.isEnabled());
        setFont(list.getFont());

        // The border is set on every call, so a cell that loses focus goes back to the empty
        // border from the constructor.
        setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

        return this;
    }

    public void validate() {}

    public void revalidate() {}

    public void repaint(long tm, int x, int y, int width, int height) {}

    public void repaint(Rectangle r) { }

    /**
     * Forwards only changes named by the "text" literal; all other object-valued property changes
     * are dropped.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (propertyName == "text")
            super.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {}

    public void firePropertyChange(String propertyName, char oldValue, char newValue) {}

    public void firePropertyChange(String propertyName, short oldValue, short newValue) {}

    public void firePropertyChange(String propertyName, int oldValue, int newValue) {}

    public void firePropertyChange(String propertyName, long oldValue, long newValue) {}

    public void firePropertyChange(String propertyName, float oldValue, float newValue) {}

    public void firePropertyChange(String propertyName, double oldValue, double newValue) {}

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

    /**
     * Marker subclass that implements the look-and-feel UIResource interface, so a UI delegate can
     * tell that it installed this renderer itself.
     */
    public static class UIResource extends LabelListCellRenderer implements javax.swing.plaf.UIResource {}

    protected static Border noFocusBorder;
}
