package lordano.ui.dialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Store.DbManager;
import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFProperties;

/**
 * Swing dialog whose static handlers edit measurement templates, material wavelength templates and
 * data sources, each taking the dialog and working on its fields and its PropertiesCntl.
 */
public class PropertiesDialog extends JDialog {
	private PropertiesCntl m_control;
	private Category m_cat = Category.getInstance("lordano.ui.dialog.PropertiesDialog");
	private JTextField tf_templateName;
	private JList lst_templates;
	private JButton btn_matTemplateSave;
	private JList lst_matTemplates;
	private JList lst_wInTemplate;
	private JTextField tf_wlTemplateName;
	private JRadioButton rb_fixedWl;
	private JTextField tf_wlAdd;
	private JList lst_wlAvailable;
	private JButton btn_addWl;
	private JButton btn_removeWl;
	private JList lst_wlSelected;
	private JButton btn_addSelectedWl;
	private JButton btn_removeSelectedWl;
	private JTextField tf_wlRange_min;
	private JTextField tf_wlRange_max;
	private JTextField tf_wlRange_step;
	private JCheckBox chb_allWavelengths;
	private JButton btn_matTemplateUpdate;
	private JRadioButton rb_substrate;
	private JRadioButton rb_filmstack;
	private JTextField tf_preload;
	private JRadioButton rb_matRepository;
	private JRadioButton rb_matDB;
	private JTextField tf_matSource;
	private JRadioButton rb_flmRepository;
	private JTextField tf_flmSource;
	private JTextField tf_mesSource;

	/**
	 * Adds a named, empty measurement template to local cache 10 and to the template list; it is
	 * written into the configuration only when the cache is saved elsewhere.
	 */
	static void createMeasurementTemplate(PropertiesDialog dialog, ActionEvent event) {
		String[] msg = null;
		String text = dialog.tf_templateName.getText();
		TFProperties properties = dialog.m_control.getProperties();
		// An empty name stops here, before any cache or configuration lookup.
		if (text.equals("")) {
			String[] noName = new String[2];
			noName[0] = "Cannot Create Template Without Name";
			noName[1] = "Please Input  Template Name";
			Handler.instance().popMessage(noName, "No Name Specified", "error");
			return;
		}
		HashMap localCache = dialog.m_control.getLocalCache(10);
		Object cached = localCache.get(text);
		if (cached != null) {
			msg = new String[2];
			msg[0] = "Template named " + text + " already exist in local cache";
			msg[1] = "Do you want to substitute it with the new template";
			// Any answer other than 0 (YES) leaves both the cache and the list untouched.
			if (Handler.instance().popConfirmDialog(msg, "Template already in cache", "YES_NO", 2) != 0) {
				return;
			}
			// The remove call is given the cached value, not the name, so the entry under this
			// name is still there until the put below replaces it.
			localCache.remove(cached);
		}
		if (properties.getMesTemplate(text) != null) {
			msg = new String[2];
			msg[0] = "Template named " + text + " already exist in configuration document";
			msg[1] = "Do you want to substitute it with the new template";
			if (Handler.instance().popConfirmDialog(msg, "Template already exist", "YES_NO", 2) != 0) {
				return;
			}
			// The configured copy is dropped at once, while the new template so far exists only in
			// the cache.
			properties.removeNamedElement("measurement_templates:", "template", "name", text);
		}
		localCache.put(text,
				new Element("template").addContent(new Element("name").addContent(dialog.tf_templateName.getText())));
		((LordanoListModel) dialog.lst_templates.getModel()).addElement(dialog.tf_templateName.getText());
	}

	/**
	 * Copies material template cache 20 into the configuration document and disables Save until
	 * the next update enables it again.
	 */
	static void saveMaterialTemplates(PropertiesDialog dialog, ActionEvent event) {
		dialog.m_control.addCacheToDoc(20);
		dialog.btn_matTemplateSave.setEnabled(false);
	}

