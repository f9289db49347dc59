package lordano.core.Store.Db;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 *  Class for objects used as String keys in databases.
 */
public class StringKey extends OrderedObject {

    /**
     * Constructor
     * @param key   String value for the key
     */
    public StringKey(String key) {
        // A null key throws NullPointerException here.
        m_key = new String(key);
    }

    /**
     * Constructor
     */
    public StringKey() {
        m_key = new String();
    }

    @Override
    public int compareTo(OrderedObject value) {
        if (value instanceof StringKey) {
            StringKey tmpStringKey = (StringKey) value;
            // Leading and trailing whitespace is ignored, so " a" and "a" compare equal even
            // though toString differs.
            int tmpRval = m_key.trim().compareTo(tmpStringKey.m_key.trim());

            if (tmpRval == 0) {
                return 0;
            } else if (tmpRval < 0) {
                return -1;
            } else {
                return 1;
            }
        }
        // Keys of any other type return 99 rather than an ordering result.
        return 99;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // writeUTF uses modified UTF-8 and fails for keys longer than 65535 encoded bytes.
        out.writeUTF(m_key);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        m_key = in.readUTF();
    }

    @Override
    public String toString() {
        return m_key;
    }

    //***** Private Data *****//
    /** Value of the key (String) */
    private String m_key;
    /** Serialisation Version UID */
    static final private long serialVersionUID = 6164071449968854624L;
}
