/*
 * Builds a configuration dialog whose tabs edit measurement templates, material wavelength
 * templates, data sources, directories, precision, defaults, simulation templates, calculation
 * settings and, for operation type 0, default measurement errors. The constructor creates the
 * shared GlobalAction listener and the PropertiesCntl, then initComponents lays out every tab,
 * populateLists and populateParamTypes fill the controls from the TFProperties document, and help
 * is bound last. Edits first collect in a builder element and in local caches of PropertiesCntl
 * keyed by template name: 10 for measurement, 20 for material and 50 for simulation templates.
 * Each tab's Save moves its cache into the configuration document in memory, and SaveAll writes
 * that document to file. Most controls report to GlobalAction, which picks a static handler by
 * event source; list mouse listeners call similar static handlers that take the dialog as their
 * first argument.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.help.HelpBroker;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.log4j.Category;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Store.DbManager;
import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigVariable;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.ExcpConfigIOError;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Configuration dialog whose state lives in its component fields and in the PropertiesCntl. The
 * inner panels, ParamTypeListener and GlobalAction are non-static inner classes, so they read and
 * set these fields directly. The static handlers further down take the dialog as their first
 * argument instead of using this.
 */
public class PropertiesDialog extends JDialog {

   /**
    * Serialization version of the dialog class; Swing components are Serializable, so this keeps
    * the class version fixed.
    */
   private final static long serialVersionUID = 7313238566786680978L;
   /**
    * Button background read once from the Handler singleton when the dialog is created, then
    * applied to nearly every button and to the popup Delete item.
    */
   private Color button_clr = Handler.instance().getButtonBackground();
   /**
    * Shared button font from Constants; like button_clr it is a field initializer, so it is set
    * before the constructor body calls initComponents.
    */
   private Font button_fnt = Constants.buttons_font;

   /**
    * Controller holding the TFProperties document, the local template caches (keys 10, 20 and 50
    * as used below) and the element builder. The constructor creates it before initComponents
    * because several tab panels read it while being built.
    */
   private PropertiesCntl m_control;
   private PropertiesUnitsPanel m_unitsPanel;

   /**
    * Help broker from TFPropMgr; the constructor uses it to turn each Help button into a context
    * help trigger, which is why those buttons get no action listener.
    */
   private HelpBroker m_hb;

   // Global Actions
   private GlobalAction g_action;

   /**
    * log4j category for this dialog; the static handlers and the inner panels log through this
    * same instance.
    */
   private Category m_cat = Category.getInstance("lordano.ui.dialog.PropertiesDialog");

   /**
    * Keeps the Fixed Wavelengths and Wavelength Range radio buttons exclusive;
    * updateMaterialTemplate reads which one is on to choose the template type.
    */
   private ButtonGroup bg_wlRange;
   /**
    * Keeps the Substrate and Filmstack preload choices exclusive; saveSources writes "material" or
    * "filmstack" depending on which is selected.
    */
   private ButtonGroup bg_preload;
   /**
    * Groups the Repository and Database choices of the materials source; saveSources writes a
    * materials path only when Repository is selected.
    */
   private ButtonGroup bg_matSource;
   /**
    * Same pairing as bg_matSource, for the filmstack source.
    */
   private ButtonGroup bg_flmSource;
   /**
    * Groups File Directory and Database for the measurements source; Browse acts only while File
    * Directory is selected.
    */
   private ButtonGroup bg_mesSource;
   private JPanel bp_main;
   private JButton btn_SaveAll;
   private JButton btn_CancelAll;
   private JButton btn_CloseAll;
   private JButton btn_HelpAll;
   /**
    * Tab pane holding every configuration tab; it sits in column 1 of bp_main beside the
    * ButtonPanel in column 0.
    */
   private JTabbedPane tp_main;
   private JPanel bp_meas;
   private JPanel bp_specParam;
   /**
    * Inner panel that places cb_fixedValue and tf_fixedValue and creates lbl_fixedUnit;
    * initComponents builds it only after those two controls exist.
    */
   private FixedVarPanel bp_fixedVar;
   /**
    * Fixed variable type, "Wavelength" or "Angle" as added in the constructor;
    * validateSpecVarInput compares its index with cb_specVar to forbid the same variable on both
    * sides.
    */
   private JComboBox cb_fixedValue;
   private JTextField tf_fixedValue;
   /**
    * Unit label of the fixed variable; FixedVarPanel creates it rather than initComponents, so it
    * is null until bp_fixedVar has been constructed.
    */
   private JLabel lbl_fixedUnit;
   private JLabel lbl_fixedValue;
   private JPanel bp_specVar;
   /**
    * Spectral (swept) variable type, holding the same two items in the same order as
    * cb_fixedValue.
    */
   private JComboBox cb_specVar;
   private JLabel lbl_varName;
   private JTextField tf_minValue;
   private JTextField tf_maxValue;
   private JLabel lbl_varUnit;
   private JLabel lbl_minValue;
   private JLabel lbl_maxValue;
   private JTextField tf_numPoints;
   private JLabel lbl_numPts;
   private JPanel bp_error;
   /**
    * Measured parameter types; populateParamTypes and specsListClicked replace its items, each
    * time with the item listener detached so the replacement raises no save prompt.
    */
   private JComboBox cp_paramType;
   private JLabel lbl_paramType;
   private JTextField tf_error;
   private JLabel lbl_parUnit;
   private JLabel lbl_error;
   private JPanel bp_specBtns;
   private JButton btn_addSpec;
   private JButton btn_updateSpec;
   private JButton btn_removeSpec;
   private JPanel bp_template;
   private JPanel bp_create;
   private JLabel lbl_templateName;
   private JTextField tf_templateName;
   private JButton btn_create;
   /**
    * Names of the spectra in the selected measurement template, filled by onTemplateClicked and
    * extended by addSpectrumToTemplate.
    */
   private JList lst_specs;
   private JLabel lbl_specs;
   /**
    * Names of measurement templates; the selected name is the key into local cache 10 and the name
    * looked up in the configuration document.
    */
   private JList lst_templates;
   private JLabel lbl_templates;
   private JPanel bp_templateBtn;
   private JButton btn_mesTemplateSave;
   private JButton btn_mesTemplateCancel;
   private JButton btn_mesTemplateHelp;
   /**
    * Right-click popup for lst_templates; its only item deletes the selected template.
    */
   private JPopupMenu pm_template;
   /**
    * Delete item of pm_template; GlobalAction routes it to removeTemplate.
    */
   private JMenuItem mi_template;
   private JPanel bp_specCreate;
   private JButton btn_specCreate;
   private JTextField tf_specCreate;
   private JLabel lbl_specCreate;
   private JPanel bp_matTemplates;
   private JPanel bp_templatesTop;
   private JPanel bp_templatesBtn;
   private JButton btn_matTemplateSave;
   private JButton btn_matTemplateCancel;
   private JButton btn_matTemplateHelp;
   /**
    * Names of material templates; pressing one loads it into the editor through
    * loadMaterialTemplate.
    */
   private JList lst_matTemplates;
   private JLabel lbl_matTemplates;
   /**
    * Read-only summary of the loaded material template: its fixed wavelengths, or a single
    * "min,max,step" line for a range template.
    */
   private JList lst_wInTemplate;
   private JLabel lbl_wInTemplate;
   private JPanel bp_createWlTemplate;
   private JLabel lbl_wlTemplateName;
   private JTextField tf_wlTemplateName;
   private JButton btn_createWlTemplate;
   private JPanel bp_wlInTemplate;
   private JPanel bp_wlRb;
   private JRadioButton rb_fixedWl;
   private JRadioButton rb_wlRange;
   private JPanel bp_wlFixed;
   private JTextField tf_wlAdd;
   private JLabel lbl_wlAdd_unit;
   private JLabel lbl_wlAdd;
   /**
    * Wavelengths that can be picked for a fixed template; updateMaterialTemplate copies entries
    * not yet configured into the configured available wavelengths.
    */
   private JList lst_wlAvailable;
   private JButton btn_addWl;
   private JButton btn_removeWl;
   private JLabel lbl_wlAvailable;
   private JLabel lbl_wlSelected;
   /**
    * Wavelengths picked for the fixed template being edited; updateMaterialTemplate writes one
    * wavelength element per entry.
    */
   private JList lst_wlSelected;
   private JButton btn_addSelectedWl;
   private JButton btn_removeSelectedWl;
   private JPanel bp_wlRange;
   private JTextField tf_wlRange_min;
   private JTextField tf_wlRange_max;
   private JTextField tf_wlRange_step;
   private JLabel lbl_wlRange_unit;
   private JLabel lbl_or;
   /**
    * When checked, updateMaterialTemplate stores a range with step "0", which loadMaterialTemplate
    * reads back as all wavelengths.
    */
   private JCheckBox chb_allWavelengths;
   private JLabel lbl_wlRange_min;
   private JLabel lbl_wlRange_max;
   private JLabel lbl_wlRange_step;
   private JPanel bp_wlButton;
   private JButton btn_matTemplateUpdate;
   private JPanel bp_source;
   private JPanel bp_sourceBtn;
   private JButton btn_sourceSave;
   private JButton btn_sourceHelp;
   private JPanel bp_preload;
   private JPanel bp_preloadRb;
   private JRadioButton rb_substrate;
   private JRadioButton rb_filmstack;
   private JLabel lbl_preload;
   private JTextField tf_preload;
   private JButton btn_preload;
   private JButton btn_preloadDef;
   private JPanel bp_matSource;
   private JPanel bp_matDB;
   private JRadioButton rb_matRepository;
   private JRadioButton rb_matDB;
   private JLabel lbl_matSource;
   private JTextField tf_matSource;
   private JButton btn_matSource;
   private JButton btn_matDef;
   private JPanel bp_flmSource;
   private JPanel bp_flmDB;
   private JRadioButton rb_flmRepository;
   private JRadioButton rb_flmDB;
   private JLabel lbl_flmSource;
   private JTextField tf_flmSource;
   private JButton btn_flmSource;
   private JButton btn_flmDefault;
   private JPanel bp_mesSource;
   private JLabel lbl_mesSource;
   private JTextField tf_mesSource;
   private JButton btn_mesSource;
   private JPanel bp_mesDB;
   private JRadioButton rb_mesDir;
   private JRadioButton rb_mesDB;
   private JButton btn_mesDef;
   private JPanel bp_Database;
   private JTextField tf_dbUrl;
   private JTextField tf_dbName;
   private JTextField tf_dbPass;
   private JLabel lbl_dbUrl;
   private JLabel lbl_name;
   private JLabel lbl_dbPass;
   private JTextField tf_driver;
   private JLabel lbl_driver;
   private JPanel bp_simulation;
   private JPanel bp_simulBtn;
   private JButton btn_simulSave;
   private JButton btn_simulHelp;
   private JButton btn_Cancel;
   private JPanel bp_simFixedParam;
   /**
    * Fixed simulation parameter: index 0 fixes the wavelength, 1 the angle, 2 neither. The index
    * itself is stored in simulation templates and read back by loadSimulationSettings.
    */
   private JComboBox cb_simFixedParam;
   private JLabel lbl_simFixedWl;
   private JLabel lbl_simFixedAoi;
   /**
    * Value of whichever parameter cb_simFixedParam fixes; saveSimTemplate does not require it when
    * index 2 is selected.
    */
   private JTextField tf_simFixedAoiWl;
   private JPanel bp_simParam;
   /**
    * All simulation parameters on offer, taken from the configured available parameters.
    */
   private JList lst_simParamAllList;
   /**
    * Simulation parameters chosen for the template; saveSimTemplate writes one type element per
    * entry.
    */
   private JList lst_simParamSelList;
   private JButton btn_simParamAdd;
   private JButton btn_simParamRemove;
   private JLabel lbl_simResWl;
   /**
    * Wavelength resolution, disabled for editing; loadSimulationSettings fills it and
    * saveSimTemplate writes the shown text back unchanged.
    */
   private JTextField tf_simResWl;
   private JLabel lbl_simResAoi;
   private JTextField tf_simResAoi;
   private JPanel bp_simAoiRange;
   private JTextField tf_simAoiMin;
   private JTextField tf_simAoiMax;
   private JTextField tf_simAoiStep;
   private JLabel lbl_simAoiMin;
   private JLabel lbl_simAoiMax;
   private JLabel lbl_simAoiStep;
   private JPanel bp_simWlRange;
   private JTextField tf_simWlMin;
   private JLabel lbl_simWlMin;
   private JTextField tf_simWlMax;
   private JTextField tf_simWlStep;
   private JLabel lbl_simWlMax;
   private JLabel lbl_simWlStep;
   /**
    * When checked, the simulation uses the maximum wavelength range of the filmstack, so min and
    * max wavelength are cleared, disabled and not validated.
    */
   private JCheckBox chb_simWl;
   private JPanel bp_simTemplate;
   private JButton btn_simTemCreate;
   private JButton btn_simTemSave;
   private JButton btn_simTemDelete;
   /**
    * Simulation template names: the configured names first, then names appended by newSimTemplate;
    * simTemplateListClicked and the delete handler rely on this order to tell saved rows from
    * cached ones.
    */
   private JList lst_simTemList;
   private JLabel lbl_semTemList;
   private JLabel lbl_simTemCrnt;
   /**
    * Shows, in red, the name of the simulation template last pressed in the list.
    */
   private JLabel lbl_simTemSelect;
   private JButton btn_calcSave;
   private JButton btn_calcHelp;
   /**
    * Calculation algorithm choices, filled by PropertyCalculationPanel from the available
    * algorithms of the calculation element.
    */
   private JComboBox cb_calcSelect;
   private JTextField tf_calcIter;
   private JTextField tf_calcFit;
   private JCheckBox chb_calcDisplayModel;
   private JCheckBox chb_calcDisplayInterval;
   /**
    * The ParamTypeListener currently attached to cp_paramType, kept so that
    * setParamTypeListening(false) can remove exactly that instance.
    */
   private ParamTypeListener cp_paramTypeListener;

   // constructor
   public PropertiesDialog(Frame parent, boolean modal) {
      // Construction runs in a fixed order: listener, controller, components, list contents, combo
      // items, initial enable states, then help binding; each step uses what the earlier ones
      // created.
      super(parent, modal);
      // Created before initComponents, which registers this one listener on most buttons, combo
      // boxes and check boxes.
      g_action = new GlobalAction();
      setTitle("Configuration Dialog");
      // Must exist before initComponents: DefaultPropertiesPanel, PropertyCalculationPanel and the
      // unit value panels read the properties while they are built, and populateLists reads them
      // right after.
      m_control = new PropertiesCntl();
      initComponents();
      // Needs the lists created by initComponents, and in particular the LordanoListModel that
      // initComponents sets on lst_simTemList, because it casts that model.
      populateLists();
      // Both combo boxes already carry g_action, so adding the first item, which selects it, fires
      // an action event; fixedValueSelected and specVarSelected then set the unit labels for
      // "Wavelength".
      cb_fixedValue.addItem("Wavelength");
      cb_fixedValue.addItem("Angle");
      cb_specVar.addItem("Wavelength");
      cb_specVar.addItem("Angle");
      // Runs after initComponents attached the item listener; populateParamTypes detaches it while
      // it refills the box and attaches a new one afterwards.
      populateParamTypes();
      // The variable type boxes stay locked until createSpectrum starts a new spectrum.
      setVarInputsEnabled(false);
      setSpecButtonsEnabled(false);
      // These buttons start disabled; list presses, typing a wavelength or loading a template
      // enable them later.
      btn_matTemplateSave.setEnabled(false);
      btn_addWl.setEnabled(false);
      btn_removeWl.setEnabled(false);
      btn_addSelectedWl.setEnabled(false);
      btn_removeSelectedWl.setEnabled(false);
      btn_matTemplateUpdate.setEnabled(false);

      // A missing or failing help broker is only logged; the dialog still opens, and any Help
      // button not yet bound then does nothing when pressed.
      try {
         m_hb = TFPropMgr.instance().getHelpBroker();
         // Each Help button gets its own help topic id; none of them is registered with g_action.
         m_hb.enableHelpOnButton(btn_HelpAll, "PropertiesDialog_helpAll", null);
         m_hb.enableHelpOnButton(btn_mesTemplateHelp, "PropertiesDialog_mesHelp", null);
         m_hb.enableHelpOnButton(btn_matTemplateHelp, "PropertiesDialog_matHelp", null);
         m_hb.enableHelpOnButton(btn_simulHelp, "PropertiesDialog_simHelp", null);
         m_hb.enableHelpOnButton(btn_sourceHelp, "PropertiesDialog_sourceHelp", null);
         m_hb.enableHelpOnButton(btn_calcHelp, "PropertiesDialog_calcHelp", null);
      } catch (Exception e) {
         m_cat.error("ActiveHelp", e);
      }
   }
   /**
    * Calls UtilsLeo.visibleWindowAlt on every show and hide; when it returns false for a show, the
    * dialog is centred before super.setVisible runs.
    */
   @Override
   public void setVisible(boolean b) {
      if(!UtilsLeo.visibleWindowAlt(b, this)) {
         if(b) UtilsLeo.centerDialog(this);
      }
      super.setVisible(b);
   }
  /**
   * Refills cp_paramType from the configured list of available simulation parameters and shows the
   * unit of the first entry; the constructor, createSpectrum and discardAll call it.
   */
  private void populateParamTypes() {
     // Detached first so that removeAllItems, and the DESELECTED event it causes, never reach
     // paramTypeChanged, which would offer to save the old error.
     setParamTypeListening(false);
     cp_paramType.removeAllItems();
     // Load up parameter types from configuration file
     TFProperties l_prop = m_control.getProperties();
     ConfigVariable l_cv = l_prop.getProperty(TFProperties.SIMULATION_AVAILABLE_PARAMETERS, false);
     // getValues returns the configured entries in their stored order, which becomes the order of
     // the combo box.
     String[] l_parTypes = l_cv.getValues();
     for(int i=0, imax = l_parTypes.length; i<imax; i++) {
        cp_paramType.addItem(l_parTypes[i]);
     }
     // An empty configured list makes this call throw, since index 0 does not exist in an empty
     // combo box.
     cp_paramType.setSelectedIndex(0);
     lbl_parUnit.setText(ElliDerivConstants.getMatchingUnit((String) cp_paramType.getSelectedItem()));
     // A new listener instance is attached and remembered, so the next call with false removes
     // this one.
     setParamTypeListening(true);
  }

   // Extract lists, etc
   private void populateLists() {
      final TFProperties l_prop = m_control.getProperties();

      // Measurement templates are filled by their own method, which discardTemplateChanges also
      // reuses.
      populateTemplates();

      // populate Materials Template lists
      ConfigVariable l_cv = m_control.getProperties().getProperty(TFProperties.MATERIAL_TEMPLATE_NAMES, false);
      String[] l_lista = l_cv.getValues();
      // Each list gets a fresh LordanoListModel before addFreshArray. The casts that follow depend
      // on the model being of that type.
      lst_matTemplates.setModel(new LordanoListModel());
      ((LordanoListModel)lst_matTemplates.getModel()).addFreshArray(l_lista);
      // Available wavelengths come from the configuration on every call, so entries typed only
      // into the dialog disappear on reload unless updateMaterialTemplate has copied them into the
      // document.
      l_cv = l_prop.getProperty(TFProperties.MATERIAL_AVAILABLE_WAVELENGTHS, false);
      String[] l_listb = l_cv.getValues();
      lst_wlAvailable.setModel(new LordanoListModel());
      ((LordanoListModel)lst_wlAvailable.getModel()).addFreshArray(l_listb);
      // Both wavelength lists start empty; loadMaterialTemplate fills them when a template is
      // chosen.
      lst_wInTemplate.setModel(new LordanoListModel());
      lst_wlSelected.setModel(new LordanoListModel());
      // populate Source Panel
      l_cv = l_prop.getProperty(TFProperties.PRELOAD_SOURCE, false);
      // Any preload source other than exactly "material" selects the Filmstack button.
      if(l_cv.getValue().equals("material")) rb_substrate.setSelected(true);
      else rb_filmstack.setSelected(true);
      l_cv = l_prop.getProperty(TFProperties.PRELOAD_NAME, false);
      tf_preload.setText(l_cv.getValue());
      // With a repository URL set, the field shows URL, separator and file name; for example "mat"
      // and "m.db" give "mat/m.db" with a Unix separator, and saveSources splits this back at the
      // last separator.
      l_cv = l_prop.getProperty(TFProperties.MATERIAL_SOURCE_URL, false);
      if(!l_cv.getValue().equals("")) {
         tf_matSource.setText(l_cv.getValue() + File.separator + l_prop.getProperty(TFProperties.MATERIAL_SOURCE, false).getValue());
         rb_matRepository.setSelected(true);
      }
      else {
         // Without a URL the field shows only the configured source name.
         tf_matSource.setText(l_prop.getProperty(TFProperties.MATERIAL_SOURCE, false).getValue());
         rb_matRepository.setSelected(false);
      }
      l_cv = l_prop.getProperty(TFProperties.FILMSTACK_SOURCE_URL, false);
      if(!l_cv.getValue().equals("")) {
         // Same composition as the materials source, using the filmstack URL and file name.
         tf_flmSource.setText(l_cv.getValue() + File.separator + l_prop.getProperty(TFProperties.FILMSTACK_SOURCE, false).getValue());
         rb_flmRepository.setSelected(true);
      }
      else {
         tf_flmSource.setText(l_prop.getProperty(TFProperties.FILMSTACK_SOURCE, false).getValue());
         rb_flmRepository.setSelected(false);
      }
      l_cv = l_prop.getProperty(TFProperties.MEASUREMENT_SOURCE, false);
      // An empty measurement source means files from a directory, so the directory URL is shown
      // and File Directory selected; otherwise the field keeps its earlier text.
      if(l_cv.getValue().equals("")) {
         tf_mesSource.setText(l_prop.getProperty(TFProperties.MEASUREMENT_SOURCE_URL, false).getValue());
         rb_mesDir.setSelected(true);
      }
      // Paths change only through Browse and Set Default, and the database choices and fields are
      // locked, so all of these controls are disabled.
      tf_preload.setEnabled(false);
      tf_matSource.setEnabled(false);
      tf_flmSource.setEnabled(false);
      tf_mesSource.setEnabled(false);
      tf_driver.setEnabled(false);
      tf_dbUrl.setEnabled(false);
      tf_dbName.setEnabled(false);
      tf_dbPass.setEnabled(false);
      rb_matDB.setEnabled(false);
      rb_flmDB.setEnabled(false);
      rb_mesDB.setEnabled(false);
      // populate Simulation Panel Templates
      l_cv = l_prop.getProperty(TFProperties.SIMULATION_TEMPLATE_NAMES,false);
      // Simulation template names; lst_simTemList already has the LordanoListModel set in
      // initComponents, which the cast on the next line needs.
      l_lista = l_cv.getValues();
      ((LordanoListModel)lst_simTemList.getModel()).addFreshArray(l_lista);
      // Both simulation parameter lists get fresh models; loadSimulationSettings fills the
      // selected list later.
      lst_simParamSelList.setModel(new LordanoListModel());
      lst_simParamAllList.setModel(new LordanoListModel());
      l_cv = l_prop.getProperty(TFProperties.SIMULATION_AVAILABLE_PARAMETERS, false);
      l_lista = l_cv.getValues();
      ((LordanoListModel)lst_simParamAllList.getModel()).addFreshArray(l_lista);
      // Add and Remove wait for a press on their list, and the two save buttons wait for a
      // template to be chosen or stored.
      btn_simParamAdd.setEnabled(false);
      btn_simParamRemove.setEnabled(false);
      btn_simTemSave.setEnabled(false);
      btn_simulSave.setEnabled(false);
   }
   /**
    * Populates measurement template list called from populateLists
    *
    */
   private void populateTemplates() {
      final TFProperties l_prop = m_control.getProperties();
      // Names come only from the measurement templates of the configuration document; templates
      // that exist only in cache 10 are not listed after this runs.
      final ConfigVariable l_cv = l_prop.getProperty(TFProperties.MES_SPECTRUM_TEMPLATE_NAMES,false);
      final String[] l_list = l_cv.getValues();
      // A fresh model replaces the old one, so names added during this session are dropped from
      // the list.
      lst_templates.setModel(new LordanoListModel());
      // populate Measurement Template lists
      ((LordanoListModel)lst_templates.getModel()).addFreshArray(l_list);
      // Save stays off until a spectrum has been added to the cache.
      btn_mesTemplateSave.setEnabled(false);
      // The spectra list is emptied by giving it a new model, since no template is selected after
      // a refill.
      lst_specs.setModel(new LordanoListModel());
   }
   /**
    * Disables the add, remove and update spec buttons of the measurement template;
    * the flag is not used
    *
    * @param t_flag boolean
    */
   private void setSpecButtonsEnabled(boolean t_flag) {
      btn_addSpec.setEnabled(false);
      btn_removeSpec.setEnabled(false);
      btn_updateSpec.setEnabled(false);
   }
   /**
    * Enables or disables the fixed value and variable combo boxes
    *
    * @param t_flag boolean
    */
   private void setVarInputsEnabled(boolean t_flag) {
      cb_fixedValue.setEnabled(t_flag);
      cb_specVar.setEnabled(t_flag);
   }

   /**
    * Clears the five text fields used to specify a measurement
    *
    */
   private void clearSpecFields() {
      tf_fixedValue.setText("");
      tf_minValue.setText("");
      tf_maxValue.setText("");
      tf_numPoints.setText("");
      tf_error.setText("");
   }



