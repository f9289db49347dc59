package lordano.utils;

import java.awt.Desktop;
import java.net.URI;

import org.apache.log4j.Category;

import lordano.utils.config.ApplicationConfig;

/**
 * Opens a web page in the system browser on its own thread: setURL, then run.
 * The addresses are the vendor site of the "web" setting (init/TFC.properties), or a setting
 * of the field's own name there.
 */
public class BrowserLauncher implements Runnable {
    private static final Category log = Category.getInstance(BrowserLauncher.class.getName());
    private static final ApplicationConfig config = Handler.instance().getApplicationConfig();
    private static final String site = URI.create(config.getProperty(ApplicationConfig.WEB_UPDATE)).resolve("/").toString();

    public static String purchaseURL = config.getProperty("purchaseURL") != null ? config.getProperty("purchaseURL") : site;
    public static String downloadURL = config.getProperty("downloadURL") != null ? config.getProperty("downloadURL") : site;
    public static String tutorialURL = config.getProperty("tutorialURL") != null ? config.getProperty("tutorialURL") : site;
    public static String userGuideURL = config.getProperty("userGuideURL") != null ? config.getProperty("userGuideURL") : site;

    private static String url;

    public static void setURL(String address) {
        url = address;
    }

    @Override
    public void run() {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
            else
                new ProcessBuilder("xdg-open", url).start();
        } catch (Exception e) {
            log.error("Problem opening " + url, e);
        }
    }
}
