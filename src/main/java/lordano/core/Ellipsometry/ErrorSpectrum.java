/*
 * Holds error values for a set of fitted parameters sampled over a grid of one independent
 * variable, arranged as rows (one per nominal parameter) by columns (one per grid point). The
 * constructor builds the grid through the inner Var class, which fills m_var with evenly spaced
 * points and marks each one selected in m_varSelector; limitRange later rewrites that selection.
 * Callers add nominals and append error values series by series. Row getters return only selected
 * columns, while the single-value and array getters index columns directly. Relative mode divides
 * each error by the nominal value, or by the grid value when the nominal is the variable itself,
 * and scales the result to percent.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.Vector;

import lordano.core.Math.Variable;
import lordano.utils.myVector;

public class
ErrorSpectrum
implements Serializable, Cloneable
{
  static final long serialVersionUID = -5778719920200527683L;

  // construct error spectrum from given variable
  public
  ErrorSpectrum(Variable var_)
  {
      // Field initializers have already run at this point, so m_var exists when Var fills it. Var
      // also creates m_varSelector, which every row getter needs.
      var_class =  new Var(var_ );
  }

  private myVector m_var = new myVector(10);
  private myVector m_varSelector;
  private myVector m_errorValue = new myVector(10);
  private myVector m_errorValueAvg = new myVector(10);
  private myVector m_Nominal = new myVector(10);
  private myVector m_value = new myVector(10);

  private Var var_class;

  /**
   * The getters treat any mode other than Absolute as relative.
   */
  public static int Absolute = 0;
  public static int Relative = 1;

  public myVector getSelector(){ return m_varSelector;}

  public Vector getVarVector()
  {
    Vector v = m_var.convertToVector();
    Vector varVector = new Vector(v.size());
    for (int i = 0; i < v.size(); i++)
    {
      // The selector and m_var are filled together with equal length, so index i refers to the
      // same grid point in both.
      if ((Boolean)m_varSelector.elementAt(i))
        varVector.addElement(v.elementAt(i));
    }
    return varVector;
  }

  public double getVarValue(int i)
  {
   return ((Double)m_var.elementAt(i)).doubleValue();
  }

  public void limitRange(double minValue, double maxValue)
  {
    int numRows = m_var.size();
    // Bounds are inclusive. With grid 400, 500, 600, 700, 800 and limits 450 and 700, the selector
    // becomes false, true, true, true, false.
    m_varSelector.removeAllElements();
    for(int i = 0; i < numRows; i++)
    {
      double value = ((Double)m_var.elementAt(i)).doubleValue();
      if ((value >= minValue) && (value <= maxValue))
        m_varSelector.addElement(new Boolean(true));
      else
        m_varSelector.addElement(new Boolean(false));
    }
  }

  /**
   * Never removes the last remaining nominal. The averaged errors for that series are removed
   * too.
   */
  public void removeSeries(int col)
  {
    if (m_Nominal.size() > 1)
    {
      // The error series at col must exist or elementAt throws. The averaged series may not have
      // been added yet, hence the size check before removing it.
      m_errorValue.removeElementAt(col);
      if (col < m_errorValueAvg.size())
        m_errorValueAvg.removeElementAt(col);
      m_Nominal.removeElementAt(col);
    }
  }

  public
  String getVarName(){return var_class.getName();}

  public
  String getVarUnit(){return var_class.getLabel();}

  public
  int getNumRows(){return m_Nominal.size();}

  public
  int getNumColumns(){return m_var.size();}

  public
  String[] getParamNames()
  {
    int numRows = m_Nominal.size();
    String[] rv = new String[numRows];
    for(int row = 0; row < numRows; row++)
      rv[row] = getNominal(row).getName();
    return rv;
  }

  public
  int[] getRowsMatchNames(String[] nameList)
  {
    int listSize = nameList.length;
    int sizeRow = getNumRows();
    int[] rv = new int[listSize];

    for (int i = 0; i < listSize; i++)
    {
      String name = nameList[i];
      // There is no break, so with duplicate names the last matching row wins. The stored index is
      // the row plus one, which leaves 0 for a name that matches nothing; getError and getAvgError
      // take zero-based rows instead.
      for (int j = 0; j < sizeRow; j++)
        if (name.equals(getNominal(j).getName()))
          rv[i] = j + 1;
    }
    return rv;
  }

  public void addNominalValue(String name, double value)
  {
    m_Nominal.addElement(new Nominal(name, value));
  }

  public Nominal getNominal(int row)
  {
    return (Nominal)(m_Nominal.elementAt(row));
  }

  // store a value. Allocates a new Vector if necessary...
  public void addAvgError(double value, int col)
  {

    // col is the series (row) index. Passing the current size starts a new series, a smaller index
    // appends a point to an existing one, and a larger index throws. Points are expected in grid
    // order, one per column.
    if (col == m_errorValueAvg.size())
    {
      myVector v = new myVector(10);

      v.addElement(new Double(value));
      m_errorValueAvg.addElement(v);
    }
    else
    {
      ((myVector)m_errorValueAvg.elementAt(col)).addElement(new Double(value));
    }
  }

  // Return a row as Vector of Double
  public Vector getAvgErrorRow(int row, int pMode)
  {
    if (pMode == Absolute)
      return getAvgErrorRow(row);

    int sizeCol = m_var.size();
    Vector rowData = new Vector(sizeCol);
    double value = 0.;

    double nValue = getNominal(row).getValue();
    boolean varValue = false;
    // When the nominal is the variable itself, each column is divided by its own grid value
    // instead of a fixed nominal.
    if (getNominal(row).getName().equals(var_class.getName()))
      varValue = true;

    for (int i = 0; i < sizeCol; i++)
    {
      // store only if it was selected
      if (((Boolean)m_varSelector.elementAt(i)).booleanValue())
      {
        double absV = ((Double)
                       ((myVector)m_errorValueAvg.elementAt(row)).elementAt(i)).doubleValue();
        if (varValue)
          nValue = getVarValue(i);

        if (nValue != 0.0)
         value = (absV * 100.) / nValue;

        rowData.addElement(new Double(value));
      }
    }
    return rowData;
  }

  public Vector getAvgErrorRow(int row)
  {
    int sizeCol = m_var.size();
    Vector rowData = new Vector(sizeCol);
    for(int col = 0; col < sizeCol; col++)
    {
      // store only if it was selected
      if (((Boolean)m_varSelector.elementAt(col)).booleanValue())
        rowData.addElement(((myVector)m_errorValueAvg.elementAt(row)).elementAt(col));
   }
   return rowData;
  }

  // Return array of values for the specified series (as the parameter) and
  // the entries specified in rows
  public
  double[] getAvgErrorArray(int series, int rows[], int mode)
  {
    double[ ] rv = new double[rows.length];

    // series picks one grid column and rows lists nominal rows. The column index ignores the
    // selector, so it counts all grid points, not only the selected ones.
    for (int i = 0; i < rows.length; i++)
      rv[i] = getAvgError(rows[i], series, mode);

    return rv;
  }

  public double getAvgError(int row, int col, int mode)
  {
    double absr_data = ((Double)(((myVector)m_errorValueAvg.elementAt(row)).elementAt(col))).doubleValue();
    double value = 0.0;

    if (mode == Absolute)
      value = absr_data;
    else
    {
      double nValue = 0.0;

      if (getNominal(row).getName().equals(var_class.getName()))
        nValue = getVarValue(col);
      else
        nValue = getNominal(row).getValue();

      // With a zero denominator the result stays 0.0 instead of dividing by zero.
      if (nValue != 0.0)
       value = (absr_data * 100.) / nValue;
    }

    return value;
  }

  // store a value. Allocates a new Vector if necessary...
  public void addError(double value, int col)
  {
    // Follows the same growth rule as addAvgError: col equal to the current size opens a new
    // series.
    if (col == m_errorValue.size())
    {
      myVector v = new myVector(10);

      v.addElement(new Double(value));
      m_errorValue.addElement(v);
    }
    else
    {
      ((myVector)m_errorValue.elementAt(col)).addElement(new Double(value));
    }
  }

  // Return a row as Vector of Double
  public Vector getErrorRow(int row)
  {
    int          sizeCol = m_var.size();
    Vector  rowData = new Vector(sizeCol);

    for(int col = 0; col < sizeCol; col++)
    {
      // store only if it was selected
      if (((Boolean)m_varSelector.elementAt(col)).booleanValue())
        rowData.addElement(((myVector)m_errorValue.elementAt(row)).elementAt(col));
   }
   return rowData;
  }
  public Vector getErrorRow(int row, int pMode)
  {
    // Performs the same computation as the relative averaged row, but reads m_errorValue instead.
    if (pMode == Absolute)
      return getErrorRow(row);

    int sizeCol = m_var.size();
    Vector rowData = new Vector(sizeCol);
    double value = 0.;

    double nValue = getNominal(row).getValue();
    boolean varValue = false;
    if (getNominal(row).getName().equals(var_class.getName()))
      varValue = true;

    for (int i = 0; i < sizeCol; i++)
    {
      // store only if it was selected
      if (((Boolean)m_varSelector.elementAt(i)).booleanValue())
      {
        double absV = ((Double)
                       ((myVector)m_errorValue.elementAt(row)).elementAt(i)).doubleValue();
        if (varValue)
          nValue = getVarValue(i);

        if (nValue != 0.0)
         value = (absV * 100.) / nValue;

        rowData.addElement(new Double(value));
      }
    }
    return rowData;
  }

  // Return array of values for the specified series (as the parameter) and
  // the entries specified in rows
  public double[] getErrorArray(int series, int rows[], int mode)
  {
    double[ ] rv = new double[rows.length];

    for (int i = 0; i < rows.length; i++)
      rv[i] = getError(rows[i], series, mode);

    return rv;
  }

  public double getError(int row, int col, int mode)
  {
    double absr_data = ((Double)(((myVector)m_errorValue.elementAt(row)).elementAt(col))).doubleValue();
    double value = 0.0;

    if (mode == Absolute)
      value = absr_data;
    else
    {
      double nValue = 0.0;

      // For example, if the nominal shares the variable's name and grid column 2 holds 600, an
      // error of 6 gives 1.0 percent.
      if (getNominal(row).getName().equals(var_class.getName()))
        nValue = getVarValue(col);
      else
        nValue = getNominal(row).getValue();

      if (nValue != 0.0)
       value = (absr_data * 100.) / nValue;
    }
    return value;
  }

  public Object clone() throws CloneNotSupportedException
  {
    ErrorSpectrum spectrum = (ErrorSpectrum)super.clone();

    spectrum.m_var = (myVector)m_var.clone();
    // The outer vectors are rebuilt and each series and nominal is cloned one by one, so adding or
    // removing series in the copy leaves the original's outer lists unchanged.
    spectrum.m_errorValue = new myVector(m_errorValue.size());
    for (int i = 0; i < m_errorValue.size(); i ++)
      spectrum.m_errorValue.addElement(((myVector)m_errorValue.elementAt(i)).clone());
    spectrum.m_errorValueAvg = new myVector(m_errorValueAvg.size());
    for (int i = 0; i < m_errorValueAvg.size(); i ++)
      spectrum.m_errorValueAvg.addElement(((myVector)m_errorValueAvg.elementAt(i)).clone());
    spectrum.m_varSelector = (myVector)m_varSelector.clone();
    spectrum.m_Nominal = new myVector(m_Nominal.size());
    for (int i = 0; i < m_Nominal.size(); i ++)
      spectrum.m_Nominal.addElement(((Nominal)m_Nominal.elementAt(i)).clone());


    spectrum.m_value = (myVector)m_value.clone();
    spectrum.var_class =  (Var)var_class.clone();
    return spectrum;
  }

  /**
   * Name and value pair for one row. The name is compared with the variable's ID to pick the
   * relative-mode denominator.
   */
  public class Nominal
    implements Serializable, Cloneable
  {
    public Nominal(String name_, double value_) {this.name = name_; this.value = value_;}

    public
    String getName(){return name;}
    public
    double getValue(){return value;}

    private String name;
    private double value;

    protected Object clone()
      throws CloneNotSupportedException
    {
      Nominal nominal = (Nominal)super.clone();

      return nominal;
    }
  }

  public class Var
     implements Serializable, Cloneable
  {
    private String name_;
    private int unit_;
    private String label_;

    /**
     * As an inner class, Var writes straight into the enclosing spectrum's m_var and
     * m_varSelector.
     */
    private Var(Variable var_)
    {
      name_ = var_.getID();
      unit_ = var_.getUnit();
      label_ = var_.getLabel();
      initValues(var_);
    }

    private void initValues(Variable var_)
    {
      int numPoints = var_.numPoints;
      double minValue = var_.getMinValue();

      m_varSelector = new myVector(numPoints); // Selectively handle values

      // A single point sits at the minimum; the spacing formula below would divide by numPoints -
      // 1, which is 0 here.
      if (numPoints == 1)
      {
        m_var.addElement(new Double(minValue));
        m_varSelector.addElement(new Boolean(true));
        System.out.println("Only one var. pt.");
        return;
      }
      else
      {
        double range = var_.getMaxValue() - minValue;
        // The spacing includes both ends: min 1.0, max 2.0 and 3 points give delta 0.5 and the
        // points 1.0, 1.5, 2.0.
        double delta = range / (double)(numPoints - 1);
        for (int i = 0; i < numPoints; i++)
        {
          m_var.addElement(new Double(minValue + (i * delta)));
          m_varSelector.addElement(new Boolean(true));
        }
      }
    }

    protected String getName(){return name_;}
    protected String getLabel(){return label_;}

    protected Object clone()
      throws CloneNotSupportedException
    {
      // The fields are a String, an int and a String, so the shallow copy from super.clone carries
      // them all.
      Var var = (Var)super.clone();

      return var;
    }
  }

}


// end of ErrorSpectrum.java
