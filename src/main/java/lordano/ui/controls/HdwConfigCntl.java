/*
 * Keeps one shared, in-memory copy of the hardware configuration XML, loads it from the init
 * directory or from a file the user picks, and writes it back when it has changed. Each instrument
 * is an "instrument" element under the root's reflectometers or ellipsometers group and is found
 * by its trimmed name child. getProperty and setProperty read or write one field of one
 * instrument, picked by an integer constant, and both first move the shared currentElement cursor
 * to the named instrument; getLatestProperty, getLastName and updateConfiguration then work on
 * that cursor. Each completed setProperty call, and createNewConfiguration and
 * updateConfiguration, sets the updated flag that saveXMLData requires; a save clears that flag
 * and xmlLoaded, so the next lookup rereads the file. getAvailableHardware and getSelectedHardware
 * query adapters through AdaptersFactory, and getMatchingSpectrometer maps a reported device
 * description back to a stored instrument name.
 */
package lordano.ui.controls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.io.AdapterIO;
import lordano.io.AdaptersFactory;
import lordano.io.ConnectedSpectrometersInfo;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.ExcpConfigIOError;

/**
 * <p>Control to load and save hardware configuration to/from XML document</p>
 * <p>Access to single and/or list of reflectometers and ellipsometers</p>
 * <p>Control is a singleton.</p>
 */

public class HdwConfigCntl {
  /**
   * Logger for every load, parse, save and connection failure in this class; these methods log the
   * problem and then return false or null, or throw ExcpConfigIOError.
   */
  private static org.apache.log4j.Category log = org.apache.log4j.Category
	  .getInstance("lordano.ui.controls.HdwConfigCntl");

  // array for access to configuration data
  // levels
  /** Reflectometers type constant for all parameters determination */
  public static final String REFLECTOMETER = "reflectometers";
  /** Ellipsometers type constant for all parameters determination */
  public static final String ELLIPSOMETER = "ellipsometers";
  // menu based
  /** All configurations constant num() */
  public static final int NAMES = 1;
  /** Constant num() for variable type selection in GUI */
  public static final int VARIABLE_TYPE = 2;
  /** Constant num() for getting GUI interface data */
  public static final int VARIABLE_MIN = 3;
  /** Constant num() for getting GUI interface data */
  public static final int VARIABLE_MAX = 4;
  /** Constant num() for getting GUI interface data */
  public static final int FIX_VARIABLE_TYPE = 5;
  /** Constant num() for getting GUI interface data */
  public static final int FIX_VARIABLE_VALUE = 6;
  /** Constant num() for getting spectrometer properties */
  public static final int NUM_PIXELS = 7;
  /** Constant num() for getting spectrometer properties */
  public static final int FIRST_PIXEL = 8;
  /** Constant num() for getting spectrometer properties */
  public static final int MAX_SIGNAL_ADC = 9;
  /** Constant num() for getting spectrometer properties */
  public static final int MIN_TIME = 10;
  /** Constant num() for getting spectrometer properties */
  public static final int MAX_TIME = 11;
  /** Constant num() for getting spectrometer properties */
  public static final int ADAPTER_TYPE = 12;
  /** Constant num() for getting spectrometer properties */
  public static final int CONNECTED_HDW = 13;
  /** Constant num() for getting spectrometer properties */
  public static final int CURRENT_WL_COEFFICIENTS = 14;
  /** Constant num() for getting spectrometer properties */
  public static final int SIGNAL_OFFSET = 15;
  /** Constant num() for setting spectrometer name */
  public static final int INSTRUMENT_NAME = 16;
  /** Constant num() for setting spectrometer temperature correction */
  public static final int TEMPERATURE_CORRECTION = 17;
  /** Constant num() for spectrometer high sensitivity mode */
  public static final int HIGH_SENSITIVITY_MODE = 18;
  /** Constant num() for getting GUI interface data */
  public static final int LAST_PIXEL = 19;
  /** Constant num() for getting GUI interface data */
  public static final int MES_PARAM = 20;

  // XML TAGS
  /** Constant for configuration XML for variable parameters */
  public static final String VARIABLE_TAG = "variable";
  /** Constant for configuration XML for variable parameters */
  public static final String MIN_TAG = "min_variable";
  /** Constant for configuration XML for variable parameters */
  public static final String MAX_TAG = "max_variable";
  /** Constant for configuration XML for variable parameters */
  public static final String NUM_PIXELS_TAG = "num_pixels";
  /** Constant for configuration XML for variable parameters */
  public static final String FIRST_PIXEL_TAG = "dark_pixels";
  /** Constant for configuration XML for variable parameters */
  public static final String LAST_PIXEL_TAG = "end_pixel";
  /** Constant for configuration XML for variable parameters */
  public static final String MAX_SIGNAL_ADC_TAG = "max_intensity";
  /** Constant for configuration XML for variable parameters */
  public static final String MIN_TIME_TAG = "min_time";
  /** Constant for configuration XML for variable parameters */
  public static final String MAX_TIME_TAG = "max_time";

  /** Constant for configuration XML for variable parameters */
  public static final String WL_CALIBRATION_TAG = "wavelength_calibration";
  /** Constant for configuration XML for variable parameters */
  public static final String WL_COEFFICIENT_TAG = "coefficient";

  /** Constant for configuration XML for hardware parameters */
  public static final String CONNECTED_ELEMENT_TAG = "connected";
  /** Constant for configuration XML for hardware parameters */
  public static final String INSTRUMENT_NAME_TAG = "name";
  /** Constant for configuration XML for hardware parameters */
  public static final String TEMPERATURE_CORRECTION_TAG = "temp_correction";
  /** Constant for configuration XML for hardware parameters */
  public static final String HIGH_SENSITIVITY_MODE_TAG = "high_sensitivity";
  /** Constant for configuration XML for hardware parameter */
  public static final String MES_PARAM_TAG = "mes_parameter";

  // Wavelength == 0 , etc
  public static final int WAVELENGTH_INDEX = 0, ANGLE_INDEX = 1;
  /**
   * Positions in this array match WAVELENGTH_INDEX and ANGLE_INDEX. setProperty stores the label
   * text at a given position in a "type" element, and getProperty looks that text up again with
   * UtilsLeo.containString.
   */
  public static final String[] VARIABLE_LABEL = new String[] { "Wavelength", //$NON-NLS-1$
	  "Angle" }; //$NON-NLS-1$
  /** Constant for configuration XML for hardware names */
  public static final String[] ADAPTERS = new String[] {
	  "lordano.io.OmniOOAdapter", // Ocean Optics Omni
	  "lordano.spectrometer.USBSemiconSpectrometerAdapter", // SemiconSoft USB
	  "lordano.spectrometer.TCPSemiconSpectrometerAdapter", // SemiconSoft LAN
	  "lordano.io.AvantesAdapter", // Avantes
	  "lordano.io.StellarNetAdapter", // StellarNet
	  "lordano.io.BaySpecAdapter", // BaySpec
	  "lordano.io.PhotonControlAdapter", // PhotonControl
	  "lordano.io.BwtekAdapter", // BWTEK
	  "lordano.io.AvantesAdapterUSB2", // Avantes USB2
	  "lordano.io.StellarNetPyAdapter" }; // StellarNet pyusb
  // display names, index-aligned with ADAPTERS[]
  public static final String[] HARDWARE = new String[] { "Ocean Optics Omni", // 0
	  "Semiconsoft", // 1
	  "Semiconsoft_TCP", // 2
	  "Avantes", // 3
	  "StellarNet", // 4
	  "BaySpec", // 5
	  "PhotonControl", // 6
	  "BWT", // 7
	  "AvantesUSB2", // 8
	  "StellarNetPy" }; // 9
  // integer identifer for indexing ADAPTERS[] array
  public static final int OCEAN_OPTICS_OMNI = 0, SEMICONSOFT = 1,
	  SEMICONSOFT_TCP = 2, AVANTES = 3, STELLAR_NET = 4, BAYSPEC = 5;

