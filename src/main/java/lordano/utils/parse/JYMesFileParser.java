package lordano.utils.parse;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

/** This class returns the reflectance, transmittance or ellipsometry data from a JY .mes file
 *
 */
public class JYMesFileParser implements ParseMesFile {

    /**
     * Each instance keeps per-block state (angle, point count, column indices, spectra) in fields,
     * so one parser must not be used for two parses at once.
     */
    private static final Category logger = Category.getInstance(JYMesFileParser.class.getName());
    private String data; // the JY mes data in as a string
    private Angle angle = null; // angle of the measurement
    private int pointCount = 0; // number of data points in the measurement
    private int wavelengthUnit = 0; // wavelength unit for spectra
    private ElliSpectrum[] spectra = null; // the unpacked data
    private int psiIndex = -1; // column of Psi in the data block
    private int deltaIndex = -1; // column of Delta in the data block
    private int reflectanceIndex = -1; // column of Reflectance in the data block
    private int transmittanceIndex = -1; // column of Transmittance in the data block
    private String date; // measurement date from the header
    private String comments = ""; // comments from the header

    public JYMesFileParser(String transData) {
        data = transData;
    }

    /**
     * Simple static check if this looks like a JY mes file
     * @param data
     * @return
     */
    public static boolean isValidFormat(String data) {
        boolean result = false;
        // Takes everything before the first '&' as the first line; a text with no '&' is not
        // this format.
        if (data.indexOf('&') == -1) return false;
        String firstLine = data.substring(0, data.indexOf('&'));
        if (firstLine.startsWith("##") && firstLine.indexOf("SPECTRUM") != -1) {
            result = true;
        }
        return result;
    }

