package lordano.core.Math;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

/**
 * Class used to define the free variables used for establish range and lateral resolution of the free parameters space.
 * The role played by a variable corresponds e.g. to defining a free optical constant when setting the problem for 
 * refractive index inversion.
 * 
 */
public class Variable implements Serializable, Cloneable{

	static final long serialVersionUID = -1179801362453457438L;

	private String m_name;

	private double m_minValue;

	private double m_maxValue;

	private double maxValue2OC_;

	private double minValue2OC_;
	
	private int m_unit;
	
	/*
	 * ID: specific identifier for the variable. No used for the purpose of processing data but for displaying.
	 * 
	 */	 
	private String ID;

	/**
	 * Being transient, this is reset to USE_NUM_POINTS_ on deserialization, so getValue
	 * computes the step again.
	 */
	private transient double stepSize;

    public double step;
	/**
	* Total number of considered points
	*/
	public int numPoints;
	
	// Marks the step size as not yet computed from numPoints
    private static final double USE_NUM_POINTS_ = -1;


	/**
	 * Constructs Variable. Set default initial settings
	 * @param aName variable's name.
	 */
	public
	Variable( String aName )
	{

		m_name = aName;
		m_minValue = 0.0;
		m_maxValue = 0.0;
		numPoints = 30;
		m_unit = -1;
		maxValue2OC_= 0.0;
		minValue2OC_= 0.0;
        step=Constants.DIFF;
		stepSize = USE_NUM_POINTS_;
	}

	 /**
     * Metodo di copia
     * @param copy la variabile da copiare
     */
    public
    Variable( Variable copy )
    {
        m_name = copy.getName();
        m_minValue = copy.getMinValue();
        m_maxValue = copy.getMaxValue();
        numPoints = copy.numPoints;
        m_unit = copy.getUnit();
		ID = copy.getID();
        maxValue2OC_= copy.getMaxOC2();
        minValue2OC_= copy.getMinOC2();
        // The copy constructor sets stepSize to USE_NUM_POINTS_, so getValue on the
        // copy computes the step again.
        step = copy.step;
        stepSize = USE_NUM_POINTS_;
	}
	
	/**
	 * Set the ID corresponding to the current free parameter stored in this object.
	 * @param inID
	 */
	public
	void setID(String inID){
		
		ID = inID;
		String filmname = "";
		// The film name is the text before the first underscore, e.g. ID A_Thickness gives m_name
		// ThicknessA.
		if (ID.indexOf("_")!=-1){
			filmname = ID.substring(0,ID.indexOf("_"));
		}
		
		if(ID.endsWith("Thickness")){
			m_name = "Thickness"+filmname;
		}else
			if(ID.indexOf("@")!=-1){
				// If the ID contains both patterns, the K check runs last and wins.
				if(ID.indexOf("N@")!=-1)
					m_name ="OptCnstN";
				if(ID.indexOf("K@")!=-1)
					m_name = "OptCnstK";
			}else
				m_name = ID;

	}
	
	/**
	 * Get the ID corresponding to the current free parameter stored in this object.
	 * @return the ID
	 */
	public
	String getID(){ return ID; }
	
	/**
	 * If units specified in argument differ from the current ones,
	 * convert the range bounds values according to the specified units,
	 * then reset the tag defining the current units for these free variables range.
	 * @param inUnit (int)
	 */
	public
	void setUnit(int inUnit)
	{
        // Zero bounds are treated as unset and are not converted, although the unit tag still
        // changes.
        if (m_minValue != 0.0)
	        m_minValue = convertValue(m_name, m_minValue, m_unit, inUnit);
	    if (m_maxValue != 0.0)	
	        m_maxValue = convertValue(m_name, m_maxValue, m_unit, inUnit);

        m_unit = inUnit;
	}


	/**
	 * Get the units chosen for defining the current free parameter range.
	 * @return the tag in Constants for the units 
	 */
	public
	int getUnit(){ return m_unit; }
	
	/**
	 * Get the unit the min value of the range of the second part of an OC
	 * @return minValue2OC_
	 */
	public
	double getMinOC2(){ return minValue2OC_; }

	/**
	 * Get the unit the max value of the range of the last part of an OC
	 * @return maxValue2OC_
	 */
	public
	double getMaxOC2(){ return maxValue2OC_; }


	/**
	 * Set the min value and unit of the range for the free variable.
	 * @param inValue (double)
	 * @param inUnit (int)
	 */
	
