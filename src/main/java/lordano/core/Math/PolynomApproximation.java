/*
 * Evaluates a polynomial whose coefficient i multiplies x to the power i, each coefficient stored
 * as a Parameter. The list and the array hold the same Parameter objects, so a value changed
 * through listParameters shows up in getValue.
 */
package lordano.core.Math;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Category;

public class PolynomApproximation implements Serializable, Approximation {
  private static final long serialVersionUID = 6858374881539343283L;
  private ArrayList         m_coeff          = new ArrayList();
  private Parameter[]       m_paramArray;

  static {
    Category.getInstance("lordano.core.PolynomApproximation");
  }

  public PolynomApproximation(double[] m_coeff) {
    int sz = m_coeff.length;
    m_paramArray = new Parameter[sz];

    for (int i = 0; i < sz; i++) {

      Parameter param = new Parameter("coeff_" + String.valueOf(i), m_coeff[i]);
      this.m_coeff.add(param);
      m_paramArray[i] = param;
    }
  }

  public ArrayList listParameters() {
    return m_coeff;

  }

  /**
   * An index at or past the size returns 0.0; a negative index passes the check and makes the list
   * throw.
   */
  public double getParameterValue(int index) {
    double value = 0.0;
    if (m_coeff != null) {
      if (m_coeff.size() > index) {
        value = ((Parameter) m_coeff.get(index)).getValue();
      }
    }
    return value;
  }

  /**
   * For coefficients 1, 2, 3 at x = 2 this gives 1 + 2*2 + 3*4 = 17; an empty coefficient array
   * throws on element 0.
   */
  public double getValue(double x) {
    int sz = m_coeff.size();
    double result = m_paramArray[0].getValue(); // base

    if (sz == 1) {
      return result;
    }

    for (int i = 1; i < sz; i++) {
      result += m_paramArray[i].getValue() * powN(x, i);
    }

    return result;
  }

  /**
   * Powers 1 to 4 are plain products; higher ones use Math.pow. Callers pass only i of 1 or more.
   */
  private double powN(double x, int i) {
    if (i == 1) {
      return x;
    } else if (i == 2) {
      return x * x;
    } else if (i == 3) {
      return x * x * x;
    } else if (i == 4) {
      return x * x * x * x;
    }
    return Math.pow(x, i);
  }

}
