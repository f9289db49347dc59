/*
 * Sizes a read-only simulation results table from a spectrum and a vector of parameter names. It
 * has a "#" column, a column titled with the spectrum's m_type, and one column per parameter name.
 * setData replaces all inputs at once and notifies listeners, and getValueAt returns null for
 * every cell.
 */
package lordano.utils.table;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;

public class SimulationResultsTableModel extends AbstractTableModel {
	
	private static Category logger = Category.getInstance("lordano.utils.table.SimulationResultsTableModel");
	
	/**
	 * The unit and sign are stored by setData but never read by the shown methods.
	 */
	private ElliSpectrum m_spec;
	private int m_unit;
	private int m_sign;
	private Vector m_param;
	
	public void setData(ElliSpectrum spec, int unit, int sign, Vector param) {
		m_spec = spec;
		m_unit = unit;
		m_sign = sign;
		m_param = param;
		this.fireTableDataChanged();
	}
	
	/**
	 * Two fixed columns plus one per parameter, so three parameters give 5 columns; with no
	 * parameter vector only the "#" column exists.
	 */
	public int getColumnCount() {
		if (m_param == null)
			return 1;
		else
			return 2+m_param.size();
	}
	
	/**
	 * One row more than the spectrum size, so a spectrum of 100 points gives 101 rows, and a null
	 * spectrum gives 1.
	 */
	public int getRowCount() {
		if (m_spec == null)
			return 1;
		else
			return 1+m_spec.getSize();
	}
	
	public Object getValueAt(int row, int col) {		
		return null;
		
	}
	
	public Class getColumnClass(int col) {
		return Object.class;
	}
	
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	/**
	 * Columns from index 2 take their titles from m_param at col-2; column 1 is blank until a
	 * spectrum is set.
	 */
	public String getColumnName(int col) {
		
		if (col == 0)
			return "#";
		else if ((col == 1) && (m_spec != null))
			return m_spec.m_type;
		else if (col > 1)
			return (String) m_param.get(col-2);
		else
			return "";
	}
}
