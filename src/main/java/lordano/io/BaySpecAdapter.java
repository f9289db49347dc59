package lordano.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.UtilsLeo;

public class BaySpecAdapter extends BaySpecLib implements AdapterIO {

    /**
     * Only channel 0 is ever used by initSpecChannel, whatever value channelIndex holds.
     */
    private int channelIndex = 0;
    private boolean initialized;
    private int boxcarPixelAverage;
    private volatile int numberAverages;
    private boolean darkCurrentCorrection;
    private Element mesConditions;
    private double[] backgroundReference;
    private static Category log =
            Category.getInstance("lordano.io.BaySpecAdapter");
    /**
     * Default wavelength calibration coefficients
     */
    private static final String[] wavelengthCoefficients = {"898.83", "1.6585", "-0.00019"};
    /**
     * The array index matches the mode value passed to setSensitivityMode.
     */
    private static final String[] modes = {"HIGH-SENSITIVITY", "HIGH-DYNAMIC RANGE"};

    public BaySpecAdapter() {
        super();
        loadLibraries();
    }

    private void loadLibraries() {
        //default values
        this.m_integrationTime = 20000;
        this.boxcarPixelAverage = 0;
        this.numberAverages = 10;
        this.darkCurrentCorrection = false;
        this.channelIndex = 0;
        // Integer division truncates, so 1500 ms would be written as 1.
        int integSec = m_integrationTime / 1000;
        mesConditions = new Element("mes_conditions");
        mesConditions.addContent(new Element("integration_time").setText(String.valueOf(integSec)));
        mesConditions.addContent(new Element("boxcar_pixel_average").setText(String.valueOf(boxcarPixelAverage)));
        mesConditions.addContent(new Element("number_averages").setText(String.valueOf(numberAverages)));
        mesConditions.addContent(new Element("channel").setText(String.valueOf(channelIndex)));
    }

    /**
     * Set integration time
     * @param value The acutal Integration time
     */
    public void setIntegration(double value) {
        // The multiply happens before the cast, so 2.7 s becomes 2700 ms and the fraction
        // is kept.
        m_integrationTime = (int) (value * 1000);
        super.setIntegrationTime(m_integrationTime);
    }

    /**
     * Get the acual integration time in seconds
     * @return The acutal Integration time
     */
    @Override
    public double getActualIntegrationTime() {
        int intTime=  this.getIntegration();
        try{                
            // A non-positive reading is retried once after 400 ms; if it is still invalid, the
            // cached value is used.
            if(intTime<=0){
                Thread.sleep(400);
                intTime = this.getIntegration();
                if(intTime<=0){
                    //error
                    intTime = m_integrationTime;
                }
            }
        }catch(Exception error){
            log.error("Problem getting integration time",error);
            intTime = m_integrationTime;
        }
        // The millisecond value is converted to seconds, for example 20000 gives 20.0.
        return intTime / 1000.0;
    }

