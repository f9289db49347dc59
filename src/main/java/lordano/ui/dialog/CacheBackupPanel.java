/*
 * Shows the state of the cache backup thread held by TFCompanion, lets the user start or stop it
 * and change its interval, and lists the backup files so one can be picked. The constructor stacks
 * a ServiceDetailsPanel above a scrolled list of the backup directory. Both buttons in the details
 * panel send their action commands to one shared BackupActionListener. That listener calls into
 * TFCompanion and then updateServiceStatus, which redraws the status label, the button text and
 * the interval field. getSelectedName returns the file chosen in the list.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.CacheBackupRunnable;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Is the panel for showing the dialog to select one of the available backups from the
 * list of Cache backups
 */
public class CacheBackupPanel extends JPanel {

	private static final long serialVersionUID = 3349442626097416259L;
	/**
	 * Owner of the backup thread; may be null, as in main, in which case updateServiceStatus and
	 * both listener branches return early.
	 */
	private TFCompanion m_tfc;

	private ServiceDetailsPanel m_panel;

	private JList m_backupList;
	
	/**
	 * One listener shared by both buttons of ServiceDetailsPanel; it tells them apart by their
	 * action command.
	 */
	private BackupActionListener m_action;

	//------------- Constructors -------------------------
	/**
	 * Constructor
	 */
	public CacheBackupPanel(TFCompanion tfc) {
		super(true);
		m_tfc = tfc;
		// Must be created before m_panel, because the ServiceDetailsPanel constructor registers
		// m_action on its buttons; created afterwards, the buttons would be left without this
		// listener.
		m_action = new BackupActionListener();
		
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints g = new GridBagConstraints();
		this.setLayout(bag);
		//--- Content of Panel ---
		g.gridx = 0;
		g.gridy = 0;
		m_panel = new ServiceDetailsPanel();
		bag.setConstraints(m_panel, g);
		this.add(m_panel);
		
		m_backupList = new JList();
		JScrollPane scroll = Handler.instance().createScrolledComponent(250, 200, m_backupList, "Backup Files List");
		g.gridx = 0;
		g.gridy = 1;
		// The scrolled list spans two grid rows under the details panel.
		g.gridheight=2;
		bag.setConstraints(scroll, g);
		this.add(scroll);
		// Names come from BACKUP_DIR; if the listing yields null or no entries, the list keeps its
		// empty model.
		String[] files = Handler.instance().listDirectory(BACKUP_DIR);
		if (files != null && files.length > 0)
			m_backupList.setListData(files);
			
		// Brings the freshly built widgets in line with the thread's current state; with a null
		// m_tfc the initial red "Service Stopped" label stays.
		updateServiceStatus();
	}

	//------------- local classes -------------------------
	
	/**
	 * Is the inner class for the start/stop selection and initialisation.
	 */
	final class ServiceDetailsPanel extends JPanel {
		
		private static final long serialVersionUID = 7543224341240469954L;

		/**
		 * These widgets are package visible so that updateServiceStatus and BackupActionListener
		 * in the outer class can read and rewrite them.
		 */
		JLabel s_serviceActive;
		
		JButton btn_service;
		
		JTextField tf_interval;

		JButton btn_update;
		
		/**
		 * Initialize a new ServiceDetailsPanel object.
		 */
		private ServiceDetailsPanel() {
			super(true);
			setBorder(Constants.getTitledBorder("Backup Service Details", Constants.display_font));
			
			GridBagLayout bag = new GridBagLayout();
			GridBagConstraints g = new GridBagConstraints();
			this.setLayout(bag);
			//--- Content of Panel ---
			g.gridx = 0;
			g.gridy = 0;
			g.insets = new Insets(5,5,5,5);
			JLabel se = new JLabel("Backup Service");
			bag.setConstraints(se, g);
			this.add(se);
			g.gridx = 1;
			g.gridwidth = 2;
			s_serviceActive = new JLabel("Service Stopped");
			s_serviceActive.setForeground(Color.red);
			s_serviceActive.setPreferredSize(new Dimension(120,20));
			bag.setConstraints(s_serviceActive, g);
			this.add(s_serviceActive);
			g.gridx = 3;
			g.gridwidth = 1;
			String[] ttsService = new String[]{"Start backup service thread","" };
			btn_service = Handler.instance().createButton("Start service",
					null, 150, 25, ttsService);
			btn_service.addActionListener(m_action);
			// This command string is what BackupActionListener.actionPerformed matches to toggle
			// the service.
			btn_service.setActionCommand("start_stop");
			bag.setConstraints(btn_service, g);
			this.add(btn_service);
			
			g.gridx = 0;
			g.gridy = 1;
			JLabel se2 = new JLabel("Backup Interval");
			bag.setConstraints(se2, g);
			this.add(se2);
			g.gridx = 1;
			String[] ttsInterval = new String[]{"Backup intervals in minutes",""};
			tf_interval = Handler.instance().createTextField("", 70, 20, ttsInterval);
			// The interval field and the Update button start disabled; only the Enable check box
			// below turns them on.
			tf_interval.setEnabled(false);
			bag.setConstraints(tf_interval, g);
			this.add(tf_interval);
			g.gridx = 2;
			se2 = new JLabel("min");
			bag.setConstraints(se2, g);
			this.add(se2);
			g.gridx = 3;
			String[] ttsUpdate = new String[]{"Update backup Interval",""};
			btn_update = Handler.instance().createButton("Update", null, 100, 20, ttsUpdate);
			btn_update.addActionListener(m_action);
			btn_update.setActionCommand("update");
			btn_update.setEnabled(false);
			bag.setConstraints(btn_update, g);
			this.add(btn_update);
			g.gridx = 4;
			String[] tts_enable = new String[]{"Enable the change of the interval",""};
			JCheckBox en = Handler.instance().createCheckBox("Enable", 70, 20, tts_enable, null, null);
			bag.setConstraints(en, g);
			this.add(en);
			
			// Enables or disables the interval field and the Update button together with the check
			// box, so the interval can be edited only while Enable is ticked.
			en.addActionListener(new ActionListener() {
				private JCheckBox checkBox;
				private ServiceDetailsPanel details;

				{ details = ServiceDetailsPanel.this; checkBox = en; }
				@Override
				public final void actionPerformed(ActionEvent e) {
					if (checkBox.isSelected()) {
						details.btn_update.setEnabled(true);
						details.tf_interval.setEnabled(true); 
					} else {
						details.btn_update.setEnabled(false);
						details.tf_interval.setEnabled(false); 
					}
				}
			});
		}
	}

