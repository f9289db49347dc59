/*
 * A tab panel that runs image calculations and collects their result images. It is laid out in
 * three columns: buttons on the left, a progress view in the middle (results text, row and column
 * progress bars, elapsed time), and a tabbed pane on the right with one tab per result image.
 * Every button click goes to one shared listener, which chooses its action by the button's action
 * command. Start creates a new ImageCalcProcessor wired to the progress view, while stop and reset
 * act on the most recent one. Result images arrive through addPanel, either directly or through
 * ProgressView.addResultPanel, and are wrapped in a TabPanelImaging under a unique title.
 */
package lordano.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.TFCTabcontrol;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;

/**
 * This Panel manages all the Image Calculation activity.
 */
public class TabPanelCalcProgress extends TabPanel
{
	/** log4j Category */
	private static Category ms_catLogger = Category.getInstance(TabPanelCalcProgress.class.getName());

	/** button panel */
	private ButtonPanel m_buttonPanel;

	/** results panel */
	private ProgressView m_progPanel;

	/** button action listener */
	CalcActionListener m_action;

	/** Calculation Processor */
	ImageCalcProcessor m_calcProcessor;

	/** the tabbed control to display control sheets */
	TFCTabcontrol m_tabPane;

	/**
	 * Instantiates a new calculation panel.
	 */
	public TabPanelCalcProgress()
	{
		super(2, "Calculation");

		// The listener must exist before ButtonPanel is built, because that constructor hands
		// m_action to each button it creates; reversing these two lines would pass null instead.
		m_action = new CalcActionListener();
		m_buttonPanel = new ButtonPanel();

        // gbc and gbl are inherited from TabPanel, and the same constraints object is reused and
        // changed for each child, so any setting not overwritten carries over to the next
        // component.
        gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbl.setConstraints(m_buttonPanel, gbc);
		add(m_buttonPanel);

		m_progPanel = new ProgressView();
		m_progPanel.setPreferredSize(new Dimension(300, 400));
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(m_progPanel, gbc);
		add(m_progPanel);

		// The tab pane keeps weightx 1.0, weighty 1.0 and fill BOTH from the progress view, so the
		// two columns share the extra width.
		m_tabPane = new TFCTabcontrol();
		gbc.gridx = 2;
		gbl.setConstraints(m_tabPane, gbc);
		add(m_tabPane);
    }

	/**
	 * Removes the results.
	 */
	final void clearResults()
	{
		String[] l_message = new String[4];

		l_message[0] = "All current calculation results will be removed";
		l_message[1] = "Do you want to proceed";

		String[] l_options = { "Reset", "Cancel" };

		// The return value is the index of the chosen option; 1 is "Cancel". Any other value,
		// including whatever the dialog returns when it is dismissed, goes on to the reset.
		int l_retValue = Handler.instance().popOptionDialog(l_message, "Delete warning", "warning", l_options, l_options[1]);

		if (l_retValue == 1) {
			return;
		}

		// reset
		m_progPanel.ta_results.setDocument(new PlainDocument());
		// Both progress bars go back to zero.
		m_progPanel.pb_row.setValue(0);
		m_progPanel.pb_col.setValue(0);
		// These label texts differ from the "Row:" and "Column:" set in the ProgressView
		// constructor, so a reset panel does not look exactly like a new one.
		m_progPanel.lbl_currentRow.setText("Current Row:");
		m_progPanel.lbl_currentColumn.setText("Current Column:");
		// The maximum labels and the elapsed time are cleared, matching their empty state at
		// construction.
		m_progPanel.lbl_maxRow.setText("");
		m_progPanel.lbl_maxColumn.setText("");
		m_progPanel.tf_time.setText("");

		// we need to delete all tabs
		if (m_tabPane.getTabCount() != 0) {
			// Removing every tab drops all result images at once.
			m_tabPane.removeAll();
		}

		// The processor stays null until the first start_calc, so a reset before any calculation
		// only clears the display.
		if (m_calcProcessor != null) {
			// call the reset method
			m_calcProcessor.reset();
		}

		// validate and repaint are needed because tabs were removed; System.gc only asks the JVM
		// to reclaim the discarded images sooner.
		validate();
		repaint();
		System.gc();
	}


