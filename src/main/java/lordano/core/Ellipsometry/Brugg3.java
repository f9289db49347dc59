/*
 * Computes the effective dielectric constant of a three-constituent Bruggeman mixture by solving a
 * cubic in closed form. calOC gathers the host's and the two other constituents' constants and
 * fractions and hands them to calBrugg3. calBrugg3 builds the cubic's coefficients, applies
 * Cardano's method and returns the root nearest the fraction-weighted average of the inputs. The
 * constructors start from three Void constituents with the first at 100 percent. The Brugg2
 * constructor copies two constituents and both fractions and leaves the third Void.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import org.jdom.Element;

import lordano.core.Store.DbManager;
import lordano.utils.Handler;

public class Brugg3 extends EMABase implements Cloneable {
	static final long serialVersionUID = 3499009221702422096L;

	public static javax.swing.ImageIcon formulaImage = Handler.instance()
			.getImage("brugg3.gif");

	public Brugg3() {
		super(3, 0);

		Material mat = (Material) DbManager.instance().getItem("Material",
				"Void.mat");

		setConstituent(0, mat);
		setFv(0, 100.0);

		try {
			setConstituent(1, (Material) mat.clone());
			setConstituent(2, (Material) mat.clone());
		} catch (CloneNotSupportedException e) {}
	}

	public Brugg3(Brugg2 emb) {
		this();

		setConstituent(0, emb.getConstituent(0));
		setConstituent(1, emb.getConstituent(1));
		setFv(0, emb.getFv(0).getValue());
		setFv(1, emb.getFv(1).getValue());
		setName(emb.getName());
		setNumWl(emb.getNumWl());
	}

	public Brugg3(Brugg3 emb) {
		super(emb);
	}

	public String getMaterialType() {
		return "EMA-3 Bruggemann";
	}

	public javax.swing.ImageIcon getFormulaImage() {
		return formulaImage;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Brugg3 brugg) {
		boolean b = false;

		if (super.equals(brugg))
			b = true;

		return b;
	}

	/**
	 * dest must be a different object from a and b, since dest.re is written before dest.im reads
	 * a.re and b.re.
	 */
	private static void multiplyInto(Complex dest, Complex a, Complex b) {
		dest.re = a.re * b.re - a.im * b.im;
		dest.im = a.re * b.im + a.im * b.re;
	}

	private static void addInto(Complex dest, Complex a, Complex b) {
		dest.re = a.re + b.re;
		dest.im = a.im + b.im;
	}

	/**
	 * Works on dielectric constants directly, without the square roots Brugg2 uses. The last
	 * argument m2 receives 1 − p0 − p1, so its own stored fraction is never read; fractions of 0.2
	 * and 0.3 leave it 0.5.
	 */
	protected OptCnst calBrugg3(Wavelength wl, Complex m0, double p0,
			Complex m1, double p1, Complex m2) {
		Complex tmpComplex0 = new Complex();
		Complex tmpComplex1 = new Complex();

		getHostIndex();

		// volume fraction of the last constituent
		double p2 = (1) - p0 - p1;

		// linear mixture, used to select the physical root
		Complex a;
		a = new Complex(m2.re * p2 + m0.re * p0 + m1.re * p1, m2.im * p2
				+ m0.im * p0 + m1.im * p1);

		// coefficients of the cubic z^3 + b*z^2 + c*z + d = 0
		Complex b = Complex.multiply(2.0, a);
		b.re -= (m0.re + m1.re) * p2;
		b.im -= (m0.im + m1.im) * p2;
		b.re -= (m2.re + m1.re) * p0;
		b.im -= (m2.im + m1.im) * p0;
		b.re -= (m2.re + m0.re) * p1;
		b.im -= (m2.im + m0.im) * p1;
		b.divide(-2.0);

		Complex c = new Complex(0, 0);
		addInto(tmpComplex0, m0, m1);
		tmpComplex0.multiply(m2);
		tmpComplex0.multiply(p2);
		c.add(tmpComplex0);

		addInto(tmpComplex0, m2, m1);
		tmpComplex0.multiply(m0);
		tmpComplex0.multiply(p0);
		c.add(tmpComplex0);

		addInto(tmpComplex0, m2, m0);
		tmpComplex0.multiply(m1);
		tmpComplex0.multiply(p1);
		c.add(tmpComplex0);

		c.multiply(2.0);

		multiplyInto(tmpComplex0, m0, m1);
		tmpComplex0.multiply(p2);
		c.subtract(tmpComplex0);

		multiplyInto(tmpComplex0, m2, m1);
		tmpComplex0.multiply(p0);
		c.subtract(tmpComplex0);

		multiplyInto(tmpComplex0, m2, m0);
		tmpComplex0.multiply(p1);
		c.subtract(tmpComplex0);

		c.divide(-4.0);

		Complex d = Complex.multiply(m0, m1);
		d.multiply(m2);
		d.divide(-4.0);

		// Cardano: p = c - b^2/3
		Complex p = Complex.multiply(3.0, c);
		multiplyInto(tmpComplex0, b, b);
		p.subtract(tmpComplex0);
		p.divide(3.0);

		// q = 2*b^3/27 - b*c/3 + d
		Complex q = Complex.multiply(2.0, b);
		q.multiply(b);
		q.multiply(b);
		multiplyInto(tmpComplex0, b, c);
		tmpComplex0.multiply(9.0);
		q.subtract(tmpComplex0);
		q.re += 27.0 * d.re;
		q.im += 27.0 * d.im;
		q.divide(27.0);

		// discriminant q^2/4 + p^3/27
		multiplyInto(tmpComplex0, q, q);
		tmpComplex0.divide(4.0);
		multiplyInto(tmpComplex1, p, p);
		tmpComplex1.multiply(p);
		tmpComplex1.divide(27.0);
		tmpComplex0.add(tmpComplex1);
		// Keeps a copy of the discriminant for the v branch below, since tmpComplex0 serves as
		// scratch throughout.
		tmpComplex1.re = tmpComplex0.re;
		tmpComplex1.im = tmpComplex0.im;

		// u = [-q/2 + sqrt(q^2/4 + p^3/27)]^(1/3)
		Complex u3 = Complex.sqrt(tmpComplex0);
		u3.re -= q.re / 2.0;
		u3.im -= q.im / 2.0;
		// Taking exp(log(u3)/3) selects the principal cube root for u.
		Complex logU = Complex.log(u3);
		logU.divide(3.0);
		Complex u = Complex.exp(logU);

		// v^3 = -q/2 - sqrt(q^2/4 + p^3/27); take the cube root of it that
		// best solves the depressed cubic together with u
		Complex v3 = Complex.sqrt(tmpComplex1);
		v3.re = -q.re / 2.0 - v3.re;
		v3.im = -q.im / 2.0 - v3.im;
		Complex logV = Complex.log(v3);
		Complex v = null;
		double minResidual = Double.MAX_VALUE;
		// Each of the three cube roots of v³ is tried, and the one that minimises |t³ + p·t + q|
		// for t = u + v is kept, which pairs v with the independently chosen u.
		for (int i = 0; i < 3; i++) {
			tmpComplex0.re = logV.re / 3.0;
			tmpComplex0.im = (logV.im + 2.0 * i * Math.PI) / 3.0;
			Complex vn = Complex.exp(tmpComplex0);
			Complex t = Complex.add(u, vn);
			multiplyInto(tmpComplex0, t, t);
			tmpComplex0.add(p);
			tmpComplex0.multiply(t);
			tmpComplex0.add(q);
			double residual = Complex.abs(tmpComplex0);
			if (residual < minResidual) {
				minResidual = residual;
				v = vn;
			}
		}

		// cube roots of unity
		Complex e1 = new Complex(-0.5, 0.866025404);
		Complex e2 = Complex.conjugate(e1);

		// The three roots are −b/3 + u + v, −b/3 + e1·u + e2·v and −b/3 + e2·u + e1·v.
		Complex[] zList0 = new Complex[3];
		zList0[0] = Complex.divide(b, -3.0);
		zList0[0].add(v);
		zList0[0].add(u);
		zList0[1] = Complex.divide(b, -3.0);
		multiplyInto(tmpComplex0, v, e2);
		zList0[1].add(tmpComplex0);
		multiplyInto(tmpComplex0, u, e1);
		zList0[1].add(tmpComplex0);
		zList0[2] = Complex.divide(b, -3.0);
		multiplyInto(tmpComplex0, v, e1);
		zList0[2].add(tmpComplex0);
		multiplyInto(tmpComplex0, u, e2);
		zList0[2].add(tmpComplex0);

		// the root closest to the linear mixture is the physical one
		Complex root = null;
		double minDist = Double.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			tmpComplex0.re = a.re - zList0[i].re;
			tmpComplex0.im = a.im - zList0[i].im;
			double dist = Complex.abs(tmpComplex0);
			if (dist < minDist) {
				minDist = dist;
				root = zList0[i];
			}
		}

		return new OptCnst(OptCnst.DC_P, root);
	}

	public OptCnst calOC(Wavelength wl) {
		int hI = getHostIndex();

		double p1 = 0.0;
		double p2 = 0.0;

		// read the dielectric constant
		OptCnst cnst0 = getConstituent(hI).calOC(wl);

		OptCnst cnst1 = null;
		OptCnst cnst2 = null;

		// The first non-host index becomes constituent 1 and the second becomes constituent 2;
		// with host 1, index 0 fills cnst1 and index 2 fills cnst2. The host goes last, so
		// calBrugg3's remainder rule gives it its fraction. OptCnst values are passed straight in
		// as Complex arguments.
		for (int i = 0; i < 3; i++) {
			if (i != hI) {
				if (cnst1 == null) {
					cnst1 = getConstituent(i).calOC(wl);
					p1 = getFv(i).getValue() / 100.0;
				} else {
					cnst2 = getConstituent(i).calOC(wl);
					p2 = getFv(i).getValue() / 100.0;
				}
			}
		}

		return calBrugg3(wl, cnst1, p1, cnst2, p2, cnst0);
	}

	/**
	 * Adds the type tag that identifies this mixture in the exported XML.
	 */
	public Element exportXML() {
		Element e = super.exportXML();

		e.addContent(new Element("material_type").setText("Brugg3"));

		return e;
	}

}
