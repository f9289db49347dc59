/*
 * Reads a spectrum file of wavelength and intensity pairs, together with the acquisition settings
 * encoded in its file name. parseSpectrum parses the name into serial, integration time and mode
 * first, and reads the content only if that succeeds. The content fills parallel wavelength and
 * value arrays. Getters hand out copies, and instances compare by integration time, so a set of
 * spectra can be sorted.
 */
package lordano.utils.parse;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ImportIntensitySpectrum implements Comparable
{
  private static final Category logger = Category.getInstance(ImportIntensitySpectrum.class);

  public static final int MODE = 3;

  private float[] wavelengths = null;
  private float[] values;

  private String serNum = null;
  private double integrationTime;
  private String mode;

  public double getIntegrationTime()
  {
    return integrationTime;
  }

  /**
   * Maps the mode field of the file name: "HS" gives 1, "HDR" gives 0, and anything else or an
   * unparsed name gives -1.
   */
  public int getMode()
  {
    int md = -1;
    if(mode != null)
    {
      if("HS".equals(mode))
        md = 1;
      else if("HDR".equals(mode))
        md = 0;
    }

    return md;
  }

  public float[] getValues()
  {
    float[] vals = null;

    // Returns a copy, or null when nothing was parsed.
    if(values != null && values.length > 0)
    {
      vals = new float[values.length];
      System.arraycopy(values, 0, vals, 0, values.length);
    }

    return vals;
  }

  public float[] getWavelengths()
  {
    float[] wl = null;

    if(wavelengths != null && wavelengths.length > 0)
    {
      wl = new float[wavelengths.length];
      System.arraycopy(wavelengths, 0, wl, 0, wavelengths.length);
    }

    return wl;
  }

  public String getSerNum()
  {
    return serNum;
  }

  public float[] parseSpectrum(final File file)
  {
    float[] ret = null;

    // Cleared first, so a failed parse leaves no data from an earlier file.
    values = null;
    wavelengths = null;

    if(file != null )
    {
      if(file.exists())
      {
        if(parseFileName(FileReaderHelper.getName(file.getName())))
        {
          String content = FileReaderHelper.readFileToString(file);
          // Entries are '&'-separated. Each entry is split on commas when it has one and on
          // whitespace otherwise; its first two fields are the wavelength and the value.
          String[] items = StringUtils.split(content, "&");
          if(items != null && items.length > 0)
          {
            String[] valPair;
            int len = items.length;
            for(int i=0; i<len; i++)
            {
              if(StringUtils.contains(items[i], ','))
              {
                valPair = StringUtils.split(items[i], ',');
              }
              else
              {
                valPair = StringUtils.split(items[i]);
              }

              // ArrayUtils.add returns a new array one element longer on each call, starting from
              // null.
              wavelengths = ArrayUtils.add(wavelengths, (float)UtilsLeo.stringToDouble(valPair[0]));
              values = ArrayUtils.add(values, (float)UtilsLeo.stringToDouble(valPair[1]));
            }
          }
        }

      }
    }

    if(values != null && values.length > 0)
    {
      ret = new float[values.length];
      System.arraycopy(values, 0, ret, 0, values.length);
    }

    return ret;
  }

  /**
   * Splits the name on '_' and needs at least four fields: a serial, an integration time up to the
   * first 'm', an ignored third field, and a mode up to any '.'. E.g. "X1_4ms_5000_HS.csv" gives
   * serial X1, time 4.0 and mode HS. A second field without 'm' throws inside the try and yields
   * false.
   */
  private boolean parseFileName(String fileName)
  {

    // expected file name format, e.g. NQ51B0540_4ms_5000_HS.csv

    boolean isOK = false;
    try
    {
      String[] items = fileName.split("_");
      if(items != null && items.length >= 4)
      {
        serNum = items[0];

        int ind = items[1].indexOf('m');
        integrationTime = UtilsLeo.stringToDouble(items[1].substring(0, ind));

        //set intensity mode
        if(items[3].indexOf('.') != -1)
        {
          mode = items[3].substring(0, items[3].indexOf('.'));
        }
        else
        {
          mode = items[3];
        }

        isOK = true;
      }
    }
    catch(Exception e)
    {
      logger.error("Problem in parsing file name", e);
    }

    return isOK;
  }

  /**
   * Manual run that parses one fixed file and logs how many values it holds.
   */
  public static void main(String[] args)
  {
    Handler.instance().configureLog();

    File file = new File("E:\\ellipsometry\\Development\\SpectrometerNIR\\" +
      "CorrectionTest\\HS_intensity\\NQ51B0540_4ms_5000_HS.csv");

    ImportIntensitySpectrum imp = new ImportIntensitySpectrum();
    float[] data = imp.parseSpectrum(file);
    logger.info("Data length="+data.length);
  }

  /**
   * Orders by integration time ascending, e.g. 4 before 10; o must be an ImportIntensitySpectrum,
   * or the cast throws ClassCastException.
   */
  @Override
  public int compareTo(Object o)
  {
    int ret = 1;

    if(integrationTime < ((ImportIntensitySpectrum)o).getIntegrationTime())
    {
      ret = -1;
    }
    else if(integrationTime == ((ImportIntensitySpectrum)o).getIntegrationTime())
    {
      ret = 0;
    }

    return ret;
  }
}
