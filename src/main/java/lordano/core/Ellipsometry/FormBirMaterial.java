package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;
import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.MathException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * This class combines two materials into one form birefrigent material
 * 
 */
public class FormBirMaterial extends EMABase implements AnisotropicMaterial
{
    /**
     * The Newton iteration stops once both step components are no larger than this value.
     */
    static final double TOLERANCE = Math.pow(10.0,-8.0); // Tollerance for the Root Finder method, decrease for higher precession 
    /**
     * The Newton iteration gives up after this many steps, as when it leaves the bounds.
     */
    static final int MAX_ITERATIONS = 200;
    /**
     * This is a relative finite difference step, scaled by the size of the coordinate in
     * calcFuncDeriv.
     */
    static final double DERIV_STEP = Math.pow(10.0,-5.0); // Parameter showing the scale of calculation for deriviative. 
    private static Category LOG = Category.getInstance(FormBirMaterial.class.getName());
    public static final int PITCH = 0;
    public static final int VF = 1; 
    protected Parameter m_pitch;
    private transient HashMap oCache = new HashMap();
    /**
     * The calculator reads this material's pitch and fill fraction. Being transient, this field
     * and the cache are rebuilt by readObject after deserialization.
     */
    private transient OCCalculator ocCalculator = new OCCalculator();
    private transient double lastPitch, lastVf;
    private static final long serialVersionUID = 7345474445684952203L;
    
    public FormBirMaterial ()
    {
        super(2,3);
        m_pitch = new Parameter("Pitch", 50.0);
        m_pitch.setSignDigit(2);
        lastPitch = m_pitch.getValue();
        // Fill fraction of constituent 0 in percent; together with pitch it decides whether cached
        // results are still valid.
        lastVf = getFv(0).getValue();
        // set default constituent materials
        setConstituent(0, (Material)DbManager.instance().getItem(Material.class.getSimpleName(), "Si.mat"));
        setFv(0, 50.0);
        setConstituent(1, (Material)DbManager.instance().getItem(Material.class.getSimpleName(), "Void.mat"));
        setFv(1, 50.0);
    }
    /**
     * 
     * @param pitch double value, Pitch for the multylayer
     */
    public FormBirMaterial (double pitch)
    {
        this();
        setPitch(pitch);
        lastPitch = pitch;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        oCache = new HashMap();
        ocCalculator = new OCCalculator();
    }
    
    //getters and setters for most important parameters
    public int getType()
    {
        return 1;
    }    
    public void setType(int type)
    {}    
    public String getMaterialType() 
    {
        return "Form Birefrigent";
    }
    public ImageIcon getFormulaImage()
    {
        return null;
    }
    /**
     * 
     * @param pitch double value, Pitch for the multylayer
     */
    public void setPitch(double pitch)
    {
        m_pitch.setValue(pitch);
    }
    
    /** Getter for property pitch.
     * @return Pitch parameter or period of multi layer
     *
     */
    public Parameter getPitch()
    {
        return m_pitch;
    }

    /**
     * Optical cnstants for Form Birefrigent material
     * @param wavelength Wavelength for calculation
     * @return OptCnst value
     */
    public OptCnst calOC(Wavelength wavelength)
    {
        // Only the ordinary index is returned; calcAnisOC gives both the ordinary and
        // extraordinary indexes.
        return calcAnisOC(wavelength)[0];
    }
    
    /**
     * Optical cnstants for Form Birefrigent material
     * @param wavelength Wavelength for calculation
     * @return OptCnst value
     */
    public OptCnst[] calcAnisOC(Wavelength wavelength)
    {
        OptCnst[] optCnsts = ocCalculator.calcOptCnsts(wavelength);
        return optCnsts;
    }
    
    public Enumeration parameters()
    {
        
        Enumeration en = super.parameters();
        Vector paramVec = new Vector();
        while (en.hasMoreElements())
        {
            paramVec.add(en.nextElement());
        }
        paramVec.add(m_pitch);
        return paramVec.elements();
    }
    
    public int getNumParameters()
    {
        return super.getNumParameters() + 1;
    }
       