    /**
     * Creates every control and lays out the tabs with GridBagLayout in this order: Measurement
     * Templates, Material Template, Sources, Directories, Precision, Defaults, Simulation,
     * Calculation, and Measurement Configuration only for operation type 0. Many controls are
     * created up front so the inner panels built later can reach them.
     */
    private void initComponents()
    {
        // Button groups are created first; each radio button is added to its group when its tab is
        // laid out.
        bg_wlRange = new ButtonGroup();
        bg_preload = new ButtonGroup();
        bg_matSource = new ButtonGroup();
        bg_flmSource = new ButtonGroup();
        bg_mesSource = new ButtonGroup();
        bp_meas = new JPanel();
        bp_specParam = new JPanel();
        cb_fixedValue = new JComboBox();
        tf_fixedValue = new JTextField();
        lbl_fixedValue = new JLabel();
        bp_specVar = new JPanel();
        cb_specVar = new JComboBox();
        lbl_varName = new JLabel();
        tf_minValue = new JTextField();
        tf_maxValue = new JTextField();
        lbl_varUnit = new JLabel();
        lbl_minValue = new JLabel();
        lbl_maxValue = new JLabel();
        tf_numPoints = new JTextField();
        lbl_numPts = new JLabel();
        bp_error = new JPanel();
        cp_paramType = new JComboBox();
        lbl_paramType = new JLabel();
        tf_error = new JTextField();
        lbl_parUnit = new JLabel();
        lbl_error = new JLabel();
        bp_specBtns = new JPanel();
        btn_addSpec = new JButton();
        btn_updateSpec = new JButton();
        btn_removeSpec = new JButton();
        bp_template = new JPanel();
        bp_create = new JPanel();
        lbl_templateName = new JLabel();
        tf_templateName = new JTextField();
        btn_create = new JButton();
        lst_specs = new JList();
        lbl_specs = new JLabel();
        lst_templates = new JList();
        lbl_templates = new JLabel();
        bp_templateBtn = new JPanel();
        btn_mesTemplateSave = new JButton();
        btn_mesTemplateCancel = new JButton();
        btn_mesTemplateHelp = new JButton();
        bp_specCreate = new JPanel();
        btn_specCreate = new JButton();
        tf_specCreate = new JTextField();
        lbl_specCreate = new JLabel();
        // The popup and its Delete item are built here; the item reports to g_action, which calls
        // removeTemplate.
        pm_template = new JPopupMenu();
        mi_template = new JMenuItem("Delete");
        mi_template.setBackground(button_clr);
        mi_template.setFont(button_fnt);
        mi_template.setPreferredSize(new Dimension(120, 27));
        mi_template.addActionListener(g_action);
        pm_template.add(mi_template);
        bp_matTemplates = new JPanel();
        bp_templatesTop = new JPanel();
        bp_templatesBtn = new JPanel();
        btn_matTemplateSave = new JButton();
        btn_matTemplateCancel = new JButton();
        btn_matTemplateHelp = new JButton();
        lst_matTemplates = new JList();
        lbl_matTemplates = new JLabel();
        lst_wInTemplate = new JList();
        lbl_wInTemplate = new JLabel();
        bp_createWlTemplate = new JPanel();
        lbl_wlTemplateName = new JLabel();
        tf_wlTemplateName = new JTextField();
        btn_createWlTemplate = new JButton();
        bp_wlInTemplate = new JPanel();
        bp_wlRb = new JPanel();
        rb_fixedWl = new JRadioButton();
        rb_wlRange = new JRadioButton();
        bp_wlFixed = new JPanel();
        tf_wlAdd = new JTextField();
        lbl_wlAdd_unit = new JLabel();
        lbl_wlAdd = new JLabel();
        lst_wlAvailable = new JList<Object>();
        btn_addWl = new JButton();
        btn_removeWl = new JButton();
        lbl_wlAvailable = new JLabel();
        lbl_wlSelected = new JLabel();
        lst_wlSelected = new JList();
        btn_addSelectedWl = new JButton();
        btn_removeSelectedWl = new JButton();
        bp_wlRange = new JPanel();
        tf_wlRange_min = new JTextField();
        tf_wlRange_max = new JTextField();
        tf_wlRange_step = new JTextField();
        lbl_wlRange_unit = new JLabel();
        lbl_or = new JLabel();
        chb_allWavelengths = new JCheckBox();
        lbl_wlRange_min = new JLabel();
        lbl_wlRange_max = new JLabel();
        lbl_wlRange_step = new JLabel();
        bp_wlButton = new JPanel();
        btn_matTemplateUpdate = new JButton();
        bp_source = new JPanel();
        bp_sourceBtn = new JPanel();
        btn_sourceSave = new JButton();
        btn_sourceHelp = new JButton();
        bp_preload = new JPanel();
        bp_preloadRb = new JPanel();
        rb_substrate = new JRadioButton();
        rb_filmstack = new JRadioButton();
        lbl_preload = new JLabel();
        tf_preload = new JTextField();
        btn_preload = new JButton();
        btn_preloadDef = new JButton();
        bp_matSource = new JPanel();
        bp_matDB = new JPanel();
        rb_matRepository = new JRadioButton();
        rb_matDB = new JRadioButton();
        lbl_matSource = new JLabel();
        tf_matSource = new JTextField();
        btn_matSource = new JButton();
        btn_matDef = new JButton();
        bp_flmSource = new JPanel();
        bp_flmDB = new JPanel();
        rb_flmRepository = new JRadioButton();
        rb_flmDB = new JRadioButton();
        lbl_flmSource = new JLabel();
        tf_flmSource = new JTextField();
        btn_flmSource = new JButton();
        btn_flmDefault = new JButton();
        bp_mesSource = new JPanel();
        lbl_mesSource = new JLabel();
        tf_mesSource = new JTextField();
        btn_mesSource = new JButton();
        bp_mesDB = new JPanel();
        rb_mesDir = new JRadioButton();
        rb_mesDB = new JRadioButton();
        btn_mesDef = new JButton();
        bp_Database = new JPanel();
        tf_dbUrl = new JTextField();
        tf_dbName = new JTextField();
        tf_dbPass = new JTextField();
        lbl_dbUrl = new JLabel();
        lbl_name = new JLabel();
        lbl_dbPass = new JLabel();
        tf_driver = new JTextField();
        lbl_driver = new JLabel();
        //////////Simulation
        bp_simulation = new JPanel();
        bp_simulBtn = new JPanel();
        btn_simulSave = new JButton();//save
        btn_simulHelp = new JButton();

        btn_Cancel = new JButton();
        bp_simFixedParam = new JPanel();
        cb_simFixedParam = new JComboBox();
        lbl_simFixedWl = new JLabel();
        lbl_simFixedAoi = new JLabel();
        tf_simFixedAoiWl = new JTextField();
        bp_simAoiRange = new JPanel();
        tf_simAoiMin = new JTextField();
        tf_simAoiMax = new JTextField();
        tf_simAoiStep = new JTextField();
        lbl_simAoiMin = new JLabel();
        lbl_simAoiMax = new JLabel();
        lbl_simAoiStep = new JLabel();
        lbl_simResAoi = new JLabel();
        tf_simResAoi = new JTextField();
        bp_simWlRange = new JPanel();
        bp_simParam = new JPanel();
        lst_simParamAllList = new JList();
        lst_simParamSelList = new JList();
        btn_simParamAdd = new JButton();
        btn_simParamRemove = new JButton();
        tf_simWlMin = new JTextField();
        lbl_simWlMin = new JLabel();
        tf_simWlMax = new JTextField();
        tf_simWlStep = new JTextField();
        lbl_simWlMax = new JLabel();
        lbl_simWlStep = new JLabel();
        lbl_simResWl = new JLabel();
        tf_simResWl = new JTextField();
        chb_simWl = new JCheckBox();
        bp_simTemplate = new JPanel();
        btn_simTemCreate = new JButton();
        btn_simTemSave = new JButton();
        btn_simTemDelete = new JButton();
        lst_simTemList = new JList();
        lbl_semTemList = new JLabel();
        lbl_simTemCrnt = new JLabel();
        lbl_simTemSelect = new JLabel();
        /////////Calc
        btn_calcSave = new JButton();
        btn_calcHelp = new JButton();
        cb_calcSelect = new JComboBox();
        tf_calcIter = new JTextField();
        tf_calcFit = new JTextField();
        chb_calcDisplayModel = new JCheckBox();
        chb_calcDisplayInterval = new JCheckBox();
        m_unitsPanel = new PropertiesUnitsPanel();
        // Closing the window from the title bar hides and disposes the dialog without saving
        // anything, like the Close button.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                PropertiesDialog.closeDialog(PropertiesDialog.this, event);
            }
        });
        // Root panel: tp_main at column 1 spanning three columns, and the ButtonPanel at column 0.
        bp_main = new JPanel();
        GridBagLayout conManager = new GridBagLayout();
        bp_main.setLayout(conManager);
        bp_main.setBorder(Constants.getBorder(2, ""));
        tp_main = new JTabbedPane();
        // Arguments are gridx 1, gridy 0, width 3, height 1, no weights, anchor 10
        // (GridBagConstraints.CENTER), fill 0 (NONE), 5-pixel insets and no padding; most
        // constraint objects in this method start the same way.
        GridBagConstraints c_init = new GridBagConstraints(1, 0, 3, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        // Fill 1 is GridBagConstraints.BOTH; the same constraint object is then reused for the
        // button panel with only gridx and gridwidth changed.
        c_init.fill = 1;
        conManager.setConstraints(tp_main, c_init);
        bp_main.add(tp_main);
        // ButtonPanel assigns btn_SaveAll, btn_CancelAll, btn_CloseAll and btn_HelpAll, so the
        // constructor can bind help to btn_HelpAll once this method returns.
        ButtonPanel toolbarPanel = new ButtonPanel();
        c_init.gridx = 0;
        c_init.gridwidth = 1;
        conManager.setConstraints(toolbarPanel, c_init);
        bp_main.add(toolbarPanel);
        //////////////////Measurement Tab
        GridBagLayout y_init = new GridBagLayout();
        bp_meas.setLayout(y_init);
        bp_meas.setBorder(LineBorder.createGrayLineBorder());
        GridBagLayout y_init1 = new GridBagLayout();
        bp_specParam.setLayout(y_init1);
        // TitledBorder arguments 0 and 2 are the default justification and the TOP position; font
        // style 0 is Font.PLAIN.
        bp_specParam.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Spectrum Parameters", 0, 2, new Font("Dialog", 0, 11), Color.black));//Spectrum Parameters

        // Built only after cb_fixedValue and tf_fixedValue exist, because its constructor places
        // them; it also creates lbl_fixedUnit.
        bp_fixedVar = new FixedVarPanel();
        bp_fixedVar.setPreferredSize(new Dimension(250, 160));
        GridBagConstraints c_init1 = new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        y_init1.setConstraints(bp_fixedVar, c_init1);
        bp_specParam.add(bp_fixedVar);

        //add/remove spec button
        GridBagLayout specListBtLayout = new GridBagLayout();
        // Add, Update and Remove Spec are stacked in one column of this panel.
        bp_specBtns.setLayout(specListBtLayout);
        bp_specBtns.setBorder(LineBorder.createGrayLineBorder());
        // Add Spec calls addSpectrum, which validates and stores the spectrum begun by
        // createSpectrum.
        btn_addSpec.setText("Add Spec");//Add Spec
        btn_addSpec.addActionListener(g_action);
        btn_addSpec.setBackground(button_clr);
        btn_addSpec.setFont(button_fnt);
        btn_addSpec.setIcon(Handler.instance().getImage("2up.gif"));
        btn_addSpec.setPreferredSize(new Dimension(130, 27));
        btn_addSpec.setMinimumSize(new Dimension(130, 27));
        btn_addSpec.setMaximumSize(new Dimension(130, 27));
        // Insets are top, left, bottom, right; only the first and last button of the stack get the
        // larger outer margins.
        GridBagConstraints specListBtConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(15, 20, 5, 20), 0, 0);
        specListBtLayout.setConstraints(btn_addSpec, specListBtConstrains);
        bp_specBtns.add(btn_addSpec);

        // Update Spec calls updateSpectrum, which replaces the selected spectrum with the current
        // field values.
        btn_updateSpec.setText("Update Spec");
        btn_updateSpec.addActionListener(g_action);
        btn_updateSpec.setBackground(button_clr);
        btn_updateSpec.setFont(button_fnt);
        // Text position 4 is SwingConstants.RIGHT, so the text follows the icon.
        btn_updateSpec.setHorizontalTextPosition(4);
        btn_updateSpec.setIcon(Handler.instance().getImage("2right.gif"));
        btn_updateSpec.setPreferredSize(new Dimension(130, 27));
        btn_updateSpec.setMinimumSize(new Dimension(130, 27));
        specListBtConstrains.gridy = 1;
        specListBtConstrains.insets = new Insets(5, 20, 5, 20);
        specListBtLayout.setConstraints(btn_updateSpec, specListBtConstrains);
        bp_specBtns.add(btn_updateSpec);

        // Remove Spec calls resetSpectrumPressed, which removes the selected spectrum from the
        // cache and the document.
        btn_removeSpec.setText("Remove Spec");
        btn_removeSpec.addActionListener(g_action);
        btn_removeSpec.setBackground(button_clr);
        btn_removeSpec.setFont(button_fnt);
        btn_removeSpec.setIcon(Handler.instance().getImage("2left.gif"));
        btn_removeSpec.setPreferredSize(new Dimension(130, 27));
        btn_removeSpec.setMinimumSize(new Dimension(130, 27));
        specListBtConstrains.gridy = 2;
        specListBtConstrains.insets = new Insets(5, 20, 20, 20);
        specListBtLayout.setConstraints(btn_removeSpec, specListBtConstrains);
        bp_specBtns.add(btn_removeSpec);

        bp_specBtns.setPreferredSize(new Dimension(160, 180));
        c_init1.gridx = 0;
        c_init1.gridy = 0;
        c_init1.anchor = 10;
        c_init1.insets = new Insets(5, 5, 5, 5);
        y_init1.setConstraints(bp_specBtns, c_init1);
        bp_specParam.add(bp_specBtns);

        GridBagLayout specCreateLt = new GridBagLayout();
        bp_specCreate.setLayout(specCreateLt);
        bp_specCreate.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "New Spectrum", 0, 2, new Font("Dialog", 0, 11), Color.black));
        bp_specCreate.setPreferredSize(new Dimension(160, 180));
        lbl_specCreate.setText("Spectrum Name");
        lbl_specCreate.setForeground(Color.black);
        // Alignment 0 is SwingConstants.CENTER.
        lbl_specCreate.setHorizontalAlignment(0);
        lbl_specCreate.setPreferredSize(new Dimension(140, 17));
        GridBagConstraints specCreateCon = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(20, 10, 5, 10), 0, 0);
        specCreateLt.setConstraints(lbl_specCreate, specCreateCon);
        bp_specCreate.add(lbl_specCreate);

        tf_specCreate.setPreferredSize(new Dimension(120, 21));
        tf_specCreate.setMinimumSize(new Dimension(120, 21));
        specCreateCon.gridy = 1;
        // Anchor 11 is GridBagConstraints.NORTH.
        specCreateCon.anchor = 11;
        specCreateCon.insets = new Insets(0, 10, 5, 10);
        specCreateLt.setConstraints(tf_specCreate, specCreateCon);
        bp_specCreate.add(tf_specCreate);

        // Create starts a new spectrum, named by tf_specCreate, in the selected template.
        btn_specCreate.setText("Create");
        btn_specCreate.addActionListener(g_action);
        btn_specCreate.setPreferredSize(new Dimension(120, 27));
        btn_specCreate.setMinimumSize(new Dimension(120, 27));
        btn_specCreate.setBackground(button_clr);
        btn_specCreate.setFont(button_fnt);
        btn_specCreate.setIcon(Handler.instance().getImage("new3.gif"));
        specCreateCon.insets = new Insets(5, 10, 20, 10);
        specCreateCon.gridy = 2;
        specCreateLt.setConstraints(btn_specCreate, specCreateCon);
        bp_specCreate.add(btn_specCreate);
        c_init1.gridx = 0;
        c_init1.gridy = 1;
        c_init1.anchor = 10;
        c_init1.insets = new Insets(5, 5, 5, 5);
        y_init1.setConstraints(bp_specCreate, c_init1);
        bp_specParam.add(bp_specCreate);


        GridBagLayout specVariLayout = new GridBagLayout();
        bp_specVar.setLayout(specVariLayout);
        bp_specVar.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Spectrum Variable", 0, 0, new Font("Dialog", 0, 11), Color.black));//Spectrum Variable
        GridBagConstraints specVariCon = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        lbl_varName.setText("Variable Type");//Variable Type
        lbl_varName.setForeground(Color.black);
        lbl_varName.setHorizontalAlignment(0);
        lbl_varName.setPreferredSize(new Dimension(110, 17));
        specVariLayout.setConstraints(lbl_varName, specVariCon);
        bp_specVar.add(lbl_varName);
        // Choosing a variable type updates lbl_varUnit through specVarSelected.
        cb_specVar.addActionListener(g_action);
        cb_specVar.setPreferredSize(new Dimension(140, 26));
        specVariCon.gridy = 1;
        specVariLayout.setConstraints(cb_specVar, specVariCon);
        bp_specVar.add(cb_specVar);

        lbl_minValue.setText("Min. Value");
        lbl_minValue.setForeground(Color.black);
        lbl_minValue.setHorizontalAlignment(0);
        lbl_minValue.setPreferredSize(new Dimension(80, 17));
        specVariCon.gridy = 0;
        specVariCon.gridx = 1;
        specVariLayout.setConstraints(lbl_minValue, specVariCon);
        bp_specVar.add(lbl_minValue);
        // The min value field reports to g_action, but GlobalAction takes no action for it.
        tf_minValue.addActionListener(g_action);
        tf_minValue.setPreferredSize(new Dimension(140, 26));
        tf_minValue.setMinimumSize(new Dimension(140, 26));
        specVariCon.gridy = 1;
        specVariCon.gridx = 1;
        specVariLayout.setConstraints(tf_minValue, specVariCon);
        bp_specVar.add(tf_minValue);

        lbl_maxValue.setText("Max. Value");
        lbl_maxValue.setForeground(Color.black);
        lbl_maxValue.setPreferredSize(new Dimension(80, 17));
        specVariCon.gridy = 0;
        specVariCon.gridx = 2;
        specVariLayout.setConstraints(lbl_maxValue, specVariCon);
        bp_specVar.add(lbl_maxValue);
        tf_maxValue.setPreferredSize(new Dimension(80, 26));
        tf_maxValue.setMinimumSize(new Dimension(80, 26));
        specVariCon.gridy = 1;
        specVariCon.gridx = 2;
        specVariLayout.setConstraints(tf_maxValue, specVariCon);
        bp_specVar.add(tf_maxValue);

        // Placeholder text until specVarSelected or a loaded spectrum sets the real unit.
        lbl_varUnit.setText("unit");
        lbl_varUnit.setForeground(Color.black);
        lbl_varUnit.setPreferredSize(new Dimension(40, 17));
        specVariCon.gridy = 1;
        specVariCon.gridx = 3;
        specVariLayout.setConstraints(lbl_varUnit, specVariCon);
        bp_specVar.add(lbl_varUnit);

        // The number of points only has to parse as a number in validateSpecVarInput.
        lbl_numPts.setText("Num. Points");
        lbl_numPts.setForeground(Color.black);
        lbl_numPts.setHorizontalAlignment(0);
        lbl_numPts.setPreferredSize(new Dimension(80, 17));
        specVariCon.gridy = 2;
        specVariCon.gridx = 1;
        specVariLayout.setConstraints(lbl_numPts, specVariCon);
        bp_specVar.add(lbl_numPts);
        tf_numPoints.setPreferredSize(new Dimension(80, 26));
        tf_numPoints.setMinimumSize(new Dimension(80, 26));
        specVariCon.gridy = 3;
        specVariCon.gridx = 1;
        specVariLayout.setConstraints(tf_numPoints, specVariCon);
        bp_specVar.add(tf_numPoints);

        bp_specVar.setPreferredSize(new Dimension(480, 140));
        c_init1.gridx = 1;
        c_init1.gridy = 0;
        c_init1.gridwidth = 2;
        y_init1.setConstraints(bp_specVar, c_init1);
        bp_specParam.add(bp_specVar);

        GridBagLayout y_init3 = new GridBagLayout();
        bp_error.setLayout(y_init3);
        // Measured parameter block: type, average repeatability (the measurement error) and its
        // unit.
        bp_error.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Measured Parameter", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_paramType.setText("Parameter Type");//parameters type
        lbl_paramType.setForeground(Color.black);
        lbl_paramType.setHorizontalAlignment(0);
        lbl_paramType.setPreferredSize(new Dimension(120, 17));
        GridBagConstraints c_init3 = new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        y_init3.setConstraints(lbl_paramType, c_init3);
        bp_error.add(lbl_paramType);
        // The item listener is attached before any item exists; populateParamTypes later removes
        // this instance and attaches a new one.
        setParamTypeListening(true);
        // Every selection also reaches g_action, which calls paramTypeSelected to show the stored
        // error of the chosen parameter.
        cp_paramType.addActionListener(g_action);
        cp_paramType.setPreferredSize(new Dimension(130, 26));
        cp_paramType.setMinimumSize(new Dimension(130, 26));
        c_init3.gridy = 1;
        c_init3.insets = new Insets(5, 20, 5, 20);
        y_init3.setConstraints(cp_paramType, c_init3);
        bp_error.add(cp_paramType);
        // Its field becomes the error child of the last parameter element written by
        // addSpectrumToTemplate.
        lbl_error.setText("Avg. Repeatability");
        lbl_error.setForeground(Color.black);
        lbl_error.setHorizontalAlignment(0);
        lbl_error.setPreferredSize(new Dimension(130, 17));
        c_init3.gridy = 2;
        c_init3.gridwidth = 1;
        c_init3.insets = new Insets(5, 20, 5, 20);
        y_init3.setConstraints(lbl_error, c_init3);
        bp_error.add(lbl_error);
        tf_error.setPreferredSize(new Dimension(90, 21));
        tf_error.setMinimumSize(new Dimension(90, 21));
        c_init3.gridy = 3;
        c_init3.gridwidth = 1;
        c_init3.insets = new Insets(5, 20, 10, 5);
        y_init3.setConstraints(tf_error, c_init3);
        bp_error.add(tf_error);
        lbl_parUnit.setText("unit");//unit
        lbl_parUnit.setForeground(Color.black);
        lbl_parUnit.setPreferredSize(new Dimension(30, 17));
        c_init3.gridy = 3;
        c_init3.gridwidth = 1;
        c_init3.gridx = 1;
        c_init3.insets = new Insets(5, 5, 10, 20);
        y_init3.setConstraints(lbl_parUnit, c_init3);
        bp_error.add(lbl_parUnit);
        bp_error.setPreferredSize(new Dimension(230, 160));
        c_init1.gridx = 2;
        c_init1.gridy = 1;
        c_init1.gridwidth = 1;
        // Anchor 13 is GridBagConstraints.EAST; it is set back to CENTER right after this panel is
        // placed.
        c_init1.anchor = 13;
        y_init1.setConstraints(bp_error, c_init1);
        bp_specParam.add(bp_error);
        c_init1.anchor = 10;
        bp_specParam.setPreferredSize(new Dimension(710, 340));
        GridBagConstraints c_init2 = new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        y_init.setConstraints(bp_specParam, c_init2);
        bp_meas.add(bp_specParam);

        GridBagLayout measLListLayout = new GridBagLayout();
        bp_template.setLayout(measLListLayout);
        // Template area: buttons, template list, spectra list and the New Template box side by
        // side.
        bp_template.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Templates", 0, 2, new Font("Dialog", 0, 11), Color.black));// Template

        /*File template's button*/
        GridBagLayout temBtLayout = new GridBagLayout();
        bp_templateBtn.setLayout(temBtLayout);
        bp_templateBtn.setBorder(LineBorder.createGrayLineBorder());
        // Save moves cached measurement templates into the configuration document through
        // storeTemplateCache.
        btn_mesTemplateSave.setText("Save");
        btn_mesTemplateSave.addActionListener(g_action);
        btn_mesTemplateSave.setBackground(button_clr);
        btn_mesTemplateSave.setFont(button_fnt);
        btn_mesTemplateSave.setIcon(Handler.instance().getImage("cache.gif"));
        btn_mesTemplateSave.setPreferredSize(new Dimension(120, 27));
        btn_mesTemplateSave.setMinimumSize(new Dimension(120, 27));
        btn_mesTemplateSave.setMaximumSize(new Dimension(120, 27));
        GridBagConstraints temBtConstrain = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 20, 5, 20), 0, 0);
        temBtLayout.setConstraints(btn_mesTemplateSave, temBtConstrain);
        bp_templateBtn.add(btn_mesTemplateSave);

        // Cancel discards cached measurement templates after confirmation.
        btn_mesTemplateCancel.setText("Cancel");
        btn_mesTemplateCancel.addActionListener(g_action);
        btn_mesTemplateCancel.setBackground(button_clr);
        btn_mesTemplateCancel.setFont(button_fnt);
        btn_mesTemplateCancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_mesTemplateCancel.setPreferredSize(new Dimension(120, 27));
        btn_mesTemplateCancel.setMinimumSize(new Dimension(120, 27));
        btn_mesTemplateCancel.setMaximumSize(new Dimension(120, 27));
        temBtConstrain.gridy = 1;
        temBtConstrain.insets = new Insets(5, 20, 5, 20);
        temBtLayout.setConstraints(btn_mesTemplateCancel, temBtConstrain);
        bp_templateBtn.add(btn_mesTemplateCancel);

        // No action listener here; the help broker bound in the constructor handles the press.
        btn_mesTemplateHelp.setText("Help");
        btn_mesTemplateHelp.setBackground(button_clr);
        btn_mesTemplateHelp.setFont(button_fnt);
        btn_mesTemplateHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_mesTemplateHelp.setPreferredSize(new Dimension(120, 27));
        btn_mesTemplateHelp.setMinimumSize(new Dimension(120, 27));
        btn_mesTemplateHelp.setMaximumSize(new Dimension(120, 27));
        temBtConstrain.gridy = 2;
        temBtConstrain.insets = new Insets(5, 20, 10, 20);
        temBtLayout.setConstraints(btn_mesTemplateHelp, temBtConstrain);
        bp_templateBtn.add(btn_mesTemplateHelp);
        bp_templateBtn.setPreferredSize(new Dimension(150, 160));
        bp_templateBtn.setMinimumSize(new Dimension(150, 140));

        GridBagConstraints c_init4 = new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        measLListLayout.setConstraints(bp_templateBtn, c_init4);
        bp_template.add(bp_templateBtn);
        lbl_templates.setText("Measurement Templates");
        lbl_templates.setForeground(Color.black);
        lbl_templates.setHorizontalAlignment(0);
        lbl_templates.setHorizontalTextPosition(0);
        lbl_templates.setPreferredSize(new Dimension(150, 30));
        c_init4.gridx = 1;
        c_init4.gridy = 0;
        measLListLayout.setConstraints(lbl_templates, c_init4);
        bp_template.add(lbl_templates);

        lst_templates.setBorder(new LineBorder(Color.black));
        // A press on a template shows its spectra, or with the right button opens the Delete
        // popup, both through onTemplateClicked.
        lst_templates.addMouseListener(new MouseAdapter() {

            public final void mousePressed(MouseEvent event) {

                PropertiesDialog.this.onTemplateClicked(event);
            }

            public final void mouseReleased(MouseEvent mouseevent) {
                pm_template.setVisible(false);
            }

        });


        JScrollPane templates_sp = new JScrollPane();
        // Policy 20 shows the vertical scroll bar as needed and 30 the horizontal one as needed.
        templates_sp.setVerticalScrollBarPolicy(20);
        templates_sp.setHorizontalScrollBarPolicy(30);
        templates_sp.setPreferredSize(new Dimension(140, 160));
        templates_sp.setMinimumSize(new Dimension(140, 140));
        templates_sp.setMaximumSize(new Dimension(140, 160));
        templates_sp.setViewportView(lst_templates);
        c_init4.gridx = 1;
        c_init4.gridy = 1;
        measLListLayout.setConstraints(templates_sp, c_init4);
        bp_template.add(templates_sp);

        lbl_specs.setText("Spectra in Template");//Spectra selected for Template
        lbl_specs.setForeground(Color.black);
        lbl_specs.setPreferredSize(new Dimension(130, 30));
        c_init4.gridx = 2;
        c_init4.gridy = 0;
        measLListLayout.setConstraints(lbl_specs, c_init4);
        bp_template.add(lbl_specs);

        // A press on a spectrum shows its values in the editor through specsListClicked.
        lst_specs.addMouseListener(new MouseAdapter() {

            public final void mousePressed(MouseEvent mouseevent) {
                PropertiesDialog.specsListClicked(PropertiesDialog.this, mouseevent);
            }

        });

        JScrollPane specs_sp = new JScrollPane();
        specs_sp.setVerticalScrollBarPolicy(20);
        specs_sp.setHorizontalScrollBarPolicy(30);
        specs_sp.setPreferredSize(new Dimension(140, 160));
        specs_sp.setMinimumSize(new Dimension(140, 140));
        specs_sp.setViewportView(lst_specs);
        specs_sp.setViewportBorder(new LineBorder(Color.black));
        c_init4.gridx = 2;
        c_init4.gridy = 1;
        measLListLayout.setConstraints(specs_sp, c_init4);
        bp_template.add(specs_sp);

        //add measurement (create button)
        GridBagLayout create_lt = new GridBagLayout();
        bp_create.setLayout(create_lt);
        bp_create.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "New Template", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_templateName.setText("Template Name");//Template Name
        lbl_templateName.setForeground(Color.black);
        lbl_templateName.setHorizontalAlignment(0);
        lbl_templateName.setPreferredSize(new Dimension(140, 17));
        GridBagConstraints create_con = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        create_lt.setConstraints(lbl_templateName, create_con);
        bp_create.add(lbl_templateName);

        tf_templateName.setPreferredSize(new Dimension(120, 21));
        tf_templateName.setMinimumSize(new Dimension(120, 21));
        create_con.gridy = 1;
        create_con.anchor = 11;
        create_lt.setConstraints(tf_templateName, create_con);
        bp_create.add(tf_templateName);
        // Create adds an empty template named by tf_templateName to cache 10.
        btn_create.setText("Create");
        btn_create.addActionListener(g_action);
        btn_create.setPreferredSize(new Dimension(120, 27));
        btn_create.setMinimumSize(new Dimension(120, 27));
        btn_create.setBackground(button_clr);
        btn_create.setFont(button_fnt);
        btn_create.setIcon(Handler.instance().getImage("new3.gif"));
        create_con.gridy = 2;
        create_lt.setConstraints(btn_create, create_con);
        bp_create.add(btn_create);
        bp_create.setPreferredSize(new Dimension(140, 160));
        bp_create.setMinimumSize(new Dimension(140, 140));
        c_init4.gridx = 3;
        c_init4.gridy = 1;
        measLListLayout.setConstraints(bp_create, c_init4);
        bp_template.add(bp_create);

        c_init2.gridy = 0;
        y_init.setConstraints(bp_template, c_init2);
        bp_template.setPreferredSize(new Dimension(700, 220));
        bp_meas.add(bp_template);

        tp_main.addTab("Measurement Templates", bp_meas);//Templates
        ///////////// material Table
        GridBagLayout matTemLayout = new GridBagLayout();
        // Material Template tab: template lists at gridy 0 and the wavelength editor at gridy 1.
        GridBagConstraints matTemConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        bp_matTemplates.setLayout(matTemLayout);
        bp_matTemplates.setBorder(new LineBorder(Color.black));

        GridBagLayout templateLayout1 = new GridBagLayout();
        bp_templatesTop.setLayout(templateLayout1);
        bp_templatesTop.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Templates", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout templateBtnLayout1 = new GridBagLayout();
        bp_templatesBtn.setLayout(templateBtnLayout1);
        bp_templatesBtn.setBorder(LineBorder.createGrayLineBorder());
        // Save copies cache 20 into the document through saveMaterialTemplates.
        btn_matTemplateSave.setText("Save");
        btn_matTemplateSave.addActionListener(g_action);
        btn_matTemplateSave.setBackground(button_clr);
        btn_matTemplateSave.setFont(button_fnt);
        btn_matTemplateSave.setIcon(Handler.instance().getImage("cache.gif"));
        btn_matTemplateSave.setPreferredSize(new Dimension(120, 27));
        btn_matTemplateSave.setMinimumSize(new Dimension(120, 27));
        GridBagConstraints templateBtnConstrains1 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 20, 5, 20), 0, 0);
        templateBtnLayout1.setConstraints(btn_matTemplateSave, templateBtnConstrains1);
        bp_templatesBtn.add(btn_matTemplateSave);

        // Cancel empties cache 20 after confirmation; templates already saved are not touched.
        btn_matTemplateCancel.setText("Cancel");
        btn_matTemplateCancel.addActionListener(g_action);
        btn_matTemplateCancel.setBackground(button_clr);
        btn_matTemplateCancel.setFont(button_fnt);
        btn_matTemplateCancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_matTemplateCancel.setPreferredSize(new Dimension(120, 27));
        btn_matTemplateCancel.setMinimumSize(new Dimension(120, 27));
        templateBtnConstrains1.gridy = 1;
        templateBtnConstrains1.insets = new Insets(5, 20, 5, 20);
        templateBtnLayout1.setConstraints(btn_matTemplateCancel, templateBtnConstrains1);
        bp_templatesBtn.add(btn_matTemplateCancel);

        btn_matTemplateHelp.setText("Help");
        btn_matTemplateHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_matTemplateHelp.setBackground(button_clr);
        btn_matTemplateHelp.setFont(button_fnt);
        btn_matTemplateHelp.setPreferredSize(new Dimension(120, 27));
        btn_matTemplateHelp.setMinimumSize(new Dimension(120, 27));
        templateBtnConstrains1.gridy = 2;
        templateBtnConstrains1.insets = new Insets(5, 20, 10, 20);
        templateBtnLayout1.setConstraints(btn_matTemplateHelp, templateBtnConstrains1);
        bp_templatesBtn.add(btn_matTemplateHelp);

        bp_templatesBtn.setPreferredSize(new Dimension(150, 160));
        bp_templatesBtn.setMinimumSize(new Dimension(150, 140));

        GridBagConstraints templateConstrains1 = new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        templateLayout1.setConstraints(bp_templatesBtn, templateConstrains1);
        bp_templatesTop.add(bp_templatesBtn);

        lbl_matTemplates.setText("Templates");
        lbl_matTemplates.setForeground(Color.black);
        lbl_matTemplates.setHorizontalAlignment(0);
        lbl_matTemplates.setPreferredSize(new Dimension(150, 30));
        templateConstrains1.gridx = 1;
        templateConstrains1.gridy = 0;
        templateLayout1.setConstraints(lbl_matTemplates, templateConstrains1);
        bp_templatesTop.add(lbl_matTemplates);

        // Pressing a template name loads it into the editor; the click handler is left empty.
        lst_matTemplates.addMouseListener(new MouseAdapter() {

            public final void mousePressed(MouseEvent mouseevent) {

                PropertiesDialog.this.loadMaterialTemplate();

            }

            public final void mouseClicked(MouseEvent mouseevent) {

            }

        });

        JScrollPane matListScroll = new JScrollPane();
        matListScroll.setVerticalScrollBarPolicy(20);
        matListScroll.setHorizontalScrollBarPolicy(30);
        matListScroll.setPreferredSize(new Dimension(140, 160));
        matListScroll.setMinimumSize(new Dimension(140, 140));
        matListScroll.setViewportView(lst_matTemplates);
        matListScroll.setViewportBorder(new LineBorder(Color.black));
        templateConstrains1.gridx = 1;
        templateConstrains1.gridy = 1;
        templateLayout1.setConstraints(matListScroll, templateConstrains1);
        bp_templatesTop.add(matListScroll);

        lbl_wInTemplate.setText("Wavelengths In Template");
        lbl_wInTemplate.setForeground(Color.black);
        templateConstrains1.gridx = 2;
        templateConstrains1.gridy = 0;
        templateLayout1.setConstraints(lbl_wInTemplate, templateConstrains1);
        bp_templatesTop.add(lbl_wInTemplate);

        // The summary list has an empty click handler, so it is for display only.
        lst_wInTemplate.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }
        });

        JScrollPane wlInTemScroll = new JScrollPane();
        wlInTemScroll.setVerticalScrollBarPolicy(20);
        wlInTemScroll.setHorizontalScrollBarPolicy(30);
        wlInTemScroll.setPreferredSize(new Dimension(140, 160));
        wlInTemScroll.setMinimumSize(new Dimension(140, 140));
        wlInTemScroll.setViewportView(lst_wInTemplate);
        wlInTemScroll.setViewportBorder(new LineBorder(Color.black));
        templateConstrains1.gridx = 2;
        templateConstrains1.gridy = 1;
        templateLayout1.setConstraints(wlInTemScroll, templateConstrains1);
        bp_templatesTop.add(wlInTemScroll);

        GridBagLayout layout_9 = new GridBagLayout();
        bp_createWlTemplate.setLayout(layout_9);
        bp_createWlTemplate.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "New Template", 0, 0, new Font("Dialog", 0, 11), Color.black));

        lbl_wlTemplateName.setText("Template Name");
        lbl_wlTemplateName.setForeground(Color.black);
        lbl_wlTemplateName.setPreferredSize(new Dimension(140, 17));
        GridBagConstraints templateConstrains9 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        layout_9.setConstraints(lbl_wlTemplateName, templateConstrains9);
        bp_createWlTemplate.add(lbl_wlTemplateName);

        tf_wlTemplateName.setPreferredSize(new Dimension(120, 21));
        tf_wlTemplateName.setMinimumSize(new Dimension(120, 21));
        templateConstrains9.gridy = 1;
        templateConstrains9.anchor = 11;
        layout_9.setConstraints(tf_wlTemplateName, templateConstrains9);
        bp_createWlTemplate.add(tf_wlTemplateName);
        // Create checks the name, starts a builder element and loads the new name into the editor.
        btn_createWlTemplate.setText("Create ");
        btn_createWlTemplate.addActionListener(g_action);
        btn_createWlTemplate.setPreferredSize(new Dimension(120, 27));
        btn_createWlTemplate.setMinimumSize(new Dimension(120, 27));
        btn_createWlTemplate.setBackground(button_clr);
        btn_createWlTemplate.setFont(button_fnt);
        btn_createWlTemplate.setIcon(Handler.instance().getImage("new3.gif"));
        templateConstrains9.gridy = 2;
        layout_9.setConstraints(btn_createWlTemplate, templateConstrains9);
        bp_createWlTemplate.add(btn_createWlTemplate);
        bp_createWlTemplate.setPreferredSize(new Dimension(140, 160));
        bp_createWlTemplate.setMinimumSize(new Dimension(140, 140));
        templateConstrains1.gridx = 3;
        templateConstrains1.gridy = 1;
        templateLayout1.setConstraints(bp_createWlTemplate, templateConstrains1);
        bp_templatesTop.add(bp_createWlTemplate);
        bp_templatesTop.setPreferredSize(new Dimension(700, 220));
        matTemConstrains.gridy = 0;
        matTemLayout.setConstraints(bp_templatesTop, matTemConstrains);
        bp_matTemplates.add(bp_templatesTop);
        ///////////////// Wavelength in Template
        GridBagLayout layout_15 = new GridBagLayout();
        GridBagConstraints BagConstrains12 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        bp_wlInTemplate.setLayout(layout_15);
        bp_wlInTemplate.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Wavelengths In Template", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout layout_21 = new GridBagLayout();
        bp_wlButton.setLayout(layout_21);
        bp_wlButton.setBorder(LineBorder.createGrayLineBorder());
        // Update Template builds the template element from the editor and puts it into cache 20.
        btn_matTemplateUpdate.setText("Update Template");
        btn_matTemplateUpdate.addActionListener(g_action);
        btn_matTemplateUpdate.setPreferredSize(new Dimension(150, 27));
        btn_matTemplateUpdate.setBackground(button_clr);
        btn_matTemplateUpdate.setFont(button_fnt);
        GridBagConstraints BagConstrains17 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 10, 10), 0, 0);
        layout_21.setConstraints(btn_matTemplateUpdate, BagConstrains17);
        bp_wlButton.add(btn_matTemplateUpdate);
        bp_wlButton.setPreferredSize(new Dimension(210, 70));

        BagConstrains12.gridx = 0;
        BagConstrains12.gridy = 0;
        // Anchor 17 is GridBagConstraints.WEST.
        BagConstrains12.anchor = 17;
        layout_15.setConstraints(bp_wlButton, BagConstrains12);
        bp_wlInTemplate.add(bp_wlButton);
        BagConstrains12.anchor = 10;
        GridBagLayout layout_16 = new GridBagLayout();
        bp_wlRb.setLayout(layout_16);
        bp_wlRb.setBorder(LineBorder.createGrayLineBorder());
        // Fixed wavelengths is the starting choice; both radio buttons reach their handlers
        // through g_action, which lock the other input group.
        rb_fixedWl.setSelected(true);
        rb_fixedWl.setText("Fixed Wavelengths");
        bg_wlRange.add(rb_fixedWl);
        rb_fixedWl.addActionListener(g_action);
        GridBagConstraints BagConstrains18 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 5, 10, 5), 0, 0);
        layout_16.setConstraints(rb_fixedWl, BagConstrains18);
        bp_wlRb.add(rb_fixedWl);
        rb_wlRange.setText("Wavelength Range");
        rb_wlRange.addActionListener(g_action);
        bg_wlRange.add(rb_wlRange);
        BagConstrains18.gridx = 1;
        BagConstrains18.insets = new Insets(10, 5, 10, 5);
        layout_16.setConstraints(rb_wlRange, BagConstrains18);
        bp_wlRb.add(rb_wlRange);
        bp_wlRb.setPreferredSize(new Dimension(300, 70));
        BagConstrains12.gridx = 1;
        BagConstrains12.gridy = 1;
        BagConstrains12.insets = new Insets(15, 5, 5, 5);
        layout_15.setConstraints(bp_wlRb, BagConstrains12);
        bp_wlInTemplate.add(bp_wlRb);
        BagConstrains12.insets = new Insets(5, 5, 5, 5);
        GridBagLayout layout_17 = new GridBagLayout();
        bp_wlFixed.setLayout(layout_17);
        bp_wlFixed.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Fixed Wavelengths", 0, 0, new Font("Dialog", 0, 11), Color.black));
        JPanel panel_18 = new JPanel();
        panel_18.setPreferredSize(new Dimension(140, 100));
        GridBagLayout layout_19 = new GridBagLayout();
        panel_18.setLayout(layout_19);
        GridBagConstraints BagConstrains19 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        GridBagConstraints BagConstrains20 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        lbl_wlAdd.setText("New Wavelength");
        lbl_wlAdd.setForeground(Color.black);
        lbl_wlAdd.setHorizontalAlignment(0);
        lbl_wlAdd.setPreferredSize(new Dimension(120, 17));
        BagConstrains19.gridx = 0;
        BagConstrains19.gridy = 0;
        BagConstrains19.gridwidth = 2;
        layout_19.setConstraints(lbl_wlAdd, BagConstrains19);
        panel_18.add(lbl_wlAdd);
        tf_wlAdd.setPreferredSize(new Dimension(120, 21));
        tf_wlAdd.setMinimumSize(new Dimension(120, 21));
        // Input method changes (composed text) enable Add through wlAddTextChanged; the caret
        // listener below covers ordinary typing.
        tf_wlAdd.addInputMethodListener(new InputMethodListener() {

            public final void inputMethodTextChanged(InputMethodEvent inputmethodevent) {

                PropertiesDialog.wlAddTextChanged(PropertiesDialog.this, inputmethodevent);
            }

            public final void caretPositionChanged(InputMethodEvent inputmethodevent) {

            }
        });
        // Every caret move calls wlAddCaretUpdate, which keeps Add enabled only while the field
        // holds text.
        tf_wlAdd.addCaretListener(new CaretListener() {

            public final void caretUpdate(CaretEvent caretevent) {

                PropertiesDialog.wlAddCaretUpdate(PropertiesDialog.this, caretevent);
            }
        });
        BagConstrains19.gridx = 0;
        BagConstrains19.gridy = 1;
        BagConstrains19.gridwidth = 2;
        layout_19.setConstraints(tf_wlAdd, BagConstrains19);
        panel_18.add(tf_wlAdd);
        lbl_wlAdd_unit.setText("nm");
        lbl_wlAdd_unit.setForeground(Color.black);
        lbl_wlAdd_unit.setPreferredSize(new Dimension(21, 21));
        BagConstrains19.gridx = 2;
        BagConstrains19.gridy = 1;
        BagConstrains19.gridwidth = 1;
        layout_19.setConstraints(lbl_wlAdd_unit, BagConstrains19);
        panel_18.add(lbl_wlAdd_unit);
        btn_addWl.addActionListener(g_action);
        btn_addWl.setPreferredSize(new Dimension(30, 27));
        btn_addWl.setMinimumSize(new Dimension(30, 27));
        btn_addWl.setBackground(button_clr);
        btn_addWl.setFont(button_fnt);
        btn_addWl.setIcon(Handler.instance().getImage("2down.gif"));
        BagConstrains19.gridx = 0;
        BagConstrains19.gridy = 2;
        BagConstrains19.gridwidth = 1;
        // The down and up arrow buttons are anchored east and west of their cells so the pair
        // meets in the middle.
        BagConstrains19.anchor = 13;
        BagConstrains19.insets = new Insets(5, 30, 5, 5);
        layout_19.setConstraints(btn_addWl, BagConstrains19);
        panel_18.add(btn_addWl);
        btn_removeWl.addActionListener(g_action);
        btn_removeWl.setPreferredSize(new Dimension(30, 27));
        btn_removeWl.setMinimumSize(new Dimension(30, 27));
        btn_removeWl.setBackground(button_clr);
        btn_removeWl.setFont(button_fnt);
        btn_removeWl.setIcon(Handler.instance().getImage("2up.gif"));
        BagConstrains19.gridx = 1;
        BagConstrains19.gridy = 2;
        BagConstrains19.gridwidth = 1;
        BagConstrains19.anchor = 17;
        BagConstrains19.insets = new Insets(5, 5, 5, 20);
        layout_19.setConstraints(btn_removeWl, BagConstrains19);
        panel_18.add(btn_removeWl);
        BagConstrains20.insets = new Insets(0, 0, 0, 0);
        layout_17.setConstraints(panel_18, BagConstrains20);
        bp_wlFixed.add(panel_18);
        JPanel panel_20 = new JPanel();
        GridBagLayout layout_20 = new GridBagLayout();
        GridBagConstraints BagConstrains21 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 0, 5, 5), 0, 0);
        panel_20.setLayout(layout_20);
        panel_20.setPreferredSize(new Dimension(400, 200));
        lbl_wlAvailable.setText("Available Wavelengths");
        lbl_wlAvailable.setForeground(Color.black);
        lbl_wlAvailable.setPreferredSize(new Dimension(130, 17));
        layout_20.setConstraints(lbl_wlAvailable, BagConstrains21);
        panel_20.add(lbl_wlAvailable);
        lst_wlAvailable.setToolTipText("Available Wl");
        // A press on an available wavelength enables both moving it into the template and removing
        // it from the available list.
        lst_wlAvailable.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }

            public final void mousePressed(MouseEvent mouseevent) {
                PropertiesDialog.wavelengthListClicked(PropertiesDialog.this, mouseevent);
            }
        });
        JScrollPane wlAvailableScroll = new JScrollPane();
        wlAvailableScroll.setVerticalScrollBarPolicy(20);
        wlAvailableScroll.setHorizontalScrollBarPolicy(30);
        wlAvailableScroll.setPreferredSize(new Dimension(100, 100));
        wlAvailableScroll.setMinimumSize(new Dimension(100, 100));
        wlAvailableScroll.setViewportView(lst_wlAvailable);
        wlAvailableScroll.setViewportBorder(new LineBorder(Color.black));
        BagConstrains21.gridx = 0;
        BagConstrains21.gridy = 1;
        BagConstrains21.gridheight = 2;
        BagConstrains21.insets = new Insets(5, 5, 5, 5);
        layout_20.setConstraints(wlAvailableScroll, BagConstrains21);
        panel_20.add(wlAvailableScroll);
        // setLabel is the older name for setText on buttons.
        btn_addSelectedWl.setLabel("Add");
        btn_addSelectedWl.addActionListener(g_action);
        btn_addSelectedWl.setPreferredSize(new Dimension(100, 27));
        btn_addSelectedWl.setMinimumSize(new Dimension(100, 27));
        btn_addSelectedWl.setBackground(button_clr);
        btn_addSelectedWl.setFont(button_fnt);
        btn_addSelectedWl.setIcon(Handler.instance().getImage("2right.gif"));
        BagConstrains21.gridx = 1;
        BagConstrains21.gridy = 1;
        BagConstrains21.gridheight = 1;
        layout_20.setConstraints(btn_addSelectedWl, BagConstrains21);
        panel_20.add(btn_addSelectedWl);
        btn_removeSelectedWl.setLabel("Remove");
        btn_removeSelectedWl.addActionListener(g_action);
        btn_removeSelectedWl.setPreferredSize(new Dimension(100, 27));
        btn_removeSelectedWl.setMinimumSize(new Dimension(100, 27));
        btn_removeSelectedWl.setBackground(button_clr);
        btn_removeSelectedWl.setFont(button_fnt);
        btn_removeSelectedWl.setIcon(Handler.instance().getImage("2left.gif"));
        BagConstrains21.gridx = 1;
        BagConstrains21.gridy = 2;
        BagConstrains21.gridheight = 1;
        BagConstrains21.insets = new Insets(5, 5, 10, 5);
        layout_20.setConstraints(btn_removeSelectedWl, BagConstrains21);
        panel_20.add(btn_removeSelectedWl);
        lbl_wlSelected.setText("Selected Wavelengths");
        lbl_wlSelected.setForeground(Color.black);
        lbl_wlSelected.setHorizontalAlignment(0);
        lbl_wlSelected.setPreferredSize(new Dimension(130, 17));
        BagConstrains21.gridx = 2;
        BagConstrains21.gridy = 0;
        BagConstrains21.gridheight = 1;
        BagConstrains21.insets = new Insets(5, 5, 5, 5);
        layout_20.setConstraints(lbl_wlSelected, BagConstrains21);
        panel_20.add(lbl_wlSelected);
        lst_wlSelected.setToolTipText("Selected Wl");
        // Unlike the other lists, this one reacts to a click rather than a press, enabling Remove.
        lst_wlSelected.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

                PropertiesDialog.selectedWavelengthListClicked(PropertiesDialog.this, mouseevent);
            }

            public final void mousePressed(MouseEvent mouseevent) {

            }
        });
        JScrollPane wlSelectedScroll = new JScrollPane();
        wlSelectedScroll.setVerticalScrollBarPolicy(20);
        wlSelectedScroll.setHorizontalScrollBarPolicy(30);
        wlSelectedScroll.setPreferredSize(new Dimension(100, 100));
        wlSelectedScroll.setMinimumSize(new Dimension(100, 100));
        wlSelectedScroll.setViewportView(lst_wlSelected);
        wlSelectedScroll.setViewportBorder(new LineBorder(Color.black));
        BagConstrains21.gridx = 2;
        BagConstrains21.gridy = 1;
        BagConstrains21.gridheight = 2;
        layout_20.setConstraints(wlSelectedScroll, BagConstrains21);
        panel_20.add(wlSelectedScroll);
        BagConstrains20.gridx = 0;
        BagConstrains20.gridy = 1;
        BagConstrains20.gridwidth = 3;
        BagConstrains20.gridheight = 2;
        BagConstrains20.insets = new Insets(0, 0, 0, 0);
        layout_17.setConstraints(panel_20, BagConstrains20);
        bp_wlFixed.add(panel_20);
        bp_wlFixed.setPreferredSize(new Dimension(400, 350));
        BagConstrains12.gridx = 0;
        BagConstrains12.gridy = 1;
        BagConstrains12.gridwidth = 1;
        BagConstrains12.gridheight = 2;
        layout_15.setConstraints(bp_wlFixed, BagConstrains12);
        bp_wlInTemplate.add(bp_wlFixed);
        GridBagLayout layout_18 = new GridBagLayout();
        bp_wlRange.setLayout(layout_18);
        // The range title is drawn in gray while the other titles are black.
        bp_wlRange.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Wavelength Range", 0, 0, new Font("Dialog", 0, 11), Color.gray));
        JPanel panel_19 = new JPanel();
        GridBagLayout layout_21x = new GridBagLayout();
        panel_19.setLayout(layout_21x);
        GridBagConstraints BagConstrains21x = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        lbl_wlRange_min.setText("Min. Wavelength");
        lbl_wlRange_min.setForeground(Color.black);
        lbl_wlRange_min.setHorizontalAlignment(0);
        lbl_wlRange_min.setPreferredSize(new Dimension(100, 17));
        layout_21x.setConstraints(lbl_wlRange_min, BagConstrains21x);
        panel_19.add(lbl_wlRange_min);
        tf_wlRange_min.setPreferredSize(new Dimension(80, 21));
        tf_wlRange_min.setMinimumSize(new Dimension(80, 21));
        BagConstrains21x.gridy = 1;
        layout_21x.setConstraints(tf_wlRange_min, BagConstrains21x);
        panel_19.add(tf_wlRange_min);
        lbl_wlRange_max.setText("Max. Wavelength");
        lbl_wlRange_max.setForeground(Color.black);
        lbl_wlRange_max.setHorizontalAlignment(0);
        lbl_wlRange_max.setPreferredSize(new Dimension(100, 17));
        BagConstrains21x.gridy = 0;
        BagConstrains21x.gridx = 2;
        layout_21x.setConstraints(lbl_wlRange_max, BagConstrains21x);
        panel_19.add(lbl_wlRange_max);
        tf_wlRange_max.setPreferredSize(new Dimension(80, 21));
        tf_wlRange_max.setMinimumSize(new Dimension(80, 21));
        BagConstrains21x.gridy = 1;
        BagConstrains21x.gridx = 2;
        layout_21x.setConstraints(tf_wlRange_max, BagConstrains21x);
        panel_19.add(tf_wlRange_max);
        lbl_wlRange_unit.setText("nm");
        lbl_wlRange_unit.setForeground(Color.black);
        lbl_wlRange_unit.setPreferredSize(new Dimension(18, 17));
        BagConstrains21x.gridy = 1;
        BagConstrains21x.gridx = 3;
        layout_21x.setConstraints(lbl_wlRange_unit, BagConstrains21x);
        panel_19.add(lbl_wlRange_unit);
        lbl_wlRange_step.setText("Step");
        lbl_wlRange_step.setForeground(Color.black);
        lbl_wlRange_step.setHorizontalAlignment(0);
        lbl_wlRange_step.setPreferredSize(new Dimension(80, 17));
        BagConstrains21x.gridy = 2;
        BagConstrains21x.gridx = 0;
        layout_21x.setConstraints(lbl_wlRange_step, BagConstrains21x);
        panel_19.add(lbl_wlRange_step);
        tf_wlRange_step.setPreferredSize(new Dimension(80, 21));
        tf_wlRange_step.setMinimumSize(new Dimension(80, 21));
        BagConstrains21x.gridy = 3;
        BagConstrains21x.gridx = 0;
        BagConstrains21x.insets = new Insets(5, 5, 20, 5);
        layout_21x.setConstraints(tf_wlRange_step, BagConstrains21x);
        panel_19.add(tf_wlRange_step);
        lbl_or.setText("or");
        lbl_or.setForeground(Color.black);
        lbl_or.setPreferredSize(new Dimension(20, 17));
        BagConstrains21x.gridy = 3;
        BagConstrains21x.gridx = 1;
        layout_21x.setConstraints(lbl_or, BagConstrains21x);
        panel_19.add(lbl_or);
        // Checked by default; GlobalAction does nothing when it toggles, and
        // updateMaterialTemplate reads its state.
        chb_allWavelengths.setSelected(true);
        chb_allWavelengths.setText("All  Wavelengths");
        chb_allWavelengths.addActionListener(g_action);
        chb_allWavelengths.setPreferredSize(new Dimension(120, 25));
        BagConstrains21x.gridy = 3;
        BagConstrains21x.gridx = 2;
        BagConstrains21x.gridwidth = 2;
        layout_21x.setConstraints(chb_allWavelengths, BagConstrains21x);
        panel_19.add(chb_allWavelengths);
        panel_19.setPreferredSize(new Dimension(300, 100));
        GridBagConstraints BagConstrains22x = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        layout_18.setConstraints(panel_19, BagConstrains22x);
        bp_wlRange.add(panel_19);
        bp_wlRange.setPreferredSize(new Dimension(300, 250));
        BagConstrains12.gridx = 1;
        BagConstrains12.gridy = 2;
        BagConstrains12.gridwidth = 1;
        BagConstrains12.gridheight = 1;
        layout_15.setConstraints(bp_wlRange, BagConstrains12);
        bp_wlInTemplate.add(bp_wlRange);
        bp_wlInTemplate.setPreferredSize(new Dimension(700, 350));
        matTemConstrains.gridy = 1;
        matTemLayout.setConstraints(bp_wlInTemplate, matTemConstrains);
        bp_matTemplates.add(bp_wlInTemplate);
        tp_main.addTab("Material Template", bp_matTemplates);
        /////////////////////////// Sources Tab
        GridBagLayout sourceLayout = new GridBagLayout();
        // Sources tab: buttons at the top left, the database box below them, and preload plus the
        // three source boxes stacked on the right.
        bp_source.setLayout(sourceLayout);
        bp_source.setBorder(new LineBorder(Color.black));

        //source's button
        GridBagLayout sourceBtLayout = new GridBagLayout();
        bp_sourceBtn.setLayout(sourceBtLayout);
        bp_sourceBtn.setBorder(LineBorder.createGrayLineBorder());

        // Save rebuilds the sources element from this tab through saveSources.
        btn_sourceSave.setText("Save");
        btn_sourceSave.addActionListener(g_action);
        btn_sourceSave.setBackground(button_clr);
        btn_sourceSave.setFont(button_fnt);
        btn_sourceSave.setIcon(Handler.instance().getImage("cache.gif"));
        btn_sourceSave.setPreferredSize(new Dimension(120, 27));
        btn_sourceSave.setMinimumSize(new Dimension(120, 27));
        GridBagConstraints sourceBtConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 20, 5, 20), 0, 0);
        sourceBtLayout.setConstraints(btn_sourceSave, sourceBtConstrains);
        bp_sourceBtn.add(btn_sourceSave);

        btn_sourceHelp.setText("Help");
        btn_sourceHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_sourceHelp.setBackground(button_clr);
        btn_sourceHelp.setFont(button_fnt);
        btn_sourceHelp.setPreferredSize(new Dimension(120, 27));
        btn_sourceHelp.setMinimumSize(new Dimension(120, 27));
        sourceBtConstrains.gridy = 1;
        sourceBtConstrains.insets = new Insets(5, 20, 10, 20);
        sourceBtLayout.setConstraints(btn_sourceHelp, sourceBtConstrains);
        bp_sourceBtn.add(btn_sourceHelp);
        bp_sourceBtn.setPreferredSize(new Dimension(170, 110));
        GridBagConstraints sourceConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        sourceLayout.setConstraints(bp_sourceBtn, sourceConstrains);
        bp_source.add(bp_sourceBtn);
        /////////////////Preload Filmstack
        GridBagLayout porloadLayout = new GridBagLayout();
        bp_preload.setLayout(porloadLayout);
        bp_preload.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Preloaded Filmstack", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout preloadRbLayout = new GridBagLayout();
        bp_preloadRb.setLayout(preloadRbLayout);
        bp_preloadRb.setPreferredSize(new Dimension(140, 70));
        bp_preloadRb.setBorder(LineBorder.createGrayLineBorder());
        // Substrate starts selected; populateLists then selects according to the configuration.
        rb_substrate.setSelected(true);
        rb_substrate.setText("Substrate");
        GridBagConstraints preloadRbConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        preloadRbLayout.setConstraints(rb_substrate, preloadRbConstrains);
        bg_preload.add(rb_substrate);
        bp_preloadRb.add(rb_substrate);
        rb_filmstack.setText("Filmstack");
        preloadRbConstrains.gridy = 1;
        preloadRbConstrains.insets = new Insets(5, 10, 10, 10);
        preloadRbLayout.setConstraints(rb_filmstack, preloadRbConstrains);
        bg_preload.add(rb_filmstack);
        bp_preloadRb.add(rb_filmstack);
        GridBagConstraints preloadConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        preloadConstrains.gridheight = 2;
        porloadLayout.setConstraints(bp_preloadRb, preloadConstrains);
        bp_preload.add(bp_preloadRb);
        lbl_preload.setText("Filmstack");
        lbl_preload.setForeground(Color.black);
        lbl_preload.setHorizontalAlignment(0);
        lbl_preload.setPreferredSize(new Dimension(100, 17));
        preloadConstrains.gridheight = 1;
        preloadConstrains.gridy = 0;
        preloadConstrains.gridx = 1;
        porloadLayout.setConstraints(lbl_preload, preloadConstrains);
        bp_preload.add(lbl_preload);
        tf_preload.setPreferredSize(new Dimension(130, 21));
        tf_preload.setMinimumSize(new Dimension(130, 21));
        preloadConstrains.gridheight = 1;
        preloadConstrains.gridy = 1;
        preloadConstrains.gridx = 1;
        porloadLayout.setConstraints(tf_preload, preloadConstrains);
        bp_preload.add(tf_preload);
        // Browse opens a repository file and lets the user pick an entry by name.
        btn_preload.setText("Browse");
        btn_preload.addActionListener(g_action);
        btn_preload.setBackground(button_clr);
        btn_preload.setFont(button_fnt);
        btn_preload.setIcon(Handler.instance().getImage("Browse_.gif"));
        btn_preload.setPreferredSize(new Dimension(110, 20));
        btn_preload.setMinimumSize(new Dimension(110, 20));
        preloadConstrains.gridheight = 1;
        preloadConstrains.gridy = 0;
        preloadConstrains.gridx = 2;
        porloadLayout.setConstraints(btn_preload, preloadConstrains);
        bp_preload.add(btn_preload);
        // Set Default restores the configured default preload.
        btn_preloadDef.setText("Set Default");
        btn_preloadDef.addActionListener(g_action);
        btn_preloadDef.setPreferredSize(new Dimension(110, 20));
        btn_preloadDef.setMinimumSize(new Dimension(110, 20));
        btn_preloadDef.setBackground(button_clr);
        btn_preloadDef.setFont(button_fnt);
        preloadConstrains.gridheight = 1;
        preloadConstrains.gridy = 1;
        preloadConstrains.gridx = 2;
        porloadLayout.setConstraints(btn_preloadDef, preloadConstrains);
        bp_preload.add(btn_preloadDef);
        bp_preload.setPreferredSize(new Dimension(540, 120));
        sourceConstrains.gridx = 1;
        sourceConstrains.gridy = 0;
        sourceConstrains.gridwidth = 3;
        sourceLayout.setConstraints(bp_preload, sourceConstrains);
        bp_source.add(bp_preload);
        ///////////////// Materials Source
        GridBagLayout matSourceLt = new GridBagLayout();
        bp_matSource.setLayout(matSourceLt);
        bp_matSource.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Materials Source", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout matDBLt = new GridBagLayout();
        bp_matDB.setLayout(matDBLt);
        bp_matDB.setBorder(LineBorder.createGrayLineBorder());
        // Repository starts selected; populateLists later disables the Database choice.
        rb_matRepository.setSelected(true);
        rb_matRepository.setText("Repository");
        bg_matSource.add(rb_matRepository);
        GridBagConstraints matDBConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        matDBLt.setConstraints(rb_matRepository, matDBConstrains);
        bp_matDB.add(rb_matRepository);

        rb_matDB.setText("Database");
        matDBConstrains.gridy = 1;
        matDBConstrains.insets = new Insets(5, 10, 10, 10);
        matDBLt.setConstraints(rb_matDB, matDBConstrains);
        bg_matSource.add(rb_matDB);
        bp_matDB.add(rb_matDB);

        bp_matDB.setPreferredSize(new Dimension(140, 80));
        GridBagConstraints matSourceConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        matSourceConstrains.gridheight = 2;
        matSourceLt.setConstraints(bp_matDB, matSourceConstrains);
        bp_matSource.add(bp_matDB);

        lbl_matSource.setText("Source");
        lbl_matSource.setForeground(Color.black);
        lbl_matSource.setHorizontalAlignment(0);
        lbl_matSource.setPreferredSize(new Dimension(130, 17));
        matSourceConstrains.gridheight = 1;
        matSourceConstrains.gridy = 0;
        matSourceConstrains.gridx = 1;
        matSourceLt.setConstraints(lbl_matSource, matSourceConstrains);
        bp_matSource.add(lbl_matSource);

        tf_matSource.setPreferredSize(new Dimension(130, 21));
        tf_matSource.setMinimumSize(new Dimension(130, 21));
        matSourceConstrains.gridheight = 1;
        matSourceConstrains.gridy = 1;
        matSourceConstrains.gridx = 1;
        matSourceLt.setConstraints(tf_matSource, matSourceConstrains);
        bp_matSource.add(tf_matSource);

        btn_matSource.setText("Browse");
        btn_matSource.addActionListener(g_action);
        btn_matSource.setBackground(button_clr);
        btn_matSource.setFont(button_fnt);
        btn_matSource.setIcon(Handler.instance().getImage("Browse_.gif"));
        btn_matSource.setPreferredSize(new Dimension(110, 20));
        btn_matSource.setMinimumSize(new Dimension(110, 20));
        matSourceConstrains.gridheight = 1;
        matSourceConstrains.gridy = 0;
        matSourceConstrains.gridx = 2;
        matSourceLt.setConstraints(btn_matSource, matSourceConstrains);
        bp_matSource.add(btn_matSource);

        btn_matDef.setText("Set Default");
        btn_matDef.addActionListener(g_action);
        btn_matDef.setPreferredSize(new Dimension(110, 20));
        btn_matDef.setMinimumSize(new Dimension(110, 20));
        btn_matDef.setBackground(button_clr);
        btn_matDef.setFont(button_fnt);
        matSourceConstrains.gridheight = 1;
        matSourceConstrains.gridy = 1;
        matSourceConstrains.gridx = 2;
        matSourceLt.setConstraints(btn_matDef, matSourceConstrains);
        bp_matSource.add(btn_matDef);
        bp_matSource.setPreferredSize(new Dimension(540, 130));
        sourceConstrains.gridx = 1;
        sourceConstrains.gridy = 1;
        sourceConstrains.gridwidth = 3;
        sourceLayout.setConstraints(bp_matSource, sourceConstrains);
        bp_source.add(bp_matSource);
        ////////////////// Filmstack Source
        GridBagLayout flmSourceLt = new GridBagLayout();
        bp_flmSource.setLayout(flmSourceLt);
        bp_flmSource.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Filmstack Source", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout flmDBLt = new GridBagLayout();
        bp_flmDB.setLayout(flmDBLt);
        bp_flmDB.setBorder(LineBorder.createGrayLineBorder());
        rb_flmRepository.setText("Repository");
        rb_flmRepository.setSelected(true);
        bg_flmSource.add(rb_flmRepository);
        GridBagConstraints flmDBConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        flmDBLt.setConstraints(rb_flmRepository, flmDBConstrains);
        bp_flmDB.add(rb_flmRepository);
        rb_flmDB.setText("Database");
        bg_flmSource.add(rb_flmDB);
        flmDBConstrains.gridy = 1;
        flmDBConstrains.insets = new Insets(5, 10, 10, 10);
        flmDBLt.setConstraints(rb_flmDB, flmDBConstrains);
        bp_flmDB.add(rb_flmDB);

        bp_flmDB.setPreferredSize(new Dimension(140, 80));
        GridBagConstraints flmSourceConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        flmSourceConstrains.gridheight = 2;
        flmSourceLt.setConstraints(bp_flmDB, flmSourceConstrains);
        bp_flmSource.add(bp_flmDB);

        lbl_flmSource.setText("Source");
        lbl_flmSource.setForeground(Color.black);
        lbl_flmSource.setHorizontalAlignment(0);
        lbl_flmSource.setPreferredSize(new Dimension(130, 17));
        flmSourceConstrains.gridheight = 1;
        flmSourceConstrains.gridy = 0;
        flmSourceConstrains.gridx = 1;
        flmSourceLt.setConstraints(lbl_flmSource, flmSourceConstrains);
        bp_flmSource.add(lbl_flmSource);

        tf_flmSource.setPreferredSize(new Dimension(130, 21));
        tf_flmSource.setMinimumSize(new Dimension(130, 21));
        flmSourceConstrains.gridheight = 1;
        flmSourceConstrains.gridy = 1;
        flmSourceConstrains.gridx = 1;
        flmSourceLt.setConstraints(tf_flmSource, flmSourceConstrains);
        bp_flmSource.add(tf_flmSource);

        btn_flmSource.setText("Browse");
        btn_flmSource.addActionListener(g_action);
        btn_flmSource.setBackground(button_clr);
        btn_flmSource.setFont(button_fnt);
        btn_flmSource.setIcon(Handler.instance().getImage("Browse_.gif"));
        btn_flmSource.setPreferredSize(new Dimension(110, 20));
        btn_flmSource.setMinimumSize(new Dimension(110, 20));
        flmSourceConstrains.gridheight = 1;
        flmSourceConstrains.gridy = 0;
        flmSourceConstrains.gridx = 2;
        flmSourceLt.setConstraints(btn_flmSource, flmSourceConstrains);
        bp_flmSource.add(btn_flmSource);

        btn_flmDefault.setText("Set Default");
        btn_flmDefault.addActionListener(g_action);
        btn_flmDefault.setBackground(button_clr);
        btn_flmDefault.setFont(button_fnt);

        btn_flmDefault.setPreferredSize(new Dimension(110, 20));
        btn_flmDefault.setMinimumSize(new Dimension(110, 20));
        btn_flmDefault.setMaximumSize(new Dimension(110, 20));
        flmSourceConstrains.gridheight = 1;
        flmSourceConstrains.gridy = 1;
        flmSourceConstrains.gridx = 2;
        flmSourceLt.setConstraints(btn_flmDefault, flmSourceConstrains);
        bp_flmSource.add(btn_flmDefault);
        bp_flmSource.setPreferredSize(new Dimension(540, 130));
        sourceConstrains.gridx = 1;
        sourceConstrains.gridy = 2;
        sourceConstrains.gridwidth = 3;
        sourceLayout.setConstraints(bp_flmSource, sourceConstrains);
        bp_source.add(bp_flmSource);
        /////////////////////  Measurements Source
        GridBagLayout mesSourceLt = new GridBagLayout();
        bp_mesSource.setLayout(mesSourceLt);
        bp_mesSource.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Measurements Source", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout mesDBLt = new GridBagLayout();
        bp_mesDB.setLayout(mesDBLt);
        bp_mesDB.setBorder(LineBorder.createGrayLineBorder());
        rb_mesDir.setText("File Directory");
        rb_mesDir.setSelected(true);
        bg_mesSource.add(rb_mesDir);
        GridBagConstraints mesDBConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        mesDBLt.setConstraints(rb_mesDir, mesDBConstrains);
        bp_mesDB.add(rb_mesDir);
        rb_mesDB.setText("Database");
        bg_mesSource.add(rb_mesDB);
        mesDBConstrains.gridy = 1;
        mesDBConstrains.insets = new Insets(5, 10, 10, 10);
        mesDBLt.setConstraints(rb_mesDB, mesDBConstrains);
        bp_mesDB.add(rb_mesDB);

        bp_mesDB.setPreferredSize(new Dimension(140, 80));
        GridBagConstraints mesSourceConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        mesSourceConstrains.gridheight = 2;
        mesSourceLt.setConstraints(bp_mesDB, mesSourceConstrains);
        bp_mesSource.add(bp_mesDB);

        lbl_mesSource.setText("Source");
        lbl_mesSource.setForeground(Color.black);
        lbl_mesSource.setHorizontalAlignment(0);
        mesSourceConstrains.gridheight = 1;
        mesSourceConstrains.gridy = 0;
        mesSourceConstrains.gridx = 1;
        mesSourceLt.setConstraints(lbl_mesSource, mesSourceConstrains);
        bp_mesSource.add(lbl_mesSource);

        tf_mesSource.setPreferredSize(new Dimension(130, 21));
        tf_mesSource.setMinimumSize(new Dimension(130, 21));
        mesSourceConstrains.gridheight = 1;
        mesSourceConstrains.gridy = 1;
        mesSourceConstrains.gridx = 1;
        mesSourceLt.setConstraints(tf_mesSource, mesSourceConstrains);
        bp_mesSource.add(tf_mesSource);

        btn_mesSource.setText("Browse");
        btn_mesSource.addActionListener(g_action);
        btn_mesSource.setBackground(button_clr);
        btn_mesSource.setFont(button_fnt);

        btn_mesSource.setIcon(Handler.instance().getImage("Browse_.gif"));
        btn_mesSource.setPreferredSize(new Dimension(110, 20));
        btn_mesSource.setMinimumSize(new Dimension(110, 20));
        mesSourceConstrains.gridheight = 1;
        mesSourceConstrains.gridy = 0;
        mesSourceConstrains.gridx = 2;
        mesSourceLt.setConstraints(btn_mesSource, mesSourceConstrains);
        bp_mesSource.add(btn_mesSource);

        btn_mesDef.setText("Set Default");
        btn_mesDef.addActionListener(g_action);
        btn_mesDef.setBackground(button_clr);
        btn_mesDef.setFont(button_fnt);
        btn_mesDef.setPreferredSize(new Dimension(110, 20));
        btn_mesDef.setMinimumSize(new Dimension(110, 20));
        mesSourceConstrains.gridheight = 1;
        mesSourceConstrains.gridy = 1;
        mesSourceConstrains.gridx = 2;
        mesSourceLt.setConstraints(btn_mesDef, mesSourceConstrains);
        bp_mesSource.add(btn_mesDef);
        bp_mesSource.setPreferredSize(new Dimension(540, 130));
        sourceConstrains.gridx = 1;
        sourceConstrains.gridy = 3;
        sourceConstrains.gridwidth = 3;
        sourceLayout.setConstraints(bp_mesSource, sourceConstrains);
        bp_source.add(bp_mesSource);
        ////////////  Database Source
        GridBagLayout databaseLayout = new GridBagLayout();
        bp_Database.setLayout(databaseLayout);
        bp_Database.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Database", 0, 0, new Font("Dialog", 0, 11), Color.black));

        // The database fields are laid out here, but populateLists disables them.
        lbl_driver.setText("JDBC Driver");
        lbl_driver.setForeground(Color.black);
        lbl_driver.setHorizontalAlignment(0);
        lbl_driver.setPreferredSize(new Dimension(130, 21));
        GridBagConstraints databaseConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 0, 10), 0, 0);
        databaseLayout.setConstraints(lbl_driver, databaseConstrains);
        bp_Database.add(lbl_driver);
        tf_driver.setPreferredSize(new Dimension(130, 21));
        tf_driver.setMinimumSize(new Dimension(130, 21));
        databaseConstrains.gridy = 1;
        databaseConstrains.insets = new Insets(5, 10, 2, 10);
        databaseLayout.setConstraints(tf_driver, databaseConstrains);
        bp_Database.add(tf_driver);

        lbl_dbUrl.setText("URL");
        lbl_dbUrl.setForeground(Color.black);
        lbl_dbUrl.setHorizontalAlignment(0);
        lbl_dbUrl.setPreferredSize(new Dimension(130, 21));
        databaseConstrains.gridy = 2;
        databaseConstrains.insets = new Insets(5, 10, 0, 10);
        databaseLayout.setConstraints(lbl_dbUrl, databaseConstrains);
        bp_Database.add(lbl_dbUrl);
        tf_dbUrl.setPreferredSize(new Dimension(130, 21));
        tf_dbUrl.setMinimumSize(new Dimension(130, 21));
        databaseConstrains.gridy = 3;
        databaseConstrains.insets = new Insets(5, 10, 5, 10);
        databaseLayout.setConstraints(tf_dbUrl, databaseConstrains);
        bp_Database.add(tf_dbUrl);

        lbl_name.setText("Name");
        lbl_name.setForeground(Color.black);
        lbl_name.setHorizontalAlignment(0);
        lbl_name.setPreferredSize(new Dimension(130, 21));
        databaseConstrains.gridy = 4;
        databaseConstrains.insets = new Insets(5, 10, 0, 10);
        databaseLayout.setConstraints(lbl_name, databaseConstrains);
        bp_Database.add(lbl_name);
        tf_dbName.setPreferredSize(new Dimension(130, 21));
        tf_dbName.setMinimumSize(new Dimension(130, 21));
        databaseConstrains.gridy = 5;
        databaseConstrains.insets = new Insets(5, 10, 5, 10);
        databaseLayout.setConstraints(tf_dbName, databaseConstrains);
        bp_Database.add(tf_dbName);

        lbl_dbPass.setText("Password");
        lbl_dbPass.setForeground(Color.black);
        lbl_dbPass.setHorizontalAlignment(0);
        lbl_dbPass.setPreferredSize(new Dimension(130, 21));
        databaseConstrains.gridy = 6;
        databaseConstrains.insets = new Insets(5, 10, 0, 10);
        databaseLayout.setConstraints(lbl_dbPass, databaseConstrains);
        bp_Database.add(lbl_dbPass);
        tf_dbPass.setPreferredSize(new Dimension(130, 21));
        tf_dbPass.setMinimumSize(new Dimension(130, 21));
        databaseConstrains.gridy = 7;
        databaseConstrains.insets = new Insets(5, 10, 10, 10);
        databaseLayout.setConstraints(tf_dbPass, databaseConstrains);
        bp_Database.add(tf_dbPass);

        bp_Database.setPreferredSize(new Dimension(170, 250));
        sourceConstrains.gridx = 0;
        sourceConstrains.gridy = 1;
        sourceConstrains.gridwidth = 1;
        sourceConstrains.gridheight = 2;
        sourceLayout.setConstraints(bp_Database, sourceConstrains);
        bp_source.add(bp_Database);

        tp_main.addTab("Sources", bp_source);

        // Directories Tab
        DirPropertiesPanel mp_dir = new DirPropertiesPanel();
        // The Directories, Precision and Defaults tabs follow; only DefaultPropertiesPanel
        // receives the controller as an argument.
        tp_main.addTab("Directories", mp_dir);
        // Precision Tab
        Properties_Precision_Panel mp_precision = new Properties_Precision_Panel();
        tp_main.addTab("Precision", mp_precision);
        DefaultPropertiesPanel mp_default = new DefaultPropertiesPanel(m_control);
        tp_main.addTab("Defaults", mp_default);
        // Simulation tab: buttons at the top left, templates below them, and the fixed parameter,
        // calculated parameters, angle range and wavelength range boxes down the right.
        GridBagLayout simulaLayout = new GridBagLayout();
        bp_simulation.setLayout(simulaLayout);
        bp_simulation.setBorder(new LineBorder(Color.black));
        //Simulation Button
        GridBagLayout simulBtLayout = new GridBagLayout();
        bp_simulBtn.setLayout(simulBtLayout);
        bp_simulBtn.setBorder(LineBorder.createGrayLineBorder());
        // Simulation Save moves cache 50 into the document; it stays disabled until
        // saveSimTemplate has stored a template.
        btn_simulSave.setText("Save");
        btn_simulSave.addActionListener(g_action);
        btn_simulSave.setBackground(button_clr);
        btn_simulSave.setFont(button_fnt);
        btn_simulSave.setIcon(Handler.instance().getImage("cache.gif"));
        btn_simulSave.setPreferredSize(new Dimension(120, 27));
        btn_simulSave.setMinimumSize(new Dimension(120, 27));
        GridBagConstraints simulBtConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 20, 5, 20), 0, 0);
        simulBtLayout.setConstraints(btn_simulSave, simulBtConstrains);
        bp_simulBtn.add(btn_simulSave);

        // This Cancel reports to g_action, which takes no action for it.
        btn_Cancel.setText("Cancel");
        btn_Cancel.addActionListener(g_action);
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_Cancel.setPreferredSize(new Dimension(120, 27));
        btn_Cancel.setMinimumSize(new Dimension(120, 27));
        simulBtConstrains.gridy = 1;
        simulBtConstrains.insets = new Insets(5, 20, 5, 20);
        simulBtLayout.setConstraints(btn_Cancel, simulBtConstrains);
        bp_simulBtn.add(btn_Cancel);

        btn_simulHelp.setText("Help");
        btn_simulHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_simulHelp.setBackground(button_clr);
        btn_simulHelp.setFont(button_fnt);
        btn_simulHelp.setPreferredSize(new Dimension(120, 27));
        btn_simulHelp.setMinimumSize(new Dimension(120, 27));
        simulBtConstrains.gridy = 2;
        simulBtConstrains.insets = new Insets(5, 20, 10, 20);
        simulBtLayout.setConstraints(btn_simulHelp, simulBtConstrains);
        bp_simulBtn.add(btn_simulHelp);
        bp_simulBtn.setPreferredSize(new Dimension(170, 130));
        GridBagConstraints simulConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        simulaLayout.setConstraints(bp_simulBtn, simulConstrains);
        bp_simulation.add(bp_simulBtn);

        GridBagLayout simFixParamLayout = new GridBagLayout();
        GridBagConstraints simFixParamConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        bp_simFixedParam.setLayout(simFixParamLayout);
        bp_simFixedParam.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Fixed Parameters", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_simFixedWl.setText("Fixed Parameter");
        lbl_simFixedWl.setForeground(Color.black);
        lbl_simFixedWl.setHorizontalAlignment(0);
        lbl_simFixedWl.setPreferredSize(new Dimension(140, 17));
        simFixParamLayout.setConstraints(lbl_simFixedWl, simFixParamConstrains);
        bp_simFixedParam.add(lbl_simFixedWl);
        cb_simFixedParam.setPreferredSize(new Dimension(160, 20));
        // Index 0 fixes the wavelength, 1 the angle and 2 neither; these indices drive
        // simFixedParamChanged, the checks in saveSimTemplate and the stored parameter value.
        DefaultComboBoxModel cb_simFixedParamModel = new DefaultComboBoxModel(new String[]{"Fixed Wavelength (nm)", "Fixed AOI(deg)", "None"});
        cb_simFixedParam.setModel(cb_simFixedParamModel);
        // Each selection change enables and disables the matching range fields through
        // simFixedParamChanged.
        cb_simFixedParam.addActionListener(g_action);
        simFixParamConstrains.gridy = 1;
        simFixParamConstrains.insets = new Insets(5, 10, 5, 10);
        simFixParamLayout.setConstraints(cb_simFixedParam, simFixParamConstrains);
        bp_simFixedParam.add(cb_simFixedParam);

        lbl_simFixedAoi.setText("Value");
        lbl_simFixedAoi.setForeground(Color.black);
        lbl_simFixedAoi.setPreferredSize(new Dimension(150, 17));
        simFixParamConstrains.gridx = 1;
        simFixParamConstrains.gridy = 0;
        simFixParamConstrains.insets = new Insets(10, 80, 5, 10);
        simFixParamLayout.setConstraints(lbl_simFixedAoi, simFixParamConstrains);
        bp_simFixedParam.add(lbl_simFixedAoi);
        tf_simFixedAoiWl.setPreferredSize(new Dimension(110, 21));
        tf_simFixedAoiWl.setMinimumSize(new Dimension(110, 21));
        simFixParamConstrains.gridy = 1;
        simFixParamConstrains.gridx = 1;
        simFixParamConstrains.insets = new Insets(5, 10, 10, 10);
        simFixParamLayout.setConstraints(tf_simFixedAoiWl, simFixParamConstrains);
        bp_simFixedParam.add(tf_simFixedAoiWl);
        bp_simFixedParam.setPreferredSize(new Dimension(460, 130));
        simulConstrains.gridx = 1;
        simulConstrains.gridwidth = 3;
        simulaLayout.setConstraints(bp_simFixedParam, simulConstrains);
        bp_simulation.add(bp_simFixedParam);

        GridBagLayout simParamLt = new GridBagLayout();
        GridBagConstraints simParamConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 10, 5, 10), 0, 0);
        bp_simParam.setLayout(simParamLt);
        bp_simParam.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Calculated Parameters", 0, 0, new Font("Dialog", 0, 11), Color.black));
        bp_simParam.setPreferredSize(new Dimension(460, 120));
        JScrollPane simParamAllLSP = new JScrollPane();
        simParamAllLSP.setVerticalScrollBarPolicy(20);
        simParamAllLSP.setHorizontalScrollBarPolicy(30);
        simParamAllLSP.setPreferredSize(new Dimension(130, 100));
        simParamAllLSP.setMinimumSize(new Dimension(130, 90));
        simParamAllLSP.setViewportView(lst_simParamAllList);
        simParamAllLSP.setViewportBorder(new LineBorder(Color.black));
        // A press enables Add; the click handler is empty.
        lst_simParamAllList.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }

            public final void mousePressed(MouseEvent mouseevent) {

                PropertiesDialog.simParamListClicked(PropertiesDialog.this, mouseevent);
            }
        });
        simParamConstrains.gridy = 0;
        simParamConstrains.gridheight = 1;
        simParamLt.setConstraints(simParamAllLSP, simParamConstrains);
        bp_simParam.add(simParamAllLSP);

        JPanel simParamBtnPn = new JPanel();
        simParamBtnPn.setPreferredSize(new Dimension(130, 100));
        simParamBtnPn.setMinimumSize(new Dimension(130, 90));
        GridBagLayout simParamBtnLt = new GridBagLayout();
        GridBagConstraints simParamBtnConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(20, 5, 0, 5), 0, 0);

        btn_simParamAdd.setText("Add");
        btn_simParamAdd.addActionListener(g_action);
        btn_simParamAdd.setBackground(button_clr);
        btn_simParamAdd.setFont(button_fnt);
        btn_simParamAdd.setPreferredSize(new Dimension(120, 27));
        btn_simParamAdd.setMinimumSize(new Dimension(120, 27));
        btn_simParamAdd.setIcon(Handler.instance().getImage("2right.gif"));
        // Text position 10 is SwingConstants.LEADING, so the Remove text comes before its icon.
        btn_simParamRemove.setHorizontalTextPosition(10);
        simParamBtnConstrains.gridy = 1;
        simParamBtnLt.setConstraints(btn_simParamAdd, simParamBtnConstrains);
        simParamBtnPn.add(btn_simParamAdd);

        // An empty panel used only as a spacer between Add and Remove.
        JPanel simParamBtnWrapPn = new JPanel();
        simParamBtnWrapPn.setPreferredSize(new Dimension(120, 8));
        simParamBtnWrapPn.setMinimumSize(new Dimension(120, 5));
        simParamBtnConstrains.gridy = 2;
        simParamBtnLt.setConstraints(simParamBtnWrapPn, simParamBtnConstrains);
        simParamBtnPn.add(simParamBtnWrapPn);

        btn_simParamRemove.setText("Remove");//delete
        btn_simParamRemove.addActionListener(g_action);
        btn_simParamRemove.setBackground(button_clr);
        btn_simParamRemove.setFont(button_fnt);

        btn_simParamRemove.setPreferredSize(new Dimension(120, 27));
        btn_simParamRemove.setMinimumSize(new Dimension(120, 27));
        btn_simParamRemove.setIcon(Handler.instance().getImage("2left.gif"));
        simParamBtnConstrains.gridy = 3;
        simParamBtnConstrains.insets = new Insets(0, 5, 10, 5);//top,left,bot,right
        simParamBtnLt.setConstraints(btn_simParamRemove, simParamBtnConstrains);
        simParamBtnPn.add(btn_simParamRemove);

        simParamConstrains.gridy = 0;
        simParamConstrains.gridx = 1;
        simParamLt.setConstraints(simParamBtnPn, simParamConstrains);
        bp_simParam.add(simParamBtnPn);

        JScrollPane simParamSelLSP = new JScrollPane();
        simParamSelLSP.setVerticalScrollBarPolicy(20);
        simParamSelLSP.setHorizontalScrollBarPolicy(30);
        simParamSelLSP.setPreferredSize(new Dimension(130, 100));
        simParamSelLSP.setMinimumSize(new Dimension(130, 90));
        simParamSelLSP.setViewportView(lst_simParamSelList);
        simParamSelLSP.setViewportBorder(new LineBorder(Color.black));
        // A press on a chosen parameter enables Remove.
        lst_simParamSelList.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }

            public final void mousePressed(MouseEvent mouseevent) {

                PropertiesDialog.selectedSimParamListClicked(PropertiesDialog.this, mouseevent);
            }
        });
        simParamConstrains.gridy = 0;
        simParamConstrains.gridx = 2;
        simParamLt.setConstraints(simParamSelLSP, simParamConstrains);
        bp_simParam.add(simParamSelLSP);

        simulConstrains.gridx = 1;
        simulConstrains.gridy = 1;
        simulConstrains.gridwidth = 3;
        simulaLayout.setConstraints(bp_simParam, simulConstrains);
        bp_simulation.add(bp_simParam);

        //AOI RANGE
        GridBagLayout simAoiRangeLayout = new GridBagLayout();
        GridBagConstraints simAoiRangeConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        bp_simAoiRange.setLayout(simAoiRangeLayout);
        bp_simAoiRange.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Angle Range (Deg)", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_simAoiMin.setText("Min. AOI");
        lbl_simAoiMin.setForeground(Color.black);
        lbl_simAoiMin.setHorizontalAlignment(0);
        lbl_simAoiMin.setPreferredSize(new Dimension(70, 17));
        simAoiRangeLayout.setConstraints(lbl_simAoiMin, simAoiRangeConstrains);
        bp_simAoiRange.add(lbl_simAoiMin);
        tf_simAoiMin.setPreferredSize(new Dimension(80, 20));
        tf_simAoiMin.setMinimumSize(new Dimension(80, 20));
        simAoiRangeConstrains.gridy = 1;
        simAoiRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simAoiRangeLayout.setConstraints(tf_simAoiMin, simAoiRangeConstrains);
        bp_simAoiRange.add(tf_simAoiMin);

        lbl_simAoiMax.setText("Max. AOI");
        lbl_simAoiMax.setForeground(Color.black);
        lbl_simAoiMax.setHorizontalAlignment(0);
        lbl_simAoiMax.setPreferredSize(new Dimension(60, 20));
        simAoiRangeConstrains.gridx = 1;
        simAoiRangeConstrains.gridy = 0;
        simAoiRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simAoiRangeLayout.setConstraints(lbl_simAoiMax, simAoiRangeConstrains);
        bp_simAoiRange.add(lbl_simAoiMax);
        tf_simAoiMax.setPreferredSize(new Dimension(70, 20));
        tf_simAoiMax.setMinimumSize(new Dimension(70, 20));
        simAoiRangeConstrains.gridy = 1;
        simAoiRangeConstrains.gridx = 1;
        simAoiRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simAoiRangeLayout.setConstraints(tf_simAoiMax, simAoiRangeConstrains);
        bp_simAoiRange.add(tf_simAoiMax);

        lbl_simAoiStep.setText("Step");
        lbl_simAoiStep.setForeground(Color.black);
        lbl_simAoiStep.setHorizontalAlignment(0);
        lbl_simAoiStep.setPreferredSize(new Dimension(60, 17));
        simAoiRangeConstrains.gridx = 2;
        simAoiRangeConstrains.gridy = 0;
        simAoiRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simAoiRangeLayout.setConstraints(lbl_simAoiStep, simAoiRangeConstrains);
        bp_simAoiRange.add(lbl_simAoiStep);
        tf_simAoiStep.setPreferredSize(new Dimension(70, 20));
        tf_simAoiStep.setMinimumSize(new Dimension(70, 20));
        simAoiRangeConstrains.gridy = 1;
        simAoiRangeConstrains.gridx = 2;
        simAoiRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simAoiRangeLayout.setConstraints(tf_simAoiStep, simAoiRangeConstrains);
        bp_simAoiRange.add(tf_simAoiStep);

        lbl_simResAoi.setText("Resolution");
        lbl_simResAoi.setForeground(Color.black);
        lbl_simResAoi.setHorizontalAlignment(0);
        lbl_simResAoi.setPreferredSize(new Dimension(60, 17));
        simAoiRangeConstrains.gridx = 3;
        simAoiRangeConstrains.gridy = 0;
        simAoiRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simAoiRangeLayout.setConstraints(lbl_simResAoi, simAoiRangeConstrains);
        bp_simAoiRange.add(lbl_simResAoi);
        tf_simResAoi.setPreferredSize(new Dimension(70, 20));
        tf_simResAoi.setMinimumSize(new Dimension(70, 20));
        // Resolution is shown but not editable; loadSimulationSettings fills it and
        // saveSimTemplate writes the shown text back.
        tf_simResAoi.setEnabled(false);
        simAoiRangeConstrains.gridy = 1;
        simAoiRangeConstrains.gridx = 3;
        simAoiRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simAoiRangeLayout.setConstraints(tf_simResAoi, simAoiRangeConstrains);
        bp_simAoiRange.add(tf_simResAoi);

        bp_simAoiRange.setPreferredSize(new Dimension(460, 100));
        simulConstrains.gridx = 1;
        simulConstrains.gridy = 2;
        simulConstrains.gridwidth = 3;
        simulaLayout.setConstraints(bp_simAoiRange, simulConstrains);
        bp_simulation.add(bp_simAoiRange);
        //WL_RANGE
        GridBagLayout simWlRangeLayout = new GridBagLayout();
        GridBagConstraints simWlRangeConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        bp_simWlRange.setLayout(simWlRangeLayout);
        bp_simWlRange.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Wavelength Range (nm)", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_simWlMin.setText("Min. Wl");
        lbl_simWlMin.setForeground(Color.black);
        lbl_simWlMin.setHorizontalAlignment(0);
        lbl_simWlMin.setPreferredSize(new Dimension(70, 17));
        simWlRangeLayout.setConstraints(lbl_simWlMin, simWlRangeConstrains);
        bp_simWlRange.add(lbl_simWlMin);
        tf_simWlMin.setPreferredSize(new Dimension(70, 20));
        tf_simWlMin.setMinimumSize(new Dimension(70, 20));
        simWlRangeConstrains.gridy = 1;
        simWlRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simWlRangeLayout.setConstraints(tf_simWlMin, simWlRangeConstrains);
        bp_simWlRange.add(tf_simWlMin);

        lbl_simWlMax.setText("Max.Wl");
        lbl_simWlMax.setForeground(Color.black);
        lbl_simWlMax.setHorizontalAlignment(0);
        lbl_simWlMax.setPreferredSize(new Dimension(80, 17));
        simWlRangeConstrains.gridx = 1;
        simWlRangeConstrains.gridy = 0;
        simWlRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simWlRangeLayout.setConstraints(lbl_simWlMax, simWlRangeConstrains);
        bp_simWlRange.add(lbl_simWlMax);
        tf_simWlMax.setPreferredSize(new Dimension(70, 20));
        tf_simWlMax.setMinimumSize(new Dimension(70, 20));
        simWlRangeConstrains.gridy = 1;
        simWlRangeConstrains.gridx = 1;
        simWlRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simWlRangeLayout.setConstraints(tf_simWlMax, simWlRangeConstrains);
        bp_simWlRange.add(tf_simWlMax);

        lbl_simWlStep.setText("Step");
        lbl_simWlStep.setForeground(Color.black);
        lbl_simWlStep.setHorizontalAlignment(0);
        lbl_simWlStep.setPreferredSize(new Dimension(60, 17));
        simWlRangeConstrains.gridx = 2;
        simWlRangeConstrains.gridy = 0;
        simWlRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simWlRangeLayout.setConstraints(lbl_simWlStep, simWlRangeConstrains);
        bp_simWlRange.add(lbl_simWlStep);
        tf_simWlStep.setPreferredSize(new Dimension(70, 20));
        tf_simWlStep.setMinimumSize(new Dimension(70, 20));
        simWlRangeConstrains.gridy = 1;
        simWlRangeConstrains.gridx = 2;
        simWlRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simWlRangeLayout.setConstraints(tf_simWlStep, simWlRangeConstrains);
        bp_simWlRange.add(tf_simWlStep);

        lbl_simResWl.setText("Resolution");
        lbl_simResWl.setForeground(Color.black);
        lbl_simResWl.setHorizontalAlignment(0);
        lbl_simResWl.setPreferredSize(new Dimension(60, 17));
        simWlRangeConstrains.gridx = 3;
        simWlRangeConstrains.gridy = 0;
        simWlRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simWlRangeLayout.setConstraints(lbl_simResWl, simWlRangeConstrains);
        bp_simWlRange.add(lbl_simResWl);
        tf_simResWl.setPreferredSize(new Dimension(70, 20));
        tf_simResWl.setMinimumSize(new Dimension(70, 20));
        tf_simResWl.setEnabled(false);
        simWlRangeConstrains.gridx = 3;
        simWlRangeConstrains.gridy = 1;
        simWlRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simWlRangeLayout.setConstraints(tf_simResWl, simWlRangeConstrains);
        bp_simWlRange.add(tf_simResWl);

        JPanel pn_Wl = new JPanel();
        GridBagLayout pnWlLayout = new GridBagLayout();
        // The check box spans two columns, with an empty panel in the third as padding.
        GridBagConstraints pn_WlConstrains = new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        pn_Wl.setLayout(pnWlLayout);
        pn_Wl.setPreferredSize(new Dimension(460, 40));
        simWlRangeConstrains.gridy = 2;
        simWlRangeConstrains.gridx = 0;
        simWlRangeConstrains.gridwidth = 3;
        simWlRangeConstrains.insets = new Insets(20, 10, 10, 10);
        simWlRangeLayout.setConstraints(pn_Wl, simWlRangeConstrains);
        bp_simWlRange.add(pn_Wl);
        // Toggling runs simWlRangeToggled, which clears and locks min and max while checked.
        chb_simWl.setText("Maximum range available for Filmstack");
        chb_simWl.addActionListener(g_action);
        chb_simWl.setPreferredSize(new Dimension(340, 25));
        pnWlLayout.setConstraints(chb_simWl, pn_WlConstrains);
        pn_Wl.add(chb_simWl);

        JPanel pnLbl = new JPanel();
        pnLbl.setPreferredSize(new Dimension(100, 25));
        pn_WlConstrains.gridx = 2;
        pn_WlConstrains.gridwidth = 1;
        pnWlLayout.setConstraints(pnLbl, pn_WlConstrains);
        pn_Wl.add(pnLbl);

        bp_simWlRange.setPreferredSize(new Dimension(460, 150));
        simulConstrains.gridx = 1;
        simulConstrains.gridy = 3;
        simulConstrains.gridwidth = 3;
        simulaLayout.setConstraints(bp_simWlRange, simulConstrains);
        bp_simulation.add(bp_simWlRange);

        // Simulation Template
        GridBagLayout simTemLayout = new GridBagLayout();
        bp_simTemplate.setLayout(simTemLayout);
        bp_simTemplate.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Templates", 0, 0, new Font("Dialog", 0, 11), Color.black));
        JPanel panel = new JPanel();
        GridBagLayout temBtsLayout = new GridBagLayout();
        panel.setLayout(temBtsLayout);
        GridBagConstraints temBtsConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        // Prompts for a name and adds a new simulation template with default settings through
        // newSimTemplate.
        btn_simTemCreate.setText("Template");
        btn_simTemCreate.addActionListener(g_action);
        btn_simTemCreate.setBackground(button_clr);
        btn_simTemCreate.setFont(button_fnt);
        btn_simTemCreate.setIcon(Handler.instance().getImage("new3.gif"));
        btn_simTemCreate.setPreferredSize(new Dimension(140, 27));
        btn_simTemCreate.setMinimumSize(new Dimension(140, 27));
        temBtsLayout.setConstraints(btn_simTemCreate, temBtsConstrains);
        panel.add(btn_simTemCreate);

        // Validates the fields and stores the template in cache 50 through saveSimTemplate.
        btn_simTemSave.setText("Save Template");
        btn_simTemSave.addActionListener(g_action);
        btn_simTemSave.setBackground(button_clr);
        btn_simTemSave.setFont(button_fnt);
        btn_simTemSave.setIcon(Handler.instance().getImage("SaveProject_.gif"));
        btn_simTemSave.setPreferredSize(new Dimension(140, 27));
        btn_simTemSave.setMinimumSize(new Dimension(140, 27));
        temBtsConstrains.gridy = 1;
        temBtsConstrains.insets = new Insets(5, 10, 5, 10);
        temBtsLayout.setConstraints(btn_simTemSave, temBtsConstrains);
        panel.add(btn_simTemSave);

        // Deletes the selected simulation template from the document or from the cache.
        btn_simTemDelete.setText("Delete ");
        btn_simTemDelete.addActionListener(g_action);
        btn_simTemDelete.setBackground(button_clr);
        btn_simTemDelete.setFont(button_fnt);
        btn_simTemDelete.setIcon(Handler.instance().getImage("recycle16.gif"));
        btn_simTemDelete.setPreferredSize(new Dimension(140, 27));
        btn_simTemDelete.setMinimumSize(new Dimension(140, 27));
        temBtsConstrains.gridy = 2;
        temBtsConstrains.insets = new Insets(5, 10, 5, 10);
        temBtsLayout.setConstraints(btn_simTemDelete, temBtsConstrains);
        panel.add(btn_simTemDelete);
        lbl_simTemCrnt.setText("Current Template:");
        lbl_simTemCrnt.setForeground(Color.black);
        lbl_simTemCrnt.setHorizontalAlignment(0);
        lbl_simTemCrnt.setPreferredSize(new Dimension(140, 17));
        temBtsConstrains.gridy = 3;
        temBtsLayout.setConstraints(lbl_simTemCrnt, temBtsConstrains);
        panel.add(lbl_simTemCrnt);
        //red
        lbl_simTemSelect.setText("Template");
        lbl_simTemSelect.setForeground(Color.red);
        lbl_simTemSelect.setHorizontalAlignment(0);
        lbl_simTemSelect.setPreferredSize(new Dimension(140, 17));
        temBtsConstrains.gridy = 4;
        temBtsLayout.setConstraints(lbl_simTemSelect, temBtsConstrains);
        panel.add(lbl_simTemSelect);
        panel.setPreferredSize(new Dimension(150, 170));

        GridBagConstraints simTemConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0);
        simTemLayout.setConstraints(panel, simTemConstrains);
        bp_simTemplate.add(panel);

        GridBagLayout tembLabelLayout = new GridBagLayout();
        JPanel pn_list = new JPanel();
        pn_list.setLayout(tembLabelLayout);
        lbl_semTemList.setText("Template");
        lbl_semTemList.setForeground(Color.black);
        lbl_semTemList.setHorizontalAlignment(0);
        lbl_semTemList.setPreferredSize(new Dimension(130, 20));
        GridBagConstraints simTemListConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 10, 5, 10), 0, 0);
        tembLabelLayout.setConstraints(lbl_semTemList, simTemListConstrains);
        pn_list.add(lbl_semTemList);

        JScrollPane simTem_lst = new JScrollPane();
        simTem_lst.setVerticalScrollBarPolicy(20);
        simTem_lst.setHorizontalScrollBarPolicy(30);
        simTem_lst.setPreferredSize(new Dimension(130, 170));
        simTem_lst.setMinimumSize(new Dimension(130, 140));
        simTem_lst.setViewportView(lst_simTemList);
        simTem_lst.setViewportBorder(new LineBorder(Color.black));
        // A press loads the chosen template's settings through simTemplateListClicked.
        lst_simTemList.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }

            public final void mousePressed(MouseEvent mouseevent) {
                PropertiesDialog.simTemplateListClicked(PropertiesDialog.this, mouseevent);
            }
        });
        // populateLists casts this model to LordanoListModel, so it has to be set here, before
        // that call.
        lst_simTemList.setModel(new LordanoListModel());
        simTemListConstrains.gridy = 1;
        simTemListConstrains.gridheight = 5;
        tembLabelLayout.setConstraints(simTem_lst, simTemListConstrains);
        pn_list.add(simTem_lst);
        pn_list.setPreferredSize(new Dimension(150, 190));

        simTemConstrains.gridy = 1;
        simTemLayout.setConstraints(pn_list, simTemConstrains);
        bp_simTemplate.add(pn_list);
        bp_simTemplate.setPreferredSize(new Dimension(170, 400));

        simulConstrains.gridx = 0;
        simulConstrains.gridy = 1;
        simulConstrains.gridwidth = 1;
        simulConstrains.gridheight = 3;
        simulaLayout.setConstraints(bp_simTemplate, simulConstrains);
        bp_simulation.add(bp_simTemplate);
        tp_main.addTab("Simulation", bp_simulation);

        //Calculation Tab
        PropertyCalculationPanel mp_simulation = new PropertyCalculationPanel();
        // The calculation panel places cb_calcSelect, tf_calcIter, tf_calcFit and the two check
        // boxes created earlier in this method.
        tp_main.addTab("Calculation", mp_simulation);

        // measurement configuration tab only for operation type 0
        if (ConfigurationManager.instance().getOperationType() == 0) {
            // This tab exists only when ConfigurationManager reports operation type 0; its panel
            // writes default measurement errors.
            MesConfigurationPanel mp_config = new MesConfigurationPanel();
            tp_main.addTab("Measurement Configuration", mp_config);
        }

        // "Center" is the BorderLayout.CENTER region of the content pane.
        this.getContentPane().add(bp_main, "Center");
        // Sizes the dialog from the preferred sizes set above.
        this.pack();
    }



    /**
     *************** S  I   M   U  L  A   T   I  O  N *******************
     */

    private void loadSimulationSettings(Element simel) {
        // Copies one simulation template element into the Simulation tab; every value is found
        // with getNestedProperty relative to simel, so the element may come from the document or
        // from cache 50.
        TFProperties props = m_control.getProperties();
        int t_index;
        // A missing or unparsable fixed parameter falls back to combo index 1.
        try {
            String t_val = props.getNestedProperty(TFProperties.SIMULATION_FIXED_PARAMETER, simel, false).getValue();
            t_index = Integer.parseInt(t_val);
        } catch (Exception e) { // if the value can not be read - use the default index
            t_index = 1;
        }
         // Setting the index always fires an action event, so simFixedParamChanged enables the
         // matching fields; for index 1 it checks chb_simWl, which the stored range flag further
         // down then overrides.
         cb_simFixedParam.setSelectedIndex(t_index);
        /** Simulation: fixed Fixed value */
        tf_simFixedAoiWl.setText(props.getNestedProperty(TFProperties.SIMULATION_FIXED_PARAMETER_VALUE, simel, false).
                                 getValue());
        /** Simulation:  list of selected parameters */
        String[] t_sel = props.getNestedProperty(TFProperties.SIMULATION_CALCULATION_PARAMETERS, simel, false).getValues();
        // The chosen parameters list is filled with the template's calculation parameters.
        LordanoListModel m_sim = (LordanoListModel) lst_simParamSelList.getModel();
        m_sim.addFreshArray(t_sel);
        //--------- res settings ------------------------
        tf_simResWl.setText(props.getNestedProperty(TFProperties.SIMULATION_WAVELENGTH_RESOLUTION, simel, false).getValue());
        // The resolution fields are disabled, but their text is still set here so saveSimTemplate
        // can write it back.
        tf_simResAoi.setText(props.getNestedProperty(TFProperties.SIMULATION_AOI_RESOLUTION, simel, false).getValue());
        //---------------AOI Min/max --------------------
        tf_simAoiMin.setText(props.getNestedProperty(TFProperties.SIMULATION_MIN_ANGLE, simel, false).getValue());
        tf_simAoiMax.setText(props.getNestedProperty(TFProperties.SIMULATION_MAX_ANGLE, simel, false).getValue());
        tf_simAoiStep.setText(props.getNestedProperty(TFProperties.SIMULATION_ANGLE_STEP, simel, false).getValue());
        //---------------Wavelength Min/max --------------
        tf_simWlMin.setText(props.getNestedProperty(TFProperties.SIMULATION_MIN_WAVELENGTH, simel, false).getValue());
        tf_simWlMax.setText(props.getNestedProperty(TFProperties.SIMULATION_MAX_WAVELENGTH, simel, false).getValue());
        tf_simWlStep.setText(props.getNestedProperty(TFProperties.SIMULATION_WAVELENGTH_STEP, simel, false).getValue());
        // Stored filmstack range flag, read as text.
        String t = props.getNestedProperty(TFProperties.SIMULATION_WAVELENGTH_RANGE, simel, false).getValue();
        // The box shows the stored value; anything other than "true" clears it. The min and max
        // fields are locked while it is checked, as simWlRangeToggled does.
        chb_simWl.setSelected(t.equals("true"));
        tf_simWlMin.setEnabled(!chb_simWl.isSelected());
        tf_simWlMax.setEnabled(!chb_simWl.isSelected());
    }

    /**
     * This method is used to validate simulation inputs
     * @param index - input comboBox index  index i.e. angle or wavelength parameter
     * @return boolean
     */
    private boolean validateSimulationInput(int index) {
        // Stays true unless a message has been shown to the user.
        boolean result = true;
        // The first line names the problem, the second asks for a correction.
        String t_msg[] = new String[2];
        boolean error = false;
        // Index 0 checks the angle range, which varies when the wavelength is fixed or nothing is
        // fixed; index 1 checks the wavelength range; any other index passes unchecked.
        switch (index) {
        case 0:
            /** A  N  G  L  E */
            if (tf_simAoiMin.getText().equals("")) {
                // Only the first empty field is reported; its label keeps the error colour until
                // saveSimTemplate restores all labels after a full pass.
                lbl_simAoiMin.setForeground(Constants.error_color);
                error = true;
                t_msg[0] = "Min. AOI is not specified";
            }
            else if (tf_simAoiMax.getText().equals("")) {
                lbl_simAoiMax.setForeground(Constants.error_color);
                error = true;
                t_msg[0] = "Max. AOI is not specified";
            }
            else if (tf_simAoiStep.getText().equals("")) {
                lbl_simAoiStep.setForeground(Constants.error_color);
                error = true;
                t_msg[0] = "Number of AOI is not specified";
            }
            // Missing fields are reported before any number check, so one call shows at most one
            // message.
            if (error) {
                /** prepare message */
                t_msg[1] = "Please correct the problem and try again";
                Handler.instance().popMessage(t_msg, "Data is NOT complete",
                                              "error");
                result = false;
            }
            // check if inputs are valid numbers
            else if (!UtilsLeo.isDoubleString(tf_simAoiMin.getText()) ||
                     !UtilsLeo.isDoubleString(tf_simAoiMax.getText()) ||
                     !UtilsLeo.isDoubleString(tf_simAoiStep.getText())) {
                // Reached only when all three fields are filled; any text UtilsLeo.isDoubleString
                // rejects fails the whole range.
                t_msg[0] = "AOI field contains INVALID number";
                t_msg[1] = "Please correct the problem and try again";
                Handler.instance().popMessage(t_msg, "Invalid data",
                                              "error");
                result = false;
            }
            break;
            /** W  A   V  E  L  E  N  G  T   H */
        case 1:
            // With chb_simWl checked, min and max are not needed because the filmstack range is
            // used; the step is required in both cases.
            if (!chb_simWl.isSelected()) {
                if (tf_simWlMin.getText().equals("")) {
                    lbl_simWlMin.setForeground(Constants.error_color);
                    error = true;
                    t_msg[0] = "Min. Wavelength is not specified";
                }
                else if (tf_simWlMax.getText().equals("")) {
                    error = true;
                    lbl_simWlMax.setForeground(Constants.error_color);
                    t_msg[0] = "Max. Wavelength is not specified";
                }
            }
            // The step is checked only when min and max passed, so at most one missing field is
            // named.
            if (!error)
                if (tf_simWlStep.getText().equals("")) {
                    error = true;
                    lbl_simWlStep.setForeground(Constants.error_color);
                    t_msg[0] = "Number of Wavelength is not specified";
                }
            if (error) {
                /** prepare message */
                t_msg[1] = "Please correct the problem and try again";
                Handler.instance().popMessage(t_msg, "Data is NOT complete",
                                              "error");
                result = false;
            }
            // check if inputs are valid numbers
            else if (!chb_simWl.isSelected())
                if (!UtilsLeo.isDoubleString(tf_simWlMin.getText()) ||
                    !UtilsLeo.isDoubleString(tf_simWlMax.getText()) ||
                    !UtilsLeo.isDoubleString(tf_simWlStep.getText())) {
                    // As in the angle case, numbers are checked only when all fields are present;
                    // with chb_simWl checked even the step is not checked as a number, so a step
                    // of "abc" passes.
                    t_msg[0] = "Wavelength" + "field contains INVALID number";
                    t_msg[1] = "Please correct the problem and try again";
                    Handler.instance().popMessage(t_msg, "Invalid data",
                                                  "error");
                    result = false;
                }
            break;
        }
        return result;
    }

    /** M  A  T  E  R  I  A   L    T  E  M  P  L  A   T  E */
    /**
     * Loads selected material template for editing
     */
    private void loadMaterialTemplate() {
        // Null when nothing is selected; the lookup below then searches for a null name.
        String t_templateName = (String) lst_matTemplates.getSelectedValue();
        m_cat.debug("Record selected: " + t_templateName);
        /** in case material template is not found */
        Element matel = m_control.getElement("material_templates:",
                                             "template",
                                             "name", t_templateName);
        // A name that getElement does not find gets empty lists and range fields, with Update
        // enabled so the template can be filled from scratch.
        if (matel == null) {
            btn_matTemplateUpdate.setEnabled(true);
            // clear lists
            ((LordanoListModel) lst_wlSelected.getModel()).clear();
            ((LordanoListModel) lst_wInTemplate.getModel()).clear();
            // clear text fields
            tf_wlRange_min.setText("");
            tf_wlRange_max.setText("");
            tf_wlRange_step.setText("");
            return;
        }
        TFProperties props = m_control.getProperties();
        // check if it has wavelength list
        String[] t_w = props.getNestedProperty(TFProperties.MATERIAL_FIXED_WAVELENGTHS,
                                               matel,
                                               false).getValues();
        // A first value of "0" marks a template without fixed wavelengths, and the range children
        // are read instead; getValues must therefore return at least one entry.
        // updateMaterialTemplate applies the same test.
        if (!t_w[0].equals("0")) { // yep, list is present
            /** add to temporary wavelength list */
            ((LordanoListModel) lst_wInTemplate.getModel()).addFreshArray(t_w);
            /** add to selected list */
            ((LordanoListModel) lst_wlSelected.getModel()).addFreshArray(t_w);
            /** select fixed option and clear range fields */
            rb_fixedWl.setSelected(true);
            // Fixed templates show their wavelengths in both lists and leave the range fields
            // empty.
            tf_wlRange_min.setText("");
            tf_wlRange_max.setText("");
            tf_wlRange_step.setText("");
        }
        /** range is present */
        else {
            // Range templates must carry all three children; a missing one makes the getText calls
            // below fail on a null reference.
            Element min = matel.getChild("min_wavelength");
            Element max = matel.getChild("max_wavelength");
            Element step = matel.getChild("step");
            /** display current parameter in temp list*/
            ((LordanoListModel) lst_wInTemplate.getModel()).clear();
            ((LordanoListModel) lst_wInTemplate.getModel()).addElement(min.
                    getText() + "," + max.getText() + "," + step.getText());
            /** select range option*/
            rb_wlRange.setSelected(true);
            /** clear selected list */
            ((LordanoListModel) lst_wlSelected.getModel()).clear();
            // load min /max fields
            tf_wlRange_min.setText(min.getText());
            tf_wlRange_max.setText(max.getText());
            // A trimmed step of "0" means all wavelengths in the range, as updateMaterialTemplate
            // writes it; for min 400, max 800 and step 0 the step field stays empty and the box is
            // checked.
            if (step.getTextTrim().equals("0")) {
                tf_wlRange_step.setText("");
                chb_allWavelengths.setSelected(true);
            }
            else {
                // Any other step, such as "10", is shown and the all-wavelengths box is cleared.
                tf_wlRange_step.setText(step.getText());
                chb_allWavelengths.setSelected(false);
            }
        }
        // Both buttons are enabled after a successful load, so an unchanged template can be
        // re-stored or saved.
        btn_matTemplateUpdate.setEnabled(true);
        btn_matTemplateSave.setEnabled(true);
    }

    /**
     *
     ********************* T   E M     P     L   A     T   E   *******************
     */

    /**
     * When template is clicked to show its spectra
     * @param event MouseEvent
     */
    private void onTemplateClicked(MouseEvent event) {
        // on right mouse click show the pop up menu
        if (event != null && event.getModifiers() == MouseEvent.BUTTON3_MASK) {
            // Only an exact BUTTON3_MASK modifier counts as the right button, so a right press
            // with a key held loads spectra instead; a null event, as passed by addSpectrum, skips
            // this check.
            m_cat.info("Right button clicked");
            // The popup opens at the press point and the spectra list keeps its content.
            pm_template.show(lst_templates, event.getX(), event.getY());
            return;
        }
        /** get template selected  title */
        String t_segment = (String) lst_templates.getSelectedValue();
        m_cat.debug("Record selected: " + t_segment);
        TFProperties props = m_control.getProperties();
        java.util.List t_nl = null;
        Element temel = null;
        // Cache 10 holds measurement templates being edited; a cached copy takes precedence over
        // the document one.
        HashMap table = m_control.getLocalCache(10);
        temel = (Element) table.get(t_segment);
        // Without a cached copy, the names come from the document template whose name matches,
        // through the path "spectrum:name".
        if (temel == null)
            /** ok, get spectrums list */
            t_nl = props.getNamedChildContentList("measurement_templates:",
                    "template",
                    "name", t_segment, "spectrum:name");
        else
            t_nl = props.getChildrenContentList(temel, "spectrum",
                                                "name");
        // A null list leaves lst_specs showing the previous template's spectra.
        if (t_nl != null) {
            /** and add them to the spectra list */
            LordanoListModel m_mes = (LordanoListModel) lst_specs.getModel();
            m_mes.addFreshList(t_nl);
        }
        /** clear spec var fields in case they are not clear yet */
        clearSpecFields();
        /** disable spectrum buttons */
        setSpecButtonsEnabled(false);
    }

    /**
     * Removes selected spectrum
     * @return boolean
     */
    private boolean removeSpectrum() {
        // Removes the selected spectrum from the cached copy of its template, if one exists, and
        // separately from the configuration document, then reports which of the two held it.
        TFProperties props = m_control.getProperties();
        boolean in_cache = false;
        boolean result = false;
        HashMap hm = m_control.getLocalCache(10);
        /** get currently selected template to find spectrum ownership */
        String t_segment = (String) lst_templates.getSelectedValue();
        /** get selected spectrum */
        String t_specr = (String) lst_specs.getSelectedValue();
        /** if it is in cache ?*/
        Element temel = (Element) hm.get(t_segment);
        // The cache is searched only when the template is cached; the document removal below runs
        // in every case.
        if (temel != null)
            /** first remove it from local cache */
            in_cache = props.removeNamedElement(temel,
                                                "spectrum",
                                                "name",
                                                t_specr);
        /** ok now remove it from temporary document */
        result = props.removeMesSpec(t_segment, t_specr);
        String[] msg = new String[3];
        // Four outcomes: removed from both gives a modal info message, from one of them a fading
        // window, and from neither a warning that it was probably removed earlier.
        if (in_cache && result) {
            msg[0] = "Spectrum: " + t_specr + " is REMOVED";
            msg[1] = "From the template " + t_segment;
            msg[2] = "Both in local cache and temporary document";
            Handler.instance().popMessage(msg,
                                          "Spectrum is removed", "info");
        }
        else if (in_cache) {
            msg[0] = "Spectrum: " + t_specr + " is REMOVED";
            msg[1] = "From the template " + t_segment;
            msg[2] = "In local cache";
            Handler.instance().popFadeWindow(msg);
        }
        else if (result) {
            msg[0] = "Spectrum: " + t_specr + " is REMOVED";
            msg[1] = "From the template " + t_segment;
            msg[2] = "In the temporary document";
            Handler.instance().popFadeWindow(msg);
        }
        else if (!in_cache && !result) {
            msg[0] = "Spectrum: " + t_specr + "is NOT found";
            msg[1] = "In template: " + t_segment + "neither in cache or temporary document";
            msg[2] = "Most likely is was  previously removed";
            Handler.instance().popMessage(msg,
                                          "Spectrum NOT found", "warning");
        }
        /** report whether anything was removed */
        if (result || in_cache) return true;
        else return false;
    }

    /** add spectrum to temporary  measurement template structure */
    private boolean addSpectrumToTemplate() {
        // Nothing is built or cached when validation fails, so the builder keeps the element begun
        // by createSpectrum or updateSpectrum and the user can correct the fields and try again.
        if (!validateSpecVarInput()) return false;
        PropertiesDialog dlg = this;
        /** insert new element from builder then clean it */
        Element mel = m_control.getBuilder().getElement();
        /** var type */
        mel.addContent(new Element("var_type").addContent((String) dlg.
                cb_specVar.getSelectedItem()));
        /** var range */
        mel.addContent(new Element("var_range_min").addContent(dlg.
                tf_minValue.getText()));
        mel.addContent(new Element("var_range_max").addContent(dlg.
                tf_maxValue.getText()));
        /** number of points */
        mel.addContent(new Element("var_num_pts").addContent(dlg.
                tf_numPoints.getText()));
        /** var unit */
        mel.addContent(new Element("var_unit").
                       addContent(dlg.lbl_varUnit.getText()));
        /** fixed var type*/
        mel.addContent(new Element("fixed_var_type").addContent((String) dlg.
                cb_fixedValue.getSelectedItem()));
        /** fixed variable value*/
        mel.addContent(new Element("fixed_var_value").addContent(dlg.
                tf_fixedValue.getText()));
        /** fixed variable unit*/
        mel.addContent(new Element("fixed_var_unit").addContent(dlg.
                lbl_fixedUnit.getText()));
        /** ok, now add parameters. first add current values from control*/
        Set t_s = dlg.m_control.getSpecVar().keySet();
        // Errors kept earlier for other parameters (see paramTypeChanged) become parameter
        // elements first; a stored map {Psi=0.02} gives one parameter named Psi with its matching
        // unit and error 0.02.
        for (String key: (Set<String>) t_s) {
            Element subel = new Element("parameter");
            subel.addContent(new Element("name").
                             addContent(new String(key)));
            /** ok now error */
            String err = (String) dlg.m_control.getSpecVar().get(key);
            String unit = ElliDerivConstants.getMatchingUnit(key);
            subel.addContent(new Element("unit").addContent(unit));
            subel.addContent(new Element("error").addContent(new String(err)));
            mel.addContent(subel);
        }
        // Clearing the key set empties the controller's map itself, so the next spectrum starts
        // without stored errors.
        t_s.clear();
        /** now add what is left in fields */
        Element subel = new Element("parameter");
        // The parameter currently shown in cp_paramType and tf_error is added last.
        String name = (String) dlg.cp_paramType.getSelectedItem();
        subel.addContent(new Element("name").addContent(name));
        String unit = ElliDerivConstants.getMatchingUnit(name);
        subel.addContent(new Element("unit").addContent(unit));
        subel.addContent(new Element("error").addContent(dlg.tf_error.getText()));
        mel.addContent(subel);
        /** this is name for list box to display */
        String t_title = mel.getChildText("name");
        /** ok, now is the hard part */
        HashMap hm = dlg.m_control.getLocalCache(10);
        TFProperties props = dlg.m_control.getProperties();
        // The selected template name is the cache key.
        String t_Key = (String) dlg.lst_templates.getSelectedValue();
        Element t_el = (Element) hm.get(t_Key);
        // Without a cached copy, the document template is cloned into cache 10 and the spectrum
        // goes into that copy; the document itself changes only when Save calls
        // storeTemplateCache.
        if (t_el == null) {
            /** if no segment, then the hard way */
            /** find element in the temporary document */
            Element mes = props.getMesTemplate(t_Key);
            if (mes != null) {
                /** cache a copy of the template */
                hm.put(t_Key, (Element) mes.clone());
                /** ok, add new element to the root */
                t_el = (Element) hm.get(t_Key);
                // A clone is added so the builder element, cleared by deleteElement below, is
                // never shared with the cached template.
                t_el.addContent((Element) mel.clone());
            }
        }
        else // segment exist, hence add element to cache
            t_el.addContent((Element) mel.clone());
        /** now add this element to list box | checking to see if spectrum exist*/
        LordanoListModel m_list = (LordanoListModel) dlg.
                                 lst_specs.getModel();
        /** add only if not yet listed */
        if (!m_list.contains(t_title)) {
            // A title is added only once, so an updated spectrum keeps its place in the list; a
            // new one is appended and selected.
            m_list.addElement(t_title);
            /** point to the last element */
            dlg.lst_specs.setSelectedIndex(m_list.size() - 1);
        }
        /** disable add button, clean the builder and activate save button */
        dlg.btn_addSpec.setEnabled(false);
        // The builder is cleared, so another Add needs a fresh createSpectrum or updateSpectrum
        // first.
        dlg.m_control.deleteElement();
        btn_mesTemplateSave.setEnabled(true);
        return true;
    }

    /** This method is used to validate spectral variable input */
    private boolean validateSpecVarInput() {
        // msg[0] gets the problem and msg[1] the request; each group of checks shows at most one
        // message and returns false.
        String[] msg = new String[2];
        // ---------- test inputs for non-emptiness
        boolean r = false;
        // Fields are checked in the order fixed value, min, max, number of points, error; only the
        // first empty one is named and its label marked.
        if (tf_fixedValue.getText().equals("")) {
            msg[0] = "Fixed Variable Value Is Not Specified";
            lbl_fixedValue.setForeground(Constants.error_color);
            r = true;
        }
        else if (tf_minValue.getText().equals("")) {
            msg[0] = "Min.Value of SpecVar Is Not Specified";
            lbl_minValue.setForeground(Constants.error_color);
            r = true;
        }
        else if (tf_maxValue.getText().equals("")) {
            msg[0] = "Max.Value of SpecVar Is Not Specified";
            lbl_maxValue.setForeground(Constants.error_color);
            r = true;
        }
        else if (tf_numPoints.getText().equals("")) {
            msg[0] = "Num.Step is not specified ";
            lbl_numPts.setForeground(Constants.error_color);
            r = true;
        }
        // MEASERR
        else if (tf_error.getText().equals("")) {
            msg[0] = "Measurement error is not specified";
            lbl_error.setForeground(Constants.error_color);
            r = true;
        }
        if (r) {
            msg[1] = "Please Correct the Problem";
            Handler.instance().popMessage(msg,
                                          "Data is Missing",
                                          "error");
            return false;
        }
        /** restore labels colors to normal */
        PropertiesDialog dlg = this;
        // Labels go back to their normal colour only once every field is filled.
        dlg.lbl_fixedValue.setForeground(Constants.label_color);
        dlg.lbl_minValue.setForeground(Constants.label_color);
        dlg.lbl_maxValue.setForeground(Constants.label_color);
        dlg.lbl_maxValue.setForeground(Constants.label_color);
        dlg.lbl_numPts.setForeground(Constants.label_color);
        dlg.lbl_error.setForeground(Constants.label_color);
        //--------- check if all measurement error are numbers
        HashMap t_map = m_control.getSpecVar();
        // Every stored error in the spec var map must parse as a Double; when several fail, the
        // message names the last one found.
        if (!t_map.isEmpty()) {
            Iterator list = t_map.values().iterator();
            String t_param = null;
            while (list.hasNext()) {
                try {
                    /** just for validation */
                    t_param = (String) list.next();
                    Double test = Double.valueOf(t_param);
                }
                catch (Exception e) {
                    r = true;
                    msg[0] = "Measurement error= " + t_param + "  is not a valid number";
                }
            }
        }
        if (r) {
            msg[1] = "Please Correct the Problem";
            Handler.instance().popMessage(msg,
                                          "Invalid error value",
                                          "error");
            return false;
        }
        // Normal Reflectance or Normal Transmission, whether stored in the map or currently
        // selected, restricts the fixed variable.
        String s_meas_param = (String) cp_paramType.getSelectedItem();
        boolean normal_set = false;
        if (t_map.containsKey("Normal Reflectance")
            || t_map.containsKey("Normal Transmission") ||
            s_meas_param.equals("Normal Reflectance") ||
            s_meas_param.equals("Normal Transmission")) {
            normal_set = true;
        }
        // Such spectra need Angle as fixed variable with value text exactly "0"; "0.0" fails
        // because the text is compared, not the number.
        if (normal_set && ((String) cb_fixedValue.getSelectedItem()).equals(
                "Wavelength")) {
            msg[0] = "Fixed Variable should be AOI - not a Wavelength";
            r = true;
        }

        if (normal_set && !tf_fixedValue.getText().equals("0")) {
            msg[0] =
                    "Fixed AOI should be 0 for selected parameter";
            r = true;
        }
        // Both combo boxes hold "Wavelength" then "Angle", so equal indices mean the same variable
        // on both sides.
        if (cb_fixedValue.getSelectedIndex() == cb_specVar.getSelectedIndex()) {
            msg[0] = "Fixed and Spectral cannot be the same";
            r = true;
        }
        // Later checks overwrite msg[0], so only the last failing rule of this group is shown.
        if (r) {
            msg[1] = "Please Correct the Problem";
            Handler.instance().popMessage(msg,
                                          "Invalid parameter",
                                          "error");
            return false;
        }
        // check that all inputs are valid numbers
        String valueStr = null;
        // valueStr tracks the field being parsed so the message can quote it; a number of points
        // "ten" gives "ten is an invalid number".
        try {
            String test = valueStr = tf_fixedValue.getText();
            Double value = Double.valueOf(test);
            // Double.valueOf accepts the text "NaN", so that value is rejected explicitly for each
            // field.
            if (value.isNaN()) throw new NumberFormatException("error");
            test = valueStr = tf_minValue.getText();
            value = Double.valueOf(test);
            if (value.isNaN()) throw new NumberFormatException("error");
            test = valueStr = tf_maxValue.getText();
            value = Double.valueOf(test);
            if (value.isNaN()) throw new NumberFormatException("error");
            test = valueStr = tf_numPoints.getText();
            value = Double.valueOf(test);
            if (value.isNaN()) throw new NumberFormatException("error");
            test = valueStr = tf_error.getText();
            value = Double.valueOf(test);
            if (value.isNaN()) throw new NumberFormatException("error");
        }
        catch (Exception e) {
            msg[0] =
                    valueStr + " is an invalid number";
            msg[1] = "Please Correct the Problem";
            Handler.instance().popMessage(msg,
                                          "Invalid parameter value",
                                          "error");
            return false;
        }
        return true;
    }


  /**
   * Listener on the parameter type combo box.
   */
  final class ParamTypeListener implements ItemListener {
    /**
     * The enclosing dialog, captured at construction and handed to the static handler.
     */
    private PropertiesDialog owner;

    ParamTypeListener() {
      owner = PropertiesDialog.this;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
      // Every item event, DESELECTED and SELECTED alike, goes to paramTypeChanged.
      PropertiesDialog.paramTypeChanged(owner, e);
    }
  }

  
  /**
   * Adds or removes the listener on the parameter type combo box.
   * 
   * @param w
   */
  private void setParamTypeListening(boolean w) {
    // Calls must alternate: each true call makes a new listener and overwrites the field, so only
    // the most recent listener can be removed later.
    if (w) {
      cp_paramTypeListener = new ParamTypeListener();
      cp_paramType.addItemListener(cp_paramTypeListener);
    } else {
      // There is nothing to remove before the first true call.
      if (cp_paramTypeListener != null) {
        cp_paramType.removeItemListener(cp_paramTypeListener);
      }
    }
  }

  /**
   * Test Routine to test only the child Dialog
   * 
   * @param arg
   */
  public static void main(String[] arg) {
    // Standalone start for this dialog alone: loads a fixed user profile, sets look and feel and
    // logging, then opens the dialog modally over an empty frame.
    ConfigurationManager.instance().loadUserProfile("Admin_hw");
    Handler.instance().setLookFeel();
    Handler.instance().configureLog();
    JFrame frame = new JFrame();
      PropertiesDialog dialog = new PropertiesDialog(frame, true);
    dialog.show();
  }

  static void closeDialog(PropertiesDialog dialog, WindowEvent event) {
    // Hides, then disposes; cached edits not yet saved are not written anywhere.
    dialog.setVisible(false);
    dialog.dispose();
  }

  /** Shows the spectrum selected in the spectra list. */
  static void specsListClicked(PropertiesDialog dialog, MouseEvent event) {
    String specName = (String) dialog.lst_specs.getSelectedValue();
    dialog.m_cat.debug("Record selected: " + specName);
    TFProperties properties = dialog.m_control.getProperties();
    // The selected template name is looked up in cache 10 first.
    Object cached = dialog.m_control.getLocalCache(10).get((String) dialog.lst_templates.getSelectedValue());
    Element spectrum;
    // a template held in the local cache takes precedence over the saved one
    if (cached != null) {
      spectrum = properties.getNamedElement((Element) cached, "spectrum", "name", specName);
    } else {
      spectrum = properties.getMesSpec((String) dialog.lst_templates.getSelectedValue(), specName);
    }
    // A spectrum found in neither place is only logged, and the fields keep their values.
    if (spectrum == null) {
      dialog.m_cat.debug("Spectrum " + specName + " is not found");
      return;
    }
    dialog.tf_fixedValue.setText(spectrum.getChildText("fixed_var_value"));
    dialog.lbl_fixedUnit.setText(spectrum.getChildText("fixed_var_unit"));
    dialog.cb_fixedValue.setSelectedItem(spectrum.getChildText("fixed_var_type"));
    // The type boxes are locked while an existing spectrum is shown; createSpectrum unlocks them.
    dialog.cb_fixedValue.setEnabled(false);
    dialog.cb_specVar.setSelectedItem(spectrum.getChildText("var_type"));
    dialog.cb_specVar.setEnabled(false);
    dialog.tf_minValue.setText(spectrum.getChildText("var_range_min"));
    dialog.tf_maxValue.setText(spectrum.getChildText("var_range_max"));
    dialog.tf_numPoints.setText(spectrum.getChildText("var_num_pts"));
    dialog.lbl_varUnit.setText(spectrum.getChildText("var_unit"));
    // The parameter list is replaced by this spectrum's parameter names with the listener
    // detached, so no save prompt appears.
    dialog.setParamTypeListening(false);
    dialog.cp_paramType.removeAllItems();
    String[] names = properties.getNestedProperty(TFProperties.MES_SPECTRUM_PARAMETER_NAME, spectrum, false).getValues();
    String[] units = properties.getNestedProperty(TFProperties.MES_SPECTRUM_PARAMETER_UNIT, spectrum, false).getValues();
    String[] errors = properties.getNestedProperty(TFProperties.MES_SPECTRUM_PARAMETER_ERROR, spectrum, false).getValues();
    // names, units and errors are parallel arrays; only the first unit and error are shown here,
    // and choosing another name fills its error through paramTypeSelected.
    for (int i = 0; i < names.length; i++) {
      dialog.cp_paramType.addItem(names[i]);
    }
    dialog.setParamTypeListening(true);
    // Requires at least one parameter in the spectrum, since index 0 is read.
    dialog.lbl_parUnit.setText(units[0]);
    dialog.tf_error.setText(errors[0]);
    // Re-selecting index 0 still fires an action event, so paramTypeSelected runs for the first
    // parameter.
    dialog.cp_paramType.setSelectedIndex(0);
    // Update and Remove now act on the shown spectrum; Add stays off until createSpectrum.
    dialog.btn_updateSpec.setEnabled(true);
    dialog.btn_removeSpec.setEnabled(true);
    dialog.btn_addSpec.setEnabled(false);
  }

  static void templatesListClicked(PropertiesDialog dialog, MouseEvent event) {
    dialog.onTemplateClicked(event);
  }

  static void wlAddTextChanged(PropertiesDialog dialog, InputMethodEvent event) {
    // Enables Add once composed input arrives; whether the field is empty is tracked by
    // wlAddCaretUpdate.
    if (!dialog.btn_addWl.isEnabled()) {
      dialog.btn_addWl.setEnabled(true);
    }
  }

  static void wlAddCaretUpdate(PropertiesDialog dialog, CaretEvent event) {
    // Typing "5" enables Add, and deleting back to an empty field disables it again.
    if (dialog.tf_wlAdd.getText().equals("")) {
      dialog.btn_addWl.setEnabled(false);
      return;
    }
    dialog.btn_addWl.setEnabled(true);
  }

  static void wavelengthListClicked(PropertiesDialog dialog, MouseEvent event) {
    // A press on an available wavelength enables moving it into the template and removing it from
    // the available list.
    dialog.btn_addSelectedWl.setEnabled(true);
    dialog.btn_removeWl.setEnabled(true);
  }

  static void selectedWavelengthListClicked(PropertiesDialog dialog, MouseEvent event) {
    dialog.btn_removeSelectedWl.setEnabled(true);
  }

  static void simParamListClicked(PropertiesDialog dialog, MouseEvent event) {
    dialog.btn_simParamAdd.setEnabled(true);
  }

  static void selectedSimParamListClicked(PropertiesDialog dialog, MouseEvent event) {
    dialog.btn_simParamRemove.setEnabled(true);
  }

  /** Shows the simulation template selected in the list, saved or cached. */
  static void simTemplateListClicked(PropertiesDialog dialog, MouseEvent event) {
    String templateName = (String) dialog.lst_simTemList.getSelectedValue();
    // The name is shown and Save Template enabled before the template is looked up.
    dialog.lbl_simTemSelect.setText(templateName);
    dialog.btn_simTemSave.setEnabled(true);
    TFProperties properties = dialog.m_control.getProperties();
    int selectedIndex = dialog.lst_simTemList.getSelectedIndex();
    List templates = properties.getContentElement("simulation_templates:").getChildren("template");
    // A row counts as saved when its index is below the number of saved template elements,
    // treating the first rows as the configured names. With 3 saved templates, rows 0 to 2 load
    // from the document and row 3 from cache 50.
    if (!templates.isEmpty() && templates.size() >= selectedIndex + 1) {
      // Saved templates are then found by name; a name not found loads nothing.
      Element template = properties.getNamedElement("simulation_templates:", "template", "name", templateName);
      if (template != null) {
        dialog.loadSimulationSettings(template);
      }
      return;
    }
    HashMap localCache = dialog.m_control.getLocalCache(50);
    Element cached = (Element) localCache.get(templateName);
    // A name added by newSimTemplate whose settings were never stored with Save Template is
    // reported as not available.
    if (cached == null) {
      String[] message = {"Template " + templateName + " is NOT found",
          "In the local Cache- the data was NOT saved",
          "Please re-enter the data and SAVE template"};
      Handler.instance().popMessage(message, "Data is NOT Available", "error");
      return;
    }
    dialog.loadSimulationSettings(cached);
  }

  static void paramTypeChanged(PropertiesDialog owner, ItemEvent e) {
      // The combo fires DESELECTED for the old item and SELECTED for the new one as separate
      // events. On the first, a non-empty error can be kept under the old name: leaving Psi with
      // 0.02 and answering yes stores Psi=0.02 for addSpectrumToTemplate.
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        String hashKey = (String) e.getItem();
        if (!owner.tf_error.getText().equals(""))
        {
          String[] question = {"Do you want to Save",
              "The previously selected data",
              hashKey + " = " + owner.tf_error.getText()};
          int selection = Handler.instance().popConfirmDialog(question,"Selection Changed", "YES_NO", JOptionPane.WARNING_MESSAGE);
          if(selection == JOptionPane.YES_OPTION)
            owner.m_control.getSpecVar().put(hashKey,owner.tf_error.getText());
          // Returning ends only this DESELECTED event; the SELECTED event still arrives and
          // updates the unit.
          return;
        }
      }
      if (e.getStateChange() == ItemEvent.SELECTED) {
        // The unit label follows the newly selected parameter.
        owner.lbl_parUnit.setText(ElliDerivConstants.getMatchingUnit((String)owner.cp_paramType.getSelectedItem()));
          owner.m_cat.debug("Following Item is selected= " + (String) e.getItem());
      }
  }

  static void removeTemplate(PropertiesDialog dialog, ActionEvent event) {
    String templateName = (String) dialog.lst_templates.getSelectedValue();
    dialog.m_cat.info("Record selected: " + templateName);
    TFProperties properties = dialog.m_control.getProperties();
    HashMap localCache = dialog.m_control.getLocalCache(10);
    // A cached template is dropped from cache 10 only; otherwise it is removed from the document.
    // Either way the name leaves the list and its spectra are cleared.
    if (localCache.get(templateName) != null) {
      localCache.remove(templateName);
    } else {
      properties.removeMesTemplate(templateName);
      dialog.m_cat.info("Measurement templete: " + templateName + " is removed");
    }
    ((LordanoListModel) dialog.lst_specs.getModel()).removeAllElements();
    ((LordanoListModel) dialog.lst_templates.getModel()).removeElement(templateName);
    dialog.clearSpecFields();
    dialog.setSpecButtonsEnabled(false);
    // The popup menu is closed because no template remains selected.
    dialog.pm_template.setVisible(false);
  }

  static void saveAll(PropertiesDialog dialog, ActionEvent event) {
    try {
      // Writes the whole in-memory configuration document to file, with a fading confirmation; a
      // write error shows the info it reports.
      dialog.m_control.getProperties().saveProperties(null);
      String[] message = {"Configuration File is Saved Successfully"};
      Handler.instance().popFadeWindow(message);
    } catch (ExcpConfigIOError e) {
      String[] message = {"Error Saving Configuration File",
          "Following error is reported:",
          e.getInfo()};
      Handler.instance().popMessage(message, "Error saving Configuration", "error");
    }
  }

  /** Discards all cached data and reloads the configuration. */
  static void discardAll(PropertiesDialog dialog, ActionEvent event) {
    String[] question = {"All cached and saved  will be discarded",
        "(Data saved to file using SaveAll button is NOT affected",
        "Configuration from LordaNo_config.xml will be reloaded",
        "Do you want to proceed?"};
    int selection = Handler.instance().popConfirmDialog(question, "Data Delete Warning", "YES_NO", JOptionPane.WARNING_MESSAGE);
    // On yes, the builder, all caches and the document are reset from the configuration file, and
    // the lists and parameter types are refilled; panels built in initComponents keep the values
    // they read at that time.
    if (selection == JOptionPane.YES_OPTION) {
      dialog.m_control.deleteElement();
      dialog.m_control.cleanAllCache();
      dialog.m_control.reloadProp();
      dialog.populateLists();
      dialog.populateParamTypes();
    }
  }

  static void closeButtonPressed(PropertiesDialog dialog, ActionEvent event) {
    // Same as closing the window: nothing is saved.
    dialog.setVisible(false);
    dialog.dispose();
  }

  static void fixedValueSelected(PropertiesDialog dialog, ActionEvent event) {
    if (dialog.cb_fixedValue.getSelectedItem() != null) {
      // The unit is the second entry of the array UtilsLeo.getArrayField returns for the selected
      // type name and "Label"; the null check covers an empty box.
      String unit = UtilsLeo.getArrayField((String) dialog.cb_fixedValue.getSelectedItem(), "Label")[1];
      dialog.lbl_fixedUnit.setText(unit);
    }
  }

  static void resetSpectrumPressed(PropertiesDialog dialog, ActionEvent event) {
    dialog.removeSpectrum();
  }

  static void updateSpectrum(PropertiesDialog dialog, ActionEvent event) {
    // The builder gets a fresh spectrum element named after the selected spectrum before
    // validation, so addSpectrumToTemplate writes under the same name.
    dialog.m_control.createElement("spectrum", "name", (String) dialog.lst_specs.getSelectedValue());
    // Remove runs before add, so the template ends with one spectrum of this name carrying the new
    // values.
    if (dialog.validateSpecVarInput()) {
      dialog.removeSpectrum();
      dialog.addSpectrumToTemplate();
      dialog.btn_updateSpec.setEnabled(false);
    }
  }

  static void addSpectrum(PropertiesDialog dialog, ActionEvent event) {
    if (dialog.addSpectrumToTemplate()) {
      // A null event makes onTemplateClicked reload the spectra list without the right-button
      // check.
      dialog.onTemplateClicked(null);
      dialog.btn_mesTemplateSave.setEnabled(true);
    }
  }

  /** Creates a new spectrum in the selected template, copied to the local cache. */
  static void createSpectrum(PropertiesDialog dialog, ActionEvent event) {
    String specName = dialog.tf_specCreate.getText();
    String templateName = (String) dialog.lst_templates.getSelectedValue();
    // An empty name, or no selected template below, stops here with a message.
    if (specName.equals("")) {
      String[] message = {"Cannot Create Spectrum Without Name",
          "Please Input Spectrum Name"};
      Handler.instance().popMessage(message, "No Name Specified", "error");
      return;
    }
    if (templateName == null) {
      String[] message = {"Please select/create a Template",
          "To which Spectrum will be assigned"};
      Handler.instance().popMessage(message, "No Template Specified", "error");
      return;
    }
    TFProperties properties = dialog.m_control.getProperties();
    HashMap localCache = dialog.m_control.getLocalCache(10);
    // The document template is cloned into cache 10 when not cached yet, so the selected name must
    // exist in the document in that case.
    Object template = localCache.get(templateName);
    if (template == null) {
      localCache.put(templateName, properties.getMesTemplate(templateName).clone());
      template = localCache.get(templateName);
    }
    Element existing = properties.getNamedElement((Element) template, "spectrum", "name", specName);
    // On a duplicate name, yes removes the old spectrum from the cached copy; no keeps it, and the
    // new spectrum is still prepared.
    if (existing != null) {
      String[] question = {"Spectrum named " + specName + " already exists ",
          "in the template: " + templateName,
          "Do you want to remove and add the new spectrum instead?"};
      int selection = Handler.instance().popConfirmDialog(question, "Spectrum already exist", "YES_NO", JOptionPane.WARNING_MESSAGE);
      if (selection == JOptionPane.YES_OPTION) {
        ((Element) template).removeContent(existing);
      }
    }
    // The builder now holds a spectrum element with this name; Add Spec fills and stores it.
    dialog.m_control.createElement("spectrum", "name", specName);
    // The editor is reset: types unlocked, only Add enabled, no spectrum selected, parameter types
    // refilled, fields and stored errors cleared.
    dialog.setVarInputsEnabled(true);
    dialog.btn_addSpec.setEnabled(true);
    dialog.btn_updateSpec.setEnabled(false);
    dialog.btn_removeSpec.setEnabled(false);
    dialog.lst_specs.clearSelection();
    dialog.populateParamTypes();
    dialog.clearSpecFields();
    dialog.m_control.getSpecVar().clear();
  }

  static void specVarSelected(PropertiesDialog dialog, ActionEvent event) {
    if (dialog.cb_specVar.getSelectedItem() != null) {
      // Same unit lookup as fixedValueSelected, applied to the spectral variable.
      String unit = UtilsLeo.getArrayField((String) dialog.cb_specVar.getSelectedItem(), "Label")[1];
      dialog.lbl_varUnit.setText(unit);
    }
  }

  /** Shows unit and error of the selected parameter of the selected spectrum. */
  static void paramTypeSelected(PropertiesDialog dialog, ActionEvent event) {
    // Both a template and a spectrum must be selected, so while a new spectrum is being built,
    // with no spectrum selected, nothing changes.
    if (dialog.lst_templates.getSelectedValue() != null && dialog.lst_specs.getSelectedValue() != null) {
      TFProperties properties = dialog.m_control.getProperties();
      Object cached = dialog.m_control.getLocalCache(10).get(dialog.lst_templates.getSelectedValue());
      Element spectrum;
      if (cached != null) {
        spectrum = properties.getNamedElement((Element) cached, "spectrum", "name",
            (String) dialog.lst_specs.getSelectedValue());
      } else {
        spectrum = properties.getMesSpec((String) dialog.lst_templates.getSelectedValue(),
            (String) dialog.lst_specs.getSelectedValue());
      }
      if (spectrum != null) {
        // Each parameter sets the unit label in turn, so the last parameter's unit remains; an
        // empty unit falls back to the unit matching the selected type.
        List parameters = spectrum.getChildren("parameter");
        int size = parameters.size();
        for (int i = 0; i < size; i++) {
          Element parameter = (Element) parameters.get(i);
          if (parameter.getChildText("unit") != null && !parameter.getChildText("unit").equals("")) {
            dialog.lbl_parUnit.setText(parameter.getChildText("unit"));
          } else {
            dialog.lbl_parUnit.setText(ElliDerivConstants.getMatchingUnit((String) dialog.cp_paramType.getSelectedItem()));
          }
          // The error is taken from the parameter whose name equals the selected type.
          if (dialog.cp_paramType.getSelectedItem() != null
              && ((String) dialog.cp_paramType.getSelectedItem()).equals(parameter.getChildText("name"))) {
            dialog.tf_error.setText(parameter.getChildText("error"));
          }
        }
      }
    }
  }

  static void storeTemplateCache(PropertiesDialog dialog, ActionEvent event) {
    // Cache 10 measurement templates go into the document; SaveAll then writes them to file.
    dialog.m_control.addCacheToDoc(10);
  }

  static void discardTemplateChanges(PropertiesDialog dialog, ActionEvent event) {
    String[] question = {"All changes that were NOT saved will be discarded",
        "Do you want to proceed? "};
    int selection = Handler.instance().popConfirmDialog(question, "Warning Discarding Changes", "YES_NO", JOptionPane.WARNING_MESSAGE);
    // On yes, cache 10 is emptied, the name fields cleared and the template list rebuilt from the
    // document.
    if (selection == JOptionPane.YES_OPTION) {
      dialog.m_control.cleanLocalCache(10);
      dialog.clearSpecFields();
      dialog.tf_templateName.setText("");
      dialog.tf_specCreate.setText("");
      ((LordanoListModel) dialog.lst_specs.getModel()).clear();
      dialog.populateTemplates();
    }
  }


	static void createMeasurementTemplate(PropertiesDialog dialog, ActionEvent event) {
		String[] msg = null;
		String text = dialog.tf_templateName.getText();
		TFProperties properties = dialog.m_control.getProperties();
		// An empty name is refused.
		if (text.equals("")) {
			String[] noName = new String[2];
			noName[0] = "Cannot Create Template Without Name";
			noName[1] = "Please Input  Template Name";
			Handler.instance().popMessage(noName, "No Name Specified", "error");
			return;
		}
		HashMap localCache = dialog.m_control.getLocalCache(10);
		Object cached = localCache.get(text);
		// A cached template of the same name needs confirmation; popConfirmDialog returning
		// anything other than 0 (YES_OPTION) cancels.
		if (cached != null) {
			msg = new String[2];
			msg[0] = "Template named " + text + " already exist in local cache";
			msg[1] = "Do you want to substitute it with the new template";
			// Message type 2 is JOptionPane.WARNING_MESSAGE, the constant used by name in the
			// other confirmations of this file.
			if (Handler.instance().popConfirmDialog(msg, "Template already in cache", "YES_NO", 2) != 0) {
				return;
			}
			localCache.remove(cached);
		}
		// A document template of the same name is also confirmed and then removed from the
		// document.
		if (properties.getMesTemplate(text) != null) {
			msg = new String[2];
			msg[0] = "Template named " + text + " already exist in configuration document";
			msg[1] = "Do you want to substitute it with the new template";
			if (Handler.instance().popConfirmDialog(msg, "Template already exist", "YES_NO", 2) != 0) {
				return;
			}
			properties.removeNamedElement("measurement_templates:", "template", "name", text);
		}
		// The new template starts in cache 10 as an element with only a name child; spectra come
		// from addSpectrumToTemplate and reach the document on Save.
		localCache.put(text,
				new Element("template").addContent(new Element("name").addContent(dialog.tf_templateName.getText())));
		((LordanoListModel) dialog.lst_templates.getModel()).addElement(dialog.tf_templateName.getText());
	}

	static void saveMaterialTemplates(PropertiesDialog dialog, ActionEvent event) {
		// Cache 20 goes into the document, and Save stays disabled until another update.
		dialog.m_control.addCacheToDoc(20);
		dialog.btn_matTemplateSave.setEnabled(false);
	}

	static void discardMaterialTemplateCache(PropertiesDialog dialog, ActionEvent event) {
		String[] msg = new String[4];
		msg[0] = "All material templates  in the cache will be discarded";
		msg[1] = "Templates that are already Saved are not affected";
		msg[2] = "(To discard saved Templates use CancelAll button";
		msg[3] = "Do you want to proceed? ";
		// 0 is the yes answer; only cache 20 is emptied, and the lists keep their entries.
		if (Handler.instance().popConfirmDialog(msg, "Warning Discarding Changes", "YES_NO", 2) == 0) {
			dialog.m_control.cleanLocalCache(20);
		}
	}

	static void createMaterialTemplate(PropertiesDialog dialog, ActionEvent event) {
		// An empty name, or one that getElement already finds among material templates, is
		// refused.
		if (dialog.tf_wlTemplateName.getText().equals("")) {
			String[] msg = new String[2];
			msg[0] = "Cannot Create Material Template Without Name";
			msg[1] = "Please Input  Template Name";
			Handler.instance().popMessage(msg, "No Name Specified", "error");
			return;
		}
		if (dialog.m_control.getElement("material_templates:", "template", "name", dialog.tf_wlTemplateName.getText())
				!= null) {
			String[] msg = new String[2];
			msg[0] = "Material template: " + dialog.tf_wlTemplateName.getText() + " already exists";
			msg[1] = "Please select another name";
			Handler.instance().popMessage(msg, "Name Duplication", "error");
			return;
		}
		// The builder gets a template element with this name, which updateMaterialTemplate fills
		// later.
		dialog.m_control.createElement("template", "name", dialog.tf_wlTemplateName.getText());
		dialog.m_cat.debug("Created Element: "
				+ new XMLOutputter().outputString(dialog.m_control.getBuilder().getElement()));
		LordanoListModel model = (LordanoListModel) dialog.lst_matTemplates.getModel();
		model.addElement(dialog.tf_wlTemplateName.getText());
		// The new last entry is selected and loaded into the editor through loadMaterialTemplate.
		dialog.lst_matTemplates.setSelectedIndex(model.size() - 1);
		dialog.loadMaterialTemplate();
	}

	static void updateMaterialTemplate(PropertiesDialog dialog, ActionEvent event) {
		TFProperties properties = dialog.m_control.getProperties();
		Element element;
		// The builder element begun by createMaterialTemplate is used when present; if reading it
		// throws or gives null, a new element is started for the selected template name.
		try {
			element = dialog.m_control.getBuilder().getElement();
		} catch (Exception e) {
			element = dialog.m_control.createElement("template", "name",
					(String) dialog.lst_matTemplates.getSelectedValue());
		}
		if (element == null) {
			element = dialog.m_control.createElement("template", "name",
					(String) dialog.lst_matTemplates.getSelectedValue());
		}
		// Fixed: a type element and one wavelength element per selected entry, so 405 and 633 give
		// two wavelength children.
		if (dialog.rb_fixedWl.isSelected()) {
			LordanoListModel selected = (LordanoListModel) dialog.lst_wlSelected.getModel();
			int size = selected.size();
			element.addContent(new Element("type").addContent("Fixed"));
			for (int i = 0; i < size; i++) {
				element.addContent(new Element("wavelength").addContent((String) selected.get(i)));
			}
		} else {
			// Range: type, min and max from the fields, and a step chosen below.
			element.addContent(new Element("type").addContent("Range"));
			element.addContent(new Element("min_wavelength").addContent(dialog.tf_wlRange_min.getText()));
			element.addContent(new Element("max_wavelength").addContent(dialog.tf_wlRange_max.getText()));
			// a step of 0 stands for "all wavelengths in the range"
			if (!dialog.tf_wlRange_step.getText().equals("") && !dialog.chb_allWavelengths.isSelected()) {
				element.addContent(new Element("step").addContent(dialog.tf_wlRange_step.getText()));
			} else {
				element.addContent(new Element("step").addContent("0"));
			}
		}
		// The template goes into cache 20 under its name child, replacing any earlier cached
		// version.
		HashMap localCache = dialog.m_control.getLocalCache(20);
		String templateName = element.getChildText("name");
		localCache.put(templateName, (Element) element.clone());
		// add newly entered wavelengths to the configured available ones
		String[] knownWavelengths = properties.getProperty(TFProperties.MATERIAL_AVAILABLE_WAVELENGTHS, false).getValues();
		// Wavelengths typed into the available list but not yet configured are added straight to
		// the document's available wavelengths, not to a cache.
		Element contentElement = properties.getContentElement("material_templates:available_wavelengths");
		LordanoListModel available = (LordanoListModel) dialog.lst_wlAvailable.getModel();
		for (int i = 0; i < available.size(); i++) {
			if (!UtilsLeo.matchString(knownWavelengths, (String) available.get(i))) {
				contentElement.addContent(new Element("wavelength").addContent((String) available.get(i)));
			}
		}
		// The summary list is rebuilt from the element just written, using the same "0" test as
		// loadMaterialTemplate.
		String[] templateWavelengths = properties.getNestedProperty(TFProperties.MATERIAL_FIXED_WAVELENGTHS, element, false).getValues();
		LordanoListModel inTemplate = (LordanoListModel) dialog.lst_wInTemplate.getModel();
		inTemplate.clear();
		if (!templateWavelengths[0].equals("0")) {
			inTemplate.addFreshArray(templateWavelengths);
		} else {
			// For a range this shows a line such as "400,800,0".
			inTemplate.addElement(element.getChildText("min_wavelength") + "," + element.getChildText("max_wavelength")
					+ "," + element.getChildText("step"));
		}
		// The builder is cleared and Update disabled until the wavelength lists change again; Save
		// is enabled.
		dialog.m_control.deleteElement();
		dialog.btn_matTemplateUpdate.setEnabled(false);
		String[] msg = new String[2];
		msg[0] = "Template " + templateName + " is added to Cache";
		msg[1] = "Please use Save button to update Configuration";
		Handler.instance().popFadeWindow(msg);
		dialog.btn_matTemplateSave.setEnabled(true);
	}

	static void selectFixedWavelengths(PropertiesDialog dialog, ActionEvent event) {
		// Range fields are cleared and locked, and the selected list unlocked.
		dialog.tf_wlRange_min.setText("");
		dialog.tf_wlRange_max.setText("");
		dialog.tf_wlRange_step.setText("");
		dialog.lst_wlSelected.setEnabled(true);
		dialog.tf_wlRange_min.setEnabled(false);
		dialog.tf_wlRange_max.setEnabled(false);
		dialog.tf_wlRange_step.setEnabled(false);
	}

	static void selectWavelengthRange(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlSelected.getModel()).clear();
		// Fixed picks are cleared and their list locked; the range fields open.
		dialog.lst_wlSelected.setEnabled(false);
		dialog.tf_wlRange_min.setEnabled(true);
		dialog.tf_wlRange_max.setEnabled(true);
		dialog.tf_wlRange_step.setEnabled(true);
	}

	static void addAvailableWavelength(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlAvailable.getModel()).addElement(dialog.tf_wlAdd.getText());
		// The text is added without any number check; it reaches the configuration when
		// updateMaterialTemplate runs.
		dialog.tf_wlAdd.setText("");
		dialog.btn_addWl.setEnabled(false);
	}

	static void removeAvailableWavelength(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlAvailable.getModel())
				.removeElementAt(dialog.lst_wlAvailable.getSelectedIndex());
		// The button is enabled only after a press on the list, so a selected index exists when it
		// runs; it is disabled again afterwards.
		dialog.btn_removeWl.setEnabled(false);
	}

	static void addSelectedWavelength(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlSelected.getModel()).addElement(dialog.lst_wlAvailable.getSelectedValue());
		// Adding a wavelength changes the template, so Update is enabled.
		dialog.btn_addSelectedWl.setEnabled(false);
		dialog.btn_matTemplateUpdate.setEnabled(true);
	}

	static void removeSelectedWavelength(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlSelected.getModel()).removeElementAt(dialog.lst_wlSelected.getSelectedIndex());
		dialog.btn_removeSelectedWl.setEnabled(false);
		dialog.btn_matTemplateUpdate.setEnabled(true);
	}

	static void saveSources(PropertiesDialog dialog, ActionEvent event) {
		// Builds a new sources element in the builder: preload, materials, filmstacks and
		// measurements, in that order.
		Element sources = dialog.m_control.createElement("sources", null, null);
		Element preload = new Element("preload");
		// The preload source text is "material" or "filmstack", the values populateLists reads
		// back.
		if (dialog.rb_substrate.isSelected()) {
			preload.addContent(new Element("source").addContent("material"));
		} else {
			preload.addContent(new Element("source").addContent("filmstack"));
		}
		preload.addContent(new Element("name").addContent(dialog.tf_preload.getText()));
		sources.addContent(preload);
		Element materials = new Element("materials");
		if (dialog.rb_matRepository.isSelected()) {
			String text = dialog.tf_matSource.getText();
			// The path is split at its last separator: "mat/m.db" gives mat_source "m.db" and url
			// "mat", and a path without separator gives only mat_source. With Database selected
			// the materials element stays empty.
			if (text.indexOf(File.separator) != -1) {
				String dir = text.substring(0, text.lastIndexOf(File.separator));
				String fileName = text.substring(text.lastIndexOf(File.separator) + 1, text.length());
				materials.addContent(new Element("mat_source").addContent(fileName));
				materials.addContent(new Element("url").addContent(dir));
			} else {
				materials.addContent(new Element("mat_source").addContent(text));
			}
		}
		sources.addContent(materials);
		Element filmstacks = new Element("filmstacks");
		// Filmstacks follow the same split rule.
		if (dialog.rb_flmRepository.isSelected()) {
			String text = dialog.tf_flmSource.getText();
			if (text.indexOf(File.separator) != -1) {
				String dir = text.substring(0, text.lastIndexOf(File.separator));
				String fileName = text.substring(text.lastIndexOf(File.separator) + 1, text.length());
				filmstacks.addContent(new Element("flm_source").addContent(fileName));
				filmstacks.addContent(new Element("url").addContent(dir));
			} else {
				filmstacks.addContent(new Element("flm_source").addContent(text));
			}
		}
		sources.addContent(filmstacks);
		Element measurements = new Element("measurements");
		// Measurements always store the field as url with an empty mes_source, which populateLists
		// reads as a directory source.
		measurements.addContent(new Element("url").addContent(dialog.tf_mesSource.getText()));
		measurements.addContent(new Element("mes_source"));
		sources.addContent(measurements);
		TFProperties properties = dialog.m_control.getProperties();
		// The old sources content element is removed and the builder element added in its place.
		Element contentElement = properties.getContentElement("sources:");
		properties.removeNamedElement(null, contentElement);
		dialog.m_control.addLocalToDoc(null);
	}

	static void browsePreload(PropertiesDialog dialog, ActionEvent event) {
		String userDir = Constants.USER_DIR;
		// The chooser starts in the configured filmstack or material directory below USER_DIR,
		// filtered by "db".
		if (dialog.rb_filmstack.isSelected()) {
			String path = userDir + File.separator + dialog.m_control.getProperties().getProperty(TFProperties.FILMSTACK_SOURCE_URL, false).getValue();
			File file = Handler.instance().getFile(path, "Selecting Preload Filmstack", "db");
			if (file != null) {
				Frame frame = new Frame();
				UtilsLeo.centerDialog(frame);
				// LoadDialog is modal, so setVisible returns after it closes; a filmstack chosen
				// there sets the preload name.
				LoadDialog loadDialog = new LoadDialog(frame, true);
				loadDialog.initList("Filmstack", file.getPath());
				loadDialog.setVisible(true);
				if (!loadDialog.isVisible()) {
					FilmStack selectedElement = (FilmStack) loadDialog.getSelectedElement();
					if (selectedElement == null) {
						return;
					}
					dialog.tf_preload.setText(selectedElement.getName());
				}
				return;
			}
		} else {
			String path = userDir + File.separator + dialog.m_control.getProperties().getProperty(TFProperties.MATERIAL_SOURCE_URL, false).getValue();
			File file = Handler.instance().getFile(path, "Selecting Preload Substrate", "db");
			if (file != null) {
				Frame frame = new Frame();
				UtilsLeo.centerDialog(frame);
				LoadDialog loadDialog = new LoadDialog(frame, true);
				// The material branch passes the file name, while the filmstack branch passes the
				// full path.
				loadDialog.initList("Material", file.getName());
				loadDialog.setVisible(true);
				Material selectedElement;
				if (!loadDialog.isVisible() && (selectedElement = (Material) loadDialog.getSelectedElement()) != null) {
					dialog.tf_preload.setText(selectedElement.getName());
				}
			}
		}
	}

	static void restoreDefaultPreload(PropertiesDialog dialog, ActionEvent event) {
		TFProperties properties = dialog.m_control.getProperties();
		// Like every Set Default handler, this reads with the second argument true, where
		// populateLists reads with false.
		String value = properties.getProperty(TFProperties.PRELOAD_SOURCE, true).getValue();
		if (value.equals("material")) {
			dialog.rb_substrate.setSelected(true);
		} else {
			dialog.rb_filmstack.setSelected(true);
		}
		dialog.tf_preload.setText(properties.getProperty(TFProperties.PRELOAD_NAME, true).getValue());
	}

	static void browseMaterialSource(PropertiesDialog dialog, ActionEvent event) {
		// Acts only with Repository selected.
		if (dialog.rb_matRepository.isSelected()) {
			String userDir = Constants.USER_DIR;
			String defaultPath = userDir + File.separator
					+ dialog.m_control.getProperties().getProperty(TFProperties.MATERIAL_SOURCE_URL, false).getValue();
			File file = Handler.instance().getFile(defaultPath, "Selecting Materials Repository", "db");
			if (file != null) {
				String path = file.getPath();
				// repositories must lie inside the installation directory
				if (path.indexOf(Constants.USER_DIR) == -1) {
					String[] msg = new String[4];
					msg[0] = "The Repositorty you have selected:";
					msg[1] = path;
					msg[2] = "Is NOT located inside the TFCompanion installation directory";
					msg[3] = "Please move this repository or select another one";
					Handler.instance().popMessage(msg, "Incorrect Location", "error");
					return;
				}
				// The install prefix and one separator are cut off: USER_DIR "/opt/app" and
				// "/opt/app/mat/m.db" give "mat/m.db".
				String relativePath = path.substring(Constants.USER_DIR.length() + 1, path.length());
				dialog.m_cat.debug("Location>>>>>>>>== " + relativePath);
				dialog.tf_matSource.setText(relativePath);
			}
		}
	}

	static void restoreDefaultMaterialSource(PropertiesDialog dialog, ActionEvent event) {
		TFProperties properties = dialog.m_control.getProperties();
		// Three checks run in turn: the file exists, DbManager finds a Material store there, and
		// the store is valid; the first failure shows a message and leaves the fields as they
		// were.
		String value = properties.getProperty(TFProperties.MATERIAL_SOURCE, true).getValue();
		String path = properties.getProperty(TFProperties.MATERIAL_SOURCE_URL, true).getValue() + File.separator + value;
		File file = new File(path);
		if (!file.exists()) {
			String[] msg = new String[3];
			msg[0] = "The default materials repository: " + path;
			msg[1] = "Is not found. Your installation may be not complete";
			msg[2] = "Please contact Northwind Labs at support@northwind.example";
			Handler.instance().popMessage(msg, "Default materials Repository Problem", "error");
			return;
		}
		if (!DbManager.instance().isStoreExist("Material", path)) {
			String[] msg = new String[3];
			msg[0] = "The default materials repository: " + path;
			msg[1] = "Is not a valid repository.";
			msg[2] = "Please contact Northwind Labs at support@northwind.example";
			Handler.instance().popMessage(msg, "Default materials Database Problem", "error");
			return;
		}
		if (!DbManager.instance().isStoreValid("Material", path)) {
			String[] msg = new String[3];
			msg[0] = "The Default Material Repository Cannot be Opened";
			msg[1] = "It may be Corrupted or it is an old version";
			msg[2] = "Please contact Northwind Labs at support@northwind.example";
			Handler.instance().popMessage(msg, "Problem Opening Default Material Repository", "error");
			return;
		}
		// The radio button is picked from the file suffix, and the field shows URL, separator and
		// name, without USER_DIR in front.
		if (!value.endsWith("db") && !value.endsWith("DB")) {
			dialog.rb_matDB.setSelected(true);
		} else {
			dialog.rb_matRepository.setSelected(true);
		}
		dialog.tf_matSource.setText(path);
	}


	static void browseFilmstackSource(PropertiesDialog dialog, ActionEvent event)
	{
		// Filmstack counterpart of browseMaterialSource, with the same inside-USER_DIR rule and
		// relative result.
		if (dialog.rb_flmRepository.isSelected())
		{
			String startPath = Constants.USER_DIR + File.separator
					+ dialog.m_control.getProperties().getProperty(TFProperties.FILMSTACK_SOURCE_URL, false).getValue();
			File file = Handler.instance().getFile(startPath, "Selecting Filstacks Repository", "db");
			if (file != null)
			{
				String path = file.getPath();
				if (path.indexOf(Constants.USER_DIR) == -1)
				{
					String[] msg = new String[4];
					msg[0] = "The Detabase you have selected:";
					msg[1] = path;
					msg[2] = "Is NOT located inside the TFCompanion installation directory";
					msg[3] = "Please move this repository or select another one";
					Handler.instance().popMessage(msg, "Incorrect Location", "error");
					return;
				}
				// keep the location relative to the installation directory
				String relPath = path.substring(Constants.USER_DIR.length() + 1, path.length());
				dialog.m_cat.debug("Loacation>>>>>>>>== " + relPath);
				dialog.tf_flmSource.setText(relPath);
			}
		}
	}

	static void restoreDefaultFilmstackSource(PropertiesDialog dialog, ActionEvent event)
	{
		TFProperties properties = dialog.m_control.getProperties();
		// The checks use the full path under USER_DIR, while the field gets the relative path, so
		// "flm" and "f.db" give "flm/f.db".
		String fileName = properties.getProperty(TFProperties.FILMSTACK_SOURCE, true).getValue();
		String relPath = properties.getProperty(TFProperties.FILMSTACK_SOURCE_URL, true).getValue() + File.separator + fileName;
		String fullPath = Constants.USER_DIR + File.separator + relPath;
		File file = new File(fullPath);
		if (!file.exists())
		{
			String[] msg = new String[3];
			msg[0] = "The default filmstacks repository: " + fullPath;
			msg[1] = "Is not found. Your installation may be not complete";
			msg[2] = "Please contact the Support team at support@company.example";
			Handler.instance().popMessage(msg, "Default materials Database Problem", "error");
			return;
		}
		if (!DbManager.instance().isStoreExist("Filmstack", fullPath))
		{
			String[] msg = new String[3];
			msg[0] = "The default filmstacks repository: " + fullPath;
			msg[1] = "Is not VALID.";
			msg[2] = "Please contact the Support team at support@company.example";
			Handler.instance().popMessage(msg, "Default filmstacks Repository Problem", "error");
			return;
		}
		if (!DbManager.instance().isStoreValid("Filmstack", fullPath))
		{
			String[] msg = new String[3];
			msg[0] = "The Filmstacks Database Cannot be Opened";
			msg[1] = "It may be Corrupted or it is an old version";
			msg[2] = "Please contact the Support team at support@company.example";
			Handler.instance().popMessage(msg, "Problem Opening Default Filmstack Database", "error");
			return;
		}
		if (!fileName.endsWith("db") && !fileName.endsWith("DB"))
		{
			dialog.rb_flmDB.setSelected(true);
		}
		else
		{
			dialog.rb_flmRepository.setSelected(true);
		}
		dialog.tf_flmSource.setText(relPath);
	}

	static void browseMeasurementSource(PropertiesDialog dialog, ActionEvent event)
	{
		// Acts only with File Directory selected; the chooser gets an empty filter.
		if (dialog.rb_mesDir.isSelected())
		{
			String startPath = Constants.USER_DIR + File.separator
					+ dialog.m_control.getProperties().getProperty(TFProperties.MEASUREMENT_SOURCE_URL, false).getValue();
			File file = Handler.instance().getFile(startPath, "Selecting Measurements directory", "");
			if (file != null)
			{
				String path = file.getPath();
				if (path.indexOf(Constants.USER_DIR) == -1)
				{
					String[] msg = new String[4];
					msg[0] = "The File Directory you have selected:";
					msg[1] = path;
					msg[2] = "Is NOT located inside the TFCompanion installation directory";
					msg[3] = "Please move measurement files or select another another directory";
					Handler.instance().popMessage(msg, "Incorrect Location", "error");
					return;
				}
				// keep the location relative to the installation directory, without the file name
				String relPath = path.substring(Constants.USER_DIR.length() + 1, path.length());
				dialog.m_cat.debug("Loacation>>>>>>>>== " + relPath);
				// The text keeps only the directory part of the chosen file. For "meas/run1/a.txt"
				// it stores "meas/run1". A path with no separator stores an empty directory.
				dialog.tf_mesSource.setText(relPath.substring(0, Math.max(0, relPath.lastIndexOf(File.separator))));
			}
		}
	}

	static void restoreDefaultMeasurementSource(PropertiesDialog dialog, ActionEvent event)
	{
		// A default directory missing under USER_DIR gives a warning and leaves the field;
		// otherwise the field shows the relative name and the radio follows whether a default
		// measurement source is set.
		String dirName = dialog.m_control.getProperties().getProperty(TFProperties.MEASUREMENT_SOURCE_URL, true).getValue();
		String fullPath = Constants.USER_DIR + File.separator + dirName;
		File file = new File(fullPath);
		if (!file.exists())
		{
			String[] msg = new String[3];
			msg[0] = "The default measurements directory: " + dirName;
			msg[1] = "Is not found. Please select another directory";
			msg[2] = "Or create /measurement directory in your TFCompanion installation";
			Handler.instance().popMessage(msg, "Problem with Measurements directory", "warning");
			return;
		}
		dialog.tf_mesSource.setText(dirName);
		if (dialog.m_control.getProperties().getProperty(TFProperties.MEASUREMENT_SOURCE, true).getValue().equals(""))
		{
			dialog.rb_mesDir.setSelected(true);
			return;
		}
		dialog.rb_mesDB.setSelected(true);
	}

	static void storeSimulationTemplates(PropertiesDialog dialog, ActionEvent event)
	{
		// Cache 50 simulation templates go into the document; SaveAll then writes them to file.
		dialog.m_control.addCacheToDoc(50);
	}

	static void simFixedParamChanged(PropertiesDialog dialog, ActionEvent event)
	{
		// Index 0 (wavelength fixed) opens the angle range, index 1 (angle fixed) opens only the
		// wavelength step and checks the filmstack range box, and index 2 opens both ranges and
		// locks the fixed value; any other index changes nothing.
		switch (dialog.cb_simFixedParam.getSelectedIndex())
		{
			case 0:
				dialog.tf_simFixedAoiWl.setEnabled(true);
				dialog.tf_simAoiMin.setEnabled(true);
				dialog.tf_simAoiMax.setEnabled(true);
				dialog.tf_simAoiStep.setEnabled(true);
				dialog.tf_simWlMin.setEnabled(false);
				dialog.tf_simWlMax.setEnabled(false);
				dialog.tf_simWlStep.setEnabled(false);
				return;
			case 1:
				dialog.tf_simFixedAoiWl.setEnabled(true);
				dialog.tf_simAoiMin.setEnabled(false);
				dialog.tf_simAoiMax.setEnabled(false);
				dialog.tf_simAoiStep.setEnabled(false);
				// Checking the box here leaves the min and max text in place, since setSelected
				// fires no action event to simWlRangeToggled.
				dialog.chb_simWl.setSelected(true);
				dialog.tf_simWlMin.setEnabled(false);
				dialog.tf_simWlMax.setEnabled(false);
				dialog.tf_simWlStep.setEnabled(true);
				return;
			case 2:
				dialog.tf_simFixedAoiWl.setEnabled(false);
				dialog.tf_simAoiMin.setEnabled(true);
				dialog.tf_simAoiMax.setEnabled(true);
				dialog.tf_simAoiStep.setEnabled(true);
				dialog.tf_simWlMin.setEnabled(true);
				dialog.tf_simWlMax.setEnabled(true);
				dialog.tf_simWlStep.setEnabled(true);
				break;
			default:
				break;
		}
	}

	static void addSimParam(PropertiesDialog dialog, ActionEvent event)
	{
		String selectedValue = (String) dialog.lst_simParamAllList.getSelectedValue();
		LordanoListModel model = (LordanoListModel) dialog.lst_simParamSelList.getModel();
		// A parameter already chosen is not added a second time.
		if (!model.contains(selectedValue))
		{
			model.addElement(selectedValue);
		}
	}

	static void removeSimParam(PropertiesDialog dialog, ActionEvent event)
	{
		String selectedValue = (String) dialog.lst_simParamSelList.getSelectedValue();
		((LordanoListModel) dialog.lst_simParamSelList.getModel()).removeElement(selectedValue);
	}

	static void simWlRangeToggled(PropertiesDialog dialog, ActionEvent event)
	{
		// Checked clears and locks min and max; unchecked unlocks them with empty text. The step
		// field is left alone either way.
		if (dialog.chb_simWl.isSelected())
		{
			dialog.tf_simWlMin.setText("");
			dialog.tf_simWlMax.setText("");
			dialog.tf_simWlMin.setEnabled(false);
			dialog.tf_simWlMax.setEnabled(false);
			return;
		}
		dialog.tf_simWlMin.setEnabled(true);
		dialog.tf_simWlMax.setEnabled(true);
	}

	static void newSimTemplate(PropertiesDialog dialog, ActionEvent event)
	{
		String[] msg = new String[2];
		msg[0] = "Please enter the name";
		msg[1] = "Of a new template";
		// The prompt returns null on cancel, which adds nothing; any other text, even empty,
		// becomes a new list entry.
		String name = Handler.instance().popInputDialog(msg, "Template Name", "info");
		if (name != null)
		{
			LordanoListModel model = (LordanoListModel) dialog.lst_simTemList.getModel();
			model.addElement(name);
			// The new entry is selected, but it exists only in the list until Save Template stores
			// it in cache 50.
			dialog.lst_simTemList.setSelectedIndex(model.getSize() - 1);
			dialog.btn_simTemSave.setEnabled(true);
			// fill the new template with the default simulation settings
			TFProperties properties = dialog.m_control.getProperties();
			try
			{
				// The default fixed variable index selects the combo, which fires
				// simFixedParamChanged; a non-numeric default is caught below and only logged.
				int fixedParam = Integer.parseInt(properties.getProperty(TFProperties.DEFAULT_FIXED_VARIABLE, false).getValue());
				dialog.cb_simFixedParam.setSelectedIndex(fixedParam);
				dialog.tf_simAoiMin.setText("");
				dialog.tf_simAoiMax.setText("");
				dialog.tf_simAoiStep.setText("");
				dialog.chb_simWl.setSelected(true);
				dialog.tf_simWlMin.setText("");
				dialog.tf_simWlMax.setText("");
				dialog.tf_simWlStep.setText("");
				// Index 0 fills the fixed wavelength and the default angle range; index 1 the
				// fixed angle and, unless the full spectrum default is on, the wavelength range;
				// other indices leave the fields empty.
				switch (fixedParam)
				{
					case 0:
						dialog.tf_simFixedAoiWl.setText(properties.getProperty(TFProperties.DEFAULT_WL, false).getValue());
						dialog.tf_simAoiMin.setText(properties.getProperty(TFProperties.DEFAULT_MIN_ANGLE, false).getValue());
						dialog.tf_simAoiMax.setText(properties.getProperty(TFProperties.DEFAULT_MAX_ANGLE, false).getValue());
						dialog.tf_simAoiStep.setText(properties.getProperty(TFProperties.DEFAULT_NUM_POINTS_ANGLE, false).getValue());
						break;
					case 1:
						dialog.tf_simFixedAoiWl.setText(properties.getProperty(TFProperties.DEFAULT_ANGLE, false).getValue());
						// Boolean.valueOf gives true only for "true" in any letter case.
						boolean filmstackRange = Boolean.valueOf(properties.getProperty(TFProperties.DEFAULT_FULL_SPECTRUM, false).getValue());
						dialog.chb_simWl.setSelected(filmstackRange);
						if (!filmstackRange)
						{
							dialog.tf_simWlMin.setText(properties.getProperty(TFProperties.DEFAULT_MIN_WAVELENGTH, false).getValue());
							dialog.tf_simWlMax.setText(properties.getProperty(TFProperties.DEFAULT_MAX_WAVELENGTH, false).getValue());
						}
						dialog.tf_simWlStep.setText(properties.getProperty(TFProperties.DEFAULT_NUM_POINTS_WL, false).getValue());
						break;
					default:
						break;
				}
			}
			catch (Exception e)
			{
				dialog.m_cat.error("Simulation template", e);
			}
		}
	}

	static void saveSimTemplate(PropertiesDialog dialog, ActionEvent event)
	{
		String[] msg = new String[2];
		boolean valid = true;
		// Index 0 needs the angle range and a fixed wavelength, index 1 the wavelength range and a
		// fixed angle, index 2 both ranges and no fixed value; the || stops at the first failing
		// range so only one message is shown.
		if (dialog.cb_simFixedParam.getSelectedIndex() == 0)
		{
			if (!dialog.validateSimulationInput(0))
			{
				valid = false;
			}
			else if (dialog.tf_simFixedAoiWl.getText().equals(""))
			{
				dialog.lbl_simFixedAoi.setForeground(Constants.error_color);
				msg[0] = "Fixed Wavelength value is NOT specified";
				msg[1] = "Please correct the problem and try again";
				Handler.instance().popMessage(msg, "Data is Missing", "error");
				valid = false;
			}
		}
		else if (dialog.cb_simFixedParam.getSelectedIndex() == 1)
		{
			if (!dialog.validateSimulationInput(1))
			{
				valid = false;
			}
			else if (dialog.tf_simFixedAoiWl.getText().equals(""))
			{
				dialog.lbl_simFixedAoi.setForeground(Constants.error_color);
				msg[0] = "Fixed AOI value is NOT specified";
				msg[1] = "Please correct the problem and try again";
				Handler.instance().popMessage(msg, "Data is Missing", "error");
				valid = false;
			}
		}
		else if (!dialog.validateSimulationInput(0) || !dialog.validateSimulationInput(1))
		{
			valid = false;
		}
		if (!valid)
		{
			return;
		}
		// Labels turn back to normal only after everything passed.
		dialog.lbl_simAoiMin.setForeground(Constants.label_color);
		dialog.lbl_simAoiMax.setForeground(Constants.label_color);
		dialog.lbl_simAoiStep.setForeground(Constants.label_color);
		dialog.lbl_simWlMin.setForeground(Constants.label_color);
		dialog.lbl_simWlMin.setForeground(Constants.label_color);
		dialog.lbl_simWlMin.setForeground(Constants.label_color);
		dialog.lbl_simFixedAoi.setForeground(Constants.label_color);

		// The element is built as name, fixed (parameter index and value), calculated_parameters
		// when any are chosen, resolution, then angle and/or wavelength by index, and
		// filmstack_range.
		String templateName = (String) dialog.lst_simTemList.getSelectedValue();
		Element template = new Element("template");
		template.addContent(new Element("name").addContent(templateName));
		Element fixed = new Element("fixed");
		fixed.addContent(new Element("parameter")
				.addContent(String.valueOf(dialog.cb_simFixedParam.getSelectedIndex())));
		fixed.addContent(new Element("value").addContent(dialog.tf_simFixedAoiWl.getText()));
		// Clones are added, so the template gets parentless copies; a JDOM element can have only
		// one parent.
		template.addContent((Element) fixed.clone());
		Element calculated = new Element("calculated_parameters");
		LordanoListModel model = (LordanoListModel) dialog.lst_simParamSelList.getModel();
		if (!model.isEmpty())
		{
			Enumeration enumeration = model.elements();
			while (enumeration.hasMoreElements())
			{
				calculated.addContent(new Element("type").addContent((String) enumeration.nextElement()));
			}
			template.addContent((Element) calculated.clone());
		}
		Element resolution = new Element("resolution");
		resolution.addContent(new Element("wavelength_resolution").addContent(dialog.tf_simResWl.getText()));
		resolution.addContent(new Element("aoi_resolution").addContent(dialog.tf_simResAoi.getText()));
		template.addContent((Element) resolution.clone());
		// Only the range that varies is written: angle for index 0, wavelength for 1, both for 2.
		if (dialog.cb_simFixedParam.getSelectedIndex() == 0)
		{
			Element angle = new Element("angle");
			angle.addContent(new Element("min").addContent(dialog.tf_simAoiMin.getText()));
			angle.addContent(new Element("max").addContent(dialog.tf_simAoiMax.getText()));
			angle.addContent(new Element("step").addContent(dialog.tf_simAoiStep.getText()));
			template.addContent((Element) angle.clone());
		}
		else if (dialog.cb_simFixedParam.getSelectedIndex() == 1)
		{
			Element wavelength = new Element("wavelength");
			wavelength.addContent(new Element("min").addContent(dialog.tf_simWlMin.getText()));
			wavelength.addContent(new Element("max").addContent(dialog.tf_simWlMax.getText()));
			wavelength.addContent(new Element("step").addContent(dialog.tf_simWlStep.getText()));
			template.addContent((Element) wavelength.clone());
		}
		else
		{
			Element angle = new Element("angle");
			angle.addContent(new Element("min").addContent(dialog.tf_simAoiMin.getText()));
			angle.addContent(new Element("max").addContent(dialog.tf_simAoiMax.getText()));
			angle.addContent(new Element("step").addContent(dialog.tf_simAoiStep.getText()));
			template.addContent((Element) angle.clone());
			Element wavelength = new Element("wavelength");
			wavelength.addContent(new Element("min").addContent(dialog.tf_simWlMin.getText()));
			wavelength.addContent(new Element("max").addContent(dialog.tf_simWlMax.getText()));
			wavelength.addContent(new Element("step").addContent(dialog.tf_simWlStep.getText()));
			template.addContent((Element) wavelength.clone());
		}
		Element filmstackRange = new Element("filmstack_range");
		// filmstack_range is "true" or "false", the text loadSimulationSettings compares with
		// "true".
		if (dialog.chb_simWl.isSelected())
		{
			filmstackRange.addContent("true");
		}
		else
		{
			filmstackRange.addContent("false");
		}
		template.addContent((Element) filmstackRange.clone());
		HashMap localCache = dialog.m_control.getLocalCache(50);
		// A cached template of the same name is replaced only on a yes answer (0); otherwise the
		// old cached version stays.
		if (localCache.containsKey(templateName))
		{
			String[] confirmMsg = new String[3];
			confirmMsg[0] = "Template " + templateName + " is already saved";
			confirmMsg[1] = "In the local Cache";
			confirmMsg[2] = "Do you want to overwrite it?";
			if (Handler.instance().popConfirmDialog(confirmMsg, "Template Exists", "YES_NO", 2) == 0)
			{
				localCache.remove(templateName);
				localCache.put(templateName, template);
			}
		}
		else
		{
			localCache.put(templateName, template);
		}
		// Enables the tab Save, which moves cache 50 into the document.
		dialog.btn_simulSave.setEnabled(true);
	}


	// delete simulation template
	static void btn_simTemDeleteActionPerformed(PropertiesDialog dialog, ActionEvent evt)
	{
		  // Selected value and index are read before anything changes, because the list model
		  // entry is removed last by index; a null selection gives index -1 and nothing is
		  // deleted.
		  final String selected =(String) dialog.lst_simTemList.getSelectedValue();
		  dialog.m_cat.debug("btn_simTemDeleteActionPerformed: selected = " + selected);
		  final TFProperties props =  dialog.m_control.getProperties(); 
		  final int selectedIdx = dialog.lst_simTemList.getSelectedIndex();
		  if (selectedIdx < 0) return;
		  List children = props.getContentElement("simulation_templates:").getChildren("template");
		  // Uses the same saved-row rule as simTemplateListClicked: rows below the count of saved
		  // templates are removed from the document by name, later rows from cache 50.
		  if (!children.isEmpty() && children.size() >= (selectedIdx + 1))
		  {
		    props.removeNamedElement("simulation_templates:","template","name",selected);		  
		  }
		  else // check if template has not been saved yet
		  {
		    final HashMap simCache = dialog.m_control.getLocalCache(50);
			  simCache.remove(selected);
		  } // end of else	  
		  // remove element from the list model
		  final LordanoListModel model = (LordanoListModel)dialog.lst_simTemList.getModel();
		  // The list entry is removed by the index read at the start.
		  model.removeElementAt(selectedIdx);
	}

	// Calculation template save
	static void btn_calcSaveActionPerformed(PropertiesDialog dialog, ActionEvent evt)
	{
	  	try 
	  	{
				dialog.m_cat.debug("Calculation template is being saved");
			  TFProperties props = dialog.m_control.getProperties();
			  // The current calculation element supplies available_algorithms, copied as a clone;
			  // if either is missing, the resulting exception is caught and only logged, with no
			  // message to the user.
			  final Element calcElem = props.getCalculationElement();
			  final Element calculation = new Element("calculation");
			  final Element algos = (Element)calcElem.getChild("available_algorithms").clone();
			  calculation.addContent(algos);
			  final Element algorithm = new Element("algorithm");
			  // The chosen algorithm, iteration limit and fit error are stored as typed, without
			  // number checks.
			  algorithm.addContent((String)dialog.cb_calcSelect.getSelectedItem());
			  calculation.addContent(algorithm);
			  final Element iters = new Element("max_iterations");
			  iters.addContent(dialog.tf_calcIter.getText());
			  calculation.addContent(iters);
			  final Element fitError = new Element("min_fit_error");
			  fitError.addContent(dialog.tf_calcFit.getText());
			  calculation.addContent(fitError);
			  final Element presentation = new Element("presentation");
			  final Element calcPlot = new Element("calc_mes_plot");
			  // Check box states are written as "true" or "false", the text
			  // PropertyCalculationPanel compares when it loads.
			  final String displayModel = String.valueOf(dialog.chb_calcDisplayModel.isSelected());
			  calcPlot.addContent(displayModel);
			  presentation.addContent(calcPlot);
			  final Element confInterval = new Element("conf_interval");
			  final String calcInterval = String.valueOf(dialog.chb_calcDisplayInterval.isSelected());
			  confInterval.addContent(calcInterval);
			  presentation.addContent(confInterval);
			  calculation.addContent(presentation);
			  // replace configured element with the new one
			  props.removeNamedElement(null,calcElem);
			  props.addElement(null, calculation);
	  	}
	  	catch(Exception ex){dialog.m_cat.error("Saving Calculation Template",ex);}
	}



