/*
 * Turns measurement text whose records are joined by '&' into arrays of ElliSpectrum. parseMesFile
 * hands the stored content to splitMeasurements, parses every piece with parseSpectra, and when
 * there is more than one piece asks the user whether to merge the arrays into one or keep them
 * apart. parseSpectra reads header attribute records, a colon-separated column description and an
 * environment record, then sorts each row's values into per-label lists. From those lists it
 * counts how many spectra and points it needs and fills one ElliSpectrum per column group.
 * validateRepresentations, setSdValues, setAttributes and convertToAbsolute check the columns,
 * attach standard deviations and header attributes, and convert the first spectrum against a
 * stored film stack.
 */
package lordano.utils.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.PhaseRT;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.XY_Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.UtilsLeo;

/**
 * Parser for measurement text in the LordaNo format. Records are separated by '&', and each record
 * becomes one line of the file.
 */
public class TFMesFileParser implements ParseMesFile{

    /**
     * Shared by the static helpers. It logs standard-deviation parse errors, attribute problems
     * and failed conversions instead of letting them stop the parse.
     */
    private static Category logger = Category.getInstance(TFMesFileParser.class.getName());

    /**
     * The whole raw text given to the constructor. Only parseMesFile reads it, and it is not
     * changed after construction.
     */
    private String content;

    /**
     * Only stores the text. Nothing is parsed until parseMesFile is called.
     */
    public TFMesFileParser(String content){
        this.content = content;
    }

    /**
     * Returns true only when the tag is at the very start of s. Text that has the tag later on, or
     * not at all, gives false. s must not be null, because startsWith is called on it directly.
     */
    public static boolean isValidFormat(String s){
        boolean retValue = false;
        if(s.startsWith(FileWriterBase.TFC_TAG))
            return true;
        return retValue;
    }

    @Override
    public Vector parseMesFile(){
        Vector res = new Vector(1);
        ArrayList<String> meas = splitMeasurements(content);
        // With a single measurement no dialog is shown, because there is nothing to merge.
        if(meas.size() == 1)
            res.addElement(parseSpectra(meas.get(0)));
        else{
            // An entry can be null when validateRepresentations rejected that measurement. The
            // merge loop below skips such entries.
            ArrayList<ElliSpectrum[]> spectraSets = new ArrayList<ElliSpectrum[]>(meas.size());
            int numMeas = meas.size();
            for (int i = 0; i < numMeas; i++)
                spectraSets.add(parseSpectra(meas.get(i)));
            String[] param = new String[3];
            param[0] = "Data file containa several measurement";
            param[1] = "Is it one measurement - or several separate measurements";
            param[2] = "Please select";
            String selectObj[] = {"One", "Separate"};
            // popOptionDialog returns the index of the chosen entry in selectObj. Index 0 means
            // "One".
            int n = Handler.instance().popOptionDialog(param, "Select ty protected of the measurement", "warning",
                                                       selectObj, selectObj[0]);
            // Only index 0 merges. Any other result keeps the parsed arrays as separate Vector
            // elements, in file order, null entries included.
            if(n == 0){
                // Adds up the lengths of the non-null arrays. For arrays of length 2, null and 3,
                // size is 5.
                int size = 0;
                for (int i = 0; i < numMeas; i++)
                    if(spectraSets.get(i) != null)
                        size +=(spectraSets.get(i)).length;
                ElliSpectrum[] allSpectra = new ElliSpectrum[size];
                int j = 0;
                for(int i = 0; i < numMeas; i++){
                    ElliSpectrum[] spectra = spectraSets.get(i);
                    if(spectra == null)
                        continue;
                    // j is the next free slot in allSpectra. With lengths 2, null and 3, the first
                    // copy goes to offset 0, the null entry is skipped, and the last copy goes to
                    // offset 2, so j ends at 5 and every slot is filled.
                    System.arraycopy(spectra, 0, allSpectra, j, spectra.length);
                    j += spectra.length;
                }
                res.addElement(allSpectra);
            }
            else
                res.addAll(spectraSets);
        }
        return res;
    }

    /**
     * Splits the '&'-joined text into one string per measurement. In LordaNo mode a new measurement
     * starts at each record beginning with the tag, and the tag record itself is removed from the
     * result. Otherwise a new measurement starts at each record beginning with "Wavelength",
     * "Angle", "OptCnst" or "Thickness".
     */
    private static ArrayList splitMeasurements(String data){
        // StringTokenizer drops empty tokens, so "a&&b" gives the records "a" and "b" and never an
        // empty record.
        StringTokenizer st = new StringTokenizer(data, "&");
        ArrayList<String> lines = new ArrayList<String>();
        StringBuffer line = null;
        // The mode is chosen once for the whole text. A single tag anywhere switches it to
        // tag-based splitting, even if some measurements lack their own tag.
        boolean lordano = false;
        if(data.indexOf(FileWriterBase.TFC_TAG) != -1)
            lordano = true;
        while(st.hasMoreTokens()){
            String nextLine = st.nextToken();
        
            if(lordano && nextLine.startsWith(FileWriterBase.TFC_TAG)){ // start new measurement
                // The buffer's first record is the previous tag record. Cutting at the first '&'
                // removes it, so "TAG&a&b&" is stored as "a&b&".
                if(line != null){
                    String tmp = line.toString();
                    lines.add(tmp.substring(tmp.indexOf("&") + 1));
                }
                line = new StringBuffer();
            }
            else if(!lordano && 
                  (nextLine.startsWith("Wavelength") ||
                   nextLine.startsWith("Angle") ||
                   nextLine.startsWith("OptCnst") ||
                   nextLine.startsWith("Thickness"))){// start new measurement
                // In this mode the starting record ("Wavelength..." etc.) stays in the stored
                // string, because parseSpectra reads it as part of the measurement.
                if(line != null)
                    lines.add(line.toString());
                line = new StringBuffer();
            }
            // The first record must start a measurement so that line is non-null here. The records
            // before the next start are gathered with a trailing '&' each.
            line.append(nextLine);
            line.append("&");
            
        }
        // Flushes the last measurement, which no later start record would close. In tag mode the
        // leading tag record is removed in the same way as above.
        if(lordano){
            String tmp = line.toString();
            lines.add(tmp.substring(tmp.indexOf("&") + 1));
        }
        else  lines.add(line.toString());
        // Every string in the result ends with '&'. Each one is passed whole to parseSpectra.
        return lines;
    }

