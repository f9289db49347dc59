/*
 * Shows a form that collects a user, company and email address plus an optional password and hint,
 * checks the input, and passes it to RegistryManager to create a profile. The constructor places
 * every component at fixed coordinates on a panel with no layout manager, and wires Save and
 * Cancel to one shared listener. On Save the listener checks the required fields in order and
 * stops at the first failure, turning that field's asterisk red and popping an error. When the
 * checks pass, it fills a Registration object and asks RegistryManager to store it. Closing the
 * window, pressing Cancel or finishing a save all hide and dispose the dialog.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

/**
 * The input components are instance fields so that the inner listener can read them through the
 * enclosing instance.
 */
public class RegistrationDialog extends JDialog
{
    /**
     * These initialisers run before the constructor body, so the colour and fonts are already set
     * when the buttons and labels are styled below.
     */
    private Color    button_clr = (Handler.instance()).getButtonBackground();
    private Font          button_fnt = Constants.buttons_font;
    private Font          title_fnt = Constants.title_font;
    private JTextField tf_userName = new JTextField();
    private JLabel  lbl_userName = new JLabel();
    private JTextField tf_companyName = new JTextField();
    private JLabel  lbl_companyName = new JLabel();
    private JTextField tf_email = new JTextField();
    private JLabel  lbl_email = new JLabel();
    private JButton btn_Cancel = new JButton();
    private JPasswordField tf_password = new JPasswordField();
    private JLabel  lbl_password = new JLabel();
    private JPasswordField tf_repeatPassword = new JPasswordField();
    private JLabel  lbl_repeatPassword = new JLabel();
    private JTextField tf_passwordHint = new JTextField();
    private JLabel  lbl_passwordHint = new JLabel();
    private JButton btn_Save = new JButton();
    /**
     * These asterisk markers sit beside the three required fields. The listener turns one red when
     * its field fails and back to black when it passes.
     */
    private JLabel             lbl_cmnt1 = new JLabel();
    private JLabel             lbl_cmnt2 = new JLabel();
    private JLabel             lbl_cmnt3 = new JLabel();
    private JLabel  lbl_comment = new JLabel();
    private JPanel  bp_main = new JPanel();
    
    /**
     * Builds the whole form. It only lays out components and reads no input; all checking happens
     * in ButtonListener.
     */
    public RegistrationDialog(Frame parent, boolean modality) 
	{
        super(parent,modality);
    	bp_main.setBorder(BorderFactory.createLineBorder(Color.black,1));
        // With a null layout, each component added below needs explicit bounds. A component
        // without bounds keeps a zero size and does not appear.
        bp_main.setLayout(null);
        // One listener serves both buttons and tells them apart by comparing the event source.
        ButtonListener bl = new ButtonListener();
        btn_Save.addActionListener(bl);
        btn_Cancel.addActionListener(bl);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(bp_main, "Center");
                
		// Closing the window from its frame hides and disposes the dialog, the same as pressing
		// Cancel.
		addWindowListener(new WindowAdapter() 
		{
		 	public final void windowClosing(WindowEvent ev) 
		 	{
		      	setVisible(false);
		      	dispose();
		 	}
		});				
        // Left column at x=50: the user, company and email fields are 60 pixels apart (y=50, 110,
        // 170), each label sits 20 pixels above its field, and Cancel is at y=230.
        bp_main.add(tf_userName);
        tf_userName.setBounds(50,50,140,27);
        lbl_userName.setText("User Name");
        lbl_userName.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_userName.setFont(title_fnt);
        bp_main.add(lbl_userName);
        lbl_userName.setBounds(50,30,140,17);
        bp_main.add(tf_companyName);
        tf_companyName.setBounds(50,110,140,27);
        lbl_companyName.setText("Company");
        lbl_companyName.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_companyName.setFont(title_fnt);
        bp_main.add(lbl_companyName);
        lbl_companyName.setBounds(50,90,140,17);
        bp_main.add(tf_email);
        tf_email.setBounds(50,170,140,27);
        lbl_email.setText("Email Adress");
        lbl_email.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_email.setFont(title_fnt);
        bp_main.add(lbl_email);
        lbl_email.setBounds(50,150,140,17);
        btn_Cancel.setLabel("Cancel");
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon((Handler.instance()).getImage("Cancel_.gif"));
        btn_Cancel.setBounds(50,230,140,27);
        bp_main.add(btn_Cancel);
        // Right column at x=240 repeats the same vertical spacing for password, retype and hint,
        // with Save at y=230.
        bp_main.add(tf_password);
        tf_password.setBounds(240,50,130,27);
        lbl_password.setText("Password");
        lbl_password.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_password.setFont(title_fnt);
        bp_main.add(lbl_password);
        lbl_password.setBounds(240,30,130,17);
        bp_main.add(tf_repeatPassword);
        tf_repeatPassword.setBounds(240,110,130,27);
        lbl_repeatPassword.setText("Retype Password");
        lbl_repeatPassword.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_repeatPassword.setFont(title_fnt);
        bp_main.add(lbl_repeatPassword);
        lbl_repeatPassword.setBounds(240,90,130,17);
        bp_main.add(tf_passwordHint);
        tf_passwordHint.setBounds(240,170,130,27);
        lbl_passwordHint.setText("Password Hint");
        lbl_passwordHint.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_passwordHint.setFont(title_fnt);
        bp_main.add(lbl_passwordHint);
        lbl_passwordHint.setBounds(240,150,130,17);
        btn_Save.setLabel("Save");
        btn_Save.setBackground(button_clr);
        btn_Save.setFont(button_fnt);
        btn_Save.setIcon((Handler.instance()).getImage("SaveProject_.gif"));
        btn_Save.setBounds(240,230,130,27);
        bp_main.add(btn_Save);
        // The asterisks sit just left of the left column, level with the rows at y=50, 110 and
        // 170.
        lbl_cmnt1.setText("*");
        lbl_cmnt1.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_cmnt1.setFont(title_fnt);
        bp_main.add(lbl_cmnt1);
        lbl_cmnt1.setBounds(30,50,20,30);
        lbl_cmnt2.setText("*");
        lbl_cmnt2.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_cmnt2.setFont(title_fnt);
        bp_main.add(lbl_cmnt2);
        lbl_cmnt2.setBounds(35,110,10,30);
        lbl_cmnt3.setText("*");
        lbl_cmnt3.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_cmnt3.setFont(title_fnt);
        bp_main.add(lbl_cmnt3);
        lbl_cmnt3.setBounds(30,170,20,30);
        lbl_comment.setText("* Required Fields");
        lbl_comment.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_comment.setFont(title_fnt);
        bp_main.add(lbl_comment);
        // The legend at y=210 falls between the email field, which ends at y=197, and the buttons
        // at y=230.
        lbl_comment.setBounds(10,210,120,17);
        setTitle("RegistrationDialog");
    }
    
