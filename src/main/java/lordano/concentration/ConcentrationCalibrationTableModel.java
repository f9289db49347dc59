package lordano.concentration;

import javax.swing.table.AbstractTableModel;

public class ConcentrationCalibrationTableModel extends AbstractTableModel {
	private String[] m_header;
	private String[] m_wavelengths;
	private String[][] m_rows;

	public ConcentrationCalibrationTableModel() {
		populateTable();
	}

	private void populateTable() {
		//fill in wavelengths

		m_wavelengths = ConcentrationCalibrationCntl.getInstance().getCalibrationWavelengths();
		// With no wavelengths m_rows and m_header stay null, and the table then reports no rows or columns.
		if (m_wavelengths != null && m_wavelengths.length > 0) {
			m_rows = new String[m_wavelengths.length][];
			int maxCP = ConcentrationCalibrationCntl.getInstance().getMaxNumberCP();
			for (int i = 0; i < m_wavelengths.length; i++) {
				// Column 0 holds the wavelength, followed by one column per calibration point, so
				// maxCP 3 gives headers Wavelength, C0, C1, C2.
				m_rows[i] = new String[maxCP + 1];
				m_rows[i][0] = m_wavelengths[i];
			}

			//fill in column names
			m_header = new String[maxCP + 1];
			m_header[0] = "Wavelength, nm";
			for (int i = 1; i < m_rows[0].length; i++) {
				m_header[i] = "C" + String.valueOf(i - 1);
			}
		}
	}

	@Override
	public String getColumnName(int col) {
		return m_header[col];
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		m_rows[row][col] = (String) value;
		super.fireTableRowsUpdated(row, row);
	}

	@Override
	public int getRowCount() {
		return m_rows == null ? 0 : m_rows.length;
	}

	@Override
	public int getColumnCount() {
		// The column count is taken from the first row, and is zero when there are no rows.
		return m_rows == null ? 0 : m_rows[0].length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		String ret = "";
		if (m_rows[row][col] != null) {
			ret = m_rows[row][col];
		}
		return ret;
	}
}
