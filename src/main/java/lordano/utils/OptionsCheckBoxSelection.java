/*
 * Shows a modal dialog that lets the user switch a set of named records on or off and reports the
 * choice back. The constructor stores the caller's message, state and name arrays and builds the
 * layout: fewer than three names become check boxes, and three or more become a clickable list.
 * The state array is the caller's own, so list clicks and getSelection write straight into it.
 * Callers show the dialog with setVisible(true), which returns once the dialog is hidden, then
 * read getSelection or getSelectedRecords.
 */
package lordano.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.MouseInputAdapter;

public class OptionsCheckBoxSelection
    extends JDialog
{
    private JButton OK_button;
    private String[] m_message;
    /**
     * Parallel to m_names by index; it is the caller's array itself, so toggles made here are
     * visible to the caller.
     */
    private boolean[] m_state;
    private Color button_clr = Handler.instance().getButtonBackground();
    private Font button_fnt = Constants.buttons_font;
    private Font list_fnt = Constants.list_font;
    private Font title_fnt = Constants.title_font;
    private String[] m_names;
    /**
     * Set only in the check-box layout and null in the list layout, which is how getSelection
     * tells the two apart.
     */
    private JCheckBox[] boxes;
    /**
     * Set only in the list layout, where clicks write to m_state at once instead of when the
     * selection is read.
     */
    private JList m_list;

    public OptionsCheckBoxSelection(Frame owner, String[] message, boolean[] state, String[] names)
    {
        // true makes the dialog modal, so setVisible(true) blocks the caller until the dialog is
        // hidden.
        super(owner, true);

        m_message = message;
        m_state = state;
        m_names = names;
        // message, state and names must be non-null, and state needs at least as many entries as
        // names, since buildLayout indexes m_state by each name position.
        buildLayout();
    }

    private void buildLayout()
    {
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e)
            {
            }
        });
        JPanel main_panel = (JPanel)getContentPane();
        main_panel.setBorder(Constants.getBorder(2, null));

        GridBagLayout gridbag = new GridBagLayout();
        main_panel.setLayout(gridbag);
        GridBagConstraints c =
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                               new Insets(5, 5, 5, 5), 0, 0);

        JLabel mes = new JLabel(Handler.instance().assembleHtml(m_message));
        // Reserves 30 pixels of height per message line, e.g. two lines give a 200 x 60 label.
        mes.setPreferredSize(new Dimension(200, 30 * m_message.length));
        // Only the message row gets vertical weight and BOTH fill, so it takes any extra height;
        // both are reset so the rows below keep their preferred size.
        c.weighty = 1.0;
        gridbag.setConstraints(mes, c);
        main_panel.add(mes);
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;

        // Up to two names are shown as check boxes; three or more switch to a scrollable list.
        if (m_names.length < 3)
        {
            // show the list in a form of CheckBoxes
            JPanel p = new JPanel();
            GridBagLayout pg = new GridBagLayout();
            p.setLayout(pg);

            boxes = new JCheckBox[m_names.length];
            for (int k = 0; k < m_names.length; k++)
            {
                JCheckBox box = new JCheckBox();
                box.setText(m_names[k]);
                box.setFont(button_fnt);
                box.setPreferredSize(new Dimension(200, 20));
                box.setSelected(m_state[k]);
                boxes[k] = box;
                // The shared constraints object also places each box in the inner panel, one row
                // per box, and is set back to row 1 afterwards for the panel's own place in the
                // main panel.
                c.gridy = k;
                pg.setConstraints(boxes[k], c);
                p.add(boxes[k]);
            }
            c.gridy = 1;
            gridbag.setConstraints(p, c);
            main_panel.add(p);
        }
        else
        {
            // show the list in a scrollable format
            m_list = new JList();
            LordanoListModel list_data = new LordanoListModel();
            list_data.addLabelArray(m_names, m_state);
            m_list.setModel(list_data);
            m_list.setCellRenderer(new LabelListCellRenderer());
            m_list.addMouseListener(new MouseInputAdapter() {
                public final void mouseClicked(MouseEvent event)
                {
                    // The click toggles the state of the row under the pointer.
                    int index = m_list.locationToIndex(event.getPoint());
                    LordanoListModel list_data = (LordanoListModel)m_list.getModel();
                    if (list_data.isRecordSelected(index))
                    {
                        list_data.updateLabelState(index, false);
                        m_state[index] = false;
                    }
                    else
                    {
                        list_data.updateLabelState(index, true);
                        m_state[index] = true;
                    }
                }
            });

            JScrollPane scroll_pane = new JScrollPane();
            scroll_pane.setPreferredSize(new Dimension(150, 100));
            scroll_pane.setViewportView(m_list);
            c.gridy = 1;
            gridbag.setConstraints(scroll_pane, c);
            main_panel.add(scroll_pane);
        }
        OK_button = new JButton("OK");
        OK_button.setBackground(button_clr);
        OK_button.setFont(button_fnt);
        OK_button.setPreferredSize(new Dimension(100, 25));
        OK_button.setMaximumSize(new Dimension(100, 25));
        OK_button.setMinimumSize(new Dimension(100, 25));
        OK_button.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event)
            {
                // Hiding the dialog ends the modal wait; when every record is off, hiding happens
                // only after the user answers YES, and otherwise the dialog stays open.
                if (OptionsCheckBoxSelection.this.isAllDeselected())
                {
                    String[] q_str = new String[3];
                    q_str[0] = "You have deselected ALL the records";
                    q_str[1] = "Do you want to proceed?";
                   
                    int result = Handler.instance().popConfirmDialog(q_str, "Record removal confirmation",
                                                                     "YES_NO", JOptionPane.WARNING_MESSAGE);
                    if (result == JOptionPane.YES_OPTION)
                    {
                        setVisible(false);
                    }
                }
                else
                {
                    setVisible(false);
                }
            }
        });
        c.gridy = 2;
        gridbag.setConstraints(OK_button, c);
        main_panel.add(OK_button);

        setTitle("OptionsSelection");
        pack();
    }

    /**
     * In the check-box layout the boxes hold the live choice and are copied into m_state here; in
     * the list layout m_state is already current. Either way the returned array is m_state itself.
     */
    public boolean[] getSelection() 
    {
        if (boxes != null)
        {
            for (int k = 0; k < boxes.length; k++)
            {
                m_state[k] = boxes[k].isSelected();
            }   
        }
        return m_state;
    }
    public String[] getSelectedRecords()
    {
        // Stays null when no record is selected, so callers get null rather than an empty array.
        String[] names=null;
        boolean[] new_state = getSelection();
        ArrayList selected_names = new ArrayList();
        // With the demo states {true,false,true,true} and names Test 1 to Test 4 this yields {Test
        // 1, Test 3, Test 4}.
        for (int k = 0; k < m_names.length; k++)
        {
            if (new_state[k])
            {
                selected_names.add(m_names[k]);
            }
        }
        if (!selected_names.isEmpty())
        {
            names = new String[selected_names.size()];
            selected_names.toArray(names);
        }
        return names;
    }

    public boolean isAllDeselected()
    {
        boolean status = false;
        int deselected = 0;
        boolean[] current_states = getSelection();
        for (int k = 0, size = current_states.length; k < size; k++)
        {
            if (current_states[k] == false)
            {
                deselected++;
            }
        }
        // An empty state array counts as all deselected, since 0 equals its length.
        if (deselected == current_states.length)
        {
            status = true;            
        }
        return status;
    }

    public void setVisible(boolean visibility)
    {
        if (visibility)
        {
            // Centering happens before super.setVisible, which for this modal dialog does not
            // return until it is hidden.
            UtilsLeo.centerDialog(this);
        }
        super.setVisible(visibility);
    }

    /**
     * Four names exceed the check-box limit, so this demo shows the list layout.
     */
    public static void main(String[] args)
    {
        String[] msg = new String[2];
        msg[0] = "This is the test of the OptionsCheckBoxSelection dialog";
        msg[1] = "Four records in the list should be displayed below";
        boolean[] states = {true, false, true, true};
        String[] names = {"Test 1", "Test 2", "Test 3", "Test 4"};
        OptionsCheckBoxSelection ocbs = new OptionsCheckBoxSelection(UtilsLeo.getFrame(), msg, states, names);
        ocbs.setVisible(true);
    }
}
