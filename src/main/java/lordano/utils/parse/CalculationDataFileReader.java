/*
 * Reads saved calculation results, either from a file the user picks or from a string whose lines
 * are separated by '&', and turns them into measured ElliSpectrum objects plus matching calculated
 * points. A line-driven state machine in parseState moves forward on marker lines containing '#'.
 * Label lines start a block, and parseDataLine collects points per label into labelMap and
 * spectra. buildSpectra turns each finished block into spectra before initCollections clears those
 * maps. The file path also reads a film stack, fitted parameters and a goodness-of-fit value,
 * which readData stores with the spectra as a ResultsSet in the current cache; the string path,
 * used through parseMesFile, reads only spectra and the film stack.
 */
package lordano.utils.parse;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class CalculationDataFileReader extends CalculationDataExportImport implements ParseMesFile {
	
    private static Category logger = Category.getInstance(CalculationDataFileReader.class.getName());
    
	/**
	 * Parser state: -1 before the first '#' line, 0 after it, 2 while reading data, 3 after a film
	 * stack line or a '#' inside a data block, 4 after the next '#', then 5 to 7 for the parameter
	 * table and GOF line in the file path. It is not reset when a parse starts, so a second parse
	 * on the same instance begins where the first stopped.
	 */
	private int parseState = -1;
	/**
	 * Set by parseLabelLine together with labelIndex and used by every following data line of the
	 * block.
	 */
	private String currentLabel;
	/**
	 * Unit code given to every Wavelength built from data lines; nothing here changes it.
	 */
	private int wavelengthUnit = 1;
	private int labelIndex;
	
	private FilmStack filmStack;
	private List parameters;
	/**
	 * Stays 0 if no GOF line is read.
	 */
	private double gof;
	private String resultsName;
	/**
	 * Created lazily in buildSpectra and not cleared by initCollections, so it accumulates the
	 * calculated points of every block in label order.
	 */
	private List calcPoints;
	
	/**
	 * Null with the no-argument constructor, in which case parseInputString fails and reports
	 * FileParsingException.
	 */
	private String inputString;
	
	public CalculationDataFileReader() {
		initCollections();
	}

	public CalculationDataFileReader(String input) {
		initCollections();
		inputString = input;
	}

	/**
	 * Called again before each later block, so the maps only ever hold the labels of the block
	 * being read.
	 */
	private void initCollections() {
		labelMap = new HashMap();
		spectra = new ArrayList();
		parameters = new ArrayList();
	}

	public String getName() {
		return resultsName;		
	}

	
	
	/**
	 * Builds one measured spectrum per label gathered since the last reset, in first-seen order,
	 * and appends each label's calculated points to calcPoints. Returns null when no label was
	 * gathered; any failure is logged and rethrown as FileReadException.
	 */
	private ElliSpectrum[] buildSpectra() {
		ElliSpectrum eSpectrum;
		List specData, calcData;
		ParameterInter param1 = new Angle(Angle.DEG, 0);
		ParameterInter param2;
		String var1, var2;
		ElliPt pel;
		Vector selected;
		ElliSpectrum[] esList = null;
		try {
			if (calcPoints == null) {
				calcPoints = new ArrayList();
			}
			for (Iterator it = spectra.iterator(); it.hasNext();) {
				String label = (String) it.next();
				specData = (List) labelMap.get(label + mesPostfix);
				calcData = (List) labelMap.get(label + calcPostfix);
				calcPoints.addAll(calcData);
				var1 = "Wavelength";
				var2 = "Angle";
				param2 = null;
				// getting second parameter
				if (specData.size() > 1) {
					// if previous param1 for current measurement is the same
					// as current param1
					// current spectrum is probably wavelength spectrum
					pel = (ElliPt) specData.get(0);
					final ElliPt elliPt = (ElliPt) specData.get(1);
					// Only the first two points are compared: equal wavelengths mean the angle
					// varies and the wavelength becomes the fixed parameter. Otherwise, e.g.
					// points at 400 and 410, the first point's angle is fixed.
					if (pel.getWavelength().equals(elliPt.getWavelength())) {
						var1 = "Angle";
						var2 = "Wavelength";
						param2 = pel.getWavelength();
					} else {
						param2 = pel.getAngle();
					}
				} else {
					// A single point allows no comparison, so it is kept as a wavelength spectrum
					// fixed at its angle.
					param2 = ((ElliPt)specData.get(0)).getAngle();
				}				
				eSpectrum = new ElliSpectrum(specData, label, var1, var2, param2);				
				// Each spectrum is tagged "mes" and selects its own label as its only parameter.
				eSpectrum.setID("mes");				
				selected = new Vector(1);
				selected.add(label);
				eSpectrum.setSelectParam(selected);
				esList = (ElliSpectrum[]) ArrayUtils.add(esList, eSpectrum);
				eSpectrum.getAttributes()
					.setValue(resultsName, 6);
			}
		} catch (Throwable e) {
			logger.error("Problem constructing ElliSpectrum from the data", e);
			throw new FileReadException(
				"CalculationDataFileReader:getSpectra() - problem "
					+ "reconstructing the data",
				e.getMessage());
		}
		return esList;
	}
	
	/**
	 * Checks if the given stringh has a TFC_Rfile header
	 * @param inputString
	 * @return true if the string has a results header
	 */
	public static boolean isValidFormat(String inputString) {
		// Returns false if the string contains no '&'.
		if (inputString.indexOf('&') == -1) return false;
		// Only the text before the first '&' is checked; e.g. "TFC_RESULTS:run.csv&..." passes
		// because that prefix contains RESULTS_HEADER.
		String header = inputString.substring(0, inputString.indexOf('&'));
		return hasResultsHeader(header);
	}

	/**
	 * @param header first line of the data
	 * @return true if the line is a results header
	 */
	private static boolean hasResultsHeader(String header) {
		// Null or blank headers fail. Otherwise a line passes if it contains RESULTS_HEADER, or a
		// '#' together with a second fixed marker string.
		if (!StringUtils.isNotBlank(header)) return false;
		if ((header.indexOf(RESULTS_HEADER) != -1) 
				|| ((header.indexOf('#') != -1) && (header.indexOf("Semiconsoft") != -1))){
			return true;
		}
		return false;
	}	
			
	
	private boolean parseFilmstack(String token) {
		// The text after the first ':' becomes the script, or the whole token if it has no ':'.
		// filmStack is overwritten, with null when the parser builds nothing.
		token = token.substring(token.indexOf(':') + 1).trim();
		FilmstackScriptParser parser = new FilmstackScriptParser();
		filmStack = parser.createFilmstack(token);
		if (filmStack != null)
			return true;
		return false;
	}
	
	/**
	 * The third delimited field is split on whitespace and its second word becomes the label; e.g.
	 * a third field "Meas Psi" gives "Psi". A line with fewer fields or words throws, and the
	 * calling parse method wraps that.
	 */
	private void parseLabelLine(String token) {
		String[] tokens;
		if (m_delimiterType == CSV)  tokens = StringUtils.split(token, ',');
		else tokens = StringUtils.split(token);		
		token = tokens[2];		
		tokens = StringUtils.split(token);
		token = tokens[1].trim();
		currentLabel = token;
		labelIndex = UtilsLeo.containString(ElliPt.Label, currentLabel);
		// Callers set the state to 1 first, so this always leaves it at 2, the data state.
		parseState++;	
	}
	
	/**
	 * Columns are wavelength, angle, measured value and calculated value. Lines with fewer than
	 * four fields are skipped, and extra fields are ignored.
	 */
	private void parseDataLine(String token) {
		String[] dataElements;
		if (m_delimiterType == CSV) {
			dataElements =  StringUtils.split(token, ',');			
		} else {
			dataElements = StringUtils.split(token);
		}
		if (dataElements.length < 4){
			return;
		}
		double wavelength = UtilsLeo.stringToDouble(dataElements[0]);
		double angle = UtilsLeo.stringToDouble(dataElements[1]);
		double datamess = UtilsLeo.stringToDouble(dataElements[2]);
		double datacalc = UtilsLeo.stringToDouble(dataElements[3]);
		// For labels listed in REFLTRANS_SPECTRA_TYPE both values are stored as square roots, e.g.
		// 0.25 becomes 0.5.
		if (UtilsLeo.containString(ElliDerivConstants.REFLTRANS_SPECTRA_TYPE, currentLabel) >= 0) {
			datamess = Math.sqrt(datamess);
			datacalc = Math.sqrt(datacalc);			
		} 
		
		// Both points get the same angle in degrees and the same wavelength, so the measured and
		// calculated lists stay aligned by index.
		ElliPt dmes = new ElliPt(datamess, labelIndex, new Angle(Angle.DEG,
														angle),
									new Wavelength(wavelengthUnit, wavelength));
		ElliPt dcalc = new ElliPt(datacalc, labelIndex, new Angle(Angle.DEG,
														angle),
							new Wavelength(wavelengthUnit, wavelength));	
		List dmesList, dcalcList;		
		dmesList = (List) labelMap.get(currentLabel + mesPostfix);
		dcalcList = (List) labelMap.get(currentLabel + calcPostfix);
		// A label's first line creates both lists together and records the label in spectra, which
		// keeps the order in which labels appear.
		if (dmesList == null) {
				dmesList = new ArrayList();
				dcalcList = new ArrayList();				
				labelMap.put(currentLabel + mesPostfix, dmesList);
				labelMap.put(currentLabel + calcPostfix, dcalcList);
				spectra.add(currentLabel);
		}
		dmesList.add(dmes);
		dcalcList.add(dcalc);
	}
	
	
	/**
	 * Uses the same state machine as readFile but without the parameter and GOF states, and a film
	 * stack failure pops a warning. Returns null if the first line lacks a results header or no
	 * block was read. Any error, including input without '&', becomes FileParsingException.
	 */
	private ElliSpectrum[] parseInputString() {		
		final String itemSeparator = "&";		
		StringTokenizer tokenizer;
		String token;
		ElliSpectrum[] tmp;
		String nameLine;
		ElliSpectrum[] elliSpectra = null;
		try {
			// determining type of delimiter
			nameLine = inputString.substring(0, inputString.indexOf('&'));
			// The name is the text after the first ':' of the first line; a name ending in csv or
			// CSV selects comma-separated fields.
			nameLine = nameLine.substring(nameLine.indexOf(':') + 1);
			if ((nameLine.endsWith("csv")) || (nameLine.endsWith("CSV")))
				m_delimiterType = CSV;
			else
				m_delimiterType = SPACE_SEPARATED;			
			resultsName = nameLine;
			// StringTokenizer drops empty items between consecutive '&', and whitespace-only items
			// are skipped below.
			tokenizer = new StringTokenizer(inputString, itemSeparator);
			token = tokenizer.nextToken();
			if (!hasResultsHeader(token))
				return elliSpectra;
			while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				if (StringUtils.isBlank(token)) {
					continue;
				}
				// Marker lines advance the state except in state 0, which waits for the first
				// label line, and state 4.
				if (token.indexOf('#') != -1) { 
					if ((parseState == 0) || (parseState == 4)) {
					} else {
						parseState++;
					}
				} else if ((parseState == 0) && (token.indexOf("Wavelength") != -1)) {
						parseState = 1;
						parseLabelLine(token);
				} else if ((parseState == 2) && (token.indexOf("Wavelength") != -1)) {
						if ((tmp = buildSpectra()) != null) {
							elliSpectra = (ElliSpectrum[]) ArrayUtils.addAll(elliSpectra, tmp);
						}
						initCollections();
						parseState = 1;
						parseLabelLine(token);					
				} else if ((parseState == 2) && (token.indexOf("Filmstack") != -1)) {
						parseState = 3;
						if (!parseFilmstack(token)) {
							logger.error("Problem parsing filmstack script");
							String[] message = new String[3];
							message[0] = "There was a problem parsing filmstack script";
							message[1] = "Some of the materials and/filmstack were not found in the database";
							message[2] = "Filmsatck realted data cannot be imported";
							Handler.instance().popMessage(message, "Filmstack import problems", "warning");
						}						
				} else if ((parseState == 1) || (parseState == 2)) {
					if (parseState == 1) {
						parseState = 2;
					}
					parseDataLine(token);
				}
			}
			// The last block has no following label line, so it is built here.
			if ((tmp = buildSpectra()) != null) {
				elliSpectra = (ElliSpectrum[]) ArrayUtils.addAll(elliSpectra, tmp);
			}
		} catch (Throwable e) {
			logger.error("Problem parsing TFC_results file data", e);
			throw new FileParsingException(
				"Problem parsing TFC_results file data",
				"readFileString(): " + e.getMessage());
		}
		return elliSpectra;
	}

	/**
	 * Returns null if no file was chosen. A first line without a results header, like any other
	 * failure, is rethrown as FileReadException, and the reader is closed in every case.
	 */
	private ElliSpectrum[] readFile() {
		String nameLine;
		File file;
		ElliSpectrum[] tmp;
		ElliSpectrum[] elliSpectra = null;
		file = selectResultsFile();
		if (file == null) {
			return elliSpectra;
		}
		LineNumberReader f = null;
		try {
			nameLine = file.getName();
			// Delimiter and results name come from the file name, e.g. "run.csv" selects
			// comma-separated fields.
			if ((nameLine.endsWith("csv")) || (nameLine.endsWith("CSV")))
				m_delimiterType = CSV;
			else
				m_delimiterType = SPACE_SEPARATED;
			resultsName = nameLine;
			String token;
			f = new LineNumberReader(new FileReader(file));
			token = f.readLine();
			if (!hasResultsHeader(token)) {
				logger.error("Header format is not correct - cannot parse the file");
				throw new FileReadException(
					"FileReaderException",
					"Invalid data file format");
			}
			while ((token = f.readLine()) != null) {				
				if (StringUtils.isBlank(token)) {
					continue;
				}
				if (token.indexOf('#') != -1) { 
					if ((parseState == 0) || (parseState == 4)) {
					} else {
						parseState++;
					}
				} else if ((parseState == 0) && (token.indexOf("Wavelength") != -1)) {
					parseState = 1;
					parseLabelLine(token);
				} else if ((parseState == 2) && (token.indexOf("Wavelength") != -1)) {
						if ((tmp = buildSpectra()) != null) {
							elliSpectra = (ElliSpectrum[]) ArrayUtils.addAll(elliSpectra, tmp);
						}
						initCollections();
						parseState = 1;
						parseLabelLine(token);					
				} else if ((parseState == 2) && (token.indexOf("Filmstack") != -1)) {
						parseState = 3;
						parseFilmstack(token);
				} else if ((parseState == 1) || (parseState == 2)) {
					if (parseState == 1) {
						parseState = 2;
					}
					parseDataLine(token);
				} else if ((parseState == 6) && (token.indexOf("GOF") != -1)) {
					parseState = 7;
					parseGof(token);
				} else if (parseState == 4) {
					parseState = 5;
				} else if ((parseState == 5) || (parseState == 6)) {
					parseState = 6;
					parseParameters(token);
				}
			}
			if ((tmp = buildSpectra()) != null) {
				elliSpectra =
					(ElliSpectrum[]) ArrayUtils.addAll(elliSpectra, tmp);
			}
		} catch (Throwable e) {
			logger.error("ReadFileMultiple: Problem reading file", e);
			throw new FileReadException("Problem reading file", e.getMessage());
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					logger.error("Problem closing file input stream", e);
				}
			}
		}
		return elliSpectra; 
	}

	
	/**
	 * Starts the dialog in the cached results directory, else USER_DIR/results, and falls back to
	 * USER_DIR when that path does not exist. Errors are logged and give null.
	 */
	private static File selectResultsFile() {
		File file = null;
		try {
			String path;
			Cache cache = CacheMgr.instance().getCurrentCache();
			path = (String) cache.getRecord(Cache.DIRECTORY, "calc_results_dir");
			if (path == null) {
				path = Constants.USER_DIR + File.separator + "results";
			}
			File f = new File(path);
			if (!f.exists()) {
				path = Constants.USER_DIR;
			}
			file = Handler.instance().getFile(
					path,
					"Please select the file with calculation data",
					null);
		} catch (Throwable e) {
			logger.error("CalculationDataFileReader: getFile() - problem selecting a file", e);
		}
		return file;
	}	
	
	/**
	 * Stores the spectra, all calculated points, film stack, GOF and parameters as one ResultsSet
	 * in the current cache under CALCULATION, keyed by the results name, which it returns. A null
	 * result from readFile, such as when no file was chosen, becomes FileReadException.
	 */
	public String readData() {
		String name = null; 
		ElliSpectrum[] elliSpectra = readFile();
		logger.info("readData:ReadFileMultiple is done");
		if (elliSpectra != null) {
			try {
				Cache cache = CacheMgr.instance().getCurrentCache();
				Cache.ResultsSet result = new Cache.ResultsSet(elliSpectra, calcPoints, 
									filmStack, null, null, gof);
				result.setParameters(parameters);				
				cache.addCacheRecord(Cache.CALCULATION, resultsName, result);
				name = resultsName; 
			} catch (Throwable e) {
				logger.error("Problem constructing Results Set from the data", e);
				throw new FileReadException(
					"CalculationDataFileReader:constructResultSet - problem "
						+ "reconstructing the data",
					e.getMessage());
			}
		} else {
			throw new FileReadException("CalculationDataFileReader:","Problem reading results file");
		}
		return name;
	}
	
	
	/**
	 * Reads the text after the first '=', e.g. "GOF=0.98" gives 0.98; a line without '=' leaves
	 * gof unchanged.
	 */
	private void parseGof(String token) {
		String[] tokens;
		tokens = StringUtils.split(token, '=');
		if ((tokens != null) && (tokens.length >= 2)) {
			gof = UtilsLeo.stringToDouble(tokens[1]);
		}
	}	
	
	/**
	 * Accepts only lines with exactly four fields: name, value, confidence limit, and a status
	 * that sets the calculate flag when it contains "Calculated". Other lines are ignored, so in
	 * space-separated data a name containing spaces is skipped.
	 */
	private void parseParameters(String token) {
		String delim;
		String[] tokens;
		if (m_delimiterType == CSV) {
			delim = ",";
			tokens = StringUtils.split(token,delim.charAt(0));	
		} else {
			tokens = StringUtils.split(token);
		}
		if ((tokens == null) || (tokens.length != 4)) {
			return;
		}
		Parameter p = new Parameter(tokens[0]);
		p.setValue(UtilsLeo.stringToDouble(tokens[1]));
		p.setConfLimit(UtilsLeo.stringToDouble(tokens[2]));
		if (tokens[3].indexOf("Calculated") != -1) {
			p.setCalculate(true);
		}
		p.setDisplayed(true);
		parameters.add(p);
		// A film stack read earlier (its line precedes the parameter states) receives the same
		// value, limit and flags on its parameter of that name.
		if (filmStack != null) {
			Parameter fp = filmStack.getParameterByName(tokens[0], true);
			if (fp != null) {
				fp.setValue(p.getValue());
				fp.setConfLimit(p.getConfLimit());
				fp.setCalculate(p.isCalculate());
				fp.setDisplayed(p.isDisplayed());
			}			
		}
	}
	
	/**
	 * Runs an interactive import: logging and look-and-feel setup, then the file dialog through
	 * readData.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		CalculationDataFileReader r = new CalculationDataFileReader();
		r.readData();
	}

	/**
	 * The single element of the Vector is the parsed array, which is null when the header check
	 * fails or no block was read.
	 */
	@Override
	public Vector parseMesFile() {
		ElliSpectrum[] spectra = parseInputString();
		Vector v = new Vector(1);
		v.add(spectra);
		return v;
	}

}
