package lordano.utils.parse;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

/**
 * Parser for Optoplex measurement files
 *
 *
 * @see ParseMesFile
 */
public class OptiplexFileParser  implements ParseMesFile {
private String fileContent;      // file as a string to parse
private String fileName = "";
private String date;
private String position;


private String spectrumType = ElliSpectrum.REFLECTANCE;
private String headerInfo = "";

static {
    Category.getInstance("lordano.utils.parse.OptiplexFileParser");
}
private static double startWavelength = 380.0;
private static double wavelengthStep = 5.0;
/**
 * Class constructor sets file to parse
 *
 * @param fileContent string to parse
 */
public OptiplexFileParser(String fileContent) {
    this.fileContent = fileContent;
}

/**
 * parses the header fields and the spectrum data of fileContent
 */
public Vector parseMesFile() {
    int firstIndex = -1;
    Vector result = null;
    OptiplexFileParser obj = this;

    // Header fields are searched in a fixed order, each search starting where the previous one
    // ended, so a field placed before an earlier one in the file is not found.
    if ((firstIndex = obj.fileContent.indexOf("Date")) != -1) {
        firstIndex = obj.fileContent.indexOf('=', firstIndex);
        // Each value runs from the '=' to the next '&'; a value without a closing '&' makes
        // substring throw.
        obj.date = obj.fileContent.substring(firstIndex+1, obj.fileContent.indexOf('&', firstIndex)).trim();
    }

    // If "Date" was absent firstIndex is -1 here, which indexOf treats as 0, so the search
    // restarts from the beginning.
    if ((firstIndex = obj.fileContent.indexOf("Time", firstIndex)) != -1) {
        obj.headerInfo += obj.fileContent.substring(firstIndex, obj.fileContent.indexOf('&', firstIndex)).trim();
        obj.headerInfo += "\n";
    }
    if ((firstIndex = obj.fileContent.indexOf("File", firstIndex)) != -1) {
        firstIndex = obj.fileContent.indexOf('=', firstIndex);
        obj.fileName = obj.fileContent.substring(firstIndex+1, obj.fileContent.indexOf('&', firstIndex)).trim();
    }

    if ((firstIndex = obj.fileContent.indexOf("Origin", firstIndex)) != -1) {
        obj.headerInfo += obj.fileContent.substring(firstIndex, obj.fileContent.indexOf('&', firstIndex)).trim();
        obj.headerInfo += "\n";
    }

    if ((firstIndex = obj.fileContent.indexOf("Position", firstIndex)) != -1) {
        firstIndex = obj.fileContent.indexOf('=', firstIndex);
        obj.position = obj.fileContent.substring(firstIndex+1, obj.fileContent.indexOf('&', firstIndex)).trim();
    }
    if ((firstIndex = obj.fileContent.indexOf("XUnit", firstIndex)) != -1) {
        firstIndex = obj.fileContent.indexOf('=', firstIndex);
        String unit = obj.fileContent.substring(firstIndex+1, obj.fileContent.indexOf('&', firstIndex)).trim();
        // Both unit branches are empty, so the wavelength grid is always 380 nm plus 5 nm per
        // token whatever XUnit says.
        if (unit.equals("nm") || unit.equals("A")) {
        }
        else if (unit.equals("um")) {
        }
    }

    if ((firstIndex = obj.fileContent.indexOf("YUnit", firstIndex)) != -1) {
        firstIndex = obj.fileContent.indexOf('=', firstIndex);
        String unit = obj.fileContent.substring(firstIndex+1, obj.fileContent.indexOf('&', firstIndex)).trim();
        // Only "%T" switches to transmittance; any other or missing YUnit keeps the reflectance
        // default.
        if (unit.equals("%T")) {
            obj.spectrumType = ElliSpectrum.TRANSMITTANCE;
        }
    }
    if ((firstIndex = obj.fileContent.indexOf("IntegrationTime", firstIndex)) != -1) {
        // This keeps the text from the second character of "IntegrationTime" up to '&', so the
        // stored line starts with "ntegrationTime".
        String intTime = obj.fileContent.substring(firstIndex+1, obj.fileContent.indexOf('&', firstIndex)).trim();
        obj.headerInfo +=  intTime;
        obj.headerInfo += "\n";;
    }
    if ((firstIndex = obj.fileContent.indexOf("Average", firstIndex)) != -1) {
        String avg = obj.fileContent.substring(firstIndex+1, obj.fileContent.indexOf('&', firstIndex)).trim();
        obj.headerInfo +=  avg;
        obj.headerInfo += "\n";;
    }
    // firstIndex is where the last header search ended, or -1 if "Average" was missing; the
    // spectrum search starts there.
    ElliSpectrum eSpec[] = parseSpectrums(firstIndex);
    if (eSpec != null) {
        result = new Vector();
        result.add(eSpec);
    }

    return result;
}

/**
 * Checks if file is in supported format
 *
 * @param fileContent String representation of the File that we want to check
 *
 * @return returns true is format is supported, false otherwise
 */
public static boolean isValidFormat(String fileContent) {
    // Detection only looks for the word "Optoplex" anywhere in the content.
    return (fileContent.indexOf("Optoplex") != -1);
}

