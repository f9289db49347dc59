/*
 * Creates one shared TFConfig lazily and fills it from an ini file the first time getConfig is
 * called. Later calls return the same object whatever name is passed, until kill clears it. If the
 * file is missing, the user is asked to choose one, and a failed load keeps the default values and
 * shows a warning popup.
 */
package lordano.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import lordano.utils.Handler;

public class TFConfigMgr
{
	private static TFConfigMgr instance = null;
	private TFConfig config  = null;
	
	private TFConfigMgr() {}
	
	public static TFConfigMgr instance()
	{
		// The instance is created on the first call, and the class lock keeps concurrent first
		// calls from each building one.
		if (instance == null)
		{
			synchronized(TFConfigMgr.class)
			{
				if (instance == null)
				{
					instance = new TFConfigMgr();
				}
			}
		}
		return instance;
	}
	
	public void kill()
	{
		// Clears both the configuration and the singleton, so the next instance() and getConfig
		// calls build and load new objects.
		config = null;
		instance = null;
	}
	
	public TFConfig getConfig(String name)
	{
        String m_initDir   = "";
        File m_initFile;
		if (config == null)
		{
			config = new TFConfig();
			try
			{
				// No file has been read yet, so initDir comes from the defaults, USER_DIR/init,
				// and the first lookup is USER_DIR/init/name. If the lookup throws, the empty
				// string is kept.
				m_initDir = config.getValue("initDir");
			}
			catch (Throwable ex)
			{
				// No path
				System.out.println(ex.toString());
			}
			m_initFile = new File(m_initDir,name);
			
			if (!loadConfigFile(m_initFile))
			{
				Handler.instance().popMessage(new String[] {
					"Error Reading Configuration File " + m_initFile.getPath(),
					"Configuration file may be empty or corrupted",
					"Default values will be used to initialize the program",
					"Please use Customization dialog to set configuration file"
				}, "Configuration File Warning", "warning");
			}
		}
		return config;
	}
	
    private boolean loadConfigFile(File configFile)
    {
        // Becomes false when opening the chosen file or reading its properties fails.
        boolean success = true;
        File fs = null;
        
        if (!configFile.exists())
        {
        	System.out.println("getting directory from the FileDialog");
        	Handler.instance().popMessage(new String[] {
        		"Configuration File " + configFile.getPath() + " is not found ",
        		"Configuration file should be in the \\init subdirectory of the installation home",
        		"Browse to select Configuration file LordaNo.ini"
        	}, "Configuration File Warning", "warning");
        	// The file chosen in the dialog replaces the missing one; its directory becomes
        	// initDir once it loads.
        	fs = Handler.instance().getFile(configFile.getPath(), "Initialization File Load", "ini");
        }
        else
        	fs = configFile;
        if (fs.canRead())
    	{
			FileInputStream fstream;

            try
            {
				fstream = new FileInputStream(fs);
				// loadProperties closes the stream after a successful read.
				config.loadProperties(fstream);
				System.out.println("properties are loaded");
				String path = fs.getPath();
	            // Stores the directory of the chosen file, trailing separator included, e.g.
	            // "/a/init/LordaNo.ini" becomes "/a/init/"; indexOf finds the first occurrence, so
	            // a directory containing the file name yields a shorter prefix.
	            config.put("initDir", path.substring(0, path.indexOf(fs.getName()))); 
			} 
            catch (FileNotFoundException e)
			{
				success = false;
			}
            catch (ExcpConfigIOError e)
            {
            	success = false;
            }
    	}
        else
        {
        	Handler.instance().popMessage(new String[] {
        		"Error reading Configuration file " + fs.getPath(),
        		"You don't have a permission to read this File or it may be corrupted",
        		"Default values will be used to initialize the program"
        	}, "Configuration File Warning", "warning");
        }
        return success;
    }

}
