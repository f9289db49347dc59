package lordano.image;

import ij.plugin.BMP_Reader;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Category;

/**
 * Reads Windows BMP images through ImageJ's BMP_Reader; a stream (e.g. a zip entry) is first copied to a temporary file.
 */
public class BMPReader implements ImageReaderEigen {
	private static Category log = Category.getInstance(BMPReader.class.getName());
	private File file;
	private InputStream stream;
	private String name;

	public BMPReader(File file) {
		this.file = file;
		this.name = file.getName();
	}

	/**
	 * Only the stream and name are stored, so getImage reads the stream rather than a file.
	 */
	public BMPReader(InputStream stream, String name, String path, boolean rgb) {
		this.stream = stream;
		this.name = name;
	}

	public ImagePlusEigen getImage() {
		try {
			// BMP_Reader reads from a path, so each call on a stream-backed reader writes a new
			// temporary file.
			File f = stream != null ? ImageReaderEigen.toTempFile(stream, name) : file;
			BMP_Reader reader = new BMP_Reader();
			reader.run(f.getPath());
			return ImageReaderEigen.toEigen(reader, name);
		} catch (Exception e) {
			log.error("Problem reading image " + name, e);
			return null;
		}
	}
}