    public boolean changeParameter(Parameter param, int numParam)
    {
        // Indexes past the base parameters replace the pitch object itself; any other index is
        // silently ignored, yet true is always returned.
        if (numParam < super.getNumParameters())
            super.changeParameter(param, numParam);
        else if (numParam < getNumParameters())
            m_pitch = param;
        return true;
    }
    
    public ArrayList getCalcParameters()
    {
        ArrayList calcParam =  super.getCalcParameters();
        if (m_pitch.isCalculate())
            calcParam.add(m_pitch);
        return calcParam;
    }
    
    public boolean hasCalcParameters()
    {
        if ((super.hasCalcParameters() == false) &&
            m_pitch.isCalculate() == false)
            return false;
        else
            return true;
    }
    
    public void exportText(StringBuffer text)
    {
        super.exportText(text);
        text.append(m_pitch.getName());
        text.append('=');
        text.append(m_pitch.getDisplayValue());
        text.append(Constants.SEPARATOR);
    }
    
    public boolean importText(Properties props)
    {
        boolean success = true;
        try
        {
            super.importText(props);
            // A missing pitch property gives null to the converter; any exception turns into a
            // false return after the base import has already run.
            m_pitch.setValue(UtilsLeo.stringToDouble(props.getProperty(m_pitch.getName())));
        }
        catch (Exception ex)
        {
            success = false;
            LOG.error("Problem import text data for FormBirefrigent  material", ex);
        }
        return success;
    }

    //
    // XML import and export methods
    //
    public Element exportXML()
    {
        // exports the pitch parameter in addition to the base data
        Element elem = super.exportXML();
        elem.addContent(m_pitch.exportXML());
        return elem;
    }

    public boolean importXML(Element elem)
    {
        boolean ok = super.importXML(elem);
        try
        {
            List paramElemList = elem.getChildren("parameter");
            // A missing parameter list marks the import as failed even though the base data may
            // already be loaded; a pitch with no matching name is left unchanged.
            if (paramElemList == null || paramElemList.isEmpty())
                ok = false;
            else
            {
                Iterator iter = paramElemList.iterator();
                while (iter.hasNext())
                {
                    Element paramElem = (Element)iter.next();
                    // A parameter element without a name child throws here and is reported as
                    // failure through the catch block.
                    if (paramElem.getChildTextTrim("name").equals(m_pitch.getName()))
                    {
                        m_pitch.importXML(paramElem);
                        break;
                    }
                }
            }
        }
        catch(Exception e)
        {
            ok = false;
        }
        return ok;
    }

    public static void main(String[] args)
    {
        Handler.instance().configureLog();
        LOG.info("Started test");
        FormBirMaterial multiLayer = new FormBirMaterial(50);
        FormBirMaterial test = multiLayer;
        FormBirMaterial Tested = multiLayer;
        OCCalculator calc = multiLayer.ocCalculator;
        NoDispRI mat1 = new NoDispRI(1,0,0);
        NoDispRI mat2 = new NoDispRI(3.5,0,0);
        test.setConstituent(0, mat1);
        Tested.setConstituent(1, mat2);
        test.setFv(0, 50.0);
        Tested.setFv(1, 50.0);
        OptCnst[] result = calc.calcOptCnsts(new Wavelength(Wavelength.NM, 1500.0));
        LOG.info("Opt. constants: NO= "+result[0].getValue1(3)+" i "+result[0].getValue2(3));
        LOG.info("Opt. constants: NE= "+result[1].getValue1(3)+" i "+result[1].getValue2(3));
    }

    public String getDisplayValue(int paramType, int arg1, int arg2)
    {
        if (paramType == PITCH)
            return m_pitch.getDisplayValue();
        else
            return super.getDisplayValue(paramType, arg1);
    }

    public String getParameterName(int paramType, int arg1, int arg2)
    {
        if (paramType == PITCH)
            return "Pitch";
        else
            return super.getParameterName(paramType, arg2);    
    }

    public Parameter getParameter(int paramType, int arg1, int arg2)
    {
        // For any other type, arg1 selects the fill fraction parameter.
        if (paramType == PITCH)
            return m_pitch;
        else
            return super.getFv(arg1);
    }
    
