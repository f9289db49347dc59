/*
 * Wraps one OptCnst and reads it back as n, k, eps1 or eps2 through type codes taken from the AWT
 * key constants VK_0 to VK_3. The type passed to getValue2(int) is remembered, and both comparison
 * methods later compare only that component, so callers must request a value before comparing. The
 * wrapped OptCnst is the caller's own object, so setValue changes it for every holder.
 */
package lordano.core.Ellipsometry;

import java.awt.event.KeyEvent;
import java.io.Serializable;

import org.jdom.Element;

/** Holds the value of an optical constant (real and imaginary values), the
 * conversion between other formats must be done explicitly */
public class OptCnstValue implements Serializable, ElliParameter {
  /**
   * Starts as OptCnst.K, which equals RI_O, so getValue2() reads n in the optic convention until
   * setValue records another unit.
   */
  private int     m_unit = 0;
  OptCnst         m_oc;
  private boolean m_absolute = false;
  /**
   * Component chosen by the last getValue2(int) call, which is VK_0 (n) until then.
   */
  private int     m_lastType;

  public OptCnstValue(OptCnst oc) {
    m_oc = oc;
    m_unit = OptCnst.K;
    m_lastType = KeyEvent.VK_0;
  }

  public OptCnst getOC() {
    return m_oc;
  }

  @Override
  public void setValue(int unit, double value) {
    // The value is written with a zero imaginary part. For example, setValue(RI_P, 2.0) stores 4 +
    // 0i and getValue2() then returns 2. Units outside 0 to 3 throw from OptCnst.
    m_oc.setValue(unit, value);
    m_unit = unit;
  }

  @Override
  public int getUnit() {
    return m_unit;
  }

  @Override
  public boolean isAbsolute() {
    return m_absolute;
  }

  @Override
  public void setAbsolute() {
    m_absolute = true;
  }

  @Override
  public double getValue2() {
    return m_oc.getValue1(m_unit);
  }

  /** Assumes the KeyEvent keys are 0, 1, 2, 3 ...
   * 
   * @param type
   *          0 - n; 1 - k; 2 - eps1; 3 - eps2
   * @return double */
  @Override
  public double getValue2(int type) {
    double value = 0.0;
    // OptCnst.K is passed as a unit and means RI_O, while DC_O negates the stored imaginary part.
    // Any other type returns 0.0 but is still remembered.
    switch (type) {
    case KeyEvent.VK_0:
      value = m_oc.getValue1(OptCnst.K);
      break;
    case KeyEvent.VK_1:
      value = m_oc.getValue2(OptCnst.K);
      break;
    case KeyEvent.VK_2:
      value = m_oc.getValue1(OptCnst.DC_O);
      break;
    case KeyEvent.VK_3:
      value = m_oc.getValue2(OptCnst.DC_O);
      break;
    default:
      // return the default one ...
      break;
    }
    m_lastType = type;
    return value;
  }

  @Override
  public int getSignDigit(int type) {
    int ret = 1;
    switch (type) {
    case KeyEvent.VK_0:
      // The labels "n" and "k" only pick the first or second digit setting of each unit family.
      // VK_0 to VK_3 therefore give the n, k, eps1 and eps2 digit counts, and other types give 1.
      ret = OptCnst.getSignDigit(OptCnst.K, OptCnst.Label[OptCnst.N]);
      break;
    case KeyEvent.VK_1:
      ret = OptCnst.getSignDigit(OptCnst.K, OptCnst.Label[OptCnst.K]);
      break;
    case KeyEvent.VK_2:
      ret = OptCnst.getSignDigit(OptCnst.DC_O, OptCnst.Label[OptCnst.N]);
      break;
    case KeyEvent.VK_3:
      ret = OptCnst.getSignDigit(OptCnst.DC_O, OptCnst.Label[OptCnst.K]);
      break;
    }
    return ret;
  }

  @Override
  public boolean lessThanEqual(ElliParameter param) {
    boolean ret = false;
    // param must be an OptCnstValue or the cast throws. A remembered type outside VK_0 to VK_3, as
    // after getValue2(99), makes the result false.
    switch (m_lastType) {
    case KeyEvent.VK_0:
      ret = m_oc.getValue1(OptCnst.K) <= ((OptCnstValue) param).getOC()
          .getValue1(OptCnst.K);
      break;
    case KeyEvent.VK_1:
      ret = m_oc.getValue2(OptCnst.K) <= ((OptCnstValue) param).getOC()
          .getValue2(OptCnst.K);
      break;
    case KeyEvent.VK_2:
      ret = m_oc.getValue1(OptCnst.DC_O) <= ((OptCnstValue) param).getOC()
          .getValue1(OptCnst.DC_O);
      break;
    case KeyEvent.VK_3:
      ret = m_oc.getValue2(OptCnst.DC_O) <= ((OptCnstValue) param).getOC()
          .getValue2(OptCnst.DC_O);
      break;
    }
    return ret;
  }

  @Override
  public boolean lessThanEqualAbsolute(ElliParameter param) {
    boolean ret = false;
    switch (m_lastType) {
    case KeyEvent.VK_0:
      ret = Math.abs(m_oc.getValue1(OptCnst.K)) <= Math.abs(((OptCnstValue) param)
          .getOC()
          .getValue1(OptCnst.K));
      break;
    case KeyEvent.VK_1:
      ret = Math.abs(m_oc.getValue2(OptCnst.K)) <= Math.abs(((OptCnstValue) param)
          .getOC()
          .getValue2(OptCnst.K));
      break;
    case KeyEvent.VK_2:
      ret = Math.abs(m_oc.getValue1(OptCnst.DC_O)) <= Math.abs(((OptCnstValue) param)
          .getOC()
          .getValue1(OptCnst.DC_O));
      break;
    case KeyEvent.VK_3:
      ret = Math.abs(m_oc.getValue2(OptCnst.DC_O)) <= Math.abs(((OptCnstValue) param)
          .getOC()
          .getValue2(OptCnst.DC_O));
      break;
    }
    return ret;
  }

  @Override
  public boolean importXML(Element e) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public Element exportXML() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String getDisplayValue(int type) {
    return m_oc.getDisplayValue(type);
  }
}
