/*
 * Models a material whose refractive index follows the Cauchy form n = N0 + N2/λ² + N4/λ⁴
 * separately along one, two or three axes. The coefficients are kept in three parallel Parameter
 * arrays indexed by axis slot. Slot 0 of each array is the inherited m_N0, m_N2 or m_N4, so work
 * passed to the base class covers the first axis, and the listing, counting, change and calc-flag
 * overrides add slots 1 to m_type on top of the base results. initCauchy rebuilds the arrays from
 * m_type, which is why setType saves and restores existing slots around it. calcAnisOC evaluates
 * every axis at one wavelength with zero extinction.
 */
package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;

/**
 * CauchyAnisotropic defines a dispersion model for anisotropic materials using
 * the Cauchy's approximation, that is:
 *
 * n(wavelength) = A+B/wavelength^2+C/wavelength^4+...
 *
 *
 */
public class CauchyAnisotropic extends Cauchy implements Cloneable, AnisotropicMaterial {
    
private static Category log = Category.getInstance(CauchyAnisotropic.class.getName());

    private static final long serialVersionUID = -3315822186876509713L;
    /**
     * Per-axis N0 coefficients, length m_type + 1 for types 0 to 2; slot 0 is the same object as
     * the inherited m_N0. m_N2_A and m_N4_A share this layout for the 1/λ² and 1/λ⁴ terms.
     */
    protected Parameter[] m_N0_A;
    protected Parameter[] m_N2_A;
    protected Parameter[] m_N4_A;
    /**
     * Axis layout: 1 gives two axes named o and e, 2 gives three named x, y and z, and 0 or any
     * other value gives a single axis named o.
     */
    protected int m_type;

    public CauchyAnisotropic(int type) {
        m_type = type;
        initCauchy();
    }

    public CauchyAnisotropic(int type,
            int unit,
            double abb_A[], double abb_B[], double abb_C[]
        ) {
        this(type);
        setUnit(unit);
        // Value i of each array goes to axis slot i (ids 1, 2, 3 select N0, N2, N4), so abb_A may
        // hold at most type + 1 values and abb_B and abb_C at least as many; for type 1, abb_A =
        // {1.5, 1.6} sets N0_o = 1.5 and N0_e = 1.6.
        for (int i = 0; i < abb_A.length; i++) {
            setParameter(1, i, abb_A[i]);
            setParameter(2, i, abb_B[i]);
            setParameter(3, i, abb_C[i]);
        }
    }


    /**
     * The superclass copies the base coefficients; the anisotropic type is kept only when base is
     * itself a CauchyAnisotropic, and a plain Cauchy becomes single-axis type 0.
     */
    public CauchyAnisotropic(Cauchy base) {
        super(base);
        if(base instanceof CauchyAnisotropic)
        {
            m_type = ((CauchyAnisotropic)base).getType();
        }
        else
        {
            m_type = 0;
        }
        // initCauchy puts this object's inherited parameters in slot 0 and new ones elsewhere. The
        // loop then puts into slots 1 to m_type the very Parameter objects base holds, not copies.
        // The cast is reached only when m_type > 0, which requires base to be a CauchyAnisotropic.
        initCauchy();   
        if( m_type > 0 ) {
            for (int x = 1; x <= m_type; x++) {
                m_N0_A[x] = ((CauchyAnisotropic)base).m_N0_A[x];
                m_N2_A[x] = ((CauchyAnisotropic)base).m_N2_A[x];
                m_N4_A[x] = ((CauchyAnisotropic)base).m_N4_A[x];
            }
        }
    }