    public class OCCalculator implements Serializable
    {
        // parameters
        private static final long serialVersionUID = -6381192462331520289L;
        Complex one = new Complex(1.0, 0.0);
        Complex one_i = new Complex(0.0, 1.0);
        /**
         * vf is the second constituent's fill fraction, given in percent and scaled to 0..1; it is
         * refreshed only in getFirstOrder, so getSecondOrder and calcFuncValue depend on
         * getFirstOrder having run first.
         */
        double vf= getFv(1).getValue()/100;
        
        /**
         * This function calculates SECOND order effective r.i. and birefringence.
         * The second order correction grows with the square of
         * (PI * pitch / wavelength * vf * (1 - vf)).
         * They are ordinary and extraordinary refraction indexes
         * n0 and ne.
         * @param riRefs Refraction index of the reference material.
         * @param wavelength  Wavelength of the light
         * @param formF the first order approximation
         * @return set of second order n0 and ne
         */
        public OptCnst[] getSecondOrder(OptCnst[] riRefs, double wavelength, OptCnst[] formF)
        {
            OptCnst[] resultSO = new OptCnst[2];
            LOG.debug("First Order approx.: NO= "+formF[0].getValue1(3)+" i"+formF[0].getValue2(3));
            LOG.debug("First Order approx.: NE= "+formF[1].getValue1(3)+" i"+formF[1].getValue2(3));
            // calculating coeficient for second order expantion
            double coef1 = Math.PI*m_pitch.getValue()/wavelength;
            double coef = (vf * (1.0 - vf));
            double coef2 = (coef1 * coef) * (coef1 * coef);
            double coefficient = coef2 / 3.0 ;
            // The ordinary correction is the coefficient times (n2-n1)^2, added to the first order
            // ordinary value.
            Complex temp = Complex.subtract(riRefs[1], riRefs[0]);
            temp.multiply(temp);
            temp.multiply(coefficient);
            temp.add(formF[0]);
            resultSO[0] = new OptCnst();
            resultSO[0].setValue(0, temp.re, temp.im);
            // calculating birefringence coefficient
            Complex diff = Complex.subtract(riRefs[0], riRefs[1]);
            // Dividing by both constituents needs both to be nonzero.
            diff.divide(riRefs[0]);
            diff.divide(riRefs[1]);
            diff.multiply(diff);
            diff.multiply(coefficient);
            diff.multiply(formF[0]);
            diff.multiply(Complex.pow(formF[1], 3.0));
            diff.add(formF[1]);
            resultSO[1] = new OptCnst();
            resultSO[1].setValue(0, diff.re, diff.im);
            return resultSO;
        }

        /** We use the first order approximation as a starting point for Newton method.  
        * In this approximation we consider n0 and ne only with 2 component materials. 
        * n0 is the volume weighted average of the constituents, ne the weighted harmonic mean.
        * vf is the filling factor of the second constituent. 
        * @param optConsts The data on the optical constants of reference materials
        * @return  result1stO[0], [1] n0 and ne approximations of the first order
        */
        public OptCnst[] getFirstOrder( OptCnst[] optConsts)
        {
            // For example, a fill of 50 percent gives vf 0.5.
            vf= getFv(1).getValue()/100;
            OptCnst[] result1stO = new OptCnst[2];
            result1stO[0] = new OptCnst();
            result1stO[1] = new OptCnst();
            // Set the constants for easy reading
            OptCnst ro = optConsts[0];
            OptCnst re = optConsts[1];
            // Ordinary estimate: (1-vf)*n1 + vf*n2; for 1 and 3.5 at vf 0.5 this gives 2.25.
            Complex temp = Complex.multiply(ro,(1-vf));
            temp.add(Complex.multiply(re,vf));
            result1stO[0].setValue(0, temp.re, temp.im);
            // Extraordinary estimate: n1*n2 / ((1-vf)*n2 + vf*n1); for 1 and 3.5 at vf 0.5 this
            // gives 3.5/2.25, about 1.556. Equal zero constants make the denominator zero.
            Complex diff = Complex.multiply(ro,re);
            diff.divide(Complex.multiply(re,1-vf).add(Complex.multiply(ro,vf)));
            
            result1stO[1].setValue(0, diff.re, diff.im);
            return result1stO;
        }

