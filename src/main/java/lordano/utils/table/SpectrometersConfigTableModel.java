/*
 * Shows up to eight connected spectrometers as fixed rows, with a sequence number, name, channel
 * and serial number read from and written to a shared ConnectedSpectrometersInfo. Rows past the
 * info's channel count are shown but cannot be edited, and setValueAt ignores them. A change flag
 * is set each time a data-change event is fired.
 */
package lordano.utils.table;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

import lordano.io.ConnectedSpectrometersInfo;
import lordano.utils.UtilsLeo;

/**
 * Table model that represents spectrometer table (connected and with config)
 */
public class SpectrometersConfigTableModel extends AbstractTableModel {
	public static final int SEQUENCE = 0;
	public static final int NAME = 1;
	public static final int CHANNEL = 2;
	public static final int SERNUM = 3;

	private boolean m_isChanged;
	private final ConnectedSpectrometersInfo m_info;

	public SpectrometersConfigTableModel(ConnectedSpectrometersInfo info) {
		super();

		// A null argument is replaced by an empty info, so the model always has a non-null source
		// and shows empty rows.
		if (info == null) {
			info = new ConnectedSpectrometersInfo();
		}

		m_info = info;
	}

	/**
	 * When we fire data changed the table is changed.
	 */
	@Override
	public void fireTableDataChanged() {
		super.fireTableDataChanged();
		m_isChanged = true;
	}

	/**
	 * Flag that indicates that the table data has changed
	 *
	 * @return true once a data change has been fired
	 */
	public boolean isChanged() {
		return m_isChanged;
	}

	public ConnectedSpectrometersInfo getInfo() {
		return m_info;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		// The row count is fixed at 8, whatever the number of channels.
		return 8;
	}

	@Override
	public Object getValueAt(int row, int column) {
		String result = "";
		switch (column) {
			case SEQUENCE:
				result = String.valueOf(row + 1);
				break;
			case NAME: {
				if (row < m_info.getNumberChannels()) {
					result = m_info.getProperty(ConnectedSpectrometersInfo.NAME, row);
				}
			}
			break;
			case CHANNEL: {
				if (row < m_info.getNumberChannels()) {
					// A channel that is blank or not an integer shows as an empty cell, while rows
					// beyond the channel count show "0".
					String channel = m_info.getProperty(ConnectedSpectrometersInfo.CHANNEL, row);
					if (StringUtils.isNotBlank(channel) && UtilsLeo.isIntegerString(channel)) {
						result = channel;
					}
				} else {
					result = "0";
				}
			}
			break;
			case SERNUM: {
				if (row < m_info.getNumberChannels()) {
					result = m_info.getProperty(ConnectedSpectrometersInfo.SER_NUMBER, row);
				}
			}
			break;
		}
		return result;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		switch (column) {
			case NAME: {
				if (row < m_info.getNumberChannels()) {
					m_info.setProperty(ConnectedSpectrometersInfo.NAME, row, (String)value);
				}
			}
			break;
			case CHANNEL: {
				if (row < m_info.getNumberChannels()) {
					String chNum;
					// A rejected channel value is dropped without a message, so the cell keeps the
					// previous channel.
					if (StringUtils.isNotBlank(chNum = (String) value)
						&& UtilsLeo.isValidIntegerString(chNum, 0, 100)) {
						m_info.setProperty(ConnectedSpectrometersInfo.CHANNEL, row, chNum);
					}
				}
			}
			break;
			case SERNUM: {
				if (row < m_info.getNumberChannels()) {
					m_info.setProperty(ConnectedSpectrometersInfo.SER_NUMBER, row, (String) value);
				}
			}
		}
	}

	@Override
	public String getColumnName(int column) {
		String result = "";
		switch (column) {
			case SEQUENCE:
				result = "#";
				break;
			case NAME:
				result = "Spectrometer Name";
				break;
			case CHANNEL:
				result = "Channel";
				break;
			case SERNUM:
				result = "S/N";
				break;
		}
		return result;
	}

	@Override
	public Class getColumnClass(int column) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		boolean result = false;
		// The sequence column is never editable, and only rows backed by a channel in the info
		// are.
		if (column > SEQUENCE && row < m_info.getNumberChannels()) {
			result = true;
		}
		return result;
	}
}
