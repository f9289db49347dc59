/*
 * Runs a batch of ellipsometry measurements and fits as one shared controller. startMeasurement
 * resets counters, switches the handler to headless mode and hands a MeasurementRequestRunner its
 * first recipe. Replies delivered to receiveData are counted, and each is either sent to request
 * for an asynchronous fit or logged as an error; the controller then asks for the next recipe
 * until hasNextRequest2 ends the batch. Fit results come back through updateData or
 * updateCalculationError, which feed running statistics, the GUI panel and an optional reference
 * file. requestIndex, failureCount and startTime are shared by all these paths and give the
 * sequence numbers, status counts and elapsed times shown.
 */
package lordano.ui.controls;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.DynamicStatistics;
import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.io.DataReceptor;
import lordano.io.DynamicCalculationMonitor;
import lordano.io.DynamicMeasStartegyIF;
import lordano.io.MeasurementPt;
import lordano.io.PositionSensorFactory;
import lordano.io.ReferenceHandler;
import lordano.io.TCPByteMessage;
import lordano.ui.dialog.DynamicBatchPanelIF;
import lordano.utils.ElliSpectrumHelper;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

/**
 * Controller for measurements in batch
 */
public class DynamicBatchCntl  implements DataReceptor, DynamicMeasStartegyIF, DynamicMeasControllerIF{

    private static Category logger = Category.getInstance(DynamicBatchCntl.class.getName());
    /**
     * Single controller created lazily by getInstance; its state carries over between batches
     * except what reset clears.
     */
    private static DynamicBatchCntl instance = null;
    private FilmStack filmstack;
    private String mesRecipe;
    private File resultsFile;
    private boolean remote;
    private String name;
    private int numDisplayedParam;
    /**
     * Set by setLoadReferencePath; when present, request updates the film stack from it at each
     * measured position before fitting.
     */
    private ReferenceHandler referenceLoader;
    /**
     * Created by setResultsSaveFile; it collects one point per accepted fit and is written out by
     * saveReferenceData.
     */
    private ReferenceHandler referenceSaver;
    /**
     * Must be set through setReferenceGuiPanel before any measurement, since logging, status and
     * chart updates all go through it without a null check.
     */
    private DynamicBatchPanelIF referencePanel;

    /**
     * Counts measurement replies received in receiveData, successful or not, and also serves as
     * the sequence number and the index into recipesList.
     */
    private int requestIndex;
    /**
     * Counts both measurement errors from receiveData and calculation errors from
     * updateCalculationError.
     */
    private int failureCount;
    private DynamicStatistics statistics;
    private MeasurementRequestRunner requestRunner;
    /**
     * Copied onto every incoming TCPByteMessage before its content is read.
     */
    private double fixedParameter;
    //measurement strategy parameters
    private int interpolStrategy = 0;
    /**
     * Defaults to 2, the non-stop mode in hasNextRequest2.
     */
    private int acquisitionStrategy = 2;
    /**
     * Meaning depends on acquisitionStrategy: a request count for 0, a pause in seconds for 1, and
     * unused for 2.
     */
    private int acquisitionStrategyValue;
    /**
     * 0 repeats mesRecipe for every request; 1 walks recipesList by requestIndex; any other value
     * makes hasNextRequest2 return false.
     */
    private int recipeStrategy;
    private String[] recipesList;
    private String chartUpdateOption;
    private double gofLimit;

    /**
     * Set when startMeasurement queues the first request; elapsed times in the log are measured
     * from it.
     */
    private long startTime;

    private DynamicBatchCntl() {
        reset();
    }

    /**
     * Called only at construction and by startMeasurement. It also puts the chart option back to
     * AUTOUPDATE and the limit to 1.0e16, which undoes any earlier setChartUpdateOption.
     */
    private void reset() {
        requestIndex = 0;
        failureCount = 0;
        statistics = new DynamicStatistics();
        chartUpdateOption = "AUTOUPDATE";
        gofLimit = 1.0e16;
    }

    public static DynamicBatchCntl getInstance() {
        synchronized (DynamicBatchCntl.class) {
            if (instance == null) {
                instance = new DynamicBatchCntl();
            }
        }
        return instance;
    }

    @Override
    public String getChartUpdateOption() {
        return chartUpdateOption;
    }

