/*
 * Turns BIL text into BilData objects, one per data line of whitespace-separated numbers, read
 * either from a file or from a string whose records are separated by '&'. Comment lines are
 * appended to a header buffer, and a comment naming a scan type sets the spectrum type. A data
 * line needs at least seven numbers: measured x and y, fitted x and y, wavelength, angle and time.
 * An eighth number sets the sequence, and further numbers set the coordinates. The file path stops
 * at the first bad line, while the string path skips bad lines and reports them all in one
 * message. The header, problem list, spectrum type and field count build up across calls on the
 * same instance.
 */
package lordano.utils.parse;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Handler;

public class BilDataReader {

	// Spectrum type constants
	public static final int TIME_SERIES_TYPE = 0;
	/**
	 * These values equal the positions in TYPE_KEYWORDS, because parseLine stores the index of the
	 * matching keyword.
	 */
	public static final int AOI_TYPE = 1;
	public static final int WAVELENGTH_TYPE = 2;
	public static final int UNKNOWN_TYPE = -1;

    /**
     * A comment line counts as a type declaration only if it contains both words.
     */
    public static final String[] SCAN_KEYWORDS = {"Scan", "Type"};
	/**
	 * The first match wins, so "# Scan Type: Angle" sets spectrumType to 1, AOI_TYPE.
	 */
	public static final String[] TYPE_KEYWORDS = {"Time", "Angle", "Wavelength"};

	private static Category log = Category.getInstance("lordano.utils.parse.BilDataReader");

	private int spectrumType;  //available types: time series, AOI, wavelength
	private char commentCharacter = '#';
	/**
	 * This stays null until the first parse failure. Each bad line then adds two entries, and the
	 * list is never cleared.
	 */
	private String[] problems;

	//--------------
	public BilDataReader() {
		super();

		spectrumType = UNKNOWN_TYPE;
	}
//	------------------------------    -----------------------------    ------------------------------
	public int getSpectrumType() {
		return spectrumType;
	}

	public char getCommentCharacter() {
		return this.commentCharacter;
	}

	public void setCommentCharacter(char c) {
		this.commentCharacter = c;
	}

	/**
	 * Only the first non-whitespace character decides. An empty or all-whitespace line is not a
	 * comment, and null counts as one. Each call on a comment line appends it to the header again,
	 * which is why readLines restores the header length after its second call.
	 */
	public boolean isCommentLine(String line) {
		boolean rv = false;

		if (line != null) {
			int len = line.length();
			for (int i=0; i<len; i++) {
				if (!Character.isWhitespace(line.charAt(i))) {
					if (line.charAt(i) == commentCharacter) {
						rv = true;

						// comment lines are collected into the header
						header.append(line);
						header.append(new_line);
					}
					break;
				}
			}
		}
		else {
			rv = true;
		}
		return rv;
	} //----------------------

	public String getHeader() {
		return header.toString();
	}