        /**
         * This function will make the calculation of the function to find the root.
         * For each constituent the value sqrt(n_i - n) * tan(fraction * PI * pitch / wavelength * sqrt(n_i - n))
         * is computed and the two terms are summed; for the extraordinary ray
         * each term is first divided by the constituent's optical constant.
         * @param ray 0 for the ordinary ray, otherwise extraordinary
         * @param riRefs Optical constants of the constituents
         * @param riRand Trial RI
         * @param wavelength wavelength
         * @return value of the function at riRand
         */
        public Complex calcFuncValue(int ray, OptCnst[] riRefs, OptCnst riRand, double wavelength)
        {
            Complex value,temp,temp1;
            Complex[] dif_i = new Complex[2];
            Complex leftSide, rightSide;
            
            // The pitch and the wavelength must be in the same length unit, because only their
            // ratio enters the formula.
            double coefficient = Math.PI*m_pitch.getValue()/wavelength;
            // The complex square root of (n_i - n) sets the branch of the root and so the sign
            // inside tan.
            dif_i[0] = Complex.sqrt(Complex.subtract(riRefs[0], riRand));
            LOG.debug("dif_1= "+dif_i[0].toString());
            dif_i[1] = Complex.sqrt(Complex.subtract(riRefs[1], riRand));
            // The first constituent takes the fraction (1 - vf) and the second takes vf, matching
            // the weights used in getFirstOrder.
            temp = Complex.multiply((1 - vf),dif_i[0]);
            temp.multiply(coefficient);
            LOG.debug("temp= "+temp.toString());
            leftSide = Complex.tan(temp);
            leftSide.multiply(dif_i[0]);
            LOG.debug("Left side= "+leftSide.re+" i"+leftSide.im);
            temp1 = Complex.multiply(vf,dif_i[1]);
            temp1.multiply(coefficient);
            LOG.debug("temp1= "+temp1.toString());
            rightSide = Complex.tan(temp1);
            rightSide.multiply(dif_i[1]);
            if (ray ==  0)
            {
                leftSide.add(rightSide);
                value = leftSide;
            }
            else
            {
                leftSide.divide(riRefs[0]);
                LOG.debug("Left side(extraordinary)= "+leftSide.re+" i"+leftSide.im);
                rightSide.divide(riRefs[1]);
                leftSide.add(rightSide);
                LOG.debug("Func Diff Value (E)= "+leftSide.re+" i"+leftSide.im);
                value = leftSide;
            }
            
            return value;
        }

        // Scans from maxRi downwards towards secondOrderApprox for a sign change of the function,
        // narrowing the real part recursively until the bracket is smaller than 0.1
        private double[] findRootBracket(int ray, boolean re, OptCnst[] riRefs, double wavelength, 
            OptCnst secondOrderApprox, OptCnst maxRi)
        {
            double[] bracket = new double[2];
            int numFunComp;
            Complex[] functionValue;
            if (re == true)
            {
                double prevCoor = maxRi.re;
                // Roughly one sample per 0.1 of real index between the bounds, with at least 15
                // samples; for example, a span of 2.5 gives 25 steps of 0.1 each.
                numFunComp = (int)((maxRi.re - secondOrderApprox.re) / 0.1);
                if (numFunComp < 15) numFunComp = 15;
                functionValue = new Complex[numFunComp];
                double step = (maxRi.re - secondOrderApprox.re)/numFunComp;
                functionValue[0] = calcFuncValue(ray,riRefs,maxRi,wavelength);
                OptCnst test = new OptCnst(maxRi);
                for (int i = 1; i < numFunComp; i++) 
                {
                    prevCoor = test.re;
                    test.re -= step;
                    functionValue[i] = calcFuncValue(ray,riRefs,test,wavelength);
                    // The scan stops at a sign change of the real part or as soon as the real part
                    // starts to decrease, and it moves downward from maxRi.
                    if ((functionValue[i].re*functionValue[i-1].re < 0)||(functionValue[i].re < functionValue[i-1].re))
                        break;
                }
                // A bracket narrower than 0.1 is returned as it is; otherwise the scan repeats
                // between the last two points, and maxRi is changed in place.
                if (prevCoor - test.re < 0.1)
                {
                    bracket[0] = test.re;
                    bracket[1] = prevCoor;
                }
                else
                {
                    maxRi.re = prevCoor;
                    bracket = findRootBracket(ray, true, riRefs, wavelength, test, maxRi);
                }
            }
            else
            {
                
                double prevCoor = maxRi.im;
                numFunComp = (int)((maxRi.im - secondOrderApprox.im) / 0.1);
                if (numFunComp < 15) numFunComp = 15;
                functionValue = new Complex[numFunComp];
                double step = (maxRi.im - secondOrderApprox.im)/numFunComp;
                functionValue[0] = calcFuncValue(ray,riRefs,maxRi,wavelength);
                OptCnst test = new OptCnst(maxRi);
                for (int i = 1; i < numFunComp; i++) 
                {
                    prevCoor = test.im;
                    test.im -= step;
                    functionValue[i] = calcFuncValue(ray,riRefs,test,wavelength);
                    // The imaginary scan only looks for a sign change and does not recurse, so its
                    // bracket width is one step.
                    if (functionValue[i].im*functionValue[i-1].im < 0)
                        break;
                }
                bracket[0] = test.im;
                bracket[1] = prevCoor;
                
            }
            return bracket;
        }

