/*
 * Holds per-pixel regression coefficients for a serial number under two gain settings: gain 1 uses
 * one table, and every other gain value uses the HS table.
 */
package lordano.io;

import java.io.Serializable;

import lordano.utils.UtilsLeo;

public class StructuredNoiseData implements Serializable {

	String m_serNumber;
	double[][] m_regressionCoeff;
	double[][] m_regressionCoeffHS;
	private static final long serialVersionUID = -4179527811858822618L;

	public boolean isEmpty() {
		// Empty until both gain tables have been set.
		return m_regressionCoeff == null || m_regressionCoeffHS == null;
	}

	public void setRegCoefficients(double[][] coeff, int gainSetting) {
		if (gainSetting == 1) {
			m_regressionCoeff = UtilsLeo.copyDoubleArray(coeff);
		} else {
			m_regressionCoeffHS = UtilsLeo.copyDoubleArray(coeff);
		}
	}

	public double getRCoeff(int gainSetting, int coeffIndex, int pixel) {
		double reg_coeff;
		if (gainSetting == 1) {
			// Indexed as [coefficient][pixel]; reading a table that was never set throws
			// NullPointerException.
			reg_coeff = m_regressionCoeff[coeffIndex][pixel];
		} else {
			reg_coeff = m_regressionCoeffHS[coeffIndex][pixel];
		}
		return reg_coeff;
	}

}
