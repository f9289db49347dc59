/*
 * Builds a Swing panel for setting up, starting and stopping the shared DataSourceClient
 * singleton, and for choosing where the data it receives is sent. Three nested panels share one
 * grid: client settings on the left across two rows, with connection status and data target
 * stacked on the right. Every button, radio button and the target combo box report to one
 * ActionHandler. It sends client commands to ClientPanel.handleAction and the target choice to
 * DataSourceClient.setDestination. After a start or stop, ClientPanel asks StatusPanel to refresh
 * from the singleton's live state.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.io.DataSourceClient;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class DataClientConfigPanel extends JPanel
{
	/**
	 * One logger shared by the outer panel and all nested classes, which log failures of host
	 * lookup and of client actions.
	 */
	private static Category log = Category.getInstance(DataClientConfigPanel.class);
	
	/**
	 * Shared listener for every control in the nested panels; they tell their commands apart by
	 * action command string.
	 */
	ActionHandler m_action ;
	
	ClientPanel m_clientPanel;
	StatusPanel m_statePanel;
	
	TargetPanel m_targetPanel;
	
	/*****************************************************************************/
	public DataClientConfigPanel()
	{
		super(true);
		this.setBorder(Constants.getBorder(EtchedBorder.LOWERED,"Client Configuration"));
		
		// Must be created before any nested panel, because their constructors read m_action to
		// register it as a listener; created later, the controls would get a null listener and
		// their events would go unhandled.
		this.m_action = new ActionHandler();
		
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		// The client panel takes column 0 and spans both rows, so the status panel (row 0) and
		// target panel (row 1) stack beside it in column 1.
		gbc.gridheight = 2;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5,5,5,5);
		
		m_clientPanel = new ClientPanel();
		gbl.setConstraints(m_clientPanel, gbc);
		this.add(m_clientPanel);
		
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.gridy = 0;
		m_statePanel = new StatusPanel();
		gbl.setConstraints(m_statePanel, gbc);
		this.add(m_statePanel);
		
		gbc.gridx = 1;
		gbc.gridy = 1;
		m_targetPanel = new TargetPanel();
		gbl.setConstraints(m_targetPanel, gbc);
		this.add(m_targetPanel);
	}
	/********************************************************************************/
	public void setTarget(int where, boolean modif)
	{
		// Selecting fires the combo box's action event, so ActionHandler also pushes the new index
		// to DataSourceClient.setDestination; an index outside the option list is rejected by the
		// combo box, and -1 clears the selection, which the handler ignores.
		m_targetPanel.cb_target.setSelectedIndex(where);
		// Passing false locks the target so the user cannot change it from this panel.
		m_targetPanel.cb_target.setEnabled(modif);
	}
	/********************************************************************************/
	final class TargetPanel extends JPanel
	{
		/**
		 * Its selected index follows the order of DataSourceClient.DESTINATION_OPTIONS and is
		 * passed straight to setDestination.
		 */
		JComboBox cb_target;
		
		/********************************************************************************/
		TargetPanel()
		{
			super(true); // double buffered
			this.setBorder(Constants.getBorder(EtchedBorder.LOWERED,"Data action"));
			
			GridBagLayout gbl = new GridBagLayout();
			this.setLayout(gbl);
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(10,5,5,5);

			JLabel lbl_target = new JLabel("Data Target: ");
			gbl.setConstraints(lbl_target, gbc);
			this.add(lbl_target);
			
			gbc.gridx = 1;
			cb_target = Handler.instance().createComboBox(120,25,new String[]{"The destination of the received data"});
			cb_target.setModel(new DefaultComboBoxModel<String>(DataSourceClient.DESTINATION_OPTIONS));
			// The default selection is made before the listener is attached below, so building the
			// panel does not change the client's destination.
			cb_target.setSelectedItem(DataSourceClient.DESTINATION_OPTION_MAIN);
			cb_target.setActionCommand("target_action");
			cb_target.addActionListener(getOuterPanel().m_action);
			gbl.setConstraints(cb_target, gbc);
			this.add(cb_target);
		}
		/********************************************************************************/
		private DataClientConfigPanel getOuterPanel()
		{
			return DataClientConfigPanel.this;
		}	}
	/*****************************************************************************/	
	final class StatusPanel extends JPanel
	{
		/**
		 * Value labels filled by refresh(); the labels in column 0 are static captions.
		 */
		JLabel lbl_portNumber;
		JLabel lbl_clientState;
		JLabel lbl_hostName;
		/*****************************************************************************/
		StatusPanel()
		{
			super(true);
			this.setBorder(Constants.getBorder(EtchedBorder.LOWERED,"Client Status"));
			
			GridBagLayout gbl = new GridBagLayout();
			this.setLayout(gbl);
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.weightx = 1;
			gbc.insets = new Insets(10,5,5,5);
			
			JLabel lbl_client = new JLabel("Client:");
			lbl_client.setHorizontalAlignment(SwingConstants.RIGHT);
			gbl.setConstraints(lbl_client, gbc);
			this.add(lbl_client);
			
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(5,5,5,5);
			JLabel lbl_port = new JLabel("Port:");
			lbl_port.setHorizontalAlignment(SwingConstants.RIGHT);
			gbl.setConstraints(lbl_port, gbc);
			this.add(lbl_port);
			
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.insets = new Insets(5,5,5,5);
			JLabel lbl_host = new JLabel("Host Name:");
			lbl_host.setHorizontalAlignment(SwingConstants.RIGHT);
			gbl.setConstraints(lbl_host, gbc);
			this.add(lbl_host);
			
			gbc.gridy = 0;
			gbc.gridx = 1;
			lbl_clientState = new JLabel("Disconnected");
			gbl.setConstraints(lbl_clientState, gbc);
			this.add(lbl_clientState);
			
			gbc.gridy = 1;
			gbc.gridx = 1;
			// The trailing spaces give the label some width before a real port number replaces the
			// text.
			lbl_portNumber = new JLabel("N/A        ");
			gbl.setConstraints(lbl_portNumber, gbc);
			this.add(lbl_portNumber);
			
			gbc.gridy = 2;
			gbc.gridx = 1;
			lbl_hostName = new JLabel("N/A       ");
			gbl.setConstraints(lbl_hostName, gbc);
			this.add(lbl_hostName);
			
			// Called once here so the panel shows a client that is already running when it is
			// opened, not just the default "Disconnected".
			this.refresh();
		}
		/*****************************************************************************/
		final void refresh()
		{
			// isAlive() is asked again on each call, so the labels show the client's state at the
			// moment of refresh, not a cached flag.
			String status = DataSourceClient.instance().isAlive() ? "Connected" : "Disconnected";
			lbl_clientState.setText(status);
			if (DataSourceClient.instance().isAlive())
			{
				lbl_portNumber.setText(String.valueOf(DataSourceClient.instance().getPort()));
				lbl_hostName.setText(DataSourceClient.instance().getHost());
			}
			else
			{
				lbl_portNumber.setText("N/A       ");
				lbl_hostName.setText("N/A       ");
			}
		}
	}
	/*****************************************************************************/
	final class ClientPanel extends JPanel
	{
		/**
		 * Options for the server type combo box.
		 */
		final String[] SERVER_TYPES = new String[]{"Horiba"};
		
		private JTextField tf_serverName;
		private JTextField tf_serverPort;
		
		private JButton btn_start;
		private JButton btn_stop;
		
		private JRadioButton rb_local;
		private JRadioButton rb_remote;
		
		/*****************************************************************************/
		ClientPanel()
		{
			super(true);
			this.setBorder(Constants.getBorder(EtchedBorder.LOWERED,"Data Client"));
		
			GridBagLayout gbl = new GridBagLayout();
			this.setLayout(gbl);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(10,5,5,5);
			JLabel lbl_serverType = new JLabel("Server Type:");
			lbl_serverType.setHorizontalAlignment(SwingConstants.RIGHT);
			gbl.setConstraints(lbl_serverType, gbc);
			this.add(lbl_serverType);
			
			gbc.gridy = 1;
			gbc.insets = new Insets(5,5,5,5);
			JLabel lbl_serverName = new JLabel("Server Name:");
			lbl_serverName.setHorizontalAlignment(SwingConstants.RIGHT);
			gbl.setConstraints(lbl_serverName, gbc);
			this.add(lbl_serverName);
			
			gbc.gridy = 2;
			JLabel lbl_serverPort = new JLabel("Server Port:");
			lbl_serverPort.setHorizontalAlignment(SwingConstants.RIGHT);
			gbl.setConstraints(lbl_serverPort, gbc);
			this.add(lbl_serverPort);
			
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.insets = new Insets(10,5,5,5);
			
			// the tooltip array is shared by the following fields
			String[] tips = new String[]{"The type of the server that is used"};
			JComboBox cb_serverType = Handler.instance().createComboBox(120,25,tips);
			cb_serverType.setModel(new DefaultComboBoxModel<String>(SERVER_TYPES));
			gbl.setConstraints(cb_serverType, gbc);
			this.add(cb_serverType);
			
			gbc.gridy = 1;
			gbc.insets = new Insets(5,5,5,5);
			tips[0] = "The name of the server for connection";
			this.tf_serverName = Handler.instance().createTextField("",120,25,tips);
			gbl.setConstraints(tf_serverName, gbc);
			this.add(tf_serverName);
			
			gbc.gridy = 2;
			gbc.insets = new Insets(5,5,5,5);
			tips[0] = "The server port";
			this.tf_serverPort = Handler.instance().createTextField("10000",120,25,tips);
			gbl.setConstraints(tf_serverPort, gbc);
			this.add(tf_serverPort);
			
			gbc.gridy = 3;
			gbc.gridx = 0;
			String[] btnTips = new String[]{"Start the client","and connect it to the server"};
			this.btn_start = Handler.instance().createButton("Start", "ArrowOn.gif", 120, 25, btnTips);
			btn_start.setActionCommand("start_action");
			btn_start.addActionListener(getOuterPanel().m_action);
			gbl.setConstraints(btn_start, gbc);
			this.add(btn_start);
			
			gbc.gridy = 3;
			gbc.gridx = 2;
			btnTips[0] = "Stop the client";
			btnTips[1] = "and close the connection to server";
			this.btn_stop = Handler.instance().createButton("Stop", "Cancel_.gif", 120, 25, btnTips);
			btn_stop.setActionCommand("stop_action");
			btn_stop.addActionListener(getOuterPanel().m_action);
			gbl.setConstraints(btn_stop, gbc);
			this.add(btn_stop);
			
			gbc.gridy = 1;
			gbc.gridx = 2;
			ButtonGroup bg = new ButtonGroup();
			JPanel pan_localremote = new JPanel();
			pan_localremote.setBorder(Constants.getBorder(2,""));
			pan_localremote.setLayout(new GridLayout(2,1,0,10));
			rb_local = new JRadioButton("Local Host");
			rb_remote = new JRadioButton("Remote Host");
			pan_localremote.add(rb_local);
			pan_localremote.add(rb_remote);
			bg.add(rb_local);
			bg.add(rb_remote);
			
			rb_local.setSelected(true);
			rb_local.setActionCommand("local_action");
			rb_local.addActionListener(getOuterPanel().m_action);
			rb_remote.setActionCommand("remote_action");
			rb_remote.addActionListener(getOuterPanel().m_action);
			gbl.setConstraints(pan_localremote, gbc);
			this.add(pan_localremote);
			
			// A null command takes the same path as "local_action": the server name field gets the
			// local host name and is locked, matching the pre-selected Local Host radio button.
			this.handleAction(null);
		}
		/*****************************************************************************/
		private String getServerName()
		{
			// Trimmed, so the single space written in remote mode reads as empty and fails
			// validation until the user types a name.
			return this.tf_serverName.getText().trim();
		}
		/*****************************************************************************/
		private int getServerPort()
		{
			// Returns 0 for any text that is not an integer string, and 0 doubles as the invalid
			// marker; for example "10000" gives 10000, while "abc" and "0" both give 0.
			int ret_val = 0;
			String sPort = this.tf_serverPort.getText().trim();
			if(UtilsLeo.isIntegerString(sPort))
			{
				ret_val = (int)UtilsLeo.stringToDouble(sPort);
			}
			return ret_val;
		}
		/*****************************************************************************/
		private boolean validateSettings()
		{
			// The port is checked first, and the host name is only looked up when the port is
			// valid; each field's border is marked true or false to show the user which setting
			// failed.
			boolean ret_val = true;
			
			if(this.getServerPort() == 0)
			{
				Handler.instance().setSpecialBorder(this.tf_serverPort, false);
				ret_val = false;
			}
			else
			{
				Handler.instance().setSpecialBorder(this.tf_serverPort, true);
			}
			if(ret_val)
			{
				try
				{
					// isNotBlank short-circuits, so a blank name is rejected without a lookup;
					// InetAddress.getByName would otherwise resolve an empty string to the
					// loopback address. An unknown host throws rather than returning null.
					ret_val = StringUtils.isNotBlank(this.getServerName()) && InetAddress.getByName(this.getServerName()) != null;
				}
				catch (UnknownHostException ex)
				{
					ret_val = false;
					log.error("Host : " + this.getServerName() + " was not found on the network",ex);
				}
				Handler.instance().setSpecialBorder(this.tf_serverName, ret_val);
			}
			return ret_val;
		}
		/*****************************************************************************/
		final void handleAction(String cmd)
		{
			try
			{
				// getLocalHost may throw UnknownHostException, which the outer catch logs, leaving
				// the field unchanged.
				if(cmd == null || cmd.equals("local_action") )
				{
					tf_serverName.setText(InetAddress.getLocalHost().getHostName());
					tf_serverName.setEnabled(false);
				}
				else if(cmd.equals("remote_action"))
				{
					// Clearing the local host name lets the user type a remote one; the space
					// trims away in getServerName.
					tf_serverName.setText(" ");
					tf_serverName.setEnabled(true);
				}
				else if(cmd.equals("start_action"))
				{
					// A running client is never restarted here; the user must stop it first.
					if( DataSourceClient.instance().isAlive() )
					{
						Handler.instance().popMessage(new String[]
							{
								"Client is already active",
								"To RESTART the client", 
								"Please Stop it first" , 
								"and  try to Start again"
							} 
						, "Cannot start the client",
						 "warning");
					}
					else if(this.validateSettings())
					{
						DataSourceClient.instance().setPort(this.getServerPort());
						DataSourceClient.instance().setHost(this.getServerName());
						DataSourceClient.instance().startClient();
					}
					// Checked again after startClient, so the buttons swap and status updates only
					// if the client really came up; a failed validation or start leaves Start
					// enabled.
					if( DataSourceClient.instance().isAlive() )
					{
						btn_start.setEnabled(false);
						btn_stop.setEnabled(true);
						getOuterPanel().m_statePanel.refresh();
					}
				}
				else if(cmd.equals("stop_action"))
				{
					// The buttons and status are reset even when the client was not running, so
					// Stop always returns the panel to its idle state.
					if( DataSourceClient.instance().isAlive() )
					{
						DataSourceClient.instance().stopClient();
					}
					btn_stop.setEnabled(false);
					btn_start.setEnabled(true);
					getOuterPanel().m_statePanel.refresh();
				}
			}
			catch(Throwable ex)
			{
				log.error("Problem updating DataClient panel",ex);
			}
		}
		/*****************************************************************************/
		private DataClientConfigPanel getOuterPanel()
		{
			return DataClientConfigPanel.this;
		}
	}
	/*****************************************************************************/
	final class ActionHandler implements ActionListener
	{
		/**
		 * Held explicitly so actionPerformed can reach the nested panels built by the outer
		 * instance.
		 */
		private DataClientConfigPanel owner;
		/*****************************************************************************/
		ActionHandler()
		{
			super();
			this.owner = DataClientConfigPanel.this;
		}
		/*****************************************************************************/
		@Override
		public final void actionPerformed(ActionEvent ev)
		{
			String cmd = ev.getActionCommand();
			// The four client commands go to ClientPanel.handleAction, which tells them apart
			// itself; unknown commands are ignored.
			if(cmd.equals("local_action") || cmd.equals("remote_action")
					|| cmd.equals("start_action") || cmd.equals("stop_action"))
			{
				owner.m_clientPanel.handleAction(cmd);
			}
			else if(cmd.equals("target_action"))
			{
				TargetPanel pan = owner.m_targetPanel;
				int index = pan.cb_target.getSelectedIndex();
				// The index is -1 when the combo box has no selection, and nothing is sent to the
				// client in that case.
				if(index >= 0)
				{
					DataSourceClient.instance().setDestination(index);
				}
			}
		}
	}
	/**********************************************************/
	public static void main(String[] args)
	{
		// Logging and look and feel are set up before any component is created, so the panel is
		// built with the chosen look.
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		
		// Runs the panel alone in a dialog owned by the frame from UtilsLeo.getFrame().
		DataClientConfigPanel panel = new DataClientConfigPanel();
		
		JDialog diag_main = new JDialog(UtilsLeo.getFrame());
		diag_main.getContentPane().add(panel);
		diag_main.pack();
		
		UtilsLeo.centerDialog(diag_main);
		
		diag_main.setVisible(true);
	}
}
