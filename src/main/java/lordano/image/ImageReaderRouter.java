/*
 * Picks a reader for an image file or zip entry by checking the first 132 bytes and the file name,
 * then returns the ImagePlusEigen array that reader builds. openImage is the entry point. It finds
 * the type from the file, sends zip archives through the inner ZipImageSource, pairs a .map file
 * with its matching .info file (or the reverse), and otherwise calls _openImage. The fields type,
 * zipEntrySize and mapInfo are shared state: detection writes type, zip reading writes
 * zipEntrySize, info parsing writes mapInfo, and the reader methods read them afterwards. A first
 * image of width 0 is replaced by null.
 */
package lordano.image;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.ui.dialog.MiniProgressPanel;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Handler;
import lordano.utils.TFCBufferedInputStream;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.PicoScanParserBase;

public class ImageReaderRouter{
	static Category log = Category.getInstance(ImageReaderRouter.class.getName());
	/**
	 * Indexed by the type constants at the end of the class, so their order must match: ZIP = 9
	 * gives "zip", AFM_INFO = 20 gives "info".
	 */
	private static final String[] typeNames = new String[] {
		"unknown", "tif", "dcm", "fits", "pgm", "jpg", "gif", "lut", "bmp", 
		"zip", "java/txt", "roi", "txt", "png", "t&d", "custom", "Nanomap", "Nanolog", "IgorPico", "gzip", "info"};
	/**
	 * Current type constant. Detection overwrites it, and it is set back to UNKNOWN when a reader
	 * method must detect the type again on a different file or entry.
	 */
	private int type;
	/**
	 * Uncompressed size of the chosen zip entry, passed to the DICOM and standard readers in
	 * getImageFromStream. It stays 0 unless a zip entry was read.
	 */
	private int zipEntrySize;
	private MiniProgressPanel progressPanel;
	/**
	 * Parsed info-file values handed to ImageDataImporter for MAP data. It is null until some info
	 * file has been parsed.
	 */
	NFMapInfoImporter.RowValues mapInfo = null;
	
	/**
	 * The panel may be null; every progress update checks for that.
	 */
	public ImageReaderRouter(MiniProgressPanel progressPanel){
		this.progressPanel = progressPanel;
	}
	
