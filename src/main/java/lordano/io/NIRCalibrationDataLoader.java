/*
 * Builds noise calibration data for two detectors from stored intensity-spectrum files. For each
 * detector, every file is parsed into intensities and wavelengths, those pairs are added to one
 * NIRStructNoiseCalibrator, and a regression is computed and added to the calibration under that
 * detector type. The data is cleared between the two detectors. The calibration is then saved
 * under the serial number read by the last importer used.
 */
package lordano.io;

import java.io.File;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.parse.ImportIntensitySpectrum;

public class NIRCalibrationDataLoader {

    /**
     * Importer of the most recently parsed file; loadData takes the serial number for saving from
     * it.
     */
    private ImportIntensitySpectrum spectrumImporter;
    /**
     * Created on first use and then kept, so calibration data from several calls adds up until
     * clearData is called.
     */
    private NIRStructNoiseCalibrator noiseCalibrator;
    private static Category logger = Category.getInstance(NIRCalibrationDataLoader.class.getName());
    
    public NIRCalibrationDataLoader() {
       
    }
    
    /**
     * Performs a regression for the particular detector
     * Also adds the calibration file information
     * 
     * @param detectorType - the detector to perform the calcualtion for
     * @param calibrationData - list of the calibration files stored on harddisk
     */
    public void calculateRegression(int detectorType, String[] calibrationData) {

        if (noiseCalibrator == null)
            noiseCalibrator = new NIRStructNoiseCalibrator();
        
        String file;
        float[] data;
        float[] wlen;
        // An empty file list adds no data and leaves spectrumImporter as it was, but the
        // regression still runs.
        for (int i = 0; i < calibrationData.length; i++) {
            
            file = calibrationData[i];
            File calibFile = new File(file);
            
            //read and parse the calibration file
            spectrumImporter = new ImportIntensitySpectrum();        
            // A new importer is made for each file, so the wavelengths read on the next line
            // belong to this file's spectrum.
            data = spectrumImporter.parseSpectrum(calibFile);
            wlen = spectrumImporter.getWavelengths(); 

            //add the calibration data for this detector to be used in the regression
            noiseCalibrator.addCalibrationData(data, wlen);
        }
        
        //calculate the regression
        noiseCalibrator.calculateRegression();   
    }

    /**
     * Calculate the regression data and add it to the current calibration
     * 
     */
    public void loadData(int[] detectorTypes, String[] highRangeCalibFiles, String[] highSpeedCalibFiles) {       
               
        //perform calculation for the range detector
        calculateRegression(detectorTypes[0], highRangeCalibFiles);
        // detectorTypes needs at least two entries. Index 0 goes with the high-range files and
        // index 1 with the high-speed files.
        noiseCalibrator.addDataToCalibration(detectorTypes[0]);
        
        //get rid of our highrange data.
        noiseCalibrator.clearData();
        
        //perform calculation for the high speed
        calculateRegression(detectorTypes[1], highSpeedCalibFiles);
        // Adding this regression before saving puts both detectors' results into the saved
        // calibration. If the high-speed list is not empty, the serial number comes from the last
        // high-speed file parsed.
        noiseCalibrator.addDataToCalibration(detectorTypes[1]);
                
        //save to the file
        noiseCalibrator.saveCalibration(spectrumImporter.getSerNum());  
    }
    

    //TESTING
    public static void main(String[] args) {
                
        lordano.utils.Handler.instance().configureLog();
        
        NIRCalibrationDataLoader loader = new NIRCalibrationDataLoader();                
        String serialNumber = "NQ5181007";
        // Both file lists are built from this one folder.
        String highRangeFileLoc = "E:\\TFProbe\\NIRCalibration\\" + serialNumber + "\\";
        
        String[] highRangeCalibFiles = new String[]
        {
            highRangeFileLoc + "NQ51B1007_50ms_10000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_60ms_12000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_70ms_15000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_80ms_17000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_90ms_19000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_100ms_20000_HDR.csv", 
            highRangeFileLoc + "NQ51B1007_110ms_22000_HDR.csv", 
            highRangeFileLoc + "NQ51B1007_120ms_25000_HDR.csv", 
            highRangeFileLoc + "NQ51B1007_150ms_30000_HDR.csv", 
            highRangeFileLoc + "NQ51B1007_170ms_35000_HDR.csv", 
            highRangeFileLoc + "NQ51B1007_190ms_40000_HDR.csv", 
            highRangeFileLoc + "NQ51B1007_200ms_42000_HDR.csv",
            highRangeFileLoc + "NQ51B1007_220ms_45000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_240ms_50000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_260ms_53000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_280ms_58000_HDR.csv",  
            highRangeFileLoc + "NQ51B1007_300ms_63000_HDR.csv", 

        };
        
        String[] highSpeedCalibFiles = new String[]
        {
            highRangeFileLoc + "NQ51B1007_2ms_5000_HS.csv",
            highRangeFileLoc + "NQ51B1007_3ms_10000_HS.csv",  
            highRangeFileLoc + "NQ51B1007_4ms_13000_HS.csv",
            highRangeFileLoc + "NQ51B1007_5ms_17000_HS.csv",
            highRangeFileLoc + "NQ51B1007_6ms_20000_HS.csv",
            highRangeFileLoc + "NQ51B1007_7ms_25000_HS.csv",        
            highRangeFileLoc + "NQ51B1007_8ms_28000_HS.csv",  
            highRangeFileLoc + "NQ51B1007_9ms_33000_HS.csv",  
            highRangeFileLoc + "NQ51B1007_10ms_37000_HS.csv", 
            highRangeFileLoc + "NQ51B1007_11ms_40000_HS.csv", 
            highRangeFileLoc + "NQ51B1007_12ms_45000_HS.csv", 
            highRangeFileLoc + "NQ51B1007_13ms_48000_HS.csv", 
            highRangeFileLoc + "NQ51B1007_14ms_53000_HS.csv",
            highRangeFileLoc + "NQ51B1007_15ms_57000_HS.csv",      
            highRangeFileLoc + "NQ51B1007_16ms_60000_HS.csv",  
            highRangeFileLoc + "NQ51B1007_17ms_65000_HS.csv",           
        };
        
        // By the index order loadData uses, type 1 goes with the high-range files and type 0 with
        // the high-speed files.
        int[] defaultDetectorTypes = new int[] {1, 0};        
        loader.loadData(defaultDetectorTypes, highRangeCalibFiles, highSpeedCalibFiles);
    }
    
}
