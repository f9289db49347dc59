/*
 * Collects the application's shared Swing helpers behind one lazily created singleton: message,
 * confirm, option and input dialogs, file choosers, uniformly sized widgets and menus,
 * look-and-feel and theme switching, and registration state. Session settings move in both
 * directions between the current Cache and a properties file in the user directory's init folder:
 * saveSessionData flattens cache records, reticle settings and the active look and feel into
 * strings, and loadSessionData parses them back and then calls updateLookAndFeel. Most dialog
 * methods share the headlessMode flag and return a default instead of showing a window. Each
 * JOptionPane and file-chooser dialog is parented to a new Frame obtained from getParentFrame.
 */
package lordano.utils;

import com.jgoodies.looks.FontPolicies;
import com.jgoodies.looks.FontPolicy;
import com.jgoodies.looks.FontSet;
import com.jgoodies.looks.FontSets;
import com.jgoodies.looks.LookUtils;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;
import com.nitido.utils.toaster.Toaster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Store.RepositoryMerge;
import lordano.image.Camera.ReticleProperties;
import lordano.io.ConnectedSpectrometersInfo;
import lordano.io.MeasHelper;
import lordano.io.SignalMonitorRunner;
import lordano.io.TFCRunnable;
import lordano.ui.controls.HdwConfigCntl;
import lordano.ui.dialog.HdwConfigPanel;
import lordano.ui.dialog.ToolTipWindow;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.config.ApplicationConfig;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.registry.PasswordDialog;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

/**
 * @description Class most common UI Actions and interactions with the user
 * Also contains common properties such as registration info
 * 
 * Singleton handler class to display interface components for messaging
 */
public class Handler {
	/**
	 * log4j category shared by every method here, including the printing thread started in
	 * printChart.
	 */
	private static final Category log = Category.getInstance(Handler.class.getName());
	/**
	 * Created on the first call to instance() and kept for the life of the class.
	 */
	private static Handler instance;
	/**
	 * These three strings are the only values toMessageType maps explicitly; any other non-null
	 * string is shown as an error message.
	 */
	public static final String INFO_MSG ="info";
	public static final String WARN_MSG ="warning";
	public static final String ERR_MSG ="error";
	/**
	 * Built on first use by either getApplicationConfig or getCompanyName, whichever runs first.
	 */
	private ApplicationConfig applicationConfig;
	/**
	 * Becomes true only after the log4j configurator has returned, so a failed configuration is
	 * retried on the next configureLog call.
	 */
	private boolean logConfigured =false;
	private boolean evaluation;
	private boolean registered;
	private Registration registration;
	/**
	 * One tooltip window is reused; getTipWindow replaces its text rather than creating another.
	 */
	private ToolTipWindow tipWindow;
	private Toaster toaster;
	/**
	 * When true, most dialog methods return their default result without showing anything, and
	 * showToaster does nothing.
	 */
	private boolean headlessMode;
	/**
	 * Zero means not yet read from the configuration; getWavelengthResolution fills it on first
	 * use.
	 */
	private double wavelengthResolution;
	/**
	 * Management bean and reflected method are cached so the lookup in getCPULoad is not repeated
	 * on every call.
	 */
	private OperatingSystemMXBean osBean;
	private Method cpuLoadMethod;


	/**
	 * Private so the only way to obtain a Handler is instance().
	 */
	private Handler() {
	}
	
	/**
	 * Creation is guarded by a lock on the class object, so concurrent first calls still produce
	 * only one Handler.
	 */
	public static Handler instance(){
		synchronized (Handler.class) {
			if (instance == null) {
				instance = new Handler();
			}
		}
		return instance;
	}
	
	
	 /**
	  * Returns the platform's system load average over the last minute, which the platform reports
	  * as a negative value when it cannot provide one.
	  */
	 public double getAverageCPULoad(){
		 if(osBean==null){
			 osBean = ManagementFactory.getOperatingSystemMXBean();
		 }
		return osBean.getSystemLoadAverage(); 
	 }
		 
	
	 public Object getCPULoad(){
		 Object load=0;
		 try{
			 // Both the bean and the reflected method are fetched again while either is still
			 // null, so a failed lookup is retried on each call.
			 if(osBean==null || cpuLoadMethod==null){
				 osBean = ManagementFactory.getOperatingSystemMXBean();
				 // getProcessCpuLoad is looked up by name on the platform extension interface of the bean. If the
				 // platform bean has no such method, the exception is swallowed and 0 is returned,
				 // so callers must accept an Integer 0 as well as whatever the method returns.
				 cpuLoadMethod = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getProcessCpuLoad");
			 }
			 if(cpuLoadMethod!=null){
				// On the platform extension interface the result is a Double between 0.0 and 1.0
				// for this process, or negative when not yet available.
				load=cpuLoadMethod.invoke(osBean); 
			 }
			
		 } catch(Exception ex){
		 }
		return load;	
	 }
	 
	 
	/**
	 * Parsed once from the wavelength resolution property; if the configured value itself parses
	 * to 0, the property is read again on every call.
	 */
	public double getWavelengthResolution() {
		if(wavelengthResolution==0){
			wavelengthResolution = UtilsLeo.stringToDouble
			( TFPropMgr.instance().getConfig(null).getProperty(TFProperties.WAVELENGTH_RESOLUTION, false).getValue());
		}
		return wavelengthResolution;
	}
	
	/**
	 * Helper function to compute number of points for given wavelength range
	 * @param startWavelength
	 * @param endWavelength
	 * @param wavelengthRange
	 * @return
	 */
	public int  getNumWavelengthPixels(double startWavelength, double endWavelength, double[] wavelengthRange){
		int startIndex = MeasHelper.getWavelengthIndex(wavelengthRange,startWavelength);
		int endIndex =MeasHelper.getWavelengthIndex(wavelengthRange, endWavelength);
	// Both ends are counted: indices 10 and 59 give 50 points, and an end index before the start
	// index gives zero or a negative count.
	return endIndex - startIndex +1;
	}
	
	
	/**
	 * Returns false only when the user chose to configure spectrometers, telling the caller that
	 * configuration is now being edited; any exception is logged and true is returned.
	 */
	public boolean checkSpectrometerConfiguration(int displayMode){
		log.info("Checking spectrometer configuration");
		boolean check = true;
		try{
		// A null result or one with zero channels is treated as no spectrometers defined and
		// triggers the warning prompt.
		ConnectedSpectrometersInfo info =(ConnectedSpectrometersInfo)HdwConfigCntl.getInstance().getProperty("reflectometers", null,13);
		if((info==null) || 	(info.getNumberChannels()==0)){
			String[] message  =new String[5];
			message[0] = "Connected spectrometers are NOT defined";
			message[1] = "in configuration. Please select connected spectrometers.";
			message[2] = "If you connected a new spectrometer";
			message[3] = "and/or using the program the first time, it is necessary";
			message[4] = "to edit spectrometer parameters";
			String[] options = {"Configure spectrometers", "Ignore"};
			int answer = 
				instance().popOptionDialog(
							message, "Spectrometer configuration warning", Handler.WARN_MSG, options,options[0]);
			
			// JOptionPane.YES_OPTION is 0, which is the index popOptionDialog returns for the
			// first option, "Configure spectrometers".
			if (answer == JOptionPane.YES_OPTION) {
				// A displayMode of 0 opens the hardware configuration as a frame; any other value
				// opens it as a dialog.
				if(displayMode==0){
					HdwConfigPanel.displayFrame();
				} else {
					HdwConfigPanel.displayDialog();
				}
				 check =false;
			} else {
				check =true;
			}
		}
		}catch(Exception ex){
			log.error("Problem checking hardware.xml", ex);
		}
		return check;
	 }
	
	
	public TFCWizard getWizard(){
		// A new wizard is built on every call; nothing is cached in this class.
		return new TFCWizard();
	}
	
	public void releaseWizard(){
		
	}
	
	public void showToaster(String text){
		if(isHeadlessMode()==true)return;
		// The toaster is created on the first message and reused afterwards.
		if(toaster==null){
			toaster =new Toaster();
		}
		toaster.showToaster(getImage("TFC_Icon_Big.gif"),text);
  }
  
	public void setHeadlessMode(boolean headlessMode) {
		this.headlessMode = headlessMode;
	}
	public boolean isHeadlessMode() {
		return headlessMode;
	}
	
	/**
	 * Outputs given XML element to string for presentation using default formatting
	 * @param element
	 * @return
	 */
	public String xmlToString(Element element){
		// Stays null if output fails, so callers must handle a null string.
		String result =null;
		try{
				// Indents nested elements by two spaces and writes new lines between them.
				XMLOutputter outp = new XMLOutputter("  ", true);
				// Collapses runs of whitespace inside text content, so the string is meant for
				// display rather than round-tripping.
				outp.setTextNormalize(true);
				StringWriter sw = new StringWriter();
				outp.output(element, sw);
				result = sw.toString();	
			} catch (IOException e) {
				log.error("Problem converting element to String", e);
			} catch (Exception e) {
				log.error("Problem converting element to String", e);
			}
			return result;
	}
	
	public void configureLog() {
		if (logConfigured) {
			return;
		}
		 // The "log" application property names a log4j properties file that is resolved inside
		 // the log folder under USER_DIR.
		 String relativePath =getApplicationConfig().getProperty("log");
		 String fullPath = Constants.USER_DIR + File.separator + "log" + File.separator + relativePath ;
		 PropertyConfigurator.configure(fullPath);
		 logConfigured =true;
	}

	public ApplicationConfig getApplicationConfig() {
		if (applicationConfig == null) {
			applicationConfig = new ApplicationConfig();
		}

		return applicationConfig;
	}

