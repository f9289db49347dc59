package lordano.core.Store.Db;

import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * This class implements an Object Database using the RandomAccessFile and the
 * serialisation mechanisums subsequently the underlying datafile can have no 
 * gatuarnteed format. Thus although there is a rewind() and skip() 
 * method access to the database is achiefed using byte offsets into the file.
 *
 * The file starts with a long holding the offset of the first deleted record.
 * Each record has a header of a status byte, the object length (int), the
 * record size (int) and the offset of the next deleted record (long).
 */
public class ObjectDatabaseFile {

    //***** Methods *****//
    /**
     * Constructor.
     * @param pDbFileName name of the file to use.
     * @param deleteFile should we delete the original file if it exists.
     * @throws IOException thrown on I/O error.
     */
    public ObjectDatabaseFile(String pDbFileName, boolean deleteFile) throws IOException {
        if (deleteFile) {
            File tmpTmpFile = new File(pDbFileName);

            tmpTmpFile.delete();
        }
        m_fileName = new String(pDbFileName);
        m_dataFile = new RandomAccessFile(pDbFileName, "rw");
        m_filter = null;

        initHeader();
    }

    /**
     * Constructor.
     * @param pFile handle onjto file to use.
     * @param pDeleteFile should we delete the original file if it exists.
     * @throws IOException thrown on I/O error.
     */
    public ObjectDatabaseFile(File pFile, boolean pDeleteFile) throws IOException {
        if (pDeleteFile) {
            pFile.delete();
        }
        m_fileName = new String(pFile.getPath());
        m_dataFile = new RandomAccessFile(pFile, "rw");

        initHeader();
    }

    /**
     * Internal use: initialise data records in file.
     * @throws IOException thrown on I/O error.
     */
    private void initHeader() throws IOException {

        // An empty file gets the 8-byte header holding the delete-list head, -1 for an empty list.
        // Either branch leaves the pointer at 8, on the first record.
        if (m_dataFile.length() == 0) {
            m_dataFile.writeLong(DEL_LIST_END);
            m_firstDeleted = DEL_LIST_END;
        } else {
            m_firstDeleted = m_dataFile.readLong();
        }
        isOpen = true;
    }

    /**
     * Write Serializable object to file.
     * @param pObject Serializable object.
     * @return long   offset at which the object was written.
     * @throws IOException     thrown on I/O error.
     */
    public long writeObject(Serializable pObject) throws IOException {
        // Record layout: 1 status byte, 4 object length, 4 record size, 8 next-deleted offset, so
        // a 17-byte header, then the object bytes. Record size is at least the object length; e.g.
        // a 100-byte object placed in a freed 150-byte slot keeps record size 150, and readers
        // skip the 50 slack bytes.
        long offSet;

        //use the big BYTE writer to convert object to a byte array.
        SerialObjectOutputStream tmpDataBuf = new SerialObjectOutputStream();
        ObjectOutputStream tmpStreamOut = new ObjectOutputStream(tmpDataBuf);

        try {
            if (m_filter == null) {
                tmpStreamOut.writeObject(pObject);
            } else {
                tmpStreamOut.writeObject(m_filter.filterEncode(pObject));
            }
        } catch (Exception ex) {
            // Serialization or filter failures surface as IOException carrying only the message.
            throw new IOException(ex.getMessage());
        }

        tmpStreamOut.flush();

        int tmpOobjSize = tmpDataBuf.size();  //original object size.
        int tmpRecordSize = tmpOobjSize;

        // look for delete record that is big enough
        if (m_firstDeleted != DEL_LIST_END) {
            // First fit: walk the delete list from its head and take the first slot large enough.
            long tmpLastOffSet = DEL_LIST_END;
            offSet = m_firstDeleted;

            for (;;) {
                m_dataFile.seek(offSet);
                byte tmpIsActive = m_dataFile.readByte();
                int tmpOrigLen = m_dataFile.readInt();
                tmpRecordSize = m_dataFile.readInt();
                long tmpNextOffSet = m_dataFile.readLong();
                // Every record on the delete list must be marked deleted; an active one means the
                // chain points at live data.
                if (tmpIsActive == IS_ACTIVE) {
                    throw new IOException("corrupt delete list");
                }

                // found one - put this object in here
                if (tmpRecordSize >= tmpOobjSize) {
                    // fix the delete list
                    if (tmpLastOffSet == DEL_LIST_END) {
                        // The slot is the list head, so both the in-memory head and the long at
                        // offset 0 move on to the next entry.
                        m_firstDeleted = tmpNextOffSet;
                        m_dataFile.seek(0);
                        m_dataFile.writeLong(m_firstDeleted);
                    } else {
                        // 1 + 4 + 4 = 9 skips status, object length and record size, reaching the
                        // next-deleted field of the previous list entry.
                        m_dataFile.seek(tmpLastOffSet + 1 + 4 + 4);
                        m_dataFile.writeLong(tmpNextOffSet);
                    }
                    // Reading and relinking moved the pointer; the new header must go at the slot
                    // start.
                    m_dataFile.seek(offSet);
                    break;
                }

                // not big enough - skip over this object
                tmpLastOffSet = offSet;
                if (tmpNextOffSet == DEL_LIST_END) {
                    // No slot is large enough: append at end of file with record size equal to
                    // object size.
                    offSet = m_dataFile.length();
                    m_dataFile.seek(offSet);
                    tmpRecordSize = tmpOobjSize;
                    break;
                } else {
                    offSet = tmpNextOffSet;
                }// try next in list
            }
        }// otherwise put it at the end
        else {
            offSet = m_dataFile.length();
            m_dataFile.seek(offSet);
        }
        m_dataFile.writeByte(IS_ACTIVE);
        m_dataFile.writeInt(tmpOobjSize);
        // When a slot is reused this is the slot size, so its slack stays part of the record and
        // later reuse sees the full slot.
        m_dataFile.writeInt(tmpRecordSize);
        // Active records carry -1 in the next-deleted field.
        m_dataFile.writeLong(DEL_LIST_END);

        tmpDataBuf.writeTo(m_dataFile);
        return offSet;
    }

