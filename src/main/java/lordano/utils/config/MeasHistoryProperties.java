package lordano.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.log4j.Category;

import lordano.utils.Constants;

/**
 * User configurable Properties for the measurement history 
 *
 */

public class MeasHistoryProperties extends Properties {
    
    private static final Category logger = Category.getInstance(MeasHistoryProperties.class);
   
	private static MeasHistoryProperties instance;
    /**
	 * Property name for export data file directory (String)
	 */
	public static String DIRECTORY_PROPERTY = "results_directory";
	/**
	 * Property name to avoid or use export file output prompt (String boolean)
	 */
	public static String DIRECTORY_NOPROMPT_PROPERTY = "directory_prompt";
	/**
	 * Property name for disposnal of temp file in history
	 */
	public static String CLEAR_DATA_PROPERTY = "clear_data";

	/**
	 * File type of CSV or tabbed file
	 */

	public static String DATAFILE_TYPE_PROPERTY = "data_file_type";
	/**
	 * comma delimited datafile for export
	 */

	public static String CSV_FORMAT = "csv";
	/**
	 * Tab delimited data file for export
	 */

	public static String TAB_FORMAT = "tab";
	/**
	 * Private constructor for singleton
	 */
	private MeasHistoryProperties() {
		// set the default
		setProperty(DIRECTORY_PROPERTY, Constants.USER_DIR);
		// default is not no prompt or use old directory
		setProperty(DIRECTORY_NOPROMPT_PROPERTY, "false");
		// do not clear temporary data by default
		setProperty(CLEAR_DATA_PROPERTY, "false");
		// default data file type
		setProperty(DATAFILE_TYPE_PROPERTY, TAB_FORMAT);
		// load
		try {
			// Errors while reading are logged inside loadProperties; only a failure in close
			// reaches this catch.
			loadProperties();
		} catch (IOException ioe) {
			logger
					.error("Problem loading History file and closing file stream",
                    ioe);
		}

	}

	/**
	 * Get instance of configuration properties for Measurement history
	 * 
	 * @return MeasHistoryProperties instance
	 */
	public static MeasHistoryProperties getInstance() {
		if (instance == null) {
			instance = new MeasHistoryProperties();
		}
		return instance;
	}

	/**
	 * Load history properties from local file
	 * @throws IOException 
	 */
	private void loadProperties() throws IOException {
	    // Loading and saving must build the same path under USER_DIR, init and history.properties.
	    String propFile = Constants.USER_DIR
		+ File.separator
		+ "init" + File.separator
		+ "history.properties";
		File file = new File(propFile);
        // A missing file is not an error; the defaults set in the constructor remain.
        if (file.exists()) {
        
            FileInputStream istream = null;
            try {
                istream = new FileInputStream(file);
                load(istream);
            } catch (Exception e) {
                logger.error("Problem loading History properties", e);
                
            } finally {
                if (istream != null) {
                istream.close();
                }
               
            }
        }
    
	}

	/**
	 * Save histroy properties to local file
	 * @return boolean if save was successful
	 */
	@SneakyThrows
	public boolean saveProperties(){
		boolean ok = true;
		String fileName = null;
		FileOutputStream fos = null;
		fileName = Constants.USER_DIR
				+ File.separator
				+ "init" + File.separator
				+ "history.properties";
		try {
			File propsFile = new File(fileName);
			// This overwrites the whole file with all properties, including the defaults that were
			// never loaded from it.
			fos = new FileOutputStream(propsFile);
			this.store(fos, "TFC measurement history properties ");
		} catch (FileNotFoundException e) {
			logger.error("Cannot save session info", e);
            ok = false;
		} catch (Exception e) {
			logger.error("Cannot save session info", e);
            ok = false;
		}finally{
			if(fos!=null) {
                fos.close();
            }
		}
		return ok;
	}
}
