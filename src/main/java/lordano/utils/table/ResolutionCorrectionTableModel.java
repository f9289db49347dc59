/*
 * Backs a fixed table of two rows and five columns where the user enables a resolution correction
 * and sets its range and grade count. Row 0 is wavelength and row 1 is angle of incidence. Each
 * row has its own ResolutionValuesHolder: getValueAt reads from it, and setValueAt validates the
 * text input before storing it. Invalid input leaves the holder unchanged and pops a warning
 * through Handler. Callers read the results with getResolutionValues or hasActiveResolution.
 */
package lordano.utils.table;

import javax.swing.table.AbstractTableModel;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ResolutionCorrectionTableModel extends AbstractTableModel {
	
	public static final String WAVELENGTH = "Wavelength";
	public static final String ANGLE = "Angle";
	
	public static final String[] PARAMETERS = {WAVELENGTH, ANGLE};
	
	/**
	 * These column indices follow the order of columnNames.
	 */
	public static final int CHECK_COLUMN = 0;
	public static final int TYPE_COLUMN = 1;
	public static final int VALUE_COLUMN = 2;
	public static final int UNIT_COLUMN = 3;
	public static final int NUM_POINTS_COLUMN = 4;
	
	private static final String[] columnNames ={"Use", "Parameter", "Value", "Unit", "Grades"};
	
	public static final int ROW_WAVELENGTH = 0;
	public static final int ROW_AOI = 1;

	private static final long serialVersionUID = -6686948422455927642L;
	
	/**
	 * The holder type codes match getResolutionValues: 0 is wavelength and 1 is angle.
	 */
	private ResolutionValuesHolder m_aoiHolder = 
		new ResolutionValuesHolder(1);
	
	private ResolutionValuesHolder m_wlHolder =
		new ResolutionValuesHolder(0);
	
	public ResolutionCorrectionTableModel() {
		super();
	}
	
	public int getRowCount() {
		return 2;
	}
	
	public int getColumnCount() {
		return 5;
	}
	
	public Object getValueAt(int row, int column) {
		Object value = null;
		
		switch(column) {
		case CHECK_COLUMN:
			if (row == ROW_WAVELENGTH)
				value = m_wlHolder.isActive();
			else if (row == ROW_AOI)
				value = m_aoiHolder.isActive();
			break;
			
		case TYPE_COLUMN:
			// The row index doubles as the PARAMETERS index: row 0 is "Wavelength" and row 1 is
			// "Angle".
			value = PARAMETERS[row];
			break;
			
		case VALUE_COLUMN:
			// The stored range is shown through UtilsLeo.trimDouble with one digit as its
			// argument.
			if (row == ROW_WAVELENGTH)
				value = UtilsLeo.trimDouble(m_wlHolder.getRange(), 1);
			else
				value = UtilsLeo.trimDouble(m_aoiHolder.getRange(), 1);
			break;
			
		case UNIT_COLUMN:
			if (row == ROW_WAVELENGTH)
				value = Wavelength.Label[0];
			else if (row == ROW_AOI)
				value = Angle.Label[1];
			break;
			
		case NUM_POINTS_COLUMN:
			if (row == ROW_WAVELENGTH)
				value = String.valueOf(m_wlHolder.getPoints());
			else
				value = String.valueOf(m_aoiHolder.getPoints());
			break;
		}
		
		return value;
	}
	
	public Class getColumnClass(int column) {
		return Object.class;
	}
	
	public boolean isCellEditable(int row, int column) {
		boolean state = true;
		if ((column == TYPE_COLUMN) || (column == UNIT_COLUMN))
			state = false;
		
		return state;
	}
	
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	public void setValueAt(Object value, int row, int column) {
		boolean isValid = true;
		
		switch(column) {
		case CHECK_COLUMN:
			if (row == ROW_WAVELENGTH)
				m_wlHolder.setActive(((Boolean)value).booleanValue());
			else if (row == ROW_AOI)
				m_aoiHolder.setActive(((Boolean)value).booleanValue());
			break;
			
		case TYPE_COLUMN:
			break;
			
		case VALUE_COLUMN:
			if (row == ROW_WAVELENGTH) {
				// The value arrives as a String. The bounds passed are 0 to 5000 for wavelength
				// and, below, 0 to 180 for angle; a rejected value keeps the old range.
				isValid = UtilsLeo.isValidDoubleString((String)value, 0.0, 5000.0);
				if (isValid)
					m_wlHolder.setRange(UtilsLeo.stringToDouble((String)value));
			}
				
			else if (row == ROW_AOI) {
				isValid = UtilsLeo.isValidDoubleString((String)value, 0.0, 180.0);
				if (isValid)
					m_aoiHolder.setRange(UtilsLeo.stringToDouble((String)value));
			}
			break;
			
		case UNIT_COLUMN:
			break;
			
		case NUM_POINTS_COLUMN:
			
			// Grades for both rows are checked as an integer between 0 and 1000, then parsed
			// through stringToDouble and cast to int.
			isValid = UtilsLeo.isValidIntegerString((String)value, 0, 1000);
			if (isValid) {
				if (row == ROW_WAVELENGTH)
					m_wlHolder.setPoints((int)UtilsLeo.stringToDouble((String)value));
				else if (row == ROW_AOI) {
					m_aoiHolder.setPoints((int)UtilsLeo.stringToDouble((String)value));
				}
			}
			break;
		}
		
		// isValid starts true, so check-box edits and the non-editable columns never raise the
		// warning.
		if (!isValid) {
			String[] msg = new String[] { "The input value " + (String)value,
					"is invalid - please correct and try again" };

			Handler.instance().popMessage(msg, "Invalid value", "warning");
		}
	}
	
	/**
	 * Type 0 returns the wavelength holder; any other value returns the angle holder.
	 */
	public ResolutionValuesHolder getResolutionValues(int type) {
		ResolutionValuesHolder holder;
		
		if (type == 0)
			holder = m_wlHolder;
		else
			holder = m_aoiHolder;
		return holder;
	}
	
	public boolean hasActiveResolution() {
		return m_wlHolder.isActive() ||
			m_aoiHolder.isActive();
	}
}
