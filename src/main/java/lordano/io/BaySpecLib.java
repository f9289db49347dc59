/*
 * Loads this spectrometer's native libraries and exposes the device as native methods, with a main
 * that drives a test sequence. The constructor calls loadLibraries, which loads two adapter
 * libraries named by AdaptersFactory.BS_LIBRARIES and then a third fixed file, all from the
 * library folder under the user directory. A static flag is shared by all instances, so loading is
 * attempted once per JVM and only repeated after a failure. Most natives return an int status and
 * hand results back through arrays the caller allocates.
 */
package lordano.io;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.LordaNoException;

public class BaySpecLib 
{
    private static Category logger = Category.getInstance(BaySpecLib.class.getName());

    /**
     * Ends with a separator so that file names can be appended directly; main also passes it as
     * the ini path to initSpectrometer.
     */
    public static final String PATH= Constants.USER_DIR+File.separator+"library"+File.separator;
    public static final String INIT_PATH= Constants.USER_DIR+File.separator+"init"+File.separator;
    /**
     * Loaded last, after both adapter libraries, and only when both of those loaded without error.
     */
    public static final String PATH_TFC= Constants.USER_DIR+File.separator+"library"+File.separator+"Bayspec_io.dll";
    
    /**
     * Status values that main compares against the int results of the natives.
     */
    public static final int SUCCESS 	= 1;
    public static final int FAILED  	= 0;
    
    /**
     * Mode values for setMode; main switches to HIGH_DYNAMIC_MODE and then reads the mode back
     * with getMode.
     */
    public static final int HIGH_SENSITIVITY_MODE    = 0;
    public static final int HIGH_DYNAMIC_MODE    	 = 1;
    
    /**
     * Starts at 10000; being protected, subclasses can read and change it.
     */
    protected int m_integrationTime = 10000;
    
    
    /**
     * Static, so once a load succeeds every later construction skips loading; a failed attempt
     * leaves it false and the next construction tries again.
     */
    private static boolean libraryLoaded = false;
    
    /**
     * Throws LordaNoException when the libraries cannot be loaded, so a constructed instance always
     * has its natives bound.
     */
    public BaySpecLib(){
        // When BS_LIBRARIES is null or empty, libraryNames stays null and the message text reads
        // "null".
        if (!loadLibraries()) {
            String[] libraries = AdaptersFactory.BS_LIBRARIES;
            String libraryNames = null;
            if (libraries != null && libraries.length > 0)
                libraryNames = ArrayUtils.toString(libraries);
            throw new LordaNoException("Cannot find or load library",
                    "Please check that "+libraryNames+" libraries are located",
            "In the library directory of your installation"
            );
        }
    }

    /**
     * Returns true without touching the disk when the libraries are already loaded; otherwise it
     * loads each file by absolute path with System.load and reports whether every load succeeded.
     */
    private static boolean loadLibraries() {
        boolean loaded = true;
    	if (!libraryLoaded){
	        logger.info("Loading libraries");
	        try {
                // If the factory reports no adapter libraries, nothing is loaded and the result is
                // false.
                if (AdaptersFactory.hasAdapterLibraries(5)){
        	        System.out.println ("Try load dll "+PATH+AdaptersFactory.BS_LIBRARIES[0]);
        	        // Order matters: entry 0 loads before entry 1, and the file at PATH_TFC loads
        	        // after both. A failure skips the loads that follow, but libraries already
        	        // loaded stay loaded in the JVM.
        	        System.load(PATH+AdaptersFactory.BS_LIBRARIES[0]);
        	        System.out.println (PATH+AdaptersFactory.BS_LIBRARIES[0]+"- loaded");
        	        System.out.println ("Try load dll "+PATH+AdaptersFactory.BS_LIBRARIES[1] );
        	        System.load(PATH+AdaptersFactory.BS_LIBRARIES[1]);
        	        System.out.println (PATH+AdaptersFactory.BS_LIBRARIES[1]+"- loaded");

	                System.out.println ("Path= "+PATH_TFC);
	                System.load(PATH_TFC);
                }
                else
                    loaded = false;
	        } 
	        catch (Exception e) {
	            logger.error ("Problem loading dll library", e);
	            loaded = false;
	        }
	        catch (UnsatisfiedLinkError e) {
	            logger.error ("Problem loading dll library", e);
	            loaded = false;
	        }
    	}
        // Runs on every call, including the already-loaded path, where loaded keeps its initial
        // value of true.
        libraryLoaded = loaded;
        return loaded;
    }
    
    /**
     * Results come back in element 0 of caller-allocated arrays; the int return is a status code.
     */
    public native int getDllVersion(int version[]);

    public native int initSpectrometer(String iniPath);
    
    public native void close();
    
    public native int isDeviceOK();
    
    public native String getSerialNumber();
    
    public native int getHWFW(int hw[], int fw[]);
    
    public native int getPixelsCount();
    
    public native int setIntegrationTime(int intTime);
    
    public native int getIntegration();
    
    public native int setMode(int mode);

    public native int getMode();
    
    public native int setTEC(int on);
    
    public native int getTEC();
    
    public native int getTemperature(double caseTemp[], double sensorTemp[]);
    
