/*
 * Holds a complex amplitude reflection coefficient together with a unit index (Rp, Rs or R) and an
 * absolute flag. getValue2 and the display text use the intensity |r|², while getValue and
 * toString use the magnitude |r|. Significant digits come from configuration through a static
 * per-unit cache shared by all instances. exportXML writes re, im, absolute and unit, and
 * importXML reads the same elements back. The copy constructor and clone share the Complex object,
 * while setValue and importXML replace it.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.Arrays;

import org.jdom.Element;

import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Scalar reflectance value class. Handles automatically the display depending on the selected unit.
 */

public class Reflectance extends BaseReflTrans implements Serializable, Cloneable, ElliParameter
  {

    static final long serialVersionUID = -5780101277286425155L;

    public static final int Rp = 0;
    public static final int Rs = 1;
    public static final int R = 2;
    public static final String Label[] = {"Rp", "Rs", "R"};
    public static final String unitLabel[] = {"%", "%", "%"};
    /**
     * Complex amplitude coefficient; it may be the same object as in copies made by the copy
     * constructor or by clone.
     */
    private Complex m_refl;
    /**
     * Set true by the double constructor for Rp or Rs, by setAbsolute, or by importXML.
     */
    private boolean m_absolute;
    private int m_unit;
    /**
     * Significant-digit counts indexed by Rp, Rs and R and shared by all instances; 0 means not
     * yet read from configuration.
     */
    static private int sDigitCache[] = {0, 0, 0};

    /**
     * Constructor for default reflectance.
     */
    public Reflectance()
      {
        setValue(R, new Complex(0.0));
        m_unit = R;
        m_absolute = false;
      }

    /**
     * Constructor for initializing with a complex quantity.
     * @param unit int unit type
     * @param value Complex value of amplitude reflection coefficient
     */
    public Reflectance(int unit, Complex value)
      {
        setValue(unit, value);
        m_absolute = false;
      }

    /**
     * Constructor for initializing with a real quantity. Rp and Rs quantities are marked absolute.
     * @param unit int
     * @param value double
     */
    public Reflectance(int unit, double value)
      {
        // The flag is set before setValue, which throws for units outside 0 to 2.
        if (unit == Rp || unit == Rs)
          m_absolute = true;
        else
          m_absolute = false;
        setValue(unit, value);
      }

    /**
     * Shares the source's Complex object instead of copying it.
     */
    public Reflectance(Reflectance refl)
      {
        m_refl = refl.m_refl;
        m_unit = refl.m_unit;
        m_absolute = refl.m_absolute;
      }

    public void setValue(int unit, Complex value)
      {
        // Accepts only Rp, Rs or R (0 to 2) and copies the argument into a new Complex; on failure
        // the fields keep their old values.
        if (unit < 3 && unit >= 0)
          {
            m_refl = new Complex(value);
            m_unit = unit;
          }
        else
          throw new IllegalArgumentException("Reflectance::Unknown  unit "+
                                             "(qualified units =" + Rp + "," + Rs +
                                             "," + R + "): " + unit);
      }

    public void setValue(int unit, double value)
      {
        if (unit < 3 && unit >= 0)
          {
            m_refl = new Complex(value);
            m_unit = unit;
          }
        else
          throw new IllegalArgumentException("Reflectance::Unknown  unit "+
                                             "(qualified units =" + Rp + "," + Rs +
                                             "," + R + "): " + unit);
      }

    public Complex getValue()
      {
        return m_refl;
      }

    public double getValue2()
      {
        return getValue2(UtilityConstants.PERCENT);
      }

    /**
     * Returns the intensity |r|²: r = 0.3 + 0.4i gives 0.25, or 25 for PERCENT; any other scale
     * gives the fraction.
     */
    public double getValue2(int divisor)
      {
        double r = m_refl.re * m_refl.re + m_refl.im * m_refl.im;
        if (divisor == UtilityConstants.PERCENT)
          r *= 100.0;
        return r;
      }

    /**
     * Returns the magnitude |r|, so r = 0.3 + 0.4i gives 0.5, or 50 for PERCENT; scales other than
     * FRACTION and PERCENT throw.
     */
    public double getValue(int divisor)
      {
        double r;
        r = Complex.abs(m_refl);
        if (divisor == UtilityConstants.FRACTION)
          return r;
        else if (divisor == UtilityConstants.PERCENT)
          return (100 * r);
        else
          throw new IllegalArgumentException("Reflectance::Unknown  scale "+
                                             "(qualified scale =" + UtilityConstants.FRACTION + "," +
                                             UtilityConstants.PERCENT + "): " + divisor);
      }

    /**
     *
     * @return int
     * <UL>
     * <LI>0 Rp
     * <LI>1 Rs
     * <LI>2 R
     * </UL>
     *
     */

    public int getUnit()
      {
        return m_unit;
      }

    public boolean isAbsolute()
      {
        return m_absolute;
      }

    public void setAbsolute()
      {
        m_absolute = true;
      }

    public int getSignDigit(int scale)
      {
        // A 0 means configuration gave no count for this unit, so the digits are derived from the
        // current intensity instead.
        int ret = getSDigit(scale, m_unit);
        if (ret == 0)
          ret = getSignDigit(scale, getValue2(scale));
        return ret;
      }

    public String getDisplayValue(int scale)
      {
        return UtilsLeo.trimDoubleToString(getValue2(scale), getSignDigit(scale));
      }

    public static void resetSDigits()
      {
        // A fresh zero array makes the next getSDigit call for each unit read the configuration
        // again.
        sDigitCache = new int[3];
        Arrays.fill(sDigitCache, 0);
      }

    /**
     * Reads the configured count once per unit and caches it. Percent uses the count as is, and
     * fractions get two more digits because their values are 100 times smaller. Example: a
     * configured 3 gives 3 for percent and 5 for fraction. A unit outside 0 to 2 fails on the
     * array index.
     */
    public static int getSDigit(int scale, int unit)
      {
        int ret = 0;

        if (sDigitCache[unit] == 0)
          switch (unit)
          {
            case Rp:
              sDigitCache[unit] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_RP_DIGITS);
              break;
            case Rs:
              sDigitCache[unit] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_RS_DIGITS);
              break;
            case R:
              sDigitCache[unit] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_REFLECTANCE_DIGITS);
              break;
          }
        if (sDigitCache[unit] != 0)
          ret = (scale == UtilityConstants.PERCENT) ? sDigitCache[unit] : sDigitCache[unit] + 2;
        return ret;
      }

    /**
     * Overloads rather than overrides Object.equals and compares Complex references. It is true
     * only when both objects share one Complex, as after the copy constructor or clone; equal
     * values held in separate objects give false.
     */
    public boolean equals(Reflectance refl)
      {
        if (m_refl == refl.m_refl)
          return true;
        else
          return false;
      }

    /**
     * Compares the intensity in percent with p.getValue2(), in whatever unit p's method uses.
     */
    public boolean lessThanEqual(ElliParameter p)
      {
        if (getValue2() <= p.getValue2())
          {
            return true;
          }
        else
          {
            return false;
          }
      }

    public boolean lessThanEqualAbsolute(ElliParameter p)
      {
        if (Math.abs(getValue2()) <= Math.abs(p.getValue2()))
          {
            return true;
          }
        else
          {
            return false;
          }
      }

    public String toString()
      {
        // Shows the label and the amplitude in percent with no separator, e.g. "R50.0%" for r =
        // 0.3 + 0.4i, rather than the intensity that getValue2 reports.
        return new String(Label[m_unit] + getValue(UtilityConstants.PERCENT) + "%");
      }

    /**
     * Clone
     */
    public Object clone()
      {
        Reflectance refl = null;
        refl = (Reflectance) super.clone();
        // The clone keeps the same Complex object as this one.
        refl.m_refl = m_refl;
        refl.m_unit = m_unit;
        refl.m_absolute = m_absolute;
        return refl;
      }

    /**
     * Exports this reflectance as an XML element.
     */
    public Element exportXML()
      {
        Element elem;
        // importXML reads back value/re, value/im, absolute and unit; parameter_type is written
        // but not checked on import.
        Element elliParam = new Element("ElliParameter");

        Element type = new Element("parameter_type").setText("Reflectance");
        elliParam.addContent(type);

        elem = new Element("value");
        // Written with String.valueOf at full double precision, unlike the trimmed phase output in
        // PhaseRT.
        Element re = new Element("re").setText(String.valueOf(m_refl.re));
        elem.addContent(re);
        Element im = new Element("im").setText(String.valueOf(m_refl.im));
        elem.addContent(im);

        elliParam.addContent(elem);
        elem = new Element("absolute").setText(Boolean.valueOf(m_absolute).toString());
        elliParam.addContent(elem);

        elem = new Element("unit").setText(String.valueOf(m_unit));
        elliParam.addContent(elem);

        return elliParam;
      }

    /**
     * Replaces m_refl with a new Complex, so copies that shared the old one keep their value. Any
     * exception, such as a missing child, returns false and may leave the fields partly updated.
     */
    public boolean importXML(Element elem)
      {
        boolean importSuccesful = true;
        try
          {
            Element value = elem.getChild("value");
            m_refl = new Complex(UtilsLeo.stringToDouble(value.getChildTextTrim("re")),
                UtilsLeo.stringToDouble(value.getChildTextTrim("im")));
            m_absolute = Boolean.valueOf(elem.getChildTextTrim("absolute")).booleanValue();
            // The unit is taken as parsed, without the 0 to 2 check that setValue applies.
            m_unit = Integer.parseInt(elem.getChildTextTrim("unit"));
          }
        catch (Exception ex)
          {
            importSuccesful = false;
          }
        return importSuccesful;
      }

  }
