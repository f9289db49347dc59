package lordano.utils.config;

import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

/**
 * Describes a plugin, as parsed from its XML descriptor, and executes it
 */
public class PluginDetails {
	private static Category logger = Category.getInstance("lordano.utils.config.PluginDetails");
	
	private String name;
	private String type;
	private String executableClass;
	/**
	 * Left null when the descriptor omits constructor_parameters; that null is passed straight to
	 * getInstanceFull.
	 */
	private Boolean constructorParameters;
	private String description;
	private String actionCommand;
	private JMenuItem menuItem;
	private String topMenu;
	private double version;
	private String dependency;
	private float minJavaVersion;
	
	/********************************************************************************************/
	/* 	Class constructor 	Class constructor 	Class constructor 	Class constructor 			*/
	/********************************************************************************************/
	
	public PluginDetails(String name, String actionCommand){
		this.name = name;
		this.actionCommand = actionCommand;
		this.version = 1.0;
		this.minJavaVersion = 1.4f;
	}
	
	/********************************************************************************************/
	/* 	Class methods 	Class methods 	Class methods 	Class methods 	Class methods 	Class methods 	*/
	/********************************************************************************************/

	/**
	 * Gets the action command
	 * 
	 * @return
	 */
	public String getActionCommand(){
		return this.actionCommand;
	}

	/**
	 * Gets the dependency of this plugin
	 * @return
	 */
	public String getDependency() {
		return dependency;
	}

	/**
	 * Gets the version of this plugin
	 * @return
	 */
	public double getVersion() {
		return version;
	}

	/**
	 * Gets the name of the plugin
	 * 
	 * @return
	 */
	public String getName(){
		return this.name;
	}
	
	/**
	 * Gets the type of the plugin (Runnable, JDialog, JFrame)
	 * 
	 * @return
	 */
	public String getType(){
		return this.type;
	}
	
	public String getDescription(){
		return description;
	}
	
	/**
	 * Executes the plugin: 
	 * 
	 * 
	 * @return	true on success (we're able to run the plugin), false otherwise
	 */
	public boolean execute(){
		boolean result = true;
		try {
			// executableClass may be null when the descriptor omitted it; any resulting error is
			// caught below.
			Object instance = UtilsLeo.getInstanceFull(executableClass, constructorParameters);
			
			
			if (instance != null){
				// type may be null if the descriptor omitted it, which throws here and is reported
				// as a failure; an unknown type creates the instance but shows or runs nothing.
				if (this.type.equalsIgnoreCase("runnable")){
					/* Run it in a new thread */
					ThreadPool.instance().addRequest((Runnable)instance);
				} else if (this.type.equalsIgnoreCase("JFrame")) {
					final Object toShow = instance;
					// Swing components must be shown on the event dispatch thread.
					SwingUtilities.invokeLater(new Runnable(){
						public final void run(){
							((JFrame)toShow).setVisible(true);
						}
					});
				} else if (this.type.equalsIgnoreCase("JDialog")){
					final Object toShow = instance;
					SwingUtilities.invokeLater(new Runnable(){
						public final void run(){
							((JDialog)toShow).setVisible(true);
						}
					});
				}				
			} else {
				result = false;
			}
		} catch (Throwable t) {	/* May not be able to create the new instance */
			logger.error("Problem starting plugin " + executableClass, t);
			result = false;
		}

		return result;
	}
	
	/**
	 * Gets the menu item which should be a part of the Plugins top menu
	 * 
	 * @return
	 */
	public JMenuItem getMenuItem(){
		return this.menuItem;
	}
	
	/**
	 * Gets the top menu this item should be assigned to
	 * 
	 * @return
	 */
	public String getTopMenu(){
		return this.topMenu;
	}
	
	/**
	 * Gets the minimal required Java version to run the plugin
	 * 
	 * @return
	 */
	public float getMinJavaVersion(){
		return this.minJavaVersion;
	}
	
