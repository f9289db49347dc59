package lordano.core.Ellipsometry;

import org.jdom.Element;

/**
 * Interface declaring the common functionalities of ellipsometric angle values, suchas Delta, CosDelta, Psi and TanPsi.
 * 
 */
public interface ElliParameter {

	/**
	 * sets the value for the given unit.
	 * 
	 * @param unit
	 *            unit of the value
	 * @param value
	 *            the value to be stored
	 */
	public void setValue(int unit, double value);

	/**
	 * get global recent used unit.
	 * 
	 * @return the unit of the stored value
	 */
	public int getUnit();

	/**
	 * Returns whether the value is absolute.
	 * 
	 * @see #setAbsolute()
	 */
	public boolean isAbsolute();

	/**
	 * Marks the value as absolute.
	 * 
	 * @see #isAbsolute()
	 */
	public void setAbsolute();

	/**
	 * returns the value with a standard qualification.
	 * 
	 * @see #getValue2(int)
	 */
	public double getValue2();

	/**
	 * returns the value in the form given by the qualification.
	 * 
	 * @param qualifyValue
	 *            qualification of the returned value
	 */
	public double getValue2(int qualifyValue);

	/**
	 * returns the sign digit value for the given global qualification digit for angles
	 */
	public int getSignDigit(int qualifyPara);

	/**
	 * Comparing function for all the similar angles in system, where returning the result wether the parameter is less than or equal to this angle.<br>
	 * Always check before that the unit of the both angles are equal.
	 * 
	 * @return true if the parameter is less than or equal to the calculated variables.
	 * 
	 * @param angle
	 *            the angle to be compared with this angle.
	 */
	public boolean lessThanEqual(ElliParameter angle);

	/**
	 * Comparing the absolute values function with another angle.<br>
	 * Always check before that the unit of the both angles are equal.
	 * 
	 * @return true if the parameter is less than or equal to the calculated variables.
	 * 
	 * @param angle
	 *            the angle to be compared with this angle.
	 * 
	 * @see #lessThanEqual
	 */
	public boolean lessThanEqualAbsolute(ElliParameter angle);

	/**
	 * Methode for returning the value in <code>String</code> format so that it can be used for the display
	 * 
	 * @param qualifyValue
	 *            qualification of the displayed value.
	 * @return Returns the <code>String</code> which identify the value.
	 */
	public String getDisplayValue(int qualifyValue);

	/**
	 * Importing the angle values from the XML Document.
	 * 
	 * @param doc
	 *            The XML Document from which the data will be imported.
	 * @return The import is successful or not. Returns 'false' in the case where the extraction of the feeding data from the document is not correct, if
	 *         import is successful it returns 'true'.
	 * 
	 * @see #exportXML
	 */
	public boolean importXML(Element doc);

	/**
	 * Exports the angle values into a XML Document. Necessary to write the ImportExport classes like filmstack and so on.
	 * 
	 * @return The built XML Document. This includes the stored angle values itself, its type and the associated unit.
	 */
	public Element exportXML();
}
