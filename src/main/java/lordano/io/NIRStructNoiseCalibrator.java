/*
 * Builds a structured-noise calibration from spectra whose odd-indexed points are compared with
 * the line through their even neighbours. Each addCalibrationData call appends one count row and
 * that row's offsets. calculateRegression fits offset against average neighbour count for each
 * range. addDataToCalibration stores the coefficients under a mode in a StructuredNoiseData, which
 * saveCalibration serializes. clearData resets the collected rows and coefficients but keeps
 * noiseData, so several modes can be calibrated in turn before one save.
 */
package lordano.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.log4j.Category;

import lordano.core.Math.RegressionCalculator;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public class NIRStructNoiseCalibrator {
	private static final Category log = Category.getInstance(NIRStructNoiseCalibrator.class);
	
	private ArrayList spectraList;
	private StructuredNoiseData noiseData;
	
	/**
	 * One row per added spectrum; row k of countData and row k of offsetData come from the same
	 * call.
	 */
	private double[][] countData;
	private double[][] offsetData;
	private double[][] regressionCoeff;
	
	public NIRStructNoiseCalibrator() {
		
	}
	
	/**
	 * Stamps the serial into the data before writing, so the stored serial matches the file name;
	 * NIRStructNoiseCorrector.loadCalibration checks this. Returns false if addDataToCalibration
	 * has not run.
	 */
	public boolean saveCalibration(String serialNumber) {
		boolean savingResult = true;
		if(noiseData != null) {
			noiseData.m_serNumber = serialNumber;
			// The _SN suffix keeps this file apart from the dark-current file, which is stored
			// under the bare serial number.
			String filename = Constants.INIT_DIR + noiseData.m_serNumber + "_SN";
			File savedCalibrationFile = new File(filename);
			
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			
			try {
				fos = new FileOutputStream(savedCalibrationFile);
				oos = new ObjectOutputStream(fos);
				
				oos.writeObject(noiseData);
				
				oos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				savingResult = false;
				log.error("Problem saving NIRcalibrationSN",e);
			} catch (IOException e) {
				savingResult = false;
				log.error("Problem saving NIRcalibrationSN",e);
			}
		} else
			savingResult = false;
		return savingResult;
	}

	
	/**
	 * calculateRegression must run first, or null is stored for the mode. A later
	 * calculateRegression builds a new array and leaves the stored one unchanged.
	 */
	public void addDataToCalibration(int mode) {
		if(noiseData == null)
			noiseData = new StructuredNoiseData();
		noiseData.setRegCoefficients(regressionCoeff, mode);
	}


	

	public void clearData() {
		spectraList = null;
		regressionCoeff = null;
		countData = null;
		offsetData = null;
		
	}

	/**
	 * For each even index i, interpolates linearly between points i and i+2 at the wavelength of
	 * point i+1, and stores interpolated minus measured at index i/2. Example: counts {10, 13, 20}
	 * at wavelengths {100, 101, 102} give slope 5, interpolated value 15 and offset 2. The result
	 * has length/2 entries; for an even length the last entry stays 0.
	 */
	public double[] offsetCalculator2(float[] measCounts, float[] wl) {
		int l = measCounts.length;
		double[] results = new double[l/2] ;

		for(int i=0, c =l-2; i<c; i++) {
			if(UtilsLeo.even(i)) {
				// Equal wavelengths at i and i+2 make the slope infinite or NaN.
				double lineSlope = (measCounts[i+2] - measCounts[i]) / (wl[i+2]-wl[i]); 
				double calculatedValue = measCounts[i] +  lineSlope * (wl[i+1]-wl[i]);
				double offset = calculatedValue - measCounts[i+1];
				results[i/2] = offset; 
			}
		}
	
		return results;
	}
	
	/**
	 * Corrects each odd, non-last point by adding the fitted offset for its range, with the
	 * average of its two neighbours as x. Point i belongs to range (i-1)/2, so i = 1 uses range 0
	 * and i = 3 uses range 1. Offsets were taken as interpolated minus measured, so adding them
	 * moves a point toward the line through its neighbours. int_times only has to match the
	 * length; null input or unequal lengths return null.
	 */
	public double[] correctMeasuredData(float[] measured, float[] int_times) {
		double[] output = null;
		if(measured != null && int_times != null && measured.length == int_times.length) {
			output = new double[measured.length];
			int rangesCount = measured.length;
			System.arraycopy(measured,0, output,0, rangesCount);

			for(int i=1, l=rangesCount; i<l; i++)
				if(!(UtilsLeo.even(i) || i == l-1)) {
					double averageValue = (measured[i-1] + measured[i+1]) / 2.0;
					int rangeNumber = (i-1)/2;
					output[i] = measured[i] + regressionCoeff[rangeNumber][0] + regressionCoeff[rangeNumber][1] * averageValue;  
				}
		}
		return output;
	}

	/**
	 * Every spectrum must have the length of the first. A longer later row throws from
	 * System.arraycopy, and a shorter one truncates the earlier rows.
	 */
	public void addCalibrationData(float[] measCounts,float[] wl) {
		if(countData == null) {
			countData = new double [1][];
			countData[0] = new double[measCounts.length];
			UtilsLeo.copyFloatToDouble(measCounts, countData[0]);
		}
		else {
 			// Grows the table by one row: the existing rows are copied into a larger array, the
 			// new row is added, and everything is copied back into a fresh array of the same size.
 			double[][] countData2 = new double[countData.length+1][];
 			for(int i=0; i<countData.length; i++) {
 				countData2[i] = new double[countData[0].length];
				System.arraycopy(countData[i],0, countData2[i], 0,countData[0].length);
 			}
 			countData2[countData.length] = new double[measCounts.length];
 			UtilsLeo.copyFloatToDouble(measCounts, countData2[countData.length]);
 			countData = new double[countData.length+1][];
 			for(int i=0, l= countData.length; i<l; i++) {
 				countData[i] = new double[measCounts.length];
	 			System.arraycopy(countData2[i],0, countData[i], 0,measCounts.length);
 			}
		}
		// wl must be at least as long as measCounts, since the last interpolation reads wl at
		// index length-1.
		double[] offsets = offsetCalculator2(measCounts, wl);
		
		if(offsetData == null) {
			offsetData = new double[1][];
			offsetData[0] = new double[offsets.length];
			System.arraycopy(offsets, 0, offsetData[0], 0, offsets.length);
		} else {
			double[][] offsetData2 = new double[offsetData.length+1][];
 			for(int i=0; i<offsetData.length; i++) {
 				offsetData2[i] = new double[offsetData[0].length];
				System.arraycopy(offsetData[i],0, offsetData2[i], 0,offsetData[0].length);
 			}
 			offsetData2[offsetData.length] = new double[offsets.length];
 			System.arraycopy(offsets, 0, offsetData2[offsetData.length], 0, offsets.length);
 			offsetData = new double[offsetData.length+1][];
 			for(int i=0, l= offsetData.length; i<l; i++) {
 				offsetData[i] = new double[offsets.length];
 				System.arraycopy(offsetData2[i],0, offsetData[i], 0,offsets.length);
 			}
		}
	}
	
	/**
	 * Returns the field itself, so a caller's changes affect later fits.
	 */
	public double[][] getOffsetData() {
		return offsetData;
	}

	public double[][] getRegressionCoeff() {
		return regressionCoeff;
	}
	
	/**
	 * Needs at least one addCalibrationData call. For each range j, each spectrum supplies one
	 * point: x is the mean of its count points 2j and 2j+2, and y is its offset j. Only the first
	 * two fitted coefficients are kept.
	 */
	public void calculateRegression() {
		int spectraCount = offsetData.length;
		int rangeNumber = offsetData[0].length;
		regressionCoeff = new double[rangeNumber][];
		RegressionCalculator rc = new RegressionCalculator();
		for(int j=0; j<rangeNumber; j++) {
			double[] offsets = new double[spectraCount];
			double[] avgCounts = new double[spectraCount];
			for(int i=0; i<spectraCount; i++) {
				offsets[i] = offsetData[i][j];
				// The last range uses point 2j alone, which keeps the index inside the row for
				// even lengths: with 4 points there are 2 ranges, and point 2j+2 = 4 would not
				// exist.
				if(j != rangeNumber-1)
					avgCounts[i] = (countData[i][2*j] + countData[i][2*j+2]) /2.0;
				else
					avgCounts[i] = countData[i][2*j];
			}
			rc.setValues(avgCounts, offsets);
			double[] coeffs = rc.calculateRegression();
			regressionCoeff[j] = new double[2]; 
			regressionCoeff[j][0] = coeffs[0];
			regressionCoeff[j][1] = coeffs[1];
		}
	}

}
