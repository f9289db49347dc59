/*
 * Shows a two-column Swing table of parameter labels and their configured values for one parameter
 * category, chosen by a type string. The values are either integer significant-digit settings or
 * measurement-error strings. configure picks the label set and a list of property keys for that
 * category, reads each key from the shared TFProperties configuration, and stores the result in
 * the second column through setValueAt. setData reruns configure and notifies listeners, so one
 * model instance can switch between categories. Only the value column is editable, and edits stay
 * in the in-memory array.
 */
package lordano.utils.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Ellipsometry.XY_Parameter;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class PropertySDigitTableModel extends AbstractTableModel {

	private static Category logger = Category.getInstance(
			"lordano.utils.table.PropertySDigitTableMadel");

	/**
	 * For the Delta, Psi and "1" categories these selectors choose between integer values and
	 * decimal strings; for every category they set the column titles and the value column class.
	 */
	public static final int PRECISION_SD = 0;
	public static final int MEASUREMENT_ERROR = 1;

	private String m_type;
	private int m_valueType;

	private int m_numRows;

	/**
	 * These hold the labels for column 0 and the values for column 1, indexed by row; m_numRows is
	 * the label count, and getValueAt indexes both arrays by row.
	 */
	String[] m_firstColumn;
	Object[] m_secondColumn;

	public PropertySDigitTableModel(String type, int valueType) {
		configure(type, valueType);
	}

	/**
	 * Resets the state and then fills both columns for the category named by type. A type that
	 * matches no branch leaves both arrays null, and m_numRows keeps its earlier value (zero on
	 * first use).
	 */
	private void configure(String type, int valueType) {

		m_type = type;
		m_valueType = valueType;
		// Clearing m_secondColumn makes loadValues or loadDoubleValues allocate a fresh array with
		// the right element type, so values from the previous category never appear under the new
		// labels.
		m_firstColumn = null;
		m_secondColumn = null;

		TFProperties tfp = TFPropMgr.instance().getConfig(null);

		if (m_type.equals("Wavelength")) {
			m_firstColumn = Wavelength.Label;
			m_numRows = m_firstColumn.length;
			// The i-th key fills row i, so the order of the key list must follow the order of the
			// labels.
			loadValues(tfp, new int[] { 550, 551, 552, 553, 554 });
		} else if (m_type.equals("Angle")) {
			m_firstColumn = Angle.Label;
			m_numRows = m_firstColumn.length;
			loadValues(tfp, new int[] { 556, 555 });
		} else if (m_type.equals("Thickness")) {
			m_firstColumn = Thickness.Label;
			m_numRows = m_firstColumn.length;
			loadValues(tfp, new int[] { 560, 561, 562, 563, 564 });
		} else if (m_type.equals("OptCnst")) {
			m_firstColumn = OptCnst.Label;
			m_numRows = m_firstColumn.length;
			loadValues(tfp, new int[] { 570, 571, 572, 573, 574 });
		} else if (m_type.equals("Parameterized materials values")) {
			m_firstColumn = ParamMaterialBase.SD_PROPERTIES;
			m_numRows = m_firstColumn.length;
			loadValues(tfp, new int[] { 581, 580 });
		} else if (m_type.equals(ElliDerivConstants.DELTA_LBL)) {
			// Delta labels are built from angle symbols with "_T" and "[deg]" suffixes, plus an XY
			// label and its "_T" form, giving six rows.
			String unit = "[deg]";
			m_firstColumn = new String[6];
			m_firstColumn[0] = (ElliAngle.Label_UNICODE[0])
					+ unit;
			m_firstColumn[1] = (ElliAngle.Label_UNICODE[0]) + "_T"
					+ unit;
			m_firstColumn[2] = (ElliAngle.Label_UNICODE[2])
					+ unit;
			m_firstColumn[3] = (ElliAngle.Label_UNICODE[2])
					+ "_T" + unit;
			m_firstColumn[4] = XY_Parameter.Label[1];
			m_firstColumn[5] = XY_Parameter.Label[1] + "_T";
			m_numRows = m_firstColumn.length;
			// Any value type other than PRECISION_SD reads decimal strings from the 6xx keys;
			// PRECISION_SD reads integers from the 5xx keys.
			if (m_valueType != PRECISION_SD)
				loadDoubleValues(tfp, new int[] { 606, 610, 608, 612, 615, 617 });
			else
				loadValues(tfp, new int[] { 506, 510, 508, 512, 515, 517 });
		} else if (m_type.equals(ElliDerivConstants.PSI_LBL)) {
			String unit = "[deg]";
			m_firstColumn = new String[6];
			m_firstColumn[0] = (ElliAngle.Label_UNICODE[1]) + unit;
			m_firstColumn[1] = (ElliAngle.Label_UNICODE[1]) + "_T"
					+ unit;
			m_firstColumn[2] = (ElliAngle.Label_UNICODE[3]) + unit;
			m_firstColumn[3] = (ElliAngle.Label_UNICODE[3])
					+ "_T" + unit;
			m_firstColumn[4] = XY_Parameter.Label[0];
			m_firstColumn[5] = XY_Parameter.Label[0] + "_T";
			m_numRows = m_firstColumn.length;
			if (m_valueType != PRECISION_SD)
				loadDoubleValues(tfp, new int[] { 607, 611, 609, 613, 614, 616 });
			else
				loadValues(tfp, new int[] { 507, 511, 509, 513, 514, 516 });
		} else if (m_type.equals("1")) {
			// The reflectance and transmittance rows carry a "[%]" unit. Here the test is written
			// as == PRECISION_SD, so the integer branch comes first.
			String unit = "[%]";
			m_firstColumn = new String[6];
			m_firstColumn[0] = Reflectance.Label[2] + unit;
			m_firstColumn[1] = Reflectance.Label[0] + unit;
			m_firstColumn[2] = Reflectance.Label[1] + unit;
			m_firstColumn[3] = Transmittance.Label[2] + unit;
			m_firstColumn[4] = Transmittance.Label[0] + unit;
			m_firstColumn[5] = Transmittance.Label[1] + unit;
			m_numRows = m_firstColumn.length;
			if (m_valueType == PRECISION_SD)
				loadValues(tfp, new int[] { 500, 502, 501, 503, 504, 505 });
			else
				loadDoubleValues(tfp, new int[] { 600, 602, 601, 603, 604, 605 });
		}
	}

	public int getValueType() {
		return m_valueType;
	}

	public String getParameterName() {
		return m_type;
	}

	/**
	 * Notifies listeners twice; both events tell a JTable that all rows may have changed,
	 * including the row count.
	 */
	public void setData(String type, int valueType) {
		configure(type, valueType);
		this.fireTableDataChanged();
		this.fireTableChanged(new TableModelEvent(this));
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 0)
			return false;
		return true;
	}

	@Override
	public int getRowCount() {
		return m_numRows;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		String ret = "Parameter";
		// Column 0 is titled "Variable" for measurement error and "Parameter" otherwise. Column 1
		// is titled by value kind, and any other valueType leaves both columns as "Parameter".
		if ((m_valueType == MEASUREMENT_ERROR) && (col == 0)) {
			ret = "Variable";
		} else if ((col == 1) && (m_valueType == PRECISION_SD))
			ret = "Significant Digits";
		else if ((col == 1) && (m_valueType == MEASUREMENT_ERROR)) {
			ret = "Measurement error";
		}
		return ret;
	}

	@Override
	public Class getColumnClass(int col) {
		// Declaring Integer for the PRECISION_SD value column lets a JTable use its number
		// renderer and editor; every other case is handled as String.
		if ((col == 0) || (m_valueType != PRECISION_SD))
			return String.class;
		return Integer.class;
	}

	@Override
	public void setValueAt(Object aValue, int row, int col) {
		// Rows at or past m_numRows are ignored. Storing a value of the wrong type, such as a
		// String into the Integer array from loadValues, throws ArrayStoreException, which is
		// caught and logged.
		if ((col == 1) && (row < m_numRows)) {
			try {
				m_secondColumn[row] = aValue;
			} catch (Exception ex) {
				logger.error("Row= " + row + ": Column=" + col);
				logger.error("Problem setting value = " + aValue, ex);
			}
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object val = null;
		if (col == 0)
			val = m_firstColumn[row];
		else {
			val = m_secondColumn[row];
		}
		return val;
	}

	/**
	 * m_numRows must be set before this call. A key whose value is not an integer string leaves
	 * its row null.
	 */
	private void loadValues(TFProperties tfp, int[] keys) {
		if ((m_secondColumn == null) || (m_secondColumn.length < m_numRows))
			m_secondColumn = new Integer[m_numRows];

		for (int i = 0; i < keys.length; i++) {
			String value;
			if (UtilsLeo.isIntegerString((value = tfp.getProperty(keys[i], false)
					.getValue())))
				setValueAt(new Integer(value), i, 1);
		}
	}

	/**
	 * Reads exactly six keys, matching the six-label Delta, Psi and "1" categories that call it,
	 * and echoes each key and value to standard output.
	 */
	private void loadDoubleValues(TFProperties tfp, int[] keys) {
		if ((m_secondColumn == null) || (m_secondColumn.length < m_numRows))
			m_secondColumn = new String[m_numRows];

		for (int i = 0; i < 6; i++) {
			String value;
			value = tfp.getProperty(keys[i], false).getValue();
			System.out.println("Initilaizing = " + keys[i] + " = " + value);
			if (UtilsLeo.isDoubleString(value))
				setValueAt(value, i, 1);
		}
	}
}
