/*
 * Runs a dynamic wafer-mapping session as a process-wide singleton: it loads a measurement recipe
 * and filmstack, drives an acquisition runner that measures one stage point after another, and
 * queues a calculation for each received spectrum. Measurement results arrive through receiveData,
 * which moves the stage, requests the next point and queues a DirectCalculationRunner.
 * Calculations run one after another: updateData or updateCalculationError finishes a point and
 * calls startNextCalculation for the next one. The controller keeps point counters, the
 * calculation queue, the active flag and the GUI panel as shared state, so startMeasurement must
 * run after setReferenceGuiPanel, loadMeasRecipe and setResultsFile.
 */
package lordano.mapping;

import java.io.File;
import java.io.StringReader;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.CalculationStrategy;
import lordano.core.Math.DynamicStatistics;
import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.core.Store.DbManager;
import lordano.io.CalcElementRecipeParser;
import lordano.io.DataReceptor;
import lordano.io.DynamicCalculationMonitor;
import lordano.io.RecipeConstantsIF;
import lordano.ui.controls.DirectCalculationRunner;
import lordano.ui.controls.DynamicBatchControllerIF;
import lordano.ui.controls.MeasurementAcquisitionRunner;
import lordano.ui.dialog.CalcOptionsPanel;
import lordano.ui.dialog.DynamicBatchPanelIF;
import lordano.ui.dialog.ElliPlotDialog3D;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.MapResultsSource3D;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.MeasExportFileWriter;

/**
 * Acts both as the acquisition data callback and as the batch controller used by the GUI panel, so
 * one instance holds the state of both sides of a mapping session.
 */
public class DynamicMappingCntl implements DataReceptor, DynamicBatchControllerIF {

    private static Category logger = Category.getInstance("lordano.mapping.DynamicMappingCntl");
    /**
     * Lazily created by getInstance; every caller shares this single controller.
     */
    private static DynamicMappingCntl instance;
    /**
     * Template filmstack; each queued calculation gets its own clone, taken when its spectrum
     * arrives.
     */
    private FilmStack filmstack;
    private File resultsFile;
    private String mapRecipeName;
    private DynamicBatchPanelIF referenceGuiPanel;
    private Document measurementDocument;
    private String measurementRecipeName;
    private DynamicStatistics statistics;
    /**
     * One-based sequence number of the point currently being measured; volatile because the
     * acquisition callback and the calculation threads both read it.
     */
    private volatile int pointIndex;
    /**
     * Counts both failed measurements and failed calculations; it is reported together with the
     * sequence number in every status update.
     */
    private volatile int errorCount;
    /**
     * Static, so the active runner is shared by the class rather than the instance; null means no
     * acquisition is running, and several methods test it for exactly that.
     */
    private static MeasurementAcquisitionRunner acquisitionRunner;
    private long startTime;
    private boolean logCalculations;
    private boolean logMeasurements;
    private String waferID;
    private MappingResults mappingResults;
    private StageMapping stagePositions;
    /**
     * Synchronized list of DirectCalculationRunner objects waiting to run; receiveData appends and
     * startNextCalculation removes from the head, so points are calculated in measurement order.
     */
    private List calculationQueue;
    private CalculationStrategy calculationStrategy;
    /**
     * True only while the current filmstack has parameters to calculate; when false no runners are
     * queued and receiveData reports status itself.
     */
    private boolean calculateParameters;
    /**
     * Set once per session, when the first calculation is started from receiveData; after that
     * only finishing calculations start new ones.
     */
    private boolean calculationChainStarted;
    /**
     * Cleared by stopMeasurementsRequests; receiveData stops requesting points and updateData
     * saves results once it is false.
     */
    private volatile boolean measurementActive;
    private MeasExportFileWriter rawDataWriter;
    /**
     * Reset to AUTOUPDATE at each start; the GUI can change it and its GOF limit through
     * setChartUpdateOption.
     */
    private String chartUpdateOption;
    private double gofLimitValue;
    private String calculationOption;
    /**
     * Stays 0 when the configuration has no valid level; startNextCalculation applies the level
     * only when it is non-zero.
     */
    private double fftLevel;

    private DynamicMappingCntl() {
        // Reads the calculation defaults once; applyCalculationRecipe later edits the
        // configuration element but does not refresh these two fields.
        TFProperties props = TFPropMgr.instance().getConfig(null);

        if (props != null) {

            this.calculationOption = props.getProperty(TFProperties.CALC_ALGORITHM_TYPE, false).getValue();

            String fftLevelString = props.getProperty(TFProperties.CALC_FFT_LEVEL, false).getValue();
            // A blank or non-numeric FFT level leaves fftLevel at 0, which means the runner keeps
            // its own setting.
            if (StringUtils.isNotBlank(fftLevelString) && UtilsLeo.isDoubleString(fftLevelString)) {
                this.fftLevel = UtilsLeo.stringToDouble(fftLevelString);
            }
        }
    }

    public static DynamicMappingCntl getInstance() {
        // Locking on the class object means two threads calling at once still get the same
        // instance.
        synchronized (DynamicMappingCntl.class) {
            if (instance == null) {
                instance = new DynamicMappingCntl();
            }
        }
        return instance;
    }

    @Override
    public String getChartUpdateOption() {
        return this.chartUpdateOption;
    }