	public
	void setMinValue(double inValue, int inUnit)
	{
			m_minValue = inValue;
			 // Only the other bound is converted from the old unit; the new value is taken as
			 // already being in inUnit.
			 if (m_maxValue != 0.0)	
	             m_maxValue = convertValue(m_name, m_maxValue, m_unit, inUnit);
		m_unit   = inUnit;
	}
	

	/**
	 * Set the max value and unit of the range for the free variable.
	 * @param inValue (double)
	 * @param inUnit (int)
	 */
	
	public
	void setMaxValue(double inValue, int inUnit)
	{
		 m_maxValue = inValue;
		 if (m_minValue != 0.0)	
    	    m_minValue = convertValue(m_name, m_minValue, m_unit, inUnit); 
		m_unit = inUnit;
	}

	public
	void setMinValue(double inValue, double inOV2, int inUnit)
	{
			m_minValue = inValue;
			minValue2OC_ = inOV2;
			if (m_maxValue != 0.0)	
			  m_maxValue = convertValue(m_name, m_maxValue, m_unit, inUnit);
		m_unit   = inUnit;
	}


	/**
	 * Set the max value and unit of the range for the free variable.
	 * @param inValue (double)
	 * @param inOV2 (double)
	 * @param inUnit (int)
	 */
	
	public
	void setMaxValue(double inValue, double inOV2, int inUnit)
	{
		 m_maxValue = inValue;
		 maxValue2OC_ = inOV2;
		if (m_minValue != 0.0)	
			m_minValue = convertValue(m_name, m_minValue, m_unit, inUnit);
		m_unit = inUnit;
	}

	/**
	 * Return the min value chosen for the range of the free variable.
	 * No conversion on the value is made based on the current or requested units.
	 * @return the min value, in the current units.
	 */
	
	public
	double getMinValue(){ return m_minValue; }


	/**
	 * Return the min value chosen for the range of the free variable, with the necessary amount
	 * of significant digits to be displayed.
	 * No conversion on the value is made based on the current or requested units.
	 * @return the min value as a string.
	 */
	
	public  
	String getMinSignValue()
	{ 
		try {
			return UtilsLeo.trimDoubleToString(m_minValue, getSignDigit());
		}
		catch (Exception ex) {
			return String.valueOf(m_minValue);
		}
	}


	/**
	 * Return the maxumum value chasen for the range to be scanned of the free variable.
	 * No conversion on the value is made based on the current ot requested units.
	 * @return the value of the maximum value for the range
	 */
	
	public 
	double getMaxValue(){ return m_maxValue; }

	
	/**
	 * Return the max value chosen for the range of the free variable, with the necessary amount
	 * of significant digits to be displayed.
	 * No conversion on the value is made based on the current ot requested units.
	 * @return the maximum value
	 */
	public  
	String getMaxSignValue()
	{ 
		try {
			return UtilsLeo.trimDoubleToString(m_maxValue, getSignDigit());
		}
		catch (Exception ex) {
			return String.valueOf(m_maxValue);
		}
	 }
	
	
	/**
	 * Get the total number of points in which the range for the free variable is divided.
	 * @return integer value.
	 */
	
    public
    int getNumPoints()
    {
		return numPoints;
    }
	
	
    /**
     * Set the total number of points used for scanning the range for the free variable.
     * @param npoints total number of points into which the range is divided.
     */
    
    public
    void setNumPoints( int npoints )
    {
		this.numPoints = npoints;

		if(npoints > 1)
			this.stepSize = (m_maxValue - m_minValue) / (this.numPoints - 1);
		else
			// 	Only one point (we are fitting)
			this.stepSize = 0.0;
    }


	/**
	 * Get the name of the free variable range.
	 */	
	public
	String getName(){ return m_name; }
	
	
	/**
	 * Get the single value in the range corresponding to the step defined by
	 * rangeMin + i*(rangeMax-rangeMin)/(numPoints-1).
	 * @param i index added to the min range value in order to compute the current step size
	 */
	
