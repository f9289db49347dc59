package lordano.image;

import lordano.utils.Handler;

/**
 * Enhances the contrast of the current image with ImageJ's ContrastEnhancer: histogram stretch
 * (0.35% saturated pixels) of the display range, or histogram equalization.
 */
public class ContrastEnhancer extends ij.plugin.ContrastEnhancer implements Runnable {
	/**
	 * This is the percentage of pixels left saturated by the histogram stretch.
	 */
	public static final double SATURATED = 0.35;

	public void run() {
		ImagePlusEigen image = ImageReviewCntl.instance().getCurrentImage();
		if (image == null)
			return;
		String[] options = {"Stretch", "Equalize", "Cancel"};
		int choice = Handler.instance().popOptionDialog(new String[]{"Stretch the display range (0.35% saturated)",
				"or equalize the histogram of the image?"}, "Enhance Contrast", "info", options, options[0]);
		// Any other choice, including Cancel, changes nothing.
		if (choice == 0 || choice == 1)
			enhance(image, choice == 1);
	}

	/** Equalizing changes the pixel data, so it needs an image whose data may be processed. */
	public boolean enhance(ImagePlusEigen image, boolean equalize) {
		if (equalize && !image.canProcessData())
			return false;
		// This is recorded as a FILTER entry (1) before the change, so undo restores the processor
		// as it was copied here.
		ImageActionsHistory.instance().addAction(image, image.getTitle(), 1);
		if (equalize)
			equalize(image);
		else
			stretchHistogram(image, SATURATED);
		image.updateAndDraw();
		return true;
	}
}