    @Override
    public double getGOFLimitValue() {
        return gofLimitValue;
    }

    @Override
    public void setChartUpdateOption(String option, double limitValue) {
        this.chartUpdateOption = option;
        this.gofLimitValue = limitValue;
    }

    /**
     * @return the filmstack
     */
    @Override
    public FilmStack getFilmstack() {
        return filmstack;
    }

    /**
     * Stores the stack even when it has nothing to calculate, but then disables calculations and
     * returns false.
     */
    @Override
    public boolean setFilmstack(FilmStack filmstack) {
        boolean success = true;

        this.filmstack = filmstack;
        if (this.filmstack.hasCalcParameters()) {
            this.calculateParameters = true;
            // A strategy set earlier is rebased on the new stack; if setStrategy is called later,
            // the strategy is not rebased here.
            if (this.calculationStrategy != null) {
                this.calculationStrategy.setBaseFilmstack(filmstack);
            }
        } else {
            this.calculateParameters = false;
            success = false;
        }
        return success;
    }

    public void setStrategy(CalculationStrategy strategy) {
        this.calculationStrategy = strategy;
    }

    public void setWaferID(String waferID) {
        this.waferID = waferID;
    }

    public void setLog(boolean flag) {
        this.logCalculations = flag;
    }

    public void setMesLog(boolean flag) {
        this.logMeasurements = flag;
    }

    /**
     * For an existing file the user must confirm overwriting; only the "Overwrite file" choice
     * (index 1) is accepted, so Cancel or closing the dialog returns false and keeps the previous
     * results file.
     */
    public boolean setResultsFile(File resultsFile) {
        boolean success = true;

        if (resultsFile.exists()) {
            success = true;
            String messages[] = {
                "Specified file for saving results of the measurement:",
                resultsFile.getPath(),
                "Already exists. Do you want to overwrite it?"
            };
            String options[] = {"Cancel", "Overwrite file"};
            int sel = Handler.instance().popOptionDialog(messages, "Overwriting the file",
                    "warning", options, options[0]);
            if (sel == 1) {
                success = true;
            } else {
                logger.info("Results file was not created");
                success = false;
            }
        }

        if (success) {
            // Remembers the parent directory in the current cache under calc_results_dir for later
            // file dialogs.
            Cache cache = CacheMgr.instance().getCurrentCache();
            cache.addCacheRecord(Cache.DIRECTORY, "calc_results_dir", resultsFile.getParent());
            this.resultsFile = resultsFile;
        }
        return success;
    }

