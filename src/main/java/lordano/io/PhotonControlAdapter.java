/*
 * Wraps the PhotonControl native bindings as a single-channel spectrometer adapter that builds XML
 * descriptions of its settings and hardware, and returns averaged, dark-corrected, optionally
 * smoothed spectra. Construction runs in a fixed order: the superclass loads the native libraries,
 * defaults are stored in both fields and the mes_conditions element, and then the device is opened
 * and given its integration time. setMesConditions reparses that element into the fields and
 * pushes the time to the device again. measure reads the shared averaging, dark and boxcar fields.
 * getProperties queries the device to describe it, and nonlinearity coefficients and the model
 * prefix are cached after their first read.
 */
package lordano.io;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class PhotonControlAdapter extends PhotonControlLib implements AdapterIO{
    /**
     * Shared by every instance; log output is grouped under this class name.
     */
    private static Category logger = Category.getInstance(PhotonControlAdapter.class.getName());
    /**
     * When true, measure subtracts the device dark level from each reading.
     */
    private boolean darkCorrection;
    /**
     * Filled from the device on the first addCalibration call and reused after that.
     */
    private float nonLinearityCoeffs[];
    /**
     * XML copy of the current measurement settings; getMesConditions keeps its integration_time
     * child in step with the device.
     */
    private Element conditions;
    /**
     * numberAverages is how many acquisitions measure averages. boxcarPixels is the half-width of
     * the smoothing window.
     */
    private int numberAverages,boxcarPixels;
    /**
     * Set only by initSpecChannel, and only once InitSpectrometer reports SUCCESS.
     */
    private boolean initialized;
    /**
     * Cached model prefix; it is filled lazily by getSpecModel.
     */
    private String specModel;
    private double backgroundReference[];

    public PhotonControlAdapter() {
        super();
        // Stored in ms. It is converted to microseconds before it is sent to the device.
        m_integrationTime=10;//ms
        boxcarPixels=0;
        numberAverages = 2;
        darkCorrection = true;
        conditions = new Element("mes_conditions");
        conditions.addContent(new Element("integration_time").setText(String.valueOf(m_integrationTime)));
        conditions.addContent(new Element("boxcar_pixel_average").setText(String.valueOf(boxcarPixels)));
        conditions.addContent(new Element("number_averages").setText(String.valueOf(numberAverages)));
        // The adapter serves only channel 0.
        conditions.addContent(new Element("channel").setText("0"));
        
        // This calls this class's private loadLibraries, which opens the device and sets the time.
        // It is not the static native-library loader in the superclass, which super() has already
        // run.
        if(!(loadLibraries())){
            throw new LordaNoException("PhotonControlAdapter failed","Problem initializing spectrometer"
                    ,"Check that spectrometer is connected properly");
        }
    }

    /**
     * Smooths in place with a moving average over 2*boxcarPixels+1 points, reading from a copy so
     * results already smoothed do not feed later windows. Any boxcarPixels of 0 or 1 leaves the
     * data untouched. The first and last boxcarPixels points are never changed. Example: with
     * boxcarPixels 2, point 5 becomes the mean of old[3..7].
     */
    private void boxcarSmooth(float data[]) {
        if(boxcarPixels > 1){
            float[] old = new float[data.length];
            System.arraycopy(data, 0, old, 0, data.length);
            int dataSize=data.length;
            for(int i=boxcarPixels;i<(dataSize-boxcarPixels);i++) {
                 float sum = 0;
                 for(int k=-boxcarPixels;k<boxcarPixels+1;k++) {
                        sum = sum + old[i+k];
                     }
                 data[i] = sum/(2*boxcarPixels + 1);
             }
        }
    }
    /**
     * Initializes the spectrometer if needed and sets the integration time
     * taken from the measurement conditions.
     */
    private boolean loadLibraries(){
        // Despite its name, this flag is true only when the device is open and setTime reported
        // SUCCESS.
        boolean notOk = false;
        try {
            if(!initialized){
                // Its arguments are ignored; the device is opened with the library at
                // PHOTON_LIBRARIES index 1.
                initSpecChannel(0,0);
                //override the number of shots taken each time
                if(initialized)
                    setAverageNumber(1);
                }
            if(initialized){
                logger.info("integration time: "+m_integrationTime+" ms");
                // A 10 ms setting is converted with MsToMcsec to the microsecond value that
                // setTime expects.
                int time = (int)UtilsLeo.MsToMcsec(m_integrationTime);
                logger.info("Setting time= "+ time);
                if(setTime(time) == SUCCESS)
                    notOk = true;
                else{
                    logger.info("Cannot set time.... problem");
                    notOk = false;
                }
            }
        }catch (Exception ex) {
                // Any failure leaves the result false, so the constructor throws.
                logger.error("Problem initializing or updating spectrometer",ex);
        }
        return notOk;
    }
    /**
     * Returns false if a child is missing or cannot be parsed. Fields parsed before the failure
     * keep their new values, and conditions is replaced only after all three parse. A null
     * argument reapplies the current time, and the method returns true whatever that step reports.
     */
    public boolean setMesConditions(Element mesConditions) {
        boolean ok = true;
        if(mesConditions != null){
            try {
            // The value is read in ms, as the defaults are.
            m_integrationTime = UtilsLeo.stringToDouble(mesConditions.getChildTextTrim("integration_time"));
            boxcarPixels = Integer.parseInt(mesConditions.getChildTextTrim("boxcar_pixel_average"));
            numberAverages = Integer.parseInt(mesConditions.getChildTextTrim("number_averages"));
            conditions = mesConditions;
            //Set the time for the first channel with init time
            ok = loadLibraries();
            }catch(Throwable ex){
                logger.error("Problem setting measurement conditions to selected channel",ex);
                ok = false;
            }
        }
        else{
            loadLibraries();
        }
        return ok;
    }
    /**
     * Overwrites integration_time with the value read back from the device, so callers see the
     * time the hardware actually uses and not the requested one. This depends on the element
     * having an integration_time child.
     */
    public Element getMesConditions(){
        if(conditions != null){
            Element t = conditions.getChild("integration_time");
            m_integrationTime = getActualIntegrationTime();
            // The time is formatted with four as the second argument to trimDoubleToString.
            t.setText(UtilsLeo.trimDoubleToString(m_integrationTime,4));
        }
        return conditions;
    }
    /**
     * Averages numberAverages acquisitions of size pixels, adding each reading divided by the
     * count. Example: dark 120 becomes -120, so two raw readings of 500 give 190 + 190 = 380.
     */
    public float[] measure(int size) {
        float[] ret = new float[size];
        Arrays.fill(ret, 0);
        int[] data=new int[size];

        int darkCur=0;
        if (darkCorrection){
            darkCur =  getDark();
            logger.info("dark current ="+darkCur);
            // The sign is forced negative so that adding darkCur subtracts the dark level.
            if(darkCur >0)
                    darkCur = -darkCur;
        }
        for(int k= 0;k<numberAverages;k++) {
            // The first argument is twice the array length, as in the test run in
            // PhotonControlLib, where 4096 is passed for 2048 values.
            acquireData(2*data.length, data);
            for (int i=0;i<data.length;i++) {
                ret[i]+=(data[i]+darkCur)/((float)numberAverages);
                // The clamp runs after each partial sum, so a negative partial sum is reset to
                // zero before later acquisitions are added.
                if(ret[i] < 0.0f)
                     ret[i] = 0.0f;
            }

        }
        boxcarSmooth(ret);
        return ret;
    }
    public float[][] measureChannels() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public void setProperties(String name, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * Returns true unless the device reports a negative time. An exception is only logged, so the
     * result stays true.
     */
    private boolean addActualIntegrationTime(Element properties) {
        //Verify the number
        boolean notOk = true;
            try {
                double inInteger = getActualIntegrationTime();
                if(inInteger >= 0)
                    properties.addContent(new Element("actual_integration_time").setText(String.valueOf(inInteger)));
                else
                    notOk = false;
            }catch (Exception ex) {
                 logger.error("Actual Integration time",ex);
                }
        return notOk;
    }
    private boolean addFirmware(Element properties) {
        //Verify the number
        boolean notOk = true;
            try {
                String firmware=getFirmware();
                if(StringUtils.isNotBlank(firmware)){
                    // Only the first seven characters are kept. A shorter non-blank string throws,
                    // and that exception is only logged.
                    firmware = firmware.substring(0, 7);
                    properties.addContent(new Element("firmware").setText(firmware));
                }else
                    notOk = false;
            }catch (Exception ex) {
                 logger.error("Problem reading firmware number",ex);
                }
        return notOk;
    }
    /**
     * The name argument is not used. An exception at any step stops the filling, and the partly
     * filled element is still returned.
     */
    public Object getProperties(String name) {
        Element ret = new Element("hw_properties");
        //adapter dependent properties
        try {
                addCalibration(ret);
                short[] startEnd=new short[2];
                getStartEnd(startEnd);
                // The end index from getStartEnd is reported as dark_pixels.
                short pixels = startEnd[1];
                if(pixels >= 0)
                    ret.addContent(new Element("dark_pixels").setText(String.valueOf(
                        pixels)));
                int pixelsNum = getPixelsNum();
                if(pixelsNum > 0)
                    ret.addContent(new Element("num_pixels").setText(String.valueOf(
                        pixelsNum)));
                // 2^16 = 65536.
                int maxIntensity = (int)Math.pow(2,16);
                ret.addContent(new Element("max_intensity").setText(String.valueOf(
                    maxIntensity)));
                String model = getModel();
                if(StringUtils.isNotBlank(model)){
                    //minimum integration time in microseconds
                    int minTime = 10;
                    // The model needs at least ten characters here; a 'T' at index 9 raises the
                    // minimum from 10 to 2200 microseconds.
                    if(model.charAt(9) == 'T'){
                        minTime = 2200;
                    }
                    ret.addContent(new Element("min_time").setText(String.valueOf(UtilsLeo.mcsecToms(minTime))));
                }
                ret.addContent(new Element("max_time").setText(String.valueOf(10000)));
                addSerialNumber(ret);
                addFirmware(ret);
                addActualIntegrationTime(ret);
                Element wavelength = new Element("variable");
                float[] coeff=new float[4];
                getWLCoeff(coeff);
                startEnd=new short[2];
                getStartEnd(startEnd);
                int last = startEnd[1];
                int first = startEnd[0];
                double wl[]=new double[2];
                // The cubic calibration polynomial is evaluated at the end pixel for min_variable
                // and at the start pixel for max_variable.
                wl[0] = coeff[0] + coeff[1]*last + coeff[2]*last*last + coeff[3]*last*last*last;
                wl[1] = coeff[0] + coeff[1]*first + coeff[2]*first*first + coeff[3]*first*first*first;
                wavelength.addContent(new Element("min_variable").setText(UtilsLeo.trimDoubleToString(wl[0],0)));
                wavelength.addContent(new Element("max_variable").setText(UtilsLeo.trimDoubleToString(wl[1],0)));
                ret.addContent(wavelength);
                // This matches the adapter number 6 that PhotonControlLib checks with
                // hasAdapterLibraries.
                ret.addContent(new Element("adapterID").setText("6"));
            }catch (Exception ex) {
                 logger.error("Problem reading properties from spectrometer",ex);
            }
        return ret;
    }
    /**
     * Both arguments are ignored, and portID is reused to hold the InitSpectrometer result. Calls
     * after a successful open do nothing.
     */
    public void initSpecChannel(int portID, int baudRate){
          if(!initialized){
                String libPath = PATH + AdaptersFactory.PHOTON_LIBRARIES[1];
                portID = InitSpectrometer(libPath);
                initialized = (portID ==   SUCCESS);
                if(portID ==   SUCCESS){
                    getSpecModel();
                }
          }
    }
    public void initSpecChannel(String spectrometer, int channel){
         this.initSpecChannel(0,0);
    }
    public String getSpecModel() {
        // The model string needs at least nine characters. A blank model falls back to "PhC",
        // which is cached like a real prefix.
        if(specModel == null || StringUtils.isBlank(specModel)) {
            specModel = getModel();
            if(StringUtils.isNotBlank(specModel))
                specModel = specModel.substring(0, 9);
            else
                specModel = "PhC";
        }
        return specModel;
    }

    /**
     * Returns null when the device cannot be opened or has no model name. Otherwise it returns one
     * entry that maps the model prefix to its only channel.
     */
    public Map getSpectrometersAndChannels() {
        Map specMapping=null;
        try{
             if(!initialized)
                 initSpecChannel(0,0);
             String spectrometer;
             if(initialized && StringUtils.isNotBlank(spectrometer = getSpecModel())){
                 specMapping=new HashMap();
                 specMapping.put(spectrometer,new String[] {"Channel[0]"});
             }
         }catch(Exception ex){
             logger.error("Problem mapping spectrometer",ex);
         }
         return specMapping;
    }
    /**
     * Check that the channel has form PhC[0] returns[PhC,0]
     * @param chStr String
     * @return String[]
     */
    public static String[] parseChannelInfo(String chStr){
        // Example: "PhC[3]" gives ["PhC","3"]. Input without both brackets gives ["PhC","0"], and
        // null or blank input gives two nulls.
        String[] ret = new String[2];
        //MOL[1] returns [MOL,1]
        if(StringUtils.isNotBlank(chStr)){
            int l1 = chStr.indexOf('[');
            int l2 = chStr.indexOf(']');
            if(l1 != -1 && l2 != -1){
                ret[0] = chStr.substring(0,l1);
                ret[1] = chStr.substring(l1+1,l2);//content of []
            }else{
                ret[0] = "PhC";
                ret[1] = "0";
            }
        }
        return ret;
    }

    private boolean addSerialNumber(Element properties) {
        //Verify the serial number
        boolean notOk = true;
            try {
                // A value converted from an int is never blank, so only a thrown Throwable makes
                // this return false.
                String serNumber = String.valueOf(getSerNum());
                if(StringUtils.isNotBlank(serNumber))
                    properties.addContent(new Element("SerialNumber").setText(serNumber));
                else
                    notOk = false;
            }catch (Throwable ex) {
                 logger.error("Problem reading serial number",ex);
                 notOk = false;
                }
        return notOk;
    }

    private boolean addCalibration(Element properties) {
        boolean notOk = true;
        try {
            float[] coeff=new float[4];
            getWLCoeff(coeff);
            // The device is read only once; the stored array is reused for every later properties
            // request.
            if(nonLinearityCoeffs == null){
                nonLinearityCoeffs = new float[4];
                getLinCoeff(nonLinearityCoeffs);
            }
            Element coefficients = new Element("wavelength_calibration");
            properties.addContent(coefficients);
            coefficients.addContent(new Element("coefficient").setText(String.valueOf(coeff[0])));
            coefficients.addContent(new Element("coefficient").setText(String.valueOf(coeff[1])));
            coefficients.addContent(new Element("coefficient").setText(String.valueOf(coeff[2])));
            coefficients.addContent(new Element("coefficient").setText(String.valueOf(coeff[3])));
            if(nonLinearityCoeffs != null){
                properties.addContent(new Element("NL0").setText(String.valueOf(nonLinearityCoeffs[0])));
                properties.addContent(new Element("NL1").setText(String.valueOf(nonLinearityCoeffs[1])));
                properties.addContent(new Element("NL2").setText(String.valueOf(nonLinearityCoeffs[2])));
                properties.addContent(new Element("NL3").setText(String.valueOf(nonLinearityCoeffs[3])));
            }
        }catch (Exception ex) {
             logger.error("Problem reading coefficients from spectrometer",ex);
             notOk = false;
            }
        return notOk;
    }
    /**
     * Returns true if the spectrometer is interactive, i.e. if a device
     * must be connected or selected to initialize the spectrometer
     * @return boolean
     */
    public boolean isInteractive(){
        return true;
    }
     /**
      * close the spectrometer
      * @return boolean
      */
        public boolean closeSpectrometer(){
        // This is true when the native close returns 1.
        return (CloseSpectrometer() == SUCCESS);
    }

    public int getNumberSpectrometers(){
        return 1;
    }
    public void setDarkCurrentCorrection(boolean darkCorrection){
        this.darkCorrection = darkCorrection;
    }
    public boolean hasDarkCurrentCorrection(){
        return darkCorrection;
    }
    public int getChannelIndex(){
        return 0;
    }
    public String getSerialNumber(){
        return String.valueOf(getSerNum());
    }
     /**
      * Return the total wait time for the measurement excluding
      * the delay time. This is equal to: integrationTime*aveNumber
      * @return double
      */
    public double getTotalWaitTime(){
          // Example: 10 ms with 2 averages gives 20 ms.
          return(m_integrationTime * numberAverages);
    }

    public boolean isBackCorrectionRequired() {
        return false;
   }
    public double getActualIntegrationTime(){
            //integration time in ms
            double curIT=getTime()/1000.0d;
        if(curIT <= 0)
            curIT=1.0d;
        return curIT;
    }
    public boolean isSupportSensitivityMode(){
            return false;
    }
    public boolean setSensitivityMode(int sensitivityMode) {
        return false;
    }
    public int getSensitivityMode(){
        return 1;
    }

     public String[] getAvailableModes(){
        return null;
    }
    public void setBackgroundReference(double[] wl) {
        // The caller's array is copied so later changes by the caller do not affect it.
        backgroundReference = new double[wl.length];
        System.arraycopy(wl, 0, backgroundReference, 0, wl.length);
    }
    public boolean setTimeout(int timeout){
        return false;
    }

    public boolean hasNonLinearityCorrection() {
        return true;
    }
}
