/*
 * Writes simulated NIR dark frames for two integration times to a temporary directory, then
 * imports them, regresses, saves, reloads into a new corrector and corrects a frame. The
 * structured-noise calibrator learns from two spectra, saves under "NIRSIM", and a fresh corrector
 * loads and applies the result.
 */
package lordano.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: the NIR dark and noise corrections (the reflectance calibration is measured in SpectrometerAcquisitionTest). */
public class CalibrationCorrectionsTest {

    @BeforeClass
    public static void setUp() {
        IoTestSupport.init();
    }

    @Test
    public void nirDarkCurrentAndStructuredNoiseAreRemoved() throws Exception {
        // The files are named NIRSIM_<t>ms_1_HS.csv. Each line holds 900+p and the dark counts of
        // pixel p.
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
        // At 15 ms the dark count is 100 + 30 + p, so each reading of 1130 + p corrects to 1000.
        float[] corrected = loaded.correctData(new float[] {1130, 1131, 1132, 1133}, 15, NIRDarkCurrentCorrector.HS_MODE);
        assertArrayEquals(new float[] {1000, 1000, 1000, 1000}, corrected, 1e-3f);

        // odd pixels read 5 counts low, whatever the level: the calibration learns and restores it
        float[] wl = {0, 1, 2, 3, 4};
        NIRStructNoiseCalibrator noise = new NIRStructNoiseCalibrator();
        // Each odd pixel should lie midway between its neighbours, so 105 should be 110 and 245
        // should be 250. Both spectra are 5 low at those pixels.
        noise.addCalibrationData(new float[] {100, 105, 120, 125, 140}, wl);
        noise.addCalibrationData(new float[] {200, 245, 300, 345, 400}, wl);
        noise.calculateRegression();
        noise.addDataToCalibration(0); // high speed gain
        noise.addDataToCalibration(1); // normal gain
        assertTrue(noise.saveCalibration("NIRSIM"));
        assertTrue(NIRStructNoiseCorrector.hasCalibrationFile("NIRSIM"));
        NIRStructNoiseCorrector corrector = new NIRStructNoiseCorrector();
        assertTrue(corrector.loadCalibration("NIRSIM"));
        // Odd pixels gain 5 (55 to 60, 75 to 80), while even pixels stay unchanged.
        float[] restored = corrector.correctMeasuredData(0, new float[] {50, 55, 70, 75, 90}, new double[] {0, 1, 2, 3, 4});
        assertArrayEquals(new float[] {50, 60, 70, 80, 90}, restored, 1e-3f);
    }
}
