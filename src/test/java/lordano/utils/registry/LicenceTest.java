/*
 * Checks that a copy without a registration, an evaluation key or a hardware key is refused at
 * every licence check, and that a registration request can still be written as a serialized
 * profile. Each test runs headless, and the profile is deleted after each one.
 */
package lordano.utils.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.ui.dialog.Gui;
import lordano.utils.Constants;
import lordano.utils.EvaluationManager;
import lordano.utils.Handler;
import rainbow.SentinelSuperpro;

/**
 * A copy with no registration, no evaluation key and no hardware key refuses to run; a
 * registration request (the profile the vendor answers) can still be written. No key is made.
 */
public class LicenceTest {
    /**
     * The profile is the file that createProfile writes and that the cleanup removes.
     */
    private static final File profile = new File(RegistryManager.PROFILE_PATH);

    @BeforeClass
    public static void headless() {
        // Headless mode is set once before any test runs.
        Handler.instance().setHeadlessMode(true);
    }

    @After
    public void removeProfile() {
        profile.delete();
    }

    @Test
    public void unlicensedCopyRefuses() throws Exception {
        // These first checks are preconditions: with no registry file, no dongle library and no
        // hardware key, a refusal follows from the missing licence alone.
        assertFalse(new File(Constants.INIT_DIR + "registry").exists());
        assertFalse(SentinelSuperpro.hasLibrary());
        assertFalse(HdwKeyManager.getInstance().hasHardwareKey());
        assertNull(HdwKeyManager.getInstance().readRegistration());
        assertFalse(RegistryManager.instance().checkRegistration());
        assertNull(RegistryManager.instance().getRegistry());
        assertFalse(RegistryManager.instance().isSubscriptionValid());
        // with no key in init/ the program asks for the key file; the user has none and cancels
        FutureTask<Boolean> check = new FutureTask<>(() -> new EvaluationManager().checkIfValid());
        new Thread(check).start();
        Gui.press(Gui.window("Select evaluation key file"), "Cancel");
        assertFalse(check.get());
    }

    @Test
    public void registrationRequestIsWrittenAsProfile() throws Exception {
        Registration request = new Registration();
        request.setUserName("Ada");
        request.setCompanyName("Thin Films Lab");
        request.setEmail("ada@lab.example");
        request.setPassword("secret");
        request.setHint("usual");
        request.setPasswordEnabled(true);

        // The request is written to PROFILE_PATH as one serialized Registration object, which is
        // read back below.
        assertTrue(RegistryManager.instance().createProfile(request));

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(profile))) {
            Registration written = (Registration) in.readObject();
            assertEquals("Ada", written.getUserName());
            assertEquals("Thin Films Lab", written.getCompanyName());
            // The computer name is filled from the user.name system property, not from the
            // request.
            assertEquals(System.getProperty("user.name"), written.getComputerName());
            assertTrue(written.isPasswordEnabled());
            assertFalse("a request grants nothing", written.isEvaluation());
        }
    }
}
