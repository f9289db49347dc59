/*
 * Builds a Swing panel that measures each spectrometer channel's peak signal, derives a signal
 * offset from the ADC full-scale value, and saves that offset to the hardware configuration.
 * buildLayout creates one ChannelOffsetPanel tab per channel and queues a ProgressWaiter on the
 * thread pool. The ProgressWaiter cycles the progress bar until setReady(true) flips the shared
 * volatile m_isReady flag. setReady then runs calibrate on every tab once, which fills the
 * saturation and offset fields. isValidInput checks the editable offset fields, and setOffset
 * stores each offset before persisting the configuration as XML.
 */
package lordano.io;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ExcpConfigIOError;

public class SignalOffsetPanel extends JPanel {

	private static Category logger = Category.getInstance(SignalOffsetPanel.class.getName());

	private static final long serialVersionUID = -4306006335468027144L;


	private ChannelOffsetPanel m_dataPanels[];
	private JTabbedPane tb_pane;
	/**
	 * Serves both as the maximum number of measurement attempts in calibrate and as the progress
	 * bar's maximum; both loops sleep 100 ms per step.
	 */
	private static final int INTERVAL = 10;
	/**
	 * Volatile because ProgressWaiter polls it on a pool thread while setReady writes it from the
	 * caller's thread.
	 */
	private volatile boolean m_isReady = false;
	private JProgressBar m_pbar;
	
	/**
	 * Content of one tab: the ADC full-scale count, the measured saturation count, and an editable
	 * offset, all for the spectrometer at s_spectrometerIndex.
	 */
	final  class  ChannelOffsetPanel extends JPanel {

		private JTextField tf_offsetSignal;
		private JTextField tf_sat;
		private int s_spectrometerIndex;
		private int s_adc;
		private int s_maxSignal;
		

