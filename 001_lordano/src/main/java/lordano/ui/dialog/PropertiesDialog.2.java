package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import lordano.ui.controls.PropertiesCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.config.ConfigurationManager;

/**
 * Dialog holding the program's properties in tabs: measurement, material and simulation templates,
 * data sources, directories, precision, defaults, calculation and, for operation type 0 only,
 * measurement configuration. All controls are created and laid out in initComponents.
 */
public class PropertiesDialog extends JDialog {
    private Color button_clr = Handler.instance().getButtonBackground();
    private Font button_fnt = Constants.buttons_font;
    private PropertiesCntl m_control;
    private PropertiesUnitsPanel m_unitsPanel;
    /**
     * Shared listener for nearly every button, combo box, radio button and check box below.
     * initComponents registers whatever this field holds when it runs, so it must be assigned
     * before that call.
     */
    private GlobalAction g_action;

    private ButtonGroup bg_wlRange;
    private ButtonGroup bg_preload;
    private ButtonGroup bg_matSource;
    private ButtonGroup bg_flmSource;
    private ButtonGroup bg_mesSource;
    private JPanel bp_main;
    private JTabbedPane tp_main;
    // Measurement Templates
    private JPanel bp_meas;
    private JPanel bp_specParam;
    private FixedVariablePanel bp_fixedVar;
    private JComboBox cb_fixedValue;
    private JTextField tf_fixedValue;
    private JLabel lbl_fixedValue;
    private JPanel bp_specVar;
    private JComboBox cb_specVar;
    private JLabel lbl_varName;
    private JTextField tf_minValue;
    private JTextField tf_maxValue;
    private JLabel lbl_varUnit;
    private JLabel lbl_minValue;
    private JLabel lbl_maxValue;
    private JTextField tf_numPoints;
    private JLabel lbl_numPts;
    private JPanel bp_error;
    private JComboBox cp_paramType;
    private JLabel lbl_paramType;
    private JTextField tf_error;
    private JLabel lbl_parUnit;
    private JLabel lbl_error;
    private JPanel bp_specBtns;
    private JButton btn_addSpec;
    private JButton btn_updateSpec;
    private JButton btn_removeSpec;
    private JPanel bp_template;
    private JPanel bp_create;
    private JLabel lbl_templateName;
    private JTextField tf_templateName;
    private JButton btn_create;
    private JList lst_specs;
    private JLabel lbl_specs;
    private JList lst_templates;
    private JLabel lbl_templates;
    private JPanel bp_templateBtn;
    private JButton btn_mesTemplateSave;
    private JButton btn_mesTemplateCancel;
    private JButton btn_mesTemplateHelp;
    private JPopupMenu pm_template;
    private JMenuItem mi_template;
    private JPanel bp_specCreate;
    private JButton btn_specCreate;
    private JTextField tf_specCreate;
    private JLabel lbl_specCreate;
    //Material Templates
    private JPanel bp_matTemplates;
    private JPanel bp_templatesTop;
    private JPanel bp_templatesBtn;
    private JButton btn_matTemplateSave;
    private JButton btn_matTemplateCancel;
    private JButton btn_matTemplateHelp;
    private JList lst_matTemplates;
    private JLabel lbl_matTemplates;

    private JList lst_wInTemplate;
    private JLabel lbl_wInTemplate;

    private JPanel bp_createWlTemplate;
    private JLabel lbl_wlTemplateName;
    private JTextField tf_wlTemplateName;
    private JButton btn_createWlTemplate;

    private JPanel bp_wlInTemplate;
    private JPanel bp_wlRb;
    private JRadioButton rb_fixedWl;
    private JRadioButton rb_wlRange;

    private JPanel bp_wlFixed;
    private JTextField tf_wlAdd;
    private JLabel lbl_wlAdd_unit;
    private JLabel lbl_wlAdd;
    private JList lst_wlAvailable;
    private JButton btn_addWl;
    private JButton btn_removeWl;
    private JLabel lbl_wlAvailable;
    private JLabel lbl_wlSelected;
    private JList lst_wlSelected;
    private JButton btn_addSelectedWl;
    private JButton btn_removeSelectedWl;

    private JPanel bp_wlRange;
    private JTextField tf_wlRange_min;
    private JTextField tf_wlRange_max;
    private JTextField tf_wlRange_step;
    private JLabel lbl_wlRange_unit;
    private JLabel lbl_or;
    private JCheckBox chb_allWavelengths;
    private JLabel lbl_wlRange_min;
    private JLabel lbl_wlRange_max;
    private JLabel lbl_wlRange_step;

    private JPanel bp_wlButton;
    private JButton btn_matTemplateUpdate;
    //Sources Tab
    private JPanel bp_source;
    private JPanel bp_sourceBtn;
    private JButton btn_sourceSave;
    private JButton btn_sourceHelp;

    private JPanel bp_preload;
    private JPanel bp_preloadRb;
    private JRadioButton rb_substrate;
    private JRadioButton rb_filmstack;
    private JLabel lbl_preload;
    private JTextField tf_preload;
    private JButton btn_preload;
    private JButton btn_preloadDef;

    private JPanel bp_matSource;
    private JPanel bp_matDB;
    private JRadioButton rb_matRepository;
    private JRadioButton rb_matDB;

    private JLabel lbl_matSource;
    private JTextField tf_matSource;
    private JButton btn_matSource;
    private JButton btn_matDef;

    private JPanel bp_flmSource;
    private JPanel bp_flmDB;
    private JRadioButton rb_flmRepository;
    private JRadioButton rb_flmDB;

    private JLabel lbl_flmSource;
    private JTextField tf_flmSource;
    private JButton btn_flmSource;
    private JButton btn_flmDefault;

