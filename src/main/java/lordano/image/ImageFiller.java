package lordano.image;

import ij.ImagePlus;
import ij.plugin.filter.Filler;

/**
 * Draws the outline of the image's current ROI into its pixels in the foreground colour (ImageJ's
 * Filler "draw").
 */
public class ImageFiller extends Filler {
	private ImagePlus m_imp;

	public ImageFiller(ImagePlus imp) {
		m_imp = imp;
	}

	public void draw() {
		// Without a ROI there is no outline to draw, so the image is left untouched and not
		// redrawn.
		if (m_imp.getRoi() == null)
			return;
		setup("draw", m_imp);
		run(m_imp.getProcessor());
		m_imp.updateAndDraw();
	}
}
