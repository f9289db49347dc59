package lordano.core.Store.Db;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * ObjectDatabaseFile whose records are found by key through attached BTreeIndexes.
 */
public class IndexedObjectDatabase extends ObjectDatabaseFile {

    private final ArrayList<BTreeIndex> m_indexes = new ArrayList<>();

    public IndexedObjectDatabase(String fileName, boolean deleteFile) throws IOException {
        super(fileName, deleteFile);
    }

    /** Attach an index; the i-th attached index takes the i-th key given to write. */
    public void attachIndex(BTreeIndex index) throws IOException, ClassNotFoundException {
        // Attach order matters: the i-th index receives keys[i] in write.
        m_indexes.add(index);
    }

    /**
     * Write an object under its keys, replacing a record stored before under the same key.
     * @param keys one key per attached index
     * @param obj Serializable object
     */
    public void write(StringKey[] keys, Object obj) throws IOException, ClassNotFoundException {
        // Old records under these keys are deleted first, so writeObject below can reuse their
        // space. More keys than attached indexes throws IndexOutOfBoundsException.
        for (int i = 0; i < keys.length; i++) {
            remove(keys[i], m_indexes.get(i));
        }
        // One record, several keys: every index gets this same offset. obj must be Serializable,
        // or the cast throws ClassCastException.
        long offset = writeObject((Serializable) obj);
        for (int i = 0; i < keys.length; i++) {
            m_indexes.get(i).put(keys[i], offset);
        }
    }

    /**
     * @return the objects stored under key in index (empty if none)
     */
    public Vector read(StringKey key, BTreeIndex index) throws IOException, ClassNotFoundException {
        Vector v = new Vector();
        Long offset = index.get(key);
        if (offset != null) {
            seek(offset);
            // Holds at most one object, because each key maps to a single offset.
            v.add(readObject());
        }
        return v;
    }

    /** Delete the record of key and drop the key from index. */
    public void remove(StringKey key, BTreeIndex index) throws IOException {
        Long offset = index.get(key);
        // A key not in the index leaves the file and the index unchanged.
        if (offset != null) {
            seek(offset);
            delete();
            index.remove(key);
        }
    }
}
