/*
 * Hands Swing table cell editing to an editor chosen for each cell at edit time. Editors
 * registered with add are kept in a two-level map, keyed by the row and then the column, both as
 * strings. getTableCellEditorComponent picks the registered editor for the cell; if there is none,
 * it picks a centered checkbox editor for Boolean values or the shared text-field editor for
 * anything else. The choice is stored in current, and every other TableCellEditor method forwards
 * to it, so value, stop, cancel and listener calls reach the editor of the last looked-up cell.
 */
package lordano.utils.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * TableCellEditor that selects an editor per cell (row / column).
 */
public class LordaNoTableCellEditor 
	implements TableCellEditor
{
	/**
	 * Outer map from row string to an inner map from column string to editor; a second add for the
	 * same row and column replaces the first editor.
	 */
	private HashMap editors = new HashMap();
	/**
	 * Editor picked by the last lookup; it starts as the text-field editor so the forwarding
	 * methods have a target before any lookup.
	 */
	private TableCellEditor current;
	private TableCellEditor defaultEditor = new DefaultCellEditor(new JTextField());
	
	public LordaNoTableCellEditor() {
		current = defaultEditor;
	}
	
	public void add(int row, int col, TableCellEditor r) {		
		HashMap aHash = (HashMap)editors.get(String.valueOf(row));
		if (aHash==null) 
		{
			aHash = new HashMap();
			editors.put(String.valueOf(row), aHash);			
		}
		aHash.put(String.valueOf(col), r);		
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		HashMap aHash = (HashMap)editors.get(String.valueOf(row));
		if(aHash==null)
		{
			if (value instanceof Boolean) 
			{
				// A new checkbox editor is built on each lookup of an unregistered Boolean cell
				// rather than reused.
				JCheckBox AppCheckBox = new JCheckBox();
				AppCheckBox.setBorderPaintedFlat(true);
				AppCheckBox.setHorizontalAlignment(JLabel.CENTER);    
				current = new DefaultCellEditor(AppCheckBox);
			}
			else
				current = defaultEditor;				
		}
		else
		{
			// Fallback is per column even in rows that have entries, e.g. with only (2,3)
			// registered, cell (2,1) still gets the checkbox or text editor.
			if (aHash.containsKey(String.valueOf(column)))
				current = (TableCellEditor)aHash.get(String.valueOf(column));
			else
			{
				if (value instanceof Boolean) 
				{
					JCheckBox AppCheckBox = new JCheckBox();
					AppCheckBox.setBorderPaintedFlat(true);
					AppCheckBox.setHorizontalAlignment(JLabel.CENTER);    
					current = new DefaultCellEditor(AppCheckBox);
				}
				else
					current = defaultEditor;				
			}
			
		}

		// The chosen editor is always told the cell is selected, whatever isSelected says.
		return current.getTableCellEditorComponent(table, value, true, row, column);		
	}
	
	public Object getCellEditorValue() {
		return current.getCellEditorValue();
	}
	
	public boolean stopCellEditing() {
		return current.stopCellEditing();
	}
	
	public void cancelCellEditing() {
		current.cancelCellEditing();
	}
	
	public boolean isCellEditable(EventObject o) {
		if (o instanceof MouseEvent && o.getSource() instanceof JTable)
		{
			JTable table = (JTable)o.getSource();
			int row = table.rowAtPoint(((MouseEvent)o).getPoint());
			int column = table.columnAtPoint(((MouseEvent)o).getPoint());
			// rowAtPoint and columnAtPoint give -1 outside the cells, and then the previously
			// chosen editor answers the check below.
			if (row >= 0 && column >= 0)
				getTableCellEditorComponent(table, table.getValueAt(row, column), true, row, column);
		}
		return current.isCellEditable(o);
	}
	
	public void addCellEditorListener(CellEditorListener cl) {
		// Listeners are attached only to the editor current at this moment; a later lookup that
		// switches current leaves them on the earlier editor.
		current.addCellEditorListener(cl);
	}
	
	public void removeCellEditorListener(CellEditorListener cl) {
		current.removeCellEditorListener(cl);
	}
	
	public boolean shouldSelectCell(EventObject o) {
		return current.shouldSelectCell(o);
	}
}
