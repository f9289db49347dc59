/*
 * Declares Java entry points for native Avantes spectrometer functions whose implementations come
 * from AS161.dll and as_io.dll in the "library" folder under the working directory. Constructing
 * an instance loads both files and throws LordaNoException if that fails, so an instance must
 * exist before any native method is called. Most methods return an int status and write their
 * results into caller-supplied arrays, often with a single element, acting as out-parameters. main
 * runs a fixed sequence against a connected device: default init, several queries, a start/stop
 * pixel change checked by reading it back, pixel selection, detector type and smoothing, then
 * AVS_Done.
 */
package lordano.io;

import java.io.File;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;

/** 
 * Native interface to the Avantes spectrometer libraries
 */
public class AvantesLib {
    /**
     * Path where the library is located in binary distribution
     */
    public static final String PATH = System.getProperty("user.dir") + File.separator + "library" + File.separator;
    /**
     * The logger is looked up by a literal string, so renaming or moving the class does not change
     * the log category.
     */
    private static Category log = Category.getInstance("lordano.io.AvantesLib");

    /**
     * There is no loaded-once guard, so every construction calls System.load on both files again.
     */
    public AvantesLib() {
        super();
        if (!loadLibraries()) {
            throw new LordaNoException("Cannot find or load library",
                    "Please that the libraries are located",
                    "In the library directory of your installation");
        }
    }

    /**
     * Both loads share one try block, so if AS161.dll fails, as_io.dll is never attempted.
     */
    private static boolean loadLibraries() {
        boolean status = true;
        log.info("Loading libraries");
        // System.load needs an absolute path; PATH is built from user.dir at class load, so it
        // depends on the directory the JVM was started from.
        try {
            System.load(
                    PATH +"AS161.dll");
            System.load(
                    PATH + "as_io.dll");
        } catch (Exception e) {
            log.error("Problem loading dll library", e);
            status = false;
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so the previous catch misses it;
            // a missing or unloadable DLL ends up here.
            log.error("Problem loading dll library", e);
            status = false;
        }
        // This is true only when both loads returned normally, and false when either threw an
        // Exception or a link error.
        return status;
    }
    /** 0 */
    public static final int SUCCESS = 0;
    /** 256 */
    public static final int UNCONFIGURED_DEVICE_OFFSET = 256;
    /** -1 */
    public static final int INVALID_PARAMETER = -1;
    /** -2 */
    public static final int INVALID_PIXEL_RANGE = -2;
    /** -3 */
    public static final int NO_INT_DELAY_SUPPORT = -3;
    /** -1000 */
    public static final int DEVICE_NOT_FOUND = -1000;
    /** -1001 */

    public static final int MEAS_NOT_ALLOWED = -1001;
    /** -1011 */
    public static final int INVALID_MEAS_DATA = -1011;
    /** -1012 */
    public static final int MEAS_INTERVAL_TOO_SHORT = -1012;
    /** -1100 */
    public static final int INVALID_CHANNEL_ID = -1100;
    /** -1101 */
    public static final int DEVICE_RET_UNKNOWN_ERROR = -1101;
    /** -1102 */
    public static final int INVALID_PASSWORD = -1102;
    /** -1103 */
    public static final int ERROR_IN_COMMUNICATION = -1103;

    //driver defines
    /** 1000 */
    public static final long INVALID_AVS_HANDLE_VALUE = 1000;

    /** number of fit coefficients, 5U; */
    public static final int NR_FIT_COEF = 5;

    /** 64U; */
    public static final int VERSION_LEN = 64;

    /** maximum number of available channels */
    public static final int MAX_NR_CHANNELS = 8;

    //DLL defines
    /** 2048 */
    public static final int MAX_NR_PIXELS_PER_CHANNEL = 2048;
    /** 10U; */
    public static final int AVS_SERIAL_LEN = 10;

    /**
     * Each native method is bound to its DLL symbol on its first call; calling one before the
     * libraries have loaded throws UnsatisfiedLinkError.
     */
    public native int AVS_Init(int port);

    public native int AVS_Default_Init();

    public native int AVS_Done();

    public native int AVS_Measure(int handle, int wParam);

    /**
     * The caller allocates the output array; the Java side does not check its length against the
     * device's pixel count.
     */
    public native int AVS_GetLambda(byte deviceId, double[] lambda);

    public native int AVS_GetScopeData(byte deviceId, double[] scopeData);

    /**
     * The result goes into numPixels[0], the same single-element out-parameter pattern used by the
     * other getters.
     */
    public native int AVS_GetNumPixels(short[] numPixels);

    public native int AVS_GetNumChannels(byte[] numChannels);

    public native int AVS_GetGain(byte channelId, float[] gain);

    public native int AVS_GetWLCoef(byte deviceId, float[] coefficients);

    /**
     * Two overloads: this one returns a status and fills two one-element arrays, while the next
     * returns the pair as an array and gives no status code.
     */
    public native int AVS_GetStartStopPixel(byte channelId, short[] startPixel, short[] stopPixel);
    public native short[] AVS_GetStartStopPixel(byte channelId);

    /**
     * The native side fills detectorName; main passes a 20-char buffer.
     */
    public native int AVS_GetDetectorType(byte[] detectorId, char[] detectorName);

    public native int AVS_GetSerialNumber(byte[] serialNumber);

    public native int AVS_GetOffset(byte channelId, float[] offset);

    public native int AVS_GetDigIn(byte[] digIn);

    /**
     * Unlike the getters, these setters take a password string that is passed to the native call.
     */
    public native int AVS_SetGain(byte channelId, float gain, String password);

    public native int AVS_SetOffset(byte channelId, float offset, String password);

