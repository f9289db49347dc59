/*
 * Turns a JButton into a table cell editor: one click starts editing, the button's own text is
 * returned as the cell value, and pressing the button ends the edit because the editor delegate is
 * registered as its action listener.
 */
package lordano.utils.table;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;

public class ButtonEditor extends DefaultCellEditor {
	
	/** The button label */
	private String label_;

	/**
	 * Constructor
	 * @param button the button used as editor component
	 */
	public ButtonEditor(final JButton button) {
		// DefaultCellEditor has no button constructor, so a combo box is passed only to satisfy it
		// and is replaced by the button on the next line.
		super(new JComboBox());
		editorComponent = button;
		label_ = button.getText();
		clickCountToStart = 1;
		delegate =
			new EditorDelegate() {
				@Override
				public final void setValue(final Object value) {
				}
				@Override
				public final Object getCellEditorValue() {
					return button.getText();
				}
				@Override
				public final boolean shouldSelectCell(final EventObject object) {
					if(object instanceof MouseEvent) {
						MouseEvent me = (MouseEvent)object;
						if(me.getID() == MouseEvent.MOUSE_DRAGGED) {
							return false;
						}
					}
					return true;
				}
			};
		button.addActionListener(delegate);
	}
	
	/**
	 * Sets the label
	 * @param text the label
	 */
	public void setLabel(final String text) {
		label_ = text;
	}

	

}