	public String getCompanyName() {
		if (applicationConfig == null) {
			applicationConfig = new ApplicationConfig();
		}
		return applicationConfig.getProperty("Company");
	}
	
	/**
	 * Returns true only when at least one flagged entry was found and the file was written; with
	 * nothing found, no file is written and false is returned.
	 */
	public boolean saveSessionData(){
		boolean result = false;
		Properties properties = new Properties();
		// Only directories, colours, colour-coding flags, reminders, ranges and the calculation
		// results folder set this flag; recipe reference, configuration id, reticle and
		// look-and-feel entries are written only alongside one of them.
		boolean found = false;
		Cache cache = CacheMgr.instance().getCurrentCache();
		
		//file directories 
		String path = (String)cache.getRecord(Cache.DIRECTORY, "batch_mes_dir");
		if(path!=null) {
			properties.setProperty("batch_mes_dir",path);
			found = true;
		}
		path = (String)cache.getRecord(Cache.DIRECTORY, "mes_dir");
		if(path!=null) {
			properties.setProperty("mes_dir",path);
			found = true;
		}
		path = (String)cache.getRecord(Cache.DIRECTORY, "image_dir");
		if(path!=null) {
			properties.setProperty("image_dir",path);
			found = true;
		}
		//display properties
		Object obj = cache.getRecord(Cache.COLOR_CODING, "simulation_color");
		if(obj!=null) {
			Color color = (Color)obj;
			// Stored as the packed integer from getRGB, for example opaque red becomes -65536;
			// loadSessionData parses it back and casts it to int for new Color.
			properties.setProperty("simulation_color",String.valueOf(color.getRGB()));
			found = true;
		}					
		obj = cache.getRecord(Cache.COLOR_CODING, "calculated_color");
		if(obj!=null) {
			Color color = (Color)obj;
			properties.setProperty("calculated_color",String.valueOf(color.getRGB()));
			found = true;
		}					
		obj = cache.getRecord(Cache.COLOR_CODING, "measured_color");
		if(obj!=null) {
			Color color = (Color)obj;
			properties.setProperty("measured_color",String.valueOf(color.getRGB()));
			found = true;
		}
		obj = cache.getRecord(Cache.COLOR_CODING, "enable_color_coding");
		if(obj!=null) {
			Boolean enable= (Boolean)obj;
			properties.setProperty("enable_color_coding",Boolean.toString(enable));
			found = true;
		}
		obj = cache.getRecord(Cache.COLOR_CODING, "color_coded_weight");
		if(obj!=null) {
			Integer weight= (Integer)obj;
			properties.setProperty("color_coded_weight",String.valueOf(weight));
			found = true;
		}
		// user defined flags		
		obj = cache.getRecord(9,"sub_reminder");
			if(obj!=null){
				String subRem = (String) obj;
				if(StringUtils.isNotBlank(subRem)){
					properties.setProperty("sub_reminder",subRem);
					found = true;
				}
			}
		obj = cache.getRecord(Cache.REMINDERS,"data_range_reminder");
			if(obj!=null){
				Boolean value = (Boolean) obj;
				properties.setProperty("data_range_reminder",Boolean.toString(value));
				found = true;
			}
		obj = cache.getRecord(Cache.REMINDERS,"meas_template_reminder");
			if(obj!=null){
				Boolean value = (Boolean) obj;
				properties.setProperty("meas_template_reminder",Boolean.toString(value));
				found = true;
			}		
	//ranges
		double[] range = (double[])cache.getRecord(Cache.TEMPLATES,"meas_wavelength_range");
		if(range!=null){
			StringBuilder sb = new StringBuilder("[");
			sb.append(UtilsLeo.trimDoubleToString(range[0], 2));
			sb.append(",");
			sb.append(UtilsLeo.trimDoubleToString(range[1], 2));
			sb.append("]");	
			found=true;
			properties.setProperty("meas_wavelength_range",sb.toString());
		}
		range = (double[])cache.getRecord(Cache.TEMPLATES,"meas_angle_range");
		if(range!=null){
			StringBuilder sb = new StringBuilder("[");
			sb.append(UtilsLeo.trimDoubleToString(range[0], 2));
			sb.append(",");
			sb.append(UtilsLeo.trimDoubleToString(range[1], 2));
			sb.append("]");	
			found=true;
			properties.setProperty("meas_angle_range",sb.toString());
		}
		// A failure inside this block skips its remaining entries but keeps the properties already
		// set, and the file is still written if found is true.
		try{
			//calculations
			path = (String)cache.getRecord(Cache.DIRECTORY, "calc_results_dir");
			if(path!=null) {
				found = true;
				properties.setProperty("calc_results_dir",path);
			}
			// Recipe reference and configuration id do not set found, so on their own they never
			// cause the file to be written.
			path =(String)cache.getRecord(Cache.REMINDERS,"default_mes_recipe_ref");
			if(path!=null){
				properties.setProperty("default_mes_recipe_ref",path);
			}
			Boolean showConfigId=(Boolean)cache.getRecord(Cache.REMINDERS,"configuration_id");
			if(showConfigId!=null){
				properties.setProperty("configuration_id",showConfigId.toString());
			}
			
			//imaging 
			Properties props = properties;
		// Reticle settings have their own try, so a failure there loses only the remaining reticle
		// entries while look-and-feel entries are still recorded.
		try{
			 //store reticle properties
			 props.setProperty(ReticleProperties.RETICLE_TYPE,String.valueOf(
				ReticleProperties.getInstance().getReticleType()));
			 props.setProperty (ReticleProperties.RETICLE_SIZE,
				UtilsLeo.trimDoubleToString(ReticleProperties.getInstance().getReticleSize(),1));
			 double XY[] =  ReticleProperties.getInstance().getReticlePosition();
			 // The two coordinates are joined with '-' because loadSessionData splits the stored
			 // value on that character.
			 String reticlePosition = UtilsLeo.trimDoubleToString(XY[0],2) + 
					"-" + UtilsLeo.trimDoubleToString(XY[1],2);
			 props.setProperty(ReticleProperties.RETICLE_POSITION, reticlePosition);
			 Color color = ReticleProperties.getInstance().getReticleColor();
			 // Stored by colour name from the Constants table; on load the name is mapped back to
			 // an index, and an unknown name leaves the colour unchanged.
			 int index = Constants.getColorIndex(color);
			 props.setProperty(ReticleProperties.RETICLE_COLOR,
					Constants.getColorNames()[index]);
			 String docked = Boolean.toString(ReticleProperties.getInstance().isDocked());
			 props.setProperty(ReticleProperties.IMAGE_DOCKED, docked);
			 String isDisplayed = Boolean.toString( ReticleProperties.getInstance().isResultDisplayed());
			 props.setProperty(ReticleProperties.RESULTS_DISPLAY,isDisplayed);
		} catch(Exception ex){
			log.warn("Problem adding image properties",ex);
		}
		// Only the JGoodies Windows look and feel is recorded under its own name; any other active
		// look and feel is saved as PlasticLookAndFeel.
		LookAndFeel laf=UIManager.getLookAndFeel(); 
		String name ="PlasticLookAndFeel";		
		if(laf.getClass().getName().equals("com.jgoodies.looks.windows.WindowsLookAndFeel")){
			name = "WindowsLookAndFeel";
		} 
		properties.setProperty("look_and_feel",name);
		// A theme is saved only for Plastic, because updateLookAndFeel applies a theme only when
		// Plastic is requested.
		if(name.equals("PlasticLookAndFeel")){
			properties.setProperty("look_theme",
				PlasticLookAndFeel.getCurrentTheme().getName());
		} 
	} catch(Exception ex){
		log.warn("Problem saving session data",ex);
		
	}
	if(found){
		FileOutputStream fo = null;
		try { 
				// Each save replaces the whole session.data file under USER_DIR/init.
				String userFolderPathString =Constants.USER_DIR + File.separator + "init" + File.separator +
				"session.data";
				File file = new File (userFolderPathString);
					fo = new FileOutputStream(file);
					properties.store(fo,"TFC latest session data ");
					result =true;
			}  catch(FileNotFoundException ex){
				log.error("Cannot save session info", ex);
				result =false;
			} catch (Exception e) {
			log.error("Cannot save session info", e);
			result =false;
		} finally {
			// Close errors are ignored so they cannot change a result already set by the write.
			try{
				if (fo !=null){
					fo.close();
				}
			} catch (Exception e2){
			}
		}
	}
	return result;
	}
	
	/**
	 * Reads the same session.data file as loadSessionData; returns an empty Properties when the
	 * file is missing, or whatever had been loaded when a read error stops it.
	 */
	public Properties loadDataServerProperties() {
	String userFolderPathString =Constants.USER_DIR + File.separator + "init" + 
					File.separator + "session.data";
		File file = new File(userFolderPathString);
		Properties props = new Properties();
		if (file.exists()) {
			FileInputStream fi = null;
			try {
			fi = new FileInputStream(file);
			props.load(fi);
			} catch (IOException ex) {
				log.error("Problem reading data server configuration",ex);
			} catch (Exception ex) {
				log.error("Problem reading data server configuration",ex);
			} finally {
				try {
					if (fi != null) {
						fi.close();
					}
				}catch (IOException e1) {
					log.error("Problem loading server properties", e1);
				}
			}
		}
		return props;
	}
	