/**
 * Panel with the fixed variable type and its value
 */
final class FixedVarPanel extends JPanel
{
	FixedVarPanel()
	{
		// true requests double buffering.
		super(true);
		final GridBagLayout gbLayout = new GridBagLayout();
		setLayout(gbLayout);
		setBorder(new TitledBorder(LineBorder.createGrayLineBorder(),   
				                          "Fixed Variable ", TitledBorder.DEFAULT_JUSTIFICATION,
																	TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 11),Color.black));
		
		// The label and combo span two columns; the value field and unit label then share the row
		// below.
		final GridBagConstraints c = new GridBagConstraints(0,0,2,1,0.0,0.0,
				                                                GridBagConstraints.CENTER,
				                                                GridBagConstraints.NONE,
				                                                new Insets(5,5,5,5),0,0);
    // create label
		final JLabel lb_fixedVarType = new JLabel("Variable Type");
		lb_fixedVarType.setForeground(Color.black);
		lb_fixedVarType.setHorizontalAlignment(SwingConstants.CENTER);
		lb_fixedVarType.setPreferredSize(new Dimension(130,20));
		gbLayout.setConstraints(lb_fixedVarType,c);
		add(lb_fixedVarType); 
		// create combobox
		cb_fixedValue.addActionListener(g_action);
		cb_fixedValue.setPreferredSize(new Dimension(160,26));
		c.gridy = 1;
		c.insets = new Insets(5,20,5,20);
		gbLayout.setConstraints(cb_fixedValue,c);
		add(cb_fixedValue);
		// create label for text
		final JLabel lbl_Fixed_Value = new JLabel("Value");
		lbl_Fixed_Value.setForeground(Color.black);
		lbl_Fixed_Value.setHorizontalAlignment(SwingConstants.CENTER);
		lbl_Fixed_Value.setPreferredSize(new Dimension(70,17));
		c.gridy = 2; c.gridwidth = 1;
		gbLayout.setConstraints(lbl_Fixed_Value,c);
		add(lbl_Fixed_Value);
		tf_fixedValue.setPreferredSize(new Dimension(90,21));
		tf_fixedValue.setMinimumSize(new Dimension(90,21));
		c.gridy = 3; c.gridwidth = 1;
		c.insets = new Insets(5,20,5,5);
		gbLayout.setConstraints(tf_fixedValue,c);
		add(tf_fixedValue);
		// Assigns the dialog's lbl_fixedUnit field; code that sets its text runs only after this
		// panel exists.
		lbl_fixedUnit = new JLabel("unit");
		lbl_fixedUnit.setForeground(Color.black);
		lbl_fixedUnit.setBackground(Color.lightGray);
		lbl_fixedUnit.setPreferredSize(new Dimension(50,17));
		c.gridy = 3;c.gridx = 1; c.gridwidth = 1;
		c.insets = new Insets(5,5,5,20);
		gbLayout.setConstraints(lbl_fixedUnit,c);
		add(lbl_fixedUnit);
	} 
	
} // end of FixedVarPanel

