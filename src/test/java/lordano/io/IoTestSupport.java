package lordano.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;

import lordano.core.CoreTestSupport;
import lordano.core.Store.DbManager;
import lordano.core.Store.ObjectStore;
import lordano.utils.Constants;

/**
 * Program folder of the io tests (CoreTestSupport's, logged in, no dialogs) with an
 * init/Hardware.xml that names the stand-in spectrometers: "LAN" (network spectrometer) and
 * "OMNI" (USB spectrometer of the OmniDriver stand-in); "LAN" is the connected one, at 127.0.0.1.
 */
final class IoTestSupport {

    private IoTestSupport() {
    }

    static synchronized void init() {
        CoreTestSupport.init();
        CoreTestSupport.materialDb();
        // the stores the servers look records up in (a missing store would be asked for)
        if (!new File(ObjectStore.defaultDir, "flm.db").exists())
            DbManager.instance().createDB(DbManager.FILMSTACK, null);
        if (!new File(ObjectStore.defaultDir, "mrecipe.db").exists())
            DbManager.instance().createDB(DbManager.MEAS_RECIPE, null);
        File hardware = new File(Constants.INIT_DIR, "Hardware.xml");
        if (!hardware.exists()) {
            try (Writer w = new FileWriter(hardware)) {
                w.write("<hardware><reflectometers>"
                        + instrument("LAN", "lordano.spectrometer.TCPSemiconSpectrometerAdapter", 1024, 10, "350 0.45 -1.0E-5")
                        + instrument("OMNI", "lordano.io.OmniOOAdapter", 2048, 18, "200 0.3 -1.0E-5")
                        + "</reflectometers><ellipsometers/>"
                        + "<connected><spectrometer><name>LAN</name><channel>0</channel><connection>"
                        + "<connection_type>TCP</connection_type><IP>127.0.0.1</IP><port>7</port>"
                        + "</connection></spectrometer></connected></hardware>");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An instrument as the stand-in devices describe themselves (coefficients: wavelength of pixel p). */
    private static String instrument(String name, String adapter, int pixels, int dark, String coefficients) {
        return "<instrument><name>" + name + "</name><adapter>" + adapter + "</adapter>"
                + "<variable><type>Wavelength</type><min_variable>400</min_variable><max_variable>780</max_variable></variable>"
                + "<fixed_variable><type>Angle</type><value>0</value></fixed_variable>"
                + "<num_pixels>" + pixels + "</num_pixels><dark_pixels>" + dark + "</dark_pixels>"
                + "<end_pixel>" + (pixels - 1) + "</end_pixel><max_intensity>65535</max_intensity>"
                + "<min_time>1</min_time><max_time>60000</max_time><temp_correction>0</temp_correction>"
                + "<wavelength_calibration><coefficient>" + coefficients.replace(" ", "</coefficient><coefficient>")
                + "</coefficient></wavelength_calibration>"
                + "</instrument>";
    }

    /** A loopback port free at the time of the call. */
    static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
