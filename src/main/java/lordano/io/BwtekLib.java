/*
 * Loads the spectrometer's native libraries once per process and exposes their functions as native
 * methods for setup, mode selection, integration time and data acquisition. The constructor
 * triggers the load and throws when it fails, so any instance has its natives bound. Mode
 * constants come in parallel arrays, where one index picks both a device mode code and its
 * matching description. The main method runs a full sequence against a connected unit: list
 * channels, read the EEPROM, initialise, set timeout, integration time and mode, acquire one
 * spectrum, then close.
 */
package lordano.io;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;

/**
 * Used to manage the interface for the Bwtek spectrometer and its
 * sensitivity modes
 */
public class BwtekLib {

	private static Category log = Category.getInstance(BwtekLib.class);
	
	/**
	 * PATH ends in a separator so library file names can be appended directly, as loadLibraries
	 * does.
	 */
	public static final String PATH = Constants.USER_DIR+ File.separator+"library"+File.separator;
	public static final String INIT_PATH = Constants.USER_DIR+ File.separator+"init"+File.separator;
	public static final String PATH_TFC = Constants.USER_DIR+ File.separator+"library"+File.separator +"bwtek_io.dll";
	
	public static final int HIGH_SENSITIVITY_MODE		= 0;
	public static final int HIGH_DYNAMIC_MODE			= 1;
	public static final int MAX_SENSITIVITY_MODE		= 2;
	public static final int MAX_DYNAMIC_MODE			= 3;	
		
	public static final int BTC261_SENSITIVITY_MODE[]	= {HIGH_SENSITIVITY_MODE, HIGH_DYNAMIC_MODE};
	public static final int MAX_SENSITIVITY_MODE22		= 0x0000;
	public static final int HIGH_SENSITIVITY_MODE22		= 0x0080;
	public static final int HIGH_DYNAMIC_MODE22			= 0x0180;
	public static final int MAX_DYNAMIC_RANGE_MODE22	= 0x0100;	
		
	/**
	 * The code arrays and description arrays line up by index with the 0..3 constants above: in
	 * the four-entry arrays, index 1 (HIGH_DYNAMIC_MODE) gives code 0x0180 and text
	 * HIGH_DYNAMIC_RANGE, and index 2 gives 0x0000 and MAX_SENSITIVITY.
	 */
	public static final int BTC262A_SENSITIVITY_MODE[]	=
	{HIGH_SENSITIVITY_MODE22, HIGH_DYNAMIC_MODE22, MAX_SENSITIVITY_MODE22, MAX_DYNAMIC_RANGE_MODE22};

	public static final String BTC261_SENSITIVITY_MODE_DESC[] =
	{"HIGH_SENSITIVITY", "HIGH_DYNAMIC_RANGE"};
	/**
	 * Reuses the first two descriptions, so the first two entries read the same in both
	 * description lists.
	 */
	public static final String BTC262A_SENSITIVITY_MODE_DESC[] =
	{BTC261_SENSITIVITY_MODE_DESC[0],BTC261_SENSITIVITY_MODE_DESC[1],
			"MAX_SENSITIVITY", "MAX_DINAMIC_RANGE"};
	
	
	protected int m_integrationTime = 10000;
	
	// boolean to check if we have already loaded the library
	private static boolean librariesLoaded = false;

	/**
	 * Throws LordaNoException when the native libraries cannot be loaded, so a constructed instance
	 * always has them loaded.
	 */
	public BwtekLib(){
		// Builds a readable list of the expected library names for the error message; when the
		// array is null or empty, libs stays null.
		if(loadLibraries() == false){
			String libraries[] = AdaptersFactory.BWTEK_LIBRARIES;
			String libs = null;
			if(libraries != null && libraries.length > 0) {
				libs = ArrayUtils.toString(libraries);
			}
			throw new LordaNoException("Cannot find or load library", 
					"Please check that " +libs + " libraries are located", "In the library directory of your installation");
		}
	}	

