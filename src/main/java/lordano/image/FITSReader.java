package lordano.image;

import ij.plugin.FITS_Reader;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Category;

/**
 * Reads FITS (astronomy) images through ImageJ's FITS_Reader; a stream (e.g. a zip entry) is first copied to a temporary file.
 */
public class FITSReader implements ImageReaderEigen {
	private static Category log = Category.getInstance(FITSReader.class.getName());
	private File file;
	private InputStream stream;
	private String name;

	public FITSReader(File file) {
		this.file = file;
		this.name = file.getName();
	}

	/**
	 * Only the stream and name are kept from this constructor.
	 */
	public FITSReader(InputStream stream, String path, String name, boolean rgb) {
		this.stream = stream;
		this.name = name;
	}

	public ImagePlusEigen getImage() {
		try {
			// FITS_Reader reads from a path, so a stream is first copied to a temporary file.
			File f = stream != null ? ImageReaderEigen.toTempFile(stream, name) : file;
			FITS_Reader reader = new FITS_Reader();
			reader.run(f.getPath());
			return ImageReaderEigen.toEigen(reader, name);
		} catch (Exception e) {
			// Any read failure is logged and gives null.
			log.error("Problem reading image " + name, e);
			return null;
		}
	}
}
