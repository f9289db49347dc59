/*
 * Swing dialog for editing a minimum and a maximum value, each shown with a shared unit label,
 * plus a read-only point count. Callers fill the labels, units, count and starting text through
 * the setters, show the dialog, then read both entries back as doubles. OK runs validateAndClose,
 * which checks maximum, minimum and point count in that order, flags each field it reaches, and
 * hides the dialog only when every check passes; Cancel disposes it instead. Placement uses
 * LambdaLayout constraint strings throughout.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.layout.LambdaLayout;

public class LimitDialog extends JDialog {

	private static final long serialVersionUID = -6072433546596069809L;

	// UI created in-line
	JPanel p_buttons = new JPanel();
	JLabel lbl_minValue;
	JLabel lbl_maxValue;
	JLabel lbl_MVUnit;
	JLabel lbl_MXUnit;
	JTextField tf_minValue;
	JTextField tf_maxValue;
	JTextField tf_numPoints;
	JButton btn_OK;
	JButton btn_Cancel;

	/**
	 * One listener serves both buttons and tells them apart by event source, so btn_OK and
	 * btn_Cancel must be assigned before it can act.
	 */
	private ButtonActionListener m_action;

	/**
	 * Constructor for a default dialog
	 */
	public LimitDialog(Frame frame) {
		super(frame);
		setTitle("LimitDialog");
		final LimitDialog dialog = this;
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JPanel panelMain = new JPanel();
		panelMain.setBorder(Constants.getBorder(2, ""));
		contentPane.add(panelMain, BorderLayout.CENTER);

		m_action = new ButtonActionListener();

		// window close listener
		addWindowListener(new WindowAdapter() {
			// Closing the window only hides the dialog, so its fields stay readable afterwards,
			// unlike Cancel, which disposes it.
			public final void windowClosing(WindowEvent e) {
				dialog.setVisible(false);
			}
		});

		// Create the outer layout
		LambdaLayout lambdaLayout = new LambdaLayout();
		lambdaLayout.setColumnWidth(0, 130);
		panelMain.setLayout(lambdaLayout);

		// Create the button panel and layout
		p_buttons.setBorder(Constants.getBorder(2, ""));
		p_buttons.setLayout(new LambdaLayout());
		panelMain.add(p_buttons, "0,0,1,1,0,wh,2");

		// Create the button panel contents
		String tooltips[] = new String[1];

		tooltips[0] = "Set values and close dialog";
		btn_OK = Handler.instance().createFullButton("OK", "cache.gif", 106, 25,
				tooltips, m_action, "OK");
		p_buttons.add(btn_OK, "0,0,1,1,0,w,10");

		tooltips[0] = "Ignore input values and close dialog";
		btn_Cancel = Handler.instance()
				.createFullButton("Cancel", "Cancel_.gif", 106, 25, tooltips,
						m_action, "Cancel");
		p_buttons.add(btn_Cancel, "0,1,1,1,0,w,10");

		// The strut under the buttons reserves 120x50 so the button column keeps its height beside
		// the entry rows.
		Component dummy120x50 = LambdaLayout.createStrut(120, 50);
		p_buttons.add(dummy120x50, "0,2,1,1,0,wh,0");

		// create the data entry panel
		JPanel p_main = new JPanel();
		p_main.setBorder(Constants.getBorder(2, ""));
		p_main.setLayout(new LambdaLayout());
		panelMain.add(p_main, "1,0,2,1,0,wh,2");

		lbl_minValue = new JLabel("Minimum Value");
		lbl_minValue.setHorizontalAlignment(SwingConstants.RIGHT);
		p_main.add(lbl_minValue, "0,0,1,1,0,w,5");

		tf_minValue = new JTextField();
		tf_minValue.setPreferredSize(new Dimension(110, 20));
		p_main.add(tf_minValue, "1,0,1,1,0,w,5");

		lbl_MVUnit = new JLabel("unit");
		lbl_MVUnit.setHorizontalAlignment(SwingConstants.LEFT);
		p_main.add(lbl_MVUnit, "2,0,1,1,7,w,5");

		lbl_maxValue = new JLabel("Maximum Value");
		lbl_maxValue.setHorizontalAlignment(SwingConstants.RIGHT);
		p_main.add(lbl_maxValue, "0,1,1,1,0,w,5");

		tf_maxValue = new JTextField();
		tf_maxValue.setPreferredSize(new Dimension(110, 20));
		p_main.add(tf_maxValue, "1,1,1,1,0,w,5");

		lbl_MXUnit = new JLabel("unit");
		lbl_MXUnit.setHorizontalAlignment(SwingConstants.LEFT);
		p_main.add(lbl_MXUnit, "2,1,1,1,7,w,5");

		JLabel lbl_numPoints = new JLabel("Number Points");
		lbl_numPoints.setHorizontalAlignment(SwingConstants.RIGHT);
		p_main.add(lbl_numPoints, "0,2,1,1,0,w,5");

		tf_numPoints = new JTextField();
		// The count cannot be typed, and only setNumPoints fills it; since validation rejects
		// blank text, OK never closes the dialog unless a count was set first.
		tf_numPoints.setEditable(false);
		tf_numPoints.setPreferredSize(new Dimension(110, 20));
		p_main.add(tf_numPoints, "1,2,1,1,0,w,5");

		Component dummy100x20 = LambdaLayout.createStrut(100, 20);
		p_main.add(dummy100x20, "2,2,1,1,0,wh,0");

		pack();
	}

	/**
	 * Modality is applied after the base constructor has built and packed the dialog.
	 */
	public LimitDialog(Frame frame, boolean modal) {
		this(frame);
		setModal(modal);
	}

	public LimitDialog(Frame frame, String title, boolean modal) {
		this(frame, modal);
		setTitle(title);
	}

	public void setVarLabel(String min, String max) {
		lbl_minValue.setText(min);
		lbl_maxValue.setText(max);
	}

	public void setUnits(String unit) {
		lbl_MVUnit.setText(unit);
		lbl_MXUnit.setText(unit);
	}

	public void setNumPoints(int numPoints) {
		tf_numPoints.setText(Integer.toString(numPoints));
	}

	public void setMinMax(String min, String max) {
		tf_minValue.setText(min);
		tf_maxValue.setText(max);
	}

	/**
	 * The text is parsed afresh on each call, so the value has passed validation only if OK closed
	 * the dialog.
	 */
	public double getMinVal() {
		return UtilsLeo.stringToDouble(tf_minValue.getText());
	}

	public double getMaxValue() {
		return UtilsLeo.stringToDouble(tf_maxValue.getText());
	}

	@Override
	public void setVisible(boolean visible) {
		// Centering happens only when showing and visibleWindowAlt returns false;
		// setVisible(false) never recenters.
		if (!UtilsLeo.visibleWindowAlt(visible, this) && visible)
			UtilsLeo.centerDialog(this);
		super.setVisible(visible);
	}

	/**
	 * Checks the entries in turn, marks an invalid field and hides the
	 * dialog once all entries are valid.
	 */
	final void validateAndClose() {
		LimitDialog dialog = this;
		boolean valid;
		// Checks run maximum, then minimum, then count, and stop at the first failure. Example:
		// maximum "abc" flags that field invalid and leaves the other two borders unchanged, so
		// the dialog stays open.
		String entry = dialog.tf_maxValue.getText().trim();
		valid = StringUtils.isNotBlank(entry) && UtilsLeo.isDoubleString(entry);
		Handler.instance().setSpecialBorder(dialog.tf_maxValue, valid);

		if (valid) {
			entry = dialog.tf_minValue.getText().trim();
			valid = StringUtils.isNotBlank(entry) && UtilsLeo.isDoubleString(entry);
			Handler.instance().setSpecialBorder(dialog.tf_minValue, valid);
		}

		if (valid) {
			entry = dialog.tf_numPoints.getText().trim();
			valid = StringUtils.isNotBlank(entry) && UtilsLeo.isIntegerString(entry);
			Handler.instance().setSpecialBorder(dialog.tf_numPoints, valid);
		}

		// Hiding rather than disposing keeps the entered text for getMinVal and getMaxValue.
		if (valid)
			dialog.setVisible(false);
	}

	/**
	 * Shows a modal dialog on its own.
	 */
	public static void main(String[] args) {
		// Logging and look and feel are configured before any component is built; the modal dialog
		// blocks in setVisible until hidden.
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		LimitDialog tiDlg = new LimitDialog(UtilsLeo.getFrame(), true);
		tiDlg.setVisible(true);
	}

	final class ButtonActionListener implements ActionListener {

		private LimitDialog dialog;

		ButtonActionListener() {
			// Binds the listener to the enclosing dialog whose buttons it compares against.
			this.dialog = LimitDialog.this;
		}

		public final void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if (src == dialog.btn_OK)
				dialog.validateAndClose();

			else if (src == dialog.btn_Cancel)
				dialog.dispose();
		}
	}
}