	/**
	 * Clears only the material template cache (20); templates already saved into the configuration
	 * stay.
	 */
	static void discardMaterialTemplateCache(PropertiesDialog dialog, ActionEvent event) {
		String[] msg = new String[4];
		msg[0] = "All material templates  in the cache will be discarded";
		msg[1] = "Templates that are already Saved are not affected";
		msg[2] = "(To discard saved Templates use CancelAll button";
		msg[3] = "Do you want to proceed? ";
		if (Handler.instance().popConfirmDialog(msg, "Warning Discarding Changes", "YES_NO", 2) == 0) {
			dialog.m_control.cleanLocalCache(20);
		}
	}

	/**
	 * Creates a new material template element under the typed name, adds it to the list and
	 * selects it so the panel shows it.
	 */
	static void createMaterialTemplate(PropertiesDialog dialog, ActionEvent event) {
		if (dialog.tf_wlTemplateName.getText().equals("")) {
			String[] msg = new String[2];
			msg[0] = "Cannot Create Material Template Without Name";
			msg[1] = "Please Input  Template Name";
			Handler.instance().popMessage(msg, "No Name Specified", "error");
			return;
		}
		// The name is checked against the saved material templates only, not against cache 20.
		if (dialog.m_control.getElement("material_templates:", "template", "name", dialog.tf_wlTemplateName.getText())
				!= null) {
			String[] msg = new String[2];
			msg[0] = "Material template: " + dialog.tf_wlTemplateName.getText() + " already exists";
			msg[1] = "Please select another name";
			Handler.instance().popMessage(msg, "Name Duplication", "error");
			return;
		}
		dialog.m_control.createElement("template", "name", dialog.tf_wlTemplateName.getText());
		dialog.m_cat.debug("Created Element: "
				+ new XMLOutputter().outputString(dialog.m_control.getBuilder().getElement()));
		LordanoListModel model = (LordanoListModel) dialog.lst_matTemplates.getModel();
		model.addElement(dialog.tf_wlTemplateName.getText());
		dialog.lst_matTemplates.setSelectedIndex(model.size() - 1);
		dialog.updateMaterialTemplatePanel();
	}

	/**
	 * Fills the current template element with either fixed wavelengths or a min/max/step range,
	 * caches a clone in cache 20, and refreshes the wavelength lists.
	 */
	static void updateMaterialTemplate(PropertiesDialog dialog, ActionEvent event) {
		TFProperties properties = dialog.m_control.getProperties();
		Element element;
		try {
			// When the builder holds no element or throws, a new template named after the selected
			// list entry is made instead.
			element = dialog.m_control.getBuilder().getElement();
		} catch (Exception e) {
			element = dialog.m_control.createElement("template", "name",
					(String) dialog.lst_matTemplates.getSelectedValue());
		}
		if (element == null) {
			element = dialog.m_control.createElement("template", "name",
					(String) dialog.lst_matTemplates.getSelectedValue());
		}
		// Fixed mode writes one "wavelength" child for each entry in the selected list; range mode
		// writes min, max and step.
		if (dialog.rb_fixedWl.isSelected()) {
			LordanoListModel selected = (LordanoListModel) dialog.lst_wlSelected.getModel();
			int size = selected.size();
			element.addContent(new Element("type").addContent("Fixed"));
			for (int i = 0; i < size; i++) {
				element.addContent(new Element("wavelength").addContent((String) selected.get(i)));
			}
		} else {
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
		HashMap localCache = dialog.m_control.getLocalCache(20);
		String templateName = element.getChildText("name");
		// The clone is cached because the builder element is deleted further down.
		localCache.put(templateName, (Element) element.clone());
		// add newly entered wavelengths to the configured available ones
		String[] knownWavelengths = properties.getProperty(102, false).getValues();
		Element contentElement = properties.getContentElement("material_templates:available_wavelengths");
		LordanoListModel available = (LordanoListModel) dialog.lst_wlAvailable.getModel();
		for (int i = 0; i < available.size(); i++) {
			if (!UtilsLeo.matchString(knownWavelengths, (String) available.get(i))) {
				contentElement.addContent(new Element("wavelength").addContent((String) available.get(i)));
			}
		}
		String[] templateWavelengths = properties.getNestedProperty(101, element, false).getValues();
		LordanoListModel inTemplate = (LordanoListModel) dialog.lst_wInTemplate.getModel();
		inTemplate.clear();
		// A first value of "0" means a range template, shown as one "min,max,step" entry, for
		// example "400,800,10".
		if (!templateWavelengths[0].equals("0")) {
			inTemplate.addFreshArray(templateWavelengths);
		} else {
			inTemplate.addElement(element.getChildText("min_wavelength") + "," + element.getChildText("max_wavelength")
					+ "," + element.getChildText("step"));
		}
		// Must come after every read of the element above, since it discards the builder copy.
		dialog.m_control.deleteElement();
		dialog.btn_matTemplateUpdate.setEnabled(false);
		String[] msg = new String[2];
		msg[0] = "Template " + templateName + " is added to Cache";
		msg[1] = "Please use Save button to update Configuration";
		Handler.instance().popFadeWindow(msg);
		dialog.btn_matTemplateSave.setEnabled(true);
	}

	/**
	 * Switching to fixed mode clears and locks the range fields and unlocks the selection list.
	 */
	static void selectFixedWavelengths(PropertiesDialog dialog, ActionEvent event) {
		dialog.tf_wlRange_min.setText("");
		dialog.tf_wlRange_max.setText("");
		dialog.tf_wlRange_step.setText("");
		dialog.lst_wlSelected.setEnabled(true);
		dialog.tf_wlRange_min.setEnabled(false);
		dialog.tf_wlRange_max.setEnabled(false);
		dialog.tf_wlRange_step.setEnabled(false);
	}

	/**
	 * Switching to range mode empties the chosen wavelengths so they are not written with a range.
	 */
	static void selectWavelengthRange(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlSelected.getModel()).clear();
		dialog.lst_wlSelected.setEnabled(false);
		dialog.tf_wlRange_min.setEnabled(true);
		dialog.tf_wlRange_max.setEnabled(true);
		dialog.tf_wlRange_step.setEnabled(true);
	}

