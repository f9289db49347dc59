package lordano.core.Store.Db;

/**
 * Transforms records on their way to and from the database file (compression, encryption).
 */
public interface RecordFilter {

    /** @return the object to store in place of obj */
    Object filterEncode(Object obj);

    /** @return the original object of a stored one */
    Object filterDecode(Object obj);
}
