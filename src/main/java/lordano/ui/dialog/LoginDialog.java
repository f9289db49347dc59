/*
 * Builds a Swing login panel with a combo box of configured user names and a password field, then
 * repeatedly shows an option dialog until the entered password matches the stored one for the
 * selected user or the user gives up. login() must run first, because it creates the panel, combo
 * box and field that startLogin() and showLoginOptions() read. showLoginOptions() turns the
 * pressed button into "try the password now" or "stop", handling the forgot-password hint flow
 * itself. Failed checks and a missing user database are reported through Handler popups.
 */
package lordano.ui.dialog;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.UserProperties;

public class LoginDialog {

    private Category logger = Category.getInstance("lordano.ui.dialog.LoginDialog");
    private JComboBox userComboBox;
    private JPasswordField passwordField;
    private JPanel panel;
    /**
     * showOptionDialog returns an index into this array, so the order fixes the meaning: 0 is
     * login, 1 is cancel and 2 is forgot password.
     */
    private String[] options = {"Login", "Cancel", "Forgot Password"};

    LoginDialog() {
    }

    /**
     * Shows the login dialog and checks the entered password until it matches
     * or the user stops
     *
     * @return true if the password is accepted
     */
    public boolean startLogin() {
        // The first dialog decides whether any check happens at all; later dialogs are shown by
        // the loop condition after each failed attempt.
        if (this.showLoginOptions()) {
            logger.info("Login is selected--- checking password");

            boolean found;
            do {
                LoginDialog dg = this;
                String user = (String) dg.userComboBox.getSelectedItem();
                String inPassword = dg.passwordField.getText().trim();
                dg.logger.info("entered password= ****");
                // Each attempt reloads the selected user's profile, so the stored password read
                // next belongs to whichever user is selected now.
                boolean st = ConfigurationManager.instance().loadUserProfile(user);
                // If the profile cannot be loaded, found stays false and the attempt is reported
                // as a wrong password.
                found = st;
                if (st) {
                    String passCurrent = ConfigurationManager.instance().getProperty("password");
                    dg.logger.info("Password in the database= ****");

                    // The typed text is trimmed before comparison, so leading or trailing spaces
                    // never count toward the password.
                    if (!UserProperties.checkPassword(inPassword, passCurrent)) {
                        found = false;
                    }
                }
                if (found) {
                    return true;
                } else {
                    String[] message = new String[4];
                    message[0] = "The password is NOT correct";
                    message[1] = "Please note that password is case sensitive";
                    message[2] = "Try 'Forgot password' button to review the hint";
                    message[3] = "If you can not recover passowrd please contact Northwind Labs";
                    Handler.instance().popMessage(message, "Password problem", "warning");
                }
            } while (this.showLoginOptions());
        } else {
            return false;
        }
        // Reached only when the user stops in the dialog shown after a failed attempt.
        return false;
    }

    private boolean showLoginOptions() {
        //Custom button text
        int selectedOption = JOptionPane.showOptionDialog(UtilsLeo.getFrame(),
                panel, "Login Dialog",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null, options, options[0]);

        if (selectedOption == 0) { //login
            return true;
        } else if (selectedOption == 1) { //quit
            return false;
        } else if (selectedOption == 2) { //forgot password
            String inUser = (String) userComboBox.getSelectedItem();
            passwordField.getText().trim();
            String hint = null;
            String hintAnswer = null;

            if (ConfigurationManager.instance().loadUserProfile(inUser)) {
                hint = ConfigurationManager.instance().getProperty("hint");
                hintAnswer = ConfigurationManager.instance().getProperty("answer");
            }
            // If the profile fails to load or has no hint or answer, true is returned, so the
            // caller checks whatever password is already in the field.
            if (hint == null || hintAnswer == null) {
                return true;
            }
            String[] message = new String[3];
            message[0] = "Your password hint is ";
            message[1] = "********" + hint + "********";
            message[2] = "Please enter the answer";

            String answer = Handler.instance().popInputDialog(message, "Hint Answer", "info");
            // A null answer means the input dialog was dismissed, which ends the login as a
            // cancel.
            if (answer == null) {
                return false;
            } else {
                // The answer must match exactly, including case; on a match the dialog is shown
                // again recursively and its result is passed back.
                if (hintAnswer.equals(answer)) {
                    message = new String[2];
                    message[0] = "Your password is stored only as a hash and can not be shown";
                    message[1] = "Please ask the Administrator to set a new one";
                    Handler.instance().popMessage(message, "Forgotten Password", "info");
                    if (this.showLoginOptions()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        // Covers any other return index, such as -1 when the dialog window is closed.
        return false;
    }

    public boolean login() {
        boolean ci = false;
        String[] usersName;
        logger.info("Getting user names");
        // A null array is taken to mean the login database could not be read, which leads to the
        // error popup below.
        if ((usersName = ConfigurationManager.instance().getUserNames()) != null) {
            String[] gUsers = usersName;
            logger.info("Starting login");
            LoginDialog dg = this;
            dg.panel = new JPanel();
            // A 2x2 grid pairs each label with its input: username beside the combo box, password
            // beside the field.
            dg.panel.setLayout(new GridLayout(2, 2, 5, 5));
            dg.panel.add(new JLabel("Username:"));
            dg.userComboBox = new JComboBox<String>(gUsers);
            // Preselecting the first name means getSelectedItem() returns a user even if the combo
            // box is never touched.
            dg.userComboBox.setSelectedIndex(0);
            dg.panel.add(dg.userComboBox);

            dg.panel.add(new JLabel("Password:"));
            dg.passwordField = new JPasswordField(8);
            dg.panel.add(dg.passwordField);
            // The result of the whole dialog loop becomes the result of login().
            if (startLogin()) {
                ci = true;
            }
        } else {
            String[] messages = new String[4];
            messages[0] = "Login database is not available or corrupted";
            messages[1] = "Database (files: user.db, user.idx) should be located";
            messages[2] = "in the " + Constants.USER_DIR + File.separator + "db directory";
            Handler.instance().popMessage(messages, "Problem with Login Db", "error");
            ci = false;
        }
        return ci;
    }
}
