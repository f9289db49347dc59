/*
 * Builds synthetic ellipsometric data sets from one film stack model. generateDataSet walks each
 * named spectrum of a SpecDefinition. generateSpectrum lays an even grid over the scanned variable
 * and creates the parameter objects by reflection. For each grid point, addPoints evaluates the
 * film stack once and emits one SyntheticPoint per requested measurement code, with nominal error
 * and weight from the matching Repeatability.
 */
package lordano.pse;

import VisualNumerics.math.Complex;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Variable;
import lordano.core.Store.DbManager;
import lordano.utils.Handler;

/**
 * The Spectra Data Generator that synthesizes spectroscopic data sets
 * based on the provided
 * <code> FilmStack</code> 's model and the predefined measurement errors.
 * <p>
 */

public class SpecDataGenerator {

  /**
   * Model evaluated at every grid point; it is set once in the constructor and shared by all
   * spectra this generator produces.
   */
  protected FilmStack m_flm;

  private static Category log =
    Category.getInstance(SpecDataGenerator.class.getName());

  public SpecDataGenerator(FilmStack flm) {
    m_flm = flm;
  }


  /**
   * Only var is tested with instanceof, so if var is not a Wavelength then fixed must be one and
   * var must be an Angle, or a cast fails. sdVector is read at the same positions as list, so it
   * needs at least list.length entries. varIndex is the grid index handed to the repeatability and
   * weight lookups.
   */
  private void addPoints(ParameterInter var, ParameterInter fixed, int []list,
                          Repeatability [] sdVector, Vector vec, int varIndex) {

      Wavelength wl;
      Angle ang;
      if (var instanceof Wavelength) {
        wl = (Wavelength) var;
        ang = (Angle) fixed;
      }
      else {
        wl = (Wavelength) fixed;
        ang = (Angle) var;
      }

      FilmStack.Results res = new FilmStack.Results();
      // One film stack evaluation per grid point serves every measurement code requested at that
      // point.
      m_flm.evaluate(res, wl, ang);

      Complex rp = res.getrp();
      Complex rs = res.getrs();

    Complex tp = res.gettp();
    Complex ts = res.getts();

    // counter always equals i, so list and sdVector are read at the same position.
    int counter = 0;
    for (int i = 0, l = list.length; i < l; ++i) {
      SyntheticPoint tmpPoint;
    // Codes 11, 12 and 13 are built from the tp/ts pair and every other code from rp/rs. The
    // nominal error is computed from the point's own value, so the point must exist before its
    // error is set.
    if ( (list[counter] == 11) || (list[counter] == 12) || (list[counter] == 13)) {
      tmpPoint = new SyntheticPoint(tp, ts, list[counter], ang, wl);
      tmpPoint.setNominalError(sdVector[i].getRepeatability(varIndex, tmpPoint.getValue()));
      tmpPoint.setWeight(sdVector[i].getWeight(varIndex));
    } else {
      tmpPoint = new SyntheticPoint(rp, rs, list[counter], ang, wl);
      tmpPoint.setNominalError(sdVector[i].getRepeatability(varIndex, tmpPoint.getValue()));
      tmpPoint.setWeight(sdVector[i].getWeight(varIndex));
    }
      // Points are appended grid point by grid point: with codes {3, 4} the vector reads 3, 4, 3,
      // 4 and so on.
      vec.add(tmpPoint);
      ++counter;

    }
  }

