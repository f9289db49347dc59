package lordano.utils.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.utils.Constants;
import lordano.utils.EvaluationManager;
import lordano.utils.Handler;
import rainbow.SentinelSuperpro;

/**
 * A copy with no registration, no evaluation key and no hardware key refuses to run; a
 * registration request (the profile the vendor answers) can still be written. No key is made.
 */
public class LicenceTest {
    private static final File profile = new File(RegistryManager.PROFILE_PATH);

    @BeforeClass
    public static void headless() {
        Handler.instance().setHeadlessMode(true);
    }

    @After
    public void removeProfile() {
        profile.delete();
    }

    @Test
    public void unlicensedCopyRefuses() {
        assertFalse(new File(Constants.INIT_DIR + "registry").exists());
        assertFalse(SentinelSuperpro.hasLibrary());
        assertFalse(HdwKeyManager.getInstance().hasHardwareKey());
        assertNull(HdwKeyManager.getInstance().readRegistration());
        assertFalse(RegistryManager.instance().checkRegistration());
        assertNull(RegistryManager.instance().getRegistry());
        assertFalse(RegistryManager.instance().isSubscriptionValid());
        // with no key in init/ the program asks for the key file; the user has none and cancels
        List<String> asked = new CopyOnWriteArrayList<>();
        Timer user = new Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    for (Component c : ((JDialog) w).getContentPane().getComponents())
                        if (c instanceof JFileChooser) {
                            asked.add(((JFileChooser) c).getDialogTitle());
                            ((JFileChooser) c).cancelSelection();
                        }
        });
        user.start();
        try {
            assertFalse(new EvaluationManager().checkIfValid());
        } finally {
            user.stop();
        }
        assertTrue(asked.contains("Select evaluation key file"));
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

        assertTrue(RegistryManager.instance().createProfile(request));

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(profile))) {
            Registration written = (Registration) in.readObject();
            assertEquals("Ada", written.getUserName());
            assertEquals("Thin Films Lab", written.getCompanyName());
            assertEquals(System.getProperty("user.name"), written.getComputerName());
            assertTrue(written.isPasswordEnabled());
            assertFalse("a request grants nothing", written.isEvaluation());
        }
    }
}
