/*
 * Holds the slope of one parameter's change against a change in another quantity, for ranking how
 * strongly a result responds to it. The outer class keeps the unit and exposes a single
 * SlopeParameter as its value at every index. The inner slope reads the outer unit field, so
 * changing the unit through setValue and recomputing gives the slope in that unit.
 */
package lordano.core.Ellipsometry;

import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 *  <b>ParameterSensitivity</b> holds the slope of a parameter change
 *  against the change of another value
 */
public class ParameterSensitivity implements VariableInter
{
   private ElliParameter value;
   /**
    * Shared with SlopeParameter.recompute, which takes both the x delta and the y delta in this
    * unit.
    */
   int unit;

   /** Seperate ctor for parameter sensitivity **/
   public ParameterSensitivity(Parameter one, Parameter two, ParameterInter analysiswhat, ParameterInter of)
   {
      unit = one.getUnit();
      // Must follow the unit assignment, because the SlopeParameter constructor calls recompute,
      // which reads unit.
      value = new SlopeParameter( one, two, analysiswhat, of);
   }

   /**
    * The new unit is stored before the slope is recomputed in it, and index is ignored.
    */
   public void setValue(int v, int index)
   {
      unit = v;
      ((SlopeParameter)value).recompute();
   }

   /**
    * Compares this slope (its magnitude if absolute was set) with the value at index 0 of the
    * other variable; the index argument is ignored.
    */
   public boolean lessThanEqual(VariableInter var, int index ) {
      if( value.getValue2() <= var.getValue(0).getValue2()) return true;
    else return false;
   }
   public boolean lessThanEqualAbsolute(VariableInter var, int index) {
      if( Math.abs(value.getValue2()) <= Math.abs(var.getValue(0).getValue2())) return true;
    else return false;
   }

   public ElliParameter getValue(int index)  { return this.value; }

   final class SlopeParameter implements ElliParameter
   {
      // slope data structure
      private double slope; // the slope value
      private Parameter param; // used to reference
      private Parameter paramClone; // used to compute
      private ParameterInter startCnst;
      private ParameterInter endCnst;
      private boolean absolute;


      /** Slope Parameter **/
      public SlopeParameter(Parameter one, Parameter two, ParameterInter analysiswhat, ParameterInter ofcnst)
      {
      // Note, slope data structure
      slope = 0.0;
      this.absolute = false;
      this.startCnst = analysiswhat;
      this.endCnst = ofcnst;
      this.param = one; // refered too
      try
      {
         this.paramClone = (Parameter)two.clone(); // computed form
      }
      catch( CloneNotSupportedException ce)
      {

      }
      this.recompute();
      }


      final public void recompute()
      {
      // Example: start 500 and end 600 in the unit, param 1.50 and clone 1.46, give slope (1.46 -
      // 1.50) / 100 = -0.0004.
      double denominator = this.endCnst.getValue1(unit) - this.startCnst.getValue1(unit); // delta x

         double numerator = 0.0; // delta y
         // Raw values are used when the clone is already in the current unit; otherwise both sides
         // are converted.
         if (this.paramClone.getUnit() == unit)
            numerator = this.paramClone.getValue() - this.param.getValue();
         else
            numerator = this.paramClone.getValueForUnit(unit) - this.param.getValueForUnit(unit);

         // A zero x delta keeps the previous slope, which starts at 0.0.
         if (denominator != 0.0)
            slope = numerator / denominator;
      }


      final public void setValue(int unit, double val) {} // setting slope not supported, see class access
      final public int getUnit() { return 1; }

      final public boolean isAbsolute() {  return this.absolute; }
      final public void setAbsolute() { this.absolute=true; }


      final public double getValue2()  {
         double ret=this.slope;
            // Only getValue2 honours the absolute flag; the inner lessThanEqual compares the
            // signed slope.
            if(this.absolute) ret = Math.abs(ret);
            return ret;
         }

   final public boolean lessThanEqual(ElliParameter var) {
      if( slope <= var.getValue2()) return true;
    else return false;
   }
   final public boolean lessThanEqualAbsolute(ElliParameter var) {
      if( Math.abs(slope) <= Math.abs(var.getValue2())) return true;
    else return false;
   }

      final public double getValue2(int unit)     { return 0.0; }


      final public Element exportXML() {
         return null;
      }

      final public boolean importXML(Element root) { return false; }
      final public int getSignDigit(int unit) { return 4; }
      final public String getDisplayValue(int unit) {  return UtilsLeo.trimDoubleToString(this.getValue2(unit), this.getSignDigit(unit)); }
   }

}
