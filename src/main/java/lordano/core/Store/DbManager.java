package lordano.core.Store;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;

/**
 *@brief - Singleton class for Database management
 *
 *         It is responsible for creation/selection of database
 *         Mapping between letter designations of database
 *         and real databases as well as presentations of data
 *         in terms of objects.
 *         Basic interaction with application/user is supported
 * 
 *  General: All databases(stores) are assumed to be keyed.
 *           Object cannot be written in store without key 
 *           and key is a String value
 **/
public class DbManager {

  /**
   * Store type keys: each one picks the default file pair in resolvePaths and keys both the
   * open-store and path maps.
   */
  public static final String FILMSTACK = "Filmstack";
  public static final String MEAS_RECIPE = "Measurement_recipe";
  public static final String USER_CONFIG = "User_config";
  public static final String MEASUREMENT = "Measurement";
  public static final String MATERIAL = "Material";
  public static final String PROJECT = "Project";
  public static final String USERS = "User";
  public static final String CALC_RECIPE = "Calc_recipe";
  public static final String MAPPING_RECIPE = "Map_recipe";
  public static final String CALIBRATION_DATA = "Calibration";

  public static final String CALC_RECIPE_NAME = "crecipe";
  public static final String MAPPING_RECIPE_NAME = "maprecipe";
  public static final String CALIBRATION_NAME = "calibration";
  
  /**
   * Indices into the array from resolvePaths. Despite the names, index 0 holds the database file
   * path and index 1 the index file path.
   */
  public static final int STORE_DIRECTORY = 0;
  public static final int STORE_NAME = 1;
  public static final int STORE_STATUS = 2;

  /**
   * Attribute selectors for getRecordsAttribute. Owner and access are passed on unchanged to
   * ObjectStore.getRecordAttribute.
   */
  public static final int RECORD_DATE = 0;
  public static final int RECORD_COMMENT = 1;
  public static final int RECORD_OWNER = 10;
  public static final int RECORD_ACCESS = 11;
  
  public static final String DEFAULT_PROJECT = "DEFAULT";

  /**
   * Created lazily by instance(). The open-store and path maps live here, so every caller shares
   * one set of open stores.
   */
  private static DbManager sharedInstance;
  /**
   * Maps store type to its open Store. An entry exists only after openStore connected with both
   * files writable.
   */
  private Map stores = new HashMap();
  /**
   * Maps store type to the database file path the store was opened from. ensureOpen compares it
   * with the requested path.
   */
  private Map storePaths = new HashMap();
  static private Category log = Category.getInstance("lordano.core.Store.DbManager");

  
  /**
   *  Retuns singleton instance of DbManager
   */
  public static DbManager instance() {

    // The check is repeated inside the lock so two threads racing past the first check still
    // create only one instance.
    if (sharedInstance == null) {
      synchronized (DbManager.class) {
        if (sharedInstance == null) {
          sharedInstance = new DbManager();
        }
      }
    }

    return sharedInstance;
  }

  private DbManager() {}

  /**
   * Checks if the db is in use by this Db Manager
   * @param path
   * @return boolean
   */
  
  public boolean isDatabaseUsed(String path){
    // Returns true only on an exact string match with a registered database file path, so the same
    // file given by another path form does not match.
    if(this.storePaths.isEmpty()){
      return false;
    }

    boolean fFound=false;
    Collection values = this.storePaths.values();
    Iterator keyIt=values.iterator();
    while(keyIt.hasNext()){
      String nm=(String)keyIt.next();
      if(nm.equals(path)){
        fFound=true;
        break;
      }
    }
    return fFound;
  }

  /**
   *  Closes specified DB
   *
   * @brief Closes the store and removes DB from in-memory reference
   * @param dbType
   * @return int
   */
  public int closeStore(String dbType) {

    int res = 0;

    // Both map entries are dropped even when nothing was open, so a later ensureOpen always
    // reopens. Returns 0 when no store of this type was open, otherwise whatever close reports.
    Object currStore = stores.remove(dbType);
    storePaths.remove(dbType);

    if (currStore != null) {
      res = ( (ObjectStore) currStore).close();
    }
    return res;
  }

