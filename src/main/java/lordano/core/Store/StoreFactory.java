package lordano.core.Store;

import java.io.File;

import lordano.core.Ellipsometry.FilmStack;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

/**
 * Holds one Store per kind in stores, indexed by MATERIAL, FILMSTACK and PROJECT. Every method
 * shares that slot, so opening another name replaces the store for all callers.
 */
public class StoreFactory {
    /**
     * The size 3 matches the three kind constants, and any other index throws.
     */
    private static Store[] stores = new Store[3];
    public static final int MATERIAL = 0;
    public static final int FILMSTACK = 1;
    public static final int PROJECT = 2;

    // labels used in the store selection dialogs
    private static String[] storeLabels = {"Material Store", "Filmstack Store",
	"Project Store"};

    // property ids of the store directories
    private static int[] directoryProps =
        {20, 22};

    // property ids of the default store file names
    private static int[] fileNameProps =
        {21, 23};

    /**
     * Reuses the slot's store when the name matches or the name is null. Otherwise it looks in the
     * kind's directory, then in the working directory, then asks the user. Only .zip files give a
     * store, which is put in the slot; anything else returns null. The user may be prompted.
     */
    private static Store resolveStore(int which, String name) {

        String realname = null;
        Store store = null;

	final TFProperties config = TFPropMgr.instance().getConfig(null);

        // obtain directory name
        String directory;
        // PROJECT uses a fixed directory, because directoryProps and fileNameProps hold entries
        // only for kinds 0 and 1.
        if(which == PROJECT)
            directory = Constants.USER_DIR + File.separator + "project";
        else
            directory = Constants.USER_DIR + File.separator +
                config.getProperty(directoryProps[which], false).getValue();

	// in case a name was passed (by user)
        if (name != null) {

            if(stores[which] == null) {

                // look in directory first
		File file = new File(directory, name);

		// if it was not found try the current working directory
		if(!file.exists()) {
		    file = new File(name);
		}

		// this will ask the user for actual location if store not found
		file = Handler.instance().checkFile(file, storeLabels[which] +
						    " Selector",
						    storeLabels[which]);

		// if the user returns a valid store file this is ok
                if(file != null) {
                    if(file.getName().endsWith(".zip")) {
                        store = new ZipStore(file);
                        stores[which] = store;
                    }
                }
		else {
		    // otherwise try to get a new store
		    file = Handler.instance().getFile(Constants.USER_DIR,
					      "Directory selector for new file",
					      null);
		    // make sure is directory and .zip ending
		    if (file != null) {
			if (file.isDirectory()) {
			    // The name is checked without the dot, so "mats" becomes "mats.zip" but "matszip"
			    // is kept as is.
			    if (!name.endsWith("zip")) {
				name = name + ".zip";
			    }
			    file.getPath();
			    file = new File(file.getPath(), name);

			    // create new one
			    store = new ZipStore(file);
			    stores[which] = store;
			}
		    }
		}
	    }
            else {
                // check I have a match if store already opened
                if(stores[which].getName().equals(name)) {
                    // A different name closes the current store first, so the slot is left empty
                    // if the new one cannot be resolved.
                    store = stores[which];
                } else {
                    // same logic as if store not there
                    closeStore(which);

    		    File file = new File(directory, name);
		    // if not found use the cwd
		    if (!file.exists()) {
			file = new File(name);
		    }

		    file = Handler.instance().checkFile(file,
						    storeLabels[which] +
						    " Selector",
						    storeLabels[which]);
                    if(file != null) {
                        if(file.getName().endsWith(".zip")) {
                            store = new ZipStore(file);
                            stores[which] = store;
                        }
                    }
                }
            }
        } else {

            // name null passed
            // return stores[which] if exists
            if(stores[which] != null) {
                store = stores[which];
            } else {

		// project case is different
		// other files in this directory
		// could get confused with real project
		if(which == PROJECT) {
		    // A fixed name is used so that other files in the project directory are not taken for
		    // the store.
		    realname = "Proj.zip";
		} else {
		    // get from system properties
		    realname = config.getProperty(fileNameProps[which], false).getValue();
		}

		// look in directory first
		File file = new File(directory, realname);

		// this will ask the user for actual location if store not found
		file = Handler.instance().checkFile(file, storeLabels[which] +
						    " Selector",
						    storeLabels[which]);

                // if the user returns a valid store file this is ok
                if(file != null) {
                    if(file.getName().endsWith(".zip")) {
                        store = new ZipStore(file);
                        stores[which] = store;
                    }
		}
            }
        }

	return store;
    }