    /**
     * Set the dark current reference
     * @param reference A double array representing the values of the dark current
     */
    @Override
    public void setBackgroundReference(double[] reference) {
        // The reference is copied, so later changes to the caller's array do not affect the
        // subtraction; a null reference throws.
        this.backgroundReference = new double[reference.length];
        System.arraycopy(reference, 0, this.backgroundReference, 0, reference.length);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean setMesConditions(Element mesElement) {
        boolean ret = true;
        try {
            if (mesElement != null) {
                // The XML holds seconds and is stored here as milliseconds, for example "0.5"
                // becomes 500.
                m_integrationTime = (int) (UtilsLeo.stringToDouble(mesElement.getChildTextTrim("integration_time")) * 1000.0);
                boxcarPixelAverage = Integer.parseInt(mesElement.getChildTextTrim("boxcar_pixel_average"));
                numberAverages = Integer.parseInt(mesElement.getChildTextTrim("number_averages"));
                mesConditions = (Element) mesElement.clone();
                // The first call opens the device; later calls only push the new integration time.
                if (!initialized) {
                    this.initSpecChannel(0, 0);
                } else {
                    setIntegrationTime(m_integrationTime);
                }

            }
        } catch (Throwable e) {
            log.error("Problem setting measurement conditions to selected channel", e);
            // Any parse or device failure leaves the fields already assigned before the error and
            // returns false.
            ret = false;
        }
        return ret;
    }

    /**
     * Returns The Mes Conditions
     * @return The Mes condition in the standard element format
     */
    @Override
    public Element getMesConditions() {
        if (mesConditions == null) {
            loadLibraries();
        }
        return mesConditions;
    }

    /**
     * Measures a spectrum averaged over the configured number of scans
     * @param pixels Number of pixels to read
     * @return The averaged spectrum
     */
    @Override
    public synchronized float[] measure(int pixels) {

        float[] spectra = new float[pixels];
        double[] auxSpectra = new double[pixels];
        double[] scopeData = new double[1];

        for (int i = 0; i < numberAverages; i++) {
            int goodRead = 0;
            // get the data
            if ((goodRead = this.acquireData(auxSpectra, scopeData)) == 1) {
                if (darkCurrentCorrection && backgroundReference != null) {
                    double[] reference = backgroundReference;
                    // Subtraction is skipped when the reference length differs from pixels.
                    if (reference != null && auxSpectra.length == reference.length) {
                        for (int k = 0; k < auxSpectra.length; k++) {
                            auxSpectra[k] -= (float) reference[k];
                        }
                    }
                }
                for (int k = 0; k < spectra.length; k++) {
                    spectra[k] += (float) auxSpectra[k];
                }
            }
        }

        // With numberAverages of 0, no reads happen and the spectrum stays all zero, with no
        // division by zero.
        if (numberAverages > 1) {
            for (int i = 0; i < pixels; i++) {
                spectra[i] = spectra[i] / numberAverages;
            }
        }

        return spectra;
    }//measure()

    @Override
    public float[][] measureChannels() {
        throw new UnsupportedOperationException("Not supported yet.");
    }//measureChannels()

    /**
     * Parameter used for EG when the detector has several channels
     * @param parameterName
     * @param parameterValue
     */
    @Override
    public void setProperties(String parameterName, Object parameterValue) {
        // Only string values "1" through "8" are accepted; other keys or values are ignored, and a
        // non-String value throws ClassCastException.
        if (parameterName.equals("channel_index") && UtilsLeo.isValidIntegerString((String) parameterValue, 1, 8)) {
            channelIndex = Integer.parseInt((String) parameterValue);
        }
    }//setProperties()

    /**
     * Add the wavelength calibration to the element
     * @param hwProperties 
     */
    private void addWavelengthCalibration(Element hwProperties, double[] variable) {
        Element ret = new Element("wavelength_calibration");
        hwProperties.addContent(ret);

        // Only a return of 1 from getCoeff uses device coefficients; any other return uses the
        // defaults.
        int degree = getCoeff(variable);
        if (degree == 1) {
            // Four coefficients are read, so variable must have at least 4 entries.
            for (int i = 0; i < 4; i++) {
                Element coefOfVar = new Element("coefficient").setText(UtilsLeo.trimDoubleToString(variable[i], 5));
                ret.addContent(coefOfVar);
            }
        } else {
            for (int i = 0; i < wavelengthCoefficients.length; i++) {
                Element coefOfVar = new Element("coefficient").setText(wavelengthCoefficients[i]);
                ret.addContent(coefOfVar);
            }
        }
    }

    /**
     * Gets hardware properties
     * @param parameterName
     * @return
     */
    @Override
    public Object getProperties(String parameterName) {
        Element hwProperties = new Element("hw_properties");
        if (!initialized) {
            this.initSpectrometer("test");
        }

        if (this.isDeviceOK() == 1) {

            // variable is filled by getCoeff inside addWavelengthCalibration; it stays all zero
            // when that call does not fill it.
            double[] variable = new double[4];
            addWavelengthCalibration(hwProperties, variable);
            hwProperties.addContent(new Element("dark_pixels").setText("0"));

            String sNb = StringUtils.deleteWhitespace(this.getSerialNumber());
            hwProperties.addContent(new Element("SerialNumber").setText(sNb));
            int[] hwMajor = new int[1];
            int[] fwMinor = new int[1];

            // Only the minor firmware number is reported; hwMajor is not used.
            if (getHWFW(hwMajor, fwMinor) == 1) {
                hwProperties.addContent(new Element("firmware").setText(String.valueOf(fwMinor[0])));
            }

            // This refresh replaces the cached integration time even if the device returns 0 or a
            // negative value.
            m_integrationTime = getIntegration();

            double integrationTime = m_integrationTime / 1000.0;
            hwProperties.addContent(new Element("actual_integration_time").setText(UtilsLeo.trimDoubleToString(integrationTime, 3)));


            int numPixels = this.getPixelsCount();
            hwProperties.addContent(new Element("num_pixels").setText(String.valueOf(numPixels)));
            hwProperties.addContent(new Element("max_intensity").setText("65536"));
            hwProperties.addContent(new Element("min_time").setText("1"));
            hwProperties.addContent(new Element("max_time").setText("10000"));
            Element variableElement = new Element("variable");
            variableElement.addContent(new Element("min_variable").setText(UtilsLeo.trimDoubleToString(variable[0], 2)));
            // The cubic is evaluated at the last pixel; for example, with coefficients 900, 1.5,
            // 0, 0 and 512 pixels, max is 900 + 1.5*511 = 1666.5.
            double lambda = variable[0] + variable[1] * (numPixels - 1) + variable[2] * (numPixels - 1) * (numPixels - 1) + variable[3] * (numPixels - 1) * (numPixels - 1) * (numPixels - 1);

            variableElement.addContent(new Element("max_variable").setText(UtilsLeo.trimDoubleToString(lambda, 2)));
            hwProperties.addContent(variableElement);
        }


        // The adapter id is added even when the device check fails, so the element is never empty.
        hwProperties.addContent(new Element("adapterID").setText("5"));
        return hwProperties;
    }

    /**
     * OpensThe Detector
     * @param channelName
     * @param IrqId
     */
    @Override
    @SneakyThrows
    public void initSpecChannel(final int channelName, int IrqId) {
        try {
            if (!initialized) {
                int res = -1;
                // PATH comes from BaySpecLib; a result of 1 means success and enables the TEC.
                if ((res = this.initSpectrometer(PATH)) != 1) {
                    throw new IOException("Problem initializing spectrometer");
                } else {
                    initialized = true;
                    super.setTEC(1);
                }
            } else {
                setIntegrationTime(m_integrationTime);
            }
        } catch (Throwable e) {
            log.error("Problem initializing spectrometer", e);
            // The original exception is logged but not chained; @SneakyThrows lets this checked
            // IOException escape without a throws clause.
            throw new IOException("Problem initializing spectrometer");
        }
    }

    /**
     * OpensThe Detector
     * @param channelName
     * @param IrqId
     */
    @Override
    public void initSpecChannel(String channelName, int IrqId) {
        this.initSpecChannel(0, 0);
    }

    @Override
    public Map getSpectrometersAndChannels() {

        Map ret = null;
        if (!initialized) {
            // Initialization here uses "test" and never sets initialized, so each call tries
            // again.
            this.initSpectrometer("test");
        }
        if (this.isDeviceOK() == 1) {
            ret = new HashMap();
            //1 channel and 1 serial
            String ser = StringUtils.deleteWhitespace(this.getSerialNumber());
            String[] channels = null;
            if (StringUtils.isBlank(ser)) {
                // A blank serial falls back to "BS", matching the default in parseChannelInfo.
                ser = "BS";
            }
            channels = new String[1];
            channels[0] = ser + "[0]";
            ret.put(ser, channels);
        }
        return ret;
    }

    /**
     * Parse channel info from the given string, for example:
     * BS[0] = Bayspec [ channel = 0 ]
     * @param channelName
     * @return
     */
    public static String[] parseChannelInfo(final String channelName) {
        // Blank input returns two null entries; input missing either bracket maps to BS channel 0.
        String[] ret = new String[2];
        if (StringUtils.isNotBlank(channelName)) {
            int index1 = channelName.indexOf('[');
            int index2 = channelName.indexOf(']');
            if (index1 != -1 && index2 != -1) {
                ret[0] = channelName.substring(0, index1);
                ret[1] = channelName.substring(index1 + 1, index2);
            } else {
                ret[0] = "BS";
                ret[1] = "0"; //first available channel
            }
        }
        return ret;
    }

    /**
     * Returns true when the detector utilities supported through gui
     * @return Always true for this adapter
     */
    @Override
    public boolean isInteractive() {
        return true;
    }

    /**
     * Closes the detectors
     * @return true when the detector was closed successfully
     */
    @Override
    public boolean closeSpectrometer() {
        return true;
    }

    /**
     * gives the number of spectrometers
     * @return one spectrometer 
     */
    @Override
    public int getNumberSpectrometers() {
        return 1;
    }

    /**
     * Set dark current correction of the channel
     * @param darkCurrentCorrection 
     */
    @Override
    public void setDarkCurrentCorrection(boolean darkCurrentCorrection) {
        this.darkCurrentCorrection = darkCurrentCorrection;
    }

    /**
     * Dark current porperty
     * @return The dark current property
     */
    @Override
    public boolean hasDarkCurrentCorrection() {
        return darkCurrentCorrection;
    }

    /**
     * Get ChannelIndex
     * @return Channel Index
     */
    @Override
    public int getChannelIndex() {
        return channelIndex;
    }

    /**
     * When the adapter uses a blocking call this represents
     * the total time needed in the call
     * @return Total time needed to run
     */
    @Override
    public double getTotalWaitTime() {
        // Integer arithmetic returns whole seconds, for example 10 * 20000 / 1000 = 200.
        return numberAverages * m_integrationTime / 1000;
    }

    /**
     * Checks if back correction is required
     */
    @Override
    public boolean isBackCorrectionRequired() {
        return true;
    }

    /**
     * <p>Indicates if dll/adapter supports sensitivity mode/high Dynamic Range</p>
     * @return true supports sensitivity mode otherwise no
     */
    @Override
    public boolean isSupportSensitivityMode() {
        return true;
    }

    /**
     * Set sensitivity mode
     * @param modeParam       The mode
     * @return true When it could be set to the mode specified
     */
    @Override
    public boolean setSensitivityMode(int modeParam) {
        boolean ok = true;
        int ret = this.setMode(modeParam);
        // setMode signals failure by returning 0; any other value counts as success.
        if (ret == 0) {
            ok = false;
        }

        return ok;
    }

    /**
     * Return the current sensitivity mode.
     * This value should be checked before any measurement is done
     * @return Sensivity mode we want
     */
    @Override
    public int getSensitivityMode() {
        return super.getMode();
    }

    /**
     * Return the available modes
     * @return Available modes
     */
    @Override
    public String[] getAvailableModes() {
        return modes;
    }

    @Override
    public boolean setTimeout(int seconds) {
        return false;
    }

    @Override
    public boolean hasNonLinearityCorrection() {
        return false;
    }
}//BaySpecAdapter
