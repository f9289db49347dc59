package lordano.ui.dialog;
import java.awt.event.ActionEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.ExcpConfigIOError;
import lordano.utils.config.TFProperties;

/**
 * Dialog used to edit the measurement and simulation templates of the
 * configuration.
 */
@SuppressWarnings("serial")
public class PropertiesDialog extends JDialog {
  private PropertiesCntl m_control;

  /** Logger */
  private Category m_cat = Category.getInstance("lordano.ui.dialog.PropertiesDialog");

  /** ComboBoxes */
  private JComboBox cb_fixedValue, cb_specVar;
  
  private JTextField tf_fixedValue;
  private JLabel lbl_fixedUnit;
  private JTextField tf_minValue, tf_maxValue;
  private JLabel lbl_varUnit;
  private JTextField tf_numPoints;

  /** ComboBoxes */
  private JComboBox cp_paramType;
  
  /** Parameter error TextField */
  private JTextField tf_error;
  private JLabel lbl_parUnit;
  
  
  /** Spectrum Buttons */
  private JButton btn_addSpec, btn_updateSpec, btn_removeSpec;
  private JTextField tf_templateName;
  private JList lst_specs, lst_templates;
  private JButton btn_mesTemplateSave;
  private JMenuItem mi_template;

  private JTextField tf_specCreate;
  private JTextField tf_wlAdd;
  private JButton btn_addWl, btn_removeWl, btn_addSelectedWl, btn_removeSelectedWl;
  private JButton btn_simParamAdd, btn_simParamRemove, btn_simTemSave;
  private JList lst_simTemList;
  private JLabel lbl_simTemSelect;
 
  private ParamTypeListener cp_paramTypeListener;

  /**
   * Listener on the parameter type combo box.
   */
  final class ParamTypeListener implements ItemListener {
    private PropertiesDialog owner;