  /**
   * Returns numPoints times list.length points for one spectrum, or an empty vector when numPoints
   * is 0. The fixed parameter keeps the fixed variable's minimum value for the whole spectrum.
   */
  private Vector generateSpectrum(SpecDefinition.SpecSet specSet) {

      Variable var = specSet.getVariable();
      Variable fixed = specSet.getFixedVariable();
      int [] list = specSet.getMeasList();
      Repeatability[] sdVector = specSet.getSDVector();

      double minVal = var.getMinValue();
      double maxVal = var.getMaxValue();
      int unit = var.getUnit();
      int numPoints = var.numPoints;

      // Evenly spaced grid over [min, max] with both ends included, e.g. 300 to 900 nm with 10
      // points gives a step of 600/9 = 66.67. With numPoints of 1 the step is zero and the single
      // grid point is placed at the minimum.
      double step = (numPoints > 1) ? (maxVal - minVal) /
                        (new Integer(numPoints - 1)).doubleValue() : 0.0;

      Vector vec = new Vector(numPoints * list.length);

      ParameterInter fixedObj = null, varObj = null;
      Class varClass = null;
      // parameter classes are looked up by the variable names
      try {
         // The fixed and the scanned parameters are created by reflection from the variable names,
         // so a name such as "Wavelength" or "Angle" must match a class in
         // lordano.core.Ellipsometry. Any failure is only logged, and the null object then fails
         // later in the loop.
         fixedObj = (ParameterInter) Class.forName("lordano.core.Ellipsometry." +
                                       fixed.getName()).newInstance();
         fixedObj.setValue(fixed.getUnit(), fixed.getMinValue());
         varClass = Class.forName("lordano.core.Ellipsometry." +
                                  var.getName());
      }catch (ClassNotFoundException ex){
        log.error("generateSpectrum", ex);
      }
      catch (IllegalAccessException ex) {
        log.error("generateSpectrum", ex);
      }
      catch (java.lang.InstantiationException ex) {
        log.error("generateSpectrum", ex);
      }

      // A new instance of the scanned parameter class is made at each grid point instead of
      // reusing one object, and i doubles as the repeatability index.
      for (int i = 0; i < numPoints; ++i) {
        try {
          varObj = (ParameterInter) varClass.newInstance();
        }
        catch (java.lang.InstantiationException ex) {
          log.error("generateSpectrum", ex);
        }
        catch (java.lang.IllegalAccessException ex) {
          log.error("generateSpectrum", ex);
        }
        varObj.setValue(unit, minVal + step * i);
        addPoints(varObj, fixedObj, list, sdVector, vec, i);
      }

      return vec;
  }

  /**
   * Adds one spectrum per name in the definition, in the iteration order of its name set, which a
   * HashMap key set does not fix.
   */
  public SpecData generateDataSet(SpecDefinition defn) {

    SpecData specData = new SpecData();
    Set namesArray = defn.getNamesSet();

    Iterator namesIter = namesArray.iterator();
    while (namesIter.hasNext()){
      specData.addSpec(generateSpectrum(defn.getSpecSet((String) namesIter.next())));
    }
    return specData;
  }

  /**
   * Demonstration run: loads a stored film stack and defines one spectrum of 10 wavelengths from
   * 300 to 900 at a fixed angle of 70, with measurement codes 3 and 4. It then logs every
   * generated point, 20 lines in all.
   */
  public static void main(String args[]) {
    Handler.instance().configureLog();
    SpecDefinition defn;
    SpecDataGenerator specGen;
    SpecData specData;

    specGen = new SpecDataGenerator(
                (FilmStack) DbManager.instance().getItem("Filmstack", "oxide1100"));
    log.info("SpecDataGenerator is created:: preparing SpecDefinition");
    defn = new SpecDefinition();

    Variable var = new Variable("Wavelength");
    var.setUnit(1);
    var.setMinValue(300.0, 1);
    var.setMaxValue(900.0, 1);
    var.numPoints = 10;
    Variable fixed = new Variable("Angle");
    fixed.setMinValue(70.0, 1);
    int [] measList = new int[2];
    measList[0] = 3;
    measList[1] = 4;
    Repeatability sdVector [] = new Repeatability[2];
    sdVector[0] = new PolynomRepeatability();
    sdVector[1] = new PolynomRepeatability();

    double [] rho = {0.2, 0.2, 0.2,0.2, 0.2, 0.2,0.2, 0.2, 0.2, 0.2};
    double [] phi = {0.1, 0.1, 0.1, 0.1, 0.1, 0.1,0.1, 0.1, 0.1, 0.1};

    // sdVector[0] pairs with code 3 and sdVector[1] with code 4, by their positions in measList.
    sdVector[0].addSpectralDependence(rho);
    sdVector[1].addSpectralDependence(phi);
    defn.addSpec("Test", var, fixed, measList, sdVector);
    log.info("Generating Data");
    specData = specGen.generateDataSet(defn);

    Vector dataSet = specData.getData();
    int sz = dataSet.size();
    SyntheticPoint tmp;

    for (int i = 0; i < sz; ++i) {
      tmp = (SyntheticPoint) dataSet.get(i);
      log.info(" Wavelength: " + tmp.getWavelength().getValue(1) +
                         " Angle: " + tmp.getAngle().getValue(1) + "  " +
                         ElliPt.Label[tmp.getUnit()] +
                         " = " + tmp.getValue() + "  Nom_error= " +
                         tmp.getNominalError());
    }
  }
}