/**
 * Creates panel with the SaveAll, CancelAll, Close and Help buttons
 */
final class ButtonPanel extends JPanel
{
	ButtonPanel()
	{
		super(true);
		final GridBagLayout gbLayout = new GridBagLayout();
		setLayout(gbLayout);
		setBorder(Constants.getBorder(2,""));
		// instantiate constraints
		final GridBagConstraints c = new GridBagConstraints();
		
		final String[] toolText = {"Save all the changes to a configuration file",
			                         "Without this action the changes will be available",
			                         "only during current session"};
		// Created with g_action as listener and stored in the dialog fields, so GlobalAction's
		// identity checks see these very instances.
		btn_SaveAll = Handler.instance().createFullButton("SaveAll","cache.gif",120,25,toolText,g_action,"");
		c.insets = new Insets(10,5,5,5);
		gbLayout.setConstraints(btn_SaveAll,c);
		add(btn_SaveAll);
		
		final String[] toolText2 = {"Cancel all the changes to a configuration ",
			                          "-all changes will be rolled-back",
			                          ""};
		btn_CancelAll = Handler.instance().createFullButton("CancelAll","Cancel_.gif",120,27,toolText2,g_action,"");
		c.gridy = 1;
		gbLayout.setConstraints(btn_CancelAll,c);
		add(btn_CancelAll);
		
		final String[] toolText3 = {"Close the dialog and retunr to the previous screen","",""};
		btn_CloseAll = Handler.instance().createFullButton("Close",null,120,27,toolText3,g_action,"");
		c.gridy = 2;
		gbLayout.setConstraints(btn_CloseAll,c);
		add(btn_CloseAll);
		
		final String[] toolText4 = {"Software configuration help set","",""};
		// The Help button is made without a listener; the constructor binds it to the help broker.
		btn_HelpAll = Handler.instance().createButton("Help","QuestionDialog.gif",120,27,toolText4);
		c.gridy = 3;
		gbLayout.setConstraints(btn_HelpAll,c);
		add(btn_HelpAll);
		
		// add a tall strut below the buttons
		Component strut3 = Box.createVerticalStrut(300);
		// A 300-pixel strut spanning four rows keeps the buttons at the top of the column.
		c.gridy = 4; c.gridheight = 4;
		c.weightx = 2.0;
		c.fill = GridBagConstraints.VERTICAL;
		gbLayout.setConstraints(strut3,c);
		add(strut3);
	}

} // end of ButtonPanel 

