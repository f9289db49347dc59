/*
 * Splits a flat list of calculated ElliPt points into per-spectrum ElliSpectrum objects, and pairs
 * each one with the selected raw spectrum it was calculated for. The constructor first calls
 * countSpectra to count the selected raw spectra in each of 14 categories and allocates one list
 * per spectrum. distributePoints then walks the calculated points in order and fills those lists.
 * A last pass over rawData, in the same order, wraps each list in a new spectrum and stores
 * calculated/raw pairs in one of three output arrays: ellipsometry-like, reflectance-like or
 * transmission-like. All the work happens in the constructor, and the getters only hand back the
 * results.
 */
package lordano.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;

public class ResultsData {

    /**
     * Used only by countSpectra, to report a selected spectrum whose value type matches no
     * category.
     */
    private static Category logger = Category.getInstance("lordano.utils.ResultsData");


    /**
     * Holds pairs for categories 0, 2, 3 and 6 to 10, with each calculated spectrum at an even
     * index and its raw spectrum at the next odd index; stays null when none of those categories
     * has a selected spectrum.
     */
    private ElliSpectrum[] elliData = null;
    /**
     * Same pair layout for categories 1, 4 and 5; null when no reflectance-group spectrum is
     * selected.
     */
    private ElliSpectrum[] refData = null;
    /**
     * Same pair layout for categories 11, 12 and 13; null when no transmission-group spectrum is
     * selected.
     */
    private ElliSpectrum[] transData = null;

