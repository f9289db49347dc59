/*
 * Builds a dialog that lists the stored records of one type, shows details of the chosen record,
 * and lets the user load, remove or edit it. The constructor only lays out the widgets. initList
 * must be called afterwards to set the record type and store and fill the list, because the list
 * mouse handler, getSelectedElement and the button handler all read m_type. A mouse press on a
 * list entry queries DbManager for that record's attributes and enables O.K., Remove and
 * View/Edit. One shared ButtonListener routes the button actions: O.K. hides the dialog so the
 * record can be fetched through getSelectedElement, Remove deletes and then commits or rolls back,
 * and View/Edit opens a material or film stack editor and saves the result back under the same
 * name.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Store.DbManager;
import lordano.io.RecipeCreatorHelper;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;

/**
 * This class provides a dialog for loading, viewing and removing stored records of a given type.
 *
 */
public class LoadDialog extends JDialog
{
    /**
     * Log4j category that receives the help lookup failure and the save progress messages.
     */
    private static Category logger = Category.getInstance("lordano.ui.dialog.LoadDialog");
    
    /**
     * Builds the whole layout: a left column of buttons, a right panel with the record list, name
     * field and comment area, and a bottom strip of titled info labels. The frame and flag go
     * straight to JDialog as owner and modality. O.K., Remove and View/Edit start disabled, and
     * only a mouse press on a list entry enables them.
     */
    public LoadDialog(Frame frame, boolean flag)
    {
        super(frame, flag);
        bp_Buttons = new JPanel();
        bp_Main = new JPanel();
        sp_Elements = new JScrollPane();
        lst_Elements = new JList();
        tf_Name = new JTextField();
        sp_Comment = new JScrollPane();
        ta_Comment = new JTextArea();
        getContentPane().setLayout(new GridBagLayout());
        // Closing through the window frame behaves like Cancel: the dialog is hidden, then
        // disposed.
        addWindowListener(new WindowAdapter() {

            public final void windowClosing(WindowEvent windowevent)
            {
                setVisible(false);
                dispose();
            }

        }
);
        bp_Buttons.setLayout(new GridBagLayout());
        bp_Buttons.setBorder(LineBorder.createGrayLineBorder());
        bp_Buttons.setPreferredSize(new Dimension(130, 270));
        // One listener instance serves every button except Help and tells the buttons apart by
        // event source.
        ButtonListener buttonpanel$buttonlistener = new ButtonListener();
        btn_OK = createButton3("O.K.", "cache.gif", new String[] {
            "Load selected item and close dialog"
        }
);
        btn_OK.addActionListener(buttonpanel$buttonlistener);
        btn_OK.setEnabled(false);
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        // Anchor 11 is GridBagConstraints.NORTH. The same constraints object is reused and mutated
        // for every later cell, so a value set here carries over until it is overwritten.
        gridbagconstraints.anchor = 11;
        gridbagconstraints.insets = new Insets(10, 5, 5, 5);
        bp_Buttons.add(btn_OK, gridbagconstraints);
        btn_Cancel = createButton3("Cancel", "Cancel_.gif", new String[] {
            "Close dialog without any action"
        }
);
        btn_Cancel.addActionListener(buttonpanel$buttonlistener);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.insets = new Insets(10, 5, 5, 5);
        bp_Buttons.add(btn_Cancel, gridbagconstraints);
        btn_Remove = createButton3("Remove", "2left.gif", new String[] {
            "Remove selected item from the Database"
        }
);
        btn_Remove.addActionListener(buttonpanel$buttonlistener);
        btn_Remove.setEnabled(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        bp_Buttons.add(btn_Remove, gridbagconstraints);
        btn_View = createButton3("View/Edit", "Pencil_.gif", new String[] {
            "Review selected item"
        }
);
        btn_View.addActionListener(buttonpanel$buttonlistener);
        btn_View.setEnabled(false);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 3;
        bp_Buttons.add(btn_View, gridbagconstraints);
        // Help gets no ButtonListener; its action is wired by the HelpBroker at the end of the
        // constructor.
        btn_Help = createButton3("Help", "QuestionDialog.gif", new String[] {
            "Online help"
        }
);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 4;
        bp_Buttons.add(btn_Help, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 5;
        // gridheight 0 is REMAINDER and fill 3 is VERTICAL, so the strut takes the last row and
        // its weights push the buttons up to the top.
        gridbagconstraints.gridheight = 0;
        gridbagconstraints.fill = 3;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        bp_Buttons.add(Box.createVerticalStrut(20), gridbagconstraints);
        // The weights are reset so they do not leak into the later reuse of these constraints for
        // bp_Main.
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
        gridbagconstraints1.gridx = 0;
        gridbagconstraints1.gridy = 0;
        // The button panel spans rows 0 to 2 of column 0 in the content pane; row 3 is kept for
        // the info strip.
        gridbagconstraints1.gridheight = 3;
        gridbagconstraints1.gridwidth = 1;
        gridbagconstraints1.fill = 3;
        getContentPane().add(bp_Buttons, gridbagconstraints1);
        bp_Main.setLayout(new GridBagLayout());
        bp_Main.setBorder(LineBorder.createGrayLineBorder());
        lbl_Elements = new JLabel("Records");
        // 0 is SwingConstants.CENTER.
        lbl_Elements.setHorizontalAlignment(0);
        lbl_Elements.setMinimumSize(new Dimension(130, 26));
        lbl_Elements.setMaximumSize(new Dimension(130, 26));
        lbl_Elements.setPreferredSize(new Dimension(130, 26));
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.anchor = 17;
        gridbagconstraints.fill = 0;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.insets = new Insets(10, 20, 5, 10);
        bp_Main.add(lbl_Elements, gridbagconstraints);
        // The model must be a LordanoListModel, because initList casts to it to load names and the
        // name field's caret listener casts it to DefaultListModel.
        lst_Elements.setModel(new LordanoListModel());
        lst_Elements.addMouseListener(new MouseInputAdapter() {

            // Fills the detail widgets from DbManager for the selected name. Attribute 0 is cast
            // to Date and shown in the default date format, attributes 10 and 11 go to owner and
            // access, and attribute 1 becomes the comment text. For Material records the Info
            // label shows the loaded material's type; for other types it repeats the name. With no
            // selection the previous details stay as they were.
            public final void mousePressed(MouseEvent mouseevent)
            {
                String s = (String)lst_Elements.getSelectedValue();
                if(s == null)
                    return;
                Date date = (Date)DbManager.instance().getRecordsAttribute(m_type, s, 0);
                String s1 = DateFormat.getDateInstance().format(date);
                lbl_Date.setText(s1);
                lbl_owner.setText((String)DbManager.instance().getRecordsAttribute(m_type, s, 10));
                lbl_access.setText((String)DbManager.instance().getRecordsAttribute(m_type, s, 11));
                if(m_type.equals("Material"))
                {
                    Material material = (Material)DbManager.instance().getItem(m_type, s);
                    if(material != null)
                        lbl_Info.setText(material.getMaterialType());
                } else
                {
                    lbl_Info.setText(s);
                }
                tf_Name.setText(s);
                ta_Comment.setText((String)DbManager.instance().getRecordsAttribute(m_type, s, 1));
                // These three buttons stay disabled until a record is first picked here.
                btn_OK.setEnabled(true);
                btn_Remove.setEnabled(true);
                btn_View.setEnabled(true);

            }

        }
);
        sp_Elements.setMinimumSize(new Dimension(130, 200));
        sp_Elements.setPreferredSize(new Dimension(130, 200));
        sp_Elements.setViewportView(lst_Elements);
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.anchor = 17;
        // A REMAINDER height lets the list fill the left column down to the bottom of the panel,
        // and fill 1 (BOTH) stretches it both ways.
        gridbagconstraints.gridheight = 0;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.insets = new Insets(0, 20, 10, 20);
        gridbagconstraints.fill = 1;
        bp_Main.add(sp_Elements, gridbagconstraints);
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        lbl_Name = new JLabel("Name");
        lbl_Name.setHorizontalAlignment(0);
        lbl_Name.setMinimumSize(new Dimension(120, 26));
        lbl_Name.setMaximumSize(new Dimension(120, 26));
        lbl_Name.setPreferredSize(new Dimension(130, 26));
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.anchor = 11;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.insets = new Insets(10, 10, 5, 20);
        gridbagconstraints.fill = 0;
        bp_Main.add(lbl_Name, gridbagconstraints);
        tf_Name.setMinimumSize(new Dimension(120, 26));
        tf_Name.setPreferredSize(new Dimension(120, 26));
        tf_Name.addCaretListener(new CaretListener() {

            // Incremental search: the text before the caret mark is matched against the list
            // entries with UtilsLeo.searchString, and the returned index is selected and scrolled
            // into view. For example, with entries {"Al", "Si", "SiO2"} and "Si" typed, the mark
            // is 2 and the prefix "Si" is searched. A mark of 0, as in an empty field, does
            // nothing.
            public final void caretUpdate(CaretEvent caretevent)
            {
                int i = caretevent.getMark();
                if(i > 0)
                {
                    String s = tf_Name.getText();
                    s = s.substring(0, i);
                    // The cast requires the list model, a LordanoListModel, to be a
                    // DefaultListModel.
                    DefaultListModel defaultlistmodel = (DefaultListModel)lst_Elements.getModel();
                    // The model is copied into a fresh array on every caret move, because
                    // searchString works on a String[].
                    String as[] = new String[defaultlistmodel.getSize()];
                    defaultlistmodel.copyInto(as);
                    int j = UtilsLeo.searchString(as, s);
                    lst_Elements.setSelectedIndex(j);
                    lst_Elements.ensureIndexIsVisible(j);
                }

            }

        }
);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.anchor = 11;
        // Fill 2 is HORIZONTAL, so the name field stretches with the width of its column.
        gridbagconstraints.fill = 2;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.insets = new Insets(0, 20, 5, 20);
        bp_Main.add(tf_Name, gridbagconstraints);
        lbl_Comment = new JLabel("Comments:");
        lbl_Comment.setHorizontalAlignment(0);
        lbl_Comment.setMinimumSize(new Dimension(120, 26));
        lbl_Comment.setMaximumSize(new Dimension(120, 26));
        lbl_Comment.setPreferredSize(new Dimension(130, 26));
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.anchor = 10;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.insets = new Insets(5, 10, 5, 20);
        gridbagconstraints.fill = 0;
        bp_Main.add(lbl_Comment, gridbagconstraints);
        sp_Comment.setBorder(new LineBorder(new Color(0, 0, 0)));
        sp_Comment.setMinimumSize(new Dimension(120, 120));
        sp_Comment.setPreferredSize(new Dimension(120, 200));
        sp_Comment.setViewportView(ta_Comment);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 3;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.anchor = 15;
        // A REMAINDER height with BOTH fill gives the comment area all the leftover vertical space
        // under its label.
        gridbagconstraints.gridheight = 0;
        gridbagconstraints.fill = 1;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.insets = new Insets(0, 20, 10, 20);
        bp_Main.add(sp_Comment, gridbagconstraints);
        gridbagconstraints.fill = 0;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints1.gridx = 1;
        gridbagconstraints1.gridy = 0;
        gridbagconstraints1.gridheight = 3;
        // A REMAINDER width makes bp_Main the last cell of rows 0 to 2, and the final weights of
        // 1.0 in both directions give it all the extra space when the dialog is resized.
        gridbagconstraints1.gridwidth = 0;
        gridbagconstraints1.fill = 1;
        gridbagconstraints1.weighty = 10D;
        gridbagconstraints1.anchor = 10;
        gridbagconstraints1.weightx = 1.0D;
        gridbagconstraints1.weighty = 1.0D;
        getContentPane().add(bp_Main, gridbagconstraints1);
        gridbagconstraints1.weightx = 0.0D;
        gridbagconstraints1.weighty = 0.0D;
        // The info strip sits on row 3, spans the full width and is anchored SOUTH (15).
        Box box = Box.createHorizontalBox();
        gridbagconstraints1.gridx = 0;
        gridbagconstraints1.gridy = 3;
        gridbagconstraints1.gridheight = 1;
        gridbagconstraints1.gridwidth = 0;
        gridbagconstraints1.fill = 2;
        gridbagconstraints1.anchor = 15;
        getContentPane().add(box, gridbagconstraints1);
        // The Library label starts with placeholder text, which initList replaces with a store
        // attribute.
        lbl_libName = new JLabel("Name  ");
        decorateLabel(lbl_libName, 100, 40, "Library");
        box.add(lbl_libName);
        lbl_owner = new JLabel(" ");
        decorateLabel(lbl_owner, 100, 40, "Record Owner");
        box.add(lbl_owner);
        lbl_Date = new JLabel(" ");
        decorateLabel(lbl_Date, 100, 40, "Date");
        box.add(lbl_Date);
        lbl_Attribute = new JLabel(" ");
        decorateLabel(lbl_Attribute, 100, 40, "Attribute");
        box.add(lbl_Attribute);
        lbl_access = new JLabel(" ");
        decorateLabel(lbl_access, 100, 40, "Access");
        box.add(lbl_access);
        // The glue pushes Info to the right end of the strip.
        box.add(Box.createHorizontalGlue());
        lbl_Info = new JLabel("  ");
        decorateLabel(lbl_Info, 100, 40, "Info");
        box.add(lbl_Info);
        // pack sizes the dialog from the preferred sizes set above.
        pack();
        // A failed help lookup is only logged, so the dialog still opens, but the Help button then
        // has no action.
        try
        {
            HelpBroker helpBroker = TFPropMgr.instance().getHelpBroker();
            helpBroker.enableHelpOnButton(btn_Help, "MaterialsLoad_help", null);
        }
        catch(Exception exception)
        {
            logger.error("Cannot find help", exception);
        }
    }

    /**
     * Must be called after construction and before the dialog is shown. It stores the record type
     * (s) and store name (s1), loads that store's item names from DbManager, sorts them and
     * replaces the list contents. For Project the DEFAULT entry is dropped. The title capitalises
     * only the first letter, so "filmstack" gives "Filmstack List" and "Load Filmstack". An empty
     * type makes charAt(0) throw. The method runs again after a confirmed removal to refresh the
     * list.
     */
    public void initList(String s, String s1)
    {
        m_storeName = s1;
        m_type = s;
        String as[] = DbManager.instance().getItems(s, s1);
        as = UtilsLeo.sortStrings(as);
        if(s.equals("Project") && as != null && as.length != 0)
            as = (String[])ArrayUtils.removeElement(as, "DEFAULT");
        ((LordanoListModel)lst_Elements.getModel()).addFreshArray(as);
        // The Library and Attribute labels come from store-level attributes 1 and 2 of the type.
        lbl_libName.setText(DbManager.instance().getStoreAttribute(s, 1));
        lbl_Attribute.setText(DbManager.instance().getStoreAttribute(s, 2));
        String s2 = Character.toUpperCase(m_type.charAt(0)) + m_type.substring(1, m_type.length());
        lbl_Elements.setText(s2 + " List");
        setTitle("Load " + s2);
    }

    /**
     * Returns the object for the selected name, or null when nothing is selected. Measurement
     * recipes are loaded through RecipeCreatorHelper and every other type from DbManager.
     * View/Edit uses this method to seed its editors.
     */
    public Object getSelectedElement()
    {
        String s = (String)lst_Elements.getSelectedValue();
        if(s == null)
            return null;
        Object obj = null;
        if(m_type.equals("Measurement_recipe"))
            obj = RecipeCreatorHelper.loadRecipe(s);
        else
            obj = DbManager.instance().getItem(m_type, s);
        return obj;
    }

    /**
     * Fixes the label at 100 by 40 and wraps it in a lowered bevel border titled with s.
     */
    private static void decorateLabel(JLabel jlabel, int i, int j, String s)
    {
        jlabel.setPreferredSize(new Dimension(100, 40));
        jlabel.setMinimumSize(new Dimension(100, 40));
        jlabel.setBorder(new TitledBorder(BorderFactory.createLoweredBevelBorder(), s));
    }

    /**
     * All dialog buttons are 116 by 26 and are built by Handler.createButton from the label, the
     * .gif name and the description lines.
     */
    private static JButton createButton3(String s, String s1, String as[])
    {
        return Handler.instance().createButton(s, s1, 116, 26, as);
    }

    /**
     * Centers the dialog only when it is being shown and UtilsLeo.visibleWindowAlt returns false.
     * Hiding never recenters. O.K., Cancel and window closing all pass through this override.
     */
    public void setVisible(boolean flag)
    {
        if(!UtilsLeo.visibleWindowAlt(flag, this) && flag)
            UtilsLeo.centerDialog(this);
        super.setVisible(flag);
    }

    /**
     * Standalone launcher: configures logging and the look and feel, loads a user profile, then
     * opens a modal Filmstack dialog with a null store name. Because the dialog is modal,
     * setVisible blocks until the dialog is hidden.
     */
    public static void main(String args[])
    {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        Handler.instance().setRegisted(true);

        ConfigurationManager.instance().loadUserProfile("Admin_hw");
        JFrame mainFrmae = new JFrame();
        LoadDialog loaddialog = new LoadDialog(mainFrmae, true);
        loaddialog.initList("Filmstack", null);
        loaddialog.setVisible(true);

    }

    private JLabel lbl_access;
    private JLabel lbl_owner;
    private JLabel lbl_Date;
    private JLabel lbl_Attribute;
    private JLabel lbl_libName;
    private JLabel lbl_Info;
    private JLabel lbl_Comment;
    private JLabel lbl_Elements;
    private JButton btn_OK;
    private JButton btn_Cancel;
    private JList lst_Elements;
    private JPanel bp_Buttons;
    private JPanel bp_Main;
    private JScrollPane sp_Elements;
    private JTextArea ta_Comment;
    private JScrollPane sp_Comment;
    private JTextField tf_Name;
    private JLabel lbl_Name;
    private JButton btn_Remove;
    private JButton btn_View;
    private JButton btn_Help;
    private String m_storeName;
    private String m_type;
    /**
     * Dispatches on the event source. The checks exclude each other, so each click runs one
     * branch, and any other source does nothing.
     */
    final class ButtonListener
        implements ActionListener
    {

        public final void actionPerformed(ActionEvent actionevent)
        {
            Object obj = actionevent.getSource();
            if(obj == btn_Cancel)
            {
                setVisible(false);
                dispose();
            }
            else
            if(obj == btn_OK)
            {
                // O.K. hides the dialog without disposing it, so the list selection is still there
                // for getSelectedElement after a modal setVisible returns.
                setVisible(false);
            }
            else if(obj == btn_Remove)
            {

                // With no selected value the user is warned and nothing is removed.
                Object rData = lst_Elements.getSelectedValue();

                if(rData == null)
                {
                    Handler.instance().popMessage(new String[] {"Please Select the Item to remove", "", ""}, "Item is Not Selected", "warning");
                    return;
                }
                // The removal is issued before the prompt. A result of 0 commits it and refreshes
                // the list through initList. Any other result rolls it back and then commits, and
                // the list is left unchanged.
                DbManager.instance().removeItem(m_type, (String)rData);
                String forConfirmation[] = new String[3];
                forConfirmation[0] = "You are About to Remove ";
                forConfirmation[1] = m_type + " : " + (String)rData;
                forConfirmation[2] = " Do You Want to Proceed";
                int option = Handler.instance().popConfirmDialog(forConfirmation, "Delete Confirmation", "YES_NO", 2);
                if(option == 0)
                {

                    DbManager.instance().commit(m_type);
                    initList(m_type, m_storeName);
                } else
                {
                    DbManager.instance().rollback(m_type);
                     DbManager.instance().commit(m_type);
                }

            }
            else
            if(obj == btn_View)
            {
                // Needs both a non-blank selected name and a non-blank type; otherwise the click
                // does nothing.
                String s = (String)lst_Elements.getSelectedValue();

                if(StringUtils.isBlank(s))
                {
                    return;
                }
                if(StringUtils.isBlank(m_type))
                {
                    return;
                }
                String msg[] = new String[4];
                msg[0] = "Do you want to save changes";
                msg[3] = "Change will be permanent";
                int option;
                // The editor is modal, so setVisible blocks. If the editor has been disposed by
                // the time it returns, the edit counts as abandoned and nothing is saved.
                // Otherwise, when the prompt returns 0, the edited material is saved under the
                // same name with its own comment, and a commit is issued only when saveItem
                // returns -1.
                if(m_type.equals("Material"))
                {

                    MaterialCreator materialcreator = new MaterialCreator(UtilsLeo.getFrame(), true);
                    UtilsLeo.centerDialog(materialcreator);
                    materialcreator.setMaterial((Material)getSelectedElement());
                    materialcreator.setVisible(true);
                    if(!materialcreator.isDisplayable())
                        return;
                    Material material = materialcreator.getMaterial();
                    msg[1] = "Updated material will overwrite";
                    msg[2] = "Selected material in the library";
                    option = Handler.instance().popConfirmDialog(msg, "Material Update", "YES_NO", 2);
                    if(option == 0)
                    {
                        logger.info("start saving");
                        int recId = DbManager.instance().saveItem(m_type, s, material, material.getComment());
                        if(recId == -1)
                        {
                            DbManager.instance().commit(m_type);
                        }
                        logger.info("Saved sucessfully");

                    }
                    // The editor is disposed whether the save was accepted or declined.
                    materialcreator.dispose();
                } else
                if(m_type.equals("Filmstack"))
                {

                    FilmstackEditorDialog filmstackeditordialog = new FilmstackEditorDialog(UtilsLeo.getFrame(), true);
                    UtilsLeo.centerDialog(filmstackeditordialog);
                    filmstackeditordialog.setFilmStack((FilmStack)getSelectedElement());
                    filmstackeditordialog.setVisible(true);
                    if(!filmstackeditordialog.isDisplayable())
                    {
                        return;
                    }
                    FilmStack filmstack = filmstackeditordialog.getFilmstack();
                    msg[1] = "Updated Filmstack will overwrite";
                    msg[2] = "Selected Filmstack in the library";
                    int res = Handler.instance().popConfirmDialog(msg, "Filmstack Update", "YES_NO", 2);
                    if(res == 0)
                    {
                        logger.info("start saving");
                        int recId = DbManager.instance().saveItem(m_type, s, filmstack, filmstack.getComment());
                        if(recId == -1)
                        {
                            DbManager.instance().commit(m_type);

                        }
                        logger.info("Saved sucessfully");
                    }
                    filmstackeditordialog.dispose();


                }
            }
        }
        private LoadDialog dialog;

        ButtonListener()
        {
            dialog = LoadDialog.this;
        }
    }

}
