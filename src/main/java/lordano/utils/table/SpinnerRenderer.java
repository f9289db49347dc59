/*
 * Draws table cells as a JSpinner that shares the given spinner's model, reusing this one
 * component for every cell it paints. Selected cells take the table's selection colors. Unselected
 * rows between startRow and endRow get the highlight color. Other rows alternate between the table
 * background (light gray if that is null) on even rows and the handler's button background on odd
 * rows. Because the model is shared, setting a cell's value here also changes the value of the
 * spinner passed in.
 */
package lordano.utils.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * renderer for a spinner table cell
 */
public class SpinnerRenderer extends JSpinner implements TableCellRenderer
{
	/**
	 * color for hilighted cells
	 */
	private Color HilightBackground;

    /** the start row for hilighting */
    private int startRow;

	/** the end row for hilighting */
    private int endRow;
  
    Color unselectedBackground;


	/**
	 * constructor
	 * @param p_comp the spinner whose model is used
	 */
	public SpinnerRenderer(JSpinner p_comp) {
		super(p_comp.getModel());
        HilightBackground = Constants.HilightBackground;
		unselectedBackground = Color.lightGray;
		setOpaque(true); 
        // -1 turns off the highlight range check in the renderer method.
        startRow = -1;
        endRow = -1;
	}
  
  public Component getTableCellRendererComponent(JTable table, Object value,
											   boolean isSelected, boolean hasFocus,
											   int row, int column) {
    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    } else {
      setForeground(table.getForeground());
      Color appBack = null;
      // e.g. with startRow 2 and endRow 4, unselected rows 2, 3 and 4 are highlighted.
      if ((startRow != -1) && (row >= startRow) && (row <= endRow))
      {
          appBack = HilightBackground;
      }
      else
      {
          if (UtilsLeo.even(row))
		  {
            appBack = (table.getBackground() == null ? unselectedBackground : table.getBackground());
		  }
          else
		  {
            appBack = Handler.instance().getButtonBackground();
		  }
      }
      super.setBackground(appBack);
    }
    // A null value leaves the spinner showing whatever the previously painted cell set, since the
    // component is shared.
    if (value != null)
      setValue(value);
    return this;
  }  
}
