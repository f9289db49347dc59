/*
 * Runs one thin-film calculation as a Runnable and passes its results to the UI, the result cache,
 * attached monitors, a callback and the TCP result queue. run() takes spectra and a film stack
 * either from the main frame or from setData, and the setters only store values that run() reads,
 * so they must be called before it starts. When the option is FFT or FFT_ML, run() first estimates
 * layer thickness from an FFT of the measured data. Plain FFT stops there, while FFT_ML goes on to
 * the Marquardt optimization through OptimizationCntl. The optimizer field survives between runs
 * of the same instance.
 */
package lordano.ui.controls;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.CalculationHelper;
import lordano.core.Math.CalculationStrategy;
import lordano.core.Math.FilmstackUtils;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.io.CalculationCallbackIF;
import lordano.io.DataSourceServer;
import lordano.io.MeasurementInterface;
import lordano.io.ResultsMessageCreator;
import lordano.ui.dialog.CalcOptionsPanel;
import lordano.ui.dialog.TFCMainFrame;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.SimulationChartableModel2D;
import lordano.utils.chart.Spectra2DChart;
import lordano.utils.chart.SpectraChartDataModel2D;
import lordano.utils.parse.CalculationDataFileWriter;
import lordano.utils.parse.CalculationExportFileFFT;
import lordano.utils.table.AbstractSpecDataModel;
import lordano.utils.table.SpectraDataModel;
import lordano.utils.table.SpectraDataProcessModel;

public class DirectCalculationRunner implements Runnable { static private Category logger = Category.getInstance(DirectCalculationRunner.class.getName());
  /**
   * When true, results are written out: an FFT export file in the frameless FFT path, and the
   * frame's export or a calculation data file after optimization.
   */
  private final boolean saveData;
  private final TFCMainFrame mainFrame;
  private FilmStack fs;
  private ElliSpectrum[] spectra;
  /**
   * When false, the CALCULATION cache record for this run is removed at the very end of run(),
   * after saving and TCP reporting have read it.
   */
  private final boolean keepRecord;
  /**
   * Null until the first monitor is added; every loop over it checks for null and empty first.
   */
  private MeasurementInterface[] monitors;
  private CalculationCallbackIF callback;
  /**
   * When true, a result or error string is queued on DataSourceServer for the outcome of the run.
   */
  private boolean tcpServerRequest;
  /**
   * A non-null strategy makes run() build a new optimizer from it on every run; null lets the kept
   * optimizer be reused.
   */
  private CalculationStrategy strategy;
  /**
   * 0 sends only the summary string, 1 appends fit data, 2 appends the full fit data string; other
   * values add nothing.
   */
  private int fitDataResponse;
  /**
   * Compared against CalcOptionsPanel.FFT and FFT_ML; null or any other value skips the FFT phase
   * and goes straight to optimization.
   */
  private String calculationOption;
  private double fftLevel;
  private boolean interfaceDifference;
  /**
   * Null until setMinMaxWavelength is called; after that its two values fill condition slots 4 and
   * 5, otherwise those slots stay null.
   */
  private double[] minMaxWavelength;
  /**
   * Selects the MEAS_CALCULATION cache key (film stack name, with wafer ID and operator attached)
   * instead of CALCULATION keyed by the first spectrum.
   */
  private boolean measurement;
  private String waferID;
  private String operator;
  private double aoiCorrection;
  private int aoiCorrectionLevel;
  private double wavelengthCorrection;
  private int wavelengthCorrectionLevel;
  /**
   * Kept across runs of this instance so that a later run without a strategy can update it in
   * place.
   */
  private OptimizationCntl optimizer;

  /**
   * mainFrame may be null for frameless runs; when it is set, run() replaces any data given
   * through setData with the frame's spectra and film stack.
   */
  public DirectCalculationRunner(TFCMainFrame mainFrame, final boolean saveData, final boolean keepRecord) { this.saveData = saveData;
    this.mainFrame = mainFrame;
    this.keepRecord = keepRecord;
  }

