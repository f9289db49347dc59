/*
 * Builds a table of built-in defaults, including an updater location chosen by the running
 * operating system, then overlays any values found in a properties file in the init folder under
 * the user directory. Callers read settings through getProperty, which prefers the file's value
 * and otherwise falls back to the default. All loading happens in the constructor, so a new
 * instance is ready to query at once.
 */
package lordano.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.SystemUtils;

import lordano.utils.Constants;

/**
 * Contains configuration info and URLs
 * 
 */
public class ApplicationConfig
{
	/**
	 * These are keys into the property table. Their default values are assigned in the
	 * constructor, and an entry with the same key in the configuration file overrides any of them.
	 */
	public final static String APPLICATION_NAME="Name";
	public final static String SPLASH_NAME="Splash";
	public final static String WEB_UPDATE="web";
	
	public final static String LOG_CONFIG="log";
	public final static String LICENSE="license";
	public final static String COMPANY="Company";
	public final static String DESCRIPTION="Name_Description";
	public final static String FRAME_ICON="frame_icon";
	
     /**
      * Built once when the class is initialized, as the init folder under Constants.USER_DIR
      * joined with the platform separator.
      */
     private static final String CONFIG_FILE=Constants.USER_DIR+File.separator+"init"+File.separator+"TFC.properties";
     /**
      * Ends with a separator, so a file name can be appended directly.
      */
     public static final String INIT_DIR=Constants.USER_DIR+File.separator+"init"+File.separator;

     public final static String UPDATE_INSTALLER="up_installer_location";
     
    /**
     * Holds the values read from the file, with the defaults table behind them as a fallback
     * layer.
     */
    private final Properties properties;
    
    /**
     * Loads the basic properties and then
     * tries to load the configuration file parameters.
     *
     */
    public ApplicationConfig()
    {
        Properties defaults=new Properties();
        defaults.setProperty(APPLICATION_NAME,"TFCompanion");
        defaults.setProperty(DESCRIPTION,"Thin-film Measurement & Data analysis (C)2001-2024 Acme Optics, Inc.");
        defaults.setProperty(SPLASH_NAME,"splash.jpg");
        defaults.setProperty(WEB_UPDATE,"https://www.acme-optics.example/html/download/update/update.zip");
 
        String installerLocation="https://www.acme-optics.example/html/download/Installers/InstData/";
        
        // Only the trailing file path differs by platform. An operating system that is none of
        // Windows, Linux or macOS gets the Java archive variant.
        if (SystemUtils.IS_OS_WINDOWS) 
        {
            installerLocation += "Windows/updater/TFCUpdater.exe";
        }
        else if (SystemUtils.IS_OS_LINUX)
        {
            installerLocation += "Linux/updater/TFCUpdater.bin";
        }
        else if (SystemUtils.IS_OS_MAC_OSX)
        {
            installerLocation += "MacOSX/updater/TFCUpdater.zip";
        }
        else
        {
            installerLocation += "Java/updater/TFCUpdater.jar";
        }

        defaults.setProperty(UPDATE_INSTALLER,installerLocation);        
        
        defaults.setProperty(LOG_CONFIG,"log_config.properties");
        defaults.setProperty(LICENSE,"TFLicense.htm");
        defaults.setProperty(COMPANY,"Acme Optics,Inc.");
        defaults.setProperty(FRAME_ICON,"lordano_ico_frame.gif");
        
        // Passing the defaults to the constructor keeps them as a separate fallback instead of
        // copying them in. Keys loaded from the file then replace defaults without erasing the
        // ones the file leaves out.
        properties=new Properties(defaults);
        // The returned flag is not used here, so a missing or unreadable file leaves the instance
        // working on defaults alone.
        loadProperties();
    }
    
    /**
     * Loads the configuration file from the init directory
     * on top of the default properties.
     *
     */
    private boolean loadProperties()
    {
        // Stays true when the file simply does not exist; only an IOException while reading turns
        // it false.
        boolean result=true;
        File file=new File(CONFIG_FILE);
        
        try
        {
            if (file.exists())
            {
                properties.load(new FileInputStream(file));
                 
               System.out.println("Properties are loaded");
            }
            else
            {
                System.out.println("File is not found");
            }
        }
        catch(IOException e)
        {
            result=false;
            System.out.println("Can NOT read Configuration file ");
        }
        return result;
    }
    
    /**
     * Returns the file's value for the key, else the default, else null when neither defines it.
     */
    public String getProperty(String name)
    {
        return this.properties.getProperty(name);
    }
    
     /**
     * Test case - just run this as an Application
     */
   public static void main(String[] args) 
   {
      ApplicationConfig config=new ApplicationConfig();
      System.out.println("Application= "+config.getProperty(ApplicationConfig.APPLICATION_NAME));
      System.out.println("Splash= "+config.getProperty(ApplicationConfig.SPLASH_NAME));
      System.out.println("Web= "+config.getProperty(ApplicationConfig.WEB_UPDATE));
      
   }
}