    /**
     * Builds new arrays sized by m_type, renames the inherited parameters for axis 0 and creates
     * new Parameters for the other axes; whatever slots 1 and 2 held before is dropped unless the
     * caller restores it, as setType does.
     */
    protected void initCauchy() {
        switch(m_type) {
            case 1:
                m_N0_A = new Parameter[2];
                m_N2_A = new Parameter[2];
                m_N4_A = new Parameter[2];
                m_N0.setName("N0_o");
                m_N0_A[0] = m_N0;
                m_N2.setName("N2_o");
                m_N2_A[0] = m_N2;
                m_N4.setName("N4_o");
                m_N4_A[0] = m_N4;
                
                m_N0_A[1] = new Parameter("N0_e");
                m_N2_A[1] = new Parameter("N2_e");
                m_N4_A[1] = new Parameter("N4_e");
                break;

            case 2:
                m_N0_A = new Parameter[3];
                m_N2_A = new Parameter[3];
                m_N4_A = new Parameter[3];
                m_N0.setName("N0_x");
                m_N0_A[0] = m_N0;
                m_N2.setName("N2_x");
                m_N2_A[0] = m_N2;
                m_N4.setName("N4_x");
                m_N4_A[0] = m_N4;
                
                m_N0_A[1] = new Parameter("N0_y");
                m_N2_A[1] = new Parameter("N2_y");
                m_N4_A[1] = new Parameter("N4_y");
                m_N0_A[2] = new Parameter("N0_z");
                m_N2_A[2] = new Parameter("N2_z");
                m_N4_A[2] = new Parameter("N4_z");
                break;

            default:
                m_N0_A = new Parameter[1];
                m_N2_A = new Parameter[1];
                m_N4_A = new Parameter[1];
                m_N0.setName("N0_o");
                m_N0_A[0] = m_N0;
                m_N2.setName("N2_o");
                m_N2_A[0] = m_N2;
                m_N4.setName("N4_o");
                m_N4_A[0] = m_N4;
                break;

         }
    }

    /**
     * Keeps the axes both layouts share: min(old, new) + 1 slots are saved, the arrays rebuilt and
     * the saved objects written back. For 1 to 2, slots 0 and 1 survive and slot 2 is new; slot 0
     * is renamed N0_x by initCauchy while slot 1 keeps the name N0_e. For 2 to 0 only slot 0
     * survives.
     */
    public void setType(int newtype) {
        
        if( newtype == m_type ) return; // no need to do anything...
        
        Parameter[] lastOne = new Parameter[newtype + 1];
        Parameter[] lastTwo = new Parameter[newtype + 1];
        Parameter[] lastThr = new Parameter[newtype + 1];

        // maybe need to copy parameters
        int copyUpTo = newtype + 1;
        // does only apply if newtype > m_type
        if (newtype > m_type) {
            copyUpTo = m_type + 1;
        }
        System.arraycopy(m_N0_A, 0, lastOne, 0, copyUpTo);
        System.arraycopy(m_N2_A, 0, lastTwo, 0, copyUpTo);
        System.arraycopy(m_N4_A, 0, lastThr, 0, copyUpTo);

        // m_type must change before initCauchy, which reads it to size the new arrays.
        m_type = newtype;
        initCauchy();
        
        System.arraycopy(lastOne, 0, m_N0_A, 0, copyUpTo);
        System.arraycopy(lastTwo, 0, m_N2_A, 0, copyUpTo);
        System.arraycopy(lastThr, 0, m_N4_A, 0, copyUpTo);
        
    }