    /**
     * The enclosing dialog is captured once, so the static handler receives the dialog that
     * registered this listener.
     */
    ParamTypeListener() {
      owner = PropertiesDialog.this;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
      PropertiesDialog.paramTypeChanged(owner, e);
    }
  }

  
  /**
   * Adds or removes the listener on the parameter type combo box.
   * 
   * @param w
   */
  private void setParamTypeListening(boolean w) {
    if (w) {
      cp_paramTypeListener = new ParamTypeListener();
      cp_paramType.addItemListener(cp_paramTypeListener);
    } else {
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
    // Loads a fixed user profile before the look and the logging are set up, so the dialog can be
    // run alone.
    ConfigurationManager.instance().loadUserProfile("Admin_hw");
    Handler.instance().setLookFeel();
    Handler.instance().configureLog();
    JFrame frame = new JFrame();
      PropertiesDialog dialog = new PropertiesDialog(frame, true);
    dialog.show();
  }

  static void closeDialog(PropertiesDialog dialog, WindowEvent event) {
    dialog.setVisible(false);
    dialog.dispose();
  }

  /** Shows the spectrum selected in the spectra list. */
  static void specsListClicked(PropertiesDialog dialog, MouseEvent event) {
    String specName = (String) dialog.lst_specs.getSelectedValue();
    dialog.m_cat.debug("Record selected: " + specName);
    TFProperties properties = dialog.m_control.getProperties();
    // Measurement templates are looked up by name in local cache 10, and a cached copy holds
    // unsaved edits, so it takes precedence.
    Object cached = dialog.m_control.getLocalCache(10).get((String) dialog.lst_templates.getSelectedValue());
    Element spectrum;
    // a template held in the local cache takes precedence over the saved one
    if (cached != null) {
      spectrum = properties.getNamedElement((Element) cached, "spectrum", "name", specName);
    } else {
      spectrum = properties.getMesSpec((String) dialog.lst_templates.getSelectedValue(), specName);
    }
    if (spectrum == null) {
      dialog.m_cat.debug("Spectrum " + specName + " is not found");
      return;
    }
    dialog.tf_fixedValue.setText(spectrum.getChildText("fixed_var_value"));
    dialog.lbl_fixedUnit.setText(spectrum.getChildText("fixed_var_unit"));
    dialog.cb_fixedValue.setSelectedItem(spectrum.getChildText("fixed_var_type"));
    dialog.cb_fixedValue.setEnabled(false);
    dialog.cb_specVar.setSelectedItem(spectrum.getChildText("var_type"));
    dialog.cb_specVar.setEnabled(false);
    dialog.tf_minValue.setText(spectrum.getChildText("var_range_min"));
    dialog.tf_maxValue.setText(spectrum.getChildText("var_range_max"));
    dialog.tf_numPoints.setText(spectrum.getChildText("var_num_pts"));
    dialog.lbl_varUnit.setText(spectrum.getChildText("var_unit"));
    // The listener is detached while the combo is refilled, so removeAllItems and addItem do not
    // reach paramTypeChanged and ask the user to save values of the previous spectrum.
    dialog.setParamTypeListening(false);
    dialog.cp_paramType.removeAllItems();
    String[] names = properties.getNestedProperty(70, spectrum, false).getValues();
    String[] units = properties.getNestedProperty(71, spectrum, false).getValues();
    String[] errors = properties.getNestedProperty(72, spectrum, false).getValues();
    for (int i = 0; i < names.length; i++) {
      dialog.cp_paramType.addItem(names[i]);
    }
    // Every call with true registers a new listener without removing the old one, so it must
    // follow a call with false, as here, or each change is handled twice.
    dialog.setParamTypeListening(true);
    // Unit and error of the first parameter are shown, so the spectrum must hold at least one
    // parameter with matching unit and error entries.
    dialog.lbl_parUnit.setText(units[0]);
    dialog.tf_error.setText(errors[0]);
    // The first added item is already selected, so this selects nothing new and fires no event to
    // the listener that was just attached.
    dialog.cp_paramType.setSelectedIndex(0);
    dialog.btn_updateSpec.setEnabled(true);
    dialog.btn_removeSpec.setEnabled(true);
    dialog.btn_addSpec.setEnabled(false);
  }

  static void templatesListClicked(PropertiesDialog dialog, MouseEvent event) {
    dialog.showSelectedTemplate();
  }

  static void wlAddTextChanged(PropertiesDialog dialog, InputMethodEvent event) {
    // Typing through an input method enables adding; an empty field is handled by the caret
    // listener.
    if (!dialog.btn_addWl.isEnabled()) {
      dialog.btn_addWl.setEnabled(true);
    }
  }

  static void wlAddCaretUpdate(PropertiesDialog dialog, CaretEvent event) {
    // An empty field disables adding, so no blank wavelength can be added.
    if (dialog.tf_wlAdd.getText().equals("")) {
      dialog.btn_addWl.setEnabled(false);
      return;
    }
    dialog.btn_addWl.setEnabled(true);
  }

  static void wavelengthListClicked(PropertiesDialog dialog, MouseEvent event) {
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
    dialog.lbl_simTemSelect.setText(templateName);
    dialog.btn_simTemSave.setEnabled(true);
    TFProperties properties = dialog.m_control.getProperties();
    int selectedIndex = dialog.lst_simTemList.getSelectedIndex();
    List templates = properties.getContentElement("simulation_templates:").getChildren("template");
    // Saved templates come first in the list and cached ones after them. With 3 saved templates,
    // indices 0 to 2 are read from the configuration and index 3 or more from the cache.
    if (!templates.isEmpty() && templates.size() >= selectedIndex + 1) {
      Element template = properties.getNamedElement("simulation_templates:", "template", "name", templateName);
      if (template != null) {
        dialog.showSimulationTemplate(template);
      }
      return;
    }
    HashMap localCache = dialog.m_control.getLocalCache(50);
    Element cached = (Element) localCache.get(templateName);
    // A template missing from both configuration and cache was never saved, so the user is asked
    // to enter it again.
    if (cached == null) {
      String[] message = {"Template " + templateName + " is NOT found",
          "In the local Cache- the data was NOT saved",
          "Please re-enter the data and SAVE template"};
      Handler.instance().popMessage(message, "Data is NOT Available", "error");
      return;
    }
    dialog.showSimulationTemplate(cached);
  }

  static void paramTypeChanged(PropertiesDialog owner, ItemEvent e) {
      // On DESELECTED the item is the one being left, so a non-empty error is offered for saving
      // under that old name before the new selection is shown.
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
          return;
        }
      }
      if (e.getStateChange() == ItemEvent.SELECTED) {
        owner.lbl_parUnit.setText(ElliDerivConstants.getMatchingUnit((String)owner.cp_paramType.getSelectedItem()));
          owner.m_cat.debug("Following Item is selected= " + (String) e.getItem());
      }
  }

  static void removeTemplate(PropertiesDialog dialog, ActionEvent event) {
    String templateName = (String) dialog.lst_templates.getSelectedValue();
    dialog.m_cat.info("Record selected: " + templateName);
    TFProperties properties = dialog.m_control.getProperties();
    HashMap localCache = dialog.m_control.getLocalCache(10);
    // A template that is cached is only dropped from the cache, and the configuration is changed
    // only when no cached copy exists.
    if (localCache.get(templateName) != null) {
      localCache.remove(templateName);
    } else {
      properties.removeMesTemplate(templateName);
      dialog.m_cat.info("Measurement templete: " + templateName + " is removed");
    }
    ((LordanoListModel) dialog.lst_specs.getModel()).removeAllElements();
    ((LordanoListModel) dialog.lst_templates.getModel()).removeElement(templateName);
    dialog.clearSpectrumFields();
    dialog.setTemplateEditing(false);
    // The template menu item is hidden because no template remains selected.
    dialog.mi_template.hide();
  }

  static void saveAll(PropertiesDialog dialog, ActionEvent event) {
    try {
      // The whole configuration, including everything added from the caches, is written to the
      // file.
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
    if (selection == JOptionPane.YES_OPTION) {
      // The order matters: pending elements are deleted and all caches cleared before the
      // configuration is reloaded, and only then is the dialog rebuilt from the reloaded data.
      dialog.m_control.deleteElement();
      dialog.m_control.cleanAllCache();
      dialog.m_control.reloadProp();
      dialog.reinitialize();
    }
  }

  static void closeButtonPressed(PropertiesDialog dialog, ActionEvent event) {
    dialog.setVisible(false);
    dialog.dispose();
  }

  static void fixedValueSelected(PropertiesDialog dialog, ActionEvent event) {
    // The combo fires with no selection while it is being cleared, and then no unit can be looked
    // up.
    if (dialog.cb_fixedValue.getSelectedItem() != null) {
      // The unit is the second entry of the Label field of the selected type.
      String unit = UtilsLeo.getArrayField((String) dialog.cb_fixedValue.getSelectedItem(), "Label")[1];
      dialog.lbl_fixedUnit.setText(unit);
    }
  }

  static void resetSpectrumPressed(PropertiesDialog dialog, ActionEvent event) {
    dialog.resetSpectrumEntry();
  }

  static void updateSpectrum(PropertiesDialog dialog, ActionEvent event) {
    // The spectrum element is created again under the selected name before the form is stored, so
    // the update replaces its contents.
    dialog.m_control.createElement("spectrum", "name", (String) dialog.lst_specs.getSelectedValue());
    dialog.storeSpectrum();
    dialog.resetSpectrumEntry();
    dialog.btn_updateSpec.setEnabled(false);
  }

  static void addSpectrum(PropertiesDialog dialog, ActionEvent event) {
    // The template view is refreshed and saving enabled only when the spectrum was stored.
    if (dialog.storeSpectrum()) {
      dialog.templatesClicked(null);
      dialog.btn_mesTemplateSave.setEnabled(true);
    }
  }

  /** Creates a new spectrum in the selected template, copied to the local cache. */
  static void createSpectrum(PropertiesDialog dialog, ActionEvent event) {
    String specName = dialog.tf_specCreate.getText();
    String templateName = (String) dialog.lst_templates.getSelectedValue();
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
    Object template = localCache.get(templateName);
    if (template == null) {
      // The saved template is cloned into the cache, so edits stay out of the configuration until
      // storeTemplateCache adds the cache to the document.
      localCache.put(templateName, properties.getMesTemplate(templateName).clone());
      template = localCache.get(templateName);
    }
    Element existing = properties.getNamedElement((Element) template, "spectrum", "name", specName);
    if (existing != null) {
      String[] question = {"Spectrum named " + specName + " already exists ",
          "in the template: " + templateName,
          "Do you want to remove and add the new spectrum instead?"};
      int selection = Handler.instance().popConfirmDialog(question, "Spectrum already exist", "YES_NO", JOptionPane.WARNING_MESSAGE);
      // When the user declines, the existing spectrum stays and createElement below still runs
      // under the same name.
      if (selection == JOptionPane.YES_OPTION) {
        ((Element) template).removeContent(existing);
      }
    }
    dialog.m_control.createElement("spectrum", "name", specName);
    dialog.setSpectrumEditing(true);
    dialog.btn_addSpec.setEnabled(true);
    dialog.btn_updateSpec.setEnabled(false);
    dialog.btn_removeSpec.setEnabled(false);
    // The selection is cleared so that the form refers to the new spectrum and not a listed one.
    dialog.lst_specs.clearSelection();
    dialog.resetSpectrumForm();
    dialog.clearSpectrumFields();
    // The parameter errors collected for the previous spectrum are cleared so they are not stored
    // with the new one.
    dialog.m_control.getSpecVar().clear();
  }

  static void specVarSelected(PropertiesDialog dialog, ActionEvent event) {
    // The same null check as for the fixed value, since a cleared combo has no selection.
    if (dialog.cb_specVar.getSelectedItem() != null) {
      String unit = UtilsLeo.getArrayField((String) dialog.cb_specVar.getSelectedItem(), "Label")[1];
      dialog.lbl_varUnit.setText(unit);
    }
  }

  /** Shows unit and error of the selected parameter of the selected spectrum. */
  static void paramTypeSelected(PropertiesDialog dialog, ActionEvent event) {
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
        List parameters = spectrum.getChildren("parameter");
        int size = parameters.size();
        for (int i = 0; i < size; i++) {
          Element parameter = (Element) parameters.get(i);
          // Each parameter overwrites the unit label, so the last parameter in the spectrum
          // decides the unit shown. Without a stored unit, the unit is derived from the selected
          // type.
          if (parameter.getChildText("unit") != null && !parameter.getChildText("unit").equals("")) {
            dialog.lbl_parUnit.setText(parameter.getChildText("unit"));
          } else {
            dialog.lbl_parUnit.setText(ElliDerivConstants.getMatchingUnit((String) dialog.cp_paramType.getSelectedItem()));
          }
          // Only the parameter whose name equals the selected type sets the error field, and the
          // field keeps its old text if none matches.
          if (dialog.cp_paramType.getSelectedItem() != null
              && ((String) dialog.cp_paramType.getSelectedItem()).equals(parameter.getChildText("name"))) {
            dialog.tf_error.setText(parameter.getChildText("error"));
          }
        }
      }
    }
  }

  static void storeTemplateCache(PropertiesDialog dialog, ActionEvent event) {
    dialog.m_control.addCacheToDoc(10);
  }

  static void discardTemplateChanges(PropertiesDialog dialog, ActionEvent event) {
    String[] question = {"All changes that were NOT saved will be discarded",
        "Do you want to proceed? "};
    int selection = Handler.instance().popConfirmDialog(question, "Warning Discarding Changes", "YES_NO", JOptionPane.WARNING_MESSAGE);
    if (selection == JOptionPane.YES_OPTION) {
      // Only measurement cache 10 is cleared; the simulation cache is left as it is.
      dialog.m_control.cleanLocalCache(10);
      dialog.clearSpectrumFields();
      dialog.tf_templateName.setText("");
      dialog.tf_specCreate.setText("");
      ((LordanoListModel) dialog.lst_specs.getModel()).clear();
      dialog.refreshTemplateList();
    }
  }
}
