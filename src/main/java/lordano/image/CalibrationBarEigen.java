package lordano.image;

import ij.measure.Calibration;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.ColorModel;

import javax.swing.JScrollPane;

/**
 * The calibration bar beside an image: the image's lookup table as a vertical strip from the
 * display maximum (top) to the minimum (bottom), labelled with calibrated values.
 */
public class CalibrationBarEigen {
	private static final int STRIP = 25, WIDTH = 100, LABELS = 5;
	private ImagePlusEigen m_image;
	private ImagePlusEigen m_bar;

	public CalibrationBarEigen(ImagePlusEigen image) {
		m_image = image;
		m_bar = new ImagePlusEigen("Calibration Bar", drawBar());
		m_bar.setDataType(ImagePlusEigen.NONE);
	}

	/** The bar of the image shown in the scroll pane. */
	public CalibrationBarEigen(JScrollPane pane) {
		this((ImagePlusEigen) ((ImagePanel) pane.getViewport().getView()).getImagePlus());
	}

	public ImagePanel getImageBar() {
		return m_bar.getPanel();
	}

	/** Redraws the bar after a change of the image's lookup table or display range. */
	public void updateBar() {
		m_bar.setProcessor(drawBar());
		m_bar.getPanel().repaint();
	}

	private ImageProcessor drawBar() {
		ImageProcessor ip = m_image.getProcessor();
		// At least 100 rows, so the five labels fit on short images and height - 1 is never zero.
		int height = Math.max(m_image.getHeight(), 100);
		ColorProcessor bar = new ColorProcessor(WIDTH, height);
		bar.setColor(Color.white);
		bar.fill();
		ColorModel cm = ip.getCurrentColorModel();
		boolean rgb = m_image.getType() == ImagePlusEigen.COLOR_RGB;
		for (int y = 0; y < height; y++) {
			// The top row maps to index 255 and the bottom row to 0. With height 100, row 50 gives
			// 255*49/99 = 126.
			int index = 255 * (height - 1 - y) / (height - 1);
			// RGB images get a grey ramp in place of colour model entries.
			bar.setColor(rgb ? new Color(index, index, index) : new Color(cm.getRGB(index)));
			bar.drawLine(0, y, STRIP, y);
		}
		bar.setColor(Color.black);
		bar.drawRect(0, 0, STRIP + 1, height);
		bar.setFont(new Font("SansSerif", Font.PLAIN, 10));
		Calibration cal = m_image.getCalibration();
		double min = ip.getMin(), max = ip.getMax();
		for (int i = 0; i < LABELS; i++) {
			double frac = (double) i / (LABELS - 1);
			double raw = max - frac * (max - min);
			// Float data is labelled raw; other types go through the calibration function.
			double value = ip instanceof ij.process.FloatProcessor ? raw : cal.getCValue(raw);
			// Labels run from y 11 at the top to height - 1 at the bottom. With height 100 the
			// middle label sits at 55.
			int y = (int) (frac * (height - 12)) + 11;
			bar.drawLine(STRIP + 1, y - 4, STRIP + 4, y - 4);
			bar.drawString(ij.IJ.d2s(value, Math.abs(value) < 10 ? 3 : 1), STRIP + 6, y);
		}
		return bar;
	}
}
