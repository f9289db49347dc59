/*
 * Presents an ErrorSpectrum as a read-only table. The first column lists the variable's values,
 * and each other column gives one nominal parameter's maximum and average error. A spectrum may be
 * supplied later through setSpectrum; setValueType switches between absolute and relative errors
 * and fires a change event.
 */
package lordano.utils.table;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ErrorSpectrum;
import lordano.utils.UtilsLeo;

/**
 * Data model used with a JTable for representing the results of a sensitivity optimization (eg: errors in parameters due to variations in nominal parameters).
 */
public class ErrorTableModel extends AbstractTableModel
{

  private ErrorSpectrum m_errSpec;
  private int abs_values = ErrorSpectrum.Absolute;
  private Category m_cat = Category.getInstance("lordano.utils.table.ErrorTableModel");

  public ErrorTableModel(ErrorSpectrum espec)
  {
    m_errSpec = espec;
  }

  public ErrorTableModel()
  {
  }

  public void setSpectrum(ErrorSpectrum espec)
  {
    m_errSpec = espec;
    // A structure event is needed because the column count follows the spectrum's row count.
    fireTableStructureChanged();
  }

  public void setValueType(int type)
  {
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
    if(m_errSpec == null)
      return 0;
    // The table is transposed from the spectrum: each spectrum row becomes a table column after
    // the variable column, and each spectrum column becomes a table row. With no spectrum, the
    // table is empty.
    return m_errSpec.getNumRows()+1;
  }

  @Override
  public int getRowCount()
  {
    if(m_errSpec == null)
      return 0;
    return m_errSpec.getNumColumns();
  }

  public String clearParameterName(String name)
  {

    //check the given string contains a @ sign
    int start;
    String tempString = "";

    if((start = name.indexOf("@")) == -1){
       return name;
    }
    start += 1;
    tempString = name.substring(start,name.length()-1);
    String dispName = "";
    try{

      double value = UtilsLeo.stringToDouble(tempString);
      dispName = name.substring(0,start)+UtilsLeo.trimDoubleToString(value,2);
    }catch(NumberFormatException e){
        m_cat.error("Cleaning Parameter Name",e);
    }


    return dispName;
  }

  @Override
  public String getColumnName(int column)
  {
    if(column > m_errSpec.getNumRows())
      return null;
    if(column == 0)
       return "Variable\n"+"("+clearParameterName(m_errSpec.getVarName())+") ["+m_errSpec.getVarUnit()+"]";

     String tempName = m_errSpec.getNominal(column-1).getName();
     
     return  clearParameterName(tempName)+"_err"+"\n"+UtilsLeo.trimSmallDoubleToString(m_errSpec.getNominal(column-1).getValue(),3)+"\n  Max (Avg)";
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  @Override
  public Object getValueAt( int row, int column )
  {
    if(column == 0)
      return (UtilsLeo.trimDoubleToString(m_errSpec.getVarValue(row),2));

     // Column c reads spectrum index c-1 in the current abs_values mode, showing the maximum and
     // then, on the next line, the average, each to four digits.
     return (UtilsLeo.trimSmallDoubleToString(m_errSpec.getError(column-1,row, abs_values),4)+"\n  ("+UtilsLeo.trimSmallDoubleToString(m_errSpec.getAvgError(column-1,row, abs_values),4)+")");
  }
}
