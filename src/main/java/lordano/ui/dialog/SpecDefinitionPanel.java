/*
 * Builds a Swing panel for editing a spectrum definition and moves its values to and from a JDOM
 * "spec" element. The definition covers which variable is scanned (wavelength or angle), the fixed
 * variable and its value, the scan's min, max and step or point count, excluded sub-ranges and the
 * measured parameter. setProperties fills the fields from an element and keeps it in m_xmlSpec;
 * updateRecipe writes the fields back into that same element, while getProperties builds a fresh
 * element and makes it the new m_xmlSpec. validateInput flags bad fields, using bounds from
 * setSpectrometerRange, and SelectionHandler keeps the two variable boxes apart and converts the
 * shared step/points field. PixelCountPanel counts detector pixels in the typed range and can push
 * that count back into this panel.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.Wavelength;
import lordano.io.MeasHelper;
import lordano.io.MesManagerGeneral;
import lordano.io.SpectrometerHdw;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

/**
 * <p>
 * Description: the spectrum definition panel
 * <p>
 */
public class SpecDefinitionPanel extends JPanel
{

   /** serial version ID of this class */
   private static final long serialVersionUID = -8589975950456847957L;

   /** logger of this class */
   private final static Category logger = Category
            .getInstance("lordano.ui.dialog.SpecDefinitionPanel");

   /** all step options */
   String[] STEP_OPTIONS = new String[] {"Step", "Pts"};

   /** all possible variables in spectrum */
   String[] VARIABLES = new String[] {"Wavelength", "Angle"};

   /** spectral variable types */
   JComboBox cb_specVar;

   /** fixed variable types */
   JComboBox cb_fixVar;

   /** measured parameter choices */
   JComboBox cb_Parameter;

   /** the minimal value of in spectrum */
   JTextField tf_min;

   /** the maximum value in spectrum */
   JTextField tf_max;

   /** value text field is the number of step or points */
   JTextField tf_pts;

   /** value text field */
   JTextField tf_value;

   /** the type of step values */
   JComboBox cb_step;

   /** the text field for excluded ranges for spec. integration */
   JTextField tf_excludeRanges;

   /** the value label */
   JLabel lbl_pts;

   /** action listener for the combo boxes */
   SelectionHandler actionCB;

   /** sensor info label */
   JLabel lbl_spectrometerInfo;

   /** the specification element */
   Element m_xmlSpec;

   /** the maximal spectral range of connected spectrometer */
   private double[] m_spectrometerRange;

