/*
 * A form for the thickness grid search of one layer, showing the current thickness (read-only), a
 * minimum and maximum, a point count and an Absolute/Relative selector. setLayer fills the form
 * from the layer. Search type 2 becomes Absolute, with the first and last search thicknesses as
 * min and max. Search type 3 becomes Relative, with the distances below and above the current
 * thickness. updateGrid runs validateInput and then writes the values back through setOrderSearch
 * using the same 2/3 codes. All values are in angstroms, and setLayer must be called before
 * updateGrid because it sets m_layer.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Thickness;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * This class presents a layout for an interface which displays the order search panel.
 * 
 **/

public class OrderSearchPanel extends JPanel

{
	/**
	 * Log4j category used by updateGrid to record exceptions raised while applying the search.
	 */
	private static final Category logger = Category
	.getInstance("lordano.ui.dialog.OrderSearchPanel.class");
	
	/**
	 * Each field holds a thickness in angstroms as text, except the point count; tf_currentTh is
	 * display-only.
	 */
	private JTextField tf_minTh,tf_maxTh,tf_numPoints,tf_currentTh;
	private JLabel lbl_minTh,lbl_maxTh;
	private Layer m_layer;
	private JComboBox cb_searchSelector;
	/**
	 * Combo index 0 (Absolute) corresponds to layer search type 2, and index 1 (Relative) to type
	 * 3, in both setLayer and updateGrid.
	 */
	private static final String[] searchTypes = { "Absolute", "Relative" };
	
	  public OrderSearchPanel() {
		super(true);

		final OrderSearchPanel panel = this;
		this.setBorder(Constants.getBorder(1, "Thickness Range"));
		
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);

		// One constraints object is reused for every component. GridBagLayout.setConstraints
		// stores a copy, so changing gridx, gridy or anchor afterwards only affects components
		// added later.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 10, 5, 10), 0, 0);
		
		JLabel label_CurrentTh;
		label_CurrentTh = new JLabel("Current Thickness (Å) :");
		label_CurrentTh.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(label_CurrentTh, gbc);
		this.add(label_CurrentTh);
        
		String[] message = new String[1];
		message[0] = "Current thickness of the layer";
        tf_currentTh = Handler.instance().createTextField("", 100, 25,message);
        tf_currentTh.setEditable(false);
        gbc.gridx = 1; gbc.gridy=0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbl.setConstraints(tf_currentTh,gbc);
        this.add(tf_currentTh);

          
        lbl_minTh = new JLabel("Min Thickness (Å):");
		lbl_minTh.setHorizontalAlignment(SwingConstants.RIGHT);
		
        gbc.gridx=0;gbc.gridy=1;gbc.anchor = GridBagConstraints.EAST;
        
		gbl.setConstraints(lbl_minTh,gbc);
		this.add(lbl_minTh);
		
		
		message[0] = "Minimum (starting) thickness of the layer";
		tf_minTh = Handler.instance().createTextField("", 100, 25,message);
        gbc.gridx=1;gbc.gridy=1;gbc.anchor = GridBagConstraints.CENTER;
        gbl.setConstraints(tf_minTh,gbc);
        this.add(tf_minTh);

      	
		//Max   		
        lbl_maxTh = new JLabel("Max Thickness (Å):");
		lbl_maxTh.setHorizontalAlignment(SwingConstants.RIGHT);
		
        gbc.gridx=0;gbc.gridy=2;gbc.anchor = GridBagConstraints.EAST;
        
		gbl.setConstraints(lbl_maxTh,gbc);
		this.add(lbl_maxTh);
				
		message[0] = "Maximum (ending) thickness of the layer";
		tf_maxTh = Handler.instance().createTextField("", 100, 25,message);
        gbc.gridx=1;gbc.gridy=2;gbc.anchor = GridBagConstraints.CENTER;
        gbl.setConstraints(tf_maxTh,gbc);
        this.add(tf_maxTh);
        
        
		
        JLabel label_numPoints = new JLabel("Number of Points:");
		label_numPoints.setHorizontalAlignment(SwingConstants.RIGHT);
		
        gbc.gridx=0;gbc.gridy=3;gbc.anchor = GridBagConstraints.EAST;
        
		
		
		gbl.setConstraints(label_numPoints,gbc);
		this.add(label_numPoints);

        
		message[0] = "Number of points in the grid search";
        tf_numPoints = Handler.instance().createTextField("", 100, 25,message);
        gbc.gridx=1;gbc.gridy=3;gbc.anchor = GridBagConstraints.CENTER;
        