  public void setMeasurement( boolean measurement ) { this.measurement = measurement; }

  public void setWaferID( String waferID ) { this.waferID = waferID; }

  public void setOperator( String operator ) { this.operator = operator; }

  public void setCalculationOption( String option ) { this.calculationOption = option; }

  public void setStrategy( CalculationStrategy calculationstrategy ) { this.strategy = calculationstrategy; }

  public void setFFTLevel( double level ) { this.fftLevel = level; }

  /**
   * Sets the same field as setInterfaceDifference.
   */
  public void setDiff( boolean diff ) { this.interfaceDifference = diff; }

  public void setCallback( CalculationCallbackIF calculationcallbackif ) { this.callback = calculationcallbackif; }

  public void setAOICorrection( double correction, int level ) { this.aoiCorrection = correction;
    this.aoiCorrectionLevel = level;
  }

  public void setWavelengthCorrection( double correction, int level ) { this.wavelengthCorrection = correction;
    this.wavelengthCorrectionLevel = level;
  }

  public void setInterfaceDifference( boolean difference ) { this.interfaceDifference = difference; }

  /**
   * Allocates the pair lazily, so before the first call the range stays null and the FFT
   * conditions carry no limits.
   */
  public void setMinMaxWavelength( double min, double max ) {
    if (this.minMaxWavelength == null) { this.minMaxWavelength = new double[2]; }
    this.minMaxWavelength[0] = min;
    this.minMaxWavelength[1] = max;
  }

  public void setFitDataResponse( int response ) { this.fitDataResponse = response; }

  public void setTCPServerRequest( boolean request ) { this.tcpServerRequest = request; }

  /**
   * Shows a selection dialog with options[0] preselected and maps the chosen text back to its
   * index with UtilsLeo.containString; a null or empty selection gives 0.
   */
  private static int selectStringIndex( String[] options, String[] messages, String title ) {
    final String selection = Handler.instance().popInputSelectDialog( messages, title, options, options[0] );
    int i = 0;
    if (StringUtils.isNotEmpty( selection )) { i = UtilsLeo.containString( options, selection ); }
    return i;
  }

  /**
   * Walks from the end so that removing an entry never shifts one not yet visited;
   * ArrayUtils.remove returns a new array each time, so the caller's array keeps its entries. If
   * every name contains Thickness_PSD, the result is empty.
   */
  private static String[] removeThicknessPsd( String[] names ) {
    for (int i = names.length - 1; i >= 0; --i) {
      if (StringUtils.contains( names[i], "Thickness_PSD" )) { names = (String[]) ArrayUtils.remove( names, i ); }
    }
    return names;
  }

