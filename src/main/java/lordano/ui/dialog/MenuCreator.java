/*
 * Builds the main window's menus from the MENUS table, where each item's command goes to the given
 * listener, and adds the menu items of configured plugins. Each getMenu call clears the plugin map
 * and refills it from the plugin configuration, queueing one PluginInit per plugin. The map is
 * then used by getPlugins and executePlugin. Commands of plugins are therefore known only after
 * getMenu has run.
 */
package lordano.ui.dialog;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.PluginDetails;
import lordano.utils.config.PluginInit;
import lordano.utils.config.PluginLoader;

/**
 * Builds the menus of the main window from the commands its listener handles, adds the items of
 * the plugins described in the plugin configuration and starts a plugin by its command.
 */
public class MenuCreator {
   private static final Category log = Category.getInstance(MenuCreator.class);
   /**
    * Lazily created single instance.
    */
   private static MenuCreator instance;

   /**
    * Menus: name, then label|command|tool tip; "-" is a separator. A command with a key after
    * a '#' gets Ctrl+key.
    */
   private static final String[][] MENUS = {
      { "File", "Save Project|saveproject#S|Save filmstack, data and results as a project",
            "Open Project|loadproject#O|Open a saved project", "-",
            "Load Filmstack|loadfilmstack|Load a filmstack from the library", "Save Filmstack|savefilmstack|Save the filmstack to the library",
            "Cache Filmstack|cachefilmstack|Keep the filmstack in the session history", "Rename Filmstack|renamefilmstack|Rename the filmstack", "-",
            "Load Measurement File|importdata#L|Load measured data from a file", "Save Measurement|savedata|Save the measured data to the database",
            "Export Data|exportdata|Export the measured data", "Export Results|exportresults|Export the calculation results",
            "Import Results|importresults|Import calculation results", "Import Map|import_map|Import mapping results",
            "Save Calculation Recipe|save_calc_recipe|Save the calculation conditions as a recipe", "-", "Exit|exit|Exit the program" },
      { "Filmstack", "Filmstack Editor|editfilmstack|Edit layers and materials", "Add Layer|addlayer|Add a layer on top",
            "Insert Layer|insertlayer|Insert a layer", "Remove Layer|removelayer|Remove a layer", "-",
            "Filmstack History|filmstackhistory|Filmstacks of this session" },
      { "Materials", "Material Library|materialslibrary|Material library", "Material Editor|materialseditor|Edit a material of the library" },
      { "Calculation", "Calculate|calculate#F|Fit the filmstack to the measured data", "Simulate|simulate|Simulate spectra",
            "Error Estimation|estimate|Estimate the errors of the parameters", "Compare Data|reviewsimulations|Compare simulated, measured and calculated data",
            "Multi-Experiment|multi_calc|Fit several measurements together", "Image Calculation|image_calc|Calculate images", "-",
            "PSE Wizard|psewizard|Parameter sensitivity wizard", "PSE Batch|psebatch|Parameter sensitivity batch", "-",
            "Cached Data|back_data|Load cached data of a former session" },
      { "Measurement", "Measure|measure|Measure with the current recipe", "Batch|batch|Batch of measurements or data files",
            "Measurement History|meas_history|Measurements of this session", "Scope|scope|Signal of the spectrometers", "-",
            "Reflectance Calibration|calibration_reflectance|Calibrate reflectance", "Transmittance Calibration|calibration_transmittance|Calibrate transmittance",
            "Clear Calibration|clear_calibration|Remove the calibration", "-", "Create Recipe|createrecipe|Measurement recipe wizard",
            "Review Recipe|reviewrecipe|Review measurement recipes", "Load Recipe|loadrecipe|Load a measurement recipe", "-",
            "Connect Camera|connect_camera|Connect the camera" },
      { "Configure", "Configure Software|configuresoftware|Software properties", "Configure Hardware|configurehardware|Hardware configuration",
            "Data Server|data_server|Data server configuration", "Users|useradmin|User administration", "Theme|lf_theme|Look and feel",
            "-", "Load Plugin|load_plugin|Install a plugin" },
      { "Help", "Tutorials|tutorials|Tutorials", "User Guide|guide|User guide", "-", "Configure Launcher|launcher|Memory and start settings",
            "Memory Monitor|memory_monitor|Memory in use", "Check for Update|checkupdate|Check for a newer version",
            "Update Settings|setupdate|Update settings", "Download|download|Download page", "Purchase|puchase|Purchase page", "-",
            "Register|register|Register the program", "Registration|registration_password|Registration password",
            "Activate Hardware Key|activate_hdw_key|Activate the hardware key", "Update Subscription|update_subscription|Update the subscription",
            "Upgrade License|upgrade_license|Upgrade the licence", "-", "About|about|About the program" } };

