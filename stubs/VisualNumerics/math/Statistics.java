// Stand-in for the statistics routines of the Visual Numerics Java numerical library
// (VisualNumerics.math), written from the project's calls only.
package VisualNumerics.math;

import java.util.Arrays;

public class Statistics {
	public static double average(double[] x) {
		double s = 0.0;
		for (double v : x) s += v;
		return s / x.length;
	}

	public static double maximum(double[] x) {
		double m = Double.NEGATIVE_INFINITY;
		for (double v : x) m = Math.max(m, v);
		return m;
	}

	public static double minimum(double[] x) {
		double m = Double.POSITIVE_INFINITY;
		for (double v : x) m = Math.min(m, v);
		return m;
	}

	/** Middle value of the sorted data; the mean of the two middle values for an even count. */
	public static double median(double[] x) {
		double[] s = x.clone();
		Arrays.sort(s);
		int n = s.length;
		return n % 2 == 1 ? s[n / 2] : (s[n / 2 - 1] + s[n / 2]) / 2.0;
	}

	/** Sample standard deviation (divisor n - 1). */
	public static double standardDeviation(double[] x) {
		double m = average(x), s = 0.0;
		for (double v : x) s += (v - m) * (v - m);
		return Math.sqrt(s / (x.length - 1));
	}
}
