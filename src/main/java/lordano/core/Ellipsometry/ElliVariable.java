/*
 * Holds one set of ellipsometric quantities and converts between them: p and s reflectances and
 * transmittances, Psi and Delta angles for reflection and transmission, X/Y parameters, phases,
 * absorption, instrument-specific alpha/beta or RCE coefficients, and a pseudo optical constant.
 * Each constructor checks the runtime type, unit code and type code of the parameters it gets,
 * sorts them into the p/s or reflection/transmission fields, derives companion values, and sets
 * public boolean flags naming what the instance holds. getValue maps an integer code to a field or
 * to an averaged reflectance, transmittance or absorption, and both comparison methods build on
 * it. transformValue fills empty fields from filled ones for a given angle of incidence, writing
 * only targets that are still null. clone deep-copies the parameter objects, while the copy
 * constructor shares them.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;

import org.apache.log4j.Category;

import lordano.core.Math.ElliConverter;
import lordano.core.Math.ResolutionUtility;
import lordano.utils.Handler;
import lordano.utils.config.TFProperties;

public final class ElliVariable extends ElliDerivConstants implements Serializable, Cloneable, VariableInter
{
    /**
     * The s-polarized reflectance. The two-parameter constructors put here whichever Reflectance
     * has unit 1. The single-parameter constructor may leave a zero-valued placeholder here
     * instead of null.
     */
    private Reflectance m_Rs;
    
    /**
     * The p-polarized reflectance, which is the partner of m_Rs. getValue returns it for both Rp
     * and NORMAL_REFLECTANCE.
     */
    private Reflectance m_Rp;
    
    /**
     * The reflection Delta angle. transformValue and setOptCnstFromAngles read it through
     * getValue2(0) and pass that to Complex.exp and Math.tan, so the value must be in radians.
     * clone casts it to ElliAngle.
     */
    private ElliParameter m_Delta;
    
    /**
     * The reflection Psi angle, the partner of m_Delta. computeEllipsometryAngles rewrites both
     * angles together whenever either one is null.
     */
    private ElliParameter m_Psi;
    
    /**
     * The reflection X parameter. transformValue case 5 fills it only when m_X and m_Y are both
     * null. clone casts it to XY_Parameter.
     */
    private ElliParameter m_X;
    
    private ElliParameter m_Y;
    
    /**
     * The transmission counterpart of m_X, stored with type 1 when it is derived here. The
     * constructors place any XY_Parameter whose type is not 0 in this field or in m_YT.
     */
    private ElliParameter m_XT;
    
    private ElliParameter m_YT;
    
    private Polarization m_polarization;
    
    private Transmittance m_Ts;
    
    private Transmittance m_Tp;
    
    private Absorption m_Ap;
    
    private Absorption m_As;
    
    private Reflectance m_R;
    
    private PhaseRT m_PhaseRp;
    
    private PhaseRT m_PhaseRs;
    
    private PhaseRT m_PhaseTp;
    
    private PhaseRT m_PhaseTs;
    
    /**
     * The transmission Delta. It is computed from the complex ratio Tp/Ts, or stored directly from
     * an ElliAngle whose type is not 0.
     */
    private ElliParameter m_DeltaT;
    
    private ElliParameter m_PsiT;
    
    /**
     * The alpha/beta pair for reflection, with alpha at index 0 and beta at index 1. Only
     * setSystemSpecificParam fills it, for RAE or RPE configurations with n equal to 0. Otherwise
     * it stays null, and the Alpha and Beta cases of getValue index it directly.
     */
    private GenericElliParameter[] m_AlphaBeta;
    
    /**
     * The transmission alpha/beta pair, filled by setSystemSpecificParam when n is not 0. It has
     * the same two-slot layout as m_AlphaBeta.
     */
    private GenericElliParameter[] m_AlphaBetaT;
    
    /**
     * The four RCE coefficients for reflection, in the order A2, B2, A4, B4.
     * setSystemSpecificParam fills them for RCE configurations with n equal to 0.
     */
    private GenericElliParameter[] m_RCE;
    
    /**
     * The transmission RCE coefficients, in the same order A2T, B2T, A4T, B4T.
     */
    private GenericElliParameter[] m_RCET;
    
    /**
     * The pseudo optical constant. setOptCnstFromComplex stores an OptCnstValue here and
     * computeEllipsometryAngles casts it back, so it must hold that type whenever transformValue
     * case 1 runs. getValue returns it for all four pseudo codes.
     */
    private ElliParameter m_optCnst;
    
    /**
     * Each constructor sets these public flags to record which kind of measurement it was given;
     * every field starts false. The copy constructor copies them, but transformValue and
     * setSystemSpecificParam never update them.
     */
    public boolean isCompleteEllipsometry;
    
    public boolean isTransmittanceEllipsometry;
    
    public boolean isEllipsometry;
    
    public boolean isReflectance;
    
    public boolean isAbsReflectance;
    
    public boolean isRp;
    
    public boolean isAbsRp;
    
    public boolean isRs;
    
    public boolean isAbsRs;
    
    public boolean isTransmittance;
    
    public boolean isAbsTransmittance;
    
    public boolean isTp;
    
    public boolean isAbsTp;
    
    public boolean isTs;
    
    public boolean isAbsTs;
    
    public boolean isAbsorption;
    
    public boolean isAp;
    
    public boolean isAs;
    
    public boolean isAbsAp;
    
    public boolean isAbsAs;
    
    public boolean isX;
    
    public boolean isY;
    
    public boolean isDelta;
    
    public boolean isPsi;
    
    /**
     * A fixed serial version UID keeps serialized instances readable after compatible changes to
     * the class.
     */
    final static long serialVersionUID = -1529578750493214716L;
    
    /**
     * n selects a conversion, and each uses angle as the angle of incidence. Case 1 turns the
     * optical constant into Delta and Psi. Case 2 turns Delta and Psi into the optical constant.
     * Case 3 turns X and Y into the optical constant. Case 5 turns Delta and Psi into X and Y.
     * Cases 0, 4 and any other value change nothing. Each case first checks that its target is
     * empty and its sources are present, so existing results are never overwritten, and a missing
     * source makes the call do nothing.
     */
    public final void transformValue(final int n, final Angle angle) {
        switch (n) {
            case 0: {
                return;
            }
            case 1: {
                this.computeEllipsometryAngles(angle);
                return;
            }
            case 2: {
                this.setOptCnstFromAngles(angle);
                return;
            }
            case 3: {
                // optical constant derived from the X/Y parameters
                final Angle angleFromCaller = angle;
                final ElliVariable caller = this;
                // This guard means an optical constant that is already stored is kept, and X and Y
                // must both be present.
                if (caller.m_optCnst == null && caller.m_X != null && caller.m_Y != null) {
                    final double value6 = caller.m_X.getValue2();
                    final double value7 = caller.m_Y.getValue2();
                    // Recovers the squared modulus of rho from X²+Y². For example, X=0.6 and Y=0
                    // give n4 = 2·(2−0.36) = 3.28 and 4·sqrt(1−0.36) = 3.2.
                    double n4 = 2.0 * (2.0 - (value6 * value6 + value7 * value7));
                    // With s = X²+Y², n4 and n5 are 2s times the two roots of s·r² + (2s−4)·r + s
                    // = 0, the equation that X = 2·Re(rho)/(1+r) and Y = 2·Im(rho)/(1+r) give for
                    // r = |rho|². n5 takes the + sign and is computed before n4 loses its
                    // square-root term. If s exceeds 1, the square root is NaN, and so is
                    // everything after it.
                    final double n5 = (n4 + 4.0 * Math.sqrt(1.0 - (value6 * value6 + value7 * value7)));
                    // Takes the smaller candidate first. In the example 3.28 − 3.2 = 0.08, which
                    // is positive, so n4 keeps the smaller candidate.
                    n4 -= 4.0 * Math.sqrt(1.0 - (value6 * value6 + value7 * value7));
                    // Written as t = sqrt(1−s), n4 equals 2·(1−t)². That is never negative and
                    // reaches zero only when s is 0, so this fallback to the larger root n5 can
                    // fire only when X and Y are both zero. A NaN n4 fails the test and stays NaN.
                    if (n4 <= 0.0) {
                        n4 = n5;
                    }
                    // The scale factor for rho. In the example n6 = 0.08 / 0.72 ≈ 0.111, so the
                    // real part of rho becomes (0.111+1)·0.6/2 ≈ 0.333. Where X and Y are both
                    // zero, this divides by zero.
                    final double n6 = n4 / (2.0 * (value6 * value6 + value7 * value7));
                    // This inverts X = 2·Re(rho)/(1+r), giving Re(rho) = X·(1+r)/2. The imaginary
                    // part is negated, so this rho is the complex conjugate of the one that case
                    // 5's formula would pair with the same X and Y.
                    final Complex complex = new Complex((n6 + 1.0) * value6 / 2.0, (n6 + 1.0) * value7 / 2.0 * -1.0);
                    // Under the "BIL" sign convention the whole of rho is negated before it is
                    // turned into an optical constant.
                    if (TFProperties.General_Convention.equals("BIL")) {
                        complex.multiply(-1.0);
                    }
                    // The optical constant is computed with the angle of incidence passed to
                    // transformValue.
                    caller.setOptCnstFromComplex(complex, angleFromCaller);
                }
                return;
            }
            case 4: {
                return;
            }
            case 5: {
                // X/Y parameters derived from Delta and Psi
                final ElliVariable elliVariable = this;
                // Both X and Y must be empty, and both Delta and Psi present. rho =
                // tan(Psi)·e^(iDelta), then X = 2·Re(rho)/(1+|rho|²) and Y = 2·Im(rho)/(1+|rho|²).
                // For example, Psi = 45° and Delta = 90° give rho = i, so |rho|² = 1, X = 0 and Y
                // = 1.
                if (elliVariable.m_X == null && elliVariable.m_Y == null && elliVariable.m_Delta != null && elliVariable.m_Psi != null) {
                    final double value2 = elliVariable.m_Delta.getValue2(0);
                    final double value3 = elliVariable.m_Psi.getValue2(0);
                    final Complex op1 = Complex.exp(new Complex(0.0, value2));
                    op1.multiply(Math.tan(value3));
                    final double n2 = op1.re * op1.re + op1.im * op1.im + 1.0;
                    final double re = 2.0 * op1.re / n2;
                    final double im = 2.0 * op1.im / n2;
                    // The int argument is 0 for the X value and 1 for the Y value.
                    elliVariable.m_X = new XY_Parameter(re, 0);
                    elliVariable.m_Y = new XY_Parameter(im, 1);
                    // Returning here means that a call which derives the reflection X/Y pair never
                    // also derives the transmission pair. A second call with the same n handles
                    // the transmission pair once the reflection pair exists.
                    return;
                }
                // This is the same formula applied to DeltaT and PsiT, filling XT and YT only when
                // both are empty.
                if (elliVariable.m_XT == null && elliVariable.m_YT == null && elliVariable.m_DeltaT != null && elliVariable.m_PsiT != null) {
                    final double value4 = elliVariable.m_DeltaT.getValue2(0);
                    final double value5 = elliVariable.m_PsiT.getValue2(0);
                    final Complex op2 = Complex.exp(new Complex(0.0, value4));
                    op2.multiply(Math.tan(value5));
                    final double n3 = op2.re * op2.re + op2.im * op2.im + 1.0;
                    final double re2 = 2.0 * op2.re / n3;
                    final double im2 = 2.0 * op2.im / n3;
                    elliVariable.m_XT = new XY_Parameter(re2, 0);
                    ((XY_Parameter)elliVariable.m_XT).setType(1);
                    elliVariable.m_YT = new XY_Parameter(im2, 1);
                    ((XY_Parameter)elliVariable.m_YT).setType(1);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * rho is built as tan(Psi)·e^(iDelta) from the stored reflection angles, and passed on only
     * while no optical constant exists. For example, Delta = 0 and Psi = 45° give rho = 1.
     */
    private void setOptCnstFromAngles(final Angle angle) {
        if (this.m_Delta != null && this.m_Psi != null && this.m_optCnst == null) {
            final double value2 = this.m_Delta.getValue2(0);
            final double value3 = this.m_Psi.getValue2(0);
            final Complex op1 = Complex.exp(new Complex(0.0, value2));
            op1.multiply(Math.tan(value3));
            this.setOptCnstFromComplex(op1, angle);
        }
    }
    
    private void setOptCnstFromComplex(final Complex rho, final Angle angle) {
        // u = (1−rho)/(1+rho) is the first step of ε = sin²φ·(1 + tan²φ·u²). The multiply calls
        // that follow update the complex value in place.
        Complex complex = Complex.subtract(1.0, rho).divide(Complex.add(1.0, rho));
        final double value = angle.getValue(0);
        // Multiplying by tan φ and then by itself gives (tan φ·u)². Adding 1 and multiplying by
        // sin²φ completes ε. For example, rho = 1 gives u = 0, so ε = sin²φ, which is about 0.883
        // at φ = 70°.
        complex.multiply(Math.tan(value));
        complex.multiply(complex);
        complex = Complex.add(1.0, complex);
        final double sin = Math.sin(value);
        complex.multiply(sin * sin);
        // The result is tagged with OptCnst.DC_P and wrapped in OptCnstValue, so
        // computeEllipsometryAngles can unwrap it with getOC.
        this.m_optCnst = new OptCnstValue(new OptCnst(OptCnst.DC_P, complex));
    }
    
    /**
     * This inverts setOptCnstFromComplex. If only one of Delta and Psi is missing, both are
     * recomputed and the one that exists is replaced. With no optical constant, the call does
     * nothing.
     */
    private void computeEllipsometryAngles(final Angle angle) {
        if (this.m_optCnst != null && (this.m_Delta == null || this.m_Psi == null)) {
            final double sin = Math.sin(angle.getValue(0));
            final double n = sin * Math.tan(angle.getValue(0));
            final Complex opticalConstant = ((OptCnstValue)this.m_optCnst).getOC();
            // Solving ε = sin²φ·(1 + tan²φ·u²) gives u = sqrt(ε − sin²φ)/(sin φ·tan φ), and then
            // rho = (1−u)/(1+u). For example, ε = sin²φ gives u = 0 and rho = 1, so Delta = 0 and
            // Psi = 45°, which matches the forward example.
            Complex sqrt = Complex.sqrt(opticalConstant.subtract(sin * sin));
            sqrt.divide(n);
            final Complex divide = Complex.subtract(1.0, sqrt).divide(Complex.add(1.0, sqrt));
            final double calcElliAngle = ElliAngle.calcElliAngle(ElliAngle.Delta, divide);
            final double calcElliAngle2 = ElliAngle.calcElliAngle(ElliAngle.Psi, divide);
            // Each call that computes angles prints them to standard output.
            System.out.println("Delta= " + calcElliAngle + " Psi= " + calcElliAngle2);
            // The values from calcElliAngle are wrapped as degrees.
            this.m_Delta = new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, calcElliAngle));
            this.m_Psi = new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, calcElliAngle2));
        }
    }
    
    /**
     * This is a round-trip check at 70° incidence. It computes the optical constant from the given
     * Delta and Psi, then clears Delta so that the guard in computeEllipsometryAngles passes, and
     * recomputes and prints both angles for comparison with the inputs. Logging is configured
     * first.
     */
    public static void main(final String[] array) {
        Handler.instance().configureLog();
        final Angle angle = new Angle(Angle.DEG, 70.0);
        final ElliVariable elliVariable = new ElliVariable(new ElliAngle(ElliAngle.Delta, new Angle(Angle.DEG, 179.215)), new ElliAngle(ElliAngle.Psi, new Angle(Angle.DEG, 10.564)));
        elliVariable.setOptCnstFromAngles(angle);
        elliVariable.m_Delta = null;
        elliVariable.computeEllipsometryAngles(angle);
    }
    
    public ElliVariable(final Reflectance reflectance, final Reflectance reflectance2, final String s) {
        this.m_Rp = null;
        this.m_Rs = null;
        this.m_Delta = null;
        this.m_Psi = null;
        this.m_X = null;
        this.m_Y = null;
        this.m_XT = null;
        this.m_YT = null;
        this.m_polarization = null;
        this.m_Ts = null;
        this.m_Tp = null;
        this.m_Ap = null;
        this.m_As = null;
        this.m_R = null;
        this.m_PhaseRp = null;
        this.m_PhaseRs = null;
        this.m_PhaseTp = null;
        this.m_PhaseTs = null;
        this.m_DeltaT = null;
        this.m_PsiT = null;
        this.m_AlphaBeta = null;
        this.m_AlphaBetaT = null;
        this.m_RCE = null;
        this.m_RCET = null;
        this.m_optCnst = null;
        this.isCompleteEllipsometry = false;
        this.isTransmittanceEllipsometry = false;
        this.isEllipsometry = false;
        this.isReflectance = false;
        this.isAbsReflectance = false;
        this.isRp = false;
        this.isAbsRp = false;
        this.isRs = false;
        this.isAbsRs = false;
        this.isTransmittance = false;
        this.isAbsTransmittance = false;
        this.isTp = false;
        this.isAbsTp = false;
        this.isTs = false;
        this.isAbsTs = false;
        this.isAbsorption = false;
        this.isAp = false;
        this.isAs = false;
        this.isAbsAp = false;
        this.isAbsAs = false;
        this.isX = false;
        this.isY = false;
        this.isDelta = false;
        this.isPsi = false;
        // The argument with unit 1 is taken as s, and the other one is taken as p whatever its
        // unit. Both are stored by reference, not copied, unlike the two-parameter constructor.
        if (reflectance.getUnit() == 1) {
            this.m_Rs = reflectance;
            this.m_Rp = reflectance2;
        }
        else {
            this.m_Rs = reflectance2;
            this.m_Rp = reflectance;
        }
        // When both reflectances are absolute, only the flag is set: no phases, angles or X/Y are
        // derived, and s is never read.
        if (this.m_Rp.isAbsolute() && this.m_Rs.isAbsolute()) {
            this.isAbsReflectance = true;
            return;
        }
        // The phase unit codes 0 and 1 here are the same codes that the single-parameter
        // constructor maps to m_PhaseRp and m_PhaseRs.
        this.isCompleteEllipsometry = true;
        this.m_PhaseRp = new PhaseRT(this.m_Rp.getValue(), 0);
        this.m_PhaseRs = new PhaseRT(this.m_Rs.getValue(), 1);
        this.m_Psi = new ElliAngle(ElliAngle.Psi, this.m_Rp.getValue(), this.m_Rs.getValue());
        this.m_Delta = new ElliAngle(ElliAngle.Delta, this.m_Rp.getValue(), this.m_Rs.getValue());
        // s must not be null once this line is reached. Without "XY", m_X and m_Y stay null, and
        // transformValue case 5 can derive them later from the Delta and Psi set just above.
        if (s.equals("XY")) {
            this.m_X = new XY_Parameter(this.m_Rp.getValue(), this.m_Rs.getValue(), 0);
            this.m_Y = new XY_Parameter(this.m_Rp.getValue(), this.m_Rs.getValue(), 1);
            this.isX = true;
            this.isY = true;
        }
    }
    
    /**
     * The branch is chosen by the runtime types of the two arguments. Reflectance and
     * Transmittance pairs need both arguments of the same type, while the XY branch tests only the
     * first. Reflectance, Transmittance, Absorption and ElliAngle arguments are copied through
     * their copy constructors, but XY arguments are stored as given.
     */
    public ElliVariable(final ElliParameter elliParameter, final ElliParameter elliParameter2) {
        this.m_Rp = null;
        this.m_Rs = null;
        this.m_Delta = null;
        this.m_Psi = null;
        this.m_X = null;
        this.m_Y = null;
        this.m_XT = null;
        this.m_YT = null;
        this.m_polarization = null;
        this.m_Ts = null;
        this.m_Tp = null;
        this.m_Ap = null;
        this.m_As = null;
        this.m_R = null;
        this.m_PhaseRp = null;
        this.m_PhaseRs = null;
        this.m_PhaseTp = null;
        this.m_PhaseTs = null;
        this.m_DeltaT = null;
        this.m_PsiT = null;
        this.m_AlphaBeta = null;
        this.m_AlphaBetaT = null;
        this.m_RCE = null;
        this.m_RCET = null;
        this.m_optCnst = null;
        this.isCompleteEllipsometry = false;
        this.isTransmittanceEllipsometry = false;
        this.isEllipsometry = false;
        this.isReflectance = false;
        this.isAbsReflectance = false;
        this.isRp = false;
        this.isAbsRp = false;
        this.isRs = false;
        this.isAbsRs = false;
        this.isTransmittance = false;
        this.isAbsTransmittance = false;
        this.isTp = false;
        this.isAbsTp = false;
        this.isTs = false;
        this.isAbsTs = false;
        this.isAbsorption = false;
        this.isAp = false;
        this.isAs = false;
        this.isAbsAp = false;
        this.isAbsAs = false;
        this.isX = false;
        this.isY = false;
        this.isDelta = false;
        this.isPsi = false;
        if (elliParameter instanceof Reflectance && elliParameter2 instanceof Reflectance) {
            if (((Reflectance)elliParameter).getUnit() == 1) {
                this.m_Rs = new Reflectance((Reflectance)elliParameter);
                this.m_Rp = new Reflectance((Reflectance)elliParameter2);
            }
            else {
                this.m_Rs = new Reflectance((Reflectance)elliParameter2);
                this.m_Rp = new Reflectance((Reflectance)elliParameter);
            }
            // An absolute pair gets only the flag, and no phase, Psi or Delta is derived, just as
            // in the three-argument constructor.
            if (((Reflectance)elliParameter).isAbsolute() && ((Reflectance)elliParameter2).isAbsolute()) {
                this.isAbsReflectance = true;
                return;
            }
            this.isCompleteEllipsometry = true;
            this.m_PhaseRp = new PhaseRT(this.m_Rp.getValue(), 0);
            this.m_PhaseRs = new PhaseRT(this.m_Rs.getValue(), 1);
            this.m_Psi = new ElliAngle(ElliAngle.Psi, this.m_Rp.getValue(), this.m_Rs.getValue());
            this.m_Delta = new ElliAngle(ElliAngle.Delta, this.m_Rp.getValue(), this.m_Rs.getValue());
        }
        else if (elliParameter instanceof ElliAngle && elliParameter2 instanceof ElliAngle) {
            // The first angle plays the Delta role when its unit is 0 or 2; otherwise the roles
            // swap and the second argument is treated as Delta. Each angle's own type then chooses
            // between the reflection field (type 0) and the transmission field.
            if (((ElliAngle)elliParameter).getUnit() == 0 || ((ElliAngle)elliParameter).getUnit() == 2) {
                if (((ElliAngle)elliParameter).getType() == 0) {
                    this.m_Delta = new ElliAngle((ElliAngle)elliParameter);
                }
                else {
                    this.m_DeltaT = new ElliAngle((ElliAngle)elliParameter);
                }
                if (((ElliAngle)elliParameter2).getType() == 0) {
                    this.m_Psi = new ElliAngle((ElliAngle)elliParameter2);
                }
                else {
                    this.m_PsiT = new ElliAngle((ElliAngle)elliParameter2);
                }
            }
            else {
                if (((ElliAngle)elliParameter2).getType() == 0) {
                    this.m_Delta = new ElliAngle((ElliAngle)elliParameter2);
                }
                else {
                    this.m_DeltaT = new ElliAngle((ElliAngle)elliParameter2);
                }
                if (((ElliAngle)elliParameter).getType() == 0) {
                    this.m_Psi = new ElliAngle((ElliAngle)elliParameter);
                }
                else {
                    this.m_PsiT = new ElliAngle((ElliAngle)elliParameter);
                }
            }
            // isEllipsometry is set only when both reflection angles were filled. Any other mix,
            // including one reflection angle with one transmission angle, sets
            // isTransmittanceEllipsometry.
            if (this.m_Delta != null && this.m_Psi != null) {
                this.isEllipsometry = true;
            }
            else {
                this.isTransmittanceEllipsometry = true;
            }
            this.m_Rp = null;
            this.m_Rs = null;
        }
        else if (elliParameter instanceof XY_Parameter) {
            if (((XY_Parameter)elliParameter).getUnit() == 0) {
                if (((XY_Parameter)elliParameter).getType() == 0) {
                    this.m_X = elliParameter;
                    this.m_Y = elliParameter2;
                }
                else {
                    this.m_XT = elliParameter;
                    this.m_YT = elliParameter2;
                }
            }
            else if (((XY_Parameter)elliParameter).getType() == 0) {
                this.m_X = elliParameter2;
                this.m_Y = elliParameter;
            }
            else {
                this.m_XT = elliParameter2;
                this.m_YT = elliParameter;
            }
            this.isX = true;
            this.isY = true;
        }
        else if (elliParameter instanceof Transmittance && elliParameter2 instanceof Transmittance) {
            // As with reflectance, the argument with unit 1 becomes s.
            if (((Transmittance)elliParameter).getUnit() == 1) {
                this.m_Ts = new Transmittance((Transmittance)elliParameter);
                this.m_Tp = new Transmittance((Transmittance)elliParameter2);
            }
            else {
                this.m_Ts = new Transmittance((Transmittance)elliParameter2);
                this.m_Tp = new Transmittance((Transmittance)elliParameter);
            }
            // An absolute pair gets only isAbsTransmittance, and no phases, angles or X/Y are
            // derived.
            if (((Transmittance)elliParameter).isAbsolute() && ((Transmittance)elliParameter2).isAbsolute()) {
                this.isAbsTransmittance = true;
                return;
            }
            this.isTransmittanceEllipsometry = true;
            // The phase unit codes 2 and 3 are the ones the single-parameter constructor maps to
            // m_PhaseTp and m_PhaseTs.
            this.m_PhaseTp = new PhaseRT(this.m_Tp.getValue(), 2);
            this.m_PhaseTs = new PhaseRT(this.m_Ts.getValue(), 3);
            new Complex();
            // The complex ratio Tp/Ts drives both transmission angles.
            final Complex divide = Complex.divide(this.m_Tp.getValue(), this.m_Ts.getValue());
            // PsiT = atan(|Tp/Ts|) in radians. A ratio of 1+1i gives atan(√2), about 0.955 rad
            // (54.7°).
            this.m_PsiT = new ElliAngle(ElliAngle.Psi, new Angle(Angle.RAD, Math.atan(Complex.abs(divide))));
            // The absolute value of the imaginary part keeps DeltaT in [0, π], so the sign of the
            // phase is lost. Ratios of 1+1i and 1−1i both give π/4.
            this.m_DeltaT = new ElliAngle(ElliAngle.Delta, new Angle(Angle.RAD, Math.atan2(Math.abs(divide.im), divide.re)));
            this.m_XT = new XY_Parameter(this.m_Tp.getValue(), this.m_Ts.getValue(), 0);
            this.m_YT = new XY_Parameter(this.m_Tp.getValue(), this.m_Ts.getValue(), 1);
            ((XY_Parameter)this.m_XT).setType(1);
            ((XY_Parameter)this.m_YT).setType(1);
        }
        else if (elliParameter instanceof Absorption && elliParameter2 instanceof Absorption) {
            // Unlike the reflectance and transmittance branches, which look for unit 1 to find s,
            // this branch takes the first argument as p when its unit is 0. Both isAs and isAp are
            // set without checking isAbsolute.
            if (elliParameter.getUnit() == 0) {
                this.m_Ap = new Absorption((Absorption)elliParameter);
                this.m_As = new Absorption((Absorption)elliParameter2);
            }
            else {
                this.m_As = new Absorption((Absorption)elliParameter);
                this.m_Ap = new Absorption((Absorption)elliParameter2);
            }
            this.isAs = true;
            this.isAp = true;
        }
        else {
            // This branch is reached by mismatched pairs such as a Reflectance with a
            // Transmittance, by other types, and by a null first argument, because instanceof is
            // false for null.
            throw new IllegalArgumentException("ElliVariable::Illegal argument");
        }
    }
    
    /**
     * One parameter is routed by its runtime type and unit. Any type not listed, including null,
     * leaves an empty instance with every field null and every flag false, and no exception is
     * thrown.
     */
    public ElliVariable(final ElliParameter elliParameter) {
        this.m_Rp = null;
        this.m_Rs = null;
        this.m_Delta = null;
        this.m_Psi = null;
        this.m_X = null;
        this.m_Y = null;
        this.m_XT = null;
        this.m_YT = null;
        this.m_polarization = null;
        this.m_Ts = null;
        this.m_Tp = null;
        this.m_Ap = null;
        this.m_As = null;
        this.m_R = null;
        this.m_PhaseRp = null;
        this.m_PhaseRs = null;
        this.m_PhaseTp = null;
        this.m_PhaseTs = null;
        this.m_DeltaT = null;
        this.m_PsiT = null;
        this.m_AlphaBeta = null;
        this.m_AlphaBetaT = null;
        this.m_RCE = null;
        this.m_RCET = null;
        this.m_optCnst = null;
        this.isCompleteEllipsometry = false;
        this.isTransmittanceEllipsometry = false;
        this.isEllipsometry = false;
        this.isReflectance = false;
        this.isAbsReflectance = false;
        this.isRp = false;
        this.isAbsRp = false;
        this.isRs = false;
        this.isAbsRs = false;
        this.isTransmittance = false;
        this.isAbsTransmittance = false;
        this.isTp = false;
        this.isAbsTp = false;
        this.isTs = false;
        this.isAbsTs = false;
        this.isAbsorption = false;
        this.isAp = false;
        this.isAs = false;
        this.isAbsAp = false;
        this.isAbsAs = false;
        this.isX = false;
        this.isY = false;
        this.isDelta = false;
        this.isPsi = false;
        if (elliParameter instanceof XY_Parameter) {
            this.isEllipsometry = false;
            this.isReflectance = false;
            // Unit 0 puts the value on the X side, and any other unit puts it on the Y side. isX
            // and isY are set only for reflection-type values (type 0). The parameter is stored by
            // reference.
            if (elliParameter.getUnit() == 0) {
                if (((XY_Parameter)elliParameter).getType() == 0) {
                    this.m_X = elliParameter;
                    this.isX = true;
                }
                else {
                    this.m_XT = elliParameter;
                }
            }
            else {
                if (((XY_Parameter)elliParameter).getType() == 0) {
                    this.m_Y = elliParameter;
                    this.isY = true;
                }
                else {
                    this.m_YT = elliParameter;
                }
            }
        }
        else if (elliParameter instanceof Reflectance) {
            // Unit 2 stores two separate copies of the same value as p and s. Unit 1 or 0 stores
            // the value on its own side with a zero-valued partner. Any other unit sets nothing.
            if (elliParameter.getUnit() == 2) {
                this.isReflectance = true;
                this.m_Rp = new Reflectance((Reflectance)elliParameter);
                this.m_Rs = new Reflectance((Reflectance)elliParameter);
            }
            else if (elliParameter.getUnit() == 1) {
                this.m_Rs = new Reflectance((Reflectance)elliParameter);
                // This placeholder means getValue(REFLECTANCE) still averages over two terms when
                // only s was given, with zero as the partner.
                this.m_Rp = new Reflectance(Reflectance.Rp, 0.0);
                if (elliParameter.isAbsolute()) {
                    this.isAbsRs = true;
                }
                else {
                    this.isRs = true;
                }
            }
            else if (elliParameter.getUnit() == 0) {
                this.m_Rp = new Reflectance((Reflectance)elliParameter);
                this.m_Rs = new Reflectance(Reflectance.Rs, 0.0);
                if (elliParameter.isAbsolute()) {
                    this.isAbsRp = true;
                }
                else {
                    this.isRp = true;
                }
            }
        }
        else if (elliParameter instanceof Transmittance) {
            // Unlike reflectance, a single transmittance component leaves its partner null, so
            // getValue(TRANSMISSION) returns null for it.
            if (elliParameter.getUnit() == 2) {
                this.isTransmittance = true;
                this.m_Tp = new Transmittance((Transmittance)elliParameter);
                this.m_Ts = new Transmittance((Transmittance)elliParameter);
            }
            else if (elliParameter.getUnit() == 1) {
                this.m_Ts = new Transmittance((Transmittance)elliParameter);
                this.m_Tp = null;
                if (elliParameter.isAbsolute()) {
                    this.isAbsTs = true;
                }
                else {
                    this.isTs = true;
                }
            }
            else if (elliParameter.getUnit() == 0) {
                this.m_Tp = new Transmittance((Transmittance)elliParameter);
                this.m_Ts = null;
                if (elliParameter.isAbsolute()) {
                    this.isAbsTp = true;
                }
                else {
                    this.isTp = true;
                }
            }
        }
        else if (elliParameter instanceof Absorption) {
            // Absorption follows the transmittance pattern: unit 2 fills both sides, while unit 1
            // or 0 fills one side and nulls the other.
            if (elliParameter.getUnit() == 2) {
                this.isAbsorption = true;
                this.m_Ap = new Absorption((Absorption)elliParameter);
                this.m_As = new Absorption((Absorption)elliParameter);
            }
            else if (elliParameter.getUnit() == 1) {
                this.m_As = new Absorption((Absorption)elliParameter);
                this.m_Ap = null;
                if (elliParameter.isAbsolute()) {
                    this.isAbsAs = true;
                }
                else {
                    this.isAs = true;
                }
            }
            else if (elliParameter.getUnit() == 0) {
                this.m_Ap = new Absorption((Absorption)elliParameter);
                this.m_As = null;
                if (elliParameter.isAbsolute()) {
                    this.isAbsAp = true;
                }
                else {
                    this.isAp = true;
                }
            }
        }
        else if (elliParameter instanceof PhaseRT) {
            // Phase units 0 to 3 map to Rp, Rs, Tp and Ts. The object is stored by reference, no
            // flag is set, and any other unit is ignored.
            if (((PhaseRT)elliParameter).getUnit() == 0) {
                this.m_PhaseRp = (PhaseRT)elliParameter;
            }
            else if (((PhaseRT)elliParameter).getUnit() == 1) {
                this.m_PhaseRs = (PhaseRT)elliParameter;
            }
            else if (((PhaseRT)elliParameter).getUnit() == 2) {
                this.m_PhaseTp = (PhaseRT)elliParameter;
            }
            else if (((PhaseRT)elliParameter).getUnit() == 3) {
                this.m_PhaseTs = (PhaseRT)elliParameter;
            }
        }
        else if (elliParameter instanceof ElliAngle) {
            this.setAngleParameter((ElliAngle)elliParameter);
        }
        else if (elliParameter instanceof OptCnstValue) {
            this.m_optCnst = elliParameter;
        }
    }
    
    /**
     * Unit 0 or 2 marks a Delta-type angle, and any other unit a Psi-type angle. The type then
     * chooses the reflection or transmission field. The reflection field of the opposite kind is
     * nulled, even when a transmission angle is being stored. isDelta or isPsi is set whatever the
     * type.
     */
    private void setAngleParameter(final ElliAngle elliAngle) {
        if (elliAngle.getUnit() == 0 || elliAngle.getUnit() == 2) {
            if (elliAngle.getType() == 0) {
                this.m_Delta = elliAngle;
            }
            else {
                this.m_DeltaT = elliAngle;
            }
            this.m_Psi = null;
            this.isDelta = true;
        }
        else {
            if (elliAngle.getType() == 0) {
                this.m_Psi = elliAngle;
            }
            else {
                this.m_PsiT = elliAngle;
            }
            this.m_Delta = null;
            this.isPsi = true;
        }
    }
    
    /**
     * When the argument's static type is ElliAngle, Java picks this constructor over the
     * ElliParameter one. Both end in setAngleParameter, so the result is the same.
     */
    public ElliVariable(final ElliAngle angle) {
        this.m_Rp = null;
        this.m_Rs = null;
        this.m_Delta = null;
        this.m_Psi = null;
        this.m_X = null;
        this.m_Y = null;
        this.m_XT = null;
        this.m_YT = null;
        this.m_polarization = null;
        this.m_Ts = null;
        this.m_Tp = null;
        this.m_Ap = null;
        this.m_As = null;
        this.m_R = null;
        this.m_PhaseRp = null;
        this.m_PhaseRs = null;
        this.m_PhaseTp = null;
        this.m_PhaseTs = null;
        this.m_DeltaT = null;
        this.m_PsiT = null;
        this.m_AlphaBeta = null;
        this.m_AlphaBetaT = null;
        this.m_RCE = null;
        this.m_RCET = null;
        this.m_optCnst = null;
        this.isCompleteEllipsometry = false;
        this.isTransmittanceEllipsometry = false;
        this.isEllipsometry = false;
        this.isReflectance = false;
        this.isAbsReflectance = false;
        this.isRp = false;
        this.isAbsRp = false;
        this.isRs = false;
        this.isAbsRs = false;
        this.isTransmittance = false;
        this.isAbsTransmittance = false;
        this.isTp = false;
        this.isAbsTp = false;
        this.isTs = false;
        this.isAbsTs = false;
        this.isAbsorption = false;
        this.isAp = false;
        this.isAs = false;
        this.isAbsAp = false;
        this.isAbsAs = false;
        this.isX = false;
        this.isY = false;
        this.isDelta = false;
        this.isPsi = false;
        this.setAngleParameter(angle);
    }
    
    /**
     * The new instance shares every parameter object and array with the source, so changing one
     * through either instance changes both. Use clone for independent copies.
     */
    public ElliVariable(final ElliVariable elliVariable) {
        this.m_Rp = null;
        this.m_Rs = null;
        this.m_Delta = null;
        this.m_Psi = null;
        this.m_X = null;
        this.m_Y = null;
        this.m_XT = null;
        this.m_YT = null;
        this.m_polarization = null;
        this.m_Ts = null;
        this.m_Tp = null;
        this.m_Ap = null;
        this.m_As = null;
        this.m_R = null;
        this.m_PhaseRp = null;
        this.m_PhaseRs = null;
        this.m_PhaseTp = null;
        this.m_PhaseTs = null;
        this.m_DeltaT = null;
        this.m_PsiT = null;
        this.m_AlphaBeta = null;
        this.m_AlphaBetaT = null;
        this.m_RCE = null;
        this.m_RCET = null;
        this.m_optCnst = null;
        this.isCompleteEllipsometry = false;
        this.isTransmittanceEllipsometry = false;
        this.isEllipsometry = false;
        this.isReflectance = false;
        this.isAbsReflectance = false;
        this.isRp = false;
        this.isAbsRp = false;
        this.isRs = false;
        this.isAbsRs = false;
        this.isTransmittance = false;
        this.isAbsTransmittance = false;
        this.isTp = false;
        this.isAbsTp = false;
        this.isTs = false;
        this.isAbsTs = false;
        this.isAbsorption = false;
        this.isAp = false;
        this.isAs = false;
        this.isAbsAp = false;
        this.isAbsAs = false;
        this.isX = false;
        this.isY = false;
        this.isDelta = false;
        this.isPsi = false;
        // This copies the flags and the references field by field, after the defaults set above.
        this.m_Rp = elliVariable.m_Rp;
        this.m_Rs = elliVariable.m_Rs;
        this.m_Delta = elliVariable.m_Delta;
        this.m_Psi = elliVariable.m_Psi;
        this.m_X = elliVariable.m_X;
        this.m_Y = elliVariable.m_Y;
        this.m_Ts = elliVariable.m_Ts;
        this.m_Tp = elliVariable.m_Tp;
        this.m_As = elliVariable.m_As;
        this.m_Ap = elliVariable.m_Ap;
        this.m_polarization = elliVariable.m_polarization;
        this.isCompleteEllipsometry = elliVariable.isCompleteEllipsometry;
        this.isTransmittanceEllipsometry = elliVariable.isTransmittanceEllipsometry;
        this.isEllipsometry = elliVariable.isEllipsometry;
        this.isReflectance = elliVariable.isReflectance;
        this.isAbsReflectance = elliVariable.isAbsReflectance;
        this.isAbsRp = elliVariable.isAbsRp;
        this.isAbsRs = elliVariable.isAbsRs;
        this.isRp = elliVariable.isRp;
        this.isRs = elliVariable.isRs;
        this.isTransmittance = elliVariable.isTransmittance;
        this.isAbsTransmittance = elliVariable.isAbsTransmittance;
        this.isAbsTp = elliVariable.isAbsTp;
        this.isAbsTs = elliVariable.isAbsTs;
        this.isTp = elliVariable.isTp;
        this.isTs = elliVariable.isTs;
        this.isAbsorption = elliVariable.isAbsorption;
        this.isAp = elliVariable.isAp;
        this.isAs = elliVariable.isAs;
        this.isAbsAp = elliVariable.isAbsAp;
        this.isAbsAs = elliVariable.isAbsAs;
        this.isX = elliVariable.isX;
        this.isY = elliVariable.isY;
        this.isDelta = elliVariable.isDelta;
        this.isPsi = elliVariable.isPsi;
        this.m_PhaseRp = elliVariable.m_PhaseRp;
        this.m_PhaseRs = elliVariable.m_PhaseRs;
        this.m_PhaseTp = elliVariable.m_PhaseTp;
        this.m_PhaseTs = elliVariable.m_PhaseTs;
        this.m_DeltaT = elliVariable.m_DeltaT;
        this.m_PsiT = elliVariable.m_PsiT;
        this.m_XT = elliVariable.m_XT;
        this.m_YT = elliVariable.m_YT;
        this.m_AlphaBeta = elliVariable.m_AlphaBeta;
        this.m_AlphaBetaT = elliVariable.m_AlphaBetaT;
        this.m_RCE = elliVariable.m_RCE;
        this.m_RCET = elliVariable.m_RCET;
        this.m_optCnst = elliVariable.m_optCnst;
    }
    
    /**
     * i selects which entries are copied from resolutionUtility, by their codes. The casts throw
     * ClassCastException if the entry at a code has a different type. All flags stay false for
     * every value of i.
     */
    public ElliVariable(final ResolutionUtility resolutionUtility, final int i) {
        this.m_Rp = null;
        this.m_Rs = null;
        this.m_Delta = null;
        this.m_Psi = null;
        this.m_X = null;
        this.m_Y = null;
        this.m_XT = null;
        this.m_YT = null;
        this.m_polarization = null;
        this.m_Ts = null;
        this.m_Tp = null;
        this.m_Ap = null;
        this.m_As = null;
        this.m_R = null;
        this.m_PhaseRp = null;
        this.m_PhaseRs = null;
        this.m_PhaseTp = null;
        this.m_PhaseTs = null;
        this.m_DeltaT = null;
        this.m_PsiT = null;
        this.m_AlphaBeta = null;
        this.m_AlphaBetaT = null;
        this.m_RCE = null;
        this.m_RCET = null;
        this.m_optCnst = null;
        this.isCompleteEllipsometry = false;
        this.isTransmittanceEllipsometry = false;
        this.isEllipsometry = false;
        this.isReflectance = false;
        this.isAbsReflectance = false;
        this.isRp = false;
        this.isAbsRp = false;
        this.isRs = false;
        this.isAbsRs = false;
        this.isTransmittance = false;
        this.isAbsTransmittance = false;
        this.isTp = false;
        this.isAbsTp = false;
        this.isTs = false;
        this.isAbsTs = false;
        this.isAbsorption = false;
        this.isAp = false;
        this.isAs = false;
        this.isAbsAp = false;
        this.isAbsAs = false;
        this.isX = false;
        this.isY = false;
        this.isDelta = false;
        this.isPsi = false;
        switch (i) {
            case 0: {
                // Code 0 fills the whole reflection set from entries 4, 5, 6, 7, 14, 15, 20 and
                // 21.
                resolutionUtility.getValue(0);
                this.m_Rp = (Reflectance)resolutionUtility.getValue(4);
                this.m_Rs = (Reflectance)resolutionUtility.getValue(5);
                this.m_Delta = resolutionUtility.getValue(6);
                this.m_Psi = resolutionUtility.getValue(7);
                this.m_X = resolutionUtility.getValue(14);
                this.m_Y = resolutionUtility.getValue(15);
                this.m_PhaseRp = (PhaseRT)resolutionUtility.getValue(20);
                this.m_PhaseRs = (PhaseRT)resolutionUtility.getValue(21);
                return;
            }
            case 1: {
                // Codes 1 and 16 store the same Reflectance object as both p and s, so a change to
                // one is a change to the other.
                this.m_Rp = (this.m_Rs = (Reflectance)resolutionUtility.getValue(i));
                return;
            }
            case 2: {
                this.m_Tp = (Transmittance)resolutionUtility.getValue(8);
                this.m_Ts = (Transmittance)resolutionUtility.getValue(9);
                return;
            }
            case 4: {
                this.m_Rp = (Reflectance)resolutionUtility.getValue(i);
                return;
            }
            case 5: {
                this.m_Rs = (Reflectance)resolutionUtility.getValue(i);
                return;
            }
            // Codes 6 and 12 both read entry 6 into m_Delta, and codes 7 and 13 both read entry 7
            // into m_Psi.
            case 6: {
                this.m_Delta = resolutionUtility.getValue(6);
                return;
            }
            case 7: {
                this.m_Psi = resolutionUtility.getValue(7);
                return;
            }
            case 8: {
                this.m_Tp = (Transmittance)resolutionUtility.getValue(i);
                return;
            }
            case 9: {
                this.m_Ts = (Transmittance)resolutionUtility.getValue(i);
                return;
            }
            case 12: {
                this.m_Delta = resolutionUtility.getValue(6);
                return;
            }
            case 13: {
                this.m_Psi = resolutionUtility.getValue(7);
                return;
            }
            case 16: {
                this.m_Rp = (this.m_Rs = (Reflectance)resolutionUtility.getValue(i));
                return;
            }
            case 17: {
                // Code 17 shares one Transmittance object between p and s, as codes 1 and 16 do
                // for reflectance.
                this.m_Tp = (this.m_Ts = (Transmittance)resolutionUtility.getValue(i));
                return;
            }
            case 20: {
                this.m_PhaseRp = (PhaseRT)resolutionUtility.getValue(20);
                return;
            }
            case 21: {
                this.m_PhaseRs = (PhaseRT)resolutionUtility.getValue(21);
                return;
            }
            case 22: {
                this.m_PhaseTp = (PhaseRT)resolutionUtility.getValue(i);
                return;
            }
            case 23: {
                this.m_PhaseTs = (PhaseRT)resolutionUtility.getValue(i);
                return;
            }
            case 24: {
                this.m_DeltaT = resolutionUtility.getValue(24);
                return;
            }
            case 25: {
                this.m_PsiT = resolutionUtility.getValue(25);
                return;
            }
            case 26: {
                // Code 26 fills the whole transmission set from entries 8, 9, 24, 25, 29, 30, 22
                // and 23.
                resolutionUtility.getValue(26);
                this.m_Tp = (Transmittance)resolutionUtility.getValue(8);
                this.m_Ts = (Transmittance)resolutionUtility.getValue(9);
                this.m_DeltaT = resolutionUtility.getValue(24);
                this.m_PsiT = resolutionUtility.getValue(25);
                this.m_XT = resolutionUtility.getValue(29);
                this.m_YT = resolutionUtility.getValue(30);
                this.m_PhaseTp = (PhaseRT)resolutionUtility.getValue(22);
                this.m_PhaseTs = (PhaseRT)resolutionUtility.getValue(23);
                break;
            }
            // Codes 27 and 28 read the same entries as codes 24 and 25.
            case 27: {
                this.m_DeltaT = resolutionUtility.getValue(24);
                return;
            }
            case 28: {
                this.m_PsiT = resolutionUtility.getValue(25);
                return;
            }
            case 29: {
                this.m_XT = resolutionUtility.getValue(29);
                return;
            }
            case 30: {
                this.m_YT = resolutionUtility.getValue(30);
                return;
            }
            // Any code not listed leaves every field null.
            default: {
                break;
            }
        }
    }
    
    /**
     * The wavelength is converted to microns before it goes to setSystemSpecificParam, so the
     * retarder is queried at that value in microns.
     */
    public ElliVariable(final int n, final Complex complex, final Complex complex2, final Wavelength wavelength, final ElliSystemConfig elliSystemConfig) {
        this.m_Rp = null;
        this.m_Rs = null;
        this.m_Delta = null;
        this.m_Psi = null;
        this.m_X = null;
        this.m_Y = null;
        this.m_XT = null;
        this.m_YT = null;
        this.m_polarization = null;
        this.m_Ts = null;
        this.m_Tp = null;
        this.m_Ap = null;
        this.m_As = null;
        this.m_R = null;
        this.m_PhaseRp = null;
        this.m_PhaseRs = null;
        this.m_PhaseTp = null;
        this.m_PhaseTs = null;
        this.m_DeltaT = null;
        this.m_PsiT = null;
        this.m_AlphaBeta = null;
        this.m_AlphaBetaT = null;
        this.m_RCE = null;
        this.m_RCET = null;
        this.m_optCnst = null;
        this.isCompleteEllipsometry = false;
        this.isTransmittanceEllipsometry = false;
        this.isEllipsometry = false;
        this.isReflectance = false;
        this.isAbsReflectance = false;
        this.isRp = false;
        this.isAbsRp = false;
        this.isRs = false;
        this.isAbsRs = false;
        this.isTransmittance = false;
        this.isAbsTransmittance = false;
        this.isTp = false;
        this.isAbsTp = false;
        this.isTs = false;
        this.isAbsTs = false;
        this.isAbsorption = false;
        this.isAp = false;
        this.isAs = false;
        this.isAbsAp = false;
        this.isAbsAs = false;
        this.isX = false;
        this.isY = false;
        this.isDelta = false;
        this.isPsi = false;
        this.setSystemSpecificParam(n, complex, complex2, wavelength.getValue(Wavelength.MICRON), elliSystemConfig);
    }
    
    /**
     * The two complex values are converted into the coefficients a given instrument type reports.
     * n equal to 0 writes the reflection arrays, and any other n writes the transmission arrays.
     * Each call replaces its array outright. Configuration types other than RAE, RPE and RCE leave
     * everything unchanged.
     */
    public final void setSystemSpecificParam(final int n, final Complex complex, final Complex complex2, final double n2, final ElliSystemConfig elliSystemConfig) {
        if (elliSystemConfig.getType() == ElliSystemConfig.RAE || elliSystemConfig.getType() == ElliSystemConfig.RPE) {
            double polarizer;
            // Only one azimuth goes to toAlphaBetaIso: the polarizer for RAE and the analyzer for
            // RPE. The result has two entries, alpha at index 0 and beta at index 1.
            if (elliSystemConfig.getType() == ElliSystemConfig.RAE) {
                polarizer = elliSystemConfig.getPolarizer();
            }
            else {
                polarizer = elliSystemConfig.getAnalyzer();
            }
            final double[] alphaBetaIso = ElliConverter.toAlphaBetaIso(complex, complex2, polarizer);
            if (n == 0) {
                this.m_AlphaBeta = new GenericElliParameter[2];
                this.m_AlphaBeta[0] = new GenericElliParameter(Alpha, alphaBetaIso[0]);
                this.m_AlphaBeta[1] = new GenericElliParameter(Beta, alphaBetaIso[1]);
            }
            else {
                this.m_AlphaBetaT = new GenericElliParameter[2];
                this.m_AlphaBetaT[0] = new GenericElliParameter(AlphaT, alphaBetaIso[0]);
                this.m_AlphaBetaT[1] = new GenericElliParameter(BetaT, alphaBetaIso[1]);
            }
        }
        else if (elliSystemConfig.getType() == ElliSystemConfig.RCE) {
            // RCE uses the analyzer azimuth, the polarizer azimuth and the retarder's retardation
            // at wavelength n2. The result has four entries, stored in the order A2, B2, A4, B4.
            final double[] rceIso = ElliConverter.toRCEIso(complex, complex2, elliSystemConfig.getAnalyzer(), elliSystemConfig.getPolarizer(), elliSystemConfig.getRetarder().getRetardation(n2));
            if (n == 0) {
                this.m_RCE = new GenericElliParameter[4];
                this.m_RCE[0] = new GenericElliParameter(A2, rceIso[0]);
                this.m_RCE[1] = new GenericElliParameter(B2, rceIso[1]);
                this.m_RCE[2] = new GenericElliParameter(A4, rceIso[2]);
                this.m_RCE[3] = new GenericElliParameter(B4, rceIso[3]);
            }
            else {
                this.m_RCET = new GenericElliParameter[4];
                this.m_RCET[0] = new GenericElliParameter(A2T, rceIso[0]);
                this.m_RCET[1] = new GenericElliParameter(B2T, rceIso[1]);
                this.m_RCET[2] = new GenericElliParameter(A4T, rceIso[2]);
                this.m_RCET[3] = new GenericElliParameter(B4T, rceIso[3]);
            }
        }
    }
    
    /**
     * The label is chosen by the first test that matches, in this order: reflectance codes and
     * NORMAL_REFLECTANCE give "1", angle codes give "ElliAngle", transmission codes give "2",
     * absorption codes give "3", and then the Cos and Tan codes. Other codes fall back to the
     * Label table. n must not be negative, since a negative n passes the length test and then
     * fails the array index.
     */
    public static String getVariableType(final int n) {
        String s = null;
        if (parameterOfType(n, REFLECTANCE) || n == NORMAL_REFLECTANCE) {
            s = "1";
        }
        else if (parameterOfType(n, ELLI_ANGLE)) {
            s = "ElliAngle";
        }
        else if (parameterOfType(n, TRANSMISSION)) {
            s = "2";
        }
        else if (n == Ap || n == As || n == ABSORPTION || n == NORMAL_ABSORPTION) {
            s = "3";
        }
        else if (n == Cos || n == Cos_T) {
            s = "ElliAngle_Cos";
        }
        else if (n == Tan || n == Tan_T) {
            s = "ElliAngle_Tan";
        }
        else if (n < ElliVariable.Label.length) {
            return ElliVariable.Label[n];
        }
        return s;
    }
    
    /**
     * The code n picks a field, or for the three aggregate codes a value averaged over p and s.
     * Unknown codes return null. An aggregate whose p or s component is missing also gives null.
     */
    @Override
    public final ElliParameter getValue(final int n) {
        ElliParameter parameter;
        switch (n) {
            case REFLECTANCE: {
                parameter = null;
                if (this.m_Rp != null && this.m_Rs != null) {
                    // The mean of the two getValue2(10) values is square-rooted and marked
                    // absolute. For example, 0.36 and 0.64 average to 0.5, giving about 0.707.
                    final double n2 = (this.m_Rp.getValue2(10) + this.m_Rs.getValue2(10)) / 2.0;
                    (parameter = new Reflectance(Reflectance.R, Math.sqrt(n2))).setAbsolute();
                    break;
                }
                break;
            }
            case TRANSMISSION: {
                parameter = null;
                if (this.m_Tp != null && this.m_Ts != null) {
                    // Transmission is averaged without a square root. For example, 0.8 and 0.6
                    // give 0.7.
                    final double n3 = (this.m_Tp.getValue2(10) + this.m_Ts.getValue2(10)) / 2.0;
                    parameter = new Transmittance(Transmittance.T, n3, 20);
                    break;
                }
                break;
            }
            case ABSORPTION: {
                parameter = null;
                if (this.m_Ap != null && this.m_As != null) {
                    final double n4 = (this.m_Ap.getValue2(10) + this.m_As.getValue2(10)) / 2.0;
                    parameter = new Absorption(2, n4, 10);
                    break;
                }
                break;
            }
            case Rp: {
                parameter = this.m_Rp;
                break;
            }
            case Rs: {
                parameter = this.m_Rs;
                break;
            }
            case Delta: {
                parameter = this.m_Delta;
                break;
            }
            case Psi: {
                parameter = this.m_Psi;
                break;
            }
            case Tp: {
                parameter = this.m_Tp;
                break;
            }
            case Ts: {
                parameter = this.m_Ts;
                break;
            }
            case As: {
                parameter = this.m_As;
                break;
            }
            case Ap: {
                parameter = this.m_Ap;
                break;
            }
            // Cos and Tan return the same Delta and Psi objects as the Delta and Psi codes, and
            // Cos_T and Tan_T do the same for the transmission angles.
            case Cos: {
                parameter = this.m_Delta;
                break;
            }
            case Tan: {
                parameter = this.m_Psi;
                break;
            }
            case X: {
                parameter = this.m_X;
                break;
            }
            case Y: {
                parameter = this.m_Y;
                break;
            }
            // The normal-incidence codes return only the p component. After single-parameter
            // construction with unit 2, the p and s fields hold equal copies.
            case NORMAL_REFLECTANCE: {
                parameter = this.m_Rp;
                break;
            }
            case NORMAL_TRANSMITTANCE: {
                parameter = this.m_Tp;
                break;
            }
            case NORMAL_ABSORPTION: {
                parameter = this.m_Ap;
                break;
            }
            case POLARIZATION: {
                parameter = this.m_polarization;
                break;
            }
            case PHASE_RP: {
                parameter = this.m_PhaseRp;
                break;
            }
            case PHASE_RS: {
                parameter = this.m_PhaseRs;
                break;
            }
            case PHASE_TP: {
                parameter = this.m_PhaseTp;
                break;
            }
            case PHASE_TS: {
                parameter = this.m_PhaseTs;
                break;
            }
            case Delta_T: {
                parameter = this.m_DeltaT;
                break;
            }
            case Psi_T: {
                parameter = this.m_PsiT;
                break;
            }
            case Cos_T: {
                parameter = this.m_DeltaT;
                break;
            }
            case Tan_T: {
                parameter = this.m_PsiT;
                break;
            }
            case X_T: {
                parameter = this.m_XT;
                break;
            }
            case Y_T: {
                parameter = this.m_YT;
                break;
            }
            // The alpha/beta and RCE cases require setSystemSpecificParam to have filled the
            // matching array first; otherwise the array access throws NullPointerException.
            case Alpha: {
                parameter = this.m_AlphaBeta[0];
                break;
            }
            case Beta: {
                parameter = this.m_AlphaBeta[1];
                break;
            }
            case AlphaT: {
                parameter = this.m_AlphaBetaT[0];
                break;
            }
            case BetaT: {
                parameter = this.m_AlphaBetaT[1];
                break;
            }
            case A2: {
                parameter = this.m_RCE[0];
                break;
            }
            case B2: {
                parameter = this.m_RCE[1];
                break;
            }
            case A4: {
                parameter = this.m_RCE[2];
                break;
            }
            case B4: {
                parameter = this.m_RCE[3];
                break;
            }
            case A2T: {
                parameter = this.m_RCET[0];
                break;
            }
            case B2T: {
                parameter = this.m_RCET[1];
                break;
            }
            case A4T: {
                parameter = this.m_RCET[2];
                break;
            }
            case B4T: {
                parameter = this.m_RCET[3];
                break;
            }
            // All four pseudo codes fall through to the same stored optical constant.
            case PSEUDO_N_PARAM: {}
            case PSEUDO_K_PARAM: {}
            case PSEUDO_E1_PARAM: {}
            case PSEUDO_E2_PARAM: {
                parameter = this.m_optCnst;
                break;
            }
            default: {
                parameter = null;
                break;
            }
        }
        return parameter;
    }
    
    public final void setPolarization(final Polarization m_polarization) {
        this.m_polarization = m_polarization;
    }
    
    /**
     * For codes 12 and 13, both values are cast to ElliAngle so that ElliAngle's own lessThanEqual
     * is used. Other codes use the ElliParameter comparison. Both instances must hold a non-null
     * value at code n.
     */
    @Override
    public final boolean lessThanEqual(final VariableInter variableInter, final int n) {
        boolean b = false;
        if (n == 12 || n == 13) {
            b = ((ElliAngle)this.getValue(n)).lessThanEqual((ElliAngle)variableInter.getValue(n));
        }
        else {
            b = this.getValue(n).lessThanEqual(variableInter.getValue(n));
        }
        return b;
    }
    
    /**
     * This mirrors lessThanEqual, with the same ElliAngle handling for codes 12 and 13 and the
     * same non-null requirement.
     */
    @Override
    public final boolean lessThanEqualAbsolute(final VariableInter variableInter, final int n) {
        boolean b = false;
        if (n == 12 || n == 13) {
            b = ((ElliAngle)this.getValue(n)).lessThanEqualAbsolute((ElliAngle)variableInter.getValue(n));
        }
        else {
            b = this.getValue(n).lessThanEqualAbsolute(variableInter.getValue(n));
        }
        return b;
    }
    
    @Override
    public final void setValue(final int n, final int n2) {
    }
    
    /**
     * super.clone copies the flags and references, and then each non-null parameter object and
     * array is replaced by a clone, so the copy can be changed without touching the original.
     * m_optCnst is not replaced, so the copy and the original share that object.
     */
    @Override
    public final Object clone() {
        ElliVariable clone = null;
        try {
            clone = (ElliVariable)super.clone();
            if (this.m_Rp != null) {
                clone.m_Rp = (Reflectance)this.m_Rp.clone();
            }
            if (this.m_Rs != null) {
                clone.m_Rs = (Reflectance)this.m_Rs.clone();
            }
            if (this.m_Tp != null) {
                clone.m_Tp = (Transmittance)this.m_Tp.clone();
            }
            if (this.m_Ts != null) {
                clone.m_Ts = (Transmittance)this.m_Ts.clone();
            }
            if (this.m_Delta != null) {
                // These casts require m_Delta, m_Psi, m_DeltaT and m_PsiT to hold ElliAngle
                // instances, and m_X and m_Y to hold XY_Parameter instances, whenever they are
                // non-null.
                clone.m_Delta = (ElliAngle)((ElliAngle)this.m_Delta).clone();
            }
            if (this.m_Psi != null) {
                clone.m_Psi = (ElliAngle)((ElliAngle)this.m_Psi).clone();
            }
            if (this.m_X != null) {
                clone.m_X = (XY_Parameter)((XY_Parameter)this.m_X).clone();
            }
            if (this.m_Y != null) {
                clone.m_Y = (XY_Parameter)((XY_Parameter)this.m_Y).clone();
            }
            if (this.m_Ap != null) {
                clone.m_Ap = (Absorption)this.m_Ap.clone();
            }
            if (this.m_As != null) {
                clone.m_As = (Absorption)this.m_As.clone();
            }
            if (this.m_polarization != null) {
                clone.m_polarization = (Polarization)this.m_polarization.clone();
            }
            if (this.m_PhaseRp != null) {
                clone.m_PhaseRp = (PhaseRT)this.m_PhaseRp.clone();
            }
            if (this.m_PhaseRs != null) {
                clone.m_PhaseRs = (PhaseRT)this.m_PhaseRs.clone();
            }
            if (this.m_PhaseTp != null) {
                clone.m_PhaseTp = (PhaseRT)this.m_PhaseTp.clone();
            }
            if (this.m_PhaseTs != null) {
                clone.m_PhaseTs = (PhaseRT)this.m_PhaseTs.clone();
            }
            if (this.m_DeltaT != null) {
                clone.m_DeltaT = (ElliAngle)((ElliAngle)this.m_DeltaT).clone();
            }
            if (this.m_PsiT != null) {
                clone.m_PsiT = (ElliAngle)((ElliAngle)this.m_PsiT).clone();
            }
            // The arrays are rebuilt with the lengths setSystemSpecificParam uses, two for
            // alpha/beta and four for RCE, and every slot is cloned.
            if (this.m_AlphaBeta != null) {
                clone.m_AlphaBeta = new GenericElliParameter[2];
                clone.m_AlphaBeta[0] = (GenericElliParameter)this.m_AlphaBeta[0].clone();
                clone.m_AlphaBeta[1] = (GenericElliParameter)this.m_AlphaBeta[1].clone();
            }
            if (this.m_AlphaBetaT != null) {
                clone.m_AlphaBetaT = new GenericElliParameter[2];
                clone.m_AlphaBetaT[0] = (GenericElliParameter)this.m_AlphaBetaT[0].clone();
                clone.m_AlphaBetaT[1] = (GenericElliParameter)this.m_AlphaBetaT[1].clone();
            }
            if (this.m_RCE != null) {
                clone.m_RCE = new GenericElliParameter[4];
                clone.m_RCE[0] = (GenericElliParameter)this.m_RCE[0].clone();
                clone.m_RCE[1] = (GenericElliParameter)this.m_RCE[1].clone();
                clone.m_RCE[2] = (GenericElliParameter)this.m_RCE[2].clone();
                clone.m_RCE[3] = (GenericElliParameter)this.m_RCE[3].clone();
            }
            if (this.m_RCET != null) {
                clone.m_RCET = new GenericElliParameter[4];
                clone.m_RCET[0] = (GenericElliParameter)this.m_RCET[0].clone();
                clone.m_RCET[1] = (GenericElliParameter)this.m_RCET[1].clone();
                clone.m_RCET[2] = (GenericElliParameter)this.m_RCET[2].clone();
                clone.m_RCET[3] = (GenericElliParameter)this.m_RCET[3].clone();
            }
        }
        catch (CloneNotSupportedException ex) {}
        // If super.clone throws CloneNotSupportedException, the exception is swallowed and null is
        // returned.
        return clone;
    }
    
    static {
        // The log4j category named after this class's full name is looked up once, when the class
        // is loaded.
        Category.getInstance("lordano.core.Ellipsometry.ElliVariable");
    }
}
