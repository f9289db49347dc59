package lordano.core.Store.Db;

import java.io.IOException;

/**
 * Walks the keys of a BTreeIndex in key order.
 */
public class BTreeIterator {

    private final BTreeIndex m_index;

    public BTreeIterator(BTreeIndex index) throws IOException, ClassNotFoundException {
        m_index = index;
    }

    /** @return the keys as Strings, in order; null when there is no index or no key */
    public String[] getStringKeys() {
        // Returns null, not an empty array, when there are no keys, so callers must check for
        // null.
        if (m_index == null || m_index.m_map.isEmpty()) return null;
        return m_index.m_map.keySet().stream().map(Object::toString).toArray(String[]::new);
    }
}
