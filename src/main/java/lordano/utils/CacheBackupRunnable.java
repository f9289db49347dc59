package lordano.utils;

import org.apache.log4j.Category;

/**
 * Backups the current cache to the file system 
 *
 */
public class CacheBackupRunnable implements Runnable
{
	
	private static final Category logger = Category.getInstance(CacheBackupRunnable.class);			
	/** backups same cache in 10 minute intervals */
	private long backupInterval = 10 * 1000 * 60;
	private volatile boolean running = false; 
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try
		{
			running = true;
			while (running)
			{
				// wait the timeout time then backup the cache
				Thread.sleep(backupInterval);
				Cache currentCache;
				if ((currentCache=CacheMgr.instance().getCurrentCache()) != null)
				{
					// Backs up only when there are measurement results; an interrupt or any other
					// exception ends the loop for good.
					if (!currentCache.isEmpty(Cache.MEAS_CALCULATION) && !CacheMgr.instance().backupCache())
					{
						logger.warn("Problem with regular cache backup");
					}
				}
			}
		}
		catch (Exception ex)
		{
			logger.warn("Problem is the backup Thread", ex);
		}
	}

	/**
	 * Sets the backupInterval.
	 * @param backupInterval The backupInterval to set
	 */
	public void setBackupInterval(long backupInterval)
	{
		this.backupInterval = backupInterval;
	}
	
	/**
	 * Returns the backupInterval.
	 * @return long
	 */
	public long getBackupInterval()
	{
		return backupInterval;
	}

	public void killThread()
	{
		running = false;
	}
	
	public boolean isAlive()
	{
		return running;
	}
}
