/*
 * Extends the three-constituent Bruggeman mixture to directional constants. calcAnisOC repeats
 * Brugg3's host and fraction selection once, then calls calBrugg3 for each of the m_type + 1
 * directions. getConstituentCnsts gives every constituent an array of that length, expanding
 * isotropic constants and padding shorter anisotropic ones. m_type comes from the constructor
 * argument or, when copying, from the highest type among the constituents.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;

import lordano.core.Math.Parameter;

public class Brugg3Anisotropic extends Brugg3 implements Serializable,
		Cloneable, AnisotropicMaterial {
	private static final long serialVersionUID = 1766814219622790519L;

	private int m_type;

	public Brugg3Anisotropic(int type) {
		super();

		m_type = type;
	}

	public Brugg3Anisotropic(Brugg2 brugg) {
		super(brugg);

		updateType();
	}

	public Brugg3Anisotropic(Brugg3 brugg) {
		super(brugg);

		updateType();
	}

	private void updateType() {
		Material c1 = super.getConstituent(0);
		Material c2 = super.getConstituent(1);
		Material c3 = null;
		// A third constituent is examined only when three are present, and the type stays 0 if
		// none is anisotropic.
		if (this.getNumConstituents() == 3) {
			c3 = super.getConstituent(2);
		}

		int type = 0;
		if (c1 instanceof AnisotropicMaterial) {
			type = ((AnisotropicMaterial) c1).getType();
		}
		if (c2 instanceof AnisotropicMaterial) {
			if (((AnisotropicMaterial) c2).getType() > type) {
				type = ((AnisotropicMaterial) c2).getType();
			}
		}
		if (c3 != null) {
			if (c3 instanceof AnisotropicMaterial) {
				if (((AnisotropicMaterial) c3).getType() > type) {
					type = ((AnisotropicMaterial) c3).getType();
				}
			}
		}

		m_type = type;
	}

	public OptCnst[] calcAnisOC(Wavelength wl) {
		OptCnst cnst[] = new OptCnst[m_type + 1];

		int hI = getHostIndex();

		double p1 = 0.0;
		double p2 = 0.0;

		// read the dielectric constant
		OptCnst c[] = getConstituentCnsts(hI, wl);

		OptCnst m1[] = null;
		OptCnst m2[] = null;

		for (int i = 0; i < 3; i++) {
			if (i != hI) {
				if (m1 == null) {
					m1 = getConstituentCnsts(i, wl);
					p1 = getFv(i).getValue() / 100.0;
				} else {
					m2 = getConstituentCnsts(i, wl);
					p2 = getFv(i).getValue() / 100.0;
				}
			}
		}

		// Entry i of every array refers to the same direction because getConstituentCnsts has
		// padded each array to m_type + 1 entries. The host again goes last and receives 1 − p1 −
		// p2.
		for (int i = 0; i <= m_type; i++) {
			cnst[i] = calBrugg3(wl, m1[i], p1, m2[i], p2, c[i]);
		}

		return cnst;
	}

	public int getType() {
		return m_type;
	}

	public void setType(int newType) {
		m_type = newType;
	}

	public String getMaterialType() {
		return "EMA-3 Bruggemann Anisotropic";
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
			// Padding repeats the first entry for the leading directions. For m_type 2, a
			// one-entry result maps to indices 0, 0, 0 and a two-entry result to 0, 0, 1; longer
			// arrays are kept as they are.
			if (cnst.length < m_type + 1) {
				OptCnst full[] = new OptCnst[m_type + 1];
				for (int i = 0; i <= m_type; i++) {
					full[i] = cnst[Math.max(0, i + cnst.length - 1 - m_type)];
				}
				cnst = full;
			}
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

	/**
	 * Returns null if the superclass clone throws, rather than passing the exception on.
	 */
	public Object clone() {
		Brugg3Anisotropic emb = null;
		try {
			emb = (Brugg3Anisotropic) super.clone();
		} catch (CloneNotSupportedException e) {}

		return emb;
	}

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
