package lordano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.spectrometer.NetworkSpectrometerINF;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Handler;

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

    /**
     * The calibration's two steps as the program takes them: the reference with the lamp on, the dark
     * signal with the lamp switched off through the light controller; bare Si then measures as itself.
     */
    @Test
    public void twoStepCalibrationWithTheLampOffMeasuresBareSiAsItself() {
        MesManagerGeneral manager = MesManagerGeneral.instance();
        MesRecipeParser recipe = new MesRecipeParser();
        recipe.setRecipe(recipe.createDefaultRecipe(manager.getSpectrometers(), "Reflectance"));
        recipe.setProperty(10, "si_bare");
        FilmStack silicon = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.881, 0.0));
        silicon.setName("si_bare");
        LightControllerManager lamp = LightControllerManager.getInstance();
        lamp.setCurrentController(0);
        Handler.instance().setRegisted(true);
        try {
            DbManager.instance().saveItem(DbManager.FILMSTACK, "si_bare", silicon, "bare silicon");
            DbManager.instance().commit(DbManager.FILMSTACK);
            manager.clearCalibration();
            manager.setCalibrationRecipe(recipe.getRecipeDoc(), "io_two_step");
            recipe.setProperty(20, "first_step");
            assertTrue(manager.doCalibration(recipe.getRecipeDoc()));
            assertTrue(lamp.setIntensity((byte) 0, 0, lamp.getDimmingType((byte) 0)));
            recipe.setProperty(20, "second_step");
            assertTrue(manager.doCalibration(recipe.getRecipeDoc()));
        } finally {
            lamp.setIntensity((byte) 0, lamp.getDuty((byte) 0), lamp.getDimmingType((byte) 0));
            Handler.instance().setRegisted(false);
        }
        manager.setMeasurementRecipe(recipe.getRecipeDoc(), "io_two_step");
        ElliSpectrum spectrum = manager.measureData(null)[0];
        ReferenceCalibrator reference = new ReferenceCalibrator("si_bare");
        double angle = (Double) recipe.getProperty(8);
        for (int i = 0; i < spectrum.getSize(); i += spectrum.getSize() / 4) {
            double wl = ((Wavelength) spectrum.getVarObject(i)).getValue(1);
            assertEquals(reference.getReflectance(wl, angle), spectrum.getValueObject(i).getValue(1).getValue2(), 1.0);
        }
    }

    /** The job's measurement: the manager measures the reference sample against a stored calibration made on it. */
    @Test
    public void managerMeasuresReflectanceAgainstStoredCalibration() {
        MesManagerGeneral manager = MesManagerGeneral.instance();
        SpectrometerHdw hdw = manager.getSpectrometers()[0];
        MesRecipeParser recipe = new MesRecipeParser();
        Document doc = recipe.createDefaultRecipe(manager.getSpectrometers(), "Reflectance");
        Element conditions = doc.getRootElement().getChild("measurement").getChild("mes_conditions");
        conditions.getChild("integration_time").setText("10"); // a fixed time below saturation
        conditions.getChild("variable_integration").setText("false");
        recipe.setRecipe(doc);
        recipe.setProperty(10, "si_acq_reference");
        // the calibration on the reference, stored under its name as the calibration step stores it
        hdw.setMesConditions(recipe.getElement(43));
        float[] counts = hdw.measure(SpectrometerHdw.MEASURE_RAW).clone();
        float[] dark = new float[counts.length];
        java.util.Arrays.fill(dark, counts[0]); // the dark pixel's level
        FilmStack silicon = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
        silicon.setName("si_acq_reference");
        Handler.instance().setRegisted(true); // a registered copy stores the reference and the calibration
        try {
            DbManager.instance().saveItem(DbManager.FILMSTACK, "si_acq_reference", silicon, "bare silicon");
            DbManager.instance().commit(DbManager.FILMSTACK);
            CalibrationReflectance calibration = new CalibrationReflectance(false, "io_acquisition");
            assertTrue(calibration.setCalibration(recipe, counts, hdw.getWavelengths()));
            assertTrue(calibration.setDarkCurrent(recipe, dark, hdw.getWavelengths()));
            assertTrue(calibration.saveCalibration("io_acquisition"));
        } finally {
            Handler.instance().setRegisted(false);
        }

        manager.clearCalibration();
        manager.setMeasurementRecipe(recipe.getRecipeDoc(), "io_acquisition");
        ElliSpectrum[] spectra = manager.measureData(null);
        assertNotNull(spectra);
        assertEquals(1, spectra.length);
        ElliSpectrum spectrum = spectra[0];
        assertEquals(((Number) recipe.getProperty(5)).intValue(), spectrum.getSize());
        ReferenceCalibrator reference = new ReferenceCalibrator("si_acq_reference");
        double angle = (Double) recipe.getProperty(8);
        for (int i = 0; i < spectrum.getSize(); i += spectrum.getSize() / 4) {
            double wl = ((Wavelength) spectrum.getVarObject(i)).getValue(1);
            double r = spectrum.getValueObject(i).getValue(1).getValue2(); // in percent
            assertEquals(reference.getReflectance(wl, angle), r, 1.0); // within the pixel grid's step
        }
    }
}
