/*
 * Builds a Swing panel for editing a board's IP address, port and gateway, with a choice of DHCP
 * or static addressing and of USB or LAN connection. The constructor stores the given values and
 * then builds the inner IPDataPanel, which reads them to fill and lock the fields. It also adds an
 * Update button that sends WRITE_IP_ACTION to the caller's listener. The fields, radio buttons and
 * combo are static, so the static getters read whichever panel was built last and throw a
 * NullPointerException before any panel exists. displayFrame wraps a panel in an IPPanelFrame and
 * shows it.
 */
package lordano.spectrometer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class UpdateIPPanel extends JPanel{

	public static final String WRITE_IP_ACTION = "write_ip";
	private static final long serialVersionUID = 728452118408407417L;
	/**
	 * Action listener for the panel
	 */
	private ActionListener m_listener = null;
	/**
	 * IP address, port and gateway
	 */
	private static JTextField ipAddressField, portField, gatewayField;
	/**
	 * The data panel
	 */
	private IPDataPanel m_dataPanel = null;
	/**
	 * IP parameters
	 */
	String m_IPaddress, m_IPport, m_IPgateway;
	boolean m_dhcp;

	/**
	 * Radio buttons for DHCP or static IP
	 */
	private static JRadioButton dhcpRadio, staticIpRadio;
	/**
	 * Connection type combo
	 */
	private static JComboBox connectionCombo;
	/**
	 * Each entry's index matches the USB and LAN constants, so m_connType and getConnectionType
	 * use those constants directly as combo indexes.
	 */
	public static final String[] CONN_OPTIONS = new String[]{TCPSpectrometerPropertiesINF.USB_CONNECTION,
		TCPSpectrometerPropertiesINF.LAN_CONNECTION};

	public static final int USB = 0, LAN = 1;

	private int m_connType = LAN;

	/**
	 * The fixed byte length that getValue pads the address message up to.
	 */
	public static int IP_MESSAGE_LENGTH = 38;

	/**
	 * ActionListener is notified when the update button is pressed
	 * @param listener ActionListener 
	 */
	public UpdateIPPanel(ActionListener listener, String ipAddress, String port, String gateway,
			boolean dhcp, int connType){
		super(true);
		m_listener = listener;
		// These fields must be set before IPDataPanel is built, because its constructor reads them
		// to choose the radio button, the combo index and the field texts.
		m_IPaddress = ipAddress;
		m_IPport = port;
		m_IPgateway = gateway;
		m_dhcp = dhcp;
		m_connType = connType;
		setBorder(Constants.getBorder(1, "IP parameters change"));

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gc = new GridBagConstraints();

		//Panel with the IP data fields
		m_dataPanel = new IPDataPanel();
		// The data panel spans two columns and three rows, and the button sits below it at row 4.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.gridheight = 3;
		gc.insets = new Insets(5, 5, 5, 5);
		gbl.setConstraints(m_dataPanel, gc);
		add(m_dataPanel);
		String[] ttip = {"Uprade connection properties"};
		JButton button = Handler.instance().createButton("Update Connection", null, 200, 25, ttip);
		button.addActionListener(m_listener);
		button.setActionCommand(WRITE_IP_ACTION);
		gc.gridx = 0;
		gc.gridy = 4;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gbl.setConstraints(button, gc);
		add(button);
	}

	public static byte[] getValue(){
		// Joins the three trimmed field texts with commas, encodes them with the platform default
		// charset, and pads the result with '*' bytes up to IP_MESSAGE_LENGTH. For example, a
		// 20-byte join gets 18 '*' bytes, for 38 in all. A join of 38 bytes or more is returned
		// unchanged.
		StringBuilder buf = new StringBuilder();
		buf.append(ipAddressField.getText().trim()).append(',');
		buf.append(portField.getText().trim()).append(',');
		buf.append(gatewayField.getText().trim());
		String helshit = buf.toString();
		byte[] toRet = helshit.getBytes();
		if(toRet.length < IP_MESSAGE_LENGTH){
			byte[] tmp = new byte[IP_MESSAGE_LENGTH - toRet.length];
			Arrays.fill(tmp, (byte)'*');
			byte[] toReturn = new byte[IP_MESSAGE_LENGTH];
			System.arraycopy(toRet, 0, toReturn, 0, toRet.length);
			System.arraycopy(tmp, 0, toReturn, toRet.length, tmp.length);
			toRet = new byte[IP_MESSAGE_LENGTH];
			System.arraycopy(toReturn, 0, toRet, 0, IP_MESSAGE_LENGTH);
		}
		return toRet;
	}

	public static String[] getStringValue(){
		// Returns address, port and gateway in that order, trimmed and without validation.
		String[] toReturn = new String[3];
		toReturn[0] = ipAddressField.getText().trim();
		toReturn[1] = portField.getText().trim();
		toReturn[2] = gatewayField.getText().trim();
		return toReturn;
	}

	public boolean validateValues(){
		// With DHCP selected this returns true without checking anything. Otherwise it checks
		// address, then port, then gateway, and stops at the first failure. Address and gateway
		// need non-blank text with exactly three dots, and the port needs an integer string. Each
		// checked field is marked through setSpecialBorder as passed or failed, while fields after
		// a failure keep their old marking.
		boolean result = false;
		if(!dhcpRadio.isSelected()){
		String text = ipAddressField.getText().trim();
		if(StringUtils.isNotBlank(text) && (StringUtils.countMatches(text, ".") == 3)){
			result = true;
			Handler.instance().setSpecialBorder(ipAddressField, true);
		}
		else{
			Handler.instance().setSpecialBorder(ipAddressField, false);
		}
		if(result){
			text = portField.getText().trim();
			if(StringUtils.isNotBlank(text) && UtilsLeo.isIntegerString(text)){
				result = true;
				Handler.instance().setSpecialBorder(portField, true);
			}
			else{
				result = false;
				Handler.instance().setSpecialBorder(portField, false);
			}
		}
		if(result){
			text = gatewayField.getText().trim();
			if(StringUtils.isNotBlank(text) && (StringUtils.countMatches(text, ".") == 3)){
				result = true;
				Handler.instance().setSpecialBorder(gatewayField, true);
			}
			else{
				result = false;
				Handler.instance().setSpecialBorder(gatewayField, false);
			}
		}
		}
		else{
			result = true;
		}
		return result;
	}
	/**
	 * A container class wrapping the IP data fields,
	 * the DHCP radio buttons and the connection type combo
	 */
	final class IPDataPanel extends JPanel{

		private static final long serialVersionUID = 3692615585076059849L;

		IPDataPanel(){
			super(true);
			setBorder(Constants.getBorder(2, ""));

			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);
			GridBagConstraints gc = new GridBagConstraints();
			// Labels fill column 0 at rows 0 to 2, and the matching text fields fill column 1.
			// Rows 3 and 4 hold the radio buttons and the connection combo.
			gc.gridx = 0;
			gc.gridy = 0;
			gc.insets = new Insets(5, 5, 5, 5);
			JLabel label = new JLabel("IP address");
			gbl.setConstraints(label, gc);
			add(label);
			gc.gridy = 1;
			label = new JLabel("Port");
			gbl.setConstraints(label, gc);
			add(label);
			gc.gridy = 2;
			label = new JLabel("Gateway");
			gbl.setConstraints(label, gc);
			add(label);
			gc.gridx = 1;
			gc.gridy = 0;
			String[] ttip = {"static IP address will be assign to be assigned to the board"};
			// Assigning the static fields here replaces those of any earlier panel.
			ipAddressField = Handler.instance().createTextField("", 150, 25, ttip);
			gbl.setConstraints(ipAddressField, gc);
			add(ipAddressField);
			gc.gridy = 1;
			ttip[0] = "Port to sccess the board";
			portField = Handler.instance().createTextField("", 150, 25, ttip);
			gbl.setConstraints(portField, gc);
			add(portField);
			gc.gridy = 2;
			ttip[0] = "Network gateway";
			gatewayField = Handler.instance().createTextField("", 150, 25, ttip);
			gbl.setConstraints(gatewayField, gc);
			add(gatewayField);

			//The DHCP radio buttons
			dhcpRadio = new JRadioButton("Enable DHCP");
			staticIpRadio = new JRadioButton("Static IP");
			ButtonGroup group = new ButtonGroup();
			group.add(dhcpRadio);
			group.add(staticIpRadio);
			gc.gridy = 3;
			gc.gridx = 0;
			gbl.setConstraints(staticIpRadio, gc);
			add(staticIpRadio);
			gc.gridx = 1;
			gbl.setConstraints(dhcpRadio, gc);
			add(dhcpRadio);

			// When m_dhcp is false, the static button is selected explicitly so that one of the
			// two buttons is always on.
			dhcpRadio.setSelected(m_dhcp);
			if(!m_dhcp){
				//if not do DHCP the choose the static button
				staticIpRadio.setSelected(true);
			}
			// Runs once now so the fields start filled and locked or unlocked to match the initial
			// selection.
			updateFields(dhcpRadio.isSelected());
			//if anything has changed DHCP update the panel accordingly
			dhcpRadio.addItemListener(new ItemListener(){

				// Holds the enclosing IPDataPanel, set in the instance initializer, so the
				// listener can call its private updateFields.
				private IPDataPanel panel = null;
				{
					panel = IPDataPanel.this;
				}
				// An ItemEvent fires on both select and deselect, and each time the fields are
				// refreshed from dhcpRadio's current state.
				public final void itemStateChanged(ItemEvent ie){
					panel.updateFields(dhcpRadio.isSelected());
				}
			});
			gc.gridx = 0;
			gc.gridy = 4;
			label = new JLabel("Connection Type:");
			gbl.setConstraints(label, gc);
			add(label);
			ttip[0] = "Select Connection type";
			gc.gridx = 1;
			gc.gridy = 4;
			connectionCombo = Handler.instance().createComboBox(150, 25, ttip);
			connectionCombo.setModel(new DefaultComboBoxModel<String>(CONN_OPTIONS));
			// Throws IllegalArgumentException if m_connType is below -1 or above 1; -1 leaves
			// nothing selected.
			connectionCombo.setSelectedIndex(m_connType);
			gbl.setConstraints(connectionCombo, gc);
			add(connectionCombo);
			connectionCombo.addItemListener(new ItemListener(){
				private IPDataPanel panel = null;
				{
					panel = IPDataPanel.this;
				}
				public final void itemStateChanged(ItemEvent ie){
					// Choosing USB locks the fields as DHCP does, while LAN unlocks them whatever
					// the DHCP button shows.
					int indexOfCombo = connectionCombo.getSelectedIndex();
					if(indexOfCombo == USB){
						panel.updateFields(true);
					}
					else{
						panel.updateFields(false);
					}
				}
			});
		}
		/**
		 * if DHCP is selected the fields are filled with the stored
		 * values and made non editable
		 */
		private void updateFields(boolean dhcp){
			// Both branches copy each non-blank stored value into its field and make every field
			// editable only when dhcp is false. They differ only in whether editability is set
			// before or after the texts. A blank stored value leaves that field's current text in
			// place.
			boolean enable = !dhcp;
			if(dhcp){
				//do not allow editing of the fields Ip
				if(StringUtils.isNotBlank(m_IPaddress)){
					ipAddressField.setText(m_IPaddress);
				}
				if(StringUtils.isNotBlank(m_IPport)){
					portField.setText(m_IPport);
				}
				if(StringUtils.isNotBlank(m_IPgateway)){
					gatewayField.setText(m_IPgateway);
				}
				gatewayField.setEditable(enable);
				portField.setEditable(enable);
				ipAddressField.setEditable(enable);
			}
			else{
				gatewayField.setEditable(enable);
				portField.setEditable(enable);
				ipAddressField.setEditable(enable);
				if(StringUtils.isNotBlank(m_IPaddress)){
					ipAddressField.setText(m_IPaddress);
				}
				if(StringUtils.isNotBlank(m_IPport)){
					portField.setText(m_IPport);
				}
				if(StringUtils.isNotBlank(m_IPgateway)){
					gatewayField.setText(m_IPgateway);
				}
			}
		}
	}
	/**
	 * @return true if we shall use DHCP
	 */
	public static boolean isDHCP(){
		return dhcpRadio.isSelected();
	}
	/**
	 * Set the connection type combo to that 
	 * @param type
	 */
	public void setConnection(int type){
		// The combo's item listener runs when the index actually changes, which updates field
		// editability.
		connectionCombo.setSelectedIndex(type);
	}
	/**
	 * @return {@link UpdateIPPanel#LAN} or {@link UpdateIPPanel#USB}
	 */
	public static int getConnectionType(){
		// Returns the combo index: 0 for USB, 1 for LAN, or -1 if nothing is selected.
		return connectionCombo.getSelectedIndex();
	}

	/**
	 * A frame in which to enclose the UpdateIPPanel.
	 */
	public static class IPPanelFrame extends JFrame{

		/**
		 * The constructor sets title and icon and hides and
		 * disposes the frame when it is closed.
		 */
		public IPPanelFrame(){
			super();
			//Set meaningful title and icon to frame
			setTitle("IP Configuration Dialog");
			setIconImage(Handler.instance().getFrameIcon());
			// add window listener
			addWindowListener(new WindowAdapter(){

				private JFrame m_frame = null;
				{
					m_frame = IPPanelFrame.this;
				}

				/**
				 * Invoked when a window is in the process of being closed.
				 * @param e WindowEvent  
				 */
				public final void windowClosing(WindowEvent e) {
					// Hiding goes through the overridden setVisible below, and then dispose
					// releases the window's resources.
					m_frame.setVisible(false);
					m_frame.dispose();
				}
			});
		}
		/**
		 * Set visibility of this frame. The frame is centered when
		 * UtilsLeo.visibleWindowAlt returns false
		 * @param visible, boolean
		 */
		public void setVisible(boolean visible){
			// The centering check runs on hide as well as on show, always before the superclass
			// call.
			if(!UtilsLeo.visibleWindowAlt(visible, this)){
				//Center frame in the middle of screen
				UtilsLeo.centerDialog(this);
			}
			super.setVisible(visible);
		}
	}

	public static void displayFrame(ActionListener listener, 
			String ipAddress, String port, String gateway, boolean dhcp, int connType){
		UpdateIPPanel panel = new UpdateIPPanel(listener, ipAddress, port, gateway, dhcp, connType);
		IPPanelFrame frame = new IPPanelFrame();
		frame.getContentPane().add(panel);
		frame.pack();
		frame.setVisible(true);
	}
	
	public static void main(String[] args){
		// Demo entry point that shows the dialog with a null listener, so the Update button has no
		// effect.
		Handler.instance().setLookFeel();
		Handler.instance().configureLog();
		UpdateIPPanel.displayFrame(null, "192.168.1.10", "7", "192.168.1.1", false, UpdateIPPanel.LAN);

	}
}
