package lordano.ui.dialog;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFProperties;

/**
 * Dialog for editing measurement, material and simulation properties
 */

public class PropertiesDialog extends JDialog {
    private PropertiesCntl m_control;

    private Category m_cat = Category.getInstance(
            "lordano.ui.dialog.PropertiesDialog");
    // F i x e d   & &   V a r i a b l e
    private JComboBox cb_fixedValue;
    private JTextField tf_fixedValue;
    private JLabel lbl_fixedUnit;
    private JLabel lbl_fixedValue;
    private JComboBox cb_specVar;
    private JTextField tf_minValue;
    private JTextField tf_maxValue;
    private JLabel lbl_varUnit;
    private JLabel lbl_minValue;
    private JLabel lbl_maxValue;
    private JTextField tf_numPoints;
    private JLabel lbl_numPts;
    // M   E   A   S  E  R  R  O  R
    private JComboBox cp_paramType;
    private JTextField tf_error;
    private JLabel lbl_error;
    // L  I  S  T  S
    private JButton btn_addSpec;
    private JList lst_specs;
    private JList lst_templates;
    private JButton btn_mesTemplateSave;
    private JPopupMenu pm_template;
    //  M  A  T  L  I  S  T
    private JButton btn_matTemplateSave;
    private JList lst_matTemplates;
    private JList lst_wInTemplate;
    private JRadioButton rb_fixedWl;
    private JRadioButton rb_wlRange;
    private JList lst_wlSelected;
    private JTextField tf_wlRange_min;
    private JTextField tf_wlRange_max;
    private JTextField tf_wlRange_step;
    private JCheckBox chb_allWavelengths;
    private JButton btn_matTemplateUpdate;
    // s i m u l a t i o n
    private JComboBox cb_simFixedParam;
    private JTextField tf_simFixedAoiWl;
    private JList lst_simParamSelList;
    private JTextField tf_simResWl;
    private JTextField tf_simResAoi;
    private JTextField tf_simAoiMin;
    private JTextField tf_simAoiMax;
    private JTextField tf_simAoiStep;
    private JLabel lbl_simAoiMin;
    private JLabel lbl_simAoiMax;
    private JLabel lbl_simAoiStep;
    private JTextField tf_simWlMin;
    private JLabel lbl_simWlMin;
    private JTextField tf_simWlMax;
    private JTextField tf_simWlStep;
    private JLabel lbl_simWlMax;
    private JLabel lbl_simWlStep;
    private JCheckBox chb_simWl;

    /**
     *************** S  I   M   U  L  A   T   I  O  N *******************
     */

    private void loadSimulationSettings(Element simel) {
        TFProperties props = m_control.getProperties();
        int t_index;
        try {
            // Property 50 holds the fixed-parameter index as text. If it is missing or not a
            // number, index 1 is used.
            String t_val = props.getNestedProperty(50, simel, false).getValue();
            t_index = Integer.parseInt(t_val);
        } catch (Exception e) { // if the value can not be read - use the default index
            t_index = 1;
        }
         cb_simFixedParam.setSelectedIndex(t_index);
        /** Simulation: fixed Fixed value */
        tf_simFixedAoiWl.setText(props.getNestedProperty(51, simel, false).
                                 getValue());
        /** Simulation:  list of selected parameters */
        String[] t_sel = props.getNestedProperty(61, simel, false).getValues();
        LordanoListModel m_sim = (LordanoListModel) lst_simParamSelList.getModel();
        m_sim.addFreshArray(t_sel);
        //--------- res settings ------------------------
        tf_simResWl.setText(props.getNestedProperty(52, simel, false).getValue());
        tf_simResAoi.setText(props.getNestedProperty(53, simel, false).getValue());
        //---------------AOI Min/max --------------------
        tf_simAoiMin.setText(props.getNestedProperty(58, simel, false).getValue());
        tf_simAoiMax.setText(props.getNestedProperty(59, simel, false).getValue());
        tf_simAoiStep.setText(props.getNestedProperty(60, simel, false).getValue());
        //---------------Wavelength Min/max --------------
        tf_simWlMin.setText(props.getNestedProperty(54, simel, false).getValue());
        tf_simWlMax.setText(props.getNestedProperty(55, simel, false).getValue());
        tf_simWlStep.setText(props.getNestedProperty(56, simel, false).getValue());
        String t = props.getNestedProperty(57, simel, false).getValue();
        // The box is only ever checked here, never cleared. A checked state from an earlier load
        // stays when the stored value is not "true".
        if (t.equals("true")) chb_simWl.setSelected(true);
    }