   /**
    * SpecDefinitionPanel constructor.
    */
   public SpecDefinitionPanel()
   {
      // The true argument makes this a double-buffered panel; the three sub-panels built below are
      // stacked in it by an outer GridBagLayout set up near the end.
      super(true);

      this.setBorder(Constants
               .getBorder(1, "Spectrum Definition"));

      // inner class
      actionCB = new SelectionHandler();

      /* panel for the variable settings */
      final JPanel varPanel = new JPanel();
      varPanel.setBorder(Constants
               .getBorder(1, "Variable"));
      final GridBagLayout varLayout = new GridBagLayout();
      varPanel.setLayout(varLayout);

      final JLabel lbl_var_type = new JLabel("Spectral Variable");

      // all variables choices
      cb_specVar = new JComboBox(VARIABLES);
      cb_specVar.setPreferredSize(new Dimension(120, 20));
      cb_specVar.setSelectedIndex(0);
      // The listener is attached only after the initial selection, so that selection cannot run
      // SelectionHandler while cb_fixVar is still null.
      cb_specVar.addActionListener(actionCB);

      // One constraints object is reused for every component of all three sub-layouts and the
      // outer layout. This works because GridBagLayout.setConstraints stores a copy, so later
      // changes to gridC do not move components already placed. Each field changed here (gridx,
      // gridy, gridwidth, weights, fill) stays changed for the next component, which is why
      // gridwidth is put back and weights are only set near the end.
      GridBagConstraints gridC =
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                     GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
      varLayout.setConstraints(lbl_var_type, gridC);
      varPanel.add(lbl_var_type);

      gridC.gridx = 1;
      varLayout.setConstraints(cb_specVar, gridC);
      varPanel.add(cb_specVar);

      final JLabel lbl_fix_type = new JLabel("Fixed Variable");
      cb_fixVar = new JComboBox(VARIABLES);
      cb_fixVar.setPreferredSize(new Dimension(120, 20));
      // Starting on index 1 (Angle) while the spectral box starts on index 0 (Wavelength) sets up
      // the rule that SelectionHandler keeps: the two boxes never show the same variable.
      cb_fixVar.setSelectedIndex(1);
      cb_fixVar.addActionListener(actionCB);

      gridC.gridx = 0;
      gridC.gridy = 1;
      varLayout.setConstraints(lbl_fix_type, gridC);
      varPanel.add(lbl_fix_type);

      gridC.gridx = 1;
      varLayout.setConstraints(cb_fixVar, gridC);
      varPanel.add(cb_fixVar);

      final JLabel lbl_value = new JLabel("Value");
      gridC.gridx = 2;
      gridC.gridy = 0;
      varLayout.setConstraints(lbl_value, gridC);
      varPanel.add(lbl_value);

      tf_value =
            Handler.instance().createTextField("", 50, 20,
                     new String[] {"Value of the Fixed Variable"});
      gridC.gridx = 2;
      gridC.gridy = 1;
      varLayout.setConstraints(tf_value, gridC);
      varPanel.add(tf_value);

      /* panel for the spectral range */
      final JPanel rangePanel = new JPanel();
      rangePanel.setBorder(Constants.getBorder(1,
               "Spectral Range"));
      final GridBagLayout rangeLayout = new GridBagLayout();
      rangePanel.setLayout(rangeLayout);

      final JLabel lbl_min = new JLabel("Min");
      gridC.gridx = 0;
      gridC.gridy = 0;
      rangeLayout.setConstraints(lbl_min, gridC);
      rangePanel.add(lbl_min);

      tf_min =
            Handler.instance()
                     .createTextField("", 50, 20,
                              new String[] {"Spectral range minimum value"});
      gridC.gridx = 0;
      gridC.gridy = 1;
      rangeLayout.setConstraints(tf_min, gridC);
      rangePanel.add(tf_min);

      final JLabel lbl_max = new JLabel("Max");
      gridC.gridx = 1;
      gridC.gridy = 0;
      rangeLayout.setConstraints(lbl_max, gridC);
      rangePanel.add(lbl_max);

      tf_max =
            Handler.instance()
                     .createTextField("", 50, 20,
                              new String[] {"Spectral range maximum value"});
      gridC.gridx = 1;
      gridC.gridy = 1;
      rangeLayout.setConstraints(tf_max, gridC);
      rangePanel.add(tf_max);

      lbl_pts = new JLabel("Step");
      gridC.gridx = 2;
      gridC.gridy = 0;
      rangeLayout.setConstraints(lbl_pts, gridC);
      rangePanel.add(lbl_pts);

      // Holds either the step size or the number of points, whichever cb_step selects;
      // convertPointsAndSteps rewrites its text and lbl_pts when the selection changes.
      tf_pts =
            Handler.instance()
                     .createTextField("", 50, 20,
                              new String[] {"Number of points in spectrum"});
      gridC.gridx = 2;
      gridC.gridy = 1;
      rangeLayout.setConstraints(tf_pts, gridC);
      rangePanel.add(tf_pts);

      // step point choices
      cb_step = new JComboBox(STEP_OPTIONS);
      // The box starts on "Step" (index 0), matching the initial "Step" text of lbl_pts; each
      // later change runs convertPointsAndSteps through SelectionHandler.
      cb_step.addActionListener(actionCB);
      cb_step.setPreferredSize(new Dimension(50, 20));
      gridC.gridx = 3;
      gridC.gridy = 1;
      rangeLayout.setConstraints(cb_step, gridC);
      rangePanel.add(cb_step);

      // exclude ranges
      gridC.gridx = 0;
      gridC.gridy = 2;
      final JLabel lbl_excluderanges = new JLabel("Exclude ranges: ");
      rangeLayout.setConstraints(lbl_excluderanges, gridC);
      rangePanel.add(lbl_excluderanges);
      gridC.gridx = 1;
      // The exclude field and the pixel button below it both span two columns; gridwidth goes back
      // to 1 once the button is placed.
      gridC.gridwidth = 2;

      // The text is parsed with MeasHelper.parseExcludeRanges in validateInput, updateRecipe and
      // getProperties; a null result there is treated as unreadable text.
      tf_excludeRanges =
            Handler.instance().createTextField("", 120, 20, new String[] {
                     "Specify ranges excluded from the spectra",
                     "the foramt is: min1-max1,min2-max2",
                     "For example: 303-305,650-660"});
      rangeLayout.setConstraints(tf_excludeRanges, gridC);
      rangePanel.add(tf_excludeRanges);

      // pixel calculation button
      final JButton btn_pixelCount =
            Handler.instance().createButton("Determine points", null, 150, 25,
                     new String[] {"Select connected spectrometer",
                     "To determine the number of pixels",
                     "In a specified wavelength range"});
      gridC.gridy = 3;
      rangeLayout.setConstraints(btn_pixelCount, gridC);
      rangePanel.add(btn_pixelCount);
      // Checked once at construction: if the measurement manager is not initialized by then, the
      // button stays disabled for the life of this panel.
      if (MesManagerGeneral.isInitialized() == false)
      {
         btn_pixelCount.setEnabled(false);
      }

      btn_pixelCount.addActionListener(e -> {
         // Without both range ends typed, a click does nothing. Otherwise the texts are read as
         // typed, with no validateInput check, and handed to a new PixelCountPanel shown in a
         // popup; that panel reads them once and does not follow later edits.
         if (StringUtils.isNotBlank(tf_min.getText().trim()) == false)
         {
            return;
         }
         if (StringUtils.isNotBlank(tf_max.getText().trim()) == false)
         {
            return;
         }
         double min_wl = UtilsLeo.stringToDouble(tf_min.getText().trim());
         double max_wl = UtilsLeo.stringToDouble(tf_max.getText().trim());
         PixelCountPanel pixelCount = new PixelCountPanel(min_wl, max_wl);
         Handler.instance().popMessageComponent(pixelCount, "Pixels Calculator",
                  "info");
      });

      // Back to single-column cells before the parameter panel and the outer layout reuse gridC.
      gridC.gridwidth = 1;

      /* panel for the measured parameter */
      final JPanel parameterPanel = new JPanel();
      final GridBagLayout parameterLayout = new GridBagLayout();
      parameterPanel.setLayout(parameterLayout);

      gridC.gridx = 0;
      gridC.gridy = 0;
      final JLabel lbl_parameter = new JLabel("Measured Parameter");
      parameterLayout.setConstraints(lbl_parameter, gridC);
      parameterPanel.add(lbl_parameter);

      // parameters choices
      cb_Parameter = new JComboBox();
      // An empty DefaultComboBoxModel is installed so the constructor can fill it below according
      // to the capability type.
      cb_Parameter.setModel(new DefaultComboBoxModel());
      cb_Parameter.addActionListener(actionCB);
      cb_Parameter.setPreferredSize(new Dimension(120, 20));
      gridC.gridx = 1;
      parameterLayout.setConstraints(cb_Parameter, gridC);
      parameterPanel.add(cb_Parameter);

      final GridBagLayout layout = new GridBagLayout();
      this.setLayout(layout);
      gridC.gridx = 0;
      gridC.gridy = 0;
      // Only from here on are weights and fill set, so the three sub-panels and the info label
      // stretch with this panel, while the components inside the sub-panels were placed with zero
      // weight and no fill.
      gridC.weightx = 1.0;
      gridC.weighty = 1.0;
      gridC.fill = GridBagConstraints.BOTH;
      layout.setConstraints(varPanel, gridC);
      this.add(varPanel);

      gridC.gridx = 0;
      gridC.gridy = 1;
      layout.setConstraints(rangePanel, gridC);
      this.add(rangePanel);

      gridC.gridy = 2;
      layout.setConstraints(parameterPanel, gridC);
      this.add(parameterPanel);

      // systems information label, show when spectrometer is connected
      gridC.gridy = 3;
      // Stays empty until setSpectrometerRange receives a non-null range.
      lbl_spectrometerInfo = new JLabel();
      layout.setConstraints(lbl_spectrometerInfo, gridC);
      this.add(lbl_spectrometerInfo);

      /* add the elements for parameter */
      int capType = ConfigurationManager.instance().getCapabilityType();
      // The cast holds because the model was set to a DefaultComboBoxModel above. Adding the first
      // element to the empty model selects it, and the listener is already attached, so the
      // parameter branch of SelectionHandler runs for it: with type 0 the first label is R_LBL,
      // which sets the fixed variable to Angle, locks both variable boxes and writes 0 into the
      // value field; with type 1 the first is DELTA_LBL, which unlocks them and writes 70.
      DefaultComboBoxModel cbModel =
            (DefaultComboBoxModel)cb_Parameter.getModel();
      switch (capType)
      {
         case 0:
            // add 1st parameters
            cbModel.addElement(ElliDerivConstants.R_LBL);
            cbModel.addElement(ElliDerivConstants.RP_LBL);
            cbModel.addElement(ElliDerivConstants.RS_LBL);

            cbModel.addElement(ElliDerivConstants.T_LBL);
            cbModel.addElement(ElliDerivConstants.TP_LBL);
            cbModel.addElement(ElliDerivConstants.TS_LBL);

            cbModel.addElement(ElliDerivConstants.A_LBL);
            cbModel.addElement(ElliDerivConstants.AP_LBL);
            cbModel.addElement(ElliDerivConstants.AS_LBL);
            break;

         case 1:
            // add 2nd parameters
            cbModel.addElement(ElliDerivConstants.DELTA_LBL);
            cbModel.addElement(ElliDerivConstants.PSI_LBL);
            cbModel.addElement(ElliDerivConstants.COS_LBL);
            cbModel.addElement(ElliDerivConstants.TAN_LBL);
            cbModel.addElement(ElliDerivConstants.X_LBL);
            cbModel.addElement(ElliDerivConstants.Y_LBL);
            break;

         default: // all parameters by default
            // add 1st parameters
            cbModel.addElement(ElliDerivConstants.R_LBL);
            cbModel.addElement(ElliDerivConstants.RP_LBL);
            cbModel.addElement(ElliDerivConstants.RS_LBL);

            cbModel.addElement(ElliDerivConstants.T_LBL);
            cbModel.addElement(ElliDerivConstants.TP_LBL);
            cbModel.addElement(ElliDerivConstants.TS_LBL);

            cbModel.addElement(ElliDerivConstants.A_LBL);
            cbModel.addElement(ElliDerivConstants.AP_LBL);
            cbModel.addElement(ElliDerivConstants.AS_LBL);

            // add 2nd parameters
            cbModel.addElement(ElliDerivConstants.DELTA_LBL);
            cbModel.addElement(ElliDerivConstants.PSI_LBL);
            cbModel.addElement(ElliDerivConstants.COS_LBL);
            cbModel.addElement(ElliDerivConstants.TAN_LBL);
            cbModel.addElement(ElliDerivConstants.X_LBL);
            cbModel.addElement(ElliDerivConstants.Y_LBL);
            break;
      }
   }