    /**
     * Checks that each of the four groups (reflection Delta, reflection Psi, transmission Delta,
     * transmission Psi) has at most one representation among the column labels. Index 0 and 1 of
     * labels are the point and fixed-variable columns and are never checked. Returns true when
     * there is no conflict, or when the user removes columns until there is none. Returns false
     * when the user cancels.
     */
    private boolean validateRepresentations(ArrayList labels){
        boolean isCorrect = true;
        ArrayList problems = null;
        int problemNum = 0;
        // Exact string matches against the label constants. A label with a different case or extra
        // text counts as absent.
        boolean hasDelta = labels.contains(ElliDerivConstants.DELTA_LBL);
        boolean hasCosDelta = labels.contains(ElliDerivConstants.COS_LBL);
        boolean hasPsi = labels.contains(ElliDerivConstants.PSI_LBL);
        boolean hasTanPsi = labels.contains(ElliDerivConstants.TAN_LBL);
        boolean hasX = labels.contains(ElliDerivConstants.X_LBL);
        boolean hasY = labels.contains(ElliDerivConstants.Y_LBL);

        boolean hasDelta_T = labels.contains(ElliDerivConstants.DELTA_T_LBL);
        boolean hasCosDelta_T = labels.contains(ElliDerivConstants.COS_T_LBL);
        boolean hasPsi_T = labels.contains(ElliDerivConstants.PSI_T_LBL);
        boolean hasTanPsi_T = labels.contains(ElliDerivConstants.TAN_T_LBL);
        boolean hasX_T = labels.contains(ElliDerivConstants.X_T_LBL);
        boolean hasY_T = labels.contains(ElliDerivConstants.Y_T_LBL);

        // Flags Delta with CosDelta, X or Y, CosDelta with X or Y, and X with Delta or CosDelta. X
        // together with Y is not flagged here. For example, labels Delta and X flag this group.
        if((hasDelta && (hasCosDelta || hasX || hasY)) ||
           (hasCosDelta && (hasDelta || hasX || hasY)) ||
           (hasX && (hasDelta || hasCosDelta))){
            problems = new ArrayList();
            problems.add("More than one type of Delta representation is present (Delta,CosDelta,X)");
        }
        // The Psi group mirrors the Delta group, with Y in the place of X. Psi with X, or TanPsi
        // with Y, is flagged.
        if(hasPsi && (hasTanPsi || hasX || hasY) ||
           hasTanPsi && (hasPsi || hasX || hasY) ||
           hasY && (hasPsi || hasTanPsi)){
            if(problems == null)
                problems = new ArrayList();
            problems.add("More than one type of Psi representation is present (Psi,TanPsi,X)");
        }
        // Same check for the transmission labels, which are kept apart from the reflection ones. A
        // reflection Delta next to a transmission CosDelta is not a conflict.
        if((hasDelta_T && (hasCosDelta_T || hasX_T || hasY_T)) ||
           (hasCosDelta_T && (hasDelta_T || hasX_T || hasY_T)) ||
           (hasX_T && (hasDelta_T || hasCosDelta_T))){
            if(problems == null)
                problems = new ArrayList();
            problems.add("More than one type of transmission Delta representation is present (Delta_T,CosDelta_T,X_T)");
        }

        if(hasPsi_T && (hasTanPsi_T || hasX_T || hasY_T) ||
           hasTanPsi_T && (hasPsi_T || hasX_T || hasY_T) ||
           hasY_T && (hasPsi_T || hasTanPsi_T)){
            if(problems == null)
                problems = new ArrayList();
            problems.add("More than one type of trnasmissionPsi representation is present (Psi_T,TanPsi_T,X_T)");
        }

        // problems is created only when something is added to it, so non-null here already means
        // at least one problem.
        if(problems != null && !problems.isEmpty()){
            int problemsSize = problems.size();
            // The dialog text is the fixed explanation lines, the problem strings starting at
            // index 2, and a closing request to correct the file.
            String[] param = new String[problemsSize + 3];
            param[0] = "The data file contains redundant data, only one type representation of ellipsometry data";
            param[1] = "Is allowed in the same spectra (one can concatenate several spectra with different representations)";
            param[2] = "The data has following problem: ";
            for(int i = 0; i < problemsSize; i++)
                param[i + 2] = (String)problems.get(i);
            param[problemsSize + 2] = "Please correct the file and try again";

            // Only the data columns are offered for selection. The first two labels are cut off,
            // so index k in the dialog stands for labels[k + 2].
            Object [] tmpTypes = new Object[labels.size()];
            labels.toArray(tmpTypes);
            Object[] types = new Object[tmpTypes.length - 2];

            System.arraycopy(tmpTypes, 2, types, 0, tmpTypes.length - 2);
            // res holds the dialog indices the user kept. A null result is taken as a cancel, and
            // validation fails.
            int[] res = SelectionOptionPane.showMultipleDialog("Data Selection", param, types);
            if(res != null){
                // Every data column that was not kept is renamed "None" in place. For example,
                // with labels [A, B, Delta, X] and res = {0}, labels[3] becomes "None". Because
                // desc is this same list, parseSpectra later sees the renamed column under that
                // name.
                for(int i = 0; i < labels.size() - 2; i++){
                    if(UtilsLeo.containsInteger(res, i) == -1)
                        labels.set(i + 2, "None");
                }
                // Runs the check again on the edited labels. The dialog repeats until there is no
                // conflict or the user cancels.
                isCorrect = validateRepresentations(labels);
            }
            else  isCorrect = false;
        }
        return isCorrect;
    }

    /**
     * Reads the standard deviations for row index of one spectrum. key1 fills the first value and
     * key2 the second. A null key, a missing list or any parse or index failure leaves that value
     * at 1.0. For example, with sdValues {Delta: ["0.1", "0.2"]}, key1 Delta and index 1, setSD
     * gets (0.2, 1.0).
     */
    private static void setSdValues(HashMap sdValues, ElliSpectrum spectrum,
                                    int index, String key1, String key2) {
        double value[] = new double[2];
        value[0] = 1.;
        value[1] = 1.;
        // Only logs on failure. A value read before the failure is kept, and setSD is still called
        // with whatever pair was reached.
        try {
            ArrayList sd;
            if(key1 != null && (sd = (ArrayList) sdValues.get(key1)) != null)
                value[0] = UtilsLeo.stringToDouble((String) sd.get(index));
            if(key2 != null && (sd = (ArrayList) sdValues.get(key2)) != null)
                value[1] = UtilsLeo.stringToDouble((String) sd.get(index));
        } catch (Exception e) {
            logger.error("Problem parsing sd", e);
        }
        spectrum.setSD(value[0], value[1], index);
    }

    /**
     * line holds the header records joined by '&'. Each record goes to one attribute slot by a
     * substring test, checked in this order: Date 2, Location 1, User 3, WaferId 4, WaferLot 5,
     * otherwise the whole record to slot 0. A record that contains two keywords goes to the first
     * one tested.
     */
    private static void setAttributes(StringBuffer line, ElliSpectrum tmpSpec){
        String attributes = line.toString();
        StringTokenizer st = new StringTokenizer(attributes,"&");
        ElliSpectrum.SpecAttribution value = tmpSpec.getAttributes();
        while(st.hasMoreTokens()){
            String tmp = st.nextToken();
            if(tmp.indexOf("Date") != -1)
                value.setValue(tmp.substring(tmp.indexOf(':') + 1), 2);
            else if(tmp.indexOf("Location") != -1){
                // Location is the text after the first ':', split at its first ',' into two
                // numbers. For example, "Location:1.5,2.0" gives {1.5, 2.0}. Without a comma,
                // substring throws, and parseSpectra catches that around its call to this method.
                tmp = tmp.substring(tmp.indexOf(':') + 1);
                double[] loc = new double[2];
                loc[0] = UtilsLeo.stringToDouble(tmp.substring(0, tmp.indexOf(',')));
                loc[1] = UtilsLeo.stringToDouble(tmp.substring(tmp.indexOf(',') + 1));
                value.setValue(loc, 1);
            }
            else if(tmp.indexOf("User") != -1)
                value.setValue(tmp.substring(tmp.indexOf(':') + 1), 3);
            else if(tmp.indexOf("WaferId") != -1)
                value.setValue(tmp.substring(tmp.indexOf(':') + 1), 4);
            else if(tmp.indexOf("WaferLot") != -1)
                value.setValue(tmp.substring(tmp.indexOf(':') + 1), 5);
	    else value.setValue(tmp, 0);
        }
    }

