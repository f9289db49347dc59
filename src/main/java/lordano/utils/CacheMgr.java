/*
 * Holds the application's single current Cache and moves it between memory and disk. saveCache
 * serializes it into a temp file under the backup directory and then drops it from memory.
 * getCurrentCache lazily reads it back from that file, or starts a fresh Cache when there is no
 * file or reading fails. backupCache writes a separate dated copy that loadBackupCache can read
 * back by file name, and CacheBackupRunnable calls it periodically.
 */
package lordano.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.apache.log4j.Category;

public class CacheMgr 
{
	private static final Category logger = Category.getInstance(CacheMgr.class);				
	/**
	 * Created on demand by instance under the class lock. kill resets it so that the next call
	 * builds a new manager.
	 */
	private static CacheMgr instance;
	private Cache currentCache = null;
	private File tempFile = null;
	/**
	 * Constants.USER_DIR followed by a "backup" subdirectory, ending with a separator so file
	 * names can be appended directly.
	 */
	private static final String backupDir = Constants.USER_DIR + File.separator + "backup" + File.separator;
			 
	private CacheMgr()  { }
	
	/**
	 * @return CacheMgr singleton
	 */
	static public CacheMgr instance()
	{
		// synchronize class 
		synchronized(CacheMgr.class)
		{
			if (instance==null)
			{
				instance = new CacheMgr();
			}
		}
		return instance;
	}
	
	/**
	 * Dropping the instance also drops its tempFile reference, so a new manager cannot reload a
	 * cache saved earlier and starts with a new Cache.
	 */
	public void kill() 
	{
		currentCache = null;
		instance = null;	
	}
	
	public Cache getCurrentCache()
	{
		if(currentCache != null)
		{
			return currentCache;
		}		

		CacheMgr cr = this;
		boolean b = true;
		// loadTempCache always leaves a cache set unless it throws something other than an I/O or
		// class error. On failure it substitutes a new Cache and returns false, which only
		// triggers the console message.
		if(cr.currentCache == null)
		{
			b = cr.loadTempCache();
		}
		if(!b)
		{
			System.out.println("New cache is created");
		}
		currentCache = cr.currentCache;		
		return currentCache;				
	}
	
	public void setCache(Cache cache)
	{
		this.currentCache = cache;
	}

	/**
	 * @return true if the current cache is null
	 */
	public boolean isEmpty()
	{
		return currentCache == null ? true : false;
	}
	
	/**
	 * reset current cache to empty
	 *
	 */
	public void clearCache()
	{		
		currentCache = null;
	}
		
	/*
	 * deserialize the cache from the temporary file
	 */
	private boolean loadTempCache() 
	{
		boolean result = true;
        try
        {
        	logger.info("Trying to load Cache");
			// Nothing has been saved yet in this manager, so there is nothing to read.
			if(tempFile == null)
			{
				currentCache = new Cache();
				return false;
			}
   
    		FileInputStream file_in = new FileInputStream(tempFile);
    		ObjectInputStream obj_in = new ObjectInputStream (file_in);
    	
    		currentCache = (Cache)obj_in.readObject();
    		obj_in.close();
    		logger.info("Temporary Cache is loaded");
       } catch(IOException ioe) {
			logger.error("Problem loading temp cache", ioe);
			result = false;
       } catch(ClassNotFoundException cnfe) {
			logger.error("Problem loading temp cache", cnfe);
			result = false;
       } 
       // Any read failure falls back to an empty cache rather than leaving the manager without
       // one.
       if(!result) {
       		currentCache = new Cache();
       	}
        return result;
	}
	
	/**
	 * serialize parameters in temporary file
	 */	
	public void saveCache(String projectName) {
		if(currentCache != null) {
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			try {
				if(tempFile == null) {
					// Made once per manager and reused by later saves, which overwrite it. The
					// backup directory must already exist, and the prefix must have at least three
					// characters, or File.createTempFile fails. The file is deleted when the JVM
					// exits.
					tempFile = File.createTempFile(projectName, null, new File(backupDir));
					logger.info("Created a file: " + tempFile.getName());	

					tempFile.deleteOnExit();
				} else {
					System.out.println("Updating cache file");
				}
				fos = new FileOutputStream(tempFile);
				out = new ObjectOutputStream(fos);
				out.writeObject(currentCache);
				out.flush();
				out.close();
				logger.info("Cache saved successfully");
			} catch(IOException ioe) {
				logger.error("Problem saving cache", ioe);
				return;
			}
			// The cache is dropped from memory after a successful save, so the
			// next getCurrentCache reloads it from the temp file.
			currentCache = null;
		}	
	}
	
	public boolean loadBackupCache(String fileName)
	{
		boolean result = true;
		try
		{
			logger.info("Trying to load Cache");    			
			// The name is resolved under the backup directory. On failure, false is returned and
			// the current cache is left as it was.
			FileInputStream file_in = new FileInputStream(backupDir + fileName);
			ObjectInputStream obj_in = new ObjectInputStream (file_in);
    	
			currentCache = (Cache)obj_in.readObject();
			obj_in.close();
			logger.debug("Cache is loaded successfully");
		} 
		catch(IOException ioe) 
		{
			logger.error("Problem loading temp cache", ioe);
			result = false;
		}
		catch(ClassNotFoundException cnfe) 
		{
			logger.error("Problem loading temp cache", cnfe);
			result = false;
		}
		return result;
	}
	
	
	/**
	 * backs the current cache loaded in memory to disk
	 * @return always true
	 */
	public boolean backupCache()
	{
		if(currentCache != null) {
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			boolean fileFound = true;			
			try {
				File f = new File(backupDir);
				// mkdir creates only the last directory level, so this fails if a parent directory
				// is missing. In that case nothing is written, but true is still returned.
				if (!f.exists())
				  fileFound = f.mkdir();

				if (fileFound)
				{				
					// This local file hides the tempFile field, so backups never touch the temp
					// file used by saveCache.
					File tempFile = new File(backupDir + CacheMgr.buildBackupName());
					fos = new FileOutputStream(tempFile);
					out = new ObjectOutputStream(fos);
					out.writeObject(currentCache);
					out.flush();
					out.close();
					logger.debug("Cache backed up successfully");
				} 
			}				
			catch(IOException ioe)
			{			
				logger.error("Problem saving backup cache", ioe);
			}
		}	
		return true;
	}	
	
		
	/**
	 * Builds "CacheBackup<year>_<month>_<day>" with a 1-based month and no zero padding, such as a
	 * suffix of _3_5 for the fifth day of the third month. All backups made on one day share a
	 * name, so the later ones overwrite the earlier.
	 */
	private static String buildBackupName() {
		StringBuffer buf = new StringBuffer();
		Date now = new Date();
		buf.append("CacheBackup");		
		buf.append(now.getYear() + 1900);
        buf.append("_");
        buf.append(String.valueOf(now.getMonth() + 1));
        buf.append("_");
        buf.append(now.getDate());
		return buf.toString();
	}
	
	/**
	 * Manual check: backs up an empty cache, then reads it back by rebuilding the same day's name.
	 */
	public static void main(String[] args)
	{
		Handler.instance().configureLog();
		CacheMgr.instance().currentCache = new Cache();
		boolean b= CacheMgr.instance().backupCache();
		if(b)
		{
			logger.info("all good");
			CacheMgr.instance().currentCache = null;
			CacheMgr.instance();
			String name = CacheMgr.buildBackupName();

			CacheMgr.instance().loadBackupCache(name);
		}
		else
		{
			logger.info("Problem");
		}
	}
}