    /** Parses the file header: date, comments and wavelength unit.
     *
     */
    private boolean parseHeader() {
        boolean ok = true;
        // The '&' acts as the line separator, so each token is one line of the file.
        StringTokenizer st = new StringTokenizer(data, "&");
        String token = st.nextToken();
        // Same test as isValidFormat, repeated here because the constructor accepts any string.
        if (!token.startsWith("##") || token.indexOf("SPECTRUM") == -1) {
            throw new FileParsingException("JY Measurement:: Wrong Format-First line", "JYMesFileParser::parseJYMes");
        }

        // get the date
        while (st.nextToken().indexOf("DATE:") == -1);
        date = st.nextToken();

        // get the comments
        while (st.nextToken().indexOf("COMMENTS:") == -1);
        // The comments value is the line after "COMMENTS:". When the comment is empty, that line
        // is already the next "#" header, so a '#' means there was no comment and the field is
        // cleared.
        comments = st.nextToken();
        if (comments.indexOf('#') != -1) {
            comments = "";
        }

        // get the unit
        while (!st.nextToken().trim().endsWith("UNIT:"));
        token = st.nextToken();
        // Maps the unit text to the code passed to Wavelength: eV is 3, nm is 1, A is 0. The token
        // is compared untrimmed, so " eV" with a space falls through to the exception.
        if (token.equalsIgnoreCase("eV")) {
            wavelengthUnit = 3;
        } else if (token.equalsIgnoreCase("nm")) {
            wavelengthUnit = 1;
        } else if (token.equalsIgnoreCase("A")) {
            wavelengthUnit = 0;
        } else {
            throw new FileParsingException("JY Measurement:: Wrong Format-Unknown Wavelength Unit",
                                           "JYMesFileParser::parseJYMes");
        }

        return ok;
    }

//========================================================================================================
    /**
     * This is the main method to parse JY-mes files. It returns a vector holding an array of ElliSpectrum
     * for every spectrum in the file.
     *
     */
    @Override
    public Vector parseMesFile() {
        Vector vec = new Vector(1); // a vector containing the data points of a spectrum per sight
        // The header must be read first because date, comments and wavelengthUnit are used by
        // every spectrum block.
        parseHeader();
        String[] spectraString = getSpectraString();

        // for every spectrum parse
        for (int i = 0; i < spectraString.length; i++) {
            // Each block gets its own tokenizer over its own substring, so the searches for
            // INCIDENCE, POINTS and DATA restart within each spectrum.
            StringTokenizer st = new StringTokenizer(spectraString[i], "&");
            // Each vector element is an ElliSpectrum[] of length one, one per spectrum in the
            // file.
            vec.addElement(parseSpectrumBlock(st));
        }
        return vec;
    }

//========================================================================================================
    /** Parses the data lines of a reflectance block; the first column is the wavelength.
     *
     * NB. at the moment we assume the measurements have the same increment in every spectrum for the wafer!
     *
     */
    private ElliSpectrum[] parseReflectance(StringTokenizer st) {
        String token;

        try {

            // create new spectrum
            spectra = new ElliSpectrum[1];
            // Reads exactly pointCount lines after the column header; with fewer lines nextToken
            // throws, and the exception is rewrapped as a format error.
            spectra[0] = new ElliSpectrum(pointCount);

            double wavelength;
            double amplitude;
            String[] splitString;
            // the y values are R, not R^2, so we have to square root the reflectance field
            for (int j = 0; j < pointCount; j++) {

                // get the reflectance
                token = st.nextToken();
                splitString = StringUtils.split(token);

                // get the wavelength and amplitude
                wavelength = UtilsLeo.stringToDouble(splitString[0]);
                // Column 0 is always taken as the wavelength; the amplitude column comes from the
                // "Reflectance" header position found in parseSpectrumBlock.
                amplitude = UtilsLeo.stringToDouble(splitString[reflectanceIndex]);

                // add the points
                Wavelength measurementPoint = new Wavelength(wavelengthUnit, wavelength);
                // The file holds R squared, so the square root is stored; abs keeps small negative
                // noise from giving NaN, e.g. -0.0004 becomes 0.02.
                Reflectance reflectance = new Reflectance(Reflectance.R, Math.sqrt(Math.abs(amplitude)));
                ElliVariable elVar = new ElliVariable(reflectance);
                spectra[0].addPoint(measurementPoint, elVar);
            }

            // set the title types for the points
            Vector selparams = new Vector(2);
            selparams.add(ElliDerivConstants.R_LBL);
            spectra[0].setSelectParam(selparams);
            spectra[0].setID("JY");
            spectra[0].setValueType(ElliSpectrum.REFLECTANCE);

            // set measurement type, angle
            spectra[0].m_type = "Wavelength";
            spectra[0].setFixedVarType("Angle");
            spectra[0].setFixedVarValue(angle);
            // This second setID overrides "JY" set above, so the final ID is "measJY".
            spectra[0].setID("measJY");
        } catch (Exception e) {
            // Any failure, including an index past the end of a short data line, becomes this one
            // format error and the cause is dropped.
            throw new FileParsingException("JY Mes File:: Parsing error:: Wrong Format", "JYMesFileParser::parseJYMes");
        }

        return spectra;
    }

//========================================================================================================
    /** Parses the data lines of a transmittance block; the first column is the wavelength.
     *
     */
    private ElliSpectrum[] parseTransmittance(StringTokenizer st) {
        String token;

        try {
            // create new spectrum
            spectra = new ElliSpectrum[1];
            spectra[0] = new ElliSpectrum(pointCount);

            double wavelength;
            double amplitude;
            String[] splitString;
            for (int j = 0; j < pointCount; j++) {

                // get the data pack
                token = st.nextToken();
                splitString = StringUtils.split(token);

                // get the wavelength and amplitude
                wavelength = UtilsLeo.stringToDouble(splitString[0]);
                // The amplitude column is the "Transmittance" header position; unlike reflectance
                // it is stored directly with no square root.
                amplitude = UtilsLeo.stringToDouble(splitString[transmittanceIndex]);
                // negative transmittances are set to 0
                if (amplitude < 0) {
                    // Negative readings are clamped to zero instead of taking abs, so -0.01 is
                    // stored as 0.0.
                    amplitude = 0.0d;
                }

                // add the points

                Wavelength measurementPoint = new Wavelength(wavelengthUnit, wavelength);
                Transmittance tran = new Transmittance(Transmittance.T, amplitude, 20);
                ElliVariable elVar = new ElliVariable(tran);
                spectra[0].addPoint(measurementPoint, elVar);
            }

            // set the title types for the points
            Vector selparams = new Vector(2);
            selparams.add(ElliDerivConstants.T_LBL);
            spectra[0].setSelectParam(selparams);
            spectra[0].setID("JY");
            spectra[0].setValueType(ElliSpectrum.TRANSMITTANCE);

            // set measurement type, angle
            spectra[0].m_type = "Wavelength";
            spectra[0].setFixedVarType("Angle");
            spectra[0].setFixedVarValue(angle);
            spectra[0].setID("measJY");

        } catch (Exception e) {
            throw new FileParsingException("JY Mes File:: Parsing error:: Problem parsing transmittance",
                                           "JYMesFileParser::parseJYMes");
        }

        return spectra;
    }

//========================================================================================================
    /** Parses the data lines of an ellipsometry block with Psi and Delta columns in degrees.
     *
     * NB. at the moment we assume the measurements have the same increment in every spectrum for the wafer!
     *
     */
    private ElliSpectrum[] parseEllipsometry(StringTokenizer st) {
        String token;

        try {
            // create new spectrum
            spectra = new ElliSpectrum[1];
            spectra[0] = new ElliSpectrum(pointCount);

            double wavelength;
            double psi, del;
            String[] splitString;
            for (int j = 0; j < pointCount; j++) {

                // get the data pack
                token = st.nextToken();

                // and parse using remaining string
                splitString = StringUtils.split(token);

                // get the wavelength, psi and delta
                wavelength = UtilsLeo.stringToDouble(splitString[0]);
                // Psi and Delta column positions come from the header line; unit code 1 is passed
                // to Angle for both, matching the degree values in the file.
                psi = UtilsLeo.stringToDouble(splitString[psiIndex]);
                del = UtilsLeo.stringToDouble(splitString[deltaIndex]);


                // add the points
                Wavelength measurementPoint = new Wavelength(wavelengthUnit, wavelength);
                ElliAngle psiAngle = new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, psi));
                ElliAngle delAngle = new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, del));
                // Delta is passed first and Psi second, matching the DELTA_LBL, PSI_LBL order of
                // the select parameters below.
                ElliVariable elVar = new ElliVariable(delAngle, psiAngle);
                spectra[0].addPoint(measurementPoint, elVar);
            }

            // set the title types for the points
            Vector selparams = new Vector(2);
            selparams.add(ElliDerivConstants.DELTA_LBL);
            selparams.add(ElliDerivConstants.PSI_LBL);
            spectra[0].setSelectParam(selparams);
            spectra[0].setID("JY");
            spectra[0].setValueType(ElliSpectrum.ELLIPSOMETRY);

            // set measurement type, angle
            spectra[0].m_type = "Wavelength";
            spectra[0].setFixedVarType("Angle");
            spectra[0].setFixedVarValue(angle);
            spectra[0].setID("measJY");
        } catch (Exception e) {
            throw new FileParsingException("JY Mes File:: Parsing error:: Wrong Format", "JYMesFileParser::parseJYMes");
        }

        return spectra;
    }

