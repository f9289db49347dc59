/*
 * Runs a batch fit over table rows. prepareData gathers the checked rows into two parallel
 * vectors, one of film stacks and one of spectra. calculate(sequence) fits the pair at that index
 * through one OptimizationManager, built on the first call and reinitialized on later ones.
 * saveResults then adds that fit to a Statistics accumulator and, optionally, to the cache. The
 * accumulated statistics feed cacheResults, exportResults and the map chart and export, which
 * place record i at the coordinates of spectrum i. Calls must follow that order: prepareData,
 * modifyFilstacks or getFirstFilm first, then calculate, then saveResults.
 */
package lordano.ui.controls;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.SpectrumWrapper;
import lordano.core.Math.CalculationStrategy;
import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.OptimizationManager;
import lordano.core.Math.Parameter;
import lordano.core.Math.Statistics;
import lordano.mapping.MappingResults;
import lordano.mapping.MappingResultsHandler;
import lordano.ui.dialog.ElliPlotDialog3D;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.FilmstackParamModifier;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.chart.MapResultsSource3D;
import lordano.utils.parse.BatchDataFileWriter;
import lordano.utils.table.BatchTableModel;

/**
 * Contains Batch run logic
 */
public class BatchRunCntl {
  private FilmStack m_fstack;
  private BatchTableModel m_model;
  private Marquardt m_marquardt;
  private MarqControl m_control;
  private OptimizationManager m_managr;
  private CalculationStrategy m_stragy;
  private LordanoListModel m_list_model;
  private Vector m_fstacks;
  private Vector m_spectra;

  private static Category logger = Category.getInstance(
    "lordano.ui.controls.BatchRunCntl");

  private ElliSpectrum[] m_spec;
  private boolean m_cache = false;
  /**
   * Set only by modifyFilstacks, so each prepareData call rebuilds both vectors until then. Once
   * set, the modified stacks survive later prepareData calls until resetPreparedData clears the
   * flag.
   */
  private boolean m_data_prepared = false;
  /**
   * True when every spectrum name has the same suffix from its first underscore; getSpecNames then
   * returns index strings instead of names.
   */
  private boolean m_one_file = false;
  private boolean m_save_report = false;
  private boolean m_plot = true;
  private boolean m_report = true;
  private boolean m_stats = true;
  private int m_sequence = 0;
  private String m_spec_name;
  private String m_opt;
  /**
   * Created lazily by saveResults, so getStatistics, exportResults and the mapping methods need at
   * least one saveResults first.
   */
  private Statistics m_stat;
  private double m_ignore;
  private boolean m_diff;

  public BatchRunCntl(BatchTableModel model){
    m_model = model;
  }

  public void setStrategy(CalculationStrategy stragy){
    m_stragy = stragy;
  }

  public void setCalculationOption(String option){
    m_opt = option;
  }

  public void setFFTLevel(double fft_level){
    m_ignore = fft_level;
  }

  public void setDiff(boolean diff){
    m_diff = diff;
  }

  /**
   * Prepares data when no stacks are held; returns null if preparation leaves the vector empty.
   */
  public FilmStack getFirstFilm(){
    FilmStack stack = null;
    if(m_fstacks == null || m_fstacks.isEmpty()){
      prepareData();
    }
    if(m_fstacks != null && !m_fstacks.isEmpty()){
      stack = (FilmStack)m_fstacks.get(0);
    }
    return  stack;
  }

