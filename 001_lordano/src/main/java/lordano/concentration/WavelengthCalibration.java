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
		// The array size comes from parsing the numCP string; "3" gives three empty sample slots,
		// which stay null until filled.
		int numberCP = (int) UtilsLeo.stringToDouble(m_numCP);
		m_comment = comment;
		m_data = new ConcentrationSample[numberCP];
	}

	/** Calibration point built from the samples by getCalibrationPoint. */
	private ConcentrationCalibrationPt m_pt;

	/** Records calibration point index: the count measured for a known concentration. */
	final void setSample(int index, double concentration, float count) {
		m_data[index] = new ConcentrationSample();
		m_data[index].s_concentration = concentration;
		m_data[index].s_count = count;
		m_pt = null;
	}

	final void setDarkCount(float darkCount) {
		m_darkCount = darkCount;
		m_pt = null;
	}

	/**
	 * Fits concentration = a + b*x, x = log(count - dark)/log(reference count), by least squares
	 * over the samples; sample 0 gives the reference count (x = 1 there).
	 */
	public final ConcentrationCalibrationPt getCalibrationPoint() {
		if (m_pt == null) {
			double ref = m_data[0].s_count - m_darkCount;
			double sx = 0, sy = 0, sxx = 0, sxy = 0;
			int n = m_data.length;
			for (ConcentrationSample s : m_data) {
				double x = Math.log(s.s_count - m_darkCount) / Math.log(ref);
				sx += x;
				sy += s.s_concentration;
				sxx += x * x;
				sxy += x * s.s_concentration;
			}
			double b = (n * sxy - sx * sy) / (n * sxx - sx * sx);
			m_approximation = new PolynomApproximation(new double[] {(sy - b * sx) / n, b});
			m_pt = new ConcentrationCalibrationPt(UtilsLeo.stringToDouble(m_wl), (float) ref);
			m_pt.setDarkCount(m_darkCount);
			m_pt.setRegression(m_approximation);
		}
		return m_pt;
	}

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
