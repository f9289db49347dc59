// Stand-in for the real vector routines of the Visual Numerics Java numerical library
// (VisualNumerics.math), written from the project's calls only.
package VisualNumerics.math;

public class DoubleVector {
	public static double innerProduct(double[] x, double[] y) {
		double s = 0.0;
		for (int i = 0; i < x.length; i++) s += x[i] * y[i];
		return s;
	}

	/** x - y. */
	public static double[] subtract(double[] x, double[] y) {
		double[] r = new double[x.length];
		for (int i = 0; i < x.length; i++) r[i] = x[i] - y[i];
		return r;
	}
}
