/*
 * Keeps the chosen country in one shared Properties object backed by init/Locale.properties under
 * the working directory, and maps that country to a Locale. COUNTRIES and LOCALE are parallel
 * arrays, so a country's index selects its Locale. The locale key defaults to USA through the
 * defaults table.
 */
package lordano.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;

import lordano.utils.UtilsLeo;

public class LocalsProperties extends Properties {

	private static final org.apache.log4j.Category logger = org.apache.log4j.Category
			.getInstance(LocalsProperties.class);

	public static final String COUNTRIES[] = { "CHINA", "FRANCE", "GERMANY",
			"ITALY", "JAPAN", "KOREA", "UK", "USA" };

	public static final Locale LOCALE[] = { Locale.SIMPLIFIED_CHINESE, Locale.FRANCE,
			Locale.GERMANY, Locale.ITALY, Locale.JAPAN, Locale.KOREA,
			Locale.UK, Locale.US };

	private static final String configDirectory = System
			.getProperty("user.dir")
			+ File.separator + "init" + File.separator;

	public static final String COUNTRY = "locale";

    /**
     * Serial Version Unique ID
     */
    private static final long serialVersionUID = 1381606455841392027L;

    private boolean isLoaded;

    private static LocalsProperties instance;

	private LocalsProperties() {

		try {
			// Defaults are set before the file is loaded, so a value from the file takes
			// precedence and getProperty falls back to USA when the key is absent.
			defaults = new Properties();
			defaults.put(COUNTRY, COUNTRIES[7]);
            loadProperties();
		} catch (Exception exp) {
            logger.error("Problem setting locale", exp);
		}

	}

    /**
     * The single instance is created on the first call and reused after that.
     */
    public static LocalsProperties getInstance() {
        if (instance == null) {
            instance = new LocalsProperties();
        }
        return instance;
    }

    
    public boolean loadProperties() {
        boolean success = true;
        try {

            
            File file;
            file = new File(configDirectory + "Locale.properties");
            // isLoaded makes the file be read at most once. A missing or unreadable file is not
            // treated as an error: it leaves isLoaded false, so a later call tries again.
            if (!isLoaded) {
                
                if (file.exists() && file.canRead()) {
                    FileInputStream inF = new FileInputStream(file);

                    load(inF);
                    inF.close();
                    isLoaded = true;
                }

            }
        } catch (Exception exc) {
            success = false;
            logger.error("Problem loading local properties", exc);
            isLoaded = false;
        }
        return success;
    }
    

	public boolean saveProperties() {
		boolean success = true;
        FileOutputStream fileOut = null;
        File file;
		try {
			file = new File(configDirectory + "Locale.properties");

			// The file is overwritten on each save.
			fileOut = new FileOutputStream(file);

			super.store(fileOut, "# Country locale properties ");


        } catch (FileNotFoundException fexp) {
			logger.error("Cannot save country locale", fexp);
			success = false;
		} catch (Exception exp) {
            logger.error("Problem saving country locale file", exp);
			success = false;
		} finally {
            try {
                // A failed close is only logged and does not change the returned success.
                if (fileOut != null) {
                    fileOut.close();
                }
            }
            catch (Exception exp) {
                logger.warn("Problem closing file stream", exp);
            }
        }

		return success;
	}

	public int getPropertyIndex() {

		int x;

		String lang = getProperty(COUNTRY);
		x = UtilsLeo.containString(COUNTRIES, lang);

		return x;
	}

	/**
	 * i must be between 0 and 7, the shared index of COUNTRIES and LOCALE; e.g. 3 stores ITALY and
	 * sets Locale.ITALY for both Swing components and the JVM.
	 */
	public void setDefaultLocaleProperty(int i) {
		setProperty(COUNTRY, COUNTRIES[i]);
		javax.swing.JComponent.setDefaultLocale(LOCALE[i]);
		java.util.Locale.setDefault(LOCALE[i]);

	}

	public void setDefaultLocale() {

		// The index from getPropertyIndex selects the Locale directly, so it must fall within
		// LOCALE's eight entries.
		javax.swing.JComponent.setDefaultLocale(LOCALE[getPropertyIndex()]);
		java.util.Locale.setDefault(LOCALE[getPropertyIndex()]);

	}

}
