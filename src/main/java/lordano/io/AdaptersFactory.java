/*
 * Keeps one shared registry of spectrometer adapters, created by reflection from class names and
 * grouped by class name, and checks whether the native and jar libraries each adapter type needs
 * exist on disk. getAdapter with a channel and serial number reuses a registered adapter that
 * matches. Otherwise it creates one through createAdapterForName and initializes its channel,
 * taking it out of the registry again if that fails. getAdapter with only a class name returns the
 * first registered instance, or registers a new one without initializing it. Errors during
 * creation, initialization and closing, including linkage errors, are logged and turned into null
 * or false results.
 */
package lordano.io;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class AdaptersFactory {

    //Maps between adapter class and Adapter instances, there can be multiple adapters of same type
    private final Map adapters = new HashMap();

    /**
     * Created lazily by getFactory.
     */
    private static AdaptersFactory instance;

    private static final Category logger = Category.getInstance("lordano.io.AdaptersFactory");

    /**
     * Ends with a separator so that file names can be appended directly.
     */
    private static final String libraryDir = Constants.LIBRARY_DIR + File.separator;

    /**
     * Checked by hasAdapterLibraries for type 0; the two dll arrays cover type 4 on 32-bit and
     * 64-bit systems.
     */
    private static final String[] jarLibraries = {"UniUSB.jar", "OmniDriver.jar", "SPAM.jar"};
    private static final String[] dllLibraries = {"Swdll.dll", "Swdll_io.dll"};
    private static final String[] dll64Libraries = {"Swdll_io_64.dll"};


    /**
     * Name lists for the other adapter types, each checked in the library folder by
     * hasAdapterLibraries; the StellarNet files are looked up in SN_PY_DIR instead.
     */
    public static final String[] BS_LIBRARIES = {"_USB20BSDevOpDLL.dll", "Spec2020Dll.dll", "Bayspec_io.dll"};
    public static final String[] PHOTON_LIBRARIES = {"CyUsbApi.dll", "SPM002.dll", "Photon_io.dll"};
    public static final String[] BWTEK_LIBRARIES = {"bwtekusb.dll", "bwtek_io.dll"};
    public static final String[] AVANTESU2_LIBRARIES = {"AvantesUSB2.dll", "AS5216.dll"};
    public static final String[] AVANTESU2_64_LIBRARIES = {"QtCore4.dll", "AS5216x64.dll", "AvantesUSB2.dll"};
    public static final String[] SEMICONSOFT_LIBRARIES = {"FTDIInterface.dll", "yad2xxJava-1.0.jar"};
    public static final String[] SN_PY_LIBRARIES = {"SN_library.py", "stellarnet.hex"};

    public static final String SN_PY_DIR = libraryDir + "StellarNet" + File.separator;

    private AdaptersFactory() {
    }

    /**
     * The instance is created under the class lock, so two threads making the first call at the
     * same time still end up with one instance.
     */
    public static AdaptersFactory getFactory() {
        synchronized (AdaptersFactory.class) {
            if (instance == null) {
                instance = new AdaptersFactory();
            }
        }
        return instance;
    }

    /**
     * Sums getTotalWaitTime over every adapter of every class; returns 0.0 when none are
     * registered.
     */
    public double getWaitTime() {
        double totalWaitTime = 0.0;
        if (!adapters.isEmpty()) {
            AdapterIO[] ios = null;
            for (Iterator iterator = adapters.values().iterator(); iterator.hasNext();) {
                ios = (AdapterIO[]) iterator.next();
                if (ios != null && ios.length > 0) {
                    for (int i = 0; i < ios.length; i++) {
                        totalWaitTime+=ios[i].getTotalWaitTime();
                    }
                }
            }
        }
        return totalWaitTime;
    }

    /**
     * Compares each key with equals, which gives the same answer as containsKey; a null
     * adapterClass throws NullPointerException when the map is not empty.
     */
    public boolean hasAdapterType(String adapterClass) {
        boolean isIn = false;
        if (!adapters.isEmpty()) {
            for (Iterator iterator = adapters.keySet().iterator(); iterator.hasNext();) {
                if (adapterClass.equals((String) iterator.next())) {
                    isIn = true;
                    break;
                }
            }
        }
        return isIn;
    }

    /**
     * Closes the adapters before clearing so none is dropped while still registered; the map is
     * cleared even if closing reported a failure. Does nothing, not even logging, when the map is
     * empty.
     */
    public void clearAdapters() {
        if (!adapters.isEmpty()) {
            closeSpectrometers();
            adapters.clear();
            logger.info("Spectrometers closed and Adapters cleared");
        }
    }

    /**
     * Checks whether library DLLs required for various adapter types
     * are present in the library folder.
     *
     * @param names
     * @return true if all required libraries files are present.
     */
    public static boolean hasLibraries(String[] names) {
        // Starts false, so an empty names array reports false; otherwise the check stops at the
        // first missing file.
        boolean allFound = false;
        for (int x = 0; x < names.length; x++) {
            File f = new File(libraryDir + names[x]);
            allFound = f.exists();
            if (!allFound) {
                break;
            }
        }
        return allFound;
    }

    /**
     * The StellarNet directory must exist first; each listed file is then checked inside it,
     * stopping at the first missing one.
     */
    public static boolean hasSN_PY_Libraries() {
        boolean allFound = false;
        File f = new File(SN_PY_DIR);
        allFound = f.exists();
        if (allFound) {
            for (int x = 0; x < SN_PY_LIBRARIES.length; x++) {
                f = new File(SN_PY_DIR + SN_PY_LIBRARIES[x]);
                allFound = f.exists();
                if (!allFound) {
                    break;
                }
            }
        }
        return allFound;
    }

    /**
     * Looks for the FTDI driver DLL in the Windows system directory rather than in the library
     * folder.
     */
    public static boolean hasUSBLib_Semicon() {
        boolean allFound = false;
        String sysDir = UtilsLeo.getWindowsSystemDir();
        File f = new File(sysDir + File.separator + "ftd2xx.dll");
        allFound = f.exists();
        return allFound;

    }

    /**
     * Used for checking whether library DLLs needed for adapter
     * classes are present in the library folder or not
     *
     * @param adType
     * int specifying the type of adapter
     */
    public static boolean hasAdapterLibraries(int adType) {
        // Only types 0, 1 and 4 to 9 are checked; any other type, including 2 and 3, yields false.
        // Types 4 and 8 choose their 32-bit or 64-bit list through UtilsLeo.is64Bit, and type 1
        // also needs the system FTDI DLL.
        boolean hasLibraries = false;
        switch (adType) {
            case 0: {
                hasLibraries = hasLibraries(jarLibraries);
                break;
            }
            case 1: {
                hasLibraries = hasLibraries(SEMICONSOFT_LIBRARIES);
                hasLibraries = hasLibraries && hasUSBLib_Semicon();
                if (hasLibraries) {
                    logger.info("Semiconsoft USB libraries are installed");
                } else {
                    logger.info("Semiconsoft USB libraries are NOT installed");
                }
                break;
            }
            case 4: {
                if (!UtilsLeo.is64Bit()) {
                    hasLibraries = hasLibraries(dllLibraries);
                } else {
                    hasLibraries = hasLibraries(dll64Libraries);
                }
                break;
            }
            case 5: {
                hasLibraries = hasLibraries(BS_LIBRARIES);
                break;
            }
            case 6: {
                hasLibraries = hasLibraries(PHOTON_LIBRARIES);
                break;
            }
            case 7: {
                hasLibraries = hasLibraries(BWTEK_LIBRARIES);
                break;
            }
            case 8: {
                if (!UtilsLeo.is64Bit()) {
                    hasLibraries = hasLibraries(AVANTESU2_LIBRARIES);
                } else {
                    hasLibraries = hasLibraries(AVANTESU2_64_LIBRARIES);
                }
                break;
            }
            case 9: {
                hasLibraries = hasSN_PY_Libraries();
                if (hasLibraries) {
                    logger.info("StellarNet Python  libraries are installed");
                } else {
                    logger.info("StellarNet Python  libraries are NOT installed");
                }
                break;
            }
        }
        return hasLibraries;
    }

    //used to check whether system is 64 bit or not
    public static boolean is64bit() {
        boolean is64bit = false;
        if (System.getProperty("os.name").contains("Windows")) {
            // On Windows the presence of the ProgramFiles(x86) variable decides, which reflects
            // the operating system rather than the running JVM; elsewhere the answer is whether
            // os.arch contains 64.
            is64bit = (System.getenv("ProgramFiles(x86)") != null);
        } else {
            is64bit = (System.getProperty("os.arch").contains("64"));
        }
        return is64bit;
    }

    public boolean hasAdapters() {
        if (!adapters.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Instantiates through the public no-argument constructor; any failure is logged and yields
     * null, so callers must check the result.
     */
    private static AdapterIO newAdapterInstance(String classname) {
        AdapterIO adapterIO = null;
        try {
            adapterIO = (AdapterIO) Class.forName(classname).newInstance();
            if (adapterIO != null) {
                logger.info("New adapter: " + classname + " is created");
            }
        } catch (InstantiationException e1) {
            logger.error("Problem creating instance of the adapter: " + classname, e1);
        } catch (ClassNotFoundException e2) {
            logger.error("Following adapter class not found: " + classname, e2);
        } catch (IllegalAccessException e3) {
            logger.error("Access problem in instantiating adapter class: " + classname, e3);
        } catch (Exception e4) {
            logger.error("Problem connecting to spectrometer", e4);
        }
        return adapterIO;
    }

    /**
     * create a new instance of the adapter but don't initialize the channel
     *
     * @param adapterClass
     * @return
     */
    public AdapterIO createAdapterForName(String adapterClass) {
        AdapterIO adapterIO = null;
        try {
            // A blank class name falls back to lordano.io.OmniOOAdapter.
            if (StringUtils.isBlank(adapterClass)) {
                logger.warn("Invalid adapter class name: " + adapterClass + " using default adapter: "
                        + "lordano.io.OmniOOAdapter" + " instead");
                adapterClass = "lordano.io.OmniOOAdapter";
            }

            // Each new instance is appended to the array for its class; ArrayUtils.add on a null
            // array makes a one-element array, so the first adapter of a class needs no special
            // case.
            adapterIO = newAdapterInstance(adapterClass);
            if (adapterIO != null) {
                AdapterIO[] ios = null;
                if (!adapters.isEmpty()) {
                    if (adapters.containsKey(adapterClass)) {
                        ios = ((AdapterIO[]) adapters.get(adapterClass));
                    }
                }
                ios = (AdapterIO[]) ArrayUtils.add(ios, adapterIO);
                adapters.put(adapterClass, ios);
            }
        } catch (Throwable t) {
            //there might be link error while loading the dlls, so its better to handle the Throwable
            logger.error("Problem creating adapter", t);
        }
        // Null when the class could not be instantiated or a Throwable was caught.
        return adapterIO;
    }

    /**
     * find the existing Adapter or create a new one if necessary.  if creating a new one initialize the channel
     *
     * @param adapterClass
     * @param channelNumber
     * @param serialNum
     * @return
     */
    public AdapterIO getAdapter(String adapterClass, int channelNumber, String serialNum) {
        AdapterIO adapterIO = null;

        try {
            // Unlike createAdapterForName, a blank class name gets no default here, and the method
            // simply returns null.
            if (StringUtils.isNotBlank(adapterClass)) {
                AdapterIO[] ios = null;
                if (!adapters.isEmpty()) {
                    if (adapters.containsKey(adapterClass)) {
                        ios = ((AdapterIO[]) adapters.get(adapterClass));
                    }
                }
                // A match needs the same channel index, and also the same serial number unless
                // serialNum is blank; with a blank serial the first adapter on that channel is
                // taken.
                if (ios != null && ios.length > 0) {
                    for (int i = 0; i < ios.length; i++) {
                        AdapterIO adaptor = ios[i];
                        if (channelNumber == adaptor.getChannelIndex() && (StringUtils.isBlank(serialNum)
                                || serialNum.equals(adaptor.getSerialNumber()))) {
                            adapterIO = adaptor;
                            break;
                        }
                    }
                }
                if (adapterIO == null) {
                    // If createAdapterForName returned null, the call below throws
                    // NullPointerException, which reaches the inner catch with adapterIO already
                    // null and is rethrown.
                    adapterIO = createAdapterForName(adapterClass);
                    // The adapter is already registered before initSpecChannel runs, so it is
                    // taken out of the map again if initialization fails.
                    try {
                        adapterIO.initSpecChannel(serialNum, channelNumber);
                    } catch (Exception e) {
                        if (adapterIO != null) {
                            // removeElement yields an array without this instance; a class left
                            // with no adapters is removed from the map, so hasAdapterType and
                            // hasAdapters no longer report it.
                            AdapterIO[] registered = (AdapterIO[]) ArrayUtils.removeElement(
                                    (AdapterIO[]) adapters.get(adapterClass), adapterIO);
                            if (registered == null || registered.length == 0) {
                                adapters.remove(adapterClass);
                            } else {
                                adapters.put(adapterClass, registered);
                            }
                            adapterIO = null;
                        }
                        // Rethrowing passes the failure to the outer catch, which logs it, and the
                        // method then returns null.
                        throw e;
                    }

                }
            }

        } catch (Exception e) {
            logger.error("Problam initializing adapter", e);
        }

        return adapterIO;
    }

    public AdapterIO getAdapter(String adapterClass) {
        // Returns the first registered instance for the class, and creates and registers a single
        // uninitialized one only when the class has none; a blank name falls back to
        // lordano.io.OmniOOAdapter.
        AdapterIO adapterIO = null;
        try {
            if (StringUtils.isBlank(adapterClass)) {
                logger.warn("Invalid adapter class name: " + adapterClass + " using default adapter: "
                        + "lordano.io.OmniOOAdapter" + " instead");
                adapterClass = "lordano.io.OmniOOAdapter";
            }
            if (!adapters.isEmpty() && adapters.containsKey(adapterClass)) {
                AdapterIO[] ios = ((AdapterIO[]) adapters.get(adapterClass));
                // Always takes index 0, so when several adapters of one class are registered,
                // channel and serial number play no part here.
                adapterIO = ios[0];
            } else {
                try {
                    // Creates the adapter by reflection in the same way as newAdapterInstance,
                    // then registers it as a one-element array that becomes the only entry for its
                    // class.
                    adapterIO = (AdapterIO) Class.forName(adapterClass).newInstance();
                    if (adapterIO != null) {
                        AdapterIO[] ios = new AdapterIO[1];
                        ios[0] = adapterIO;
                        adapters.put(adapterClass, ios);
                        logger.info("New adapter: " + adapterClass + " is created");

                    }
                } catch (InstantiationException e1) {
                    logger.error("Problem creating instance of the adapter: " + adapterClass, e1);
                } catch (ClassNotFoundException e2) {
                    logger.error("Following adapter class not found: " + adapterClass, e2);
                } catch (IllegalAccessException e3) {
                    logger.error("Access problem in instantiating adapter class: " + adapterClass, e3);
                } catch (Exception e4) {
                    logger.error("Problem connecting to spectrometer", e4);
                }
            }
        } catch (Throwable t) {
            //there might be link error while loading the dlls, so its better to handle the Throwable
            logger.error("Problem creating adapter", t);
        }
        return adapterIO;
    }

    public boolean closeSpectrometers() {
        // Starts true, so an empty registry counts as all closed.
        boolean allClosed = true;
        if (!adapters.isEmpty()) {
            AdapterIO[] ios = null;
            AdapterIO specIO = null;
            try {
                for (Iterator iterator = adapters.values().iterator(); iterator.hasNext();) {
                    ios = (AdapterIO[]) iterator.next();
                    if (ios != null && ios.length > 0) {
                        for (int i = 0; i < ios.length; i++) {
                            specIO = ios[i];
                            // A Throwable from any adapter ends the loop, skips the remaining
                            // adapters and makes the method return false; the boolean returned by
                            // closeSpectrometer is not checked.
                            specIO.closeSpectrometer();
                        }
                    }
                }
            } catch (Throwable t) {
                //there might be link error while loading the DLLs, so its better to handle the Throwable
                logger.error("Problem closing spectrometer connections", t);
                allClosed = false;
            }
        }
        return allClosed;
    }

    public static void main(String[] args) {
        // Configures logging and then checks the type 0 jar libraries, discarding the result.
        Handler.instance().configureLog();
        hasAdapterLibraries(0);
    }

}
