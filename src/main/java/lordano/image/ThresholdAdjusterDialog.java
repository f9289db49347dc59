/*
 * Keeps the two sliders and the image's threshold in step in both directions. A slider move maps
 * positions 0..255 linearly onto [data min, data max] and sets the threshold. setThreshold maps
 * data values back onto slider positions while m_updating is raised, so its own setValue calls do
 * not feed back into slidersMoved. refresh takes a new image, recomputes its range and
 * auto-thresholds it with the chosen method.
 */
package lordano.image;

import ij.ImagePlus;
import ij.plugin.filter.ThresholdToSelection;
import ij.process.AutoThresholder;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Thresholds an image: the pixels between the lower and upper limits are shown in red. Auto sets
 * the limits by the chosen ImageJ AutoThresholder method, Apply makes the thresholded area the
 * image's selection (ImageJ's ThresholdToSelection), Reset removes the threshold.
 */
public class ThresholdAdjusterDialog extends TFCTaskFrame {
	/**
	 * Slider resolution: position p stands for min + p*(max-min)/255, e.g. position 100 with a
	 * range of 0 to 510 gives 200.
	 */
	private static final int STEPS = 255;
	private ImagePlus m_imp;
	private double m_dataMin, m_dataMax;
	private JSlider sl_lower = new JSlider(0, STEPS, 0), sl_upper = new JSlider(0, STEPS, STEPS);
	private JComboBox cb_method = new JComboBox(AutoThresholder.getMethods());
	/**
	 * Raised while setThreshold moves the sliders, so the change events this causes are ignored.
	 */
	private boolean m_updating;

	public ThresholdAdjusterDialog(ImagePlus imp) {
		super("Threshold");
		JPanel sliders = new JPanel(new GridLayout(0, 1));
		sliders.add(cb_method);
		sliders.add(new JLabel("Lower limit"));
		sliders.add(sl_lower);
		sliders.add(new JLabel("Upper limit"));
		sliders.add(sl_upper);
		sl_lower.addChangeListener(e -> slidersMoved());
		sl_upper.addChangeListener(e -> slidersMoved());
		JPanel buttons = new JPanel();
		String[] names = {"Auto", "Apply", "Reset"};
		for (int i = 0; i < names.length; i++) {
			JButton button = new JButton(names[i]);
			button.addActionListener(e -> buttonPressed(e.getActionCommand()));
			buttons.add(button);
		}
		add(sliders, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Sets m_imp and the first threshold; until then slidersMoved returns because m_imp is
		// null.
		refresh(imp);
		pack();
		setVisible(true);
	}

	public String getFrameID() {
		return THRESHOLD_FRAME;
	}

	public void refresh(Object obj) {
		m_imp = (ImagePlus) obj;
		ImageStatistics stats = ImageStatistics.getStatistics(m_imp.getProcessor(), ImageStatistics.MIN_MAX, null);
		m_dataMin = stats.min;
		// On a flat image, where max equals min, the range is widened by one so the slider mapping
		// never divides by zero.
		m_dataMax = stats.max > stats.min ? stats.max : stats.min + 1;
		autoThreshold((String) cb_method.getSelectedItem());
	}

	/** Thresholds at the limit the named AutoThresholder method finds in the 256-bin histogram. */
	public void autoThreshold(String method) {
		ImageProcessor ip = m_imp.getProcessor();
		ImageStatistics stats = ImageStatistics.getStatistics(ip, ImageStatistics.MIN_MAX, null);
		int[] histogram = ip.getBitDepth() == 8 || ip.getBitDepth() == 24 ? ip.getHistogram() : stats.histogram;
		int level = new AutoThresholder().getThreshold(method, histogram);
		// For other bit depths, the 256 bins span histMin to histMax, e.g. 0 to 1024 gives bins 4
		// wide.
		double binSize = ip.getBitDepth() == 8 || ip.getBitDepth() == 24 ? 1 : (stats.histMax - stats.histMin) / 256;
		double origin = ip.getBitDepth() == 8 || ip.getBitDepth() == 24 ? 0 : stats.histMin;
		// The lower limit is the start of the bin after the level, e.g. level 99 with 4-wide bins
		// from 0 gives 400. The upper limit is the data maximum, so only the pixels above the
		// level are selected.
		setThreshold(origin + (level + 1) * binSize, m_dataMax);
	}

	/** Shows the pixels within [lower, upper] (data values) and moves the sliders there. */
	public void setThreshold(double lower, double upper) {
		m_imp.getProcessor().setThreshold(lower, upper, ImageProcessor.RED_LUT);
		m_imp.updateAndDraw();
		m_updating = true;
		// The inverse of the slider mapping, e.g. 200 in the range 0 to 510 gives
		// round(255*200/510) = 100.
		sl_lower.setValue((int) Math.round(STEPS * (lower - m_dataMin) / (m_dataMax - m_dataMin)));
		sl_upper.setValue((int) Math.round(STEPS * (upper - m_dataMin) / (m_dataMax - m_dataMin)));
		m_updating = false;
	}

	private void slidersMoved() {
		if (m_updating || m_imp == null)
			return;
		double lower = m_dataMin + sl_lower.getValue() * (m_dataMax - m_dataMin) / STEPS;
		double upper = m_dataMin + sl_upper.getValue() * (m_dataMax - m_dataMin) / STEPS;
		// When the lower slider is above the upper one, nothing happens and the previous threshold
		// stays.
		if (lower <= upper)
			setThreshold(lower, upper);
	}

	private void buttonPressed(String command) {
		if (command.equals("Auto"))
			autoThreshold((String) cb_method.getSelectedItem());
		else if (command.equals("Apply"))
			m_imp.setRoi(ThresholdToSelection.run(m_imp));
		else {
			// Any command other than Auto or Apply, in practice Reset, clears the threshold and
			// redraws.
			m_imp.getProcessor().resetThreshold();
			m_imp.updateAndDraw();
		}
	}
}
