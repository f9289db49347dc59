/*
 * Drives the connected spectrometers for reflectance and transmittance work through one lazily
 * created shared manager, whose construction loads the hardware description and builds the
 * spectrometer list. Callers set or pass a recipe, then call measureData or doCalibration; both
 * hand a MeasurementRunner to the thread pool and block until it finishes. For each recipe entry
 * the runner picks a spectrometer, makes sure a matching calibrator exists, tunes the integration
 * time or checks signal levels, acquires raw counts, resamples them onto the recipe's wavelength
 * grid and lets the calibrator correct them. Calibration runs a reference step and a dark-current
 * step and saves the result under the current sample name. The spectrometer array, the calibrator,
 * the sample name and the abort flag are shared by all of these paths.
 */
package lordano.io;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.Reconnectable;
import net.wimpi.modbus.procimg.ProcessImageInsituReflectometer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.spectrometer.NetworkSpectrometerINF;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * The constructor is private, so instances only come from instance(), which caches the object only
 * after a successful hardware initialisation.
 */
@SuppressWarnings({ "unused" })
public class MesManagerGeneral {

    private static final Category logger = Category.getInstance("lordano.io.MesManagerGeneral");
    // Cached shared manager; it stays null after a failed construction and is cleared by kill(),
    // so the next instance() call rebuilds from the hardware configuration.
    private static MesManagerGeneral instance;

    /* Keep an instance of the initializer alive for the duration of instance */
    @SuppressWarnings("unused")
    private MesManagerGeneral.SpectrometerInitializer connector;
    // Package-visible status display; measurement and calibration code write its animation flags,
    // state text and label directly, checking it for null first.
    StatusMonitor statusMonitor;
    private MeasurementInterface externalMonitor; // interface to monitor external connections
    private ChartMonitorIF chartMonitor;
    private Calibrator m_calibrator;
    private Document configuration;
    private MesRecipeParser calibrationParser;
    private MesRecipeParser measurementParser;
    // Default signal window as fractions of ADC full scale, copied into maxLevel and minLevel by
    // the constructor; adjustIntegrationTime later replaces those instance copies with the
    // recipe's percentages divided by 100.
    public static float MIN_LEVEL = 0.80F;
    public static float MAX_LEVEL = 0.95F;
    // Default warning fractions; adjustIntegrationTime reads LOW_ALERT_LEVEL and HIGH_ALERT_LEVEL
    // directly, independently of the per-instance thresholds set through setLowAlertLevel and
    // setHighAlertLevel.
    public static float LOW_ALERT_LEVEL = 0.05F;
    public static float HIGH_ALERT_LEVEL = 0.95F;
    // Result flags of the last checkSignalLevels call; both are reset at the start of each call.
    private boolean saturated;
    private boolean lowLight;
    // Set in percent through setLowAlertLevel and setHighAlertLevel, so 5 becomes 0.05;
    // checkSignalLevels compares the peak against these fractions of maxADC.
    private float lowAlertThreshold = LOW_ALERT_LEVEL;   // configurable
    private float highAlertThreshold = HIGH_ALERT_LEVEL;  // configurable
    private float maxLevel;
    private float minLevel;
    // Peak raw count from the last checkSignalLevels acquisition, clamped at zero, and the
    // full-scale count it was compared with.
    private float lastMaxSignal;
    private float maxADC;
    private String sampleName;
    // True when measureData ran with the stored recipe; measureSpectrum then skips re-applying the
    // recipe's measurement conditions before acquiring.
    private boolean usingStoredRecipe;

    // Active spectrometers in configuration order; null until addAdapters adds one and after
    // kill(). Positions in this array are what the helpers pass around as specIndex or
    // channelIndex.
    private SpectrometerHdw[] spectrometers = null;

    // Raw map from serial number to the SpectrometerHdw parked by removeSpectrometer, so
    // addSpectrometer can put the same object back.
    private Map spectrometerMap = new HashMap();
    // Set by the status monitor listener or MeasurementRunner.stopRunner and cleared at the start
    // of measureData and doCalibration; it is polled between steps and does not interrupt an
    // acquisition.
    private boolean abortRequested = false;
    // Marks an object whose initialize() failed, so instance() hands it to the caller once without
    // caching it.
    private boolean initFailed = false;

    /**
     * Each spectrometer that is added is iniialized
     */
    private MesManagerGeneral() {
        // If initialisation fails the singleton is not kept, so the next instance() call creates a
        // new one.
        if (!this.initialize()) {
            // Clearing the static reference before instance() assigns anything keeps a broken
            // manager from being reused; the error dialog below is shown on each failed
            // construction.
            instance = null;
            this.initFailed = true;
            String[] msgs = { "Problem connecting to spectrometer/loading adapter", "Please check log for details",
                    "Measurement can not be performed" };
            Handler.instance().popMessage(msgs, "Problem loading adapter", "error");
        }
        // The window defaults are set even after a failed initialisation, so later adjustment code
        // starts from the class defaults.
        this.maxLevel = MAX_LEVEL;
        this.minLevel = MIN_LEVEL;
    } /* end constructor */
    
    /**
     * Specify spectrometer serial number; remove it from the list of active Spectrometers
     */
    public void removeSpectrometer(String serNumber) {
        // With no active list there is nothing to park. The serial is compared with each adapter's
        // serial number and only the first match is removed.
        if(this.spectrometers != null) {
            int idx = -1, i;
            // Everything from the first '[' on is dropped before matching, so "S1[2]" is looked up
            // as "S1".
            if(StringUtils.contains(serNumber, '['))
                serNumber = serNumber.substring(0, serNumber.indexOf('['));
            for(i=0; i < this.spectrometers.length; i++) {
                if(serNumber.equals(spectrometers[i].getAdapter().getSerialNumber())) {
                    idx = i;
                    break;
                }
            }
            if(idx != -1) {
                // The hardware object is stored in the map before removal so addSpectrometer can
                // restore it without reinitialising its adapter.
                spectrometerMap.put(serNumber, spectrometers[idx]);
                spectrometers = (SpectrometerHdw[])ArrayUtils.remove(spectrometers, idx);
            }
        }
        else   // nothing to do
            return;
    }

    // Restores a spectrometer parked by removeSpectrometer by appending it to the end of the
    // active list, and returns the serial with any '[' suffix stripped. An empty map or an unknown
    // serial leaves the list unchanged; the map entry stays in place after a restore.
    public String addSpectrometer(String serNumber) {
        if(!this.spectrometerMap.isEmpty()) {
            if(StringUtils.contains(serNumber, '['))
                serNumber = serNumber.substring(0, serNumber.indexOf('['));
            SpectrometerHdw hdw;
            if((hdw = (SpectrometerHdw)spectrometerMap.get(serNumber)) != null) {
                spectrometers = (SpectrometerHdw[])ArrayUtils.add(spectrometers, hdw);
            }
            return serNumber;
        } 
        return serNumber;
    }


    // Value from the last checkSignalLevels call; it is 0 before the first call and never negative
    // afterwards.
    public float getLastMaxSignal() {
        return this.lastMaxSignal;
    }

    public float getMaxADC() {
        return this.maxADC;
    }

    // Counts active spectrometers, 0 when none are connected; findMatchingSpectrometer uses it to
    // decide whether to search at all.
    public int getNumberChannels() {
        int n = 0;
        if (this.spectrometers != null)
            n = spectrometers.length;
        return n;
    }

    // Optional Modbus process image; when set, acquireSpectrum calls addReadRegisters on it before
    // reconnecting a failed adapter.
    private ProcessImageInsituReflectometer spectrometerImage;

    public void setSpectrometerImage(ProcessImageInsituReflectometer spectImage) {
        this.spectrometerImage = spectImage;
    }

    public boolean hasSpectrometerImage() {
        if (spectrometerImage != null) {
            return true;
        }
        return false;
    }

    /* Returns default calibration sample name from intialized configuration */
    public String getDefaultCalibrationSample() {
        // This name is returned when the configuration has no recipe_configuration element or
        // neither of the two children checked below.
        String sample = "Si_bare";
        // obtain configuration file properties
        TFPropMgr propMgr = TFPropMgr.instance();
        TFProperties m_properties;
        m_properties = propMgr.getConfig(null);
        Element root;
        // Calib_sample wins over Calib_file. From Calib_file the trimmed text replaces the default
        // even when empty, and only non-empty text gets the suffix, so "glass" gives
        // "glass_standard".
        if ((root = m_properties.getElement("recipe_configuration")) != null) {
            Element result;
            if ((result = root.getChild("Calib_sample")) != null) {
                sample = result.getTextTrim();
            } else if ((result = root.getChild("Calib_file")) != null) {
                if (StringUtils.isNotEmpty(sample = result.getTextTrim()))
                    sample = sample + "_standard";
            }
        }
        return sample;
    } /* end getDefaultCalibrationSample */

    // Builds a fresh default recipe for the given measured parameter from all active spectrometers
    // and keeps its parser as the measurement parser; with no spectrometer it returns null and
    // leaves the stored parser untouched.
    public Document createDefaultMesRecipe(String measuredParam) {
        Document doc = null;
        if (spectrometers != null && spectrometers.length > 0) {
            measurementParser = new MesRecipeParser();
            doc = measurementParser.createDefaultRecipe(spectrometers, measuredParam);
        }
        return doc;
    } /* end createDefaultMesRecipe */

    /* Method to create a recipe based on configured selection */
    public Document createMeasurementRecipe() {
        // Every path that does not produce a recipe returns null, including prompt_selection and
        // any configuration or parsing exception, which is only logged.
        Document doc = null;
        try {
            // obtain configuration file properties
            TFPropMgr propMgr = TFPropMgr.instance();
            TFProperties m_properties = propMgr.getConfig(null);
            Element root;
            if ((root = m_properties.getElement("recipe_configuration")) != null) {
                Element recipeNode;
                // The selection value is read from a recipe_selection child nested inside the
                // recipe_selection element, and a user recipe's name from that element's name
                // child.
                if ((recipeNode = root.getChild("recipe_selection")) != null) {
                    String recipe;
                    if (StringUtils.isNotBlank(recipe = recipeNode.getChildTextTrim("recipe_selection"))
                            && !recipe.equals("prompt_selection")) {
                        // Any value other than the two defaults makes the name child decide the
                        // recipe; for example a selection of "custom" with name "thin_oxide" loads
                        // that named recipe, but only while a spectrometer is connected.
                        switch (recipe) {
                            case "default_reflectance":
                                doc = this.createDefaultMesRecipe(ElliDerivConstants.R_LBL);
                                break;
                            case "default_transmittance":
                                doc = this.createDefaultMesRecipe(ElliDerivConstants.T_LBL);
                                break;
                            default : // user recipe
                                String name;
                                if (StringUtils.isNotBlank(name = recipeNode.getChildTextTrim("name"))
                                        && spectrometers != null && spectrometers.length > 0) {
                                    measurementParser = new MesRecipeParser();
                                    measurementParser.setRecipe(name);
                                    doc = measurementParser.getRecipeDoc();
                                }
                                break;
                        }
                    }
                }
            }
        } // end try
        catch (Exception e) {
            logger.error("Problem creating recipe based on configuration", e);
        }
        return doc;
    } /* end createMeasurementRecipe */

