package lordano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fazecast.jSerialComm.SerialPort;

import lordano.utils.LordaNoException;

/**
 * Job 7: stages, GPIO triggers and the lamp board with no controller on a serial port; the OES
 * stage in its simulation mode.
 */
public class StageAndLightControlTest {

    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
    }

    private static void assertPortRefused(Runnable connect) {
        try {
            connect.run();
            fail("no controller answers on the port");
        } catch (LordaNoException e) {
            assertEquals("SetPortName()", e.getId());
            assertEquals("Problem during connecting to the port", e.getMsg());
        }
    }

    @Test
    public void controllersReportTheMissingPort() {
        AllMotionStageDriver stage = new AllMotionStageDriver();
        assertPortRefused(() -> stage.setPortName("ttyNoStage"));
        assertFalse(stage.isAvailable());

        GPIOTriggerController gpio = GPIOTriggerController.getInstance();
        assertPortRefused(() -> gpio.setPortName("ttyNoGpio"));
        assertFalse(gpio.isPortInitialized());
        assertFalse(gpio.setTriggerOut(1));
        assertFalse(gpio.isTriggerOut(1));

        PICJComManager lamp = PICJComManager.getInstance();
        assertFalse(lamp.isConnected());
        assertFalse(lamp.setIntensity((byte) 0, 50, (byte) 0));
    }

    /** A listener added after the constructor's scan found the lamp board still learns that the port was found. */
    @Test
    public void lampPortFoundBeforeTheListenerIsStillReported() throws Exception {
        PICJComManager lamp = PICJComManager.getInstance();
        List<String> events = new ArrayList<>();
        setField(lamp, "connected", true); // as updatePort leaves it when a board answers
        try {
            lamp.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        } finally {
            setField(lamp, "connected", false);
        }
        assertEquals(Arrays.asList(PICJComManager.PORT_FOUND), events);
    }

    /** The names offered for the OES stage are ones setPortName can look the port up by. */
    @Test
    public void oesStageOffersSystemPortNames() {
        String[] names = new OESStageDriver().getAvailablePortNames();
        for (int i = 0; names != null && i < names.length; i++)
            assertEquals(names[i], SerialPort.getCommPort(names[i]).getSystemPortName());
    }

    /** A counter request the controller does not answer is a failed read: no position is written back. */
    @Test
    public void oesStageCounterWithoutReplyLeavesThePosition() throws Exception {
        OESStageDriver stage = new OESStageDriver();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        setField(stage, "inputStream", new ByteArrayInputStream(new byte[0]));
        setField(stage, "outputStream", sent);
        assertEquals(-1, stage.readCounter(1));
        assertEquals("rquad1\n", sent.toString());
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void oesStageMovesInSimulation() {
        OESStageDriver stage = new OESStageDriver();
        stage.setSimulationMode(true);
        assertTrue(stage.homeStage());
        assertTrue(stage.isStageInitialized());
        assertEquals(20000, stage.getMMtoCounts(10.0));
        assertTrue(stage.moveStageAbsolute(1, stage.getMMtoCounts(10.0), 1));
        stage.setSimulationMode(false);
        assertFalse("without a controller the move fails", stage.moveStageAbsolute(1, 0, 1));
    }
}
