/*
 * Computes the infrared complex dielectric function as a sum of Lorentz phonon oscillators plus a
 * Drude free-carrier term, all scaled by the high-frequency constant, and returns it as optical
 * constants through calOC. Each oscillator has its own TO, LO and G parameter, and four parameters
 * are shared: epsilon-infinity, the mass ratio, gamma and the carrier density. All are held as
 * Parameter objects and reached by one flat index: N TO values, then N LO values, then N G values,
 * then the four shared ones. splitIndex, getParameter, changeParameter, getParameterName and
 * getAllParameters all follow that layout. setNumOsc resizes the three per-oscillator arrays, and
 * clone deep-copies every Parameter.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * m_NumOsc must match the length of m_TO, m_LO and m_G. The index methods and getOscOC loop on the
 * count, not on the array lengths.
 */
public class LorentzDrudeOscillatorIR extends ParamMaterialBase implements Serializable, Cloneable, OscillatorIF {

    private static final long serialVersionUID = -7047129242361442931L;

    /**
     * Loaded once when the class initialises and shared by every instance. getFormulaImage returns
     * this object.
     */
    public static ImageIcon formulaImage = Handler.instance().getImage("LDOsc_IR.png");
    private int m_NumOsc;
    // types of LO TO for different Materials
    public final static String[] DEFAULT_OPTIONS =
            {"SiC_6Hs", "SiC_6Hp", "SiC_4Hs", "SiC_4Hp"};
    /**
     * These codes are positions in DEFAULT_OPTIONS and are the values the int constructor switches
     * on.
     */
    public final static int SiC_6Hs = 0;
    public final static int SiC_6Hp = 1;
    public final static int SiC_4Hs = 2;
    public final static int SiC_4Hp = 3;
    // Parameter types and names
    public final static int TO = 0;
    /**
     * TO, LO and G are per-oscillator types. EPS through DENSITY are shared, single-valued types.
     * Each code is also the position of the type's display name in PARAMETER_NAMES.
     */
    public final static int LO = 1;
    public final static int G = 2;
    public final static int EPS = 3;
    public final static int COEFF = 4;
    public final static int GAMMA = 5;
    public final static int DENSITY = 6;
    public final static String TO_NAME = "\u03c9T";
    public final static String LO_NAME = "\u03c9L";
    public final static String G_NAME = "\u0393";
    public final static String EPS_NAME = "\u03b5 \u221e";
    public final static String GAMMA_NAME = "\u03b3";
    public final static String DENSITY_NAME = "N";
    public final static String COEFF_NAME = "m*/m" + Constants.subscript_numbers[0];
    final private static String[] PARAMETER_NAMES = {TO_NAME, LO_NAME, G_NAME, EPS_NAME, COEFF_NAME, GAMMA_NAME, DENSITY_NAME};
    // Logger for this class
    private static final Category logger =
            Category.getInstance("lordano.core.Ellipsometry.LorentzOscillatorIR");
    // Some predefine values
    final static public double DEFAULT_DENSITY = 1E18d;
    /**
     * These preset arrays are read only by initParameters, which copies their numbers into new
     * Parameter objects. Later edits to a model therefore never write back into them.
     */
    final private static double[] SIC_6HS_TO_VALUES = {793.9d};
    final private static double[] SIC_6HS_LO_VALUES = {970.1d};
    final private static double[] SIC_6HS_G_VALUES = {4.763d};
    /**
     * The p presets have two oscillators, so a model built from them starts with m_NumOsc equal to
     * 2.
     */
    final private static double[] SIC_6HP_TO_VALUES = {785.9d, 882.9d};
    final private static double[] SIC_6HP_LO_VALUES = {959.7d, 887.9d};
    final private static double[] SIC_6HP_G_VALUES = {5.501d, 4.856d};
    final private static double[] SIC_4HS_TO_VALUES = {793.9d};
    final private static double[] SIC_4HS_LO_VALUES = {970.1d};
    final private static double[] SIC_4HS_G_VALUES = {4.76d};
    final private static double[] SIC_4HP_TO_VALUES = {785.9d, 882.9d};
    final private static double[] SIC_4HP_LO_VALUES = {959.7d, 887.9d};
    final private static double[] SIC_4HP_G_VALUES = {5.501d, 4.856d};
    protected Parameter m_epsInf;
    protected Parameter[] m_TO, m_LO, m_G;
    protected Parameter m_coeffM;
    protected Parameter m_gamma, m_density;