    /**
     * The slot is emptied whatever close returns, and close's code is passed back.
     */
    public static int closeStore(int which) {

        int res = 0;
	if (null != stores[which]) {
	    res = stores[which].close();
	    stores[which] = null;
	}

	return res;
    }

    /**
     * The current slot is always dropped. A name not ending in .zip leaves the slot null, which is
     * returned, and a null name throws.
     */
    public static Store createStore(int which, String name) {

        // close my old reference if there was one
        if(stores[which] != null) {
            if(stores[which].isOpen()) {
                stores[which].close();
            }
            stores[which] = null;
        }

        // obtain directory name
        String directory;
        final TFProperties config = TFPropMgr.instance().getConfig(null);
        if(which == PROJECT)
            directory = Constants.USER_DIR + File.separator + "project";
        else
            directory = Constants.USER_DIR + File.separator +
                config.getProperty(directoryProps[which], false).getValue();

        File file = new File(directory, name);

        if(name.endsWith(".zip"))
            stores[which] = new ZipStore(file);

	return stores[which];
    }

    /**
     * Resolves when the slot is empty or holds another name, and opens only if the store is
     * closed. Returns true only when a store exists and open() gave 0.
     */
    public static boolean openStore(int which, String name) {

	// check it is not already opened
	boolean res = false;

        if((stores[which] == null) ||
           ((name != null) && (!(stores[which].getName()).equals(name)))) {
            stores[which] = resolveStore(which, name);
        }

	if (stores[which] != null) {
	    int result = 0;
	    if (!stores[which].isOpen()) {
		result = stores[which].open();
	    }

	    if (result == 0) {
		res = true;
	    }
	}

	return res;
    }

    public static boolean isStoreOpen(int which, String name) {

	boolean res = false;
	// check the stores corresponds to that name
	if (stores[which] != null) {
	    // A null name matches whatever store is in the slot.
	    if (name != null) {
		if (stores[which].getName().equals(name)) {
		    res = stores[which].isOpen();
		}
	    }
	    else {
		res = stores[which].isOpen();
	    }
	}

	return res;
    }


    /**
     * The check can resolve a store, and in doing so prompt the user and fill the slot.
     */
    public static boolean isStoreAvailable(int which, String name) {

	boolean found = false;
	// check the stores corresponds to that name
	if (stores[which] != null &&
	    (name == null || stores[which].getName().equals(name))) {
	    found = true;
	}
	else if ((resolveStore(which, name)) != null) {
	    found = true;
	}

	return found;
    }

    /**
     * "date" gives the time as a Long in ms and "comment" gives a String. Anything else, or an
     * empty slot, gives null. The store is not opened here.
     */
    public static Object getRecordsAttribute(int which, String attrib, String name) {

	Object res = null;
	Store cstore = stores[which];
	if (cstore != null) {
	    if (attrib.equals("date")) {
		res = new Long(cstore.lastModified(name));
	    }
	    else if (attrib.equals("comment")) {
		String str = cstore.getComment(name);
		res = str;
	    }
	}

	return res;
    }

    public static Object getStoreAttribute(int which, String attrib) {

	Object res = null;
	Store cstore = stores[which];
	if (cstore != null) {
	    if (attrib.equals("name")) {
		res = cstore.getName();
	    }
	    else if (attrib.equals("directory")) {
		res = cstore.getDirectory();
	    }
	}

	return res;
    }

    public static int renameStore(int which, String name) {
	// used to rename current one

	int res = -2;

	// -2 is returned when the slot is empty.
	if (stores[which] != null) {
	    res =  stores[which].rename(name);
	}

	return res;
    }

    public static boolean isReadOnlyStore(int which) {
	// The result is true when the slot is empty or the copy is not registered.
	boolean bres = true;
	Store cst = stores[which];
	if (cst != null) {
	    Handler hd = Handler.instance();
	    if (hd.isRegisted()) {
		bres = cst.isReadOnly();
	    }
	}

	return bres;
    }

    public static void closeStores() {
        for(int i = 0, length = stores.length; i < length; i++)
            closeStore(i);
    }

