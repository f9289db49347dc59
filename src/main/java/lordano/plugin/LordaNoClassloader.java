package lordano.plugin;

import ij.io.PluginClassLoader;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.UserParamMaterial;

/**
 * Specialized class to load plugins in the LordaNo environment
 */
public class LordaNoClassloader extends PluginClassLoader {

    private static Category logger = Category.getInstance(LordaNoClassloader.class);

    private static LordaNoClassloader instance = null;

    private String[] classPlugins = null;
    private String[] javaPlugins = null;

    /**
     * Private so that callers go through getInstance, which keeps one loader per application.
     */
    private LordaNoClassloader( String basePath ) {
        super( basePath );
    }

    /**
     * Get a single instance of the class loader for the app
     */
    public static LordaNoClassloader getInstance( String classPath ) {
        // if there is no instance available... create new one
        if (instance == null) {
            // Double-checked creation: the lock is only taken while no instance exists, and the
            // second check inside stops two threads that both saw null from each building a
            // loader.
            synchronized (LordaNoClassloader.class) {
                if (instance == null) {
                    instance = new LordaNoClassloader( classPath );
                }
            }
        }

        return instance;
    }

    /**
     * Get a single instance of the class loader for the app
     */
    public static LordaNoClassloader getInstance() {
        // Uses the fixed plugin base path; once an instance exists the path argument of either
        // overload is ignored until kill() clears it.
        return getInstance( PluginCompiler.PLUGIN_BASE );
    }

    /**
     * Destroy the ClassLoader
     */
    public static void kill() {
        // After this the next getInstance call builds a fresh loader, possibly with a different
        // base path.
        instance = null;
    }


    /**
     * Loads "materials." plus the given name and instantiates it with the no-argument constructor;
     * any failure is logged and null is returned.
     */
    public UserParamMaterial getMaterialInstance( String materialName ) {
        UserParamMaterial material = null;
        try {
            // make sure to reset list of plugins
            classPlugins = null;

            // load plugin
            Class materialClass = this.loadClass("materials." + materialName);
            if (materialClass !=null)
                material = (UserParamMaterial) materialClass.newInstance();
        } catch (Exception e) {
            logger.error( "Problem loading class: " + materialName, e);
        }
       return material;
    }


    public String[] getMaterialClassPlugins() {
        if (classPlugins == null)
            scanPluginFiles();

        return classPlugins;

    }


    public String[] getMaterialJavaPlugins() {
        if (javaPlugins == null)
            scanPluginFiles();

        return javaPlugins;
    }


    public void refreshPlugins() {
        javaPlugins = null;
        classPlugins = null;
        scanPluginFiles();
    }


    /**
     * Clears both arrays and rebuilds them from the files in the materials folder.
     */
    private void scanPluginFiles() {

        javaPlugins = null;
        classPlugins = null;

        File dir = new File( PluginCompiler.MATERIALS_PATH);

        String[] files;
        if (dir.exists() && dir.isDirectory()) {
            files = dir.list();
        } else {
            return;
        }

        // list() can still return null, for example on an I/O error, even after the directory
        // checks pass.
        if (files == null) return;

        for (int i=0; i<files.length; i++) {
            // Matches on suffix only, so a name such as "xjava" without a dot also counts.
            if (files[i].endsWith("java"))
                javaPlugins = (String[]) ArrayUtils.add(javaPlugins, files[i]);
            else if ( files[i].endsWith("class"))
                classPlugins = (String[]) ArrayUtils.add(classPlugins, files[i]);
        }

    }




}
