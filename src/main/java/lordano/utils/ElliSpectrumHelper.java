/*
 * Groups measured ellipsometry points into spectra and joins spectra whose variable ranges touch
 * or overlap. An instance works in two passes: the first fills the units field with each distinct
 * unit in first-seen order, and the second puts each point into the bucket at its unit's index.
 * Each bucket then becomes one spectrum, labelled by the type of its first point. The static array
 * merges fold the input into its first element and append any spectrum that cannot be joined. For
 * overlapping pairs, findOverlapIndices picks the joining point where the selected parameters of
 * the two spectra differ least, and the passed-in spectra are range-limited before the left one is
 * cloned and joined.
 */
package lordano.utils;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.VariableInter;
import lordano.core.Store.DbManager;
import lordano.core.Store.MeasurementData;

/**
  * This class provides utility functions for ElliSpectrum class
  */
public class ElliSpectrumHelper {
  private static Category logger = Category.getInstance("lordano.utils.ElliSpectrumHelper");
  /**
   * Points to group, held as given; collectSpectrum only reads them.
   */
  private ElliPt[] points;
  /**
   * Distinct units in first-seen order, null until collectSpectrum runs; a unit's position here is
   * also the position of its spectrum in the result.
   */
  private int[] units;

  /**
   * Creates a helper for the given points
   */
  public ElliSpectrumHelper(ElliPt[] points) {
    this.points = points;
    this.units = null;
  }

  /**
   * Collect spectrum from series of ElliData points.
   */
  public ElliSpectrum[] collectSpectrum() {
    // Starts null and grows by one spectrum per bucket; ArrayUtils.add returns a new, longer array
    // on each call.
    ElliSpectrum[] specArr = null;

    int unit = 0;
    for(int i = 0; i < points.length; i++) {
      unit = points[i].getUnit();
          // Before the first point units is null, so the null test adds that unit without a
          // lookup; a result of -1 from containsInteger means the unit is not yet listed, e.g.
          // units 2, 5, 2 give units {2, 5}.
          if(units == null || UtilsLeo.containsInteger(units, unit) == -1) {
            units = ArrayUtils.add(units, unit);
          }
    }

    // One empty bucket per unit, so ArrayUtils.add can append to each one; with units {2, 5} and
    // point units 2, 5, 2, bucket 0 gets points 0 and 2 and bucket 1 gets point 1.
    ElliPt[][] data = new ElliPt[units.length][0];

    int index;
    for(int i = 0; i < points.length; i++) {
      index = UtilsLeo.containsInteger(units, points[i].getUnit());
      if(index != -1) {
        data[index] = (ElliPt[]) ArrayUtils.add(data[index], points[i]);
      }
    }

    //now convert data points to ElliSpectrum data type
    ElliSpectrum spec = null;

    String xLabel = "Wavelength";
    String yLabel = "Angle";
    String type = null;
    ParameterInter yParam = null;
    int k = 0;

    for(int i = 0; i < data.length; i++) {
      // A unit enters units only from a point, so every bucket holds at least one point; that
      // first point gives the type and the default y parameter, its angle.
      type = ElliDerivConstants.convertElliPtTypeToLabel(data[i][0]);
      xLabel = "Wavelength";
      yLabel = "Angle";
      yParam = data[i][0].getAngle();

      //Swap the axes when the angle varies between the points
      if(!(data[i].length == 1) && !(data[i][1].getAngle().equals(data[i][0].getAngle()))) {
        // Only the first two points are compared, and a one-point bucket skips the comparison and
        // keeps the angle; when the angles differ, the first point's wavelength becomes the fixed
        // parameter and the axis labels swap.
        yParam = data[i][0].getWavelength();
        xLabel = "Angle";
        yLabel = "Wavelength";
      }

      // The bucket's points are copied in order into the Vector the spectrum is built from.
      Vector v = new Vector(data[i].length);

       for( k = 0 ; k < data[i].length; k++){
        v.add(data[i][k]);
      }

      spec = new ElliSpectrum(v, type, xLabel, yLabel, yParam);
      // Only the spectrum's own type is selected, and findOverlapIndices later reads this list to
      // choose which values to compare.
      Vector selectParam = new Vector(1);
      selectParam.add(type);
      spec.setSelectParam(selectParam);
      spec.setID("mes");

      specArr = (ElliSpectrum[]) ArrayUtils.add(specArr, spec);
    }

    return specArr;
  }

