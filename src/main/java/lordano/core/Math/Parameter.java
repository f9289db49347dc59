package lordano.core.Math;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Thickness;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

/**
 * <p>Title: Parameter</p>
 * <p>Description: A parameter and its associated attributes</p>
 */
public class Parameter implements Serializable, Cloneable {

    static final long serialVersionUID = 1170377080594777216L;

	private transient ParameterInter variableInstance; // access to named class
    private String m_name;
    private String m_type = null; // name of class 
    private boolean m_isCalculate;
    private boolean m_isDisplayed;
    private double m_confLimit;
    private double m_maxConstraint;
    private double m_minConstraint;

    private double m_maxOrigConstraint;
    private double m_minOrigConstraint;

    private double m_minTargetThickConstraint;
    private double m_maxTargetThickConstraint;
	/** lower limit on parameter for editing */
    private double m_minLimit;
	/** upper limit on parameter for editing */
    private double m_maxLimit;
	/** enables limits on min/max values as the passed value is modified */
    private boolean m_enableLimits;

    private double m_value;
	/** second value, used for the extinction of a complex index */
    private double m_value2 = 0.0;
    private int m_sigDig = 3;
	/** index to unit type */
    private int m_unit = -1;
	/** true if the original constraints have been translated to new global limits */
    private boolean m_constraintFlag = false;
    private double m_correctionCoeff;
    static public String PARAMETER_PROPERTY = "Parameter_property";
    private transient PropertyChangeSupport propertyChangeSupport;

    public Parameter(String name) {
        this(name, 0.0);
    }

    /**
     * Constructor
     * @param name Parameter's name
     * @param value Parameter's value
     */
    public Parameter(String name, double value) {
        m_name = name;
        m_value = value;
        m_confLimit = 0.0;
        m_isCalculate = false;
        m_isDisplayed = false;
        m_sigDig = 3;
		m_unit = -1;
        
		// thickness constraints start at zero
		if ( "Thickness".equals(name) ) {
            m_minOrigConstraint = 0.0;
            m_minConstraint = 0.0;
            m_minTargetThickConstraint = m_minConstraint;
            m_minLimit = m_minConstraint;
            m_maxLimit = Constants.MAX_CONSTRAINT;
        } else {
            // Other parameters start symmetric around zero, which is also the export default
            // tested in exportXML.
            m_minConstraint = -1.0 * Constants.MAX_CONSTRAINT;
            m_minOrigConstraint = m_minConstraint;
        }
        m_maxConstraint = Constants.MAX_CONSTRAINT;
        m_maxOrigConstraint = m_maxConstraint;
        m_maxTargetThickConstraint = m_maxConstraint;

		m_correctionCoeff = 1.0;
    }

    /**
     * Clones the parameter
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Parameter dest = (Parameter) super.clone();
        // The name is copied, but variableInstance is not. The clone builds its own instance on
        // first use.
        dest.m_name = new String(m_name);
        dest.m_value = m_value;
        dest.m_value2 = m_value2;
        dest.m_confLimit = m_confLimit;
        dest.m_isCalculate = m_isCalculate;
        dest.m_isDisplayed = m_isDisplayed;
        dest.m_sigDig = m_sigDig;
        dest.m_type = m_type;
		dest.m_minConstraint = m_minConstraint;
		dest.m_maxConstraint = m_maxConstraint;
		dest.m_minTargetThickConstraint = m_minTargetThickConstraint;
        dest.m_maxTargetThickConstraint = m_maxTargetThickConstraint;
		dest.m_correctionCoeff = m_correctionCoeff;
		dest.m_minLimit = m_minLimit;
		dest.m_maxLimit = m_maxLimit;
		dest.m_enableLimits = m_enableLimits;
		dest.m_unit = m_unit;
        dest.m_constraintFlag = m_constraintFlag;
        return dest;
    }

    /**
     * Copies the fields of this parameter into the given one.
     */
    public void copyFrom(Parameter dest) {
        // Despite the name, this writes this object's fields into the argument. The original
        // constraints, the listeners and the instance are not copied.
        dest.m_name = m_name;
        dest.m_value = m_value;
        dest.m_confLimit = m_confLimit;
        dest.m_isCalculate = m_isCalculate;
        dest.m_isDisplayed = m_isDisplayed;
		dest.m_sigDig = m_sigDig;
        dest.m_type = m_type;
        dest.m_minConstraint = m_minConstraint;
        dest.m_maxConstraint = m_maxConstraint;
        dest.m_value2 = m_value2;
		dest.m_unit = m_unit;
		dest.m_constraintFlag = m_constraintFlag;
		dest.m_correctionCoeff = m_correctionCoeff;
		dest.m_minTargetThickConstraint = m_minTargetThickConstraint;
        dest.m_maxTargetThickConstraint = m_maxTargetThickConstraint;
		dest.m_minLimit = m_minLimit;
		dest.m_maxLimit = m_maxLimit;
		dest.m_enableLimits = m_enableLimits;
		dest.m_unit = m_unit;
        dest.m_constraintFlag = m_constraintFlag;
    }