        /** Calculation the function derivartive. 
        * This is used to find the root of the function by NEWTON method
        * The f'(x) is a Jacobian matrix, computed by finite differences
        * @param ray 0 for the ordinary ray, otherwise extraordinary
        * @param riRefs Optical constants of the constituents
        * @param riRand Trial RI
        * @param wavelength wavelength
        * @param value receives the function value at riRand
        * @return  matrix of 2d Jacobian 
        */
        public double[][] calcFuncDeriv(int ray, OptCnst[] riRefs, OptCnst riRand, double wavelength, Complex value)
        {
            Complex diff1, diff2, dif1;
            double[][] value2d = new double[2][2];
            diff1 = calcFuncValue(ray, riRefs, riRand, wavelength);
            value.re = diff1.re;
            value.im = diff1.im;
            diff2 = new Complex(diff1);
            OptCnst deltRand = new OptCnst();
            double h;
                // The finite difference step is relative to the coordinate with a floor of 0.01;
                // for example, for re 3.5 the step is 3.5e-5, and for re 0 it is 1e-7.
                h = DERIV_STEP*Math.max(Math.abs(riRand.re), 0.01);
                LOG.debug("HH= "+h);
                deltRand.re = riRand.re + h;
                deltRand.im = riRand.im;
                dif1 = calcFuncValue(ray, riRefs, deltRand, wavelength);
                // The forward difference is computed as f(x) - f(x+h), so the Jacobian is negated;
                // findLUCorrection then solves J d = f, and adding d gives the usual Newton step x
                // - f/f'.
                diff1.subtract(dif1);
                LOG.debug("difference RE= "+diff1.re+" i"+diff1.im);
                diff1.divide(h);
                // Rows hold the real and imaginary parts of f and columns the derivative along re
                // and im, which makes a real 2x2 Jacobian for one complex unknown.
                value2d[0][0] = diff1.re;
                value2d[1][0] = diff1.im;
                h = DERIV_STEP*Math.max(Math.abs(riRand.im), 0.01);
                LOG.debug("HH= "+h);
                deltRand.re = riRand.re;
                deltRand.im = riRand.im + h;
                dif1 = calcFuncValue(ray, riRefs, deltRand, wavelength);
                diff2.subtract(dif1);
                LOG.debug("difference im= "+diff2.re+" i"+diff2.im);
                diff2.divide(h);
                value2d[0][1] = diff2.re;
                value2d[1][1] = diff2.im;
            return value2d;
        }

        /**
         * This function helps us to calculate the correction for NEWTON method and LU matrix
         * @param ray 0 for the ordinary ray, otherwise extraordinary
         * @param riRefs Optical constants of the constituents
         * @param riRand Trial RI
         * @param wavelength wavelength
         * @return correction for the real and imaginary part
         */
        public double[] findLUCorrection(int ray, OptCnst[] riRefs, OptCnst riRand, double wavelength)
        {
            Complex dif1 = new Complex();
            double[][] jacobian = calcFuncDeriv(ray, riRefs, riRand, wavelength, dif1);
            DoubleLU functionLu = new DoubleLU(jacobian);
            double[] riRandCor = new double[2];
            riRandCor[0] = dif1.re;
            riRandCor[1] = dif1.im;
            // solve can throw MathException for a singular Jacobian; refineRoot catches it and
            // reports failure.
            double[] corection = functionLu.solve(riRandCor);
            return corection;
        }

