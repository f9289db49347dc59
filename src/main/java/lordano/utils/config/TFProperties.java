/*
 * Maps integer property keys to configuration values read from an XML property document, falling
 * back to built-in defaults when a value is absent or unusable. getProperty resolves top-level
 * settings through colon-separated content paths using the inherited getContent and
 * getChildrenContentList helpers. getNestedProperty reads the same kind of values from a template
 * or spectrum element that the caller supplies. Each result is wrapped in a ConfigVariable whose
 * boolean flag is set to true on the fallback branches, and loadProperties must run before any
 * file-backed lookup, since it also refreshes three static convention strings shared by all
 * instances. The remaining methods turn digit and unit settings into ints, and find, fetch or
 * remove named template and spectrum elements.
 */
package lordano.utils.config;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.utils.Constants;

/**
 * TFProperties - encapsulates the properties for LORDANO
 *
 */

public class TFProperties extends TFProp {

	/**
	 * Keys for where material, filmstack and measurement data live and which item to preload. The
	 * *_SOURCE_URL cases accept a configured value only if it exists under Constants.USER_DIR. The
	 * two *_REPOSITORY_LOCATION cases join a URL value and a source value into one path, so the
	 * URL and source keys of a pair must stay consistent with each other.
	 */
	public static final int MATERIAL_SOURCE_URL = 20;
	public static final int MATERIAL_SOURCE = 21;
	public static final int FILMSTACK_SOURCE_URL = 22;
	public static final int FILMSTACK_SOURCE = 23;
    public static final int MEASUREMENT_SOURCE_URL = 24;
    public static final int MEASUREMENT_SOURCE = 25;
	public static final int PRELOAD_NAME = 26;
	public static final int PRELOAD_SOURCE = 27;
	public static final int MATERIAL_REPOSITORY_LOCATION = 28;
	public static final int FILMSTACK_REPOSITORY_LOCATION = 29;


	/**
	 * Unit and range keys read from the unit section. THICKNESS_UNIT sits at 301, outside this
	 * run. When adding a key, keep its value distinct from every other case label in the same
	 * switch, because Java rejects duplicate case labels at compile time.
	 */
	public static final int WAVELENGTH_UNIT = 40;
	public static final int OPTICAL_CONSTANTS_UNIT = 41;
	public static final int THICKNESS_UNIT = 301;
	/**
	 * Returned as text by getProperty, with "1" as the fallback; nothing in this class parses it.
	 */
	public static final int WAVELENGTH_RESOLUTION = 42;
	public static final int MIN_WAVELENGTH = 43;
	public static final int MAX_WAVELENGTH = 44;
	public static final int NUM_POINTS = 45;
	public static final int DEFAULT_WL = 46;
	public static final int DEFAULT_ANGLE = 47;
	public static final int DEFAULT_FIXED_VARIABLE = 48;
	public static final int DEFAULT_SPECTRAL_VARIABLE = 49;

	/**
	 * Default spectral ranges plus the three convention keys. Looking up a DEFAULT_*_CONVENTION
	 * key also assigns the matching static convention string further down, on the default path as
	 * well as the file path.
	 */
	public static final int DEFAULT_MIN_WAVELENGTH = 401;
	public static final int DEFAULT_MAX_WAVELENGTH = 402;
	public static final int DEFAULT_NUM_POINTS_WL = 403;
	public static final int DEFAULT_FULL_SPECTRUM = 404;
	public static final int DEFAULT_MIN_ANGLE = 405;
	public static final int DEFAULT_MAX_ANGLE = 406;
	public static final int DEFAULT_NUM_POINTS_ANGLE = 407;
    /**
     * This key ignores the document entirely; see the ANGLE_UNIT case in getProperty.
     */
    public static final int ANGLE_UNIT = 408;
    public static final int DEFAULT_REFLECTANCE_CONVENTION = 409;
    public static final int DEFAULT_DELTA_CONVENTION = 410;
    public static final int DEFAULT_PSI_CONVENTION = 411;

    /**
     * Significant-digit keys, one per measured or derived quantity. getSignificantDigits passes
     * one of these to getProperty and parses the returned text as an int, returning 3 when that
     * fails.
     */
    public static final int DEFAULT_REFLECTANCE_DIGITS = 500;
    public static final int DEFAULT_RS_DIGITS = 501;
    public static final int DEFAULT_RP_DIGITS = 502;
    public static final int DEFAULT_TRANSMITTANCE_DIGITS = 503;
    public static final int DEFAULT_TP_DIGITS = 504;
    public static final int DEFAULT_TS_DIGITS = 505;
    public static final int DEFAULT_DELTA_DIGITS = 506;
    public static final int DEFAULT_PSI_DIGITS = 507;
    public static final int DEFAULT_COSDELTA_DIGITS = 508;
    public static final int DEFAULT_TANPSI_DIGITS = 509;
    public static final int DEFAULT_DELTA_T_DIGITS = 510;
    public static final int DEFAULT_PSI_T_DIGITS = 511;
    public static final int DEFAULT_COSDELTA_T_DIGITS = 512;
    public static final int DEFAULT_TANPSI_T_DIGITS = 513;
    public static final int DEFAULT_X_DIGITS = 514;
    public static final int DEFAULT_Y_DIGITS = 515;
    public static final int DEFAULT_X_T_DIGITS = 516;
    public static final int DEFAULT_Y_T_DIGITS = 517;

    /**
     * Digit counts for wavelength, one key for each display unit, each read from its own element
     * under unit:significant_digits.
     */
    public static final int DEFAULT_WAVELENGTH_DIGITS_ANGSTROM = 550;
    public static final int DEFAULT_WAVELENGTH_DIGITS_NM = 551;
    public static final int DEFAULT_WAVELENGTH_DIGITS_MK = 552;
    public static final int DEFAULT_WAVELENGTH_DIGITS_EV = 553;
    public static final int DEFAULT_WAVELENGTH_DIGITS_INVCM = 554;

    /**
     * Digit counts for angles in the two angle units, with fallbacks of 1 and 4.
     */
    public static final int DEFAULT_ANGLE_DIGITS_DEG = 555;
    public static final int DEFAULT_ANGLE_DIGITS_RAD = 556;

    /**
     * Digit counts for thickness in each thickness unit, read the same way as the wavelength digit
     * keys.
     */
    public static final int DEFAULT_THICKNESS_DIGITS_ANGSTROM = 560;
    public static final int DEFAULT_THICKNESS_DIGITS_NM = 561;
    public static final int DEFAULT_THICKNESS_DIGITS_MK = 562;
    public static final int DEFAULT_THICKNESS_DIGITS_MIL = 563;
    public static final int DEFAULT_THICKNESS_DIGITS_GAUGE = 564;

    /**
     * Digit counts for the optical-constant quantities, with fallbacks of 4 for the EPS keys and 3
     * for the others.
     */
    public static final int DEFAULT_OPTCONST_DIGITS_EPS1 = 570;
    public static final int DEFAULT_OPTCONST_DIGITS_EPS2 = 571;
    public static final int DEFAULT_OPTCONST_DIGITS_N = 572;
    public static final int DEFAULT_OPTCONST_DIGITS_K = 573;
    public static final int DEFAULT_OPTCONST_DIGITS_ALPHA = 574;

    /**
     * Digit counts for the parametric-material composition and coefficient values, with fallbacks
     * of 2 and 5.
     */
    public static final int DEFAULT_PARAMATERIAL_DIGITS_COMPOSITION = 580;
    public static final int DEFAULT_PARAMATERIAL_DIGITS_COEFF = 581;

    /**
     * Measurement error keys. Each is read from a child of unit:error and has a fixed fallback
     * text that depends on the kind of quantity.
     */
    public static final int MES_REFLECTANCE_ERROR = 600;
    public static final int MES_RS_ERROR = 601;
    public static final int MES_RP_ERROR = 602;

    public static final int MES_TRANSMITTANCE_ERROR = 603;
    public static final int MES_TP_ERROR = 604;
    public static final int MES_TS_ERROR = 605;

    public static final int MES_DELTA_ERROR = 606;
    public static final int MES_PSI_ERROR = 607;
    public static final int MES_COSDELTA_ERROR = 608;
    public static final int MES_TANPSI_ERROR = 609;
    public static final int MES_DELTA_T_ERROR = 610;
    public static final int MES_PSI_T_ERROR = 611;
    public static final int MES_COSDELTA_T_ERROR = 612;
    public static final int MES_TANPSI_T_ERROR = 613;

    public static final int MES_X_ERROR = 614;
    public static final int MES_Y_ERROR = 615;
    public static final int MES_X_T_ERROR = 616;
    public static final int MES_Y_T_ERROR = 617;

    /**
     * Boolean-as-text flag read from unit:error:DEFAULT_ERROR_UPDATE, falling back to "false".
     */
    public static final int MES_UPDATE_ERROR = 620;

    /**
     * Read from recipe_configuration:discovery. Unlike most keys, a blank value here also falls
     * back to "true", not only a missing one.
     */
    public static final int SPECTROMETER_DISCOVERY_ENABLED = 700;

	/*
	 * simulation numbers
	 */

	public static final int SIMULATION_FIXED_PARAMETER = 50;
	/**
	 * Keys 50 to 61 are resolved by getNestedProperty against a simulation template element.
	 * SIMULATION_TEMPLATE_NAMES and SIMULATION_AVAILABLE_PARAMETERS are instead handled by
	 * getProperty from the loaded document itself.
	 */
	public static final int SIMULATION_FIXED_PARAMETER_VALUE = 51;
	public static final int SIMULATION_WAVELENGTH_RESOLUTION = 52;
	public static final int SIMULATION_AOI_RESOLUTION = 53;
	public static final int SIMULATION_MIN_WAVELENGTH = 54;
	public static final int SIMULATION_MAX_WAVELENGTH = 55;
	public static final int SIMULATION_WAVELENGTH_STEP = 56;
	public static final int SIMULATION_WAVELENGTH_RANGE = 57;
	public static final int SIMULATION_MIN_ANGLE = 58;
	public static final int SIMULATION_MAX_ANGLE = 59;
	public static final int SIMULATION_ANGLE_STEP = 60;
	public static final int SIMULATION_CALCULATION_PARAMETERS = 61;
	public static final int SIMULATION_TEMPLATE_NAMES = 62;
	/**
	 * Has a fresh eight-name default array in getProperty; a configured list replaces that array
	 * completely.
	 */
	public static final int SIMULATION_AVAILABLE_PARAMETERS = 63;

	/*
	 * Measurement numbers
	 */

	public static final int MES_SPECTRUM_PARAMETER_NAME = 70;
	/**
	 * MES_SPECTRUM_TEMPLATE_NAMES goes through getProperty. The other measurement keys go through
	 * getNestedProperty, using whichever element holds the named children they read, such as
	 * parameter, spectrum or var_type.
	 */
	public static final int MES_SPECTRUM_PARAMETER_UNIT = 71;
	public static final int MES_SPECTRUM_PARAMETER_ERROR = 72;
	public static final int MES_SPECTRUM_TEMPLATE_NAMES = 73;
	public static final int MES_SPECTRUM_NAMES = 74;
	public static final int MES_SPECTRUM_FIXED_VAR_TYPE = 75;
	public static final int MES_SPECTRUM_FIXED_VAR_VALUE = 76;
	public static final int MES_SPECTRUM_FIXED_VAR_UNIT = 77;
	public static final int MES_SPECTRUM_VAR_TYPE = 78;
	public static final int MES_SPECTRUM_VAR_MIN_VALUE = 79;
	public static final int MES_SPECTRUM_VAR_MAX_VALUE = 80;
	public static final int MES_SPECTRUM_VAR_NUM_PTS = 81;
	public static final int MES_SPECTRUM_VAR_UNIT = 82;

	/*
	 * Calculation numbers
	 */

	public static final int CALC_ALGORITHM_TYPE = 190;
	/**
	 * Calculation keys map to paths under the calculation section, and the Marquardt ones live
	 * under calculation:Marquardt_parameters. The values are not in numeric order
	 * (CALC_PREPROCESS_TREND is 250 and the apodization keys are in the 220s), so check for
	 * collisions before adding a key.
	 */
	public static final int CALC_LAMBDA_START = 192;
	public static final int CALC_LAMBDA_SCALE = 193;
	public static final int CALC_LAMBDA_MAX = 194;
	public static final int CALC_NUM_DIGITS = 195;
	public static final int CALC_SUM_SQR = 196;
	public static final int CALC_GRADIENT_CONV = 197;
	public static final int CALC_ITER_MAX = 198;
	public static final int CALC_FORWARD_TO_CENTRAL = 199;
	public static final int CALC_CONF_INTERVAL_INDEX = 200;
	public static final int CALC_FFT_LEVEL = 201;
	public static final int CALC_FFT_DATA_STEP_CORRECTION = 202;
	public static final int CALC_FFT_DATA_STEP_VALUE = 203;
	public static final int CALC_FFT_DATA_TALL_PEAK_CORRECTION = 204;
	public static final int CALC_FFT_DATA_TALL_PEAK_VALUE = 205;
	public static final int CALC_FFT_DATA_SMALL_PEAK_CORRECTION = 206;
	public static final int CALC_FFT_DATA_SMALL_PEAK_VALUE = 207;
	public static final int CALC_FFT_INTERFACE = 208;
	public static final int CALC_SLOPE_SEARCH = 209;
	public static final int CALC_LOW_FREQ_PEAK = 210;
	public static final int CALC_LOW_FREQ_PEAK_VALUE = 211;
	public static final int CALC_LOW_INTENSITY_PEAK = 212;
	public static final int CALC_ACCURACY_VALUE = 213;
	public static final int CALC_TOTAL_THICKNESS_ENABLE = 214;
	public static final int CALC_REMOVE_OUTLIERS_ENABLED = 215;
	public static final int CALC_REMOVE_OUTLIERS_VALUE = 216;
	/**
	 * Reads the text of the Calc_Preprocess_remove_trend element itself, not an Enabled child.
	 */
	public static final int CALC_PREPROCESS_TREND = 250;
	public static final int CALC_APODIZATION_VALUE = 220;
	public static final int CALC_OVERSAMPLE_VALUE = 221;
	/**
	 * Read from calculation:Weighted_average:Enabled, and named with CALC_WEIGHTED_AVERAGE_NAME on
	 * both of its paths.
	 */
	public static final int CALC_WEIGHTED_AVERAGE_ENABLED = 230;

