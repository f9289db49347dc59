/*
 * Runs the settings store and the user store against copies of the shipped init and db files.
 * programFolder copies them once under target and points user.dir there. TFPropMgr and
 * ConfigurationManager are used through their shared instances. The settings tests kill the
 * manager when they finish so that the next getConfig reads its settings again. The user tests log
 * in through ConfigurationManager.loadUserProfile and compare passwords with
 * UserProperties.checkPassword.
 */
package lordano.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.ui.dialog.Gui;
import lordano.utils.Handler;

/**
 * Settings start from the built-in defaults of the shipped init/LordaNo_config.xml, a change is
 * saved (to a temporary file here) and read back; users live in the shipped db/users.db, and a
 * login is the typed password checked against the stored hash. The program folder is a copy of the
 * shipped init/ and db/ files, so the shipped store stays as it is.
 */
public class SettingsTest {

    @BeforeClass
    public static void programFolder() throws Exception {
        // The project root comes from the basedir property if it is set, and otherwise from the
        // working directory.
        File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        File home = new File(base, "target/settings-test-home");
        for (String dir : new String[] { "init", "db" }) {
            new File(home, dir).mkdirs();
            // listFiles returns null for a folder that does not exist, so both init and db must be
            // present in the project root.
            for (File f : new File(base, dir).listFiles())
                if (f.isFile()) Files.copy(f.toPath(), new File(home, dir + "/" + f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // user.dir is changed only after the copying, and only once for the whole class.
        System.setProperty("user.dir", home.getAbsolutePath());
    }

    @Test
    public void settingsDefaultChangeSaveReload() throws Exception {
        // Headless mode is set before the settings are loaded.
        Handler.instance().setHeadlessMode(true);
        // getConfig is given no file path here, and the preload name then reads as the default.
        TFProperties config = TFPropMgr.instance().getConfig(null);
        ConfigVariable preload = config.getProperty(TFProperties.PRELOAD_NAME, false);
        assertTrue(preload.isDefault());
        assertEquals("Si.mat", preload.getValue());

        // Adding a name element under sources:preload changes the preload value that is read back
        // right away.
        config.addElement("sources:preload", new Element("name").setText("SiO2.mat"));
        assertEquals("SiO2.mat", config.getProperty(TFProperties.PRELOAD_NAME, false).getValue());
        File saved = File.createTempFile("settings", ".xml");
        try {
            config.saveProperties(saved.getPath());
            // The reloaded file must give SiO2.mat as a value that is not a default, which shows
            // the change was written to the file.
            TFProperties reloaded = TFPropMgr.instance().getReloadConfig(saved.getPath());
            ConfigVariable back = reloaded.getProperty(TFProperties.PRELOAD_NAME, false);
            assertFalse(back.isDefault());
            assertEquals("SiO2.mat", back.getValue());
        } finally {
            saved.delete();
            // The manager is killed so that later tests do not get this changed config.
            TFPropMgr.instance().kill();
        }
    }

    /** A settings file that parses but can not be read as settings is warned about and loads as the defaults. */
    @Test
    public void unreadableSettingsLoadAsDefaults() throws Exception {
        File file = File.createTempFile("settings", ".xml");
        // The file parses as XML, but its only content is a convention element with a comment
        // inside its text.
        Files.write(file.toPath(), ("<config_file><unit><convention><reflectance_convention><!-- edited -->Azzam"
              + "</reflectance_convention></convention></unit></config_file>").getBytes());
        // The manager is killed first so that getConfig reads this file and not a config left over
        // from an earlier test.
        TFPropMgr.instance().kill();
        // The dialog answers hold for this block and are closed with it.
        try (AutoCloseable answers = Gui.answerer(null, new String[0][])) {
            // A version of 1.0 is what the defaults give, so the file was set aside.
            assertEquals("1.0", TFPropMgr.instance().getConfig(file.getPath()).getContent("version"));
        } finally {
            file.delete();
            TFPropMgr.instance().kill();
        }
    }

    @Test
    public void userIsCreatedAndLoginChecked() throws Exception {
        // a shipped administrator logs in with the password ConfigurationManager.main gave it
        assertTrue(ConfigurationManager.instance().loadUserProfile("Admin_st"));
        // checkPassword takes the typed password first and the stored value second.
        assertTrue(UserProperties.checkPassword("psw", ConfigurationManager.instance().getProperty("password")));
        assertEquals(ConfigurationManager.ADMINISTRATOR, ConfigurationManager.instance().getAccessLevel());
        UserProperties users = new UserProperties();
        String name = "settings_test_user";
        // The new user is saved into the copied users.db, not the shipped one.
        Document profile = users.createUser(name, "pw-123", "pet", "cat");
        users.setProperty(profile, ConfigurationManager.Capability_Name, ConfigurationManager.REFLECTANCE_ELLIPSOMETRY);
        assertTrue(users.saveUserProfile(profile));
        try {
            assertTrue(users.hasUser(name));
            // the login dialog's check: load the profile, compare the password
            assertTrue(ConfigurationManager.instance().loadUserProfile(name));
            assertTrue(UserProperties.checkPassword("pw-123", ConfigurationManager.instance().getProperty("password")));
            assertEquals(ConfigurationManager.REFLECTANCE_ELLIPSOMETRY, ConfigurationManager.instance().getCapabilityType());
            // A user name that does not exist fails to load.
            assertFalse(ConfigurationManager.instance().loadUserProfile("nobody_" + name));
        } finally {
            assertNotNull(users.getUserProfile(name));
            // The test user is removed even when an assertion above fails, once its profile is
            // confirmed to still be there.
            users.removeRecord(name);
        }
    }

    @Test
    public void passwordIsStoredAsSaltedHash() {
        UserProperties users = new UserProperties();
        String stored = users.getProperty(users.createUser("hash_test_user", "pw-123", "pet", "cat"), "password");
        assertFalse(stored.contains("pw-123"));
        // Creating the same user twice with the same password must store two different values,
        // which is what the salt provides.
        assertFalse(stored.equals(users.getProperty(users.createUser("hash_test_user", "pw-123", "pet", "cat"), "password")));
        assertTrue(UserProperties.checkPassword("pw-123", stored));
        assertFalse(UserProperties.checkPassword("pw-124", stored));
        assertFalse(UserProperties.checkPassword("", stored));
        // Typing the stored hash as the password must fail, so the hash alone does not log in.
        assertFalse("the stored hash is no password", UserProperties.checkPassword(stored, stored));
        // A stored value equal to the plain password still matches.
        assertTrue("a users.db saved before hashing still logs in", UserProperties.checkPassword("pw-123", "pw-123"));
    }

    @Test
    public void userIsManagedOnlyFromAHigherAccessLevel() {
        Handler.instance().setHeadlessMode(true);
        UserProperties users = new UserProperties();
        assertTrue(ConfigurationManager.instance().loadUserProfile("Admin_st"));
        // The administrator may edit the Operator level.
        assertTrue(users.isAuthorized(UserProperties.EDIT, "Operator"));
        assertTrue(ConfigurationManager.instance().loadUserProfile("Eng_hw"));
        // A user loaded at a lower level may not edit the administrator's profile.
        assertFalse(users.isAuthorized(UserProperties.EDIT, "Admin_st"));
    }
}
