package lordano.core;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import lordano.core.Store.ObjectStore;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Runs the core tests in target/core-test-home (user.dir points there while Constants reads it,
 * unless an earlier test loaded Constants already), logged in, without dialogs, default settings.
 */
public final class CoreTestSupport {

	private static File dbDir;

	private CoreTestSupport() {
	}

	/** @return the folder the tests' databases are written to */
	public static synchronized File init() {
		if (dbDir == null) {
			String base = System.getProperty("basedir", System.getProperty("user.dir"));
			File home = new File(base, "target/core-test-home");
			String userDir = System.getProperty("user.dir");
			// user.dir points at the test home only while Constants is first touched. It is
			// restored right after so other code sees the real working directory.
			System.setProperty("user.dir", home.getAbsolutePath());
			new File(Constants.INIT_DIR).mkdirs(); // Constants keeps the folder it read first
			System.setProperty("user.dir", userDir);
			File colors = new File(Constants.INIT_DIR, "ColorConstants");
			try {
				// An existing ColorConstants is kept rather than copied over again.
				if (!colors.exists())
					Files.copy(new File(base, "init/ColorConstants").toPath(), colors.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			dbDir = new File(home, "db");
			dbDir.mkdirs();
			// The database folder is emptied only on the first call in a JVM. Later test classes
			// share what earlier ones wrote.
			for (File f : dbDir.listFiles())
				f.delete();
			ObjectStore.defaultDir = dbDir.getPath() + File.separator;
			new File(Constants.USER_DIR, "db").mkdirs(); // the users database lives where Constants says
			Handler.instance().setHeadlessMode(true);
			login();
		}
		// The configuration is reset to an empty document on every call, not only the first, so
		// settings changed by one test class do not carry into the next.
		TFProperties config = new TFProperties();
		config.createEmptyDoc();
		TFPropMgr.instance().resetConfig(config);
		return dbDir;
	}

	/** The shipped material store (Void.mat, void.mat, Si.mat), which the mixture models start from. */
	public static synchronized void materialDb() {
		// This relies on init having set ObjectStore.defaultDir.
		if (new File(ObjectStore.defaultDir, "materials.db").exists())
			return;
		File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		try {
			for (String f : new String[] { "materials.db", "materials.idx" })
				Files.copy(new File(base, "db/" + f).toPath(), new File(ObjectStore.defaultDir, f).toPath());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The shipped users database, logged in as its administrator as the login dialog does. */
	private static void login() {
		File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		try {
			for (String f : new String[] { "users.db", "users.idx" })
				Files.copy(new File(base, "db/" + f).toPath(), new File(Constants.USER_DIR, "db/" + f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// A false return means no user is logged in, and the tests would run without a profile.
		if (!ConfigurationManager.instance().loadUserProfile("Admin_st"))
			throw new IllegalStateException("login failed");
	}
}
