package lordano.core.Store.Db;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 *  Class for objects used as Long keys in databases.
 */
public class LongKey extends OrderedObject {

    /**
     * Constuctor
     * @param longValue Long value for the key
     */
    public LongKey(long longValue) {
        // A null Long cannot be passed, so a key always holds a value.
        m_key = longValue;
    }

    /**
     * Constructor
     */
    public LongKey() {
        m_key = (long) 0;
    }

    @Override
    public int compareTo(OrderedObject value) {
        if (value instanceof LongKey) {
            LongKey tmpStringKey = (LongKey) value;
            long tmpRval = m_key - tmpStringKey.m_key;

            // The difference is reduced to -1, 0 or 1.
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
        out.writeLong(m_key);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        m_key = in.readLong();
    }

    /**
     * Return value as long
     * @return long value
     */
    public long longValue() {
        return m_key;
    }

    @Override
    public String toString() {
        return Long.toString(m_key);
    }

    @Override
    public int hashCode() {
        // Only the low 32 bits are kept, so 4294967297L hashes to 1.
        return (int) m_key;
    }

    //***** Private Data *****//
    /** Value of the key (long). */
    private long m_key;
    /** Serialisation Version UID */
    static final private long serialVersionUID = -8437204190548604018L;
}
