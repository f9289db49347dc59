package lordano.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import VisualNumerics.math.Complex;

/**
 * Program-wide constants: folders, line separator, fonts, colours, borders and numeric limits.
 */
public class Constants {
	/** Program folder, without trailing separator. */
	public static final String USER_DIR = System.getProperty("user.dir");
	/** Settings folder, with trailing separator. */
	public static final String INIT_DIR = USER_DIR + File.separator + "init" + File.separator;
	/** Icons folder, with trailing separator. */
	public static final String icons_directory = USER_DIR + File.separator + "icons" + File.separator;
	/** Libraries (jars, native libraries) folder, without trailing separator. */
	public static final String LIBRARY_DIR = USER_DIR + File.separator + "library";
	/** File listing the installed plugins (root element TFC_plugin_descriptor). */
	public static final String PLUGIN_CONFIG_PATH = INIT_DIR + "plugins.xml";
	/** The line separator used by the program. */
	public static final String SEPARATOR = System.getProperty("line.separator");

	public static final Font title_font = new Font("Dialog", Font.BOLD, 12);
	public static final Font buttons_font = new Font("Dialog", Font.PLAIN, 11);
	public static final Font list_font = new Font("Dialog", Font.PLAIN, 11);
	public static final Font lf_control_font = new Font("Dialog", Font.BOLD, 11);
	public static final Font display_font = new Font("Dialog", Font.PLAIN, 12);
	/** Font able to show the Greek and mathematical symbols of parameter names. */
	public static final Font true_font = new Font("SansSerif", Font.PLAIN, 12);

	public static final Color label_color = Color.BLACK;
	public static final Color error_color = Color.RED;
	public static final Color HilightBackground = new Color(255, 255, 204);

	public static final Insets TOOLBAR_BUTTON_MARGIN = new Insets(1, 1, 1, 1);
	public static final Insets MENU_MARGIN = new Insets(2, 2, 2, 2);
	/**
	 * This is a gray line border, not an empty border.
	 */
	public static final Border NO_BORDER = BorderFactory.createLineBorder(Color.GRAY);
	/**
	 * A red line two pixels thick.
	 */
	public static final Border ERROR_BORDER = BorderFactory.createLineBorder(Color.RED, 2);

	/** Finite-difference step and small tolerance. */
	public static final double DIFF = 1.0E-4;
	/** Magnitudes at or below this are shown as zero. */
	public static final double MIN = 1.0E-15;
	/** Default bound of a parameter meaning "unconstrained". */
	public static final double MAX_CONSTRAINT = 1.0E10;

	/** Confidence levels offered for the parameter errors; index = confidence level. */
	public static final String[] Chi_CL_Label = {
		"\u03c3 (68.3%) level", "1.64\u03c3 (90%) level", "2\u03c3 (95.4%) level",
		"2.58\u03c3 (99%) level", "3\u03c3 (99.73%) level", "3.89\u03c3 (99.99%) level" };
	/**
	 * Chi_CL[level][nParams-1]: sqrt of the delta chi-square that holds the level's probability
	 * for nParams = 1..6 jointly estimated parameters.
	 */
	public static final double[][] Chi_CL = {
		{1.0000, 1.5152, 1.8780, 2.1724, 2.4264, 2.6530},
		{1.6449, 2.1460, 2.5003, 2.7892, 3.0391, 3.2626},
		{2.0000, 2.4860, 2.8328, 3.1170, 3.3636, 3.5845},
		{2.5758, 3.0349, 3.3682, 3.6437, 3.8841, 4.1002},
		{3.0000, 3.4394, 3.7625, 4.0313, 4.2668, 4.4791},
		{3.8906, 4.2919, 4.5943, 4.8490, 5.0739, 5.2779} };

	/**
	 * Indexed by decimal digit 0 to 9.
	 */
	public static final String[] subscript_numbers = {
		"\u2080", "\u2081", "\u2082", "\u2083", "\u2084", "\u2085", "\u2086", "\u2087", "\u2088", "\u2089" };

	public static final Locale[] LOCALES = { Locale.US, Locale.UK, Locale.GERMANY, Locale.FRANCE, Locale.ITALY };

	/**
	 * The complex number 1 + 0i.
	 */
	public static final Complex re_unit = new Complex(1.0, 0.0);

	/**
	 * COLOR_NAMES and COLORS are parallel, so the same index gives a name and its colour. Both
	 * must be changed together.
	 */
	private static final String[] COLOR_NAMES = {
		"Red", "Green", "Blue", "Yellow", "Cyan", "Magenta", "Orange", "Pink", "White", "Black", "Gray" };
	private static final Color[] COLORS = {
		Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.ORANGE, Color.PINK,
		Color.WHITE, Color.BLACK, Color.GRAY };

	/**
	 * Copies are returned so callers cannot change the shared tables.
	 */
	public static String[] getColorNames() { return COLOR_NAMES.clone(); }

	public static Color[] getColorsList() { return COLORS.clone(); }

	/** Index of the colour in getColorsList(), -1 if absent. */
	public static int getColorIndex(Color color) {
		// Color.equals compares the RGB and alpha values, so new Color(255, 0, 0) also gives 0.
		for (int i = 0; i < COLORS.length; i++)
			if (COLORS[i].equals(color)) return i;
		return -1;
	}

	/** Index of the name in getColorNames(), -1 if absent. */
	public static int getColorIndex(String name) {
		// Case is ignored, and a null name gives -1.
		for (int i = 0; i < COLOR_NAMES.length; i++)
			if (COLOR_NAMES[i].equalsIgnoreCase(name)) return i;
		return -1;
	}

	/**
	 * Titled etched border; type 2 is raised, any other type lowered. A null or empty title gives
	 * no title.
	 */
	public static Border getBorder(int type, String title) {
		// Any type other than 2, including 0 or negative values, gives a lowered border.
		Border etched = BorderFactory.createEtchedBorder(type == 2 ? EtchedBorder.RAISED : EtchedBorder.LOWERED);
		if (title == null || title.length() == 0) return etched;
		return BorderFactory.createTitledBorder(etched, title, TitledBorder.LEADING, TitledBorder.TOP, title_font);
	}

	/** Titled etched border in the given font (the default one when null). */
	public static Border getTitledBorder(String title, Font font) {
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title,
				TitledBorder.LEADING, TitledBorder.TOP, font);
	}

	/** Last used measurement folder, else USER_DIR/measurements. */
	public static String getMesDirectory() {
		return cachedDir(Cache.MES_DIR, "measurements");
	}

	/** Last used batch measurement folder, else USER_DIR/measurements. */
	public static String getBatchMesDirectory() {
		return cachedDir(Cache.BATCH_MES_DIR, "measurements");
	}

	/** Last used image results export folder, else USER_DIR/results. */
	public static String getImageDataExportDir() {
		return cachedDir(Cache.IMAGE_EXPORT, "results");
	}

	/**
	 * A null or blank record falls back to USER_DIR plus dflt, with no trailing separator. The
	 * cache is read through CacheMgr, so the first call may load it from disk or create an empty
	 * one.
	 */
	private static String cachedDir(String key, String dflt) {
		String dir = (String) CacheMgr.instance().getCurrentCache().getRecord(Cache.DIRECTORY, key);
		return dir != null && dir.trim().length() > 0 ? dir : USER_DIR + File.separator + dflt;
	}
}
