package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.Arrays;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/** Optical Constants for Ellipsometry. Since many different conventions exist
 * for reporting optical constants (in literature), this class can be used to
 * transform between dielectric constant (e1, e2) and index of refraction
 * (n, k, alpha) representations. The value is stored internally as the
 * complex dielectric constant, re is real, im is imaginary component.
 */

public final class OptCnst extends Complex implements Serializable, Cloneable,
    ParameterInter {
  /**
   * Representation codes: DC_P/DC_O are dielectric constant in physics and optic sign conventions,
   * RI_P/RI_O refractive index, RI_A refractive index with alpha.
   */
  static final long            serialVersionUID = -7436472974398909817L;
  public static final int      DC_P             = 0;
  public static final int      DC_O             = 1;
  public static final int      RI_P             = 2;
  public static final int      RI_O             = 3;
  public static final int      RI_A             = 4;
  /**
   * Component indices into Label; these reuse the numeric values of the representation codes
   * above.
   */
  public static final int      DC_1             = 0;                     // e1
  public static final int      DC_2             = 1;                     // e2
  public static final int      N                = 2;                     // n
  public static final int      K                = 3;                     // k
  public static final int      ALPHA            = 4;                     // alpha
  // cached significant digits, -1 means not yet read from the configuration
  private static int[]         signDigitCache   = {-1, -1, -1,
                                                -1, -1};
  public final static String[] Convention       = {
                                                "Dielectric Constant physics",
                                                "Dielectric Constant optic",
                                                "Index of Refraction physics",
                                                "Index of Refraction optic"};
  public static final String[] Label            = {"\u03B51", "\u03B52", "n",
                                                "k", "\u03B1"};
  public static final String[] Label_Combo_Unit = {"\u03B51, -\u03B52",
                                                "\u03B51, \u03B52", "n, -k",
                                                "n, k", "n, \u03B1"};
  public static final String[] Label_Descriptor = {"eps1", "eps2", "n", "k",
                                                "alpha"};
  public static final String[] Label_Descriptor_Combo = {"eps1,-eps2",
                                                "eps1,eps2", "n,-k", "n,k",
                                                "alpha"};

  public static Wavelength getWavelength(String s) {
    Wavelength w = null;
    int index = s.indexOf('@');
    if (index != -1) {
      double v = UtilsLeo.stringToDouble(s.substring(index + 1));
      w = new Wavelength(Wavelength.ANGSTROM, v);
    }
    return w;
  }

  public OptCnst() {
    // default to N=1,k=0
    setValue(DC_P, 1, 0);
  }

  /** Create an optical constant
   * 
   * @param n
   *          indicator of normal representation
   * @param real
   *          real component
   * @param imag
   *          imaginary component */
  public OptCnst(int n, double real, double imag) {
    super();
    setValue(n, real, imag);
  }

  /** Create an optical constant
   * 
   * @param n
   *          indicator of normal representation
   * @param c
   *          Complex */
  public OptCnst(int n, Complex c) {
    super();
    setValue(n, c.re, c.im);
  }

  /** Copy constructor.
   * 
   * @param oc
   *          OptCnst */
  public OptCnst(OptCnst oc) {
    super(oc);
  }

  public static final String getLabel(int i, int unit) {
    String ret = "";
    switch (i) {
    case DC_1:
      // Only RI_P selects the first label; every other unit selects the second, with '-' prefixed
      // for DC_1 and N.
      ret = (unit == RI_P) ? Label[0] : '-' + Label[1];
      break;
    case DC_2:
      ret = (unit == RI_P) ? Label[0] : Label[1];
      break;
    case N:
      ret = (unit == RI_P) ? Label[2] : '-' + Label[3];
      break;
    case K:
      ret = (unit == RI_P) ? Label[2] : Label[3];
      break;
    case ALPHA:
      ret = (unit == RI_P) ? Label[2] : Label[4];
      break;
    default:
      ret = (unit == RI_P) ? Label[2] : Label[3];
      break;
    }
    return ret;
  }

  @Override
  public final String[] getLabels() {
    return Label;
  }

  /** Returns the default optical constant unit from the TFPropMgr
   * configuration.
   * 
   * @return int the default unit */
  @Override
  public final int getDefaultUnit() {
    TFPropMgr tfp = TFPropMgr.instance();
    TFProperties config = tfp.getConfig(null);
    int unit = OptCnst.DC_P;
    try {
      // Configuration property 41 gives the unit; a value that is not a number falls back to DC_P.
      unit = Integer.parseInt(config.getProperty(TFProperties.OPTICAL_CONSTANTS_UNIT, false).getValue());
    } catch (NumberFormatException e) {
      unit = OptCnst.DC_P;
    }
    return unit;
  }

  /**
   * Converts the input into the stored dielectric form. For RI_P, n=2 and k=0.5 give
   * re=4-0.25=3.75 and im=2*2*0.5=2.0.
   */
  public final void setValue(int i, double real, double imag) {
    switch (i) {
    case DC_P:
      this.re = real;
      this.im = imag;
      break;
    case DC_O:
      this.re = real;
      // The optic convention flips the sign of the imaginary part.
      this.im = -imag;
      break;
    case RI_P:
      this.re = real * real - imag * imag;
      this.im = real * 2 * imag;
      break;
    case RI_O:
      this.re = real * real - imag * imag;
      // RI_O is RI_P with the imaginary sign flipped: n=2, k=0.5 give im=-2.0.
      this.im = real * -2 * imag;
      break;
    default:
      // RI_A is accepted by getValue but not here, so setting a value with it throws.
      throw new IllegalArgumentException("Unknown OptCnst format: " + i);
    }
  }

  @Override
  public final void setValue(int i, double value) {
    setValue(i, value, 0.0);
  }

  public final double getAbsorption(Wavelength wl) {
    final double twoPI = Math.PI * 2.0;
    // Uses the optic k; the result is 2*k*2*pi*wl.getValue1(4).
    return getValue2(RI_O) * 2.0 * twoPI * wl.getValue1(4);
  }

  public final String getDisplayAbsorption(Wavelength wl) {
    double absorb = getAbsorption(wl);
    return UtilsLeo.trimDoubleToString(absorb, OptCnst.getSignDigit(OptCnst.K,
        "k"));
  }

  /** Set the complex number.
   * 
   * @param i
   *          OptCnst indicator
   * @param value
   *          Complex */
  public final void setValue(int i, Complex value) {
    setValue(i, value.re, value.im);
  }

  /** Return the real component of this format.
   * 
   * @param n
   *          OptCnst indicator
   * @return real component */
  @Override
  public final double getValue1(int n) {
    return getValue(n).re;
  }

  /** Return the imaginary component of this format.
   * 
   * @param n
   *          OptCnst indicator
   * @return imag component */
  @Override
  public final double getValue2(int n) {
    return getValue(n).im;
  }

  public final String getDisplayValue1(int n) {
    double r = getValue1(n);
    return UtilsLeo.trimDoubleToString(r, OptCnst.getSignDigit(n, "n"));
  }

  /** Must implement to allow Parameter to display */
  @Override
  public final String getDisplayValue(int n) {
    return getDisplayValue1(n);
  }

  public final String getDisplayValue2(int n) {
    double r = getValue2(n);
    return UtilsLeo.trimDoubleToString(r, OptCnst.getSignDigit(n, "k"));
  }

  /** Return a Complex with specified format
   * 
   * @param i
   *          format indicator
   * @return Complex of desired format */
  public final Complex getValue(int i) {
    // Works on a copy, so reading a format never changes the stored value.
    Complex c = new Complex(this);
    switch (i) {
    case DC_P:
      break;
    case DC_O:
      c = Complex.conjugate(c);
      break;
    case RI_P:
      // The library's complex square root turns epsilon back into n + ik.
      c = Complex.sqrt(c);
      break;
    case RI_O:
      c = Complex.sqrt(Complex.conjugate(c));
      break;
    case RI_A:
      // RI_A returns the same n and k as RI_O; alpha is not computed here.
      c = getValue(RI_O);
      break;
    default:
      throw new IllegalArgumentException("Unknown OptCnst format: " + i);
    }
    return c;
  }

  // ParameterInter methods
  @Override
  public final String getLabel(int unit) {
    return OptCnst.Label[unit];
  }

  @Override
  public final int getLabelDescriptorMatch(String label) {
    return UtilsLeo.containString(Label_Descriptor, label);
  }

  /** Label descriptor is the hTerm used by tfxml, does not always match the
   * unit.
   * 
   * @param unit
   * @return String */
  @Override
  public final String getLabelDescriptor(int unit) {
    return Label_Descriptor[unit];
  }

  public final Normalized normalize(Complex e_inf) {
    return new Normalized(this, e_inf);
  }

  /** Create and return the Parameters from this composition data (OptCnst).
   * 
   * @return N */
  @Override
  public final Parameter createParameter() {
    // The bounds are plus and minus 10 percent of n, so n=2.0 gives 1.8 to 2.2; for a negative
    // value the minimum lies above the maximum.
    double n = getValue1(RI_O);
    Parameter pn = new Parameter("N", n);
    pn.setSignDigit(getSignDigit(RI_O, "n"));
    pn.setValue2(getValue2(RI_O));
    pn.setUnit(RI_O);
    pn.setConstraintMin(n - (n * 0.10));
    pn.setConstraintMax(n + (n * 0.10));
    return pn;
  }

  /** Create and return the Parameters from this composition data (OptCnst).
   * 
   * @return K */
  public final Parameter createParameter2() {
    // The bounds are plus and minus 10 percent of k, so k=-0.5 gives a minimum of -0.45 and a
    // maximum of -0.55.
    double k = getValue2(RI_O);
    Parameter pk = new Parameter("K", k);
    pk.setSignDigit(getSignDigit(RI_O, "k"));
    pk.setValue2(getValue1(RI_O));
    pk.setUnit(RI_O);
    pk.setConstraintMin(k - (k * 0.10));
    pk.setConstraintMax(k + (k * 0.10));
    return pk;
  }

  @Override
  public final boolean equals(ParameterInter oc) {
    boolean ret = false;
    if (oc instanceof OptCnst) {
      ret = super.equals((OptCnst) oc);
    }
    return ret;
  }

  @Override
  public final boolean lessThanEqual(ParameterInter other) {
    boolean ret = false;
    // True only when both the real and the imaginary parts are no greater; other must be an
    // OptCnst or a ClassCastException is thrown.
    ret = (this.re <= ((OptCnst) other).re) && (this.im <= ((OptCnst) other).im);
    return ret;
  }

  /** Should not be used, does not make sense, does check both real and imag
   * values.
   * 
   * @param other
   *          other
   * @return boolean */
  @Override
  public final boolean lessThan(ParameterInter other) {
    boolean ret = false;
    ret = (this.re < ((OptCnst) other).re) && (this.im < ((OptCnst) other).im);
    return ret;
  }

  public final String toString(int i) {
    return getValue(i).toString();
  }

  @Override
  public final String toString() {
    // The default text form is the optic dielectric constant.
    return toString(DC_O);
  }

  public final static class Normalized {
    public Complex m_p;
    public Complex m_s;

    public Normalized(OptCnst n0, Complex eInfinity) {
      set(n0, eInfinity);
    }

    public final void set(OptCnst n0, Complex eInfinity) {
      // m_s = sqrt(n0 - eInfinity) and m_p = m_s / n0.
      m_s = Complex.sqrt(Complex.subtract(n0, eInfinity));
      // avoid division by zero
      if (Math.abs(m_s.re) < 1e-14) {
        m_s.re = 1e-14;
      }
      if ((n0.re == 0) && (n0.im == 0)) {
        // A zero n0 is replaced with 1e-14 before the division; this changes the caller's object.
        n0.re = 1e-14;
      }
      m_p = Complex.divide(m_s, n0);
    }
  }

  /** Snell's law formula for obtaining cosine, sines, etc.
   * 
   * @param n
   *          n
   * @param angles
   *          angles
   * @return Complex */
  public static Complex snell(OptCnst n, Angle angles) {
    Complex r;
    // When the angle has no imaginary part, this uses the real sine; otherwise it uses the complex
    // sine. Either way it returns n * sin^2.
    if (angles.getValue2(Angle.RAD) == 0.0) {
      // simple treatment
      double s = Math.sin(angles.getValue(Angle.RAD));
      r = Complex.multiply(n, s * s);
    } else {
      Complex c = new Complex(angles.getValue(Angle.RAD),
          angles.getValue2(Angle.RAD));
      c = Complex.sin(c);
      r = Complex.multiply(n, c.multiply(c));
    }
    return r;
  }

  public static String[] getUnits(String nameOC) {
    String[] s = {"", ""};
    if (nameOC.equalsIgnoreCase("n")) {
      s[0] = Label[DC_1];
      s[1] = Label[N];
    } else if (nameOC.equalsIgnoreCase("k")) {
      s[0] = Label[DC_2];
      s[1] = Label[K];
    } else {
      throw new IllegalArgumentException("Optical Constant Name Unknown:: "
          + nameOC);
    }
    return s;
  }

  /** Implements getSDigit method for RIDataFile
   * 
   * @param n
   *          int
   * @return int */
  @Override
  public final int getSDigit(int n) {
    return OptCnst.getSignDigit(n);
  }

  /**
   * Clears the cached digit counts so that the next lookup reads the configuration again.
   */
  public static void resetSDigits() {
    signDigitCache = new int[Label.length];
    Arrays.fill(signDigitCache, -1);
  }

  public static int getSignDigit(int unit) {
    return getSignDigit(unit, "k");
  }

  /**
   * Counts are read from configuration properties 570 to 574 once and then cached. Any name other
   * than "n" takes the second-component entry, and RI_A shares the n entry with RI_P/RI_O.
   */
  public static int getSignDigit(int unit, String name) {
    int ret = 1;
    switch (unit) {
    case DC_P:
    case DC_O:
      if (name.equalsIgnoreCase("n")) {
        if (signDigitCache[0] == -1) {
          TFPropMgr tfp = TFPropMgr.instance();
          TFProperties config = tfp.getConfig(null);
          signDigitCache[0] = config.getSignificantDigits(TFProperties.DEFAULT_OPTCONST_DIGITS_EPS1);
        }
        ret = signDigitCache[0];
      } else {
        if (signDigitCache[1] == -1) {
          TFPropMgr tfp = TFPropMgr.instance();
          TFProperties config = tfp.getConfig(null);
          signDigitCache[1] = config.getSignificantDigits(TFProperties.DEFAULT_OPTCONST_DIGITS_EPS2);
        }
        ret = signDigitCache[1];
      }
      break;
    case RI_P:
    case RI_O:
      if (name.equalsIgnoreCase("n")) {
        if (signDigitCache[2] == -1) {
          TFPropMgr tfp = TFPropMgr.instance();
          TFProperties config = tfp.getConfig(null);
          signDigitCache[2] = config.getSignificantDigits(TFProperties.DEFAULT_OPTCONST_DIGITS_N);
        }
        ret = signDigitCache[2];
      } else {
        if (signDigitCache[3] == -1) {
          TFPropMgr tfp = TFPropMgr.instance();
          TFProperties config = tfp.getConfig(null);
          signDigitCache[3] = config.getSignificantDigits(TFProperties.DEFAULT_OPTCONST_DIGITS_K);
        }
        ret = signDigitCache[3];
      }
      break;
    case RI_A:
      if (name.equalsIgnoreCase("n")) {
        if (signDigitCache[2] == -1) {
          TFPropMgr tfp = TFPropMgr.instance();
          TFProperties config = tfp.getConfig(null);
          signDigitCache[2] = config.getSignificantDigits(TFProperties.DEFAULT_OPTCONST_DIGITS_N);
        }
        ret = signDigitCache[2];
      } else {
        if (signDigitCache[4] == -1) {
          TFPropMgr tfp = TFPropMgr.instance();
          TFProperties config = tfp.getConfig(null);
          signDigitCache[4] = config.getSignificantDigits(TFProperties.DEFAULT_OPTCONST_DIGITS_ALPHA);
        }
        ret = signDigitCache[4];
      }
      break;
    default:
      throw new IllegalArgumentException("Unknown Optical Constant unit: "
          + unit);
    }
    return ret;
  }

  /** Convert the complex index in complex 'imag' or 'real'. The change (CI)
   * returned is always a positive value
   * 
   * @param delta
   *          double
   * @param unit
   *          int
   * @param whichComp
   *          int
   * @return double */
  public final double convertCI(double delta, int unit, int whichComp) {
    double diff = 0.0;
    if (whichComp == 2) {
      // change real
      double init = Math.abs(getValue1(unit));
      double idx = re;
      re += delta;
      diff = init - Math.abs(getValue1(unit));
      re = idx;
    } else {
      // change imag
      double init = Math.abs(getValue2(unit));
      double idx = im;
      im += delta;
      diff = init - Math.abs(getValue2(unit));
      im = idx;
    }
    return Math.abs(diff);
  }

  @Override
  public final Object clone() {
    return super.clone();
  }

  @Override
  public final ParameterInter copy() {
    ParameterInter ret = null;
    try {
      // When the clone fails, null is returned.
      ret = (ParameterInter) clone();
    } catch (Exception e) {
    }
    return ret;
  }

  @Override
  public final Element exportXML() {
    final Element oc = new Element("OC");
    // Exports the stored dielectric components re and im, not the value in a display unit.
    Element child = new Element("re").setText(String.valueOf(re));
    oc.addContent(child);
    child = new Element("im").setText(String.valueOf(im));
    oc.addContent(child);
    return oc;
  }

  @Override
  public final boolean importXML(Element e) {
    boolean ok = true;
    // A missing "OC" child or a parse failure returns false; re may be set before im fails.
    try {
      Element oc = e.getChild("OC");
      re = UtilsLeo.stringToDouble(oc.getChildTextTrim("re"));
      im = UtilsLeo.stringToDouble(oc.getChildTextTrim("im"));
    } catch (Exception ex) {
      ok = false;
    }
    return ok;
  }
}
