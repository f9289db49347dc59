/*
 * Extends the harmonic oscillator material with one UV parameter shared by all oscillators and one
 * dimension order per oscillator, which sets the power of the energy denominator in each
 * oscillator term. Parameters are addressed either by a type code plus an oscillator, or by a flat
 * index. Type codes below 4 go to the superclass. The flat index puts UV at 0, followed by a block
 * of five per oscillator. getOscOC combines the oscillators into one complex value. Copying,
 * cloning, equality, export and import extend the superclass versions with UV and the dimension
 * array, which setNumOsc keeps sized to the oscillator count.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/** 
 * Exciton oscillator material with a dimension order per oscillator and an UV term.
 * The superclass is the harmonic oscillator material.
 */
public class CPExciton extends HOscillator implements Cloneable{
	private static Category logger = Category.getInstance(CPExciton.class.getName());			
    /**
     * Parameter type codes above the superclass range 0-3: UVterm selects the shared UV parameter
     * and Dim selects the per-oscillator dimension order.
     */
    public final static int   UVterm =4;
    public final static int   Dim =5;
	/**
	 * getOscOC uses these values as powers of the energy denominator, and they are index-aligned
	 * with DimOrderNames.
	 */
	public final static double DimOrder[]={-1.00,-0.50,0.0,0.5};
	public final static String  DimOrderNames[]={"0D(-1)", "1D(-1/2)", "2D (0)","3D(1/2)"};
	/**
	 * Only three entries; the constructor copies as many as fit and fills any remaining oscillators
	 * with -1.0.
	 */
	private static double defaultDimOrder[]={
				CPExciton.DimOrder[0],
				CPExciton.DimOrder[0],
				CPExciton.DimOrder[0]
		};
	
	public static final String[] ParameterDNames = 
        {"D\u2080","D\u2081","D\u2082","D\u2083","D\u2084","D\u2085","D\u2086",
		 "D\u2087","D\u2088"};	
	public static ImageIcon formulaImage = Handler.instance().getImage("exciton.gif");
	/**
	 * Defaults for the no-argument constructor, with one entry for each of its three oscillators.
	 */
	private static final double dAmplitudes[] = {0.228, 0.313, 0.321};
	private static final double dE02[]        = {3.084, 3.39, 5.264};
	private static final double dBroadening[] = {0.094, 0.186, 0.067};
	private static final double dTheta2[]      = {-0.92, 0.76, 0.93};
	private static final long   serialVersionUID = 6731380725329002474L;
	private static double dUV = 2.28; 
    
	//instance parameters
    protected Parameter UV;     
    protected double[] m_Dimension;

    public CPExciton(){    	
     this(3, dAmplitudes, dE02, dBroadening, dTheta2, defaultDimOrder, dUV);
    }
    
    public CPExciton(int numOsc, double[] dA, double[] dE02, double[] dG, double[] dTheta2, double[] dDimension, double dUV){
       super(numOsc, dA, dE02, dG, dTheta2);  
       UV = new Parameter("UVTerm", dUV);
       UV.setSignDigit(2);
       
       // Oscillators take the passed dimension; any not covered by the array start as 0D (-1).
       m_Dimension = new double[m_NumOsc];
       Arrays.fill(m_Dimension, -1.0);
       System.arraycopy(dDimension, 0, m_Dimension, 0, Math.min(dDimension.length, m_NumOsc));
    }

    public CPExciton(CPExciton copy){
    	super(copy);    	
    	try{
	    	UV = (Parameter)copy.UV.clone();
    	}catch(CloneNotSupportedException e){}
		// The copy gets its own dimension array, so changing the copy's dimensions never touches
		// the source.
		m_Dimension = new double[m_NumOsc];
		System.arraycopy(copy.m_Dimension, 0, m_Dimension, 0, m_NumOsc);		
    } 
    
    
    public String getMaterialType(){
        return "CPExciton";    
    }    
    
    
    /**
     * Only codes below 4 and UVterm produce an array. Dim and any other code return null, because
     * dimension orders are plain doubles rather than Parameter objects.
     */
    public Parameter[] getParametersArray(int nParamType){    	
    	Parameter[] p = null;
    	if(nParamType < 4){
    		p = super.getParametersArray(nParamType);         	
        }else if(nParamType == UVterm){
        	p = new Parameter[1];
        	p[0] = UV;
        }
       return p;
     }    
    
