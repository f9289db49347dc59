/*
 * Holds application settings loaded from a properties stream, backed by a defaults table that
 * lookups fall back to when a key was not loaded.
 */
package lordano.utils.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import lordano.utils.Constants;

public class TFConfig extends Properties
{
	private String m_dir;

	TFConfig()
	{
		setDefault();
	}

	public void setDefault()
	{
        // Replaces the whole defaults table, so loaded values are kept but earlier defaults are
        // discarded. Directory defaults are built from USER_DIR with a trailing separator.
        defaults = new Properties();
		m_dir = Constants.USER_DIR + File.separator;
		defaults.put("measDir_Prime",m_dir + "measurements");
		defaults.put("measDir_Second",m_dir + "measurements");
		defaults.put("matDir_Prime",m_dir + "materials");
		defaults.put("matDir_Second",m_dir + "materials");
		defaults.put("fskDir_Prime",m_dir + "filmstacks");
		defaults.put("fskDir_Second",m_dir + "filmstacks");
		defaults.put("fskLink", "false");
		defaults.put("preload","Substrate");
		defaults.put("name","Si.mat");
		defaults.put("ellips_spectrum", "lim_spec");
		defaults.put("e_min_lam", "300");
		defaults.put("e_max_lam", "800");
		defaults.put("refl_spectrum", "lim_spec");
		defaults.put("r_min_lam", "300");
		defaults.put("r_max_lam", "800");
		defaults.put("initDir",m_dir+"init");
		defaults.put("initFile", "LordaNo.ini");
		defaults.put("Material_Store","mat.zip");
		defaults.put("FilmStack_Store", "flm.zip");
	}
	
	public void loadProperties(InputStream istream)
	{
		try
		{
			load(istream);
			istream.close();
		}
		catch(IOException ex)
		{
			System.out.println("LeoConfig::loadProperties::IOException");
			// An IOException while reading becomes ExcpConfigIOError, which TFConfigMgr treats as
			// a failed load.
			throw new ExcpConfigIOError("TFConfig::loadProperties:IOException");
		}
	}

	public String getValue(String key)
	{
		// Looks in the loaded values first and then in the defaults; it throws only when neither
		// holds the key.
		String s = getProperty(key);
		if ( s == null ) throw new ExcpConfigVariableNotFound(key);
		else return s;
	}
	
	public String getDefaultValue(String key)
	{
		return defaults.getProperty(key);
	}

	public Enumeration getKeys()
	{
		// Enumerates only the loaded keys, because keys comes from the underlying hashtable and
		// ignores the defaults.
		return this.keys();
	}

}