	/**
	 * Returns true when the file is absent; false only on IO or number-format errors or a failed
	 * close; skipDisplayInfo true leaves colours, reticle and look and feel untouched.
	 */
	public boolean loadSessionData(boolean skipDisplayInfo){
		boolean result =true;
		String userFolderPathString =Constants.USER_DIR + File.separator + "init" + 
					File.separator + "session.data";
		File file =new File(userFolderPathString);
		//load properties
		String path;
		if(file.exists()){
			Properties props = new Properties();
			// Parsed values go into the current cache, the same cache saveSessionData reads from.
			Cache cache =CacheMgr.instance().getCurrentCache();
			FileInputStream fi = null;
			try {
				fi = new FileInputStream(file);
				props.load(fi);
				//file directories
				path = props.getProperty("batch_mes_dir");
				if(path!=null) {
					cache.addCacheRecord(Cache.DIRECTORY, "batch_mes_dir", path);
				}
				path = props.getProperty("mes_dir");
				if(path!=null) {
					cache.addCacheRecord(Cache.DIRECTORY, "mes_dir", path);
				}
				path = props.getProperty("image_dir");
				if(path!=null) {
					cache.addCacheRecord(Cache.DIRECTORY, "image_dir", path);
				}
		// First display block: colour coding settings only, skipped when skipDisplayInfo is true.
		if(!skipDisplayInfo){
			//display properties
				path= props.getProperty("simulation_color");
				if(path!=null){
					// Parsed as a double and cast to int to rebuild the packed value; Color(int)
					// ignores the alpha bits, so colours come back opaque.
					double value =UtilsLeo.stringToDouble(path);
					cache.addCacheRecord(Cache.COLOR_CODING, "simulation_color",new Color((int)value));
				}
				path= props.getProperty("calculated_color");
				if(path!=null){
					double value =UtilsLeo.stringToDouble(path);
					cache.addCacheRecord(Cache.COLOR_CODING, "calculated_color",new Color((int)value));
				}
				path= props.getProperty("measured_color");
				if(path!=null){
					double value =UtilsLeo.stringToDouble(path);
					cache.addCacheRecord(Cache.COLOR_CODING, "measured_color",new Color((int)value));
				}
				path= props.getProperty("enable_color_coding");
				if(path!=null){
					cache.addCacheRecord(Cache.COLOR_CODING, "enable_color_coding",Boolean.valueOf(path));
				}
				path= props.getProperty("color_coded_weight");
				if(path!=null){
					try{
					int value =Integer.valueOf(path);
					cache.addCacheRecord(Cache.COLOR_CODING, "color_coded_weight",value);
					} catch(NumberFormatException ex){
						//invalid weight is ignored
					}
				}
			}
			
			//user defined options
			path = props.getProperty("sub_reminder");
			if(path!=null){
				// Category 9 matches the one saveSessionData reads the reminder from.
				cache.addCacheRecord(9, "sub_reminder",path);
			}
			path = props.getProperty("data_range_reminder");
			if(path!=null){
				cache.addCacheRecord(Cache.REMINDERS, "data_range_reminder",Boolean.valueOf(path));
			}
			path = props.getProperty("meas_template_reminder");
			if(path!=null){
				cache.addCacheRecord(Cache.REMINDERS, "meas_template_reminder",Boolean.valueOf(path));
			}
			//ranges
			path = props.getProperty("meas_wavelength_range");
			if(path!=null) {
				// For "[400,800]" the text between the brackets is "400,800", split into 400.0 and
				// 800.0; a value lacking either bracket is skipped.
				int index1 = path.indexOf('[');
				int index2 = path.indexOf(']');
				if(index1>=0 && index2>=0) {
					path = path.substring(index1+1,index2);
					String[] list =StringUtils.split(path,',');
					double[] range = new double[2];
					range[0] = UtilsLeo.stringToDouble(list[0].trim());
					range[1] = UtilsLeo.stringToDouble(list[1].trim());
					cache.addCacheRecord(Cache.TEMPLATES, "meas_wavelength_range",range);
				}
			}
			path = props.getProperty("meas_angle_range");
			if(path!=null) {
				int index1 = path.indexOf('[');
				int index2 = path.indexOf(']');
				if(index1>=0 && index2>=0) {
					path = path.substring(index1+1,index2);
					String[] list =StringUtils.split(path,',');
					double[] range = new double[2];
					range[0] = UtilsLeo.stringToDouble(list[0].trim());
					range[1] = UtilsLeo.stringToDouble(list[1].trim());
					cache.addCacheRecord(Cache.TEMPLATES, "meas_angle_range",range);
				}
			}
			path = props.getProperty("calc_results_dir");
				if(path!=null){
					cache.addCacheRecord(Cache.DIRECTORY, "calc_results_dir", path);
				}
			path = props.getProperty("default_mes_recipe_ref");
				if(path!=null){
					cache.addCacheRecord(Cache.REMINDERS,"default_mes_recipe_ref",path);
				}
			path = props.getProperty("configuration_id");
				if(path!=null){
					cache.addCacheRecord(Cache.REMINDERS,"configuration_id",Boolean.valueOf(path));
				}
			
				// Second display block: reticle settings and look and feel, again skipped when
				// skipDisplayInfo is true.
				if(!skipDisplayInfo){
				  
				//imaging 
				 String reticleTypeS = null;
				 double size;
				 double[] position  =null;
				 Color color=null;
				 String isDocked=null;
				 int type =-1;
				 try{
				reticleTypeS = props.getProperty(ReticleProperties.RETICLE_TYPE);
				// Size, position, colour, docking and results display are applied only when a
				// reticle type was saved, and only then is the reticle marked as loaded.
				if(reticleTypeS!=null){
					type = (int)UtilsLeo.stringToDouble(reticleTypeS);
					ReticleProperties.getInstance().setReticleType(type);
					reticleTypeS = props.getProperty(ReticleProperties.RETICLE_SIZE);	
					if(reticleTypeS!=null){
						size = UtilsLeo.stringToDouble(reticleTypeS);
						ReticleProperties.getInstance().setReticleSize(size);
					}
					String temp = props.getProperty(ReticleProperties.RETICLE_POSITION);
					if(temp!=null){
						// Both halves must pass isDoubleString before the position is applied;
						// otherwise the current position is kept.
						String[] xy = StringUtils.split(temp,'-');
						if(xy!=null){
							if(UtilsLeo.isDoubleString(xy[0]) && UtilsLeo.isDoubleString(xy[1])){
								position  = new double[2];
								position[0] = UtilsLeo.stringToDouble(xy[0]);
								position[1] = UtilsLeo.stringToDouble(xy[1]);
								ReticleProperties.getInstance().setReticlePosition(position);
							}
						}
					}
					temp = props.getProperty(ReticleProperties.RETICLE_COLOR);
					if(temp !=null){
						int index = Constants.getColorIndex(temp);	
						// An index of -1 means the stored name is not in the colour table, so the
						// reticle colour is left as it is.
						if(index!=-1){
							color = Constants.getColorsList()[index];
							ReticleProperties.getInstance().setReticleColor(color);
						}
					}
					isDocked = props.getProperty(ReticleProperties.IMAGE_DOCKED);
					if(isDocked!=null){
						boolean b = Boolean.parseBoolean(isDocked);
						ReticleProperties.getInstance().setDocked(b);
					}
					isDocked = props.getProperty(ReticleProperties.RESULTS_DISPLAY);
					if(isDocked!=null){
						boolean isDisplayed = Boolean.parseBoolean(isDocked);
						ReticleProperties.getInstance().setResultaDisplayed(isDisplayed);
					}
					ReticleProperties.getInstance().setLoaded(true);
				}
				} catch(Exception ex) {
					log.warn("Problem loaded image proeprties form the session data",ex);
					// Any reticle error marks the reticle settings as not loaded while loading of
					// the other settings continues.
					ReticleProperties.getInstance().setLoaded(false);
				}
				// Look-and-feel names are parked in the cache because updateLookAndFeel reads them
				// from there, not from the file.
				path = props.getProperty("look_and_feel");
				if(StringUtils.isNotBlank(path)){
					cache.addCacheRecord(Cache.COLOR_CODING,"look_and_feel",path);
				}
					//themes
				path = props.getProperty("look_theme");
				if(StringUtils.isNotBlank(path)){
					cache.addCacheRecord(Cache.COLOR_CODING,"look_theme",path);
				}
					//update l&f
				updateLookAndFeel();
				}
		 }catch (IOException ex) {
			result = false;
			log.error("Problem reading session data", ex);
		} catch (NumberFormatException ex) {
			result =false;
			log.error("Problem reading session data", ex);
		} finally {
			try{
				if (fi != null) {
					fi.close();
					fi =null;
				}
			}  catch(Exception ex2){
				// A failed close turns the overall result false even if every value loaded.
				result =false;
			}
		}
	}
	return result;
	}
	
	/**
	 * Checks whether configuration is integrated
	 * @return
	 */
	public boolean isHardwareIntegrated(){
		// Integrated means the configuration manager reports operation type 0; every other type
		// returns false.
		if(ConfigurationManager.instance().getOperationType()== 0){
			return true;
		} else {
		return false;
		}
	}
	
	/**
	 * Set by checkRegistration; checkRegMessage reads it to decide whether a restricted feature
	 * may run.
	 */
	public void setRegisted(boolean registered) {
		this.registered = registered;
	}
	
	public boolean isRegisted() {
		return this.registered ;
	}
	
	public void setEvaluation(boolean evaluation) {
		this.evaluation =evaluation;
	}
	
	public boolean isEvaluation() {
		
		return this.evaluation;
	}
	
	public void setRegistry(Registration registration) {
		this.registration = registration;
	}
	
	public Registration getRegistry() {
		return this.registration;
	}
	
	/**
	 * Looks up the icon under icons/ on the class path first, then falls back to a file under
	 * Constants.icons_directory; the fallback never returns null, even when no such file exists.
	 */
	public ImageIcon getImage(String imageName) {
		ClassLoader loader = this.getClass().getClassLoader();
		URL url = loader.getResource("icons/" + imageName );
			if(url!=null){
				return new ImageIcon(url);
			} else {
				System.out.println("Resource not found");
				return new ImageIcon(Constants.icons_directory + imageName );
		}
	}
	
