package lordano.image;

import ij.plugin.LutLoader;
import ij.process.ImageProcessor;

import java.awt.image.IndexColorModel;

import lordano.utils.Handler;

/**
 * Applies one of ImageJ's built-in lookup tables (or inverts the current one) to an image.
 */
public class LutLoaderEigen {
	private ImagePlusEigen m_image;

	public LutLoaderEigen(ImagePlusEigen image) {
		m_image = image;
	}

	/** command: invert, fire, grays, ice, spectrum, rgb322, red, green, blue, cyan, magenta, yellow, redgreen. */
	public boolean processLUT(String command) {
		// RGB images have no lookup table, so the image is left unchanged and false is returned.
		if (m_image.getType() == ImagePlusEigen.COLOR_RGB) {
			Handler.instance().popMessage(new String[]{"Lookup tables cannot be applied to RGB images"}, "LUT", "warning");
			return false;
		}
		ImageProcessor ip = m_image.getProcessor();
		if (command.equals("invert"))
			ip.invertLut();
		else {
			// "rgb322" is passed to ImageJ as "3-3-2 RGB", and other commands are passed
			// unchanged. An unknown name returns false and leaves the image unchanged.
			IndexColorModel cm = LutLoader.getLut(command.equals("rgb322") ? "3-3-2 RGB" : command);
			if (cm == null)
				return false;
			ip.setColorModel(cm);
		}
		m_image.updateAndDraw();
		return true;
	}
}