  /**
   * The remaining adapter indices go on from 6 to 9, and each equals the position of its class
   * name in ADAPTERS and of its display name in HARDWARE.
   */
  public static final int PHOTON_CONTOL = 6;

  public static final int BWTEK = 7;

  public static final int AVANTES_U2 = 8;

  public static final int STELLAR_NET_PY = 9;

  /**
   * Set only by readXMLdata when it reads from a FileInputStream with a non-null location. It is
   * the default destination of saveXMLData(null).
   */
  private File configFile;
  /**
   * Parsed document. It is replaced only when a parse succeeds, and all reads and edits go to it
   * until saveXMLData writes it out.
   */
  private org.jdom.Document configuration;
  /**
   * Root of the configuration. It must hold the reflectometers and ellipsometers group children,
   * which the lookups, NAMES and the create methods read without a null check.
   */
  private org.jdom.Element rootElement;
  /**
   * Cursor on the instrument that was looked up last. getProperty and setProperty move it, so any
   * call that names a different instrument, including the loop in getMatchingSpectrometer, changes
   * what getLatestProperty and updateConfiguration act on.
   */
  private org.jdom.Element currentElement;

  /**
   * True once the document has been edited and not yet saved. saveXMLData writes nothing while
   * this is false.
   */
  private boolean updated = false;
  /** Map of available spectrometers to their channels */
  private java.util.Map hardwareMap;
  /**
   * Created lazily by getInstance and shared by all callers.
   */
  private static HdwConfigCntl instance; // access through getInstance()

  // For semiconsoft LAN adapterID = 1 mapping to "Semiconsoft", should be
  // Semiconsoft_TCP, index 2
  // @returns correct adapterId int for LAN or USB connected SemiconsoftAdapter
  public static int getMatchedLAN_Adapter(final int adapterId) {
	// Only the SEMICONSOFT index is remapped: 1 gives SEMICONSOFT_TCP (2), and any other id, for
	// example 3, comes back unchanged.
	int result = adapterId;
	if (adapterId == SEMICONSOFT) {
	  result = SEMICONSOFT_TCP;
	}
	return result;
  }

  private HdwConfigCntl() {
	ConfigurationManager.instance().getCapabilityType();
	// Starts unloaded, so the first getProperty, setProperty or getNamedElement call triggers
	// loadProperties.
	this.xmlLoaded = false;
  }

  /** Singleton class direct access through instance variable */
  public static HdwConfigCntl getInstance() {
	// The check and the creation happen under the class lock, so two threads cannot each build an
	// instance. The read after the block always sees the single instance.
	synchronized (HdwConfigCntl.class) {
	  if (HdwConfigCntl.instance == null) {
		HdwConfigCntl.instance = new HdwConfigCntl();
	  }
	}
	return HdwConfigCntl.instance;
  }

  public org.jdom.Document getConfiguration() {
	// Returns the live document, so edits made through it are saved along with the rest. They do
	// not set the updated flag, though.
	return this.configuration;
  }

  public boolean isUpdated() {
	return this.updated;
  }

  /** set once the XML configuration file has been read */
  private boolean xmlLoaded;

  public boolean isXMLLoaded() {
	return this.xmlLoaded;
  }

  /** Load configuration from Hardware.xml in the "init" directory */
  public boolean loadProperties() {
	// The default location is USER_DIR/init/Hardware.xml, built with the platform file separator.
	final String userDir = Constants.USER_DIR + File.separator + "init"
	    + File.separator;
	final String name = userDir + "Hardware.xml";

	File file = new File(name);
	if (!file.exists()) {
	  // When the default file is missing the user is asked to choose an xml file. A null answer is
	  // handled below and gives false.
	  file = Handler.instance().getFile(userDir,
	      "Please select location of file Hardware.xml", "xml");
	}

	boolean result = true;
	if (null != file) {
	  try {
		result = readXMLdata(new FileInputStream(file), file.getPath());
		// xmlLoaded is set before getNamedElement runs, so that lookup does not call
		// loadProperties again.
		this.xmlLoaded = result;
		if (result && (this.currentElement != null)) {
		  // The old cursor belongs to the previous document, so it is rebound by name in the new
		  // one. The null type searches both groups, and the cursor becomes null if the name is
		  // gone.
		  this.currentElement = getNamedElement(null,
		      this.currentElement.getChildTextTrim(HdwConfigCntl.INSTRUMENT_NAME_TAG));
		}
	  }
	  catch (final Throwable except) { // catch Error as well
		// Any exception or error from opening, parsing or rebinding is logged and reported as
		// false.
		result = false;
		HdwConfigCntl.log.error(
		    "Problem reading Hardware configuration data from file: "
		        + file.getPath(), except);
	  }
	}
	else {
	  // No file was found or chosen, so nothing is loaded and xmlLoaded is left unchanged.
	  result = false;
	}

	return result;
  }

  /**
   * Intialize or update Configuraton document
   * 
   * @param inputData : serializable data object to be loaded
   * @param fileLocation : final location to save data to
   * @return true : if configuration is set
   */
  public boolean readXMLdata(final java.io.InputStream inputData,
      final String fileLocation) {
	boolean result = false;

	// Builds a non-validating parser, so a well-formed file is accepted without any DTD or schema
	// check.
	final SAXBuilder builder = new SAXBuilder(false);
	try {
	  // The fields are assigned only after build returns. A parse failure keeps the previous
	  // document and root and returns false.
	  this.configuration = builder.build(inputData);
	  this.rootElement = this.configuration.getRootElement();
	  result = true;

	  // remember the file location only when reading from a file
	  if ((inputData instanceof java.io.FileInputStream)
	      && (null != fileLocation)) {
		this.configFile = new File(fileLocation);
	  }
	}
	catch (final JDOMException | java.io.IOException ex) {
	  result = false;
	  HdwConfigCntl.log.error("Problem parsing Hardware configuration data", ex);
	}

	return result;
  }

  /**
   * Update serialized representation of spectrometer configuration data
   * 
   * @param destFileIn : destination file path, null to use the loaded file
   * @return true : if configuration is saved
   */
  public boolean saveXMLData(final String destFileIn) {
	String destFile = destFileIn;

	if (!this.updated) {
	  // If nothing has changed since the last save or load, no file is touched and the method
	  // returns false.
	  return false;
	}

	if (null == destFile) {
	  // A null destination falls back to the file last read. If no file was ever read,
	  // ExcpConfigIOError is thrown.
	  if (null == this.configFile) {
		throw new ExcpConfigIOError("File location is not specified");
	  }
	  destFile = this.configFile.getPath();
	}

	try {
	  // Output uses a two-space indent with newlines, and text normalization collapses runs of
	  // whitespace inside element text.
	  final XMLOutputter outputter = new XMLOutputter("  ", true);
	  outputter.setTextNormalize(true);
	  final FileOutputStream output = new FileOutputStream(
	      new File(destFile));
	  outputter.output(this.configuration, output);
	  output.close();

	  // Clearing xmlLoaded makes the next lookup call loadProperties, which rereads the file from
	  // the init directory and rebinds currentElement.
	  this.updated = false;
	  // when updated again very likely will need to reload all values
	  this.xmlLoaded = false;
	} catch (final FileNotFoundException ex) {
	  HdwConfigCntl.log.error("saveXMLData:Hardware properties", ex);
	  // Write failures become ExcpConfigIOError. Because updated stays true on these paths, a
	  // later save can retry.
	  throw new ExcpConfigIOError("Cannot find Properties File "
	      + ex.getMessage());
	} catch (final IOException e) {
	  HdwConfigCntl.log.error("saveXMLData:Hardware properties", e);
	  throw new ExcpConfigIOError("Cannot save Properties File "
	      + e.getMessage());
	}
	this.updated = false;
	return true;
  }