    /**
     * Constructor
     */
    public LorentzDrudeOscillatorIR(double epsinf, double[] TO, double[] LO,
                                    double[] G, double coeffM, double gamma, double density) {
        // The oscillator count comes from TO.length. LO and G must be at least that long, or the
        // copy loop throws ArrayIndexOutOfBoundsException.
        initParameters(epsinf, TO, LO, G, coeffM, gamma, density);
    }

    /**
     * Initialize parameters
     *
     * @param epsinf
     * @param TO
     * @param LO
     * @param G
     * @param coeffM
     * @param gamma
     * @param density
     */
    private void initParameters(double epsinf, double[] TO, double[] LO,
                                double[] G, double coeffM, double gamma, double density) {
        // Every value is wrapped in a new Parameter with three significant digits. Per-oscillator
        // names carry the oscillator number, such as TO0 or LO1.
        m_NumOsc = TO.length;
        m_epsInf = new Parameter("e_inf", epsinf);
        m_epsInf.setSignDigit(3);
        m_TO = new Parameter[m_NumOsc];
        m_LO = new Parameter[m_NumOsc];
        m_G = new Parameter[m_NumOsc];
        m_coeffM = new Parameter("m*", coeffM);
        m_coeffM.setSignDigit(3);
        m_gamma = new Parameter("gamma", gamma);
        m_gamma.setSignDigit(3);
        m_density = new Parameter("Carriers", density);
        m_density.setSignDigit(3);
        for (int i = 0; i < m_NumOsc; i++) {
            m_TO[i] = new Parameter("TO" + i, TO[i]);
            m_TO[i].setSignDigit(3);
            m_LO[i] = new Parameter("LO" + i, LO[i]);
            m_LO[i].setSignDigit(3);
            m_G[i] = new Parameter("G" + i, G[i]);
            m_G[i].setSignDigit(3);
        }
    }

    /**
     * Constructor
     */
    public LorentzDrudeOscillatorIR() {
        // init with default values
        this(6.52d, SIC_6HS_TO_VALUES, SIC_6HS_LO_VALUES,
                SIC_6HS_G_VALUES, 0.42d, 757d, DEFAULT_DENSITY);
    }

    /**
     * Constructor
     *
     * @param splitIndex int
     */
    public LorentzDrudeOscillatorIR(int splitIndex) {
        // Each of the four preset codes fills the model through initParameters. Any other value
        // matches no case, so the parameter fields stay null.
        switch (splitIndex) {
            case SiC_6Hs:
                initParameters(6.52d, SIC_6HS_TO_VALUES, SIC_6HS_LO_VALUES,
                        SIC_6HS_G_VALUES, 0.42d, 757d, DEFAULT_DENSITY);
                break;
            case SiC_6Hp:
                initParameters(6.7d, SIC_6HP_TO_VALUES, SIC_6HP_LO_VALUES,
                        SIC_6HP_G_VALUES, 1.83d, 757d, DEFAULT_DENSITY);
                break;
            case SiC_4Hs:
                initParameters(6.52d, SIC_4HS_TO_VALUES, SIC_4HS_LO_VALUES,
                        SIC_4HS_G_VALUES, 0.4d, 757d, DEFAULT_DENSITY);
                break;
            case SiC_4Hp:
                initParameters(6.7d, SIC_4HP_TO_VALUES, SIC_4HP_LO_VALUES,
                        SIC_4HP_G_VALUES, 0.31d, 757d, DEFAULT_DENSITY);
        }
    }

    @Override
    public double[] getAggregateError(String[] names, double[] values,
                                      Wavelength wl, int option) {
        // Callers always get UnsupportedOperationException here.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ImageIcon getFormulaImage() {
        return formulaImage;
    }

