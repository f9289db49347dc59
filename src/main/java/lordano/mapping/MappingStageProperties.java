/*
 * Reads a stage profile XML file from the init directory once and answers lookups of its settings
 * by integer code. getInstance creates the single object, whose constructor calls loadDocument to
 * parse the file into a JDOM document and throws if that fails. getProperty then walks from the
 * root element to the element a code selects and returns its trimmed text. Lens positions take two
 * steps: a comma-separated list of lens names is read and cached in lensNames, and a code's offset
 * from LENS_POSITION_BASE picks the name whose element holds that lens's position. main runs the
 * lookups in turn and logs each result.
 */
package lordano.mapping;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;

/**
 * This class is responsible for reading the mapping_stage.xml file that will hold properties
 * about the actual stage.  This class implements the singleton pattern.  
 */

public class MappingStageProperties {

	/**
	 * Static logger shared by the instance and by main for error and info output.
	 */
	private static final Category                   log = Category.getInstance(MappingStageProperties.class.getName());
	/**
	 * Created lazily by getInstance and stays null until a load succeeds, because the constructor
	 * throws before the assignment completes.
	 */
	private static MappingStageProperties      instance = null;
	/**
	 * Non-validating parser: the file is parsed for its structure only, without checking it
	 * against a DTD.
	 */
	private SAXBuilder                        builder = new SAXBuilder (false);  
	/**
	 * Parsed profile tree, null until loadDocument succeeds; getProperty throws while it is null.
	 */
	private Document                         document = null; 
	/**
	 * Static so isPropertiesLoaded can answer without creating the instance; set true only after a
	 * successful parse and never reset.
	 */
	private static boolean                   loaded = false; 
	
	/////////////////////
	// XML Element tags
	/////////////////////
	
	public static final String   MAIN_ELEMENT = "MAPPING_STAGE_PROFILE";
	
	// Initialization
	public static final String   INIT = "INIT_COMMANDS";
	public static final String   Z_INIT = "Z_INIT_COMMANDS";
	
	// Stage dimensions
	public static final String   STAGE_DIMENSIONS = "STAGE_SIZE";
	/**
	 * The X and Y nominal, movement and steps entries are read as children of STAGE_SIZE, while
	 * the Z ones and all three motor entries are read directly from the root element.
	 */
	public static final String   X_NOMINAL = "X_AXIS_NOMINAL";
	public static final String   Y_NOMINAL = "Y_AXIS_NOMINAL";
	public static final String   Z_NOMINAL = "Z_AXIS_NOMINAL";
	public static final String   HAS_Z_AXIS = "Z_AXIS_PRESENT";
	public static final String   X_MOVEMENT = "X_AXIS_MOVEMENT";
	public static final String   Y_MOVEMENT = "Y_AXIS_MOVEMENT";
	public static final String   Z_MOVEMENT = "Z_AXIS_MOVEMENT";
	public static final String   X_STEPS = "X_AXIS_STEPS";
	public static final String   Y_STEPS = "Y_AXIS_STEPS";
	public static final String   Z_STEPS = "Z_AXIS_STEPS";
	public static final String   X_MOTOR = "X_MOTOR_UPDATE";
	public static final String   Y_MOTOR = "Y_MOTOR_UPDATE";
	public static final String   Z_MOTOR = "Z_MOTOR_UPDATE";
	
	// Z speed commands
	public static final String   Z_SPEED = "Z_SPEED";
	/**
	 * These six tags are read as children of the Z_SPEED element.
	 */
	public static final String   Z_SLOW_SPEED = "Z_SLOW_SPEED";
	public static final String   Z_DEFAULT_SPEED = "Z_DEFAULT_SPEED";
	public static final String   Z_FAST_SPEED = "Z_FAST_SPEED";
	public static final String   Z_SLOW_AC = "Z_SLOW_AC";
	public static final String   Z_DEFAULT_AC = "Z_DEFAULT_AC";
	public static final String   Z_FAST_AC = "Z_FAST_AC";
	
