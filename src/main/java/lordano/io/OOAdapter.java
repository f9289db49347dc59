/*
 * Drives a spectrometer through native methods backed by two DLLs loaded once per JVM from the
 * library folder under the user directory. A five-slot short array holds the acquisition settings;
 * it is handed whole to the native measure call and kept in step with an XML element that callers
 * read and replace through getMesConditions and setMesConditions. Calibration coefficients travel
 * between that native layer and XML in a fixed thirteen-float order, read by getProperties and
 * written by setProperties. Most other interface methods return fixed answers.
 */
package lordano.io;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class OOAdapter implements AdapterIO {
    private static Category logger = Category.getInstance("lordano.io.OOAdapter");
    /**
     * Slots are integration time, boxcar pixel average, number of averages, dark-current flag (1
     * on, 0 off) and channel, in that order, as the constructor and setMesConditions fill them.
     */
    private short[] settings = null;
    /**
     * Static so that once loading succeeds, later instances skip loadLibraries.
     */
    private static boolean dllLoaded = false;
    private int channelIndex;
    private double[] backgroundReference;
    /**
     * Mirrors slots 0, 1, 2 and 4 of settings; the dark-current flag in slot 3 has no element
     * here.
     */
    private Element mesConditions;
    public static String PROPERTY_COEFFICIENTS = "coeff";
    public final static String PATH = Constants.USER_DIR + File.separator + "library" + File.separator;

    public OOAdapter() {
        // Defaults give 20 for integration time, 4 for boxcar, 2 averages, dark correction on and
        // channel 0.
        settings = new short[5];
        settings[0] = (short) 20;
        settings[1] = (short) 4;
        settings[2] = (short) 2;
        settings[3] = (short) 1;
        settings[4] = (short) 0;
        mesConditions = new Element("mes_conditions");
        mesConditions.addContent(new Element("integration_time").setText(String.valueOf(settings[0])));
        mesConditions.addContent(new Element("boxcar_pixel_average").setText(String.valueOf(settings[1])));
        mesConditions.addContent(new Element("number_averages").setText(String.valueOf(settings[2])));
        mesConditions.addContent(new Element("channel").setText(String.valueOf(settings[4])));
        logger.info("OOAdapter is created");
        // The libraries must be loaded before any native method runs, so this happens on first
        // construction.
        if (!dllLoaded) {
            loadLibraries();
        }
    }

    public double getTotalWaitTime() {
        double dm = 0;
        if (settings != null) {
            if (settings.length > 0) {
                // Integration time times number of averages; with the defaults 20 * 2 gives 40.
                dm = settings[0] * settings[2];
            }
        }
        return dm;
    }

    @Override
    public int getChannelIndex() {
        return channelIndex;
    }

    @Override
    public String getSerialNumber() {
        return "";
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void setDarkCurrentCorrection(boolean darkCurrentCorrection) {
        settings[3] = (short) (darkCurrentCorrection ? 1 : 0);
    }

    @Override
    public boolean setSensitivityMode(int mode) {
        return false;
    }

    @Override
    public int getSensitivityMode() {
        return 1;
    }

    @Override
    public boolean isSupportSensitivityMode() {
        return false;
    }

    @Override
    public String[] getAvailableModes() {
        return null;
    }

    @Override
    public boolean hasDarkCurrentCorrection() {
        return settings[3] == 1;
    }

    @Override
    public void initSpecChannel(int numSpec, int channel) {
        // numSpec is ignored; the channel goes both to channelIndex and to settings slot 4, which
        // the native measure call receives.
        channelIndex = channel;
        settings[4] = (short) channel;
    }

    @Override
    public void initSpecChannel(String serialNumber, int channel) {
    }

    @Override
    public Map getSpectrometersAndChannels() {
        return null;
    }

    @Override
    public boolean closeSpectrometer() {
        return false;
    }

    @Override
    public Object getProperties(String id) {
        // Any id other than the coefficients key yields this element with no children.
        Element coefficients = new Element("hw_properties");
        if (id.equals(PROPERTY_COEFFICIENTS)) {
            // The serial buffer and coefficient array are pre-filled, so any entry the native call
            // leaves untouched reads as '0' or 0.0.
            char[] serialNumber = new char[16];
            Arrays.fill(serialNumber, '0');

            float[] coeff = new float[13];
            Arrays.fill(coeff, 0.0f);
            try {
                getCoefficients(serialNumber, coeff);
                StringBuffer buffer = new StringBuffer();
                for (int ii = 0; ii < coeff.length; ii++) {
                    buffer.append(coeff[ii]);
                    buffer.append(Constants.SEPARATOR);
                }
                System.out.println("Properties: ");
                System.out.println(buffer.toString());
            } catch (Exception e) {
                logger.error("Problem getting coefficients from the spectrometer", e);
                // A native failure gives null rather than a partial element.
                return null;
            }
            coefficients.addContent(new Element("serialNum").setText(String.copyValueOf(serialNumber)));
            // Indexes 0 to 3 hold the wavelength terms, 4 the SLCoefficient and 5 to 12 NL0 to
            // NL7; setProperties reads them back in the same order.
            coefficients.addContent(new Element("WLIntercept").setText(String.valueOf(coeff[0])));
            coefficients.addContent(new Element("WLFirst").setText(String.valueOf(coeff[1])));
            coefficients.addContent(new Element("WLSecond").setText(String.valueOf(coeff[2])));
            coefficients.addContent(new Element("WLThird").setText(String.valueOf(coeff[3])));
            coefficients.addContent(new Element("SLCoefficient").setText(String.valueOf(coeff[4])));
            coefficients.addContent(new Element("NL0").setText(String.valueOf(coeff[5])));
            coefficients.addContent(new Element("NL1").setText(String.valueOf(coeff[6])));
            coefficients.addContent(new Element("NL2").setText(String.valueOf(coeff[7])));
            coefficients.addContent(new Element("NL3").setText(String.valueOf(coeff[8])));
            coefficients.addContent(new Element("NL4").setText(String.valueOf(coeff[9])));
            coefficients.addContent(new Element("NL5").setText(String.valueOf(coeff[10])));
            coefficients.addContent(new Element("NL6").setText(String.valueOf(coeff[11])));
            coefficients.addContent(new Element("NL7").setText(String.valueOf(coeff[12])));
        }

        return coefficients;
    }

    @Override
    public float[] measure(int scans) {
        // The array length sets how many points the native call can fill; on failure it is
        // returned still all zeros.
        float[] values = new float[scans];
        Arrays.fill(values, 0f);
        try {
            measure(settings, values);
        } catch (Exception e) {
            logger.error("Problem acquiring data", e);
        }
        return values;
    }

    @Override
    public float[][] measureChannels() {
        return null;
    }

    @Override
    public Element getMesConditions() {
        return mesConditions;
    }

    @Override
    public double getActualIntegrationTime() {
        // Returns the stored integration time without asking the device.
        return settings[0];
    }


    @Override
    public boolean setMesConditions(Element mesCond) {
        boolean state = true;
        // A null element changes nothing and still reports success.
        if (mesCond != null) {
            try {
                String strIntTime = mesCond.getChildTextTrim("integration_time");
                // Fields are parsed in order, and a missing or non-numeric one throws
                // NumberFormatException. Values parsed before the failing one stay in settings,
                // while mesConditions keeps its old element and false is returned.
                settings[0] = Short.parseShort(strIntTime);

                String strBPA = mesCond.getChildTextTrim("boxcar_pixel_average");
                settings[1] = Short.parseShort(strBPA);

                String strAvge = mesCond.getChildTextTrim("number_averages");
                settings[2] = Short.parseShort(strAvge);

                String strChannelN = mesCond.getChildTextTrim("channel");
                // A blank channel keeps the current settings slot 4; channelIndex is not touched
                // here in either case.
                if (StringUtils.isNotBlank(strChannelN)) {
                    settings[4] = Short.parseShort(strChannelN);
                }

                mesConditions = mesCond;
            } catch (NumberFormatException nfe) {
                state = false;
            }
        }
        return state;
    }

    private native short measure(short[] settings, float[] values);

    private static boolean loadLibraries() {
        boolean state = true;
        try {
            // OOIDrv32.dll is loaded first, then oo_io.dll, both from PATH.
            System.load(PATH + "OOIDrv32.dll");
            System.load(PATH + "oo_io.dll");
        } catch (Exception ex) {
            logger.error("Problem loading dll library", ex);
            state = false;
        }
        // Set only after both loads are attempted, so a failure leaves the flag false.
        dllLoaded = state;
        return state;
    }

    @Override
    public void setProperties(String id, Object value) {
        if (id.equals(PROPERTY_COEFFICIENTS)) {
            Element coeff = (Element) value;
            String serNumber = coeff.getChildTextTrim("serialNum");
            // The serial number is passed as its own characters and is not padded to the 16
            // characters that getProperties allocates.
            char[] serialNumber = serNumber.toCharArray();
            float[] coff = new float[13];
            try {
                coff[0] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("WLIntercept"));
                coff[1] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("WLFirst"));
                coff[2] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("WLSecond"));
                coff[3] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("WLThird"));
                coff[4] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("SLCoefficient"));
                coff[5] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("NL0"));
                coff[6] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("NL1"));
                coff[7] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("NL2"));
                coff[8] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("NL3"));
                coff[9] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("NL4"));
                coff[10] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("NL5"));
                coff[11] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("NL6"));
                coff[12] = UtilsLeo.stringToFloat(coeff.getChildTextTrim("NL7"));
                setCoefficients(serialNumber, coff);
            } catch (NumberFormatException nfe) {
                logger.error("Problem with the data input", nfe);
                return;
            } catch (Exception e) {
                logger.error("Problem setting coefficients to spectrometer", e);
            }
        }
    }

    private native boolean setCoefficients(char[] ser, float[] val);

    private native boolean getCoefficients(char[] ser, float[] val);

    @Override
    public int getNumberSpectrometers() {
        return 1;
    }

    @Override
    public boolean isBackCorrectionRequired() {
        return false;
    }

    public static void main(String[] str) {
        Handler.instance().configureLog();
        OOAdapter adapter = new OOAdapter();
        // Requests 2048 points with the default settings and logs each value.
        float[] meas = adapter.measure(2048);
        if (meas != null) {
            for (int ii = 0, max = meas.length; ii < max; ii++) {
                logger.info(new StringBuilder("Point# ").append(ii).append(" = ").append(meas[ii]).toString());
            }
        }

    }

    @Override
    public void setBackgroundReference(double[] BkgD) {
        // Copied, so later changes to the caller's array do not reach this adapter.
        backgroundReference = new double[BkgD.length];
        System.arraycopy(BkgD, 0, backgroundReference, 0, BkgD.length);
    }


    @Override
    public boolean setTimeout(int timeout_ms) {
        return false;
    }

    @Override
    public boolean hasNonLinearityCorrection() {
        return false;
    }
}
