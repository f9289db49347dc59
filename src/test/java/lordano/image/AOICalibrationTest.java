package lordano.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.process.FloatProcessor;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;

/** Job 3: the AOI across a corrected angle image is fitted by a line and becomes the AOI calibration. */
public class AOICalibrationTest {

	@Test
	public void linearAoiVariationIsFitted() {
		CoreTestSupport.init();
		FloatProcessor fp = new FloatProcessor(40, 30);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				fp.setf(x, y, (float) (69.0 + 0.05 * x));
		ImagePlusEigen angles = new ImagePlusEigen("aoi", fp);
		angles.setDataType(ImagePlusEigen.CALCULATION_DATA);
		angles.setProperty(ImagePlusEigen.CALC_PARAMETER_NAME, "Angle");
		ImageDataAttributes att = new ImageDataAttributes();
		att.setAngle(new Angle(Angle.DEG, 70));
		angles.setAttributes(att);

		AOICalibrationCalculator calculator = new AOICalibrationCalculator();
		assertTrue(calculator.setImageSource(angles));
		assertTrue(calculator.getInterpolationFit());
		AOICalibration calibration = calculator.getCalibration();
		assertTrue(calibration.isCorrectedData());
		assertEquals(69.0, calibration.getCorrectedAngle(0, 7), 1e-4);
		assertEquals(70.5, calibration.getCorrectedAngle(30, 7), 1e-4);
	}
}
