package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;

/**
 * Cauchy material with per-axis absorption: each axis has k = K0 + K2/λ² + K4/λ⁴, alongside the N
 * coefficients kept by the parent class.
 */
public class CauchyKAnisotropic
    extends CauchyAnisotropic
    implements java.lang.Cloneable {

  /**
   * Coefficient indices 4 to 6 follow the N indices (below 4), so getParameter and setParameter
   * can route on index alone.
   */
  public static final int K0 = 4;
  public static final int K2 = 5;
  public static final int K4 = 6;

  private static Category logger = Category.getInstance(
      "lordano.core.Ellipsometry.CauchyKAnisotropic");

  private static final long serialVersionUID = 4992406687640457088L;

  /**
   * Arrays hold type + 1 entries: one for type 0, ordinary/extraordinary for type 1, x/y/z for
   * type 2.
   */
  protected Parameter[] m_K0_A;
  protected Parameter[] m_K2_A;
  protected Parameter[] m_K4_A;

  /**
   * @param type ellipsometry type for the Anisotropic material
   *        {@link lordano.utils.Constants}
   */
  public CauchyKAnisotropic(int type) {
    super(type);
    initParameters();
  }

  /**
   * Constructor from the primitive objects
   * @param type the type of the Anisotrpic material
   *        {@link lordano.utils.Constants}
   * @param unit the unit of the material {@link lordano.utils.Constants}
   * @param N0_A the CauchyN A coefficients
   * @param N2_A the CauchyN B coefficients
   * @param N4_A the CauchyN C coefficients
   * @param K0_A the CauchyK A coefficients
   * @param K2_A the CauchyK B coefficients
   * @param K4_A the CauchyK C coefficients
   */
  public CauchyKAnisotropic(int type, int unit,
                            double N0_A[], double N2_A[], double N4_A[],
                            double K0_A[], double K2_A[], double K4_A[]) {
    // The loop length comes from N0_A, so every other array must be at least that long and N0_A no
    // longer than type + 1 or the setters throw ArrayIndexOutOfBoundsException.
    this(type);
    setUnit(unit);
    for (int i = 0; i < N0_A.length; i++) {
      setParameter(1, i, N0_A[i]);
      setParameter(2, i, N2_A[i]);
      setParameter(3, i, N4_A[i]);
      setCauchyKCoeff(4, i, K0_A[i]);
      setCauchyKCoeff(5, i, K2_A[i]);
      setCauchyKCoeff(6, i, K4_A[i]);
    }
  }

  /**
   * Copy constructor from a Cauchy class
   * @param cauchy the cauchy material
   */
  public CauchyKAnisotropic(Cauchy cauchy) {
    super(cauchy);
    // Any other Cauchy source falls back to type 0, so only the single-entry arrays are built.
    if (cauchy instanceof CauchyKAnisotropic)
      m_type = ( (CauchyKAnisotropic) cauchy).getType();
    else
      m_type = 0;
    initParameters();
// get the K parameters
    if (cauchy instanceof CauchyK) {
      // A plain CauchyK source only fills the first axis; the other axes keep their new default
      // parameters.
      m_K0_A[0].setValue( ( (CauchyK) cauchy).getParameter(K0, 0).getValue());
      m_K2_A[0].setValue( ( (CauchyK) cauchy).getParameter(K2, 0).getValue());
      m_K4_A[0].setValue( ( (CauchyK) cauchy).getParameter(K4, 0).getValue());
    }
    // These copies share the source's Parameter objects rather than cloning them, so later edits
    // on one material show in the other.
    if (m_type > 0) {
      for (int i = 0; i <= m_type; i++) {
        m_K0_A[i] = ( (CauchyKAnisotropic) cauchy).m_K0_A[i];
        m_K2_A[i] = ( (CauchyKAnisotropic) cauchy).m_K2_A[i];
        m_K4_A[i] = ( (CauchyKAnisotropic) cauchy).m_K4_A[i];
      }
    }
  }

  /**
   * initializes the parameters based on the current type
   */
  private void initParameters() {
    switch (m_type) {
      case 1:
        m_K0_A = new Parameter[2];
        m_K2_A = new Parameter[2];
        m_K4_A = new Parameter[2];
        m_K0_A[0] = new Parameter("K0_o");
        m_K2_A[0] = new Parameter("K2_o");
        m_K4_A[0] = new Parameter("K4_o");
        m_K0_A[1] = new Parameter("K0_e");
        m_K2_A[1] = new Parameter("K2_e");
        m_K4_A[1] = new Parameter("K4_e");
        break;
      case 2:
        m_K0_A = new Parameter[3];
        m_K2_A = new Parameter[3];
        m_K4_A = new Parameter[3];
        m_K0_A[0] = new Parameter("K0_x");
        m_K2_A[0] = new Parameter("K2_x");
        m_K4_A[0] = new Parameter("K4_x");
        m_K0_A[1] = new Parameter("K0_y");
        m_K2_A[1] = new Parameter("K2_y");
        m_K4_A[1] = new Parameter("K4_y");
        m_K0_A[2] = new Parameter("K0_z");
        m_K2_A[2] = new Parameter("K2_z");
        m_K4_A[2] = new Parameter("K4_z");
        break;
      default:
        m_K0_A = new Parameter[1];
        m_K2_A = new Parameter[1];
        m_K4_A = new Parameter[1];
        m_K0_A[0] = new Parameter("K0");
        m_K2_A[0] = new Parameter("K2");
        m_K4_A[0] = new Parameter("K4");
        break;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setType(int type) {

    if (type != m_type) {
      int oldType = m_type;
      super.setType(type);

      // New arrays are sized to the new type, and only the overlap is kept: from type 2 to 1, size
      // is 2, so the z entries are dropped.
      Parameter[] K0 = new Parameter[type + 1];
      Parameter[] K2 = new Parameter[type + 1];
      Parameter[] K4 = new Parameter[type + 1];
      int size = type + 1;
      if (type > oldType) {
        size = oldType + 1;
      }

      System.arraycopy(m_K0_A, 0, K0, 0, size);
      System.arraycopy(m_K2_A, 0, K2, 0, size);
      System.arraycopy(m_K4_A, 0, K4, 0, size);

      // m_type must be updated before initParameters so the K arrays are rebuilt at the new size;
      // the saved entries are then copied back over the defaults.
      m_type = type;
      initParameters();

      System.arraycopy(K0, 0, m_K0_A, 0, size);
      System.arraycopy(K2, 0, m_K2_A, 0, size);
      System.arraycopy(K4, 0, m_K4_A, 0, size);
    }
  }

  /**
   * returns a String displaying the value of the coefficient suitable
   * for display in a table
   * @param index the coefficient index
   * @param type the Ellipsometry type
   * @param col the column {@link MaterialTableModel}
   * @return the corresponding display value String
   */
  public String getDisplayValue(int index, int type, int col) {
    // The type argument is ignored; 0 is always passed on.
    return getParameter(index, 0, col).getDisplayValue();
  }

  /**
   * returns the Parameter object for  the given coefficient
   * @param index the coefficient index: below 4 an N coefficient,
   *              otherwise {@value K0}, {@value K2} or {@value K4}
   * @param type the Ellipsometry type <tt>Constants.ELLIPSO_<em>TYPE</em></tt>
   * @param col the column
   * @return the respective Paramater object
   */
  public Parameter getParameter(int index, int type, int col) {
    Parameter p = null;
    // Indices 4 to 6 pick a K array by col; any other index at or above 4 gives null.
    if (index < 4) {
      p = super.getParameter(index, type, col);
    }
    else {
      switch (index) {
        case K0:
          p = m_K0_A[col];
          break;
        case K2:
          p = m_K2_A[col];
          break;
        case K4:
          p = m_K4_A[col];
          break;
      }
    }
    return p;
  }

  /**
   * Sets the value of one of the coefficients
   * @param index the coefficient index: below 4 an N coefficient,
   *              otherwise {@value K0}, {@value K2} or {@value K4}
   * @param col the column
   * @param value the new value
   */
  public void setParameter(int index, int col, double value) {
    getParameter(index, 0, col).setValue(value);
  }

  /**
   * returns the name of the parameter at the index
   * @param index the coefficient index
   * @param type the Ellipsometry type
   * @param col the column
   * @return the Unicode String for the coefficient
   */
  public String getParameterName(int index, int type, int col) {

    if (index < 4)
      return super.getParameterName(index, type, col);

    String s_param;
    if (index == K0) {
      s_param = "K\u2080";
    }
    else if (index == K2) {
      s_param = "K\u2082";
    }
    else {
      // Any index at or above 4 other than K0 and K2 is named as K4.
      s_param = "K\u2084";
    }

    switch (col) {
      case 0:
        // Type 1 uses ordinary/extraordinary suffixes; every other type uses x/y/z.
        if (m_type == 1)
          s_param += "_o";
        else
          s_param += "_x";
        break;
      case 1:
        if (m_type == 1)
          s_param += "_e";
        else
          s_param += "_y";
        break;
      case 2:
        s_param += "_z";
        break;
    }
    return s_param;

  }

  /**
   * {@inheritDoc}
   */
  public String getMaterialType() {
    return "CauchyK Anisotropic";
  }

  /**
   * sets the significant digits of the K coefficients for the unit
   * and then sets the unit
   * @param unit the unit {@link lordano.utils.Constants}
   */
  public void setUnitK(int unit) {
    // Units outside 0 to 4 keep 2 significant digits; K2 and K4 always get one more digit than K0.
    int s = 2;
    switch (unit) {
      case 0:
        s = 2;
        break;
      case 1:
        s = 3;
        break;
      case 2:
        s = 4;
        break;
      case 3:
        s = 3;
        break;
      case 4:
        s = 1;
        break;
    }
    // The loop starts at 1, so the first axis keeps its current digits, and it is bounded by the N
    // array length.
    for (int i = 1; i < m_N0_A.length; i++) {
      m_K0_A[i].setSignDigit(s);
      m_K2_A[i].setSignDigit(s + 1);
      m_K4_A[i].setSignDigit(s + 1);
    }
    super.setUnit(unit);
  }

  /**
   * sets the value for a single K coefficient
   * @param index needs to be one of the K coefficients
   * @param col The column
   * @param value the k value to be set
   */
  public void setCauchyKCoeff(int index, int col, double value) {
    // Indices other than K0, K2 and K4 are ignored without error.
    switch (index) {
      case K0:
        m_K0_A[col].setValue(value);
        break;
      case K2:
        m_K2_A[col].setValue(value);
        break;
      case K4:
        m_K4_A[col].setValue(value);
        break;
    }

  }

  /**
   * calculates the K value of the material at a given wavelength
   * @param wav the wavelength
   * @param col The column
   * @return the k value
   */
  protected double calK(Wavelength wav, int col) {
    // The wavelength is converted to the material's unit first; at 500 with K0=0.01, K2=1000, K4=0
    // this gives 0.01 + 1000/250000 = 0.014.
    double l = wav.getValue(getUnit());
    return m_K0_A[col].getValue() + m_K2_A[col].getValue() / Math.pow(l, 2) +
        m_K4_A[col].getValue() / Math.pow(l, 4);

  }

  /**
   * {@inheritDoc}
   */
  public OptCnst[] calcAnisOC(Wavelength wav) {
    OptCnst[] oc = new OptCnst[m_type + 1];
    for (int i = 0; i <= m_type; i++) {
      oc[i] = new OptCnst(OptCnst.RI_O, calN(wav, i), calK(wav, i));
    }
    return oc;
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasCalcParameters() {
    // Returns as soon as any K parameter on an active axis is marked for calculation.
    boolean has = super.hasCalcParameters();
    if (!has) {
      for (int i = 0; i <= m_type; i++) {
        if (m_K0_A[i].isCalculate()) {
          return true;
        }
        if (m_K2_A[i].isCalculate()) {
          return true;
        }
        if (m_K4_A[i].isCalculate()) {
          return true;
        }
      }
    }
    return has;
  }

  /**
   * {@inheritDoc}
   */
  public ArrayList getCalcParameters() {
    ArrayList list = super.getCalcParameters();
    for (int i = 0; i <= m_type; i++) {
      if (m_K0_A[i].isCalculate()) {
        list.add(m_K0_A[i]);
      }
      if (m_K2_A[i].isCalculate()) {
        list.add(m_K2_A[i]);
      }
      if (m_K4_A[i].isCalculate()) {
        list.add(m_K4_A[i]);
      }
    }
    return list;
  }

  /**
   * {@inheritDoc}
   */
  protected Collection getAllParameters() {
    Collection list = super.getAllParameters();
    for (int i = 0; i <= m_type; i++) {
      list.add(m_K0_A[i]);
      list.add(m_K2_A[i]);
      list.add(m_K4_A[i]);
    }
    return list;
  }

  /**
   * {@inheritDoc}
   */
  public int getNumParameters() {
    // Each axis adds three K parameters: type 2 adds 9 on top of the parent count.
    return super.getNumParameters() + 3 * (m_type + 1);
  }

  /**
   * {@inheritDoc}
   */
  public boolean changeParameter(Parameter p, int index) {
    boolean success = true;
    try {
      int offset = super.getNumParameters();
      if (index < offset) {
        super.changeParameter(p, index);
      }
      else if (index < getNumParameters()) {
        offset = super.getNumParameters();
        // col is one-based and grouped per axis as K0, K2, K4; for example col 5 is K2 of the
        // second axis.
        int col = index - offset + 1;
        switch (col) {
          case 1:
            m_K0_A[0] = p;
            break;
          case 2:
            m_K2_A[0] = p;
            break;
          case 3:
            m_K4_A[0] = p;
            break;
          case 4:
            m_K0_A[1] = p;
            break;
          case 5:
            m_K2_A[1] = p;
            break;
          case 6:
            m_K4_A[1] = p;
            break;
          default:
            if (col == 7) {
              m_K0_A[2] = p;
            }
            else if (col == 8) {
              m_K2_A[2] = p;
            }
            else if (col == 9) {
              m_K4_A[2] = p;
            }
            break;
        }
      }
    }
    catch (Exception e) {
      // Any failure, such as an axis past the current array length, is logged and reported as
      // false rather than thrown.
      logger.error("Problem changing parameter", e);
      success = false;
    }
    return success;
  }

  /**
   * {@inheritDoc}
   */
  public Enumeration parameters() {
    return Collections.enumeration(getAllParameters());
  }

  /**
   * Clones the material
   * @return the clone
   * @throws java.lang.CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException {
    CauchyKAnisotropic clone = (CauchyKAnisotropic) super.clone();
    clone.m_K0_A = new Parameter[m_K0_A.length];
    clone.m_K2_A = new Parameter[m_K2_A.length];
    clone.m_K4_A = new Parameter[m_K4_A.length];
    // Each Parameter is cloned so the copy does not share state with the original through the
    // arrays.
    for (int i = 0; i <= m_type; i++) {
      clone.m_K0_A[i] = (Parameter) m_K0_A[i].clone();
      clone.m_K2_A[i] = (Parameter) m_K2_A[i].clone();
      clone.m_K4_A[i] = (Parameter) m_K4_A[i].clone();
    }
    return clone;
  }

}
