/*
 * Builds a Swing form for a recipe's measurement conditions and converts it to and from a JDOM
 * "mes_conditions" element. The outer constructor creates three inner panels for integration time,
 * signal range, and counts, resolution and calibration, plus a channel combo box. Each inner
 * panel's constructor assigns the outer class's text fields and button group, so those fields
 * exist only once construction is done. The Fixed/Variable radio buttons switch whether the
 * maximum integration time and signal range fields are editable, and validateInput checks those
 * fields only while they are editable. setProperties fills the form from an element, while
 * getProperties builds a new element from the form and caches it for isIdenticalSpec to compare
 * against.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.io.MesManagerGeneral;
import lordano.io.RecipeConstantsIF;
import lordano.io.RecipeCreatorHelper;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class MesConditionsPanel extends JPanel implements RecipeConstantsIF {

    /**
     * Logger for validateInput's signal range format errors and for exceptions caught in
     * isIdenticalSpec.
     */
    private Category m_cat = Category.getInstance(MesConditionsPanel.class.getName());	

	private static final long serialVersionUID = -3504014669021911414L;

    /**
     * Inner panels, built in the outer constructor in this order: time panel, range panel, then
     * the counts panel.
     */
    IntTimePanel p_IntTimePanel;
    MinMaxPanel p_MinMax;
    CondValuesPanel p_CondValues;
    /**
     * Created by CondValuesPanel and disabled there, so its selection changes only through
     * setProperties.
     */
    JComboBox cb_calibration;
    /**
     * Holds the Fixed and Variable buttons; getProperties reads the selected action command
     * ("fixed" or "variable") and setProperties selects a button by that command.
     */
    ButtonGroup btnGroup;	
    
    // calibration options 
    public final static String[] Calibration_Options = {"Static","Dynamic"};
    
    /**
     * Assigned by the inner panel constructors: integration times by IntTimePanel, min/max by
     * MinMaxPanel, the rest by CondValuesPanel.
     */
    JTextField tf_integTime,tf_maxIntegTime,tf_numRepeat,tf_min,tf_max,
        tf_numAverages,tf_numMeas,tf_resolution,tf_boxcarPixels;
    
    /**
     * Offers the channel strings "0" to "7", and getProperties falls back to the first of them
     * when the selection is blank.
     */
    JComboBox cb_channel;
    
    /**
     * Last element returned by getProperties; it stays null until the first call, and while it is
     * null isIdenticalSpec reports a match.
     */
    private Element m_xmlElement;
    
    /**
     * Builds two rows: Fixed with the integration time field and "msec", then Variable with "Max",
     * the maximum time field and "msec". It also creates btnGroup. The listeners refer to
     * p_MinMax, tf_min and tf_max, which are still null while this constructor runs. They read
     * them only when clicked, which is after the outer constructor has built MinMaxPanel.
     */
    final class IntTimePanel extends JPanel {
    	  IntTimePanel()
    	  {
    		  this.setBorder (Constants.getBorder (1, "Integration Time"));
    		  
    		  GridBagLayout gbl = new GridBagLayout();
    		  this.setLayout(gbl);	      
    		  // the same tooltip array is reused for both fields
    		  String tooltip[] = new String[2];
    		  tooltip[0] = "Integration time for one measurement";
    		  tf_integTime = Handler.instance().createTextField
					  				("",50,20,tooltip);

    		  tooltip[0] = "Max Integration time for one measurement";
    		  tf_maxIntegTime = Handler.instance().createTextField
									("",50,20,tooltip);
    	      
    		  JRadioButton b_fixedTime = new JRadioButton("Fixed");
    		  b_fixedTime.setPreferredSize(new Dimension(50,20));
    		  b_fixedTime.setActionCommand("fixed");
    		  b_fixedTime.addActionListener(
    				                   new ActionListener()
    				                   {
    				                	   // Fixed mode clears and locks the maximum time, then
    				                	   // locks the range fields. Because validateInput tests
    				                	   // isEditable, these three fields are then skipped
    				                	   // during validation.
    				                	   public final void actionPerformed(ActionEvent event)
    				                       {
    				                		   tf_maxIntegTime.setText("");
    				                		   tf_maxIntegTime.setEditable(false);
    				                		   // Disabling the panel is done separately from
    				                		   // locking its two text fields, which are made
    				                		   // read-only on the following lines.
    				                		   MesConditionsPanel.this.p_MinMax.setEnabled(false);
    				                		   MesConditionsPanel.this.tf_min.setEditable(false);
    				                		   MesConditionsPanel.this.tf_max.setEditable(false);
    				                       }
    				                   }
    				                  );
    		  
    		  JRadioButton b_variableTime = new JRadioButton("Variable");
    		  b_variableTime.setActionCommand("variable");
    		  b_variableTime.setPreferredSize(new Dimension(60,20));
    		  b_variableTime.addActionListener(
                              new ActionListener()
                              {
                            	  // Variable mode unlocks the same fields but leaves empty the
                            	  // maximum time that Fixed cleared; validateInput will then
                            	  // reject it until the user types a value.
                            	  public final void actionPerformed(ActionEvent event)
                                  {
                        		   MesConditionsPanel.this.tf_maxIntegTime.setEditable(true);
                            	   MesConditionsPanel.this.p_MinMax.setEnabled(true);
		            		       MesConditionsPanel.this.tf_min.setEditable(true);
		            		       MesConditionsPanel.this.tf_max.setEditable(true);
                                  }
                              }
                             );
    		  
    		  //default state
    		  b_variableTime.setSelected(true);
    		  // setSelected does not fire the buttons' action listeners, so the matching editable
    		  // state is set here explicitly. tf_min and tf_max are created editable by
    		  // MinMaxPanel.
    		  MesConditionsPanel.this.tf_maxIntegTime.setEditable(true);
    		  
    		  //ButtonGroup
    		  btnGroup = new ButtonGroup();
    		  btnGroup.add (b_fixedTime);
    		  btnGroup.add (b_variableTime);
    		  
    		  //constants
    		  GridBagConstraints gbc = new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (5, 5, 5, 5), 0, 0);
    		  gbc.anchor = GridBagConstraints.WEST;	      
    		  // The same constraints object is reused for every cell, and only gridx and gridy
    		  // change, so weight, fill and insets carry over to all of them.
    		  gbc.weightx = 2;
    		  
    		  //fixed combo row
    		  gbc.gridx = 0;
              gbl.setConstraints (b_fixedTime,gbc);
              add (b_fixedTime);
              
              // Column 1 is left empty in row 0 so the time field lines up under column 2, beside
              // the "Max" label of row 1.
              gbc.gridx = 2;
              gbl.setConstraints (tf_integTime,gbc);
              add (tf_integTime);
              
              JLabel jl = new JLabel("msec");
              jl.setPreferredSize(new Dimension(30,20));
              gbc.gridx = 3;
              gbl.setConstraints (jl,gbc);
              add (jl);
              
              // "variable" and "maximum" rows
              gbc.gridx = 0;
              gbc.gridy = 1;
              gbc.anchor = GridBagConstraints.WEST;
              gbl.setConstraints (b_variableTime,gbc);
              add (b_variableTime);          
              
              jl = new JLabel("Max");
              jl.setPreferredSize(new Dimension(20,20));
              gbc.gridx = 1;
              gbc.gridy = 1;
              gbl.setConstraints (jl,gbc);
              add (jl);
              
              gbc.gridx = 2;
              gbc.gridy = 1;
              gbl.setConstraints(tf_maxIntegTime,gbc);
              add (tf_maxIntegTime);
              
              
              jl = new JLabel("msec");
              jl.setPreferredSize(new Dimension(30,20));
              gbc.gridx = 3;
              gbc.gridy = 1;
              gbl.setConstraints (jl,gbc);
              add (jl);
    	  }
    }
      
      /**
       * Lays out Low and High percentage fields on one row. Each label shows the default level,
       * and the default is also the field's initial text. MesManagerGeneral holds these levels as
       * fractions, so they are multiplied by 100 before formatting. For example, a level of 0.2
       * becomes 20.0 and is then formatted with 0 as the second argument.
       */
      final class MinMaxPanel extends JPanel {
    	  MinMaxPanel()
    	  {
    		 this.setBorder(Constants.getBorder(1,
    				 				 			"Signal Adjustmenr Range"));
    		  
              GridBagLayout layout = new GridBagLayout();
              this.setLayout(layout);
              GridBagConstraints bonds = new GridBagConstraints();
              
              bonds.insets = new Insets(10,
            		  					5,
            		  					5,
            		  					5
            		  				   );
              
              bonds.gridx = 0;
              bonds.gridy = 0;
              bonds.gridwidth = 1;
              bonds.gridheight = 1;
              bonds.weightx = 1;
              bonds.anchor = GridBagConstraints.WEST;
              
              // These strings serve both as label text and as the initial field text, so the form
              // opens showing the default range.
              String minStr = UtilsLeo.trimDoubleToString(MesManagerGeneral.MIN_LEVEL * 100., 0);
              String maxStr = UtilsLeo.trimDoubleToString(MesManagerGeneral.MAX_LEVEL * 100., 0);
              
              // The alert levels appear only in the tooltip here; validateInput enforces them
              // after dividing the typed percentages by 100.
              String loAlert = UtilsLeo.trimDoubleToString(MesManagerGeneral.LOW_ALERT_LEVEL * 100., 0);
              String hiAlert = UtilsLeo.trimDoubleToString(MesManagerGeneral.HIGH_ALERT_LEVEL * 100., 0);
              
              // lo/hi labels
              JLabel lo = new JLabel("Low(" + minStr + "%)" );
              layout.setConstraints(lo,bonds);
              add(lo);
              // the same tooltip array is reused for both fields
              String tooltip[] =
                                  {"Minimum value of the signal", "Accepted during integration time adjustmenr", 
                                   "Should be in [" + loAlert + "," + hiAlert + "] range"};
              tf_min = Handler.instance().createTextField
                                ( minStr,50,20,tooltip);
              bonds.gridx = 1;
              layout.setConstraints(tf_min,bonds);
              add(tf_min);
              
              JLabel hi = new JLabel("High(" + maxStr + "%)");
              
              bonds.gridx = 2;
              layout.setConstraints(hi,bonds);
              add( hi );
              // Only the first tooltip line is replaced, so the max field's tooltip keeps the same
              // second and third lines as the min field's.
              tooltip[0] = "Maximum value of the signal";
              tf_max = Handler.instance().createTextField
              ( maxStr,50,20,tooltip);
              // The anchor changes to CENTER for the max field and the "%" sign, while the earlier
              // cells stay anchored WEST.
              bonds.anchor = GridBagConstraints.CENTER;
              bonds.gridx = 3;
              layout.setConstraints(tf_max,bonds);
              this.add(tf_max);
              
              JLabel persentSign = new JLabel("%");
              bonds.gridx = 4;
              layout.setConstraints(persentSign,bonds);
              this.add(persentSign);             
    	  }
    }
    
    /**
     * Lays out a grid of five label, field and unit rows, followed by the calibration row. Column
     * 0 holds labels anchored WEST, column 1 holds fields anchored EAST with no horizontal inset,
     * and column 2 holds the unit text. Insets and anchor are reset before every cell because one
     * constraints object is shared.
     */
    final class CondValuesPanel extends JPanel
	{
		CondValuesPanel()
		{
			this.setBorder(Constants.getBorder(2, ""));
			GridBagLayout layout = new GridBagLayout();
            GridBagConstraints bonds = new GridBagConstraints();
            this.setLayout(layout);
            
            bonds.weightx = 1;
            bonds.gridx = 0;
            bonds.gridwidth = 1;
            bonds.gridheight = 1;
            bonds.fill = GridBagConstraints.BOTH;
            
            bonds.gridy = 0;
            bonds.gridx = 0;
            bonds.anchor = GridBagConstraints.WEST;
            bonds.insets = new Insets (5,5,
					   5,5);
            
            JLabel al = new JLabel("Average");
            al.setHorizontalAlignment(SwingConstants.LEFT);
            layout.setConstraints(al,bonds);
            this.add(al);
            
            bonds.gridy = 0;
            bonds.gridx = 1;
            bonds.anchor = GridBagConstraints.EAST;
            bonds.insets = new Insets(5,0,5,0);
            tf_numAverages = Handler.instance().createTextField
                                ("", 50,20,new String[]{"Number of internal data averages"});
            layout.setConstraints(tf_numAverages,bonds);
            this.add(tf_numAverages);
            
            bonds.gridy = 0;
            bonds.gridx = 2;
            bonds.anchor = GridBagConstraints.EAST;
            bonds.insets = new Insets (5,5,
                                       5,5);
            al = new JLabel("times");
            al.setHorizontalAlignment (SwingConstants.LEFT);
            layout.setConstraints(al,bonds);
            this.add(al);
            
            bonds.gridy = 1;
            bonds.gridx = 0;
            bonds.anchor = GridBagConstraints.WEST;
            bonds.insets = new Insets(5,5,
                                      5,5);
            al = new JLabel("Repeat measurement");
            al.setHorizontalAlignment(SwingConstants.LEFT);
            layout.setConstraints(al, bonds);
            this.add(al);
            
            bonds.gridy = 1;
            bonds.gridx = 1;
            bonds.anchor = GridBagConstraints.EAST;
            bonds.insets = new Insets (5, 0,5,0);
            tf_numMeas = Handler.instance().createTextField
                                ("",50,20,new String[]{"Number of repeat measurements"});
            layout.setConstraints(tf_numMeas,bonds);
            this.add(tf_numMeas);
            
            bonds.gridy = 1;
            bonds.gridx = 2;
            bonds.anchor = GridBagConstraints.EAST;
            bonds.insets = new Insets (5, 5,
                                      5,5);
            al = new JLabel("times");
            al.setHorizontalAlignment(SwingConstants.LEFT);
            layout.setConstraints(al,bonds);
            this.add(al);
            
            //repeat recipe row
            bonds.gridy = 2;
            bonds.gridx = 0;
            bonds.anchor = GridBagConstraints.WEST;
            bonds.insets = new Insets(5,5,
                                      5,5);
            al = new JLabel("Repeat recipe");
            al.setHorizontalAlignment(SwingConstants.LEFT);
            layout.setConstraints(al, bonds);
            this.add(al);
            
            bonds.gridy = 2;
            bonds.gridx = 1;
            bonds.anchor = GridBagConstraints.EAST;
            bonds.insets = new Insets (5, 0,5,0);
            tf_numRepeat = Handler.instance().createTextField
                                ("",50,20,new String[]{"Number of repeat execution fo the recipe"});
            layout.setConstraints(tf_numRepeat,bonds);
            this.add(tf_numRepeat);
            
            bonds.gridy = 2;
            bonds.gridx = 2;
            bonds.anchor = GridBagConstraints.EAST;
            bonds.insets = new Insets (5, 5,
                                      5,5);
            al = new JLabel("times");
            al.setHorizontalAlignment(SwingConstants.LEFT);
            layout.setConstraints(al,bonds);
            this.add(al);
            
            al = new JLabel("Resolution");
            al.setHorizontalAlignment (SwingConstants.LEFT);
            
            bonds.anchor = GridBagConstraints.WEST;
            bonds.gridy = 3;
            bonds.gridx = 0;
            bonds.insets = new Insets (5,5,
                                       5,5);
            layout.setConstraints(al,bonds);
            this.add(al);
            
            tf_resolution = Handler.instance().createTextField
                                  ("",50,20,new String[]{"Measurement resolution value"});
            bonds.anchor = GridBagConstraints.EAST;
            bonds.gridy = 3;
            bonds.gridx = 1;
            bonds.insets = new Insets(5,0,5,0);
            layout.setConstraints(tf_resolution,bonds);
            this.add(tf_resolution);
            
            al = new JLabel("pixels");
            al.setHorizontalAlignment (SwingConstants.LEFT);
            bonds.anchor = GridBagConstraints.EAST;
            bonds.gridy = 3;
            bonds.gridx = 2;
            bonds.insets = new Insets(5,5,
                                      5,5);
            layout.setConstraints(al,bonds);
            this.add(al);
            
            //boxcar smoothing
            al = new JLabel("Boxcar smoothing");
            al.setHorizontalAlignment (SwingConstants.LEFT);
            bonds.anchor = GridBagConstraints.WEST;
            bonds.gridx = 0;
            bonds.gridy = 4;
            bonds.insets = new Insets(5,5,
                                      5,5);
            layout.setConstraints(al,bonds);
            this.add(al);
            
            tf_boxcarPixels = Handler.instance().createTextField
                                        ("",50,20,new String[]{"Boxcar resolution value"});
            bonds.anchor = GridBagConstraints.EAST;
            bonds.gridx = 1;
            bonds.gridy = 4;
            bonds.insets = new Insets(5,0,5,0);
            layout.setConstraints(tf_boxcarPixels,bonds);
            this.add(tf_boxcarPixels);
            
            al = new JLabel("pixels");
            al.setHorizontalAlignment(SwingConstants.LEFT);
            bonds.anchor = GridBagConstraints.EAST;
            bonds.gridx = 2;
            bonds.gridy = 4;
            bonds.insets = new Insets(5, 5,
                                       5,5);
            layout.setConstraints(al,bonds);
            this.add(al);
            
            // calibration
            al = new JLabel("Calibration type");
            al.setHorizontalAlignment(SwingConstants.LEFT);
            
            bonds.anchor = GridBagConstraints.WEST;
            bonds.gridx = 0;
            bonds.gridy = 5;
            layout.setConstraints(al,bonds);
            this.add(al);
            
            // The items come from Calibration_Options, so setProperties can select only "Static"
            // or "Dynamic". For text outside the list, a non-editable JComboBox keeps its current
            // selection.
            cb_calibration = new JComboBox(Calibration_Options);
            cb_calibration.setPreferredSize(new Dimension(120,20));
          
            bonds.anchor = GridBagConstraints.EAST;
            // A gridwidth of 2 makes the combo span the field and unit columns of this row.
            bonds.gridwidth = 2;
            bonds.gridx = 1;
            bonds.gridy = 5;
            layout.setConstraints (cb_calibration,bonds);
            this.add(cb_calibration);
            // Disabled, so the user cannot change it; the value still reaches the element through
            // getProperties.
            cb_calibration.setEnabled(false);
		}
	}
    
    /**
     * Places the channel label and combo in row 0, the integration time panel in rows 1 and 2, and
     * the range panel in row 3, each spanning three columns. The counts panel goes in a scroll
     * pane over rows 4 to 10. Only the scroll pane gets weighty 1, so extra vertical space goes to
     * it alone. IntTimePanel must exist before MinMaxPanel only in the sense that its listeners
     * need p_MinMax later, not during construction.
     */
    public MesConditionsPanel()
    {
    	// Passing true asks JPanel for double buffering.
    	super(true);
    	this.setBorder(Constants.getBorder(1,
                                                     "Measurement Conditions"));
        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);
        GridBagConstraints c;
        
        c = new GridBagConstraints(0,0,1,1,0,0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(5,5,
                                                5, 5),
                                                0,
                                                0
                                  );
        
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        
        JLabel channelLabel = new JLabel("Measurement Channel:");
        channelLabel.setPreferredSize(new Dimension(150,20));
        layout.setConstraints(channelLabel, c);
        this.add(channelLabel);
        
        c.gridwidth = 1;
        c.gridx = 1;
        String tooltip[] = new String[1];
        tooltip[0] = "Selected Measurement Channel";
     
        cb_channel = Handler.instance().createComboBox(50,25,tooltip);
        // The model is replaced with fixed channel strings, and index 0 is selected so
        // getProperties normally has a non-blank item.
        cb_channel.setModel(new DefaultComboBoxModel(new String[]{"0","1","2","3","4","5","6","7"}));
        cb_channel.setSelectedIndex(0);
        
        layout.setConstraints(cb_channel,c);
        this.add(cb_channel);
        
        c.gridx = 0;
        c.gridwidth = 3;
        c.gridy = 1;
        // The time panel spans two grid rows, which is why the range panel is placed at gridy 3.
        c.gridheight = 2;
        
        this.p_IntTimePanel  = new IntTimePanel();
        
        // The fill is HORIZONTAL here, so the time and range panels stretch in width only.
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(p_IntTimePanel,c);
        this.add(p_IntTimePanel);
        
        c.gridy = 3;
        c.gridheight = 1;
        p_MinMax = new MinMaxPanel();
        layout.setConstraints(p_MinMax, c);
        this.add(p_MinMax);
        
        c.gridy = 4;
        c.gridx = 0;
        c.gridwidth = 3;
        // Seven rows with weighty 1 let the scroll pane take the remaining height when the dialog
        // grows.
        c.gridheight = 7;
        c.weighty = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        this.p_CondValues = new CondValuesPanel();
        JScrollPane sp = Handler.instance().createScrolledComponent
                                (p_CondValues.getWidth(),p_CondValues.getHeight(),p_CondValues,null);
        layout.setConstraints(sp,c);
        this.add(sp);
    }
    
    /**
     * Trims the field text, asks UtilsLeo whether it is an integer, and marks the field's border
     * valid or invalid accordingly. Returns the same verdict to the caller.
     */
    private static boolean checkIntegerField(JTextField jf)
    {
      boolean result = true;
      String str = jf.getText().trim();
      if( UtilsLeo.isIntegerString(str) )
           Handler.instance().setSpecialBorder( jf,true);
      else
      {
        Handler.instance().setSpecialBorder( jf,false);
        result = false;
      }     
      return result;
    }
    
    /**
     * Works like checkIntegerField, but accepts any string that UtilsLeo recognises as a double,
     * such as a fractional time.
     */
    private static boolean checkDoubleField(JTextField jf)
    {
      boolean result = true;
      String str = jf.getText().trim();
      if( UtilsLeo.isDoubleString(str) )
           Handler.instance().setSpecialBorder( jf,true);
      else
      {
        Handler.instance().setSpecialBorder( jf,false);
        result = false;
      }     
      return result;
    }
    
    /**
     * Runs every check without stopping at the first failure, so each bad field gets its invalid
     * border in one pass. The maximum time and the range fields are checked only while editable,
     * which means only in Variable mode. The numeric range test runs only after all format checks
     * pass, because it parses the min and max text.
     */
    public boolean validateInput()
    {
        boolean result = true;
        if( !checkDoubleField(tf_integTime))
        	result = false;
        
        if( tf_maxIntegTime.isEditable() && !checkDoubleField(tf_maxIntegTime))
            result = false;
        
        if( tf_min.isEditable() && !checkDoubleField(tf_min))  
        {
        	result = false;
        	m_cat.error("Low range of the signal is not recognized as a double: wrong input");
        }
        
        if( tf_max.isEditable() && !checkDoubleField(tf_max))        	
        {
        	result = false;
        	m_cat.error("High range of the signal is not recognized as a double: wrong input");
        }
        
        if( !checkIntegerField(tf_numAverages))
        	result = false;
        
        if( !checkIntegerField(tf_numMeas))
        	result = false;
        
        if( !checkIntegerField(tf_numRepeat))
        	result = false;
        
        if( !checkIntegerField(tf_resolution))
        	result = false;
        
        if( !checkIntegerField(tf_boxcarPixels))
        	result = false;
        
        // Editability of tf_min decides whether the range is checked; both Fixed and Variable
        // toggle tf_min and tf_max together, so tf_max is editable too.
        if( result && tf_min.isEditable())
        {
        	// These locals hold the typed percentages as fractions. For example, "20" and "90"
        	// become 0.2f and 0.9f, and these are compared with the alert levels below.
        	float MIN_LEVEL = (float)(UtilsLeo.stringToDouble(tf_min.getText().trim()) / 100.);
        	float MAX_LEVEL = (float)(UtilsLeo.stringToDouble(tf_max.getText().trim()) / 100.);
        	
            // Min must be below max and strictly above the low alert, while max may equal the high
            // alert. With hypothetical alerts of 0.1 and 0.9, a range of "20" to "90" passes, a
            // min of "10" fails because 0.1 <= 0.1, and "50" to "50" fails because min is not
            // below max.
            if( MIN_LEVEL >= MAX_LEVEL || MIN_LEVEL <= MesManagerGeneral.LOW_ALERT_LEVEL 
            	|| MAX_LEVEL > MesManagerGeneral.HIGH_ALERT_LEVEL)
            {
            	// Both fields are marked invalid because the test cannot tell which bound broke
            	// the rule; the pop-up message states the allowed percent range.
            	Handler.instance().setSpecialBorder( tf_min,false);
                Handler.instance().setSpecialBorder( tf_max,false);
            	result = false;
            	String message[] = {"Signal Range Values should be in", "[" + UtilsLeo.trimDoubleToString(MesManagerGeneral.LOW_ALERT_LEVEL * 100.,0) + "," + UtilsLeo.trimDoubleToString(MesManagerGeneral.HIGH_ALERT_LEVEL * 100.,0) +"]"};
            	Handler.instance().popFadeWindow(message);
            }
        }
        return result;
    }
    
    public static Element getDefaultProperties()
    {
    	// Default values come from RecipeCreatorHelper, not from the current form.
    	return RecipeCreatorHelper.getDefaultMesConditions();
    }
    
    /**
     * Builds a new element from the current field text, which is written untrimmed, and stores it
     * in m_xmlElement for isIdenticalSpec. In Fixed mode, variable_integration is "false" and
     * neither max_integration_time nor signal_range is written. The constructor selects Variable,
     * so the button group always has a selection here.
     */
    public Element getProperties()
    {
    	String channelName;
    	   
    	Element measCond_xmlElement = new Element("mes_conditions");
    	measCond_xmlElement.addContent(new Element("integration_time").setText(tf_integTime.getText()));
    	// The action commands set in IntTimePanel, not the button labels, decide which branch
    	// runs.
    	if( btnGroup.getSelection().getActionCommand().equals( "variable" ))
    	{
    		measCond_xmlElement.addContent(new Element("variable_integration").setText("true"));
    		measCond_xmlElement.addContent(new Element("max_integration_time").setText(tf_maxIntegTime.getText()));
    		Element lsSignal_range_xmlElement = new Element("signal_range");
    		lsSignal_range_xmlElement.addContent(new Element("min_signal").setText(tf_min.getText()));
    		lsSignal_range_xmlElement.addContent(new Element("max_signal").setText(tf_max.getText()));
    		measCond_xmlElement.addContent(lsSignal_range_xmlElement);
    	}
    	else
    		measCond_xmlElement.addContent(new Element("variable_integration").setText("false"));
    	measCond_xmlElement.addContent(new Element("number_averages").setText(tf_numAverages.getText()));
    	measCond_xmlElement.addContent(new Element("repeat_measurement").setText(tf_numMeas.getText()));
    	measCond_xmlElement.addContent(new Element("recipe_repeat").setText(tf_numRepeat.getText()));
    	measCond_xmlElement.addContent(new Element("pixel_group").setText(tf_resolution.getText()));
    	measCond_xmlElement.addContent(new Element("boxcar_pixel_average").setText(tf_boxcarPixels.getText()));
    	// The combo holds Strings from Calibration_Options, so the cast matches its items.
    	measCond_xmlElement.addContent(new Element("calibration_strategy").setText((String)cb_calibration.getSelectedItem()));
    	
    	channelName = (String)cb_channel.getSelectedItem();
        // isBlank also covers a null selection; in either case the first channel item is written
        // instead.
        if( StringUtils.isBlank( channelName))
        	channelName = (String)cb_channel.getItemAt(0);
        measCond_xmlElement.addContent(new Element("channel").setText(channelName));
        
    	m_xmlElement = measCond_xmlElement;
    	return measCond_xmlElement;
    }
    
    /**
     * Copies each child's trimmed text into its field. JDOM returns null for a missing child, and
     * the field then keeps its current value. Radio selection through setSelected fires no action
     * listener, so each branch sets editability itself. Any variable_integration text other than
     * "true" selects Fixed, and a missing one leaves the mode unchanged.
     */
    public void setProperties (Element xmlElement)
    {
    	String xml_val;
    	
    	 //get integration time
        xml_val = xmlElement.getChildTextTrim ("integration_time");
        if( xml_val != null )
            tf_integTime.setText( xml_val );
        
        //get number_averages
        xml_val = xmlElement.getChildTextTrim ("number_averages");
        if( xml_val != null )
            tf_numAverages.setText( xml_val );
        
        //get variable_integration
        xml_val = xmlElement.getChildTextTrim ("variable_integration");
        if( xml_val != null )
        {
            if( xml_val.equals("true"))
            {
            	Enumeration e = btnGroup.getElements();
            	while (e.hasMoreElements())
            	{
            		JRadioButton jrb = (JRadioButton) e.nextElement();
            		if( jrb.getActionCommand().equals("variable"))
            			jrb.setSelected(true);
            	}
            	 //get max_integration_time
                xml_val = xmlElement.getChildTextTrim ("max_integration_time");
                // The maximum time field is made editable only when the element carries a value;
                // otherwise it keeps its previous editable state.
                if( xml_val != null )
                {
                    tf_maxIntegTime.setText( xml_val );
                    tf_maxIntegTime.setEditable( true );
                }                
                tf_min.setEditable( true );
                tf_max.setEditable( true );
                //get signal_range
                Element satIntensity_xmlElement = xmlElement.getChild ("signal_range");
                if( satIntensity_xmlElement != null )
                {
                	// If min_signal or max_signal is missing, getChildTextTrim returns null, and
                	// JTextField.setText(null) clears the field rather than keeping the old value.
                	tf_min.setText(satIntensity_xmlElement.getChildTextTrim("min_signal"));
                	tf_max.setText(satIntensity_xmlElement.getChildTextTrim("max_signal"));
                    
                }
            }
            else
            {
            	// Unlike the Fixed button's listener, this branch leaves the existing maximum time
            	// text in place; getProperties omits that text anyway while Fixed is selected.
            	tf_maxIntegTime.setEditable( false );
            	
                tf_min.setEditable( false );
                tf_max.setEditable( false );
                Enumeration e = btnGroup.getElements();
            	while (e.hasMoreElements())
            	{
            		JRadioButton jrb = (JRadioButton) e.nextElement();
            		if( jrb.getActionCommand().equals("fixed"))
            			jrb.setSelected(true);
            	}
            }
        }
        
        //pixel group
        xml_val = xmlElement.getChildTextTrim ("pixel_group");
        if( xml_val != null )
            tf_resolution.setText( xml_val );
        
        //get repeat_measurement
        xml_val = xmlElement.getChildTextTrim ("repeat_measurement");
        if( xml_val != null )
            tf_numMeas.setText( xml_val );
        
        //get recipe_repeat
        xml_val = xmlElement.getChildTextTrim ("recipe_repeat");
        if( xml_val != null )
            tf_numRepeat.setText( xml_val );
        
        //boxcar_pixel_average
        xml_val = xmlElement.getChildTextTrim ("boxcar_pixel_average");
        if( xml_val != null )
            tf_boxcarPixels.setText( xml_val );
        
        //calibration strategy
        xml_val = xmlElement.getChildTextTrim ("calibration_strategy");
        // Unknown strategy text leaves the calibration selection unchanged, because the combo is
        // not editable.
        if( xml_val != null )
            cb_calibration.setSelectedItem( xml_val );
        
        xml_val = xmlElement.getChildTextTrim ("channel");
        // A channel outside "0" to "7" likewise leaves the current channel selected.
        if( xml_val != null )
        	cb_channel.setSelectedItem(xml_val);
    }
    
    /**
     * Compares the given element with the one last built by getProperties, child by child, using
     * UtilsLeo.isEqualElements. Returns true when either element is null. signal_range is compared
     * only when both elements contain it, so a range present on one side only does not affect the
     * result. If an exception is thrown, it is logged and the method returns whatever result held
     * at that point, which is true if the first chain threw.
     */
    public boolean isIdenticalSpec(Element xmlElement)
    {
    	boolean result = true;
    	
    	if (xmlElement != null && m_xmlElement != null)
		{
			// equality by main parameters
			try
			{
				// The && chain stops at the first child that differs, and max_integration_time is
				// compared even though Fixed mode omits it.
				result = UtilsLeo.isEqualElements(xmlElement.getChild("integration_time"),m_xmlElement.getChild("integration_time")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("number_averages"),m_xmlElement.getChild("number_averages")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("variable_integration"),m_xmlElement.getChild("variable_integration")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("max_integration_time"),m_xmlElement.getChild("max_integration_time")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("pixel_group"),m_xmlElement.getChild("pixel_group")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("repeat_measurement"),m_xmlElement.getChild("repeat_measurement")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("recipe_repeat"),m_xmlElement.getChild("recipe_repeat")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("boxcar_pixel_average"),m_xmlElement.getChild("boxcar_pixel_average")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("calibration_strategy"),m_xmlElement.getChild("calibration_strategy")) &&
						 UtilsLeo.isEqualElements(xmlElement.getChild("channel"),m_xmlElement.getChild("channel"));
				// compare signal range, if not null
				if( xmlElement.getChild("signal_range") != null && m_xmlElement.getChild("signal_range") != null)
				{
					result = result &&
							 UtilsLeo.isEqualElements(xmlElement.getChild("signal_range").getChild("min_signal"),
						   	 				 m_xmlElement.getChild("signal_range").getChild("min_signal")) &&
							 UtilsLeo.isEqualElements(xmlElement.getChild("signal_range").getChild("max_signal"),
   	 				 		 				 m_xmlElement.getChild("signal_range").getChild("max_signal"));
				}
			} catch (Exception ex)
			{
				m_cat.error("Problem comparing xml element (Measurement conditions)", ex);
			}
		}
    	
    	return result;
    }
    
    
    public static void main(String[] args)
    {
    	// Standalone preview: sets the look and feel, shows the panel alone in a frame, and packs
    	// before and after centering it on screen.
    	Handler.instance().setLookFeel();
    	MesConditionsPanel p = new MesConditionsPanel();
    	JFrame jf = new JFrame();
    	jf.getContentPane().setLayout(new BorderLayout());
    	jf.getContentPane().add(p);
    	jf.pack();
    	UtilsLeo.centerDialog(jf);
    	jf.pack();
    	jf.setVisible(true);
    }
}
