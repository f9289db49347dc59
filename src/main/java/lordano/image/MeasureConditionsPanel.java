/*
 * A two-column form page for a wizard; the GridLayout takes any number of rows and fills them
 * label first, then field. performAction turns the text fields and the combo box into an
 * ImageDataAttributes. On success it keeps the result for getAttributes and clears the message. On
 * failure it leaves the reason for getMessage.
 */
package lordano.image;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.WizardPageInt;

/**
 * Asks for the measurement conditions of a data image: measured parameter, angle of incidence
 * (deg), wavelength (nm) and a comment. performAction checks the input and makes the attributes.
 */
public class MeasureConditionsPanel extends JPanel implements WizardPageInt {
	private JLabel lbl_file = new JLabel();
	/**
	 * The choices are the ElliPt.Label texts, and the selected text itself becomes the parameter
	 * name.
	 */
	private JComboBox cb_param = new JComboBox(ElliPt.Label);
	private JTextField tf_angle = new JTextField("70", 8);
	private JTextField tf_wavelength = new JTextField("632.8", 8);
	private JTextField tf_comment = new JTextField(16);
	private ImageDataAttributes attributes;
	private String message;

	public MeasureConditionsPanel(String fileName) {
		super(new GridLayout(0, 2, 5, 5));
		setFileName(fileName);
		// Preselects the entry at index ElliPt.DEL, so the form opens with that parameter chosen.
		cb_param.setSelectedIndex(ElliPt.DEL);
		add(new JLabel("Data file:"));
		add(lbl_file);
		add(new JLabel("Measured parameter:"));
		add(cb_param);
		add(new JLabel("Angle of incidence [" + Angle.Label[Angle.DEG] + "]:"));
		add(tf_angle);
		add(new JLabel("Wavelength [" + Wavelength.Label[Wavelength.NM] + "]:"));
		add(tf_wavelength);
		add(new JLabel("Comment:"));
		add(tf_comment);
	}

	public void setFileName(String fileName) {
		lbl_file.setText(fileName);
	}

	public boolean performAction() {
		double angle, wl;
		try {
			// Trimming accepts input such as " 70 " as 70, while text such as "70deg" fails the
			// parse.
			angle = Double.parseDouble(tf_angle.getText().trim());
			wl = Double.parseDouble(tf_wavelength.getText().trim());
		} catch (NumberFormatException e) {
			message = "Angle and wavelength must be numbers";
			return false;
		}
		// The angle must lie in [0, 90), so 90 itself is refused, and the wavelength must be above
		// zero.
		if (angle < 0 || angle >= 90 || wl <= 0) {
			message = "The angle must be within 0-90 deg and the wavelength positive";
			return false;
		}
		// A failed check returns before this point, so attributes from an earlier successful call
		// stay in place.
		attributes = new ImageDataAttributes();
		attributes.setParamName((String) cb_param.getSelectedItem());
		attributes.setAngle(new Angle(Angle.DEG, angle));
		attributes.setWavelength(new Wavelength(Wavelength.NM, wl));
		attributes.setComment(tf_comment.getText());
		message = null;
		return true;
	}

	public String getMessage() {
		return message;
	}

	/** The attributes made by the last successful performAction, else null. */
	public ImageDataAttributes getAttributes() {
		return attributes;
	}
}