	/**
	 * get image for displaying in the frames
	 * @return
	 */
	public Image getFrameIcon(){
		Image image;
		// The icon name comes from the frame_icon application property, see getFrameIconName.
		ImageIcon ii = getImage(getFrameIconName());
		image = ii.getImage();
		return image;
	}
	
	
	//render appropriate windows with evaluation message 
	public boolean checkRegMessage() {
		// Returns true for a registered copy; otherwise shows the restricted-feature notice and
		// returns false, so callers can gate saving and printing on it.
		if(isRegisted() == false) {
			String text[] = new String[7];
			text[0] = "You Have Unregisted, Evaluation Copy";
			text[1] = "Of TFCompanion. Some Function such as";
			text[2] = "Printing and saving data are Disabled";
			text[3] = "After Purchase of TFCompanion";
			text[4] = "You will Receive a Key that Unlocks";
			text[5] = "Full Functionality. If You have Any Questions";
			text[6] = "Please Contact Acme Labs at support@acme.example";
			instance().popMessage(text, "Restricted Feature", "info");
			return false;
		}
		return true;
	}
	
	/**
	 * Option 0 saves to a file, option 1 copies to the clipboard, and Cancel or closing the dialog
	 * returns false without doing anything.
	 */
	private boolean saveImageWithPrompt(BufferedImage image) {
		boolean result = false;
		Cache cache =CacheMgr.instance().getCurrentCache();
		String data[] =new String[2];
		data[0] = "Please select the type of Save";
		data[1] = "Action to perform";
		String[] options = {"Save To File", "Save to Clipboard", "Cancel"};
		int option = instance().popOptionDialog(data, "Image Saving Action", INFO_MSG, options,options[0]);
		if(option ==0) {
			try {
			//check image directory
			String savingPath =(String)cache.getRecord(Cache.DIRECTORY,"image_dir");
			// Without a remembered image folder the chooser starts in the simulation folder under
			// USER_DIR.
			if(savingPath ==null){
				savingPath = Constants.USER_DIR + File.separator+ "simulation";
			}
			data[0]= "Please select the image type";
			data[1] = "From the list";
			// The choices are every format name ImageIO can write, with jpeg preselected.
			String[] imageTypeList = ImageIO.getWriterFormatNames();
			// If the user cancels the type dialog, imageType is null and nothing is saved.
			String imageType = instance().popInputSelectDialog(data, "Image type encoding", imageTypeList, "jpeg");
			if(imageType == null) return false;
			File selectedFile  = saveFile(savingPath,"Saving Image in " + imageType + " format", "image." + imageType);
			if(selectedFile !=null) {
				// Remembers the chosen folder in the cache, so the next save starts there and
				// saveSessionData persists it.
				cache.addCacheRecord(Cache.DIRECTORY,"image_dir",selectedFile.getParent());
				ImageIO.write(image, imageType, selectedFile);
				result = true;
			}
			}catch(IOException ex)  {
				result = false;
			}
			
		} else if(option ==1) {
			result = UtilsLeo.ImageToClipBoard(image);
		}
		return result;
	}
	
	
	/**
	 * Always writes JPEG; cancelling the chooser leaves the result true, so only a write failure
	 * returns false.
	 */
	public  boolean writeImageToFile(BufferedImage image) {
		boolean result = true;
		Cache cache =CacheMgr.instance().getCurrentCache();
		//check the image directory
		String savingPath =(String)cache.getRecord(Cache.DIRECTORY,"image_dir");
		if(savingPath ==null){
			savingPath = Constants.USER_DIR + File.separator+ "simulation";
		}
		File jpegFile = saveFile(savingPath,"Saving Image in JPEG Format","image.jpeg");
		if(jpegFile !=null){
			cache.addCacheRecord(Cache.DIRECTORY,"image_dir",jpegFile.getParent());
			try{
				ImageIO.write(image, "jpeg", jpegFile);
			}catch(FileNotFoundException ex){
				log.error("Problem locating selected file", ex);
				result = false;
			}
			catch(IOException ex){
				log.error("Problem saving image data to file", ex);
				result = false;
			} catch(Exception ex){
				log.error("Problem during writing image to file", ex);
				  result = false;
			}
		}
		return result;	
	}
	
	/**
	 * A null path starts the chooser in USER_DIR with defaultName preselected in that folder;
	 * returns null when the user cancels.
	 */
	public File saveFile(String pathName,String titleWindow,String defaultName){
		File result =null;
		String hpath =pathName;
		if(hpath ==null){
			hpath = Constants.USER_DIR;
		} 
		JFileChooser chooser =new JFileChooser(hpath);
		chooser.setDialogTitle(titleWindow);
		chooser.setSelectedFile(new File(hpath, defaultName));
		
		int status = chooser.showSaveDialog(getParentFrame());
		if(status ==JFileChooser.APPROVE_OPTION){
			 result =chooser.getSelectedFile();
		}
		return result;
	}
	
	/**
	 * Builds a chooser with its buttons hidden, so it is meant to be embedded in another panel
	 * that reads the selection itself.
	 */
	public JFileChooser createFileChooser(String pathName, String fileExtension){
		String hpath =pathName;
		if(hpath ==null){
			hpath = Constants.USER_DIR;
		} 
		JFileChooser chooser =new JFileChooser(hpath);
		//set filter
		if(fileExtension!=null){
			ExtensionFileFilter extensionFilterForDir = new ExtensionFileFilter(fileExtension);
			chooser.addChoosableFileFilter(extensionFilterForDir );
			chooser.addChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(extensionFilterForDir);
		}
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setControlButtonsAreShown(false);
		return chooser;
	}
	

	/**
	 * Accepts files or folders; returns null when the dialog is cancelled.
	 */
	public File getFile(String pathName,String titleWindow, String fileExtension){
		File result =null;
		String hpath =pathName;
		if(hpath ==null){
			hpath = Constants.USER_DIR;
		} 
		JFileChooser chooser =new JFileChooser(hpath);
		chooser.setDialogTitle(titleWindow);
		//set filter
		
		if(fileExtension!=null){
			ExtensionFileFilter extensionFilterForDir = new ExtensionFileFilter(fileExtension);
			chooser.addChoosableFileFilter(extensionFilterForDir );
			chooser.addChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(extensionFilterForDir);
		}
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		int status = chooser.showOpenDialog(getParentFrame());
		if(status ==JFileChooser.APPROVE_OPTION){
			result = chooser.getSelectedFile();
		}
		return result;
	}
	
	/**
	 * Allows several files but no folders; returns null rather than an empty array on cancel.
	 */
	public File[] getSelectedFiles(String pathName,String titleWindow, String fileExtension){
		File[] result =null;
		String hpath =pathName;
		if(hpath ==null){
			hpath = Constants.USER_DIR;
		} 
		JFileChooser chooser =new JFileChooser(hpath);
		chooser.setDialogTitle(titleWindow);
		//set filter
		if(fileExtension!=null){
			ExtensionFileFilter extensionFilterForDir = new ExtensionFileFilter(fileExtension);
			chooser.addChoosableFileFilter(extensionFilterForDir );
			chooser.addChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(extensionFilterForDir);
			}
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		int status = chooser.showOpenDialog(getParentFrame());
		if (status ==JFileChooser.APPROVE_OPTION){
			result = chooser.getSelectedFiles();
		}
		return result;
	}
	

	/**
	 * Returns the chosen folder or null on cancel; a null start path falls back to USER_DIR.
	 */
	public File selectDirectory(String pathName,String titleWindow){
		File result =null;
		String hpath =pathName;
		if(hpath ==null){
			hpath = Constants.USER_DIR;
		} 
		JFileChooser chooser =new JFileChooser(hpath);
		chooser.setDialogTitle(titleWindow);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int status = chooser.showOpenDialog(getParentFrame());
		if(status ==JFileChooser.APPROVE_OPTION){
			result = chooser.getSelectedFile();
		}
		return result;
	}
	
	
	/**
	 * Returns the names of the folder's entries, or null for an empty path, a missing path, a path
	 * that is not a folder, or an empty folder.
	 */
	public String[] listDirectory(String pathName) {
		String[] list =null;
		File directory = null;
		if (StringUtils.isNotEmpty(pathName)) {
			directory = new File(pathName);
			if (directory.exists()) {
				File[] files = directory.listFiles();
				if (files != null && files.length > 0) {
					list = new String[files.length];
					for (int i = 0; i < list.length; i++) {
						list[i] = files[i].getName();
					}
				}
			}
		}
		return list;
	}
	
	 /**
	  * A null path falls back to the user.dir system property; choosing a file lists the files in
	  * its folder instead of the file itself.
	  */
	 public File[] listDirectory(String pathName, String titleWindow, 
			String fileExtension){
		 	File [] result = null;
			String hpath =pathName;
			if(hpath ==null){
				hpath = System.getProperty("user.dir");
			} 
			JFileChooser chooser =new JFileChooser(hpath);
			chooser.setDialogTitle(titleWindow);
			//set filter	
			if(fileExtension!=null){
			ExtensionFileFilter extensionFilterForDir = new ExtensionFileFilter(fileExtension);
			chooser.addChoosableFileFilter(extensionFilterForDir );
			chooser.addChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(extensionFilterForDir);
			}
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			int status = chooser.showOpenDialog(getParentFrame());
			if(status ==JFileChooser.APPROVE_OPTION){
				File file =chooser.getSelectedFile();
				String path = file.getPath();
				String name =null;
				if(file.isDirectory()){
					name = path;
				}
				else {
					// Cuts the path just before the file name, so "/data/run/a.txt" becomes
					// "/data/run/", the folder whose entries are listed.
					int index =path.indexOf(file.getName());
					name = path.substring(0, index);
				}
				file = new File (name);
				result =file.listFiles();
			}
			return result;
		}
		
