/*
 * Shows a modal dialog with the registered user and company from the manager's registration, and
 * asks for a password. Both the Enter button and the Enter key in the password field compare the
 * typed text with the registration's stored password. A match sets the authenticated flag and
 * hides the dialog; an empty or wrong entry pops an error and leaves it open. Callers show the
 * dialog, which blocks until it is hidden, then read isAuthenticated(). Recover Password shows the
 * stored hint, and in hardware mode it also offers to patch the hardware license key through the
 * manager.
 */
package lordano.utils.registry;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class PasswordEnterDialog extends JDialog {

	/**
	 * Starts false and is set only after a matching password, so closing or cancelling leaves it
	 * false; nothing here resets it.
	 */
	private boolean m_authenticate = false;
	private Registration m_reg;
	/**
	 * Chooses which recovery flow the "forgot" command runs: a plain hint message, or a hint with
	 * a key-patch option.
	 */
	private boolean isHardware = false;
	private RegistryManager m_manager;
	/**
	 * Kept as a field because both inner listeners read the typed password from it.
	 */
	private JPasswordField tf_password;

	public PasswordEnterDialog(Frame f, boolean isH, RegistryManager rm) {
		super(f, true);
		isHardware = isH;
		m_manager = rm;
		// The registration is read once here, and the labels below show the name and company as
		// they were at construction.
		m_reg = m_manager.getRegistry();
		final JDialog dialog = this;
		dialog.setTitle("Password Dialog");

		// windowCloseListener
		dialog.addWindowListener(new WindowAdapter() {
			// Closing from the title bar only hides the dialog, exactly like Cancel, so the flag
			// is left unchanged.
			public final void windowClosing(WindowEvent e) {
				dialog.setVisible(false);
			}
		});

		// main panel
		JPanel p_main = new JPanel();
		p_main.setBorder(Constants.getBorder(2, ""));
		p_main.setPreferredSize(new Dimension(420, 150));
		GridBagLayout mainGbl = new GridBagLayout();
		p_main.setLayout(mainGbl);
		dialog.getContentPane().add(p_main);

		// One constraints object is reused for every component, so any field set later carries
		// over to the next component unless it is overwritten.
		GridBagConstraints gbc = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0);

		// user name
		JLabel l_name = new JLabel("Registered User: ");
		l_name.setPreferredSize(new Dimension(150, 20));
		l_name.setHorizontalAlignment(SwingConstants.CENTER);
		mainGbl.setConstraints(l_name, gbc);
		p_main.add(l_name);

		// Moves to column 2, so the first row spans columns 1 and 2.
		gbc.gridx++;
		gbc.gridwidth = 1;
		JLabel l_regname = new JLabel(m_reg.getUserName());
		l_regname.setPreferredSize(new Dimension(200, 20));
		mainGbl.setConstraints(l_regname, gbc);
		p_main.add(l_regname);

		// company

		gbc.gridx = 1;
		gbc.gridy++;
		gbc.gridwidth = 1;
		JLabel l_companyN = new JLabel("Company: ");
		l_companyN.setPreferredSize(new Dimension(150, 20));
		l_companyN.setHorizontalAlignment(SwingConstants.CENTER);
		mainGbl.setConstraints(l_companyN, gbc);
		p_main.add(l_companyN);

		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		JLabel l_company = new JLabel(m_reg.getCompanyName());
		l_company.setPreferredSize(new Dimension(200, 20));
		mainGbl.setConstraints(l_company, gbc);
		p_main.add(l_company);

		// password

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		JLabel l_password = new JLabel("Enter password: ");
		l_password.setHorizontalAlignment(SwingConstants.CENTER);
		l_password.setPreferredSize(new Dimension(150, 20));
		mainGbl.setConstraints(l_password, gbc);
		p_main.add(l_password);

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		tf_password = new JPasswordField();
		tf_password.setPreferredSize(new Dimension(200, 20));
		tf_password.setMinimumSize(new Dimension(200, 20));
		// Lets the Enter key submit the password without clicking the button.
		tf_password.addKeyListener(new PasswordKeyAdapter());
		mainGbl.setConstraints(tf_password, gbc);
		p_main.add(tf_password);

		// One listener serves all three buttons and dispatches on the action command, so each
		// command string set below must match a string tested in actionPerformed.
		ButtonActionListener checkAction = new ButtonActionListener();

		// This anchor stays in force for all three buttons, since it is never reset.
		gbc.anchor = GridBagConstraints.SOUTH;

		JButton verifyButton = Handler.instance().createButton("Enter",
				"ArrowOn.gif", 100, 25, new String[] { "Verify password action" });

		verifyButton.addActionListener(checkAction);
		verifyButton.setActionCommand("enter");
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		// The larger top inset separates the button row from the fields above.
		gbc.insets = new Insets(10, 5, 5, 5);
		mainGbl.setConstraints(verifyButton, gbc);
		p_main.add(verifyButton);

		JButton cancelButton = Handler.instance().createButton("Cancel",
				"Cancel_.gif", 100, 25,
				new String[] { "Close Dialog without action" });
		cancelButton.addActionListener(checkAction);
		cancelButton.setActionCommand("cancel");
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(10, 5, 5, 5);
		mainGbl.setConstraints(cancelButton, gbc);
		p_main.add(cancelButton);

		JButton getHintButton = Handler.instance().createButton("Recover Password",
				"QuestionDialog.gif", 180, 25,
				new String[] { "Select recover options for lost password" });

		getHintButton.addActionListener(checkAction);
		getHintButton.setActionCommand("forgot");
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(10, 5, 5, 5);
		mainGbl.setConstraints(getHintButton, gbc);
		p_main.add(getHintButton);

		// Sizes the dialog from the preferred sizes set above, such as the panel's 420 by 150.
		dialog.pack();

	}

	/**
	 * Read after setVisible(true) returns. It is true only if a password matched while the dialog
	 * was shown.
	 */
	public boolean isAuthenticated() {
		return m_authenticate;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// Centering happens before the window appears. Because the dialog is modal, the super
			// call blocks until the dialog is hidden again.
			UtilsLeo.centerDialog(this);
		}
		super.setVisible(visible);
	}

	public static void main(String[] args) {

		Handler.instance().setLookFeel();
		RegistryManager mgr = RegistryManager.instance();
		// The dialog is shown in hardware mode, and only when the registration check passes.
		if (mgr.checkRegistration()) {
			PasswordEnterDialog pe = new PasswordEnterDialog(
					UtilsLeo.getFrame(), true, mgr);
			pe.setVisible(true);
		}

	}

	final class ButtonActionListener implements ActionListener {

		private PasswordEnterDialog dialog = null;

		ButtonActionListener() {
			dialog = PasswordEnterDialog.this;
		}

		public final void actionPerformed(ActionEvent evt) {
			// The cast holds because this listener is registered only on the three buttons.
			JButton but = (JButton) evt.getSource();
			String action = but.getActionCommand();
			if (action.equals("cancel")) {
				dialog.setVisible(false);
			} else if (action.equals("enter")) {
				String password = new String(dialog.tf_password.getPassword());
				// An empty entry stops here with a message and never reaches the comparison.
				if (password.equals("")) {
					Handler
							.instance()
							.popMessage(
									new String[] { "Please Enter Password",
											"If You Forgotten Password",
											"Try 'Recover Password' button" },
									"No Password", "error");
					return;
				}
				// String.equals makes the check exact and case sensitive, and a null stored
				// password never matches.
				String corrPass = dialog.m_reg.getPassword();
				password.trim();
				if (password.equals(corrPass)) {
					System.out.println("Authentication successful");
					// The flag is set before hiding, so it is already true when the blocked
					// setVisible(true) call returns to the caller.
					dialog.m_authenticate = true;
					dialog.setVisible(false);

				} else {
					// On a mismatch the dialog stays open and the typed text stays in the field.
					Handler
							.instance()
							.popMessage(
									new String[] {
											"The Password you entered is incorrect",
											"Please notice that Password is case sensitive ",
											"If You Forgotten Password",
											"Try 'Recover Password' button " },
									"Wrong Password", "error");
				}

			} else if (action.equals("forgot")) {

				String hint = dialog.m_reg.getHint();

				if (!dialog.isHardware) {
					// Non-hardware mode: only a message carrying the hint.
					Handler.instance().popMessage(
							new String[] { "Your Password Hint Is:", hint,
									"Hope This Help!",
									"If You Cannot Recover the Password",
									"Please Contact Acme Labs at:",
									"support@acmelabs.example" }, "Display Hint",
							"info");
				} else {// for hardware key only
					String[] m = {
							"Your Password Hint Is:",
							hint,
							"If You Cannot Recover the Password",
							"And received a patch to disable it",
							"Please select 'Patch'",
							"Otherwise please contact Acme Labs", };
					String[] ca = {"OK", "Patch key", };
					// The two choices are "OK" and "Patch key". Any return value other than 0 is
					// treated as a request to patch.
					int res = Handler.instance().popOptionDialog(m,
							"Password Recover Options", "info", ca, ca[0]);
					if (res != 0) {
						// A patch attempt does not authenticate: the dialog stays open, and the
						// messages tell the user to cancel and restart.
						if (dialog.m_manager.patchHdwLicenseKey()) {
							Handler
									.instance()
									.popMessage(
											new String[] {
													"Your hardware key was patched successfully",
													"Please exit the application (select Cancel button)",
													"The changes will take effect the next time you start the application" },
											"Patch completed", "info");
						} else {
							Handler
									.instance()
									.popMessage(
											new String[] {
													"The program encountered a problem",
													"The key may not be fully updated",
													"Please check the log details",
													"Try to restart the application", },
											"Problem patching the key",
											"warning");
						}

					}
				}
			}
		}
	}

	/**
	 * Runs the same check as the Enter button when Enter is released in the password field.
	 */
	final class PasswordKeyAdapter extends KeyAdapter {
		private PasswordEnterDialog dialog = null;

		PasswordKeyAdapter() {
			dialog = PasswordEnterDialog.this;
		}

		public final void keyReleased(KeyEvent evt) {
			// Every other key is ignored here, so typing proceeds normally.
			if (evt.getKeyCode() == KeyEvent.VK_ENTER) {

				String password = new String(dialog.tf_password.getPassword());
				// The same empty check, comparison and flag handling as the Enter button's branch.
				if (password.equals("")) {
					Handler
							.instance()
							.popMessage(
									new String[] { "Please Enter Password",
											"If You Forgotten Password",
											"Try 'Recover Password' button" },
									"No Password", "error");
					return;
				}
				String corrPass = dialog.m_reg.getPassword();
				password.trim();
				if (password.equals(corrPass)) {
					System.out.println("Authentication successful");
					dialog.m_authenticate = true;
					dialog.setVisible(false);

				} else {
					Handler
							.instance()
							.popMessage(
									new String[] {
											"The Password you entered is incorrect",
											"Please notice that Password is case sensitive ",
											"If You Forgotten Password",
											"Try 'Recover Password' button " },
									"Wrong Password", "error");
				}
			}
		}

	}

}
