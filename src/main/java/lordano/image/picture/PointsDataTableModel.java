/*
 * Table model listing a picture's measured points: a row-number column, X and Y location columns,
 * then one column per extra parameter name. Rows and cell values are read live from the current
 * SimplePicture through PictureViewCntl on every call, so the table follows the picture's point
 * list without copying it. Edits to X or Y are parsed as numbers, truncated to int and written
 * back into the point's location.
 */
package lordano.image.picture;

import javax.swing.table.AbstractTableModel;

import lordano.utils.UtilsLeo;

public class PointsDataTableModel extends AbstractTableModel
{
  private String[] m_paramNames;
  private String[] COLUMN_NAMES_BASE = {"Point" , "X" ,"Y"};
  private String[] COLUMN_NAMES;

  public PointsDataTableModel(String[] paramNames)
  {
    // Copies the names, so later changes to the caller's array do not alter the headers; an empty
    // array is treated like null.
    if (paramNames != null && paramNames.length >0)
    {
      m_paramNames = new String [paramNames.length];
      System.arraycopy(paramNames, 0, m_paramNames, 0, paramNames.length);
    }else
    {
      m_paramNames = null;
    }
    
    COLUMN_NAMES = new String[COLUMN_NAMES_BASE.length];
    System.arraycopy(COLUMN_NAMES_BASE, 0, COLUMN_NAMES, 0, 
        COLUMN_NAMES_BASE.length);
    
    // Example: names {"n","k"} give the headers Point, X, Y, n, k.
    if (m_paramNames != null && m_paramNames.length >0)
    {
      String[] newNames = new String [COLUMN_NAMES_BASE.length + m_paramNames.length];
      System.arraycopy(COLUMN_NAMES, 0, newNames, 0, COLUMN_NAMES_BASE.length);
      System.arraycopy(m_paramNames, 0, newNames, COLUMN_NAMES_BASE.length, m_paramNames.length);
      
      COLUMN_NAMES = new String[newNames.length];
      System.arraycopy(newNames, 0, COLUMN_NAMES, 0, newNames.length);
    }
  }

  public String getColumnName(int col)
  {
    String name = "";
    // Columns past the end get an empty name instead of an exception.
    if (COLUMN_NAMES != null && col < COLUMN_NAMES.length)
    {
      name = COLUMN_NAMES[col];
    }
    return name;
  }

  public int getRowCount()
  {
    SimplePicture sp = (SimplePicture)
        PictureViewCntl.getInstance().getCurrentImage();
    // The row count equals the picture's current number of points, read fresh on each call.
    return sp.getNumberPoints();
  }

  public int getColumnCount()
  {
    int columns = 0;
    if (COLUMN_NAMES != null)
    {
      columns = COLUMN_NAMES.length;
    }
    ;
    return columns;
  }

  public Object getValueAt(int row, int col)
  {
    String value = null;
    if (col == 0)
    {
      // Column 0 shows the zero-based row index, not a stored value.
      value = String.valueOf(row);
    } else
    {
      SimplePicture sp = (SimplePicture)
                            PictureViewCntl.getInstance().getCurrentImage();

      PictureDataAttributes attr = sp.getAttributes(row);
      if (col == 1)
      {
        // If there is no point at this row, the value stays null.
        if (attr != null)value = String.valueOf(attr.getLocation()[0]);
      } else if (col == 2)
      {
        if (attr != null)value = String.valueOf(attr.getLocation()[1]);
      } else if (col > 2)
      {
        String[] vals = attr.getMeasuredValues();
        int valIndx = col - COLUMN_NAMES_BASE.length + 1;
        if (vals != null && valIndx < vals.length)
        {
          value = vals[valIndx];
        }
      }
    }
    return value;
  }

  public void setValueAt(Object value, int row, int col)
  {
    // Writes to non-editable cells are ignored without notice.
    if (isCellEditable(row, col))
    {
      SimplePicture sp = (SimplePicture)
      PictureViewCntl.getInstance().getCurrentImage();

      PictureDataAttributes attr = sp.getAttributes(row);
      if (attr != null && value != null && 
          UtilsLeo.isDoubleString((String)value))
      {
        // Input is parsed as a double and truncated toward zero: "12.9" sets 12 and "-3.7" sets
        // -3.
        int val = (int) UtilsLeo.stringToDouble((String) value);
        int[] loc = attr.getLocation();
        if (col == 1)
        {
          // The other coordinate is kept from the current location.
          attr.setLocation(val, loc[1]);
        } else
        {
          //col==2
          attr.setLocation(loc[0], val);
        }
      }
    }
  }

  public Class getColumnClass(int columnIndex)
  {
    return Object.class;
  }

  public boolean isCellEditable(int row, int col)
  {
    boolean isEditable = false;
    // Only the X and Y columns are editable, and only from row 1 on; row 0 and all other columns
    // are read-only.
    if (row > 0 && (col == 1 || col == 2)) isEditable = true;

    return isEditable;
  }
}
