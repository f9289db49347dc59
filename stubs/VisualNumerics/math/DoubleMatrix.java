// Stand-in for the real matrix routines of the Visual Numerics Java numerical library
// (VisualNumerics.math), written from the project's calls only.
package VisualNumerics.math;

/** Real matrices as double[rows][cols]. */
public class DoubleMatrix {
	public static double[][] multiply(double[][] a, double[][] b) {
		double[][] r = new double[a.length][b[0].length];
		for (int i = 0; i < a.length; i++)
			for (int k = 0; k < b.length; k++) {
				double aik = a[i][k];
				for (int j = 0; j < r[i].length; j++) r[i][j] += aik * b[k][j];
			}
		return r;
	}

	/** Matrix times column vector. */
	public static double[] multiply(double[][] a, double[] x) {
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++) r[i] = DoubleVector.innerProduct(a[i], x);
		return r;
	}

	public static double[][] transpose(double[][] a) {
		double[][] r = new double[a.length == 0 ? 0 : a[0].length][a.length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < r.length; j++) r[j][i] = a[i][j];
		return r;
	}
}
