/*
 * Presents an ElliSpectrum as a seven-column Swing table: selection flag, x value, angle of
 * incidence, variable name, y value, weight and standard deviation. Spectra whose value type is
 * "ellipsometry" take two rows per point. The even row shows the first selected parameter with
 * weight and S.D. entry 0, and the odd row shows the second parameter with entry 1. Other spectra
 * use one row per point. Numbers are read as formatted strings, and edits to the selection, weight
 * and S.D. columns are parsed and written back into the spectrum before a change event is fired.
 */
package lordano.utils.table;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.OptCnstValue;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.utils.UtilsLeo;

/**
 * <code>TableModel</code> implementation based
 * on <code>ElliSpectrum</code>.
 * It represents the values and variables of a spectrum (x / y-pairs).
 * 
 */
public class SpectrumTableModel  
	extends AbstractTableModel {
	// private
	private ElliSpectrum m_spec;
	private String       m_colNames[];
	/**
	 * True only when the spectrum's ID is "bil"; recomputed by every setSpectrum call.
	 */
	private boolean      m_bil;
  	
	public SpectrumTableModel(ElliSpectrum p_spectrum) {
		setSpectrum(p_spectrum);
		// This column order fixes the indices used throughout: 0 is the selection flag, 5 is the
		// weight and 6 is the S.D.
		m_colNames = new String[7];
		m_colNames[0] = "Selected";
		m_colNames[1] = "Wavelength";
		m_colNames[2] = "AOI";
		m_colNames[3] = "Variable";
		m_colNames[4] = "Value";
		m_colNames[5] = "Weight";
		m_colNames[6] = "S.D.";
	}

	public SpectrumTableModel() {
		this(null);
	}
	
	public void setSpectrum(ElliSpectrum p_spectrum) {
		m_spec = p_spectrum;
		if (m_spec != null && m_spec.getID().equals("bil"))
			m_bil = true;
		else
			 m_bil = false;
		// Row count depends on the new spectrum's size and value type, so listeners are told the
		// whole structure may have changed.
		fireTableStructureChanged();
	}
	
  	public Class getColumnClass(int column) {
  		// Only the selection column reports Boolean; every other column reports String.
  		if (column == 0)
  			return Boolean.class;
  		else
  			return "foo".getClass();
	}

	// enable editing of fields that are editable (column 0, 5 & 6)
	public boolean isCellEditable(int row, int column) {
		if (column == 0 || column == 5 || column == 6)
			return true;
		else 
			return false;
	}

	// method required by TableModel
 	public int getRowCount() {
		// With no spectrum the table still reports two rows, and getValueAt returns null for their
		// cells.
		if (m_spec==null)
			return 2;
		else {
			// An ellipsometry spectrum doubles the point count, e.g. 5 points give 10 rows.
			int size = m_spec.getSize();
			// ellipsometry spectra use two rows per point
			if (m_spec.m_valueType.equalsIgnoreCase("ellipsometry"))
				size = size << 1;
			return size;
		}
		
	}

	// method required by TableModel
 	public int getColumnCount() {
	  	return m_colNames.length;
	}
	
	// method required by TableModel
  	public String getColumnName(int column) {
		
		return m_colNames[column];
	}
			
	// method required by TableModel
 	/*
 	*  Field        |  
 	*  --------------------
 	*  Selected     | selection state of the point
 	*  Wavelength   | x-Value
 	*  AOI          | angle of incidence, constant per Table/Spectrum
 	*  Variable     | name of the y-Value
 	*  Value        | y-Value
 	*  Weight       | weight of the point
 	*  S.D.         | Standard Deviation
	*/
  	public Object getValueAt(int row, int column) {

  		if (m_spec == null)
  		    //tabelle ganz leer
  			return null;
  		
  		Object oRet = null;
  		int spectrumIndex = row;
  		
  		boolean ellipsometry = false;
  		if (m_spec.m_valueType.equalsIgnoreCase("ellipsometry"))
  		{
  			ellipsometry = true;
  			// Both rows of a pair map to the same point, e.g. rows 6 and 7 both give index 3.
  			if (UtilsLeo.even(row))
  				spectrumIndex = row / 2;
  			else
  				spectrumIndex = (row-1) / 2;
  		}
  		
		switch (column) {
			case 0:
				// The selection column returns here as a Boolean; every other column yields a
				// string or null.
				return new Boolean(m_spec.isSelected(spectrumIndex));
			case 1:
				oRet = UtilsLeo.trimDoubleToString(m_spec.getVarObject(spectrumIndex).getValue1(1), 2);
				break;
			case 2:
				// The angle comes from the spectrum's fixed variable, so every row shows the same
				// value.
				oRet = UtilsLeo.trimDoubleToString(m_spec.getFixedVarValue().getValue1(1), 2);
				break;
			case 3:
				{
					if (m_spec.m_valueType.equalsIgnoreCase("ellipsometry"))
					{
						// Entries 0 and 1 of the selected-parameter list name the variable of the
						// even and odd row.
						Vector vec = m_spec.getSelectParam();
						if (UtilsLeo.even(row))
							oRet = vec.get(0);
						else
							oRet = vec.get(1);
					} 
					else
					{
						oRet = m_spec.m_valueType; 
					}
				}
				break;
			case 4:
				{
					Vector vec = m_spec.getSelectParam();
					String val;

					if (m_spec.m_valueType.equalsIgnoreCase("ellipsometry"))
					{
						int idx;
						
						if (UtilsLeo.even(row))
						{
							val = (String)vec.get(0);
							idx = ElliDerivConstants.convertType(val);
						}
						else
						{
							val = (String)vec.get(1);
							idx = ElliDerivConstants.convertType(val);
						}
						
						// Angle-type parameters are read with getValue2(100) and trimmed to
						// ElliAngle.getSDigit(2, 0) digits. Other parameters use their own
						// significant digits, and an OptCnstValue is asked for the value of the
						// given type index.
						if (ElliDerivConstants.parameterOfType(idx, ElliDerivConstants.ELLI_ANGLE_TRIG))
						{
							ElliParameter ang = m_spec.getValueObject(spectrumIndex).getValue(idx);
							oRet = UtilsLeo.trimDoubleToString(ang.getValue2(100), ElliAngle.getSDigit(2, 0));
						}
						else
						{
							ElliParameter elpar;
							elpar = m_spec.getValueObject(spectrumIndex).getValue(idx);
							if (elpar instanceof OptCnstValue)
								oRet = UtilsLeo.trimDoubleToString(elpar.getValue2(idx), elpar.getSignDigit(idx));
							else
								oRet = UtilsLeo.trimDoubleToString(elpar.getValue2(), elpar.getSignDigit(idx));
						}
					}
					else
					{
						int idx = ElliDerivConstants.convertType(m_spec.m_valueType);
						// A value type that convertType maps to -1 leaves the Value cell null.
						if (idx != -1)
						{
							oRet = UtilsLeo.trimDoubleToString(m_spec.getValueObject(spectrumIndex).getValue(idx).getValue2(), 4);
						}
					}
				}
				break;
			case 5:
			{
				// Index 0 of the weight array belongs to the single row, or to the even row of an
				// ellipsometry pair; index 1 belongs to the odd row.
				double [] wig = m_spec.getWeight(spectrumIndex);
				if (ellipsometry)
				{
					if (!UtilsLeo.even(row))
						oRet = String.valueOf(wig[1]);
					else
						oRet = String.valueOf(wig[0]);
				}
				else
					oRet = String.valueOf(wig[0]);
				break;
			}
			case 6:
			{ 
				double [] sd = m_spec.getSD(spectrumIndex);
				if (ellipsometry)
				{
					if (!UtilsLeo.even(row))
						oRet = String.valueOf(sd[1]);
					else
						oRet = String.valueOf(sd[0]);
				}
				else
					oRet = String.valueOf(sd[0]);
				break;
			}	
			
  		}
  		return oRet;
	}

	// method required by TableModel
  	public void setValueAt(Object value, int row, int column) {  		
  		// Only columns 0, 5 and 6 are written; other columns return here unchanged.
  		if (!isCellEditable(row, column))
  			return;
  		
  		if (m_spec == null)
  			return;
  		
  		double [] w;
  		boolean ellipsometry = false;
  		if (m_spec.m_valueType.equalsIgnoreCase("ellipsometry"))
  			ellipsometry = true;
  		
  		int spectrumIndex = row;
  		
  		if (ellipsometry)
  		{
  			if (UtilsLeo.even(row))
  				spectrumIndex = row / 2;
  			else
  				spectrumIndex = (row-1) / 2;
  		}
  		
  		switch(column) {  			
  			case 0:	
  				// The casts require a Boolean in column 0 and a String in columns 5 and 6.
  				m_spec.setSelect(((Boolean)value).booleanValue(), spectrumIndex);
  				break;
  			case 5:
  			{
				double lambda1 = UtilsLeo.stringToDouble((String) value);
				w = m_spec.getWeight(spectrumIndex);
				
				if (ellipsometry && !UtilsLeo.even(row))
					w[1] = lambda1;	
				else
					w[0] = lambda1;	
				// Both weights are written back together, so the entry belonging to the other row
				// of the point keeps its old value.
				m_spec.setWeight(w[0], w[1], spectrumIndex);
				break;
  			}
  			case 6:
  			{
  				double lambda1 = UtilsLeo.stringToDouble((String) value);
  				w = m_spec.getSD(spectrumIndex);
  				if (ellipsometry)
				{
					if (!UtilsLeo.even(row))
						w[1] = lambda1;
					else
						w[0] = lambda1;
				}
				else
					w[0] = lambda1;
				m_spec.setSD(w[0],w[1], spectrumIndex);	
				break;
  			}
  			default:
  				break;
  		}

  		// For an ellipsometry point the event spans both of its rows, e.g. an edit on row 7
  		// refreshes rows 6 to 7 in that column.
  		if (ellipsometry)
  		{
  			if (UtilsLeo.even(row))
  	  			fireTableChanged(new TableModelEvent(this, row, row+1, column));
  	  		else fireTableChanged(new TableModelEvent(this, row-1, row, column));
  		}
  		else
  			fireTableChanged(new TableModelEvent(this, row, row, column));
  	}
  	
  	/**
  	 * Sets the weight of all points to the given value.
  	 * @param p_value the weight
  	 */
  	public void setWeightToAllPoints(double p_value) {
  		int line;
  		// Stays true for non-ellipsometry spectra, so each row writes wig[0]; for ellipsometry it
  		// alternates with the row parity.
  		boolean weightZeroIE = true;
  		
  		// Walks table rows rather than points, so each ellipsometry point is visited twice, once
  		// for each weight entry.
  		for (line = 0; line < getRowCount(); line++) {
  			int spectrumIndex = line;
  			double [] wig;
  			
  			boolean ellipsometry = false;
  			if (m_spec.m_valueType.equalsIgnoreCase("ellipsometry"))
  				ellipsometry = true;
  			
  			if (ellipsometry)
  			{
		  		if (UtilsLeo.even(line))
  				{
		  			spectrumIndex = line / 2;
		  			weightZeroIE = true;
  				}
  				else
  				{
  					spectrumIndex = (line-1) / 2;
  					weightZeroIE = false;
  				}
  			}
  			wig = m_spec.getWeight(spectrumIndex);
  			
    		if (weightZeroIE)
    			wig[0] = p_value;
  			else
  				wig[1] = p_value;  			
    		
    		m_spec.setWeight(wig[0], wig[1], spectrumIndex);
		}
		// After the loop, line equals the row count, so the event covers rows 0 to count-1 of the
		// Weight column.
		fireTableChanged(new TableModelEvent(this, 0, line-1, 5));
  	}
	
  	public void limitSpectrum(ParameterInter startValue, ParameterInter endValue)
  	{
		// The spectrum limits its variable range to the two values, and the whole data set is then
		// reported changed.
		m_spec.limitVarMinMax(startValue, endValue);
		fireTableDataChanged();
  	}
  	
	/**
	 * @return the spectrum
	 */
	public ElliSpectrum getSpectrum() {
		return m_spec;
	}
}
