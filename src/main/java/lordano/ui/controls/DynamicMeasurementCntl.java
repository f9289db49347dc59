/*
 * Runs a looped measurement session as a single shared controller, linking acquisition,
 * calculation and the batch panel. startMeasurement registers this controller as the data receptor
 * of a new acquisition runner and sends request "1". Each result reaches receiveData, which tags
 * the spectra, queues a calculation runner when the filmstack has calculation parameters,
 * optionally exports raw spectra, and then either sends the next request or winds the session
 * down. Calculations run one at a time from the shared queue: receiveData starts the first, and
 * the updateData and updateCalculationError callbacks each start the next. setReferenceGuiPanel
 * must be called before a session, because nearly every path writes to that panel.
 */
package lordano.ui.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.CalculationStrategy;
import lordano.core.Math.DynamicStatistics;
import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.core.Store.DbManager;
import lordano.io.DataReceptor;
import lordano.io.DynamicCalcTerminationMonitor;
import lordano.io.DynamicCalculationMonitor;
import lordano.io.DynamicMeasStartegyIF;
import lordano.io.MeasurementPt;
import lordano.io.PositionSensorFactory;
import lordano.io.RecipeCreatorHelper;
import lordano.io.ReferenceHandler;
import lordano.ui.dialog.DynamicBatchPanelIF;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.parse.ExportDynamicMesData;
import lordano.utils.parse.MeasExportFileWriter;

/**
 * DynamicMeasurementCntl is the controller between Measurement, calculation
 * and display (chart)
 * Controller contains strategies to control
 *
 * 1. Measurement end criteria
 * 2. Recipe selection strategy
 * 3. Calculation strategy
 *
 * Settings
 * 1. Reference files
 * 2. Calculation
 * 3. Log to the file (measurements, calculations)
 */
public class DynamicMeasurementCntl implements DataReceptor, DynamicMeasStartegyIF, DynamicMeasControllerIF {

    private static Category log = Category.getInstance("lordano.ui.controls.DynamicMeasurementCntl");
    /**
     * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static DynamicMeasurementCntl instance;
    /**
     * Read by loadConfiguration; saveConfiguration builds the same path on its own.
     */
    private static String configFilePath = Constants.USER_DIR + File.separator + "Dynamic_config.xml";
    /**
     * Base filmstack for the session; receiveData queues a clone of it for each point, taken after
     * the reference handler has updated it for that point's position.
     */
    private FilmStack filmstack;
    /**
     * Recipe handed to the acquisition runner in startMeasurement; set only by loadRecipe.
     */
    private Document recipeDocument;
    private String recipeName;
    private File resultsFile;
    private String name;
    /**
     * When set, receiveData asks it to update the filmstack for each point's sensor position
     * before the point is queued.
     */
    private ReferenceHandler measurementReference;
    /**
     * Collects a MeasurementPt for each accepted calculation, is saved when the calculation chain
     * ends, and supplies the data for exportMeasurementData.
     */
    private ReferenceHandler resultsReference;
    private DynamicBatchPanelIF referencePanel;
    /**
     * Number of the current request; set to 1 at session start and incremented in receiveData just
     * before each further request is sent.
     */
    private int sequence;
    /**
     * Counts measurement failures and calculation failures together; reset to 0 by
     * startMeasurement.
     */
    private int failureCount;
    private DynamicStatistics statistics;
    /**
     * Static and non-null only while a session is sending requests; startNextCalculation keeps
     * waiting for queued points only while it is non-null.
     */
    private static MeasurementAcquisitionRunner acquisitionRunner;
    private long startTimeMillis;
    private boolean logEnabled;
    private boolean mesLogEnabled;
    private int interpolStrategy = 0;
    /**
     * 0 stops after acquisitionValue points, 1 sleeps acquisitionValue seconds before each further
     * request, 2 and any other value keep requesting until stopped.
     */
    private int acquisitionStrategy = 2;
    private int acquisitionValue;
    /**
     * Only 0 lets hasNextRequest3 continue; 1 or any other value ends the session after the first
     * received point.
     */
    private int recipeStrategy;
    /**
     * Synchronized list created fresh by each startMeasurement; receiveData appends runners at the
     * tail and startNextCalculation removes them from the head, so points are calculated in
     * arrival order.
     */
    private List calculationQueue;
    private CalculationStrategy calculationStrategy;
    private String calculationOption;
    /**
     * True only when the current filmstack has calculation parameters; gates queuing in
     * receiveData and the wait for the queue at session end.
     */
    private boolean filmstackReady;
    /**
     * Makes receiveData start only the first calculation of a session; later ones are started from
     * the result callbacks.
     */
    private boolean calculationChainStarted;
    /**
     * Start result recorded by updateCalculationError, which updateData reuses when it hands a
     * result with no parameters to that method.
     */
    private boolean lastStartStatus;
    /**
     * Volatile so that clearing it in stopMeasurementsRequests is seen by whichever thread next
     * runs hasNextRequest3 or updateData.
     */
    private volatile boolean running;
    // provide export option to export raw measurement spectra from the loop operation.
    private MeasExportFileWriter rawExportWriter;
    private String waferId;
    /**
     * "AUTO_EXCLUDE" makes updateData drop points whose GOF is not below gofLimit; any other value
     * accepts every point.
     */
    private String chartUpdateOption = "AUTOUPDATE";
    /**
     * Large default, so AUTO_EXCLUDE excludes almost nothing until a limit is set.
     */
    private double gofLimit = 1E16;

