/*
 * A modal Swing dialog for browsing, creating, editing and deleting user profiles and groups, all
 * held in one UserProperties instance. The constructor lays out Close and Help buttons, a users
 * list and a groups list in the left column, and a UserPanel form on the right; loadData then
 * fills both lists and the group combo. Left-clicking a user copies that profile into the form,
 * and left-clicking a group replaces the users list with that group's members. Right-click popup
 * items and the form's Save button all send action commands to one AdminActionListener. It uses
 * UserPanel.buildProfile to validate and assemble a profile Document before saving, and reloads
 * the affected lists after each change.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.UserProperties;

/**
 * Dialog box used for adding/editing/deleting users of the system
 */
public class UserAdminDialog extends JDialog {
    /**
     * Single listener shared by every button and menu item; it is created in the constructor
     * before UserPanel, because UserPanel's Save button registers m_action while it is being
     * built.
     */
    AdminActionListener m_action;
    // the list of user's names
    JList m_userList;
    // the list of user's group
    JList m_groupsList;
    // handler of the User Profiles and Groups
    UserProperties m_userProp = new UserProperties();
    // user properties panel
    UserPanel m_userPanel;
    JPopupMenu m_groupPopup;

    /**
     * Constructor
     *
     * @param parent the parent frame
     */
    public UserAdminDialog(Frame parent) {
        // The second argument makes the dialog modal, so a caller's setVisible(true) blocks until
        // the dialog is hidden.
        super(parent, true);
        ((JPanel) getContentPane()).setBorder(Constants.getBorder(2, ""));

        // Number of grid rows in the left column (buttons, users, groups); the user panel's
        // gridheight is set to this so it spans all of them.
        int rows = 3;
        GridBagLayout gridbag = new GridBagLayout();
        // Anchor 10 and fill 3 are GridBagConstraints.CENTER and VERTICAL; c is reused and mutated
        // for every top-level component, which works because setConstraints stores a copy of the
        // constraints.
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 3, new Insets(5, 5, 5, 5), 0, 0);
        this.getContentPane().setLayout(gridbag);