    /**
     * Get the name of the specified parameter
     *
     * @param index index of parameter
     * @return name of parameter
     */
    @Override
    public String getParameterName(int index) {
        // For a per-oscillator type, the subscript for the oscillator number is appended to the
        // name. With two oscillators, index 3 splits to {LO, 1} and gives the LO name followed by
        // subscript one. An index past the last shared parameter gives a type of 7 or more and a
        // number of -1, so the result is an empty string.
        String ret = "";
        int[] ind;
        ind = splitIndex(index);
        if (ind[0] >= 0 && ind[0] < 7) {
            ret = PARAMETER_NAMES[ind[0]];
        }
        if (ind[1] != -1) {
            ret += Constants.subscript_numbers[ind[1]];
        }
        return ret;
    }

    /**
     * Split index to type and number
     *
     * @param index int
     * @return int[] type and number
     */
    private int[] splitIndex(int index) {
        // Returns {type, oscillator number}. The number stays -1 for the shared types. Indices
        // from 3N upward map onto EPS (3) through DENSITY (6) by adding 3 after subtracting 3N.
        // For example, with N = 1, index 3 gives EPS and index 6 gives DENSITY.
        int[] ind = new int[2];
        ind[1] = -1;
        ind[0] = -1;
        if (index >= 3 * m_NumOsc) {
            ind[0] = index - 3 * m_NumOsc + 3;

        } else {
            if (index < m_NumOsc) {
                ind[0] = TO;
                ind[1] = index;
            } else if (index < 2 * m_NumOsc) {
                ind[0] = LO;
                ind[1] = index - m_NumOsc;
            } else if (index < 3 * m_NumOsc) {
                ind[0] = G;
                ind[1] = index - 2 * m_NumOsc;
            }
        }
        return ind;
    }

    /**
     * Get Parameter specified by index
     *
     * @param index index of parameter
     * @return Parameter
     */
    @Override
    public Parameter getParameter(int index) {
        // An index that splits into no known type, or into an out-of-range oscillator number,
        // falls through the two-argument overload and yields null.
        int[] ind;
        ind = splitIndex(index);
        return getParameter(ind[0], ind[1]);
    }

    @Override
    public String getMaterialType() {
        return "LorentzDrude_Oscillator_IR";
    }

    @Override
    public int getNumOsc() {
        return m_NumOsc;
    }

    /**
     * Sets the number of Oscillators and reassigns parameters
     *
     * @param num int
     */
    @Override
    public void setNumOsc(int num) {
        // Existing oscillators, up to the smaller of the old and new counts, are carried over as
        // clones. Added ones start at zero with names numbered by their position. Shrinking drops
        // the highest-numbered oscillators.
        if (num != m_NumOsc) {
            Parameter[] tmpTO = new Parameter[num];
            Parameter[] tmpLO = new Parameter[num];
            Parameter[] tmpG = new Parameter[num];
            try {
                for (int i = 0; i < num; i++) {
                    if (i < m_NumOsc) {
                        tmpTO[i] = (Parameter) m_TO[i].clone();
                        tmpLO[i] = (Parameter) m_LO[i].clone();
                        tmpG[i] = (Parameter) m_G[i].clone();
                    } else {
                        tmpTO[i] = new Parameter("TO" + i, 0d);
                        tmpTO[i].setSignDigit(3);
                        tmpLO[i] = new Parameter("LO" + i, 0d);
                        tmpLO[i].setSignDigit(3);
                        tmpG[i] = new Parameter("G" + i, 0d);
                        tmpG[i].setSignDigit(3);
                    }
                }
                // The arrays are replaced only after every clone succeeds. A Parameter reference a
                // caller got from getParametersArray earlier still points at the old array.
                m_TO = new Parameter[num];
                m_LO = new Parameter[num];
                m_G = new Parameter[num];
                System.arraycopy(tmpLO, 0, m_LO, 0, num);
                System.arraycopy(tmpTO, 0, m_TO, 0, num);
                System.arraycopy(tmpG, 0, m_G, 0, num);
            } catch (Exception ex) {
                logger.error("Problem is setNumOsc", ex);
            }
            // Updated after the try, so the count changes even when the catch path is taken.
            m_NumOsc = num;
        }
    }

