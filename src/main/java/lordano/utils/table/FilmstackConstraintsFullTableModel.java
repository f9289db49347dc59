/*
 * Fills a Swing table with every calculated parameter of a film stack, thickness included, and
 * adds a correction-coefficient column plus a read-only Solve column to the inherited layout. Each
 * row is built from a parameter named "layer_parameter", and its cells are kept as strings in the
 * inherited m_tableData grid. The inherited getParameter turns a row back into its parameter.
 * Editing the coefficient pushes it into the parameter and rewrites the Value cell, while edits to
 * other columns go to the base model. The superclass constructor already dispatches to this
 * class's updateTable, so a new instance starts with the eight-column table filled.
 */
package lordano.utils.table;

import java.util.ArrayList;
import java.util.List;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Table model for creation and update of Filmstack constraints.
 * set of parameters.
 *
 */
public class FilmstackConstraintsFullTableModel extends FilmstackConstraintsTableModel
{
  /**
   * Corr.Coeff takes index 4 and moves Min, Max and Solve one place right; static fields are not
   * overridden, so base-class code keeps using its own constants 4, 5 and 6.
   */
  public final static int CORR_COEFF = 4;
  public final static int MIN = 5;
  public final static int MAX = 6;
  public final static int CALCULATE = 7;
  public static String PARAMETER_CHANGE_PROPERTY = FilmstackTableModel.PARAMETER_CHANGE_PROPERTY;
 
  protected static String[] columnNames
      = { "Layer", "Material", "Parameter", "Value", "Corr.Coeff", "Min", "Max", "Solve" };

  /**
   * Constructor for the given filmstack
   */
  public FilmstackConstraintsFullTableModel(FilmStack p_fml)
  {
    super(p_fml);
  }

  /**
   * Unlike the base version, thickness entries are not dropped, so they get rows here; the result
   * is null when no film stack is set.
   */
  protected List getCalculatedParameters()
  {
    ArrayList list = null; 
    if (m_flm != null)
      list = m_flm.getCalcParameters();
    return list;
  }
      
  /**
   * Returns Boolean type for [Solve] column
   */
  public Object getValueAt(int rowIndex, int colIndex)
  {
    Object ret = null;

    // The Solve cell holds "true" or "false", and Boolean parsing gives true only for "true" in
    // any case, so a row left with null cells shows as unchecked.
    if (colIndex == CALCULATE)
      ret = new Boolean(m_tableData[rowIndex][colIndex]);
    else
      ret = m_tableData[rowIndex][colIndex];
    return ret;
  }

  public Class getColumnClass(int c)
  {
   if (c == CALCULATE)
     return Boolean.class;
   else
     return Object.class;
  }

  /**
   * Returns false for the first three columns and for the [Solve] column
   */
  public boolean isCellEditable(int row, int col)
  {
    if(super.isCellEditable(row, col) && col != CALCULATE)
      return true;
    return false;
  }


  /** Calculate number of columns. */
  public int getColumnCount()
  {
    return columnNames.length;
  }

  /**
   * Stores the edited cell value and updates the corresponding parameter.
   */
  public void setValueAt(Object aValue, int r, int c)
  {

    // The coefficient column is handled entirely here and returns before the base setValueAt; the
    // cell text is stored even when no parameter matches the row.
    if (c == CORR_COEFF)
    {
      m_tableData[r][c] = (String) aValue;
      Parameter prm = getParameter(r);
      if (prm != null)
      {
        // setting new correction coeff.
        prm.setCorrectionCoeff(UtilsLeo.
                               stringToDouble(m_tableData[r][c]));
        // [Value] field have to be recalculated
        // according with new correction coeff.
        m_tableData[r][VALUE] = prm.getDisplayCorrectedValue();
      }
      fireTableCellUpdated(r, c);
      fireTableCellUpdated(r, VALUE);
      return;
    }
    // The base method checks editability through the override above, so Solve edits (column 7) and
    // the first three columns are ignored there.
    super.setValueAt(aValue, r, c);
  }


  public String getColumnName(int col)
  {
    return columnNames[col];
  }

  /**
   * This overridded method reflects only calculated parameters.
   */
  public void updateTable(FilmStack flm)
  {
    m_flm = flm;
    int i;
    List l_parameters;
    String l_paraLayer, l_paraName;

    if ( (l_parameters = getCalculatedParameters()) != null && !l_parameters.isEmpty())
    {
      // Rows are counted before filtering, so a parameter whose layer fails isValidParameter still
      // occupies a row, left with null cells.
      m_numRows = l_parameters.size();
      m_tableData = new String[m_numRows][columnNames.length];
      for ( i = 0; i < m_numRows; i++)
      {
        Parameter l_param = (Parameter)l_parameters.get(i);
        String pname = l_param.getName();
        // Names are split at the first underscore, e.g. "2_N@500" gives layer "2" and parameter
        // "N@500"; a name lacking an underscore makes substring throw.
        int sep = pname.indexOf('_');
        l_paraLayer = pname.substring(0, sep);
        if (isValidParameter(l_paraLayer))
        {
          l_paraName = pname.substring(sep + 1);

          for (int j = 0; j < columnNames.length; j++)
          {
            switch (j)
            {
              case LAYER:
                m_tableData[i][j] = l_paraLayer;
                break;
              case MATERIAL:
                if (l_paraLayer.equalsIgnoreCase("Ambient"))
                {
                  m_tableData[i][j] = m_flm.getAmbient().getName();
                } else if (l_paraLayer.equalsIgnoreCase("Substrate"))
                {
                  m_tableData[i][j] = m_flm.getSubstrate().getName();
                } else
                {
                  // Numbered layers count from 1, so layer "2" reads getLayer(1); numbers at or
                  // below zero show "N/A", since isValidParameter only rejects numbers above the
                  // layer count.
                  int nlayer = (int)UtilsLeo.stringToDouble(l_paraLayer);
                  if(nlayer > 0 && nlayer <= m_flm.getNumLayers())
                    m_tableData[i][j] = m_flm.getLayer(nlayer - 1).getMaterial().getName();
                  else
                    m_tableData[i][j] = "N/A";
                }
                break;
              case PARAMETER:
                m_tableData[i][j] = l_paraName;
                break;
              case VALUE:
                m_tableData[i][j] = l_param.getDisplayCorrectedValue();
                break;
              case CORR_COEFF:
                m_tableData[i][j] = UtilsLeo.trimDoubleToString(l_param.getCorrectionCoeff(), 2);
                break;
              case MIN:
              {
                int n = l_param.getSignDigit();
                m_tableData[i][j] = UtilsLeo.trimSmallDoubleToString(l_param.getDisplayConstraintMin(), n);
              }
                break;
              case MAX:
              {
                int n = l_param.getSignDigit();
                m_tableData[i][j] = UtilsLeo.trimSmallDoubleToString(l_param.getDisplayConstraintMax(), n);
              }
                break;
              case CALCULATE:
                m_tableData[i][j] = Boolean.toString(l_param.
                    isCalculate());
                break;
              default:
                break;
            }

          }
        }
        
      }
      // A structure change rather than a data change makes a JTable that builds its columns from
      // the model recreate them for this eight-column layout.
      fireTableStructureChanged();
    } else
    {
      m_numRows = 0;
      m_tableData = new String[m_numRows][columnNames.length];
      fireTableStructureChanged();
    }
  }


}