    /**
     * Parses the named measurement recipe, switches to the filmstack it names (unless the user
     * keeps the current one), marks its calculated and displayed parameters, then applies its
     * calculation conditions. It returns false on parse errors or an unknown filmstack.
     */
    public boolean loadMeasRecipe(String recipeName) {
        boolean success = true;
        // The recipe name is stored before parsing, so it is kept even when loading fails.
        this.measurementRecipeName = recipeName;

        String recipeString = (String) DbManager.instance().getItem("Measurement_recipe", recipeName);

        // Non-validating parse of the XML string held in the database; a missing record or bad XML
        // ends in the catch below.
        SAXBuilder builder = new SAXBuilder(false);
        try {
            this.measurementDocument = builder.build(new StringReader(recipeString));
        } catch (Exception e) {
            logger.error("Problem loading or parsing measurement recipe", e);
            String[] messages = new String[3];
            messages[0] = "There is a problem loading and parsing measurement recipe";
            messages[1] = "The recipe record maybe corrupted- please check the log file";
            messages[2] = "You may need to create a new recipe";
            Handler.instance().popMessage(messages, "Problem loading recipe", "warning");
            success = false;
        }
        //created and loaded mesaurement document

        if (success && this.measurementDocument != null) {
            try {
                Element attributesElement = this.measurementDocument.getRootElement().getChild("attributes");
                Element filmstackElement = this.measurementDocument.getRootElement().getChild("filmstack");
                // A missing no_filmstack entry counts as false, because Boolean.valueOf gives
                // false for null or any text other than true.
                if ((filmstackElement != null)
                        && !Boolean.valueOf(attributesElement.getChildTextTrim("no_filmstack"))) {
                    //so far there is a filmstack included in the recipe
                    //now check if its the same filmstack as loaded in controller
                    String filmstackName = filmstackElement.getChildTextTrim("name");

                    FilmStack fsRecipe = (FilmStack) DbManager.instance().getItem("Filmstack", filmstackName);
                    // An unknown filmstack name stops loading at once, before the current
                    // filmstack or the calculation conditions are touched.
                    if (fsRecipe == null) {
                        String[] messages = new String[2];
                        messages[0] = "Filmstack defined in selected recipe is invalid";
                        messages[1] = "Please check the recipe and verify the filmstack";
                        Handler.instance().popMessage(messages, "Problem loading filmstack", "warning");
                        return false;
                    }

                    // Only a differently named stack prompts the user; when no filmstack is loaded
                    // yet, the recipe's stack is taken without asking.
                    if ((filmstack != null) && !(filmstack.getName().equals(fsRecipe.getName()))) {
                        String[] message = new String[3];
                        message[0] = "Measurement recipe includes filmstack: " + fsRecipe.getName();
                        message[1] = "Currently loaded filmstack: " + this.filmstack.getName();
                        message[2] = "Do you want to load filmstack defined in the measurement recipe?";
                        String[] options = {"Load filmstack", "Skip(Use current filmstack)"};
                        //display options
                        int sel = Handler.instance().popOptionDialog(message, "Select filmstack", "info",
                                options, options[1]);
                        // Choosing Skip (index 1, also the default) returns success but keeps the
                        // current filmstack and does not apply the recipe's calculation
                        // conditions.
                        if (sel == 1) {
                            return true;
                        }
                    }

                    //Now parameters to be calucated must be set
                    Element calculateParametersElem = filmstackElement.getChild("calc_parameter");
                    List calculateParametersList = null;

                    if (calculateParametersElem != null) {
                        calculateParametersList = calculateParametersElem.getChildren("name");
                    }

                    if ((calculateParametersList != null) && !calculateParametersList.isEmpty()) {
                        Iterator calculateParametersIter = calculateParametersList.iterator();

                        while (calculateParametersIter.hasNext()) {
                            Element paramElem = (Element) calculateParametersIter.next();
                            String paramName = paramElem.getTextTrim();
                            // Called with true, as in the display loop below; a null result means
                            // the name is not in this filmstack, and that entry is skipped.
                            Parameter createdParameter = fsRecipe.getParameterByName(paramName, true);
                            if (createdParameter != null) {
                                createdParameter.setCalculate(true);
                            }
                        }
                    }

                    // Display flags are set the same way as the calculation flags above, from the
                    // name children of display_parameter.
                    Element displayParametersElem = filmstackElement.getChild("display_parameter");
                    List displayParametersList = null;

                    if (displayParametersElem != null) {
                        displayParametersList = displayParametersElem.getChildren("name");
                    }

                    if ((displayParametersList != null) && !displayParametersList.isEmpty()) {
                        Iterator displayParametersIter = displayParametersList.iterator();

                        while (displayParametersIter.hasNext()) {
                            Element paramElem = (Element) displayParametersIter.next();
                            String paramName = paramElem.getTextTrim();
                            Parameter createdParameter = fsRecipe.getParameterByName(paramName, true);
                            if (createdParameter != null) {
                                createdParameter.setDisplayed(true);
                            }
                        }
                    }
                    // Called only after both flag loops, so setFilmstack sees the final set of
                    // calculation parameters when it decides whether calculations run.
                    setFilmstack(fsRecipe); //has to be outside the loop
                } else {
                    // no filmstack in the recipe - calculation conditions are not applied
                    return true;
                }
                //Now parsing calculation conditions from recipe
                Element calculationConditionsElem = this.measurementDocument.getRootElement().getChild("Calculation_Conditions");
                // A recipe without Calculation_Conditions keeps the current configuration and
                // still succeeds.
                if (calculationConditionsElem != null){
                    success = applyCalculationRecipe(calculationConditionsElem);
                }
            } catch (Exception e) {
                logger.error("Problem parsing measurement recipe", e);
                String[] messages = new String[3];
                messages[0] = "Problem parsing measurement recipe";
                messages[1] = "The problem appears to be related to the filmstack";
                messages[2] = "Please check the log file for details";
                Handler.instance().popMessage(messages, "Problem parsing Recipe", "error");
                success = false;
            }
        }
        return success;
    }

