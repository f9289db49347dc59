package lordano.core.Ellipsometry;

import lordano.core.Math.Parameter;

/**
 * A material without dispersion, given by two wavelength-independent constants
 * (n, k for NoDispRI; the dielectric function for NoDispDC).
 */
public interface NoDispInter {

    /**
     * For NoDispDC these return e1 and e2 rather than n and k.
     */
    Parameter getN();

    Parameter getK();

    void setN(double n);

    void setK(double k);
}
