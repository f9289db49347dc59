/*
 * Holds a single length on an X or Y axis together with the unit it was entered in and a pixel
 * resolution, and converts it to any of five units on demand. getValue1 does every conversion by
 * passing through microns, and the comparisons, display strings and the Parameter built by
 * createParameter all read the value through it. The resolution is used as microns per pixel and
 * matters only when pixel is the source or target unit. exportXML and importXML write and read the
 * same four child elements.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

public class Coordinate extends Object implements Serializable, Cloneable, ParameterInter {

    public static final int ANGSTROM = 0;
	public static final int NM = 1;
	public static final int MICRON = 2;
	public static final int MM = 3;
	public static final int PIXEL = 4;
	public static final int X_COORD = 0;
	public static final int Y_COORD = 1;
    /**
     * Indexed by the unit constants above, so the order of the entries must match ANGSTROM through
     * PIXEL.
     */
    public static final String [] Label = {"\u00c5", "nm", "\u03bcm", "mm", "pixel"};
    public static final String [] Label_Descriptor = 
                             {"A",   "nm",  "um", "mm", "pixel"};

	//Other attributes
	private double m_value;
	private double m_resolution;
	/**
	 * Stored and written to XML, but not used in any conversion.
	 */
	private int m_type;

    //Cached parameter reused by createParameter
    private transient Parameter cachedParameter;

	//MM is default unit
	private int m_unit;

    public Coordinate() {
        this(X_COORD);
    }

    public Coordinate(int type) {
        this(1.0, type);
    }

    /**
     * A new coordinate starts at 0 in millimetres.
     */
    public Coordinate(double res, int type) {
        m_resolution = res;
        m_unit = MM;

        m_value = 0;
		m_type = type;
	}

	public void setResolution(double res) {
		m_resolution = res;
	}

	public void setValue(int unit, double a) {
		m_value = a;
		m_unit = unit;
	}


    /**
     * Hands back one Parameter per Coordinate, refreshed with the current value and unit on every
     * call, so each caller shares that same object.
     */
    public Parameter createParameter() {
        if(cachedParameter==null) {
            cachedParameter = new Parameter("Coordinate", m_value);
            cachedParameter.setUnit(m_unit);
        } else {
            cachedParameter.setValue(m_value);
            cachedParameter.setUnit(m_unit);
        }
        return cachedParameter;
    }

	/**
	 * Converts the argument into this coordinate's unit and returns true when this value is less
	 * than or equal to it.
	 */
	public boolean lessThanEqual(ParameterInter a) {
		boolean val;
        double value = a.getValue1(m_unit);
		if(value>=m_value)
			val = true;
		else
			val = false;

		return val;
	}
	
	public boolean lessThan(ParameterInter a) {
		boolean val;
		// Returns true when this value is strictly less than the argument.
		if(a.getValue1(m_unit)>m_value)
			val = true;
		else
			val = false;

		return val;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, and uses exact double equality after
	 * conversion.
	 */
	public boolean equals(ParameterInter a) {
        boolean val = false;
        if (a instanceof Coordinate) {
            if (m_value == a.getValue1(m_unit))
                val = true;
        }

		return val;
	}

    public String getLabel(int unit) {
        return Label[unit];
    }

    public String getLabelDescriptor(int a) {
        return Label_Descriptor[a];
    }

    public int getLabelDescriptorMatch(String lbl) {
        return UtilsLeo.containString(Label_Descriptor, lbl);
    }

	/**
	 * Example: 2 mm requested in nm becomes 2000 microns, then 2,000,000 nm; 5 pixels at the
	 * default resolution of 1.0 become 5 microns.
	 */
	public double getValue1(int unit) {

		double a=m_value;

		// When the units match, the stored value is returned without any rounding through microns;
		// an unknown target unit also returns it unchanged.
		if(unit!=m_unit) {
			double temp=m_value;
			a=m_value;

			//	Convert to microns from other unit
			if(m_unit!=MICRON) {
				if(m_unit==PIXEL)
					temp*=m_resolution;
				else if(m_unit==ANGSTROM)
					temp/=10000.0;
				else if(m_unit==NM)
					temp/=1000.0;
				else if(m_unit==MM)
					temp*=1000.0;
			}

			switch(unit) {
			case ANGSTROM:
				a=temp*10000.0;
				break;
			case NM:
				a=temp*1000.0;
				break;
			case MICRON:
				a=temp;
				break;
			case MM:
				a=temp/1000.0;
				break;
			case PIXEL:
				a=temp/m_resolution;
				break;
			}
		}

		return a;
	}

	public double getValue2(int unit) {
		return getValue1(unit);
	}

    public int getDefaultUnit() {
        return PIXEL;
    }

    public String[] getLabels() {
        return Label;
    }

    /**
     * Units outside the five constants get one decimal digit.
     */
    public int getSDigit(int unit) {
        int s;

        switch(unit) {
        case ANGSTROM:
            s=0;
            break;
        case NM:
            s=1;
            break;
        case MICRON:
            s=1;
            break;
        case MM:
            s=2;
            break;
        case PIXEL:
            s=0;
            break;
        default:
            s=1;
            break;
        }

        return s;
    }
    
    public String getDisplayValue(int unit) {
        int signDigit = getSDigit(unit);

        double value = getValue1(unit);
        return UtilsLeo.trimDoubleToString(value, signDigit);
    }


    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            //Should not happen
        }
        return o;
    }

    public ParameterInter copy() {
        return (ParameterInter)clone();
    }

    //-----------------BEGIN--IO method------------------
    public Element exportXML() {
        Element a = new Element("Coordinate");
        a.addContent( new Element("Type").setText(String.valueOf(m_type)));
        a.addContent( new Element("Value").setText(String.valueOf(m_value)));
        a.addContent( new Element("Unit").setText(String.valueOf(m_unit)));
        a.addContent( new Element("Resolution").setText(String.valueOf(m_resolution)));

        return a;
    }

    public boolean importXML(Element e) {
        boolean result = true;
        try {
            // Fields are read in order, so a parse failure leaves the earlier fields updated and
            // returns false.
            m_type = Integer.parseInt(e.getChildTextTrim("Type"));
            m_value = UtilsLeo.stringToDouble(e.getChildTextTrim("Value"));
            m_unit = Integer.parseInt(e.getChildTextTrim("Unit"));
            m_resolution = UtilsLeo.stringToDouble(e.getChildTextTrim("Resolution"));
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

}
