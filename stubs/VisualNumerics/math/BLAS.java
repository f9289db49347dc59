// Stand-in for the BLAS-style vector routines of the Visual Numerics Java numerical library
// (VisualNumerics.math), written from the project's calls only.
package VisualNumerics.math;

/**
 * Strided vector routines: element i of x is x[off + i*inc]; for a negative inc the n elements
 * x[off .. off + (n-1)*|inc|] are taken in reverse order.
 */
public class BLAS {
	private static int at(int n, int off, int inc, int i) {
		return inc >= 0 ? off + i * inc : off + (n - 1 - i) * -inc;
	}

	public static double sum(int n, double[] x, int off, int inc) {
		double s = 0.0;
		for (int i = 0; i < n; i++) s += x[at(n, off, inc, i)];
		return s;
	}

	/** 1-based index of the smallest element. */
	public static int ismin(int n, double[] x, int off, int inc) {
		int k = 0;
		for (int i = 1; i < n; i++) if (x[at(n, off, inc, i)] < x[at(n, off, inc, k)]) k = i;
		return k + 1;
	}

	/** 1-based index of the largest element. */
	public static int ismax(int n, double[] x, int off, int inc) {
		int k = 0;
		for (int i = 1; i < n; i++) if (x[at(n, off, inc, i)] > x[at(n, off, inc, k)]) k = i;
		return k + 1;
	}

	/** x[off .. off+n-1] = val. */
	public static void set(int n, double val, double[] x, int off) {
		for (int i = 0; i < n; i++) x[off + i] = val;
	}

	/** y = a*x. */
	public static void dvcal(int n, double a, double[] x, int xoff, int incx, double[] y, int yoff, int incy) {
		for (int i = 0; i < n; i++) y[at(n, yoff, incy, i)] = a * x[at(n, xoff, incx, i)];
	}

	public static double dot(int n, double[] x, int xoff, int incx, double[] y, int yoff, int incy) {
		double s = 0.0;
		for (int i = 0; i < n; i++) s += x[at(n, xoff, incx, i)] * y[at(n, yoff, incy, i)];
		return s;
	}
}
