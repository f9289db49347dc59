/*
 * Models a material with a wavelength-independent complex refractive index, held as n and k
 * Parameters. Their shared unit decides how calOC squares them into a dielectric OptCnst. Each
 * Parameter carries the other component in its second value and a name ending in "@" plus the
 * wavelength, which OptCnst.getWavelength can parse back. Fitting code reaches the pair through
 * index 0 for n and 1 for k, or through the calculate flags.
 */
package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import lordano.core.Math.Parameter;

public class NoDispRI extends Material implements NoDispInter {
  static final long serialVersionUID = -8554285594212167587L;
  private Parameter         m_n, m_k;

  public NoDispRI() {
    this(1.0, 0.0, 0.0);
  }

  public NoDispRI(double n, double k) {
    this(n, k, 0);
  }

  public NoDispRI(double n, double k, double wl) {
    m_n = new Parameter("N@" + String.valueOf(wl), n);
    // Each Parameter keeps its partner in value2: n holds -|k| and k holds n, so either one alone
    // describes the full complex index.
    m_n.setValue2(-Math.abs(k));
    m_n.setVariableType(OptCnst.class.getSimpleName());
    m_k = new Parameter("K@" + String.valueOf(wl), -Math.abs(k));
    m_k.setValue2(n);
    m_k.setVariableType(OptCnst.class.getSimpleName());
    m_k.setUnit(OptCnst.RI_P);
    m_n.setUnit(OptCnst.RI_P);
  }

  public NoDispRI(OptCnst oc) {
    // The OptCnst is read back in RI_P form, which takes a complex square root, and the called
    // constructor then forces k negative.
    this(oc.getValue1(OptCnst.RI_P), oc.getValue2(OptCnst.RI_P), 0.0);
  }

  @Override
  public String getMaterialType() {
    return "No Dispersion RI";
  }

  @Override
  public Parameter getN() {
    return m_n;
  }

  @Override
  public Parameter getK() {
    return m_k;
  }

  /**
   * calOC reads the unit from n only, so both Parameters are changed together to keep the pair in
   * one convention.
   */
  public void setUnit(int unit) {
    m_n.setUnit(unit);
    m_k.setUnit(unit);
  }

  public int getUnit() {
    return m_n.getUnit();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    NoDispRI o = (NoDispRI) super.clone();
    o.m_n = (Parameter) m_n.clone();
    o.m_k = (Parameter) m_k.clone();
    return o;
  }

  @Override
  public OptCnst calOC(Wavelength w) {
    // With RI_P, n = 2 and k = -0.5 give a dielectric constant of 3.75 - 2i, from n² - k² and 2nk.
    return new OptCnst(m_n.getUnit(), m_n.getValue(), m_k.getValue());
  }

  @Override
  public void setN(double n) {
    m_n.setValue(n);
  }

  @Override
  public void setK(double k) {
    m_k.setValue(k);
  }

  @Override
  public Wavelength getMinWavelength() {
    return new Wavelength(Wavelength.ANGSTROM, Double.MIN_VALUE);
  }

  @Override
  public Wavelength getMaxWavelength() {
    return new Wavelength(Wavelength.ANGSTROM, Double.MAX_VALUE);
  }

  // For Unknowns

  /** Return the list of parameters
   * 
   * @return Enumeration of n and k */
  @Override
  public Enumeration parameters() {
    Vector<Parameter> v = new Vector<Parameter>(2);
    v.addElement(m_n);
    v.addElement(m_k);
    return v.elements();
  }

  @Override
  public int getNumParameters() {
    return 2; // n,k
  }

  @Override
  public boolean changeParameter(Parameter para, int k_wl) {
    if (k_wl < getNumParameters()) {
      if (k_wl == 0) {
        m_n = para;
      } else if (k_wl == 1) {
        m_k = para;
      }
    }
    return true;
  }

  @Override
  public Parameter getParameter(int k_wl, int type) {
    Parameter para = null;
    if (k_wl < getNumParameters()) {
      if (k_wl == 0) {
        para = m_n;
      } else if (k_wl == 1) {
        para = m_k;
      }
    }
    return para;
  }

  @Override
  public boolean hasCalcParameters() {
    if (!m_n.isCalculate() && !m_k.isCalculate()) {
      return false;
    }
    return true;
  }

  @Override
  public ArrayList getCalcParameters() {
    ArrayList ret = new ArrayList();
    if (m_n.isCalculate()) {
      ret.add(m_n);
    }
    if (m_k.isCalculate()) {
      ret.add(m_k);
    }
    return ret;
  }

  @Override
  public boolean equals(Material m) {
    boolean sup;
    // Values are compared only when the Material check passes; otherwise its false result is
    // returned unchanged.
    if (sup = super.equals(m)) {
      NoDispRI nriM = (NoDispRI) m;
      // Compares the Parameter values, so two copies with equal values are equal.
      sup = (m_k.getValue() == nriM.m_k.getValue()) && (m_n.getValue() == nriM.m_n.getValue());
    }
    return sup;
  }

}
