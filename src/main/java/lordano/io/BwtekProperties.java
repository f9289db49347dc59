/*
 * Reads a spectrometer settings file in the standard key=value Properties format and exposes its
 * entries under the key names declared as constants. loadProperties fills this object from a file,
 * after which getProperty returns values as stored, except that the Hardware value is cut after
 * its first '='. The main method loads BWTEK.ini from the working directory and logs every known
 * key.
 */
package lordano.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;

public class BwtekProperties extends Properties{

	private static final Category log = Category.getInstance("lordano.io.BwtekProperties");
	
	public static final String MODEL = "model";															
	public static final String CCODE = "c_code";
	public static final String FIRST_PIXEL = "pixel_start";
	public static final String LAST_PIXEL = "pixel_end";
	public static final String NUMBER_PIXELS = "pixel_num";
	public static final String ADC_MAX = "yaxis_max";	 
	public static final String COEFF_0 = "coefs_a0";
	public static final String COEFF_1 = "coefs_a1";
	public static final String COEFF_2 = "coefs_a2";	
	public static final String COEFF_3 = "coefs_a3";
	public static final String TIMING_MODE = "timing_mode";
	public static final String INPUT_MODE = "input_mode";
	public static final String INT_TIME_UNIT = "inttime_unit";
	public static final String INT_TIME_BASE = "inttime_base";	
	public static final String INT_TIME_MIN = "inttime_min";
	public static final String HARDWARE_CODE = "Hardware";
	
	public BwtekProperties(){ }
	
	/**
	 * Returns true only when the file exists and was read without an IOException; a null or
	 * missing file returns false without logging. Loading again adds to and overwrites existing
	 * keys rather than clearing them.
	 */
	public boolean loadProperties(File propsFile){
		FileInputStream fIn = null;
		boolean loaded = false;
		if(propsFile != null && propsFile.exists()) {
			try{
				fIn = new FileInputStream(propsFile);
				this.load(fIn);
				loaded = true;
			}catch(FileNotFoundException e){
				log.error("Problem loading proiperties file", e);
			}catch(IOException e){
				log.error("Problem loading proiperties file", e);
			}finally{
				// The stream is closed in finally on both success and failure; an error while
				// closing is ignored and does not change the result.
				try{
					if(fIn != null) {
						fIn.close();
					} 
				}catch(IOException e){
				}
			}
		}
		return loaded;
	}
	
	@Override
	public String getProperty(String key){
		String prop = super.getProperty(key);
		// Properties.load already splits each line at the first '=', so a line Hardware=rev=12 is
		// stored as rev=12 and returned here as 12. Values without '=' and all other keys come
		// back unchanged, and a missing key returns null.
		if(HARDWARE_CODE.equals(key) && StringUtils.isNotEmpty(prop) && prop.indexOf('=') != -1){
			prop = prop.substring(prop.indexOf('=') +1);
		}
		return prop;
	}
	
	 public static void main(String [] args){
		 
		 Handler.instance().configureLog();
		 
		 BwtekProperties props = new BwtekProperties();
		 File propsFile = new File("BWTEK.ini"); 
		 // A missing file and a failed load are logged as warnings instead of throwing.
		 if(propsFile.exists()){
			 if(props.loadProperties(propsFile)){
				 log.info("Model="+props.getProperty(MODEL));
				 log.info("CCODE="+props.getProperty(CCODE));
				 log.info("FIRST_PIXEL="+props.getProperty(FIRST_PIXEL));
				 log.info("LAST_PIXEL="+props.getProperty(LAST_PIXEL));
				 log.info("NUMBER_PIXELS="+props.getProperty(NUMBER_PIXELS));
				 log.info("ADC_MAX="+props.getProperty(ADC_MAX));

				 log.info("COEFF_0="+props.getProperty(COEFF_0));
				 log.info("COEFF_1="+props.getProperty(COEFF_1));
				 log.info("COEFF_2="+props.getProperty(COEFF_2));
				 log.info("COEFF_3="+props.getProperty(COEFF_3));
				 
				 log.info("TIMING_MODE="+props.getProperty(TIMING_MODE));
				 log.info("INPUT_MODE="+props.getProperty(INPUT_MODE));
				 log.info("INT_TIME_UNIT="+props.getProperty(INT_TIME_UNIT));
				 log.info("INT_TIME_BASE="+props.getProperty(INT_TIME_BASE));
				 log.info("INT_TIME_MIN="+props.getProperty(INT_TIME_MIN));
				 String hardwareCode = props.getProperty(HARDWARE_CODE);
				 log.info("HARDWARE_CODE="+hardwareCode);
			 } else {
				 log.warn("There was a problem loading properties file");
			 }
		 } else {
			log.warn("Cannot file properties file");
		 }
		 
		 
	 }
	
}
