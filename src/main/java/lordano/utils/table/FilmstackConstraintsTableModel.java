/*
 * Backs a Swing table that lists a film stack's calculated parameters, except thickness, one row
 * per parameter, with its layer, material, name, value, bounds and Solve flag. updateTable
 * rebuilds a string grid from the film stack. Edits flow back the other way: setValueAt and
 * setConstrantsForType find the parameter by joining the row's layer and parameter cells, then
 * write the parsed value, bounds or flag into it. Grid and parameters change in step on edits, but
 * a parameter changed elsewhere shows only after updateTable runs again. Listeners registered
 * under PARAMETER_CHANGE_PROPERTY hear of Solve edits and of bulk bound changes.
 */
package lordano.utils.table;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.ListIterator;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Table model for creation and update of FilmstackConstraintsTableModel
 * set of parameters.
 *
 */
public class FilmstackConstraintsTableModel extends AbstractTableModel
{
  /**
   * Column indices into each m_tableData row; isCellEditable relies on the first three lying below
   * VALUE.
   */
  public final static int LAYER = 0;
  public final static int MATERIAL = 1;
  public final static int PARAMETER = 2;
  public final static int VALUE = 3;
  public final static int MIN = 4;
  public final static int MAX = 5;
  public final static int CALCULATE = 6;

  public static String PARAMETER_CHANGE_PROPERTY = FilmstackTableModel.PARAMETER_CHANGE_PROPERTY;

  protected static String[] columnNames
      = { "Layer", "Material", "Parameter", "Value", "Min", "Max", "Solve" };

  /** Table data. Two-dimensional string array */
  protected String[][] m_tableData;
  /** Number of rows (parameters) of filmstack */
  protected int m_numRows;
  /** Filmstack, for wich table was created */
  protected FilmStack m_flm;
  /**
   * Created on the first listener registration; until then firePropertyChange sends nothing.
   */
  private PropertyChangeSupport changeSupport;

  private final Category m_cat = Category.getInstance(FilmstackConstraintsTableModel.class);
  
  /**
   * Constructor for the given filmstack
   */
  public FilmstackConstraintsTableModel(FilmStack flm)
  {
    // Calls the overridable updateTable, so a subclass's version runs before that subclass's
    // constructor body.
    setFilmstack(flm);
  }

  public void setFilmstack(FilmStack flm)
  {
    updateTable(flm);
  }

  /**
   * Drops parameters whose names end in "Thickness" by removing them, through the iterator, from
   * the list getCalcParameters returned; a null or empty list is returned unchanged.
   */
  protected List getCalculatedParameters()
  {
    List l = null;
    if (m_flm != null &&
        (l = m_flm.getCalcParameters()) != null && !l.isEmpty())
    {
      ListIterator li = l.listIterator();
      while (li.hasNext())
      {
        Parameter p = (Parameter) li.next();
        if (p.getName().endsWith("Thickness"))
          li.remove();
      }
    }
    return l;
  }

  /**
   * Blank names fail, "Ambient" and "Substrate" pass in any case, and a layer number passes unless
   * it exceeds the layer count, so with 3 layers "4" fails while "0" passes.
   */
  protected boolean isValidParameter(String plname)
  {
    boolean res = true;
    int nlayer;
    if (StringUtils.isBlank(plname))
      res = false;
    else if (!plname.equalsIgnoreCase("Ambient") &&
        !plname.equalsIgnoreCase("Substrate"))
    {
      nlayer = (int) UtilsLeo.stringToDouble(plname);
      if (nlayer > m_flm.getNumLayers())
        res = false;
    }

    return res;
  }