   /**
    * Set the spectrometer range and its range label.
    * 
    * @param spec_range
    *           the connected spectrometer range
    */
   public void setSpectrometerRange(double[] spec_range)
   {
      // The array is kept as given; validateInput reads index 0 as the lowest and index 1 as the
      // highest allowed value. Passing null clears the label and turns that check off.
      m_spectrometerRange = spec_range;
      if (m_spectrometerRange != null)
      {
         // Both ends are formatted with the significant digits that Wavelength uses for
         // nanometres.
         final String minStr =
               UtilsLeo.trimDoubleToString(spec_range[0],
                        Wavelength.getSignDigit(Wavelength.NM));
         final String maxStr =
               UtilsLeo.trimDoubleToString(spec_range[1],
                        Wavelength.getSignDigit(Wavelength.NM));
         String specLbl = "Spectrometer Range:[" + minStr + "," + maxStr + "]";
         lbl_spectrometerInfo.setText(specLbl);
      }
      else
      {
         lbl_spectrometerInfo.setText("");
      }
   }

   /**
    * Check if reflectance is selected.
    * 
    * @return <code>true</code> if the measured parameter is reflectance
    */
   public boolean isReflectance()
   {
      // Only the three reflectance labels count; a null or blank selection, or any transmittance,
      // absorbance or ellipsometric label, gives false.
      boolean isR = false;
      final String param = (String)cb_Parameter.getSelectedItem();
      if (StringUtils.isNotBlank(param))
      {
         isR =
               param.equals(ElliDerivConstants.R_LBL)
                     || param.equals(ElliDerivConstants.RP_LBL)
                     || param.equals(ElliDerivConstants.RS_LBL);
      }
      return isR;
   }

   /**
    * Set the attributes to the display panel.
    * 
    * @param spec
    *           the specification element
    */
   public void setProperties(Element spec)
   {
      // The element itself is kept, so updateRecipe later writes back into this same object. It
      // needs variable and fixed_variable children; if either is missing, the getChild call
      // returns null and the next call on it throws.
      m_xmlSpec = spec;
      final Element var = spec.getChild("variable");
      // Selecting the spectral type runs SelectionHandler, which flips cb_fixVar when it shows the
      // same variable, so the fixed type follows from the spectral one and is not read from the
      // element.
      cb_specVar.setSelectedItem(var.getChildText("type"));
      tf_min.setText(var.getChildTextTrim("min"));
      tf_max.setText(var.getChildTextTrim("max"));
      // need to always show points for now
      cb_step.setSelectedItem(STEP_OPTIONS[1]);
      // The points text is set after the step box switches to Pts, so whatever the step listener's
      // conversion wrote into tf_pts is replaced by the stored count.
      tf_pts.setText(var.getChildTextTrim("points"));
      tf_value.setText(spec.getChild("fixed_variable")
               .getChildTextTrim("value"));
      // need to exclude the action listener, otherwise the default switch
      // of specVar, fixedVar is done which is not what we want when loading
      // a spec
      cb_Parameter.removeActionListener(actionCB);
      // The value field was filled above; with the listener attached, choosing the parameter would
      // also overwrite it with 0 or 70.
      cb_Parameter.setSelectedItem(m_xmlSpec.getChildTextTrim("measurement_param"));
      cb_Parameter.addActionListener(actionCB);
      // The stored exclude_range children are turned back into text by MeasHelper, so the field
      // shows what the element holds.
      String rangesStr = MeasHelper.getRangesString(m_xmlSpec);
      tf_excludeRanges.setText(rangesStr);
   }

