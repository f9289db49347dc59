/*
 * Builds one shared Swing panel that collects flash-lamp strobe settings and sends them to a
 * spectrometer adapter that can strobe when the Set button is pressed. The settings are
 * measurement frequency, strobe delay, pulse width, before or after timing and lamp enable. The
 * constructor lays out the controls, routes every button and checkbox to one inner listener by
 * action command, and calls findAdapter to cache the adapter in m_adapter. On "values" the
 * listener checks the delay text and then takes one of two paths. A TriggerStrobeINF adapter gets
 * Trigger and Strobe objects through setFlashLamp. An OmniOOAdapter gets separate setter calls,
 * plus an optional light-controller intensity step.
 */
package lordano.io;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.spectrometer.Strobe;
import lordano.spectrometer.Trigger;
import lordano.spectrometer.TriggerStrobeINF;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.PICPropertiesLoader;

/**
 * This Class defines the panel used to set parameters and values for the flash lamp
 * strobe control.
 *
 */
public class FlashLampControlPanel  extends JPanel {
	
	
	private static final Category logger = Category.getInstance("lordano.io.FlashLampInsituControl");
	/**
	 * Created on the first getInstance call and then reused by every later call, including each
	 * displayDialog.
	 */
	private static FlashLampControlPanel instance;
	/**
	 * The field initializer runs before the constructor body, so this listener already exists when
	 * it is passed to createCheckBox and createFullButton.
	 */
	private ControlActionListener m_action = new ControlActionListener();
	
	private JCheckBox chb_trigger;
	private JComboBox cb_freq;
	private JTextField tf_delay;
	private JCheckBox chb_enable;
	/**
	 * Frequencies in Hz. The string selected in cb_freq is parsed with Integer.parseInt and passed
	 * as the frequency to setFlashLamp.
	 */
	private static final String[] frequencies= {"5","10","20","30","40"};
	/**
	 * Indexed by the cb_freq selection, not by the typed delay, on the OmniOOAdapter path; for
	 * example index 1 (10 Hz) gives 30 * 1000 = 30000 for setStrobeDelay.
	 */
	private static final int[] delays= {50, 30,20,10,5,1};
	private JComboBox cb_pulseWidth;
	/**
	 * Parsed with Integer.parseInt only on the TriggerStrobeINF path; the default index 3 selects
	 * "20".
	 */
	private static final String[] pulseWidths= {"100","50","30","20","10"};
	/**
	 * Holds "After" at index 0 and "Before" at index 1, and the index itself is sent to
	 * setBeforeAfter as a byte.
	 */
	private JComboBox cb_beforeAfter;
	

   /**
    * Stays null when findAdapter finds no match, in which case "values" only shows a warning.
    */
   private AdapterIO m_adapter;
   