  public void updateTable(FilmStack flm)
  {
    m_flm = flm;
    int i;
    String l_paraName;
    List l_parameters;

    // Rows are sized from the whole list; a row whose layer fails isValidParameter stays filled
    // with nulls.
    if ( (l_parameters = getCalculatedParameters()) != null && !l_parameters.isEmpty())
    {
      m_numRows = l_parameters.size();
      m_tableData = new String[m_numRows][columnNames.length];

      for ( i = 0; i < m_numRows; i++)
      {
        Parameter l_param = (Parameter)l_parameters.get(i);
        String pname = l_param.getName();
        // Splits at the first underscore: "Substrate_N@633" gives layer "Substrate" and parameter
        // "N@633".
        int sep = pname.indexOf('_');
        String l_paraLayer = pname.substring(0, sep);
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
                  // Layer numbers are 1-based, so "1" reads getLayer(0); zero or negative numbers
                  // give "N/A".
                  int nlayer = (int) UtilsLeo.stringToDouble(l_paraLayer);
                  if (nlayer >0 && nlayer <= m_flm.getNumLayers())
                    m_tableData[i][j] = m_flm.getLayer(nlayer - 1).getMaterial().getName();
                  else
                    m_tableData[i][j] = "N/A";
                }
                break;
              case PARAMETER:
                m_tableData[i][j] = l_paraName;
                break;
              case VALUE:
                m_tableData[i][j] = l_param.getDisplayValue();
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
      fireTableDataChanged();
    } else
    {
      // An empty table still keeps seven columns, and an exception thrown while notifying
      // listeners is logged instead of propagated.
      m_numRows = 0;
      try
      {
        m_tableData = new String[m_numRows][columnNames.length];
        fireTableStructureChanged();
      }
      catch (Exception ex)
      {
        m_cat.error("Problem updating contraints table", ex);
      }
    }
  }


  /** Calculate number of columns. */
  public int getColumnCount()
  {
    return columnNames.length;
  }

  /**
   * Returns number of rows (parameters).
   */
  public int getRowCount()
  {
    return m_numRows;
  }

  /**
   * Returns false for the first three columns (layer, material, parameter)
   */
  public boolean isCellEditable(int row, int col)
  {
    boolean result = true;
    // Layer, Material and Parameter are read-only; columns 3 to 6 (Value, Min, Max, Solve) can be
    // edited.
    if(col<VALUE)
      result = false;
    return result;
  }

  public String getColumnName(int col)
  {
    return columnNames[col];
  }

  /**
   * Retrieves String type, or Boolean for the [Solve] column.
   */
  public Object getValueAt(int rowIndex, int colIndex)
  {
    Object ret = null;

    if (colIndex == CALCULATE)
      ret = new Boolean(m_tableData[rowIndex][colIndex]);
    else
      ret = m_tableData[rowIndex][colIndex];
    return ret;
  }

  public String[] getParameterTypesNames()
  {
    String[] ptnames = null;
    // Only grids with at least two rows are scanned; with one row or none the result is null.
    if (m_tableData != null && m_tableData.length > 1)
    {
      for (int i = 0; i < m_tableData.length; i++)
      {
        String pname = m_tableData[i][PARAMETER];
        String pt = "";
        if (StringUtils.isNotBlank(pname))
        {
          // Kinds are matched by substring in the order "Thickness", "N@", "K@", and any other
          // non-blank name yields an empty string; e.g. N@500, K@500, N@600 give {"N", "K"}.
          if (pname.indexOf("Thickness") != -1)
            pt = "Thickness";
          else if (pname.indexOf("N@") != -1)
            pt = "N";
          else if (pname.indexOf("K@") != -1)
            pt = "K";
          // Each kind is added once, in first-seen order; the null check only decides the very
          // first add.
          if (ptnames == null)
            ptnames = (String[]) ArrayUtils.add(ptnames, pt);
          else
            if (!ArrayUtils.contains(ptnames, pt))
              ptnames = (String[]) ArrayUtils.add(ptnames, pt);
        }
      }
    }
    return ptnames;
  }

  /**
   * Applies one pair of bounds to every row whose name matches kind "N", "K" or "Thickness" by the
   * substring rules of getParameterTypesNames, writing the cell text with two decimals and the
   * values into the parameter.
   */
  public void setConstrantsForType(String ptype, double cmin, double cmax)
  {
    if (m_tableData != null && m_tableData.length > 1)
    {
      for (int i = 0; i < m_tableData.length; i++)
      {
        String pname = m_tableData[i][PARAMETER];
        if (StringUtils.isNotBlank(pname) &&
            ( (ptype.equals("N") &&
               pname.indexOf("N@") != -1)
             || (ptype.equals("K") &&
                 pname.indexOf("K@") != -1)
             || (ptype.equals("Thickness") &&
                 pname.indexOf("Thickness") != -1)
             )
           )
        {
          Parameter prm = getParameter(i);
          if (prm != null)
          {
            m_tableData[i][MIN] = UtilsLeo.trimDoubleToString(cmin, 2);
            m_tableData[i][MAX] = UtilsLeo.trimDoubleToString(cmax, 2);
            prm.setConstraintMin(cmin);
            prm.setConstraintMax(cmax);
          }
        }
      }
    }
    // Fired even when no row matched; "0" and "1" differ, so listeners registered for this name
    // always receive it.
    firePropertyChange(PARAMETER_CHANGE_PROPERTY, "0", "1");
  }

