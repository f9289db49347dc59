/*
 * Runs a stand-alone camera viewer window. run() builds the frame, picks a camera through a picker
 * that prefers a name starting with "SCMOS", wraps it in a TFWebcamPanel inside a
 * WebcamMenuContainer, shows the window and starts streaming on a daemon thread. Choosing another
 * camera in the picker replaces the webcam and panel fields and restarts streaming on a new
 * thread. Window events tie the panel to the window: minimising pauses it, restoring resumes it
 * and closing closes the webcam. Exceptions escaping the starter threads are logged by
 * uncaughtException.
 */
package lordano.image.Camera;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamEvent;
import com.github.sarxos.webcam.WebcamListener;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.WebcamPicker;
import com.github.sarxos.webcam.WebcamPickerModel;
import com.github.sarxos.webcam.WebcamResolution;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

@SuppressWarnings("serial")
public class TFWebcamViewer extends JFrame implements WebcamListener,ItemListener, WindowListener,Runnable,Thread.UncaughtExceptionHandler {
	private static final Category log =Category.getInstance(TFWebcamViewer.class);
	/**
	 * The webcam currently shown; it stays null when run() found no camera, and itemStateChanged
	 * then ignores picker events.
	 */
	private Webcam webcam = null;
	private WebcamPanel panel = null;
	private WebcamPicker picker = null;
	private WebcamMenuContainer cont = null;
	
    /**
     * Select SCMOS camera by using custom webcam picker item selection method.
     *
     * @param picker the webcam picker
     */
    private static void selectScmosItem(WebcamPicker picker) {

        // With one camera or none, the picker's default choice is kept. Otherwise the first camera
        // whose name starts with "SCMOS" is selected and the loop stops; if no name matches, the
        // default stays.
        if (picker.getModel().getSize() > 1) {
                WebcamPickerModel model = (WebcamPickerModel) picker.getModel();
                int size = model.getSize();
                Webcam wc;
                for (int i = 0; i < size; i++) {
                        wc = (Webcam) model.getElementAt(i);
                        if(wc!=null){
                        	String str=wc.getName();
                        	if(str.startsWith("SCMOS")) {
                                // first item on list is always selected, but it is not my choice
                                picker.setSelectedIndex(i);
                                break;
                        	}
                        }
                }
        }
	}

	
	public void run(){
		setIconImage(Handler.instance().getFrameIcon());
		setTitle("TFCompanion Camera Viewer");
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setLayout(new BorderLayout());
		addWindowListener(this);
		picker = new WebcamPicker();
		picker.addItemListener(this);
		selectScmosItem(picker);
		webcam = picker.getSelectedWebcam();
		// With no camera the user is told, and run() returns before the panel, container or frame
		// contents are built or shown.
		if (webcam == null) {
			String[] message={"No connected camera found","Please connect the camera","And restart this viewer"};
			log.error("No connected camera found");
			Handler.instance().popMessage(message, "No Camera", "error");
			return;
		}
		webcam.setViewSize(WebcamResolution.VGA.getSize());
		webcam.addWebcamListener(this);
		panel = new TFWebcamPanel(webcam, false);
		panel.setFPSDisplayed(true);
		panel.setPainter(new CameraPicturePainter());
		cont=new WebcamMenuContainer();
		cont.setPanel((TFWebcamPanel) panel);
		add(picker, BorderLayout.NORTH);
		add(cont, BorderLayout.CENTER);
		pack();
		setVisible(true);
	
		// panel.start() runs on its own daemon thread, so run() returns without waiting for it and
		// the thread does not keep the JVM alive; its uncaught exceptions go to uncaughtException.
		Thread t = new Thread() {
			public final void run() {
				panel.start();
			}
		};
		t.setName("Camera-viewer-starter");
		t.setDaemon(true);
		t.setUncaughtExceptionHandler(this);
		t.start();
	}
	
	public void setVisible(boolean show){
		// The frame is centred only when it is being shown and visibleWindowAlt returned false.
		if(!UtilsLeo.visibleWindowAlt(show,this)){
			if(show)
				UtilsLeo.centerDialog(this);
		}
		super.setVisible(show);
	}
	
	@Override
	public void itemStateChanged(ItemEvent ie) {
		// Reselecting the camera already shown does nothing, so the running panel is not rebuilt.
		if (ie.getItem() == webcam){
			return;
		}
		if (webcam == null){
			return;
		}
		
		// old panel is stopped later in the starter thread
		final WebcamPanel oldPanel = panel;
		// The old panel is taken out of its parent, the container's content pane, before the new
		// one is added, so only one panel is shown; stopping it is left to the thread below.
		panel.getParent().remove(panel);
		
		webcam.removeWebcamListener(this);
		webcam = (Webcam) ie.getItem();
		webcam.setViewSize(WebcamResolution.VGA.getSize());
		webcam.addWebcamListener(this);
		System.out.println("selected " + webcam.getName());
		panel = new TFWebcamPanel(webcam, false);
		panel.setFPSDisplayed(true);
		panel.setPainter(new CameraPicturePainter());
		cont.setPanel((TFWebcamPanel) panel);
		cont.revalidate();
		cont.repaint();
		// The thread reads the panel field when it runs, and by then the field holds the new
		// panel, while oldPanel keeps the one to stop; stop always runs before start.
		Thread t = new Thread() {
			public final void run() {
				oldPanel.stop();
				panel.start();
			}
		};
		t.setDaemon(true);
		t.setUncaughtExceptionHandler(this);
		t.start();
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
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowClosed(WindowEvent event) {
		webcam.close();
	}

	@Override
	public void windowClosing(WindowEvent event) {
		setVisible(false);
	}

	@Override
	public void windowOpened(WindowEvent event) {		
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
		log.info("Webcam viewer resumed");
		panel.resume();
	}

	@Override
	public void windowIconified(WindowEvent event) {
		log.info("Webcam viewer paused");
		// Minimising pauses the stream and restoring resumes it (above); both rely on panel having
		// been built, which holds once run() found a camera.
		panel.pause();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		log.error(String.format("Exception in thread %s", t.getName()), e);
	}

}
