/*
 * Wraps the AvantesLib native calls behind the AdapterIO interface for one spectrometer. The
 * constructor initialises the device and reports what it found through Handler. It then builds the
 * mes_conditions element from the default timing and boxcar arrays and prepares pixel selection on
 * channel 0. setMesConditions reads that same element format back into the arrays. measure uses
 * the arrays to start a scan, poll until it completes and fetch the scope data. closeSpectrometer
 * releases the library through AVS_Done.
 */
package lordano.io;

import java.util.Map;

import org.jdom.Element;

import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Adapter for the Avantes spectrometer driven through AvantesLib. The constructor opens the
 * device, so building an instance fails with LordaNoException when no hardware answers.
 */
public class AvantesAdapter extends AvantesLib implements AdapterIO
{
  private static org.apache.log4j.Category logger=org.apache.log4j.Category.getInstance("lordano.io.AvantesAdapter");
  public static String PROPERTY_COEFFICIENTS="coeff";
  /**
   * Two entries: index 0 is the boxcar pixel average sent to AVS_SetSmoothing, index 1 is 1 when
   * dark correction is on and 0 when off.
   */
  private short[] boxcarSettings ;
  /**
   * Two entries: index 0 is the integration time and index 1 the number of averages, both passed
   * to AVS_Measure; their product is the wait before polling starts.
   */
  private short[] timingSettings;
  /**
   * Upper bound on how long measure keeps retrying AVS_GetScopeData after the scan is reported
   * finished.
   */
  private static long scopeTimeoutMillis=10*1000L;
  /**
   * XML copy of the settings; setMesConditions replaces it only after every value has parsed.
   */
  private Element mesConditions;
  /**
   * Stored by initSpecChannel and reported by getChannelIndex; the library calls in this class
   * pass channel 0 directly.
   */
  private byte channelIndex;
  private double[] backgroundReference;

