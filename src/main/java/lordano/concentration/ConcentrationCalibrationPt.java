/*
 * Holds one concentration calibration point at a wavelength: measured dark count, reference point
 * count, integration time and correction, plus a fitted polynomial that maps a new count to a
 * corrected value. Most values are read and set through small integer codes. Points match and
 * order by wavelength within the shared static RESOLUTION_LIMIT, which the constructor loads from
 * configuration.
 */
package lordano.concentration;

import java.io.Serializable;

import org.apache.log4j.Category;

import lordano.core.Math.PolynomApproximation;
import lordano.io.CalibrationPt;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class ConcentrationCalibrationPt implements Serializable, Cloneable, Comparable, CalibrationPt {

	private static final long serialVersionUID = 7691267399473570482L;
	private static Category m_cat = Category.getInstance(ConcentrationCalibrationPt.class);
	//measured points
	double m_correction;
	/** wavelength, nm */
	double m_wl_nm;
	/** dark count */
	float m_darkCount;
	/** point count */
	float p_count;
	double i_time;
	//calculated params
	PolynomApproximation m_approximation;
	int m_resolution;
	/**
	 * Zero means not yet loaded, so a constructor that still sees zero reads the configured value
	 * again.
	 */
	public static double RESOLUTION_LIMIT = 0;

	public ConcentrationCalibrationPt(double waveLength, float pointCount) {
		m_wl_nm = waveLength;
		p_count = pointCount;
		m_resolution = 1;
		if (RESOLUTION_LIMIT == 0) {
			TFProperties p = TFPropMgr.instance().getConfig(null);
			RESOLUTION_LIMIT = UtilsLeo.stringToDouble(p.getProperty(TFProperties.WAVELENGTH_RESOLUTION, false).getValue());
		}
	}

	public void setRegression(PolynomApproximation approx) {
		m_approximation = approx;
	}

	/**
	 * Records the dark count.
	 * 
	 * @param inputCount
	 */
	public void setDarkCount(float inputCount) {
		m_darkCount = inputCount;
	}

	/**
	 * Codes 2, 4 and 5 give wavelength, correction and integration time; any other code gives 0,
	 * as unknown codes do in getCount.
	 */
	public double getValue(final int param) {
		double ret = 0;
		switch (param) {

		case 2://wavelength

			ret = m_wl_nm;
			break;
		case 5://integration time
			ret = i_time;
			break;
		case 4://correction
			ret = this.m_correction;
			break;
		}
		return ret;
	}

	public float getCount(final int param) {
		float ret = 0;
		switch (param) {
		case 0://input count
			ret = this.m_darkCount;
			break;
		case 1://point count
			ret = this.p_count;
			break;
		}
		return ret;
	}

	/**
	 * Applies the regression to the log ratio of the dark-corrected count and
	 * the calibration point count.
	 * 
	 * @param pointCount
	 * @param time
	 * @return the regression value, or 0 when not computable
	 */
	public double getCorrectedMeasurement(final float pointCount, final double time) {
		double count = (0);
		// A count at or below the dark level, or a non-positive reference count, leaves the result
		// at 0. Example: dark 10, new count 110 and point count 100 give ln(100)/ln(100) = 1,
		// which goes to the regression.
		if (pointCount - this.m_darkCount > 0 && this.p_count > 0) {
			double arg = Math.log(pointCount - this.m_darkCount) / Math.log(this.p_count);
			//compute regression
			if (m_approximation != null) {
				count = m_approximation.getValue(arg);
			}
		}
		return count;
	}

	/**
	 * Code 6 truncates the value to int; unknown codes are ignored.
	 */
	public void setParameter(int param, double value) {
		switch (param) {
		case 5:
			this.i_time = value;
			break;
		case 6:
			this.m_resolution = (int) value;
			break;
		default:
			break;
		}
	}

	public boolean equalsWl(double wavelength) {
		if (Math.abs(wavelength - this.m_wl_nm) < RESOLUTION_LIMIT) {
			return true;
		} else {
			return false;
		}
	}

	public int compareTo(Object o) {

		final double diff = this.m_wl_nm - ((ConcentrationCalibrationPt) o).m_wl_nm;
		// With a limit of 0.5, points at 500.0 and 500.3 nm compare as 0.
		if (Math.abs(diff) < this.RESOLUTION_LIMIT) {
			return 0;
		} else if (diff < 0) {
			return -1;
		}
		return 1;
	}

	public Object clone() {
		ConcentrationCalibrationPt ret = null;
		try {
			// This is a shallow copy, so the clone shares the regression object.
			ret = (ConcentrationCalibrationPt) super.clone();
		} catch (CloneNotSupportedException e) {
			m_cat.error("Clone problem: this should never happen", e);
		}
		return ret;
	}
}
