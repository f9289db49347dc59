package lordano.utils.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import lordano.pse.PseWizardCntl;
import lordano.pse.ResultsConditions;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Table cell renderer for calculation results; numeric result cells are colored
 * according to the constraint values of the result conditions.
 */
public class CalcResultTableCellRenderer extends JLabel implements Serializable, TableCellRenderer {
	
	/**
	 * The no-focus border is static, so a setBorder call on any instance changes it for all
	 * instances.
	 */
	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	
	private Color unselectedForeground, unselectedBackground;
	private Font title_fnt = Constants.title_font;
	private Font symbol_font = Constants.true_font;
	private Font list_font = Constants.list_font;
//need to know with how many COLUMNS will work!!!
	private int m_numVariables;
//need to have constraint -> value to decide how to color THE CELL
	private double[] m_constraint;


    /**
     * Constructor
     */
	public CalcResultTableCellRenderer(){
		super();
		setOpaque(true);
		setBorder(noFocusBorder);
		initConstraints();
	}

	private void initConstraints() {
		ResultsConditions m_cond = PseWizardCntl.instance().getResultConditions();
		// The first m_numVariables + 1 columns are variables; only the columns after them are
		// compared against constraints.
		m_numVariables = m_cond.getVariables().length;
		Iterator<String> i;
		int size; 
		if(m_cond.isAggregate()) {
			//should use calculated parameters list!!!
			Set<String> param = m_cond.getCalcParamNames();
			i = param.iterator();
			size = param.size();
		} else {
			ArrayList<String> names = PseWizardCntl.instance().getFilmstack().getCalcNames();
			i = names.iterator();
			size = names.size();			
		}
		// Constraints are kept in the iteration order of the names, which must match the column
		// order of the results.
		m_constraint = new double[size];
		int j = 0;
		String str;
		while(i.hasNext()) {
			str = i.next();
			m_constraint[j++] = m_cond.getConstraintValue(str);
		}		
	}
	
	
	  //  Overide the ColorSetting method of JLabel.  This is necssary because the Table UI Delegate sets
	  //  the renderer's color.  But, changing the components foreground/background color implements 
	  //  the drawing using the Metal Look and Feel.......ugly!  So make sure unselected colors 
	  //  are always saved, so they can be restored later.
   /**
    * Set the foreground color to the passed in color.
    */
	@Override
	public void setForeground(final Color c) {
		super.setForeground(c);
		// The color is remembered so that rendering an unselected cell can restore it after
		// selection colors were applied.
		unselectedForeground = c;
	}//===========================================

   /**
    * Set the background color to the passed in color.
    */	
	@Override
	public void setBackground(final Color c){
		super.setBackground(c);
		unselectedBackground = c;
	}//=======================================

	
   /**
    * Stores the passed border as the no-focus border.
    */
	@Override
	public void setBorder(final Border border) {
		// The border is stored and also applied to the label itself.
		super.setBorder(border);
		noFocusBorder = border;
	}//=======================================
	
