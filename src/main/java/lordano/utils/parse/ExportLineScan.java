/*
 * Writes one line of an ElliDataMap scan as text. exportLine writes to a given file whose name
 * gets a "_<index>" suffix; writeLineScan writes to a file picked through the inherited getFile.
 * Both call buildOutput, which takes the line from dataMap.getLine(lineIndex), one Point[] per
 * parameter, and turns it into one row per scan position. appendRow then writes each complete row
 * as its own block: header, location, wavelength, angle and the parameter values. The lineIndex
 * field is shared state: exportLine overwrites it before building, while writeLineScan uses the
 * index set by the constructor or by the last exportLine call.
 */
package lordano.utils.parse;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

/**
 * Export single line of line scans.
 **/
public class ExportLineScan extends FileWriterBase {

	/**
	 * log4j Category used to report write failures from both export methods.
	 */
	private static Category logger = Category.getInstance(ExportLineScan.class.getName());

	private ElliDataMap dataMap;
	private String label;
	private int lineIndex;
	/**
	 * File written by the last exportLine call; stays null until exportLine gets a non-null file.
	 */
	private File currentFile;
		
	public ExportLineScan(ElliDataMap dataMap, int lineIndex, String label) {
		this.dataMap = dataMap;
		this.lineIndex = lineIndex;
		this.label = label;
	}
	
	/** Sets the line data index and writes out a file for the given line index. **/
	public boolean exportLine(File common, int lineIndex) {
		boolean result = false;
		// Stored before building because buildOutput reads the field, not the argument.
		this.lineIndex = lineIndex;
		
		if (common != null) {
			currentFile = common;
			// Add line index to filename
			String filename = getFileName(currentFile.getName());
			// The index is appended only if the name does not already carry it as a "_<index>"
			// suffix before the extension.
			if (filename.indexOf("_"+String.valueOf(lineIndex)+".") == -1) {
				// The name is split at its first '.'; for index 3, "scan.txt" becomes
				// "scan_3.txt", while "scan_3.txt" already matches and keeps its name.
				int extIndex = filename.indexOf('.');
				String fileFirst = filename.substring(0, extIndex);
				String fileEnd = filename.substring(extIndex);
				filename = fileFirst+"_"+String.valueOf(lineIndex)+fileEnd;
				String dataPath = currentFile.getParent();
				currentFile = new File(dataPath, filename);
			}
			// deleteOnExit makes the JVM remove this file when it exits normally, so the written
			// file does not outlast the program.
			currentFile.deleteOnExit();
	
			try {
				// Opened with append set to false, so an existing file is overwritten.
				FileWriter writer = new FileWriter(currentFile.getPath(), false);
		
				StringBuffer buf = buildOutput();
				writer.write(buf.toString());

				writer.flush();
				writer.close();
				result = true;
			}
			catch (Exception e) {
				// Any exception is logged and turns the result into false.
				logger.error("Problem writing out spectrum", e);
				result = false;
			}
		}
		
		return result;
	}
	
	public File getCurrentFile() {
		return currentFile;
	}
	
	/** Starts the Filechooser and writes data **/	
	public boolean writeLineScan() {
		boolean result = false;
		
		// A null selection returns false and writes nothing.
		File selectedFile = getFile(1);
		if (selectedFile != null) {
			try {
				FileWriter writer = new FileWriter(selectedFile.getPath(), false);		
				StringBuffer buf = buildOutput();
				writer.write(buf.toString());
		
				writer.flush();
				writer.close();
				result = true;
			}
			catch (Exception e) {
				logger.error("Problem writing out spectrum", e);
				result = false;
			}
		}
		
		return result;
	}

