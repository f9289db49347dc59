/*
 * Top-level frame with two tabs: a recipe-preparation panel built with the remote flag, and a run
 * panel bound to the DynamicBatchCntl singleton. Errors during construction are logged and shown
 * in an error popup instead of being thrown. setVisible centres the frame when it is shown, unless
 * UtilsLeo.visibleWindowAlt returns true.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.apache.log4j.Category;

import lordano.ui.controls.DynamicBatchCntl;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

public class DynamicBatchDialog extends JFrame{

	private static org.apache.log4j.Category logger =
		org.apache.log4j.Category.getInstance("lordano.ui.dialog.DynamicBatchDialog");
	private static final long serialVersionUID = 4339702255596866026L;
	private DynamicBatchPreparePanel m_preparePanel;
	private DynamicBatchRunPanel m_runPanel;
	private boolean m_isRemote;

	/**Construct the frame
	 * @param isRemote 
	 */
	public DynamicBatchDialog(boolean isRemote) {
		super();
		m_isRemote = isRemote;
		try {
			setTitle("Dynamic Batch Dialog");
			UtilsLeo.setFrameIcon(this);
			JTabbedPane tabbedPane = new JTabbedPane();
			this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
			m_preparePanel = new DynamicBatchPreparePanel(m_isRemote);
			// The prepare panel is handed this frame as its owner right after creation.
			m_preparePanel.setOwnerWindow(this);
			m_runPanel = new DynamicBatchRunPanel(DynamicBatchCntl.getInstance());
			tabbedPane.add("Prepare Recipe", m_preparePanel);
			tabbedPane.add("Run Recipe", m_runPanel);
			tabbedPane.setSelectedIndex(0);
			
			//  Hide and dispose the window once it is closed
			this.addWindowListener(new WindowAdapter() {
				// Once the window is closed, the frame is hidden and disposed, releasing its
				// native resources.
				public void windowClosed(WindowEvent e) {
					DynamicBatchDialog.this.setVisible(false);
					DynamicBatchDialog.this.dispose();
				}
			});
			//Size the frame to fit its components
			this.pack();
		} catch (Exception e) {
			logger.error("Problem initializing dynamic batch", e);
			String[] info = new String[3];
			info[0] ="Problem starting Dynamic batch";
			info[1] = "Some libraries are missing";
			info[2] = e.getMessage();
			Handler.instance().popMessage(info, "Problem starting Dynamic Batch", "error");

		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// Centring happens only when showing and only when UtilsLeo.visibleWindowAlt returns
		// false; hiding never moves the frame.
		if((!UtilsLeo.visibleWindowAlt(visible, this)) && visible) {
			UtilsLeo.centerDialog(this);
		}
		super.setVisible(visible);
	}


	/**
	 * Standalone launch: configures logging and look and feel, then loads the "Administrator"
	 * profile before building a remote-mode frame.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		ConfigurationManager.instance().loadUserProfile("Administrator");
		DynamicBatchDialog dialog = new DynamicBatchDialog(true);
		dialog.setVisible(true);

	}

}
