/*
 * Serializable holder for one device's dark-current calibration: serial number, per-mode
 * integration times and count rows, and per-channel regression coefficients. isEmpty checks only
 * m_intTimeHDR and m_countValHS.
 */
package lordano.io;

import java.io.Serializable;

public class NIRDarkCurrentData implements Serializable {
	private static final long serialVersionUID = -2670021420375567370L;
	String m_serNumber;
	double[] m_intTimeHDR = null;
	double[] m_intTimeHS = null;
	float[][] m_countValHDR = null;
	float[][] m_countValHS = null;
	double[][] m_regCoefHDR;
	double[][] m_regCoefHS;
	
	public NIRDarkCurrentData() {
		
	}
	
	public boolean isEmpty() {
		return !(m_intTimeHDR != null || m_countValHS != null);
	}
		
	public void clear() {
		m_intTimeHDR = null;
		m_intTimeHS = null;
		m_serNumber = null;
		m_countValHDR = null;
		m_countValHS = null;

}
}
