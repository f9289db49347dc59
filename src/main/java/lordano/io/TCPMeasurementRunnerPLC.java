/*
 * Runs a measurement loop as a Runnable. Each pass takes a spectrum set from MesManagerGeneral and
 * reports low-light or saturated readings as zeroed parameter lists. Other readings are queued in
 * MeasurementBuffer, and the film stack and algorithm settings go to a CalculationController.
 * Calculation settings come from the job document's Calculation_Conditions element or, when it is
 * absent, from the global configuration; parseCalculationProperties can be called again later and
 * then marks the settings for resending. The loop ends when stopMeasurement sets the stopped flag
 * or a pass finds no data or no film stack. A calibration request in the document replaces the
 * loop with a single calibration call.
 */
package lordano.io;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

import tcp.procimg.MprobeInlineImage;
import tcp.utils.ResultsFilter;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Math.Parameter;
import lordano.ui.dialog.CalcOptionsPanel;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public final class TCPMeasurementRunnerPLC
  implements Runnable
{
  /**
   * run() reads the volatile fields while other threads may change them through the setters,
   * stopMeasurement or parseCalculationProperties.
   */
  private volatile int measurementDelay;
  private final Document document;
  private volatile FilmStack filmStack;
  private volatile boolean stopped;
  private final MeasurementInterface measurementInterface;
  private volatile String algorithm;
  private volatile double fftLevel;
  private volatile boolean useInterface;
  private volatile long numberMeasurements;
  /**
   * Counts every rejected reading, whether low-light or saturated, including readings whose zero
   * report threw.
   */
  private long numberOfSaturated;
  private static Category logger = Category.getInstance("lordano.io.TCPMeasurementRunnerPLC");
  public static final int MIN_DELAY = 0;
  private float maxValue;
  private float maxADCValue;
  /**
   * Counts measurements handed to MeasurementBuffer. While it is zero, the next buffered
   * measurement triggers controller.setData.
   */
  private long calculatedCount;
  private CalculationController controller;
  /**
   * Set by parseCalculationProperties(…, true) and cleared once a controller has received the new
   * settings.
   */
  private volatile boolean dataPending;

  public TCPMeasurementRunnerPLC(MeasurementInterface measureInt, Document doc, FilmStack fstack)
  {
    this.measurementInterface = measureInt;
    this.document = doc;
    this.filmStack = fstack;
    this.measurementDelay = 0;
    Element root;
    // Recipe settings in the document take precedence. They are parsed with decoded=false because
    // the first buffered measurement sends settings to the controller anyway.
    if ((root = this.document.getRootElement().getChild("Calculation_Conditions")) != null)
    {
      parseCalculationProperties(root, false);
    }
    else
    {
      // Without a recipe element, the global configuration supplies the algorithm. Blank FFT level
      // or interface values leave fftLevel at 0.0 and useInterface at false.
      String value = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.CALC_ALGORITHM_TYPE, false).getValue();
      this.algorithm = value;
      logger.debug("Calculation Algorithm:" + this.algorithm);

      if ((value = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.CALC_FFT_LEVEL, false).getValue()) != null)
      {
        if (StringUtils.isNotBlank(value))
        {
          this.fftLevel = UtilsLeo.stringToDouble(value);
        }
      }
      if ((value = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.CALC_FFT_INTERFACE, false).getValue()) != null)
      {
        if (StringUtils.isNotBlank(value)) {
          this.useInterface = Boolean.parseBoolean(value);
        }
      }
    }
  }

  /**
   * For any algorithm other than option label 0, the recipe must hold FFT level, interface,
   * accuracy, trend and total-thickness values of the cast types. A missing value or wrong type
   * ends up, like any other exception, logged and rethrown as LordaNoException.
   */
  public final void parseCalculationProperties(Element root, boolean decoded)
  {
    CalcElementRecipeParser cer = new CalcElementRecipeParser();
    try {
      cer.setRecipe(root);
      int accuracy = 0;
      boolean removeTrend = true;
      boolean totalThickness = false;

      this.algorithm = ((String)cer.getProperty(RecipeConstantsIF.ALGORITHM_INT));
      // With option label 0, fftLevel and useInterface keep their earlier values and dataPending
      // is left unchanged.
      if (!CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[0].equals(this.algorithm))
      {
        this.fftLevel = ((Double)cer.getProperty(RecipeConstantsIF.FFT_LEVEL_INT)).doubleValue();
        this.useInterface = ((Boolean)cer.getProperty(RecipeConstantsIF.FFT_INTERFACE_INT)).booleanValue();
        accuracy = ((Integer)cer.getProperty(RecipeConstantsIF.CALC_RESOLUTION_INT)).intValue();
        removeTrend = ((Boolean)cer.getProperty(RecipeConstantsIF.REMOVE_TREND_INT)).booleanValue();

        totalThickness = ((Boolean)cer.getProperty(RecipeConstantsIF.TOTAL_THICKNESS_INT)).booleanValue();
        TFProperties properties = TFPropMgr.instance().getConfig(null);

        // Only option labels 1 and 2 copy accuracy, trend removal and total thickness into the
        // shared configuration, which resetConfig then stores back in TFPropMgr.
        if ((CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[1].equals(this.algorithm)) || 
          (CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[2].equals(this.algorithm)))
        {
          properties.setContent("calculation:Calc_Preprocess_remove_trend", String.valueOf(removeTrend));
          properties.setContent("calculation:CALC_ACCURACY", String.valueOf(accuracy));
          properties.setContent("calculation:Calc_total_thickness", String.valueOf(totalThickness));
        }

        TFPropMgr.instance().resetConfig(properties);

        // decoded=true makes the next buffered measurement resend the film stack and settings to
        // the controller.
        this.dataPending = decoded;
      }

      logger.debug("Algorithm:" + this.algorithm + " FFT Level:" + this.fftLevel + " Interface:" + this.useInterface + " accuracy: " + accuracy + " Trend: " + removeTrend + " Tota T: " + totalThickness);
    }
    catch (Exception e)
    {
      logger.error("Problem parsing calculation properties element", e);
      throw new LordaNoException("TCPMeasurementRunner", "parseCalculationProperties", "Problem parsing");
    }
  }

  public final void setController(CalculationController aController) {
    this.controller = aController;
  }

  public final int getMeasurementDelay()
  {
    return this.measurementDelay;
  }

  public final void setMeasurementDelay(int delay)
  {
    this.measurementDelay = delay;
  }

  public final float getMaxValue() {
    return this.maxValue;
  }

  public final float getMaxADCValue() {
    return this.maxADCValue;
  }

  /**
   * Converts from displayUnits to angstroms unless displayUnits is 0, in which case the value is
   * taken as given. It then sets the named layer's thickness on the shared film stack. Any
   * exception, such as from a null film stack, is logged and yields false.
   */
  public final boolean updateThickness(String pname, float thickness, int displayUnits)
  {
    boolean rc = true;
    try
    {
      if (displayUnits != 0) {
        thickness = (float)Thickness.convertUnits(thickness, displayUnits, Thickness.ANGSTROM);
      }

      this.filmStack.getLayerByParameterName(pname).setThickness(thickness);
    }
    catch (Exception e)
    {
      logger.error("Problem updating thickness", e);
      rc = false;
    }
    return rc;
  }

  /**
   * Leaves filmStack, the algorithm and the FFT settings unset. run() then stops on the first
   * reading that is not rejected, with system exception status 5.
   */
  public TCPMeasurementRunnerPLC(MeasurementInterface measInt, Document doc)
  {
    this.document = doc;
    this.measurementInterface = measInt;
    this.numberMeasurements = 0L;
  }

  public final void stopMeasurement()
  {
    this.stopped = true;
  }

  /**
   * Also reports true before run starts, because only stopMeasurement or run sets stopped.
   */
  public final boolean isAlive()
  {
    return !this.stopped;
  }

  public final long getNumberMeasurements()
  {
    return this.numberMeasurements;
  }

  public final long getNumberOfSaturated() {
    return this.numberOfSaturated;
  }

  /**
   * A negative delay is clamped to 0 and stored, and 0 skips the pause. An interrupted or failed
   * sleep is logged and the loop carries on.
   */
  private void sleepBetweenMeasurements()
  {
    if (this.measurementDelay < 0) {
      this.measurementDelay = 0;
    }
    if (this.measurementDelay != 0)
      try
      {
        Thread.sleep(this.measurementDelay);
      }
      catch (Exception e)
      {
        logger.error("Exception during measurement thread sleep", e);
      }
  }

  @Override
  public final void run()
  {
    Element attributes = null;
     ElliSpectrum[] result = null;
     SpectrometerHdw[] spectrometers = null;

    this.numberMeasurements = 0L;
    this.numberOfSaturated = 0L;

    attributes = this.document.getRootElement().getChild("attributes");

    // Boolean.valueOf gives true only for the text "true" in any case. A missing calibration
    // element yields null text and so false.
    boolean calibrationRequested = Boolean.valueOf(attributes.getChildText("calibration")).booleanValue();
    if (calibrationRequested)
      try
      {
        // Calibration replaces the loop. Success reports actionCompleted(-1, 0), and failure
        // writes 5 to read register 13. Either way run returns without the end-of-run steps below.
        if (MesManagerGeneral.instance().doCalibration(this.document))
        {
          this.measurementInterface.actionCompleted(-1, 0);
          return;
        }
        else
        {
          MprobeInlineImage.getInstance().addReadRegisters(13, (byte)5);
          return;
        }
      }
      catch (Exception e)
      {
        logger.error("Problem during the calibration", e);
        return;
      }
    else
      while (!this.stopped)
      {
        logger.debug("************ Measuring data **************");

        // First pass only: sets a 5000 ms timeout on the first spectrometer's adapter. If
        // light-level filtering is on, it also copies the filter's low-light and saturation levels
        // into MesManagerGeneral as alert levels.
        if (this.numberMeasurements == 0L)
        {
          spectrometers = MesManagerGeneral.instance().getSpectrometers();
          if (spectrometers != null) {
            spectrometers[0].getAdapter().setTimeout(5000);
          }
          if ((ResultsFilter.getInstance().isEnabled()) && (ResultsFilter.getInstance().isLightLevelEnabled()))
          {
            int lowLevel = ResultsFilter.getInstance().getLowLightLevel();
            MesManagerGeneral.instance().setLowAlertLevel(lowLevel);

            int saturationLevel = ResultsFilter.getInstance().getSaturationLevel();
            MesManagerGeneral.instance().setHighAlertLevel(saturationLevel);
            logger.info("***** Setting alert light levels");
            logger.info("Low level= " + lowLevel + 
              "; Saturation level= " + saturationLevel);
          }
        }

        // numberMeasurements is incremented right after this call, so every later pass, including
        // rejected ones, calls measureData(null).
        if (this.numberMeasurements == 0L)
        {
          result = MesManagerGeneral.instance().measureData(this.document);
        }
        else {
          result = MesManagerGeneral.instance().measureData(null);
        }

        this.numberMeasurements += 1L;

        // A missing or empty first spectrum ends the run at once: register 13 gets 5 and run
        // returns, skipping the register 11 write at the end.
        if ((result[0] == null) || (result[0].getSize() == 0))
        {
          MprobeInlineImage.getInstance().addReadRegisters(13, (byte)5);

          logger.error("Measurement problem - no data returned");
          this.stopped = true;
          return;
        }

        // maxValue is updated on every measurement, while maxADCValue is read once, on the first.
        this.maxValue = MesManagerGeneral.instance().getLastMaxSignal();

        if (this.numberMeasurements == 1L) {
          this.maxADCValue = MesManagerGeneral.instance().getMaxADC();
        }

        // rejected readings (low light or saturated) are reported as zero results
        if ((ResultsFilter.getInstance().isEnabled()) && (
          ((MesManagerGeneral.instance().isLowLight()) && (ResultsFilter.getInstance().isLowLightReject())) || 
          ((MesManagerGeneral.instance().isSaturated()) && (ResultsFilter.getInstance().isSaturationReject()))))
        {
          try
          {
            logger.debug("setting results to 0: saturated or low light");

            // Works on a clone rather than this.filmStack. The zeroed list is reported with 0.0
            // and -1 as the other two arguments.
            FilmStack fs = (FilmStack)this.filmStack.clone();
            List parlist = fs.getDisplayedParameters();

            if ((parlist != null) && (!parlist.isEmpty()))
            {
              Iterator iter = parlist.iterator();

              while (iter.hasNext())
              {
                Parameter par = (Parameter)iter.next();
                par.setValue(0.0D);
              }

            }

            this.measurementInterface.addCalculatedParameters(parlist, 0.0D, -1);

            // The continue skips buffering while the finally block still counts the reading. On an
            // exception, the outer continue also skips the sleep.
            sleepBetweenMeasurements();
            continue;
          }
          catch (Exception e)
          {
            logger.error("Light intensity not in range: saturated or low: problem setting 0 parameters", e);
          }
          finally
          {
            this.numberOfSaturated += 1L;
          }

          continue;
        }

        // Without a film stack, the pass sets system exception status 5 and stops. The loop then
        // sleeps once and exits, and the end-of-run register write is skipped because filmStack is
        // null.
        if (this.filmStack == null)
        {
          this.measurementInterface.setSystemExceptionStatus((byte)5);

          logger.error("Filmstack is not found or is not valid: calculation cancelled");
          this.stopped = true;
        }
        else {
          try {
            MeasurementBuffer.getInstance().addMeasurement(result);

            // The controller receives settings on the first buffered measurement or after
            // parseCalculationProperties(…, true). dataPending stays set until a controller
            // exists.
            if ((this.calculatedCount == 0L) || (this.dataPending))
            {
              if (this.controller != null)
              {
                this.controller.setData(this.filmStack, this.measurementInterface, this.algorithm, this.fftLevel, this.useInterface);
                this.dataPending = false;
              }
              else {
                logger.error("Calculation contorller was not started");
              }

            }
            else if (this.controller == null) {
              logger.error("Calculation contorller was not started");
            }

            // Counted even when no controller is set, so a controller set later receives settings
            // only if dataPending is true.
            this.calculatedCount += 1L;
          }
          catch (Exception e1)
          {
            logger.error("Problem during adding measurement to Buffer", e1);
          }
        }
        sleepBetweenMeasurements();
      }
    // Reached when stopMeasurement ends the loop or a missing film stack stops it. Only with a
    // film stack present does the run write 0 to register 11; afterwards isAlive reports false.
    if ((this.stopped) && (this.filmStack != null)) {
      MprobeInlineImage.getInstance().addReadRegisters(11, (byte)0);
    }
    this.stopped = true;
  }
}