  public  AvantesAdapter()
  {
    // default parameters
    timingSettings= new  short[2];
    timingSettings[0]=20;
    timingSettings[1]=1;
    boxcarSettings= new short[2];
    boxcarSettings[0]=0; //box car averaging
    boxcarSettings[1]=1; //dark correction
    int ret ;
    // A negative return is a failure; 0 is treated as USB and a positive value as the COM port
    // number shown in the message.
    if( ( ret=this.AVS_Default_Init())>=0)
    {
      String   ret_str_avantes = "USB";
      if( ret > 0 )
        ret_str_avantes= "COM"+String.valueOf(ret);
      short[] numberPixels = new short[1];
      numberPixels[ 0 ] = 0;
      logger.info("calling AVS_GetNumPixels)");
      this.AVS_GetNumPixels( numberPixels);
      byte[] detectorType = new byte[1];
      char[] detectorName = new char[20];
      this.AVS_GetDetectorType( detectorType, detectorName );
      byte[] serialNumber = new byte[10];
      this.AVS_GetSerialNumber( serialNumber);
      String[] message = new String[4];
      message[0]="Avantes spectrometer found at port: "+ret_str_avantes ;
      message[1]= "Detector type: " + detectorType[0] +
             " Name: " + UtilsLeo.cleanCharArray(detectorName);
      message[2] ="Number Pixels= "+String.valueOf(numberPixels[0]);
      message[3]= "Serial Number "+ UtilsLeo.cleanCharArray((new String(serialNumber)).toCharArray());
      Handler.instance().popMessage(message,"Spectrometer found","info");
      //add measurement condition
      mesConditions=new Element("mes_conditions");
      mesConditions.addContent(new Element("integration_time").setText(String.valueOf(timingSettings[0])));
      // This writes the boxcar pixel average (boxcarSettings[0]) under the boxcar tag.
      // setMesConditions reads that tag back into boxcarSettings[0].
      mesConditions.addContent(new Element("boxcar_pixel_average").setText(String.valueOf(boxcarSettings[0])));
      mesConditions.addContent(new Element("number_averages").setText(String.valueOf(timingSettings[1])));
      mesConditions.addContent(new Element("channel").setText(String.valueOf("0")));
      // Pixel selection must succeed for the adapter to be usable, so a failure aborts
      // construction with an exception.
      if(! prepareMeasurement((byte)0))
      {
        throw new LordaNoException("Avantes Adapter","Problem preparing the measurement","");
      }
      logger.info("AvantesAdapter is created");
    }
    else
    {
      String[] message= new String[4];
      message[0]="Avantes Spectrometer is not found";
      message[1]="Please make sure that it is properly connected to communication port";
      message[2]="If you are using USB port - it should be a hub to power spectrometer";
      message[3]="Return code= "+String.valueOf(ret);
      Handler.instance().popMessage(message,"No Hardware found","wanring");
      throw new LordaNoException("Hardware not found","Problem code= "+String.valueOf(ret),"");
    }

  }
  public double getTotalWaitTime()
  {
    double  waitTime=0;
    if( timingSettings != null && timingSettings.length > 0 )
    {
      // The two shorts are multiplied in int, so the product cannot overflow; with the defaults 20
      // and 1 the result is 20.
      waitTime = timingSettings[0] * timingSettings[ 1 ];
    }
    return waitTime;
  }
  public double getActualIntegrationTime()
  {
    return timingSettings[0];
  }
  public void setDarkCurrentCorrection(boolean bool)
  {
    // Only updates boxcarSettings[1], which hasDarkCurrentCorrection reads back; no library call
    // is made here.
    boxcarSettings[1] = (short)( bool? 1: 0)  ;
  }
  public boolean hasDarkCurrentCorrection()
  {
    if( boxcarSettings[1] == 1)
      return true;
    else
      return false;

  }
  public void initSpecChannel(int spectrometers, int adapterInstance)
  {
      //not necessary  for Avantes
  }
  public void initSpecChannel(String spectrometerID, int channel)
  {
    // Narrowing to byte keeps the low eight bits, so channel 128 becomes -128.
    channelIndex=(byte)channel;
  }
  public int getChannelIndex()
  {
    return channelIndex;
  }
  public String getSerialNumber()
  {
    return "";
  }
  public Map getSpectrometersAndChannels()
  {
    return null;
  }
  public boolean isInteractive()
  {
    return false;
  }
  public boolean  closeSpectrometer()
  {
    boolean ok=true ;
    try
    {
      this.AVS_Done();
    } catch(Throwable e)
    {
      logger.error("Problem closing spectrometer connection");
      ok=false;
    }
    return ok;
  }
  /**
   * Reads the channel's start and end pixel and selects that range, retrying after one-second
   * pauses until it succeeds or 20 retries have run (21 attempts in all). A return of -1000
   * triggers AVS_Init(0) before the next try. The result is true only when the last return code is
   * 0. If the pixel range cannot be read, no selection is attempted and false is returned.
   */
  protected boolean prepareMeasurement(byte channel)
  {
    boolean ok=true;
    logger.info("Setting measurement conditions");
    short[] startPixel= new short[1];
    short[] endPixel= new short[1];
    int ret=0;
    try
    {
      if((ret=this.AVS_GetStartStopPixel(channel,startPixel,endPixel))==0)
      {
        logger.info("start pixel= "+startPixel[0]+" end pixel= "+endPixel[0]);
        int i=0;
        while((ret=this.AVS_SetPixelSelection(channel,startPixel[0] , endPixel[0]))!=0 && i<20)
        {
           logger.info("set selection, return= "+ret);
           if(ret==-1000)
           {
             this.AVS_Init(0);
           }
           Thread.currentThread();
           Thread.sleep(1000);
           i++;
        }
        // Runs after the loop whatever the selection result; ok still depends on ret from the last
        // selection attempt.
        this.AVS_CorrectDynamicDark(true,(short)100);
      }

     } catch(Exception e)
    {
      logger.error("Problem prepare measurement",e);
    }
    if(ret!=0)
    {
      ok=false;
    }
    return ok;
  }
  protected void setPixelRange(short startPixel, short endPixel)
  {
    logger.info("Setting pixel range");
    int ret=this.AVS_SetPixelSelection((byte)0,startPixel,endPixel);
    logger.info("Pixel selection ; return= "+ret);
  }