   /**
    * Check if this spec is same with given spec element.
    * 
    * @param spec
    *           the given spec element
    * @return <code>true</code> if two specs are same or one of them is
    *         missing
    */
   public boolean isIdenticalSpec(Element spec)
   {
      // The result starts as true, so when either element is null the answer is true without any
      // comparison. Each later check is ANDed in, and after the first difference the remaining
      // isEqualElements calls are skipped by short-circuit.
      boolean isIdentical = true;

      if (m_xmlSpec != null && spec != null)
      {
         try
         {
            // A missing variable or fixed_variable child leads to a NullPointerException, which
            // the catch below turns into false.
            Element myVar = m_xmlSpec.getChild("variable");
            Element outVar = spec.getChild("variable");
            isIdentical = isIdentical
                  && UtilsLeo.isEqualElements(myVar.getChild("type"),
                           outVar.getChild("type"));
            isIdentical = isIdentical
                  && UtilsLeo.isEqualElements(myVar.getChild("min"),
                           outVar.getChild("min"));
            isIdentical = isIdentical
                  && UtilsLeo.isEqualElements(myVar.getChild("max"),
                           outVar.getChild("max"));
            isIdentical = isIdentical
                  && UtilsLeo.isEqualElements(myVar.getChild("points"),
                           outVar.getChild("points"));
            isIdentical = isIdentical
                  && UtilsLeo.isEqualElements(m_xmlSpec.getChild("measurement_param"),
                           spec.getChild("measurement_param"));
            isIdentical = isIdentical
                  && UtilsLeo.isEqualElements(m_xmlSpec
                           .getChild("fixed_variable")
                           .getChild("value"), spec.getChild(
                           "fixed_variable").getChild("value"));
            // exclude ranges
            List myExcludes =
                  m_xmlSpec.getChildren("exclude_range");
            List outExcludes =
                  spec.getChildren("exclude_range");
            // When neither side has exclude_range children, the result of the checks above stands.
            // Otherwise ranges present on one side only, or differing counts, give false, and
            // lists of equal length are handed to MeasHelper.isIdenticalRanges.
            if ((myExcludes != null && myExcludes.isEmpty() == false)
                  || (outExcludes != null && outExcludes.isEmpty() == false))
            {
               if ((myExcludes != null && myExcludes.isEmpty() == false)
                     && (outExcludes == null || outExcludes.isEmpty() == true)
                     || ((myExcludes == null || myExcludes.isEmpty() == true) && (outExcludes != null && outExcludes
                              .isEmpty() == false))
                     || myExcludes.size() != outExcludes.size())
               {
                  isIdentical = false;
               }
               else
               {
                  isIdentical =
                        MeasHelper.isIdenticalRanges(myExcludes, outExcludes);
               }
            }
         }
         catch (Exception e)
         {
            // Any exception during the comparison, such as one from a missing child element, is
            // logged and counts as a difference.
            logger.error("Problem during comparing spec elements", e);
            isIdentical = false;
         }
      }
      return isIdentical;
   }

   /**
    * Update the recipe, refresh spec in memory from the displayed data.
    * 
    * @return always <code>true</code>
    */
   public boolean updateRecipe()
   {
      // Does nothing when no spec has been loaded or built yet, and still returns true. Edits
      // happen in place on m_xmlSpec, so any holder of that element sees them. The element needs
      // variable (with min, max and points), fixed_variable and measurement_param children. The
      // two variable types are not written here.
      if (m_xmlSpec != null)
      {
         Element specVar = m_xmlSpec.getChild("variable");
         specVar.getChild("min").setText(tf_min.getText().trim());
         specVar.getChild("max").setText(tf_max.getText().trim());

         String pt = "";
         final String cbText = (String)cb_step.getSelectedItem();
         if (cbText.equals(STEP_OPTIONS[0]))
         {
            double range =
                  UtilsLeo.stringToDouble(tf_max.getText())
                        - UtilsLeo.stringToDouble(tf_min.getText());
            // The range is truncated to an int before the division, so min 400.5, max 800 and step
            // 10 gives (399 / 10) + 1 = 40.9. The points text is the whole count, cut toward zero
            // as in convertPointsAndSteps, e.g. "40".
            double points =
                  ((int)range / (UtilsLeo.stringToDouble(tf_pts.getText()))) + 1;
            pt = String.valueOf((int)points);
         }
         else
         {
            // In Pts mode the field text is stored as typed, with no rounding or range check.
            pt = tf_pts.getText().trim();
         }

         specVar.getChild("points").setText(pt);
         final Element fixedVar = m_xmlSpec.getChild("fixed_variable");
         final Element fixedValue = fixedVar.getChild("value");
         // When fixed_variable has no value child, the value is written as the text of
         // fixed_variable itself.
         if (fixedValue != null)
         {
            fixedValue.setText(tf_value.getText().trim());
         }
         else
         {
            fixedVar.setText(tf_value.getText().trim());
         }
         m_xmlSpec.getChild("measurement_param").setText((String)cb_Parameter.getSelectedItem());

         // Stores the typed ranges, then refreshes the field from the stored spec.
         final String excludeText = tf_excludeRanges.getText().trim();
         // Blank text becomes an empty array, which clears all stored ranges; text that
         // parseExcludeRanges rejects gives null, which leaves the stored ranges as they were. In
         // both cases the field is then rewritten from the element, so rejected text is replaced
         // by the ranges still stored.
         double[][] ranges =
               StringUtils.isNotBlank(excludeText) ? MeasHelper
                        .parseExcludeRanges(excludeText) : new double[0][];
         if (ranges != null)
         {
            // Old ranges are removed before adding, so calling this twice does not duplicate them.
            m_xmlSpec.removeChildren("exclude_range");
            addExcludeRanges(ranges);
         }
         String rangesStr = MeasHelper.getRangesString(m_xmlSpec);
         tf_excludeRanges.setText(rangesStr);
      }
      return true;
   }

