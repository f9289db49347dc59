/*
 * Shows a 0–100 slider that drives one lamp channel on one controller through the shared
 * LightControllerManager. The constructor reads the channel's current duty and min/max range and
 * converts the duty to a slider position. It then re-sends the duty as read. On release, the
 * listener maps the slider position back into the range and sends it.
 */
package lordano.utils;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

import lordano.io.LightControllerManager;

/**
 * Both the constructor and the listener select m_controllerIndex before each manager call, because
 * the manager holds a single current controller that other panels may switch.
 */
public class SliderIntensityPanel extends JPanel{
	private static final long serialVersionUID = -5554683281159501678L;
	private int m_channel;
	private int m_controllerIndex;
	private JSlider m_slider;
	private byte m_dimType;
	/**
	 * Index 0 is the channel's minimum duty and index 1 its maximum.
	 */
	private int[] m_MinMaxValue;
	private int m_minValue;
	private int m_maxValue;
	
	public SliderIntensityPanel(int controllerIndex, int channel){
		super(true);
		 m_channel = channel;
		 m_controllerIndex = controllerIndex;
		 LightControllerManager.getInstance().setCurrentController(m_controllerIndex);
		 m_dimType = LightControllerManager.getInstance().getDimmingType((byte)m_channel);
		 int duty = LightControllerManager.getInstance().getDuty((byte)m_channel);
		 m_MinMaxValue = LightControllerManager.getInstance().getMinMaxValue((byte)m_channel);
		 int scaledDuty = 0;
		 // A duty of 0–100 is used as is. Above 100 it is scaled into the range: with min 50 and
		 // max 250, a duty of 150 gives 100*100/200 = 50. Duties outside the range pin to 0 or
		 // 100, and negative duties stay at 0.
		 if (duty >=0 && duty <= 100){
			 scaledDuty = duty;
		 } else if (duty > 100){
			 if ((duty <=m_MinMaxValue[1]) && (duty >= m_MinMaxValue[0])){
				 scaledDuty = (100*(duty - m_MinMaxValue[0]))/(m_MinMaxValue[1]-m_MinMaxValue[0]);
			 } else if (duty < m_MinMaxValue[0]){
				 scaledDuty = 0;
			 } else if (duty > m_MinMaxValue[1]){
				 scaledDuty = 100;
			 }
		 }
		 
		 m_slider = new JSlider(JSlider.HORIZONTAL, 0, 100, scaledDuty);
		 m_slider.setMajorTickSpacing(10);
		 m_slider.setMinorTickSpacing(2);
		 m_slider.setPaintTicks(true);	 	 		 
		 m_slider.setPaintLabels(true);
		 String name = LightControllerManager.getInstance().getLampName((byte)m_channel);
		 if (StringUtils.isNotBlank(name)){
			 setBorder(Constants.getTitledBorder(name, null)); 
		 }
		 
		 setLayout(new BorderLayout());
		 add(m_slider);
		 IntensityChangeListener listener = new IntensityChangeListener();
		 m_slider.addChangeListener(listener);
		 
		 // Re-applies the duty read above, not the scaled slider value.
		 LightControllerManager.getInstance().setIntensity((byte)m_channel, duty, m_dimType);
	}
	
	 final class IntensityChangeListener implements ChangeListener {
		
		 
		    public final void stateChanged(ChangeEvent e) {
		        JSlider source = (JSlider)e.getSource();
		        // Acts only once the drag ends, so a single intensity command is sent per move.
		        if (!source.getValueIsAdjusting()) {
		            int sliderValue = source.getValue();
		            if (sliderValue < 0 || sliderValue > 100){
		            	//avoiding trouble
		            	return;
		            }
		            
		            // map the 0..100 slider position onto the channel's min..max duty range
		            int dutyValue = m_MinMaxValue[0] + sliderValue*(m_MinMaxValue[1] - m_MinMaxValue[0])/100;		            
		            // Keeps the value inside the range. For example, with min 50 and max 250,
		            // slider 40 gives 50 + 40*200/100 = 130.
		            if (dutyValue > m_MinMaxValue[1]){
		            	dutyValue = m_MinMaxValue[1];
		            }
		            if (dutyValue < m_MinMaxValue[0]){
		            	dutyValue = m_MinMaxValue[0];
		            }
		            LightControllerManager.getInstance().setCurrentController(m_controllerIndex);
		            // A false result from the manager is shown to the user as a warning popup; the
		            // slider keeps its new position.
		            if (!LightControllerManager.getInstance().setIntensity((byte)m_channel, dutyValue, m_dimType)){
		            	String[] text = {"Problem setting intensity", "Please check log for details"};
		            	Handler.instance().popMessage(text, "Intensity setting", "warning");		            	
		            }
		            
		        }
		    }
		}

}
