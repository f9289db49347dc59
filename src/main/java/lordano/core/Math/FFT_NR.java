package lordano.core.Math;

/**
 * Power spectrum of a real, evenly sampled series: the data are weighted by a window, padded
 * with zeros and transformed with FFT_TC. The window codes are those of FilterWindow (0 Bartlett,
 * 1 Hann, 2 Welch, 3 square); any other code, such as the default 8 of the apodization
 * setting, weights every point by 1.
 */
public class FFT_NR {
	private double[] m_data;
	private int m_window = FilterWindow.SQUARE;
	private int m_oversampling = 1;
	private double m_delta = 1.0;

	/** Zero padding factor: the transform length is factor times the data length; 0 or 1 pads nothing. */
	public void setOversampling(int factor) {
		m_oversampling = Math.max(1, factor);
	}

	public void setData(double[] data) {
		m_data = data;
	}

	public void setWindow(int windowType) {
		m_window = windowType;
	}

	/** Axis step between two samples. */
	public void setSamplingDelta(double delta) {
		m_delta = delta;
	}

	/**
	 * @return {frequency axis, power}, both of the padded length N: frequency k/(N*delta) and
	 *         power |X_k|^2, mirrored above N/2 as for any real series
	 */
	public double[][] powerSpectrum() {
		// m_data must be set first, and a padded length below 2 makes FFT_TC throw.
		int n = m_data.length;
		// Example: 100 points with factor 4 give 400 values, 300 of them zeros.
		int size = n * m_oversampling;
		// The window spans the n data points only, so the padded zeros stay zero.
		FilterWindow fw = new FilterWindow(m_window, n);
		double[] in = new double[size];
		for (int i = 0; i < n; i++)
			in[i] = m_data[i] * fw.getWeight(i);
		// FFT_TC gives X_0, then Re X_k, Im X_k for k = 1.., and Re X_{N/2} last when N is even
		double[] tr = new FFT_TC(size).forward(in);
		double[][] rez = new double[2][size];
		// X_0 is real, so its power is its square.
		rez[1][0] = tr[0] * tr[0];
		for (int k = 1; k <= size / 2; k++) {
			double re = tr[2 * k - 1];
			// For even size, k = size/2 has only a real part, stored last: size 8 reads it from
			// tr[7].
			double im = (2 * k < size) ? tr[2 * k] : 0.0;
			rez[1][k] = rez[1][size - k] = re * re + im * im;
		}
		for (int k = 0; k < size; k++)
			rez[0][k] = k / (size * m_delta);
		return rez;
	}
}
