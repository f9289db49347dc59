/*
 * Adapts a networked or USB spectrometer to the lamp, system-info, TCP property and trigger/strobe
 * interfaces, keeping one cached SpectrometerChannel2 per device. initSpectrometers must run
 * first: it connects the client and builds the channels, and each channel reads its flash into a
 * per-channel ImageSnapshot. Most operations follow one pattern: write values into the current
 * channel's snapshot images, send a numbered request through the client with the channel index,
 * and read results back from the snapshot only after a non-null response. All calls act on
 * currentChannel, chosen by initSpecChannel for USB and fixed to channel 0 otherwise, while the
 * channel map is static and so shared by every adapter instance.
 */
package lordano.spectrometer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

import net.DataResponse;
import net.SpectrometerClient;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import procimg.FlashImage;
import procimg.ImageSnapshot;
import procimg.PWM_Image;
import procimg.SPI_Image;
import procimg.SystemImage;

import lordano.io.AdapterIO;
import lordano.io.LightControllerINF;
import lordano.io.SystemInfoINF;
import lordano.utils.UtilsLeo;

import utils.DataUtils;

/**
 * Abstract: the connection type string it reports steers setup, and only "USB_connection" fills
 * the channel map and lets initSpecChannel switch channels.
 */
public abstract class SemiconSpectrometerAdapter implements AdapterIO, LightControllerINF, SystemInfoINF,
        TCPSpectrometerPropertiesINF, TriggerStrobeINF {

    // -----------------------
    // Static atributes
    // -----------------------
    /**logger reference*/
    protected static final Category m_cat = Category.getInstance(SemiconSpectrometerAdapter.class);
    /**
     * Key accepted by getProperties that collects every hardware property block into one element
     * instead of a single one.
     */
    public static final String PROPERTY_ALL = "all_prop";

    public static final String  USB_ADAPTER_CLASS = "lordano.spectrometer.USBSemiconSpectrometerAdapter";
    public static final String  TCP_ADAPTER_CLASS = "lordano.spectrometer.TCPSemiconSpectrometerAdapter";

    // -----------------------
    // Instance atributes
    // -----------------------
    /**uses Semiconsoft communications*/
    protected SpectrometerClient m_client;
    /**last used channel*/
    private SpectrometerChannel2 currentChannel;
    
    /** <b>serial number</b> as key and <b>Spectrometer channel</b>
     * as value*/
    private  static HashMap channels;

    /**measurement conditions*/
    private volatile Element mesConditions;
    
    /**
     * Set only by initSpectrometers from the result of connect(); isConnected also asks the
     * client, so a link dropped later reports false even though this flag stays true.
     */
    private boolean connected;

    
    /**
     * SneakyThrows lets the checked IOException escape without a throws clause. Each new channel
     * sleeps 500 ms and reads its flash, and also replaces the adapter's measurement conditions
     * with its defaults, so the last channel built sets them. Because the map is static, a second
     * call from any instance replaces the channels seen by all of them.
     */
    @SneakyThrows
    protected void initSpectrometers() {
         connected = m_client.connect();
        if (connected){
            m_cat.debug("Initialized:Established spectrometer connection");
            channels = new HashMap();
            // USB: one channel per reported spectrometer, keyed by serial number, so two devices
            // with the same serial leave only the later one in the map; currentChannel stays unset
            // until initSpecChannel picks one.
            if("USB_connection".equals(this.getConnectionType())){
                int num_spec = m_client.getNumSpectrometers();
                for (int i =0;i<num_spec;i++){
                    SpectrometerChannel2 channel2 = new SpectrometerChannel2(i);
                    channels.put(channel2.serialNumber, channel2);
                }
            }else{
                // Any other connection: only channel 0 is built and made current, and the map
                // stays empty, which is why the channel-selection methods act only for USB.
                currentChannel = new SpectrometerChannel2(0);
            }
        }else{
            throw new IOException("Cannot connect Semiconsoft spectrometer");
        }
    }
    
       
    
    /**
     * Maps the connection type to a flag, 1 for USB and 0 otherwise, used as the USB test in the
     * channel methods and passed to SystemImage.getSnapshot when a channel reads its flash.
     */
    protected int getConnectionTypeInt(){
        int connetionType = 0;
        if("USB_connection".equals(this.getConnectionType())){
            connetionType = 1;
        }
        return connetionType;
    } 

    /**
     * gets the name of the instrument
     * @return String name of the instrument
     */
    @Override
    public String getName() {
        // Needs a current channel; before initSpecChannel on a USB link currentChannel is null and
        // this throws.
        return "Spectrometer-" +  currentChannel.serialNumber;
    }

    /**
     * Set a GPIO line as high or low.
     * @param gpioNum byte number of GPIO
     * @param gpioValue byte value of GPIO
     * @return boolean success?
     */
    @Override
    public boolean setGPIO(byte gpioNum, byte gpioValue) {
        // The two-byte payload (address byte from DataUtils, then the value) is placed in the GPIO
        // image before the request; the method returns true whatever the response is.
        byte addr = DataUtils.getAddressByte(gpioNum);
        byte[] data = new byte[2];
        data[0] = addr;
        data[1] = gpioValue;
        currentChannel.snapshot.getSpectrometerImage().getGPIO().setWriteData(data);
        DataResponse response = m_client.sendRequest(25,
                currentChannel.channelIndex);        
        return true;
    }

    /**
     * Read back the GPIO status.
     * @param gpioNum byte number of GPIO
     * @return byte of GPIO status
     */
    @Override
    public byte getGPIOStatus(byte gpioNum) {
          // Stays 0 when the request gets no response; otherwise the GPIO mask read from the
          // snapshot decides the result.
          int status = 0;
        DataResponse dataResponse = m_client.sendRequest(26,
                currentChannel.channelIndex);
        if (dataResponse != null){        
           // The mask is cut to a byte, so only bits 0 to 7 can be tested; a high bit at gpioNum
           // gives 1.
           byte states =  (byte) currentChannel.snapshot.getSpectrometerImage().getGPIO().getMask();
            if (DataUtils.isBitHigh(states, gpioNum)){
                status = 1;
            }
        }
        return (byte) status;
    }

    /**
     * Set a PMW signal
     * @param pwmIndex pwmIndex byte lamp index
     * @param freq short pwm frequency
     * @param dimming int 0-100%
     * +                               *********************
     *Control word structure -------  Bit15......Bit0 *
     *First byte is address 0 to 3   *
     *Second and third bytes for low and hi EOES value* (frequency)
     *4th byte is the percentage (in range of 0 to 100 [dec])* duty cycle
     *                               *********************
     * -
     * @return boolean success?
     */
    //PWM method
    @Override
    public boolean setPWM(byte pwmIndex, short freq, int dimming) {

        // The frequency must be cached before the call below, because setIntensity reads it back
        // from pwmFrequencies; pwmIndex must be 0 or 1, since the lamp arrays hold two entries.
        if (currentChannel.pwmFrequencies[pwmIndex] != freq) {
            //updates frequency
            currentChannel.pwmFrequencies[pwmIndex] = freq;
        }

        // Always the PWM path (type 0), with pwmIndex used as the lamp index; the real hardware
        // channel is looked up inside setIntensity.
        setIntensity(pwmIndex, dimming, (byte) 0);

        return true;
    }

    /**
     * Check if any of the lamps are enabled
     * @return true if current lamp connected to system and enabled
     */
    @Override
    public boolean IsIntensityActivated() {
        // Starts false and is set true by every setIntensity call on either path; nothing in this
        // class sets it back to false.
        return currentChannel.intensityActivated;
    }

    //for SPI, non-freq one color
    @Override
    public boolean setSPI(short intensity) {
        // The SPI path sends its first argument straight as the channel byte, so lamp 0's hardware
        // channel is passed here, not the lamp index.
        setIntensity(currentChannel.lampChannels[0], intensity, (byte) 1);
        return true;
    }

    /**
     * sets the intensity of the first lamp by default
     * @param intensity short
     */
    @Override
    public void setIntensity(int intensity) {
        // Uses lamp 0's flash-read control type to choose PWM or SPI. The PWM path takes lamp
        // index 0 and looks up its channel; the SPI path takes lamp 0's channel directly.
        this.setIntensity(currentChannel.controlTypes[0] == 0 ? (byte) 0 : currentChannel.lampChannels[0], intensity, currentChannel.controlTypes[0]);
    }

    /**
     * Set the intensity
     * @param lampIndex byte
     * @param intensity short
     * @param ctrType byte 1 for SPI 0 for PWM
     * @return boolean success?
     * +                               *********************
     *Control word structure -------  Bit15......Bit0 *
     *First byte is address 0 to 3   *
     *Second and third bytes for low and hi EOES value* (frequency)
     *4th byte is the percentage (in range of 0 to 100 [dec])* duty cycle
     *                               *********************
     * -
     */
    @Override
    public boolean setIntensity(byte lampIndex, int intensity, byte ctrType) {

        // ctrType 0 builds a four-byte PWM word and any other value builds a three-byte SPI word;
        // each is written into its image before the request. The method returns true even when the
        // request gets no response.
        if (ctrType == 0) {
            //pwm
            if (currentChannel.snapshot.getSpectrometerImage().getPWM() == null) {
                // The image is created on first use so setWriteData has a target; later calls
                // reuse it.
                currentChannel.snapshot.getSpectrometerImage().setPWM(new PWM_Image());
            }
            
            //set the freq
            short frequency = currentChannel.pwmFrequencies[lampIndex];
            // The cached 16-bit frequency is split into two register bytes that fill positions 1
            // and 2 of the control word.
            byte[] freqBytes = DataUtils.unsignedShortToRegister(frequency);

            //inverted duty for lamps without std. duty
            if (!currentChannel.stdDuty[lampIndex])
                intensity = (byte) (100 - intensity);

            byte[] totalbytes = new byte[4];
            // Byte 0 is the lamp's hardware channel from flash, not the index passed in. For a
            // lamp without standard duty the percentage is inverted above, so 30 is sent as 70.
            totalbytes[0] = currentChannel.lampChannels[lampIndex];

            //PMW frequency
            totalbytes[1] = freqBytes[0];
            totalbytes[2] = freqBytes[1];

            //intensity
            totalbytes[3] = (byte) intensity;
            //write into image
            currentChannel.snapshot.getSpectrometerImage().getPWM().setWriteData(totalbytes);
            //actual write into spectrometer
            DataResponse response = m_client.sendRequest(21,
                    currentChannel.channelIndex);

        } else {            
            //SPI
            if (currentChannel.snapshot.getSpectrometerImage().getSPI() == null) {
                // Created on first use for the same reason as the PWM image.
                currentChannel.snapshot.getSpectrometerImage().setSPI(new SPI_Image());
            }

            //0th byte channel id
            byte[] totalbytes = new byte[3];
            // On this path lampIndex is taken as the channel id itself, with no lookup in
            // lampChannels.
            totalbytes[0] = lampIndex;

            //1st and second byte represent intensity
            int dimVal = intensity;
            // The intensity is split into two register bytes, which fill positions 1 and 2 after
            // the channel id.
            byte[] b = DataUtils.unsignedShortToRegister(dimVal);
            totalbytes[1] = b[0];
            totalbytes[2] = b[1];

            currentChannel.snapshot.getSpectrometerImage().getSPI().setWriteData(totalbytes);
            //actual write into spectrometer
            DataResponse response = m_client.sendRequest(19,
                    currentChannel.channelIndex);
        }

        // Set whatever the device answered, because the request result is not checked on either
        // path.
        currentChannel.intensityActivated = true;
        return true;
    }

    /**
     * returns the lamb intensity range
     * @param lampIndex byte
     * @return int[] [0]min, [1]max
     */
    @Override
    public int[] getMinMaxValue(byte lampIndex) {
        
        return currentChannel.snapshot.getFlashImage().getIntensityRange(0);
    }

    /**
     * gets the true intensity value
     * @param lampIndex byte
     * @return int intensity value
     */
    @Override
    public int getDuty(byte lampIndex) {
        // Returns the cached duty: the flash value until updateDuty replaces it.
        return currentChannel.duties[lampIndex];
    }

    /**
     * set the intensity
     * @param intensity int
     * @param lampIndex byte
     */
    @Override
    public void updateDuty(int intensity, byte lampIndex) {
        // Changes only the cache, cut to a short; nothing is sent to the device here.
        currentChannel.duties[lampIndex] = (short) intensity;
    }

    /**
     * gets the lamp name
     * @param lampIndex byte
     * @return String lamp name
     */
    @Override
    public String getLampName(byte lampIndex) {
       return currentChannel.snapshot.getFlashImage().getLampName(0);
       
    }

    /**
     * Get frequency from lamp
     * @param lampIndex byte
     * @return short PWM frequency
     */
    @Override
    public short getFrequency(byte lampIndex) {
        return currentChannel.pwmFrequencies[lampIndex];
    }

    /**
     * check the number of lamp attached
     * @return number of lamps
     */
    @Override
    public int getNumberOfLamps() {
        // Counts the two flash-read enable flags, so the result is 0, 1 or 2; a lamp can be
        // counted without being at index 0.
        int result = 0;
        if (currentChannel.lampEnabled[0])
            result++;
        if (currentChannel.lampEnabled[1])
            result++;

        return result;
    }

    /**
     * get the lamp dimming type
     * @param lampIndex byte
     * @return dimming type of lamp
     */
    @Override
    public byte getDimmingType(byte lampIndex) {
        // 0 means PWM and any other value takes the SPI path in setIntensity; a disabled lamp
        // keeps the default 0 because its type is never read from flash.
        return currentChannel.controlTypes[lampIndex];
    }


    /**
     * Return a boolean value indicating whether the instrument is connected to the computer.
     *
     * @return boolean true if the connection was established
     */
    @Override
    public boolean isConnected() {
        // Needs both the initial connect to have worked and the client to report a live link.
        boolean result = false;
        if (connected){
            result = m_client.isClientConnected();
        }
        return result;
    }

    /**
     * Set the measurement conditions.<br>
     * Required elements: integration_time<br>
     * boxcar_pixel_average<br>
     * number_averages<br>
     * @param measurementConditions Element measurement conditions
     * @return boolean success?
     */
    @Override
    public boolean setMesConditions(Element measurementConditions) {
        // Integration time is read as milliseconds, while boxcar and averages are parsed as bytes,
        // so values above 127, blanks or a missing element throw and are caught below, giving
        // false. The device is updated only when a value differs from the cache: sending the same
        // conditions twice sends nothing the second time.
        boolean result = true;
        if (measurementConditions != null) {
            try {
                String value;
                double timeInMs;
                boolean changed = false;

                //don't need to throw exception if channel are null, just 1 spectrometer
                //but always needed by client
                if (measurementConditions.getChild("channel") == null) {
                    mesConditions.addContent(new Element("channel").setText("0"));
                    changed = true;
                }

                value = measurementConditions.getChildTextTrim("integration_time");
                timeInMs = UtilsLeo.stringToDouble(value);
                if ((currentChannel.integrationTime != timeInMs)) {
                    currentChannel.integrationTime = timeInMs;
                    changed = true;
                }

                value = measurementConditions.getChildTextTrim("boxcar_pixel_average");
                byte boxcar = Byte.parseByte(value);
                if (currentChannel.boxcarPixelAverage != boxcar) {
                    currentChannel.boxcarPixelAverage = boxcar;
                    changed = true;
                }
                value = measurementConditions.getChildTextTrim("number_averages");                
                byte numaver = Byte.parseByte(value);
                
                if (currentChannel.numberAverages != numaver) {
                    currentChannel.numberAverages = numaver;
                    changed = true;
                }
                //if exists
                Element nlCorrectionElement = measurementConditions.getChild("nl_correction");
                // Optional: when the element is absent the cached correction flag stays as it was
                // and does not count as a change.
                if (nlCorrectionElement != null){
                    String str = nlCorrectionElement.getTextTrim();
                    boolean nl = Boolean.parseBoolean(str);
                    if (currentChannel.nlCorrection != nl){
                        changed = true;
                    }
                    currentChannel.nlCorrection = nl;
                }
               
                //if exists
                Element tempCorrectionElement = measurementConditions.getChild("temp_correction");
                if (tempCorrectionElement != null){
                    String str = tempCorrectionElement.getTextTrim();
                    boolean nl = Boolean.parseBoolean(str);
                    if (currentChannel.tempCorrection != nl){
                        changed = true;
                    }
                    currentChannel.tempCorrection = nl;
                }
               
                // The caller's element is kept by reference, not copied, so the later
                // getMesConditions call rewrites its integration_time text in place.
                mesConditions = measurementConditions;

                if (changed) {
                    // The result comes from updateSpectrometer, which is false only when there is
                    // no connected client.
                    result = updateSpectrometer();
                }

            } catch (Throwable t) {
                m_cat.error("Problem setting measurement conditions to selected channel", t);
                result = false;
            }
        } else {
            //sets the default
            updateSpectrometer();
        }

        return result;
    }
    
    @Override
    public Element getMesConditions() {
        // Before returning, the device's current integration time is read and written into the
        // stored element to three decimals, so the element reflects the device and not just the
        // last request.
        if (mesConditions!=null){
            Element timeEl = mesConditions.getChild("integration_time");
             currentChannel.integrationTime = getActualIntegrationTime();
                    
             timeEl.setText(UtilsLeo.trimDoubleToString(currentChannel.integrationTime, 3));
        }
        return mesConditions;
    } 
    
    /**
     * Read the data as intensity.
     * @return intensity float[] intensity data read from the device
     */
    @Override
    public synchronized float[] measure(int dark) {
        // Up to 11 requests are made: each miss resends the measurement conditions and adds 1 to
        // retries, and the loop stops once the count reaches 11. The return value is always the
        // channel's spectrum cache, the same array on every call, so a complete failure returns
        // the previous spectrum, or zeros before the first success.
        float[] result = null;
        int retries = 0;
        try {           
            //retry a limited number of times
            while (true) {
                float[] data = null;
                DataResponse dataResponse = m_client.sendRequest(12,
                        currentChannel.channelIndex);

                if (dataResponse != null) {                    
                     // Only a fresh measurement is used; a stale spectrum is handled exactly like
                     // a missing one and triggers a retry.
                     if (currentChannel.snapshot.getSpectrometerImage().hasFreshMeasurement()) {
                        data = currentChannel.snapshot.getSpectrometerImage().getSpectrum();
                    }
                    // Short or missing spectra are rejected; the warning is logged only when
                    // debug logging is on. A longer one is copied up to the cache length.
                    if ((data == null) || data.length < currentChannel.numPixels) {
                        if (m_cat.isDebugEnabled()) {
                            if (data == null) {
                                m_cat.warn("No spectrum read");
                            } else {
                                m_cat.warn("Incomplete spectrum, length: " + data.length);
                            }
                        }

                        data = null;
                    }
                }

                if (data != null) {
                    result = data;
                    // Copies exactly numPixels values, the cache length; the length check above
                    // guarantees the source holds at least that many.
                    System.arraycopy(result, 0, currentChannel.spectrum, 0, currentChannel.spectrum.length);
                    break;
                } else {
                    //resend the measurement conditions
                    updateSpectrometer();
                }

                if (++retries > 10) {
                    break;
                }
            }

        } catch (Exception e) {
            m_cat.error("Problem acquiring data from spectrometer", e);
        }
        // The cache is returned, not result, so a caller keeping this array sees it overwritten by
        // the next successful measure.
        return currentChannel.spectrum;
    }
    
    /**
     * Writes the five cached conditions into the spectrometer image and sends them in one request.
     * The millisecond integration time goes through UtilsLeo.MsToMcsec and is truncated to int.
     * The result is true whenever the client is connected, whether or not the request gets a
     * response.
     */
    public synchronized boolean updateSpectrometer(){
        boolean result = true;
        if (m_client == null || !m_client.isClientConnected()){
            result = false;
        }
       if (result){
        //set spectrometer with measure conditions
        currentChannel.snapshot.getSpectrometerImage().setIntTime((int) UtilsLeo.MsToMcsec(currentChannel.integrationTime));
            currentChannel.snapshot.getSpectrometerImage().setBoxCar(currentChannel.boxcarPixelAverage);
            currentChannel.snapshot.getSpectrometerImage().setNumAverages(currentChannel.numberAverages);
            currentChannel.snapshot.getSpectrometerImage().setNLCorrection(currentChannel.nlCorrection);
            currentChannel.snapshot.getSpectrometerImage().setTempCorrection(currentChannel.tempCorrection);
            DataResponse response = m_client.sendRequest(31,
                currentChannel.channelIndex);
        
       }
        
        return result;
        
    }

   
    //daisy chained spectrometers
    //----------------------------
     @Override
     public synchronized float[][] measureChannels() {
         // A single row holding the shared spectrum cache from measure; the dark argument passed
         // is 0.
         float[][] result;           
         
        //there is only one chain with the selected channel
        result = new float[1][];
         
        result[0] = this.measure(0);

        return result;
    }
           
    /**
     * Set spectrometer properties; not supported, does nothing.
     */
    @Override
    public void setProperties(String wavelengthMode, Object object) {        
    }
    
    //hardware information
    private boolean addMinTime(Element info){
              
        // Each add* helper adds nothing and returns false when the channel's flash has not been
        // read; the integration-time limits are converted with UtilsLeo.mcsecToms before being
        // written.
        boolean result = currentChannel.ready;
        if (result){
            int[] times = currentChannel.snapshot.getFlashImage().getIntTimeRange();
            if (times!=null){
                info.addContent(new Element("min_time").setText(String.valueOf(UtilsLeo.mcsecToms(times[0]))));
            }else{
                result = false;
            }
        }
        return result;
    }
    private boolean addMaxTime(Element info){
        boolean result = currentChannel.ready;
        if (result){
            int[] times = currentChannel.snapshot.getFlashImage().getIntTimeRange();
            if (times!=null){
                info.addContent(new Element("max_time").setText(String.valueOf(UtilsLeo.mcsecToms(times[1]))));
            }else{
                result = false;
            }
        }
        return result;
    }
    private boolean addNumPixels(Element info){
        boolean result = currentChannel.ready;
        if (result){           
            short value =   currentChannel.snapshot.getFlashImage().getNumPixels();
            info.addContent(new Element("num_pixels").setText(String.valueOf(value)));
        }
        return result;
    }
    private boolean addSaturationProperties(Element info){
        boolean result = currentChannel.ready;
        if (result){           
            double signalOffset = currentChannel.snapshot.getFlashImage().getSatCorrection();
            info.addContent(new Element("signal_offset").setText(UtilsLeo.trimDoubleToString(signalOffset, 0)));
            // The fixed full-scale value 32767 * 2 + 2 = 65536, written with no decimals after the
            // flash's saturation correction.
            double max_intensity = Short.MAX_VALUE*2+2;  
            info.addContent(new Element("max_intensity").setText(UtilsLeo.trimDoubleToString(max_intensity, 0)));           
        }
        return result;
    }
     private boolean addDarkPixels(Element info){
        boolean result = currentChannel.ready;
        if (result){           
            short value =   currentChannel.snapshot.getFlashImage().getFirstPixel();
            info.addContent(new Element("dark_pixels").setText(String.valueOf(value)));
        }
        return result;
    }           
    /**
     * Adds one coefficient element for each wavelength coefficient, then the first eight
     * non-linearity coefficients as NL0 to NL7. An exception is logged and the method still
     * returns true, so elements added before the failure stay in place; for example, a six-entry
     * NL array leaves NL0 to NL5.
     */
    private boolean addWavelengthCalibration(Element info){
        boolean result = currentChannel.ready;
        try {                      
            if (result){                
                float[] array =  currentChannel.snapshot.getFlashImage().getWlCoeff();
                Element coefficient;
                Element calibration = new Element("wavelength_calibration");
                info.addContent(calibration);
                for (int i=0;i<array.length;i++){
                    coefficient = new Element("coefficient")
                            .setText(String.valueOf(array[i]));
                    calibration.addContent(coefficient);
                }
                array = currentChannel.snapshot.getFlashImage().getNLCoeff();
                info.addContent(new Element("NL0").setText(String.valueOf(array[0])));
                info.addContent(new Element("NL1").setText(String.valueOf(array[1])));
                info.addContent(new Element("NL2").setText(String.valueOf(array[2])));
                info.addContent(new Element("NL3").setText(String.valueOf(array[3])));
                info.addContent(new Element("NL4").setText(String.valueOf(array[4])));
                info.addContent(new Element("NL5").setText(String.valueOf(array[5])));
                info.addContent(new Element("NL6").setText(String.valueOf(array[6])));
                info.addContent(new Element("NL7").setText(String.valueOf(array[7])));
            }
        } catch (Exception ex) {
          m_cat.error("Problem reading coefficients from spectrometer", ex);
        }

        return result;
    }
    
    /**
     * Only a read failure is caught here, and the result stays as the ready flag gave it.
     */
    private boolean addEndPixel(Element info){
        boolean result = currentChannel.ready;
        try {                        
            if (result){
               short value =  currentChannel.snapshot.getFlashImage().getLastPixel();
               info.addContent(new Element("end_pixel").setText(String.valueOf(value)));
            }
        } catch (Exception ex) {
          m_cat.error("Problem reading last pixel from spectrometer flash", ex);
        }

        return result;
    }
    @Override
    public Object getProperties(String wavelengthMode) {  
        // An unknown key returns an empty hw_properties element, and a null key makes the switch
        // throw, which is logged below and also returns the empty element.
        Element info = new Element("hw_properties");
        try {  
            switch (wavelengthMode){
                case "max_time":
                    this.addMaxTime(info);
                    break;
                case "min_time":
                    this.addMinTime(info);
                    break;                                  
                case "max_intensity":
                    this.addSaturationProperties(info);
                    break;
                case "num_pixels":
                    this.addNumPixels(info);
                    break;
                case "dark_pixels":
                    this.addDarkPixels(info);
                    break;
                case "coefficient":
                    this.addWavelengthCalibration(info);
                    break;                                    
               // Collects every block in order. firmware is added even when the channel is not
               // ready, so a null firmware array throws there, and the element is returned holding
               // only what was added before.
               case PROPERTY_ALL:
                    this.addWavelengthCalibration(info);
                    this.addDarkPixels(info);
                    this.addEndPixel(info);
                    this.addNumPixels(info);
                    this.addSaturationProperties(info);
                    this.addMinTime(info);
                    this.addMaxTime(info);
                    boolean result = currentChannel.ready;
                    if (result){
                       info.addContent(new Element("SerialNumber").setText(currentChannel.serialNumber));  
                    }
                    info.addContent(new Element("firmware").setText(currentChannel.firmwareVersion[0] + ":" + currentChannel.firmwareVersion[1]) );                                  
                    // Called to refresh currentChannel.integrationTime from the device; its return
                    // value is not written into the element.
                    getActualIntegrationTime();
                    info.addContent(new Element("actual_integration_time").setText("0.0"));
                    result = currentChannel.ready;
                    if (result){
                        float[] range =  currentChannel.snapshot.getFlashImage().getCalibWavelengthRange();               
                        Element calibration = new Element("variable");
                        calibration.addContent(new Element("min_variable").setText(UtilsLeo.trimDoubleToString(range[0], 0)));
                        calibration.addContent(new Element("max_variable").setText(UtilsLeo.trimDoubleToString(range[1], 0)));                
                        info.addContent(calibration);
                    }

                   // Fixed identifier written for every adapter of this class.
                   info.addContent(new Element("adapterID").setText("1"));
                    
                   
                    break;                   
                        
               
            }
            
        } catch (Exception ex) {
          m_cat.error("Problem reading properties from spectrometer", ex);           
        }

        return info;   
    }
        
    /**
     * USB only: scans the map for a channel whose channelIndex matches. If none matches, or the
     * index is already current, the selection stays as it was; for other connection types the call
     * does nothing.
     */
    @Override
    public void initSpecChannel(int index, int mesMode) {
        if (m_client != null && m_client.isClientConnected() && getConnectionTypeInt()==1){
            //just in case a set has been already created
            if (currentChannel==null || currentChannel.channelIndex != index) {                        
                Iterator iter = channels.entrySet().iterator();
                while (iter.hasNext()) {
                     Map.Entry element = (Map.Entry) iter.next();
                     if (index == ((SpectrometerChannel2)  element.getValue()).channelIndex) {
                         currentChannel = (SpectrometerChannel2)  element.getValue();
                         break;
                     }                
                 }               
            }
        }
    }
        
    @Override
    public void initSpecChannel(String serialNumber, int mesMode) {
        if (m_client != null && m_client.isClientConnected() &&  getConnectionTypeInt()==1){
            String name = serialNumber;
            // Accepts the names built by getSpectrometersAndChannels: "S1[v2]" is cut to "S1". A
            // '[' at position 0 is not stripped, because the test needs an index above 0.
            if (serialNumber.indexOf('[') > 0){
                name = StringUtils.substring(serialNumber, 0, serialNumber.indexOf('['));
            }
            
            //just in case a set has been already created
            if (currentChannel==null || !name.equals(currentChannel.serialNumber)) {                        
                Iterator iter = channels.entrySet().iterator();
                while (iter.hasNext()) {
                     Map.Entry element = (Map.Entry) iter.next();
                     if (name.equals(element.getKey())) {
                         currentChannel = (SpectrometerChannel2)  element.getValue();
                         break;
                     }                
                 }               
            }
        }
    }
   
    @Override
    public Map getSpectrometersAndChannels(){
        Map result = new HashMap();
        if (m_client!= null && m_client.isClientConnected()){
           int connetionType = getConnectionTypeInt();
            if (connetionType==1){
                Iterator iter = channels.entrySet().iterator();
                SpectrometerChannel2 channel;
                String hybridSN;
                while (iter.hasNext()) {
                    Map.Entry element = (Map.Entry) iter.next();
                    channel = (SpectrometerChannel2) element.getValue();
                    hybridSN = channel.serialNumber + '['+channel.firmwareVersion[1]+']';
                    result.put(channel.serialNumber,  hybridSN);
                }
            }else{
                String hybridSN;
                hybridSN = currentChannel.serialNumber + '['+currentChannel.firmwareVersion[1]+']'; 
                result.put(currentChannel.serialNumber, hybridSN);
            }
        }
        return result;
    }
    /**
     * 
     * @return always true
     */
    @Override
    public boolean isInteractive(){
         return true;
    }
   
    /*
     * Close the connections with the spectrometer
     */
    @Override
    public boolean closeSpectrometer() {
        //spectrometer connection
          m_client.disconnect();

        return true;
    }
    
    @Override
    public int getNumberSpectrometers() {
        // Returns 0 without a client; otherwise the client supplies the count, not the size of the
        // channel map.
        int result = 0;
        if (m_client != null){
            result = m_client.getNumSpectrometers();
        }
        return result;
    }    
    //------------------------------------
    //My  methods
    //------------------------------------
    
    /**
     * enable or disable the internal dark current correction
     * @param enable boolean
     */
    @Override
    public void setDarkCurrentCorrection(boolean enable) {
        // The flag is written into the image as the temperature correction, and the cache changes
        // only when a response comes back, so hasDarkCurrentCorrection and the temp_correction
        // condition share this one flag.
        currentChannel.snapshot.getSpectrometerImage().setTempCorrection(enable);
        DataResponse response = m_client.sendRequest(5,
            currentChannel.channelIndex);
        if (response!= null){
            currentChannel.tempCorrection = enable;
        }
    }
    
    @Override
    public boolean hasDarkCurrentCorrection(){
        return currentChannel.tempCorrection;
    }
    
    
    /**
     * @return the channel index, always 0
     */
    @Override
    public int getChannelIndex(){
        return 0;
    }
  
    @Override
    public String getSerialNumber(){
        return currentChannel.serialNumber;
    } 
    
    @Override
    public double getTotalWaitTime(){
         // Integration time in ms times the number of averages: 1.5 ms with 10 averages gives 15
         // ms.
         return  (currentChannel.integrationTime * this.currentChannel.numberAverages);
    }


    @Override
    public boolean isBackCorrectionRequired() {        
       // StringUtils.contains returns false for a null string, so a missing firmware part 1 means
       // no back correction.
       return (StringUtils.contains(currentChannel.firmwareVersion[1], "Cmos") ||
               StringUtils.contains(currentChannel.firmwareVersion[1], "NIR") );
    }
    
     /* Get the actual integration time of spectrometer
     * */
    @Override
    public double getActualIntegrationTime(){
        
        // The device value is scaled by 0.001 and rounded to three decimals, so 1234 becomes 1.234
        // ms and is cached; with no response the last cached value is returned.
        DataResponse dataResponse = m_client.sendRequest(4,
                currentChannel.channelIndex);
        if (dataResponse != null) {
            int currentIntegrationTime = currentChannel.snapshot.getSpectrometerImage().getInttime();
            double ms = 0.001 * currentIntegrationTime;
            //round to 3 digits
            currentChannel.integrationTime = UtilsLeo.roundDouble(ms, 1000); 
        }
        return currentChannel.integrationTime;
    }
    
    /**
     * 
     * @return true if there is high sensitivity enabled
     */
    @Override
    public boolean isSupportSensitivityMode() {
        //high sensitivity mode available just for NIR (CMos is normal werking)
        return (StringUtils.contains(currentChannel.firmwareVersion[1], "NIR"));        
    }
    
    /**
     * sets the sensitivity level from supported firmware
     * @param sensitivity
     * @return success
     */
    @Override
    public boolean setSensitivityMode(int sensitivity) {
        // Only for firmware whose part 1 contains "NIR"; it returns true once the request is sent,
        // without checking the response.
        boolean result = false;
        try {
            if (this.isSupportSensitivityMode()) {
                this.currentChannel.snapshot.getSpectrometerImage().setSensitivityMode((byte) sensitivity);
                DataResponse response = m_client.sendRequest(71,
                        this.currentChannel.channelIndex);
                result = true;
            }
        } catch (Exception ex) {
            m_cat.warn("Cannot set sensitivity mode", ex);
            result = false;
        }
        return result;
    }
    
    @Override
    public int getSensitivityMode() {
        // Always 0; the mode sent by setSensitivityMode is not read back.
        return 0;
    }

    /**
     * supported NIR
     * @return string values of sensitivity modes
     */
    @Override
    public String[] getAvailableModes() {
        // The static array itself is returned, so a change made by one caller is seen by every
        // adapter.
        return sensitivityModes;
    }
    static private final String[] sensitivityModes = {"HIGH_SENSITIVITY", "HIGH_DYNAMIC_RANGE"};

    @Override
    public void setBackgroundReference(double[] backgroundReference) {
       // Copied so the caller's later changes do not reach the channel; a null argument throws.
       this.currentChannel.backgroundReference = new double[backgroundReference.length];
       System.arraycopy(backgroundReference, 0, this.currentChannel.backgroundReference, 0, backgroundReference.length);
    }

    @Override
    public boolean setTimeout(int ms) {
       //not supported

        return false;
    }

    @Override
    public boolean hasNonLinearityCorrection() {
          return currentChannel.nlCorrection;
    }

    @Override
    public int getSaturationOffset() {
        return  currentChannel.snapshot.getFlashImage().getSatCorrection();
    }

    @Override
    public float[] getMeasurementWavelengthRange() {
       return currentChannel.snapshot.getFlashImage().getTargetWavelengthRange();
    }

    @Override
    public boolean isSystemInfoAvailable() {
        return true;
    }

     /**
     * Get the current IP values
     *
     * @return String[] IP values from 0 to 2
     */
    @Override
    public String[] getCurrentIP() {
        // Null when the request gets no response; otherwise the IP strings held in the
        // spectrometer image.
        String[] result = null;
        DataResponse response = m_client.sendRequest(102,
                    this.currentChannel.channelIndex);
        if (response != null) {
            result = currentChannel.snapshot.getSpectrometerImage().getSpectrometerIP();            
        }
        return result;
    }

    /**
     * Sends the DHCP request to the spectrometer.
     *
     * @param enabled Boolean value for DHCP (true or false)
     * @return boolean successful communication?
     */
    @Override
    public boolean setDHCP(boolean enabled) {
        boolean result = false;
        
        // The result shows only whether a response came back.
        DataResponse response = m_client.sendRequest(51,
                   this.currentChannel.channelIndex); 
        if (response != null) {
             result = true;
        }
        return result;
    }

    /**
     * Changes the IP settings
     *
     * @param ip String[] IP information
     * @return boolean successful communication?
     */
    @Override
    public boolean changeIP(String[] ip) {
        boolean result = false;       
        
         // The three parts are joined with commas and encoded with the platform default charset;
         // ip needs at least three entries.
         StringBuilder newIP = new StringBuilder();
         newIP.append(ip[0]);
         newIP.append(',');
         newIP.append(ip[1]);
         newIP.append(',');
         newIP.append(ip[2]);
          
         byte[] data = newIP.toString().getBytes();
                 
         // A shorter message is padded with '*' to IP_MESSAGE_LENGTH bytes, so a 20-byte message
         // gets IP_MESSAGE_LENGTH - 20 stars; a message at or over that length is sent unchanged.
         if (data.length < UpdateIPPanel.IP_MESSAGE_LENGTH){
                //complete with *
              byte [] s =  new byte[UpdateIPPanel.IP_MESSAGE_LENGTH - data.length];
              Arrays.fill(s, (byte) '*');
              byte[] total = new byte[UpdateIPPanel.IP_MESSAGE_LENGTH];
              System.arraycopy(data, 0, total, 0, data.length);
              System.arraycopy(s, 0, total, data.length, s.length);            
                        
              data = new byte[UpdateIPPanel.IP_MESSAGE_LENGTH];
              System.arraycopy(total, 0, data, 0, UpdateIPPanel.IP_MESSAGE_LENGTH);
        }
        
        currentChannel.snapshot.getSpectrometerImage().getIP_Image().setWriteData(data);
        DataResponse response = m_client.sendRequest(50,
                    this.currentChannel.channelIndex); 
        if (response != null) {
            result = true;
        }
        return result;
    }

    /**
     * Reads the DHCP status
     *
     * @return boolean DHCP status
     */
    @Override
    public boolean isDHCP() {
        boolean result = false;
        DataResponse response = m_client.sendRequest(52, 
                this.currentChannel.channelIndex);
       
        if (response != null) {
            result = currentChannel.snapshot.getSpectrometerImage().getIP_Image().getDHCPStatus();           
        }
        return result;
    }
     /**
    * sets the trigger and sends it to the spectrometer
     * @param trig Trigger
     * @return boolean
     */

    @Override
    public boolean setTrigger(Trigger trig) {
        boolean result = false;
        
        // Type and delay go into the snapshot's trigger image first, because the request that
        // follows carries the channel index and nothing else.
        this.currentChannel.snapshot.getTrigger().setTriggerType(trig.getTriggerType());
        this.currentChannel.snapshot.getTrigger().set_extTriggerDelay(trig.getDelay());
        DataResponse response =  m_client.sendRequest(27,
                     this.currentChannel.channelIndex);
        if (response!= null){
            result = true;
        }
        return result;
    }

    @Override
    public Trigger getTrigger() {
        // Null when the device does not answer; otherwise a new Trigger filled from the snapshot.
        Trigger trigger = null;
        
         DataResponse response =  m_client.sendRequest(28,
                     this.currentChannel.channelIndex);
         if (response != null){
             trigger = new Trigger();
             trigger.setType(this.currentChannel.snapshot.getTrigger().getTriggerType());
             trigger.setDelay(this.currentChannel.snapshot.getTrigger().get_extTriggerDelay());
         }
         return trigger;
    }

    @Override
    public boolean setSingleStrobe(Strobe strobe) {
        boolean result = false;
       // All five strobe settings are staged in the trigger image before a single request sends
       // them.
       this.currentChannel.snapshot.getTrigger().set_strobeEnable(strobe.isEnabled());
       this.currentChannel.snapshot.getTrigger().set_pulseDelay(strobe.getDelay());
       this.currentChannel.snapshot.getTrigger().set_pulseWidth(strobe.getPulseWidth());
       this.currentChannel.snapshot.getTrigger().set_beforeAfter(strobe.getBeforeAfter());
       this.currentChannel.snapshot.getTrigger().set_up_down(strobe.getUpDown());
       DataResponse response =  m_client.sendRequest(60,
                     this.currentChannel.channelIndex);
        if (response!= null){
            result = true;
        }
       return result;
    }

    @Override
    public Strobe getStrobe() {
        // Null without a response; otherwise the five settings are read back from the trigger
        // image.
        Strobe strobe = null;        
        DataResponse response =  m_client.sendRequest(61,
                     this.currentChannel.channelIndex);        
        if (response != null){
            strobe = new Strobe();
            strobe.setEnable(this.currentChannel.snapshot.getTrigger().isStrobeEnable());
            strobe.setDelay(this.currentChannel.snapshot.getTrigger().get_pulseDelay());
            strobe.setPulseWidth(this.currentChannel.snapshot.getTrigger().get_pulseWidth());
            strobe.setBeforeAfter(this.currentChannel.snapshot.getTrigger().get_beforeAfter());
            strobe.setUpDown(this.currentChannel.snapshot.getTrigger().get_up_down());
        }
        return strobe;
    }

    @Override
    public boolean setMeasurementFrequency(int freq) {
        boolean result = false;
        
         // Staged in the trigger image, then sent; true only when a response comes back.
         this.currentChannel.snapshot.getTrigger().setFrequency(freq);
       DataResponse response =  m_client.sendRequest(62,
                     this.currentChannel.channelIndex);
        if (response!= null){
            result = true;
        }
        return result;
    }

    @Override
    public int getMeasurementFrequency() {
      int result = 0;        
      DataResponse response =  m_client.sendRequest(63,
                     this.currentChannel.channelIndex);
        if (response != null){
            // Read from the snapshot only after a response, and 0 otherwise.
            result =  currentChannel.snapshot.getTrigger().getMeasFreq();
        }
        return result;
    }

    /**
     * sets the trigger, frequency and strobe
     * @param trig Trigger
     * @param strobe Strobe
     * @param freq int
     * @return boolean successful communication?
     */
    @Override
    public boolean setFlashLamp(Trigger trig, Strobe strobe, int freq) {

        // Trigger, then strobe, then frequency; the chain stops at the first failure, but steps
        // already sent stay applied on the device. flashEnabled records the overall result, so any
        // failure clears it.
        boolean result = this.setTrigger(trig);
         if (result){
                result = this.setSingleStrobe(strobe);
         }
             
        if (result){
               result = this.setMeasurementFrequency(freq);
        }
       currentChannel.flashEnabled = result;
        return result;
    }
   
    @Override
    public boolean isFlashEnabled(){
        return currentChannel.flashEnabled;
    }

    
    
    //----------------------------------------
    //Spectrometer channel class descriptor
    //----------------------------------------
   
    final class SpectrometerChannel2 {
        /**
         * Per-channel cache of measurement settings; integration time is in milliseconds and is
         * 0.0 until set by a request or read from the device.
         */
        double integrationTime;
        byte boxcarPixelAverage;
        byte numberAverages;
        boolean tempCorrection;
        boolean nlCorrection;
        /**
         * Filled by the first flash request; part 1 drives the Cmos/NIR checks and the bracketed
         * name suffix. It stays null when that request gets no response.
         */
        String[] firmwareVersion;
        String serialNumber;
       
        /**
         * Sizes the spectrum cache and sets the minimum length measure accepts; it stays 0 when
         * the flash read fails.
         */
        int numPixels;
        private int firstPixel;
      
        /**
         * Indexed by lamp 0 or 1; frequency and standard-duty flag are read from flash only for an
         * enabled lamp under PWM control.
         */
        short[] pwmFrequencies;
        byte[] lampChannels;
        byte[] controlTypes;

        boolean[] lampEnabled;
        //dimming
        short[] duties;
        //did it have std. duty
        boolean[] stdDuty;
        //have the pulse been activated
        boolean intensityActivated;
        //cache of spectrum
        float[] spectrum;
        //has the properties read
        volatile boolean ready;
        //used for background correction
        double[]  backgroundReference;
        int sensitivityMode;
         //flash lamp configured
         boolean flashEnabled;
        
        /**
         * Sent with every request for this channel: the enumeration position for USB, 0 otherwise.
         */
        final int channelIndex;
        //snapshot
        ImageSnapshot snapshot;
        
        /**
         * The lamp arrays must exist before readFlash fills them, and numPixels must be read
         * before the spectrum cache is sized. Building a channel also replaces the enclosing
         * adapter's conditions element with this channel's current values.
         */
        SpectrometerChannel2(int channelIndex){
            this.channelIndex = channelIndex;
             this.lampEnabled = new boolean[2];
             controlTypes = new byte[2];
             this.duties = new short[2];
             this.lampChannels = new byte[2];            
             this.stdDuty = new boolean[2];
             this.pwmFrequencies = new short[2];
            //loads flash information
             readFlash();
             sensitivityMode =  0;
            //Default measurement conditions
            mesConditions = new Element("mes_conditions");
            mesConditions.addContent(new Element("integration_time")
                            .setText(String.valueOf(this.integrationTime)));
            mesConditions.addContent(new Element("boxcar_pixel_average")
                            .setText(String.valueOf(this.boxcarPixelAverage)));
            mesConditions.addContent(new Element("number_averages")
                    .setText(String.valueOf(this.numberAverages)));
            mesConditions.addContent(new Element("channel").setText("0"));
            mesConditions.addContent(new Element("nl_correction").setText(Boolean.toString(this.nlCorrection)));
            mesConditions.addContent(new Element("temp_correction").setText(Boolean.toString(this.tempCorrection)));
           //initalization of buffer array
           this.spectrum = new float[this.numPixels];
           
           //assure non-linear correction
           if (!this.nlCorrection){
                // nlCorrection is still false here, since nothing before this sets it, so every
                // new channel sends a request turning non-linearity correction on. If the first
                // flash request got no response, snapshot is still null and this line throws.
                this.snapshot.getSpectrometerImage().setNLCorrection(true);
                m_client.sendRequest(14,
                    this.channelIndex);
                this.nlCorrection = true;
            } 
        }
        
         /**
         * read the flash of the spectrometer
         */
         private boolean readFlash() {

             // Waits 500 ms, then sends two requests. The first gives the snapshot and firmware;
             // only a response to the second loads pixels, serial and lamps and sets ready. An
             // interrupted sleep is logged and the read goes on.
             boolean result = false;                  
            //wait before reading the flash
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                m_cat.error("Interrupted exception", ex);
               
            }
            m_cat.debug("Prepare reading flash");
            
            DataResponse response = m_client.sendRequest(0,
                     channelIndex);
             if (response != null) {
                 m_cat.debug("Firmware version is read");
                 // The snapshot comes from the shared SystemImage, keyed by channel index and the
                 // USB flag.
                 this.snapshot = SystemImage.getInstance().getSnapshot(
                         channelIndex, getConnectionTypeInt());
                 FlashImage fi = snapshot.getFlashImage();
                 m_cat.debug("Flash image extracted");
                 firmwareVersion = fi.getFirmwareVersion();

                //--------------------------------
                // read flash
                //--------------------------------
                DataResponse dataResponse = m_client.sendRequest(2,
                         this.channelIndex);
                if (dataResponse != null) {
                    result = true;                    
                    m_cat.debug("Flash read");
                    //Retrieve all flash content
                  
                    //-Total spectro
                    this.numPixels = fi.getNumPixels();
                    this.snapshot.getSpectrometerImage().setNumberPixels(this.numPixels);
                    
                    //Array index 0,.., getLastPixel-getFirstPixel()-1
                    this.firstPixel = fi.getFirstPixel();
                     this.snapshot.getSpectrometerImage().setFirstPixel(this.firstPixel);                 

                    //-serial number
                    this.serialNumber = fi.getSerNumber();

                    //--------------------------------
                    // extract lamp information
                    //--------------------------------
                    FlashImage fimg = snapshot.getFlashImage();
                    // A disabled lamp keeps zero defaults for every lamp field, because only
                    // enabled lamps are read below.
                    this.lampEnabled[0]  = fimg.getLampEnabled(0);
                    this.lampEnabled[1]  = fimg.getLampEnabled(1);

                    //lamp 0
                    if (this.lampEnabled[0]) {
                        this.controlTypes[0] = fimg.getControlType(0);

                        //PWM control type
                        if (this.controlTypes[0] == 0) {
                            this.pwmFrequencies[0] = (short) fimg.getPWMFreq(0);
                            this.stdDuty[0] = fimg.getStdDuty(0);
                        }

                        this.duties[0] = (short) fimg.getDuty(0);
                        this.lampChannels[0] = (byte) fimg.getLampChannel(0);
                    }

                    //lamp 1
                    if (this.lampEnabled[1]) {
                        this.controlTypes[1] = fimg.getControlType(1);

                        //PWM control type
                        if (this.controlTypes[1] == 0) {
                            this.pwmFrequencies[1] = (short) fimg.getPWMFreq(1);
                            this.stdDuty[1] = fimg.getStdDuty(1);
                        }

                        this.duties[1] = (short) fimg.getDuty(1);
                        this.lampChannels[1] = (byte) fimg.getLampChannel(1);
                    }
                    
                    // Set only after the full flash read, and every add* helper in getProperties
                    // checks it before reading flash values.
                    ready = true;
                    

                }

            } else {
                //no response to the version request
                 m_cat.error("Problem reading flash data");
            }
           
            return result;
        }
                      
    }
     
}
