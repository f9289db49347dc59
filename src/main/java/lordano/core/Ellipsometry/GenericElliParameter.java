package lordano.core.Ellipsometry;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.utils.UtilsLeo;

/**
 * This class defines the Ellipsometric Parameter associated to a measurement
 */
public class GenericElliParameter
	implements Serializable, Cloneable, ElliParameter
{
    private static Category logger = Category.getInstance(GenericElliParameter.class.getName());


    static final long serialVersionUID = 6436925017855957453L;

    int         m_type;   /* Unit */
    double      m_value; /* Value related to the unit */


    /**
  	 * Empty constructor
     */
    public  GenericElliParameter() {}

    /**
  	 * Copy constructor
     */
    public  GenericElliParameter(GenericElliParameter parameter)
    {
		// Copies the unit and the raw value, so the new object matches the original field for
		// field.
		this(parameter.getUnit(), parameter.getValue2());
    }

    /**
 	 * Constructor with initial Unit and Value
     */
    public  GenericElliParameter(int unit, double value)
    {
		setValue(unit, value);
    }


	/**
     * XMLSerializable Implementation
     */
	public Element exportXML ()
	{
		Element element;

		element = new Element ("GenericElliParameter");
		element.addContent(new Element("type").setText(String.valueOf(m_type)));
		element.addContent
			(new Element("value").setText(String.valueOf(m_value)));

		return element;
	}

	/**
     * Returns the number of significant digits
     */
    public int      getSignDigit(int                type)
    {
	   // The type argument is ignored; every unit reports four significant digits.
	   return 4;
    }

    public static int   getSDigit (int   type)
    {
	   return 4;
    }

    /**
     * Returns the string associated to the Sign Figure Digits of the value
     */
    public String   getDisplayValue (int    type)
    {

		return UtilsLeo.trimDoubleToString(getValue2(type), getSignDigit(type));

    }

    /**
     * Returns unit information
     */
    public int      getUnit()
    {
	   return m_type;
    }

    /**
     * Returns the value
     */
    public double   getValue2()
    {
	   return m_value;
    }

    /**
     * Returns the variable value with the unit type.
     */
    public double   getValue2(int    type)
    {
	   // The type argument is ignored, so no unit conversion happens and the stored value is
	   // returned unchanged.
	   return m_value;
    }


    /**
     * Imports from an XML parameter from an Element
     *
 	 * @return	<code>true</code>	If the import can be completed.
     */
    public boolean  importXML (Element    element)
    {
	   boolean success = true;

		try {
			String type = element.getChildTextTrim("type");
			String value = element.getChildTextTrim("value");
			// A missing or non-numeric type fails here and leaves m_value unchanged; a failure in
			// the value parse keeps the new type.
			m_type = (Integer.parseInt(type)); 
			m_value = (UtilsLeo.stringToDouble(value));
		}
		catch (Exception ex) {
			success = false;
            logger.error ("Problem parsing XML element", ex);
		}

		return success;
    }

    /**
     * This parameter is always absolute
     */
    public boolean  isAbsolute()
    {
	   return true;
    }

    /**
     * Return if <code>this</code> Parameter has less value then the caller.
     *
     * @param   other
     *          Another Parameter
     *
     * @return  <code>true</code> if<code>this</code> value is less then <code>other</code> value.
     */
    public boolean  lessThanEqual(ElliParameter other)
    {
	   // Compares raw values only; the unit of either parameter plays no part.
	   if (m_value <= other.getValue2())
		  return true;
	   else
		  return false;
    }

    /**
     * Returns if <code>this</code> Parameter has less absolute value
     * then the caller.
     *
     * @param   other
     *          Another Parameter
     *
     * @return  <code>true</code> if<code>this</code> absolute value is less
     *                            then <code>other</code> absolute value.
     */
    public boolean  lessThanEqualAbsolute(ElliParameter other)
    {
	   if (Math.abs(m_value) <= Math.abs(other.getValue2()))
		  return true;
	   else
		  return false;
    }

    /**
     * Nothing to do in this case.
     */
    public void setAbsolute()
    {
    }

	/**
     * Sets the unit and value
     */
	public void     setValue(int  unit, double value)
	{
		m_type = unit;
		m_value = value;
   	}

    /**
     * Clone Interface Implementation
     *
     * @return The clone object for this Parameter.
     */
    public Object   clone ()
    {
       GenericElliParameter clone = null;
       try {
          // The fields are primitives, so the shallow copy is independent of the original.
          clone = (GenericElliParameter)super.clone();
       }
       catch(CloneNotSupportedException cse) {
          logger.error("Problem with clonning", cse);
       }
       return clone;
    }
}
