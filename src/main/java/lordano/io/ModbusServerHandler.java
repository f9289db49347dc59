/*
 * Runs a Modbus TCP slave whose process image raises named property-change events when a client
 * writes, and a listener built in the constructor turns each event into an action: start a recipe
 * measurement, configure strobes, add or remove layers, read the peak signal, return cached
 * results, reload a calibration, set lamp intensity, calculate client-supplied spectra, or forward
 * raw commands to the MProbe inline image. Most actions report a result code in read register 13
 * and then set the image status to 2. One lazily created instance owns the shared filmStack, which
 * the film stack events, the measurement task and the calculation callback all read or replace.
 * startListener opens the TCP listener and, on its first call, starts a daemon monitor that
 * restarts the listener while running is true.
 */
package lordano.io;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.List;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusTCPListener;
import net.wimpi.modbus.procimg.ProcessImageInsituReflectometer;
import net.wimpi.modbus.procimg.ProcessImageReflUnaxis;
import net.wimpi.modbus.util.ModbusUtil;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import tcp.procimg.MprobeInlineImage;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Material;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.spectrometer.Strobe;
import lordano.spectrometer.Trigger;
import lordano.spectrometer.TriggerStrobeINF;
import lordano.ui.controls.DirectCalculationRunner;
import lordano.ui.dialog.CalcOptionsPanel;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.Version;
import lordano.utils.config.PICPropertiesLoader;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.CalculationMeasResultsArray;

/**
 * Modbus TCP server that exposes measurement, calibration and light control through a process image.
 */
public final class ModbusServerHandler implements CalculationCallbackIF {
    private static final Category logger = Category.getInstance(ModbusServerHandler.class);
    /**
     * Null until startListener runs. Each start or restart builds a new listener, and stopServer
     * clears it.
     */
    ModbusTCPListener listener = null;
    /**
     * Created once in the constructor as a ProcessImageReflUnaxis and registered with
     * ModbusCoupler. The event handlers cast it back to that type to read the typed write
     * registers.
     */
    ProcessImageInsituReflectometer processImage; // the image that updates
    /**
     * Read only by startListener, so setPort takes effect only if it is called before the listener
     * is started or restarted.
     */
    private int port = 502;
    private ListenerMonitor monitor;
    /**
     * Set to true at the end of the constructor and to false by stopServer. The ListenerMonitor
     * loop runs only while it is true.
     */
    private boolean running;
    private MeasurementInterface measurementReceptor;
    /**
     * Pushed to the measurement receptor in the constructor and again by setNumberChannels.
     */
    private int numberChannels = 2;
    /**
     * Written by MeasurementTask from the recipe's calibration attribute. The receptor listener
     * sets status 2 on measurement_done only while this is true.
     */
    private boolean calibration;
    /**
     * Shared stack. It is replaced by FILMSTACK_CHANGE, by a stack named in a recipe, and by
     * updateFilmstack, and it is edited in place by LAYER_ADD.
     */
    private FilmStack filmStack;

    /**
     * Created lazily by DATA_RECEIVED or CALC_DATA_PROPERTY and then reused, so its cached recipe
     * document and calculation runner survive between runs. The forwarded MProbe commands drop it,
     * so the next request builds a new one.
     */
    MeasurementTask measurementTask;
    /**
     * These calculation options are parsed from a recipe's Calculation_Conditions by
     * MeasurementTask and read by MeasurementTask.calculate. They keep their last values until
     * another recipe with calculation options is parsed.
     */
    String algorithm;
    double fftLevel;
    boolean interfaceEnabled;
    int accuracy;
    boolean trendRemoval;
    boolean totalThickness;

    private static ModbusServerHandler instance;
    /**
     * Creates the single handler on the first call. Construction builds and registers the process
     * image and hooks the receptor into MesManagerGeneral, so that first call has those side
     * effects.
     */
    public static ModbusServerHandler getInstance(){
        if (instance == null) {
            instance = new ModbusServerHandler();
        }
        return instance;
    }

