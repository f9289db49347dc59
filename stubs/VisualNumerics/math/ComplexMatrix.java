// Stand-in for the complex matrix routines of the Visual Numerics Java numerical library
// (VisualNumerics.math), written from the project's calls only.
package VisualNumerics.math;

/** Complex matrices as Complex[rows][cols]. The int first argument (always 1 in the program) is accepted and ignored. */
public class ComplexMatrix {
	/** Matrix product a*b. */
	public static Complex[][] multiply(int flag, Complex[][] a, Complex[][] b) {
		Complex[][] r = new Complex[a.length][b[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < b[0].length; j++) {
				Complex s = new Complex();
				for (int k = 0; k < b.length; k++) s.add(Complex.multiply(a[i][k], b[k][j]));
				r[i][j] = s;
			}
		return r;
	}

	public static Complex[][] multiply(int flag, Complex[][] a, double[][] b) {
		return multiply(flag, a, toComplex(b));
	}

	public static Complex[][] multiply(int flag, double[][] a, Complex[][] b) {
		return multiply(flag, toComplex(a), b);
	}

	/** Each element times the scalar c. */
	public static Complex[][] multiply(Complex[][] a, Complex c) {
		Complex[][] r = new Complex[a.length][];
		for (int i = 0; i < a.length; i++) {
			r[i] = new Complex[a[i].length];
			for (int j = 0; j < a[i].length; j++) r[i][j] = Complex.multiply(a[i][j], c);
		}
		return r;
	}

	/** a += b; the elements of a are replaced by new sums. */
	public static void addTo(int flag, Complex[][] a, Complex[][] b) {
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++) a[i][j] = Complex.add(a[i][j], b[i][j]);
	}

	private static Complex[][] toComplex(double[][] a) {
		Complex[][] r = new Complex[a.length][];
		for (int i = 0; i < a.length; i++) {
			r[i] = new Complex[a[i].length];
			for (int j = 0; j < a[i].length; j++) r[i][j] = new Complex(a[i][j]);
		}
		return r;
	}
}
