/*
 * A panel for choosing the wavelength, optical-constant and thickness display units and the
 * wavelength resolution, with labels on row 0 and editors on row 1 of a GridBag grid. Initial
 * values come from a static TFProperties loaded through TFPropMgr on first construction and shared
 * by all instances. Units are stored as combo indexes, not labels. addProperties appends the
 * current choices to any given JDOM element, while updateProperties writes them into the config's
 * "unit" element, creating children that are missing.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Panel to display and edit software properties.
 * 
 *
 **/

public class PropertiesUnitsPanel extends JPanel  

{
	private static String wlUnitKey = "wl_unit";
	private static String optUnitKey = "oc_unit";
	private static String thUnitKey = "th_unit";
	private static Category logger = Category.getInstance("lordano.ui.dialog.PropertiesUnitsPanel");
	private static final long serialVersionUID = 544887907566066957L;
	
	private JComboBox cb_wlUnit,cb_optUnit,cb_thickUnit;
	private JTextField tf_resolution;
	/**
	 * Static, so it is loaded once and reused by later panels. updateProperties dereferences it
	 * without a check and needs it to be non-null.
	 */
	private static TFProperties config;
	
	public PropertiesUnitsPanel() {

	    super( true );

	    // Create panel to hold units
	    
	    GridBagLayout gbl = new GridBagLayout();
	    // Reused for every component; setConstraints copies it, so each change to gridx, gridy,
	    // gridwidth or insets only affects the next component added.
	    GridBagConstraints cols = new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,
	    		GridBagConstraints.NONE,new Insets(10,10,5,10),0,0);
	    this.setLayout(gbl);
	    this.setBorder(Constants.getTitledBorder("Units",new Font("Dialog",Font.PLAIN,11)));
	    
	    //Label for Wavelength
	     
	    JLabel lbl_wlUnit = new JLabel("Wavelength Units");		
	    gbl.setConstraints(lbl_wlUnit,cols);
	    this.add(lbl_wlUnit);

	    
	    
	    // Combo box for Wavelength Unit
	    String[] message = new String[1];
		message[0] = "Wavelength unit used for display";
		cols.gridy =1;
		// Editors get no top inset while labels keep 10, so each label sits directly above its
		// combo box.
		cols.insets = new Insets(0,10,10,10);
	    cb_wlUnit = Handler.instance().createComboBox(100, 20,message);
	    cb_wlUnit.setModel(new DefaultComboBoxModel(Wavelength.Label));
	    cb_wlUnit.setActionCommand(wlUnitKey);
	    gbl.setConstraints(cb_wlUnit,cols);
	    this.add(cb_wlUnit);
	    
	    
	    //Label for Optical
		
	    JLabel lbl_optUnit = new JLabel("OC units");		
	    cols.gridy=0;cols.gridx=1;
	    cols.insets=new Insets(10,10,5,10);
	    gbl.setConstraints(lbl_optUnit,cols);
	    this.add(lbl_optUnit);

	    
	    // Combo box for Optical constant Unit
	    message[0] = "Optical constans unit used for display";
	    cb_optUnit = Handler.instance().createComboBox(100, 20,message);
	    cb_optUnit.setModel(new DefaultComboBoxModel(OptCnst.Label));
	    cb_optUnit.setActionCommand(optUnitKey);
	    cols.gridy =1;cols.gridx=1;
	    cols.insets = new Insets(0,10,10,10);
	    gbl.setConstraints(cb_optUnit,cols);
	    this.add(cb_optUnit);
	    
	    //Label for Thickness
		
	    JLabel lbl_thickUnit = new JLabel("Thickness units");		
	    cols.gridy=0;cols.gridx=2;
	    cols.insets=new Insets(10,10,5,10);
	    gbl.setConstraints(lbl_thickUnit,cols);
	    this.add(lbl_thickUnit);

	    
	    // Combo box for Thickness Unit
	    message[0] = "Thickness unit used for display";
	    cb_thickUnit = Handler.instance().createComboBox(100, 20,message);
	    cb_thickUnit.setModel(new DefaultComboBoxModel(Thickness.Label));
	    cb_thickUnit.setActionCommand(thUnitKey);
	    cols.gridy =1;cols.gridx=2;
	    cols.insets = new Insets(0,10,10,10);
	    gbl.setConstraints(cb_thickUnit,cols);
	    this.add(cb_thickUnit);
	    
	    // Label for Resolution
	    JLabel lbl_resolution = new JLabel("Wavelength Resolution");		
	    // The resolution label spans columns 3 and 4 so that it covers both the text field and the
	    // "nm" label; gridwidth is set back to 1 for the field.
	    cols.gridy=0;cols.gridx=3;cols.gridwidth = 2;
	    cols.insets=new Insets(10,10,5,10);
	    gbl.setConstraints(lbl_resolution,cols);
	    this.add(lbl_resolution);
	    
	    //TextField for Resolution
	    
	    message[0] = "Wavelength resolution used in calculations";
	    // "0.1" is shown only when no config is available; otherwise it is replaced by the
	    // configured resolution below.
	    tf_resolution = Handler.instance().createTextField("0.1", 100, 20,message);
	    cols.gridy =1;cols.gridx=3;cols.gridwidth = 1;
	    cols.insets = new Insets(0,10,10,5);
	    gbl.setConstraints(tf_resolution,cols);
	    this.add(tf_resolution);   
	    
