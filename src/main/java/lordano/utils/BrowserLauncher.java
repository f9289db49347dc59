package lordano.utils;

import java.awt.Desktop;
import java.net.URI;

import org.apache.log4j.Category;

import lordano.utils.config.ApplicationConfig;

/**
 * Opens a web page in the system browser on its own thread: setURL, then run.
 * The addresses are the vendor site of the "web" setting (init/TFC.properties).
 */
public class BrowserLauncher implements Runnable {
    private static final Category log = Category.getInstance(BrowserLauncher.class.getName());
    private static final ApplicationConfig config = Handler.instance().getApplicationConfig();
    /**
     * Keeps only the scheme and host of the update setting, with its path replaced by "/".
     */
    private static final String site = URI.create(config.getProperty(ApplicationConfig.WEB_UPDATE)).resolve("/").toString();

    public static String purchaseURL = site;
    public static String downloadURL = site;
    public static String tutorialURL = site;
    public static String userGuideURL = site;

    /**
     * Static, so every launcher opens whatever address the latest setURL stored, even one set
     * after the thread was started.
     */
    private static String url;

    public static void setURL(String address) {
        url = address;
    }

    @Override
    public void run() {
        try {
            // Any failure, including a null or malformed address or a platform without desktop
            // support, is only logged, since run cannot throw checked exceptions.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            log.error("Problem opening " + url, e);
        }
    }
}