	/* popUp Dialogs */
	/**
	 *  Input dialogs
	 */
	
	public String popInputSelectDialog(String[] msg, String title,String[] selectionValues, String initialSelection){
		String result = initialSelection;
		if(headlessMode) return result;
		result  = (String)JOptionPane.showInputDialog(
				getParentFrame(),
				msg,
				title,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				selectionValues,
				initialSelection);
		return result;
	}
	
	
	
	public String popInputDialog(String[] msg, String title,String messageType ){
		// Unlike most dialogs here, both input dialogs are shown even in headless mode; they
		// return null when cancelled.
		int type =toMessageType(messageType);
		String result;
		result = JOptionPane.showInputDialog(getParentFrame(), msg, title, type);
		return result;
	}
	
	public String popInputDialog(String[] msg, String title ){
		String result;
		result = JOptionPane.showInputDialog(getParentFrame(), msg, title);
		return result;
	}
	
	
	/**
	 * Returns -1 in headless mode or when type is neither "YES_NO" nor "YES_NO_CANCEL"; otherwise
	 * returns the JOptionPane answer constant.
	 */
	public int popConfirmDialogIcon(String[] msg, String title, String type,
			int messageType, Icon icon) {
		int result = -1;
		if (headlessMode)
			return result;
		if (type.equals("YES_NO")) {
			result = JOptionPane.showConfirmDialog(getParentFrame(), msg, title,
					JOptionPane.YES_NO_OPTION, messageType, icon);
		} else if (type.equals("YES_NO_CANCEL")) {
			result = JOptionPane.showConfirmDialog(getParentFrame(), msg, title,
					JOptionPane.YES_NO_CANCEL_OPTION, messageType, icon);
		}
			return result;
	}
	
	/**
	 * 
	 * @param msg
	 * @param title
	 * @param type
	 * @param messageType
	 * @return
	 */
	public int popConfirmDialog(String[] msg, String title, String type, int messageType){
		int result =-1;
		if(headlessMode)return result;
		if(type.equals("YES_NO")){
			result = JOptionPane.showConfirmDialog(getParentFrame(), msg, title, JOptionPane.YES_NO_OPTION, messageType);
		} else if(type.equals("YES_NO_CANCEL")){
			result =JOptionPane.showConfirmDialog(getParentFrame(), msg, title, JOptionPane.YES_NO_CANCEL_OPTION, messageType);
		}
		return result;
	}
	
	//control message type
	private static int toMessageType(String messageType ){
		switch(messageType) {
		case ERR_MSG : return JOptionPane.ERROR_MESSAGE;
		case INFO_MSG : return JOptionPane.INFORMATION_MESSAGE;
		case WARN_MSG : return JOptionPane.WARNING_MESSAGE;
		}
		return JOptionPane.ERROR_MESSAGE;
	}
	
	//framePopUps
	
	public void popFadeWindow(String[] message){
		if(headlessMode) return;
		FadingMessageWindow frame  =new FadingMessageWindow(message);
		frame.setVisible(true);
	}
	
	
	
	public void popMessage(String[] list, String title, String messageType ){
		if(headlessMode) return ;
		int type =toMessageType(messageType);
		// Under 20 lines are passed as a plain array, which JOptionPane shows one line per entry;
		// longer lists go into a scrolled HTML label.
		if(list.length<20){
			JOptionPane.showMessageDialog(getParentFrame(), list, title, type );
			} else {
			JLabel label = new JLabel(assembleHtml(list));
			JScrollPane jsp;
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension labelSize = label.getPreferredSize();
			// The pane takes the label's size unless either side exceeds the screen minus 150
			// pixels, in which case both sides are capped: a 600x2000 label on a 1920x1080 screen
			// gets a 1770x930 pane.
			if(labelSize.width<=screenSize.width-150 && labelSize.height<= screenSize.height-150){
				 jsp = createScrolledComponent(
							labelSize.width ,labelSize.height,label, "");
					
			} else {
				 jsp = createScrolledComponent(
							screenSize.width-150,screenSize.height-150,label, "");
				
			}
			JOptionPane.showMessageDialog(getParentFrame(), jsp,title, type);
			}
	}
	/*
	 * @description displays swing component using JOption pane message dialog
	 */
	public void popMessageComponent(JComponent component, String title, String messageType){
		if(headlessMode) return ;
		int type =toMessageType(messageType);
			JOptionPane.showMessageDialog(getParentFrame(), component, title, type );
	}
	
	/**
	 * In headless mode the result comes from UtilsLeo.containString on the options and initial
	 * value, so the options array must then actually be a String array.
	 */
	public int popOptionDialog(String[] question, String title, String messageType, Object[] options, Object initialValue){
		int result;
		if(headlessMode) {
			result = UtilsLeo.containString((String[])options, (String) initialValue);
		} else {
			int type =toMessageType(messageType);
			result = JOptionPane.showOptionDialog(getParentFrame(),question, title,JOptionPane.DEFAULT_OPTION,type,null,options,initialValue);
		}
		return result;
	}
	
	/**
	 * Same as the array form but accepts any message object, such as a component, for the dialog
	 * body.
	 */
	public int  popOptionDialog(Object question, String title, String messageType, Object[] options, Object initialValue) {
		int result;
		if(headlessMode) {
			result = UtilsLeo.containString((String[])options, (String) initialValue);
		} else {
			int type =toMessageType(messageType);
			result = JOptionPane.showOptionDialog(getParentFrame(),question, title,JOptionPane.DEFAULT_OPTION,type,null,options,initialValue);
		}
		return result;
	}
	
	/**
	 * Returns the shared window with its text replaced; in headless mode it returns whatever
	 * window already exists, which is null if none was ever made.
	 */
	public ToolTipWindow getTipWindow(String text) {
		if(!headlessMode) {
			if(tipWindow==null) {
				tipWindow = new ToolTipWindow(text); ;
			} else {
				tipWindow.setText(text);
		}
	}
	return tipWindow;
	}
	
	/*
	 * For creating uniform userinterface Elements
	 */
	
	public JButton createToolBarButton(String fileName, String toolTip,Icon icon, ActionListener actionListener){
		JButton button = new JButton();
		Icon logicon =null;
		// A file name takes precedence over the icon argument when both are given.
		if(fileName !=null) {
			logicon =getImage(fileName);
		} else if(icon!=null) {
			logicon =icon;
		}
		if(logicon!=null) {
			button.setIcon(logicon);
		}
		button.setFocusPainted(false);
		button.setContentAreaFilled(true);
		Dimension dim = new Dimension(18,18);
		// Only the icon argument is measured, so an image loaded by file name keeps 18 pixels; a
		// 32-pixel icon widens the button to 36, a 20-pixel one leaves it at 18.
		if(icon!=null){
		int testWidth =icon.getIconWidth();
		if(testWidth> dim.width +4){
			dim.width = testWidth+4;
		}
		}
		button.setMaximumSize(dim);
		button.setPreferredSize(dim);
		button.setMinimumSize(dim);
		button.setToolTipText(toolTip);
		button.setRolloverEnabled(true);
		button.setMargin(new Insets(1,2,1,2));
		button.addActionListener(actionListener);
		return button;
	}

	
	/**
	 * Same sizing rules as createToolBarButton, but the toggle button keeps its selected state
	 * between clicks.
	 */
	public JToggleButton createPalleteBarButton(String fileName, String toolTip,Icon icon,
			ActionListener actionListener){
		JToggleButton button = new JToggleButton();
		Icon logicon =null;
		if(fileName !=null) {
			logicon =getImage(fileName);
		} else if(icon!=null) {
			logicon =icon;
		}
		if(logicon!=null) {
			button.setIcon(logicon);
		}
		button.setFocusPainted(false);
		button.setContentAreaFilled(true);
		Dimension dim = new Dimension(18,18);
		if (icon != null) {
		int testWidth =icon.getIconWidth();
		if(testWidth> dim.width +4){
			dim.width = testWidth+4;
		}
		}
		button.setMaximumSize(dim);
		button.setPreferredSize(dim);
		button.setMinimumSize(dim);
		button.setToolTipText(toolTip);
		button.setRolloverEnabled(true);
		button.setMargin(new Insets(1,2,1,2));
		button.addActionListener(actionListener);
		return button;
	}
	
	public JButton createButton(String label, String fileName, int width, int height, String[] toolTip) {
		JButton button =new JButton();
		button.setText(label);
		button.setFont(Constants.buttons_font);
		if(fileName !=null) {
			button.setIcon(instance().getImage(fileName));
		}
		// Preferred, maximum and minimum sizes are all set, fixing the button at width by height
		// in layouts that honour them.
		Dimension dim =new Dimension(width,height);
		button.setPreferredSize(dim);
		Dimension sized =new Dimension(width,height);
		button.setMaximumSize(sized);
		button.setMinimumSize(sized);
		if(toolTip!=null) {
		// Each tooltip line becomes an HTML paragraph, see assembleHtml.
		button.setToolTipText(assembleHtml(toolTip));
		}
	return button;
		}
	
	
	public JButton createFullButton(String label,String fileName,int width,int height, String[] toolTip
			, ActionListener actionListener, String actionCommand) {
		JButton button=createButton(label, fileName, width, height, toolTip);
		if(actionListener!=null) button.addActionListener(actionListener);
		if(actionCommand!=null) button.setActionCommand(actionCommand);
	return button;
	}
	
	
	
