package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.help.HelpBroker;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigVariable;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class PropertiesDialog extends JDialog {

   /**
    * ItemListener for the parameter type combo box. It passes each change to the enclosing
    * dialog's formParamTypeChanged.
    */
   final class ParamTypeListener implements ItemListener {
      private PropertiesDialog owner;
      ParamTypeListener() {
         // This keeps the enclosing dialog instance, so each event reaches the dialog that created
         // the listener.
         owner = PropertiesDialog.this;
      }
      @Override
      public final void itemStateChanged(ItemEvent e) {
         owner.formParamTypeChanged(e);
      }
   }
   private final static long serialVersionUID = 7313238566786680978L;
   /**
    * Button colour and font are read once, when the dialog is built.
    */
   private Color button_clr = Handler.instance().getButtonBackground();
   private Font button_fnt = Constants.buttons_font;

   private PropertiesCntl m_control;
   private PropertiesUnitsPanel m_unitsPanel;

   private HelpBroker m_hb;

   // Global Actions
   private GlobalAction g_action;

   /**
    * log4j category that records failures while setting up help.
    */
   private Category m_cat = Category.getInstance("lordano.ui.dialog.PropertiesDialog");

   private ButtonGroup bg_wlRange;
   private ButtonGroup bg_preload;
   private ButtonGroup bg_matSource;
   private ButtonGroup bg_flmSource;
   private ButtonGroup bg_mesSource;
   private JPanel bp_main;
   private JButton btn_SaveAll;
   private JButton btn_CancelAll;
   private JButton btn_CloseAll;
   private JButton btn_HelpAll;
   private JTabbedPane tp_main;
   private JPanel bp_meas;
   private JPanel bp_specParam;
   private FixedVarPanel bp_fixedVar;
   private JComboBox cb_fixedValue;
   private JTextField tf_fixedValue;
   private JLabel lbl_fixedUnit;
   private JLabel lbl_fixedValue;
   private JPanel bp_specVar;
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
   private JList lst_specs;
   private JLabel lbl_specs;
   private JList lst_templates;
   private JLabel lbl_templates;
   private JPanel bp_templateBtn;
   private JButton btn_mesTemplateSave;
   private JButton btn_mesTemplateCancel;
   private JButton btn_mesTemplateHelp;
   private JPopupMenu pm_template;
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
   private JList lst_matTemplates;
   private JLabel lbl_matTemplates;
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
   private JList lst_wlAvailable;
   private JButton btn_addWl;
   private JButton btn_removeWl;
   private JLabel lbl_wlAvailable;
   private JLabel lbl_wlSelected;
   private JList lst_wlSelected;
   private JButton btn_addSelectedWl;
   private JButton btn_removeSelectedWl;
   private JPanel bp_wlRange;
   private JTextField tf_wlRange_min;
   private JTextField tf_wlRange_max;
   private JTextField tf_wlRange_step;
   private JLabel lbl_wlRange_unit;
   private JLabel lbl_or;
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
   private JComboBox cb_simFixedParam;
   private JLabel lbl_simFixedWl;
   private JLabel lbl_simFixedAoi;
   private JTextField tf_simFixedAoiWl;
   private JPanel bp_simParam;
   private JList lst_simParamAllList;
   private JList lst_simParamSelList;
   private JButton btn_simParamAdd;
   private JButton btn_simParamRemove;
   private JLabel lbl_simResWl;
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
   private JCheckBox chb_simWl;
   private JPanel bp_simTemplate;
   private JButton btn_simTemCreate;
   private JButton btn_simTemSave;
   private JButton btn_simTemDelete;
   private JList lst_simTemList;
   private JLabel lbl_semTemList;
   private JLabel lbl_simTemCrnt;
   private JLabel lbl_simTemSelect;
   private JButton btn_calcSave;
   private JButton btn_calcHelp;
   private JComboBox cb_calcSelect;
   private JTextField tf_calcIter;
   private JTextField tf_calcFit;
   private JCheckBox chb_calcDisplayModel;
   private JCheckBox chb_calcDisplayInterval;
   private ParamTypeListener cp_paramTypeListener;

   // constructor
   public PropertiesDialog(Frame parent, boolean modal) {
      super(parent, modal);
      g_action = new GlobalAction();
      setTitle("Configuration Dialog");
      m_control = new PropertiesCntl();
      initComponents();
      // populateLists runs after initComponents because it fills models of lists and fields that
      // must already exist. The combo items below are added afterwards, so the first entry,
      // "Wavelength", becomes the default selection.
      populateLists();
      cb_fixedValue.addItem("Wavelength");
      cb_fixedValue.addItem("Angle");
      cb_specVar.addItem("Wavelength");
      cb_specVar.addItem("Angle");
      // populateParamTypes needs cp_paramType and lbl_parUnit, which initComponents creates.
      populateParamTypes();
      // The template editing controls start disabled. They are not meant to be used until a
      // template or specification is chosen.
      setVarInputsEnabled(false);
      setSpecButtonsEnabled(false);
      btn_matTemplateSave.setEnabled(false);
      btn_addWl.setEnabled(false);
      btn_removeWl.setEnabled(false);
      btn_addSelectedWl.setEnabled(false);
      btn_removeSelectedWl.setEnabled(false);
      btn_matTemplateUpdate.setEnabled(false);

      // A missing or failing help system is only logged. The dialog still opens, and any help
      // buttons that were not wired by that point do nothing.
      try {
         m_hb = TFPropMgr.instance().getHelpBroker();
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
   @Override
   public void setVisible(boolean b) {
      // centerDialog is skipped when visibleWindowAlt reports that it has dealt with the window.
      // Otherwise the dialog is centred only when it is being shown, not when it is hidden.
      if(!UtilsLeo.visibleWindowAlt(b, this)) {
         if(b) UtilsLeo.centerDialog(this);
      }
      super.setVisible(b);
   }
  private void populateParamTypes() {
     // The listener is detached while the combo box is emptied and refilled. Otherwise every
     // removal and addition would fire formParamTypeChanged against a half-built list.
     setParamTypeListening(false);
     cp_paramType.removeAllItems();
     // Load up parameter types from configuration file
     TFProperties l_prop = m_control.getProperties();
     // The parameter types come from config property 63, the same list loaded into
     // lst_simParamAllList in populateLists. If it holds no values, setSelectedIndex(0) throws, so
     // this list must never be empty.
     ConfigVariable l_cv = l_prop.getProperty(63, false);
     String[] l_parTypes = l_cv.getValues();
     for(int i=0, imax = l_parTypes.length; i<imax; i++) {
        cp_paramType.addItem(l_parTypes[i]);
     }
     cp_paramType.setSelectedIndex(0);
     // The unit label is set by hand here because the listener is still off and will not fire for
     // this first selection.
     lbl_parUnit.setText(ElliDerivConstants.getMatchingUnit((String) cp_paramType.getSelectedItem()));
     // Listening is switched back on only after the list and the unit label agree, so later user
     // choices keep the label in step.
     setParamTypeListening(true);
  }

   // Extract lists, etc
   private void populateLists() {
      final TFProperties l_prop = m_control.getProperties();

      populateTemplates();

      // populate Materials Template lists
      ConfigVariable l_cv = m_control.getProperties().getProperty(100, false);
      String[] l_lista = l_cv.getValues();
      // Each list gets a fresh LordanoListModel before addFreshArray. The casts that follow depend
      // on the model being of that type.
      lst_matTemplates.setModel(new LordanoListModel());
      ((LordanoListModel)lst_matTemplates.getModel()).addFreshArray(l_lista);
      l_cv = l_prop.getProperty(102, false);
      String[] l_listb = l_cv.getValues();
      lst_wlAvailable.setModel(new LordanoListModel());
      ((LordanoListModel)lst_wlAvailable.getModel()).addFreshArray(l_listb);
      // The template-contents and selected-wavelength lists start empty. They are filled only when
      // a template is chosen.
      lst_wInTemplate.setModel(new LordanoListModel());
      lst_wlSelected.setModel(new LordanoListModel());
      // populate Source Panel
      l_cv = l_prop.getProperty(27, false);
      // Only the exact value "material" selects the substrate button. Any other value, including
      // an empty one, selects the film stack.
      if(l_cv.getValue().equals("material")) rb_substrate.setSelected(true);
      else rb_filmstack.setSelected(true);
      l_cv = l_prop.getProperty(26, false);
      tf_preload.setText(l_cv.getValue());
      l_cv = l_prop.getProperty(20, false);
      if(!l_cv.getValue().equals("")) {
         // A non-empty property 20 is treated as a directory and joined to property 21 with the
         // platform separator, for example "dir" + "/" + "file". When it is empty, property 21
         // alone is shown and the repository button is cleared.
         tf_matSource.setText(l_cv.getValue() + File.separator + l_prop.getProperty(21, false).getValue());
         rb_matRepository.setSelected(true);
      }
      else {
         tf_matSource.setText(l_prop.getProperty(21, false).getValue());
         rb_matRepository.setSelected(false);
      }
      l_cv = l_prop.getProperty(22, false);
      if(!l_cv.getValue().equals("")) {
         // The film source follows the same rule as the material source, using properties 22 and
         // 23.
         tf_flmSource.setText(l_cv.getValue() + File.separator + l_prop.getProperty(23, false).getValue());
         rb_flmRepository.setSelected(true);
      }
      else {
         tf_flmSource.setText(l_prop.getProperty(23, false).getValue());
         rb_flmRepository.setSelected(false);
      }
      l_cv = l_prop.getProperty(25, false);
      // Property 24 is shown only when property 25 is empty. Otherwise tf_mesSource keeps whatever
      // text it had, and rb_mesDir is left unchanged.
      if(l_cv.getValue().equals("")) {
         tf_mesSource.setText(l_prop.getProperty(24, false).getValue());
         rb_mesDir.setSelected(true);
      }
      // The source paths and database fields are display-only here, so the user cannot type into
      // them directly.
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
      l_cv = l_prop.getProperty(62,false);
      l_lista = l_cv.getValues();
      ((LordanoListModel)lst_simTemList.getModel()).addFreshArray(l_lista);
      lst_simParamSelList.setModel(new LordanoListModel());
      lst_simParamAllList.setModel(new LordanoListModel());
      l_cv = l_prop.getProperty(63, false);
      l_lista = l_cv.getValues();
      ((LordanoListModel)lst_simParamAllList.getModel()).addFreshArray(l_lista);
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
      // The measurement template names come from config property 73.
      final ConfigVariable l_cv = l_prop.getProperty(73,false);
      final String[] l_list = l_cv.getValues();
      lst_templates.setModel(new LordanoListModel());
      // populate Measurement Template lists
      ((LordanoListModel)lst_templates.getModel()).addFreshArray(l_list);
      btn_mesTemplateSave.setEnabled(false);
      // The spec list is reset to empty, so no spec is shown until a template is picked.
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

}
