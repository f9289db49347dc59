package lordano.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * Settings start from the built-in defaults of the shipped init/LordaNo_config.xml, a change is
 * saved (to a temporary file here) and read back; users live in db/users.db, made on first use,
 * and a login is the stored password compared with the typed one.
 */
public class SettingsTest {

    @Test
    public void settingsDefaultChangeSaveReload() throws Exception {
        Handler.instance().setHeadlessMode(true);
        TFProperties config = TFPropMgr.instance().getConfig(null);
        ConfigVariable preload = config.getProperty(TFProperties.PRELOAD_NAME, false);
        assertTrue(preload.isDefault());
        assertEquals("Si.mat", preload.getValue());

        config.addElement("sources:preload", new Element("name").setText("SiO2.mat"));
        assertEquals("SiO2.mat", config.getProperty(TFProperties.PRELOAD_NAME, false).getValue());
        File saved = File.createTempFile("settings", ".xml");
        try {
            config.saveProperties(saved.getPath());
            TFProperties reloaded = TFPropMgr.instance().getReloadConfig(saved.getPath());
            ConfigVariable back = reloaded.getProperty(TFProperties.PRELOAD_NAME, false);
            assertFalse(back.isDefault());
            assertEquals("SiO2.mat", back.getValue());
        } finally {
            saved.delete();
            TFPropMgr.instance().kill();
        }
    }

    @Test
    public void userIsCreatedAndLoginChecked() throws Exception {
        // the installation ships the db folder the login database lives in; the program never makes it
        File dbDir = new File(Constants.USER_DIR, "db");
        File dbFile = new File(dbDir, "users.db");
        boolean madeDir = dbDir.mkdir(), madeDb = !dbFile.exists();
        UserProperties users = new UserProperties();
        String name = "settings_test_user";
        Document profile = users.createUser(name, "pw-123", "pet", "cat");
        users.setProperty(profile, ConfigurationManager.Capability_Name, ConfigurationManager.REFLECTANCE_ELLIPSOMETRY);
        assertTrue(users.saveUserProfile(profile));
        try {
            assertTrue(dbFile.exists());
            assertTrue(users.hasUser(name));
            // the login dialog's check: load the profile, compare the password
            assertTrue(ConfigurationManager.instance().loadUserProfile(name));
            assertEquals("pw-123", ConfigurationManager.instance().getProperty("password"));
            assertEquals(ConfigurationManager.REFLECTANCE_ELLIPSOMETRY, ConfigurationManager.instance().getCapabilityType());
            assertFalse(ConfigurationManager.instance().loadUserProfile("nobody_" + name));
        } finally {
            assertNotNull(users.getUserProfile(name));
            users.removeRecord(name);
            if (madeDb) {
                UserProperties.closeDatabase();
                dbFile.delete();
                new File(dbDir, "users.idx").delete();
            }
            if (madeDir) dbDir.delete();
        }
    }
}