  /**
   * Each row whose column 1 is Boolean true adds its column 3 if it is a FilmStack and its column
   * 2 if it is a SpectrumWrapper, so the vectors can differ in length. For example, three checked
   * rows with one missing a spectrum give 3 stacks and 2 spectra; the data passes, and getSize
   * returns 2. Any exception, such as a non-Boolean in column 1, is logged and yields false.
   */
  public boolean prepareData() {
    if (!m_data_prepared) {
      int row_count = m_model.getRowCount();
      m_fstacks = new Vector(row_count);
      m_spectra = new Vector(row_count);
      Object object;
      try {
        for(int i = 0; i < row_count; i++){
          if(((Boolean)m_model.getElementAt(i, 1)).booleanValue()){
            object = m_model.getElementAt(i, 3);
            if(object != null && object instanceof FilmStack){
              m_fstacks.addElement(object);
            }
            object = m_model.getElementAt(i, 2);
            if(object != null && object instanceof SpectrumWrapper){
              m_spectra.addElement(object);
            }
          }
        }
        m_fstacks.trimToSize();
        m_spectra.trimToSize();
        // count if any data is actually present
        if (m_fstacks.isEmpty() || m_spectra.isEmpty()) {
          return false;
        }
        // A single element in either vector fails, even if the other holds more. The vectors built
        // so far are kept.
        if (m_fstacks.size() == 1 || m_spectra.size() == 1) {
          String[] messages = new String[]{
            "At least two measurement -filmstack pairs",
            "Are required for batch processing",
            "Please use regular calculation option",
            "To analyze single measurement"};
          Handler.instance().popMessage(
            messages, "Number of measurements problem", "warning");
          return false;
        }
        // Cleared first because allNamesShareSuffix returns early on a true flag, and getSpecNames
        // would otherwise give index names carried over from an earlier run.
        m_one_file = false;
        m_one_file = allNamesShareSuffix();
      }
      catch(Exception e) {
        logger.error("Problem preparing data", e);
        return false;
      }
    }
    return true;
  }

  public void resetPreparedData(){
    m_data_prepared = false;
  }

  public boolean modifyFilstacks(){
    if(!prepareData()){
      return false;
    }
    if(m_fstacks == null){
      return false;
    }
    m_data_prepared = true;
    FilmstackParamModifier modifier = new FilmstackParamModifier(m_fstacks);
    return modifier.doModification();
  }

  /**
   * returns displayed parameters of the filmstack at given sequence
   */
  public Vector getInitParameters(int sequence){
    if(sequence >= m_fstacks.size()){
      return null;
    }
    Vector params = new Vector(5);
    FilmStack fstack = (FilmStack)m_fstacks.elementAt(sequence);
    for(Enumeration iter = fstack.parameters(); iter.hasMoreElements();){
      Parameter param = (Parameter)iter.nextElement();
      if(param.isDisplayed()){
        params.addElement(param);
      }
    }
    return params;
  }

  /**
   * Covers getSize entries; in one-file mode the names are "0", "1", and so on.
   */
  public String[] getSpecNames(){
    int count = getSize();
    String[] names = new String[count];
    if(m_one_file){
      for(int i = 0; i < count; i++){
        names[i] = String.valueOf(i);
      }
    }
    else {
      for(int i = 0; i < count; i++){
        names[i] = ((SpectrumWrapper)m_spectra.elementAt(i)).getName();
      }
    }
    return names;
  }

  /**
   * The suffix includes the first underscore. For example, "a_run1" and "b_run1" both give
   * "_run1", so the result is true; "a_run1" with "b" gives false. prepareData guarantees at least
   * two names.
   */
  private boolean allNamesShareSuffix() {
    boolean shared_suffix = true;
    if(m_one_file){
      return m_one_file;
    }
    String[] names = getSpecNames();
    int index = names[0].indexOf('_');
    if(index == -1){
      shared_suffix = false;
    }
    else {
      String suffix = names[0].substring(names[0].indexOf('_'));
      for(int i = 0; i < names.length; i++){
        index = names[i].indexOf('_');
        if(index == -1 || !suffix.equals(names[i].substring(index))){
          shared_suffix = false;
          break;
        }
      }
    }
    return shared_suffix;
  }

  public boolean isOneFile(){
    return m_one_file;
  }

  public int getSize(){
    return Math.min(m_fstacks.size(), m_spectra.size());
  }

  public void setSequence(int sequence){
    m_sequence = sequence;
  }

  public int getSequence(){
    return m_sequence;
  }

  public void setStats(boolean stats){
    m_stats = stats;
  }

  public boolean isStats(){
    return m_stats;
  }

  public void setShowReport(boolean show){
    m_report = show;
  }

  public boolean isReport(){
    return m_report;
  }

  public void setSaveReport(boolean save_report){
    m_save_report = save_report;
  }