    public native int AVS_SetWLCoef(byte channelId, float[] coefficients, String password);

    public native int AVS_SetStartStopPixel(byte channelId, short startPixel, short stopPixel, String password);

    public native int AVS_SetNumChannels(byte numChannels, String password);

    public native int AVS_SetNumPixels(short numPixels, String password);

    public native int AVS_SetDigOut(byte digOut, boolean enable);

    public native int AVS_SetPixelSelection(byte channelId, short startPixel, short stopPixel);

    public native int AVS_SetExternalTrigger(boolean enable);

    public native int AVS_SetStrobeControl(short delay);

    public native int AVS_SetFixedStrobe(boolean enable);

    public native int AVS_CorrectDynamicDark(boolean enable, short delay);

    public native int AVS_PollScan();

    public native int AVS_SetSaturationDetection(byte oneCh);

    public native int AVS_GetSaturatedPixels(byte channelId, short[] satPixels);

    public native int AVS_MeasureByInterval(short measInterval, short avgLoops, short delay);

    /**
     * Returns void, so a failure to stop cannot be seen from Java.
     */
    public native void AVS_StopInterval();

    public native int AVS_SetSmoothing(byte Channel, short SmoothPix, byte smFunction);

    /**
     * Needs the DLLs and a device; it only logs each return code and never stops on an error.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        log.info("Starting AvantesLib: loading libarries");
        AvantesLib myLib = new AvantesLib();

        log.info("calling AVS_Default_Init()");
        // Runs first so that the queries after it have an initialized driver to talk to.
        int ret = myLib.AVS_Default_Init();
        log.info("Return= " + ret);

        /*
         *AVS_GetNumPixels
         */
        short[] numPix = new short[1];
        // Java already zero-fills new arrays; this assignment only makes the starting value
        // explicit.
        numPix[0] = 0;

        log.info("calling AVS_GetNumPixels)");
        ret = myLib.AVS_GetNumPixels(numPix);
        log.info("Return= " + ret + " Num Pixels= " + numPix[0]);

         /*
         * AVS_GetNumChannels(*numCh)
         */

        byte[] numChannels = new byte[1];
        numChannels[0] = 0;

        log.info("calling AVS_GetNumChannels)");
        ret = myLib.AVS_GetNumChannels(numChannels);
        log.info("Return= " + ret + " Channels= " + numChannels[0]);

         /*
         * AVS_GetGain
         */
        float[] gain = new float[1];
        gain[0] = 0;

        log.info("calling AVS_GetGain)");
        ret = myLib.AVS_GetGain((byte) 0, gain);
        log.info("Return= " + ret + " Gain= " + gain[0]);

         /*
         * GetWLCoef
         */
        float[] coef = new float[5];
        // The five-element array and the five-pass loop match the value of NR_FIT_COEF.
        log.info("calling  AVS_GetWLCoef)");
        ret = myLib.AVS_GetWLCoef((byte) 0, coef);
        log.info("Return= " + ret);
        for (int i = 0; i < 5; i++) {
            log.info("Coeff[ " + i + "]= " + coef[i]);
        }

          /*
         * GetStartStop Pixel
         */
        short[] startPix = new short[1];
        // The same two arrays are reused for the read before the set and the read after it.
        short[] endPix = new short[1];
        log.info("calling  AVS_GetStartStopPixel)");
        ret = myLib.AVS_GetStartStopPixel((byte) 0, startPix, endPix);
        log.info("Return= " + ret);
        log.info("Start pixel= " + startPix[0] + " End Pixel= " + endPix[0]);

        /*  Set StartStop Pixel*/

        log.info("calling   AVS_SetStartStopPixel=[0,1618])");
        // Sets channel 0 to the pixel range 0..1718 using the password-protected setter.
        ret = myLib.AVS_SetStartStopPixel((byte) 0, (short) 0, (short) 1718, "<device-password>");
        log.info("Return= " + ret);

        /* Now Check the setting  - call GetStart Stop*/
        log.info("Checking  Start-Stop setting- calling  AVS_GetStartStopPixel)");
        // Reading back with the same call shows whether the device accepted the new range.
        ret = myLib.AVS_GetStartStopPixel((byte) 0, startPix, endPix);
        log.info("Return= " + ret);
        log.info("Start pixel= " + startPix[0] + " End Pixel= " + endPix[0]);

        /* Set Pixel selection*/
        log.info("Set Pixel selection");
        // Selects pixels 0..1066 on channel 0; the status goes into ret2 so that ret still holds
        // the last start/stop result.
        int ret2 = myLib.AVS_SetPixelSelection((byte) 0, (short) 0, (short) 1066);
        log.info("Return= " + ret2);

        /* Now call GetDetectorType*/
        log.info("calling   AVS_GetDetectorType");
        byte[] detectorId = new byte[1];
        char[] detectorName = new char[20];
        ret = myLib.AVS_GetDetectorType(detectorId, detectorName);
        log.info("Return= " + ret);
        log.info("Detector id= " + detectorId[0] + "; Name= " + String.valueOf(detectorName));
        
        // TEST SMOOTHING
        log.info("Trying to set smoothing parameter=AVS_SetSmoothing(0,6,0 ) ");
        // Arguments are channel 0, 4 smoothing pixels and smoothing function 0.
        ret2 = myLib.AVS_SetSmoothing( (byte) 0, (short) 4, (byte) 0);
        log.info("Smoothing ret= " + ret2 );

        //-- CLOSING DRIVER
        log.info("Calling AVS_Done= ");
        ret = myLib.AVS_Done();
        log.info("ret= " + ret);
    }
}
