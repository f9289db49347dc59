/*
 * Computes the complex dielectric constant of a material from twelve fit parameters and moves
 * those parameters through text, XML and indexed get/set calls. calOC sums four contributions at
 * the photon energy in eV: a constant EpsInf, one oscillator built from EpsS, Et and Go, a
 * free-carrier term built from Ep and Gd, and two extra oscillators built from the A, Eo and G
 * arrays. Each Parameter object is held twice, in a named field that calOC reads and at a fixed
 * slot in m_paramArray that every list, export and import method walks. changeParameter writes
 * both places so the two views stay the same objects. A constructor preset fills the values first,
 * and then the array is built from the fields.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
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
 * This is class for calculating optical constants for material described by the
 * classical oscillator model.
 */
public class ClassicalOscillator extends ParamMaterialBase
    implements Serializable, Cloneable {
  static final long serialVersionUID = 5138725475019783438L;
  private static Category logger = Category.getInstance(
      "lordano.core.Ellipsometry.ClassicalOscillator");

  public static ImageIcon formulaImage = Handler.instance().getImage(
      "ClassicOsc.gif");

  /**
   * calOC reads these named fields, while export, import and search go through m_paramArray, so
   * they must reference the same Parameter objects.
   */
  private Parameter m_EpsInf;
  private Parameter m_EpsS;
  private Parameter m_Et;
  private Parameter m_Ep;
  private Parameter m_Go;
  private Parameter m_Gd;
  /**
   * Element k of m_A, m_Eo and m_G together form extra oscillator k, stored in m_paramArray at
   * slots 6+3k through 8+3k.
   */
  private Parameter[] m_A;
  private Parameter[] m_Eo;
  private Parameter[] m_G;
  protected Parameter[] m_paramArray;

  /**
   * 12 is six single parameters plus two oscillators of three parameters each. It sizes
   * m_paramArray and bounds the index checks.
   */
  private static int paramCount = 2 * 6;

  /** Supported presets by this class */
  public static final int DEFAULT_AMORPHOUS = 0;
  public static final int DEFAULT_ITO = 1;
  public static String[] DEFAULT_OPTIONS = {
      "Amorphous material",
      "ITO material"
  };

  /**
   * In the amorphous preset Ep, A and Eo are all 0, so for nonzero energy only EpsInf and the
   * Et/Go oscillator contribute in calOC.
   */
  private static double defaultEpsInf = 1,
  defaultEpsS = 2.5,
  defaultEt = 12,
  defaultEpUnused = 0,
  defaultGo = 5,
  defaultGdUnused = 0;
  private static double[] defaultA = {
      0, 0},
      defaultEo = {
      0, 0},
      defaultG = {
      0, 0};

  // ITO preset values
  private static double itoEpsInf = 1,
  itoEpsS = 3.94626,
  itoEt = 6.792982,
  itoEp = 2.073423,
  itoGo = 0.064722,
  itoGd = 0.089294;
  private static double[] itoA = {
      0, 0},
      itoEo = {
      0, 0},
      itoG = {
      0, 0};

  /**
   * Each name sits at the m_paramArray slot and changeParameter case of the same index, and each
   * Parameter is created with it, so XML import matches on these names.
   */
  public static final String[] PARAM_NAMES = {
      "Eps_inf",
      "Eps_s",
      "Et",
      "Ep",
      "Go",
      "Gd",
      "Ao0",
      "Eo0",
      "G0",
      "Ao1",
      "Eo1",
      "G1"};

  /**
   * Default constructor.
   */
  public ClassicalOscillator() {
    this(DEFAULT_AMORPHOUS);
  }

  /**
   * Constructor, given new preset initial values as select by @param selidx
   */
  public ClassicalOscillator(int selidx) {
    // selidx must be DEFAULT_AMORPHOUS or DEFAULT_ITO. Any other value leaves m_A null, and
    // building m_paramArray below then throws a NullPointerException.
    switch (selidx) {
      case DEFAULT_AMORPHOUS: // Amorphous
        m_EpsInf = new Parameter(PARAM_NAMES[0], defaultEpsInf);
        m_EpsInf.setSignDigit(3);
        m_EpsS = new Parameter(PARAM_NAMES[1], defaultEpsS);
        m_EpsS.setSignDigit(3);
        m_Et = new Parameter(PARAM_NAMES[2], defaultEt);
        m_Et.setSignDigit(3);
        m_Ep = new Parameter(PARAM_NAMES[3], defaultEpUnused);
        m_Ep.setSignDigit(3);
        m_Go = new Parameter(PARAM_NAMES[4], defaultGo);
        m_Go.setSignDigit(3);
        m_Gd = new Parameter(PARAM_NAMES[5], defaultGdUnused);
        m_Gd.setSignDigit(3);

        m_A = new Parameter[2];
        m_Eo = new Parameter[2];
        m_G = new Parameter[2];

        m_A[0] = new Parameter(PARAM_NAMES[6], defaultA[0]);
        m_A[0].setSignDigit(3);
        m_Eo[0] = new Parameter(PARAM_NAMES[7], defaultEo[0]);
        m_Eo[0].setSignDigit(3);
        m_G[0] = new Parameter(PARAM_NAMES[8], defaultG[0]);
        m_G[0].setSignDigit(3);

        m_A[1] = new Parameter(PARAM_NAMES[9], defaultA[1]);
        m_A[1].setSignDigit(3);
        m_Eo[1] = new Parameter(PARAM_NAMES[10], defaultEo[1]);
        m_Eo[1].setSignDigit(3);
        m_G[1] = new Parameter(PARAM_NAMES[11], defaultG[1]);
        m_G[1].setSignDigit(3);

        break;
      case DEFAULT_ITO: // ito values
        m_EpsInf = new Parameter(PARAM_NAMES[0], itoEpsInf);
        m_EpsInf.setSignDigit(3);
        m_EpsS = new Parameter(PARAM_NAMES[1], itoEpsS);
        m_EpsS.setSignDigit(3);
        m_Et = new Parameter(PARAM_NAMES[2], itoEt);
        m_Et.setSignDigit(3);
        m_Ep = new Parameter(PARAM_NAMES[3], itoEp);
        m_Ep.setSignDigit(3);
        m_Go = new Parameter(PARAM_NAMES[4], itoGo);
        m_Go.setSignDigit(3);
        m_Gd = new Parameter(PARAM_NAMES[5], itoGd);
        m_Gd.setSignDigit(3);

        m_A = new Parameter[2];
        m_Eo = new Parameter[2];
        m_G = new Parameter[2];

        m_A[0] = new Parameter(PARAM_NAMES[6], itoA[0]);
        m_A[0].setSignDigit(3);
        m_Eo[0] = new Parameter(PARAM_NAMES[7], itoEo[0]);
        m_Eo[0].setSignDigit(3);
        m_G[0] = new Parameter(PARAM_NAMES[8], itoG[0]);
        m_G[0].setSignDigit(3);

        m_A[1] = new Parameter(PARAM_NAMES[9], itoA[1]);
        m_A[1].setSignDigit(3);
        m_Eo[1] = new Parameter(PARAM_NAMES[10], itoEo[1]);
        m_Eo[1].setSignDigit(3);
        m_G[1] = new Parameter(PARAM_NAMES[11], itoG[1]);
        m_G[1].setSignDigit(3);

        break;
    }
    // The slots are filled from the fields just set, so field and slot share one object for each
    // index.
    m_paramArray = new Parameter[ClassicalOscillator.paramCount]; // should be = 6+2*3
    m_paramArray[0] = m_EpsInf;
    m_paramArray[1] = m_EpsS;
    m_paramArray[2] = m_Et;
    m_paramArray[3] = m_Ep;
    m_paramArray[4] = m_Go;
    m_paramArray[5] = m_Gd;

    m_paramArray[6] = m_A[0];
    m_paramArray[7] = m_Eo[0];
    m_paramArray[8] = m_G[0];

    m_paramArray[9] = m_A[1];
    m_paramArray[10] = m_Eo[1];
    m_paramArray[11] = m_G[1];
  }

  /* (non-Javadoc)
   * @see lordano.core.Math.Calculatable#getAggregateError(java.lang.String[], double[], lordano.core.Ellipsometry.Wavelength, int)
   */
  public double[] getAggregateError(String[] modelCalPar_names,
                                    double[] modelCalPar_errors,
                                    Wavelength wavelength, int angle) {
    throw new java.lang.UnsupportedOperationException("Not supported yet.");
  }

  /* (non-Javadoc)
   * @see lordano.core.Ellipsometry.ParamMaterialBase#getFormulaImage()
   */
  public ImageIcon getFormulaImage() {
    return this.formulaImage;
  }

  /**
   * Material name.
   */
  public String getMaterialType() {
    return "Classical oscillator";
  }

  /* (non-Javadoc)
   * @see lordano.core.Ellipsometry.ParamMaterialBase#calOC(lordano.core.Ellipsometry.Wavelength)
   */
  public OptCnst calOC(Wavelength wavelength) {
    // The photon energy in eV is the variable of every term, so the energy parameters Et, Ep, Eo
    // and the widths are read in eV as well.
    double omega = wavelength.getValue(Wavelength.EV);
    double omegaSqr = omega * omega;
    // First term: (EpsS-EpsInf)*Et^2/(Et^2-w^2+i*Go*w), then EpsInf is added. With the amorphous
    // preset at w=12: 1.5*144/(0+60i) = -3.6i, giving 1 - 3.6i.
    double EtSqr = m_Et.getValue() * m_Et.getValue();
    Complex dielConst = new Complex(
        (m_EpsS.getValue() - m_EpsInf.getValue()) * EtSqr, 0);
    dielConst.divide(
        new Complex(EtSqr - omegaSqr, m_Go.getValue() * omega));
    dielConst.add(m_EpsInf.getValue());
    // Free-carrier term Ep^2/(-w^2+i*Gd*w), which has no resonance energy. With Ep 0 it
    // contributes 0 for any nonzero w.
    Complex dielTemp = new Complex(m_Ep.getValue() * m_Ep.getValue(), 0);
    dielTemp.divide(new Complex( -1. * omegaSqr, m_Gd.getValue() * omega));
    dielConst.add(dielTemp);
    // Extra oscillators A*Eo^2/(Eo^2-w^2+i*G*w). When Eo is 0 the numerator is 0, so the
    // oscillator adds nothing whatever A is.
    double Eo0Sqr = (m_Eo[0].getValue() * m_Eo[0].getValue());
    dielTemp = new Complex(m_A[0].getValue() * Eo0Sqr, 0);
    dielTemp.divide(new Complex(Eo0Sqr - omegaSqr, m_G[0].getValue() * omega));
    dielConst.add(dielTemp);
    double Eo1Sqr = (m_Eo[1].getValue() * m_Eo[1].getValue());
    dielTemp = new Complex(m_A[1].getValue() * Eo1Sqr, 0);
    dielTemp.divide(new Complex(Eo1Sqr - omegaSqr, m_G[1].getValue() * omega));
    dielConst.add(dielTemp);
    return new OptCnst(OptCnst.DC_P, dielConst);
  }

  protected Collection getAllParameters() {
    // Arrays.asList gives a fixed-size list view backed by m_paramArray, not a copy.
    List paramList = Arrays.asList(m_paramArray);
    super.appendDisplayedOC(paramList);
    return paramList;
  }

  public Enumeration parameters() {
    return Collections.enumeration(getAllParameters());
  }

  public int getNumParameters() {
    return ClassicalOscillator.paramCount;
  }

  public boolean changeParameter(Parameter param, int index) {
    boolean status = false;
    // An index from 0 to 11 replaces both the named field and the array slot and returns true.
    // Indices of 12 and above return false with nothing changed. A negative index falls to default
    // and then throws at m_paramArray[index].
    if (index < ClassicalOscillator.paramCount) {
      switch (index) {
        case 0:
          this.m_EpsInf = param;
          break;
        case 1:
          this.m_EpsS = param;
          break;
        case 2:
          this.m_Et = param;
          break;
        case 3:
          this.m_Ep = param;
          break;
        case 4:
          this.m_Go = param;
          break;
        case 5:
          this.m_Gd = param;
          break;
        case 6:
          this.m_A[0] = param;
          break;
        case 7:
          this.m_Eo[0] = param;
          break;
        case 8:
          this.m_G[0] = param;
          break;
        case 9:
          this.m_A[1] = param;
          break;
        case 10:
          this.m_Eo[1] = param;
          break;
        case 11:
          this.m_G[1] = param;
          break;
        default:
          break;
      }
      m_paramArray[index] = param;
      status = true;
    }
    return status;
  }

  public Parameter getParameter(int index, int min) {
    Parameter parameter = null;
    // Only min is compared with 12; index goes straight into m_paramArray, so an index outside 0
    // to 11 throws. The one-argument form passes min 0.
    if (min < ClassicalOscillator.paramCount) {
      parameter = this.m_paramArray[index];
    }

    return parameter;
  }

  public String getParameterName(int index, int min) {
    String name = "";
    // Indices of 12 and above give an empty name rather than an exception.
    if (index < ClassicalOscillator.paramCount) {
      name = PARAM_NAMES[index];
    }
    return name;
  }

  public Parameter getParameter(int index) {
    return this.getParameter(index, 0);
  }

  public String getParameterName(int index) {
    return this.getParameterName(index, 0);
  }

  public boolean hasCalcParameters() {
    boolean b = false;
    // Stops at the first parameter flagged for calculation; false if none is flagged.
    for (int i = 0; i < m_paramArray.length; i++) {
      if (m_paramArray[i].isCalculate()) {
        b = true;
        break;
      }
    }
    return b;
  }

  public ArrayList getCalcParameters() {
    ArrayList arr = new ArrayList();
    for (int i = 0; i < m_paramArray.length; i++) {
      if (m_paramArray[i].isCalculate()) {
        arr.add(m_paramArray[i]);
      }
    }
    return arr;
  }

  /**
   * After the base text, one name=value pair is appended per parameter in slot order, keyed by
   * stripped name, each followed by the separator.
   */
  public void exportText(StringBuffer buf) {
    super.exportText(buf);
    for (int i = 0; i < this.m_paramArray.length; i++) {
      buf.append(m_paramArray[i].getStrippedName());
      buf.append('=');
      buf.append(m_paramArray[i].getDisplayValue());
      buf.append(Constants.SEPARATOR);
    }
  }

  public boolean importText(Properties props) {
    boolean status = true;
    try {
      super.importText(props);
      for (int i = 0; i < this.m_paramArray.length; i++) {
        // Reads back the same stripped-name keys that exportText writes. An exception stops the
        // loop, leaves the earlier slots already updated, logs the error and makes the result
        // false.
        m_paramArray[i].setValue(UtilsLeo.stringToDouble(props.getProperty(m_paramArray[i].getStrippedName())));
      }
    }
    catch (Exception e) {
      status = false;
      logger.error("Problem import text data for Classical Oscillator material",
                   e);
    }
    return status;
  }

  public org.jdom.Element exportXML() {
    Element mat = super.exportXML();
    for (int i = 0; i < this.m_paramArray.length; i++) {
      mat.addContent(this.m_paramArray[i].exportXML());
    }
    return mat;
  }

  public boolean importXML(Element mat) {
    boolean status = super.importXML(mat);
    try {
      // Each parameter child is matched by its trimmed name against the full names of all slots.
      // Children that match no slot are skipped, and a child without a name throws, which the
      // catch turns into false.
      List params = mat.getChildren("parameter");
      if (params != null && !params.isEmpty()) {
        Element child = null;
        String name = null;
        for (int j = 0, icount = params.size(); j < icount; j++) {
          child = (Element) params.get(j);
          name = child.getChildTextTrim("name");
          for (int i = 0; i < this.m_paramArray.length; i++) {
            if (name.equals(m_paramArray[i].getName())) {
              m_paramArray[i].importXML(child);
            }
          }
        }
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
    // Sample run: ITO preset at 600 nm, logging both values of the result to 3 digits.
    ClassicalOscillator O = new ClassicalOscillator(
        ClassicalOscillator.DEFAULT_ITO);
    Wavelength wavelength = new Wavelength(Wavelength.NM, 600d);
    OptCnst oc = O.calOC(wavelength);
    logger.info("Opt Const =" + oc.getValue1(3) + " , " +
                oc.getValue2(3));
  }

}
