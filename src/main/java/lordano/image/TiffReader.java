package lordano.image;

import ij.IJ;
import ij.ImageStack;
import ij.LookUpTable;
import ij.io.FileInfo;
import ij.io.ImageReader;
import ij.io.TiffDecoder;
import ij.measure.Calibration;
import ij.process.ImageProcessor;
import ij.process.StackProcessor;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Opener class for TIFF images.
 * 
 */
public class TiffReader implements ImageReaderEigen {
    private static Category log = Category.getInstance(TiffReader.class
	    .getName());

    /** Input stream. */
    private InputStream stream;

    /** Title name of the image. */
    private String title;

    /** File to open */
    private File file;

    /** Is RGB48. */
    public boolean isRGB48;
    
    private boolean beagleholeData;
    private boolean ellipsometryData;

    /**
     * Create a new TiffReader object.
     * 
     * @param s  
     *            InputStream connected to image.
     * @param name  
     *            Title name of image.
     */
    public TiffReader(InputStream s, String name) {
	stream = s;
	title = name;
	isRGB48 = false;
    }

    /**
     * Create a new TiffReader object.
     * 
     * @param file  
     *            the TIFF file to open.
     */
    public TiffReader(File file) {
	try {
	    title = file.getName();
	    isRGB48 = false;
	    this.file = file;
	    stream = new BufferedInputStream(new FileInputStream(file));
	} catch (Exception e) {
	    log.error("Problem locating the file", e);
	}
    }

    /**
     * Get the input stream.
     * 
     * @return input stream.
     */
    private InputStream getInputStream() {
	if (stream == null) {
	    try {
		stream = new BufferedInputStream(new FileInputStream(file));
	    } catch (FileNotFoundException e) {
	    }
	}
	return stream;
    }

    /**
     * Get ImagePlus from file reference.
     * 
     * @return ImagePlus object.
     */
    @Override
    public ImagePlusEigen getImage() {
	ImagePlusEigen image = null;

	try {
	    image = openTiff(stream, title);
	    if (image != null) {
		// Plain images get data type 5; the two data formats need measurement conditions first.
		if (!beagleholeData && !ellipsometryData ) {
		    image.setDataType(5);
		} else {
		    MeasureConditionsPanel pan = new MeasureConditionsPanel(title);
		    boolean resp = false;
		    // The dialog repeats until performAction accepts the input, so it cannot be dismissed
		    // without valid values.
		    while (!resp) {
			JOptionPane.showMessageDialog(UtilsLeo.getFrame(), pan);
			resp = pan.performAction();
		    }
		    ImageDataAttributes attr = pan.getAttributes();
		    if (beagleholeData) {
			attr.setSD(0.001);
		    }
		    image.setAttributes(attr);
		    image.setDataType(0);
		    if (beagleholeData) {
			image.setProperty("CORRECTION_STATUS",
				"AOI_distorted_image");
		    }
		    // Data images are forced to a 1×1 pixel calibration, both in the FileInfo and in the
		    // ImagePlus.
		    FileInfo fi = image.getFileInfo();
		    fi.unit = "pixel";
		    fi.pixelHeight = 1.0;
		    fi.pixelWidth = 1.0;
		    Calibration calib = new Calibration ();
		    calib.pixelHeight = 1.0;
		    calib.pixelWidth = 1.0;
		    calib.setUnit("pixel");
		    image.setCalibration(calib);
		}
	    }
	} catch (Exception e) {
	    log.error("Problem opening TIFF file", e);
	}
	return image;
    }

    /**
     * Open a TIFF file.
     * 
     * @param s InputStream object connected to the TIFF file, 
     * @param name of file.
     * 
     * @return ImagePlusEigen object containing the image.
     */
    public ImagePlusEigen openTiff(InputStream s, String name) {
	FileInfo[] info;
	TiffDecoder td = new TiffDecoder(s, name);
	try {
	    info = td.getTiffInfo();
	    // Reading the TIFF header uses up the stream, so a file's stream is closed and reopened;
	    // a stream reader has no file and reads the pixels from the decoder's buffered stream.
	    if (file != null) {
		stream.close();
		stream = null;
		getInputStream();
	    }
	} catch (IOException e) {
	    log.error("Problem reading TIFF file", e);
	    return null;
	}
	if (info == null)
	    return null;

	if (info != null) {
	    if (info.length > 1)
		return openTiffStack(info);
	    // A file's fresh stream is handed to the opener so pixel reading starts from the file's
	    // beginning.
	    if (file != null)
		info[0].inputStream = stream;
	    ImageFileOpenerUtil fo = new ImageFileOpenerUtil(info[0]);
	    if (info[0].fileType == FileInfo.GRAY16_UNSIGNED) {
		String message[] = { "Please select the type of the file:",
		"Is it a Beaglehole ellipsometry data image file", "Or a regular image file" };
		String selections[] = { "Beaglehole data", "Standard Image" };
		int resp = Handler.instance().popOptionDialog(message, "File type selection", "info", selections, selections[1]);
		if (resp == 0) {
		    beagleholeData = true;
		    fo.setBilFile(true);
		}
	    } else if (info[0].fileType == FileInfo.GRAY32_FLOAT) {
		String message[] = { "Please select the type of the file:",
			"Is it Ellipsometry data image file", "Or a regular image file" };
		String selections[] = { "Ellipsometry Data", "Standard Image" };
		int resp = Handler.instance().popOptionDialog(message, "File type selection", "info", selections, selections[1]);
		if (resp == 0) {
		    ellipsometryData = true;
		}
	    }
		
	    return fo.open();
	}
	return null;
    }