	public String getFilePath()
	{
		return this.filePath;
	}
	//------	------	------	------	------	------	------	------	------	------
	private BilData parseLine(String line) {
		BilData result = null;

		// For a comment line the method returns null and may update spectrumType.
		if (isCommentLine(line)) {
			//check for spectrum type

            //check for the SCAN_KEYWORDS
            if((line.indexOf(SCAN_KEYWORDS[0]) != -1) && (line.indexOf(SCAN_KEYWORDS[1]) != -1)){
			    for (int i=0; i<TYPE_KEYWORDS.length; i++) {
				    int pos = line.indexOf(TYPE_KEYWORDS[i]);
				    if (pos != -1) {
					    spectrumType = i;
					    break;
					}
				}
            }
		}
		else {
			result = new BilData();

			// The US locale fixes '.' as the decimal separator whatever the platform default is.
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

			try {
				// NOTE: there can be more than 7 fields in a valid BIL data line
				//  Accept a line from either Style 1 or Style 2 files, ignoring any extra fields.
				String[] fields = split(line.trim());
				// A line with fewer than seven fields returns null without adding to problems.
				if ( fields.length < 7 ) {   // only the first 7 fields are the same in all styles
					return null;
				}
				// Only the first data line's field count is recorded.
				if (!fieldCountKnown)
				{
					numberFields = fields.length;
					fieldCountKnown = true;
				}

				int i = 0;
				// setParameter throws IllegalArgumentException for values outside its ranges, for
				// example an x beyond ±1.05. That exception, like a parse failure, is caught
				// below.
				result.setParameter(BilData.X_MEAS, nf.parse(fields[i++]).doubleValue());
				result.setParameter(BilData.Y_MEAS, nf.parse(fields[i++]).doubleValue());
				result.setParameter(BilData.X_CALC, nf.parse(fields[i++]).doubleValue());
				result.setParameter(BilData.Y_CALC, nf.parse(fields[i++]).doubleValue());
				result.setParameter(BilData.WAVELENGTH, nf.parse(fields[i++]).doubleValue());
				result.setParameter(BilData.ANGLE, nf.parse(fields[i++]).doubleValue());
				result.setParameter(BilData.TIME, nf.parse(fields[i++]).doubleValue());

		        if (fields.length > 7) {    // Style 1
                    // intValue truncates, so "3.7" becomes sequence 3.
                    result.setSequence(nf.parse(fields[i++]).intValue());

                    if (fields.length > 8) {  // Style 2
                        result.setParameter(BilData.X_COORDINATE, nf.parse(fields[i++]).doubleValue());
                        result.setParameter(BilData.Y_COORDINATE, nf.parse(fields[i++]).doubleValue());
		} }            } // -outer - inner ifs
			catch (Exception ex) {
				// The failure is logged, recorded in problems as two messages, and the line yields
				// null.
				log.error(new StringBuffer("Following problem: ").append(ex.getMessage()).append("parsing this line: ").append(line).toString());
				problems = (String[])ArrayUtils.add(problems, new StringBuffer("Problem: ").append(ex.getMessage()).toString());
				problems = (String[])ArrayUtils.add(problems, new StringBuffer("Invalid line: ").append(line).toString());

				result = null;
			}
		}
		return result;
	}  //end of parseLine
	//------------------------------    --------------------------------    -------------------------------    -------------------------------
	private List readLines(Reader in) throws IOException {
		ArrayList lines = new ArrayList();
		LineNumberReader reader = new LineNumberReader(in);

		boolean bDone = false;
		while (!bDone) {
			String line = reader.readLine();
			if (line != null) {
				if (!isCommentLine(line)) {
					BilData data = parseLine(line);
					if (data != null) {
						lines.add(data);
					} else {
						throw new IOException("An error occurred when parsing, problem was on line " + reader.getLineNumber()+1);
					}
				} else {
					// the comment is already in the header; parseLine only reads the spectrum type
					int headerLength = header.length();
					parseLine(line);
					header.setLength(headerLength);
				}
			} else {
				bDone = true;
			}
		}
		return lines;
	}
//-------------------------------------------------------
	public List read(String content, String filePath) throws IOException
	{
		// Null content is rejected before filePath is set.
		if(null == content)
			throw new IOException("File content is empty");
		else
			this.filePath = filePath;

		ArrayList resultArray = new ArrayList();

		BilData data;
		// Each '&'-separated token is treated as one line. Tokens that fail or are too short are
		// dropped, and only the failures appear in the warning below.
		StringTokenizer st = new StringTokenizer(content, "&");

		while(st.hasMoreTokens())
			if( (data = parseLine(st.nextToken())) != null)
				resultArray.add(data);

		// Because problems is never cleared, this message also repeats failures from earlier calls
		// on this instance.
		if( problems != null){
                String[] msg = new String[ 2+problems.length ];
                msg[0] = "There were problems  during parsing of BIL data";
                msg[1] = "Problem data points were not imported- please check the log file";
                System.arraycopy(problems, 0, msg, 2, problems.length);

                Handler.instance().popMessage( msg , "Problems parsing BIL data", "warning");
            }

		return resultArray;
	}
    //----------------
	public List read(File file) throws IOException {
		List result;
		if (file != null) {
			filePath = file.getPath();

			FileReader reader = new FileReader(file);
			result = readLines(reader);
			reader.close();
		}else{
			result = new ArrayList();
		}
		return result;
	}  //------------

	/**
	 * Splits on runs of whitespace, so "0.1 0.2\t3" gives ["0.1", "0.2", "3"]. A token that runs
	 * to the end of the line is added at the last character, including a one-character token that
	 * starts there.
	 */
	public String[] split(String line) {
		if (line == null) {
			return new String[0];
		}
		List l = new ArrayList();
		int len = line.length();
		int first = 0;
		boolean ongoing = false;
		for (int i=0; i<len; i++) {
			boolean space = Character.isWhitespace(line.charAt(i));
			if (ongoing) {
				if (space && ongoing) {
					ongoing = false;
					l.add(line.substring(first, i));
				}
				if (i >= (len-1)) {  // end of line, make the most of it
					if (ongoing) {
						ongoing = false;
						l.add(line.substring(first, i+1));
					}
				}
			} else {
				// If not ongoing...
				if (!space) {
					ongoing = true;
					first = i;
				}
				if (i >= (len-1)) {  // end of line, make the most of it
					if (ongoing) {
						ongoing = false;
						l.add(line.substring(i, i+1));
					}
				}
			}
		}
		String[] result = (String[])l.toArray(new String[0]);
		return result;
	} //---------

	/**
	 * This returns 7 until a data line with at least seven fields has been parsed.
	 */
	public int getNumberFields(){return this.numberFields;}

	/**
	 * The header gets this separator after every comment line.
	 */
	public static String new_line = "\n";
	private StringBuffer header = new StringBuffer();
	private String filePath;
private int numberFields = 7;
public static final int minimumExpectedFields = 7;
private boolean fieldCountKnown = false;
}
