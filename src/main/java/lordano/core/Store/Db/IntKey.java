package lordano.core.Store.Db;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 *  Class for objects used as Integer keys in databases.
 */
public class IntKey extends OrderedObject {

    /**
     * Constructor
     * @param key Integer value
     */
    public IntKey(int key) {
        m_key = key;
    }

    /**
     * Constructor
     */
    public IntKey() {
        // Externalizable needs a public no-argument constructor to create the key before
        // readExternal fills it.
        m_key = 0;
    }

    @Override
    public int compareTo(OrderedObject value) {
        if (value instanceof IntKey) {
            IntKey tmpStringKey = (IntKey) value;
            // The result is normalised to -1, 0 or 1, as OrderedObject specifies.
            int tmpRval = Integer.compare(m_key, tmpStringKey.m_key);

            if (tmpRval == 0) {
                return 0;
            } else if (tmpRval < 0) {
                return -1;
            } else {
                return 1;
            }
        }
        // A key of any other kind compares as 99, the value OrderedObject gives for keys of
        // different kinds.
        return 99;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Stored as a single int; readExternal must read back exactly this.
        out.writeInt(m_key);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        m_key = in.readInt();
    }

    /**
     * Return value as int
     * @return int value
     */
    public int intValue() {
        return m_key;
    }

    @Override
    public String toString() {
        return Integer.toString(m_key);
    }

    @Override
    public int hashCode() {
        return m_key;
    }

    //***** Private Data *****//
    /** Value of the key (int). */
    private int m_key;
    /** Serialisation Version UID */
    static final private long serialVersionUID = -5237517752847703172L;
}