   /**
    * Types below 4 go to the superclass, and Dim returns the stored order as text. Every other
    * code, UVterm included, returns UV's display value.
    */
   public String getDisplayValue(int nParamType, int osc){
	   String s;
        if(nParamType < 4){
        	s = super.getDisplayValue(nParamType, osc);
        }else if(nParamType == Dim){
        	s = String.valueOf(m_Dimension[osc]);
        }else{
        	s= UV.getDisplayValue();
        }
        return s;
   }    
       
    /**
     * Flat index 0 is UV. An index n of 1 or more falls in block i where (i-1)*5+1 <= n <= i*5.
     * Offsets 0-3 within the block select superclass types for oscillator i-1, and offset 4
     * selects its dimension order. For example, n=7 gives i=2 and offset 1, which is type 1 of
     * oscillator 1. n=10 gives offset 4, which is the dimension of oscillator 1.
     */
    public String getDisplayValue(int nParam){
    	String ret = "";
    	if(nParam == 0){
    		ret = getDisplayValue(4, 0);
    	}else{
            int nTotal = 1+getNumOsc()*5;
            for (int i = 1; i < nTotal; i++){
                if(nParam < (i*5+1)){
                    int nParamType = nParam - (((i-1)*5)+1);
                    if(nParamType < 4) 
                        return getDisplayValue(nParamType, i-1);
                    return getDisplayValue(5, i-1);
                }
            }    		
    	}
    	return ret;    	
    }
    
    public ImageIcon getFormulaImage(){
    	return formulaImage;
    }    

    /**
     * ParameterDNames has nine entries, so osc must be below 9 for Dim. The name "UVterm" returned
     * here differs in case from the Parameter's own name "UVTerm", which getAggregateError
     * searches for.
     */
    public String getParameterName(int nParamType, int osc){
        String s = "";
        if(nParamType < 4){
        	s = super.getParameterName(nParamType, osc);
        }else if(nParamType == Dim){
        	s = ParameterDNames[osc];
        }else if(nParamType == UVterm) {
        	s = "UVterm";
        }
        return s;
    }
    
    /**
     * Uses the same flat index mapping as getDisplayValue(int), and index 0 gives the name for
     * type 4.
     */
    public String getParameterName(int nParam){
        String s = "";
    	if(nParam == 0){
    		s = getParameterName(4, 0);
    	}else{
            int nTotal = 1+getNumOsc()*5;
            for (int i = 1; i < nTotal; i++){
                if(nParam < (i*5+1)){
                    int nParamType = nParam - (((i-1)*5)+1);
                    if(nParamType < 4) 
                        return getParameterName(nParamType, i-1);
                    return getParameterName(5, i-1);
                }
            }    		
    	}
    	return s;        
    }
    
    public void setParameter(int nParamType, int osc, double d){
        // Writes are dropped when osc is not below m_NumOsc, even for UV, which belongs to no
        // oscillator. Unknown type codes are also dropped. Dimension orders are stored exactly as
        // given.
        if(osc < m_NumOsc){
	        if(nParamType < 4){
	        	super.setParameter(nParamType, osc, d);
	            return;
	        }
            if(nParamType == UVterm){
               UV.setValue(d);
               return;
            }
            if(nParamType == Dim){
            	m_Dimension[osc] = d;
            	return;
            }
        }
    }
     
    public void setParameter(int nParam, double d){
    	// Uses the same flat mapping as getDisplayValue(int). Index 0 is routed to type 4 with
    	// oscillator 0, so it is applied only when at least one oscillator exists.
    	if(nParam == 0){
    		setParameter(4, 0, d);
    		return;
    	}
        int nTotal = 1+getNumOsc()*5;
        for (int i = 1; i < nTotal; i++){
            if(nParam < (i*5+1)){
                int nParamType = nParam - (((i-1)*5)+1);
                if(nParamType < 4){
                    setParameter(nParamType, i-1, d);
                    return;
                }	
                setParameter(5, i-1, d);
                return;
            }
        }
    }
    