    /**
     * Open a TIFF stack from stream info.
     * 
     * @param info FileInfo Array object containing the TIFF stack to open.
     * 
     * @return	ImagePlusEigen object.
     */
    public ImagePlusEigen openTiffStack(FileInfo[] info) {

	if (info.length > 1) {
	    FileInfo info1 = info[0];
	    int offset1 = info1.offset;
	    int size1 = info1.width * info1.height * info1.getBytesPerPixel();
	    boolean allSameFormat = true;
	    boolean contiguous = true;
	    for (int i = 1; i < info.length; i++) {
		allSameFormat = allSameFormat
			&& info[i].fileType == info1.fileType
			&& info[i].width == info1.width
			&& info[i].height == info1.height;
		// Example: 512×512 16-bit slices give size1 = 524288; slice i must start at offset1 +
		// i·524288.
		contiguous = contiguous && info[i].offset == offset1 + i
			* size1;
	    }
	    // Contiguous slices are read as one block through nImages; RGB48 always goes through the
	    // slice loop, where each slice gives three channels.
	    if (contiguous && info1.fileType != FileInfo.RGB48) {
		info1.nImages = info.length;
	    }
	    if (!allSameFormat)
		return null;
	}

	FileInfo fi = info[0];

	if (fi.nImages > 1) {
	    return new ImageFileOpenerUtil(fi).open();
	}

	ColorModel cm;
	FileInfo fi1 = fi;
	if (fi.fileType == FileInfo.COLOR8 && fi1.lutSize > 0)
	    cm = new IndexColorModel(8, fi1.lutSize, fi1.reds, fi1.greens,
		    fi1.blues);
	else
	    cm = LookUpTable.createGrayscaleColorModel(fi1.whiteIsZero);

	ImageStack stack = new ImageStack(fi.width, fi.height, cm);

	int offset = fi.offset;

	int size = fi.width * fi.height * fi.getBytesPerPixel();
	if (info[0].fileType == FileInfo.GRAY12_UNSIGNED) {
	    // 12-bit packs two pixels in three bytes, rounded up to an even byte count; 3×3 gives
	    // 13.5, so 13, then 14.
	    size = (int) (fi.width * fi.height * 1.5);
	    if ((size & 1) == 1)
		size += 1;
	}
	int totalRead = 0;
	Object pixels = null;

	try {
	    InputStream is;
	    if (fi.inputStream != null)
		is = fi.inputStream;
	    else if (fi.url != null && !fi.url.equals(""))
		is = new URL(fi.url + fi.fileName).openStream();
	    else {
		File f = new File(fi.directory + fi.fileName);
		if (f.isDirectory())
		    is = null;
		else
		    is = new FileInputStream(f);
	    }
	    ImageReader reader = new ImageReader(fi);
	    for (int i = 0; i < info.length; i++) {
		pixels = reader.readPixels(is, offset);
		if (pixels == null)
		    break;
		// totalRead counts the bytes consumed so far, so the next offset is the gap to skip from
		// the current position.
		totalRead += size + offset;
		if (i < info.length - 1) {
		    offset = info[i + 1].offset - totalRead;
		    if (offset < 0)
			throw new IOException("Images are not in order");
		}
		if (info[0].fileType == FileInfo.RGB48) {
		    Object[] stack2 = (Object[]) pixels;
		    stack.addSlice(null, stack2[0]);
		    stack.addSlice(null, stack2[1]);
		    stack.addSlice(null, stack2[2]);
		    isRGB48 = true;
		} else
		    stack.addSlice(null, pixels);
	    }
	    
	    is.close();

	} catch (Exception e) {
	    IJ.write("" + e);
	} catch (OutOfMemoryError e) {
	    IJ.outOfMemory(fi.fileName);
	    // Two slices are dropped on memory exhaustion to free room for the rest of the program.
	    stack.deleteLastSlice();
	    stack.deleteLastSlice();
	} // catch

	if (stack.getSize() == 0)
	    return null;

	// reset the display range of the first slice for 16-bit, 12-bit, float and RGB48 images
	if (fi.fileType == FileInfo.GRAY16_UNSIGNED
		|| fi.fileType == FileInfo.GRAY12_UNSIGNED
		|| fi.fileType == FileInfo.GRAY32_FLOAT
		|| fi.fileType == FileInfo.RGB48) {
	    ImageProcessor ip2 = stack.getProcessor(1);
	    ip2.resetMinAndMax();
	    stack.update(ip2);
	}

	// Inverting after the display range is reset gives white-is-zero images their normal
	// orientation.
	if (fi.whiteIsZero)
	    new StackProcessor(stack, stack.getProcessor(1)).invert();

	ImagePlusEigen im = new ImagePlusEigen(fi.fileName, stack);
	ImageFileOpenerUtil win = new ImageFileOpenerUtil(fi);
	win.applyFileInfo(im);
	im.setFileInfo(fi);
	return im;
    }
}