   /**
    * Get the attribute element of the spectrum.
    * 
    * @return the spec element
    */
   public Element getProperties()
   {
      // note this spec element is the new element
      m_xmlSpec = new Element("spec");

      // Replacing m_xmlSpec means later updateRecipe and isIdenticalSpec calls work on this new
      // element, not on one passed to setProperties. Children are built in the order variable
      // (type, min, max, points), fixed_variable (type, value), measurement_param, then zero or
      // more exclude_range, which are the children the other methods read.
      final Element varElement = new Element("variable");
      varElement.addContent(new Element("type").setText((String)cb_specVar
               .getSelectedItem()));
      varElement.addContent(new Element("min").setText(tf_min.getText()
               .trim()));
      varElement.addContent(new Element("max").setText(tf_max.getText()
               .trim()));

      String pt = "";
      final String cbText = (String)cb_step.getSelectedItem();
      if (cbText.equals(STEP_OPTIONS[0]))
      {
         double range =
               UtilsLeo.stringToDouble(tf_max.getText())
                     - UtilsLeo.stringToDouble(tf_min.getText());
         // Same conversion as in updateRecipe: the range is truncated to an int and the result is
         // written as a whole count, e.g. 400 to 800 with step 100 gives "5", with step 30 "14".
         double points =
               ((int)range / (UtilsLeo.stringToDouble(tf_pts.getText()))) + 1;
         pt = String.valueOf((int)points);
      }
      else
      {
         // In Pts mode the field text is stored as typed.
         pt = tf_pts.getText().trim();
      }

      varElement.addContent(new Element("points").setText(pt));

      m_xmlSpec.addContent(varElement);

      final Element fixed_varElement = new Element("fixed_variable");
      // Unlike updateRecipe, this also records the fixed variable's type from its combo box.
      fixed_varElement.addContent(new Element("type")
               .setText((String)cb_fixVar.getSelectedItem()));
      fixed_varElement.addContent(new Element("value")
               .setText(tf_value.getText().trim()));
      m_xmlSpec.addContent(fixed_varElement);

      m_xmlSpec.addContent(new Element("measurement_param")
               .setText((String)cb_Parameter.getSelectedItem()));

      double[][] ranges;
      // Blank or unreadable exclude text adds no exclude_range children and raises no error here;
      // the text is only checked in validateInput.
      if (StringUtils.isNotBlank(tf_excludeRanges.getText().trim()))
      {
         ranges =
               MeasHelper.parseExcludeRanges(tf_excludeRanges.getText().trim());

         if (ranges != null && ranges.length > 0)
         {
            addExcludeRanges(ranges);
         }
      }

      return m_xmlSpec;
   }

   private void addExcludeRanges(double[][] ranges)
   {
      // Appends one exclude_range child per pair to m_xmlSpec, which must not be null. Each
      // child's text is the low end, a hyphen and the high end, each formatted with the nanometre
      // significant digits. Existing exclude_range children are left in place, which is why
      // updateRecipe removes them first. For example, the pairs {303, 305} and {650, 660} add two
      // children. Only indexes 0 and 1 of each inner array are read.
      for (int i = 0; i < ranges.length; i++)
      {
         String rangeStr =
               UtilsLeo.trimDoubleToString(ranges[i][0],
                        Wavelength.getSignDigit(Wavelength.NM))
                     + "-"
                     + UtilsLeo
                              .trimDoubleToString(ranges[i][1],
                                       Wavelength.getSignDigit(Wavelength.NM));
         m_xmlSpec.addContent(new Element("exclude_range")
                  .setText(rangeStr));
      }
   }

