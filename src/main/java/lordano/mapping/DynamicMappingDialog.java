/*
 * A Swing frame for preparing and running a dynamic mapping job, with a side panel on the left and
 * a tabbed pane on the right, laid out with GridBagLayout. The side panel is given an inner action
 * handler, which takes the side panel's latest record name and loads a mapping recipe, film stack
 * or measurement recipe into the prepare panel. The run tab is not built at first. The first
 * property change from the prepare panel creates it, registers it with the mapping controller
 * singleton and adds it as a second tab.
 */
package lordano.mapping;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.ui.dialog.DynamicBatchRunPanel;
import lordano.ui.dialog.SidePanelMain;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

public class DynamicMappingDialog extends JFrame {
	ActionHandler m_action;
	SidePanelMain m_sidePanel;
	JTabbedPane m_mainTabPane;
	DynamicMappingPreparePanel m_preparePanel;
	DynamicBatchRunPanel m_runPanel;

	/**
	 * Dispatches on the action command string; commands it does not match are ignored.
	 */
	final class ActionHandler implements ActionListener {
		private DynamicMappingDialog dialog;

		ActionHandler() {
			dialog = DynamicMappingDialog.this;
		}

		public final void actionPerformed(final ActionEvent actionevent) {
			String s;

			// Returns after disposing so no load branch runs for a close.
			if ((s = actionevent.getActionCommand()).equals("close")) {
				dialog.setVisible(false);
				dialog.dispose();
				return;
			}

			if (s.equals("load_mapping_recipe")) {
				String name = dialog.m_sidePanel.getLatestRecord();
				boolean ok = false;
				// A blank name skips the load and leaves ok false, so the warning still pops up
				// and the prepare panel keeps its old recipe name.
				if (StringUtils.isNotBlank(name)) {
					ok = dialog.m_preparePanel.m_mappingPanel
							.loadMappingRecipe(name);
				}
				if (!ok) {
					Handler.instance().popMessage(
							new String[] { "Mapping recipe: " + name,
									"Failed to load",
									"Please check the log for details" },
							"Loading failed", "warning");
					return;
				}
				// The name is recorded only after a successful load.
				dialog.m_preparePanel.setMappingRecipeName(name);
			} else if (s.equals("flm_load")) {
				String name = dialog.m_sidePanel.getLatestRecord();
				if (StringUtils.isNotBlank(name)) {
					// A null lookup leaves the prepare panel's current film stack unchanged.
					FilmStack filmStack = (FilmStack) DbManager.instance()
							.getItem("Filmstack", name);
					if (filmStack != null) {
						dialog.m_preparePanel.setFilmstack(filmStack);
					}
				}
			} else if (s.equals("recipe_load")) {
				String name = dialog.m_sidePanel.getLatestRecord();
				if (StringUtils.isNotBlank(name)) {
					// The recipe loads into the controller singleton. On success, the controller's
					// film stack, if any, replaces the one shown. On failure nothing changes and
					// no message is shown.
					boolean ok = DynamicMappingCntl.getInstance()
							.loadMeasRecipe(name);
					if (ok) {
						dialog.m_preparePanel.setMeasurementRecipeName(name);

						// load filmstack
						FilmStack filmstack = DynamicMappingCntl.getInstance()
								.getFilmstack();
						if (filmstack != null) {
							dialog.m_preparePanel.setFilmstack(filmstack);
						}
					}
				}
			}
		}

	}

	public DynamicMappingDialog() {
		super();
		setTitle("Mapping Dialog");
		setIconImage(Handler.instance().getFrameIcon());

		// Captured for the anonymous listener below.
		final DynamicMappingDialog dialog = this;

		JPanel content = new JPanel();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content);

		m_action = new ActionHandler();

		GridBagLayout gridbaglayout = new GridBagLayout();
		content.setLayout(gridbaglayout);

		GridBagConstraints gridbagconstraints;
		(gridbagconstraints = new GridBagConstraints()).gridheight = 1;
		gridbagconstraints.gridwidth = 1;
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.insets = new Insets(5, 5, 5, 5);
		// Anchor 10 and fill 1 are GridBagConstraints.CENTER and BOTH. The side panel grows only
		// vertically because weightx is still 0.
		gridbagconstraints.anchor = 10;
		gridbagconstraints.fill = 1;
		gridbagconstraints.weighty = 1.0D;
		m_sidePanel = new SidePanelMain(m_action, 6);
		gridbaglayout.setConstraints(m_sidePanel, gridbagconstraints);
		content.add(m_sidePanel);

		m_mainTabPane = new JTabbedPane();
		// The same constraints object is reused, so the tab pane keeps the height, insets, fill
		// and weighty set above. setConstraints copies them, so the side panel is unaffected.
		gridbagconstraints.gridwidth = 2;
		gridbagconstraints.gridx = 1;
		gridbagconstraints.weightx = 1.0D;
		gridbaglayout.setConstraints(m_mainTabPane, gridbagconstraints);
		content.add(m_mainTabPane);

		m_preparePanel = new DynamicMappingPreparePanel();
		m_mainTabPane.addTab("Prepare Mapping", m_preparePanel);

		m_preparePanel.addPropertyChangeListener(new PropertyChangeListener() {
			public final void propertyChange(PropertyChangeEvent event) {
				System.out.println("Property change event is received");

				// The null check means the run tab is created and registered once, however many
				// property changes follow.
				if (dialog.m_runPanel == null) {
					dialog.m_runPanel = new DynamicBatchRunPanel(
							DynamicMappingCntl.getInstance());
					DynamicMappingCntl.getInstance().setReferenceGuiPanel(
							dialog.m_runPanel);
					dialog.m_mainTabPane.addTab("Run Mapping",
							dialog.m_runPanel);
				}
			}
		});

		pack();
	}

	public void setVisible(boolean visible) {
		// Centering happens only when showing and visibleWindowAlt returns false.
		if ((!UtilsLeo.visibleWindowAlt(visible, this)) && visible)
			UtilsLeo.centerDialog(this);
		super.setVisible(visible);
	}

	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		ConfigurationManager.instance().loadUserProfile("Administrator");

		DynamicMappingDialog dialog = new DynamicMappingDialog();
		// The standalone entry packs and centers itself before showing.
		dialog.pack();
		UtilsLeo.centerDialog(dialog);
		dialog.setVisible(true);
	}
}
