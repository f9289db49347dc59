package lordano.utils.config;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.io.SwitchController;

/**
 * Initializes a plugin by its name; plugins whose name starts with "Switch" look for the sensor port
 */
public class PluginInit implements Runnable {
	private String pluginName;
	private static final Category logger = Category.getInstance("PluginInit");
	
	/********************************************************************************************/
	/*	Class constructor	Class constructor	Class constructor	Class constructor			*/
	/********************************************************************************************/
	
	public PluginInit(String pluginName){
		this.pluginName = pluginName;
	}
	
	/********************************************************************************************/
	/*	Class methods	Class methods	Class methods	Class methods	Class methods			*/
	/********************************************************************************************/
	
	/**
	 * Runs the plugin initializer
	 */
	public void run(){
		if (StringUtils.isNotBlank(pluginName)){
			// Only names beginning with "Switch", case-sensitive, do any work; all other plugins
			// are silently ignored.
			if (pluginName.startsWith("Switch")){
				boolean portFound = false;
				try {
					portFound = SwitchController.getInstance().findSensorPort();
				} catch (Throwable t) {
					logger.warn("Problem initializating plugin " + pluginName, t);
				} finally{
					// Runs after a caught failure as well, so an exception is logged both as a
					// warning with its trace and as a failed initialization.
					if (portFound){
						logger.info("Plugin " + pluginName + "  was initialized successfully");
					} else {
						logger.warn("Plugin " + pluginName + "  PROBLEM initializing");
					}
				}
			} 
		}
	}
	
}
