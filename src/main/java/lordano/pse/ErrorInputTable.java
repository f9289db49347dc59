/*
 * Builds a dialog for editing per-point errors and weights in a table, picking the noise
 * distribution of the wizard's shared random generator, and switching between standard and
 * value-dependent error. The constructor lays out a button column beside a scroll pane that holds
 * a placeholder table, and setModel later installs the real ErrorInputTableModel that the
 * popup-menu actions depend on. One inner ActionListener serves every button, combo box and menu
 * item, and tells them apart by comparing the event source. Distribution choices go straight into
 * the generator returned by PseWizardCntl.instance(), and some choices prompt for extra
 * parameters. Code that sets a combo box itself detaches that listener first so the user-change
 * handlers do not run.
 */
package lordano.pse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.table.MaterialTableCellRenderer;

public class ErrorInputTable extends JDialog {
    /**
     * log4j Category shared by all instances; it records the generator type at start-up and
     * help-loading failures.
     */
    private static Category logger = Category.getInstance(ErrorInputTable.class.getName());
    /**
     * Colours and fonts are read once, when the instance is created, and applied to the buttons,
     * menu items and table header below.
     */
    private Color button_clr = Handler.instance().getButtonBackground();
    private Font button_fnt = Constants.buttons_font;
    private String icons_dir = Constants.icons_directory;
    private Font title_fnt = Constants.title_font;
    private Font list_fnt = Constants.list_font;
    /**
     * Null until setModel is called; the cb_Type handler checks for null, but the popup-menu
     * handlers read the table's model instead and need setModel to have run.
     */
    private ErrorInputTableModel m_model;
    /**
     * The object handed to RepeatabilityDialog when btn_Type is pressed; if none was set, a
     * PolynomRepeatability is created on the first press and kept here.
     */
    private Repeatability m_repeatability;
    private JPanel p_spacer = new JPanel();
    private JPanel bp_buttons;
    private JPanel bp_main;
    private JPanel p_setAll;
    private JPanel p_twoButtons;
    /**
     * The same listener instance is registered on all controls, which lets initGeneratorBox and
     * setType remove and re-add it around their own changes.
     */
    private ActionListener m_listener;
    private JPopupMenu m_popUp;
    /**
     * Entry 0 sets every error and entry 1 sets every weight; ActionImpl matches the event source
     * against these two references.
     */
    private JMenuItem[] m_menuItem;
    private JButton btn_OK;
    private JButton btn_Cancel;
    private JButton btn_Help;
    private JLabel lbl_Distribution;
    private JComboBox cb_Distribution;
    private JButton btn_Type;
    private JLabel lbl_Type;
    private JComboBox cb_Type;
    private JTable tbl_table;
    private JScrollPane sp_table = new JScrollPane();
    /**
     * These two constants equal the indices of the cb_Type items "Standard" and "Value Dependent",
     * so a combo index can be compared with them directly.
     */
    public static final int STANDARD_ERROR = 0;
    public static final int VALUE_ERROR = 1;