    /**
     * Builds every control, lays out each tab with GridBagLayout and ends with pack(). The numeric
     * constants are the standard Swing and AWT ones: anchor 10 is CENTER, 11 NORTH, 13 EAST and 17
     * WEST; fill 0 is NONE and 1 is BOTH; horizontal alignment 0 is CENTER; scroll bar policies 20
     * and 30 are vertical and horizontal "as needed".
     */
    private void initComponents()
    {
        // Each group makes its radio buttons mutually exclusive. A button must be added to its
        // group before the user can pick its sibling, or both could end up selected.
        bg_wlRange = new ButtonGroup();
        bg_preload = new ButtonGroup();
        bg_matSource = new ButtonGroup();
        bg_flmSource = new ButtonGroup();
        bg_mesSource = new ButtonGroup();
        bp_meas = new JPanel();
        bp_specParam = new JPanel();
        cb_fixedValue = new JComboBox();
        tf_fixedValue = new JTextField();
        lbl_fixedValue = new JLabel();
        bp_specVar = new JPanel();
        cb_specVar = new JComboBox();
        lbl_varName = new JLabel();
        tf_minValue = new JTextField();
        tf_maxValue = new JTextField();
        lbl_varUnit = new JLabel();
        lbl_minValue = new JLabel();
        lbl_maxValue = new JLabel();
        tf_numPoints = new JTextField();
        lbl_numPts = new JLabel();
        bp_error = new JPanel();
        cp_paramType = new JComboBox();
        lbl_paramType = new JLabel();
        tf_error = new JTextField();
        lbl_parUnit = new JLabel();
        lbl_error = new JLabel();
        bp_specBtns = new JPanel();
        btn_addSpec = new JButton();
        btn_updateSpec = new JButton();
        btn_removeSpec = new JButton();
        bp_template = new JPanel();
        bp_create = new JPanel();
        lbl_templateName = new JLabel();
        tf_templateName = new JTextField();
        btn_create = new JButton();
        lst_specs = new JList();
        lbl_specs = new JLabel();
        lst_templates = new JList();
        lbl_templates = new JLabel();
        bp_templateBtn = new JPanel();
        btn_mesTemplateSave = new JButton();
        btn_mesTemplateCancel = new JButton();
        btn_mesTemplateHelp = new JButton();
        bp_specCreate = new JPanel();
        btn_specCreate = new JButton();
        tf_specCreate = new JTextField();
        lbl_specCreate = new JLabel();
        // Context menu for the measurement template list. Its only item, "Delete", fires the
        // shared action listener. It is closed again when the mouse is released over the list.
        pm_template = new JPopupMenu();
        mi_template = new JMenuItem("Delete");
        mi_template.setBackground(button_clr);
        mi_template.setFont(button_fnt);
        mi_template.setPreferredSize(new Dimension(120, 27));
        mi_template.addActionListener(g_action);
        pm_template.add(mi_template);
        bp_matTemplates = new JPanel();
        bp_templatesTop = new JPanel();
        bp_templatesBtn = new JPanel();
        btn_matTemplateSave = new JButton();
        btn_matTemplateCancel = new JButton();
        btn_matTemplateHelp = new JButton();
        lst_matTemplates = new JList();
        lbl_matTemplates = new JLabel();
        lst_wInTemplate = new JList();
        lbl_wInTemplate = new JLabel();
        bp_createWlTemplate = new JPanel();
        lbl_wlTemplateName = new JLabel();
        tf_wlTemplateName = new JTextField();
        btn_createWlTemplate = new JButton();
        bp_wlInTemplate = new JPanel();
        bp_wlRb = new JPanel();
        rb_fixedWl = new JRadioButton();
        rb_wlRange = new JRadioButton();
        bp_wlFixed = new JPanel();
        tf_wlAdd = new JTextField();
        lbl_wlAdd_unit = new JLabel();
        lbl_wlAdd = new JLabel();
        lst_wlAvailable = new JList<Object>();
        btn_addWl = new JButton();
        btn_removeWl = new JButton();
        lbl_wlAvailable = new JLabel();
        lbl_wlSelected = new JLabel();
        lst_wlSelected = new JList();
        btn_addSelectedWl = new JButton();
        btn_removeSelectedWl = new JButton();
        bp_wlRange = new JPanel();
        tf_wlRange_min = new JTextField();
        tf_wlRange_max = new JTextField();
        tf_wlRange_step = new JTextField();
        lbl_wlRange_unit = new JLabel();
        lbl_or = new JLabel();
        chb_allWavelengths = new JCheckBox();
        lbl_wlRange_min = new JLabel();
        lbl_wlRange_max = new JLabel();
        lbl_wlRange_step = new JLabel();
        bp_wlButton = new JPanel();
        btn_matTemplateUpdate = new JButton();
        bp_source = new JPanel();
        bp_sourceBtn = new JPanel();
        btn_sourceSave = new JButton();
        btn_sourceHelp = new JButton();
        bp_preload = new JPanel();
        bp_preloadRb = new JPanel();
        rb_substrate = new JRadioButton();
        rb_filmstack = new JRadioButton();
        lbl_preload = new JLabel();
        tf_preload = new JTextField();
        btn_preload = new JButton();
        btn_preloadDef = new JButton();
        bp_matSource = new JPanel();
        bp_matDB = new JPanel();
        rb_matRepository = new JRadioButton();
        rb_matDB = new JRadioButton();
        lbl_matSource = new JLabel();
        tf_matSource = new JTextField();
        btn_matSource = new JButton();
        btn_matDef = new JButton();
        bp_flmSource = new JPanel();
        bp_flmDB = new JPanel();
        rb_flmRepository = new JRadioButton();
        rb_flmDB = new JRadioButton();
        lbl_flmSource = new JLabel();
        tf_flmSource = new JTextField();
        btn_flmSource = new JButton();
        btn_flmDefault = new JButton();
        bp_mesSource = new JPanel();
        lbl_mesSource = new JLabel();
        tf_mesSource = new JTextField();
        btn_mesSource = new JButton();
        bp_mesDB = new JPanel();
        rb_mesDir = new JRadioButton();
        rb_mesDB = new JRadioButton();
        btn_mesDef = new JButton();
        bp_Database = new JPanel();
        tf_dbUrl = new JTextField();
        tf_dbName = new JTextField();
        tf_dbPass = new JTextField();
        lbl_dbUrl = new JLabel();
        lbl_name = new JLabel();
        lbl_dbPass = new JLabel();
        tf_driver = new JTextField();
        lbl_driver = new JLabel();
        //////////Simulation
        bp_simulation = new JPanel();
        bp_simulBtn = new JPanel();
        btn_simulSave = new JButton();//save
        btn_simulHelp = new JButton();

        btn_Cancel = new JButton();
        bp_simFixedParam = new JPanel();
        cb_simFixedParam = new JComboBox();
        lbl_simFixedWl = new JLabel();
        lbl_simFixedAoi = new JLabel();
        tf_simFixedAoiWl = new JTextField();
        bp_simAoiRange = new JPanel();
        tf_simAoiMin = new JTextField();
        tf_simAoiMax = new JTextField();
        tf_simAoiStep = new JTextField();
        lbl_simAoiMin = new JLabel();
        lbl_simAoiMax = new JLabel();
        lbl_simAoiStep = new JLabel();
        lbl_simResAoi = new JLabel();
        tf_simResAoi = new JTextField();
        bp_simWlRange = new JPanel();
        bp_simParam = new JPanel();
        lst_simParamAllList = new JList();
        lst_simParamSelList = new JList();
        btn_simParamAdd = new JButton();
        btn_simParamRemove = new JButton();
        tf_simWlMin = new JTextField();
        lbl_simWlMin = new JLabel();
        tf_simWlMax = new JTextField();
        tf_simWlStep = new JTextField();
        lbl_simWlMax = new JLabel();
        lbl_simWlStep = new JLabel();
        lbl_simResWl = new JLabel();
        tf_simResWl = new JTextField();
        chb_simWl = new JCheckBox();
        bp_simTemplate = new JPanel();
        btn_simTemCreate = new JButton();
        btn_simTemSave = new JButton();
        btn_simTemDelete = new JButton();
        lst_simTemList = new JList();
        lbl_semTemList = new JLabel();
        lbl_simTemCrnt = new JLabel();
        lbl_simTemSelect = new JLabel();
        /////////Calc
        btn_calcSave = new JButton();
        btn_calcHelp = new JButton();
        cb_calcSelect = new JComboBox();
        tf_calcIter = new JTextField();
        tf_calcFit = new JTextField();
        chb_calcDisplayModel = new JCheckBox();
        chb_calcDisplayInterval = new JCheckBox();
        m_unitsPanel = new PropertiesUnitsPanel();
        // Closing the window is routed through handleWindowClosing, so the dialog's own close
        // handling runs instead of only the default close operation.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                PropertiesDialog.this.handleWindowClosing(event);
            }
        });
        bp_main = new JPanel();
        GridBagLayout conManager = new GridBagLayout();
        bp_main.setLayout(conManager);
        bp_main.setBorder(Constants.getBorder(2, ""));
        tp_main = new JTabbedPane();
        // GridBagLayout.setConstraints stores a copy of the constraints, so one object can be
        // edited and reused for the next component. Any field not reset carries over, though. Here
        // the tab pane sits at column 1 and spans 3 columns, filling both ways.
        GridBagConstraints c_init = new GridBagConstraints(1, 0, 3, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        // 1 is GridBagConstraints.BOTH, so the tab pane grows into its whole cell.
        c_init.fill = 1;
        conManager.setConstraints(tp_main, c_init);
        bp_main.add(tp_main);
        ToolbarPanel toolbarPanel = new ToolbarPanel();
        // The toolbar reuses c_init with gridwidth cut back to 1. Otherwise it would also span 3
        // columns and overlap the tab pane at column 1.
        c_init.gridx = 0;
        c_init.gridwidth = 1;
        conManager.setConstraints(toolbarPanel, c_init);
        bp_main.add(toolbarPanel);
        //////////////////Measurement Tab
        GridBagLayout y_init = new GridBagLayout();
        bp_meas.setLayout(y_init);
        bp_meas.setBorder(LineBorder.createGrayLineBorder());
        GridBagLayout y_init1 = new GridBagLayout();
        bp_specParam.setLayout(y_init1);
        // TitledBorder justification 0 is the default, position 2 is TOP, and font style 0 is
        // plain.
        bp_specParam.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Spectrum Parameters", 0, 2, new Font("Dialog", 0, 11), Color.black));//Spectrum Parameters

        bp_fixedVar = new FixedVariablePanel();
        bp_fixedVar.setPreferredSize(new Dimension(250, 160));
        // The fixed/variable panel goes in column 1, row 1 of the Spectrum Parameters grid. Later
        // edits to c_init1 do not move it, because the layout has already copied these
        // constraints.
        GridBagConstraints c_init1 = new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        y_init1.setConstraints(bp_fixedVar, c_init1);
        bp_specParam.add(bp_fixedVar);

        //add/remove spec button
        GridBagLayout specListBtLayout = new GridBagLayout();
        bp_specBtns.setLayout(specListBtLayout);
        bp_specBtns.setBorder(LineBorder.createGrayLineBorder());
        btn_addSpec.setText("Add Spec");//Add Spec
        btn_addSpec.addActionListener(g_action);
        btn_addSpec.setBackground(button_clr);
        btn_addSpec.setFont(button_fnt);
        btn_addSpec.setIcon(Handler.instance().getImage("2up.gif"));
        btn_addSpec.setPreferredSize(new Dimension(130, 27));
        btn_addSpec.setMinimumSize(new Dimension(130, 27));
        btn_addSpec.setMaximumSize(new Dimension(130, 27));
        // The three spectrum buttons share this object. Only gridy and insets change between them,
        // so all three keep column 0 and CENTER.
        GridBagConstraints specListBtConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(15, 20, 5, 20), 0, 0);
        specListBtLayout.setConstraints(btn_addSpec, specListBtConstrains);
        bp_specBtns.add(btn_addSpec);

        btn_updateSpec.setText("Update Spec");
        btn_updateSpec.addActionListener(g_action);
        btn_updateSpec.setBackground(button_clr);
        btn_updateSpec.setFont(button_fnt);
        // 4 is SwingConstants.RIGHT, so the text is drawn to the right of the icon.
        btn_updateSpec.setHorizontalTextPosition(4);
        btn_updateSpec.setIcon(Handler.instance().getImage("2right.gif"));
        btn_updateSpec.setPreferredSize(new Dimension(130, 27));
        btn_updateSpec.setMinimumSize(new Dimension(130, 27));
        specListBtConstrains.gridy = 1;
        specListBtConstrains.insets = new Insets(5, 20, 5, 20);
        specListBtLayout.setConstraints(btn_updateSpec, specListBtConstrains);
        bp_specBtns.add(btn_updateSpec);

        btn_removeSpec.setText("Remove Spec");
        btn_removeSpec.addActionListener(g_action);
        btn_removeSpec.setBackground(button_clr);
        btn_removeSpec.setFont(button_fnt);
        btn_removeSpec.setIcon(Handler.instance().getImage("2left.gif"));
        btn_removeSpec.setPreferredSize(new Dimension(130, 27));
        btn_removeSpec.setMinimumSize(new Dimension(130, 27));
        specListBtConstrains.gridy = 2;
        specListBtConstrains.insets = new Insets(5, 20, 20, 20);
        specListBtLayout.setConstraints(btn_removeSpec, specListBtConstrains);
        bp_specBtns.add(btn_removeSpec);

        bp_specBtns.setPreferredSize(new Dimension(160, 180));
        // Resets the position and anchor explicitly because c_init1 still holds the values used
        // for the fixed/variable panel.
        c_init1.gridx = 0;
        c_init1.gridy = 0;
        c_init1.anchor = 10;
        c_init1.insets = new Insets(5, 5, 5, 5);
        y_init1.setConstraints(bp_specBtns, c_init1);
        bp_specParam.add(bp_specBtns);

        GridBagLayout specCreateLt = new GridBagLayout();
        bp_specCreate.setLayout(specCreateLt);
        bp_specCreate.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "New Spectrum", 0, 2, new Font("Dialog", 0, 11), Color.black));
        bp_specCreate.setPreferredSize(new Dimension(160, 180));
        lbl_specCreate.setText("Spectrum Name");
        lbl_specCreate.setForeground(Color.black);
        lbl_specCreate.setHorizontalAlignment(0);
        lbl_specCreate.setPreferredSize(new Dimension(140, 17));
        GridBagConstraints specCreateCon = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(20, 10, 5, 10), 0, 0);
        specCreateLt.setConstraints(lbl_specCreate, specCreateCon);
        bp_specCreate.add(lbl_specCreate);

        tf_specCreate.setPreferredSize(new Dimension(120, 21));
        tf_specCreate.setMinimumSize(new Dimension(120, 21));
        specCreateCon.gridy = 1;
        // 11 is NORTH. This value stays in specCreateCon, so the Create button below is also
        // anchored to the top of its cell.
        specCreateCon.anchor = 11;
        specCreateCon.insets = new Insets(0, 10, 5, 10);
        specCreateLt.setConstraints(tf_specCreate, specCreateCon);
        bp_specCreate.add(tf_specCreate);

        btn_specCreate.setText("Create");
        btn_specCreate.addActionListener(g_action);
        btn_specCreate.setPreferredSize(new Dimension(120, 27));
        btn_specCreate.setMinimumSize(new Dimension(120, 27));
        btn_specCreate.setBackground(button_clr);
        btn_specCreate.setFont(button_fnt);
        btn_specCreate.setIcon(Handler.instance().getImage("new3.gif"));
        specCreateCon.insets = new Insets(5, 10, 20, 10);
        specCreateCon.gridy = 2;
        specCreateLt.setConstraints(btn_specCreate, specCreateCon);
        bp_specCreate.add(btn_specCreate);
        c_init1.gridx = 0;
        c_init1.gridy = 1;
        c_init1.anchor = 10;
        c_init1.insets = new Insets(5, 5, 5, 5);
        y_init1.setConstraints(bp_specCreate, c_init1);
        bp_specParam.add(bp_specCreate);


        GridBagLayout specVariLayout = new GridBagLayout();
        bp_specVar.setLayout(specVariLayout);
        bp_specVar.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Spectrum Variable", 0, 0, new Font("Dialog", 0, 11), Color.black));//Spectrum Variable
        GridBagConstraints specVariCon = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        lbl_varName.setText("Variable Type");//Variable Type
        lbl_varName.setForeground(Color.black);
        lbl_varName.setHorizontalAlignment(0);
        lbl_varName.setPreferredSize(new Dimension(110, 17));
        specVariLayout.setConstraints(lbl_varName, specVariCon);
        bp_specVar.add(lbl_varName);
        cb_specVar.addActionListener(g_action);
        cb_specVar.setPreferredSize(new Dimension(140, 26));
        specVariCon.gridy = 1;
        specVariLayout.setConstraints(cb_specVar, specVariCon);
        bp_specVar.add(cb_specVar);

        lbl_minValue.setText("Min. Value");
        lbl_minValue.setForeground(Color.black);
        lbl_minValue.setHorizontalAlignment(0);
        lbl_minValue.setPreferredSize(new Dimension(80, 17));
        specVariCon.gridy = 0;
        specVariCon.gridx = 1;
        specVariLayout.setConstraints(lbl_minValue, specVariCon);
        bp_specVar.add(lbl_minValue);
        tf_minValue.addActionListener(g_action);
        tf_minValue.setPreferredSize(new Dimension(140, 26));
        tf_minValue.setMinimumSize(new Dimension(140, 26));
        specVariCon.gridy = 1;
        specVariCon.gridx = 1;
        specVariLayout.setConstraints(tf_minValue, specVariCon);
        bp_specVar.add(tf_minValue);

        lbl_maxValue.setText("Max. Value");
        lbl_maxValue.setForeground(Color.black);
        lbl_maxValue.setPreferredSize(new Dimension(80, 17));
        specVariCon.gridy = 0;
        specVariCon.gridx = 2;
        specVariLayout.setConstraints(lbl_maxValue, specVariCon);
        bp_specVar.add(lbl_maxValue);
        tf_maxValue.setPreferredSize(new Dimension(80, 26));
        tf_maxValue.setMinimumSize(new Dimension(80, 26));
        specVariCon.gridy = 1;
        specVariCon.gridx = 2;
        specVariLayout.setConstraints(tf_maxValue, specVariCon);
        bp_specVar.add(tf_maxValue);

        lbl_varUnit.setText("unit");
        lbl_varUnit.setForeground(Color.black);
        lbl_varUnit.setPreferredSize(new Dimension(40, 17));
        specVariCon.gridy = 1;
        specVariCon.gridx = 3;
        specVariLayout.setConstraints(lbl_varUnit, specVariCon);
        bp_specVar.add(lbl_varUnit);

        lbl_numPts.setText("Num. Points");
        lbl_numPts.setForeground(Color.black);
        lbl_numPts.setHorizontalAlignment(0);
        lbl_numPts.setPreferredSize(new Dimension(80, 17));
        specVariCon.gridy = 2;
        specVariCon.gridx = 1;
        specVariLayout.setConstraints(lbl_numPts, specVariCon);
        bp_specVar.add(lbl_numPts);
        tf_numPoints.setPreferredSize(new Dimension(80, 26));
        tf_numPoints.setMinimumSize(new Dimension(80, 26));
        specVariCon.gridy = 3;
        specVariCon.gridx = 1;
        specVariLayout.setConstraints(tf_numPoints, specVariCon);
        bp_specVar.add(tf_numPoints);

        // The variable panel spans columns 1 and 2 of row 0 (gridwidth 2). That leaves column 2 of
        // row 1 free for the Measured Parameter panel.
        bp_specVar.setPreferredSize(new Dimension(480, 140));
        c_init1.gridx = 1;
        c_init1.gridy = 0;
        c_init1.gridwidth = 2;
        y_init1.setConstraints(bp_specVar, c_init1);
        bp_specParam.add(bp_specVar);

        GridBagLayout y_init3 = new GridBagLayout();
        bp_error.setLayout(y_init3);
        bp_error.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Measured Parameter", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_paramType.setText("Parameter Type");//parameters type
        lbl_paramType.setForeground(Color.black);
        lbl_paramType.setHorizontalAlignment(0);
        lbl_paramType.setPreferredSize(new Dimension(120, 17));
        GridBagConstraints c_init3 = new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        y_init3.setConstraints(lbl_paramType, c_init3);
        bp_error.add(lbl_paramType);
        // Called before the combo box is configured. What it does is decided by
        // setParamTypeListening itself.
        setParamTypeListening(true);
        cp_paramType.addActionListener(g_action);
        cp_paramType.setPreferredSize(new Dimension(130, 26));
        cp_paramType.setMinimumSize(new Dimension(130, 26));
        c_init3.gridy = 1;
        c_init3.insets = new Insets(5, 20, 5, 20);
        y_init3.setConstraints(cp_paramType, c_init3);
        bp_error.add(cp_paramType);
        lbl_error.setText("Avg. Repeatability");
        lbl_error.setForeground(Color.black);
        lbl_error.setHorizontalAlignment(0);
        lbl_error.setPreferredSize(new Dimension(130, 17));
        c_init3.gridy = 2;
        // Drops the width from 2 to 1 so the repeatability field and its unit label can sit side
        // by side in columns 0 and 1 of row 3.
        c_init3.gridwidth = 1;
        c_init3.insets = new Insets(5, 20, 5, 20);
        y_init3.setConstraints(lbl_error, c_init3);
        bp_error.add(lbl_error);
        tf_error.setPreferredSize(new Dimension(90, 21));
        tf_error.setMinimumSize(new Dimension(90, 21));
        c_init3.gridy = 3;
        c_init3.gridwidth = 1;
        c_init3.insets = new Insets(5, 20, 10, 5);
        y_init3.setConstraints(tf_error, c_init3);
        bp_error.add(tf_error);
        lbl_parUnit.setText("unit");//unit
        lbl_parUnit.setForeground(Color.black);
        lbl_parUnit.setPreferredSize(new Dimension(30, 17));
        c_init3.gridy = 3;
        c_init3.gridwidth = 1;
        c_init3.gridx = 1;
        c_init3.insets = new Insets(5, 5, 10, 20);
        y_init3.setConstraints(lbl_parUnit, c_init3);
        bp_error.add(lbl_parUnit);
        bp_error.setPreferredSize(new Dimension(230, 160));
        // gridwidth goes back to 1 because the previous use of c_init1 spanned 2 columns. Anchor
        // 13 (EAST) pushes this panel to the right edge of its cell.
        c_init1.gridx = 2;
        c_init1.gridy = 1;
        c_init1.gridwidth = 1;
        c_init1.anchor = 13;
        y_init1.setConstraints(bp_error, c_init1);
        bp_specParam.add(bp_error);
        // Restores CENTER so the EAST anchor does not leak into any later use of c_init1.
        c_init1.anchor = 10;
        bp_specParam.setPreferredSize(new Dimension(710, 340));
        // Rows of the measurement tab: the templates panel at row 0 and the spectrum parameters at
        // row 1. The same object is reused for row 0 at the end of this tab.
        GridBagConstraints c_init2 = new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        y_init.setConstraints(bp_specParam, c_init2);
        bp_meas.add(bp_specParam);

        GridBagLayout measLListLayout = new GridBagLayout();
        bp_template.setLayout(measLListLayout);
        bp_template.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Templates", 0, 2, new Font("Dialog", 0, 11), Color.black));// Template

        /*File template's button*/
        GridBagLayout temBtLayout = new GridBagLayout();
        bp_templateBtn.setLayout(temBtLayout);
        bp_templateBtn.setBorder(LineBorder.createGrayLineBorder());
        btn_mesTemplateSave.setText("Save");
        btn_mesTemplateSave.addActionListener(g_action);
        btn_mesTemplateSave.setBackground(button_clr);
        btn_mesTemplateSave.setFont(button_fnt);
        btn_mesTemplateSave.setIcon(Handler.instance().getImage("cache.gif"));
        btn_mesTemplateSave.setPreferredSize(new Dimension(120, 27));
        btn_mesTemplateSave.setMinimumSize(new Dimension(120, 27));
        btn_mesTemplateSave.setMaximumSize(new Dimension(120, 27));
        GridBagConstraints temBtConstrain = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 20, 5, 20), 0, 0);
        temBtLayout.setConstraints(btn_mesTemplateSave, temBtConstrain);
        bp_templateBtn.add(btn_mesTemplateSave);

        btn_mesTemplateCancel.setText("Cancel");
        btn_mesTemplateCancel.addActionListener(g_action);
        btn_mesTemplateCancel.setBackground(button_clr);
        btn_mesTemplateCancel.setFont(button_fnt);
        btn_mesTemplateCancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_mesTemplateCancel.setPreferredSize(new Dimension(120, 27));
        btn_mesTemplateCancel.setMinimumSize(new Dimension(120, 27));
        btn_mesTemplateCancel.setMaximumSize(new Dimension(120, 27));
        temBtConstrain.gridy = 1;
        temBtConstrain.insets = new Insets(5, 20, 5, 20);
        temBtLayout.setConstraints(btn_mesTemplateCancel, temBtConstrain);
        bp_templateBtn.add(btn_mesTemplateCancel);

        btn_mesTemplateHelp.setText("Help");
        btn_mesTemplateHelp.setBackground(button_clr);
        btn_mesTemplateHelp.setFont(button_fnt);
        btn_mesTemplateHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_mesTemplateHelp.setPreferredSize(new Dimension(120, 27));
        btn_mesTemplateHelp.setMinimumSize(new Dimension(120, 27));
        btn_mesTemplateHelp.setMaximumSize(new Dimension(120, 27));
        temBtConstrain.gridy = 2;
        temBtConstrain.insets = new Insets(5, 20, 10, 20);
        temBtLayout.setConstraints(btn_mesTemplateHelp, temBtConstrain);
        bp_templateBtn.add(btn_mesTemplateHelp);
        bp_templateBtn.setPreferredSize(new Dimension(150, 160));
        bp_templateBtn.setMinimumSize(new Dimension(150, 140));

        GridBagConstraints c_init4 = new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        measLListLayout.setConstraints(bp_templateBtn, c_init4);
        bp_template.add(bp_templateBtn);
        lbl_templates.setText("Measurement Templates");
        lbl_templates.setForeground(Color.black);
        lbl_templates.setHorizontalAlignment(0);
        lbl_templates.setHorizontalTextPosition(0);
        lbl_templates.setPreferredSize(new Dimension(150, 30));
        c_init4.gridx = 1;
        c_init4.gridy = 0;
        measLListLayout.setConstraints(lbl_templates, c_init4);
        bp_template.add(lbl_templates);

        lst_templates.setBorder(new LineBorder(Color.black));
        // Presses are handled by onTemplateClicked, where the popup may be shown. Any release
        // hides the popup again.
        lst_templates.addMouseListener(new MouseAdapter() {

            public final void mousePressed(MouseEvent event) {

                PropertiesDialog.this.onTemplateClicked(event);
            }

            public final void mouseReleased(MouseEvent mouseevent) {
                // Hides the popup on every release, so it never stays open after the pointer is
                // lifted over the list.
                pm_template.setVisible(false);
            }

        });


        JScrollPane templates_sp = new JScrollPane();
        templates_sp.setVerticalScrollBarPolicy(20);
        templates_sp.setHorizontalScrollBarPolicy(30);
        templates_sp.setPreferredSize(new Dimension(140, 160));
        templates_sp.setMinimumSize(new Dimension(140, 140));
        templates_sp.setMaximumSize(new Dimension(140, 160));
        // Only the list is put inside the scroll pane. The scroll pane, not the list, is what gets
        // added to the grid.
        templates_sp.setViewportView(lst_templates);
        c_init4.gridx = 1;
        c_init4.gridy = 1;
        measLListLayout.setConstraints(templates_sp, c_init4);
        bp_template.add(templates_sp);

        lbl_specs.setText("Spectra in Template");//Spectra selected for Template
        lbl_specs.setForeground(Color.black);
        lbl_specs.setPreferredSize(new Dimension(130, 30));
        c_init4.gridx = 2;
        c_init4.gridy = 0;
        measLListLayout.setConstraints(lbl_specs, c_init4);
        bp_template.add(lbl_specs);

        lst_specs.addMouseListener(new MouseAdapter() {

            public final void mousePressed(MouseEvent mouseevent) {
                PropertiesDialog.this.handleSpecsPressed(mouseevent);
            }

        });

        JScrollPane specs_sp = new JScrollPane();
        specs_sp.setVerticalScrollBarPolicy(20);
        specs_sp.setHorizontalScrollBarPolicy(30);
        specs_sp.setPreferredSize(new Dimension(140, 160));
        specs_sp.setMinimumSize(new Dimension(140, 140));
        specs_sp.setViewportView(lst_specs);
        specs_sp.setViewportBorder(new LineBorder(Color.black));
        c_init4.gridx = 2;
        c_init4.gridy = 1;
        measLListLayout.setConstraints(specs_sp, c_init4);
        bp_template.add(specs_sp);

        //add measurement (create button)
        GridBagLayout create_lt = new GridBagLayout();
        bp_create.setLayout(create_lt);
        bp_create.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "New Template", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_templateName.setText("Template Name");//Template Name
        lbl_templateName.setForeground(Color.black);
        lbl_templateName.setHorizontalAlignment(0);
        lbl_templateName.setPreferredSize(new Dimension(140, 17));
        GridBagConstraints create_con = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        create_lt.setConstraints(lbl_templateName, create_con);
        bp_create.add(lbl_templateName);

        tf_templateName.setPreferredSize(new Dimension(120, 21));
        tf_templateName.setMinimumSize(new Dimension(120, 21));
        create_con.gridy = 1;
        create_con.anchor = 11;
        create_lt.setConstraints(tf_templateName, create_con);
        bp_create.add(tf_templateName);
        btn_create.setText("Create");
        btn_create.addActionListener(g_action);
        btn_create.setPreferredSize(new Dimension(120, 27));
        btn_create.setMinimumSize(new Dimension(120, 27));
        btn_create.setBackground(button_clr);
        btn_create.setFont(button_fnt);
        btn_create.setIcon(Handler.instance().getImage("new3.gif"));
        create_con.gridy = 2;
        create_lt.setConstraints(btn_create, create_con);
        bp_create.add(btn_create);
        bp_create.setPreferredSize(new Dimension(140, 160));
        bp_create.setMinimumSize(new Dimension(140, 140));
        c_init4.gridx = 3;
        c_init4.gridy = 1;
        measLListLayout.setConstraints(bp_create, c_init4);
        bp_template.add(bp_create);

        // The templates panel goes at row 0, above the spectrum parameters, which were placed at
        // row 1 earlier.
        c_init2.gridy = 0;
        y_init.setConstraints(bp_template, c_init2);
        bp_template.setPreferredSize(new Dimension(700, 220));
        bp_meas.add(bp_template);

        tp_main.addTab("Measurement Templates", bp_meas);//Templates
        ///////////// material Table
        GridBagLayout matTemLayout = new GridBagLayout();
        GridBagConstraints matTemConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        bp_matTemplates.setLayout(matTemLayout);
        bp_matTemplates.setBorder(new LineBorder(Color.black));

        GridBagLayout templateLayout1 = new GridBagLayout();
        bp_templatesTop.setLayout(templateLayout1);
        bp_templatesTop.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Templates", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout templateBtnLayout1 = new GridBagLayout();
        bp_templatesBtn.setLayout(templateBtnLayout1);
        bp_templatesBtn.setBorder(LineBorder.createGrayLineBorder());
        btn_matTemplateSave.setText("Save");
        btn_matTemplateSave.addActionListener(g_action);
        btn_matTemplateSave.setBackground(button_clr);
        btn_matTemplateSave.setFont(button_fnt);
        btn_matTemplateSave.setIcon(Handler.instance().getImage("cache.gif"));
        btn_matTemplateSave.setPreferredSize(new Dimension(120, 27));
        btn_matTemplateSave.setMinimumSize(new Dimension(120, 27));
        GridBagConstraints templateBtnConstrains1 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 20, 5, 20), 0, 0);
        templateBtnLayout1.setConstraints(btn_matTemplateSave, templateBtnConstrains1);
        bp_templatesBtn.add(btn_matTemplateSave);

        btn_matTemplateCancel.setText("Cancel");
        btn_matTemplateCancel.addActionListener(g_action);
        btn_matTemplateCancel.setBackground(button_clr);
        btn_matTemplateCancel.setFont(button_fnt);
        btn_matTemplateCancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_matTemplateCancel.setPreferredSize(new Dimension(120, 27));
        btn_matTemplateCancel.setMinimumSize(new Dimension(120, 27));
        templateBtnConstrains1.gridy = 1;
        templateBtnConstrains1.insets = new Insets(5, 20, 5, 20);
        templateBtnLayout1.setConstraints(btn_matTemplateCancel, templateBtnConstrains1);
        bp_templatesBtn.add(btn_matTemplateCancel);

        btn_matTemplateHelp.setText("Help");
        btn_matTemplateHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_matTemplateHelp.setBackground(button_clr);
        btn_matTemplateHelp.setFont(button_fnt);
        btn_matTemplateHelp.setPreferredSize(new Dimension(120, 27));
        btn_matTemplateHelp.setMinimumSize(new Dimension(120, 27));
        templateBtnConstrains1.gridy = 2;
        templateBtnConstrains1.insets = new Insets(5, 20, 10, 20);
        templateBtnLayout1.setConstraints(btn_matTemplateHelp, templateBtnConstrains1);
        bp_templatesBtn.add(btn_matTemplateHelp);

        bp_templatesBtn.setPreferredSize(new Dimension(150, 160));
        bp_templatesBtn.setMinimumSize(new Dimension(150, 140));

        GridBagConstraints templateConstrains1 = new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        templateLayout1.setConstraints(bp_templatesBtn, templateConstrains1);
        bp_templatesTop.add(bp_templatesBtn);

        lbl_matTemplates.setText("Templates");
        lbl_matTemplates.setForeground(Color.black);
        lbl_matTemplates.setHorizontalAlignment(0);
        lbl_matTemplates.setPreferredSize(new Dimension(150, 30));
        templateConstrains1.gridx = 1;
        templateConstrains1.gridy = 0;
        templateLayout1.setConstraints(lbl_matTemplates, templateConstrains1);
        bp_templatesTop.add(lbl_matTemplates);

        lst_matTemplates.addMouseListener(new MouseAdapter() {

            public final void mousePressed(MouseEvent mouseevent) {

                PropertiesDialog.this.handleMatTemplatePressed(mouseevent);

            }

            // Left empty on purpose. Pressing alone triggers the handler, so a click is not
            // handled twice.
            public final void mouseClicked(MouseEvent mouseevent) {

            }

        });

        JScrollPane matListScroll = new JScrollPane();
        matListScroll.setVerticalScrollBarPolicy(20);
        matListScroll.setHorizontalScrollBarPolicy(30);
        matListScroll.setPreferredSize(new Dimension(140, 160));
        matListScroll.setMinimumSize(new Dimension(140, 140));
        matListScroll.setViewportView(lst_matTemplates);
        matListScroll.setViewportBorder(new LineBorder(Color.black));
        templateConstrains1.gridx = 1;
        templateConstrains1.gridy = 1;
        templateLayout1.setConstraints(matListScroll, templateConstrains1);
        bp_templatesTop.add(matListScroll);

        lbl_wInTemplate.setText("Wavelengths In Template");
        lbl_wInTemplate.setForeground(Color.black);
        templateConstrains1.gridx = 2;
        templateConstrains1.gridy = 0;
        templateLayout1.setConstraints(lbl_wInTemplate, templateConstrains1);
        bp_templatesTop.add(lbl_wInTemplate);

        lst_wInTemplate.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }
        });

        JScrollPane wlInTemScroll = new JScrollPane();
        wlInTemScroll.setVerticalScrollBarPolicy(20);
        wlInTemScroll.setHorizontalScrollBarPolicy(30);
        wlInTemScroll.setPreferredSize(new Dimension(140, 160));
        wlInTemScroll.setMinimumSize(new Dimension(140, 140));
        wlInTemScroll.setViewportView(lst_wInTemplate);
        wlInTemScroll.setViewportBorder(new LineBorder(Color.black));
        templateConstrains1.gridx = 2;
        templateConstrains1.gridy = 1;
        templateLayout1.setConstraints(wlInTemScroll, templateConstrains1);
        bp_templatesTop.add(wlInTemScroll);

        GridBagLayout layout_9 = new GridBagLayout();
        bp_createWlTemplate.setLayout(layout_9);
        bp_createWlTemplate.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "New Template", 0, 0, new Font("Dialog", 0, 11), Color.black));

        lbl_wlTemplateName.setText("Template Name");
        lbl_wlTemplateName.setForeground(Color.black);
        lbl_wlTemplateName.setPreferredSize(new Dimension(140, 17));
        GridBagConstraints templateConstrains9 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        layout_9.setConstraints(lbl_wlTemplateName, templateConstrains9);
        bp_createWlTemplate.add(lbl_wlTemplateName);

        tf_wlTemplateName.setPreferredSize(new Dimension(120, 21));
        tf_wlTemplateName.setMinimumSize(new Dimension(120, 21));
        templateConstrains9.gridy = 1;
        templateConstrains9.anchor = 11;
        layout_9.setConstraints(tf_wlTemplateName, templateConstrains9);
        bp_createWlTemplate.add(tf_wlTemplateName);
        btn_createWlTemplate.setText("Create ");
        btn_createWlTemplate.addActionListener(g_action);
        btn_createWlTemplate.setPreferredSize(new Dimension(120, 27));
        btn_createWlTemplate.setMinimumSize(new Dimension(120, 27));
        btn_createWlTemplate.setBackground(button_clr);
        btn_createWlTemplate.setFont(button_fnt);
        btn_createWlTemplate.setIcon(Handler.instance().getImage("new3.gif"));
        templateConstrains9.gridy = 2;
        layout_9.setConstraints(btn_createWlTemplate, templateConstrains9);
        bp_createWlTemplate.add(btn_createWlTemplate);
        bp_createWlTemplate.setPreferredSize(new Dimension(140, 160));
        bp_createWlTemplate.setMinimumSize(new Dimension(140, 140));
        templateConstrains1.gridx = 3;
        templateConstrains1.gridy = 1;
        templateLayout1.setConstraints(bp_createWlTemplate, templateConstrains1);
        bp_templatesTop.add(bp_createWlTemplate);
        bp_templatesTop.setPreferredSize(new Dimension(700, 220));
        matTemConstrains.gridy = 0;
        matTemLayout.setConstraints(bp_templatesTop, matTemConstrains);
        bp_matTemplates.add(bp_templatesTop);
        ///////////////// Wavelength in Template
        GridBagLayout layout_15 = new GridBagLayout();
        // Grid of the "Wavelengths In Template" panel: the update button at (0,0), the radio
        // buttons at (1,1), the fixed list spanning rows 1 and 2 in column 0, and the range panel
        // at (1,2).
        GridBagConstraints BagConstrains12 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        bp_wlInTemplate.setLayout(layout_15);
        bp_wlInTemplate.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Wavelengths In Template", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout layout_21 = new GridBagLayout();
        bp_wlButton.setLayout(layout_21);
        bp_wlButton.setBorder(LineBorder.createGrayLineBorder());
        btn_matTemplateUpdate.setText("Update Template");
        btn_matTemplateUpdate.addActionListener(g_action);
        btn_matTemplateUpdate.setPreferredSize(new Dimension(150, 27));
        btn_matTemplateUpdate.setBackground(button_clr);
        btn_matTemplateUpdate.setFont(button_fnt);
        GridBagConstraints BagConstrains17 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 10, 10), 0, 0);
        layout_21.setConstraints(btn_matTemplateUpdate, BagConstrains17);
        bp_wlButton.add(btn_matTemplateUpdate);
        bp_wlButton.setPreferredSize(new Dimension(210, 70));

        BagConstrains12.gridx = 0;
        BagConstrains12.gridy = 0;
        // 17 is WEST. It is restored to CENTER right after the button panel is placed.
        BagConstrains12.anchor = 17;
        layout_15.setConstraints(bp_wlButton, BagConstrains12);
        bp_wlInTemplate.add(bp_wlButton);
        BagConstrains12.anchor = 10;
        GridBagLayout layout_16 = new GridBagLayout();
        bp_wlRb.setLayout(layout_16);
        bp_wlRb.setBorder(LineBorder.createGrayLineBorder());
        // The fixed-wavelength mode is selected at startup, so the group always has one choice
        // made.
        rb_fixedWl.setSelected(true);
        rb_fixedWl.setText("Fixed Wavelengths");
        bg_wlRange.add(rb_fixedWl);
        rb_fixedWl.addActionListener(g_action);
        GridBagConstraints BagConstrains18 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 5, 10, 5), 0, 0);
        layout_16.setConstraints(rb_fixedWl, BagConstrains18);
        bp_wlRb.add(rb_fixedWl);
        rb_wlRange.setText("Wavelength Range");
        rb_wlRange.addActionListener(g_action);
        bg_wlRange.add(rb_wlRange);
        BagConstrains18.gridx = 1;
        BagConstrains18.insets = new Insets(10, 5, 10, 5);
        layout_16.setConstraints(rb_wlRange, BagConstrains18);
        bp_wlRb.add(rb_wlRange);
        bp_wlRb.setPreferredSize(new Dimension(300, 70));
        BagConstrains12.gridx = 1;
        BagConstrains12.gridy = 1;
        // Extra top inset for the radio panel only. It is reset to 5 on all sides right after, so
        // later panels are not pushed down.
        BagConstrains12.insets = new Insets(15, 5, 5, 5);
        layout_15.setConstraints(bp_wlRb, BagConstrains12);
        bp_wlInTemplate.add(bp_wlRb);
        BagConstrains12.insets = new Insets(5, 5, 5, 5);
        GridBagLayout layout_17 = new GridBagLayout();
        bp_wlFixed.setLayout(layout_17);
        bp_wlFixed.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Fixed Wavelengths", 0, 0, new Font("Dialog", 0, 11), Color.black));
        JPanel panel_18 = new JPanel();
        panel_18.setPreferredSize(new Dimension(140, 100));
        GridBagLayout layout_19 = new GridBagLayout();
        panel_18.setLayout(layout_19);
        // Two separate constraint objects: one for the controls inside panel_18 and one for
        // placing the two sub-panels in bp_wlFixed.
        GridBagConstraints BagConstrains19 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        GridBagConstraints BagConstrains20 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        lbl_wlAdd.setText("New Wavelength");
        lbl_wlAdd.setForeground(Color.black);
        lbl_wlAdd.setHorizontalAlignment(0);
        lbl_wlAdd.setPreferredSize(new Dimension(120, 17));
        BagConstrains19.gridx = 0;
        BagConstrains19.gridy = 0;
        BagConstrains19.gridwidth = 2;
        layout_19.setConstraints(lbl_wlAdd, BagConstrains19);
        panel_18.add(lbl_wlAdd);
        tf_wlAdd.setPreferredSize(new Dimension(120, 21));
        tf_wlAdd.setMinimumSize(new Dimension(120, 21));
        // Typed text is watched two ways: input-method events for composed text and caret updates
        // for ordinary edits. Both are needed to see every change.
        tf_wlAdd.addInputMethodListener(new InputMethodListener() {

            public final void inputMethodTextChanged(InputMethodEvent inputmethodevent) {

                PropertiesDialog.this.handleWlAddInput(inputmethodevent);
            }

            public final void caretPositionChanged(InputMethodEvent inputmethodevent) {

            }
        });
        tf_wlAdd.addCaretListener(new CaretListener() {

            public final void caretUpdate(CaretEvent caretevent) {

                PropertiesDialog.this.handleWlAddCaret(caretevent);
            }
        });
        BagConstrains19.gridx = 0;
        BagConstrains19.gridy = 1;
        BagConstrains19.gridwidth = 2;
        layout_19.setConstraints(tf_wlAdd, BagConstrains19);
        panel_18.add(tf_wlAdd);
        lbl_wlAdd_unit.setText("nm");
        lbl_wlAdd_unit.setForeground(Color.black);
        lbl_wlAdd_unit.setPreferredSize(new Dimension(21, 21));
        BagConstrains19.gridx = 2;
        BagConstrains19.gridy = 1;
        BagConstrains19.gridwidth = 1;
        layout_19.setConstraints(lbl_wlAdd_unit, BagConstrains19);
        panel_18.add(lbl_wlAdd_unit);
        btn_addWl.addActionListener(g_action);
        btn_addWl.setPreferredSize(new Dimension(30, 27));
        btn_addWl.setMinimumSize(new Dimension(30, 27));
        btn_addWl.setBackground(button_clr);
        btn_addWl.setFont(button_fnt);
        btn_addWl.setIcon(Handler.instance().getImage("2down.gif"));
        BagConstrains19.gridx = 0;
        BagConstrains19.gridy = 2;
        BagConstrains19.gridwidth = 1;
        // The add and remove arrows share row 2. Anchor EAST and WEST with the uneven insets pulls
        // them toward each other in the middle.
        BagConstrains19.anchor = 13;
        BagConstrains19.insets = new Insets(5, 30, 5, 5);
        layout_19.setConstraints(btn_addWl, BagConstrains19);
        panel_18.add(btn_addWl);
        btn_removeWl.addActionListener(g_action);
        btn_removeWl.setPreferredSize(new Dimension(30, 27));
        btn_removeWl.setMinimumSize(new Dimension(30, 27));
        btn_removeWl.setBackground(button_clr);
        btn_removeWl.setFont(button_fnt);
        btn_removeWl.setIcon(Handler.instance().getImage("2up.gif"));
        BagConstrains19.gridx = 1;
        BagConstrains19.gridy = 2;
        BagConstrains19.gridwidth = 1;
        BagConstrains19.anchor = 17;
        BagConstrains19.insets = new Insets(5, 5, 5, 20);
        layout_19.setConstraints(btn_removeWl, BagConstrains19);
        panel_18.add(btn_removeWl);
        BagConstrains20.insets = new Insets(0, 0, 0, 0);
        layout_17.setConstraints(panel_18, BagConstrains20);
        bp_wlFixed.add(panel_18);
        JPanel panel_20 = new JPanel();
        GridBagLayout layout_20 = new GridBagLayout();
        GridBagConstraints BagConstrains21 = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 0, 5, 5), 0, 0);
        panel_20.setLayout(layout_20);
        panel_20.setPreferredSize(new Dimension(400, 200));
        lbl_wlAvailable.setText("Available Wavelengths");
        lbl_wlAvailable.setForeground(Color.black);
        lbl_wlAvailable.setPreferredSize(new Dimension(130, 17));
        layout_20.setConstraints(lbl_wlAvailable, BagConstrains21);
        panel_20.add(lbl_wlAvailable);
        lst_wlAvailable.setToolTipText("Available Wl");
        lst_wlAvailable.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }

            public final void mousePressed(MouseEvent mouseevent) {
                PropertiesDialog.this.handleAvailableWlPressed(mouseevent);
            }
        });
        JScrollPane wlAvailableScroll = new JScrollPane();
        wlAvailableScroll.setVerticalScrollBarPolicy(20);
        wlAvailableScroll.setHorizontalScrollBarPolicy(30);
        wlAvailableScroll.setPreferredSize(new Dimension(100, 100));
        wlAvailableScroll.setMinimumSize(new Dimension(100, 100));
        wlAvailableScroll.setViewportView(lst_wlAvailable);
        wlAvailableScroll.setViewportBorder(new LineBorder(Color.black));
        BagConstrains21.gridx = 0;
        BagConstrains21.gridy = 1;
        // The available list spans rows 1 and 2, so the Add and Remove buttons stack beside it.
        BagConstrains21.gridheight = 2;
        BagConstrains21.insets = new Insets(5, 5, 5, 5);
        layout_20.setConstraints(wlAvailableScroll, BagConstrains21);
        panel_20.add(wlAvailableScroll);
        btn_addSelectedWl.setLabel("Add");
        btn_addSelectedWl.addActionListener(g_action);
        btn_addSelectedWl.setPreferredSize(new Dimension(100, 27));
        btn_addSelectedWl.setMinimumSize(new Dimension(100, 27));
        btn_addSelectedWl.setBackground(button_clr);
        btn_addSelectedWl.setFont(button_fnt);
        btn_addSelectedWl.setIcon(Handler.instance().getImage("2right.gif"));
        BagConstrains21.gridx = 1;
        BagConstrains21.gridy = 1;
        BagConstrains21.gridheight = 1;
        layout_20.setConstraints(btn_addSelectedWl, BagConstrains21);
        panel_20.add(btn_addSelectedWl);
        btn_removeSelectedWl.setLabel("Remove");
        btn_removeSelectedWl.addActionListener(g_action);
        btn_removeSelectedWl.setPreferredSize(new Dimension(100, 27));
        btn_removeSelectedWl.setMinimumSize(new Dimension(100, 27));
        btn_removeSelectedWl.setBackground(button_clr);
        btn_removeSelectedWl.setFont(button_fnt);
        btn_removeSelectedWl.setIcon(Handler.instance().getImage("2left.gif"));
        BagConstrains21.gridx = 1;
        BagConstrains21.gridy = 2;
        BagConstrains21.gridheight = 1;
        BagConstrains21.insets = new Insets(5, 5, 10, 5);
        layout_20.setConstraints(btn_removeSelectedWl, BagConstrains21);
        panel_20.add(btn_removeSelectedWl);
        lbl_wlSelected.setText("Selected Wavelengths");
        lbl_wlSelected.setForeground(Color.black);
        lbl_wlSelected.setHorizontalAlignment(0);
        lbl_wlSelected.setPreferredSize(new Dimension(130, 17));
        BagConstrains21.gridx = 2;
        BagConstrains21.gridy = 0;
        BagConstrains21.gridheight = 1;
        BagConstrains21.insets = new Insets(5, 5, 5, 5);
        layout_20.setConstraints(lbl_wlSelected, BagConstrains21);
        panel_20.add(lbl_wlSelected);
        lst_wlSelected.setToolTipText("Selected Wl");
        lst_wlSelected.addMouseListener(new MouseAdapter() {

            // Unlike the other lists, this one acts on a completed click, not on press.
            public final void mouseClicked(MouseEvent mouseevent) {

                PropertiesDialog.this.handleSelectedWlClicked(mouseevent);
            }

            public final void mousePressed(MouseEvent mouseevent) {

            }
        });
        JScrollPane wlSelectedScroll = new JScrollPane();
        wlSelectedScroll.setVerticalScrollBarPolicy(20);
        wlSelectedScroll.setHorizontalScrollBarPolicy(30);
        wlSelectedScroll.setPreferredSize(new Dimension(100, 100));
        wlSelectedScroll.setMinimumSize(new Dimension(100, 100));
        wlSelectedScroll.setViewportView(lst_wlSelected);
        wlSelectedScroll.setViewportBorder(new LineBorder(Color.black));
        BagConstrains21.gridx = 2;
        BagConstrains21.gridy = 1;
        BagConstrains21.gridheight = 2;
        layout_20.setConstraints(wlSelectedScroll, BagConstrains21);
        panel_20.add(wlSelectedScroll);
        BagConstrains20.gridx = 0;
        BagConstrains20.gridy = 1;
        BagConstrains20.gridwidth = 3;
        BagConstrains20.gridheight = 2;
        BagConstrains20.insets = new Insets(0, 0, 0, 0);
        layout_17.setConstraints(panel_20, BagConstrains20);
        bp_wlFixed.add(panel_20);
        bp_wlFixed.setPreferredSize(new Dimension(400, 350));
        BagConstrains12.gridx = 0;
        BagConstrains12.gridy = 1;
        BagConstrains12.gridwidth = 1;
        BagConstrains12.gridheight = 2;
        layout_15.setConstraints(bp_wlFixed, BagConstrains12);
        bp_wlInTemplate.add(bp_wlFixed);
        GridBagLayout layout_18 = new GridBagLayout();
        bp_wlRange.setLayout(layout_18);
        // Gray title, unlike the black titles elsewhere. The range controls are laid out, but the
        // Fixed Wavelengths option is the one selected at start.
        bp_wlRange.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Wavelength Range", 0, 0, new Font("Dialog", 0, 11), Color.gray));
        JPanel panel_19 = new JPanel();
        GridBagLayout layout_21x = new GridBagLayout();
        panel_19.setLayout(layout_21x);
        GridBagConstraints BagConstrains21x = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        lbl_wlRange_min.setText("Min. Wavelength");
        lbl_wlRange_min.setForeground(Color.black);
        lbl_wlRange_min.setHorizontalAlignment(0);
        lbl_wlRange_min.setPreferredSize(new Dimension(100, 17));
        layout_21x.setConstraints(lbl_wlRange_min, BagConstrains21x);
        panel_19.add(lbl_wlRange_min);
        tf_wlRange_min.setPreferredSize(new Dimension(80, 21));
        tf_wlRange_min.setMinimumSize(new Dimension(80, 21));
        BagConstrains21x.gridy = 1;
        layout_21x.setConstraints(tf_wlRange_min, BagConstrains21x);
        panel_19.add(tf_wlRange_min);
        lbl_wlRange_max.setText("Max. Wavelength");
        lbl_wlRange_max.setForeground(Color.black);
        lbl_wlRange_max.setHorizontalAlignment(0);
        lbl_wlRange_max.setPreferredSize(new Dimension(100, 17));
        BagConstrains21x.gridy = 0;
        BagConstrains21x.gridx = 2;
        layout_21x.setConstraints(lbl_wlRange_max, BagConstrains21x);
        panel_19.add(lbl_wlRange_max);
        tf_wlRange_max.setPreferredSize(new Dimension(80, 21));
        tf_wlRange_max.setMinimumSize(new Dimension(80, 21));
        BagConstrains21x.gridy = 1;
        BagConstrains21x.gridx = 2;
        layout_21x.setConstraints(tf_wlRange_max, BagConstrains21x);
        panel_19.add(tf_wlRange_max);
        lbl_wlRange_unit.setText("nm");
        lbl_wlRange_unit.setForeground(Color.black);
        lbl_wlRange_unit.setPreferredSize(new Dimension(18, 17));
        BagConstrains21x.gridy = 1;
        BagConstrains21x.gridx = 3;
        layout_21x.setConstraints(lbl_wlRange_unit, BagConstrains21x);
        panel_19.add(lbl_wlRange_unit);
        lbl_wlRange_step.setText("Step");
        lbl_wlRange_step.setForeground(Color.black);
        lbl_wlRange_step.setHorizontalAlignment(0);
        lbl_wlRange_step.setPreferredSize(new Dimension(80, 17));
        BagConstrains21x.gridy = 2;
        BagConstrains21x.gridx = 0;
        layout_21x.setConstraints(lbl_wlRange_step, BagConstrains21x);
        panel_19.add(lbl_wlRange_step);
        tf_wlRange_step.setPreferredSize(new Dimension(80, 21));
        tf_wlRange_step.setMinimumSize(new Dimension(80, 21));
        BagConstrains21x.gridy = 3;
        BagConstrains21x.gridx = 0;
        BagConstrains21x.insets = new Insets(5, 5, 20, 5);
        layout_21x.setConstraints(tf_wlRange_step, BagConstrains21x);
        panel_19.add(tf_wlRange_step);
        lbl_or.setText("or");
        lbl_or.setForeground(Color.black);
        lbl_or.setPreferredSize(new Dimension(20, 17));
        BagConstrains21x.gridy = 3;
        BagConstrains21x.gridx = 1;
        layout_21x.setConstraints(lbl_or, BagConstrains21x);
        panel_19.add(lbl_or);
        // "All Wavelengths" starts checked. It is the alternative to typing min, max and step,
        // with the "or" label between them.
        chb_allWavelengths.setSelected(true);
        chb_allWavelengths.setText("All  Wavelengths");
        chb_allWavelengths.addActionListener(g_action);
        chb_allWavelengths.setPreferredSize(new Dimension(120, 25));
        BagConstrains21x.gridy = 3;
        BagConstrains21x.gridx = 2;
        // This widens the constraint to 2 columns. It is the last use of BagConstrains21x, so
        // nothing else inherits the width.
        BagConstrains21x.gridwidth = 2;
        layout_21x.setConstraints(chb_allWavelengths, BagConstrains21x);
        panel_19.add(chb_allWavelengths);
        panel_19.setPreferredSize(new Dimension(300, 100));
        GridBagConstraints BagConstrains22x = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        layout_18.setConstraints(panel_19, BagConstrains22x);
        bp_wlRange.add(panel_19);
        bp_wlRange.setPreferredSize(new Dimension(300, 250));
        BagConstrains12.gridx = 1;
        BagConstrains12.gridy = 2;
        BagConstrains12.gridwidth = 1;
        BagConstrains12.gridheight = 1;
        layout_15.setConstraints(bp_wlRange, BagConstrains12);
        bp_wlInTemplate.add(bp_wlRange);
        bp_wlInTemplate.setPreferredSize(new Dimension(700, 350));
        matTemConstrains.gridy = 1;
        matTemLayout.setConstraints(bp_wlInTemplate, matTemConstrains);
        bp_matTemplates.add(bp_wlInTemplate);
        tp_main.addTab("Material Template", bp_matTemplates);
        /////////////////////////// Sources Tab
        GridBagLayout sourceLayout = new GridBagLayout();
        bp_source.setLayout(sourceLayout);
        bp_source.setBorder(new LineBorder(Color.black));

        //source's button
        GridBagLayout sourceBtLayout = new GridBagLayout();
        bp_sourceBtn.setLayout(sourceBtLayout);
        bp_sourceBtn.setBorder(LineBorder.createGrayLineBorder());

        btn_sourceSave.setText("Save");
        btn_sourceSave.addActionListener(g_action);
        btn_sourceSave.setBackground(button_clr);
        btn_sourceSave.setFont(button_fnt);
        btn_sourceSave.setIcon(Handler.instance().getImage("cache.gif"));
        btn_sourceSave.setPreferredSize(new Dimension(120, 27));
        btn_sourceSave.setMinimumSize(new Dimension(120, 27));
        GridBagConstraints sourceBtConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 20, 5, 20), 0, 0);
        sourceBtLayout.setConstraints(btn_sourceSave, sourceBtConstrains);
        bp_sourceBtn.add(btn_sourceSave);

        btn_sourceHelp.setText("Help");
        btn_sourceHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_sourceHelp.setBackground(button_clr);
        btn_sourceHelp.setFont(button_fnt);
        btn_sourceHelp.setPreferredSize(new Dimension(120, 27));
        btn_sourceHelp.setMinimumSize(new Dimension(120, 27));
        sourceBtConstrains.gridy = 1;
        sourceBtConstrains.insets = new Insets(5, 20, 10, 20);
        sourceBtLayout.setConstraints(btn_sourceHelp, sourceBtConstrains);
        bp_sourceBtn.add(btn_sourceHelp);
        bp_sourceBtn.setPreferredSize(new Dimension(170, 110));
        GridBagConstraints sourceConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        sourceLayout.setConstraints(bp_sourceBtn, sourceConstrains);
        bp_source.add(bp_sourceBtn);
        /////////////////Preload Filmstack
        GridBagLayout porloadLayout = new GridBagLayout();
        bp_preload.setLayout(porloadLayout);
        bp_preload.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Preloaded Filmstack", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout preloadRbLayout = new GridBagLayout();
        bp_preloadRb.setLayout(preloadRbLayout);
        bp_preloadRb.setPreferredSize(new Dimension(140, 70));
        bp_preloadRb.setBorder(LineBorder.createGrayLineBorder());
        // Default choice: Substrate for the preload, Repository for materials and filmstacks, File
        // Directory for measurements. Each group starts with one button selected.
        rb_substrate.setSelected(true);
        rb_substrate.setText("Substrate");
        GridBagConstraints preloadRbConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        preloadRbLayout.setConstraints(rb_substrate, preloadRbConstrains);
        bg_preload.add(rb_substrate);
        bp_preloadRb.add(rb_substrate);
        rb_filmstack.setText("Filmstack");
        preloadRbConstrains.gridy = 1;
        preloadRbConstrains.insets = new Insets(5, 10, 10, 10);
        preloadRbLayout.setConstraints(rb_filmstack, preloadRbConstrains);
        bg_preload.add(rb_filmstack);
        bp_preloadRb.add(rb_filmstack);
        GridBagConstraints preloadConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        // The radio panel spans two rows so the label-and-field column and the button column line
        // up beside it.
        preloadConstrains.gridheight = 2;
        porloadLayout.setConstraints(bp_preloadRb, preloadConstrains);
        bp_preload.add(bp_preloadRb);
        lbl_preload.setText("Filmstack");
        lbl_preload.setForeground(Color.black);
        lbl_preload.setHorizontalAlignment(0);
        lbl_preload.setPreferredSize(new Dimension(100, 17));
        // Each later component resets gridheight to 1. It would otherwise inherit the 2-row span
        // used for the radio panel.
        preloadConstrains.gridheight = 1;
        preloadConstrains.gridy = 0;
        preloadConstrains.gridx = 1;
        porloadLayout.setConstraints(lbl_preload, preloadConstrains);
        bp_preload.add(lbl_preload);
        tf_preload.setPreferredSize(new Dimension(130, 21));
        tf_preload.setMinimumSize(new Dimension(130, 21));
        preloadConstrains.gridheight = 1;
        preloadConstrains.gridy = 1;
        preloadConstrains.gridx = 1;
        porloadLayout.setConstraints(tf_preload, preloadConstrains);
        bp_preload.add(tf_preload);
        btn_preload.setText("Browse");
        btn_preload.addActionListener(g_action);
        btn_preload.setBackground(button_clr);
        btn_preload.setFont(button_fnt);
        btn_preload.setIcon(Handler.instance().getImage("Browse_.gif"));
        btn_preload.setPreferredSize(new Dimension(110, 20));
        btn_preload.setMinimumSize(new Dimension(110, 20));
        preloadConstrains.gridheight = 1;
        preloadConstrains.gridy = 0;
        preloadConstrains.gridx = 2;
        porloadLayout.setConstraints(btn_preload, preloadConstrains);
        bp_preload.add(btn_preload);
        btn_preloadDef.setText("Set Default");
        btn_preloadDef.addActionListener(g_action);
        btn_preloadDef.setPreferredSize(new Dimension(110, 20));
        btn_preloadDef.setMinimumSize(new Dimension(110, 20));
        btn_preloadDef.setBackground(button_clr);
        btn_preloadDef.setFont(button_fnt);
        preloadConstrains.gridheight = 1;
        preloadConstrains.gridy = 1;
        preloadConstrains.gridx = 2;
        porloadLayout.setConstraints(btn_preloadDef, preloadConstrains);
        bp_preload.add(btn_preloadDef);
        bp_preload.setPreferredSize(new Dimension(540, 120));
        sourceConstrains.gridx = 1;
        sourceConstrains.gridy = 0;
        // The source panels span columns 1 to 3, one per row from 0 to 3. That leaves column 0 for
        // the button panel and the database panel.
        sourceConstrains.gridwidth = 3;
        sourceLayout.setConstraints(bp_preload, sourceConstrains);
        bp_source.add(bp_preload);
        ///////////////// Materials Source
        GridBagLayout matSourceLt = new GridBagLayout();
        bp_matSource.setLayout(matSourceLt);
        bp_matSource.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Materials Source", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout matDBLt = new GridBagLayout();
        bp_matDB.setLayout(matDBLt);
        bp_matDB.setBorder(LineBorder.createGrayLineBorder());
        rb_matRepository.setSelected(true);
        rb_matRepository.setText("Repository");
        bg_matSource.add(rb_matRepository);
        GridBagConstraints matDBConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        matDBLt.setConstraints(rb_matRepository, matDBConstrains);
        bp_matDB.add(rb_matRepository);

        rb_matDB.setText("Database");
        matDBConstrains.gridy = 1;
        matDBConstrains.insets = new Insets(5, 10, 10, 10);
        matDBLt.setConstraints(rb_matDB, matDBConstrains);
        bg_matSource.add(rb_matDB);
        bp_matDB.add(rb_matDB);

        bp_matDB.setPreferredSize(new Dimension(140, 80));
        GridBagConstraints matSourceConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        matSourceConstrains.gridheight = 2;
        matSourceLt.setConstraints(bp_matDB, matSourceConstrains);
        bp_matSource.add(bp_matDB);

        lbl_matSource.setText("Source");
        lbl_matSource.setForeground(Color.black);
        lbl_matSource.setHorizontalAlignment(0);
        lbl_matSource.setPreferredSize(new Dimension(130, 17));
        matSourceConstrains.gridheight = 1;
        matSourceConstrains.gridy = 0;
        matSourceConstrains.gridx = 1;
        matSourceLt.setConstraints(lbl_matSource, matSourceConstrains);
        bp_matSource.add(lbl_matSource);

        tf_matSource.setPreferredSize(new Dimension(130, 21));
        tf_matSource.setMinimumSize(new Dimension(130, 21));
        matSourceConstrains.gridheight = 1;
        matSourceConstrains.gridy = 1;
        matSourceConstrains.gridx = 1;
        matSourceLt.setConstraints(tf_matSource, matSourceConstrains);
        bp_matSource.add(tf_matSource);

        btn_matSource.setText("Browse");
        btn_matSource.addActionListener(g_action);
        btn_matSource.setBackground(button_clr);
        btn_matSource.setFont(button_fnt);
        btn_matSource.setIcon(Handler.instance().getImage("Browse_.gif"));
        btn_matSource.setPreferredSize(new Dimension(110, 20));
        btn_matSource.setMinimumSize(new Dimension(110, 20));
        matSourceConstrains.gridheight = 1;
        matSourceConstrains.gridy = 0;
        matSourceConstrains.gridx = 2;
        matSourceLt.setConstraints(btn_matSource, matSourceConstrains);
        bp_matSource.add(btn_matSource);

        btn_matDef.setText("Set Default");
        btn_matDef.addActionListener(g_action);
        btn_matDef.setPreferredSize(new Dimension(110, 20));
        btn_matDef.setMinimumSize(new Dimension(110, 20));
        btn_matDef.setBackground(button_clr);
        btn_matDef.setFont(button_fnt);
        matSourceConstrains.gridheight = 1;
        matSourceConstrains.gridy = 1;
        matSourceConstrains.gridx = 2;
        matSourceLt.setConstraints(btn_matDef, matSourceConstrains);
        bp_matSource.add(btn_matDef);
        bp_matSource.setPreferredSize(new Dimension(540, 130));
        sourceConstrains.gridx = 1;
        sourceConstrains.gridy = 1;
        sourceConstrains.gridwidth = 3;
        sourceLayout.setConstraints(bp_matSource, sourceConstrains);
        bp_source.add(bp_matSource);
        ////////////////// Filmstack Source
        GridBagLayout flmSourceLt = new GridBagLayout();
        bp_flmSource.setLayout(flmSourceLt);
        bp_flmSource.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Filmstack Source", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout flmDBLt = new GridBagLayout();
        bp_flmDB.setLayout(flmDBLt);
        bp_flmDB.setBorder(LineBorder.createGrayLineBorder());
        rb_flmRepository.setText("Repository");
        rb_flmRepository.setSelected(true);
        bg_flmSource.add(rb_flmRepository);
        GridBagConstraints flmDBConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        flmDBLt.setConstraints(rb_flmRepository, flmDBConstrains);
        bp_flmDB.add(rb_flmRepository);
        rb_flmDB.setText("Database");
        bg_flmSource.add(rb_flmDB);
        flmDBConstrains.gridy = 1;
        flmDBConstrains.insets = new Insets(5, 10, 10, 10);
        flmDBLt.setConstraints(rb_flmDB, flmDBConstrains);
        bp_flmDB.add(rb_flmDB);

        bp_flmDB.setPreferredSize(new Dimension(140, 80));
        GridBagConstraints flmSourceConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        flmSourceConstrains.gridheight = 2;
        flmSourceLt.setConstraints(bp_flmDB, flmSourceConstrains);
        bp_flmSource.add(bp_flmDB);

        lbl_flmSource.setText("Source");
        lbl_flmSource.setForeground(Color.black);
        lbl_flmSource.setHorizontalAlignment(0);
        lbl_flmSource.setPreferredSize(new Dimension(130, 17));
        flmSourceConstrains.gridheight = 1;
        flmSourceConstrains.gridy = 0;
        flmSourceConstrains.gridx = 1;
        flmSourceLt.setConstraints(lbl_flmSource, flmSourceConstrains);
        bp_flmSource.add(lbl_flmSource);

        tf_flmSource.setPreferredSize(new Dimension(130, 21));
        tf_flmSource.setMinimumSize(new Dimension(130, 21));
        flmSourceConstrains.gridheight = 1;
        flmSourceConstrains.gridy = 1;
        flmSourceConstrains.gridx = 1;
        flmSourceLt.setConstraints(tf_flmSource, flmSourceConstrains);
        bp_flmSource.add(tf_flmSource);

        btn_flmSource.setText("Browse");
        btn_flmSource.addActionListener(g_action);
        btn_flmSource.setBackground(button_clr);
        btn_flmSource.setFont(button_fnt);
        btn_flmSource.setIcon(Handler.instance().getImage("Browse_.gif"));
        btn_flmSource.setPreferredSize(new Dimension(110, 20));
        btn_flmSource.setMinimumSize(new Dimension(110, 20));
        flmSourceConstrains.gridheight = 1;
        flmSourceConstrains.gridy = 0;
        flmSourceConstrains.gridx = 2;
        flmSourceLt.setConstraints(btn_flmSource, flmSourceConstrains);
        bp_flmSource.add(btn_flmSource);

        btn_flmDefault.setText("Set Default");
        btn_flmDefault.addActionListener(g_action);
        btn_flmDefault.setBackground(button_clr);
        btn_flmDefault.setFont(button_fnt);

        btn_flmDefault.setPreferredSize(new Dimension(110, 20));
        btn_flmDefault.setMinimumSize(new Dimension(110, 20));
        btn_flmDefault.setMaximumSize(new Dimension(110, 20));
        flmSourceConstrains.gridheight = 1;
        flmSourceConstrains.gridy = 1;
        flmSourceConstrains.gridx = 2;
        flmSourceLt.setConstraints(btn_flmDefault, flmSourceConstrains);
        bp_flmSource.add(btn_flmDefault);
        bp_flmSource.setPreferredSize(new Dimension(540, 130));
        sourceConstrains.gridx = 1;
        sourceConstrains.gridy = 2;
        sourceConstrains.gridwidth = 3;
        sourceLayout.setConstraints(bp_flmSource, sourceConstrains);
        bp_source.add(bp_flmSource);
        /////////////////////  Measurements Source
        GridBagLayout mesSourceLt = new GridBagLayout();
        bp_mesSource.setLayout(mesSourceLt);
        bp_mesSource.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Measurements Source", 0, 0, new Font("Dialog", 0, 11), Color.black));

        GridBagLayout mesDBLt = new GridBagLayout();
        bp_mesDB.setLayout(mesDBLt);
        bp_mesDB.setBorder(LineBorder.createGrayLineBorder());
        rb_mesDir.setText("File Directory");
        rb_mesDir.setSelected(true);
        bg_mesSource.add(rb_mesDir);
        GridBagConstraints mesDBConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        mesDBLt.setConstraints(rb_mesDir, mesDBConstrains);
        bp_mesDB.add(rb_mesDir);
        rb_mesDB.setText("Database");
        bg_mesSource.add(rb_mesDB);
        mesDBConstrains.gridy = 1;
        mesDBConstrains.insets = new Insets(5, 10, 10, 10);
        mesDBLt.setConstraints(rb_mesDB, mesDBConstrains);
        bp_mesDB.add(rb_mesDB);

        bp_mesDB.setPreferredSize(new Dimension(140, 80));
        GridBagConstraints mesSourceConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        mesSourceConstrains.gridheight = 2;
        mesSourceLt.setConstraints(bp_mesDB, mesSourceConstrains);
        bp_mesSource.add(bp_mesDB);

        lbl_mesSource.setText("Source");
        lbl_mesSource.setForeground(Color.black);
        lbl_mesSource.setHorizontalAlignment(0);
        mesSourceConstrains.gridheight = 1;
        mesSourceConstrains.gridy = 0;
        mesSourceConstrains.gridx = 1;
        mesSourceLt.setConstraints(lbl_mesSource, mesSourceConstrains);
        bp_mesSource.add(lbl_mesSource);

        tf_mesSource.setPreferredSize(new Dimension(130, 21));
        tf_mesSource.setMinimumSize(new Dimension(130, 21));
        mesSourceConstrains.gridheight = 1;
        mesSourceConstrains.gridy = 1;
        mesSourceConstrains.gridx = 1;
        mesSourceLt.setConstraints(tf_mesSource, mesSourceConstrains);
        bp_mesSource.add(tf_mesSource);

        btn_mesSource.setText("Browse");
        btn_mesSource.addActionListener(g_action);
        btn_mesSource.setBackground(button_clr);
        btn_mesSource.setFont(button_fnt);

        btn_mesSource.setIcon(Handler.instance().getImage("Browse_.gif"));
        btn_mesSource.setPreferredSize(new Dimension(110, 20));
        btn_mesSource.setMinimumSize(new Dimension(110, 20));
        mesSourceConstrains.gridheight = 1;
        mesSourceConstrains.gridy = 0;
        mesSourceConstrains.gridx = 2;
        mesSourceLt.setConstraints(btn_mesSource, mesSourceConstrains);
        bp_mesSource.add(btn_mesSource);

        btn_mesDef.setText("Set Default");
        btn_mesDef.addActionListener(g_action);
        btn_mesDef.setBackground(button_clr);
        btn_mesDef.setFont(button_fnt);
        btn_mesDef.setPreferredSize(new Dimension(110, 20));
        btn_mesDef.setMinimumSize(new Dimension(110, 20));
        mesSourceConstrains.gridheight = 1;
        mesSourceConstrains.gridy = 1;
        mesSourceConstrains.gridx = 2;
        mesSourceLt.setConstraints(btn_mesDef, mesSourceConstrains);
        bp_mesSource.add(btn_mesDef);
        bp_mesSource.setPreferredSize(new Dimension(540, 130));
        sourceConstrains.gridx = 1;
        sourceConstrains.gridy = 3;
        sourceConstrains.gridwidth = 3;
        sourceLayout.setConstraints(bp_mesSource, sourceConstrains);
        bp_source.add(bp_mesSource);
        ////////////  Database Source
        GridBagLayout databaseLayout = new GridBagLayout();
        bp_Database.setLayout(databaseLayout);
        bp_Database.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Database", 0, 0, new Font("Dialog", 0, 11), Color.black));

        lbl_driver.setText("JDBC Driver");
        lbl_driver.setForeground(Color.black);
        lbl_driver.setHorizontalAlignment(0);
        lbl_driver.setPreferredSize(new Dimension(130, 21));
        GridBagConstraints databaseConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 0, 10), 0, 0);
        databaseLayout.setConstraints(lbl_driver, databaseConstrains);
        bp_Database.add(lbl_driver);
        tf_driver.setPreferredSize(new Dimension(130, 21));
        tf_driver.setMinimumSize(new Dimension(130, 21));
        databaseConstrains.gridy = 1;
        databaseConstrains.insets = new Insets(5, 10, 2, 10);
        databaseLayout.setConstraints(tf_driver, databaseConstrains);
        bp_Database.add(tf_driver);

        lbl_dbUrl.setText("URL");
        lbl_dbUrl.setForeground(Color.black);
        lbl_dbUrl.setHorizontalAlignment(0);
        lbl_dbUrl.setPreferredSize(new Dimension(130, 21));
        databaseConstrains.gridy = 2;
        databaseConstrains.insets = new Insets(5, 10, 0, 10);
        databaseLayout.setConstraints(lbl_dbUrl, databaseConstrains);
        bp_Database.add(lbl_dbUrl);
        tf_dbUrl.setPreferredSize(new Dimension(130, 21));
        tf_dbUrl.setMinimumSize(new Dimension(130, 21));
        databaseConstrains.gridy = 3;
        databaseConstrains.insets = new Insets(5, 10, 5, 10);
        databaseLayout.setConstraints(tf_dbUrl, databaseConstrains);
        bp_Database.add(tf_dbUrl);

        lbl_name.setText("Name");
        lbl_name.setForeground(Color.black);
        lbl_name.setHorizontalAlignment(0);
        lbl_name.setPreferredSize(new Dimension(130, 21));
        databaseConstrains.gridy = 4;
        databaseConstrains.insets = new Insets(5, 10, 0, 10);
        databaseLayout.setConstraints(lbl_name, databaseConstrains);
        bp_Database.add(lbl_name);
        tf_dbName.setPreferredSize(new Dimension(130, 21));
        tf_dbName.setMinimumSize(new Dimension(130, 21));
        databaseConstrains.gridy = 5;
        databaseConstrains.insets = new Insets(5, 10, 5, 10);
        databaseLayout.setConstraints(tf_dbName, databaseConstrains);
        bp_Database.add(tf_dbName);

        lbl_dbPass.setText("Password");
        lbl_dbPass.setForeground(Color.black);
        lbl_dbPass.setHorizontalAlignment(0);
        lbl_dbPass.setPreferredSize(new Dimension(130, 21));
        databaseConstrains.gridy = 6;
        databaseConstrains.insets = new Insets(5, 10, 0, 10);
        databaseLayout.setConstraints(lbl_dbPass, databaseConstrains);
        bp_Database.add(lbl_dbPass);
        tf_dbPass.setPreferredSize(new Dimension(130, 21));
        tf_dbPass.setMinimumSize(new Dimension(130, 21));
        databaseConstrains.gridy = 7;
        databaseConstrains.insets = new Insets(5, 10, 10, 10);
        databaseLayout.setConstraints(tf_dbPass, databaseConstrains);
        bp_Database.add(tf_dbPass);

        bp_Database.setPreferredSize(new Dimension(170, 250));
        sourceConstrains.gridx = 0;
        sourceConstrains.gridy = 1;
        sourceConstrains.gridwidth = 1;
        // The database panel sits under the buttons in column 0 and spans rows 1 and 2, next to
        // the materials and filmstack panels.
        sourceConstrains.gridheight = 2;
        sourceLayout.setConstraints(bp_Database, sourceConstrains);
        bp_source.add(bp_Database);

        tp_main.addTab("Sources", bp_source);

        // Directories Tab
        DirPropertiesPanel mp_dir = new DirPropertiesPanel();
        tp_main.addTab("Directories", mp_dir);
        // Precision Tab
        Properties_Precision_Panel mp_precision = new Properties_Precision_Panel();
        tp_main.addTab("Precision", mp_precision);
        DefaultPropertiesPanel mp_default = new DefaultPropertiesPanel(m_control);
        tp_main.addTab("Defaults", mp_default);
        GridBagLayout simulaLayout = new GridBagLayout();
        bp_simulation.setLayout(simulaLayout);
        bp_simulation.setBorder(new LineBorder(Color.black));
        //Simulation Button
        GridBagLayout simulBtLayout = new GridBagLayout();
        bp_simulBtn.setLayout(simulBtLayout);
        bp_simulBtn.setBorder(LineBorder.createGrayLineBorder());
        btn_simulSave.setText("Save");
        btn_simulSave.addActionListener(g_action);
        btn_simulSave.setBackground(button_clr);
        btn_simulSave.setFont(button_fnt);
        btn_simulSave.setIcon(Handler.instance().getImage("cache.gif"));
        btn_simulSave.setPreferredSize(new Dimension(120, 27));
        btn_simulSave.setMinimumSize(new Dimension(120, 27));
        GridBagConstraints simulBtConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 20, 5, 20), 0, 0);
        simulBtLayout.setConstraints(btn_simulSave, simulBtConstrains);
        bp_simulBtn.add(btn_simulSave);

        btn_Cancel.setText("Cancel");
        btn_Cancel.addActionListener(g_action);
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_Cancel.setPreferredSize(new Dimension(120, 27));
        btn_Cancel.setMinimumSize(new Dimension(120, 27));
        simulBtConstrains.gridy = 1;
        simulBtConstrains.insets = new Insets(5, 20, 5, 20);
        simulBtLayout.setConstraints(btn_Cancel, simulBtConstrains);
        bp_simulBtn.add(btn_Cancel);

        btn_simulHelp.setText("Help");
        btn_simulHelp.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_simulHelp.setBackground(button_clr);
        btn_simulHelp.setFont(button_fnt);
        btn_simulHelp.setPreferredSize(new Dimension(120, 27));
        btn_simulHelp.setMinimumSize(new Dimension(120, 27));
        simulBtConstrains.gridy = 2;
        simulBtConstrains.insets = new Insets(5, 20, 10, 20);
        simulBtLayout.setConstraints(btn_simulHelp, simulBtConstrains);
        bp_simulBtn.add(btn_simulHelp);
        bp_simulBtn.setPreferredSize(new Dimension(170, 130));
        GridBagConstraints simulConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        simulaLayout.setConstraints(bp_simulBtn, simulConstrains);
        bp_simulation.add(bp_simulBtn);

        GridBagLayout simFixParamLayout = new GridBagLayout();
        GridBagConstraints simFixParamConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        bp_simFixedParam.setLayout(simFixParamLayout);
        bp_simFixedParam.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Fixed Parameters", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_simFixedWl.setText("Fixed Parameter");
        lbl_simFixedWl.setForeground(Color.black);
        lbl_simFixedWl.setHorizontalAlignment(0);
        lbl_simFixedWl.setPreferredSize(new Dimension(140, 17));
        simFixParamLayout.setConstraints(lbl_simFixedWl, simFixParamConstrains);
        bp_simFixedParam.add(lbl_simFixedWl);
        cb_simFixedParam.setPreferredSize(new Dimension(160, 20));
        // The order of these entries matters: code reading the selected index depends on Fixed
        // Wavelength, Fixed AOI and None staying in this order.
        DefaultComboBoxModel cb_simFixedParamModel = new DefaultComboBoxModel(new String[]{"Fixed Wavelength (nm)", "Fixed AOI(deg)", "None"});
        cb_simFixedParam.setModel(cb_simFixedParamModel);
        cb_simFixedParam.addActionListener(g_action);
        simFixParamConstrains.gridy = 1;
        simFixParamConstrains.insets = new Insets(5, 10, 5, 10);
        simFixParamLayout.setConstraints(cb_simFixedParam, simFixParamConstrains);
        bp_simFixedParam.add(cb_simFixedParam);

        lbl_simFixedAoi.setText("Value");
        lbl_simFixedAoi.setForeground(Color.black);
        lbl_simFixedAoi.setPreferredSize(new Dimension(150, 17));
        simFixParamConstrains.gridx = 1;
        simFixParamConstrains.gridy = 0;
        simFixParamConstrains.insets = new Insets(10, 80, 5, 10);
        simFixParamLayout.setConstraints(lbl_simFixedAoi, simFixParamConstrains);
        bp_simFixedParam.add(lbl_simFixedAoi);
        tf_simFixedAoiWl.setPreferredSize(new Dimension(110, 21));
        tf_simFixedAoiWl.setMinimumSize(new Dimension(110, 21));
        simFixParamConstrains.gridy = 1;
        simFixParamConstrains.gridx = 1;
        simFixParamConstrains.insets = new Insets(5, 10, 10, 10);
        simFixParamLayout.setConstraints(tf_simFixedAoiWl, simFixParamConstrains);
        bp_simFixedParam.add(tf_simFixedAoiWl);
        bp_simFixedParam.setPreferredSize(new Dimension(460, 130));
        simulConstrains.gridx = 1;
        simulConstrains.gridwidth = 3;
        simulaLayout.setConstraints(bp_simFixedParam, simulConstrains);
        bp_simulation.add(bp_simFixedParam);

        GridBagLayout simParamLt = new GridBagLayout();
        GridBagConstraints simParamConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 10, 5, 10), 0, 0);
        bp_simParam.setLayout(simParamLt);
        bp_simParam.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Calculated Parameters", 0, 0, new Font("Dialog", 0, 11), Color.black));
        bp_simParam.setPreferredSize(new Dimension(460, 120));
        JScrollPane simParamAllLSP = new JScrollPane();
        simParamAllLSP.setVerticalScrollBarPolicy(20);
        simParamAllLSP.setHorizontalScrollBarPolicy(30);
        simParamAllLSP.setPreferredSize(new Dimension(130, 100));
        simParamAllLSP.setMinimumSize(new Dimension(130, 90));
        simParamAllLSP.setViewportView(lst_simParamAllList);
        simParamAllLSP.setViewportBorder(new LineBorder(Color.black));
        lst_simParamAllList.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }

            public final void mousePressed(MouseEvent mouseevent) {

                PropertiesDialog.this.handleSimParamAllPressed(mouseevent);
            }
        });
        simParamConstrains.gridy = 0;
        simParamConstrains.gridheight = 1;
        simParamLt.setConstraints(simParamAllLSP, simParamConstrains);
        bp_simParam.add(simParamAllLSP);

        JPanel simParamBtnPn = new JPanel();
        simParamBtnPn.setPreferredSize(new Dimension(130, 100));
        simParamBtnPn.setMinimumSize(new Dimension(130, 90));
        GridBagLayout simParamBtnLt = new GridBagLayout();
        GridBagConstraints simParamBtnConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(20, 5, 0, 5), 0, 0);

        btn_simParamAdd.setText("Add");
        btn_simParamAdd.addActionListener(g_action);
        btn_simParamAdd.setBackground(button_clr);
        btn_simParamAdd.setFont(button_fnt);
        btn_simParamAdd.setPreferredSize(new Dimension(120, 27));
        btn_simParamAdd.setMinimumSize(new Dimension(120, 27));
        btn_simParamAdd.setIcon(Handler.instance().getImage("2right.gif"));
        // 10 is SwingConstants.LEADING. It is set here on the Remove button, before that button is
        // otherwise configured.
        btn_simParamRemove.setHorizontalTextPosition(10);
        simParamBtnConstrains.gridy = 1;
        simParamBtnLt.setConstraints(btn_simParamAdd, simParamBtnConstrains);
        simParamBtnPn.add(btn_simParamAdd);

        // Empty spacer panel between Add and Remove. It keeps a small fixed gap between the two
        // buttons.
        JPanel simParamBtnWrapPn = new JPanel();
        simParamBtnWrapPn.setPreferredSize(new Dimension(120, 8));
        simParamBtnWrapPn.setMinimumSize(new Dimension(120, 5));
        simParamBtnConstrains.gridy = 2;
        simParamBtnLt.setConstraints(simParamBtnWrapPn, simParamBtnConstrains);
        simParamBtnPn.add(simParamBtnWrapPn);

        btn_simParamRemove.setText("Remove");//delete
        btn_simParamRemove.addActionListener(g_action);
        btn_simParamRemove.setBackground(button_clr);
        btn_simParamRemove.setFont(button_fnt);

        btn_simParamRemove.setPreferredSize(new Dimension(120, 27));
        btn_simParamRemove.setMinimumSize(new Dimension(120, 27));
        btn_simParamRemove.setIcon(Handler.instance().getImage("2left.gif"));
        simParamBtnConstrains.gridy = 3;
        simParamBtnConstrains.insets = new Insets(0, 5, 10, 5);//top,left,bot,right
        simParamBtnLt.setConstraints(btn_simParamRemove, simParamBtnConstrains);
        simParamBtnPn.add(btn_simParamRemove);

        simParamConstrains.gridy = 0;
        simParamConstrains.gridx = 1;
        simParamLt.setConstraints(simParamBtnPn, simParamConstrains);
        bp_simParam.add(simParamBtnPn);

        JScrollPane simParamSelLSP = new JScrollPane();
        simParamSelLSP.setVerticalScrollBarPolicy(20);
        simParamSelLSP.setHorizontalScrollBarPolicy(30);
        simParamSelLSP.setPreferredSize(new Dimension(130, 100));
        simParamSelLSP.setMinimumSize(new Dimension(130, 90));
        simParamSelLSP.setViewportView(lst_simParamSelList);
        simParamSelLSP.setViewportBorder(new LineBorder(Color.black));
        lst_simParamSelList.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }

            public final void mousePressed(MouseEvent mouseevent) {

                PropertiesDialog.this.handleSimParamSelPressed(mouseevent);
            }
        });
        simParamConstrains.gridy = 0;
        simParamConstrains.gridx = 2;
        simParamLt.setConstraints(simParamSelLSP, simParamConstrains);
        bp_simParam.add(simParamSelLSP);

        simulConstrains.gridx = 1;
        simulConstrains.gridy = 1;
        simulConstrains.gridwidth = 3;
        simulaLayout.setConstraints(bp_simParam, simulConstrains);
        bp_simulation.add(bp_simParam);

        //AOI RANGE
        GridBagLayout simAoiRangeLayout = new GridBagLayout();
        GridBagConstraints simAoiRangeConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        bp_simAoiRange.setLayout(simAoiRangeLayout);
        bp_simAoiRange.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Angle Range (Deg)", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_simAoiMin.setText("Min. AOI");
        lbl_simAoiMin.setForeground(Color.black);
        lbl_simAoiMin.setHorizontalAlignment(0);
        lbl_simAoiMin.setPreferredSize(new Dimension(70, 17));
        simAoiRangeLayout.setConstraints(lbl_simAoiMin, simAoiRangeConstrains);
        bp_simAoiRange.add(lbl_simAoiMin);
        tf_simAoiMin.setPreferredSize(new Dimension(80, 20));
        tf_simAoiMin.setMinimumSize(new Dimension(80, 20));
        simAoiRangeConstrains.gridy = 1;
        simAoiRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simAoiRangeLayout.setConstraints(tf_simAoiMin, simAoiRangeConstrains);
        bp_simAoiRange.add(tf_simAoiMin);

        lbl_simAoiMax.setText("Max. AOI");
        lbl_simAoiMax.setForeground(Color.black);
        lbl_simAoiMax.setHorizontalAlignment(0);
        lbl_simAoiMax.setPreferredSize(new Dimension(60, 20));
        simAoiRangeConstrains.gridx = 1;
        simAoiRangeConstrains.gridy = 0;
        simAoiRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simAoiRangeLayout.setConstraints(lbl_simAoiMax, simAoiRangeConstrains);
        bp_simAoiRange.add(lbl_simAoiMax);
        tf_simAoiMax.setPreferredSize(new Dimension(70, 20));
        tf_simAoiMax.setMinimumSize(new Dimension(70, 20));
        simAoiRangeConstrains.gridy = 1;
        simAoiRangeConstrains.gridx = 1;
        simAoiRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simAoiRangeLayout.setConstraints(tf_simAoiMax, simAoiRangeConstrains);
        bp_simAoiRange.add(tf_simAoiMax);

        lbl_simAoiStep.setText("Step");
        lbl_simAoiStep.setForeground(Color.black);
        lbl_simAoiStep.setHorizontalAlignment(0);
        lbl_simAoiStep.setPreferredSize(new Dimension(60, 17));
        simAoiRangeConstrains.gridx = 2;
        simAoiRangeConstrains.gridy = 0;
        simAoiRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simAoiRangeLayout.setConstraints(lbl_simAoiStep, simAoiRangeConstrains);
        bp_simAoiRange.add(lbl_simAoiStep);
        tf_simAoiStep.setPreferredSize(new Dimension(70, 20));
        tf_simAoiStep.setMinimumSize(new Dimension(70, 20));
        simAoiRangeConstrains.gridy = 1;
        simAoiRangeConstrains.gridx = 2;
        simAoiRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simAoiRangeLayout.setConstraints(tf_simAoiStep, simAoiRangeConstrains);
        bp_simAoiRange.add(tf_simAoiStep);

        lbl_simResAoi.setText("Resolution");
        lbl_simResAoi.setForeground(Color.black);
        lbl_simResAoi.setHorizontalAlignment(0);
        lbl_simResAoi.setPreferredSize(new Dimension(60, 17));
        simAoiRangeConstrains.gridx = 3;
        simAoiRangeConstrains.gridy = 0;
        simAoiRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simAoiRangeLayout.setConstraints(lbl_simResAoi, simAoiRangeConstrains);
        bp_simAoiRange.add(lbl_simResAoi);
        tf_simResAoi.setPreferredSize(new Dimension(70, 20));
        tf_simResAoi.setMinimumSize(new Dimension(70, 20));
        // The resolution fields are disabled, so the user cannot type in them.
        tf_simResAoi.setEnabled(false);
        simAoiRangeConstrains.gridy = 1;
        simAoiRangeConstrains.gridx = 3;
        simAoiRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simAoiRangeLayout.setConstraints(tf_simResAoi, simAoiRangeConstrains);
        bp_simAoiRange.add(tf_simResAoi);

        bp_simAoiRange.setPreferredSize(new Dimension(460, 100));
        simulConstrains.gridx = 1;
        simulConstrains.gridy = 2;
        simulConstrains.gridwidth = 3;
        simulaLayout.setConstraints(bp_simAoiRange, simulConstrains);
        bp_simulation.add(bp_simAoiRange);
        //WL_RANGE
        GridBagLayout simWlRangeLayout = new GridBagLayout();
        GridBagConstraints simWlRangeConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        bp_simWlRange.setLayout(simWlRangeLayout);
        bp_simWlRange.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Wavelength Range (nm)", 0, 0, new Font("Dialog", 0, 11), Color.black));
        lbl_simWlMin.setText("Min. Wl");
        lbl_simWlMin.setForeground(Color.black);
        lbl_simWlMin.setHorizontalAlignment(0);
        lbl_simWlMin.setPreferredSize(new Dimension(70, 17));
        simWlRangeLayout.setConstraints(lbl_simWlMin, simWlRangeConstrains);
        bp_simWlRange.add(lbl_simWlMin);
        tf_simWlMin.setPreferredSize(new Dimension(70, 20));
        tf_simWlMin.setMinimumSize(new Dimension(70, 20));
        simWlRangeConstrains.gridy = 1;
        simWlRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simWlRangeLayout.setConstraints(tf_simWlMin, simWlRangeConstrains);
        bp_simWlRange.add(tf_simWlMin);

        lbl_simWlMax.setText("Max.Wl");
        lbl_simWlMax.setForeground(Color.black);
        lbl_simWlMax.setHorizontalAlignment(0);
        lbl_simWlMax.setPreferredSize(new Dimension(80, 17));
        simWlRangeConstrains.gridx = 1;
        simWlRangeConstrains.gridy = 0;
        simWlRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simWlRangeLayout.setConstraints(lbl_simWlMax, simWlRangeConstrains);
        bp_simWlRange.add(lbl_simWlMax);
        tf_simWlMax.setPreferredSize(new Dimension(70, 20));
        tf_simWlMax.setMinimumSize(new Dimension(70, 20));
        simWlRangeConstrains.gridy = 1;
        simWlRangeConstrains.gridx = 1;
        simWlRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simWlRangeLayout.setConstraints(tf_simWlMax, simWlRangeConstrains);
        bp_simWlRange.add(tf_simWlMax);

        lbl_simWlStep.setText("Step");
        lbl_simWlStep.setForeground(Color.black);
        lbl_simWlStep.setHorizontalAlignment(0);
        lbl_simWlStep.setPreferredSize(new Dimension(60, 17));
        simWlRangeConstrains.gridx = 2;
        simWlRangeConstrains.gridy = 0;
        simWlRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simWlRangeLayout.setConstraints(lbl_simWlStep, simWlRangeConstrains);
        bp_simWlRange.add(lbl_simWlStep);
        tf_simWlStep.setPreferredSize(new Dimension(70, 20));
        tf_simWlStep.setMinimumSize(new Dimension(70, 20));
        simWlRangeConstrains.gridy = 1;
        simWlRangeConstrains.gridx = 2;
        simWlRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simWlRangeLayout.setConstraints(tf_simWlStep, simWlRangeConstrains);
        bp_simWlRange.add(tf_simWlStep);

        lbl_simResWl.setText("Resolution");
        lbl_simResWl.setForeground(Color.black);
        lbl_simResWl.setHorizontalAlignment(0);
        lbl_simResWl.setPreferredSize(new Dimension(60, 17));
        simWlRangeConstrains.gridx = 3;
        simWlRangeConstrains.gridy = 0;
        simWlRangeConstrains.insets = new Insets(10, 10, 5, 10);
        simWlRangeLayout.setConstraints(lbl_simResWl, simWlRangeConstrains);
        bp_simWlRange.add(lbl_simResWl);
        tf_simResWl.setPreferredSize(new Dimension(70, 20));
        tf_simResWl.setMinimumSize(new Dimension(70, 20));
        tf_simResWl.setEnabled(false);
        simWlRangeConstrains.gridx = 3;
        simWlRangeConstrains.gridy = 1;
        simWlRangeConstrains.insets = new Insets(0, 10, 10, 10);
        simWlRangeLayout.setConstraints(tf_simResWl, simWlRangeConstrains);
        bp_simWlRange.add(tf_simResWl);

        JPanel pn_Wl = new JPanel();
        GridBagLayout pnWlLayout = new GridBagLayout();
        // Checkbox spanning two columns plus an empty 100-pixel panel in column 2. The filler
        // keeps the checkbox pushed to the left.
        GridBagConstraints pn_WlConstrains = new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 5, 5), 0, 0);
        pn_Wl.setLayout(pnWlLayout);
        pn_Wl.setPreferredSize(new Dimension(460, 40));
        simWlRangeConstrains.gridy = 2;
        simWlRangeConstrains.gridx = 0;
        simWlRangeConstrains.gridwidth = 3;
        simWlRangeConstrains.insets = new Insets(20, 10, 10, 10);
        simWlRangeLayout.setConstraints(pn_Wl, simWlRangeConstrains);
        bp_simWlRange.add(pn_Wl);
        chb_simWl.setText("Maximum range available for Filmstack");
        chb_simWl.addActionListener(g_action);
        chb_simWl.setPreferredSize(new Dimension(340, 25));
        pnWlLayout.setConstraints(chb_simWl, pn_WlConstrains);
        pn_Wl.add(chb_simWl);

        JPanel pnLbl = new JPanel();
        pnLbl.setPreferredSize(new Dimension(100, 25));
        pn_WlConstrains.gridx = 2;
        pn_WlConstrains.gridwidth = 1;
        pnWlLayout.setConstraints(pnLbl, pn_WlConstrains);
        pn_Wl.add(pnLbl);

        bp_simWlRange.setPreferredSize(new Dimension(460, 150));
        simulConstrains.gridx = 1;
        simulConstrains.gridy = 3;
        simulConstrains.gridwidth = 3;
        simulaLayout.setConstraints(bp_simWlRange, simulConstrains);
        bp_simulation.add(bp_simWlRange);

        // Simulation Template
        GridBagLayout simTemLayout = new GridBagLayout();
        bp_simTemplate.setLayout(simTemLayout);
        bp_simTemplate.setBorder(new TitledBorder(LineBorder.createGrayLineBorder(), "Templates", 0, 0, new Font("Dialog", 0, 11), Color.black));
        JPanel panel = new JPanel();
        GridBagLayout temBtsLayout = new GridBagLayout();
        panel.setLayout(temBtsLayout);
        GridBagConstraints temBtsConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(10, 10, 5, 10), 0, 0);
        btn_simTemCreate.setText("Template");
        btn_simTemCreate.addActionListener(g_action);
        btn_simTemCreate.setBackground(button_clr);
        btn_simTemCreate.setFont(button_fnt);
        btn_simTemCreate.setIcon(Handler.instance().getImage("new3.gif"));
        btn_simTemCreate.setPreferredSize(new Dimension(140, 27));
        btn_simTemCreate.setMinimumSize(new Dimension(140, 27));
        temBtsLayout.setConstraints(btn_simTemCreate, temBtsConstrains);
        panel.add(btn_simTemCreate);

        btn_simTemSave.setText("Save Template");
        btn_simTemSave.addActionListener(g_action);
        btn_simTemSave.setBackground(button_clr);
        btn_simTemSave.setFont(button_fnt);
        btn_simTemSave.setIcon(Handler.instance().getImage("SaveProject_.gif"));
        btn_simTemSave.setPreferredSize(new Dimension(140, 27));
        btn_simTemSave.setMinimumSize(new Dimension(140, 27));
        temBtsConstrains.gridy = 1;
        temBtsConstrains.insets = new Insets(5, 10, 5, 10);
        temBtsLayout.setConstraints(btn_simTemSave, temBtsConstrains);
        panel.add(btn_simTemSave);

        btn_simTemDelete.setText("Delete ");
        btn_simTemDelete.addActionListener(g_action);
        btn_simTemDelete.setBackground(button_clr);
        btn_simTemDelete.setFont(button_fnt);
        btn_simTemDelete.setIcon(Handler.instance().getImage("recycle16.gif"));
        btn_simTemDelete.setPreferredSize(new Dimension(140, 27));
        btn_simTemDelete.setMinimumSize(new Dimension(140, 27));
        temBtsConstrains.gridy = 2;
        temBtsConstrains.insets = new Insets(5, 10, 5, 10);
        temBtsLayout.setConstraints(btn_simTemDelete, temBtsConstrains);
        panel.add(btn_simTemDelete);
        lbl_simTemCrnt.setText("Current Template:");
        lbl_simTemCrnt.setForeground(Color.black);
        lbl_simTemCrnt.setHorizontalAlignment(0);
        lbl_simTemCrnt.setPreferredSize(new Dimension(140, 17));
        temBtsConstrains.gridy = 3;
        temBtsLayout.setConstraints(lbl_simTemCrnt, temBtsConstrains);
        panel.add(lbl_simTemCrnt);
        //red
        lbl_simTemSelect.setText("Template");
        lbl_simTemSelect.setForeground(Color.red);
        lbl_simTemSelect.setHorizontalAlignment(0);
        lbl_simTemSelect.setPreferredSize(new Dimension(140, 17));
        temBtsConstrains.gridy = 4;
        temBtsLayout.setConstraints(lbl_simTemSelect, temBtsConstrains);
        panel.add(lbl_simTemSelect);
        panel.setPreferredSize(new Dimension(150, 170));

        GridBagConstraints simTemConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0);
        simTemLayout.setConstraints(panel, simTemConstrains);
        bp_simTemplate.add(panel);

        GridBagLayout tembLabelLayout = new GridBagLayout();
        JPanel pn_list = new JPanel();
        pn_list.setLayout(tembLabelLayout);
        lbl_semTemList.setText("Template");
        lbl_semTemList.setForeground(Color.black);
        lbl_semTemList.setHorizontalAlignment(0);
        lbl_semTemList.setPreferredSize(new Dimension(130, 20));
        GridBagConstraints simTemListConstrains = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 10, 5, 10), 0, 0);
        tembLabelLayout.setConstraints(lbl_semTemList, simTemListConstrains);
        pn_list.add(lbl_semTemList);

        JScrollPane simTem_lst = new JScrollPane();
        simTem_lst.setVerticalScrollBarPolicy(20);
        simTem_lst.setHorizontalScrollBarPolicy(30);
        simTem_lst.setPreferredSize(new Dimension(130, 170));
        simTem_lst.setMinimumSize(new Dimension(130, 140));
        simTem_lst.setViewportView(lst_simTemList);
        simTem_lst.setViewportBorder(new LineBorder(Color.black));
        lst_simTemList.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent mouseevent) {

            }

            public final void mousePressed(MouseEvent mouseevent) {
                PropertiesDialog.this.handleSimTemListPressed(mouseevent);
            }
        });
        // Only this list gets a model here. The others keep the default JList model until filled
        // elsewhere.
        lst_simTemList.setModel(new LordanoListModel());
        simTemListConstrains.gridy = 1;
        simTemListConstrains.gridheight = 5;
        tembLabelLayout.setConstraints(simTem_lst, simTemListConstrains);
        pn_list.add(simTem_lst);
        pn_list.setPreferredSize(new Dimension(150, 190));

        simTemConstrains.gridy = 1;
        simTemLayout.setConstraints(pn_list, simTemConstrains);
        bp_simTemplate.add(pn_list);
        bp_simTemplate.setPreferredSize(new Dimension(170, 400));

        simulConstrains.gridx = 0;
        simulConstrains.gridy = 1;
        simulConstrains.gridwidth = 1;
        // The template column spans rows 1 to 3 on the left, beside the parameter, angle and
        // wavelength panels.
        simulConstrains.gridheight = 3;
        simulaLayout.setConstraints(bp_simTemplate, simulConstrains);
        bp_simulation.add(bp_simTemplate);
        tp_main.addTab("Simulation", bp_simulation);

        //Calculation Tab
        PropertyCalculationPanel mp_simulation = new PropertyCalculationPanel();
        tp_main.addTab("Calculation", mp_simulation);

        // measurement configuration tab only for operation type 0
        if (ConfigurationManager.instance().getOperationType() == 0) {
            MesConfigurationPanel mp_config = new MesConfigurationPanel();
            tp_main.addTab("Measurement Configuration", mp_config);
        }

        this.getContentPane().add(bp_main, "Center");
        // Sizes the dialog from the preferred sizes set above. Changing any of them changes the
        // dialog's size.
        this.pack();
    }

}
