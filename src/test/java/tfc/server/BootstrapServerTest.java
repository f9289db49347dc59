package tfc.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.utils.Constants;

/**
 * Job 6: the headless server, started as the program is, with a known user but no registration
 * and no evaluation key: it refuses to serve and exits; no key is made.
 */
public class BootstrapServerTest {

    @Test
    public void withoutLicenceTheServerRefusesAndExits() throws Exception {
        CoreTestSupport.init(); // program folder with the user "tester"
        File home = new File(Constants.USER_DIR);
        File key = new File(Constants.INIT_DIR, "evaluation");
        assertFalse(key.exists());
        List<String> cmd = Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), BootstrapServer.class.getName(),
                "tester", "pw", "0", "true", "1");
        File output = File.createTempFile("bootstrap", ".log");
        Process server = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true)
                .redirectOutput(output).start();
        assertTrue("the server exits by itself", server.waitFor(120, TimeUnit.SECONDS));
        String log = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        assertFalse(log, log.contains("Modbus Server is started"));
        assertFalse(key.exists());
        output.delete();
    }
}