    @Override
    public double getGOFLimitValue() {
        return gofLimit;
    }

    @Override
    public void setChartUpdateOption(String option, double gofLimit) {
        this.chartUpdateOption = option;
        this.gofLimit = gofLimit;
    }

    @Override
    public void setRecipeStrategy(int strategy) {
        this.recipeStrategy = strategy;
    }

    public int getRecipeStrategy() {
        return this.recipeStrategy;
    }

    public void setRecipesList(String[] recipes) {
        this.recipesList = recipes;
    }

    @Override
    public void setInterpolStrategy(int strategy) {
        this.interpolStrategy = strategy;
    }

    @Override
    public void setAcqusitionStrategy(int strategy) {
        this.acquisitionStrategy = strategy;
    }

    @Override
    public void setAcqusitionStrategyValue(int value) {
        this.acquisitionStrategyValue = value;
    }

    /**
     * Method for link between gui and calculation controller
     * @param referencePanel - panel for displaying data
     */
    @Override
    public void setReferenceGuiPanel(DynamicBatchPanelIF referencePanel) {
        this.referencePanel = referencePanel;
    }

    private void logMessage(String message) {
        referencePanel.updateLog(message);
    }

    /**
     * Builds one line per displayed parameter in the form name : value+-CI, then a Gof line
     * followed by a blank line; a null array gives an empty string. For example, one displayed
     * parameter and a gof of 0.5 give two lines, the second being Gof= 0.5.
     */
    private static String formatResults(Parameter[] parameters, double gof) {
        StringBuffer results = null;
        if (parameters != null) {
            results = new StringBuffer();
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].isDisplayed()) {
                    results.append(parameters[i].getName() + " : ");
                    results.append(parameters[i].getDisplayValue() + "+-" +
                            parameters[i].getDisplayCI() + "\n");
                }
            }
            results.append("Gof= " + gof + "\n\n");
        }
        if (results == null) {
            return "";
        }
        return results.toString();
    }

    /**
     * Update parameter data for a specified position
     * @param parameters calculated parameters
     * @param gof goodness of fit
     * @param position position number
     * @param sequence sequence of calculations
     */
    @Override
    public synchronized void updateData(Parameter[] parameters, double gof, String position, int sequence) {
        // A null result is handled as a calculation error, so it also counts as a failure.
        if (parameters == null || !(parameters instanceof Parameter[])) {
            updateCalculationError("No calculated parameters found", position, sequence);
            return;
        }
        // ArrayUtils.add returns a new array on each call, starting from null, so this stays null
        // when no parameter is displayed.
        Parameter[] displayedParameters = null;
        for (int index = 0; index < parameters.length; index++) {
            if (parameters[index].isDisplayed()) {
                displayedParameters = (Parameter[]) ArrayUtils.add(displayedParameters, parameters[index]);
            }
        }
        // In AUTO_EXCLUDE mode a fit whose gof is not below gofLimit is dropped silently: it is
        // not counted as a failure, not added to statistics or the chart, and not saved to the
        // reference. With the reset limit of 1.0e16, a gof of 2.0e16 would be dropped.
        if (chartUpdateOption.equals("AUTO_EXCLUDE") && 
                (chartUpdateOption.equals("AUTO_EXCLUDE") && !(gof < gofLimit)) ) {
            return;
        }

        String positionText = formatPosition(position);

        // Statistics accumulate over the whole batch and are recalculated after each accepted
        // point.
        statistics.addParameters(displayedParameters);
        ParameterStatistics[] currentStats = statistics.getStatistics();
        
        referencePanel.updateTableChart(currentStats,
                displayedParameters, sequence, positionText, gof);

        // Seconds since startTime; for example, 12345 ms gives 12.345, which is then trimmed to
        // three decimals for the log.
        double delay = (System.currentTimeMillis() - startTime) / 1000.0;
        
        logMessage("Calculation  Pos: " + position + " Sequence: " + sequence + "\n");
        logMessage("Time(s):" + UtilsLeo.trimDoubleToString(delay, 3) + "\n");
        logMessage(formatResults(displayedParameters, gof));

        referencePanel.updateStatus(requestIndex, failureCount);

        referencePanel.updateTableChart(currentStats,
                displayedParameters, sequence, positionText, gof);

        // The reference receives all parameters, not only the displayed ones. The position string
        // is parsed as a number and truncated to an int point index, so "12" gives 12.
        if (referenceSaver != null) {
            System.out.println("Add point to a reference");
            int pointIndex = (int) UtilsLeo.stringToDouble(position);
            referenceSaver.addPoint(new MeasurementPt(parameters, pointIndex, 0, 0L));
        }
    }

    @Override
    public void updateCalculationError(String text, String position, int sequence) {
        failureCount++;
        logMessage("Calculation->failed Pos: " + position + " Sequence: " + sequence + "\n");
        double delay = (System.currentTimeMillis() - startTime) / 1000.0;
        logMessage(UtilsLeo.trimDoubleToString(delay, 3) + " > ");
        logMessage(text);
        String positionText = formatPosition(position);
        referencePanel.updateStatus(requestIndex, failureCount);
        referencePanel.updateTableChart(null,
                null, sequence, positionText, 0.0);
    }

    @Override
    public void setFixedParameter(double fixedParameter) {
        this.fixedParameter = fixedParameter;
    }

    @Override
    public boolean setFilmstack(FilmStack filmstack) {
        // The film stack must not be null, because its displayed parameter count is cached here
        // for getNumDisplayedParam; the method returns true in every case.
        this.filmstack = filmstack;
        this.numDisplayedParam = this.filmstack.getDisplayedParameters().size();
        return true;
    }

    @Override
    public FilmStack getFilmstack() {
        return this.filmstack;
    }

    @Override
    public int getNumDisplayedParam() {
        return numDisplayedParam;
    }

    @Override
    public void setMesRecipe(String mesRecipe) {
        this.mesRecipe = mesRecipe;
    }

    public String getMesRecipe() {
        return this.mesRecipe;
    }

    @Override
    public void setLog(boolean generateLog) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setMesLog(boolean generateMesLog) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean exportMeasurementData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean saveConfiguration() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Document loadConfiguration() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean isRemote() {
        return this.remote;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // A blank name is replaced by the results file name, or by a single space when no file is
        // set. The replacement is stored, so a results file chosen later no longer changes the
        // name.
        if (StringUtils.isBlank(name)) {
            name = (resultsFile != null) ? resultsFile.getName() : " ";
        }
        return this.name;
    }

    @Override
    public boolean setLoadReferencePath(String path) {
        // A path that does not exist returns true and leaves any earlier loader in place; false is
        // returned only when ReferenceHandler throws LordaNoException.
        boolean applyChanges = true;
        File file = null;
        if ((file = new File(path)).exists()) {
            try {
                referenceLoader = new ReferenceHandler(0, file);
            } catch (LordaNoException e) {
                applyChanges = false;
            }
        }
        return applyChanges;
    }

    @Override
    public boolean setResultsSaveFile(File file) {
        boolean applyChanges = true;
        // The file is stored before the overwrite question, so even after Cancel it feeds getName,
        // while referenceSaver keeps its previous value.
        resultsFile = file;
        if (file.exists()) {
            String[] message = new String[]{
                "Specified file for saving results of the measurement:",
                file.getPath(), "Already exists. Do you want to overwrite it?"
            };

            String[] options = {"Cancel", "Overwrite file"};
            String title = "Overwriting the file";
            // Option index 1 is Overwrite file; any other choice keeps the existing file and
            // returns false.
            int chosen = Handler.instance().popOptionDialog(message,
                    title,
                    "warning", options, options[0]);
            if (chosen == 1) {
                applyChanges = true;
                referenceSaver = new ReferenceHandler(1, resultsFile);
            } else {
                applyChanges = false;
                logger.info("Reference file was not created");
            }
        } else {
            referenceSaver = new ReferenceHandler(1, resultsFile);
            logger.info("Reference file was created");
        }

        return applyChanges;
    }

    /**
     * Writes the reference collected so far; it is called when a batch ends in receiveData and on
     * stop.
     */
    private void saveReferenceData() {
        if (referenceSaver != null) {
            System.out.println("Saving reference data");
            referenceSaver.saveData();
        }
    }

    @Override
    public void stopMeasurementsRequests() {
        // Reference data is saved before the runner is stopped, so points added by fits that
        // finish after this call are written only by a later save.
        saveReferenceData();
        if (requestRunner != null) {
            requestRunner.stopRequests();
            //wait a limited time for outstanding requests to be received
            long startWait = System.currentTimeMillis();
            // Waits while the runner's count differs from requestIndex, but for at most one
            // 2-second sleep. The first pass starts at about 0 ms and sleeps 2000 ms; the next
            // pass finds 2000 ms elapsed and breaks.
            while (requestRunner.s_numberRequests != requestIndex) {
                if ((System.currentTimeMillis() - startWait) < 2000) {
                    try {
                        Thread.sleep(2000);
                    } catch (Throwable ex) {
                        logger.warn("Problem during stopping the thread");
                    }
                } else {
                    break;
                }
            }
            // Clearing the runner lets startMeasurement or continueMeasurement create a new one.
            requestRunner = null;
        }
        try {
            // A fixed 10-second pause comes before leaving headless mode, whether or not a runner
            // was active.
            Thread.sleep(10000);
        } catch (Throwable th) {
        }
        Handler.instance().setHeadlessMode(false);
    }

    @Override
    public boolean continueMeasurement() {

        boolean response = true;
        try {
            if (requestRunner == null) {
                Handler.instance().setHeadlessMode(true);
                requestRunner = new MeasurementRequestRunner();
                // For the interval strategy, hasNextRequest2 can sleep here before the first
                // request is sent.
                if (hasNextRequest2()) {
                    requestRunner.sendNextRequest(currentRecipe());
                    ThreadPool.instance().addRequest(requestRunner);
                } else {
                    logger.error("No measurement recipes are available to execute");
                    response = false;
                }
            } else {
                response = false;
            }
        } catch (Throwable ex) {
            logger.error("Problem restarting measurements", ex);

        }
        return response;
    }

    @Override
    public boolean startMeasurement() {

        boolean response = true;
        try {
            if (requestRunner == null) {
                // Counters and statistics are cleared only when no runner is active.
                reset();
                Handler.instance().setHeadlessMode(true);
                requestRunner = new MeasurementRequestRunner();
                if (hasNextRequest2()) {
                    requestRunner.sendNextRequest(currentRecipe());
                    ThreadPool.instance().addRequest(requestRunner);
                    // startTime is set after the runner is queued, so elapsed times exclude any
                    // interval pause in hasNextRequest2 before the first request.
                    startTime = System.currentTimeMillis();
                } else {
                    logger.error("No measurement recipes are available to execute");
                    response = false;
                }
            } else {
                response = false;
            }
        } catch (Throwable ex) {
            response = false;
            logger.error("Problem starting measurement request process", ex);
        }
        return response;
    }

    /**
     * Converts a sensor position string into the adapter's display position with two decimals.
     * When parsing or the adapter fails, the raw string is returned, so "abc" stays "abc".
     */
    private static String formatPosition(String position) {
        String positionText = position;
        try {
            //regardless of adapter type read real or simulated position
            int pos = Integer.parseInt(position);
            //convert sensor position to the display position
            positionText = UtilsLeo.trimDoubleToString(PositionSensorFactory.getAdapter().readDisplayPosition(pos), 2);
        } catch (Exception e) {
            logger.warn("Problme converting sensor position", e);
        }
        return positionText;
    }

    /**
     * Returns -1 when the adapter cannot be read; that value is then passed on to formatPosition
     * and the film stack update as a position.
     */
    private static int readSensorPosition() {
        int pos = -1;
        try {
            //regardless of adapter type read real or simulated position
            pos = PositionSensorFactory.getAdapter().readPosition();

        } catch (Throwable e) {
            logger.error("Problem reading position sensor", e);
        }
        return pos;
    }

    private boolean hasNextRequest2() {
        boolean response = false;
        // Because of operator precedence, this reads as recipeStrategy 0, or strategy 1 with an
        // unused entry left in recipesList. For example, a list of 3 recipes allows requests while
        // requestIndex is 0, 1 or 2.
        if (recipeStrategy == 0 ||
                recipeStrategy == 1 && (recipesList != null && recipesList.length > requestIndex)) {
            response = true;
            // 0: fixed number of requests, 1: interval in seconds, 2: non-stop
            if (acquisitionStrategy != 2) {
                // In fixed-count mode with a value of 5, the answer turns false once requestIndex
                // reaches 5, that is, after five replies.
                if (acquisitionStrategy == 0
                        && requestIndex >= acquisitionStrategyValue) {
                    response = false;
                } else if (acquisitionStrategy == 1) {
                    try {
                        // Interval mode blocks the calling thread, including receiveData, for the
                        // given number of seconds before returning true.
                        Thread.sleep(acquisitionStrategyValue * 1000);
                    } catch (Throwable th) {
                        logger.error("Problem with acquisition strategy: hasNextRequest()", th);
                    }
                }
            }
        }
        return response;
    }

    /**
     * Called right after hasNextRequest2 returned true, which for strategy 1 keeps requestIndex
     * inside recipesList.
     */
    private String currentRecipe() {
        String recipe = mesRecipe;
        if (recipeStrategy == 1) {
            recipe = recipesList[requestIndex];
        }
        return recipe;
    }

    /**
     *  Method for receiving the data after the measurements
     *  @param data received measurement data for processing
     */
    @Override
    public void receiveData(Object data, String message) {
        // Any other data type is ignored and does not advance the batch.
        if (data instanceof TCPByteMessage) {
            // Incremented before processing, so the first reply gets sequence 1 and currentRecipe
            // then picks the next list entry.
            requestIndex++;
            ((TCPByteMessage) data).setFixedParameter(fixedParameter);
            Object message2 = ((TCPByteMessage) data).getMessageContent();
            if (StringUtils.isBlank(((TCPByteMessage) data).getErrorText())) {
                // A blank error text means the content is taken to be an ElliPt array.
                ElliPt[] ellipticity = (ElliPt[]) message2;
                request(ellipticity, (TCPByteMessage) data);
            } else {
                String error = ((TCPByteMessage) data).getErrorText();
                logger.error("Measurement request Error: " + error);
                failureCount++;
                referencePanel.updateStatus(requestIndex, failureCount);
                // The position is read from the sensor at this moment, since the failed message
                // carries none.
                String positionText = formatPosition(String.valueOf(readSensorPosition()));
                double delay = (System.currentTimeMillis() - startTime) / 1000.0;
                referencePanel.updateLog(UtilsLeo.trimDoubleToString(delay, 3) + " > ");
                referencePanel.updateLog("Measurement->failed Pos: " + positionText + " Sequence: " + requestIndex + "\n");
                referencePanel.updateLog("Message -> " + ((TCPByteMessage) data).getErrorText() + "\n\n");
            }
            // After a stop the runner is null, so a late reply only triggers a save of reference
            // data; reaching the end of the batch also saves.
            if (requestRunner != null && hasNextRequest2()) {
                requestRunner.sendNextRequest(currentRecipe());
            } else {
                saveReferenceData();
            }
        }
    }

    /**
     * Fits one measurement asynchronously. The result is reported through a
     * DynamicCalculationMonitor built with the current requestIndex as sequence, the sensor
     * position and this controller.
     */
    private void request(ElliPt[] ellipticities, TCPByteMessage data) {
        DynamicBatchCntl controller = this;
        int position = readSensorPosition();

        // When a reference is loaded, the shared film stack is updated for this position, using
        // the interpolation strategy, before the fit starts.
        if (controller.referenceLoader != null) {
            controller.referenceLoader.updateFilmstack(controller.filmstack, position, 0, interpolStrategy);
        }

        //collect spectrum
        ElliSpectrum[] spectrum = new ElliSpectrumHelper(ellipticities).collectSpectrum();

        // An empty spectrum ends here with no failure counted and no callback, though receiveData
        // still sends the next request.
        if (spectrum == null || spectrum.length <= 0) {
            return;
        }

        // The name built from the message time ID is stored in the first spectrum's attributes.
        String measName = "MeasData" + (data.getTimeID());
        spectrum[0].getAttributes().setValue(measName, 6);
        //run spectrum calculation
        DirectCalculationRunner spectrumRunner = new DirectCalculationRunner(null, true, false);
        spectrumRunner.setData(filmstack, spectrum);
        DynamicCalculationMonitor monitor = new DynamicCalculationMonitor(requestIndex, String.valueOf(position), this);
        spectrumRunner.setExternalMonitor(monitor);
        ThreadPool.instance().addRequest(spectrumRunner);

    }
}
