package tfc.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;

/**
 * Job 6: the headless server, started as the program is, with a known user but no registration
 * and no evaluation key: it refuses to serve and exits; no key is made.
 */
public class BootstrapServerTest {

    @Test
    public void withoutLicenceTheServerRefusesAndExits() throws Exception {
        CoreTestSupport.init(); // program folder with the shipped users
        File home = new File(Constants.USER_DIR);
        // This is the key file a run could create; it must be absent both before and after the
        // run.
        File key = new File(Constants.INIT_DIR, "evaluation");
        assertFalse(key.exists());
        File output = File.createTempFile("bootstrap", ".log");
        Process server = start(home, output, BootstrapServer.class, "Admin_st", "psw", "0", "true", "1");
        // waitFor returns false if the process is still running after 120 s, meaning the server
        // did not exit by itself.
        assertTrue("the server exits by itself", server.waitFor(120, TimeUnit.SECONDS));
        String log = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        // The whole log is the failure message, so a failure shows what the server printed.
        assertFalse(log, log.contains("Modbus Server is started"));
        assertFalse(key.exists());
        output.delete();
    }

    private static Process start(File home, File output, Class<?> main, String... args) throws Exception {
        // A separate JVM from the same java.home and class path, so a System.exit in the server
        // ends only that process and not the test run.
        List<String> cmd = new java.util.ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        // The working folder is home, so relative paths resolve there; stderr is merged into
        // stdout and both go to the file read back as the log.
        return new ProcessBuilder(cmd).directory(home).redirectErrorStream(true).redirectOutput(output).start();
    }

    /**
     * Behind the check: the PLC form ("Admin_st psw port false 1 - - 127.0.0.1") as main starts it once
     * the licence is accepted. When main has returned the server keeps running and listening.
     */
    @Test
    public void behindTheCheckThePlcServerKeepsServing() throws Exception {
        File users = CoreTestSupport.init(); // the shipped users database
        // a program folder with the shipped configuration and hardware description, and those users
        File home = new File(users.getParentFile().getParentFile(), "server-test-home");
        new File(home, "init").mkdirs();
        new File(home, "db").mkdirs();
        for (String file : new String[] {"LordaNo_config.xml", "Hardware.xml"})
            Files.copy(new File(System.getProperty("basedir", "."), "init/" + file).toPath(), new File(home, "init/" + file).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        for (String file : new String[] {"users.db", "users.idx"})
            Files.copy(new File(users, file).toPath(), new File(home, "db/" + file).toPath(), StandardCopyOption.REPLACE_EXISTING);
        int port;
        // Binding port 0 finds a free port; the socket is closed so the server can bind that port
        // itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File output = File.createTempFile("bootstrap", ".log");
        Process server = start(home, output, AfterLicenceCheck.class, "Admin_st", String.valueOf(port), "127.0.0.1");
        try {
            String log = "";
            // Polls every 100 ms for at most 600 tries, about 60 s, until main reports it has
            // returned.
            for (int i = 0; i < 600 && !log.contains("main returned"); i++) {
                Thread.sleep(100);
                log = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
            }
            assertTrue(log, log.contains("main returned"));
            // A second's wait, so a process that exits shortly after main is caught by isAlive.
            Thread.sleep(1000);
            assertTrue("the server runs on after main", server.isAlive());
            // The connect throws if nothing listens, which fails the test.
            new Socket("127.0.0.1", port).close(); // still listening
        } finally {
            // Destroyed in finally, so a failing assertion does not leave the child JVM running.
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
            output.delete();
        }
    }

    /** What BootstrapServer.main does after the login and the licence check, in the PLC form (user, port, address). */
    public static class AfterLicenceCheck {
        public static void main(String[] args) throws Exception {
            Handler.instance().configureLog();
            Handler.instance().setHeadlessMode(true);
            // A profile that fails to load exits with 1; "main returned" then never appears and
            // the poll above runs out.
            if (!ConfigurationManager.instance().loadUserProfile(args[0])) System.exit(1);
            // The private method is reached by reflection; its parameter types must match exactly
            // or getDeclaredMethod throws NoSuchMethodException.
            Method plc = BootstrapServer.class.getDeclaredMethod("startPlcServer", int.class, boolean.class, String.class,
                    String.class, String.class);
            plc.setAccessible(true);
            if (!(Boolean) plc.invoke(new BootstrapServer(), Integer.parseInt(args[1]), false, null, null, args[2])) System.exit(1);
            // This is the marker the test polls for in the log.
            System.out.println("main returned");
        }
    }
}