  public boolean isSaveReport(){
    return m_save_report;
  }

  public void setCache(boolean cache){
    m_cache = cache;
  }

  public boolean isCache() {
    return m_cache;
  }

  public void setPlot(boolean plot){
    m_plot = plot;
  }

  public boolean isPlot(){
    return m_plot;
  }

  public FilmStack getFilmstack() {
    return m_fstack;
  }

  /**
   * Reads from the manager, so calculate must have run first.
   */
  public Vector getParamVector(){
    return m_managr.getParameters();
  }
  
  public Vector getDisplayParameters(){
    return m_managr.getDisplayParameters();
  }

  /**
   * Always returns the wrapper's real name, even in one-file mode.
   */
  public String getSpecName(int sequence){
    return ((SpectrumWrapper)m_spectra.elementAt(sequence)).getName();
  }

  public void setCacheListModel(LordanoListModel model){
    m_list_model = model;
  }

  /**
   * Renames the live statistics to modelName and caches a clone under STATISTICS. With no
   * statistics yet, the resulting exception is logged and false is returned; the list label is
   * added only on success.
   */
  public boolean cacheResults(String modelName){
    Cache cache = CacheMgr.instance().getCurrentCache();
    boolean success = true;
    try {
      Statistics stat = getStatistics();
      stat.setName(modelName);
      cache.addCacheRecord(Cache.STATISTICS, modelName, stat.clone());
    }
    catch(Exception e){
      logger.error("Problem caching results of batch calculation", e);
      success = false;
    }
    if(success) {
      if (m_list_model != null) {
        m_list_model.addElement(new JLabel(modelName));
      }
    }
    return success;
  }

  /**
   * Requires a prior calculate. With stats on, the record is added together with running
   * statistics; otherwise only the record is stored. The name of the spectrum at m_sequence
   * supplies the measurement label.
   */
  public void saveResults(){
    if(m_stat == null){
      m_stat = new Statistics();
    }
    // The results set bundles the current spectrum, best fit, fitted stack, correlation,
    // confidence limits and chi-square, keyed by the spectrum name plus "_batch".
    if(m_cache){
      Cache cache = CacheMgr.instance().getCurrentCache();
      Cache.ResultsSet results = new Cache.ResultsSet(
        m_spec, m_managr.getBestFit(), m_fstack, m_marquardt.correlation(),
        m_marquardt.confLimits(), m_marquardt.chiSq());
      results.setParameters(m_marquardt.getParameters());
      cache.getSize(Cache.CALCULATION);
      cache.addCacheRecord(Cache.CALCULATION, m_spec_name + "_batch", results);
    }
    if(m_stats){
      m_stat.calculate(getDisplayParameters(), m_fstack.getName(),
        m_spec_name,
        m_marquardt.confLimits(), m_marquardt.chiSq());
    }
    else {
      m_stat.addRecord(getDisplayParameters(), m_fstack.getName(),
        m_spec_name,
        m_marquardt.confLimits(), m_marquardt.chiSq());
    }
  }

  public Statistics getStatistics() {
    return m_stat;
  }

  public void purgeStatistics(){
    if(m_stat != null){
      m_stat.purgeData();
    }
  }

  public void setMarquardtCntl(MarqControl control){
    m_control = control;
  }

  /**
   * Creates a default control on first use. calculate passes the field as it stands and only when
   * building the manager, so a control created here is used only if this runs before the first
   * calculate.
   */
  public MarqControl getMarquardtCntl(){
    if(m_control == null){
      m_control = new MarqControl();
    }
    return m_control;
  }