  /**
   * Query the Ocean Optics and StellarNet adapters for connected
   * spectrometers and their channels
   * 
   * @param prefix : adapters are only queried for a non-blank prefix
   * @return map of available spectrometers to their channels
   */
  public java.util.Map getAvailableHardware(String prefix) {
	// A blank prefix skips both adapter queries and stores null as hardwareMap, which clears any
	// earlier list. The prefix is not used for anything else.
	java.util.Map result = null;
	if (org.apache.commons.lang.StringUtils.isNotBlank(prefix)) {
	  if (AdaptersFactory.hasAdapterLibraries(HdwConfigCntl.OCEAN_OPTICS_OMNI)) {
		// The adapter at index OCEAN_OPTICS_OMNI comes from getAdapter, and only if its libraries
		// are present. Its map is taken as the starting result.
		final AdapterIO omniAdapter = AdaptersFactory.getFactory().getAdapter(
		    HdwConfigCntl.ADAPTERS[HdwConfigCntl.OCEAN_OPTICS_OMNI]);
		// could return null at this point
		if (omniAdapter != null) {
		  if (result == null) {
			result = omniAdapter.getSpectrometersAndChannels();
		  }
		}
	  }

	  boolean stellarNetEnabled = AdaptersFactory.hasAdapterLibraries(HdwConfigCntl.STELLAR_NET);
	  if (stellarNetEnabled) {
		// The STELLAR_NET adapter's map either takes the place of a null or empty result or is
		// merged into it, and its entries overwrite any equal keys.
		final AdapterIO stellarNetAdapter = AdaptersFactory.getFactory().createAdapterForName(
		    HdwConfigCntl.ADAPTERS[HdwConfigCntl.STELLAR_NET]);
		if (stellarNetAdapter != null) {
		  if ((result == null) || result.isEmpty()) {
			result = stellarNetAdapter.getSpectrometersAndChannels();
		  } else {
			final java.util.Map temporary = stellarNetAdapter.getSpectrometersAndChannels();
			if (temporary != null && !temporary.isEmpty()) {
			  result.putAll(temporary);
			}
		  }
		}
	  }
	}

	// The map is cached for getSelectedHardware, which reads channels from it.
	this.hardwareMap = result;
	return this.hardwareMap;
  }

  /**
   * Initialize specified hardware to change current attached instrument
   * 
   * @param name : instrument logical name
   * @param channel : channel name to connect to
   * @return xml JDOM Element describing hardware capabilities
   */
  public org.jdom.Element getSelectedHardware(final String name,
      final String channel) {
	org.jdom.Element result = null;
	try {
	  // Needs a non-empty map from getAvailableHardware and a non-blank name. Otherwise the result
	  // is null.
	  if ((null != this.hardwareMap) && !this.hardwareMap.isEmpty()
	      && org.apache.commons.lang.StringUtils.isNotBlank(name)) {
		// Names that do not contain the STELLAR_NET display text are looked up in the map, whose
		// value for them is a String array of channels.
		if (name.indexOf("StellarNet") == -1) {
		  final String[] channels = (String[]) this.hardwareMap.get(name);
		  if (channels != null) {
			final AdapterIO adapter = AdaptersFactory.getFactory().createAdapterForName(
			    HdwConfigCntl.ADAPTERS[HdwConfigCntl.OCEAN_OPTICS_OMNI]);
			for (int i = 0; i < channels.length; i++) {
			  if (channels[i].equals(channel)) {
				// The channel's position in the array is passed as the channel number, and the
				// device name is the text before the first '['. For example "Spec[A]" with
				// channels {"A","B"} and channel "B" calls initSpecChannel("Spec", 1). A name
				// without '[' makes substring throw, which the Throwable handler logs before
				// returning null.
				adapter.initSpecChannel(
				    name.substring(0, name.indexOf('[')), i);

				result = (org.jdom.Element) adapter.getProperties("all_prop");
			  }
			}
		  }
		}
		else {
		  final AdapterIO adapter = AdaptersFactory.getFactory().createAdapterForName(
		      HdwConfigCntl.ADAPTERS[HdwConfigCntl.STELLAR_NET]);
		  // For this adapter the channel argument is ignored, and the properties are requested
		  // with a null key.
		  result = (org.jdom.Element) adapter.getProperties(null);
		}
	  }
	}
	catch (final java.io.IOException ex) {
	  HdwConfigCntl.log.error("Problem connecting to spectrometer", ex);
	}
	catch (final Throwable ex) {
	  // Catches casts, missing adapters and other runtime failures too, so callers get null rather
	  // than an exception.
	  HdwConfigCntl.log.error("Problem connecting to spectrometer", ex);
	}
	return result;
  }

  public String getLastName() {
	// Returns the name of the instrument the cursor is on, or null if no lookup has set it yet.
	String result = null;
	if (this.currentElement != null) {
	  result = this.currentElement.getChildTextTrim(HdwConfigCntl.INSTRUMENT_NAME_TAG);
	}
	return result;
  }

  public org.jdom.Element getNamedElement(final String instrType,
      final String name) {

	// Loads the file on first use. If loading fails, the code below reads the root from any
	// document parsed earlier.
	if (!isXMLLoaded()) { // reload configuration when not loaded yet
	  loadProperties();
	}

	org.jdom.Element result = null;

	if (instrType == null) {
	  // A null type searches reflectometers first, so a name present in both groups resolves to
	  // the reflectometer entry.
	  result = getNamedElement(HdwConfigCntl.REFLECTOMETER, name);
	  if (result == null) {
		result = getNamedElement(HdwConfigCntl.ELLIPSOMETER, name);
	  }
	}
	else {
	  org.jdom.Element type;
	  if (instrType.equals(HdwConfigCntl.REFLECTOMETER)) {
		// Any type string other than REFLECTOMETER reads the ellipsometers group.
		type = this.rootElement.getChild(HdwConfigCntl.REFLECTOMETER);
	  }
	  else {
		type = this.rootElement.getChild(HdwConfigCntl.ELLIPSOMETER);
	  }

	  final java.util.List instances = type.getChildren("instrument");
	  if ((instances != null) && !instances.isEmpty()) {
		org.jdom.Element element = null;
		for (final java.util.Iterator i = instances.iterator(); i.hasNext();) {
		  element = (org.jdom.Element) i.next();
		  // The first instrument whose trimmed name equals the given name wins. A null name
		  // matches nothing and yields null.
		  if (element.getChildTextTrim(HdwConfigCntl.INSTRUMENT_NAME_TAG)
		      .equals(name)) {
			result = element;
			break;
		  }
		}
	  }
	}
	return result;
  }

  public Object getLatestProperty(final String instrType, final int property) {
	Object result = null;
	if (this.currentElement != null) {
	  // Passes the cursor's own name, so getProperty's cursor check keeps the same element.
	  result = getProperty(instrType, this.currentElement.getChildTextTrim(HdwConfigCntl.INSTRUMENT_NAME_TAG), property);
	}
	return result;
  }

  /**
   * Match hardware to known spectrometer configuration
   * 
   * @param info : contains specific instrument configuration using xml data
   * @return name. null if no match
   */