/**
 * Tab of labelled values kept under one element of the "unit" section ("unit:GROUP:NAME"); Save
 * checks every entry and writes the values into the configuration held in memory, SaveAll then
 * writes them to the file.
 */
abstract class UnitValuesPanel extends JPanel implements ActionListener
{
	/**
	 * Element name under "unit" that holds this panel's values.
	 */
	private final String group;
	/**
	 * Element names for the fields, index for index with the labels and property ids.
	 */
	private final String[] names;
	/**
	 * One text field per name, created in the constructor.
	 */
	private final JTextField[] fields;
	/**
	 * labels, names and ids must have the same length and order; ids give the property read for
	 * each starting value.
	 */
	UnitValuesPanel(String title, String group, String[] labels, String[] names, int[] ids)
	{
		super(true);
		this.group = group;
		this.names = names;
		fields = new JTextField[names.length];
		setLayout(new GridBagLayout());
		setBorder(Constants.getBorder(2, ""));
		JPanel values = new JPanel(new GridBagLayout());
		values.setBorder(Constants.getTitledBorder(title, new Font("Dialog", Font.PLAIN, 11)));
		GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 10, 3, 5), 0, 0);
		// Reads the dialog's controller, so the panel has to be built after m_control is set.
		TFProperties props = m_control.getProperties();
		// three label/field pairs a row
		for (int i = 0; i < names.length; i++) {
			// Three label and field pairs per row: entry i sits in row i/3 with its label at
			// column (i%3)*2, so i=5 gives row 1, label column 4 and field column 5.
			c.gridx = (i % 3) * 2; c.gridy = i / 3;
			values.add(new JLabel(labels[i]), c);
			fields[i] = Handler.instance().createTextField(props.getProperty(ids[i], false).getValue(), 60, 21, null);
			c.gridx++;
			values.add(fields[i], c);
		}
		c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0);
		add(values, c);
		// Save reports to this panel rather than to g_action.
		JButton save = Handler.instance().createFullButton("Save", "cache.gif", 120, 27,
				new String[]{"Store the " + title.toLowerCase(), "SaveAll writes them to the configuration file"}, this, "");
		c.gridy = 1;
		add(save, c);
	}
	/** @return true when the text is a valid entry for this panel */
	abstract boolean accepts(String text);

	/** Adds panel-specific elements to the group element before it is stored. */
	void addMore(Element groupElement) { }

	/**
	 * Checks every field in order with accepts and marks its border; the first bad one shows a
	 * message and nothing is stored. Then each trimmed value is written to unit/group/name,
	 * creating missing elements, so " 4 " in the Rs field of the precision tab becomes <Rs>4</Rs>.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		for (int i = 0; i < fields.length; i++) {
			boolean ok = accepts(fields[i].getText().trim());
			Handler.instance().setSpecialBorder(fields[i], ok);
			if (!ok) {
				String[] message = {fields[i].getText() + " is an invalid value", "Please correct the problem and try again"};
				Handler.instance().popMessage(message, "Invalid input data", "error");
				return;
			}
		}
		TFProperties props = m_control.getProperties();
		Element unit = props.getContentElement("unit");
		// The unit element and the group element are created on the first save.
		if (unit == null) unit = props.addElement(null, new Element("unit"));
		Element groupElement = unit.getChild(group);
		if (groupElement == null) {
			groupElement = new Element(group);
			unit.addContent(groupElement);
		}
		for (int i = 0; i < fields.length; i++) {
			Element e = groupElement.getChild(names[i]);
			if (e == null) {
				e = new Element(names[i]);
				groupElement.addContent(e);
			}
			e.setText(fields[i].getText().trim());
		}
		// The subclass hook runs after the common values are written.
		addMore(groupElement);
		m_cat.debug(group + " settings are stored");
	}
}

/**
 * Number of significant digits shown for each spectrum type, unit, optical constant and
 * parametric material coefficient ("unit:significant_digits").
 */
