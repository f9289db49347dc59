/*
 * Loads the PhotonControl native libraries from the installation's library directory and declares
 * the JNI methods that open, configure, read and close the spectrometer. The constructor loads the
 * libraries, and InitSpectrometer must then succeed, given the library at PHOTON_LIBRARIES index
 * 1, before the other native calls are used. Native calls report success as 1. main is a manual
 * test run that opens the device, tries times and average counts, reads data and calibration, and
 * closes it, logging each result.
 */
package lordano.io;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;

/**
 * Native bindings to the PhotonControl spectrometer libraries, which are
 * loaded from the library directory of the installation.
 */
public class PhotonControlLib{

    /**
     * This is the library directory under the user directory. It ends with a separator, so file
     * names are appended directly.
     */
    public static final String PATH = Constants.USER_DIR + File.separator+"library"+File.separator;
    private static Category logger = Category.getInstance( "lordano.io.PhotonControlLib");
    //native functions return 1 on success
    public static final int SUCCESS = 1;
    /**
     * This is the native return value for failure.
     */
    public static final int FAIL = 0;
    /**
     * This is public and is not assigned by any Java code here; getObjectID only returns it.
     */
    public long objectID;
    /**
     * The integration time in ms, which the subclass uses. Native setTime and getTime work in
     * microseconds.
     */
    protected double m_integrationTime;

    public PhotonControlLib(){
        // The static loader runs on every construction. Calling System.load again for a library
        // that is already loaded has no effect.
        if(!loadLibraries()){
            String libraries = ArrayUtils.toString(AdaptersFactory.PHOTON_LIBRARIES);
            throw new LordaNoException("Cannot find or load spectrometer library",
                "Please check that following libraries are located",
                "In the library directory of your installation: "+libraries);
        }
    }

    /**
     * Returns false when the adapter 6 libraries are not all present or a load fails. A failure
     * after some libraries have loaded leaves those loaded.
     */
    private static boolean loadLibraries(){
        boolean notOk = true;
        logger.info("Loading spectrometer libraries");
        try{
            String[] allLibraries = AdaptersFactory.PHOTON_LIBRARIES;
            if(AdaptersFactory.hasAdapterLibraries(6)){
                //the library at index 1 is passed to InitSpectrometer instead
                for(int i=0;i < allLibraries.length;i++){
                    if(i !=1){
                        // System.load needs an absolute path, which PATH supplies.
                        System.load(PATH+allLibraries[i]);
                        logger.info("Loaded library: "+allLibraries[i]);
                    }
                }
            }else
                       notOk = false;
        } catch (Exception ex) {
                logger.error("Problem loading dll library",ex);
                notOk = false;
        } catch (UnsatisfiedLinkError ex) {
                // A failed native load throws UnsatisfiedLinkError, which is an Error, so the
                // Exception handler above would not catch it.
                logger.error("Problem loading dll library",ex);
                notOk = false;
        }
        return notOk;
    }

     /**
      * Returns object ID
      * @return long
      */
    protected long getObjectID(){
         return objectID;
    }
    /** Opens the spectrometer using the given library file
     * @param SpecFileName path of the library file
     * @return 1 if successful
     */
    public native int InitSpectrometer(String SpecFileName);
    /**
      * close the spectrometer
      * @return 1 if successful
      */
    public native int CloseSpectrometer();
    /**
     * Sets the integration time in microseconds.
     * Returns 1 if successful.
     */
    public native int setTime(int IntTime);
    /**
     * Returns the current integration time in microseconds.
     */
    public native int getTime();
    /**
     * Fills dat with one spectrum. The test run passes twice the array length as size.
     */
    public native void acquireData(int size,int[] dat);
    public native String getModel();
    public native int getSerNum();
    public native String getFirmware();

    public native int getAverageNumber();
    public native int setAverageNumber(int averNum);
    public native int getPixelsNum();
    /**
     * Fills the four wavelength calibration coefficients:
     * wavelength[w]= c0 + c1*w + c2*w^2 + c3*w^3
     * where w is the pixel position.
     */
    public native void getWLCoeff(float[] wlCoeff);
    /**
     * Fills the start and end pixel indices in that order.
     */
    public native void getStartEnd(short[] StartEnd);
    /**
     * Writes the library version characters into buffer.
     */
    public native int getDllVer(char[] buffer);
    /**
     * Fills the four nonlinearity coefficients.
     */
    public native void getLinCoeff(float[] linCoeff);
    /**
     * The test run negates this value before logging it, and measure flips any positive value
     * negative.
     */
    public native int getDark();
    public native float getTemperature();