	/**
	 * Main method - only for unit test
	 * @param args parameters
	 */
	public static void main(String[] args)
	{
		// Logging and look-and-feel are configured before any Swing component is created, so the
		// panel is built with the chosen look-and-feel.
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();

		// The dialog is modal, so setVisible blocks until it is closed.
		final JDialog l_dialog = new JDialog(UtilsLeo.getFrame(), true);
		final TabPanelCalcProgress l_pan = new TabPanelCalcProgress();

		l_dialog.getContentPane().add(l_pan);
		l_dialog.pack();
		UtilsLeo.centerDialog(l_dialog);
		l_dialog.setVisible(true);
	}

	/**
	 * this method is called from ResultPanel to
	 * add the component reflecting calculation progress.
	 * @param aComp the component to add
	 */
	@Override
	public void addPanel(javax.swing.JComponent aComp)
	{
		// Only ImagePanel components become tabs; any other component is ignored without notice.
		if (aComp instanceof ImagePanel) {
			((ImagePanel)aComp).getImagePlus();

			// get param name from the image
			String l_calcName = (String)((ImagePanel)aComp).getImagePlus().getProperty("param_name");
			// The tab title is the image's "param_name" property, made unique by the tab control
			// so that repeated calculations of the same parameter get separate tabs.
			l_calcName = m_tabPane.getUniqueTitle(l_calcName);
			TabPanelImaging l_panel = new TabPanelImaging(l_calcName);

			// put the image to the scroll pan
			((ImagePanel)aComp).setContainerReference(this);

			// The scroll pane is sized 50 pixels smaller than the tab pane in each direction; for
			// example, a 400x300 tab pane gives a 350x250 scroll area.
			l_panel.addPanel(Handler.instance().createScrolledComponent(m_tabPane.getWidth() - 50, m_tabPane.getHeight() - 50, aComp, ""));
			// addTab returns the new tab's index, and selecting it brings the newest result to the
			// front.
			int l_index = m_tabPane.addTab(l_calcName, l_panel);
			m_tabPane.setSelectedIndex(l_index);
		}
	}

	/**
	 * @see lordano.image.TabPanel#canEnlarge(int, int)
	 */
	@Override
	public boolean canEnlarge(int aWidth, int aHeight)
	{
		// With no tab selected (index -1), enlarging is allowed by default.
		boolean retVal = true;
		// enable / disable zoom_in button for the selected tab
		int l_selTab = m_tabPane.getSelectedIndex();

		if (l_selTab != -1) {
			// The selected tab is cast to TabPanel, and the zoom decision is delegated to it.
			TabPanel l_compTabPane = (TabPanel) m_tabPane.getComponentAt(l_selTab);
			// ask the component for the maximum Stretch
			retVal = l_compTabPane.canEnlarge(aWidth, aHeight);
		}

		return retVal;
	}

	/**
	 * Removes the tab at the given index, if it exists.
	 * @param aIndex index in the tabPane
	 */
	@Override
	public void removeComponent(int aIndex)
	{
		// Only indices below the current tab count are removed; larger ones are ignored.
		if (m_tabPane.getTabCount() > aIndex) {
			m_tabPane.remove(aIndex);
		}
	}

	/**
	 * Returns the tab component at the given index, or null if it does not exist.
	 * @param aIndex index in the tabPane
	 */
	@Override
	public JComponent getPanel(int aIndex)
	{
		// Stays null when the index is at or beyond the tab count.
		JComponent l_panel = null;
		if (m_tabPane.getTabCount() > aIndex) {
			// Tabs added by addPanel hold a TabPanelImaging, not an ImagePanel, so the tab
			// component is returned as a JComponent.
			l_panel = (JComponent) m_tabPane.getComponentAt(aIndex);
		}
		return l_panel;
	}

	/***************************************************************************************************************
	 *                               inner classes                                                                  *
	 ***************************************************************************************************************/