	/**
	 * @see javax.swing.JComponent#updateUI()
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		// Resetting to null makes rendering fall back to the table's own colors.
		setForeground(null);
		setBackground(null);
	}
  
   
   /**
    * The renderer method:
    * copied from TableCellRenderer's method!!!
    * The return component is used as a CELL RENDERER
    */
	public Component getTableCellRendererComponent(final JTable table, final Object obj_value, final boolean isSelected, final boolean hasFocus, final int rowIndex, final int vColIndex) {
	     //value can be BOOLEAN in which case we use check box renderer
		if(obj_value instanceof Boolean) { //used now for the press(drag) rows column
			// A new check box renderer is created for each Boolean cell rather than reused.
			CheckBoxRenderer cbr = new CheckBoxRenderer();
			return cbr.getTableCellRendererComponent(table, obj_value, isSelected, hasFocus, rowIndex, vColIndex);
		}
	        
		if( isSelected ){
			//when select in the table, show color according to the current LaF setup for the table component
			super.setForeground( table.getSelectionForeground() );     //if clicked use color scheme
			super.setBackground( table.getSelectionBackground() );
		} else {
			super.setForeground(unselectedForeground != null ? unselectedForeground : table.getForeground() );
			super.setBackground( !UtilsLeo.even(rowIndex) ? Handler.instance().getButtonBackground() : (unselectedBackground != null ? unselectedBackground : table.getBackground()) );			
		}

		if(vColIndex==0){//first column
			setFont(title_fnt);
		} else {
			setFont(list_font);
		}
		
	    //SHOW COLOR FOR THE COLUMNS THAT HAVE BELOW value
	    if(obj_value!=null && !((String)obj_value).equals("") && rowIndex >= 0 && vColIndex > m_numVariables){
	    	// For example, with 2 variables, column 3 uses constraint 0.
	    	int n = vColIndex - m_numVariables - 1;
	    	try{
	    		double d = UtilsLeo.stringToDouble((String)obj_value);
	    		// Values below the constraint show green, and all others red.
	    		if(d < m_constraint[n]) {
	    			super.setForeground(Color.green);
	    		} else {
	    			super.setForeground(Color.red);
	    		}
	    	} catch (NumberFormatException ex){
	    		System.out.println("Exception::row= "+rowIndex+"column= "+vColIndex+"value="+obj_value);
	    	}

	    }

		if (hasFocus) {//row,column selected ARE THE SAME as rowIndex, vColIndex
			super.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder") );  //border = LineBorder
			if(table.isCellEditable(rowIndex, vColIndex))
			{
				super.setForeground( UIManager.getColor("Table.focusCellForeground"));    //FULL CELL ONLY 
				// Focus colors override the constraint coloring, but only for editable cells.
				super.setBackground( UIManager.getColor("Table.focusCellBackground"));   //this works only if the cells are editable!
			}
		} else //not selected cell
			super.setBorder(noFocusBorder);
		
		setValue(obj_value);
		this.setHorizontalAlignment(JLabel.CENTER);
	   // Since the renderer is a component, return itself
		setOpaque(	(((getBackground() != null) && getBackground().equals(table.getBackground()))
	                       && table.isOpaque()) ? false : true   );
	    return this;
	}//end of getTableCellRendererComponent============
	
	public static class UIResource extends ComponentTableCellRenderer 
					implements javax.swing.plaf.UIResource {
	    public UIResource() {
	        super(false);
	    }
	}//======================================================


    /**
     * Overridden to do nothing, and doesn't validate the component tree.
     */
	@Override
	public void validate() {}
       
    /**
     * Overridden to do nothing, and doesn't cause a revalidate to be queued.
     */
	@Override
	public void revalidate() {}
    
    /**
     * Overridden to do nothing.
     */
	@Override
	public void repaint(final long tm, final int x, final int y,
						final int width, final int height) {
	}
            
    /**
     * Overridden to do nothing.  This is to avoid getting repaints that
     * cascade up from somewhere in the tree, leading to the containing
     * JTable getting repainted.
     */
	@Override
	public void repaint(final Rectangle r) {
	}

    /**
     * Overridden for performance reasons; only "text" changes are fired.
     */
	@Override
	protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        // Strings get interned...
        if (propertyName == "text") {
            // Compares by identity, relying on "text" being an interned literal.
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }


    /**
     * Overridden for performance reasons.
     */
	@Override
	public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue) {
    }

    /**
     * Sets the <code>String</code> object for the cell being rendered to
     * <code>value</code>.
     * @param value the string value for this cell; if value is
     *          <code>null</code> it sets the text value to an empty string
     * @see JLabel#setText
     *
     */
	protected void setValue(final Object value) {
	    setText( (value == null) ? "" : value.toString());
		// Clears any icon left over from a previous cell.
		setIcon(null);
	}
	
}
