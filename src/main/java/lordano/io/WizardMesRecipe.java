/*
 * Walks the user through four wizard pages and turns their inputs into a saved recipe document.
 * Each page wraps a panel with a check that returns null to pass or a message to show. The
 * beforeNext listener runs the check of the shown page and vetoes the move when that check fails.
 * The last page's check is finish, which validates the name and filmstack, assembles the document
 * from the panels' properties and saves it, so the recipe exists only once that check passes.
 */
package lordano.io;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;

import com.zfqjava.swing.ActionVetoException;
import com.zfqjava.swing.event.WizardAdapter;
import com.zfqjava.swing.event.WizardEvent;

import lordano.core.Store.DbManager;
import lordano.ui.dialog.MesConditionsPanel;
import lordano.ui.dialog.RecipeAttributesPanel;
import lordano.ui.dialog.RecordIdPanel;
import lordano.ui.dialog.SpecDefinitionPanel;
import lordano.utils.Handler;
import lordano.utils.TFCWizard;
import lordano.utils.WizardPageInt;

/**
 * Wizard making a measurement recipe with one measurement: recipe attributes, spectrum
 * definition, measurement conditions (filled from the hardware and the defaults), then name and
 * filmstack. Finishing builds the recipe with
 * RecipeCreatorHelper and saves it in the database; getRecipe gives it, or null when cancelled.
 */
public class WizardMesRecipe {
	/**
	 * The wizard comes from the shared Handler rather than being built here; this constructor adds
	 * its pages and listener.
	 */
	private final TFCWizard m_wizard = Handler.instance().getWizard();
	private final SpecDefinitionPanel m_specPanel = new SpecDefinitionPanel();
	private final RecipeAttributesPanel m_attrPanel = new RecipeAttributesPanel(m_specPanel);
	private final MesConditionsPanel m_condPanel = new MesConditionsPanel();
	private final RecordIdPanel m_idPanel = new RecordIdPanel();
	private final JComboBox m_filmstacks = new JComboBox();
	private Document m_recipe;

	public WizardMesRecipe() {
		// The empty first entry stands for no filmstack; finish treats a blank selection as none.
		m_filmstacks.addItem("");
		String[] fs = DbManager.instance().getItems("Filmstack", null);
		// A null list from the database leaves only the empty entry.
		for (int i = 0; fs != null && i < fs.length; i++)
			m_filmstacks.addItem(fs[i]);
		JPanel fsPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		fsPanel.add(new JLabel("Filmstack"));
		fsPanel.add(m_filmstacks);
		JPanel namePanel = new JPanel(new BorderLayout(5, 5));
		namePanel.add(m_idPanel, BorderLayout.CENTER);
		namePanel.add(fsPanel, BorderLayout.SOUTH);
		// the pages start from the connected spectrometer's spectrum and the default conditions
		Element spec = RecipeCreatorHelper.createDefaultSpecDefinition(null);
		// Without a default definition the panel keeps whatever values it starts with.
		if (spec != null)
			m_specPanel.setProperties(spec);
		m_condPanel.setProperties(MesConditionsPanel.getDefaultProperties());

		// This page's check returns null, so it never blocks the move.
		m_wizard.addPage("Recipe attributes", "Target hardware and recipe type", new Page(m_attrPanel, () -> null));
		m_wizard.addPage("Spectrum definition", "Spectral range, number of points and measured parameter",
				new Page(m_specPanel, () -> m_specPanel.validateInput() ? null : "Please correct the fields marked red"));
		m_wizard.addPage("Measurement conditions", "Integration time, averaging and signal range",
				new Page(m_condPanel, () -> m_condPanel.validateInput() ? null : "Please correct the fields marked red"));
		m_wizard.addPage("Recipe name", "Name, comment and the filmstack of the recipe", new Page(namePanel, this::finish));

		m_wizard.addWizardListener(new WizardAdapter() {
			public final void beforeNext(WizardEvent e) {
				WizardPageInt page = (WizardPageInt) m_wizard.getSelectedComponent();
				if (!page.performAction()) {
					m_wizard.addMessageToCurrent(page.getMessage());
					// Throwing the veto keeps the wizard on the current page, with the check's
					// message added to it.
					throw new ActionVetoException();
				}
				// Reached only when the check passed; clears a message left by an earlier failed
				// attempt.
				m_wizard.removeCurrentErrorMessage();
			}
		});
		m_wizard.setSelectedIndex(0);
		// The change listener is enabled only when the wizard has none yet.
		if (!m_wizard.hasChangeListener())
			m_wizard.enableListener();
		m_wizard.setSelectedIndex(0);
	}

	public TFCWizard getRecipeWizard() {
		return m_wizard;
	}

	/** The recipe made and saved on finishing, null if the wizard was cancelled. */
	public Document getRecipe() {
		return m_recipe;
	}

	/** Builds and saves the recipe; returns why it could not, or null. */
	private String finish() {
		// Checks run in the order name, uniqueness, filmstack, and the first failing one's message
		// is returned, so nothing is built or saved until all pass.
		if (!m_idPanel.validateInput())
			return "Please enter the recipe name";
		String name = m_idPanel.getRecordName();
		if (DbManager.instance().containsItem("Measurement_recipe", name))
			return "A recipe named " + name + " exists already";
		String fsName = (String) m_filmstacks.getSelectedItem();
		// Calibration recipes need a filmstack only for a reflectance spectrum; other recipes need
		// one when the attributes say a filmstack is attached. For example, a calibration recipe
		// on reflectance with the empty entry selected is refused.
		boolean needsFilmstack = m_attrPanel.isCalibrationRecipe() ? m_specPanel.isReflectance()
				: m_attrPanel.isFilmstackAttached();
		if (needsFilmstack && StringUtils.isBlank(fsName))
			return "This recipe needs a filmstack";
		Element filmstack = null;
		// Any chosen filmstack is referenced by name, even when the recipe does not require one.
		if (StringUtils.isNotBlank(fsName))
			filmstack = new Element("filmstack").addContent(new Element("name").setText(fsName));

		Document doc = RecipeCreatorHelper.createEmptyDoc();
		RecipeCreatorHelper.addSpectrum(doc, m_specPanel.getProperties(), m_condPanel.getProperties());
		RecipeCreatorHelper.createRecipe(doc, m_attrPanel.getProperties(), filmstack, name);
		if (!RecipeCreatorHelper.saveRecipe(doc, m_idPanel.getRecordComment()))
			return "Problem saving the recipe, please check log for details";
		// Set only after a successful save, so getRecipe stays null after any refusal or save
		// failure.
		m_recipe = doc;
		return null;
	}

	/** A wizard page: its panel and the check run before the wizard moves on. */
	private static final class Page extends JPanel implements WizardPageInt {
		private final Supplier<String> m_check;
		private String m_message;

		Page(JComponent content, Supplier<String> check) {
			super(new BorderLayout());
			add(content, BorderLayout.CENTER);
			m_check = check;
		}

		public boolean performAction() {
			// The message is kept so getMessage returns the reason from the latest check run.
			m_message = m_check.get();
			return m_message == null;
		}

		public String getMessage() {
			return m_message;
		}
	}
}
