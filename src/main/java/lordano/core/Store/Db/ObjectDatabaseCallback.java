package lordano.core.Store.Db;

/**
 * Told where each record is moved to during ObjectDatabaseFile.compact.
 */
public interface ObjectDatabaseCallback {

    /**
     * offset is the record's position in the compacted file; obj has already been passed through
     * the filter's filterDecode.
     */
    void compactNotify(long offset, Object obj);
}
