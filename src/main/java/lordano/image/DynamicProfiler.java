package lordano.image;

import ij.ImagePlus;
import ij.gui.ProfilePlot;
import ij.gui.Roi;
import ij.gui.RoiListener;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import lordano.utils.Handler;

/**
 * Shows the profile along the image's line selection (ImageJ's ProfilePlot) in a window that
 * follows the selection while it is moved or edited.
 */
public class DynamicProfiler implements Runnable, RoiListener {
	private ImagePlusEigen m_image;
	private JFrame m_frame;
	private JLabel m_plot;

	/** Needs a line selection on the image. */
	public boolean setup(ImagePlusEigen image) {
		// run depends on m_image, so it may only be called after setup returned true.
		Roi roi = image.getRoi();
		if (roi == null || !roi.isLine()) {
			Handler.instance().popMessage(new String[]{"The dynamic profile needs a line selection",
					"Please draw a line on the image and try again"}, "No line selection", "warning");
			return false;
		}
		m_image = image;
		return true;
	}

	/** Opens the profile window; it updates on every change of the selection until closed. */
	public void run() {
		m_frame = new JFrame("Dynamic Profile: " + m_image.getTitle());
		m_plot = new JLabel();
		m_frame.getContentPane().add(m_plot);
		m_frame.addWindowListener(new WindowAdapter() {
			public final void windowClosed(WindowEvent e) {
				// Roi listeners are registered statically, so closing the window must remove this
				// one, or updates would keep reaching the disposed frame.
				Roi.removeRoiListener(DynamicProfiler.this);
			}
		});
		m_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		update();
		// The listener is registered only after the first plot exists.
		Roi.addRoiListener(this);
		m_frame.pack();
		m_frame.setVisible(true);
	}

	public void roiModified(ImagePlus imp, int id) {
		// Only events for this image are handled. A deleted selection keeps the last profile on
		// screen. The redraw is posted to the Swing event thread because it changes Swing
		// components.
		if (imp == m_image && id != RoiListener.DELETED)
			SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					update();
				}
			});
	}

	private void update() {
		Roi roi = m_image.getRoi();
		// While the selection is not a line, the previous plot stays shown.
		if (roi == null || !roi.isLine())
			return;
		m_plot.setIcon(new ImageIcon(new ProfilePlot(m_image).getPlot().getImagePlus().getImage()));
		m_frame.pack();
	}
}