  /**
   * Create new DB with given type in specified location
   *
   * @param dbType
   * @param dbPath
   * @return boolean
   */
  public boolean createDB(String dbType, String dbPath) {

    boolean fResult = true;

    // Only element 0, the database file, is checked for existence. The index path is passed to
    // ObjectStore as the name.
    String[] resultPath = resolvePaths(dbType, dbPath);

    // check if such DB already exist
    File db = new File(resultPath[STORE_DIRECTORY]);

    if (db.exists()) {
      String[] creatingDBExists = {"DB you are trying to create - already exists:", (new File(resultPath[STORE_DIRECTORY])).getPath(), "If you proceed - current DB will be deleted", "And all data will be unrecoverable", "Do you want to proceed?"};
      int resultingIndex = Handler.instance().
          popConfirmDialog(creatingDBExists, "DB exists",
                           "YES_NO", 2);
      // Any answer but the first button (YES) returns false. Confirming deletes the existing
      // files so a new, empty database is created in their place.
      if (resultingIndex != 0) {
        fResult = false;
      }
      else if (!db.delete()) {
        fResult = false;
      }
      else {
        new File(resultPath[STORE_NAME]).delete();
      }
    }
    if (fResult) {
      try {
        // The true flag asks ObjectStore to create the files. The instance is not registered in
        // the maps, so the new database is opened again on first use.
        ObjectStore store = new ObjectStore(resultPath[STORE_DIRECTORY], true,
                                            resultPath[STORE_NAME]);

      }
      catch (IOException ex) {
        log.error("Problem creating DB", ex);
        fResult = false;
      }
    }

    return fResult;
  }

  /**
   * Check if store already exist or not
   *
   * @param dbType
   * @param dbPath
   * @return boolean
   */

  public boolean isStoreExist(String dbType, String dbPath) {

    boolean fResult = false;

    String[] resultPath = resolvePaths(dbType, dbPath);

    File dbDir = new File(resultPath[STORE_DIRECTORY]);
    File dbName = new File(resultPath[STORE_NAME]);

    // Both the database file and its index must exist. A missing index alone reports false.
    if (dbDir.exists() && dbName.exists()) {
      fResult = true;
    }

    return fResult;
  }

  /**
   * Resolves database and index paths.
   * If no path is presented the default ones for the
   * database type are used
   *
   * @param dbType
   * @param dbPath
   * @return String[]
   */
  private static String[] resolvePaths(String dbType, String dbPath) {

    String[] outPaths = new String[2];

    String dbDir = new String(ObjectStore.defaultDir);
    String dbName = null;
    String dbIdx = null;

    if (dbPath != null) {
      String name = new String(dbPath);
      // The index path is the database path with its last extension replaced. For example
      // "data/flm.db" gives "data/flm.idx". A path with no "." keeps the whole path and gets
      // ".idx" appended.
      int dot = name.lastIndexOf(".");
      if (dot >= 0) {
        name = name.substring(0, dot);
      }

      dbName = dbPath;
      dbIdx = name + ".idx";
    }
    else { // Set database name and index name for the db
      // Default names are the default directory plus a per-type file name. An unknown type leaves
      // both entries equal to the bare default directory.
      dbName = new String(ObjectStore.defaultDir);
      dbIdx = new String(ObjectStore.defaultDir);

      if (dbType.equals(FILMSTACK)) {
        dbName = dbName + "flm.db";
        dbIdx = dbIdx + "flm.idx";
      }
      else if (dbType.equals(MEAS_RECIPE)) {
        dbName = dbName + "mrecipe.db";
        dbIdx = dbIdx + "mrecipe.idx";
      }
      else if (dbType.equals(USER_CONFIG)) {
        dbName = dbName + "uconfig.db";
        dbIdx = dbIdx + "uconfig.idx";
      }
      else if (dbType.equals(MEASUREMENT)) {
        dbName = dbName + "mes.db";
        dbIdx = dbIdx + "mes.idx";
      }
      else if (dbType.equals(MATERIAL)) {
        dbName = dbName + "materials.db";
        dbIdx = dbIdx + "materials.idx";
      }
      else if (dbType.equals(PROJECT)) {
        dbName = dbName + "project.db";
        dbIdx = dbIdx + "project.idx";
      }
      else if (dbType.equals(USERS)) {
        dbName = dbName + "users.db";
        dbIdx = dbIdx + "users.idx";
      }
      else if (dbType.equals(CALC_RECIPE)) {
        dbName = dbName + "crecipe.db";
        dbIdx = dbIdx + "crecipe.idx";
      }
      else if (dbType.equals(MAPPING_RECIPE)) {
        dbName = dbName + "maprecipe.db";
        dbIdx = dbIdx + "maprecipe.idx";
      }
      else if (dbType.equals(CALIBRATION_DATA)) {
        dbName = dbName + "calibration.db";
        dbIdx = dbIdx + "calibration.idx";
      }
    }
    outPaths[STORE_DIRECTORY] = dbName;
    outPaths[STORE_NAME] = dbIdx;

    return outPaths;
  }