    /**
     * Opens the dialog on its own, as a modal dialog whose parent is a new empty JFrame.
     */
    public static void main(String[] args)
    {
    	RegistrationDialog dlg = null;
    	JFrame fr = new JFrame();
    	dlg = new RegistrationDialog(fr,true);
    	dlg.show();
    }
    
    //change default dimension of just created dialog
    public void setVisible(boolean vis)
	{
		// Only showing the dialog resizes it to 400x300 and centres it, so it returns to that size
		// each time it is shown; hiding goes straight through.
		if(vis)
		{
			setSize(400,300);
			UtilsLeo.centerDialog(this);
		}
		super.setVisible(vis);
	}
		

//inner class
    final class ButtonListener implements ActionListener
    {
        /**
         * Holds the same instance as RegistrationDialog.this; all field access below goes through
         * it.
         */
        private RegistrationDialog    dialog;
        ButtonListener() 
        {
            this.dialog = RegistrationDialog.this;
        }

        /**
         * Matches the source by reference against the two buttons; an event from any other source
         * does nothing.
         */
        public final void actionPerformed(ActionEvent ev) 
        {
            Object obj = ev.getSource();
            if(obj == dialog.btn_Cancel) 
            {
                dialog.setVisible(false);
                dialog.dispose();
                return;
            }
            if(obj == dialog.btn_Save) 
            {
            	// Only an exactly empty string fails this check, so input made only of spaces
            	// passes.
            	if(dialog.tf_userName.getText().equals(""))
            	{
            		dialog.lbl_cmnt1.setForeground(Color.red);
            		String txt[]  = {"User name is missing","Please Input Your Name",
							"And Try saving again"};
					Handler.instance().popMessage(txt,"User Name is Missing","error");
					return;
            	}
            	else
              	{
            		// Resetting the marker to black clears any red left by an earlier failed
            		// attempt.
            		dialog.lbl_cmnt1.setForeground(Color.black);
				}
            	
            	if(dialog.tf_companyName.getText().equals(""))
            	{
            		dialog.lbl_cmnt2.setForeground(Color.red);
            		String txt[]  = {"Company name is missing","Please Input Your Company's Name",
							"And Try saving again"};
					Handler.instance().popMessage(txt,"Company Name is Missing","error");
					return;
            	}
            	else
              	{
            		dialog.lbl_cmnt2.setForeground(Color.black);
				}

            	if(dialog.tf_email.getText().equals(""))
            	{
            		dialog.lbl_cmnt3.setForeground(Color.red);
            		String txt[]  = {"Email address is missing","Please Input Your Email address",
							"And Try saving again"};
					Handler.instance().popMessage(txt,"Email Address is Missing","error");
					return;
            	}
            	else if (dialog.tf_email.getText().indexOf("@") == -1 ||
            			 dialog.tf_email.getText().indexOf(".") == -1)
            	{
            		dialog.lbl_cmnt3.setForeground(Color.red);
            		String txt[]  = {"Email Address Seems Invalid","Please Check Your Email Address",
							"And Try Saving Again"};
					Handler.instance().popMessage(txt,"Email Address is Missing","error");
					return;
            	}
            	else
              	{
            		dialog.lbl_cmnt3.setForeground(Color.black);
				}
           		
           		
           		// Reached only after all three required fields pass; the password fields are
           		// optional.
           		Registration reg = new Registration();
           		reg.setUserName(dialog.tf_userName.getText());
           		reg.setCompanyName(dialog.tf_companyName.getText());
           		reg.setEmail(dialog.tf_email.getText());
           		try
           		{
	           		String pas = new String(dialog.tf_password.getPassword());
	           		// An empty password is accepted. An info message says no password was saved,
	           		// and because this branch does not return, the profile is still created
	           		// without password settings.
	           		if(pas.equals(""))
	           		{
	           			showPasswordError("NoPassword");
					}
	           		else
	           		{
		           		String pasNxt = new String(dialog.tf_repeatPassword.getPassword()); 
		           		// A mismatch between the two password fields, or an empty hint, aborts the
		           		// whole save and leaves the dialog open for correction.
		           		if(!pas.equals(pasNxt))
		           		{
		           			showPasswordError("NoMatch");
		           			return;
		           		}
		           		else
		           		{
		           			if(dialog.tf_passwordHint.getText().equals(""))
		           			{
		           				showPasswordError("NoHint");
		           				return;
		           			}
		           			else
		           			{
		           				// The password, hint and enabled flag are set together, and only
		           				// when the password is non-empty, both entries match and a hint is
		           				// present.
		           				reg.setPassword(pas);
		           				reg.setHint(dialog.tf_passwordHint.getText());
		           				reg.setPasswordEnabled(true);
		           			}
						} 
	           		} 
				}
				catch(Exception ex)
				{
					// Any exception while reading the password fields is reported as "no
					// password", and saving then continues.
					ex.printStackTrace();
					showPasswordError("NoPassword");
				}
           		// Every path that passes validation reaches this call. The dialog closes
           		// afterwards whether createProfile returns true or false; the success message
           		// appears only on true.
           		boolean ret = RegistryManager.instance().createProfile(reg);
           		if(ret)
           		{
           			// The success text includes the profile location from
           			// RegistryManager.PROFILE_PATH; the final null entry is passed to popMessage
           			// as part of the array.
           			String txt[]  = {"Profile was saved Successfully","Please email file profile to evaluation@vendor.example",
							"The file 'profile' is saved in TFCompanion installation directory:",RegistryManager.PROFILE_PATH,null};
					Handler.instance().popMessage(txt,"Profile Is Saved","info");
           		}
                dialog.setVisible(false);
                dialog.dispose();   
            }
        }
        /**
         * Maps a fixed key to a four-line message. "NoPassword" is shown as info, the other two as
         * errors, and an unrecognised key shows nothing.
         */
        private static void showPasswordError(String strErr)
        {
     		  String txt[]  = new String[4];
        	  if(strErr.equals("NoPassword"))
        	  {
        		  txt[0] = "No Password was Saved";
        		  txt[1] = "You Can Add or Change";
        		  txt[2] = "Password at Any Time";
        		  txt[3] = "By using Help/Password Menu Option";
        		  Handler.instance().popMessage(txt,"No Password is Selected","info");
        	  }
        	  else if(strErr.equals("NoMatch"))
        	  {
        		  txt[0] = "Password and Repeated Password";
        		  txt[1] = "Do Not Match";
        		  txt[2] = "Please Check Password";
        		  txt[3] = "Correct and Try Again";
        		  Handler.instance().popMessage(txt,"Passwords Do Not Match","error");
        	  }
          	  else if(strErr.equals("NoHint"))
        	  {
          		  txt[0] = "No Hint Was Entered";
        		  txt[1] = "You have to Have a Hint";
        		  txt[2] = "In Order to Recover Password";
        		  txt[3] = "Please Correct and Try Again.";
        		  Handler.instance().popMessage(txt,"No Hint Entered","error");
        	  }        	  
        }
}
}