  //Determine overlap between two spectrum's
  private static int[] findOverlapIndices(ElliSpectrum spec0, ElliSpectrum spec1) {
    // Index 0 is the cut in the left spectrum and index 1 the cut in the right one; unless two or
    // more overlap points are compared, they stay at the left spectrum's last point and the right
    // spectrum's first point.
    int[] olInd = new int[2];
    ParameterInter maxX0 = spec0.getMaxVarValue();
    ParameterInter minX0 = spec0.getMinVarValue();
    ParameterInter minX1 = spec1.getMinVarValue();
    ParameterInter maxX1 = spec1.getMaxVarValue();

    ElliSpectrum leftSpec = null;
    ElliSpectrum rightSpec = null;
    ParameterInter maxX = null;
    ParameterInter minX = null;

    // The spectrum with the smaller minimum is left, and equal minima make spec1 left; the overlap
    // runs from the right spectrum's minimum (minX) to the left spectrum's maximum (maxX).
    if(minX0.lessThan(minX1)){
      leftSpec = spec0;
      rightSpec = spec1;
      maxX = maxX0;
      minX = minX1;

    }else{
      leftSpec = spec1;
      rightSpec = spec0;
      maxX = maxX1;
      minX = minX0;
    }

    olInd[0] = leftSpec.getSize() - 1;
    olInd[1] = 0;

    /**
     * For each overlapping point compute the mean absolute difference
     * of the selected parameters between both spectra
     */
    ParameterInter olPtOld;
    int idxNew;
    // The scan starts at the index that findIndex returns for the start of the overlap.
    int idxRight = rightSpec.findIndex(minX);

    int[] olIdx = null;
    double[] errorNew = null;
    List types = leftSpec.getSelectParam();
    int size = types.size();
    int[] idx = null;

    // Each selected type label is turned into the value index used by getValue below.
    for(int i = 0; i < size; i++){
      idx = ArrayUtils.add(idx, ElliDerivConstants.convertType((String) types.get(i)));
    }

    // Points at or beyond the left maximum end the scan, so only right points strictly below maxX
    // are compared.
    while(idxRight < rightSpec.getSize() && rightSpec.getVarObject(idxRight).lessThan(maxX)){
      olPtOld = rightSpec.getVarObject(idxRight);
      VariableInter vOld = rightSpec.getValueObject(idxRight);//Right Spectrum
      // The left value is looked up by the right point's variable; if either side gives null, that
      // point is skipped and recorded nowhere.
      VariableInter vNew = leftSpec.getValueObject(olPtOld);//Left Spectrum

      if(vOld != null && vNew != null) {
        double diff = 0.0;
        for(int i = 0; i < idx.length; i++) {
          // This takes the mean absolute difference of getValue2 over the selected indices, e.g.
          // differences of 0.2 and 0.4 for two types give 0.3.
          diff += Math.abs(vNew.getValue(idx[i]).getValue2() - vOld.getValue(idx[i]).getValue2());
        }
        diff /= idx.length;

        errorNew = ArrayUtils.add(errorNew, diff);
        // olIdx and errorNew grow together, so errorNew[j] belongs to right index olIdx[j].
        olIdx = ArrayUtils.add(olIdx, idxRight);
      }

      idxRight++;
    }

    // A single compared point keeps the defaults. With more, the smallest difference wins and a
    // strict comparison keeps the first of equal ones, so errors 0.5, 0.1, 0.1 pick position 1.
    if(errorNew != null && errorNew.length > 1) {
      double diff = Math.abs(errorNew[0]);
      int ixNew = 0;

      for(int i = 0; i < errorNew.length; i++) {
        if(Math.abs(errorNew[i]) < diff) {
          diff = Math.abs(errorNew[i]);
          ixNew = i;
        }
      }
      idxNew = olIdx[ixNew];


     olInd[1] = idxNew;
     // The left cut is the left spectrum's index for the same variable value; a negative findIndex
     // result is made positive with Math.abs.
     int idxFind = leftSpec.findIndex(rightSpec.getVarObject(idxNew));
     if(idxFind < 0){
     idxFind = Math.abs(idxFind);
     }
     olInd[0] = idxFind;
   }

    return olInd;
  }

