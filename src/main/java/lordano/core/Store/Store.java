package lordano.core.Store;

/**
 * A keyed store of objects (ObjectStore: indexed database file, ZipStore: zip archive).
 * Methods returning int give 0 on success or a negative code; ERROR_LABEL[-code] describes it.
 */
public interface Store {

    /** Descriptions of the return codes, indexed by -code. */
    String[] ERROR_LABEL = {"No error", "Problem opening the store or other problem",
        "Input/output problem", "The store is read-only", "Record not found"};

    int open();

    int close();

    /**
     * commit makes pending write and remove calls permanent, and rollback discards them.
     */
    int commit();

    int rollback();

    int rename(String name);

    boolean isOpen();

    boolean isReadOnly();

    String getDirectory();

    String getName();

    /**
     * The result may be null when no key is available; ObjectStore returns null in that case.
     */
    String[] keys();

    boolean contains(String key);

    String getComment(String key);

    long lastModified(String key);

    Object getObject(String key);

    int write(String key, Object obj, String comment);

    int remove(String key);
}
