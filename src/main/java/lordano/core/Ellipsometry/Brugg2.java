/*
 * Computes the effective dielectric constant of a two-constituent Bruggeman mixture. calOC takes
 * square roots of the constituents' constants and derives the second constituent's volume fraction
 * from the host index. It then either returns the cached result or calls calcBrugg2, which
 * evaluates the closed-form root. The constructors start from two Void constituents with the first
 * at 100 percent, and the Brugg3 constructor copies its first two constituents and first fraction.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;

import org.jdom.Element;

import lordano.core.Store.DbManager;
import lordano.utils.Handler;

public class Brugg2 extends EMABase implements Serializable, Cloneable {
	static final long serialVersionUID = 779961208558290115L;

	public static javax.swing.ImageIcon formulaImage = Handler.instance()
			.getImage("brugg2.gif");

	// cached cnst
	private transient OptCnst cachedCnst = null;
	/**
	 * The cache key is the first wavelength value, the fraction and the constituents' values at
	 * that wavelength, so a replaced or changed constituent is detected.
	 */
	private transient double lastWavelengthValue;
	private transient double lastFraction = 100;
	private transient Complex lastM1, lastM2;

	public Brugg2() {
		super(2, 0);

		Material mat = (Material) DbManager.instance().getItem("Material",
				"Void.mat");

		setConstituent(0, mat);
		setFv(0, 100.0);

		try {
			setConstituent(1, (Material) mat.clone());
		} catch (CloneNotSupportedException e) {}
	}

	public Brugg2(Brugg2 brugg) {
		super(brugg);
	}

	public Brugg2(Brugg3 brugg) {
		this();

		setConstituent(0, brugg.getConstituent(0));
		setConstituent(1, brugg.getConstituent(1));
		setFv(0, brugg.getFv(0).getValue());
		setName(brugg.getName());
		setNumWl(brugg.getNumWl());
	}

	public String getMaterialType() {
		return "EMA-2 Bruggeman";
	}

	public javax.swing.ImageIcon getFormulaImage() {
		return formulaImage;
	}

	/**
	 * With ε1 = m1², ε2 = m2² and b = (3p−1)(ε2−ε1)+ε1, multiplying out gives m1·m2·mval1 = b/4
	 * and the result (b + sqrt(b² + 8ε1ε2))/4. For p = 1 this becomes ((2ε2−ε1) + (2ε2+ε1))/4 =
	 * ε2. The Complex instance methods modify their receiver, so m1 itself is overwritten by the
	 * product.
	 */
	protected OptCnst calcBrugg2(Wavelength wl, Complex m1, Complex m2) {
		double p = 0; // p is the volume fraction of the second constituent
		if (getHostIndex() == 0)
			p = getFv(1).getValue() / 100.0;
		else
			p = 1 - (getFv(0).getValue() / 100.0);

		Complex ref = Complex.divide(m1, m2);
		Complex mval1 = new Complex(1.0, 0);
		mval1.divide(ref);
		mval1.subtract(ref);
		mval1.multiply(3.0 * p - 1.0);
		mval1.add(ref);
		mval1.divide(4.0);

		Complex mval_sq = Complex.sqrt(Complex.multiply(mval1, mval1).add(0.5));
		mval_sq.add(mval1);

		OptCnst cnst;

		cnst = new OptCnst(OptCnst.DC_P, m1.multiply(m2));
		cnst.multiply(mval_sq);

		return cnst;
	}

	public final OptCnst calOC(Wavelength wl) {
		// With host index 1 and a first fraction of 30, p = 1 − 0.3 = 0.7.
		double p = 0; // p is the volume fraction of the second constituent
		if (getHostIndex() == 0)
			p = getFv(1).getValue() / 100.0;
		else
			p = 1 - (getFv(0).getValue() / 100.0);

		double wlVal = wl.getValue1(0);
		Complex m1 = Complex.sqrt(getConstituent(0).calOC(wl));
		Complex m2 = Complex.sqrt(getConstituent(1).calOC(wl));
		if (p == lastFraction && wlVal == lastWavelengthValue && m1.equals(lastM1) && m2.equals(lastM2)) {
			return cachedCnst;
		} else {
			lastWavelengthValue = wlVal;
			lastFraction = p;
			// Copies are stored because calcBrugg2 overwrites m1. On a hit, every caller receives
			// the same cached object.
			lastM1 = new Complex(m1);
			lastM2 = new Complex(m2);
		}

		cachedCnst = calcBrugg2(wl, m1, m2);
		return cachedCnst;
	}

	public boolean equals(Brugg2 brugg) {
		boolean b = false;

		if (super.equals(brugg)) {
			b = true;
		}

		return b;
	}

	public Element exportXML() {
		Element e = super.exportXML();

		e.addContent(new Element("material_type").setText("Brugg2"));

		return e;
	}

}