    /** 
     *  Returns the name of the given parameter.
     *
     *  @param axis axis index (0, 1 or 2)
     */
    public String getParameterName(int id, int axis, int unit) {
        String s = "";
        if( id == 1 ) {
            s =  "N\u2080";
        }
        else if( id == 2 ) {
            s = "N\u2082";
        }
        else {
            s = "N\u2084";
        }
        // Type 1 suffixes axes 0 and 1 with o and e, every other type with x and y; axis 2 gets z
        // and any other axis no suffix. Ids other than 1 and 2 fall through to N₄, and the unit
        // argument does not change the result.
        switch(axis) {
            case 0:
                if(m_type == 1) {
                    s += "_o";
                }
                else {
                    s += "_x";
                }                 
                break;
            case 1:
                if(m_type == 1) {
                    s += "_e";
                }
                else {
                    s += "_y";
                }                 

                break;
            case 2:
                s += "_z";
                break;
        }
        return s;
    }


    
    /**
     * Sets the digit counts of the extra axes for a unit code: N0 gets d, and N2 and N4 get d + 1,
     * with d = 1, 2, 4, 3, 1 for codes 0 to 4 and 1 for any other code. For unit 2, each extra N0
     * shows 4 digits and each N2 and N4 shows 5.
     */
    @Override
    public void setUnit(int unit) {
    	
        int d = 1;
    	
        switch(unit) {
            case 0:
                d = 1;
                break;
            case 1:
                d = 2;
                break;
            case 2:
                d = 4;
                break;
            case 3:
                d = 3;
                break;
            case 4:
                d = 1;
                break;
        }
    	// Starts at 1 because slot 0 is the inherited set, whose digits super.setUnit handles. The
    	// Cauchy constructor calls this before initCauchy has built the axes' arrays.
    	for( int i=1; m_N0_A != null && i < m_N0_A.length; i++ ) {
    		m_N0_A[i].setSignDigit(d);
    		m_N2_A[i].setSignDigit(d+1);
    		m_N4_A[i].setSignDigit(d+1);
    	}
    	super.setUnit(unit);
    }

    /**
     * λ is converted into this material's own unit so it matches the coefficients. With N0 = 1.5,
     * N2 = 0.01, N4 = 0 and λ = 0.5, n = 1.5 + 0.01/0.25 = 1.54. index must lie in 0 to m_type.
     */
    protected double calN(Wavelength wl, int index) {
        double lambda = wl.getValue(getUnit());
        return m_N0_A[index].getValue()+
               m_N2_A[index].getValue()/Math.pow(lambda,2)+
               m_N4_A[index].getValue()/Math.pow(lambda,4);
    }

    /**
     * The axis is addressed by index alone; an id outside 1 to 3 yields null and the value is
     * ignored.
     */
    public void setParameter(int id, int index, double value) {
        Parameter p;
        if( (p = getParameter(id, 0, index)) != null )
            p.setValue(value);
    }

    /**
     * Picks the array by id (1 N0, 2 N2, 3 N4) and the slot by index; axis does not affect the
     * result, and any other id returns null.
     */
    public Parameter getParameter(int id, int axis, int index) {
        Parameter p = null;
        switch(id) {
            case 1:
                p = m_N0_A[index];
                break;
            case 2:
                p = m_N2_A[index];
                break;
            case 3:
                p = m_N4_A[index];
                break;
        }
        return p;
    }



    /**
     * One OptCnst per axis slot, in slot order, of kind RI_O with extinction 0; type 2 yields
     * three entries for x, y and z.
     */
    public OptCnst[] calcAnisOC(Wavelength wl) {
        OptCnst pt[] = new OptCnst[1 + m_type];
        for (int x = 0; x < pt.length; x++) {
            pt[x] = new OptCnst(OptCnst.RI_O,this.calN(wl,x),0.0);
        }
        return pt;
    }

    public int getType() {
        return m_type;
    }
    
    public String getMaterialType()
    {
        return "Cauchy Anisotropic";
    }
    
    /**
     * implements interface Cloneable
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone leaves the arrays shared with the original, so the clone gets its own
        // arrays, slot 0 is pointed to the clone's own inherited parameters and the other axes
        // are cloned; without this, editing the clone would change the original.
        CauchyAnisotropic ret = (CauchyAnisotropic)super.clone();
        ret.m_N0_A = new Parameter[m_N0_A.length];
        ret.m_N2_A = new Parameter[m_N2_A.length];
        ret.m_N4_A = new Parameter[m_N4_A.length];
        ret.m_N0_A[0] = ret.m_N0;
        ret.m_N2_A[0] = ret.m_N2;
        ret.m_N4_A[0] = ret.m_N4;
        if( m_type > 0 ) {
            for (int x = 1; x <= m_type; x++) {
                ret.m_N0_A[x] = (Parameter)m_N0_A[x].clone();
                ret.m_N2_A[x] = (Parameter)m_N2_A[x].clone();
                ret.m_N4_A[x] = (Parameter)m_N4_A[x].clone();
            }
        }
        return ret;
    }
    
    /**
     * Extends the base collection in place, axis by axis in N0, N2, N4 order, so slot 0 appears
     * only once, through the base; the returned collection must accept add.
     */
    protected Collection getAllParameters()
    {
    	//overrides
        Collection coll = super.getAllParameters();
        if( m_type > 0 ) {
            for (int x = 1; x <= m_type; x++) {
                coll.add(m_N0_A[x]);
                coll.add(m_N2_A[x]);
                coll.add(m_N4_A[x]);
            }
        }
        return coll;
    }
    
