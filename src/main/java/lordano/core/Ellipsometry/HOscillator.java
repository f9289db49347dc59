/*
 * Models a material's optical response as a sum of complex-amplitude oscillators, each described
 * by four fitted Parameter objects: amplitude A, centre energy E0, width G and phase Theta. These
 * live in four parallel arrays indexed by oscillator. calOC converts the wavelength to eV and
 * evaluates the oscillator sum plus 1. The same Parameter objects are exposed to fitting through
 * two different flat-index layouts, to error propagation by internal name, and to text and XML
 * persistence. setNumOsc replaces every Parameter with a copy, so all four arrays and m_NumOsc
 * always change together.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class HOscillator extends ParamMaterialBase implements Serializable, Cloneable, OscillatorIF {
	
    static final long serialVersionUID = -130647177982619502L;
    
    private static Category logger = Category.getInstance("lordano.core.Ellipsometry.HOscillator");		
    /**
     * Loaded once at class initialisation through Handler and shared by every instance;
     * getFormulaImage returns it.
     */
    public static ImageIcon formulaImage = Handler.instance().getImage("hOsc.gif");
    
    /**
     * Labels for the preset constructor; each label's position equals the DEFAULT_SI, DEFAULT_TIN
     * or DEFAULT_SIGE value that selects it.
     */
    public static final String[] DEFAULT_OPTIONS = {"c-Si", "TiN", "Si5Ge(50:50)"};
    public static final int DEFAULT_SI = 0;
    public static final int DEFAULT_TIN = 1;
    public static final int DEFAULT_SIGE = 2;
    
    /**
     * Preset used by the no-argument constructor and by any unmatched selection: entry i of
     * defaultA, defaultE0, defaultG and defaultTheta together form oscillator i, giving four
     * oscillators.
     */
    private static final double[] defaultA = {4.7385, 16.6617, 14.4171, 87.7836};
    private static final double[] defaultE0 = {3.3772, 2.7622, 4.2891, 9.3707};
    private static final double[] defaultG = {0.1638, 2.5154, 0.3997, 20.6982};
    private static final double[] defaultTheta = {2.3896, 0.4892, 3.5172, 2.3508};
    /**
     * TiN preset with three oscillators; the four arrays must stay the same length because
     * initParameters sizes everything from the amplitude array.
     */
    public static final double[] A_tin = {34.7064, 26.7423, 0.4878};
    public static final double[] E_tin = {0.4599, 8.2728, 3.4878};
    public static final double[] G_tin = {0.3924, 2.9166, 0.3921};
    public static final double[] Phase_tin = {0.1311, 0.2359, -0.0317};
    /**
     * Preset chosen by DEFAULT_SIGE: four oscillators, with the same column-per-oscillator layout.
     */
    public static final double[] A_si48ge = {10.7984, 11.8662, 8.1464, 59.9897};
    public static final double[] E_si48ge = {2.9678, 3.1893, 4.2949, 0.3229};
    public static final double[] G_si48ge = {0.6343, 1.3488, 0.3376, 42.1402};
    public static final double[] Phase_si48ge = {2.5938, 1.5291, 3.4847, 1.4986};
    /**
     * Kind selectors for getParametersArray and getParameterName; they also give the position of
     * each kind inside an oscillator's four-slot block in the oscillator-major flat index.
     */
    public static final int A = 0;
    public static final int E = 1;
    public static final int G = 2;
    public static final int Theta = 3;
    /**
     * Display labels with subscripts 0 to 8, so getParameterName has labels only for the first
     * nine oscillators; a higher oscillator index throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] ParameterANames = {"A\u2080","A\u2081","A\u2082","A\u2083","A\u2084","A\u2085","A\u2086","A\u2087","A\u2088"};
    public static final String[] ParameterENames = {"E\u2080","E\u2081","E\u2082","E\u2083","E\u2084","E\u2085","E\u2086","E\u2087","E\u2088"};
    public static final String[] ParameterGNames = {"\u0393\u2080","\u0393\u2081","\u0393\u2082","\u0393\u2083","\u0393\u2084","\u0393\u2085","\u0393\u2086","\u0393\u2087","\u0393\u2088"};
    public static final String[] ParameterTNames = {"\u03B8\u2080","\u03B8\u2081","\u03B8\u2082","\u03B8\u2083","\u03B8\u2084","\u03B8\u2085","\u03B8\u2086","\u03B8\u2087","\u03B8\u2088"};
    /**
     * Four parallel arrays, one slot per oscillator; m_NumOsc is kept equal to their length by the
     * constructors, clone and setNumOsc.
     */
    protected Parameter[] m_A;
    protected Parameter[] m_E0;
    protected Parameter[] m_G;
    protected Parameter[] m_Theta;
    
    protected int m_NumOsc;
    
    public HOscillator(int unit, double[] A, double[] e0, double[] g, double[] Theta) {
        super();
        initParameters(unit, A, e0, g, Theta);
    }
    
    /**
     * The oscillator count comes from the amplitude array, so e0, g and Theta must be at least as
     * long. The internal names A<i>, E0<i>, G<i> and Theta<i> are what getAggregateError and
     * importXML match on, and setNumOsc reuses the same pattern for new slots.
     */
    private void initParameters(int unit, double[] A, double[] e0, double[] g, double[] Theta) {
        setUnit(unit);
        m_NumOsc = A.length;
        m_A = new Parameter[m_NumOsc];
        m_E0 = new Parameter[m_NumOsc];
        m_G = new Parameter[m_NumOsc];
        m_Theta = new Parameter[m_NumOsc];
        for (int i=0; i<m_NumOsc; i++) {
            m_A[i] = new Parameter("A"+i,A[i]);
            m_A[i].setSignDigit(3);
            m_E0[i] = new Parameter("E0"+i,e0[i]);
            m_E0[i].setSignDigit(3);
            m_G[i] = new Parameter("G"+i,g[i]);
            m_G[i].setSignDigit(3);
            m_Theta[i] = new Parameter("Theta"+i,Theta[i]);
            m_Theta[i].setSignDigit(3);
        }
    }
    
    public HOscillator() {
        this(3, defaultA, defaultE0, defaultG, defaultTheta);
    }
    
    /**
     * Constructor which takes the one default selection
     */
    public HOscillator(int selection) {
        super();
        // Any selection other than DEFAULT_TIN or DEFAULT_SIGE, including out-of-range values,
        // gives the default four-oscillator preset.
        switch (selection) {
            case DEFAULT_TIN: //TiN
                initParameters(3, A_tin, E_tin, G_tin, Phase_tin);
                break;
            case DEFAULT_SIGE: //SiGe(50:50)
                initParameters(3, A_si48ge, E_si48ge, G_si48ge, Phase_si48ge);
                break;
            default: //c-Si
                initParameters(3, defaultA, defaultE0, defaultG, defaultTheta);
                break;
        }
    }
    
    /**
     * The Parameter objects of source are copied, as clone() does, so a change to one material is
     * not seen by the other.
     */
    public HOscillator(HOscillator source) {
        super(source);
        m_NumOsc = source.m_NumOsc;
        m_A = new Parameter[m_NumOsc];
        m_E0 = new Parameter[m_NumOsc];
        m_G = new Parameter[m_NumOsc];
        m_Theta = new Parameter[m_NumOsc];
        
        try {
            for (int i=0; i<m_NumOsc; i++) {
                m_A[i] = (Parameter)source.m_A[i].clone();
                m_E0[i] = (Parameter)source.m_E0[i].clone();
                m_G[i] = (Parameter)source.m_G[i].clone();
                m_Theta[i] = (Parameter)source.m_Theta[i].clone();
            }
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
    public String getMaterialType(){
        return "Harmonic oscillator";
    }
    
    public ImageIcon getFormulaImage() {
        return formulaImage;
    }
    
    public int getNumOsc() {
        return m_NumOsc;
    }
    
    /**
     * Growing keeps copies of the existing oscillators and appends new ones whose four values are
     * 0.0; shrinking keeps copies of the first newNumOsc. Every surviving Parameter is a clone, so
     * references obtained earlier from getParametersArray, getParameter or parameters() no longer
     * affect this material. Example: going from 3 to 5 keeps slots 0 to 2 and adds A3, E03, G3,
     * Theta3 and A4, E04, G4, Theta4 at zero. A negative count throws NegativeArraySizeException.
     */
    public void setNumOsc(int newNumOsc) {
        if (newNumOsc == m_NumOsc)
            return;
        if (newNumOsc != m_NumOsc) {
            Parameter[] newA = new Parameter[newNumOsc];
            Parameter[] newE0 = new Parameter[newNumOsc];
            Parameter[] newG = new Parameter[newNumOsc];
            Parameter[] newTheta = new Parameter[newNumOsc];
            
            if (m_NumOsc < newNumOsc) {
                for (int i=0; i<newNumOsc; i++) {
                    if (i < m_NumOsc) {
                        try {
                            newA[i] = (Parameter)m_A[i].clone();
                            newE0[i] = (Parameter)m_E0[i].clone();
                            newG[i] = (Parameter)m_G[i].clone();
                            newTheta[i] = (Parameter)m_Theta[i].clone();
                        } catch (CloneNotSupportedException e) {}
                    } else {
                        newA[i] = new Parameter("A"+i,0.0);
                        newE0[i] = new Parameter("E0"+i,0.0);
                        newG[i] = new Parameter("G"+i,0.0);
                        newTheta[i] = new Parameter("Theta"+i,0.0);
                    }
                }
            } else {
                for (int i=0; i<newNumOsc; i++) {
                    try {
                        newA[i] = (Parameter)m_A[i].clone();
                        newE0[i] = (Parameter)m_E0[i].clone();
                        newG[i] = (Parameter)m_G[i].clone();
                        newTheta[i] = (Parameter)m_Theta[i].clone();
                    } catch (CloneNotSupportedException e) {}
                }
            }
            
            m_A = new Parameter[newNumOsc];
            m_E0 = new Parameter[newNumOsc];
            m_G = new Parameter[newNumOsc];
            m_Theta = new Parameter[newNumOsc];
            System.arraycopy(newA, 0, m_A, 0, newNumOsc);
            System.arraycopy(newE0, 0, m_E0, 0, newNumOsc);
            System.arraycopy(newG, 0, m_G, 0, newNumOsc);
            System.arraycopy(newTheta, 0, m_Theta, 0, newNumOsc);
            m_NumOsc = newNumOsc;
        }
    }
    
    /**
     * Returns the live internal array for one kind, not a copy, so writes through it change the
     * material; an unknown kind gives null.
     */
    public Parameter[] getParametersArray(int i) {
        Parameter[] param = null;
        switch (i) {
            case A:
                param = m_A;
                break;
            case E:
                param = m_E0;
                break;
            case G:
                param = m_G;
                break;
            case Theta:
                param = m_Theta;
                break;
            default:
                break;
        }
        return param;
    }
    
    /**
     * Decodes an oscillator-major flat index: each oscillator owns four consecutive slots in the
     * order A, E, G, Theta. The loop stops at the first oscillator i with param < 4(i+1) and
     * passes param - 4i as the kind. Example: param 5 stops at i = 1 with kind 1, giving E₁.
     * Negative indices and those at or beyond 4*m_NumOsc give the empty string.
     */
    public String getParameterName(int param) {
        String ret = "";
        for (int i=0; i<m_NumOsc; i++) {
            if (param < ((i+1)<<2)) {
                ret = getParameterName(param-(i<<2), i);
                break;
            }
        }
        return ret;
    }
    
    /**
     * i selects the kind and j the oscillator; an unknown kind returns the empty string.
     */
    public String getParameterName(int i, int j) {
        String ret = "";
        switch (i) {
            case A:
                ret = ParameterANames[j];
                break;
            case E:
                ret = ParameterENames[j];
                break;
            case G:
                ret = ParameterGNames[j];
                break;
            case Theta:
                ret = ParameterTNames[j];
                break;
            default:
                break;
        }
        return ret;
    }
    
    /**
     * Only the oscillator index is range-checked; an unknown kind makes getParametersArray return
     * null, and this then throws NullPointerException.
     */
    public void setParameter(int i, int j, double value) {
        if (j < m_NumOsc) {
            getParametersArray(i)[j].setValue(value);
        }
    }
    
    /**
     * Same oscillator-major decoding as getParameterName(int): param 6 stops at i = 1 with kind 2
     * and sets G of oscillator 1. Indices at or past 4*m_NumOsc are ignored.
     */
    public void setParameter(int param, double value) {
        for (int i=0; i<m_NumOsc; i++) {
            if (param < ((i+1)<<2)) {
                setParameter(param-(i<<2), i, value);
                break;
            }
        }
    }
    
    /**
     * Besides what super.clone copies, this gives the clone its own arrays filled with cloned
     * Parameter objects, so fitting one copy leaves the other untouched.
     */
    public Object clone() throws CloneNotSupportedException {
        HOscillator theClone = (HOscillator) super.clone();
        theClone.m_A = new Parameter[m_A.length];
        theClone.m_E0 = new Parameter[m_E0.length];
        theClone.m_G = new Parameter[m_G.length];
        theClone.m_Theta = new Parameter[m_Theta.length];
        for (int i=0; i<m_NumOsc; i++) {
            theClone.m_A[i] = (Parameter) m_A[i].clone();
            theClone.m_E0[i] = (Parameter) m_E0[i].clone();
            theClone.m_G[i] = (Parameter) m_G[i].clone();
            theClone.m_Theta[i] = (Parameter) m_Theta[i].clone();
        }
        theClone.m_NumOsc = m_NumOsc;
        return theClone;
    }
    
    /**
     * Works in eV whatever the material's unit. E1 is energy + E0 + iG; E2 is energy minus the
     * conjugate of E0 + iG, that is energy - E0 + iG. Example with A = 1, Theta = 0, E0 = 3 and G
     * = 0.1 at 3 eV: amp/E1 = 1/(6 + 0.1i) is about 0.167, while amp/E2 = 1/(0.1i) = -10i, so G is
     * what limits the resonant term near E0.
     */
    protected Complex getOscOC(Wavelength w, Parameter[] A, Parameter[] E, Parameter[] G, Parameter[] Theta) {
        Complex ret = new Complex();
        Complex E1 = new Complex();
        Complex E2 = new Complex();
        Complex amp;
        double energy;
        Complex tmp;
        energy = w.getValue(Wavelength.EV);
        for (int i=0; i<m_NumOsc; i++) {
            //term = A*exp(i*theta)/(E+E0+i*G) + A*exp(i*theta)/(E-E0+i*G)
            tmp = new Complex(0,Theta[i].getValue());
            amp = Complex.multiply(A[i].getValue(), Complex.exp(tmp));
            tmp = Complex.add(energy,new Complex(E[i].getValue(),G[i].getValue()));
            E1 = tmp;
            tmp = Complex.subtract(energy,Complex.conjugate(new Complex(E[i].getValue(),G[i].getValue())));
            E2 = tmp;
            // The first oscillator replaces the initial value instead of being added to it.
            if (i==0) {
                ret = Complex.add(Complex.divide(amp,E1),Complex.divide(amp,E2));
            } else {
                ret = Complex.add(ret,Complex.add(Complex.divide(amp,E1),Complex.divide(amp,E2)));
            }
        }
        ret = Complex.add(ret,1.0);
        return ret;
    }
    
    protected Complex getOscOC(Wavelength w) {
        return getOscOC(w, m_A, m_E0, m_G, m_Theta);
    }
    
    /**
     * Wraps the oscillator sum in an OptCnst tagged DC_O.
     */
    public OptCnst calOC(Wavelength w) {
        return new OptCnst(OptCnst.DC_O, getOscOC(w));
    }
    
    /**
     * Kind-major order: all amplitudes, then all E0, then all G, then all Theta, before the base
     * class appendDisplayedOC receives the list. With two oscillators the list starts A0, A1, E00,
     * E01, G0, G1, Theta0, Theta1.
     */
    protected Collection getAllParameters() {
        Collection ret = new ArrayList(4*m_NumOsc);
        for (int i=0, j=4*m_NumOsc; i<j; i++) {
            if (i < m_NumOsc) {
                ret.add(m_A[i]);
            } else if (i < 2*m_NumOsc) {
                ret.add(m_E0[i-m_NumOsc]);
            } else if (i < 3*m_NumOsc) {
                ret.add(m_G[i-2*m_NumOsc]);
            } else {
                ret.add(m_Theta[i-3*m_NumOsc]);
            }
        }
        super.appendDisplayedOC(ret);
        return ret;
    }
    
    /**
     * Counts only the oscillator parameters, four per oscillator.
     */
    public int getNumParameters() {
        return m_NumOsc<<2;
    }
    
    /**
     * Replaces the Parameter object itself, using the kind-major layout of getAllParameters: with
     * four oscillators, idx 5 goes to m_E0[1]. An idx at or beyond getNumParameters is ignored yet
     * still returns true; a negative idx fails on the array access, is logged and returns false.
     */
    public boolean changeParameter(Parameter parameter, int idx) {
        boolean retVal = true;
        if (idx < getNumParameters()) {
            try {
                if (idx < m_NumOsc) {
                    m_A[idx] = parameter;
                } else if (idx < 2*m_NumOsc) {
                    m_E0[idx-m_NumOsc] = parameter;
                } else if (idx < 3*m_NumOsc) {
                    m_G[idx-2*m_NumOsc] = parameter;
                } else if (idx < 4*m_NumOsc) {
                    m_Theta[idx-3*m_NumOsc] = parameter;
                }
            } catch (Exception e) {
                logger.error("Problem changing parameter", e);
                retVal = false;
            }
        }
        return retVal;
    }
    
    /**
     * idx selects the kind and idx2 the oscillator; the result is null for an unknown kind or an
     * oscillator index past the end.
     */
    public Parameter getParameter(int idx, int idx2) {
        Parameter retVal = null;
        Parameter[] params = getParametersArray(idx);
        if (params != null) {
            if (params.length > idx2) {
                retVal = params[idx2];
            }
        }
        return retVal;
    }
    
    /**
     * Uses the oscillator-major flat index, so idx 4 is A of oscillator 1; indices at or past
     * 4*m_NumOsc return null.
     */
    public Parameter getParameter(int idx) {
        Parameter ret = null;
        for (int i=0; i<m_NumOsc; i++) {
            if (idx < ((i+1)<<2)) {
                ret = getParameter(idx-(i<<2), i);
                break;
            }
        }
        return ret;
    }
    
    /**
     * Enumerates the same list as getAllParameters, including whatever the base class appended.
     */
    public Enumeration parameters() {
        return Collections.enumeration(getAllParameters());
    }
    
    /**
     * Collects only parameters flagged for calculation, in oscillator-major order: A, E0, G and
     * Theta of oscillator 0, then oscillator 1, and so on.
     */
    public ArrayList getCalcParameters() {
        ArrayList params = new ArrayList();
        for (int i=0; i<m_NumOsc; i++) {
            if (m_A[i].isCalculate())
                params.add(m_A[i]);
            if (m_E0[i].isCalculate())
                params.add(m_E0[i]);
            if (m_G[i].isCalculate())
                params.add(m_G[i]);
            if (m_Theta[i].isCalculate())
                params.add(m_Theta[i]);
        }
        return params;
    }
    
    /**
     * Stops at the first flagged parameter; returns false when none is flagged or there are no
     * oscillators.
     */
    public boolean hasCalcParameters() {
        for (int i=0; i<m_NumOsc; i++) {
            if (m_A[i].isCalculate())
                return true;
            if (m_E0[i].isCalculate())
                return true;
            if (m_G[i].isCalculate())
                return true;
            if (m_Theta[i].isCalculate())
                return true;
        }
        return false;
    }
    
    public boolean isDielectric() { return false; }
    
    /**
     * Builds an HOAnisotropic from this material and sets its type.
     */
    public AnisotropicMaterial toAnisotropic(int type) {
        HOAnisotropic aniso = new HOAnisotropic(this);
        aniso.setType(type);
        return aniso;
    }
    
    /**
     * paramNames and paramErrors are parallel arrays. Each name is compared with the internal
     * names A<i>, E0<i>, G<i> and Theta<i>, and each match passes ret, that Parameter, its error
     * and the shared optical constants to the base getPropagatedError. Unmatched names are
     * skipped. The optical constants are computed once at wl. With no parameter flagged for
     * calculation, the result stays {0, 0}.
     */
    public double[] getAggregateError(String[] paramNames, double[] paramErrors, Wavelength wl, int errorType) {
        double[] ret = {0,0};
        if (!hasCalcParameters()) {
            return ret;
        }
        int n = paramNames.length;
        OptCnst oc = calOC(wl);
        for (int i=0; i<n; i++) {
            for (int j=0; j<m_NumOsc; j++) {
                if (paramNames[i].equals(m_A[j].getName())) {
                    super.getPropagatedError(ret, m_A[j], paramErrors[i], errorType, wl, oc);
                } else if (paramNames[i].equals(m_E0[j].getName())) {
                    super.getPropagatedError(ret, m_E0[j], paramErrors[i], errorType, wl, oc);
                } else if (paramNames[i].equals(m_G[j].getName())) {
                    super.getPropagatedError(ret, m_G[j], paramErrors[i], errorType, wl, oc);
                } else if (paramNames[i].equals(m_Theta[j].getName())) {
                    super.getPropagatedError(ret, m_Theta[j], paramErrors[i], errorType, wl, oc);
                }
            }
        }
        return ret;
    }
    
    /**
     * After the base fields, writes numOsc first and then one name=value pair per parameter;
     * importText needs numOsc to resize before it reads the values.
     */
    public void exportText(StringBuffer buf) {
        super.exportText(buf);
        buf.append("numOsc");
        buf.append('=');
        buf.append(String.valueOf(m_NumOsc));
        buf.append(Constants.SEPARATOR);
        for (int i=0; i<m_NumOsc; i++) {
            buf.append(m_A[i].getStrippedName());
            buf.append('=');
            buf.append(m_A[i].getDisplayValue());
            buf.append(Constants.SEPARATOR);
            buf.append(m_E0[i].getStrippedName());
            buf.append('=');
            buf.append(m_E0[i].getDisplayValue());
            buf.append(Constants.SEPARATOR);
            buf.append(m_G[i].getStrippedName());
            buf.append('=');
            buf.append(m_G[i].getDisplayValue());
            buf.append(Constants.SEPARATOR);
            buf.append(m_Theta[i].getStrippedName());
            buf.append('=');
            buf.append(m_Theta[i].getDisplayValue());
            buf.append(Constants.SEPARATOR);
        }
    }
    
    /**
     * setNumOsc must run before the loop so the arrays cover every exported oscillator and new
     * slots carry the names used as keys. A missing numOsc makes parseInt throw. Any exception is
     * logged and turns the result into false, and values set before the failure stay set.
     */
    public boolean importText(Properties p) {
        boolean retVal = true;
        try {
            super.importText(p);
            setNumOsc(Integer.parseInt(p.getProperty("numOsc")));
            for (int i=0; i<m_NumOsc; i++) {
                m_A[i].setValue(UtilsLeo.stringToDouble(p.getProperty(m_A[i].getStrippedName())));
                m_E0[i].setValue(UtilsLeo.stringToDouble(p.getProperty(m_E0[i].getStrippedName())));
                m_G[i].setValue(UtilsLeo.stringToDouble(p.getProperty(m_G[i].getStrippedName())));
                m_Theta[i].setValue(UtilsLeo.stringToDouble(p.getProperty(m_Theta[i].getStrippedName())));
            }
        } catch (Exception e) {
            retVal = false;
            logger.error("Problem import text data for HOscillator material",e);
        }
        return retVal;
    }
    
    /**
     * Adds a numOsc element, then one oscillator element per oscillator holding the XML of its
     * four Parameters, which importXML reads back.
     */
    public Element exportXML() {
        Element element = super.exportXML();
        Element child;
        Element subchild;
        child = new Element("numOsc");
        child.setText(String.valueOf(m_NumOsc));
        element.addContent(child);
        for (int i=0; i<m_NumOsc; i++) {
            child = new Element("oscillator");
            subchild = m_A[i].exportXML();
            child.addContent(subchild);
            subchild = m_E0[i].exportXML();
            child.addContent(subchild);
            subchild = m_G[i].exportXML();
            child.addContent(subchild);
            subchild = m_Theta[i].exportXML();
            child.addContent(subchild);
            element.addContent(child);
        }
        return element;
    }
    
    /**
     * Resizes from numOsc first. It then reads the first four parameter children of each
     * oscillator element and routes each one by its name child, so their order inside an
     * oscillator does not matter. With no oscillator elements, the resized values are kept and the
     * base result is returned. Fewer oscillator or parameter elements than expected throw, are
     * caught, and give false.
     */
    public boolean importXML(Element element) {
        boolean retVal = super.importXML(element);
        try {
            int numOsc = Integer.parseInt(element.getChildTextTrim("numOsc"));
            setNumOsc(numOsc);
            List oscChilds = element.getChildren("oscillator");
            if (oscChilds != null) {
                if (oscChilds.isEmpty()) {
                    return retVal;
                }
                Element child;
                List grandChilds;
                String name;
                Element grand;
                for (int i=0; i<numOsc; i++) {
                    child = (Element) oscChilds.get(i);
                    grandChilds = child.getChildren("parameter");
                    for (int j=0; j<4; j++) {
                        grand = (Element) grandChilds.get(j);
                        name = grand.getChildTextTrim("name");
                        if (name.equals(m_A[i].getName())) {
                            m_A[i].importXML(grand);
                        } else if (name.equals(m_E0[i].getName())) {
                            m_E0[i].importXML(grand);
                        } else if (name.equals(m_G[i].getName())) {
                            m_G[i].importXML(grand);
                        } else if (name.equals(m_Theta[i].getName())) {
                            m_Theta[i].importXML(grand);
                        }
                    }
                }
            }
        } catch (Exception e) {
            retVal = false;
            logger.error("Problem importing...",e);
        }
        return retVal;
    }
    
    /**
     * Main for testing
     */
    public static void main(String[] args) {
        
        Handler h = Handler.instance();
        h.configureLog();
        
        HOscillator h1 = new HOscillator();
        // The default material has four oscillators, so flat index 5 decodes to oscillator 1, kind
        // E, and prints E₁.
        System.out.println("Name= "+h1.getParameterName(5));
    }
}
