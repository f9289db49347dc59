package lordano.utils.config;

import java.io.File;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JOptionPane;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 *  This class is a singleton class responsible
 *  for handling TFComapnion properties.
 *  It uses a lazy initialization mechanism in order to
 * get isolated from LordaNoConfig file. Structure of the file
 * may change and it's elements also can be modified or added.
 * TFPropMgr acts as a wrapper of TFProp classes which provide access
 * to the file and its elements
 *
 */
public class TFPropMgr {
	
    /**
     * The configuration is created lazily on the first getConfig call and then shared until kill
     * or resetConfig replaces it.
     */
    private TFProperties config=null;
    
    


    /**
     *  gets the  instance of TFPropMgrt, Singleton.
     *
     * @return TFPropMgr
     */
    public static TFPropMgr instance() {
        // Double-checked locking creates at most one instance under the class lock, while the
        // common path after creation takes no lock.
        if (singleton == null) {
            synchronized (TFPropMgr.class) {
                if (singleton == null) {
                    singleton = new TFPropMgr();
                }
            }
        }
        return (singleton);
    }

    /**
     * Clears both the configuration and the singleton, so the next instance call builds a fresh
     * manager with no loaded configuration.
     */
    public void kill() {
        config = null;
        singleton = null;
    }

    public void resetConfig(TFProperties config_) {
        config = config_;
    }

     /**
     *  gets TFProperties instance.
     *  Property attributes may be changed anywhere in the TFCompanion GUI
     *  but this wrapper class insures that other components won't depend
     *  on the structure of configuration file
     *
     * @return lordano.utils.config.TFProperties
     * @param propFileName - name of the TForimplementar-GUI configuration file. If null then the default configuration file location is used
     */

	 public TFProperties getConfig(String propFileName){
            // propFileName is only used on the first call. Later calls return the cached
            // configuration whatever name is passed.
            if (config==null){
                config = new TFProperties();
                try {
                    config.loadProperties(propFileName);
                } catch(ExcpConfigIOError ioe){
                     ioe.printStackTrace();
                     JOptionPane.showMessageDialog(UtilsLeo.getFrame(),
                     new String[]{"Error Reading Configuration File "+ propFileName,
                         "Configuration file may be empty,corrupted or missing",
                         "New configuration file will be created and ",
                         "Default values will be used to initialize the program",
                         "Please use Customization dialog to set configuration file"},
                         "Configuration File Error", JOptionPane.WARNING_MESSAGE);
                   // A read failure leaves the configuration with an empty document holding only a
                   // version element. It is not written to disk here.
                   config.createEmptyDoc();
                } catch(java.lang.Exception e){
                     e.printStackTrace();
                     // For any other failure the user is first allowed to locate the file, and
                     // defaults are used only if that also fails.
                     boolean reloaded = loadConfigFile(propFileName);
                     if(!reloaded) {

                    JOptionPane.showMessageDialog(UtilsLeo.getFrame(),
                    new String[]{"Error Reading Configuration File "+ propFileName,
                    "Configuration file may be empty or corrupted",
                    "Default values will be used to initialize the program",
                    "Please use Customization dialog to set configuration file"},
                    "Configuration File Warning", JOptionPane.WARNING_MESSAGE);
                    config.createEmptyDoc();
                     }
                }
            }
            return config;
      }



    /**
     *  creates a new TFProperties instance and reloads it from the given file
     *
     * @return lordano.utils.config.TFProperties
     * @param propFileName - name of the configuration file
     */
    public TFProperties getReloadConfig(String propFileName){
        // This always replaces the cached configuration, unlike getConfig, which keeps an existing
        // one.
        config = new TFProperties();
         try {
            config.refreshProp(propFileName);
        } catch(java.lang.Exception e){
                     e.printStackTrace();
                     boolean reloaded = loadConfigFile(propFileName);
                     if(!reloaded) {
                   JOptionPane.showMessageDialog(UtilsLeo.getFrame(),
                    new String[]{"Error Reading Configuration File "+ propFileName,
                    "Configuration file may be empty or corrupted",
                    "Default values will be used to initialize the program",
                    "Please use Customization dialog to set configuration file"},
                    "Configuration File Warning", JOptionPane.WARNING_MESSAGE);
                    config.createEmptyDoc();
                     }
        }

        return config;
    }

    /**
     *  responsible for loading modified configuration file
     *  @param filename String
     * @return boolean
     */

    private boolean loadConfigFile(String filename){
          // Success is false only when loading the file throws. An unreadable file shows
          // a warning but still returns true, and the caller then keeps whatever document state it
          // had.
          boolean success = true;
          // fall back to the init directory if no file is specified
            File file;
          if (filename != null)
            file = new File(filename);
          else {
            // With no filename this points at the init directory itself. That directory cannot be
            // parsed as XML, so loading it fails and returns false unless the user browses to a
            // file.
            file = new File(Constants.USER_DIR+File.separator+"init");
          }

          // let the user browse for the file if it does not exist
          if (!file.exists()) {
              System.out.println("getting directory from the FileDialog");
              JOptionPane.showMessageDialog(UtilsLeo.getFrame(),
                    new String[]{"Configuration File "+ filename+" is not found ",
                    "Configuration file should be in the \\init subdirectory of the installation home",
                    "Browse to select Configuration file LordaNo_config.xml" },"Configuration File Warning",
                         JOptionPane.WARNING_MESSAGE);
               file = Handler.instance().getFile(filename, "Initialization File Load", "xml");
           }

           if (file.canRead()) {
               try {
                    String fname = file.getPath();
                    config.loadProperties(fname);
                    System.out.println("properties are loaded");
              } catch (RuntimeException  e) {
                   success = false;
                  }
           } else {
               JOptionPane.showMessageDialog(UtilsLeo.getFrame(),
               new String[]{"Error reading Configuration file "+filename,
               "You don't have a permission to read this File or it may be corrupted",
               "Default values will be used to initialize the program"
               }, "Configuration File Warning", JOptionPane.WARNING_MESSAGE);
          }
         return success;
    }

    /**
     *  responsible for obtaining HelpBroker.
     *
     * @return javax.help.HelpBroker
     */

  public HelpBroker getHelpBroker(){
        if (helpBroker==null){
            try {
               // Find the JHelp System Properties file
               HelpSet hs;
               String path;
               path = Constants.USER_DIR +File.separator+"doc" +File.separator+
               "LordaNoHelp.jar!/help/LordaNo.hs";
               // The URL points inside the help jar with the jar:file scheme. Any failure leaves
               // helpBroker null and is retried on the next call.
               URL url = new URL("jar:file:///"+path);

               // Find the HelpSet file and create the HelpSet object
                hs = new HelpSet(null,url);
               helpBroker = hs.createHelpBroker();
            }
            catch (Exception e) {
              e.printStackTrace();
            }
        }

        return helpBroker;
  }




//======== Static Member
    private static TFPropMgr singleton;
//=== data members
    private HelpBroker helpBroker;

    private TFPropMgr() {
        super();
    }


}
