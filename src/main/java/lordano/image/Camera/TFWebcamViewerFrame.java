/*
 * Puts a TFWebcamViewerPanel in its own frame and repacks the frame whenever the panel reports a
 * camera switch. When the frame is disposed it closes the panel's webcam, unless the frame is
 * marked docked. Minimising pauses the inner camera panel and restoring resumes it.
 */
package lordano.image.Camera;

import com.github.sarxos.webcam.Webcam;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class TFWebcamViewerFrame extends JFrame  implements WindowListener {
	private static Category log=Category.getInstance(TFWebcamViewerFrame.class);
	private static final long serialVersionUID = 3429484720350673643L;
	private TFWebcamViewerPanel m_panel;
	
	/**
	 * Set through setDockedAction; while true, windowClosed leaves the webcam open.
	 */
	private boolean m_docked;
	
	public TFWebcamViewerFrame(){
		this(new TFWebcamViewerPanel());
	}
	public TFWebcamViewerFrame(TFWebcamViewerPanel panel){
		final TFWebcamViewerFrame frame =this;
		m_panel=panel;
		frame.setIconImage(Handler.instance().getFrameIcon());
		frame.setTitle("TFCompanion Camera Viewer");
		// DISPOSE_ON_CLOSE disposes the frame when the user closes it, which fires windowClosed
		// and so closes the camera.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setLayout(new BorderLayout());
		frame.addWindowListener(frame);
		// add panel into the frame
		frame.getContentPane().add(m_panel);
		m_docked=false;
		// The panel fires this property after switching cameras; repacking resizes the frame to
		// fit the new panel.
		m_panel.addPropertyChangeListener(TFWebcamViewerPanel.WEBCAM_CHANGE_PROPERTY,
				new PropertyChangeListener(){
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						log.info("webcam changed- packing frame");
						frame.pack();
					}	
				});
		frame.pack();
	}
	
	public TFWebcamViewerPanel getViewPanel(){
		return m_panel;
	}
		
	public void removeViewPanel(){
		// Only detaches and hides the panel. Hiding does not fire windowClosed, so the webcam
		// stays open.
		getContentPane().remove(m_panel);
		setVisible(false);
	}
	
	public void setDockedAction(boolean docked){
		m_docked=docked;
		// The flag is also written to ReticleProperties, which WebcamMenuContainer reads its own
		// docked state from when it is built.
		ReticleProperties.getInstance().setDocked(docked);
	}
	
	public void setVisible(boolean show){
		if(!UtilsLeo.visibleWindowAlt(show,this)){
			if(show)
				UtilsLeo.centerDialog(this);
		}
		super.setVisible(show);
	}
	
	@Override
	public void windowOpened(WindowEvent arg0) {
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
	}

	@Override
	public void windowClosed(WindowEvent event) {
		if(m_docked)
			return;
		Webcam webcam=m_panel.getWebcam();
		if(webcam!=null)
			webcam.close();
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
		log.info("Webcam viewer paused");
		m_panel.getPanel().pause();
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
		log.info("Webcam viewer resumed");
		m_panel.getPanel().resume();
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}
}
