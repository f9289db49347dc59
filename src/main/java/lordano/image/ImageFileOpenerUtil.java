package lordano.image;

import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.FileOpener;
import ij.io.Opener;
import ij.measure.Calibration;

/**
 * Opens the image a FileInfo describes (ImageJ's FileOpener) as an ImagePlusEigen.
 */
public class ImageFileOpenerUtil {
	private FileInfo fi;
	/** The 16-bit data is a data file (BIL): it is opened as 32-bit values so processing keeps them. */
	private boolean bilFile;

	public ImageFileOpenerUtil(FileInfo fi) {
		this.fi = fi;
	}

	public void setBilFile(boolean bilFile) {
		this.bilFile = bilFile;
	}

	/** Reads the pixels; null when they cannot be read. */
	public ImagePlusEigen open() {
		ImagePlus imp = new FileOpener(fi).openImage();
		if (imp == null)
			return null;
		// The BIL float conversion applies only to single images. A stack keeps the type it was
		// read with.
		ImagePlusEigen image = imp.getStackSize() > 1 ? new ImagePlusEigen(fi.fileName, imp.getStack())
				: new ImagePlusEigen(fi.fileName, bilFile ? imp.getProcessor().convertToFloat() : imp.getProcessor());
		image.setCalibration(imp.getCalibration());
		image.setFileInfo(fi);
		if (imp.getProperty("Info") != null)
			image.setProperty("Info", imp.getProperty("Info"));
		return image;
	}

	/** Sets the image's spatial and value calibration from the FileInfo. */
	public void applyFileInfo(ImagePlusEigen image) {
		Calibration cal = image.getCalibration();
		// Spatial scale is taken only when both a positive pixel width and a unit are present.
		// Otherwise the opened calibration stays.
		if (fi.pixelWidth > 0.0 && fi.unit != null) {
			cal.pixelWidth = fi.pixelWidth;
			cal.pixelHeight = fi.pixelHeight;
			cal.pixelDepth = fi.pixelDepth;
			cal.setUnit(fi.unit);
		}
		if (fi.valueUnit != null)
			cal.setValueUnit(fi.valueUnit);
		if (fi.coefficients != null)
			cal.setFunction(fi.calibrationFunction, fi.coefficients, fi.valueUnit);
		// Zero means no interval was recorded, so the existing value is kept.
		if (fi.frameInterval != 0.0)
			cal.frameInterval = fi.frameInterval;
		image.setCalibration(cal);
	}

	/** A JPEG that is RGB but gray everywhere becomes 8-bit. */
	public static void convertGrayJpegTo8Bits(ImagePlus image) {
		Opener.convertGrayJpegTo8Bits(image);
	}
}
