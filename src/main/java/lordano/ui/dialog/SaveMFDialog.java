/*
 * Collects a target name and a comment for a save-as or rename, then hides itself and leaves the
 * outcome in fields that the caller reads afterwards through getFlag, getNewName and getComment.
 * The constructor builds three bordered panels with LambdaLayout and routes all three buttons
 * through one ButtonActionListener, which calls saveAs, rename or cancel. In material mode, the
 * new name's extension is forced to match the current name's before it is stored. When shown, the
 * dialog centres itself over its parent.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.layout.LambdaLayout;

public class SaveMFDialog extends JDialog
{
    private String m_name;
    /**
     * Stays null until a button succeeds. It then becomes "SaveAs" or "Rename", or "" after
     * cancel. Closing the window leaves it untouched, so a caller can see null after a window
     * close.
     */
    private String flag;
    /**
     * Set only by setMaterialDialog. When true, saveAs and rename run matchExtension, so it must
     * be set before the user confirms.
     */
    private boolean MATERIAL_DLG = false;
    private Color  button_clr = Handler.instance().getButtonBackground();
    private Font   button_fnt = Constants.buttons_font;
    private Font   title_fnt = Constants.title_font;

    public void setMaterialDialog()
    {
        MATERIAL_DLG = true;
    }

    /**
     * Holds the name only after a successful save-as or rename. In material mode this includes any
     * corrected extension.
     */
    public String getNewName() { return m_name; }

    public void setNewName(String newName) { tf_new.setText(newName); }

    /**
     * matchExtension takes the extension from this field, so set it before showing the dialog in
     * material mode.
     */
    public void setOldName(String oldName) { tf_current.setText(oldName); }

    public String getFlag() { return flag; }

    public String getComment() { return tf_comment.getText(); }

    public SaveMFDialog(Frame parent, boolean modal)
    {
        super(parent, modal);

        LambdaLayout l = new LambdaLayout();

        getContentPane().setLayout(l);
        setBackground(Color.lightGray);
        this.setFont(new Font("Dialog", Font.PLAIN, 12));
        // Hiding here skips the centring branch of the overridden setVisible, so the parent's
        // bounds are never read during construction.
        setVisible(false);

        this.getContentPane().add(bp_left, "0,0,1,1,0,wh,2");
        this.getContentPane().add(bp_bottom, "0,1,4,1,0,wh,2");
        this.getContentPane().add(bp_top, "1,0,3,1,0,wh,2");
        bp_top.setBorder(BorderFactory.createLineBorder(Color.black,1));
        bp_left.setBorder(BorderFactory.createLineBorder(Color.black,1));
        bp_bottom.setBorder(BorderFactory.createLineBorder(Color.black,1));
        bp_left.setLayout(new LambdaLayout());
        bp_left.add(btn_SaveAs, "0,0,1,1,0,,10");
        bp_left.add(btn_ReName, "0,1,1,1,0,,10");
        bp_left.add(btn_Cancel, "0,2,1,1,0,,10");
        btn_SaveAs.setLabel("SaveAs");
        btn_SaveAs.setBackground(button_clr);
        btn_SaveAs.setFont(button_fnt);
        btn_SaveAs.setIcon(Handler.instance().getImage("SaveProject_.gif"));
        btn_SaveAs.setBounds(10,21,100,24);
        btn_ReName.setLabel("ReName");
        btn_ReName.setBackground(button_clr);
        btn_ReName.setFont(button_fnt);
        btn_ReName.setIcon(Handler.instance().getImage("Rename.gif"));
        btn_ReName.setBounds(10,54,100,24);
        btn_Cancel.setLabel("Cancel");
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_Cancel.setBounds(10,87,100,24);
        bp_top.setLayout(new LambdaLayout());
        bp_top.add(tf_current, "1,0,1,1,0,w,20");
        tf_current.setBounds(198,21,100,27);
        bp_top.add(tf_new, "1,1,1,1,0,w,20");
        tf_new.setBounds(198,75,100,27);
        lbl_current.setText("Current Name:");
        lbl_current.setAlignment(Label.LEFT);
        lbl_current.setBounds(114,21,84,30);
        lbl_current.setFont(title_fnt);
        bp_top.add(lbl_current, "0,0,1,1,0,,5");
        lbl_newName.setText("New Name:");
        lbl_newName.setAlignment(Label.LEFT);
        lbl_newName.setFont(title_fnt);
        lbl_newName.setBounds(114,75,84,30);
        bp_top.add(lbl_newName, "0,1,1,1,0,,10");
        bp_bottom.setLayout(new LambdaLayout());
        tf_comment.setText("Comment");
        bp_bottom.add(tf_comment, "1,0,5,1,0,w,10");
        tf_comment.setBounds(114,132,258,27);
        lbl_comment.setText("Comment");
        lbl_comment.setFont(title_fnt);
        bp_bottom.add(lbl_comment, "0,0,1,1,0,w,10");
        validate();
        lbl_comment.setBounds(36,132,76,24);
        this.setTitle("Save Options");

        // pack computes a preferred size, but the fixed setSize right after replaces it with
        // 485x250.
        pack();
        this.setSize(485,250);

        addWindowListener(new WindowCloseListener());
        

        // A single listener instance serves all three buttons and tells them apart by event
        // source.
        ButtonActionListener actionListener = new ButtonActionListener();
        btn_SaveAs.addActionListener(actionListener);
        btn_ReName.addActionListener(actionListener);
        btn_Cancel.addActionListener(actionListener);

    }

    /**
     * Grows the window by its frame insets and shifts the components inward, once the native peer
     * exists and the insets are known. For example, with a 485x250 size and insets of 4, 4, 30 and
     * 4, the window becomes 493x284.
     */
    @Override
    public void addNotify()
    {

        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();

        super.addNotify();

        // Guards against adding the insets twice if addNotify runs again, for example after
        // dispose and a later show.
        if (fComponentsAdjusted)
        {
            return;
        }

        // Adjust components according to the insets
        setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Point p = components[i].getLocation();
            p.translate(insets().left, insets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    /**
     * Used for addNotify check.
     */
    boolean fComponentsAdjusted = false;

    public SaveMFDialog(java.awt.Frame parent, String title, boolean modal)
    {
        this(parent, modal);

        this.setTitle(title);
    }

    /**
     * Centres on the parent each time the dialog is shown. For example, a parent at (100,100)
     * sized 800x600 and a 485x250 dialog give x = 100 + 315/2 = 257 and y = 100 + 350/2 = 275.
     */
    @Override
    public void setVisible(boolean b)
    {
        if (b)
        {
            Rectangle bounds = getParent().getBounds();
            Rectangle abounds = getBounds();

            setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
        }

        super.setVisible(b);
    }

    /**
     * These fields are declared after the constructor, but instance initializers run before the
     * constructor body, so they are already created when the constructor uses them.
     */
    JButton btn_SaveAs = new JButton();
    JButton btn_ReName = new JButton();
    JButton btn_Cancel = new JButton();
    JPanel bp_top = new JPanel();
    JPanel bp_left = new JPanel();
    JPanel bp_bottom = new JPanel();
    TextField tf_current = new TextField();
    TextField tf_new = new TextField();
    Label lbl_current = new Label();
    JTextField tf_comment = new JTextField();
    Label lbl_comment = new Label();
    Label lbl_newName = new Label();

    /**
     * Hides the dialog when its window is closed.
     */
    final class WindowCloseListener extends WindowAdapter
    {

        private SaveMFDialog owner;

        WindowCloseListener()
        {
            owner = SaveMFDialog.this;
        }

        /**
         * Only hides the dialog; it neither disposes it nor changes flag or m_name.
         */
        @Override
        public final void windowClosing(WindowEvent we)
        {
            Object object = we.getSource();

            if (object == owner)
            {
                owner.setVisible(false);
            }
        }
    }

    /**
     * Define a class which is used to handle certain ActionEvent objects.
     */
    final class ButtonActionListener implements ActionListener
    {

        private SaveMFDialog owner;

        ButtonActionListener()
        {
            owner = SaveMFDialog.this;
        }

        @Override
        public final void actionPerformed(ActionEvent actionEvent)
        {
            Object object = actionEvent.getSource();

            if (object == owner.btn_SaveAs)
            {
                owner.saveAs();
            }
            else if (object == owner.btn_ReName)
            {
                owner.rename();
            }
            else if (object == owner.btn_Cancel)
            {
                owner.cancel();
            }
        }
    }

    /**
     * The test is exact equality with "", so a name made only of spaces is accepted. On an empty
     * name a warning is shown, and the dialog stays open with flag unchanged.
     */
    final void saveAs()
    {
        if (!tf_new.getText().equals(""))
        {
            flag = "SaveAs";
            m_name = tf_new.getText();
            if (MATERIAL_DLG) matchExtension();
            this.setVisible(false);
        }
        else
        {   
            String message[] = new String[2];
            message[0] = "Cannot Complete Save";
            message[1] = "Please Enter The Name";

            Handler.instance().popMessage(message,"Save Problem","warning");
        }
    }

    /**
     * Same validation as saveAs; only the recorded flag differs.
     */
    final void rename()
    {
        if (!tf_new.getText().equals(""))
        {
            flag = "Rename";
            m_name = tf_new.getText();
            if (MATERIAL_DLG) matchExtension();
            this.setVisible(false);
        }
        else
        {
           
            String message[] = new String[2];
            message[0] = "Cannot Complete Save";
            message[1] = "Please Enter The Name";

            Handler.instance().popMessage(message,"Save Problem","warning");
        }
    }

    /**
     * Disposes as well as hides. The flag becomes "" so the caller can tell a cancel apart, while
     * m_name keeps whatever value it had before.
     */
    final void cancel()
    {
        setVisible(false);
        this.dispose();
        flag = "";
    }

    /**
     * The extension is everything from the first '.' of the current name, and it is used only if
     * that dot is past position 0, so a current name like ".cfg" imposes nothing. The result is
     * written back both to the field and to m_name, overriding the value set by the caller.
     */
    private void matchExtension()
    {
        String orig = tf_current.getText();
        String nname = tf_new.getText();
        if (orig.indexOf('.') > 0)
        {
            Object ext = orig.subSequence(orig.indexOf('.'), orig.length());
            // A new name with no dot, or with a leading dot, gets the extension appended: with
            // current "Si.mat", "oxide" becomes "oxide.mat" and ".txt" becomes ".txt.mat".
            if (nname.indexOf('.') <= 0)
            {
                nname += (String)ext;
                String message[] = new String[1];
                message[0] = "Extentions is Missing. Problem Fixed";
                Handler.instance().popMessage(message,"Extension Problem","warning");
            }
            else if (!((String)ext).equals(nname.subSequence(nname.indexOf('.'), nname.length())))
            {
                // Keeps the text before the first dot and replaces the rest: with current "x.mat",
                // "oxide.txt" becomes "oxide.mat" and "a.b.txt" becomes "a.mat".
                nname = nname.substring(0, nname.indexOf('.')) + (String)ext;
                String message[] = new String[1];
                message[0] = "Extentions Must Match. Problem Fixed";
                Handler.instance().popMessage(message,"Extension Problem","warning");
            }
        }
        tf_new.setText(nname);
        m_name = nname;
    }
}