    /**
     * Get a Array of Parameter specified by type
     *
     * @param type TO, LO or G
     * @return array of parameters, or null for any other type
     */
    @Override
    public Parameter[] getParametersArray(int type) {
        // Returns the live array, not a copy. Writes through it change this model, and after
        // setNumOsc it is replaced by a new array.
        Parameter[] p = null;
        switch (type) {
            case TO:
                p = m_TO;
                break;
            case LO:
                p = m_LO;
                break;
            case G:
                p = m_G;
        }
        return p;
    }

    /**
     * Calculates the complex dielectric function of m_NumOsc lorentz oscillators
     * for given wavelength
     *
     * @param wavelength Wavelength at which to calculate epsilon
     * @return Complex - epsilon
     */
    protected Complex getOscOC(Wavelength wavelength) {
        // Builds epsilon = epsInf * (1 + sum of (LO^2 - TO^2)/(TO^2 - w^2 - i G w) - wp^2/(w (w +
        // i gamma))), with w the wavenumber in cm^-1. The sum is built up in ret through its add,
        // subtract and multiply calls.
        Complex ret = new Complex(0d, 0d);
        for (int i = 0; i < m_NumOsc; i++) {
            // Default 6Hs model at w = 1000: cZ = 970.1^2 - 793.9^2 = 310816.8 and cN = 630277.21
            // - 1000000 = -369722.79. cD = 4763i, so this term is about 310816.8 / (-369722.79 -
            // 4763i), roughly -0.84 in its real part.
            double cZ = (m_LO[i].getValue() * m_LO[i].getValue()) - (m_TO[i].getValue() * m_TO[i].getValue());
            double cN = (m_TO[i].getValue() * m_TO[i].getValue()) - (wavelength.getValue(Wavelength.INV_CM) * wavelength.getValue(Wavelength.INV_CM));
            Complex cD = new Complex(0d, m_G[i].getValue() * (wavelength.getValue(Wavelength.INV_CM)));
            ret.add(Complex.divide(new Complex(cZ, 0d), Complex.subtract(cN, cD)));
        }
        ret.add(1d);
        // Add the free carrier damping
        Wavelength l = wavelength;
        LorentzDrudeOscillatorIR term = this;
        // Squared plasma frequency, converted to wavenumber units in two steps
        double wp = 3.1780351283714347E09 * term.m_density.getValue() / term.m_coeffM.getValue();
        double wpPerCm = wp / 2.99979E10;
        double wpPerCmAngular = wpPerCm / (2 * Math.PI);
        double wpWn = wpPerCmAngular / 2.99979E10;
        double wpWnSquared = wpWn / (2 * Math.PI);
        // term1 is w + i gamma and term2 is w times that. Dividing the plasma term by it gives the
        // Drude contribution, which is subtracted before the whole sum is scaled.
        Complex term1 =
                Complex.add(new Complex(0, term.m_gamma.getValue()), l.getValue(Wavelength.INV_CM));
        Complex term2 = Complex.multiply(l.getValue(Wavelength.INV_CM), term1);
        ret.subtract(Complex.divide(new Complex(wpWnSquared, 0), term2));
        // The scaling by epsilon-infinity is applied last, so it multiplies the 1, the oscillator
        // terms and the Drude term alike.
        ret.multiply(m_epsInf.getValue());
        return ret;
    }

    /**
     * Calculates the optical constants of m_NumOsc lorentz oscillators
     * for the given wavelength
     *
     * @param wavelength Wavelength at which to calculate
     * @return optical constants
     */
    @Override
    public OptCnst calOC(Wavelength wavelength) {
        // Wraps the complex epsilon from getOscOC with the DC_O form code. No value is cached, so
        // each call recomputes for the given wavelength.
        return new OptCnst(OptCnst.DC_O, getOscOC(wavelength));
    }

    /**
     * Returns an enumeration of all parameters
     *
     * @return Enumeration of parameters
     */
    @Override
    public Enumeration parameters() {
        // A fresh list is built on every call, so the enumeration reflects the parameters as they
        // are at that moment.
        return Collections.enumeration(getAllParameters());
    }

    /**
     * Get number of parameters
     *
     * @return number of parameters
     */
    @Override
    public int getNumParameters() {
        // Three Parameters per oscillator plus the four shared ones. A single-oscillator model has
        // 7, covering indices 0 to 6.
        return m_NumOsc * 3 + 4;
    }

