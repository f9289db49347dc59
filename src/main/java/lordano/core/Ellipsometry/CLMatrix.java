/*
 * Holds a 2x2 complex matrix. A new matrix starts as the identity, and set fills it from three
 * complex values. Repeated multiply calls on one instance build a product in place, and elementAt
 * reads entries with indices 0 or 1.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

/**
 * 2x2 complex matrix used for layer characteristic matrices.
 */
public class CLMatrix{
    private Complex[][]        elements = new Complex[2][2];
    private static Complex imaginaryUnit = new Complex(0,1);
    private static Complex zero = new Complex(0,0);
    private static Complex one  = new Complex(1,0);

    public CLMatrix(){
        initMatrix();
    }

    public CLMatrix(Complex N1, Complex L, Complex sint){
        set(N1, L, sint);
    }

    public void initMatrix(){
        elements[0][0] = one;
        elements[1][1] = one;
        elements[1][0] = zero;
        elements[0][1] = zero;
    }

    /**
     * Both diagonal entries hold the same copy of N1. The upper-right entry is i*L/sint and the
     * lower-left entry is i*L*sint.
     */
    public void set(Complex N1, Complex L, Complex sint) {
        elements[0][0] = new Complex(N1);
        elements[1][1] = elements[0][0];

        Complex value = Complex.multiply(imaginaryUnit, L);
        elements[0][1] = Complex.divide(value, sint);
        elements[1][0] = value.multiply(sint);
    }
    
    // multiplies this matrix by cl in place and returns this
    public CLMatrix multiply(CLMatrix cl){
        // The results go into a fresh array because every entry of elements is still read while
        // later entries are computed. The product is this times cl, with this on the left.
        Complex[][] res = new Complex[2][2];
        res[0][0] = combine(elements[0][0], cl.elements[0][0],elements[0][1], cl.elements[1][0]);
        res[1][0] = combine(elements[1][0], cl.elements[0][0],elements[1][1], cl.elements[1][0]);
        res[0][1] = combine(elements[0][0], cl.elements[0][1],elements[0][1], cl.elements[1][1]);
        res[1][1] = combine(elements[1][0], cl.elements[0][1],elements[1][1], cl.elements[1][1]);

        elements = res;
        return this;
    }

    // returns a*b + c*d
    private static Complex combine(Complex a, Complex b, Complex c, Complex d){
        // Expands both complex products and adds them. For example, a=b=i and c=d=0 give real part
        // 0-1=-1 and imaginary part 0, that is i*i=-1.
        return new Complex(a.re*b.re + c.re*d.re - (a.im*b.im + c.im*d.im),a.im*b.re + a.re*b.im + c.im*d.re + c.re*d.im);
    }

    public Complex elementAt(int i, int j){
        return elements[i][j];
    }
    
}