  /**
   * Loads specified database.
   * If DB cannot be found popups GUI for selection
   *
   * @param dbType
   * @param dbPath
   * @return int
   */
  private int openStore(String dbType, String dbPath) {

    // 0 means registered or handed to a nested call, -4 means the index file is missing and -2
    // means the connection failed.
    int status = 0;
    boolean isCreateFromCall = false;
    boolean isPermissionsProper=true;

    String[] resultPath = resolvePaths(dbType, dbPath);

    // we require DB and Idx files exist and accessible
    if (!( (new File(resultPath[STORE_DIRECTORY])).exists())) {

      String[] cannotFindDbAtLocation = {"Cannot find the database in the following location:", dbPath, "You will be prompted to select database file"};

      Handler.instance().popMessage(cannotFindDbAtLocation,
                                    "Selection of database location",
                                    "warning");

      File db = Handler.instance().getFile(ObjectStore.defaultDir,
                                           "Selecting database", 
                                           "db");

      // if user changed the DB -- we load it
      if (db != null) {
        dbPath = db.getPath();
        // The nested call's status is not propagated. This call returns 0 and skips the later
        // checks through isCreateFromCall.
        openStore(dbType, dbPath);
        // The flag skips the index, permission and connect steps below, because the nested call
        // already did them for the chosen file.
        isCreateFromCall = true; // elevate the flag to avoid idx check (new idx will be specified)

      }
      else { // User didn't specify DB -- means canceled selection -- unknown status of DB
        String[] creatingDbQuestionAtLocation = {"Database was not found. Would you like to create new database?",
                                                (new StringBuilder(
            "The DB location will be ")).append(resultPath[STORE_DIRECTORY]).
                                                toString()};

        String[] createNewOption = {"Create new DB", "Cancel"};

        int resultingIndex = Handler.instance().
            popOptionDialog(creatingDbQuestionAtLocation, "Create New DB",
                            "info", createNewOption,
                            createNewOption[0]);

        if (resultingIndex == 0) {
          // createDB is called with the default database file path, so the nested open resolves
          // the matching default index.
          if (createDB(dbType, resultPath[STORE_DIRECTORY])) {
            openStore(dbType, resultPath[STORE_DIRECTORY]);
            isCreateFromCall = true;
          }
        }
      }
    }

    // if db was opened by the nested call the idx check is omitted
    if (!isCreateFromCall) {
      // The index is looked up only next to the database, at the name derived in resolvePaths.
      if (!( (new File(resultPath[STORE_NAME])).exists())) {
        // we cannot find proper idx location -
        String[] idxCannotFind = {"Cannot find the database index at the following location:",
                                 dbPath,
                                 "Index is expected in the same directory as " +
                                 "the database",
                                 "Please copy index file manually in the database directory",
                                 "Index file has the same name as respective DB and has .idx extesion"};

        Handler.instance().popMessage(idxCannotFind,
                                      "Problem locating DB index file",
                                      "error");

        status = -4;
      }
    }

    if ((status == 0) && (!isCreateFromCall)) {
      File fileDb=new File(resultPath[STORE_DIRECTORY]);
      File fileIdx=new File(resultPath[STORE_NAME]);

      // With read-only files, status stays 0 but nothing is registered. Callers then find no store
      // and return their "not found" values.
      if (!fileDb.canWrite() || !fileIdx.canWrite()){
        isPermissionsProper=false;

        String[] pathsParsed={
            "It appears that files: "+fileDb.getName()+" or-and "+fileIdx.getName(),
            "Are READ-ONLY, database file cannot be used with this attribute",
            "Please close the application and change files attributes to READ-WRITE"
        };

        Handler.instance().popMessage(pathsParsed,
                                      "READ-ONLY files",
                                      "warning");



      }

    }

    // we have both paths -- database and idx -- connect to db from these paths
    if ((status == 0) && (!isCreateFromCall) && (isPermissionsProper)) {

      ObjectStore store;
      try {
        store = new ObjectStore(resultPath[STORE_DIRECTORY], false,
                                resultPath[STORE_NAME]);

        // Store and path are registered together. ensureOpen relies on both entries being present.
        stores.put(dbType, store);
        storePaths.put(dbType, resultPath[STORE_DIRECTORY]);

      }
      catch (IOException ex) {
        log.error("Problem connecting to database", ex);
        status = -2;
      }

    }
    return status;

  }