  /**
   * Returns null when sequence equals the size of either vector, marking the end of the batch.
   * Without a strategy, the option, FFT level and diff flag reach the manager only when m_opt is
   * set. All of these, and the strategy's base stack and reset counter, are passed only when the
   * manager is first built.
   */
  public Marquardt calculate(int sequence) {
    // get data from the vectors
    m_sequence = sequence;
    if(m_sequence == m_fstacks.size() || m_sequence == m_spectra.size()){
      return null;
    }
    m_fstack = (FilmStack)m_fstacks.elementAt(m_sequence);
    SpectrumWrapper wrapper = (SpectrumWrapper)m_spectra.elementAt(
      m_sequence);
    m_spec = wrapper.getSpec();
    m_spec_name = wrapper.getName();
    // when calculation called first time -- initialize manager
    if (m_managr == null) {
      if(m_stragy == null) {
        m_managr = new OptimizationManager(m_fstack, m_spec, m_control);
        if(m_opt != null){
          m_managr.setCalculationOption(m_opt);
          m_managr.setFFTLevel(m_ignore);
          m_managr.setDiff(m_diff);
        }
      }
      else {
        m_stragy.setBaseFilmstack(m_fstack);
        m_stragy.setCalculationNumber(0);
        m_managr = new OptimizationManager(m_stragy, m_spec, m_control);
      }
    }
    else {
      m_managr.reInitManager(m_fstack, m_spec);
    }
    // For any strategy other than 2, statistics ignore film names, but only if statistics already
    // exist, which is not the case on the first calculate.
    if(m_stragy != null){
      if(m_stragy.getStrategy() != 2 &&
        m_stat != null) {
        m_stat.ignoreFilmNames(true);
      }
    }
    m_marquardt = m_managr.executeStrategy();
    // Replaced by the manager's stack after the fit, so saveResults records the fitted stack.
    m_fstack = m_managr.getFilmstack();
    return  m_marquardt;
  }

  /**
   * Build MappingResults out of Statistics
   */
  private MappingResults buildMappingResults() {
    int size = m_stat.getNumberRecords();
    MappingResults results = null;
    if(size > 1) {
      results = new MappingResults();
      for(int i = 0; i < size; i++){
        Statistics.Record record = m_stat.getRecord(i);
        SpectrumWrapper wrapper = (SpectrumWrapper)m_spectra.get(i);
        double[] point = (double[])wrapper.getSpec()[0].getAttributes(
          ).getValue(1);
        results.addPoint(point[0], point[1], record.getParameters(),
          record.m_chiSq, 0.0);
      }
    }
    return results;
  }

  /**
   * Shows map charts of the calculated parameters
   */
  public void publishChart() {
    MappingResults map_results = buildMappingResults();
    if(map_results != null){
      int number = map_results.getNumParameters();
      Parameter[] params = map_results.getDataPoint(0).getParam();
      ElliPlotDialog3D dialog = new ElliPlotDialog3D();
      for(int i = 0; i < number; i++){
        MapResultsSource3D results = new MapResultsSource3D(
          map_results, i, params[i].getName() + "  Map ");
        dialog.setPlotSource(results, "surface_plot");
      }
      dialog.setVisible(true);
    }
    else {
      String[] messages = new String[]{
        "There was problem creating map results",
        "Map chart cannot be displayed"};
      Handler.instance().popMessage(messages, "Publishing map chart", "warning");
    }
  }

  /**
   * Opens a save dialog at the directory cached as "res_dir". Returns false when no map can be
   * built, no file is chosen or saving fails.
   */
  public boolean exportMapResults(){
    boolean export = false;
    MappingResults map_results = buildMappingResults();
    if(map_results != null){
      String directory = (String)CacheMgr.instance().getCurrentCache(
        ).getRecord(Cache.DIRECTORY, "res_dir");
      File file = Handler.instance().saveFile(directory,
        "Saving calculated results as a map", "MapResults");
      if(file != null){
        if(MappingResultsHandler.saveMappingResults(map_results, file)){
          export = true;
        }
      }
    }
    return export;
  }

  /**
   * Writes collected statistics records to a file
  */
  public void exportResults() {
    BatchDataFileWriter fwriter = new BatchDataFileWriter(m_stat.getRecords());
    fwriter.setStatisticsData(m_stat.getFlatStatRecords());
    boolean success = fwriter.writeData();
    String[] messages = new String[2];
    if (success) {
      messages[0] = "Data is Saved Successfully";
      messages[1] = "";
      Handler.instance().popFadeWindow(messages);
    }
    else {
      messages[0] = "There was a Problem Saving Data";
      messages[1] = "Please check log file for details";
      Handler.instance().popMessage(messages, "Export Failed", "error");
    }
  }
}