	// X,Y Speed settings
	public static final String   HAS_SPEEDS = "HAS_SPEEDS";
	/**
	 * Each of these three group elements is read through its SPEED, AC and UPDATE children below.
	 */
	public static final String   XY_AXIS_SLOW = "XY_AXIS_SLOW";
	public static final String   XY_AXIS_STANDARD = "XY_AXIS_STANDARD";
	public static final String   XY_AXIS_FAST = "XY_AXIS_FAST";
	
	public static final String   SPEED = "SPEED";
	public static final String   ACCELERATION = "AC";
	public static final String   UPDATE = "UPDATE";
	
	// Lens stuff
	public static final String   LENS_POSITION = "Z_LENS_POSITION";
	/**
	 * LENS_NAMES is read under Z_LENS_POSITION and holds comma-separated names; each name is also
	 * the tag of a sibling element under Z_LENS_POSITION that holds that lens's position.
	 */
	public static final String   LENS_NAMES = "LENS_NAMES";
	
	
	
	// Property codes accepted by getProperty
	public static final int      INIT_CODE            =  0;
	/**
	 * Codes need not be contiguous but must be distinct, since getProperty uses them as switch
	 * case labels; a new code placed in 71..79 would be handled by its own case instead of the
	 * lens range in the default branch.
	 */
	public static final int      X_NOMINAL_CODE       = 1;
	public static final int      Y_NOMINAL_CODE       = 2;
	public static final int      HAS_Z_CODE           = 12;
	public static final int      Z_NOMINAL_CODE       = 11;
	public static final int      X_MOVEMENT_CODE      = 3;
	public static final int      Y_MOVEMENT_CODE      = 4;
	public static final int      Z_MOVEMENT_CODE      = 13;
	public static final int      X_STEPS_CODE         = 5;
	public static final int      Y_STEPS_CODE         = 6;
	public static final int      Z_STEPS_CODE         = 15;
	public static final int      X_MOTOR_CODE         = 7;
	public static final int      Y_MOTOR_CODE         = 8;
	public static final int      Z_MOTOR_CODE         = 17;
	public static final int      Z_INIT_CODE          = 20;
	
	public static final int      Z_SLOW_SPEED_CODE    = 50;
	public static final int      Z_DEFAULT_SPEED_CODE = 51;
	public static final int      Z_FAST_SPEED_CODE    = 52;
	public static final int      Z_SLOW_AC_CODE       = 60;
	public static final int      Z_DEFAULT_AC_CODE    = 61;
	public static final int      Z_FAST_AC_CODE       = 62;
	
	public static final int      LENS_NAMES_CODE    = 70;
	public static final int      LENS_POSITION_BASE   = 71;  // Codes 71..79 select a lens position by index
	public static final int      HAS_SPEEDS_CODE       = 80;
	public static final int      XY_AXIS_SLOW_SPEED_CODE        = 81;
	public static final int      XY_AXIS_STANDARD_SPEED_CODE    = 82;
	public static final int      XY_AXIS_FAST_SPEED_CODE        = 83;
	public static final int      XY_AXIS_SLOW_ACC_CODE          = 84;
	public static final int      XY_AXIS_STANDARD_ACC_CODE      = 85;
	public static final int      XY_AXIS_FAST_ACC_CODE          = 86;
	public static final int      XY_AXIS_SLOW_UPDATE_CODE       = 87;
	public static final int      XY_AXIS_STANDARD_UPDATE_CODE   = 88;
	public static final int      XY_AXIS_FAST_UPDATE_CODE       = 89;
	
	
	
	// lenses
	private String               lensNames = null;
		
	
	
	
	
