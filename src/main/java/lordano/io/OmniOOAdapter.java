/*
 * Drives spectrometers through the driver library. It discovers the attached devices once into a
 * static list, shared by every instance, that holds one ChannelReader array per spectrometer, and
 * it selects a spectrometer and channel by index or by serial number. It pushes integration time,
 * averaging, smoothing and correction flags to that channel's SpectralProcessor. Measurement
 * conditions travel as a JDOM element: setMesConditions switches channel first and then applies
 * the values, and measure reads a spectrum and subtracts any stored background. A channel must be
 * selected before any call that goes through currentChannel(), and after closeSpectrometer the
 * shared list stays null until initSpecChannel reloads it.
 */
package lordano.io;

import com.oceanoptics.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.oceanoptics.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.oceanoptics.omnidriver.features.highgainmode.HighGainMode;
import com.oceanoptics.omnidriver.features.highgainmode.HighGainModeImpl;
import com.oceanoptics.omnidriver.features.singlestrobe.SingleStrobe;
import com.oceanoptics.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.oceanoptics.omnidriver.features.spibus.SPIBus;
import com.oceanoptics.omnidriver.features.spibus.SPIBusImpl;
import com.oceanoptics.omnidriver.spectra.Spectrum;
import com.oceanoptics.omnidriver.spectrometer.Coefficients;
import com.oceanoptics.omnidriver.spectrometer.NetworkSpectrometer;
import com.oceanoptics.omnidriver.spectrometer.Spectrometer;
import com.oceanoptics.omnidriver.spectrometer.SpectrometerChannel;
import com.oceanoptics.omnidriver.spectrometer.SpectrometerFactory;
import com.oceanoptics.omnidriver.spectrometer.USBSpectrometer;
import com.oceanoptics.omnidriver.spectrometer.jaz.JazNetwork;
import com.oceanoptics.omnidriver.spectrometer.nirquest.NIRQuest;
import com.oceanoptics.spectralprocessing.SpectralProcessor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * This class does the interraction with spectrometer
 */
public class OmniOOAdapter implements AdapterIO,SystemInfoINF {
    private static double timeScale = 62500.0;
    private static double[] polyCoefficientsA = new double[]{0.010324708, 2.841307071, -42.26362444, 338.2763264, -1000.144285, 950.0285197};
    private static double[] polyCoefficientsB = new double[]{0.118984664, 0.05015585, 2.692341169, -3.665314832, 2.298749721, -0.494916572};
    private static double initialOffset = polyCoefficientsA[0] * timeScale;

    private boolean pending = false;

    static {
        String jarDir = Constants.LIBRARY_DIR + File.separator;
        String[] jarFiles = new String[]{"UniUSB.jar", "OmniDriver.jar", "SPAM.jar"};
    }

    /**
     * Caches the dark pixel count that addDarkPixels last read from the device.
     */
    private int darkPixelCount;

    /**
     * Set while measure or measureChannels is reading a spectrum. setTimeout refuses to change the
     * timeout while it is true.
     */
    private boolean measuring;
    //High sensitive or high dynamic range
    private static String[]  sensitivityModes = new String[] {"HIGH_SENSITIVITY","HIGH_DYNAMIC_RAMGE"};
    /**
     * Shared logger for all instances, also used by the static openNetworkSpectrometer.
     */
    private static Category log = Category.getInstance(OmniOOAdapter.class.getName());
    /**
     * Holds one ChannelReader[] per discovered spectrometer that has channels, in discovery order.
     * spectrometerIndex indexes this list, not the driver factory's array. It is shared by every
     * instance and is set to null by closeSpectrometer.
     */
    private static List channelGroups;
    /**
     * Guards loadSpectrometers so that discovery runs once until closeSpectrometer resets it. It
     * stays false when no spectrometer is found, so the next selection tries again.
     */
    private static boolean spectrometersLoaded = false;
    /**
     * Set once a close has run over a non-empty list, and never reset afterwards, so later
     * closeSpectrometer calls do nothing and return true.
     */
    private static boolean spectrometersClosed = false;
    /**
     * Property name that makes getProperties fill in every section at once.
     */
    public static final String PROPERTY_ALL = "all_prop";


    /**
     * Position in channelGroups of the selected spectrometer, assigned only after initSpecChannel
     * has checked it (measure(int,int) assigns it directly).
     */
    private int spectrometerIndex;
    /**
     * Position of the selected channel inside that spectrometer's ChannelReader array.
     */
    private int channelIndex;
    private double integrationTime;// measurement property in milliseconds
    private int boxcarWidth;   //measurement property
    private int scansToAverage; //measurement property
    private boolean darkCorrection;//measurement property
    private boolean strayLightCorrection;//measurement property
    private boolean nonlinearityCorrection;//measurement property
    private int strobeDelay;
    private boolean lampEnabled;
    private int triggerMode;
    /**
     * Set by setLampEnabled(true) and cleared by updateSpectrometer once it has replayed the
     * strobe sequence for trigger mode 2.
     */
    private boolean strobeRestorePending;
    /**
     * The same element object that setMesConditions received or the constructor built.
     * getMesConditions hands it out directly, so callers share it.
     */
    private volatile Element measurementConditions; 
    /**
     * Starts at 1 and changes only after setSensitivityMode succeeds. It indexes sensitivityModes.
     */
    private int sensitivityMode = 1;
    /**
     * Private copy of the dark spectrum that measure subtracts when darkCorrection is on and the
     * lengths match.
     */
    private double[] backgroundReference;

    /**
     * Saturation offset parsed from the stored system details. It stays 0 until a parse succeeds.
     */
    private int saturationOffset;
    /**
     * Two-element wavelength range parsed from the system details. It is null until parsing gets
     * past the comma split.
     */
    private float[] wavelengthRange;
    /**
     * Becomes true after the first getSystemDetails attempt, whether it succeeds or fails, so the
     * lazy getters read the device at most once.
     */
    private boolean systemDetailsRead = false;
    private boolean systemInfoValid = false;


    /**
     * Does no setup at all. Fields keep Java defaults, measurementConditions stays null and no
     * channel is selected, so calls that use currentChannel() depend on channelGroups having been
     * loaded by another instance.
     */
    public OmniOOAdapter(String s){
    }

