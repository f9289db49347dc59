/*
 * Builds a modal Swing dialog for viewing and controlling the shared DataSourceServer instance,
 * with four panels in one GridBag grid: a received-names list on the left spanning two rows, the
 * location and status panels side by side on top, and the action settings beneath them. Every
 * button and the checkbox route through one DialogActionListener that branches on the action
 * command string. After a start or restart it re-runs all four panel refresh methods so each
 * re-reads the server's state. A PropertyChangeListener registered in the constructor refreshes
 * the list on "DATA_RECEIVED" events and is detached on hide or dispose.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.io.DataSourceServer;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;

/**  
 * DataServerConfigDialog is modal dialog with settings for DataSourceServer 
 * Using this dialog you can do the following:
 * 1. Control Server socket's start-up
 * 2. Define TFC action upon received date
 * 3. Display results from the received data (file names only)
*/

public class DataServerConfigDialog extends JDialog {
	/**
	 * Used only when the dialog is hidden, to log the close.
	 */
	private static Category logger = Category.getInstance("lordano.ui.dialog.DataServerConfigDialog");
    /**
     * Kept in a field so the exact instance registered in the constructor can be removed in
     * setVisible(false) and dispose.
     */
    private PropertyChangeListener m_listener;
	
	DialogActionListener m_action;
	
	/**
	 * These panel fields are read by DialogActionListener through its owner reference, so they
	 * must be assigned before any action fires.
	 */
	ServerLocationPanel m_locPanel;
	ServerStatusPanel   m_statusPanel;
	DataListPanel  m_leftPanel;
	ActionConfigPanel   m_actionConfig;
	
    public DataServerConfigDialog() {
        // Modal, so setVisible(true) blocks the caller until the dialog is hidden.
        super(UtilsLeo.getFrame(), true);           // parent, modal
		
		setTitle("Data Server Configuration");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		// Created before any panel because each panel passes m_action to the Handler factories
		// while it is being built; building a panel first would hand them a null listener.
		m_action = new DialogActionListener();
		
		JPanel content = (JPanel) getContentPane();
		GridBagLayout gblayout = new GridBagLayout();
		content.setLayout(gblayout);
		// One constraints object is reused for all four panels and mutated between them;
		// GridBagLayout.setConstraints stores a copy, so each panel keeps the values current at
		// its own call.
		GridBagConstraints gbc =   new GridBagConstraints			
			( 0, 0,  								 // gridx, gridy
		      1, 1,  								 // gridwidth, gridheight
		      1.0, 1.0,   				// weightx, weighty
			  GridBagConstraints.CENTER,             // anchor
			  GridBagConstraints.BOTH,               // fill
			  new Insets (5, 5, 5, 5),               // insets (T,L,B,R)
			  0, 0 );  
		m_leftPanel = new DataListPanel();
		// Height 2 puts the list in column 0 across rows 0 and 1.
		gbc.gridheight = 2;
		gblayout.setConstraints(m_leftPanel, gbc);
		content.add(m_leftPanel);			
		
		m_locPanel = new ServerLocationPanel();
		// Reset to 1, otherwise the location panel would also span both rows.
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gblayout.setConstraints(m_locPanel, gbc);
		content.add(m_locPanel);
		
		m_statusPanel = new ServerStatusPanel();
		gbc.gridx = 2;
		gblayout.setConstraints(m_statusPanel, gbc);
		content.add(m_statusPanel);
		
		m_actionConfig = new ActionConfigPanel();
		// Width 2 puts the action panel in row 1 under both column 1 and column 2.
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gblayout.setConstraints(m_actionConfig, gbc);
		content.add(m_actionConfig);

		m_listener =  
		  new PropertyChangeListener() {
             @Override
             public final void propertyChange(PropertyChangeEvent event) { 
				// Other property names are ignored.
				if (event.getPropertyName().equals("DATA_RECEIVED")) {
					m_leftPanel.refreshNames();
				}	
			 }
		  };
		DataSourceServer.instance().addPropertyChangeListener(m_listener);

		// Sizes the dialog to its children's preferred sizes, including the placeholder label
		// widths.
		pack();
	}
	
