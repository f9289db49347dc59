package lordano.utils.table;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.table.AbstractTableModel;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * <code>TableModel</code> implementation of the thickness limits
 * of a <code>FilmStack</code>.
 * 
 */
public class ThicknessToleranceTableModel 
	extends AbstractTableModel {
	
	/**
	 * These indices match the order of columnNames.
	 */
	public static final int LAYER      = 0;
	public static final int MATERIAL   = 1;
	public static final int THICKNESS  = 2;
	public static final int MIN_TOL    = 3;
	public static final int MAX_TOL    = 4;
	public static final int ENABLE     = 5;
	
	
	
	
	private static String []columnNames = { "Layer"
										   , "Material"
										   , "Thickness"
										   , "Min Limit"
										   , "Max Limit"
										   , "Enable"
										  };
	
	private PropertyChangeSupport m_changeSupport;
	
	/**
	 * The table data - as a two-dimensional String array
	 */
	private String m_tableData[][];
	private int m_numRows;
	
	private FilmStack m_flm;
	private lordano.core.Math.Parameter [] m_param;

	public ThicknessToleranceTableModel(FilmStack p_flm) 
	{
		setFilmstack(p_flm);
	}
	
	/**
	 * Sets the film stack of the model.
	 * @param p_flm the film stack
	 */
	public final void setFilmstack(FilmStack p_flm)
	{
		m_flm = p_flm;
		// A null film stack leaves the previous table data in place; before any data exists the
		// row count is 0.
		if (m_flm != null)
			updateTable();
	}
	
	public void updateTable()
	{
		if (m_flm != null)
		{
			m_param = m_flm.getCalcThicknessParam();
			if (m_param == null)
			{
				// A stack without thickness parameters yields an empty table.
				m_tableData = new String [0][columnNames.length];
				m_numRows = 0;
			}
			else
			{
				m_numRows = m_param.length;
				m_tableData = new String [m_numRows][columnNames.length];
				
				for (int i = 0 ; i < m_param.length ; i++)
				{
					// The name must contain '_'; without it, substring throws
					// StringIndexOutOfBoundsException.
					String name = m_param[i].getName(); 
					for (int j = 0 ; j < columnNames.length ; j++)
					{
						switch (j)
						{
							case LAYER:
							{
								// the layer number is the part of the name before '_'
								m_tableData[i][j] = name.substring(0, name.indexOf('_'));
								break;
							}
							case MATERIAL:
							{
								// LAYER is filled earlier in the same row, because the column loop
								// runs in index order. Layer numbers start at 1 and getLayer
								// counts from 0, so "3" reads getLayer(2). Text that is not a
								// number throws NumberFormatException.
								int layer = (Integer.parseInt(m_tableData[i][LAYER]) - 1) ;
								m_tableData[i][j] = m_flm.getLayer(layer).getMaterial().getName();
								break;
							}
							case THICKNESS: //Wert
							{
								m_tableData[i][j] = m_param[i].getDisplayValue();
								break;
							}
							case MIN_TOL:
							{
								double min = m_param[i].getMinLimit();
								// Limits are shown in the default thickness unit and converted
								// when the parameter uses another unit.
								if (m_param[i].getUnit() != Thickness.defaultUnit())
									min = Thickness.convertUnits(min, m_param[i].getUnit(), Thickness.defaultUnit());
								m_tableData[i][j] = UtilsLeo.trimDoubleToString(min, Thickness.getSignDigit(Thickness.defaultUnit()));
								break;
							}
							case MAX_TOL:
							{
								double max = m_param[i].getMaxLimit();
								if (m_param[i].getUnit() != Thickness.defaultUnit())
									max = Thickness.convertUnits(max, m_param[i].getUnit(), Thickness.defaultUnit());
								m_tableData[i][j] = UtilsLeo.trimDoubleToString(max, Thickness.getSignDigit(Thickness.defaultUnit()));
								break;
							}
							case ENABLE:
								m_tableData[i][j] = Boolean.toString(m_param[i].isLimitEnabled());
						}
					}
				}
			}
			this.fireTableDataChanged();
		}
	}
	
	/**
	 * returns number of rows
	 * @return number of rows
	 */
	public int getRowCount()
	{
		return m_numRows;
	}
	
	/**
	 * returns number of columns
	 * @return number of columns
	 */
	public int getColumnCount()
	{
		return columnNames.length;
	}
	
	/**
	 * Returns the cell's editabillity
	 * @param rowIndex the row index of the cell being queried
	 * @param columnIndex the column index of the cell being queried
	 * @return boolean 
	 * <br /><ul>
     * <li>true, if cell can be edited</li>
	 * <li>false otherwise</li>
     * </ul>
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		boolean ae = true;
		
		// Only the Min Limit, Max Limit and Enable columns (3 to 5) are editable.
		if (columnIndex < MIN_TOL)
			ae = false;
		return ae;
	}
	
	/**
	 * Returns the column name
	 * @return String the column name
	 */
	 public String getColumnName(int column)
     {
		 return columnNames[column];
     }
	/**
	 * Returns an attribute value for the cell at columnIndex and rowIndex.
	 * Rows and Columns are 0-based.
	 * @param rowIndex the row whose value is to be looked up
	 * @param columnIndex the column whose value is to be looked up
	 * @return the value Object of the cell at columnIndex and rowIndex.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		Object value;
		
		if (columnIndex == ENABLE)
			value = Boolean.valueOf(m_tableData[rowIndex] [columnIndex]);
		else
			value = m_tableData[rowIndex] [columnIndex];
		
		return value;
	}
	
	/**
	 * Stores the edited value and updates the limits of the parameter.
	 */
	public void setValueAt(Object value, int row, int column)
	{
		if (isCellEditable(row, column))
		{
			double newTol = 0;
			switch (column)
			{
				case MIN_TOL:
				{
					// The typed text is stored as shown. The parameter gets the value converted
					// back from the default unit to its own unit, the reverse of the display
					// conversion.
					m_tableData[row][column] = (String)value;
					newTol = UtilsLeo.stringToDouble((String)value);
					if (Thickness.defaultUnit() != m_param[row].getUnit())
						newTol = Thickness.convertUnits(newTol, Thickness.defaultUnit(), m_param[row].getUnit());
					m_param[row].setMinLimit(newTol);
					break;
				}
				case MAX_TOL:
				{
					m_tableData[row][column] = (String)value;
					newTol = UtilsLeo.stringToDouble((String)value);
					if (Thickness.defaultUnit() != m_param[row].getUnit())
						newTol = Thickness.convertUnits(newTol, Thickness.defaultUnit(), m_param[row].getUnit());
					m_param[row].setMaxLimit(newTol);
					break;
				}
				case ENABLE:
				{
					// The Enable column expects a Boolean; any other type throws
					// ClassCastException.
					m_tableData[row][column] = ((Boolean)value).toString();
					m_param[row].enableLimits((Boolean)value);
				}
			}
		}
	}
	
    /** Returns the Class for all cells in the column. */
	public Class getColumnClass(int column) {
		// With Object for every column, JTable's default renderer shows Enable as text unless
		// another renderer is set.
		return Object.class;
	}
	
	/**
	 * returns filmstack
	 * @return filmstack
	 */
  	public FilmStack getFilmstack() {
		return m_flm;
	}
	
	/**
	 * Add a listener for the given property.
	 * @param propertyName The property name to listen for.
	 * @param listener Will receive events.
	 */    
	public synchronized void addPropertyChangeListener(String propertyName,
	PropertyChangeListener listener) {
		// A null listener is ignored. The support object is created only when the first listener
		// is added.
		if (listener == null) {
			return;
		}
		if (m_changeSupport == null) {
			m_changeSupport = new PropertyChangeSupport(this);
		}
		m_changeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Remove a listener for the given property.
	 * @param propertyName The property name.
	 * @param listener The listener to remove.
	 **/
	public synchronized void removePropertyChangeListener(String propertyName,
	PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		if (m_changeSupport == null) {
			return;
		}
		m_changeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Fires a property change.
	 * @param propertyName The property name
	 * @param earlier, later
	 */ 
	public void firePropertyChange(String propertyName, Object earlier, Object later)  {
		// If no listener was ever added there is no support object, and firing does nothing.
		if (m_changeSupport == null) {
			return;
		}
		m_changeSupport.firePropertyChange(propertyName, earlier, later);
	}
}
