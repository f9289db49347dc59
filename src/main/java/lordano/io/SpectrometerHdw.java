/*
 * Wraps one spectrometer channel behind an AdapterIO. The constructor binds the adapter to a
 * channel, applies default measurement conditions, reads dark-current settings from the hardware
 * configuration and loads optional dark-current and structural-noise correctors. measure picks a
 * mode and calls acquireSpectrum, which measures and applies the correctors, and in the corrected
 * modes also acquireWindowedSpectrum, which crops the result to a configured pixel window.
 * Wavelengths are computed once from polynomial calibration coefficients and cached, and
 * getWavelengthCorrected crops them by the same window rules so the spectrum and the wavelength
 * axis line up. Recipe matching compares a recipe's channel, wavelength range and element name
 * against this instance.
 */
package lordano.io;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.spectrometer.SemiconSpectrometerAdapter;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class SpectrometerHdw
{

   private static final Category log = Category.getInstance("lordano.io.SpectrometerHdw");

   private String                name;

   private AdapterIO             adapter;

   /**
    * Cached pixel-to-wavelength table, built on the first getWavelengths call and never rebuilt
    * afterwards.
    */
   private double[]              wavelengths;

   /**
    * Polynomial coefficients, lowest order first, filled from configuration setting 14 or copied
    * from the defaults.
    */
   private float[]               calibrationCoefficients;

   private int                   channel;

   /**
    * Element name a recipe must carry to match; it stays null, which matches any name, unless
    * setting 20 is configured.
    */
   private String                reflectometerFilter;

   /**
    * Fallback coefficients c0, c1, c2: pixel 100 maps to about 188.468 + 38.227 - 0.22 = 226.48.
    */
   private static final float[]  defaultCalibrationCoefficients         =
                                                                           { 188.46819f, 0.38227454f, -0.000022f };

   /**
    * Modes for measure; the two UPDATE_CONDITIONS values equal the first two plus 2, and the
    * measurement runner relies on that offset.
    */
   public static final int       MEASURE_RAW                            = 0;

   public static final int       MEASURE_RAW_CORRECTED                  = 1;

   public static final int       MEASURE_UPDATE_CONDITIONS_RAW          = 2;

   public static final int       MEASURE_UPDATE_CONDITIONS_CORRECTED    = 3;

   /**
    * Set to true once the constructor succeeds; afterwards it reflects whether the last measure
    * call returned data.
    */
   private boolean               connected;

   /**
    * Null when no dark-current calibration exists or it fails to load, in which case
    * acquireSpectrum skips this correction.
    */
   private NIRDarkCurrentCorrector darkCurrentCorrector;

   /**
    * Null unless a structural-noise calibration file exists and loads; it is only applied after a
    * successful dark-current correction.
    */
   private NIRStructNoiseCorrector structNoiseCorrector;


   /**
    * The order matters: the channel is initialised before conditions are sent, and the
    * configuration is loaded before any getProperty call. Any failure is rethrown as an
    * IOException even though the constructor declares none, while failures while loading the
    * correctors are only logged.
    */
   public SpectrometerHdw(String spectrometerName, AdapterIO adapter, int channel, String spectrometerId)
   {
      try
      {
         this.name = spectrometerName;
         this.adapter = adapter;
         this.channel = channel;
         this.adapter.initSpecChannel(spectrometerId, channel);
         // sets default measurement condition
         Element mesConditions = RecipeCreatorHelper.getDefaultMesConditions();
         // The default conditions carry the channel number, so the adapter measures on this
         // instance's channel.
         mesConditions.getChild("channel").setText(channel + "");
         this.adapter.setMesConditions(mesConditions);
         if (!HdwConfigCntl.getInstance().isXMLLoaded())
            HdwConfigCntl.getInstance().loadProperties();
         // Setting 17 equal to 1 enables the adapter's dark-current correction; any other value,
         // including the 0 returned for a blank name, disables it.
         int darkCurrentFlag = (int) this.getProperty(17);
         if (darkCurrentFlag == 1)
            adapter.setDarkCurrentCorrection(true);
         else
            adapter.setDarkCurrentCorrection(false);
         String reflectometerFilter = (String) HdwConfigCntl.getInstance().getProperty(
            "reflectometers", name, 20);
         if (reflectometerFilter != null)
            this.reflectometerFilter = reflectometerFilter;
         // The correctors are only tried with a non-blank id, and each is kept only if its
         // calibration exists and loads.
         if (StringUtils.isNotBlank(spectrometerId))
         {
            try
            {
               boolean status;
               darkCurrentCorrector = new NIRDarkCurrentCorrector();
               if (darkCurrentCorrector.hasCalibration(spectrometerId))
               {
                  status = darkCurrentCorrector.loadCalibration(spectrometerId);
                  if (!status)
                     darkCurrentCorrector = null;
               }
               else
                  darkCurrentCorrector = null;

               if (NIRStructNoiseCorrector.hasCalibrationFile(spectrometerId))
               {
                  structNoiseCorrector = new NIRStructNoiseCorrector();
                  status = structNoiseCorrector.loadCalibration(spectrometerId);
                  if (!status)
                     structNoiseCorrector = null;
               }

            }
            catch (Exception ex)
            {
               log.warn("Problem during loading Darkcurrent calibration ", ex);
            }
         }
         connected = true;

      }
      catch (Exception ex)
      {
         connected = false;
         // rethrow throws the IOException unchecked, so callers receive it without a throws
         // clause.
         throw rethrow(new IOException("Spectrometer Hdw " + ex.getMessage()));
      }
   }

   /**
    * Returns the index that UtilsLeo.containString reports for the adapter class name in
    * HdwConfigCntl.ADAPTERS, or -1 when there is no adapter; the measurement runner treats type 4
    * specially.
    */
   public int getSpectrometerType()
   {
      int ret = -1;
      if (adapter != null)
      {
         ret = UtilsLeo.containString(HdwConfigCntl.ADAPTERS, adapter.getClass().getName());
      }
      return ret;
   }

   public int getChannel()
   {
      return channel;
   }

   public String getName()
   {
      return name;
   }

   public AdapterIO getAdapter()
   {
      return adapter;
   }

   public double getIntegrationTime()
   {
      return adapter.getActualIntegrationTime();

   }

   /**
    * Reads the pixel count from setting 7 and measures. When a dark-current corrector exists and
    * the adapter has correction enabled, it overwrites data in place with the structural-noise
    * result if that is present and of equal length, and otherwise with the dark-corrected result.
    * Any corrector output that is null or of a different length is ignored, leaving the earlier
    * stage's values.
    */
   private float[] acquireSpectrum()
   {
      int pixels = (int) getProperty(7);
      float[] data = adapter.measure(pixels);
      float[] darkCurrentCorrectedData;
      if (darkCurrentCorrector != null && adapter.hasDarkCurrentCorrection())
      {
         darkCurrentCorrectedData = darkCurrentCorrector.correctData(data, getIntegrationTime(),
            adapter.getSensitivityMode());
         if (darkCurrentCorrectedData != null
             && darkCurrentCorrectedData.length == data.length)
         {
            if (structNoiseCorrector != null)
            {
               float[] doubleDarkCorrection;
               doubleDarkCorrection = structNoiseCorrector.correctMeasuredData(adapter
                  .getSensitivityMode(), darkCurrentCorrectedData, wavelengths);
               if (doubleDarkCorrection != null
                   && doubleDarkCorrection.length == darkCurrentCorrectedData.length)
               {
                  System.arraycopy(doubleDarkCorrection, 0, data, 0, data.length);
               }
               else
                  // if double dark current correction failed, take only
                  // dark correction
                  System.arraycopy(darkCurrentCorrectedData, 0, data, 0,
                     darkCurrentCorrectedData.length);

            }
            else
               System.arraycopy(darkCurrentCorrectedData, 0, data, 0,
                  darkCurrentCorrectedData.length);
         }

      }

      return data;
   }

   /**
    * Measures through acquireSpectrum and then crops. For Semicon and Avantes adapters it keeps
    * pixels startPixel to endPixel inclusive (settings 8 and 19) when 0 < start < end < pixel
    * count: start 10, end 500 and 1024 pixels give 491 values. Other adapters drop only the first
    * startPixel values. Settings out of range return the full spectrum.
    */
   private float[] acquireWindowedSpectrum()
   {
      float[] data = acquireSpectrum();
      if (adapter instanceof SemiconSpectrometerAdapter)
      {
         int startPixel = (int) getProperty(8);
         int numberPixels = (int) getProperty(7);
         int endPixel = (int) getProperty(19);
         if (startPixel > 0 && startPixel < numberPixels && endPixel > startPixel
             && endPixel < numberPixels)
         {
            float[] array = new float[endPixel - startPixel + 1];
            // This branch copies from startPixel, like the Avantes branch below.
            System.arraycopy(data, startPixel, array, 0, array.length);
            data = new float[array.length];
            System.arraycopy(array, 0, data, 0, array.length);
         }

      }
      else if (adapter instanceof AvantesAdapterUSB2)
      {
         int startPixel = (int) getProperty(8);
         int numberPixels = (int) getProperty(7);
         int endPixel = (int) getProperty(19);
         if (startPixel > 0 && startPixel < numberPixels && endPixel > startPixel
             && endPixel < numberPixels)
         {
            float[] array = new float[endPixel - startPixel + 1];
            System.arraycopy(data, startPixel, array, 0, array.length);
            data = new float[array.length];
            System.arraycopy(array, 0, data, 0, array.length);
         }

      }
      else
      {
         int startPixel = (int) getProperty(8);
         int numberPixels = (int) getProperty(7);
         if (startPixel > 0 && startPixel < numberPixels)
         {
            float[] array = new float[data.length - startPixel];
            System.arraycopy(data, startPixel, array, 0, array.length);
            data = new float[array.length];
            System.arraycopy(array, 0, data, 0, array.length);
         }
      }

      return data;

   }

   /**
    * Returns 0 for null or empty data; otherwise it passes the configured start pixel (setting 8)
    * to UtilsLeo.max as the second argument.
    */
   public float getMaximumSignalValue(float[] data)
   {
      float maxSignal = 0f;
      if (data != null && data.length > 0)
      {
         maxSignal = UtilsLeo.max(data, (int) getProperty(8));
      }
      return maxSignal;
   }

   /**
    * Synchronized so that concurrent callers cannot interleave adapter calls. The
    * update-conditions modes first call setMesConditions(null) and discard one acquisition before
    * keeping the next. An unknown type returns null and marks the instance as disconnected.
    */
   public synchronized float[] measure(int type)
   {
      float[] data = null;
      switch (type)
      {
      case MEASURE_RAW:
         data = acquireSpectrum();
         break;
      case MEASURE_RAW_CORRECTED:
         data = acquireWindowedSpectrum();
         break;
      case MEASURE_UPDATE_CONDITIONS_RAW:
         setMesConditions(null);
         acquireSpectrum();
         data = acquireSpectrum();
         break;
      case MEASURE_UPDATE_CONDITIONS_CORRECTED:
         setMesConditions(null);
         acquireSpectrum();
         data = acquireWindowedSpectrum();
         break;

      }
      connected = (data != null);
      return data;
   }

   public boolean IsConnectedSpectrometer()
   {
      return connected;
   }

   public void setMesConditions(Element ee)
   {
      adapter.setMesConditions(ee);
   }

   public Element getMesConditions()
   {
      return adapter.getMesConditions();
   }

   /**
    * Gets a double-type property for current spectrometer corresponding
    * to a given setting ID.
    */
   public double getProperty(int setting)
   {
      double value = 0;
      String reflectometerName = getName();
      // Looks the setting up under the "reflectometers" section, keyed by this instance's name,
      // and the stored value must be a Number. A blank name yields 0.
      if (StringUtils.isNotBlank(reflectometerName))
      {
         value = ((Number) HdwConfigCntl.getInstance().getProperty("reflectometers",
            reflectometerName, setting)).doubleValue();

      }
      return value;
   }

   /**
    * Returns {min, max} from settings 3 and 4. The array is allocated before the lookups, so after
    * a logged LordaNoException it comes back with zero in any slot that was not read.
    */
   public double[] getSpectrometerRange()
   {
      double[] range = null;
      try
      {
         range = new double[2];
         range[0] = getProperty(3);
         range[1] = getProperty(4);

      }
      catch (LordaNoException ex)
      {
         log.error("Problem getting spectrometer range" + ex.getFlatMessageDesc(), ex);
      }
      return range;
   }

   /**
    * Only recipes whose spec variable type is "Wavelength" are checked, and all others pass. With
    * a range of {200, 1100}, a recipe from 250 to 1000 passes, while one from 150 to 1000 fails.
    */
   public boolean specWithinRange(MesRecipeParser rcpParser)
   {
      boolean withinRange = true;
      double start, end;
      if (rcpParser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_TYPE_INT).equals("Wavelength"))// wavelength
      {
         start = ((Double) rcpParser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT)).doubleValue();

         end = ((Double) rcpParser.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT)).doubleValue();

         double[] range = getSpectrometerRange();
         if (start < range[0] || end > range[1])
            withinRange = false;
      }
      return withinRange;

   }

   /**
    * Matches when the recipe's channel equals this channel, its range fits, and the filter or the
    * recipe's element name is null or the two are equal. A null parser never matches.
    */
   public boolean isMatchingSpectrometer(MesRecipeParser rcpParser)
   {
      boolean matchSpectrometer = false;
      if (rcpParser != null)
      {
         int spectrometerChannel = ((Integer) rcpParser.getProperty(RecipeConstantsIF.CHANNEL_NUMBER_INT)).intValue();
         if (spectrometerChannel == channel && specWithinRange(rcpParser))// within range?
         {
            String reflectometerName = (String) rcpParser.getProperty(RecipeConstantsIF.MEASUREMENT_PARAMETER_ELEMENT_INT);
            if (reflectometerFilter == null || reflectometerName == null
                || reflectometerName.equals(reflectometerFilter))
               matchSpectrometer = true;
         }
      }

      return matchSpectrometer;
   }

   /**
    * Only the range is tested here, not the channel or the name. As a side effect the parser index
    * stays at the first in-range measurement, or at the last index when none fits and -1 is
    * returned. Zero measurements return -1 without changing the index.
    */
   public int getSpectrumMatch(MesRecipeParser rcpParser)
   {
      int matchIndex = -1;
      // finds first matching measurement in multiple measurements
      int measurements = rcpParser.getNumberMeasurements();
      for (int i = 0; i < measurements; i++)
      {
         rcpParser.setIndex(i);
         if (specWithinRange(rcpParser))// within range?
         {
            matchIndex = i;
            break;
         }
      }

      return matchIndex;
   }

   /**
    * Crops the cached wavelength table by the same rules as acquireWindowedSpectrum, so the result
    * pairs element by element with a MEASURE_RAW_CORRECTED spectrum. It returns a new array when
    * cropping applies, and otherwise the cached array itself.
    */
   public double[] getWavelengthCorrected()
   {
      double[] waveData = getWavelengths();
      if (adapter instanceof SemiconSpectrometerAdapter
          || adapter instanceof AvantesAdapterUSB2)
      {
         int startPixel = (int) getProperty(8);
         int numberPixels = (int) getProperty(7);
         int endPixel = (int) getProperty(19);
         if (startPixel > 0 && startPixel < numberPixels && endPixel > startPixel
             && endPixel < numberPixels)
         {
            double[] array = new double[endPixel - startPixel + 1];
            System.arraycopy(waveData, startPixel, array, 0, array.length);
            waveData = new double[array.length];
            System.arraycopy(array, 0, waveData, 0, array.length);

         }

      }
      else
      {
         int startPixel = (int) getProperty(8);
         int numberPixels = (int) getProperty(7);
         if (startPixel > 0 && startPixel < numberPixels)
         {
            double[] array = new double[waveData.length - startPixel];
            System.arraycopy(waveData, startPixel, array, 0, array.length);
            waveData = new double[array.length];
            System.arraycopy(array, 0, waveData, 0, array.length);

         }
      }
      return waveData;

   }

   /**
    * Builds the table once: each pixel p gets c0 + c1*p + c2*p^2 and so on, using up to five
    * coefficients and ignoring any beyond the fifth. The size comes from setting 7 at the first
    * call, so later configuration changes do not resize it.
    */
   public double[] getWavelengths()
   {
      if (wavelengths == null)
      {
         if (calibrationCoefficients == null)
            this.getCalibrationCoefficients();
         int pixels = (int) this.getProperty(7);
         wavelengths = new double[pixels];
         int degree = calibrationCoefficients.length;
         // converts from pixels to wavelength using calibration coefficient

         for (int pixel = 0; pixel < pixels; pixel++)
         {
            for (int j = 0; j < degree; j++)
            {

               switch (j)
               {
               case 0:
                  // Case 0 assigns instead of adding, which resets the slot before the higher
                  // terms accumulate.
                  wavelengths[pixel] = calibrationCoefficients[0];
                  break;
               case 1:
                  // Each term is computed in float and then widened to double; for example, pixel
                  // 1000 with the default c2 contributes -22.0.
                  wavelengths[pixel] += (calibrationCoefficients[1] * pixel);
                  break;
               case 2:
                  wavelengths[pixel] += (calibrationCoefficients[2] * pixel * pixel);
                  break;
               case 3:
                  wavelengths[pixel] += (calibrationCoefficients[3] * pixel * pixel * pixel);
                  break;
               case 4:
                  wavelengths[pixel] += (calibrationCoefficients[4] * pixel * pixel * pixel
                                        * pixel);
                  break;
               }

            }

         }
      }
      return wavelengths;

   }

   /**
    * Reloads the coefficients from setting 14 on every call, copying the configured Float array.
    * When that array is missing or empty, the defaults are copied and a warning dialog is shown.
    * An exception is only logged, and the previous array stays in place.
    */
   public float[] getCalibrationCoefficients()
   {
      try
      {
         Float[] coeffs = (Float[]) HdwConfigCntl.getInstance().getProperty("reflectometers",
            name, 14);

         if (coeffs != null && coeffs.length > 0)
         {
            calibrationCoefficients = new float[coeffs.length];
            for (int i = 0; i < coeffs.length; i++)
            {
               calibrationCoefficients[i] = coeffs[i];
            }
         }
         else
         // uses defaults
         {
            calibrationCoefficients = new float[SpectrometerHdw.defaultCalibrationCoefficients.length];
            System.arraycopy(defaultCalibrationCoefficients, 0, calibrationCoefficients, 0,
               defaultCalibrationCoefficients.length);
            String[] messages = new String[] { "Problem reading calibration coefficients",
                  "Using default coefficients - please check configuration file" };
            Handler.instance().popMessage(messages, "XML reading problem", "warning");

         }

      }
      catch (Exception ex)
      {
         log.error("Problem reading calibration coefficients for " + name, ex);
      }
      return calibrationCoefficients;

   }

   // throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }

}
