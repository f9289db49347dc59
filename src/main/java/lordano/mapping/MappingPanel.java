/*
 * Builds the mapping panel as one grid-bag row: the left column holds the mapping grid panel,
 * either on its own or tabbed after an extra panel, and the right column holds a tab pane with the
 * scan region and stage panels. getStageProperties merges the stage panel's element with the grid
 * panel's position element for saving. loadMappingRecipe works the other way: it has the
 * MappingConditionsCntl singleton load a stored record, then reads the stage properties the
 * controller now holds and pushes them into the stage, grid and scan panels.
 */
package lordano.mapping;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

import lordano.core.Store.DbRecord;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

/**
 * Panel containing the mapping functionality.
 */
//---------------------------------------------------------------------------
public class MappingPanel extends JPanel {
	
	private static Category log = Category.getInstance(MappingPanel.class.getName());
	
	// components
	ScanPanel 		m_scanPanel;
	MappingGridPanel 	m_left;
	StagePanel 		m_stagePanel;
	
	/**
	 * Null unless the second constructor supplied it; initLayout uses it to choose between a plain
	 * left column and a tabbed one.
	 */
	JPanel		 	m_extraPanel;
	String 		 	m_panelName;
	/**
	 * Created only when an extra panel was given, so it stays null after the no-argument
	 * constructor.
	 */
	JTabbedPane 	m_leftTab;
	