	/*
	 * Calculation names
	 */

	public static final String CALC_FFT_DATA_STEP_CORRECTION_NAME = "FFT_Data_Step_Correction";
	/**
	 * Names given to the ConfigVariables built for the FFT and preprocessing options. Several also
	 * equal the element names in the content paths used to read them, such as
	 * calculation:FFT_interface, so renaming one of these strings does not change what is read
	 * from the file.
	 */
	public static final String CALC_FFT_DATA_TALL_PEAK_CORRECTION_NAME = "FFT_Data_TallPeak_Correction";
	public static final String CALC_FFT_DATA_SMALL_PEAK_CORRECTION_NAME = "FFT_Data_SmallPeak_Correction";
	public static final String CALC_FFT_INTERFACE_NAME = "FFT_interface";
	public static final String CALC_SLOPE_SEARCH_NAME = "FFT_SLOPE_SEARCH";
	public static final String CALC_LOW_FREQ_PEAK_NAME = "FFT_INCLUDE_LOW_FREQ";
	public static final String CALC_LOW_FREQ_PEAK_VALUE_NAME = "FFT_LOW_FREQ_VALUE";
	public static final String CALC_LOW_INTENSITY_PEAK_NAME = "FFT_LOW_TOTAL_INTENSITY";
	/**
	 * The element read for the accuracy key is calculation:CALC_ACCURACY:Value, and its fallback
	 * is "0".
	 */
	public static final String CALC_ACCURACY_VALUE_NAME = "CALC_ACCURACY";
	public static final String CALC_REMOVE_OUTLIERS_NAME = "Calc_Outliers";
	public static final String CALC_REMOVE_OUTLIERS_ENABLE_NAME = "Calc_Outliers_enable";
	public static final String CALC_REMOVE_OUTLIERS_VALUE_NAME = "Calc_Outliers_value";
	public static final String CALC_PREPROCESS_REMOVE_TREND_NAME = "Calc_Preprocess_remove_trend";
	public static final String CALC_TOTAL_THICKNESS_ENABLE_NAME = "Calc_total_thickness";
	public static final String CALC_APODIZATION_VALUE_NAME = "Apodization_filter";
	public static final String CALC_OVERSAMPLE_VALUE_NAME = "Oversample_resolution";
	public static final String CALC_WEIGHTED_AVERAGE_NAME = "Weighted_average";


	/*
	 * Material numbers
	 */

	public static final int MATERIAL_TEMPLATE_NAMES = 100;
	/**
	 * MATERIAL_TEMPLATE_NAMES and MATERIAL_AVAILABLE_WAVELENGTHS are read by getProperty. The
	 * fixed-wavelength, type and range keys are read by getNestedProperty from a single material
	 * template element.
	 */
	public static final int MATERIAL_FIXED_WAVELENGTHS = 101;
	public static final int MATERIAL_AVAILABLE_WAVELENGTHS = 102;
	public static final int MATERIAL_TEMPLATE_TYPE = 103;
	public static final int MATERIAL_RANGE_WAVELENGTHS = 104;


	/**
	 * Logger for this class
	 */
	private final Category logger = Category.getInstance(TFProperties.class
			.getName());

	/**
	 * Static and mutable, so all instances share them. Each of the reflectance, delta and psi
	 * convention cases of getProperty assigns one of these on every call, which means the most
	 * recent such lookup decides the values that other code reads.
	 */
	public static String General_Convention = "Azzam";
	/**
	 * Reset to "half" by the delta convention case whenever the file has no delta_convention entry
	 * or defaults are requested.
	 */
	public static String Delta_Convention = "half";
	/**
	 * Reset to "full" by the psi convention case in the same situations.
	 */
	public static String Psi_Convention = "full";

	/**
	 * loadProperties - loads the property file and applies the angle
	 * conventions it defines.
	 */

	@Override
	public Document loadProperties(String name) {
		// The parent loads and keeps the document that getContent later reads. The convention
		// lookups below depend on that document, so they must come after this call.
		Document document = super.loadProperties(name);
		// If the document is null, the refresh is skipped and the static conventions keep whatever
		// values they last held, including values left over from an earlier load.
		if (document != null) {
			// Called only for its side effect of assigning General_Convention from
			// unit:convention:reflectance_convention, or "Azzam" when that entry is absent. The
			// returned variable is dropped.
			getProperty(TFProperties.DEFAULT_REFLECTANCE_CONVENTION, false);
			// Called in the same way, to set Delta_Convention before any caller reads it.
			getProperty(TFProperties.DEFAULT_DELTA_CONVENTION, false);
			// Called in the same way, to set Psi_Convention. The order of these three calls does
			// not matter because each one assigns a different field.
			getProperty(TFProperties.DEFAULT_PSI_CONVENTION, false);	
		}
		// The caller receives the parent's result unchanged, including null.
		return document;
	}

