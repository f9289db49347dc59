/*
 * Chooses a renderer for each cell the same way the matching editor does. Renderers registered by
 * add are stored in a map from row string to a map from column string to renderer. A cell without
 * one is drawn by a MaterialTableCellRenderer built from the header text given to the constructor.
 * current holds the renderer used for the last painted cell.
 */
package lordano.utils.table;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * TableCellRenderer that selects a renderer per cell (row / column).
 */
public class LordaNoTableCellRenderer implements TableCellRenderer {
	private HashMap renderers = new HashMap();
	private TableCellRenderer defaultRenderer;
	private TableCellRenderer current;
	
	public LordaNoTableCellRenderer(String Header) {
		defaultRenderer = new MaterialTableCellRenderer(Header);
		current = defaultRenderer;
	}
	
	public void add(int row, int col, TableCellRenderer r) {
		
		HashMap aHash = (HashMap)renderers.get(String.valueOf(row));
		if (aHash==null) 
		{
			aHash = new HashMap();
			renderers.put(String.valueOf(row), aHash);			
		}
		aHash.put(String.valueOf(col), r);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		HashMap appHash = (HashMap)renderers.get(String.valueOf(row));
		if(appHash==null)
		{
			current = defaultRenderer;
		}
		else
		{
			// The lookup is for the exact cell, so a row entry covers only the columns added for
			// that row.
			if (appHash.containsKey(String.valueOf(column)))
				current = (TableCellRenderer)appHash.get(String.valueOf(column));
			else
				current = defaultRenderer;
		}
		return current.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
