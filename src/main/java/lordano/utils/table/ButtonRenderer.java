package lordano.utils.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ButtonRenderer extends JButton implements TableCellRenderer {
	
	private Color button_clr = Handler.instance().getButtonBackground();
	private Font button_fnt = Constants.buttons_font;
	private String icons_dir = Constants.icons_directory;
	private Color unselectedBackground = Color.lightGray;

	
   /**
   * Constructor
   */	
	public ButtonRenderer(){
		super();
		setOpaque(true);
	}

   /**
   * Constructor
   */	
	public ButtonRenderer(JButton jb){
		// Sharing the button model makes the renderer reflect the given button's pressed and armed
		// state.
		this.setModel(jb.getModel());
		setOpaque(true);
	}
	

   /**
   * The renderer method:
   * copied from TableCellRenderer's method!!!
   * The return component is used as a CELL RENDERER
   
	 * <p>BEWARE this is Java
	 * So the the new component (which is a button this time!) that you will see is COPY of the jbutton that you specify
	 * But this is only a COPY, not the same, so if The COPY has different parameters (like background color for example)
	 * You might not see this background color change on YOUR EXACT button on your form on isSelected().
	 * You will only see this change in the rendered model!
   */
	public Component getTableCellRendererComponent(JTable table, Object obj_value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
		// The renderer is a single component reused for every cell, so every property is reset on
		// each call.
		setFont(button_fnt);
		if( isSelected ){
			//when select in the table, show color according to the current LaF setup for the table component
			setForeground( table.getSelectionForeground() );
			setBackground( table.getSelectionBackground() );
		} else {
			setForeground( Constants.label_color );			
			// Odd rows get the button background and even rows the table background, or light gray
			// if the table has none.
			super.setBackground( !UtilsLeo.even(rowIndex) ? Handler.instance().getButtonBackground() : (table.getBackground() != null ? table.getBackground() : unselectedBackground) );			
		}
		
      // Set the value of the renderer
		setText( (obj_value == null) ? "" : obj_value.toString());
		return this;
	}
	
}
