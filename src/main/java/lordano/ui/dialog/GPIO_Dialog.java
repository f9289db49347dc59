/*
 * Modal dialog that selects the serial port used by GPIOTriggerController and drives its five
 * output triggers. The top grid (TriggerGridPanel) holds an ON and an OFF radio button for each
 * trigger 0 to 4, with each pair joined in its own ButtonGroup. The bottom panel holds the port
 * combo box and a Check Port button. Every button reports to one ControlActionListener, which
 * dispatches on the action command. "check" connects the chosen port and then reloads the radio
 * buttons from the controller. "setN" and "clearN" call setTriggerOut or clearTriggerOut with
 * index N and show a warning when the call returns false. m_action must exist before the grid is
 * built, because the grid registers it on each button.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.io.GPIOTriggerController;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Dialog for selecting the GPIO controller port and setting/clearing its output triggers
 */
public class GPIO_Dialog
                extends JDialog
{
	private static Category log = Category.getInstance( GPIO_Dialog.class );
    /**
     * Action command of the Check Port button, matched first in ControlActionListener.
     */
    private static String checkCommand = "check";
	/**
	 * Commands for the OFF buttons; the array index is the trigger number passed to
	 * clearTriggerOut, so "clear2" clears trigger 2.
	 */
	private static String[] clearCommands = new String[]{ "clear0","clear1","clear2","clear3","clear4" };
	/**
	 * Commands for the ON buttons, indexed the same way for setTriggerOut; both command arrays and
	 * both button arrays must keep the same length, since buildLayout walks them with one index.
	 */
	private static String[] setCommands = new String[]{ "set0","set1","set2","set3","set4" };

    private ControlActionListener   m_action;
	private JComboBox cb_ports;
	
    /**
     * ON buttons, one per trigger; they are created as field initializers, so they exist before
     * the constructor builds the grid and before updateTriggerStates touches them.
     */
    private JRadioButton[] setButton = new JRadioButton[]{ new JRadioButton(), new JRadioButton(),new JRadioButton(),new JRadioButton(),new JRadioButton() };
    /**
     * OFF buttons, paired by index with setButton.
     */
    private JRadioButton[] clearButton = new JRadioButton[]{ new JRadioButton(), new JRadioButton(),new JRadioButton(),new JRadioButton(),new JRadioButton() };
	
    TriggerGridPanel m_gpioPanel;
    
    // ************************************************************************
    public GPIO_Dialog()
    {
		super (UtilsLeo.getFrame (), true);
        // Created before TriggerGridPanel, whose buildLayout adds this listener to every radio
        // button; if it were still null there, addActionListener would register nothing and the
        // buttons would do nothing.
        m_action = new ControlActionListener();
		
        setTitle("Triggers Control");
        
        GridBagLayout layout = new GridBagLayout();
        getContentPane().setLayout(layout);
        GridBagConstraints gb = new GridBagConstraints();
        
        // Building the grid already queries the controller through updateTriggerStates.
        m_gpioPanel = new TriggerGridPanel();
        
        gb.gridx = 0;
        gb.gridy = 0;
        // The trigger grid sits in row 0 across three columns; the port panel goes in row 1 across
        // two, reusing gb because setConstraints stores a copy.
        gb.gridwidth = 3;
        
        layout.setConstraints( m_gpioPanel, gb );
        getContentPane().add( m_gpioPanel );
        
        // Create the comport settings panel
        gb.gridy = 1;
        gb.gridwidth=2;
        JPanel comPortPanel = createComPortPanel();
        layout.setConstraints( comPortPanel, gb );
        getContentPane().add( comPortPanel );
        
        // Sizes the dialog to fit its two panels.
        pack();
        
    }
    
    private JPanel createComPortPanel()
    {
        JPanel pn = new JPanel();
        pn.setBorder( Constants.getBorder(1, "ComPort selector") );
        
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gb = new GridBagConstraints();
        pn.setLayout( layout );
        
        String[] tp;
        tp = new String[] { "Select the Com port", "connected to the Switch" };
        // Created at a fixed 110 by 25 size; it keeps this initial model when no ports are listed.
        cb_ports = Handler.instance ().createComboBox (110, 25, tp);

        gb.insets = new Insets(10, 5, 5, 10);
        layout.setConstraints(cb_ports, gb);    // set Box GridBag layout
        pn.add(cb_ports);
        
        try
        {
            // attempt to get available ports and add them to the combo box list
            String[] ports = GPIOTriggerController.getInstance().getAvailablePortNames();
            // A null or empty port list leaves the combo box as it was created.
            if( ports != null && ports.length > 0 )
            {
                DefaultComboBoxModel cbModelChannelsCamOne = new DefaultComboBoxModel(ports);
                cb_ports.setModel( cbModelChannelsCamOne );
                
                // The first listed port is the default. It is replaced by the controller's current
                // port when the controller is initialized and that name is not blank. For example,
                // with ports {"COM1","COM3"} and the controller already open on COM3, COM3 is
                // selected.
                String selectedItem = ports[0];
                
                if( GPIOTriggerController.getInstance().isPortInitialized() )
                {
                    // set selected port that has been already initialized
                    String initializedPortName = GPIOTriggerController.getInstance().getPortName();
                    if( StringUtils.isNotBlank( initializedPortName ) )
                    {
                        selectedItem = initializedPortName;
                    }
                }
                
                cbModelChannelsCamOne.setSelectedItem( selectedItem );
            }
        }
        catch( Exception e )
        {
            // Any failure while listing or selecting ports is only logged; the panel is still
            // built, Check Port button included.
            log.error( "Problem listing comm ports", e );
        }
        
        tp[0] = "Select port and click";
        tp[1] = "To check if it is connected to controller";
        // Check Port sits below the combo box in row 1 and sends checkCommand to the shared
        // listener.
        JButton but = Handler.instance ().createButton("Check Port", null, 110, 25, tp);
        but.setActionCommand( checkCommand );
        but.addActionListener( m_action );
        
        gb.gridy = 1;
        gb.insets = new Insets(5, 5, 10, 10);
        layout.setConstraints(but, gb);
        pn.add(but);
        return pn;
    }
    
    /**
     * Selects ON for each trigger whose getGPIOInTrigger(i) reads true and OFF otherwise; within a
     * grouped pair, selecting one deselects the other. setSelected fires no ActionEvent, so this
     * refresh never sends set or clear commands to the controller.
     */
    private void updateTriggerStates()
    {
        for( int i=0; i<setButton.length; i++ )
        {
            if( GPIOTriggerController.getInstance().getGPIOInTrigger( i ) )
            {
                setButton[ i ].setSelected( true );
            }
            else
            {
                clearButton[ i ].setSelected( true );
            }
        }
    }
    
    // *************************************************************************
	public void setVisible( boolean state )
    {
        // Centers the dialog only when it is being shown and visibleWindowAlt returns false, then
        // shows or hides it.
        if (!UtilsLeo.visibleWindowAlt(state, this) && state)
			UtilsLeo.centerDialog (this);
        
		super.setVisible(state);
	}

    // *************************************************************************
	// Static methods ----------------------------------------------------
	public static void main(String[] args)
    {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        
        // Standalone launch; because the dialog is modal, setVisible blocks until it closes.
        GPIO_Dialog gpioD = new GPIO_Dialog();
        
        gpioD.setVisible( true );
    }
    
    // *************************************************************************
    // Aux action functions---------------------------------------------------
    final class ControlActionListener
        implements ActionListener
    {
        /**
         * Enclosing dialog, used to reach the port combo box.
         */
        private GPIO_Dialog owner;

        ControlActionListener()
        {
            super();
            owner = GPIO_Dialog.this;
        }

        public final void actionPerformed( ActionEvent arg0)
        {
        	String cmd;
			// A null or empty command is ignored.
			if( StringUtils.isEmpty( (cmd = arg0.getActionCommand()) ) )
			    return;
			
			if( checkCommand.equals(cmd ) )
			{
				// Reads the port name shown in the combo box; the cast relies on the model holding
				// strings, as the port list does.
				String selectedPort = (String)owner.cb_ports.getSelectedItem();
		        // A blank or missing selection shows a warning and leaves the controller
		        // untouched.
		        if( StringUtils.isBlank( selectedPort ) )
		        {
                    // No selected COM port
		            String[] msg = new String[] {   "No Serial Port is selected",
		            								"Please select the port and try again" };
		            
		            Handler.instance().popMessage( msg, "Serion Port Selection", "warning" );
		            return;
		        }
		        
		        // If the controller is already open on the selected port, a fading notice is shown
		        // and nothing is reinitialized. A different port, or a blank current name, falls
		        // through to setPortName.
		        if( GPIOTriggerController.getInstance().isPortInitialized() )
		        {
		            // port is already initialized, just show popup message
		            if( StringUtils.isNotBlank( GPIOTriggerController.getInstance().getPortName() ) )
		            {
		                if( GPIOTriggerController.getInstance().getPortName().equals( selectedPort ) )
		                {
		                    String[] msg = new String[] {   "Port is alrready initialized",
		                                        			"Controller is connected"     };
		                    
		                    Handler.instance().popFadeWindow( msg );
		                    return;
		                }
		            }
		        }
		        
		        // If setPortName returns true, a success notice is shown and the radio buttons are
		        // reloaded from the controller. If it returns false, nothing is shown. A
		        // LordaNoException is logged and its description is shown as a warning.
		        try
		        {
		            // Initialize port
		            if( GPIOTriggerController.getInstance().setPortName( selectedPort ) )
	                {
                        String[] msg = new String[]
                            {
                                "Port is set successfully",
                                "Controller is connected" };
                        
                        Handler.instance().popFadeWindow( msg );
	                    updateTriggerStates();
	                }
	                
		        }
		        catch( LordaNoException e)
		        {
		            log.error( "Problem connecting to controller", e );
	                Handler.instance().popMessage( e.getMessageDescription(), "Controller conenction", "warning" );
	            }
			}
            else if(    clearCommands[0].equals(cmd)
                        )
					{
						// OFF for trigger 0: if clearTriggerOut(0) returns false, a warning is
						// logged and a popup shown; success is silent.
						if( !GPIOTriggerController.getInstance().clearTriggerOut( 0 ) )
                        {
                            log.warn( "Problem clearing trigger" );
                            String[] msg = new String[] {
                                            "There was a problem clearing port",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem clearing port", "warning" );
                            
                        }
					}
                else if(    clearCommands[1].equals(cmd)
                        )
                        {
                            // "clear1" clears trigger 1, with the same failure handling.
                            if( !GPIOTriggerController.getInstance().clearTriggerOut( 1 ) )
                        {
                            log.warn( "Problem clearing trigger" );
                            String[] msg = new String[] {
                                            "There was a problem clearing port",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem clearing port", "warning" );
                            
                        }
                        }
                else if(    clearCommands[2].equals(cmd)
                        )
                        {
                            // "clear2" clears trigger 2, with the same failure handling.
                            if( !GPIOTriggerController.getInstance().clearTriggerOut( 2 ) )
                        {
                            log.warn( "Problem clearing trigger" );
                            String[] msg = new String[] {
                                            "There was a problem clearing port",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem clearing port", "warning" );
                            
                        }
                        }
                else if(    clearCommands[3].equals(cmd)
                        )
                        {
                            // "clear3" clears trigger 3, with the same failure handling.
                            if( !GPIOTriggerController.getInstance().clearTriggerOut( 3 ) )
                        {
                            log.warn( "Problem clearing trigger" );
                            String[] msg = new String[] {
                                            "There was a problem clearing port",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem clearing port", "warning" );
                            
                        }
                        }
                else if(    clearCommands[4].equals(cmd)
                        )
                        {
                            // "clear4" clears trigger 4, the last index in clearCommands.
                            if( !GPIOTriggerController.getInstance().clearTriggerOut( 4 ) )
                        {
                            log.warn( "Problem clearing trigger" );
                            String[] msg = new String[] {
                                            "There was a problem clearing port",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem clearing port", "warning" );
                            
                        }
                        }
                else if(    setCommands[0].equals(cmd)
                        )
                        {
                            // ON for trigger 0: clicking column 0's ON button sends "set0", which
                            // reaches setTriggerOut(0); a false result is logged and shown as a
                            // warning, and success is silent.
                            if( !GPIOTriggerController.getInstance().setTriggerOut( 0 ) )
                        {
                            log.warn( "Problem setting out trigger" );
                            String[] msg = new String[] {
                                            "There was a problem setting trigger",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem setting trigger port", "warning" );
                            
                        }
                        }
                else if(    setCommands[1].equals(cmd)
                        )
                        {
                            // "set1" sets trigger 1, with the same failure handling.
                            if( !GPIOTriggerController.getInstance().setTriggerOut( 1 ) )
                        {
                            log.warn( "Problem setting out trigger" );
                            String[] msg = new String[] {
                                            "There was a problem setting trigger",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem setting trigger port", "warning" );
                            
                        }
                        }
                else if(    setCommands[2].equals(cmd)
                        )
                        {
                            // "set2" sets trigger 2, with the same failure handling.
                            if( !GPIOTriggerController.getInstance().setTriggerOut( 2 ) )
                        {
                            log.warn( "Problem setting out trigger" );
                            String[] msg = new String[] {
                                            "There was a problem setting trigger",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem setting trigger port", "warning" );
                            
                        }
                        }
                else if(    setCommands[3].equals(cmd)
                        )
                        {
                            // "set3" sets trigger 3, with the same failure handling.
                            if( !GPIOTriggerController.getInstance().setTriggerOut( 3 ) )
                        {
                            log.warn( "Problem setting out trigger" );
                            String[] msg = new String[] {
                                            "There was a problem setting trigger",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem setting trigger port", "warning" );
                            
                        }
                        }
                else if(    setCommands[4].equals(cmd)
                        )
                        {
                            // "set4" sets trigger 4, the last index in setCommands; any other
                            // command matches no branch and is ignored.
                            if( !GPIOTriggerController.getInstance().setTriggerOut( 4 ) )
                        {
                            log.warn( "Problem setting out trigger" );
                            String[] msg = new String[] {
                                            "There was a problem setting trigger",
                                            "Please check that the USB cable is connected",
                                            "and IO board driver is installed" };
                            Handler.instance().popMessage( msg, "Problem setting trigger port", "warning" );
                            
                        }
                        }
        }

    }

    // *************************************************************************
    // Trigger grid panel------------------------------------------------------
    final class TriggerGridPanel
        extends JPanel
    {
        TriggerGridPanel()
        {
            // Double-buffered panel whose grid is built during construction.
            super( true );
            
            buildLayout();
        }
        
        /**
         * Column 0 holds the row labels (ON in row 0, OFF in row 1, port number in row 2), and
         * trigger i goes in column i+1, so trigger 2's buttons and label sit in column 3.
         */
        private void buildLayout()
        {
            this.setBorder( Constants.getBorder( 1, "I/0 OUT triggers") );
            
            GridBagLayout layout = new GridBagLayout();
            this.setLayout( layout );
            GridBagConstraints gbc = new GridBagConstraints();
            
            JLabel on = new JLabel("Port ON");
            JLabel port = new JLabel("Port number");
            JLabel off = new JLabel("Port OFF");
            
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(5, 5, 5, 5);
            layout.setConstraints(on, gbc);
            this.add(on);
            gbc.gridy = 1;
            layout.setConstraints(off, gbc);
            this.add(off);
            gbc.gridy = 2;
            layout.setConstraints(port, gbc);
            this.add(port);
            
            for( int i=0; i<setCommands.length; i++ )
            {
                setButton[i].setActionCommand( setCommands[ i ] );
                setButton[i].addActionListener( m_action );
                gbc.gridx = i + 1;
                gbc.gridy = 0;
                layout.setConstraints( setButton[ i ], gbc );
                this.add( setButton[ i ] );
                
                clearButton[i].setActionCommand( clearCommands[ i ] );
                gbc.gridx = i + 1;
                gbc.gridy = 1;
                layout.setConstraints( clearButton[ i ], gbc );
                this.add( clearButton[ i ] );
                clearButton[i].addActionListener( m_action );
                
                ButtonGroup group;

                (group = new ButtonGroup ()).add( setButton[i] );
                group.add( clearButton[i] );
                
                // Shows the trigger number under its pair.
                JLabel tab = new JLabel(String.valueOf(i));

                gbc.gridx = i + 1;
                gbc.gridy = 2;
                layout.setConstraints( tab, gbc );
                this.add( tab );
            
                // Runs once per column, each time over all five pairs; the last pass, after every
                // pair is grouped, sets the states shown when the dialog opens.
                updateTriggerStates();
            }
        }
    }
}