	/*
	 * Load the native libraries from the library directory
	 * of the installation.
	 */
	private static boolean loadLibraries(){
		boolean libLoad = true;
		// Once a load has succeeded, later calls skip straight to returning true; after a failure
		// the flag is reset to false, so the next constructor tries again.
		if(!librariesLoaded){
			log.info("Loading libraries");
			try{
				// The three libraries are loaded one after another; if any load throws, the catch
				// blocks end the sequence with the later libraries unloaded and report false.
				if(AdaptersFactory.hasAdapterLibraries(7)){
					System.out.println("Try load dll " + PATH+AdaptersFactory.BWTEK_LIBRARIES[0]);
					System.load(PATH+AdaptersFactory.BWTEK_LIBRARIES[0]);
					System.out.println(PATH+AdaptersFactory.BWTEK_LIBRARIES[0] + "- loaded");
					
					System.out.println("Try load dll " +PATH+ AdaptersFactory.BWTEK_LIBRARIES[1]);
					System.load(PATH+AdaptersFactory.BWTEK_LIBRARIES[1]);
					System.out.println(PATH+AdaptersFactory.BWTEK_LIBRARIES[1] + "- loaded");
					System.out.println("Path= " + PATH_TFC);
					System.load(PATH_TFC);
				} else {
					libLoad = false;
				}
			}catch(Exception e){
				log.error("Problem loading dll library", e);
				libLoad = false;
			}catch(UnsatisfiedLinkError e){
				log.error("Problem loading dll library", e);
				libLoad = false;
			}
		}
		librariesLoaded = libLoad;
		return libLoad;
	}	

	/**
	 * Implemented in the loaded native libraries; calling any of these before a successful load
	 * raises UnsatisfiedLinkError, which the constructor rules out. Results are int status codes,
	 * which main treats as success when non-negative, and as positive for acquisition.
	 */
	public native int initSpectrometer(int unit, int index, int log, int oldCommObject);
	public native int setIntegrationTime(int nOffset, int unit);
	public native int acquireData(int[] max, int index, int offset);
	public native int acquireDataTrigger(int[] max, int index, int offset);
	public native int close(int oldCommObject);
	public native int getIntegrationTime(int oldCommObject);
	public native byte[] getChannels();
	public native int setChannels(byte[] channels);
	public native int setMode(int mode, int nReserved);
	public native int getMode(int nReserved);
	public native int getTemperature(double[] temperature, int offset);
	public native int acquireDataAverage(int spectra, int preambleData, int log2, int ascEnable, int[] max, int index, int offset);
	public native int readEEPROM(String iniPath, int oldCommObject);
	public native int setTimeUnit(int unit, int nReserved);
	public native int setTimeOut(int offset, int unit, int reserved);

	public static void main(String [] arg){
		
		Handler.instance().configureLog();
		
		int unit = 1;
		int descriptor = 0;
		int reserved = 0;

		int deviceCount = 2;
		int pixelCount=512;
		int dmmy = 0;
		int idx2 = 0;
		
		try{
			// Construction loads the libraries or throws, which lands in the catch below before
			// any device call.
			BwtekLib blib= new BwtekLib(); 

			log.info("Checking available channels");
			byte channels[] = null;
			if( (channels=blib.getChannels())!=null && channels.length>0 ){
				for(int i=0; i<channels.length; i++){
					log.info("channel# ="+channels[i]);	
				}
			}

			//read EEPROM data, and save to file
			int retVal = blib.readEEPROM("BWTEK_0.ini", descriptor);
			log.info("Read eEPROM -"+retVal);
			
			retVal = blib.initSpectrometer(unit, deviceCount, pixelCount, reserved);
			log.info("initializing spectrometer:"+retVal);
			// Later steps run only if initialisation returned a non-negative code; otherwise the
			// flow goes straight to close.
			if(retVal >= 0){
				log.info("initialize succesfully. ret="+retVal);
				retVal = blib.setTimeOut(0, unit, descriptor);
				log.info("Timeout set:ret="+retVal);
				
				retVal = blib.setIntegrationTime(2*1000, descriptor);
				log.info( "set integration time. ret="+retVal);

				retVal = blib.setMode(dmmy, descriptor);
				log.info("setMode="+retVal);
				
				retVal = blib.getMode(descriptor);
				log.info("getMode="+retVal);
				
				if(retVal >= 0){
					// The buffer holds pixelCount values, matching the count passed as the last
					// argument, and is filled by the native call; only a positive return is
					// treated as data.
					int[] data = new int[pixelCount];
					retVal = blib.acquireData(data, idx2, pixelCount);
					if(retVal > 0){
						log.info("acquisition succesfully. ret="+retVal);
						for(int i=0; i<data.length; i++){
							log.info( "pixel="+i +";Value="+ String.valueOf(data[i]));
						}
					} else {
						log.info("Problem acquiring data");	
					}
				}
			}
			
			// Close runs whether or not initialisation succeeded, but is skipped if an exception
			// was thrown earlier in the try block.
			blib.close(descriptor);
			
		}catch (Exception e) {
			log.error("Problem with spectrometer connection", e);
		}
	}
	
}
