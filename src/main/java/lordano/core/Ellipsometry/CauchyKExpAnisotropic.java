package lordano.core.Ellipsometry;

import org.apache.log4j.Category;

import lordano.utils.Constants;

/**
 * Per-axis version of CauchyKExp: each axis has its own amplitude, centre and width for k.
 */
public class CauchyKExpAnisotropic
    extends CauchyKAnisotropic
    implements java.lang.Cloneable {

	private static final long serialVersionUID = 5077946642788428594L;

  static {
    // The returned logger is not kept; this only makes sure the category exists.
    Category.getInstance("lordano.core.Ellipsometry.CauchyKExpAnisotropic");
  }

  /**
   * @param type ellipsometry type for the Anisotropic material
   *        {@link lordano.utils.Constants}
   */
  public CauchyKExpAnisotropic(int type) {
    super(type);
  }

  /**
   * Constructor from the primitive objects
   * @param type the type of the Anisotrpic material
   *        {@link lordano.utils.Constants}
   * @param unit the unit of the material {@link lordano.utils.Constants}
   * @param N0_A the Cauchy A coefficients
   * @param N2_A the Cauchy B coefficients
   * @param N4_A the Cauchy C coefficients
   * @param K0_A the CauchyK A coefficients
   * @param K2_A the CauchyKB coefficients
   * @param K4_A the CauchyKC coefficients
   */
  public CauchyKExpAnisotropic(int type, int unit,
                               double N0_A[], double N2_A[], double N4_A[],
                               double K0_A[], double K2_A[], double K4_A[]) {
    super(type, unit, N0_A, N2_A, N4_A, K0_A, K2_A, K4_A);
  }

  /**
   * Copy constructor from a Cauchy class
   * @param cauchy the cauchy material
   */
  public CauchyKExpAnisotropic(Cauchy cauchy) {
    super(cauchy);
  }

  /**
   * {@inheritDoc}
   */
  public String getMaterialType() {
    return "CauchyKExp Anisotropic";
  }

  /**
   * Function for the calculation of k
   * <p>k=A<sub>k</sub>*exp(-((&lambda;-B<sub>k</sub>)/C<sub>k</sub>)<sup>3</sup>)</p>
   * @param wav the wavelength
   * @param col the column
   * @return the k value
   */
  protected double calK(Wavelength wav, int col) {
    double l = wav.getValue(getUnit());
    double A = m_K0_A[col].getValue();
    // A zero width on this axis is replaced by Constants.DIFF and saved back, so the stored value
    // changes.
    if (m_K4_A[col].getValue() == 0) {
      m_K4_A[col].setValue(Constants.DIFF);
    }
    // λ - K2 is taken before the cube, so only wavelengths above the centre decay; at λ = K2, k
    // equals K0.
    double k = A * Math.exp(Math.pow( -( (l - m_K2_A[col].getValue()) /
                                        m_K4_A[col].getValue()), 3.));
    return k;
  }

  /**
   * {@inheritDoc}
   */
  public OptCnst[] calcAnisOC(Wavelength wav) {
    // calK is resolved to this class's override, so each axis uses the exponential form, not the
    // polynomial.
    OptCnst[] oc = new OptCnst[m_type + 1];
    for (int i = 0; i <= m_type; i++) {
      oc[i] = new OptCnst(OptCnst.RI_O, calN(wav, i), calK(wav, i));
    }
    return oc;
  }
}
