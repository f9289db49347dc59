package lordano.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.process.FloatProcessor;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;

/**
 * Job 3: the AOI across a corrected angle image is fitted by a line and becomes the AOI calibration;
 * set from the image's menu, the calculation's measured points take its angle.
 */
public class AOICalibrationTest {

	@Test
	public void linearAoiVariationIsFitted() {
		CoreTestSupport.init();
		FloatProcessor fp = new FloatProcessor(41, 30); // odd width: the centre is the whole pixel 20 in both places
		// The AOI rises 0.05 degrees per pixel from 69.0 at x = 0: 70.0 at the centre x = 20 and
		// 70.5 at x = 30, the same in every row.
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 41; x++)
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
		// Column 0 gives 69.0 and column 30 gives 70.5; the row, 7, makes no difference to a
		// column-only variation.
		assertEquals(69.0, calibration.getCorrectedAngle(0, 7), 1e-4);
		assertEquals(70.5, calibration.getCorrectedAngle(30, 7), 1e-4);

		ImageReviewCntl.kill();
		JMenuItem item = new JMenuItem();
		item.setActionCommand(ImageCanvasEigen.SET_AOI_CALIBRATION);
		// Fires the menu action as if the user had chosen "set AOI calibration" on the angle
		// image.
		new ImageCanvasEigen(angles).new MenuActionListener().actionPerformed(new ActionEvent(item, 0, null));
		// Same pixels, but with a nominal angle of 70 and no calculation type, so only the
		// calibration can make pixel 30 read 70.5.
		ImagePlusEigen psi = new ImagePlusEigen("psi", fp);
		psi.setAttributes(att);
		ImageCalcProcessor.CalcData data = new ImageCalcProcessor().new CalcData();
		data.images = new ImagePlusEigen[] {psi};
		assertTrue(data.allAoiMatch());
		assertEquals(70.5, psi.getMeasPt(30, 7).getAngle().getValue(1), 1e-4); // the fitted centre reads 70.0
		assertEquals(70.0, att.getAngle().getValue(1), 1e-4); // the image keeps its nominal angle
		// A second calculation must give 70.5 again, not move the angle a second time.
		data = new ImageCalcProcessor().new CalcData(); // a second calculation
		data.images = new ImagePlusEigen[] {psi};
		assertTrue(data.allAoiMatch());
		assertEquals(70.5, psi.getMeasPt(30, 7).getAngle().getValue(1), 1e-4);
		ImageReviewCntl.kill();
	}
}