	/**
	 * Private constructor
	 */
	private MappingStageProperties () {
		// Throwing here leaves instance null, so a later getInstance call tries to load the file
		// again.
		if (!loadDocument()) {
			throw new LordaNoException("MappingStageproperies", "Problem loading or parsing xml file",
									  "Chack that 'mapping _stage.xml' file is in init directory");
		}
	}
	
	/**
	 * Singleton pattern
	 * @return the single instance
	 */
	public static synchronized MappingStageProperties getInstance()  {
		
		// The method is synchronized so two threads cannot both see null and each build an
		// instance.
		if (instance == null) {
			instance = new MappingStageProperties();
		}
		return instance;
	}
	
	/**
	 * Load the mapping_stage.xml document from the init directory
	 * @return true if the document was loaded
	 */
	private boolean loadDocument () {
		
		// INIT_DIR is joined to the file name directly, so it must end with a path separator for
		// the name to land inside that directory.
		String xmlfile = Constants.INIT_DIR + "mapping_stage.xml";
		boolean success = false;
		File file = new File(xmlfile);
		
		// A missing file returns false without any log entry; only parse or read failures are
		// logged.
		if (file.exists()) {
			try {
				// The whole file is parsed into memory once; every later lookup reads this tree,
				// so edits to the file after loading are not seen.
				document = builder.build(file);
				success = true;
				loaded = true;
			}
			catch (JDOMException | java.io.IOException e) {
				// Both parse and I/O failures leave success false, which makes the constructor
				// throw.
				log.error("Problem loading mapping properties document", e);
			}
		}
		
		return success;
	}
	
