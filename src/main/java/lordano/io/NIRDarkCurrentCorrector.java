/*
 * Builds and applies a per-channel dark-current correction for NIR spectra of one device.
 * importCalibration parses a directory of dark spectra into count rows and integration times,
 * split by the parser's mode and held in a NIRDarkCurrentData. calculateRegression then fits
 * counts against integration time for each channel, and correctData subtracts the fitted dark
 * level from a measured spectrum. The data object is serialized to a file named after the device
 * serial, and loadCalibration or hasCalibration read it back. Regression must run for a mode
 * before correctData uses that mode.
 */
package lordano.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Math.RegressionCalculator;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.parse.ImportIntensitySpectrum;

public class NIRDarkCurrentCorrector {
	private static final Category log = Category.getInstance(NIRDarkCurrentCorrector.class);
	/**
	 * HDR_MODE is 1 and HS_MODE is 0. calculateRegression and correctData pick their coefficient
	 * arrays by comparing the mode argument with these values.
	 */
	public static int HDR_MODE = 1;
	public static int HS_MODE = 0;
	
	/**
	 * Every method reads this shared state. loadCalibration swaps in a whole new object instead of
	 * filling this one.
	 */
	private NIRDarkCurrentData darkData;
	
	public NIRDarkCurrentCorrector() {
		darkData = new NIRDarkCurrentData();
	}

	
	public void clearCalibration() {
		// Regression coefficients survive clear(), so only the imported rows, times and serial are
		// reset.
		if(darkData != null)
			darkData.clear();
	}

	
	/**
	 * Returns false when the directory lists no files or cannot be listed. After any scan it
	 * returns true, even when no spectrum passed the checks.
	 */
	public boolean importCalibration(File mainSpectDir) {
		if(mainSpectDir.exists() && mainSpectDir.isDirectory()) {
			File[] files = mainSpectDir.listFiles();
			if(files != null && files.length > 0) {
				ImportIntensitySpectrum spectrum = null;
				Object[] spectraHDR = null;
				Object[] spectraHS = null;
				boolean goodSerNumber;
				// Each file is parsed afresh. A spectrum is kept only when its serial number
				// equals the calibration's serial and it has at least one value.
				for(int i = 0, c = files.length; i<c; i++) {
					spectrum = new ImportIntensitySpectrum();
					spectrum.parseSpectrum(files[i]);
					goodSerNumber = false;
					String serNumber = spectrum.getSerNum();
					if(serNumber != null) {
						// The first serial number seen fixes the device for this calibration. A
						// serial left from an earlier import or load still applies unless
						// clearCalibration has reset it.
						if(darkData.m_serNumber == null)
							darkData.m_serNumber = serNumber;
						// spectra of another device are skipped
						if(serNumber.equals(darkData.m_serNumber)) {
							float[] values = spectrum.getValues();
							if (values != null && values.length > 0) 
								goodSerNumber = true;
						}
					}
					
					if(goodSerNumber ) {
						// Parser mode 0 goes to the HDR list and mode 1 to the HS list; any other
						// mode is dropped. ArrayUtils.add creates the array when the first element
						// arrives.
						if(spectrum.getMode() == 0)
							spectraHDR = ArrayUtils.add(spectraHDR, spectrum);
						else if(spectrum.getMode() == 1)
							spectraHS = ArrayUtils.add(spectraHS, spectrum);
					}
				}
				
				if(spectraHDR != null) {
					// Arrays.sort uses the spectra's natural ordering, so ImportIntensitySpectrum
					// must be Comparable. The sorted order becomes the row order of both the
					// counts and the integration times.
					Arrays.sort(spectraHDR);
					storeSpectra(spectraHDR);
				}
				if(spectraHS != null) {
					Arrays.sort(spectraHS);
					storeSpectra(spectraHS);
				}
				
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Fills one mode's count rows and integration times from a non-empty list. The mode is taken
	 * from the first element, so every element must share it. Count rows and integration times
	 * are replaced.
	 */
	private void storeSpectra(Object[] spectraArray) {
		if(spectraArray != null && spectraArray.length >0) {
			int mode = ((ImportIntensitySpectrum)spectraArray[0]).getMode();
			if(mode == 0) {
				darkData.m_countValHDR = new float[spectraArray.length][];
				darkData.m_intTimeHDR = null;
			} else if(mode == 1) {
				darkData.m_countValHS = new float[spectraArray.length][];
				darkData.m_intTimeHS = null;
			}
			for(int j = 0, l2 = spectraArray.length; j<l2; j++) {
				float[] values = ((ImportIntensitySpectrum)spectraArray[j]).getValues();
				if(mode == 0) {
					// Integration times are appended in the same order as the rows are stored, so
					// index j of the time array stays paired with count row j.
					darkData.m_intTimeHDR =  ArrayUtils.add(darkData.m_intTimeHDR, ((ImportIntensitySpectrum)spectraArray[j]).getIntegrationTime());
					darkData.m_countValHDR[j] = values;
				}
				else if(mode == 1) {
					darkData.m_intTimeHS =  ArrayUtils.add(darkData.m_intTimeHS, ((ImportIntensitySpectrum)spectraArray[j]).getIntegrationTime());
					darkData.m_countValHS[j] = values;
				}
			}
		}

	}
	

	public boolean saveCalibration() {
		boolean savingResult = true;
		
		if(darkData != null) {
			// One file per device: the serial number is appended to Constants.INIT_DIR.
			String filename = Constants.INIT_DIR + darkData.m_serNumber ;
			File savedCalibrationFile = new File(filename);
			
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			
			try {
				fos = new FileOutputStream(savedCalibrationFile);
				oos = new ObjectOutputStream(fos);
				
				// Standard Java serialization writes the whole data object, rows and coefficients
				// included. The fixed serialVersionUID in NIRDarkCurrentData lets later reads
				// match it.
				oos.writeObject(darkData);
				
				oos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				savingResult = false;
				log.error("Problem saving NIRcalibration",e);
			} catch (IOException e) {
				savingResult = false;
				log.error("Problem saving NIRcalibration",e);
			}
		} else
			savingResult = false;
		return savingResult;
	}

	
	/**
	 * Checks the in-memory calibration first and falls back to the file on disk; serNumber must
	 * not be null. The disk branch calls loadCalibration, which replaces darkData.
	 */
	public boolean hasCalibration(String serNumber) {
		boolean has = false;
		// When memory holds data for another device, the result is false and the file is not
		// consulted.
		if(darkData != null && darkData.isEmpty() == false)
			has =  serNumber.equals(darkData.m_serNumber);
		else {
			String filename = Constants.INIT_DIR + serNumber;
			File savedCalibrationFile = new File(filename);
			boolean exists = savedCalibrationFile.exists();
			if(exists)
				has = loadCalibration(serNumber);
		} 
		return has;
	}
	public boolean loadCalibration(String serNumber) {
		boolean loadingResult = true;
		String filename = Constants.INIT_DIR + serNumber;
		File savedCalibrationFile = new File(filename);
		if(savedCalibrationFile.exists()) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(savedCalibrationFile);
				ois = new ObjectInputStream(fis);
				// darkData is replaced before the check below, so a file that fails the check
				// still becomes the current calibration. An exception thrown before this
				// assignment leaves the previous object in place.
				darkData = (NIRDarkCurrentData) ois.readObject();
				fis.close();
				//check is calibration is OK
				if(darkData != null && darkData.isEmpty() == false && serNumber.equals(darkData.m_serNumber))
					 loadingResult = true;
				else
					loadingResult = false;
			} catch (FileNotFoundException e) {
				loadingResult = false;
				log.error("NIRCalibration file is not found- cannot load",e);
			} catch (IOException e) {
				loadingResult = false;
				log.error("Problem loading NIRcalibration",e);
			} catch (ClassNotFoundException e) {
				loadingResult = false;
				log.error("Class loading problem- this should never happen",e);
			}
		} else {
			loadingResult = false;
			log.error("NIRCalibration file is not found- cannot load");
		}
		return loadingResult;
	}


	
	/**
	 * Any mode other than HDR_MODE takes the HS branch. The chosen mode needs imported count rows
	 * and times. The channel count is read from the first row, so every row needs at least that
	 * many values.
	 */
	public void calculateRegression(int mode) {
		if(mode == HDR_MODE) {
			int channelsCount = darkData.m_countValHDR[0].length;
			int spectraCount = darkData.m_countValHDR.length;
			
			double[] intTimes = new double[spectraCount];
			// The time array holds one value per stored row, so copying spectraCount values takes
			// all of them.
			System.arraycopy(darkData.m_intTimeHDR, 0, intTimes,0, spectraCount);
			
			
			// Transposes the rows: entry i holds channel i's counts across all spectra, in the
			// sorted order that matches intTimes.
			ArrayList spectraForChannelsList = new ArrayList();
			for(int i=0; i<channelsCount; i++) {
				double[] vals = new double[spectraCount];
				for(int j=0; j<spectraCount; j++)
					vals[j] = darkData.m_countValHDR[j][i];
				spectraForChannelsList.add(vals);
			}
			
			// now calculate regression coefficients
			darkData.m_regCoefHDR = new double[channelsCount][];
			RegressionCalculator rc = new RegressionCalculator();
			// One RegressionCalculator is reused, with integration time as x and counts as y for
			// each channel. correctData reads coefficient 0 as the constant term and coefficient 1
			// as the factor on integration time.
			for(int i=0; i<channelsCount; i++) {
				rc.setValues(intTimes, (double[])spectraForChannelsList.get(i));
				double[] coefs =rc.calculateRegression();
				darkData.m_regCoefHDR[i] = coefs;
			}
			
		} else {
			// Same steps as the HDR branch, using the HS rows and times and writing m_regCoefHS.
			int channelsCount = darkData.m_countValHS[0].length;
			int spectraCount = darkData.m_countValHS.length;
			
			double[] intTimes = new double[spectraCount];
			System.arraycopy(darkData.m_intTimeHS, 0, intTimes,0, spectraCount);
			
			
			ArrayList spectraForChannelsList = new ArrayList();
			for(int i=0; i<channelsCount; i++) {
				double[] vals = new double[spectraCount];
				for(int j=0; j<spectraCount; j++)
					vals[j] = darkData.m_countValHS[j][i];
				spectraForChannelsList.add(vals);
			}
			
			// now calculate regression coefficients
			darkData.m_regCoefHS = new double[channelsCount][];
			RegressionCalculator rc = new RegressionCalculator();
			for(int i=0; i<channelsCount; i++) {
				rc.setValues(intTimes, (double[])spectraForChannelsList.get(i));
				double[] coefs =rc.calculateRegression();
				darkData.m_regCoefHS[i] = coefs;
			}
		}
	}
	


	/**
	 * Subtracts the fitted dark level a + b*t per channel. Example: coefficients {80, 2},
	 * integrationTime 25 and a raw count of 200 give 200 - (80 + 50) = 70. A null or empty
	 * spectrum returns null, and a mode that matches neither constant returns an array of zeros.
	 * The spectrum may not have more channels than the coefficient array.
	 */
	public float[] correctData(float[] spectrum, double integrationTime, int mode) {
		float[] outputSpectrum = null;
		if(spectrum != null && spectrum.length > 0) {
			int l = spectrum.length;
			outputSpectrum = new float[l];
			if(mode == HDR_MODE) {
				for(int i=0; i<l; i++) {
				double corVal = spectrum[i]-(darkData.m_regCoefHDR[i][0] + darkData.m_regCoefHDR[i][1] * integrationTime);
				outputSpectrum[i] = (float)corVal;
				}
			} else if(mode == HS_MODE) {
				for(int i=0; i<l; i++) {
					double corVal = spectrum[i]-(darkData.m_regCoefHS[i][0] + darkData.m_regCoefHS[i][1] * integrationTime);
					outputSpectrum[i] = (float)corVal;
				}
			}
		}
		
		return outputSpectrum;
	}

	
	/**
	 * Imports dark spectra from a fixed directory, fits both modes and saves the result under the
	 * device serial. Nothing is fitted or saved when the import returns false.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		//import files 
		File mainSpectDir = new File("E:\\clients\\ExampleClient\\NIRCalibration\\DarkCurrentNIR");
		NIRDarkCurrentCorrector nirCalibrator = new NIRDarkCurrentCorrector();
		if(nirCalibrator.importCalibration(mainSpectDir)) {
			nirCalibrator.calculateRegression(HDR_MODE);
			nirCalibrator.calculateRegression(HS_MODE);
			ImportIntensitySpectrum corSpectrum = new ImportIntensitySpectrum();
			nirCalibrator.saveCalibration();
		}
	}
	
}
