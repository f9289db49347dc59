/*
 * Turns text files, zip archives and input streams into one string in which '&' separates the kept
 * lines, plus one method that reads raw bytes. The line-based readers skip heading lines (blank,
 * holding '[' or a lone punctuation mark) before joining the data lines. The big-file and zip
 * paths instead hand the bytes to Utf8StreamReader with '&' as the separator argument. A zip
 * archive with several entries makes the user pick one, and the chosen entry's name is left in the
 * shared static nameExtension. Public methods report failures as FileReadException, while the
 * private zip helpers rethrow as IOException for their callers to convert.
 */
package lordano.utils.parse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import lordano.image.ImageReviewDialog;
import lordano.ui.dialog.MiniProgressPanel;
import lordano.utils.Handler;

public class FileReaderHelper {
	/**
	 * Entry name of the last zip entry read by readZipFileToString. It is static and shared by all
	 * callers, so it reflects whichever zip file was read most recently, and non-zip reads leave
	 * it unchanged.
	 */
	public static String	nameExtension;

	
	/**
	 * Decodes with the platform default charset and applies the same heading skip and '&' joining
	 * as readFileToString; the stream is not closed here.
	 */
	public static String readDataFromStream(InputStream in) {
		return readFileToString(new BufferedReader(new InputStreamReader(in)));
	}
	
