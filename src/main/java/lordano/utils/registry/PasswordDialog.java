/*
 * Shows the registered user and company, takes a typed password and compares it with the password
 * held by a Registration. The Enter button and releasing the Enter key in the field both call
 * authenticate. A match sets the authenticated flag and hides the dialog, while an empty or wrong
 * entry shows an error and keeps it open. A caller shows the dialog and then reads
 * isAuthenticated; Cancel, closing the window and failed attempts leave it false. If
 * setRegistration was not called, authenticate and the Hint button load the registration from the
 * RegistryManager singleton on first use.
 */
package lordano.utils.registry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class PasswordDialog extends JDialog
{
	// button color
	private	Color			button_clr			= Handler.instance().getButtonBackground();

	// fonts used in various places

	private Font			button_fnt			= Constants.buttons_font;

	private String			icons_dir			= Constants.icons_directory;
	private Font			title_fnt			= Constants.title_font;
	private Font			list_fnt			= Constants.list_font;

	/**
	 * Set true only by a matching password in authenticate and never reset, so it reports whether
	 * any attempt during this dialog's life succeeded.
	 */
	private boolean m_authenticate = false;
	/**
	 * Source of the stored password, hint and displayed names; filled by setRegistration or lazily
	 * from RegistryManager.
	 */
	private Registration m_reg = null;

	/** Creates new form PasswordDialog */
	public PasswordDialog(final Frame parent, final boolean modal)
	{
		super(parent, modal);

		this.lbl_RegInfo = new JLabel();
		this.tf_password = new JPasswordField();
		this.lbl_password = new JLabel();
		this.btn_Enter = new JButton();
		this.btn_Cancel = new JButton();
		this.btn_Hint = new JButton();
		this.lbl_user = new JLabel();
		this.lbl_company = new JLabel();

		PasswordButtonListener comBtnList = new PasswordButtonListener();
		this.btn_Enter.addActionListener(comBtnList);
		this.btn_Cancel.addActionListener(comBtnList);
		this.btn_Hint.addActionListener(comBtnList);

		// Lets the user submit with the Enter key as well as with the button.
		this.tf_password.addKeyListener(new EnterKeyListener());

		this.getContentPane().setLayout(null);

		this.setTitle("Password Dialog");
		// Closing only hides the dialog, so a modal caller resumes and can still query
		// isAuthenticated on the undisposed object.
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{
				setVisible(false);
			}
		});

		this.lbl_RegInfo.setText("This Copy is Registered To: ");
		this.lbl_RegInfo.setHorizontalAlignment(SwingConstants.CENTER);
		this.getContentPane().add(lbl_RegInfo);
		this.lbl_RegInfo.setBounds(20, 10, 280, 20);

		this.lbl_user.setText("User");
		this.lbl_user.setHorizontalAlignment(SwingConstants.CENTER);
		this.getContentPane().add(lbl_user);
		this.lbl_user.setBounds(80, 30, 160, 17);

		this.lbl_company.setText("Company");
		this.lbl_company.setHorizontalAlignment(SwingConstants.CENTER);
		this.getContentPane().add(lbl_company);
		this.lbl_company.setBounds(80, 50, 160, 17);

		this.tf_password.setToolTipText("Enter Password");
		this.getContentPane().add(tf_password);
		this.tf_password.setBounds(110, 70, 130, 25);

		this.lbl_password.setText("Enter Password:");
		this.lbl_password.setHorizontalAlignment(SwingConstants.CENTER);
		this.getContentPane().add(lbl_password);
		this.lbl_password.setFont(title_fnt);
		this.lbl_password.setBounds(10, 70, 100, 25);

		this.btn_Enter.setText("Enter");
		this.btn_Enter.setBackground(button_clr);
		this.btn_Enter.setFont(button_fnt);
		this.getContentPane().add(btn_Enter);
		this.btn_Enter.setBounds(10, 130, 100, 27);

		this.btn_Cancel.setToolTipText("Cancel and Exit");
		this.btn_Cancel.setLabel("Cancel");
		this.btn_Cancel.setBackground(button_clr);
		this.btn_Cancel.setFont(button_fnt);
		this.btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
		this.getContentPane().add(btn_Cancel);
		this.btn_Cancel.setBounds(125, 130, 100, 27);

		this.btn_Hint.setToolTipText("Show Password Hint");
		this.btn_Hint.setText("Hint");
		this.btn_Hint.setFont(button_fnt);
		this.btn_Hint.setBackground(button_clr);
		this.btn_Hint.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
		this.getContentPane().add(btn_Hint);
		this.btn_Hint.setBounds(240, 130, 100, 27);
	}

	/**
	 * Meant to be read after a modal show returns; true only once a typed password has equalled
	 * the stored one.
	 */
	public boolean isAuthenticated()
	{
		return m_authenticate;
	}

	public static void main(String args[])
	{
		new PasswordDialog(new JFrame(), true).setVisible(true);
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Only a show resizes the dialog to 360 by 200 and recentres it; hiding passes straight
		// through.
		if (visible)
		{
			setSize(360, 200);
			UtilsLeo.centerDialog(this);
		}
		super.setVisible(visible);
	}

	/**
	 * sets the reference to the user Registration
	 *
	 * @param reg the information about current user
	 */
	public void setRegistration(Registration reg)
	{
		// Once set here, authenticate and the Hint button skip their RegistryManager lookup.
		m_reg = reg;

		lbl_user.setText(m_reg.getUserName());
		lbl_company.setText(m_reg.getCompanyName());
	}

	final void authenticate()
	{
		String psw = new String(this.tf_password.getPassword());
		// Empty input is rejected before any registry lookup, with a popup pointing the user to
		// the Hint button.
		if (psw.equals(""))
		{
			String[] msg = new String[3];
			msg[0] = "Please Enter Password";
			msg[1] = "If You Forgotten Password";
			msg[2] = "Try Hint to Recover It";
			Handler.instance().popMessage(msg, "No Password", "error");
			return;
		}

		// check for password authentication
		if (m_reg == null)
		{
			// Fallback when setRegistration was not called: the registration comes from the
			// RegistryManager singleton, but only when checkRegistration reports one.
			RegistryManager regMan = RegistryManager.instance();
			if (regMan.checkRegistration())
				m_reg = regMan.getRegistry();
		}
		// Exact, case-sensitive comparison; on success the flag is set before hiding, so a modal
		// caller sees it as soon as the dialog closes.
		if (psw.equals(m_reg.getPassword()))
		{
			System.out.println("Authentication successful");
			m_authenticate = true;
			this.setVisible(false);
		}
		else
		{
			// A mismatch leaves the typed text and the dialog as they are so the user can retry.
			String[] msg = new String[5];
			msg[0] = "This Password Is Incorrect";
			msg[1] = "Please Notice That Password ";
			msg[2] = "Is Case Sensitive. Try Again";
			msg[3] = "If You Forgotten Password";
			msg[4] = "Try Hint To Recovere It";
			Handler.instance().popMessage(msg, "Wrong Password", "error");
		}
	}

	final class PasswordButtonListener implements ActionListener
	{
		private PasswordDialog dialog = PasswordDialog.this;

		@Override
		public final void actionPerformed(final ActionEvent e)
		{
			// The shared listener picks the action by comparing the event source with each button
			// field.
			Object comp = e.getSource();
			// EVENT CATCHES
			if (comp == dialog.btn_Cancel)
			{
				// Cancel hides without setting the flag, so isAuthenticated stays false for the
				// caller.
				dialog.setVisible(false);
			}
			else if (comp == dialog.btn_Hint)
			{
				// Same lazy lookup as in authenticate, so the hint works even without
				// setRegistration.
				if (dialog.m_reg == null)
				{
					RegistryManager regMan = RegistryManager.instance();
					if (regMan.checkRegistration())
						dialog.m_reg = regMan.getRegistry();
				}
				// The hint goes into the second line of a six-line info popup, between fixed text
				// lines.
				String hint = dialog.m_reg.getHint();

				String[] msg = new String[6];
				msg[0] = "Your Password Hint Is:";
				msg[1] = hint;
				msg[2] = "Hope This Help!";
				msg[3] = "If You Cannot Recover the Password";
				msg[4] = "Please Contact Acme Corp at:";
				msg[5] = "help@acme.example";
				Handler.instance().popMessage(msg, "Display Hint", "info");
			}
			else if (comp == dialog.btn_Enter)
			{
				dialog.authenticate();
			}
		}
	}

	final class EnterKeyListener extends KeyAdapter
	{
		private PasswordDialog dialog = PasswordDialog.this;

		@Override
		public final void keyReleased(final KeyEvent e)
		{
			// Acts on release of the Enter key and runs the same check as the Enter button.
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				dialog.authenticate();
			}
		}
	}

	private JLabel lbl_RegInfo;
	private JPasswordField tf_password;
	private JLabel lbl_password;

	private JButton btn_Enter;
	private JButton btn_Cancel;
	private JButton btn_Hint;
	private JLabel lbl_user;
	private JLabel lbl_company;

} // PasswordDialog
