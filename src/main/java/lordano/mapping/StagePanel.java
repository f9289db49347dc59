/*
 * Builds a Swing panel for setting up a motorized XY stage: reference offsets, use type, a delay
 * after positioning, serial port selection, connect/disconnect, stage initialization and an offset
 * correction taken from the current stage position. Every button and radio button reports to one
 * ActionHandler, which changes the shared fields of the outer panel (selected use, selected port,
 * stage adapter) and calls the status and port subpanels. StatusPanel opens and closes the
 * controller link through the adapter, and PortPanel.setState keeps the connect and init button
 * texts in step with it, because ActionHandler picks the action from those texts. Parameters go to
 * and from JDOM elements named X_offset, Y_offset, delay and use_type, either as a new Stage
 * element or written into the element held by MappingConditionsCntl.
 */
package lordano.mapping;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.io.StageAdapterFactory;
import lordano.io.StageAdapterIF;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

public class StagePanel
extends JPanel 
{
	private static Category log = Category.getInstance(StagePanel.class.getName());
	/**
	 * Use-type codes; they index useTypeNames and are the number written as the text of the
	 * use_type element.
	 */
	public static final int DIRECT_CONTROL = 0;
	public static final int EXTERNAL_CONTROL = 1;
	public static final int SIMULATION = 2;
	/**
	 * Action commands of the three use-type radio buttons, kept in the same order as the codes 0,
	 * 1 and 2 so ActionHandler can map a command back to its code.
	 */
	private static final String[] useTypeNames = { "direct", "external", "simulation"};
	/**
	 * Selectors passed to getParameterValue to choose which element it builds.
	 */
	public static final int X_OFFSET = 0;
	public static final int Y_OFFSET = 1;
	public static final int DELAY_VALUE = 2;
	public static final int USE_TYPE = 3;
	public static final String PORT_SELECTION_ACTION = "port_selection"; 
	public static final String CONNECT_COMMAND = "connect_cmd"; 
	public static final String INIT_COMMAND = "init_stage";
	public static final String INIT_LABEL = "Init Stage"; 
	public static final String RESET_LABEL = "Reset"; 
	public static final String CONNECT_LABEL = "Connect To Controller"; 
	public static final String DISCONNECT_LABEL = "Disconnect From Controller"; 
	
	OffsetPanel m_offsetPanel;
	StatusPanel m_statusPanel;
	ActionHandler m_action;
	UsePanel m_usePanel;
	DelayPanel m_waitPanel;
	PortPanel  m_connPanel;
	/** mapping use type code: direct, remote, or simulation mode */
	int m_selectedUse = DIRECT_CONTROL;
	/**
	 * Port name that connect uses; PortPanel's combo box sets it, or StatusPanel's constructor
	 * sets it when the factory adapter is already available.
	 */
	private String m_selectedPort;
	private JTextArea m_textLog;
	/**
	 * Adapter to the stage controller; it stays null until StatusPanel.connect gets one from
	 * StageAdapterFactory, and the reset and offset-correction actions do nothing while it is
	 * null.
	 */
	private StageAdapterIF m_adapter;
	
	public StagePanel() {
		super(true);
		setBorder(Constants.getBorder(2, ""));
		// Created before any subpanel because each subpanel registers this handler as the listener
		// of its controls while it is built.
		m_action = new ActionHandler();
		// Created before StatusPanel, whose constructor may call connect, and connect may attach a
		// listener that appends adapter messages to this text area.
		m_textLog = new JTextArea();
		
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints gc = new GridBagConstraints();		
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.insets = new Insets(5,5,5,5);
		gc.fill = GridBagConstraints.BOTH;
		
		
		// Grid: offsets and status in row 0, use type and delay in row 1, then port panel,
		// correction panel and log each span both columns in rows 2 to 4.
		m_offsetPanel = new OffsetPanel();
		layout.setConstraints(m_offsetPanel, gc);
		add(m_offsetPanel);
		
		m_statusPanel = new StatusPanel();
		gc.gridx = 1;
		gc.gridy = 0;
		layout.setConstraints(m_statusPanel, gc);
		add(m_statusPanel);
		
		m_usePanel = new UsePanel();
		gc.gridx = 0;
		gc.gridy = 1;
		layout.setConstraints(m_usePanel, gc);
		add(m_usePanel);
		
		m_waitPanel = new DelayPanel();
		gc.gridx = 1;
		gc.gridy = 1;
		layout.setConstraints(m_waitPanel, gc);
		add(m_waitPanel);
		
		/*extenal connection panel*/
		m_connPanel = new PortPanel();
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 2;
		layout.setConstraints(m_connPanel, gc);
		add(m_connPanel);
		
		CorrectionPanel coPanel = new CorrectionPanel();
		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 2;
		layout.setConstraints(coPanel, gc);
		add(coPanel);
		
		JScrollPane pane = Handler.instance().createScrolledComponent(300,100,m_textLog,"Stage Controller Log");
		gc.gridx = 0;
		gc.gridy = 4;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.BOTH;
		// Only the log row has vertical weight, so it alone takes any extra height of the panel.
		gc.weighty = 1;
		layout.setConstraints(pane, gc);
		add(pane);
		
	}
	
	/**
	 * Returns property value in the form of XML element.
	 * Supported values: X_OFFSET, Y_OFFSET, DELAY_VALUE and USE_TYPE.
	 * Returns null for invalid input.
	 */
	public Element getParameterValue(int type_id) {
		// Stays null for an unknown selector or invalid input, so callers skip that parameter
		// instead of writing a bad value.
		org.jdom.Element elem = null;
		try {
			// X and Y share one path; the defaults point at the X field and are switched to the Y
			// field only for Y_OFFSET.
			if (type_id == X_OFFSET || type_id == Y_OFFSET) {
				String value;
				JTextField tf = null;
				String name = "X_offset";
				value = m_offsetPanel.tf_xOffset.getText();
				tf = m_offsetPanel.tf_xOffset;
				if (type_id == Y_OFFSET) {
					value = m_offsetPanel.tf_yOffset.getText();
					tf = m_offsetPanel.tf_yOffset;
					name = "Y_offset";
				}
				// A blank field is written back as "0" and used as the value, so an empty input
				// gives an element with text 0 rather than a warning.
				if (StringUtils.isBlank(value)) {
					value = "0";
					tf.setText(value);
				}
				// For example "12.5" gives an X_offset element with text 12.5 and a normal border;
				// "12,5x" gives no element, a highlighted field border and a warning dialog.
				if (UtilsLeo.isDoubleString(value)) {
					elem = new Element(name);
					elem.setText(value);
					Handler.instance().setSpecialBorder(tf, true);
				} else {
					Handler.instance().setSpecialBorder(tf, false);
					String[] msg = new String[3];
					msg[0] = "Stage Offset = "+value+" - is invalid";
					msg[1] = "Numerical value in mm is expected";
					msg[2] = "Please correct your input and try again";
					Handler.instance().popMessage(msg, "Invalid stage offset", "warning");
				}
			} else if (type_id == DELAY_VALUE) {
				String wait = m_waitPanel.tf_delay.getText();
				if (StringUtils.isBlank(wait)) {
					wait = "0";
					m_waitPanel.tf_delay.setText(wait);
				}
				// The delay must be an integer from 0 to 60000 ms; for example 70000 is rejected
				// with a warning and gives null.
				if (UtilsLeo.isValidIntegerString(wait, 0, 60000)) {
					elem = new Element("delay");
					elem.setText(wait);
					Handler.instance().setSpecialBorder(m_waitPanel.tf_delay, true);
				} else {
					String[] msg = new String[3];
					msg[0] = "Delay value = "+wait+" is invalid";
					msg[1] = "Value should be in [0,60000] ms range";
					msg[2] = "Please correct the value and try again";
					Handler.instance().popMessage(msg, "Invalid delay time value", "warning");
					Handler.instance().setSpecialBorder(m_waitPanel.tf_delay, false);
				}
			} else if (type_id == USE_TYPE) {
				// The use type needs no check, since m_selectedUse only ever holds a code the
				// panel set; for SIMULATION the element text is 2.
				elem = new Element("use_type");
				elem.setText(String.valueOf(m_selectedUse));
			}
			
		} catch (Exception e) {
			log.error("Problem getting input values", e);
		}
		return elem;
	}
	
	/**
	 * Tries to refresh the parameters in the current mapping conditions
	 */
	final void applyStageProperties()
	{
		MappingConditionsCntl ctlr = MappingConditionsCntl.getInstance();
		Element root = ctlr.getStageProperties();
		// Each of the four children is removed first and added again only if its field is valid,
		// so an invalid field leaves that child absent from the shared element instead of keeping
		// its old value.
		if (root != null) {
			root.removeChild("delay");
			root.removeChild("X_offset");
			root.removeChild("Y_offset");
			root.removeChild("use_type");
			Element elem = getParameterValue(X_OFFSET);
			if (elem != null) {
				root.addContent(elem);
			}
			elem = getParameterValue(Y_OFFSET);
			if (elem != null) {
				root.addContent(elem);
			}
			elem = getParameterValue(DELAY_VALUE);
			if (elem != null) {
				root.addContent(elem);
			}
			elem = getParameterValue(USE_TYPE);
			if (elem != null) {
				root.addContent(elem);
			}		
		}
	}
	
	/**
	 * Unlike applyStageProperties, it builds a new Stage element and leaves the shared conditions
	 * untouched; an invalid field is left out and still raises its warning dialog.
	 */
	public org.jdom.Element getStageProperties() {
		org.jdom.Element elem = null;
		elem = new org.jdom.Element("Stage");
		org.jdom.Element propelem = getParameterValue(StagePanel.X_OFFSET);
		if (propelem != null) {
			elem.addContent(propelem);
		}
		propelem = getParameterValue(StagePanel.Y_OFFSET);
		if (propelem != null) {
			elem.addContent(propelem);
		}
		propelem = getParameterValue(StagePanel.DELAY_VALUE);
		if (propelem != null) {
			elem.addContent(propelem);
		}
		propelem = getParameterValue(StagePanel.USE_TYPE);
		if (propelem != null) {
			elem.addContent(propelem);
		}
		return elem;
	}

	/**
	 * Loads use_type, delay, X_offset and Y_offset in that order, and each later one is tried only
	 * while every earlier load succeeded. Without a use_type child nothing is loaded and false is
	 * returned. For example use_type 2 with delay "abc" selects simulation, fails on the delay,
	 * skips both offsets and returns false. A missing delay or offset child is simply skipped.
	 */
	public boolean setParameterValue(Element elem) {
		boolean bOK = false;
		
		if (elem != null && elem.hasChildren()) {
			/* use type*/
			Element cur_elem = elem.getChild("use_type");
			if (cur_elem != null) {
				bOK = m_usePanel.loadUseType(cur_elem);
			}
			cur_elem = elem.getChild("delay");
			// loadWaitTime also calls applyStageProperties, which writes the offsets as they stand
			// in the fields at that moment, before the X and Y values below are loaded.
			if (cur_elem != null && bOK) {
				bOK = m_waitPanel.loadWaitTime(cur_elem);
			}
			cur_elem = elem.getChild("X_offset");
			if ( cur_elem != null && bOK) {
				bOK = m_offsetPanel.loadOffset(cur_elem);
			}
			cur_elem = elem.getChild("Y_offset");
			if ( cur_elem != null && bOK) {
				bOK = m_offsetPanel.loadOffset(cur_elem);
			}
		}
		return bOK;
	}

	/**
	 * Handles actions of the stage panel controls
	 */
	final class ActionHandler
	implements ActionListener
	{
		private StagePanel panel;
		/**
		 * Keeps a direct reference to the outer panel whose fields the handler changes.
		 */
		ActionHandler() {panel = StagePanel.this;}
		
		@Override
		public final void actionPerformed(ActionEvent ev) {
			// Dispatches on the action command that each control was given when it was built.
			String action = ev.getActionCommand();
			if (action.equals(useTypeNames[DIRECT_CONTROL])) {				
				panel.m_selectedUse = DIRECT_CONTROL;
			}
			else if (action.equals(useTypeNames[EXTERNAL_CONTROL])) {
				panel.m_selectedUse = EXTERNAL_CONTROL;
			}
			else if (action.equals(useTypeNames[SIMULATION])) {
				panel.m_selectedUse = SIMULATION;
			}
			else if (action.equals(PORT_SELECTION_ACTION)) {
				// The combo box is the source only for this command, so the cast holds; the
				// selection is used by the next connect.
				JComboBox box = (JComboBox)ev.getSource();
				panel.m_selectedPort = (String)box.getSelectedItem();
			}
			else if (action.equals(CONNECT_COMMAND)) {				
				// The connect button toggles: its text, set by PortPanel.setState, decides whether
				// this click connects or disconnects.
				JButton connBtn = (JButton)ev.getSource();
				String sCmd = connBtn.getText();
				if (sCmd.equals(CONNECT_LABEL))
				{
					// On failure the panel state is left unchanged; connect itself shows a dialog
					// for a missing port or a controller error.
					if (panel.m_statusPanel.connect()) { 
						log.info("Connected successfully");
						m_connPanel.setState(m_connPanel.s_connect);
					}
				} else {
					// Moves to the disconnected state even when disconnecting failed, after
					// warning the user.
					if (!panel.m_statusPanel.disconnect()) {
						log.warn("Problem disconnecting stage");
						//display warning message and let user decide
						String[] msg = new String[3];
						msg[0] = "There was a problem stopping the stage";
						msg[1] = "and/or disconnecting from the controller";
						msg[2] = "You may need to power down the controller";
						Handler.instance().popMessage(msg, "Problem disconnecting controller", "error");
					}
					m_connPanel.setState(m_connPanel.s_disconnected);
				}
			}
			else if (action.equals(INIT_COMMAND)) {
				JButton initBtn = (JButton)ev.getSource();
				String sCmd = initBtn.getText();
				// The init button also toggles: INIT_LABEL means initialize, any other text
				// (RESET_LABEL after setState(s_initialized)) means reset.
				if (sCmd.equals(INIT_LABEL)) {
					// stage initialization may take long, so run it in a worker thread
					ThreadPool.instance().addRequest(panel.new ConnectTask());
				} else { //this should be a reset command, since this is a toggle button
					if (m_adapter != null && m_adapter.isAvailable())
					{
						// After a successful reset the port panel shows the connected buttons
						// again with Init enabled; a failed reset leaves it unchanged.
						if (m_adapter.resetController()) // stops stage also
							m_connPanel.setState(m_connPanel.s_disconnect);
					}
				}
			}
			else if (action.equals("offset_corr")) {
				try {
					//set current position as reference
					if (m_adapter  != null) {
						// Counters for axes 1 and 2 are read one after another, each followed by a
						// 250 ms pause, before the two positions are taken; this blocks the
						// calling thread for about half a second.
						m_adapter.readCounter(1);
						Thread.sleep(250);
						m_adapter.readCounter(2);
						Thread.sleep(250);
						double x = m_adapter.getPosition(1);
						double y = m_adapter.getPosition(2);
						// The positions become the new offsets with two decimals, and
						// applyStageProperties then pushes them into the shared conditions.
						m_offsetPanel.tf_xOffset.setText(UtilsLeo.trimDoubleToString(x, 2));
						m_offsetPanel.tf_yOffset.setText(UtilsLeo.trimDoubleToString(y, 2));
						applyStageProperties();
					}
				} catch(Exception e) {
					log.error("Problem setting offset correction", e);
				}
			}
		}
	}
	
	/**
	 * Holds the X and Y offset fields in millimetres that getParameterValue reads and loadOffset
	 * fills.
	 */
	final class OffsetPanel
	extends JPanel
	{
		JTextField tf_xOffset;		
		JTextField tf_yOffset;
		OffsetPanel() {
			super(true);
			setBorder(Constants.getBorder(1, "XY reference offsets"));			
			GridBagLayout layout = new GridBagLayout();
			setLayout(layout);
			GridBagConstraints gc = new GridBagConstraints();			
			gc.insets = new Insets(5,5,5,5);
			gc.gridheight = 1;
			gc.gridwidth = 1;
			gc.gridx = 0;
			gc.gridy = 0;
			
			JLabel lblX = new JLabel("X offset [mm]: ");			
			layout.setConstraints(lblX, gc);
			add(lblX);
			
			JLabel lblY = new JLabel("Y offset [mm]: ");
			gc.gridy = 1;
			layout.setConstraints(lblY, gc);
			add(lblY);
			
			tf_xOffset = Handler.instance().createTextField("0", 100, 25, new String[] {"X axis offset of sample regarding stage coordinate"} );
			gc.gridy = 0;
			gc.gridx = 1;
			layout.setConstraints(tf_xOffset, gc);
			add(tf_xOffset);
			
			tf_yOffset = Handler.instance().createTextField("0", 100, 25, new String[] {"Y axis offset of sample regarding stage coordinate"} );
			gc.gridy = 1;
			gc.gridx = 1;
			layout.setConstraints(tf_yOffset, gc);
			add(tf_yOffset);
		}
		
		/**
		 * Picks the target field by the element name; a numeric value under any other name still
		 * returns true but changes nothing.
		 */
		final boolean loadOffset(Element elem) {
			boolean bOK = false;
			String cur_name = elem.getName();
			String val = elem.getTextTrim();
			if (UtilsLeo.isDoubleString(val)) {
				bOK = true;
				if (cur_name.equals("X_offset"))
				{
					tf_xOffset.setText(val);
				}
				else if (cur_name.equals("Y_offset"))
				{
					tf_yOffset.setText(val);
				}
			}
			return bOK;
		}
	}

	/**
	 * Shows instructions and a Correction button whose "offset_corr" command makes ActionHandler
	 * take the current stage position as the offsets.
	 */
	final class CorrectionPanel
	extends JPanel
	{
		CorrectionPanel() {
			super(true);
			setBorder(Constants.getBorder(2, ""));
			GridBagLayout layout = new GridBagLayout();
			setLayout(layout);
			
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridheight = 1;
			gc.gridwidth = 1;
			gc.gridx = 0;
			gc.gridy = 0;
			gc.insets = new Insets(5,5,5,5);
			
			String label = Handler.instance().assembleHtml(new String[] {
					"Manual correction for first scan point:", 
					"Position stage at the first scan point", 
					"And select 'Correction' button to calculate actual offset"
					});
			JLabel l = new JLabel(label);
			layout.setConstraints(l, gc);
			add(l);
			
			JButton btnCorr = Handler.instance().createFullButton(
					"Correction",
					null,
					120,25,
					new String[] {
							"Calculate actual offset the first scan point", 
							"Assuming that mapping recipe is loaded and ",
							"The stage is set at first point position"
					},
					owner().m_action,
					"offset_corr");
			gc.gridx = 1;			
			layout.setConstraints(btnCorr, gc);
			add(btnCorr);
		}
		private StagePanel owner() {return StagePanel.this;}
	}

	
	/**
	 * Shows the connection status and port, and performs connect, disconnect and stage homing
	 * through the outer panel's adapter.
	 */
	final class StatusPanel extends JPanel
	{
		JLabel lbl_status;
		JLabel lbl_port;
		
		StatusPanel(){
			super();
			setBorder(Constants.getBorder(1, "Status panel"));
			GridBagLayout layout = new GridBagLayout();
			setLayout(layout);
			GridBagConstraints gc = new GridBagConstraints();
			
			gc.insets = new Insets(5,5,5,5);
			gc.gridheight = 1;
			gc.gridwidth = 1;
			gc.gridx = 0;
			gc.gridy = 0;
			
			JLabel lbl = new JLabel("Status:");
			layout.setConstraints(lbl, gc);
			add(lbl);
			
			JLabel lblPort = new JLabel("Com Port:");
			gc.gridy = 1;
			layout.setConstraints(lblPort, gc);
			add(lblPort);
			
			lbl_status = new JLabel("Disconnected");
			gc.gridx = 1;
			gc.gridy = 0;
			layout.setConstraints(lbl_status, gc);
			add(lbl_status);
			
			lbl_port = new JLabel("N/A");
			gc.gridx = 1;
			gc.gridy = 1;
			layout.setConstraints(lbl_port, gc);
			add(lbl_port);
			
			// When the factory adapter is already available at start-up, the panel takes its port
			// and connects at once; this runs before PortPanel exists, and connect does not touch
			// PortPanel.
			StageAdapterIF adapter = StageAdapterFactory.getAdapter();
			if (adapter != null && adapter.isAvailable())
			{
				owner().m_selectedPort = adapter.getPortName();
				connect();
			}
		}
		
		/**
		 * Runs on a ThreadPool worker through ConnectTask and expects m_adapter to be set by an
		 * earlier connect.
		 */
		final boolean initializeStage()
		{
			boolean b = true;
			log.info("Initializing stage: homing  X and Y axis");
			try {
				//ask the user before repeating the initialization
				if (m_adapter.isStageInitialized())
				{
					// When the user picks Cancel (option 1) homing is skipped and true is
					// returned, so ConnectTask still moves the panel to the initialized state.
					String[] msg = new String[3];
					msg[0] = "The stage was already initilized";
					msg[1] = "Do you want to repeat initilaization anyway?";
					String[] optionNames = new String[] {
							"Re-Initialize", "Cancel" 
					};
					if (Handler.instance().popOptionDialog(msg, "Initilization warning", 
							"warning", optionNames, optionNames[1]) == 1)
					{
						return true;
					}
				}
				// Any exception while homing is logged and turns the result into false, which
				// makes ConnectTask move the panel back to the connected state.
				m_adapter.homeStage();
			} catch (Exception e) {
				b = false;
				log.error("Problem initializing stage", e);
			}
			return b;
		}

		/**
		 * Connects to the controller using the selected port
		 * @return true if connected successfully
		 */
		final boolean connect()
		{
			// Returns false with a warning dialog when no port is selected, and false when the
			// adapter rejects the port.
			boolean b = false; 
			if (owner().m_selectedPort != null)
			{
				if (owner().m_adapter == null)
				{
					// The adapter is fetched once and kept; later calls reuse it.
					owner().m_adapter = StageAdapterFactory.getAdapter();
					// The message listener is attached only when the adapter is first fetched and
					// is not yet available, so each adapter message event appends its text to the
					// log area.
					if (!owner().m_adapter.isAvailable()) { // use listener if port is not available
						owner().m_adapter.addPropertyChangeListener(new PropertyChangeListener() {
							// log all messages related to communications to a status panel
							private StatusPanel panel;
							{ panel = StatusPanel.this;}
							
							@Override
							public final void propertyChange(PropertyChangeEvent a_ev) {
								owner().m_textLog.append(panel.owner().m_adapter.getMessage());
							}
						});
					}
				}
				if (owner().m_adapter != null)
				{
					try {
						// An adapter that is already available counts as connected without opening
						// the port again.
						if (!owner().m_adapter.isAvailable())
						{
							b = owner().m_adapter.setPortName(owner().m_selectedPort);
						}
						else {// adapter is already available
							b = true;
						}
					} catch (LordaNoException e) {
						log.error("Problem initializing controller", e);
						Handler.instance().popMessage(e.getMessageDescription(), 
								"Problem connecting to controller", "error");
						b = false;
					}					
					// On success the labels show the adapter's port, and the joystick is turned
					// off through the adapter.
					if (b) {
						lbl_port.setText(owner().m_adapter.getPortName());
						lbl_status.setText("Connected");
						m_adapter.setJoystick(false);
					}
				} 
			} else {
				String[] msg = new String[2];
				msg[0] = "No port is selected";
				msg[1] = "Please select the communication port and try again";
				Handler.instance().popMessage(msg, "Port is not selected", "warning");
			}
			return b;
		}
		
		/**
		 * Returns true when there is no adapter or it is not available, and false only when
		 * stopping or closing throws.
		 */
		final boolean disconnect() {
			boolean b = true;
			try {
				if (owner().m_adapter != null
					&& owner().m_adapter.isAvailable())
				{
					// stopStage runs before closePort, while the port is still open.
					owner().m_adapter.stopStage();
					owner().m_adapter.closePort();
				}
			} catch(Exception e) {
				b = false; 
				log.error("Problem with disconnecting controller", e);
			}
			// The labels are reset even when stopping or closing failed.
			lbl_port.setText("");
			lbl_status.setText("Disconnected");
			return b; 
		}
		
		final StagePanel owner() {return StagePanel.this;}
	}
	
	/**
	 * Holds the port combo box and the connect and init buttons, whose texts and enabled state
	 * setState drives.
	 */
	final class PortPanel 
	extends JPanel
	{
		/**
		 * Last state passed to setState, one of the s_ codes below.
		 */
		private int s_state;
		/**
		 * Button texts; these match CONNECT_LABEL, DISCONNECT_LABEL and INIT_LABEL, which
		 * ActionHandler compares against.
		 */
		public static final String state_connect = "Connect To Controller";
		public static final String state_disconnect = "Disconnect From Controller";
		public static final String state_initialize = "Init Stage";
		
		/**
		 * States: disconnected, connected, initialized, connected again after a reset, and homing
		 * in progress.
		 */
		public static final int s_disconnected = 0;
		public static final int s_connect = 1;
		public static final int s_initialized = 2;
		public static final int s_disconnect = 3;
		public static final int s_initing = 4;
		
		/**
		 * Port names reported by the adapter; stays null if the factory gives no adapter or the
		 * lookup throws.
		 */
		private String[] m_ports;

		JButton btn_connect;
		JButton btn_init;
		
		PortPanel() {
			super(true);
			setBorder(Constants.getBorder(1, "Port selection"));
			GridBagLayout layout = new GridBagLayout();
			setLayout(layout);
			GridBagConstraints gc = new GridBagConstraints();
			
			gc.gridx = 0;
			gc.gridy = 0;
			gc.insets = new Insets(5,5,5,5);
			
			JLabel lblPorts = new JLabel("Available ports: ");
			layout.setConstraints(lblPorts, gc);
			add(lblPorts);
			
			// Ports are loaded before the combo box is built, so its model can be filled from
			// m_ports.
			loadPorts();
			
			gc.gridx = 1;
			String[] desc = new String[2];
			desc[0] = "Please select the port";
			desc[1] = "connected to the stage controller";
			JComboBox box = Handler.instance().createComboBox(
					120,
					25,
					desc);
			
			// With no port list the combo box keeps the model from createComboBox.
			if (m_ports != null) {
				box.setModel(new DefaultComboBoxModel<>(m_ports));
			}
			box.setActionCommand(PORT_SELECTION_ACTION);
			box.addActionListener(owner().m_action);
			// Selecting the first port after the listener is attached fires an action event, so
			// m_selectedPort starts as the first listed port and replaces any port StatusPanel's
			// constructor set.
			if (box.getModel().getSize() > 0) {
				box.setSelectedIndex(0);
			}			
			layout.setConstraints(box, gc);
			add(box);
			
			String[] desc_conn = new String[2];
			desc_conn[0] = "Connect to the stage";
			desc_conn[1] = "Using specified port";
			btn_connect = Handler.instance().createFullButton(
					state_connect,
					null,
					200, 25,
					desc_conn,
					owner().m_action,
					CONNECT_COMMAND);
			gc.gridwidth = 1;
			gc.gridy = 1;
			gc.gridx = 0;
			layout.setConstraints(btn_connect, gc);
			add(btn_connect);
			
			String[] desc_init = new String[2];
			desc_init[0] = "Initialize  the stage:";
			desc_init[1] = "Calibrate Limit Switch/Home positions";
			btn_init = Handler.instance().createFullButton(
					"Init stage",
					null,
					150, 25,
					desc_init,
					owner().m_action,
					INIT_COMMAND);
			gc.gridwidth = 1;
			gc.gridy = 1;
			gc.gridx = 1;
			layout.setConstraints(btn_init, gc);
			add(btn_init);
			//initially disabled
			btn_init.setEnabled(false);
			// Matches the buttons to an adapter that is already connected at start-up, as
			// StatusPanel's constructor may have connected it.
			StageAdapterIF adapter = StageAdapterFactory.getAdapter();
			if (adapter != null &&
					adapter.isAvailable())
			{
				if (adapter.isStageInitialized()) {
					setState(s_initialized);
				} else {
						setState(s_connect);
				}
			}
		}
		
		/**
		 * Catches Throwable so that errors as well as exceptions from the port lookup end in a
		 * warning dialog instead of failing construction.
		 */
		private void loadPorts() {
			try {
				StageAdapterIF adapter = StageAdapterFactory.getAdapter();
				if ( adapter != null) {
					m_ports = adapter.getAvailablePortNames();
				}
			} catch(final Throwable th) {
				log.error("Problem detecting serial ports", th);
				String msg[] = new String[]
				{ 
					"Problem initializing connection", 
					th.getMessage()
				};
				Handler.instance().popMessage(msg, "Connection or library loaction problem", "warning");
			}
		}
		
		/**
		 * Sets port panel state
		 * @param a_state
		 */
		final void setState(final int a_state) {
			// An unknown state changes nothing; s_initialized and s_initing leave the connect
			// button text as it is.
			switch(a_state) {
			case s_disconnected:{
				btn_connect.setText(state_connect);
				btn_init.setText(state_initialize);
				btn_init.setEnabled(false);
				s_state = s_disconnected;
			} break;
			case s_connect: {
				btn_connect.setText(state_disconnect);
				btn_init.setText(state_initialize);
				btn_init.setEnabled(true);
				s_state = s_connect;
			} break;
			// The init button becomes Reset, so ActionHandler's next init click resets the
			// controller.
			case s_initialized : {
				btn_init.setText(RESET_LABEL);
				btn_init.setEnabled(true);
				s_state = s_initialized;
			} break;
			// Used after a reset: the connect button still offers disconnect and Init Stage is
			// enabled again.
			case s_disconnect : {
				btn_init.setEnabled(true);
				btn_init.setText(state_initialize);
				btn_connect.setText(state_disconnect);
				btn_init.setEnabled(true);
				s_state = s_disconnect;
			} break;
			// Disables the init button while homing runs, so a second initialization cannot start.
			case s_initing	: {
				btn_init.setEnabled(false);
				btn_init.setText(state_initialize);
				s_state = s_initing;
			} break;
			} //end of switch
		}
		
		private StagePanel owner() {return StagePanel.this;}
	}	
	
	/**
	 * Radio buttons for the use type; each sends its useTypeNames entry as action command, which
	 * sets m_selectedUse.
	 */
	final class UsePanel
	extends JPanel
	{
		private JRadioButton rb_direct;
		private JRadioButton rb_external;
		private JRadioButton rb_simulation;
		UsePanel() {
			super(true);
			setBorder(Constants.getBorder(1, "Use type"));
			this.setLayout(new GridLayout(3,1,10,10));
			
			// The group makes the three buttons exclusive; direct is selected first, matching the
			// initial m_selectedUse.
			ButtonGroup group = new ButtonGroup();
			rb_direct = new JRadioButton("Direct control:");
			rb_direct.setSelected(true);
			rb_direct.addActionListener(owner().m_action);
			rb_direct.setActionCommand(StagePanel.useTypeNames[StagePanel.DIRECT_CONTROL]);
			group.add(rb_direct);
			add(rb_direct);
			
			rb_external = new JRadioButton("Remote control:");
			// Remote control can be selected only by loadUseType, since the user cannot click a
			// disabled button.
			rb_external.setEnabled(false);
			rb_external.addActionListener(owner().m_action);
			rb_external.setActionCommand(StagePanel.useTypeNames[StagePanel.EXTERNAL_CONTROL]);
			group.add(rb_external);
			add(rb_external);
			
			rb_simulation = new JRadioButton("Simulation:");
			rb_simulation.addActionListener(owner().m_action);
			rb_simulation.setActionCommand(StagePanel.useTypeNames[StagePanel.SIMULATION]);
			group.add(rb_simulation);
			add(rb_simulation);
		}
		
		final boolean loadUseType(Element elem) {
			boolean bOK = false;
			if (elem != null && "use_type".equals(elem.getName()) 
					&& UtilsLeo.isIntegerString(elem.getTextTrim())) {
				
				// For example text 2 selects Simulation and sets m_selectedUse to 2; text 7
				// returns true with no change.
				int code = Integer.parseInt(elem.getTextTrim());
				bOK = true;
				// Codes other than 0, 1 or 2 still count as loaded but change no selection.
				// Setting the radio button in code does not fire its action, so m_selectedUse
				// is set here too.
				if (code == 0) {
					rb_direct.setSelected(true);
				} else if (code == 1) {
					rb_external.setSelected(true);
				}
				else if (code == 2) {
					rb_simulation.setSelected(true);
				}
				if (code >= DIRECT_CONTROL && code <= SIMULATION) m_selectedUse = code;
			}
			return bOK;
		}
		private StagePanel owner() {return StagePanel.this;}
	}
	
	/**
	 * Holds the delay field, in milliseconds, that getParameterValue checks against the range 0 to
	 * 60000.
	 */
	final class DelayPanel
	extends JPanel
	{
		JTextField tf_delay;
		DelayPanel() {
			super(true);
			setBorder(Constants.getBorder(1, "Delay time"));
			this.setLayout(new GridLayout(2,1,10,10));			
			this.add(new JLabel(Handler.instance().assembleHtml(new String[] {"Wait time after", "positioning [msec]"})));
			tf_delay = Handler.instance().createTextField("0", 100, 25, new String[] {"Delay time after positioning"});
			this.add(tf_delay);
		}
		
		/**
		 * Loads the delay value and refreshes the stage properties
		 * @return true if the value is a valid delay
		 */
		final boolean loadWaitTime(Element elem) {
			boolean bOK = false;
			// Uses the same 0 to 60000 range as getParameterValue, so a loaded value always passes
			// a later read.
			if (elem != null && UtilsLeo.isValidIntegerString(elem.getTextTrim(), 0, 60000)) {
				tf_delay.setText(elem.getTextTrim());
				bOK = true;
				// Pushes all four current field values into the shared stage properties right
				// after the delay is set.
				applyStageProperties();
			}
			return bOK;
		}
	}
	
	/**
	 * Created by the init action and queued on ThreadPool, so stage homing runs off the event
	 * thread.
	 */
	final class ConnectTask implements Runnable
	{
		private StagePanel panel;
		ConnectTask() { panel = StagePanel.this; }
		public final void run() {
			// Runs on a ThreadPool worker, not the Swing event thread; it sets the port panel to
			// s_initing so the init button is disabled while homing runs. It moves to
			// s_initialized only if initializeStage succeeded, otherwise back to s_connect.
			panel.m_connPanel.setState(PortPanel.s_initing);
			/* init stage could be time consuming, 
			 * so it runs in this worker thread */
			if (panel.m_statusPanel.initializeStage())
				panel.m_connPanel.setState(PortPanel.s_initialized);
			else
				panel.m_connPanel.setState(PortPanel.s_connect);
		}
	}
	

}