  /**
   *  Ensures that DB of given type is open and loaded.
   **/

  private int ensureOpen(String dbType, String dbPath, boolean isItForced) {
    int res = 0;
    boolean isStoreOk = true;

    // check if store exist and in the proper configuration
    if (stores.isEmpty()) {
      isStoreOk = false;
    }
    else {
     
      if(stores.get(dbType) == null) {
        isStoreOk = false;
      }
      
      else if(storePaths.get(dbType) == null){
        isStoreOk = false;
      } 
      else if((dbPath != null) &&
          !((String) storePaths.get(dbType)).equals(dbPath)) {
        isStoreOk = false;
      }
      else if ((dbPath != null) &&
          ( ((String)storePaths.get(dbType)).equals(dbPath))) { //taking care of the DB paths
        isStoreOk=true;
      }
      
    }
    if (!isStoreOk) {
      // db is not open or its path has changed
      closeStore(dbType);

      // Resolving again turns a null path into the type's default database file, and openStore
      // resolves that file again to derive the index.
      String[] resultPath = resolvePaths(dbType, dbPath);
 
      try {
        res = openStore(dbType, resultPath[STORE_DIRECTORY]);
      }
      catch (Exception ex) {
        // Catches runtime exceptions such as the substring failure on a path without an extension
        // and reports them as -2.
        log.error("Problem loading db", ex);
        res = -2;
      }

    }
    return res;
  }

  /**
   * Verify the store type and database name is consistent.
   * Correctness of the DB is verifying when connecting to the database
   * This check only find out if the specified DB is good or not.
   *
   * @param dbType
   * @param dbPath
   * @return boolean
   */
  public boolean isStoreValid(String dbType, String dbPath) {
    boolean fResult = true;

    int status = 0;
    // A non-zero status covers missing files, a missing index, a failed connect and a cancelled
    // selection. Read-only files give 0 and pass as valid.
    status = ensureOpen(dbType, dbPath, false);

    if (status != 0) {
      //verify store existence before proceeding
      fResult = false;
      String[] unableOpenDbQuestionAtLocation = {"The " + dbType + " at " +
                                                dbPath,
                                                "Can NOT be Opened, ",
                                                "It may be Corrupted or it is an old version",
                                                "You can create a new, empty database",
                                                "Do you want to create new database?"};
      String[] createNewOption = {"Create DB", "Cancel"};
      int resultingIndex = Handler.instance().
          popOptionDialog(unableOpenDbQuestionAtLocation, "Database problem",
                          "warning", createNewOption,
                          createNewOption[1]);
      if (resultingIndex == 0) {
        // A true result here means createDB created the database, replacing an existing one if
        // the user confirmed.
        if (createDB(dbType, dbPath)) {
          fResult = true;
        }
      }
    }
    return fResult;
  }

  /**
   * Return string array with index names of database
   *
   * @param dbType
   * @return String[]
   */
  public String[] getItems(String dbType, String dbPath) {

    Store store;

    int status = ensureOpen(dbType, dbPath, false);

    if (status != 0) {
      // null means the store could not be opened or was not registered, for example because its
      // files are read-only.
      return null; //-->
    }

    store = (Store) stores.get(dbType);

    if (store == null) {
      return null; //-->
    }

    return store.keys();
  }

