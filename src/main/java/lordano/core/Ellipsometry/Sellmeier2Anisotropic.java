/*
 * Holds one Sellmeier2 parameter set per principal component in four tables indexed
 * [component][term]. Row 0 of each table shares the Parameter objects of the inherited isotropic
 * arrays, so fitting or editing row 0 also changes the base model. The constructor, setType and
 * setNumOsc all go through resize, which rebuilds the tables with allocateParameters and carries
 * over the rows 1..m_type that the old and new layouts share. calcAnisOC evaluates the base
 * formula once per row. getAllParameters and changeParameter share one flat order: the A and L
 * pairs, then A0 and C, for each component.
 */
package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import lordano.core.Math.Parameter;

/**
 * Anisotropic Sellmeier2 model: n^2 = A0 + Sum(A*L^2/(L^2-Ld)) - C*L^2 per principal component.
 * Row 0 of each table is the isotropic base (m_A, m_L, m_A0, m_C); rows 1..m_type hold the other
 * components. Parameter kinds: 0 A, 1 L, 2 A0, 3 C.
 */
public class Sellmeier2Anisotropic extends Sellmeier2 implements AnisotropicMaterial {

	private static final long serialVersionUID = 1L;

	/**
	 * Oscillator amplitudes A; row 0 holds the same objects as m_A.
	 */
	private Parameter amplitudes[][];
	/**
	 * Resonance terms L; row 0 holds the same objects as m_L.
	 */
	private Parameter resonanceWavelengths[][];
	/** [component][0]: A0 and C of each component */
	private Parameter a0[][];
	private Parameter c[][];
	/**
	 * Each table has m_type + 1 rows, one per component.
	 */
	private int m_type;

