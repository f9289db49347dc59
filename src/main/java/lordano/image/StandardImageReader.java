package lordano.image;

import ij.io.FileInfo;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Category;

import lordano.utils.parse.FileReaderHelper;

/**
 * Reads standard formats through the AWT Toolkit, from either a file path or an in-memory stream.
 */
public class StandardImageReader implements ImageReaderEigen {
	private static Category LOGGER = Category
			.getInstance("lordano.image.StandardImageReader");

	private InputStream stream;
	private String directory, fileName;
	private boolean isUrl;
	private int streamSize;

	/**
	 * Constructor.
	 * 
	 * @param file the image file
	 */
	public StandardImageReader(File file) {
		// directory ends with a separator, so directory + fileName forms the full path passed to
		// createImage.
		directory = file.getParent() + File.separator;
		fileName = file.getName();
		isUrl = false;
	}

	/**
	 * Constructor for reading streams.
	 * 
	 * @param stream the stream holding the image data
	 * @param fileName the image file name
	 * @param urlName the url of the image file
	 * @param isUrl whether url or not
	 * @param streamSize the size of the stream in bytes
	 */
	public StandardImageReader(InputStream stream, String fileName,
			String urlName, boolean isUrl, int streamSize) {
		this.stream = stream;
		this.directory = urlName;
		this.fileName = fileName;
		this.isUrl = isUrl;
		this.streamSize = streamSize;
	}

	/* (non-Javadoc)
	 * @see lordano.image.ImageReaderEigen#getImage()
	 */
	@Override
	public ImagePlusEigen getImage() {
		ImagePlusEigen img = null;
		try {
			// Any failure is logged and null is returned. Callers must handle a null image.
			img = loadImage();
		} catch (Exception e) {
			LOGGER.error("Problem opening standard image file", e);
		}
		return img;
	}

	/**
	 * Load any format image of standard type.
	 */
	private ImagePlusEigen loadImage() {
		ImagePlusEigen img = null;
		Image awtImage = null;
		Toolkit tk = Toolkit.getDefaultToolkit();
		if (stream != null) {
			// When stream data comes back null, awtImage stays null and the method returns null.
			byte[] data = FileReaderHelper.readDataFromStream(stream,
					streamSize);
			if (data != null)
				awtImage = tk.createImage(data);
		} else
			awtImage = tk.createImage(directory + fileName);

		if (awtImage != null) {
			try {
				img = new ImagePlusEigen(fileName, awtImage);
				img.setDataType(5);
			} catch (Exception e) {
				LOGGER.error("Problem loading image file", e);
				return null;
			}
			// Type 4 images are passed to convertGrayJpegTo8Bits before the file info is attached.
			if (img.getType() == 4) {
				ImageFileOpenerUtil.convertGrayJpegTo8Bits(img);
			}

			// store meta data
			FileInfo fi = new FileInfo();
			fi.fileFormat = 3;
			fi.fileName = this.fileName;
			fi.directory = this.directory;

			// For URL sources, directory holds the URL name, so it is also stored as the URL.
			if (this.isUrl)
				fi.url = this.directory;

			img.setFileInfo(fi);
		}
		return img;
	}
}
