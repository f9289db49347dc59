/*
 * Lets the user change, set, disable or re-enable the registration password held by a
 * RegistryManager. A caller builds the dialog, passes the manager to setRegistration, and then
 * shows it. setRegistration relabels and enables the buttons to match the stored password state.
 * All three buttons go to one shared ModifyButtonListener, which checks the typed current password
 * where needed, then either opens ChangePasswordDialog or flips the enabled flag and saves it
 * through updateRegistry. It then reports the outcome and hides and disposes this dialog, while a
 * wrong password leaves the dialog open for another try.
 */
package lordano.utils.registry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class ModifyPasswordDialog extends JDialog
{

	/**
	 * Registry source for every button action; setRegistration must set it before any button is
	 * pressed, because the listener reads it directly.
	 */
	private	RegistryManager		m_regMan		 = null;

	// button color
	private	Color			button_clr			= Handler.instance().getButtonBackground();
	// fonts used in various places

	private Font			button_fnt			= Constants.buttons_font;

	private String			icons_dir			= Constants.icons_directory;
	private Font			title_fnt			= Constants.title_font;
	private Font			list_fnt			= Constants.list_font;

	/** Creates new form ModifyPasswordDialog */
	public ModifyPasswordDialog(final Frame parent, final boolean modal)
	{
		super(parent, modal);

		this.lbl_password = new JLabel();
		this.tf_Password = new JPasswordField();
		this.btn_Change = new JButton();
		this.btn_Disable = new JButton();
		this.btn_Cancel = new JButton();

		// One listener instance serves all three buttons and tells them apart by comparing the
		// event source with each button field.
		ModifyButtonListener comBtnList = new ModifyButtonListener();
		this.btn_Cancel.addActionListener(comBtnList);
		this.btn_Disable.addActionListener(comBtnList);
		this.btn_Change.addActionListener(comBtnList);

		// With a null layout components are positioned absolutely, so each one needs its setBounds
		// call below to get a size and place.
		this.getContentPane().setLayout(null);

		this.setTitle("ModifyPasswordDialog");
		// Closing from the title bar hides and disposes the dialog without touching the registry,
		// the same as Cancel.
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{
				closeDialog();
			}
		});

		this.lbl_password.setText("Current Password");
		this.lbl_password.setHorizontalAlignment(SwingConstants.CENTER);
		this.lbl_password.setFont(title_fnt);
		this.getContentPane().add(lbl_password);
		this.lbl_password.setBounds(100, 30, 140, 17);

		this.tf_Password.setToolTipText("Enter Current Password");
		this.getContentPane().add(tf_Password);
		this.tf_Password.setBounds(100, 60, 130, 21);

		this.btn_Change.setText("Change");
		this.btn_Change.setBackground(button_clr);
		this.btn_Change.setFont(button_fnt);
		this.btn_Change.setIcon(Handler.instance().getImage("Rename.gif"));
		this.getContentPane().add(btn_Change);
		this.btn_Change.setBounds(10, 100, 100, 27);

		this.btn_Disable.setText("Disable");
		this.btn_Disable.setBackground(button_clr);
		this.btn_Disable.setFont(button_fnt);
		this.btn_Disable.setIcon(Handler.instance().getImage("smiley_unhappy.gif"));
		this.btn_Disable.setBounds(120, 100, 100, 27);
		this.getContentPane().add(btn_Disable);

		this.btn_Cancel.setText("Cancel");
		this.btn_Cancel.setBackground(button_clr);
		this.btn_Cancel.setFont(button_fnt);
		this.btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
		this.btn_Cancel.setBounds(230, 100, 100, 27);
		this.getContentPane().add(btn_Cancel);
	}

	/**
	 * Handles three states: with the password enabled, the default Change and Disable labels stay;
	 * with it disabled and none stored, Change becomes "Set Psw" and Disable is turned off, since
	 * there is nothing to enable; with it disabled but stored, only Disable, relabelled Enable
	 * with a different icon, is usable.
	 */
	public void setRegistration(RegistryManager regMan)
	{
		m_regMan = regMan;

		if (!m_regMan.getRegistry().isPasswordEnabled())
		{
			if (m_regMan.getRegistry().getPassword() == null)
			{
				btn_Change.setText("Set Psw");
				btn_Disable.setEnabled(false);
				return;
			}
			btn_Change.setEnabled(false);
			btn_Disable.setEnabled(true);
			btn_Disable.setText("Enable");
			btn_Disable.setIcon(Handler.instance().getImage("smiley.gif"));
			return;
		}
	}

	/**
	 * Closes the dialog
	 */
	private void closeDialog()
	{
		// Hiding first goes through the overridden setVisible, then dispose frees the window's
		// native resources.
		setVisible(false);
		dispose();
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Only a show resizes the dialog to 360 by 200 and recentres it; hiding passes straight to
		// the superclass.
		if (visible)
		{
			setSize(360, 200);
			UtilsLeo.centerDialog(this);
		}
		super.setVisible(visible);
	}

	public static void main(String args[])
	{
		// Opens the dialog on a fresh frame to view its layout; setRegistration is not called
		// here.
		new ModifyPasswordDialog(new JFrame(), true).setVisible(true);
	}

	final class ModifyButtonListener implements ActionListener
	{
		private ModifyPasswordDialog dialog = ModifyPasswordDialog.this;

		@Override
		public final void actionPerformed(final ActionEvent e)
		{
			Object comp = e.getSource();

			// Cancel needs no work of its own and falls through to the hide and dispose at the
			// end.
			if (comp == dialog.btn_Cancel)
			{
				// nothing to do, the dialog is just closed
			}
			else if (comp == dialog.btn_Change)
			{
				// With no stored password there is nothing to verify, so setting a first password
				// skips the check.
				if (dialog.m_regMan.getRegistry().getPassword() != null)
				{ // check for it to exist
					if (!checkPassword())
					{
						showIncorrectPassword();
						return;
					}
				}

				Frame frame = new Frame();
				ChangePasswordDialog changePassDial = new ChangePasswordDialog(frame, true);
				changePassDial.setRegistration(dialog.m_regMan);
				changePassDial.setVisible(true);
				// Once setVisible(true) returns, a change dialog that was only hidden is still
				// displayable, which triggers the success notice and its disposal here; one that
				// disposed itself skips both.
				if (changePassDial.isDisplayable())
				{
					Handler.instance().popFadeWindow(new String[] { "Password Was Updated Successfully", "Use It Next Time you Start TFCompanion" });
					changePassDial.dispose();
				}
			}
			else if (comp == dialog.btn_Disable)
			{
				// The current password is always required to toggle protection; a mismatch returns
				// before the registry is touched and keeps this dialog open.
				if (!checkPassword())
				{
					showIncorrectPassword();
					return;
				}

				String[] msg = new String[3];
				boolean done;

				// Flips the stored flag and saves it; done records whether updateRegistry
				// succeeded and is assigned in both branches, so the check below always has a
				// value.
				if (dialog.m_regMan.getRegistry().isPasswordEnabled())
				{
					dialog.m_regMan.getRegistry().setPasswordEnabled(false);
					if (done = dialog.m_regMan.updateRegistry())
					{
						msg[0] = "Password Was Disabled";
						msg[1] = "Now This Copy of TFCompanion";
						msg[2] = "Is NOT Password Protected";
					}
				}
				else
				{
					dialog.m_regMan.getRegistry().setPasswordEnabled(true);
					if (done = dialog.m_regMan.updateRegistry())
					{
						msg[0] = "Password Was Enabled";
						msg[1] = "Now This Copy of TFCompanion";
						msg[2] = "Is Password Protected";
					}
				}

				// A failed save replaces all three message lines with an error notice.
				if (!done)
				{
					msg[0] = "There is a Problem Updating";
					msg[1] = "Registry Information.Please Contact";
					msg[2] = " Acme Corp at: help@acme.example";
				}
				Handler.instance().popMessage(msg, "Registry Update", "info");
			}
			

			// Reached by Cancel, by Change after its dialog returns, and by the toggle after its
			// message; only the incorrect-password paths return early and skip it.
			dialog.setVisible(false);
			dialog.dispose();

			
		}

		private boolean checkPassword()
		{
			// Compares the typed characters with the stored password exactly, so case matters; a
			// null stored password never matches.
			String psw = new String(dialog.tf_Password.getPassword());

			// check for password authentication
			return (psw.equals(dialog.m_regMan.getRegistry().getPassword()));
		}

		/**
		 * Three-line error popup shared by the Change and toggle paths.
		 */
		private static void showIncorrectPassword()
		{
			String[] msg = new String[3];
			msg[0] = "Password you Entered is Incorrect";
			msg[1] = "Password is Case Sensitive";
			msg[2] = "Correct and Try Again";
			Handler.instance().popMessage(msg, "Wrong Password", "error");
		}
	}

	private JLabel lbl_password;

	private JPasswordField tf_Password;

	private JButton btn_Change;
	private JButton btn_Disable;
	private JButton btn_Cancel;

} // ModifyPasswordDialog
