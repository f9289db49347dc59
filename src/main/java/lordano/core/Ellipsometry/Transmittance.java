/*
 * Holds a transmittance for one component, chosen by code: Tp, Ts or total T. The value is kept
 * either as a complex amplitude (m_trans) or, when built from an intensity, only as a stored
 * intensity percentage (m_trans2). getValue returns the amplitude's magnitude and getValue2 the
 * squared intensity, each on one of two scales coded 10 and 20. getValue() builds the amplitude
 * from the stored intensity when none was set. Digit counts for display come from the
 * configuration per component and are cached statically. The XML methods save and restore the
 * amplitude, the intensity, the absolute flag and the component code.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.Arrays;

import org.jdom.Element;

import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class Transmittance extends BaseReflTrans implements Serializable, Cloneable, ElliParameter
{
  static final long serialVersionUID = 4318029526775301710L;

  /**
   * Component codes; they also index Label, unitLabel and sDigitCache.
   */
  public static final int Tp = 0;
  public static final int Ts = 1;
  public static final int T = 2;

  // intensity = T^2
  public static final int INTENSITY_PERCENT = 10;
  public static final int INTENSITY_FRACTION = 20;

  public static final String Label[] = { "Tp", "Ts", "T" };
  public static final String unitLabel[] = { "", "", "%" };

  private Complex m_trans;
  private int m_unit; // 0=Tp|1=Ts|2=T
  private boolean m_absolute;
  /**
   * Intensity in percent; -1 means none is stored.
   */
  private double m_trans2 = -1.0D;
  /**
   * 0 marks a component whose digit count has not been loaded yet.
   */
  private static int[] sDigitCache = { 0, 0, 0 };

  public Transmittance()
  {
    setValue(T, new Complex(0.0));
    m_unit = T;
    m_absolute = false;
  }

  public Transmittance(int unit, Complex val)
  {
    setValue(unit, val);
    m_absolute = false;
  }

  /**
   * A real value for Tp or Ts is flagged absolute; a value for T is not.
   */
  public Transmittance(int unit, double val)
  {
    if ((unit == Tp) || (unit == Ts))
      m_absolute = true;
    else
      m_absolute = false;
    setValue(unit, val);
  }

  /**
   * Scale 10 stores the intensity as given, and scale 20 multiplies it by 100, so 0.5 becomes 50.
   * m_trans stays null, and any other scale leaves m_trans2 at -1.
   */
  public Transmittance(int unit, double intensity, int scale)
  {
    if (scale == INTENSITY_PERCENT)
      m_trans2 = intensity;
    else if (scale == INTENSITY_FRACTION)
      m_trans2 = (intensity * 100.0D);
    m_unit = unit;
  }

  /**
   * The component code must be 0, 1 or 2; anything else throws before any field changes.
   */
  public void setValue(int unit, Complex cplx)
  {
    if ((unit >= 3) || (unit < 0))
      throw new IllegalArgumentException("Transmittance::Unknown  unit (qualified units =0,1,2): " + unit);
    m_trans = new Complex(cplx);
    m_unit = unit;
  }

  public void setValue(int unit, double transImp)
  {
    if ((unit >= 3) || (unit < 0)) {
      throw new IllegalArgumentException("Transmittance::Unknown  unit (qualified units =0,1,2): " + unit);
    }

    m_trans = new Complex(transImp);
    m_unit = unit;
  }

  /**
   * Builds the amplitude from the stored intensity, or -1 if neither is set, and keeps it. For
   * example, m_trans2 = 25 gives sqrt(0.25) = 0.5, so the amplitude becomes (0.5, 0).
   */
  public Complex getValue()
  {
    if (m_trans == null)
      m_trans = new Complex(getValue(INTENSITY_PERCENT), 0.0D);
    return m_trans;
  }

  public double getValue2()
  {
    return getValue2(INTENSITY_FRACTION);
  }

  /**
   * With m_trans2 = 25, scale 10 gives 0.25 and scale 20 gives 25. Without a stored intensity it
   * uses |m_trans|², which needs m_trans to be non-null: an amplitude of 0.5 gives 0.25, or 25 at
   * scale 20.
   */
  public double getValue2(int scale)
  {
    double intensity;
    if (m_trans2 != -1.0D) {
      intensity = m_trans2;
      if (scale == INTENSITY_PERCENT)
        intensity /= 100.0D;
    } else {
      intensity = m_trans.re * m_trans.re + m_trans.im * m_trans.im;
    }

    if ((scale == INTENSITY_FRACTION) && (m_trans2 < 0.0D)) {
      intensity *= 100.0D;
    }
    return intensity;
  }

  /**
   * Prefers the amplitude, then falls back to the stored intensity, then to -1. Example: 0.6 +
   * 0.8i gives 1.0 at scale 10 and 100 at scale 20. Any other scale throws.
   */
  public double getValue(int scale)
  {
    double t = -1.0D;

    if (m_trans != null)
      t = Complex.abs(m_trans);
    else if (m_trans2 >= 0.0D) {
      t = Math.sqrt(m_trans2 / 100.0D);
    }

    if (scale == INTENSITY_PERCENT)
      return t;
    if (scale == INTENSITY_FRACTION) {
      return t * 100.0D;
    }
    throw new IllegalArgumentException("Transmittance::Unknown  scale (qualified scale =10,20): " + scale);
  }

  public int getUnit()
  {
    return m_unit;
  }

  public boolean isAbsolute() {
    return m_absolute;
  }

  public void setAbsolute() {
    m_absolute = true;
  }

  /**
   * When no digit count is configured for this component, it falls back to the overload that works
   * from the value itself.
   */
  public int getSignDigit(int scale)
  {
    int sdigit = getSDigit(scale, this.m_unit);
    if (sdigit == 0) {
      sdigit = getSignDigit(scale, getValue2(scale));
    }
    return sdigit;
  }

  public String getDisplayValue(int scale)
  {
    double var = getValue2(scale);
    int sdigit = getSignDigit(scale);
    return UtilsLeo.trimDoubleToString(var, sdigit);
  }

  public static void resetSDigits()
  {
    sDigitCache = new int[3];
    Arrays.fill(sDigitCache, 0);
  }

  /**
   * Scale 20 uses the configured digit count, and any other scale adds 2, so a configured 2
   * becomes 4 at scale 10. A configured value of 0 is looked up again on every call. A unit
   * outside 0 to 2 throws ArrayIndexOutOfBoundsException.
   */
  public static int getSDigit(int scale, int unit)
  {
    int sDigit = 0;
    if (sDigitCache[unit] == 0) {
      switch (unit) {
      case Tp:
        sDigitCache[unit] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_TP_DIGITS);
        break;
      case Ts:
        sDigitCache[unit] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_TS_DIGITS);
        break;
      case T:
        sDigitCache[unit] = TFPropMgr.instance().getConfig(null).getSignificantDigits(TFProperties.DEFAULT_TRANSMITTANCE_DIGITS);
      }
    }
    if (sDigitCache[unit] != 0) {
      sDigit = scale == INTENSITY_FRACTION ? sDigitCache[unit] : sDigitCache[unit] + 2;
    }
    return sDigit;
  }

  /**
   * The copy shares the same Complex object as the source.
   */
  public Transmittance(Transmittance ctrans)
  {
    m_trans = ctrans.m_trans;
    m_unit = ctrans.m_unit;
    m_absolute = ctrans.m_absolute;
    m_trans2 = ctrans.m_trans2;
  }

  /**
   * Compares amplitude references, not values, so two instances whose amplitudes are both null
   * count as equal.
   */
  public boolean equals(Transmittance ctrans)
  {
    if (this.m_trans == ctrans.m_trans) {
      return true;
    }
    return false;
  }

  /**
   * Compares intensities on scale 20.
   */
  public boolean lessThanEqual(ElliParameter ctrans)
  {
    if (getValue2() <= ctrans.getValue2()) {
      return true;
    }
    return false;
  }

  public boolean lessThanEqualAbsolute(ElliParameter ctrans)
  {
    if (Math.abs(getValue2()) <= Math.abs(ctrans.getValue2()))
      return true;
    return false;
  }

  /**
   * The label and number are joined with no separator, for example "T50.0%" for an amplitude of
   * 0.5.
   */
  public String toString()
  {
    return new String(Label[m_unit] + String.valueOf(getValue(INTENSITY_FRACTION)) + "%");
  }

  public Object clone()
  {
    Transmittance obj = null;

    obj = (Transmittance)super.clone();
    obj.m_trans = this.m_trans;
    obj.m_unit = this.m_unit;
    obj.m_absolute = this.m_absolute;

    return obj;
  }

  /**
   * The value element is left out when there is no amplitude, and trans2 is left out when it is
   * -1.
   */
  public Element exportXML()
  {
    Element function = new Element("ElliParameter");
    function.addContent(new Element("parameter_type").setText("Transmittance"));
    if (m_trans != null)
    {
      Element elli = new Element("value");
      elli.addContent(new Element("re").setText(String.valueOf(m_trans.re)));
      elli.addContent(new Element("im").setText(String.valueOf(m_trans.im)));
      function.addContent(elli);
    }
    if (m_trans2 != -1.0D)
    {
      function.addContent(new Element("trans2").setText(String.valueOf(m_trans2)));
    }
    function.addContent(new Element("absolute").setText(Boolean.toString(m_absolute)));
    function.addContent(new Element("unit").setText(String.valueOf(m_unit)));
    return function;
  }

  public boolean importXML(Element input)
  {
    boolean ok = true;
    try
    {
      Element e = input.getChild("value");
      if (e != null)
      {
        // Replaces the amplitude with a new Complex, so copies that shared the old one keep their
        // value. Fields already read before a failure stay changed.
        m_trans = new Complex(UtilsLeo.stringToDouble(e.getChildTextTrim("re")),
            UtilsLeo.stringToDouble(e.getChildTextTrim("im")));
      }

      // A missing trans2 element leaves the current stored intensity in place.
      Element trans2E = input.getChild("trans2");
      if (trans2E != null) {
        m_trans2 = UtilsLeo.stringToDouble(trans2E.getTextTrim());
      }

      // A missing absolute element reads as false. A missing unit makes parseInt throw, and the
      // method then returns false.
      m_absolute = Boolean.valueOf(input.getChildTextTrim("absolute"));
      m_unit = Integer.parseInt(input.getChildTextTrim("unit"));
    }
    catch (Exception ex)
    {
      ok = false;
    }
    return ok;
  }
}