  public String getMatchingSpectrometer(final org.jdom.Element info) {
	String result = null;

	// check serial match
	final String serial = info.getChildTextTrim("SerialNumber");
	// The adapterID text is parsed as a number and truncated to int, then compared with the
	// ADAPTERS position that ADAPTER_TYPE returns.
	final int adapter =
	    (int) lordano.utils.UtilsLeo.stringToDouble(info
	        .getChildTextTrim("adapterID"));
	if ((serial != null)
	    && (org.apache.commons.lang.StringUtils.isNotBlank(serial))) {
	  java.util.List names = (java.util.List) getProperty(HdwConfigCntl.REFLECTOMETER,
	      null, HdwConfigCntl.NAMES);
	  if ((null != names) && !names.isEmpty()) {
		for (final java.util.Iterator i = names.iterator(); i.hasNext();) {
		  final String name = (String) i.next();
		  // Substring matching means serial "123" accepts "Spec 123" and also "Spec 1234"; the
		  // first name in document order with the same adapter wins. Each getProperty call here
		  // also moves currentElement.
		  if (org.apache.commons.lang.StringUtils.contains(name, serial)) {
			final int ad = ((Integer) getProperty(HdwConfigCntl.REFLECTOMETER,
			    name, HdwConfigCntl.ADAPTER_TYPE)).intValue();
			if (adapter == ad) {
			  result = name;
			  break;
			}
		  }
		}
	  }
	}

	// use some rough definitions to match then
	if (result == null) {
	  // Second pass, run only without a serial match: the reported pixel count, ADC bit count,
	  // wavelength range and calibration are compared with each stored reflectometer.
	  final int numPixels = (int) lordano.utils.UtilsLeo.stringToDouble(info
	      .getChildTextTrim("num_pixels"));

	  // The read maximum intensity becomes a bit count using log2 rounded up, as MAX_SIGNAL_ADC
	  // does; for example 4095 and 4096 both give 12.
	  final int signalADC = (int) java.lang.Math.ceil(lordano.utils.UtilsLeo.log2(lordano.utils.UtilsLeo
	      .stringToDouble(info.getChildTextTrim("max_intensity"))));

	  org.jdom.Element element = info.getChild("variable");
	  final double min = lordano.utils.UtilsLeo.stringToDouble(element
	      .getChildTextTrim("min_variable"));
	  final double max = lordano.utils.UtilsLeo.stringToDouble(element
	      .getChildTextTrim("max_variable"));

	  org.jdom.Element offsetE = info.getChild("signal_offset");

	  // -1 marks that no signal_offset element was reported.
	  int signalOffset = -1;
	  if (offsetE != null) {
		signalOffset = (int) lordano.utils.UtilsLeo.stringToDouble(offsetE
		    .getTextTrim());
	  }

	  element = info.getChild("wavelength_calibration");
	  java.util.List values = element.getChildren("coefficient");
	  // Collects the reported calibration coefficients as floats in document order, growing the
	  // array by one per element.
	  float[] c = null;
	  if ((values != null) && !values.isEmpty()) {
		for (final java.util.Iterator i = values.iterator(); i.hasNext();) {
		  element = (org.jdom.Element) i.next();
		  c = org.apache.commons.lang.ArrayUtils.add(c,
		      lordano.utils.UtilsLeo.stringToFloat(element.getTextTrim()));
		}
	  }

	  java.util.List specs = (java.util.List) getProperty(HdwConfigCntl.REFLECTOMETER,
	      null, HdwConfigCntl.NAMES);
	  if ((null != specs) && !specs.isEmpty()) {
		for (final java.util.Iterator k = specs.iterator(); k.hasNext();) {
		  final String name = (String) k.next();
		  // Each filter skips an instrument as soon as one stored value differs, and each
		  // getProperty call moves the cursor to that instrument.
		  if (adapter != ((Integer) getProperty(HdwConfigCntl.REFLECTOMETER,
		      name, HdwConfigCntl.ADAPTER_TYPE)).intValue()) {
			continue;
		  }
		  if (numPixels != ((Integer) getProperty(HdwConfigCntl.REFLECTOMETER,
		      name, HdwConfigCntl.NUM_PIXELS)).intValue()) {
			continue;
		  }
		  if (signalADC != ((Integer) getProperty(HdwConfigCntl.REFLECTOMETER,
		      name, HdwConfigCntl.MAX_SIGNAL_ADC)).intValue()) {
			continue;
		  }
		  // The stored range must lie inside the reported one. With a reported range of 190 to
		  // 1100, a stored 200 to 1000 passes, while a stored 180 to 1000 fails this minimum test.
		  if (min > (
		      (Double) getProperty(HdwConfigCntl.REFLECTOMETER, name,
		          HdwConfigCntl.VARIABLE_MIN)).doubleValue()) {
			continue;
		  }
		  if (max < (
		      (Double) getProperty(HdwConfigCntl.REFLECTOMETER, name,
		          HdwConfigCntl.VARIABLE_MAX)).doubleValue()) {
			continue;
		  }
		  final Float[] v = (Float[]) getProperty(HdwConfigCntl.REFLECTOMETER,
		      name, HdwConfigCntl.CURRENT_WL_COEFFICIENTS);
		  // Coefficient arrays must have equal length. The first coefficient must agree within 0.1
		  // and the second within 0.0001, for example 340.0 against 340.05 passes the first test.
		  if ((v.length != c.length)
		      || !lordano.utils.UtilsLeo.floatEquals(v[0].floatValue(),
		          c[0], 0.1)
		      || !lordano.utils.UtilsLeo.floatEquals(v[1].floatValue(),
		          c[1], 0.0001)) {
			if ((result != null)
			    && (signalOffset != -1)
			    && (signalOffset != ((Integer) getProperty(HdwConfigCntl.REFLECTOMETER,
			        name, HdwConfigCntl.SIGNAL_OFFSET)).intValue())) {
			  setProperty(null, result, HdwConfigCntl.SIGNAL_OFFSET, String
			      .valueOf(signalOffset));
			}
			continue;
		  }
		  // The first instrument that passes every filter is returned. If none passes the result
		  // stays null, and the cursor is left on the last instrument probed.
		  result = name;
		  break;
		}
	  }
	}

	return result;
  }

