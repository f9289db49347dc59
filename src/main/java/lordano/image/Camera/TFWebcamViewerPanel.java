package lordano.image.Camera;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamEvent;
import com.github.sarxos.webcam.WebcamListener;
import com.github.sarxos.webcam.WebcamPicker;
import com.github.sarxos.webcam.WebcamPickerModel;
import com.github.sarxos.webcam.WebcamResolution;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

import lordano.utils.Handler;

@SuppressWarnings("serial")
public class TFWebcamViewerPanel extends JPanel  implements WebcamListener,ItemListener,Thread.UncaughtExceptionHandler {
	public static final String WEBCAM_CHANGE_PROPERTY="webcam_changed";
	private static Category log=Category.getInstance(TFWebcamViewerPanel.class);
	private Webcam m_webcam = null;
	private TFWebcamPanel m_panel = null;
	private WebcamPicker m_picker;
	WebcamMenuContainer m_webcamCont;

    /**
     * possible prefix in camera name
     */
	private static final String[] cameraPrefixes={"SCMOS","USB2.0"};
	
	public TFWebcamViewerPanel(){
		super(true);
		TFWebcamViewerPanel panel =this;
		panel.setLayout(new BorderLayout());
		m_picker = new WebcamPicker();
		m_picker.addItemListener(panel);
		// there could be many cameras connected,
		// select the one with a preferred name prefix
		selectPreferredWebcam(m_picker);
		
		m_webcam = m_picker.getSelectedWebcam();
		if (m_webcam == null) {
			String[] message={"No connected camera found","Please connect the camera","And restart this viewer"};
			log.error("No connected camera found");
			Handler.instance().popMessage(message, "No Camera", "error");
			return;
		}
		// When no camera was found the message is shown and construction stops above,
		// so m_webcam is not null here.
		m_webcam.setViewSize(WebcamResolution.VGA.getSize());
		m_webcam.addWebcamListener(panel);
		m_panel = new TFWebcamPanel(m_webcam, false);
		m_panel.setFPSDisplayed(true);
		m_panel.setImageSizeDisplayed(true);
		m_panel.setName("Sample Image");
		m_panel.setPainter(new CameraPicturePainter());
		m_webcamCont= new WebcamMenuContainer();
		m_webcamCont.setPanel(m_panel);
		panel.add(m_picker, BorderLayout.NORTH);
		panel.add(m_webcamCont, BorderLayout.CENTER);
	}
	

	/**
	* Fire event indicating the update of the webcam panel
	*/
	public void fireUpdate(){
		// Old and new values differ, so the change event is always delivered.
		firePropertyChange(WEBCAM_CHANGE_PROPERTY,0,1);
	}
    /**
     * Select preferred camera by its name prefix using custom webcam picker item selection method.
     *
     * @param picker the webcam picker
     */
    private static void selectPreferredWebcam(WebcamPicker picker) {

        if (picker.getModel().getSize() > 1) {
        	int camIndex=0;
        	WebcamPickerModel model = (WebcamPickerModel) picker.getModel();
            int size = model.getSize();
            Webcam wc;
            boolean found=false;
            // preferred camera prefixes
            while(!found&&camIndex<cameraPrefixes.length){
	            for (int i = 0; i < size; i++) {
	            	wc = (Webcam) model.getElementAt(i);
	                if(wc!=null){
	                   	String str=wc.getName();
	                   	if(str.startsWith(cameraPrefixes[camIndex])) {
	                   		picker.setSelectedIndex(i);
	                   		found=true;
	                   		break;
	                   	}
                   	}
               	}
	            // Moves to the next prefix only after the whole list was scanned for the current
	            // one.
	            camIndex++;
            }
        }
	}

	public void setMeasurementResult(String value){
		// Assumes the painter is still the CameraPicturePainter set at construction or on a camera
		// switch; without a camera there is no panel to show the value.
		if (m_panel == null)
			return;
		CameraPicturePainter p=(CameraPicturePainter) m_panel.getPainter();
		p.setMeasurementValue(value);
	}
	public Webcam getWebcam(){
		return m_webcam;
	}
	public TFWebcamPanel getPanel(){
		return m_panel;
	}
	
	/**
	 * Start image fetching from camera
	 */
	public void startImagePanel(){
		// Without a camera construction stopped before the panel was made.
		if (m_panel == null)
			return;
		final TFWebcamViewerPanel viewer=this;
		Thread t = new Thread() {
			public final void run() {
				viewer.m_panel.start();
			}
		};
		t.setName("Camera-viewer-starter");
		t.setDaemon(true);
		t.setUncaughtExceptionHandler(this);
		// The thread object is only used as a Runnable, so start() runs later on the event
		// dispatch thread, not on a new thread, and the uncaught-exception handler set above is
		// not applied.
		SwingUtilities.invokeLater(t);
	}
	
	
	@Override
	public void webcamOpen(WebcamEvent we) {
		log.info("Webcam open");
	}

	@Override
	public void webcamClosed(WebcamEvent we) {
		log.info("Webcam closed");
	}

	@Override
	public void webcamDisposed(WebcamEvent we) {
		log.info("Webcam disposed");
	}
	@Override
	public void webcamImageObtained(WebcamEvent we){
		
	}
	
	@Override
	public void itemStateChanged(ItemEvent ie){
		if (ie.getItem() == m_webcam){
			return;
		}
		if (m_webcam == null){
			return;
		}
		
		// stop panel
		m_panel.stop();
		// since user has chosen something else we should deselect and remove old panel
		m_webcamCont.removePanel(m_panel);
		m_webcam.removeWebcamListener(this);
		m_webcam.close();
		// get newly selected item
		m_webcam = (Webcam) ie.getItem();
		m_webcam.setViewSize(WebcamResolution.VGA.getSize());
		m_webcam.addWebcamListener(this);
		log.info("selected " + m_webcam.getName());
		// create panel acc. to new WEbcam device itself
		m_panel = new TFWebcamPanel(m_webcam, false);
		m_panel.setFPSDisplayed(true);
		m_panel.setImageSizeDisplayed(true);
		m_panel.setPainter(new CameraPicturePainter());
		m_webcamCont.setPanel(m_panel);
		startImagePanel();
		// Fired last so listeners such as the frame repack with the new panel in place.
		fireUpdate();
	}
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		log.error(String.format("Exception in thread %s", t.getName()), e);
	}

}
