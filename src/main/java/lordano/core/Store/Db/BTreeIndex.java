package lordano.core.Store.Db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sorted index of an IndexedObjectDatabase: key to record offset. Held in memory in key order
 * and written to its own file after each change.
 */
public class BTreeIndex {

    /** key (OrderedObject) to record offset */
    final TreeMap<OrderedObject, Long> m_map = new TreeMap<>((a, b) -> a.compareTo(b));
    /**
     * m_order is only stored and written back to the file; the map's key order comes from the
     * comparator, not from it.
     */
    private final String m_fileName;
    private int m_order;

    /**
     * Open an existing index file.
     * @param fileName index file
     */
    public BTreeIndex(String fileName) throws IOException, ClassNotFoundException {
        m_fileName = fileName;
        // File layout: order as int, entry count as int, then one serialized key and one long
        // offset per entry, as save() writes them.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
            m_order = in.readInt();
            // Counts down from the stored entry count; a count of zero or less leaves the map
            // empty.
            for (int n = in.readInt(); n > 0; n--) {
                OrderedObject key = (OrderedObject) in.readObject();
                m_map.put(key, in.readLong());
            }
        }
    }

    /**
     * Start a new, empty index; the file is (re)written at once.
     * @param fileName index file
     * @param order order of the tree, kept in the file
     * @param deleteFile delete an existing file first
     */
    public BTreeIndex(String fileName, int order, boolean deleteFile) throws IOException {
        m_fileName = fileName;
        m_order = order;
        if (deleteFile) {
            new File(fileName).delete();
        }
        // Writes the empty index at once, so the file exists and the one-argument constructor can
        // reopen it.
        save();
    }

    /** @return true if the key is in the index */
    public boolean containsKey(OrderedObject key) {
        return m_map.containsKey(key);
    }

    /** @return offset of the record of key, or null */
    Long get(OrderedObject key) {
        return m_map.get(key);
    }

    /**
     * A key already present takes the new offset. Every change rewrites the whole file, so the
     * cost grows with the number of keys.
     */
    void put(OrderedObject key, long offset) throws IOException {
        m_map.put(key, offset);
        save();
    }

    void remove(OrderedObject key) throws IOException {
        m_map.remove(key);
        save();
    }

    private void save() throws IOException {
        // Opening the stream truncates the old file before the new contents are written.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_fileName))) {
            out.writeInt(m_order);
            out.writeInt(m_map.size());
            for (Map.Entry<OrderedObject, Long> e : m_map.entrySet()) {
                out.writeObject(e.getKey());
                out.writeLong(e.getValue());
            }
        }
    }

    /** Write the index to its file. */
    public void close() throws IOException {
        save();
    }
}
