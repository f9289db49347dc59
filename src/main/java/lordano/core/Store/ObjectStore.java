package lordano.core.Store;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.Db.BTreeIndex;
import lordano.core.Store.Db.BTreeIterator;
import lordano.core.Store.Db.IndexedObjectDatabase;
import lordano.core.Store.Db.StringKey;
import lordano.core.Store.Db.ZipFilter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;

/**
 * Description: Basic single database (flat-file) <br>
 *
 */
public class ObjectStore
    implements lordano.core.Store.Store {
    /** logger */
    private static Category log = Category.getInstance(
            "lordano.core.Store.ObjectStore");

    /** default path for the flm.db database file. */
    public static String defaultDir = Constants.USER_DIR +
            File.separator + "db" + File.separator;

    /** file handler for the database file */
    private String path;

    /** the database itself */
    private IndexedObjectDatabase database;

    /** Index files */
    private String indexPath;

    /** File index */
    private BTreeIndex index;

    /** Container of the database entries */
    public HashMap m_entries;

    /** The access map. */
    private HashMap accessMap; // <key,Recordaccess>

    /**
     *
     * @param dbName Name of the database file
     * @param mode New/Old file
     * @param idxName Name of the index file
     * @throws IOException Problem creating database
     */
    public ObjectStore(String dbName, boolean mode, String idxName) throws
                                        IOException {
        // The paths are kept so that open() can build the database and the index again after
        // close().
        path = dbName;
        indexPath = idxName;

        // create database
        database = new lordano.core.Store.Db.IndexedObjectDatabase(dbName, mode);
        // The filter is assigned before the index is attached and before anything is read, and
        // open() does the same in the same order.
        database.assignFilter(new lordano.core.Store.Db.ZipFilter());
        try {
            // create index
            if (mode) { // create new file
                index = new BTreeIndex(idxName, 1, false);
            } else {
                index = new BTreeIndex(idxName);
            }
            database.attachIndex(index);
        } catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage());
        }

        // create container
        m_entries = new HashMap();

        // A new database starts with an empty access map. An existing one loads the map stored
        // under the key "index". If that map cannot be read, an empty map is used instead, and
        // keys() then lists every record.
        if (mode == true) { // new database
            accessMap = new HashMap();
        } else {
            if (loadAccessIndex() != 0) {
                accessMap = new HashMap();
            }
        }
    }

    /**
     * Load access index.
     *
     * @return 0 if loaded, -4 if not found, -2 on read problems
     */
    private int loadAccessIndex() {
        // The access map is stored as an ordinary record under the key "index", and it is the
        // first element read back. If open() fails, its code -1 is returned as is and the read is
        // skipped.
        int retval = 0;
        Vector v = null;
        try {
            // open if do not open
            if (!isOpen()) {
                retval = open();
            }
            // get record
            if (retval == 0) {
                if ( (v = database.read(new StringKey("index"), index)) != null &&
                    !v.isEmpty()) {
                    accessMap = (HashMap) v.firstElement();
                } else {
                    retval = -4;
                }
            }
        } catch (IOException ex) {
            retval = -2;
            log.error("Problem loading access index- everything will be public");
        } catch (ClassNotFoundException e) {
            retval = -2;
            log.error("Problem loading access index- everything will be public");
        }
        return retval;
    }

    /**
     * Delete all cached entries in the database. This is done to keep memory
     * requirements down. Will cause entry to be re-read from external storage.
     * Any modified records will need to be commited to file prior to calling this
     * method
     */
    public void clearCache() {
        // Dropping the cache also drops the pending states 1, 2 and 3, so those changes never
        // reach the file.
        if (m_entries != null && !m_entries.isEmpty()) {
            m_entries.clear();
        }
    }

    /**
     * Gets the requested access attribute.
     *
     * @param key to be tested
     * @param type the attribute type (10 owner, 11 level)
     * @return requested attribute
     */
    public String getRecordAttribute(String key, int type) {
        // "N/A" is returned for an unknown type, or when neither the access map nor a loadable
        // record knows the key.
        String attr = "N/A";
        DbRecord rec;
        // The access map is checked first. Falling back to the record loads that record into the
        // cache.
        RecordAccess ra = (RecordAccess) accessMap.get(key);
        switch (type) {
            case 10: // owner
                if (ra != null) {
                    attr = ra.m_owner;
                } else if ( (rec = getDbRecord(key)) != null) {
                    attr = rec.m_owner;
                }
                break;
            case 11: // access level
                if (ra != null) {
                    // An access level outside 0..1 makes this lookup throw
                    // ArrayIndexOutOfBoundsException.
                    attr = DbRecord.ACCESS_LABEL[ra.m_accessLevel];
                } else if ( (rec = getDbRecord(key)) != null) {
                    attr = DbRecord.ACCESS_LABEL[rec.m_access];
                }
                break;
            default:
        }
        return attr;
    }

    /**
     * Close the database file for processing. Any uncommitted changes will be lost
     * @return 0 all's well
     */
    public int close() {
        int retval = 0;
        try {
            if (database != null) {
                database.close();
                // The index is closed after the database. If database.close() throws, the index
                // stays open and -2 is returned.
                index.close();
            }
        } catch (IOException e) {
            log.error("Problem closing file", e);
            retval = -2;
        }
        return retval;
    }

    /**
     * Make changes to database permanent. This involves deleting old, modifying
     * altered entries and adding new entries.
     * @return 0 if no problems
     */
    public int commit() {
        // Records in state 1 or 3 are written and records in state 2 are removed. Records in state
        // 0 are skipped. Removed records stay in the cache with state 2; a later commit no longer
        // finds them in the index and skips them.
        int retval = 0;
        boolean indexChanged = false;
        try {
            DbRecord t;
            // write to database
            for (Iterator i = m_entries.entrySet().iterator(); i.hasNext(); ) {
                t = (DbRecord) ( (Map.Entry) i.next()).getValue();
                // commit modified (1) and new (3) records
                if (t.m_state == 1 ||
                    t.m_state == 3) {
                    StringKey[] key = {
                        new StringKey(t.m_name)};

                    // write object
                    t.m_state = 0;
                    // The state is reset before the write, so the stored copy is clean.
                    database.write(key, t);
                    // get back access record
                    RecordAccess ra = (RecordAccess) accessMap.get(t.m_name);
                    // access exists already
                    if (ra != null) {
                        ra.m_accessLevel = t.m_access;
                        ra.m_owner = t.m_owner;
                        ra.m_key = t.m_name;
                        indexChanged = true;
                    }

                } else if (t.m_state == 2) { // marked for removal
                    // A record marked for removal but never committed is not in the index, so
                    // nothing is removed.
                    if (contains(t.m_name)) { // items exists
                        database.remove(new StringKey(t.m_name), index);
                        accessMap.remove(t.m_name);
                        indexChanged = true;
                    }
                }
            }
            // save the index
            if (indexChanged) {
                StringKey[] key = {
                    new StringKey("index")};
                database.write(key, accessMap);
            }
        } catch (Exception e) {
            // Records written before the failure stay written, and no rollback happens here.
            log.error("Problem during commit", e);
            retval = -2;
        }

        return retval;
    }

    /**
     * Return true if the key exists in the database, otherwise false
     * @param key a unique identifier for a database entry
     * @return exists yes/no
     */
    public boolean contains(String key) {
        return index.containsKey(new StringKey(key));
    }

    /**
     * Load the record from the db file if it is not loaded yet.
     *
     * @param key the key
     * @return true if no errors. false if there are errors
     */
    private boolean ensureRecordLoaded(String key) {
        boolean success = true;
        // A cached record always wins over the file, so pending edits are what the getters return.
        if (! (m_entries.containsKey(key))) {
            if (readRecord(key) != 0) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Return the comment associated with a database entry
     * @param key a unique identifier for a database entry
     * @return the comment
     */
    public String getComment(String key) {
        String comment = "";
        // The comment is "" when the record cannot be loaded.
        if (ensureRecordLoaded(key)) {
            DbRecord t = (DbRecord) m_entries.get(key);
            comment = t.m_comment;
        }
        return comment;
    }

    /**
     *
     * @return the database directory
     */
    public String getDirectory() {
        return database.getDirectory();
    }

    /**
     *
     * @return the database name
     */
    public String getName() {
        return database.getName();
    }

    /**
     * Return an object stored in the database
     * @param key a unique identifier for a database entry
     * @return the object
     */
    public Object getObject(String key) {
        // The object is null when the record is missing or unreadable.
        Object obj = null;
        // load the record
        if (ensureRecordLoaded(key)) {
            DbRecord t = (DbRecord) m_entries.get(key);
            obj = t.m_object;
        }
        return obj;
    }

    /**
     * Gets the db record.
     *
     * @param key the key
     * @return the db record
     */
    public DbRecord getDbRecord(String key) {
        DbRecord t = null;
        if (ensureRecordLoaded(key)) {
            t = (DbRecord) m_entries.get(key);
        }
        return t;
    }

    /**
     * update the record.
     *
     * @param key the key
     */
    public void updateRecord(String key) {
        // Call this for changes made to a cached object in place. Without it, commit skips the
        // record because its state is still 0.
        DbRecord t = getDbRecord(key);
        if (t != null) {
            t.m_state = 1; // modified
        }
    }

    /**
     * Read a record from the db file.
     *
     * @param key the key
     * @return 0 if no errors. -1 open or index problem. -2 IO problem. -4 record not found.
     */
    protected int readRecord(String key) {
        int retval = 0;
        try {
            // open if do not open
            if (!isOpen()) {
                retval = open();
            }
            // get record
            Vector v;
            if ( (retval == 0) &&
                ( (v = database.read(new StringKey(key), index)) != null) &&
                !v.isEmpty()) {
                DbRecord t = (DbRecord) v.firstElement();
                // mark unchanged
                t.m_state = 0;
                m_entries.put(key, t);
            } else if (retval == 0) {
                retval = -4;
            }
        } catch (ClassNotFoundException e) {
            log.error("Index creation problem", e);
            retval = -1;
        } catch (IOException e) {
            log.error("IO exception reading object", e);
            retval = -2;
        }

        return retval;
    }

    /**
     *
     * @return true if the file is open- otherwise false
     */
    public boolean isOpen() {
        return database.isOpen();
    }

    /**
     *
     * @return true if the file does not support write access
     */
    public boolean isReadOnly() {
        // This depends only on registration, not on file permissions.
        boolean flag = true;
        if (Handler.instance().isRegisted()) {
            flag = false;
        }
        return flag;
    }

    /**
     * Return the keys of the database entries visible to the current user
     * @return the keys
     */
    public String[] keys() {
        String[] keys = null;

        try {
            BTreeIterator it = new BTreeIterator(index);

            // Access level 0 sees every key. Other users see only public records and their own,
            // and records without an access entry are hidden from them while the map is not empty.
            if (ConfigurationManager.instance().getAccessLevel() ==
                0) {
                keys = it.getStringKeys();
            } else {
                if (accessMap == null || accessMap.isEmpty()) {
                    keys = it.getStringKeys();
                } else {
                    // check for records in accessmap, add as needed
                    RecordAccess ra;

                    String currUser = ConfigurationManager.instance().
                        getProperty("name");

                    ArrayList al = new ArrayList();

                    for (Iterator iter = accessMap.entrySet().iterator();
                         iter.hasNext(); ) {
                        ra = (RecordAccess) ( (Map.Entry) iter.next()).getValue();
                        if (ra.m_accessLevel == 0 ||
                            ra.m_owner.equals(currUser)) {
                            al.add(ra.m_key);
                        }
                    }

                    // When nothing is visible, keys stays null, and so does the result after
                    // "index" is removed. Callers must allow for null.
                    if (!al.isEmpty()) {
                        keys = new String[al.size()];
                        al.toArray(keys);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            log.error("Index not correct type", e);
            keys = null;
        } catch (IOException e) {
            log.error("File is corrupted or filename is not correct", e);
            keys = null;
        }
        // the access record that commit writes under "index" is the store's own, not an entry
        return (String[]) org.apache.commons.lang.ArrayUtils.removeElement(keys, "index");
    }

    /**
     * Return the last modified time of an entry
     * @param key a unique identifier for a database entry
     * @return the last modified time in milliseconds
     */
    public long lastModified(String key) {
        long retval = 0;
        // The result is 0 when the record cannot be loaded.
        if (ensureRecordLoaded(key)) {
            DbRecord t = (DbRecord) m_entries.get(key);
            retval = t.lastModified;
        }
        return retval;
    }

    /**
     * Open the database file for processing
     * @return 0 if no problem
     */
    public int open() {
        int retval = 0;
        try {
            // Reopening always opens the existing files (mode false) and replaces the database and
            // index objects.
            if (!database.isOpen()) {
                database = new lordano.core.Store.Db.IndexedObjectDatabase(path, false);
                database.assignFilter(new lordano.core.Store.Db.ZipFilter());

                index = new BTreeIndex(indexPath);
                database.attachIndex(index);
            }
        } catch (Exception e) {
            log.error("Proiblem opening db", e);
            retval = -1;
        }
        return retval;
    }

    /**
     * Mark the database entry for delete. Change will not be made permanent until
     * "commit" is called
     * @param key a unique identifier for a database entry
     * @return 0 no problem or: -4 record could not be loaded. -1 other problem.
     */
    public int remove(String key) {
        int retval = -4; // key does not exist
        try {
            // Only records that can be loaded are marked, so commit finds them in the cache. The
            // file changes only when commit runs.
            if (ensureRecordLoaded(key)) {
                DbRecord t = (DbRecord) m_entries.get(key);
                // mark the state for removal
                t.m_state = 2;
                retval = 0;
            }
        } catch (Exception e) {
            log.error("Problem removing record orderly", e);
            retval = -1;
        }
        return retval;
    }

    /**
     * Rename the database file
     * @param newPath the new name
     * @return 0 no problem, -1 something bad happened
     */
    public int rename(String newPath) {
        int retval = 0;
        try {
            // Only the database file is renamed. The index file stays at indexPath.
            close();
            File f_old = new File(path);
            f_old.renameTo(new File(newPath));
            path = newPath;
            retval = open();
        } catch (Exception e) {
            log.error("Proiblem opening db", e);
            retval = -1;
        }
        return retval;
    }

    /**
     * Stop all the changes made since last commit. Note that the database is not
     * closed, so commits can still occur
     * @return 0 if no problems
     */
    public int rollback() {
        int retval = 0;
        DbRecord t;
        try {
            for (Iterator i = m_entries.entrySet().iterator(); i.hasNext(); ) {
                t = (DbRecord) ( (Map.Entry) i.next()).getValue();
                // New records are dropped together with the access entry that write() added.
                // Modified and removed records leave the cache, so the next read loads the stored
                // version.
                if (t.m_state == 3) { // new record- remove record access
                    accessMap.remove(t.m_name);
                }
                if (t.m_state != 0) {
                    i.remove(); // try to remove record
                }
            }
        } catch (Exception e) {
            log.error("Problem during rollback", e);
            retval = -2;
        }
        return retval;
    }

    /**
     * Sets the record access.
     *
     * @param key key
     * @param access access level
     * @return true, if successful
     */
    public boolean setRecordAccess(String key, int access) {
        DbRecord t = getDbRecord(key);
        if (t == null) {
            return false;
        }
        // The access map is updated only by commit, so rollback needs no undo here.
        t.m_access = access;
        t.m_state = 1; // modified
        return true;
    }

    /**
     * Add an entry to the database. Change will not be made permanent until
     * "commit" is called.
     *
     * @param key a unique identifier for a database entry
     * @param ob the object
     * @param comment the comment
     * @return always 0
     */
    public int write(String key, Object ob, String comment) {
        DbRecord t;
        // entry already exists
        if (contains(key)) {
            t = getDbRecord(key);
            // mark modified
            t.m_state = 1;
        } else { // new record
            // create new record
            t = new DbRecord(key);
            t.m_state = 3;
            // record was written by current user
            t.m_owner = ConfigurationManager.instance().
                getProperty("name");
            // add to data
            m_entries.put(key, t);

            // add to record access also
            accessMap.put(key, new RecordAccess(key, t.m_owner));
        }

        t.m_object = ob;
        // A null comment throws NullPointerException.
        t.m_comment = new String(comment);

        return 0;
    }

    /**
     * Test: build a new filmstack database and read the records back.
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // setup loging
        Handler.instance().configureLog();
        // Manual test that builds flm.db and flm.idx from the filmstack zip store and reads the
        // entries back.
        ConfigurationManager.instance().loadUserProfile("Admin_hw");

        // load all the filmstack names
        String[] rlst = lordano.core.Store.StoreFactory.getItems(
                1,
                "flm.zip");

        // create new db
        log.info("Prepare to create new db");
        ObjectStore m_fs_db = null;
        try {
            // With mode true, new database and index files are created under defaultDir.
            m_fs_db = new ObjectStore(defaultDir + "flm.db",
                                              true,
                    defaultDir + "flm.idx");
        } catch (IOException ex) {
            log.info("problem creating db");
            return;
        }
        log.info(" New db is created");

        // write content
        FilmStack m_fs;
        String m_fs_comment;
        int reslen = rlst.length;
        for (int kk = 0; kk < reslen; kk++) {
            m_fs = (FilmStack) lordano.core.Store.StoreFactory.getItem(
                    1,
                    rlst[kk]);

            m_fs_comment = (String) lordano.core.Store.StoreFactory.getRecordsAttribute(
                    1,
                    "comment",
                    rlst[kk]);
            m_fs_db.write(rlst[kk], (Object) m_fs, m_fs_comment);
        }

        // test commit
        log.info("All records are written in cache- now try to commit");
        m_fs_db.commit();

        String[] keys = m_fs_db.keys();
        log.info("get all the keys");
        // now extract some record
        int newlen = keys.length;
        log.info("old_keys= " + reslen + "  new keys= " + newlen);
        for (int kk = 0; kk < newlen; kk++) {
            m_fs = (FilmStack) m_fs_db.getObject(keys[kk]);
            log.info("retrieved record= " + keys[kk]);
        }

        // check item
        m_fs = (FilmStack) m_fs_db.getObject(keys[0]);
        log.info("Filmstack name= " + m_fs.getName());
        log.info("Filmstack comment= " + m_fs.getComment());

        // check reading back from db file
        log.info("Now deleting the cach to force reading back from the db");
        // Clearing the cache forces the following reads to go to the file.
        m_fs_db.m_entries.clear();
        log.info("Cache cleared, now trying to read again");

        m_fs = (FilmStack) m_fs_db.getObject("nit1100");
        log.info("Filmstack name= " + m_fs.getName());
        log.info("Filmstack comment= " + m_fs.getComment());

        // check again the data
        log.info("Now check all the filmstacks");
        for (int kk = 0; kk < keys.length; kk++) {
            m_fs = (FilmStack) m_fs_db.getObject(keys[kk]);
            log.info("Filmstack name= " + m_fs.getName());
            log.info("Filmstack comment= " + m_fs.getComment());
            log.info("Filmstack num layers= " + m_fs.getNumLayers());
        }

        // close
        m_fs_db.close();
    }
}