	    //Label for  nm
	    
	    JLabel lbl_nm = new JLabel("nm");
	    cols.gridy =1;cols.gridx=4; cols.gridwidth = 1;
	    cols.insets = new Insets(0,0,10,10);
	    gbl.setConstraints(lbl_nm,cols);
	    this.add(lbl_nm);
	            
	    if (config == null)
  		{
  			config = TFPropMgr.instance().getConfig(null);		
  		}
	    // indx carries over between the three reads, so a value that fails to parse reuses the
	    // previous index. If the wavelength unit parses as 2 and the optical unit fails, the
	    // optical combo also selects 2. JComboBox.setSelectedIndex throws IllegalArgumentException
	    // for an index outside the list.
	    int indx =0;
	    if (config != null) {
	    	//Display wavelength unit
		    try{
		    	indx =  Integer.parseInt(config.getProperty(TFProperties.WAVELENGTH_UNIT,false).getValue());
		    }catch(NumberFormatException nfe)
		    {
		    	logger.error("Wavelength Unit error",nfe);
		    }
		    cb_wlUnit.setSelectedIndex(indx);
		    
		    //display optical constant unit
		    cb_optUnit.setModel(new DefaultComboBoxModel(OptCnst.Label_Combo_Unit));
		    try{
		    	indx =  Integer.parseInt(config.getProperty(TFProperties.OPTICAL_CONSTANTS_UNIT,false).getValue());
		    }catch(NumberFormatException nfe)
		    {
		    	logger.error("Optical Unit Error",nfe);
		    }
		    cb_optUnit.setSelectedIndex(indx);
		    
		    //display Wavelength Resolution
		    tf_resolution.setText(config.getProperty(TFProperties.WAVELENGTH_RESOLUTION,false).getValue());
		    
		    //display thickness unit
		    try{
		    	indx =  Integer.parseInt(config.getProperty(TFProperties.THICKNESS_UNIT,false).getValue());
		    }catch(NumberFormatException nfe)
		    {
		    	logger.error("Thickness Unit Error",nfe);
		    }
		    cb_thickUnit.setSelectedIndex(indx);
	    }
	}
		
	/**
	 * Appends four child elements to parent: each unit as its selected index in decimal text, and
	 * the resolution as the raw, untrimmed field text. The shared config is not touched.
	 */
	public void addProperties(Element parent){
		Element cWlUnit = new Element("wavelength_unit").addContent(String.valueOf(this.cb_wlUnit.getSelectedIndex()));
		parent.addContent(cWlUnit);
		Element cOCUnit = new Element("optical_const_unit").addContent(String.valueOf(this.cb_optUnit.getSelectedIndex()));
		parent.addContent(cOCUnit);
		Element cThUnit = new Element("thickness_unit").addContent(String.valueOf(this.cb_thickUnit.getSelectedIndex()));
		parent.addContent(cThUnit);
		Element cWlResolution = new Element("wavelength_resolution").addContent(tf_resolution.getText());
		parent.addContent(cWlResolution);
	}
	
	/**
	 * Writes the current choices into the config's "unit" element, which must exist. The
	 * resolution text is trimmed here, unlike in addProperties.
	 */
	public void updateProperties(){
		Element root = config.getContentElement("unit");
		Element cWlUnit = root.getChild("wavelength_unit");
	    // A child is created only when missing, so repeated calls update the same elements in
	    // place instead of adding duplicates.
	    if (cWlUnit == null){
	    	cWlUnit =  new Element("wavelength_unit");
		    root.addContent(cWlUnit);
	    }
	    cWlUnit.setText(String.valueOf(this.cb_wlUnit.getSelectedIndex()));
	    
	    Element cOCUnit = root.getChild("optical_contants_unit");
	    if (cOCUnit == null)	
	    {
	    	cOCUnit =  new Element("optical_contants_unit");
		    root.addContent(cOCUnit);
	    }
	    cOCUnit.setText(String.valueOf(this.cb_optUnit.getSelectedIndex()));
	    
	    Element cThUnit = root.getChild("thickness_unit");
	    if (cThUnit == null) 
	    {
	    	cThUnit =  new Element("thickness_unit");
		    root.addContent(cThUnit);
	    }
	    cThUnit.setText(String.valueOf(this.cb_thickUnit.getSelectedIndex()));
	    
	    Element cWLResolution = root.getChild("wavelength_resolution");
	    if (cWLResolution == null)
	    {
	    	cWLResolution =  new Element("wavelength_resolution");
		    root.addContent(cWLResolution);
	    }
	    cWLResolution.setText(tf_resolution.getText().trim());
	    		
	}
	 /** The main() method is used for debugging only. **/

  public static void main( String[] args )
  {
    // Shows the panel alone in a modal test dialog; the constructor still loads the shared config
    // and fills the fields from it.
    Handler.instance().setLookFeel();
    Handler.instance().configureLog(); 
    JDialog testDialog = new JDialog( UtilsLeo.getFrame(), true );
    testDialog.getContentPane().setLayout(new BorderLayout());
    PropertiesUnitsPanel panel = new PropertiesUnitsPanel();
    testDialog.getContentPane().add(panel);
    testDialog.pack();
    UtilsLeo.centerDialog( testDialog );
    testDialog.setVisible( true );
  }
}
