/*
 * Builds a Swing dialog for composing measurement recipes as a JDOM document, with a side panel of
 * database records, tabs for spectrum definition and measurement conditions, and panels for the
 * filmstack, its parameters, recipe attributes, calculation conditions and record id. The shared
 * document m_xmlRecipe holds one "measurement" element per spectrum, kept in step by index with
 * the names in SpectrumListPanel's list, and SpectrumManager adds, removes and checks those
 * entries. Loading goes through setXMLProperties, which fills panels from the document's children.
 * Saving rebuilds those children from the panels, serializes the document and stores it through
 * DbManager. Record double-clicks go to loaders that return message lines for a popup, or null on
 * success.
 */
package lordano.ui.dialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Store.DbManager;
import lordano.core.Store.DbRecord;
import lordano.io.RecipeCreatorHelper;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

public class RecipeDialog extends JDialog
{
  /**
   * Shared log4j category: parse, load and save failures are logged here with their exceptions,
   * while the user sees only short message arrays.
   */
  private static Category logger = Category.getInstance("lordano.ui.dialog.RecipeDialog");
  
	private static final long serialVersionUID = 6789366812654974207L;
	RecipeAttributesPanel m_hardPanel;
	  
	ButtonActionListener  m_btnAction;
    /**
     * Recipe being edited; stays null until a recipe is loaded or the first spectrum is added, and
     * the save command stops with a warning while it is null or has no measurement child.
     */
    Document  m_xmlRecipe;
    MainFilmstackPanel m_flmPanel;
    MainParameterTablePanel m_paramPanel;
    MesConditionsPanel m_mesCondPanel;
    SpectrumListPanel m_mesPanel;
    SidePanelMain     m_sidePanel;
    SpecDefinitionPanel m_specDefPanel;
    RecordIdPanel      m_idPanel;
    /**
     * Created lazily by the save, add and remove commands; it keeps no state of its own and works
     * only on the dialog's fields.
     */
    SpectrumManager m_creator;
    /**
     * Created by setXMLProperties(String) on first use with validation off, then reused for later
     * parses.
     */
    SAXBuilder       m_builder;
    CalculationPanel m_calcPanel;
    /** Creates new RecipeDialog */
    public RecipeDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must exist before the side panel and SpectrumListPanel are built, because both register
        // it on their buttons.
        m_btnAction = new ButtonActionListener();
        ((JPanel)getContentPane()).setBorder(Constants.getBorder(2,""));
        GridBagLayout gbag = new GridBagLayout();
      getContentPane().setLayout(gbag);
      // One constraints object is reused for every child, so each component inherits the anchor,
      // weights and gridheight left by the one before unless they are reset; weightx becomes 1.0
      // at the side panel and stays 1.0 for the rest.
      GridBagConstraints c = new GridBagConstraints(
          0,0, 1,1,   //columnpos, row 
          0.0,0.0,  //double  wx , wy
          GridBagConstraints.CENTER ,   //int anchor
          GridBagConstraints.BOTH ,    //int fill
          new Insets(5,5,5,5), 0 ,0);             //internal padding - not used
      m_sidePanel = new SidePanelMain(m_btnAction,1);
      m_sidePanel.addPropertyChangeListener(new RecordDoubleClickListener());
      c.anchor  = GridBagConstraints.WEST;
      c.weightx = 1.0;
      gbag.setConstraints(   m_sidePanel, c);
      getContentPane().add(m_sidePanel);
      m_sidePanel.selectPanel(3);
      JTabbedPane spec  = new JTabbedPane();
      m_specDefPanel   = new SpecDefinitionPanel();
      m_mesCondPanel   = new MesConditionsPanel();
      spec.addTab("Spectrum Definition",m_specDefPanel);
      spec.addTab("Measurement Conditions", m_mesCondPanel);
     
      c.gridx = 1;
      c.gridy = 0;
      c.gridheight = 1;
      c.weighty = 0.0;
      gbag.setConstraints(   spec, c);
      getContentPane().add(spec);
      
      // Built after m_specDefPanel because it receives that panel.
      m_hardPanel = new RecipeAttributesPanel(m_specDefPanel);
      c.gridy = 1;
      c.gridx = 0;
      c.gridheight = 2;
      gbag.setConstraints(   m_hardPanel, c);
      getContentPane().add(m_hardPanel);
      // Repacks the dialog whenever the attributes panel reports a layout change, so the window
      // resizes to its new content.
      m_hardPanel.addPropertyChangeListener("validate_layout",new PropertyChangeListener(){
		@Override
		public final void propertyChange(final PropertyChangeEvent arg0) {
			if (arg0.getPropertyName().equals("validate_layout")) {
				pack();
			}
		}});
      
