package lordano.core.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Category;

/**
 * Keeps every entry of one zip file in memory as a Record and changes nothing on disk until close,
 * commit or rename. Those rewrite the whole archive, and each entry holds one Java-serialized
 * object.
 */
public class ZipStore implements Store {

    private static Category logger =
        Category.getInstance("lordano.core.Store.ZipStore");

    private File file;
    private ZipFile zipFile;
    private Vector records;
    /**
     * Number of records not marked DELETED. keys() sizes its array by this, so every state change
     * must keep it in step.
     */
    private int count;
    private boolean opened, readOnly, dirty;

    /**
     * A null m_object means the value is read from the archive on demand. A null m_comment means
     * the archive's own comment applies.
     */
    public static final class Record {
        public static final int CLEAN = 0;
        public static final int DIRTY = 1;
        public static final int DELETED = 2;
        public static final int NEW = 3;

        public String m_name;
        public String m_comment;
        public Object m_object;
        public int m_state;

        public Record(String name) {
            m_name = name;
            m_comment = null;
            m_object = null;
            m_state = CLEAN;
        }
    }

    public ZipStore(File file) {
        this.file = file;
        zipFile = null;
        records = null;
        opened = false;
        dirty = false;
        readOnly = true;
        count = 0;
    }

    @Override
    public int open() {
        if (opened)
            return 0;

        // Cleared first so a store whose file does not exist yet can be written.
        readOnly = false;

        if (file.exists() && file.canRead()) {
            readOnly = ! file.canWrite();
            try {
                zipFile = new ZipFile(file);
            } catch (ZipException e) {
                logger.error("Problem opening zip", e);
                return -1;
            } catch (IOException e) {
                logger.error("Problem opening zip", e);
                return -2;
            }
        }

        records = new Vector(20,20);
        count = 0;

        // read the records into memory
        if (zipFile != null) {
            Enumeration records_enum = zipFile.entries();
            while (records_enum.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) records_enum.nextElement();
                records.addElement(new Record(entry.getName()));
                count ++;
            }
        }

