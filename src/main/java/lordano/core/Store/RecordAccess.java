package lordano.core.Store;

import java.io.Serializable;

/**
 * Owner and access level of a record, kept in the access map that ObjectStore stores under "index".
 */
class RecordAccess implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is repeated here so that keys() can list visible records from the map values alone.
     */
    String m_key;
    String m_owner;
    /** index into DbRecord.ACCESS_LABEL */
    int m_accessLevel;

    RecordAccess(String key, String owner) {
        m_key = key;
        m_owner = owner;
    }
}
