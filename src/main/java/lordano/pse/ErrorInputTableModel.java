/*
 * Backs a five-column Swing table in which each row is one point of a measurement variable. Each
 * row shows the point's value, the paired fixed-variable value, and an editable error and weight.
 * Errors and weights live in two parallel arrays that stay null until they are set, edited or
 * defaulted to 1 by initDefaults. getError and getRepeatability hand those arrays on to a
 * Repeatability object. The header of column 3 switches between an error-with-units label and a
 * coefficient label through the m_coeff flag.
 */
package lordano.pse;

import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Math.Variable;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class ErrorInputTableModel extends AbstractTableModel {
	
	private Variable m_var; // measurement variable
	private Variable m_fixVar; // unit FixedVariable
	private double[] m_error; // parameter errors
	private double[] m_weight; // parameter weights
	/**
	 * Index 0 holds the unit for m_var and index 1 the unit for m_fixVar, in the order chosen by
	 * the constructor.
	 */
	private int[] m_unit; // units for var and fixvar
	private boolean m_coeff; // isCoefficient boolean
	private Repeatability m_repeatability; // repeatability object
	

	private int m_measValue; 	// int value of selected measurement parameter
	
	
	/**
	 * Reads the wavelength and angle unit codes from the global configuration; a value that fails
	 * to parse is reported and leaves that unit at 0. If the variable is named Wavelength, in any
	 * case, it gets the wavelength unit and the fixed variable gets the angle unit; otherwise the
	 * order is swapped.
	 */
	public ErrorInputTableModel(Variable var, Variable fixVar, int measValue) {
		TFPropMgr propManager = TFPropMgr.instance();
		TFProperties unitProp = propManager.getConfig(null);
		
		int wavelengthUnit = 0;
		int angleUnit = 0;
		m_measValue = measValue; 	// meas param value set
		try {
			wavelengthUnit = Integer.parseInt(unitProp.getProperty(TFProperties.WAVELENGTH_UNIT, false).getValue());
			angleUnit = Integer.parseInt(unitProp.getProperty(TFProperties.ANGLE_UNIT, false).getValue());
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		
		m_var = var;
		m_fixVar = fixVar;
		m_unit = new int[2];
		if(m_var.getName().equalsIgnoreCase("Wavelength")) {
			m_unit[0] = wavelengthUnit;
			m_unit[1] = angleUnit;
		}
		else {
			m_unit[0] = angleUnit;
			m_unit[1] = wavelengthUnit;
		}
		
		m_coeff = false;		
	}
	
	
	public void fireRowsChanged(int start, int end) {
		fireTableChanged(new TableModelEvent(this, start, end));
	}

	public void setError(double[] error) {
		m_error = error;
		fireTableDataChanged();
	}
	
	public void setWeight(double[] weight) {
		m_weight = weight;
		fireTableDataChanged();
	}
	
	/**
	 * Fills in defaults first so both arrays exist. It then takes the repeatability's spectral
	 * dependence as the error array when there is one, and copies one weight per error entry, so
	 * m_weight must be at least as long as the error array. The object is kept for
	 * getRepeatability.
	 */
	public void setError(Repeatability repeatability) {
		if (m_weight == null || m_error == null)
			initDefaults();
		double[] rptError = repeatability.getSpectralDependence();
		if (rptError != null)
			m_error = rptError;
		int size = m_error.length;
		for (int i=0;i<size;i++) {
			m_weight[i] = repeatability.getWeight(i);
		}
		m_repeatability = repeatability;
		fireTableDataChanged();
	}

	public void setCoefficient(boolean coefficient) {
		m_coeff = coefficient;
	}
	
	public boolean isCoefficient() {
		return m_coeff;
	}
	
	/**
	 * Lazily creates numPoints errors of 1 and returns a copy, so callers cannot change the
	 * model's array through the result.
	 */
	public double[] getError() {
		if (m_error == null) {
			m_error = new double[m_var.numPoints];
			Arrays.fill(m_error, 1);
		}
		double[] result = new double[m_error.length];
		System.arraycopy(m_error, 0, result, 0, m_error.length);
		return result;
	}

	/**
	 * Creates a PolynomRepeatability on first use and pushes the current errors and weights into
	 * it before every return.
	 */
	public Repeatability getRepeatability() {
		if (m_repeatability == null) {
			m_repeatability = new PolynomRepeatability();
		}
		
		m_repeatability.addSpectralDependence(getError());
		m_repeatability.addWeights(m_weight);
		return m_repeatability;
	}

	public int getColumnCount() {
		return 5;
	}

	public int getRowCount() {
		return m_var.numPoints;
	}

	/**
	 * Column 0 shows a 1-based row number. Columns 3 and 4 show "0" when their array is unset or
	 * shorter than the row, for example row 5 of a 3-entry array.
	 */
	public Object getValueAt(int row, int column) {
		switch(column) {
			case 0:
				return String.valueOf(row + 1);
			case 1:
				return m_var.getValue(row, m_var.getUnit());
			case 2:
				return m_fixVar.getValue(row, m_fixVar.getUnit());
			case 3:
				if(m_error != null && m_error.length > row)
					return String.valueOf(m_error[row]);
				return "0";
			case 4:
				if(m_weight != null && m_weight.length > row)
					return String.valueOf(m_weight[row]);
				return "0";
		}
		return null;
	}
	
	public Class getColumnClass(int c) {
		return Object.class;
	}
	
	public boolean isCellEditable(int row, int column) {
		if(column == 3 || column == 4)
			return true;
		return false;
	}
	
	/**
	 * A null m_error triggers the defaults; if only m_weight is null, the weights alone are
	 * filled with 1 so errors set by setError(double[]) are kept.
	 */
	public void setValueAt(Object valueAt, int row, int column) {
		
		if (m_error == null) {
			initDefaults();
		} else if (m_weight == null) {
			m_weight = new double[getRowCount()];
			Arrays.fill(m_weight, 1);
		}
		
		// The cast expects the cell editor to deliver a String; text that does not parse leaves
		// the stored value unchanged, and the row is still refreshed.
		try {
			if(column == 3)
				m_error[row] = UtilsLeo.stringToDouble((String)valueAt);
			else if (column == 4) {
				m_weight[row] = UtilsLeo.stringToDouble((String)valueAt);
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		fireRowsChanged(row, row);
	}
	
	/**
	 * Replaces both arrays with row-count arrays of 1, discarding any earlier values.
	 */
	private void initDefaults() {
		int rowCount = getRowCount();
		m_error = new double[rowCount];
		m_weight = new double[rowCount];
		Arrays.fill(m_error, 1);
		Arrays.fill(m_weight, 1);
	}
	
	public String getColumnName(int column) {
		switch(column) {
			case 0:
				return "";
			case 1:
				return m_var.getName() + ", " +
						UtilsLeo.getUnitLabel(m_var.getName(), m_var.getUnit());
			case 2:
				return m_fixVar.getName() + ", " +
				UtilsLeo.getUnitLabel(m_fixVar.getName(), m_fixVar.getUnit());
			// Indexes ElliPt.Label by the measurement value given to the constructor; with m_coeff
			// set, the header names a coefficient and carries no unit.
			case 3:
				if(m_coeff)
					return ElliPt.Label[m_measValue] + " Error Coefficient";
				else // units come from the static ElliPt helper
					return ElliPt.Label[m_measValue] + " Error" + ", " + ElliPt.errorUnit(m_measValue);
			case 4:
				return "Weight";
		}
		return "";
	}

}