 /**
  * parses the spectrum values that follow the "y" entry
  *
  * @param firstIndex index in fileContent where the search for the "y" entry starts
  *
  * @return array with the parsed spectrum, or null if there is no "y" entry
  */
private ElliSpectrum[] parseSpectrums(int firstIndex) {
    ElliSpectrum[] mySpec = null;

    // The first 'y' at or after firstIndex marks the data, so a 'y' in any later header text would
    // be taken instead.
    int yIndex = fileContent.indexOf('y',firstIndex);
    if (yIndex != -1) {
        mySpec = new ElliSpectrum[1];
        /*
             * Create a new evec for the current spectrum.
             */

            mySpec[0] = new ElliSpectrum();

        int equalSign = fileContent.indexOf('=', yIndex);
        // Everything after the '=' is treated as data, up to the end of the file.
        String valuesString = fileContent.substring(equalSign + 1);

        // split the ASCII string into tokens specrating at the ';' signs
        String[] tokens = StringUtils.split(valuesString, ';');

        // delete any & characters that appear in the string
        tokens = StringUtils.stripAll(tokens, "&");
        for (int i = 0; i < tokens.length; i++) {
            // Wavelength is derived from the token position, including blank tokens, so gaps keep
            // later points aligned: token 3 gives 380 + 3*5 = 395 nm.
            Wavelength wl = new Wavelength(Wavelength.NM, i * wavelengthStep + startWavelength);
            if (StringUtils.isNotBlank(tokens[i])) {
                // it is not a empty string in the file
                ElliParameter p = null;
                if (spectrumType.equals(ElliSpectrum.REFLECTANCE)) {
                    // The file gives reflectance in percent; it is converted to a fraction and
                    // square-rooted, so 64 becomes sqrt(0.64) = 0.8.
                    double alpha = Math.sqrt(Math.abs(UtilsLeo.stringToDouble(tokens[i]))/100.0);
                    p = new Reflectance(Reflectance.R, alpha);
                } else {
                    // assume transmission
                    double alpha = Math.abs(UtilsLeo.stringToDouble(tokens[i]));
                    int beta = 20;
                    p = new Transmittance(Transmittance.T, alpha, beta);
                }
                // add new data point to spectrum
                ElliVariable var = new ElliVariable(p);
                mySpec[0].addPoint(wl, var);
            }
        }

        Vector tmpV = new Vector(2);

        if (spectrumType.equals(ElliSpectrum.REFLECTANCE))
            tmpV.add(ElliDerivConstants.R_LBL);
        else
            tmpV.add(ElliDerivConstants.T_LBL);

        mySpec[0].setSelectParam(tmpV);
        // This ID is overwritten by "measOP" below; only the last setID call takes effect.
        mySpec[0].setID("Zeiss");
        // The value type is set to reflectance even for transmittance data; only the selected
        // parameter label differs.
        mySpec[0].setValueType(ElliSpectrum.REFLECTANCE);
        mySpec[0].m_type = "Wavelength";
        mySpec[0].setFixedVarType("Angle");
        mySpec[0].setFixedVarValue(new Angle(Angle.DEG, 0.0));
        mySpec[0].setID("measOP");  // Optoplex measurement
        ElliSpectrum.SpecAttribution attrib =  mySpec[0].getAttributes();
        attrib.setValue(headerInfo,0);
        if (date != null)
            attrib.setValue(date,2);
        if (position != null) {
            double[] coords = new double[2];
            // Position is read as a single number used as x, with y fixed at 0.
            coords[0] = UtilsLeo.stringToDouble(position);
            coords[1] = 0.0;
            attrib.setValue(coords,1);
        }
        if (StringUtils.isNotBlank(fileName))
            attrib.setValue(fileName,6);
    }
    return mySpec;
}

}
