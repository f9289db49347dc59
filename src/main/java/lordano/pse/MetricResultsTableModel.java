/*
 * Swing table model with two columns: parameter names and metric percentages formatted to two
 * decimals. The first row is always "Global", followed by one row per name. Names are passed in or
 * loaded from the PseWizardCntl singleton. In aggregate mode they come from the result conditions'
 * calculated parameter names, otherwise from the film stack's calculation names. setData stores
 * the metrics and reloads the names every time.
 */
package lordano.pse;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.utils.UtilsLeo;

public class MetricResultsTableModel extends AbstractTableModel
{
  static private Category logger = Category.getInstance("lordano.pse.MetricResultsTableModel");
  String[] m_names;
  double[] m_metrics;

  /**
   * Names supplied here are replaced by loadNames on the first setData call.
   */
  public MetricResultsTableModel(String[] names)
  {
    m_names = names;
  }

  public MetricResultsTableModel()
  {
    loadNames();
  }

  private void loadNames()
  {
    ResultsConditions resCond = PseWizardCntl.instance().getResultConditions();

    if (resCond.isAggregate())
    {
      // The row order follows this Set's iteration order, so it may differ from the film stack's
      // order.
      Set paramNames = resCond.getCalcParamNames();
      m_names = new String[paramNames.size()];
      paramNames.toArray(m_names);
    }
    else
    {
      ArrayList names = PseWizardCntl.instance().getFilmstack().getCalcNames();
      m_names = new String[names.size()];
      names.toArray(m_names);
    }

  }

  public void setData(double[] metrics)
  {
    if (metrics == null)
    {
      logger.error("Empty data set: this should not happen");
      return;
    }

    // Metrics are indexed by table row, so metrics[0] belongs to the "Global" row and the array
    // needs 1 + name count entries.
    m_metrics = metrics;

    loadNames(); //updates names

    logger.debug("Metrics size: " + metrics.length + " Names= " +
                 m_names.length);
    fireTableRowsUpdated(0, metrics.length);
    fireTableDataChanged();
  }


  /**
   * Returns the number of columns: two
   */
  public int getColumnCount()
  {
    return 2;
  }

  /**
   * Returns the number of rows.
   */
  public int getRowCount()
  {
    // The extra row is the "Global" row, so an unnamed table still shows one row.
    if (m_names == null)
      return 1;
    else
      return 1 + m_names.length;
  }


  /**
   * Values of the table
   */
  public Object getValueAt(final int row, final int col)
  {
    switch (col)
    {
      case 0: // names
        if (row == 0)
          return "Global";
        else
          return m_names[row - 1];
      case 1: // metrics
        // Before any setData, and after reset, the metric column shows empty strings rather than
        // numbers.
        if (m_metrics == null)
          return "";
        else
          return UtilsLeo.trimDoubleToString(m_metrics[row], 2);
    }
    return null;
  }

  public void reset()
  {
    m_metrics = null;
    fireTableDataChanged();
  }


  /**
   * Returns the class of the columns
   */
  public Class getColumnClass(int c)
  {
    return Object.class;
  }

  /**
   * Returns the name of the col Column
   */
  public String getColumnName(int col)
  {
    if (col == 0)
      return "Parameter";
    else
      return "Metric [%]";
  }

}