    /**
     * Constructor
     * @param CalcPoints List of calculated points.
     * @param rawData Array of associated raw data objects.
     */
    public ResultsData(List CalcPoints, ElliSpectrum[] rawData) {

        // [0] = Ellipsometry
        // [1] = Reflectance
        // [2] = Delta
        // [3] = Psi
        // [4] = Rp
        // [5] = Rs
        // [6] = X
        // [7] = Y
        // [8] = Phase (reflection/transmission)
        // [9] = Delta (transmission)
        // [10] = Psi (transmission)
        // [11] = Transmission
        // [12] = Tp
        // [13] = Ts

        List[] xyData = null;
        // Each of these stays null when its category has no selected spectrum; the later passes
        // only index one after seeing a spectrum of the matching type.
        List[] deltaData = null;
        List[] psiData = null;
        List[] reflectanceData = null;
        List[] rpData = null;
        List[] rsData = null;
        List[] xData = null;
        List[] yData = null;
        List[] phaseData = null;
        List[] deltaTData = null;
        List[] psiTData = null;
        List[] transmissionData = null;
        List[] tpData = null;
        List[] tsData = null;

        // pointnums[c] is the number of selected spectra in category c, using the index scheme
        // listed above, so every later per-category array is sized from it.
        int[] pointnums = countSpectra(rawData);
        // Used only as the starting capacity of each list, so rawData must hold at least one
        // spectrum; a list can still grow past it, for example an ellipsometry list that receives
        // two points per selected sample.
        int numRawPoints = rawData[0].getSize();

        // List k of a category will hold the calculated points for the k-th selected spectrum of
        // that category, counted in rawData order; the constructor loop below relies on that same
        // numbering.
        if (pointnums[0] != 0) {xyData = new ArrayList[pointnums[0]]; allocateLists(xyData, numRawPoints, pointnums[0]);}
        if (pointnums[2] != 0) {deltaData = new ArrayList[pointnums[2]]; allocateLists(deltaData, numRawPoints, pointnums[2]);}
        if (pointnums[3] != 0) {psiData = new ArrayList[pointnums[3]]; allocateLists(psiData, numRawPoints, pointnums[3]);}

        if (pointnums[1] != 0) {reflectanceData = new ArrayList[pointnums[1]]; allocateLists(reflectanceData, numRawPoints, pointnums[1]);}

        if (pointnums[4] != 0) {rpData = new ArrayList[pointnums[4]]; allocateLists(rpData, numRawPoints, pointnums[4]);}
        if (pointnums[5] != 0) {rsData = new ArrayList[pointnums[5]]; allocateLists(rsData, numRawPoints, pointnums[5]);}
        if (pointnums[6] != 0) {xData = new ArrayList[pointnums[6]]; allocateLists(xData, numRawPoints, pointnums[6]);}

        if (pointnums[7] != 0) {yData = new ArrayList[pointnums[7]]; allocateLists(yData, numRawPoints, pointnums[7]); }
        if (pointnums[8] != 0) {phaseData = new ArrayList[pointnums[8]]; allocateLists(phaseData, numRawPoints, pointnums[8]);}
        if (pointnums[9] != 0) {deltaTData = new ArrayList[pointnums[9]]; allocateLists(deltaTData, numRawPoints, pointnums[9]);}

        if (pointnums[10] != 0) {psiTData = new ArrayList[pointnums[10]]; allocateLists(psiTData, numRawPoints, pointnums[10]);}
        if (pointnums[11] != 0) {transmissionData = new ArrayList[pointnums[11]]; allocateLists(transmissionData, numRawPoints, pointnums[11]);}
        if (pointnums[12] != 0) {tpData = new ArrayList[pointnums[12]]; allocateLists(tpData, numRawPoints, pointnums[12]);}

        if (pointnums[13] != 0) {tsData = new ArrayList[pointnums[13]]; allocateLists(tsData, numRawPoints, pointnums[13]);}

        //these loops separate the points in CalcPoints by type so they can be added to the correct ElliSpectrum array (refData, transData, or elliData)
        distributePoints(rawData, CalcPoints, xyData, deltaData, psiData, xData, yData, reflectanceData, rpData, rsData,
                phaseData, deltaTData, psiTData, transmissionData, tpData, tsData);

        //array sizes for the individual data groups
        int ellipsometryPoints =    pointnums[0] + pointnums[2] + pointnums[3] + pointnums[6] + pointnums[7] +
                                    pointnums[8] + pointnums[9] + pointnums[10];
        // Example: two selected Rp spectra and one Reflectance spectrum give pointnums[4] = 2,
        // pointnums[1] = 1 and pointnums[5] = 0, so refPoints = 3.
        int refPoints = pointnums[1] + pointnums[4] + pointnums[5];
        int transmissionPoints = pointnums[11] + pointnums[12] + pointnums[13];
        //allocate the arrays

        if (ellipsometryPoints != 0) {elliData = new ElliSpectrum[2 * ellipsometryPoints];}
        // Sized at twice the spectrum count because each selected spectrum fills two slots, its
        // calculated spectrum and then the raw one; with refPoints = 3 this gives 6 slots.
        if (refPoints != 0) {refData = new ElliSpectrum[2 * refPoints];}
        if (transmissionPoints != 0) {transData = new ElliSpectrum[2 * transmissionPoints];}



                                                    //fill the arrays with individual ElliData objects made from the separated calculated points
        int idx = 0;                                //keeps track of how many ElliData sets have been added to the elliData array
        int idxx = 0;                               //keeps track of how many ElliData sets have been added to the refData array
        int idxxx = 0;                              //keeps track of how many ElliData sets have been added to the transData array

        int[] counts;                               //keeps track of how many lists have been used in each type
        Arrays.fill(counts = new int[14],0);

        // Walks rawData in the same order as countSpectra and distributePoints, so counts[c] here
        // reaches list k of a category exactly when the k-th selected spectrum of that category
        // comes up.
        int spectralen = rawData.length;
        for (int i = 0; i < spectralen; i++) {
            if (rawData[i].isSelectedSpectrum()) {
                ElliSpectrum singleData = null;
                // The ellipsometry name is compared ignoring case, while ELLIPS_T_LBL must match
                // exactly; both share category 0, as they do in countSpectra and distributePoints.
                if ((rawData[i].m_valueType.equalsIgnoreCase("Ellipsometry") || rawData[i].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL))) {
                    // The new calculated spectrum takes its points from the list filled by
                    // distributePoints, and copies value type, type and fixed variable type and
                    // value from its raw partner so the two describe the same measurement.
                    singleData = new ElliSpectrum(xyData[counts[0]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[0] = counts[0] + 1;
                    // The calculated spectrum goes in first and the raw one second, which gives
                    // the even/odd pair layout that readers of getElliData can rely on.
                    elliData[idx] = singleData; idx++;
                    elliData[idx] = rawData[i]; idx++;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Reflectance")) {            //check the type of data
                    // Reflectance-group spectra use idxx and refData, not idx, so each output
                    // array is filled densely from index 0.
                    singleData = new ElliSpectrum(reflectanceData[counts[1]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[1] = counts[1] + 1;
                    refData[idxx] = singleData; idxx++;
                    refData[idxx] = rawData[i]; idxx++;
                }                                                      //set the calculated data to their array
                else if(rawData[i].m_valueType.equalsIgnoreCase(ElliDerivConstants.T_LBL)) {
                    // Transmission-group spectra use their own cursor idxxx into transData, in the
                    // same way as the reflectance group.
                    singleData = new ElliSpectrum(transmissionData[counts[11]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[11] = counts[11] + 1;
                    transData[idxxx] = singleData; idxxx++;
                    transData[idxxx] = rawData[i]; idxxx++;

                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Delta")) {
                    singleData = new ElliSpectrum(deltaData[counts[2]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[2] = counts[2] + 1;
                    elliData[idx] = singleData; idx++;
                    elliData[idx] = rawData[i]; idx++;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Psi")) {
                    singleData = new ElliSpectrum(psiData[counts[3]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[3] = counts[3] + 1;
                    elliData[idx] = singleData; idx++;
                    elliData[idx] = rawData[i]; idx++;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Rp")) {
                    singleData = new ElliSpectrum(rpData[counts[4]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[4] = counts[4] + 1;
                    refData[idxx] = singleData; idxx++;
                    refData[idxx] = rawData[i]; idxx++;
                }
                else if(rawData[i].m_valueType.equalsIgnoreCase(ElliDerivConstants.TP_LBL)) {
                    singleData = new ElliSpectrum(tpData[counts[12]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[12] = counts[12] + 1;
                    transData[idxxx] = singleData; idxxx++;
                    transData[idxxx] = rawData[i]; idxxx++;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Rs")) {
                    singleData = new ElliSpectrum(rsData[counts[5]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[5] = counts[5] + 1;
                    refData[idxx] = singleData; idxx++;
                    refData[idxx] = rawData[i]; idxx++;
                }
                else if(rawData[i].m_valueType.equalsIgnoreCase(ElliDerivConstants.TS_LBL)) {
                    singleData = new ElliSpectrum(tsData[counts[13]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[13] = counts[13] + 1;
                    transData[idxxx] = singleData; idxxx++;
                    transData[idxxx] = rawData[i]; idxxx++;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("XY")) {
                    // XY spectra are split by the isX flag of their first value object, which is
                    // the same test countSpectra uses, so the number of xData and yData lists
                    // allocated matches how many are taken here.
                    if (((ElliVariable)rawData[i].getValueObject(0)).isX) {
                        singleData = new ElliSpectrum(xData[counts[6]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                        counts[6] = counts[6] + 1;
                        elliData[idx] = singleData; idx++;
                        elliData[idx] = rawData[i]; idx++;
                    }
                    else {
                        singleData = new ElliSpectrum(yData[counts[7]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                        counts[7] = counts[7] + 1;
                        elliData[idx] = singleData; idx++;
                        elliData[idx] = rawData[i]; idx++;
                    }
                }
                else if(rawData[i].m_valueType.equals(ElliDerivConstants.PHASE_RP_LBL) ||
                        rawData[i].m_valueType.equals(ElliDerivConstants.PHASE_RS_LBL) ||
                        rawData[i].m_valueType.equals(ElliDerivConstants.PHASE_TP_LBL) ||
                        rawData[i].m_valueType.equals(ElliDerivConstants.PHASE_TS_LBL)) {
                    // Any of the four phase labels uses category 8, so phase lists are taken in
                    // rawData order whichever phase label a spectrum has.
                    singleData = new ElliSpectrum(phaseData[counts[8]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[8] = counts[8] + 1;
                    elliData[idx] = singleData; idx++;
                    elliData[idx] = rawData[i]; idx++;
                }
                else if(rawData[i].m_valueType.equalsIgnoreCase(ElliDerivConstants.X_LBL)) {
                    // Spectra labelled X_LBL share counts[6] with XY spectra flagged as X, so the
                    // two kinds take xData lists from one sequence in rawData order.
                    singleData = new ElliSpectrum(xData[counts[6]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[6] = counts[6] + 1;
                    elliData[idx] = singleData; idx++;
                    elliData[idx] = rawData[i]; idx++;
                }
                else if(rawData[i].m_valueType.equalsIgnoreCase(ElliDerivConstants.Y_LBL)) {
                    // Y_LBL spectra likewise share counts[7] and the yData lists with XY spectra
                    // not flagged as X.
                    singleData = new ElliSpectrum(yData[counts[7]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[7] = counts[7] + 1;
                    elliData[idx] = singleData; idx++;
                    elliData[idx] = rawData[i]; idx++;
                }
                else if(rawData[i].m_valueType.equals(ElliDerivConstants.DELTA_T_LBL)) {
                    singleData = new ElliSpectrum(deltaTData[counts[9]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[9] = counts[9] + 1;
                    elliData[idx] = singleData; idx++;
                    elliData[idx] = rawData[i]; idx++;
                }
                else if(rawData[i].m_valueType.equals(ElliDerivConstants.PSI_T_LBL)) {
                    singleData = new ElliSpectrum(psiTData[counts[10]], rawData[i].m_valueType, rawData[i].m_type, rawData[i].getFixedVarType(), rawData[i].getFixedVarValue());
                    counts[10] = counts[10] + 1;
                    elliData[idx] = singleData; idx++;
                    elliData[idx] = rawData[i]; idx++;
                }
                // The "calc" ID marks the generated half of each pair, and the copied name and
                // selection parameter keep it matched to its raw spectrum.
                singleData.setID("calc");
                singleData.setName(rawData[i].getName());
                singleData.setSelectParam(rawData[i].getSelectParam());
            }
        }
    }

    /**
     * this loops through the number of selected spectra of each type to keep track of what array gets what data
     * @param rawData original data spectra
     */
    private static int[] countSpectra(ElliSpectrum[] rawData) {

        // Indexed with the same 14-category scheme the constructor lists, so the returned array
        // can be used directly as pointnums.
        int[] counts;                               //keeps track of how many lists have been used in each type
        Arrays.fill(counts = new int[14],0);
        int pointlens = rawData.length;



        // Only selected spectra are counted, so a deselected spectrum gets no list here and no
        // slot in any output array.
        for (int i = 0; i < pointlens; i++) {
            if (rawData[i].isSelectedSpectrum()) {
                // This if/else chain and the one in the constructor must put each value type in
                // the same category; otherwise the constructor would index a list that was never
                // allocated.
                if (rawData[i].m_valueType.equalsIgnoreCase("Ellipsometry") || rawData[i].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)) {
                    counts[0] = counts[0] + 1;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Reflectance")) {
                    counts[1] = counts[1] + 1;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Delta")) {
                    counts[2] = counts[2] + 1;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Psi")) {
                    counts[3] = counts[3] + 1;
                }
                else if (rawData[i].m_valueType.equals(ElliDerivConstants.DELTA_T_LBL)) {
                    counts[9] = counts[9] + 1;
                }
                else if (rawData[i].m_valueType.equals(ElliDerivConstants.PSI_T_LBL)) {
                    counts[10] = counts[10] + 1;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Rp")) {
                    counts[4] = counts[4] + 1;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("Rs")) {
                    counts[5] = counts[5] + 1;
                }
                else if (rawData[i].m_valueType.equalsIgnoreCase("XY")) {
                    // The first value object of an XY spectrum is cast to ElliVariable, and its
                    // isX flag decides between category 6 and category 7.
                    if (((ElliVariable)rawData[i].getValueObject(0)).isX) {
                        counts[6] = counts[6] + 1;
                    } else {
                        counts[7] = counts[7] + 1;
                    }
                }
                else if (rawData[i].m_valueType.equals(ElliDerivConstants.X_LBL)) {
                    counts[6] = counts[6] + 1;
                }
                else if (rawData[i].m_valueType.equals(ElliDerivConstants.Y_LBL)) {
                    counts[7] = counts[7] + 1;
                }
                else if (rawData[i].m_valueType.equals(ElliDerivConstants.PHASE_RP_LBL) ||
                        rawData[i].m_valueType.equals(ElliDerivConstants.PHASE_RS_LBL) ||
                        rawData[i].m_valueType.equals(ElliDerivConstants.PHASE_TP_LBL) ||
                        rawData[i].m_valueType.equals(ElliDerivConstants.PHASE_TS_LBL)) {
                    counts[8] = counts[8] + 1;
                }
                else if (ElliDerivConstants.parameterOfType(rawData[i].m_valueType, ElliDerivConstants.TRANSMISSION)) {
                   if (rawData[i].m_valueType.equals(ElliDerivConstants.T_LBL)) {
                       counts[11] = counts[11] + 1;
                   }
                   else if (rawData[i].m_valueType.equals(ElliDerivConstants.TP_LBL)) {
                       counts[12] = counts[12] + 1;
                   }
                   else if (rawData[i].m_valueType.equals(ElliDerivConstants.TS_LBL)) {
                       counts[13] = counts[13] + 1;
                   }

                }
                else {
                    // The spectrum is left uncounted, so no list or output slot is reserved for
                    // it.
                    logger.error("Problem matching spectra type: " + rawData[i].m_valueType);
                }
            }
        }

        // Example: selected spectra of types Psi, Psi and Rp give counts[3] = 2, counts[4] = 1 and
        // 0 for every other index.
        return counts;
    }

    /**
     * It fills the given list of arrays with lists.
     * @param distributedPoints the array to fill
     * @param arraySize initial capacity of each list
     * @param numArrays number of lists to create
     */
    private static void allocateLists(List[] distributedPoints, int arraySize, int numArrays) {
        // Only the first numArrays slots are filled; the callers size the array to exactly
        // numArrays, so every slot ends up with an empty list.
        for (int i = 0; i < numArrays; i++) {
            distributedPoints[i] = new ArrayList(arraySize);
        }
    }

    /**
     * Separate the calculated points into arrays by the type of point.
     * @param rawData the original data spectra
     * @param CalcPoints the calculated data points
     * @param xyData a separated array for ellipsometry points
     * @param deltaData a separated array for Delta points
     * @param psiData a separated array for Psi points
     * @param xData a separated array for X points
     * @param yData a separated array for Y points
     * @param reflectanceData a separated array for reflectance points
     * @param rpData a separated array for Rp points
     * @param rsData a separated array for Rs points
     * @param phaseData a separated array for phase points
     * @param deltaTData
     * @param psiTData
     * @param transmissionData a separated array for transmission points
     * @param tpData a separated array for Tp points
     * @param tsData a separated array for Ts points
     */
    private static void distributePoints(ElliSpectrum[] rawData,
                                         List CalcPoints,
                                         List[] xyData,
                                         List[] deltaData,
                                         List[] psiData,
                                         List[] xData,
                                         List[] yData,
                                         List[] reflectanceData,
                                         List[] rpData,
                                         List[] rsData,
                                         List[] phaseData,
                                         List[] deltaTData,
                                         List[] psiTData,
                                         List[] transmissionData,
                                         List[] tpData,
                                         List[] tsData )
    {
        // counts[c] is the index of the list currently being filled in category c; it moves on
        // only when a spectrum of that category is complete.
        int[] counts = new int[14];
        int pointsAdded = 0;                                                    //keeps track of how may points have been added to the current arrray
        Arrays.fill(counts, 0);
        // Target point count for spectrum j; the while loop below resets it to the first selected
        // spectrum if rawData[0] is deselected.
        int pointsToComplete = rawData[0].getSelectedSize();                    //number of selected points in the current spectrum
        // j always points at the raw spectrum whose calculated points are arriving, so CalcPoints
        // must list points spectrum by spectrum in rawData order, with each spectrum's points in
        // one run.
        int j = 0;                                                              //keeps track of what spectrum is being used in rawData
        int dataLength = CalcPoints.size();                                     //number of points in the calculated data
        // Each calculated point is read exactly once; a point whose unit matches none of the
        // branches below is dropped without counting toward pointsAdded.
        for (int i = 0; i < dataLength; i++) {                                  //as long as there are points not yet added, continue adding
            ElliPt point = (ElliPt)CalcPoints.get(i);
            // Skips deselected spectra between the current one and the next selected one; the j <
            // length-1 bound keeps j inside rawData even when the trailing spectra are all
            // deselected.
            while (!rawData[j].isSelectedSpectrum() && j < rawData.length-1) {   //ignore deselected data
                j++;
                pointsToComplete = rawData[j].getSelectedSize();
            }
            // Only the ellipsometry category is picked from the spectrum's value type; every other
            // category below is picked from the point's own unit value.
            if (rawData[j].m_valueType.equalsIgnoreCase("Ellipsometry") || rawData[j].m_valueType.equals(ElliDerivConstants.ELLIPS_T_LBL)) {
                xyData[counts[0]].add(point);                                   //add the point to its appropriate array
                pointsAdded++;
                // Ellipsometry spectra contribute two calculated points per selected sample, so a
                // spectrum with 4 selected points is complete after 8 points; the spectrum cursor
                // then moves to the next spectrum.
                if (pointsAdded == 2* pointsToComplete && j < rawData.length-1) { //keep track of when a spectrum has been completely found
                    counts[0] = counts[0] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 3 || point.getUnit() == 5) {
                deltaData[counts[2]].add(point);
                pointsAdded++;
                // Example: rawData holds a Psi spectrum with 3 selected points followed by a Delta
                // spectrum with 2. After three psi points pointsAdded reaches 3 and j is 0, so j
                // moves to 1 and the target becomes 2. Because j is then the last index, the delta
                // points never trigger another move, and any extra points stay in the same list.
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[2] = counts[2] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 6 || point.getUnit() == 4) {
                psiData[counts[3]].add(point);
                pointsAdded++;
                // Same completion rule as for delta, applied to points with unit 6 or 4.
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[3] = counts[3] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 0) {
                // Unit 0 points go to the reflectance list for the current spectrum; completion
                // works as in the branches above.
                reflectanceData[counts[1]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[1] = counts[1] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 11) {
                // Unit 11 points go to the transmission list; this is the list the constructor
                // takes when it meets a T_LBL spectrum.
                transmissionData[counts[11]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[11] = counts[11] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 1) {
                // Unit 1 points fill rpData and unit 12 points (below) fill tpData, each with the
                // same completion test.
                rpData[counts[4]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[4] = counts[4] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 12) {
                tpData[counts[12]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[12] = counts[12] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 2) {
                // Unit 2 points fill rsData and unit 13 points (below) fill tsData.
                rsData[counts[5]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[5] = counts[5] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 13) {
                tsData[counts[13]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[13] = counts[13] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 7) {
                // Unit 7 points fill xData and unit 8 points (below) fill yData; both XY and
                // X_LBL/Y_LBL spectra take these lists in the constructor.
                xData[counts[6]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[6] = counts[6] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 8) {
                yData[counts[7]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[7] = counts[7] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            // phase variables for reflection/transmission
            else if (point.getUnit() == 9 ||
                     point.getUnit() == 10 ||
                     point.getUnit() == 14 ||
                     point.getUnit() == 15) {
                // Points with any of the four units 9, 10, 14 and 15 share the phase lists,
                // matching the four phase labels that share category 8.
                phaseData[counts[8]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[8] = counts[8] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 16) {
                // Unit 16 points fill the deltaTData lists, and unit 17 points (below) fill the
                // psiTData lists, which the constructor matches with DELTA_T_LBL and PSI_T_LBL
                // spectra.
                deltaTData[counts[9]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[9] = counts[9] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
            else if (point.getUnit() == 17) {
                psiTData[counts[10]].add(point);
                pointsAdded++;
                if (pointsAdded == pointsToComplete && j < rawData.length-1) {
                    counts[10] = counts[10] + 1;
                    j++;
                    pointsAdded = 0;
                    pointsToComplete = rawData[j].getSelectedSize();
                }
            }
        }
    }

    /**
     * Returns the internal array itself; null when no reflectance-group spectrum was selected,
     * otherwise calculated/raw pairs at even/odd indices.
     */
    public ElliSpectrum[] getRefData() {
        return refData;
    }

    /**
     * Returns the internal array itself; null when no transmission-group spectrum was selected.
     */
    public ElliSpectrum[] getTransData() {
        return transData;
    }

    /**
     * Returns the internal array itself; null when no ellipsometry-group spectrum was selected.
     */
    public ElliSpectrum[] getElliData() { return elliData; }
}
