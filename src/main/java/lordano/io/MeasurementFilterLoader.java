package lordano.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lordano.utils.Constants;

/**
 * Spike filter settings, init/MeasurementFilter.properties: filter_active (true/false),
 * window_size (odd number of points, default 5) and threshold (relative deviation from the
 * window's median that makes a spike, default 0.2). Without the file no filter is applied.
 */
public final class MeasurementFilterLoader extends Properties {
    private static final String FILE_NAME = "MeasurementFilter.properties";

    private static File file() {
        return new File(Constants.USER_DIR + File.separator + "init", FILE_NAME);
    }

    public static boolean isFileExist() {
        return file().exists();
    }

    MeasurementFilterLoader() {
        // Keys missing from the file fall back to these values through getProperty.
        defaults = new Properties();
        defaults.setProperty("filter_active", "false");
        defaults.setProperty("window_size", "5");
        defaults.setProperty("threshold", "0.2");
        // Without the file only the defaults apply, so filter_active stays false.
        if (isFileExist()) {
            try (InputStream in = new FileInputStream(file())) {
                load(in);
            } catch (IOException ex) {
                // defaults stay in force
            }
        }
    }
}