    // Loads the hardware XML if HdwConfigCntl has not already done so, keeps its configuration
    // document, and only then connects spectrometers; a load failure shows an error and skips
    // connecting. Returns false when either step fails.
    private boolean initialize() {
        boolean result = true;
        if (!HdwConfigCntl.getInstance().isXMLLoaded()) {
            result = HdwConfigCntl.getInstance().loadProperties();
        }
        // The document is captured only on the first successful load; later calls, such as the one
        // from checkRecipeConsistent, keep it.
        if (result && this.configuration == null) /* do only once */
        {
            this.configuration = HdwConfigCntl.getInstance().getConfiguration();
        }
        if (!result) // problem loading the xml
        {
            String[] msgs = { "Problem loading or parsing XML document Hardware.xml",
                    "Please correct the problem and try again", "Please check log fine for details" };
            Handler.instance().popMessage(msgs, "Problem loading or parsing xml", "error");
        }
        if (result) {
            // Each call creates a new initializer, which rebuilds the spectrometer list when
            // hardware entries are found in the current description.
            this.connector = new SpectrometerInitializer();
            result = this.connector.initSpectrometers();
        }
        return result;
    } /* end initialize()*/

    // Locking on the class means at most one manager is ever cached; construction, including
    // spectrometer connection and any error dialog, runs while the lock is held.
    public static MesManagerGeneral instance() {
        synchronized (MesManagerGeneral.class) {
            if (instance == null) {
                MesManagerGeneral created = new MesManagerGeneral();
                // The failed object is still handed to this caller, so instance() does not return
                // null after a failed start, but nothing is cached.
                if (created.initFailed) {
                    return created;
                }
                instance = created;
            }
        }
        return instance;
    } /* end instance()*/

    // Drops the cached manager and asks the adapter factory to clear its adapters; exceptions from
    // the factory are logged rather than thrown. A later instance() call reconnects from scratch.
    public static void kill() {
        synchronized (MesManagerGeneral.class) {
            if (instance != null) {
                // The array is cleared first, so code still holding the old manager sees zero
                // channels.
                instance.spectrometers = null;
                instance = null;
                try {
                    logger.info("Clearing adapter and closing spectrometers");
                    (AdaptersFactory.getFactory()).clearAdapters();
                } catch (Exception e) {
                    logger.warn("Problem when killing instance", e);
                }
            }
        }
    } /* end kill()*/

    // Only reports whether a successfully built manager is cached; it never triggers construction.
    public static boolean isInitialized() {
        boolean result = false;
        synchronized (MesManagerGeneral.class) {
            if (instance != null)
                result = true;
        }
        return result;
    } /* end isInitialized()*/

    // Deletes the stored reflectance and transmittance calibration files when present and drops
    // the calibrator, so the next measurement or calibration builds a new one. Returns false only
    // when an exception is thrown; the result of delete() itself is ignored.
    public boolean clearCalibration() {
        boolean result = true;
        try {
            String fileName = CalibrationReflectance.REFLECTANCE_CALIBRATION_PATH;
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            fileName = CalibrationReflectance.TRANSMITTANCE_CALIBRATION_PATH;
            file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            m_calibrator = null;
        } // end try
        catch (Exception e) {
            logger.error("Problem removing calibration", e);
            result = false;
        }
        return result;
    } /* end clearCalibration()*/

    // Also forgets both recipes, so getCalibrationRecipe, getMeasurementRecipe and
    // getMeasuredParameter return null until a recipe is set again.
    public boolean clearCalibrationAndRecipe() {
        boolean result = this.clearCalibration();
        this.calibrationParser = null;
        this.measurementParser = null;
        return result;
    } /* end clearCalibrationAndRecipe()*/

    // Both setters build a new parser for the document and overwrite the shared sampleName, which
    // is later passed to the calibrator constructors and to saveCalibration.
    public void setCalibrationRecipe(Document doc, String sampleName) {
        this.calibrationParser = new MesRecipeParser();
        this.calibrationParser.setRecipe(doc);
        this.sampleName = sampleName;
    } /* end setCalibrationRecipe()*/

    public void setMeasurementRecipe(Document doc, String sampleName) {
        this.measurementParser = new MesRecipeParser();
        this.measurementParser.setRecipe(doc);
        this.sampleName = sampleName;
    } /* end setMeasurementRecipe()*/

    // Both getters return null when the parser is missing or reports that it did not load its
    // document.
    public Document getCalibrationRecipe() {
        Document doc = null;
        if (this.calibrationParser != null && this.calibrationParser.isLoaded()) {
            doc = this.calibrationParser.getRecipeDoc();
        }
        return doc;
    } /* end getCalibrationRecipe()*/

    public Document getMeasurementRecipe() {
        Document doc = null;
        if (this.measurementParser != null && this.measurementParser.isLoaded()) {
            doc = this.measurementParser.getRecipeDoc();
        }
        return doc;
    } /* end getMeasurementRecipe()*/

    // monitor must be non-null, because the abort listener is registered on it immediately.
    public void setStatusMonitor(StatusMonitor monitor) {
        this.statusMonitor = monitor;
        // assign listener capable of setting abort flag
        this.statusMonitor.setListener(abortEvent -> {
            MesManagerGeneral.this.abortRequested = true;
        });
    } /* end setStatusMonitor()*/

    public void setExternalMonitor(MeasurementInterface monitor) {
        this.externalMonitor = monitor;
    }

    public void setChartMonitor(ChartMonitorIF monitor) {
        this.chartMonitor = monitor;
    } /* end setChartMonitor()*/

    /*
     * Check if adapter is set, and if so, return it !!
     */
    public AdapterIO getAdapter() {
        // Only the first active spectrometer's adapter is returned, even when several are
        // connected; null when the list is null or empty.
        AdapterIO io = null;
        if (spectrometers != null && spectrometers.length > 0) {
            // The first spectrometer's adapter is returned.
            io = spectrometers[0].getAdapter();
        }
        // may be null
        return io;
    } /* end getAdapter()*/

    // Returns the internal array itself; add and remove replace the array rather than changing it,
    // so a reference held by a caller goes stale after either call.
    public SpectrometerHdw[] getSpectrometers() {
        return this.spectrometers;
    } /* end getSpectrometers()*/

    /*
     * This method checks recipe consistency with currently connected spectrometers and defined recipe.
     * Returns 0 - consistent, 2 - calibration not available, 3 - calibration mismatch, 4 - spectrometer not found
     */
    public int checkRecipeConsistent(Document mesDoc, String msgs[], String sampleName) {
        // Tries to connect when no spectrometers are active; the loops below index the array, so
        // it must be non-null afterwards.
        if (this.spectrometers == null)
        {
            initialize();
        }
        // A private parser is used, so the stored measurement parser and its current index are not
        // moved by this check.
        MesRecipeParser parser = new MesRecipeParser();
        parser.setRecipe(mesDoc);
        // 4 means not found. Each recipe measurement resets it, and the loop stops at the first
        // measurement without a spectrometer.
        int ret_v = 4;

        int number = parser.getNumberMeasurements();

        // check if specified spectrometer (by serial number exists)
        for (int i = 0; i < number; i++) {
            parser.setIndex(i);
            // Reset for each entry so an earlier match cannot carry over; after the loop ret_v is
            // 0 only if every entry found a spectrometer or had its channel fixed.
            ret_v = 4;
            for (int j = 0; j < this.spectrometers.length; j++) {
                if (this.spectrometers[j].isMatchingSpectrometer(parser)) {
                    ret_v = 0;
                    break;
                }
            }
            // With no exact match, look for a spectrometer whose range fits the entry but whose
            // channel differs, and offer to rewrite the recipe's channel; a recipe asking for
            // channel 2 against a spectrometer on channel 1 becomes channel 1 if the user picks
            // Fix Recipe.
            if (ret_v == 4) {
                /* We may have a channel mismatch case here */
                for (int j = 0; j < this.spectrometers.length; j++) {
                    int recipe_channel = (Integer) parser.getProperty(RecipeConstantsIF.CHANNEL_NUMBER_INT);
                    // if we found spectrometer within range but match channel
                    // (does not necessarily match number)
                    if (this.spectrometers[j].specWithinRange(parser) && recipe_channel != this.spectrometers[j].getChannel()) {
                        String[] msg1 = new String[4];
                        msg1[0] = "There seems to be a mismatch between spectrometer and recipe defined channels:";
                        msg1[1] = spectrometers[j].getName() + ":channel= " + this.spectrometers[j].getChannel()
                                + " Recipe channel= " + recipe_channel;
                        msg1[2] = "Do you want to fix the recipe: set spectrometer channel to recipe?";
                        msg1[3] = "If you are not sure about spectrometer channel configuration - you can use Signal monitor to verify it";
                        String[] options = { "Fix Recipe", "Cancel" };
                        int response = Handler.instance().popOptionDialog(msg1, "Recipe channel mismatch", "warning", options,
                                options[0]);
                        if (response == 0) // OK
                        {
                            // Accepting changes the recipe held by this local parser and counts
                            // the entry as matched; the scan continues, so a further in-range
                            // spectrometer on another channel prompts again.
                            parser.setProperty(RecipeConstantsIF.CHANNEL_NUMBER_INT, String.valueOf(this.spectrometers[j].getChannel()));
                            ret_v = 0;
                        } else {
                            // Cancel leaves the entry unmatched and ends the spectrometer scan;
                            // the check below then stops the outer loop as well.
                            ret_v = 4;
                            break;
                        }
                    }
                } // end of Spectrometers loop
            } // end Channel fix
            if (ret_v == 4) {
                break;
            }
        } // end for ... recipe length

        // The sample name is stored whatever the result, and the calibrators built below are
        // created with it.
        this.sampleName = sampleName;
        // Calibration availability is only checked for a fully matched recipe that is not itself a
        // calibration recipe; otherwise the code stays 0 or 4.
        if (ret_v == 0 && !(Boolean) parser.getProperty(RecipeConstantsIF.CALIBRATION_XML_FLAG_INT)) // otherwise we don't care
        {
            number = parser.getNumberMeasurements();
            for (int i = 0; i < number; i++) {
                parser.setIndex(i); // just in case
                String measuredParam = (String) parser.getProperty(RecipeConstantsIF.MEASUREMENT_PARAMETER_ELEMENT_INT);
                boolean ok = true;
                // Reflectance labels are compared ignoring case; a calibrator of another type is
                // replaced, and a reflectance calibrator already held is reused but still checked
                // for data.
                if (measuredParam.equalsIgnoreCase(ElliDerivConstants.R_LBL)
                        || measuredParam.equalsIgnoreCase(ElliDerivConstants.RP_LBL)
                        || measuredParam.equalsIgnoreCase(ElliDerivConstants.RS_LBL)) {
                    if (this.m_calibrator == null || !(m_calibrator instanceof CalibrationReflectance)) {
                        this.m_calibrator = new CalibrationReflectance(true, this.sampleName);
                    }
                    if (!this.m_calibrator.hasCalibration()) {
                        ok = false;
                        msgs[0] = "No Reflectance Calibration data found available";
                        msgs[1] = "Please perform the calibration ";
                        msgs[2] = "Measurement is suspended";
                    }
                }
                if (measuredParam.equals(ElliDerivConstants.T_LBL) || measuredParam.equals(ElliDerivConstants.TP_LBL)
                        || measuredParam.equalsIgnoreCase(ElliDerivConstants.TS_LBL)) {
                    /* note: this may not always be true, but is for now */
                    if (this.m_calibrator == null || !(m_calibrator instanceof CalibrationTransmittance)) {
                        // For transmittance, calibration data is only checked when a new
                        // calibrator is created here, so an existing transmittance calibrator is
                        // accepted as is. T and TP must match exactly, TS ignores case.
                        this.m_calibrator = new CalibrationTransmittance(true, this.sampleName);
                        if (!this.m_calibrator.hasCalibration()) {
                            ok = false;
                            msgs[0] = "No Transmittance Calibration data found available";
                            msgs[1] = "Please perform the calibration";
                            msgs[2] = "Measurement is suspended";
                        }
                    }
                }
                // msgs must hold at least three entries; they carry dialog text back to the caller
                // for code 2 and are passed to hasMatchingCalibration for code 3.
                if (!ok) {
                    ret_v = 2;
                    break;
                }
            }
            // check if we have matching calibration file for this sample
            if (ret_v == 0 && this.m_calibrator != null) {
                // Only the calibrator left by the last entry is checked against the recipe.
                if (!this.m_calibrator.hasMatchingCalibration(parser, msgs, this.sampleName)) {
                    ret_v = 3;
                }
            }
        }// end of checking calibration section

        return ret_v;
    } /* end checkRecipeConsistent()*/

