/*
 * Turns an error spectrum's parameter errors into per-wavelength errors in N and K for a
 * three-column table. The constructor runs computeErrors once. It reads the maximum and average
 * error of each varied parameter from the spectrum, then at each wavelength asks the material for
 * optical constants with each parameter shifted in turn and sums the resulting shifts. Results are
 * kept in absolute form; setValueType changes only how getValueAt presents them, so switching to
 * relative needs no recomputation.
 */
package lordano.utils.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ErrorSpectrum;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Data model used with a JTable for representing the results of an error optimization (eg: maximum errors in N and K due to uncertainties in nominal parameters).
 */
public class ErrorParameterModel extends AbstractTableModel implements Cloneable
{

  private ErrorSpectrum m_errSpec;
  private ParamMaterialBase m_mat;
  private int m_row;
  /**
   * One-based indices into the spectrum's first error index, paired position by position with
   * m_varParam; computeErrors subtracts 1 from each.
   */
  private int[] m_column;
  private List m_wl;
  private List m_varParam;
  private OptCnst oc_nom;

  /**
   * Indexed as [wavelength row][0 for N, 1 for K]; the error arrays hold signed sums of shifts
   * measured from m_nomValue.
   */
  private double[][] m_maxError, m_avgError, m_nomValue;

  private int abs_values = ErrorSpectrum.Absolute;
  private Category m_cat = Category.getInstance("lordano.utils.table.ErrorParameterModel");

  public ErrorParameterModel(ErrorSpectrum espec, ParamMaterialBase mat, List wl, List varParam, int var, int[] columns)
  {
    m_errSpec = espec;
    m_mat = mat;
    m_varParam = varParam;
    m_row = var;
    m_column = columns;
    m_wl = wl;

    computeErrors();
  }

  public List getWavelengthsList()
  {
     return m_wl;
  }

  public double[][] getMaxErrorArray()
  {
   return m_maxError;
  }

  public double[][] getAvgErrorArray()
  {
   return m_avgError;
  }

  /**
   * Computes, for each wavelength, the N and K deviations caused by shifting each
   * varied parameter by its maximum and average error.
   */
  private void computeErrors()
  {
    int numErrColumn = m_column.length;
    int numWlRow = m_wl.size();
    m_maxError = new double[numWlRow][2];
    m_avgError  = new double[numWlRow][2];
    m_nomValue = new double[numWlRow][2];

    double[] maxError = new double[numErrColumn];
    double[] avgError = new double[numErrColumn];
    double[] nominalValues = new double[numErrColumn];

    for(int i=0; i < numErrColumn; i++)
    {
      // Errors are always read in absolute form, whatever abs_values holds, and m_row selects the
      // same spectrum entry for every parameter.
      maxError[i] = m_errSpec.getError(m_column[i]-1, m_row, ErrorSpectrum.Absolute);
      avgError[i] = m_errSpec.getAvgError(m_column[i]-1, m_row, ErrorSpectrum.Absolute);
      nominalValues[i] = ((Parameter)m_varParam.get(i)).getValue();

      m_cat.info("Max Error= "+maxError[i]+" Avg. error= "+avgError[i]+ " Nom error= "+nominalValues[i]);
    }

    OptCnst[] oc_max = new OptCnst[numErrColumn];
    OptCnst[] oc_avg = new OptCnst[numErrColumn];

    for(int j=0; j < numWlRow; j++)
    {
      Wavelength wl = (Wavelength)m_wl.get(j);

      // Every parameter is reset to nominal before the nominal optical constants are taken, so
      // each wavelength's baseline does not depend on earlier iterations.
      for(int i=0; i < numErrColumn; i++)
        ((Parameter)m_varParam.get(i)).setValue(nominalValues[i]);

      oc_nom = m_mat.getOC(wl);
      m_nomValue[j][0] = oc_nom.getValue1(3);
      m_nomValue[j][1] = oc_nom.getValue2(3);

      for(int i=0; i < numErrColumn; i++){

         Parameter tempParam = (Parameter)m_varParam.get(i);

         // Each parameter is shifted alone and set back before the next one, so all other
         // parameters stay at nominal during its evaluation.
         tempParam.setValue(nominalValues[i]+maxError[i]);
         oc_max[i] = m_mat.getOC(wl);
         tempParam.setValue(nominalValues[i]+avgError[i]);
         oc_avg[i] = m_mat.getOC(wl);
         tempParam.setValue(nominalValues[i]);
      }

      // Shifts are added with their signs, so opposite effects cancel: if two parameters move N by
      // +0.010 and -0.004, the stored maximum error is 0.006.
      for(int i=0; i < numErrColumn; i++)
      {
        m_maxError[j][0] += oc_max[i].getValue1(3) - oc_nom.getValue1(3);
        m_maxError[j][1] += oc_max[i].getValue2(3) - oc_nom.getValue2(3);

        m_avgError[j][0] += oc_avg[i].getValue1(3) - oc_nom.getValue1(3);
        m_avgError[j][1] += oc_avg[i].getValue2(3) - oc_nom.getValue2(3);
      }
    }
  }

