/*
 * Wraps the caller's array without copying it and maps (i, j, k) to i * d2 * d3 + j * d2 + k; with
 * d2 = 3 and d3 = 4, the cell (1, 2, 1) is 12 + 6 + 1 = 19.
 */
package lordano.core.Math;

/**
 * Three-dimensional row-major view of a flat array.
 */
final class Matrix3D {

    private double[] values;

    private int dim2;

    private int strideI;

    Matrix3D(double[] v, int d2, int d3) {
        values = v;
        dim2 = d2;
        strideI = d2 * d3;
    }

    final double get(int i, int j, int k) {
        return values[i * strideI + j * dim2 + k];
    }

    final void set(int i, int j, int k, double val) {
        values[i * strideI + j * dim2 + k] = val;
    }
}
