package lordano.pse;

import VisualNumerics.math.Complex;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.Wavelength;

/**
 * SyntheticPoint extends the functionality of ElliPt by adding the NominalError
 * knowledge. The intent of this class is
 * to provide a means of storing data points along with the knowledge
 * on the predefined error.
 */

public class SyntheticPoint
    extends ElliPt
    implements Cloneable {

  /**
   * The default of 1.0 keeps the error usable as a divisor or weight even if it is never set.
   */
  private double m_nomError = 1.0;

  public SyntheticPoint(Complex eRp, Complex eRs, int point,
                        Angle angle, Wavelength wl) {
    super(eRp, eRs, point, angle, wl);
  }

  public SyntheticPoint(double val, int unit, Angle angle, Wavelength wl) {
    super(val, unit, angle, wl);
  }

  /**
   * A zero error is replaced by 1.0, so the stored error is never zero. Negative values are kept
   * as they are.
   */
  public void setNominalError(double val) {
    if (val == 0.0) {
      val = 1.0;
    }
    m_nomError = val;
  }

  public double getNominalError() {
    return m_nomError;
  }

  /**
   * Returns the stored value with its error already added.
   */
  public double getValue() {
    return m_val + m_error;
  }

  public Object clone() throws CloneNotSupportedException {
    SyntheticPoint newPt = (SyntheticPoint) super.clone();
    return newPt;
  }

}