    /**
     * Note that parallel measurements are not supported.
     *
     * @return boolean
     */
    public boolean setTimeout(int timeout) {
        boolean retVal = false;
        if (!measuring) {
            if (currentChannel().applyTimeout(timeout) > 0) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Multiplies integration time by the number of averaged scans. With the defaults of 10 ms and
     * 1 scan this gives 10.
     */
    public double getTotalWaitTime(){
        return this.integrationTime*this.scansToAverage;
    }

    /**
     * Creates the OmniOOAdapter object.
     */
    public OmniOOAdapter() throws IOException {
        integrationTime = 10; // measurement property in milliseconds
        boxcarWidth = 1;   //measurement property
        scansToAverage = 1; //measurement property
        darkCorrection = true;//measurement property
        strayLightCorrection = true;//measurement property
        nonlinearityCorrection = true;//measurement property

        measurementConditions = new Element("mes_conditions");

        measurementConditions.addContent(new Element("integration_time").setText(String.valueOf(integrationTime)));
        measurementConditions.addContent(new Element("boxcar_pixel_average").setText(String.valueOf(boxcarWidth)));
        measurementConditions.addContent(new Element("number_averages").setText(String.valueOf(scansToAverage)));
        measurementConditions.addContent(new Element("channel").setText(String.valueOf(channelIndex)));
        measurementConditions.addContent(new Element("nl_correction").setText(Boolean.toString(nonlinearityCorrection)));
        measurementConditions.addContent(new Element("temp_correction").setText(Boolean.toString(darkCorrection)));
        initSpecChannel(0, 0);
        
    }

    /**
     * Asks the factory for every spectrometer and replaces network devices with an opened
     * instance. For each device it wraps every non-null channel in a ChannelReader. ArrayUtils.add
     * on a null array starts a new one-element array, so the first channel creates the array. A
     * device whose channels are all null adds a null entry, and a device with no channels adds
     * nothing, which shifts the indexes of later devices.
     */
    private void loadSpectrometers() {
        if (!spectrometersLoaded) {
            log.info("Initializing OO spectrometers");
            channelGroups = Collections.synchronizedList(new ArrayList());
            Spectrometer[] specs;
            if ((specs = SpectrometerFactory.getAllSpectrometers()) != null) {
                if (specs != null && specs.length > 0) {
                    for (int i = 0; i < specs.length; i++) {
                        log.info(specs[i].getClass().toString());
                        if (specs[i] instanceof NetworkSpectrometer) {
                            specs[i] = openNetworkSpectrometer((NetworkSpectrometer) specs[i], i);
                        }
                        SpectrometerChannel[] channels = null;

                        if (specs[i] != null)
                            channels = specs[i].getChannels();
                        if (channels != null && channels.length > 0) {
                            ChannelReader[] channelReaders = null;
                            for (int j = 0; j < channels.length; j++) {
                                if (channels[j] != null) {
                                    channelReaders = (ChannelReader[]) (ArrayUtils.add(channelReaders, new ChannelReader(channels[j])));
                                }
                            }
                            // The list is synchronized, but indexes into it are plain ints held by
                            // each instance, so they stay valid only while the list is not
                            // rebuilt.
                            channelGroups.add(channelReaders);

                        }
                    }
                    // Marked loaded only when the factory returned at least one device. An empty
                    // result leaves the flag false and the list empty, and initSpecChannel then
                    // throws.
                    spectrometersLoaded = true;
                }
            }
        }
    }

    /**
     * Keeps the factory's object if it already reports channels and a connection. Otherwise it
     * builds a new JazNetwork from the factory position. Any exception is logged and null is
     * returned, and callers then skip that entry.
     */
    private static Spectrometer openNetworkSpectrometer(NetworkSpectrometer defaultSpec, int index) {
        Spectrometer spec = null;
        try {
            if (defaultSpec.getChannels() != null && defaultSpec.isConnected()) {
                spec = defaultSpec;
            } else {
                spec = new JazNetwork(index);
            }
        } catch (Exception e) {
            log.error("Problem opening network spectrometer", e);
        }


        return spec;
    }

    public void setDarkCurrentCorrection(boolean flag) {
        this.darkCorrection = flag;
    }

    public boolean hasDarkCurrentCorrection() {
        return this.darkCorrection;
    }

    /**
     * Counts the spectrometers that produced a channel group. It reads the static list directly,
     * so calling it before any load or after closeSpectrometer throws NullPointerException.
     */
    public int getNumberSpectrometers() {
        int numberSpecs = 0;
        if (!channelGroups.isEmpty()) {
            numberSpecs = channelGroups.size();
        }

        return numberSpecs;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public Element getMesConditions(){
       if (this.measurementConditions != null){
           Element itime  = this.measurementConditions.getChild("integration_time");
           this.integrationTime = this.getActualIntegrationTime();
           itime.setText(UtilsLeo.trimDoubleToString(this.integrationTime,4));
       }
       return this.measurementConditions;
    }


    /**
     * Selects the spectrometer and channel used for measurements.
     *
     * @param spectrometerIndex
     * @param channelIndex
     * @exception IOException
     */
    public void initSpecChannel(int spectrometerIndex, int channelIndex) throws IOException {
        ChannelReader[] channelReaders;
        if (!spectrometersLoaded || channelGroups == null || channelGroups.isEmpty()){
            loadSpectrometers();
        }
        if (channelGroups.isEmpty()){
            log.warn("Did not find connected spectrometers");
            throw new IOException("No connected spectrometers found");
        }
        if (channelGroups.size() > spectrometerIndex  ) {
            if ((channelReaders = (ChannelReader[]) channelGroups.get(spectrometerIndex)) != null && channelReaders.length > channelIndex ) {
                this.spectrometerIndex = spectrometerIndex;
                this.channelIndex = channelIndex;
                applySpectrometerSettings();

            } else {
                log.warn("channel  = " + channelIndex + " is not available");
                throw new IOException("channel  = " + channelIndex + " is not available");

            }
        } else {
            log.warn("spectrometer  = " + spectrometerIndex + " is not available");
            throw new IOException("spectrometer  = " + spectrometerIndex + " is not available");

        }
    }

    /**
     * Looks up the spectrometer by the serial number of its first channel instead of by position.
     * The loop does not stop at a match, so if several devices report the same serial number the
     * last one wins. A device with too few channels is skipped, which reports the spectrometer as
     * unavailable rather than the channel. Settings are applied only after a match is found.
     */
    public void initSpecChannel(String spectrometerSN, int channelIndex) throws IOException {
        int i=0;
        boolean found=false;
        ChannelReader[] channelReaders = null;
        if (!spectrometersLoaded || channelGroups == null || channelGroups.isEmpty()) {
            loadSpectrometers();
        }
        if (channelGroups.isEmpty()) {
            log.warn("Did not find connected spectrometers");
            throw new IOException("No connected spectrometers found");
        }

        int size=channelGroups.size();
        for (i = 0; i < size; i++) {
            if ((channelReaders = (ChannelReader[]) channelGroups.get(i)) != null && channelReaders.length > 0 && channelReaders.length > channelIndex) {
                // getSerialNumber2 can throw IOException, which ends the search and propagates to
                // the caller.
                if (channelReaders[0].getSerialNumber2().equals(spectrometerSN)) {
                    if (channelReaders[channelIndex] == null) {
                        log.warn("channel  = " + channelIndex + " is not available");
                        throw new IOException("channel  = " + channelIndex + " is not available");
                    }
                    this.spectrometerIndex = i;
                    this.channelIndex = channelIndex;
                    found = true;
                }
            }
        }
        if (!found){
            log.warn("No connected spectrometers with serial number=" + spectrometerSN + " found ");
            throw new IOException("Spectrometer  = " + spectrometerSN + " is not available");

        } else {
            applySpectrometerSettings();
        }
    }

    /**
     * Queries the factory again instead of using channelGroups, so it reflects devices plugged in
     * since loading. Each key is the serial number plus the first space-separated token of the
     * firmware version in brackets, and each channel entry appends its channel index in brackets.
     * For serial ABC1 and firmware "2.1 b", the key is ABC1[2.1] and channel 0 is ABC1[2.1][0].
     * Any failure is logged and the map built so far is returned.
     */
    public Map getSpectrometersAndChannels(){
        Spectrometer[] specs;
        HashMap infoHashMap = new HashMap();
        try {
            if ((specs = SpectrometerFactory.getAllSpectrometers()) != null) {
                if (specs == null || specs.length == 0) {
                    return infoHashMap;
                }
                for (int i = 0, n = specs.length; i < n; i++) {
                    if (specs[i] instanceof NetworkSpectrometer) {
                        specs[i] = openNetworkSpectrometer((NetworkSpectrometer) specs[i], i);
                    }
                    if (specs[i] != null) {
                        String sn = specs[i].getFirmwareVersion();
                        String spectId = specs[i].getSerialNumber();
                        String[] items = StringUtils.split(sn, ' ');
                        spectId = spectId + "[" + items[0] + "]";
                        SpectrometerChannel[] channels = null;
                        if ((channels = specs[i].getChannels()) != null) {
                            String[] test = null;
                            if (channels != null && channels.length > 0) {
                                for (int j = 0; j < channels.length; j++) {
                                    if (channels[j] != null) {
                                        test = (String[]) (ArrayUtils.add(test, spectId + "[" + String.valueOf(channels[j].getChannelIndex()) + "]"));
                                    }
                                }
                                infoHashMap.put(spectId, test);
                            }
                        }

                    }

                }

            }


        } catch (IOException e) {
            log.warn("getSpectrometersAndChannels:Problem connecting to spectrometer- IO problem",e);
        } catch (Throwable ex) {
            log.error("getSpectrometersAndChannels:Problem connecting to spectrometer-general problem",ex);
        }
        return infoHashMap;
    }


    /**
     * Splits a channel label into the text before the first '[' and the text inside the last
     * bracket pair. For ABC1[2.1][0] it gives {"ABC1", "0"}. A label without '[' gives null.
     */
    public static String[] parseChannelInfo(String summary) {
        String[] info = null;
        if (summary.indexOf('[') != -1) {
            info = new String[2];
            info[0] = summary.substring(0, summary.indexOf('['));
            info[1] = summary.substring(summary.lastIndexOf('[') + 1, summary.lastIndexOf(']'));
        }
        return info;
    }


    /**
     * Accepts either a plain channel number, applied to the current spectrometer, or a label in
     * the getSpectrometersAndChannels format, whose serial part and final bracketed channel pick
     * both. A number equal to the current channel returns early. A string with neither form is
     * ignored. After a failed selection the previous indexes are restored, and all errors are
     * logged and never thrown.
     */
    private void setMeasurementChannel(String spectIndex) {
        try {
            if (UtilsLeo.isIntegerString(spectIndex)) {
                if (this.channelIndex == (int) UtilsLeo.stringToDouble(spectIndex)) {
                    return;
                }
                int chIndexTemp = this.channelIndex;
                int channelIndex = (int) UtilsLeo.stringToDouble(spectIndex);
                try {
                    initSpecChannel(this.spectrometerIndex,channelIndex);
                } catch (IOException ex) {
                    log.warn("OmniOOAdapter:setMesConditions:Cannot set specified channel");
                    this.channelIndex = chIndexTemp;
                }
            } else {
                if (spectIndex.indexOf('[') == -1) {
                    return;
                }
                String spectSerialNumber=spectIndex.substring(0, spectIndex.indexOf('['));
                // Like parseChannelInfo, the serial number ends at the first '[' and the channel
                // comes from the last bracket pair, so the firmware part in the middle is ignored.
                String channelIndex=spectIndex.substring(spectIndex.lastIndexOf('[') + 1, spectIndex.lastIndexOf(']'));
                int chIndexTemp = this.channelIndex;
                int spectIndexTemp=this.spectrometerIndex;
                int chIndex=(int) UtilsLeo.stringToDouble(channelIndex);
                try {
                    initSpecChannel(spectSerialNumber, chIndex);

                } catch (IOException ex) {
                    log.warn("OmniOOAdapter:setMesConditions:Cannot set specified spectrometer: " + spectSerialNumber +" and channel "+channelIndex);
                    this.channelIndex = chIndexTemp;
                    this.spectrometerIndex=spectIndexTemp;
                }
            }
        } catch (Throwable ex){
            log.warn("Problem setting the measurement channel",ex);
        }
    }


    /**
     * Sets the measurement conditions. If this object represents  a channel that is different from  the
     * spectrometer's measurement channel - channel is set first and  then all subsequent parameters
     * are set.
     *
     * @param measCond measurement conditions
     */
    public synchronized boolean setMesConditions(Element measCond) {
        boolean retVal = true;
        if (measCond != null) {
            try {
                String chan;
                if ((chan = measCond.getChildTextTrim("channel")) != null) {
                    setMeasurementChannel(chan);
                }

                integrationTime = UtilsLeo.stringToDouble(measCond.getChildTextTrim("integration_time"));
                boxcarWidth = Integer.parseInt(measCond.getChildTextTrim("boxcar_pixel_average"));
                scansToAverage = Integer.parseInt(measCond.getChildTextTrim("number_averages"));
                // Keeps the caller's element itself, so the channel child added below also appears
                // in the caller's copy.
                measurementConditions = measCond;
                if (measCond.getChild("channel") == null) {
                    measurementConditions.addContent(new Element("channel").setText(String.valueOf(channelIndex)));
                }
                Element nl;
                if ((nl = measCond.getChild("nl_correction")) != null) {
                    this.nonlinearityCorrection = Boolean.parseBoolean(nl.getTextTrim());
                }
                Element td;
                if ((td = measCond.getChild("temp_correction")) != null) {
                    this.darkCorrection = Boolean.parseBoolean(td.getTextTrim());
                }
                retVal = updateSpectrometer();
            } catch (Throwable ex) {
                log.error("Problem setting measurement conditions to selected channel",ex);
                retVal = false;
            }
        } else {
            updateSpectrometer();
        }
        return retVal;
    }

    /**
     * Pushes integration time, truncated to int after UtilsLeo.MsToMcsec, plus averaging,
     * smoothing and the corrections to the selected channel's processor. Nonlinearity correction
     * is switched on only if the channel has usable coefficients. It returns false if setting any
     * correction or the final read throws, and the later steps are then skipped.
     */
    public boolean updateSpectrometer(){
        boolean retval = true;
        SpectralProcessor reader = currentChannel().getProcessor();
        reader.setIntegrationTime((int) UtilsLeo.MsToMcsec(integrationTime));
        reader.setScansToAverage(scansToAverage);
        reader.setSmoothingWindowSize(boxcarWidth);
        try{
            reader.setCorrectForElectricalDark(darkCorrection);
        } catch (Exception e){
            log.error("Problem setting dark current correction",e);
            retval = false;
        }
        try{
            if(hasNonlinearityCoefficients(currentChannel().getChannel()))
                reader.setCorrectForDetectorNonlinearity(nonlinearityCorrection);
            else
                reader.setCorrectForDetectorNonlinearity(false);
            reader.setCorrectForStrayLight(strayLightCorrection);
            // Replays the strobe setup once after the lamp was enabled in trigger mode 2. The
            // delay is saved first because setStrobeDelay(0) overwrites the field, and the flag is
            // cleared last because each setLampEnabled(true) sets it again.
            if(lampEnabled && triggerMode == 2 && strobeRestorePending){
                int strobeDelay = this.strobeDelay;
                setTrigger(0);
                setStrobeDelay(0);
                setLampEnabled(true);
                setStrobeDelay(strobeDelay);
                setLampEnabled(true);
                setTrigger(2);
                strobeRestorePending = false;
            }
            reader.getSpectrum(null); //dummy measurement

        } catch (Exception e){
            log.error("Problem setting correction",e);
            retval = false;
        }
        return retval;
    }

    /**
     * Treats a channel as having nonlinearity coefficients only if their sum is above zero. For
     * example {0.0, 0.0} gives false and {1.0, -2.0} sums to -1.0 and also gives false. A null
     * channel or an empty array gives false.
     */
    private static boolean hasNonlinearityCoefficients(SpectrometerChannel channel) {
        boolean doesHave = false;
        if (channel != null) {
            Coefficients coef = channel.getCoefficients();
            double[] nlIntCoef = coef.getNlCoefficients();
            if (nlIntCoef != null && nlIntCoef.length > 0) {
                double sumCoef = 0.0;
                for (int i = 0; i < nlIntCoef.length; i++) {
                    sumCoef += nlIntCoef[i];
                }
                if (sumCoef > 0.0) {
                    doesHave = true;
                }
            }
        }
        return doesHave;
    }

    /**
     * Applies the same settings as updateSpectrometer when a channel is selected, but it does not
     * replay the strobe sequence or take a throwaway read, and it only logs failures.
     * initSpecChannel calls it.
     */
    private void applySpectrometerSettings(){
        ChannelReader reader;
        if ((reader = currentChannel()) != null) {
            SpectralProcessor sp = reader.getProcessor();
            sp.setIntegrationTime((int) UtilsLeo.MsToMcsec(integrationTime));
            sp.setScansToAverage(scansToAverage);
            sp.setSmoothingWindowSize(boxcarWidth);
            try {
                sp.setCorrectForElectricalDark(darkCorrection);
            } catch (Exception e) {
                log.error("Problem setting dark current correction", e);
            }

                try {
                    if (hasNonlinearityCoefficients(reader.getChannel())) {
                        sp.setCorrectForDetectorNonlinearity(nonlinearityCorrection);
                    }else{
                        sp.setCorrectForDetectorNonlinearity(false);
                    }
                    sp.setCorrectForStrayLight(strayLightCorrection);

                } catch (Exception e) {
                    log.error("Problem setting correction", e);
                }
        }
    }




    public int getSpectrometerIndex(){
        return this.spectrometerIndex;
    }

    public int getChannelIndex() {
        return channelIndex;
    }


    /**
     * Returns the selected spectrometer's serial number, or the empty string if reading it fails,
     * for example when no channel is loaded.
     */
    public String getSerialNumber() {
        String info = "";
        try {
            info = currentChannel().getSerialNumber2();
        } catch (Exception ex) {
            log.error("Problem connecting to spectrometer: specIndex="+this.spectrometerIndex+": channleIndex="+this.channelIndex,ex);
        }
        return info;
    }

    /**
     * Resolves the selection with no checks. A null list after close or a null group gives
     * NullPointerException, and out-of-range indexes give ArrayIndexOutOfBoundsException, which
     * callers either catch or let through.
     */
    ChannelReader currentChannel(){
        return ((ChannelReader[])channelGroups.get(spectrometerIndex))[channelIndex];
                }

    /**
     * Closes each spectrometer once through the first channel of its group. In trigger mode 2 it
     * first resets trigger, delay and lamp, and those calls act on the selected channel through
     * currentChannel() on each pass. The finally block always drops the shared list and clears the
     * loaded flag, even if closing failed, so the next initSpecChannel rediscovers the devices.
     */
    public boolean closeSpectrometer() {
        boolean closed = true;
        if(!spectrometersClosed) {
            try{
                if (channelGroups != null && !channelGroups.isEmpty()) {
                    Iterator it = channelGroups.iterator();
                    while (it.hasNext()) {
                        ChannelReader[] readers;
                        if ((readers = (ChannelReader[]) it.next()) != null && readers.length > 0) {
                            ChannelReader channel = readers[0];
                            if (channel != null) {
                                try {
                                    if (this.triggerMode == 2) {
                                        setTrigger(0);
                                        setStrobeDelay(0);
                                        setLampEnabled(true);
                                        setLampEnabled(false);
                                    }

                                    channel.getChannel().getSpectrometer().closeSpectrometer();
                                } catch (Exception e) {
                                    log.error("Problem closing spectrometer", e);
                                }
                            }
                        }
                    }
                    spectrometersClosed = true;
                }
                // The fixed 200 ms pause happens only after the close loop, and an interrupt here
                // reaches the Throwable catch and returns false.
                Thread.sleep(200);

            } catch (Throwable ex) {
                closed = false;
                log.error("Problem closing spectrometer", ex);

            } finally {

                channelGroups = null;
                spectrometersLoaded = false;
                log.info("Spectrometer is closed");
            }
        }
        return closed;
    }

    /**
     * Replaces the spectrometer index without validation and keeps the current channel index, then
     * measures. A bad index throws inside measure, which is caught there, so the call returns
     * null.
     */
    public synchronized float[] measure(int numberOfPixels, int spectrometerIndex){
        this.spectrometerIndex = spectrometerIndex;
        return measure(numberOfPixels);
    }

    /**
     * Asks the driver for the feature controller. If the device is not a USBSpectrometer, the cast
     * throws, the exception is logged, and the result is false.
     */
    public boolean isContinuosStrobeSupported() {
        boolean retval;
        try {
            ContinuousStrobe strobe = (ContinuousStrobe) ((USBSpectrometer) currentChannel().getChannel().getSpectrometer()).getFeatureController(ContinuousStrobeImpl.class);
            retval = strobe != null;
        } catch (Exception ex) {
            log.error("Problem requesting Continuous Strobe feature", ex);
            retval = false;
        }
        return retval;
    }

    public boolean isSingleStrobeSupported() {
        boolean retval;
        try {
            SingleStrobe strobe  = (SingleStrobe)((USBSpectrometer)currentChannel().getChannel().getSpectrometer()).getFeatureController(SingleStrobeImpl.class);
            retval = strobe != null;
        } catch (Exception ex) {
            log.error("Problem requesting Continuous Strobe feature", ex);
            retval = false;
        }
        return retval;
    }


    public boolean isSPIBusSupported() {
        boolean retval;
        try {
            SPIBus strobe = (SPIBus) ((USBSpectrometer) currentChannel().getChannel().getSpectrometer()).getFeatureController(SPIBusImpl.class);
            retval = strobe != null;
        } catch (Exception ex) {
            log.error("Problem requesting SPI Bus  feature", ex);
            retval = false;
        }
        return retval;
    }

    /**
     * Accepts only intensities from 0.0 to 1.0. NaN fails both comparisons and also returns false.
     * The scaled value is truncated to a short and split into two bytes, high byte at index 1,
     * which are sent over the SPI bus. If the device has no SPI bus controller nothing is sent and
     * true is still returned.
     */
    public boolean setLampIntensity(double intensity) {
        boolean retval =true;
        try {
            if (!(intensity >= 0.0 && intensity <= 1.0)) {
                return false;
            }
            short s_value = (short)(3890.0 * intensity);
            byte[] dvalue = new byte[2];
            // toBinaryString has no leading zeros, so zeros are added on the left:
            // 1945 is the 11-bit string 11110011001, padded to 0000011110011001; the first eight
            // characters go to dvalue[1] and the last eight to dvalue[0].
            String retVal = Integer.toBinaryString(s_value);

            if (retVal.length() < 16) {
                int i = retVal.length();
                while (i < 16) {
                    retVal = '0' + retVal;
                    i++;
                }
            }
            log.info("s_value=" + retVal);
            String part1 = retVal.substring(0, 8);
            String part2 = retVal.substring(8, 16);
            log.info("byte0=" + part1);
            log.info("byte1=" + part2);

            dvalue[1] = (byte) Integer.parseInt(part1, 2);
            dvalue[0] = (byte) Integer.parseInt(part2, 2);
            log.info("ret[0]=" + dvalue[0]);
            log.info("ret[1]=" + dvalue[1]);


            SPIBus spibus = (SPIBus)((USBSpectrometer)currentChannel().getChannel().getSpectrometer()).getFeatureController(SPIBusImpl.class);
            if (spibus != null) {
                byte[] result = spibus.getSPIBytes(dvalue, 2);
                if (result == null) {
                    retval = false;
                }
            }
        } catch(Exception ex) {
            retval = false;
            log.error("Problem during sett6ing lamp intensity", ex);
        }
        return retval;
    }

    /**
     * Sets the strobe enable flag and takes one single-scan read so the change takes effect.
     * Averaging is then restored to the scansToAverage field, not to the value read from the
     * processor. Enabling also marks the strobe sequence for replay in updateSpectrometer.
     */
    public boolean setLampEnabled(boolean flag){
        boolean retval = false;
        try{
            currentChannel().getProcessor().setStrobeEnable(flag);
            SpectralProcessor sp  = currentChannel().getProcessor();
            int tscans = sp.getScansToAverage();
            if (tscans > 1){
                sp.setScansToAverage(1);
            }
            sp.getSpectrum(null);
            if(tscans > 1){
                sp.setScansToAverage(scansToAverage);
            }
            this.lampEnabled = flag;
            if(flag){
                this.strobeRestorePending = true;
            }
            retval = true;
        } catch (Exception e){
            retval = false;
            log.error("Problem setLamp Enable",e);
        }
        return retval;
    }

    /**
     * Writes the continuous strobe delay if the device supports it. The field is updated and true
     * is returned even when the feature is absent. Only an exception, such as a device that is not
     * USB, gives false.
     */
    public boolean setStrobeDelay(int flag){
        boolean retval = false;
        try{
            ContinuousStrobe strobe = (ContinuousStrobe)((USBSpectrometer)currentChannel().getChannel().getSpectrometer()).getFeatureController(ContinuousStrobeImpl.class);
            if(strobe != null){
                strobe.setContinuousStrobeDelay(flag);
            }
            this.strobeDelay = flag;
            retval = true;
        } catch (Exception e){
            retval = false;
            log.error("Problem setting trobe delay",e);
        }
        return retval;
    }
    /**
     * Programs the single strobe to go high at the delay and low at delay plus duration. For
     * example delay 100 and duration 50 give high at 100 and low at 150. It returns true when the
     * feature is absent.
     */
    public boolean setSingleStrobeDelay(int delay, int duration){
        boolean retval = false;
        try{
            SingleStrobe strobe = (SingleStrobe)((USBSpectrometer)currentChannel().getChannel().getSpectrometer()).getFeatureController(SingleStrobeImpl.class);
            if(strobe != null){
                strobe.setSingleStrobeHigh(delay);
                strobe.setSingleStrobeLow(delay+duration);
            }
            retval = true;
        } catch (Exception e){
            retval = false;
            log.error("Problem setting trobe delay",e);
        }
        return retval;
    }
    public boolean isStrobeEnabled(){
        SpectralProcessor sp  = currentChannel().getProcessor();
        return sp.getStrobeEnable();
    }

    /**
     * Returns 0 both when the feature is absent and when reading fails, so 0 cannot tell those
     * cases from a real zero delay.
     */
    public int getStrobeDelay(){
        int retval = 0;
        try{
            ContinuousStrobe strobe = (ContinuousStrobe)((USBSpectrometer)currentChannel().getChannel().getSpectrometer()).getFeatureController(ContinuousStrobeImpl.class);
            if(strobe != null){
                retval = strobe.getContinuousStrobeDelay();
            }
        } catch (Exception e){
            retval = 0;
            log.error("Problem getting stronbe delay value",e);
        }
        return  retval;

    }

    /**
     * Records the mode because updateSpectrometer and closeSpectrometer change their strobe
     * handling when it equals 2. Driver exceptions are not caught here.
     */
    public void setTrigger(int trigg){
        SpectralProcessor sp  = currentChannel().getProcessor();
        sp.setExternalTriggerMode(trigg);
        this.triggerMode = trigg;
    }

    /**
     * Reads one spectrum from the selected channel and, when dark correction is on and the
     * background has the same length, subtracts the background in place. It returns the first i
     * values as floats. An i larger than the spectrum, or any driver error, is caught and gives
     * null, as does a null spectrum.
     */
    public synchronized float[] measure(int i) {
        float[] y = new float[i];
        double[] ya;


        try {
            measuring = true;
            ya = currentChannel().measureSpectrum();
            measuring=false;
            if (ya != null) {
                if (darkCorrection && backgroundReference != null){
                    //take dark currect correction into account
                    if (ya.length == backgroundReference.length) {
                        for (int j = 0; j < ya.length; j++) {
                            ya[j] -= backgroundReference[j];
                        }
                    }
                }
                for (int j = 0; j < i; j++) {
                              y[j] = (float) ya[j];
    }
            } else
                y = null;
        } catch (Exception e) {
            log.error("Problem measuring..", e);
            return null;
        } finally {
            measuring = false;
        }
        return y;
    }

    /**
     * Measures every channel of the selected spectrometer one after another, keeping each
     * channel's full length. A failure on any channel discards the earlier results and returns
     * null.
     */
    public float[][] measureChannels(){
        float spect[][] = null;
        ChannelReader[] cr = (ChannelReader[])channelGroups.get(spectrometerIndex);
        try{
            if (cr != null) {
                spect = new float[cr.length][];
                measuring = true;
                for (int i = 0; i < cr.length; i++) {
                    double[] sp = cr[i].measureSpectrum();
                    spect[i] = new float[sp.length];
                    for (int j = 0; j < sp.length; j++) {
                              spect[i][j] = (float) sp[j];
                   }
                }
            }
        } catch (Exception e) {
            log.error("Problem measuring..", e);
            return null;
        } finally {
            measuring = false;
        }
        return spect;
    }


    /**
     * Recognises only two names: "coefficient" expects an Element in the layout addCoefficients
     * writes, and "channel_index" expects a String in the form setMeasurementChannel accepts.
     * Other names are ignored.
     */
    public void setProperties(String propName, Object val) {
        if (propName.equals("coefficient")) {
            loadCoefficients((Element)val);
        } else if(propName.equals("channel_index")) {
            setMeasurementChannel(((String)val));

        }
    }

    /**
     * The driver reports -1 for an unknown limit. In that case no element is added and false is
     * returned, and the same pattern holds for the add methods below.
     */
    private boolean addMaxTime(Element props){
        boolean retVal = true;
        int maxTime;
        if((maxTime = currentChannel().getChannel().getSpectrometer().getIntegrationTimeMaximum()) != -1) {
            props.addContent(new Element("max_time").setText(String.valueOf(UtilsLeo.mcsecToms(maxTime))));
        }  else
            retVal = false;
        return retVal;
    }

    private boolean addMinTime(Element props){
         boolean retVal = true;
         int minTime;
         if((minTime = currentChannel().getChannel().getSpectrometer().getIntegrationTimeMinimum()) != -1) {
            props.addContent(new Element("min_time").setText(String.valueOf(UtilsLeo.mcsecToms(minTime))));
        } else
            retVal = false;
        return retVal;
    }

    private boolean addNumPixels(Element props){
        boolean retVal = true;
        int numParam;
        if((numParam = currentChannel().getChannel().getSpectrometer().getNumberOfPixels()) != -1) {
            props.addContent(new Element("num_pixels").setText(String.valueOf(numParam)));
        } else
            retVal = false;
        return retVal;
    }

    /**
     * maxPower is 2 raised to the ceiling of UtilsLeo.log2(maxIntensity). signal_offset is written
     * only when maxIntensity exceeds maxPower by more than 50, while max_intensity always records
     * maxPower rather than the raw device value.
     */
    private boolean addMaxIntensity(Element props){
        boolean retVal = true;
        int maxIntensity;
        Spectrometer spect = currentChannel().getChannel().getSpectrometer();
        if((maxIntensity = spect.getMaxIntensity()) != -1) {
            int adestroyableOffset = (int)Math.ceil(UtilsLeo.log2(maxIntensity)) ;
            int maxPower = (int)Math.pow(2.0, adestroyableOffset);
            double deviceSatOffset = 0.0;
            if((deviceSatOffset=maxIntensity-maxPower)>50)
                props.addContent(new Element("signal_offset").setText(UtilsLeo.trimDoubleToString(deviceSatOffset, 0)));

            props.addContent(new Element("max_intensity").setText(UtilsLeo.trimDoubleToString((double)maxPower, 0)));
        } else
            retVal = false;
        return retVal;
    }

    private boolean addDarkPixels(Element props){
        boolean retVal = true;
        int numParam;
        if((numParam = currentChannel().getChannel().getSpectrometer().getNumberOfDarkPixels()) != -1) {
            this.darkPixelCount = numParam;
            props.addContent(new Element("dark_pixels").setText(String.valueOf(numParam)));
        } else
            retVal = false;
        return retVal;
    }

    /**
     * An IOException is logged and the method still returns true. A null serial number gives false
     * with no element added.
     */
    private boolean addSerialNumber(Element props){
        boolean retVal = true;
        try{
            String sn = "";
            if((sn = currentChannel().getChannel().getSpectrometer().getSerialNumber()) != null ) {
                props.addContent(new Element("SerialNumber").setText(sn));
            }else
                retVal = false;

        }catch(IOException e){
            log.error("Problem reading serial number");
        }
        return retVal;
    }
    private boolean addFirmwareVersion(Element props){
        boolean retVal = true;
        try{
            String fw = "";
            if((fw = currentChannel().getChannel().getSpectrometer().getFirmwareVersion()) != null ) {
                props.addContent(new Element("firmware").setText(fw));
            }else
                retVal = false;

        }catch(IOException e){
            log.error("Problem reading firmware number",e);
        }
        return retVal;
    }

    private boolean addActualIntegrationTime(Element props) {
        boolean retVal=true;
        try{
            int atime =0;
            if((atime = currentChannel().getChannel().getSpectrometer().getActualIntegrationTime()) != -1 ) {
                props.addContent(new Element("actual_integration_time").setText(String.valueOf(atime)));
            }else
                retVal = false;
        } catch (Exception ex){
             log.error("Actual Integration time",ex);
        }
    return retVal;
    }


    /**
     * Reads up to four wavelength_calibration coefficients in the order intercept, first, second,
     * third, plus optional SLCoefficient and NL0 to NL7 children, and then calls setCoefficients
     * on the channel. A missing wavelength_calibration child causes a NullPointerException that is
     * not caught here. Numbers that fail to parse or device I/O errors give false.
     */
    private boolean loadCoefficients(Element props){
         boolean success = true;
         try {
             SpectrometerChannel channel = currentChannel().getChannel();
             Coefficients coef = channel.getCoefficients();
             Element wch;
             List children;
             if ((children = (wch = props.getChild("wavelength_calibration")).getChildren("coefficient")) != null && !children.isEmpty()) {
                  int size = children.size();
                  Element clb;
                  String text;
                  if ((clb = (Element) children.get(0)) != null && (text = clb.getTextTrim()) != null)
                      coef.setWlIntercept(UtilsLeo.stringToDouble(text));
                  if (size > 1 && (clb = (Element) children.get(1)) != null && (text = clb.getTextTrim()) != null)
                      coef.setWlFirst(UtilsLeo.stringToDouble(text));
                  if (size > 2 && (clb = (Element) children.get(2)) != null && (text = clb.getTextTrim()) != null)
                      coef.setWlSecond(UtilsLeo.stringToDouble(text));
                  if (size > 3 && (clb = (Element) children.get(3)) != null && (text = clb.getTextTrim()) != null)
                      coef.setWlThird(UtilsLeo.stringToDouble(text));
              }
              String text;
              if((text=props.getChildTextTrim("SLCoefficient"))!=null)
                  coef.setStrayLight(UtilsLeo.stringToDouble(text));
              if((text=props.getChildTextTrim("NL0"))!=null)
                  coef.setNlCoef0(UtilsLeo.stringToDouble(text));
              if((text=props.getChildTextTrim("NL1"))!=null)
                  coef.setNlCoef1(UtilsLeo.stringToDouble(text));
              if((text=props.getChildTextTrim("NL2"))!=null)
                  coef.setNlCoef2(UtilsLeo.stringToDouble(text));
              if((text=props.getChildTextTrim("NL3"))!=null)
                  coef.setNlCoef3(UtilsLeo.stringToDouble(text));
              if((text=props.getChildTextTrim("NL4"))!=null)
                  coef.setNlCoef4(UtilsLeo.stringToDouble(text));
              if((text=props.getChildTextTrim("NL5"))!=null)
                  coef.setNlCoef5(UtilsLeo.stringToDouble(text));
              if((text=props.getChildTextTrim("NL6"))!=null)
                  coef.setNlCoef6(UtilsLeo.stringToDouble(text));
              if((text=props.getChildTextTrim("NL7"))!=null)
                  coef.setNlCoef7(UtilsLeo.stringToDouble(text));

              channel.setCoefficients();
          } catch (IOException e) {
             success=false;
       } catch (NumberFormatException e) {
       success=false;
       }

         return success;
     }

    /**
     * Writes the element names and order that loadCoefficients reads, so the output of
     * getProperties("coefficient") can be passed back through setProperties("coefficient").
     */
    private boolean addCoefficients(Element props) {
        boolean success = true;
        try{
            Coefficients coef = currentChannel().getChannel().getCoefficients();
                Element wlCalibr = new Element("wavelength_calibration");
                props.addContent(wlCalibr);
                //WL calibration coefficients
                wlCalibr.addContent(new Element("coefficient").setText(String.valueOf(coef.getWlIntercept())));
                wlCalibr.addContent(new Element("coefficient").setText(String.valueOf(coef.getWlFirst())));
                wlCalibr.addContent(new Element("coefficient").setText(String.valueOf(coef.getWlSecond())));
                wlCalibr.addContent(new Element("coefficient").setText(String.valueOf(coef.getWlThird())));
                //Stray light coefficient
                props.addContent(new Element("SLCoefficient").setText(String.valueOf(coef.getStrayLight())));
                //NL coef
                props.addContent(new Element("NL0").setText(String.valueOf(coef.getNlCoef0())));
                props.addContent(new Element("NL1").setText(String.valueOf(coef.getNlCoef1())));
                props.addContent(new Element("NL2").setText(String.valueOf(coef.getNlCoef2())));
                props.addContent(new Element("NL3").setText(String.valueOf(coef.getNlCoef3())));
                props.addContent(new Element("NL4").setText(String.valueOf(coef.getNlCoef4())));
                props.addContent(new Element("NL5").setText(String.valueOf(coef.getNlCoef5())));
                props.addContent(new Element("NL6").setText(String.valueOf(coef.getNlCoef6())));
                props.addContent(new Element("NL7").setText(String.valueOf(coef.getNlCoef7())));
        } catch (Exception e){
            success = false;
            log.error("Problem reading coefficients from spectrometer",e);
        }
        return success;
    }

    /**
     * Always returns a hw_properties element. An unknown name leaves it empty, and any failure
     * stops filling it part-way while keeping what was already added. The all-properties branch
     * also derives the x-axis range by evaluating the cubic wavelength polynomial at the first and
     * last non-dark pixel.
     */
    public Object getProperties(String propName) {
        Element props  = new Element("hw_properties");
        try{
            if(propName.equals("coefficient")) {
                addCoefficients(props);
            } else if(propName.equals("dark_pixels")) {
                addDarkPixels(props);
            } else if(propName.equals("num_pixels")) {
                addNumPixels(props);
            } else if(propName.equals("max_intensity")) {
                 addMaxIntensity(props);
            } else if(propName.equals("min_time")) {
                   addMinTime(props);
            } else if(propName.equals("max_time")) {
                  addMaxTime(props);
            } else if(propName.equals(OmniOOAdapter.PROPERTY_ALL)) {
                //Add everything to XML element
                addCoefficients(props);
                addDarkPixels(props);
                addNumPixels(props);
                addMaxIntensity(props);
                addMinTime(props);
                addMaxTime(props);
                addSerialNumber(props);
                addFirmwareVersion(props);
                addActualIntegrationTime(props);
                //xs axis parameters
                Coefficients coef = currentChannel().getChannel().getCoefficients();
                int numPixels = currentChannel().getChannel().getSpectrometer().getNumberOfPixels();
                int numDarkPixels = currentChannel().getChannel().getSpectrometer().getNumberOfDarkPixels();
                if(coef != null){
                    double[] minmax = new double[2];
                    // Example: intercept 200, first coefficient 0.5, higher terms 0, 2048 pixels
                    // and 18 dark pixels give min 200+0.5*18 = 209 and max 200+0.5*2030 = 1215,
                    // both written with no decimals.
                    int endVal = numPixels - numDarkPixels;
                    minmax[0] = coef.getWlIntercept()+coef.getWlFirst()*numDarkPixels +
                                            coef.getWlSecond()*numDarkPixels*numDarkPixels +
                                            coef.getWlThird()*numDarkPixels*numDarkPixels*numDarkPixels;
                    minmax[1] = coef.getWlIntercept()+coef.getWlFirst()*(endVal)+
                                            coef.getWlSecond()*endVal*endVal + coef.getWlThird()*(endVal)*(endVal)*(endVal);

                     Element varEl = new Element("variable");
                     varEl.addContent(new Element("min_variable").setText(UtilsLeo.trimDoubleToString(minmax[0], 0)));
                     varEl.addContent(new Element("max_variable").setText(UtilsLeo.trimDoubleToString(minmax[1], 0)));
                     props.addContent(varEl);
                }
                props.addContent(new Element("adapterID").setText("0"));
            }

        }catch(Exception e) {
            log.error("Problem reading properties from spectrometer",e);
        }

        return props;
    }

    /**
     * True when the serial number contains "NQ" anywhere. A failed serial read returns the empty
     * string and gives false.
     */
    public boolean isBackCorrectionRequired() {
        boolean answer = false;
        String sn = getSerialNumber();
        if (sn != null && StringUtils.isNotEmpty(sn)) {
            int idx = StringUtils.indexOf(sn, "NQ");
            answer = (idx != -1);
        }
        return answer;
    }

     // Returns the actual integration time in milliseconds, at least 1
    public double getActualIntegrationTime() {
        double atime = 1.0;
        atime = currentChannel().getChannel().getSpectrometer().getActualIntegrationTime()/1000.0;
        if(atime<=0) {
            atime=1.0;
        }
        return atime;
    }

    @Override
    public boolean isSupportSensitivityMode() {
         boolean retval = false;
        try {
            HighGainMode gain = (HighGainMode)((USBSpectrometer)currentChannel().getChannel().getSpectrometer()).getFeatureController(HighGainModeImpl.class);
            retval = gain != null;
        } catch (Exception e) {
                log.error("Problem requesting Gain feature", e);
        }
        return retval;
    }

    /**
     * Only a supported device changes mode. Mode 0 turns high gain on and every other value turns
     * it off, and the stored mode is updated only after the call succeeds.
     */
    public boolean setSensitivityMode(int mode){
        boolean retVal=false;
        if(isSupportSensitivityMode()) {
            try {
                HighGainMode gain = (HighGainMode) ((USBSpectrometer) currentChannel().getChannel().getSpectrometer()).getFeatureController(HighGainModeImpl.class);
                gain.setHighGain(mode==0); //if gain==0-High sensitive mode else High dynamic range
                retVal = true;
                this.sensitivityMode=mode;
            } catch (Exception e) {
                log.error("Problem settting sensitivity/ Gain feature", e);
                retVal=false;
            }
        }
        return retVal;
    }

    @Override
    public int getSensitivityMode() {
        return this.sensitivityMode;
    }

    /**
     * Returns the static array itself, so a caller that writes into it changes it for every
     * instance. Position 0 matches mode 0.
     */
    @Override
    public String[] getAvailableModes() {
        return sensitivityModes;
    }

    @Override
    public void setBackgroundReference(double[] backgroundRef) {
        this.backgroundReference = new double[backgroundRef.length] ;
        System.arraycopy(backgroundRef, 0, this.backgroundReference, 0, backgroundRef.length);
    }

    /**
     * Checks if object has non-linearity correction active
     */
    @Override
    public boolean hasNonLinearityCorrection(){
        return this.nonlinearityCorrection;
    }

    /**
     * Pairs one driver channel with its own SpectralProcessor, which holds that channel's
     * acquisition settings. Every adapter call reaches the hardware through one of these.
     */
    final class ChannelReader {
        private final SpectrometerChannel channel;
        private final SpectralProcessor processor;

        /**
         * Creates the ChannelReader object.
         *
         * @param channel com.oceanoptics.omnidriver.spectrometer.SpectrometerChannel
         */
        ChannelReader(SpectrometerChannel channel) {
            this.channel = channel;
            this.processor = new SpectralProcessor(this.channel, false);
        }

        /**
         * Example: a processor integration time of 10000 with 3 scans gives a floor of 150000, so
         * a request of 0 or 20000 becomes 150000 while 200000 is kept. The driver's return value
         * is passed on, and any exception gives -1.
         */
        final int applyTimeout(int timeout) {
            int retval = 0;
            try {
                int predictedWaitTime = this.processor.getIntegrationTime() *
                                        this.processor.getScansToAverage() * 5;
                // timeout is at least five times the expected acquisition time
                if (timeout == 0 || timeout < predictedWaitTime) {
                    timeout = predictedWaitTime;
                }

                retval = this.processor.setTimeout(timeout);
            } catch (Exception e) {
                retval = -1;
            }
            return retval;
        }

        /**
         *
         *
         * @return double[]
         */
        final double[] measureSpectrum() {
            // Allocates a spectrum sized from the channel's pixel and dark-pixel counts and uses
            // the object the processor returns, which may not be the one passed in.
            int numberOfPixels = channel.getNumberOfPixels();
            int numberOfDarkPixels = channel.getNumberOfDarkPixels();
            Spectrum spectrum = new Spectrum(numberOfPixels, numberOfDarkPixels);
            spectrum = processor.getSpectrum(spectrum);
            double[] ret = spectrum.getSpectrum();
            System.currentTimeMillis();

            return ret;

        }

        final SpectrometerChannel getChannel() {
            return this.channel;
        }
        final SpectralProcessor getProcessor(){
            return this.processor;
        }
        /**
         * All channels of one device report the same serial number, which is why the serial lookup
         * checks only the first reader.
         */
        final String getSerialNumber2() throws IOException {
            return channel.getSpectrometer().getSerialNumber();
        }

    }

    /**
     * Stores the text in device info field 19, the same field getSystemDetails parses. The
     * expected form is offset,start-end, for example 1100,450-1000. A non-USB device or a write
     * error gives false.
     */
    public boolean setSystemDetails(String systemDetails){
        boolean retval = true;
        try{
            ((USBSpectrometer)currentChannel().getChannel().getSpectrometer()).setInfo(19, systemDetails);
        } catch (Exception e){
            log.error("Problem saving information to spectrometer",e);
            retval = false;
        }
        return retval;
    }

    /**
     * Parses the form offset,start-end. For example -3507,210-1100 gives saturation offset -3507
     * and range {210, 1100}. Only a split into exactly two comma fields is used, and a range
     * without a '-' throws on the second index, which is logged after the offset has already been
     * stored. The raw text is returned even when parsing fails.
     */
    public String getSystemDetails(){
        String retVal = null;
        try{
            retVal = ((USBSpectrometer)currentChannel().getChannel().getSpectrometer()).getInfo(19);
            if (retVal != null && retVal.indexOf(',')!=-1) {
                String[] fields = StringUtils.split(retVal, ',');
                if(fields != null && fields.length == 2) {
                    this.saturationOffset = (int)UtilsLeo.stringToDouble(fields[0]);
                    this.wavelengthRange  = new float[2];
                    String[] wavelengths = StringUtils.split(fields[1], '-');
                    if (wavelengths != null) {
                        this.wavelengthRange[0] = UtilsLeo.stringToFloat(wavelengths[0]);
                        this.wavelengthRange[1] = UtilsLeo.stringToFloat(wavelengths[1]);
                        this.systemInfoValid = true;
                    }
                }
            }
        } catch (Exception e){
            log.warn("Cannot read system details information",e);
        } finally {
            this.systemDetailsRead = true;
        }

        return retVal;

    }

    @Override
    public boolean isSystemInfoAvailable(){
        // systemInfoValid is set to true by getSystemDetails once the stored details parse.
        if(!systemDetailsRead && getSystemDetails() == null){
            this.systemInfoValid = false;
        }
        return this.systemInfoValid;
    }

    /**
     * Reads the stored details on first use only. If that read fails, the offset stays 0.
     */
    @Override
    public int getSaturationOffset(){
        if(!this.systemDetailsRead){
            getSystemDetails();
        }
        return this.saturationOffset;
    }

    @Override
    public float[] getMeasurementWavelengthRange(){
        if(!this.systemDetailsRead){
            getSystemDetails();
        }
        return this.wavelengthRange;
    }

    /**
     * Cools a detector that must be of the NIRQuest type, since the cast throws otherwise, then
     * samples one pixel countNumber times at the given integration time with no averaging. It
     * returns the samples after writing one value per line to NIR_statistics_<searchString>.txt
     * under the user directory. The new integration time and averaging stay in effect afterwards.
     */
    public float[] getNoiseStatistics(int integr, int pixelIndex, int countNumber, String searchString ) throws IOException {
        float[] spectrum = new float[countNumber];
        this.integrationTime = integr;
        this.scansToAverage = 1;
        updateSpectrometer();
        int numberOfPixels = currentChannel().getChannel().getSpectrometer().getNumberOfPixels();
        NIRQuest nr = (NIRQuest)currentChannel().getChannel().getSpectrometer();
        nr.setDetectorSetPointCelsius(-10.0);
        log.info("Detector temperature="+nr.getDetectorTemperatureCelsius());
        boolean waitCycle=true;
        try{
            while (waitCycle){
                 Thread.sleep(1000);
                 double temperature=0;
                 // Waits until the detector reports -10.0 or colder and then lets it settle for five
                 // more seconds; the loop has no time limit.
                 if((temperature=nr.getDetectorTemperatureCelsius())<=-10.0) {
                     waitCycle = false;
                     Thread.sleep(5000);
                 }
                 else {
                     log.info("Temperature=" + temperature);
                     continue;
                 }
            }
        }catch(Exception ex){}

        for(int i=0; i<countNumber; i++){
            // If a measurement fails, measure returns null and this indexing throws
            // NullPointerException, which leaves the method.
            spectrum[i] = measure(numberOfPixels)[pixelIndex];
            double temperature = nr.getDetectorTemperatureCelsius();
            log.info("Temperature["+i+"]="+temperature);

        }
        log.info("Completed measurement");
        log.info("After measurement:Detector temperature="+nr.getDetectorTemperatureCelsius());


        float min = UtilsLeo.min(spectrum), max = UtilsLeo.max(spectrum);
        float diff = max - min;

        System.out.println("Min="+min+"; Max="+max+" Peak-to-peak:"+diff);
        String logFileName = Constants.USER_DIR + File.separator + "NIR_statistics_" + searchString + ".txt";
        Writer output = null;
        try {
             File file = new File(logFileName);
             String NL = System.getProperty("line.separator");
              output = new FileWriter(file);

              for(int i=0; i<countNumber; i++){
                    output.write(String.valueOf(spectrum[i]));
                    output.write(NL);
              }

        }
        catch (Exception ex) {
            log.error("Problem measuring");
        }
        finally {
          // Flush and close run even after a write error, and their IOException propagates through
          // the method's throws clause.
          if (output != null) {
            output.flush();
            output.close();
          }
        }
        return spectrum;

    }

    /**
     * Configures logging and look-and-feel, then opens the adapter. With exactly two devices it
     * writes a detail string into each one whose serial number starts with one of the two prefixes
     * and prints it back. Otherwise it writes a string to the selected device. The adapter is
     * always closed at the end.
     */
    public static void main(String[] args){
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        OmniOOAdapter adapter = null;
        try {
            adapter = new OmniOOAdapter();
            Spectrometer[] spectrometers = null;
            if ((spectrometers = SpectrometerFactory.getAllSpectrometers()) != null){
                if (spectrometers != null && spectrometers.length > 0) {
                    int len = spectrometers.length;
                    if(len == 2){
                        String maypSN = "MAYP";
                        String usbSN ="USB";
                        String maypDetailString = "-3507,210-1100";
                        String usbDetailString = "1100,450-1000";
                        for(int i=0; i<2; i++){
                            String serialNum =  spectrometers[i].getSerialNumber();
                            if(serialNum.startsWith(maypSN)){
                                spectrometers[i].setInfo(19, maypDetailString);
                            } else if(serialNum.startsWith(usbSN)){
                                spectrometers[i].setInfo(19, usbDetailString);

                            }
                            String sysDetails = spectrometers[i].getInfo(19);
                            System.out.println(serialNum + " = " + sysDetails);
                        }

                    } else {
                        USBSpectrometer spect = (USBSpectrometer)adapter.currentChannel().getChannel().getSpectrometer();
                        spect.setInfo(19, "-3507,210-1100");
                        String userField = spect.getInfo(19);
                        System.out.println(userField);
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Problem running..",ex);
        } finally {
           if (adapter != null) {
               adapter.closeSpectrometer();
           }
        }
     }



}