  /**
   * Picks a chart and a series from CompareDataCntl, asking the user when there is a choice, runs
   * FFT processing on that series and writes the resulting thickness into the film stack through
   * FilmstackUtils. Returns false when no layer has a calculated thickness, when assignment fails,
   * or when any exception occurs; run() ignores the result.
   */
  private boolean calculateFftThickness() {
    boolean assigned = false;
    try { CalculationHelper.correctSpectrum( this.spectra, this.fs ); FilmstackUtils filmstackutils = new FilmstackUtils( this.fs );
      final Material material = filmstackutils.getMaterialWithCalcLayerT( this.interfaceDifference );
      if (material != null) {
        String[] chartNames = CompareDataCntl.instance().getChartNames();
        String chartName = chartNames[0];
        // With one chart, that chart is used directly. With several, Thickness_PSD charts are
        // dropped and the user chooses only if more than one remains. If all were dropped,
        // chartNames[0] on the empty array throws and the catch returns false.
        if (chartNames.length > 1) {
          chartNames = removeThicknessPsd( chartNames );
          if (chartNames.length > 1) {
            String[] prompt = new String[1];
            prompt[0] = "Please select the measured data you would like to use";
            chartName = Handler.instance().popInputSelectDialog( prompt, "Please select the data", chartNames, chartNames[0] );
          }
          else { chartName = chartNames[0]; }
        }
        Spectra2DChart spectra2dchart = CompareDataCntl.instance().getChart( chartName );
        String[] seriesNames = spectra2dchart.getSeriesNames( 20 );
        String seriesName = seriesNames[0];
        // A series prompt appears only when the chart offers more than one series; otherwise the
        // first one is used.
        if (seriesNames.length > 1) {
          String[] prompt = new String[1];
          prompt[0] = "Please select the data you would like to use";
          seriesName = Handler.instance().popInputSelectDialog( prompt, "Please select the data", seriesNames, seriesNames[0] ); }
        SpectraDataProcessModel spectradataprocessmodel = null;
        boolean processed = false;
        String[] selectedSeries = new String[1];
        selectedSeries[0] = seriesName;
        SimulationChartableModel2D simulationchartablemodel2d = spectra2dchart.getSeries( seriesName );
        // Full conditions are built only when the series is backed by a SpectraDataModel with at
        // least two wavelengths; otherwise processing runs with null conditions.
        if (simulationchartablemodel2d instanceof SpectraChartDataModel2D) {
          final AbstractSpecDataModel abstractspecdatamodel = ((SpectraChartDataModel2D) simulationchartablemodel2d).getModel();
          if (abstractspecdatamodel instanceof SpectraDataModel) {
            ArrayList allWavelengths = ((SpectraDataModel) abstractspecdatamodel).getAllWavelengths();
            if (!allWavelengths.isEmpty() && allWavelengths.size() > 1) {
              double d = this.getMaxThickness();
              // Slots: 0 material, 1 wavelengths, 2 FFT level, 3 interface flag, 4 and 5
              // wavelength range (null if never set), 6 thickness hint (null unless set below).
              Object[] conditions = new Object[7];
              Wavelength[] wavelengths = new Wavelength[allWavelengths.size()];
              allWavelengths.toArray( wavelengths );
              conditions[0] = material;
              conditions[1] = wavelengths;
              conditions[2] = this.fftLevel;
              conditions[3] = this.interfaceDifference;
              if (this.minMaxWavelength != null) {
                conditions[4] = this.minMaxWavelength[0];
                conditions[5] = this.minMaxWavelength[1]; }
              // The hint is twice the largest calculated thickness maximum, and it is set only
              // when that maximum is positive and under MAX_CONSTRAINT. For example, a maximum of
              // 500 gives 1000, while 0.0 (no calculated thickness) leaves slot 6 null.
              if (d > 0.0 && d < Constants.MAX_CONSTRAINT) { conditions[6] = d * 2.0; }
              spectradataprocessmodel = CompareDataCntl.instance().processPlotData( selectedSeries, spectra2dchart, 14, conditions );
              processed = true;
            }
          }
        }
        // Fallback: the same series and processing mode, with no conditions.
        if (!processed) { spectradataprocessmodel = CompareDataCntl.instance().processPlotData( selectedSeries, spectra2dchart, 14, null ); }
        if (spectradataprocessmodel != null) {
          assigned = filmstackutils.assignThickness( spectradataprocessmodel );
        }
      }
    }
    catch (Exception exception) {
      logger.error( "Problem during FFT calculation", exception );
      assigned = false;
    }
    return assigned;
  }

  /**
   * Matters only for frameless runs; with a frame, run() overwrites both fields.
   */
  public void setData( FilmStack filmstack, ElliSpectrum[] aelliSpectrum ) { this.fs = filmstack;
    this.spectra = aelliSpectrum;
  }

  /**
   * Appends even when the same monitor, or one of the same class, is already present;
   * ArrayUtils.add starts a new array when monitors is null.
   */
  public void setExternalMonitor( MeasurementInterface measurementinterface ) { this.monitors = (MeasurementInterface[]) ArrayUtils.add( this.monitors, measurementinterface ); }

