package lordano.core.Ellipsometry;

import cern.jet.stat.Gamma;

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
 * Cody-Lorentz oscillator extended by an Urbach tail below Et: eight parameters, the six inherited
 * ones plus Et at index 6 and Eu at index 7, in the order of ParameterNames.
 */
public class CodyLorentzUrbach
    extends CodyLorentz
    implements Serializable, Cloneable {

  //extra variables for Cody Lorentz (besides constants inherited from CodyLorentz)
  //initial values
  protected static double Et_d = 1.85, Eu_d = 0.049;

  private static final long serialVersionUID = -3917463233165619502L;

  // initialize logger
  private static Category log = Category.
      getInstance("lordano.core.Ellipsometry.CodyLorentzUrbach");

  //Image to show formula
  public static ImageIcon formulaImage = Handler.instance().
      getImage("cody_lorentz_urbach_full.gif");

  //extra variables for Cody Urbach Lorentz
  Parameter m_Eu;

  //index values for parameters
  public static final int Eu = 7;

  //name descriptor for each parameter
  public static final String[] ParameterNames = {
      "Eg", "Einf", "Eo", "A", "C", "Ep", "Et", "Eu"};

  public CodyLorentzUrbach() {
    // Defaults are the static *_d values, so changing Et_d or Eu_d changes every instance built
    // later.
    this(Eg_d, Einf_d, Eo_d, A_d, C_d, Ep_d, Et_d, Eu_d);
  }

  /**
   * Constructor with all Cody Lorentz Urbach parameters
   * @param ieg double
   * @param iei double
   * @param ieo double
   * @param ia double
   * @param ic double
   * @param iep double
   * @param iet double
   * @param ieu double
   */
  public CodyLorentzUrbach(double ieg, double iei, double ieo, double ia, double ic,
                           double iep, double iet, double ieu) {
    //use parent Cody Lorentz parameters with default signDigits
    super(ieg, iei, ieo, ia, ic, iep);
    //Et with 3 signDigits, Eu with 4 signDigits
    m_et = new Parameter("Et", iet);
    // Et is created here even though the parent may hold m_et, so the Et significant digits stay
    // fixed at 3 for this model.
    m_et.setSignDigit(3);

    m_Eu = new Parameter("Eu", ieu);
    m_Eu.setSignDigit(4);

  }

  /**
   * calculation of n and k using the Cody Lorentz Urbach oscillator model
   * @param wl Wavelength
   * @return OptCnst
   */
  public OptCnst calOC(Wavelength wl) {
    //fetch values and call calculation routine
    double iEg = Math.abs(this.m_eg.getValue()), iEi = Math.abs(this.m_einf.
        getValue()), iEo
        = Math.abs(this.m_eo.getValue()), iCoCLC = Math.abs(this.m_c.getValue()), iACLC =
        Math.abs(this.m_a.getValue()), ienergy = wl.getValue(Wavelength.EV),
        iEp = Math.abs(m_ep.getValue()), iEt = Math.abs(this.m_et.getValue()),
        iEu = Math.abs(m_Eu.getValue());

    // All parameters go in as absolute values, so a negative fitted value gives the same result as
    // its positive one.
    return calcCLU(iEg, iEi, iEo, iCoCLC, iACLC, iEp, iEt, iEu, ienergy);
  }

  /**
   * calculation helper for Cody Lorentz Urbach equation
   * @param iEg double
   * @param iEi double
   * @param iEo double
   * @param iCoCLC double
   * @param iACLC double
   * @param iEp double
   * @param iEt double
   * @param iEu double
   * @param ieng double
   * @return OptCnst
   */
  protected OptCnst calcCLU(double iEg, double iEi, double iEo, double iCoCLC,
                            double iACLC, double iEp,
                            double iEt, double iEu, double ieng) {

    // cAc and cRatio repeat the Cody-Lorentz amplitude at E=Et, so the tail meets the parent curve
    // there without a jump.
    double cEc, cAc, cRatio;

    //use Cody Lorentz parameters to calculate it
    OptCnst cval = super.calcCL(iEg, iEi, iEo, iCoCLC, iACLC, iEp, iEt, ieng);

    //area constant
    cAc = (iACLC * iEo * iCoCLC * iEt /
           ( ( (iEt * iEt - iEo *
                      iEo) * (iEt * iEt - iEo * iEo)) +
            iCoCLC * iCoCLC * iEt * iEt));
    //gap ratio
    cRatio = (iEt - iEg) * (iEt - iEg) /
             ( (iEt - iEg) * (iEt - iEg) + iEp * iEp);
    //energy constant
    cEc = iEt * cAc * cRatio;

    //imaginary part, replaced by the Urbach tail if energy is below E_t
    double cK = cval.getValue2(1);
    // At or below Et the parent k is dropped and only the exponential tail is kept; ieng must be
    // nonzero because it divides here and below.
    if (ieng <= iEt) {
      cK = cEc * Math.exp( (ieng - iEt) / iEu) / ieng;
    }

    //define values for economic calculation
    double cEEu = (ieng - iEt) / iEu,
        cEsEu = (ieng) / iEu,
        cEpEu = (ieng + iEt) / iEu;

    // Stays 0 if an exception is thrown, so a failed tail adds nothing to the real part instead of
    // stopping the fit.
    double cIu = 0f;

    // Gamma.incompleteGamma with order 0 may throw or return NaN for these arguments; both cases
    // are only logged.
    try {
      //if E is not too near to E_t
      if (Math.abs(ieng - iEt) > + Constants.DIFF) {
        // When ieng equals Et, cEEu is 0 and the exponential-integral form is singular, so within
        // Constants.DIFF of Et the limit form below is used.
        cIu = Math.exp( -cEEu) * (Gamma.incompleteGamma(0, cEEu) -
                                  Gamma.incompleteGamma(0, -cEsEu));

      }
      else {
        //value near the singularity
        cIu = cRatio * cAc / (Math.PI) *
              (0.57721566 - Math.log(iEu) -
               Gamma.incompleteGamma(0, -iEt / iEu));

      }
      //contribution of Urbach tail to the real part,
      //calculated as Kramers-Kronig integral of imaginary part
      cIu = cIu -
            Math.exp( -cEpEu) * (Gamma.incompleteGamma(0, cEpEu) -
                                 Gamma.incompleteGamma(0, cEsEu));

      // Scaling by cEc/(E*pi) is shared by both branches; note the near-Et branch was already
      // multiplied by cRatio*cAc/pi before this.
      cIu *= cEc / (ieng * Math.PI);

    }
    catch (ArithmeticException ae) {
      log.error("Problem with the Urbach tail", ae);
    }
    catch (Exception e) {
      log.error("Problem with the Urbach tail", e);
    }
    // A non-finite value is logged but still added below, so n becomes NaN or infinite for this
    // energy.
    if(Double.isNaN(cIu)||cIu==Double.NEGATIVE_INFINITY||cIu==Double.POSITIVE_INFINITY){
      log.error("Problem with Urbach tail calculation IU= "+cIu);
    }
    //add Urbach tail contribution to the real part
    cval.setValue(1, cval.getValue1(1) + cIu, cK);

    return cval;
  }

  /**
   * Get formula image
   * @return ImageIcon
   */
  public ImageIcon getFormulaImage() {
    return formulaImage;
  }

  /**
   * get material description
   * @return String
   */
  public String getMaterialType() {
    return "Cody-Lorentz-Urbach Oscilator";
  }

  public void setEu(double appValue) {
    // Resets the digit count in case an imported or swapped Parameter carries another value.
    if (m_Eu.getSignDigit() != 4) {
      m_Eu.setSignDigit(4);
    }
    m_Eu.setValue(appValue);
  }

  public void setEt(double appValue) {
    if (m_et.getSignDigit() != 3) {
      m_et.setSignDigit(3);
    }
    m_et.setValue(appValue);
  }

  /**
   * get Parameter at specified position
   * @param index int
   * @param direction int
   * @return Parameter
   */
  public Parameter getParameter(int index, int direction) {
    Parameter cparam;
    if (index == Eu) {
      cparam = m_Eu;
    }
    else if (index == 6) {
      cparam = m_et;
    }
    else {
      cparam = super.getParameter(index, direction);
    }
    return cparam;
  }

  /**
   * get Parameter name at specified position
   * @param index int
   * @param direction int
   * @return String
   */
  public String getParameterName(int index, int direction) {

    // No bounds check: index must be 0..7.
    return ParameterNames[index];
  }

  /**
   * cloning
   * @return Object
   * @throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException {

    CodyLorentzUrbach cloned = (CodyLorentzUrbach) super.clone();
    // Only m_Eu is deep-copied here; m_et is left to the parent clone.
    cloned.m_Eu = (Parameter) m_Eu.clone();
    return cloned;
  }

  /**
   * Get all parameters of this material in a collection
   * @return Collection
   */
  protected Collection getAllParameters() {
    Collection cparams = super.getAllParameters();
    cparams.add(m_et);
    cparams.add(m_Eu);
    return cparams;
  }

  /**
   * total number of parameters
   * @return int
   */
  public int getNumParameters() {
    return super.getNumParameters() + 2;
  }

  /**
   * change material parameter
   * @param cparam Parameter
   * @param pindex int
   * @return boolean true if successful
   */
  public boolean changeParameter(Parameter cparam, int pindex) {
    boolean csuccess=true;
    // Indexes below the parent count go to the parent; the next two are Et then Eu. An index
    // beyond still reports true with no change.
    if (pindex < super.getNumParameters()) {
      csuccess=super.changeParameter(cparam, pindex);
    }
    else if (pindex < getNumParameters()) {
      if (pindex == super.getNumParameters()) {
        this.m_et = cparam;
      }
      if (pindex == super.getNumParameters() + 1) {
        this.m_Eu = cparam;
      }
    }
    return csuccess;
  }

  /**
   * Get a list of Parameter which are marked for calculation
   * @return ArrayList
   */
  public ArrayList getCalcParameters() {
    ArrayList cparams = super.getCalcParameters();
    if (m_et.isCalculate()) {
      cparams.add(m_et);
    }
    if (m_Eu.isCalculate()) {
      cparams.add(m_Eu);
    }
    return cparams;
  }

  /**
   * Check if there are any parameters marked for calculation
   * @return boolean
   */
  public boolean hasCalcParameters() {
    boolean calcParams = super.hasCalcParameters();
    // Parent result is kept if already true, so Et and Eu are asked only when needed.
    if (!calcParams && (m_Eu.isCalculate() || m_et.isCalculate())) {
      calcParams = true;
    }
    return calcParams;
  }

  /**
   * get error
   * @param cparams String[]
   * @param sparams double[]
   * @param wl Wavelength
   * @param pos int
   * @return double[]
   */
  public double[] getAggregateError(String[] cparams, double[] sparams, Wavelength wl, int pos) {
    double[] errors = super.getAggregateError(cparams, sparams, wl, pos);
    int ip;
    String pname;
    //check if there is sensitivity analysis available for Et
    pname = m_et.getName();
    ip = UtilsLeo.containString(cparams, pname);
    if (ip >= 0) {
      // calOC(wl) runs again for each parameter found; values are recomputed with current
      // parameters.
      getPropagatedError(errors, m_et, sparams[ip], pos, wl, calOC(wl));
    }
    //check if there is sensitivity analysis available for Eu
    pname = m_Eu.getName();
    ip = UtilsLeo.containString(cparams, pname);
    if (ip >= 0) {
      getPropagatedError(errors, m_Eu, sparams[ip], pos, wl, calOC(wl));
    }
    return errors;
  }

  public void exportText(StringBuffer out) {
    super.exportText(out);
    out.append(m_et.getName());
    out.append('=');
    out.append(m_et.getDisplayValue());
    // Et and Eu follow the parent fields, in the same order importText reads them.
    out.append(Constants.SEPARATOR);

    out.append(m_Eu.getName());
    out.append('=');
    out.append(m_Eu.getDisplayValue());
    out.append(Constants.SEPARATOR);

  }

  /**
   * imports all oscillator text relevant data
   * also imports parameters
   * @param ps Properties object which contains the property data
   * @return boolean if import was successful
   */
  public boolean importText(Properties ps) {
    boolean issuc = true;
    try {
      //import base class parameters
      super.importText(ps);
      // A missing key gives a null string; any resulting exception makes the import return false
      // after the parent part is already applied.
      m_et.setValue(UtilsLeo.stringToDouble(ps.getProperty(m_et.getName())));
      m_Eu.setValue(UtilsLeo.stringToDouble(ps.getProperty(m_Eu.getName())));

    }
    catch (Exception e) {
      issuc = false;
      log.error("Problem import text data for Cody Lorentz Urbach material", e);
    }
    return issuc;
  }

  /**
   * exports the description of the oscillator in XML format
   * @return Element
   */
  public Element exportXML() {

    Element coelem = super.exportXML();
    coelem.addContent(m_et.exportXML());
    coelem.addContent(m_Eu.exportXML());
    return coelem;

  }

  /**
   * imports XML description of oscillator into the main application
   * @param coelem Element
   * @return boolean if import was successful
   */
  public boolean importXML(Element coelem) {
    boolean issuc = super.importXML(coelem);
    //import all parameters
    try {
      //go through all parameter elements
      List cparamelems = coelem.getChildren("parameter");
      // A document with no parameter elements is a failure even if the parent import succeeded.
      if(cparamelems!=null&&!cparamelems.isEmpty()){
        Iterator cparjtr = cparamelems.iterator();
        Element cparelem;
        String pname;
        while (cparjtr.hasNext()) {
          cparelem = (Element)  (cparjtr.next());
          pname = cparelem.getChildTextTrim("name");
          // Parameters are matched by name, so element order in the XML does not matter.
          if(m_et.getName().equals(pname)){
            m_et.importXML(cparelem);
          }
          if(m_Eu.getName().equals(pname)){
            m_Eu.importXML(cparelem);
          }
        }
      }
      else{
        issuc=false;
      }
    }
    catch (Exception e) {
      issuc = false;
      log.error("Problem importing...", e);
    }
    return issuc;
  }

  public static void main(String args[]) {
    //init application
    Handler.instance().configureLog();

    // Expects the wavelength in nm as the first argument; none gives an exception.
    double waveLength = UtilsLeo.stringToDouble(args[0]);

    // Prints the same wavelength with and without the tail for comparison.
    Wavelength wl = new Wavelength(Wavelength.NM, waveLength);

    //calculate n and k

    log.info("Start calculation n,k for wl= " + waveLength + " nm");
    CodyLorentzUrbach clu = new CodyLorentzUrbach();
    OptCnst ocnst = clu.calOC(wl);
    log.info("Calculated results for Cody Lorentz Urbach: n= " +
             ocnst.getValue1(3) + " k= " + ocnst.getValue2(3));

    CodyLorentz cl = new CodyLorentz();
    ocnst = cl.calOC(wl);
    log.info("Calculated results for Cody Lorentz: n= " +
             ocnst.getValue1(3) + " k= " + ocnst.getValue2(3));


  }

}
