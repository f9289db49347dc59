package lordano.image;

import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.macro.Interpreter;
import ij.plugin.SurfacePlotter;

import org.apache.log4j.Category;

import lordano.utils.Handler;

/**
 * Makes a shaded 3D surface plot picture of an image with ImageJ's SurfacePlotter, run without its
 * dialog and without an ImageJ window.
 */
public class SurfaceImagePlotter {
	private static Category log = Category.getInstance(SurfaceImagePlotter.class.getName());
	/** The plot settings, in the form of ImageJ macro options. */
	static final String OPTIONS = "polygon=100 shade draw_axis smooth";
	private ImagePlusEigen m_image;

	public SurfaceImagePlotter(ImagePlusEigen image) {
		m_image = image;
	}

	/**
	 * Rejects images narrower or shorter than 2 pixels with a warning and returns false, so no
	 * plot is attempted.
	 */
	public boolean ValidateAndPrepare() {
		if (m_image.getWidth() < 2 || m_image.getHeight() < 2) {
			Handler.instance().popMessage(new String[]{"The image is too small for a surface plot"}, "Surface Plot", "warning");
			return false;
		}
		return true;
	}

	/** The plot, or null when it could not be made. */
	public ImagePlusEigen getPlot() {
		final ImagePlus[] result = new ImagePlus[1];
		// ImageJ reads macro options only on threads named "Run$_..."
		Thread thread = new Thread(new Runnable() {
			public final void run() {
				// The previous batch mode is restored in finally, so the global flag is put back
				// even if the plotter throws.
				boolean batch = Interpreter.batchMode;
				Interpreter.batchMode = true;
				try {
					WindowManager.setTempCurrentImage(m_image);
					Macro.setOptions(Thread.currentThread(), OPTIONS);
					new SurfacePlotter().run("");
					ImagePlus plot = WindowManager.getCurrentImage();
					// If the current image is still the source image, no plot was produced and the
					// result stays null.
					if (plot != m_image)
						result[0] = plot;
				} finally {
					Macro.setOptions(Thread.currentThread(), null);
					WindowManager.setTempCurrentImage(null);
					Interpreter.batchMode = batch;
				}
			}
		}, "Run$_Surface Plot");
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			log.error("Surface plot interrupted", e);
		}
		// After an interrupted wait the plot thread may still be running, so the result can be
		// null here even if a plot follows later.
		if (result[0] == null)
			return null;
		// Only the plot's processor is carried over into the new image.
		ImagePlusEigen plot = new ImagePlusEigen("Surface Plot", result[0].getProcessor());
		plot.setDataType(ImagePlusEigen.NONE);
		return plot;
	}
}