  /**
   * Matches by class rather than by identity and removes only the first monitor of that class,
   * returning true; a null argument or an empty list gives false.
   */
  public boolean removeMonitor( MeasurementInterface measurementinterface ) {
    final boolean flag = false;
    if (measurementinterface == null || this.monitors == null || this.monitors.length <= 0) { return flag; }
    for (int i = 0; i < this.monitors.length; ++i) {
      if (measurementinterface.getClass().equals( this.monitors[i].getClass() )) {
        this.monitors = (MeasurementInterface[]) ArrayUtils.remove( this.monitors, i );
        return true;
      }
    }
    return flag;
  }

  @Override
  public void run() {
    try {
      // Frame data wins over setData, so a frame-driven run always works on what the frame holds
      // at this moment.
      if (this.mainFrame != null) { this.spectra = this.mainFrame.getSpectra();
        this.fs = this.mainFrame.getFilmstack();
      }
      // FFT phase: runs only for the FFT and FFT_ML options; with any other option, control goes
      // directly to the optimization block below.
      if (this.calculationOption != null && (this.calculationOption.equals( CalcOptionsPanel.FFT ) || this.calculationOption.equals( CalcOptionsPanel.FFT_ML ))) {
        // With a frame, the FFT estimate is passed to the frame whether or not a thickness was
        // assigned.
        if (this.mainFrame != null) { this.calculateFftThickness();
          this.mainFrame.updateCalculatedFilmstack( this.fs );
          // Plain FFT caches the film stack with no fit, correlation or limits and a chi of 0.0,
          // then returns; FFT_ML falls through to optimization.
          if (this.calculationOption.equals( CalcOptionsPanel.FFT )) {
            final Cache cache = CacheMgr.instance().getCurrentCache();
            final Cache.ResultsSet resultsSet = new Cache.ResultsSet( this.spectra, null, this.fs, null, null, 0.0 );
            resultsSet.setParameters( this.fs.getDisplayedParameters() );
            // Non-measurement records are keyed by the first spectrum's attribute 6 value;
            // measurement records are keyed by the film stack name.
            if (!this.measurement) { cache.addCacheRecord( Cache.CALCULATION, (String) this.spectra[0].getAttributes().getValue( 6 ), resultsSet ); }
            else { resultsSet.setSampleID( this.waferID );
              resultsSet.setOperator( this.operator );
              cache.addCacheRecord( Cache.MEAS_CALCULATION, this.fs.getName(), resultsSet );
              return; }
            return;
          }
        }
        else {
          // Frameless path: works from the spectra directly and asks the user to pick a spectrum
          // and a parameter when there is a choice.
          boolean assigned = false;
          FilmstackUtils filmstackutils = new FilmstackUtils( this.fs );
          final Material material = filmstackutils.getMaterialWithCalcLayerT( this.interfaceDifference );
          // Defaults to the first spectrum when only one spectrum exists, or to the one left when only one
          // remains after filtering.
          if (material != null) { int i = 0;
            // Selection happens on the filtered list and is mapped back by name into the full
            // array. Example: names A, B_Thickness_PSD and C filter to A and C; choosing C gives
            // 1, and indexOf on the full list turns that into 2.
            if (this.spectra.length > 1) {
              String[] names = new String[this.spectra.length];
              for (int j = 0; j < this.spectra.length; ++j) { names[j] = (String) this.spectra[j].getAttributes().getValue( 6 ); }
              final String[] allNames = names;
              names = removeThicknessPsd( names );
              if (names.length > 1) {
                String[] prompt = new String[1];
                prompt[0] = "Please select the measured data you would like to use";
                i = selectStringIndex( names, prompt, "Please select the data" );
              }
              if (i >= 0 && i < names.length) { i = ArrayUtils.indexOf( allNames, names[i] ); }
            }
            // The selected spectrum's first select parameter is the default; a dialog offers the
            // others when there is more than one.
            final List selectParams = this.spectra[i].getSelectParam();
            String paramName = (String) selectParams.get(0);
            if (selectParams.size() > 1) {
              String[] params = new String[selectParams.size()];
              selectParams.toArray( params );
              String[] prompt = new String[1];
              prompt[0] = "Please select the measured data you would like to use";
              final int paramIndex = selectStringIndex( params, prompt, "Please select measured parameter" );
              if (i != -1) { paramName = (String) selectParams.get(paramIndex); } }
            SpectraDataModel spectradatamodel;
            ArrayList allWavelengths = (spectradatamodel = new SpectraDataModel( this.spectra[i], paramName, 1, 2, false, 2, this.spectra[i].getID() )).getAllWavelengths();
            // conditions stays null when there are fewer than two wavelengths; unlike the chart
            // path, it has only six slots and no thickness hint.
            Object[] conditions = null;
            if (!allWavelengths.isEmpty() && allWavelengths.size() > 1) {
              conditions = new Object[6];
              Wavelength[] wavelengths = new Wavelength[allWavelengths.size()];
              allWavelengths.toArray( wavelengths );
              conditions[0] = material;
              conditions[1] = wavelengths;
              conditions[2] = this.fftLevel;
              conditions[3] = this.interfaceDifference;
              if (this.minMaxWavelength != null) {
                conditions[4] = this.minMaxWavelength[0];
                conditions[5] = this.minMaxWavelength[1]; }
            }
            // Uses the same processing mode value, 14, as calculateFftThickness, but the model is
            // built straight from the chosen spectrum instead of a chart series.
            SpectraDataProcessModel spectradataprocessmodel; (spectradataprocessmodel = new SpectraDataProcessModel( spectradatamodel, null, 14 )).setProcessCondition( conditions );
            assigned = filmstackutils.assignThickness( spectradataprocessmodel );
            // The export runs only for plain FFT with saveData set; FFT_ML writes nothing here.
            if (this.saveData && this.calculationOption != null && this.calculationOption.equals( CalcOptionsPanel.FFT )) {
              final CalculationExportFileFFT exportfile = new CalculationExportFileFFT( spectradataprocessmodel, this.fs );
              if (!exportfile.writeData()) { logger.error( "Problem writing FFT data to file" ); }
              else { logger.info( "Saved Successfully" ); }
            }
          }
          // A failed assignment flags every monitor with status 6 and ends the run, so FFT_ML
          // never reaches optimization in this case.
          if (!assigned) {
            if (this.monitors != null && this.monitors.length > 0) {
              for (int k = 0; k < this.monitors.length; ++k) { this.monitors[k].setSystemExceptionStatus( (byte) 6 ); }
            }
            return;
          }
          // Plain FFT reports the displayed parameters to the monitors with a chi of 0.0, clears
          // their status to 0, hands the film stack to the callback and stops.
          if (this.calculationOption.equals( CalcOptionsPanel.FFT )) {
            if (this.monitors != null && this.monitors.length > 0) {
              for (int k = 0; k < this.monitors.length; ++k) {
                this.monitors[k].addCalculatedParameters( this.fs.getDisplayedParameters(), 0.0, -1 );
                this.monitors[k].setSystemExceptionStatus( (byte) 0 ); }
            }
            if (this.callback != null) { this.callback.updateFilmstack( this.fs ); }
            return;
          }
        }
      }
    }
    catch (Exception exception) {
      // Any failure in the FFT phase ends the run here: monitors get status 6 and a TCP client
      // gets an error string with code 4.
      logger.error( "Problem with FFT calculation: calculation runner", exception );
      if (this.monitors != null && this.monitors.length > 0) {
        for (int k = 0; k < this.monitors.length; ++k) { this.monitors[k].setSystemExceptionStatus( (byte) 6 ); }
      }
      if (this.tcpServerRequest) { String result = ResultsMessageCreator.createErrorDataString( (String) this.spectra[0].getAttributes().getValue( 6 ), 4, "Problem with FFT calculation:" + exception.getMessage() );
        DataSourceServer.instance().addResults( result );
      }
      return;
    }
    // Re-reads the frame, which by now holds any film stack passed to it by the FFT step above.
    try { if (this.mainFrame != null) { this.spectra = this.mainFrame.getSpectra();
        this.fs = this.mainFrame.getFilmstack();
      }
      // A strategy always rebuilds the optimizer. Without one, the first run builds it from the
      // film stack and later runs update the kept instance with the current data.
      if (this.strategy != null) { this.optimizer = new OptimizationCntl( this.strategy, this.spectra ); }
      else {
        if (this.optimizer == null) { this.optimizer = new OptimizationCntl( this.fs, this.spectra ); }
        else {
          if (this.strategy == null && this.optimizer != null) { this.optimizer.updateOptimizationData( this.fs, this.spectra ); }
        }
      }
      // A correction is applied only when it is nonzero and its level is above 1; level 1 leaves
      // it off even with a nonzero value. The same rule holds for the wavelength correction below.
      if (this.aoiCorrection != 0.0 && this.aoiCorrectionLevel > 1) { this.optimizer.setAOICorrection( this.aoiCorrection, this.aoiCorrectionLevel );
      }
      if (this.wavelengthCorrection != 0.0 && this.wavelengthCorrectionLevel > 1) { this.optimizer.setWavelengthCorrection( this.wavelengthCorrection, this.wavelengthCorrectionLevel );
      }
      this.optimizer.checkOrderSearch();
      this.optimizer.setPlotNone( true );
      // Cursor type 3 is Cursor.WAIT_CURSOR; the finally block restores the default cursor on
      // every exit from the method.
      if (this.mainFrame != null) { this.mainFrame.setCursor( Cursor.getPredefinedCursor( 3 ) );
      }
      // The returned Marquardt object supplies the correlation, confidence limits, chi values,
      // error code and messages used below.
      final Marquardt marquardt = this.optimizer.executeStrategy();
      if (this.mainFrame != null) { FilmStack filmstack = this.optimizer.getFilmstack();
        filmstack.refresh();
        this.mainFrame.updateCalculatedFilmstack( filmstack );
      }
      final Cache cache = CacheMgr.instance().getCurrentCache();
      // The record stores the optimizer's adjusted measured data and best fit alongside the fit
      // statistics, not the spectra as read at the start.
      final Cache.ResultsSet resultsSet = new Cache.ResultsSet( this.optimizer.getAdjustedMeasData(), this.optimizer.getBestFit(), this.optimizer.getFilmstack(), marquardt.correlation(), marquardt.confLimits(), marquardt.chiSq() );
      Vector parameters = this.optimizer.getParameters();
      resultsSet.setParameters( parameters );
      if (!this.measurement) { cache.addCacheRecord( Cache.CALCULATION, (String) this.spectra[0].getAttributes().getValue( 6 ), resultsSet ); }
      else { resultsSet.setSampleID( this.waferID );
        resultsSet.setOperator( this.operator );
        cache.addCacheRecord( Cache.MEAS_CALCULATION, this.fs.getName(), resultsSet );
      }
      // The frame update is queued on the Swing event thread; resultsSet is final, so the
      // anonymous class can capture it.
      if (this.mainFrame != null) { SwingUtilities.invokeLater( new Runnable() {
          @Override
          public final void run() {
            DirectCalculationRunner.this.mainFrame.updateCalculationCallBack( resultsSet );
          }
        } );
      }
      if (this.monitors != null && this.monitors.length > 0) {
        // Monitors receive chi(), while the cache record holds chiSq().
        for (int k = 0; k < this.monitors.length; ++k) { this.monitors[k].addCalculatedParameters( parameters, marquardt.chi(), -1 ); }
      }
      if (this.callback != null) { FilmStack filmstack1 = this.optimizer.getFilmstack();
        filmstack1.refresh();
        this.callback.updateFilmstack( filmstack1 );
      }
      // Dialogs are skipped in headless mode. Error 0 is reported as completed, with the
      // convergence type, in a fading window.
      if (!Handler.instance().isHeadlessMode()) {
        if (marquardt.error() == 0) {
          String[] messages = new String[3];
          messages[0] = "Calculation completed";
          messages[1] = marquardt.getConvergenceType();
          messages[2] = "Please review the results";
          Handler.instance().popFadeWindow( messages );
        }
        else {
          final ArrayList errorMessages = marquardt.getErrorMessage();
          String[] messages = null;
          if (errorMessages != null && !errorMessages.isEmpty()) {
            // Layout: a heading, then each error line, then two advice lines. With two errors the
            // array has five entries: the errors at 1 and 2 and the advice at 3 and 4.
            messages = new String[3 + errorMessages.size()];
            messages[0] = "Calculation stopped";
            String[] errorLines = new String[errorMessages.size()];
            errorMessages.toArray( errorLines );
            System.arraycopy( errorLines, 0, messages, 1, errorLines.length );
            messages[messages.length - 2] = "Please review the results and repeat calculation as necessary";
            messages[messages.length - 1] = "You can use Calculation dialog for full control of conditions";
          }
          else {
            messages = new String[4];
            messages[0] = "Calculation stopped";
            messages[1] = "Because one of the calculation criteria was reached";
            messages[2] = "Please review the results - you may need to repeat calculation";
            messages[3] = "You can use Calculation dialog for full control of conditions";
          }
          Handler.instance().popMessage( messages, "Calculation stopped", "info" );
        }
      }
      // With a frame, the export is delegated to the frame; otherwise the record just cached is
      // read back and written by CalculationDataFileWriter. Save failures are logged and reported
      // over TCP with code 6, but they do not stop the result reporting below.
      if (this.saveData) { try { if (this.mainFrame != null) { this.mainFrame.exportResults(); }
        else { final Cache savedCache = CacheMgr.instance().getCurrentCache();
          // Reads back the record stored for this run, under the film stack name for measurement
          // runs and under the spectrum name otherwise.
          final Cache.ResultsSet savedRecord = this.measurement ? (Cache.ResultsSet) savedCache.getRecord( Cache.MEAS_CALCULATION, this.fs.getName() )
              : (Cache.ResultsSet) savedCache.getRecord( Cache.CALCULATION, (String) this.spectra[0].getAttributes().getValue( 6 ) );
          CalculationDataFileWriter writer = new CalculationDataFileWriter( savedRecord );
          String[] messages = new String[1];
          if (writer.writeData()) { messages[0] = "All Calculation data is saved successfully";
            Handler.instance().popFadeWindow( messages );
          }
          else { messages[0] = "There was a problem saving data- check the log";
            Handler.instance().popMessage( messages, "Data NOT Saved", "warning" );
            logger.warn( "Calculation data was not saved" ); }
        }
      }
      catch (Throwable throwable) { logger.error( "Problem saving data to file", throwable );
        String[] messages = new String[2];
        messages[0] = "Problem saving data to a text file";
        messages[1] = throwable.getMessage();
        if (this.tcpServerRequest) { final String result = ResultsMessageCreator.createErrorDataString( (String) this.spectra[0].getAttributes().getValue( 6 ), 6, messages[0] + ":" + messages[1] );
          DataSourceServer.instance().addResults( result );
        }
      }
      }
      // The reported fit value is the square root of the stored chi, formatted by
      // trimDoubleToString with 3; for example, a chi of 0.0004 gives 0.02 before trimming.
      if (this.tcpServerRequest) { String result = ResultsMessageCreator.createDataString( (String) this.spectra[0].getAttributes().getValue( 6 ), resultsSet.getFilmstack(), resultsSet.getParameters(), UtilsLeo.trimDoubleToString( Math.sqrt( resultsSet.getChi() ), 3 ) );
        if (this.fitDataResponse != 0) {
          logger.info( "Adding fit data..." );
          if (this.fitDataResponse == 1) { result = ResultsMessageCreator.appendCalcFitData( result, resultsSet ); }
          else if (this.fitDataResponse == 2) { String spectrumId = (String) this.spectra[0].getAttributes().getValue( 6 );
            String fitData = new CalculationDataFileWriter( resultsSet ).createDataString( spectrumId );
            result = ResultsMessageCreator.appendFullCalcFitData( result, fitData );
          }
        }
        logger.info( "Following results are added the queue:" );
        logger.info( result );
        DataSourceServer.instance().addResults( result );
      }
      // Removal comes last so that saving and TCP reporting can still read the record. It targets
      // only the CALCULATION key, so a MEAS_CALCULATION record stays in the cache.
      if (!this.keepRecord) { cache.removeRecord( Cache.CALCULATION, (String) this.spectra[0].getAttributes().getValue( 6 ) ); }
    }
    catch (LordaNoException tfcompexception) { logger.error( "Exception during Calculation", tfcompexception );
      String[] messages = new String[4];
      messages[0] = "Calculation was aborted with following problem:";
      messages[1] = tfcompexception.getId();
      messages[2] = tfcompexception.getInfo();
      messages[3] = tfcompexception.getMsg();
      Handler.instance().popMessage( messages, "Calculation exception", "error" );
      if (this.monitors != null && this.monitors.length > 0) {
        for (int k = 0; k < this.monitors.length; ++k) {
          this.monitors[k].setSystemExceptionStatus( (byte) 6 );
          this.monitors[k].actionCompleted( -1, 1 ); }
      }
      if (this.tcpServerRequest) { String result = ResultsMessageCreator.createErrorDataString( (String) this.spectra[0].getAttributes().getValue( 6 ), 4, messages[0] + messages[1] + ":" + messages[2] + ":" + messages[3] );
        DataSourceServer.instance().addResults( result );
      }
    }
    catch (Throwable throwable1) { logger.error( "Exception during Calculation", throwable1 );
      String[] messages = new String[2];
      messages[0] = "Calculation was aborted with a following problem:";
      messages[1] = throwable1.getMessage();
      Handler.instance().popMessage( messages, "Calculation exception", "error" );
      if (this.monitors != null && this.monitors.length > 0) {
        for (int k = 0; k < this.monitors.length; ++k) { this.monitors[k].setSystemExceptionStatus( (byte) 6 ); }
      }
      if (this.tcpServerRequest) { String result = ResultsMessageCreator.createErrorDataString( (String) this.spectra[0].getAttributes().getValue( 6 ), 4, messages[0] + ":" + messages[1] );
        DataSourceServer.instance().addResults( result );
      }
    }
    finally { if (this.mainFrame != null) { this.mainFrame.setCursor( Cursor.getDefaultCursor() ); }
    }
  }

  /** Largest maximum constraint among the thickness parameters that are calculated. */
  private double getMaxThickness() { double d = 0.0;
    int i;
    // Returns 0.0 when there is no film stack, no layers or no calculated thickness. For example,
    // calculated maxima of 200 and 800 plus an uncalculated 1000 give 800. Every layer must have a
    // thickness parameter.
    if (this.fs != null && (i = this.fs.getNumLayers()) > 0) {
      for (int j = 0; j < i; ++j) {
        final Parameter parameter = this.fs.getLayer( j ).getThicknessParam();
        if (parameter.isCalculate()) { final double d1 = parameter.getConstraintMax();
          if (d1 > d) { d = d1; }
        }
      }
    }
    return d;
  }
}