   /**
    * Validate all inputs.
    *
    * @return <code>true</code> if all inputs were valid, otherwise returns
    *         <code>false</code>
    */
   public boolean validateInput()
   {
      // Runs in three stages: format checks on every field; then, only if all of them passed,
      // checks between fields; then, only if those passed too, the spectrometer bounds. Each check
      // calls setSpecialBorder with true when it passes and false when it fails, so a border set
      // by an earlier call clears once the field is fixed. A field can get several calls in one
      // run, and the last one wins.
      boolean validInputs = true;
      // min, max and value should be positive numbers
      // exclude ranges are Strings
      if (UtilsLeo.isPositiveNumber(tf_min.getText().trim()) == false)
      {
         Handler.instance().setSpecialBorder(tf_min, false);
         validInputs = false;
      }
      else
      {
         Handler.instance().setSpecialBorder(tf_min, true);
      }

      if (UtilsLeo.isPositiveNumber(tf_max.getText().trim()) == false)
      {
         Handler.instance().setSpecialBorder(tf_max, false);
         validInputs = false;
      }
      else
      {
         Handler.instance().setSpecialBorder(tf_max, true);
      }

      // In Step mode the field passes if it is an integer string or a positive number; in Pts mode
      // it must be a positive number.
      if (((String)cb_step.getSelectedItem()).equals(STEP_OPTIONS[0]))
      {
         // step value if choosing Step
         if (UtilsLeo.isIntegerString(tf_pts.getText().trim()) == false
               && UtilsLeo.isPositiveNumber(tf_pts.getText().trim()) == false)
         {
            Handler.instance().setSpecialBorder(tf_pts, false);
            validInputs = false;
         }
         else
         {
            Handler.instance().setSpecialBorder(tf_pts, true);
         }
      }
      else
      {
         // points should be a positive number if choosing Pts
         if (UtilsLeo.isPositiveNumber(tf_pts.getText().trim()) == false)
         {
            Handler.instance().setSpecialBorder(tf_pts, false);
            validInputs = false;
         }
         else
         {
            Handler.instance().setSpecialBorder(tf_pts, true);
         }
      }

      if (UtilsLeo.isPositiveNumber(tf_value.getText().trim()) == false)
      {
         Handler.instance().setSpecialBorder(tf_value, false);
         validInputs = false;
      }
      else
      {
         Handler.instance().setSpecialBorder(tf_value, true);
      }

      double[][] ranges;
      String excludeRangeString;
      if (StringUtils
               .isNotBlank(excludeRangeString = tf_excludeRanges.getText().trim()))
      {
         // Text that parseExcludeRanges cannot read comes back as null and fails here; blank text
         // is allowed and means no ranges.
         ranges = MeasHelper.parseExcludeRanges(excludeRangeString);
         if (ranges != null)
         {
            Handler.instance().setSpecialBorder(tf_excludeRanges, true);
         }
         else
         {
            Handler.instance().setSpecialBorder(tf_excludeRanges, false);
            validInputs = false;
         }
      }
      else
      {
         Handler.instance().setSpecialBorder(tf_excludeRanges, true);
      }

      if (validInputs)
      {
         // Min equal to max passes and min greater than max fails; for example, 800 and 400 flags
         // the min field.
         double min = UtilsLeo.stringToDouble(tf_min.getText().trim());
         double max = UtilsLeo.stringToDouble(tf_max.getText().trim());
         if (min > max)
         {
            Handler.instance().setSpecialBorder(tf_min, false);
            validInputs = false;
         }
         else
         {
            Handler.instance().setSpecialBorder(tf_min, true);
         }

         // SelectionHandler keeps the two variable boxes on different entries, so when the fixed
         // variable is not Angle the spectral one is, and min and max then form an angle range
         // where each must not exceed 90. When the fixed variable is Angle, a value of 75 passes
         // and 95 fails.
         if (((String)cb_fixVar.getSelectedItem()).equals(VARIABLES[1]))
         {
            double fixedValue = UtilsLeo.stringToDouble(tf_value.getText().trim());
            // fixed var is angle then it should be smaller than 90
            if (fixedValue > 90)
            {
               Handler.instance().setSpecialBorder(tf_value, false);
               validInputs = false;
            }
            else
            {
               Handler.instance().setSpecialBorder(tf_value, true);
            }
         }
         else
         {
            // spec var is angle then it should be smaller than 90
            if (min > 90)
            {
               Handler.instance().setSpecialBorder(tf_min, false);
               validInputs = false;
            }
            else
            {
               Handler.instance().setSpecialBorder(tf_min, true);
            }

            if (max > 90)
            {
               Handler.instance().setSpecialBorder(tf_max, false);
               validInputs = false;
            }
            else
            {
               Handler.instance().setSpecialBorder(tf_max, true);
            }
         }

         // check exclude ranges range from min to max
         if (StringUtils.isNotBlank(tf_excludeRanges.getText().trim()))
         {
            // Each range must lie inside the spectral range: its low end not below min and its
            // high end not above max. With min 300 and max 800, 303-305,650-660 passes and 250-260
            // fails on its low end. The loop stops at the first range outside.
            ranges =
                  MeasHelper.parseExcludeRanges(tf_excludeRanges.getText()
                           .trim());
            if (ranges != null)
            {
               boolean isInRange = true;
               if (ranges != null && ranges.length > 0)
               {
                  min = UtilsLeo.stringToDouble(tf_min.getText().trim());
                  max = UtilsLeo.stringToDouble(tf_max.getText().trim());
                  for (int i = 0; i < ranges.length; i++)
                  {
                     if (ranges[i][0] < min || ranges[i][1] > max)
                     {
                        isInRange = false;
                        break;
                     }
                  }
               }
               if (isInRange)
               {
                  Handler.instance().setSpecialBorder(tf_excludeRanges, true);
               }
               else
               {
                  Handler.instance().setSpecialBorder(tf_excludeRanges, false);
                  validInputs = false;
               }
            }
            else
            {
               Handler.instance().setSpecialBorder(tf_excludeRanges, false);
               validInputs = false;
            }
         }
         else
         {
            Handler.instance().setSpecialBorder(tf_excludeRanges, true);
         }
      }

      if (validInputs)
      {
         // if the spectrometer range is set up
         if (m_spectrometerRange != null)
         {
            // Runs only when setSpectrometerRange received a non-null array. With a range of 200
            // to 1000, a min of 190 or a max of 1100 is flagged.
            double min = UtilsLeo.stringToDouble(tf_min.getText().trim());
            if (min < m_spectrometerRange[0])
            {
               Handler.instance().setSpecialBorder(tf_min, false);
               validInputs = false;
            }
            else
            {
               Handler.instance().setSpecialBorder(tf_min, true);
            }

            double max = UtilsLeo.stringToDouble(tf_max.getText().trim());
            if (max > m_spectrometerRange[1])
            {
               Handler.instance().setSpecialBorder(tf_max, false);
               validInputs = false;
            }
            else
            {
               Handler.instance().setSpecialBorder(tf_max, true);
            }
         }

      }
      return validInputs;
   }

   /**
    * Private class for action listeners for the combo boxes.
    */
   final class SelectionHandler implements ActionListener
   {
      /**
       * Refers to the enclosing panel, whose combo boxes and fields every branch below reads and
       * changes.
       */
      private SpecDefinitionPanel panel;

      SelectionHandler()
      {
         super();
         panel = SpecDefinitionPanel.this;
      }