  public Object getProperty(final String instrType, final String name,
      final int property) {
	Object result = null;

	if (!isXMLLoaded()) {
	  loadProperties();
	}

	// All properties except NAMES and CONNECTED_HDW move the cursor to the named instrument first.
	// A null name never equals a stored name, so the lookup with null clears the cursor and most
	// cases then return null.
	if ((property != HdwConfigCntl.NAMES)
	    && (property != HdwConfigCntl.CONNECTED_HDW)) {
	  if (currentElement == null || !currentElement.getChildTextTrim(HdwConfigCntl.INSTRUMENT_NAME_TAG).equals(name)) {
		currentElement = getNamedElement(instrType, name);
	  }
	}
	switch (property) {
	case NAMES : {
	  org.jdom.Element type;

	  // NAMES needs a non-null instrType. It returns the names in document order, or null if the
	  // group has no instruments.
	  if (instrType.equals(HdwConfigCntl.REFLECTOMETER)) {
		type = this.rootElement.getChild(HdwConfigCntl.REFLECTOMETER);
	  }
	  else {
		type = this.rootElement.getChild(HdwConfigCntl.ELLIPSOMETER);
	  }

	  final java.util.List instances = type.getChildren("instrument");

	  if ((instances != null) && !instances.isEmpty()) {
		org.jdom.Element element;

		result = new ArrayList<String>();
		for (final java.util.Iterator i = instances.iterator(); i.hasNext();) {
		  element = (org.jdom.Element) i.next();
		  ((ArrayList<String>) result).add(element.getChildTextTrim(HdwConfigCntl.INSTRUMENT_NAME_TAG));
		}
	  }
	}
	break;
	case VARIABLE_TYPE :
	  if (currentElement != null) {
		// Returns the position that UtilsLeo.containString finds for the stored "type" text in
		// VARIABLE_LABEL; setProperty takes that position back as an index.
		result = lordano.utils.UtilsLeo.containString(HdwConfigCntl.VARIABLE_LABEL,
		    currentElement.getChild(HdwConfigCntl.VARIABLE_TAG).getChildTextTrim("type"));
	  }
	break;
	case VARIABLE_MIN :
	  if (currentElement != null) {
		// Range limits come from the min_variable and max_variable children of the variable
		// element, parsed as doubles.
		result = Double.valueOf(lordano.utils.UtilsLeo.stringToDouble(currentElement
		    .getChild(HdwConfigCntl.VARIABLE_TAG).getChildTextTrim(HdwConfigCntl.MIN_TAG)));
	  }
	break;
	case VARIABLE_MAX :
	  if ((currentElement == null)
	      || !currentElement.getChildTextTrim(HdwConfigCntl.INSTRUMENT_NAME_TAG).equals(name)) {
		currentElement = getNamedElement(instrType, name);
	  }
	  if (currentElement != null) {
		result = Double.valueOf(lordano.utils.UtilsLeo.stringToDouble(currentElement
		    .getChild(HdwConfigCntl.VARIABLE_TAG).getChildTextTrim(HdwConfigCntl.MAX_TAG)));
	  }
	break;
	case FIX_VARIABLE_TYPE :
	  if (currentElement != null) {
		result = lordano.utils.UtilsLeo.containString(HdwConfigCntl.VARIABLE_LABEL,
		    currentElement.getChild("fixed_variable").getChildTextTrim("type"));
	  }
	break;
	case FIX_VARIABLE_VALUE :
	  if (currentElement != null) {
		result = Double
		    .valueOf(lordano.utils.UtilsLeo.stringToDouble(currentElement
		        .getChild("fixed_variable").getChildTextTrim("value")));
	  }
	break;
	case NUM_PIXELS :
	  if (currentElement != null) {
		result = Integer
		    .valueOf(
		        (int) lordano.utils.UtilsLeo.stringToDouble(currentElement
		            .getChildTextTrim(HdwConfigCntl.NUM_PIXELS_TAG)));
	  }
	break;
	case FIRST_PIXEL :
	  if (currentElement != null) {
		result = Integer
		    .valueOf(
		        (int) lordano.utils.UtilsLeo.stringToDouble(currentElement
		            .getChildTextTrim(HdwConfigCntl.FIRST_PIXEL_TAG)));
	  }
	break;
	case MAX_SIGNAL_ADC :
	  if (currentElement != null) {
		// Returns the bit count of the stored max_intensity, ceil(log2(value)): 4096 gives 12 and
		// 65535 gives 16. setProperty writes the raw value to the same tag.
		result = Integer
		    .valueOf((int) java.lang.Math.ceil(lordano.utils.UtilsLeo.log2(lordano.utils.UtilsLeo
		        .stringToDouble(currentElement
		            .getChildTextTrim(HdwConfigCntl.MAX_SIGNAL_ADC_TAG)))));
	  }
	break;
	case MIN_TIME :
	  if (currentElement != null) {
		result = Double.valueOf(lordano.utils.UtilsLeo.stringToDouble(currentElement
		    .getChildTextTrim(HdwConfigCntl.MIN_TIME_TAG)));
	  }
	break;
	case MAX_TIME :
	  if (currentElement != null) {
		result = Double.valueOf(lordano.utils.UtilsLeo.stringToDouble(currentElement
		    .getChildTextTrim(HdwConfigCntl.MAX_TIME_TAG)));
	  }
	break;
	case ADAPTER_TYPE :
	  if (currentElement != null) {
		// Returns the position of the stored adapter class name in ADAPTERS, which
		// getMatchingSpectrometer treats as an Integer.
		result = lordano.utils.UtilsLeo.containString(HdwConfigCntl.ADAPTERS,
		    currentElement.getChildTextTrim("adapter"));
	  }
	break;
	case CONNECTED_HDW :
	  // Reads the root-level connected element whatever instrument is named, and returns null when
	  // there is none.
	  org.jdom.Element connected = this.rootElement.getChild(HdwConfigCntl.CONNECTED_ELEMENT_TAG);
	  if (connected != null) {
		result = new ConnectedSpectrometersInfo();
		((ConnectedSpectrometersInfo) result).importXML(connected);
	  }
	break;
	case CURRENT_WL_COEFFICIENTS :
	  java.util.List coefficients = null;
	  if (currentElement != null) {
		coefficients = currentElement.getChild(HdwConfigCntl.WL_CALIBRATION_TAG)
		    .getChildren(HdwConfigCntl.WL_COEFFICIENT_TAG);
	  }

	  // Null when the instrument has no coefficient children. Otherwise a Float per coefficient,
	  // in document order.
	  Float[] c = null;
	  if ((coefficients != null) && !coefficients.isEmpty()) {
		final int size = coefficients.size();
		c = new Float[size];
		for (int i = 0; i < size; i++) {
		  c[i] = Float.valueOf(lordano.utils.UtilsLeo
		      .stringToFloat(((org.jdom.Element) (coefficients.get(i)))
		          .getTextTrim()));
		}
	  }
	  result = c;
	break;
	case SIGNAL_OFFSET :
	  if (currentElement != null) {
		org.jdom.Element element = currentElement.getChild("signal_offset");
		if (element != null) {
		  result = Integer
		      .valueOf(
		          (int) lordano.utils.UtilsLeo.stringToDouble(element
		              .getTextTrim()));
		}
		else {
		  // A missing signal_offset element reads as 0.
		  result = Integer.valueOf(0);
		}
	  }
	break;
	case TEMPERATURE_CORRECTION : {
	  if (currentElement != null) {
		org.jdom.Element element = currentElement.getChild(HdwConfigCntl.TEMPERATURE_CORRECTION_TAG);
		if (element != null) {
		  result = Integer
		      .valueOf(
		          (int) lordano.utils.UtilsLeo.stringToDouble(element
		              .getTextTrim()));
		}
		else {
		  // A missing temp_correction element reads as 1.
		  result = Integer.valueOf(1);
		}
	  }
	}
	break;
	case HIGH_SENSITIVITY_MODE : {
	  if (currentElement != null) {
		org.jdom.Element element = currentElement.getChild(HdwConfigCntl.HIGH_SENSITIVITY_MODE_TAG);
		// False when the element is missing or its text is not "true", ignoring case, as
		// Boolean.parseBoolean decides.
		result = Boolean.valueOf((element != null)
		    && java.lang.Boolean.parseBoolean(element.getTextTrim()));
	  }
	}
	break;
	case LAST_PIXEL :
	  if ((currentElement != null)
	      && (currentElement.getChild(HdwConfigCntl.LAST_PIXEL_TAG) != null)) {
		result = Integer
		    .valueOf(((int) lordano.utils.UtilsLeo.stringToDouble(currentElement
		        .getChildTextTrim(HdwConfigCntl.LAST_PIXEL_TAG))));
	  }
	  else {
		// Without an end_pixel element the last pixel is num_pixels minus one, so 2048 pixels give
		// 2047.
		result = Integer
		    .valueOf(((int) lordano.utils.UtilsLeo.stringToDouble(currentElement
		        .getChildTextTrim(HdwConfigCntl.NUM_PIXELS_TAG))) - 1);
	  }
	break;
	case MES_PARAM :
	  if ((currentElement != null)
	      && (currentElement.getChild(HdwConfigCntl.MES_PARAM_TAG) != null)) {
		// Null when the instrument has no mes_parameter element.
		result = currentElement.getChildTextTrim(HdwConfigCntl.MES_PARAM_TAG);
	  }
	break;
	}
	return result;
  }