	/********************************************************************************************/
	/*	XML parsers  XML parsers  XML parsers  XML parsers  XML parsers  XML parsers  XML parsers	*/
	/********************************************************************************************/
	/**
	 * Parses a XML element that describes the plugin
	 * 
	 * @param root
	 * @return
	 */
	public static PluginDetails parsePlugin(Element root, ActionListener listener){
		PluginDetails details = null;
		try {
			/* Mandatory elements: name and command */
			Element e = root.getChild("name");
			// A missing name or command element throws here, and the catch turns that into a null
			// result.
			String name = e.getTextTrim();
			e = root.getChild("command");
			String command = e.getTextTrim();
			if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(command)){
				details = new PluginDetails(name, command);
				/* Optional elements: description, executable_class, version, type, constructor_parameters, dependency,
				 * 									 min_java_version */
				e = root.getChild("description");
				if (e != null && StringUtils.isNotBlank(e.getTextTrim())){
					details.description = e.getTextTrim();
				}
				e = root.getChild("type");
				if (e != null && StringUtils.isNotBlank(e.getTextTrim())){
					details.type = e.getTextTrim();
				}
				e = root.getChild("executable_class");
				if (e != null && StringUtils.isNotBlank(e.getTextTrim())){
					details.executableClass = e.getTextTrim();
				}
				e = root.getChild("constructor_parameters");
				if (e != null && StringUtils.isNotBlank(e.getTextTrim())){
					// Any text other than "true" in any letter case becomes false.
					details.constructorParameters = new Boolean(Boolean.valueOf(e.getTextTrim()));
				}
				e = root.getChild("version");
				// A non-numeric version keeps the constructor default of 1.0.
				if (e != null && UtilsLeo.isDoubleString(e.getTextTrim())){
					details.version = UtilsLeo.stringToDouble(e.getTextTrim());
				}
				e = root.getChild("menu");
				if (e != null && StringUtils.isNotBlank(e.getTextTrim())){
					details.topMenu = e.getTextTrim();
				}
				e = root.getChild("dependency");
				if (e != null && StringUtils.isNotBlank(e.getTextTrim())){
					details.dependency = e.getTextTrim();
				}
				e = root.getChild("min_java_version");
				if (e != null && UtilsLeo.isFloatString(e.getTextTrim())){
					details.minJavaVersion = UtilsLeo.stringToFloat(e.getTextTrim());
				}
					
				/* If the menu item could also be parsed build the element */
				e = root.getChild("menu_item");
				if (e != null){
					String itemName = e.getChildTextTrim("name");
					String shortcuts = e.getChildTextTrim("shortcuts");
					String itemDescription = e.getChildTextTrim("description");
					
					int[] keys = new int[2];
					keys[0] = -1;
					keys[1] = -1;
					// Both keys stay -1 unless the text contains a comma; with "65," the split
					// yields one element and reading temp[1] throws, discarding the whole plugin.
					if (StringUtils.isNotBlank(shortcuts) && shortcuts.indexOf(',') != -1){
						String[] temp = StringUtils.split(shortcuts, ',');
						if (UtilsLeo.isIntegerString(temp[0]))
							keys[0] = Integer.parseInt(temp[0]);
						if (UtilsLeo.isIntegerString(temp[1]))
							keys[1] = Integer.parseInt(temp[1]);
					}
					
					// itemName and itemDescription may be null when their child elements are
					// absent.
					JMenuItem menuItem = Handler.instance().createMenuItemFull(itemName, keys[0], keys[1], itemDescription, listener, command);
					details.menuItem = menuItem;
				}
			}
		} catch (Exception ex) {
			PluginDetails.logger.error("Problem parsing plugin descriptor", ex);
			details = null;
		}
		return details;
	}
	
	/********************************************************************************************/
	/* 	Comparison methods		 Comparison methods		 Comparison methods		 Comparison methods			*/
	/********************************************************************************************/
	
	/**
	 * Compares the given Plugin details object with this one, and returns true if both have the same name
	 * and the same version
	 * 
	 * @param pluginDetails	the other PluginDetails object that we have to compare
	 * @return	true if the name and the version match
	 */
	public boolean equals(PluginDetails pluginDetails){
		boolean equals = false;		
		
		if (pluginDetails != null && pluginDetails.getName().equals(this.getName()) &&
				pluginDetails.getVersion() == this.getVersion()){
			equals = true;
		}
		
		return equals;
	}
	
	/**
	 * Compares the given Plugin details object with this one, and returns true if the given one's version is bigger
	 * than this plugin's version
	 * 
	 * @param pluginDetails	the other PluginDetails object that we have to compare
	 * @return	return true if this plugin version can be replaced with the one given. This means: name matches, and
	 * version is bigger
	 */
	public boolean isLaterVersion(PluginDetails pluginDetails){
		boolean laterVersion = false;		
		
		if (pluginDetails != null && pluginDetails.getName().equals(this.getName()) &&
				pluginDetails.getVersion() > this.getVersion()){
			laterVersion = true;
		}
		
		return laterVersion;
	}
	
}