        // Newton iteration inside the bounds riRefs; returns false if the root leaves them
        private boolean refineRoot(int ray, double[] correction, OptCnst[] riRefs, OptCnst riRandMin, OptCnst[] riRefIn,
            double wavelength)
        {
            boolean ok = true;
            double[] riRandCor;
            boolean inquire = true;
            // A start outside the bounds is moved to their midpoint; the imaginary test compares
            // magnitudes, while the midpoint uses signed values.
            if (riRandMin.re < riRefs[0].re || riRandMin.re > riRefs[1].re)
                riRandMin.re = (riRefs[0].re + riRefs[1].re)/2;
            if (Math.abs(riRandMin.im) < Math.abs(riRefs[0].im) || Math.abs(riRandMin.im) > Math.abs(riRefs[1].im))
                riRandMin.im = (riRefs[0].im + riRefs[1].im)/2;
            // The loop stops when both the real and imaginary Newton steps fall to TOLERANCE or
            // less; leaving the bounds, an LU failure or more than MAX_ITERATIONS steps (steps
            // that oscillate or stall above TOLERANCE) end it early.
            int iterations = 0;
            while ((Math.abs(correction[0]) > TOLERANCE) || (Math.abs(correction[1]) > TOLERANCE))
            {
                if (++iterations > MAX_ITERATIONS)
                {
                    ok = false;
                    break;
                }
                // The first pass only computes a correction at the start point, because the
                // incoming correction is a placeholder and not a real Newton step.
                if (inquire == false)
                {
                    riRandMin.re += correction[0];
                    riRandMin.im += correction[1];
                }
                else
                    inquire = false;
                try 
                {
                    // The function is evaluated with the constituent constants riRefIn, while
                    // riRefs here are only the search bounds.
                    riRandCor = findLUCorrection(ray, riRefIn, riRandMin, wavelength);
                    correction = riRandCor;
                    // The bounds are checked after the step has been applied, so the returned
                    // point may already lie outside them when false is returned; the caller's
                    // riRandMin is changed in place.
                    if (riRandMin.re < riRefs[0].re || riRandMin.re > riRefs[1].re || Math.abs(riRandMin.im) < Math.abs(riRefs[0].im) || Math.abs(riRandMin.im) > Math.abs(riRefs[1].im))
                    {
                        ok = false;
                        break;
                    }
                    LOG.debug("Correction_"+"O= "+riRandCor[0] +" i"+riRandCor[1]);
                }
                catch (MathException ex)
                {
                    LOG.error("Exception in LU Decomposition", ex);
                    return false;
                }
            }
            LOG.debug("Ordinary No= "+riRandMin.toString()+"correction "+correction[0]+"i "+correction[1]);
            return ok;
        }