    /**
     * Fills data with the spectrum and writes into element 0 of the second array; the caller sizes
     * both arrays.
     */
    public native int acquireData(double data[], double integrationTimeArr[] );

    public native int loadCalibration(String path);
    
    public native int getWavelengthsMap(boolean  calibrate, 
                        double extend_nm,
                        double wavelen[]  );
    
	public native int getCoeff(double co[]);
	public native int setCoeff(double co[]);
    
    
    /**
     * Manual device check: init, status, pixel count, integration time, TEC, coefficients, one
     * acquisition, calibration, versions, mode, serial number and temperatures, printing each
     * result.
     */
    public static void main(String []args){
        System.out.println ("BaySpecLibrary test");
        BaySpecLib lib=null;
        int ret;
		try {
			lib = new BaySpecLib();
	        System.out.println ("Getting dll version");
	        int version[] = new int[1]; 
	        lib.getDllVersion(version);
	        System.out.println ("Dll version= "+version[0]);
	        System.out.println ("Initializing spectrometer");
	        // Every later step runs only when initSpectrometer returns SUCCESS (1); any other code
	        // prints the failure message.
	        if ((ret=lib.initSpectrometer(PATH))==lib.SUCCESS){
	            System.out.println ("Spectrometer is initialized");
	
		        System.out.println ("Checking is device is OK");
		        if ((ret=lib.isDeviceOK())==lib.SUCCESS){
		            System.out.println ("SUCCESSChecking is device is OK");
		        }
	
		        System.out.println ("Getting number pixels");
		        ret=lib.getPixelsCount();
		        System.out.println ("PDA pixels= "+ret);
	        
		        System.out.println ("setting Integration time...");
	        	ret=lib.setIntegrationTime(1000);
		        System.out.println ("Integration time...is set ");
		        // Waits before reading back, so getIntegration reports the value after the set has
		        // had time to apply.
		        Thread.sleep(500);
		        ret=lib.getIntegration();
		        System.out.println ("Integration time...is  "+ret);
	        
		        System.out.println ("getting TEC...");
	        	ret=lib.getTEC();
		        System.out.println (" TEC ia..."+ret);
		        System.out.println ("setting TEC...");
			      ret=lib.setTEC(1);
			      System.out.println (" TEC ia...set");
	        
			      System.out.println ("Setting wavelength coefficients:");
			      System.out.println (" Getting coefficient ");
			      // Four slots are passed to getCoeff, but only the first three are printed.
			      double c[] = new double[4];
			      ret=lib.getCoeff(c);
			      System.out.println (" Coefficient received ="+ret);
			      System.out.println ("C0="+c[0]+"; c1="+c[1]+"; c2="+c[2]);
	
				 System.out.println (" Getting data ");
			      // The buffer is fixed at 512 points and does not use the count from
			      // getPixelsCount.
			      int sz=512;
			      double data[] = new double[sz];
			      double integrationTime[] = new double[1];
			      ret=lib.acquireData(data, integrationTime);
			      System.out.println (" Data acqired ="+ret);
			      if (ret==lib.SUCCESS){
			          System.out.println	("Temparature= "+integrationTime[0]);
			          for (int i=0; i < data.length; i++){
			              System.out.print(data[i]+";");
			          }
			      }
				 
		        System.out.println ("Loading Calibration data...");
				 // Here a return code of 0 is reported as loaded; any other value is printed as
				 // the failure code.
				 if ((ret=lib.loadCalibration(INIT_PATH+"Calib_LT_A09D0061.dat"))==0){
					      System.out.println ("Calibration succesfully Loaded");
				 }
				 else
					      System.out.println ("**********Calibration failed: ret code= "+ret);
				
			      System.out.println ("Getting HW and FW versions");
			      int hw[] = new int[1];
			      int fw[] = new int[1];
			      if ((ret=lib.getHWFW(hw, fw))==lib.SUCCESS){
			      	System.out.println ("Hardware= "+hw[0]+", Firmware= "+fw[0]);
			      } else
			      	System.out.println ("FAILED library.getHWFW");
				 
			      System.out.println ("Setting Mode=1...");
			      ret=lib.setMode(HIGH_DYNAMIC_MODE);
			      System.out.println (" Mode ia...set");
			      Thread.sleep(1000);
			      System.out.println ("Getting Mode...");
			      ret=lib.getMode();
			      System.out.println (" Mode ia.."+"= "+ret);
				 
			      System.out.println ("Getting Serial Number...");
			      String str = lib.getSerialNumber();
			      System.out.println ("Serial number= "+str);
			      
			      System.out.println ("Getting temparature...");
			      double caseTemp[]=new double[1];
			      double sensorTemp[]=new double[1];
			      if ((ret=lib.getTemperature(caseTemp, sensorTemp))==lib.SUCCESS){
			      	System.out.println ("Case = "+caseTemp[0]+"; Sensor= "+sensorTemp[0]);
			      } else
			      	System.out.println ("Failed getting temparature");
	        }
	        else {
	            System.out.println ("Problem initializing spectrometer");
	        }
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Runs on every exit path, including a failed init or an exception. It is skipped only
			// when the constructor threw, because lib is still null then.
			if(lib != null){
				lib.close();
			}
		}
    }
}