		ChannelOffsetPanel(int i_spectrometerIndex) {
					
			 final ChannelOffsetPanel self = this;
			
			 self.s_spectrometerIndex = i_spectrometerIndex;

			 final String spectrometerName = MesManagerGeneral.instance().getSpectrometers()[self.s_spectrometerIndex].getName();
			// Get ADC associated with this spectrometer.
			 Integer adc;
			 // If the lookup yields null, s_adc keeps its default 0, so the full-range field below
			 // shows 2^0 = 1 and calibrate subtracts 1.
			 if ((adc = (Integer) HdwConfigCntl.getInstance().getProperty(null, spectrometerName,	9)) != null)
				self.s_adc = adc.intValue();

			// GUI builder
			 final ChannelOffsetPanel panel = self;
			 panel.setBorder(Constants.getBorder(1, "Signal Offset Correction"));
	
			 final GridBagLayout layout = new GridBagLayout();
			 panel.setLayout(layout);
		
			 GridBagConstraints constraints;
			 constraints  = new GridBagConstraints();
			 constraints.insets = new Insets(10, 10, 5, 10);
		
			 constraints.gridx 	= 0;
			 constraints.gridy 	= 0;
			 JLabel label     	= new JLabel("ADC(" + String.valueOf(panel.s_adc) + ") max counts");
			 layout.setConstraints(label, constraints);
			 panel.add(label);
			
			 label     = new JLabel("Saturation signal, counts");
			 constraints.insets = new Insets(5, 10, 5, 10);
			 constraints.gridy 	= 1;
			 layout.setConstraints(label, constraints);
			 panel.add(label);		 
			 		
			 label  			= new JLabel("Signal offset, counts");
			 constraints.insets = new Insets(5, 10, 10, 10);
			 constraints.gridy 	= 2;
			 layout.setConstraints(label, constraints);
			 panel.add(label);
			 
			 final String[] tooltips = new String[1];
			 tooltips[0]  		= "Full ADC range: theoretical maximum signal";
			 JTextField field   = Handler.instance().createTextField("", 100, 25, tooltips);
			 // s_adc is used as a bit count, so full scale is 2^s_adc, for example 16 bits gives
			 // 65536; the double-to-int cast caps results at Integer.MAX_VALUE from 31 bits up.
			 field.setText(String.valueOf((int)(Math.pow(2, panel.s_adc))));
			 field.setEditable(false);
			 constraints.gridx = 1;
			 constraints.gridy = 0;
			 constraints.insets = new Insets(10, 10, 5, 10);
			 layout.setConstraints(field, constraints);
			 panel.add(field); 
			 
			 tooltips[0]  		= "Saturated singnal value: experimental maximum signal";
			 panel.tf_sat   = Handler.instance().createTextField("0", 100, 25, tooltips);
			 panel.tf_sat.setEditable(false);
			 constraints.gridx = 1;
			 constraints.gridy = 1;
			 constraints.insets = new Insets(5, 10, 5, 10);
			 layout.setConstraints(panel.tf_sat, constraints);
			 panel.add(panel.tf_sat);
			 
			 tooltips[0]  		= "Theoretical signal range correction based on experimental results";
			 panel.tf_offsetSignal   = Handler.instance().createTextField("0", 100, 25, tooltips);
			 constraints.gridx = 1;
			 constraints.gridy = 2;
			 constraints.insets = new Insets(5, 10, 10, 10);
			 layout.setConstraints(panel.tf_offsetSignal, constraints);
			 panel.add(panel.tf_offsetSignal);
			
		}
		
		
		/**
		 * Valid only when the offset text is non-blank and accepted by UtilsLeo.isIntegerString;
		 * the field's border is updated either way.
		 */
		final boolean isInputValid() {
			
			boolean 	valid 	= false;
			String 		value	= null;
			
			
			if(StringUtils.isNotBlank(value = tf_offsetSignal.getText()) 
					&& UtilsLeo.isIntegerString(value))	valid = true;
			
			Handler.instance().setSpecialBorder(tf_offsetSignal, valid);
			return valid;
			
		}
		
		
		/**
		 * Get data from spectrometer assigned to this particular panel and setup signal range for given ADC
		 * 
		 */
		final void calibrate() {
			
			
			boolean 			loop			= true;
			int 				counter			= 0;
			final ChannelOffsetPanel self 		= this;	
			final int SAMPLES					= 3;
			float 				data[]			= null;
			float 				max				= 0;
			SpectrometerHdw		spectrometer	= null;
			
			// Makes up to INTERVAL (10) attempts, 100 ms apart, and stops at the first one whose
			// peak is positive.
			while(loop == true && counter < INTERVAL) {
				
				spectrometer  	= MesManagerGeneral.instance().getSpectrometers()[self.s_spectrometerIndex];
				// Reset on every attempt so a null measurement leaves the peak at 0 rather than at
				// a stale value.
				self.s_maxSignal = 0;

				System.out.println("Selected channel: " + spectrometer.getChannel());
				if((data = spectrometer.measure(SAMPLES)) != null) {
					// The peak is the maximum of all returned values; seeding with data[0]
					// requires a non-empty array.
					max  = data[0];
					for(int i = 0; i < data.length; ++i) 
						if(max < data[i]) max = data[i];
					// Truncates toward zero, so a peak of 0.7 becomes 0 and counts as no signal,
					// triggering another attempt.
					self.s_maxSignal = (int)max;
					if(self.s_maxSignal > 0) loop = false;
				}
				counter++;
				try {Thread.sleep(100);} catch (Exception ie) {}
			}
			
			// Example: 16-bit ADC with a peak of 60000 gives 60000 - 65536 = -5536; if every
			// attempt failed, the peak is 0 and the offset is minus full scale.
			int offset = s_maxSignal - (int)Math.pow(2, s_adc);
			tf_offsetSignal.setText(String.valueOf(offset));
			tf_sat.setText(String.valueOf(s_maxSignal));
			
			
		}
		
		
		/**
		 * Save given value for signal offset
		 * 
		 * @return  Returns 'true' if successful; 'false' otherwise.
		 */
		final boolean saveOffset() {
			
			boolean success = true;		
			
			try {
				
				String  tmpStr  = tf_offsetSignal.getText();
				// Parsed as a double and truncated, so "12.9" is stored as 12; unparsable text
				// lands in the Throwable branch and yields false.
				Integer value   = new Integer((int)UtilsLeo.stringToDouble(tmpStr));
				
				String spectrometerName = MesManagerGeneral.instance().getSpectrometers()[s_spectrometerIndex].getName(); 
				// Updates only the in-memory configuration for this spectrometer; setOffset writes
				// the XML afterwards.
				HdwConfigCntl.getInstance().setProperty(null, spectrometerName, 15, value);
				
			} catch (ExcpConfigIOError cfgError) {
				success = false;
				logger.info("Problem saving XML configuration data." 
						+ cfgError.getFlatMessageDesc(), cfgError);
			} catch (Throwable t) {
				success = false;
				logger.info("Problem setting singal offset." + t.getMessage(), t);
			}
			
			return success;
			
		}
		
	}
	
	
	
	/**
	 * Runs on a pool thread and polls m_isReady every 100 ms.
	 */
	final class ProgressWaiter implements Runnable {

    	private final SignalOffsetPanel outerPanel;
    	ProgressWaiter() { outerPanel = SignalOffsetPanel.this; }
    	