  public Object getProperties (String ID)
  {
    return null;
  }
  /**
   * The argument sets the length of both arrays and the number of values copied. A scan is started
   * with the current timing, followed by a sleep of integration time times averages in
   * milliseconds (20 × 1 = 20 with the defaults). The code then polls every 100 ms while
   * AVS_PollScan returns 0. After that it retries AVS_GetScopeData once a second until it returns
   * 0 or scopeTimeoutMillis passes. On any failure the zero-filled array is still returned.
   */
  public float[] measure( int channel)
  {
    logger.info("Measurement  entered");
    int status=0;
    double[] spec_a;
    spec_a=new double[channel];
    float[] spec=new float[channel];
    // Widening to long first makes the product long.
    long waitTime= ((long)timingSettings[0])* timingSettings[1];
    if((status=this.AVS_Measure(timingSettings[0],timingSettings[1]))==0)
   {
      logger.info("Measurement started");
      try
      {
        Thread.currentThread();
        Thread.sleep(waitTime);
        while((status=this.AVS_PollScan())==0)
        {
          Thread.currentThread();
          Thread.sleep(100L);
        }
        boolean needTry=true;
        long timeStartMillis=System.currentTimeMillis();
        while(needTry)
        {
          if((status=this.AVS_GetScopeData((byte)0,spec_a))==0)
          {
             for(int i=0;i<channel;i++)
             {
               logger.info(i+" , data= "+spec_a[i]);
                spec[i]=(float)spec_a[i];
             }
             needTry=false;
          } else // result not ready
          {
            logger.info("Scope Data problem need to try again, return = "+status);
            long currentTimeMillis;
            if((currentTimeMillis=System.currentTimeMillis())-timeStartMillis<scopeTimeoutMillis)
            {
               Thread.currentThread();
               Thread.sleep(1000);
            } else
            {
              needTry=false;
              logger.warn("Problem getting scope data-need to stop");
            }
          }
        }

      }catch(Exception e)
      {
        logger.error("Problem with polling thread");
      }
    }
    return spec;
  }
  public float[][] measureChannels()
  {
    //not implemented yet
    return null;
  }

  public Element getMesConditions()
  {
    return mesConditions;
  }
  /**
   * A null element is ignored and reports true. Only a changed boxcar value triggers
   * AVS_SetSmoothing on channel 0. On a NumberFormatException the method returns false, but values
   * parsed before the bad tag keep their new settings, and mesConditions is not replaced.
   */
  public boolean setMesConditions(Element element)
  {
    boolean ok=true;
    if(element !=null)
    {
      try{
        String tmp=element.getChildTextTrim("integration_time");
        // The cast truncates a decimal value, so 20.7 becomes 20.
        timingSettings[0]=(short)UtilsLeo.stringToDouble(tmp);
        tmp=element.getChildTextTrim("number_averages");
        timingSettings[1]=Short.parseShort(tmp);
        tmp=element.getChildTextTrim("boxcar_pixel_average");
        short boxcar=Short.parseShort(tmp);
        if(boxcarSettings[0]!=boxcar )
        {
          boxcarSettings[0]=boxcar;
          this.AVS_SetSmoothing((byte)0,boxcarSettings[0],(byte)0);
        }
        mesConditions=element;
      } catch(NumberFormatException nfe)
      {
        logger.error("Problem setting measurement conditions",nfe);
        ok=false;
      }
    }
    return ok;
  }
  public void setProperties (String  ID, Object props)
  {
  }
  public int getNumberSpectrometers()
  {
    return 1;
  }
  public boolean isBackCorrectionRequired()
  {
    return false;
  }
  /**
   * Manual run that opens the device, logs five wavelength coefficients from channel 0, takes
   * three measurements of 1619 values and releases the library.
   */
  public static void main(String[] args)   //Just for testing
  {
    Handler.instance().configureLog();
    Handler.instance().setLookFeel();
    logger.info("Started Avantes Adapter");
    AvantesAdapter ta=new AvantesAdapter();
    logger.info("getting coefficients");
    float[] coef=new float[5];
    ta.AVS_GetWLCoef((byte)0,coef);
    for(int i=0;i<5;i++)
    {
       logger.info("coef[ "+i+"]= "+coef[i]);
    }

    for(int i=0;i<3;i++)
    {
      logger.info("Measuring = "+i);
      logger.info("Now measuring");
      ta.measure(1619);
    }
    ta.AVS_Done();
  }
  public boolean isSupportSensitivityMode()
  {
     return false;
  }
  public boolean setSensitivityMode(int mode)
  {
    return false;
  }
  public int getSensitivityMode()
  {
    return 1;
  }
  public String[] getAvailableModes()
  {
    return null;
  }
  public void setBackgroundReference(double[] background)
  {
    // Copied so later changes to the caller's array do not reach the stored reference.
    backgroundReference=new double[background.length];
    System.arraycopy(background,0,backgroundReference,0,background.length);
  }
  public boolean setTimeout(int timeout)
  {
    return false;
  }
  public boolean hasNonLinearityCorrection()
  {
    return true;
  }
//end class
}