  public void setProperty(final String instrType, final String name,
      final int property, final Object value) {
	if (!isXMLLoaded()) {
	  loadProperties();
	}
	// Uses the same cursor move as getProperty, except for CONNECTED_HDW, which works on the root.
	// The first three cases expect an instrument to be found.
	if ((property != HdwConfigCntl.CONNECTED_HDW)
	    && ((currentElement == null) || !currentElement
	        .getChildTextTrim(HdwConfigCntl.INSTRUMENT_NAME_TAG).equals(name))) {
	  currentElement = getNamedElement(instrType, name);
	}
	switch (property) {
	case VARIABLE_TYPE :
	  // The value is an Integer index into VARIABLE_LABEL, and the label text is what gets stored:
	  // 0 stores "Wavelength" and 1 stores "Angle".
	  currentElement.getChild(HdwConfigCntl.VARIABLE_TAG).getChild("type").setText(String.valueOf(HdwConfigCntl.VARIABLE_LABEL[((Integer) value).intValue()]));
	break;
	case VARIABLE_MIN :
	  currentElement.getChild(HdwConfigCntl.VARIABLE_TAG).getChild(HdwConfigCntl.MIN_TAG).setText(String.valueOf(((Double) value).doubleValue()));
	break;
	case VARIABLE_MAX :
	  currentElement.getChild(HdwConfigCntl.VARIABLE_TAG).getChild(HdwConfigCntl.MAX_TAG).setText(String.valueOf(((Double) value).doubleValue()));
	break;
	case FIX_VARIABLE_TYPE :
	  if (currentElement != null) {
		currentElement.getChild("fixed_variable").getChild("type")
		    .setText(HdwConfigCntl.VARIABLE_LABEL[((Integer) value).intValue()]);
	  }
	break;
	case FIX_VARIABLE_VALUE :
	  if (currentElement != null) {
		currentElement.getChild("fixed_variable").getChild("value")
		    .setText(String.valueOf(((Double) value).doubleValue()));
	  }
	break;
	case NUM_PIXELS :
	  if (currentElement != null) {
		currentElement.getChild(HdwConfigCntl.NUM_PIXELS_TAG)
		    .setText(String.valueOf(((Integer) value).intValue()));
	  }
	break;
	case FIRST_PIXEL :
	  if (currentElement != null) {
		currentElement.getChild(HdwConfigCntl.FIRST_PIXEL_TAG)
		    .setText(String.valueOf(((Integer) value).intValue()));
	  }
	break;
	case MAX_SIGNAL_ADC :
	  if (currentElement != null) {
		// Stores the Integer as the raw intensity text, so reading MAX_SIGNAL_ADC back gives its
		// log2 bit count rather than this value.
		currentElement.getChild(HdwConfigCntl.MAX_SIGNAL_ADC_TAG)
		    .setText(String.valueOf(((Integer) value).intValue()));
	  }
	break;
	case MIN_TIME :
	  if (currentElement != null) {
		currentElement.getChild(HdwConfigCntl.MIN_TIME_TAG)
		    .setText(String.valueOf(((Double) value).doubleValue()));
	  }
	break;
	case MAX_TIME :
	  if (currentElement != null) {
		currentElement.getChild(HdwConfigCntl.MAX_TIME_TAG)
		    .setText(String.valueOf(((Double) value).doubleValue()));
	  }
	break;
	case ADAPTER_TYPE :
	  if (currentElement != null) {
		// The value is an Integer index into ADAPTERS, and the adapter class name at that index is
		// stored.
		currentElement.getChild("adapter").setText(
		    HdwConfigCntl.ADAPTERS[((Integer) value).intValue()]);
	  }
	break;
	case CONNECTED_HDW : {
	  // Drops the existing connected element (the first one, if there are several) before
	  // appending the new one.
	  if (this.rootElement.getChild(HdwConfigCntl.CONNECTED_ELEMENT_TAG) != null) {
		this.rootElement.removeChild(HdwConfigCntl.CONNECTED_ELEMENT_TAG);
	  }
	  org.jdom.Element h = null;
	  if (value instanceof ConnectedSpectrometersInfo) {
		h = ((ConnectedSpectrometersInfo) value).exportXML();
	  }
	  else if (value instanceof String) {
		final ConnectedSpectrometersInfo info =
		    new ConnectedSpectrometersInfo();
		// A plain String is wrapped as a single spectrometer entry, using the other arguments
		// shown, before export.
		info.addSpectrometer((String) value, 0, null, 0);
		h = info.exportXML();
	  }
	  // Values of any other type leave the root with no connected element.
	  if (h != null) {
		this.rootElement.addContent(h);
	  }
	}
	break;
	case CURRENT_WL_COEFFICIENTS :
	  java.util.List coefficients = null;
	  if (currentElement != null) {
		coefficients = currentElement.getChild(HdwConfigCntl.WL_CALIBRATION_TAG)
		    .getChildren(HdwConfigCntl.WL_COEFFICIENT_TAG);
	  }

	  final Float[] newValues = (Float[]) value;
	  // The list from getChildren is live, so removing from it removes elements from the document.
	  // An instrument with no coefficient elements is left unchanged.
	  if ((coefficients != null) && !coefficients.isEmpty()) {
		int currentSize = coefficients.size();
		final int newSize = newValues.length;

		// Truncate length if needed
		while (newSize < currentSize) {
		  // The assignment inside remove keeps currentSize equal to the shrinking size. With 4
		  // stored and 3 new values, index 3 is removed, currentSize becomes 3 and the loop stops.
		  coefficients.remove(currentSize = coefficients.size() - 1);
		}

		// Extend if needed
		if (newSize > currentSize) {
		  final org.jdom.Element element =
		      currentElement.getChild(HdwConfigCntl.WL_CALIBRATION_TAG);
		  // Empty coefficient elements are appended until the counts match: 2 stored and 4 new
		  // values append two, and the list is then refetched before the values are written.
		  while (newSize > currentSize) {
			element.addContent(new org.jdom.Element(
			    HdwConfigCntl.WL_COEFFICIENT_TAG));
			currentSize++;
		  }
		  coefficients = element.getChildren(HdwConfigCntl.WL_COEFFICIENT_TAG);
		}

		for (int i = 0; i < newSize; i++) {
		  ((org.jdom.Element) coefficients.get(i)).setText(String
		      .valueOf(newValues[i].floatValue()));
		}
	  }
	break;
	case SIGNAL_OFFSET :
	  if (currentElement != null) {
		org.jdom.Element element =
		    currentElement.getChild("signal_offset");
		// The signal_offset element is created when missing, so the write always lands.
		if (element == null) {
		  element = new org.jdom.Element("signal_offset");
		  currentElement.addContent(element);
		}
		element.setText(String.valueOf(((Integer) value).intValue()));
	  }
	break;
	case TEMPERATURE_CORRECTION :
	  if (currentElement != null) {
		org.jdom.Element element =
		    currentElement.getChild(HdwConfigCntl.TEMPERATURE_CORRECTION_TAG);
		if (element == null) {
		  element =
		      new org.jdom.Element(HdwConfigCntl.TEMPERATURE_CORRECTION_TAG);
		  currentElement.addContent(element);
		}
		element.setText(((Integer) value).toString());
	  }
	break;
	case HIGH_SENSITIVITY_MODE : {
	  if (currentElement != null) {
		org.jdom.Element element =
		    currentElement.getChild(HdwConfigCntl.HIGH_SENSITIVITY_MODE_TAG);
		// Stored as "true" or "false", which is the form the HIGH_SENSITIVITY_MODE read parses.
		final String b = ((Boolean) value).toString();
		if (element == null) {
		  element = new org.jdom.Element(HdwConfigCntl.HIGH_SENSITIVITY_MODE_TAG);
		  currentElement.addContent(element);
		}
		element.setText(b);
	  }
	}
	break;
	case LAST_PIXEL :
	  // end_pixel is only overwritten when it already exists; it is never created here.
	  if ((currentElement != null)
	      && (currentElement.getChild(HdwConfigCntl.LAST_PIXEL_TAG) != null)) {
		currentElement.getChild(HdwConfigCntl.LAST_PIXEL_TAG)
		    .setText(String.valueOf(((Integer) value).intValue()));
	  }
	break;
	case MES_PARAM :
	  if (currentElement != null) {
		// A missing mes_parameter is first created with the R_LBL default and then overwritten
		// with the given String.
		if (currentElement.getChild(HdwConfigCntl.MES_PARAM_TAG) == null) {
		  final org.jdom.Element mes_param =
		      new org.jdom.Element(HdwConfigCntl.MES_PARAM_TAG);
		  mes_param.setText(ElliDerivConstants.R_LBL);
		  currentElement.addContent(mes_param);
		}
		currentElement.getChild(HdwConfigCntl.MES_PARAM_TAG).setText((String) value);
	  }
	break;
	}
	// Marks the document changed after every property that completes, unknown property numbers
	// included.
	this.updated = true;
  }