    /**
     * @param p the parameter
     * @return true if name, value, calculate and display are the same
     */
    @Override
    public boolean equals(Object p) {
		// The argument is cast without a type check, so a non-Parameter throws ClassCastException.
		// Only name, value, calculate and display are compared.
		if (m_name.equals( ( (Parameter) p).getName() )
			&& m_value == ( (Parameter) p).getValue()
			&& m_isCalculate == ( (Parameter) p).isCalculate()
			&& m_isDisplayed == ( (Parameter) p).isDisplayed()
		   ) {
            return true;
        }

        return false;
    }

    /**
     *
     * @param p an object
     * @return 0 if param is same. -1 if less, +1 if greater
     */
    public int compareTo(Object p) {
        // Unequal parameters with the same value return -1 both ways, so this is not a consistent
        // ordering.
        int retVal = -1; //less
        if (this.equals(p)) {
            retVal = 0;
        } else if ( ( (Parameter) p).getValue() >
                   this.getValue()) {
            retVal = 1; // greater
        }

        return retVal;
    }

    /**
     * @return hash code based on value and name
     */
    @Override
    public int hashCode(){
        // The value is truncated to an int. Example: values 2.3 and 2.9 both add 2, which stays
        // consistent with equals.
        return m_name.hashCode()+(int)m_value;
    }

