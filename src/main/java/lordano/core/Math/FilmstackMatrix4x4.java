/*
 * Derives reflection and transmission coefficients from a 4x4 complex matrix as ratios of its 2x2
 * minors, and caches each result by an index constant until a new matrix is set. Base values
 * (indices 0-3 and 8-11) come from getValue. Ratios of them (4-7 and 12-15) come from
 * getNormalizedValue, which reuses cached bases. getValue2 gives the squared modulus of either
 * kind, and getRho combines four base values with a substrate factor.
 */
package lordano.core.Math;

import VisualNumerics.math.Complex;

public class FilmstackMatrix4x4 {

	/**
	 * Indices 0-15 name both the value kinds and the slots of valueCache. TRANSMISSION and
	 * REFLECTANCE only select the value set used by getRho.
	 */
	public static final int Rpp = 0;
	public static final int Rss = 1;
	public static final int Rsp = 2;
	public static final int Rps = 3;
	public static final int NRpp = 4;
	public static final int NRps = 5;
	public static final int NRsp = 6;
	public static final int St_NRps = 7;
	public static final int Tpp = 8;
	public static final int Tss = 9;
	public static final int Tsp = 10;
	public static final int Tps = 11;
	public static final int NTpp = 12;
	public static final int NTps = 13;
	public static final int NTsp = 14;
	public static final int St_NTps = 15;
	public static final int TRANSMISSION = 2;
	public static final int REFLECTANCE = 1;

	private Complex[][] matrix;
	private Complex[] valueCache;

	public FilmstackMatrix4x4() {
		valueCache = new Complex[16];
	}

	/**
	 * Clearing the cache prevents values from an earlier matrix being returned. Changes to the
	 * array contents after this call are not reflected in cached values.
	 */
	public void setMatrix(Complex[][] matrix) {
		this.matrix = matrix;
		for (int i = 0; i < 16; i++) {
			valueCache[i] = null;
		}
	}
	
	/**
	 * Any rt other than REFLECTANCE selects the transmission values. The result is (c12 +
	 * c22/kfz_sub) / (c11 + c21*kfz_sub).
	 */
	public Complex getRho(int rt, Complex kfz_sub) {
		Complex c11;
		Complex c12;
		Complex c21;
		Complex c22;

		if (rt == REFLECTANCE) {
			c11 = getValue(Rss);
			c12 = getValue(Rpp);
			c21 = getValue(Rps);
			c22 = getValue(Rsp);
		} else {
			c11 = getValue(Tss);
			c12 = getValue(Tpp);
			c21 = getValue(Tps);
			c22 = getValue(Tsp);
		}

		Complex r1 = Complex.add(c12, Complex.divide(c22, kfz_sub));
		Complex r2 = Complex.add(c11, Complex.multiply(c21, kfz_sub));

		r1.divide(r2);
		return r1;

	}

	/**
	 * Types other than the eight ratio kinds return null and leave the cache untouched.
	 */
	public Complex getNormalizedValue(int type) {
		Complex cv_C = null;

		switch (type) {
		case FilmstackMatrix4x4.NRpp:
			cv_C = Complex.divide(getCachedValue(Rpp), getCachedValue(Rss));
			valueCache[type] = cv_C;
			break;
		case FilmstackMatrix4x4.NRps:
			cv_C = Complex.divide(getCachedValue(Rps), getCachedValue(Rpp));
			valueCache[type] = cv_C;
			break;
		case FilmstackMatrix4x4.NRsp:
			cv_C = Complex.divide(getCachedValue(Rsp), getCachedValue(Rss));
			valueCache[type] = cv_C;
			break;
		case FilmstackMatrix4x4.St_NRps:
			cv_C = Complex.divide(getCachedValue(Rps), getCachedValue(Rss));
			valueCache[type] = cv_C;
			break;
		case FilmstackMatrix4x4.NTpp:
			cv_C = Complex.divide(getCachedValue(Tpp), getCachedValue(Tss));
			valueCache[type] = cv_C;
			break;
		case FilmstackMatrix4x4.NTps:
			cv_C = Complex.divide(getCachedValue(Tps), getCachedValue(Tpp));
			valueCache[type] = cv_C;
			break;
		case FilmstackMatrix4x4.NTsp:
			cv_C = Complex.divide(getCachedValue(Tsp), getCachedValue(Tss));
			valueCache[type] = cv_C;
			break;
		case FilmstackMatrix4x4.St_NTps:
			cv_C = Complex.divide(getCachedValue(Tps), getCachedValue(Tss));
			valueCache[type] = cv_C;
			break;

		}
		return cv_C;
	}

	private Complex getCachedValue(int mType) {
		Complex C = valueCache[mType];
		if (C == null) {
			C = getValue(mType);
		}
		return C;
	}

	/**
	 * Each value is a 2x2 minor, or a single element for transmission, divided by the minor from
	 * rows and columns 0 and 2. The result always overwrites its cache slot.
	 */
	public Complex getValue(int mType) {
		// determinant of the sub-matrix built from rows and columns 0 and 2
		Complex determinant = Complex.multiply(matrix[0][0], matrix[2][2]);
		determinant.subtract(Complex.multiply(matrix[0][2], matrix[2][0]));
		Complex divisor = null;
		switch (mType) {
		case Rpp:
			divisor = Complex.multiply(matrix[0][0], matrix[3][2]);
			divisor.subtract(Complex.multiply(matrix[3][0], matrix[0][2]));
			break;
		case Rss:
			divisor = Complex.multiply(matrix[1][0], matrix[2][2]);
			divisor.subtract(Complex.multiply(matrix[1][2], matrix[2][0]));
			break;
		case Rsp:
			divisor = Complex.multiply(matrix[3][0], matrix[2][2]);
			divisor.subtract(Complex.multiply(matrix[3][2], matrix[2][0]));
			break;
		case Rps:
			divisor = Complex.multiply(matrix[0][0], matrix[1][2]);
			divisor.subtract(Complex.multiply(matrix[1][0], matrix[0][2]));
			break;
		case Tpp:
			divisor = matrix[0][0];
			break;
		case Tss:
			divisor = matrix[2][2];
			break;
		case Tsp:
			divisor = Complex.multiply(matrix[2][0], -1.0);
			break;
		case Tps:
			divisor = Complex.multiply(matrix[0][2], -1.0);
			break;
		}
		Complex result = Complex.divide(divisor, determinant);
		valueCache[mType] = result;
		return result;
		
	}

	/**
	 * Returns re²+im², for example 25 for 3+4i. A base type gets null from getNormalizedValue and
	 * falls through to getValue.
	 */
	public double getValue2(int mType) {
		if (valueCache[mType] == null) {
			valueCache[mType] = getNormalizedValue(mType);
		}
		if (valueCache[mType] == null) {
			valueCache[mType] = getValue(mType);
		}
		return valueCache[mType].re * valueCache[mType].re + valueCache[mType].im
				* valueCache[mType].im;
	}
}
