// Stand-in for the spectrometer companion library's PropertiesLoaderRestart: what the PLC server
// keeps to resume a measurement after a restart, in init/restart.properties of the program folder.
package tcp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesLoaderRestart extends Properties {
  public static final String[] SCALE_MIN = {"scale_min_0", "scale_min_1", "scale_min_2", "scale_min_3"};
  public static final String[] SCALE_MAX = {"scale_max_0", "scale_max_1", "scale_max_2", "scale_max_3"};
  private static PropertiesLoaderRestart instance;

  private static File file() {
    return new File(System.getProperty("user.dir"), "init" + File.separator + "restart.properties");
  }

  private PropertiesLoaderRestart() {
    if (file().exists()) {
      try (InputStream in = new FileInputStream(file())) {
        load(in);
      } catch (IOException ex) {
        // starts empty
      }
    }
  }

  public static synchronized PropertiesLoaderRestart getInstance() {
    if (instance == null) {
      instance = new PropertiesLoaderRestart();
    }
    return instance;
  }

  public static boolean isFileExist() {
    return file().exists();
  }

  public static synchronized boolean deleteFile() {
    instance = null;
    return file().delete();
  }

  public boolean saveProperties() {
    file().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file())) {
      store(out, "PLC server restart data");
      return true;
    } catch (IOException ex) {
      return false;
    }
  }
}