    /**
     * Manual check that runs directly against the device without the adapter. Any Throwable is
     * logged, so a missing device ends the run without a stack trace escaping.
     */
    public static void main(String argv[]){
        Handler.instance().configureLog();
        logger.info("Starting PhotonControlLib: loading libraries");
        try{
            PhotonControlLib specAdapter = new PhotonControlLib();
            logger.info("initializing spectrometer");
            String coursePath = PATH+AdaptersFactory.PHOTON_LIBRARIES[1];
            // The library at index 1 is passed here instead of being loaded through System.load.
            int ret = specAdapter.InitSpectrometer(coursePath);
            if(ret == PhotonControlLib.SUCCESS){
                logger.info("Spectrometer initilized");
                logger.info("ObjectID= "+specAdapter.getObjectID());
                logger.info("Setting time 50000um");
                // 100000 microseconds is 100 ms.
                int itime = 100000;
                ret = specAdapter.setTime(itime);
                logger.info("Return= "+ret);
                itime = specAdapter.getTime();
                logger.info("Getting time: "+itime);
                // An odd value checks how the device handles times that are not round numbers.
                itime = 50001;
                ret = specAdapter.setTime(itime);
                logger.info("Return= "+ret);
                itime = specAdapter.getTime();
                logger.info("Getting time: "+itime);
                ret=specAdapter.setAverageNumber(2);
                logger.info(" Set average Return= "+ret);
                ret=specAdapter.getAverageNumber();
                logger.info(" Get average Return= "+ret);
                ret=specAdapter.setAverageNumber(10);
                logger.info(" Set average Return= "+ret);
                ret=specAdapter.getAverageNumber();
                logger.info(" Get average Return= "+ret);
                ret = specAdapter.getPixelsNum();
                logger.info("Pixels: "+ret);
                short[] startEnd=new short[2];
                specAdapter.getStartEnd(startEnd);
                logger.info("Pixels[]: "+startEnd[0]+":"+startEnd[1]);
                int[] data = new int[2048];
                // 4096 is twice the length of the 2048-element array.
                specAdapter.acquireData(4096,data);
                logger.info("Data[0]="+data[0]);
                logger.info("Data[100]="+data[100]);
                logger.info("Data[1000]="+data[1000]);
                logger.info("Data[2047]="+data[2047]);
                ret = -specAdapter.getDark();
                logger.info("Dark: "+ret);
                // 10000 microseconds is 10 ms; dark is read again after each setting change.
                ret = specAdapter.setTime(10000);
                logger.info("Time Return= "+ret);
                ret = -specAdapter.getDark();
                logger.info("Dark: "+ret);
                ret=specAdapter.setAverageNumber(5);
                ret=specAdapter.getAverageNumber();
                logger.info(" Get average Return= "+ret);
                ret = -specAdapter.getDark();
                logger.info("Dark: "+ret);
                String firmware = specAdapter.getFirmware();
                logger.info("Firmware: "+firmware);
                String model = specAdapter.getModel();
                logger.info("Model: "+model);
                ret = specAdapter.getSerNum();
                logger.info("Ser Number: "+ret);
                float wl[]=new float[4];
                specAdapter.getWLCoeff(wl);
                logger.info("wl[0]="+wl[0]);
                logger.info("wl[1]="+wl[1]);
                logger.info("wl[2]="+wl[2]);
                logger.info("wl[3]="+wl[3]);
                float lin[]=new float[4];
                specAdapter.getLinCoeff(lin);
                logger.info("lin[0]="+lin[0]);
                logger.info("lin[1]="+lin[1]);
                logger.info("lin[2]="+lin[2]);
                logger.info("lin[3]="+lin[3]);
               char[] buffer=new char[20];
                ret = specAdapter.getDllVer(buffer);
                // Unfilled buffer slots stay as the null character and remain in the logged
                // string.
                String ver = new String(buffer);
                logger.info("ret= "+ret+" Dll version= "+ver);
                ret = specAdapter.CloseSpectrometer();
            }
        }catch(Throwable e){
            logger.error("Problem with PhotonControl spectrometer communication", e);
        }
    }
}