		gbl.setConstraints(tf_numPoints,gbc);
		this.add(tf_numPoints);

				
		
		JLabel lbl_searchType = new JLabel("Search type:");
		lbl_searchType.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridx=0;gbc.gridy=4;gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(lbl_searchType,gbc);
		this.add(lbl_searchType);
		
		message[0] = "Select a  type of Custom Order serarch";
		cb_searchSelector = Handler.instance().createComboBox(120, 25,message);
        DefaultComboBoxModel cb_modes = new DefaultComboBoxModel (searchTypes);
        cb_searchSelector.setModel(cb_modes);
		gbc.gridx=1;gbc.gridy=4;gbc.anchor = GridBagConstraints.CENTER;
		gbl.setConstraints(cb_searchSelector,gbc);
		this.add(cb_searchSelector);
		// Only the two labels change here; the numbers already typed are not converted. Switching
		// to Relative therefore leaves absolute values in fields that are now read as offsets.
		cb_searchSelector.addActionListener(new ActionListener() {
			  public final void actionPerformed( ActionEvent e )
			  {
				  int selectedType = panel.cb_searchSelector.getSelectedIndex();
				  if (selectedType == 0)
				  {
					  panel.lbl_minTh.setText("Min Thickness (Å):");
					  panel.lbl_maxTh.setText("Max Thickness (Å):");
				  }
				  else
				  {
					  panel.lbl_minTh.setText("Nominal Thickness (Å) -");
					  panel.lbl_maxTh.setText("Nominal Thickness (Å)+");  
				  }
			  }

		});
	  }


	
	  /**
	   * The current thickness is wrapped as angstroms and formatted to the number of digits
	   * Thickness gives for that unit. Search types other than 2 and 3 leave the min, max, point
	   * and selector fields untouched.
	   */
	  public void setLayer(Layer layer)
	{
		m_layer = layer;
		Thickness currTh = new Thickness(Thickness.ANGSTROM,m_layer.getThickness());
		int dig = Thickness.getSignDigit(Thickness.ANGSTROM);
		String thickness = UtilsLeo.trimDoubleToString(currTh.getValue(Thickness.ANGSTROM), dig);
		tf_currentTh.setText(thickness);
		if(m_layer.getSearchType() == 2)
		{
			// The search thickness array must be non-empty. For 11 entries running from 100 to
			// 200, the fields become points 11, min 100 and max 200.
			Thickness [] lThs = m_layer.getSearchThicknesses();
			int numThs = lThs.length;
			//Set the number of points
			this.setNumPoints(numThs);
			//Set theMin and max values
			this.setMinThickness(lThs[0]);
			this.setMaxThickness(lThs[numThs-1]);
			// Setting the index raises the combo's action event, so the listener above updates the
			// labels to match.
			cb_searchSelector.setSelectedIndex(0);
			
		}
		else if(m_layer.getSearchType() == 3)
		{
			// In Relative mode both fields are offsets from the current thickness. With a current
			// value of 500, a first entry of 450 and a last entry of 560, min shows 50 and max
			// shows 60.
			Thickness [] lThs = m_layer.getSearchThicknesses();
			int numThs = lThs.length;
			//Set the number of points
			this.setNumPoints(numThs);
			//Set theMin and max values
			this.setMinThickness(new Thickness(Thickness.ANGSTROM,currTh.getValue(Thickness.ANGSTROM)-lThs[0].getValue(0)));
			this.setMaxThickness(new Thickness(Thickness.ANGSTROM,lThs[numThs-1].getValue(0)-currTh.getValue(Thickness.ANGSTROM)));
			cb_searchSelector.setSelectedIndex(1);
			
		}
	}
	
	/**
	 * Uses the same angstrom digit count as the current thickness field, so all three values
	 * display with matching precision.
	 */
	public void setMinThickness(Thickness min)
	{
		int dig = Thickness.getSignDigit(Thickness.ANGSTROM);
		String thickness = UtilsLeo.trimDoubleToString(min.getValue(Thickness.ANGSTROM), dig);
		this.tf_minTh.setText(thickness);
	}
	
	public void setMaxThickness(Thickness max)
	{
		int dig = Thickness.getSignDigit(Thickness.ANGSTROM);
		String thickness = UtilsLeo.trimDoubleToString(max.getValue(Thickness.ANGSTROM), dig);
		this.tf_maxTh.setText(thickness);
	}
	/**
	 * Parses the field text without validation; callers run validateInput first so that the text
	 * is known to be a number.
	 */
	private Thickness getMaxThickness()
	{
		double val = UtilsLeo.stringToDouble(tf_maxTh.getText());
		Thickness thick = new Thickness(Thickness.ANGSTROM,val);
		return thick;
	}
	
	public Thickness getMinThickness()
	{
		double val = UtilsLeo.stringToDouble(tf_minTh.getText());
		Thickness thick = new Thickness(Thickness.ANGSTROM,val);
		return thick;
		
	}
	

	/**
	 * Integer.parseInt throws NumberFormatException on non-integer text; updateGrid calls this
	 * only after validation and inside its catch.
	 */
	public int getNumPoints() 
	{
		return Integer.parseInt(tf_numPoints.getText());
	}
	public void setNumPoints(int val) 
	{
		 tf_numPoints.setText(String.valueOf(val));
	}

	/**
	 * Checks the point count, then min, then max, marking each checked field's border and stopping
	 * at the first failure, so later fields are neither checked nor re-marked. Absolute mode also
	 * requires min < max: min 200 with max 150 flags both fields. At most one error popup is shown
	 * per call.
	 */
	public boolean validateInput()
	{  String[] msg = null;
		boolean valid = UtilsLeo.isValidIntegerString(tf_numPoints.getText(), 1, Integer.MAX_VALUE);
		Handler.instance().setSpecialBorder(tf_numPoints,valid);
		if (valid) {        	
			valid = UtilsLeo.isValidDoubleString(tf_minTh.getText(), 1, Double.MAX_VALUE);
			Handler.instance().setSpecialBorder(tf_minTh,valid);
			if (valid) {        	
				valid = UtilsLeo.isValidDoubleString(tf_maxTh.getText(), 1, Double.MAX_VALUE);
				Handler.instance().setSpecialBorder(tf_maxTh,valid);
				if (!valid) {        	
					msg = new String[2];
					msg[0] = "Maximum thickness should be a positive number";
					msg[1] = "Please correct the value and try again";
				} 
			}else {
				msg = new String[2];
				msg[0] = "Minimum thickness should be a positive number";
				msg[1] = "Please correct the value and try again";
				
			}
		}else {
			msg = new String[2];
			msg[0] = "Number of points should be a positive integer";
			msg[1] = "Please correct the value and try again";
		}
		// Relative mode skips this check because its two fields are offsets, not the ends of a
		// range.
		if (valid && cb_searchSelector.getSelectedIndex() == 0 
				&&  UtilsLeo.stringToDouble(tf_minTh.getText().trim()) >= 
	      	  		UtilsLeo.stringToDouble(tf_maxTh.getText().trim()) )  {
			valid = false;
			msg = new String[2];
			msg[0] = "Minimum thickness should less than Maximum thickness";
			msg[1] = "Please correct the value and try again";
			Handler.instance().setSpecialBorder(tf_maxTh,false);
			Handler.instance().setSpecialBorder(tf_minTh,false);
		}
		if (!valid && msg != null) {
			Handler.instance().popMessage(msg,"Invalid input values","error");
		}
		return valid;		
	}
	
	/**
	 * Returns true only when validation passes and setOrderSearch completes. Any exception,
	 * including one from parsing or a null layer, is logged and yields false, which keeps the
	 * dialog open.
	 */
	public boolean updateGrid()
	{
		boolean retVal = false;
		try {
			if(validateInput())
			{
				if(cb_searchSelector.getSelectedIndex() == 0)
				{
					// Type code 2 sends the typed min and max as absolute thicknesses, together
					// with the point count.
					m_layer.setOrderSearch(2,this.getMinThickness(),this.getMaxThickness(),this.getNumPoints());
				}
				else
				{
					// Type code 3 sends the same fields, which here are the offsets below and
					// above the nominal thickness.
					m_layer.setOrderSearch(3,this.getMinThickness(),this.getMaxThickness(),this.getNumPoints());	
				}
				retVal = true;
			}
			}catch(Exception e)
			{
				logger.error("Problem setting order search",e);
			}
		return retVal;
	}
	/** The main() method is used for debugging only. **/

	  public static void main( String[] args )
	  {
	    // Shows the panel alone in a modal test dialog. No layer is set, so the current thickness
	    // field stays blank.
	    Handler.instance().configureLog();
	    Handler.instance().setLookFeel();
	    OrderSearchPanel panel = new OrderSearchPanel();
	  
	    JDialog testDialog = new JDialog( UtilsLeo.getFrame(), true );
	    testDialog.getContentPane().add(panel);
	    UtilsLeo.centerDialog( testDialog );
	    testDialog.pack();
	    testDialog.setVisible( true );
  }
}
