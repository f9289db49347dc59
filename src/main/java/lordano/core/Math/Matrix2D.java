/*
 * Wraps the caller's array without copying it and maps (i, j) to i * columns + j, so with 3
 * columns the cell (2, 1) is element 7.
 */
package lordano.core.Math;

/**
 * Two-dimensional row-major view of a flat array.
 */
final class Matrix2D {

    private double[] values;

    private int columns;

    Matrix2D(double[] v, int c) {
        values = v;
        columns = c;
    }

    final double get(int i, int j) {
        return values[i * columns + j];
    }

    final void set(int i, int j, double val) {
        values[i * columns + j] = val;
    }

    final void add(int i, int j, double val) {
        values[i * columns + j] += val;
    }
}