  /**
   * Rebuilds the full name from the row's cells, e.g. layer "2" and parameter "N@500" give
   * "2_N@500", the same form updateTable split apart.
   */
  protected Parameter getParameter(int r)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(m_tableData[r][LAYER]);
    sb.append("_");
    sb.append(m_tableData[r][PARAMETER]);
    return m_flm.getParameterByName(sb.toString(), true);
  }

  /**
   * Stores the edited cell value and updates the corresponding parameter.
   */
  public void setValueAt(Object aValue, int r, int c)
  {
    // Uses the overridable isCellEditable, so a subclass's read-only columns are skipped here too.
    if (!isCellEditable(r, c)) return;

    switch (c)
    {
      case VALUE:
      {
        m_tableData[r][c] = (String) aValue;
        Parameter prm = getParameter(r);
        if (prm != null)
          prm.setValue(UtilsLeo.stringToDouble(m_tableData[r][c]));
        break;
      }
      case MIN:
      {
        m_tableData[r][c] = (String) aValue;
        Parameter prm;
        if ((prm = getParameter(r)) != null)
        {
          //define new parameter limits
          prm.setConstraintMin(UtilsLeo.stringToDouble( (String) aValue));
          // convertConstraints runs after a new minimum only; a new maximum is stored without it.
          prm.convertConstraints();
        }
        break;
      }
      case MAX:
      {
        m_tableData[r][c] = (String) aValue;
        Parameter prm;
        if ((prm = getParameter(r)) != null)
          prm.setConstraintMax(UtilsLeo.stringToDouble( (String) aValue));
        break;
      }
      case CALCULATE:
      {
        m_tableData[r][c] = ( (Boolean) aValue).toString();
        Parameter prm;
        if ((prm = getParameter(r)) != null)
        {
          boolean f = ( (Boolean) aValue).booleanValue();
          // After the flag is set, names containing '@' take their display state from it (checked
          // shows, unchecked hides), while other parameters are hidden when unchecked but never
          // shown when checked.
          prm.setCalculate(f);
          // ref.indices have to be always visible in grafica
          if ( (prm.isDisplayed() && !f)
              || prm.getName().indexOf('@') != -1)
            prm.setDisplayed(f);
          // Only Solve edits notify property listeners, and only when the parameter was found.
          firePropertyChange(PARAMETER_CHANGE_PROPERTY, "0", "1");
        }
        break;
      }
      default:
        break;
    }
    // Repaints the cell for every editable column, even when no parameter matched the row.
    fireTableCellUpdated(r, c);
  }

  /**
   * Returns Boolean type for [Solve] column
   */
  public Class getColumnClass(int c)
  {
    // Declaring Boolean makes JTable use its default check-box renderer and editor for the Solve
    // column.
    if (c == CALCULATE)
      return Boolean.class;
    else
      return Object.class;
  }

  public FilmStack getFilmstack()
  {
    return m_flm;
  }

  /**
   * Null listeners are ignored; listeners are kept per property name.
   */
  public synchronized void addPropertyChangeListener(
      String pname, PropertyChangeListener listener)
  {
    if (listener == null)
    {
      return;
    }
    if (changeSupport == null)
    {
      changeSupport = new java.beans.PropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(pname, listener);
  }

  public synchronized void removePropertyChangeListener(
      String pname, PropertyChangeListener listener)
  {
    if (listener == null)
    {
      return;
    }
    if (changeSupport == null)
    {
      return;
    }
    changeSupport.removePropertyChangeListener(pname, listener);
  }

  /**
   * Reports a bound property update to any registered listeners.
   * No event is fired if old and new are equal and non-null.
   */
  public void firePropertyChange(String pname, Object oldValue,
                                 Object newValue)
  {
    // Not synchronized, unlike add and remove; with no listener ever registered nothing is sent.
    if (changeSupport == null)
    {
      return;
    }

    changeSupport.firePropertyChange(pname, oldValue, newValue);
  }

}