    /**
     * Copies the recipe's calculation conditions into the shared configuration's calculation
     * element, updating a child when it exists and adding it otherwise. Any exception, such as a
     * cast of an unexpected value type, is reported to the user and returns false.
     */
    private static boolean applyCalculationRecipe(Element calcRecipeElem) {
        boolean success = true;

        try {
            CalcElementRecipeParser parser = new CalcElementRecipeParser();
            parser.setRecipe(calcRecipeElem);
            TFProperties props = TFPropMgr.instance().getConfig(null);
            Element propertiesElement = props.getCalculationElement();

            // The algorithm text is written on every call; the FFT-related settings below are
            // written only for the second and third calculation option labels.
            String calcAlgString = (String) parser.getProperty(RecipeConstantsIF.ALGORITHM_INT);
            Element algorithmElement = propertiesElement.getChild("algorithm");
            if (algorithmElement != null) {
                algorithmElement.setText(calcAlgString);
            } else {
                propertiesElement.addContent(new Element("algorithm").setText(calcAlgString));
            }

            if (calcAlgString != null) {
                if (calcAlgString.equals(CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[1])
                        || calcAlgString.equals(CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[2])) {
                    Object obj_fftLevel = parser.getProperty(RecipeConstantsIF.FFT_LEVEL_INT);
                    if (obj_fftLevel != null) {
                        // The FFT level is stored as text rounded to three decimals.
                        String fftLevelString = UtilsLeo.trimDoubleToString((Double) obj_fftLevel, 3);
                        Element fftLevelElement = propertiesElement.getChild("fft_level");
                        if (fftLevelElement != null) {
                            fftLevelElement.setText(fftLevelString);
                        } else {
                            propertiesElement.addContent(new Element("fft_level").setText(fftLevelString));
                        }
                    }

                    Object obj_fftInterface = parser.getProperty(RecipeConstantsIF.FFT_INTERFACE_INT);
                    if (obj_fftInterface != null) {
                        boolean fftInterface = ((Boolean) obj_fftInterface).booleanValue();
                        Element fftInterfaceElement = propertiesElement.getChild("FFT_interface");
                        if (fftInterfaceElement != null) {
                            fftInterfaceElement.setText(String.valueOf(fftInterface));
                        } else {
                            propertiesElement.addContent(new Element("FFT_interface").setText(String.valueOf(fftInterface)));
                        }
                    }

                    Object obj_removeTrend = parser.getProperty(RecipeConstantsIF.REMOVE_TREND_INT);
                    if (obj_removeTrend != null) {
                        Element removeTrendElement = propertiesElement.getChild("Calc_Preprocess_remove_trend");
                        if (removeTrendElement != null) {
                            removeTrendElement.setText(obj_removeTrend.toString());
                        } else {
                            propertiesElement.addContent(new Element("Calc_Preprocess_remove_trend").setText(obj_removeTrend.toString()));
                        }
                    }

                    // The accuracy value is written only when a CALC_ACCURACY element already
                    // exists; unlike the other settings, that element is not created here.
                    Object obj_accuracy = parser.getProperty(RecipeConstantsIF.CALC_RESOLUTION_INT);
                    if (obj_accuracy != null) {
                        String accString = String.valueOf(((Integer) obj_accuracy).intValue());
                        Element accuracyElement = propertiesElement.getChild("CALC_ACCURACY");
                        if (accuracyElement != null) {
                            Element valueElement = accuracyElement.getChild("Value");
                            if (valueElement != null) {
                                valueElement.setText(accString);
                            } else {
                                accuracyElement.addContent(new Element("Value").setText(String.valueOf(accString)));
                            }
                        }
                    }

                    // The Calc_total_thickness element is created with its Enabled child when
                    // missing; otherwise only Enabled is set or added.
                    Object obj_totalThickness = parser.getProperty(RecipeConstantsIF.TOTAL_THICKNESS_INT);
                    if (obj_totalThickness != null) {
                        Element totalThickness = propertiesElement.getChild("Calc_total_thickness");
                        if (totalThickness != null) {
                            Element enabledElement = totalThickness.getChild("Enabled");
                            if (enabledElement != null) {
                                enabledElement.setText(obj_totalThickness.toString());
                            } else {
                                totalThickness.addContent((new Element("Enabled").setText(obj_totalThickness.toString())));
                            }
                        } else {
                            totalThickness = new Element("Calc_total_thickness");
                            totalThickness.addContent(new Element("Enabled").setText(obj_totalThickness.toString()));
                            propertiesElement.addContent(totalThickness);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The user sees the exception message as the third line of the dialog.
            logger.warn("Problem parsing calculation option in the recipe", e);
            String[] messages = new String[3];
            messages[0] = "Problem parsing calcualtion conditions";
            messages[1] = "In the measurement recipe";
            messages[2] = e.getMessage();
            Handler.instance().popMessage(messages, "Problem parsing recipe", "warning");
            success = false;
        }
        return success;
    }

    public void setComments(String comments) {
    }

    public void setAngle(double angle) {
    }

    public void setMapRecipeName(String mapRecipeName) {
        this.mapRecipeName = mapRecipeName;
    }

    /**
     * Counts displayed parameter names; 0 when no filmstack has been set.
     */
    @Override
    public int getNumDisplayedParam() {
        int num = 0;

        if (this.filmstack != null) {
            List displayedNames = this.filmstack.getDisplayedNames();
            num = displayedNames.size();
        }
        return num;
    }

    @Override
    public boolean exportMeasurementData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Starts a new session: it stops a running one if the user agrees, resets counters and queue,
     * prepares the runner and stage, then sends the request for point 1. It returns false if the
     * user cancels, the recipe is rejected or anything throws.
     */
    @Override
    public boolean startMeasurement() {
        boolean success = do_RestartOnStartMeasurement();

        try {

            // After a confirmed restart stopMeasurementsRequests has cleared the runner, so this
            // branch runs; a false result from the restart prompt skips everything.
            if (success && (acquisitionRunner == null)) {
                logMessage("Initializing....");
                this.pointIndex = 1; // reset the counter
                this.errorCount = 0;
                this.calculationChainStarted = false;
                this.statistics = new DynamicStatistics();
                // A fresh queue drops runners left over from an earlier session.
                this.calculationQueue = Collections.synchronizedList(new LinkedList()); // clear the calculation queue

                // A blank wafer ID is replaced by "ID", because receiveData writes the ID into
                // every spectrum's attributes.
                if (StringUtils.isBlank(this.waferID)) {
                    this.waferID = "ID";
                }
                this.measurementActive = true;

                //Instantiate new data-files

                if (this.rawDataWriter != null) {
                    // An export file left open by an earlier session is closed; receiveData opens
                    // a new writer on the first logged point.
                    this.rawDataWriter.close();
                }
                this.rawDataWriter = null;

                // Headless mode stays on for the whole run; updateData, stopMeasurementsRequests
                // or receiveData switch it off at the end.
                Handler.instance().setHeadlessMode(true);
                chartUpdateOption = "AUTOUPDATE";
                // 1E16 is a GOF limit that any result meets, matching the automatic chart update.
                gofLimitValue = 1E16;
                acquisitionRunner = new MeasurementAcquisitionRunner();
                acquisitionRunner.setDataReceptor(this); // callback to this controller
                // The runner checks the recipe document; its answer decides whether the session
                // starts.
                success = acquisitionRunner.setMeasurementRecipe(this.measurementDocument); // verify

                logMessage("Preparing stage position");

                // The stage is sent to its first point even when the recipe was rejected.
                this.stagePositions = new StageMapping();
                this.stagePositions.moveToFirstPoint(); // sets the axes to specified starting point

                // The results container records the mapping and measurement recipe names of this
                // session.
                if (success) {
                    this.mappingResults = new MappingResults();
                    this.mappingResults.setMappingRecipe(this.mapRecipeName);
                    this.mappingResults.setMeasurementRecipe(this.measurementRecipeName);
                    // start a thread to carry out the offline measurements
                    ThreadPool.instance().addRequest(acquisitionRunner);
                    // Elapsed times in logs and results are measured from here, in seconds.
                    this.startTime = System.currentTimeMillis();

                    // Gives the runner thread, just added to the pool, a second to start before
                    // the first request is sent.
                    Thread.sleep(1000L);

                    logMessage("Sending first measurement request");
                    // Only this first request is sent here; receiveData sends the next one each
                    // time a point arrives.
                    acquisitionRunner.sendNextRequest(String.valueOf(this.pointIndex)); // start with 1
                } else {
                    logger.error("The measurement recipes is not available or invalid");
                    success = false;
                }
            } else {
                success = false;
            }
        } catch (Throwable t) {
            success = false;
            logger.error("Problem starting measurement request process", t);
        }
        return success;
    }

    /**
     * Continuing is the same as starting, including the restart prompt and the counter reset.
     */
    @Override
    public boolean continueMeasurement() {
        return startMeasurement();
    }

    /**
     * Asks the runner to stop, waits a short time for it, then drops it so a later start creates a
     * new one.
     */
    @Override
    public void stopMeasurementsRequests() {

        if (acquisitionRunner != null) {
            this.measurementActive = false;
            acquisitionRunner.stopRequests();
            // Deadline two seconds ahead; with one-second sleeps the loop checks about three times
            // before giving up.
            long stopTime = System.currentTimeMillis() + 2000;//2 sec timeout
            // The runner counts as stopped once its request count equals the current point index,
            // i.e. every request sent so far has been accounted for.
            while (acquisitionRunner.getNumberRequests() != this.pointIndex) { //wait here for the thread to stop
                if (System.currentTimeMillis() - stopTime < 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Throwable t) {
                        logger.warn("Problem during stopping the thread");
                    }
                } else {
                    break; // there may be a problem
                }
            }
            // Clearing the static runner makes receiveData stop sending requests and
            // startNextCalculation stop waiting on an empty queue.
            acquisitionRunner = null;
        }
        // handle the display of the chart etc.
        Handler.instance().setHeadlessMode(false);
    }

    /**
     * Stops a running measurement session if there is one and the user agrees.
     *
     * @return false if the user chose to keep the running session, true otherwise
     */
    private boolean do_RestartOnStartMeasurement() {
        // Without an active runner nothing has to be stopped and the start proceeds.
        boolean proceed = true;

        if (acquisitionRunner != null) {
            // A runner that still exists after measurementActive was cleared is stopped without
            // asking.
            if (this.measurementActive) {

                // Index 1 (Cancel) is also the default, so closing the dialog any other way than
                // choosing Cancel still counts as a restart.
                String options[] = {"Stop and Restart", "Cancel"};

                String[] messages = new String[3];
                messages[0] = "Measurement request is currently active";
                messages[1] = "Would you like to stop currently running request";
                messages[2] = "And start a new session?";
                // Headless mode is switched off while the dialog is shown and back on afterwards,
                // whatever the choice.
                Handler.instance().setHeadlessMode(false);
                int sel = Handler.instance().popOptionDialog(messages, "Measurement warning", "warning", options, options[1]);
                if (sel == 1) {
                    Handler.instance().setHeadlessMode(true);
                    proceed = false;
                }
                Handler.instance().setHeadlessMode(true);
            }

            // Stopping clears acquisitionRunner, which startMeasurement needs before it creates a
            // new session.
            if (proceed) {
                logMessage("Stopping current measurement request - may take few seconds");
                stopMeasurementsRequests();
                logMessage("Measurement request is stopped - now restarting");
            }
        }
        return proceed;
    }

    @Override
    public void setReferenceGuiPanel(DynamicBatchPanelIF dbPanel) {
        this.referenceGuiPanel = dbPanel;
    }

    /**
     * Needs the reference panel; setReferenceGuiPanel must be called before any session method
     * that logs.
     */
    private void logMessage(String message) {
        this.referenceGuiPanel.updateLog(message);
    }

    /**
     * Lists each displayed parameter and then the GOF. For example a displayed "Thk" with value
     * 100 and CI 2 and gof 0.5 gives "Thk : 100+-2\nGof= 0.5\n\n". A null array gives an empty
     * string.
     */
    private static String formatResults(Parameter[] parameters, double gof) {
        String result = " ";
        StringBuffer strBuffer = null;
        int i;

        if (parameters != null) {
            strBuffer = new StringBuffer();
            // name, value and confidence interval of each displayed parameter
            for (i = 0; i < parameters.length; ++i) {
                if (parameters[i].isDisplayed()) {
                    strBuffer.append(parameters[i].getName() + " : ");
                    strBuffer.append(parameters[i].getDisplayValue() + "+-" + parameters[i].getDisplayCI() + "\n");
                }
            }
            strBuffer.append("Gof= " + gof + "\n\n");
        }
        // The initial single space is always replaced: by the built text, or by an empty string
        // when there was no array.
        result = strBuffer == null ? "" : strBuffer.toString();
        return result;
    }

    /**
     * Called for a failed calculation: counts the error, logs the position and elapsed time, shows
     * an empty row for the point, then keeps the chain going with the next queued point.
     */
    @Override
    public void updateCalculationError(String message, String point, int pointNum) {
        this.errorCount++;
        logMessage("Calculation->failed Pos: " + point + " Sequence: " + pointNum + "\n");
        double currentTime = (System.currentTimeMillis() - this.startTime) / 1000.0;
        logMessage(UtilsLeo.trimDoubleToString(currentTime, 3) + " > ");
        logMessage(message);
        this.referenceGuiPanel.updateStatus(pointNum, this.errorCount);
        // Null statistics and parameters with a GOF of 0 mark the point as failed in the table and
        // chart.
        this.referenceGuiPanel.updateTableChart(null, null, pointNum, point, 0.0);
        // Without this call the one-at-a-time chain would stop after the first failed point.
        startNextCalculation(pointNum);
    }

    /**
     * Calculations run one at a time. Each completed point (success or error) starts the next one
     * through updateData or updateCalculationError, and only the first is started from receiveData.
     * Nothing is started once pointNum reaches the number of mapping points.
     */
    private void startNextCalculation(int pointNum) {
        // Polling interval in milliseconds while waiting for the next measurement to be queued.
        int FEEDER_WAIT_TIME = 200;
        // pointNum is the sequence just finished (0 when starting the chain), so for 25 mapping
        // points sequence 25 starts nothing further.
        if (pointNum < MappingConditionsCntl.getInstance().getNumPoints()) {
            try {
                // Calculations can overtake measurements; this waits until receiveData queues the
                // next spectrum, or until the acquisition runner has been cleared.
                while (acquisitionRunner != null && this.calculationQueue.isEmpty()) {
                    Thread.sleep(FEEDER_WAIT_TIME);
                }
                synchronized (this.calculationQueue) {
                    // check again - the queue may still be empty if the acquisition has stopped
                    if (!this.calculationQueue.isEmpty()) {
                        // The head of the queue is the earliest measured point still waiting to be
                        // calculated.
                        DirectCalculationRunner runner = (DirectCalculationRunner) this.calculationQueue.remove(0);
                        if (this.calculationStrategy != null) {
                            // The shared strategy is given the finished sequence number before it
                            // is attached to the next runner.
                            this.calculationStrategy.setCalculationNumber(pointNum);
                            runner.setStrategy(calculationStrategy);
                        }
                        // The FFT level is only passed along with an algorithm option, and only
                        // when it is non-zero.
                        if (this.calculationOption != null && StringUtils.isNotBlank(this.calculationOption)) {
                            runner.setCalculationOption(this.calculationOption);
                            if (this.fftLevel != 0) {
                                runner.setFFTLevel(fftLevel);
                            }
                        }
                        // The runner reports back through its DynamicCalculationMonitor, which
                        // ends in updateData or updateCalculationError and so in the next call
                        // here.
                        ThreadPool.instance().addRequest(runner); //starts the calculation thread  
                    }
                }
                logger.info(" Next calculation started: sequence " + String.valueOf(pointNum + 1));
                logMessage("Next calculation started: sequence " + String.valueOf(pointNum + 1) + "\n");
            } catch (Exception e) {
                logger.error("Problem getting calculation runner from the queue", e);
            }
        }
    }

    /**
     * Synchronized so that results from runner threads are recorded one at a time. The method
     * keeps only displayed parameters for statistics and display, stores all parameters in the
     * mapping results, starts the next calculation, and saves and plots the map when the last
     * point is done or the measurement was stopped.
     */
    @Override
    public synchronized void updateData(Parameter parameters[], double gof, String point, int pointNum) {
        logger.info("Calculation results are received and are being updated");
        if (parameters != null && (parameters instanceof Parameter[])) {
            Parameter[] parameters1 = null;

            // ArrayUtils.add builds a new array each time, starting from null, so parameters1
            // holds the displayed parameters in their original order, or stays null if none are
            // displayed.
            for (int i = 0; i < parameters.length; ++i) {
                if (parameters[i].isDisplayed()) {
                    parameters1 = (Parameter[]) ArrayUtils.add(parameters1, parameters[i]);
                }
            }
            // Statistics accumulate over the session; statistics is created anew in each
            // startMeasurement.
            statistics.addParameters(parameters1);
            ParameterStatistics stats[] = statistics.getStatistics();
            this.referenceGuiPanel.updateTableChart(stats, parameters1, pointNum, point, gof);
            double currentTime = (System.currentTimeMillis() - this.startTime) / 1000.0;
            logMessage("Calculation  Pos: " + point + " Sequence: " + pointNum + "\n");
            logMessage("Time(s):" + UtilsLeo.trimDoubleToString(currentTime, 3) + "\n");
            logMessage(formatResults(parameters1, gof));
            this.referenceGuiPanel.updateStatus(pointNum, this.errorCount);
            this.referenceGuiPanel.updateTableChart(stats, parameters1, pointNum, point, gof);
            // The point label is turned back into x and y; mappingResults stores every parameter,
            // not just the displayed ones.
            double[] xy = StageMapping.parsePosition(point);
            this.mappingResults.addPoint(xy[0], xy[1], parameters, gof, currentTime);
            // The next calculation is started before the save check below, so while calculations
            // go on the map is saved only at the last point.
            startNextCalculation(pointNum);
        } else {
            // A null array is handled like a failed calculation, so the error is counted and the
            // chain continues.
            updateCalculationError("No calculated or displayed parameters found", point, pointNum);
        }
        // With 25 mapping points, sequence 25 triggers the save; after a stop the save runs on the
        // next result received.
        if ((pointNum == MappingConditionsCntl.getInstance().getNumPoints()) || !this.measurementActive) {
            if ((this.mappingResults != null) && !this.mappingResults.isEmpty()) {
                this.referenceGuiPanel.updateLog("Saving mapping results...\n");
                // Success and failure are both reported in the panel log; the results file chosen
                // by setResultsFile is the target.
                if (MappingResultsHandler.saveMappingResults(this.mappingResults, this.resultsFile)) {
                    this.referenceGuiPanel.updateLog("Results are saved successfully to file:");
                    this.referenceGuiPanel.updateLog(this.resultsFile.getPath() + "\n");
                } else {
                    this.referenceGuiPanel.updateLog("There was a problem during saving of mapping results:\n");
                    this.referenceGuiPanel.updateLog("Results may not have been saved\n");
                }
                displayMapResults(this.mappingResults);
            }
            // Switched off here because, when calculations run, receiveData leaves headless mode
            // on at the end of acquisition.
            Handler.instance().setHeadlessMode(false); // handle the display of the chart etc.
        }
    }

    /**
     * Builds the "[x,y]" label of the point being measured; the stage's count index is zero-based,
     * so pointIndex 1 gives getCounts(0).
     */
    private String currentPointLabel() {
        int[] counts = this.stagePositions.getCounts(this.pointIndex - 1); // counts start from zero
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        buf.append(counts[0]); //this is x count
        buf.append(',');
        buf.append(counts[1]); //this is y count
        buf.append(']');
        return buf.toString();
    }

    /**
     * Acquisition callback for each point: it tags and queues a successful spectrum (or records a
     * failed one), optionally exports raw data, then either moves the stage and requests the next
     * point or ends the acquisition. Any throwable is logged, so a failing point does not reach
     * the runner thread.
     */
    @Override
    public void receiveData(Object data, String responseType) {
        try {
            logger.info("Measurement data is received...");
            if (data != null && (data instanceof ElliSpectrum[])) { // successful data transfer
                ElliSpectrum spectra[] = (ElliSpectrum[]) data;
                // Raw-data tag made of the response type and the current time in milliseconds; it
                // is also passed to the export writer below.
                String rawData = responseType + "_" + String.valueOf(new Date().getTime());
                // The attributes of the first spectrum carry the tag, the wafer ID and the stage
                // counts for the whole point.
                ElliSpectrum.SpecAttribution attr = spectra[0].getAttributes();
                attr.setValue(rawData, 6);
                attr.setValue(this.waferID, 4);

                int counts[] = this.stagePositions.getCounts(this.pointIndex - 1);

                // The log uses "x,y" without brackets, while the calculation monitor gets the
                // bracketed label from currentPointLabel.
                String pointLabel = String.valueOf(counts[0]) + "," + String.valueOf(counts[1]);
                double[] point = {counts[0], counts[1]};
                attr.setValue(point, 1);
                // log and display that point was received
                this.referenceGuiPanel.updateLog("Received Measurement-> " + pointLabel + " Sequence: " + this.pointIndex + "\n");

                if (this.calculateParameters) { // add to the queue
                    // Each runner gets its own clone of the filmstack, so a later setFilmstack
                    // does not change a point that is already queued.
                    DirectCalculationRunner calcRunner = new DirectCalculationRunner(null, this.logCalculations, false);
                    calcRunner.setData((FilmStack) this.filmstack.clone(), spectra);
                    // The monitor carries this point's sequence and label and reports back to this
                    // controller when the calculation ends.
                    calcRunner.setExternalMonitor(new DynamicCalculationMonitor(this.pointIndex, this.currentPointLabel(), this));
                    synchronized (this.calculationQueue) {
                        this.calculationQueue.add(calcRunner);
                    }
                    logger.info("add results to a calculation queue");
                }
                // write the spectra points as a spectra file
                if (logMeasurements) {
                    // The writer is created on the first logged point of a session and closed when
                    // acquisition ends.
                    if (this.rawDataWriter == null) {
                        this.rawDataWriter = new MeasExportFileWriter();
                    }
                    // An export failure is logged for the point but does not stop the measurement.
                    try {
                        this.rawDataWriter.writeSpectraSilent(spectra, rawData);
                        this.referenceGuiPanel.updateLog("Saving raw measurement data.. Point # " + pointIndex + "\n");
                    } catch (Exception e) {
                        logger.error("Problem during export of the data for point # " + pointIndex, e);
                        this.referenceGuiPanel.updateLog("There was a problem saving raw measurement data for point # " + pointIndex + "\n");
                    }
                }
                // When calculations run, the status for this point is updated later by updateData
                // or updateCalculationError.
                if (!this.calculateParameters) { // if calc runner does not update status, it must be done here
                    this.referenceGuiPanel.updateStatus(this.pointIndex, this.errorCount); // updates the latest sequence status
                }
            } else { // measurement failed
                logger.error("Measurement failed");
                // A missing or wrong-type result counts as an error, and the stage still moves on
                // to the next point below.
                this.errorCount++;
                this.referenceGuiPanel.updateStatus(this.pointIndex, this.errorCount);
                String point = currentPointLabel();
                double currentTime = (System.currentTimeMillis() - this.startTime) / 1000.0;
                this.referenceGuiPanel.updateLog(UtilsLeo.trimDoubleToString(currentTime, 3) + " > ");
                this.referenceGuiPanel.updateLog("Measurement->failed Pos: " + point + " Sequence: " + this.pointIndex + "\n");
            }
            // send next request if exists
            boolean requestStatus = false; // flag to determine if request was sent
            // A null runner here means the session was stopped meanwhile, so no request is sent
            // and the finishing steps below run.
            if (acquisitionRunner != null) {
                // The next request needs an active session, a valid current index and a successful
                // stage move; if any of them fails, acquisition ends.
                if ((this.measurementActive) && (StageMapping.isValidPoint(this.pointIndex))) {
                    if (this.stagePositions.moveToNextPoint(this.pointIndex)) { // sets the stage position to next point
                        requestStatus = true;
                    }
                }
                if (requestStatus) {
                    // The first calculation is started only after the first measurement has been
                    // queued. Every later one is chained from updateData or updateCalculationError,
                    // so calling startNextCalculation here for other points would run calculations
                    // in parallel.
                    if (!this.calculationChainStarted && !this.calculationQueue.isEmpty()) { // first queued point
                        // The queue is filled only when calculations are on, so this extra check
                        // matches the queueing condition above.
                        if (this.calculateParameters) {
                            logger.info("start  calculation of the first point");
                            this.calculationChainStarted = true;
                            startNextCalculation(0);
                        }
                    }
                    // The index is increased before sending, so with pointIndex 3 the request for
                    // point 4 goes out and later callbacks refer to point 4.
                    this.pointIndex++; // update the index before sending
                    logger.info("Send new measurement request");
                    acquisitionRunner.sendNextRequest(String.valueOf(this.pointIndex));
                }
            }
            // Reached at the last point, after a stop, or when the stage could not move;
            // calculations already queued go on running.
            if (!requestStatus) { // no more requests - close the export file and park the stage
                if (this.rawDataWriter != null) { // measured data was exported
                    this.referenceGuiPanel.updateLog("Closing raw measurement export file\n");
                    this.referenceGuiPanel.updateLog("File: " + this.rawDataWriter.getLastUsedFile().getPath() + "\n");
                    this.rawDataWriter.close();
                    this.rawDataWriter = null;
                }
                this.referenceGuiPanel.updateLog("Moving stage to a specified rest position");
                // The stage parks at its rest position as soon as acquisition ends, independent of
                // pending calculations.
                this.stagePositions.moveToRestingPosition(); // set the axes to resting position
                // The runner is cleared so startNextCalculation stops waiting on an empty queue
                // and a later start needs no restart prompt.
                if (acquisitionRunner != null) {
                    logger.info("Stopping measurement requests\n");
                    acquisitionRunner.stopRequests();
                    acquisitionRunner = null;
                }
                this.referenceGuiPanel.updateLog("Measurement is completed\n");
                // Without calculations no updateData call will follow, so headless mode is
                // switched off here.
                if (!this.calculateParameters) {
                    Handler.instance().setHeadlessMode(false);
                }
            }
        } catch (Throwable t) {
            logger.error("DynamicMappingCntl:receiveData", t);
        }
    }

    /**
     * Opens one 3D dialog with a contour map for each parameter stored in the results, and logs a
     * message instead when there is nothing to show.
     */
    public void displayMapResults(MappingResults mapResults) {

        if ((mapResults != null) && !mapResults.isEmpty()) {
            try {
                this.referenceGuiPanel.updateLog("Displaying results plots\n");
                int numParams;
                if ((numParams = mapResults.getNumParameters()) > 0) {
                    ElliPlotDialog3D plotDialog = new ElliPlotDialog3D();
                    for (int i = 0; i < numParams; i++) {
                        // Parameter names come from the first data point, so every point is
                        // expected to hold its parameters in the same order.
                        String paramName = mapResults.getDataPoint(0).getParam()[i].getName();
                        // Each parameter is added to the same dialog by its index in the results.
                        plotDialog.setPlotSource(new MapResultsSource3D(mapResults, i, "Mapping Resutls for " + paramName), "contour_map");
                    }
                    plotDialog.setVisible(true);
                }
            } catch (Exception e) {
                logger.error("Problem displaying results map", e);
                this.referenceGuiPanel.updateLog(" Problem Displaying results map .. please see log for details\n");
            }
        } else {
            this.referenceGuiPanel.updateLog("No calculated results to display");
        }
    }

    @Override
    public void setName(String name) {
        // nothing for dynamic controller
    }

    /**
     * Uses the results file name as the controller's name, or an empty string before a results
     * file is set.
     */
    @Override
    public String getName() {
        if (this.resultsFile != null && StringUtils.isNotBlank(this.resultsFile.getName())) {
            return this.resultsFile.getName();
        }
        return "";
    }
}
