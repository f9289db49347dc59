package lordano.core.Store;

import java.io.Serializable;

/**
 * One record of an ObjectStore: the stored object with its name, comment, owner and access level.
 */
public class DbRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Labels of the access levels, indexed by m_access (0 public, 1 private to the owner). */
    public static final String[] ACCESS_LABEL = {"Public", "Private"};

    /** 0 clean, 1 modified, 2 marked for removal, 3 new. */
    public int m_state;
    public String m_name;
    public String m_owner;
    /**
     * This value indexes ACCESS_LABEL, so anything outside 0..1 makes the label lookup throw.
     */
    public int m_access;
    public String m_comment = "";
    public Object m_object;
    /** time of creation or last edit, ms since the epoch */
    public long lastModified = System.currentTimeMillis();

    /**
     * A new record starts with state 0, access 0 (public) and a null owner. Callers set m_state
     * and m_owner.
     */
    public DbRecord(String name) {
        m_name = name;
    }
}