//========================================================================================================
    /** Parses one spectrum block: incidence angle, point count, column headers and the data lines,
     * and attaches the date and comments from the header to the spectrum.
     *
     */
    private ElliSpectrum[] parseSpectrumBlock(StringTokenizer st) {

        // go until read incidence angle
        while (st.nextToken().indexOf("INCIDENCE") == -1);

        // parse the angle
        String tokstring;
        tokstring = st.nextToken();
        // Keeps the integer part plus two decimals, which also drops the unit after the number:
        // "69.67 °" becomes "69.67". With no '.' in the line, indexOf gives -1 and the substring
        // is the first two characters.
        tokstring = tokstring.substring(0, tokstring.indexOf(".") + 3);
        if (UtilsLeo.isDoubleString(tokstring)) {
            angle = new Angle(Angle.DEG, UtilsLeo.stringToDouble(tokstring));
        } else {
            // An angle that cannot be read falls back to 0 degrees instead of failing.
            angle = new Angle(Angle.DEG, 0.0d);
        }

        // now move onto point count
        boolean more = true;
        while (more) {
            tokstring = st.nextToken();
            // Matches "NUMBER OF POINTS:" as well as "# POINTS:"; the count is on the following
            // line.
            if (StringUtils.isNotBlank(tokstring) && tokstring.indexOf("POINTS:") != -1) {
                more = false;
            }
        }

        // parse the point counts
        tokstring = st.nextToken();
        try {
            // Trimmed because the count line may carry spaces; this value sets how many data lines
            // the block parsers read.
            pointCount = Integer.parseInt(tokstring.trim());
        } catch (NumberFormatException nfe) {
            throw new FileParsingException("JY Mes FileWrong Format-check Points line",
                                           "JYMesFileParser::parseJYMes");
        }

        // move onto the column headers for data, psi and delta, or reflectance
        while (!st.nextToken().trim().endsWith("DATA:"));

        // find column headers for data
        // store the column indices
        tokstring = st.nextToken();
        String[] columnHeaders = StringUtils.split(tokstring); //gives an array of all the flds in the string
        psiIndex = UtilsLeo.containString(columnHeaders, "Psi");
        deltaIndex = UtilsLeo.containString(columnHeaders, "Delta");
        reflectanceIndex = UtilsLeo.containString(columnHeaders, "Reflectance");
        transmittanceIndex = UtilsLeo.containString(columnHeaders, "Transmittance");
        // parse the different file formats separately
        if (psiIndex != -1 && deltaIndex != -1) {
            spectra = parseEllipsometry(st);
        } else if (reflectanceIndex != -1) {
            spectra = parseReflectance(st);
        } else if (transmittanceIndex != -1) {
            spectra = parseTransmittance(st);
        }

        // add the measurement date and comments to spectrum attribute fields
        ElliSpectrum.SpecAttribution attr = spectra[0].getAttributes();
        if (date != null) {
            // Attribute slot 2 holds the date and slot 0 the comments.
            attr.setValue(date, 2);
        }
        if (comments != null) {
            attr.setValue(comments, 0);
        }
        return spectra;
    }

