/*
 * Shows a spectrometer's properties as an 11-row, 3-column Swing table: labels, values from the
 * current configuration XML, and values read from the hardware XML. setConfigData and
 * setHardwareData parse each Element into a String array, and updateConfig and
 * updateHardwareConfig write the arrays back into those same Elements. The adapter type (0 or 4)
 * decides the coefficient row labels, whether the hardware column can be edited, and how
 * coefficients 1 and 2 are scaled between XML and table. The constructor loads the configuration
 * before the hardware data, so the labels end up matching the hardware adapter.
 */
package lordano.utils.table;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class SpectrometerTableModel extends AbstractTableModel {
	private static Category log = Category.getInstance(SpectrometerTableModel.class.getName());

	private static final String[] columnNames = new String[]{
			"Property", "Current Config", "Hardware Config"
	};
	/**
	 * Static and rewritten in place by setAdapterType, so rows 7 to 10 show the same labels for
	 * every instance: whichever adapter type was set last.
	 */
	private static String[] propertyNames = new String[]{
			"Number Pixels", "Dark Pixels", "ADC range", "Integration time min(ms)", "Integration time max(ms)",
			"Minimum wavelength, nm", "Maximum wavelength, nm", "Wavelength intercept", "Wavelength coeff #1",
			"Wavelength coeff #2", "Wavelength coeff #3"
	};

	// there are 4 coefficients for StellarNet adapter
	private static String[] adapter4CoeffLabels = new String[]{
			"Wavelength intercept (C3)", "Coeff. (C1)", "Coeff. (C2)", "Coeff. (C4)"
	};
	private static String[] defaultCoeffLabels = new String[]{
			"Wavelength intercept", "Coeff #1", "Coeff #2", "Coeff #3"
	};

	/**
	 * Both arrays hold 11 strings that map one-to-one onto the table rows; slots the XML does not
	 * fill stay null.
	 */
	private String[] m_configValues;      // current configuration (side Config)
	private String[] m_hardwareValues;    // spectrometers values (read from hardware adapter)

	/**
	 * Kept so that the update methods can write edited values back into the same Element they were
	 * read from.
	 */
	private Element m_hdwXML;
	private Element m_configXML;

	// 0 - default; 4 - StellarNet
	private int m_adapterType = 0;
	// adapter type of the current configuration
	private int m_configAdapterType = 0;

	public SpectrometerTableModel() {
		super();
	}

	public SpectrometerTableModel(Element configData, Element hardwareData) {
		this();
		setConfigData(configData);
		setHardwareData(hardwareData);
	}

	/**
	 * Only types 4 and 0 change the labels; any other value is stored, but rows 7 to 10 keep their
	 * previous labels.
	 */
	public void setAdapterType(int type) {
		m_adapterType = type;

		if (m_adapterType == 4) {
			//for StellarNet: use predefined labels
			System.arraycopy(adapter4CoeffLabels, 0, propertyNames, 7, adapter4CoeffLabels.length);
		} else if (m_adapterType == 0) {
			//for default labels
			System.arraycopy(defaultCoeffLabels, 0, propertyNames, 7, defaultCoeffLabels.length);
		}
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * getValueAt always returns a String, so every column reports String.class.
	 */
	public Class getColumnClass(int c) {
		return getValueAt(1, c).getClass();
	}

	/**
	 * Apply coefficients from given data
	 *
	 * @param data9Index a list points to coefficients
	 * @param toValues   a target table to receive values
	 */
	private static void applyCoefficients(List data9Index, String[] toValues) {
		String value;
		int coeffs = 7;
		int np = data9Index.size();

		toValues[coeffs] = ((Element) data9Index.get(0)).getTextTrim();
		if (np > 1) {
			value = ((Element) data9Index.get(1)).getTextTrim();
			if (UtilsLeo.isDoubleString(value))
				toValues[coeffs + 1] = UtilsLeo.trimDoubleToString(2 * UtilsLeo.stringToDouble(value), 5);
		}

		if (np > 2) {
			value = ((Element) data9Index.get(2)).getTextTrim();
			if (UtilsLeo.isDoubleString(value))
				toValues[coeffs + 2] = UtilsLeo.trimDoubleToStringExp(4 * UtilsLeo.stringToDouble(value), 3);
		}

		if (np > 3) {
			value = ((Element) data9Index.get(3)).getTextTrim();
			if (UtilsLeo.isDoubleString(value))
				toValues[coeffs + 3] = value;
		} else {
			toValues[coeffs + 3] = "0";
		}
	}

	/**
	 * Set spectrometer data for current configuration.
	 */
	public void setConfigData(Element xmlData) {
		m_configXML = xmlData;
		// the adapter type read from hardware stays as it is
		int hdwAdapterType = m_adapterType;

		if (m_configXML.getChild("adapter") != null &&
			m_configXML.getChildTextTrim("adapter").equals(HdwConfigCntl.ADAPTERS[4]))
				setAdapterType(4);
		else setAdapterType(0);
		m_configAdapterType = m_adapterType;
		m_adapterType = hdwAdapterType;

		m_configValues = new String[11];
		m_configValues[0] = m_configXML.getChildTextTrim("num_pixels");
		m_configValues[1] = m_configXML.getChildTextTrim("dark_pixels");
		// The table shows the ADC range as ceil(log2(max_intensity)); for example, 65535 gives
		// log2 ≈ 15.99998 and shows as 16. updateConfig writes back 2^16 = 65536.
		String s = m_configXML.getChildTextTrim("max_intensity");
		m_configValues[2] = String.valueOf((int) Math.ceil(UtilsLeo.log2(UtilsLeo.stringToDouble(s))));
		m_configValues[3] = m_configXML.getChildTextTrim("min_time");
		m_configValues[4] = m_configXML.getChildTextTrim("max_time");

		// Nothing here is caught, so a missing "variable" or "wavelength_calibration" child throws
		// out of this method before the table is notified.
		m_configValues[5] = m_configXML.getChild("variable").getChildTextTrim("min_variable");
		m_configValues[6] = m_configXML.getChild("variable").getChildTextTrim("max_variable");

		List data9Index;
		data9Index = m_configXML.getChild("wavelength_calibration").getChildren("coefficient");
		if (data9Index != null && !data9Index.isEmpty()) {
			if (m_configAdapterType == 4)	{
				applyCoefficients(data9Index, m_configValues);
			} else {
				// For non-StellarNet adapters the coefficients are shown exactly as stored.
				int np = data9Index.size();
				m_configValues[7] = ((Element) data9Index.get(0)).getTextTrim();
				if (np > 1)
					m_configValues[8] = ((Element) data9Index.get(1)).getTextTrim();
				if (np > 2)
					m_configValues[9] = ((Element) data9Index.get(2)).getTextTrim();
				if (np > 3)
					m_configValues[10] = ((Element) data9Index.get(3)).getTextTrim();
			}
		}

		fireTableDataChanged();
	}

	/**
	 * Checks only when the hardware column is editable, which isCellEditable allows only for
	 * adapter 4; for any other adapter this returns true. The first failing row ends the loop.
	 */
	public boolean isValidHardwareData() {
		boolean res = true;

		if (isCellEditable(2, 2)) {
			for (int i = 0; i < m_hardwareValues.length; i++) {
				switch (i) {
					case 0:
					case 1:
					case 2:
						// A blank or non-integer value in row 0, 1 or 2 sets the failure flag, and
						// the break leaves the switch at once.
						if (StringUtils.isBlank(m_hardwareValues[i]) || !UtilsLeo.isIntegerString(m_hardwareValues[i])) {
							res = false;
							break;
						}
						// valid whole numbers go on to the numeric check below
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						// Rows 3 to 9 must be non-blank numbers.
						if (StringUtils.isBlank(m_hardwareValues[i]) || !UtilsLeo.isDoubleString(m_hardwareValues[i]))
							res = false;
						break;
				}

				if (!res)
					break;
			}
		}

		return res;
	}

	/**
	 * Set spectrometer data read from hardware.
	 */
	public void setHardwareData(Element xmlData) {
		m_hdwXML = xmlData;

		// Any parse error is logged and not rethrown, so the array can be left partly filled, and
		// listeners are still notified below.
		try {
			if (m_hdwXML.getChild("adapterID") != null &&
				m_hdwXML.getChildTextTrim("adapterID").equals("4")) {
				setAdapterType(4);
				String[] msg = new String[3];
				// StellarNet spectrometer does not store values alike other devices
				msg[0] = "Selected StellarNet spectrometer does not store properties data";
				msg[1] = "The default properties are displayed";
				msg[2] = "Please consult spectrometer specification and edit data manually";
				// The warning pops up on every load of adapter-4 hardware data.
				Handler.instance().popMessage(msg, "Spectrometer data", "warning");
			} else setAdapterType(0);

			m_hardwareValues = new String[11];
			m_hardwareValues[0] = m_hdwXML.getChildTextTrim("num_pixels");
			m_hardwareValues[1] = m_hdwXML.getChildTextTrim("dark_pixels");
			String s = m_hdwXML.getChildTextTrim("max_intensity");
			m_hardwareValues[2] = String.valueOf((int) Math.ceil(UtilsLeo.log2(UtilsLeo.stringToDouble(s))));
			// Unlike the config side, the times are reformatted through trimDoubleToString with 3
			// instead of shown as stored.
			double time = UtilsLeo.stringToDouble(m_hdwXML.getChildTextTrim("min_time"));
			m_hardwareValues[3] = UtilsLeo.trimDoubleToString(time, 3);    // show float time in ms
			time = UtilsLeo.stringToDouble(m_hdwXML.getChildTextTrim("max_time"));
			m_hardwareValues[4] = UtilsLeo.trimDoubleToString(time, 3);

			m_hardwareValues[5] = m_hdwXML.getChild("variable").getChildTextTrim("min_variable");
			m_hardwareValues[6] = m_hdwXML.getChild("variable").getChildTextTrim("max_variable");

			List data9Index = m_hdwXML.getChild("wavelength_calibration").getChildren("coefficient");
			if (data9Index != null && !data9Index.isEmpty()) {
				if (m_adapterType == 4)
				{
					applyCoefficients(data9Index, m_hardwareValues);
				} else {
					int np = data9Index.size();
					m_hardwareValues[7] = ((Element) data9Index.get(0)).getTextTrim();
					if (np > 1)
						m_hardwareValues[8] = ((Element) data9Index.get(1)).getTextTrim();
					if (np > 2)
						m_hardwareValues[9] = ((Element) data9Index.get(2)).getTextTrim();
					if (np > 3)
						m_hardwareValues[10] = ((Element) data9Index.get(3)).getTextTrim();
				}
			}
		} catch (Exception e) {
			log.error("Problem parsing spectrometer properties data", e);
		}

		fireTableDataChanged();
	}

	/**
	 * Write the edited hardware values back to the hardware data (StellarNet only).
	 */
	public Element updateHardwareConfig() {
		Element result = m_hdwXML;

		try {
			if (m_adapterType == 4) {
				m_hdwXML.getChild("num_pixels").setText(m_hardwareValues[0]);
				m_hdwXML.getChild("dark_pixels").setText(m_hardwareValues[1]);
				double ADC = UtilsLeo.stringToDouble(m_hardwareValues[2]);
				m_hdwXML.getChild("max_intensity").setText(String.valueOf((int) Math.pow(2, ADC)));
				m_hdwXML.getChild("min_time").setText(m_hardwareValues[3]);
				m_hdwXML.getChild("max_time").setText(m_hardwareValues[4]);

				m_hdwXML.getChild("variable").getChild("min_variable").setText(m_hardwareValues[5]);
				m_hdwXML.getChild("variable").getChild("max_variable").setText(m_hardwareValues[6]);

				String value;
				List data9Index = m_hdwXML.getChild("wavelength_calibration").getChildren("coefficient");
				int np = data9Index.size();
				((Element) data9Index.get(0)).setText(m_hardwareValues[7]);
				if (np > 1 && UtilsLeo.isDoubleString(value = m_hardwareValues[8])) {
					value = UtilsLeo.trimDoubleToString(UtilsLeo.stringToDouble(value) / 2, 5);
					((Element) data9Index.get(1)).setText(value);
				}
				if (np > 2 && UtilsLeo.isDoubleString(value = m_hardwareValues[9])) {
					value = UtilsLeo.trimDoubleToStringExp(UtilsLeo.stringToDouble(value) / 4, 5);
					((Element) data9Index.get(2)).setText(value);
				}
				if (np > 3 && UtilsLeo.isDoubleString(value = m_hardwareValues[10])) {
					((Element) data9Index.get(3)).setText(value);
				}
			}
		}catch (Exception e) {
			log.error("Problem updating hardware properties", e);
		}

		return result;
	}

	/**
	 * Replace current settings with the data read from hardware.
	 */
	public void synchronizeConfig() {
		for (int i = 0; i < m_configValues.length; i++)
			m_configValues[i] = m_hardwareValues[i];
		m_configAdapterType = m_adapterType;

		fireTableDataChanged();
	}

	/**
	 * Writes the table's config values into the configuration Element and returns that same
	 * Element. Unlike setHardwareData, it has no exception handling.
	 */
	public Element updateConfig() {
		m_configXML.getChild("num_pixels").setText(m_configValues[0]);
		m_configXML.getChild("dark_pixels").setText(m_configValues[1]);
		double ADC = UtilsLeo.stringToDouble(m_configValues[2]);
		m_configXML.getChild("max_intensity").setText(String.valueOf((int) Math.pow(2, ADC)));
		m_configXML.getChild("min_time").setText(m_configValues[3]);
		m_configXML.getChild("max_time").setText(m_configValues[4]);

		m_configXML.getChild("variable").getChild("min_variable").setText(m_configValues[5]);
		m_configXML.getChild("variable").getChild("max_variable").setText(m_configValues[6]);

		// update current adapter
		Element e_adapter = m_configXML.getChild("adapter");
		// Older configurations may lack an adapter child, so one is added, making the adapter type
		// persist for the next setConfigData.
		if (e_adapter == null)
		{
			e_adapter = new Element("adapter");
			m_configXML.addContent(e_adapter);
		}

		// m_configAdapterType is only ever 0 or 4 here, which picks the matching ADAPTERS entry.
		e_adapter.setText(HdwConfigCntl.ADAPTERS[m_configAdapterType]);

		String value;
		List data9Index = m_configXML.getChild("wavelength_calibration").getChildren("coefficient");
		if (data9Index != null && !data9Index.isEmpty()) {
			if (m_configAdapterType == 4) {
				int np = data9Index.size();
				((Element) data9Index.get(0)).setText(m_configValues[7]);
				if (np > 1 && UtilsLeo.isDoubleString(value = m_configValues[8])) {
					value = UtilsLeo.trimDoubleToString(UtilsLeo.stringToDouble(value) / 2, 5);
					((Element) data9Index.get(1)).setText(value);
				}
				if (np > 2 && UtilsLeo.isDoubleString(value = m_configValues[9])) {
					value = UtilsLeo.trimDoubleToStringExp(UtilsLeo.stringToDouble(value) / 4, 5);
					((Element) data9Index.get(2)).setText(value);
				}
				if (np > 3 && UtilsLeo.isDoubleString(value = m_configValues[10])) {
					((Element) data9Index.get(3)).setText(value);
				}
			} else {
				int np = data9Index.size();
				((Element) data9Index.get(0)).setText(m_configValues[7]);
				if (np > 1)
					((Element) data9Index.get(1)).setText(m_configValues[8]);
				if (np > 2)
					((Element) data9Index.get(2)).setText(m_configValues[9]);
				if (np > 3)
					((Element) data9Index.get(3)).setText(m_configValues[10]);
			}
		}

		return m_configXML;
	}

	/**
	 * Returns an empty string for value columns whose array is not loaded or too short, so an
	 * empty model can still be drawn.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		String valueToReturn = "";

		if (columnIndex == 0)
			valueToReturn = propertyNames[rowIndex];
		else if (columnIndex == 1 && m_configValues != null && m_configValues.length > rowIndex)
			valueToReturn = m_configValues[rowIndex];
		else if (columnIndex == 2 && m_hardwareValues != null && m_hardwareValues.length > rowIndex)
			valueToReturn = m_hardwareValues[rowIndex];

		return valueToReturn;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean res = true;
		// The config column and the label column are always editable; the hardware column is
		// editable only for adapter 4.
		if (columnIndex == 2) {
			if (!(m_adapterType == 4)) 	//StellarNet
				res = false;
		}

		return res;
	}

	public int getRowCount() {
		return 11;
	}

	public int getColumnCount() {
		return 3;
	}

	/**
	 * Neither branch fires a table event, so the view relies on the editing JTable to repaint.
	 * Hardware edits are dropped unless the adapter is 4.
	 */
	public void setValueAt(Object value,
		int rowIndex,
		int columnIndex) {
		if (columnIndex == 1) {
			if (m_configValues == null) {
				m_configValues = new String[11];
			}

			if (rowIndex < m_configValues.length)
				m_configValues[rowIndex] = (String) value;
		} else if (columnIndex == 2) {
			if (m_adapterType == 4) {
				if (m_hardwareValues == null) {
					m_hardwareValues = new String[11];
				}

				if (rowIndex < m_hardwareValues.length)
					m_hardwareValues[rowIndex] = (String) value;
			}
		}
	}
}
