/*
 * Models a material whose complex dielectric constant is the same at every wavelength, kept as two
 * fitting Parameters e1 and e2 in the DC_P convention. calOC turns their current values directly
 * into an OptCnst. The index-based accessors expose the same two objects to the fitting code,
 * which can read them, swap them out, or collect those flagged for calculation.
 */
package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import lordano.core.Math.Parameter;

public class NoDispDC extends Material implements NoDispInter {
  static final long serialVersionUID = 9058105963052512371L;
  private Parameter         m_e1, m_e2;

  public NoDispDC() {
    this(1.0, 0.0);
  }

  public NoDispDC(double e1, double e2) {
    super();
    m_e1 = new Parameter("e1", e1);
    m_e1.setUnit(OptCnst.DC_P);
    // e2 is stored as minus its magnitude, so NoDispDC(2.0, 0.5) and NoDispDC(2.0, -0.5) both hold
    // 2.0 - 0.5i. setK does not apply this sign rule.
    m_e2 = new Parameter("e2", -Math.abs(e2));
    m_e2.setUnit(OptCnst.DC_P);
  }

  @Override
  public String getMaterialType() {
    return "No Dispersion DC";
  }

  public Parameter getE1() {
    return m_e1;
  }

  public Parameter getE2() {
    return m_e2;
  }

  @Override
  public Parameter getN() {
    // The N and K accessors return e1 and e2 themselves, so callers asking for n and k get
    // dielectric values in DC_P units.
    return m_e1;
  }

  @Override
  public Parameter getK() {
    return m_e2;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    NoDispDC o = (NoDispDC) super.clone();
    o.m_e1 = (Parameter) m_e1.clone();
    o.m_e2 = (Parameter) m_e2.clone();
    return o;
  }

  @Override
  public OptCnst calOC(Wavelength w) {
    return new OptCnst(OptCnst.DC_P, m_e1.getValue(), m_e2.getValue());
  }

  @Override
  public void setN(double n) {
    m_e1.setValue(n);
  }

  @Override
  public void setK(double k) {
    m_e2.setValue(k);
  }

  @Override
  public Wavelength getMinWavelength() {
    // Together with the maximum, Double.MIN_VALUE to Double.MAX_VALUE angstrom makes the valid
    // range cover every positive wavelength.
    return new Wavelength(Wavelength.ANGSTROM, Double.MIN_VALUE);
  }

  @Override
  public Wavelength getMaxWavelength() {
    return new Wavelength(Wavelength.ANGSTROM, Double.MAX_VALUE);
  }

  // For Unknowns

  /** Return the list of parameters
   * 
   * @return Enumeration of e1 and e2 */
  @Override
  public Enumeration parameters() {
    Vector<Parameter> v = new Vector<Parameter>(2);
    v.addElement(m_e1);
    v.addElement(m_e2);
    return v.elements();
  }

  @Override
  public int getNumParameters() {
    return 2; // e1, e2
  }

  @Override
  public boolean changeParameter(Parameter para, int k_wl) {
    // Index 0 replaces e1 and index 1 replaces e2. Negative or larger indices change nothing, yet
    // true is still returned.
    if (k_wl < getNumParameters()) {
      if (k_wl == 0) {
        m_e1 = para;
      } else if (k_wl == 1) {
        m_e2 = para;
      }
    }
    return true;
  }

  @Override
  public Parameter getParameter(int k_wl, int type) {
    Parameter para = null;
    if (k_wl < getNumParameters()) {
      if (k_wl == 0) {
        para = m_e1;
      } else if (k_wl == 1) {
        para = m_e2;
      }
    }
    return para;
  }

  @Override
  public boolean hasCalcParameters() {
    if (!m_e1.isCalculate() && !m_e2.isCalculate()) {
      return false;
    }
    return true;
  }

  @Override
  public ArrayList getCalcParameters() {
    ArrayList ret = new ArrayList();
    if (m_e1.isCalculate()) {
      ret.add(m_e1);
    }
    if (m_e2.isCalculate()) {
      ret.add(m_e2);
    }
    return ret;
  }
}