    /**
     * Rewrite Serializable object over existing record. This will cause
     * trouble if the object is larger than the original.
     * @param pObject object.
     * @throws IOException     thrown on I/O error.
     */
    public void rewriteObject(Serializable pObject) throws IOException {

        //use the big BYTE writer to convert object to a byte array.
        SerialObjectOutputStream tmpDataBuf = new SerialObjectOutputStream();
        ObjectOutputStream tmpStreamOut = new ObjectOutputStream(tmpDataBuf);

        if (m_filter == null) {
            tmpStreamOut.writeObject(pObject);
        } else {
            tmpStreamOut.writeObject(m_filter.filterEncode(pObject));
        }

        tmpStreamOut.flush();

        int tmpOobjSize = tmpDataBuf.size();  //original object size.
        // Precondition: the pointer is at the start of the record to overwrite.
        long tmpOffSet = m_dataFile.getFilePointer();
        // Skip the status byte and object length (5 bytes) to read the record size.
        m_dataFile.skipBytes(5);
        // Keeps the larger of the old record size and the new object length, so the slot size
        // never shrinks.
        int tmpRecordSize = Math.max(tmpOobjSize, m_dataFile.readInt());
        m_dataFile.seek(tmpOffSet);

        m_dataFile.writeByte(IS_ACTIVE);
        m_dataFile.writeInt(tmpOobjSize);
        m_dataFile.writeInt(tmpRecordSize);
        m_dataFile.writeLong(DEL_LIST_END);

        tmpDataBuf.writeTo(m_dataFile);
    }

    /**
     * Read the next active Serializable object from the current offset,
     * skipping deleted records.
     *
     * @return Serializable object.
     * @throws IOException            thrown on I/O error.
     * @throws ClassNotFoundException thrown if object class not found.
     */
    public Object readObject() throws IOException, ClassNotFoundException {

        // stop when we find something active
        while (m_dataFile.readByte() != IS_ACTIVE) {
            // Deleted record: skip object length, read record size, then skip the slot plus the
            // 8-byte next-deleted field. At end of file readByte throws EOFException.
            m_dataFile.skipBytes(4);
            int tmpSkipSize = m_dataFile.readInt();
            m_dataFile.skipBytes(tmpSkipSize + 8);
        }

        int tmpOrigLen = m_dataFile.readInt();
        int tmpRecordSize = m_dataFile.readInt();

        m_dataFile.skipBytes(8);

        byte[] tmpBuf = new byte[tmpOrigLen];
        m_dataFile.readFully(tmpBuf);
        // Slack is skipped so the pointer lands on the next record header, allowing sequential
        // reads.
        int tmpExtra = tmpRecordSize - tmpOrigLen;

        if (tmpExtra > 0) {
            m_dataFile.skipBytes(tmpExtra);
        }

        ObjectBytesInputStream tmpBais = new ObjectBytesInputStream(tmpBuf);
        SerialObjectInputStream tmpStreamIn = new SerialObjectInputStream(tmpBais);
        Object tmpObject = tmpStreamIn.readObject();
        // allow user filter to change the object now
        if (m_filter != null) {
            // The filter decodes after deserialization, undoing filterEncode from the write.
            tmpObject = m_filter.filterDecode(tmpObject);
        }

        return tmpObject;
    }