    /**
     * Each axis carries as many coefficients as the base reports, so a base count of 3 gives 9 for
     * type 2.
     */
    public int getNumParameters()
    {
        return super.getNumParameters() * (m_type + 1);
    }

    /**
     * Indices below the base count go to the base, the next ones fill slot 1 and then slot 2, and
     * indices at or past getNumParameters are ignored. Returns false only when an exception is
     * thrown, such as an array index past the current type.
     */
    public boolean changeParameter(Parameter parameter, int index)
    {
        boolean retValue = true;
        
        try {
            if(index < super.getNumParameters()) 
            { // here maybe changing the base index
                super.changeParameter(parameter, index);
            }
            else if(index < getNumParameters())
            {
                int numParm = super.getNumParameters();
                // curParm is the 1-based position past the base block: with a base count of 3,
                // index 3 gives 1 (slot 1 N0), index 5 gives 3 (slot 1 N4), and index 6 gives 4 =
                // numParm + 1, handled below as slot 2 N0.
                int curParm = index -numParm +1;
                switch(curParm)
                {
                   
                    case 1:
                        m_N0_A[1] = parameter;
                        break;
                     
                    case 2:
                        m_N2_A[1] = parameter;
                        break;
                    case 3:
                        m_N4_A[1] = parameter;
                        break;
                        
                    default:
                        // Positions numParm + 1 to numParm + 3 map to slot 2; any other curParm
                        // leaves the arrays unchanged.
                        if(curParm == numParm +1)
                        {
                            m_N0_A[2] = parameter;
                        }
                        else if (curParm == numParm +2)
                        {
                            m_N2_A[2] = parameter;
                        }
                        else if(curParm == numParm +3)
                        {
                            m_N4_A[2] = parameter;
                        }
                }
            }
        } catch (Exception e) {
            log.error("Problem changing parameter", e);
            retValue = false;
        }
        
        return retValue;
    }

    public Enumeration parameters()
    {
        return Collections.enumeration(getAllParameters());
    }
    
    public ArrayList getCalcParameters()
    {
        ArrayList retList = super.getCalcParameters();
        
        if( m_type > 0 ) {
            for (int x = 1; x <= m_type; x++) {
                Parameter toTest = m_N0_A[x];
                if(toTest.isCalculate())
                {
                    retList.add(toTest);
                }
                
                toTest = m_N2_A[x];
                if(toTest.isCalculate())
                {
                    retList.add(toTest);
                }
                toTest = m_N4_A[x];
                if(toTest.isCalculate())
                {
                    retList.add(toTest);
                }
                
            }
        }
        
        return retList;
    }
    
    /**
     * The base check runs first, but its answer counts only when no extra-axis Parameter is
     * flagged; the first flagged one returns true at once.
     */
    public boolean hasCalcParameters()
    {
        boolean retValue = super.hasCalcParameters();
        
        if(m_type > 0) {
            for (int x = 1; x <= m_type; x++) {
                Parameter toTest = m_N0_A[x];
                if(toTest.isCalculate())
                    return true;
                
                toTest = m_N2_A[x];
                if(toTest.isCalculate())
                    return true;
                
                toTest = m_N4_A[x];
                if(toTest.isCalculate())
                    return true;
                
            }
        }
        
        return retValue;
    }
    
    
    /**
     * An id outside 1 to 3 gives a null Parameter, so this throws a NullPointerException.
     */
    public String getDisplayValue(int id, int axis, int index)
    {
        return getParameter(id,axis,index).getDisplayValue();
    }
}
