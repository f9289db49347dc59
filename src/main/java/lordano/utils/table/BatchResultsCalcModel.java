/*
 * Turns one parameter across a list of batch statistics records into a series: Y is that
 * parameter's value in each record, and X is the record's position 0, 1, 2 and so on. Precision
 * and the unit label come from the first record's parameter that reports a precision. The model
 * counts as consistent with any other model and ignores unit changes.
 */
package lordano.utils.table;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.core.Math.Statistics;
import lordano.utils.UtilsLeo;

public class BatchResultsCalcModel extends AbstractSpecDataModel { 
  
  private static Category log = 
      Category.getInstance("lordano.utils.table.BatchResultsCalcModel");

  
  /**
   * The first Parameter seen; it supplies the unit label for the Y axis name.
   */
  private Parameter parameter;
  /**
   * -1 means not set yet; the constructor fills it from the records.
   */
  private int signDigits =-1;
  private int paramIndex  ;
  private String paramName;
  private Vector records;


  public BatchResultsCalcModel(Vector records, int index, String specName) {
  this.paramIndex = index;  
  this.records =records;
  this.m_specName = specName;
  // The records must be non-empty Statistics.Record objects whose m_param holds a Parameter at
  // paramIndex. The name comes from the first record only.
  paramName = ( (Statistics.Record)  records.get(0)).getParameterNames()[paramIndex];
  int sz = records.size();
  m_dataY = new Double[sz];
  m_dataX = new Double[sz];
  Parameter param;
  for(int i=0; i<sz; i++) {
   param =  ((Parameter) ( ( (Statistics.Record)  records.get(i)).m_param.get(paramIndex)));
   // This normally runs only for the first record. If getSignDigit returns -1, the next record is
   // tried and also replaces parameter.
   if (signDigits == -1){
     signDigits = param.getSignDigit();
     parameter = param;
   }
   m_dataY[i] = new Double(param.getValue());
   // X is the position itself: 3 records give X {0.0, 1.0, 2.0}.
   m_dataX[i] = new Double(i);
  }

  }

  public String getDisplayXValue(int index) {
    // Shows the index directly, which equals the X value here.
    return String.valueOf(index);
  }

  public String getDisplayYValue(int index) {
    return UtilsLeo.trimDoubleToString(m_dataY[index],signDigits);
  }

  public boolean isSensitivity() {
    return false;
  }

 /** Compatibility to other spec`s  - always true */
  public boolean isConsistent(AbstractSpecDataModel  other){
   // Because this always returns true, canMatchConsistent always goes on to compare units.
   return true;
  }

  /** Short description of data */
  public String getShortSignature() {
    StringBuilder res = new StringBuilder("Batch calculation sequence-").append(m_specName).append(":");
    res.append("Parameter - ").append(paramName);
    return res.toString();
  }


  public String getParamName() {
    return paramName;
  }

  public String getDisplayXName() {
   return "Measurement Sequence #";
  }

 public String getDisplayYName() {
   String res = paramName;
   // The unit is appended in brackets only when the parameter has a non-empty unit label.
   if(! StringUtils.isEmpty(parameter.getUnitLabel()))
   res +=  " [ " +parameter.getUnitLabel() + " ]";
   return res;
 }

  public int getSignDigits(String axe){
   int digits = signDigits;
    // The X axis gets 0 digits because the sequence numbers are whole.
    if(axe.equals("x")) digits = 0;
    return digits;
  }


 public String getXName() {
   return "Sequence";
 }

  /**
   * Intentionally empty, so a unit conversion requested by another model leaves this data
   * unchanged.
   */
  public void setUnit(int unit) {
 }

  public int getSpecType() {
    return BATCH_CALCULATION;
  }

  public double[] getXRange() {
    // Overrides the scan, since X is ascending from 0: 4 records give [0, 3].
    double[] res = new double[2];
    res[0] = getXValueAt(0).doubleValue();
    res[1] = getXValueAt(getSize()-1).doubleValue();
    return res;
  }
  public String getSeriesId(){
   return  m_specName;
 }

 public Object  clone()  {
   BatchResultsCalcModel  model = null;
   try {
     // The base clone already copies the arrays. Here the parameter is cloned, and the Vector is
     // copied but still holds the same record objects.
     model =  (BatchResultsCalcModel )super.clone();
     model.parameter = (Parameter)parameter.clone();
     model.paramName = new String(paramName);
     model.records = (Vector)records.clone();
   }catch (Exception ex) {
     log.error("Problem with clonning",ex);
   }
   return model;
 }

}