        opened = true;
        dirty = false;
        return 0;
    }

    private int reset() {
        // close stream if there is one
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                logger.error("Problem reseting zip", e);
            }
            zipFile = null;
        }

        // After this, findRecord finds nothing until open() reloads the records.
        records = null;
        opened = false;
        count = 0;
        return 0;
    }

    /**
     * Writes every non-deleted record to toFile. Unloaded objects are deserialized from the old
     * archive and written again, so their classes must be loadable. The old archive is closed at
     * the end.
     */
    private void compactTo(File toFile) throws IOException {
        // create output stream and file
        FileOutputStream fos = new FileOutputStream(toFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        ZipEntry entry;
        ObjectOutputStream oos = null;

        // iterate over the records and store them onto the output

        Enumeration records_enum = records.elements();
        while (records_enum.hasMoreElements()) {
            Record record = (Record) records_enum.nextElement();


            if (record.m_state == Record.DELETED)
                continue;

            // create new entry for the next object
            entry = new ZipEntry(record.m_name);

            // obtain new comment and date of the entry
            if (record.m_state == Record.NEW) {
                entry.setComment(record.m_comment);
            } else {
                // A record that is not NEW came from an entry of the open archive, so the old
                // entry exists.
                ZipEntry old = zipFile.getEntry(record.m_name);
                entry.setComment(record.m_comment == null ?
                                 old.getComment() :
                                 record.m_comment);
                // Only CLEAN entries keep the stored time. Changed ones get the time
                // ZipOutputStream assigns on write.
                if (record.m_state == Record.CLEAN)
                    entry.setTime(old.getTime());
            }

            // write the entry to the file
            zos.putNextEntry(entry);
            // A fresh stream per entry writes its own header, so getObject can read each entry
            // independently.
            oos = new ObjectOutputStream(zos);

            // write object into stream
            if (record.m_object != null) {
                oos.writeObject(record.m_object);
            } else {
                ZipEntry old = zipFile.getEntry(record.m_name);
                InputStream is = zipFile.getInputStream(old);
                ObjectInputStream ois = new ObjectInputStream(is);

                try {
                    Object obj = ois.readObject();
                    oos.writeObject(obj);
                } catch (ClassNotFoundException e) {
                    logger.error("Problem compacting", e);
                    throw new IOException("Problem compacting", e);
                } catch (Exception e) {
                    logger.error("Problem compacting", e);
                    throw new IOException("Problem compacting", e);
                }
                is.close();
                ois.close();
            }

            oos.flush();
            try{
            zos.closeEntry();
            }
            catch(IOException e){
                logger.error("ZipStore:: cannot close ZipEntry",e);
            }
            catch(Exception e){
                logger.error("ZipStore::Cannot close Entry::exception",e);
            }

        }

        // close output stream
        try{
            zos.close();
            fos.close();

            if (zipFile != null)
                zipFile.close();

        }
        catch(IOException e){
            logger.error("ZipStore:: cannot close streams",e);
        }
        catch(Exception e){
          logger.error("CompactTo::streams close  Exception",e);
      }
    }

    @Override
    public int close() {
        // check dirty and do compaction stuff

        // if is not dirty just close it
        if (!dirty)
            return reset();

        // create a temporary file store
        File tempFile = new File(file.getPath() + ".tmp");

        // call compactTo
        try {
            compactTo(tempFile);
        } catch (IOException e) {
            logger.error("ZipStore::close::compactTo::Exception", e);
            return -2;
        }
        catch(Exception e){
            logger.error("ZipStore::close::compactTo::Exception", e);
            return -2;
        }

        // this will close this stream if there is one
        reset();

	// also we need to use our original name

	String origName = file.getPath();
	if (file.exists()) {
	  // can't rename yet needs to delete first
	  if (file.delete()) {
            System.out.println("File deleted");
	  }
	  else {
            System.out.println("Delete Failed");
	  }
	}
	else {
	    System.out.println("new file");
        }
        tempFile.renameTo(file);
	// reset my file pointer
	file = new File(origName);

	return 0;
    }

    @Override
    public String getDirectory() {
        return (file == null) ? null : file.getParent();
    }

    @Override
    public String getName() {
        return (file == null) ? null : file.getName();
    }

    @Override
    public int rename(String name) {

	int res = 0;
        File newFile = new File(name);

	if (opened) {

	    try {
		compactTo(newFile);
		reset();
		file = newFile;
		res = open();
	    } catch (IOException e) {
		logger.error("Problem renaming", e);
		res = -2;
	    }
	} else {
	    if (! file.renameTo(newFile)) {
		// various conditions for file not being accesable
		res = -6;
	    } else {
		file = newFile;
	    }
	}

	return res;
    }

    @Override
    public int commit() {
	// check if there are differences with current mem
	// structure and the recorded ones
	if (!dirty) {
	    // do nothing
	    return 0;
	}

	// otherwise create new zip reflecting this point

	// is equivalent to close the stream
	int res = close();
	if (res == 0) {
            // Reopening reloads all records as CLEAN, so cached objects are dropped.
            res = open();
	}

	return res;
    }

    @Override
    public int rollback() {

	int ptr = 0;
	// clean up the entire records store
        while (ptr < records.size()) {
	    Record rec = (Record)records.elementAt(ptr);
	    if ((rec.m_state == Record.DIRTY) ||
		(rec.m_state == Record.DELETED)) {
		// A restored deletion counts again.
		if (rec.m_state == Record.DELETED)
		    count ++;
		rec.m_state = Record.CLEAN;
		rec.m_comment = null;
		rec.m_object = null;
		ptr++;
	    }
	    else if (rec.m_state == Record.NEW) {
		// The next element shifts into ptr, so ptr is not advanced.
		records.removeElementAt(ptr);
		count --;
	    }
	    else {
		ptr++;
	    }
        }
	// reset dirty flag
	dirty = false;

	return 0;
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public String[] keys() {
        // obtain array of string with those names
        String[] res = new String[count];
        Enumeration rec_enum = records.elements();
        int i = 0;
        while (rec_enum.hasMoreElements()) {
            Record rec = (Record)rec_enum.nextElement();
            if (rec.m_state != Record.DELETED)
                res[i++] = rec.m_name;
        }
        return res;
    }

    private Record findRecord(String name) {
        // obtain enumeration of the elements
        // iterate through searching for name that
        // is not deleted
        if (records != null) {
            Enumeration recs_enum = records.elements();
            while (recs_enum.hasMoreElements()) {
                Record rec = (Record)recs_enum.nextElement();
                // Deleted records are skipped, so writing a deleted name again adds a NEW record
                // beside the DELETED one.
                if (name.equals(rec.m_name) && rec.m_state != Record.DELETED)
                    return rec;
            }
        }
        return null;
    }

    @Override
    public boolean contains(String name) {
        return (findRecord(name) != null);
    }

    @Override
    public String getComment(String name) {
        // obtain the record
        Record rec = findRecord(name);
        if (rec == null)
            return null;

        // return the comment stored in memory
        // or the one of the base stream
        if (rec.m_comment != null)
            return rec.m_comment;

        ZipEntry entry = (zipFile == null) ? null : zipFile.getEntry(name);
        return (entry == null) ? null : entry.getComment();
    }

    @Override
    public long lastModified(String name) {

        // obtain the record
        Record rec = findRecord(name);
        if (rec == null)
            return -1;

        //  obtain entry and give its time
        ZipEntry entry = (zipFile == null) ? null : zipFile.getEntry(name);
        // Times come from the open archive, so unsaved writes still show the stored time and NEW
        // records give -1.
        return (entry == null) ? -1 : entry.getTime();
    }

    @Override
    public Object getObject(String name) {
        // obtain the record
        Record rec = findRecord(name);
        if (rec == null)
            return null;

        // if its cached object is null obtain it
        if (rec.m_object == null) {
            ZipEntry entry = zipFile.getEntry(name);

            try {
                InputStream is = zipFile.getInputStream(entry);
                ObjectInputStream ois = new ObjectInputStream(is);
                try {
                    Object obj = ois.readObject();
                    rec.m_object = obj;
                }
                catch (ClassNotFoundException e) {
                    logger.error("Class problem", e);
                    // The cache stays null, so the next call tries to read again.
                    rec.m_object = null;
                }
                finally {
                    // avoid resource problems
                    is.close();
                    ois.close();
                }

            } catch (IOException e) {
                logger.error("Problem closing stream", e);
                return null;
            }
        }

        return rec.m_object;
    }



    @Override
    public int write(String name, Object obj, String tostore) {

	// if store is readonly return error

	if (readOnly) {
	    // A read-only store refuses writes with -3.
	    return -3;
	}
	else {
	    dirty = true; // this needs further care
	    // if store is open invalidate
	    // look into the collection of records for the object
	    Record rec = findRecord(name);

	    if (rec != null) {
		// change old value and invalidate the format
		rec.m_object = obj;
		// A null comment keeps the stored comment when the archive is rewritten.
		rec.m_comment = tostore;
		if (rec.m_state != Record.NEW)
		    rec.m_state = Record.DIRTY;
	    } else {
		// create new record to stuck
		rec = new Record(name);
		rec.m_object = obj;
		rec.m_comment = tostore;
		rec.m_state = Record.NEW;
		records.addElement(rec);
		count ++;
	    }
	}

	return 0;
    }


    @Override
    public int remove(String name) {
        // find the record corresponding to name
        Record rec = findRecord(name);
        if (rec == null)
            return -4;

        // change count
        count --;

        // new records are dropped entirely,
        // others are marked as deleted
        rec.m_object = null;
        rec.m_comment = null;
        // A NEW record was never on disk, so dropping it needs no rewrite.
        if (rec.m_state == Record.NEW) {
            records.removeElement(rec);
        } else {
            dirty = true;
            rec.m_state = Record.DELETED;
        }
        return 0;
    }
}
