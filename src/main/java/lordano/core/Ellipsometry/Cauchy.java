/*
 * Keeps the three Cauchy coefficients as Parameter objects, sets their display precision by
 * wavelength unit, and evaluates the index through calN and calOC. The same three parameters feed
 * the fitting helpers: the calculation list, replacement by index and propagated error. They also
 * feed the text and XML round trips, which match entries by parameter name. Copies made by the
 * copy constructor or by clone own separate Parameter objects, so edits to one material never
 * reach the other.
 */
package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * This class represents a Cauchy optical function (dielectric).
 * It has three parameters: m_N0, m_N2 and m_N4. <BR>
 * The calOC method calculates the refractive index n = N0 + N2/x^2 + N4/x^4. <BR>
 *
 * The Superclass is ParamMaterialBase. 
 */
public class Cauchy extends ParamMaterialBase implements Cloneable{
		
	 static final long serialVersionUID = 878007104582961058L;
     public static ImageIcon formulaImage = Handler.instance().getImage("cauchy.gif");
     public static String[] ParameterNames ={"N\u2080", "N\u2082", "N\u2084"};

     private static Category logger = Category.getInstance(Cauchy.class.getName());     
     /**
      * Type codes for getParameter and getParameterName start at 1, while changeParameter takes
      * zero-based indices 0-2.
      */
     public final static int  N0 = 1;
     public final static int  N2 = 2;
     public final static int  N4 = 3;	
  
    protected Parameter m_N0;
    protected Parameter m_N2;
    protected Parameter m_N4;

    public Cauchy()
    {
        this(1, 1.0, 0.0, 0.0);
    }
        
    /**
     * setUnit runs last and overrides the digit counts of N2 and N4 set just above whenever the
     * unit is 0 to 4. N0 keeps its 3 digits.
     */
    public Cauchy(int nUnit, double dN0, double dN2, double dN4) 
    {
    	m_N0 = new Parameter("N0" , dN0);
		m_N0.setSignDigit(3); 
    	m_N2 = new Parameter("N2" , dN2);
		m_N2.setSignDigit(4); 
    	m_N4 = new Parameter("N4" , dN4);
		m_N4.setSignDigit(4); 
        setUnit(nUnit);
        
    }
    

    public Cauchy(Cauchy o){
    	super(o);
        // Copies the Parameter objects of o, as clone() does, so the two materials stay independent.
        m_N0 = copyParameter(o.m_N0);
        m_N2 = copyParameter(o.m_N2);
        m_N4 = copyParameter(o.m_N4);
    }