	public JRadioButton createRadioButton(String label,int width,int height, String[] toolTip
			, ActionListener actionListener, String actionCommand) {
		JRadioButton button=new JRadioButton();
		button.setText(label);
		if(toolTip!=null) {
			button.setToolTipText(assembleHtml(toolTip));
		}
		// Only preferred and minimum sizes are set, so a layout may still stretch the radio
		// button.
		button.setPreferredSize(new Dimension(width,height));
		button.setMinimumSize(new Dimension(width,height));
		if(actionListener!=null) button.addActionListener(actionListener);
		if(actionCommand!=null) button.setActionCommand(actionCommand);
	return button;	
	}
	
	public JCheckBox createCheckBox(String label,int width,int height,String[] toolTip
			, ActionListener actionListener, String actionCommand) {
		JCheckBox cb = new JCheckBox();
		cb.setText(label);
		if(toolTip!=null) {
			cb.setToolTipText(assembleHtml(toolTip));
		}
		cb.setPreferredSize(new Dimension(width,height));
		cb.setMinimumSize(new Dimension(width,height));
		if(actionListener!=null) cb.addActionListener(actionListener);
		if(actionCommand!=null) cb.setActionCommand(actionCommand);
		return cb;
	}
	
	public JTextField createTextField(String initialText, int width,int height, String[] toolTip) {
			JTextField tf =new JTextField();
			tf.setPreferredSize(new Dimension(width,height));
			tf.setMinimumSize(new Dimension(width,height));
			tf.setText(initialText);
			if(toolTip!=null)
				tf.setToolTipText(assembleHtml(toolTip));
		return tf;
	}
	
	
	public JComboBox createComboBox( int width,int height, String[] toolTip) {
		JComboBox cb =new JComboBox();
		cb.setPreferredSize(new Dimension(width,height));
		cb.setMinimumSize(new Dimension(width,height));
		if(toolTip!=null)
			cb.setToolTipText(assembleHtml(toolTip));
	return cb;
	}
	
	public JScrollPane createList(int width, int height,	JList jlist, String title) {
		// Replaces the given list's model and renderer, so any model the caller set before is
		// discarded.
		ListModel model =new LordanoListModel();
		jlist.setModel(model);
		ListCellRenderer cell = new LabelListCellRenderer();
		jlist.setCellRenderer(cell);
		JScrollPane component = new JScrollPane(jlist);
			component.setMinimumSize(new Dimension(width,height));
			component.setPreferredSize(new Dimension(width,height));
			component.setBorder(Constants.getBorder(1,title));
		return component;
	}
	
	public JScrollPane createScrolledComponent(int width, int height,JComponent jcomponent, String title) {
		JScrollPane pane =new JScrollPane(jcomponent);
			pane.setMinimumSize(new Dimension(width,height));
			pane.setPreferredSize(new Dimension(width,height));
		// A null title leaves the default border; an empty title, as popMessage passes, still gets
		// the titled border.
		if(title!=null)
			pane.setBorder(Constants.getBorder(1,title));
		return pane;
	}
	
	
	/**
	 * Modified version of the scrolled component to accommodate large images
	 * @param width
	 * @param height
	 * @param jcomponent
	 * @param title
	 * @return
	 */
	public JScrollPane createScrolledImage(int width, int height,JComponent jcomponent, String title) {
		JScrollPane pane =new JScrollPane(jcomponent);
			// Only the preferred size is set, so the scroll pane can shrink below it when space is
			// short.
			pane.setPreferredSize(new Dimension(width,height));
		if(title!=null)
			pane.setBorder(Constants.getBorder(1,title));
	return pane;
	}
	
	public JMenuItem createMenuItem(String label, int keyEvent, int modifier, String toolTip) {
		JMenuItem item =new JMenuItem(label);
		item.setToolTipText(toolTip);
		// Passing -1 for either the key or the modifier means no accelerator; the accessible
		// description is set only with an accelerator.
		if(keyEvent!=-1 && modifier!=-1) {
			item.setAccelerator(KeyStroke.getKeyStroke(keyEvent, modifier));
			item.getAccessibleContext().setAccessibleDescription(toolTip);
		}
	return item;
	}
	
	public JMenuItem createMenuItemFull(String label, int keyEvent, int modifier, String toolTip, ActionListener actionListener, String actionCommand) {
		JMenuItem item =createMenuItem(label, keyEvent, modifier,toolTip);
		// A blank command is ignored, leaving the menu item's default action command, which is its
		// label text.
		if(StringUtils.isNotBlank(actionCommand)) item.setActionCommand(actionCommand);
		if(actionListener!=null) item.addActionListener(actionListener);
	return item;
	}
	
	
	public JPopupMenu createPopupMenu(String[] menuItemNames, String[] toolTips, String[] actionCommands,
			ActionListener actionListener, String [] iconsName) {
		// The tooltip and action-command arrays are indexed in step with the names, so each must
		// be at least as long; the icon array may be null or hold null entries.
		int size =menuItemNames.length;
		JPopupMenu popupMenu = new JPopupMenu();
		for(int i=0; i<size; i++) {
			JMenuItem item =createMenuItem(menuItemNames[i], -1,-1,toolTips[i]);
			item.setActionCommand(actionCommands[i]);
			item.addActionListener(actionListener);
			if(iconsName!=null && iconsName[i]!=null) {
				item.setIcon(getImage(iconsName[i]));	
			}
			popupMenu.add(item);
		}
		return popupMenu;
	}
	
	//pop up menu compatible with awt
	public PopupMenu createAWTPopupMenu(String[] menuItemNames,  String[] actionCommands, ActionListener actionListener) {
		// AWT menu items take no tooltips or icons, so only names and commands are used.
		int size =menuItemNames.length;
		PopupMenu popupMenu = new PopupMenu();
		for(int i=0; i<size; i++) {
			MenuItem item = new MenuItem(menuItemNames[i]);
			item.setActionCommand(actionCommands[i]);
			item.addActionListener(actionListener);
			popupMenu.add(item);
		}
		return popupMenu;
	}
	
	
	public  JMenu createMenuElement(String item, int mnemonic) {
		JMenu menuElement =new JMenu(item);
		menuElement.setMnemonic(mnemonic);
		menuElement.setMargin(Constants.MENU_MARGIN);
		return menuElement;
	}
	
	
	/**
	 * True clears the border and false shows the error border; the value is returned so the call
	 * can sit inside a condition.
	 */
	public boolean setSpecialBorder(JComponent component, boolean value){
		if(value){
			component.setBorder(Constants.NO_BORDER);
		} else {
			component.setBorder(Constants.ERROR_BORDER);	
		}
		return value;
	}
	public String assembleMultiline(String[] text){
		if(text ==null) return "";
		StringBuilder sb = new StringBuilder();
		// The separator follows every line, including the last; a null array gives an empty
		// string.
		for(int i=0; i<text.length; i++) {
			sb.append(text[i]);
			sb.append(Constants.SEPARATOR);	
		} 
		return sb.toString();
	}
	
	
	public String assembleHtml(String[] text) {
		if(text==null){
			return "";
		}
		// Each line becomes a paragraph: {"a","b"} gives "<html><p>a</p><p>b</p></html>".
		StringBuilder sb =new StringBuilder("<html>");
		for(int i=0; i<text.length;i++) {
			sb.append("<p>");
			sb.append(text[i]);
			sb.append("</p>");
		}
		sb.append("</html>");
		return sb.toString();
	}
	
	/**
	 * Returns the original file, a replacement the user picked, or null; the replacement is
	 * returned without being checked again.
	 */
	public File checkFile(File file, String title, String typeName) {
		if(file.exists()==false) {
			
			String[] data =new String[2];
			data[0] ="File " +  file.getPath() +" is not found at this location";
			data[1] = "Please browse to select " + typeName;
			popMessage(data, title,Handler.WARN_MSG );
			file = getFile(Constants.USER_DIR,title, null);
		} 
		if(file!=null) {
			// Type names ending in "Store" must have a zip or ZIP suffix; the loop ends after a
			// single pass because every branch sets done.
			if(typeName.endsWith("Store")) {
				boolean done= false;
				while(!done) {
				if(file.getName().endsWith("zip")==false &
					file.getName().endsWith("ZIP")==false) {
					String[] data =new String[3];
					data[0] ="File " +  file.getName() +" is not a " +
					typeName + " file" ;
					data[1] = "Qualified File must have extension ZIP";
					data[2] ="Do you want to find a correct" + typeName + " file";
					int answer = instance().popConfirmDialog(data, title, "YES_NO", JOptionPane.WARNING_MESSAGE);				
					// No or closing the dialog returns null; Yes opens a zip-filtered chooser and
					// returns its choice.
					if(answer==JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
						done = true;
						file =null;
					} else {
						file = getFile(Constants.USER_DIR,title, "zip");
						done=true;
					} 
				} else {
					done = true;
				}
			} 
			} else if(typeName.endsWith("Material")) {
					// Type names ending in "Material" must end with "mat"; otherwise a warning is
					// shown and an unfiltered chooser is opened once.
					if(file.getName().endsWith("mat")==false) {
					String[] message =new String[3];
					message[0] ="File " +  file.getName() +" is not a " +
					typeName + " file" ;
					message[1] = "Qualified File must have extension MAT"  ;
					message[2] = "Please browse to select correct " + typeName;
					popMessage(message, title,Handler.WARN_MSG );
					file = getFile(Constants.USER_DIR,title, null);				
					}
			}
		}
		return file;
	}
	
	
	/**
	 * Wrapper for printing utility to show split pane  chart panel
	 * @param chartPanel
	 */
	public void printChart(final PrintableChartPanel chartPanel,final  PrinterJob printerJob, final  Component component){
			printerJob.setJobName("Chart Printing ");
			// The print dialog runs on the calling thread, while the page dialog and the actual
			// printing run on a new thread so the caller is not blocked.
			if(printerJob.printDialog()){
				Thread thread = new Thread (new Runnable(){
						public final void run(){
							try{
								PageFormat page = printerJob.pageDialog(printerJob.defaultPage());
								printerJob.setPrintable(chartPanel, page);
								printerJob.print();
							} catch(PrinterException ex){
								log.error("Printing problem", ex);
							}
						// Runs after printing whether it succeeded or threw a PrinterException.
						RepaintManager.currentManager(component).setDoubleBufferingEnabled(true);
						}
					});
				thread.start();
			}
	}
	
	
	public boolean saveImage(Component component) {
		boolean retValue =false;
		
		if(component !=null) {
			// The component is rendered to an image and the cast assumes a BufferedImage; a null
			// image returns false without prompting.
			BufferedImage image = (BufferedImage)UtilsLeo.Component2Image(component);
			if(image!=null) {
				retValue = saveImageWithPrompt(image);
			}
		}
	return retValue;	
	}
	
	
	
