package lordano.image;

import ij.ImagePlus;
import ij.gui.HistogramPlot;
import ij.gui.Roi;
import ij.process.ImageStatistics;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The histogram of an image (of its selection, when there is one) drawn by ImageJ's HistogramPlot,
 * with count, mean, standard deviation, minimum and maximum. A thread redraws it whenever the
 * selection changes, until the frame is stopped.
 */
public class LiveHistogram extends TFCTaskFrame implements Runnable {
	private ImagePlus m_imp;
	private JLabel lbl_plot = new JLabel();
	private JLabel lbl_stats = new JLabel();
	private ImageStatistics m_stats;
	private Roi m_lastRoi;

	public LiveHistogram(ImagePlus imp) {
		super("Histogram");
		add(lbl_plot, BorderLayout.CENTER);
		add(lbl_stats, BorderLayout.SOUTH);
		refresh(imp);
		pack();
		setVisible(true);
		// The thread starts only after the first refresh, so m_imp and m_lastRoi are set before
		// run reads them.
		new Thread(this, "Live histogram").start();
	}

	/** Closing stops the thread: a redraw would pack the frame displayable again, which the registry then reuses unshown. */
	public void dispose() {
		stopThread();
		super.dispose();
	}

	public String getFrameID() {
		return HISTOGRAM_FRAME;
	}

	/**
	 * Synchronized, so a refresh from outside and one from the polling thread run one at a time.
	 */
	public synchronized void refresh(Object obj) {
		m_imp = (ImagePlus) obj;
		// A clone is kept so that the stored selection stays as it is when the live selection is
		// edited. Without a selection it is null.
		m_lastRoi = m_imp.getRoi() == null ? null : (Roi) m_imp.getRoi().clone();
		m_stats = m_imp.getStatistics(ImageStatistics.AREA | ImageStatistics.MEAN | ImageStatistics.STD_DEV
				| ImageStatistics.MIN_MAX, 256);
		HistogramPlot plot = new HistogramPlot();
		plot.draw(m_imp, m_stats);
		final ImageIcon icon = new ImageIcon(plot.getImage());
		final String text = String.format("<html>Count: %d &nbsp; Mean: %.4g &nbsp; StdDev: %.4g<br>Min: %.4g &nbsp; Max: %.4g</html>",
				m_stats.pixelCount, m_stats.mean, m_stats.stdDev, m_stats.min, m_stats.max);
		// The plot and text are built on the calling thread. Only the label updates and the pack
		// run on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				lbl_plot.setIcon(icon);
				lbl_stats.setText(text);
				pack();
			}
		});
	}

	public void run() {
		while (!threadDone) {
			Roi roi = m_imp.getRoi();
			// Redraws when a selection appears, disappears or changes. No selection before and
			// after means no redraw.
			if (roi == null ? m_lastRoi != null : !roi.equals(m_lastRoi))
				refresh(m_imp);
			synchronized (this) {
				try {
					// Polls at most every 500 ms. An interrupt ends the thread.
					wait(500);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
