package lordano.core.Ellipsometry;

import org.jdom.Element;

import lordano.core.Math.Parameter;

/**
 *  <b>ParameterInter</b> is a interface that describes the type methods that executes a given parameter
 *
 */
public interface ParameterInter {
   /**
    * These constants are type names for the kinds of parameter that implement this interface.
    */
   public final static String WAVELENGTH="Wavelength";
   public final static String ANGLE="Angle";
   public final static String THICKNESS="Thickness";
   public final static String OPTICAL_CONSTANT="OptCnst";
   public final static String COORDINATE="Coordinate";
   public final static String COEFFICIENT="Coefficient";

   /**
    * <b>setValue</b> set the double value of this parameter for the first value
    * @param unit  the unit the value is in
    * @param value The value to set in the given unit
    */
   public void setValue(int unit, double value);

   /**
    * <b>lessThanEqual</b> Compare a value to the given parameter using first double value only
    * @param comparewl  the value to compare
    * @retun true if this wl is less than or equal given value
    */
   public boolean lessThanEqual(ParameterInter comparewl);

   /**
    * <b>lessThan</b> Compare a value to the given parameter using first double value only
    * @param comparewl  the value to compare
    * @retun true if this wl is less than given value
    */
   public boolean lessThan(ParameterInter comparewl);

   /**
    * <b>getLabel</b> get the label (text) identifier of this type
    * @return String the label identifier
    */
   public String getLabel(int unit);

   /**
    * <b>getLabel</b> get the long label (text) identifier of this type
    * @return String the label identifier
    */
   public String getLabelDescriptor(int unit);

   /**
    * <b>getLabelDescriptorMatch</b> get the index of a matching value from text decripter (sensitized)
    * @return int the index of the matching label
    */
   public int getLabelDescriptorMatch(String label);


   /**
    * <b>getValue</b> get the double value of this parameter for the first value
    *
    * @param unit  the unit the value is to be in
    * @see Wavelength
    * @see IncidentAngle
    * @see Thickness
    * @return double the value in the unit
    */
   public double getValue1(int unit);

   /**
    * <b>getValue2</b> get the double value of this parameter for the second value
    *
    * @param unit  the unit the value is to be in
    * @see Wavelength
    * @see IncidentAngle
    * @see Thickness
    * @return double the value in the unit
    */
   public double getValue2(int unit);

   /**
    * <b>getDefaultUnit</b> get the default display unit
    *
    * @return int the default unit
    */
   public int getDefaultUnit();

   /**
    * <b>getLabels</b> get text label identifer values as an array
    *
    * @see Wavelength
    * @see IncidentAngle
    * @see Thickness
    * @return String[] the array of identifiers
    */
   public String[] getLabels();


   /**
    * <b>getSDigit</b> get unit-specific significant digits
    * @param unit The unit to get significant digit for
    * @return int the number of significant digits
    */
   public int getSDigit(int unit);

   /**
    * <b>getDisplayValue</b> get a string representation of the double1 value of this parameter
    * used in the case where sensitivity needs to have a limit value set based on the unit
    * @param unit
    * @return String containing the double value with the correct significant digits
    */
   public String getDisplayValue(int unit);

   /**
    * <b>copy</b> the this object
    * @return ParameterInter the new copy
    */
   public ParameterInter copy();

   /**
    * <b>createParameter</b> create a parameter representation of this Interface
    * @return Parameter the new parameter
    */
   public Parameter createParameter();


   /**
    * <b>exportXML</b> export this object as XML
    * @return Element as XML
    */
   public Element exportXML();

   /**
    * <b>importXML</b> import from XML and set internal data
    * @return boolean true if imported successfully
    */
   public boolean importXML(Element xroot);


   /**
    * <b>equals</b> is this object the same as the given object
    *
    * @param ParameterInter to compare
    * @return boolean true if the two (2) objects are the same, false otherwise
    */
   public boolean equals(ParameterInter that);
}
