/*
 * Models an absorbing material's refractive index n and extinction coefficient k from five
 * parameters, Eg, Einf, A, B and C, each held in its own Parameter field. calOC takes absolute
 * values of the parameters and the photon energy in eV and hands them to calcFB, which evaluates a
 * closed-form dispersion. In it, n is sqrt(Einf) plus a rational term in energy, and k is zero up
 * to Eg and grows as (E − Eg)² over a quadratic above it. The other methods expose the same fields
 * by index constant or by name for fitting, error propagation, text and XML persistence and
 * cloning, in the order Eg, Einf, A, B, C.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class AmorphousFB extends ParamMaterialBase implements Serializable, Cloneable {
  private static Category logger = Category.getInstance(AmorphousFB.class);

  static final long serialVersionUID = -7113672111735135970L;

  // material type of all the instances of this class:
  private static String materialType = "AmorphousFB";

  public static ImageIcon formulaImage = Handler.instance().getImage("AmorphousFB.gif");
  /**
   * Index constants shared by getParameter, changeParameter and ParameterNames; they must stay in
   * step with the array order.
   */
  public static final int EG = 0, EINF = 1,
      A = 2, B = 3, C = 4;

  public final static String ParameterNames[] = {"Eg", "Einf", "A", "B", "C"};

  private static double defaultEg = 1.4,
      defaultEinf = 2.0,
      defaultA = 0.2,
      defaultB = 6.5,
      defaultC = 12.0;
  /**
   * Five separate fields rather than an array, so each method that walks the parameters lists all
   * five by hand and must be updated together if one is added.
   */
  protected Parameter m_eg, m_einf, m_a, m_b, m_c;

  public AmorphousFB(
      double eg,
      double einf,
      double a,
      double b,
      double c) {

    // Every parameter shows three significant digits except B, which gets four.
    m_eg = new Parameter(ParameterNames[EG], eg);
    m_eg.setSignDigit(3);
    m_einf = new Parameter(ParameterNames[EINF], einf);
    m_einf.setSignDigit(3);
    m_a = new Parameter(ParameterNames[A], a);
    m_a.setSignDigit(3);
    m_b = new Parameter(ParameterNames[B], b);
    m_b.setSignDigit(4);
    m_c = new Parameter(ParameterNames[C], c);
    m_c.setSignDigit(3);
  }

  public AmorphousFB() {
    this(defaultEg, defaultEinf, defaultA, defaultB, defaultC);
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
   * j is ignored; an index that is not one of the five constants gives null.
   */
  public Parameter getParameter(int i, int j) {
    Parameter p = null;
    switch (i) {
      case EG:
        p = m_eg;
        break;
      case EINF:
        p = m_einf;
        break;
      case A:
        p = m_a;
        break;
      case B:
        p = m_b;
        break;
      case C:
        p = m_c;
    }
    return p;
  }

  public Parameter getParameter(int i) {
    return getParameter(i, 0);
  }

  public String getParameterName(int i) {
    return getParameterName(i, 0);
  }

  /**
   * Indexes the array directly, so an index outside 0–4 throws ArrayIndexOutOfBoundsException
   * instead of returning a default.
   */
  public String getParameterName(int i, int j) {
    return ParameterNames[i];
  }

  /**
   * The five parameters followed by whatever appendDisplayedOC adds, so this list can be longer
   * than getNumParameters.
   */
  protected Collection getAllParameters() {
    ArrayList list = new ArrayList(5);
    list.add(m_eg);
    list.add(m_einf);
    list.add(m_a);
    list.add(m_b);
    list.add(m_c);
    super.appendDisplayedOC(list);
    return (Collection) list;
  }

  public Enumeration parameters() {
    return Collections.enumeration(getAllParameters());
  }

  public int getNumParameters() {
    return (ParameterNames.length);
  }

  /**
   * Swaps in the given Parameter object; the result is true even when the index matches no
   * constant and nothing changes.
   */
  public boolean changeParameter(Parameter p, int index) {
    if (index < getNumParameters()) {
      switch (index) {
        case EG:
          m_eg = p;
          break;
        case EINF:
          m_einf = p;
          break;
        case A:
          m_a = p;
          break;
        case B:
          m_b = p;
          break;
        case C:
          m_c = p;
          break;
      }

    }
    return true;
  }

  /**
   * Sets the value on the existing Parameter object rather than replacing it, so references held
   * elsewhere see the change; position goes to getParameter, which ignores it, and unknown indices
   * do nothing.
   */
  public void setParameter(int index, double param, int position) {
    Parameter p = getParameter(index, position);
    if (p != null) {
      p.setValue(param);
    }
  }

  public boolean isDielectric() {
    return false;
  }

  /**
   * The else-if chain stops at the first flagged parameter.
   */
  public boolean hasCalcParameters() {
    boolean hasCalcParam = false;

    if (this.m_eg.isCalculate() == true) {
      hasCalcParam = true;
    }
    else if (this.m_einf.isCalculate() == true) {
      hasCalcParam = true;
    }
    else if (this.m_a.isCalculate() == true) {
      hasCalcParam = true;
    }
    else if (this.m_b.isCalculate() == true) {
      hasCalcParam = true;
    }
    else if (this.m_c.isCalculate() == true) {
      hasCalcParam = true;
    }

    return hasCalcParam;
  }

  /**
   * Flagged parameters in the order Eg, Einf, A, B, C.
   */
  public ArrayList getCalcParameters() {
    ArrayList calcParam = new ArrayList();
    if (this.m_eg.isCalculate() == true) {
      calcParam.add(this.m_eg);
    }
    if (this.m_einf.isCalculate() == true) {
      calcParam.add(this.m_einf);
    }
    if (this.m_a.isCalculate() == true) {
      calcParam.add(this.m_a);
    }
    if (this.m_b.isCalculate() == true) {
      calcParam.add(this.m_b);
    }
    if (this.m_c.isCalculate() == true) {
      calcParam.add(this.m_c);
    }
    return calcParam;
  }

  public double[] getAggregateError(String[] names, double[] errors,
                                    Wavelength wl, int comp) {

    double[] err = {0, 0};

    // With nothing flagged for calculation no propagation is done and both error components stay
    // zero.
    if (!hasCalcParameters()) {
      return err;
    }

    int len = names.length;

    OptCnst oc = calOC(wl);

    //find the parameter corresponding to the name
    for (int i = 0; i < len; i++) {
      // Each name matches at most one parameter; unknown names are skipped, and the OptCnst
      // computed once above is reused for every call.
      if (names[i].equals(this.m_eg.getName())) {
        getPropagatedError(err, this.m_eg, errors[i], comp, wl, oc);
      }
      else if (names[i].equals(this.m_einf.getName())) {
        getPropagatedError(err, this.m_einf, errors[i], comp, wl, oc);
      }
      else if (names[i].equals(this.m_a.getName())) {
        getPropagatedError(err, this.m_a, errors[i], comp, wl, oc);
      }
      else if (names[i].equals(m_b.getName())) {
        getPropagatedError(err, m_b, errors[i], comp, wl, oc);
      }
      else if (names[i].equals(m_c.getName())) {
        getPropagatedError(err, m_c, errors[i], comp, wl, oc);
      }
    }
    return err;
  }

  /**
   * Writes material_type first, then name=displayValue for the five parameters, each pair closed
   * by Constants.SEPARATOR; importText reads the values back under the same names.
   */
  public void exportText(StringBuffer buff) {
    super.exportText(buff);

    buff.append("material_type");
    buff.append('=');
    buff.append(getMaterialType());
    buff.append(Constants.SEPARATOR);

    buff.append(m_eg.getName());
    buff.append('=');
    buff.append(m_eg.getDisplayValue());
    buff.append(Constants.SEPARATOR);
    buff.append(m_einf.getName());
    buff.append('=');
    buff.append(m_einf.getDisplayValue());
    buff.append(Constants.SEPARATOR);
    buff.append(m_a.getName());
    buff.append('=');
    buff.append(m_a.getDisplayValue());
    buff.append(Constants.SEPARATOR);
    buff.append(m_b.getName());
    buff.append('=');
    buff.append(m_b.getDisplayValue());
    buff.append(Constants.SEPARATOR);
    buff.append(m_c.getName());
    buff.append('=');
    buff.append(m_c.getDisplayValue());
    buff.append(Constants.SEPARATOR);
  }

  /**
   * Values are set one at a time, so if a later read throws, the earlier parameters keep their new
   * values while the method logs and reports false.
   */
  public boolean importText(Properties props) {
    boolean onOK = true;
    try {
      super.importText(props);
      m_eg.setValue(UtilsLeo.stringToDouble(props.getProperty(m_eg.getName())));
      m_einf.setValue(UtilsLeo.stringToDouble(props.getProperty(m_einf.getName())));
      m_a.setValue(UtilsLeo.stringToDouble(props.getProperty(m_a.getName())));
      m_b.setValue(UtilsLeo.stringToDouble(props.getProperty(m_b.getName())));
      m_c.setValue(UtilsLeo.stringToDouble(props.getProperty(m_c.getName())));
    } catch (Exception e) {
      onOK = false;
      logger.error("Problem import text data for AmorphousFB material", e);
    }
    return onOK;
  }

  public Element exportXML() {
    Element anElement = super.exportXML();

    anElement.addContent(m_eg.exportXML());
    anElement.addContent(m_einf.exportXML());
    anElement.addContent(m_a.exportXML());
    anElement.addContent(m_b.exportXML());
    anElement.addContent(m_c.exportXML());

    return (anElement);
  }

  /**
   * Starts from the superclass result; each parameter child goes to the field whose name equals
   * its trimmed name text, unmatched children are ignored, and a missing or empty parameter list
   * makes the result false.
   */
  public boolean importXML(Element anElement) {
    boolean onOK = super.importXML(anElement);
    try {

      List l = anElement.getChildren("parameter");
      if ( ( (l != null)) && (!l.isEmpty())) {
        for (Iterator i = l.iterator(); i.hasNext(); ) {
          Element child = (Element) i.next();
          String pName = child.getChildTextTrim("name");
          if (m_eg.getName().equals(pName)) {
            m_eg.importXML(child);
          }
          else if (m_einf.getName().equals(pName)) {
            m_einf.importXML(child);
          }
          else if (m_a.getName().equals(pName)) {
            m_a.importXML(child);
          }
          else if (m_b.getName().equals(pName)) {
            m_b.importXML(child);
          }
          else if (m_c.getName().equals(pName)) {
            m_c.importXML(child);
          }
        }
      }
      else {
        onOK = false;
      }
    } catch (Exception ex) {
      onOK = false;
      logger.error("Problem importing...", ex);
    }
    return onOK;
  }

  /**
   * gap is half of sqrt(4C − B²), real only when B² < 4C; that same condition keeps denom = E² −
   * B·E + C positive for every E. With the defaults (Eg 1.4, Einf 2, A 0.2, B 6.5, C 12), gap =
   * sqrt(48 − 42.25)/2 ≈ 1.199, J ≈ 2.354/1.199 ≈ 1.963 and M ≈ −0.397/1.199 ≈ −0.331.
   */
  protected OptCnst calcFB(double Eg, double Einf, double A, double B,
                           double C, double singlePhotonEnergy) {
    double B2 = B * B;
    double Eg2 = Eg * Eg;
    double gap = Math.sqrt(4 * C - B2) / 2.0;
    double J, M, n, k;

    J = A * (B * (Eg2 + C) / 2.0 - Eg * 2.0 * C) / gap;
    M = A * (Eg * B + C - Eg2 - B2 / 2.0) / gap;
    double denom = singlePhotonEnergy * singlePhotonEnergy - B *
                   singlePhotonEnergy + C;
    // At E = 5.5 eV with the defaults, denom = 30.25 − 35.75 + 12 = 6.5, so n ≈ 1.4142 + (−1.821 +
    // 1.963)/6.5 ≈ 1.436.
    n = Math.sqrt(Einf) + (M * singlePhotonEnergy + J) / denom;
    // no absorption below the band gap
    if (singlePhotonEnergy > Eg) {
      // Same example: k = 0.2·4.1²/6.5 ≈ 0.517; at E equal to Eg the else branch gives 0.
      k = (A * (singlePhotonEnergy - Eg) * (singlePhotonEnergy - Eg)) /
          denom;
    }
    else {
      k = 0.0;
    }

    return new OptCnst(OptCnst.RI_O, n, k);
  }

  /**
   * Calculate the optical constant. Override the super class.
   */
  public OptCnst calOC(Wavelength wl) {
    OptCnst oc = null;
    try {
      // Absolute values mean a negative parameter acts like its positive counterpart in the
      // formula.
      double eg = Math.abs(m_eg.getValue());
      double einf = Math.abs(m_einf.getValue());

      double B = Math.abs(m_b.getValue());

      double C = Math.abs(m_c.getValue());

      oc = calcFB(eg, einf, Math.abs(m_a.getValue()), B, C, wl.getValue(Wavelength.EV));
    } catch (Throwable ex) {
      // Any Throwable is logged and the method returns null; a NaN or infinite result from B² ≥ 4C
      // does not throw and comes back inside an ordinary OptCnst.
      logger.error("Problem calculating Opt. constant of AmorphousFB material",
                   ex);
    }

    return oc;
  }

  public Object clone() throws CloneNotSupportedException {
    AmorphousFB mat = (AmorphousFB) super.clone();
    // Each Parameter field is replaced with a clone so the copy does not share Parameter objects
    // with the original.
    mat.m_eg = (Parameter) m_eg.clone();
    mat.m_einf = (Parameter) m_einf.clone();
    mat.m_b = (Parameter) m_b.clone();
    mat.m_a = (Parameter) m_a.clone();
    mat.m_c = (Parameter) m_c.clone();

    return mat;
  }

  public static void main(String[] args) {
    Handler.instance().configureLog();
    // Computes at 5.5 eV with the defaults and discards the result; output appears only if an
    // error is logged.
    AmorphousFB af = new AmorphousFB();
    Wavelength wl = new Wavelength(Wavelength.EV, 5.5);

    af.calOC(wl);
  }

}
