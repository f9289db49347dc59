/*
 * Drives a Python module, SN_library, from Java through a Jep SharedInterpreter. The constructor
 * installs ClassInquirerJep, prepends the library directory to sys.path and imports the module as
 * sn_lib. Calls communicate through Python globals: selectSpectrometer and acquireData bind
 * "spectrometer", which setUpdate, the serial, integration, coefficient, pixel, wavelength and
 * close calls then read. One of those two must therefore run first, as main does with acquireData.
 * JepException is logged, and each method returns a default such as 0, null, false or zeros.
 */
package lordano.io;

import java.util.ArrayList;

import jep.Interpreter;
import jep.JepConfig;
import jep.JepException;
import jep.NDArray;
import jep.SharedInterpreter;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;

public class StellarNetLibPy {

    private static final Category log = Category.getInstance(StellarNetLibPy.class);

    /**
     * Holds the Python globals that persist between calls.
     */
    private Interpreter interpreter;

    public StellarNetLibPy() {
        if (!initInterpreter()) {
            throw new LordaNoException("Cannot find or load Python module",
                    "Please check that SN_library.py libraries is located",
                    "In the library directory of your installation");
        }
    }

    private boolean initInterpreter() {
        boolean loaded = true;
        try {
            JepConfig config = new JepConfig();
            // The config has to be set before the first SharedInterpreter is constructed.
            config.setClassEnquirer(ClassInquirerJep.getInstance());
            SharedInterpreter.setConfig(config);

            interpreter = new SharedInterpreter();
            if (addLibraryPath()) {
                interpreter.exec("import SN_library as sn_lib");
            } else {
                loaded = false;
            }
        } catch (JepException e) {
            loaded = false;
            log.error("Problem loading SN_library.py module", e);
        }
        return loaded;
    }

    private boolean addLibraryPath() {
        boolean loaded = true;
        try {
            interpreter.exec("import sys");
            // Inserting at position 0 makes this directory the first place Python looks when
            // importing sn_lib.
            interpreter.exec("sys.path.insert(0, 'C:/TFProbe/Development/library/StellarNet')");
        } catch (JepException e) {
            loaded = false;
            log.error("Problem appending library path", e);
        }
        return loaded;
    }

    public int SN_numberSpectrometers() {
        int numberSpectro = 0;
        try {
            Object obj = interpreter.getValue("sn_lib.getNumberSpectrometers()");
            if (obj != null) {
                // Python integers arrive as Long and are narrowed to int.
                numberSpectro = ((Long) obj).intValue();
            }
        } catch (JepException e) {
            log.error("Problem finding spectrometer", e);
        }
        return numberSpectro;
    }



    public boolean selectSpectrometer(int channel){
        boolean success=true;
        try {
            interpreter.set("channel", channel);
            // Binds the Python globals "channel" and "spectrometer" for later calls.
            interpreter.exec("spectrometer=sn_lib.getSpectrometer(channel)");

        } catch (JepException e) {
           log.error("Problem selecting spectrometer channel" + channel, e);
           success=false;
        }
 return success;
    }

    // returns 1 when no error occurred, 0 on error
    public int acquireData(int channel, float[] array) {
        int res = 1;
          try {

              interpreter.set("channel", channel);
              // The device is looked up again on every read, so the read uses the requested
              // channel rather than an earlier selection.
              interpreter.exec("spectrometer=sn_lib.getSpectrometer(channel)");


              NDArray<?> spec = (NDArray<?>) interpreter.getValue("sn_lib.readSpectrum(spectrometer)");

              // A null result leaves the buffer untouched and still returns 1.
              if (spec != null) {
                  // This expects an integer array. Any other element type, or a spectrum longer
                  // than the Java buffer, throws inside the general catch and returns 0.
                  int[] wlData= ( int[])spec.getData();
                  if(wlData!=null && wlData.length>0){
                      for (int i = 0; i < wlData.length; i++) {
                          array[i] = wlData[i];
                      }
                  }

              }

        } catch (JepException jepe) {


            res=0;
             log.error("Problem reading spectrometer", jepe);

        }catch(Exception e){
            res=0;
            log.error("Problem reading spectrometer data", e);
        }
        return res;
    }

    public void setUpdate(int numAvg, int boxcar, int temp) {
        try {
            interpreter.set("scansavg", numAvg);
            interpreter.set("smooth", boxcar);
            interpreter.set("tempComp", temp);
            // The Java arguments reach Python by name: numAvg becomes scansavg and boxcar becomes
            // smooth, in the order the module function expects.
            interpreter.exec("sn_lib.updateSpectrometer(spectrometer, smooth, scansavg, tempComp)");
        } catch (JepException e) {
            log.error("Problem updating spectrometer parameters", e);
        }
    }