    /**
     * Delete current record.
     * @throws IOException     thrown on I/O error.
     */
    public void delete() throws IOException {
        // Precondition: the pointer is at the start of a record header.
        long offSet = m_dataFile.getFilePointer();
        byte tmpStatus = m_dataFile.readByte();

        // An already deleted record is not linked a second time.
        if (tmpStatus == IS_DELETED) {
            return;
        }
        m_dataFile.seek(offSet);
        m_dataFile.writeByte(IS_DELETED);
        // Skip object length and record size (8 bytes) to the next-deleted field.
        m_dataFile.skipBytes(8);
        // Pushed onto the front of the list: this record points at the old head.
        m_dataFile.writeLong(m_firstDeleted);

        m_firstDeleted = offSet;

        // The head is persisted at offset 0 so a reopened file sees the same list.
        m_dataFile.seek(0);
        m_dataFile.writeLong(m_firstDeleted);
    }

    /**
     * Position database read pointer at start of database.
     * @throws IOException     thrown on I/O error.
     */
    public void rewind() throws IOException {
        // The first record follows the 8-byte delete-list head.
        m_dataFile.seek(8);
    }

    /**
     * Skip to next database record.
     * @throws IOException     thrown on I/O error.
     */
    public void skip() throws IOException {
        // Skip status and object length, read the record size, then skip the slot and the 8-byte
        // link. Active and deleted records are skipped alike.
        m_dataFile.skipBytes(5);
        int tmpRawSize = m_dataFile.readInt();
        m_dataFile.skipBytes(tmpRawSize + 8);
    }

    /**
     * Perform a compact of the database. We do this by walking sequentially
     * through the datafile skipping the deleted records and writing the active
     * records to a temporary file. We then delete the old datafile and rename
     * the temporary file to be the new datafile.
     * @param callBack   This optional callback can be used by the caller to
     *                   be notified during a compact of where each record is moved to.
     * @throws IOException         thrown on I/O error.
     * @throws ClassNotFoundException thrown if object class not found.
     */
    public void compact(ObjectDatabaseCallback callBack) throws IOException, ClassNotFoundException {
        // The temporary file is named from the current time, relative to the working directory.
        File tmpTmpFile = new File("TMP" + System.currentTimeMillis());
        RandomAccessFile tmpCopy = new RandomAccessFile(tmpTmpFile, "rw");

        // The new file starts with an empty delete list, because deleted records are not copied.
        tmpCopy.writeLong(DEL_LIST_END);
        m_dataFile.seek(8);

        try {
            // The loop ends only when reading past the last record throws EOFException.
            while (true) {
                byte tmpIsActive = m_dataFile.readByte();
                int tmpOrigLen = m_dataFile.readInt();
                int tmpRecordSize = m_dataFile.readInt();
                if (tmpIsActive == IS_DELETED) {
                    // Status, object length and record size are already read; skip the slot plus
                    // the 8-byte link.
                    m_dataFile.skipBytes(tmpRecordSize + 8);
                    continue;
                }
                m_dataFile.skipBytes(8);
                byte[] tmpBuf = new byte[tmpOrigLen];
                m_dataFile.readFully(tmpBuf);
                int tmpExtra = tmpRecordSize - tmpOrigLen;
                if (tmpExtra > 0) {
                    m_dataFile.skipBytes(tmpExtra);
                }
                // Offset in the new file, passed to the callback so keys can be repointed.
                long tmpOffSet = tmpCopy.getFilePointer();
                tmpCopy.writeByte(IS_ACTIVE);

                tmpCopy.writeInt(tmpOrigLen);
                // Slack is dropped: record size equals object length in the new file.
                tmpCopy.writeInt(tmpOrigLen);
                tmpCopy.writeLong(DEL_LIST_END);
                tmpCopy.write(tmpBuf);

                ObjectBytesInputStream tmpBais = new ObjectBytesInputStream(tmpBuf);
                SerialObjectInputStream tmpStreamIn = new SerialObjectInputStream(tmpBais);

                // callback the user if we have one
                if (callBack != null) {
                    // Without a callback the bytes are copied without being deserialized.
                    Object tmpObject = tmpStreamIn.readObject();
                    if (m_filter != null) {
                        tmpObject = m_filter.filterDecode(tmpObject);
                    }
                    callBack.compactNotify(tmpOffSet, tmpObject);
                }
            }
        } catch (EOFException eof) {
            // The old file is closed and deleted before the rename; if the rename fails the
            // database is left closed.
            m_dataFile.close();
            File tmpFile = new File(m_fileName);
            tmpFile.delete();

            tmpCopy.close();
            if (!tmpTmpFile.renameTo(new File(m_fileName))) {
                isOpen = false;
                throw new IOException("unable to rename " + tmpTmpFile.getPath() + " to " + m_fileName);
            }
            m_dataFile = new RandomAccessFile(m_fileName, "rw");
            // Reads the -1 head written at 589 and leaves the pointer on the first record.
            initHeader();
        }
    }