    /**
     * Change a parameter
     *
     * @param p     Parameter with new value etc.
     * @param index index of parameter
     * @return boolean
     */
    @Override
    public boolean changeParameter(Parameter p, int index) {
        // Stores the passed object itself rather than copying its value, so later changes to p act
        // on this model. Indices follow the same layout as splitIndex. The method returns false
        // when the index maps to no slot, for example 3N + 4 or above.
        boolean ret = false;
        if (index >= 3 * m_NumOsc) {
            // Last 4 parameters
            int which = index - 3 * m_NumOsc + 3;
            if (which == EPS) {
                m_epsInf = p;
                ret = true;
            } else if (which == COEFF) {
                m_coeffM = p;
                ret = true;
            } else if (which == GAMMA) {
                m_gamma = p;
                ret = true;
            } else if (which == DENSITY) {
                m_density = p;
                ret = true;
            }
        } else {
            if (index < m_NumOsc) {
                m_TO[index] = p;
                ret = true;
            } else if (index < 2 * m_NumOsc) {
                m_LO[index - m_NumOsc] = p;
                ret = true;
            } else if (index < 3 * m_NumOsc) {
                m_G[index - 2 * m_NumOsc] = p;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Get Parameter specified by type and number
     *
     * @param which    (TO, LO, G, EPS, COEFF, GAMMA, DENSITY)
     * @param numOfOsc int
     * @return Parameter
     */
    @Override
    public Parameter getParameter(int which, int numOfOsc) {
        // Per-oscillator types need 0 <= numOfOsc < m_NumOsc. Shared types ignore numOfOsc, and an
        // unknown type returns null.
        Parameter ret = null;
        switch (which) {
            case TO:
                if (numOfOsc >= 0 && numOfOsc < m_NumOsc) {
                    ret = m_TO[numOfOsc];
                }
                break;
            case LO:
                if (numOfOsc >= 0 && numOfOsc < m_NumOsc) {
                    ret = m_LO[numOfOsc];
                }
                break;
            case G:
                if (numOfOsc >= 0 && numOfOsc < m_NumOsc) {
                    ret = m_G[numOfOsc];
                }
                break;
            case EPS:
                ret = m_epsInf;
                break;
            case COEFF:
                ret = m_coeffM;
                break;
            case GAMMA:
                ret = m_gamma;
                break;
            case DENSITY:
                ret = m_density;
                break;
        }
        return ret;
    }

    public Collection getAllParameters() {
        // Entries are added in flat-index order, so the first getNumParameters positions line up
        // with getParameter(i).
        int num = getNumParameters();
        Collection ret = new ArrayList(num);
        Parameter param;
        for (int i = 0, iEnd = 3 * m_NumOsc; i < iEnd; i++) {
            if (i < m_NumOsc) {
                param = m_TO[i];
            } else {
                if (i < 2 * m_NumOsc) {
                    param = m_LO[i - m_NumOsc];
                } else {
                    // m_NumOsc - oscillator number
                    param = m_G[i - 2 * m_NumOsc];
                }
            }
            ret.add(param);
        }

        ret.add(m_epsInf);
        ret.add(m_coeffM);
        ret.add(m_gamma);
        ret.add(m_density);
        // The base-class call receives the list after this model's own entries are in place.
        super.appendDisplayedOC(ret);
        return ret;
    }

    @Override
    public boolean hasCalcParameters() {
        // Stops at the first per-oscillator Parameter marked for calculation. It checks the shared
        // ones only when none was found.
        boolean ret = false;
        for (int i = 0; i < m_NumOsc; i++) {
            if (m_TO[i].isCalculate()) {
                ret = true;
                break;
            }
            if (m_LO[i].isCalculate()) {
                ret = true;
                break;
            }
            if (m_G[i].isCalculate()) {
                ret = true;
                break;
            }
        }
        if (!ret) {
            if (m_epsInf.isCalculate()) {
                ret = true;
            } else if (m_coeffM.isCalculate()) {
                ret = true;
            } else if (m_gamma.isCalculate()) {
                ret = true;
            } else if (m_density.isCalculate()) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public ArrayList getCalcParameters() {
        // The order here differs from the flat index: epsilon-infinity comes first, the
        // per-oscillator values are interleaved as TO, LO, G for each oscillator, and then come
        // mass ratio, gamma and density.
        ArrayList ret = new ArrayList();
        if (m_epsInf.isCalculate()) {
            ret.add(m_epsInf);
        }
        for (int i = 0; i < m_NumOsc; i++) {
            if (m_TO[i].isCalculate()) {
                ret.add(m_TO[i]);
            }
            if (m_LO[i].isCalculate()) {
                ret.add(m_LO[i]);
            }
            if (m_G[i].isCalculate()) {
                ret.add(m_G[i]);
            }
        }
        if (m_coeffM.isCalculate()) {
            ret.add(m_coeffM);
        }
        if (m_gamma.isCalculate()) {
            ret.add(m_gamma);
        }
        if (m_density.isCalculate()) {
            ret.add(m_density);
        }
        return ret;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so every Parameter and array is replaced below.
        // Without that, the copy and the original would share Parameter objects.
        LorentzDrudeOscillatorIR ret = (LorentzDrudeOscillatorIR) super.clone();
        // Deep copy
        int k = m_TO.length;
        ret.m_TO = new Parameter[k];
        ret.m_LO = new Parameter[k];
        ret.m_G = new Parameter[k];
        for (int i = 0; i < k; i++) {
            ret.m_TO[i] = (Parameter) m_TO[i].clone();
            ret.m_LO[i] = (Parameter) m_LO[i].clone();
            ret.m_G[i] = (Parameter) m_G[i].clone();
        }
        // The shared parameters are cloned once, whatever the number of oscillators.
        ret.m_epsInf = (Parameter) m_epsInf.clone();
        ret.m_coeffM = (Parameter) m_coeffM.clone();
        ret.m_gamma = (Parameter) m_gamma.clone();
        ret.m_density = (Parameter) m_density.clone();
        // Assigned explicitly so the copy's count matches the arrays just built from m_TO.length.
        ret.m_NumOsc = m_NumOsc;
        return ret;
    }

    @Override
    public boolean isDielectric() {
        // Always false for this model.
        return false;
    }


    /**
     * Builds the default single-oscillator 6Hs model and prints optical constants at ten
     * wavenumbers. It then prints parameters 0 to 6, which with one oscillator are TO0, LO0, G0,
     * epsilon-infinity, mass ratio, gamma and density.
     */
    public static void main(String[] argv) {
        // Test
        double[] ll =
                {200d, 300d, 400d, 500d, 1000d, 1100d, 1200d, 1400d, 1600d, 2000d,};
        LorentzDrudeOscillatorIR osc =
                new LorentzDrudeOscillatorIR();
        OptCnst oc;
        // The loop bound of 10 matches the length of ll. Changing the array means changing this
        // bound too.
        for (int i = 0; i < 10; i++) {
            oc = osc.getOC(new Wavelength(Wavelength.INV_CM, ll[i]));
            System.out.println("Wavelength[cm-1]:" + ll[i] +
                    ", n= " + oc.getValue1(2) + "; k=" + oc.getValue2(3));
        }
        Parameter p;
        // These indices are valid only while the model has one oscillator. With more oscillators,
        // the same numbers reach other TO, LO and G entries.
        p = osc.getParameter(0);
        System.out.println("Parameter: " + p.getName() + ";" + p.getValue());
        p = osc.getParameter(1);
        System.out.println("Parameter: " + p.getName() + ";" + p.getValue());
        p = osc.getParameter(2);
        System.out.println("Parameter: " + p.getName() + ";" + p.getValue());

        p = osc.getParameter(3);
        System.out.println("Parameter: " + p.getName() + ";" + p.getValue());
        p = osc.getParameter(4);
        System.out.println("Parameter: " + p.getName() + ";" + p.getValue());
        p = osc.getParameter(5);
        System.out.println("Parameter: " + p.getName() + ";" + p.getValue());
        p = osc.getParameter(6);
        System.out.println("Parameter: " + p.getName() + ";" + p.getValue());
    }

}
