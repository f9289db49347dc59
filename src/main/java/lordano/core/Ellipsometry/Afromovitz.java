/*
 * Models a material's optical constants from six parameters held in one Parameter array. calOC
 * turns a photon energy into a complex dielectric function and then into refractive index n and
 * extinction coefficient k, adding an optional polynomial to k above the gap energy. The same
 * array serves fitting and display: parameters are found by index or by name, and flagged ones are
 * gathered for calculation. getAggregateError sends each named error through the inherited
 * propagation, using one OptCnst computed at the given wavelength.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

public class Afromovitz extends ParamMaterialBase implements Cloneable {

  private static Category logger = Category.getInstance(Afromovitz.class);

  /**
   * Loaded once when the class is initialised and shared by every instance.
   */
  private static ImageIcon formulaImage =
    Handler.instance().getImage("Afromovitz.gif");

  // material type of all the instances of this class:
  private static String materialType = "Afromovitz";

  //parameter names
  public static String[] DisplayParameterNames = {"Eg", "E0", "Ed", "\u0393", "A", "B"};

  /**
   * Internal names given to the Parameter objects and matched by getAggregateError; they agree
   * index by index with DisplayParameterNames except GG, which is shown there as the Greek capital
   * gamma.
   */
  public static String[] ParameterNames = {"Eg", "E0", "Ed", "GG", "A", "B"};

  // default value of parameters
  private static final double[] defaultValues = {1.35, 3.39, 29., 0.001, 0.0, 0.0};

  /**
   * Order is fixed: 0 Eg, 1 E0, 2 Ed, 3 GG (used as the imaginary part of the energy), 4 A, 5 B;
   * calOC reads the values by these indices.
   */
  Parameter[] m_param = new Parameter[ParameterNames.length];

  public Afromovitz() {
    this(defaultValues);
  }

  public Afromovitz(double[] init_vals) {
    for (int i = 0; i < m_param.length; i++) {
      m_param[i] = new Parameter(ParameterNames[i]);
      double val = 0.0;
      // A shorter init_vals leaves the remaining parameters at 0.0; extra entries are ignored.
      if (init_vals.length > i) {
        val = init_vals[i];
      }
      m_param[i].setValue(val);
    }
  }

  /**
   * Returns the display name, so index 3 gives the gamma symbol rather than GG; j is ignored and
   * an index past the end gives an empty string.
   */
  public String getParameterName(int i, int j){
    String paraName = "";
    if (i < DisplayParameterNames.length){
      paraName = DisplayParameterNames[i];
    }
    return paraName;
  }

  public Parameter getParameter(int i){
    return getParameter(i, 0);
  }


  public String getParameterName(int i){
    return getParameterName(i, 0);
  }


  /**
   * Each name is matched against the internal names (GG, not the gamma symbol); the first match
   * passes its error, the shared err array and the OptCnst computed once here to the inherited
   * getPropagatedError, and names with no match are skipped.
   */
  public double[] getAggregateError(String[] names, double[] errors,
                                    Wavelength wl, int comp) {
    int len = names.length;

    OptCnst oc = calOC(wl);

    double[] err = {0, 0};

    //find the parameter corresponding to the name
    for (int i = 0; i < len; i++) {
      for (int j = 0; j < m_param.length; j++) {
        if (names[i].equals(m_param[j].getName())) {
          super.getPropagatedError(err, m_param[j], errors[i], comp, wl, oc);
          break;
        }
      }
    }

    return err;
  }


  /**
   * Get the image for the material formula
   */
  public ImageIcon getFormulaImage() {
    return formulaImage;
  }

  public String getMaterialType() {
    return materialType;
  }

  /**
   * Calculates the optical constant (n, k) at the given wavelength.
   */
  public OptCnst calOC(Wavelength wl) {
    OptCnst oc = null;
    double eVar = wl.getValue(Wavelength.EV);
    double eg = m_param[0].getValue();
    double e0 = m_param[1].getValue();
    double ed = m_param[2].getValue();
    double gg = m_param[3].getValue();
    // The GG parameter enters as the imaginary part of the energy, e = E + i·GG.
    Complex e = new Complex(eVar, gg);
    Complex e2 = e.multiply(e);
    // e2 squared again, so this holds e to the fourth power.
    Complex e3 = Complex.multiply(e2, e2);
    // E0² − Eg²; with the defaults 3.39² − 1.35² = 11.4921 − 1.8225 = 9.6696.
    double e0sub2 = e0 * e0 - eg * eg;

    //calculate the dielectric constant (complex)
    Complex eps = new Complex(1.0 + ed/e0, 0);

    // Term E·Ed/E0³, handed to eps.add to join the constant 1 + Ed/E0.
    eps.add(Complex.multiply(e, ed / (e0 * e0 * e0)));

    //calculate the other part which need e^2
    Complex et = Complex.multiply(ed / (e0 * 2.0 * e0 * e0 * e0sub2), e3);

    // 2·E0² − Eg²; with the defaults 11.4921 + 9.6696 = 21.1617. The term built from it is
    // Ed·e⁴/(2·E0³·(E0² − Eg²)) times log((2E0² − Eg² − e²)/(Eg² − e²)).
    double factor = e0 * e0 + e0sub2;
    Complex temp1 = Complex.subtract(factor, e2);
    Complex temp2 = Complex.subtract(eg * eg, e2);

    et = et.multiply(Complex.log(temp1.divide(temp2)));

    eps.add(et);

    //calculate the complex refractive index
    Complex ncomplex = Complex.sqrt(Complex.conjugate(eps));
    // n comes from the square root of the conjugated eps, while k below uses the square root of
    // eps itself.
    double n = ncomplex.re;
    double k;

    // Below the gap k is the plain imaginary part; at or above it A·(E − Eg) + B·(E − Eg)² is
    // added, which the defaults A = B = 0 reduce to nothing.
    if (eVar < eg) {
      k = Complex.sqrt(eps).im;
    } else {
      Complex nk = Complex.sqrt( eps );
      k = nk.im + m_param[4].getValue() * (eVar - eg) +
          m_param[5].getValue() * (eVar - eg) * (eVar - eg);
    }
    oc = new OptCnst(OptCnst.RI_O, n, k);
    return oc;
  }

  /**
   * This function returns a list of all parameters for this material,
   * including the displayed optical constants.
   * Only used internally.
   */
  protected Collection getAllParameters() {
    // Holds the six parameters in index order followed by whatever appendDisplayedOC adds, so the
    // enumeration can be longer than getNumParameters.
    ArrayList list = new ArrayList(m_param.length);

    for (int i = 0; i < m_param.length; i++) {
      list.add(m_param[i]);
    }
    super.appendDisplayedOC(list);
    return (Collection) list;
  }

  public Enumeration parameters() {
    return Collections.enumeration(getAllParameters());
  }

  public int getNumParameters() {
    return m_param.length;
  }

  /**
   * Replaces the whole Parameter object in the slot; an index outside 0–5 leaves the array alone
   * and returns false.
   */
  public boolean changeParameter(Parameter p, int index) {
    boolean flag = false;
    if (index >= 0 && index < m_param.length) {
      m_param[index] = p;
      flag = true;
    }

    return flag;
  }

  /**
   * caseNum is ignored; an out-of-range index gives null.
   */
  public Parameter getParameter(int index, int caseNum) {
    Parameter p = null;
    if (index >= 0 && index < m_param.length) {
      p = m_param[index];
    }
    return p;
  }

  /**
   * Stops at the first parameter flagged for calculation.
   */
  public boolean hasCalcParameters() {
    int i = 0;
    boolean hasCalcParam = false;
    while (i < m_param.length) {
      if (m_param[i].isCalculate() == true) {
        hasCalcParam = true;
        break;
      }
      i++;
    }
    return hasCalcParam;
  }

  /**
   * Flagged parameters in index order, Eg first.
   */
  public ArrayList getCalcParameters() {
    int i = 0;
    ArrayList calcParam = new ArrayList();
    while (i < m_param.length) {
      if (m_param[i].isCalculate() == true) {
        calcParam.add(m_param[i]);
      }
      i++;
    }
    return calcParam;
  }

  /**
   * Logs n and k for the default parameters at three wavelengths as a quick check.
   */
  public static void main(String[] args) {
    Handler.instance().configureLog();

    Wavelength wl = new Wavelength(Wavelength.NM, 800.0);
    OptCnst oc = null;
    Afromovitz afromovitz = new Afromovitz();
    oc = afromovitz.calOC(wl);

    logger.info("wl = 800nm: n= " + oc.getValue1(3) + "; k= " +
                oc.getValue2(3));

    oc = afromovitz.calOC(new Wavelength(Wavelength.NM, 600.0));
    logger.info("wl = 600nm: n= " + oc.getValue1(3) + "; k= " +
                oc.getValue2(3));

    oc = afromovitz.calOC(new Wavelength(Wavelength.NM, 271.6));
    logger.info("wl = 271.6nm: n= " + oc.getValue1(3) + "; k= " +
                oc.getValue2(3));
  }

}
