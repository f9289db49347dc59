/*
 * Checks the database directory under the user directory before a backup. It pops a warning if
 * that path is missing or not a directory, or if it lists no files; otherwise it shows nothing,
 * and in every case it returns true.
 */
package lordano.core.Store;

import java.io.File;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * Checks the database directory before backup and warns
 * when it is missing or empty
 */
public class DbBackupRestore {

	/** Directory holding the database files */
	private final static String dbDir = Constants.USER_DIR + File.separator + "db" + File.separator;
	public final static String BACKUP_DIR = Constants.USER_DIR + File.separator + "backup" + File.separator;

	public boolean backupDatabase(String backupName)
	{

		try{
		File file = new File(dbDir);
		String[] files = null;

		if (file.exists() && file.isDirectory()) {

			// check files in directory
			File[] dataFiles = file.listFiles();
			// listFiles returns null when the directory cannot be read, so an unreadable directory
			// gets the same "empty" warning as one with no files.
			if (dataFiles == null || dataFiles.length == 0)
			{
				Handler.instance().popMessage(
						new String[] {"Sorry, it appears that your database directory is empty",
								"Database are expected in the following directory:",
								dbDir,
								"Please check this directory ",
								null
				},"No database found",
				"warning");
			}

		}
		else {

			Handler.instance().popMessage(
					new String[] {"Sorry, there is problem locating database directory",
							"Database are expected in the following directory:",
							dbDir,
							"Please check this directory and contact Acme Instruments"
			},"No database directory",
			"warning");
		}

		}catch(Exception ex)
		{

		}
		// The result is true whether or not a warning was shown, so callers cannot use it to tell
		// the cases apart.
		return true;
	}
}