    public Object clone() throws CloneNotSupportedException{	
    	// super.clone() copies fields by reference, so the dimension array and UV are replaced
    	// with copies here. Without this, the clone and the original would share them.
    	CPExciton copy = (CPExciton)super.clone();   	
		copy.m_Dimension = new double[m_NumOsc];
		System.arraycopy(m_Dimension, 0, copy.m_Dimension, 0, m_NumOsc);		
    	copy.UV = (Parameter)UV.clone();  		
    	return copy;
    }
    
    //additional specific to this material
    public boolean equals(CPExciton e){
    	// Checks superclass state first, then UV, then each dimension order using exact double
    	// comparison. It stops at the first difference.
    	boolean bEquals = true;
    	if(!super.equals(e)) bEquals = false;
    	
    	if(bEquals){
    		if(!UV.equals(e.UV)) bEquals = false;
    	}
    	for(int i=0;i<m_NumOsc;++i){
    		if(bEquals && m_Dimension[i] != e.m_Dimension[i]){
    			bEquals = false;
    			break;
    		}
    	}
    	return bEquals;
    }

    /**
     * Keeps the first min(old, new) dimension orders and fills added oscillators with -1.0. For
     * example, going from 3 to 5 keeps entries 0-2 and sets 3 and 4 to -1.0, while going from 3 to
     * 2 keeps entries 0-1. The superclass is resized first because m_NumOsc is read afterwards as
     * the new count.
     */
    public void setNumOsc(int iNumOsc){    	
    	if(iNumOsc == m_NumOsc)return;
    	int oldNumOsc = m_NumOsc;
    	super.setNumOsc(iNumOsc);
    	double[] buff = new double[m_NumOsc];
    	Arrays.fill(buff, -1.0);
    	if(oldNumOsc > m_NumOsc){
    		oldNumOsc = m_NumOsc;        		
    	} 
    	System.arraycopy(m_Dimension, 0, buff, 0, oldNumOsc);    		
    	m_Dimension = new double[m_NumOsc];
    	System.arraycopy(buff, 0, m_Dimension, 0, m_NumOsc);
    }    
    
    /**
     * Oscillator contribution of this material.
     */                              
    protected Complex getOscOC(Wavelength wl, Parameter A[], 
    		Parameter E0[], Parameter G[], Parameter theta[], double dim[], Parameter Uv){
       // The energy is read in eV and enters each denominator as (E - E0) + iG.
       double energy = wl.getValue(Wavelength.EV); 
       Complex result = new Complex(0.0,0.0);
       
       
       for (int i=0; i <m_NumOsc; i++){
           Complex theta_i = new Complex(0.0, theta[i].getValue());           
           // Anum is A times exp(i*theta), which gives the amplitude a complex phase.
           Complex Anum = Complex.multiply(A[i].getValue(), Complex.exp(theta_i));
           Complex Aden = new Complex((energy-E0[i].getValue()), G[i].getValue());
           Complex res = null;
           // The dimension order picks the power of Aden: -1 gives Anum/Aden, -0.5 gives
           // Anum/sqrt(Aden) and 0 gives Anum alone. Any other value, 0.5 included, gives
           // Anum*sqrt(Aden). The comparisons are exact, so only the DimOrder constants reach the
           // first three branches.
           if (dim[i] == DimOrder[0]) {
              res = Complex.divide((Anum) , (Aden));
   	   	   }else if (dim[i]  == DimOrder[1]){
              res = Complex.divide(Anum, Complex.SQRT(Aden));
   	   	   }else if (dim[i] == DimOrder[2]){
              res = Anum;
   	   	   }else{
              res = Complex.multiply(Anum, Complex.SQRT(Aden));
   	   	   }              
           result.add(res);
       }
       // After the terms are added, UV is subtracted and the sign is flipped, so the calls on
       // result form UV minus the sum of the oscillator terms.
       result.subtract(Uv.getValue());
       result.multiply(-1.0);
       return result;
    }

    protected Complex getOscOC(Wavelength wl)
    {
        return getOscOC(wl, m_A, m_E0, m_G, m_Theta, m_Dimension ,UV);
    }
    
