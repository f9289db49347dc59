/*
 * Holds summary statistics for one named parameter as public fields, with a shallow field-by-field
 * clone.
 */
package lordano.core.Math;

import java.io.Serializable;

import org.apache.log4j.Category;

public class ParameterStatistics implements Serializable, Cloneable {

  private static Category logger = Category.getInstance("lordano.core.Math.ParameterStatistics");

  private static final long serialVersionUID = -1731882600777739720L;
  
  public String paramName;
  public double mean;
  public double avCI;
  public double std;
  public double median;
  public int signDigit;
  public double minValue;
  public double maxValue;
  
  @Override
  public Object clone () {
    ParameterStatistics pro = null;
    try {
      // Because the class implements Cloneable, Object.clone does not throw here; the catch would
      // log and return null.
      pro = (ParameterStatistics) super.clone();
    } catch (CloneNotSupportedException e) {
      logger.error("Problem clonning ParameterStatistics class", e);
    }
    return pro;
  } 

}