    /**
     * Builds the full layout. It ends by calling initGeneratorBox, so PseWizardCntl must already
     * be able to supply a generator.
     */
    public ErrorInputTable(Frame parent, boolean modal) {
        super(parent, modal);
        this.bp_main = new JPanel();
        this.bp_buttons = new JPanel();
        this.p_twoButtons = new JPanel();
        this.btn_OK = new JButton();
        this.btn_Cancel = new JButton();
        this.btn_Help = new JButton();
        this.p_setAll = new JPanel();
        this.tbl_table = new JTable();
        this.lbl_Distribution = new JLabel();
        // The items come from RandomGenCreator.Label, and the selected index is passed unchanged
        // to setRandomType, so item order must match the generator's type codes handled as cases 0
        // to 4 below.
        this.cb_Distribution = new JComboBox<>(RandomGenCreator.Label);
        this.lbl_Type = new JLabel();
        String[] strType = {"Standard", "Value Dependent"};
        this.cb_Type = new JComboBox<>(strType);
        this.btn_Type = new JButton();
        // Disabled at start because cb_Type starts on index 0 (Standard); only VALUE_ERROR enables
        // it.
        this.btn_Type.setEnabled(false);
        // Created before any addActionListener call below, because every control shares this one
        // listener.
        this.m_listener = new ActionImpl();
        this.m_popUp = new JPopupMenu();
        this.m_menuItem = new JMenuItem[2];
        m_menuItem[0] = new JMenuItem("Set All Errors");
        m_menuItem[1] = new JMenuItem("Set All Weights");
        m_menuItem[0].addActionListener(m_listener);
        m_menuItem[1].addActionListener(m_listener);
        m_popUp.add(m_menuItem[0]);
        m_popUp.add(m_menuItem[1]);
        m_menuItem[0].setBackground(button_clr);
        m_menuItem[0].setFont(button_fnt);
        m_menuItem[0].setMaximumSize(new Dimension(120, 26));
        m_menuItem[0].setMinimumSize(new Dimension(120, 26));
        m_menuItem[0].setPreferredSize(new Dimension(120, 26));
        m_menuItem[1].setBackground(button_clr);
        m_menuItem[1].setFont(button_fnt);
        m_menuItem[1].setMaximumSize(new Dimension(120, 26));
        m_menuItem[1].setMinimumSize(new Dimension(120, 26));
        m_menuItem[1].setPreferredSize(new Dimension(120, 26));

        // Closing the window hides and disposes the dialog, the same as Cancel; O.K. only hides
        // it.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent evt) {
                setVisible(false);
                dispose();
            }
        });
        bp_main.setLayout(new GridBagLayout());
        bp_main.setBorder(new LineBorder(new Color(0, 0, 0)));

        bp_buttons.setLayout(new GridBagLayout());
        bp_buttons.setBorder(new LineBorder(new Color(0, 0, 0)));
        // The button column is held at 150 pixels wide but may grow to any height.
        bp_buttons.setMaximumSize(new Dimension(150, 32767));
        bp_buttons.setMinimumSize(new Dimension(150, 300));
        bp_buttons.setPreferredSize(new Dimension(150, 440));

        p_twoButtons.setLayout(new GridBagLayout());
        p_twoButtons.setMaximumSize(new Dimension(150, 120));
        p_twoButtons.setMinimumSize(new Dimension(145, 120));
        btn_Cancel.setText("Cancel");
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_Cancel.setMaximumSize(new Dimension(116, 26));
        btn_Cancel.setMinimumSize(new Dimension(116, 26));
        btn_Cancel.setPreferredSize(new Dimension(116, 26));
        btn_Cancel.addActionListener(m_listener);
        GridBagConstraints g;
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.insets = new Insets(30, 15, 5, 15);
        p_twoButtons.add(btn_Cancel, g);
        btn_OK.setText("O.K.");
        btn_OK.setBackground(button_clr);
        btn_OK.setFont(button_fnt);
        btn_OK.setIcon(Handler.instance().getImage("cache.gif"));
        btn_OK.setMaximumSize(new Dimension(116, 26));
        btn_OK.setMinimumSize(new Dimension(116, 26));
        btn_OK.setPreferredSize(new Dimension(116, 26));
        btn_OK.addActionListener(m_listener);
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 1;
        g.insets = new Insets(5, 15, 5, 15);
        p_twoButtons.add(btn_OK, g);
        btn_Help.setText("Help");
        btn_Help.setBackground(button_clr);
        btn_Help.setFont(button_fnt);
        btn_Help.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_Help.setMaximumSize(new Dimension(116, 26));
        btn_Help.setMinimumSize(new Dimension(116, 26));
        btn_Help.setPreferredSize(new Dimension(116, 26));
        btn_Help.addActionListener(m_listener);
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 2;
        g.insets = new Insets(5, 15, 10, 15);
        p_twoButtons.add(btn_Help, g);
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.fill = GridBagConstraints.BOTH;
        g.insets = new Insets(5, 5, 5, 5);
        bp_buttons.add(p_twoButtons, g);

        p_setAll.setLayout(new GridBagLayout());
        p_setAll.setMaximumSize(new Dimension(145, 300));
        p_setAll.setMinimumSize(new Dimension(145, 200));
        p_setAll.setPreferredSize(new Dimension(145, 200));
        lbl_Distribution.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_Distribution.setText("Error Distribution");
        lbl_Distribution.setMaximumSize(new Dimension(120, 16));
        lbl_Distribution.setMinimumSize(new Dimension(120, 16));
        lbl_Distribution.setPreferredSize(new Dimension(120, 16));
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.insets = new Insets(10, 5, 5, 10);
        p_setAll.add(lbl_Distribution, g);
        cb_Distribution.setMaximumSize(new Dimension(120, 26));
        cb_Distribution.setMinimumSize(new Dimension(120, 26));
        cb_Distribution.setPreferredSize(new Dimension(120, 26));
        cb_Distribution.addActionListener(m_listener);
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 1;
        g.insets = new Insets(5, 5, 5, 10);
        p_setAll.add(cb_Distribution, g);
        lbl_Type.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_Type.setText("Error Type");
        lbl_Type.setMaximumSize(new Dimension(120, 16));
        lbl_Type.setMinimumSize(new Dimension(120, 16));
        lbl_Type.setPreferredSize(new Dimension(120, 16));
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 2;
        g.insets = new Insets(10, 5, 5, 10);
        p_setAll.add(lbl_Type, g);
        cb_Type.setMaximumSize(new Dimension(120, 26));
        cb_Type.setMinimumSize(new Dimension(120, 26));
        cb_Type.setPreferredSize(new Dimension(120, 26));
        cb_Type.addActionListener(m_listener);
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 3;
        g.insets = new Insets(5, 5, 5, 10);
        p_setAll.add(cb_Type, g);
        btn_Type.setText("Value Error");
        btn_Type.setBackground(button_clr);
        btn_Type.setFont(button_fnt);
        btn_Type.setMaximumSize(new Dimension(116, 26));
        btn_Type.setMinimumSize(new Dimension(116, 26));
        btn_Type.setPreferredSize(new Dimension(116, 26));
        btn_Type.addActionListener(m_listener);
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 4;
        g.insets = new Insets(5, 5, 5, 10);
        p_setAll.add(btn_Type, g);
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 1;
        g.fill = GridBagConstraints.BOTH;
        // weighty 1.0 gives p_setAll the spare vertical space, while p_twoButtons keeps its
        // natural height at the top.
        g.weighty = 1.0;
        g.insets = new Insets(10, 5, 5, 5);
        bp_buttons.add(p_setAll, g);
        g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.fill = GridBagConstraints.VERTICAL;
        g.weighty = 1.0;
        g.insets = new Insets(10, 5, 5, 5);
        bp_main.add(bp_buttons, g);

        sp_table.setMinimumSize(new Dimension(400, 200));
        sp_table.setPreferredSize(new Dimension(530, 300));

        tbl_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl_table.getTableHeader().setBackground(button_clr);
        tbl_table.getTableHeader().setFont(title_fnt);
        tbl_table.addMouseListener(new MouseInputAdapter() {
            @Override
            public final void mousePressed(MouseEvent evt) {
                // getModifiers must equal BUTTON3_MASK exactly, so only a plain right press shows
                // the menu; a right press with Shift or Ctrl held also carries that key's mask and
                // fails the test.
                if (evt.getModifiers() == InputEvent.BUTTON3_MASK)
                    m_popUp.show(tbl_table, evt.getX(), evt.getY());
            }
        });
        // Placeholder model shown until setModel replaces it; the menu handlers cast the model to
        // ErrorInputTableModel and so cannot work on this one.
        tbl_table.setModel(new DefaultTableModel(
                new Object[][]{
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                },
                new String[]{
                        "Wavelength", "Angle", "Delta"
                }));
        sp_table.setViewportView(tbl_table);

        g = new GridBagConstraints();
        g.gridx = 1;
        g.gridy = 0;
        // REMAINDER makes the table the last cell in its row, to the right of the button column at
        // gridx 0.
        g.gridwidth = GridBagConstraints.REMAINDER;
        g.fill = GridBagConstraints.BOTH;
        g.weightx = 1.0;
        g.weighty = 1.0;
        g.insets = new Insets(10, 5, 5, 5);
        bp_main.add(sp_table, g);

        getContentPane().add(bp_main, BorderLayout.CENTER);
        setTitle("Error Input Table");

        // If the help bundle cannot be loaded, the exception is only logged, and the dialog is
        // still built and usable.
        try {
            HelpBroker hb = TFPropMgr.instance().getHelpBroker();
            hb.enableHelpOnButton(this.btn_Help, "PSE_Wizard_Meas_Table_help", null);
        } catch (Exception e) {
            logger.error("Problem loading help bundle", e);
        }
        initGeneratorBox();
    }

    /**
     * Copies the generator's current random type into cb_Distribution. The listener is removed
     * first because setSelectedIndex can fire an action event, which would call setRandomType
     * again and, for types 2 to 4, open the parameter prompts.
     */
    public void initGeneratorBox() {
        PseWizardCntl cntl = PseWizardCntl.instance();
        RandomGenCreator grndCreator = cntl.getGenerator();
        cb_Distribution.removeActionListener(m_listener);
        // JComboBox rejects an index outside the list with IllegalArgumentException, so
        // getRandomType must return a valid index into RandomGenCreator.Label.
        cb_Distribution.setSelectedIndex(grndCreator.getRandomType());
        logger.info("Generator Type= " + RandomGenCreator.Label[grndCreator.getRandomType()]);
        cb_Distribution.addActionListener(m_listener);
    }

    /**
     * type should be STANDARD_ERROR or VALUE_ERROR. Unlike a user change, this does not call
     * m_model.setCoefficient or show the warning; it only syncs the combo box and the enabled
     * state of btn_Type.
     */
    public void setType(int type) {
        cb_Type.removeActionListener(m_listener);
        cb_Type.setSelectedIndex(type);
        btn_Type.setEnabled(type == VALUE_ERROR);
        cb_Type.addActionListener(m_listener);
    }

    /**
     * The reference is stored as given; null is allowed and is replaced with a
     * PolynomRepeatability when btn_Type is first pressed.
     */
    public void setRepeatability(Repeatability anRepeat) {
        m_repeatability = anRepeat;
    }

    public Repeatability getRepeatability() {
        return m_repeatability;
    }

    /**
     * Replaces the placeholder model, renders every Object cell with MaterialTableCellRenderer,
     * narrows column 0 to at most 30 pixels, then calls pack to resize the dialog to the new
     * layout.
     */
    public void setModel(ErrorInputTableModel model) {
        m_model = model;
        tbl_table.setModel(m_model);
        // 530 matches the preferred width of sp_table, so the header spans the default viewport.
        tbl_table.getTableHeader().setPreferredSize(new Dimension(530, 20));
        tbl_table.setDefaultRenderer(Object.class, new MaterialTableCellRenderer("Error"));
        TableColumn col = tbl_table.getColumnModel().getColumn(0);
        col.setMaxWidth(30);
        col.setPreferredWidth(20);
        pack();
    }

    //  Action listeners
    public class ActionImpl implements ActionListener {
        private ErrorInputTable table;

        /**
         * Holds the enclosing dialog so the handler can reach its private controls through one
         * reference.
         */
        public ActionImpl() {
            table = ErrorInputTable.this;
        }

        /**
         * Dispatches on the event source; each source matches at most one branch, and a source
         * that matches none is ignored.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            // Cancel hides and disposes the dialog, while O.K. only hides it, so the dialog and
            // its model stay intact after O.K.
            if (src == table.btn_Cancel) {
                table.setVisible(false);
                table.dispose();
            } else if (src == table.btn_OK) {
                table.setVisible(false);
            } else if (src == table.cb_Distribution) {
                // The index is stored as the generator's type before any prompt, so cancelling a
                // later prompt still leaves the new distribution selected.
                int type = table.cb_Distribution.getSelectedIndex();
                PseWizardCntl cntl = PseWizardCntl.instance();
                RandomGenCreator grndCreator = cntl.getGenerator();
                grndCreator.setRandomType(type);
                // Cases 0 and 1 need no extra input. Case 2 asks for a Cauchy cut-off, case 3 asks
                // for a systematic percentage and a random component, and case 4 asks for a
                // correlation coefficient and a random component. Any other index changes only the
                // type.
                switch (type) {
                    case 0:
                    case 1:
                        return;
                    case 2:
                        askCauchyCutOff(grndCreator);
                        break;
                    case 3:
                        // per starts at the stored percentage. With 30 stored, blank input writes
                        // nothing, "abc" fails to parse and writes 30 back, and "45" stores 45.
                        int index = -1, per = grndCreator.getSysPercent();
                        String[] msg = {
                                "You have selected a Mixed Noise",
                                "Please enter % of the signal attributable to",
                                "The systematic, periodic  noise component",
                                "Or leave the default value of" + String.valueOf(per),
                                "Please enter an INTEGER value"
                        };
                        // A null or empty reply means cancel or a blank field, and the stored
                        // percentage is left as it is.
                        String in = Handler.instance().popInputDialog(msg, "Enter % of system noise component", "info");
                        if (!(in == null || in.equals(""))) {
                            try {
                                per = Integer.parseInt(in);
                            } catch (NumberFormatException e1) {
                                // keep the previous percentage
                            }
                            grndCreator.setSysPercent(per);
                        }
                        String[] msgg = {
                                "Please select a type of the random component",
                                "In the Mixed signal",
                                null,
                                null
                        };
                        // The current mix type is the preselected item, and a non-null result is
                        // cast to Integer and used as an index into RandomGenCreator.RandomLabel.
                        Object obj = SelectionOptionPane.showSingleIndexSelectionDialog
                                ("Noise Distribution Selection", msgg, RandomGenCreator.RandomLabel, grndCreator.getMixType());
                        if (obj != null) {
                            index = ((Integer) obj).intValue();
                            grndCreator.setMixType(index);
                            // Index 2 of the random-component list is handled as Cauchy, so its
                            // cut-off is asked for just as in distribution case 2.
                            if (index == 2) {
                                askCauchyCutOff(grndCreator);
                            }
                        }
                        break;
                    case 4:
                        // The last stored coefficient is shown as the default and is kept when the
                        // reply is blank or cancelled.
                        double corr = grndCreator.getCorrelation();
                        msg = new String[]{
                                "Please enter correlation coefficient",
                                "Notice that 0.0<corr_coefficient<1.0",
                                "Last used value is " + String.valueOf(corr),
                                "It will be used as default, unless you enter different value"
                        };
                        in = Handler.instance().popInputDialog(msg, "Input Correlation", "info");
                        if (!(in == null || in.equals(""))) {
                            corr = UtilsLeo.stringToDouble(in);
                            grndCreator.setCorrelation(corr);
                        }
                        // The msg array is reused for the component prompt; the selection that
                        // follows works the same way as in case 3.
                        msg = new String[]{
                                "Please select a type of ", "Random noise distribution"
                        };
                        obj = SelectionOptionPane.showSingleIndexSelectionDialog
                                ("Noise Distribution Selection", msg, RandomGenCreator.RandomLabel, grndCreator.getMixType());
                        if (obj != null) {
                            index = ((Integer) obj).intValue();
                            grndCreator.setMixType(index);
                            if (index == 2) {
                                askCauchyCutOff(grndCreator);
                            }
                        }
                }
            } else if (src == table.cb_Type) {
                // Applies a user change of error type: it toggles btn_Type, switches the model's
                // coefficient mode, and always warns that table values may need editing.
                ErrorInputTable x = table;
                String[] msg = new String[4];
                if (x.cb_Type.getSelectedIndex() == VALUE_ERROR) {
                    x.btn_Type.setEnabled(true);
                    // Before setModel is called, m_model is null, and only the button state and
                    // the message change.
                    if (x.m_model != null)
                        x.m_model.setCoefficient(true);
                    msg[0] = "Error is changed to Value Dependent Type";
                    msg[1] = "Use ValueError to define error for different value ranges";
                    msg[2] = "IMPORTANT! Error values in the current table may need to be changed";
                    msg[3] = "They  are now coefficients for Value Dependent error";
                } else {
                    x.btn_Type.setEnabled(false);
                    if (x.m_model != null)
                        x.m_model.setCoefficient(false);
                    msg[0] = "Error is changed to Standard Type";
                    msg[1] = "All value dependent information is removed";
                    msg[2] = "IMPORTANT! Error values in the current table may need to be changed";
                    msg[3] = "Please consult help";
                }
                Handler.instance().popMessage(msg, "Changed Type", "warning");
            } else if (src == table.btn_Type) {
                ErrorInputTable x = table;
                // The dialog is modal, so show blocks until it closes; it works on the same
                // m_repeatability reference this dialog holds.
                RepeatabilityDialog rd = new RepeatabilityDialog(UtilsLeo.getFrame(), true);
                UtilsLeo.centerDialog(rd);
                // Created here on first use, so the dialog always receives a non-null
                // repeatability.
                if (x.m_repeatability == null)
                    x.m_repeatability = new PolynomRepeatability();
                rd.setRepeatability(x.m_repeatability);
                rd.initChart();
                rd.show();
            } else if (src == table.m_menuItem[0]) {
                // menu_type is fixed to STANDARD_ERROR, so this item always asks for error values
                // and calls setError.
                int menu_type = STANDARD_ERROR;
                String name;
                String[] msg = new String[2];
                if (menu_type == STANDARD_ERROR) {
                    msg[0] = "Please input error value/coefficient";
                    msg[1] = "You would like to set for all points";
                    name = "Setting error values";
                } else {
                    msg[0] = "Please input the Weight value";
                    msg[1] = "You would like to set for all points";
                    name = "Setting weight values";
                }
                String in = Handler.instance().popInputDialog(msg, name, "info");
                // A cancelled or blank reply returns at once and leaves the table unchanged.
                if (in == null || in.equals(""))
                    return;
                double d = 0;
                try {
                    // If stringToDouble throws NumberFormatException, the handler returns and
                    // nothing is written.
                    d = UtilsLeo.stringToDouble(in);
                } catch (NumberFormatException ex) {
                    return;
                }
                // The cast needs setModel to have installed an ErrorInputTableModel; it would fail
                // on the placeholder DefaultTableModel.
                ErrorInputTableModel mod = (ErrorInputTableModel) table.tbl_table.getModel();
                int n = mod.getRowCount();
                // Builds one value per row. For 5 rows and input "0.2", every entry of the
                // 5-element array is 0.2; an empty table gives an empty array.
                double[] x = new double[n];
                for (int j = 0; j < n; j++)
                    x[j] = d;
                if (menu_type == STANDARD_ERROR)
                    mod.setError(x);
                else
                    mod.setWeight(x);
                // Repaints so the cells are drawn again from the model's new values.
                table.tbl_table.repaint();
            } else if (src == table.m_menuItem[1]) {
                // Any value other than STANDARD_ERROR takes the weight branch, so this item always
                // calls setWeight; apart from this constant it runs the same steps as the error
                // item.
                int menu_type = 1;
                String name;
                String[] msg = new String[2];
                if (menu_type == STANDARD_ERROR) {
                    msg[0] = "Please input error value/coefficient";
                    msg[1] = "You would like to set for all points";
                    name = "Setting error values";
                } else {
                    msg[0] = "Please input the Weight value";
                    msg[1] = "You would like to set for all points";
                    name = "Setting weight values";
                }
                String in = Handler.instance().popInputDialog(msg, name, "info");
                if (in == null || in.equals(""))
                    return;
                double d = 0;
                try {
                    d = UtilsLeo.stringToDouble(in);
                } catch (NumberFormatException ex) {
                    return;
                }
                ErrorInputTableModel mod = (ErrorInputTableModel) table.tbl_table.getModel();
                int n = mod.getRowCount();
                double[] x = new double[n];
                for (int j = 0; j < n; j++)
                    x[j] = d;
                if (menu_type == STANDARD_ERROR)
                    mod.setError(x);
                else
                    mod.setWeight(x);
                table.tbl_table.repaint();
            }
        }
    }

    /**
     * Shows the stored cut-off as the default, keeps it on a blank or cancelled reply, and
     * otherwise stores the parsed value. It is used for Cauchy as the main distribution and as the
     * random component in cases 3 and 4.
     */
    private static void askCauchyCutOff(RandomGenCreator creator) {
        double used = creator.getCauchyCutOf();
        String[] msg = {
                "You have selected Cauchy Distribution",
                "This distribution has very long tails",
                "Please enter a cut-off value or leave ",
                "The default value of " + String.valueOf(used)
        };
        String in = Handler.instance().popInputDialog(msg, "Input Cut-off value", "info");
        if (!(in == null || in.equals(""))) {
            used = UtilsLeo.stringToDouble(in);
            creator.setCauchyCutOf(used);
        }
        return;
    }

    /**
     * Runs the dialog on its own with a new JFrame as owner; since it is modal, show blocks until
     * it closes, and the constructor still needs PseWizardCntl to supply a generator.
     */
    public static void main(String[] args) {
        new ErrorInputTable((Frame) new JFrame(), true).show();
    }

}
