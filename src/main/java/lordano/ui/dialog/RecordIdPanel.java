/*
 * Shows a record's identity fields and its comment on two tabs, and copies them between a DbRecord
 * and the controls. setRecord loads both and decides whether the comment is editable. getRecord
 * writes them back, and validateInput checks that the name field is not blank before a save.
 */
package lordano.ui.dialog;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import lordano.core.Store.DbRecord;
import lordano.utils.Handler;
import lordano.utils.config.ConfigurationManager;

public class RecordIdPanel extends JTabbedPane {

    RecordInfoPanel m_idPanel;
    JTextArea ta_comment;

    public RecordIdPanel() {

        RecordIdPanel panel = this;

        panel.m_idPanel = new RecordInfoPanel();

        panel.addTab("Record Id", panel.m_idPanel);
        panel.ta_comment = new JTextArea();
        panel.addTab("Comment", Handler.instance().createScrolledComponent(120, 100, panel.ta_comment = new JTextArea(),
                            "Comments"));
    }

    public void setRecord(DbRecord rec) {
        this.m_idPanel.loadRecord(rec);
        this.ta_comment.setText(rec.m_comment);

        String name = ConfigurationManager.instance().getProperty("name");

        // restricted records of other owners are read-only unless the user has access level 0
        if ((rec.m_access == 1) && !name.equals(rec.m_owner)
                && (ConfigurationManager.instance().getAccessLevel() != 0)) {
            this.ta_comment.setEditable(false);
        } else {
            this.ta_comment.setEditable(true);
        }
    }

    /**
     * Fills the caller's record in place; the comment is stored trimmed.
     */
    public void getRecord(DbRecord rec) {
        this.m_idPanel.saveRecord(rec);
        rec.m_comment = this.getRecordComment();
    }

    /**
     * A whitespace-only name counts as blank. Each call sets the name field's border to its
     * invalid or valid look.
     */
    public boolean validateInput() {
        RecordInfoPanel idPanel = this.m_idPanel;
        boolean valid = true;

        if (idPanel.tf_name.getText().trim().equals("")) {
            Handler.instance().setSpecialBorder(idPanel.tf_name, false);
            valid = false;
        } else {
            Handler.instance().setSpecialBorder(idPanel.tf_name, true);
        }

        return valid;
    }

    public String getRecordName() {
        return this.m_idPanel.tf_name.getText().trim();
    }

    public String getRecordComment() {
        return this.ta_comment.getText().trim();
    }
}