    public static int rollback(int which) {

	int res = -2;

	if (stores[which] != null){
	    res = stores[which].rollback();
	}

	return res;

    }

    public static int commit(int which) {

        int res = -2;

        if (stores[which] != null){
            res = stores[which].commit();
        }

	return res;
    }

    /**
     * The write is only staged, and the caller must call commit. The result is -2 when
     * unregistered or when the store cannot be opened.
     */
    public static int saveItem(int which, String name, Object data, String comment) {

	// if there is no registration id then issue a message
	int res;
	if (!(Handler.instance().isRegisted())) {
	    showEvaluationMessage(storeLabels[which]);
	    res = -2;
	}
	else {
	    res = -2;
	    if (openStore(which, null)) {
		res = stores[which].write(name, data, comment);
	    }
	}
	return res;
    }

    public static boolean containsItem(int which, String name) {

	if (stores[which] == null) {
            // This may prompt the user to locate the store.
            stores[which] = resolveStore(which, null);
	}
	boolean bres = stores[which] != null && stores[which].contains(name);
        return bres;
    }

    public static int removeItem(int which, String name) {

        int res = -2;
        Store file;

        // The store is neither resolved nor opened here, so an empty slot gives -2.
        if ((file = stores[which]) != null)
            res = file.remove(name);

        return res;
    }

    public static Object getItem(int which, String name) {

	// The store with the default name is opened, or the store already in the slot is reused.
	boolean isOpened = openStore(which, null);
	Object obj = null;
	if (isOpened) {
	    obj = stores[which].getObject(name);
	}
	return obj;
    }

    public static String[] getItems(int which, String rep_name) {

        String[] res = null;

	// Resolving fills the slot, possibly after prompting, before openStore opens it. The result is
	// null when the store cannot be opened or has no visible keys.
	resolveStore(which, rep_name);

	boolean isOpened = openStore(which, rep_name);
	if (isOpened) {
	    res = stores[which].keys();
	}

	return res;
    }

    /**
     * Writes and commits in one call. The result is -3 when unregistered, matching the read-only
     * code in Store.ERROR_LABEL.
     */
    public static int saveToStore(int which, Object f, String fil, String comment) {
	
	// if there is no registration id then issue a message
	int res;
	if (!(Handler.instance().isRegisted())) {
	    showEvaluationMessage(storeLabels[which]);
	    res = -3;
	}
	else {
	    try {
		// obtain a file handler if any
		if (stores[which] == null) {
		    stores[which] = resolveStore(which, null);
		}

		// open here
		openStore(which, null);
		// Any exception here, including one from an unresolved store, is rethrown as
		// ExcpWriteToStore.
		res = stores[which].write(fil, f, comment);
		if (res == 0) {
		    res = stores[which].commit();
		}
	    }
	    catch(Exception e) {
		throw new ExcpWriteToStore(
		    "StoreFactory::saveToStore:: Exception Writing ToStore");
	    }
	}

	return res;
    }

    /**
     * Shown whenever saving is attempted without registration.
     */
    private static void showEvaluationMessage(String lab) {
	// needs internationalization
	Handler.instance().popMessage(new String[] {
				      "You are Using Evaluation Copy of TFCompanion",
				      "Saving and Printing Functionality is Restricted",
				      "In Particular, Saving to " + lab,
				      "Is Disabled. If You Purchased TFCompanion",
				      "Please Select Help/Registration in the Main Menu",
				      "After Registration you will Receive the License Key",
				      "To Unlock Full Functionality of TFCompanion",
				      "For info please contact: contact@vendor.example"},
				      "Restricted Functionality, Evaluation",
				      "error");
	
    }

        /**
         * Manual test: registers if a registration is found, then saves a renamed copy of one
         * filmstack without committing.
         */
        public static void main(String[] args) {
        Handler.instance().configureLog();
        RegistryManager rgm = RegistryManager.instance();
        if (rgm.checkRegistration()){
            Registration reg = rgm.getRegistry();
            Handler.instance().setRegisted(true);
            Handler.instance().setRegistry(reg);
        }
        FilmStack fs = (FilmStack)getItem(FILMSTACK, "poly1000");
        fs.setName("poly10");

        saveItem(FILMSTACK,"poly10",fs, "comment" );

    }
}