	@Override
	public void setVisible(boolean args) {
		// When the helper returns false and the dialog is being shown, it is centered before
		// display.
		if (!UtilsLeo.visibleWindowAlt(args, this)) {
			if (args) UtilsLeo.centerDialog(this);
		}
		// Hiding detaches the listener, so later server events no longer reach the list.
		if (!args) {
            logger.info("Dialog closed");
            DataSourceServer.instance().removePropertyChangeListener(m_listener);
        }
		// Called last because for this modal dialog a true argument blocks here until the dialog
		// closes.
		super.setVisible(args);
	}
	
	@Override
	public void dispose() {
		// The title-bar close disposes without setVisible(false), so the listener is removed here too.
		DataSourceServer.instance().removePropertyChangeListener(m_listener);
		super.dispose();
	}
	
	
	/**
	 * Standalone launcher: logging and look-and-feel are set up before any component is built.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		DataServerConfigDialog d = new DataServerConfigDialog();
		d.setVisible(true);
	}
	
	/**
	 * @class ServerLocationPanel
	 * Panel displays desired location of TFDataServer
	 */
	 final class ServerLocationPanel extends JPanel {
		JTextField tf_port;
		JButton    btn_start;
		JButton    btn_reStart;

		ServerLocationPanel() {
			super(true);
			// Shows the port to deploy on and the Start and Re-Start buttons, whose enabled state
			// mirrors whether the server is running.
			setBorder(Constants.getBorder( EtchedBorder.LOWERED, "Server Location"));
		
			GridBagLayout      layout = new GridBagLayout();
	        GridBagConstraints gbc    = new GridBagConstraints
				(0, 0,                               // gridx, gridy
				 1, 1,                               // gridwidth, gridheight
				 0.0, 0.0,                           // weightx, weighty
				 GridBagConstraints.CENTER,          // anchor
				 GridBagConstraints.NONE,            // fill
				 new Insets(5, 5, 5, 5),             // insets (T,L,B,R)
				 0, 0 );  
			setLayout(layout);	
			
			JLabel lbl = new JLabel ("Port: ");
			layout.setConstraints(lbl, gbc);
			add(lbl);
			// The same one-element array is overwritten with each later tooltip before the next
			// factory call.
			String[] toolTip = { "Local port where server is deployed" };
			tf_port = Handler.instance().createTextField
				("", 100, 20, toolTip); 
				
			gbc.gridx = 1;
			layout.setConstraints(tf_port, gbc);
			add(tf_port);
			
			toolTip[0] = "Deploy the server on specified port";
			btn_start = Handler.instance().createFullButton
			  ("Start", null, 110, 25, toolTip, m_action, "start_action");
			gbc.gridx = 0;
			gbc.gridy = 1;
			layout.setConstraints(btn_start, gbc);	
			add(btn_start);
			
			toolTip[0] = "Stop server and re-start it on specified port";
			btn_reStart = Handler.instance().createFullButton
			  ("Re-Start", null, 110, 25, toolTip, m_action, "restart_action");
			gbc.gridx = 1;
			gbc.gridy = 1;
			layout.setConstraints(btn_reStart, gbc);	
			add(btn_reStart);

			refreshState();
		}
		
		 /**
		  * With the server alive the field shows its live port and only Re-Start is enabled;
		  * otherwise it shows the default DataSourceServer.PORT and only Start is enabled, so
		  * exactly one button is active.
		  */
		 final void refreshState() {
			if (DataSourceServer.instance().isAlive()) {
				tf_port.setText(String.valueOf(DataSourceServer.instance().getPort()));
				btn_start.setEnabled(false);
				btn_reStart.setEnabled(true);
			}
			else {
		        tf_port.setText(String.valueOf(DataSourceServer.PORT));
				btn_start.setEnabled(true);
				btn_reStart.setEnabled(false);
			}				
		}
	}
	
	
	/**
	 * @class ServerStatusPanel
	 * Panel displays TFDataServer status
	 */
	 final class ServerStatusPanel extends JPanel {
		JLabel lbl_active;
		JLabel lbl_portNumber;
		JLabel lbl_hostName;
		