	public 
	double getValue( int i )
	{
	    // USE_NUM_POINTS_ shows the step is not computed yet; it is set only once here, so a later
	    // range change keeps the old step unless setNumPoints or getVarStep runs again.
	    if (stepSize == USE_NUM_POINTS_) {

		if(numPoints > 1)
		    this.stepSize = (m_maxValue - m_minValue) / (numPoints - 1);
		else
		    // 	Only one point (we are fitting)
		    this.stepSize = 0.0;
    }

		double val;
		
		// E.g. min 0, max 10, numPoints 11 gives step 1, so i = 3 gives 3.
		val = m_minValue + (double) i * stepSize;
		
		return val;
	}
	
	
	/**
	 * Return the step element chosen for the current free variable.
	 * @return the step size
	 */
	public
	double getVarStep(){
        if(numPoints > 1)
            stepSize = (m_maxValue - m_minValue) / (numPoints - 1);
        else
            // Only one point (we are fitting)
            stepSize = 0.0;

        return stepSize;
    }

	/**
	 * Set the number of points from the given step size. A zero step gives a single point,
	 * a negative step is ignored.
	 * @param num the step size
	 */
	public
	void setVarStep(double num){
		if(num == 0) numPoints = 1;
		else if(num > 0) numPoints = (int)((m_maxValue - m_minValue)/num + 1);
		stepSize = USE_NUM_POINTS_;
	}
	
	/**
	 * Following to the get value, returns the value converted in the units passed in input.
	 * @param i  index added to the min range value in order to compute the current step size
	 * @param outUnit the units to which it will be converted
	 */
	public 
	String getValue( int i, int outUnit)
	{
	    double val;
	    val = this.getValue(i);
	    double max2 = maxValue2OC_, min2 = minValue2OC_;
	    val = this.convertValue(m_name, val, m_unit, outUnit);
	    maxValue2OC_ = max2;
	    minValue2OC_ = min2;
	    
		String s = UtilsLeo.trimDoubleToString(val, getSignDigit());
			
	    return s;
	}


	/**
	 * Return the label containing the correct symbols for the local variable's units
	 */
	public 
	String getLabel()
	{
		 String label;
		 
		 label = "a.u.";
		 int unit;
		 unit = m_unit;
		 
	    if (m_name.equalsIgnoreCase("wavelength")){
			label = Wavelength.Label[unit];
		 }
	    else if (m_name.equalsIgnoreCase("angle")){
			label = Angle.Label[unit];

		 }
	    else if (m_name.startsWith("thickness") || m_name.startsWith("Thickness")){
			label = Thickness.Label[unit];

		 }
		else if (m_name.indexOf("fv") != -1){
		 	label = "%";
		 }
	    else if (m_name.startsWith("OptCnst")){
		 	if(m_name.endsWith("N")){
				// Units 0 and 1 use the first pair of labels; any other unit uses the second pair.
				if (unit == 1 || unit == 0 )
					label = OptCnst.Label[0];
				else
					label = OptCnst.Label[2];
			}else{
				if (unit == 1 || unit == 0 )
					label = OptCnst.Label[1];
				else
					label = OptCnst.Label[3];
			}
		 }	 

		 return label;
	}
	
	
	
	/**
	 * Return a string array containing all the available units for the FDS
	 * free variables.
	 * When no units are defined, an array with only an empty string is returned.
	 */
	public
	String[] getUnits()
	{
	    String[] units = new String[1];

	    units[0] = "";
	    if (m_name.equalsIgnoreCase("wavelength"))
		units = Wavelength.getUnits();
	    else if (m_name.equalsIgnoreCase("angle"))
		units = Angle.getUnits();
	    else if (m_name.startsWith("thickness") || m_name.startsWith("Thickness"))
		units = Thickness.getUnits();
	    else if (m_name.startsWith("OptCnst"))
		try{
			units = OptCnst.getUnits(m_name.substring(m_name.length() -1));
		} 
    	catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	    else if (m_name.indexOf("fv") != -1)
		units[0] = "%";
	    return units;
	}


	/**
	 * Returns the sign digits to be used for displaying the values of this free variable,
	 * based on its name and current units.
	 */
	public
	int getSignDigit(){
		int sdigit = 1;
		if (m_name.equalsIgnoreCase("wavelength"))
			sdigit = Wavelength.getSignDigit(m_unit);
		else if (m_name.equalsIgnoreCase("angle"))
			sdigit = Angle.getSignDigit(m_unit);
		else if (m_name.startsWith("thickness") || m_name.endsWith("Thickness"))
			sdigit = Thickness.getSignDigit(m_unit);
		else if (m_name.startsWith("OptCnst") || m_name.indexOf("@") != -1)
			sdigit = OptCnst.getSignDigit(m_unit, m_name.substring(m_name.length() -1));
		else if (m_name.startsWith("fv") || m_name.indexOf("fv") != -1)
			sdigit = 3;
		return sdigit;
	}
	
