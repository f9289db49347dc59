/*
 * Reads ellipsometry measurement text in which '&' ends each line, and turns it into ElliSpectrum
 * objects. parseHeader must run first: it finds where the header ends and reads labelled values,
 * each written before its label on the same '&'-delimited line. From these it fills the shared
 * fields for angle, point count, spectrum count, wavelength unit and mapping. getSpectrumString
 * then cuts successive runs of m_numPts points using the cursor m_specCursor, and parseSpectrum
 * converts one run. For mapping data, getSpectraMap splits the points into groups by position, and
 * consolidateInString rejoins each group for parseMapTypeSpectrum.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Sopra specific operations, including mapping measurements
 */
public class SopraGESPBase {
    private static Category logger = Category.getInstance(SopraGESPBase.class.getName());
    protected static final String ID = "GESP";
    /**
     * Incidence From, To and Step values, read only when angleMode is set; together they give
     * m_numSpectra.
     */
    protected double m_firstAngle;
    protected double m_lastAngle;
    protected double m_angleStep;
    /**
     * Angle used for every point when not scanning over angle, read from the Incidence Angle Meas
     * line or, failing that, the Incidence Angle line.
     */
    protected double m_actualAngle;
    /**
     * Stays 1 unless an angle scan or a mapping header changes it; parseHeader sets it from the
     * angle range first, and parseWavelengthInfo may then replace it with the mapping count.
     */
    protected int m_numSpectra = 1;
    /**
     * Filled from Spectro From/To/Step or from the data line; in mapping files getSpectraMap
     * treats it as the total over all spectra and divides it by m_numSpectra.
     */
    protected int m_numPts;
    /**
     * Unit code passed to every Wavelength; it defaults to 1 and is set from the header's unit
     * code or from the unit label on the column title line.
     */
    protected int m_wlUnit = 1;
    /**
     * Set only when the Mapping Mode value is 1; it selects the grouped parsing path.
     */
    protected boolean isMapping;
    protected int m_headerEndIndex;  // end of header (at wl-nm) of 1st spectrum
    protected int m_specCursor; // cursor current variable value 
    
    private String headerText;
    /**
     * True when Incidence Mode is 1 and the word Angle appears after the header; points then carry
     * the incidence angle as their first column.
     */
    private boolean angleMode;
    /**
     * Accepts any input containing the ID text anywhere; no further structure is checked.
     */
    public static boolean isValidFormat(String str) {
        int indx = str.indexOf(ID);
        if (indx == -1) return false;
        return true;
    }