  /**
   * Create configuration suitable for display GUI.
   * <p>Appends new element to current configuration
   * 
   * @param type : ellipsometer/reflectometer
   * @param name : spectrometer/ellipsometer name
   * @param data : spectrometer capabilities
   * @return new instrument element, null on failure
   */
  public org.jdom.Element createNewConfiguration(final String type,
      final String name, final org.jdom.Element data) {
	org.jdom.Element result = null;
	try {
	  // Builds the new instrument mostly by detaching children from data, so the caller's data
	  // element loses the parts that are moved.
	  final org.jdom.Element element = new org.jdom.Element("instrument");
	  element.addContent(new org.jdom.Element(HdwConfigCntl.INSTRUMENT_NAME_TAG).setText(name));
	  // Configuration variables
	  org.jdom.Element min = data.getChild(HdwConfigCntl.VARIABLE_TAG);
	  org.jdom.Element variable = new org.jdom.Element(HdwConfigCntl.VARIABLE_TAG);
	  variable.addContent(new org.jdom.Element("type").setText("Wavelength"));
	  // data's variable element must hold both min_variable and max_variable. A missing child
	  // throws, which is caught below and gives null.
	  variable.addContent(min.getChild(HdwConfigCntl.MIN_TAG)
	      .detach());
	  variable.addContent(min.getChild(HdwConfigCntl.MAX_TAG)
	      .detach());
	  element.addContent(variable);
	  // Attached Fixed Beam device
	  final org.jdom.Element fixedBeam = new org.jdom.Element("fixed_variable");
	  fixedBeam.addContent(new org.jdom.Element("type").setText("Angle"));
	  fixedBeam.addContent(new org.jdom.Element("value").setText("0"));
	  element.addContent(fixedBeam);
	  // Basic configuration information
	  element.addContent(data.getChild(HdwConfigCntl.NUM_PIXELS_TAG).detach());
	  element.addContent(data.getChild(HdwConfigCntl.FIRST_PIXEL_TAG).detach());
	  if (data.getChild(HdwConfigCntl.LAST_PIXEL_TAG) != null) {
		element.addContent(data.getChild(HdwConfigCntl.LAST_PIXEL_TAG).detach());
	  }
	  if (data.getChild(HdwConfigCntl.MES_PARAM_TAG) != null) {
		element.addContent(data.getChild(HdwConfigCntl.MES_PARAM_TAG).detach());
	  }
	  element.addContent(data.getChild(HdwConfigCntl.MAX_SIGNAL_ADC_TAG).detach());
	  if (data.getChild("signal_offset") != null) {
		element.addContent(data.getChild("signal_offset").detach());
	  }

	  element.addContent(data.getChild(HdwConfigCntl.MIN_TIME_TAG).detach());
	  element.addContent(data.getChild(HdwConfigCntl.MAX_TIME_TAG).detach());
	  String adapter = data.getChildTextTrim("adapterID");
	  // A blank or non-integer adapterID falls back to index 0. An integer outside ADAPTERS
	  // throws, which is caught and gives null.
	  int adapterID = 0; // use ocean optics as default

	  if ((org.apache.commons.lang.StringUtils.isNotBlank(adapter)) && (lordano.utils.UtilsLeo.isIntegerString(adapter))) {
		adapterID = Integer.parseInt(adapter);
	  }
	  element.addContent(new org.jdom.Element("adapter").setText(HdwConfigCntl.ADAPTERS[adapterID]));
	  element.addContent(new org.jdom.Element("stray_light_correction").setText("false"));
	  element.addContent(new org.jdom.Element(
	      "detector_nl_correction").setText("true"));
	  // original number of coefficients and values
	  element.addContent(data.getChild(HdwConfigCntl.WL_CALIBRATION_TAG).detach());
	  // add to the matching instrument type

	  if (type.equals(HdwConfigCntl.REFLECTOMETER)) {
		// The instrument is appended only after all parts are built, so a failure leaves the root
		// unchanged, though data may already have lost some children.
		this.rootElement.getChild(HdwConfigCntl.REFLECTOMETER).addContent(element);
	  }
	  else {
		this.rootElement.getChild(HdwConfigCntl.ELLIPSOMETER).addContent(element);
	  }

	  this.updated = true;
	  result = element;
	}
	catch (final Exception ex) {
	  result = null;
	  // Any failure, such as a required child missing from data, is logged and returns null
	  // without setting updated.
	  log.error("Problem creating new configuration", ex);
	}
	return result;
  }

