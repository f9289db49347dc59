package lordano.image;

import ij.WindowManager;

/**
 * Keeps the image panel last pressed with the mouse. Its image also becomes ImageJ's current image
 * on the event thread, so ImageJ tools (wand, dropper, ...) work on it.
 */
public final class ImagePanelRegistry {
	private static ImagePanel s_panel;

	private ImagePanelRegistry() {
	}

	public static synchronized void setImagePanel(ImagePanel panel) {
		s_panel = panel;
		// Passing null clears the stored panel and ImageJ's temporary current image together.
		WindowManager.setTempCurrentImage(panel == null ? null : panel.getImagePlus());
	}

	public static synchronized ImagePanel getImagePanel() {
		return s_panel;
	}
}