	/**
	 * Returns the sign digits which should be used for displaying the values
	 * of a given free parameter.
	 * @param name - a String, as the name of the free parameter
	 * @param unit - an int, as the index of the unit
	 * @return the int representing the sign digit of the parme
	 */
	public static
	int getSignDigit(String name, int unit){
		int sdigit = 1;
		if (name.equalsIgnoreCase("wavelength"))
			sdigit = Wavelength.getSignDigit(unit);
		else if (name.equalsIgnoreCase("angle"))
			sdigit = Angle.getSignDigit(unit);
		else if (name.startsWith("thickness") || name.endsWith("Thickness"))
			sdigit = Thickness.getSignDigit(unit);
		else if (name.startsWith("OptCnst") || name.indexOf("@") != -1)
			sdigit = OptCnst.getSignDigit(unit, name.substring(name.length() -1));
		else if (name.startsWith("fv") || name.indexOf("fv") != -1)
			sdigit = 3;
		return sdigit;
	}


	/**
	 * Convert the current value from a given unit to another selected one. 
	 * @param name the <code>String</code> name of the parameter
	 * @param value the <code>double</code> corresponding to parameter value
	 * @param fromUnit an the <code>int</code> corresponding to the original units with which the value is expressed
	 * @param toUnit an the <code>int</code> corresponding to the units to which the value has to be converted to
	 * @return the <code>double</code> value of the parameter converted to units given, e.g. "toUnit".
	 */
	private 
	double convertValue( String name, double value, int fromUnit, int toUnit )
	{
	    Wavelength l;
	    Angle      a;
	    Thickness  t;
	    OptCnst    n;
	    double     ret;
	    
	    ret = value;

	    // Equal units return the value as it is and never touch the second optical-constant
	    // components.
	    if(fromUnit == toUnit)
		    return ret;	
	    if (name.equalsIgnoreCase("wavelength")) {
		try {
		    l = new Wavelength(fromUnit, value);
		    ret = l.getValue(toUnit);
		    
		} catch (IllegalArgumentException ex) {}
	    } else if (name.equalsIgnoreCase("angle")) {
		a = new Angle(fromUnit, value);
		ret = a.getValue(toUnit);
	    } else if (name.startsWith("thickness") || name.startsWith("Thickness")) {
		try {
		    t = new Thickness(fromUnit, value);
		    ret = t.getValue(toUnit);
	    
		} catch (IllegalArgumentException ex) {}
	    } else if (name.startsWith("OptCnst")) {
		try {
		    if(name.endsWith("N")){
				if (value == m_maxValue){
					// Which second component gets converted depends on value equalling m_maxValue,
					// so a min equal to the max updates the max's second component instead.
					n = new OptCnst(fromUnit, value, maxValue2OC_);
					maxValue2OC_ = n.getValue(toUnit).im;
				} else {
					n = new OptCnst(fromUnit, value, minValue2OC_);
					minValue2OC_ = n.getValue(toUnit).im;
				}
				ret = n.getValue(toUnit).re;
			}
			else{
				if (value == m_maxValue){
					n = new OptCnst(fromUnit, maxValue2OC_, value);    
					maxValue2OC_ = n.getValue(toUnit).re;
				}else{
					n = new OptCnst(fromUnit, minValue2OC_, value);                    
					minValue2OC_ = n.getValue(toUnit).re;
					}
				ret = n.getValue(toUnit).im;
			}

		} catch (IllegalArgumentException ex) {}

	    }

		return ret;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		stepSize = USE_NUM_POINTS_;
	}

	/**
	 * This method clones this object, in order to make data copies 
	 * when performing critical operations, e.g. the current object data are going to be adjusted:
	 * in order to avoid that the settings provided in input by the user via the GUI are be overridden
	 * by processing methods, we make a clone and work on it during proc., restoring the original one
	 * if interruption is requested.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
		Variable clone = null;
		clone = (Variable) super.clone();
		// The string copy has no effect on sharing, since String is immutable; stepSize is copied
		// with the other fields by super.clone.
		clone.m_name = new String( this.m_name );
		clone.ID = this.ID;
		return clone;
	}	
}
