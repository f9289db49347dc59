/*
 * Checks the updater against a local HTTP server that publishes a VersionId with a later build
 * date and an update.zip. Setup writes init/TFC.properties so the updater's "web" setting points
 * at that server, and clears Handler's cached settings so they are read again. The tests cover a
 * full download and unpack, a chunked download with no length, a corrupt archive and an
 * unreachable server. Cleanup stops the server and deletes every file the run may leave in the
 * program folder.
 */
package update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.Version;
import lordano.utils.VersionId;

/**
 * The updater reads its server from the "web" setting (init/TFC.properties); here a server on
 * 127.0.0.1 publishes a newer VersionId and update.zip, which is downloaded and unpacked into the
 * program's folder. Everything the run leaves there is removed afterwards.
 */
public class SmartUpdateTest {
    private HttpServer server;
    /**
     * The path of each request the server receives, so a test can check that the archive was
     * fetched.
     */
    private final List<String> requests = new ArrayList<String>();
    private final File props = new File(Constants.INIT_DIR + "TFC.properties");
    private final File probe = new File(Constants.USER_DIR, "updater_probe.txt");
    private byte[] zipBytes;
    /**
     * When true, responses are sent without a Content-Length.
     */
    private boolean chunked;

    @Before
    public void startServer() throws Exception {
        Handler.instance().setHeadlessMode(true);
        VersionId newer = new VersionId();
        // The year counts from 1900, so the published build falls in 2099 and is later than the
        // running build.
        newer.setYear(2099 - 1900);
        ByteArrayOutputStream version = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(version)) {
            out.writeObject(newer);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The archive holds install instructions with an empty action and the probe file
            // containing "new build".
            out.putNextEntry(new ZipEntry("TFC_update.xml"));
            out.write("<update><action/></update>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry(probe.getName()));
            out.write("new build".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 takes a free port; the URL written below reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/upd/VersionId", version.toByteArray());
        zipBytes = zip.toByteArray();
        serve("/upd/update.zip", zipBytes);
        server.start();
        try (FileWriter w = new FileWriter(props)) {
            // The URL names update.zip, and the VersionId is published in the same /upd/ folder.
            w.write("web=http://127.0.0.1:" + server.getAddress().getPort() + "/upd/update.zip\n");
        }
        resetApplicationConfig();
    }

    private void serve(String path, final byte[] body) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // For HttpServer a length of 0 means chunked transfer encoding, with no Content-Length
            // header.
            exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Handler keeps the settings it read first; the next read must see this test's file. */
    private static void resetApplicationConfig() throws Exception {
        Field f = Handler.class.getDeclaredField("applicationConfig");
        f.setAccessible(true);
        f.set(Handler.instance(), null);
    }

    @After
    public void cleanUp() throws Exception {
        server.stop(0);
        // Every file a run may create is deleted, including the props file this test wrote.
        for (File f : new File[] { props, probe, new File(Constants.USER_DIR, "update.zip"),
                new File(Constants.USER_DIR, "TFC_update.xml") })
            f.delete();
        resetApplicationConfig();
    }

    @Test
    public void findsNewerVersionAndUnpacksUpdate() throws Exception {
        // The test is skipped without a display, because the updater opens progress windows.
        Assume.assumeFalse("the updater shows progress windows", GraphicsEnvironment.isHeadless());
        SmartUpdate update = new SmartUpdate(false);
        update.setSettings(new UpdateSettings());
        update.setIntegrated(false);
        // This precondition confirms the published build is newer, so processUpdate goes on to
        // download.
        assertTrue(update.getVersionId().getBuildDate().after(Version.getBuildDate()));

        update.processUpdate();

        assertTrue(requests.contains("/upd/update.zip"));
        assertEquals("new build", new String(Files.readAllBytes(probe.toPath()), StandardCharsets.UTF_8));
        assertFalse("the install instructions are removed", new File(Constants.USER_DIR, "TFC_update.xml").exists());
    }

    @Test
    public void downloadsUpdateSentWithoutContentLength() throws Exception {
        Assume.assumeFalse("the updater shows progress windows", GraphicsEnvironment.isHeadless());
        chunked = true;
        SmartUpdate update = new SmartUpdate(false);
        update.setSettings(new UpdateSettings());
        update.setIntegrated(false);

        update.processUpdate();

        assertTrue("the whole update.zip is downloaded", update.isCompleted());
    }

    @Test
    public void corruptArchiveIsNotReportedInstalled() throws Exception {
        Assume.assumeFalse("the updater shows progress windows", GraphicsEnvironment.isHeadless());
        // ISO-8859-1 maps each byte to one char, so string indices are byte offsets; "PK\7\b" is
        // the ZIP data descriptor signature, and the last one belongs to the last entry.
        int at = new String(zipBytes, StandardCharsets.ISO_8859_1).lastIndexOf("PK\7\b");
        // The CRC-32 starts right after the 4-byte signature, so flipping a bit at at + 4 corrupts
        // it.
        zipBytes[at + 4] ^= 1; // the checksum of the last entry no longer matches its data
        // The damaged archive is placed where a download would leave it, so readUpdate unpacks it
        // without any network access.
        Files.write(new File(Constants.USER_DIR, "update.zip").toPath(), zipBytes);
        try {
            new SmartUpdate(true).readUpdate();
            fail("the archive is corrupt");
        } catch (LordaNoException e) {
            assertTrue(e.getMsg().contains("CRC"));
        }
    }

    @Test
    public void unreachableServerIsReported() {
        // Stopping the server first means the version request cannot connect.
        server.stop(0);
        SmartUpdate update = new SmartUpdate(false);
        update.setSettings(new UpdateSettings());
        try {
            update.getVersionId();
            fail("no server answers");
        } catch (LordaNoException e) {
            assertEquals("Please check your WEB connection", e.getInfo());
        }
    }
}
