/*
 * A base for custom materials whose parameters are a plain array of Parameter objects, each built
 * from a name and a value. Constructors fill the array through initParameters; lookups, renames
 * and calculate-flag queries all index into it, and getAggregateError matches caller-given names
 * against it to accumulate propagated errors through the parent class. clone deep-copies the array
 * so copies can be fitted independently.
 */
package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;

public abstract class UserParamMaterial extends ParamMaterialBase 
    implements Cloneable {

	// Log4j logger
	private static Category  logger = Category.getInstance
	(UserParamMaterial.class.getName());  


    /** Array of parameters */
    protected Parameter[] m_param;

	/** Current default wavelength unit. */
	protected static int m_defaultWavelengthUnit = 1;


    public UserParamMaterial( int numParam ) {
	// Zero or negative counts are rejected before any array is allocated.
	if ( numParam <= 0 )
	    throw new LordaNoException( "Invalid argument in UserParamMaterial class constructor",
				       "Number of parameters should positive",
				       "fatal error" );

	String[] names = new String[ numParam ];
	double[] values = new double[ numParam ];
	for ( int i= 0; i < numParam; i++ ) {
	    // Default parameters are named P0, P1 and so on, each set to 1.0; for example, three
	    // parameters give P0, P1 and P2.
	    names[i]= new String( "P" + String.valueOf(i) );
	    values[i]= 1.0;
	}
	initParameters(names, values);
    }

    public UserParamMaterial( String[] names, double[] values )	{
	initParameters( names, values );
    }
    
    protected void initParameters( String[] names, double[] values )  {
	// A null array or a length mismatch both shows a popup and logs before throwing, so callers
	// get no partially built parameter array.
	if ( names == null || values == null || names.length != values.length ) {
           String[] message = new String[3];
           message[0] = "Problem in Custom Material constructor";
           message[1] = "Names and values array lengths should match";
           message[2] = "Please correct your code and try again";
           Handler.instance().popMessage(message,"Custom Material problem",
                    "error");
           logger.error("Names and values array lengths should match");
           throw new LordaNoException(
            "Problem in Custom Material constructor",
             "Names and values array lengths should match",
              "Fatal error");
	} else {
	    m_param = new Parameter[ values.length ];
	    for (int i = 0; i < values.length; i++) {
		m_param[i] = new Parameter( names[i] );
		m_param[i].setValue( values[i] );
		m_param[i].setSignDigit(4);
	    }
	}
    }




    public ImageIcon getFormulaImage() 
    {
        return null;
    }


    public double[] getAggregateError(String[] names, double[] errors, 
		Wavelength wavelength, int angleIndex) 
    {
        // The optical constants at this wavelength are computed once and reused for every matched
        // parameter.
        OptCnst optCnst = calOC(wavelength);
        
        // Two accumulators filled by getPropagatedError; errors[i] must line up with names[i].
        double[] aggregateErrors = {0, 0};
    	// Skips the work entirely, returning zeros, when names is null or has more entries than
    	// there are parameters.
    	if (names != null && names.length <= m_param.length) {
    	    for (int i = 0; i < names.length; i++) {
    	        for (int j = 0; j < m_param.length; j++) {
                    if (names[i].equals(m_param[j].getName())) {
                        super.getPropagatedError(aggregateErrors, 
                                m_param[j], errors[i], angleIndex,
                                wavelength, optCnst);
                    }
                }
            }
    	}
    	return aggregateErrors;
        
    }
    


    protected Collection getAllParameters() {
        // Arrays.asList gives a fixed-size view backed by m_param, not a copy.
        List paramList = Arrays.asList(m_param);
       	      
        super.appendDisplayedOC(paramList);
	    
	    return paramList;          
    }


	public Enumeration parameters () 
	{
	    return Collections.enumeration( getAllParameters() );
	}
	
	public int getNumParameters ()
	{
        return m_param.length;
	}

	public boolean changeParameter (Parameter param, int position) 
	{
	    boolean success= false;
	    if ( position >= 0 && position < m_param.length ) {
		// Stores the caller's Parameter itself; an out-of-range position leaves the array
		// unchanged and returns false.
		m_param[ position ]= param;
		success= true;
	    }
	    return success;	
	}	
	
    public String getParameterName(int position) 
    {
        return getParameterName(position, 0);
    }

	
	public boolean hasCalcParameters() 
	{
		boolean flag = false;	
		// Stops at the first parameter flagged for calculation.
		for (int i = 0; i < m_param.length; i++) 
		    if (m_param[i].isCalculate()) {
    	        flag = true;
		        break;
		    }
        return flag;
	}
	
	public ArrayList getCalcParameters() 
	{
		ArrayList parameters = new ArrayList();
		
		for (int i = 0; i < m_param.length; i++) 
		    if (m_param[i].isCalculate()) {
    	        parameters.add(m_param[i]);
		    }    		
        return parameters;
	}

        
    public  String getMaterialType() 
    {
        return ("Custom Material");
    }
    
    
    /**
     * Returns the parameter@index display value.
     *
     */
    
    public String getDisplayValue(int index, int type) {
        // Yields the literal text "null" when the index has no parameter; type is not used.
        String label = "null";
        Parameter p = getParameter(index);
        if (p !=null) {
            label = p.getDisplayValue();
        }
        return label;
    }


    
    
    public Parameter getParameter(int unit, int parameterIndex) 
    {
        // The unit argument is ignored; lookup is by index only.
        return getParameter(parameterIndex);
    }

    public Parameter getParameter(int parameterIndex) 
    {
    	Parameter parameter = null;
    	// An index at or past the array length gives null instead of throwing.
    	if (parameterIndex < m_param.length) {
	   	    parameter = m_param[parameterIndex];
    	}
	    return parameter;
    }
    


    
    public String getParameterName(int parameterIndex, int type) 
    {
        String label = "null";
        Parameter p = getParameter(parameterIndex);
        if (p !=null) {
            label = p.getName();
        }
    	return label;
    }    




	public Object clone() throws CloneNotSupportedException {
		UserParamMaterial mCopy = (UserParamMaterial) super.clone();
		if (m_param != null) {	            
	         // The copy gets its own array so the original keeps its parameters
	         mCopy.m_param = m_param.clone();
	         for (int i = 0; i < m_param.length; i++) {
	               // Each Parameter is cloned too, so fitting the copy does not change the
	               // original's values.
	               mCopy.m_param[i] = (Parameter) m_param[i].clone();
	         }
		}

		return mCopy;
	}





}
