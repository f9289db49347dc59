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
        MesRecipeParser recipe = siBareRecipe(manager);
        LightControllerManager lamp = LightControllerManager.getInstance();
        lamp.setCurrentController(0);
        Handler.instance().setRegisted(true);
        try {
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

    /** A freshly created default recipe takes and returns its attribute properties. */
    @Test
    public void defaultRecipeAttributesAreSetOnTheNewRecipe() {
        MesRecipeParser recipe = new MesRecipeParser();
        recipe.createDefaultRecipe(MesManagerGeneral.instance().getSpectrometers(), "Reflectance");
        recipe.setProperty(20, "first_step");
        assertEquals("first_step", recipe.getProperty(20));
        assertEquals("first_step", recipe.getRecipeDoc().getRootElement().getChild("attributes").getChildTextTrim("advanced_calibration"));
    }

    /** A measurement repeated three times with an exclusion range gives the spectrum without the excluded points, with the automatic integration time and without it. */
    @Test
    public void repeatedMeasurementWithExclusionRangeGivesSpectrum() {
        MesManagerGeneral manager = MesManagerGeneral.instance();
        for (String automatic : new String[] { "true", "false" }) {
            MesRecipeParser recipe = siBareRecipe(manager);
            recipe.setProperty(32, automatic);
            Handler.instance().setRegisted(true);
            try {
                manager.clearCalibration();
                manager.setCalibrationRecipe(recipe.getRecipeDoc(), "io_repeat");
                assertTrue(manager.doCalibration(recipe.getRecipeDoc()));
            } finally {
                Handler.instance().setRegisted(false);
            }
            double start = ((Number) recipe.getProperty(3)).doubleValue(), end = ((Number) recipe.getProperty(4)).doubleValue();
            recipe.setProperty(44, "3");
            recipe.setProperty(12, (start + (end - start) / 4) + "-" + (start + (end - start) / 2));
            manager.setMeasurementRecipe(recipe.getRecipeDoc(), "io_repeat");
            ElliSpectrum spectrum = manager.measureData(null)[0];
            assertTrue(automatic, spectrum.getSize() > 0 && spectrum.getSize() < ((Number) recipe.getProperty(5)).intValue());
        }
    }

    /** The recipe already in place is checked too: without a calibration it asks for one (2), not ready (0). */
    @Test
    public void existingRecipeWithoutCalibrationNeedsCalibration() {
        MesManagerGeneral manager = MesManagerGeneral.instance();
        MesRecipeParser recipe = siBareRecipe(manager);
        manager.clearCalibration();
        manager.setCalibrationRecipe(recipe.getRecipeDoc(), "io_check");
        manager.setMeasurementRecipe(recipe.getRecipeDoc(), "io_check");
        assertEquals(2, MesRecipeFactory.checkMeasurementRecipe());
    }

    /** A default reflectance recipe whose reference is bare Si, stored as the film stack "si_bare" (saved while registered). */
    private static MesRecipeParser siBareRecipe(MesManagerGeneral manager) {
        MesRecipeParser recipe = new MesRecipeParser();
        recipe.setRecipe(recipe.createDefaultRecipe(manager.getSpectrometers(), "Reflectance"));
        recipe.setProperty(10, "si_bare");
        FilmStack silicon = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.881, 0.0));
        silicon.setName("si_bare");
        Handler.instance().setRegisted(true);
        try {
            DbManager.instance().saveItem(DbManager.FILMSTACK, "si_bare", silicon, "bare silicon");
            DbManager.instance().commit(DbManager.FILMSTACK);
        } finally {
            Handler.instance().setRegisted(false);
        }
        return recipe;
    }
}