      c.gridheight = 1;
      m_flmPanel = new MainFilmstackPanel();
      // A button whose text starts with "Substrate" opens a MaterialCreator on the current
      // substrate; any other button is mapped to a layer position by matchLayer and opens a
      // LayerCreator. Both edit dialogs are modal, so the code after setVisible runs only once
      // they close.
      m_flmPanel.addListener(new ActionListener(){
		@Override
		public final void actionPerformed(final ActionEvent arg0) {
	 		JButton btn  = (JButton)arg0.getSource();
			if (btn.getText().startsWith("Substrate")) {
				 FilmStack fs   = m_flmPanel.getFilmstack();
				 MaterialCreator dlg  = new MaterialCreator(UtilsLeo.getFrame(),true);
				 dlg.setMaterial(fs.getSubstrate());
				 dlg.setVisible(true);
				 // Only when the edit dialog is still displayable after closing is its material
				 // taken into the stack, the wavelength range rescaled, the panel refreshed and
				 // the dialog disposed here.
				 if (dlg.isDisplayable()) {
					 fs.setSubstrate(dlg.getMaterial());
					 fs.scaleWavelengthRange();
					 m_flmPanel.setFilmstack(fs);
					 dlg.dispose();					 
				 }
				// The parameter table is refreshed from the stack whether or not the edit was
				// applied.
				m_paramPanel.setData(fs);
				return;
			}
			int index = m_flmPanel.matchLayer(btn);
			  if( index >= 0){
				   FilmStack fs   = m_flmPanel.getFilmstack();
				   LayerCreator dlg  = new LayerCreator(UtilsLeo.getFrame(),true);
				   // matchLayer's result is shifted down by one before use, so a match of 1 edits
				   // stack layer 0.
				   dlg.setLayer(fs.getLayer(index-1));
	  		       dlg.setVisible(true);
	  		       
	  		       if (dlg.isDisplayable()) {
	  		    	   fs.changeLayer(index-1,dlg.getLayer());
	  		    	   fs.scaleWavelengthRange();
	  		    	   m_flmPanel.setFilmstack(fs);
	  		    	   
	  		    	   dlg.dispose();
	  		       }
	  		       m_paramPanel.setData(fs);
			    }
			}
       });
      c.anchor = GridBagConstraints.EAST;
      c.gridx = 2;
      c.gridy = 0;
      gbag.setConstraints(   m_flmPanel, c);
      getContentPane().add(m_flmPanel);
      m_paramPanel = new MainParameterTablePanel(false);
      m_paramPanel.setDimensionChange(200, 100);
      c.gridx = 2;
      c.gridy = 1;
      gbag.setConstraints(   m_paramPanel, c);
      getContentPane().add(m_paramPanel);
      
      m_mesPanel = new SpectrumListPanel();
      c.gridx = 1;
      c.gridy = 1;
      gbag.setConstraints(   m_mesPanel, c);
      getContentPane().add(m_mesPanel);
      
      c.gridx      = 1;
      c.gridy      = 2;
      m_calcPanel  = new CalculationPanel();
      gbag.setConstraints(   m_calcPanel, c);
      getContentPane().add(m_calcPanel);
      c.gridx  = 2;
      c.gridy  = 2;
      c.weighty = 0.0;
      m_idPanel = new RecordIdPanel();
      gbag.setConstraints(   m_idPanel, c);
      getContentPane().add(m_idPanel);
      
      setTitle("Measurement Recipes");
 
