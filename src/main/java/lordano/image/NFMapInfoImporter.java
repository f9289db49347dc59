package lordano.image;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;
import lordano.utils.parse.FileReadException;

/**
 * Reads the ".info" file that goes with a ".map" data file of the same base name: lines
 * "key: value" (or "key=value") giving the measurement conditions and the pixel calibration, e.g.
 * <pre>
 * Angle: 70
 * Wavelength: 632.8
 * Pixel Width: 2.5
 * Pixel Height: 2.5
 * Unit: um
 * Parameter: Delta
 * Comment: wafer 12
 * </pre>
 * Angle is in degrees, wavelength in nm.
 */
public class NFMapInfoImporter {

	/** The keys a valid info file begins with (any one of them). */
	private static final String[] KEYS = {"angle", "wavelength", "pixel width", "pixel height", "comment", "parameter", "unit"};

	/**
	 * The values of one info file, by position: 0 Angle, 1 Wavelength, 2 and 3 pixel width and
	 * height (text), 4 comment, 5 parameter name, 6 unit.
	 */
	public static final class RowValues extends ArrayList {
		RowValues(Map values) {
			// A missing angle or wavelength becomes 0.
			String angle = (String) values.get("angle"), wl = (String) values.get("wavelength");
			add(new Angle(Angle.DEG, angle == null ? 0.0 : UtilsLeo.stringToDouble(angle)));
			add(new Wavelength(Wavelength.NM, wl == null ? 0.0 : UtilsLeo.stringToDouble(wl)));
			add(values.containsKey("pixel width") ? values.get("pixel width") : "1");
			// A missing height takes the width added just before, so a file giving only the width
			// gets square pixels.
			add(values.containsKey("pixel height") ? values.get("pixel height") : get(2));
			// Comment and parameter stay null when absent, but they still take positions 4 and 5.
			add(values.get("comment"));
			add(values.get("parameter"));
			add(values.containsKey("unit") ? values.get("unit") : "pixel");
		}
	}

	public static boolean isValidFormat(String header) {
		if (header == null)
			return false;
		// Case and leading spaces are ignored, and only the start of the line is checked.
		String line = header.trim().toLowerCase(Locale.US);
		for (int i = 0; i < KEYS.length; i++)
			if (line.startsWith(KEYS[i]))
				return true;
		return false;
	}

	/** Reads an info file; the stream is read to its end. */
	public static RowValues getInfo(InputStream is, String name, String path) {
		Map values = new HashMap();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "US-ASCII"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A colon takes precedence over '=', so a line with both splits at the colon. A
				// later duplicate key replaces the earlier value.
				int sep = line.indexOf(':');
				if (sep == -1)
					sep = line.indexOf('=');
				// A separator at position 0 means no key, so the line is skipped. Lines without a
				// separator are skipped as well.
				if (sep > 0)
					values.put(line.substring(0, sep).trim().toLowerCase(Locale.US), line.substring(sep + 1).trim());
			}
			return new RowValues(values);
		} catch (Exception e) {
			// Any failure, including a number that cannot be parsed in RowValues, surfaces as
			// FileReadException.
			throw new FileReadException("Problem reading info file: " + path + name, e.getMessage());
		}
	}

	public static int matchingInfoFileIndex(File[] files, String mapName) {
		return matchingIndex(names(files), mapName, ".info");
	}

	public static int matchingInfoFileIndex(String[] names, String mapName) {
		return matchingIndex(names, mapName, ".info");
	}

	public static int matchingMapFileIndex(File[] files, String infoName) {
		return matchingIndex(names(files), infoName, ".map");
	}

	public static int matchingMapFileIndex(String[] names, String infoName) {
		return matchingIndex(names, infoName, ".map");
	}

	private static String[] names(File[] files) {
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].getName();
		return names;
	}

	/** Index of the name with the same base name as name and the given extension, or -1. */
	private static int matchingIndex(String[] names, String name, String ext) {
		int dot = name.lastIndexOf('.');
		// Drops the text after the last dot. A name with no dot, or only a leading dot, is used
		// whole. For example, "scan1.map" becomes "scan1.info".
		String base = (dot > 0 ? name.substring(0, dot) : name) + ext;
		for (int i = 0; i < names.length; i++)
			if (names[i] != null && new File(names[i]).getName().equalsIgnoreCase(new File(base).getName()))
				return i;
		return -1;
	}
}
