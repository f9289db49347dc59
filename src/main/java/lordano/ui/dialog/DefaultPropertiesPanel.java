/*
 * Shows and edits the default settings in the TFProperties of a PropertiesCntl: reflectance, delta
 * and psi conventions, the wavelength range for parametrized materials, the default fixed and
 * spectral variables, and the default wavelength and angle ranges. The constructor lays out five
 * inner panels in a GridBagLayout and then calls setProperties, which copies property values into
 * their package-private fields. The Save button checks those same fields in a fixed order. Only if
 * all pass does it build a JDOM unit element, carry over two children of the old config unit
 * element, remove the old one and call addLocalToDoc.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Element;

import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class DefaultPropertiesPanel extends JPanel {


   /**
    * Log4j category used only by setProperties, to report a fixed or spectral variable index that
    * does not parse as an integer.
    */
   private static final Category logger = Category.getInstance("lordano.ui.dialog.DefaultPropertiesPanel");

   /**
    * Source of the TFProperties read by setProperties and by the Full Range checkbox listener, and
    * the target of createElement and addLocalToDoc when Save succeeds.
    */
   private PropertiesCntl m_control;
   /**
    * Only touched on Save, where its addProperties writes its own children into the new unit
    * element before the other sections are appended.
    */
   private PropertiesUnitsPanel m_unitsPanel;
   /**
    * The inner panels below are created once in the constructor and never replaced, so
    * setProperties and the Save listener can read their fields directly.
    */
   private  ConventionsPanel bp_conventions;
   private  ParMaterialsPanel bp_parMaterials;
   private  SpectrumVariablesPanel bp_defSimParam;
   private  SpectralRangesPanel bp_defSpecRange;
    private  SaveHelpPanel bp_matBtn;


 /**
  * Display strings for the reflectance combo. Save writes "Azzam" for index 0 and "BIL" for any
  * other index, so the order of this array fixes which value each entry saves.
  */
 private static final String[] referenceConventions = {
        "Azzam", "BIL"
    };
 /**
  * Display text only. Save maps index 0 to "half" and index 1 to "full", so the text in
  * parentheses never reaches the config.
  */
 private static final String[] deltaConventions = {
        "half(0-180)", "full(0-360)"
    };
 /**
  * Same index mapping as the delta list: index 0 is stored as "half", anything else as "full".
  */
 private static final String[] psiConventions = {
        "half(0-45)", "full(0-90)"
    };



  /**
   * Builds the sub-panels in a fixed order and calls setProperties last, because setProperties
   * dereferences every sub-panel field and would fail on any that were still null.
   */
  public DefaultPropertiesPanel(PropertiesCntl control) {
      // Passes true to JPanel, which turns on double buffering for this panel.
      super(true);
      m_control = control;

      final JPanel outerPanel = this;
      GridBagLayout gb = new GridBagLayout();
      outerPanel.setLayout(gb);
      outerPanel.setBorder(Constants.getBorder(2, ""));

     // One constraints object is reused for every child, with only some fields changed between
     // adds. This works because GridBagLayout.setConstraints stores its own copy for each
     // component.
     GridBagConstraints gc = new GridBagConstraints(0, //start column
               0, //start row
               1, //number of columns
               1,
               0,
               0,
               GridBagConstraints.NORTH,
               GridBagConstraints.NONE,
               new Insets(10, 5, 5, 5), // (top, lef, bottom, right)
               0, 0);

    // CREATE SAVE and HELP PANEL
      bp_matBtn = new SaveHelpPanel();
      // Save and Help sit at column 0, row 0, with the default fill NONE and anchor NORTH.
      gb.setConstraints(bp_matBtn, gc);
      outerPanel.add(bp_matBtn);

      // CONVENTIONS PANEL
      bp_conventions = new ConventionsPanel();
      // Conventions spans rows 1 and 2 of column 0, so it sits beside both the materials and the
      // spectrum variables panels.
      gc.gridheight = 2;
      gc.gridy = 1;
      gc.insets = new Insets(5, 5, 5, 5);
      gb.setConstraints(bp_conventions, gc);
      outerPanel.add(bp_conventions);

      //UNITS PANEL
      m_unitsPanel = new PropertiesUnitsPanel();
      // Units takes row 0 of columns 1 to 3. Fill is set to BOTH here and never reset, so every
      // panel added after this one also stretches to fill its cell.
      gc.gridy = 0;
      gc.gridx = 1;
      gc.gridheight = 1;
      gc.gridwidth = 3;
      gc.fill = GridBagConstraints.BOTH;
      gc.insets = new Insets(5, 5, 5, 5);
      gb.setConstraints(m_unitsPanel, gc);
      outerPanel.add(m_unitsPanel);

      // PARAMETRIZED MATERIALS PANEL
      bp_parMaterials = new ParMaterialsPanel();
      // Row 1, columns 1 to 3. The gridx, gridwidth and gridheight values set here are the same
      // ones left over from the units panel.
      gc.gridx = 1;
      gc.gridy = 1;
      gc.gridwidth = 3;
      gc.gridheight = 1;
      gb.setConstraints(bp_parMaterials, gc);
      outerPanel.add(bp_parMaterials);

      // DEFAULT SIMULATION PARAMETERS PANEL
      bp_defSimParam = new SpectrumVariablesPanel();
      // Row 2, still beside the two-row conventions panel in column 0.
      gc.gridx = 1;
      gc.gridy = 2;
      gc.gridwidth = 3;
      gc.gridheight = 1;
      gb.setConstraints(bp_defSimParam, gc);
      outerPanel.add(bp_defSimParam);

      // DEFAULT SPECTRAL RANGES
      bp_defSpecRange = new SpectralRangesPanel();
      // Row 3. Column 0 holds nothing in this row, because the conventions panel covers only rows
      // 1 and 2.
      gc.gridx = 1;
      gc.gridy = 3;
      gc.gridwidth = 3;
      gc.gridheight = 1;
      gb.setConstraints(bp_defSpecRange, gc);
      outerPanel.add(bp_defSpecRange);
      // Loads the stored values into the fields just built, so the panel opens showing the current
      // configuration.
      setProperties();
   }
   /**
    * Copies each default from the control's TFProperties into the matching field. Each value is
    * read with getProperty(key, false).getValue(). Public, so it can be called again to reload the
    * fields from the properties.
    */
   public void setProperties() {
      TFProperties prop = m_control.getProperties();

      // Selects the reflectance entry by value, so the stored text has to match an entry of
      // referenceConventions, such as "Azzam" or "BIL", to be picked. Delta and psi are instead
      // chosen by index below.
      bp_conventions.cb_defRefConvention.setSelectedItem(prop.getProperty(TFProperties.DEFAULT_REFLECTANCE_CONVENTION, false).getValue());
      // Writes the loaded conventions to standard output, separately from the log4j logger.
      System.out.println("Convention= " + prop.getProperty(TFProperties.DEFAULT_REFLECTANCE_CONVENTION, false).getValue());
      String strDelta = prop.getProperty(TFProperties.DEFAULT_DELTA_CONVENTION, false).getValue();
      System.out.println("Delta convention= " + strDelta);
      // Only the exact text "half" selects index 0. Every other value, "full" included, selects
      // index 1. A null value would throw a NullPointerException here, because equals is called on
      // it.
      if (strDelta.equals("half")) {
         bp_conventions.cb_defDeltaConvention.setSelectedIndex(0);
      } else {
         bp_conventions.cb_defDeltaConvention.setSelectedIndex(1);
      }
      String strPsi = prop.getProperty(TFProperties.DEFAULT_PSI_CONVENTION, false).getValue();
      System.out.println("Psi convention= " + strPsi);
      // Same rule as for delta: "half" selects index 0 and anything else selects index 1.
      if (strPsi.equals("half")) {
         bp_conventions.cb_defPsiConvention.setSelectedIndex(0);
      } else {
         bp_conventions.cb_defPsiConvention.setSelectedIndex(1);
      }

      // The parametrized-material range comes from MIN_WAVELENGTH, MAX_WAVELENGTH and NUM_POINTS,
      // which are separate keys from the DEFAULT_* spectral-range keys used further down.
      bp_parMaterials.tf_parMat_min.setText(prop.getProperty(TFProperties.MIN_WAVELENGTH, false).getValue());
      bp_parMaterials.tf_parMat_max.setText(prop.getProperty(TFProperties.MAX_WAVELENGTH, false).getValue());
      bp_parMaterials.tf_parMat_pts.setText(prop.getProperty(TFProperties.NUM_POINTS, false).getValue());

      bp_defSimParam.tf_defWlParam.setText(prop.getProperty(TFProperties.DEFAULT_WL, false).getValue());
      bp_defSimParam.tf_defAoiParam.setText(prop.getProperty(TFProperties.DEFAULT_ANGLE, false).getValue());
      // The stored values are combo indices: "0" selects Wavelength and "1" selects Angle. If the
      // fixed value fails to parse, the spectral value is not read at all. An index outside 0..1
      // makes setSelectedIndex throw IllegalArgumentException, which this catch does not handle.
      try {
         int defSymParF = Integer.parseInt(prop.getProperty(TFProperties.DEFAULT_FIXED_VARIABLE, false).getValue());
         bp_defSimParam.cb_defFixedTypeParam.setSelectedIndex(defSymParF);
         int defSymParV   = Integer.parseInt(prop.getProperty(TFProperties.DEFAULT_SPECTRAL_VARIABLE, false).getValue());
         bp_defSimParam.cb_defVarTypeParam.setSelectedIndex(defSymParV);
      } catch (NumberFormatException e) {
         logger.error("Reading Variable Error", e);
      }

      // Boolean.valueOf returns true only for "true" in any letter case. Any other text, including
      // an empty one, counts as not full.
      boolean isFull = Boolean.valueOf(prop.getProperty(TFProperties.DEFAULT_FULL_SPECTRUM, false).getValue()).booleanValue();
      // In full-range mode the min and max wavelength fields are disabled and their text is not
      // loaded. Otherwise they receive the stored DEFAULT_MIN_WAVELENGTH and
      // DEFAULT_MAX_WAVELENGTH.
      if (isFull) {
         bp_defSpecRange.tf_defSpecMinWl.setEnabled(false);
         bp_defSpecRange.tf_defSpecMaxWl.setEnabled(false);
      } else {
         bp_defSpecRange.tf_defSpecMinWl.setText(prop.getProperty(TFProperties.DEFAULT_MIN_WAVELENGTH, false).getValue());
         bp_defSpecRange.tf_defSpecMaxWl.setText(prop.getProperty(TFProperties.DEFAULT_MAX_WAVELENGTH, false).getValue());
      }
      bp_defSpecRange.tf_defSpecPtsWl.setText(prop.getProperty(TFProperties.DEFAULT_NUM_POINTS_WL, false).getValue());
      // setSelected does not fire the checkbox's ActionListener, which is why the enabled state of
      // the wavelength fields is set by hand in the branch above.
      bp_defSpecRange.chb_defSpecFull.setSelected(isFull);

      // The angle range and both point counts are loaded whatever the full-range setting is.
      bp_defSpecRange.tf_defSpecMinAOI.setText(prop.getProperty(TFProperties.DEFAULT_MIN_ANGLE, false).getValue());
      bp_defSpecRange.tf_defSpecMaxAOI.setText(prop.getProperty(TFProperties.DEFAULT_MAX_ANGLE, false).getValue());
      bp_defSpecRange.tf_defSpecPtsAOI.setText(prop.getProperty(TFProperties.DEFAULT_NUM_POINTS_ANGLE, false).getValue());
   }

   /**
    * Runs the panel on its own inside a modal dialog. setVisible blocks until the dialog is
    * closed. It uses a new PropertiesCntl built with its no-argument constructor.
    */
   public static void main(String[] str) {
      Handler.instance().configureLog();
      Handler.instance().setLookFeel();
       JDialog dlg = new JDialog(UtilsLeo.getFrame(), true);
      DefaultPropertiesPanel pan = new DefaultPropertiesPanel(new PropertiesCntl());
      dlg.getContentPane().add(pan);
      dlg.pack();
      UtilsLeo.centerDialog(dlg);
      dlg.setVisible(true);
   }

    /**
      * This class is responsible to create the Conventions Panel.
      *
      * @see Handler
      * @see Constants
      * @see JPanel
      *
      */
     final class ConventionsPanel extends JPanel {

         /**
          * Package-private so that setProperties and the Save listener can read and set the
          * selections directly.
          */
         JComboBox cb_defPsiConvention;
         JComboBox cb_defDeltaConvention;
         JComboBox cb_defRefConvention;
         private JPanel bp_details;

         /**
          * Shows the picture for the selected reflectance convention. The combo's listener swaps
          * its icon.
          */
         JLabel lbl_imageConvention;

      /**
      * Constructor
      *
      */
      public ConventionsPanel() {
         // Passes true to JPanel, which turns on double buffering.
         super(true);
         final ConventionsPanel outerPanel = this;
         
             // Fixed width of 170 keeps this column level with the 170-wide Save and Help panel
             // above it.
             outerPanel.setPreferredSize(new Dimension(170, 300));
             outerPanel.setMinimumSize(new Dimension(170,200));
             outerPanel.setBorder(Constants.getBorder(1,"Conventions"));

             GridBagLayout gb = new GridBagLayout();
             outerPanel.setLayout(gb);

            GridBagConstraints gc = new GridBagConstraints(0, //start column
                     0, //start row
                     1, //number of columns
                     1,
                     0,
                     0,
                     GridBagConstraints.NORTH,
                     GridBagConstraints.NONE,
                     new Insets(10, 10, 10, 5), // (top, lef, bottom, right)
                     0, 0);
            //Initialize and configure General Convention Label
            JLabel lbl_headerRef = new JLabel("General Convention");
            lbl_headerRef.setHorizontalAlignment(SwingConstants.CENTER);
            gb.setConstraints(lbl_headerRef, gc);
            outerPanel.add(lbl_headerRef);
            // One tooltip array is reused: element 0 is overwritten before each later combo box is
            // created.
            String [] tips = {"General reflectance convention"};
            //Initialize and configure Reflectance convention combo box
            cb_defRefConvention = Handler.instance().createComboBox(150, 26, tips);
            cb_defRefConvention.setModel(new DefaultComboBoxModel<String>(referenceConventions));
            gc.gridy = 1;
            gc.insets = new Insets(0, 10, 10, 10);
            gb.setConstraints(cb_defRefConvention, gc);
            outerPanel.add(cb_defRefConvention);
            // Index 0 shows azzam.gif and any other index shows bil.gif. The listener reads
            // lbl_imageConvention when it fires, not when it is created, so it sees the label
            // assigned further down. It also fires when setProperties selects an item, so the
            // image follows the loaded convention.
            cb_defRefConvention.addActionListener(new ActionListener() {
               public final void actionPerformed(ActionEvent ae) {
                  JComboBox ref = (JComboBox) ae.getSource();
                  int index = ref.getSelectedIndex();
                  if (index == 0) {
                     outerPanel.lbl_imageConvention.setIcon(
                             Handler.instance().getImage("azzam.gif"));
                  }
                  else {
                     outerPanel.lbl_imageConvention.setIcon(
                             Handler.instance().getImage("bil.gif"));
                  }
               }
            }
            );

            //Initialize and configure Delta convention label
            JLabel lbl_headerDelta = new JLabel("Delta Convention");
            lbl_headerDelta.setHorizontalAlignment(SwingConstants.CENTER);
            gc.gridy = 2;
            gc.insets = new Insets(0, 10, 5, 10);
            gb.setConstraints(lbl_headerDelta, gc);
            outerPanel.add(lbl_headerDelta);

            tips[0] = "Delta range convention";
            //Initialize and configure Delta convention combo box
            cb_defDeltaConvention = Handler.instance().createComboBox(150, 26, tips);
            // Gets its own model built from the static array. Save reads only the selected index,
            // not the item text.
            cb_defDeltaConvention.setModel(new DefaultComboBoxModel<String>(deltaConventions));
            gc.gridy = 3;
            gc.insets = new Insets(0, 10, 10, 10);
            gb.setConstraints(cb_defDeltaConvention, gc);
            outerPanel.add(cb_defDeltaConvention);

            //Initialize and configure Psi convention label
            JLabel lbl_headerPsi = new JLabel("Psi Convention");
            lbl_headerPsi.setHorizontalAlignment(SwingConstants.CENTER);
            gc.gridy = 4;
            gc.insets = new Insets(0, 10, 5, 10);
            gb.setConstraints(lbl_headerPsi, gc);
            outerPanel.add(lbl_headerPsi);
            tips[0] = "Psi range convention";
            //Initialize and configure Psi convention combo box
            cb_defPsiConvention = Handler.instance().createComboBox(150, 26, tips);
            cb_defPsiConvention.setModel(new DefaultComboBoxModel<String>(psiConventions));
            gc.gridy = 5;
            gc.insets = new Insets(0, 10, 10, 10);
            gb.setConstraints(cb_defPsiConvention, gc);
            outerPanel.add(cb_defPsiConvention);
            //Initialize details panel
            bp_details = new JPanel();
            bp_details.setLayout(new BorderLayout());
            bp_details.setPreferredSize(new Dimension(150, 150));
            bp_details.setMinimumSize(new Dimension(150, 100));
            bp_details.setBorder(Constants.getBorder(1,"Details"));
            lbl_imageConvention = new JLabel();
            lbl_imageConvention.setPreferredSize(new Dimension(130, 100));
            lbl_imageConvention.setIcon(Handler.instance().getImage("azzam.gif"));
            bp_details.add(lbl_imageConvention);
            gc.gridy = 6;
            gc.insets = new Insets(5, 10, 10, 10);
            gb.setConstraints(bp_details, gc);
            outerPanel.add(bp_details);

      }   //End of Convention Panel Constructor
      }   //End of Convention Panel


   /**
   * This class is responsible to create the Parametrized Materials Panel.
   *
   * @see Handler
   * @see Constants
   * @see JPanel
   *
   */
   final class ParMaterialsPanel extends JPanel {

      /**
       * Package-private fields filled by setProperties and read by the Save listener. Min and max
       * must parse as doubles and the point count as an integer for Save to proceed.
       */
      JTextField tf_parMat_min;
      JTextField tf_parMat_max;
      JTextField tf_parMat_pts;

      ParMaterialsPanel() {
         super(true);
         final ParMaterialsPanel outerPanel = this;

         //Configure panel layout and border
         GridBagLayout  gb = new GridBagLayout();
         outerPanel.setLayout(gb);
         outerPanel.setBorder(Constants.getBorder(1,"Parametrized Materials"));
         // Same preferred size, 540 by 140, as the other two right-hand panels, so the three stack
         // as equal blocks.
         outerPanel.setPreferredSize(new Dimension(540, 140));
         JLabel lbl_parWl = new JLabel("Min. Wavelength");
         lbl_parWl.setHorizontalAlignment(SwingConstants.CENTER);
         // Labels go in row 0 and text fields in row 1, one column per value. The extra 40 pixels
         // of inset on the outer side of the first and last fields pad the group away from the
         // border.
         GridBagConstraints gc = new GridBagConstraints(
                 0, //start column
                 0, //start row
                 1, //number of columns
                 1, 0,0,
                 GridBagConstraints.CENTER, 
                 GridBagConstraints.NONE, 
                 new Insets(10, 10, 5, 10), // (top, lef, bottom, right)
                 0, 0);
         gb.setConstraints(lbl_parWl, gc);
         outerPanel.add(lbl_parWl);
         // Two tooltip strings per field. Both elements are overwritten before each later field is
         // created.
         String [] tips = {"Default minimum wavelengh ", " For new parametrized materials"};
         tf_parMat_min = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridy = 1;
         gc.insets = new Insets(0, 40, 10, 10);
         gb.setConstraints(tf_parMat_min, gc);
         outerPanel.add(tf_parMat_min);
         JLabel lbl_parSpec = new JLabel("Max. Wavelength");
         lbl_parSpec.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 1;
         gc.gridy = 0;
         gc.insets = new Insets(10, 10, 5, 10);
         gb.setConstraints(lbl_parSpec, gc);
         outerPanel.add(lbl_parSpec);
         tips[0]="Default maximum wavelengh ";
         tips[1]=" For new parametrized materials";
         tf_parMat_max = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridx = 1;
         gc.gridy = 1;
         gc.insets = new Insets(0, 10, 10, 10);
         gb.setConstraints(tf_parMat_max, gc);
         outerPanel.add(tf_parMat_max);
         JLabel lbl_parPts = new JLabel("Num. Points");
         lbl_parPts.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 2;
         gc.gridy = 0;
         gc.insets = new Insets(10, 10, 5, 10);
         gb.setConstraints(lbl_parPts, gc);
         outerPanel.add(lbl_parPts);
         tips[0]="Default number of points ";
         tips[1]=" For new parametrized materials";
         tf_parMat_pts = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridx = 2;
         gc.gridy = 1;
         gc.insets = new Insets(0, 10, 10, 40);
         gb.setConstraints(tf_parMat_pts, gc);
         outerPanel.add(tf_parMat_pts);

         
      }
   }       // End of ParMaterialsPanel

   /**
   * This class is responsible to create the Default Spectrum Variables Panel.
   *
   * @see Handler
   * @see Constants
   * @see JPanel
   *
   */
   final class SpectrumVariablesPanel extends JPanel {

      /**
       * Text fields for the default fixed wavelength and angle, and two combos whose selected
       * index, 0 for Wavelength and 1 for Angle, is what gets saved.
       */
      JTextField tf_defWlParam;
      JTextField tf_defAoiParam;
      JComboBox cb_defFixedTypeParam;  // wavelength or angle
      JComboBox cb_defVarTypeParam;  // ie wavelength or angle

      /**
       * Four columns, with labels in row 0 and controls in row 1. The first control carries the
       * wider 40-pixel left inset, as in the other panels.
       */
      SpectrumVariablesPanel() {
         super(true);
         final SpectrumVariablesPanel outerPanel = this;

         outerPanel.setPreferredSize(new Dimension(540, 140));
         GridBagLayout gb = new GridBagLayout();
         outerPanel.setLayout(gb);
         outerPanel.setBorder(Constants.getBorder(1,"Default Spectrum Variables"));

         JLabel lbl_symWl = new JLabel("Fixed Wavelength (nm)");
         lbl_symWl.setHorizontalAlignment(SwingConstants.CENTER);
         GridBagConstraints gc = new GridBagConstraints(
                 0, //start column
                 0, //start row
                 1, //number of columns
                 1,
                 0,
                 0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.NONE, 
                 new Insets(10, 10, 5, 10), // (top, lef, bottom, right)
                 0, 0);
         gb.setConstraints(lbl_symWl, gc);
         outerPanel.add(lbl_symWl);
         String [] tips = {"Default fixed wavelength ", " Used in simulation"};
         tf_defWlParam = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridy = 1;
         gc.insets = new Insets(0, 40, 10, 10);
         gb.setConstraints(tf_defWlParam, gc);
         outerPanel.add(tf_defWlParam);
         JLabel lbl_symAoi = new JLabel("Fixed AOI (deg)");
         lbl_symAoi.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 1;
         gc.gridy = 0;
         gc.insets = new Insets(10, 10, 5, 10);
         gb.setConstraints(lbl_symAoi, gc);
         outerPanel.add(lbl_symAoi);
         tips[0] = "Default fixed angle "; 
         tips[1]="Used in simulation";
         tf_defAoiParam = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridx = 1;
         gc.gridy = 1;
         gc.insets = new Insets(0, 10, 10, 10);
         gb.setConstraints(tf_defAoiParam, gc);
         outerPanel.add(tf_defAoiParam);

         JLabel lbl_fixedVar = new JLabel("Fixed Variable");
         lbl_fixedVar.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 2;
         gc.gridy = 0;
         gc.insets = new Insets(10, 10, 5, 10);
         gb.setConstraints(lbl_fixedVar, gc);
         outerPanel.add(lbl_fixedVar);
         // Both combos get separate models built from the same names, so the two selections are
         // independent. Save then refuses a state where both indices are equal.
         String [] typeNames = {"Wavelength","Angle"};
         tips[0] = "Default fixed parameter type";
         tips[1]="Used in simulation spectra";
         cb_defFixedTypeParam = Handler.instance().createComboBox(110, 20, tips);
         cb_defFixedTypeParam.setModel(new DefaultComboBoxModel<String>(typeNames));
         gc.gridx = 2;
         gc.gridy = 1;
         gc.insets = new Insets(0, 10, 10, 10);
         gb.setConstraints(cb_defFixedTypeParam, gc);
         outerPanel.add(cb_defFixedTypeParam);

         JLabel lbl_varVar = new JLabel("Spectral Variable");
         lbl_varVar.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 3;
         gc.gridy = 0;
         gc.insets = new Insets(10, 10, 5, 10);
         gb.setConstraints(lbl_varVar, gc);
         outerPanel.add(lbl_varVar);
         tips[0] = "Default variable parameter type";
         tips[1]="Used in simulation spectra";
         cb_defVarTypeParam = Handler.instance().createComboBox(110, 20, tips);
         cb_defVarTypeParam.setModel(new DefaultComboBoxModel<String>(typeNames));
         gc.gridx = 3;
         gc.gridy = 1;
         gc.insets = new Insets(0, 10, 10, 10);
         gb.setConstraints(cb_defVarTypeParam, gc);
         outerPanel.add(cb_defVarTypeParam);

      }
   }   // End of SpectrumVariablesPanel


   /**
   * This class is responsible to create the Default Spectral Ranges Panel.
   *
   * @see Handler
   * @see Constants
   * @see JPanel
   *
   */
   final class SpectralRangesPanel extends JPanel {

      /**
       * Package-private fields for the default wavelength range, the Full Range flag and the
       * default angle range, each read directly by setProperties and the Save listener.
       */
      JTextField tf_defSpecMinWl;
      JTextField tf_defSpecMaxWl;
      JTextField tf_defSpecPtsWl;
      JCheckBox chb_defSpecFull;
      JTextField tf_defSpecMinAOI;
      JTextField tf_defSpecMaxAOI;
      JTextField tf_defSpecPtsAOI;

      /**
       * Wavelength labels and fields fill rows 0 and 1, with the Full Range checkbox at column 3
       * of row 1. Angle labels and fields fill rows 2 and 3.
       */
      SpectralRangesPanel() {
         super(true);
         final SpectralRangesPanel outerPanel = this;

         outerPanel.setPreferredSize(new Dimension(540, 140));
         GridBagLayout gb = new GridBagLayout();
         outerPanel.setLayout(gb);
         outerPanel.setBorder(Constants.getBorder(1,"Default Spectral Ranges"));

         JLabel lbl_sprMinWl = new JLabel("Min.Wavelength (nm)");
         lbl_sprMinWl.setHorizontalAlignment(SwingConstants.CENTER);
         GridBagConstraints gc = new GridBagConstraints(
                 0, //start column
                 0, //start row
                 1, //number of columns
                 1,
                 0,
                 0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.NONE, 
                 new Insets(10, 10, 5, 10), // (top, lef, bottom, right)
                 0, 0);
         gb.setConstraints(lbl_sprMinWl, gc);
         outerPanel.add(lbl_sprMinWl);
         // A single tooltip string per field, overwritten before each later field is created.
         String [] tips = {"Minimum wavelength in default spectra"};
         tf_defSpecMinWl = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridy = 1;
         gc.insets = new Insets(0, 40, 5, 10);
         gb.setConstraints(tf_defSpecMinWl, gc);
         outerPanel.add(tf_defSpecMinWl);
         JLabel lbl_sprMaxWl = new JLabel("Max. Wavelength (nm)");
         lbl_sprMaxWl.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 1;
         gc.gridy = 0;
         gc.insets = new Insets(10, 10, 5, 10);
         gb.setConstraints(lbl_sprMaxWl, gc);
         outerPanel.add(lbl_sprMaxWl);
         tips[0] = "Maximum wavelength in default spectra";
         tf_defSpecMaxWl = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridx = 1;
         gc.gridy = 1;
         gc.insets = new Insets(0, 10, 5, 10);
         gb.setConstraints(tf_defSpecMaxWl, gc);
         outerPanel.add(tf_defSpecMaxWl);

         JLabel lbl_sprPtsWl = new JLabel("Num.Points");
         lbl_sprPtsWl.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 2;
         gc.gridy = 0;
         gc.insets = new Insets(10, 10, 5, 10);
         gb.setConstraints(lbl_sprPtsWl, gc);
         outerPanel.add(lbl_sprPtsWl);
         tips[0] = "Number of point in default AOI spectra";
         tf_defSpecPtsWl = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridx = 2;
         gc.gridy = 1;
         gc.insets = new Insets(0, 10, 5, 10);
         gb.setConstraints(tf_defSpecPtsWl, gc);
         outerPanel.add(tf_defSpecPtsWl);
         //Full spectrum check box
         chb_defSpecFull = new JCheckBox("Full Range");
         chb_defSpecFull.setPreferredSize(new Dimension(90, 20));
         // Checking the box clears and disables min and max wavelength. Unchecking re-enables them
         // and reloads the stored defaults from the control, so text typed before the box was
         // checked is not restored.
         chb_defSpecFull.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
               if (chb_defSpecFull.isSelected()) {
                  tf_defSpecMinWl.setText("");
                  tf_defSpecMaxWl.setText("");
                  tf_defSpecMinWl.setEnabled(false);
                  tf_defSpecMaxWl.setEnabled(false);
               } else {
                  tf_defSpecMinWl.setEnabled(true);
                  tf_defSpecMaxWl.setEnabled(true);
                  // Qualified this reaches the enclosing panel's control from inside the anonymous
                  // listener, so the reload reads whatever the properties hold at the moment of
                  // the click.
                  TFProperties prop = DefaultPropertiesPanel.this.m_control.getProperties();
                  tf_defSpecMinWl.setText(prop.getProperty(TFProperties.DEFAULT_MIN_WAVELENGTH, false).getValue());
                  tf_defSpecMaxWl.setText(prop.getProperty(TFProperties.DEFAULT_MAX_WAVELENGTH, false).getValue());
               }
            }
         }
         );
         // Placed in row 1 beside the wavelength fields, with a 10-pixel top inset.
         gc.gridx = 3;
         gc.gridy = 1;
         gc.insets = new Insets(10, 10, 5, 10);
         gb.setConstraints(chb_defSpecFull, gc);
         outerPanel.add(chb_defSpecFull);

        
         // Minimum Angle
        JLabel lbl_sprMinAOI = new JLabel("Min.Angle (deg)");
         lbl_sprMinAOI.setHorizontalAlignment(SwingConstants.CENTER);
         // The angle rows reuse the constraints from the checkbox, so gridx is set back to 0
         // before the first angle label.
         gc.gridx = 0;
         gc.gridy = 2;
         gc.insets = new Insets(0, 10, 5, 10);
         gb.setConstraints(lbl_sprMinAOI, gc);
         outerPanel.add(lbl_sprMinAOI);
         tips[0] = "Minumum angle of incidence in default AOI spectra";
         tf_defSpecMinAOI = Handler.instance().createTextField("", 90, 20, tips);
         // The first angle field gets the wider 40-pixel left inset, matching the first wavelength
         // field above it.
         gc.gridy = 3;
         gc.insets = new Insets(0, 40, 10, 10);
         gb.setConstraints(tf_defSpecMinAOI, gc);
         outerPanel.add(tf_defSpecMinAOI);
         // Maximum Angle
        JLabel lbl_sprMaxAOI = new JLabel("Max.Angle (deg)");
         lbl_sprMaxAOI.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 1;
         gc.gridy = 2;
         gc.insets = new Insets(0, 10, 5, 10);
         gb.setConstraints(lbl_sprMaxAOI, gc);
         outerPanel.add(lbl_sprMaxAOI);
         tips[0] = "Maximum angle of incidence in default AOI spectra";
         tf_defSpecMaxAOI = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridx = 1;
         gc.gridy = 3;
         gc.insets = new Insets(0, 10, 10, 10);
         gb.setConstraints(tf_defSpecMaxAOI, gc);
         outerPanel.add(tf_defSpecMaxAOI);
         // Num points AOI
        JLabel lbl_sprPtsAOI = new JLabel("Num.Points");
         lbl_sprPtsAOI.setHorizontalAlignment(SwingConstants.CENTER);
         gc.gridx = 2;
         gc.gridy = 2;
         gc.insets = new Insets(0, 10, 5, 10);
         gb.setConstraints(lbl_sprPtsAOI, gc);
         outerPanel.add(lbl_sprPtsAOI);
         tips[0] = "Number of points in default AOI spectra";
         tf_defSpecPtsAOI = Handler.instance().createTextField("", 90, 20, tips);
         gc.gridx = 2;
         gc.gridy = 3;
         gc.insets = new Insets(0, 10, 10, 10);
         gb.setConstraints(tf_defSpecPtsAOI, gc);
         outerPanel.add(tf_defSpecPtsAOI);

      }
   }// End of SpectralRangesPanel

    /**
    * This class is responsible to create the Panel with
    * Save and Help buttons.
    */
   final class SaveHelpPanel extends JPanel {

      /**
       * Builds a Save button in row 0 and a Help button in row 1. The Save listener holds all
       * validation and all writing of the defaults back to the configuration.
       */
      SaveHelpPanel() {
         super(true);

         final SaveHelpPanel outerPanel = this;

         GridBagLayout gb = new GridBagLayout();
         outerPanel.setLayout(gb);
         outerPanel.setBorder(Constants.getBorder(2, ""));

         // Two tooltip lines for Save. Both elements are overwritten later for the Help button.
         String [] tips ={"Save configuration to memory","Configuration can be Save to file using 'SaveAll' "};
         JButton bt_Save = Handler.instance().createButton("Save","cache.gif", 120, 27, tips);
         GridBagConstraints gc = new GridBagConstraints(
                 0, //start column
                 0, //start row
                 1, //number of columns
                 1,
                 0,
                 0,
                 GridBagConstraints.CENTER, 
                 GridBagConstraints.NONE, 
                 new Insets(10, 20, 5, 20), // (top, lef, bottom, right)
                 0, 0);
         gb.setConstraints(bt_Save, gc);
         outerPanel.add(bt_Save);
         // Checks fields strictly in order and stops at the first failure: material min, max and
         // points, the fixed-versus-spectral pair, fixed wavelength and angle, the range
         // wavelengths unless Full Range is on, the angle range, then both point counts. Only the
         // first failing field gets its border set to false, and fields after it are not
         // rechecked.
         bt_Save.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
               // getOuterPanel is needed because a plain this inside this anonymous class refers
               // to the listener, not to the panel.
               DefaultPropertiesPanel pan = getOuterPanel();
               boolean inputOk = true;
               ParMaterialsPanel parMat = pan.bp_parMaterials;

               String val = null;
               // Each check trims the text, rejects it if blank and otherwise asks UtilsLeo
               // whether it parses. For example, "abc" in the min field sets inputOk to false,
               // marks only that field, skips every later check and ends with the invalid-input
               // message.
               if (StringUtils.isBlank((val = parMat.tf_parMat_min.getText().trim())) ||
                  !UtilsLeo.isDoubleString(val)) {
                  inputOk = false;
               }
               Handler.instance().setSpecialBorder(parMat.tf_parMat_min, inputOk);

               if (inputOk) {

                  if (StringUtils.isBlank((val = parMat.tf_parMat_max.getText().trim())) ||
                     !UtilsLeo.isDoubleString(val)) {
                     inputOk = false;
                  }
                  Handler.instance().setSpecialBorder(parMat.tf_parMat_max, inputOk);
                  if (inputOk) {

                     // The point count must pass the integer check; the min and max above use the
                     // double check.
                     if (StringUtils.isBlank((val = parMat.tf_parMat_pts.getText().trim())) ||
                        !UtilsLeo.isIntegerString(val)) {
                        inputOk = false;
                     }
                     Handler.instance().setSpecialBorder(parMat.tf_parMat_pts, inputOk);
                  }
               }

               if (inputOk) {
                  SpectrumVariablesPanel defSim = pan.bp_defSimParam;
                  // Check first fixed and spectral variables not to be the same type
                  if (defSim.cb_defFixedTypeParam.getSelectedIndex() == defSim.cb_defVarTypeParam.getSelectedIndex()) {
                     // For example, choosing Wavelength in both combos gives index 0 == 0, so this
                     // message appears. inputOk then turns false, and the generic invalid-input
                     // message below also appears, so the user sees two dialogs.
                     String [] message = {"Fixed and Spectral Variables should be of Different Type",
                        "Please correct the problem and save again"};
                     Handler.instance().popMessage(message, "Parameters do NOT match", "error");
                     inputOk = false;
                 }
                  if (inputOk) {

                     // Fixed wavelength and fixed angle must both parse as doubles.
                     if (StringUtils.isBlank((val = defSim.tf_defWlParam.getText().trim())) ||
                        !UtilsLeo.isDoubleString(val) ) {
                        inputOk = false;
                     }

                     Handler.instance().setSpecialBorder(defSim.tf_defWlParam, inputOk);

                     if (inputOk) {

                        if (StringUtils.isBlank((val = defSim.tf_defAoiParam.getText().trim())) ||
                           !UtilsLeo.isDoubleString(val) ) {
                           inputOk = false;
                        }


                        Handler.instance().setSpecialBorder(defSim.tf_defAoiParam, inputOk);
                     }
                  }

                  if (inputOk) {
                     SpectralRangesPanel defSpec = pan.bp_defSpecRange;
                     // With Full Range on, min and max wavelength are not checked, but they are
                     // still written on Save with whatever text they hold.
                     if (!defSpec.chb_defSpecFull.isSelected()) {

                        if (StringUtils.isBlank((val = defSpec.tf_defSpecMinWl.getText().trim())) ||
                           !UtilsLeo.isDoubleString(val) ) {
                           inputOk = false;
                        }

                        Handler.instance().setSpecialBorder(defSpec.tf_defSpecMinWl, inputOk);

                        if (inputOk) {

                           if (StringUtils.isBlank((val = defSpec.tf_defSpecMaxWl.getText().trim())) ||
                              !UtilsLeo.isDoubleString(val) ) {
                              inputOk = false;
                           }

                           Handler.instance().setSpecialBorder(defSpec.tf_defSpecMaxWl, inputOk);
                        }
                     }

                     if (inputOk) {

                        // The angle range is checked whether or not Full Range is on.
                        if (StringUtils.isBlank((val = defSpec.tf_defSpecMinAOI.getText().trim())) ||
                           !UtilsLeo.isDoubleString(val)) {
                           inputOk = false;
                        }

                        Handler.instance().setSpecialBorder(defSpec.tf_defSpecMinAOI, inputOk);

                        if (inputOk) {

                           if (StringUtils.isBlank((val = defSpec.tf_defSpecMaxAOI.getText().trim())) ||
                              !UtilsLeo.isDoubleString(val)) {
                              inputOk = false;
                           }

                           Handler.instance().setSpecialBorder(defSpec.tf_defSpecMaxAOI, inputOk);

                           if (inputOk) {

                              // The wavelength and angle point counts are checked last, both as
                              // integers.
                              if (StringUtils.isBlank((val = defSpec.tf_defSpecPtsWl.getText().trim())) ||
                                 !UtilsLeo.isIntegerString(val)) {
                                 inputOk = false;
                              }
                              Handler.instance().setSpecialBorder(defSpec.tf_defSpecPtsWl, inputOk);

                              if (inputOk) {

                                 if (StringUtils.isBlank((val = defSpec.tf_defSpecPtsAOI.getText().trim())) ||
                                    !UtilsLeo.isIntegerString(val)) {
                                    inputOk = false;
                                 }

                                 Handler.instance().setSpecialBorder(defSpec.tf_defSpecPtsAOI, inputOk);
                              }
                           }
                        }
                     }
                  }
               }

               // One generic message covers every failed check. The red border set above is what
               // shows which field failed.
               if (!inputOk) {
                  String [] message = {"Some input data is invalid",
                     "Please correct the problem and try again"};
                  Handler.instance().popMessage(message, "Invalid input data", "error");
               }

               // Reached only when every check passed. From here the whole default configuration
               // is rebuilt as one new unit element.
               if (inputOk) {

                  //------- UNITS ---------------
                  Element unitElement = pan.m_control.createElement("unit", null, null);
                  pan.m_unitsPanel.addProperties(unitElement);
                  //------ PARAMETRIZATION FOR MATERIALS MIN - MAX ------
                  ParMaterialsPanel bpPar = pan.bp_parMaterials;
                  // Parametrized-material values are direct children of unit. They are saved with
                  // getText, not trimmed, so " 400 " is stored with its spaces even though the
                  // check trimmed it.
                  Element elem_ = new Element("min_wavelength");
                  elem_.addContent(bpPar.tf_parMat_min.getText());
                  unitElement.addContent(elem_);
                  elem_ = new Element("max_wavelength");
                  elem_.addContent(bpPar.tf_parMat_max.getText());
                  unitElement.addContent(elem_);
                  elem_ = new Element("num_points");
                  elem_.addContent(bpPar.tf_parMat_pts.getText());
                  unitElement.addContent(elem_);

                  //------ DEFAULT SIMULATION PROPERTIES ---------------------------------------
                  Element elem_1;
                  SpectrumVariablesPanel defSim = pan.bp_defSimParam;
                  // Groups the default fixed wavelength and angle and the two variable indices
                  // under one child of unit.
                  elem_1 = new Element("default_spectrum_variables");
                  elem_ = new Element("default_wl");
                  elem_.addContent(defSim.tf_defWlParam.getText());
                  elem_1.addContent(elem_);
                  elem_ = new Element("default_angle");
                  elem_.addContent(defSim.tf_defAoiParam.getText());
                  elem_1.addContent(elem_);
                  // Indices are written as "0" or "1", the same form setProperties parses back
                  // with Integer.parseInt.
                  int defSymParF = defSim.cb_defFixedTypeParam.getSelectedIndex();
                  elem_ = new Element("fixed_variable");
                  elem_.addContent(String.valueOf(defSymParF));
                  elem_1.addContent(elem_);
                  int defSymParV = defSim.cb_defVarTypeParam.getSelectedIndex();
                  elem_ = new Element("spectral_variable");
                  elem_.addContent(String.valueOf(defSymParV));
                  elem_1.addContent(elem_);
                  unitElement.addContent(elem_1);
                  //  DEFAULT  SPECTRAL RANGE --------------------------------------
                  SpectralRangesPanel defSpecR = pan.bp_defSpecRange;
                  elem_1 = new Element("default_spectral_ranges");
                  elem_ = new Element("full_spectrum");
                  // String.valueOf gives "true" or "false", which Boolean.valueOf in setProperties
                  // reads back.
                  elem_.addContent(String.valueOf(defSpecR.chb_defSpecFull.isSelected()));
                  elem_1.addContent(elem_);
                  // Written whether or not Full Range is on. After the checkbox was ticked in this
                  // session, both hold an empty string.
                  elem_ = new Element("min_wavelength");
                  elem_.addContent(defSpecR.tf_defSpecMinWl.getText());
                  elem_1.addContent(elem_);
                  elem_ = new Element("max_wavelength");
                  elem_.addContent(defSpecR.tf_defSpecMaxWl.getText());
                  elem_1.addContent(elem_);
                  elem_ = new Element("num_points_wl");
                  elem_.addContent(defSpecR.tf_defSpecPtsWl.getText());
                  elem_1.addContent(elem_);

                  elem_ = new Element("min_angle");
                  elem_.addContent(defSpecR.tf_defSpecMinAOI.getText());
                  elem_1.addContent(elem_);
                  elem_ = new Element("max_angle");
                  elem_.addContent(defSpecR.tf_defSpecMaxAOI.getText());
                  elem_1.addContent(elem_);
                  elem_ = new Element("num_points_angle");
                  elem_.addContent(defSpecR.tf_defSpecPtsAOI.getText());
                  elem_1.addContent(elem_);
                  unitElement.addContent(elem_1);
                  // ------- CONVENTIONS ---------------------------------------
                  String general_con = "Azzam";
                  ConventionsPanel convPan = pan.bp_conventions;
                  elem_1 = new Element("convention");
                  int referCon = convPan.cb_defRefConvention.getSelectedIndex();
                  if (referCon == 0) {
                     general_con = "Azzam";
                  } else {
                     general_con = "BIL";
                  }
                  elem_ = new Element("reflectance_convention");

                  elem_.addContent(general_con);
                  elem_1.addContent(elem_);
                  String delta_con = "half";
                  int deltCon = convPan.cb_defDeltaConvention.getSelectedIndex();
                  if (deltCon == 0) {
                     delta_con = "half";
                  } else {
                     delta_con = "full";
                  }
                  String psi_con = "half";
                  int psiCon = convPan.cb_defPsiConvention.getSelectedIndex();
                  if (psiCon == 0) {
                     psi_con = "half";
                  } else {
                     psi_con = "full";
                  }
                  elem_ = new Element("delta_convention");
                  elem_.addContent(delta_con);
                  elem_1.addContent(elem_);

                  elem_ = new Element("psi_convention");
                  elem_.addContent(psi_con);
                  elem_1.addContent(elem_);

                  // JDOM Comment children document the allowed values inside the saved convention
                  // element.
                  elem_1.addContent(new Comment("reflectance_convention can be Azzam or BIL; Azzam Rp=-Rs at AOI=0; BIL:Rp=Rs"));
                  elem_1.addContent(new Comment("delta_convention can be full or half;full: 0-360 deg and half 0-180deg range"));
                  elem_1.addContent(new Comment("psi_convention can be full or half;full: 0-90 deg and half 0-45deg range"));

                  unitElement.addContent(elem_1);

                  // These statics change at once, before the configuration document is updated
                  // below.
                  TFProperties.General_Convention = general_con;
                  TFProperties.Delta_Convention = delta_con;
                  // First remove existing units element from config, then
                  //Add the local one
                  TFProperties prop = pan.m_control.getProperties();
                  // The existing "unit:" element is removed before addLocalToDoc runs, so the
                  // config holds only the newly built unit element and no duplicate of the old
                  // one; the precision digits and measurement errors of the other tabs move over.
                  Element unitofConfig = prop.getContentElement("unit:");
                  // Each kept child is cloned because a JDOM element can belong to only one
                  // parent, and adding one still attached to the old unit element would fail.
                  // getChild returns only the first child with the name, and nothing is copied
                  // when the config has no unit element.
                  for (String kept : new String[] {"significant_digits", "error"})
                     if (unitofConfig != null && unitofConfig.getChild(kept) != null)
                        unitElement.addContent((Element) unitofConfig.getChild(kept).clone());
                  prop.removeNamedElement(null, unitofConfig);
                  pan.m_control.addLocalToDoc(null);

               }  // end of input correct condition
            }  // end of inner method
         }

         );
 // end of Save Action Listener with code

         tips[0] = "Help information display";
         tips[1] = "";
         JButton bt_Help = Handler.instance().createButton("Help", "QuestionDialog.gif", 120, 27, tips);
         gc.gridy = 1;
         gc.insets = new Insets(5, 20, 10, 20);
         gb.setConstraints(bt_Help, gc);
         outerPanel.add(bt_Help);
         // Preferred and minimum size match the 170 width of the conventions panel below it in
         // column 0.
         outerPanel.setPreferredSize(new Dimension(170, 100));
         outerPanel.setMinimumSize(new Dimension(170, 100));

         // ENABLE HELP PANEL FOR THE HELP BUTTON
         try {
            // Links the button to the help ID "PropertiesDialog_defHelp", so pressing it opens
            // that topic in the JavaHelp broker. Any exception from getting the broker or enabling
            // help is caught.
            HelpBroker hb = TFPropMgr.instance().getHelpBroker();
            hb.enableHelpOnButton(bt_Help, "PropertiesDialog_defHelp", null);
         } catch (Exception e) {
            // help system unavailable: the help button gets no action
         }

      }

      /**
      * The outer class instance to get to inner components.
      *
      * @return The DefaultPropertiesPanel.this  instance.
      *
      */
      final DefaultPropertiesPanel getOuterPanel() {
         // Qualified this returns the enclosing panel, letting anonymous listeners inside
         // SaveHelpPanel reach the sibling sub-panels and the control.
         return DefaultPropertiesPanel.this;
      }
   } //End of SaveHelpPanel


} // End of DefaultPropertiesPanel
