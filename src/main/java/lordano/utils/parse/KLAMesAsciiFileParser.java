package lordano.utils.parse;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.myVector;

/**
 * This class returns the ellipsometry data from KLA ascii mes files
 */
public class KLAMesAsciiFileParser implements ParseMesFile {

    private String measurementText; // The measurementText actual measurement data
    private myVector choiceVector;
    private int wavelengthUnit = 1; // measured in nm

    public KLAMesAsciiFileParser(String text) {
        this.measurementText = text;
        choiceVector = new myVector(2);
    }

    /**
     * Simple static check if this looks like a KLA ASCII
     *
     * @param transData mes string
     */
    public static boolean isValidFormat(String transData) {
        boolean result = false;
        // indexPoint must be above 0, so a file that starts with "Point" is rejected.
        int indexPoint = transData.indexOf("Point");
        if (indexPoint > 0) {
            int indexTab = transData.indexOf('&', indexPoint);
            if (indexTab > 0) {
                String lineString = transData.substring(indexPoint, indexTab);
                // All three column names must be on the "Point" header line; tanPsi is accepted at
                // position 0 but the others must come later.
                if (lineString.indexOf("Wavelength") > 0 && lineString.indexOf("cosDelta") > 0 && lineString.indexOf(
                        "tanPsi") >= 0) {
                    result = true;
                }
            }
        }
        return result;
    }

//========================================================================================================
    public myVector getChoiceVector() {
        return choiceVector;
    }

//========================================================================================================
    /**
     * This is the main method to parse KLA mes files. It returns a Vector holding an ElliSpectrum array
     * for the measurement.
     *
     */
    @Override
    public Vector parseMesFile() {
        Vector vec = new Vector(1); // a vector containing the data points of a spectrum per sight
        vec.add(parseOneMeasurement(measurementText));
        return vec;
    }

//========================================================================================================
    /**
     * The format is ('&' separating the lines):
     * Spectral Data
     * Angle of incidence: 1.25 radians, 71.67 degrees
     * Point   tanPsi   cosDelta   Wavelength
     * 0     0.6051    +0.2434      213.3
     * 1     0.6046    +0.2667      214.0
     * ...
     *
     * So we return an ElliSpectrum[] array, or null if no angle is found
     *
     */
    public ElliSpectrum[] parseOneMeasurement(String lineString) {

        ElliSpectrum[] spectra = null;
        try {

            String str = lineString;

            // parse first for the angle of incidence
            int index = str.indexOf("Angle");
            // The angle line runs from "Angle" to the next '&'.
            String angletr = str.substring(index, str.indexOf('&', index));
            Angle angle = null;

            // we might have a number, or not!
            String numstr = angletr.substring(angletr.indexOf(',') + 1);
            String[] splitString = StringUtils.split(numstr);
            if (splitString.length == 3) {
                numstr = splitString[1]; // take index 1, the numerical start
            } else {
                numstr = splitString[0];
            }
            if (UtilsLeo.isDoubleString(numstr)) {
                angle = new Angle(Angle.DEG, UtilsLeo.stringToDouble(numstr));
            }
            final Angle fixedAngle = angle;

            // go onto data tokens that follow the column header line
            if (angle != null) {
                index = lineString.indexOf("Point");
                if (index > 0) {

                    // get the data points into a vector
                    str = lineString.substring(lineString.indexOf('&', index) + 1);

                    // and parse using Stringtokenizer on line breaks
                    StringTokenizer st = new StringTokenizer(str, "&");
                    // Counting tokens first sizes the spectrum to the number of data lines.
                    int axcount = st.countTokens(); // number of records
                    spectra = new ElliSpectrum[1];
                    spectra[0] = new ElliSpectrum(axcount);

                    // and parse using remaining string
                    double wavelength, cos, sin;
                    String token;
                    while (st.hasMoreElements()) {
                        String[] splitString2;
                        token = st.nextToken();
                        splitString2 = StringUtils.split(token);
                        // Fixed columns: 0 is the point number, 1 tanPsi, 2 cosDelta, 3 wavelength
                        // in nm. The header order is not checked, and a blank or short trailing
                        // line makes the whole parse fail.
                        wavelength = UtilsLeo.stringToDouble(splitString2[3]);
                        cos = UtilsLeo.stringToDouble(splitString2[1]);
                        sin = UtilsLeo.stringToDouble(splitString2[2]);

                        // add the points to the spectrum (measurement type)!
                        Wavelength measurementPoint = new Wavelength(wavelengthUnit, wavelength);
                        ElliAngle elecos = new ElliAngle(ElliAngle.TanPsi, cos);
                        ElliAngle elesin = new ElliAngle(ElliAngle.CosDelta, sin);
                        // The choice names are added once, on the first point only.
                        if (choiceVector.isEmpty()) {
                            choiceVector.addElement("Delta");
                            choiceVector.addElement("Psi");
                        }
                        // The field from column 2 (cosDelta) goes in first as elesin and the field
                        // from column 1 (tanPsi) second as elecos, matching the argument order
                        // used in the JY Delta, Psi call.
                        ElliVariable elVar = new ElliVariable(elesin, elecos);
                        spectra[0].addPoint(measurementPoint, elVar);
                    }

                    Vector selparams = new Vector(2);
                    selparams.addElement(ElliDerivConstants.TAN_LBL);
                    selparams.addElement(ElliDerivConstants.COS_LBL);
                    spectra[0].m_type = "Wavelength";
                    spectra[0].m_valueType = ElliSpectrum.ELLIPSOMETRY;
                    spectra[0].setFixedVarType("Angle");
                    spectra[0].setFixedVarValue(fixedAngle);
                    spectra[0].setID("meas");
                    spectra[0].setSelectParam(selparams);
                }
            }

        } catch (Exception e) {
            // The trace is printed and the cause is then replaced by a FileParsingException.
            e.printStackTrace();
            throw new FileParsingException("Wrong Format in KLA ASCII Mes data", "KLAMesAsciiFileParser::parseSopraFile");
        }
        return spectra;

    }

//========================================================================================================
    // Parses a sample KLA measurement - this method is for testing only
    public static void main(String arg[]) {

        // create default log filer
        Handler.instance().configureLog();

        // create default profile
        ConfigurationManager.instance().loadUserProfile("Administrator"); // create profile
        String s = "  Spectral Data&Angle of incidence: 1.25 radians, 71.67 degrees&Point   tanPsi   cosDelta   Wavelength&0     0.6051    +0.2434      213.3& 1     0.6046    +0.2667      214.0& 2     0.5857    +0.2742      214.7& 3     0.5955    +0.2871      215.4& 4     0.5879    +0.2996      216.1& 5     0.5956    +0.2906      216.8& 6     0.6122    +0.3063      217.5& 7     0.5927    +0.2994      218.2& 8     0.6042    +0.3266      218.9&9     0.5994    +0.3159      219.6&10     0.5953    +0.3236      220.3&11     0.5971    +0.3419      221.0&";
        final KLAMesAsciiFileParser ak = new KLAMesAsciiFileParser(s);
        System.out.println("Start Parsing now..");
        ak.parseMesFile();
        System.out.println("Completed");
    }
}
