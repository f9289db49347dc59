package lordano.core.Math;

import java.util.ArrayList;

/**
 * A function y(x) with adjustable Parameters, fitted to data through ApproximationFitFunc.
 */
public interface Approximation {

    /** @return the function's Parameters (the fit changes their values) */
    ArrayList listParameters();

    /** @return the function value at x */
    double getValue(double x);
}