    	public final void run() {
    		
    		
    		int counter = 0;
    		
    		while(outerPanel.m_isReady == false) {
    			
    			// Wraps once the counter passes INTERVAL, so the bar repeatedly steps through 0 to
    			// 10.
    			counter = (counter > INTERVAL) ? 0 : counter;
    			
    			outerPanel.m_pbar.setValue(counter++);
    			
    			try { Thread.sleep(100); } catch (Exception ie) {}
    		}
    		
    		// Reached only after setReady has set the flag; leaves the bar full.
    		outerPanel.m_pbar.setValue(INTERVAL);
    		outerPanel.m_pbar.setString("Reading signal");
    		
    	}
    	
    }
	
	
	
	public SignalOffsetPanel() {
		
		super(true);
		this.buildLayout();
		
	}
	
		
	public void setReady(boolean isIt) {
		
		// Only the first true call acts, so calibration runs once; the calibrations run one after
		// another on the caller's thread and may take about a second each.
		if(isIt && !m_isReady) { 
			m_isReady = true;
			if(m_dataPanels != null && m_dataPanels.length > 0) 
				for(int p = 0; p < m_dataPanels.length; m_dataPanels[p++].calibrate());
			m_pbar.setValue(INTERVAL);
			m_pbar.setString("Done");
		}	
		
	}
	
	
	/**
	 * Check input entered on all panels
	 * 
	 * @return Returns true if all input values are valid; false otherwise.
	 */
	public boolean isValidInput() {
		
		boolean isOK = true;
		
		// Stops at the first invalid panel and selects its tab so the flagged field is visible;
		// later panels are neither checked nor re-bordered.
		if(m_dataPanels != null && m_dataPanels.length > 0) 
			for(int p = 0; p < m_dataPanels.length; ++p) 
				if(m_dataPanels[p].isInputValid() == false) {
					isOK = false;
					// Tab index p matches panel index p because buildLayout adds the tabs in array
					// order.
					tb_pane.setSelectedIndex(p);
					break;
				}
		
		return isOK;
		
	}
	
	
	public boolean setOffset() {
		
		
		boolean isOK = true;
		
		if(m_dataPanels != null && m_dataPanels.length > 0) {
			for(int p = 0; p < m_dataPanels.length; ++p) { 
				// Stops at the first failed save; offsets already set on earlier panels stay in
				// the in-memory configuration.
				if(!m_dataPanels[p].saveOffset()) {
					isOK = false;
					break;
				}
			}
		}
			
		if(isOK) {
			
			try {
				// XML is written only when every panel saved, and its result becomes the return
				// value.
				isOK = HdwConfigCntl.getInstance().saveXMLData(null);
			} catch (Throwable t) {
				logger.error("Problem saving XML configuration after offset update", t);
				isOK = false;
			}
		}
		
		return isOK;
		
	}
	
	
	
	/**
	 * Assemble GUI components
	 */
	private void buildLayout() {
		
		
		/* Component builder */
		final GridBagLayout 	layout 		    = new GridBagLayout();
		this.setLayout(layout);
		final GridBagConstraints constraints    = new GridBagConstraints();
		
		/* PROGRESS BAR */
		m_pbar	= new JProgressBar(SwingConstants.HORIZONTAL);        
        m_pbar.setPreferredSize(new Dimension(200, 20));
		m_pbar.setValue(0);
        m_pbar.setStringPainted(true);
        m_pbar.setString("Spectrometer busy.. ");
        m_pbar.setIndeterminate(false);
        // Matches the ProgressWaiter's cycle length and the value setReady sets to show
        // completion.
        m_pbar.setMaximum(INTERVAL);
        m_pbar.setMinimum(0);
		layout.setConstraints(m_pbar, constraints);
		this.add(m_pbar);
		

		constraints.gridy	= 1;
		constraints.gridheight = 4;
		tb_pane	= new JTabbedPane();
		layout.setConstraints(tb_pane, constraints);
		this.add(tb_pane);
    
		final int spectrometerCount = MesManagerGeneral.instance().getNumberChannels();
		MesManagerGeneral.instance().getSpectrometers();		
		m_dataPanels = new ChannelOffsetPanel[spectrometerCount];
		// Array index, spectrometer index and tab index all coincide, which isValidInput relies
		// on.
		for(int i = 0; i < spectrometerCount; ++i) {
			
			m_dataPanels[i] = new ChannelOffsetPanel(i);
			tb_pane.addTab(MesManagerGeneral.instance().getSpectrometers()[i].getName(), m_dataPanels[i]);
			
		}
		
		
		// Animate the progress bar until the spectrometers are ready
		ThreadPool.instance().addRequest(new ProgressWaiter());
		
	}

}