	/**
	 * getProperty - gets the property based on number.
	 *
	 */
	public ConfigVariable getProperty(final int number, boolean getDefaults) {

		// Most cases share one shape. With getDefaults set, a case returns its built-in value
		// flagged true. Otherwise it reads one content path and returns that text flagged false,
		// or the built-in value flagged true when the path yields null. Values are kept as text,
		// and callers such as getUnit parse them.
		switch (number) {
		case MATERIAL_SOURCE_URL:
			// The defaults branch makes no document call, so it needs no loaded document.
			if (getDefaults)
				return new ConfigVariable("material_source_url", "db", true);
			else {
				// The configured value is kept only if USER_DIR joined with it names something
				// that exists on disk. For example, "mats" is kept only when USER_DIR/mats exists;
				// otherwise "db" is returned flagged as a default, exactly as for a missing entry.
				String temp = getContent("sources:materials:url");
				if (temp == null)
					return new ConfigVariable("material_source_url", "db",
							true);
				else if ((new File(Constants.USER_DIR + File.separator + temp))
						.exists())
					return new ConfigVariable("material_source_url", temp,
							false);
				else
					return new ConfigVariable("material_source_url", "db",
							true);
			}
		case MATERIAL_SOURCE:
			if (getDefaults)
				return new ConfigVariable("material_source", "materials.db",
						true);
			else {
				// Unlike the URL case, the source name is returned without any existence check;
				// the joined path is checked later, in MATERIAL_REPOSITORY_LOCATION.
				String temp = getContent("sources:materials:mat_source");
				if (temp == null)
					return new ConfigVariable("material_source", "mat.db", true);
				else
					return new ConfigVariable("material_source", temp, false);
			}
		case FILMSTACK_SOURCE_URL:
			if (getDefaults)
				return new ConfigVariable("filmstack_source_url", "db", true);
			else {
				// Uses the same existence test as the material URL, relative to
				// Constants.USER_DIR, with "db" returned both for a missing entry and for a path
				// that does not exist.
				String temp = getContent("sources:filmstacks:url");
				if (temp == null)
					return new ConfigVariable("filmstack_source_url", "db",
							true);
				else if ((new File(Constants.USER_DIR + File.separator + temp))
						.exists())
					return new ConfigVariable("filmstack_source_url", temp,
							false);
				else
					return new ConfigVariable("filmstack_source_url", "db",
							true);
			}
		case FILMSTACK_SOURCE:
			if (getDefaults)
				return new ConfigVariable("filmstack_source", "flm.db", true);
			else {
				// The file name is not checked here; FILMSTACK_REPOSITORY_LOCATION checks the
				// joined directory and file path.
				String temp = getContent("sources:filmstacks:flm_source");
				if (temp == null)
					return new ConfigVariable("filmstack_source", "flm.db",
							true);
				else
					return new ConfigVariable("filmstack_source", temp, false);
			}
		case MEASUREMENT_SOURCE_URL:
		    if (getDefaults)
		        return new ConfigVariable("measurement_source_url", "measurement", true);
		    else {
		        // Falls back to "measurement" both when the entry is absent and when USER_DIR plus
		        // the configured value does not exist. No repository-location key joins this URL
		        // with the measurement source.
		        String temp = getContent("sources:measurements:url");
		        if (temp == null)
		            return new ConfigVariable("measurement_source_url", "measurement", true);
		        else if ((new File(Constants.USER_DIR + File.separator + temp)).exists())
		            return new ConfigVariable("measurement_source_url", temp, false);
		        else
		            return new ConfigVariable("measurement_source_url", "measurement", true);
		    }
		case MEASUREMENT_SOURCE:
		    if (getDefaults)
		        return new ConfigVariable("measurement_source", "", true);
		    else {
		        // The fallback here is an empty string, so callers get empty text, not null, when
		        // no measurement source is configured.
		        String temp = getContent("sources:measurements:mes_source");
		        if (temp == null)
		            return new ConfigVariable("measurement_source", "", true);
		        else
		            return new ConfigVariable("measurement_source", temp, false);
		    }
		case PRELOAD_NAME:
			if (getDefaults)
				return new ConfigVariable("preload_name", "Si.mat", true);
			else {
				// Falls back to "Si.mat" when sources:preload:name is absent; the name is not
				// checked against any repository.
				String temp = getContent("sources:preload:name");
				if (temp == null)
					return new ConfigVariable("preload_name", "Si.mat", true);
				else
					return new ConfigVariable("preload_name", temp, false);
			}
		case PRELOAD_SOURCE:
			if (getDefaults)
				return new ConfigVariable("preload_source", "db", true);
			else {
				// Falls back to "db" when sources:preload:source is absent.
				String temp = getContent("sources:preload:source");
				if (temp == null)
					return new ConfigVariable("preload_source", "db", true);
				else
					return new ConfigVariable("preload_source", temp, false);
			}
		case MATERIAL_REPOSITORY_LOCATION:
			// prefix is declared in this case but is also reassigned and used by the filmstack
			// case, because all cases share one switch block scope. Moving or renaming the
			// declaration affects both cases.
			String prefix = Constants.USER_DIR;
			if (getDefaults) {
				// In default mode both parts come from their default branches, and the joined path
				// is not checked for existence.
				ConfigVariable vURL = getProperty(MATERIAL_SOURCE_URL, true);
				String temp = vURL.getValue();
				ConfigVariable vSource = getProperty(MATERIAL_SOURCE, true);
				String temp1 = vSource.getValue();
				// For example, with the defaults "db" and "materials.db", temp becomes USER_DIR,
				// separator, "db", separator, "materials.db".
				temp = prefix + File.separator + temp + File.separator + temp1;
				ConfigVariable value = new ConfigVariable(
						"material_repository_location", temp, true);
				return value;
			} else {
				// Each part is resolved with its own fallback first, so a configured URL whose
				// directory is missing has already become "db" before the join happens.
				ConfigVariable vURL = getProperty(MATERIAL_SOURCE_URL, false);
				String temp = vURL.getValue();
				ConfigVariable vSource = getProperty(MATERIAL_SOURCE, false);
				String temp1 = vSource.getValue();
				temp = prefix + File.separator + temp + File.separator + temp1;
				// The joined path must exist. Otherwise the whole result is replaced by the
				// default location, so a valid URL paired with a missing source file still ends at
				// the default path.
				if ((new File(temp)).exists()) {
					ConfigVariable value = new ConfigVariable(
							"material_repository_location", temp, false);
					return value;
				} else {
					// This recursion ends because the default branch only calls the two default
					// lookups and never re-enters the non-default path.
					return getProperty(MATERIAL_REPOSITORY_LOCATION, true);
				}
			}
		case FILMSTACK_REPOSITORY_LOCATION:
			// The assignment is needed here, since reaching this case skips the initializer
			// written in the material case.
			prefix = Constants.USER_DIR;
			if (getDefaults) {
				ConfigVariable vURL = getProperty(FILMSTACK_SOURCE_URL, true);
				String temp = vURL.getValue();
				ConfigVariable vSource = getProperty(FILMSTACK_SOURCE, true);
				String temp1 = vSource.getValue();
				// With defaults this yields USER_DIR, then "db", then "flm.db", joined by
				// File.separator, with no existence check.
				temp = prefix + File.separator + temp + File.separator + temp1;
				ConfigVariable value = new ConfigVariable(
						"filmstack_repository_location", temp, true);
				return value;
			} else {
				// Resolved the same way as the material location: each part first applies its own
				// fallback, and then the joined path is tested.
				ConfigVariable vURL = getProperty(FILMSTACK_SOURCE_URL, false);
				String temp = vURL.getValue();
				ConfigVariable vSource = getProperty(FILMSTACK_SOURCE, false);
				String temp1 = vSource.getValue();
				temp = prefix + File.separator + temp + File.separator + temp1;
				// If the joined file is missing, control goes to the default branch below, which
				// is built only from default values.
				if ((new File(temp)).exists()) {
					ConfigVariable value = new ConfigVariable(
							"filmstack_repository_location", temp, false);
					return value;
				} else {
					return getProperty(FILMSTACK_REPOSITORY_LOCATION, true);
				}
			}
		// Unit codes are stored and returned as text. getUnit parses them with Integer.parseInt,
		// so any value placed here should be a plain integer string.
		case WAVELENGTH_UNIT:
			if (getDefaults)
				return new ConfigVariable("wavelength_unit", "1", true);
			else {
				// A value that is present but not numeric is still returned flagged false here;
				// only getUnit replaces it with 1.
				String temp = getContent("unit:wavelength_unit");
				if (temp == null)
					return new ConfigVariable("wavelength_unit", "1", true);
				else
					return new ConfigVariable("wavelength_unit", temp, false);
			}
		case OPTICAL_CONSTANTS_UNIT:
			if (getDefaults)
				return new ConfigVariable("optical_contants_unit", "2", true);
			else {
				// Falls back to "2"; the element name read from the file is optical_const_unit.
				String temp = getContent("unit:optical_const_unit");
				if (temp == null)
					return new ConfigVariable("optical_contants_unit", "2",
							true);
				else
					return new ConfigVariable("optical_contants_unit", temp,
							false);
			}

		case WAVELENGTH_RESOLUTION:
			if (getDefaults)
				return new ConfigVariable("wavelength_resolution", "1", true);
			else {
				// Falls back to "1"; the text is passed on unparsed.
				String temp = getContent("unit:wavelength_resolution");
				if (temp == null)
					return new ConfigVariable("wavelength_resolution", "1",
							true);
				else
					return new ConfigVariable("wavelength_resolution", temp,
							false);

			}
		case MIN_WAVELENGTH:
			if (getDefaults)
				return new ConfigVariable("min_wavelength", "300", true);
			else {
				// Each bound is read on its own, with no comparison between the two. The fallbacks
				// are "300" for the minimum and "800" for the maximum.
				String temp = getContent("unit:min_wavelength");
				if (temp == null)
					return new ConfigVariable("min_wavelength", "300", true);
				else
					return new ConfigVariable("min_wavelength", temp, false);
			}

		case MAX_WAVELENGTH:
			if (getDefaults)
				return new ConfigVariable("max_wavelength", "800", true);
			else {
				String temp = getContent("unit:max_wavelength");
				if (temp == null)
					return new ConfigVariable("max_wavelength", "800", true);
				else
					return new ConfigVariable("max_wavelength", temp, false);
			}

		case NUM_POINTS:
			if (getDefaults)
				return new ConfigVariable("num_points", "30", true);
			else {
				// Falls back to "30" points; whether the text is a valid count is left to the
				// caller.
				String temp = getContent("unit:num_points");
				if (temp == null)
					return new ConfigVariable("num_points", "30", true);
				else
					return new ConfigVariable("num_points", temp, false);
			}

		case DEFAULT_WL:
			if (getDefaults)
				return new ConfigVariable("default_wl", "632.8", true);
			else {
				// Deeper paths add more colon-separated levels, here unit,
				// default_spectrum_variables and default_wl. The fallback is "632.8".
				String temp = getContent("unit:default_spectrum_variables:default_wl");
				if (temp == null)
					return new ConfigVariable("default_wl", "632.8", true);
				else
					return new ConfigVariable("default_wl", temp, false);
			}

		case DEFAULT_ANGLE:
			if (getDefaults)
				return new ConfigVariable("default_angle", "70", true);
			else {
				// Falls back to "70" from the same default_spectrum_variables section.
				String temp = getContent("unit:default_spectrum_variables:default_angle");
				if (temp == null)
					return new ConfigVariable("default_angle", "70", true);
				else
					return new ConfigVariable("default_angle", temp, false);
			}

		case DEFAULT_FIXED_VARIABLE:
			if (getDefaults)
				return new ConfigVariable("default_fixed_variable", "1", true);
			else {
				// Reads the fixed_variable element and falls back to "1".
				String temp = getContent("unit:default_spectrum_variables:fixed_variable");
				if (temp == null)
					return new ConfigVariable("default_fixed_variable", "1",
							true);
				else
					return new ConfigVariable("default_fixed_variable", temp,
							false);
			}

		case DEFAULT_SPECTRAL_VARIABLE:
			if (getDefaults)
				return new ConfigVariable("default_spectral_variable", "0",
						true);
			else {
				// Reads the spectral_variable element and falls back to "0".
				String temp = getContent("unit:default_spectrum_variables:spectral_variable");
				if (temp == null)
					return new ConfigVariable("default_spectral_variable", "0",
							true);
				else
					return new ConfigVariable("default_spectral_variable",
							temp, false);
			}

		case SIMULATION_TEMPLATE_NAMES:
			if (getDefaults)
				return new ConfigVariable("simulation_template_names", "", true);
			else {
				String[] names = null;
				// Collects the name text of each template under simulation_templates. A null or
				// empty list gives a default built from an empty string, not an empty array, so
				// callers must handle both forms.
				List temp = getChildrenContentList("simulation_templates:",
						"template", "name");
				if (temp == null || temp.isEmpty())
					return new ConfigVariable("simulation_template_names", "",
							true);
				else {
					// The array is sized to match the list, so toArray fills and returns that same
					// array. Any element that is not a String would make toArray throw
					// ArrayStoreException.
					names = new String[temp.size()];
					return new ConfigVariable("simulation_template_names",
							(String[]) temp.toArray(names), false);
				}
			}

		case MATERIAL_TEMPLATE_NAMES:
			if (getDefaults)
				return new ConfigVariable("material_template_names", "", true);
			else {
				String[] names = null;
				// Collects the template names under material_templates, with the same empty-string
				// fallback as the simulation case.
				List temp = getChildrenContentList("material_templates",
						"template", "name");
				if (temp == null || temp.isEmpty())
					return new ConfigVariable("material_template_names", "",
							true);
				else {
					names = new String[temp.size()];
					return new ConfigVariable("material_template_names",
							(String[]) temp.toArray(names), false);
				}
			}

		case MATERIAL_AVAILABLE_WAVELENGTHS:
			// A new default array is built on each call, holding the two fallback wavelengths.
			String[] wl = { "632.8", "780"};
			if (getDefaults)
				return new ConfigVariable("material_available_wavelengths", wl,
						true);
			else {
				// Reads each wavelength under the available_wavelengths element of
				// material_templates. An empty or missing list falls back to the two-element
				// default, and a configured list replaces it completely.
				List items = getChildrenContentList("material_templates:",
						"available_wavelengths", "wavelength");
				if (items == null || items.isEmpty())
					return new ConfigVariable(
							"material_available_wavelengths", wl, true);
				else {
					String[] temp = new String[items.size()];
					return new ConfigVariable(
							"material_available_wavelengths", (String[]) items
									.toArray(temp), false);
				}
			}

		case MES_SPECTRUM_TEMPLATE_NAMES:
			if (getDefaults)
				return new ConfigVariable("mes_spectrum_template_name", "",
						true);
			else {
				String[] names = null;
				// Collects the template names under measurement_templates. These names are what
				// getMesTemplate and removeMesTemplate later look up.
				List temp = getChildrenContentList("measurement_templates",
						"template", "name");
				if (temp == null || temp.isEmpty())
					return new ConfigVariable("mes_spectrum_template_name", "",
							true);
				else {
					names = new String[temp.size()];
					return new ConfigVariable("mes_spectrum_template_name",
							(String[]) temp.toArray(names), false);
				}
			}

		case SIMULATION_AVAILABLE_PARAMETERS:
			// A new eight-name default array is built on each call.
			String[] pNames = { "Delta", "Psi", "Reflectance", "Rp", "Rs",
					"Transmittance", "Tp", "Ts"};
			if (getDefaults)
				return new ConfigVariable("simulation_available_parameters",
						pNames, true);
			else {
				String[] names = null;
				// Reads each type entry under the available_parameters element of
				// simulation_templates. A configured list replaces the default entirely rather
				// than adding to it.
				List temp = getChildrenContentList("simulation_templates:",
						"available_parameters", "type");
				if (temp == null || temp.isEmpty())
					return new ConfigVariable(
							"simulation_available_parameters", pNames, true);
				else {
					names = new String[temp.size()];
					return new ConfigVariable(
							"simulation_available_parameters", (String[]) temp
									.toArray(names), false);
				}
			}


		case CALC_ALGORITHM_TYPE:
			if (getDefaults)
				return new ConfigVariable("calc_algorithm_type", "Marquardt-Levenberg", true);
			else {
				// Any non-null text is accepted as the algorithm name; nothing here checks it
				// against known algorithms.
				String temp = getContent("calculation:algorithm");
				if (temp == null) {
					return new ConfigVariable("calc_algorithm_type", "Marquardt-Levenberg", true);
				}
				return new ConfigVariable("calc_algorithm_type", temp, false);
			}

		case CALC_LAMBDA_START:
			if (getDefaults)
				return new ConfigVariable("start_lambda", "0.01", true);
			else {
				// The Marquardt settings share the calculation:Marquardt_parameters section, and
				// each one falls back on its own, so a file may set some of them and leave the
				// rest at their defaults.
				String temp = getContent("calculation:Marquardt_parameters:start_lambda");
				if (temp == null) {
					return new ConfigVariable("start_lambda", "0.01", true);
				}
				return new ConfigVariable("start_lambda", temp, false);
			}

		case CALC_LAMBDA_SCALE:
			if (getDefaults)
				return new ConfigVariable("scale_lambda", "2.0", true);
			else {
				// Falls back to "2.0". As with the other Marquardt values, the text is returned
				// unparsed.
				String temp = getContent("calculation:Marquardt_parameters:scale_lambda");
				if (temp == null) {
					return new ConfigVariable("scale_lambda", "2.0", true);
				}
				return new ConfigVariable("scale_lambda", temp, false);
			}

		case CALC_LAMBDA_MAX:
			if (getDefaults)
				return new ConfigVariable("max_lambda", "120.0", true);
			else {
				// Falls back to "120.0".
				String temp = getContent("calculation:Marquardt_parameters:max_lambda");
				if (temp == null) {
					return new ConfigVariable("max_lambda", "120.0", true);
				}
				return new ConfigVariable("max_lambda", temp, false);
			}

		case CALC_NUM_DIGITS:
			if (getDefaults)
				return new ConfigVariable("num_sign_digits", "8", true);
			else {
				// Falls back to "8".
				String temp = getContent("calculation:Marquardt_parameters:num_sign_digits");
				if (temp == null) {
					return new ConfigVariable("num_sign_digits", "8", true);
				}
				return new ConfigVariable("num_sign_digits", temp, false);
			}

		case CALC_SUM_SQR:
			if (getDefaults)
				return new ConfigVariable("residual_sum", "1.0E-8", true);
			else {
				// Scientific notation such as "1.0E-8" is kept as text; callers that parse it need
				// a floating-point parser.
				String temp = getContent("calculation:Marquardt_parameters:residual_sum");
				if (temp == null) {
					return new ConfigVariable("residual_sum", "1.0E-8", true);
				}
				return new ConfigVariable("residual_sum", temp, false);
			}

		case CALC_GRADIENT_CONV:
			if (getDefaults)
				return new ConfigVariable("max_gradient", "1.0E-8", true);
			else {
				// Falls back to "1.0E-8", read from max_gradient.
				String temp = getContent("calculation:Marquardt_parameters:max_gradient");
				if (temp == null) {
					return new ConfigVariable("max_gradient", "1.0E-8", true);
				}
				return new ConfigVariable("max_gradient", temp, false);
			}

		case CALC_ITER_MAX:
			if (getDefaults)
				return new ConfigVariable("max_interation", "200", true);
			else {
				// The element name max_interation must match the file exactly. The fallback is
				// "200".
				String temp = getContent("calculation:Marquardt_parameters:max_interation");
				if (temp == null) {
					return new ConfigVariable("max_interation", "200", true);
				}
				return new ConfigVariable("max_interation", temp, false);
			}

		case CALC_FORWARD_TO_CENTRAL:
			if (getDefaults)
				return new ConfigVariable("forward_to_center", "0.1", true);
			else {
				// Falls back to "0.1", read from forward_to_center.
				String temp = getContent("calculation:Marquardt_parameters:forward_to_center");
				if (temp == null) {
					return new ConfigVariable("forward_to_center", "0.1", true);
				}
				return new ConfigVariable("forward_to_center", temp, false);
			}

		case CALC_CONF_INTERVAL_INDEX:
			if (getDefaults)
				return new ConfigVariable("confidence_level_index", "1", true);
			else {
				// Falls back to "1", read from confidence_level_index.
				String temp = getContent("calculation:Marquardt_parameters:confidence_level_index");
				if (temp == null) {
					return new ConfigVariable("confidence_level_index", "1", true);
				}
				return new ConfigVariable("confidence_level_index", temp, false);
			}

		case CALC_FFT_LEVEL:
			if (getDefaults)
				return new ConfigVariable("fft_level", "0.004", true);
			else {
				// Reads fft_level directly under calculation, with "0.004" as the fallback.
				String temp = getContent("calculation:fft_level");
				if (temp == null) {
					return new ConfigVariable("fft_level", "0.004", true);
				}
				return new ConfigVariable("fft_level", temp, false);
			}

		case CALC_FFT_DATA_STEP_CORRECTION:
			if (getDefaults)
				return new ConfigVariable("Enabled", "false", true);
			else {
				// The step, tall-peak and small-peak corrections each have an Enabled flag and a
				// Value, read from separate paths. All three build their variables with the
				// generic names Enabled and Value, so callers can tell them apart only by the key
				// they passed, not by the name.
				String temp = getContent("calculation:FFT_Data_Step_Correction:Enabled");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable("Enabled", temp, false);
			}

		case CALC_FFT_DATA_STEP_VALUE:
			if (getDefaults)
				return new ConfigVariable("Value", "1.5", true);
			else {
				// Falls back to "1.5".
				String temp = getContent("calculation:FFT_Data_Step_Correction:Value");
				if (temp == null) {
					return new ConfigVariable("Value", "1.5", true);
				}
				return new ConfigVariable("Value", temp, false);
			}

		case CALC_FFT_DATA_TALL_PEAK_CORRECTION:
			if (getDefaults)
				return new ConfigVariable("Enabled", "false", true);
			else {
				// Reads the Enabled child of FFT_Data_TallPeak_Correction, falling back to
				// "false".
				String temp = getContent("calculation:FFT_Data_TallPeak_Correction:Enabled");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable("Enabled", temp, false);
			}

		case CALC_FFT_DATA_TALL_PEAK_VALUE:
			if (getDefaults)
				return new ConfigVariable("Value", "1.5", true);
			else {
				// Falls back to "1.5", like the step value.
				String temp = getContent("calculation:FFT_Data_TallPeak_Correction:Value");
				if (temp == null) {
					return new ConfigVariable("Value", "1.5", true);
				}
				return new ConfigVariable("Value", temp, false);
			}

		case CALC_FFT_DATA_SMALL_PEAK_CORRECTION:
			if (getDefaults)
				return new ConfigVariable("Enabled", "false", true);
			else {
				// Reads the Enabled child of FFT_Data_SmallPeak_Correction, falling back to
				// "false".
				String temp = getContent("calculation:FFT_Data_SmallPeak_Correction:Enabled");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable("Enabled", temp, false);
			}

		case CALC_FFT_DATA_SMALL_PEAK_VALUE:
			if (getDefaults)
				return new ConfigVariable("Value", "1.5", true);
			else {
				// Falls back to "1.5".
				String temp = getContent("calculation:FFT_Data_SmallPeak_Correction:Value");
				if (temp == null) {
					return new ConfigVariable("Value", "1.5", true);
				}
				return new ConfigVariable("Value", temp, false);
			}

		case CALC_FFT_INTERFACE:
			if (getDefaults)
				return new ConfigVariable(CALC_FFT_INTERFACE_NAME, "false", true);
			else {
				// Unlike the slope-search and low-frequency flags, this one reads the text of
				// calculation:FFT_interface itself rather than an Enabled child.
				String temp = getContent("calculation:FFT_interface");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable(CALC_FFT_INTERFACE_NAME, temp,
						false);
			}

		case CALC_SLOPE_SEARCH:
			if (getDefaults)
				return new ConfigVariable(CALC_SLOPE_SEARCH_NAME, "false", true);
			else {
				// Reads the Enabled child of FFT_SLOPE_SEARCH, falling back to "false".
				String temp = getContent("calculation:FFT_SLOPE_SEARCH:Enabled");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable(CALC_SLOPE_SEARCH_NAME, temp,
						false);
			}

		case CALC_LOW_FREQ_PEAK:
			if (getDefaults)
				return new ConfigVariable(CALC_LOW_FREQ_PEAK_NAME,
						"false", true);
			else {
				// Reads the Enabled child of FFT_INCLUDE_LOW_FREQ, falling back to "false".
				String temp = getContent("calculation:FFT_INCLUDE_LOW_FREQ:Enabled");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable(CALC_LOW_FREQ_PEAK_NAME,
						temp, false);
			}

		case CALC_LOW_FREQ_PEAK_VALUE:
			if (getDefaults)
				return new ConfigVariable("Value", "800", true);
			else {
				// The threshold is read from a separate FFT_LOW_FREQ_VALUE element, not from
				// FFT_INCLUDE_LOW_FREQ, and falls back to "800".
				String temp = getContent("calculation:FFT_LOW_FREQ_VALUE:Value");
				if (temp == null) {
					return new ConfigVariable("Value", "800", true);
				}
				return new ConfigVariable("Value", temp, false);
			}

		case CALC_LOW_INTENSITY_PEAK:
			if (getDefaults)
				return new ConfigVariable(CALC_LOW_INTENSITY_PEAK_NAME, "false", true);
			else {
				// Reads the Enabled child of FFT_LOW_TOTAL_INTENSITY, falling back to "false".
				String temp = getContent("calculation:FFT_LOW_TOTAL_INTENSITY:Enabled");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable(CALC_LOW_FREQ_PEAK_NAME, temp, false);
			}

		case CALC_ACCURACY_VALUE:
			if (getDefaults)
				return new ConfigVariable(CALC_ACCURACY_VALUE_NAME, "0", true);
			else {
				// Falls back to "0".
				String temp = getContent("calculation:CALC_ACCURACY:Value");
				if (temp == null) {
					return new ConfigVariable("Value", "0", true);
				}
				return new ConfigVariable(CALC_ACCURACY_VALUE_NAME, temp, false);
			}
 
		case CALC_TOTAL_THICKNESS_ENABLE:
			if (getDefaults)
				return new ConfigVariable(CALC_TOTAL_THICKNESS_ENABLE_NAME, "false", true);
			else {
				// Reads the Enabled child of Calc_total_thickness, falling back to "false".
				String temp = getContent("calculation:Calc_total_thickness:Enabled");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable(CALC_TOTAL_THICKNESS_ENABLE_NAME, temp, false);
			}

		case CALC_REMOVE_OUTLIERS_ENABLED:
			if (getDefaults)
				return new ConfigVariable(CALC_REMOVE_OUTLIERS_ENABLE_NAME, "false", true);
			else {
				// The outlier switch and its threshold are separate keys under one Calc_Outliers
				// section, and each falls back independently.
				String temp = getContent("calculation:Calc_Outliers:Enabled");
				if (temp == null) {
					return new ConfigVariable("Calc_Outliers_enable", "false", true);
				}
				return new ConfigVariable(CALC_REMOVE_OUTLIERS_ENABLE_NAME, temp, false);
			}

		case CALC_PREPROCESS_TREND:
			if (getDefaults)
				return new ConfigVariable(CALC_PREPROCESS_REMOVE_TREND_NAME, "false", true);
			else {
				// Reads the text of the Calc_Preprocess_remove_trend element directly, with
				// "false" as the fallback.
				String temp = getContent("calculation:Calc_Preprocess_remove_trend");
				if (temp == null) {
					return new ConfigVariable("Enabled", "false", true);
				}
				return new ConfigVariable(CALC_PREPROCESS_REMOVE_TREND_NAME, temp, false);
			}

		case CALC_REMOVE_OUTLIERS_VALUE:
			if (getDefaults)
				return new ConfigVariable(CALC_REMOVE_OUTLIERS_VALUE_NAME, "0", true);
			else {
				// Falls back to "0".
				String temp = getContent("calculation:Calc_Outliers:Value");
				if (temp == null) {
					return new ConfigVariable("Value", "0", true);
				}
				return new ConfigVariable(CALC_REMOVE_OUTLIERS_VALUE_NAME, temp, false);
			}
			
		case CALC_APODIZATION_VALUE:
			if (getDefaults)
				return new ConfigVariable(CALC_APODIZATION_VALUE_NAME, "8", true);
			else {
				// Falls back to "8", read from the Value child of Apodization_filter.
				String temp = getContent("calculation:Apodization_filter:Value");
				if (temp == null) {
					return new ConfigVariable("Value", "8", true);
				}
				return new ConfigVariable(CALC_APODIZATION_VALUE_NAME, temp, false);
			}

		case CALC_OVERSAMPLE_VALUE:
			if (getDefaults)
				return new ConfigVariable(CALC_OVERSAMPLE_VALUE_NAME, "0", true);
			else {
				// Falls back to "0", read from the Value child of Oversample_resolution.
				String temp = getContent("calculation:Oversample_resolution:Value");
				if (temp == null) {
					return new ConfigVariable("Value", "0", true);
				}
				return new ConfigVariable(CALC_OVERSAMPLE_VALUE_NAME, temp, false);
			}
			
		case CALC_WEIGHTED_AVERAGE_ENABLED:
			if (getDefaults)
				return new ConfigVariable(CALC_WEIGHTED_AVERAGE_NAME, "false", true);
			else {
				// Both the fallback and the configured result use CALC_WEIGHTED_AVERAGE_NAME, and
				// the fallback is "false".
				String temp = getContent("calculation:Weighted_average:Enabled");
				if (temp == null) {
					return new ConfigVariable(CALC_WEIGHTED_AVERAGE_NAME, "false", true);
				}
				return new ConfigVariable(CALC_WEIGHTED_AVERAGE_NAME, temp, false);
			}
			
        case THICKNESS_UNIT:
            if (getDefaults)
                return new ConfigVariable("thickness_unit", "0", true);
            else {
                // Falls back to "0". getUnit does not handle this key, so any caller that needs a
                // number parses it separately.
                String temp = getContent("unit:thickness_unit");
                if (temp == null)
                    return new ConfigVariable("thickness_unit", "0", true);
                else
                    return new ConfigVariable("thickness_unit", temp, false);
            }
		    
		case DEFAULT_MIN_WAVELENGTH:
			if (getDefaults)
				return new ConfigVariable("default_min_wavelength", "300",
						true);
			else {
				// Reads from unit:default_spectral_ranges, which is a different section from the
				// MIN_WAVELENGTH and MAX_WAVELENGTH keys even though the fallbacks are the same.
				String temp = getContent("unit:default_spectral_ranges:min_wavelength");
				if (temp == null)
					return new ConfigVariable("default_min_wavelength", "300",
							true);
				else
					return new ConfigVariable("default_min_wavelength", temp,
							false);
			}

		case DEFAULT_MAX_WAVELENGTH:
			if (getDefaults)
				return new ConfigVariable("default_max_wavelength", "800",
						true);
			else {
				// Falls back to "800".
				String temp = getContent("unit:default_spectral_ranges:max_wavelength");
				if (temp == null)
					return new ConfigVariable("default_max_wavelength", "800",
							true);
				else
					return new ConfigVariable("default_max_wavelength", temp,
							false);
			}

		case DEFAULT_NUM_POINTS_WL:
			if (getDefaults)
				return new ConfigVariable("default_num_points", "30", true);
			else {
				// Falls back to "30" points for the default wavelength range.
				String temp = getContent("unit:default_spectral_ranges:num_points_wl");
				if (temp == null)
					return new ConfigVariable("default_num_points", "30", true);
				else
					return new ConfigVariable("default_max_wavelength", temp,
							false);
			}

		case DEFAULT_FULL_SPECTRUM:
			if (getDefaults)
				return new ConfigVariable("default_full_spectrum", "true", true);
			else {
				// Falls back to "true"; the text is returned as-is.
				String temp = getContent("unit:default_spectral_ranges:full_spectrum");
				if (temp == null)
					return new ConfigVariable("default_full_spectrum", "true",
							true);
				else
					return new ConfigVariable("default_full_spectrum", temp,
							false);
			}

		case DEFAULT_MIN_ANGLE:
			if (getDefaults)
				return new ConfigVariable("default_min_angle", "45", true);
			else {
				// Falls back to "45".
				String temp = getContent("unit:default_spectral_ranges:min_angle");
				if (temp == null)
					return new ConfigVariable("default_min_angle", "45", true);
				else
					return new ConfigVariable("default_min_angle", temp, false);
			}

		case DEFAULT_MAX_ANGLE:
			if (getDefaults)
				return new ConfigVariable("default_max_angle", "70", true);
			else {
				// Falls back to "70".
				String temp = getContent("unit:default_spectral_ranges:max_angle");
				if (temp == null)
					return new ConfigVariable("default_max_angle", "70", true);
				else
					return new ConfigVariable("default_max_angle", temp, false);
			}

		case DEFAULT_NUM_POINTS_ANGLE:
			if (getDefaults)
				return new ConfigVariable("default_num_points_angle", "10",
						true);
			else {
				// Falls back to "10" points for the default angle range.
				String temp = getContent("unit:default_spectral_ranges:num_points_angle");
				if (temp == null)
					return new ConfigVariable("default_num_points_angle", "10",
							true);
				else
					return new ConfigVariable("default_num_points_angle", temp,
							false);
			}

        case ANGLE_UNIT:
            // The angle unit is fixed: the document is never consulted, whatever getDefaults is,
            // so getUnit(ANGLE_UNIT) parses "1" every time.
            return new ConfigVariable("angle_unit", "1", true);
            
        case DEFAULT_REFLECTANCE_CONVENTION:
            if (getDefaults) {
            	// Both branches assign the static field before returning, so even a defaults-only
            	// query resets the shared convention to "Azzam".
            	General_Convention = "Azzam";
                return new ConfigVariable("default_reflectance_convention", General_Convention,
                        true);
            } else {
                // Read from unit:convention:reflectance_convention. A missing entry also resets
                // the shared field.
                String temp = getContent("unit:convention:reflectance_convention");
                if (temp == null) {
                	General_Convention = "Azzam";
                    return new ConfigVariable("default_reflectance_convention", General_Convention,
                            true);
                }
                else {
                	// The configured text is stored as-is, with no check against known convention
                	// names, and every later reader of General_Convention sees it.
                	General_Convention = temp;
                    return new ConfigVariable("default_reflectance_convention", temp,
                        false);
                }
            }

        case DEFAULT_DELTA_CONVENTION:
            if (getDefaults) {
            	// A defaults query resets the shared delta convention to "half".
            	Delta_Convention = "half";
                return new ConfigVariable("default_delta_convention", Delta_Convention,
                        true);
            } else {
                // Read from unit:convention:delta_convention. A missing entry also resets the
                // field to "half".
                String temp = getContent("unit:convention:delta_convention");
                if (temp == null) {
                	Delta_Convention = "half";
                    return new ConfigVariable("default_delta_convention", Delta_Convention,
                            true);
                }
                else {
                	// Stored without any validation, and overwritten on the next delta convention
                	// lookup.
                	Delta_Convention = temp;
                    return new ConfigVariable("default_delta_convention", temp,
                        false);
                }
            }

        case DEFAULT_PSI_CONVENTION:
            if (getDefaults) {
            	// A defaults query resets the shared psi convention to "full".
            	Psi_Convention = "full";
                return new ConfigVariable("default_psi_convention", Psi_Convention,
                        true);
            } else {
                // Read from unit:convention:psi_convention. A missing entry also resets the field
                // to "full".
                String temp = getContent("unit:convention:psi_convention");
                if (temp == null) {
                	Psi_Convention = "full";
                    return new ConfigVariable("default_psi_convention", Psi_Convention,
                            true);
                }
                else {
                	// Stored without any validation; this is the value that loadProperties leaves
                	// in place after a load.
                	Psi_Convention = temp;
                    return new ConfigVariable("default_psi_convention", temp,
                        false);
                }
            }

        case DEFAULT_REFLECTANCE_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_reflectance_digits", "2",
                        true);
            else {
                // Digit counts for each measured quantity come from unit:significant_digits, keyed
                // by the quantity's element name, such as Reflectance. getSignificantDigits parses
                // them.
                String temp = getContent("unit:significant_digits:Reflectance");
                if (temp == null)
                    return new ConfigVariable("default_reflectance_digits", "2",
                            true);
                else
                    return new ConfigVariable("default_reflectance_digits", temp,
                            false);
            }

        case DEFAULT_RS_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_rs_digits", "2",
                        true);
            else {
                // Falls back to "2", like the other intensity digit counts.
                String temp = getContent("unit:significant_digits:Rs");
                if (temp == null)
                    return new ConfigVariable("default_rs_digits", "2",
                            true);
                else
                    return new ConfigVariable("default_rs_digits", temp,
                            false);
            }