  public void setValueType(int type)
  {
    // Repeating the current type, or passing anything other than Absolute or Relative, leaves the
    // table untouched and fires no event.
    if(type == abs_values)
      return;
    if(type == ErrorSpectrum.Absolute || type == ErrorSpectrum.Relative)
    {
      abs_values = type;
      fireTableDataChanged();
    }
  }

  @Override
  public int getColumnCount()
  {
    return 3;
  }

  @Override
  public int getRowCount()
  {
    return m_wl.size();
  }

  @Override
  public String getColumnName(int column)
  {
    if(column > 2)
      return null;

    if(column == 0)
      return "Wavelength, NM";

    if(column == 1)
      return "\u03b4N \nMax(Avg)";

    return "\u03b4K \nMax(Avg)";
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  @Override
  public Object getValueAt( int row, int column )
  {
    if(column == 0){

      // Column 0 shows the wavelength value from getValue(1) with one decimal place.
      return (UtilsLeo.trimDoubleToString(((Wavelength)m_wl.get(row)).getValue(1),1));
    }

    double max_error = 0;
    double avg_error = 0;

    if(column == 1){
      max_error = m_maxError[row][0];
      avg_error = m_avgError[row][0];

      // Relative values for each row divide by that row's own wavelength nominal; e.g. a shift
      // of 0.02 on a nominal 2.0 shows 1%. A zero
      // nominal keeps the absolute value.
      if(abs_values == ErrorSpectrum.Relative && m_nomValue[row][0] != 0)
      {
        max_error =  max_error*100/m_nomValue[row][0];
        avg_error =  avg_error*100/m_nomValue[row][0];
      }
    }
    else if(column == 2){
      max_error = m_maxError[row][1];
      avg_error = m_avgError[row][1];

      if(abs_values == ErrorSpectrum.Relative && m_nomValue[row][1] != 0)
      {
        max_error = max_error*100/m_nomValue[row][1];
        avg_error = avg_error*100/m_nomValue[row][1];
      }
    }

     // Shows only the magnitude, as the maximum followed by the average in parentheses, each to
     // three digits.
     return (UtilsLeo.trimSmallDoubleToString(Math.abs(max_error),3) + "( "+UtilsLeo.trimSmallDoubleToString(Math.abs(avg_error),3)+")");
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
     // super.clone copies the remaining fields by reference, including the material and
     // m_nomValue. Wavelengths and parameters are cloned element by element, while the two error
     // arrays are cloned only at the outer level, so their inner rows stay shared with the
     // original.
     ErrorParameterModel clonedObj = (ErrorParameterModel)super.clone();
     clonedObj.m_errSpec = (ErrorSpectrum)m_errSpec.clone();
     clonedObj.m_column = m_column;

     int size = m_wl.size();
     clonedObj.m_wl = new ArrayList(size);
     for(int i=0; i < size; i++){
       clonedObj.m_wl.add(((Wavelength)m_wl.get(i)).clone());
     }

     size = m_varParam.size();
     clonedObj.m_varParam = new ArrayList(size);
     for(int i=0; i < size; i++){
       clonedObj.m_varParam.add(((Parameter)m_varParam.get(i)).clone());
     }

     clonedObj.oc_nom = (OptCnst)oc_nom.clone();

     clonedObj.m_maxError = m_maxError.clone();
     clonedObj.m_avgError = m_avgError.clone();

     return clonedObj;
  }
}