final class Properties_Precision_Panel extends UnitValuesPanel
{
	Properties_Precision_Panel()
	{
		// Three arrays of 37 entries in the same order; property ids 500 to 581 supply the
		// starting values.
		super("Significant Digits", "significant_digits",
			new String[]{"Reflectance", "Rs", "Rp", "Transmittance", "Tp", "Ts", "Delta", "Psi", "CosDelta", "TanPsi",
				"Delta T", "Psi T", "CosDelta T", "TanPsi T", "X", "Y", "X T", "Y T",
				"Wavelength (A)", "Wavelength (nm)", "Wavelength (um)", "Wavelength (eV)", "Wavelength (1/cm)",
				"Angle (deg)", "Angle (rad)", "Thickness (A)", "Thickness (nm)", "Thickness (um)", "Thickness (mil)",
				"Thickness (gauge)", "Eps1", "Eps2", "n", "k", "Alpha", "Composition", "Coefficients"},
			new String[]{"Reflectance", "Rs", "Rp", "Transmittance", "Tp", "Ts", "Delta", "Psi", "CosDelta", "TanPsi",
				"Delta_T", "Psi_T", "CosDelta_T", "TanPsi_T", "X", "Y", "X_T", "Y_T",
				"Wavelength_A", "Wavelength_NM", "Wavelength_MK", "Wavelength_EV", "Wavelength_CM", "Angle_DEG", "Angle_RAD",
				"Thickness_A", "Thickness_NM", "Thickness_MK", "Thickness_MIL", "Thickness_GAUGE",
				"EPS1", "EPS2", "N", "K", "ALPHA", "PARAM_COMPOSITION", "PARAM_COEFF"},
			new int[]{500, 501, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512, 513, 514, 515, 516, 517,
				550, 551, 552, 553, 554, 555, 556, 560, 561, 562, 563, 564, 570, 571, 572, 573, 574, 580, 581});
	}
	@Override
	boolean accepts(String text)
	{
		// Accepts non-negative integers such as "3" or "0"; "-1" is refused.
		return UtilsLeo.isIntegerString(text) && Integer.parseInt(text) >= 0;
	}
}

