package lordano.io;

import java.io.IOException;
import java.util.Map;

import org.jdom.Element;

public interface AdapterIO {

    public static final String WL_CALIBRATION_TAG = "wavelength_calibration";
    public static final String PROPERTY_COEFFICIENTS = "coefficient";
    public static final String PROPERTY_NUM_DARK_PIXELS = "dark_pixels";
    public static final String PROPERTY_NUM_PIXELS = "num_pixels";
    public static final String PROPERTY_MAX_INTENSITY = "max_intensity";
    /**
     * Minimum integration time for the spectrometer
     */
    public static final String PROPERTY_TIME_MINIMUM = "min_time";
    /**
     * Maximum integration time for the spectrometer
     */
    public static final String PROPERTY_TIME_MAXIMUM = "max_time";
    public static final String PROPERTY_FIRMWARE_VERSION = "firmware";
    public static final String PROPERTY_SERIAL_NUMBER = "SerialNumber";
    public static final String PROPERTY_ACTUAL_INTEGRATION_TIME = "actual_integration_time";
    /**
     * Minimum value of the variable affecting reflectance/absorbance measurements
     */
    public static final String PROPERTY_MIN_VARIABLE = "min_variable";
    /**
     * Maximum value of the variable affecting reflectance/absorbance measurements.
     */
    public static final String PROPERTY_MAX_VARIABLE = "max_variable";
    /**
     * Sets the variable affecting reflectance/absorbance measurements
     */
    public static final String PROPERTY_VARIABLE = "variable";
    /**
     * Sets the offset of the signal.
     */
    public static final String PROPERTY_SIGNAL_OFFSET = "signal_offset";
    public static final String PROPERTY_TEMPERATURE_CORRECTION = "temp_correction";
    public static final String PROPERTY_CHANNEL_INDEX = "channel_index";
    public static final String PROPERTY_HIGH_SENSITIVITY = "high_sensitivity";
    public static final String PROPERTY_NL_CORR = "nl_correction";
    public static final String PROPERTY_END_PIXEL = "end_pixel";
    /**
     * Mode values for setSensitivityMode and getSensitivityMode.
     */
    public static final int HIGH_SENSITIVITY = 0;
    public static final int HIGH_DYNAMIC_RANGE = 1;
    public static final String MES_PARAMETER = "mes_parameter";

    boolean setMesConditions(Element mesElem);

    Element getMesConditions();

    /**
     * Returns the spectrum as an array of <b>nP</b> intensity values.
     */
    float[] measure(int nP);

    float[][] measureChannels();

    /**
     * Sets various properties of the adapter
     */
    void setProperties(String prop, Object value);

    /**
     * Gets various properties of the adapter
     */
    Object getProperties(String prop);

    void initSpecChannel(int spectrometerNum, int channelNumber) throws IOException;

    void initSpecChannel(String serialNum, int channelNumber) throws IOException;

    Map getSpectrometersAndChannels();

    boolean isInteractive();

    boolean closeSpectrometer();

    int getNumberSpectrometers();

    void setDarkCurrentCorrection(boolean correct);

    boolean hasDarkCurrentCorrection();

    public boolean hasNonLinearityCorrection();

    int getChannelIndex();

    String getSerialNumber();

    double getTotalWaitTime();

    /**
     * Whether the adapter requires background (dark current) correction.
     */
    public boolean isBackCorrectionRequired();

    double getActualIntegrationTime();

    /**
     * Whether the adapter supports a sensitivity mode.
     */
    public boolean isSupportSensitivityMode();

    /**
     * Sets the sensitivity mode.
     *
     * @return false if the mode is not set.
     */
    public boolean setSensitivityMode(int mode);

    public int getSensitivityMode();

    String[] getAvailableModes();

    void setBackgroundReference(double[] dArray);

    /**
     * Returns whether the timeout in milliseconds was accepted.
     */
    public boolean setTimeout(int ms);

}