    // Returns the first spectrometer whose isMatchingSpectrometer accepts the current recipe
    // entry, or -1 when none does. With index 0 the search only runs when more than one
    // spectrometer is active; with one or none it returns 0 without checking the recipe.
    private int findMatchingSpectrometer(MesRecipeParser recipe, int index) {
        int retv = -1;
        if (this.getNumberChannels() > 0 && index < this.spectrometers.length - 1) {
            for (int i = 0; i < this.spectrometers.length; i++) {
                if (this.spectrometers[i].isMatchingSpectrometer(recipe)) {
                    retv = i;
                    break;
                }
            }
        } else { // single spectrometer
            retv = 0;
        }
        return retv;
    } /* end findMatchingSpectrometer()*/

    // ********************************************************************************************* //
    public ElliSpectrum[] measureData(Document mesDoc) {
        // Returns null when no loaded recipe is available or the wait is interrupted; otherwise
        // the runner's array, which holds one spectrum per entry that produced data and stays null
        // if none did.
        ElliSpectrum[] spectra = null;
        MesRecipeParser parser;
        // A null document re-runs the stored measurement recipe; a given document becomes the
        // stored recipe for later calls.
        if (mesDoc == null) {
            parser = this.measurementParser;
            this.usingStoredRecipe = true;
        } else {
            parser = new MesRecipeParser();
            parser.setRecipe(mesDoc);
            this.measurementParser = parser;
            this.usingStoredRecipe = false;
        }
        // Cleared here so an abort left over from a previous run does not stop this one before it
        // starts.
        this.abortRequested = false;
        if (parser != null && parser.isLoaded()) {
            // Mode 0 selects the measurement branch of the runner; the calling thread blocks until
            // the pool has run it.
            MeasurementRunner runner = this.new MeasurementRunner(parser, 0);
            try {
                ThreadPool.instance().addRequestAndWait(runner);
                spectra = runner.spectra;
            } catch (InterruptedException e) {
                logger.error("Problem during measurement", e);
            }
        }
        return spectra;
    } /* end measureData */