    private ModbusServerHandler(){
        // The coupler serves this image as a slave with unit ID 15. Clients must address that unit
        // ID.
        processImage = new ProcessImageReflUnaxis();
        ModbusCoupler.getReference().setProcessImage(processImage);
        ModbusCoupler.getReference().setMaster(false);
        ModbusCoupler.getReference().setUnitID(15);
        ((ProcessImageReflUnaxis) processImage).addPropertyChangeListener(new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                logger.debug("Property change received: " + evt.getPropertyName());
                // Events without a name are ignored, which also keeps the string switch from
                // failing on null.
                if (evt.getPropertyName() == null) return;
                switch(evt.getPropertyName()){
                    case "DATA_RECEIVED":
                        logger.debug("Preparing to start the measurement: checking recipe");
                        boolean isRecipeChecked = false;
                        // The recipe name is read from write register 1. It must be non-empty and
                        // must exist in the Measurement_recipe table, or the request is answered
                        // with code 8 and no measurement starts.
                        String recipeName = (String) processImage.getWriteRegisters(1);
                        if (StringUtils.isNotEmpty(recipeName) && DbManager.instance().containsItem("Measurement_recipe",recipeName)){
                            isRecipeChecked = true;
                        }
                        if (isRecipeChecked){
                            logger.debug(" Recipe is checked : starting the measurement");
                            // Read register 11 and the version string in read register 10 are
                            // filled before the task is queued, so a client polling right away
                            // sees both.
                            processImage.addReadRegisters(11, (byte) 1);
                            String version = Version.getVersion()+"-"+Version.getBuildString();
                            processImage.addReadRegisters(10, version);
                            if (measurementTask == null){
                                measurementTask = new MeasurementTask();
                                measurementTask.processImage = processImage;
                            }
                            // The measurement runs on the thread pool and this event returns at
                            // once. Register 13 and the status are then set by the task or the
                            // receptor, not here.
                            ThreadPool.instance().addRequest(measurementTask);
                        }
                        else{
                            processImage.addReadRegisters(13, (byte) 8);
                            processImage.setStatus((byte) 2);
                            logger.debug("Problem with the measurement recipe");
                            return;
                        }
                        break;
                    case "STROBE_UPDATE":
                        // set the enabling delay for Omnidriver Strobe
                        SpectrometerHdw[] spectrometers = MesManagerGeneral.instance().getSpectrometers();
                        // With no spectrometers the request is answered with code 10. The status
                        // is set to 0 first and then to 2.
                        if (spectrometers == null || spectrometers.length <= 0){
                            processImage.addReadRegisters(13, (byte) 10);
                            processImage.setStatus((byte) 0);
                            processImage.setStatus((byte) 2);
                            break;
                        }
                        boolean changed = false;
                        // Write register 7 holds the enable byte and write register 8 holds the
                        // delay as a Short. If either is missing, every adapter is skipped and the
                        // reply is code 7.
                        Byte strobeEnable = (Byte) ((ProcessImageReflUnaxis)processImage).getWriteRegisters(7);
                        Short strobTime = (Short) ((ProcessImageReflUnaxis)processImage).getWriteRegisters(8);
                        for (SpectrometerHdw spectrometer : spectrometers){
                            AdapterIO adapter = spectrometer.getAdapter();
                            if (adapter instanceof OmniOOAdapter && ((OmniOOAdapter)adapter).isSingleStrobeSupported()) {
                                // enable strobe at this point
                                if (strobeEnable == null || strobTime == null ) continue;
                                // The strobe is enabled only when both values are non-zero and the
                                // delay is positive. A zero in either value disables it. For
                                // example, enable 1 with delay -5 matches neither branch, so that
                                // adapter is left unchanged and does not count as changed.
                                if (strobeEnable != 0 && strobTime != 0) {
                                    if (strobTime > 0) {
                                        configureStrobe(true, strobTime, adapter);
                                        changed = true;
                                    }
                                }
                                else {
                                    configureStrobe(false, null, adapter);
                                    changed = true;
                                }
                            }
                            else if (adapter instanceof TriggerStrobeINF){ // spectrometer with trigger/strobe support
                                if (strobeEnable == null || strobTime == null ) continue;
                                Strobe strobe = new Strobe();
                                strobe.setDelay(strobTime.shortValue());
                                strobe.setBeforeAfter((byte) 0);
                                // Here only an enable byte of exactly 1 turns the strobe on, and
                                // the trigger type (1 or 0) follows that flag. An enable of 2
                                // therefore disables the strobe on these adapters but enables it
                                // on the single-strobe adapters above.
                                boolean strobeEnabled = (strobeEnable == 1)? true:false;
                                strobe.setEnable(strobeEnabled); // strobe
                                Trigger trigger = new Trigger();
                                if (strobeEnabled){
                                    trigger.setType((byte) 1);
                                }
                                else {
                                    trigger.setType((byte) 0);
                                }
                                ((TriggerStrobeINF)adapter).setFlashLamp(trigger, strobe, 10);
                                changed = true;
                            }
                        }
                        // Code 0 means at least one adapter was configured. Code 7 covers the case
                        // where none was, for example when no adapter supports strobes.
                        if (changed) {
                            processImage.addReadRegisters(13, (byte) 0);
                        }
                        else {
                            processImage.addReadRegisters(13, (byte) 7);
                        }
                        processImage.setStatus((byte) 2);
                        break;
                    case "LAYER_ADD":
                        // Write register 9 names the material. Write register 10 must be a byte
                        // array of at least two bytes, and its second byte selects the action: 1
                        // adds a layer and any other value removes one.
                        String material = (String) ((ProcessImageReflUnaxis)processImage).getWriteRegisters(9);
                        byte[] register = (byte[]) ((ProcessImageReflUnaxis)processImage).getWriteRegisters(10);
                        if (StringUtils.isEmpty(material) || register == null || register.length < 2) {
                            processImage.addReadRegisters(13, (byte) 8);
                            processImage.setStatus((byte) 2);
                            return;
                        }
                        if (filmStack !=  null){
                            if (register[1] == 1){
                                if (DbManager.instance().containsItem("Material",material)) {
                                    Material mat = (Material)DbManager.instance().getItem("Material", material);
                                    if (mat != null) { // found material
                                        // The display and calculation flags are reset before the
                                        // new Homogen layer is added with a starting thickness of
                                        // 10.0. Its thickness is marked as calculated and
                                        // displayed, so the next calculation fits it.
                                        filmStack.resetDisplayCalcParameters();
                                        Layer layer = new Homogen(mat, 10.0);
                                        layer.getThicknessParam().setCalculate(true);
                                        layer.getThicknessParam().setDisplayed(true);
                                        filmStack.addLayer(layer);
                                        processImage.addReadRegisters(13, (byte) 0);
                                    }
                                    else {
                                        processImage.addReadRegisters(13, (byte) 8);
                                    }
                                }
                                else {
                                    processImage.addReadRegisters(13, (byte) 8);
                                }
                            }
                            else {
                                //remove the layer
                                int layerNumber = filmStack.getLayerNumberByMaterial(material);
                                // The layer number is treated as one-based, and a value of zero or
                                // less means no match. For example, 3 removes the layer at index
                                // 2.
                                if (layerNumber > 0){
                                    filmStack.removeLayer(layerNumber-1);
                                    processImage.addReadRegisters(13, (byte) 0);
                                }
                                else {
                                    processImage.addReadRegisters(13, (byte) 8);
                                }
                            }
                        }
                        else {
                            processImage.addReadRegisters(13, (byte) 8);
                        }
                        processImage.setStatus((byte) 2);
                        break;
                    case "MAX_INTENSITY":
                        // read the maximum signal of the first spectrometer with averaging switched off
                        spectrometers = MesManagerGeneral.instance().getSpectrometers();
                        if (spectrometers == null || spectrometers.length <= 0){
                            processImage.addReadRegisters(13, (byte) 10);
                            processImage.setStatus((byte) 2);
                            break;
                        }
                        Element conditions = spectrometers[0].getMesConditions();
                        String averages = conditions.getChildTextTrim("number_averages");
                        conditions.getChild("number_averages").setText("1");
                        spectrometers[0].setMesConditions(conditions);
                        float[] vector = new float[10];
                        // Takes the peak of each of nine single-scan measurements, then the peak
                        // across them.
                        for (int m = 0; m < 9; m++ ) {
                            vector[m] = UtilsLeo.max(spectrometers[0].measure(1));
                        }
                        float max = UtilsLeo.max(vector);
                        if (max < 0 ) max = 0;
                        logger.debug("Maximum signal value=" + max);
                        conditions.getChild("number_averages").setText(averages);
                        spectrometers[0].setMesConditions(conditions);
                        // The peak is truncated to an int for read register 104, so 1234.7 becomes
                        // 1234.
                        processImage.addReadRegisters(104, (int)max);
                        processImage.addReadRegisters(13, (byte) 0);
                        processImage.setStatus((byte) 2);
                        break;
                    case "WAW_DATA_PROPERTY":
                        // return the cached summary data of the requested sample
                        try {
                            Cache wawData = CacheMgr.instance().getCurrentCache();
                            String sample_name = (String) processImage.getWriteRegisters(100);
                            //get the list of float for the data sample that correspond to summary data
                            Cache.ResultsSet result = (Cache.ResultsSet) wawData.getRecord(Cache.CALCULATION,sample_name +"_A");
                            if (result != null) {
                                CalculationMeasResultsArray wawArray = new CalculationMeasResultsArray(result); // returns the summary data
                                float[] floatValues = wawArray.getFloatData();
                                byte[] retrieved = null;
                                // Each float becomes register bytes from
                                // ModbusUtil.floatToRegisters, appended in order.
                                // ArrayUtils.addAll accepts the initial null array, so three
                                // floats yield 12 bytes for read register 30.
                                for (int i=0; i<floatValues.length; i++){
                                    retrieved = ArrayUtils.addAll(retrieved, ModbusUtil.floatToRegisters(floatValues[i]));
                                }
                                processImage.addReadRegisters(30, retrieved);
                                processImage.addReadRegisters(13, (byte) 0);
                            } else { // No such sample
                                logger.error("Problem excuting Raw data request- no cached data");
                                processImage.addReadRegisters(13, (byte) 7);
                            }
                        } catch (Exception e) {
                            logger.error("Problem excuting Raw data request", e);
                            processImage.addReadRegisters(13, (byte) 7);
                        }
                        processImage.setStatus((byte) 2);
                        break;
                    case "LOAD_CALIRATION":
                        // reload the calibration with the requested id
                        String idName = (String) processImage.getWriteRegisters(13);
                        if (MesManagerGeneral.instance().reloadCalibration(idName)) {
                            processImage.addReadRegisters(13, (byte) 0);
                        } else {
                            processImage.addReadRegisters(13, (byte) 8);
                        }
                        processImage.setStatus((byte) 2);
                        break;
                    case "FILMSTACK_CHANGE":
                        String name = (String) ((ProcessImageReflUnaxis)processImage).getWriteRegisters(11);
                        FilmStack fs = null;
                        if(StringUtils.isNotEmpty(name) && DbManager.instance().containsItem("Filmstack",name) ){
                            // get filmstack from the database
                            fs = (FilmStack) DbManager.instance().getItem("Filmstack",name);
                        }
                        else { // no such filmstack
                            // When the name is unknown, fs stays null and the branch below writes
                            // code 8 again, so the client still receives only that code.
                            processImage.addReadRegisters(13, (byte) 8);
                        }
                        if (fs != null) {
                            // Replacing the shared stack affects later measurements, LAYER_ADD
                            // edits and calculations.
                            filmStack = fs;
                            processImage.addReadRegisters(13, (byte) 0);
                        }
                        else { // no such filmstack
                            processImage.addReadRegisters(13, (byte) 8);
                        }
                        processImage.setStatus((byte) 2);
                        break;
                    case "SET_INTENSITY":
                        // set the intensity of the lamp
                        Byte intensityRequest = (Byte) ((ProcessImageReflUnaxis)processImage).getWriteRegisters(12);
                        logger.debug("Set Intensity action received");
                        // A missing request returns without writing a code or status.
                        if (intensityRequest == null) return;
                        logger.debug("Intensity request setting=" + intensityRequest);
                        Byte  intensity = intensityRequest;
                        try {
                            // The PIC controller is registered lazily on the first intensity
                            // request. A failure there is answered with code 10, with status 0 set
                            // before 2.
                            if (LightControllerManager.getInstance().getNumberControllers() == 0){
                                ensureLightController();
                            }
                        }
                        catch (Exception e) {
                            logger.error("Problem finding PIC com port",e);
                            processImage.addReadRegisters(13, (byte) 10);
                            processImage.setStatus((byte) 0);
                            processImage.setStatus((byte) 2);
                            break;
                        }
                        if (LightControllerManager.getInstance().getNumberControllers() > 0){
                            LightControllerManager.getInstance().setCurrentController(0);
                            // If the controller exists but is not connected, no result code is
                            // written and only the status is set to 2.
                            if (LightControllerManager.getInstance().isConnected()) {
                                LightControllerManager.getInstance().setCurrentController(0);
                                int []minMax = LightControllerManager.getInstance().getMinMaxValue((byte) 0);
                                // set intensity to the first Light controller
                                // scale the requested percentage into the controller range
                                int dim = minMax[0] + intensity * (minMax[1]- minMax[0]) / 100;
                                if (dim > minMax[1]) dim = minMax[1];
                                if (dim < minMax[0]) dim = minMax[0];
                                logger.debug("Set intensity: " + String.valueOf(dim));
                                boolean isOK = LightControllerManager.getInstance().setIntensity((byte) 0, dim,LightControllerManager.getInstance().getDimmingType((byte) 0));
                                if (isOK) {
                                    processImage.addReadRegisters(13, (byte) 0);
                                    logger.debug("Intensity is set successfully");
                                }
                                else {
                                    processImage.addReadRegisters(13, (byte) 7);
                                    logger.warn("Setting intensity FAILED");
                                }
                            }
                        }
                        else { // failed to connect to hardware
                            processImage.addReadRegisters(13, (byte) 10);
                            logger.error("Problem initializing Light controller");
                        }
                        processImage.setStatus((byte) 2);
                        break;
                    case "CALC_DATA_PROPERTY":
                        // receives calc data and starts calculation
                        float[] readings = (float[]) processImage.getWriteRegisters(31);
                        if (readings != null && readings.length > 0 && readings.length % 2 == 0) {
                            try {
                                int size = readings.length;
                                double[] wl = new double[size/2];
                                double[] ts = new double[size/2];
                                int ind = 0;
                                for (int i = 0; i < size;i++){
                                    wl[ind] = readings[i];
                                    i++;
                                    // The second value of each pair is scaled by 100. For example,
                                    // {500, 0.3, 510, 0.32} gives wl {500, 510} and ts {30, 32}.
                                    ts[ind] = readings[i]*100.0;
                                    ind++;
                                }
                                String calcRecipeName = (String) processImage.getWriteRegisters(1);
                                // The spectrum settings come from the recipe named in write
                                // register 1, the same register DATA_RECEIVED checks.
                                MesRecipeParser parser = new MesRecipeParser(calcRecipeName);
                                ElliSpectrum spectrum[] = new ElliSpectrum[1];
                                spectrum[0] = new ElliSpectrum();
                                spectrum[0].setMeasurementToSpec(wl, ts, parser.getElement(RecipeConstantsIF.SPEC_ELEMENT_INT));
                                if (measurementTask == null) {
                                    measurementTask = new MeasurementTask();
                                    measurementTask.processImage = processImage;
                                }
                                measurementTask.calculate(spectrum);
                                // On success the break skips the code 8 reply below. The
                                // calculation itself is queued by calculate.
                                break;
                            }
                            catch (Exception e ) {
                                logger.error("Exception during DATA_CALC_REQUEST" ,e);
                            }
                        }
                        // Reached for a missing or odd-length array, or when building the spectrum
                        // fails.
                        processImage.addReadRegisters(13, (byte) 8);
                        processImage.setStatus((byte) 2);
                        break;
                    case "UNKNOWN_PROPERTY":
                        // MProbe commands forwarded to the PLC image
                        byte[] rawRegistersBlock = processImage.getRawInputMessage();
                        if (rawRegistersBlock == null || rawRegistersBlock.length == 0) {
                            break;
                        }
                        // The first raw byte is the command code. Codes not listed fall through to
                        // the final break without writing a reply or status.
                        byte req = rawRegistersBlock[0];
                        if (req == 0x32 || req == 0x33 || req == 0x47 ||req == 0x39 ||  // 0x32 = 50, 0x33 = 51, 0x47 = 71, 0x39=57
                            req == 0x3A || req == 0x48  ||   // 0x3A = 58, 0x48 = 72
                            req == 0x3C ||   // 0x3C = 60
                            req == 0x78  || req == 0x79  ||  // 0x78 = 120 , 0x79 = 121
                            req == 0x5a || req == 0x5e  ||   // 0x5a = 90   0x5d 93 , 0x5e 94,  0x5F 95
                            req == 0x5d || req == 0x5f) {
                            try {
                                // clean cache flag
                                if (measurementTask !=  null){
                                    // Dropping the task makes the next DATA_RECEIVED or
                                    // calculation start with a fresh recipe cache and calculation
                                    // runner.
                                    measurementTask = null;
                                }
                                if (Category.getRoot().isDebugEnabled()) {
                                    logger.debug(ModbusUtil.toByteString(rawRegistersBlock));
                                }
                                // make sure the PLC server is initialized
                                TCPServerPLCHandler.getInstance();
                                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rawRegistersBlock));
                                // The length must be set before the registers are fed from the
                                // stream, so that the inline image knows how many bytes make up
                                // the request.
                                MprobeInlineImage.getInstance().setRequestLength(rawRegistersBlock.length);
                                MprobeInlineImage.getInstance().addWriteRegisters(dis);
                                // Blocks the event thread, polling every 10 ms, until the inline
                                // image reports status 2.
                                while (MprobeInlineImage.getInstance().getStatus() != 2) {
                                     Thread.sleep(10);
                                }
                                // The reply is stored in the read register numbered by the same
                                // command code, and then code 0 and status 2 are written.
                                byte[] response = MprobeInlineImage.getInstance().getReadRegisters(req);
                                processImage.addReadRegisters(req, response);
                                processImage.addReadRegisters(13, (byte) 0);
                                processImage.setStatus((byte) 2);
                            }
                            catch (IOException | InterruptedException e) {
                                logger.error("Problem parsing command to PLC MProbe image", e);
                                processImage.addReadRegisters(13, (byte) 7);
                                processImage.setStatus((byte) 2);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
         });

        // Measurement receptor
        // to get the data measured and to send it then to the client
        measurementReceptor = new ModbusMeasurementReceptor();
        // Registered as the external monitor so that MesManagerGeneral delivers measured data to
        // the receptor, which passes it on to clients.
        measurementReceptor.setNumberChannels(numberChannels);
        MesManagerGeneral.instance().setExternalMonitor(measurementReceptor);
        measurementReceptor.addPropertyChangeListener(new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent ev) {
                String propName = ev.getPropertyName();
                // Only measurement_done during a calibration is handled here. A normal
                // measurement's completion is not signalled by this listener.
                if (propName.equals("measurement_done") && calibration){
                    // send calibration complete message
                    processImage.setStatus((byte) 2);
                }
            }
        });
        running = true;
    }

    public void setPort(int port){
        this.port = port;
    }

    public void setNumberChannels(int channels){
        this.numberChannels = channels;
        // The receptor already exists after construction, so the new count applies to later
        // measurements.
        measurementReceptor.setNumberChannels(this.numberChannels);
    }

    /**
     * Utility to set the individual Strobe to the Omnidriver. It works only if feature is supported
     */
    private void configureStrobe(boolean enable, Short delay, AdapterIO adapter ) {
        // The adapter must be an OmniOOAdapter, and delay must be non-null whenever enable is
        // true. Enabling sets the single strobe delay, a fixed strobe delay, trigger mode 2 and
        // the lamp. Then it makes sure a light controller is active.
        if (enable) {
            ((OmniOOAdapter)adapter).setSingleStrobeDelay(delay.intValue(), 10);
            ((OmniOOAdapter)adapter).setStrobeDelay(50000);
            ((OmniOOAdapter)adapter).setTrigger(2); // set the external strobe as trigger
            ((OmniOOAdapter)adapter).setLampEnabled(true);
            logger.debug("Strobe enabled and externalm trigger set");
            // first enable light
            try {
                if (LightControllerManager.getInstance().getNumberControllers() == 0){
                    ensureLightController();
                }
                if (LightControllerManager.getInstance().getNumberControllers() > 0){
                    LightControllerManager.getInstance().setCurrentController(0);
                    // The lamp intensity is set from the stored duty only if it has not been
                    // activated yet, so an intensity set earlier is not overwritten.
                    if (LightControllerManager.getInstance().isConnected() && !LightControllerManager.getInstance().IsIntensityActivated()) {
                        // intensity not set, set it anyway
                        logger.debug("Setting intensity the first time");
                        int brightness = LightControllerManager.getInstance().getDuty((byte) 0);
                        LightControllerManager.getInstance().setIntensity((byte) 0, brightness, (byte) 0);
                    }
                    else if (LightControllerManager.getInstance().IsIntensityActivated()) {
                        logger.debug("Intensity already set previously - no action");
                    }
                    else { // problem communicating with hardware
                        logger.warn("Problem communicating with PIC com port - did not initialize");
                    }
                }
            }
            catch (Exception e) {
                logger.error("Problem activating intensity",e);
            }
        }
        else { // strobe disabled: keep the minimum integration time and switch the lamp off
            double current = adapter.getActualIntegrationTime();
            // Before switching back to trigger mode 0, any integration time below 20 is raised to
            // 20.0 through the measurement conditions.
            if (current< 20){ // minimum is 20
                Element conditions = adapter.getMesConditions();
                Element time = conditions.getChild("integration_time");
                time.setText("20.0");
                adapter.setMesConditions(conditions);
            }
            ((OmniOOAdapter)adapter).setTrigger(0);
            ((OmniOOAdapter)adapter).setStrobeDelay(0);
            ((OmniOOAdapter)adapter).setLampEnabled(true);
            ((OmniOOAdapter)adapter).setLampEnabled(false);
        }
    }

    private static void ensureLightController() throws IOException {
        // A PIC controller is added only when the PIC properties file exists, its dimming type is
        // "spi" and intensity is not yet active. In every other case the method does nothing, so
        // callers check getNumberControllers again afterwards. It throws IOException when those
        // conditions hold but the port is not connected.
        if (PICPropertiesLoader.isFileExist() && PICPropertiesLoader.getInstance().getDimmingType().equals("spi")
                && !PICJComManager.getInstance().IsIntensityActivated()){
            // means not initialized
            if (PICJComManager.getInstance().isConnected()) {
                LightControllerManager.getInstance().addController(PICJComManager.getInstance());
            }
            else {
                logger.error("Problem finding PIC com port");
                throw new IOException("Cannot find light controller");
            }
        }
    }

    /**
     * Marks the filmstack parameters listed in the recipe as calculated or displayed.
     */
    private static void applyRecipeParameters(FilmStack stack, Document recipe) {
        Element xml = recipe.getRootElement().getChild("filmstack");
        if (xml != null) {
            Element calcParams = xml.getChild("calc_parameter");
            List calcNames;
            if (calcParams != null && (calcNames = calcParams.getChildren("name")) != null && !calcNames.isEmpty()) {
                for (Element element : (List<Element>) calcNames) {
                    Parameter param = stack.getParameterByName(element.getTextTrim(), true);
                    if (param != null) {
                        param.setCalculate(true);
                    }
                }
            }
            Element displayParams = xml.getChild("display_parameter");
            List displayNames;
            if (displayParams != null && (displayNames = displayParams.getChildren("name")) != null && !displayNames.isEmpty()) {
                for (Element element : (List<Element>) displayNames) {
                    Parameter param = stack.getParameterByName(element.getTextTrim(), true);
                    if (param != null) {
                        param.setDisplayed(true);
                    }
                }
            }
        }
    }

    @Override
    public synchronized void updateFilmstack(FilmStack filmStack) {
        this.filmStack = filmStack;
    }

    /**
     * Each call builds a new listener on the current port. The monitor thread is created only on
     * the first successful call, and later calls, including restarts from the monitor, reuse it.
     * Any exception is logged and reported as false.
     */
    public boolean startListener() {
        boolean isStarted = true;
        try {    // start the listener
            listener = new ModbusTCPListener(3);
            listener.setPort(port);
            listener.start();
            // start the monitor
            if (monitor == null) {
                monitor = new ListenerMonitor(this);
                Thread t = new Thread(monitor, "Modbus Listener Monitor");
                t.setDaemon(true);
                t.start();
            }
        }
        catch (Exception e) {
            logger.error("Problem starting Modbus Listener or monitor",e);
            isStarted = false;
        }
        return isStarted;
    }

    public void stopServer(){
        if (listener != null){
            listener.stop();
            listener = null;
        }
        // The monitor loop sees this flag at its next check and ends.
        running = false; // stop everything
    }

    public boolean isAlive(){
        if (listener != null && listener.isListening()){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the port the live listener reports, and 0 when nothing is listening, rather than the
     * configured field.
     */
    public int getPort(){
        int port = 0;
        if (isAlive()){
            port = listener.getPort();
        }
        return port;
    }

    /**
     * Returns null when nothing is listening.
     */
    public InetAddress getAddress(){
        InetAddress address = null;
        if (isAlive()){
            address = listener.getHostAddress();
        }
        return address;
    }

    /*
    This class is responsible for monitoring port listener in case it failed for some reason
     */
    final class ListenerMonitor implements Runnable {
        private ModbusServerHandler handler;
        ListenerMonitor(ModbusServerHandler h){
            this.handler = h;
        }
        @Override
        public void run() {
            while (running){
                try {
                    if (listener != null){
                        if (listener.isListening()){
                            // all is working, do none
                            Thread.sleep(1000);
                        }
                        else{ // listener is dead, attempt to restart
                            if (handler != null) {
                                handler.startListener();
                                Thread.sleep(1000);
                            }
                        }
                    }
                }
                catch (InterruptedException e){
                    logger.error("Modbus Listener monitor threads problem", e);
                }
            }
        }
    }

    /*
     * This class executes the actual measurement and then if required parameter calculation
     */
    final class MeasurementTask implements Runnable {
        /**
         * The constructor sets this to 1, which selects write registers 1 to 3 and the "_A" sample
         * suffix.
         */
        private int channel; // measurement channel
        private Document recipeDocument; // recipe document
        private String recipeName;
        private FilmStack stack;
        ProcessImageInsituReflectometer processImage;
        private DirectCalculationRunner calculationRunner;
        /**
         * Becomes true once a recipe with an algorithm other than the first label has been parsed,
         * and stays true for later runs.
         */
        private boolean optionsApplied;

        MeasurementTask(){
            channel = 1;
        }

        @Override
        public void run(){
            // The receptor is told the channel before anything is read, so the data delivered
            // later is attributed correctly.
            measurementReceptor.setChannel(channel);
            int thickness = 0;
            int integrationTime = 0;
            try {
                if (channel == 1) {
                    recipeName = (String) processImage.getWriteRegisters(1);
                    thickness = (Integer) processImage.getWriteRegisters(2);
                    integrationTime = ((Short)processImage.getWriteRegisters(3)).intValue();
                }
                else if (channel == 2) {
                    recipeName = (String) processImage.getWriteRegisters(4);
                    thickness = (Integer) processImage.getWriteRegisters(5);
                    integrationTime = ((Short)processImage.getWriteRegisters(6)).intValue();
                }
                // check the recipe that is potentially new
                if (recipeDocument == null || !recipeDocument.getRootElement().getChildTextTrim("name").equals(recipeName)) {
                    //update recipe
                    recipeDocument = null;
                    String dbRecipe = (String) DbManager.instance().getItem("Measurement_recipe", recipeName);
                    if (dbRecipe != null) {
                        SAXBuilder builder = new SAXBuilder(false); // does not validate
                        recipeDocument = builder.build(new StringReader(dbRecipe));
                    }
                    Element calcOptions = recipeDocument.getRootElement().getChild("Calculation_Conditions");
                    if (calcOptions != null){
                        CalcElementRecipeParser recParser = new CalcElementRecipeParser();
                        recParser.setRecipe(calcOptions);
                        algorithm = (String)recParser.getProperty(RecipeConstantsIF.ALGORITHM_INT);
                        // For the first algorithm label no further options are read. For labels 1
                        // and 2 the trend, accuracy and total thickness options are also written
                        // into the global TFProperties config before it is reset.
                        if (!CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[0].equals(algorithm)){
                            fftLevel = (Double) recParser.getProperty(RecipeConstantsIF.FFT_LEVEL_INT);
                            interfaceEnabled = (Boolean)recParser.getProperty(RecipeConstantsIF.FFT_INTERFACE_INT);
                            accuracy = (Integer)recParser.getProperty(RecipeConstantsIF.CALC_RESOLUTION_INT);
                            trendRemoval = (Boolean)recParser.getProperty(RecipeConstantsIF.REMOVE_TREND_INT);
                            totalThickness = (Boolean)recParser.getProperty(RecipeConstantsIF.TOTAL_THICKNESS_INT);
                            TFProperties config = TFPropMgr.instance().getConfig(null);
                            if (CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[1].equals(algorithm) || CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[2].equals(algorithm)){
                                config.setContent("calculation:Calc_Preprocess_remove_trend", String.valueOf(trendRemoval));
                                config.setContent("calculation:CALC_ACCURACY", String.valueOf(accuracy));
                                config.setContent("calculation:Calc_total_thickness", String.valueOf(totalThickness));
                            }
                            TFPropMgr.instance().resetConfig(config);
                            optionsApplied = true;
                        }
                        logger.debug("Algorithm:"+ algorithm + " FFT Level:" + fftLevel + " Interface:" + interfaceEnabled + " accuracy: " + accuracy + " Trend: " + trendRemoval + " Tota T: " + totalThickness);
                    }
                }

                // change thickness of the first film stack parameter if available
                Element attributes = recipeDocument.getRootElement().getChild("attributes");
                // Boolean.valueOf returns false for a missing attribute, so a recipe without
                // no_filmstack is treated as needing a film stack.
                boolean  noFilmstack = Boolean.valueOf(attributes.getChildTextTrim("no_filmstack"));
                if (!noFilmstack) {
                    logger.debug("Found Filmstack attached to the measurement recipe");
                    // try to get stack from recipe
                    FilmStack fs = null;
                    Element xml = recipeDocument.getRootElement().getChild("filmstack");
                    if (xml != null) {
                        fs = (FilmStack) DbManager.instance().getItem("Filmstack", xml.getChildTextTrim("name"));
                    }
                    stack = fs;
                    // The run fails with code 8 only when neither the recipe nor the shared field
                    // supplies a stack. A stack named in the recipe replaces the shared one.
                    if (stack == null && filmStack == null) {
                        logger.debug("No Filmstack Found");
                        processImage.addReadRegisters(13, (byte) 8);
                        processImage.setStatus((byte) 2);
                        return;
                    }
                    else if (stack != null){ // found filmstack
                        filmStack = stack;
                    }
                }
                // Reached when the recipe says no_filmstack and no shared stack has been set.
                if (filmStack == null) {
                    logger.debug("No Filmstack Found: Exception");
                    processImage.addReadRegisters(13, (byte) 8);
                    processImage.setStatus((byte) 2);
                    return;
                }
                else { // set active the parameters that are in recipe
                    applyRecipeParameters(filmStack, recipeDocument);
                }
                Parameter param;
                // A thickness of 0 leaves the first layer's thickness unchanged.
                if ( thickness != 0 && (param = filmStack.getParameterByName("1_Thickness", true)) != null) {
                    param.setValue(thickness);
                }
                // This edits the cached recipe document in place, so the fixed integration time
                // and the disabled auto integration stay in effect for later runs of the same
                // recipe.
                if (integrationTime != 0){ // change integration time and disable auto integration
                    Element time = recipeDocument.getRootElement().getChild("measurement");
                    Element mes = time.getChild("mes_conditions");
                    mes.getChild("integration_time").setText(String.valueOf(integrationTime));
                    mes.getChild("variable_integration").setText("false");
                }
                //check if need to perform the measurement or calibration
                attributes = recipeDocument.getRootElement().getChild("attributes");
                // Stored in the shared field so the receptor listener knows to signal completion
                // itself.
                calibration = Boolean.valueOf(attributes.getChildText("calibration"));
                if (calibration) { // perform the calibration
                    logger.debug("Starting Calibration");
                    if (MesManagerGeneral.instance().doCalibration(recipeDocument)){
                        // send calibration complete
                        measurementReceptor.actionCompleted(-1, 0); // simulate the data received
                    }
                    else {
                        logger.debug("Problem doing Calibration");
                    }
                }
                else { //  perform the measurement
                    logger.debug("************* Starting Measurement*************");
                    // The outer image is registered with MesManagerGeneral only if none is set
                    // yet.
                    if (!MesManagerGeneral.instance().hasSpectrometerImage()) {
                        MesManagerGeneral.instance().setSpectrometerImage(ModbusServerHandler.this.processImage); //just in case not done yet
                    }
                    ElliSpectrum[] spec = MesManagerGeneral.instance().measureData(recipeDocument);
                    logger.debug("**************** End measurement **********");
                    // An empty first spectrum is answered with code 5 and status 2, and no
                    // calculation is started.
                    if (spec[0] == null || spec[0].getSize() == 0) {
                        logger.debug("Problem during acquisition");
                        ModbusServerHandler.this.processImage.addReadRegisters(13, (byte) 5);
                        ModbusServerHandler.this.processImage.setStatus((byte) 2);
                        return;
                    }
                    if (filmStack != null) {
                         calculate(spec);
                    }
                    else {// do no calculation
                        measurementReceptor.setSystemExceptionStatus((byte) 5);
                        logger.error("Filmstack is not found or is not valid: calculation cancelled");
                    }
                }
            } catch (Exception e) {
                logger.error("Problem during measurement", e);
                measurementReceptor.setSystemExceptionStatus((byte) 5);
            }
        }

        public void calculate (ElliSpectrum[] spec){
            logger.debug("Measurement is completed, now starting calculation");
            String id;
            // Write register 101 selects GPU use and defaults to false when empty. It is read only
            // when the runner is first created, so later changes apply only after the task has
            // been replaced.
            Boolean useGPU = (Boolean) ModbusServerHandler.this.processImage.getWriteRegisters(101);
            boolean isGPU = (useGPU != null)? useGPU.booleanValue() : false;
            String name = (String) ModbusServerHandler.this.processImage.getWriteRegisters(100);
            //set sample name, channel is already set and filmstack also set
            if (channel == 1) {
                // The sample name from write register 100 plus a channel suffix forms the result
                // id. For example, "wafer7" on channel 1 becomes "wafer7_A", the key
                // WAW_DATA_PROPERTY later looks up.
                id = name+"_A";
            }
            else {
                id = name+"_B";
            }
            spec[0].getAttributes().setValue(id, 6);
            // The runner is created once per task and reused. The receptor receives its progress,
            // and the handler receives the film stack callback.
            if (calculationRunner == null) {
                calculationRunner = new DirectCalculationRunner(null,isGPU, true);
                calculationRunner.setExternalMonitor(measurementReceptor);
                calculationRunner.setCallback(instance);
            }
            // Options are pushed only after a recipe has supplied them. The FFT level and
            // interface flag apply only to algorithm labels 1 and 2.
            if (optionsApplied) {
                calculationRunner.setCalculationOption(algorithm);
                if (CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[1].equals(algorithm) ||  CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[2].equals(algorithm)){
                    calculationRunner.setFFTLevel(fftLevel);
                    calculationRunner.setDiff(interfaceEnabled);
                }
            }
            // The current shared stack is passed at queue time, so a stack changed afterwards
            // affects only the next calculation.
            calculationRunner.setData(filmStack, spec);
            ThreadPool.instance().addRequest(calculationRunner);
        }
    }
}
