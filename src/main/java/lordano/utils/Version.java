/*
 * Holds the build date and release label as static fields and turns them into a java.util.Date, a
 * six-digit month-day-year string, and a description that places a fixed build banner before the
 * stored change history. The date fields are public and mutable, so any code that changes them
 * before a call alters what these methods return. VersionSerTool copies these fields into a
 * VersionId.
 */
package lordano.utils;

import java.io.Serializable;
import java.util.Date;

public class Version implements Serializable{

    /**
     * Stored as years since 1900 because the Date(int,int,int) constructor used by getBuildDate
     * expects that offset; getBuildString adds 1900 back.
     */
    public static int Year = 2024-1900;
    /**
     * Zero-based, as java.util.Date counts months, so getBuildString adds one before printing it.
     */
    public static int Month = 3;
    /**
     * Day of the month, one-based, used as is by both getBuildDate and getBuildString.
     */
    public static int Day = 23;
    /**
     * Returned unchanged by getVersion; it is not derived from the date fields.
     */
    public static final String version = "5.5";
    /**
     * Release notes with Constants.SEPARATOR between entries; only Description reads this text,
     * appending it after its banner.
     */
    final private static String changeHistory="Version 04232024"+
    Constants.SEPARATOR+" Added Modbus convience commands "+ 
    " to"+
    						"1. change the calculation propertiews during the "+
    						" the PLC calcualtion updateCalculationPropertiesPLC"+
    						"+ Constants.SEPARATOR2. Convenience functions getThicknessFloat and"+
    						" getIntTimeMicrosec"+
    						Constants.SEPARATOR+"Version 04052024"+Constants.SEPARATOR+
    	    "1. Fixed Modbus command: getRawDataFloats() and getRawData(),"+
    	    " it was returning amplitude instead of intensity"+
    	    "2. Added Modbus command calculateData. to enable sending measured data for calculation option"+	
    	    "Version 04052024"+Constants.SEPARATOR+"Update ModbusServerHandler and TCPServerPLC Handler"+Constants.SEPARATOR
    	  + "to support new features in the Modbus interface"+Constants.SEPARATOR
    	  +"Version 01282024"+Constants.SEPARATOR+"Added support for calculation algorithm option attached to recipe"+
    	  Constants.SEPARATOR+"to ModbusServerHandler"+
    	  Constants.SEPARATOR+
    	  "Added default termination true"+
    	  " to Spectrometer Client properties. This enables TCP connections without properties file"+Constants.SEPARATOR+
    		"Version 11142023"+Constants.SEPARATOR
          		+"Added correction for CMOS detector with the dark"+
          		" pixels- excluded display of dark signal"+Constants.SEPARATOR+
          		"Version 09232023"+Constants.SEPARATOR+
          		"1. Added support for multiple USB spectrometer"+Constants.SEPARATOR+
          		"2. Enable removing/ adding of spectrometers from the configuration"+
          		Constants.SEPARATOR+"this allows"+
          		" the use of only selected connected spectrometers for the measurement"+Constants.SEPARATOR+
          		"3. Supports assignment of the measured parameters to specific"+
                 " spectrometer in Hardware configuration"+Constants.SEPARATOR+ 		  
          		"Software can automatically match spectrometer based on the measurement defined in the"+
               " measurement recipe"+Constants.SEPARATOR+
          		
        		"Version 04282023"+Constants.SEPARATOR+
               "Added automatic reconnect for TCP connection "+
          		Constants.SEPARATOR+
          	"It is added to Signal Monitor and TFC server"+ 
              Constants.SEPARATOR+
            "If connection is lost - software tries to reconnect and reset "+
               "original conditions"+Constants.SEPARATOR+
            "It works with benign timeout disconnects and "+
               "FPGA board reset  "+Constants.SEPARATOR+
              "Version 01112023"+Constants.SEPARATOR+
              "Corrected bug in the Modbus server that caused"+
                " leak of the GDI objects"+Constants.SEPARATOR+
                "The problem was in the OptimizationCntl thata was launching"+
                " claultion monitor updated w/o checking headless mode"+Constants.SEPARATOR+ 	
                "Additional chnages were made to lighten repeated"+
                " measurements in Modbus mode"+Constants.SEPARATOR+ 	
                "Version 08072022"+Constants.SEPARATOR+
                "SPI setting  of the intensity in the Flash lamp -fixed bug"+
                "Version 02052022"+Constants.SEPARATOR+
    "1. Updated LookAndFeel with Windows LookAndFeel "+
               " and added "+Constants.SEPARATOR+
    "Support for Asian characters display e.g. use in the text fields"+
               Constants.SEPARATOR+
    "LookAndFeel library is updated with the new version "+Constants.SEPARATOR+
    "2.Added backup service that automatically backup current cache every 10 min"+
    Constants.SEPARATOR+
               "Cache includes all the measured data that is used in the measurement history"+
               " and cached filmstacks"+Constants.SEPARATOR+"Cache name included the date"+
               Constants.SEPARATOR+"Cache file can be retrieved in the next session by selecting Data/ Backup"+
               Constants.SEPARATOR+"Backup is "+
               " enabled automatically for hardware integrated software"+
               " - standalone software does not use backup"+
               Constants.SEPARATOR+
               "Backup is activated after the first measurement"+
               " (simpole raw data acquisition without calculation excluding) ";
    				
   
    /**
     * Uses the deprecated three-argument Date constructor, which adds 1900 to the year and takes a
     * zero-based month; the time of day is midnight in the default time zone.
     */
    public static Date getBuildDate(){
        return new Date(Year,Month,Day);
    }
    
    
    public static String getBuildString(){
        // Restores the full year, then keeps characters two and three, so a year field of 100
        // gives "2000" and then "00"; substring needs the year to have at least four digits.
        String str = String.valueOf(1900+Year);
        str = str.substring(2,4);
       
        String month;
          // Shifts the zero-based month to calendar numbering and pads it to two digits, so Month
          // 8 prints as "09" and Month 11 as "12".
          if ((Month+1) < 10)
             month = "0" + String.valueOf(Month+1);
           else
             month = String.valueOf(Month+1);
           
        String day;
           // Pads single-digit days with a leading zero, so the result has six characters when the
           // year has four digits.
           if (Day < 10)
              day = "0" + String.valueOf(Day);
           else
              day = String.valueOf(Day);
        
           return month + day + str;
    }
    
    public static String getVersion(){
       return version;
    }
    
    /**
     * Builds the text anew on each call: a separator, a star rule, a fixed build-ID line, the
     * change history, then a closing star rule and separator.
     */
    public static String Description(){
    	final String VersionDescription=
   		  Constants.SEPARATOR+"********************************"+Constants.SEPARATOR+
    	      "BUILD-ID:04232024"+Constants.SEPARATOR+
   				changeHistory+
   		    "************************************"+Constants.SEPARATOR;
        return VersionDescription;
    }
   }