  /**
   * Merge spectra from series ElliSpectrum data into fewer data points
   */
  public static ElliSpectrum[] mergeSpectraSmooth(ElliSpectrum[] specArr) {
    // Each later spectrum is tested only against the running result in slot 0, never against
    // appended ones. A failed or refused join appends the spectrum as is, so A, B, C with only B
    // joinable give [A+B, C]. Null or empty input returns null.
    ElliSpectrum specResult[] = null;
    if(specArr != null && specArr.length > 0) {
      specResult = new ElliSpectrum[1];
      specResult[0] = specArr[0];

      if(specArr.length > 1) {
        for(int i = 1; i < specArr.length; i++) {
          if(specResult[0].canBeMerged(specArr[i])) {
             ElliSpectrum merged = ElliSpectrumHelper.mergeSpectraSmooth(specResult[0], specArr[i]);
             if(merged != null) {
               specResult[0] = merged;
             }
             else {
               specResult = (ElliSpectrum[]) ArrayUtils.add(specResult, specArr[i]);
             }
          }
          else {
            specResult = (ElliSpectrum[]) ArrayUtils.add(specResult, specArr[i]);
          }
        }
      }
    }

    return specResult;
  }

  //Merge two spectrum's into one with offset in  yaxis
  public static ElliSpectrum mergeSpectraSmooth(ElliSpectrum spec0, ElliSpectrum spec1) {

    // Stays null when no case applies or conditions differ; exceptions are logged rather than
    // thrown.
    ElliSpectrum specNew = null;
    try {

      ElliSpectrum leftSpec = null;
      ElliSpectrum rightSpec = null;
      boolean mergeSpecs = false;
      if(spec0 != null && spec1 != null){
        ParameterInter maxX1 = spec1.getMaxVarValue();
        ParameterInter minX1 = spec1.getMinVarValue();
        ParameterInter maxX0 = spec0.getMaxVarValue();
        ParameterInter minX0 = spec0.getMinVarValue();

        // The first two cases are overlaps, where one range starts strictly earlier and the later
        // start is at or below the earlier end, e.g. 300–600 and 500–900. The last two are
        // disjoint ranges, joined plainly when conditions match. Equal minima fit no case and give
        // null.
        if(minX0.lessThan(minX1) && minX1.lessThanEqual(maxX0)){
          leftSpec = spec0;
          rightSpec = spec1;
          mergeSpecs = true;

        }else if(minX1.lessThan(minX0) && minX0.lessThanEqual(maxX1)){
          leftSpec = spec1;
          rightSpec = spec0;
          mergeSpecs = true;

        }else if(minX0.lessThan(minX1) && maxX0.lessThanEqual(minX1)){
          if(spec0.equalConditions(spec1)){
            // mergeSpectrum is called on the clone rather than on spec0.
            specNew = (ElliSpectrum)spec0.clone();
            specNew.mergeSpectrum(spec1);//not overlap
          }
        }else if(minX1.lessThan(minX0) && maxX1.lessThanEqual(minX0)){
          if(spec1.equalConditions(spec0)){
            specNew = (ElliSpectrum)spec1.clone();
            specNew.mergeSpectrum(spec0);//not overlap
          }
        }

        //Merge two spectrum's having different intervals
        if(mergeSpecs && leftSpec.equalConditions(rightSpec)){
          // The overlap is found before any trimming, because limitSpectralRangeRemove changes the
          // spectra it reads.
          int[] idxLimits = ElliSpectrumHelper.findOverlapIndices(leftSpec, rightSpec);

          // The left spectrum is limited between its first point and its cut, and the right one
          // between its cut and its last point; both calls act on the passed-in objects.
          leftSpec.limitSpectralRangeRemove(leftSpec.getVarObject(0), leftSpec.getVarObject(idxLimits[0]));

          rightSpec.limitSpectralRangeRemove(rightSpec.getVarObject(idxLimits[1]), rightSpec.getVarObject(rightSpec.getSize() - 1));

          specNew = (ElliSpectrum)leftSpec.clone();//different intervals
          // The offset variant of the join is what separates this method from mergeSpectra.
          specNew.mergeSpectrumOffset(rightSpec);
        }
      }
    }catch (Exception e)   {
      logger.error("Problem merging spectra", e);
    }

    return specNew;
  }