   /**
    * Plugins keyed by action command, in configuration order. A later plugin with the same command
    * replaces the earlier one.
    */
   private final Map m_plugins = new LinkedHashMap();

   private MenuCreator() {
   }

   /**
    * Synchronized so that concurrent first calls cannot create two instances.
    */
   public static synchronized MenuCreator getInstance() {
      if (instance == null) instance = new MenuCreator();
      return instance;
   }

   /** @return the main menus with their commands going to the listener, plugins included */
   public JMenu[] getMenu(ActionListener listener) {
      List menus = new ArrayList();
      for (int m = 0; m < MENUS.length; m++) {
         // The mnemonic is the first letter of the menu name.
         JMenu menu = Handler.instance().createMenuElement(MENUS[m][0], MENUS[m][0].charAt(0));
         for (int i = 1; i < MENUS[m].length; i++) {
            if ("-".equals(MENUS[m][i])) {
               menu.addSeparator();
               continue;
            }
            // The pipe is escaped because split takes a regex. For example, "Save
            // Project|saveproject#S|..." gives the label "Save Project" and cmd
            // {"saveproject","S"}. That yields the key code for 'S' with Ctrl and the command
            // "saveproject".
            String[] item = MENUS[m][i].split("\\|");
            String[] cmd = item[1].split("#");
            // Without a '#', both key and modifier are -1, so the item gets no accelerator.
            int key = cmd.length > 1 ? KeyEvent.getExtendedKeyCodeForChar(cmd[1].charAt(0)) : -1;
            JMenuItem mi = Handler.instance().createMenuItemFull(item[0], key, key == -1 ? -1 : InputEvent.CTRL_DOWN_MASK,
                  item[2], listener, cmd[0]);
            // Calculate is disabled at feature level 0 or below, and Error Estimation below level
            // 2. Both items are still added.
            if ("calculate".equals(cmd[0]) && ConfigurationManager.instance().getFeatureLevel() <= 0) mi.setEnabled(false);
            if ("estimate".equals(cmd[0]) && ConfigurationManager.instance().getFeatureLevel() < 2) mi.setEnabled(false);
            menu.add(mi);
         }
         menus.add(menu);
      }
      // Plugins are added after the built-in menus, so a plugin can name one of them as its
      // target.
      addPlugins(menus, listener);
      return (JMenu[]) menus.toArray(new JMenu[menus.size()]);
   }

   /** Items of the configured plugins go to the menu they name, else to a Plugins menu. */
   private void addPlugins(List menus, ActionListener listener) {
      // Cleared so that a repeated getMenu does not keep plugins from an earlier configuration.
      m_plugins.clear();
      Document doc = PluginLoader.loadPluginsConfiguration();
      // Without a configuration, only the built-in menus are returned.
      if (doc == null) return;
      for (Iterator it = doc.getRootElement().getChildren("plugin").iterator(); it.hasNext();) {
         // Entries that parsePlugin rejects are skipped.
         PluginDetails plugin = PluginDetails.parsePlugin((Element) it.next(), listener);
         if (plugin == null) continue;
         // Registered before the menu-item check, so a plugin without a menu item can still be run
         // through executePlugin.
         m_plugins.put(plugin.getActionCommand(), plugin);
         // Each plugin's initialisation is queued on the thread pool rather than run here.
         ThreadPool.instance().addRequest(new PluginInit(plugin.getName()));
         if (plugin.getMenuItem() == null) continue;
         // Plugins that name no menu go to "Plugins".
         String top = plugin.getTopMenu() != null ? plugin.getTopMenu() : "Plugins";
         JMenu target = null;
         // The target menu is found by exact text match with the menu names.
         for (int i = 0; i < menus.size() && target == null; i++)
            if (((JMenu) menus.get(i)).getText().equals(top)) target = (JMenu) menus.get(i);
         if (target == null) {
            target = Handler.instance().createMenuElement(top, top.charAt(0));
            // A new menu is inserted before the current last one. With MENUS as given, Help stays
            // last, for example with "Plugins" just before it.
            menus.add(menus.size() - 1, target);
         }
         target.add(plugin.getMenuItem());
      }
   }

   /** @return the plugins of the menus */
   public Collection getPlugins() {
      // Live view of the map, holding the plugins of the last getMenu call.
      return m_plugins.values();
   }

   /** Starts the plugin of the command. */
   public void executePlugin(String command) {
      // Looks up the map filled by the last getMenu. An unknown command is only logged.
      PluginDetails plugin = (PluginDetails) m_plugins.get(command);
      if (plugin == null) {
         log.warn("No action for command " + command);
         return;
      }
      // A false result from execute is reported to the user as a warning.
      if (!plugin.execute())
         Handler.instance().popMessage(new String[] { "Plugin " + plugin.getName() + " could not be started", "Please check the log for details" },
               "Plugin problem", "warning");
   }
}
