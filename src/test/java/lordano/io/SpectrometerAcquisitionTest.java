package lordano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.spectrometer.NetworkSpectrometerINF;
import lordano.ui.controls.HdwConfigCntl;

/** Job 1: a spectrometer chosen among the program's adapters measures spectra on the stand-in device. */
public class SpectrometerAcquisitionTest {

    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
    }

    private static float[] measureAt(SpectrometerHdw hdw, double timeMs) {
        Element conditions = (Element) hdw.getMesConditions().clone();
        conditions.getChild("integration_time").setText(String.valueOf(timeMs));
        hdw.setMesConditions(conditions);
        return hdw.measure(SpectrometerHdw.MEASURE_RAW).clone();
    }

    /** Light above the dark pixel grows with the integration time. */
    private static void assertSignalScales(SpectrometerHdw hdw, int pixels) {
        float[] shortTime = measureAt(hdw, 5.0);
        float[] longTime = measureAt(hdw, 10.0);
        assertNotNull(shortTime);
        assertEquals(pixels, shortTime.length);
        int p = pixels / 2;
        assertEquals(2.0, (longTime[p] - longTime[0]) / (shortTime[p] - shortTime[0]), 1e-3);
        assertEquals(10.0, hdw.getIntegrationTime(), 1e-6);
    }

    @Test
    public void networkSemiconAndOmniDriverSpectrometersMeasure() {
        AdapterIO lan = AdaptersFactory.getFactory().getAdapter(HdwConfigCntl.ADAPTERS[HdwConfigCntl.SEMICONSOFT_TCP]);
        ((NetworkSpectrometerINF) lan).setIPAddtess("127.0.0.1", 7);
        assertSignalScales(new SpectrometerHdw("LAN", lan, 0, null), 1024);

        AdapterIO omni = AdaptersFactory.getFactory().getAdapter(HdwConfigCntl.ADAPTERS[HdwConfigCntl.OCEAN_OPTICS_OMNI]);
        assertSignalScales(new SpectrometerHdw("OMNI", omni, 0, "OOSIM0"), 2048);
    }
}
