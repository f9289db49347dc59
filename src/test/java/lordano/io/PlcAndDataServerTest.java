/*
 * Checks the PLC command server, the data server and its client, and remote commands over loopback
 * sockets or in-memory streams. The PLC test sends framed commands through a helper and compares
 * whole replies byte for byte. The data tests start singleton servers and clients, collect what
 * they deliver through listeners into blocking queues, and stop them in finally blocks. The parser
 * tests read error text back from the data server's result list, so that list is emptied first.
 */
package lordano.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Math.Parameter;

/** Job 5: the PLC command server, the data server with its client, and remote commands. */
public class PlcAndDataServerTest {

    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
    }

    /** Sends a PLC command (code, length, payload) and returns {code, error code, answer...}. */
    private static byte[] command(Socket s, int code, byte[] payload) throws Exception {
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        // The request frame is one code byte, a two-byte big-endian length, then the payload.
        out.writeByte(code);
        out.writeShort(payload.length);
        out.write(payload);
        out.flush();
        DataInputStream in = new DataInputStream(s.getInputStream());
        // The reply starts with the command code and an error code, then a two-byte unsigned
        // length (0 to 65535) and that many answer bytes; readFully blocks until all of them have
        // arrived.
        byte[] head = {in.readByte(), in.readByte()};
        byte[] answer = new byte[in.readUnsignedShort()];
        in.readFully(answer);
        // The length word is dropped, so {94, 0, unit} means code 94, error 0, one answer byte.
        byte[] all = new byte[2 + answer.length];
        System.arraycopy(head, 0, all, 0, 2);
        System.arraycopy(answer, 0, all, 2, answer.length);
        return all;
    }

    @Test
    public void plcServerAnswersCommandsOverLoopback() throws Exception {
        TCPServerPLCHandler server = TCPServerPLCHandler.getInstance();
        // Port 0 lets the system choose a free port; the client then connects to whatever getPort
        // reports once listening.
        server.setPort(0);
        assertTrue(server.startListener("127.0.0.1"));
        try (Socket plc = new Socket("127.0.0.1", server.getPort())) {
            // A 20 s read timeout makes a missing reply fail the test instead of hanging it.
            plc.setSoTimeout(20000);
            assertArrayEquals(new byte[] {94, 0, (byte) Thickness.defaultUnit()}, command(plc, 94, new byte[0]));
            // the ID list before any film stack is loaded: request content error, command failed
            assertArrayEquals(new byte[] {92, 8, 1}, command(plc, 92, new byte[0]));
            byte[] name = "no_such_recipe".getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[name.length + 1];
            // The name is sent with a one-byte length first: 14 bytes of "no_such_recipe" make a
            // 15-byte payload starting with 14.
            payload[0] = (byte) name.length;
            System.arraycopy(name, 0, payload, 1, name.length);
            // an unknown recipe: request content error, command failed
            assertArrayEquals(new byte[] {71, 8, 1}, command(plc, 71, payload));
            // TCP data output configured but no data client connected: the measurement cannot start
            assertArrayEquals(new byte[] {50, 11, 1}, command(plc, 50, new byte[] {0, 10, 0}));
        }
    }

    @Test
    public void dataClientSendsMeasurementToDataServer() throws Exception {
        int port = IoTestSupport.freePort();
        DataSourceServer server = DataSourceServer.instance();
        assertTrue(server.startServer(port));
        BlockingQueue<Object> serverData = new ArrayBlockingQueue<>(4);
        // Each property change from the server queues whatever getData returns at that moment.
        server.addPropertyChangeListener(e -> serverData.add(server.getData()));
        BlockingQueue<TCPByteMessage> answers = new ArrayBlockingQueue<>(4);
        ClientDataHandler.getInstance().setReceptor((data, message) -> answers.add((TCPByteMessage) data));
        DataSourceClient client = DataSourceClient.instance();
        try {
            assertTrue(client.setHost("127.0.0.1"));
            client.setPort(port);
            assertTrue(client.startClient());
            String data = "500.0 0.35\n600.0 0.37";
            // The first line of the request is the sample name and the rest is the data, which the
            // server is expected to return unchanged as bytes.
            ClientDataHandler.getInstance().sendClientRequest(1, "Sample_1\n" + data);

            TransmissionData received = (TransmissionData) serverData.poll(20, TimeUnit.SECONDS);
            assertEquals("Sample_1", received.getName());
            assertEquals(data, new String(received.getData(), StandardCharsets.UTF_8));
            TCPByteMessage ack = answers.poll(20, TimeUnit.SECONDS);
            assertEquals("Received", ack.getMessageName());
            int[] counts = (int[]) ack.getMessageContent();
            // The two counts in the acknowledgement are expected to be equal.
            assertEquals(counts[1], counts[0]);
        } finally {
            client.stopClient();
            // Both sides are stopped even on failure, because the client and server are shared
            // singletons.
            server.kill();
        }
    }

    /** A header declaring more bytes than an array can hold is answered as a format error; the handler reads on. */
    @Test
    public void dataServerAnswersAnOversizedMessageHeaderAsAnError() {
        // The header "@TFC@" followed by Integer.MAX_VALUE as text is sent first, then "bye", so
        // the handler has input left to read after the error.
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(("@TFC@" + Integer.MAX_VALUE + "\n").getBytes()),
                new ByteArrayInputStream("bye".getBytes()));
        // An unconnected Socket whose streams are the in-memory ones above, so the handler runs
        // with no network.
        Socket client = new Socket() {
            @Override public InputStream getInputStream() { return in; }
            @Override public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
            @Override public InetAddress getInetAddress() { return InetAddress.getLoopbackAddress(); }
        };
        while (DataSourceServer.instance().hasResults()) DataSourceServer.instance().getResults();
        // run is called directly, so the handler has finished when the assertion looks at the
        // results.
        new SocketHandler(client).run();
        assertTrue(DataSourceServer.instance().getResults().contains("Incorrect message format"));
    }

    @Test
    public void remoteCommandsSetParametersAndMalformedOnesFail() {
        FilmStack stack = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
        Homogen oxide = new Homogen(new NoDispRI(1.46, 0.0), 100.0);
        stack.addLayer(oxide);
        Parameter thickness = oxide.getThicknessParam(); // "1_Thickness" in the stack
        RemoteCommandParser parser = new RemoteCommandParser(stack, "remote");
        // Blocks are written as $Name$key=value:key=value; and several may follow one another in
        // one string.
        assertTrue(parser.parseCommandString("$Parameter$Name=1_Thickness:Value=123.5:isCalculated=true;"
                + "$Calculation$isCalculated=true;"));
        assertEquals(123.5, oxide.getThickness(), 1e-9);
        assertTrue(thickness.isCalculate());
        // The Calculation block is what sets the start-calculation flag; nothing in this string
        // asks for logging.
        assertTrue(parser.isStartCalculation());
        assertFalse(parser.isLogged());
        // the parsing error is answered to the remote computer through the data server's results
        while (DataSourceServer.instance().hasResults()) DataSourceServer.instance().getResults();
        // "isCalculated" without "=value" cannot be parsed, so the command fails and the error is
        // put in the data server's results.
        assertFalse(new RemoteCommandParser(stack, "remote").parseCommandString("$Calculation$isCalculated;"));
        assertTrue(DataSourceServer.instance().getResults().contains("Cannot parse the Calculate block"));
        // a film stack that is not in the database fails the command instead of keeping the loaded one
        assertFalse(new RemoteCommandParser(stack, "remote").parseCommandString("$Filmstack$Name=no_such_stack;"));
        assertTrue(DataSourceServer.instance().getResults().contains("Cannot get filmstack"));
    }
}