	/**
	 * Keeps each '&'-separated piece that is not blank and has no '[', and ends each kept piece
	 * with '&'; for example "a&[h]&b" gives "a&b&". It returns null for blank input and for input
	 * with no '&' at all, so a single line without a separator counts as no data.
	 */
	public static String cleanDataString(String data) {
		String[] strings = null;
		StringBuffer sb = null;
		
		if (StringUtils.isBlank(data)) {
			return null;
		}
		else if (data.indexOf('&') == -1) {
			return null;
		}
		else {
			strings = StringUtils.split(data,'&');
			sb = new StringBuffer(strings.length);
		
			for (int i=0;i<strings.length;i++) {
				if (StringUtils.isBlank(strings[i]))
					continue;
				else if (StringUtils.contains(strings[i],'['))
					continue;
				else {
					sb.append(strings[i]);
					sb.append('&');
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * Joins all non-blank lines with nothing between them, after skipping leading blank lines, and
	 * trims only the first kept line; for example the lines "", " ab ", "c" give "abc".
	 */
	public static String fileToStringNoSeparators(BufferedReader br) {
		String lineIn = "";
		StringBuffer sb = new StringBuffer(lineIn);
		
		try {
		    // remove header
			since:
		    while(true) {
		    		// Skips leading blank lines. A reader holding only blank lines ends in a
		    		// FileReadException.
		    		if (StringUtils.isBlank(lineIn)) {
		    			lineIn = br.readLine();
		    			if (lineIn == null)
		    				throw new IOException("No data found");
		    			lineIn = lineIn.trim();
		    			continue since;
		    		}
		    		else {
		    			sb.append(lineIn);
		    			break;
		    		}
		    }
		    
			while((lineIn = br.readLine()) != null) {
				if (StringUtils.isNotBlank(lineIn)) {
					sb.append(lineIn);
				}
			}		    
		}
		catch(FileNotFoundException e) {
			// FileNotFoundException has to be caught before its superclass IOException. Both
			// become FileReadException, which is thrown without a throws clause and so must be
			// unchecked.
			throw new FileReadException("fileToStringNoSeparators","FileNotFoundException");
		}
		catch(IOException ee) {
			throw new FileReadException("fileToStringNoSeparators","IOException");
		}

		return sb.toString();
	}
	
	/**
	 * Ends each kept line with '&'. After the first data line, a line is skipped only when it is
	 * blank or holds '[', so lone punctuation lines are kept from then on. For example the lines
	 * "[hdr]", ";", "1&2", "3" give "1 2&3&".
	 */
	public static String readFileToString(BufferedReader br) {
		String lineIn = "";
		StringBuffer sb = new StringBuffer(lineIn);
				
		try {
		    // ignore heading
		    while(true) {
		    		// Skips blank lines, any line with '[' and lone ".", "," or ";" lines until
		    		// the first data line. br.readLine() returns null at end of stream, so a
		    		// reader with no data line ends in a FileReadException.
		    		if (StringUtils.isBlank(lineIn) || StringUtils.contains(lineIn,'[') || 
		    		   (lineIn.length() == 1 && (lineIn.charAt(0) == '.' || lineIn.charAt(0) == ',' || lineIn.charAt(0) == ';'))) {
		    			lineIn = br.readLine();
		    			if (lineIn == null)
		    				throw new IOException("No data found");
		    			lineIn = lineIn.trim();
		    			continue;
		    		}
		    		else {
				    // Any '&' inside the first data line becomes a space so it is not later read
				    // as a line separator; later lines are appended unchanged.
				    if (lineIn.indexOf('&') != -1)
				    		lineIn = lineIn.replaceAll("&"," ");
	    				sb.append(lineIn);
	    				sb.append("&");
	    				break;
		    		}
		    }
		    
			while((lineIn = br.readLine()) != null) {
				if (StringUtils.isBlank(lineIn))
					continue;
				else if (StringUtils.contains(lineIn,'['))
					continue;
				else {
					sb.append(lineIn);
					sb.append("&");
				}
			}
		}
		catch(FileNotFoundException e) {
			throw new FileReadException("readFileToString","FileNotFoundException");
		}
		catch(IOException ee) {
			throw new FileReadException("readFileToString","IOException");
		}

		return sb.toString();
	}	
	
	/**
	 * Checks only the name for a case-insensitive ".zip" suffix, so "DATA.ZIP" counts, and the
	 * file's content is never inspected.
	 */
	public static boolean isZipFile(File f) {
		String name = f.getName().toLowerCase();
		
		if (name.endsWith(".zip")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Zip files go through readZipFileToString, which reads the entry without the line-based
	 * heading skip, so this method drops every '&' piece holding '[' or ']' afterwards. Other
	 * files use the BufferedReader overload. The result can be null when a zip yields no data or
	 * no entry is chosen.
	 */
	public static String readFileToString(File f) {
		String data = null;
		LineNumberReader lnReader = null;
		StringBuffer sb = null;
		String[] strings = null;
		String savedData = null;
		
		try {
			if (isZipFile(f)) {
				data = readZipFileToString(f,null);
				if (StringUtils.isNotBlank(data)) {
					// For example "[h]&1&2]&" splits into "[h]", "1" and "2]", and only "1&" is
					// kept.
					if (data.indexOf(']') != -1 || data.indexOf('[') != -1) {
						savedData = data;
						strings = StringUtils.split(data,'&');
						sb = new StringBuffer(savedData.length());

						for (int i=0;i<strings.length;i++) {
							if (strings[i].indexOf('[') == -1 && strings[i].indexOf(']') == -1) {
								sb.append(strings[i]);
								sb.append('&');
							}
						}
						data = sb.toString();
					}
				}
			}
			else {
				data = readFileToString(lnReader = new LineNumberReader(new FileReader(f)));
			}
		}
		catch(FileNotFoundException e) {
			throw new FileReadException("readFileToString","FileNotFoundException");
		}
		catch(IOException e) {
			throw new FileReadException("readFileToString","IOException: "+e.getMessage());
		}
		finally {
		    // close the file if possible
		    try {  
		      // Only the plain-file branch opens a reader here; the zip branch closes its ZipFile
		      // inside readZipFileToString.
		      if (lnReader != null)
		    	  	  lnReader.close();
		    }
		    catch (Exception e) {} // ignore
		}
		
		return data;
	}
	
	/**
	 * Returns the part after the last backslash if there is one, otherwise the part after the last
	 * slash. A backslash wins even when a slash comes later, so "a\\b/c" gives "b/c". A null name
	 * throws NullPointerException.
	 */
	public static String getName(String name) {
		int idx = 0;
		String endName = name; 
		
		if ((idx = name.lastIndexOf('\\')) != -1) {
			endName = name.substring(idx+1);
		}
		else if ((idx = name.lastIndexOf('/')) != -1) {
			endName = name.substring(idx+1);
		}
		
		return endName;		
	}
	
	/**
	 * Notifies the dialog's progress meter rather than pg, which is only passed on to the zip
	 * path.
	 */
	public static String readBigFileToString(File f, MiniProgressPanel pg) {
		MiniProgressPanel displayed = null;
		InputStream in = null;
		StringBuffer sb = null;
		Utf8StreamReader uf = null;
		String data = null;
				 
		displayed = ImageReviewDialog.getProgressMeter();
		if (displayed != null) {
			displayed.updateInfo("Reading data...");
		}
		
		try {
			if (f == null || !f.exists()) {
				throw new IOException("No file found");
			}
			String ftype = f.getName();
			
			// Unlike isZipFile, this suffix test is case-sensitive and needs no dot: "x.zip" and
			// "x.ZIP" match, "x.Zip" does not, and "azip" does.
			if (ftype.endsWith("zip") || ftype.endsWith("ZIP")) {
				// The FileInputStream is closed when readZipStreamToString closes its
				// ZipInputStream wrapper, since in stays null in this branch.
				data = readZipStreamToString(new FileInputStream(f),pg);
			}
			else {
				// Half the byte length serves only as an initial capacity; for example 10000 bytes
				// gives 5000.
				long len = f.length() / 2;
				
				sb = new StringBuffer((int)len);
				uf = new Utf8StreamReader((int)len);
				in = new FileInputStream(f);
				uf.setInputStream(in);

				uf.read(sb, '&');
				uf.reset();
				data = sb.toString();
			}
		}
		catch(IOException e) {
			// Every exception from the try becomes a FileReadException, and the IOException case
			// also covers the missing-file check above.
			throw new FileReadException("Unsupported Format or Corrupted File","I/O Problem");
		}
		catch(Exception e) {
			throw new FileReadException("readBigFileToString","Problem reading data from file");
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch(IOException e) {}
			}
		}
			
		return data;
	}
	
	/**
	 * size is a capacity hint, and -1 means unknown. The stream is closed only on the zipped path;
	 * otherwise the caller still owns it.
	 */
	public static String readBigFileToString(InputStream in, boolean zipped, int size, MiniProgressPanel pg) {
		StringBuffer sb = null;
		Utf8StreamReader reader = null;
		String data = null;
				 
		if (pg != null) {
			pg.updateInfo("Reading data...");
		}
		
		try {
			if (zipped) {
				data = readZipStreamToString(in,pg);
			}
			else {
				if (size == -1) {
					size = in.available();
					// available() can report fewer bytes than the stream holds, so small values
					// are raised to 1024; for example 300 becomes 1024.
					if (size < 1024)
						size = 1024;					
				}
				sb = new StringBuffer(size);
				reader = new Utf8StreamReader(size);
				reader.setInputStream(in);

				reader.read(sb, '&');
				reader.reset();
				data = sb.toString();
			}
		}
		catch(IOException e) {
			throw new FileReadException("Unsupported Format or Corrupted File","I/O Problem");
		}
		catch(Exception e) {
			throw new FileReadException("readBigFileToString","Problem reading data from file");
		}
			
		return data;
	}	
	
	/**
	 * Reads only the first entry of the stream and ignores any others. It returns null when the
	 * archive has no entry. Closing zif in finally also closes in.
	 */
	private static String  readZipStreamToString(InputStream in, MiniProgressPanel pg) throws IOException {
		long fsize  = 0;
		Utf8StreamReader uf = null;
		StringBuffer sb = null;
		ZipInputStream zif = null;
		ZipEntry ze = null;

		if (pg != null) {
			pg.updateInfo("Reading data...");
		}
		
		zif = new ZipInputStream(in);
		
		ze = zif.getNextEntry();
		try {
			if (ze != null) {
				// getSize() is -1 when the entry header does not record the size, and 8192 is then
				// used as the capacity.
				if ((fsize = ze.getSize()) == -1) {
					fsize = 8192;
				}

				uf = new Utf8StreamReader((int)fsize);
				sb = new StringBuffer((int)fsize);

				uf.setInputStream(zif);
				uf.read(sb, '&');
				uf.reset();
			}
		}
		catch(Exception e) {
			// Any failure, unchecked ones included, is rewrapped as an IOException that keeps only
			// the message.
			throw new IOException(e.getMessage());
		}
		finally {
			zif.close();
		}		
		
		return (sb != null? sb.toString() : null);
	}

	/**
	 * Appends the entry's content to the caller's sb and closes only the entry stream, leaving zf
	 * open for the caller. A null entry leaves sb unchanged.
	 */
	private static void readZipEntryInto(ZipEntry ze, ZipFile zf, StringBuffer sb) throws IOException {
		long fsize  = 0;
		InputStream in = null;
		Utf8StreamReader uf = null;
		
		try {
			if (ze != null) {
				if ((fsize = ze.getSize()) == -1) {
					fsize = 8192;
				}

				uf = new Utf8StreamReader((int)fsize);
				in = zf.getInputStream(ze);

				uf.setInputStream(in);
				uf.read(sb, '&');
				uf.reset();
			}
		}
		catch(Exception e) {
			throw new IOException(e.getMessage());
		}
		finally {
			if (in != null)
				in.close();
		}		
	}
	
	/**
	 * A zip with exactly one entry is read directly. Otherwise every entry name is listed in a
	 * selection dialog, with the first name as the default. It returns null when the user picks
	 * nothing or the chosen entry holds no text, and it sets nameExtension only when an entry is
	 * read.
	 */
	private static String readZipFileToString(File f, MiniProgressPanel pg) throws IOException {		
		ZipFile zf = null;
		StringBuffer sb = null;
		String data = null;
		
		try {
			zf = new ZipFile(f);
			if (zf.size() == 1) {
				ZipEntry ze = (ZipEntry)zf.entries().nextElement();
				String fname = ze.getName();
				
				sb = new StringBuffer((int)ze.getSize());
				readZipEntryInto(ze,zf,sb);
				nameExtension = fname;				
			}
			else {
				Enumeration<?> e = zf.entries();
				String[] files = null;
				String[] msg = {"Please select the measurement data","From the zip file list"};
				String file;
				
				while (e.hasMoreElements()) {
					files = (String[])ArrayUtils.add(files,((ZipEntry)e.nextElement()).getName());
				}
				// A blank result from popInputSelectDialog skips reading and leaves sb null.
				if (StringUtils.isNotBlank(file = Handler.instance().popInputSelectDialog(msg,"Data selection",files,files[0]))) {
					ZipEntry ze = zf.getEntry(file);
					
					sb = new StringBuffer((int)ze.getSize());
					readZipEntryInto(ze,zf,sb);
					nameExtension = file;
				}
			}
		}
		catch(Exception e) {
			throw new IOException(e.getMessage());
		}
		finally {
			// zf is closed only after all entry reading is done, because readZipEntryInto needs it
			// open.
			if (zf != null) {
				try {
					zf.close();
				}
				catch(IOException e) {}
			}
		}
		
		if (sb != null && sb.length() > 0) {
			data = sb.toString();
		}
		
		return data;
	}
	

	/**
	 * Returns exactly size bytes even when the stream is shorter, and null when in is null. A
	 * negative size makes ByteBuffer.allocate throw, which ends in FileReadException. Closing the
	 * channel in finally also closes in.
	 */
	public static byte[] readDataFromStream(InputStream in, int size) {
		byte[] data = null;
		MiniProgressPanel displayed = null;	
		ReadableByteChannel rbc = null;
		 
		displayed = ImageReviewDialog.getProgressMeter();
		if (displayed != null) {
			displayed.updateInfo("Reading data...");
		}
		
		try {
			if (in != null) {
				rbc = Channels.newChannel(in);
				ByteBuffer buff = ByteBuffer.allocate(size);
				// Reads until size bytes are in or the stream ends; the whole array is returned
				// anyway, with any unfilled tail left as zero bytes.
				while (buff.hasRemaining() && rbc.read(buff) != -1) {}
				data = buff.array();
			}
		}
		catch(IOException e) {
			throw new FileReadException("Problem reading data from the stream",e.getMessage());
		}
		catch(Exception e) {
			throw new FileReadException("Problem reading data from the stream",e.getMessage());
		}
		finally {
			if (rbc != null) {
				try {
					rbc.close();
				}
				catch(IOException e) {}
			}
		}
				
		return data;
	}
}
