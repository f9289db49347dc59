package lordano.concentration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.io.MesRecipeParser;

/** Concentration calibration at two wavelengths: set, save to Concentration.cal, load, correct counts. */
public class CalibrationConcentrationTest {

	private static File calFile;

	/** Recipe of a two-point measurement, 345 to 632.8 nm, 100 ms, no averaging. */
	private static final class Recipe extends MesRecipeParser {
		@Override
		public Object getProperty(int type) {
			switch (type) {
				case 3: return 345.0;
				case 4: return 632.8;
				case 5: return 2;
				case 31: return 100.0;
				case 36: return 1;
				default: return null;
			}
		}
	}

	@BeforeClass
	public static void setUp() {
		calFile = new File(CoreTestSupport.init(), "Concentration.cal");
		CalibrationConcentration.CONCENTRATION_CALIBRATION_PATH = calFile.getPath();
	}

	@Test
	public void setSaveLoadAndCorrect() {
		// concentration = a + b*log(count - dark)/log(reference count): 4 - 4x at 345 nm, 9 - 9x at 632.8 nm
		WavelengthCalibration uv = new WavelengthCalibration("345", "3", "");
		uv.setDarkCount(100f);
		uv.setSample(0, 0.0, 10100f);
		uv.setSample(1, 1.0, 1100f);
		uv.setSample(2, 2.0, 200f);
		WavelengthCalibration red = new WavelengthCalibration("632.8", "2", "");
		red.setDarkCount(50f);
		red.setSample(0, 0.0, 1050f);
		red.setSample(1, 3.0, 150f);

		CalibrationConcentration cal = new CalibrationConcentration(false, new WavelengthCalibration[] {uv, red});
		assertFalse(cal.hasCalibration());
		assertFalse(cal.saveCalibration()); // nothing to save yet
		assertTrue(cal.setCalibration(new Recipe(), null, new double[] {345.0, 632.8}));
		assertTrue(cal.saveCalibration());
		assertTrue(calFile.length() > 0);

		CalibrationConcentration loaded = new CalibrationConcentration(true, null);
		assertTrue(loaded.hasCalibration());
		float uvCount = (float) (100 + Math.pow(10, 4 * 0.625)), redCount = (float) (50 + Math.pow(10, 3 * 0.8));
		double[] c = loaded.getCorrectedData(new double[] {345.0, 632.8}, new float[] {uvCount, redCount}, 100.0);
		assertArrayEquals(new double[] {1.5, 1.8}, c, 1e-4);
	}
}
