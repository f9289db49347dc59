package lordano.image;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * Exports the current image (ImageJ's FileSaver) or a composite panel (image with calibration bar,
 * painted to a picture) to a file of the chosen format. The export commands are jpeg, gif, png,
 * bmp (standard pictures), tiff, tiff_zip and raw (keep the data values).
 */
public class ImageFileSaver {
	private static Category log = Category.getInstance(ImageFileSaver.class.getName());
	private static final String[] STANDARD = {"jpeg", "gif", "png", "bmp"};
	private ImagePlus m_image;
	private CompositeImageAbstact m_composite;
	private String m_format;
	private File m_file;

	public static boolean isStandardImage(String command) {
		for (int i = 0; i < STANDARD.length; i++)
			if (STANDARD[i].equals(command))
				return true;
		return false;
	}

	public void setTarget(ImagePlusEigen image) {
		m_image = image;
		// Only one target is held at a time. Setting either one clears the other, and saveImage
		// prefers the composite.
		m_composite = null;
	}

	public void setTarget(CompositeImageAbstact composite) {
		m_composite = composite;
		m_image = null;
	}

	public boolean hasTarget() {
		return m_image != null || m_composite != null;
	}

	/** A composite panel can only be written as a standard picture; a stack only as tiff. */
	public boolean isValid(String command) {
		String[] msg = null;
		if (m_composite != null && !isStandardImage(command))
			msg = new String[]{"The image with calibration bar can only be saved", "as jpeg, gif, png or bmp"};
		else if (m_image != null && m_image.getStackSize() > 1 && !command.startsWith("tiff"))
			msg = new String[]{"An image stack can only be saved as tiff"};
		if (msg != null)
			Handler.instance().popMessage(msg, "Invalid format", "warning");
		return msg == null;
	}

	/** Asks for the file to write; false when none is chosen. */
	public boolean prepareFile(String command) {
		m_format = command;
		// For example, tiff_zip gives image.zip, tiff gives image.tif, and jpeg keeps image.jpeg.
		String ext = command.equals("tiff_zip") ? "zip" : command.equals("tiff") ? "tif" : command;
		String title = m_image != null ? m_image.getShortTitle() : "image";
		m_file = Handler.instance().saveFile(Constants.USER_DIR, "Saving Image in " + command + " format", title + "." + ext);
		return m_file != null;
	}

	public boolean saveImage() {
		try {
			ImagePlus image = m_image;
			if (m_composite != null) {
				// The composite is painted at its current size. A zero width or height makes
				// BufferedImage throw, which is reported as false.
				BufferedImage bi = new BufferedImage(m_composite.getWidth(), m_composite.getHeight(), BufferedImage.TYPE_INT_RGB);
				m_composite.paint(bi.getGraphics());
				image = new ImagePlus("composite", bi);
			}
			FileSaver saver = new FileSaver(image);
			String path = m_file.getPath();
			if (m_format.equals("jpeg"))
				return saver.saveAsJpeg(path);
			if (m_format.equals("gif"))
				return saver.saveAsGif(path);
			if (m_format.equals("png"))
				return saver.saveAsPng(path);
			if (m_format.equals("bmp"))
				return saver.saveAsBmp(path);
			if (m_format.equals("tiff_zip"))
				return saver.saveAsZip(path);
			if (m_format.equals("raw"))
				return saver.saveAsRaw(path);
			// tiff and any unmatched command end here. A stack goes through the stack writer so
			// all slices are kept.
			return image.getStackSize() > 1 ? saver.saveAsTiffStack(path) : saver.saveAsTiff(path);
		} catch (Exception e) {
			// Any exception, including one from calling this before prepareFile, is logged and
			// reported as false.
			log.error("Problem saving image to " + m_file, e);
			return false;
		}
	}
}