	/**
	 * Is the inner class to handle all action events
	 */
	final class BackupActionListener implements ActionListener {

		private CacheBackupPanel panel;
		BackupActionListener() { panel = CacheBackupPanel.this; }
		
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public final void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			// Events that carry no command are ignored.
			if (StringUtils.isBlank(command)) return;
			
			

			if ("start_stop".equals(command)) {
				if (panel.m_tfc == null) return;
				// Without a thread object from TFCompanion there is nothing to start or stop, so
				// the status is not refreshed either.
				CacheBackupRunnable cbr = panel.m_tfc.getBackupThread();
				if (cbr == null) return;
				// An alive thread is stopped with startBackupThread(false); a thread that is not
				// alive is started with startBackupThread(true).
				if (cbr.isAlive()) {
					panel.m_tfc.startBackupThread(false);
				} else {
					panel.m_tfc.startBackupThread(true);
				}
				
				// Refreshes the label and button text so they match the state after the toggle.
				panel.updateServiceStatus();
				
			} else if ("update".equals(command)) {
				if (panel.m_tfc == null) return;
				CacheBackupRunnable cbr = panel.m_tfc.getBackupThread();
				
				String mins = panel.m_panel.tf_interval.getText();
				// The new interval is applied only to a running thread and only when the text
				// passes isPositiveNumber; otherwise the click does nothing.
				if (cbr != null && cbr.isAlive() && UtilsLeo.isPositiveNumber(mins)) {
					double interval = UtilsLeo.stringToDouble(mins);
					// Minutes become milliseconds: "2.5" gives 2.5 * 60000 = 150000 ms, and the
					// cast to long drops any fractional millisecond.
					cbr.setBackupInterval((long)(interval*60000.0));
				}
			}
		}
	};
	
	//------------- private methods -------------------------
	/**
	 * The backup thread in tfcompanion is asked, if its alive or not.
	 * Depending on the situation, the service status will be set.
	 * Furthermore, if the thread is alive, its backup interval is presented in minutes. 
	 */
	private void updateServiceStatus() {
		if (m_tfc == null) return;
		CacheBackupRunnable thread = m_tfc.getBackupThread();
		// A missing thread and a dead thread both count as stopped; the interval field is left
		// untouched in that case.
		if (thread == null || !thread.isAlive()) {
			m_panel.s_serviceActive.setText("Stopped");
			m_panel.s_serviceActive.setForeground(Color.red);
			m_panel.btn_service.setText("Start Service");
		} else {
			m_panel.s_serviceActive.setText("Active");
			m_panel.s_serviceActive.setForeground(Color.green);
			long tt_ms = thread.getBackupInterval();
			// This is the reverse of the conversion in the listener: 150000 ms / 60000.0 = 2.5
			// minutes, then formatted with 2 passed as the digit count.
			double dmins = tt_ms/60000.0;
			String mins = UtilsLeo.trimDoubleToString(dmins,2);
			m_panel.tf_interval.setText(mins);
			m_panel.btn_service.setText("Stop Service");
		}
	}

	/**
	 * @return the name of the selected backup file 
	 */
	public String getSelectedName() {
		// Null when no entry is selected; the cast holds because the list data are the String
		// array from listDirectory.
		return (String)m_backupList.getSelectedValue();
	}
	
	//------------- static fields -------------------------
	/** The user directory where the cache backups are stored */
	private static final String BACKUP_DIR = Constants.USER_DIR+File.separator+"backup"+File.separator;
	
	private static final Category logger = Category.getInstance(CacheBackupPanel.class);

	//------------- Testing -------------------------------
	/**
	 * Testing method of the class.
	 * 
	 * @param args command line arguments - not used.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		String[] buttons = new String[]{"Load", "Cancel"};
		// Built with no TFCompanion, so the service controls stay at their defaults; the panel is
		// shown in an option dialog with Load and Cancel buttons.
		CacheBackupPanel panel = new CacheBackupPanel(null);
		Handler.instance().popOptionDialog(panel, "Cached Data Files","info", buttons, 1);
	}
}