  /**
   * Returns a clone for film stacks, materials and measurements, so a caller's edits do not reach
   * the object the store returned. Other types are returned as is. Any failure, including a cast
   * failure, yields null.
   */
  private static Object cloneValue(String dbType, Object obj) {

    Object result = null;
    try {
      // wrap cloning operations. it may not found - if not - return null
      if (dbType.equals(FILMSTACK)) {
        result = ( (FilmStack) obj).clone();
      }
      else if (dbType.equals(MATERIAL)) {
        result = ( (Material) obj).clone();
      }
      else if (dbType.equals(MEASUREMENT)) {
        result = ( (MeasurementData) obj).clone();
      }
      else { // assume to be string type
        result = obj;
      }

    }
    catch (CloneNotSupportedException ex) {
      log.error("Problem cloning return object", ex);
    }
    catch (Exception ex) {
      log.error("Problem clonning return object", ex);
    }
    return result;

  }

  /**
   * Retrieves object from store by specified key
   *
   * @param dbType
   * @param objId
   * @return Object
   */
  public Object getItem(String dbType, String objId) {
    Store store;

    // A null path reuses whatever store of this type is open, or opens the default file.
    int status = ensureOpen(dbType, null, false);
    if (status != 0) {
      return null; //-->
    }

    store = (Store) stores.get(dbType);

    if (store == null) {
      return null; //-->
    }

    Object result = store.getObject(objId);

    // Clone failure and a missing key both give null and the same "not found" warning.
    result = cloneValue(dbType, result);

    if (result == null) {
      // object cannot be found in the base
      String[] cannotFindObject = {"Can NOT find Record: " + objId,
                                  "In the " + dbType + " Database",
                                  null};

      Handler.instance().popMessage(cannotFindObject,
                                    "Record was NOT found",
                                    "warning");
    }

    return result;
  }

  /**
   * Retrieves record from store by specified key
   *
   * @param dbType
   * @param objId
   * @return DbRecord
   */
  public DbRecord getRecord(String dbType, String objId) {
    Store store;

    // Stays null for non-ObjectStore stores, for a missing record and when the store cannot be
    // opened.
    DbRecord result = null;

    int status = ensureOpen(dbType, null, false);
    if (status != 0) {
      return null; //-->
    }

    store = (Store) stores.get(dbType);

    if (store == null) {
      return null; //-->
    }

    if (store instanceof ObjectStore) {

      ObjectStore objStore = (ObjectStore) store;
      result = objStore.getDbRecord(objId);

    }

    return result;
  }

  /**
   * Removes the object from the store
   *
   * @param dbType
   * @param objId
   * @return int
   */
  public int removeItem(String dbType, String objId) {

    Store store;
    // -2 is returned when no store could be opened. The store's own result is returned otherwise.
    int result = -2;

    int status = ensureOpen(dbType, null, false);
    if (status != 0) {
      return result; //-->
    }

    store = (Store) stores.get(dbType);

    if (store == null) {
      return result; //-->
    }

    result = store.remove(objId);
    return result;
  }

  /**
   *  Checks if the item with given key is in the store or not
   *
   *  @param stringKey
   *  @return boolean
   */
  public boolean containsItem(String dbType, String stringKey) {
    Store store;
    boolean fResult = false;

    int status = - 1;

    status = ensureOpen(dbType, null, false);

    if (status != 0) {
      return false;
    }

    store = (Store) stores.get(dbType);

    if (store == null) {
      return false;
    }

    fResult = store.contains(stringKey);

    return fResult;
  }

  /**
   * Saves object in the specificed DataBase using given key
   *
   * @param dbType
   * @param objId
   * @param objToSave
   * @return int
   */
  public int saveItem(String dbType, String objId, Object objToSave, String commentToSave) {

    Store store;
    int operationResult = -2;

    operationResult = ensureOpen(dbType, null, false);
    if (operationResult != 0) {
      return operationResult;
    }

    store = (Store) stores.get(dbType);
    if (store == null) {
      return -2; //-->
    }
    // A read-only store rejects writes with -3, except for measurement recipes, which are written
    // even when read-only.
    if ((store == null) || (store.isReadOnly() && !dbType.equals(DbManager.MEAS_RECIPE))) {
      if (store != null && store.isReadOnly()) {
        operationResult = -3;

        String[] restrictedDBQuestionAtLocation = {
            "The database is READ-ONLY, adding of new records is not allowed",
            "You are Using a Copy of TFCompanion with restrictions",
            "If You have Purchased a copy of TFCompanion",
            "Please Select Help/Registration in the Main Menu",
            "After Registration you will Receive the License Key",
            "To Unlock Full Functionality of TFCompanion",
            "For info please contact: info@vendor.example"
        };

        Handler.instance().popMessage(restrictedDBQuestionAtLocation,
                                      "Restricted Functionality, Evaluation",
                                      "error");
      }
      return operationResult;
    }

    // write only stages the change. It is persisted by commit(dbType) and discarded by
    // rollback(dbType).
    operationResult = store.write(objId, objToSave, commentToSave);

    return operationResult;
  }

