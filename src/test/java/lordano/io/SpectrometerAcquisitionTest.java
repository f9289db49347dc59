package lordano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.utils.Handler;

/** Job 1: the program's spectrometer calibrated on a reference sample measures it as itself. */
public class SpectrometerAcquisitionTest {

    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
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
            assertEquals(reference.getReflectance(wl, angle), spectrum.getValueObject(i).getValue(1).getValue2(), 0.05);
        }
    }
}
