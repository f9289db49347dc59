/*
 * Groups one wavelength's calibration input: the wavelength, number of calibration points and
 * comment as strings, and an array of concentration/count samples sized from that number.
 */
package lordano.concentration;

import java.io.Serializable;

import org.apache.log4j.Category;

import lordano.core.Math.PolynomApproximation;
import lordano.utils.UtilsLeo;

class WavelengthCalibration implements Serializable {
	private static Category m_cat = Category.getInstance(WavelengthCalibration.class);
	private static final long serialVersionUID = 8335146563448513248L;
	//measured data
	private String m_wl;
	private String m_numCP;
	private String m_comment;
	private ConcentrationSample m_data[];
	//calculated data
	private float m_darkCount;
	private PolynomApproximation m_approximation;

	WavelengthCalibration(String wl, String numCP, String comment) {
		m_wl = wl;
		m_numCP = numCP;
		// The count string is parsed and truncated, so "3" or "3.7" both give three empty sample
		// slots.
		int numberCP = (int) UtilsLeo.stringToDouble(m_numCP);
		m_comment = comment;
		m_data = new ConcentrationSample[numberCP];
	}

	private ConcentrationCalibrationPt m_pt;

	public final ConcentrationCalibrationPt getCalibrationPoint() {
		return m_pt;
	}

	/**
	 * As a non-static inner class, each sample holds a reference to its enclosing calibration,
	 * which is serialized along with it.
	 */
	final class ConcentrationSample implements Serializable {
		private static final long serialVersionUID = -4756522747244889876L;
		private double s_concentration;
		private float s_count;
	}

	public final String getWavelength() {
		return m_wl;
	}

	public final String getNumCP() {
		return m_numCP;
	}
}
