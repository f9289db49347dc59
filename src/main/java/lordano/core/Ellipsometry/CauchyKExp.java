package lordano.core.Ellipsometry;

import javax.swing.ImageIcon;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * Cauchy N with an exponential absorption band, where K0 is the amplitude, K2 the centre
 * wavelength and K4 the width.
 */
public class CauchyKExp
    extends CauchyK
    implements java.lang.Cloneable {

  public static ImageIcon formulaImage = Handler.instance().getImage(
      "cauchyK_Exp.gif");

  private static final long serialVersionUID = 2555914640982637426L;

  /**
   * Default constructor
   */
  public CauchyKExp() {
    // K4 starts at 1 because it is a divisor in calK.
    m_K4.setValue(1.);
  }

  /**
   * Constructor from all the class attributes
   * @param N0 Constant A for n
   * @param N2 Constant B for n
   * @param N4 Constant C for n
   * @param K0 Constant A for k
   * @param K2 Constant B for k
   * @param K4 Constant C for k
   * @param unit the unit {@link lordano.utils.Constants}
   */
  public CauchyKExp(int unit, double N0, double N2, double N4, double K0,
                    double K2, double K4) {
    super(unit, N0, N2, N4, K0, K2, K4);
  }

  /**
   * Copy constructor
   * @param ck the CauchyKExp material class
   */
  public CauchyKExp(CauchyKExp ck) {
    super(ck);
  }

  /**
   * {@inheritDoc}
   */
  public String getMaterialType() {
    return "CauchyK-Exp";
  }

  /**
   * {@inheritDoc}
   */
  public ImageIcon getFormulaImage() {
    return formulaImage;
  }

  /**
   * Function for the calculation of k
   * <p>k=A<sub>k</sub>*exp(-((&lambda;-B<sub>k</sub>)/C<sub>k</sub>)<sup>3</sup>)</p>;
   * @param wav the wavelength
   * @return the k value
   */
  protected double calK(Wavelength wav) {
    double l = wav.getValue(getUnit());
    double A = m_K0.getValue();
    // A zero width is replaced by Constants.DIFF and written back to the parameter to avoid
    // dividing by zero.
    if (m_K4.getValue() == 0) {
      m_K4.setValue(Constants.DIFF);
    }
    // The cube keeps the sign, so wavelengths below K2 make the exponent positive and k grows
    // instead of decaying; at λ = K2, k equals K0.
    double k = A * Math.exp(Math.pow( -( (l - m_K2.getValue()) / m_K4.getValue()),
                                     3.));
    return k;
  }

  /**
   * {@inheritDoc}
   */
  public OptCnst calOC(Wavelength wav) {
    return new OptCnst(OptCnst.RI_O, calN(wav), calK(wav));
  }

  /**
   * Clones the material
   * @return the cloned material
   * @throws java.lang.CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException {
    CauchyKExp clone = (CauchyKExp) super.clone();
    return clone;
  }

  /**
   * {@inheritDoc}
   */
  public AnisotropicMaterial toAnisotropic(int type) {
    // The anisotropic copy starts as type 0 with this k on the first axis; setType then adds axes.
    CauchyKExpAnisotropic ck = new CauchyKExpAnisotropic(this);
    ck.setType(type);
    return ck;
  }
}