    // ************************************************************************************************ //
    private ElliSpectrum measureSpectrum(MesRecipeParser parser) {
        // Measures the recipe entry selected by the parser's current index. Returns null for a
        // missing or unloaded parser, when no spectrometer matches, or when calibration is not
        // ready; an abort, a cancel or a caught failure returns a spectrum with no measurement
        // set.
        ElliSpectrum spectrum = null;
        if (parser != null && parser.isLoaded()) {
            int specIndex;
            // find matching spectrometer channel
            if ((specIndex = this.findMatchingSpectrometer(parser, 0)) < 0)
                return null;
            // The spectrum exists before the checks below, so later early returns hand back this
            // empty object, except a failed ensureCalibration, which returns null.
            spectrum = new ElliSpectrum();
            // first obtain measurement range from the spectrometer
            double[] spectrometerXData = this.spectrometers[specIndex].getWavelengths();
            // Check (and if necessary) set calibration
            if (!this.ensureCalibration((String) parser.getProperty(RecipeConstantsIF.MEASUREMENT_PARAMETER_ELEMENT_INT), false, parser)) {
                return null;
            }
            if (this.chartMonitor != null) {
                this.chartMonitor.updateXRange(spectrometerXData);
            }
            /* Begin Exclusion ranges */
            double[][] excludedPairs = parser.getExcludeRanges();
            // With a variable integration time the signal is tuned into the window first;
            // otherwise the fixed time is only checked for saturation or low light.
            int[] minmax;
            // must have valid adc max
            if ((Boolean) parser.getProperty(RecipeConstantsIF.IS_INTEGRATION_VARIABLE_INT)) {
                // Spectrometer property 7 sizes the pixel index array; when the recipe has
                // exclusion ranges, rescalePosPointer rewrites that array, which the peak search
                // in adjustIntegrationTime reads through.
                int spectrometerLength = (int) this.spectrometers[specIndex].getProperty(7);
                minmax = parser.getMinMaxIndex(spectrometerXData);
                int[] pixels = MeasHelper.initPixelsArray(spectrometerLength);
                if ((excludedPairs = parser.getExcludeRanges()) != null) {
                    pixels = MeasHelper.rescalePosPointer(pixels, excludedPairs, spectrometerXData);
                }
                // A tuning failure is not fatal and the user may continue with the current time;
                // Cancel is passed as the last option argument here, where the calibration path
                // passes Continue.
                if (!this.adjustIntegrationTime(parser, minmax, pixels, specIndex)) {
                    String[] msg2 = new String[3];
                    msg2[0] = "There was a problem adjusting integration time";
                    msg2[1] = "Measurement results may NOT be sufficiently accurate";
                    msg2[2] = "Do you want to proceed with measurement anyway ?";
                    String[] options = { "Continue", "Cancel" };
                    int response = Handler.instance().popOptionDialog(msg2, "Signal level problem", "warning", options,
                            options[1]);
                    // Cancel stops the animation and reports warning and exception status to the
                    // external monitor before returning the empty spectrum.
                    if (!(response == 0)) // OK
                    { // request animation end immediately
                        if (this.statusMonitor != null) {
                            this.statusMonitor.signalAnimating = false;
                            this.statusMonitor.stateAnimating = false;
                        }
                        if (this.externalMonitor != null) {
                            this.externalMonitor.setSystemWarningStatus((byte) 1);
                            this.externalMonitor.setSystemExceptionStatus((byte) 5);
                        }
                        return spectrum;
                    }
                }
            } else {
                // set last max signal
                this.checkSignalLevels(parser, specIndex);
            }
            /* End new section - create spectrum */
            if (this.statusMonitor != null) {
                // Abort is checked here, before acquisition, and again before each repeat; both
                // checks only run when a status monitor is attached.
                this.statusMonitor.stateAnimating = false;
                this.statusMonitor.spectrometerLabel.setText(this.spectrometers[specIndex].getName());
                if (this.abortRequested) /* check for abort */ {
                    this.statusMonitor.signalAnimating = false;
                    this.statusMonitor.state = "Aborting measurement";
                    return spectrum;
                } else {

                    this.statusMonitor.signalAnimating = true;
                    this.statusMonitor.state = "Measuring data";
                }
            }
            if (this.externalMonitor != null) {
                this.externalMonitor.setSystemStatus((byte) 1);
            }
            float[] data;

            // A recipe passed with this call has its measurement conditions applied through a
            // preliminary acquisition whose data is discarded; the stored recipe skips that step.
            // The second acquisition is the data that gets resampled.
            if (!this.usingStoredRecipe) {
                this.acquireSpectrum(parser.getElement(RecipeConstantsIF.MES_CONDITIONS_INT), specIndex);
            }
            data = this.acquireSpectrum(null, specIndex);
            // Get calibrated signal
            double integrationTime;
            double startlam, endlam;
            // Any exception in resampling, correction or the repeats, including a user abort, is
            // caught below, and the spectrum is returned without data.
            try {
                integrationTime = ((Number) parser.getProperty(RecipeConstantsIF.INTEGRATION_TIME_INT)).doubleValue();
                startlam = ((Number) parser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT)).doubleValue();
                endlam = ((Number) parser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT)).doubleValue();
                int pointNumber = ((Number) parser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_PTS_INT)).intValue();
                double[] xdata = new double[pointNumber];
                float[] datanew = new float[pointNumber];
                // The recipe grid is evenly spaced from start to end inclusive: 400 to 800 with 5
                // points gives a step of 100 and points 400, 500, 600, 700 and 800.
                double step = (endlam - startlam) / (pointNumber - 1);
                int[] indexes = new int[pointNumber];
                boolean[] oorIndexes = new boolean[pointNumber]; // to trigger interpolation
                Arrays.fill(oorIndexes, false);
                for (int i = 0; i < pointNumber; i++) {
                    xdata[i] = startlam + step * i;
                    int idxMatch;
                    // binarySearch needs the spectrometer wavelengths in ascending order; on a
                    // miss it returns minus the insertion point minus one.
                    if ((idxMatch = Arrays.binarySearch(spectrometerXData, xdata[i])) < 0) /* not found */ {
                        // Turns a miss back into its insertion point: for wavelengths {400.0,
                        // 400.5, 401.0} and 400.2 the search returns -2, which becomes 1. Only
                        // misses farther than the Handler's wavelength resolution from that pixel
                        // are flagged for interpolation; closer misses take the pixel's value.
                        idxMatch = -(idxMatch + 1);
                        // if closest determined idx is off reolution:
                        if (Math.abs(spectrometerXData[idxMatch]
                                - xdata[i]) > Handler.instance().getWavelengthResolution())
                            oorIndexes[i] = true;
                    }
                    // The index and the flag are kept per grid point so repeat passes can reuse
                    // them without searching again.
                    indexes[i] = idxMatch;
                    // Only logged here; the read of data at this index below then throws, and the
                    // catch abandons the pass.
                    if (idxMatch >= data.length) {
                        logger.error("Problem: array is shorter than data length");
                    }
                    // interpolate - out of resolution data
                    if (oorIndexes[i]) {
                        // Flagged points are interpolated linearly between the pixel below and the
                        // pixel at the insertion point, so 400.2 uses 400.0 and 400.5; at the
                        // first pixel there is no lower neighbour and its value is used.
                        if (idxMatch > 0)
                            datanew[i] = (float) UtilsLeo.interpolateValue(spectrometerXData[idxMatch - 1],
                                    spectrometerXData[idxMatch], data[idxMatch - 1], data[idxMatch], xdata[i]);
                        else {
                            datanew[i] = data[idxMatch];
                        }
                    } else {
                        datanew[i] = data[idxMatch];
                    }
                } /* end for-loop */
                // The calibrator turns raw counts on the recipe grid into corrected values using
                // the recipe's integration time; ensureCalibration sets it for reflectance and
                // transmittance parameters.
                double[] src = this.m_calibrator.getCorrectedData(xdata, datanew, integrationTime);
                int numberOfRepeats;
                // A single repeat stores the result directly, with exclusion ranges removing
                // points. Repeats are collected in a matrix with one row per repeat.
                if ((numberOfRepeats = ((Number) parser.getProperty(RecipeConstantsIF.NUMBER_REPEAT_MES_INT)).intValue()) == 1) {
                    // A single repeat is stored directly; exclusion ranges drop grid points,
                    // shortening the x and y arrays together.
                    if (excludedPairs != null) {
                        double[][] pairs = MeasHelper.applyExclusionRanges(xdata, src, excludedPairs);
                        spectrum.setMeasurementToSpec(pairs[0], pairs[1], parser.getElement(RecipeConstantsIF.SPEC_ELEMENT_INT));
                    } else {
                        spectrum.setMeasurementToSpec(xdata, src, parser.getElement(RecipeConstantsIF.SPEC_ELEMENT_INT));
                    }
                } else {
                    // Rows are allocated at full grid length, but each row is then replaced by an
                    // array of the length left after exclusion.
                    double[][] allData = new double[numberOfRepeats][pointNumber];
                    double[] xstore = xdata;
                    if (excludedPairs != null) {
                        double[][] pairs = MeasHelper.applyExclusionRanges(xdata, src, excludedPairs);
                        src = pairs[1];
                        xstore = pairs[0];
                    }
                    allData[0] = new double[src.length];
                    // Copies all values from src, which may be shorter than pointNumber after
                    // exclusion ranges.
                    System.arraycopy(src, 0, allData[0], 0, src.length);
                    // Repeats 2 to N: the status text counts from 2, and an abort throws so that
                    // the catch below ends the measurement with no data stored.
                    for (int k = 1; k < numberOfRepeats; k++) {
                        if (this.statusMonitor != null) {
                            this.statusMonitor.state = "Measuring data " + String.valueOf(k + 1);
                            this.statusMonitor.spectrometerLabel.setText(this.spectrometers[specIndex].getName());
                            if (this.abortRequested) /* check for abort */ {
                                throw new Exception("Measurement stopped by user");
                            }
                        }
                        // repeated acquisition
                        data = this.acquireSpectrum(null, specIndex);
                        // interpolate/extract relevant parts
                        for (int i = 0; i < pointNumber; i++) {
                            // Repeat passes reuse the index map and interpolation flags from the
                            // first pass. Like the first pass, at index 0 the first pixel's value is taken.
                            if (oorIndexes[i] == false)
                                datanew[i] = data[indexes[i]];
                            else {
                                int ind = indexes[i];
                                if (ind > 0)
                                    datanew[i] = (float) UtilsLeo.interpolateValue(spectrometerXData[ind - 1],
                                            spectrometerXData[ind], data[ind - 1], data[ind], xdata[i]);
                                else
                                    datanew[i] = data[ind];
                            }
                        }
                        // Each repeat is corrected with the same grid and integration time as the
                        // first and cut with the same exclusion ranges, so its row lines up with
                        // xstore.
                        src = this.m_calibrator.getCorrectedData(xdata, datanew, integrationTime);
                        // apply exclusion range if specified
                        if (excludedPairs != null) {
                            double[][] pairs = MeasHelper.applyExclusionRanges(xdata, src, excludedPairs);
                            src = pairs[1];
                        }
                        allData[k] = Arrays.copyOf(src, src.length);
                    } /* end numberOfRepeats for-loop */
                    // All repeat rows go to the spectrum together with the x values from the first
                    // pass.
                    spectrum.setRepeatMeasurementToSpec(xstore, allData, parser.getElement(RecipeConstantsIF.SPEC_ELEMENT_INT));
                }
            } // end try
            catch (Exception e) {
                // A failure clears the signal animation and label and reports exception status;
                // the completion block below still runs and sets the label again.
                if (this.statusMonitor != null) {
                    this.statusMonitor.signalAnimating = false;
                    this.statusMonitor.spectrometerLabel.setText("");
                }
                logger.error("Problem measuring or converting the data", e);
                if (this.externalMonitor != null) {
                    this.externalMonitor.setSystemExceptionStatus((byte) 5);
                }
            }

            // Runs after success and after a caught failure, marking the measurement as completed
            // either way.
            if (this.statusMonitor != null) {
                this.statusMonitor.signalAnimating = false;
                this.statusMonitor.state = "Measurement completed";
                this.statusMonitor.spectrometerLabel.setText(this.spectrometers[specIndex].getName());
            }
        }
        return spectrum;
    } /* end measureSpectrum()*/

    // ************************************************************************************** //
    public boolean isSaturated() {
        return this.saturated;
    }

    public boolean isLowLight() {
        return this.lowLight;
    } // end lowLight getter

    // ************************************************************************************** //
    public void setLowAlertLevel(int level) {
        // Takes a percentage, so 5 becomes 0.05 of maxADC in checkSignalLevels;
        // adjustIntegrationTime does not use these thresholds.
        this.lowAlertThreshold = level / 100F;
    }

    public void setHighAlertLevel(int level) {
        this.highAlertThreshold = level / 100F;
        logger.info("High alert set=" + this.highAlertThreshold);
    }

    /**
     * Method to set this.lastMaxSignal and send alerts if neccessary
     */
    private boolean checkSignalLevels(MesRecipeParser parser, int specIndex) {
        // Measures once with the recipe's conditions, keeps the peak and sets warning flags; it
        // never changes the integration time. Returns false only when hardware or recipe values
        // cannot be read, in which case nothing is acquired.
        boolean result = true;
        this.saturated = false;
        this.lowLight = false;
        double integrationTime = 10;
        // Full scale defaults to 65536 and keeps that value if reading the hardware properties
        // fails.
        this.maxADC = 65536F;
        try {
            // Property 9 equal to 16 selects 65536 and any other value 16384; property 15 is then
            // added, so 16 with -36 gives 65500.
            int ADC_size = (int) this.spectrometers[specIndex].getProperty(9);
            this.maxADC = ADC_size == 16 ? 65536F : 16384F; // must be configured correctly!
            int correction = (int) this.spectrometers[specIndex].getProperty(15);
            this.maxADC = this.maxADC + correction;
            logger.debug("Corrected ADC max= " + this.maxADC);

            // The integration time is only used for the diagnostics reported at the end.
            integrationTime = ((Number) parser.getProperty(RecipeConstantsIF.INTEGRATION_TIME_INT)).doubleValue();
        } catch (LordaNoException e) {
            logger.error("Problem parsing measurement conditions: max signal and/or integration time ", e);
            result = false;
        }
        if (result) /* go on*/ {
            // The peak is taken before spike filtering, so the filter does not affect
            // lastMaxSignal.
            float[] signal = this.acquireSpectrum(parser.getElement(RecipeConstantsIF.MES_CONDITIONS_INT), specIndex);
            if (this.chartMonitor != null) {
                this.chartMonitor.updateSignal(signal);
            }
            this.lastMaxSignal = this.spectrometers[specIndex].getMaximumSignalValue(signal);
            // Filter signal after measurement
            if (MeasurementFilterLoader.isFileExist()) {
                MeasurementFilter filter = new MeasurementFilter();
                if (filter.isFilterActive())
                    filter.filterSpikes(signal);
            }
            // Negative peaks are clamped to 0, which also makes the ratio below report 0.
            if (this.lastMaxSignal < 0)
                this.lastMaxSignal = 0;
            logger.debug("ADC maximum= " + this.maxADC);
            logger.debug("Signal maximum= " + this.lastMaxSignal);
            // With 65536 full scale and thresholds of 0.95 and 0.05, a peak above 62259.2 marks
            // saturation and one below 3276.8 counts as low light; saturation is flagged with or
            // without an external monitor.
            if (this.lastMaxSignal > this.highAlertThreshold * this.maxADC)
            {
                this.saturated = true;
                if (this.externalMonitor != null) {
                    logger.debug("Sending high intensity warning");
                    this.externalMonitor.setSystemWarningStatus((byte) 2);
                }
            } else if (this.lastMaxSignal < this.lowAlertThreshold * this.maxADC) {
                // lowLight is only raised when an external monitor is attached, and the in-range
                // branch also sends its status only then.
                if (this.externalMonitor != null) {
                    this.externalMonitor.setSystemWarningStatus((byte) 1);
                    logger.debug("Sending low intensity warning");
                    this.lowLight = true;
                }
            } else {
                if (this.externalMonitor != null) {
                    this.externalMonitor.setSystemWarningStatus((byte) 0);
                    this.saturated = this.lowLight = false;
                }
            }
            if (this.externalMonitor != null) {
                // Diagnostic 110 gets full scale over peak as a percentage, so 65536 over 32768
                // reports 200; a zero peak reports 0 instead of dividing.
                double ADC_max = this.lastMaxSignal == 0 ? 0 : ((double) this.maxADC / this.lastMaxSignal);
                this.externalMonitor.addDiagnostics(100, integrationTime, -1);
                this.externalMonitor.addDiagnostics(110, (100.0*ADC_max), -1);
            }
        }
        return result;
    } /* checkSignalLevels()*/

    // ************************************************************************************** //
    private static double calculateSlope(float[] signals, double[] integration) {
        // Ratio of the last two signal levels divided by the ratio of the last two integration
        // times; near 1 means the signal scales linearly with time. Levels 0.2 then 0.4 at times
        // 10 and 20 give (0.4/0.2)/(20/10) = 1. Returns 0 with fewer than two samples or a zero
        // previous level.
        double slope = 0;
        if (signals != null && signals.length > 1 && integration != null && integration.length > 1) {
            if (signals[signals.length - 2] != 0)
                slope = (signals[signals.length - 1] / signals[signals.length - 2])
                        / (integration[integration.length - 1] / integration[integration.length - 2]);
        }
        return slope;
    } /* end calculateSlope()*/

    // ************************************************************************************* //
    private boolean adjustIntegrationTime(MesRecipeParser parser, int minAndMax[], int[] pixels, int specIndex) {
        // Changes the recipe's integration time pass by pass until the peak over the window lies
        // between minLevel and maxLevel of full scale, or until a limit or an abort stops it.
        // Returns false when hardware data cannot be read, when the level stays below
        // LOW_ALERT_LEVEL at the maximum time, or when the detector saturates at the minimum time;
        // recipe read errors return false after a dialog.
        boolean ret_v = true;
        float[] signalLevel = null;
        double[] dwellTimes = null;
        if (this.statusMonitor != null) {
            this.statusMonitor.stateAnimating = true;
            this.statusMonitor.state = "Adjusting signal...";
            this.statusMonitor.setSpecrometerName(this.spectrometers[specIndex].getName());
            this.statusMonitor.setAverages(1); // always 1 for adjustment procedure !!!
        }
        /* now get minmax limits */
        if (minAndMax[0] < 0)
            minAndMax[0] = 0;
        // The window end is clamped to the pixel array here and to the acquired signal length on
        // every pass.
        if (minAndMax[1] > pixels.length)
            minAndMax[1] = pixels.length;
        float maxADC = 0F;
        double dwellTime_min = 3;
        double new_integrationTime = 0;
        try {
            // Full scale here is 2 raised to property 9 plus the property 15 correction, so 14
            // with 0 gives 16384; property 10 becomes the lower bound for the integration time.
            maxADC = (float) Math.pow(2,
                    this.spectrometers[specIndex].getProperty(9));
            dwellTime_min = this.spectrometers[specIndex].getProperty(10);
            int correction = (int)this.spectrometers[specIndex].getProperty(15);
            maxADC = maxADC + correction;
            logger.info("Corrected ADC max= " + maxADC);
        } catch (LordaNoException e) {
            logger.error("Problem retrieving spectrometer data from XML hardware descriptor", e);
            ret_v = false;
        }
        if (ret_v) /* go on*/ {
            double integrationTime, maxIntegrationTime;
            int numberOfAverages;
            logger.info("Getting integration time, etc.");
            try {
                // The original averages value is remembered so it can be put back after tuning.
                integrationTime = ((Number) parser.getProperty(RecipeConstantsIF.INTEGRATION_TIME_INT)).doubleValue();
                logger.info("Integration time= " + integrationTime);
                maxIntegrationTime = ((Number) parser.getProperty(RecipeConstantsIF.MAX_INTEGRATION_TIME_INT)).doubleValue();
                logger.info("Maximum time= " + maxIntegrationTime);
                numberOfAverages = ((Number) parser.getProperty(RecipeConstantsIF.NUMBER_INTERNAL_AVERAGES_INT)).intValue();
                logger.info("Number averages= " + numberOfAverages);
                // hard set number of averages for easier adjusting
                parser.setProperty(RecipeConstantsIF.NUMBER_INTERNAL_AVERAGES_INT, "1");
                // Recipe percentages become fractions, so 80 and 95 give a minLevel of 0.80 and a
                // maxLevel of 0.95; both stay set after this call.
                this.maxLevel = ((Number) parser.getProperty(RecipeConstantsIF.MAX_SIGNAL_INT)).floatValue() / 100F;
                logger.info("MAX LEVEL= " + this.maxLevel);
                this.minLevel = ((Number) parser.getProperty(RecipeConstantsIF.MIN_SIGNAL_INT)).floatValue() / 100F;
                logger.info("MIN LEVEL= " + this.minLevel);

            } // end try
            catch (Exception e) {
                // Any recipe read failure aborts the adjustment with a dialog and returns before
                // the restore steps at the end.
                String[] msg = new String[3];
                msg[0] = "Problem with the measurement recipe data";
                msg[1] = "Integration time or/and maximum integration are invalid";
                msg[2] = "Can NOT adjust the signal... aborting";
                Handler.instance().popMessage(msg, "Aborting signal adjustment..", "warning");
                if (this.statusMonitor != null) {
                    this.statusMonitor.stateAnimating = false;
                }
                logger.error("Problem with recipe data", e);
                return false; // treat as severe - abort !!!
            }
            if (this.statusMonitor != null) {
                this.statusMonitor.setIntegrationTime(integrationTime);
            }
            // Starting at 0.2 makes the loop run at least once whenever minLevel is above 0.2 or
            // maxLevel below it; the first measured level replaces it.
            float signalSaturation_value = 0.2F; // 20 percent
            boolean go_on = true;
            logger.info("Preparing to measure");
            String signalLevelString = "Signal level:  %";
            float maxSignal = 0;
            int increment_cnt = 0;
            float[] signal2 = null;
            // Each pass applies the recipe conditions, acquires, finds the peak and then adjusts
            // the time; go_on ends the loop at a hard limit and abortRequested on a user abort.
            while (signalSaturation_value > this.maxLevel || signalSaturation_value < this.minLevel) {
                if (!go_on || this.abortRequested) {
                    break;
                } // end check if abort requested

                if (this.statusMonitor != null)
                {
                    this.statusMonitor.state = "Adjusting signal...";
                    logger.info(this.statusMonitor.state);
                }
                acquireSpectrum(parser.getElement(RecipeConstantsIF.MES_CONDITIONS_INT), specIndex);
                signal2 = acquireSpectrum(null, specIndex);
                if (this.chartMonitor != null) {
                    this.chartMonitor.updateSignal(signal2);
                }
                int dim = signal2.length;
                if (minAndMax[1] > dim)
                    minAndMax[1] = dim;

                // The peak search starts from pixel 0's value and then scans window positions i,
                // reading the signal at pixels[i].
                maxSignal = signal2[0]; // initial comparison
                for (int i = minAndMax[0]; i < minAndMax[1]; i++) // search for max signal
                {
                    if (signal2[pixels[i]] > maxSignal)
                        maxSignal = signal2[pixels[i]];
                }
                /* compare maxSignal to ADC saturation value */
                logger.info("max signal= " + maxSignal);
                // The level is a fraction of full scale, so a peak of 8192 against 16384 gives
                // 0.5.
                signalSaturation_value = maxSignal / maxADC;
                // Level and time histories feed calculateSlope; both arrays grow by one entry per
                // pass.
                signalLevel = ArrayUtils.add(signalLevel, signalSaturation_value);
                dwellTimes = ArrayUtils.add(dwellTimes, integrationTime);
                if (this.statusMonitor != null) {
                    signalLevelString = "Signal level: " + String.valueOf(signalSaturation_value * 100) + " %";
                    this.statusMonitor.signalText = signalLevelString;
                    logger.info(this.statusMonitor.signalText);
                }
                // Too dim: at the maximum time the loop stops and fails only below
                // LOW_ALERT_LEVEL; below the maximum the time grows.
                if (signalSaturation_value < this.minLevel) // signal too small
                {
                    if (integrationTime >= maxIntegrationTime) {
                        if (signalSaturation_value < LOW_ALERT_LEVEL) /* less than 5% */ {
                            String[] msg6 = new String[6];
                            msg6[0] = signalLevelString;
                            msg6[1] = "At maximum integration time: " + integrationTime + " ms";
                            msg6[2] = "Current measurement may be NOT sufficiently accurate";
                            msg6[3] = "You may want to increase light intensity or increase maximum integration time";
                            msg6[4] = "(in current recipe) and repeat the measurement another time";
                            msg6[5] = "Please notice that intensity change may require recalibration";
                            Handler.instance().popMessage(msg6, "Low intensity",
                                    "warning");
                            ret_v = false;
                            // set external alert status
                            if (this.externalMonitor != null) {
                                this.externalMonitor.setSystemWarningStatus((byte) 1);
                            }
                        } else {
                            // Between the alert level and minLevel at the maximum time, the
                            // adjustment still counts as successful.
                            ret_v = true; // but more than low alert level - still Ok
                        }
                        // only if reached max integration time ! - abort the loop
                        go_on = false;
                    } // end -- reached maximum integration time
                    else {
                        // With some signal, a nearly linear response, a time under 200, or a
                        // positive slope with the level within 5 of minLevel scales straight
                        // towards the target; a zero or negative slope halves the time and
                        // anything else doubles it. No signal at all doubles it.
                        double last_integrationTime = integrationTime;
                        if (signalSaturation_value > 0) {
                            double slope = calculateSlope(signalLevel, dwellTimes);
                            // final approach
                            // distance to signal saturation target
                            double saturation_dist = Math.abs(signalSaturation_value - this.minLevel);
                            if ((slope > 0.8 && slope < 1.2) || integrationTime < 200
                                    || (saturation_dist < 5 && slope > 0)) {
                                // Scales towards 95 percent of maxLevel: time 100 at level 0.4
                                // with a maxLevel of 0.95 becomes 100 * 0.95 * 0.95 / 0.4 =
                                // 225.625.
                                integrationTime = integrationTime * 0.95 * this.maxLevel / signalSaturation_value;
                            } else if (slope <= 0) {
                                integrationTime = integrationTime / 2;
                            } else {
                                integrationTime = integrationTime * 2;
                            }

                        } // fixed increment
                        else {
                            integrationTime = integrationTime * 2;
                        }
                        // Forces progress when the new time equals the old one, so a time of 0
                        // doubled stays 0 and becomes 1 before clamping.
                        if (integrationTime == last_integrationTime) {
                            integrationTime += 1; // force a little increment
                        }

                        // The clamping to maxIntegrationTime and dwellTime_min happens after the
                        // forced increment, and the lower bound is applied last.
                        if (integrationTime > maxIntegrationTime) {
                            integrationTime = maxIntegrationTime;
                        }
                        if (integrationTime < dwellTime_min) {
                            integrationTime = dwellTime_min;
                        }
                    }  /* end integrationTime*/
                } // end if -- too little light
                else if (signalSaturation_value > this.maxLevel) {
                    // Too bright at the minimum time cannot be corrected: a dialog is shown, the
                    // warning status is set and the loop ends with false.
                    if (integrationTime <= dwellTime_min) {
                        ret_v = false;
                        go_on = false;
                        String[] msg3 = new String[5];
                        msg3[0] = signalLevelString + "... detector saturated";
                        msg3[1] = "For minimum integration time= " + integrationTime + " msec";
                        msg3[2] = "You may want to reduce light intensity and ";
                        msg3[3] = "Repeat measurement another time";
                        msg3[4] = "Please notice that intensity change may require recalibration";
                        Handler.instance().popMessage(msg3, "Detector saturated",
                                "warning");
                        // set external alert status
                        if (this.externalMonitor != null) {
                            this.externalMonitor.setSystemWarningStatus((byte) 2);
                        }
                    } else {
                        // Above HIGH_ALERT_LEVEL the time shrinks fast: after the first cut a
                        // linear response removes time/(cuts+1), otherwise the time halves. A time
                        // of 100 with one earlier cut loses 50; increment_cnt only counts passes
                        // through this branch.
                        if (signalSaturation_value > HIGH_ALERT_LEVEL) {
                            /* can speed it up */
                            double slope;
                            if (increment_cnt != 0
                                    && ((slope = calculateSlope(signalLevel, dwellTimes)) > 0.8 && slope < 1.2)) {
                                int diff = (int) integrationTime / (increment_cnt + 1);
                                integrationTime = integrationTime - diff;
                            } else /* safety - cut in half */ {
                                integrationTime = integrationTime / 2;
                            }
                            increment_cnt++; // increment only here
                        }
                        else {
                            double slope;
                            // Slightly too bright: a linear response aims at the middle of the
                            // window, so time 100 at level 0.92 with a window of 0.80 to 0.90
                            // becomes 100 * 0.85 / 0.92, about 92.4; otherwise the time halves.
                            if ((slope = calculateSlope(signalLevel, dwellTimes)) > 0.8 && slope < 1.2) {
                                integrationTime = integrationTime * (this.minLevel + (this.maxLevel - this.minLevel) / 2.0)
                                        / signalSaturation_value;
                            } else {
                                integrationTime = integrationTime / 2;
                            }
                        } // end else -- provisional saturation
                        // The time never drops below the spectrometer's minimum; the next pass
                        // then either lands in the window or reaches the saturation stop.
                        if (integrationTime <= dwellTime_min) {
                            integrationTime = dwellTime_min;
                        }
                    } // end primary saturation section
                } // end else if -- signal too large

                // The new time is written into the recipe through trimDoubleToString with 3,
                // before the next pass re-applies the recipe's measurement conditions.
                parser.setProperty(RecipeConstantsIF.INTEGRATION_TIME_INT, UtilsLeo.trimDoubleToString(integrationTime, 3));
                if (this.statusMonitor != null) {
                    // dynamic adjustment as long as we can
                    this.statusMonitor.setIntegrationTime(integrationTime);
                }
            } // end while
            logger.info("while loop completedret_v= " + ret_v);
            // The final time is read back from the spectrometer rather than taken from the loop
            // variable, and that value goes to the diagnostics and into the recipe.
            new_integrationTime = this.spectrometers[specIndex].getIntegrationTime();
            logger.info("Integration time = " + new_integrationTime + " signal level= "
                    + signalLevelString);
            logger.info("Max signal= " + String.valueOf(maxSignal));
            if (this.externalMonitor != null) {
                this.externalMonitor.addDiagnostics(100, new_integrationTime, -1);
                this.externalMonitor.addDiagnostics(110,
                        signalSaturation_value * 100.0, -1);
            }
            parser.setProperty(RecipeConstantsIF.INTEGRATION_TIME_INT,
                    UtilsLeo.trimDoubleToString(new_integrationTime, 3));
            // The internal averages forced to 1 for tuning are restored for the real acquisition.
            parser.setProperty(RecipeConstantsIF.NUMBER_INTERNAL_AVERAGES_INT, String.valueOf(numberOfAverages));
            if (this.statusMonitor != null) {
                this.statusMonitor.setAverages(numberOfAverages);
            }
        } // end if -ret_v ok
        if (this.statusMonitor != null) {
            this.statusMonitor.stateAnimating = false;
        }
        return ret_v;
    } /* end adjustIntegrationTime()*/

    // *************************************************************************************** //
    /** Method to load an existing reflectance calibration
     * @param file Name of existing calibration file
     * @return boolean
    */
    public boolean reloadCalibration(String file) {
        // Replaces any current calibrator with a reflectance calibrator built from the named file,
        // even when that file yields no calibration; the result only reports whether data was
        // found.
        boolean result = false;
        this.m_calibrator = new CalibrationReflectance(file);
        if (this.m_calibrator.hasCalibration()) {
            result = true;
        } else {
            logger.warn("Problem locating or loading specified calibration file");
        }
        return result;
    } /* end reloadCalibration()*/

    // *************************************************************************************** //
    private boolean ensureCalibration(String measuredParam, boolean calibration, MesRecipeParser parser) {
        // Makes sure m_calibrator fits the measured parameter. calibration=false is the
        // measurement path, where a missing calibration aborts with a dialog; calibration=true is
        // the calibration path, where an existing matching calibration is only replaced after the
        // user confirms. Parameters in neither group leave the calibrator unchanged and return
        // true.
        boolean go_on = true;
        if (measuredParam.equalsIgnoreCase("Reflectance")
                || measuredParam.equalsIgnoreCase("Rp")
                || measuredParam.equalsIgnoreCase("Rs")) {
            // A calibrator of the right type is reused; none, or one of the other type, is
            // replaced, with the constructor flag true for measurement and false for calibration.
            if (this.m_calibrator == null || !(this.m_calibrator instanceof CalibrationReflectance)) {
                if (!calibration) {
                    this.m_calibrator = new CalibrationReflectance(true, this.sampleName);
                } else {
                    this.m_calibrator = new CalibrationReflectance(false, this.sampleName);
                }
                if (!calibration && !this.m_calibrator.hasCalibration()) {
                    String[] msgs = new String[3];
                    msgs[0] = "No Reflectance Calibration data found available";
                    msgs[1] = "Please do the calibration and repeat the measurement";
                    msgs[2] = "Measurement is aborted";
                    Handler.instance().popMessage(msgs, "NO calibration found",
                            "warning");
                    go_on = false;
                }
            } else { // already exists this.m_calibrator
                // Only an already held reflectance calibrator can trigger this prompt; a freshly
                // created one never does. The message array passed in is not read afterwards.
                if (calibration && this.m_calibrator.hasMatchingCalibration(parser, new String[3], this.sampleName)) {
                    // ask to overwrite false - cancel, true (default)
                    String[] msgs = new String[2];
                    msgs[0] = "Existing reflectance calibration data found";
                    msgs[1] = "Do you want to repeat calibration anyway";
                    String[] options = { "Calibrate", "Cancel" };
                    int response = Handler.instance().popOptionDialog(msgs, "Calibration", "warning", options,
                            options[0]);
                    if (!(response == 0)) {
                        go_on = false;
                    } else {
                        // Confirming removes the stored calibration for this recipe's range so the
                        // new calibration replaces it.
                        this.m_calibrator.removeRangeMatchingCalibration(parser);
                    }
                }
            }
        } // end of if reflectance portion
        // separate branch
        if (measuredParam.equals(ElliDerivConstants.T_LBL)
                || measuredParam.equals(ElliDerivConstants.TP_LBL)
                || measuredParam.equalsIgnoreCase(ElliDerivConstants.TS_LBL)) {
            /* note: this may not always be true, but is for now */
            if (this.m_calibrator == null || !(this.m_calibrator instanceof CalibrationTransmittance)) {
                // Same rules as the reflectance branch; T and TP must match exactly while TS
                // ignores case.
                if (!calibration) {
                    this.m_calibrator = new CalibrationTransmittance(true, this.sampleName);
                } else {
                    this.m_calibrator = new CalibrationTransmittance(false, this.sampleName);
                }
                if (!calibration && !this.m_calibrator.hasCalibration()) {
                    String[] msgs = new String[3];
                    msgs[0] = "No transmittance Calibration data found available";
                    msgs[1] = "Please do the calibration and repeat the measurement";
                    msgs[2] = "Measurement is aborted";
                    Handler.instance().popMessage(msgs, "NO calibration found",
                            "warning");
                    go_on = false;
                }
            } else { // already exists ... - check what to do
                if (calibration && this.m_calibrator.hasMatchingCalibration(parser, new String[3], this.sampleName)) {
                    String[] msgs = new String[2];
                    msgs[0] = "Existing transmittance calibration data found";
                    msgs[1] = "Do you want to repeat calibration anyway";
                    String[] options = { "Calibrate", "Cancel" };
                    int response = Handler.instance().popOptionDialog(msgs, "Calibration", "warning", options,
                            options[0]);
                    if (!(response == 0)) {
                        go_on = false;
                    } else {
                        this.m_calibrator.removeRangeMatchingCalibration(parser);
                    }
                }
            }
        } /* end transmittance */
        return go_on;
    } /* end ensureCalibration()*/

    // ***************************************************************************************** //
    public String getMeasuredParameter() {
        // Reads the parameter at the parser's current index, preferring the measurement recipe
        // over the calibration recipe; null when neither recipe is set.
        String measuredParam = null;
        MesRecipeParser parser = null;
        if (this.measurementParser != null) {
            parser = this.measurementParser;
        } else if (this.calibrationParser != null) {
            parser = this.calibrationParser;
        }
        if (parser != null) {
            measuredParam = (String) parser.getProperty(RecipeConstantsIF.MEASUREMENT_PARAMETER_ELEMENT_INT);
        }
        return measuredParam;
    } /* end getMeasuredParameter()*/

    // ***************************************************************************************** //
   /** Perform spectrometer adjustment and measure calibration curve
    * @param doc calibration recipe
    * @return true if calibration succeed, false otherwise
    */
    public boolean doCalibration(Document doc) {
        // A null document falls back to the stored calibration recipe; a given document is used
        // for this run only and is not stored.
        MesRecipeParser parser = this.calibrationParser;
        if (doc != null) {
            parser = new MesRecipeParser();
            parser.setRecipe(doc);
        }
        this.abortRequested = false;
        // Mode 1 selects the calibration branch; the method returns the runner's success flag, or
        // false when the wait is interrupted.
        MeasurementRunner runner = this.new MeasurementRunner(parser, 1);
        try {
            ThreadPool.instance().addRequestAndWait(runner);
            return runner.success;
        } catch (InterruptedException e) {
            logger.error("Problem during measurement", e);
        }
        return false;
    } /* end doCalibration()*/

    // ***************************************************************************************** //

   /**
     * Method to get spectrum acquisition, including optional lamp control, reconnecting the adapter if the
     * measurement failed
    *
    * @param lampNode DOM element containing lamp settings
    * @param spectrometerIndex spectrometer channel
    * @return spectrometer array
    */
   private float[] acquireSpectrum(Element lampNode, int spectrometerIndex) {
      // Returns null when the list is missing, the index is past its end, or measuring still fails
      // after one reconnect.
      float[] data = null;
      if( this.spectrometers != null && spectrometerIndex < this.spectrometers.length ) {
         // A non-null element applies the recipe's measurement conditions before measuring; null
         // measures with whatever is already set.
         if( lampNode != null ) /* Check for lamp control */ {
            this.spectrometers[spectrometerIndex].setMesConditions(lampNode);
         }
         data = this.spectrometers[spectrometerIndex].measure(0);
         // A null reading counts as a failure; only adapters that implement Reconnectable get one
         // reconnect and one retry.
         if( data == null ) /* measurement failed - try reconnecting */ {
            if( this.spectrometers[spectrometerIndex].getAdapter() != null
                  && this.spectrometers[spectrometerIndex].getAdapter() instanceof Reconnectable ) {
               // The register read is added to the process image before the reconnect, whenever an
               // image has been set.
               if( this.spectrometerImage != null ) {
                  this.spectrometerImage.addReadRegisters(13, (byte) 10);
               }
               boolean success;
               if( success = (((Reconnectable)this.spectrometers[spectrometerIndex].getAdapter())).reconnect() ) /* essentially - do initialization procedure again */ {
                   /* call measure again !!!! */
                   data = this.spectrometers[spectrometerIndex].measure(0);
               }
            }
         }
      }
      return data;
   } /* end acquireSpectrum()*/

    // ****************************************************************************************** //
    public float[] measureCorrected(int spectrometerIndex) {
        // Uses measure mode 1, where recipe acquisition uses mode 0; no reconnect is attempted
        // here.
        float[] data = null;
        if (this.spectrometers != null && spectrometerIndex < this.spectrometers.length) {
           data = this.spectrometers[spectrometerIndex].measure(1);
        }
        return data;
    } /* end measureCorrected()*/

    // ***************************************************************************************** //
    public float[][] measureMultichannel(int mode) {
        // Returns one array per active spectrometer in list order, or null when none is connected.
        // Each spectrometer is measured as its own pool task so their reads can overlap.
        float[][] retv = null;
        if (this.spectrometers != null && this.spectrometers.length > 0) {
            retv = new float[this.spectrometers.length][];
            // spawn multiple threads for correct timing
            SpectrometerMeasurer measurers[] = new SpectrometerMeasurer[this.spectrometers.length];
            for (int i = 0; i < this.spectrometers.length; i++) {
                measurers[i] = this.new SpectrometerMeasurer(this.spectrometers[i], mode);
                ThreadPool.instance().addRequest(measurers[i]);
            }
            // wait for all threads to complete
            boolean waiting2 = true;
            // finished2 records which results were already collected, so each one is counted once.
            boolean[] finished2 = new boolean[this.spectrometers.length];
            int done = 0; // count done threads
            try {
                while (waiting2) {
                    for (int i = 0; i < this.spectrometers.length; i++) {
                        // Polls every 20 ms until every measurer sets finished, which it does
                        // even when its measure throws.
                        if (!finished2[i] && measurers[i].finished) {
                            finished2[i] = true;
                            retv[i] = measurers[i].data;
                            done++;
                        }
                    }
                    if (done == this.spectrometers.length) {
                        waiting2 = false;
                    } else {
                        Thread.sleep(20);
                    }
                }
            } // end try
            catch (Exception ee) {
                // An interrupt during the sleep ends the wait; arrays not yet collected stay null.
                logger.error("Problem during measurement", ee);
            }
        } // end if at least one spectrometer is available
        return retv;
    } /* end measureMultichannel()*/

    // ***************************************************************************************** //
    public double[] getWavelengths() {
        // The first spectrometer's wavelengths are used for every channel.
        double[] retv = null;
        if (this.spectrometers != null) {
            // assume all arranged the same
            retv = this.spectrometers[0].getWavelengths();
        }
        return retv;
    } /* end getWavelengths()*/

    // *************************************************************************************** //
    public static void main(String[] args) {

        // Standalone start-up order: logging and look and feel first, then a user profile, then
        // the manager, whose construction connects the spectrometers.
        Handler.instance().configureLog(); // most improtant to start at this point
        Handler.instance().setLookFeel();
        ConfigurationManager.instance().loadUserProfile("Admin_hw");

        instance();
        instance().getSpectrometers();
    } /* end main()*/

    // ***************************************************************************************** //
    final class SpectrometerInitializer {

        /**
         * Builds the enclosing manager's spectrometer list from the connected-spectrometer
         * information held by HdwConfigCntl; initialize() creates one per call.
         */
        SpectrometerInitializer() {
        }

        /*
         * channel, serial info obtained from HDWconfigCntl Configuration document. Each spectrometer with specified
         * info is initialized. Data arrays are created. If at least one initialization fails - method returns false.
         * 0 - reflectometer, 1 - ellipsometer, 2 - reflectometer or ellipsometer
         */
        final boolean initSpectrometers() {
            // When hardware entries are found the result is that of addAdapters. Otherwise the
            // result comes from Handler.checkSpectrometerConfiguration(1), and a false answer
            // repeats the whole lookup recursively.
            boolean result = true;
            /* the ConnectedSpectrometersInfo resides inside HdwConfigCntl */
            ConnectedSpectrometersInfo connectedProps = (ConnectedSpectrometersInfo) HdwConfigCntl.getInstance()
                    .getProperty(null, null, 13);
            Element[] valueElement = null;
            String errorMsg = null;
            // The capability type picks the configuration section searched; any value other than
            // 0, 1 or 2 finds nothing.
            int config_profile = ConfigurationManager.instance().getCapabilityType();
            logger.info("capability_type= " + config_profile);
            if (connectedProps != null && connectedProps.getNumberChannels() > 0) {
                String[] names;
                if ((names = connectedProps.getNames()) != null && names.length > 0) {
                    switch (config_profile) /* capability type */ {
                        case 0:
                            valueElement = findNamedElements(names, "reflectometers");
                            break;
                        case 1:
                            valueElement = findNamedElements(names, "ellipsometers");
                            break;
                        // Type 2 searches the ellipsometers section only when none of the names is
                        // found among the reflectometers.
                        case 2:
                            if ((valueElement = findNamedElements(names, "reflectometers")) == null) {
                                valueElement = findNamedElements(names, "ellipsometers");
                            }
                            break;
                    }
                    if (valueElement != null && valueElement.length > 0) {
                        result = this.addAdapters(valueElement, connectedProps);
                    } else {
                        errorMsg = "Connected hardware is not defined";
                    }
                } else {
                    errorMsg = "Connected hardware is not defined";
                }
            } else {
                errorMsg = "Connected hardware is not defined";
            }
            if (errorMsg != null && !(result = Handler.instance().checkSpectrometerConfiguration(1))) {
                result = this.initSpectrometers();
            }
            return result;
        } /* end initSpectrometers()*/

        private boolean addAdapters(Element[] elements, ConnectedSpectrometersInfo connectedProps) {
            boolean retv = true;

            if (elements != null && elements.length > 0) {
                // The list is rebuilt from scratch, so a failure partway through leaves only the
                // spectrometers added before it.
                MesManagerGeneral.this.spectrometers = null; // WARN: no reinit here !
                try {
                    for (int i = 0; i < elements.length; i++) {
                        Element valueElement = elements[i];
                        String spectrometerName = null;
                        if (valueElement != null && valueElement.getChild("name") != null) {
                            spectrometerName = valueElement.getChildTextTrim("name");
                        }
                        AdapterIO newAdapter = null;
                        if (StringUtils.isNotBlank(spectrometerName)) {
                            // Property 12 of the named reflectometers entry indexes
                            // HdwConfigCntl.ADAPTERS; a TCP connection swaps it for the matching
                            // network adapter index.
                            int adapterIndex = (Integer) HdwConfigCntl.getInstance().getProperty(
                                    "reflectometers", spectrometerName, 12);
                            int channel = connectedProps.getChannelByName(spectrometerName),
                                    spectIndex = connectedProps.getSpectrometerIndexbyName(spectrometerName);
                            String ser_number = connectedProps.getSerByName(spectrometerName); // serial number

                            String connection;
                            if (StringUtils.isNotBlank(connection = connectedProps.getProperty(ConnectedSpectrometersInfo.CONNECTION_TYPE,
                                            spectIndex)) && "TCP".equals(connection)) {
                                adapterIndex = HdwConfigCntl.getMatchedLAN_Adapter(adapterIndex);
                            }
                            String adapterName = HdwConfigCntl.ADAPTERS[adapterIndex];
                            if ((newAdapter = AdaptersFactory.getFactory().getAdapter(adapterName, channel,
                                    ser_number)) != null) {
                                // Network adapters need both an IP address and an all-digit port;
                                // otherwise an IOException makes the whole call return false.
                                if (newAdapter instanceof NetworkSpectrometerINF) {
                                    String IP_address = connectedProps.getProperty(ConnectedSpectrometersInfo.CONNECTION_IP, spectIndex);
                                    String port_number = connectedProps.getProperty(ConnectedSpectrometersInfo.CONNECTION_PORT, spectIndex);
                                    if (StringUtils.isNotBlank(port_number) && StringUtils.isNotBlank(IP_address)
                                            && StringUtils.isNumeric(port_number)) {
                                        double pnr = UtilsLeo.stringToDouble(port_number);
                                        ((NetworkSpectrometerINF) newAdapter).setIPAddtess(IP_address, (int) pnr);
                                    } else {
                                        throw new IOException("NO valid IP paranmeters for spectrometer");
                                    }
                                }
                                // ArrayUtils.add creates the array for the first spectrometer and
                                // appends in element order afterwards.
                                MesManagerGeneral.this.spectrometers = (SpectrometerHdw[]) ArrayUtils.add(
                                        MesManagerGeneral.this.spectrometers,
                                        new SpectrometerHdw(spectrometerName, newAdapter, channel, ser_number));
                                // An adapter that also controls a light source is registered only
                                // when no light controller exists yet, so the first such adapter
                                // wins.
                                if (newAdapter instanceof LightControllerINF
                                        && LightControllerManager.getInstance().getNumberControllers() == 0) {
                                    LightControllerManager.getInstance().addController((LightControllerINF) newAdapter);
                                }
                            }
                        } // end if spectrometer name is not null
                        // An element without a name, or whose adapter the factory cannot supply,
                        // ends the whole call immediately with false.
                        if (newAdapter == null) {
                            return false;
                        }
                    }
                } // end try
                catch (IOException e) {
                    logger.error("Problem initializing spectrometer", e);
                    retv = false;
                }
            } // end if valueElement is not null
            else {
                retv = false;
            }
            return retv;
        } /* end addAdapters()*/

        /**
         * Collects the elements of the given section whose names are listed, in the order of
         * names; returns null rather than an empty array when none are found, which the type 2
         * branch of initSpectrometers relies on.
         */
        private static Element[] findNamedElements(String[] names, String childName) {
            Element[] retv = null;
            if (names != null && names.length > 0) {
                Element result;
                for (int i = 0; i < names.length; i++) {
                    if ((result = HdwConfigCntl.getInstance().getNamedElement(childName,
                            names[i])) != null) {
                        retv = (Element[]) ArrayUtils.add(retv, result);
                    }
                }
            }
            return retv;
        } /* end findNamedElements()*/


    } /* end class SpectrometerInitializer */

    // *************************************************************************************** //
    final class MeasurementRunner implements TFCRunnable {
        /**
         * Task run on the thread pool for measureData (mode 0) and doCalibration (mode 1); the
         * waiting caller reads spectra or success once addRequestAndWait returns.
         */
        private MesManagerGeneral parent;

        private MesRecipeParser parser;
        /**
         * Filled by run: spectra in measurement mode, success in calibration mode.
         */
        ElliSpectrum[] spectra;
        boolean success;
        private int progress = 0;
        private int mode;
        private boolean finished;

        public MeasurementRunner(MesRecipeParser parser, int mode) {
            this.parent = MesManagerGeneral.this;
            this.parser = parser;
            this.mode = mode;
            this.finished = false;
        }

        @Override
        public final void stopRunner() {
            // Stopping only raises the manager's abort flag, which measurement and calibration
            // steps check; it does not end an acquisition in progress.
            this.parent.abortRequested = true;
        }

        @Override
        public final String getName() {
            return "MesManagerMeasurementRunner";
        }

        @Override
        public final boolean isTerminated() {
            return this.finished;
        }

        @SuppressWarnings("TooBroadCatch")
	@Override
        public final void run() {
            // Measures each recipe entry in order; entries that return null or finish after an
            // abort are left out, and any throwable stops the remaining entries while keeping the
            // spectra collected so far.
            if (this.mode == 0) {
                try {
                    int number = this.parser.getNumberMeasurements();
                    for (int i = 0; i < number; i++)
                    {
                        ElliSpectrum spectrum;
                        this.parser.setIndex(i); // just in case
                        if ((spectrum = parent.measureSpectrum(this.parser)) != null && !parent.abortRequested) {
                            this.spectra = (ElliSpectrum[]) ArrayUtils.add(this.spectra, spectrum);
                        }
                    }
                } // end outer try
                catch (Throwable e) {
                    parent.logger.error("Problem during measurement", e);
                }
            } // end if Mode == Measure
            else {
                try {
                    // try getting mode from recipe
                    Object value;
                    // The calibration mode comes from the recipe: none or "standard" runs the
                    // reference step and, if it succeeds, the dark-current step; "first_step" or
                    // "second_step" runs only that step; any other value leaves success false.
                    if ((value = this.parser.getProperty(RecipeConstantsIF.CALIBRATION_XML_NAME_INT)) == null
                            || ((String) value).equals("standard")) {
                        this.success = MesManagerGeneral.runFirstStepCalibration(this.parent, this.parser);
                        if (this.success == true) {
                            this.success = MesManagerGeneral.runSecondStepCalibration(this.parent, this.parser);
                        }
                    } else if (((String) value).equals("first_step")) {
                        this.success = MesManagerGeneral.runFirstStepCalibration(this.parent, this.parser);
                    } else if (((String) value).equals("second_step")) {
                        this.success = MesManagerGeneral.runSecondStepCalibration(this.parent, this.parser);
                    }
                } catch (Exception ee) {
                    parent.logger.error("Problem during calibration procedure", ee);
                    this.success = false;
                } finally {
                    // Status is marked completed whether calibration succeeded or failed.
                    if (this.parent.statusMonitor != null) {
                        this.parent.statusMonitor.signalAnimating = false;
                        this.parent.statusMonitor.state = "Measurement completed";
                    }
                }
            }
            // Reached after both branches, since each catches its own exceptions.
            this.finished = true;
        } /* end entire run() block*/
    } /* end class MeasurementRunner*/

    // ************************************************************************************* //
    // CLASS TO MEASURE MULTIPLE SPECTROMETERS SIMULTANEOUSLY (data reads)
    final class SpectrometerMeasurer implements Runnable {
        /**
         * Measures one spectrometer as a pool task for measureMultichannel, which polls finished.
         */
        private SpectrometerHdw spectrometer;
        private int mode;
        /**
         * volatile and written in the finally block after data, so a poller that sees true also
         * sees the data; if measure throws, data stays null.
         */
        volatile boolean finished;
        float[] data;

        SpectrometerMeasurer(SpectrometerHdw spectrometer, int mode) {
            this.spectrometer = spectrometer;
            this.mode = mode;
        }

	@Override
        public final void run() {
            try {
                data = spectrometer.measure(mode);
            } finally {
                this.finished = true;
            }
        } /* run method body */
    } /* end class SpectrometerMeasurer */

    // ************************************************************************************* //
    // UTILITY METHODS
    private static boolean runFirstStepCalibration(MesManagerGeneral parent, MesRecipeParser parser) {
        // Reference step: for each entry it finds the spectrometer, prepares a calibrator in
        // calibration mode, tunes or checks the signal, acquires and passes the data to
        // setCalibration. A pending abort stops it here only when a status monitor is attached.
        // Returns the last setCalibration result; a cancel after a tuning problem returns the
        // previous entry's result, false for the first.
        if (parent.statusMonitor != null && parent.abortRequested) {
            parent.statusMonitor.signalAnimating = false;
            parent.statusMonitor.stateAnimating = false;
            return false;
        }
        boolean success = false;
        int number = parser.getNumberMeasurements(), channelIndex;
        for (int i = 0; i < number; i++)
        {
            parser.setIndex(i); // just in case
            // first find matching spectrometer
            if ((channelIndex = parent.findMatchingSpectrometer(parser, 0)) < 0) {
                return false;
            }
            // show warning window only once
            if (i == 0) {
                // The instructions are shown once, for the first entry only.
                String[] msg2 = new String[6];
                msg2[0] = "You have selected a calibration recipe";
                msg2[1] = "Spectrometer: " + parent.spectrometers[channelIndex].getName() + "; Channel:"
                        + parent.spectrometers[channelIndex].getChannel();
                msg2[2] = "Please place a calibration check sample";
                msg2[3] = "On the measurement table before proceeding";
                msg2[4] = "The check sample must match the filmstack defined in the recipe";
                msg2[5] = "You will be guided through the calibration process";
                Handler.instance().popMessage(msg2, "Calibration 1st step: Reference", "info");
            }
            double[] spectrometerXData = parent.spectrometers[channelIndex].getWavelengths();
            // Check (and if necessary) renew calibration
            if (!parent.ensureCalibration((String) parser.getProperty(RecipeConstantsIF.MEASUREMENT_PARAMETER_ELEMENT_INT), true, parser)) {
                // Declining to overwrite an existing calibration stops the whole step.
                return false;
            }
            if (parent.chartMonitor != null) {
                parent.chartMonitor.updateXRange(spectrometerXData);
            }

            int[] minmax;
            // must have valid adc max
            if ((Boolean) parser.getProperty(RecipeConstantsIF.IS_INTEGRATION_VARIABLE_INT)) {
                minmax = parser.getMinMaxIndex(spectrometerXData);
                int spectrometerLength = (int) parent.spectrometers[channelIndex].getProperty(7);
                int[] pixels = MeasHelper.initPixelsArray(spectrometerLength);
                double[][] exclusionRanges;
                if ((exclusionRanges = parser.getExcludeRanges()) != null)
                    pixels = MeasHelper.rescalePosPointer(pixels, exclusionRanges, spectrometerXData);
                // Continue is passed as the last option argument here, where measureSpectrum
                // passes Cancel.
                if (!parent.adjustIntegrationTime(parser, minmax, pixels, channelIndex)) {
                    String[] msg2 = new String[3];
                    msg2[0] = "There was a problem adjusting integration time";
                    msg2[1] = "Measurement results may NOT be sufficiently accurate";
                    msg2[2] = "Do you want to proceed with measurement anyway ?";
                    String[] options = { "Continue", "Cancel" };
                    int response = Handler.instance().popOptionDialog(msg2, "Signal level problem", "warning", options,
                            options[0]);
                    if (!(response == 0)) // OK
                    { // request animation end immediately
                        if (parent.statusMonitor != null) {
                            parent.statusMonitor.signalAnimating = false;
                            parent.statusMonitor.stateAnimating = false;
                        }
                        if (parent.externalMonitor != null) {
                            parent.externalMonitor.setSystemWarningStatus((byte) 1);
                            parent.externalMonitor.setSystemExceptionStatus((byte) 5);
                        }
                        return success;
                    }
                }
            } else {
                parent.checkSignalLevels(parser, channelIndex);
            } // set last max signal
            // The status monitor shows the tuned integration time and the restored averages.
            if (parent.statusMonitor != null) {
                parent.statusMonitor.signalAnimating = true;
                parent.statusMonitor.state = "Measuring data";
                parent.statusMonitor.setIntegrationTime(
                        ((Number) parser.getProperty(RecipeConstantsIF.INTEGRATION_TIME_INT)).doubleValue());
                parent.statusMonitor.setAverages((Integer) parser.getProperty(RecipeConstantsIF.NUMBER_INTERNAL_AVERAGES_INT));
            }
            if (parent.externalMonitor != null) {
                parent.externalMonitor.setSystemStatus((byte) 1);
            }
            // The recipe's conditions are applied through an acquisition whose data is discarded;
            // the second acquisition is the reference data.
            parent.acquireSpectrum(parser.getElement(RecipeConstantsIF.MES_CONDITIONS_INT), channelIndex);
            float[] data = parent.acquireSpectrum(null, channelIndex);
            if (parent.chartMonitor != null) {
                parent.chartMonitor.updateSignal(data);
            }
            // m_calibrator was set by ensureCalibration above; each entry's result overwrites the
            // previous one.
            success = parent.m_calibrator.setCalibration(parser, data,
                    parent.spectrometers[channelIndex].getWavelengths());
        } //end of measurement loop
        return success;
    } /* end runFirstStepCalibration() */

    // ***************************************************************************************** //
    private static boolean runSecondStepCalibration(MesManagerGeneral parent, MesRecipeParser parser) {
        // Dark-current step: for each entry the user is asked to block the light, then a reading
        // goes to setDarkCurrent. Only the last entry's setDarkCurrent result decides whether
        // calibration data is fetched, and that data is saved under the current sample name. A
        // pending abort stops it only when a status monitor is attached.
        if (parent.statusMonitor != null && parent.abortRequested) {
            parent.statusMonitor.signalAnimating = false;
            parent.statusMonitor.stateAnimating = false;
            return false;
        }
        boolean success = false;
        int number = parser.getNumberMeasurements(), channelIndex;
        CalibrationData caldata = null;
        boolean calibDone = false;
        for (int i = 0; i < number; i++)
        {
            parser.setIndex(i); // just in case
            // first find matching spectrometer
            if ((channelIndex = parent.findMatchingSpectrometer(parser, 0)) < 0) {
                return false;
            }

            // The acquisition follows this dialog, whose text asks for the light to be blocked
            // first.
            String[] msg2 = new String[4];
            msg2[0] = "Step 2: Dark current calibration  for spectrometer: "
                    + parent.spectrometers[channelIndex].getName() + "; Channel:"
                    + parent.spectrometers[channelIndex].getChannel();
            msg2[1] = "Please block the light coming to detector";
            msg2[2] = "Close this dialog only after instrument is ready";
            msg2[3] = "For dark current measurement";
            Handler.instance().popMessage(msg2, "Dark Current measurement", "info");
            if (parent.statusMonitor != null) {
                parent.statusMonitor.setSpecrometerName(parent.spectrometers[channelIndex].getName());
            }
            parent.acquireSpectrum(parser.getElement(RecipeConstantsIF.MES_CONDITIONS_INT), channelIndex);
            float[] data = parent.acquireSpectrum(null, channelIndex);
            parent.logger.info("Dark current measuremnt");
            // SPECTROMETER RANGE
            double[] spectrometerXData = parent.spectrometers[channelIndex].getWavelengths();
            calibDone = parent.m_calibrator.setDarkCurrent(parser, data, spectrometerXData);
            parent.logger.info("Dark current set");
            if (parent.chartMonitor != null) {
                parent.chartMonitor.updateXRange(parent.spectrometers[channelIndex].getWavelengths());
                parent.chartMonitor.updateSignal(data);
            }
        }
        // CHECK FOR CALIBRATION RECEIVED
        if (calibDone) {
            caldata = parent.m_calibrator.getCalibrationData();
            parent.logger.info("calibration data recieved");
            if (caldata == null) {
                parent.logger.info("NO calibration data");
            } else if (caldata.isEmpty()) {
                parent.logger.info("Empty calibration data");
            }
        }
        // Missing data, whether never fetched or empty, fails with a dialog; a failed save shows
        // its own dialog and also returns false.
        if (caldata == null || caldata.isEmpty()) {
            String[] msg6 = new String[3];
            msg6[0] = "Problem during calibration";
            msg6[1] = "Please check the spectrometer signal in the scope mode";
            msg6[2] = "Correct the problem and try again";

            Handler.instance().popMessage(msg6, "Calibration data problem", "warning");
            success = false;
        } else {
            if (!parent.m_calibrator.saveCalibration(parent.sampleName)) {
                String[] msg = new String[2];
                msg[0] = "Problem saving calibration to file";
                msg[1] = "Please check the log for details";
                Handler.instance().popMessage(msg, "Calibration failed", "warning");
            } else {
                // Success is reported only after the calibration file has been written.
                Handler.instance().showToaster("Calibration is saved " + Constants.SEPARATOR + "  Successfully  ");
                success = true;
            }
        }
        return success;
    } /* end runSecondStepCalibration()*/
} /* end class MesManagerGeneral */