   private FlashLampControlPanel() {
	    
	// set the border
	this.setBorder(Constants.getBorder(1, "Flash Lamp Control"));
	GridBagLayout gridbag = new GridBagLayout();
	setLayout(gridbag);
	 
	// One constraints object is reused for every control, so gridx, gridy and gridwidth must be
	// reset before each add. Row 0 and rows 5 and 6 span two columns, while rows 1 to 4 put a
	// control in column 0 and its label in column 1.
	GridBagConstraints c = new GridBagConstraints();
	c.gridwidth = 2;
	c.insets = new Insets(10, 5, 5, 5);
	c.anchor = GridBagConstraints.WEST;
	// Refilled with new tooltip text before each create call.
	String[] lines = new String[2];
	lines[0] ="Enable measurement at specified frequency"; 
	lines[1] = "Synchronized with the lamp strobes";
	
	chb_trigger = Handler.instance().createCheckBox("Trigger Mode", 200, 25, lines, m_action, "set");
	chb_trigger.setSelected(true);
	// Starts selected but disabled, so the user cannot toggle it; only the "enable" handler can
	// clear it.
	chb_trigger.setEnabled(false);
	
	gridbag.setConstraints(chb_trigger, c);
	this.add(chb_trigger);
	c.gridwidth = 1;	
	c.gridy = 1;
		
	lines[0] = "Specify the frequency of synchronization trigger";
	lines[1] = "that initiates data acquisition";
	cb_freq = Handler.instance().createComboBox(100, 25, lines);
	cb_freq.setModel(new DefaultComboBoxModel(frequencies));
	// Index 1 selects 10 Hz.
	cb_freq.setSelectedIndex(1);
	gridbag.setConstraints(cb_freq, c);
	this.add(cb_freq);
	
	
	JLabel label = new JLabel("[Hz] Measurement Frequency");
	c.gridx =1;
	gridbag.setConstraints(label, c);
	this.add(label);
	
	c.gridx=0;
	c.gridy =2;
	
	lines[0] = "Defines delay between start of the data acquisition";
	lines[1] ="and lamp strobe in us";
	// The default of 20 is checked only when Set is pressed.
	tf_delay = Handler.instance().createTextField("20", 100, 25, lines);
	gridbag.setConstraints(tf_delay, c);
	this.add(tf_delay);
	
	label = new JLabel("[\u03BCs] Strobe delay");
	c.gridx =1;
	gridbag.setConstraints(label, c);
	this.add(label);
	
	c.gridx=0;
	c.gridy =3;
	
	lines[0] = "Defines the width  of the strobe pulse";
	lines[1] ="in ms";
	cb_pulseWidth = Handler.instance().createComboBox(100, 25, lines);
	cb_pulseWidth.setModel(new DefaultComboBoxModel(pulseWidths));
	cb_pulseWidth.setSelectedIndex(3);
	gridbag.setConstraints(cb_pulseWidth, c);
	this.add(cb_pulseWidth);
	
	label = new JLabel("[\u03BCs] Strobe width");
	c.gridx =1;
	gridbag.setConstraints(label, c);
	this.add(label);
	
	c.gridx=0;
	c.gridy =4;
	
	lines[0] = "Defines if strobe pulse activated";
	lines[1] ="before ofter start of the acquisition";
	cb_beforeAfter = Handler.instance().createComboBox(100, 25, lines);
	String[] options = new String[] {"After","Before"};
	
	cb_beforeAfter.setModel(new DefaultComboBoxModel(options));
	// Index 1 selects "Before".
	cb_beforeAfter.setSelectedIndex(1);
	gridbag.setConstraints(cb_beforeAfter, c);
	this.add(cb_beforeAfter);
	
	label = new JLabel("Strobe Before or After acquisition start");
	c.gridx =1;
	gridbag.setConstraints(label, c);
	this.add(label);
	
	// activation
	c.gridx =0;
	c.gridy =5;
	c.gridwidth = 2;
	lines[0] =" Activate lamp controller for trigger"; 
	lines[1] = " pulses that  produce strobes";
	
	chb_enable = Handler.instance().createCheckBox("Enable Lamp", 200, 25, lines, m_action, "enable");
	// Starts checked, so the first Set takes the start path.
	chb_enable.setSelected(true);
	gridbag.setConstraints(chb_enable, c);
	this.add(chb_enable);

	// display changes
	
	
	lines[0] ="Sent lamp information to controller"; 
	lines[1] = "For immediate action";
	
	// The "values" command runs the validation and the hardware writes.
	JButton button = Handler.instance().createFullButton("Set", null, 200, 25, lines, m_action, "values");
	c.gridx =0;
	c.gridy =6;
	gridbag.setConstraints(button, c);
	this.add(button);
	
	chb_trigger.setSelected(true);
	
	// find the controller
	findAdapter();
   }
   
   /**
    * Creates the panel lazily on first use and returns the same object on every call.
    */
   public static FlashLampControlPanel getInstance() {
	   if(instance == null) instance = new FlashLampControlPanel();
	   return instance;
   }
   
   /**
    * Returns true on the first spectrometer whose adapter matches. Because && binds tighter than
    * ||, the test reads (OmniOOAdapter with continuous strobe supported) or TriggerStrobeINF. Any
    * exception shows a warning popup and returns false; the constructor ignores the result.
    */
   private boolean findAdapter() {
	   
	   boolean isFound = false;
	   try {
		 SpectrometerHdw[] hdw = MesManagerGeneral.instance().getSpectrometers();
		 // A null or empty list returns false with no popup.
		 if(hdw == null || hdw.length <=0) return isFound;
		 for(int i = 0; i< hdw.length; i++) {
			if(hdw[i].getAdapter() instanceof OmniOOAdapter && 
				((OmniOOAdapter)hdw[i].getAdapter()).isContinuosStrobeSupported() ||
				hdw[i].getAdapter() instanceof TriggerStrobeINF) {
				   m_adapter = hdw[i].getAdapter();
				   isFound = true;
				   break;
		    }
		   
		 }
		return isFound;
	    
	   } 
	   catch (Exception localException) {
		   isFound= false;
			String[] lines = {"Lamp Controller is not connected","Please check that spectrometer (USB or LAN) is connected"};
	    	Handler.instance().popMessage(lines, "No Hardware", "warning");
	   }
	   return isFound;
   }
   