	/**
	 * Returns null when the archive is empty or an exception is logged before a result is set.
	 * Otherwise it returns the reader's array and records the image path in the current cache.
	 */
	public ImagePlusEigen[] openImage(String path, String name){
		ImagePlusEigen[] data = null;
		// For example, "/data" and "a.tif" give "/data/a.tif", while an empty path leaves the name
		// alone.
		if ((path.length() > 0) && (!path.endsWith(File.separator))) path += File.separator;
		String imagePath = path + name;
		this.type = detectTypeFromFile(imagePath, name);
		if (this.progressPanel != null)
			this.progressPanel.updateInfo("Type: "+typeNames[this.type]);
		InputStream is = null;
		try{
			log.info("openImage: \""+typeNames[this.type]+"\", "+imagePath);
			if (this.type == 9){//zip
				String entry = null;
				File f = new File(imagePath);
				// The ZipFile is only used to count and list entries. The entry data is read
				// through the TFCBufferedInputStream on the same file, which the finally block
				// closes.
				ZipFile zip = new ZipFile(f);
				int limit = zip.size();
				is = new TFCBufferedInputStream(new FileInputStream(f));
				if (limit == 0){
					String[] messages = {"Zip archive found empty", "No files to import"};
					Handler.instance().popMessage(messages, "No data to import", "warning");
					return null;
				}
				String[] entryNames = null;
				// With a single entry there is no list and no dialog, so entry and entryNames stay
				// null and ZipImageSource takes the first entry.
				if (limit > 1){
					Enumeration ee = zip.entries();
					entryNames = new String[limit];
					int count = 0;
					long size = 0;
					while (ee.hasMoreElements()){ 
						ZipEntry e = (ZipEntry)ee.nextElement();
					   // Directories are skipped, so count can be below limit and the end of
					   // entryNames stays null.
					   if (e != null && !e.isDirectory()){
						   entryNames[count] = e.getName();
						   size += e.getSize();
						   count++;
					   }
					}
					// Drops those trailing nulls. For example, limit 4 with one directory gives
					// count 3, so one slot is removed.
					if (count < limit){
						int toSubtract = limit - count;
						while (toSubtract > 0 && entryNames[entryNames.length-1] == null){
							entryNames = (String[])ArrayUtils.remove(entryNames, entryNames.length-1);
							toSubtract--;}
					}
					// The read limit is the summed size of the file entries. ZipImageSource reads
					// it back through getMarkLimit and reuses it for every later mark.
					is.mark((int)size);
					String[] m = {"Zip archive contains several files", "Please select a file (one) "+
							"that you would like to import"};
					entry = Handler.instance().popInputSelectDialog(m, "Data selection", 
							entryNames, entryNames[0]);
				}
				zip.close();
				ZipImageSource zipReader = new ZipImageSource((TFCBufferedInputStream) is, name, path, entry, entryNames);
				data = zipReader.readImageFromZip(false);
			} else if (this.type == MAP || this.type == AFM_INFO){
				if (this.type == MAP){
					// path always ends with a separator here, so cutting the last character gives
					// the directory that holds the map.
					String mapDirPath = path.substring(0, path.length()-1);
					File dir = new File(mapDirPath);
					File[] list = dir.listFiles();
					// The search runs only when the directory holds more than one file. A failed
					// info parse is logged and the map is still read.
					if (list != null && list.length > 1){
						int index = NFMapInfoImporter.matchingInfoFileIndex(list, name);
						if (index != -1)
							try{
								this.mapInfo = NFMapInfoImporter.getInfo(
										new FileInputStream(list[index]),list[index].getName(), list[index].getParent()+File.separator);
							}catch(Exception e){log.error("Problem reading info file", e);}
					}
				} else if (this.type == AFM_INFO){
					//find info
					File f = new File(imagePath);
					// An info file was selected: parse it first, then read the matching map file
					// from the same directory instead.
					try{
						this.mapInfo = NFMapInfoImporter.getInfo(new FileInputStream(f), f.getName(), f.getParent()+File.separator);
					}catch(Exception e){log.error("{Problem reading info file", e);}
					
					//find map
					String mapDirPath = path.substring(0, path.length()-1);
					File dir = new File(mapDirPath);
					File[] list = dir.listFiles();
					// No sibling file or no match throws FileReadException, which the outer catch
					// logs, so null is returned.
					if (list == null || list.length <= 1) 
							throw new FileReadException("Looking for map file matching info file", "Cannot file map file");
					else{
						int index = NFMapInfoImporter.matchingMapFileIndex(list, name);
						if (index == -1) throw new FileReadException("Looking for map file matching info file", "Cannot file map file");
						else{
							imagePath = list[index].getPath();
						}
					}
					// Resetting to UNKNOWN makes _openImage detect the type again from the map
					// file's own bytes and name.
					this.type = UNKNOWN;
				}
				data = _openImage(imagePath);
			}else
				data = _openImage(imagePath);
			// A null array or a null first slot is left as it is; only a present image of width 0
			// becomes null.
			if (data == null | (data != null && data[0] == null)) { ;}
			else if(data[0].getWidth() == 0) data[0]=null;
			
			// The path is cached even when data is null, as long as nothing threw.
			CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.DIRECTORY, "image_dir", imagePath);
			} catch (Exception e) {
				log.error("Problem reading image data file type: "+typeNames[this.type], e);
			} finally{
				if (is != null) try{is.close(); }catch(Exception e){}
			}
		return data;
	}
	/**
	 * Reads one entry of the archive through the file stream. When a second entry (the info or map
	 * partner) is needed, it rewinds that stream with resetToStart and wraps it in a fresh
	 * ZipInputStream.
	 */
	final class ZipImageSource{
		private TFCBufferedInputStream input;
		private String name; 
		private String path;
		private boolean rgb;
		private String entry;
		private String[] zipEntries;
		private ImagePlusEigen[] data = null;
		private BufferedInputStream bi = null;
		private ZipInputStream zin = null;
		private int streamMark;
		
		ZipImageSource(TFCBufferedInputStream input, String name, 
					String path, String entry, String[] zipEntries){
			this.input = input;
			this.name = name; 
			this.path = path;
			this.entry = entry;
			this.zipEntries = zipEntries;
		}
	
		/**
		 * Moves zin to the selected entry, or to the first one, and detects the entry's type. It
		 * then handles map/info pairing and reads the image through getImageFromStream. Errors are
		 * logged, and the finally block closes the zip streams.
		 */
		final ImagePlusEigen[] readImageFromZip(boolean rgb){
			this.rgb = false;
			int entryIndex = 0;
			if (ImageReaderRouter.this.progressPanel != null)
				ImageReaderRouter.this.progressPanel.updateInfo("Getting from zip");	
			try{
				zin = new ZipInputStream(input);
				bi = new BufferedInputStream(zin);
				streamMark = input.getMarkLimit();
				bi.mark(streamMark);
				if (this.entry == null){
					ZipEntry e = zin.getNextEntry();	
					entry = (e.getName());
					ImageReaderRouter.this.zipEntrySize = (int)e.getSize();
				} else { //get index within zip
					ZipEntry e = null;
					String s = "";
					// Walks the entries until a name equals the selection. entryIndex counts every
					// entry read, directories included, and the decrement makes it zero-based: a
					// selection found as the third entry gives 2.
					while(!s.equals(this.entry)){
						e = zin.getNextEntry();
						s = e.getName();
						entryIndex++;
					}
					entryIndex--;
					ImageReaderRouter.this.zipEntrySize = (int)e.getSize();
				}
				ImageReaderRouter.this.type = detectTypeFromStream(entry, bi);
				if (ImageReaderRouter.this.progressPanel != null)
					ImageReaderRouter.this.progressPanel.updateInfo("Type: "+typeNames[ImageReaderRouter.this.type]);
				// Pairing is only tried when openImage built a listing, which means the archive
				// has more than one entry.
				if((ImageReaderRouter.this.type == MAP || 
						ImageReaderRouter.this.type == AFM_INFO)
						&& this.zipEntries != null && zipEntries.length > 1){
					if (ImageReaderRouter.this.type == MAP)
						loadInfoEntry(entryIndex);
					else { 
						// The selected entry is an info file: parse it from the current position,
						// rewind, then advance to the matching map entry.
						int index = NFMapInfoImporter.matchingMapFileIndex(this.zipEntries, this.entry);
						if (index != -1) {
							mapInfo = NFMapInfoImporter.getInfo(bi, name, this.path);
							try{zin.closeEntry();}catch(Exception e){}
							input.resetToStart();
							zin = new ZipInputStream(input);
							bi = new BufferedInputStream(zin);
							input.mark(streamMark);
							bi.mark(streamMark);
							ZipEntry e = null;
							// zipEntries holds no directories, so directory entries are skipped
							// here so that i counts the same way. Index 1 stops on the second file
							// entry.
							for (int i = 0; i <= index; i++){
								e = zin.getNextEntry();
								while (e != null && e.isDirectory()) e = zin.getNextEntry();}
							if (e != null)
								this.entry = e.getName();
						} else 
							throw new FileReadException("You have selected info file", 
									"No matching map file found");
						// Set to UNKNOWN so getImageFromStream detects the type of the map entry.
						ImageReaderRouter.this.type = ImageReaderRouter.UNKNOWN;
					}
				}
				// The image name becomes archive$entry, for example "scans.zip$a.map".
				this.name += "$"+entry;
				this.data = getImageFromStream(bi, path, name, this.rgb);
			}catch(Exception e){log.error("Problem reading image data from zipped archive", e);}
			finally{
				try{
					if (zin != null && bi != null){
						zin.closeEntry();zin.close();bi.close();}
				}catch(Exception e){}
			}
			return data;
		}
		/**
		 * For a selected map entry, this finds the matching info name, rewinds, and steps to the
		 * info entry to parse mapInfo. It then rewinds again and steps back to the map. With no
		 * matching info, the stream stays on the map entry.
		 */
		private void loadInfoEntry(int index) throws IOException{
			int infoIndex = NFMapInfoImporter.matchingInfoFileIndex(this.zipEntries, this.entry);
			if (infoIndex != -1){
				zin.closeEntry();
				
				input.resetToStart();
				zin = new ZipInputStream(input);
				bi = new BufferedInputStream(zin);
				input.mark(streamMark);
				bi.mark(streamMark);
				for (int i = 0; i <= infoIndex; i++){
					ZipEntry ie = zin.getNextEntry();
					while (ie != null && ie.isDirectory()) ie = zin.getNextEntry();}
				mapInfo = NFMapInfoImporter.getInfo(bi, name, this.path);
				try{if (zin != null)zin.closeEntry();}catch(Exception e){}
				input.resetToStart();
				zin = new ZipInputStream(input);
				bi = new BufferedInputStream(zin);
				input.mark(streamMark);
				bi.mark(streamMark);
				//reposition the stream at the selected entry
				for (int i = 0; i <= index; i++){
					// index is entryIndex, which was counted over raw entries including
					// directories. So this loop does not skip directories, unlike the loop to the
					// info entry, whose index comes from the directory-free zipEntries.
					zin.getNextEntry();}
			}
		}
	}
	/**
	 * Detects the type only when it is UNKNOWN; otherwise it uses the type the caller set. It
	 * returns a one-slot array, or the opener's own array for valid PicoScan data. Exceptions are
	 * logged and the current array is returned.
	 */
	public ImagePlusEigen[] getImageFromStream(InputStream is, String path, String name, boolean rgb){
		if (this.type == UNKNOWN)
			this.type = detectTypeFromStream(name, is);
		ImagePlusEigen[] data = new ImagePlusEigen[1];
		try{
			log.info("openImage: \""+typeNames[this.type]);
			switch(this.type){
				case UNKNOWN: case TEXT_FILE: data[0] = null; break;
				case TIFF: ImageReaderEigen reader = new TiffReader(is, name);
						data[0] = reader.getImage();
						rgb = ((TiffReader)reader).isRGB48;
						break;
				case DICOM: data[0] = new DICOMReader(is, name,path, this.zipEntrySize).getImage(); break;
				case FITS: data[0] = new FITSReader(is, path, name, rgb).getImage(); break;
				case PGM: data[0] = new PGMReader(is, path, name, rgb).getImage(); break;
				case JPG: case GIF: case PNG:
					data[0] = new StandardImageReader(is, name, path, rgb, this.zipEntrySize).getImage();break;
				case BMP: data[0] = new BMPReader(is, name, path, rgb).getImage(); break;
				// The TIFF reader supplies the pixels; the DICOM reader over the same stream
				// supplies only the "Info" property.
				case TIFF_DICOM_MIXED: 
					ImageReaderEigen tiffReader = new TiffReader(is, name);
					data[0] = tiffReader.getImage();
					rgb = ((TiffReader)tiffReader).isRGB48;
					DICOMReader dcmReader = new DICOMReader(is, name,path, this.zipEntrySize);
					ImagePlusEigen im = dcmReader.getImage();
					if (data[0] != null) data[0].setProperty("Info", im.getProperty("Info"));
					break;
				case MAP: ImageDataImporter importer = new ImageDataImporter(
						0, is, path, name);
						data[0] = importer.getImageFromStream(this.mapInfo);//can return null too
						// A cancelled import yields null even if an image was built.
						if (importer.isCanceled()) data[0] = null;
						break;
				case PICO_SCAN_ASCII: 
					ImageMeasurementOpener measurementOpener = new ImageMeasurementOpener(
							is, false, -1, name, 1);
			        // Only valid data replaces the array; otherwise the one-slot array with null
			        // is returned.
			        measurementOpener.checkConvention();
			        if(measurementOpener.isValid()){
			           data = measurementOpener.getFileData();}
					break;
				default: break;
			}
		if (data == null | (data != null && data[0] == null)) { ;}
		else if(data[0].getWidth() == 0) data[0]=null;
		} catch (Exception e) {log.error("Problem reading data from the image", e);}
	return data;	
	}
	/**
	 * Counterpart of getImageFromStream for a file on disk. The name used for detection is the
	 * part after the last separator. LUT, LOG, ROI_DECODER, ZIP and AFM_INFO fall to default and
	 * leave null.
	 */
	private ImagePlusEigen[] _openImage(String filePath) throws IOException {
		ImagePlusEigen[] imageData = new ImagePlusEigen[1];
		if (this.type == UNKNOWN)
			this.type = detectTypeFromFile(filePath, filePath.substring(filePath.lastIndexOf(File.separatorChar)+1));
		switch(this.type){
		case UNKNOWN: case TEXT_FILE: imageData[0] = null; break;
		case TIFF: 
			ImageReaderEigen reader = new TiffReader(new File(filePath));
			imageData[0] = reader.getImage();
			boolean isRGB48 = ((TiffReader)reader).isRGB48;
			break;
		case DICOM: ImageReaderEigen readDicom = new DICOMReader(new File(filePath));
		imageData[0] = readDicom.getImage(); break;
		case FITS: ImageReaderEigen readFITS = new FITSReader(new File(filePath));
		imageData[0] = readFITS.getImage(); break;
		case PGM: ImageReaderEigen readPGM = new PGMReader(new File(filePath));
		imageData[0] = readPGM.getImage(); break;
		case GIF: case JPG: case PNG:
		ImageReaderEigen readStandard = 
			new StandardImageReader(new File(filePath));
		imageData[0] = readStandard.getImage(); break;
		case BMP: ImageReaderEigen readBMP = new BMPReader(new File(filePath));
		imageData[0] = readBMP.getImage(); break;
		case PICO_SCAN_ASCII: ImageMeasurementOpener measurementOpener = 
			new ImageMeasurementOpener(new File(filePath), 1);
		measurementOpener.checkConvention();
		if(measurementOpener.isValid()){
			imageData = measurementOpener.getFileData();}
			break;
		case TIFF_DICOM_MIXED: 
			File file = new File(filePath);
			ImageReaderEigen readTiff = new TiffReader(file);
			imageData[0] = readTiff.getImage();
			boolean mixedRGB48 = ((TiffReader)readTiff).isRGB48;
			ImagePlusEigen im = new DICOMReader(file).getImage();
			if (imageData[0] != null) imageData[0].setProperty("Info", im.getProperty("Info"));
			break;
		case MAP:
			ImageDataImporter importer = new ImageDataImporter(
					0, new File(filePath));
			imageData[0] = importer.getImageFromFile(this.mapInfo);
			if (importer.isCanceled()) imageData[0] = null;
			break;
		default: break;
		}
		return imageData;
	}
	/**
	 * The tests run top to bottom and the first match wins. For example, a TIFF header with the
	 * marker at offset 128 is classed as mixed before the plain TIFF tests run. Indexes up to 131
	 * are read, so callers pass 132-byte arrays, zero-filled past what was read.
	 */
	private int detectTypeFromBytes(String name, byte[] bytes){
		int type = UNKNOWN;
		String test = name.toLowerCase(Locale.US);
		int b0 = bytes[0]&255, b1=bytes[1]&255, b2=bytes[2]&255, b3=bytes[3]&255;
		if (bytes[128]==68 && bytes[129]==73 && bytes[130]==67 && bytes[131]==77 && ((b0==73&&b1==73)||(b0==77&&b1==77))){
			return TIFF_DICOM_MIXED;
		} else if (test.endsWith(".lsm")){
			type = UNKNOWN; //lsm stays unknown
		} else if (b0==73 && b1==73 && b2==42 && b3==0) {
			return TIFF;
		} else if (b0==77 && b1==77 && b2==0 && b3==42){
			return TIFF;
		} else if (b0==255 && b1==216 && b2==255) {
			type = JPG;
		} else if (b0==71 && b1==73 && b2==70 && b3==56) {
			type = GIF;
		} else if (bytes[128]==68 && bytes[129]==73 && bytes[130]==67 && bytes[131]==77 || test.endsWith(".dcm")) {
			type = DICOM; //DICM
		} else if ((b0==8||b0==2) && b1==0 && b3==0 && !test.endsWith(".spe")) {
			type = DICOM;
		} else if (b0==83 && b1==73 && b2==77 && b3==80) { //SIMP
			type = FITS;
		} else if (b0==80 && (b1==49||b1==52||b1==50||b1==53||b1==51||b1==54)
				&& (b2==10||b2==13||b2==32||b2==9)) {
			type = PGM;
		} else if (test.endsWith(".lut")) {
			type = LUT;
		} else if (b0=='B' && b1=='M' && test.endsWith(".bmp")) {
			type = BMP;
		} else if ((b0==137) && (b1==80) && (b2==78) && (b3==71)) {
			type = PNG;
		} else if (test.endsWith(".zip")) {
			type = ZIP;
		} else if (test.endsWith(".txt")) {
			type = TEXT_FILE;
		} else if (test.endsWith(".map") && isTextBytes(bytes)) {
			type = MAP;
		} else if (test.endsWith(".log") && isTextBytes(bytes)) {
			type = LOG;
		} else if (test.endsWith(".info") && NFMapInfoImporter.isValidFormat(readAsciiHeader(bytes))) {
			type = AFM_INFO;
		} else if (b0=='I' && b1=='o' || test.endsWith(".roi")) {
			type = ROI_DECODER;
		} else if (this.isTextBytes(bytes)) {
			type = TEXT_FILE;
		}
		String head;
		// Any text result, including .txt names, is checked for PicoScan format on the decoded
		// header; only a match changes the type.
		if (type == TEXT_FILE && (head=readAsciiHeader(bytes)) != null){
			String line1 = head;
			boolean isPic = false;
			if(!StringUtils.isEmpty(line1)) isPic = PicoScanParserBase.isPicoScanFormat(line1);
			if (isPic) type = ImageReaderRouter.PICO_SCAN_ASCII;
		}
		return type;
	}
	/**
	 * Reads the header bytes and resets so the reader later starts at byte 0, which needs
	 * mark/reset support. A failure is logged and detection runs on whatever was read, zeros
	 * included.
	 */
	final int detectTypeFromStream(String name, InputStream is){
		byte[] bytes = new byte[132];
		try{ is.mark(is.available());
		is.read(bytes, 0, 132);
		is.reset();
		}catch(Exception e){log.error("Problem reading the image data", e);}
	return detectTypeFromBytes(name, bytes);
	}
	/**
	 * A file shorter than 132 bytes leaves zeros at the end of b. An IOException returns UNKNOWN
	 * without checking the name.
	 */
	private int detectTypeFromFile(String imagePath, String name){
		name = name.toLowerCase(Locale.US);
		byte[] b = new byte[132];
		try {
			InputStream is = new FileInputStream(imagePath);
			is.read(b, 0, 132);
			is.close();
		} catch (IOException e) {
			log.error("Problem reading the image file", e);
			return UNKNOWN;
		}
	return detectTypeFromBytes(name, b);
	}
	/**
	 * Decodes at most 400 bytes; a 132-byte array gives 132 characters. It returns null if
	 * decoding throws.
	 */
	private static String readAsciiHeader(byte[] bytes){
		int len = 400;
		if (bytes.length < 400)
			len = bytes.length;
		byte[] b = new byte[len];
		System.arraycopy(bytes, 0, b, 0, len);
		String str = null;
		try{
			str = new String(b, "US-ASCII");
		}catch(Exception e){log.error("Problem converting bytes to String", e);}
		return str;
	}
	/**
	 * Checks at most the first 100 bytes. Java bytes are signed, so values above 127 are negative
	 * and fail b<32; b>126 catches only 127. A zero byte, including zero padding, counts as
	 * non-text.
	 */
	final static private boolean isTextBytes(byte[] bytes){
		boolean ascii = true;
		int len = bytes.length;
		if (len > 100)
			len = 100;
		for(int i = 0; i < len; i++){
			byte b = bytes[i];
			if ((b<32 && b!=9 && b!=10 && b!=13) || b>126){
				ascii=false;
				break;
				}
			}
	return ascii;
  }
  /**
   * The values index typeNames; names 10, 15 and 19 have no constant here.
   */
  final static private int TIFF = 1;
  final static private int DICOM = 2;
  final static private int FITS = 3;
  final static private int PGM = 4;
  final static private int JPG = 5;
  final static private int GIF = 6;
  final static private int LUT = 7;
  final static private int BMP = 8;
  final static private int ZIP = 9;
  final static private int ROI_DECODER = 11;
  final static private int TEXT_FILE = 12;
  final static private int PNG = 13;
  final static private int TIFF_DICOM_MIXED = 14;
  final static private int MAP = 16;
  final static private int LOG = 17;
  final static private int PICO_SCAN_ASCII = 18;
  /**
   * The reader methods also treat UNKNOWN as a request to detect the type again.
   */
  final static private int UNKNOWN = 0; //initial ordinal value
  final static private int AFM_INFO = 20; //ordinal value in typeNames
}