	/**
	 * Reports whether a parse has succeeded; it does not create the instance, so it stays false
	 * until getInstance has run successfully.
	 */
	public static boolean isPropertiesLoaded () {
		return loaded;
	}
	
	
	/**
	 * Returns the trimmed text of the element chosen by propertyCode. The result is null when the
	 * leaf element is missing, or when the code matches no case, including codes 71..79 that have
	 * no lens. This method throws LordaNoException only if no document was loaded.
	 */
	public String getProperty (int propertyCode) {
		
		String property = null;
		
		if (document != null) {
			// Get base element
			Element mainElement = document.getRootElement();
			// In each case getChildTextTrim returns null when the leaf element is absent, and that
			// null goes back to the caller unchanged.
			switch (propertyCode) {
			case INIT_CODE:
				property = mainElement.getChildTextTrim(INIT);
				break;
			case Z_INIT_CODE:
				property = mainElement.getChildTextTrim(Z_INIT);
				break;
			case X_NOMINAL_CODE:
				property = mainElement.getChild(STAGE_DIMENSIONS).getChildTextTrim(X_NOMINAL);
				break;
			case Y_NOMINAL_CODE:
				property = mainElement.getChild(STAGE_DIMENSIONS).getChildTextTrim(Y_NOMINAL);
				break;
			case Z_NOMINAL_CODE:
				property = mainElement.getChildTextTrim(Z_NOMINAL);
				break;
			case HAS_Z_CODE:
				property = mainElement.getChildTextTrim(HAS_Z_AXIS);
				break;
			case X_MOVEMENT_CODE:
				property = mainElement.getChild(STAGE_DIMENSIONS).getChildTextTrim(X_MOVEMENT);
				break;
			case Y_MOVEMENT_CODE:
				property = mainElement.getChild(STAGE_DIMENSIONS).getChildTextTrim(Y_MOVEMENT);
				break;
			case Z_MOVEMENT_CODE:
				property = mainElement.getChildTextTrim(Z_MOVEMENT);
				break;
			case X_STEPS_CODE:
				property = mainElement.getChild(STAGE_DIMENSIONS).getChildTextTrim(X_STEPS);
				break;
			case Y_STEPS_CODE:
				property = mainElement.getChild(STAGE_DIMENSIONS).getChildTextTrim(Y_STEPS);
				break;
			case Z_STEPS_CODE:
				property = mainElement.getChildTextTrim(Z_STEPS);
				break;
			case X_MOTOR_CODE:
				property = mainElement.getChildTextTrim(X_MOTOR);
				break;
			case Y_MOTOR_CODE:
				property = mainElement.getChildTextTrim(Y_MOTOR);
				break;
			case Z_MOTOR_CODE:
				property = mainElement.getChildTextTrim(Z_MOTOR);
				break;	
				
				// Z Speed settings
			case Z_SLOW_SPEED_CODE:
				property = mainElement.getChild(Z_SPEED).getChildTextTrim(Z_SLOW_SPEED);
				break;
			case Z_DEFAULT_SPEED_CODE:
				property = mainElement.getChild(Z_SPEED).getChildTextTrim(Z_DEFAULT_SPEED);
				break;
			case Z_FAST_SPEED_CODE:
				property = mainElement.getChild(Z_SPEED).getChildTextTrim(Z_FAST_SPEED);
				break;
			case Z_SLOW_AC_CODE:
				property = mainElement.getChild(Z_SPEED).getChildTextTrim(Z_SLOW_AC);
				break;
			case Z_DEFAULT_AC_CODE:
				property = mainElement.getChild(Z_SPEED).getChildTextTrim(Z_DEFAULT_AC);
				break;
			case Z_FAST_AC_CODE:
				property = mainElement.getChild(Z_SPEED).getChildTextTrim(Z_FAST_AC);
				break;
			// A non-empty list is cached so later lens-position codes reuse it without re-reading;
			// an empty or missing list is not cached.
			case LENS_NAMES_CODE:
				property = mainElement.getChild(LENS_POSITION).getChildTextTrim(LENS_NAMES);
				if (StringUtils.isNotEmpty(property)) {
					this.lensNames = property;
				}
				break;
			case HAS_SPEEDS_CODE:
				// An absent HAS_SPEEDS element yields "false", so callers can hand the result to
				// Boolean.valueOf and get false.
				if (mainElement.getChild(HAS_SPEEDS) != null) {
					property = mainElement.getChild (HAS_SPEEDS).getTextTrim();
				}
				else {
					property = "false";
				}
				break;
			case XY_AXIS_SLOW_SPEED_CODE:
				// Unlike the cases above, these read the text of the SPEED, AC or UPDATE child
				// element itself, found under the chosen speed group.
				property = mainElement.getChild(XY_AXIS_SLOW).getChild(SPEED).getTextTrim();
				break;
			case XY_AXIS_STANDARD_SPEED_CODE:
				property = mainElement.getChild(XY_AXIS_STANDARD).getChild(SPEED).getTextTrim();
				break;
			case XY_AXIS_FAST_SPEED_CODE:
				property = mainElement.getChild(XY_AXIS_FAST).getChild(SPEED).getTextTrim();
				break;
			case XY_AXIS_SLOW_ACC_CODE:
				property = mainElement.getChild(XY_AXIS_SLOW).getChild(ACCELERATION).getTextTrim();
				break;
			case XY_AXIS_STANDARD_ACC_CODE:
				property = mainElement.getChild(XY_AXIS_STANDARD).getChild(ACCELERATION).getTextTrim();
				break;
			case XY_AXIS_FAST_ACC_CODE:	
				property = mainElement.getChild(XY_AXIS_FAST).getChild(ACCELERATION).getTextTrim();
				break;
			case XY_AXIS_SLOW_UPDATE_CODE:
				property = mainElement.getChild(XY_AXIS_SLOW).getChild(UPDATE).getTextTrim();
				break;	
			case XY_AXIS_STANDARD_UPDATE_CODE:
				property = mainElement.getChild(XY_AXIS_STANDARD).getChild(UPDATE).getTextTrim();
				break;	
			case XY_AXIS_FAST_UPDATE_CODE:
				property = mainElement.getChild(XY_AXIS_FAST).getChild(UPDATE).getTextTrim();
				break;
			default:
				// Lens position.  Only check if lenses have been specified
				if (propertyCode > LENS_NAMES_CODE && propertyCode <80) {
					// Check if lensNames have been initialized
					String lensName = null;
					int index = propertyCode - LENS_POSITION_BASE;  // Eg. 71 - 71 = 0
					// The list is read here in the same way when LENS_NAMES_CODE has not been
					// requested yet, so the lookup works in either call order.
					if (lensNames == null) {
						// Not been intialized. Check for now
						String propertyValue = mainElement.getChild(LENS_POSITION).getChildTextTrim(LENS_NAMES);
						if (StringUtils.isNotEmpty(propertyValue)) {
							lensNames = propertyValue;
						}
					}
					if (lensNames != null) {
						// With "LOW,HIGH" and code 72, index 1 picks "HIGH"; StringUtils.split
						// skips empty tokens, so "LOW,,HIGH" also yields two names.
						if (lensNames.indexOf(',') > 0) {
							String[] lenses = StringUtils.split(lensNames, ',');
							// An index past the end of the list leaves lensName null, so the
							// method returns null.
							if (index < lenses.length) {
								lensName = lenses[index];
							}
						}
						else {
							// A list with no comma after its first character is treated as a
							// single name, reachable only by code 71.
							if (index == 0) {
								lensName = lensNames;
							}
						}
						// The chosen name is used as an element tag under Z_LENS_POSITION, so code
						// 72 with the list above returns the trimmed text of its HIGH child.
						if (lensName != null) {
							property = mainElement.getChild(LENS_POSITION).getChildTextTrim(lensName);
						}
					}
				}
				break;	
			}
		}
		else {
			// Bad initialization.  Throw exception.
			log.error("Stage Properties file was not loaded");
			
			
			throw new LordaNoException("MappingStageProperties:getProperty()", "Problem loading properties",
									  "Please check the properties file");
		}
		
		return property;
			
	}
	
