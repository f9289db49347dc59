// Stand-in for the spectrometer companion library's PropertiesLoaderPLC: the PLC server settings,
// read from init/PLC.properties in the program folder (user.dir) over these defaults.
package tcp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoaderPLC extends Properties {
  private static PropertiesLoaderPLC instance;

  private PropertiesLoaderPLC() {
    defaults = new Properties();
    defaults.setProperty("data_output_type", "tcp");
    defaults.setProperty("restore_and_continue", "false");
    defaults.setProperty("maximum_full_queue", "10");
    defaults.setProperty("include_mse_data", "false");
    defaults.setProperty("include_mse_exc_data", "false");
    defaults.setProperty("restart_server_auto", "false");
    defaults.setProperty("max_calc_threads", "2");
    defaults.setProperty("max_calc_queue", "20");
    defaults.setProperty("filter_enabled", "false");
    File file = new File(System.getProperty("user.dir"), "init" + File.separator + "PLC.properties");
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        load(in);
      } catch (IOException ex) {
        // defaults stay in force
      }
    }
  }

  public static synchronized PropertiesLoaderPLC getInstance() {
    if (instance == null) {
      instance = new PropertiesLoaderPLC();
    }
    return instance;
  }
}