/**
 * Default measurement errors given to loaded spectra that carry none ("unit:error"), and whether
 * they replace the unit errors of loaded spectra (property 620).
 */
final class MesConfigurationPanel extends UnitValuesPanel
{
	/**
	 * Whether loaded spectra with unit errors get the default errors; addMore writes it.
	 */
	private final JCheckBox chb_update;
	MesConfigurationPanel()
	{
		// 18 spectrum types in matching order; ids 600 to 617 give the starting errors.
		super("Default Measurement Errors", "error",
			new String[]{"Reflectance", "Rs", "Rp", "Transmittance", "Tp", "Ts", "Delta", "Psi", "CosDelta", "TanPsi",
				"Delta T", "Psi T", "CosDelta T", "TanPsi T", "X", "Y", "X T", "Y T"},
			new String[]{"R", "Rs", "Rp", "T", "Tp", "Ts", "Delta", "Psi", "CosDelta", "TanPsi",
				"Delta_T", "Psi_T", "CosDelta_T", "TanPsi_T", "X", "Y", "X_T", "Y_T"},
			new int[]{600, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615, 616, 617});
		chb_update = Handler.instance().createCheckBox("Apply default errors to loaded spectra", 300, 25,
				new String[]{"Spectra loaded with unit errors get the default errors"}, null, null);
		// Starts from property MES_UPDATE_ERROR; only "true" in any letter case checks it.
		chb_update.setSelected(Boolean.valueOf(m_control.getProperties().getProperty(TFProperties.MES_UPDATE_ERROR, false).getValue()).booleanValue());
		// Placed in row 2, below the values and the Save button.
		add(chb_update, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
	}
	@Override
	boolean accepts(String text)
	{
		try {
			// Errors must be strictly positive numbers: "0.01" passes, while "0" and plain text
			// fail.
			return Double.parseDouble(text) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	@Override
	void addMore(Element groupElement)
	{
		// Writes the check box state as "true" or "false" under DEFAULT_ERROR_UPDATE, creating
		// that element the first time.
		Element e = groupElement.getChild("DEFAULT_ERROR_UPDATE");
		if (e == null) {
			e = new Element("DEFAULT_ERROR_UPDATE");
			groupElement.addContent(e);
		}
		e.setText(String.valueOf(chb_update.isSelected()));
	}
}

/**
 * Calculation tab: algorithm, iteration limit, fit error and presentation options, as stored by
 * btn_calcSaveActionPerformed under "calculation".
 */
final class PropertyCalculationPanel extends JPanel
{
	PropertyCalculationPanel()
	{
		super(true);
		setLayout(new GridBagLayout());
		setBorder(Constants.getBorder(2, ""));
		TFProperties props = m_control.getProperties();
		// May be null; the algorithm list then falls back to the configured algorithm alone.
		Element calc = props.getCalculationElement();
		Element algos = calc == null ? null : calc.getChild("available_algorithms");
		if (algos != null) {
			// Each child's trimmed text becomes one algorithm item.
			for (Object algo : algos.getChildren()) cb_calcSelect.addItem(((Element) algo).getTextTrim());
		}
		String algorithm = props.getProperty(TFProperties.CALC_ALGORITHM_TYPE, false).getValue();
		if (cb_calcSelect.getItemCount() == 0) cb_calcSelect.addItem(algorithm);
		cb_calcSelect.setSelectedItem(algorithm);
		// Stored calculation values take precedence over the property defaults when present.
		String iters = props.getContent("calculation:max_iterations");
		tf_calcIter.setText(iters == null ? props.getProperty(TFProperties.CALC_ITER_MAX, false).getValue() : iters);
		String fit = props.getContent("calculation:min_fit_error");
		tf_calcFit.setText(fit == null ? props.getProperty(TFProperties.CALC_SUM_SQR, false).getValue() : fit);
		chb_calcDisplayModel.setText("Plot calculated with measured data");
		// calc_mes_plot is checked unless its text is exactly "false", so a missing value checks
		// it; conf_interval is checked only for "true".
		chb_calcDisplayModel.setSelected(!"false".equals(props.getContent("calculation:presentation:calc_mes_plot")));
		chb_calcDisplayInterval.setText("Show confidence interval");
		chb_calcDisplayInterval.setSelected("true".equals(props.getContent("calculation:presentation:conf_interval")));
		btn_calcSave.setText("Save");
		btn_calcSave.setIcon(Handler.instance().getImage("cache.gif"));
		// Save reports to g_action and so to btn_calcSaveActionPerformed; Help is handled by the
		// help broker.
		btn_calcSave.addActionListener(g_action);
		btn_calcHelp.setText("Help");
		btn_calcHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
		JComponent[] left = {new JLabel("Algorithm"), new JLabel("Max. iterations"), new JLabel("Min. fit error"), chb_calcDisplayModel, btn_calcSave};
		JComponent[] right = {cb_calcSelect, tf_calcIter, tf_calcFit, chb_calcDisplayInterval, btn_calcHelp};
		GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0);
		// Five rows: the labels, the plot check box and Save on the left; their inputs, the
		// interval check box and Help on the right.
		for (int i = 0; i < left.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			add(left[i], c);
			c.gridx = 1;
			add(right[i], c);
		}
	}
}

/**
 * Single ActionListener shared by most controls; actionPerformed compares the event source by
 * identity with each field and calls the matching static handler with the owning dialog. The first
 * match wins, and sources that match nothing, or map to an empty branch, do nothing.
 */
public class GlobalAction implements ActionListener
{
	/**
	 * The dialog passed to every handler.
	 */
	private PropertiesDialog owner;
	public GlobalAction(){ owner = PropertiesDialog.this;}
	@Override
	public void  actionPerformed(ActionEvent evt)
	{
		// Comparisons are by reference, so each field must hold the same instance that was given
		// this listener.
		final Object src = evt.getSource();
		// handle template menu item clicked
		if (src == mi_template)
		{
			PropertiesDialog.removeTemplate(owner, evt);
		}
		// handle save the properties
	  else if (src == btn_SaveAll) PropertiesDialog.saveAll(owner, evt);
		// cancel changes made to properties
		else if(src == btn_CancelAll) {PropertiesDialog.discardAll(owner, evt);}
		// close the dialog
	  else if(src == btn_CloseAll) {PropertiesDialog.closeButtonPressed(owner, evt);}
		// fixed value combobox
	  else if(src == cb_fixedValue) { PropertiesDialog.fixedValueSelected(owner, evt);}
	  else if(src == btn_addSpec) { PropertiesDialog.addSpectrum(owner, evt);}
	  else if(src == btn_updateSpec) {PropertiesDialog.updateSpectrum(owner, evt);}
	  else if (src == btn_removeSpec) { PropertiesDialog.resetSpectrumPressed(owner, evt);}
	  else if(src == btn_specCreate) { PropertiesDialog.createSpectrum(owner, evt);}
	  // handle mesurand type change  
	  else if(src == cb_specVar) {PropertiesDialog.specVarSelected(owner, evt);}
	  // no action for the min value text field
	  else if(src == tf_minValue) { }
	  // parameter type changed
	  else if(src == cp_paramType) { PropertiesDialog.paramTypeSelected(owner, evt);}
	  // save measurand template
	  else if (src == btn_mesTemplateSave) { PropertiesDialog.storeTemplateCache(owner, evt);}
	  else if(src == btn_mesTemplateCancel) { PropertiesDialog.discardTemplateChanges(owner, evt);}
	  else if (src == btn_create) { PropertiesDialog.createMeasurementTemplate(owner, evt);}
	  // save template for the material tab
	  else if (src == btn_matTemplateSave) {PropertiesDialog.saveMaterialTemplates(owner, evt);}
	  else if (src == btn_matTemplateCancel) {PropertiesDialog.discardMaterialTemplateCache(owner, evt);}
	  // create wavelength templates
	  else if (src == btn_createWlTemplate) { PropertiesDialog.createMaterialTemplate(owner, evt);}
      // material update
	  else if(src == btn_matTemplateUpdate) {PropertiesDialog.updateMaterialTemplate(owner, evt);}
      // fixed or range wavelength
	  else if(src == rb_fixedWl) {PropertiesDialog.selectFixedWavelengths(owner, evt);}
	  else if(src == rb_wlRange) { PropertiesDialog.selectWavelengthRange(owner, evt);}
	  // add or remove wavelengths
	  else if(src == btn_addWl) { PropertiesDialog.addAvailableWavelength(owner, evt);}
	  else if(src == btn_removeWl) { PropertiesDialog.removeAvailableWavelength(owner, evt);}
	  else if(src == btn_addSelectedWl){ PropertiesDialog.addSelectedWavelength(owner, evt);}
	  else if(src == btn_removeSelectedWl) {PropertiesDialog.removeSelectedWavelength(owner, evt);}
	  else if(src == chb_allWavelengths) { }
	  else if(src == btn_sourceSave) { PropertiesDialog.saveSources(owner, evt);}
	  else if(src == btn_preload) { PropertiesDialog.browsePreload(owner, evt);}
	  else if(src == btn_preloadDef) { PropertiesDialog.restoreDefaultPreload(owner, evt);}
	  // material, flm and mes sources, simulation and calculation
	  else if(src == btn_matSource) { PropertiesDialog.browseMaterialSource(owner, evt);}
	  else if(src == btn_matDef) {PropertiesDialog.restoreDefaultMaterialSource(owner, evt);}
	  else if (src == btn_flmSource) { PropertiesDialog.browseFilmstackSource(owner, evt);}
	  else if(src == btn_flmDefault) { PropertiesDialog.restoreDefaultFilmstackSource(owner, evt);}
	  else if(src == btn_mesSource) { PropertiesDialog.browseMeasurementSource(owner, evt);}
	  else if(src == btn_mesDef) { PropertiesDialog.restoreDefaultMeasurementSource(owner, evt);}
	  else if(src == btn_simulSave) { PropertiesDialog.storeSimulationTemplates(owner, evt);}
	  else if(src == btn_Cancel) { }
	  else if(src == cb_simFixedParam) { PropertiesDialog.simFixedParamChanged(owner, evt);}
	  else if (src == btn_simParamAdd) { PropertiesDialog.addSimParam(owner, evt);}
	  else if(src == btn_simParamRemove) { PropertiesDialog.removeSimParam(owner, evt);}
	  else if(src == chb_simWl) { PropertiesDialog.simWlRangeToggled(owner, evt);}
	  else if(src == btn_simTemCreate) { PropertiesDialog.newSimTemplate(owner, evt);}
	  // save Simulation template
	  else if(src == btn_simTemSave) { PropertiesDialog.saveSimTemplate(owner, evt);}
	  // delete simulation template
	  else if (src == btn_simTemDelete) { PropertiesDialog.btn_simTemDeleteActionPerformed(owner, evt);}
	  // Calculation template save
	  else if(src == btn_calcSave) { PropertiesDialog.btn_calcSaveActionPerformed(owner, evt);}
   }// end of actionPerformed()
}// end of GlobalAction
}