	public static void main(String[] args) {
		
		// Logging is configured before getInstance so messages from loading and from each lookup
		// use that setup.
		Handler.instance().configureLog();
		
		MappingStageProperties instance = MappingStageProperties.getInstance();
		
		String init = instance.getProperty(INIT_CODE);
		log.info("Init comamands=" + init);
		
		String sizeX = instance.getProperty(X_NOMINAL_CODE);
		log.info("X-nominal size=" + sizeX);
		
		String sizeY = instance.getProperty(Y_NOMINAL_CODE);
		log.info("Y-nominal size=" + sizeY);
		
		String actualX = instance.getProperty(X_MOVEMENT_CODE);
		log.info("X-actual size=" + actualX);
		
		String actualY = instance.getProperty(Y_MOVEMENT_CODE);
		log.info("Y-actual size=" + actualY);
		
		String stepsX = instance.getProperty(X_STEPS_CODE);
		log.info("X steps=" + stepsX);
		
		String stepsY = instance.getProperty(Y_STEPS_CODE);
		log.info("Y-steps=" + stepsY);
		
		String motorX = instance.getProperty(X_MOTOR_CODE);
		log.info("X_MOTOR=" + motorX);
		
		String motorY = instance.getProperty(Y_MOTOR_CODE);
		log.info("Y_MOTOR=" + motorY);
		

		
		String hasZAxiz = instance.getProperty(HAS_Z_CODE);
		log.info("Has Z axis motor: " + hasZAxiz);
		
		boolean hasZ = false;
		// A missing or blank value leaves hasZ false; Boolean.valueOf accepts "true" in any letter
		// case and treats everything else as false.
		if (StringUtils.isNotBlank(hasZAxiz)) {
			hasZ = Boolean.valueOf(hasZAxiz).booleanValue();
		}
		
		String hasSpeeds = instance.getProperty(HAS_SPEEDS_CODE);
		log.info("Has speeds code: " + hasSpeeds);
		
		// The XY speed lookups run only when HAS_SPEEDS reads as true; an absent element comes
		// back as "false" and skips them.
		if (Boolean.valueOf(hasSpeeds).booleanValue()) {
			
		String slowSpeed = instance.getProperty (XY_AXIS_SLOW_SPEED_CODE);
		log.info("Slow speed code: " + slowSpeed);
		
		String standardSpeed = instance.getProperty (XY_AXIS_STANDARD_SPEED_CODE);
		log.info("Standard speed code: " + standardSpeed);
		
		String fastSpeed = instance.getProperty (XY_AXIS_FAST_SPEED_CODE);
		log.info("Fast speed code: " + fastSpeed);
		
		String slowAC = instance.getProperty (XY_AXIS_SLOW_ACC_CODE);
		log.info("Slow acceleration code: " + slowAC);
		
		String standardAC = instance.getProperty (XY_AXIS_STANDARD_ACC_CODE);
		log.info("Standard acceleration code: " + standardAC);
		
		String fastAC = instance.getProperty (XY_AXIS_FAST_ACC_CODE);
		log.info("Fast acceleration code: " + fastAC);
		
		String slowUpdate = instance.getProperty(XY_AXIS_SLOW_UPDATE_CODE);
		log.info("Slow update code: " + slowUpdate);
		
		String standardUpdate = instance.getProperty(XY_AXIS_STANDARD_UPDATE_CODE);
		log.info("Standard update code: " + standardUpdate);
		
		String fastUpdate = instance.getProperty(XY_AXIS_FAST_UPDATE_CODE);
		log.info("Fast update code: " + fastUpdate);
		}
		
		// Z axis settings and lens data are read only when the profile reports a Z axis.
		if (hasZ) {
			
			String sizeZ = instance.getProperty(Z_NOMINAL_CODE);
			log.info("Z-nominal range: " + sizeZ);
			
			String actualZ = instance.getProperty(Z_MOVEMENT_CODE);
			log.info("Z-actual range: " + actualZ);
			
			String stepsZ = instance.getProperty(Z_STEPS_CODE);
			log.info("Z step: "+ stepsZ);
			
			String motorZ = instance.getProperty(Z_MOTOR_CODE);
			log.info("Z motor: " + motorZ);
			
			String zSlowSpeed = instance.getProperty(Z_SLOW_SPEED_CODE);
			log.info("Z slow speed: " + zSlowSpeed);
			
			String zDefaultSpeed = instance.getProperty(Z_DEFAULT_SPEED_CODE);
			log.info("Z default speed: " + zDefaultSpeed);

			String zFastSpeed = instance.getProperty(Z_FAST_SPEED_CODE);
			log.info("Z fast speed: " + zFastSpeed);
			
			String zSlowAc = instance.getProperty(Z_SLOW_AC_CODE);
			log.info("Z slow acceleration: " + zSlowAc);
			
			String zDefaultAc = instance.getProperty(Z_DEFAULT_AC_CODE);
			log.info("Z default acceleration: " + zDefaultAc);
			
			String zFastAc = instance.getProperty(Z_FAST_AC_CODE);
			log.info("Z fast acceleration: " + zFastAc);
			
			// Requesting the names first caches them in the instance, so the two position lookups
			// that follow reuse that list.
			String lensNames = instance.getProperty(LENS_NAMES_CODE);
			log.info("LENS NAMES: "+ lensNames);
			
			// LENS_POSITION_BASE and the next code fetch the positions of the first and second
			// listed lenses; the second is null when the list names only one lens.
			String lens1Position = instance.getProperty(LENS_POSITION_BASE);
			log.info("LENS 1 POSITION: " + lens1Position);
			
			String lens2Position= instance.getProperty(LENS_POSITION_BASE + 1);
			log.info("LENS 2 POSITION: " + lens2Position);
		}
	}
}
