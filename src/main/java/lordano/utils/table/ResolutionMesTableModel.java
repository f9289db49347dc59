/*
 * Edits wavelength and angle resolution settings held as ResolutionMes objects in a
 * caller-supplied map, keyed by "Wavelength" and "Angle". A row with no map entry shows defaults,
 * and only its Use check box is editable. Ticking that box creates and stores a new ResolutionMes,
 * and after that the other columns write into the object by parameter index. Unticking only
 * deactivates the entry and keeps it in the map. The map is the caller's own object, so edits show
 * there directly, and validateInput checks both entries.
 */
package lordano.utils.table;

import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.ResolutionMes;
import lordano.utils.UtilsLeo;

public class ResolutionMesTableModel extends AbstractTableModel {
	
	public static final String WAVELENGTH = "Wavelength";
	public static final String ANGLE = "Angle";
	
	public static final String[] PARAMETERS = {WAVELENGTH, ANGLE};
	
	public static final int CHECK_COLUMN = 0;
	public static final int TYPE_COLUMN = 1;
	public static final int DISTRIBUTION_COLUMN = 2;
	public static final int VALUE_COLUMN = 3;
	public static final int UNIT_COLUMN = 4;
	public static final int NUM_POINTS_COLUMN = 5;
	
	private static final String[] columnNames ={"Use", "Parameter", "Distribution", "Value", "Unit", "Grades"};

	private HashMap m_dataMap;
	
	public ResolutionMesTableModel(HashMap dataMap) {
		super();
		m_dataMap = dataMap;
	}
	
	public HashMap getDataMap() {
		return m_dataMap;
	}
	
	public int getColumnCount() {
		return 6;
	}
	
	public int getRowCount() {
		return 2;
	}
	
	public Object getValueAt(int row, int column) {
		Object value = null;
		// Each column looks up the row's entry by its PARAMETERS name, so a null mes means the row
		// has not been enabled yet.
		ResolutionMes mes = (ResolutionMes)m_dataMap.get(PARAMETERS[row]);
		
		switch(column) {
		case CHECK_COLUMN:
			if ((mes != null) && mes.isActive())
				value = new Boolean(true);
			else
				value = new Boolean(false);
			break;
		case TYPE_COLUMN:
			value = PARAMETERS[row];
			break;
		case DISTRIBUTION_COLUMN:
			// Parameter 4 holds the index of the distribution in DESTRIBUTION; setValueAt writes
			// the same index from the chosen label.
			if (mes != null)
				value = ResolutionMes.DESTRIBUTION [(int)mes.getValue(4)];
			else
				value = ResolutionMes.DESTRIBUTION [0];
			break;
		case VALUE_COLUMN:
			if (mes == null)
				value = "0.0";
			else
				value = mes.getDisplayValue();
			break;
		case UNIT_COLUMN:
			if (mes != null)
				value = mes.getDisplayUnit();
			else if (row == 0)
				value = Wavelength.Label[0];
			else if (row == 1)
				value = Angle.Label[1];
			break;
		case NUM_POINTS_COLUMN:
			// Parameter 2 holds the grade count, shown as an int; an absent entry shows 10.
			if (mes != null)
				value = String.valueOf ((int)mes.getValue(2));
			else
				value = "10";
			break;
		default:
			value = null;
		}
		
		return value;
	}
	
	public Class getColumnClass(int column) {
		return Object.class;
	}
	
	public boolean isCellEditable(int row, int column) {
		boolean state = true;
		// Without a map entry only the check box is editable. The Parameter column is never
		// editable.
		if ((column != CHECK_COLUMN) && (m_dataMap.get(PARAMETERS[row]) == null))
			state = false;
		
		if (column == TYPE_COLUMN)
			state = false;
		
		return state;
	}
	
	public String getColumnName(int column) {
		switch(column) {
			case DISTRIBUTION_COLUMN:
				return columnNames[column];
			case VALUE_COLUMN:
				return columnNames[column];
			default:
				return columnNames[column];
		}
	}
	
	public void setValueAt(Object value, int row, int column) {
		ResolutionMes mes = (ResolutionMes)m_dataMap.get(PARAMETERS[row]);
		
		switch(column) {
		case CHECK_COLUMN:
			if (((Boolean)value).booleanValue()) {
				// The new object is stored without calling setActive, so its first active state
				// comes from the ResolutionMes constructor.
				if (mes == null)
					m_dataMap.put(PARAMETERS[row], new ResolutionMes(PARAMETERS[row]));
				else
					mes.setActive(true);
			} else if (mes != null)
				mes.setActive(false);
			break;
			
		case TYPE_COLUMN:
			//do nothing - not editable
			break;
		case DISTRIBUTION_COLUMN:
			if (mes != null)
				mes.setParameter(4, UtilsLeo.containString(ResolutionMes.DESTRIBUTION, (String)value));
			break;
		case VALUE_COLUMN:
			if (mes != null)
				mes.setParameter(1, UtilsLeo.stringToDouble((String)value));
			break;
		case UNIT_COLUMN:
			if (mes != null) {
				// The unit labels come from the ParameterInter instance for the row name, and
				// parameter 3 stores the index of the chosen label in that list.
				ParameterInter inter = 
					(ParameterInter)UtilsLeo.getInstance(PARAMETERS[row]);
				mes.setParameter(3, UtilsLeo.containString(inter.getLabels(), (String)value));
			}
			break;
		case NUM_POINTS_COLUMN:
			if (mes != null)
				mes.setParameter(2, UtilsLeo.stringToDouble((String)value));
			break;
		}
	}
	
	/**
	 * Wavelength is checked first, and angle only if wavelength passes. Absent entries count as
	 * valid, so an empty map returns true.
	 */
	public boolean validateInput() {
		boolean isValid = true;
		ResolutionMes mes = null;
		
		mes = (ResolutionMes)m_dataMap.get(WAVELENGTH);
		if (mes != null) {
			isValid = mes.validateInput();
		}
		
		if (isValid) {
			mes = (ResolutionMes)m_dataMap.get(ANGLE);
			if (mes != null) {
				isValid = mes.validateInput();
			}
		}
		
		return isValid;
	}
}
