/*
 * Holds a polarization or depolarization degree as a fraction, together with a unit index, and
 * reports it in percent by default or as a fraction on request. Comparisons accept only other
 * Polarization instances.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;

import org.jdom.Element;

import lordano.utils.UtilsLeo;

/**
 * Unpolarization quantity, in reflection the depolarization, while this in transmission the polarization.
 */

public class Polarization extends BaseReflTrans implements Serializable, Cloneable, ElliParameter
  {

    public static final int POLARIZATION = 0;
    public static final int DEPOLARIZATION = 1;
    public static final String[] Label = {"P*", "D*"};
    public static final String[] unitLabel = {"%", "%"};

    int m_unit;
    double m_value; //Assume the range is 0.0 - 1.0
    private static final long serialVersionUID = -2969893772277632239L;

    public Polarization()
      {
        // The default is full polarization: 1.0, shown as 100%.
        setValue(POLARIZATION, 1.0);
      }

    public Polarization(int unit, double value)
      {
        setValue(unit, value);
      }

  
    public Element exportXML()
	{
		return null;
	}
    public int getUnit()
      {
        return m_unit;
      }

    /**
     * Always percent, whatever m_unit is: 0.35 gives 35.0.
     */
    public double getValue2()
      {
        return 100.0 * m_value;
      }

    /**
     * Only UtilityConstants.PERCENT scales by 100; any other scale returns the fraction.
     */
    public double getValue2(int scale)
      {
        double x = m_value;
        if (scale == UtilityConstants.PERCENT)
          x *= 100.0;
        return x;
      }

    public boolean importXML(Element root)
	{
		return false;
	}

    public boolean isAbsolute()
      {
        return true;
      }

    /**
     * Returns false for any p that is not a Polarization, and true only when this percent value is
     * strictly below p's, so 40% against 40% gives false.
     */
    public boolean lessThanEqual(ElliParameter p)
      {
        boolean ret = true;
        if (!(p instanceof Polarization))
          ret = false;
        else
          {
            if (getValue2() >= p.getValue2())
              ret = false;
          }
        return ret;
      }

    public boolean lessThanEqualAbsolute(ElliParameter p)
      {
        boolean ret = true;
        if (!(p instanceof Polarization))
          ret = false;
        else
          {
            if (Math.abs(getValue2()) >= Math.abs(p.getValue2()))
              ret = false;
          }
        return ret;
      }

    public void setAbsolute()
      {
      }

    public void setValue(int unit, double value)
      {
        m_unit = unit;
        m_value = value;
      }

    public Object clone()
      {
        Object ret;
        ret = super.clone();
        return ret;
      }
      
    /**
     * Four significant digits for every scale and unit.
     */
    public int getSignDigit(int scale)
      {
        return 4;
      }

    public String getDisplayValue(int scale)
      {
        return UtilsLeo.trimDoubleToString(getValue2(scale), getSignDigit(scale));
      }


  }
