/*
 * Shows a dialog that collects a new password, a retyped copy and a hint, checks them, and writes
 * them into the Registration held by a RegistryManager. The constructor builds every component at
 * a fixed pixel position, and setVisible sets the size and centers the dialog each time it is
 * shown. The inner listener sends Cancel to hide-and-dispose and sends Save through three checks;
 * each failing check pops an error and returns. Only when all three pass does Save set the
 * password, hint and enabled flag, call updateRegistry and hide the dialog. setRegistration has to
 * be called before Save is pressed, because the Save path reads m_regMan.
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Dialog for setting a new registry password and its hint.
 */
public class ChangePasswordDialog extends JDialog 
{
	/**
	 * Assigned only through setRegistration and read only on a Save that passes all checks.
	 */
	private RegistryManager m_regMan;
	
    /**
     * Constructor for the ChangePasswordDialog object
     *
     * @param owner  the owning frame
     * @param modal  whether the dialog is modal
     */
    public ChangePasswordDialog(Frame owner, boolean modal) 
    {
        super(owner, modal);

        // The icon goes on the owner frame, not on the dialog itself.
        owner.setIconImage(Handler.instance().getFrameIcon());
        initComponents();
        pack();
    }
    
	/**
	 * Field initializers run after super(owner, modal) returns but before the rest of the
	 * constructor, so these values are ready when initComponents reads them.
	 */
	private Color button_clr = (Handler.instance().getButtonBackground());
	private Font button_fnt = Constants.buttons_font;
	private String icons_dir = Constants.icons_directory;
	private Font title_fnt = Constants.title_font;
	private Font list_fnt = Constants.list_font;
	
    private JLabel lbl_password;
    private JPasswordField tf_password;
    private JLabel lbl_RePassword;
    private JPasswordField tf_RePassword;
    private JLabel lbl_hint;
    private JTextField tf_hint;
    private JButton btn_Enter;
    private JButton btn_Cancel;
    
    /*
	 * @FUNCTION
	 * @NAME initComponents
	 * @DESC Vrsi inicijalizaciju komponenti
	 */
    private void initComponents()
    {
    	lbl_password = new JLabel();
    	tf_password = new JPasswordField ();
    	lbl_RePassword = new JLabel();
    	tf_RePassword = new JPasswordField ();
    	lbl_hint = new JLabel();
    	tf_hint = new JTextField();
    	btn_Enter = new JButton();
    	btn_Cancel = new JButton();
    	
		ButtonListener listener = new ButtonListener();
    	btn_Cancel.addActionListener(listener);
    	btn_Enter.addActionListener(listener);
    	
    	// With no layout manager, each setBounds call below fixes a pixel position and size, and
    	// setVisible later sets the window to 250 by 350.
    	getContentPane().setLayout(null);

        setTitle("ChangePasswordDialog");
        addWindowListener(new WindowAdapter() 
        {
            // Closing from the window frame hides and disposes the dialog, just as Cancel does.
            public final void windowClosing(WindowEvent evt) 
            {
                setVisible(false);
                dispose();
            }
        });

        lbl_password.setText("New Password");
        lbl_password.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_password.setFont(title_fnt);
        getContentPane().add(lbl_password);
        lbl_password.setBounds(40, 30, 130, 17);

        getContentPane().add(tf_password);
        tf_password.setBounds(50, 50, 120, 21);

        lbl_RePassword.setText("Retype Password");
        lbl_RePassword.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_RePassword.setFont(title_fnt);
        getContentPane().add(lbl_RePassword);
        lbl_RePassword.setBounds(50, 80, 120, 17);

        getContentPane().add(tf_RePassword);
        tf_RePassword.setBounds(50, 100, 120, 21);

        lbl_hint.setText("Hint");
        lbl_hint.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_hint.setFont(title_fnt);
        getContentPane().add(lbl_hint);
        lbl_hint.setBounds(50, 130, 120, 17);

        getContentPane().add(tf_hint);
        tf_hint.setBounds(50, 150, 120, 21);

        btn_Enter.setText("Save");
        btn_Enter.setBackground(button_clr);
        btn_Enter.setFont(button_fnt);
        btn_Enter.setIcon(Handler.instance().getImage("SaveProject_.gif"));
        getContentPane().add(btn_Enter);
        btn_Enter.setBounds(10, 190, 100, 27);

        btn_Cancel.setText("Cancel");
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        getContentPane().add(btn_Cancel);
        btn_Cancel.setBounds(120, 190, 100, 27);
        
        return;
    }
    
    
    /**
     * The main program for the ChangePasswordDialog class
     *
     * @param args  The command line arguments
     */
    public static void main(String[] args) 
    {
        // Opens the dialog on a new, empty frame without calling setRegistration.
        new ChangePasswordDialog(new JFrame(), true).setVisible(true);
    }

    
    /**
     * Sets the visible attribute of the ChangePasswordDialog object
     *
     * @param visible The new visible value
     */
    public void setVisible(boolean visible) 
    {
        // The size and centering are applied only when showing, so they replace whatever size pack
        // gave the dialog in the constructor.
        if (visible) 
        {
            setSize(250, 350);
            UtilsLeo.centerDialog(this);
        }

        super.setVisible(visible);
    }

    
    /*
	 * @FUNCTION
	 * @NAME ButtonListener
	 * @DESC Slusalac dogadjaja nad dugmetom
	 */
    final class ButtonListener implements ActionListener 
    {
		/**
		 * Holds the enclosing dialog so the handler can compare event sources against its buttons
		 * and fields.
		 */
		private ChangePasswordDialog m_this;

