package lordano.image;

import ij.plugin.DICOM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Category;

/**
 * Reads DICOM images through ImageJ's DICOM reader; the DICOM header is kept in the "Info" property.
 */
public class DICOMReader implements ImageReaderEigen {
	private static Category log = Category.getInstance(DICOMReader.class.getName());
	private File file;
	private InputStream stream;
	private String name;

	public DICOMReader(File file) {
		this.file = file;
		this.name = file.getName();
	}

	/** size is the length of the stream data, -1 or 0 when unknown. */
	public DICOMReader(InputStream stream, String name, String path, int size) {
		// Only the stream and name are kept from this constructor.
		this.stream = stream;
		this.name = name;
	}

	public ImagePlusEigen getImage() {
		try {
			// A stream is buffered and read by the DICOM reader; a file is opened by its path
			// instead.
			DICOM dicom = stream != null ? new DICOM(new BufferedInputStream(stream)) : new DICOM();
			dicom.open(stream != null ? name : file.getPath());
			return ImageReaderEigen.toEigen(dicom, name);
		} catch (Exception e) {
			log.error("Problem reading DICOM image " + name, e);
			// Any read failure is logged and gives null, so callers must check the result.
			return null;
		}
	}
}