		ServerStatusPanel() {
			// Reports running state, port and local host name, refreshed after start or restart.
			super(true);
			setBorder (Constants.getBorder( EtchedBorder.LOWERED, "Server Status"));
			
			GridBagLayout      layout = new GridBagLayout();
	        GridBagConstraints gbc    = new GridBagConstraints
				(0, 0,                               // gridx, gridy
				1, 1,                               // gridwidth, gridheight
				0.0, 0.0,                           // weightx, weighty
				 GridBagConstraints.CENTER,          // anchor
				 GridBagConstraints.NONE,            // fill
				 new Insets(5, 5, 5, 5),             // insets (T,L,B,R)
				 0, 0 );  
			setLayout(layout);	

			JLabel lbl = new JLabel ("Server: ");
			layout.setConstraints(lbl, gbc);
			add(lbl);
			lbl_active = new JLabel ("Inactive");
			
			gbc.gridx = 1;
			layout.setConstraints(lbl_active, gbc);
			add(lbl_active);
			
			lbl = new JLabel ("Port : ");
			gbc.gridy = 1;
			gbc.gridx = 0;
			layout.setConstraints(lbl, gbc);
			add(lbl);
			// Space-only placeholders give the labels some width when the dialog is packed while
			// the server is down.
			lbl_portNumber = new JLabel ("    ");
			gbc.gridx = 1;
			layout.setConstraints(lbl_portNumber, gbc);
			add(lbl_portNumber);
			
			lbl = new JLabel ("Local Host : ");
			gbc.gridy = 2;
			gbc.gridx = 0;
			layout.setConstraints(lbl, gbc);
			add(lbl);
			lbl_hostName = new JLabel ("         ");
			gbc.gridx = 1;
			layout.setConstraints(lbl_hostName, gbc);
			add(lbl_hostName);
			
			refreshStatus();
		}
		
	    /**
	     * If the host-name lookup throws, the method returns with "Active" and the port already
	     * set and the host label left as it was.
	     */
	    final void refreshStatus() {
			if (DataSourceServer.instance().isAlive()) {
				lbl_active.setText("Active");
				lbl_portNumber.setText(String.valueOf(DataSourceServer.instance().getPort()));
				try {
					lbl_hostName.setText(InetAddress.getLocalHost().getHostName());
				}
				catch (Exception e) {
					return;
				}
			}
			else {
				// Blanks port and host so a stopped server shows no stale values.
				lbl_active.setText("Inactive");
				lbl_portNumber.setText("       ");
				lbl_hostName.setText  ("       ");
			}
		}
	}
	
	/**
	 * @class ActionConfigPanel
	 * Panel to set set action upon receiving data
	 */
	final class ActionConfigPanel extends JPanel {
		JComboBox  cb_actions;
		JComboBox  cb_target;
		JButton    btn_set;
		