  //Merge two spectrum's into one
  public static ElliSpectrum mergeSpectra(ElliSpectrum spec0, ElliSpectrum spec1, ParameterInter user)   {
    // Works like mergeSpectraSmooth, except that a non-null user value can set the cut and the
    // final join uses mergeSpectrum with no offset.
    ElliSpectrum specNew = null;
    try{

      ElliSpectrum leftSpec = null;
      ElliSpectrum rightSpec = null;
      boolean mergeSpecs = false;
      if(spec0 != null && spec1 != null) {
        ParameterInter maxX1 = spec1.getMaxVarValue();
        ParameterInter minX1 = spec1.getMinVarValue();
        ParameterInter maxX0 = spec0.getMaxVarValue();
        ParameterInter minX0 = spec0.getMinVarValue();

        if(minX0.lessThan(minX1) && minX1.lessThanEqual(maxX0)){
          leftSpec = spec0;
          rightSpec = spec1;
          mergeSpecs = true;

        }
        else if(minX1.lessThan(minX0) && minX0.lessThanEqual(maxX1)) {
          leftSpec = spec1;
          rightSpec = spec0;
          mergeSpecs = true;

        }
        else if(minX0.lessThan(minX1) && maxX0.lessThanEqual(minX1)){
          if(spec0.equalConditions(spec1)){
            specNew = (ElliSpectrum)spec0.clone();
            specNew.mergeSpectrum(spec1);//not overlap

          }
        }
        else if(minX1.lessThan(minX0) && maxX1.lessThanEqual(minX0)){
          if(spec1.equalConditions(spec0)){
            specNew = (ElliSpectrum)spec1.clone();
            specNew.mergeSpectrum(spec0);//not overlap

          }
        }

        //Merge two spectrum's having different intervals
        if(mergeSpecs && leftSpec.equalConditions(rightSpec)){
          // With no user value the cut comes from findOverlapIndices. With one, both spectra are
          // limited at that value only if each range contains it; otherwise they are joined
          // untrimmed.
          if(user == null){
            int[] idxLimits = ElliSpectrumHelper.findOverlapIndices(leftSpec, rightSpec);

            leftSpec.limitSpectralRangeRemove(leftSpec.getVarObject(0), leftSpec.getVarObject(idxLimits[0]));

            rightSpec.limitSpectralRangeRemove(rightSpec.getVarObject(idxLimits[1]),rightSpec.getVarObject(rightSpec.getSize() - 1));

          }else if(leftSpec.isInRange(user) && rightSpec.isInRange(user)){
            leftSpec.limitSpectralRangeRemove(leftSpec.getMinVarValue(), user);
            rightSpec.limitSpectralRangeRemove(user, rightSpec.getMaxVarValue());
          }

          specNew = (ElliSpectrum)leftSpec.clone();//different intervals
          specNew.mergeSpectrum(rightSpec);

        }
      }
    } catch(Exception e) {
      logger.error("Problem merging spectra", e);
    }

    return specNew;
  }

  /**
   * Merge spectra from series ElliSpectrum data into fewer data points
   */
  public static ElliSpectrum[] mergeSpectra(ElliSpectrum[] specArr) {
    // The fold works as in the smooth array variant, with the cut always chosen by
    // findOverlapIndices.
    ElliSpectrum specResult[] = null;
    if(specArr != null && specArr.length > 0){
      specResult = new ElliSpectrum[1];
      specResult[0] = specArr[0];
      if(specArr.length > 1) {
        for(int i = 1; i < specArr.length; i++) {
          if(specResult[0].canBeMerged(specArr[i])) {
            ElliSpectrum merged = ElliSpectrumHelper.mergeSpectra(specResult[0], specArr[i], null);
            if(merged != null) {
              specResult[0] = merged;
            }
            else {
              specResult = (ElliSpectrum[]) ArrayUtils.add(specResult, specArr[i]);
            }
          }
          else {
            specResult = (ElliSpectrum[]) ArrayUtils.add(specResult, specArr[i]);
          }
        }
      }
    }

    return specResult;
  }

  /**
   * Loads two stored measurements by name and merges the first spectrum of the first data entry of
   * each; the result is discarded.
   */
  public static void main(String[] args){
    Handler.instance().configureLog();
    Handler.instance().setRegisted(true);

    DbManager db = DbManager.instance();

    MeasurementData meas0 = (MeasurementData) db.getItem("Measurement", "Quartz#UV");
    List spec0 = meas0.getData();
    ElliSpectrum[] s = (ElliSpectrum[])spec0.get(0);

    MeasurementData meas1 = (MeasurementData) db.getItem("Measurement", "Quartz#NIR");
    List spec1 = meas1.getData();
    ElliSpectrum[] s1 = (ElliSpectrum[])spec1.get(0);

    ElliSpectrumHelper.mergeSpectra(s[0], s1[0], null);
  }
}
