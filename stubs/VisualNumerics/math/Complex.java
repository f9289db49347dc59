// Stand-in for the complex number class of the Visual Numerics Java numerical library
// (VisualNumerics.math), written from the project's calls only.
package VisualNumerics.math;

import java.io.Serializable;

/**
 * Complex number with public parts. The static forms return a new number; the instance forms
 * add/subtract/multiply/divide change this number and return it. Branch cuts follow the sign of
 * a zero imaginary part (as in C99), e.g. sqrt(-4 - 0i) = -2i, log(-1 - 0i) = -i*pi.
 */
public class Complex implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public double re;
	public double im;

	public Complex() { }
	public Complex(double re) { this.re = re; }
	public Complex(double re, double im) { this.re = re; this.im = im; }
	public Complex(Complex z) { this.re = z.re; this.im = z.im; }

	// ---- instance forms: change this and return it
	public Complex add(Complex z) { re += z.re; im += z.im; return this; }
	public Complex add(double x) { re += x; return this; }
	public Complex subtract(Complex z) { re -= z.re; im -= z.im; return this; }
	public Complex subtract(double x) { re -= x; return this; }
	public Complex multiply(double x) { re *= x; im *= x; return this; }
	public Complex multiply(Complex z) {
		double r = re * z.re - im * z.im;
		im = re * z.im + im * z.re;
		re = r;
		return this;
	}
	public Complex divide(double x) { re /= x; im /= x; return this; }
	/** Smith's division, safe against overflow of |z|^2. */
	public Complex divide(Complex z) {
		double a = re, b = im, c = z.re, d = z.im;
		if (Math.abs(c) >= Math.abs(d)) {
			double t = d / c, den = c + d * t;
			re = (a + b * t) / den;
			im = (b - a * t) / den;
		} else {
			double t = c / d, den = c * t + d;
			re = (a * t + b) / den;
			im = (b * t - a) / den;
		}
		return this;
	}

	// ---- static forms: new results
	public static double abs(Complex z) { return Math.hypot(z.re, z.im); }
	public static Complex add(Complex a, Complex b) { return new Complex(a).add(b); }
	public static Complex add(Complex a, double x) { return new Complex(a).add(x); }
	public static Complex add(double x, Complex a) { return new Complex(a).add(x); }
	public static Complex subtract(Complex a, Complex b) { return new Complex(a).subtract(b); }
	public static Complex subtract(Complex a, double x) { return new Complex(a).subtract(x); }
	public static Complex subtract(double x, Complex a) { return new Complex(x - a.re, -a.im); }
	public static Complex multiply(Complex a, Complex b) { return new Complex(a).multiply(b); }
	public static Complex multiply(Complex a, double x) { return new Complex(a).multiply(x); }
	public static Complex multiply(double x, Complex a) { return new Complex(a).multiply(x); }
	public static Complex divide(Complex a, Complex b) { return new Complex(a).divide(b); }
	public static Complex divide(Complex a, double x) { return new Complex(a).divide(x); }
	public static Complex conjugate(Complex z) { return new Complex(z.re, -z.im); }

	/** Principal square root (Re >= 0); on the negative real axis the sign of the zero imaginary part picks the side. */
	public static Complex sqrt(Complex z) {
		if (z.re == 0.0 && z.im == 0.0) return new Complex(0.0, z.im);
		double t = Math.sqrt((Math.abs(z.re) + Math.hypot(z.re, z.im)) / 2.0);
		if (z.re >= 0.0) return new Complex(t, z.im / (2.0 * t));
		return new Complex(Math.abs(z.im) / (2.0 * t), Math.copySign(t, z.im));
	}

	/** Principal square root (Re >= 0) with Im >= 0 on the negative real axis, whatever the sign of its zero. */
	public static Complex SQRT(Complex z) {
		return sqrt(z.im == 0.0 ? new Complex(z.re, 0.0) : z);
	}

	public static Complex exp(Complex z) {
		double e = Math.exp(z.re);
		return new Complex(e * Math.cos(z.im), e * Math.sin(z.im));
	}

	/** Principal logarithm, imaginary part in [-pi, pi]. */
	public static Complex log(Complex z) {
		return new Complex(Math.log(Math.hypot(z.re, z.im)), Math.atan2(z.im, z.re));
	}

	/** z^x; whole exponents by repeated multiplication, others through the principal logarithm. */
	public static Complex pow(Complex z, double x) {
		if (x == Math.rint(x) && Math.abs(x) <= 64) {
			Complex r = new Complex(1.0, 0.0), b = new Complex(z);
			for (long n = (long) Math.abs(x); n > 0; n >>= 1) {
				if ((n & 1) != 0) r.multiply(b);
				b.multiply(new Complex(b));
			}
			return x < 0 ? divide(new Complex(1.0, 0.0), r) : r;
		}
		if (z.re == 0.0 && z.im == 0.0) return new Complex(x > 0 ? 0.0 : Double.NaN, x > 0 ? 0.0 : Double.NaN);
		return exp(multiply(log(z), x));
	}

	public static Complex sin(Complex z) {
		return new Complex(Math.sin(z.re) * Math.cosh(z.im), Math.cos(z.re) * Math.sinh(z.im));
	}

	public static Complex cos(Complex z) {
		return new Complex(Math.cos(z.re) * Math.cosh(z.im), -Math.sin(z.re) * Math.sinh(z.im));
	}

	public static Complex tan(Complex z) {
		if (Math.abs(z.im) > 20.0) // sinh/cosh would overflow; tan tends to +-i
			return new Complex(4.0 * Math.sin(z.re) * Math.cos(z.re) * Math.exp(-2.0 * Math.abs(z.im)), Math.signum(z.im));
		double d = Math.cos(2.0 * z.re) + Math.cosh(2.0 * z.im);
		return new Complex(Math.sin(2.0 * z.re) / d, Math.sinh(2.0 * z.im) / d);
	}

	/** Principal arcsine (Kahan): Re in [-pi/2, pi/2]. */
	public static Complex asin(Complex z) {
		Complex s1 = sqrt(new Complex(1.0 - z.re, -z.im));
		Complex s2 = sqrt(new Complex(1.0 + z.re, z.im));
		double x = s1.re * s2.im - s1.im * s2.re;
		double ax = Math.abs(x);
		double asinh = Math.copySign(Math.log1p(ax + ax * ax / (1.0 + Math.sqrt(1.0 + ax * ax))), x);
		return new Complex(Math.atan2(z.re, s1.re * s2.re - s1.im * s2.im), asinh);
	}

	public static boolean isNaN(Complex z) { return Double.isNaN(z.re) || Double.isNaN(z.im); }

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Complex && ((Complex) o).re == re && ((Complex) o).im == im;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(re + 0.0) + Double.hashCode(im + 0.0);
	}

	@Override
	public String toString() {
		return im < 0 || (im == 0.0 && 1.0 / im < 0) ? re + " - " + (-im) + "i" : re + " + " + im + "i";
	}
}
