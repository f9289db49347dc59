/*
 * Builds a two-slider panel whose meaning follows the frame key, and keeps the sliders and the
 * image's display range in step both ways. refresh reads the minimum and maximum of the pixel
 * data, and every slider position from 0 to STEPS maps linearly onto that range. Moving a slider
 * calls setDisplayRange, which changes the processor and then moves the sliders back through
 * showRange. The m_updating flag stops that move from firing slidersMoved again. Each button
 * changes the image and then calls refresh, since the data range may have changed.
 */
package lordano.image;

import ij.ImagePlus;
import ij.process.ColorProcessor;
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
 * Adjusts the display range of an image: "Contrast Adjuster" by minimum and maximum, "Window
 * Level" by level (centre) and window (width), "Color Balance" by minimum and maximum of one
 * colour channel of an RGB image. Auto stretches the histogram (ImageJ's ContrastEnhancer), Reset
 * returns to the full data range, Apply writes an 8-bit or RGB display range into the pixels.
 */
public class ContrastAdjuster extends TFCTaskFrame {
	private static final int STEPS = 1000;
	private static final String[] CHANNELS = {"Red", "Green", "Blue", "All"};
	/**
	 * ImageJ channel masks for ColorProcessor.setMinAndMax, in the order of CHANNELS.
	 */
	private static final int[] CHANNEL_BITS = {4, 2, 1, 7};
	private final String m_id;
	private ImagePlus m_imp;
	private double m_dataMin, m_dataMax;
	private JSlider sl_first = new JSlider(0, STEPS), sl_second = new JSlider(0, STEPS);
	private JLabel lbl_first = new JLabel(), lbl_second = new JLabel();
	private JComboBox cb_channel = new JComboBox(CHANNELS);
	private boolean m_updating;

	public ContrastAdjuster(ImagePlus imp, String key) {
		super(key);
		m_id = key;
		JPanel sliders = new JPanel(new GridLayout(0, 1));
		if (key.equals(COLOR_BALANCE))
			sliders.add(cb_channel);
		sliders.add(lbl_first);
		sliders.add(sl_first);
		sliders.add(lbl_second);
		sliders.add(sl_second);
		sl_first.addChangeListener(e -> slidersMoved());
		sl_second.addChangeListener(e -> slidersMoved());
		JPanel buttons = new JPanel();
		String[] names = {"Auto", "Reset", "Apply"};
		for (int i = 0; i < names.length; i++) {
			JButton button = new JButton(names[i]);
			button.setActionCommand(names[i]);
			button.addActionListener(e -> buttonPressed(e.getActionCommand()));
			buttons.add(button);
		}
		add(sliders, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// refresh must run before pack so that the labels and sliders already hold the image's
		// current range.
		refresh(imp);
		pack();
		setVisible(true);
	}

	public String getFrameID() {
		return m_id;
	}

	/** Takes the given image (an ImagePlus) as the one to adjust. */
	public void refresh(Object obj) {
		m_imp = (ImagePlus) obj;
		ImageStatistics stats = ImageStatistics.getStatistics(m_imp.getProcessor(), ImageStatistics.MIN_MAX, null);
		m_dataMin = stats.min;
		// A flat image would make the range zero and divide by zero in the slider mapping; an
		// image that is all 50 maps onto 50..51.
		m_dataMax = stats.max > stats.min ? stats.max : stats.min + 1;
		boolean window = m_id.equals(WINDOW_LEVEL);
		lbl_first.setText(window ? "Level" : "Minimum");
		lbl_second.setText(window ? "Window" : "Maximum");
		showRange(m_imp.getProcessor().getMin(), m_imp.getProcessor().getMax());
	}

	/** Sets the display range of the image (in data values) and moves the sliders to it. */
	public void setDisplayRange(double min, double max) {
		ImageProcessor ip = m_imp.getProcessor();
		// Colour balance on an RGB image limits the range to the selected channel; in every other
		// case the whole processor's range changes.
		if (m_id.equals(COLOR_BALANCE) && ip instanceof ColorProcessor)
			((ColorProcessor) ip).setMinAndMax(min, max, CHANNEL_BITS[cb_channel.getSelectedIndex()]);
		else
			ip.setMinAndMax(min, max);
		m_imp.updateAndDraw();
		showRange(min, max);
	}

	private void showRange(double min, double max) {
		m_updating = true;
		if (m_id.equals(WINDOW_LEVEL)) {
			sl_first.setValue(toSlider((min + max) / 2));
			// The window slider shows the width as a share of the data range.
			sl_second.setValue((int) Math.round(STEPS * (max - min) / (m_dataMax - m_dataMin)));
		} else {
			sl_first.setValue(toSlider(min));
			sl_second.setValue(toSlider(max));
		}
		m_updating = false;
	}

	private void slidersMoved() {
		if (m_updating || m_imp == null)
			return;
		// Example: data 0..255 with a slider at 500 gives 127.5.
		double first = m_dataMin + sl_first.getValue() * (m_dataMax - m_dataMin) / STEPS;
		double second = m_dataMin + sl_second.getValue() * (m_dataMax - m_dataMin) / STEPS;
		// In min-max mode, slider positions with the minimum at or above the maximum are ignored.
		if (m_id.equals(WINDOW_LEVEL)) {
			// The window slider's value carries the m_dataMin offset, so it is removed first; with
			// data 0..255, level 500 and window 200 give 127.5 and 51, so the range is 102 to 153.
			double half = (second - m_dataMin) / 2;
			setDisplayRange(first - half, first + half);
		} else if (first < second)
			setDisplayRange(first, second);
	}

	private int toSlider(double value) {
		return (int) Math.round(STEPS * (value - m_dataMin) / (m_dataMax - m_dataMin));
	}

	private void buttonPressed(String command) {
		ImageProcessor ip = m_imp.getProcessor();
		if (command.equals("Auto"))
			new ij.plugin.ContrastEnhancer().stretchHistogram(m_imp, ContrastEnhancer.SATURATED);
		else if (command.equals("Reset"))
			ip.resetMinAndMax();
		else if (command.equals("Apply") && ip instanceof ColorProcessor)
			ip.snapshot();
		else if (command.equals("Apply") && ip.getBitDepth() == 8) {
			// Bakes the display range into 8-bit pixels: with min 50 and max 150, 100 becomes 128,
			// values below 50 become 0 and values above 150 become 255. The range is reset before
			// the table is applied, so the new pixels show unmapped.
			int[] table = new int[256];
			for (int i = 0; i < 256; i++)
				table[i] = (int) Math.max(0, Math.min(255, Math.round(255 * (i - ip.getMin()) / (ip.getMax() - ip.getMin()))));
			ip.resetMinAndMax();
			ip.applyTable(table);
		}
		m_imp.updateAndDraw();
		// The data range is read again, since Apply or Reset may have changed it.
		refresh(m_imp);
	}
}