		/**
		 * Target and action combos are filled from DataSourceServer's option arrays; the chosen
		 * values are pushed to the server only when Set is pressed.
		 */
		ActionConfigPanel() {
			super(true);
			setBorder(Constants.getBorder( EtchedBorder.LOWERED, "Data Action Configuration"));
			GridBagLayout      layout = new GridBagLayout();
	        GridBagConstraints gbc    = new GridBagConstraints
				(0, 0,                               // gridx, gridy
				 1, 1,                               // gridwidth, gridheight
				 0.0, 0.0,                           // weightx, weighty
				 GridBagConstraints.CENTER,          // anchor
				 GridBagConstraints.NONE,            // fill
				 new Insets(5, 5, 5, 5),             // insets (T,L,B,R)
				 0, 0 );  
			setLayout(layout);	
			
			JLabel lb_target = new JLabel("Data Target: ");
			lb_target.setHorizontalAlignment(SwingConstants.RIGHT);
			// The EAST anchor is never reset, so every later component in this panel is
			// right-aligned in its cell.
			gbc.anchor = GridBagConstraints.EAST;
			layout.setConstraints(lb_target, gbc);
			add(lb_target);
			
			String[] toolTip = { "Target location for data import in TFCompanion" };	
			cb_target = Handler.instance().createComboBox(110, 20, toolTip);
			ComboBoxModel model = new DefaultComboBoxModel(DataSourceServer.DESTINATION_OPTIONS);
			cb_target.setModel(model);
			
			gbc.gridx = 1;
			gbc.gridy = 0;
			layout.setConstraints(cb_target, gbc);		
			add(cb_target);
	
			JLabel lb_action = new JLabel("Action after Data received:");
			lb_action.setHorizontalAlignment(SwingConstants.RIGHT);
			gbc.gridx = 0;
			gbc.gridy = 1;
			layout.setConstraints(lb_action, gbc);
			add(lb_action);

			toolTip[0] = "Software Action after data received";	
			cb_actions = Handler.instance().createComboBox(110, 20, toolTip);
			model = new DefaultComboBoxModel(DataSourceServer.ACTION_OPTIONS);
			cb_actions.setModel(model);
			
			gbc.gridx = 1;
			gbc.gridy = 1;
			layout.setConstraints(cb_actions, gbc);
			add(cb_actions);
		
			toolTip[0] = "Set current action";	
			btn_set = Handler.instance().createFullButton
					  ("Set", null, 110, 25, toolTip, m_action, "set_action");
			gbc.gridx = 1;
			gbc.weightx = 1.0;
			gbc.gridy = 2;
			layout.setConstraints(btn_set, gbc);
			add(btn_set);	
			
			// Row 2 holds the headless checkbox in column 0 beside Set in column 1.
			gbc.gridx = 0;
			gbc.weightx = 1.0;
			gbc.gridy = 2;
			String[] tip = new String[2];
            tip[0] = "Supresses popup messages";
            tip[1] = "During receiving and processing of data";
			JCheckBox cb_headless = Handler.instance().createCheckBox
					  ("Headless operation", 200, 20, 
					  tip, m_action, "headless_status");
			layout.setConstraints(cb_headless, gbc);
			add(cb_headless);
            // Mirrors Handler's current mode; setSelected does not fire an ActionEvent, so this
            // initial sync skips the headless consistency check.
            cb_headless.setSelected(Handler.instance().isHeadlessMode());
			
			refreshSelection();				  
		}
		
		/**
		 * A live server shows its current destination and action; otherwise the defaults
		 * DESTINATION_OPTION_MAIN and ACTION_OPTION_NOTIFY are selected.
		 */
		final void refreshSelection() {
			if (DataSourceServer.instance().isAlive()) {
				cb_target.setSelectedItem(DataSourceServer.instance().getDestination());
				cb_actions.setSelectedItem(DataSourceServer.instance().getAction());
			}
			else {
				cb_target.setSelectedItem(DataSourceServer.DESTINATION_OPTION_MAIN);
				cb_actions.setSelectedItem(DataSourceServer.ACTION_OPTION_NOTIFY);
			}	
		}
	}

	
			
	final class DataListPanel extends JPanel {
		JList lst_data;

		/**
		 * Holds the O.K. close button above a scrolled list of received names.
		 */
		DataListPanel() {
			super(true);
			setBorder (Constants.getBorder( 2, ""));
			GridBagLayout      layout = new GridBagLayout();
	        GridBagConstraints gbc    = new GridBagConstraints
				(0, 0,                               // gridx, gridy
				 1, 1,                               // gridwidth, gridheight
				 0.0, 0.0,                           // weightx, weighty
				 GridBagConstraints.CENTER,          // anchor
				 GridBagConstraints.NONE,            // fill
				 new Insets(5, 5, 10, 5),            // insets (T,L,B,R)
				 0, 0 );  
			setLayout(layout);	
					
			String[] toolTip = { "Closes Dialog" };	
			JButton btn = Handler.instance().createFullButton
					  ("O.K.", null, 110, 25, toolTip, m_action, "close_dialog");
			layout.setConstraints(btn, gbc);
			add(btn);		  
	
			lst_data = new JList();
			JScrollPane pane =	
			  Handler.instance().createList(120, 200, lst_data, "Data");
			// The scroll pane spans two rows and takes all extra vertical space, so the list grows
			// with the dialog while the button stays at its size.
			gbc.gridheight = 2;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridy = 1;
			layout.setConstraints(pane, gbc);
			add(pane);

			refreshNames();
		}	
		
