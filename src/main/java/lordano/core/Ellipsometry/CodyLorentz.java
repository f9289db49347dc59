/*
 * Computes the dielectric constant with the Cody-Lorentz formula, reusing the Eg, Einf, Eo, A and
 * C parameters of TaucLorentz and adding Ep and Et. calOC takes absolute values of all seven
 * parameters and passes them with the photon energy in eV to calcCL, which evaluates a closed-form
 * real part and gives an imaginary part only above Et. Only m_ep is added to the base class's
 * parameter list, count, calc set, error propagation, text and XML. m_et is read only by calOC and
 * is set at construction to the static 1.5.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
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

/**
 * Class that calculates dielectric constant according to Cody-Lorentz model
 * from given parameters.
 */
public class CodyLorentz
    extends TaucLorentz
    implements Serializable, Cloneable {
  private static final long serialVersionUID = 8715088773876197492L;
  /** Default parameters which will be used by @see #CodyLorentz() constructor*/
  protected static double Eg_d = 1.727,
  Einf_d = 1.0,
  Eo_d = 3.832,
  A_d = 74.94,
  C_d = 2.12,
  Ep_d = 1.13,
  Ep_t = 1.5;

  /* Parameters 0..4 are parameters of TaucLorentz model stored in base class
   * Parameters 5,6 are Ep and Et parameters stored in this class
   */
  public static final int Ep = 5, Et = 6;

  /**
   * Indexed 0 to 6. Entries 5 and 6 line up with the constants Ep and Et, and entry 6 also names
   * m_et.
   */
  public static final String[] ParameterNames = {
      "Eg",
      "Einf",
      "Eo",
      "A",
      "C",
      "Ep",
      "Et"};

  /** Choose formula image to display for this material type */
  public static ImageIcon formulaImage = Handler.instance().getImage(
      "cody_lorentz_full.gif");

  private static Category logger = Category.getInstance(
      "lordano.core.Ellipsometry.CodyLorentz");

  /**
   * m_ep joins the base parameter list at index 5. m_et is not part of that list and is reached
   * only through calOC.
   */
  protected Parameter m_ep, m_et;

  public CodyLorentz() {
    this(Eg_d, Einf_d, Eo_d, A_d, C_d, Ep_d);
  }

  public CodyLorentz(double Eg, double Einf,
                     double Eo, double A, double C, double Ep) {
    super(Eg, Einf, Eo, A, C);
    m_ep = new Parameter("Ep", Ep);
    m_ep.setSignDigit(3);
    // m_et is first built from Eg, then Et is overwritten with the static default,
    // while Ep keeps the given argument.
    m_et = new Parameter(ParameterNames[Et], Eg);
    m_et.setSignDigit(3);
    m_ep.setValue(Ep);
    m_et.setValue(Ep_t);
  }

  /**
   * The copy shares m_ep and m_et with the source instead of copying them, so a value set on one
   * shows in the other. clone() copies them instead.
   */
  public CodyLorentz(CodyLorentz param) {
    super(param);
    this.m_ep = param.m_ep;
    this.m_et = param.m_et;

  }

  /**
   * Get optical constants for wavelength parameter.
   */

  public OptCnst calOC(Wavelength wavelength) {

    // Absolute values keep the formula on non-negative energies and widths even when a fit drives
    // a parameter below zero.
    double Eg = Math.abs(m_eg.getValue());
    double Einf = Math.abs(m_einf.getValue());
    double Eo = Math.abs(m_eo.getValue());
    double C = Math.abs(m_c.getValue());
    double A = Math.abs(m_a.getValue());

    double E = wavelength.getValue(Wavelength.EV);

    return calcCL(Eg, Einf, Eo, C, A, Math.abs(m_ep.getValue()),
                  Math.abs(m_et.getValue()), E);
  }

  protected OptCnst calcCL(double Eg, double Einf, double Eo, double C,
                           double A, double Ep, double Et, double E) {

    double e = E * E;
    double eg = Eg * Eg;
    double eo = Eo * Eo;
    double Ep2 = Ep * Ep;
    double C2 = C * C;
    double Et2 = Et * Et;

    // Emed2 = (E^2-Eo^2)^2 + E^2*C^2 is the Lorentz denominator shared by the real and imaginary
    // parts.
    double Emed2 = (e - eo) * (e - eo) + e * C2;
    double Efi = eo - C2 / 2.0;
    double Egep2 = eg + Ep2;
    double asq = Egep2 * 2 + Efi * 2 - 4 * eg;
    double bsq = eo * eo + Egep2 * (asq - Egep2) - 4 * eg * asq;
    // alfa is the gap factor between 0 and 1: it is 0 at E=Eg and 0.5 when |E-Eg| equals Ep.
    double alfa = (E - Eg) * (E - Eg) / ( (E - Eg) * (E - Eg) + Ep2);
    double y1 = E * alfa / (2 * Emed2);
    double x = (E + Eg) * (E + Eg);
    double y2 = - E * x / (2 * Emed2 * (x + Ep2));
    double yc = bsq * Egep2 * (Emed2 * ((y1 - y2) / E +
        2 * Eg * asq * (y1 + y2) / bsq) - 1) / ((asq - Egep2) * Egep2 * bsq + bsq * eo *
        eo + 4 * Egep2 * asq * asq * eg);
    double fc = (2 * Eg * asq * yc - Emed2 * (y1 + y2))
        / bsq;
    double ycc = -1 * (fc + y1 + y2);
    double xc = -1 * (Eg * 2 * yc - (asq - Egep2) * fc + (e - 2 * Efi) * (y1 + y2));
    double fcc = -1 * (yc + 2 * Eg * fc + E * (y1 - y2));
    double xcc = 1 + (asq - Egep2) * yc + 2 * Eg * asq * fc - E * (e - 2 * Efi) *
        (y1 - y2);
    // The absolute value keeps sqrt defined when C^2 exceeds 4*Eo^2.
    double eg42 = Math.abs(4 * eo - C2);
    double Ec2 = Math.sqrt(eg42);
    double ar = (Math.PI - 2 * Math.atan2(2 * (Et2 - Efi), Ec2 * C)) /
        (Ec2 * 2 * C);
    double zca = (Math.PI / 2 - Math.atan2(Et - Eg, Ep)) / Ep;
    double zcb = (Math.PI - Math.atan2(Et * 2 + Ec2, C) +
                  Math.atan2( -1 * 2 * Et + Ec2, C)) / (2 * C);
    double zcc = Math.log(Math.abs((Et2 + eo + Ec2 * Et) /
                                   (Et2 + eo - Ec2 * Et))) / (4 * Ec2);
    double fim = ycc * (Efi * ar - Math.pow(Math.log(Math.abs(Emed2)), 0.25)) +
        fcc * (zcb + zcc) + xc * ar + xcc * ((zcb - zcc) / eo) - y2 * Math.log(E +
        Et);
    // At E equal to Et the log of |E-Et| is undefined, so that term is dropped.
    if (E != Et) {
      fim -= y1 * Math.log(Math.abs(E - Et));
    }

    // The bracketed sum is scaled by 2*A*Eo*C/pi and added to Einf.
    double realPart = Einf +
        (fim + (fc * (Eg * zca - Math.sqrt(Math.abs(Math.log( (Et - Eg) * (Et -
        Eg) + Ep2)))) + yc * zca)) *
        (2 * A * Eo * C / Math.PI);

    double imagPart = 0;
    // Defaults at E=3 eV: alfa is about 0.559 and Emed2 about 72.8, so the imaginary part is
    // 0.559*74.94*3.832*2.12*3/72.8, about 14. At or below Et it stays 0.
    if (E > Et) {
      imagPart = alfa * A * Eo * C * E / Emed2;
    }
    OptCnst oc = new OptCnst(OptCnst.DC_O, realPart, imagPart);
    return oc;
  }

  /**
   * @RetValue - Material type
   */
  public String getMaterialType() {
    return "Cody-Lorentz Oscilator";
  }

  public void setEp(double Ep) {
    // Ep is forced to 3 significant digits before its value is set.
    if (m_ep.getSignDigit() != 3) {
      m_ep.setSignDigit(3);
    }
    m_ep.setValue(Ep);
  }

  public ImageIcon getFormulaImage() {
    return formulaImage;
  }

  public Parameter getParameter(int index, int displaied) {
    Parameter ref = null;
    // Index 5 returns m_ep. Every other index, including 6, goes to the base class.
    if (index == Ep) {
      ref = m_ep;
    }
    else {
      ref = super.getParameter(index, displaied);
    }
    return ref;
  }

  public String getParameterName(int index, int displaied) {
    // displaied is ignored, and an index outside 0 to 6 throws.
    return ParameterNames[index];
  }

  public Object clone() throws CloneNotSupportedException {
    CodyLorentz newInstance = (CodyLorentz) super.clone();
    newInstance.m_ep = (Parameter) this.m_ep.clone();
    newInstance.m_et = (Parameter) this.m_et.clone();
    // If m_et is the same object as m_eg, the clone points m_et at its own m_eg, keeping the
    // sharing instead of a separate copy.
    if (this.m_et == m_eg) {
      newInstance.m_et = newInstance.m_eg;
    } // replace with previous
    return newInstance;
  }

  protected Collection getAllParameters() {
    Collection paramList = super.getAllParameters();
    // m_ep is added after the base parameters, which matches index 5; m_et is not added.
    paramList.add(this.m_ep);
    return paramList;
  }

  public int getNumParameters() {
    return super.getNumParameters() + 1;
  }

  public boolean changeParameter(Parameter p, int idx) {
    boolean result = true;
    // The index equal to the base count assigns m_ep; higher indices return true without
    // change.
    if (idx < super.getNumParameters()) {
      result = super.changeParameter(p, idx);
    }
    else if (idx == super.getNumParameters()) {
      this.m_ep = p;
    }
    return result;
  }

  public java.util.ArrayList getCalcParameters() {
    ArrayList arr = super.getCalcParameters();
    if (this.m_ep.isCalculate())
      arr.add(m_ep);
    return arr;
  }

  public boolean hasCalcParameters() {
    boolean b = super.hasCalcParameters();
    if (!b && this.m_ep.isCalculate())
      b = true;
    return b;
  }

  public double[] getAggregateError(String[] paramName, double[] paramErrors,
                                    Wavelength wavelength, int displayMask) {
    double[] errList = super.getAggregateError(paramName,
                                               paramErrors,
                                               wavelength,
                                               displayMask);

    int msRef = 0;
    // If m_ep's name is among the fitted names, its error at that position is propagated into
    // errList, using the optical constants at this wavelength.
    if ( (msRef = UtilsLeo.containString(paramName, m_ep.getName())) >= 0) {
      getPropagatedError(errList, m_ep, paramErrors[msRef], displayMask,
                         wavelength, this.calOC(wavelength));
    }
    return errList;
  }

  public void exportText(StringBuffer buf) {
    super.exportText(buf);
    // Keyed by the full name, which importText reads back.
    buf.append(this.m_ep.getName());
    buf.append('=').append(this.m_ep.getDisplayValue()).append(Constants.
        SEPARATOR);
  }

  public boolean importText(Properties props) {
    boolean status = true;
    try {
      super.importText(props);
      // An exception, after the base import has run, is logged and makes the result false.
      this.m_ep.setValue(UtilsLeo.stringToDouble(props.getProperty(this.m_ep.
          getName())));
    }
    catch (Exception e) {
      status = false;
      logger.error("Problem import text data for Cody Lorentz material", e);

    }
    return status;
  }

  public org.jdom.Element exportXML() {
    Element mat = super.exportXML();
    mat.addContent(this.m_ep.exportXML());
    return mat;
  }

  public boolean importXML(Element mat) {
    boolean status = super.importXML(mat);
    try {
      List params = mat.getChildren("parameter");
      if (params != null && !params.isEmpty()) {
        Element child = null;
        String name = null;
        for (Iterator i = params.iterator(); i.hasNext(); ) {
          child = (Element) i.next();
          name = child.getChildTextTrim("name");
          // Only the child whose name equals m_ep's is imported; the base class handles the rest.
          if (this.m_ep.getName().equals(name)) {
            this.m_ep.importXML(child);
          }
        }
      }
      else {
        // No parameter children gives false even when the base import succeeded.
        status = false;
      }
    }
    catch (Exception ex) {
      status = false;
      logger.error("Problem importing...", ex);
    }
    return status;
  }

  /**
   * Main method used for testing purposes.
   */
  public static void main(String[] args) {
    Handler.instance().configureLog();
    // args[0] must hold the wavelength in nm; the default parameters are used.
    double wLenNm = UtilsLeo.stringToDouble(args[0]);
    Wavelength wl = new Wavelength(Wavelength.NM, wLenNm);
    logger.info("Start calculation n,k for wl= " + wLenNm + " nm");
    CodyLorentz cl = new CodyLorentz();
    OptCnst nk = cl.calOC(wl);
    logger.info("Calculated results for Cody Lorentz: " +
                "n= " + nk.getValue1(3) +
                " k= "+ nk.getValue2(3));
  }
}
