package lordano.core.Ellipsometry;

import java.io.Serializable;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * implementation of an general constant coefficient
 */
public class Coefficient
    implements Serializable, Cloneable, ParameterInter {

  /**
   * string labels for variable
   */
  public String[] Label = {
      " "}, Label_Descriptor = {"a.u"};

  /**
   * One value shared by every unit: getValue1 and getValue2 ignore the unit argument.
   */
  private double m_value;
  private int m_unit;
  private String m_name;

  /**
   * Coefficient constructor
   * @param iname String
   */
  public Coefficient(String iname) {
    m_name = iname;
  }

  /**
   * sets value
   * @param iunit int
   * @param ivalue double
   */
  public void setValue(int iunit, double ivalue) {
    m_value = ivalue;
    m_unit = iunit;
  }

  /**
   * Compare operator
   * @param ipari ParameterInter
   * @return boolean
   */
  public boolean lessThanEqual(ParameterInter ipari) {
    // The other side is read in this coefficient's own unit, so the comparison is only meaningful
    // when both use the same unit scale.
    if (this.m_value <= ipari.getValue1(m_unit)) {
      return true;
    }
    return false;
  }

  /**
   * Compare operator
   * @param ipari ParameterInter
   * @return boolean
   */
  public boolean lessThan(ParameterInter ipari) {
    if (this.m_value < ipari.getValue1(m_unit)) {
      return true;
    }
    return false;
  }

  /**
   * Compare operator for equality
   * @param ipari ParameterInter
   * @return boolean
   */
  public boolean equals(ParameterInter ipari) {
    boolean result = false;
    if (ipari instanceof Coefficient) {
      // Any non-Coefficient gives false, even with an equal value.
      result = (m_value == ipari.getValue1(m_unit));
    }
    return result;
  }

  /**
   * get labels
   * @param iunit int
   * @return String
   */
  public String getLabel(int iunit) {
    String clabel = Label[0];
    // Index 0 and anything out of range fall back to the first label.
    if (iunit > 0 && iunit < Label.length) {
      clabel = Label[iunit];
    }
    return clabel;
  }

  /**
   * get label descriptor
   * @param iunit int
   * @return String
   */
  public String getLabelDescriptor(int iunit) {
    String cdesc = Label_Descriptor[0];
    if (iunit > 0 && iunit < Label_Descriptor.length) {
      cdesc = Label_Descriptor[iunit];
    }
    return cdesc;
  }

  /**
   * get label descriptor index for given descriptor label
   * @param cdesc String
   * @return int
   */
  public int getLabelDescriptorMatch(String cdesc) {
    // With one descriptor the answer is always 0, so the loop is skipped.
    if (Label_Descriptor.length > 1) {
      for (int i = 0; i < Label_Descriptor.length; i++) {
        if (Label_Descriptor[i].equals(cdesc)) {
          return i;
        }
      }
    }
    return 0;
  }

  /**
   * get value
   * @param iunit int
   * @return double
   */
  public double getValue1(int iunit) {
    return m_value;
  }

  /**
   * get value
   * @param iunit int
   * @return double
   */
  public double getValue2(int iunit) {
    return m_value;
  }

  /**
   * get default unit
   * @return int
   */
  public int getDefaultUnit() {
    return m_unit;
  }

  /**
   * get all labels
   * @return String[]
   */
  public String[] getLabels() {
    return Label;
  }

  /**
   * Get significant digit
   * @param iunit int
   * @return int
   */
  public int getSDigit(int iunit) {
    // Fixed at 4 digits for every unit.
    return 4;
  }

  /**
   * get value to display on interface
   * @param iunit int
   * @return String
   */
  public String getDisplayValue(int iunit) {
    int sdigit = getSDigit(iunit);
    return UtilsLeo.trimDoubleToString(getValue1(iunit), sdigit);
  }

  /**
   * copies a parameter object
   * @return ParameterInter
   */
  public ParameterInter copy() {
    Coefficient pcoef = new Coefficient(m_name);
    pcoef.setValue(m_unit, m_value);
    // The label arrays are shared with the copy, not duplicated.
    pcoef.Label = Label;
    pcoef.Label_Descriptor = Label_Descriptor;
    return pcoef;
  }

  /**
   * creates a own material parameter
   * @return Parameter
   */
  public Parameter createParameter() {
    Parameter cparam = new Parameter(m_name);
    cparam.setValue(m_value);
    cparam.setVariableType("Coefficient");
    cparam.setUnit(m_unit);

    return cparam;
  }

  /**
   * gets all data into an XML Element
   * @return Element
   */
  public Element exportXML() {
    Element coefem = new Element("Coefficient").setText(m_name);
    coefem.addContent(new Element("Value").setText(String.valueOf(m_value)));
    coefem.addContent(new Element("Unit").setText(String.valueOf(m_unit)));
    return coefem;
  }

  /**
   * sets all object data according to an XML Element
   * @param pelem Element
   * @return boolean
   */
  public boolean importXML(Element pelem) {
    boolean issuc = true;
    try {
      // Reads the name from the element text, where exportXML puts it.
      this.m_name = pelem.getTextTrim();
      this.m_value = UtilsLeo.stringToDouble(pelem.getChildTextTrim("Value"));
      this.m_unit = (int) UtilsLeo.stringToDouble(pelem.getChildTextTrim("Unit"));

    } catch (Exception e) {
      // Fields set before the failure are kept, so the object may be half-updated.
      issuc = false;
    }
    return issuc;
  }

  /**
   * clone of object
   * @return Object
   */
  public Object clone() {
    Coefficient cobj = null;
    try {
      cobj = (Coefficient) super.clone();
    }
    catch (CloneNotSupportedException e) {}
    // super.clone cannot fail here since the class is Cloneable, so null is not returned in
    // practice.
    return cobj;

  }

}
