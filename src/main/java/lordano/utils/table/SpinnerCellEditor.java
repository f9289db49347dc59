package lordano.utils.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

import org.apache.log4j.Category;

/**
 * TableCellEditor for a spinner
 */
public class SpinnerCellEditor  
       extends AbstractCellEditor
	   implements TableCellEditor, TreeCellEditor
{
	/** Category for logging. */
	Category m_cat = Category.getInstance(SpinnerCellEditor.class.getName());
	
	/**
	 * One spinner instance edits every cell. Its value is replaced each time editing starts.
	 */
	protected JSpinner editorComponent;
    protected EditorDelegate delegate;
    protected int clickCountToStart = 1;
	
	public SpinnerCellEditor(final JSpinner p_comp) {
		editorComponent = p_comp;
		// This delegate reads and writes the spinner directly instead of the delegate's own value
		// field.
		delegate = new EditorDelegate() {
			public final void setValue(Object value) {
				editorComponent.setValue(value);
			}

			public final Object getCellEditorValue() {
				return editorComponent.getValue();
			}
      
			public final boolean shouldSelectCell(EventObject anEvent) {
				boolean ret = true;
				if (anEvent instanceof MouseEvent) {
					MouseEvent e = (MouseEvent) anEvent;
					// Drag events do not select the cell; clicks and key events do.
					ret = e.getID() != MouseEvent.MOUSE_DRAGGED;
				}
				return ret;
			}
			// commitEdit pushes the typed text into the spinner model before the value is read. On
			// a parse error the text is reset to the last valid value, and editing still stops
			// with that value.
			public final boolean stopCellEditing() {
				try {
					editorComponent.commitEdit();
				} catch (ParseException exc) {
					// Edited value is invalid, reset the text field to the current value
					JComponent editor = editorComponent.getEditor();
					if (editor instanceof JSpinner.DefaultEditor) {
						((JSpinner.DefaultEditor)editor).getTextField().setValue(editorComponent.getValue());
					}
					m_cat.error("Problem commiting edit", exc);
				}
				return super.stopCellEditing();
			}
		};
		
		// Arrow clicks and other model changes are committed at once through stateChanged.
		editorComponent.addChangeListener(delegate);
	}


	// =======================================================
	// ===== Methods where we just pass throuth to delegate
	// =======================================================
	public Object getCellEditorValue() { return delegate.getCellEditorValue(); }
	/**
	 * With clickCountToStart at 1, a single click starts editing.
	 */
	public boolean isCellEditable(EventObject anEvent) { return delegate.isCellEditable(anEvent); }
	public boolean shouldSelectCell(EventObject anEvent) { return delegate.shouldSelectCell(anEvent); }
	public boolean stopCellEditing() { return delegate.stopCellEditing(); }
	public void cancelCellEditing() { delegate.cancelCellEditing(); }

	// =================================================================
	// ===== Methods for TableCellEditor
	// =================================================================
    /**
     * Implements the <code>TableCellEditor</code> interface.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
						 boolean isSelected,
						 int row, int column) {
	delegate.setValue(value);
	return editorComponent;
    }
    // ===== End of Methods for TableCellEditor

    // =================================================================
    // =====  TreeCellEditor implementation
    // =================================================================
    /**
     * Implements the <code>TreeCellEditor</code> interface.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value,
						boolean isSelected,
						boolean expanded,
						boolean leaf, int row) {
	// The spinner receives the node's display text, not the node object, so the spinner model must
	// accept a String or setValue throws.
	String         stringValue = tree.convertValueToText(value, isSelected,
							     expanded, leaf, row, false);

	delegate.setValue(stringValue);
	return editorComponent;
    }

	/**
     * Delegate class which handles all methods sent from the
     * <code>TreeCellEditor</code> or
     * <code>TableCellEditor</code>.
     */
    public class EditorDelegate implements ChangeListener {
      private SpinnerCellEditor owner;
      /** The value of this cell. */
      protected Object value;
      
      protected EditorDelegate() {
		// The outer editor is kept so that the fire methods and the spinner can be reached.
		owner = SpinnerCellEditor.this;
      }

      /**
       * Returns the value of this cell.
       * @return the value of this cell
       */
      public Object getCellEditorValue() {
				return value;
      }

      /**
       * Sets the value of this cell.
       * @param value the new value of this cell
       */
      public void setValue(Object value) {
		this.value = value;
      }

      /**
       * Returns true if <code>anEvent</code> is <b>not</b> a MouseEvent.
       * Otherwise, it returns true if the necessary number of clicks have
       * occurred, and returns false otherwise.
       *
       * @param   anEvent         the event
       * @return  true  if cell is ready for editing, false otherwise
       * @see #shouldSelectCell
       */
      public boolean isCellEditable(EventObject anEvent) {
	if (anEvent instanceof MouseEvent) {
	  return ((MouseEvent)anEvent).getClickCount() >= owner.clickCountToStart;
	}
	return true;
      }

      /**
       * Returns true to indicate that the editing cell may be selected.
       *
       * @param   anEvent         the event
       * @return  true
       * @see #isCellEditable
       */
      public boolean shouldSelectCell(EventObject anEvent) {
		return true;
      }

      /**
       * Returns true to indicate that editing has begun.
       *
       * @param anEvent          the event
       */
      public boolean startCellEditing(EventObject anEvent) {
		return true;
      }

      /**
       * Stops editing and
       * returns true to indicate that editing has stopped.
       * This method calls <code>fireEditingStopped</code>.
       *
       * @return  true
       */
      public boolean stopCellEditing() {
		owner.fireEditingStopped();
		return true;
      }

      /**
       * Cancels editing.  This method calls <code>fireEditingCanceled</code>.
       */
      public void cancelCellEditing() {
		owner.fireEditingCanceled();
      }

      /**
       * When the spinner value changes, the edit is committed.
       * @param e the change event
       */
      public void stateChanged(ChangeEvent e) {
		try {
			// This commits the same way stopCellEditing does, but leaves editing active.
			owner.editorComponent.commitEdit();
		} catch (ParseException exc) {
			JComponent editor = owner.editorComponent.getEditor();
			if (editor instanceof JSpinner.DefaultEditor) {
				((JSpinner.DefaultEditor)editor).getTextField().setValue(owner.editorComponent.getValue());
			}
			owner.m_cat.error("Problem commiting edit", exc);
		}
      }
    } // End of class EditorDelegate
}