	/**
	 * @param	buf	StringBuffer to append the information
	 */
	private void appendHeader(StringBuffer buf, String line) {
		// Called once per written row, so every point's block repeats the tag, label, location and
		// column names.
		buf.append(TFC_TAG);
		buf.append(SEPARATOR);
	
		buf.append("#");
		buf.append(label);
		buf.append(SEPARATOR);
			
		buf.append("#Location: ");
		buf.append(line);
		buf.append(SEPARATOR);

		// Column names are joined with ':', not with the TOKEN used between data values.
		buf.append("Wavelength");
		buf.append(":");
		buf.append("Angle");
		
		List param = dataMap.getParameters();
		int size = param.size();
		for (int n=0; n<size; n++) {
			buf.append(":");
			ParameterMap p = (ParameterMap)param.get(n);
			buf.append(p.getParamName());
		}
		
		buf.append(SEPARATOR);

			buf.append("nm-deg");
		
		buf.append(SEPARATOR);
	}		


	/**
	 * Swaps indexes so that b[j][i] = a[i][j]; a 2x3 input gives a 3x2 result. Requires a
	 * non-empty input whose rows are all as long as a[0].
	 */
	private static ParameterMap.Point[][] transpose(ParameterMap.Point[][] a) {
	   int m = a.length;
	   int n = a[0].length;
	   ParameterMap.Point[][] b = new ParameterMap.Point[n][m];
	   for (int i = 0; i < m; i++) {
	      for (int j = 0; j < n; j++) {
	         b[j][i] = a[i][j];
	      }
	   }
	   return b;
	}	
		
	private StringBuffer buildOutput() {
		StringBuffer buf = new StringBuffer();
		
		// One list entry per parameter, so rows counts parameters and cols counts the points of
		// the first parameter's line.
		List list = dataMap.getLine(lineIndex);
		int rows = list.size();
	    ParameterMap.Point[] row = (ParameterMap.Point[])list.get(0);
		int cols = row.length;
			
		// With a single parameter, each non-null point is written as a one-element row.
		if (rows==1) {
			for (int c=0; c<cols; c++) {
				if (row[c]!=null) {
					ParameterMap.Point[] data = new ParameterMap.Point[1];
					data[0] = row[c];
					appendRow(buf, data);
				}
			}
		} else {
			ParameterMap.Point[][] newData = new ParameterMap.Point[rows][cols];			
			// newData already has the list's size, so toArray fills it in place with the
			// per-parameter arrays themselves.
			list.toArray(newData);
			// After transposing, arr[i] holds every parameter's point at position i; 2 parameters
			// over 5 points give 5 rows of 2.
			ParameterMap.Point[][] arr = transpose(newData);
			int rowLength = arr[0].length;
			
						
			for (int i=0; i< arr.length; i++) {
				// A position where any parameter is null is skipped as a whole.
				boolean append = true;
				for (int j=0; j<rowLength; j++) {
					if (arr[i][j]== null) {
						append = false;
						break;
					}
				}
				
				if (append)
					appendRow(buf, arr[i]);
			}		
		}

		return buf;
	}
	
	private void appendRow(StringBuffer buf, ParameterMap.Point[] row) {
		// Do not include rows with nulls
		for (int i=0; i< row.length; i++) {
			if (row[i]==null)
				return;
		}
		
		ParameterMap.Point firstRow = row[0];
		// The location text joins components 1 and 2 of the first parameter's point with a comma.
		String location = String.valueOf(firstRow.getComponent(1))+","+
				String.valueOf(firstRow.getComponent(2));
		// Starts each block on a new line before its header.
		buf.append(SEPARATOR);
		
		appendHeader(buf, location);
		
		Wavelength wave = dataMap.getWavelength();
		// The number of digits for the nm value comes from Wavelength.getSignDigit.
		int sign = Wavelength.getSignDigit(Wavelength.NM);
		buf.append(UtilsLeo.trimDoubleToString(wave.getValue(Wavelength.NM), sign));
		buf.append(TOKEN);

		Angle angle = dataMap.getAngle();
		sign = Angle.getSignDigit(Angle.DEG);
		buf.append(UtilsLeo.trimDoubleToString(angle.getValue(Angle.DEG), sign));
		
		for (int i=0; i< row.length; i++) {	
			buf.append(TOKEN);
			// Each parameter contributes component 0, passed to trimDoubleToString with 4 as its
			// second argument.
			String value = UtilsLeo.trimDoubleToString(row[i].getComponent(0), 4); 																	 
			buf.append(value);
		}

		buf.append(SEPARATOR);
	}
	
	
}