		/**
		 * Nothing is changed when the server is down or returns null names, so the list keeps
		 * whatever it last showed. The cast assumes createList installed a LordanoListModel on
		 * lst_data.
		 */
		final void refreshNames() {
			if (DataSourceServer.instance().isAlive()) {
				String[] array = DataSourceServer.instance().getNamesArray();
				if (array != null) {
					((LordanoListModel)lst_data.getModel()).addFreshArray(array);
				}
			}
		}
	}
		
	/**
	 * Single handler for every control in the dialog, keyed by action command; unknown commands
	 * fall through and do nothing.
	 */
	final class DialogActionListener implements ActionListener {
		private DataServerConfigDialog  owner;
		
		DialogActionListener() {
			// Captures the enclosing dialog so branches can reach its panels and call its
			// setVisible and dispose.
			owner = DataServerConfigDialog.this;
		}
		
		@Override
		public final void actionPerformed(ActionEvent args) {
			String action = args.getActionCommand();
			// Start and restart share one path: both call startServer with the typed port.
			if (action.equals("start_action") || action.equals("restart_action")) {	
				String portStr = owner.m_locPanel.tf_port.getText();
				// A blank field skips the start and the refreshes, leaving the dialog unchanged.
				if (!StringUtils.isBlank(portStr)) {		
					// The cast truncates toward zero, so a parsed value of 8080.7 becomes port
					// 8080.
					int port = (int)UtilsLeo.stringToDouble(portStr);
				    // On failure a warning is shown but the refreshes below still run, so the
				    // panels reflect whatever state the server ended in.
				    if (!DataSourceServer.instance().startServer(port)) {
						String[] message =  { 
							"Problem starting the server",
							"Please check the log for details"
						};	
						Handler.instance().popMessage
							(message, "Problem starting Server", "warning");	 	
					}
					// Order among these four refreshes does not matter; each reads
					// DataSourceServer directly.
					owner.m_locPanel.refreshState();
					owner.m_statusPanel.refreshStatus();
                    owner.m_actionConfig.refreshSelection();
					owner.m_leftPanel.refreshNames();
				}
				return;
			}		
			
			if (action.equals("set_action")) {
				// Index -1 means no selection; action and destination are applied independently,
				// so one can be set while the other is skipped.
				if (owner.m_actionConfig.cb_actions.getSelectedIndex() != -1) {
					DataSourceServer.instance().setAction(
					  (String)owner.m_actionConfig.cb_actions.getSelectedItem());
				}
				if (owner.m_actionConfig.cb_target.getSelectedIndex() != -1) {
					DataSourceServer.instance().setDestination(
				      (String)owner.m_actionConfig.cb_target.getSelectedItem());
				}
                owner.m_leftPanel.refreshNames();
				return;
			}

			if (action.equals("close_dialog")) {
				// setVisible(false) detaches the listener and logs, then dispose detaches it again
				// and releases the window.
				owner.setVisible(false); 
				owner.dispose();
				return;
			}	
			
			if (action.equals("headless_status")) {
				// The source is the headless checkbox, the only control created with this command.
				JToggleButton toggle = (JToggleButton)args.getSource();
                if (toggle.isSelected()) {
                    // Turning headless on is allowed only while the first ACTION_OPTIONS entry is
                    // selected; otherwise the user is warned, the box is unticked and Handler's
                    // mode is left unchanged.
                    if (owner.m_actionConfig.cb_actions.getSelectedIndex() != 0) {
                        String[] message =  { 
                        "You have selected Headless operation",
                        "This mode requires Data options -->Load Data",
                        "Please change Data option setting before proceeding"
                        };	
                    Handler.instance().popMessage
                        (message, "Inconsistency in setting", "warning");
                    toggle.setSelected(false);
                    return;
                    }
                }
                // Reached when ticking passes the check or when unticking, which is never blocked.
                Handler.instance().setHeadlessMode(toggle.isSelected());
            }  
		}
	}
}
