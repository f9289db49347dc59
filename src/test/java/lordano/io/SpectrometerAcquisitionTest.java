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
import lordano.utils.Handler;

/** Job 1: the program's spectrometer measures a reference sample against a stored calibration made on it. */
public class SpectrometerAcquisitionTest {

    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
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
