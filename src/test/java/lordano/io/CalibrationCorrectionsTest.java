package lordano.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Store.DbManager;
import lordano.spectrometer.NetworkSpectrometerINF;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Handler;

/** Job 2: reflectance calibration against a reference sample, and the NIR dark and noise corrections. */
public class CalibrationCorrectionsTest {

    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
    }

    @Test
    public void measuringTheReferenceGivesItsReflectance() {
        FilmStack silicon = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
        silicon.setName("si_reference");
        Handler.instance().setRegisted(true);
        try {
            DbManager.instance().saveItem(DbManager.FILMSTACK, "si_reference", silicon, "bare silicon");
            DbManager.instance().commit(DbManager.FILMSTACK);
        } finally {
            Handler.instance().setRegisted(false);
        }
        AdapterIO lan = AdaptersFactory.getFactory().getAdapter(HdwConfigCntl.ADAPTERS[HdwConfigCntl.SEMICONSOFT_TCP]);
        ((NetworkSpectrometerINF) lan).setIPAddtess("127.0.0.1", 7);
        SpectrometerHdw hdw = new SpectrometerHdw("LAN", lan, 0, null);
        MesRecipeParser recipe = new MesRecipeParser();
        recipe.createDefaultRecipe(new SpectrometerHdw[] {hdw}, "Reflectance");
        recipe.setProperty(10, "si_reference");
        double[] wavelengths = hdw.getWavelengths();
        float[] counts = hdw.measure(SpectrometerHdw.MEASURE_RAW).clone();
        float[] dark = new float[counts.length];
        java.util.Arrays.fill(dark, counts[0]); // the dark pixel's level

        CalibrationReflectance calibration = new CalibrationReflectance(false, "io_test");
        assertTrue(calibration.setCalibration(recipe, counts, wavelengths));
        assertTrue(calibration.setDarkCurrent(recipe, dark, wavelengths));

        double from = (Double) recipe.getProperty(3), to = (Double) recipe.getProperty(4);
        double[] grid = {from, (from + to) / 2, to};
        float[] sample = new float[grid.length];
        for (int i = 0; i < grid.length; i++) {
            sample[i] = counts[firstPixelAtOrAbove(wavelengths, grid[i])];
        }
        double[] reflectance = calibration.getCorrectedData(grid, sample, hdw.getIntegrationTime());
        ReferenceCalibrator reference = new ReferenceCalibrator("si_reference");
        double angle = (Double) recipe.getProperty(8);
        for (int i = 0; i < grid.length; i++) {
            // in percent, within the pixel grid's step
            assertEquals(reference.getReflectance(grid[i], angle), reflectance[i], 1.0);
        }
    }

    private static int firstPixelAtOrAbove(double[] wavelengths, double wl) {
        int i = 0;
        while (i < wavelengths.length - 1 && wavelengths[i] < wl) i++;
        return i;
    }

    @Test
    public void nirDarkCurrentAndStructuredNoiseAreRemoved() throws Exception {
        File dir = Files.createTempDirectory("nir").toFile();
        // dark counts of pixel p after t ms: 100 + 2 t + p
        for (int t : new int[] {10, 20}) {
            try (Writer w = new FileWriter(new File(dir, "NIRSIM_" + t + "ms_1_HS.csv"))) {
                for (int p = 0; p < 4; p++) w.write((900 + p) + "," + (100 + 2 * t + p) + "\n");
            }
        }
        NIRDarkCurrentCorrector dark = new NIRDarkCurrentCorrector();
        assertTrue(dark.importCalibration(dir));
        dark.calculateRegression(NIRDarkCurrentCorrector.HS_MODE);
        assertTrue(dark.saveCalibration());
        NIRDarkCurrentCorrector loaded = new NIRDarkCurrentCorrector();
        assertTrue(loaded.hasCalibration("NIRSIM"));
        float[] corrected = loaded.correctData(new float[] {1130, 1131, 1132, 1133}, 15, NIRDarkCurrentCorrector.HS_MODE);
        assertArrayEquals(new float[] {1000, 1000, 1000, 1000}, corrected, 1e-3f);

        // odd pixels read 5 counts low, whatever the level: the calibration learns and restores it
        float[] wl = {0, 1, 2, 3, 4};
        NIRStructNoiseCalibrator noise = new NIRStructNoiseCalibrator();
        noise.addCalibrationData(new float[] {100, 105, 120, 125, 140}, wl);
        noise.addCalibrationData(new float[] {200, 245, 300, 345, 400}, wl);
        noise.calculateRegression();
        noise.addDataToCalibration(0); // high speed gain
        noise.addDataToCalibration(1); // normal gain
        assertTrue(noise.saveCalibration("NIRSIM"));
        assertTrue(NIRStructNoiseCorrector.hasCalibrationFile("NIRSIM"));
        NIRStructNoiseCorrector corrector = new NIRStructNoiseCorrector();
        assertTrue(corrector.loadCalibration("NIRSIM"));
        float[] restored = corrector.correctMeasuredData(0, new float[] {50, 55, 70, 75, 90}, new double[] {0, 1, 2, 3, 4});
        assertArrayEquals(new float[] {50, 60, 70, 80, 90}, restored, 1e-3f);
    }
}