	/**
	 * Adds whatever text is typed, even if it is already in the list.
	 */
	static void addAvailableWavelength(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlAvailable.getModel()).addElement(dialog.tf_wlAdd.getText());
		dialog.tf_wlAdd.setText("");
		dialog.btn_addWl.setEnabled(false);
	}

	/**
	 * Needs a selected row; the button is disabled again once the row is removed.
	 */
	static void removeAvailableWavelength(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlAvailable.getModel())
				.removeElementAt(dialog.lst_wlAvailable.getSelectedIndex());
		dialog.btn_removeWl.setEnabled(false);
	}

	/**
	 * Any change to the chosen wavelengths enables Update, because the template now differs from
	 * the cache.
	 */
	static void addSelectedWavelength(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlSelected.getModel()).addElement(dialog.lst_wlAvailable.getSelectedValue());
		dialog.btn_addSelectedWl.setEnabled(false);
		dialog.btn_matTemplateUpdate.setEnabled(true);
	}

	static void removeSelectedWavelength(PropertiesDialog dialog, ActionEvent event) {
		((LordanoListModel) dialog.lst_wlSelected.getModel()).removeElementAt(dialog.lst_wlSelected.getSelectedIndex());
		dialog.btn_removeSelectedWl.setEnabled(false);
		dialog.btn_matTemplateUpdate.setEnabled(true);
	}

	/**
	 * Rebuilds the whole "sources" element from the dialog and puts it in place of the configured
	 * one.
	 */
	static void saveSources(PropertiesDialog dialog, ActionEvent event) {
		Element sources = dialog.m_control.createElement("sources", null, null);
		Element preload = new Element("preload");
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
			// A path that holds a separator is split at the last one; for example "data/mats.db"
			// gives mat_source "mats.db" and url "data".
			if (text.indexOf(File.separator) != -1) {
				String dir = text.substring(0, text.lastIndexOf(File.separator));
				String fileName = text.substring(text.lastIndexOf(File.separator) + 1, text.length());
				materials.addContent(new Element("mat_source").addContent(fileName));
				materials.addContent(new Element("url").addContent(dir));
			} else {
				materials.addContent(new Element("mat_source").addContent(text));
			}
		}
		// The materials element is always added, and stays empty when the repository option is
		// off.
		sources.addContent(materials);
		Element filmstacks = new Element("filmstacks");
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
		measurements.addContent(new Element("url").addContent(dialog.tf_mesSource.getText()));
		measurements.addContent(new Element("mes_source"));
		sources.addContent(measurements);
		TFProperties properties = dialog.m_control.getProperties();
		Element contentElement = properties.getContentElement("sources:");
		// The old sources element is removed before the local element is added, so only one
		// remains.
		properties.removeNamedElement(null, contentElement);
		dialog.m_control.addLocalToDoc(null);
	}

	/**
	 * Lets the user pick a repository file, then an item from it in a modal LoadDialog, and puts
	 * that item's name in the preload field.
	 */
	static void browsePreload(PropertiesDialog dialog, ActionEvent event) {
		String userDir = Constants.USER_DIR;
		if (dialog.rb_filmstack.isSelected()) {
			String path = userDir + File.separator + dialog.m_control.getProperties().getProperty(22, false).getValue();
			File file = Handler.instance().getFile(path, "Selecting Preload Filmstack", "db");
			if (file != null) {
				Frame frame = new Frame();
				UtilsLeo.centerDialog(frame);
				LoadDialog loadDialog = new LoadDialog(frame, true);
				// The filmstack branch gives the full path, while the material branch gives only
				// the file name.
				loadDialog.initList("Filmstack", file.getPath());
				loadDialog.setVisible(true);
				// Once the modal dialog has closed, a null selection means it was cancelled and
				// the field keeps its text.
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
			String path = userDir + File.separator + dialog.m_control.getProperties().getProperty(20, false).getValue();
			File file = Handler.instance().getFile(path, "Selecting Preload Substrate", "db");
			if (file != null) {
				Frame frame = new Frame();
				UtilsLeo.centerDialog(frame);
				LoadDialog loadDialog = new LoadDialog(frame, true);
				loadDialog.initList("Material", file.getName());
				loadDialog.setVisible(true);
				Material selectedElement;
				if (!loadDialog.isVisible() && (selectedElement = (Material) loadDialog.getSelectedElement()) != null) {
					dialog.tf_preload.setText(selectedElement.getName());
				}
			}
		}
	}

	/**
	 * Any stored type other than "material" selects the filmstack option.
	 */
	static void restoreDefaultPreload(PropertiesDialog dialog, ActionEvent event) {
		TFProperties properties = dialog.m_control.getProperties();
		String value = properties.getProperty(27, true).getValue();
		if (value.equals("material")) {
			dialog.rb_substrate.setSelected(true);
		} else {
			dialog.rb_filmstack.setSelected(true);
		}
		dialog.tf_preload.setText(properties.getProperty(26, true).getValue());
	}

	/**
	 * Accepts a materials repository only under Constants.USER_DIR and stores its path relative to
	 * that directory.
	 */
	static void browseMaterialSource(PropertiesDialog dialog, ActionEvent event) {
		if (dialog.rb_matRepository.isSelected()) {
			String userDir = Constants.USER_DIR;
			String defaultPath = userDir + File.separator
					+ dialog.m_control.getProperties().getProperty(20, false).getValue();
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
				// The +1 skips the separator after the directory; for example USER_DIR "/app" and
				// "/app/db/m.db" give "db/m.db".
				String relativePath = path.substring(Constants.USER_DIR.length() + 1, path.length());
				dialog.m_cat.debug("Location>>>>>>>>== " + relativePath);
				dialog.tf_matSource.setText(relativePath);
			}
		}
	}

	/**
	 * Checks that the default repository file exists, is a Material store and can be opened before
	 * restoring it; it stops at the first failure.
	 */
	static void restoreDefaultMaterialSource(PropertiesDialog dialog, ActionEvent event) {
		TFProperties properties = dialog.m_control.getProperties();
		String value = properties.getProperty(21, true).getValue();
		String path = properties.getProperty(20, true).getValue() + File.separator + value;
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
		// A default name ending in "db" or "DB" selects the repository option, and anything else
		// selects the database option.
		if (!value.endsWith("db") && !value.endsWith("DB")) {
			dialog.rb_matDB.setSelected(true);
		} else {
			dialog.rb_matRepository.setSelected(true);
		}
		dialog.tf_matSource.setText(path);
	}
}