    /**
     * Assign the current RecordFilter. Used to implement Object encryption and
     * or compression.
     * @param pFilter The new RecordFilter to set.
     */
    public void assignFilter(RecordFilter pFilter) {
        // readObject decodes every record with the current filter, so stored records must have
        // been written with the same filter.
        this.m_filter = pFilter;
    }

    /**
     * Get offset at which next Objet will be saved.
     * @return the offSet at which next obj will go.
     */
    public long getNextOpen() throws IOException {
        // The delete-list head is used by writeObject only if its slot is large enough; otherwise
        // the object is appended.
        if (m_firstDeleted == DEL_LIST_END) {
            return m_dataFile.length();
        } else {
            return m_firstDeleted;
        }
    }

    /**
     * Get the file descriptor for this Database.
     * @return FileHandle, the file descriptor for this Database.
     */
    public FileDescriptor getFD() throws IOException {
        return m_dataFile.getFD();
    }

    /**
     * Get the current file offSet.
     * @return long offSet
     */
    public long getFilePointer() throws IOException {
        return m_dataFile.getFilePointer();
    }

    /**
     * Set the current file offset.
     * @param  pNewPos    New offset in file.
     */
    public void seek(long pNewPos) throws IOException {
        m_dataFile.seek(pNewPos);
    }

    /**
     * Return the length of the database file.
     * @return long offSet
     */
    public long length() throws IOException {
        return m_dataFile.length();
    }

    /**
     * Close the database
     * @throws IOException     thrown on I/O error.
     */
    public void close() throws IOException {
        m_dataFile.close();
        isOpen = false;
    }

    /**
     * Return the isOpen flag
     * @return boolean isOpen flag.
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Return the name of the database.
     * @return String database name.
     */
    public String getName() {
        String tmpRval;

        tmpRval = new File(m_fileName).getName();
        return tmpRval;
    }

    /**
     * Return the name of the database directory.
     * @return String database name.
     */
    public String getDirectory() {
        String tmpRval;
        // No separator gives "."; otherwise the trailing separator is kept, e.g. "data/db.odb"
        // gives "data/" where the separator is "/".
        if (m_fileName.indexOf(File.separator) == -1) {
            tmpRval = ".";
        } else {
            tmpRval = m_fileName.substring(0, m_fileName.lastIndexOf(File.separator) + 1);
        }
        return tmpRval;
    }

    //***** Private Data *****//

    /** Database data file. */
    protected RandomAccessFile m_dataFile;
    
    /** Name of database Data file. */
    protected String m_fileName;
    
    /** Assigned RecordFilter. */
    protected RecordFilter m_filter;
    
    /** First deleted record. */
    protected long m_firstDeleted;
    
    /** Indicates if database is open. */
    protected boolean isOpen;
    
    /** Special value used in file management. */
    static protected final long DEL_LIST_END = -1;
    
    /** Special value used in file management. */
    static protected final byte IS_DELETED = 0;
    
    /** Special value used in file management. */
    static protected final byte IS_ACTIVE = 1;
}