	/**
	 * Inner class implementing button listener.
	 */
	final class CalcActionListener implements ActionListener
	{
		/**
		 * The Action Listener.
		 * @param aEvent the action event to handle
		 */
		@Override
		public final void actionPerformed(ActionEvent aEvent)
		{
			// The command string is the last argument given to createFullButton in ButtonPanel,
			// for example "start_calc".
			String l_command = ((AbstractButton)(aEvent.getSource())).getActionCommand();

			if (l_command.equals("start_calc")) {
				// Each start replaces the stored processor, so later stop and reset calls only
				// reach the latest one.
				m_calcProcessor = new ImageCalcProcessor();
				// The processor gets the progress view before it starts, so it has somewhere to
				// report rows, columns, time and results.
				m_calcProcessor.setProgressPanel(m_progPanel);
				boolean l_res = m_calcProcessor.startCalculation();

				// startCalculation returns false on failure; the user sees a warning and
				// m_calcProcessor keeps the failed instance.
				if (!l_res) {
					String[] l_message = new String[1];
					l_message[0] = "Problem starting calculation";
					String l_title = "Calculation aborted";
					Handler.instance().popMessage(l_message, l_title, "warning");

					return;
				}
			}
			else if (l_command.equals("stop_calc")) {
				// Stop before any start does nothing.
				if (m_calcProcessor != null) {
					m_calcProcessor.stopCalculation();
				}
			}
			else if (l_command.equals("export_calc")) {
				final int l_nTabs = m_tabPane.getTabCount();
				// Export needs at least one result tab; with none, the user is told to finish
				// calculations first.
				if (l_nTabs == 0) {
					String[] l_mess = new String[3];
					l_mess[0] = "Can not find data export";
					l_mess[1] = "Please complete calculations";
					l_mess[2] = "And try again";

					Handler.instance().popMessage(l_mess, "No Data to export", "warning");
					return;
				}

				// The whole tab pane is handed over, so the export sees every result tab.
				ImageReviewCntl.instance().exportCalculation(m_tabPane);
			}

			else if (l_command.equals("reset")) {
				// clearResults asks for confirmation itself before clearing anything.
				clearResults();
			}
		}
	}

	/**
	 * Inner class implementing button panel
	 */
	final class ButtonPanel extends JPanel
	{
		private JButton btn_Start;
		private JButton btn_Stop;
		private JButton btn_Continue;
		private JButton btn_Print;
		private JButton btn_Reset;
		private JButton btn_Export;
		private JTextField tf_calcSet;
		private JList calcList;
		private JButton btn_Help;

		/**
		 * Constructor.
		 */

		ButtonPanel()
		{
			// The Handler singleton builds every button and field here with a fixed 116-pixel
			// width, which fits inside the panel's 150-pixel preferred width.
			final Handler l_hdlr = Handler.instance();
			GridBagLayout l_gbl = new GridBagLayout();
			setLayout(l_gbl);
			setBorder(Constants.getBorder(2, null));
			setPreferredSize(new Dimension(150, 400));
			// One constraints object is reused; only gridy changes from button to button, so each
			// control goes one row lower in a single column with a 10-pixel top inset.
			GridBagConstraints l_gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0);

			// The one-element tooltip array is refilled before each control is created.
			final String[] l_info = new String[1];

			l_info[0] = "Starts Calculation";
			btn_Start = l_hdlr.createFullButton("Calculate", "ArrowOn.gif", 116, 27, l_info, m_action, "start_calc");
			l_gbl.setConstraints(btn_Start, l_gbc);
			add(btn_Start);

			l_info[0] = "Stops Calculation";
			l_gbc.gridy = 1;
			btn_Stop = l_hdlr.createFullButton("Stop", "Stop.png", 116, 27, l_info, m_action, "stop_calc");
			l_gbl.setConstraints(btn_Stop, l_gbc);
			add(btn_Stop);

			l_info[0] = "Resume calculations after stop";
			l_gbc.gridy = 2;
			btn_Continue = l_hdlr.createFullButton("Continue", "redo.gif", 116, 27, l_info, m_action, "continue_calc");
			l_gbl.setConstraints(btn_Continue, l_gbc);
			add(btn_Continue);

			l_info[0] = "Prints the results of the calculation";
			l_gbc.gridy = 3;
			btn_Print = l_hdlr.createFullButton("Print", "Print.gif", 116, 27, l_info, m_action, "print_calc");
			l_gbl.setConstraints(btn_Print, l_gbc);
			add(btn_Print);

			l_info[0] = "Clears the results of the calculation";
			l_gbc.gridy = 4;
			btn_Reset = l_hdlr.createFullButton("Reset", null, 116, 27, l_info, m_action, "reset");
			l_gbl.setConstraints(btn_Reset, l_gbc);
			add(btn_Reset);

			l_info[0] = "Export the results of the calculation";
			l_gbc.gridy = 5;
			btn_Export = l_hdlr.createFullButton("Export", "SaveProject_.gif", 116, 27, l_info, m_action, "export_calc");
			l_gbl.setConstraints(btn_Export, l_gbc);
			add(btn_Export);

			l_gbc.gridy = 6;
			l_info[0] = "Online help";
			// Help is made with createButton, which gets no listener or command here, so its
			// clicks never reach m_action.
			btn_Help = l_hdlr.createButton("Help", "QuestionDialog.gif", 116, 27, l_info);
			l_gbl.setConstraints(btn_Help, l_gbc);
			add(btn_Help);