    /**
     * Parses one measurement string. It first sorts every row value into a per-label list. It then
     * counts how many spectra it needs and how many points each holds. Finally it walks the rows
     * again and adds one point per spectrum per row. Returns null when validateRepresentations
     * rejects the column labels.
     */
    private ElliSpectrum[] parseSpectra(String data){
        // points[i] and fixedValues[i] come from columns 0 and 1 of row i. The later build loop
        // reads them by row index, in step with the per-label lists.
        ArrayList<ParameterInter> points = new ArrayList<ParameterInter>(10);
        ArrayList<ParameterInter> fixedValues = new ArrayList<ParameterInter>(10);

        // Each list stays null until its label is met in a row. Once created, it holds one entry
        // per row, in row order.
        ArrayList<ElliParameter> deltaList =  null;
        ArrayList<ElliParameter> psiList = null;
        ArrayList<ElliParameter> cosDeltaList = null;
        ArrayList<ElliParameter> tanPsiList = null;
        ArrayList<ElliParameter> xList = null;
        ArrayList<ElliParameter> yList = null;

	ArrayList<ElliParameter> rpList = null;

	ArrayList<ElliParameter> rsList = null;

	ArrayList<ElliParameter> rList = null;

	ArrayList<ElliParameter> tpList = null;

	ArrayList<ElliParameter> tsList = null;

	ArrayList<ElliParameter> tList = null;

	ArrayList<ElliParameter> phaseRpList = null;
	ArrayList<ElliParameter> phaseRsList = null;
	ArrayList<ElliParameter> phaseTpList = null;
	ArrayList<ElliParameter> phaseTsList = null;

	ArrayList<ElliParameter> deltaList_T =  null;
        ArrayList<ElliParameter> psiList_T = null;
        ArrayList<ElliParameter> cosDeltaList_T = null;
        ArrayList<ElliParameter> tanPsiList_T = null;
        ArrayList<ElliParameter> xList_T = null;
        ArrayList<ElliParameter> yList_T = null;

	// Maps the text after '_' in an sd column label to the raw strings of that column, in row
	// order. It stays null when the measurement has no sd columns, and every setSdValues call is
	// skipped in that case.
	HashMap sdValues = null;

        String selectedParam = "";

        StringTokenizer st = new StringTokenizer(data, "&");
        StringBuffer line = null;
        String tmp;
        // Leading records that contain '#' are header attributes. The first record without '#' is
        // the column description, such as "A:B:C...". Its first two names are class names in
        // lordano.core.Ellipsometry, for the point variable and the fixed variable.
        while((tmp = st.nextToken()).indexOf("#") != -1){
            if(line == null)
                line = new StringBuffer();
            line.append(tmp);
            line.append("&");
        }
        // Labels are split at ':' and trimmed. A description with four names gives four labels,
        // and the data columns are then at desc indices 2 and 3.
        StringTokenizer st1 = new StringTokenizer(tmp, ":");
        ArrayList<String> desc = new ArrayList<String>(st1.countTokens());
        while(st1.hasMoreTokens())
            desc.add(st1.nextToken().trim());

        // Validation can rename columns in desc to "None" before any row is read. A rejected
        // measurement returns null, and parseMesFile keeps that null in its result.
        if(!validateRepresentations(desc))
            return null;

        String environment = "";
        String filmStackName = null;

        // The record after the description has the form "env", "env - param" or "env - param :
        // stack". For example, "E - P : S" gives environment E, selectedParam P and filmStackName
        // S. A stack name later causes convertToAbsolute to be applied to the first spectrum.
        String secondHeader = st.nextToken(); // header with environment
        if(secondHeader.indexOf("-") == -1)
            environment = secondHeader.trim();
        else{
            environment = secondHeader.substring(0, secondHeader.indexOf('-')).trim();
            if(secondHeader.indexOf(':') != -1){
                selectedParam = secondHeader.substring(secondHeader.indexOf('-') + 1,
                                                       secondHeader.indexOf(':')).trim();
                filmStackName = secondHeader.substring(secondHeader.indexOf(':') + 1).trim();
            }
            else
                selectedParam = secondHeader.substring(secondHeader.indexOf('-') + 1).trim();
        }

        // Every remaining record is one data row. Its fields line up with desc by position.
        while(st.hasMoreTokens()){
            StringTokenizer oneLine;
            tmp = st.nextToken();
	    // A row with a comma is split at commas. Otherwise it is split on StringTokenizer's
	    // default whitespace delimiters, which cover tab-separated rows.
	    if(tmp.indexOf(",") == -1)
		oneLine = new StringTokenizer(tmp); //if tab separated
	    else oneLine = new StringTokenizer(tmp, ",");
            // i is the column index into desc. Every path below advances it exactly once per
            // value, which keeps values and labels aligned. A row with more fields than desc has
            // labels makes desc.get throw.
            int i = 0;
            while(oneLine.hasMoreTokens()){
                String value = StringUtils.strip(oneLine.nextToken());
		boolean set = false;
                if(i == 0 || i == 1){
                    // Builds the column-0 and column-1 objects by class name, through
                    // createParameter. A name that does not resolve ends the parse with
                    // FileParsingException.
                    ParameterInter newVal = createParameter("lordano.core.Ellipsometry." + desc.get(i));
                    if(i == 0){
                        // The slot for the point value comes from matching the environment text.
                        // With no match, it falls back to slot 1.
                        int opIndex = newVal.getLabelDescriptorMatch(environment);
                        if(opIndex == -1)
                            opIndex = 1;
                        newVal.setValue(opIndex, UtilsLeo.stringToDouble(value));
                        points.add(newVal);
                        i++;
                    }
                    else if(i == 1){
                        int opIndex = newVal.getLabelDescriptorMatch(selectedParam);
                        // The fixed value is always written to slot 1, whatever selectedParam
                        // matched.
                        newVal.setValue(1, UtilsLeo.stringToDouble(value));
                        fixedValues.add(newVal);
                        i++;
                    }
                }
                else{
		    String desLabel = desc.get(i);
		    if(desLabel.equals(ElliDerivConstants.RP_LBL)){
			ElliParameter tmpVar = new Reflectance();
                        // The file value is square-rooted before it is stored. For example, 0.25
                        // is stored as 0.5 in slot 0, and the parameter is marked absolute.
                        tmpVar.setValue(0, Math.sqrt(UtilsLeo.stringToDouble(value)));
			tmpVar.setAbsolute();
			if(rpList == null){
			    rpList = new ArrayList<ElliParameter>(50);
			}
			rpList.add(tmpVar);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.RS_LBL)){
			ElliParameter tmpVar = new Reflectance();
			tmpVar.setAbsolute();
                        // Rs uses slot 1 with the same square root, and is also marked absolute.
                        tmpVar.setValue(1, Math.sqrt(UtilsLeo.stringToDouble(value)));
			if(rsList == null){
			    rsList = new ArrayList<ElliParameter>(50);
			}
			rsList.add(tmpVar);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.R_LBL) || 
			    desLabel.equals(ElliDerivConstants.NR_LBL)){
			ElliParameter tmpVar = new Reflectance();
                        // R and NR share one list and slot 2. They are square-rooted but not
                        // marked absolute, unlike Rp and Rs.
                        tmpVar.setValue(2, Math.sqrt(UtilsLeo.stringToDouble(value)));
			if(rList == null){
			    rList = new ArrayList<ElliParameter>(50);
			}
			rList.add(tmpVar);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.DELTA_LBL)){ //Delta
			// Delta and Psi values are read as degrees.
			Angle angle = new Angle(Angle.DEG, UtilsLeo.stringToDouble(value));
			ElliAngle delta = new ElliAngle(ElliAngle.Delta, angle);
			if(deltaList == null)
			{
			    deltaList = new ArrayList<ElliParameter>(50);
			}
			deltaList.add(delta);
			i++;
			set = true;
		    }
		    else if(desLabel.equals(ElliDerivConstants.PSI_LBL)){//Psi
			Angle angle = new Angle(Angle.DEG, UtilsLeo.stringToDouble(value));
			ElliAngle psi = new ElliAngle(ElliAngle.Psi, angle);
			if(psiList == null)
			{
			    psiList = new ArrayList<ElliParameter>(50);
			}
			psiList.add(psi);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.COS_LBL))//CosDelta
		    {
			// CosDelta and TanPsi are stored as plain numbers, not wrapped in Angle.
			ElliAngle cosDelta = new ElliAngle(ElliAngle.CosDelta, UtilsLeo.stringToDouble(value));  
			if(cosDeltaList == null)
			{
			    cosDeltaList = new ArrayList<ElliParameter>(50);
			}
			cosDeltaList.add(cosDelta);
                
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.TAN_LBL))//TanPsi
		    {
			ElliAngle tanPsi = new ElliAngle(ElliAngle.TanPsi, UtilsLeo.stringToDouble(value)); 
			if(tanPsiList == null)
			{
			    tanPsiList = new ArrayList<ElliParameter>(50);
			}
			tanPsiList.add(tanPsi);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.X_LBL))
		    {
			// The second constructor argument tells the X parameter (0) from Y (1).
			XY_Parameter x = new XY_Parameter(UtilsLeo.stringToDouble(value), 0); 
			if(xList == null)
			{
			    xList = new ArrayList<ElliParameter>();
			}
			xList.add(x);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.Y_LBL))
		    {
			XY_Parameter y = new XY_Parameter(UtilsLeo.stringToDouble(value), 1); 
			if(yList == null)
			{
			    yList = new ArrayList<ElliParameter>();
			}
			yList.add(y);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.TP_LBL)){
			// Tp and Ts are marked absolute, while T below is not.
			Transmittance tmpVar = new Transmittance(Transmittance.Tp, UtilsLeo.stringToDouble(value), 20);
			tmpVar.setAbsolute();
			if(tpList == null){
			    tpList = new ArrayList<ElliParameter>(50);
			}
			tpList.add(tmpVar);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.TS_LBL)){
			Transmittance tmpVar = new Transmittance(Transmittance.Ts, UtilsLeo.stringToDouble(value), 20);
			tmpVar.setAbsolute();
			if(tsList == null){
			    tsList = new ArrayList<ElliParameter>(50);
			}
			tsList.add(tmpVar);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.T_LBL)){
			Transmittance tmpVar = new Transmittance(Transmittance.T, UtilsLeo.stringToDouble(value), 20);
			if(tList == null){
			    tList = new ArrayList<ElliParameter>(50);
			}
			tList.add(tmpVar);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.PHASE_RP_LBL)){
			PhaseRT phase = new PhaseRT();
			// A single PhaseRT class serves all four phase labels. Slots 0 to 3 stand for Rp, Rs,
			// Tp and Ts.
			phase.setValue(0, UtilsLeo.stringToDouble(value));
			if(phaseRpList == null){
			    phaseRpList = new ArrayList<ElliParameter>(50);
			}
			phaseRpList.add(phase);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.PHASE_RS_LBL)){
			PhaseRT phase = new PhaseRT();
			phase.setValue(1, UtilsLeo.stringToDouble(value));
			if(phaseRsList == null){
			    phaseRsList = new ArrayList<ElliParameter>(50);
			}
			phaseRsList.add(phase);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.PHASE_TP_LBL)){
			PhaseRT phase = new PhaseRT();
			phase.setValue(2, UtilsLeo.stringToDouble(value));
			if(phaseTpList == null){
			    phaseTpList = new ArrayList<ElliParameter>(50);
			}
			phaseTpList.add(phase);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.PHASE_TS_LBL)){
			PhaseRT phase = new PhaseRT();
			phase.setValue(3, UtilsLeo.stringToDouble(value));
			if(phaseTsList == null){
			    phaseTsList = new ArrayList<ElliParameter>(50);
			}
			phaseTsList.add(phase);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.DELTA_T_LBL)){ //Delta
			ElliAngle delta = new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, UtilsLeo.stringToDouble(value)));
			// setType(1) marks these as transmission values. The classes are the same ones used
			// for the reflection columns above, so this call is the only difference between them.
			delta.setType(1);
			if(deltaList_T == null){
			    deltaList_T = new ArrayList<ElliParameter>(50);
			}
			deltaList_T.add(delta);
			i++;
			set = true;
		    }
		    else if(desLabel.equals(ElliDerivConstants.PSI_T_LBL)){ //Psi
			ElliAngle psi = new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, UtilsLeo.stringToDouble(value)));
			psi.setType(1);
			if(psiList_T == null){
			    psiList_T = new ArrayList<ElliParameter>(50);
			}
			psiList_T.add(psi);
			set = true;
                    i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.COS_T_LBL)){ //CosDelta
			ElliAngle cosDelta = new ElliAngle(ElliAngle.CosDelta, UtilsLeo.stringToDouble(value)); 
			cosDelta.setType(1);
			if(cosDeltaList_T == null){
			    cosDeltaList_T = new ArrayList<ElliParameter>(50);
			}
			cosDeltaList_T.add(cosDelta);
                
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.TAN_T_LBL)){//TanPsi
			ElliAngle tanPsi = new ElliAngle(ElliAngle.TanPsi, UtilsLeo.stringToDouble(value)); 
			tanPsi.setType(1);
			if(tanPsiList_T == null){
			    tanPsiList_T = new ArrayList<ElliParameter>(50);
			}
			tanPsiList_T.add(tanPsi);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.X_T_LBL)){
			XY_Parameter x = new XY_Parameter(UtilsLeo.stringToDouble(value), 0); 
			x.setType(1);
			if(xList_T == null){
			    xList_T = new ArrayList<ElliParameter>();
			}
			xList_T.add(x);
			set = true;
			i++;
		    }
		    else if(desLabel.equals(ElliDerivConstants.Y_T_LBL)){
			XY_Parameter y = new XY_Parameter(UtilsLeo.stringToDouble(value), 1);
			y.setType(1);
			if(yList_T == null)
			{
			    yList_T = new ArrayList<ElliParameter>();
			}
			yList_T.add(y);
			set = true;
			i++;
		    }
		    else if(!set && desLabel.startsWith("sd")
			    && (desLabel.indexOf('_') != -1)){
			// For a label such as "sd_Delta" the key is "Delta", meaning everything after the
			// first '_'. setSdValues looks keys up by label constant, so an sd column is used only
			// when that text equals the constant exactly.
			String type = new String(desLabel.substring(desLabel.indexOf('_') + 1));
			StringUtils.stripEnd(type, "");
			if(sdValues == null)
			    sdValues = new HashMap();
			ArrayList values = (ArrayList) sdValues.get(type);
			if(values == null){
			    values = new ArrayList();
			    sdValues.put(type, values);
			}
			// The raw string is kept unparsed. It is converted only when setSdValues reads it.
			values.add(value);
		    }
		    // sd columns and unknown labels still advance to the next column
		    if(!set)
			i++;
                }
            }
        }
        // numberOfVariables becomes the number of spectra to build. numberOfPoints is taken from
        // the first non-empty list, following the priority of the checks below. Every list is
        // assumed to hold the same number of rows.
        int numberOfVariables = 0;
        int numberOfPoints = 0;
        // Any two of the reflection angle labels, one from the Delta group and one from the Psi
        // group, give one combined spectrum. For example, Delta plus Psi counts as 1 spectrum,
        // with points taken from deltaList.
        if(desc.contains(ElliDerivConstants.DELTA_LBL) && desc.contains(ElliDerivConstants.PSI_LBL) ||
	   desc.contains(ElliDerivConstants.TAN_LBL) && desc.contains(ElliDerivConstants.COS_LBL) ||
	   desc.contains(ElliDerivConstants.TAN_LBL) && desc.contains(ElliDerivConstants.DELTA_LBL)  ||
	   desc.contains(ElliDerivConstants.COS_LBL) && desc.contains(ElliDerivConstants.PSI_LBL)){
            if(deltaList != null && !deltaList.isEmpty())
		numberOfPoints = deltaList.size();
            else if(psiList != null && !psiList.isEmpty())
		numberOfPoints = psiList.size();
            else if(tanPsiList != null && !tanPsiList.isEmpty())
		numberOfPoints = tanPsiList.size();
            else if(cosDeltaList != null && !cosDeltaList.isEmpty())
		numberOfPoints = cosDeltaList.size();
            // Counted once for the pair, even though two columns feed it.
            numberOfVariables++;
        }
        else{
	    // Without a pair, each angle column present becomes its own spectrum. Here it is counted
	    // only when its list has rows.
	    if(desc.contains(ElliDerivConstants.DELTA_LBL)){
		if(deltaList != null && !deltaList.isEmpty()){
		    numberOfPoints = deltaList.size();
		    numberOfVariables++;
		}
	    }
	    else if(desc.contains(ElliDerivConstants.PSI_LBL)){
		if(psiList != null && !psiList.isEmpty()){
		    numberOfPoints = psiList.size();
		    numberOfVariables++;
		}
	    }
	    if(desc.contains(ElliDerivConstants.TAN_LBL)){
		if(tanPsiList != null && !tanPsiList.isEmpty())
		{
		    if(numberOfPoints == 0)
			numberOfPoints = tanPsiList.size();
		    numberOfVariables++;
		}
	    }
	    else if(desc.contains(ElliDerivConstants.COS_LBL)){
		if(cosDeltaList != null && !cosDeltaList.isEmpty()){
		    if(numberOfPoints == 0)
			numberOfPoints = cosDeltaList.size();
		    numberOfVariables++;
		}
	    }
        }

	// The transmission pair sets numberOfPoints without checking whether it was already set, so
	// the transmission row count wins over the reflection one.
	if(desc.contains(ElliDerivConstants.DELTA_T_LBL) && desc.contains(ElliDerivConstants.PSI_T_LBL) ||
	   desc.contains(ElliDerivConstants.TAN_T_LBL) && desc.contains(ElliDerivConstants.COS_T_LBL) ||
	   desc.contains(ElliDerivConstants.TAN_T_LBL) && desc.contains(ElliDerivConstants.DELTA_T_LBL)  ||
	   desc.contains(ElliDerivConstants.COS_T_LBL) && desc.contains(ElliDerivConstants.PSI_T_LBL)){
            if(deltaList_T != null && !deltaList_T.isEmpty())
		numberOfPoints = deltaList_T.size();
            else if(psiList_T != null && !psiList_T.isEmpty())
		numberOfPoints = psiList_T.size();
            else if(tanPsiList_T != null && !tanPsiList_T.isEmpty())
		numberOfPoints = tanPsiList_T.size();
            else if(cosDeltaList_T != null && !cosDeltaList_T.isEmpty())
		numberOfPoints = cosDeltaList_T.size();
            numberOfVariables++;
        }
        else{
	    if(desc.contains(ElliDerivConstants.DELTA_T_LBL)){
		if(deltaList_T != null && !deltaList_T.isEmpty()){
		    if(numberOfPoints == 0)
			numberOfPoints = deltaList_T.size();
		    numberOfVariables++;
		}
	    }
	    else if(desc.contains(ElliDerivConstants.PSI_T_LBL)){
		if(psiList_T != null && !psiList_T.isEmpty()){
		    if(numberOfPoints == 0)
			numberOfPoints = psiList_T.size();
		    numberOfVariables++;
		}
	    }
	    if(desc.contains(ElliDerivConstants.TAN_T_LBL)){
		if(tanPsiList_T != null && !tanPsiList_T.isEmpty()){
		    if(numberOfPoints == 0)
			numberOfPoints = tanPsiList_T.size();
		    numberOfVariables++;
		}
	    }
	    else if(desc.contains(ElliDerivConstants.COS_T_LBL)){
		if(cosDeltaList_T != null && !cosDeltaList_T.isEmpty()){
		    if(numberOfPoints == 0)
			numberOfPoints = cosDeltaList_T.size();
		    numberOfVariables++;
		}
	    }
        }
   
	// Each of these columns adds one spectrum when its label is present. The list must already
	// exist, which relies on at least one data row.
	if(desc.contains(ElliDerivConstants.RP_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = rpList.size();
	}

	if(desc.contains(ElliDerivConstants.RS_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = rsList.size();
	}

	if(desc.contains(ElliDerivConstants.R_LBL) ||
	   desc.contains(ElliDerivConstants.NR_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = rList.size();
	}

        // X and Y together make one combined spectrum, with its point count taken from xList.
        if(desc.contains(ElliDerivConstants.X_LBL) && desc.contains(ElliDerivConstants.Y_LBL)){
            numberOfVariables++;
            numberOfPoints = xList.size();
        }
        else{
	    if(desc.contains(ElliDerivConstants.X_LBL)){
		numberOfVariables++;
		if(numberOfPoints == 0)
		    numberOfPoints = xList.size();
	    }
	    if(desc.contains(ElliDerivConstants.Y_LBL)){
		numberOfVariables++;
		if(numberOfPoints == 0)
		    numberOfPoints = yList.size();
	    }
        }

	if(desc.contains(ElliDerivConstants.X_T_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = xList_T.size();
	}
	if(desc.contains(ElliDerivConstants.Y_T_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = yList_T.size();
	}

	if(desc.contains(ElliDerivConstants.TP_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = tpList.size();
	}

	if(desc.contains(ElliDerivConstants.TS_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = tsList.size();
	}

	if(desc.contains(ElliDerivConstants.T_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = tList.size();
	}
   
	if(desc.contains(ElliDerivConstants.PHASE_RP_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = phaseRpList.size();
	}
	if(desc.contains(ElliDerivConstants.PHASE_RS_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = phaseRsList.size();
	}
	if(desc.contains(ElliDerivConstants.PHASE_TS_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = phaseTsList.size();
	}
	if(desc.contains(ElliDerivConstants.PHASE_TP_LBL)){
            numberOfVariables++;
            if(numberOfPoints == 0)
		numberOfPoints = phaseTpList.size();
	}

        // All spectra are created alike, so only the total from the counting above matters, not
        // its order. For example, desc [A, B, Delta, Psi, Rp] gives 2 spectra, with A as m_type
        // and B as the fixed-variable type.
        ElliSpectrum spectrums[] = new ElliSpectrum[numberOfVariables];
        for(int i = 0; i < numberOfVariables; i++){
            spectrums[i] = new ElliSpectrum(numberOfPoints);
            spectrums[i].setFixedVarType(desc.get(1));
            spectrums[i].m_type = desc.get(0);
            spectrums[i].setID("simul");
        }
            // For each row, specIndex moves through the spectra in a fixed order: reflection
            // angles, X/Y, Rp, Rs, R, T, Ts, Tp, four phases, transmission angles, X_T, Y_T. A
            // spectrum built here must be counted above, otherwise specIndex runs past the array.
            for(int i = 0; i < numberOfPoints; i++){
                int specIndex = 0;
                if((desc.contains(ElliDerivConstants.DELTA_LBL) && desc.contains(ElliDerivConstants.PSI_LBL)) ||
		   (desc.contains(ElliDerivConstants.COS_LBL) &&  desc.contains(ElliDerivConstants.TAN_LBL)) ||
		   (desc.contains(ElliDerivConstants.COS_LBL) &&  desc.contains(ElliDerivConstants.PSI_LBL)) ||
		   (desc.contains(ElliDerivConstants.DELTA_LBL) &&  desc.contains(ElliDerivConstants.TAN_LBL))){
                    // Of the four pair forms, only the first present is used, in the order
                    // Delta+Psi, Cos+Tan, Cos+Psi, Delta+Tan.
                    if(desc.contains(ElliDerivConstants.DELTA_LBL) && desc.contains(ElliDerivConstants.PSI_LBL)){
                        ElliVariable dpVar = new ElliVariable((deltaList.get(i)), psiList.get(i));
                        spectrums[specIndex].addPoint(points.get(i), dpVar);
                        spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                        // The combined pair is typed ELLIPS_LBL, not after either of its columns.
                        spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.DELTA_LBL,
					ElliDerivConstants.PSI_LBL);
			// These setters run again for every row, each time with the same label vector.
			Vector _desc1 = new Vector(2);
			_desc1.addElement(ElliDerivConstants.DELTA_LBL); 
			_desc1.add(ElliDerivConstants.PSI_LBL); 
			spectrums[specIndex].setSelectParam(_desc1);
			specIndex++;
                    }
                    else if(desc.contains(ElliDerivConstants.COS_LBL) && desc.contains(ElliDerivConstants.TAN_LBL)){
                        ElliVariable dpVar0 = new ElliVariable((cosDeltaList.get(i)), tanPsiList.get(i));
                        spectrums[specIndex].addPoint(points.get(i), dpVar0);
                        spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                        spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.COS_LBL,
					ElliDerivConstants.TAN_LBL);
			Vector _desc2 = new Vector(2);
			_desc2.add(ElliDerivConstants.COS_LBL); 
			_desc2.add(ElliDerivConstants.TAN_LBL); 
			spectrums[specIndex].setSelectParam(_desc2);
                    specIndex++;
                    }
                    else if(desc.contains(ElliDerivConstants.COS_LBL) && desc.contains(ElliDerivConstants.PSI_LBL)){
                            ElliVariable dpVar0 = new ElliVariable((cosDeltaList.get(i)), psiList.get(i));
                        spectrums[specIndex].addPoint(points.get(i), dpVar0);
                        spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                        spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.COS_LBL, 
					ElliDerivConstants.PSI_LBL);
			Vector _desc3 = new Vector(2);
			_desc3.add(ElliDerivConstants.COS_LBL); 
			_desc3.add(ElliDerivConstants.PSI_LBL); 
			spectrums[specIndex].setSelectParam(_desc3);
			specIndex++;
                    }
                    else if(desc.contains(ElliDerivConstants.DELTA_LBL) && desc.contains(ElliDerivConstants.TAN_LBL)){
                        ElliVariable dpVar0 = new ElliVariable(deltaList.get(i), tanPsiList.get(i));
                        spectrums[specIndex].addPoint(points.get(i), dpVar0);
                        spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                        spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.DELTA_LBL, 
					ElliDerivConstants.TAN_LBL);
			Vector _desc4 = new Vector(2);
			_desc4.add(ElliDerivConstants.DELTA_LBL); 
			_desc4.add(ElliDerivConstants.TAN_LBL); 
			spectrums[specIndex].setSelectParam(_desc4);
			specIndex++;
                    }
                }
                else {
		    // A lone Delta sends its sd value to the second slot of setSD. Psi and Tan below use
		    // the first slot.
		    if(desc.contains(ElliDerivConstants.DELTA_LBL)){
                        ElliVariable dpVar0 = new ElliVariable((ElliAngle)deltaList.get(i));
                        spectrums[specIndex].addPoint(points.get(i), dpVar0);
                        spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                        spectrums[specIndex].m_valueType = ElliDerivConstants.DELTA_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, null, 
					ElliDerivConstants.DELTA_LBL);
			Vector _desc5 = new Vector(1);
			_desc5.add("Delta"); 
			spectrums[specIndex].setSelectParam(_desc5);
			specIndex++;                     
		    }
                    if(desc.contains(ElliDerivConstants.PSI_LBL)){
                        ElliVariable dpVar0 = new ElliVariable((ElliAngle)psiList.get(i));
                        spectrums[specIndex].addPoint(points.get(i), dpVar0);
                        spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                        spectrums[specIndex].m_valueType = ElliDerivConstants.PSI_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.PSI_LBL, 
					null);
			Vector _desc6 = new Vector(1);
			_desc6.add(ElliDerivConstants.PSI_LBL); 
			spectrums[specIndex].setSelectParam(_desc6);
			specIndex++;
		    }
                    if(desc.contains(ElliDerivConstants.COS_LBL)){
                        ElliVariable dpVar1 = new ElliVariable((ElliAngle)cosDeltaList.get(i));
                        spectrums[specIndex].addPoint(points.get(i), dpVar1);
                        spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                        spectrums[specIndex].m_valueType = ElliDerivConstants.COS_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, null, 
					ElliDerivConstants.COS_LBL);
			Vector _desc8 = new Vector(1);
			_desc8.add(ElliDerivConstants.COS_LBL); 
			spectrums[specIndex].setSelectParam(_desc8);
			specIndex++;
		    }       
                    if(desc.contains(ElliDerivConstants.TAN_LBL)){
                        ElliVariable dpVar1 = new ElliVariable((ElliAngle)tanPsiList.get(i));
                        spectrums[specIndex].addPoint(points.get(i), dpVar1);
                        spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                        spectrums[specIndex].m_valueType = ElliDerivConstants.TAN_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.TAN_LBL, null);
			Vector _desc7 = new Vector(1);
			_desc7.add(ElliDerivConstants.TAN_LBL); 
			spectrums[specIndex].setSelectParam(_desc7);
			specIndex++;
		    }
		}

		// X and Y together make one point built from both lists, typed ELLIPS_LBL.
		if(desc.contains(ElliDerivConstants.X_LBL) && desc.contains(ElliDerivConstants.Y_LBL)){
                    ElliVariable dpVar0 = new ElliVariable(xList.get(i), yList.get(i));
                    spectrums[specIndex].addPoint(points.get(i), dpVar0);
                    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
                    spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.X_LBL, 
				    ElliDerivConstants.Y_LBL);
                    Vector _desc9 = new Vector(2);
		    _desc9.add(ElliDerivConstants.X_LBL); 
                    _desc9.add(ElliDerivConstants.Y_LBL); 
                    spectrums[specIndex].setSelectParam(_desc9);
		    specIndex++;
		}
                else{
		    if(desc.contains(ElliDerivConstants.X_LBL)){
			ElliVariable dpVar0 = new ElliVariable(xList.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar0);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.X_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.X_LBL, 
					null);
			Vector _desc10 = new Vector(1);
			_desc10.add(ElliDerivConstants.X_LBL); 
			spectrums[specIndex].setSelectParam(_desc10);
			specIndex++;
		    }
                    
		    if(desc.contains(ElliDerivConstants.Y_LBL)){
			ElliVariable dpVar0 = new ElliVariable(yList.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar0);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.Y_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.Y_LBL, 
					null);
			Vector _desc11 = new Vector(1);
			_desc11.add(ElliDerivConstants.Y_LBL); 
			spectrums[specIndex].setSelectParam(_desc11);
			specIndex++;
		    }
		}

		// For Rp, Rs, R, T, Ts and Tp there is one spectrum per column, each with its own value
		// type and sd key.
		if(desc.contains(ElliDerivConstants.RP_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(rpList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.RP_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.RP_LBL, 
				    null);
		    Vector _desc12 = new Vector(1);
		    _desc12.add(ElliDerivConstants.RP_LBL); 
		    spectrums[specIndex].setSelectParam(_desc12);
		    specIndex++;
		}

		if(desc.contains(ElliDerivConstants.RS_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(rsList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.RS_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.RS_LBL, 
				    null);
		    Vector _desc13 = new Vector(1);
		    _desc13.add(ElliDerivConstants.RS_LBL); 
		    spectrums[specIndex].setSelectParam(_desc13);
		    specIndex++;
		}

		// An NR column is built exactly like R. The spectrum is typed R_LBL, and its sd is read
		// under the R_LBL key.
		if(desc.contains(ElliDerivConstants.R_LBL) ||
		   desc.contains(ElliDerivConstants.NR_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(rList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    ParameterInter fixedValue = fixedValues.get(i);
		    spectrums[specIndex].setFixedVarValue(fixedValue);
		    spectrums[specIndex].m_valueType = ElliDerivConstants.R_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.R_LBL, 
				    null);
		    Vector _desc14 = new Vector(1);
		    _desc14.add(ElliDerivConstants.R_LBL); 
		    spectrums[specIndex].setSelectParam(_desc14);
		    specIndex++;
		}

		if(desc.contains(ElliDerivConstants.T_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(tList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    ParameterInter fixedValue = fixedValues.get(i);
		    spectrums[specIndex].setFixedVarValue(fixedValue);
		    spectrums[specIndex].m_valueType = ElliDerivConstants.T_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.T_LBL, 
				    null);
		    Vector _desc15 = new Vector(1);
		    _desc15.add(ElliDerivConstants.T_LBL); 
		    spectrums[specIndex].setSelectParam(_desc15);
		    specIndex++;
		}

		if(desc.contains(ElliDerivConstants.TS_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(tsList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.TS_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.TS_LBL, 
				    null);
		    Vector _desc16 = new Vector(1);
		    _desc16.add(ElliDerivConstants.TS_LBL); 
		    spectrums[specIndex].setSelectParam(_desc16);
		    specIndex++;
		}

		if(desc.contains(ElliDerivConstants.TP_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(tpList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.TP_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.TP_LBL, 
				    null);
		    Vector _desc17 = new Vector(1);
		    _desc17.add(ElliDerivConstants.TP_LBL); 
		    spectrums[specIndex].setSelectParam(_desc17);

		    specIndex++;
		}

		if(desc.contains(ElliDerivConstants.PHASE_RP_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(phaseRpList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.PHASE_RP_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.PHASE_RP_LBL, 
				    null);
		    // The phase label replaces the selection only when there is none, when it holds more
		    // or fewer than one entry, or when it already names this phase. A single different
		    // existing entry is kept.
		    Vector specTypes = spectrums[specIndex].getSelectParam();
		    if(specTypes == null || specTypes.size() != 1 || specTypes.contains(ElliDerivConstants.PHASE_RP_LBL)){
			Vector _desc18 = new Vector(1);
			_desc18.add(ElliDerivConstants.PHASE_RP_LBL); 
			spectrums[specIndex].setSelectParam(_desc18);
		    }
		    specIndex++;
		}
		if(desc.contains(ElliDerivConstants.PHASE_RS_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(phaseRsList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.PHASE_RS_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.PHASE_RS_LBL, 
				    null);
		    Vector specTypes = spectrums[specIndex].getSelectParam();
		    if(specTypes == null || specTypes.size() != 1 || specTypes.contains(ElliDerivConstants.PHASE_RS_LBL)){
			Vector _desc19 = new Vector(1);
			_desc19.add(ElliDerivConstants.PHASE_RS_LBL); 
			spectrums[specIndex].setSelectParam(_desc19);
		    }
		    specIndex++;
		}
		if(desc.contains(ElliDerivConstants.PHASE_TP_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(phaseTpList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.PHASE_TP_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.PHASE_TP_LBL, 
				    null);
		    Vector specTypes = spectrums[specIndex].getSelectParam();
		    if(specTypes == null || specTypes.size() != 1 || specTypes.contains(ElliDerivConstants.PHASE_TP_LBL)){
			Vector _desc20 = new Vector(1);
			_desc20.add(ElliDerivConstants.PHASE_TP_LBL); 
			spectrums[specIndex].setSelectParam(_desc20);
		    }
		    specIndex++;
		}
		if(desc.contains(ElliDerivConstants.PHASE_TS_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(phaseTsList.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.PHASE_TS_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.PHASE_TS_LBL, 
				    null);
		    Vector specTypes = spectrums[specIndex].getSelectParam();
		    if(specTypes == null || specTypes.size() != 1 || specTypes.contains(ElliDerivConstants.PHASE_TS_LBL)){
			Vector _desc21 = new Vector(1);
			_desc21.add(ElliDerivConstants.PHASE_TS_LBL); 
			spectrums[specIndex].setSelectParam(_desc21);
		    }
		    specIndex++;
		}

		// Transmission pairs mirror the reflection pairs above, with the same priority, and are
		// typed ELLIPS_T_LBL.
		if(desc.contains(ElliDerivConstants.DELTA_T_LBL) && desc.contains(ElliDerivConstants.PSI_T_LBL) ||
		   desc.contains(ElliDerivConstants.COS_T_LBL) && desc.contains(ElliDerivConstants.TAN_T_LBL) ||
		   desc.contains(ElliDerivConstants.COS_T_LBL) && desc.contains(ElliDerivConstants.PSI_T_LBL)  ||
		   desc.contains(ElliDerivConstants.DELTA_T_LBL) && desc.contains(ElliDerivConstants.TAN_T_LBL)){
		    if(desc.contains(ElliDerivConstants.DELTA_T_LBL) && desc.contains(ElliDerivConstants.PSI_T_LBL)){
			ElliVariable dpVar = new ElliVariable((deltaList_T.get(i)), psiList_T.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_T_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.DELTA_T_LBL, 
					ElliDerivConstants.PSI_T_LBL);
			Vector _desc3 = new Vector(2);
                    _desc3.addElement(ElliDerivConstants.DELTA_T_LBL); 
			_desc3.add(ElliDerivConstants.PSI_T_LBL); 
			spectrums[specIndex].setSelectParam(_desc3);
			specIndex++;
		    }
		    else if(desc.contains(ElliDerivConstants.COS_T_LBL) && desc.contains(ElliDerivConstants.TAN_T_LBL)){
			ElliVariable dpVar0 = new ElliVariable((cosDeltaList_T.get(i)), tanPsiList_T.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar0);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_T_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.COS_T_LBL, 
					ElliDerivConstants.TAN_T_LBL);
			Vector _desc4 = new Vector(2);
			_desc4.add(ElliDerivConstants.COS_T_LBL); 
			_desc4.add(ElliDerivConstants.TAN_T_LBL); 
			spectrums[specIndex].setSelectParam(_desc4);
			specIndex++;
		    }
		    else if(desc.contains(ElliDerivConstants.COS_T_LBL) && desc.contains(ElliDerivConstants.PSI_T_LBL)){
			ElliVariable dpVar0 = new ElliVariable((cosDeltaList_T.get(i)), psiList_T.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar0);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_T_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.COS_T_LBL, 
					ElliDerivConstants.PSI_T_LBL);
			Vector _desc5 = new Vector(2);
			_desc5.add(ElliDerivConstants.COS_T_LBL); 
			_desc5.add(ElliDerivConstants.PSI_T_LBL); 
			spectrums[specIndex].setSelectParam(_desc5);
			specIndex++;
		    }
		    else if(desc.contains(ElliDerivConstants.DELTA_T_LBL) && desc.contains(ElliDerivConstants.TAN_T_LBL)){
			ElliVariable dpVar0 = new ElliVariable(deltaList_T.get(i), tanPsiList_T.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar0);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.ELLIPS_T_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.DELTA_T_LBL,
					ElliDerivConstants.TAN_T_LBL);
			Vector _desc6 = new Vector(2);
			_desc6.add(ElliDerivConstants.DELTA_T_LBL); 
			_desc6.add(ElliDerivConstants.TAN_T_LBL); 
			spectrums[specIndex].setSelectParam(_desc6);
			specIndex++;
		    }
		}
		else {
		    // Lone transmission angles use the same keep-or-replace rule for their selection as
		    // the phase columns.
		    if(desc.contains(ElliDerivConstants.DELTA_T_LBL)){
			ElliVariable dpVar0 = new ElliVariable(deltaList_T.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar0);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.DELTA_T_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.DELTA_T_LBL, 
					null);
			Vector specTypes = spectrums[specIndex].getSelectParam();
			if(specTypes == null || specTypes.size() != 1 || specTypes.contains(ElliDerivConstants.DELTA_T_LBL)){
			    Vector _desc7 = new Vector(1);
			    _desc7.add(ElliDerivConstants.DELTA_T_LBL); 
			    spectrums[specIndex].setSelectParam(_desc7);
			}
			specIndex++ ;
		    }
		    if(desc.contains(ElliDerivConstants.PSI_T_LBL)){
			ElliVariable dpVar0 = new ElliVariable(psiList_T.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar0);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.PSI_T_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.PSI_T_LBL, 
					null);
			Vector specTypes = spectrums[specIndex].getSelectParam();
			if(specTypes == null || specTypes.size() != 1 || specTypes.contains(ElliDerivConstants.PSI_T_LBL)){
			    Vector _desc8 = new Vector(1);
			    _desc8.add(ElliDerivConstants.PSI_T_LBL); 
			    spectrums[specIndex].setSelectParam(_desc8);
			}
			specIndex++;
		    }
		    if(desc.contains(ElliDerivConstants.COS_T_LBL)){
			ElliVariable dpVar1 = new ElliVariable(cosDeltaList_T.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar1);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.COS_T_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.COS_T_LBL, 
					null);
			Vector specTypes = spectrums[specIndex].getSelectParam();
			if(specTypes == null || specTypes.size() != 1 || specTypes.contains(ElliDerivConstants.COS_T_LBL)){
			    Vector _desc9 = new Vector(1);
			    _desc9.add(ElliDerivConstants.COS_T_LBL); 
			    spectrums[specIndex].setSelectParam(_desc9);
			}
			specIndex++;
		    }     
		    if(desc.contains(ElliDerivConstants.TAN_T_LBL)){
			ElliVariable dpVar1 = new ElliVariable(tanPsiList_T.get(i));
			spectrums[specIndex].addPoint(points.get(i), dpVar1);
			spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
			spectrums[specIndex].m_valueType = ElliDerivConstants.TAN_T_LBL; 
			spectrums[specIndex].setID("simul");
			if(sdValues != null)
			    setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.TAN_T_LBL, 
					null);
			Vector specTypes = spectrums[specIndex].getSelectParam();
			if(specTypes == null || specTypes.size() != 1 || specTypes.contains(ElliDerivConstants.TAN_T_LBL)){
			    Vector _desc9 = new Vector(1);
			    _desc9.add(ElliDerivConstants.TAN_T_LBL); 
			    spectrums[specIndex].setSelectParam(_desc9);
			}
			specIndex++;
		    }
		}

		// X_T and Y_T each get their own spectrum. Unlike the reflection X and Y, the two are
		// never combined into one.
		if(desc.contains(ElliDerivConstants.X_T_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(xList_T.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.X_T_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.X_T_LBL, 
				    null);
		    Vector _desc4 = new Vector(1);
		    _desc4.add(ElliDerivConstants.X_T_LBL); 
		    spectrums[specIndex].setSelectParam(_desc4);
		    specIndex++;
		}
                
		// As the last spectrum in the walk, Y_T needs no specIndex step afterwards.
		if(desc.contains(ElliDerivConstants.Y_T_LBL)){
		    ElliVariable dpVar0 = new ElliVariable(yList_T.get(i));
		    spectrums[specIndex].addPoint(points.get(i), dpVar0);
		    spectrums[specIndex].setFixedVarValue(fixedValues.get(i));
		    spectrums[specIndex].m_valueType = ElliDerivConstants.Y_T_LBL; 
		    spectrums[specIndex].setID("simul");
		    if(sdValues != null)
			setSdValues(sdValues, spectrums[specIndex], i, ElliDerivConstants.Y_T_LBL, 
				    null);
		    Vector _desc11 = new Vector(1);
		    _desc11.add(ElliDerivConstants.Y_T_LBL); 
		    spectrums[specIndex].setSelectParam(_desc11);
		}
	    }
	    // Header attributes go to the first spectrum only. Any failure, a malformed Location
	    // included, is shown as a warning and logged, and the spectra are still returned.
	    if(line != null){
		try{
		    setAttributes(line, spectrums[0]);
		}
		catch(Exception e){
		    String param[] = new String[3];
		    param[0] = "Problem parsing attributes of the spectra";
		    param[1] = "Comments, date, etc. may not appear properly";
		    param[2] = "This problem is ignored";
		    Handler.instance().popMessage(param, "Comments problem", "warning");
		    logger.warn("Problem with attributes", e);
		}
	    }
	    // Only the first spectrum is converted. It is replaced by whatever convertToAbsolute
	    // returns.
	    if(filmStackName != null)
		spectrums[0] = convertToAbsolute(spectrums[0], filmStackName);
            return spectrums;
    }

    /**
     * Looks the film stack up by name under "Filmstack" in DbManager and converts the spectrum
     * with it. If the name is unknown or the conversion throws, the given spectrum is returned
     * unchanged and the error is logged.
     */
    private static ElliSpectrum convertToAbsolute(ElliSpectrum spec, String filmStackName){
	try{
	    if(DbManager.instance().containsItem("Filmstack", filmStackName)){
		FilmStack filmStack = (FilmStack)DbManager.instance().getItem("Filmstack", filmStackName);
		spec = MeasurementConverter.convert(spec, filmStack);
	    }
	}
	catch(Exception e){
	    logger.error("Problem converting to absolute value", e);
	}
	return spec;
    }

    /**
     * Creates an instance by reflection from a fully qualified class name, such as the package
     * prefix followed by desc.get(0). The class needs a no-argument constructor it can reach, and
     * it must implement ParameterInter.
     */
    private static ParameterInter createParameter(String classDescriptor){
	try{
	    Class varClass = Class.forName(classDescriptor);
	    ParameterInter var = (ParameterInter)varClass.newInstance();
	    return var;
	}
	catch(ClassNotFoundException e){
	    System.out.println("ClassNotFoundException");
	    // The three reflection exceptions are turned into FileParsingException. It is unchecked,
	    // and neither parseSpectra nor parseMesFile catches it, so it ends the whole parse.
	    throw new FileParsingException("LordaNo mes file::Wrong name of a variable in description String", 
					   "TFMesFileParser::createVariable");
	}
	catch(IllegalAccessException e){
	    throw new FileParsingException("LordaNo mes file:IllegalAccessException", 
					   "TFMesFileParser::createVariable");
	}
	catch(InstantiationException e){
	    System.out.println("InstantiationException");
	    throw new FileParsingException("LordaNo mes file:InstantiationException", 
					   "TFMesFileParser::createVariable");
	}
    }


}
