package lordano.utils.parse;

import java.io.File;

import lt.monarch.chart.ChartDataModel2D;

import org.apache.commons.lang.StringUtils;

import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public class MeasIntesityFileWriter extends FileWriterBase {

	/**
	 * Returns false when formatting gives a blank string or file slot 4 cannot be resolved for the
	 * path.
	 */
	public boolean writeSpectrum(ChartDataModel2D data, String spectrumFilePath) {
		boolean written = false;

		//1. Format a raw data
		String outData = formatData(data);

		//2. Open a file
		if (StringUtils.isNotBlank(outData)) {
			File file = getFile(4, spectrumFilePath);

			//3. Write formated data into a file
			if (file != null) {
				written = writeData(file, outData);
			}
		}

		return written;
	}

	/**
	 *	Formats a raw data into the string ready for being stored in 
	 *	a file.
	 *
	 * @param data - a chart data model containing a set of y-points with
	 *   the x-points as an index.
	 * @return - a formated string, which would be the output
	 *   of the spectrum file.
	 */
	private String formatData(ChartDataModel2D data) {

		StringBuffer formattedData = new StringBuffer();

		//1. Line. Add a interpretation of fields
		selectSeparatorToken();
		formattedData.append("Wavelength[nm]");
		formattedData.append(TOKEN);
		formattedData.append("Counts");
		formattedData.append(Constants.SEPARATOR);

		//2. Line. Data declaration, i.e. X-point Y-point
		//		X values defines the point in a Wavelength spectra and in Angle spectra
		//      Y values defines the light intensity value caught by the detector.
		int numPoints = data.getValueCount();
		for(int i = 0; i < numPoints; i++) {

			//Wavelength point value
			//2 digits is precise enough for Wavelengths parameter, i.e. 12.35 nm
			double wlValue = ((Double)data.getXValueAt(i)).doubleValue();
			String lValue = UtilsLeo.trimDoubleToString(wlValue, 2);
			formattedData.append(lValue);

			//Intensity value
			//Measured intensity points are integers, 0 digit precision.
			double intensityValue = ((Float)data.getYValueAt(i)).doubleValue();
			formattedData.append(TOKEN);
			// Intensities are rounded to whole counts, for example 1523.6 becomes 1524.
			lValue = UtilsLeo.trimDoubleToString(intensityValue, 0);
			formattedData.append(lValue);
			formattedData.append(Constants.SEPARATOR);
		}

		return formattedData.toString();
	}
}