      /*
       * (non-Javadoc)
       * @see
       * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
       * )
       */
      @Override
      public final void actionPerformed(final ActionEvent e)
      {
         // The handler is shared by four combo boxes and tells them apart by comparing the event
         // source with each field.
         final Object src = e.getSource();

         if (src instanceof JComboBox)
         {
            if (src == panel.cb_specVar)
            {
               // Both boxes list VARIABLES in the same order, so equal indexes mean the same
               // variable. On a clash the other box flips to the remaining entry (0 becomes 1, 1
               // becomes 0). With spectral Wavelength and fixed Angle, picking Angle as spectral
               // sets the fixed box to Wavelength.
               final int index = panel.cb_specVar.getSelectedIndex();
               if (index == panel.cb_fixVar.getSelectedIndex())
               {
                  // switch the selected items for the variables
                  JComboBox dupCB = panel.cb_fixVar;
                  final int dupIndex = dupCB.getSelectedIndex();
                  // The listener is removed while flipping so that this programmatic change does
                  // not re-enter the handler.
                  dupCB.removeActionListener(panel.actionCB);
                  dupCB.setSelectedIndex((dupIndex == 0) ? 1 : 0);
                  dupCB.addActionListener(panel.actionCB);
               }
            }
            else if (src == panel.cb_fixVar)
            {
               // Mirror of the spectral branch: a clash here flips the spectral box to the other
               // entry.
               final int index = panel.cb_fixVar.getSelectedIndex();
               if (index == panel.cb_specVar.getSelectedIndex())
               {
                  // switch the selected items for the variables
                  JComboBox dupCB = panel.cb_specVar;
                  final int dupIndex = dupCB.getSelectedIndex();
                  dupCB.removeActionListener(panel.actionCB);
                  dupCB.setSelectedIndex((dupIndex == 0) ? 1 : 0);
                  dupCB.addActionListener(panel.actionCB);
               }
            }
            else if (src == panel.cb_Parameter)
            {
               final String selected =
                     (String)panel.cb_Parameter.getSelectedItem();

               // reflectance, transmittance or absorbance selected
               if (selected.equals(ElliDerivConstants.R_LBL) == true
                     || selected.equals(ElliDerivConstants.T_LBL) == true
                     || selected.equals(ElliDerivConstants.A_LBL) == true)
               {
                  // For total reflectance, transmittance or absorbance, the fixed variable is
                  // forced to Angle, the value to 0, and both variable boxes are locked.
                  // setSelectedItem runs with the listener attached, so a spectral box on Angle
                  // flips to Wavelength. The p and s variants of these labels fall to the other
                  // branch.
                  panel.cb_fixVar.setSelectedItem("Angle");
                  panel.cb_fixVar.setEnabled(false);
                  panel.cb_specVar.setEnabled(false);
                  panel.tf_value.setText("0");
               }
               else
               {
                  // Every other parameter unlocks the boxes and resets the value to 70, discarding
                  // any value typed before.
                  panel.cb_fixVar.setEnabled(true);
                  panel.cb_specVar.setEnabled(true);
                  panel.tf_value.setText("70");
                  panel.tf_value.setEditable(true);
               }
            }
            else if (src == panel.cb_step)
            {
               // The step box has already changed when this runs, so convertPointsAndSteps sees
               // the new mode and converts the text of the old one.
               convertPointsAndSteps();
            }
         }
      }
   }

   /**
    * Private panel for the spectrometer pixel count.
    */
   final class PixelCountPanel extends JPanel
   {
      /**
       * The range as parsed from the main panel when the button was pressed; it is not refreshed
       * afterwards.
       */
      private double min_wl;
      private double max_wl;
      private JLabel lbl_numPtsResult;
      /**
       * names stays null when no spectrometers are returned; names[i] is the name of specs[i], so
       * a combo index is also an index into specs.
       */
      private String[] names = null;
      private SpectrometerHdw[] specs = null;
      JComboBox cb_specs;

      PixelCountPanel(double minWl, double maxWl)
      {
         super(true);
         min_wl = minWl;
         max_wl = maxWl;
         buildLayout();
      }

      private void buildLayout()
      {
         this.setBorder(Constants.getBorder(2, ""));
         final GridBagLayout layout = new GridBagLayout();
         this.setLayout(layout);
         // Unlike the outer panel, this layout uses a fresh default constraints object; gridwidth
         // 2 lets the two wavelength labels span both columns.
         GridBagConstraints c = new GridBagConstraints();
         c.insets = new Insets(5, 5, 5, 5);

         // min wavelength
         c.gridx = 0;
         c.gridy = 0;
         c.gridwidth = 2;
         final JLabel lbl_min =
               new JLabel("Min. Wavelength:"
                     + UtilsLeo.trimDoubleToString(min_wl, 2) + " [nm]");
         layout.setConstraints(lbl_min, c);
         this.add(lbl_min);

         // max wavelength
         c.gridy = 1;
         final JLabel lbl_max =
               new JLabel("Max. Wavelength:"
                     + UtilsLeo.trimDoubleToString(max_wl, 2) + " [nm]");
         layout.setConstraints(lbl_max, c);
         this.add(lbl_max);

         // spectrometer combobox
         c.gridy = 2;
         c.gridwidth = 1;
         final JLabel lbl_spectrometer = new JLabel("Spectrometer");
         layout.setConstraints(lbl_spectrometer, c);
         this.add(lbl_spectrometer);

         // Any exception from the manager or while building the rest is logged, and the panel is
         // shown with whatever had been added before it.
         try
         {
            final MesManagerGeneral mgr = MesManagerGeneral.instance();
            specs = mgr.getSpectrometers();
            if (specs != null && specs.length > 0)
            {
               names = new String[specs.length];
               for (int i = 0; i < specs.length; i++)
               {
                  names[i] = specs[i].getName();
               }
            }

            cb_specs =
                  Handler.instance().createComboBox(100, 25, new String[] {
                           "Please select the spectrometer ",
                           "that is used for a specified  wavelength range"});
            cb_specs.setModel(new DefaultComboBoxModel(names));
            c.gridy = 2;
            c.gridx = 1;
            layout.setConstraints(cb_specs, c);
            this.add(cb_specs);

            // pixels result label
            c.gridy = 3;
            c.gridx = 0;
            final JLabel lbl_numPts = new JLabel("Num. pixels in range:");
            layout.setConstraints(lbl_numPts, c);
            this.add(lbl_numPts);

            c.gridy = 3;
            c.gridx = 1;
            // The spaces give the result label some width before a count is written.
            lbl_numPtsResult = new JLabel("                ");
            layout.setConstraints(lbl_numPtsResult, c);
            this.add(lbl_numPtsResult);

            // The count is computed once before the listener is attached, so the panel opens with
            // a result when one can be found; later selections recompute it.
            updatePixelCount();

            cb_specs.addActionListener(new ActionListener()
            {
               private PixelCountPanel panel;

               {
                  panel = PixelCountPanel.this;
               }

               /*
                * (non-Javadoc)
                * @see
                * java.awt.event.ActionListener#actionPerformed(java.awt.event
                * .ActionEvent)
                */
               @Override
               public final void actionPerformed(final ActionEvent e)
               {
                  panel.updatePixelCount();
               }
            });
         }
         catch (Exception e)
         {
            logger.error("Problem determining pixels number", e);
         }
      }

