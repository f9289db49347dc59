/*
 * Adapts the AvantesUSB2Lib calls to AdapterIO for USB spectrometers, working on one channel
 * selected by index. Initialization is lazy: setMesConditions, getProperties and
 * getSpectrometersAndChannels call initSpecChannel while the initialized flag is false.
 * initSpecChannel opens the library, activates the channel, reads its pixel range and pushes the
 * current settings through applyMeasConditions. measure starts a scan, polls for completion and
 * copies the scope data. getProperties describes the hardware as an hw_properties element that
 * includes a wavelength calibration.
 */
package lordano.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class AvantesAdapterUSB2 extends AvantesUSB2Lib implements AdapterIO
{
  private static org.apache.log4j.Category logger=org.apache.log4j.Category.getInstance("lordano.io.AvatesAdapterUSB2");
  private int  channelIndex=0;
  /**
   * Set by initSpecChannel once a spectrometer is opened and activated; it guards every lazy
   * initialization path and closeSpectrometer does not clear it.
   */
  private boolean initialized;
  private int boxcarPixelAverage;
  private volatile int numberAverages=1;
  private boolean darkCurrentCorrection=true;
  private int numPixels;
  protected org.jdom.Element m_currentMeasConditions;
  private static long   scopeTimeoutMillis=10*1000L;
  private static final String[] defaultCoefficients={"898.83","1.6585","-0.00019"};
  /**
   * Pixel range of the active channel, filled by getStartStopPix and passed to
   * AVS_setMeasConditions; both stay 0 until that call returns a pair.
   */
  protected int  m_startPix=0;
  protected int  m_endPix=0 ;
  private static final String[] sensitivityModes={"HIGH_DINAMIC_RANGE","HIGH_SENSITIVITY"};
  /**
   * Starts at 0 and changes only when the library accepts a new mode.
   */
  private int sensitivityMode;
  private double[] backgroundReference;
//constr
  public  AvantesAdapterUSB2()
  {
    super();
    loadLibraries();
  }
  /**
   * Sets the default settings and builds the element from them, so the fields and the element
   * agree at this point; no device call is made.
   */
  private void loadLibraries()
  {
    m_integrationTime=20;
    boxcarPixelAverage=0;
    numberAverages=10;
    darkCurrentCorrection=true;
    channelIndex=0;
    m_currentMeasConditions=new org.jdom.Element("mes_conditions");
    m_currentMeasConditions.addContent(new org.jdom.Element("integration_time").setText(String.valueOf(m_integrationTime)));
    m_currentMeasConditions.addContent(new org.jdom.Element("boxcar_pixel_average").setText(String.valueOf(boxcarPixelAverage)));
    m_currentMeasConditions.addContent(new org.jdom.Element("number_averages").setText(String.valueOf(numberAverages)));
    m_currentMeasConditions.addContent(new org.jdom.Element("channel").setText(String.valueOf(channelIndex)));
  }
  /**
   * Reads the three required tags, plus optional temp_correction, which sets dark correction, then
   * pushes everything to the device. Any Throwable, including a missing required tag or a failed
   * initialization, returns false. Fields parsed before the failure keep their new values.
   */
  public boolean setMesConditions(Element e)
  {
    boolean ok=true;
    if (e != null)
    {
      try
      {
        String tmp = e.getChildTextTrim( "integration_time" );
        m_integrationTime=(float)UtilsLeo.stringToDouble(tmp);
        tmp=e.getChildTextTrim("boxcar_pixel_average");
        boxcarPixelAverage=Integer.parseInt(tmp);
        tmp=e.getChildTextTrim("number_averages");
        this.numberAverages=Integer.parseInt(tmp);
        Element temp_cor ;
        if((temp_cor= e.getChild( "temp_correction" )) !=null)
        {
           tmp = temp_cor.getTextTrim();
          // Boolean.parseBoolean gives true only for "true" in any letter case, so text such as
          // "1" turns correction off.
          this.darkCurrentCorrection=Boolean.parseBoolean(tmp);
        }
        Element nl_cor ;
        if((nl_cor= e.getChild( "nl_correction" )) !=null)
        {
          tmp = nl_cor.getTextTrim();
          boolean enable=Boolean.parseBoolean(tmp);
        }
        // Before the first initialization applyMeasConditions runs initSpecChannel, which sets
        // initialized before it applies these values, so initialization is not re-entered.
        applyMeasConditions();

     }catch(Throwable ex)
      {
        logger.error("Problem setting measurement conditions to selected channel",ex);
        ok=false;
      }
    }
    return ok;
  }
  /**
   * Sends every setting for channelIndex in one call, then calls enableNLCorrection for the same
   * channel, so each settings change repeats that call.
   */
  private void applyMeasConditions()throws IOException
  {
    if(!initialized)
    {
      initSpecChannel(0,0);
      initialized=true;
    }
    AVS_setMeasConditions(channelIndex,(short)m_startPix,(short)m_endPix,
                m_integrationTime,this.numberAverages, this.darkCurrentCorrection,0, (short)this.boxcarPixelAverage );
    enableNLCorrection((byte)channelIndex);
  }
  /**
   * On a null result the previous range is kept and null is returned to the caller.
   */
  protected short[] getStartStopPix(int channel)
  {
    short[] pixels;
    if((pixels=AVS_GetStartStopPixel((byte)channel))!=null)
    {
      m_startPix=pixels[0];
      m_endPix=pixels[1];
    }
    return pixels;
  }
  /**
   * setMesConditions changes the fields but never stores its argument here, so this element keeps
   * the values it was built with.
   */
  public Element getMesConditions()
  {
    if(m_currentMeasConditions==null)
    {
      loadLibraries();
    }
    return m_currentMeasConditions;
  }
  /**
   * num_of_spectra sizes both arrays and is the count copied. The poll interval is averages ×
   * integration time, raised to at least 200 ms: the defaults 10 × 20 give 200. At most five
   * intervals are waited while AVS_pollScan returns 0, and only status 1 leads to fetching, which
   * is retried once a second until scopeTimeoutMillis. Failures are logged and the array is still
   * returned, zero-filled where no data arrived.
   */
  public float[] measure( int num_of_spectra)
  {
   int status;
   long waitTime;
   // The product is truncated to whole milliseconds by the cast.
   if( (waitTime=(long)(this.numberAverages*this.m_integrationTime))<200L)
   {
     waitTime=200L;
   }
   double[] spec_a = new double[ num_of_spectra ];
   float[] spec = new float[ num_of_spectra ];
   status = AVS_measure( channelIndex );
  if( status == 0)

  {
    try
    {
      int i = 0;
      while( ( status = AVS_pollScan ()) == 0 && i < 5 )
      {
        Thread.sleep( waitTime );
        i++;
      }
      if( status == 1 ){
        boolean needTry=true;
        long timeStartMillis=System.currentTimeMillis();
        while(needTry)
          {
            if((status=AVS_getScopeData( channelIndex, spec_a))==0)
            {
              for( int j = 0; j < num_of_spectra; j++)
              {
                spec[ j ] = (float)spec_a[ j ];
              }
              needTry=false;
            }
            else
            {
              System.out.println("Scope Data problem");
              logger.info("Scope Data problem need to try again, return = "+status);
              long currentTimeMillis;
              if((currentTimeMillis=System.currentTimeMillis())-timeStartMillis<scopeTimeoutMillis)
              {
                 Thread.sleep(1000);
              } else
              {
                needTry=false;
                logger.warn("Problem getting scope data-need to stop");
              }
          }
        }
      } else
      {
        logger.error("Problem with receiving the data with PollScan, error= "+status);
      }
    }
    catch( Exception ex )
    {
      logger.error( "Problem with polling thread" );
    }
  }
    return spec;

  }
  public float[][] measureChannels()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setProperties( String ID, Object value )
  {
     throw new UnsupportedOperationException( "Not supported yet." );
  }
  /**
   * sensorsCoefficients is filled in place, so the caller reads the device values from the same
   * array; it needs at least five entries.
   */
  private void addWavelengthCalibration(Element mainElement, float[] sensorsCoefficients)
  {
    org.jdom.Element  waveElem=new org.jdom.Element("wavelength_calibration");
    mainElement.addContent(waveElem);
    int ret;
    // Five coefficients are written when the device returns them. The fallback path writes each
    // entry of defaultCoefficients.
    if((ret=AVS_getWLCoef(channelIndex,sensorsCoefficients))==0)
    {
      for(int i=0;i<5;i++)
      {
        waveElem.addContent(new Element("coefficient").setText(UtilsLeo.trimDoubleToString(sensorsCoefficients[i],5)));
      }
    } else
    {
      //if coefficients are not available we will use default values
      for(int i=0;i<defaultCoefficients.length;i++)
      {
        waveElem.addContent(new Element("coefficient").setText(this.defaultCoefficients[i]));
      }
    }
  }
  /**
   * ID is ignored. If lazy initialization fails, only adapterID is written. Otherwise the element
   * gets calibration, pixel range, serial number without whitespace, pixel count and fixed limits.
   * min_variable and max_variable come from c0 + c1·p + c2·p² + c3·p³ at the start and end pixel;
   * with coefficients 200, 0.5, 0, 0 and pixel 100 that gives 250.00.
   */
  public Object getProperties( String ID )
  {
    Element element = new  Element("hw_properties" );
    if(!initialized)
    {
      try
      {
        initSpecChannel(0,0);
      } catch(IOException ioe)
      {
        logger.error("Problem initializing spectrometer",ioe);
      }
    }
    if(initialized)
    {
      float[] coefficients=new float[5];
      addWavelengthCalibration(element,coefficients);
      String serialNumber;
       short[] pixels;
      pixels=getStartStopPix(channelIndex);
      element.addContent(new Element("dark_pixels").setText(String.valueOf(m_startPix)));
      element.addContent(new Element("end_pixel").setText(String.valueOf(m_endPix)));
      String value=StringUtils.deleteWhitespace(serialNumber=getSerialNumber());
      element.addContent(new Element( "SerialNumber" ).setText(value));
      numPixels=AVS_getNumPixels(channelIndex);
      element.addContent( new Element("num_pixels" ).setText(String.valueOf(numPixels)));
      element.addContent(new Element( "max_intensity" ).setText("65536"));
      element.addContent(new Element( "min_time" ).setText("3"));
      element.addContent(new Element( "max_time" ).setText("10000"));
      org.jdom.Element  variableElem=new org.jdom.Element("variable");
      double variable=coefficients[0] +m_startPix * coefficients[1]+
                  coefficients[2]*m_startPix*m_startPix+
                  coefficients[3]*m_startPix*m_startPix*m_startPix;
      variableElem.addContent(new Element("min_variable").setText(UtilsLeo.trimDoubleToString(variable,2)));
      variable= coefficients[0] +m_endPix * coefficients[1]+
                  coefficients[2]*m_endPix*m_endPix+
                  coefficients[3]*m_endPix*m_endPix*m_endPix;
      variableElem.addContent(new Element("max_variable").setText(UtilsLeo.trimDoubleToString(variable,2)));
      element.addContent(variableElem);
    }
    String 	adapterNbr="8"; // reference number of the Avantes USB2 adapter
    element.addContent(new Element("adapterID").setText(adapterNbr));

    return( element );
  }


  /**
   * AVS_initSpectrometer returns the number of devices found, and a result of zero or less throws
   * IOException. An index not below that count returns quietly with initialized still false.
   * initialized is set before applyMeasConditions so that method does not call back in here. The
   * second argument is unused.
   */
  public void initSpecChannel( int channelIndex, int dummy ) throws IOException
  {
    int ret;
    if( !initialized )
    {
      if( ( ret = AVS_initSpectrometer( ( short ) 0 ) ) <= 0 )
      {
        throw new IOException( "Problem initializing USB spectrometer" );
      }
      if( channelIndex < ret )
      {
        String[] devices = AVS_getlistOfDevices( ret );
        AVS_activateSpectrometer( channelIndex );
        numPixels = AVS_getNumPixels( channelIndex );
        short[] pixels = getStartStopPix( channelIndex );
        this.channelIndex = channelIndex;
        initialized = true;
        applyMeasConditions();
      }
    }
  }
  /**
   * Ignores both arguments and initializes index 0 when not yet initialized.
   */
  public void initSpecChannel( String spectrometerID, int prevChannelIndex ) throws IOException
  {
    if(  !initialized )
    {
      initSpecChannel( 0, 0 );
    }
  }
  /**
   * Keys are device names with whitespace removed, or "Ava" when blank. Each maps to a one-entry
   * array holding that key plus its index in brackets: "Dev A" at index 1 gives "DevA" →
   * "DevA[1]". Returns null when no spectrometer is reported. Identical names overwrite earlier
   * entries. An initialization failure is logged and the count is still queried.
   */
  public Map getSpectrometersAndChannels()
  {
    Map map = null;
    if( !initialized )
    {
      try
      {
        initSpecChannel( 0, 0 );
      } catch( IOException ex )
      {
        logger.error( "Problem init Avantes spectrometer", ex );
      }
    }
    int numberOfSpectrometers = AVS_getNumberSpectrometers();
    if( numberOfSpectrometers > 0 )
    {
      String[] sArray;
      map = new HashMap();

      if( ( sArray = AVS_getlistOfDevices( numberOfSpectrometers ) ) != null && sArray.length > 0 )
      {
        String userFriendlyName="Ava";
        for( int i = 0; i < numberOfSpectrometers; i++ )
        {
          userFriendlyName = "Ava";
          if( StringUtils.isNotBlank(sArray[ i ] ) )
          {
            userFriendlyName = StringUtils.deleteWhitespace(sArray[ i ] );
          }
          String internalFriendlyName = userFriendlyName + "[" + String.valueOf( i ) + "]";
          map.put( userFriendlyName, new String[]
                  {
                    internalFriendlyName
                  } );
        }
      }
    }
    return map;
  }
  /**
   * Splits the bracket format built by getSpectrometersAndChannels: "DevA[1]" gives {"DevA", "1"}.
   * Without both brackets it gives {"AVA", "0"}, and blank input leaves both entries null. Each
   * bracket is found by its first occurrence, so ']' before '[' throws
   * StringIndexOutOfBoundsException.
   */
  public static String[] parseChannelInfo( String prettyNames )
  {
    String[] returnVal = new String[ 2 ];
    if( StringUtils.isNotBlank(prettyNames))
    {
      int openBracket;
      int closeBracket;
      if( ( openBracket = prettyNames.indexOf( '[' ) ) != -1  &&
      ( closeBracket = prettyNames.indexOf( ']' ) ) != -1  )
      {
        returnVal[ 0 ] = prettyNames.substring( 0, openBracket );
        returnVal[ 1 ] = prettyNames.substring( openBracket + 1, closeBracket );
      }
      else
      {
        returnVal[ 0 ] = "AVA";
        returnVal[ 1 ] = "0";
      }
    }

    return returnVal;
  }
  public boolean isInteractive(){return true;}
  public boolean  closeSpectrometer()
  {
    boolean success;
    int status;
    if((status=AVS_closeSpectrometer())
                == 0)
    {
     success=true;
    } else
    {
      success=false;
    }
    return success;
  }
  public int        getNumberSpectrometers(){return AVS_getNumberSpectrometers();}
  /**
   * Only a real change is pushed; applyMeasConditions may initialize the device first, and an
   * IOException is logged while the new flag stays set.
   */
  public void       setDarkCurrentCorrection(boolean value)
  {
    if( this.darkCurrentCorrection != value)
    {
        this.darkCurrentCorrection=value;
        try
        {
          applyMeasConditions();
        }catch (java.io.IOException ioe)
        {
          logger.error("Problem updating spectrometer",ioe);
        }
    }
  }
  public boolean    hasDarkCurrentCorrection(){
     return( darkCurrentCorrection );
  }
  public int        getChannelIndex(){return channelIndex;}
  public String     getSerialNumber()
  {
    String serialNumber;
    serialNumber=AVS_getSerialNumber(channelIndex);
    return serialNumber ;
  }
  public double     getTotalWaitTime(){ return this.m_integrationTime* numberAverages;}
  /**
   * Channels that support sensitivity modes report that background correction is needed.
   */
  public boolean    isBackCorrectionRequired()
  {
    return isSupportSensitivityMode();
  }
  public double     getActualIntegrationTime(){return m_integrationTime;}
  public boolean    isSupportSensitivityMode()
  {
    return hasSensitivityMode((byte)channelIndex);
  }
  public boolean    setSensitivityMode(int sensitivity)
  {
    boolean ok;
    // The library call answers SUCCESS (0) when the channel took the mode.
    if(ok=(setSensitivity((byte)channelIndex,sensitivity)==SUCCESS) )
    {
      sensitivityMode=sensitivity;
    }
    return ok;
  }
  public int        getSensitivityMode()
  {
    return sensitivityMode;
  }
  public String[]   getAvailableModes()
  {
    return this.sensitivityModes;
  }
  public void       setBackgroundReference(double[] reference)
  {
    backgroundReference=new double[reference.length];
    System.arraycopy(reference,0,backgroundReference,0,reference.length);
  }
   /**
    * Manual run that initializes index 0 and prints device data and properties. It reapplies the
    * default conditions, measures six times over end − start + 1 pixels, and closes the device in
    * finally even after a failure.
    */
   public static void main(String[] args)
    {
      Handler.instance().configureLog();
      Handler.instance().setLookFeel();
      logger.info("Starting Avantes Adapter");
      AvantesAdapterUSB2  usbAdapter=null;
      try
      {
        usbAdapter  = new AvantesAdapterUSB2();
        usbAdapter.initSpecChannel(0,0);
        int number=usbAdapter.getNumberSpectrometers();
        System.out.println("Number spectrometers= "+number);
        System.out.println("Start pix= "+usbAdapter.m_startPix + " Stop pix= "+ usbAdapter.m_endPix);
        String serialNum= usbAdapter.getSerialNumber();
        System.out.println("S.N="+serialNum);
        Element element=(Element)usbAdapter.getProperties(null);
        System.out.println(element.toString());
        usbAdapter.setDarkCurrentCorrection(true);
        usbAdapter.setMesConditions(usbAdapter.m_currentMeasConditions);
        int numberPixels;
        numberPixels=usbAdapter.m_endPix-usbAdapter.m_startPix+1;
        float[] response;
        for(int i=0;i<6;i++)
        {
          System.out.println("Measuring: "+i+ " time");
          if(i==4)
          {
            System.out.println("Test point");
          }
          if((response=usbAdapter.measure(numberPixels))!=null)
          {
            Thread.sleep(1000);
          }
        }
      } catch(Exception e)
      {
        System.out.println("Problem with Avantes spectrometer");
        e.printStackTrace();
      }finally
      {
        if(usbAdapter!=null)
        {
          if(usbAdapter.closeSpectrometer())
          {
            System.out.println("Cloased successfully");
          } else
          {
            System.out.println("Problem closing spectrometer");
          }
        }
      }


      System.out.println("test point");
    }

  public boolean setTimeout(int timeout)
  {
    return false;
  }

  /**
   * Reads the library's current state for channelIndex rather than a stored flag.
   */
  public boolean hasNonLinearityCorrection()
  {
    return isNLEnabled((byte)channelIndex);
  }

// end of class
}