//========================================================================================================
    /** Here we extract the desired data blocks from the data and parse.
     * The Lab Format spectra string is:
     *  ## SPECTRUM TYPE:&Spectroscopic measurement&## DATE:&10/17/00&## COMMENTS:&## NUMBER OF SPECTRUM:&1&## ELLIPSOMETRIC CONFIGURATION:& +0 Ø : Modulator&+45 Ø : Analyser&## UNIT:&eV&# SPECTRUM:&1&# START TIME:&15:18&........ # END SPECTRUM
     * where each & represents a <CR> or newline character
     *
     * For LabFormat files if there is more than one spectrum the string looks like:
     * ## SPECTRUM TYPE&Spectroscopic measurement&## DATE:&10/17/00&## COMMENTS: &**************************************************& Monitoring : Config # 1&**************************************************& &# SPECTRUM: 1&...blah blah...# POINTS: &20& DATA: & eV Hv Psi Delta & x.xxxxx xxx. yy.222 zz.444&xx.... x.xxx xx.xx& .... &# END SPECTRUM&     &# SPECTRUM: 2&.... &# END SPECTRUM& &# SPECTRUM: 3&E.blah blah.......
     *
     */
    private String[] getSpectraString() {
        String[] spectra = null; // each spectrum stored as a string
        int indexslash;
        try {
            // find where measurements start
            indexslash = StringUtils.indexOf(data, "NUMBER");
            // Moves to the line after "NUMBER OF SPECTRUM:", which holds the count.
            indexslash = data.indexOf("&", indexslash) + 1;

            // number of spectra in the .mes file
            int numberOfSpectra = (int) UtilsLeo.stringToDouble(data.substring(indexslash, data.indexOf('&', indexslash)));

            // get the spectra string array
            if (numberOfSpectra <= 1) {
                // With one spectrum the whole file is parsed as a single block; parseSpectrumBlock
                // searches forward for INCIDENCE, so the header lines are skipped.
                spectra = new String[1];
                spectra[0] = data;
            } else {

                // how many spectra do we have?
                int expectedNumberOfSpectra = StringUtils.countMatches(data, "END SPECTRUM");

                // get the spectra strings
                int startIndex = 0;
                int currIndex;
                int found = 0;
                while ((found < expectedNumberOfSpectra) && ((currIndex = data.indexOf("SPECTRUM", indexslash)) != -1)) {
                    // Takes the whole line containing this "SPECTRUM" so that a "# SPECTRUM:"
                    // start line can be told apart from an "END SPECTRUM" line.
                    String str = data.substring(data.lastIndexOf('&', currIndex) + 1, data.indexOf('&', currIndex));
                    if (str.indexOf("END") == -1) {
                        // A start line marks where the next block begins; the search then
                        // continues on the next line.
                        startIndex = currIndex;
                        indexslash = data.indexOf('&', currIndex) + 1;
                    } else {

                        // there is extra data at beginning of file-ignore it
                        String currentString = data.substring(startIndex, currIndex);
                        found++;
                        // ArrayUtils.add makes a new array from a null one, so spectra grows from
                        // null by one element each time.
                        spectra = (String[]) ArrayUtils.add(spectra, currentString);
                        indexslash = data.indexOf('&', currIndex) + 1;
                    }
                }

            }
        } catch (Throwable t) {
            // Any error, including a missing NUMBER line or an index of -1, is logged and rethrown
            // as one format error.
            logger.error("Problem parsing JY file with multiple measurements", t);
            throw new FileParsingException("JY Measurement:: multiple measurements format problem",
                                           "JYMesFileParser::getSpectraString");
        }
        return spectra;
    }

