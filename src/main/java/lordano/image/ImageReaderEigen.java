package lordano.image;

import ij.ImagePlus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A reader of one image file format; the readers hand the file to the ImageJ reader of that format
 * and give the result as an ImagePlusEigen.
 */
public interface ImageReaderEigen {

	/** The image read, or null when it could not be read. */
	ImagePlusEigen getImage();

	/** Takes over the pixels, calibration, file info and properties of an ImageJ image. */
	static ImagePlusEigen toEigen(ImagePlus imp, String name) {
		// A zero-width image counts as a failed read, so callers only need to check for null.
		if (imp == null || imp.getWidth() == 0)
			return null;
		ImagePlusEigen image = imp.getStackSize() > 1 ? new ImagePlusEigen(name, imp.getStack())
				: new ImagePlusEigen(name, imp.getProcessor());
		image.setCalibration(imp.getCalibration());
		image.setFileInfo(imp.getOriginalFileInfo());
		if (imp.getProperty("Info") != null)
			image.setProperty("Info", imp.getProperty("Info"));
		image.setDataType(ImagePlusEigen.ORIGINAL_IMAGE_DATA);
		return image;
	}

	/** Copies a stream (e.g. a zip entry) to a temporary file, for the readers that read from a path. */
	static File toTempFile(InputStream is, String name) throws IOException {
		// The suffix is kept for readers that go by it: "scan.tif" gives ".tif". A name with no
		// dot, or with a dot only at index 0, gives ".img".
		String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".img";
		File f = File.createTempFile("image", ext);
		f.deleteOnExit();
		try (OutputStream os = new FileOutputStream(f)) {
			is.transferTo(os);
		}
		return f;
	}
}