			l_gbc.gridy = 7;
			JLabel l_lbl = new JLabel("Calculation Set");
			l_gbl.setConstraints(l_lbl, l_gbc);
			add(l_lbl);

			l_gbc.gridy = 8;
			l_info[0] = "Selected Calculation Set";
			tf_calcSet = l_hdlr.createTextField("", 116, 20, l_info);
			// The field is read-only; it is filled only by the property change listener below,
			// when the selected calculation changes.
			tf_calcSet.setEditable(false);
			l_gbl.setConstraints(tf_calcSet, l_gbc);
			add(tf_calcSet);

			// we need to register the property change listener for calculatuon name change
			ImageReviewCntl.instance().addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public final void propertyChange(PropertyChangeEvent aEvent)
				{
					// "calc_name_changed" stores the new set name and then reloads its ROIs;
					// "calc_roi_changed" reloads the ROIs of the set already shown.
					if (aEvent.getPropertyName().equals("calc_name_changed")) {
						// get the list of rois for the selected calculation
						tf_calcSet.setText(ImageReviewCntl.instance().getSelectedCalculation());
						// load into the list for calculations
						refreshCalcRois();
					}
					else if (aEvent.getPropertyName().equals("calc_roi_changed")) {
						// get the list of rois for the selected calculation
						refreshCalcRois();
					}
				}