    /**
     * Sets the correction coefficient
     * @param coeff the correction coefficient
     */
    public void setCorrectionCoeff(double coeff){
        m_correctionCoeff = coeff;
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

    public double getCorrectionCoeff(){
        return m_correctionCoeff;
    }

    /**
     * Sets the parameter's first value
     * @param value the parameter's first value
     */
    public final void setValue(double value) {
        m_value = value;
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

	/**
	 * Set value specifying the unit.
	 */
	public final void updateValue( double value, int unit ) {
        if (variableInstance == null)
			variableInstance = getVariableInstance();
		if ( variableInstance != null ) {
            // The value is converted into m_unit, or into the default unit when m_unit is unset.
            // When no instance type matches, nothing is changed.
            variableInstance.setValue(unit, value);
			if ( m_unit == -1 )
				m_unit = variableInstance.getDefaultUnit();
			// No property change is fired here, unlike setValue.
			m_value = variableInstance.getValue1(m_unit);
        }
	}
    /**
     * Sets the parameter's second value used for complex index
     * @param value2 the parameter's second value
     */
    public final void setValue2(double value2) {
        m_value2 = value2;
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

    /**
     * Sets the parameter to be calculated or not
     * @param iscalculate true/false
     */
    public final void setCalculate(boolean iscalculate) {
        m_isCalculate = iscalculate;
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

    /**
     * Sets the parameter to be displayed or not
     * @param isdisplayed true/false
     */
    public final void setDisplayed(boolean isdisplayed) {
        m_isDisplayed = isdisplayed;
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

    /** @return true if the parameter is calculated (fitted) */
    public final boolean isCalculate() {
        return m_isCalculate;
    }

    /** @return true if the parameter is displayed */
    public final boolean isDisplayed() {
        return m_isDisplayed;
    }

    /**
     * Sets the unit the value is given in (index into the unit list of the variable type)
     * @param unit the unit index
     */
    public final void setUnit(int unit) {
        m_unit = unit;
        if ( variableInstance != null )
            syncToVariable();
    }

    /**
     * Sets the parameter's name
     * @param name the name
     */
    public final void setName(String name) {
        m_name = name;
    }

    /**
     * Gets the parameter's name
     * @return String
     */
    public final String getName() {
        return m_name;
    }

	/**
	 * @return the name to show in the table header
	 */
	public final String getDisplayLabel() {
		String temp = m_name;
		String unit = getUnitLabel();
		if ( !StringUtils.isBlank(unit) )
			temp += "," + unit;
		return temp;
	}
    /**
     * Returns the parameter's name without the prefix
     *
     */
    public String getStrippedName() {
		String temp = m_name, token = "_";
        int loc = temp.indexOf(token);
        if (loc != -1) {
            // Only the text after the first underscore is kept. Example: "L1_Thickness" gives
            // "Thickness".
            temp = temp.substring(loc + token.length());
        }
        return temp;
    }

    /**
     * Retrieves corrected first value
     * @return double
     */
    public double getCorrectedValue() {
        // With the default coefficient of 1.0, the stored value is returned unchanged.
        return m_value * m_correctionCoeff;
    }

    /**
     * Retrieves corrected second value
     * @return double
     */
    public double getCorrectedValue2() {
        return m_value2 * m_correctionCoeff;
    }

    /**
     * Retrieves first value
     * @return double
     */
    public final double getValue() {
        return m_value;
    }

    /**
     * Get the second value
     */
    public double getValue2() {
        return m_value2;
    }

    /**
     * Sets the parameter's confidence limit
     * @param confLimit the confidence limit value
     */
    public final void setConfLimit(double confLimit) {
        m_confLimit = confLimit;
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

    /**
     * Retrieves the confidence limit value
     * @return double
     */
    public final double getConfLimit() {
        return m_confLimit;
    }

	/** @return string for displaying confidence interval */
    public String getDisplayCI() {
        String ci = "0.0";
        if (m_confLimit != 0) {
			ci = UtilsLeo.trimDoubleToString(getDisplayNumberCI(), 4);
        }
        return ci;
    }

	/** @return the confidence interval in display units */
	public double getDisplayNumberCI() {
        double ci = m_confLimit;
        // optical constants
        if ( m_name.indexOf("@") != -1 && m_confLimit != 0.0  ) {
            OptCnst  oc = (OptCnst) getVariableInstance();
            if ( m_name.indexOf("N@") != -1 ) {
                ci = oc.convertCI( m_confLimit, 3, 2 );
            } else
                ci = oc.convertCI( m_confLimit, 3, 3 );
        } // thickness
        else if ( m_name.indexOf("Thickness") != -1 && Thickness.defaultUnit() != m_unit ) {
            ci = Thickness.convertUnits( m_confLimit, m_unit, Thickness.defaultUnit());
		}
		return ci;
	}
    /**
     * Set number of significant digits for presentation
     * @param digit number of digits
     */
    public final void setSignDigit(int digit) {
        m_sigDig = digit;
    }

    /**
     * Retrieve number of digits
     */
    public final int getSignDigit() {
        return m_sigDig;
    }

    /**
     * Performs rounding based on m_sigDig
     */
    private final double getRoundedValue() {
        // This also overwrites m_sigDig with the default unit's digit count, so later string
        // formatting uses that count.
        double temp = m_value;
        int sig = m_sigDig;
        // for managing thickness values
        if (variableInstance == null)
            variableInstance = getVariableInstance();
        if (variableInstance != null) {
            // When m_unit is still -1, syncToVariable fills it with the default unit before the
            // value is pushed.
            syncToVariable(); // set values of variable class from parameter
            int unist = variableInstance.getDefaultUnit();
            temp = variableInstance.getValue1(unist);
            sig = variableInstance.getSDigit(unist);
            m_sigDig = sig;
        }
        double val = UtilsLeo.trimDouble(temp, sig);
        return val;
    }

    public double getValueNumberWithUnit() {
		// manages display values for optical constants
		getValueNumber();
		double temp = m_value;
        // for managing thickness values
        if (variableInstance == null)
			variableInstance = getVariableInstance();
        if (variableInstance != null) {
            syncToVariable(); // set values of variable class from parameter
            int unit = variableInstance.getDefaultUnit();
            temp = variableInstance.getValue1( unit );
        }
     	return temp;
	}

    private void readObject(ObjectInputStream stream) {
        try {
            // Fields added to the class after a stream was written come back as 0.0 or null. The
            // checks below treat equal min/max pairs and a zero coefficient as "never stored" and
            // fill in defaults.
            stream.defaultReadObject();

            // reset equal constraints to the defaults
            if ( m_minConstraint == m_maxConstraint) {
                // 10^7.5 is about 3.16e7, the open range used when a stored pair collapsed to one
                // value.
                m_minConstraint = -Math.pow(10.0, 7.5);
                m_maxConstraint = Math.pow(10.0, 7.5);
				// Clearing the flag makes the next convertConstraints call rebuild the original
				// constraints from these reset values.
				m_constraintFlag = false; // set this flag false so translation is done by model class
            }

            // if original constraints haven't been set, and max and min are different then assign
            if ( m_minOrigConstraint == m_maxOrigConstraint ) {
                // This runs after the reset above, so an old stream with both pairs at 0.0 ends up
                // with originals of -10^7.5 and +10^7.5.
                m_minOrigConstraint = m_minConstraint;
                m_maxOrigConstraint = m_maxConstraint;
				m_constraintFlag = false;
            }
			// default correction coefficient when none was stored
			if ( m_correctionCoeff == 0.0 )
				m_correctionCoeff = 1.0;
			// thickness must not have a negative lower constraint
			if ( StringUtils.isNotBlank(m_name)
				 && m_name.indexOf("Thickness") != -1 ) {
				// The Thickness rule is checked after the generic defaults, so a -10^7.5 minimum
				// from the reset becomes 0.0 here.
				if ( m_minConstraint < 0.0 ) {
					m_minOrigConstraint = 0.0;
					m_minConstraint = 0.0;
				}
				// protect against data which already has this
				if ( m_minTargetThickConstraint == m_maxTargetThickConstraint ) {
					// The target pair copies the already clamped constraints, so the target
					// minimum is never below zero for thickness.
					m_minTargetThickConstraint = m_minConstraint;
					m_maxTargetThickConstraint = m_maxConstraint;
				}
				// min/max limit not set
				if ( m_minLimit == m_maxLimit ) {
					m_minLimit = m_minConstraint;
					m_maxLimit = m_maxConstraint;
				}
			}
		} catch ( Throwable t ) {
			// The exception is rethrown unchanged, so a corrupt stream still fails deserialization
			// and is not swallowed.
			throw rethrow( t );
        }
    }

    /**
     * Sets the minimum constraint for the parameter.
     * This is the hard minimum that can't be re-set by constraint limits
     * @param min the minimum value
     */
    public final void setConstraintMin(double min) {
		// Setting a bound resets the current value to the original and clears the flag.
		// convertConstraints then translates it again.
		m_minOrigConstraint = min;
		m_minConstraint = m_minOrigConstraint;
		m_constraintFlag = false; // indicate that global translation of original values has not been done
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

    /**
     * Sets the maximum constraint for the parameter.
     * This is the hard maximum that can't be re-set by constraint limits
     * @param max the maximum value
     */
    public final void setConstraintMax(double max) {
		m_maxOrigConstraint = max;
		m_maxConstraint = m_maxOrigConstraint; // refresh the current constraint to original value
		m_constraintFlag = false;
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

    /**
     * Gets the minimum constraint for the parameter
     * @return double
     */
    public final double getConstraintMin() {
		return m_minConstraint;
    }

    public final double getConstraintMax() {
		return m_maxConstraint;
	}
    public final double getDisplayConstraintMin() {
		return m_minOrigConstraint;
	}

    public final double getDisplayConstraintMax() {
		return m_maxOrigConstraint;
	}

	public final void setTargetConstraintMax( double max) {
		m_maxTargetThickConstraint = max;
		firePropertyChange(PARAMETER_PROPERTY, false, true);
   }
	public final void setTargetConstraintMin( double min) {
		m_minTargetThickConstraint = min;
		firePropertyChange(PARAMETER_PROPERTY, false, true);
   }
	public double getTargetConstraintMax() {
		return m_maxTargetThickConstraint;
   }
	public double getTargetConstraintMin() {
		return m_minTargetThickConstraint;
    }


	public final void setMaxLimit(double max) {
		m_maxLimit = max;
		firePropertyChange(PARAMETER_PROPERTY, false, true);
	}

	public final void setMinLimit(double min) {
		m_minLimit = min;
		firePropertyChange(PARAMETER_PROPERTY, false, true);
	}

	/** @return the m_minLimit */
	public double getMinLimit() {
		return m_minLimit;
	}

	/** @return the m_maxLimit */
	public double getMaxLimit() {
		return m_maxLimit;
	}

	public void enableLimits( boolean state ) {
		m_enableLimits = state;
	}
	public boolean isLimitEnabled() {
		return m_enableLimits;
	}

	/** @return true if limits are disabled or the value lies within them */
	public boolean isThicknessInRange() {
		boolean inRange = true;
		if ( isLimitEnabled() )
			inRange = m_value <= m_maxLimit && m_value >= m_minLimit;
		return inRange;
	}

   /**
    * Gets the minimum or maximum constraint for the parameter as a string
	* @param value =min for minimum, max for maximum
    * @return String
    */
    public final String getConstraintString(String value){
        double appetite = 0.0;
        if(value.equalsIgnoreCase("min")){
            appetite = getConstraintMin();
        } else {
           appetite = getConstraintMax();
        }
        String lenin = UtilsLeo.trimDoubleToString(appetite, m_sigDig);
        return lenin;
    }

    /**
     * Called during loading and when parameters are loaded into table.
     * If parameter is an optical constant, return appropriate values in table for n&k
     * @param value double
     */
	public double constraintParameter( double value ) {
        double temp = value;
        //  if constraints exceeded set to the max or min allowable value
        if ( m_name.indexOf("N@") != -1 || m_name.indexOf("K@") != -1 ) {
            // constraints must be done on n and k which requires translation.
            OptCnst oc = (OptCnst) getVariableInstance();
			// This permanently raises a negative original minimum to 0.0 on the parameter itself,
			// not only for this call.
			if ( m_minOrigConstraint < 0.0 ) // only values above 0 are allowed
				m_minOrigConstraint = 0.0;

            if ( m_name.indexOf("N@") != -1 ) {
                // The new n goes in as unit 0 along with the existing k, and the bounds are then
                // checked in unit 3. When a bound is crossed, the clamped value is converted back
                // to unit 0.
                oc.setValue( 0, value, oc.getValue2(0));
                if (oc.getValue1(3) < m_minOrigConstraint) {
                    oc.setValue(3, m_minOrigConstraint, oc.getValue2(3) );
                    temp = oc.getValue1(0);
                } else if (oc.getValue1(3) > m_maxOrigConstraint) {
                    oc.setValue(3, m_maxOrigConstraint, oc.getValue2(3) );
                    temp = oc.getValue1(0);
                }
            } else {
                // For k, the instance's current n (value 1 of unit 0) is kept, and the incoming
                // value becomes k.
                oc.setValue( 0, oc.getValue1(0), value);
				if (oc.getValue2(3) < m_minOrigConstraint) {
                    oc.setValue(3, oc.getValue1(3), m_minOrigConstraint );
                    temp = oc.getValue2(0);
                } else if (oc.getValue2(3) > m_maxOrigConstraint) {
                    oc.setValue(3, oc.getValue1(3), m_maxOrigConstraint );
                    temp = oc.getValue2(0);
                }
            }
        } else {
            // Non-optical values are clamped into [original min, original max]. A value inside the
            // range is returned unchanged.
            if ( value < m_minOrigConstraint || value > m_maxOrigConstraint ) {
                if ( value < m_minOrigConstraint ) {
                    temp = m_minOrigConstraint;
                } else {
                    temp = m_maxOrigConstraint;
                }
            }
        }
        return temp;
    }

    /**
     * Should be called when parameters are folded into model based on optics mode
	 * Updating should only be done once for each parameter.
     * Translate user constraints to match regions in table
     */
    public void convertConstraints() {
		// m_constraintFlag guards against translating twice. A second pass would feed already
		// translated mode values back in as n/k bounds.
		if( !m_constraintFlag ) {
			m_maxOrigConstraint = m_maxConstraint;
			m_minOrigConstraint = m_minConstraint;
			// no translation needed for anything but optical constants
			if ( m_name.indexOf("N@") == -1 && m_name.indexOf("K@") == -1 )
				m_constraintFlag = true;
	    }
		// optical constants -for models
		if ( m_name.indexOf("N@") != -1 || m_name.indexOf("K@") != -1 ) {
			if ( !m_constraintFlag ) { // indicate that global translation of original values has not been done
				OptCnst  oc = (OptCnst) getVariableInstance();
				// n and k parameters land here with the flag still false. The current constraints
				// are taken as n/k-space originals and converted through OptCnst into the
				// parameter's stored unit (unit 0).
				m_maxOrigConstraint = m_maxConstraint;
				m_minOrigConstraint = m_minConstraint;
				if ( m_name.indexOf("N@") != -1 ) {
					// lower constraint
					if ( this.m_minConstraint != -100.0 ) {
						// all negative constraints must be reset
						if ( m_minOrigConstraint < 0.0 )
							m_minOrigConstraint = 0.0;
						// Unit 3 is where the bound is written, and unit 0 is where it is read
						// back. The same pattern is used in constraintParameter and
						// setDisplayValueNumber.
						oc.setValue( 3, m_minOrigConstraint, oc.getValue2(3));
						m_minConstraint = oc.getValue1(0);
					}
					if ( this.m_maxConstraint != 100.0 ) {
						 oc.setValue( 3, m_maxOrigConstraint, oc.getValue2(3));
						 m_maxConstraint = oc.getValue1(0);
					 }
				} else {
					// lower constraint
					if ( this.m_minConstraint != -100.0 ) {
						if ( m_minOrigConstraint < 0.0 )
							m_minOrigConstraint = 0.0;
						// For k, the current n from unit 3 is kept, so only the k component of the
						// bound changes.
						oc.setValue( 3, oc.getValue1(3), m_minOrigConstraint );
						m_minConstraint = oc.getValue2(0);
					}
					if ( this.m_maxConstraint != 100.0 ) {
						oc.setValue( 3, oc.getValue1(3), m_maxOrigConstraint );
						m_maxConstraint = oc.getValue2(0);
					}

				}
				m_constraintFlag = true;
			}
        }
    }

	public boolean importXML(org.jdom.Element param) {
		boolean state = true;
		try {
			// get each parameter value
			m_name = param.getChildTextTrim( "name" );
			// Missing required children or bad numbers make this return false. Fields set before
			// the failure stay changed.
			m_value = UtilsLeo.stringToDouble(param.getChildTextTrim( "value" ));
			m_isCalculate = Boolean.valueOf(param.getChildTextTrim( "calculate" ));
			m_isDisplayed = Boolean.valueOf(param.getChildTextTrim( "display" ));
			org.jdom.Element p;
			// optional elements
			if ( (p = param.getChild( "CI")) != null)
				m_confLimit = UtilsLeo.stringToDouble(p.getTextTrim());
			if ( (p = param.getChild( "sdigit")) != null)
				m_sigDig = Integer.parseInt(p.getTextTrim());
			if ( (p = param.getChild( "min")) != null)
				m_minConstraint = UtilsLeo.stringToDouble(p.getTextTrim());
			if ( (p = param.getChild( "max")) != null)
		    	m_maxConstraint = UtilsLeo.stringToDouble(p.getTextTrim());
			if ( (p = param.getChild( "unit")) != null)
		    	m_unit = Integer.parseInt(p.getTextTrim());
			if ( (p = param.getChild( "type")) != null)
		    	m_type = p.getTextTrim();
			if ( (p = param.getChild( "value2")) != null)
		    	m_value2 = UtilsLeo.stringToDouble(p.getTextTrim());
		} catch ( Exception e ) {
			state = false;
		}
		return state;
	}

	/**
	 * Export parameter to an Element
	 * @return Element
	 */
	public org.jdom.Element exportXML() {
		org.jdom.Element param = new org.jdom.Element("parameter");
		// now get each parameter value
		param.addContent( new org.jdom.Element("name").setText(m_name) );
		param.addContent( new org.jdom.Element("value").setText( String.valueOf(m_value) ));
		if ( m_confLimit != 0.0 )
			param.addContent( new org.jdom.Element("CI").setText( String.valueOf(m_confLimit)) );
		param.addContent( new org.jdom.Element("calculate").setText( String.valueOf(m_isCalculate)) );
		param.addContent( new org.jdom.Element("display").setText( String.valueOf(m_isDisplayed)) );
		// Fields equal to their defaults are left out, and importXML keeps the field's current
		// value when a child is missing.
		if ( m_sigDig != 3 ) // default is 3
			param.addContent( new org.jdom.Element("sdigit").setText( String.valueOf(m_sigDig)) );
		// only save new parameters if they are not equal to default
		if ( m_minConstraint != -1.0 * Constants.MAX_CONSTRAINT )
			param.addContent( new org.jdom.Element("min").setText( String.valueOf(m_minConstraint)) );
		if ( m_maxConstraint != Constants.MAX_CONSTRAINT )
			param.addContent( new org.jdom.Element("max").setText( String.valueOf(m_maxConstraint)) );
		if ( m_unit != -1 )
			param.addContent( new org.jdom.Element("unit").setText( String.valueOf(m_unit)) );
		if ( m_type != null )
			param.addContent( new org.jdom.Element("type").setText( m_type ));
		if ( m_value2 != 0.0 )
			param.addContent( new org.jdom.Element("value2").setText( String.valueOf(m_value2)) );
		return param;
	}

      protected void firePropertyChange(String property, boolean old, boolean nn){
        // propertyChangeSupport is transient and created only when the first listener is added.
        // Until then, and after deserialization, events are dropped.
        if ( propertyChangeSupport == null )
          return;
        propertyChangeSupport.firePropertyChange(property, old, nn);
      }
     public synchronized void removePropertyChangeListener(PropertyChangeListener listener){
       if ( listener == null || propertyChangeSupport == null)
         return;
       propertyChangeSupport.removePropertyChangeListener(PARAMETER_PROPERTY, listener);
     }
      public synchronized void addPropertyChangeListener(PropertyChangeListener listener){
        if ( listener == null )
          return;
        if ( propertyChangeSupport == null )
          propertyChangeSupport = new PropertyChangeSupport( this );
        // Listeners are registered for PARAMETER_PROPERTY only. Events carry false to true as a
        // change signal rather than real old and new values.
        propertyChangeSupport.addPropertyChangeListener(PARAMETER_PROPERTY, listener);
      }

	/**
	 * Returns the value in user selected units.
	 * Used for exporting curve fits etc., so that values of thickness and
	 * optical constant is consistent with user specified units
	 */
	public double getDisplayValueNumber() {
		double temp = 0.0;
		if ( m_name.indexOf("N@") == -1 && m_name.indexOf("K@") == -1 )
			temp = getRoundedValue();
		 else {
			if ( variableInstance == null )
			variableInstance = getVariableInstance();
			if ( m_name.indexOf("N@") != -1 ) {
				( (OptCnst) variableInstance).setValue(m_unit, m_value, m_value2);
				temp = ( (OptCnst) variableInstance).getValue1(3); // force it to n
				m_sigDig = OptCnst.getSignDigit(OptCnst.RI_O, "n");
			} else {
				( (OptCnst) variableInstance).setValue(m_unit, m_value2, m_value);
				temp = ( (OptCnst) variableInstance).getValue2(3); // force it to k
				m_sigDig = OptCnst.getSignDigit(OptCnst.RI_O, "k");
			}
		}
		 return temp;
	 }

	 /**
	  * Sets the value of the variable based on user choice of units
	  */
    public void setDisplayValueNumber( double value ) {
		if ( m_name.indexOf("N@") == -1 && m_name.indexOf("K@") == -1 )
			setValue( value );
		 else {
			 // The instance is rebuilt when it is not an OptCnst, because the casts below require
			 // one.
			 if ( variableInstance == null || !(variableInstance instanceof OptCnst) )
				 variableInstance = getVariableInstance();
			 // value displayed is n so keep k and change recorded value to n
			 if ( m_name.indexOf("N@") != -1 ) {
				 ( (OptCnst) variableInstance).setValue(m_unit, m_value, m_value2); // set values in both
				 // save the k value to restore it later
				 double k =  ( (OptCnst) variableInstance).getValue2(3); // get value in nxk
				 ( (OptCnst) variableInstance).setValue(3, value, k);
				 // m_value is stored back in unit 0, which is the stored form of the component.
				 m_value = ( (OptCnst) variableInstance).getValue1(0); // value of n in mode
			} else {
				( (OptCnst) variableInstance).setValue(m_unit, m_value2, m_value); // set values in both
				// save the n value to restore it later
				double n =  ( (OptCnst) variableInstance).getValue1(3); // get value in nxk
				( (OptCnst) variableInstance).setValue(3, n, value);
				m_value = ( (OptCnst) variableInstance).getValue2(0); // value of k in mode
			}
		}
		firePropertyChange(PARAMETER_PROPERTY, false, true);
	}

     /** @return the value in the correct general units for storage or printing output */
     public final double getSignValueWithUnit() {
        double sigval;
		if ( m_type == null || m_unit == -1 )
			sigval = getRoundedValue();
		else {
			if (variableInstance == null)
                variableInstance = getVariableInstance();
			if ( variableInstance == null )
				sigval = getRoundedValue();
			else {
				// Here m_unit cannot be -1, because that case took the first branch.
				if ( m_name.indexOf("N@") == -1 && m_name.indexOf("K@") == -1 )
					variableInstance.setValue(m_unit, m_value);
				else {
					// A K@ parameter returns straight away with value 2, which is k. The shared
					// line below would otherwise read n.
					if ( m_name.indexOf("N@") == -1 ) { // k parameter
						( (OptCnst) variableInstance).setValue(m_unit, m_value2, m_value);
						sigval = UtilsLeo.trimDouble(variableInstance.getValue2(m_unit), m_sigDig);
						return sigval;
                    }
                    else
                        ( (OptCnst) variableInstance).setValue(m_unit, m_value, m_value2);
                }
                sigval = UtilsLeo.trimDouble(variableInstance.getValue1(m_unit), m_sigDig);
			}
		}
		return sigval;
     }

    /**
     * Sets the variable value based on the unit selected.
     * Use for conversions to and from working units
     */
	private void syncToVariable() {
        // for OptCnst etc.,
		if ( m_unit == -1 )
			m_unit = variableInstance.getDefaultUnit();
		if ( m_name.indexOf("N@") != -1 || m_name.indexOf("K@") != -1 ) { // optical constant
            if ( m_name.indexOf("N@") != -1 )
				( (OptCnst) variableInstance).setValue(m_unit, m_value, m_value2);
            else
               ( (OptCnst) variableInstance).setValue(m_unit, m_value2, m_value);
		 }
		else
            variableInstance.setValue(m_unit, m_value);
    }

   /**
    * Return generic instance of variable
    * OptCnst has two values
    */
    public ParameterInter getVariableInstance() {
        //  initialize the type the first time through for thickness or n&k
        if ( m_type == null ) {
			// The type is inferred from the name only once. Any name without N@, K@ or a Thickness
			// suffix gets no instance, and callers receive null.
			if ( m_name.indexOf("N@") != -1 || m_name.indexOf("K@") != -1 ) {// n&k
                m_type = "OptCnst";
				// set default units
				if (m_unit == -1)
					m_unit = 0;
			}
            else if ( m_name.endsWith("Thickness"))
                m_type = "Thickness";
            else
                return null;
        }
		// Each call builds a new instance loaded with the current value and replaces the cached
		// one.
		ParameterInter inst = VariableUtil.getParameterInstance( m_type );
		// set variable value based on the unit
		if ( m_unit == -1 )
			m_unit = inst.getDefaultUnit();
		if ( m_name.indexOf("N@") != -1 || m_name.indexOf("K@") != -1 ) {
            if ( m_name.indexOf("N@") != -1 )
				( (OptCnst) inst).setValue(m_unit, m_value, m_value2);
            else
                ( (OptCnst) inst).setValue(m_unit, m_value2, m_value);
         }
		 else
            inst.setValue(m_unit, m_value);
        variableInstance = inst;
        return inst;
    }


	/**
	 * @param unit
	 * @return the value of the variable in the unit desired
	 */
	public double getValueForUnit( int unit ) {
        // This shortcut skips conversion when the requested unit equals the stored one.
        if ( unit == m_unit )
        	return m_value;
        if ( variableInstance == null )
            variableInstance = getVariableInstance();
        if ( variableInstance == null )
            return m_value;
        syncToVariable(); // set values of variable class from parameter
        double temp;
        if ( m_name.indexOf("K@") != -1 )
            temp = variableInstance.getValue2(unit);
        else
           temp = variableInstance.getValue1( unit );
        return temp;
    }

    /** @return the unit which is the index into the list of units for each variable type */
    public final int getUnit() {
		if ( m_unit == -1 )
			getVariableInstance(); // this sets defaults
        return m_unit;
    }

	public int getDafaultUnit() {
		int unit = m_unit;
		 if ( variableInstance == null )
			 variableInstance = getVariableInstance();
		 if ( variableInstance != null )
			 unit = variableInstance.getDefaultUnit();
		 return unit;
	 }

	public String getUnitLabel() {
		if ( variableInstance == null )
			variableInstance = getVariableInstance();
		if ( variableInstance == null )
			return "";
		int unit = variableInstance.getDefaultUnit();
		String unitName;
		if ( m_type.equals("OptCnst") ) {
			// Any "N" in the name selects label 2, and otherwise label 3 is used. This matches the
			// units that getValueNumber displays.
			if ( m_name.indexOf("N") != -1 )
				unit = 2;
			else
				unit = 3;
			unitName = variableInstance.getLabels()[unit];
			return unitName;
		}
		unitName = variableInstance.getLabels()[unit];
		return unitName;
	}

    /**
     * Set variable type
     * @param type variable type
     */
    public final void setVariableType(String type) {
        m_type = type;
        firePropertyChange(PARAMETER_PROPERTY, false, true);
    }

    public final String getVariableType() {
        return m_type;
    }

	/**
	 * @return the number of significant digits for the default unit
	 */
	public int getUnitAdjustedSD() {
		 // The default unit's digit count is used only when an instance is already cached. This
		 // method never creates one.
		 int sig = m_sigDig; // default is three
		 if ( variableInstance != null ) {
			 int unit = variableInstance.getDefaultUnit();
			 sig = variableInstance.getSDigit( unit );
		 }
		return sig;
	 }

    /**
     * Gets a string representation of the parameter with the specified significant digits
     * @return String
     */
    public String getDisplayValue() {
		return UtilsLeo.trimDoubleToString(getDisplayValueNumber(), m_sigDig);
    }

	/** apply the correction coefficient in display units */
	public String getDisplayCorrectedValue() {
		return UtilsLeo.trimDoubleToString( getDisplayValueNumber() * this.m_correctionCoeff, getUnitAdjustedSD() );
	}

    /**
     * Gets a string representation of the parameter with n significant digits
     * @return String
     */
    public String getDisplayValue(int num) {
        // A negative count falls back to the parameter's own digit setting.
        if (num < 0) {
            return getDisplayValue();
        }
		// never fewer digits than the parameter's own setting
		int digits = ( num < m_sigDig ) ? m_sigDig : num;
		String value;
		value = UtilsLeo.trimDoubleToString(getValueNumber(), digits );
		return value;
    }

	/** separate method to be used when appropriate to export values in
	* units of the selected units when the parameter is an optical constant because the values
	* in the parameter are held always in n&k with the value2 capturing the k.
	* This should be used for exporting fits etc.,
	*/
	public double getValueNumber() {
		double value;
		if ( m_name.indexOf("N@") != -1 || m_name.indexOf("K@") != -1 ) { // get values directly as number
            if ( variableInstance == null )
				variableInstance = getVariableInstance();
            if ( m_name.indexOf("N@") != -1 ) { // real part
				( (OptCnst) variableInstance).setValue(m_unit, m_value, m_value2);
                value = ( (OptCnst) variableInstance).getValue1( 3 );
				m_sigDig = OptCnst.getSignDigit(OptCnst.RI_O, "n");
			} else { // imaginary part
				( (OptCnst) variableInstance).setValue(m_unit, m_value2, m_value);
			    value = ( (OptCnst) variableInstance).getValue2( 3 );
				m_sigDig = OptCnst.getSignDigit(OptCnst.RI_O, "k");
			}
     	} else
            value = m_value; // thickness or whatever
	    return value;
	}

	/** rethrows a checked exception without declaring it */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generic sneaky-throw: T is inferred as an unchecked type at the call site, so any
		// Throwable, checked ones included, leaves readObject without a throws clause. The
		// declared RuntimeException return is never produced; it only lets callers write "throw
		// rethrow(t)" so the compiler sees the branch end.
		throw (T) thrown;
	}
}