  /**
   * Updates current configuration of spectrometer.
   * <p>Existing/configured values overwritten by new values
   * 
   * @param data : new spectrometer element describing capabilities and user 
   * settings
   */
  public org.jdom.Element updateConfiguration(final org.jdom.Element data) {
	// Works on the current cursor, so a lookup of the target instrument must come first. The
	// stored instrument and data must both have each required child.
	final org.jdom.Element variable = this.currentElement
	    .getChild(HdwConfigCntl.VARIABLE_TAG);
	org.jdom.Element source = data.getChild(HdwConfigCntl.VARIABLE_TAG);
	variable.getChild(HdwConfigCntl.MIN_TAG)
	    .setText(source.getChildTextTrim(HdwConfigCntl.MIN_TAG));
	variable.getChild(HdwConfigCntl.MAX_TAG)
	    .setText(source.getChildTextTrim(HdwConfigCntl.MAX_TAG));
	this.currentElement.getChild(HdwConfigCntl.NUM_PIXELS_TAG)
	    .setText(data.getChildTextTrim(HdwConfigCntl.NUM_PIXELS_TAG));
	this.currentElement.getChild(HdwConfigCntl.FIRST_PIXEL_TAG)
	    .setText(data.getChildTextTrim(HdwConfigCntl.FIRST_PIXEL_TAG));
	// end_pixel is only copied when both the stored instrument and data have it.
	if ((this.currentElement.getChild(HdwConfigCntl.LAST_PIXEL_TAG) != null)
	    && (data.getChild(HdwConfigCntl.LAST_PIXEL_TAG) != null)) {
	  this.currentElement.getChild(HdwConfigCntl.LAST_PIXEL_TAG)
	      .setText(data.getChildTextTrim(HdwConfigCntl.LAST_PIXEL_TAG));
	}
	// mes_parameter is copied only when the new data has one; it is created on the stored
	// instrument if missing.
	if (data.getChild(HdwConfigCntl.MES_PARAM_TAG) != null) {
	  if (this.currentElement.getChild(HdwConfigCntl.MES_PARAM_TAG) == null) {
		final org.jdom.Element mes_param =
		    new org.jdom.Element(HdwConfigCntl.MES_PARAM_TAG);
		mes_param.setText(ElliDerivConstants.R_LBL);
		this.currentElement.addContent(mes_param);
	  }
	  this.currentElement.getChild(HdwConfigCntl.MES_PARAM_TAG)
	      .setText(data.getChildTextTrim(HdwConfigCntl.MES_PARAM_TAG));
	}
	this.currentElement.getChild(HdwConfigCntl.MAX_SIGNAL_ADC_TAG)
	    .setText(data.getChildTextTrim(HdwConfigCntl.MAX_SIGNAL_ADC_TAG));
	this.currentElement.getChild(HdwConfigCntl.MIN_TIME_TAG)
	    .setText(data.getChildTextTrim(HdwConfigCntl.MIN_TIME_TAG));
	this.currentElement.getChild(HdwConfigCntl.MAX_TIME_TAG)
	    .setText(data.getChildTextTrim(HdwConfigCntl.MAX_TIME_TAG));

	// The adapter falls back to index 0 when adapterID is missing or out of range. For example
	// "12" keeps the default, while "3" stores ADAPTERS[3].
	String adapter = ADAPTERS[HdwConfigCntl.OCEAN_OPTICS_OMNI];

	if (data.getChild("adapterID") != null) {
	  final int i = (int) lordano.utils.UtilsLeo.stringToDouble(data
	      .getChildTextTrim("adapterID"));
	  if ((i >= 0) && (i < HdwConfigCntl.ADAPTERS.length)) {
		adapter = HdwConfigCntl.ADAPTERS[i];
	  }
	}

	this.currentElement.getChild("adapter").setText(adapter);

	// Original array will match
	org.jdom.Element element =
	    this.currentElement.getChild(HdwConfigCntl.WL_CALIBRATION_TAG);
	// The stored calibration is replaced by copies of every child of data's calibration element,
	// whatever their names.
	element.removeChildren();
	source = data.getChild(HdwConfigCntl.WL_CALIBRATION_TAG);
	final java.util.List newValue = source.getChildren();
	final int l = newValue.size();
	for (int i = 0; i < l; i++) {
	  // A clone has no parent, so adding it here leaves data's own calibration intact.
	  element.addContent(((org.jdom.Element) ((org.jdom.Element) newValue.get(i))
	      .clone()).detach());
	}

	// Temperature correction and high sensitivity are copied only when both sides already have the
	// element.
	if ((this.currentElement.getChild(HdwConfigCntl.TEMPERATURE_CORRECTION_TAG) != null)
	    && (data.getChild(HdwConfigCntl.TEMPERATURE_CORRECTION_TAG) != null)) {
	  this.currentElement.getChild(HdwConfigCntl.TEMPERATURE_CORRECTION_TAG)
	      .setText(data.getChildTextTrim(HdwConfigCntl.TEMPERATURE_CORRECTION_TAG));
	}

	if ((this.currentElement.getChild(HdwConfigCntl.HIGH_SENSITIVITY_MODE_TAG) != null)
	    && (data.getChild(HdwConfigCntl.HIGH_SENSITIVITY_MODE_TAG) != null)) {
	  this.currentElement.getChild(HdwConfigCntl.HIGH_SENSITIVITY_MODE_TAG)
	      .setText(data.getChildTextTrim(HdwConfigCntl.HIGH_SENSITIVITY_MODE_TAG));
	}

	this.updated = true;

	return this.currentElement;
  }

  public void createNewHardware(final String type, final String name) {
	// create a default new configuration
	final org.jdom.Element element = new org.jdom.Element("instrument");
	element.addContent(new org.jdom.Element(HdwConfigCntl.INSTRUMENT_NAME_TAG).setText(name));
	// Configuration variables
	final org.jdom.Element variable = new org.jdom.Element(HdwConfigCntl.VARIABLE_TAG);
	variable.addContent(new org.jdom.Element("type").setText("Wavelength"));
	variable.addContent(new org.jdom.Element(HdwConfigCntl.MIN_TAG).setText("200"));
	variable.addContent(new org.jdom.Element(HdwConfigCntl.MAX_TAG).setText("800"));
	element.addContent(variable);
	// Attached Fixed Beam device
	final org.jdom.Element fixedBeam = new org.jdom.Element("fixed_variable");
	fixedBeam.addContent(new org.jdom.Element("type").setText("Angle"));
	fixedBeam.addContent(new org.jdom.Element("value").setText("0"));
	element.addContent(fixedBeam);

	element.addContent(new org.jdom.Element(HdwConfigCntl.NUM_PIXELS_TAG).setText("2048"));
	element.addContent(new org.jdom.Element(HdwConfigCntl.FIRST_PIXEL_TAG).setText("25"));
	// A max intensity of 4096 reads back through MAX_SIGNAL_ADC as 12 bits.
	element.addContent(new org.jdom.Element(HdwConfigCntl.MAX_SIGNAL_ADC_TAG).setText("4096"));
	element.addContent(new org.jdom.Element("signal_offset").setText("0"));

	element.addContent(new org.jdom.Element(HdwConfigCntl.MIN_TIME_TAG).setText("3"));
	element.addContent(new org.jdom.Element(HdwConfigCntl.MAX_TIME_TAG).setText("65000"));

	element.addContent(new org.jdom.Element("adapter").setText(ADAPTERS[HdwConfigCntl.OCEAN_OPTICS_OMNI]));
	element.addContent(new org.jdom.Element("stray_light_correction").setText("false"));
	element.addContent(new org.jdom.Element(
	    "detector_nl_correction").setText("true"));
	// original number of coefficients and values
	final org.jdom.Element wlCalibration =
	    new org.jdom.Element(HdwConfigCntl.WL_CALIBRATION_TAG);
	// A single empty coefficient element is added, so CURRENT_WL_COEFFICIENTS has one slot to
	// resize.
	wlCalibration
	    .addContent(new org.jdom.Element(HdwConfigCntl.WL_COEFFICIENT_TAG));
	element.addContent(wlCalibration);
	// The default measured parameter is R_LBL, the same value setProperty and updateConfiguration
	// use when they create this element.
	element.addContent(new org.jdom.Element("mes_parameter").setText(ElliDerivConstants.R_LBL));

	// add to the matching instrument type
	if (type.equals(HdwConfigCntl.REFLECTOMETER)) {
	  // Any type other than REFLECTOMETER goes to the ellipsometers group, which must exist under
	  // the root.
	  this.rootElement.getChild(HdwConfigCntl.REFLECTOMETER).addContent(element);
	}
	else {
	  this.rootElement.getChild(HdwConfigCntl.ELLIPSOMETER).addContent(element);
	}
  }

  public void removeHardware(final String type, final String name) {
	// A null type searches both groups. Detaching removes the instrument from the document, and
	// the updated flag is left unchanged.
	final org.jdom.Element element = getNamedElement(type, name);
	// instruments are children of the reflectometers/ellipsometers element, not of the root
	if (element != null) {
	  element.detach();
	}
  }
}