				// load into the list for calculations
				private void refreshCalcRois()
				{
					// calcList is read when the event arrives, not when the listener is
					// registered, which is why it can be assigned further down.
					LordanoListModel l_model = (LordanoListModel)calcList.getModel();
					// The ROI names are looked up by the trimmed set name shown in tf_calcSet.
					String[] l_rois = ImageReviewCntl.instance().getActiveRoiDisplayNames(tf_calcSet.getText().trim());

					// A null or empty result clears the list.
					if (l_rois == null || l_rois.length == 0) {
						l_model.clear();
					}
					else {
						// Every ROI is marked selected; for example, three names give {true, true,
						// true}.
						boolean[] l_sel = new boolean[l_rois.length];
						Arrays.fill(l_sel, true);
						l_model.addLabelArray(l_rois, l_sel);
					}
				}
			});

			calcList = new JList();
			JScrollPane l_scrollListPane = l_hdlr.createList(140, 150, calcList, "Calculation ROIs");
            l_gbc.gridy = 9;
			// The ROI list spans two rows and takes all the vertical slack (weighty 1.0), so it
			// grows when the panel gets taller.
			l_gbc.gridheight = 2;
			l_gbc.fill = GridBagConstraints.VERTICAL;
			l_gbc.weighty = 1.0;
			l_gbl.setConstraints(l_scrollListPane, l_gbc);
			add(l_scrollListPane);
		}
	}


	/**
	 * Inner class implementing results panel.
	 */
	final class ProgressView extends JPanel
	{
		/**  Text Area. */
		JTextArea ta_results;

		/**  Elapsed time TextField. */
		JTextField tf_time;

		/** Progress Bar - rows. */
		JProgressBar pb_row;

		/** Progress Bar - columns. */
		JProgressBar pb_col;

		/** Current Column. */
		JLabel lbl_currentColumn;

		/** Max Column value. */
		JLabel lbl_maxColumn;

		/** Current Row. */
		JLabel lbl_currentRow;

		/** Max Row value. */
		JLabel lbl_maxRow;

		/**
		 * String buffer to handle results.
		 */
		private StringBuffer sb_resuls;

		/**
		 * Constructor for ProgressView class.
		 */
		ProgressView()
		{
			// true turns on double buffering for this panel.
			super(true);
			GridBagLayout l_gbl = new GridBagLayout();
			setLayout(l_gbl);

			// The results area spans rows 0 and 1 (gridheight 2), which is why the status panel
			// goes at gridy 2.
			GridBagConstraints l_gbc = new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);

			ta_results = new JTextArea(new PlainDocument());
			JScrollPane l_scrollPane = Handler.instance().createScrolledComponent(200, 300, ta_results, "Calculation Results");
			l_gbc.weightx = 1.0;
			l_gbc.weighty = 1.0;
			l_gbc.fill = GridBagConstraints.BOTH;
			l_gbl.setConstraints(l_scrollPane, l_gbc);
			add(l_scrollPane);

			JPanel l_progPanel = new JPanel();
			// The status panel keeps weight 1.0 and fill BOTH from the results area, but only one
			// row of height.
			l_gbc.gridheight = 1;
			l_gbc.gridy = 2;
			l_gbl.setConstraints(l_progPanel, l_gbc);
			add(l_progPanel);

			l_progPanel.setBorder(Constants.getBorder(1, "Current status"));

			GridBagLayout l_gbp = new GridBagLayout();
			l_progPanel.setLayout(l_gbp);

			GridBagConstraints l_gbpc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);

			JLabel l_lbl_time;

			// Labels and bars stretch horizontally and share the extra width (weightx 1.0) until
			// the time row resets it.
			l_gbpc.fill = GridBagConstraints.HORIZONTAL;
			l_gbpc.weightx = 1.0;
			lbl_currentRow = new JLabel("Row:");
			lbl_currentRow.setPreferredSize(new Dimension(100, 20));
			l_gbp.setConstraints(lbl_currentRow, l_gbpc);
			l_progPanel.add(lbl_currentRow);

			pb_row = new JProgressBar();
			pb_row.setPreferredSize(new Dimension(200, 10));
			pb_row.setMinimumSize(new Dimension(200, 10));
			pb_row.setBackground(Color.white);
			// The colour int is 255*65536 + 114*256, that is red 255, green 114, blue 0.
			pb_row.setForeground(new Color(255 * 65536 + 114 * 256));
			pb_row.setValue(0);
			l_gbpc.gridy = 1;
			// The row bar spans columns 0 and 1, leaving column 2 for lbl_maxRow in the same row.
			l_gbpc.gridwidth = 2;
			l_gbp.setConstraints(pb_row, l_gbpc);
			l_progPanel.add(pb_row);

			lbl_maxRow = new JLabel("");
			lbl_maxRow.setPreferredSize(new Dimension(50, 20));
			l_gbpc.gridy = 1;
			l_gbpc.gridx = 2;
			l_gbpc.gridwidth = 1;
			l_gbp.setConstraints(lbl_maxRow, l_gbpc);
			l_progPanel.add(lbl_maxRow);

			lbl_currentColumn = new JLabel("Column:");
			lbl_currentColumn.setPreferredSize(new Dimension(100, 20));
			l_gbpc.gridy = 2;
			l_gbpc.gridx = 0;
			// The column label spans two columns, so the column bar below lines up with the row
			// bar.
			l_gbpc.gridwidth = 2;
			l_gbp.setConstraints(lbl_currentColumn, l_gbpc);
			l_progPanel.add(lbl_currentColumn);

			pb_col = new JProgressBar();
			pb_col.setPreferredSize(new Dimension(200, 10));
			pb_col.setMinimumSize(new Dimension(200, 10));
			pb_col.setBackground(Color.white);
			pb_col.setForeground(new Color(255 * 65536 + 114 * 256));
			pb_col.setValue(0);
			l_gbpc.gridy = 3;
			l_gbpc.gridx = 0;
			l_gbpc.gridwidth = 2;
			l_gbp.setConstraints(pb_col, l_gbpc);
			l_progPanel.add(pb_col);

			lbl_maxColumn = new JLabel("");
			lbl_maxColumn.setPreferredSize(new Dimension(50, 20));
			l_gbpc.gridwidth = 1;
			l_gbpc.gridy = 3;
			l_gbpc.gridx = 2;
			l_gbp.setConstraints(lbl_maxColumn, l_gbpc);
			l_progPanel.add(lbl_maxColumn);

			l_lbl_time = new JLabel("Elapsed time:");
			l_gbpc.gridy = 4;
			l_gbpc.gridx = 0;
			// weightx goes back to 0 for the time row, so the label and field keep their preferred
			// widths.
			l_gbpc.weightx = 0.0;
			l_gbpc.gridwidth = 1;
			l_lbl_time.setPreferredSize(new Dimension(100, 20));
			l_gbp.setConstraints(l_lbl_time, l_gbpc);
			l_progPanel.add(l_lbl_time);

			String[] l_tips = new String[1];
			l_tips[0] = "Time elapsed from the beginning of the calculation";
			tf_time = Handler.instance().createTextField("", 120, 20, l_tips);
			// Elapsed time is shown but cannot be edited.
			tf_time.setEditable(false);
			l_gbpc.gridx = 1;
			l_gbp.setConstraints(tf_time, l_gbpc);
			l_progPanel.add(tf_time);
		}

		/**
		 * Lets code that holds only the progress view send result components to the outer panel's
		 * addPanel, which puts them into tabs.
		 */
		public final void addResultPanel(JComponent comp)
		{
			TabPanelCalcProgress.this.addPanel(comp);
		}
	}
}
