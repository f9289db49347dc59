/*
 * Extends the harmonic oscillator material so that each oscillator keeps its A, E0, G and Theta
 * parameters separately for each of m_type+1 axes, and turns them into one set of optical
 * constants per axis. The four arrays m_AA, m_EA, m_GA and m_ThetaA are indexed
 * [axis][oscillator]. After allocation, axis row 0 holds the same Parameter objects as the
 * inherited m_A, m_E0, m_G and m_Theta arrays, while rows 1 and up are created by this class.
 * allocateParameters rebuilds all four arrays, so setType, setNumOsc and clone save the entries
 * they want to keep, reallocate, and then put them back. The flat indices used by changeParameter
 * and getNumParameters count the base parameters first, then axis 1, axis 2 and so on, four per
 * oscillator.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;

public class HOAnisotropic extends HOscillator implements Serializable, Cloneable, AnisotropicMaterial {
    static {
        Category.getInstance("lordano.core.Ellipsometry.HOAnisotropic");
    }
    /**
     * Number of axes beyond row 0; every parameter array has m_type+1 rows, so 0 leaves only the
     * inherited parameters.
     */
    protected int m_type;

    /**
     * Indexed [axis][oscillator]; row 0 aliases the inherited m_A entries rather than holding
     * separate objects.
     */
    protected Parameter[][] m_AA;
    protected Parameter[][] m_EA;
    protected Parameter[][] m_GA;
    protected Parameter[][] m_ThetaA;

    private static final long serialVersionUID = 2202855784384570336L;

    /**
     * The implicit super() call runs first, so the inherited arrays and m_NumOsc are already set
     * when allocateParameters reads them.
     */
    public HOAnisotropic(int type) {
        m_type = type;
        allocateParameters();
    }

    /**
     * Row 0 of each array goes to the base constructor; rows 1 to type must each have at least
     * m_NumOsc entries, or the copy loop below runs past their end.
     */
    public HOAnisotropic(int type, double[][] a, double[][] E0, double[][] g, double[][] theta) {
        super(3, a[0], E0[0], g[0], theta[0]);

        m_type = type;
        allocateParameters();

        if(m_type > 0) {
            for(int t=1; t<=m_type; t++) {
                for(int i=0; i<m_NumOsc; i++) {
                    m_AA[t][i].setValue(a[t][i]);
                    m_EA[t][i].setValue(E0[t][i]);
                    m_GA[t][i].setValue(g[t][i]);
                    m_ThetaA[t][i].setValue(theta[t][i]);
                }
            }
        }
    }

    /**
     * arraycopy copies references, so for axes 1 and up the new object shares the same Parameter
     * instances as o; changing a value through one shows in the other.
     */
    public HOAnisotropic(HOscillator o) {
        super(o);

        if (o instanceof AnisotropicMaterial) {
            m_type = ((AnisotropicMaterial)o).getType();
        } else {
            m_type = 0;
        }
        allocateParameters();

        if(m_type > 0) {
            for(int t=1; t<=m_type; t++) {
                System.arraycopy(((HOAnisotropic)o).m_AA[t], 0, m_AA[t], 0, m_NumOsc);
                System.arraycopy(((HOAnisotropic)o).m_EA[t], 0, m_EA[t], 0, m_NumOsc);
                System.arraycopy(((HOAnisotropic)o).m_GA[t], 0, m_GA[t], 0, m_NumOsc);
                System.arraycopy(((HOAnisotropic)o).m_ThetaA[t], 0, m_ThetaA[t], 0, m_NumOsc);
            }
        }
    }

    /**
     * Discards whatever the arrays held before: row 0 is relinked to the inherited arrays and
     * every other row gets fresh parameters with value 1. Names join axis and oscillator, so axis
     * 1, oscillator 2 gives "A12".
     */
    private void allocateParameters() {
        m_AA = new Parameter[m_type+1][m_NumOsc];
        m_EA = new Parameter[m_type+1][m_NumOsc];
        m_GA = new Parameter[m_type+1][m_NumOsc];
        m_ThetaA = new Parameter[m_type+1][m_NumOsc];

        for(int t=0; t<=m_type; t++) {
            for(int i=0; i<m_NumOsc; i++) {
                if(t == 0) {
                    m_AA[0][i] = m_A[i];
                    m_EA[0][i] = m_E0[i];
                    m_GA[0][i] = m_G[i];
                    m_ThetaA[0][i] = m_Theta[i];
                } else {
                    m_AA[t][i] = new Parameter("A"+t+i, 1d);
                    m_AA[t][i].setSignDigit(3);

                    m_EA[t][i] = new Parameter("E0"+t+i, 1d);
                    m_EA[t][i].setSignDigit(3);

                    m_GA[t][i] = new Parameter("G"+t+i, 1d);
                    m_GA[t][i].setSignDigit(3);

                    m_ThetaA[t][i] = new Parameter("Theta"+t+i, 1d);
                    m_ThetaA[t][i].setSignDigit(3);
                }
            }
        }
    }

    /**
     * Changes the type of interest
     *
     * @param type int
     */
    public void setType(int type) {
        // Keeps rows 0 to min(old, new) and throws away the rest; for example, going from 1 to 2
        // keeps rows 0 and 1 and leaves row 2 with new value-1 parameters, while going from 2 to 1
        // drops row 2.
        if(type != m_type) {
            Parameter[][] a = new Parameter[type+1][m_NumOsc];
            Parameter[][] E0 = new Parameter[type+1][m_NumOsc];
            Parameter[][] g = new Parameter[type+1][m_NumOsc];
            Parameter[][] theta = new Parameter[type+1][m_NumOsc];

            int t = type;
            if(type > m_type) t = m_type;

            for(int i=0; i<=t; i++) {
                System.arraycopy(m_AA[i], 0, a[i], 0, m_NumOsc);
                System.arraycopy(m_EA[i], 0, E0[i], 0, m_NumOsc);
                System.arraycopy(m_GA[i], 0, g[i], 0, m_NumOsc);
                System.arraycopy(m_ThetaA[i], 0, theta[i], 0, m_NumOsc);
            }

            // m_type has to change before allocateParameters, which sizes the new arrays from it.
            m_type = type;
            allocateParameters();

            for(int i=0; i<=t; i++) {
                System.arraycopy(a[i], 0, m_AA[i], 0, m_NumOsc);
                System.arraycopy(E0[i], 0, m_EA[i], 0, m_NumOsc);
                System.arraycopy(g[i], 0, m_GA[i], 0, m_NumOsc);
                System.arraycopy(theta[i], 0, m_ThetaA[i], 0, m_NumOsc);
            }
        }
    }

    /**
     * Returns a string with the name of the material
     *
     * @return String
     */
    public String getMaterialType() {
        return "Harmonic Oscillator Anisotropic";
    }

    /**
     * Returns a value to display in a table
     *
     * @param row int
     * @param halfShell int
     * @param col int
     * @return String
     */
    public String getDisplayValue(int row, int halfShell, int col) {
        // getParameter returns null for an out-of-range row, oscillator or axis, and the result is
        // used here without a check.
        Parameter param = getParameter(row, halfShell, col);
        return(param.getDisplayValue());
    }

    public void setParameter(int row, int halfShell, double value, int col) {
        Parameter param;

        // Indices that getParameter cannot resolve are ignored, and nothing is set.
        if((param = getParameter(row, halfShell, col)) != null) {
            param.setValue(value);
        }
    }

    /**
     * row picks the quantity (0 A, 1 E0, 2 G, 3 Theta), halfShell the oscillator and col the axis;
     * null comes back when the oscillator or axis is too large or the row is not 0 to 3.
     */
    public Parameter getParameter(int row, int halfShell, int col) {
        Parameter param = null;

        if(halfShell < m_NumOsc && col <= m_type) {
            switch (row) {
            case 0:
                param = m_AA[col][halfShell];
                break;
            case 1:
                param = m_EA[col][halfShell];
                break;
            case 2:
                param = m_GA[col][halfShell];
                break;
            case 3:
                param = m_ThetaA[col][halfShell];
                break;
            }
        }

        return(param);
    }

    /**
     * Sets the number of oscillators
     *
     * @param num int
     */
    public void setNumOsc(int num) {
        // Only the first min(old, new) oscillators keep their parameters on every axis; for
        // example, going from 3 to 5 keeps oscillators 0 to 2 and gives 3 and 4 fresh value-1
        // parameters on axes 1 and up.
        if(num != m_NumOsc) {
            int nm = m_NumOsc;
            if(num < m_NumOsc) nm = num;

            // The base class resizes first, because allocateParameters below builds the arrays
            // from the current m_NumOsc and the inherited arrays.
            super.setNumOsc(num);

            Parameter[][] a = new Parameter[m_type+1][num];
            Parameter[][] E0 = new Parameter[m_type+1][num];
            Parameter[][] g = new Parameter[m_type+1][num];
            Parameter[][] theta = new Parameter[m_type+1][num];

            for(int i=0; i<=m_type; i++) {
                System.arraycopy(m_AA[i], 0, a[i], 0, nm);
                System.arraycopy(m_EA[i], 0, E0[i], 0, nm);
                System.arraycopy(m_GA[i], 0, g[i], 0, nm);
                System.arraycopy(m_ThetaA[i], 0, theta[i], 0, nm);
            }

            allocateParameters();

            for(int i=0; i<=m_type; i++) {
                System.arraycopy(a[i], 0, m_AA[i], 0, nm);
                System.arraycopy(E0[i], 0, m_EA[i], 0, nm);
                System.arraycopy(g[i], 0, m_GA[i], 0, nm);
                System.arraycopy(theta[i], 0, m_ThetaA[i], 0, nm);
            }

            // The restore above also puts back the old row 0 references, which may not be the
            // objects the base class now holds after resizing, so row 0 is linked to the inherited
            // arrays again.
            for(int i=0; i<m_NumOsc; i++) {
                m_AA[0][i] = m_A[i];
                m_EA[0][i] = m_E0[i];
                m_GA[0][i] = m_G[i];
                m_ThetaA[0][i] = m_Theta[i];
            }
        }
    }

    /**
     * Returns an enumeration of all of the parameters in the Material
     *
     * @return Enumeration
     */
    public Enumeration parameters() {
        // The base class supplies row 0; axes 1 and up are appended oscillator by oscillator in A,
        // E0, G, Theta order, which matches the offsets changeParameter decodes.
        Collection c = super.getAllParameters();

        if(m_type > 0) {
            for(int i=1; i<=m_type; i++) {
                for(int j=0; j<m_NumOsc; j++) {
                    c.add(m_AA[i][j]);
                    c.add(m_EA[i][j]);
                    c.add(m_GA[i][j]);
                    c.add(m_ThetaA[i][j]);
                }
            }
        }

        return(Collections.enumeration(c));
    }

    public int getNumParameters() {
        // Four parameters per oscillator per axis, row 0 included; for example, type 2 with 3
        // oscillators gives 4*3*3 = 36.
        return(4*(m_type+1)*m_NumOsc);
    }

    /**
     * Indices below the base count go to the base class. The rest are offset so that each axis
     * takes 4*m_NumOsc slots and each oscillator 4, in A, E0, G, Theta order. For example, with 2
     * oscillators and a base count of 8, index 13 becomes 5, which is axis 1, oscillator 1, slot
     * 1, and so replaces m_EA[1][1].
     */
    public boolean changeParameter(Parameter param, int which) {
        boolean send = true;
        boolean found = false;
        int num = super.getNumParameters();

        if(which < num) {
            // Only this branch can make the result false; indices for axes 1 and up, or past the
            // end, always return true.
            send = super.changeParameter(param, which);
        } else if(which < getNumParameters()) {
            which -= num;
            num = 0;

            for(int i=1; i<=m_type; i++) {
                for(int j=0; j<m_NumOsc; j++) {
                    num = 4*((i-1)*m_NumOsc + j);

                    if(which == num) {
                        found = true;
                        m_AA[i][j] = param;
                        break;
                    } else if(which == (num+1)) {
                        found = true;
                        m_EA[i][j] = param;
                        break;
                    } else if(which == (num+2)) {
                        found = true;
                        m_GA[i][j] = param;
                        break;
                    } else if(which == (num+3)) {
                        found = true;
                        m_ThetaA[i][j] = param;
                        break;
                    }
                }

                // The break inside the oscillator loop only leaves that loop, so the found flag is
                // needed to stop the axis loop too.
                if(found) break;
            }
        }

        return(send);
    }

    public ArrayList getCalcParameters() {
        ArrayList temp = new ArrayList();

        // Unlike parameters, this includes row 0 directly and orders the result axis first, then
        // oscillator, then A, E0, G, Theta.
        for(int i=0; i<=m_type; i++) {
            for(int j=0; j<m_NumOsc; j++) {
                if(m_AA[i][j].isCalculate()) temp.add(m_AA[i][j]);
                if(m_EA[i][j].isCalculate()) temp.add(m_EA[i][j]);
                if(m_GA[i][j].isCalculate()) temp.add(m_GA[i][j]);
                if(m_ThetaA[i][j].isCalculate()) temp.add(m_ThetaA[i][j]);
            }
        }

        return(temp);
    }

    /**
     * num picks the name table and type indexes into it; the axis suffix depends on m_type. When
     * m_type is 1, axes 0 and 1 are named _o and _e, and otherwise _x and _y. Axis 2 is always _z,
     * and other axes get no suffix. For example, num 1, axis 1 and m_type 1 gives
     * ParameterENames[type] + "_e".
     */
    public String getParameterName(int num, int axis, int type) {
        String name = "";

        switch (num) {
        case 0:
            name = ParameterANames[type];
            break;
        case 1:
            name = ParameterENames[type];
            break;
        case 2:
            name = ParameterGNames[type];
            break;
        case 3:
            name = ParameterTNames[type];
            break;
        }

        switch (axis) {
        case 0:
            if(m_type == 1) {
                name += "_o";
            } else {
                name += "_x";
            }
            break;
        case 1:
            if(m_type == 1) {
                name += "_e";
            } else {
                name += "_y";
            }
            break;
        case 2:
            name += "_z";
            break;
        }

        return(name);
    }

    public OptCnst[] calcAnisOC(Wavelength w) {
        // One result per axis, with index 0 computed from the inherited parameters through row 0.
        OptCnst[] oc = new OptCnst[m_type+1];

        for(int i=0; i<=m_type; i++) {
            oc[i] = new OptCnst(OptCnst.DC_O, getOscOC(w, m_AA[i], m_EA[i], m_GA[i], m_ThetaA[i]));
        }

        return(oc);
    }

    public boolean hasCalcParameters() {
        boolean result = false;

        // Stops at the first parameter marked for calculation, on any axis including row 0.
        for(int i=0; i<=m_type; i++) {
            for(int j=0; j<m_NumOsc; j++) {
                if(m_AA[i][j].isCalculate()) {
                    result = true;
                    break;
                }
                if(m_EA[i][j].isCalculate()) {
                    result = true;
                    break;
                }
                if(m_GA[i][j].isCalculate()) {
                    result = true;
                    break;
                }
                if(m_ThetaA[i][j].isCalculate()) {
                    result = true;
                    break;
                }
            }
            if(result) break;
        }

        return(result);
    }

    /**
     * Returns the type of interest
     *
     * @return int
     */
    public int getType() {
        return(m_type);
    }

    public Object clone() {
        HOAnisotropic o = null;

        try {
            // super.clone is shallow, so the copy would still share the four arrays with this
            // object; allocateParameters gives it its own arrays before they are filled.
            o = (HOAnisotropic)super.clone();
            o.allocateParameters();

            // Row 0 points at the clone's inherited arrays, and the other axes get cloned
            // Parameter objects, so changes to the copy do not reach this object through those
            // rows.
            for(int j=0; j<m_NumOsc; j++) {
                o.m_AA[0][j] = o.m_A[j];
                o.m_EA[0][j] = o.m_E0[j];
                o.m_GA[0][j] = o.m_G[j];
                o.m_ThetaA[0][j] = o.m_Theta[j];
            }

            if(m_type > 0) {
                for(int i=1; i<=m_type; i++) {
                    for(int j=0; j<m_NumOsc; j++) {
                        o.m_AA[i][j] = (Parameter)this.m_AA[i][j].clone();
                        o.m_EA[i][j] = (Parameter)this.m_EA[i][j].clone();
                        o.m_GA[i][j] = (Parameter)this.m_GA[i][j].clone();
                        o.m_ThetaA[i][j] = (Parameter)this.m_ThetaA[i][j].clone();
                    }
                }
            }
        } catch(CloneNotSupportedException e) {
        }

        // If super.clone throws CloneNotSupportedException, the exception is ignored and null is
        // returned.
        return(o);
    }
}
