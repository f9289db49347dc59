package lordano.ui.dialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.jdom.Element;
import lordano.core.Store.DbManager;
import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.config.TFProperties;

public class PropertiesDialog extends JDialog
{
	private PropertiesCntl m_control = null;
	private Category m_cat = Category.getInstance(PropertiesDialog.class.getName());
	// Data sources
	private JRadioButton rb_flmRepository;
	private JRadioButton rb_flmDB;
	private JTextField tf_flmSource;
	private JTextField tf_mesSource;
	private JRadioButton rb_mesDir;
	private JRadioButton rb_mesDB;
	// Simulation
	private JButton btn_simulSave;
	private JComboBox cb_simFixedParam;
	private JLabel lbl_simFixedAoi;
	private JTextField tf_simFixedAoiWl;
	private JList lst_simParamAllList;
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
	private JCheckBox chb_simWl;
	private JButton btn_simTemSave;
	private JList lst_simTemList;

	/**
	 * Browsing only acts when the repository option is chosen. With the DB option selected, the
	 * button does nothing.
	 */
	static void browseFilmstackSource(PropertiesDialog dialog, ActionEvent event)
	{
		if (dialog.rb_flmRepository.isSelected())
		{
			String startPath = Constants.USER_DIR + File.separator
					+ dialog.m_control.getProperties().getProperty(22, false).getValue();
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
		String fileName = properties.getProperty(23, true).getValue();
		// The default location is built from property 22 as the directory and property 23 as the
		// file name. Both are read with the true flag, unlike the browse path, which reads 22 with
		// false.
		String relPath = properties.getProperty(22, true).getValue() + File.separator + fileName;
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
		// Three checks run in order: the file exists on disk, the store exists, and the store
		// opens. Each failure shows its own message and leaves the text field unchanged.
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
		// The radio choice follows the file name's ending, which is tested only for lowercase "db"
		// or uppercase "DB".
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

	/**
	 * This acts only in directory mode. The chosen file is used just to locate its directory.
	 */
	static void browseMeasurementSource(PropertiesDialog dialog, ActionEvent event)
	{
		if (dialog.rb_mesDir.isSelected())
		{
			String startPath = Constants.USER_DIR + File.separator
					+ dialog.m_control.getProperties().getProperty(24, false).getValue();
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
				// it stores "meas/run1". A path with no separator makes lastIndexOf return -1, and
				// substring then throws.
				dialog.tf_mesSource.setText(relPath.substring(0, relPath.lastIndexOf(File.separator)));
			}
		}
	}

	static void restoreDefaultMeasurementSource(PropertiesDialog dialog, ActionEvent event)
	{
		String dirName = dialog.m_control.getProperties().getProperty(24, true).getValue();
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
		// An empty property 25 selects directory mode. Any other value selects DB mode. The text
		// field is already set either way.
		if (dialog.m_control.getProperties().getProperty(25, true).getValue().equals(""))
		{
			dialog.rb_mesDir.setSelected(true);
			return;
		}
		dialog.rb_mesDB.setSelected(true);
	}

	static void storeSimulationTemplates(PropertiesDialog dialog, ActionEvent event)
	{
		dialog.m_control.addCacheToDoc(50);
	}

	/**
	 * Cases 0 and 1 return right away. Case 1 also forces the wavelength checkbox on and leaves
	 * only the step editable. Other indexes change nothing.
	 */
	static void simFixedParamChanged(PropertiesDialog dialog, ActionEvent event)
	{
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
		// Duplicates are skipped, so each parameter appears at most once in the selected list.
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
		// Checking the box clears and locks the min and max fields. Unchecking unlocks them
		// without restoring any values.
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
		String name = Handler.instance().popInputDialog(msg, "Template Name", "info");
		// A cancelled input returns null and adds nothing. An empty name is still added.
		if (name != null)
		{
			LordanoListModel model = (LordanoListModel) dialog.lst_simTemList.getModel();
			model.addElement(name);
			// The new entry is selected at once, so a following save uses this name as its cache
			// key.
			dialog.lst_simTemList.setSelectedIndex(model.getSize() - 1);
			dialog.btn_simTemSave.setEnabled(true);
			// fill the new template with the default simulation settings
			TFProperties properties = dialog.m_control.getProperties();
			try
			{
				// Property 48 must parse as an int that is a valid combo index. A non-numeric
				// value or an index out of range lands in the catch below. The new template name
				// stays in the list, but its fields are only partly reset.
				int fixedParam = Integer.parseInt(properties.getProperty(48, false).getValue());
				// Setting the index fires the combo's action, which runs simFixedParamChanged.
				// That is how the field enable states follow the stored default.
				dialog.cb_simFixedParam.setSelectedIndex(fixedParam);
				dialog.tf_simAoiMin.setText("");
				dialog.tf_simAoiMax.setText("");
				dialog.tf_simAoiStep.setText("");
				// The range checkbox defaults to checked. Only case 1 below may override it from
				// property 404.
				dialog.chb_simWl.setSelected(true);
				dialog.tf_simWlMin.setText("");
				dialog.tf_simWlMax.setText("");
				dialog.tf_simWlStep.setText("");
				switch (fixedParam)
				{
					case 0:
						dialog.tf_simFixedAoiWl.setText(properties.getProperty(46, false).getValue());
						dialog.tf_simAoiMin.setText(properties.getProperty(405, false).getValue());
						dialog.tf_simAoiMax.setText(properties.getProperty(406, false).getValue());
						dialog.tf_simAoiStep.setText(properties.getProperty(407, false).getValue());
						break;
					case 1:
						dialog.tf_simFixedAoiWl.setText(properties.getProperty(47, false).getValue());
						// Boolean.valueOf yields false for anything other than "true", ignoring
						// case. This includes null or an empty value, so the min and max fields
						// are then filled.
						boolean filmstackRange = Boolean.valueOf(properties.getProperty(404, false).getValue());
						dialog.chb_simWl.setSelected(filmstackRange);
						if (!filmstackRange)
						{
							dialog.tf_simWlMin.setText(properties.getProperty(401, false).getValue());
							dialog.tf_simWlMax.setText(properties.getProperty(402, false).getValue());
						}
						dialog.tf_simWlStep.setText(properties.getProperty(403, false).getValue());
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
		// Each mode requires its own range to pass isSimRangeValid before the fixed value is
		// checked. This means at most one error popup is raised per attempt. Mode 2 has no fixed
		// value, so both ranges must pass.
		if (dialog.cb_simFixedParam.getSelectedIndex() == 0)
		{
			if (!dialog.isSimRangeValid(0))
			{
				valid = false;
			}
			else if (dialog.tf_simFixedAoiWl.getText().equals(""))
			{
				// The label turns red and stays red until a later save succeeds and resets the
				// colours below.
				dialog.lbl_simFixedAoi.setForeground(Constants.error_color);
				msg[0] = "Fixed Wavelength value is NOT specified";
				msg[1] = "Please correct the problem and try again";
				Handler.instance().popMessage(msg, "Data is Missing", "error");
				valid = false;
			}
		}
		else if (dialog.cb_simFixedParam.getSelectedIndex() == 1)
		{
			if (!dialog.isSimRangeValid(1))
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
		else if (!dialog.isSimRangeValid(0) || !dialog.isSimRangeValid(1))
		{
			valid = false;
		}
		if (!valid)
		{
			return;
		}
		// Error colours are reset only after every check passes, so a failed save leaves earlier
		// highlights in place.
		dialog.lbl_simAoiMin.setForeground(Constants.label_color);
		dialog.lbl_simAoiMax.setForeground(Constants.label_color);
		dialog.lbl_simAoiStep.setForeground(Constants.label_color);
		dialog.lbl_simWlMin.setForeground(Constants.label_color);
		dialog.lbl_simWlMin.setForeground(Constants.label_color);
		dialog.lbl_simWlMin.setForeground(Constants.label_color);
		dialog.lbl_simFixedAoi.setForeground(Constants.label_color);

		String templateName = (String) dialog.lst_simTemList.getSelectedValue();
		Element template = new Element("template");
		template.addContent(new Element("name").addContent(templateName));
		Element fixed = new Element("fixed");
		fixed.addContent(new Element("parameter")
				.addContent(String.valueOf(dialog.cb_simFixedParam.getSelectedIndex())));
		fixed.addContent(new Element("value").addContent(dialog.tf_simFixedAoiWl.getText()));
		// Each sub-element is built separately, then a clone is attached to the template.
		template.addContent((Element) fixed.clone());
		Element calculated = new Element("calculated_parameters");
		LordanoListModel model = (LordanoListModel) dialog.lst_simParamSelList.getModel();
		// The calculated_parameters element is written only when at least one parameter was
		// selected. An empty selection leaves no element at all, rather than an empty one.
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
		// The mode index chooses which ranges are written. Mode 0 writes only angle, mode 1 writes
		// only wavelength, and any other index writes both. This matches the check above.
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
		if (dialog.chb_simWl.isSelected())
		{
			filmstackRange.addContent("true");
		}
		else
		{
			filmstackRange.addContent("false");
		}
		template.addContent((Element) filmstackRange.clone());
		// Templates live in local cache slot 50, keyed by name. This is the same slot that
		// storeSimulationTemplates pushes into the document.
		HashMap localCache = dialog.m_control.getLocalCache(50);
		if (localCache.containsKey(templateName))
		{
			String[] confirmMsg = new String[3];
			confirmMsg[0] = "Template " + templateName + " is already saved";
			confirmMsg[1] = "In the local Cache";
			confirmMsg[2] = "Do you want to overwrite it?";
			// The new template replaces the old one only when the confirm dialog returns 0. Any
			// other answer keeps the cached version, yet the save button below is still enabled.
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
		// The save button is enabled after any path that reaches this point, even when the
		// overwrite was declined.
		dialog.btn_simulSave.setEnabled(true);
	}
}