        case DEFAULT_RP_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_rp_digits", "2",
                        true);
            else {
                // Falls back to "2".
                String temp = getContent("unit:significant_digits:Rp");
                if (temp == null)
                    return new ConfigVariable("default_rp_digits", "2",
                            true);
                else
                    return new ConfigVariable("default_rp_digits", temp,
                            false);
            }

        case DEFAULT_TRANSMITTANCE_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_transmittance_digits", "2",
                        true);
            else {
                // Reads the Transmittance element, falling back to "2".
                String temp = getContent("unit:significant_digits:Transmittance");
                if (temp == null)
                    return new ConfigVariable("default_transmittance_digits", "2",
                            true);
                else
                    return new ConfigVariable("default_transmittance_digits", temp,
                            false);
            }

        case DEFAULT_TP_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_tp_digits", "2",
                        true);
            else {
                // Falls back to "2".
                String temp = getContent("unit:significant_digits:Tp");
                if (temp == null)
                    return new ConfigVariable("default_tp_digits", "2",
                            true);
                else
                    return new ConfigVariable("default_tp_digits", temp,
                            false);
            }

        case DEFAULT_TS_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_ts_digits", "2",
                        true);
            else {
                // Falls back to "2".
                String temp = getContent("unit:significant_digits:Ts");
                if (temp == null)
                    return new ConfigVariable("default_ts_digits", "2",
                            true);
                else
                    return new ConfigVariable("default_ts_digits", temp,
                            false);
            }

        case DEFAULT_DELTA_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_delta_digits", "3",
                        true);
            else {
                // The Delta and Psi angle quantities fall back to "3" digits.
                String temp = getContent("unit:significant_digits:Delta");
                if (temp == null)
                    return new ConfigVariable("default_delta_digits", "3",
                            true);
                else
                    return new ConfigVariable("default_delta_digits", temp,
                            false);
            }

        case DEFAULT_PSI_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_psi_digits", "3",
                        true);
            else {
                // Falls back to "3".
                String temp = getContent("unit:significant_digits:Psi");
                if (temp == null)
                    return new ConfigVariable("default_psi_digits", "3",
                            true);
                else
                    return new ConfigVariable("default_psi_digits", temp,
                            false);
            }

        case DEFAULT_COSDELTA_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_cosdelta_digits", "5",
                        true);
            else {
                // The cosine and tangent forms fall back to "5" digits.
                String temp = getContent("unit:significant_digits:CosDelta");
                if (temp == null)
                    return new ConfigVariable("default_cosdelta_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_cosdelta_digits", temp,
                            false);
            }

        case DEFAULT_TANPSI_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_tanpsi_digits", "5",
                        true);
            else {
                // Falls back to "5".
                String temp = getContent("unit:significant_digits:TanPsi");
                if (temp == null)
                    return new ConfigVariable("default_tanpsi_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_tanpsi_digits", temp,
                            false);
            }

        case DEFAULT_DELTA_T_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_delta_t_digits", "3",
                        true);
            else {
                // The _T variants have their own elements and keys, with the same fallbacks as
                // their unsuffixed counterparts.
                String temp = getContent("unit:significant_digits:Delta_T");
                if (temp == null)
                    return new ConfigVariable("default_delta_t_digits", "3",
                            true);
                else
                    return new ConfigVariable("default_delta_t_digits", temp,
                            false);
            }

        case DEFAULT_PSI_T_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_psi_t_digits", "3",
                        true);
            else {
                // Falls back to "3".
                String temp = getContent("unit:significant_digits:Psi_T");
                if (temp == null)
                    return new ConfigVariable("default_psi_t_digits", "3",
                            true);
                else
                    return new ConfigVariable("default_psi_t_digits", temp,
                            false);
            }

        case DEFAULT_COSDELTA_T_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_cosdelta_t_digits", "5",
                        true);
            else {
                // Falls back to "5".
                String temp = getContent("unit:significant_digits:CosDelta_T");
                if (temp == null)
                    return new ConfigVariable("default_cosdelta_t_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_cosdelta_t_digits", temp,
                            false);
            }

        case DEFAULT_TANPSI_T_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_tanpsi_t_digits", "5",
                        true);
            else {
                // Falls back to "5".
                String temp = getContent("unit:significant_digits:TanPsi_T");
                if (temp == null)
                    return new ConfigVariable("default_tanpsi_t_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_tanpsi_t_digits", temp,
                            false);
            }

        case DEFAULT_X_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_x_digits", "5",
                        true);
            else {
                // The X and Y quantities, including their _T variants, fall back to "5" digits.
                String temp = getContent("unit:significant_digits:X");
                if (temp == null)
                    return new ConfigVariable("default_x_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_x_digits", temp,
                            false);
            }

        case DEFAULT_Y_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_y_digits", "5",
                        true);
            else {
                // Falls back to "5".
                String temp = getContent("unit:significant_digits:Y");
                if (temp == null)
                    return new ConfigVariable("default_y_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_y_digits", temp,
                            false);
            }

        case DEFAULT_X_T_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_x_t_digits", "5",
                        true);
            else {
                // Reads X_T, falling back to "5".
                String temp = getContent("unit:significant_digits:X_T");
                if (temp == null)
                    return new ConfigVariable("default_x_t_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_x_t_digits", temp,
                            false);
            }

        case DEFAULT_Y_T_DIGITS:
            if (getDefaults)
                return new ConfigVariable("default_y_t_digits", "5",
                        true);
            else {
                // Reads Y_T, falling back to "5".
                String temp = getContent("unit:significant_digits:Y_T");
                if (temp == null)
                    return new ConfigVariable("default_y_t_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_y_t_digits", temp,
                            false);
            }

        case DEFAULT_WAVELENGTH_DIGITS_ANGSTROM:
            if (getDefaults)
                return new ConfigVariable("default_wl_a_digits", "0",
                        true);
            else {
                // Wavelength digit counts depend on the display unit. The fallbacks are 0 for the
                // A element, 1 for NM, 4 for MK, 3 for EV and 1 for CM.
                String temp = getContent("unit:significant_digits:Wavelength_A");
                if (temp == null)
                    return new ConfigVariable("default_wl_a_digits", "0",
                            true);
                else
                    return new ConfigVariable("default_wl_a_digits", temp,
                            false);
            }

        case DEFAULT_WAVELENGTH_DIGITS_NM:
            if (getDefaults)
                return new ConfigVariable("default_wl_nm_digits", "1",
                        true);
            else {
                // Falls back to "1".
                String temp = getContent("unit:significant_digits:Wavelength_NM");
                if (temp == null)
                    return new ConfigVariable("default_wl_nm_digits", "1",
                            true);
                else
                    return new ConfigVariable("default_wl_nm_digits", temp,
                            false);
            }

        case DEFAULT_WAVELENGTH_DIGITS_MK:
            if (getDefaults)
                return new ConfigVariable("default_wl_mk_digits", "4",
                        true);
            else {
                // Falls back to "4".
                String temp = getContent("unit:significant_digits:Wavelength_MK");
                if (temp == null)
                    return new ConfigVariable("default_wl_mk_digits", "4",
                            true);
                else
                    return new ConfigVariable("default_wl_mk_digits", temp,
                            false);
            }

        case DEFAULT_WAVELENGTH_DIGITS_EV:
            if (getDefaults)
                return new ConfigVariable("default_wl_ev_digits", "3",
                        true);
            else {
                // Falls back to "3".
                String temp = getContent("unit:significant_digits:Wavelength_EV");
                if (temp == null)
                    return new ConfigVariable("default_wl_ev_digits", "3",
                            true);
                else
                    return new ConfigVariable("default_wl_ev_digits", temp,
                            false);
            }

        case DEFAULT_WAVELENGTH_DIGITS_INVCM:
            if (getDefaults)
                return new ConfigVariable("default_wl_invcm_digits", "1",
                        true);
            else {
                // The element read is Wavelength_CM, while the key and variable name use INVCM and
                // invcm.
                String temp = getContent("unit:significant_digits:Wavelength_CM");
                if (temp == null)
                    return new ConfigVariable("default_wl_invcm_digits", "1",
                            true);
                else
                    return new ConfigVariable("default_wl_invcm_digits", temp,
                            false);
            }

        case DEFAULT_ANGLE_DIGITS_DEG:
            if (getDefaults)
                return new ConfigVariable("default_angle_deg_digits", "1",
                        true);
            else {
                // Falls back to "1" digit for degrees.
                String temp = getContent("unit:significant_digits:Angle_DEG");
                if (temp == null)
                    return new ConfigVariable("default_angle_deg_digits", "1",
                            true);
                else
                    return new ConfigVariable("default_angle_deg_digits", temp,
                            false);
            }

        case DEFAULT_ANGLE_DIGITS_RAD:
            if (getDefaults)
                return new ConfigVariable("default_angle_rad_digits", "4",
                        true);
            else {
                // Falls back to "4" digits for radians.
                String temp = getContent("unit:significant_digits:Angle_RAD");
                if (temp == null)
                    return new ConfigVariable("default_angle_rad_digits", "4",
                            true);
                else
                    return new ConfigVariable("default_angle_rad_digits", temp,
                            false);
            }

        case DEFAULT_THICKNESS_DIGITS_ANGSTROM:
            if (getDefaults)
                return new ConfigVariable("default_th_a_digits", "0",
                        true);
            else {
                // Thickness digit counts depend on the unit. The fallbacks are 0 for the A
                // element, 1 for NM, and 4 for MK, MIL and GAUGE.
                String temp = getContent("unit:significant_digits:Thickness_A");
                if (temp == null)
                    return new ConfigVariable("default_th_a_digits", "0",
                            true);
                else
                    return new ConfigVariable("default_th_a_digits", temp,
                            false);
            }

        case DEFAULT_THICKNESS_DIGITS_NM:
            if (getDefaults)
                return new ConfigVariable("default_th_nm_digits", "1",
                        true);
            else {
                // Falls back to "1".
                String temp = getContent("unit:significant_digits:Thickness_NM");
                if (temp == null)
                    return new ConfigVariable("default_th_nm_digits", "1",
                            true);
                else
                    return new ConfigVariable("default_th_nm_digits", temp,
                            false);
            }

        case DEFAULT_THICKNESS_DIGITS_MK:
            if (getDefaults)
                return new ConfigVariable("default_th_mk_digits", "4",
                        true);
            else {
                // Falls back to "4".
                String temp = getContent("unit:significant_digits:Thickness_MK");
                if (temp == null)
                    return new ConfigVariable("default_th_mk_digits", "4",
                            true);
                else
                    return new ConfigVariable("default_th_mk_digits", temp,
                            false);
            }

        case DEFAULT_THICKNESS_DIGITS_MIL:
            if (getDefaults)
                return new ConfigVariable("default_th_mil_digits", "4",
                        true);
            else {
                // Falls back to "4".
                String temp = getContent("unit:significant_digits:Thickness_MIL");
                if (temp == null)
                    return new ConfigVariable("default_th_mil_digits", "4",
                            true);
                else
                    return new ConfigVariable("default_th_mil_digits", temp,
                            false);
            }

        case DEFAULT_THICKNESS_DIGITS_GAUGE:
            if (getDefaults)
                return new ConfigVariable("default_th_gauge_digits", "4",
                        true);
            else {
                // Falls back to "4".
                String temp = getContent("unit:significant_digits:Thickness_GAUGE");
                if (temp == null)
                    return new ConfigVariable("default_th_gauge_digits", "4",
                            true);
                else
                    return new ConfigVariable("default_th_gauge_digits", temp,
                            false);
            }

        case DEFAULT_OPTCONST_DIGITS_EPS1:
            if (getDefaults)
                return new ConfigVariable("default_optconst_eps1_digits", "4",
                        true);
            else {
                // Falls back to "4", read from the EPS1 element.
                String temp = getContent("unit:significant_digits:EPS1");
                if (temp == null)
                    return new ConfigVariable("default_optconst_eps1_digits", "4",
                            true);
                else
                    return new ConfigVariable("default_optconst_eps1_digits", temp,
                            false);
            }

        case DEFAULT_OPTCONST_DIGITS_EPS2:
            if (getDefaults)
                return new ConfigVariable("default_optconst_eps2_digits", "4",
                        true);
            else {
                // Falls back to "4", read from the EPS2 element.
                String temp = getContent("unit:significant_digits:EPS2");
                if (temp == null)
                    return new ConfigVariable("default_optconst_eps2_digits", "4",
                            true);
                else
                    return new ConfigVariable("default_optconst_eps2_digits", temp,
                            false);
            }

        case DEFAULT_OPTCONST_DIGITS_N:
            if (getDefaults)
                return new ConfigVariable("default_optconst_n_digits", "3",
                        true);
            else {
                // Falls back to "3", read from the N element.
                String temp = getContent("unit:significant_digits:N");
                if (temp == null)
                    return new ConfigVariable("default_optconst_n_digits", "3",
                            true);
                else
                    return new ConfigVariable("default_optconst_n_digits", temp,
                            false);
            }

        case DEFAULT_OPTCONST_DIGITS_K:
            if (getDefaults)
                return new ConfigVariable("default_optconst_k_digits", "3",
                        true);
            else {
                // Falls back to "3", read from the K element.
                String temp = getContent("unit:significant_digits:K");
                if (temp == null)
                    return new ConfigVariable("default_optconst_k_digits", "3",
                            true);
                else
                    return new ConfigVariable("default_optconst_k_digits", temp,
                            false);
            }

        case DEFAULT_OPTCONST_DIGITS_ALPHA:
            if (getDefaults)
                return new ConfigVariable("default_optconst_alpha_digits", "3",
                        true);
            else {
                // Falls back to "3", read from the ALPHA element.
                String temp = getContent("unit:significant_digits:ALPHA");
                if (temp == null)
                    return new ConfigVariable("default_optconst_alpha_digits", "3",
                            true);
                else
                    return new ConfigVariable("default_optconst_alpha_digits", temp,
                            false);
            }

        case DEFAULT_PARAMATERIAL_DIGITS_COMPOSITION:
            if (getDefaults)
                return new ConfigVariable("default_param_composition_digits", "2",
                        true);
            else {
                // Falls back to "2", read from PARAM_COMPOSITION.
                String temp = getContent("unit:significant_digits:PARAM_COMPOSITION");
                if (temp == null)
                    return new ConfigVariable("default_param_composition_digits", "2",
                            true);
                else
                    return new ConfigVariable("default_param_composition_digits", temp,
                            false);
            }

        case DEFAULT_PARAMATERIAL_DIGITS_COEFF:
            if (getDefaults)
                return new ConfigVariable("default_param_coeff_digits", "5",
                        true);
            else {
                // Falls back to "5", read from PARAM_COEFF.
                String temp = getContent("unit:significant_digits:PARAM_COEFF");
                if (temp == null)
                    return new ConfigVariable("default_param_coeff_digits", "5",
                            true);
                else
                    return new ConfigVariable("default_param_coeff_digits", temp,
                            false);
            }

        case MES_REFLECTANCE_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_reflectance_error", "0.5",
                        true);
            else {
                // Error values live under unit:error and are keyed by short element names, such as
                // R for the reflectance key. The fallbacks are "0.5" for the intensity quantities,
                // "0.1" for Delta and Psi, "0.01" for their cosine and tangent forms, and "0.0001"
                // for X and Y.
                String temp = getContent("unit:error:R");
                if (temp == null)
                    return new ConfigVariable("mes_reflectance_error", "0.5",
                            true);
                else
                    return new ConfigVariable("mes_reflectance_error", temp,
                            false);
            }

        case MES_RS_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_rs_error", "0.5",
                        true);
            else {
                // Falls back to "0.5".
                String temp = getContent("unit:error:Rs");
                if (temp == null)
                    return new ConfigVariable("mes_rs_error", "0.5",
                            true);
                else
                    return new ConfigVariable("mes_rs_error", temp,
                            false);
            }

        case MES_RP_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_rp_error", "0.5",
                        true);
            else {
                // Falls back to "0.5".
                String temp = getContent("unit:error:Rp");
                if (temp == null)
                    return new ConfigVariable("mes_rp_error", "0.5",
                            true);
                else
                    return new ConfigVariable("mes_rp_error", temp,
                            false);
            }

        case MES_TRANSMITTANCE_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_transmittance_error", "0.5",
                        true);
            else {
                // The transmittance key reads the T element and falls back to "0.5".
                String temp = getContent("unit:error:T");
                if (temp == null)
                    return new ConfigVariable("mes_transmittance_error", "0.5",
                            true);
                else
                    return new ConfigVariable("mes_transmittance_error", temp,
                            false);
            }

        case MES_TP_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_tp_error", "0.5",
                        true);
            else {
                // Falls back to "0.5".
                String temp = getContent("unit:error:Tp");
                if (temp == null)
                    return new ConfigVariable("mes_tp_error", "0.5",
                            true);
                else
                    return new ConfigVariable("mes_tp_error", temp,
                            false);
            }

        case MES_TS_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_ts_error", "0.5",
                        true);
            else {
                // Falls back to "0.5".
                String temp = getContent("unit:error:Ts");
                if (temp == null)
                    return new ConfigVariable("mes_ts_error", "0.5",
                            true);
                else
                    return new ConfigVariable("mes_ts_error", temp,
                            false);
            }

        case MES_DELTA_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_delta_error", "0.1",
                        true);
            else {
                // Falls back to "0.1".
                String temp = getContent("unit:error:Delta");
                if (temp == null)
                    return new ConfigVariable("mes_delta_error", "0.1",
                            true);
                else
                    return new ConfigVariable("mes_delta_error", temp,
                            false);
            }

        case MES_PSI_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_psi_error", "0.1",
                        true);
            else {
                // Falls back to "0.1".
                String temp = getContent("unit:error:Psi");
                if (temp == null)
                    return new ConfigVariable("mes_psi_error", "0.1",
                            true);
                else
                    return new ConfigVariable("mes_psi_error", temp,
                            false);
            }

        case MES_COSDELTA_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_cosdelta_error", "0.01",
                        true);
            else {
                // Falls back to "0.01".
                String temp = getContent("unit:error:CosDelta");
                if (temp == null)
                    return new ConfigVariable("mes_cosdelta_error", "0.01",
                            true);
                else
                    return new ConfigVariable("mes_cosdelta_error", temp,
                            false);
            }

        case MES_TANPSI_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_tanpsi_error", "0.01",
                        true);
            else {
                // Reads the TanPsi element, falling back to "0.01".
                String temp = getContent("unit:error:TanPsi");
                if (temp == null)
                    return new ConfigVariable("mes_tanpsi_error", "0.01",
                            true);
                else
                    return new ConfigVariable("mes_psi_error", temp,
                            false);
            }

        case MES_DELTA_T_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_delta_t_error", "0.1",
                        true);
            else {
                // Falls back to "0.1", read from Delta_T.
                String temp = getContent("unit:error:Delta_T");
                if (temp == null)
                    return new ConfigVariable("mes_delta_t_error", "0.1",
                            true);
                else
                    return new ConfigVariable("mes_delta_t_error", temp,
                            false);
            }

        case MES_PSI_T_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_psi_t_error", "0.1",
                        true);
            else {
                // Falls back to "0.1", read from Psi_T.
                String temp = getContent("unit:error:Psi_T");
                if (temp == null)
                    return new ConfigVariable("mes_psi_t_error", "0.1",
                            true);
                else
                    return new ConfigVariable("mes_psi_t_error", temp,
                            false);
            }

        case MES_COSDELTA_T_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_cosdelta_t_error", "0.01",
                        true);
            else {
                // Falls back to "0.01", read from CosDelta_T.
                String temp = getContent("unit:error:CosDelta_T");
                if (temp == null)
                    return new ConfigVariable("mes_cosdelta_t_error", "0.01",
                            true);
                else
                    return new ConfigVariable("mes_cosdelta_t_error", temp,
                            false);
            }

        case MES_TANPSI_T_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_tanpsi_t_error", "0.01",
                        true);
            else {
                // Falls back to "0.01", read from TanPsi_T.
                String temp = getContent("unit:error:TanPsi_T");
                if (temp == null)
                    return new ConfigVariable("mes_tanpsi_t_error", "0.01",
                            true);
                else
                    return new ConfigVariable("mes_tanpsi_t_error", temp,
                            false);
            }

        case MES_X_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_x_error", "0.0001",
                        true);
            else {
                // Falls back to "0.0001".
                String temp = getContent("unit:error:X");
                if (temp == null)
                    return new ConfigVariable("mes_x_error", "0.0001",
                            true);
                else
                    return new ConfigVariable("mes_x_error", temp,
                            false);
            }

        case MES_Y_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_y_error", "0.0001",
                        true);
            else {
                // Falls back to "0.0001".
                String temp = getContent("unit:error:Y");
                if (temp == null)
                    return new ConfigVariable("mes_y_error", "0.0001",
                            true);
                else
                    return new ConfigVariable("mes_y_error", temp,
                            false);
            }

        case MES_X_T_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_x_error", "0.0001",
                        true);
            else {
                // Reads X_T, falling back to "0.0001".
                String temp = getContent("unit:error:X_T");
                if (temp == null)
                    return new ConfigVariable("mes_x_t_error", "0.0001",
                            true);
                else
                    return new ConfigVariable("mes_x_t_error", temp,
                            false);
            }

        case MES_Y_T_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_y_t_error", "0.0001",
                        true);
            else {
                // Reads Y_T, falling back to "0.0001".
                String temp = getContent("unit:error:Y_T");
                if (temp == null)
                    return new ConfigVariable("mes_y_t_error", "0.0001",
                            true);
                else
                    return new ConfigVariable("mes_y_t_error", temp,
                            false);
            }

        case MES_UPDATE_ERROR:
            if (getDefaults)
                return new ConfigVariable("mes_update_error", "false",
                        true);
            else {
                // Falls back to "false". The text is returned as-is, so callers decide how to
                // interpret it.
                String temp = getContent("unit:error:DEFAULT_ERROR_UPDATE");
                if (temp == null)
                    return new ConfigVariable("mes_update_error", "false",
                            true);
                else
                    return new ConfigVariable("mes_update_error", temp,
                            false);
            }

		case SPECTROMETER_DISCOVERY_ENABLED:
			if (getDefaults)
				return new ConfigVariable("spectrometer_discovery", "true", true);
			else {
				// Reads the discovery element of recipe_configuration.
				String temp = getContent("recipe_configuration:discovery");
				// isNotBlank rejects null, empty and whitespace-only text, so a value of only
				// spaces in the file still yields the "true" fallback flagged as a default.
				if (StringUtils.isNotBlank(temp))
					return new ConfigVariable("spectrometer_discovery", temp, false);
				else
					return new ConfigVariable("spectrometer_discovery", "true", true);
			}
		default:

			// Unknown numbers, including the keys handled only by getNestedProperty, return null,
			// so callers that dereference the result must expect null.
			return null;

		}


	}

	/**
	 * getUnit - gets the unit based on spectrum type.
	 *
	 */

	public int getUnit(final int spectrum_type) {
		// Starts at 1 so that a parse failure or an unhandled type still yields a usable unit
		// code.
		int result = 1;
		String value = null;

		try {
			// Only three unit keys are looked up. Any other spectrum_type, THICKNESS_UNIT among
			// them, is treated as unit "1" without touching the document.
			switch (spectrum_type) {
			case WAVELENGTH_UNIT:
				// getProperty returns a new object for each of these three keys, so getValue can
				// be called without a null check.
				value = getProperty(WAVELENGTH_UNIT, false).getValue();
				break;
			case OPTICAL_CONSTANTS_UNIT:
				value = getProperty(OPTICAL_CONSTANTS_UNIT, false)
						.getValue();
				break;
			case ANGLE_UNIT:
	            value = getProperty(ANGLE_UNIT, false)
	                    .getValue();
	            break;
			default:
				value = "1";
				break;
			}
			// For example, a configured wavelength_unit of "2" parses to 2, while "2.0" or " 2"
			// throws NumberFormatException and the result becomes 1.
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// The exception is logged with its stack trace, and the method still returns normally.
			logger.error("Problem parsing unit value: configuration file", e);
			result = 1;
		}
		return result;
	}

	/**
	 * getSignificantDigits - gets the number of digits based on spectrum type.
	 *
	 */

	public int getSignificantDigits(final int spectrum_type) {
		// Any key can be passed, but only the digit keys produce meaningful counts. The result is
		// 3 for unparsable text and for keys that getProperty does not know.
		int result = 3;
		String value;

		try {
			// For an unknown key getProperty returns null. The NullPointerException from getValue
			// is then caught by the general handler below rather than propagating.
			value = getProperty(spectrum_type, false).getValue();
			// For example, a configured "4" yields 4, while "four" is caught and yields 3.
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			logger.error("Problem parsing sign digit: configuration file", e);
			result = 3;
		} catch (Exception e) {
			logger.error(
					"Problem parsing sign digit:configuration file: Type= "
							+ spectrum_type, e);
			result = 3;
		}
		return result;
	}

	/**
	 * getNestedProperty - gets a property from a content element
	 *
	 */
	public ConfigVariable getNestedProperty(int number, Element element,
			boolean getDefaults) {
		// The caller supplies a template or spectrum element. Lookups use JDOM getChild and
		// getChildText, which return null for absent children. In most cases the resulting
		// NullPointerException is caught and the fallback is returned. With getDefaults set, no
		// case touches the element, so it may be null then.
		switch (number) {
		case SIMULATION_FIXED_PARAMETER:
			if (getDefaults) {
				return new ConfigVariable("simulation_fixed_parameter", "0",
						true);
			} else {
				try {
					// Reads fixed/parameter from the element. A missing fixed or parameter child
					// raises NullPointerException, which lands in the catch and gives "0".
					Element wlabcedel = element.getChild("fixed");
					String label = wlabcedel.getChild("parameter").getText();
					return new ConfigVariable("simulation_fixed_parameter",
							label, false);

				} catch (Exception e) {
					return new ConfigVariable("simulation_fixed_parameter",
							"0", true);
				}
			}
		case SIMULATION_FIXED_PARAMETER_VALUE:
			if (getDefaults) {
				return new ConfigVariable("simulation_fixed_parameter_value",
						"", true);
			} else {
				try {
					// Same path shape as the fixed parameter, reading fixed/value instead. Any
					// missing child gives empty text.
					Element wlabcedel = element.getChild("fixed");
					String label = wlabcedel.getChild("value").getText();
					return new ConfigVariable(
							"simulation_fixed_parameter_value", label, false);

				} catch (Exception e) {
					return new ConfigVariable(
							"simulation_fixed_parameter_value", "", true);
				}
			}
		case SIMULATION_WAVELENGTH_RESOLUTION:
			if (getDefaults) {
				return new ConfigVariable("simulation_wavelength_resolution",
						"", true);
			} else {
				try {
					// Reads resolution/wavelength_resolution, giving empty text if either level is
					// missing.
					Element wlabcedel = element.getChild("resolution");
					String label = wlabcedel.getChild("wavelength_resolution")
							.getText();
					return new ConfigVariable(
							"simulation_wavelength_resolution", label, false);

				} catch (Exception e) {
					return new ConfigVariable(
							"simulation_wavelength_resolution", "", true);
				}
			}
		case SIMULATION_AOI_RESOLUTION:
			if (getDefaults) {
				return new ConfigVariable("simulation_aoi_resolution", "", true);
			} else {
				try {
					// Shares the resolution child with the wavelength resolution and reads
					// aoi_resolution from it.
					Element wlabcedel = element.getChild("resolution");
					String label = wlabcedel.getChild("aoi_resolution")
							.getText();
					return new ConfigVariable("simulation_aoi_resolution",
							label, false);

				} catch (Exception e) {
					return new ConfigVariable("simulation_aoi_resolution", "",
							true);
				}
			}
		case SIMULATION_MIN_WAVELENGTH:
			if (getDefaults) {
				return new ConfigVariable("simulation_min_wavelength", "300",
						true);
			} else {
				try {
					// A missing wavelength child is handled explicitly with an empty-string
					// default, while a wavelength present without min throws and is caught. Both
					// give empty text, not the "300" used in defaults mode.
					Element wlcdel = element.getChild("wavelength");
					if (wlcdel != null) {
						return new ConfigVariable("simulation_min_wavelength",
								wlcdel.getChild("min").getText(), false);
					}
					return new ConfigVariable("simulation_min_wavelength", "",
							true);

				} catch (Exception e) {
					return new ConfigVariable("simulation_min_wavelength", "",
							true);
				}
			}
		case SIMULATION_MAX_WAVELENGTH:
			if (getDefaults) {
				return new ConfigVariable("simulation_max_wavelength", "800",
						true);
			} else {
				try {
					// Reads wavelength/max. When wavelength is missing the result is empty text,
					// not the "800" default.
					Element wlcdel = element.getChild("wavelength");
					if (wlcdel != null) {
						return new ConfigVariable("simulation_max_wavelength",
								wlcdel.getChild("max").getText(), false);
					}
					return new ConfigVariable("simulation_max_wavelength", "",
							true);

				} catch (Exception e) {
					return new ConfigVariable("simulation_min_wavelength", "",
							true);
				}
			}
		case SIMULATION_WAVELENGTH_STEP:
			if (getDefaults) {
				return new ConfigVariable("simulation_wavelength_step", "10",
						true);
			} else {
				try {
					// Reads wavelength/step. When wavelength is missing the result is empty text,
					// not the "10" default.
					Element wlcdel = element.getChild("wavelength");
					if (wlcdel != null) {
						return new ConfigVariable("simulation_max_wavelength",
								wlcdel.getChild("step").getText(), false);
					}
					return new ConfigVariable("simulation_wavelength_step", "",
							true);

				} catch (Exception e) {
					return new ConfigVariable(
							"simulation_wavelength_wavelength", "", true);
				}
			}
		case SIMULATION_WAVELENGTH_RANGE:
			if (getDefaults) {
				return new ConfigVariable("simulation_wavelength_range","true",true);
			} else {
				try {
					// The presence of the wavelength child gates the lookup, but the text itself
					// comes from a filmstack_range child of the template element, not of
					// wavelength. If that child is absent, the exception path returns "true".
					Element wlcdel = element.getChild("wavelength");
					if (wlcdel != null) {
						return new ConfigVariable("simulation_wavelength_range",
								element.getChild("filmstack_range").getText(),
								false);
					}
					return new ConfigVariable("simulation_wavelength_range",
							"true", true);

				} catch (Exception e) {
					return new ConfigVariable(
							"simulation_wavelength_range", "true",
							true);
				}
			}
		case SIMULATION_MIN_ANGLE:
			if (getDefaults) {
				return new ConfigVariable("simulation_min_angle", "50", true);
			} else {
				try {
					// Here a missing angle child and a failed lookup both return "50", which
					// matches defaults mode.
					Element wlcdel = element.getChild("angle");
					if (wlcdel != null) {
						return new ConfigVariable("simulation_min_angle",
								wlcdel.getChild("min").getText(), false);
					}
					return new ConfigVariable("simulation_min_angle", "50",
							true);

				} catch (Exception e) {
					return new ConfigVariable("simulation_min_angle", "50",
							true);
				}
			}
		case SIMULATION_MAX_ANGLE:
			if (getDefaults) {
				return new ConfigVariable("simulation_max_angle", "70", true);
			} else {
				try {
					// A missing angle child yields empty text. A present angle without max falls
					// to the catch, whose value is "70".
					Element wlcdel = element.getChild("angle");
					if (wlcdel != null) {
						return new ConfigVariable("simulation_max_angle",
								wlcdel.getChild("max").getText(), false);
					}
					return new ConfigVariable("simulation_max_angle", "", true);

				} catch (Exception e) {
					return new ConfigVariable("simulation_min_angle", "70",
							true);
				}
			}
		case SIMULATION_ANGLE_STEP:
			if (getDefaults) {
				return new ConfigVariable("simulation_angle_step", "10", true);
			} else {
				try {
					// Both a missing angle child and a missing step child give "10", the same as
					// defaults mode.
					Element wlcdel = element.getChild("angle");
					if (wlcdel != null) {
						return new ConfigVariable("simulation_angle_step",
								wlcdel.getChild("step").getText(), false);
					}
					return new ConfigVariable("simulation_angle_step", "10",
							true);

				} catch (Exception e) {
					return new ConfigVariable("simulation_angle_step", "10",
							true);
				}
			}

		case SIMULATION_CALCULATION_PARAMETERS:
			// A new default pair of Delta and Psi is built on each call. Configured types replace
			// it rather than adding to it.
			String[] pNames = { "Delta", "Psi" };
			if (getDefaults) {
				return new ConfigVariable("simulation_calculation_parameters",
						pNames, true);
			} else {
				try {
					Element calcdel = element.getChild("calculated_parameters");
					// A missing calculated_parameters child keeps the default pair.
					if (calcdel == null) {
						return new ConfigVariable(
								"simulation_calculation_parameters", pNames,
								true);
					}
					// Collects the text of every type child in document order, and an empty list
					// keeps the Delta and Psi default. For example, two children Reflectance and
					// Tp give {"Reflectance", "Tp"} flagged false.
					List items = calcdel.getChildren("type");
					if (items.isEmpty()) {
						return new ConfigVariable(
								"simulation_calculation_parameters", pNames,
								true);

					}
					String[] temp = null;
					temp = new String[items.size()];
					// i tracks the next free slot. The array was sized from the same list, so the
					// loop cannot overrun it.
					int i = 0;
					Iterator it = items.iterator();
					while (it.hasNext()) {
						Element cur = (Element) it.next();
						String name = cur.getText();
						temp[i] = name;
						i++;

					}

					return new ConfigVariable(
							"simulation_calculation_parameters", temp, false);

				} catch (Exception e) {
					return new ConfigVariable(
							"simulation_calculation_parameters", pNames, true);
				}
			}

		case MES_SPECTRUM_PARAMETER_NAME:
		    String[] mes_pNames = { "Delta", "Psi" };
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_parameter_name", mes_pNames,
						true);
			} else {
				try {

					// Each parameter child must have a name child; a single missing name aborts
					// the loop and the whole result falls back to Delta and Psi. If there are no
					// parameter children, an empty array flagged false is returned.
					List mdtemp = element.getChildren("parameter");
					if (mdtemp == null) {
						return new ConfigVariable("mes_spectrum_parameter_name",
								mes_pNames, true);
					}
					String[] temp = null;
					temp = new String[mdtemp.size()];
					int i = 0;
					Iterator it = mdtemp.iterator();
					while (it.hasNext()) {
						Element cur = (Element) it.next();
						String name = cur.getChild("name").getText();
						temp[i] = name;
						i++;
					}

					return new ConfigVariable("mes_spectrum_parameter_name",
							temp, false);

				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_parameter_name",
							mes_pNames, true);
				}
			}

		case MES_SPECTRUM_PARAMETER_UNIT:
		    // The default holds two empty units, one for each default parameter name.
		    String[] mes_uNames = { "","" };
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_parameter_unit", mes_uNames,
						true);
			} else {
				try {

					// Walks the same parameter children as the name case, so the units line up by
					// index with the names from MES_SPECTRUM_PARAMETER_NAME.
					List mdtemp = element.getChildren("parameter");
					if (mdtemp == null) {
						return new ConfigVariable("mes_spectrum_parameter_unit",
								mes_uNames, true);
					}
					String[] temp = null;
					temp = new String[mdtemp.size()];
					int i = 0;
					Iterator it = mdtemp.iterator();
					while (it.hasNext()) {
						Element cur = (Element) it.next();
						// An explicit unit wins. An empty unit is filled from
						// ElliDerivConstants.getMatchingUnit using the parameter's name. A missing
						// unit child, as opposed to an empty one, aborts to the default pair.
						String mUnit = cur.getChild("unit").getText();
						if(!mUnit.equals(""))
						    temp[i] = mUnit;
						else
						    temp[i] = ElliDerivConstants.getMatchingUnit(cur.getChild("name").getText());
						i++;
					}

					return new ConfigVariable("mes_spectrum_parameter_unit", temp,
							false);

				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_parameter_unit",
							mes_uNames, true);
				}
			}
		case MES_SPECTRUM_PARAMETER_ERROR:
		    // The default holds two "1" errors, one for each default parameter.
		    String[] mes_eNames = { "1","1" };
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_parameter_error", mes_eNames,
						true);
			} else {
				try {

					List mdtemp = element.getChildren("parameter");
					if (mdtemp == null) {
						return new ConfigVariable("mes_spectrum_parameter_error",
								mes_eNames, true);
					}
					String[] temp = null;
					temp = new String[mdtemp.size()];
					int i = 0;
					Iterator it = mdtemp.iterator();
					while (it.hasNext()) {
						Element cur = (Element) it.next();
						// Every parameter must have an error child, or the whole result falls back
						// to the default pair. The order matches the name and unit arrays.
						String name = cur.getChild("error").getText();
						temp[i] = name;
						i++;
					}

					return new ConfigVariable("mes_spectrum_parameter_error",
							temp, true);

				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_parameter_error",
							mes_eNames, true);
				}
			}

		case MES_SPECTRUM_NAMES:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_names", "", true);
			} else {
				try {
					// Collects the name of each spectrum child. getChildText returns null for a
					// spectrum with no name child, so the array can contain null entries instead
					// of falling back.
					List mdtemp = element.getChildren("spectrum");
					if (mdtemp == null) {
						return new ConfigVariable("mes_spectrum_names", "", true);
					}
					String[] temp = null;
					temp = new String[mdtemp.size()];
					int i = 0;
					Iterator it = mdtemp.iterator();
					while (it.hasNext()) {
						Element cur = (Element) it.next();
						String name = cur.getChildText("name");
						temp[i] = name;
						i++;
					}
					return new ConfigVariable("mes_spectrum_names", temp, false);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_parameter_name", "", true);
				}
			}
		case MES_SPECTRUM_FIXED_VAR_TYPE:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_fixed_var_type", "Wavelength", true);
			} else {
				try {
					// The presence check separates a missing fixed_var_type, which defaults to
					// "Wavelength", from a present one, whose text is returned even when empty.
					if (element.getChild("fixed_var_type") != null)
						return new ConfigVariable("mes_spectrum_fixed_var_type", element.getChildText("fixed_var_type"),false);
					else return new ConfigVariable("mes_spectrum_fixed_var_type", "Wavelength", true);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_fixed_var_type", "Wavelength", true);
				}
			}
		case MES_SPECTRUM_FIXED_VAR_VALUE:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_fixed_var_value", "633", true);
			} else {
				try {
					// Falls back to "633" when fixed_var_value is missing; present text is
					// returned unparsed.
					if (element.getChild("fixed_var_value") != null)
						return new ConfigVariable("mes_spectrum_fixed_var_value", element.getChildText("fixed_var_value"),false);
					else return new ConfigVariable("mes_spectrum_fixed_var_value", "633", true);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_fixed_var_value", "633", true);
				}
			}
		case MES_SPECTRUM_FIXED_VAR_UNIT:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_fixed_var_unit", "nm", true);
			} else {
				try {
					// Reads fixed_var_unit, returning its text as-is when the child exists.
					if (element.getChild("fixed_var_unit") != null)
						return new ConfigVariable("mes_spectrum_fixed_var_unit", element.getChildText("fixed_var_unit"),false);
					else return new ConfigVariable("mes_spectrum_fixed_var_unit", "NM", true);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_fixed_var_unit", "nm", true);
				}
			}
		case MES_SPECTRUM_VAR_TYPE:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_var_type", "Wavelength", true);
			} else {
				try {
					// Falls back to "Wavelength" when var_type is missing.
					if (element.getChild("var_type") != null)
						return new ConfigVariable("mes_spectrum_var_type", element.getChildText("var_type"),false);
					else return new ConfigVariable("mes_spectrum_var_type", "Wavelength", true);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_var_type", "Wavelength", true);
				}
			}
		case MES_SPECTRUM_VAR_MIN_VALUE:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_min_value", "633", true);
			} else {
				try {
					// The minimum and maximum of the varied range both fall back to "633", so a
					// spectrum with neither child describes a single point.
					if (element.getChild("var_range_min") != null)
						return new ConfigVariable("mes_spectrum_min_value", element.getChildText("var_range_min"),false);
					else return new ConfigVariable("mes_spectrum_min_value", "633", true);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_min_value", "633", true);
				}
			}
		case MES_SPECTRUM_VAR_MAX_VALUE:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_max_value", "633", true);
			} else {
				try {
					// Reads var_range_max; the two bounds are not compared with each other here.
					if (element.getChild("var_range_max") != null)
						return new ConfigVariable("mes_spectrum_max_value", element.getChildText("var_range_max"),false);
					else return new ConfigVariable("mes_spectrum_max_value", "633", true);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_max_value", "633", true);
				}
			}
		case MES_SPECTRUM_VAR_NUM_PTS:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_var_num_pts", "10", true);
			} else {
				try {
					// Falls back to "10" points when var_num_pts is missing.
					if (element.getChild("var_num_pts") != null)
						return new ConfigVariable("mes_spectrum_max_value", element.getChildText("var_num_pts"),false);
					else return new ConfigVariable("mes_spectrum_var_num_pts", "10", true);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_var_num_pts", "10", true);
				}
			}
		case MES_SPECTRUM_VAR_UNIT:
			if (getDefaults) {
				return new ConfigVariable("mes_spectrum_var_unit", "nm", true);
			} else {
				try {
					// Falls back to "nm" when var_unit is missing.
					if (element.getChild("var_unit") != null) 
						return new ConfigVariable("mes_spectrum_var_unit", element.getChildText("var_unit"),false);
					else return new ConfigVariable("mes_spectrum_var_unit", "nm", true);
				} catch (Exception e) {
					return new ConfigVariable("mes_spectrum_var_unit", "nm", true);
				}
			}
		case MATERIAL_FIXED_WAVELENGTHS:
			if (getDefaults) {
				return new ConfigVariable("material_fixed_wavelengths", "632.8", true);
			} else {
				try {
					// Only a template whose type text is exactly Fixed (case-sensitive) lists
					// wavelengths; any other type yields "0". A missing type child makes equals
					// throw, which also yields "0".
					String temp = element.getChildText("type");
					if (temp.equals("Fixed")) {
						// Each wavelength child's text is copied in document order, and with no
						// such children the single "632.8" default is used. For example, children
						// 405 and 632.8 produce {"405", "632.8"}.
						List items = element.getChildren("wavelength");
						if (items != null && !items.isEmpty()) {
							String[] wl = new String[items.size()];
							int i = 0;
							Iterator it = items.iterator();
							while (it.hasNext()) {
								Element cur = (Element) it.next();
								String f = cur.getText();
								wl[i] = f;
								i++;
							}

							return new ConfigVariable("material_fixed_wavelengths", wl, false);
						} else {
							return new ConfigVariable("material_fixed_wavelengths", "632.8", true);
						}
					} else
						return new ConfigVariable("material_fixed_wavelengths", "0", true);
				} catch (Exception e) {
					return new ConfigVariable("material_fixed_wavelengths", "0", true);
				}
			}
		case MATERIAL_TEMPLATE_TYPE:
			if (getDefaults) {
				return new ConfigVariable("material_template_type", "Fixed", true);
			} else {
				// There is no try block here, so a null element throws to the caller. Empty or
				// missing type text falls back to Fixed.
				String temp = element.getChildText("type");
				if (temp == null || temp.equals(""))
					return new ConfigVariable("material_template_type", "Fixed", true);
				else
					return new ConfigVariable("material_template_type", temp, false);
			}
		case MATERIAL_RANGE_WAVELENGTHS:
			// details holds the minimum, maximum and step in that order. It is rebuilt on each
			// call, so overrides never carry over from one call to the next.
			String[] details = { "300", "800", "0"};
			if (getDefaults)
				return new ConfigVariable("material_range_wavelengths", details,
						true);
			else {
				// Like the type case this has no try block, so the element must be non-null.
				String temp1 = element.getChildText("min_wavelength");
				String temp2 = element.getChildText("max_wavelength");
				String temp3 = element.getChildText("step");
				// Each field overrides its slot only when present and non-empty. For example, min
				// 400, no max and step 5 give {"400", "800", "5"}, still flagged false even though
				// the max is a default.
				if (temp1 == null || temp1.equals("")) {
				} else
					details[0] = temp1;
				if (temp2 == null || temp2.equals("")) {
				} else
					details[1] = temp2;
				if (temp3 == null || temp3.equals("")) {
				} else
					details[2] = temp3;
				return new ConfigVariable("material_range_wavelengths", details,
						false);
			}
		default:
			// Keys not handled here, including all keys that only getProperty handles, return
			// null.
			return null;

		}

	}



	/**
	 * getMesSpec - gets the spectrum based on template name and spectrum name.
	 *
	 */
	public Element getMesSpec(String template_name, String spectrum_name) {
		// First finds the measurement template by name, then asks getNamedElement for the spectrum
		// child matched on name against spectrum_name. Any exception is logged and turned into
		// null, so null can mean that either lookup failed.
		try {
			return getNamedElement(getMesTemplate(template_name), "spectrum",
					"name", spectrum_name);
		} catch (Exception e) {
			logger.error("Measurement Spec", e);
			return null;
		}
	}

	/**
	 * getNoiseSignature - gets the noise signature from an spectrum element
	 * from the measurement section.
	 *
	 */
	public Element getNoiseSignature(Element spectrum_element) {

		// Returns the noise_signature child directly. spectrum_element must be non-null, and the
		// result is null when that child is absent.
		return spectrum_element.getChild("noise_signature");

	}

	/**
	 * removeMesSpec - removes the spectrum based on template name and spectrum
	 * name.
	 *
	 */
	public boolean removeMesSpec(String template_name, String spectrum_name) {
		// The template is looked up outside the try; getMesTemplate already logs its own failures
		// and returns null for them.
		Element temp = getMesTemplate(template_name);
		Element spec;
		try {
			spec = getNamedElement(temp, "spectrum", "name", spectrum_name);
			// If the spectrum is not found, or the lookup throws, the method reports false and
			// changes nothing.
			if (spec == null)
				return false;
		} catch (Exception e) {
			return false;
		}
		// Removes the spectrum from the template's content in the in-memory document only, since
		// nothing here writes the file. The boolean from removeContent reports whether a removal
		// took place.
		return temp.removeContent(spec);
	}

	/**
	 * getMaterialTemplate - gets the template based on template name.
	 *
	 */
	public Element getMaterialTemplate(String template_name) {
		Element result;
		try {
			// Searches the material_templates section for the template whose name matches
			// template_name. Failures are logged and returned as null.
			result = getNamedElement("material_templates:", "template", "name",
					template_name);
		} catch (Exception e) {
			logger.error("Material Template", e);
			result = null;
		}
		return result;
	}

	/**
	 * getMesTemplate - gets the template based on template name.
	 *
	 */
	public Element getMesTemplate(String template_name) {
		Element result;
		try {
			// Searches the measurement_templates section by name. Failures are logged and returned
			// as null, which removeMesTemplate treats as not found.
			result = getNamedElement("measurement_templates:", "template",
					"name", template_name);
		} catch (Exception e) {
			logger.error("Measurement Template", e);
			result = null;
		}
		return result;
	}

	/**
	 * removeMesTemplate - removes the template at template_name
	 *
	 */
	public boolean removeMesTemplate(String template_name) {
		// The container is fetched first and the template is then removed from it. This relies on
		// the template being a direct child of the same measurement_templates section that
		// getMesTemplate searches.
		Element temp = getContentElement("measurement_templates:");
		Element template;
		try {
			template = getMesTemplate(template_name);
			if (template == null)
				return false;
		} catch (Exception e) {
			return false;
		}
		// Only the in-memory document changes, and the return value comes from removeContent.
		return temp.removeContent(template);
	}

	/**
	 * getSimulationTemplate - gets the template based on template name.
	 *
	 */
	public Element getSimulationTemplate(String template_name) {
		Element result;
		try {
			// Searches the simulation_templates section by name. The returned element is what
			// getNestedProperty reads for keys 50 to 61.
			result = getNamedElement("simulation_templates:", "template",
					"name", template_name);
		} catch (Exception e) {
			logger.error("Simulation Template", e);
			result = null;
		}
		return result;
	}

	/**
	 * getCalculationElement - gets the calculation section element.
	 *
	 */
	public Element getCalculationElement() {
		Element result;
		try {
			// Returns the element for the whole calculation section, whose children hold the
			// values read by the CALC_* cases of getProperty. Failures are logged and returned as
			// null.
			result = getContentElement("calculation:");
		} catch (Exception e) {
			logger.error("Calculation Element", e);
			result = null;
		}
		return result;
	}

	/**
	 * Loads properties with a null name, leaving the choice of file to the parent's
	 * loadProperties, and then prints the resolved filmstack repository location. Exceptions are
	 * swallowed, so a failure prints nothing.
	 */
	public static void main(String[] args) {

		try {
			TFProperties config = new TFProperties();
			config.loadProperties(null);
			// Non-default mode runs the existence checks, so the printed path is the configured
			// one only if it exists under USER_DIR; otherwise it is USER_DIR joined with "db" and
			// "flm.db".
			ConfigVariable var = config
					.getProperty(TFProperties.FILMSTACK_REPOSITORY_LOCATION,
							false);
			System.out.println("Location : " + var.getValue());
		} catch (Exception e) {

		}
	}

}