    /**
     * This method is used to validate simulation inputs
     * @param index - input comboBox index  index i.e. angle or wavelength parameter
     * @return boolean
     */
    private boolean validateSimulationInput(int index) {
        boolean result = true;
        String t_msg[] = new String[2];
        boolean error = false;
        switch (index) {
        case 0:
            /** A  N  G  L  E */
            if (tf_simAoiMin.getText().equals("")) {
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
                t_msg[0] = "AOI field contains INVALID number";
                t_msg[1] = "Please correct the problem and try again";
                Handler.instance().popMessage(t_msg, "Invalid data",
                                              "error");
                result = false;
            }
            break;
            /** W  A   V  E  L  E  N  G  T   H */
        case 1:
            // When the all-wavelengths box is checked, min and max are neither required nor
            // parsed. The step must still be filled in.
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
        String t_templateName = (String) lst_matTemplates.getSelectedValue();
        m_cat.debug("Record selected: " + t_templateName);
        /** in case material template is not found */
        Element matel = m_control.getElement("material_templates:",
                                             "template",
                                             "name", t_templateName);
        // Unknown template name: the lists and range fields are cleared, and updating stays
        // enabled.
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
        String[] t_w = props.getNestedProperty(101,
                                               matel,
                                               false).getValues();
        // A first value of "0" marks a template with no fixed list of wavelengths. Its min, max
        // and step children are read instead.
        if (!t_w[0].equals("0")) { // yep, list is present
            /** add to temporary wavelength list */
            ((LordanoListModel) lst_wInTemplate.getModel()).addFreshArray(t_w);
            /** add to selected list */
            ((LordanoListModel) lst_wlSelected.getModel()).addFreshArray(t_w);
            /** select fixed option and clear range fields */
            rb_fixedWl.setSelected(true);
            tf_wlRange_min.setText("");
            tf_wlRange_max.setText("");
            tf_wlRange_step.setText("");
        }
        /** range is present */
        else {
            // In range mode all three children must be present. getChild returns null when a child
            // is absent, which would fail at getText below.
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
            // A step of "0" means every wavelength in the range. The step field is left empty and
            // the all-wavelengths box is checked.
            if (step.getTextTrim().equals("0")) {
                tf_wlRange_step.setText("");
                chb_allWavelengths.setSelected(true);
            }
            else {
                tf_wlRange_step.setText(step.getText());
                chb_allWavelengths.setSelected(false);
            }
        }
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
        if (event.getModifiers() == MouseEvent.BUTTON3_MASK) {
            m_cat.info("Right button clicked");
            pm_template.show(lst_templates, event.getX(), event.getY());
            // A right click only opens the popup. The spectrum list and fields are left as they
            // were.
            return;
        }
        /** get template selected  title */
        String t_segment = (String) lst_templates.getSelectedValue();
        m_cat.debug("Record selected: " + t_segment);
        TFProperties props = m_control.getProperties();
        java.util.List t_nl = null;
        Element temel = null;
        // A cached copy, if present, holds edits that were not saved. It is used in place of the
        // temporary document, so the spectrum list shows them.
        HashMap table = m_control.getLocalCache(10);
        temel = (Element) table.get(t_segment);
        // Not cached, so the names are read from the measurement templates in the temporary
        // document.
        if (temel == null)
            /** ok, get spectrums list */
            t_nl = props.getNamedChildContentList("measurement_templates:",
                    "template",
                    "name", t_segment, "spectrum:name");
        else
            t_nl = props.getChildrenContentList(temel, "spectrum",
                                                "name");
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
        if (temel != null)
            /** first remove it from local cache */
            in_cache = props.removeNamedElement(temel,
                                                "spectrum",
                                                "name",
                                                t_specr);
        /** ok now remove it from temporary document */
        result = props.removeMesSpec(t_segment, t_specr);
        String[] msg = new String[3];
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
    private void addSpectrumToTemplate() {
        if (!validateSpecVarInput()) return;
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
        // Clearing the key set empties the control's spec-var map in place. The next spectrum then
        // starts with no carried-over parameters, so this must run after the loop above.
        t_s.clear();
        /** now add what is left in fields */
        Element subel = new Element("parameter");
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
        String t_Key = (String) dlg.lst_templates.getSelectedValue();
        Element t_el = (Element) hm.get(t_Key);
        // No cached copy yet. If the template is missing from the temporary document too, the new
        // spectrum goes nowhere, but its title is still listed below.
        if (t_el == null) {
            /** if no segment, then the hard way */
            /** find element in the temporary document */
            Element mes = props.getMesTemplate(t_Key);
            if (mes != null) {
                /** cache a copy of the template */
                hm.put(t_Key, (Element) mes.clone());
                /** ok, add new element to the root */
                t_el = (Element) hm.get(t_Key);
                // The builder element is cloned before it is added. An element can only have one
                // parent, and the builder is cleared below.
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
            m_list.addElement(t_title);
            /** point to the last element */
            dlg.lst_specs.setSelectedIndex(m_list.size() - 1);
        }
        /** disable add button, clean the builder and activate save button */
        dlg.btn_addSpec.setEnabled(false);
        // The builder is cleared only after its element has been cloned into the cache.
        dlg.m_control.deleteElement();
        btn_mesTemplateSave.setEnabled(true);
    }

    /** This method is used to validate spectral variable input */
    private boolean validateSpecVarInput() {
        String[] msg = new String[2];
        // ---------- test inputs for non-emptiness
        boolean r = false;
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
        dlg.lbl_fixedValue.setForeground(Constants.label_color);
        dlg.lbl_minValue.setForeground(Constants.label_color);
        dlg.lbl_maxValue.setForeground(Constants.label_color);
        dlg.lbl_maxValue.setForeground(Constants.label_color);
        dlg.lbl_numPts.setForeground(Constants.label_color);
        dlg.lbl_error.setForeground(Constants.label_color);
        //--------- check if all measurement error are numbers
        HashMap t_map = m_control.getSpecVar();
        if (!t_map.isEmpty()) {
            Iterator list = t_map.values().iterator();
            String t_param = null;
            // Every stored error is parsed. The message names the last value that fails.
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
        String s_meas_param = (String) cp_paramType.getSelectedItem();
        boolean normal_set = false;
        // Normal reflectance or transmission, whether stored or chosen now, needs AOI as the fixed
        // variable, with a value of exactly the text "0". Text such as "0.0" is rejected.
        if (t_map.containsKey("Normal Reflectance")
            || t_map.containsKey("Normal Transmission") ||
            s_meas_param.equals("Normal Reflectance") ||
            s_meas_param.equals("Normal Transmission")) {
            normal_set = true;
        }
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
        // Compares combo positions, so both combo boxes must list the same variables in the same
        // order.
        if (cb_fixedValue.getSelectedIndex() == cb_specVar.getSelectedIndex()) {
            msg[0] = "Fixed and Spectral cannot be the same";
            r = true;
        }
        // When several of these rules fail, the message shows only the last one.
        if (r) {
            msg[1] = "Please Correct the Problem";
            Handler.instance().popMessage(msg,
                                          "Invalid parameter",
                                          "error");
            return false;
        }
        // check that all inputs are valid numbers
        String valueStr = null;
        // valueStr is set before each parse, so the message names the field that failed. The "NaN"
        // text parses without error, so it is rejected here by hand. The point count is parsed as
        // a double, so "2.5" passes.
        try {
            String test = valueStr = tf_fixedValue.getText();
            Double value = Double.valueOf(test);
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
}