    private DynamicMeasurementCntl() {
    }

    public static DynamicMeasurementCntl getInstance() {
        // Checking and creating under the class lock means concurrent first callers all receive
        // the same instance.
        synchronized (DynamicMeasurementCntl.class) {
            if (instance == null) {
                instance = new DynamicMeasurementCntl();
            }
        }
        return instance;
    }

    public void setRemote(boolean flag) {
    }

    @Override
    public void setChartUpdateOption(String option, double limit) {
        // The limit only takes effect when option is "AUTO_EXCLUDE"; see updateData.
        gofLimit = limit;
        chartUpdateOption = option;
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
    public boolean saveConfiguration() {
        // Any exception, including one from closing the stream, turns the result to false. With no
        // results file set, the getPath call throws before the output stream is opened, so nothing
        // is written.
        boolean flag = true; // flag shows if configuration is saved properly
        //define document
        Document doc = new Document(new Element("config_file"));
        doc.addContent(new Comment("This is configuration file for Dynamic measurement. If you need to edit this file manually use a text editor like Notepad"));
        doc.getRootElement().addContent(new Element("version").addContent("1.0"));
        OutputStream out = null;
        try {
            Element root = doc.getRootElement();
            // The FILMSTACK element is left out when no filmstack is set; loadConfiguration then
            // keeps whatever filmstack is current.
            if (filmstack != null) {
                String name = filmstack.getName();
                root.addContent(new Element("FILMSTACK").addContent(name));
            }
            root.addContent(new Element("RECIPE_NAME").addContent(recipeName));
            root.addContent(new Element("RESULTS_FILE").addContent(resultsFile.getPath()));
            // Element names are spelled exactly as loadConfiguration reads them back, so both
            // methods must change together.
            root.addContent(new Element("ACQUSITION_STRATEGY").addContent(String.valueOf(acquisitionStrategy)));
            root.addContent(new Element("ACQUSITION_VALUE").addContent(String.valueOf(acquisitionValue)));
            root.addContent(new Element("RECIPE_STRATEGY").addContent(String.valueOf(recipeStrategy)));
            root.addContent(new Element("CALC_OPTION").addContent(String.valueOf(calculationOption)));
            root.addContent(new Element("LOG").addContent(String.valueOf(logEnabled)));
            root.addContent(new Element("MES_LOG").addContent(String.valueOf(mesLogEnabled)));
            //Write to the file
            File file = new File(Constants.USER_DIR + File.separator + "Dynamic_config.xml");
            // Two-space indent with new lines between elements; text normalization collapses runs
            // of whitespace in element text.
            XMLOutputter xmlPrinter = new XMLOutputter("  ", true);// "  " is indent sign
            xmlPrinter.setTextNormalize(true);
            out = new FileOutputStream(file);
            xmlPrinter.output(doc, out);
        } catch (FileNotFoundException ex) {
            log.error("Problem saving Dynamic maeasurement Configuration:", ex);
            flag = false;
        } catch (IOException ex) {
            log.error("Problem saving Dynamic maeasurement Configuration:", ex);
            flag = false;
        } catch (Exception e) {
            log.error("Problem saving Dynamic maeasurement Configuration:", e);
            flag = false;
        } finally {
            // Closing happens in finally so the file handle is released even after a failed write.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    log.error("Problem closing output stream", ex);
                    flag = false;
                }
            }
        }
        return flag;
    }

    @Override
    public Document loadConfiguration() {
        File file;
        Document doc = null;
        InputStream inputStream = null;
        // A missing file returns null and leaves every setting unchanged.
        if ((file = new File(configFilePath)).exists()) {
            try {
                // The argument false turns off DTD validation, so any well-formed file is
                // accepted.
                SAXBuilder parser = new SAXBuilder(false);
                inputStream = new FileInputStream(file);
                doc = parser.build(inputStream);
                Element root = doc.getRootElement();
                // Boolean.parseBoolean yields false for a missing element or any text other than
                // "true", so both logging flags default to off.
                boolean isLog = Boolean.parseBoolean(root.getChildTextTrim("LOG"));
                setLog(isLog);
                boolean isMesLog = Boolean.parseBoolean(root.getChildTextTrim("MES_LOG"));
                setMesLog(isMesLog);
                String calcOption = root.getChildTextTrim("CALC_OPTION");
                setCalculationOption(calcOption);
                // Integer.parseInt throws on a missing or non-numeric element; the Throwable catch
                // then ends loading, and the settings below stay unchanged while the parsed
                // document is still returned.
                int recipeStrategy = Integer.parseInt(root.getChildTextTrim("RECIPE_STRATEGY"));
                setRecipeStrategy(recipeStrategy);
                int acqStrategy = Integer.parseInt(root.getChildTextTrim("ACQUSITION_STRATEGY"));
                setAcqusitionStrategy(acqStrategy);
                // The value is read only for the two strategies that use it, as a point count (0)
                // or a delay in seconds (1).
                if ((acqStrategy == 0) || (acqStrategy == 1)) {
                    Element txtVal;
                    if ((txtVal = root.getChild("ACQUSITION_VALUE")) != null) {
                        setAcqusitionStrategyValue(Integer.parseInt(txtVal.getTextTrim()));
                    }
                }
                Element rcp, fstack;
                if (((rcp = root.getChild("RECIPE_NAME")) != null) && (StringUtils.isNotBlank(rcp.getTextTrim()))) {
                    // Goes through loadRecipe, so loading the configuration can raise the recipe
                    // and filmstack dialogs.
                    setMesRecipe(rcp.getTextTrim());
                }
                if (((fstack = root.getChild("FILMSTACK")) != null) && (StringUtils.isNotBlank(fstack.getTextTrim()))) {
                    String name = fstack.getTextTrim();
                    // The filmstack is looked up by name in the database; an unknown name leaves
                    // the current filmstack in place.
                    FilmStack fs = (FilmStack) DbManager.instance().getItem("Filmstack", name);
                    if (fs != null) {
                        setFilmstack(fs);
                    }
                }
            } catch (JDOMException ex) {
                log.error("Problem loading configuration", ex);
            } catch (FileNotFoundException ex) {
                log.error("Problem loading configuration: file problem", ex);
            } catch (Throwable t) {
                log.error("Problem loading configuration", t);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        log.error("Problem closing file", ex);
                    }
                }
            }
        }
        return doc;
    }

    @Override
    public boolean setFilmstack(FilmStack fs) {
        // The filmstack is stored even when it cannot be calculated; in that case points are still
        // measured and logged but never queued for calculation.
        filmstack = fs;
        boolean status = true;
        if (filmstack.hasCalcParameters()) {
            filmstackReady = true;
            if (calculationStrategy != null) {
                // Keeps the strategy's base filmstack in step with the controller's so that later
                // runners get the new one.
                calculationStrategy.setBaseFilmstack(fs);
            }
        } else {
            filmstackReady = false;
            status = false;
        }
        return status;
    }

    public void setCalculationOption(String option) {
        calculationOption = option;
    }

    public void setStrategy(CalculationStrategy cs) {
        // When non-null, startNextCalculation attaches this shared strategy to each runner just
        // before handing it to the thread pool.
        calculationStrategy = cs;
    }

    /**
     * Sets the wafer information stored with each received spectrum.
     *
     * @param id Wafer ID/name
     */
    public void setWaferID(String id) {
        waferId = id;
    }

    @Override
    public void setLog(boolean flag) {
        logEnabled = flag;
    }

    @Override
    public void setMesLog(boolean flag) {
        mesLogEnabled = flag;
    }

    public boolean setResultsFile(File file) {
        // A file that does not exist yet is accepted without a prompt. For an existing file,
        // button index 1 ("Overwrite file") accepts it, and Cancel or closing the dialog returns
        // false and leaves resultsFile unchanged.
        boolean status = true;
        if (file.exists()) {
            String text[] = new String[3];
            text[0] = "Specified file for saving results of the measurement:";
            text[1] = file.getPath();
            text[2] = "Already exists. Do you want to overwrite it?";
            String buttons[] = {"Cancel", "Overwrite file"};
            int select = Handler.instance().popOptionDialog(text, "Overwriting the file",
                    "warning", buttons, buttons[0]);
            if (select == 1) {
                status = true;
                resultsFile = file;
            } else {
                log.info("Results file was not created");
                status = false;
            }
        }
        if (status) {
            // The parent directory of an accepted file is stored in the cache under
            // "calc_results_dir".
            Cache cache = CacheMgr.instance().getCurrentCache();
            cache.addCacheRecord(Cache.DIRECTORY, "calc_results_dir", file.getParent());
            resultsFile = file;
        }
        return status;
    }

    /**
     * Load recipe file.
     *
     * @param recipeName name of the recipe to load
     */
    private boolean loadRecipe(String recipeName) {
        // Loading runs in two phases: the recipe document first, then the filmstack it names. A
        // failure in the first phase skips the second.
        boolean status = true;
        try {
            recipeDocument = RecipeCreatorHelper.loadRecipe(recipeName);
            if (recipeDocument != null) {
                // The stored name comes from the recipe's own "name" element, not from the
                // argument.
                this.recipeName = recipeDocument.getRootElement().getChildTextTrim("name");
            }
        } catch (LordaNoException ex) {
            log.error(ex.getFlatMessageDesc(), ex);
            Handler.instance().popMessage(ex.getMessageDescription(), "Problem loading recipe", "warning");
            status = false;
        }
        try {
            // filmstack section
            if (status && recipeDocument != null && RecipeCreatorHelper.hasFilmstackAttached(recipeDocument)) {
                FilmStack fs;
                if ((fs = RecipeCreatorHelper.getFilmstack(recipeDocument)) == null) {
                    String message[] = new String[2];
                    message[0] = "Filmstack defined in selected recipe is invalid";
                    message[1] = "Please check the recipe and verify the filmstack";
                    Handler.instance().popMessage(message, "Problem loading filmstack", "warning");
                    status = false;
                } else {
                    // The dialog appears only when a different filmstack is already loaded;
                    // otherwise the recipe's filmstack is applied directly below.
                    if (filmstack != null && !filmstack.getName().equals(fs.getName())) {
                        String message[] = new String[3];
                        message[0] = "Measurement recipe includes filmstack: " + fs.getName();
                        message[1] = "Currently loaded filmstack: " + filmstack.getName();
                        message[2] = "Do you want to load filmstack defined in the measurement recipe?";
                        String buttons[] = {"Load filmstack", "Skip(Use current filmstack)"};
                        int select = Handler.instance().popOptionDialog(message, "Select filmstack",
                                "info", buttons, buttons[1]);
                        // Choosing Skip returns true with the new recipe document kept but its
                        // filmstack neither updated from the recipe nor set.
                        if (select == 1) {
                            // keep the currently loaded filmstack
                            return true;
                        }
                    }
                }
                if (status && fs != null) {
                    // The filmstack is updated from the recipe before being installed. The boolean
                    // from setFilmstack is not used here, so a filmstack without calculation
                    // parameters still gives true but leaves calculation off.
                    RecipeCreatorHelper.updateFilmstack(fs, recipeDocument);
                    setFilmstack(fs);
                }
            }
        } catch (LordaNoException ex) {
            log.error(ex.getFlatMessageDesc(), ex);
            Handler.instance().popMessage(ex.getMessageDescription(), "Problem parsing measurement recipe", "warning");
            status = false;
        }
        return status;
    }

    private void logToPanel(String message) {
        // Fails if no panel has been set through setReferenceGuiPanel.
        referencePanel.updateLog(message);
    }

    private static String formatSensorPosition(int value) {
        // Returns "0" when the adapter or the conversion fails; otherwise the display position
        // trimmed to 2 decimals.
        String result = "0";
        try {
            result = UtilsLeo.trimDoubleToString(PositionSensorFactory.getAdapter().readDisplayPosition(value), 2);
        } catch (Exception ex) {
            log.warn("Problme converting sensor position", ex);
        }
        return result;
    }

    private static int readSensorPosition() {
        // Any failure yields -1, and that value still goes on as the point's position in
        // receiveData.
        int pos = -1;
        try {
            pos = PositionSensorFactory.getAdapter().readPosition();
        } catch (Throwable ex) {
            log.error("Problem reading position sensor", ex);
        }
        return pos;
    }

    /**
     * Decides whether the next measurement request should be sent. With
     * acquisition strategy 1 it waits the configured number of seconds first.
     *
     * @return If true - next measurement request will be sent. If false sequence stops.
     */
    private boolean hasNextRequest3() {
        boolean result = false;
        // When the session is stopped this returns false at once, which makes receiveData take its
        // shutdown branch.
        if (running) {
            switch (recipeStrategy) {
                case 0:
                    result = true;
                    switch (acquisitionStrategy) {
                        case 0:
                            // Sequence starts at 1 and is checked after each point arrives, so a
                            // value of 5 stops after the fifth point (sequence 5 >= 5).
                            if (sequence >= acquisitionValue) {
                                result = false;
                            }
                            break;
                        case 1:
                            try {
                                // Blocks the thread that called receiveData; for example, a value
                                // of 3 sleeps 3000 ms before the next request. An interrupted
                                // sleep is only logged, and the result stays true.
                                Thread.sleep(acquisitionValue * 1000);
                            } catch (Throwable t) {
                                log.error("Problem with acquisition strategy: hasNextRequest()", t);
                            }
                            break;
                        case 2:
                        default:
                            break;
                    }
                    break;
                case 1:
                    break;
            }
        }
        return result;
    }

    /**
     * Takes the next waiting calculation from the queue and hands it to the thread pool
     */
    private boolean startNextCalculation(int sequence) {
        // Returns true only when a runner was handed to the pool; updateData treats false as the
        // end of the chain and saves results.
        boolean flag = false;
        try {
            // Polls every 200 ms while acquisition is active and the queue is empty, so the
            // callback thread that calls this blocks until the next point is queued. Once
            // acquisitionRunner is null it stops waiting.
            while ((acquisitionRunner != null) && (calculationQueue.isEmpty())) { //wait for the element ready in queue
                Thread.sleep(200);
            }
            if (!calculationQueue.isEmpty()) {
                // Removing from the head of the synchronized list keeps FIFO order and does not
                // interleave with the add in receiveData.
                DirectCalculationRunner runner = (DirectCalculationRunner) calculationQueue.remove(0);
                if (calculationStrategy != null) {
                    // The strategy object is shared, so its calculation number is set right before
                    // each hand-off.
                    calculationStrategy.setCalculationNumber(sequence);
                    runner.setStrategy(calculationStrategy);
                }
                ThreadPool.instance().addRequest(runner);
                flag = true;
            }
            // The argument is logged plus one, so receiveData's start(0) logs "sequence 1"; this
            // line is logged even when nothing was started.
            log.info(" Next calculation started: sequence " + String.valueOf(sequence + 1));
            logToPanel("Next calculation started: sequence " + String.valueOf(sequence + 1) + "\n");
        } catch (Exception ex) {
            log.error("Problem getting calculation runner from the queue", ex);
        }
        return flag;
    }

    @Override
    public void receiveData(Object result, String message) {
        try {
            log.info("Measurement data is received...");
            // Only a non-null ElliSpectrum array counts as a measurement; null or any other type
            // goes to the failure branch.
            if ((result != null) && (result instanceof ElliSpectrum[])) {
                ElliSpectrum specArr[] = (ElliSpectrum[]) result;
                // The ID is the message, an underscore and the current epoch milliseconds; it tags
                // the spectrum and names the raw export entry.
                String measId = message + "_" + String.valueOf(new Date().getTime());
                // Only the first spectrum in the array gets the ID, wafer and position attributes.
                ElliSpectrum.SpecAttribution attr = specArr[0].getAttributes();
                attr.setValue(measId, 6);
                attr.setValue(waferId, 4);

                int pos = readSensorPosition();
                // if a reference file is loaded, update the filmstack for the current position
                if (measurementReference != null) {
                    // This runs before the clone below, so the queued calculation uses the
                    // filmstack as updated for this position.
                    measurementReference.updateFilmstack(filmstack, pos, 0, interpolStrategy);
                }
                String posStr = formatSensorPosition(pos);
                double position[] = {pos, 0};
                attr.setValue(position, 1);

                StringBuffer buffer = new StringBuffer();
                buffer.append("Received Measurement-> ").append(posStr);
                buffer.append(" Sequence: ").append(sequence);
                buffer.append("\n");
                // Logs the position and sequence of every received point, whether or not it is
                // calculated.
                referencePanel.updateLog(buffer.toString());
                // run calculation only if filmstack is set.
                if (filmstackReady) {
                    // Each point gets its own runner; nothing runs yet, because the runner only
                    // waits in the queue until startNextCalculation hands it to the pool.
                    DirectCalculationRunner runner = new DirectCalculationRunner(null, logEnabled, false);
                    runner.setData((FilmStack) filmstack.clone(), specArr);
                    if (calculationOption != null) {
                        runner.setCalculationOption(calculationOption);
                    }
                    // The monitor is built from the sequence value now, since the field moves on
                    // before this point's calculation runs.
                    DynamicCalculationMonitor task = new DynamicCalculationMonitor(sequence, posStr, this);
                    runner.setExternalMonitor(task);
                    // Locks the same list on which startNextCalculation and the termination
                    // listener operate.
                    synchronized (calculationQueue) {
                        calculationQueue.add(runner);
                    }
                    log.info("add results to a calculation queue");
                }
                if (mesLogEnabled) {
                    // One writer serves the whole session; it is closed in the shutdown branch
                    // below or by the next startMeasurement.
                    if (rawExportWriter == null) {
                        rawExportWriter = new MeasExportFileWriter();
                    }
                    try {
                        rawExportWriter.writeSpectraSilent(specArr, measId);
                        StringBuilder sb = new StringBuilder();
                        sb.append("Saving raw measurement data.. Point # ").append(sequence).append("\n");
                        referencePanel.updateLog(sb.toString());
                    } catch (Exception ex) {
                        log.error("Problem during export of the data for point # " + sequence, ex);
                        StringBuilder sb = new StringBuilder();
                        sb.append("There was a problem saving raw measurement data for point # ").append(sequence).append("\n");
                        referencePanel.updateLog(sb.toString());
                    }
                }
                // update sequence number if no filmstack is provided. Otherwise. Update sequence number after calculation is completed
                if (!filmstackReady) {
                    referencePanel.updateStatus(sequence, failureCount);
                }
            } else {
                log.error("Measurement failed");
                // A failed measurement still uses up its sequence number; the next request follows
                // as usual below.
                failureCount++;
                referencePanel.updateStatus(sequence, failureCount);
                String posStr = formatSensorPosition(readSensorPosition());
                long currentTime = System.currentTimeMillis();
                double ellapsedTime = (currentTime - startTimeMillis) / 1000.0;
                // Elapsed seconds since session start with 3 decimals; for example, 12345 ms gives
                // "12.345 > ".
                referencePanel.updateLog(UtilsLeo.trimDoubleToString(ellapsedTime, 3) + " > ");
                StringBuilder sb = new StringBuilder();
                sb.append("Measurement->failed Pos: ").append(posStr);
                sb.append(" Sequence: ").append(sequence);
                sb.append("\n");
                referencePanel.updateLog(sb.toString());
            }
            // hasNextRequest3 may sleep here (strategy 1) before the request goes out.
            if ((acquisitionRunner != null) && hasNextRequest3()) {
                // Calculations are chained: only the first one is started here, and each
                // updateData/updateCalculationError path starts the next. If the first queued point
                // is not kicked off here, the queue never drains.
                if (!calculationChainStarted && filmstackReady && !calculationQueue.isEmpty()) {
                    log.info("start  calculation of the first point");
                    calculationChainStarted = true;
                    startNextCalculation(0);
                }
                // Incrementing before sending keeps the request label equal to the sequence that
                // the next receiveData call will see.
                sequence++;
                log.info("Send new measurement request");
                acquisitionRunner.sendNextRequest(String.valueOf(sequence));
            } else {
                // Shutdown branch: the export file is closed, then the acquisition runner is
                // stopped, and then the remaining calculations are awaited.
                if (rawExportWriter != null) {
                    referencePanel.updateLog("Closing raw measurement export file\n");
                    StringBuilder sb = new StringBuilder();
                    sb.append("File: ").append(rawExportWriter.getLastUsedFile().getPath());
                    sb.append("\n");
                    referencePanel.updateLog(sb.toString());
                    rawExportWriter.close();
                    rawExportWriter = null;
                }
                if (acquisitionRunner != null) {
                    log.info("Stopping measurement requests\n");
                    acquisitionRunner.stopRequests();
                    acquisitionRunner = null;
                }
                referencePanel.updateLog("Measurement is completed\n");
                if (filmstackReady) {
                    if (!calculationQueue.isEmpty()) {
                        // With two or more points left, a progress monitor runs in the pool. For
                        // example, with 5 queued and 2 still left, it shows 3. Its stop command
                        // clears the queue, which ends the one-second polling loop, and the loop
                        // blocks this thread until then.
                        if (calculationQueue.size() > 1) {
                            DynamicCalcTerminationMonitor monitor = new DynamicCalcTerminationMonitor(calculationQueue.size());
                            monitor.setListener(new ActionListener() {
                                @Override
                                public final void actionPerformed(ActionEvent e) {
                                    if (e.getActionCommand().equals(DynamicCalcTerminationMonitor.stopCommand)) {
                                        calculationQueue.clear();
                                    }
                                }
                            });
                            int size = calculationQueue.size();
                            ThreadPool.instance().addRequest(monitor);
                            while (!calculationQueue.isEmpty()) {
                                monitor.updateSize(size - calculationQueue.size());
                                Thread.sleep(1000);
                            }
                            monitor.stopMonitor();
                        }
                    }
                    // Headless mode is switched off here only when calculations were enabled.
                    Handler.instance().setHeadlessMode(false);
                }
            }
        } catch (Throwable t) {
            // Every error is caught and logged, so a failure in this method never propagates back
            // to the acquisition side.
            log.error("DynamicMappingCntl:receiveData", t);
        }
    }

    @Override
    public FilmStack getFilmstack() {
        return filmstack;
    }

    @Override
    public int getNumDisplayedParam() {
        // 0 when there is no filmstack or it lists no displayed names.
        int count = 0;
        List names;
        if ((filmstack != null)
                && (names = filmstack.getDisplayedNames()) != null
                && !names.isEmpty()) {
            count = names.size();
        }
        return count;
    }

    @Override
    public boolean startMeasurement() {

        // Returns true only when the recipe was accepted and the first request was sent.
        boolean flag = false;
        boolean terminateCurrent = true;
        // When a runner exists but the session is no longer running, it is stopped without asking.
        if (acquisitionRunner != null) {
            if (running) {
                int select;
                String text[] = new String[3];
                text[0] = "Measurement request is currently active";
                text[1] = "Would you like to stop currently running request";
                text[2] = "And start a new session?";
                String buttons[] = {"Stop and Restart", "Cancel"};
                // Headless mode is turned off so the dialog can show, and back on afterwards.
                // Button index 1 (Cancel) keeps the current session, and this method then returns
                // false.
                Handler.instance().setHeadlessMode(false);
                select = Handler.instance().popOptionDialog(text, "Measurement warning",
                        "warning", buttons, buttons[1]);
                if (select == 1) {
                    terminateCurrent = false;
                } else {
                    terminateCurrent = true;
                }
                Handler.instance().setHeadlessMode(true);
            }
            if (terminateCurrent) {
                logToPanel("Stopping current measurement request - may take few seconds");
                stopMeasurementsRequests();
                logToPanel("Measurement request is stopped - now restarting");
            }
        } else {
            terminateCurrent = true;
        }
        // After stopMeasurementsRequests the runner is null, so this block runs both for a first
        // start and for a confirmed restart.
        if ((terminateCurrent) && (acquisitionRunner == null)) {
            try {
                logToPanel("Preparing measurement batch...");
                // The sequence starts at 1. receiveData starts the first calculation once a point
                // is queued.
                sequence = 1;
                failureCount = 0;
                calculationChainStarted = false;
                statistics = new DynamicStatistics();
                // A new list per session; runners still holding the old queue do not affect the
                // new one.
                calculationQueue = Collections.synchronizedList(new LinkedList());
                if (StringUtils.isBlank(waferId)) {
                    waferId = "ID";
                }
                running = true;
                // Closes an export file left over from an earlier session so the new session opens
                // its own.
                if (rawExportWriter != null) {
                    rawExportWriter.close();
                }
                rawExportWriter = null;

                //Initialize aquisition runner
                Handler.instance().setHeadlessMode(true);
                acquisitionRunner = new MeasurementAcquisitionRunner();
                acquisitionRunner.setDataReceptor(this);
                // A false result means the runner rejected or could not use the recipe; it is then
                // not added to the pool and no request is sent.
                flag = acquisitionRunner.setMeasurementRecipe(recipeDocument);
                if (resultsReference != null) {
                    // Gives the results reference the current filmstack before any points are
                    // added to it.
                    resultsReference.setFilmstack(filmstack);
                }
                if (flag) {
                    ThreadPool.instance().addRequest(acquisitionRunner);
                    startTimeMillis = System.currentTimeMillis();
                    // Waits one second after queuing the runner before the first request.
                    Thread.sleep(1000);
                    logToPanel("Sending first measurement request");
                    acquisitionRunner.sendNextRequest(String.valueOf(sequence));
                } else {
                    log.error("The measurement recipes is not available or invalid");
                    flag = false;
                }
            } catch (Throwable t) {
                flag = false;
                log.error("Problem starting measurement request process", t);
            }
        }
        return flag;
    }

    @Override
    public boolean continueMeasurement() {
        // Same as starting, so a running session triggers the same stop-and-restart prompt.
        return startMeasurement();
    }

    @Override
    public void stopMeasurementsRequests() {
        // Clearing running first makes hasNextRequest3 return false for any point still in flight.
        if (acquisitionRunner != null) {
            running = false;
            acquisitionRunner.stopRequests();
            long startStopTime = System.currentTimeMillis();
            // Waits about two seconds at most, checking each second, for the runner's request
            // count to match sequence.
            while ((acquisitionRunner.getNumberRequests() != sequence)
                    && ((System.currentTimeMillis() - startStopTime) < 2000)) {
                try {
                    Thread.sleep(1000);
                } catch (Throwable t) {
                    log.warn("Problem during stopping the thread");
                }
            }
        }
        // Clearing the runner before the queue wait lets startNextCalculation stop waiting for
        // points that will never arrive.
        acquisitionRunner = null;
        if ((calculationQueue != null) && !calculationQueue.isEmpty()) {
            long startStopTime = System.currentTimeMillis();
            // Waits up to about ten seconds for queued calculations to drain; anything left stays
            // in the queue.
            while (!calculationQueue.isEmpty() && ((System.currentTimeMillis() - startStopTime) < 10000)) {
                try {
                    Thread.sleep(1000);
                } catch (Throwable t) {
                    log.warn("Problem during stopping the thread");
                }
            }
        }
        Handler.instance().setHeadlessMode(false);
    }

    @Override
    public void setReferenceGuiPanel(DynamicBatchPanelIF panel) {
        referencePanel = panel;
    }

    @Override
    public boolean setLoadReferencePath(String pathToFile) {
        boolean status = true;
        File loadFile;
        // A missing path returns true and keeps the previous reference; a file the handler rejects
        // returns false.
        if ((loadFile = new File(pathToFile)).exists()) {
            try {
                measurementReference = new ReferenceHandler(0, loadFile);
            } catch (LordaNoException ex) {
                status = false;
            }
        }
        return status;
    }

    @Override
    public boolean setResultsSaveFile(File saveFile) {
        boolean status = true;
        // resultsFile is assigned before the prompt, so Cancel still changes it (and so what
        // getName may derive) while leaving resultsReference as it was.
        resultsFile = saveFile;
        if (resultsFile.exists()) {
            String text[] = new String[3];
            text[0] = "Specified file for saving results of the measurement:";
            text[1] = resultsFile.getPath();
            text[2] = "Already exists. Do you want to overwrite it?";
            String buttons[] = {"Cancel", "Overwrite file"};
            int select = Handler.instance().popOptionDialog(text, "Overwriting the file",
                    "warning", buttons, buttons[0]);
            // Button index 1 ("Overwrite file") creates the handler on the existing file.
            if (select == 1) {
                status = true;
                resultsReference = new ReferenceHandler(1, resultsFile);
            } else {
                status = false;
                log.info("Reference file was not created");
            }
        } else {
            resultsReference = new ReferenceHandler(1, resultsFile);
            log.info("Reference file was created");
        }
        return status;
    }

    private static String buildResultsText(Parameter[] params, double gof) {
        // Display parameters and GOF
        int i;
        StringBuffer buffer = null;
        if (params != null) {
            buffer = new StringBuffer();
            for (i = 0; i < params.length; i++) {
                if (params[i].isDisplayed()) {
                    buffer.append(params[i].getName() + " : ");
                    buffer.append(params[i].getDisplayValue() + "+-" + params[i].getDisplayCI() + "\n");
                }
            }
            buffer.append("Gof= ").append(gof).append("\n");
            buffer.append("\n");
        }
        if (buffer == null) {
            return "";
        } else {
            return buffer.toString();
        }
    }

    /**
     * Called when calculation error has occured (eg no real roots)
     * Method updates GUI with current  error
     * Also increments failed measurement counter to keep track of failed measurements
     *
     * @param message   Description of the problem received from the calculation
     *                  module or The thread calling this method.
     * @param posStr    Current X-Y position/s in a string format
     * @param count     Sequence #
     */
    @Override
    public void updateCalculationError(String message, String posStr, int count) {
        //update error count
        failureCount++;
        StringBuilder sb = new StringBuilder();
        sb.append("Calculation->failed Pos: ").append(posStr);
        sb.append(" Sequence: ").append(count);
        sb.append("\n");
        logToPanel(sb.toString());
        long currentTime = System.currentTimeMillis();
        double ellapsedTime = (currentTime - startTimeMillis) / 1000.0;
        logToPanel(UtilsLeo.trimDoubleToString(ellapsedTime, 3) + " > ");
        logToPanel(message);
        referencePanel.updateStatus(count, failureCount);
        // Null statistics and parameters with GOF 0 mark this sequence as failed in the table and
        // chart.
        referencePanel.updateTableChart(null, null, count, posStr, 0);
        // The start result is kept so updateData can reuse it when it routes a bad result here.
        lastStartStatus = startNextCalculation(count);
        return;
    }

    /**
     * Called after a successful calculation. Updates statistics, chart, log and
     * the results reference, then starts the next calculation.
     */
    @Override
    public void updateData(Parameter[] calcParam, double gof, String posStr, int count) {
        boolean status;
        log.info("Calculation results are received and are being updated");
        if ((calcParam != null) && (calcParam instanceof Parameter[])) {
            Parameter params[] = null;
            int i;
            // Builds a new array holding only the displayed parameters; ArrayUtils.add grows it
            // one element at a time starting from null.
            for (i = 0; i < calcParam.length; i++) {
                if (calcParam[i].isDisplayed()) {
                    params = (Parameter[]) ArrayUtils.add(params, calcParam[i]);
                }
            }
            // update statistics only for good GOF
            if (!chartUpdateOption.equals("AUTO_EXCLUDE")
                    || (chartUpdateOption.equals("AUTO_EXCLUDE") && gof < gofLimit)) {
                statistics.addParameters(params);
                // Statistics are cumulative over every accepted point of the session.
                ParameterStatistics stats[] = statistics.getStatistics();
                // add results to the table and chart
                referencePanel.updateTableChart(stats, params, count, posStr, gof);
                // Log display position, sequence and GOF
                long currentTime = System.currentTimeMillis();
                double ellapsedTime = (currentTime - startTimeMillis) / 1000.0;
                StringBuilder sb = new StringBuilder();
                sb.append("Calculation  Pos: ").append(posStr);
                sb.append(" Sequence: ").append(count);
                sb.append("\n");
                logToPanel(sb.toString());
                sb = new StringBuilder();
                sb.append("Time(s):").append(UtilsLeo.trimDoubleToString(ellapsedTime, 3)).append("\n");
                logToPanel(sb.toString());
                logToPanel(buildResultsText(params, gof));
                referencePanel.updateStatus(count, failureCount);
                // update chart
                referencePanel.updateTableChart(stats, params, count, posStr, gof);

                // Add reference, run automatically if there is a file specified
                if (resultsReference != null) {
                    System.out.println("Add point to a reference");
                    // The position string is parsed back and truncated to an int; for example,
                    // "12.75" becomes 12.
                    int x = (int) UtilsLeo.stringToDouble(posStr);
                    // The stored point keeps every calculated parameter, not only the displayed
                    // ones, along with the current time.
                    MeasurementPt pt = new MeasurementPt(calcParam, x, 0, System.currentTimeMillis());
                    pt.setGOF(gof);
                    resultsReference.addPoint(pt);
                }
            }
            // Started even for an excluded point, so the chain keeps moving through the queue.
            status = startNextCalculation(count);
        } else {
            updateCalculationError("No calculated or displayed parameters found", posStr, count);
            // updateCalculationError has just set lastStartStatus, so this reflects whether that
            // call started the next runner.
            status = lastStartStatus;
        }
        // Results are saved once the session is stopped or no next calculation could start, which
        // ends the chain.
        if (!running || !status) {
            referencePanel.updateLog("Saving  results...\n");
            if (resultsReference != null) {
                System.out.println("Saving reference data");
                resultsReference.saveData();
            }
            Handler.instance().setHeadlessMode(false);
        }
    }

    /**
     * Loads measurement data from a reference file chosen by the user and
     * redraws the chart with the calculated points.
     *
     * @return always false
     */
    public boolean loadMeasurementData() {
        boolean status = false;
        File file = Handler.instance().getFile(Constants.USER_DIR, "Dynamic Measurement data", null);
        if ((file != null) && file.exists()) {
            String title = "Problem loading measurement data";
            try {
                // The loaded file also becomes the measurement reference, so later measurements
                // take their position updates from it.
                this.measurementReference = new ReferenceHandler(0, file);
                List meas = measurementReference.getCalculatedData();
                // The filmstack is replaced directly, not through setFilmstack, so filmstackReady
                // and the calculation strategy stay as they were.
                filmstack = measurementReference.getFilmStack();
                if ((meas != null) && !meas.isEmpty()) {
                    Iterator it = meas.iterator();
                    MeasurementPt pt = null;
                    referencePanel.ClearData();
                    // Existing statistics are reused, so replayed points are added to any already
                    // collected.
                    if (statistics == null) {
                        statistics = new DynamicStatistics();
                    }
                    // Each stored point is replayed through updateData with sequences 1, 2, 3 and
                    // so on, which redraws the table and chart.
                    int sequence = 1;
                    while (it.hasNext()) { // redraw chart
                        pt = (MeasurementPt) it.next();
                        updateData(pt.getCalcParameters(), pt.getGOF(),
                                String.valueOf(pt.getX()), sequence++);
                    }
                }
            } catch (LordaNoException e) {
                Handler.instance().popMessage(e.getMessageDescription(), title, "error");
            }
        }
        return status;
    }

    @Override
    public boolean exportMeasurementData() {
        // Returns false with no results reference; otherwise the exporter's own result.
        boolean status = false;
        if (resultsReference != null) {
            // use resultsReference so current measurements can be exported
            ExportDynamicMesData exp = new ExportDynamicMesData();
            exp.setData(resultsReference.getCalculatedData());
            exp.setFilmstack(this.filmstack);
            status = exp.exportData();
        }
        return status;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // A blank name is replaced by the results file name, or " " without one, and stored, so
        // later calls return it even if the results file changes.
        if (StringUtils.isBlank(name)) {
            name = (resultsFile != null) ? resultsFile.getName() : " ";
        }
        return name;
    }

    @Override
    public void setMesRecipe(String recipeName) {
        // The status from loadRecipe is not passed on; failures show only through its dialogs and
        // the log.
        loadRecipe(recipeName);
    }

    @Override
    public void setAcqusitionStrategy(int strategy) {

        this.acquisitionStrategy = strategy;
    }

    @Override
    public void setAcqusitionStrategyValue(int value) {
        // Read by hasNextRequest3 as a point count for strategy 0 and as seconds between requests
        // for strategy 1.
        acquisitionValue = value;
    }

    @Override
    public void setInterpolStrategy(int strategy) {
        // Passed to the measurement reference's updateFilmstack for each received point.
        interpolStrategy = strategy;
    }

    @Override
    public void setRecipeStrategy(int strategy) {
        // Only 0 keeps requests going; see hasNextRequest3.
        recipeStrategy = strategy;
    }

    @Override
    public void setFixedParameter(double fixedValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