    public String getSerialNumber() {
        String deviceID = null;
        try {
            interpreter.exec("device_id=sn_lib.getSerialNumber(spectrometer)");
            deviceID = (String) interpreter.getValue("device_id");
            log.info("SpectrometerID=" + deviceID);
        } catch (JepException e) {
            log.error("Problem getting serial number", e);
        }
        return deviceID;

    }


    public boolean setIntegrationTime(int time_ms) {
        boolean success=true;
        try {
            interpreter.set("time_ms",time_ms);
            interpreter.exec("sn_lib.setIntegrationTime(time_ms,spectrometer)");

        } catch (JepException e) {
            log.error("Problem setting integration time", e);
            success=false;
        }
        return success;
    }


    public int getintegrationTime() {
        long intTime = 0;
        try {
            interpreter.exec("time=sn_lib.getIntegrationTime(spectrometer)");
            // The value is read back through a Python global and unboxed from Long.
            intTime = (Long ) interpreter.getValue("time");
        } catch (JepException e) {
            log.error("Problem reading integration time", e);
        }
        return (int) intTime;
    }



    public float[] getwavelengthCoeff() {
        float[] store_coeff = new float[4];
        try {
            interpreter.exec("coeff_info=sn_lib.getWlCoefficients(spectrometer)");
            ArrayList<Double> coeff_info = (ArrayList<Double>) interpreter.getValue("coeff_info");
            // An empty or null list leaves all four coefficients at 0.
            if (coeff_info != null && coeff_info.size() > 0) {
                for (int i = 0; i < 4; i++) {
                    store_coeff[i] = (float) coeff_info.get(i).doubleValue();
                }
            }
        } catch (JepException e) {
            log.error("Problem reading wavelength coefficients", e);
        }
        return store_coeff;
    }


    public int getNumberPixels() {

        int respixels = 0;
        try {
            interpreter.exec("numPix=sn_lib.getNumberPixels(spectrometer)");

            // Unboxed from Long and narrowed to int; the method returns 0 if the exec fails.
            long numPix= (Long) interpreter.getValue("numPix");
            respixels=(int)numPix;

        } catch (JepException e) {
            log.error("Problem reading number Pixels", e);
        }
        return respixels;
    }


    public double getWavelength(int pixel) {
        double respixel = 0.0;
        try {
            interpreter.set("pixel", pixel);
            interpreter.exec("wlth=sn_lib.getWavelength(spectrometer, pixel)");
            // Returns 0.0 if the Python call fails.
            respixel = (Double)  interpreter.getValue("wlth");
        } catch (JepException e) {
            log.error("Problem calculating wavelength", e);
        }
        return respixel;
    }

    public boolean closeSpectrometer(int channel) {
        boolean success=true;
        try {
            // The boolean from selectSpectrometer is not checked; a failure there is logged inside
            // it, and the close is still attempted.
            selectSpectrometer(channel);
            interpreter.exec("sn_lib.closeSpectrometer(spectrometer)");
        } catch (JepException e) {
           log.error("Problem closing spectrometer", e);
           success=false;
        }

        return success;
    }

    public static void main(String args[]) {
        Handler.instance().configureLog();
        StellarNetLibPy StellarNet = new StellarNetLibPy();
        int numberSpec_connected = StellarNet.SN_numberSpectrometers();
        log.info("Number spectrometers=" + numberSpec_connected);
        float[] array = new float[2048];
        // Reading from channel 0 binds "spectrometer", which the following calls depend on.
        StellarNet.acquireData(0, array);
        log.info("Data acquired");
        StellarNet.setUpdate(10, 1, 0);
        log.info("spectrometer updated");
        String sn = StellarNet.getSerialNumber();
        log.info("sn=" + sn);
        StellarNet.setIntegrationTime(40);
        int inttime = StellarNet.getintegrationTime();
        log.info("Integration time=" + inttime);
        float[] coeff=StellarNet.getwavelengthCoeff();
        log.info("Wavelength coeff="+coeff[0]+","+coeff[1]+","+coeff[2]+","+coeff[3]);
        int numberPixels=StellarNet.getNumberPixels();
        log.info("Number of pixels="+numberPixels);
        // The last pixel index is the count minus one, and the wavelength is computed for that
        // pixel.
        double wavelength=StellarNet.getWavelength(numberPixels-1);
        log.info("Max. Wavelength="+wavelength);
        wavelength=StellarNet.getWavelength(0);
        log.info("Min. Wavelength="+wavelength);

        StellarNet.closeSpectrometer(0);
        log.info("spectrometer closed");

    }
}