    /**
     * Fills m_wlUnit and m_numPts, and for mapping files also isMapping and m_numSpectra. It
     * handles two header layouts: one with Spectro Unit/From/To/Step lines, and one where the unit
     * comes from the column title line after the header and the point count comes from the data
     * line. Any exception raised while cutting or converting the values is rethrown as
     * FileReadException with its message.
     */
    private void parseWavelengthInfo(String wlHeaderStr, String rawStr) {
        int index = -1;
        try {
            double wlFrom = 0, wlTo = 0;
            if ((index = wlHeaderStr.indexOf("Spectro Unit")) >= 0) {
                // A value sits before its label: the text from the last '&' before the label up to
                // the label, split on whitespace, gives the value as its first token.
                int lastAmpersandAt = wlHeaderStr.lastIndexOf('&', index);
                String subs = wlHeaderStr.substring(lastAmpersandAt + 1, index);
                String[] strings = StringUtils.split(subs); // to get rid of whitespace
                if (UtilsLeo.isIntegerString(strings[0])) {
                    int unit = (new Double(UtilsLeo.stringToDouble(strings[0]))).intValue();
                    // Header unit codes are remapped: 0 becomes 2, 1 stays 1, 2 becomes 3; any
                    // other code leaves the current value.
                    if (unit == 0) m_wlUnit = 2;
                    else if (unit == 1) m_wlUnit = 1;
                    else if (unit == 2) m_wlUnit = 3;
                }

                index = wlHeaderStr.indexOf("Spectro From");
                lastAmpersandAt = wlHeaderStr.lastIndexOf('&', index);
                subs = wlHeaderStr.substring(lastAmpersandAt + 1, index);
                strings = StringUtils.split(subs);
                if (UtilsLeo.isDoubleString(strings[0])) {
                    wlFrom = UtilsLeo.stringToDouble(strings[0]);
                }

                // Spectro From is searched from the start of the header, but To and Step are
                // searched from the previous match onward, so each must follow the one before.
                index = wlHeaderStr.indexOf("Spectro To", index);
                lastAmpersandAt = wlHeaderStr.lastIndexOf('&', index);
                subs = wlHeaderStr.substring(lastAmpersandAt + 1, index);
                strings = StringUtils.split(subs);
                if (UtilsLeo.isDoubleString(strings[0])) {
                    wlTo = UtilsLeo.stringToDouble(strings[0]);
                }

                index = wlHeaderStr.indexOf("Spectro Step", index);
                lastAmpersandAt = wlHeaderStr.lastIndexOf('&', index);
                subs = wlHeaderStr.substring(lastAmpersandAt + 1, index);
                strings = StringUtils.split(subs);
                if (UtilsLeo.isDoubleString(strings[0])) {
                    double wlStep = UtilsLeo.stringToDouble(strings[0]);
                    if (wlStep != 0) {
                        // Inclusive count: from 300 to 800 with step 5 gives (500 / 5) + 1 = 101
                        // points; a zero step leaves m_numPts unchanged.
                        m_numPts = (int) ((wlTo - wlFrom) / wlStep) + 1;
                    }

                }
            } else {
                 // Reads the line right after the header, which getSpectrumString later skips as
                 // the column title line; its second token carries the wavelength unit label.
                 int secondAm = rawStr.indexOf('&', m_headerEndIndex);
                 String firstLine = rawStr.substring(m_headerEndIndex, secondAm);
                 String[] firstLineStrings = StringUtils.split(firstLine);

                // Checked in the order eV, then nm or NM, then A; the first match sets the unit,
                // and no match leaves the previous value.
                if (firstLineStrings[1].indexOf("eV") != -1)
                    m_wlUnit = 3;
                else if (firstLineStrings[1].indexOf("nm") != -1 || firstLineStrings[1].indexOf("NM") != -1)
                    m_wlUnit = 1;
                else if (firstLineStrings[1].indexOf("A") != -1)
                    m_wlUnit = 0;
                
                // The point count is the last whitespace token between the word data and the next
                // '&'.
                index = wlHeaderStr.indexOf("data");
                if (index != -1){
                int lastAmpersandAt = wlHeaderStr.indexOf('&', index);
                String subs = wlHeaderStr.substring(index, lastAmpersandAt);
                String[] strings = StringUtils.split(subs);
                m_numPts =  (int) UtilsLeo.stringToDouble(strings[strings.length-1]);
                }
                index = wlHeaderStr.indexOf("Mapping Mode");
                // The loop walks back to the '&' before the label so the whole line is read, with
                // its first token taken as the mode value; index > 0 also skips a label at
                // position 0.
                if (index > 0) {
                    while (wlHeaderStr.charAt(index) != '&') index--;
                    int lastAmpersandAt = ++index;
                    int nextAmpersandAt = wlHeaderStr.indexOf('&', lastAmpersandAt);
                    String someStr = StringUtils.stripToEmpty(wlHeaderStr.substring(lastAmpersandAt, nextAmpersandAt));
                    String[] sSerts = StringUtils.split(someStr);
                    int mapping = 0;
                    if (sSerts != null) {
                        mapping = (new Double(UtilsLeo.stringToDouble(sSerts[0]))).intValue();
                    }
                    if (mapping == 1) {
                        isMapping = true;
                        // With mapping on, the following line is read and, if it contains Number,
                        // its first token becomes m_numSpectra, replacing any count from the angle
                        // scan.
                        lastAmpersandAt = wlHeaderStr.indexOf('&', lastAmpersandAt) + 1;
                        nextAmpersandAt = wlHeaderStr.indexOf('&', lastAmpersandAt);
                        someStr = wlHeaderStr.substring(lastAmpersandAt, nextAmpersandAt);
                        if (someStr.indexOf("Number") != -1) {
                            someStr = StringUtils.stripToEmpty(someStr);
                            sSerts = StringUtils.split(someStr);
                            m_numSpectra = (new Double(UtilsLeo.stringToDouble(sSerts[0]))).intValue();
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new FileReadException("SopraGESPBase:numWLPoints-format problem", e.getMessage());
        }
    }

    /**
     * Must be called before the spectrum methods, since it sets both cursors and every
     * header-derived field. The header ends just after the '&' closing the line that contains
     * "**", provided the index of Data found after "**" is below that '&'; otherwise
     * FileReadException is thrown. Then headerText, the incidence angle and the incidence mode are
     * read, the angle range is parsed for angle scans, and parseWavelengthInfo runs last so its
     * mapping count can replace m_numSpectra.
     */
    protected void parseHeader(String s) {
        String header = s;
        SopraGESPBase spg = this;
        String headerStr = null;
        // find data start
        int index1 = header.indexOf("**");
        int index2 = header.indexOf('&', index1);
        int index3 = header.indexOf("Data", index1);

        if (index3 < index2) {  // data beginning
            // Both cursors start at the same index; getSpectrumString uses that equality to detect
            // its first call and skip the title line.
            spg.m_headerEndIndex = index2 + 1;
            spg.m_specCursor = index2 + 1;
            headerStr = header.substring(0, spg.m_headerEndIndex);
        }
        //  check and parse  header
        if (headerStr == null) throw new FileReadException("SopraGESPBase: format problem", "Can not parse header data");

        String[] parsedMetas = new String[2]; // Parameters  and  Comments
        // For Parameters and Comments, the text after the colon up to the line's '&' is taken;
        // when both exist they are joined by a newline into headerText, which every parsed
        // spectrum stores as attribute 0.
        index1 = headerStr.indexOf("Parameters");
        if (index1 != -1) {
            index2 = headerStr.indexOf(':', index1);
            index3 = headerStr.indexOf('&', index1);
            parsedMetas[0] = headerStr.substring(index2 + 1, index3);
        }
        index1 = headerStr.indexOf("Comments");
        if (index1 != -1) {
            index2 = headerStr.indexOf(':', index1);
            index3 = headerStr.indexOf('&', index1);
            parsedMetas[1] = headerStr.substring(index2 + 1, index3);
        }
        if (parsedMetas[0] != null && parsedMetas[1] != null) {
            spg.headerText = parsedMetas[0] + "\n" + parsedMetas[1];
        } else if (parsedMetas[0] != null) spg.headerText = parsedMetas[0];
        else if (parsedMetas[1] != null) spg.headerText = parsedMetas[1];
        index1 = headerStr.indexOf("Incidence Angle Meas");
        if (index1 == -1) {
            index1 = headerStr.indexOf("Incidence Angle");
        }
        int lastAmpersandAt = headerStr.lastIndexOf('&', index1);
        String subs = headerStr.substring(lastAmpersandAt + 1, index1);
        String[] strings = StringUtils.split(subs); // to get rid of whitespace

        if (UtilsLeo.isDoubleString(strings[0])) {
            spg.m_actualAngle = UtilsLeo.stringToDouble(strings[0]);
        }

// checks "Incidence Mode" to find out spectra per point
        int angleMode = -1;
        index1 = headerStr.indexOf("Incidence Mode");
        lastAmpersandAt = headerStr.lastIndexOf('&', index1);
        subs = headerStr.substring(lastAmpersandAt + 1, index1);
        strings = StringUtils.split(subs); // to get rid of whitespace
        if (UtilsLeo.isIntegerString(strings[0])) {
            angleMode = (new Double(UtilsLeo.stringToDouble(strings[0]))).intValue();
        }
        // Mode 1 alone is not enough: the word Angle must also appear in the text after the header
        // before points are read with an angle column.
        if (angleMode == 1) {// varied angle data format - possibly but not surely
            // searches for incidence angles in body
            int angleAt = header.indexOf("Angle", spg.m_headerEndIndex);
            if (angleAt != -1) {
                spg.angleMode = true;
            }
        }

        if (spg.angleMode) {
            // search for  "Incidence From"
            String heads = headerStr;
            SopraGESPBase pe = spg;
            try {
                int index = heads.indexOf("Incidence From");
                int lastAmpsAt = heads.lastIndexOf('&', index);
                String subStr = heads.substring(lastAmpsAt + 1, index);
                String[] seps = StringUtils.split(subStr); // to get rid of whitespace
                if (UtilsLeo.isDoubleString(seps[0])) {
                    pe.m_firstAngle = UtilsLeo.stringToDouble(seps[0]);
                }

                // search for  "Incidence To" and so on 
                index = heads.indexOf("Incidence To", index);
                lastAmpsAt = heads.lastIndexOf('&', index);
                subStr = heads.substring(lastAmpsAt + 1, index);
                seps = StringUtils.split(subStr); // to get rid of whitespace
                if (UtilsLeo.isDoubleString(seps[0])) {
                    pe.m_lastAngle = UtilsLeo.stringToDouble(seps[0]);
                }

                index = heads.indexOf("Incidence Step", index);
                lastAmpsAt = heads.lastIndexOf('&', index);
                subStr = heads.substring(lastAmpsAt + 1, index);
                seps = StringUtils.split(subStr); // to get rid of whitespace
                if (UtilsLeo.isDoubleString(seps[0])) {
                    pe.m_angleStep = UtilsLeo.stringToDouble(seps[0]);
                    if (pe.m_angleStep != 0) {
                        // Inclusive count of angles: from 65 to 75 in steps of 5 gives (10 / 5) +
                        // 1 = 3 spectra.
                        pe.m_numSpectra = (int) ((pe.m_lastAngle - pe.m_firstAngle) / pe.m_angleStep) + 1;
                    }
                }
            } catch (Exception e) {
                throw new FileReadException("SopraGESPBase:numAOISpectra:format problem", e.getMessage());
            }
        }
        parseWavelengthInfo(headerStr, s);
    }

    /**
     * Returns the next m_numPts '&'-terminated points from s and leaves m_specCursor after them,
     * so each call yields the following block. On the first call, detected by m_specCursor still
     * equal to m_headerEndIndex, the title line after the header is skipped. The loop also stops
     * once the cursor reaches the end of s.
     */
    protected String getSpectrumString(String s) { // search for the spectrum string
        String result;
        int limit = s.length();

        if (m_specCursor == m_headerEndIndex) m_specCursor = s.indexOf('&', m_headerEndIndex +1) + 1;
        int strStart = m_specCursor;
        for (int i = 0; i < m_numPts &&  m_specCursor < limit; i++) {
            m_specCursor = s.indexOf('&', m_specCursor) + 1;
        }
        result = s.substring(strStart, m_specCursor);
        return result;
    }

    /**
     * Produces several arrays for several spectra
     * @param wlStr raw string with all measurement spectra
     * @return List with several arrays - spectra
     */
     protected List getSpectraMap(String wlStr) {
        // All points come from a single getSpectrumString call, so here m_numPts is the total over
        // every position. Points belong to one spectrum while tokens 1 and 2 match those of its
        // first point. pointsPerSpectrum is only the first guess for where a group ends; for
        // example, 500 points over 5 spectra gives a guess of 100.
        String header = getSpectrumString(wlStr);
        List spectra = new ArrayList();
        if (m_numPts > 0 && m_numSpectra > 0) {
        int pointsPerSpectrum = m_numPts / m_numSpectra;
        int startIndex = 0, stopIndex;
        // StringUtils.split with a char separator drops empty tokens, so the trailing '&' yields
        // no empty point.
        String[] spectraStrings = StringUtils.split(header, '&');
        for (int i = 0; i < m_numSpectra; i++) {
            String[] avesOfSpectrum = StringUtils.split(spectraStrings[startIndex]);
            String thetaString = avesOfSpectrum[1];
            String phiString = avesOfSpectrum[2];
            // stopIndex first points at the last point the guess allows; the branches below turn
            // it into an exclusive end.
            stopIndex = startIndex + pointsPerSpectrum -1;
            // check if there are point from other spectrum
            if (stopIndex < spectraStrings.length) {
                avesOfSpectrum = StringUtils.split(spectraStrings[stopIndex]);
                // Worked case: start 0 and guess 100 give stopIndex 99; if the first group has
                // only 97 points, index 99 carries another pair, so the loop walks back to 96 and
                // the increment gives an end of 97.
                if (!thetaString.equals(avesOfSpectrum[1]) || !phiString.equals(avesOfSpectrum[2])) {
                    // some points of this spectrum are missing - need to find the last one
                    while ((!thetaString.equals(avesOfSpectrum[1]) || !phiString.equals(avesOfSpectrum[2]))
                        && stopIndex != 0) { // other spectrum
                        stopIndex--;
                        avesOfSpectrum = StringUtils.split(spectraStrings[stopIndex]);     
                    }
                    stopIndex++;
                } else {
                    // may be other spectrum, but have same polar and azimuthal angles: go down, looking for last point
                    stopIndex++;
                    if (stopIndex < spectraStrings.length) {
                        avesOfSpectrum = StringUtils.split(spectraStrings[stopIndex]);
                        while (thetaString.equals(avesOfSpectrum[1]) && phiString.equals(avesOfSpectrum[2]) && stopIndex < spectraStrings.length-1) {
                            stopIndex++;
                            avesOfSpectrum = StringUtils.split(spectraStrings[stopIndex]);
                        }
                    }
                }

                // A spectrum is kept only when its end lies inside the list or at its end, so
                // the final spectrum, which runs to the end, is added too.
                if (stopIndex > 0 && stopIndex <= spectraStrings.length) {
                    String[] spectrumStr = null;
                    // Starting from null, ArrayUtils.add returns a new array one element longer on
                    // each call, so the group ends up in a fresh String array.
                    for (int j = startIndex; j < stopIndex; j++) {
                        spectrumStr = (String[]) ArrayUtils.add(spectrumStr, spectraStrings[j]);
                    }
                    spectra.add(spectrumStr);
                }
                // The exclusive end of this group is the first point of the next one.
                startIndex = stopIndex;//  act as following spectrum
            }
        }
       }
        return spectra;
    }

    /**
     * Returns an empty string for a null or empty array.
     */
    protected String consolidateInString(String[] str) {
        StringBuffer sb = new StringBuffer();
        if (str != null && str.length > 0) {
            for (int i = 0; i < str.length; i++) {
                sb.append(str[i]);
                // Points are rejoined with '&', each ending in '&', the layout parseSpectrum and
                // parseMapTypeSpectrum split again.
                sb.append('&');
            }
        }
        return sb.toString();
    }

    /**
     * Limits a parsed value to the range -1 to 1, so 1.0004 becomes 1 and -1.2 becomes -1; both
     * spectrum parsers apply it only to the CosDelta column.
     */
    private static double clampToUnit(String inStr) {
        double ret = UtilsLeo.stringToDouble(inStr);
        if (ret < -1) ret = -1;
        if (ret > 1) ret = 1;
        return ret;
    }

    /**
     * Parses one spectrum: each '&'-separated point holds the wavelength and two
     * ellipsometric values, preceded by the incidence angle when scanning over angle.
     */
    protected ElliSpectrum parseSpectrum(String wlStr) {
        // Each pass takes the text from start through the next '&' as one point; the loop ends
        // when no further '&' is found or when the previous end lies within 10 characters of the
        // end of wlStr.
        ElliSpectrum spec = new ElliSpectrum(m_numPts);
        int end = 0, start = 0;
        Angle angle = null;
        int stop = wlStr.length();
        while (end < stop-10 && (end = wlStr.indexOf('&', start + 1)) != -1) {
         if (wlStr.charAt(end) == '&') ++end;
            String s = wlStr.substring(start, end );
            start = end;
            String[] str = StringUtils.split(s, " \t&"); // to get rid of whitespace and the line end
            // The angle is fixed once, from the first point's angle column or from m_actualAngle,
            // and the same object is set as the fixed variable on every pass.
            if (angleMode && angle == null) {  // scan over angle
                angle = new Angle(Angle.DEG, UtilsLeo.stringToDouble(str[0]));
            } else if (angle == null) {
                angle = new Angle(Angle.DEG, m_actualAngle);
            }
            spec.setFixedVarValue(angle);
            ElliAngle theta, phi;
            Wavelength wl;
            if (angleMode)  { // scan over angle
                wl =  new Wavelength(m_wlUnit, UtilsLeo.stringToDouble(str[1]));
                theta = new ElliAngle(ElliAngle.TanPsi, UtilsLeo.stringToDouble(str[2]));
                phi = new ElliAngle(ElliAngle.CosDelta, clampToUnit(str[3]));           
            } else {
                wl = new Wavelength(m_wlUnit, UtilsLeo.stringToDouble(str[0]));
                theta = new ElliAngle(ElliAngle.TanPsi, UtilsLeo.stringToDouble(str[1]));
                phi = new ElliAngle(ElliAngle.CosDelta, clampToUnit(str[2]));
            } 
            // ElliVariable receives the CosDelta value first and the TanPsi value second.
            spec.addPoint(wl, new ElliVariable(phi, theta));
        }
        //  choose default param and list of params
        Vector params = new Vector(2); // list of derivations = TAN, COS
        params.addElement(ElliDerivConstants.TAN_LBL);
        params.addElement(ElliDerivConstants.COS_LBL);

        spec.m_type = "Wavelength";
        spec.m_valueType = ElliSpectrum.ELLIPSOMETRY;
        spec.setFixedVarType("Angle");
        spec.setID("meas");
        spec.setSelectParam(params);
        ElliSpectrum.SpecAttribution atr = spec.getAttributes();
        // Attribute slot 0 holds headerText, which stays null when the header had neither
        // Parameters nor Comments.
        atr.setValue(headerText, 0);
        return spec;
    }

    /**
     * Uses the same point loop as parseSpectrum, but for mapping rows. Tokens 1 and 2 hold the
     * pair that getSpectraMap grouped by. Wavelength, TanPsi and CosDelta follow at tokens 3, 4
     * and 5 when there is an angle column, or at 0, 3 and 4 when there is not.
     */
    protected ElliSpectrum parseMapTypeSpectrum(String wlStr) {
        ElliSpectrum spec = new ElliSpectrum(m_numPts);
        int end = 0, start = 0;
        Angle angle = null;
        int stop = wlStr.length();
        double[] xy = null;
        while (end < stop-10 && (end = wlStr.indexOf('&', start + 1)) != -1) {
            if (wlStr.charAt(end) == '&') ++end;
            String s = wlStr.substring(start, end );
            start = end;
            String[] str = StringUtils.split(s, " \t&"); // to get rid of whitespace and the line end
            if (angleMode && angle == null) {  // scan over angle
                angle = new Angle(Angle.DEG, UtilsLeo.stringToDouble(str[0]));
            } else if (angle == null) {
                angle = new Angle(Angle.DEG, m_actualAngle);
            }
            spec.setFixedVarValue(angle);
            ElliAngle theta, phi;
            Wavelength wl;
            if (angleMode)  { // scan over angle
                wl =  new Wavelength(m_wlUnit, UtilsLeo.stringToDouble(str[3]));
                theta = new ElliAngle(ElliAngle.TanPsi, UtilsLeo.stringToDouble(str[4]));
                phi = new ElliAngle(ElliAngle.CosDelta, clampToUnit(str[5]));           
            } else {
                wl = new Wavelength(m_wlUnit, UtilsLeo.stringToDouble(str[0]));
                theta = new ElliAngle(ElliAngle.TanPsi, UtilsLeo.stringToDouble(str[3]));
                phi = new ElliAngle(ElliAngle.CosDelta, clampToUnit(str[4]));
            } 
            ElliVariable var = new ElliVariable(phi, theta);
            // The pair is stored once, from the first point, as attribute slot 1; later points of
            // the same group carry the same pair.
            if (xy == null) {
                xy = new double[2];
                xy[0] = UtilsLeo.stringToDouble(str[1]);
                xy[1] = UtilsLeo.stringToDouble(str[2]);
                spec.getAttributes().setValue(xy, 1);
            }
            spec.addPoint(wl, var);
        }
        //  choose default param and list of params
        Vector params = new Vector(2); // list of derivations = TAN, COS
        params.addElement(ElliDerivConstants.TAN_LBL);
        params.addElement(ElliDerivConstants.COS_LBL);

        spec.m_type = "Wavelength";
        spec.m_valueType = ElliSpectrum.ELLIPSOMETRY;
        spec.setFixedVarType("Angle");
        spec.setID("meas");
        spec.setSelectParam(params);
        spec.getAttributes().setValue(headerText, 0);
        return spec;
    }

    // main for testing
    public static void main(String[] args) {
        // Test run: parses the header and the first spectrum of a fixed file under the user
        // directory and logs each step; the result is discarded.
        Handler.instance().configureLog();
        String fullName =Constants.USER_DIR + File.separator + "Measurement" + File.separator +
        "Sopra_Sio2_400_on_Si_wavscan_at_75.mse";
        File file = new File(fullName);
        logger.info("reading to string...");
        String inString = FileReaderHelper.readFileToString(file);
        logger.info("checking format...");
        if (isValidFormat(inString)) logger.info("Format is valid");
        else logger.info("Format not recognized");

        SopraGESPBase stb = new SopraGESPBase();
        logger.info("Start Parsing now Header..");
        stb.parseHeader(inString);
        logger.info("Header is parsed..");
        String spectrumStr = stb.getSpectrumString(inString);
        logger.info("Extracted spectrum string... parsing spectrum");
        stb.parseSpectrum(spectrumStr);
        logger.info("Spectrum is parsed...");
    }
}
