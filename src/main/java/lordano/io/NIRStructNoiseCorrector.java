/*
 * Applies a stored structured-noise correction to measured data. loadCalibration reads the
 * StructuredNoiseData saved under the serial number plus "_SN" and accepts it only if it is
 * non-empty and carries that serial. correctMeasuredData then adds the fitted offset to each odd,
 * non-last point, choosing coefficients by mode and range.
 */
package lordano.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public class NIRStructNoiseCorrector {
	private static final Category log = Category.getInstance(NIRStructNoiseCorrector.class);
	
	private StructuredNoiseData noiseData;
	
	public NIRStructNoiseCorrector() {
		
	}
	
	/**
	 * Tests only whether the file exists; its contents are not checked.
	 */
	public static boolean hasCalibrationFile(String serNumber) {
		String filename = Constants.INIT_DIR + serNumber + "_SN";
		File savedCalibrationFile = new File(filename);
		boolean exists =savedCalibrationFile.exists(); 
		return exists;
	}

	public boolean loadCalibration(String serNumber) {
		boolean loadingResult = true;
		String filename = Constants.INIT_DIR + serNumber + "_SN";
		File savedCalibrationFile = new File(filename);
		if(savedCalibrationFile.exists()) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(savedCalibrationFile);
				ois = new ObjectInputStream(fis);
				// noiseData is replaced before the check, so a file that fails it still stays
				// loaded. An exception thrown before this assignment keeps the previous data.
				noiseData = (StructuredNoiseData) ois.readObject();
				fis.close();
				//check is calibration is OK
				if(noiseData != null && noiseData.isEmpty() == false && serNumber.equals(noiseData.m_serNumber))
					 loadingResult = true;
				else
					loadingResult = false;
			} catch (FileNotFoundException e) {
				loadingResult = false;
				log.error("StructuredNoiseData file is not found- cannot load",e);
			} catch (IOException e) {
				loadingResult = false;
				log.error("Problem loading StructuredNoiseData",e);
			} catch (ClassNotFoundException e) {
				loadingResult = false;
				log.error("Class loading problem- this should never happen",e);
			}
		} else {
			loadingResult = false;
			log.error("StructuredNoiseData file is not found- cannot load");
		}
		return loadingResult;
	}

	/**
	 * Needs a successful loadCalibration first. Point i uses range (i-1)/2, with the average of
	 * its neighbours as x, the same layout NIRStructNoiseCalibrator fits. Null input or unequal
	 * lengths return the measured array itself, uncorrected. int_times is only checked for length.
	 */
	public float[] correctMeasuredData(int mode, float[] measured, double[] int_times) {
		float[] output = null;
		if(measured != null && int_times != null && measured.length == int_times.length) {
			double[] outputD = new double[measured.length];
			int rangesCount = measured.length;
			UtilsLeo.copyFloatToDouble(measured, outputD);

			for(int i=1, l=rangesCount; i<l; i++) {
				if(!(UtilsLeo.even(i) || i == l-1)) {
					double averageValue = (measured[i-1] + measured[i+1]) / 2.0;
					int rangeNumber = (i-1)/2;
					outputD[i] = measured[i] + noiseData.getRCoeff(mode, rangeNumber, 0)
													+ noiseData.getRCoeff(mode, rangeNumber, 1) * averageValue;  
				}
				output = new float[outputD.length];
				UtilsLeo.copyDoubleToFloat(output, outputD);
			}
		}
		else
			output = measured;
		return output;
	}

}