//========================================================================================================
    // They are the data of the JY measured in a vector - this method is for testing only
    public static void main(String arg[]) {

        String str = "## SPECTRUM TYPE:&Spectroscopic measurement&## DATE:&10/17/00&## COMMENTS:&## NUMBER OF SPECTRUM:&1&## ELLIPSOMETRIC CONFIGURATION:& +0 \u00f8 : Modulator&+45 \u00f8 : Analyser&## UNIT:&eV&# SPECTRUM:&1&# START TIME:&15:18&# END TIME:&15:18&# INCIDENCE ANGLE:&69.67 \u00b0&# ACCUMULATION NUMBER:&1&# INTEGRATION TIME:&250 ms&# FIRST POINT:&1.7117 eV&# LAST POINT:&6.4245 eV&# INCREMENT:&0.0 eV&# NUMBER OF POINTS:&15&# DATA:&eV Hv S0 S1 S2 Psi Delta Is Ic &1.7117 332.0 71.818 24.466 0.480 32.573 81.295 0.89693 0.13733&1.8936 288.0 70.124 27.655 0.553 36.165 82.206 0.94402 0.12922&2.0832 308.0 68.057 30.472 0.454 34.512 85.186 0.93044 0.07836&2.2987 289.0 69.799 30.368 -0.411 22.832 96.311 0.71093 -0.07863&2.4938 247.0 71.092 8.927 -2.412 8.588 149.391 0.15037 -0.25417&2.5940 255.0 71.669 -12.645 -3.145 10.299 216.927 -0.21136 -0.28123&2.7652 237.0 71.443 -44.896 -3.040 24.605 252.150 -0.72067 -0.23208&2.9964 228.0 79.873 -64.917 -2.062 37.807 263.278 -0.96199 -0.11339&3.2612 213.0 68.775 -58.968 -1.501 38.730 265.846 -0.97358 -0.07071&3.5145 218.0 67.684 -64.634 -3.931 35.646 258.976 -0.92968 -0.18112&3.8199 230.0 71.475 -75.106 -10.961 32.007 245.691 -0.81921 -0.37004&4.1608 259.0 72.902 -71.342 -32.059 31.062 218.819 -0.55412 -0.68873&4.7145 258.0 73.019 83.358 -30.199 35.036 135.218 0.66224 -0.66729&5.3863 255.0 73.923 77.167 6.674 38.304 84.361 0.96810 0.09558&6.4245 401.0 69.966 -2.081 -49.227 28.320 187.084 -0.10300 -0.82886&# MINIMA:&";
        final JYMesFileParser ak = new JYMesFileParser(str);
        System.out.println("Create JYMesFileParser");
        try {
            ak.parseMesFile();
            System.out.println("Parsed JY file successfully");
        } catch (FileParsingException e) {
            System.out.println("Exception is thrown during parsing:: " + e.getInfo() + "  " + e.getMsg());
        }
    }
}
