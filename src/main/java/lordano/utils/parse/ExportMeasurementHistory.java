/*
 * Writes the rows of a MeasurementHistoryTableModel to a text file: a date line, an operator line,
 * a blank line, the column names, then one line per table row. The first model column is left out
 * in both the header and the rows. The file comes from the inherited chooser, unless the no-prompt
 * property is true; in that case it is the configured directory plus a name typed by the user and
 * a suffix set by the data-file type property.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.MeasHistoryProperties;
import lordano.utils.table.MeasurementHistoryTableModel;

/**
 * Exports data of the MeasurementHistoryTable
 **/

public class ExportMeasurementHistory extends FileWriterBase {

	private MeasurementHistoryTableModel historyModel; // dynamic Data	
	
	
	public ExportMeasurementHistory(MeasurementHistoryTableModel model) {
		super();
		this.historyModel = model;
	}
	
	public boolean exportData() {
		boolean result = false;
		
		// A null model or an empty table returns false without opening any dialog.
		if (historyModel != null  &&  historyModel.getRowCount()>0) {
			File selectedFile = null;
			
			// parseBoolean is true only for "true" in any case, so a missing or other value takes
			// the chooser path.
			if (!Boolean.parseBoolean(MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.DIRECTORY_NOPROMPT_PROPERTY))) {
				// popup chooser dialog, let user choose destination file
				selectSeparatorToken();
				selectedFile = getFile(5, "DynamicMeasurement");				
			} else {
				String directory = MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.DIRECTORY_PROPERTY);
				String [] message = {"Please enter the file name", "to save measurement data"};
				String filename = Handler.instance().popInputDialog(message, "Results");
				// A blank or null reply falls back to the name "Results".
				if (!StringUtils.isNotBlank(filename)) {
					filename = "Results";
				}

				String datafileType = MeasHistoryProperties.getInstance().getProperty(MeasHistoryProperties.DATAFILE_TYPE_PROPERTY);
				String suffix = ".csv";
				// A CSV type sets a comma token and keeps ".csv"; any other value, including a
				// missing one, sets spaces and ".txt".
				if (MeasHistoryProperties.CSV_FORMAT.equalsIgnoreCase(datafileType)) {
					this.setToken(",  ");
				} else {
					this.setToken("   ");
					suffix = ".txt";
				}
				// For directory "/data", name "run1" and CSV type the path is "/data/run1.csv",
				// with the platform's File.separator between parts.
				String absoluteFilename = directory + File.separator + filename + suffix;
				selectedFile = new File(absoluteFilename);
			}
			
			if (selectedFile != null) {
        		StringBuffer textBuffer = new StringBuffer();
        		// The date is followed by TOKEN before the line ends.
        		textBuffer.append("Date: ").append(buildHeader()).append(TOKEN).append(Constants.SEPARATOR);
        		textBuffer.append("Operator: ");
        		textBuffer.append(historyModel.getOperator());
        		textBuffer.append(Constants.SEPARATOR);
        		textBuffer.append(Constants.SEPARATOR);
        		appendTable(textBuffer);
        		
        		result = writeData(selectedFile, textBuffer.toString());			
			}
		}
		return result;
	}	
	
	
	/**
	 *  Builds the current date string
	 */
	private String buildHeader() {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String year = String.valueOf(cal.get(Calendar.YEAR));
		// Built from the current time as "<month name> <day>. <year>", with the month name in the
		// default locale.
		return month+" "+day+". "+year;
	}

	private void appendTable(StringBuffer buffer) {
		// Header
		int columnCount = historyModel.getColumnCount();
		// Starts at 1, so column 0 is omitted; every cell, including the last one, is followed by
		// TOKEN.
		for (int col=1; col<columnCount; col++) {
			buffer.append(historyModel.getColumnName(col));
			buffer.append(TOKEN);
		}
		buffer.append(Constants.SEPARATOR);
	
		// Data rows
		int rowCount = historyModel.getRowCount();
		for (int row=0; row<rowCount; row++) {
			for (int col=1; col<columnCount; col++) {
				// Each cell is appended as the string form of the model's value object.
				buffer.append(historyModel.getValueAt(row, col));
				buffer.append(TOKEN);
			}
			buffer.append(Constants.SEPARATOR);
		}		
	}
	


}