      /**
       * Calculate number of pixels for the connected spectrometers of given
       * wavelength range.
       */
      private void updatePixelCount()
      {
         // With exactly one spectrometer, the count is shown and also copied into the main panel.
         // With several, only the label changes, using the selected one or, with none selected,
         // the first whose wavelengths cover the range. With no spectrometers nothing happens.
         if (names != null && names.length == 1)
         {
            double[] wavelengths = specs[0].getWavelengths();
            // When doubleInRange rejects the range, "Invalid range" is shown and the main panel is
            // left alone.
            if (UtilsLeo.doubleInRange(wavelengths, min_wl, max_wl) == false)
            {
               lbl_numPtsResult.setText("Invalid range");
               return;
            }
            int num =
                  Handler.instance().getNumWavelengthPixels(min_wl, max_wl,
                           wavelengths);
            lbl_numPtsResult.setText(UtilsLeo.trimDoubleToString(num, 0));
            // switch to points and show the pixel count
            SpecDefinitionPanel.this.cb_step.setSelectedIndex(1);
            // The step box was switched first, so its listener has already converted whatever
            // tf_pts held; this line then overwrites that with the pixel count, for example 512
            // points for 512 pixels.
            SpecDefinitionPanel.this.tf_pts.setText(String.valueOf(num));
         }
         else if (names != null && names.length > 1)
         {
            // The combo was filled from names, so its index selects the matching entry in specs.
            int index = cb_specs.getSelectedIndex();
            if (index >= 0)
            {
               double[] wavelengths = specs[index].getWavelengths();
               if (UtilsLeo.doubleInRange(wavelengths, min_wl, max_wl) == false)
               {
                  lbl_numPtsResult.setText("Invalid range");
                  return;
               }
               int num =
                     Handler.instance().getNumWavelengthPixels(min_wl, max_wl,
                              wavelengths);
               lbl_numPtsResult.setText(String.valueOf(num));
            }
            else
            {
               // With no selection, the first spectrometer whose wavelengths cover the range
               // supplies the count; if none does, the label keeps its previous text.
               for (int i = 0; i < names.length; i++)
               {
                  double[] wavelengths = specs[i].getWavelengths();
                  if (UtilsLeo.doubleInRange(wavelengths, min_wl, max_wl) == true)
                  {
                     int num =
                           Handler.instance().getNumWavelengthPixels(min_wl,
                                    max_wl, wavelengths);
                     lbl_numPtsResult.setText(String.valueOf(num));
                     break;
                  }
               }
            }
         }
      }
   }
   /**
    * Validate and convert the points and steps based on user input.
    * 
    * @return <code>true</code> if all inputs are valid to do the coversion,
    *         otherwise returns <code>false</code>
    */
   private boolean convertPointsAndSteps()
   {
      // Called after cb_step has changed, so unit names the new mode while tf_pts still holds a
      // value in the old one. The label follows the mode even when the conversion is skipped.
      String unit = (String)cb_step.getSelectedItem();
      if (unit.equals(STEP_OPTIONS[0]) == true) // step
      {
         lbl_pts.setText("Step");
      }
      else
      // points
      {
         lbl_pts.setText("Pts");
      }
      boolean isValid = true;
      // A blank max, min or step/points field skips the conversion and returns false, leaving
      // tf_pts as it is.
      if (StringUtils.isBlank(tf_max.getText())
            || StringUtils.isBlank(tf_min.getText())
            || StringUtils.isBlank(tf_pts.getText()))
      {
         isValid = false;
      }
      if (isValid)
      {
         if (unit.equals(STEP_OPTIONS[0]) == true) // if select step, from pts
                                                   // to step
         {
            try
            {
               // Points to step: step = (max - min) / (points - 1), trimmed to two decimals; 400
               // to 800 with 5 points gives 400 / 4 = 100.
               double step =
                     (UtilsLeo.stringToDouble(tf_max.getText().trim()) - UtilsLeo
                              .stringToDouble(tf_min.getText().trim()))
                           / (UtilsLeo.stringToDouble(tf_pts.getText().trim()) - 1);
               String stepResult = UtilsLeo.trimDoubleToString(step, 2);
               tf_pts.setText(stepResult);
            }
            catch (Exception e1)
            {
               // Any exception is logged and the method returns false with tf_pts unchanged.
               logger.error("Problem converting from points to steps", e1);
               isValid = false;
            }
         }
         else // from step to pts
         {
            try
            {
               // Step to points: points = (max - min) / step + 1, cut toward zero; 400 to 800 with
               // step 30 gives 13.33 + 1, written as 14. The range is not truncated before
               // dividing, so 400.5 to 800 with step 10 gives 40.95, written as 40.
               double pts =
                     (UtilsLeo.stringToDouble(tf_max.getText().trim()) - UtilsLeo
                              .stringToDouble(tf_min.getText().trim()))
                           / UtilsLeo.stringToDouble(tf_pts.getText().trim()) + 1;
               String ptsResult = String.valueOf((int)pts);
               tf_pts.setText(ptsResult);
            }
            catch (Exception e1)
            {
               logger.error("Problem converting from steps to points ", e1);
               isValid = false;
            }
         }
      }
      return isValid;
   }
}
