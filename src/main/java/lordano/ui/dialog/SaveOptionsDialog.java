/*
 * Presents a dialog that asks for a new name and a comment and reports whether the user chose
 * save-as, rename or close. The caller fills in the current name, a suggested new name and the
 * comment, and may pick a dialog type that sets the title and decides whether extension matching
 * applies; then it shows the dialog. The three buttons route through ButtonListener to saveAs,
 * rename or cancel, which set flag and m_name and hide the dialog. The caller then reads getFlag,
 * getNewName and getComment. For material dialogs the new name is forced to carry the current
 * name's extension.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class SaveOptionsDialog extends JDialog {

    /**
     * Dialog type codes for setDialogType; any other value falls back to the generic "Save
     * Options" title.
     */
    public static final int MATERIAL_DLG = 1;
    public static final int FILMSTACK_DLG = 2;
    public static final int PROJECT_DLG = 3;
    public static final int CALC_RECIPE = 4;
    JTextField tf_current;
    JTextField tf_new;
    JTextField tf_comment ;
    private Font title_fnt = Constants.title_font;
    /**
     * Result of the last button: "SaveAs", "Rename", or "" after Close; null if no button has been
     * pressed yet.
     */
    private String flag;
    /**
     * Set only by saveAs, rename and fixExtension, and getNewName returns it instead of the field
     * text, so typing after a button press is not reflected.
     */
    private String m_name;
    /**
     * Defaults to material, so extension matching applies unless setDialogType picks another type.
     */
    private int m_type = MATERIAL_DLG;

    public SaveOptionsDialog(Frame frame, boolean modal) {
        super(frame, modal);

        // set up dialog
        GridBagLayout outer = new GridBagLayout();
        this.getContentPane().setLayout(outer);
        this.setResizable(false);

        // create panels
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 2, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0);

        JPanel left_panel = new JPanel();
        left_panel.setPreferredSize(new Dimension(120, 150));
        JPanel right_panel = new JPanel();
        right_panel.setPreferredSize(new Dimension(250, 150));
        JPanel comment_panel = new JPanel();
        comment_panel.setPreferredSize(new Dimension(370, 50));

        right_panel.setBorder(Constants.getBorder(2, ""));
        left_panel.setBorder(Constants.getBorder(2, ""));
        comment_panel.setBorder(Constants.getBorder(2, ""));

        // The constraints object is reused, which works because GridBagLayout.setConstraints
        // stores a copy, so each change below affects only the next component added.
        outer.setConstraints(left_panel, constraints);

        getContentPane().add(left_panel);
        constraints.gridx = 1;
        constraints.gridwidth = 2;
        outer.setConstraints(right_panel, constraints);
        getContentPane().add(right_panel);
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridheight = 1;
        constraints.gridwidth = 3;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        outer.setConstraints(comment_panel, constraints);
        getContentPane().add(comment_panel);

        // add buttons
        left_panel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        // A single listener serves all three buttons; the last argument of each createFullButton
        // call is the action command it dispatches on.
        SaveOptionsDialog.ButtonListener action = this.new ButtonListener();

        left_panel.add(Handler.instance().createFullButton("SaveAs",
                "SaveProject_.gif", 100, 24, new String[]{"Save using selected new name"},
                action, "saveas"));
        left_panel.add(Handler.instance().createFullButton("Rename",
                "Rename.gif", 100, 24, new String[]{"Rename existing record in the database"}, 
                action, "rename"));
        left_panel.add(Handler.instance().createFullButton("Close",
                "Cancel_.gif", 100, 24, new String[]{"Close dialog"}, action, "cancel"));
        

        // add content to middle panel:name
        GridBagLayout t_nameLayout = new GridBagLayout();
        GridBagConstraints c_name = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 5), 0, 0);
        
        right_panel.setLayout(t_nameLayout);
        JLabel lbl_name = new JLabel("Current Name:");
        lbl_name.setPreferredSize(new Dimension(84, 25));
        t_nameLayout.setConstraints(lbl_name, c_name);
        right_panel.add(lbl_name);
        
        this.tf_current = Handler.instance().createTextField("", 100,25, new String [] {"Current name"});
        // The current name is read-only, and fixExtension takes the required extension from this
        // field.
        tf_current.setEditable(false);
        c_name.gridx = 1;
        c_name.insets = new Insets(10, 5, 10, 10);
        t_nameLayout.setConstraints(this.tf_current, c_name);
        right_panel.add(this.tf_current);
        
        JLabel lbl_newname = new JLabel("New name:");
        lbl_newname.setPreferredSize(new Dimension(84, 25));
        c_name.gridx = 0;
        c_name.gridy = 1;
        c_name.insets = new Insets(10, 10, 10, 5);
        t_nameLayout.setConstraints(lbl_newname, c_name);
        right_panel.add(lbl_newname);
        
        this.tf_new = Handler.instance().createTextField("", 100,25, new String [] {"New name"});        
        c_name.gridx = 1;
        c_name.gridy = 1;
        c_name.insets = new Insets(10, 5, 10, 10);
        t_nameLayout.setConstraints(this.tf_new, c_name);
        right_panel.add(this.tf_new);
        
        // add content to bottom (comment) panel
        GridBagLayout t_lay = new GridBagLayout();
        comment_panel.setLayout(t_lay);
        GridBagConstraints c_tc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER,GridBagConstraints.NONE, 
                new Insets(5, 5, 5, 5), 0, 0);
        JLabel lbl_c = new JLabel("Comment: ");
        lbl_c.setPreferredSize(new Dimension(80, 25));
        t_lay.setConstraints(lbl_c, c_tc);
        comment_panel.add(lbl_c);
        c_tc.gridwidth = 2;
        c_tc.gridx = 1;
        c_tc.fill = GridBagConstraints.HORIZONTAL;
        this.tf_comment = Handler.instance().createTextField("comment",250,25, new String [] {"Comment regarding related to this record"});
        t_lay.setConstraints(this.tf_comment, c_tc);
        comment_panel.add(this.tf_comment);
        
        
        // Packing last sizes the dialog from the preferred sizes set above, and since it is not
        // resizable that size stays fixed.
        this.pack();
    }

    public SaveOptionsDialog(Frame frame, String title, boolean modal) {
        this(frame, modal);
        this.setTitle(title);
    }

    /**
     * Sets the title and records the type; only MATERIAL_DLG turns on extension matching in saveAs
     * and rename.
     */
    public void setDialogType(int dlgType) {
        m_type = dlgType;
        switch (m_type) {
            case MATERIAL_DLG:
                this.setTitle("Save Material");
                break;
            case FILMSTACK_DLG:
                this.setTitle("Save Filmstack");
                break;
            case PROJECT_DLG:
                this.setTitle("Save Project");
                break;
            case CALC_RECIPE:
                this.setTitle("Save Calculation Recipe");
                break;
            default:
                this.setTitle("Save Options");
                break;
        }
    }

    /**
     * Null until saveAs or rename succeeds for the first time.
     */
    public String getNewName() {
        return this.m_name;
    }

    /**
     * Only prefills the field; the returned name is read from it when a button is pressed.
     */
    public void setNewName(String newname) {
        this.tf_new.setText(newname);
    }

    public void setOldName(String oldname) {
        this.tf_current.setText(oldname);
    }

    public String getFlag() {
        return this.flag;
    }

    /**
     * get user input to the comment text field
     * @return String
     */
    public String getComment() {
        return this.tf_comment.getText() ;
    }

    /**
     * sets the comment (in tf_comment) from an outside class
     * @param cm String
     */
    public void setComment(String cm) {
        this.tf_comment.setText(cm) ;
    }

    /**
     * center the dialog on the screen
     * @param newValue boolean
     */
    @Override
    public void setVisible(boolean newValue)
    {
        // Centers on every show, so a reused dialog reappears centered rather than where it was
        // left.
        if (newValue)
            UtilsLeo.centerDialog(this) ;

        super.setVisible(newValue);
    }

    // Inner Class
    final class ButtonListener implements ActionListener {
        private SaveOptionsDialog dialog;

        ButtonListener() {
            dialog = SaveOptionsDialog.this;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            // Commands must match the ones given to createFullButton in the constructor; any other
            // command is ignored.
            String cmd = ((AbstractButton) e.getSource()).getActionCommand();
            if (cmd.equals("saveas")) {
                dialog.saveAs();
            } else if (cmd.equals("rename")) {
                dialog.rename();
            } else if (cmd.equals("cancel")) {
                dialog.cancel();
            } 
        }
    }

    /*
     * saveAs() checks that a new name was entered; if yes
     * sets flag to save the data. If a file extension is present,
     * need to check to see if it matches current extension
     */
    final void saveAs() {
        // Only the exact empty string is rejected, so a name made only of spaces passes.
        if (!tf_new.getText().equals("")) {
            this.flag = "SaveAs";
            this.m_name = tf_new.getText();
            // fixExtension may rewrite both m_name and the text field, so it runs after m_name is
            // first set from the raw input.
            if (m_type == MATERIAL_DLG) {
                fixExtension();
            }
            // Hiding the dialog lets a modal setVisible(true) call return to the caller, which
            // then reads flag and m_name.
            setVisible(false);
        } else {
            String [] msg = new String [] {"Cannot Complete Save", "Please Enter The Name"} ;
            Handler.instance().popMessage(msg, "Save Problem", "warning"); 
        }
    }

    /*
     * rename() checks that a new name was entered
     * if yes, set flag to rename existing name
     */
    final void rename() {
        // Same checks as saveAs; only the flag value differs, and that is how callers tell the two
        // apart.
        if (!tf_new.getText().equals("")) {
            this.flag = "Rename";
            this.m_name = tf_new.getText();
            if (m_type == MATERIAL_DLG) {
                fixExtension();
            }
            setVisible(false);
        } else {
            String [] msg = new String [] {"Cannot Complete Save", "Please Enter The Name"} ;
            Handler.instance().popMessage(msg, "Save Problem", "warning");
        }
    }

    /*
     * cancel() sets dialog to disappear
     * with flag set to "" 
     */
    final void cancel() {
        // flag becomes "" so a caller does not see the result of an earlier save or rename, while
        // m_name keeps any earlier value.
        setVisible(false);
        dispose();
        this.flag = "";
    }

    /*
     * fixExtension() checks for a file extension in the filename and
     * tries to assure that the new file name extension matches the
     * existing file extension
     */
    private void fixExtension() {
        String ext; 
        String old_name = tf_current.getText();
        String proposed;
        proposed = tf_new.getText();
        // Because the test is indexOf > 0, a name starting with a dot counts as having no
        // extension; the extension runs from the first dot to the end, so "a.b.c" gives ".b.c".
        if (old_name.indexOf('.') > 0) {
            ext = old_name.substring(old_name.indexOf('.'), old_name.length());
            if (proposed.indexOf('.') > 0) {	// new name has an extension
                // Example: with current name "film.mat", the new name "layer.txt" becomes
                // "layer.mat" with a warning, and "layer" also becomes "layer.mat".
                if (!ext.equals(proposed.substring(proposed.indexOf('.'), proposed.length()))) {
                    proposed = proposed.substring(0, proposed.indexOf('.')) + ext;
                    String [] msg = new String [] {"Extentions Must Match. Problem Fixed"} ;
                    Handler.instance().popMessage(msg, "Extension Problem", "warning");
                }
            } else {	// new name is missing extension
                proposed = proposed + ext;
                String [] msg = new String [] {"Extentions is Missing. Problem Fixed"} ;
                Handler.instance().popMessage(msg, "Extension Problem", "warning");
            }
        }
        // Runs even when the current name has no extension, in which case it just writes back the
        // unchanged text.
        tf_new.setText(proposed);
        m_name = proposed;
    }
}