  /**
   * Commits changes to specified database
   *
   * @param dbType
   * @return int
   */
  public int commit(String dbType) {
    int result = -2;
    Store store;

    result = ensureOpen(dbType, null, false);
    if (result != 0) {
      return result; //-->
    }

    store = (Store) stores.get(dbType);
    if (store != null) {
      // The store's own return value is passed through. Callers such as migration treat non-zero
      // as failure.
      result = store.commit();
    }
    else { //store is not even open -- it cannot have changes
      result = 0;
    }
    return result;
  }

  /**
   * Rools back changes in the specified database
   *
   * @param dbType
   * @return int
   */
  public int rollback(String dbType) {
    int result = -2;

    Store store;

    result = ensureOpen(dbType, null, false);

    if (result != 0) {
      return result; //-->
    }

    store = (Store) stores.get(dbType);
    if (store != null) {
      result = store.rollback();
    }
    else { //store is not even open -- it cannot have changes
      result = 0;
    }
    return result;
  }

  /**
   * Used When Changing User. Closes all stores
   */
  public void closeStores() {
    // Each store is closed before the map is cleared, so their files are released before a
    // different user's stores open.
    if (stores != null && !stores.isEmpty()) {
      Iterator it = stores.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry element = (Map.Entry) it.next();
        Store st = (Store) element.getValue();
        st.close();
      }
      stores.clear();
    }
  }

  public String getStoreAttribute(String dbType, int attribute) {
    // An empty string is returned when the store cannot be opened or the attribute code is
    // unknown.
    String res = "";
    Store store;

    int result = ensureOpen(dbType, null, false);

    if (result != 0) {
      return res; //-->
    }

    store = (Store) stores.get(dbType);
    if (store != null) {
      switch (attribute) {
        case STORE_DIRECTORY:
          res = store.getDirectory();
          break;
        case STORE_NAME:
          res = store.getName();
          break;
        case STORE_STATUS:
          // The status reflects the application's registration state, not the store's file
          // permissions.
          if (Handler.instance().isRegisted()) {
            res = "R/W";
          }
          else {
            res = "Read-only";
          }
          break;
        default:
          break;
      } //switch
    }
    return res;
  }

  /**
   * Returns some attribute of the database record
   *
   * @return Object
   **/
  public Object getRecordsAttribute(String dbType, String objId, int
                                    attribute) {
    // The result type depends on the attribute: a Date for RECORD_DATE, otherwise what the store
    // returns. A missing store or key gives "".
    Object res = "";

    Store store;

    int result = ensureOpen(dbType, null, false);

    if (result != 0) {
      return res;
    }

    store = (Store) stores.get(dbType);

    if (store == null) {
      return res;
    }

    boolean fResult = store.contains(objId);

    if (!fResult) {
      return res;
    }

    switch (attribute) {
      case RECORD_DATE:
        // lastModified is taken as epoch milliseconds, as the Date(long) constructor expects.
        res = new Date(store.lastModified(objId));
        break;
      case RECORD_COMMENT:
        res = store.getComment(objId);
        break;
      case RECORD_OWNER:
        if (store instanceof ObjectStore) {
          res = ( (ObjectStore) store).getRecordAttribute(objId, RECORD_OWNER);
        }
        break;
      case RECORD_ACCESS:
        if (store instanceof ObjectStore) {
          res = ( (ObjectStore) store).getRecordAttribute(objId, RECORD_ACCESS);
        }
        break;
      default:
        break;
    }

    return res;
  }

  public static void main(String[] args) {

    Handler.instance().configureLog();

    ConfigurationManager.instance().loadUserProfile("Admin_hw");

    DbManager dmgr = DbManager.instance();

    String dbType = DbManager.MEAS_RECIPE;
    log.info("Creating Mes. recipe DB");
    dmgr.createDB(dbType, null);
  }

}