    private static Parameter copyParameter(Parameter p){
        try {
            return (Parameter)p.clone();
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }
       
    
    public String getMaterialType(){
        return "Cauchy";
    }
    
    public int getNumParameters()
    {
        return 3;
    }
    
           

    public ImageIcon getFormulaImage()
    {
        return formulaImage;
    }

    public void setUnit(int nUnit) 
    {
        // Units 0-4 set the display digits of N2 and N4; for example, unit 2 shows N2 with 4
        // digits and N4 with 5. Any other unit leaves the digits unchanged and is still passed to
        // the superclass.
        switch(nUnit){
        case 0:
            m_N2.setSignDigit(1);
            m_N4.setSignDigit(1);
            break;
        case 1:
            m_N2.setSignDigit(2);
            m_N4.setSignDigit(3);
            break;
        case 2:
            m_N2.setSignDigit(4);
            m_N4.setSignDigit(5);
            break;
        case 3:
            m_N2.setSignDigit(3);
            m_N4.setSignDigit(2);
            break;
        case 4:
            m_N2.setSignDigit(1);
            m_N4.setSignDigit(1);
            break;
        default:
            break;
       }
       super.setUnit(nUnit);  
    }

    
    /**
     * Parameter of the given type (N0, N2 or N4).
     */
    public Parameter getParameter(int nParamType, int osc)    
    {
        // Codes 1-3 select N0, N2 and N4. osc plays no part because Cauchy has no oscillators, and
        // any other code, 0 included, returns null.
        Parameter p = null;
        switch (nParamType) {
        default:
            break;
        case 1:
            p = m_N0;
            break;

        case 2:
            p = m_N2;
            break;

        case 3:
            p = m_N4;
            break;
        }
        return p;
    }
    
    public String getParameterName(int nParamType, int osc){
        String ret = "";
        switch(nParamType){
        default:
            break;
        case 1:
            ret = ParameterNames[0];
            break;

        case 2:
            ret = ParameterNames[1];
            break;

        case 3:
            ret = ParameterNames[2];
            break;
        }
        return ret;
    }
    
    public Parameter getParameter(int nParamType){
    	// The single-argument forms pass oscillator 0, which the two-argument forms ignore.
    	return getParameter(nParamType, 0);
    }

    public String getParameterName(int nParamType){
    	return getParameterName(nParamType, 0);
    }    
    
    public Object clone() throws CloneNotSupportedException 
    {
        // super.clone() copies references, so each Parameter is cloned to keep the copy's values
        // separate from this material's.
        Cauchy item = (Cauchy )super.clone();
        item.m_N0 = (Parameter)m_N0.clone();
        item.m_N2 = (Parameter)m_N2.clone();
        item.m_N4 = (Parameter)m_N4.clone();
        return item;
    }

    protected double calN(Wavelength wl)
    {
        // The wavelength is read in the unit from getUnit, so the coefficients must suit that
        // unit. For example, N0=1.5, N2=0.01, N4=0 and a wavelength of 0.5 give 1.5 + 0.01/0.25 =
        // 1.54.
        double var = wl.getValue(getUnit());
        double val = 0;
        val = m_N0.getValue() 
        	+ m_N2.getValue()/Math.pow(var,2) 
        	+ (m_N4.getValue())/Math.pow(var,4) ; 
        return val;
    }

    /**
     * Optical constants for one wavelength.
     */
    public OptCnst calOC(Wavelength wl)
    {
    	// The computed index is paired with a fixed 0 as the second component of the RI_O form.
    	return new OptCnst(OptCnst.RI_O,calN(wl),0);
    }
    
    protected Collection getAllParameters()
    {
        // The three coefficients come first, then the superclass appends its displayed optical
        // constants. parameters() enumerates this same list.
        ArrayList ret = new ArrayList(3);        
        ret.add(m_N0);
        ret.add(m_N2);
        ret.add(m_N4);
    	super.appendDisplayedOC(ret);
        return ret;
    }

    public Enumeration parameters(){
        return Collections.enumeration(getAllParameters());
    }
    
    /*
     * Replaces the parameter at the given zero-based index.
     * @see Parameter
     */
    public boolean changeParameter(Parameter param, int nParamType)
    {
        // The index is zero-based here (0 for N0, 1 for N2, 2 for N4), unlike the 1-based codes of
        // getParameter. Indices out of range change nothing, and true is still returned.
        if(nParamType < getNumParameters()){
	        switch (nParamType) {
	        default:
	            break;
	        case 0:
	            m_N0 = param;
	            break;
	        case 1:
	            m_N2 = param;
	            break;
	        case 2:
	            m_N4 = param;
	            break;
	        }
        }
        return true;
    }

    public ArrayList getCalcParameters(){
        ArrayList list = new ArrayList();
        if (m_N0.isCalculate())
            list.add(m_N0);
        if (m_N2.isCalculate())
            list.add(m_N2);
        if (m_N4.isCalculate())
            list.add(m_N4);
        return list;
    }

    public boolean hasCalcParameters(){
        // Returns true as soon as any one of the three coefficients is marked for calculation.
        if (m_N0.isCalculate())
            return true;
        if (m_N2.isCalculate())
            return true;        
        return (m_N4.isCalculate());
    }    
    
    public boolean isDielectric(){
    	return true;
    }
   
    public AnisotropicMaterial toAnisotropic(int n){
    	// Builds an anisotropic Cauchy material from this one and sets type n on the result.
    	CauchyAnisotropic li = new CauchyAnisotropic(this);
    	li.setType(n);
    	return li;
    }
    
    public double[] getAggregateError(String names[], double errors[], Wavelength wl, int n){
    	int nLen = names.length;
    	// The optical constants are computed once at wl and shared by every call. Each name that
    	// matches a coefficient name adds that coefficient's propagated error into err, and
    	// unmatched names are skipped.
    	OptCnst oc = calOC(wl);
    	double err[] = new double[]{0, 0};
    	for(int i=0;i<nLen;i++){
    		if(names[i].equals(m_N0.getName())){
    			getPropagatedError(err, 
    					m_N0, errors[i], n, 
    					wl, oc);
    		}else if(names[i].equals(m_N2.getName())){
    			getPropagatedError(err, 
    					m_N2, errors[i], n, 
    					wl, oc);    			
    		}else if(names[i].equals(m_N4.getName())){
    			getPropagatedError(err, 
    					m_N4, errors[i], n, 
    					wl, oc);    		
    		}
    	}    	
    	return err;
    }
    
    public void exportText(StringBuffer expBuff){
    	super.exportText(expBuff);
    	// Stripped names serve as keys, and importText reads back the same keys.
    	expBuff.append(m_N0.getStrippedName());
    	expBuff.append('=');
    	expBuff.append(m_N0.getDisplayValue());
    	expBuff.append(Constants.SEPARATOR);
    	expBuff.append(m_N2.getStrippedName());
    	expBuff.append('=');
    	expBuff.append(m_N2.getDisplayValue());
    	expBuff.append(Constants.SEPARATOR);
    	expBuff.append(m_N4.getStrippedName());
    	expBuff.append('=');
    	expBuff.append(m_N4.getDisplayValue());
    	expBuff.append(Constants.SEPARATOR);
    }
    
    public boolean importText(Properties p){ 
    	boolean bImport = true;
        try {
        	super.importText(p);
	    	// Values are set in the order N0, N2, N4, so an exception partway through keeps the
	    	// values already set. The exception is logged and false is returned.
	    	m_N0.setValue(UtilsLeo.stringToDouble(p.getProperty(m_N0.getStrippedName())));
	    	m_N2.setValue(UtilsLeo.stringToDouble(p.getProperty(m_N2.getStrippedName())));
	    	m_N4.setValue(UtilsLeo.stringToDouble(p.getProperty(m_N4.getStrippedName())));
        } catch (Exception ex){
        	bImport = false;
        	logger.error("Problem import text data for Cauchy material", ex);
        }	    	
	    return bImport;
    }  
    
    public Element exportXML(){
    	Element eMat = super.exportXML();
    	eMat.addContent(m_N0.exportXML());
    	eMat.addContent(m_N2.exportXML());	    	
    	eMat.addContent(m_N4.exportXML());
        return eMat;
    }
    
    public boolean importXML(Element eRoot){
    	boolean bImport = super.importXML(eRoot);
        List list = eRoot.getChildren("parameter");
        // With no parameter children, the superclass result is returned unchanged. Otherwise each
        // child whose name matches a coefficient updates that coefficient, and unknown names are
        // ignored.
        if(list==null || list.isEmpty()) return bImport;
        try{
	        Iterator it = list.iterator();
	        while(it.hasNext()){
	        	Element ePar = (Element)it.next();
	        	// Each parameter element is matched by its name child against the parameter name.
	        	String s = ePar.getChildTextTrim("name");
	        	if(s.equals(m_N0.getName())){
	        		m_N0.importXML(ePar);
	        	}else if(s.equals(m_N2.getName())){
	        		m_N2.importXML(ePar);
	        	}else if(s.equals(m_N4.getName())){
	        		m_N4.importXML(ePar);
	        	}
	        }
        } catch (Exception e){
        	logger.error("Problem importing...", e);
        	bImport = false;
        }
        return bImport;
    }    

}