       pack();
    }
    /***
     * Shows the given filmstack and its parameters
     * @param fs
     */
    public void setFilmstack(FilmStack fs) {
    	m_flmPanel.setFilmstack(fs);
    	m_paramPanel.setData(fs);
    }
    
    @Override
    public void setVisible(boolean flag) {
    	boolean altway  =  UtilsLeo.visibleWindowAlt(flag,this);
    	if (!altway) {
        	if (flag) {
        		UtilsLeo.centerDialog(this);          
        	}
    	}
    	super.setVisible(flag);
     }
    
	/**
	 * Fills every panel from a recipe document and adopts it as the recipe being edited; any
	 * exception is logged and gives false, leaving the panels filled up to the failing step.
	 */
	public boolean setXMLProperties(Document recipe) {
  	boolean ok   =  true;
  	try {
  		// Stored before anything is read, so the list selection listener fired below can look up
  		// measurements in this document.
  		m_xmlRecipe  = recipe;
        Element root = recipe.getRootElement();
  		 List <Element> elist = root.getChildren("measurement");
  		 // With no measurement children the list model is left as it was.
  		 if (!(elist.isEmpty())) {
  			 int cnt  =  elist.size();
  			 LordanoListModel  model  = (LordanoListModel)m_mesPanel.lst_spec.getModel();
  			 model.clear();
  			 for (int i = 0; i < cnt;i++) {
  				// Names run Spectrum_1 to Spectrum_n, so list index i stands for the i-th
  				// measurement element; three measurements give Spectrum_1, Spectrum_2 and
  				// Spectrum_3.
  				model.addElement("Spectrum_"+String.valueOf(i+1)); 
   			 }
  			 // Selecting the first entry fires the list's selection listener, which loads that
  			 // measurement into the spectrum and condition tabs.
  			 m_mesPanel.lst_spec.setSelectedIndex(0);
  		 }
  		 Element efstack = root.getChild("filmstack");
  		 if (efstack != null) {
  			 m_flmPanel.setXMLProperties(efstack);
  			FilmStack  fs = m_flmPanel.getFilmstack();
  			if (fs != null) {
  				m_paramPanel.setData(fs);
  			}
  		 }
 		m_hardPanel.setProperties(root.getChild("attributes"));
  		
 		// The recipe's trimmed name text is the key into the Measurement_recipe table; when no
 		// record matches, the id panel keeps its current content.
 		String  rname  = m_xmlRecipe.getRootElement().getChildTextTrim("name");
 		DbRecord  dbRec = DbManager.instance().getRecord("Measurement_recipe",rname);
 	      if ( dbRec != null) {
 	    	  m_idPanel.setRecord(dbRec);
 	      }
 	      Element calcCond  = root.getChild("Calculation_Conditions");
 	      if (calcCond != null) {
 	    	  m_calcPanel.setProperties(calcCond);
 	      }
  	}
  	catch (Exception e) {
  		logger.error("Problem parsing measurement recipe",e);
  		ok  = false;
  	}
  	return ok;
  }
	
	/**
	 * Parses the text with SAXBuilder and passes the resulting document to the Document overload;
	 * a parse exception is logged and yields false.
	 */
	public boolean setXMLProperties(String recipe) {
		boolean ok  =  true;
		logger.info("started setXMLProperties(String)");
		if (m_builder == null) {
			m_builder  = new SAXBuilder(false);
		}
		try {
			Document doc  =  m_builder.build(new StringReader(recipe));
			if (doc != null) {
				setXMLProperties(doc);
			}
			else {
				ok  = false;
			}
		}
		catch (Exception e) {
			ok  = false;
			logger.error("Problem loading and setting measurement recipe",e);
		}
		return ok;
	}

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
    	Handler.instance().configureLog();
    	Handler.instance().setLookFeel();
    	ConfigurationManager.instance().loadUserProfile("Admin_hw");
        RecipeDialog dialog = new RecipeDialog(UtilsLeo.getFrame(), true);
       
        
      
       FilmStack st  = (FilmStack)DbManager.instance().getItem("Filmstack", "nit1100");
        dialog.m_flmPanel.setFilmstack(st);
        UtilsLeo.centerDialog(dialog);
        dialog.setVisible(true);
    }
    
    /**
     * Returns null on success, or message lines for the caller's popup: one line for a blank name
     * or a missing record, two when an exception adds its message.
     */
    private String[] loadFilmstack(String name) {
    	String[] toRet  = null;
      	try {
     		if (StringUtils.isNotBlank(name)) {
     			 FilmStack fs  = (FilmStack)DbManager.instance().getItem("Filmstack", name);
     			 if (fs != null) {
     				m_flmPanel.setFilmstack(fs);
     			 }
     			 else {
     				 toRet  = new String[1];
     				 toRet[0]  = "Problem loading filmstack: "+name;
     			 }
     		}
     		else {
     			toRet  = new String[1];
     			toRet[0] = "Selected record is empty or invalid";
     		}
  		}
  		catch (Exception e) {
  			toRet  = new String[2];
  			toRet[0] = "Problem loading filmstack: "+name;
  			toRet[1] = e.getMessage();
  			logger.error("Problem loading filmstack",e);
  		}
  		return toRet;
    }
    
    /**
     * Returns null on success; a false result from setXMLProperties gives two lines pointing to
     * the log, and an exception from RecipeCreatorHelper gives two lines with its message.
     */
    private String[] loadMeasurementRecipe(String rname) {
    	String[] toRet  = null;
    	try {
    		 Document mr  = RecipeCreatorHelper.loadRecipe(rname);
    		 boolean ok  = setXMLProperties(mr);
    		 if (!ok) {
    			 toRet  = new String[2];
    			 toRet[0]=  "Problem loading and setting selected measurement recipe";
    			 toRet[1]=  "Please review log file for details";
    		 }
    	}
    	catch (Exception e) {
    		toRet  = new String[2];
			 toRet[0]=  "Problem loading measurement recipe: "+rname;
			 toRet[1]=  e.getMessage();
    		logger.error("Problem loading measurement recipe",e);
    	}
    	return toRet;
    }
    
    /**
     * addReplace is passed straight to insertLayer; the double-click handler sends true for "Add
     * Layer" and false for "Insert Layer". A null name returns null without loading anything.
     */
    private String[]  insertMaterial(String mname, boolean addReplace) {
    	String[] msg  = null;
    	try {
     		  if (mname != null) {
     			   Material  mat  = (Material)DbManager.instance().getItem("Material",mname);
     			   if (mat != null) {
     				   m_flmPanel.insertLayer(mat, addReplace);
     			   }
     			   else {
     				 msg  = new String[2];
     				 msg[0] = "Problem loading selected material: "+mname;
     				 msg[1] = "The record is unavailable or corrupted ";
     			   }
     		  }
     	}
     	catch (Exception e) {
     		logger.error("Problem loading material",e);
     		 msg  = new String[2];
    		 msg[0] = "Problem loading selected material: "+mname;
    		 msg[1] = e.getMessage();
     	}
  		return msg;

    }
    
    /**
     * Dispatches on the action command of the source button, which must be an AbstractButton; only
     * the branch whose command matches does any work.
     */
    final class ButtonActionListener implements ActionListener {
	
    @Override
	public final void actionPerformed(final ActionEvent arg0) {
	String cmd  = ((AbstractButton)arg0.getSource()).getActionCommand();
	if (cmd.equals("add_layer")) {
		 // Both layer commands read the side panel's latest record as a material name; add_layer
		 // passes true to insertLayer, insert_layer passes false.
		 String rname  = m_sidePanel.getLatestRecord();
		 if (rname != null) {
			  Material mat  = (Material)DbManager.instance().getItem("Material",rname);
		      m_flmPanel.insertLayer(mat, true);
		 }
		 return;
	}
	if (cmd.equals("insert_layer")) {
		 String rname  = m_sidePanel.getLatestRecord();
		 if (rname != null) {
			  Material mat  = (Material)DbManager.instance().getItem("Material",rname);
			  if (mat != null) {
				  m_flmPanel.insertLayer(mat, false);
			  }
		 }
		 return;
	} 
	if (cmd.equals("flm_load")) {
		   String item  =  m_sidePanel.getLatestRecord();
		   if (item != null) {
			   FilmStack fs  = (FilmStack)DbManager.instance().getItem("Filmstack",item);
			   if (fs != null) {
				   m_flmPanel.setFilmstack(fs);
			   }
		   }
		   return;
	}
	// The save steps run in a fixed order: name check, spectrum check, measurement check,
	// rebuilding the document's children from the panels, overwrite confirmation, store, reload
	// into the id panel and commit. Any failed step ends the command before the database is
	// touched.
	if (cmd.equals("save")) {
		if (m_creator == null) {
     		m_creator  = new SpectrumManager();
     	}
		boolean ok  = m_idPanel.validateInput();
		if (!ok) {
			String[] msg  = new String[2];
			msg[0] = "Recipe name is missing";
			msg[1] = "Please correct the problem and try again";
			Handler.instance().popMessage(msg, "Recipe has NO Name", "error");
			return;
		}
		// checkBeforeSave may rebuild the selected spectrum from the tabs, and returns false when
		// the user cancels or a calibration recipe has no filmstack.
		ok = m_creator.checkBeforeSave();
		if (ok) {
			// Only the presence of a first measurement child is checked here.
			Element cond  = (m_xmlRecipe != null) ? m_xmlRecipe.getRootElement().getChild("measurement") : null;
			if (cond == null) {
				String[] msg  = new String[3];
				msg[0] = "Problem creating measurement recipe";
				msg[1] = "Recipe has to contain at least one *measurement*";
				msg[2] = "Please  add a Spectrum Definition and try again";
				Handler.instance().popMessage(msg, "No spectrum defined", "warning");
				
				ok  = false;
			}
			else  {
				// The old attributes element is removed before the panel's new one is appended, so
				// repeated saves keep a single attributes child.
				Element el  = m_xmlRecipe.getRootElement().getChild("attributes");
				if (el != null) {
					m_xmlRecipe.getRootElement().removeChild("attributes");
				}
				Element ec  = m_hardPanel.getProperties();
				m_xmlRecipe.getRootElement().addContent(ec);
				// Calculation conditions are replaced only when the panel returns an element;
				// otherwise any existing child stays as it was.
				Element calcparam  = m_calcPanel.getProperties();
				if (calcparam != null) {
					Element old  = m_xmlRecipe.getRootElement().getChild("Calculation_Conditions");
					if (old != null) {
						m_xmlRecipe.getRootElement().removeChild("Calculation_Conditions");
					}
					m_xmlRecipe.getRootElement().addContent(calcparam);
				}
				// A filmstack element is written only for calibration recipes or when a filmstack
				// is attached; otherwise a filmstack child from a loaded recipe stays in the
				// document.
				if (m_hardPanel.isCalibrationRecipe() ||
					m_hardPanel.isFilmstackAttached()) {
					   el  = m_xmlRecipe.getRootElement().getChild("filmstack");
					  if (el != null) {
			 			   m_xmlRecipe.getRootElement().removeChild("filmstack");
					  }
					  Element effmstack  = m_flmPanel.getXMLProperties();
					  
					  // A non-calibration recipe whose filmstack has no calc_parameter child
					  // prompts the user; choosing Cancel (index 0) returns at once, with the
					  // in-memory document already holding the new attributes and calculation
					  // conditions and the old filmstack removed.
					  if ((!m_hardPanel.isCalibrationRecipe()) && (effmstack.getChild("calc_parameter") == null)) {
						   String[] msg  = new String[3];
						   msg[0] = "NO calculated parameters selected in the current filmstack";
						   msg[1] = "This recipe will only measure WITHOUT calculation";
						   msg[2] = "Do you want to cancel or proceed anyway?";
						   String[] options = { "Cancel", "Continue" };
						   int dec  = Handler.instance().popOptionDialog(msg, "Select Option", "warning", options, options[0]);
						   if (dec == 0) {
							    return;
						   }
					  }
					 m_xmlRecipe.getRootElement().addContent(effmstack);
				}
				// The name child is created or overwritten from the id panel, so the stored text
				// always carries the name it is saved under.
				Element ename  = m_xmlRecipe.getRootElement().getChild("name");
				if (ename == null) {
					 ename  = new Element("name");
					 m_idPanel.getName();
					 ename.setText(m_idPanel.getRecordName());
					 m_xmlRecipe.getRootElement().addContent(ename);
				}
				else {
					ename.setText(m_idPanel.getRecordName());
				}
				
			}
		}
		if (ok) {
			// Serialized with XMLOutputter's default format; the full text is logged at info level
			// before storing.
			XMLOutputter out  = new XMLOutputter();
			String drecipe   = out.outputString(m_xmlRecipe);
			logger.info(drecipe);
			//save recipe
			
			boolean contains  = DbManager.instance().containsItem("Measurement_recipe",m_idPanel.getRecordName());
			// Any answer other than 0 to the overwrite prompt ends the command with nothing
			// stored.
			if (contains) {
				String[] msg  = new String[3];
				msg[0] = "Database already has Recipe named: "+m_idPanel.getRecordName();
				msg[1] = "If you proceed - this record will be overwritten";
				msg[2] = "Do you want to proceed with transaction?";
				int dec   =Handler.instance().popConfirmDialog(msg, "Duplicate record", "YES_NO", 2);
				if (dec != 0) {
					return;
				}
			}
			
			DbManager.instance().saveItem("Measurement_recipe",m_idPanel.getRecordName(), drecipe, m_idPanel.getRecordComment());
			//reload the stored record into the id panel
			DbRecord ditem  = DbManager.instance().getRecord("Measurement_recipe",m_idPanel.getRecordName());
			m_idPanel.getRecord(ditem);
		    // A commit result of 0 is treated as success: the side panel list is refreshed and a
		    // toast confirms; any other code shows a warning popup.
		    int rescode  = DbManager.instance().commit("Measurement_recipe");
		    String[] msg   = new String[3];
		    if (rescode == 0) {
		    	m_sidePanel.refresh(3);
		    	msg[0] = "Measurement recipe:";
		    	msg[1] = m_idPanel.getRecordName();
		    	msg[2] = "Was saved successfully";
		        String toast  =  Handler.instance().assembleMultiline(msg);
		    	Handler.instance().showToaster(toast);
		    }
		    else {
		    	msg[0] = "There was a problem saving recipe";
		    	msg[1] = m_idPanel.getRecordName();
		    	msg[2] = "Please check log file for details";
		    	Handler.instance().popMessage(msg, "Problem saving recipe","warning");
		    }
		}
		return;
	}
	// Hides the dialog and then releases its resources.
	if (cmd.equals("close")) {
		setVisible(false);
		dispose();
	}
	if (cmd.equals("recipe_review")) {
		 // The side panel's latest record name is replaced by the stored recipe text read from the
		 // database, which is then parsed and loaded into the panels.
		 String recipeRec  =  m_sidePanel.getLatestRecord();
		  if (recipeRec != null) {
		        recipeRec = (String)DbManager.instance().getItem("Measurement_recipe", recipeRec);
		        logger.info("Retrieved measurement recipe: "+recipeRec);
		        boolean ok  = setXMLProperties(recipeRec);
		        if (!ok) {
		        	String[] msg  = new String[2];
					msg[0] = "Problem loading and setting selected measurement recipe";
					msg[1] = "Please review log file for details";
					Handler.instance().popMessage(msg, "Problem with measurement recipe", "error");
		        }
		  }
		  return;
	}
	
	// Both spectrum commands create the manager on first use and delegate the work to it.
	if (cmd.equals("Add_spectrum")) {
		if (m_creator == null) {
     		m_creator  = new SpectrumManager();
     	}
		m_creator.addSpectrum();
		return;
	}
	if (cmd.equals("Remove_spectrum")) {
		if (m_creator == null) {
     		m_creator  = new SpectrumManager();
     	}
		m_creator.removeSpectrum();
		return;
	}
  }}
    
     /**
      * Reacts only to "record_doubleclicked"; the side panel's list type decides the loader for
      * the record name: Filmstack, Measurement_recipe or Material. Other types or blank values do
      * nothing, and any non-null message array is shown as a warning.
      */
     final class RecordDoubleClickListener implements PropertyChangeListener {
	 @Override
	public final void propertyChange(final PropertyChangeEvent arg0) {
		if (arg0.getPropertyName().equals("record_doubleclicked")) {
			  String rname  = m_sidePanel.getLatestRecord();
			  String msg[]  = null;
			  String rtype  = m_sidePanel.getListType();
			  if (StringUtils.isNotBlank(rtype)) {
				 if (StringUtils.isNotBlank(rname)) {
				   if (rtype.equals("Filmstack")) {
					   msg = loadFilmstack(rname);
				  }
				  else if (rtype.equals("Measurement_recipe")) {
					  msg  = loadMeasurementRecipe(rname);
				  }
				  else if (rtype.equals("Material")) {
					  String[] options = {"Add Layer", "Insert Layer", "Cancel"};
					  String[] amsg  =  new String[2];
						 amsg[0] = "Please choose the action to perform";
						 amsg[1] = "With selected material";
					  // Index 0 adds and 1 inserts the material; Cancel or closing the prompt
					  // leaves msg null, so no popup follows.
					  int dec  = Handler.instance().popOptionDialog(amsg, "Material Action", "info", options, options[0]);
					  if (dec == 0) {
						  msg  =  insertMaterial(rname,true);
					  }
					  else if (dec == 1) {
						  msg  = insertMaterial(rname,false);
					  }
				  }
				  if (msg != null) {
					  Handler.instance().popMessage(msg, "Action aborted", "warning");  
				  }
				}
			   }
		  }
		}
	}
   
   
   /**
    * Holds the Add and Remove buttons and the list of spectrum names; Remove starts disabled and
    * is enabled once an entry is selected.
    */
   final class SpectrumListPanel extends JPanel {
      JButton btn_Add;
      JButton btn_Remove;
      JList lst_spec;
	   SpectrumListPanel(){
		  setBorder(Constants.getBorder(1, "List of Measurements"));
		  GridBagLayout gbag = new GridBagLayout();
		  setLayout(gbag);
		  GridBagConstraints c = new GridBagConstraints(
   			        0,0, 1,1,   //columnpos, row
   			        0.0,0.0,     //double  wx
   			       GridBagConstraints.SOUTH,    //int anchor
   			       GridBagConstraints.NONE ,    //int fill
   			       new Insets(5,5,5,5), 0 ,0);  //internal padding - not used
		  String[] tips  = new String[2];
		   tips[0] = "Adds currently defined measured spectrum";
		   tips[1] = "To the list. Recipe can have several spectra";
		  btn_Add = Handler.instance().createButton("Add ", "2right.gif",115,20,  tips);
		  btn_Add.setActionCommand("Add_spectrum");
		  btn_Add.addActionListener(m_btnAction);
		  c.weighty = 1.0;
		  gbag.setConstraints(btn_Add, c);
		  add(btn_Add);
		  tips  = new String[1];
		   tips[0] = "Removes currently selected spectrum";
		  btn_Remove = Handler.instance().createButton("Remove", "2left.gif",115,20, tips);
		  btn_Remove.setActionCommand("Remove_spectrum");
		  btn_Remove.addActionListener(m_btnAction);
		  btn_Remove.setEnabled(false);
		  c.gridy = 1;
		  c.anchor = GridBagConstraints.CENTER;
		  gbag.setConstraints(btn_Remove, c);
		  add(btn_Remove);
		  lst_spec  = new JList();
		  lst_spec.setModel(new LordanoListModel());
		  JScrollPane scrl  = Handler.instance().createList(120,120, lst_spec, "Measurements");
		  c.gridx = 1;
		  c.gridy = 0;
		  c.fill = GridBagConstraints.BOTH;
		  c.weighty = 1.0;
		  c.gridheight = 2;
		  gbag.setConstraints(scrl, c);
		  add(scrl);
		  // The selected index is used directly on the measurement children, relying on the list
		  // and the document having the same order and count; a cleared selection (-1) is ignored.
		  lst_spec.addListSelectionListener(new ListSelectionListener(){
			@Override
			public final void valueChanged(final ListSelectionEvent arg0) {
				int indx  =  lst_spec.getSelectedIndex();
				if (indx != -1) {
					List <Element> elist  = m_xmlRecipe.getRootElement().getChildren("measurement");
					Element mez  =  elist.get(indx);
					m_specDefPanel.setProperties(mez.getChild("spec"));
					m_mesCondPanel.setProperties(mez.getChild("mes_conditions"));
					btn_Remove.setEnabled(true);
				}
			}
			  
		  });
	  }
   }
   
  
   
   final class SpectrumManager {
	   
	   /**
	    * Validates both tabs, creates an empty recipe on first use, then appends a measurement
	    * element built from the spec and condition panels and a list name one past the current
	    * size; with two entries the new one is Spectrum_3.
	    */
	   final boolean addSpectrum(){
			 boolean ok  = validateInputs();
		 	   if (!ok) {
		 		   return false;
		 	   }
		 	   //here adding
		 	   if (m_xmlRecipe == null) {
		 		   m_xmlRecipe  = RecipeCreatorHelper.createEmptyDoc();
		 	   }
	 		   Element  empty1  =  new Element("measurement");
	 		   Element eSpecDef   = m_specDefPanel.getProperties();
	 		   empty1.addContent(eSpecDef);
	 		   Element eMesCond   = m_mesCondPanel.getProperties();
	 		   empty1.addContent(eMesCond);
	 		   m_xmlRecipe.getRootElement().addContent(empty1);
	 		    LordanoListModel mdel = (LordanoListModel)m_mesPanel.lst_spec.getModel();
	 		   int counted  = mdel.getSize();
	 		   mdel.addElement("Spectrum_"+String.valueOf(counted+1));
	 		 return true;
	  }
	   
	   /**
	    * Removes the selected index from both the document and the list; JDOM's getChildren list
	    * is live, so removing from it detaches the element from the document. Remove is disabled
	    * again when the list empties.
	    */
	   final boolean removeSpectrum() {
		   boolean ok  =  false;
	 		int indx  = m_mesPanel.lst_spec.getSelectedIndex();
	 		  List <Element> elist  = m_xmlRecipe.getRootElement().getChildren("measurement");
	 		  Element edel = elist.remove(indx);
	 		  if (edel != null) {
	 			  ok = true;
	 		  }
	 		  LordanoListModel  model = (LordanoListModel)m_mesPanel.lst_spec.getModel();
	 		  model.remove(indx);
	 		  if (model.getSize() == 0) {
	 			  m_mesPanel.btn_Remove.setEnabled(false);
	 		  }
	 		return ok;
	   }
  	   
	   
	  /**
	   * Compares the selected measurement with the current tab contents and, on a difference,
	   * offers Update Data, Skip or Cancel; Update removes and re-adds the spectrum, so it moves
	   * to the end of the list under a new name. Then a calibration recipe measuring reflectance
	   * must have a filmstack.
	   */
	  final boolean checkBeforeSave() {
  			boolean ok  = true;
  			if (m_xmlRecipe != null) {
  				List re  = m_xmlRecipe.getRootElement().getChildren("measurement");
  				if (re != null) {
  					int sindx  =  m_mesPanel.lst_spec.getSelectedIndex();
  					if (sindx != -1) {
  						  List <Element> elist  = m_xmlRecipe.getRootElement().getChildren("measurement");
  						  if (elist.size() > sindx) {
  								Element ei  =  elist.get(sindx);
  	  		 					Element esp  = ei.getChild("spec");
  	  		 					Element emest  = ei.getChild("mes_conditions");
  	  		 					// The comparison runs only when both panels validate;
  	  		 					// validateInputs shows its own error popup otherwise.
  	  		 					if (validateInputs()) {
  	  		 					 Element eMest  = m_mesCondPanel.getProperties();
  	  		 					 Element espk   = m_specDefPanel.getProperties();
  	  		 					   boolean ispec    =	m_mesCondPanel.isIdenticalSpec(emest);
  	  		 					   boolean iphys    =   m_specDefPanel.isIdenticalSpec(esp);
  	  		 					   if ((ispec == false) || (iphys == false)) {
  	  		 						   String[] msg  = new String[3];
  	  		 						   msg[0] = "Some properties of the selected spectrum";
  	  		 						   msg[1] = "Were changed after it was added";
  	  		 						   msg[2] = "Would you like to update spectrum before saving recipe?";
  	  		 						   String[] options = { "Update Data", "Skip", "Cancel" };
  	  		 						   int dec  = Handler.instance().popOptionDialog(msg, "Spectrum data changed", "warning", options, options[0]);
  	  		 						   if (dec == 0) {
  	  		 							   removeSpectrum();
  	  		 							   addSpectrum();
  	  		 						   }
									else if (dec == 2) {
										ok  =  false;
									}
  	  		 					   }
  	  		 					}
  						   }
  						  
  					}
  					//else ok
  				}
  			}
  			if (ok) {
  			  if( (m_hardPanel.isCalibrationRecipe()) &&
  				(m_specDefPanel.isReflectance())) {
  				FilmStack afs  = m_flmPanel.getFilmstack();
  				if (afs == null) {
  					String[] msg  = new String[3];
  					msg[0] = "Calibration recipe requires a filmstack";
 					msg[1] = "Filmstack should correspond to a reference sample";
 					msg[2] = "Than will be used for calibration- typically bare Si wafer for refelctance";
 					Handler.instance().popMessage(msg, "Filmstack is missing", "warning");
					ok  = false;
  				}
  			  }
  			}
  			return ok;
	}
  		   
  	/**
  	 * Both panel checks always run, so each panel can mark its own bad fields, and the failing
  	 * names are joined into one line; if both fail it reads "Measurement Conditions Panel,Spec
  	 * Definition Panel,". A single error popup is shown for any failure.
  	 */
  	private boolean  validateInputs() {
  		   String bad  = "";
  		   boolean ok  = true;
  		  if(!m_mesCondPanel.validateInput() ) {
			  bad  =  bad + "Measurement Conditions Panel,";
			  ok   = false;
		   }
 		  if(!m_specDefPanel.validateInput() ) {
			  bad  =  bad + "Spec Definition Panel,";
			  ok   = false;
		   }
 		if (!ok) {
 			String sbad  = bad;
 			String[] msg  = new String[4];
 			msg[0] = "There is a problem with the data in ";
 			msg[1] = sbad;
 			msg[2] = "Please correct fields marked by RED border";
 			msg[3] = "After data is corrected - try  Saving again";
 			Handler.instance().popMessage(msg, "Problem with the input data", "error");
 		}
 		return ok;
	}

    }
}
