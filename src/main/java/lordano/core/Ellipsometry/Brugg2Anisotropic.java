/*
 * Extends the two-constituent Bruggeman mixture to directional constants, with calcAnisOC mixing
 * each direction separately through the inherited calcBrugg2. The number of directions is m_type +
 * 1. m_type comes from the constructor argument or, when copying another mixture, is the largest
 * type among the anisotropic constituents. Isotropic constituents are expanded to that length by
 * repeating their single constant.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;

import lordano.core.Math.Parameter;

public class Brugg2Anisotropic extends Brugg2 implements Serializable,
		Cloneable, AnisotropicMaterial {
	private static final long serialVersionUID = 1088680156681808265L;

	int m_type;

	public Brugg2Anisotropic(int type) {
		super();

		m_type = type;
	}

	public Brugg2Anisotropic(Brugg2 brugg) {
		super(brugg);

		updateType();
	}

	public Brugg2Anisotropic(Brugg3 brugg) {
		super(brugg);

		updateType();
	}

	/**
	 * Stays 0 when neither constituent is anisotropic. Being private, this runs only from the
	 * copying constructors, so later constituent changes do not recompute the type.
	 */
	private void updateType() {
		Material c1 = super.getConstituent(0);
		Material c2 = super.getConstituent(1);

		int type = 0;
		if (c1 instanceof AnisotropicMaterial) {
			type = ((AnisotropicMaterial) c1).getType();
		}
		if (c2 instanceof AnisotropicMaterial) {
			if (((AnisotropicMaterial) c2).getType() > type) {
				type = ((AnisotropicMaterial) c2).getType();
			}
		}

		m_type = type;
	}

	/**
	 * Returns an array of "opt cnsts" for the given constituent, taking into
	 * account its anisotropic nature.
	 */
	private OptCnst[] getConstituentCnsts(int index, Wavelength wl) {
		OptCnst cnst[];

		Material material = this.getConstituent(index);
		if (material instanceof AnisotropicMaterial) {
			cnst = ((AnisotropicMaterial) material).calcAnisOC(wl);
		} else {
			cnst = new OptCnst[m_type + 1];
			cnst[0] = material.calOC(wl);
			if (m_type > 0) {
				cnst[1] = cnst[0];
			}

			if (m_type > 1) {
				cnst[2] = cnst[0];
			}
		}

		return cnst;
	}

	public String getMaterialType() {
		return "EMA-2 Bruggeman Anisotropic";
	}

	/**
	 * Each direction is mixed separately. A constituent with fewer than m_type+1 entries repeats
	 * its first entry for the leading directions, as DielectricTensor fills xx and yy of a
	 * uniaxial pair.
	 */
	public OptCnst[] calcAnisOC(Wavelength wl) {
		OptCnst cnst[] = new OptCnst[m_type + 1];

		// get constituent values
		OptCnst c1[] = getConstituentCnsts(0, wl);
		OptCnst c2[] = getConstituentCnsts(1, wl);

		for (int i = 0; i <= m_type; i++) {
			// For m_type 2 and a two-entry constituent, the indices read are max(0,−1)=0, then 0,
			// then 1. The square roots give the m1 and m2 that calcBrugg2 expects, and this path
			// bypasses Brugg2's cache.
			Complex m1 = Complex.sqrt(c1[Math.max(0, i + c1.length - 1 - m_type)]);
			Complex m2 = Complex.sqrt(c2[Math.max(0, i + c2.length - 1 - m_type)]);

			cnst[i] = calcBrugg2(wl, m1, m2);
		}

		return cnst;
	}

	public int getType() {
		return m_type;
	}

	public void setType(int newType) {
		m_type = newType;
	}

	public Object clone() throws CloneNotSupportedException {
		Brugg2Anisotropic emb = null;
		emb = (Brugg2Anisotropic) super.clone();

		return emb;
	}

	/**
	 * The direction argument is ignored, and the non-directional display value is returned.
	 */
	public String getDisplayValue(int index, int precision, int direction) {
		return getDisplayValue(index, precision);
	}

	public String getParameterName(int index, int precision, int direction) {
		return super.getParameterName(index, direction);
	}

	public Parameter getParameter(int index, int precision, int direction) {
		return super.getFv(precision);
	}
}