	public void MergeRep(int type){
		String repTypeString = "Filmstack";
		String defaultRepName =" ";
		TFProperties config = TFPropMgr.instance().getConfig(null);
		String defaultSourceName =" ";
		String targetRepresitoryName ="";
		// Type 1 merges film stacks from update_flm.zip; every other type merges materials from
		// update_mat.zip, each in the folder named by the configuration.
		if(type==1){
				repTypeString = "Filmstack";
				defaultRepName =Constants.USER_DIR +File.separator + 
					config.getProperty(TFProperties.FILMSTACK_SOURCE_URL, false).getValue();
				targetRepresitoryName =
					config.getProperty(TFProperties.FILMSTACK_SOURCE, false).getValue();
				defaultSourceName ="update_flm.zip";
		} else {
			repTypeString = "Material";
			defaultRepName =Constants.USER_DIR + File.separator + 
				config.getProperty(TFProperties.MATERIAL_SOURCE_URL, false).getValue();
			targetRepresitoryName=config.getProperty(TFProperties.MATERIAL_SOURCE, false).getValue();
			defaultSourceName ="update_mat.zip";
		}	
		String[] message  =new String[10];
		message[0] = "This utility will merge new " + repTypeString +"s";
		message[1] ="Into current " + repTypeString + " Repository";
		message[2] ="The target repository is " + targetRepresitoryName;
		message[3] = "The default source Repository is " + defaultSourceName;
		message[4] = "Both Target and Source repository are expected";
		message[5] = "To be in the same directory";
		message[6] = "If target repository is missing or you would like";
		message[7] ="To select alternative source, you will be given an option";
		message[8] ="To make this selection manually";
		message[9] = "Please select Yes to continue or NO to Quit";
		// Anything but Yes, including closing the dialog, ends the merge before any file is
		// touched.
		if(instance().popConfirmDialog(message, "Merge Repository Info", "YES_NO",JOptionPane.QUESTION_MESSAGE )!=JOptionPane.YES_OPTION)return;
		// next check the name of default flayer repository
		File defaultSourceFile = new File(defaultRepName,defaultSourceName);
		File sourceFile;
		message  =new String[3];
		message[0] = "The default source repository is " + defaultSourceName;
		message[1] = "in " + defaultRepName;
		message[2] = "Select Yes to proceed or No to select another source";
		// Declining the default source opens an unfiltered chooser; accepting it runs checkFile
		// with "Store", which requires a zip file.
		if(instance().popConfirmDialog(message, "Source Selection","YES_NO", JOptionPane.QUESTION_MESSAGE )!=JOptionPane.YES_OPTION ){
			sourceFile =instance().getFile(Constants.USER_DIR, "Source Selection", null);
		} else {
			sourceFile =instance().checkFile(defaultSourceFile, "Selecting Source repository", "Store");
		}	
		
		if(sourceFile==null)return;
		RepositoryMerge merge = new RepositoryMerge(type);
		ArrayList list = new ArrayList();
		// The merge fills list with the copied items; an empty list means nothing was copied and
		// no commit question is asked.
		merge.mergeRepositories(targetRepresitoryName, sourceFile, list);	
		String[] data =new String[4];
		if(list.isEmpty()){
			data[0] = "Merge is completed";
			data[1] = "No items were copied to repository";
			instance().popMessage(data,"Repository updated", Handler.INFO_MSG);	
		} else {
			Object[] listObj =list.toArray();
			data[0] = "Repository was updated successfully";
			data[1] = "Following item were successfully copied";
			data[2] = "Select YES to commit this update";
			data[3] = "or NO to rollback this update";
			int confirm =	SelectionOptionPane.showResultsDialog("Successful copy", 
				data,listObj);
			if(confirm ==JOptionPane.YES_OPTION){
				boolean result = merge.commitChanges(true);
				if(result){
					data =new String[1];
					data[0] ="Update is completed successfully";
				} else {
					data = new String[2];
					data[0] = "Problem commiting update";
					data[1] ="Please check the log for details";
				}
			} else {
				merge.commitChanges(false);
				data  = new String[1];
				data[0] ="Update is rolled back- not changes commited";
			}
			String messageType = Handler.INFO_MSG;
			// The commit-failure message is the only two-line outcome, so its length selects the
			// error icon.
			if(data.length==2)messageType=Handler.ERR_MSG;
			instance().popMessage(data, "Merge Results", messageType );
		}
	}
	

	
	public String getFrameIconName(){
		String result;
		ApplicationConfig config = instance().getApplicationConfig();
		// Reads the frame_icon application property, which getFrameIcon passes to getImage.
		result = config.getProperty("frame_icon");
		return result;
	}
	
	/*
	 * Dummy frame for dialog ownerships
	 */
	private static Frame getParentFrame(){
		// A new, never-shown Frame is made on each call solely so dialogs carry the application
		// icon.
		Frame frame =new Frame();
		frame.setIconImage(instance().getFrameIcon());
		return frame;
	}
	
	
	
	
	/**
	 * set the default Plastic 3D Look and Feel
	 */
	public void setLookFeel() {
		// Enables system fonts, popup drop shadows and 16x16 default icons before the Plastic 3D
		// look and feel is installed.
		UIManager.put(Options.USE_SYSTEM_FONTS_APP_KEY, Boolean.TRUE);
		Options.setDefaultIconSize( new Dimension(16,16));
		Options.setPopupDropShadowEnabled(true);
		UIManager.put(Options.USE_SYSTEM_FONTS_APP_KEY, Boolean.TRUE);
		PlasticLookAndFeel.setFontPolicy(getFontPolicy());
		Plastic3DLookAndFeel plastic = new Plastic3DLookAndFeel();
		try{
			UIManager.setLookAndFeel(plastic);
			// Runs after installation so the button background matches the newly active theme.
			updateTheme();
		} catch (Exception ex){
			log.error("Problem setting L&F", ex);
		} 
	}
	
	
	/**
	 * Only acts when a look-and-feel name is cached: it switches between Plastic and the JGoodies
	 * Windows look and feel, or reapplies the saved theme when Plastic stays active, then
	 * refreshes the button colour.
	 */
	public void updateLookAndFeel() {
		//update look and feel from saved properties
		boolean isPlastic =false;
		LookAndFeel lf;
		String theme=null;
		Cache cache = CacheMgr.instance().getCurrentCache();
		try {
		String laf = (String) cache.getRecord(Cache.COLOR_CODING,"look_and_feel");
		if(StringUtils.isNotBlank(laf)){
			if("PlasticLookAndFeel".equals(laf)) {
				isPlastic =true;
				theme = (String) cache.getRecord(Cache.COLOR_CODING,"look_theme");
			} 
			lf =UIManager.getLookAndFeel();
			//change look and feel
			if((lf instanceof PlasticLookAndFeel) && isPlastic==false){
				UIManager.put(Options.WINDOWS_FONT_POLICY_KEY, getFontPolicy());
				UIManager.setLookAndFeel("com.jgoodies.looks.windows.WindowsLookAndFeel");
			} else if (lf.getClass().getName().equals("com.jgoodies.looks.windows.WindowsLookAndFeel") && isPlastic){
				Plastic3DLookAndFeel lf3d = new Plastic3DLookAndFeel();
				PlasticLookAndFeel.setFontPolicy(getFontPolicy());
				if(StringUtils.isNotEmpty(theme)){
					PlasticTheme ptheme =findTheme(theme,lf3d);
					if(ptheme!=null){
						LookUtils. setLookAndTheme(lf3d,ptheme);
					}
				} else {
					UIManager.setLookAndFeel(lf3d);
				}
			} else {
				if((lf instanceof PlasticLookAndFeel) && isPlastic){
					Plastic3DLookAndFeel lf3d = new Plastic3DLookAndFeel();
					if(StringUtils.isNotBlank(theme)){
						PlasticTheme ptheme =findTheme(theme,lf3d);
						LookUtils. setLookAndTheme(lf3d,ptheme);
					}
				}
			}
			updateTheme();
		}
	} catch (ClassNotFoundException ex) {
		log.warn("Problem updating L&F",ex);
	}catch (InstantiationException ex) {
		log.warn("Problem updating L&F", ex);
	}catch (IllegalAccessException ex) {
		log.warn("Problem updating L&F", ex);
	}catch (UnsupportedLookAndFeelException ex) {
		log.warn("Problem updating L&F", ex);
	}
}
	
	
	/**
	 * Linear search of the installed themes by exact name; returns null when no theme matches or
	 * the list is empty.
	 */
	private static PlasticTheme findTheme(String name, LookAndFeel lf){
		PlasticTheme result=null;
		boolean found =false;
		List list =LookUtils.getInstalledThemes(lf);
		if(list!=null && list.isEmpty()==false){
			int i=0;
			while(found==false && i<list.size()){
				PlasticTheme ptheme = (PlasticTheme)list.get(i);
				String themeName = ptheme.getName();
				if(name.equals(themeName)){
					result =(PlasticTheme)list.get(i);
					found =true;
				}
				i++;
		}
		}
		return result;
	}
	
	
	//compares the current theme with the default one and updates the button background
	public boolean updateTheme(){
		//get theme name for the current l&f
		boolean result =true;
		String name1=null;
		LookAndFeel lf =UIManager.getLookAndFeel();
		if(lf instanceof PlasticLookAndFeel)
			name1 = ((MetalTheme)LookUtils.getDefaultTheme(lf)).getName();
		String name2 = PlasticLookAndFeel.getCurrentTheme().getName();
		if(name1 != null && name2!=null){
		result =name1.equals(name2);
		}
		Color buttonColor = new Color(172,172,213);
		if(result==false){
			buttonColor =UIManager.getColor("ScrollBar.thumb");
			if(buttonColor ==null){
				buttonColor = new Color(172,172,213);
			}
		} 
	// Wrapping in ColorUIResource marks the colour as a look-and-feel default, so components pick
	// it up when their UI is installed.
	UIManager.put("Button.background",new ColorUIResource(buttonColor));
	return result;
	}
	
	
	public static FontPolicy getFontPolicy(){
		FontPolicy result;
		FontSet fontSet = FontSets.getLogicalFontSet();
		// A fixed policy over the logical font set keeps the same fonts whatever the platform's
		// desktop settings.
		result =FontPolicies.createFixedPolicy(fontSet);
		return result;
	}
	
	
	public void setDefaultTheme(){
		LookAndFeel lf;
		MetalTheme theme;
		lf = (MetalLookAndFeel)UIManager.getLookAndFeel();
		theme =(MetalTheme)LookUtils.getDefaultTheme(lf);
		MetalLookAndFeel.setCurrentTheme(theme);
	}