		ButtonListener()
		{
			m_this = ChangePasswordDialog.this;
		}

		public final void actionPerformed(ActionEvent evt) 
		{
			// The source is compared by identity with the two buttons, and an event from any other
			// source does nothing.
			Object info = evt.getSource();
			
			if (info == m_this.btn_Cancel) 
			{
				m_this.setVisible(false);
				m_this.dispose();
				return;
			}
			else if (info == m_this.btn_Enter) 
			{
				// An empty password is rejected before the match check, so two empty fields never
				// count as a match.
				String tf_pass = new String(m_this.tf_password.getPassword());
				if (tf_pass.equals("")) 
				{
					// Greska
					showProblem("NoPassword");
					return;
				}
				
				String tf_rePass = new String(m_this.tf_RePassword.getPassword());
				// The comparison is exact and case-sensitive, so "abc" against "abC" gives
				// NoMatch.
				if (!tf_pass.equals(tf_rePass)) 
				{
					// Greska
					showProblem("NoMatch");
					return;
				}
				
				// There is no trim, so a hint made only of spaces, such as " ", passes.
				if (m_this.tf_hint.getText().equals("")) 
				{
					// Greska
					showProblem("Hint");
					return;
				}
				
				// The new values go into the Registration first and are then handed to
				// updateRegistry; on success the dialog is hidden but not disposed.
				Registration registry = m_this.m_regMan.getRegistry();
				registry.setPassword(tf_pass);
				registry.setHint(m_this.tf_hint.getText());
				registry.setPasswordEnabled(true);
				
				m_this.m_regMan.updateRegistry();
				
				m_this.setVisible(false);
			}
		}

		private void showProblem(String err_key) 
		{
			// Fills a two-line message, and a key other than the three below leaves both entries
			// null.
			String[] problem = new String[2];
			
			if (err_key.equals("NoPassword")) 
			{
				problem[0] = "Password is Missing";
				problem[1] = "Please Correct and Try Again";
			}
			else if (err_key.equals("NoMatch")) 
			{
				problem[0] = "Password and ReTyped Password";
				problem[1] = "Do Not Match. Please Correct";
			}
			else if (err_key.equals("Hint")) 
			{
				problem[0] = "No Hint Was Entered";
				problem[1] = "Please Correct and Try Again";
			}
			
			Handler.instance().popMessage(problem, "Input Problem", "error");
		}
    }

	/**
	 * @param m_regMan The m_regMan to set.
	 */
	public void setRegistration(RegistryManager m_regMan) 
	{
		// Has to be called before Save is used.
		this.m_regMan = m_regMan;
	}
	
	
}