    protected Collection getAllParameters(){
        Collection col = super.getAllParameters();
        // UV is appended after the superclass parameters. Dimension orders are not Parameter
        // objects and are not added here.
        col.add(UV);
        return col;
    }

    public int getNumParameters(){
        return super.getNumParameters()+1;
    }    

    public boolean changeParameter(Parameter par, int nParam){
        // Indices below the superclass count are delegated. The next index replaces UV, and any
        // larger index changes nothing but still returns true.
        if(nParam < super.getNumParameters()){
            return super.changeParameter(par, nParam);
        }
        if(nParam < getNumParameters()){ 
           UV = par;
        }
        return true;
    }
    
    public ArrayList getCalcParameters(){
    	ArrayList list = super.getCalcParameters();
        if(UV.isCalculate()){
           list.add(UV);
        }
        return list;
    }

    public boolean hasCalcParameters(){
        boolean bExists = super.hasCalcParameters();
        if(!bExists && UV.isCalculate()){
        	bExists = true;
        }
        return bExists;
    }    
    
    public double[] getAggregateError(String names[], double errors[], Wavelength wl, int n){
    	double err[] = super.getAggregateError(names, errors, wl, n);
    	// UV's propagated error is added only when names contains the Parameter name "UVTerm". It
    	// uses that entry's error and the optical constants at wl.
    	int nFind = UtilsLeo.containString(names, "UVTerm"); 
    	if( nFind!= -1){
			getPropagatedError(err, 
					UV, errors[nFind], n, 
					wl, calOC(wl));
		}		
        return err;
    }

    /**
     * Appends UV as name=value, then one dimension[i]=value entry per oscillator, each followed by
     * Constants.SEPARATOR.
     */
    public void exportText(StringBuffer expBuff){
    	super.exportText(expBuff);
     	expBuff.append(UV.getName());
        expBuff.append('=');
        expBuff.append(UV.getDisplayValue());
        expBuff.append(Constants.SEPARATOR);
    	for(int i=0;i<m_NumOsc;++i){
    		expBuff.append(new StringBuilder("dimension").append("[").append(String.valueOf(i)).append("]").toString());
    		expBuff.append('=');
        	expBuff.append(String.valueOf(m_Dimension[i]));
        	expBuff.append(Constants.SEPARATOR);
    	}
    } 
    
    public Element exportXML(){
    	Element eMat = super.exportXML();
    	eMat.addContent(UV.exportXML());    	    	
		// Each dimension order becomes a child of the matching oscillator element written by the
		// superclass. That list therefore needs at least m_NumOsc elements.
		List listOsc = eMat.getChildren("oscillator");
        for(int i=0;i<m_NumOsc;++i){
        	((Element)listOsc.get(i)).addContent(new Element("dimension").setText(String.valueOf(m_Dimension[i])));        	
        }
        return eMat;    	
    }
    
    public boolean importXML(Element eRoot){
    	boolean bImport = super.importXML(eRoot);
    	try{
    		Element eChild = eRoot.getChild("UVTerm");
    		UV.importXML(eChild);  
            List listOsc = eRoot.getChildren("oscillator");
            // The array is rebuilt at the oscillator count left by the superclass import. Any
            // exception here is logged and turns the result false. A false result from the
            // superclass import is kept.
            m_Dimension = new double[m_NumOsc];
            for(int i=0;i<m_NumOsc;++i){
            	m_Dimension[i] = UtilsLeo.stringToDouble(((Element)listOsc.get(i)).getChildTextTrim("dimension"));			
            }    		            
    	}catch(Exception e){
    		bImport = false;
    		logger.error("Problem importing XML", e);
    	}
    	return bImport;
    }
    
    /**
     * Prints each flat index with its name, sets the parameter to the index itself and prints the
     * displayed value. With the default three oscillators this covers indices 0 to 15.
     */
    public static void main(String[] args){
        Handler.instance().configureLog();
    	int nTotal = 0;
        CPExciton o = new CPExciton();
        nTotal = 1+o.getNumOsc()*5;
    	for (int i = 0; i < nTotal; i++){
    		System.out.print("Name "+i+"="+o.getParameterName(i));
    		o.setParameter(i, (double)i);
            System.out.println("Value= "+o.getDisplayValue(i));
    	}        
    }             

} // end CPExciton
