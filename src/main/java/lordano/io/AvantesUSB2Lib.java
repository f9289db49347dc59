/*
 * Declares native entry points for USB2 Avantes spectrometers and loads their DLLs once per JVM,
 * behind a static flag. The constructor loads them through loadLibraries, which asks
 * AdaptersFactory whether the adapter's libraries are present and picks the 32-bit or 64-bit file
 * list. If loading fails, the constructor throws LordaNoException naming the files it expected.
 * The native methods mostly identify the device by an int handle and return an int status or the
 * result value itself.
 */
package lordano.io;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.LordaNoException;

public class AvantesUSB2Lib {

    private static Category log = Category.getInstance(BwtekLib.class);
    /**
     * Final Path where the dll is contained when using this library as tfmeasure callable
     */
    public static final String PATH = Constants.USER_DIR + File.separator + "library" + File.separator;
    public static final String INIT_PATH = Constants.USER_DIR + File.separator + "init" + File.separator;
    public static final String PATH_TFC = Constants.USER_DIR + File.separator + "library" + File.separator +
            "avausb2_io.dll";
    protected float m_integrationTime = 10;

    /**
     * This flag is static, so all instances share it; after one successful load, later
     * constructors skip System.load.
     */
    private static boolean librariesLoaded = false;

    public AvantesUSB2Lib() {
        super();
        if (!loadLibraries()) {
            // accum stays null when the list is null or empty, so the message then contains the
            // text "null".
            String[] libraries = AdaptersFactory.AVANTESU2_LIBRARIES;
            String accum = null;
            if (libraries != null && libraries.length > 0) {
                accum = ArrayUtils.toString(libraries);
            }
            throw new LordaNoException("Cannot find or load library",
                    "Please check that " + accum + " libraries are located",
                    "In the library directory of your installation");
        }

    }

    /**
     * Returns true at once if loading already succeeded; a failed attempt leaves the flag false,
     * so the next construction retries.
     */
    private static boolean loadLibraries() {
        boolean status = true;
        if (!librariesLoaded) {
            log.info("Loading libraries");
            try {
                // If the factory reports no libraries, status becomes false without any load
                // attempt and without a log entry.
                if (AdaptersFactory.hasAdapterLibraries(8)) {
                    // On 32-bit, entry [1] is loaded before entry [0].
                    if (!AdaptersFactory.is64bit()) {
                        System.out.println("Try loading dll " + PATH + AdaptersFactory.AVANTESU2_LIBRARIES[0]);
                        System.load(PATH + AdaptersFactory.AVANTESU2_LIBRARIES[1]);
                        System.out.println(PATH + AdaptersFactory.AVANTESU2_LIBRARIES[0] + "- loaded");
                        System.out.println("Try load dll " + PATH + AdaptersFactory.AVANTESU2_LIBRARIES[1]);
                        System.load(PATH + AdaptersFactory.AVANTESU2_LIBRARIES[0]);
                        System.out.println(PATH + AdaptersFactory.AVANTESU2_LIBRARIES[1] + "- loaded");
                    } else {
                        //in windows 64 bits 
                        System.load(PATH + AdaptersFactory.AVANTESU2_64_LIBRARIES[0]);
                        // On 64-bit, three files load in the order [0], [1], [2]; if one throws,
                        // the ones after it are skipped.
                        System.load(PATH + AdaptersFactory.AVANTESU2_64_LIBRARIES[1]);
                        System.load(PATH + AdaptersFactory.AVANTESU2_64_LIBRARIES[2]);
                    }
                } else {
                    status = false;
                }
            } catch (Exception e) {
                log.error("Problem loading dll library", e);
                status = false;
            } catch (UnsatisfiedLinkError e) {
                // UnsatisfiedLinkError is an Error and bypasses the Exception catch above.
                log.error("Problem loading dll library", e);
                status = false;
            }
        }
        // Runs on both paths; when the libraries were already loaded, status is still true, so the
        // flag stays set.
        librariesLoaded = status;
        return status;
    }
    public static final int SUCCESS = 0;
    public long objectID;

    public native int AVS_getNumberSpectrometers();

    public native String[] AVS_getlistOfDevices(int nrOfDevices);

    /**
     * To close the connection to the spectrometer
     */
    public native int AVS_closeSpectrometer();

    public native int AVS_initSpectrometer(short nrOfDevices);

    /**
     * Makes the spectrometer with the given handle the active one
     */
    public native int AVS_activateSpectrometer(int handle);

    public native int AVS_setMeasConditions(int handle, short startPixel, short stopPixel, float integrationTime, int nrAverages, boolean cameraCorrection, int ETM0ROI, short wThresholdETMRepetitionRate);

    /**
     * Start a measurement on the specified spectrometer
     */
    public native int AVS_measure(int handle);

    /**
     * Poll if the measurement is ready
     */
    public native int AVS_pollScan();

    /**
     * The caller allocates scopeData; its length is not checked here.
     */
    public native int AVS_getScopeData(int handle, double[] scopeData);

    public native int AVS_getNumPixels(int handle);

    public native int AVS_getWLCoef(int handle, float[] coefficients);
    
    public native String AVS_getSerialNumber(int handle);
    
    public native short[] AVS_GetStartStopPixel(byte channelId);
    
    public native boolean hasSensitivityMode(byte channelId);
    
    public native boolean enableNLCorrection(byte channelId);
    
    public native int getNLCoefficients(int handle, double[] coefficients);
    
    public native int getNLBounds(int handle, double[] bounds);
    
    public native boolean isNLEnabled(byte spectrometer);
    
    public native int setSensitivity(byte spectrometer, int sensitivity);
    
    /**
     * Returns void and fills the caller's array, so no status is reported.
     */
    public native void getDefectivePixels(byte spectrometer, int[] defectivePixels);



    /**
     * The local PATH hides the static field of the same value; these loads bypass the
     * librariesLoaded flag and AdaptersFactory.
     */
    public static void main(String args[]) {
        String PATH = Constants.USER_DIR + File.separator + "library" + File.separator;
        // load the Qt core library and the 64-bit Avantes library
        System.load(PATH + "QtCore4.dll");
        System.load(PATH + "as5216x64.dll");
    }
}