   /**
    * Returns the single instance, so the values entered persist between dialogs.
    */
   public static JPanel getDisplayPanel() {
	   
		  return getInstance();   

   }
   
   public static void displayDialog() {
		
		// The dialog is modal, so setVisible blocks until it is closed.
		JDialog dialog = new JDialog(UtilsLeo.getFrame(), true);
		dialog.setTitle("Flash Lamp Control");
		JPanel panel = FlashLampControlPanel.getDisplayPanel();
		dialog.getContentPane().add(panel);
		dialog.pack();
		UtilsLeo.centerDialog(dialog);
		dialog.setVisible(true);	
	}
   
   /**
    * Sets up logging and the look and feel, then shows the panel on its own.
    */
   public static void main(String[] args) {
	    
	    Handler.instance().configureLog();
	    Handler.instance().setLookFeel();
	    FlashLampControlPanel.displayDialog();
	}
   
   final class ControlActionListener implements ActionListener {

	 public final void actionPerformed(ActionEvent ae) {
	 	 
	 	 String cmd = ae.getActionCommand();
	 	// The trigger checkbox sends "set"; the frequency box is enabled only while trigger mode
	 	// is selected.
	 	if("set".equals(cmd)) {
	 	
			if(chb_trigger.isSelected()) {
				cb_freq.setEnabled(true);
			}
			else {
				cb_freq.setEnabled(false);
			}
		}
	 	else if("values".equals(cmd)) {
	 			// Without an adapter nothing is sent.
	 			if(m_adapter == null ) {
	 	    	
	 				String[] options = new String[3];
	 				options[0] = "Lmap controller is not connected";
	 				options[1] = "Please check that USB cable is connected";
			    	options[2] = "Operation is aborted";
	 	   	   		Handler.instance().popMessage(options, "Connection problem", "warning");
			    	return;
	 			}
	 			
	 			// check the delay
	 			String input = tf_delay.getText();
	 			// Accepted delays run from 1 to 1999999 after truncation; for example "12.7"
	 			// becomes 12 and is valid, while "0", "-5" or "abc" are rejected.
	 			int intVal = 10;
	 			 boolean  isValid = false;
	 		 	if(StringUtils.isNotBlank(input) && 
	 		 			 UtilsLeo.isDoubleString(input.trim())) {
	 		 		intVal = (int)UtilsLeo.stringToDouble(input.trim());
	 		 		if(intVal > 0 && intVal < 2000000) isValid = true;
	 		 	}
	 		 	// Marks the field as valid or invalid before the decision is shown.
	 		 	Handler.instance().setSpecialBorder(tf_delay, isValid);
	 		 	if (isValid == false) {
	 		 		String[] options = new String[2];
	 		 		options[0] = "The input is not valid";
	 	 			options[1] = "Please correct and try again";
	 			    Handler.instance().popMessage(options, "invalid input",
	 					    						"warning");
	 			    return;
	 		 	}
	 		 	
	 		 		 			
	 			Strobe strobe = null;
	 			Trigger trigger = null;
	 			// Strobe and Trigger are created only for TriggerStrobeINF; the OmniOOAdapter
	 			// branches never touch them.
	 			if (m_adapter instanceof TriggerStrobeINF ) {
	 				strobe = new Strobe();
			 			trigger = new Trigger();
						trigger.setType((byte) 1);
	 			}	
						try{
							// The delay text is parsed again and truncated; only the
							// TriggerStrobeINF path uses this typed value.
							int delay = (int)UtilsLeo.stringToDouble(tf_delay.getText().trim());
				 			if(delay <0) delay = 0;
				 			// getSelectedIndex returns -1 when nothing is selected, so the index
				 			// is clamped to 0.
				 			int index = cb_freq.getSelectedIndex();
				 			if(index <0 ) index = 0;
				 			// set the trigger delay
				 			if (m_adapter instanceof TriggerStrobeINF) strobe.setDelay(delay);
				 			else  ((OmniOOAdapter)m_adapter).setStrobeDelay( delays[index]*1000);
				 			
				 			// For TriggerStrobeINF the strobe is always enabled here, and the stop
				 			// path disables it later. OmniOOAdapter follows the checkbox instead.
				 			if(m_adapter instanceof TriggerStrobeINF) strobe.setEnable(true);
				 			else ((OmniOOAdapter)m_adapter).setLampEnabled(chb_enable.isSelected());
				 			
				 			// start the operation
				 			if(chb_enable.isSelected() == true) {
				 				if(m_adapter instanceof TriggerStrobeINF) {
				 					// set parameters 
				 				    index = cb_pulseWidth.getSelectedIndex();
				 					if(index < 0) index = 0;
				 					// For example index 3 gives a width of 20.
				 					int width = Integer.parseInt(pulseWidths[index]);
				 					strobe.setPulseWidth(width);
				 					
				 					index = cb_beforeAfter.getSelectedIndex();
				 					// With no selection the choice falls back to 1, which is
				 					// "Before".
				 					if(index < 0) index = 1;
				 					strobe.setBeforeAfter((byte)index);
				 					trigger.setType((byte) 1);
				 					
				 					// update frequency
				 					index = cb_freq.getSelectedIndex();
				 					if(index < 0) index = 0;
				 					// For example index 1 gives freq 10.
				 					int freq = Integer.parseInt(frequencies[index]);
				 					
				 					((TriggerStrobeINF)m_adapter).setFlashLamp(trigger , strobe, freq);
				 				}
				 				else {
				 					((OmniOOAdapter)m_adapter).setTrigger(2);
				 					((OmniOOAdapter)m_adapter).setLampEnabled(true);
				 					
								  	// controller strobe lamp if possible 
									try {
										// Registers the PIC controller only when none is
										// registered, a PIC properties file exists with "spi"
										// dimming and intensity is not active. If the PIC is not
										// connected, the IOException is caught below and only
										// logged, so lamp settings already sent stay in place.
										LightControllerManager manager = LightControllerManager.getInstance();
										if (manager.getNumberControllers() == 0 && PICPropertiesLoader.isFileExist() && 
				                                PICPropertiesLoader.getInstance().getDimmingType().equals("spi") && !PICJComManager.getInstance().IsIntensityActivated()) {
				                            if (PICJComManager.getInstance().isConnected())
				                                manager.addController(PICJComManager.getInstance());
				                            else
				                            {
				                                logger.error("Problem finding PIC com port");
				                                throw new IOException("Cannot find light controller");
				                            }
				                        }
				                        if (manager.getNumberControllers() > 0)
				                        {
				                            // Channel 0 is selected, and its current duty is
				                            // applied again with setIntensity.
				                            int channelExcitation = 0;
				                            manager.setCurrentController(channelExcitation);
				                            if (manager.isConnected()) {
				                                byte channel = (byte)channelExcitation;
				                                manager.setIntensity(channel, manager.getDuty(channel), (byte)0);
				                            }
				                        }
									}catch(Exception exp) {
										logger.error("Problem setting intensity control", exp);
									}			 					
									
				 				}
				 			}
				 			else if(chb_enable.isSelected() == false) {
				 				// stop trigger
				 				if(m_adapter instanceof TriggerStrobeINF) {
				 					// update the trigger
				 					strobe.setEnable(false);
				 					// Stopping sends trigger type 0 with frequency 0.
				 					trigger.setType((byte) 0);
				 					((TriggerStrobeINF)m_adapter).setFlashLamp(trigger , strobe, 0);
				 				}
				 				else {
				 					((OmniOOAdapter)m_adapter).setTrigger(0); // stop trigger
						 			((OmniOOAdapter)m_adapter).setStrobeDelay(0); // reset value 
						 			((OmniOOAdapter)m_adapter).setLampEnabled(false);
				 				}
				 			}
				 		
						}
						catch (Exception exp) {
							// Failures are only logged with no popup, and writes that already
							// succeeded are not undone.
							logger.error("Problem setting lamp parameters", exp );
						}
	 		} 
		 	else if("enable".equals(cmd) ) {
		 		
		 		// Only unchecking acts here; checking Enable again does not reselect the trigger
		 		// checkbox.
		 		if(chb_enable.isSelected() == false)  {
		 			chb_trigger.setSelected(false);
		 		}
		 	}
	 	 }
   }

}
