package lordano.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.facade.MProbeModbusClient;
import net.wimpi.modbus.procimg.ProcessImageMProbeClient;
import net.wimpi.modbus.procimg.ProcessImageReflUnaxis;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.Ellipsometry.Thickness;

/** Job 4: the Modbus server serves its process image on a port of the local host to the in-situ client. */
public class ModbusServerHandlerTest {

    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
    }

    @Test
    public void clientReadsStatusGetsRequestErrorsAndReachesPlcImage() throws Exception {
        ModbusServerHandler server = ModbusServerHandler.getInstance();
        // The client below connects to the port getPort() reports once the listener has started,
        // never to 0.
        server.setPort(0);
        assertTrue(server.startListener());
        MProbeModbusClient client = null;
        try {
            assertTrue(server.isAlive());
            // The server binds to the local host's address, not loopback, so the client connects
            // to that address.
            assertEquals(InetAddress.getLocalHost(), server.getAddress());
            client = new MProbeModbusClient(InetAddress.getLocalHost().getHostAddress(), server.getPort());
            assertTrue(client.connect());

            byte[] status = client.checkStatus();
            assertEquals(ProcessImageReflUnaxis.STATUS_REQUEST_LENGTH, status.length);

            // a film stack the database does not hold: request content error
            client.setFilmstack("no_such_stack");
            assertEquals(8, client.getExceptionCode());

            // the connected spectrometer takes the strobe settings
            client.setStrobe(true, (short) 5);
            assertEquals(0, client.getExceptionCode());

            // a PLC command goes through the server to the PLC image and back
            assertEquals((byte) Thickness.defaultUnit(), client.getThicknessUnitPLC());
        } finally {
            if (client != null) client.disconnect();
            server.stopServer();
        }
    }

    @Test
    public void requestOf256BytesAnnouncesItsLengthInTwoBytes() throws Exception {
        ProcessImageMProbeClient image = new ProcessImageMProbeClient();
        // The two writes hold 2 + 254 = 256 payload bytes, one more than a single byte can count
        // (255).
        image.addWriteRegisters(0, new byte[] {0, 31});
        image.addWriteRegisters(31, new byte[254]);
        byte[] out = image.getOutMessage();
        // 256 big-endian is {1, 0}: 1 × 256 + 0.
        assertArrayEquals(new byte[] {1, 0}, new byte[] {out[8], out[9]});
        // An 8-byte header, the 2 length bytes, then the 256 payload bytes.
        assertEquals(8 + 2 + 256, out.length);
    }
}