        m_action = new AdminActionListener();
        // main panel with buttons
        JPanel buttons = new JPanel();
        // Fixed-size panel holding Close and Help stacked vertically, placed at grid cell (0,0) of
        // the content pane.
        buttons.setPreferredSize(new Dimension(120, 70));
        buttons.setBorder(Constants.getBorder(2, ""));
        GridBagLayout gb = new GridBagLayout();
        buttons.setLayout(gb);
        // Separate constraints for the inner button grid, kept apart from c so moving buttons
        // within the panel does not shift the outer layout.
        GridBagConstraints cn = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 3, new Insets(5, 5, 5, 5), 0, 0);
        // make exit button
        JButton button = Handler.instance().createButton("Close", "Cancel_.gif", 100, 20, new String[]{
                "Closes dialog"
        });
        // The string "close" is matched in AdminActionListener, which hides and disposes the
        // dialog.
        button.setActionCommand("close");
        button.addActionListener(m_action);
        gb.setConstraints(button, cn);
        buttons.add(button);
        // make help button
        JButton hlp = Handler.instance().createButton("Help", "QuestionDialog.gif", 100, 20, new String[]{
                "Show online help"
        });
        // Help goes one row below Close; it registers no action listener here, so its action
        // command is never dispatched to m_action.
        cn.gridy = 1;
        gb.setConstraints(hlp, cn);
        buttons.add(hlp);
        gridbag.setConstraints(buttons, c);
        getContentPane().add(buttons);
        // make user list
        m_userList = new JList();
        // Handlers cast this model back to LordanoListModel, so replacing it with another model
        // type would throw ClassCastException.
        m_userList.setModel(new LordanoListModel());
        JScrollPane scrollpane = Handler.instance().createScrolledComponent(120, 150, m_userList, "Users");
        // Users list sits in row 1 under the button panel and stretches vertically; gridheight is
        // reset to 1 explicitly because c is shared.
        c.gridy = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        gridbag.setConstraints(scrollpane, c);
        getContentPane().add(scrollpane);

        m_groupsList = new JList();
        m_groupsList.setModel(new LordanoListModel());
        // Groups list is shorter (100 high versus 150) and occupies row 2, the last of the rows
        // counted by rows.
        JScrollPane scrollpane2 = Handler.instance().createScrolledComponent(120, 100, m_groupsList, "Groups");
        c.gridheight = 1;
        c.gridy = 2;
        gridbag.setConstraints(scrollpane2, c);
        getContentPane().add(scrollpane2);
        // User popup menu
        final JPopupMenu userPopup = new JPopupMenu();
        // Each popup item carries an action command handled by the shared listener; the same
        // pattern repeats for the group popup below.
        JMenuItem item = Handler.instance().createMenuItem("Create User", -1, -1, "Creates new User");
        item.setActionCommand("create_user");
        item.addActionListener(m_action);
        userPopup.add(item);
        JMenuItem del = Handler.instance().createMenuItem("Delete User", -1, -1, "Delete selected User");
        del.setActionCommand("delete_user");
        del.addActionListener(m_action);
        userPopup.add(del);

        // Right-click opens the user popup 10 pixels right of and below the pointer; any other
        // button press loads the selected user's profile into the form.
        m_userList.addMouseListener(new MouseAdapter() {
            public final void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e))
                    userPopup.show(m_userList, e.getX() + 10, e.getY() + 10);
                else {
                    String selected = (String) m_userList.getSelectedValue();
                    // Nothing is loaded when no user is selected or when isAuthorized, called with
                    // argument 2, refuses that name.
                    if (selected != null && m_userProp.isAuthorized(2, selected)) {
                        Document profile = m_userProp.getUserProfile(selected);
                        if (profile != null) {
                            UserPanel up = m_userPanel;
                            Document d = profile;
                            String s = m_userProp.getProperty(d, "name");
                            // Each field is overwritten only when the property is non-null, so a
                            // property missing from this profile leaves the previous user's value
                            // in the form.
                            if (s != null) up.tf_name.setText(s);
                            s = m_userProp.getProperty(d, "hint");
                            if (s != null) up.tf_hint.setText(s);
                            s = m_userProp.getProperty(d, "answer");
                            if (s != null) up.tf_answer.setText(s);
                            // the stored password is a hash: the field takes a new one
                            up.tf_password.setText("");
                            // getFeatureLevel's result is used directly as an index into
                            // Feature_Level, so it must lie within that array's bounds or an
                            // ArrayIndexOutOfBoundsException is thrown.
                            s = ConfigurationManager.Feature_Level[m_userProp.getFeatureLevel(d)];
                            if (s != null) up.tf_featureLevel.setText(s);
                            // Combos are driven by display strings; a non-editable JComboBox
                            // ignores setSelectedItem for a value not in its list and keeps its
                            // current selection.
                            s = m_userProp.getDisplayProperty(d, "accesslevel");
                            if (s != null) up.cb_accessLevel.setSelectedItem(s);
                            s = m_userProp.getDisplayProperty(d, "capability");
                            if (s != null) up.cb_capability.setSelectedItem(s);
                            s = m_userProp.getDisplayProperty(d, "operationtype");
                            if (s != null) up.cb_operationType.setSelectedItem(s);
                            // Group uses the raw property rather than a display value, matching
                            // the plain group names loaded into cb_group.
                            s = m_userProp.getProperty(d, "group");
                            if (s != null) up.cb_group.setSelectedItem(s);
                        }
                    }
                }
            }
        });
        // Group popup menu
        final JPopupMenu groupPopup = new JPopupMenu();
        item = Handler.instance().createMenuItem("Create Group", -1, -1, "Creates new Group");
        item.setActionCommand("create_group");
        item.addActionListener(m_action);
        groupPopup.add(item);
        del = Handler.instance().createMenuItem("Delete Group", -1, -1, "Delete selected Group");
        del.setActionCommand("delete_group");
        del.addActionListener(m_action);
        groupPopup.add(del);

        m_groupsList.addMouseListener(new MouseAdapter() {
            public final void mousePressed(MouseEvent e) {
                // Right-click shows the group popup; a left-click filters the users list down to
                // members of the selected group.
                if (SwingUtilities.isRightMouseButton(e))
                    groupPopup.show(m_groupsList, e.getX() + 10, e.getY() + 10);
                else {
                    String value = (String) m_groupsList.getSelectedValue();
                    if (value != null) {
                        // A null member array clears the users list; the filter stays until Save
                        // or Delete User reloads the full name list.
                        String[] users = m_userProp.getUsersFromGroup(value);
                        if (users != null)
                            ((LordanoListModel) m_userList.getModel()).addFreshArray(users);
                        else
                            ((LordanoListModel) m_userList.getModel()).clear();
                    }
                }
            }
        });
        // make Properties panel to create/edit/delete user profiles
        m_userPanel = new UserPanel();
        // The form starts at column 1 row 0, spans all three left-hand rows and two columns, and
        // fills both directions.
        c.gridy = 0;
        c.gridx = 1;
        c.gridheight = rows;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(m_userPanel, c);
        getContentPane().add(m_userPanel);
        // make frame
        setTitle("User Administrator");
        // loadData must run after m_userPanel exists, because refreshGroupCombo reads
        // m_userPanel.cb_group; pack follows so the dialog is sized with the filled components.
        loadData();
        pack();
    }

    /**
     * Fills the users list with every user name and the groups list and group combo with every
     * group; a null result from either call leaves that list empty.
     */
    private void loadData() {
        String[] users = m_userProp.getUserNames();
        List groups = m_userProp.getGroups();
        if (users != null)
            ((LordanoListModel) m_userList.getModel()).addArray(users);
        if (groups != null) {
            LordanoListModel model = ((LordanoListModel) m_groupsList.getModel());
            model.addList(groups);
            refreshGroupCombo(groups);
        }
    }

    /**
     * Rebuilds cb_group from groups. removeAllElements clears the selection, and
     * DefaultComboBoxModel selects the first element added when nothing is selected. For example,
     * with groups [admins, staff], admins ends up selected; a null list leaves the combo empty
     * with no selection.
     */
    private void refreshGroupCombo(List groups) {
        // The cast relies on UserPanel installing a DefaultComboBoxModel on cb_group.
        DefaultComboBoxModel cb = (DefaultComboBoxModel) m_userPanel.cb_group.getModel();
        cb.removeAllElements();
        if (groups != null)
            for (Object obj : groups)
                cb.addElement(obj);
    }

    /**
     * Overridden to center the dialog when it is shown
     *
     * @param vis visible flag
     */
    public void setVisible(boolean vis) {
        // Centering happens before super.setVisible, because for this modal dialog that call does
        // not return until the dialog is hidden.
        if (vis) UtilsLeo.centerDialog(this);
        super.setVisible(vis);
    }

    /**
     * User codes set of parameters to identify user
     */
    final class UserPanel extends JPanel {
        // name entry
        JTextField tf_name;
        // user hint for password recovery
        JTextField tf_hint;
        // user answer to hint for password recovery
        JTextField tf_answer;
        // user password
        JTextField tf_password;
        // available features in the system
        JTextField tf_featureLevel;
        // user`s access level
        JComboBox cb_accessLevel;
        // user`s software capability
        JComboBox cb_capability;
        // operationType
        JComboBox cb_operationType;
        // group names handler
        JComboBox cb_group;

        /**
         * Two-column form: column 0 holds name, password, hint and answer, with Save at row 9;
         * column 1 holds access level, feature level, capability, operation type and group. Each
         * label sits directly above its field.
         */
        UserPanel() {
            super(true);
            setBorder(Constants.getBorder(1, "User Properties"));

            GridBagLayout gridbag = new GridBagLayout();
            this.setLayout(gridbag);
            // Single-element array reused as the tooltip text argument for each Handler-created
            // component; names[0] is reassigned before each call.
            String[] names = {
                    null
            };
            // Anchor 10 and fill 0 are CENTER and NONE, so form components keep their preferred
            // 100x20 size instead of stretching.
            GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
            JLabel label = new JLabel("Name");
            label.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(label, c);
            this.add(label);
            c.gridy = 1;
            // Fields get no top inset so they sit tight under their label, while labels keep a
            // 5-pixel top gap; this alternation repeats for every pair.
            c.insets = new Insets(0, 5, 5, 5);
            names[0] = "User name";
            tf_name = Handler.instance().createTextField("", 100, 20, names);
            gridbag.setConstraints(tf_name, c);
            this.add(tf_name);
            c.gridy = 2;
            c.insets = new Insets(5, 5, 5, 5);
            JLabel l1 = new JLabel("Password");
            l1.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(l1, c);
            this.add(l1);
            c.gridy = 3;
            c.insets = new Insets(0, 5, 5, 5);
            names[0] = "Login password";
            tf_password = Handler.instance().createTextField("", 100, 20, names);
            gridbag.setConstraints(tf_password, c);
            this.add(tf_password);
            c.gridy = 4;
            c.insets = new Insets(5, 5, 5, 5);
            l1 = new JLabel("Hint");
            l1.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(l1, c);
            this.add(l1);
            c.gridy = 5;
            c.insets = new Insets(0, 5, 5, 5);
            names[0] = "Hint to recover forgotten password";
            tf_hint = Handler.instance().createTextField("", 100, 20, names);
            gridbag.setConstraints(tf_hint, c);
            this.add(tf_hint);
            c.gridy = 6;
            c.insets = new Insets(5, 5, 5, 5);
            l1 = new JLabel("Answer");
            l1.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(l1, c);
            this.add(l1);
            c.gridy = 7;
            c.insets = new Insets(0, 5, 5, 5);
            names[0] = "Answer to a hint to recover forgotten password";
            tf_answer = Handler.instance().createTextField("", 100, 20, names);
            gridbag.setConstraints(tf_answer, c);
            this.add(tf_answer);
            // Row 8 of column 0 is skipped so Save lines up with the group combo in row 9 of
            // column 1.
            c.gridy = 9;
            c.insets = new Insets(5, 5, 5, 5);
            names[0] = "Saves user profile to the DB";
            // The Save button sends "save" to the dialog's shared m_action, which must already be
            // set when this constructor runs.
            JButton save = Handler.instance().createButton("Save", "SaveProject_.gif", 120, 25, names);
            save.setActionCommand("save");
            save.addActionListener(m_action);
            gridbag.setConstraints(save, c);
            this.add(save);
            // Switch to the second column; gridx stays 1 for every remaining component.
            c.gridx = 1;
            c.gridy = 0;
            c.insets = new Insets(5, 5, 5, 5);
            l1 = new JLabel("Access Level");
            l1.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(l1, c);
            this.add(l1);
            c.gridy = 1;
            c.insets = new Insets(0, 5, 5, 5);
            // Items come from ConfigurationManager.Access_Level; buildProfile stores the selected
            // index, not the text, so item order matters.
            cb_accessLevel = new JComboBox(ConfigurationManager.Access_Level);
            cb_accessLevel.setPreferredSize(new Dimension(100, 20));
            cb_accessLevel.setMinimumSize(new Dimension(100, 20));
            gridbag.setConstraints(cb_accessLevel, c);
            this.add(cb_accessLevel);
            c.gridy = 2;
            c.insets = new Insets(5, 5, 5, 5);
            l1 = new JLabel("Features Level");
            l1.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(l1, c);
            this.add(l1);
            c.gridy = 3;
            c.insets = new Insets(0, 5, 5, 5);
            names[0] = "Available features level of the software";
            tf_featureLevel = Handler.instance().createTextField("", 100, 20, names);
            // Read-only field; it is filled from the profile's feature level when a user is
            // clicked, or from getFeatureLevel(null) on Create User.
            tf_featureLevel.setEditable(false);
            gridbag.setConstraints(tf_featureLevel, c);
            this.add(tf_featureLevel);
            c.gridy = 4;
            c.insets = new Insets(5, 5, 5, 5);
            l1 = new JLabel("Capability Level");
            l1.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(l1, c);
            this.add(l1);
            c.gridy = 5;
            c.insets = new Insets(0, 5, 5, 5);
            names[0] = "Software capabilities allowed to the user";
            cb_capability = new JComboBox(ConfigurationManager.instance().getAvaialbleLevels());
            cb_capability.setPreferredSize(new Dimension(100, 20));
            cb_capability.setMinimumSize(new Dimension(100, 20));
            cb_capability.setToolTipText(names[0]);
            gridbag.setConstraints(cb_capability, c);
            this.add(cb_capability);
            c.gridy = 6;
            c.insets = new Insets(5, 5, 5, 5);
            l1 = new JLabel("Operation Type");
            l1.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(l1, c);
            this.add(l1);
            c.gridy = 7;
            c.insets = new Insets(0, 5, 5, 5);
            names[0] = "Software configuration available to the user";
            cb_operationType = new JComboBox(ConfigurationManager.Operation_Type);
            cb_operationType.setPreferredSize(new Dimension(100, 20));
            cb_operationType.setMinimumSize(new Dimension(100, 20));
            cb_operationType.setToolTipText(names[0]);
            gridbag.setConstraints(cb_operationType, c);
            this.add(cb_operationType);
            c.gridy = 8;
            c.insets = new Insets(5, 5, 5, 5);
            JLabel groupLabel = new JLabel("Group");
            l1.setPreferredSize(new Dimension(100, 20));
            gridbag.setConstraints(groupLabel, c);
            this.add(groupLabel);
            c.gridy = 9;
            c.insets = new Insets(0, 5, 5, 5);
            names[0] = "Group the user belongs to";
            cb_group = new JComboBox();
            // An explicit DefaultComboBoxModel is required because refreshGroupCombo casts the
            // model to that class.
            cb_group.setModel(new DefaultComboBoxModel());
            cb_group.setPreferredSize(new Dimension(100, 20));
            cb_group.setMinimumSize(new Dimension(100, 20));
            cb_group.setToolTipText(names[0]);
            gridbag.setConstraints(cb_group, c);
            this.add(cb_group);
        }

        /**
         * Building Document from the user`s profile
         *
         * @return the user profile document, or null if validation fails
         */
        final Document buildProfile() {
            // Validates the form and returns the profile Document to save, or null. All four text
            // fields are checked even after one fails, so every empty field gets a red border in
            // one pass. setSpecialBorder(field, true) marks a field valid and false marks it
            // invalid.
            UserPanel panel = this;
            boolean correct = true;
            // validate name
            String name = tf_name.getText().trim();

            if (StringUtils.isBlank(name)) {
                correct = false;
                Handler.instance().setSpecialBorder(tf_name, false);
            }
            else {
                Handler.instance().setSpecialBorder(tf_name, true);
            }
            // hint
            String hint = tf_hint.getText().trim();
            if (StringUtils.isBlank(hint)) {
                correct = false;
                Handler.instance().setSpecialBorder(tf_hint, false);
            }
            else {
                Handler.instance().setSpecialBorder(tf_hint, true);
            }
            // answer
            String answer = tf_answer.getText().trim();
            if (StringUtils.isBlank(answer)) {
                correct = false;
                Handler.instance().setSpecialBorder(tf_answer, false);
            }
            else {
                Handler.instance().setSpecialBorder(tf_answer, true);
            }
            // password
            String password = tf_password.getText().trim();
            if (StringUtils.isBlank(password)) {
                correct = false;
                Handler.instance().setSpecialBorder(tf_password, false);
            }
            else {
                Handler.instance().setSpecialBorder(tf_password, true);
            }
            // Check if DB contains same name
            if (m_userProp.hasUser(tf_name.getText().trim())) {
                String[] options = {
                        "Overwrite", "Cancel"
                };
                String[] message = new String[]{
                        "User: " + tf_name.getText().trim() + " is already in the DB",
                        "The record will be overwritten",
                        "Do you want to proceed?"
                };
                int res = Handler.instance().popOptionDialog(message, "Record exist warning", "warning", options, options[1]);
                if (res == 1) {
                    correct = false;
                    Handler.instance().setSpecialBorder(panel.tf_name, false);
                }
            }
            // name "user" is reserved- not allowed
            if (tf_name.getText().trim().equals("user")) {
                correct = false;
                Handler.instance().popMessage(new String[]{
                        "Name- user - is reserved", "Please change to any other name"
                }, "Change name", "warning");
                Handler.instance().setSpecialBorder(panel.tf_name, false);
            }
            // One summary message covers every failure, and null tells the caller not to save.
            if (!correct) {
                Handler.instance().popMessage(new String[]{
                        "There was validation problem - user is NOT saved",
                        "Please correct values in the fields",
                        "Highlighted with the red border",
                        "And try again"
                }, "Validation problem", "warning");
                return null;
            }
            Document userProfile = null;
            name = tf_name.getText().trim();
            // An existing profile is updated in place, keeping its other content; otherwise
            // createUser builds a new one from the plain field values.
            userProfile = m_userProp.getUserProfile(name);
            if (userProfile == null)
                userProfile = m_userProp.createUser(name, tf_password.getText().trim(), tf_hint.getText().trim(), tf_answer.getText().trim());
            else {
                // The stored password is replaced by hashPassword of the typed text. This branch
                // needs password, hint and answer children, since JDOM getChild returns null when
                // a child is absent.
                userProfile.getRootElement().getChild("password").setText(UserProperties.hashPassword(tf_password.getText().trim()));
                userProfile.getRootElement().getChild("hint").setText(tf_hint.getText().trim());
                userProfile.getRootElement().getChild("answer").setText(tf_answer.getText().trim());
            }
            // Combo selections are stored as indices; an empty selection gives -1.
            m_userProp.setProperty(userProfile, "accesslevel", cb_accessLevel.getSelectedIndex());
            m_userProp.setProperty(userProfile, "capability", cb_capability.getSelectedIndex());
            m_userProp.setProperty(userProfile, "operationtype", cb_operationType.getSelectedIndex());
            // Removing all group children before adding one keeps exactly one group element per
            // profile, however many were there before.
            userProfile.getRootElement().removeChildren("group");
            Element el = new Element("group");
            el.setText((String) cb_group.getSelectedItem());
            userProfile.getRootElement().addContent(el);

            return userProfile;
        }
    }

    /**
     * Internal class for event processing
     */
    final class AdminActionListener implements ActionListener {
        /**
         * The enclosing dialog, kept so handlers can reach its fields and dispose it.
         */
        private UserAdminDialog dialog;

        AdminActionListener() {
            dialog = UserAdminDialog.this;
        }

        public final void actionPerformed(ActionEvent e) {
            // Every registered source is a JButton or JMenuItem, both AbstractButton, so this cast
            // covers every command dispatched here.
            String command = ((AbstractButton) e.getSource()).getActionCommand();
            if (command.equals("save")) {
                // save user profile
                Document profile = m_userPanel.buildProfile();
                if (profile != null) {
                    try {
                        m_userProp.saveUserProfile(profile);
                    }
                    catch (IOException ex) {
                        Handler.instance().popMessage(new String[]{
                                "The user profile could not be saved",
                                ex.getMessage()
                        }, "Save problem", "warning");
                        // On a save failure the lists are left untouched; on success the users
                        // list is reloaded with all names, which also drops any group filter.
                        return;
                    }
                    ((LordanoListModel) m_userList.getModel()).addFreshArray(dialog.m_userProp.getUserNames());
                }
            }
            else if (command.equals("create_user")) {
                // reset the fields for a new user
                UserPanel panel = dialog.m_userPanel;
                // Only the text fields are reset; the access, capability, operation type and group
                // combos keep their previous selections.
                panel.tf_hint.setText("");
                panel.tf_answer.setText("");
                panel.tf_password.setText("");
                String s = ConfigurationManager.Feature_Level[dialog.m_userProp.getFeatureLevel(null)];
                panel.tf_featureLevel.setText(s);
                // The name is set to the reserved user, so Save is refused until the name is
                // changed.
                dialog.m_userPanel.tf_name.setText("user");
            }
            else if (command.equals("delete_user")) {
                String selected = (String) m_userList.getSelectedValue();
                // Deletion needs a selection and isAuthorized with argument 0 for that name; the
                // users list is then reloaded from storage.
                if (selected != null && m_userProp.isAuthorized(0, selected)) {
                    m_userProp.removeRecord(selected);
                    LordanoListModel model = ((LordanoListModel) m_userList.getModel());
                    model.addFreshArray(dialog.m_userProp.getUserNames());
                }
            }
            else if (command.equals("create_group")) {
                String[] list = new String[]{
                        "Please enter the name of the new group",
                        "The name should be unique- duplicates are not allowed"
                };
                // A cancelled or blank input does nothing; the lists are only refreshed when
                // addGroup reports success.
                String name = Handler.instance().popInputDialog(list, "Group name", "info");
                if (name != null && !StringUtils.isBlank(name)) {
                    if (m_userProp.addGroup(name)) {
                        LordanoListModel model = ((LordanoListModel) m_groupsList.getModel());
                        model.addFreshList(m_userProp.getGroups());
                        refreshGroupCombo(m_userProp.getGroups());
                    }
                }
            }
            else if (command.equals("delete_group")) {
                // After a successful removal the combo is always rebuilt, but the groups list is
                // reloaded only when getGroups is non-null; a null result empties the combo and
                // leaves the list model as it was.
                String groupName = (String) m_groupsList.getSelectedValue();
                if (groupName != null) {
                    if (m_userProp.removeGroup(groupName)) {
                        List groups = m_userProp.getGroups();
                        refreshGroupCombo(groups);
                        if (groups != null) {
                            LordanoListModel model = ((LordanoListModel) m_groupsList.getModel());
                            model.addFreshList(groups);
                        }
                    }
                }
            }
            else if (command.equals("close")) {
                // Hiding first releases a caller blocked in the modal setVisible(true); dispose
                // then frees the dialog's native resources.
                dialog.setVisible(false);
                dialog.dispose();
                return;
            }
        }
    }
}
