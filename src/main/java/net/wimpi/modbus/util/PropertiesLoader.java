/*
 * Reads Modbus.properties from the working directory into a Properties object whose defaults come
 * from the constructor: the local host's address for ip_address and 502 for port. getProperty
 * falls back to those defaults for any key the file lacks, or for every key when the file was not
 * read. isFileExist and loadProperties look at the same path.
 */
package net.wimpi.modbus.util;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class PropertiesLoader extends Properties {

	public static final String IP_ADDRESS = "ip_address"; //переменные для файла конфигурации программы
	public static final String PORT = "port"; //переменные для файла конфигурации программы
	private String m_dir;
	private static String FILE_NAME = "Modbus.properties";
	private static final Category m_cat = Category.getInstance("net.wimpi.modbus.util.PropertiesLoader");

	public PropertiesLoader() {
		setDefaults();
	}

	/**
	 * The defaults table is created first, so it exists even if the host lookup throws. In that
	 * case the port default is never stored and the error is only logged.
	 */
	private void setDefaults() {
		try {
			this.defaults = new Properties();
			// The trailing separator lets FILE_NAME be appended directly.
			m_dir = System.getProperty("user.dir") + File.separator;
			InetAddress localhost = InetAddress.getLocalHost();
			String addr = localhost.getHostAddress();
				this.defaults.put(IP_ADDRESS, addr);

		    this.defaults.put(PORT, String.valueOf(502));
		} catch (Exception ex) {
			m_cat.error("Problem setting default properties", ex);
		}
	}

	public boolean isFileExist() {

		boolean ret = false;
		File file_ = null;
		file_ = new File(m_dir + FILE_NAME);
		ret = file_.exists();
		return ret;
	}

	public boolean loadProperties() {
		FileInputStream in = null;

		boolean ret = true;

		try {
			File file_ = new File(m_dir + FILE_NAME);

			// A missing or unreadable file is skipped without an error, and only the defaults stay
			// in effect.
			if (file_.exists() && file_.canRead()) {
				in = new FileInputStream(file_);
				this.load(in);
				in.close();
			}
		} catch (Exception ex) {
			m_cat.error("Problem loading or reading Modbus Properties file", ex);
		}
		return ret;
	}

	public static void main(String[] arg) {
		// Sets up log4j before the first m_cat call.
		String log_config_file = System.getProperty("user.dir") + File.separator + "log" + File.separator + "log_config.properties";
		PropertyConfigurator.configure(log_config_file);
		PropertiesLoader loader = new PropertiesLoader();
		if (loader.isFileExist()) {
			m_cat.info("Properties file found");
			if (loader.loadProperties()) {
				m_cat.info("Properties were loaded successfully");
				// Falls back to the default local address if the file has no ip_address entry.
				m_cat.info("IP address="+loader.getProperty(IP_ADDRESS));
				m_cat.info("port="+loader.getProperty(PORT));
			}
			else {
				m_cat.warn("Problem loading properties");
			}
		}
		
	}

}