	public Sellmeier2Anisotropic(Sellmeier2 sell) {
		super(sell);
		// The base copy fixes the oscillator count, so it is read before any table is built.
		m_NumOsc = m_A.length;
		// like SellmeierAnisotropic, the other components get copies of the source's Parameters
		if (sell instanceof Sellmeier2Anisotropic) {
			Sellmeier2Anisotropic s = (Sellmeier2Anisotropic) sell;
			m_type = s.m_type;
			// Borrowing the source tables lets resize keep their rows 1..m_type, while row 0 is
			// rebuilt around this object's own base arrays.
			amplitudes = s.amplitudes;
			resonanceWavelengths = s.resonanceWavelengths;
			a0 = s.a0;
			c = s.c;
			resize(m_type, m_NumOsc);
			// Until here the extra rows still hold the source's Parameter objects, so each is
			// cloned to keep changes to the copy from reaching the source.
			try {
				for (int i = 1; i <= m_type; i++) {
					for (int j = 0; j < m_NumOsc; j++) {
						amplitudes[i][j] = (Parameter) amplitudes[i][j].clone();
						resonanceWavelengths[i][j] = (Parameter) resonanceWavelengths[i][j].clone();
					}
					a0[i][0] = (Parameter) a0[i][0].clone();
					c[i][0] = (Parameter) c[i][0].clone();
				}
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		} else
			allocateParameters();
	}

	/** Rebuilds the tables; row 0 aliases the base parameters, other rows start at the base values. */
	private void allocateParameters() {
		// Reads m_A and m_L up to m_NumOsc, so the base arrays must already hold that many
		// entries; new rows get their own Parameters, named such as A10 for component 1, term 0.
		amplitudes = new Parameter[m_type + 1][m_NumOsc];
		resonanceWavelengths = new Parameter[m_type + 1][m_NumOsc];
		a0 = new Parameter[m_type + 1][1];
		c = new Parameter[m_type + 1][1];
		a0[0][0] = m_A0[0];
		c[0][0] = m_C[0];
		for (int i = 0; i <= m_type; i++) {
			for (int j = 0; j < m_NumOsc; j++) {
				if (i == 0) {
					amplitudes[0][j] = m_A[j];
					resonanceWavelengths[0][j] = m_L[j];
				} else {
					amplitudes[i][j] = newParameter("A" + i + j, m_A[j].getValue());
					resonanceWavelengths[i][j] = newParameter("L" + i + j, m_L[j].getValue());
				}
			}
			if (i > 0) {
				a0[i][0] = newParameter(A0Name + i, m_A0[0].getValue());
				c[i][0] = newParameter(CName + i, m_C[0].getValue());
			}
		}
	}

	private static Parameter newParameter(String name, double value) {
		Parameter p = new Parameter(name, value);
		p.setSignDigit(4);
		return p;
	}

	/** Keeps the rows present in both the old and the new layout. */
	private void resize(int type, int numOsc) {
		// allocateParameters replaces the fields, so the old tables are held here. Example: going
		// from type 2 with 3 terms to type 1 with 2 terms keeps row 1, entries 0 and 1, and drops
		// row 2; cells that grow start fresh at the base values.
		Parameter oa[][] = amplitudes, ol[][] = resonanceWavelengths, o0[][] = a0, oc[][] = c;
		int rows = Math.min(type, m_type);
		int n = Math.min(numOsc, m_NumOsc);
		m_type = type;
		m_NumOsc = numOsc;
		allocateParameters();
		// Row 0 is not copied because allocateParameters has already pointed it at the base
		// arrays.
		for (int i = 1; i <= rows; i++) {
			System.arraycopy(oa[i], 0, amplitudes[i], 0, n);
			System.arraycopy(ol[i], 0, resonanceWavelengths[i], 0, n);
			a0[i][0] = o0[i][0];
			c[i][0] = oc[i][0];
		}
	}

	@Override
	public void setType(int type) {
		if (type != m_type)
			resize(type, m_NumOsc);
	}

	@Override
	public int getType() {
		return m_type;
	}

	@Override
	public void setNumOsc(int numOsc) {
		// super.setNumOsc resizes the base arrays and sets m_NumOsc to the new count; restoring
		// the old count lets resize take the smaller of the two, so arraycopy does not read past
		// the old, shorter rows when the count grows.
		int old = m_NumOsc;
		super.setNumOsc(numOsc);
		int now = m_NumOsc;
		m_NumOsc = old;
		resize(m_type, now);
	}

	@Override
	public Parameter getParameter(int paramNum, int oscNum, int index) {
		// Here index is the component; any component above m_type gives null, and A0 and C ignore
		// oscNum.
		if (index > m_type)
			return null;
		switch (paramNum) {
			case A:
				return amplitudes[index][oscNum];
			case L:
				return resonanceWavelengths[index][oscNum];
			case A0:
				return a0[index][0];
			case C:
				return c[index][0];
			default:
				return null;
		}
	}

	@Override
	public String getDisplayValue(int paramNum, int oscNum, int index) {
		return getParameter(paramNum, oscNum, index).getDisplayValue();
	}

	@Override
	public String getParameterName(int paramNum, int component, int index) {
		String temp;
		// Example: A, component 1, term 0 of a uniaxial model gives "A" + OscIndex[0] + "_e"; term
		// numbers from 5 on get no suffix, and types 0 and 2 name components 0 and 1 _x and _y.
		if (paramNum == A0)
			temp = A0Name;
		else if (paramNum == C)
			temp = CName;
		else
			temp = (paramNum == A ? "A" : "L") + (index < 5 ? OscIndex[index] : "");
		switch (component) {
			case 0:
				return temp + (m_type == 1 ? "_o" : "_x");
			case 1:
				return temp + (m_type == 1 ? "_e" : "_y");
			default:
				return temp + "_z";
		}
	}

	@Override
	public OptCnst[] calcAnisOC(Wavelength wavelength) {
		// Every component gets k = 0 and n equal to the square root of calN for that row, which is
		// NaN if calN is negative.
		OptCnst oc[] = new OptCnst[m_type + 1];
		for (int i = 0; i <= m_type; i++)
			oc[i] = new OptCnst(OptCnst.RI_O, Math.sqrt(calN(wavelength, a0[i], amplitudes[i], resonanceWavelengths[i], c[i])), 0.0);
		return oc;
	}

	@Override
	public String getMaterialType() {
		return "Sellmeier2 Anisotropic";
	}

	@Override
	protected Collection getAllParameters() {
		// changeParameter's flat index depends on this order.
		Collection list = new ArrayList();
		for (int i = 0; i <= m_type; i++) {
			for (int j = 0; j < m_NumOsc; j++) {
				list.add(amplitudes[i][j]);
				list.add(resonanceWavelengths[i][j]);
			}
			list.add(a0[i][0]);
			list.add(c[i][0]);
		}
		return list;
	}

	@Override
	public Enumeration parameters() {
		return Collections.enumeration(getAllParameters());
	}

	@Override
	public int getNumParameters() {
		// Example: uniaxial with 2 terms gives 2 * 6 = 12.
		return (m_type + 1) * (2 * m_NumOsc + 2);
	}

	/** Flat index: component i starts at i*(2N+2); A and L of oscillator j at +2j, +2j+1; A0, C at +2N, +2N+1. */
	@Override
	public boolean changeParameter(Parameter param, int index) {
		if (index < 0 || index >= getNumParameters())
			return true;
		// Example: type 1 with 2 terms gives block 6; index 9 gives i 1 and r 3, so L of term 1,
		// and index 10 gives r 4, so A0 of component 1. An index out of range changes nothing but
		// still returns true.
		int block = 2 * m_NumOsc + 2;
		int i = index / block, r = index % block;
		if (r == 2 * m_NumOsc)
			a0[i][0] = param;
		else if (r == 2 * m_NumOsc + 1)
			c[i][0] = param;
		else if (r % 2 == 0)
			amplitudes[i][r / 2] = param;
		else
			resonanceWavelengths[i][r / 2] = param;
		// Row 0 must stay the same objects as the base arrays, so a replacement there is copied
		// back into m_A, m_L, m_A0 and m_C.
		if (i == 0) {
			System.arraycopy(amplitudes[0], 0, m_A, 0, m_NumOsc);
			System.arraycopy(resonanceWavelengths[0], 0, m_L, 0, m_NumOsc);
			m_A0[0] = a0[0][0];
			m_C[0] = c[0][0];
		}
		return true;
	}

	@Override
	public ArrayList getCalcParameters() {
		ArrayList calcParams = new ArrayList();
		for (Object p : getAllParameters())
			if (((Parameter) p).isCalculate())
				calcParams.add(p);
		return calcParams;
	}

	@Override
	public boolean hasCalcParameters() {
		return !getCalcParameters().isEmpty();
	}

	@Override
	public Object clone() {
		Sellmeier2Anisotropic s = (Sellmeier2Anisotropic) super.clone();
		try {
			// the base clone gave the copy its own m_A/m_L; the tables are rebuilt around them
			s.m_A0 = new Parameter[] {(Parameter) m_A0[0].clone()};
			s.m_C = new Parameter[] {(Parameter) m_C[0].clone()};
			s.allocateParameters();
			// Rows 1 and up take clones of this object's extra Parameters, in place of the
			// base-valued ones that allocateParameters made.
			for (int i = 1; i <= m_type; i++) {
				for (int j = 0; j < m_NumOsc; j++) {
					s.amplitudes[i][j] = (Parameter) amplitudes[i][j].clone();
					s.resonanceWavelengths[i][j] = (Parameter) resonanceWavelengths[i][j].clone();
				}
				s.a0[i][0] = (Parameter) a0[i][0].clone();
				s.c[i][0] = (Parameter) c[i][0].clone();
			}
		} catch (CloneNotSupportedException e) {
			// If any Parameter cannot be cloned, the caller gets null.
			s = null;
		}
		return s;
	}
}
