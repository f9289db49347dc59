/*
 * Collects what is needed to store a measurement as a named material: a name, a comment, and two
 * choices, save to the database and set as the current filmstack. The constructor lays the fields
 * out in a two-column GridBagLayout and seeds the text fields from the values given to setInfo.
 * Checkbox listeners copy each choice into a boolean that the caller reads through isSavedDB and
 * isSetFlm. isValidInput checks the name against the database and fills the lines that getMessage
 * returns.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class SaveMesAsMaterial extends JPanel {
    private String m_name ;
    private String m_comment ;
    private JTextField tf_name ;
    private JTextField tf_comment ;
    /**
     * Both choices start true to match the checkboxes, which are created selected, and they change
     * only through the checkbox listeners.
     */
    private boolean saveDB  = true ;
    private boolean setFlm = true ;
    /**
     * Feedback lines from the last isValidInput call, or null when that call found nothing to
     * report.
     */
    private String [] message ;

    /**
     * inits default values for dialog
     * @param name String
     * @param comment String
     */
    public SaveMesAsMaterial(String name, String comment) {
        super(true) ;
        // Must run before the text fields are built, because they take their initial text from
        // m_name and m_comment.
        setInfo(name , comment) ;
        SaveMesAsMaterial self = this;
        this.setBorder(Constants.getBorder(2, ""));

        //create layout
        GridBagLayout contentlayout = new GridBagLayout();
        self.setLayout(contentlayout);
        // One constraints object is reused for every component, which works because
        // GridBagLayout.setConstraints stores a copy, so later changes do not affect components
        // already added.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(10,5,5,5);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx=1.0f;
        //Name of the material: Step 1
        JLabel namelbl = new JLabel("Material Name: ") ;
        contentlayout.setConstraints(namelbl,constraints);
        self.add(namelbl);
        tf_name = Handler.instance().createTextField(m_name, 120,25, new String[] {"Name of the material",
                                                                                   "Will be used as an id in the Database"} );
        constraints.gridx = 1;
        constraints.insets = new Insets(10,5,5,10);
        contentlayout.setConstraints(tf_name, constraints);
        self.add(tf_name);
        //Save to db ?
        JCheckBox saveDB_checkBox = new JCheckBox("Save to Database") ;
        saveDB_checkBox.setSelected(true);
        saveDB_checkBox.addActionListener(new ActionListener () {
            @Override
            public final void actionPerformed(ActionEvent e) {
                // Keeps saveDB in step with the box, so isSavedDB reflects the last click without
                // the caller touching the checkbox.
                saveDB = saveDB_checkBox.isSelected();
            }
        } );
        constraints.gridx = 0;
        constraints.gridy = 1;
        // The checkbox spans both columns, and gridwidth is set back to 1 for the comment row
        // below.
        constraints.gridwidth = 2 ;
        constraints.insets = new Insets(5,5,5,10);
        contentlayout.setConstraints(saveDB_checkBox, constraints);
        self.add(saveDB_checkBox); 
        //set as current filmstack ?
        JCheckBox setFlm_checkBox = new JCheckBox("Set as current Filmstack") ;
        setFlm_checkBox.setSelected(true) ;
        setFlm_checkBox.addActionListener(new ActionListener () {
            @Override
            public final void actionPerformed(ActionEvent e) {
                setFlm = setFlm_checkBox.isSelected();
            }
        } );
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2 ;
        constraints.insets = new Insets(5,5,5,10);
        contentlayout.setConstraints(setFlm_checkBox, constraints);
        self.add(setFlm_checkBox);
        //Comment:
         JLabel commentlbl = new JLabel("Comment: ") ;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 1 ;
        constraints.insets = new Insets(5,5,10,5);
        contentlayout.setConstraints(commentlbl,constraints);
        self.add(commentlbl);
        tf_comment = Handler.instance().createTextField(m_comment, 220,25, new String[] {"Information/comment",
                                                                                   "Ralated to Material"} );
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.gridwidth = 1  ;
        constraints.insets = new Insets(5,5,10,10);
        contentlayout.setConstraints(tf_comment, constraints);
        self.add(tf_comment);
    }


    /**
     * sets info to the tf_ defaults
     * @param name String
     * @param comment String
     */
    public void setInfo(String name, String comment) {
        // Only the stored defaults change: after construction the text fields keep what they show,
        // so a later call does not update the panel.
        m_name = name ;
        m_comment = comment ;
    }

    /**
     * user selection save material to Db ?
     * @return boolean
     */
    public boolean isSavedDB() {
        return saveDB ;
    }
    /**
     * get user selection to set as the current filmstack
     * in the application (filmstackcomponent)
     * @return boolean
     */
    public boolean isSetFlm() {
        return setFlm ;
    }

    @Override
    public String getName() {
        // Overrides Component.getName, so the panel's component name is the trimmed user entry;
        // for example "  SiO2 " becomes "SiO2".
        return tf_name.getText().trim() ;
    }

    public String getComment() {
        return tf_comment.getText().trim() ;
    }

    public String[] getMessage() {
        return message ;
    }

    /**
     * check if the user input is valid
     * @return boolean
     */
    public boolean isValidInput() {
        boolean passed = true ;
        // Cleared on every call so lines from an earlier check do not carry over.
        message = null ;
        String matname =  null ;
        if(StringUtils.isBlank(matname = tf_name.getText())){
            passed = false ;
            message = (String [] ) ArrayUtils.add(message, "Material name cannot be empty - please enter name") ;
        }
        if(passed) {
            // Runs only for a non-blank name and looks up the trimmed text, so " Si " is checked
            // as "Si".
            if(DbManager.instance().containsItem("Material", matname.trim())){
                passed = false ;
                message = (String [] ) ArrayUtils.add(message, "Material name: "+matname.trim()+" already in the Database") ;
                message = (String [] ) ArrayUtils.add(message, "Please select another name") ;
            }
        }
        //mark the name field according to the result
        Handler.instance().setSpecialBorder(tf_name, passed);
        if(passed) {
        	// With both options off the input still passes, but message gets two warning lines, so
        	// getMessage can be non-null while isValidInput returns true.
        	if(!saveDB && !setFlm) {
            message = (String [] ) ArrayUtils.add(message, "Both save options: SaveDB and set as Filmstack") ;
            message = (String [] ) ArrayUtils.add(message, " Are disabled. If this is correct - please select \'Cancel\' instead") ;
            }
        }
        // Any reported problem ends with the same closing line: a blank name gives two lines, and
        // a duplicate name or both options off gives three.
        if(message!=null) {
            message = (String [] )   ArrayUtils.add(message, "Please correct the problem and try again") ;
        }
        return passed ;
    }

    /**
     * Preview entry point: sets look and feel and logging, then shows the panel in a plain
     * centered dialog seeded with sample text.
     */
    public static void main (String [] args) {
        Handler.instance().setLookFeel();
        Handler.instance().configureLog() ;
        JDialog dialog = new JDialog() ;
        SaveMesAsMaterial mat = new SaveMesAsMaterial("Test", "Comment");
        dialog.getContentPane().add(mat);
        dialog.pack();
        UtilsLeo.centerDialog(dialog);
        dialog.setVisible(true);
    }
}