	public Color getButtonBackground(){
		Color c =(Color)UIManager.get("Button.background");
		return c;
	}

	public Color getDisabledColor(){
		Color color;
		color = UIManager.getColor("Button.disabledText");
		return color;
	}
	
	/**
	 * Sets the registered and evaluation flags from the registry: no registration means evaluation
	 * mode; a registration made for a different user.name means unregistered; a matching one may
	 * also require a password.
	 */
	public void checkRegistration(){
		RegistryManager manager = RegistryManager.instance();
		boolean registration= manager.checkRegistration();
		if(registration){
		Registration reg = manager.getRegistry();
		setEvaluation(reg.isEvaluation());
			// Compares the registration's computer name with the user.name system property, not
			// with a host name.
			if(!reg.getComputerName().equals(System.getProperty("user.name"))){
				this.setRegisted(false);
				String text[] = new String[9];
				text[0] = "Registration is NOT Valid on this Computer";
				text[1] = "You Can use TFCompanion only on the Computer";
				text[2] = "For which the licence key was generated";
				text[3] = "You need to Register TFCompanion on This";
				text[4] = "Computer and Receive a Specific Licence Key";
				text[5] ="From Acme Labs. Please contact us at ";
				text[6] = "support@acme.example";
				text[7] ="Currently, TFCompanion will work in Evaluation";
				text[8] = "Mode. Saving and printing operation are restricted";
				this.popMessage(text,"Registration is NOT Valid", Handler.WARN_MSG);
				
				
			} else {
				this.setRegisted(true);
				this.setRegistry(reg);
				if(reg.isPasswordEnabled()){
					Frame frame =new Frame();
					frame.setIconImage(instance().getFrameIcon());
					PasswordDialog dialog = new PasswordDialog(frame,true);
					dialog.setRegistration(reg);
					dialog.setVisible(true);
					// A failed password check shows an error and ends the whole program with
					// System.exit(0).
					if(dialog.isDisplayable()){
						if(!dialog.isAuthenticated()){
							String[] data =new String[3];
							data[0] ="This Copy Of TFCompanion is Password Protected";
							data[1] = "If you Forgotten Password, Please Try Hint";
							data[2] = "The Program Will Exit Now. Try Again";
							Handler.instance().popMessage(data, "Password Dialog Dismissed", Handler.ERR_MSG);
							dialog.dispose();
							System.exit(0);
						}
					}
				}
			}
			this.setEvaluation(reg.isEvaluation());
		} else {
			this.setRegisted(false);
			this.setEvaluation(true);
			String[] text =new String[8];
			text[0] = "This Copy of TFCompanion is NOT Registered";
			text[1] = "Program will Work in Evaluation Mode";
			text[2] = "Please Note that Evaluation is time limited";
			text[3] = "Also Saving and Printing of the Results/Data";
			text[4] = "Is disabled. After you Purchase TFCompanion";
			text[5] = "You be Able Register and Receive a License Key";
			text[6] = "That will Unlock Full Functionality";
			text[7] ="For Info Please Contact support@acme.example";
			this.popMessage(text, "Copy is NOT Registered", Handler.WARN_MSG);
		}		
	}
	
	
	/**
	 * Returns true and warns once as soon as a runnable named lordano.io.SignalMonitorRunner is
	 * found in the thread pool; returns false otherwise.
	 */
	public boolean isSignalMonitoActive(){
		boolean retValue =false;
		TFCRunnable[] runnables = (TFCRunnable[]) ThreadPool.instance().getRunnableOfType("lordano.io.TFCRunnable");
		if(runnables != null && runnables.length != 0){
			for(int i=0; i<runnables.length; i++){
				if(runnables[i].getName().equals("lordano.io.SignalMonitorRunner")){
					String[] message =new String[3];
					message[0] ="Cannot perform measurement";
					message[1] ="Please close signal monitor window";
					message[2] = "And try again";
					Handler.instance().popMessage(message, "Close Signal Monitor", Handler.WARN_MSG);
					retValue =true;
					break;
				}
			}
		} 
		return retValue;
	}
	
	/**
	 * Suspend signal monitoring
	 * @param suspend
	 */
	public static void suspendSignalMonitor(boolean suspend){
		// Unlike isSignalMonitoActive, every matching runnable is suspended or resumed, not just
		// the first.
		TFCRunnable[] runnables = (TFCRunnable[]) ThreadPool.instance().getRunnableOfType("lordano.io.TFCRunnable");
		if(runnables != null && runnables.length != 0){
			for(int i=0; i<runnables.length; i++){
				if(runnables[i].getName().equals("lordano.io.SignalMonitorRunner")){
					 ((SignalMonitorRunner)runnables[i]).setSuspended(suspend);
				}
			}
		}
}
	
	/**
	 * 
	 * @param libraries
	 * @return
	 */
	public boolean isLibraryExist(String[] libraries){
		boolean result =false;
		int count =0;
		int size =libraries.length;
		try{
			//method we check every library name against url
				ClassLoader loader =ClassLoader.getSystemClassLoader();		
				// On runtimes where the system class loader is not a URLClassLoader, as on current
				// JDKs, the names are checked as files under Constants.LIBRARY_DIR instead.
				if(loader instanceof URLClassLoader){
					URL[] urls =((URLClassLoader)loader).getURLs();
						for(int i=0; i<size; i++){
								String name =libraries[i];
								urlLoop:
								for(URL url: urls ){
									File file = new File(url.getFile());
									String path = file.getPath();
									if(path.contains(name)){
										count++;
										log.debug("library: " + name +"  found");
										break urlLoop;
									}	
								}
						}
					}	else {
					log.debug("Not a URLClassloader");
					for(int i=0; i<size; i++){
						File f = new File(Constants.LIBRARY_DIR + File.separator + libraries[i]);
						if(f.exists()){
							log.debug("library: " + libraries[i] +"  found");
							count++;
						}
					}
				}
				if(count==size) result =true;	
		}catch(Exception ex){
			log.warn("Exception while checking libraries", ex);
		}
		return result;
	}
		
	/**
	 * creates a list of the  displayed thicknesses
	 * @param stack
	 * @return
	 */
	public String getDisplayThicknessString(FilmStack stack){
		String result ="";
		if(stack.hasDisplayParameters()){
			List list = stack.getDisplayedParameters();
			if(list!=null && !list.isEmpty()){
					for(Object obj : list){
						Parameter param =(Parameter)obj;
						String name = param.getName();
						if(name.contains("Thickness")){
							String value = param.getDisplayValue();
							String unit =param.getUnitLabel();
							result +=value +unit +":";
						}
					}
			}
		}
		return result;
	}
	
		public static void main(String[] args){
			
			// Standalone check that configures logging and prints both CPU load readings.
			instance().configureLog();
			double averageCPULoad = instance().getAverageCPULoad();
			System.out.println("Average CPU load= " +UtilsLeo.trimDoubleToString(averageCPULoad, 4));
			Object cpuLoad = instance().getCPULoad();
			System.out.println("CPU load = " + cpuLoad);
			
			
		}
	
		
	
	/*
	 * Inner classes
	 */	     
	final class ExtensionFileFilter extends FileFilter {
		    /**
		     * Accepts names ending with the extension exactly as given or fully upper-cased, plus
		     * every folder; for "mat", "a.mat" and "a.MAT" pass but "a.Mat" does not.
		     */
		    private String extension;
		    
      public ExtensionFileFilter(String extension) {
      		      this.extension = extension;
      }
		    
      public final boolean accept(File file) {
      		      String upperCaseExt = extension.toUpperCase();
		      
      	String name = file.getName();
      	if ((name.endsWith(extension)) || 
      		(name.endsWith(upperCaseExt)) || file.isDirectory()) {
      		return true;
      } 
      return false;
      }

	      /**
	       * The description shown in the chooser's filter list, built from the raw extension.
	       */
	      public final String getDescription() {
		return new String("Extension: " + extension);
	      }
  }
}