	//**************************************************************************
	//**************************************************************************
	  /**
	   * Constructor
	   */
	  public MappingPanel() {
	    super(true);
	    initLayout();
		  
	  } /* eom */
	  //**************************************************************************
	  //**************************************************************************
	  /**
	   * Constructor
	   */
	  public MappingPanel(JPanel extra_panel, String label) {
	    super(true);
	    // Both fields must be set before initLayout runs, because that method reads them to decide
	    // whether to build the left tab pane.
	    m_extraPanel = extra_panel;
	    m_panelName = label;
		initLayout();
	  } /* eom */
	//**************************************************************************
	/**
	 * Actually construct the gui.
	 */
	private void initLayout(){ 
	      
	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbcon = new GridBagConstraints();
	    setLayout(gbl);
	    
	 	// Position on the control panel
	    gbcon.gridheight = 1;
	    gbcon.gridwidth = 1;
	    gbcon.gridx = 0;
	    gbcon.gridy = 1;
	    gbcon.insets = new Insets(5, 5, 5, 5);
	    gbcon.anchor = GridBagConstraints.CENTER;
	    gbcon.fill=  GridBagConstraints.BOTH;
	    gbcon.weightx = 1.0f;
	    gbcon.weighty = 1.0f;
	    
	    m_left = new MappingGridPanel();
	    	    
	    // With an extra panel, its tab comes first and the grid panel follows as the "Mapping"
	    // tab.
	    if (m_extraPanel == null) {
	    	gbl.setConstraints(m_left, gbcon);
	    	add(m_left);
	    	
	    }else {
	    	
	    	m_leftTab = new JTabbedPane();
	    	m_leftTab.add(m_panelName, m_extraPanel);
	     	m_leftTab.add("Mapping", m_left);
	    	
	    	gbl.setConstraints(m_leftTab, gbcon);
	    	add(m_leftTab);
	    }
 
	    	
	    // The right column reuses the same constraints object, so only the column index and,
	    // below, the weights differ from the left cell.
	    gbcon.gridx = 1;
	    JTabbedPane right_tab = new JTabbedPane();
  	
	    m_scanPanel = new ScanPanel();
	    m_scanPanel.addPropertyChangeListener(new PropertyChangeListener(){
  	
	  @Override
	  public final void propertyChange(PropertyChangeEvent pce) {
		  
	  	    // A new mapping type has been selected
		System.out.println("Property change received");
	  	
	    	// Any property change from the scan panel re-lays out and repaints the whole panel so
	    	// content of a changed size is shown.
	    	MappingPanel.this.validate();
	  	MappingPanel.this.repaint();
	   			    	
	  }/* eom */
  	
	});
	             
	    right_tab.addTab("Mapping Region", m_scanPanel);
	    
	    m_stagePanel	 = new StagePanel();
	    right_tab.addTab("Stage", m_stagePanel);
	
	    // Zero weights keep the right tabs at their preferred size, so all extra width and height
	    // goes to the left column.
	    gbcon.weightx = 0.0f;
	    gbcon.weighty = 0.0f;
 	    gbcon.fill=  GridBagConstraints.BOTH;
	    gbl.setConstraints(right_tab, gbcon);
	    
		add(right_tab);

	}/* eom */
	//---------------------------------------------------------------------------
	//---------------------------------------------------------------------------
	public void addPanel(JPanel extra_panel, String label) {
		
		// Does nothing when the panel was built without an extra panel, since there is no tab pane
		// to add to.
		if (m_leftTab != null) {
		 m_leftTab.add(label, extra_panel);
		}
		
	}/* eom */
	//---------------------------------------------------------------------------
	/**
	 * Get the top level jdom element that will hold these settings.
	 * @return org.jdom.Element
	 */
	public Element getStageProperties() {
				
		Element root = m_stagePanel.getStageProperties();
		
		// The position element is appended to the stage element only when the grid panel returns
		// one; otherwise the stage element is returned alone.
		Element position_element = m_left.grid_base_panel.getPositionElement();
		
		if (position_element != null) root.addContent(position_element);
		
		return root;
	}/* eom */
	//---------------------------------------------------------------------------
	/**
	 * Load the mapping recipe and set it within this panel for execution.<br>.
	 * This will also call MappingConditionsCntl and set this also.
	 *   
	 *@param record_name String
	 *@return boolean
	 */
	public boolean loadMappingRecipe(String record_name) {
		// Starts true and is cleared by a null document, a failed position set or any exception;
		// MappingDialog.setMappingRecipe shows a warning on false.
		boolean rc = true;
		
		
		try {
			
			// Load db stored record
			DbRecord db_record = new DbRecord(record_name);
			
			Document mapping_document = MappingConditionsCntl.getInstance().loadMappingRecipe(record_name, db_record);
				
			if (mapping_document != null) {
						
				// Reading the controller's stage properties only makes sense after its
				// loadMappingRecipe call above has returned a document.
				Element root = MappingConditionsCntl.getInstance().getStageProperties();
				
				// *********************************************
				// Set the various gui parts
				m_stagePanel.setParameterValue(root);

				Element sub_root = root.getChild("resting_position");
				rc = m_left.grid_base_panel.setPositionElement(sub_root);

				m_scanPanel.updateMappingParameters();

				// A failed position set is only logged; the record panel is still updated below,
				// yet the method returns false.
				if (!rc) {
					rc = false;
					log.error("Problem setting data from the mapping recipe");
				}					

			    m_left.rec_id_panel.setRecord(db_record);

			}else {
				rc = false;
			}
			
			
		}catch (LordaNoException t) {
			rc = false;
			log.error("Problem loading and setting mapping recipe: "+record_name, t);
			
		}catch (Exception e) {
			rc = false;
			log.error("Problem loading mapping recipe: "+record_name, e);
		}

		return rc;
	}/* eom */
	//---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  /**
   * Startup routine
   */
  public static void main (String[] argv) {
 
	// Sets up logging, look and feel and a user profile, then shows the panel alone inside a plain
	// dialog.
	Handler.instance().configureLog();
	Handler.instance().setLookFeel();
    ConfigurationManager.instance().loadUserProfile("Administrator");
	Handler.instance().setRegisted(true);

	MappingPanel frame = new MappingPanel();
		
	JDialog d = new JDialog(UtilsLeo.getFrame());
	 
	d.getContentPane().setLayout(new BorderLayout());
	d.add(frame);
	  
	// Show it
	d.setVisible(true);

	} /* eom */
//---------------------------------------------------------------------------

}/* eoc */
//---------------------------------------------------------------------------
