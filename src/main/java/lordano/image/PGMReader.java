package lordano.image;

import ij.plugin.PGM_Reader;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Category;

/**
 * Reads PGM/PPM/PBM images through ImageJ's PGM_Reader; a stream (e.g. a zip entry) is first copied to a temporary file.
 */
public class PGMReader implements ImageReaderEigen {
	private static Category log = Category.getInstance(PGMReader.class.getName());
	private File file;
	private InputStream stream;
	private String name;

	public PGMReader(File file) {
		this.file = file;
		this.name = file.getName();
	}

	public PGMReader(InputStream stream, String path, String name, boolean rgb) {
		this.stream = stream;
		this.name = name;
	}

	public ImagePlusEigen getImage() {
		try {
			// A stream is copied to a temporary file first, because PGM_Reader is given a path.
			File f = stream != null ? ImageReaderEigen.toTempFile(stream, name) : file;
			PGM_Reader reader = new PGM_Reader();
			reader.run(f.getPath());
			return ImageReaderEigen.toEigen(reader, name);
		} catch (Exception e) {
			log.error("Problem reading image " + name, e);
			return null;
		}
	}
}
