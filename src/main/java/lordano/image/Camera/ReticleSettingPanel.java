/*
 * Builds a dialog panel for editing the reticle of one CameraPicturePainter. The constructor lays
 * out type, colour and size fields plus docked and result-display check boxes, then fills them
 * from the painter and from ReticleProperties. displayDialog shows the panel and, only when Set is
 * chosen, writes size, colour and type back to the painter and the two flags back to
 * ReticleProperties.
 */
package lordano.image.Camera;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ReticleSettingPanel extends JPanel {

	CameraPicturePainter m_painter;

	JComboBox cb_type;
	JComboBox cb_color;
	JTextField tf_size;

	JCheckBox ch_dock;
	JCheckBox ch_display;

	public ReticleSettingPanel(CameraPicturePainter painter) {
		super(true);
		m_painter = painter;
		setBorder(Constants.getBorder(2, "Reticle Settings"));
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();

		// add components
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5, 5, 5, 5);
		JLabel jl = new JLabel("Type");
		layout.setConstraints(jl, c);
		add(jl);

		c.gridx = 1;
		c.gridy = 0;
		// A selected index here is used directly as the reticle type, so this order must match
		// FILLED_RETICLE (0) and EMPTY_RETICLE (1).
		String[] l_type = { "GradientColor(default)", "Line Reticle" };
		String[] desc = { "Select the type of the reticle", "that is used on the image" };
		cb_type = Handler.instance().createComboBox(150, 30, desc);
		cb_type.setModel(new DefaultComboBoxModel<String>(l_type));
		layout.setConstraints(cb_type, c);
		add(cb_type);

		c.gridx = 0;
		c.gridy = 1;
		jl = new JLabel("Color");
		layout.setConstraints(jl, c);
		add(jl);

		c.gridx = 1;
		c.gridy = 1;
		desc[0] = "Select the color of the reticle";
		desc[1] = "that is displayed on the image";
		cb_color = Handler.instance().createComboBox(150, 30, desc);
		cb_color.setModel(new DefaultComboBoxModel<String>(Constants.getColorNames()));
		layout.setConstraints(cb_color, c);
		add(cb_color);

		c.gridx = 0;
		c.gridy = 2;
		jl = new JLabel("Size (pixels)");
		layout.setConstraints(jl, c);
		add(jl);

		c.gridx = 1;
		c.gridy = 2;
		desc[0] = "Set the size of the reticle";
		desc[1] = "current size is displayed";
		tf_size = Handler.instance().createTextField("", 100, 20, desc);
		layout.setConstraints(tf_size, c);
		add(tf_size);

		c.gridx = 0;
		c.gridy = 3;
		// The constraint object is reused, so this width of two cells also applies to the check
		// box on the next row.
		c.gridwidth = 2;
		desc[0] = "Dock image inside the application";
		desc[1] = "or display in a separate frame(larger view)";
		ch_dock = Handler.instance().createCheckBox("Dock image inside application", 300, 25, desc, null, null);
		layout.setConstraints(ch_dock, c);
		add(ch_dock);

		c.gridx = 0;
		c.gridy = 4;
		desc[0] = "Display measurement result";
		desc[1] = "directly on the image, near reticle position";
		ch_display = Handler.instance().createCheckBox("Display results on image", 300, 25, desc, null, null);
		layout.setConstraints(ch_display, c);
		add(ch_display);

		// The diameter is cut to an integer before display, so 20.7 is shown as 20.
		int d = (int) m_painter.getDiameter();
		tf_size.setText(UtilsLeo.trimDoubleToString(d, 0));
		Color col = m_painter.getReticleColor();
		int cIndex = -1;
		// The colour is selected only when it appears in the Constants colour list; otherwise the
		// combo keeps its default selection.
		if ((cIndex = Constants.getColorIndex(col)) != -1) {
			cb_color.setSelectedIndex(cIndex);
		}
		// JComboBox throws IllegalArgumentException if the painter's type is not a valid index of
		// the two entries.
		cb_type.setSelectedIndex(m_painter.getReticleType());

		ch_dock.setSelected(ReticleProperties.getInstance().isDocked());
		ch_display.setSelected(ReticleProperties.getInstance().isResultDisplayed());

	}

	public void displayDialog() {
		String[] options = { "Set", "Close" };
		int result = -1;
		// Index 0 is the Set option; Close or any other result leaves the painter and properties
		// unchanged.
		if ((result = Handler.instance().popOptionDialog(this, "Reticle configuration", "info", options, options[0])) == 0) {
			// YES OPTION
			String diam = tf_size.getText().trim();
			double size = UtilsLeo.stringToDouble(diam);
			m_painter.setDiameter(size);
			int index = -1;
			if ((index = cb_color.getSelectedIndex()) != -1) {
				// Relies on getColorsList having the same order as the names shown in the colour
				// combo.
				m_painter.setReticleColor(Constants.getColorsList()[index]);
			}
			if ((index = cb_type.getSelectedIndex()) != -1) {
				m_painter.setReticleType(index);
			}
			// The two flags go to the shared ReticleProperties, not to the painter.
			ReticleProperties.getInstance().setDocked(ch_dock.isSelected());
			ReticleProperties.getInstance().setResultaDisplayed(ch_display.isSelected());
		}
	}

	/**
	 * Tester method.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Uses a painter built from the current ReticleProperties defaults, with no camera
		// attached.
		ReticleSettingPanel panel = new ReticleSettingPanel(new CameraPicturePainter());

		Handler.instance().setLookFeel();
		panel.displayDialog();
	}

}