        /** 
        * This is main method for calculation the OC for Form Birefringent material.
        * The material has filling factor, vf, and the period of the layers, pitch. 
        * The first and second order approximations are calculated and then refined by NEWTON method
        * for the ordinary and extraordinary ray. Results are cached per wavelength
        * as long as pitch and filling factor stay unchanged.
        * @param wavelength Wavelength for calculation
        * @return result[0], [1] n0 and ne
        */
        final OptCnst[] calcOptCnsts(Wavelength wavelength)
        {
            if (wavelength.getValue(1) == 600)
            	System.out.println("breakpoint");
            // The cache is valid only while pitch and the first constituent's fill fraction match
            // the values seen at the last computation; any change to either clears the whole
            // cache, so results for every wavelength are recomputed after a parameter edit.
            if (lastPitch == m_pitch.getValue() && lastVf == getFv(0).getValue() )
            {
                // Results are keyed by the wavelength value turned into a string, so two
                // wavelengths that print the same share one entry; the cached array itself is
                // returned, so a caller that changes it changes the cache too.
                OptCnst[] result = (OptCnst[])oCache.get(String.valueOf((wavelength.getValue(1))));
                if (result != null)
                    return result;
            }
            else
            {
                oCache.clear();
                lastPitch = m_pitch.getValue();
                lastVf = getFv(0).getValue();
            }
            OptCnst[] riRefs = new OptCnst[2]; 
            riRefs[0] = getConstituent(0).calOC(wavelength);
            riRefs[1] = getConstituent(1).calOC(wavelength);
            OptCnst[] firstOrder = getFirstOrder(riRefs);// calculation first order approximation
            OptCnst[] secondOrder = getSecondOrder(riRefs, wavelength.getValue(1), firstOrder);
            LOG.debug("Second Order approx.: NO= "+secondOrder[0].getValue1(3)+" i"+secondOrder[0].getValue2(3));
            LOG.debug("Second Order approx.: NE= "+secondOrder[1].getValue1(3)+" i"+secondOrder[1].getValue2(3));
            // If the second order ordinary index overshoots the largest constituent real part, it
            // is pulled back to the midpoint between itself and that maximum, keeping the Newton
            // start inside the search range.
            if (secondOrder[0].re > Math.max(riRefs[0].re, riRefs[1].re))
            // sometimes second approx goes beyond from allowed borders indexes of the material
            secondOrder[0].add(Math.max(riRefs[0].re, riRefs[1].re)).divide(2.0);
            OptCnst[] riToFind = new OptCnst[2];
            riToFind[0] = new OptCnst(firstOrder[0]);
    // this value have BY definition the biggest real part
            if (Math.max(riRefs[0].re, riRefs[1].re) == riRefs[0].re)
                riToFind[1] = new OptCnst(riRefs[0]);
            else
                riToFind[1] = new OptCnst(riRefs[1]);
             // first assumption
            double[] correction = new double[2];
            // A nonzero starting correction, above TOLERANCE, makes refineRoot enter its loop and
            // compute at least one Newton step.
            Arrays.fill(correction, 0.01);
            double wavelengthVal = wavelength.getValue(1);
            boolean found = refineRoot(0, correction, riToFind, secondOrder[0], riRefs, wavelengthVal);
            // When Newton leaves the bounds, a bracketing scan from the upper bound downward
            // supplies a new start, and the imaginary part is scanned only when the estimate has
            // one.
            if (found == false)
            {
                double[] root = findRootBracket(0, true, riRefs, wavelengthVal, riToFind[0], riToFind[1]);
                secondOrder[0].re = root[1];
                if (secondOrder[0].im != 0)
                {
                    root = findRootBracket(0, false, riRefs, wavelengthVal, riToFind[0], riToFind[1]);
                    secondOrder[0].im = root[1];
                }
                // second assumption, starting from the bracketed root
                found = refineRoot(0, correction, riToFind, secondOrder[0], riRefs, wavelengthVal);
            }
        // Now we have to find correct extraordinary no for second approx
            Arrays.fill(correction, 0.01);
            // The extraordinary search starts from the second order extraordinary estimate as the
            // lower bound; correction is reset because refineRoot may have left it below
            // tolerance.
            riToFind[0] = new OptCnst(secondOrder[1]);
            if (Math.max(riRefs[0].re, riRefs[1].re) == riRefs[0].re)
                riToFind[1] = new OptCnst(riRefs[0]);
            else
                riToFind[1] = new OptCnst(riRefs[1]);
            found = refineRoot(1, correction, riToFind, secondOrder[1], riRefs, wavelengthVal);
            if (found == false)
            {
                double[] root = findRootBracket(1, true, riRefs, wavelengthVal, riToFind[0], riToFind[1]);
                secondOrder[1].re = root[1];
                if (secondOrder[1].im != 0)
                {
                    root = findRootBracket(1, false, riRefs, wavelengthVal, riToFind[0], riToFind[1]);
                    secondOrder[1].im = root[1];
                }
                // second assumption, starting from the bracketed root
                found = refineRoot(1, correction, riToFind, secondOrder[1], riRefs, wavelengthVal);
            }
            // The stored key is built from the same double as the lookup key, keeping put and get
            // consistent; the result is stored even when refinement did not converge inside the
            // bounds.
            oCache.put(String.valueOf(wavelengthVal), secondOrder);
            return secondOrder;
        }

        
    }
}
