package lordano.io;

import java.io.File;
import java.nio.file.Files;
import java.io.IOException;
import java.net.ServerSocket;

import lordano.core.CoreTestSupport;
import lordano.core.Store.ObjectStore;
import lordano.utils.Constants;

/**
 * Program folder of the io tests (CoreTestSupport's, logged in, no dialogs) with the shipped
 * init/Hardware.xml (the "LAN" stand-in spectrometer at 127.0.0.1) and film stack and recipe stores.
 */
final class IoTestSupport {

    private IoTestSupport() {
    }

    static synchronized void init() {
        CoreTestSupport.init();
        CoreTestSupport.materialDb();
        // the shipped hardware description and the stores the servers look records up in
        File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        try {
            // Files already in the program folder are kept, so earlier test classes' changes stay
            // in place. Copies happen only when the file is absent.
            if (!new File(Constants.INIT_DIR, "Hardware.xml").exists())
                Files.copy(new File(base, "init/Hardware.xml").toPath(), new File(Constants.INIT_DIR, "Hardware.xml").toPath());
            for (String f : new String[] { "flm.db", "flm.idx", "mrecipe.db", "mrecipe.idx" })
                if (!new File(ObjectStore.defaultDir, f).exists())
                    Files.copy(new File(base, "db/" + f).toPath(), new File(ObjectStore.defaultDir, f).toPath());
        } catch (IOException e) {
            // Ends the calling @BeforeClass, so a missing shipped file fails the test class
            // instead of letting later steps run without it.
            throw new IllegalStateException(e);
        }
    }

    /** A loopback port free at the time of the call. */
    static int freePort() {
        // Port 0 lets the system pick a free port. The socket closes on return, so another process
        // may take the port before the caller binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
