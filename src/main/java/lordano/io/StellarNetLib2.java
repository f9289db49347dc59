/*
 * JNI binding to a native spectrometer driver. The constructor loads the I/O DLL that matches the
 * process bitness from the installation's library directory, but only when AdaptersFactory reports
 * the libraries for adapter 4; otherwise it throws LordaNoException. The native methods are then
 * bound to this class. SN_Init has to run before the acquisition calls, as main shows when it
 * polls channels 1 to 7 in turn.
 */
package lordano.io;

import java.io.File;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class StellarNetLib2 {
	
	/**
	 * Directory under the user directory that holds both the I/O DLL and the driver DLL passed to
	 * SN_Init.
	 */
	public final static String PATH=Constants.USER_DIR+File.separator+"library"+File.separator;
	private static Category log=Category.getInstance("lordano.io.StellarNetLib2");

	/**
	 * acquireData callers test for 0, the SUCCESS value, to know that a spectrum was filled.
	 */
	public static final int SUCCESS = 0;
	public static final int BUSY = 1;
	public static final int TIMEOUT = 2;
	public static final int FATAL_ERROR = 3;

	public int objectID;
	/**
	 * Integration time in milliseconds, which subclasses keep in step with the native setting.
	 */
	protected int m_integrationTime;

	public StellarNetLib2() {
		if(!loadLibraries())throw new LordaNoException("Cannot find or load library","Please check that Swdll.dll and Swdll_io.dll libraries are located","In the library directory of your installation");
	}
	
	private static boolean loadLibraries(){
		boolean success=true;
		
		log.info("Loading libraries");

		try{
			if(AdaptersFactory.hasAdapterLibraries(4)){
				if(UtilsLeo.is64Bit()) System.load(PATH+"Swdll_io_64.dll");
				else System.load(PATH+"Swdll_io.dll");
			}
			else success=false;
				
		} catch (Exception e) {
			log.error("Problem loading dll library", e);
			success=false;
		} catch (UnsatisfiedLinkError e) {
			log.error("Problem loading dll library", e);
			success=false;
		}
		
		return success;
       
	}

	protected long getObjectID() {
		return objectID; 
	}    

	public native void SN_Init(String AccessCode);

	public native void setIntegration(int inttime); 

	public native int acquireData(int devICE, float[] array);

	public native void setUpdate(int numavg, int boxcar, int temp);  

	public native void SN_Close();

	public native int SN_measure(int points, float[] array);

	public native int SN_numberSpectrometers();
	

	public static void main(String args[]) {
		
		Handler.instance().configureLog();

		log.info("Starting StellarNetLib: loading libraries");
		try{			
			StellarNetLib2 StellarNet = new StellarNetLib2();
			log.info("Library is loaded");
			if(!UtilsLeo.is64Bit()) StellarNet.SN_Init("swdll.dll");
			else StellarNet.SN_Init("swdll64.dll");
			log.info("Spectrometer is initialized");
			log.info("ObjectID= "+StellarNet.getObjectID());

			int integration = 10;  
			StellarNet.setIntegration(integration);
			log.info("Integration is set");

			float[]array=new float[2060];
			int numTimes = 5;
			int count = 0;
			
			int res=-1;
			
			for(int port=1;port<8;port++){
				log.info("Channel= "+port);
				// Tries each port up to 5 times with 10 ms between reads, then resets count and
				// res before the next port.
				while(res != 0 && count < numTimes){
							res = StellarNet.acquireData(port, array);
							Thread.sleep(10);
							count++;
							log.info("Count= "+count+" Res= "+res);
				
				}
				
				if(res == 0){
					for (int i = 0; i < 2060; i++)
					{
						log.info("Point= "+i+" Intensity= "+array[i]);
					}
				}
				
				
				count =0;
				res = -1;		
						
			}
		
			StellarNet.SN_Close();
			
		} catch(LordaNoException e) {
			log.error("Problem loading library", e);
		
		} catch(Throwable t){
			log.error("Problem communicating with spectrometer", t);
		}

}
}
