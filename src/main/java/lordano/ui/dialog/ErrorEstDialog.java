/*
 * Builds a modal Swing dialog that gathers measurement spectra, the measured quantities with their
 * repeatability, and film-stack parameters to be calculated, then runs a trial-based error
 * estimate through a SpecGeneratorMgr. setFilmStack must run before the dialog is used: it creates
 * the manager, fills the film-stack and parameter lists, loads measurement templates and creates
 * the in-progress error table. Spectra come from a template choice or from the Add Spec button,
 * and each one adds an entry to the spectra list and a name-to-error table to meas_error, a vector
 * the manager also receives. The Estimate button checks the inputs, asks for a trial count and
 * starts a CalcRunner thread that computes the errors, shows them as a table or a plot, and
 * refreshes the calculated-parameter list.
 */
package lordano.ui.dialog;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ErrorSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.SpecGeneratorMgr;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.pse.RandomGenCreator;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.LordaNoException;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ErrorPlotSource;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.layout.LambdaLayout;
import lordano.utils.myVector;

/**
 * Widgets are package fields so the inner handler classes and VariablePanel can reach them. The
 * manager m_specG, the film stack m_flmstk and the two error structures are the state shared
 * between the event handlers and the calculation thread.
 */
public class ErrorEstDialog extends JDialog {
    private TFProperties m_prop;
    /**
     * render always holds one of these two strings; CalcRunner shows a table only when render
     * equals "Table" and a plot for anything else.
     */
    private final String[] presentation = {"Table", "Plot"};
    /**
     * The same order fills both cb_selectVar and cb_fxVar, so index 0 means Wavelength and index 1
     * means Angle in both. addSpectrum compares the two indices directly, and the template loader
     * passes 0 or 1 as the fixed-variable index on the same basis.
     */
    private final String[] variables = {"Wavelength", "Angle"};
    /**
     * Starts as "Table", which matches the first item added to cb_present; ItemChangeHandler
     * replaces it with the combo's selected string.
     */
    private String render = presentation[0];
    /**
     * Created in setFilmStack. The spectrum, noise, confidence-level and estimate actions all call
     * into it, so they need setFilmStack to have run first.
     */
    private SpecGeneratorMgr m_specG;
    /**
     * Read back from the manager in setFilmStack; the substrate and layer editors, the range
     * dialog and the calculated-parameter lookups all go through it.
     */
    private FilmStack m_flmstk;
    /**
     * While false, onVariableChanged and onFixedVariableChanged return without doing anything;
     * refreshVariableFields clears it only around setting the spectral unit index.
     */
    private boolean useEvent = true;
    /**
     * The single calculated parameter swept over a range. It is null until setVariableRange
     * accepts input, and in that case startErrorEstimation builds a one-point variable from the
     * first calculated parameter.
     */
    private Variable m_varCalcParam;

    /**
     * Errors typed for the spectrum being assembled, keyed by measured-quantity name with the text
     * as entered. It is created in setFilmStack, so it is null before that call; addSpectrum saves
     * a clone and then starts a new table.
     */
    private Hashtable current_meas_error;
    /**
     * One Hashtable of name-to-error strings per added spectrum, appended by addSpectrum and by
     * template loading in step with the entries added to lst_specs. The same vector object is
     * handed to the manager through setErrors.
     */
    private myVector meas_error = new myVector(5);
    /**
     * Decides where onSelectedDataChanged reads an error: true reads the table of the spectrum
     * selected in lst_specs, false reads current_meas_error. Showing or adding a spectrum sets it,
     * and adding a measured quantity clears it.
     */
    private boolean selection = true;

    private Font title_fnt = Constants.title_font;
    private Category m_cat = Category.getInstance("lordano.ui.dialog.ErrorEstDialog");

    boolean frameSizeAdjusted = false;

    /* dialog components */


    JButton btn_Help;
    JComboBox cb_present;
    JList lst_specs;
    JComboBox cb_template;
    JTextField tf_minVar;
    JTextField tf_maxVar;
    JTextField tf_numSteps;
    JComboBox cb_selectVar;
    JComboBox cb_fxVar;
    JComboBox cb_fxVarUnit;
    JComboBox cb_VarUnit;
    JTextField tf_fvValue;
    JList lst_currentFilmstack;
    /**
     * bp_Data, bp_Param and lbl_percent are created at field initialisation; the constructor lays
     * them out and later methods keep updating lbl_percent.
     */
    JPanel bp_Data = new JPanel();
    JList lst_measdata;
    JButton btn_addMeas;
    JButton btn_removeMeas;
    JList lst_selectdata;
    JButton btn_error;
    JTextField tf_error;
    /**
     * Shows the unit of the selected measured quantity; onSelectedDataChanged overwrites its
     * initial "%" text.
     */
    JLabel lbl_percent = new JLabel();
    JPanel bp_Param = new JPanel();
    JList lst_avalParam;
    JList lst_calcParam;
    JButton btn_addParam;
    JButton btn_removeParam;
    JButton btn_range;
    JButton btn_ConfLevel;
    JButton btn_CalcMode;

    /* handlers */
    private ActionHandler m_btnAction;
    private MouseHandler mouseAction;


    /**
     * constructor. Performs initialization of the GUI and calls dialog.pack()
     *
     * @param frame parent frame
     */
    public ErrorEstDialog(java.awt.Frame frame) {

        // The true argument makes the dialog modal, so setVisible(true) blocks its caller until
        // the dialog is hidden.
        super(frame, true);

        setTitle("Error Estimates");

        // The handlers are created before any widget because the button factory calls below
        // receive m_btnAction.
        m_btnAction = new ActionHandler();
        mouseAction = new MouseHandler();
        LambdaLayout lambdaLayout1;
        (lambdaLayout1 = new LambdaLayout()).setColumnWidth(0, 180);
        getContentPane().setLayout(lambdaLayout1);

        /**
         * buttons panel
         */
        JPanel buttonPanel = new JPanel();
        //following layout is for buttons
        getContentPane().add(buttonPanel, "0,0,1,1,0,wh,10");
        // One constraints object serves every control in this column. Each control changes only
        // gridy (and later the insets), so the controls stack vertically in a single horizontally
        // stretching column.
        GridBagConstraints gc2 = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0);
        GridBagLayout gridbag2 = new GridBagLayout();
        buttonPanel.setLayout(gridbag2);

        // A one-element array reused as the tooltip text for each control; its element is
        // overwritten before every factory call.
        String[] description = new String[1];
        description[0] = "Start calculation";
        // createFullButton receives the listener and the command string, so Estimate, Close, Add
        // Spec and Remove Spec need no later addActionListener. Their command strings must match
        // the branches in ActionHandler.
        JButton btn_Estimate =
                Handler.instance().createFullButton("Estimate", "smiley.gif", 106, 25, description, m_btnAction, "Estimate");
        gridbag2.setConstraints(btn_Estimate, gc2);
        buttonPanel.add(btn_Estimate);

        description[0] = "Close Dialog";
        JButton btn_Cancel =
                Handler.instance().createFullButton("Close", "Cancel_.gif", 106, 25, description, m_btnAction, "Cancel");
        gc2.gridy = 1;
        gridbag2.setConstraints(btn_Cancel, gc2);
        buttonPanel.add(btn_Cancel);

        //Help button
        btn_Help =
                Handler.instance().createButton("Help", "QuestionDialog.gif", 106, 25, description);
        // The Help button gets no action listener here; setFilmStack attaches it to the help
        // broker.
        gc2.gridy = 2;
        gridbag2.setConstraints(btn_Help, gc2);
        buttonPanel.add(btn_Help);

        JLabel lbl_P = new JLabel();
        lbl_P.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_P.setText("Presentation");
        lbl_P.setFont(title_fnt);
        gc2.gridy = 3;
        gridbag2.setConstraints(lbl_P, gc2);
        buttonPanel.add(lbl_P);
        description[0] = "Select Results Presentation";
        // Items are added in the order of presentation, so the initial selection agrees with the
        // default value of render.
        cb_present = Handler.instance().createComboBox(106, 20, description);
        cb_present.addItem(presentation[0]);
        cb_present.addItem(presentation[1]);
        gc2.gridy = 4;
        gc2.insets = new Insets(0, 5, 10, 5);
        gridbag2.setConstraints(cb_present, gc2);
        buttonPanel.add(cb_present);


        /**
         * measurement scenes panel and some additional buttons
         */
        JPanel mesPanel = new JPanel();
        GridBagLayout gridbag1 = new GridBagLayout();
        mesPanel.setLayout(gridbag1);
        GridBagConstraints gc1;
        gc1 = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
        getContentPane().add(mesPanel, "0,1,1,2,1,wh,10");

        JLabel lbl_listspec = new JLabel();
        lbl_listspec.setText("Measurement Templates");
        lbl_listspec.setFont(title_fnt);
        gridbag1.setConstraints(lbl_listspec, gc1);
        mesPanel.add(lbl_listspec);

        description[0] = "A list of available measurement templates";
        cb_template = Handler.instance().createComboBox(106, 20, description);
        gc1.gridy = 1;
        gridbag1.setConstraints(cb_template, gc1);
        mesPanel.add(cb_template);

        description[0] = "Add new spectrum";
        JButton btn_addSpec =
                Handler.instance().createFullButton("Add Spec", "2down.gif", 106, 25, description, m_btnAction, "AddSpec");
        gc1.gridy = 2;
        gridbag1.setConstraints(btn_addSpec, gc1);
        mesPanel.add(btn_addSpec);

        description[0] = "Removes currently selected spectrum from the list";
        JButton btn_removeSpec =
                Handler.instance().createFullButton("Remove Spec", "2up.gif", 106, 25, description, m_btnAction, "removeSpec");
        gc1.gridy = 3;
        gridbag1.setConstraints(btn_removeSpec, gc1);
        mesPanel.add(btn_removeSpec);

        this.lst_specs = new JList();
        JScrollPane current =
                Handler.instance().createList(100, 120, this.lst_specs, "Specs List");
        this.lst_specs.addMouseListener(mouseAction);
        gc1.gridy = 4;
        // The spectra list spans two rows and fills both directions with weight 1, so it takes all
        // spare space in the column.
        gc1.gridheight = 2;
        gc1.fill = GridBagConstraints.BOTH;
        gc1.weightx = 1.0;
        gc1.weighty = 1.0;
        gridbag1.setConstraints(current, gc1);
        mesPanel.add(current);

        /**
         * Variable data panel
         */
        LambdaLayout lambdaLayout2;
        (lambdaLayout2 = new LambdaLayout()).setColumnWidth(0, 160);
        lambdaLayout2.setColumnWidth(1, 120);
        lambdaLayout2.setColumnWidth(1, 116);
        lambdaLayout2.setColumnWidth(2, 90);
        lambdaLayout2.setColumnWidth(3, 90);
        lambdaLayout2.setColumnWidth(4, 70);
        lambdaLayout2.setColumnWidth(5, 80);
        lambdaLayout2.setRowHeight(3, 40);


        // VariablePanel's constructor assigns cb_selectVar, cb_fxVar, both unit combos, the range
        // and value fields and lst_currentFilmstack. It has to be built before the listener wiring
        // below uses those fields.
        VariablePanel bp_Variables = new VariablePanel();
        getContentPane().add(bp_Variables, "1,0,3,1,0,wh,2");

        /**
         * Available data panel
         */

        LambdaLayout lambdaLayout3;
        (lambdaLayout3 = new LambdaLayout()).setRowHeight(0, 40);
        lambdaLayout3.setColumnWidth(2, 130);

        bp_Data.setLayout(lambdaLayout3);
        getContentPane().add(bp_Data, "1,1,3,1,0,wh,2");

        JLabel lbl_L = new JLabel();
        lbl_L.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_L.setText("Available Data");
        lbl_L.setFont(title_fnt);
        bp_Data.add(lbl_L, "0,0,1,1,1,,10");

        this.lst_measdata = new JList();
        JScrollPane list2 = Handler.instance().
                createList(150, 150, this.lst_measdata, "");
        // The cast relies on Handler.createList having installed a LordanoListModel; every list in
        // the dialog is cast this way later.
        LordanoListModel model1 = (LordanoListModel) this.lst_measdata.getModel();
        this.lst_measdata.addMouseListener(mouseAction);
        // These names are matched as strings elsewhere: addSpectrum looks for "Normal
        // Reflectance", and the names become keys of the error tables and arguments to
        // ElliDerivConstants.getMatchingUnit.
        model1.addElement("Delta");
        model1.addElement("Psi");
        model1.addElement("Normal Reflectance");
        model1.addElement("Rp");
        model1.addElement("Rs");

        bp_Data.add(list2, "0,1,1,3,1,wh,10");
        //add a strut between the two lists
        lambdaLayout3.addLayoutComponent(LambdaLayout.createStrut(50, 200), "1,0,1,1,5,wh,0");


        description[0] = "Add measured parameter";
        btn_addMeas =
                Handler.instance().createButton("Add", "2right.gif", 100, 25, description);
        // Unlike the buttons made with createFullButton, this one gets its command here and its
        // ActionHandler further down, like the other buttons on the two list panels.
        btn_addMeas.setActionCommand("Add_meas");
        btn_addMeas.setHorizontalTextPosition(SwingConstants.LEADING);
        btn_addMeas.setHorizontalAlignment(SwingConstants.CENTER);


        bp_Data.add(btn_addMeas, "2,1,1,1,0,w,10");

        description[0] = "Remove measured parameter";
        btn_removeMeas =
                Handler.instance().createButton("Remove", "2left.gif", 100, 25, description);
        btn_removeMeas.setActionCommand("Remove");

        bp_Data.add(btn_removeMeas, "2,2,1,1,0,w,10");

        //make a strut between the two lists
        lambdaLayout3.addLayoutComponent(LambdaLayout.createStrut(50, 90), "3,0,1,1,0,wh,0");

        //draw second list, selected params
        JLabel lbl_select = new JLabel("Selected Data");
        lbl_select.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_select.setFont(title_fnt);
        bp_Data.add(lbl_select, "4,0,1,1,1,w,10");

        this.lst_selectdata = new JList();
        JScrollPane scr = Handler.instance().createList(150, 150, this.lst_selectdata, "");
        this.lst_selectdata.addMouseListener(mouseAction);
        bp_Data.add(scr, "4,1,1,3,1,wh,10");

        description[0] = "Set Repeatability of selected parameter";
        btn_error =
                Handler.instance().createButton("Error", null, 100, 25, description);
        btn_error.setActionCommand("Error");
        bp_Data.add(btn_error, "5,1,1,1,5,w,10");

        description[0] = "repeatability of the selected Data";
        tf_error =
                Handler.instance().createTextField("", 70, 20, description);
        tf_error.setHorizontalAlignment(SwingConstants.RIGHT);
        // Read-only, so a repeatability can be entered only through the Error button's input
        // dialog.
        tf_error.setEditable(false);
        bp_Data.add(tf_error, "5,2,1,1,1,w,10");

        description[0] = "Set the random distribution of the errors";
        btn_CalcMode =
                Handler.instance().createButton("Type", null, 100, 25, description);
        btn_CalcMode.setActionCommand("CalcMode");
        bp_Data.add(btn_CalcMode, "5,3,1,1,5,w,5");

        lbl_percent.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_percent.setText("%");
        lbl_percent.setFont(title_fnt);
        bp_Data.add(lbl_percent, "6,2,1,1,1,,5");
        this.bp_Data.validate();

        /* calculate parameters panel */

        LambdaLayout lambdaLayout4;
        (lambdaLayout4 = new LambdaLayout()).setRowHeight(0, 40);
        lambdaLayout4.setColumnWidth(2, 130);

        bp_Param.setLayout(lambdaLayout4);
        getContentPane().add(bp_Param, "1,2,3,1,0,wh,2");

        /* draw first list available params */
        JLabel lbl_avalParam = new JLabel("Available Parameters");
        lbl_avalParam.setText("Available Parameters");
        lbl_avalParam.setFont(title_fnt);
        bp_Param.add(lbl_avalParam, "0,0,1,1,1,w,10");

        lst_avalParam = new JList();
        JScrollPane scr1 = Handler.instance().createList(150, 150, this.lst_avalParam, "");
        this.lst_avalParam.addMouseListener(mouseAction);
        bp_Param.add(scr1, "0,1,1,2,1,wh,10");
        //make a strut between the two lists

        lambdaLayout4.addLayoutComponent(LambdaLayout.createStrut(50, 200), "1,0,1,1,5,wh,0");
        description[0] = "Add calculated parameters";
        btn_addParam =
                Handler.instance().createButton("Add", "2right.gif", 100, 25, description);
        btn_addParam.setHorizontalTextPosition(SwingConstants.LEADING);
        btn_addParam.setHorizontalAlignment(SwingConstants.CENTER);
        btn_addParam.setActionCommand("Add_param");
        bp_Param.add(btn_addParam, "2,1,1,1,0,w,10");

        description[0] = "Remove calculated parameters";
        btn_removeParam =
                Handler.instance().createButton(" Remove", "2left.gif", 100, 25, description);
        btn_removeParam.setActionCommand("Remove_param");

        bp_Param.add(btn_removeParam, "2,2,1,1,0,w,10");

        //make a strut between the two lists
        lambdaLayout4.addLayoutComponent(LambdaLayout.createStrut(50, 90), "3,0,1,1,0,wh,0");


        //draw second list, calculated params
        JLabel lbl_calcParam = new JLabel("Calculated Parameters ");
        lbl_calcParam.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_calcParam.setFont(title_fnt);
        bp_Param.add(lbl_calcParam, "4,0,1,1,1,w,10");

        lst_calcParam = new JList();
        JScrollPane scr2 = Handler.instance().createList(150, 150, this.lst_calcParam, "");
        this.lst_calcParam.addMouseListener(mouseAction);
        bp_Param.add(scr2, "4,1,1,2,1,wh,10");

        description[0] = "Set confidence level for calculation results";
        btn_ConfLevel =
                Handler.instance().createButton("Conf.Level", null, 100, 25, description);
        btn_ConfLevel.setActionCommand("ConfLevel");
        bp_Param.add(btn_ConfLevel, "5,1,1,1,5,w,5");

        description[0] = "Set selected variable range";
        btn_range =
                Handler.instance().createButton("Range", null, 100, 25, description);
        btn_range.setActionCommand("Range");
        bp_Param.add(btn_range, "5,2,1,1,5,w,5");
        this.bp_Param.validate();

        buttonPanel.setBorder(Constants.getBorder(2, ""));
        this.bp_Param.setBorder(Constants.getBorder(1, "Calculated Parameters"));
        this.bp_Data.setBorder(Constants.getBorder(1, "Measured Data"));
        mesPanel.setBorder(Constants.getBorder(2, ""));
        bp_Variables.setBorder(Constants.getBorder(1, "Variable Parameter"));

        /* add listeners */
        ItemChangeHandler changeHandle = new ItemChangeHandler();
        // cb_VarUnit and cb_fxVarUnit also get this handler, but ItemChangeHandler has no branch
        // for them. Their selection is read only when a spectrum is added.
        cb_present.addItemListener(changeHandle);
        this.cb_selectVar.addItemListener(changeHandle);
        this.cb_fxVar.addItemListener(changeHandle);
        this.cb_fxVarUnit.addItemListener(changeHandle);
        this.cb_VarUnit.addItemListener(changeHandle);

        this.btn_addMeas.addActionListener(this.m_btnAction);
        this.btn_removeMeas.addActionListener(this.m_btnAction);

        this.btn_addParam.addActionListener(m_btnAction);
        this.btn_removeParam.addActionListener(this.m_btnAction);

        this.btn_range.addActionListener(m_btnAction);
        this.btn_ConfLevel.addActionListener(m_btnAction);
        this.btn_CalcMode.addActionListener(m_btnAction);
        this.btn_error.addActionListener(m_btnAction);

        /* disable some buttons */
        this.cb_selectVar.setSelectedIndex(0);
        // The four list buttons start disabled. MouseHandler enables each one when its source list
        // is pressed, and each action disables it again.
        this.btn_removeParam.setEnabled(false);

        this.btn_addParam.setEnabled(false);

        this.btn_addMeas.setEnabled(false);
        this.btn_removeMeas.setEnabled(false);
        // pack sizes the dialog from the preferred sizes given by the factory calls.
        pack();
    }

    /**
     * Parentless variant; the String constructor calls it and then replaces the title set by the
     * main constructor.
     */
    public ErrorEstDialog() {
        this((java.awt.Frame) null);
    }

    public ErrorEstDialog(String title) {
        this();
        this.setTitle(title);
    }

    /**
     * Must be called before the dialog is used. It creates the manager, fills the film-stack view
     * and the Available Parameters list, initialises the variable fields, loads templates, wires
     * help and creates the in-progress error table.
     */
    public void setFilmStack(FilmStack source) {
        m_specG = new SpecGeneratorMgr(source);
        m_flmstk = m_specG.getFilmstack();
        LordanoListModel model2 = (LordanoListModel) this.lst_currentFilmstack.getModel();
        ListModel v = this.lst_avalParam.getModel();
        LordanoListModel model3 = (LordanoListModel) v;
        int numLayers = this.m_flmstk.getNumLayers();

        /* populate fictitious params */
        model3.addElement("Substrate:Ns,Ks");
        // Each layer gets the label "Layer n:N,K,dn" with n counting from 1, and
        // addCalculatedParam parses n back out of this exact shape. With two layers the list holds
        // the substrate entry, then "Layer 1:N,K,d1" and "Layer 2:N,K,d2".
        if (numLayers > 0) {
            for (int i = 0; i < numLayers; i++) {
                int counter = i + 1;
                model3.addElement("Layer " + counter + ":N,K,d" + counter);
            }

            // The film-stack view lists layers from the last index down to 0 and then the
            // substrate, so with layers 0 and 1 the order is layer 1, layer 0, substrate.
            for (int i = numLayers - 1; i >= 0; i--) {
                model2.addElement(m_flmstk.getLayer(i).
                        getMaterial().getName());
            }
        }

        model2.addElement(this.m_flmstk.getSubstrate().
                getName() + ": Substrate");
        // The spectral fields are filled before the fixed ones; both read the manager's current
        // variables into unit combos that are still empty at this point.
        this.refreshVariableFields(false);
        this.refreshVariableFields(true);
        // cb_fxVar starts at Wavelength, so picking index 1 changes the selection and runs
        // onFixedVariableChanged through the item listener. That call refills the fixed unit list
        // and replaces the value with its default.
        Variable v1 = m_specG.getFixedVar();
        if (v1.getName().equals("Angle")) {
            this.cb_fxVar.setSelectedIndex(1);
        } else {
            this.cb_fxVar.setSelectedIndex(0);
        }
        // Templates load after the manager exists because the template listener writes into it.
        loadTemplates();
        // A failure to get or wire the help broker is only logged, and the dialog stays usable
        // without online help.
        try {
            HelpBroker helper;
            (helper = TFPropMgr.instance().getHelpBroker()).enableHelpOnButton(this.btn_Help, "ErrorEstimator_helpAll", null);
        } catch (Exception excp) {
            this.m_cat.error("Problem with online Help", excp);
        }
        // Created here, so the in-progress error table exists before any repeatability is entered
        // or any spectrum is added.
        current_meas_error = new Hashtable(5);
    }

    /* loads measurement templates into default Error Est Dialog */
    private void loadTemplates() {
        // Fills cb_template with the configured template names and only then attaches the
        // listener. Picking a template appends each of its spectra to the manager and to
        // lst_specs, each with its own error table.
        this.m_prop = TFPropMgr.instance().getConfig(null);
        String templates[] = m_prop.getProperty(TFProperties.MES_SPECTRUM_TEMPLATE_NAMES, false).getValues();
        for (int i = 0; i < templates.length; i++) {
            cb_template.addItem(templates[i]);
        }

        //add action to list to load values
        cb_template.addActionListener
                (
                        new ActionListener() {
                            // Loading adds to the spectra already present, so choosing a template
                            // again appends its spectra again.
                            public final void actionPerformed(ActionEvent evt) {
                                String selectedTag = (String) cb_template.getSelectedItem();
                                Element template = m_prop.getMesTemplate(selectedTag);
                                String spectra[];
                                // A template whose first spectrum name is the empty string counts
                                // as having no spectra. The user sees an error message and nothing
                                // is added.
                                if ((spectra = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_NAMES, template, false).getValues())[0].equals("")) {
                                    String[] description = new String[3];
                                    description[0] = "Measurement template: " + selectedTag;
                                    description[1] = "You have selected has NO spectra data";
                                    description[2] = "Please check this template in the PropertiesDialog";
                                    Handler.instance().popMessage(description, "NO Data in template", "error");
                                } else {
                                    for (int i = 0; i < spectra.length; i++) {
                                        Element spec = m_prop.getMesSpec(selectedTag, spectra[i]);
                                        m_cat.debug("Spectrum# " + i + " " + spectra[i] + ": retrieved");
                                        String[] paramList = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_PARAMETER_NAME, spec, false).getValues();
                                        m_cat.debug("Spectrum# " + i + " parameters= " + paramList.toString() + ": retrieved");
                                        // The manager gets this spectrum's parameter list first,
                                        // then the fixed variable, variable range and noise
                                        // settings. addSpec at the end of the loop body turns the
                                        // collected settings into one spectrum.
                                        m_specG.setParamList(paramList);
                                        //read errors for each parameter
                                        String[] errors = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_PARAMETER_ERROR, spec, false).getValues();
                                        m_cat.debug("Spectrum# " + i + " parameter errors= " + errors.toString() + ": retrieved");
                                        //prepare temporary hashtable of errors and param names
                                        Hashtable meas_param_errors = new Hashtable();
                                        // Errors pair with parameters by position, so the errors
                                        // array needs at least as many entries as paramList. With
                                        // params {Delta, Psi} and errors {"0.01", "0.02"}, the
                                        // table maps Delta to "0.01" and Psi to "0.02".
                                        for (int parNo = 0; parNo < paramList.length; parNo++) {
                                            meas_param_errors.put(paramList[parNo], errors[parNo]);
                                        }
                                        meas_error.addElement(meas_param_errors);
                                        //set fixed variable
                                        String value = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_FIXED_VAR_VALUE, spec, false).getValue().trim();
                                        String fxvarname = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_FIXED_VAR_TYPE, spec, false).getValue().trim();
                                        String unitname = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_FIXED_VAR_UNIT, spec, false).getValue().trim();
                                        m_cat.debug("Value= " + value + " type= " + fxvarname + " unit= " + unitname + "class= lordano.core.Ellipsometry." + fxvarname);//debug
                                        // Only the exact text "Wavelength" gives fixed index 0,
                                        // and then Angle (index 1) becomes the spectral variable.
                                        // Any other type text gives fixed index 1 and makes
                                        // Wavelength the spectral variable.
                                        int fxIndex;
                                        if (fxvarname.equals("Wavelength")) {
                                            fxIndex = 0;
                                            m_specG.initVar(1);//angle is the spectral variable
                                        } else {
                                            fxIndex = 1;
                                            m_specG.initVar(0);
                                        }
                                        m_specG.setFixedVariable(fxIndex, UtilsLeo.stringToDouble(value), UtilsLeo.getUnitMatch(fxvarname, unitname));
                                        m_cat.debug("Fixed var Unit_index= " + UtilsLeo.getUnitMatch(fxvarname, unitname) + " unit= " + unitname);//debug
                                        // This is the variable that initVar just set up, so the
                                        // range read below applies to this spectrum's spectral
                                        // variable.
                                        Variable var = m_specG.getVariable();
                                        //set variable
                                        String max = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_VAR_MAX_VALUE, spec, false).getValue();
                                        String min = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_VAR_MIN_VALUE, spec, false).getValue();
                                        String varUnit = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_VAR_UNIT, spec, false).getValue();
                                        String numPts = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_VAR_NUM_PTS, spec, false).getValue();
                                        String varName = m_prop.getNestedProperty(TFProperties.MES_SPECTRUM_VAR_TYPE, spec, false).getValue();
                                        int unitIndex = UtilsLeo.getUnitMatch(varName, varUnit);

                                        // A bad number is logged and the remaining range settings
                                        // are skipped; the spectrum is still added with whatever
                                        // values the variable already held.
                                        try {
                                            var.setMaxValue(UtilsLeo.stringToDouble(max), unitIndex);
                                            var.setMinValue(UtilsLeo.stringToDouble(min), unitIndex);
                                            var.numPoints = Integer.parseInt(numPts);
                                        } catch (Exception excp) {
                                            m_cat.error("Measurement Template Error", excp);
                                        }
                                        //get noise properties
                                        Element noise;
                                        // A missing noise element, or a noise_type not found in
                                        // RandomGenCreator.Label, sets random type 0.
                                        if ((noise = m_prop.getNoiseSignature(spec)) == null) {
                                            m_cat.debug("noise element is not found");
                                            m_specG.setRandomType(0);
                                        } else {
                                            String random_type = noise.getChild("noise_type").getText();
                                            int index_type;
                                            if ((index_type = UtilsLeo.searchString(RandomGenCreator.Label, random_type)) == -1) {
                                                m_specG.setRandomType(0);
                                            } else {
                                                m_cat.debug("Noise type is found");
                                                m_specG.setRandomType(index_type);
                                                // Index 4 is the correlated type, which also reads a
                                                // random component, a correlation coefficient and,
                                                // for Cauchy, a cut-off. Its point count is the
                                                // numPoints of the spectral variable configured
                                                // above.
                                                if (index_type == 4) {//correlated
                                                    m_cat.debug("Noise type is correlated");
                                                    String mixed_component = noise.getChild("random_component").getText();
                                                    int ran_type;
                                                    if ((ran_type = UtilsLeo.searchString(RandomGenCreator.RandomLabel, mixed_component)) == -1) {
                                                        m_specG.setMixType(0);
                                                    } else {
                                                        m_specG.setMixType(ran_type);
                                                    }
                                                    // ran_type keeps the raw search result, so a
                                                    // component that is not found (-1) sets mix type 0
                                                    // and skips the cut-off. Only index 2 reads the
                                                    // cutof child.
                                                    if (ran_type == 2) {//cauchy requires cut-off parameter
                                                        double cutof = UtilsLeo.stringToDouble(noise.getChild("cutof").getText());
                                                        m_specG.getGeneratorCreator().setCauchyCutOf(cutof);
                                                    }
                                                    double corr = UtilsLeo.stringToDouble(noise.getChild("correlation_coeff").getText());
                                                    m_specG.getGeneratorCreator().setCorrelation(corr);
                                                    m_specG.getGeneratorCreator().setPoints(var.numPoints);
                                                }
                                            }
                                        }
                                        // addSpec returns the label that lst_specs shows for the
                                        // new spectrum.
                                        String ss = m_specG.addSpec();
                                        ((LordanoListModel) lst_specs.getModel()).
                                                addElement(ss);
                                    }
                                }
                            }
                        }
                );
    }

    /* true refreshes the fixed variable fields, false the spectral variable fields */
    private void refreshVariableFields(boolean executed) {

        // Unit names are appended, not replaced. Callers other than setFilmStack clear the combo
        // first. The names come from UtilsLeo.getArrayField with the selected variable name and
        // "Label".
        if (executed) {
            String selectedItem = (String) cb_fxVar.getSelectedItem();
            String[] fxvariable = UtilsLeo.getArrayField(selectedItem, "Label");
            for (int i = 0, arr = fxvariable.length; i < arr; i++) {
                cb_fxVarUnit.addItem(fxvariable[i]);
            }
            // The fixed value shown is the variable's minimum, formatted by trimDoubleToString
            // with 1 as the digit argument.
            Variable v = m_specG.getFixedVar();
            cb_fxVarUnit.setSelectedIndex(v.getUnit());
            tf_fvValue.setText(UtilsLeo.trimDoubleToString(v.getMinValue(), 1));
        } else {
            int index = cb_selectVar.getSelectedIndex();
            String variable = (String) cb_selectVar.getItemAt(index);
            String[] types = UtilsLeo.getArrayField(variable, "Label");
            for (int i = 0, length = types.length; i < length; i++) {
                cb_VarUnit.addItem(types[i]);
            }
            // initVar with the combo index (0 Wavelength, 1 Angle) makes that variable the
            // manager's spectral variable and returns it for display.
            Variable var = m_specG.initVar(index);
            tf_minVar.setText(var.getMinSignValue());
            tf_maxVar.setText(var.getMaxSignValue());
            useEvent = false;
            cb_VarUnit.setSelectedIndex(var.getUnit());
            useEvent = true;
            // The point count always comes from the DEFAULT_NUM_POINTS_WL property, whichever
            // variable is selected.
            String numPtsv = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.DEFAULT_NUM_POINTS_WL, false).getValue();
            tf_numSteps.setText(numPtsv);
        }
        // The shared meas_error vector is passed to the manager again after every refresh,
        // whichever branch ran.
        m_specG.setErrors(meas_error);
    }

    @Override
    public void setVisible(boolean b) {
        // Centering happens only when showing and only when visibleWindowAlt returns false; the
        // superclass call follows in every case.
        if (!UtilsLeo.visibleWindowAlt(b, this)) {
            if (b) {
                UtilsLeo.centerDialog(this);
            }
        }
        super.setVisible(b);
    }

    /**
     * Opens the dialog with no parent and without calling setFilmStack.
     */
    public static void main(String[] args) {
        ErrorEstDialog dialog;
        (dialog = new ErrorEstDialog()).setVisible(true);
    }

    /**
     * Start calculation of max errors
     */

    final void startErrorEstimation() {
        // Both checks run before anything changes. A missing calculated parameter is reported
        // before a missing spectrum.
        String[] content = new String[2];
        if (this.lst_calcParam.getModel().getSize() == 0) {
            content[0] = "Please Select Calculated Parameter";
            content[1] = "Before Proceeding with Error Estimation";
            Handler.instance().popMessage(content, "Parameter is Not Selected", "warning");
            return;
        } else if (((LordanoListModel) this.lst_specs.getModel()).isEmpty()) {
            content[0] = "Please Add Generated Spectra";
            content[1] = "Before Proceeding with Error Estimation";
            Handler.instance().popMessage(content, "Spectra are NOT Prepared", "warning");
            return;
        }

        // With no range chosen, the first calculated parameter is held at its current value: min
        // and max both equal that value in unit 0, with one point, so the estimate runs at that
        // single value.
        if (m_varCalcParam == null) {
            String name = (String) this.lst_calcParam.getModel().getElementAt(0);
            m_varCalcParam = new Variable(name);
            m_varCalcParam.setID(name);
            Parameter parameter = m_flmstk.getParameterByName(name, true);
            double val = parameter.getValue();
            m_varCalcParam.setMinValue(val, 0);
            m_varCalcParam.setMaxValue(val, 0);
            m_varCalcParam.numPoints = 1;
        }

        content = new String[6];
        content[0] = "Please Select a number of Trials";
        content[1] = "You would like to use to estimate an error";
        content[2] = "The MAXIMUM and AVERAGE errors calculated in trials will be displayed";
        content[3] = "Please remember that calculation time is increasing with";
        content[4] = "The number of Trials. Ten trials are adequate in most of the cases";
        content[5] = "One trial correspond to one measurement";

        // These strings are the only counts offered, and the selection starts on "1".
        String[] values = {"1", "10", "50", "100", "500", "800", "1000"};
        String trials_s = Handler.instance().
                popInputSelectDialog(content, "Number of Trials Selection", values, "1");
        // A null answer returns without starting anything.
        if (trials_s == null) {
            return;
        }
        int trials;
        // The chosen text is parsed as an int; on failure the problem is logged and shown to the
        // user, and nothing starts.
        try {
            trials = Integer.parseInt(trials_s);
        } catch (NumberFormatException error) {
            this.m_cat.error("Problem parsing number of trials", error);
            content = new String[3];
            content[0] = "Problem parsing number of trials";
            content[1] = "Please try again";
            content[2] = "Ifg the problem persists please contact support@vendor.example";
            Handler.instance().popMessage(content,
                    "Problem parsing number of trials", "error");
            return;
        }
        // The trial count goes to the generator before the thread starts. The wait cursor stays
        // until CalcRunner resets it.
        m_specG.getGeneratorCreator().setTrials(trials);
        this.setCursor(Cursor.getPredefinedCursor(
                Cursor.WAIT_CURSOR));
        // The estimate runs on a new thread, so this method returns to the event thread at once.
        CalcRunner calcRun = new CalcRunner(trials);
        Thread thread;
        (thread = new Thread(calcRun)).start();

    }

    /**
     * adds new spectrum to temporary filmstack
     */

    final void addSpectrum() {
        // Copies the Selected Data list into an array before any check; the list model itself
        // stays as it is.
        String items[] = new String[this.lst_selectdata.getModel().getSize()];
        ((LordanoListModel) this.lst_selectdata.getModel()).copyInto(items);
        String[] content;
        // Equal indices mean the same quantity would be both fixed and varied, for example Angle
        // in both combos. This is refused before anything goes to the manager.
        if (this.cb_fxVar.getSelectedIndex() ==
                this.cb_selectVar.getSelectedIndex()) {
            content = new String[3];
            content[0] = "Fixed and Variable Parameters of the Spectrum";
            content[1] = "Appears to be the Same--" + (String) this.cb_fxVar.getSelectedItem();
            content[2] = "Please Correct your Selection";
            Handler.instance().popMessage(content, "Incorrect Selection", "error");
            return;
        }
        int length = items.length;

        //convert String[] to Vector
        Vector m = new Vector(length);
        for (int i = 0; i < length; i++) {
            m.addElement(items[i]);
        }

        // The parameter list is sent before the Normal Reflectance check because that check reads
        // it back through getParametersList.
        m_specG.setParamList(m);//sends list of selected measured params to manager

        boolean fx_var_selected = ((String) cb_fxVar.getSelectedItem()).equals("Wavelength");
        boolean NormalReflSelected = m_specG.getParametersList().contains("Normal Reflectance");
        //Normal Reflectance
        if (fx_var_selected && NormalReflSelected) {
            content = new String[3];
            content[0] = "You Have Selected Normal Reflectance as a Measured Parameter";
            content[1] = "Fixed Variable Should be an Angle, Not a Wavelength";
            content[2] = "Please Correct Your Selection";
            Handler.instance().popMessage(content, "Incorrect Selection", "error");
            return;
        }

        //set variable to m_specG
        Variable var = m_specG.getVariable();
        // The fixed value and its unit index come straight from the fields. The fixed-variable
        // index is the cb_fxVar index: 0 for Wavelength, 1 for Angle.
        String fixed_value_str = this.tf_fvValue.getText();
        double fixed_value_dbl = UtilsLeo.stringToDouble(fixed_value_str);
        //set fixed values
        int index_fx = this.cb_fxVar.getSelectedIndex();
        m_specG.setFixedVariable(index_fx, fixed_value_dbl,
                this.cb_fxVarUnit.getSelectedIndex());
        //set variable max and min values
        try {
            // Max, min and point count are all read in the spectral unit chosen in cb_VarUnit. Any
            // exception, for example NumPoints entered as "ten", produces one message covering all
            // the variable fields.
            var.setMaxValue(UtilsLeo.stringToDouble(this.tf_maxVar.getText()),
                    this.cb_VarUnit.getSelectedIndex());
            var.setMinValue(UtilsLeo.stringToDouble(this.tf_minVar.getText()),
                    this.cb_VarUnit.getSelectedIndex());
            var.numPoints = Integer.parseInt(this.tf_numSteps.getText());
        } catch (Exception excp) {
            content = new String[2];
            content[0] = "Please Check that ALL the Fixed and Variable Parameters";
            content[1] = "Fields have Valid Values. Correct as Necessary";

            Handler.instance().popMessage(content, "Input Variables Error", "error");
            return;
        }

        // A snapshot of the in-progress errors is appended, and a fresh table is started for the
        // next spectrum. This happens only after the checks above, so a refused spectrum keeps them.
        Hashtable _tosave = (Hashtable) current_meas_error.clone();
        meas_error.addElement(_tosave);
        current_meas_error = new Hashtable(5);
        //add another spec to m_spectrum
        String added = m_specG.addSpec();
        ((LordanoListModel) lst_specs.getModel()).addElement(added);
        // The new entry is selected, and setting selection to true makes onSelectedDataChanged
        // read from this spectrum's saved table.
        lst_specs.setSelectedIndex(lst_specs.getModel().getSize() - 1);

        selection = true;

    }


    /**
     * removes selected spectrum from temporary filmstack
     */

    final void removeSpectrum() {
        // With a selection, the same index is removed from the list model and from the manager,
        // and Selected Data is cleared. With nothing selected, a warning is shown and nothing
        // changes.
        int index = lst_specs.getSelectedIndex();
        if (index != -1) {
            ((LordanoListModel) lst_specs.getModel()).remove(index);
            m_specG.removeSpec(index);
            ((LordanoListModel) this.lst_selectdata.getModel()).clear();
        } else {
            String[] content = new String[3];
            content[0] = "No Item is Selected for Removal";
            content[1] = "Please Select the Spectrum";
            content[2] = "And Repeat Operation";
            Handler.instance().popMessage(content, "No Item Selected", "warning");
        }

    }

    /**
     * shows content of selected spectrum
     */

    final void showSelectedSpectrum() {
        // Reloads a stored spectrum into the editing controls. Setting selection to true makes a
        // later press in Selected Data show this spectrum's stored errors.
        selection = true;
        int index = lst_specs.getSelectedIndex();

        // The stored parameter names replace the contents of Selected Data.
        Vector paramList = m_specG.getParamList(index);
        LordanoListModel model1 = (LordanoListModel) this.lst_selectdata.getModel();
        model1.clear();
        int size = paramList.size();
        for (int ii = 0; ii < size; ii++) {
            model1.addElement((String) paramList.elementAt(ii));
        }
        //populate variable fields
        Variable var = m_specG.getIndexedVariable(index);
        Variable varfx = m_specG.getIndexedFixedVariable(index);
        // Combo selections are set first because a change there runs onVariableChanged or
        // onFixedVariableChanged, which rebuild the unit lists and refill the fields. The unit and
        // text assignments that follow then put back this spectrum's own values, written with
        // String.valueOf rather than the trimmed format.
        this.cb_selectVar.setSelectedItem(var.getName());
        this.cb_fxVar.setSelectedItem(varfx.getName());
        this.cb_VarUnit.setSelectedIndex(var.getUnit());
        this.cb_fxVarUnit.setSelectedIndex(varfx.getUnit());
        this.tf_minVar.setText(String.valueOf(var.getMinValue()));
        this.tf_maxVar.setText(String.valueOf(var.getMaxValue()));
        this.tf_numSteps.setText(String.valueOf(var.numPoints));
        this.tf_fvValue.setText(String.valueOf(varfx.getMinValue()));
    }

    /**
     * This method is called if user changes the spectral Variable
     */

    final void onVariableChanged() {
        // The old spectral units are removed before refreshVariableFields(false) appends those of
        // the new variable; without this the combo would collect units of both variables.
        if (useEvent) {
            if (this.cb_VarUnit.getItemCount() > 0) {
                this.cb_VarUnit.removeAllItems();
            }
            refreshVariableFields(false);
        }
    }

    /**
     * This method is called if user changes the Fixed Variable
     */
    final void onFixedVariableChanged() {
        // The fixed unit list is emptied before refreshVariableFields(true) appends the units for
        // the new fixed variable.
        if (useEvent) {
            if (this.cb_fxVarUnit.getItemCount() > 0) {
                this.cb_fxVarUnit.removeAllItems();
            }
            refreshVariableFields(true);

            // After the refresh, the value field gets a default: an Angle of 70 in Angle.DEG or a
            // Wavelength of 632.8 in Wavelength.NM. The value is converted to the unit now
            // selected and shown with that unit's significant-digit count.
            String item = (String) cb_fxVar.getSelectedItem();

            ParameterInter param;
            if (item.equals("Angle")) {
                param = new Angle(Angle.DEG, 70.0);
            } else {
                param = new Wavelength(Wavelength.NM, 632.8);
            }
            int index = this.cb_fxVarUnit.getSelectedIndex();

            double value = param.getValue1(index);
            int format = param.getSDigit(index);

            this.tf_fvValue.setText(UtilsLeo.trimDoubleToString(value, format));
        }
    }

    /**
     * adds measured data to SELECTED data
     */

    final void addMeasuredData() {
        // Adds the highlighted Available Data entry to Selected Data unless containsRecord finds
        // it already there. Setting selection to false makes the error shown for a selected
        // quantity come from current_meas_error.
        if (this.lst_measdata.getSelectedIndex() != -1) {
            String item = (String) lst_measdata.getSelectedValue();
            LordanoListModel modelSel = (LordanoListModel) this.lst_selectdata.getModel();
            if (!modelSel.containsRecord(item)) {
                modelSel.addElement(item);
            }
            selection = false;
        }
        // The Add button is disabled after every call, even when nothing was highlighted.
        this.btn_addMeas.setEnabled(false);
    }

    /**
     * shows the repeatability and unit of the selected measured parameter
     */
    final void onSelectedDataChanged() {
        // Runs on each mouse press in Selected Data.
        this.btn_removeMeas.setEnabled(true);
        String selected = (String) this.lst_selectdata.getSelectedValue();
        String error;
        // With at least one spectrum and selection true, the error comes from the table at the
        // lst_specs index, and a missing key sets null, which empties the field. Otherwise
        // current_meas_error is used, and the field keeps its text when the name has no entry.
        if (selection && this.lst_specs.getModel().getSize() != 0) {
            Hashtable t = (Hashtable) meas_error.elementAt(lst_specs.getSelectedIndex());
            error = (String) t.get(selected);
            tf_error.setText(error);
        } else {
            //select from current_meas_error
            error = (String) current_meas_error.get(selected);
            if (error != null) {
                tf_error.setText(error);
            }

            System.out.println("lstSelectdata_ItemStateChanged, current error null");
        }
        // The unit label follows the selected quantity, whichever table supplied the error.
        lbl_percent.setText(ElliDerivConstants.getMatchingUnit(selected));
    }

    /*
    * Obtain calculated parameters for error calculation
    *
    */

    final void addCalculatedParam() {
        // Opens an editor for the chosen substrate or layer entry, then adds to the
        // calculated-parameter list every film-stack parameter whose calculate flag is set.
        int index = this.lst_avalParam.getSelectedIndex();
        if (index != -1) {
            ListModel model = this.lst_avalParam.getModel();
            String itemSelec = (String) model.getElementAt(index);
            int layer = -1;
            // The layer number is parsed from the "Layer n:" label built in setFilmStack.
            // indexOf("r") finds the r of Layer at 4, and beg + 2 skips it and the space. For
            // "Layer 12:N,K,d12" the substring from 6 up to the colon at 8 is "12", which gives
            // layer index 11.
            if (!itemSelec.startsWith("Substrate")) {
                int beg = itemSelec.indexOf("r");//Layer
                int end = itemSelec.indexOf(":");
                String ss = itemSelec.substring(beg + 2, end);
                int int_ss = Integer.parseInt(ss);
                layer = int_ss - 1;
            }
            java.awt.Frame frame = null;
            frame = new Frame();
            frame.setSize(320, 320);
            UtilsLeo.centerDialog(frame);
            // layer stays -1 for the substrate entry, which selects the material editor.
            if (layer < 0) {
                MaterialCreator dlg;
                (dlg = new MaterialCreator(frame, true)).setMaterial(m_flmstk.getSubstrate());
                dlg.setVisible(true);
                // isDisplayable is false once a window has been disposed, so the edited material
                // is taken only when the editor was hidden rather than disposed.
                if (dlg.isDisplayable()) {
                    m_flmstk.setSubstrate(dlg.getMaterial());
                    dlg.dispose();
                }
            } else {
                LayerCreator dlg;
                (dlg = new LayerCreator(UtilsLeo.getFrame(), true)).setLayer(m_flmstk.getLayer(layer));
                dlg.setVisible(true);
                // The layer editor follows the same rule, and changeLayer replaces the layer at
                // the parsed index with the edited one.
                if (dlg.isDisplayable()) {
                    Layer res = dlg.getLayer();
                    m_flmstk.changeLayer(layer, res);
                    dlg.dispose();
                }
            }

            // Every parameter flagged for calculation is listed, so flags switched on in the
            // editor show up here. Names already present are not added twice, and no existing
            // entry is removed.
            Enumeration layerParams = m_flmstk.parameters();
            LordanoListModel model2 = (LordanoListModel) this.lst_calcParam.getModel();
            while (layerParams.hasMoreElements()) {
                Parameter param;
                if ((param = (Parameter) layerParams.nextElement()).isCalculate()) {
                    if (!model2.containsRecord(param.getName())) {
                        model2.addElement(param.getName());
                    }
                }
            }
        }
        this.btn_addParam.setEnabled(false);
    }

    /*
    * Removes  the  calculated parameter.
    */
    final void removeCalculatedParam() {
        // Clears the parameter's calculate flag in the film stack as well as removing its name, so
        // the next rebuild in addCalculatedParam leaves it out.
        int index = this.lst_calcParam.getSelectedIndex();
        if (index != -1) {
            String name = (String) lst_calcParam.getModel().getElementAt(index);
            Parameter param = m_flmstk.getParameterByName(name, true);
            param.setCalculate(false);
            ((LordanoListModel) this.lst_calcParam.getModel()).remove(index);
        }
        this.btn_removeParam.setEnabled(false);
    }

    /**
     * sets the range of the selected calculated parameter
     */

    final void setVariableRange() {
        // A selected calculated parameter is required. Only one parameter can carry a range, so
        // replacing an existing one has to be confirmed.
        if (this.lst_calcParam.getSelectedIndex() == -1) {
            String[] con = new String[3];
            con[0] = "NO Parameter is selected";
            con[1] = "Please select a parameter from the list";
            con[2] = "And repeat range setting";
            Handler.instance().popMessage(con, "Parameter is NOT selected", "error");
            return;
        }
        if (m_varCalcParam != null) {
            String con[] = new String[4];
            con[0] = "You have Already Selected Variable Parameter:";
            con[1] = m_varCalcParam.getID();
            con[2] = "Only One Parameter can be Set Variable";
            con[3] = "Do you Want to OverWrite?";

            // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so answering Yes passes the
            // check below.
            int answer = Handler.instance().
                    popConfirmDialog(con, "Overwrite Warning", "YES_NO", JOptionPane.OK_OPTION);

            if (answer != JOptionPane.OK_OPTION) {
                return;
            }
        }

        java.awt.Frame f;
        UtilsLeo.centerDialog(f = new Frame());

        InputRangeDialog dialog;
        (dialog = new InputRangeDialog(f)).setName((String) this.lst_calcParam.getSelectedValue());
        String name = (String) this.lst_calcParam.getSelectedValue();
        double nominal_value;
        // factor goes to the range dialog with the nominal value: 2 by default, 4 when the name
        // holds "@", and 1 when it ends with "Thickness", with the last check winning. dialogUnit
        // stays 0 unless the name holds "N@" or "K@".
        int factor = 2;
        int dialogUnit = 0;
        if (name.indexOf("@") != -1) {
            factor = 4;
        }
        if (name.endsWith("Thickness")) {
            factor = 1;
            dialogUnit = 0;
        }
        Parameter par = null;
        Enumeration layerParams = m_flmstk.parameters();
        while (layerParams.hasMoreElements()) {
            // The loop stops at the first parameter with the same name; par keeps that parameter
            // for the calculate flag applied on OK.
            if (((par = (Parameter) layerParams.nextElement()).getName()).equals(name)) {
                nominal_value = par.getValue();
                OptCnst c;
                if (name.indexOf("N@") != -1) {
                    c = new OptCnst(OptCnst.DC_P, nominal_value, 0.);
                    dialogUnit = 3;
                    // For "N@" the value shown is the first component of an OptCnst of type DC_P
                    // with a zero second component; for "K@" it is the second component with a
                    // zero first one. Both are read in unit 3, and dialogUnit becomes 3.
                    nominal_value = c.getValue1(dialogUnit);
                } else if (name.indexOf("K@") != -1) {
                    c = new OptCnst(OptCnst.DC_P, 0., nominal_value);
                    dialogUnit = 3;
                    nominal_value = c.getValue2(dialogUnit);
                }
                dialog.setNominalVal(nominal_value, factor);
                // The dialog's calculate option starts from the parameter's current flag.
                dialog.setCalculate(par.isCalculate());
                break;
            }
        }
        dialog.setVisible(true);

        // The range is taken only when the dialog was closed with OK. On invalid input the
        // message is shown and m_varCalcParam keeps the previous variable.
        if (dialog.isOK()) {
            System.out.println("Name= " + name);//debug
            double max, min;
            int numPoints;
            try {
                min = UtilsLeo.stringToDouble(dialog.getMinValue());
                max = UtilsLeo.stringToDouble(dialog.getMaxValue());
                numPoints = Integer.parseInt(dialog.getNumPts());
                // The calculate flag is applied inside the try, so it changes only when min, max
                // and the point count all parse.
                par.setCalculate(dialog.isCalculate());
            } catch (Exception excp) {
                dialog.dispose();
                String content[] = new String[]{"Your Input Data is Invalid",
                                                "Please Input Correct Values"};
                Handler.instance().popMessage(content, "Invalid Input", "error");
                return;
            }
            // The new range variable replaces any earlier one. Min and max are stored in
            // dialogUnit, so an N@ or K@ range is taken in unit 3 and all others in unit 0.
            m_varCalcParam = new Variable(name);
            m_varCalcParam.setID(name);
            m_varCalcParam.setMinValue(min, dialogUnit);
            m_varCalcParam.setMaxValue(max, dialogUnit);
            m_varCalcParam.numPoints = numPoints;
            m_cat.info("Unit= " + dialogUnit);
            dialog.dispose();

        }

    }

    /**
     * Selects the confidence level of the calculated error.
     */

    final void selectConfidenceLevel() {
        // Shows the labels from Constants.Chi_CL_Label with the manager's current index
        // preselected. A null result leaves the level unchanged; otherwise the result is the
        // chosen index, which is stored in the manager.
        String[] content = new String[3];
        content[0] = "Please Select the Confidence Level";
        content[1] = "Of the Calculated Error";
        content[2] = "From the Following List:";

        Object index = lordano.utils.SelectionOptionPane.showSingleIndexSelectionDialog(
                "Confidence Level Selection", content, Constants.Chi_CL_Label, m_specG.getConfIndex());

        if (index == null) {
            return;
        } else {
            int int_index = ((Integer) index).intValue();
            m_cat.debug("Selected index= " + int_index);
            m_specG.setConfIndex(int_index);
        }
    }

    /**
     * Selects the type of the noise distribution and asks for
     * the additional settings of the selected type.
     */

    final void selectNoiseType() {
        // Sets the noise type by index into RandomGenCreator.Label, then asks for the extra
        // settings that type needs: index 2 a Cauchy cut-off, 3 a systematic percentage and a
        // random component, 4 a correlation coefficient and a random component.
        String[] content = new String[4];
        content[0] = "Please select a type of Noise distribution.";
        content[1] = "\'Mixed\' type indicates the combination of random";
        content[2] = "And systematic errors (you will be prompted to enter";
        content[3] = "% of systematic error in the mix";
        Object index = lordano.utils.SelectionOptionPane.
                showSingleIndexSelectionDialog
                ("Noise Distribution Selection", content, RandomGenCreator.Label, m_specG.getRandomType());

        if (index == null) {
            return;
        } else {
            int int_index = ((Integer) index).intValue();
            m_cat.debug("Selected index= " + int_index);
            // The type is stored before any follow-up prompt, so cancelling a later prompt keeps
            // the new type with the earlier extra settings.
            m_specG.setRandomType(int_index);
            if (int_index == 2) {//cauchy
                inputCauchyCutOff();
            }
            if (int_index == 3) {//mixed
                int sysPercent = m_specG.getGeneratorCreator().getSysPercent();
                String str = null;
                content = new String[5];
                content[0] = "You have selected a Mixed Noise";
                content[1] = "Please enter % (integer) of the signal attributable to";
                content[2] = "The systematic, periodic  noise component";
                content[3] = "Or leave the default value of" + sysPercent;
                content[4] = "Please enter an INTEGER value";

                str = Handler.instance().popInputDialog(content,
                        "Enter % of system noise component", "info");
                // The answer must be non-blank and pass isIntegerString. For example "25" sets 25
                // %, while "25.5" or a blank answer shows a warning and leaves the percentage and
                // mix type as they were.
                if (StringUtils.isNotBlank(str) && UtilsLeo.isIntegerString(str)) {
                    try {
                        sysPercent = Integer.parseInt(str);
                    } catch (NumberFormatException excp) {
                        //keeps the previous percentage
                    }
                    m_specG.getGeneratorCreator().setSysPercent(sysPercent);

                    content = new String[4];
                    content[0] = "Please select a type of the random component";
                    content[1] = "In the Mixed signal";
                    index = SelectionOptionPane.showSingleIndexSelectionDialog(
                            "Noise Distribution Selection", content, RandomGenCreator.RandomLabel, m_specG.getMixType());
                    if (index != null) {
                        // Mixed and correlated noise both take their random component from
                        // RandomGenCreator.RandomLabel, where index 2 is Cauchy and leads to the
                        // cut-off prompt.
                        int mix_index = (Integer) index;
                        m_specG.setMixType(mix_index);
                        if (mix_index == 2) {//cauchy
                            inputCauchyCutOff();
                        }
                    }

                } else {
                    content = new String[3];
                    content[0] = "Seelected value: " + str;
                    content[1] = "Is not a valid integer number";
                    content[2] = "Please try again";
                    Handler.instance().popMessage(content, "Invalid number", "warning");
                }
            }
            if (int_index == 4) {//correlated
                double corrCoeff = m_specG.getGeneratorCreator().getCorrelation();
                content = new String[4];
                content[0] = "Please enter correlation coefficient";
                content[1] = "Notice that 0.0<corr_coefficient<1.0";
                content[2] = "Last used value is " + corrCoeff;
                content[3] = "It will be used as default, unless you enter different value";
                String str = Handler.instance().
                        popInputDialog(content, "Input Correlation", "info");
                // A null or empty answer keeps the last coefficient; any other text is converted
                // with stringToDouble and stored in the generator.
                if (str != null) {
                    if (!str.equals("")) {
                        m_specG.getGeneratorCreator().setCorrelation(UtilsLeo.stringToDouble(str));
                    }
                }
                content = new String[2];
                content[0] = "Please select a type of ";
                content[1] = "Random noise distribution";
                index = SelectionOptionPane.showSingleIndexSelectionDialog(
                        "Noise Distribution Selection", content, RandomGenCreator.RandomLabel, m_specG.getMixType());
                if (index != null) {
                    int mix_index = (Integer) index;
                    m_specG.setMixType(mix_index);
                    if (mix_index == 2) {//cauchy
                        inputCauchyCutOff();
                    }
                }

            }
        }
    }

    private void inputCauchyCutOff() {
        // Shows the current cut-off as the default. A null or empty answer keeps it, and any other
        // text is converted with stringToDouble and passed to the manager.
        double cutof = m_specG.getGeneratorCreator().getCauchyCutOf();
        String content[] = new String[4];
        content[0] = "You have selected Cauchy Distribution";
        content[1] = "This distribution has very long tails";
        content[2] = "Please enter a cut-off value or leave ";
        content[3] = "The default value of " + cutof;
        String str = Handler.instance().popInputDialog(content, "Input Cut-off value", "info");
        if (str != null) {
            if (!str.equals("")) {
                m_specG.setCauchyCutOf(UtilsLeo.stringToDouble(str));
            }
        }
    }

    /**
     * sets repeatability of the selected Measured parameter
     */

    final void setRepeatability() {
        // A quantity must be selected in Selected Data. The prompt names its unit from
        // ElliDerivConstants.getMatchingUnit.
        String[] content = new String[3];
        String selected = (String) this.lst_selectdata.getSelectedValue();
        if (selected == null) {
            content[0] = "Please Select Measured Parameter First";
            content[1] = "And Repeat Error Assignment";
            content[2] = "";
            Handler.instance().popMessage(content, "No Parameter Selected", "error");
            return;
        }
        String unitName = ElliDerivConstants.getMatchingUnit(selected);
        content[0] = "Please Set a Measurement ";
        content[1] = "Error (Repeatability) for " + selected;
        content[2] = "in " + unitName;
        String str = Handler.instance().
                popInputDialog(content, "Measurements Repeatability", "info");

        if (str != null) {
            // A converted value of -1 counts as rejected input, and nothing is stored or shown.
            // Otherwise the text exactly as typed, for example "0.02", is stored rather than the
            // parsed number.
            double val = UtilsLeo.stringToDouble(str);
            if (val != -1) {
                // The value always goes into the in-progress table, so it is carried into the next
                // spectrum that addSpectrum saves.
                current_meas_error.put(selected, str);
                // This looks up meas_error by the selected spectrum index; with no spectrum
                // selected there is no stored table to update.
                int specIndex = this.lst_specs.getSelectedIndex();
                Hashtable t = specIndex == -1 ? null : (Hashtable) meas_error.elementAt(specIndex);
                // An empty stored table is left alone, so only a spectrum that already holds
                // errors gets this one added.
                if (t != null && !t.isEmpty()) {
                    t.put(selected, str);
                }
                this.tf_error.setText(str);
            }
        }
    }

    /**
     * handler class for active controls
     */

    final class ActionHandler implements ActionListener {

        /**
         * outerDialog refers to the enclosing dialog; every branch below acts through it.
         */
        private ErrorEstDialog outerDialog = ErrorEstDialog.this;

        @Override
        public final void actionPerformed(ActionEvent evt) {
            Object ob = evt.getSource();
            // Only button sources are handled. The action command picks the branch, and an unknown
            // command does nothing.
            if (!(ob instanceof AbstractButton)) {
                return;
            }
            String command = ((AbstractButton) ob).getActionCommand();
            if (command.equals("Estimate")) {
                outerDialog.startErrorEstimation();
            } else if (command.equals("Cancel")) {
                // Close hides the dialog and then releases its resources with dispose.
                outerDialog.setVisible(false);
                outerDialog.dispose();
            } else if (command.equals("AddSpec")) {
                outerDialog.addSpectrum();
            } else if (command.equals("removeSpec")) {
                outerDialog.removeSpectrum();
            } else if (command.equals("Add_meas")) {
                outerDialog.addMeasuredData();
            } else if (command.equals("Remove")) {
                // Removing a measured quantity is handled here: the highlighted Selected Data
                // entry is dropped, but any error stored under that name stays in the tables.
                int index = outerDialog.lst_selectdata.getSelectedIndex();
                if (index != -1) {
                    ((LordanoListModel) outerDialog.lst_selectdata.getModel()).remove(index);
                }
                outerDialog.btn_removeMeas.setEnabled(false);
            } else if (command.equals("Add_param")) {
                outerDialog.addCalculatedParam();
            } else if (command.equals("Remove_param")) {
                outerDialog.removeCalculatedParam();
            } else if (command.equals("Range")) {
                outerDialog.setVariableRange();
            } else if (command.equals("ConfLevel")) {
                outerDialog.selectConfidenceLevel();
            } else if (command.equals("CalcMode")) {
                outerDialog.selectNoiseType();
            } else if (command.equals("Error")) {
                outerDialog.setRepeatability();
            }
        }
    }

    /**
     * handler for mouse events on the lists
     *
     */
    final class MouseHandler extends MouseAdapter {
        private ErrorEstDialog outerDialog = ErrorEstDialog.this;

        @Override
        public final void mouseClicked(MouseEvent evt) {
            Object ob = evt.getSource();
            // A click on lst_specs reaches showSelectedSpectrum from mouseClicked as well as from
            // mousePressed, so it runs twice per click.
            if (ob == outerDialog.lst_specs) {
                outerDialog.showSelectedSpectrum();
            }
        }

        @Override
        public final void mousePressed(MouseEvent evt) {
            Object ob = evt.getSource();
            // Enabling on mousePressed makes each Add or Remove button usable as soon as an entry
            // in its list is pressed.
            if (ob == outerDialog.lst_measdata) {
                outerDialog.btn_addMeas.setEnabled(true);
            } else if (ob == outerDialog.lst_selectdata) {
                outerDialog.onSelectedDataChanged();
            } else if (ob == outerDialog.lst_avalParam) {
                outerDialog.btn_addParam.setEnabled(true);
            } else if (ob == outerDialog.lst_calcParam) {
                outerDialog.btn_removeParam.setEnabled(true);
            } else if (ob == outerDialog.lst_specs) {
                outerDialog.showSelectedSpectrum();
            }
        }

    }

    /**
     * handler for combobox changes
     */
    final class ItemChangeHandler implements ItemListener {
        private ErrorEstDialog outerDialog = ErrorEstDialog.this;

        @Override
        public final void itemStateChanged(ItemEvent ie) {
            // Only cb_present, cb_selectVar and cb_fxVar are routed, and the state change is not
            // checked. Swing reports a selection change as a DESELECTED and a SELECTED event, so
            // each branch runs once for each.
            Object ob = ie.getSource();
            if (ob == outerDialog.cb_present) {
                outerDialog.render = (String) outerDialog.cb_present.getSelectedItem();
            } else if (ob == outerDialog.cb_selectVar) {
                outerDialog.onVariableChanged();
            } else if (ob == outerDialog.cb_fxVar) {
                outerDialog.onFixedVariableChanged();
            }
        }
    }

    final class VariablePanel extends JPanel {
        /**
         * super(true) turns on double buffering. The grid puts the film-stack list in column 0
         * over four rows; rows 0 and 1 hold the labels and controls of the spectral variable, and
         * rows 2 and 3 those of the fixed variable.
         */
        VariablePanel() {
            super(true);
            VariablePanel me = this;
            //<editor-fold defaultstate="collapsed" desc="GUI Design Code">
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();


            me.setLayout(layout);
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.gridwidth = 1;
            constraints.gridheight = 4;
            constraints.insets = new Insets(5, 5, 10, 5);
            // insML has no bottom inset, so each label sits close to the control below it, which
            // uses insMN.
            Insets insMN = new Insets(5, 5, 5, 5);
            Insets insML = new Insets(5, 5, 0, 5);

            lst_currentFilmstack = new JList();
            JScrollPane scr = Handler.instance().createList(120, 120, lst_currentFilmstack, "Current Filmstack");
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            layout.setConstraints(scr, constraints);
            me.add(scr);

            // Only the film-stack list stretches. The weights go back to 0 for the following
            // controls until the fixed-variable label row.
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;
            constraints.anchor = GridBagConstraints.CENTER;

            JLabel labelVar;
            (labelVar = new JLabel("Variable")).setHorizontalAlignment(SwingConstants.CENTER);
            constraints.gridheight = 1;
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.insets = insML;
            constraints.fill = GridBagConstraints.NONE;


            layout.setConstraints(labelVar, constraints);
            me.add(labelVar);
            String[] description = new String[1];

            description[0] = "Select spectral variable";
            cb_selectVar = Handler.instance().createComboBox(120, 20, description);
            cb_selectVar.addItem(variables[0]);
            cb_selectVar.addItem(variables[1]);

            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.insets = insMN;

            layout.setConstraints(cb_selectVar, constraints);
            me.add(cb_selectVar);
            JLabel labelMinVar;
            (labelMinVar = new JLabel("min")).setHorizontalAlignment(SwingConstants.CENTER);
            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.insets = insML;

            layout.setConstraints(labelMinVar, constraints);
            me.add(labelMinVar);
            description[0] = "Low bound of the variable's range";
            tf_minVar = Handler.instance().createTextField("", 60, 20, description);

            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.insets = insMN;

            layout.setConstraints(tf_minVar, constraints);
            me.add(tf_minVar);

            JLabel labelMaxVar;
            (labelMaxVar = new JLabel("max")).setHorizontalAlignment(SwingConstants.CENTER);

            constraints.gridx = 3;
            constraints.gridy = 0;
            constraints.insets = insML;

            layout.setConstraints(labelMaxVar, constraints);
            me.add(labelMaxVar);

            description[0] = "High bound of the variable's range";
            tf_maxVar = Handler.instance().createTextField("", 60, 20, description);

            constraints.gridx = 3;
            constraints.gridy = 1;
            constraints.insets = insMN;

            layout.setConstraints(tf_maxVar, constraints);
            me.add(tf_maxVar);

            JLabel labelNumPoints;
            (labelNumPoints = new JLabel("NumPoints")).setHorizontalAlignment(SwingConstants.CENTER);

            constraints.gridx = 4;
            constraints.gridy = 0;
            constraints.insets = insML;

            layout.setConstraints(labelNumPoints, constraints);
            me.add(labelNumPoints);

            description[0] = "Number of points in the data spectrum";
            tf_numSteps = Handler.instance().createTextField("", 60, 20, description);

            constraints.gridx = 4;
            constraints.gridy = 1;
            constraints.insets = insMN;

            layout.setConstraints(tf_numSteps, constraints);
            me.add(tf_numSteps);

            JLabel labelUnit;
            (labelUnit = new JLabel("Unit")).setHorizontalAlignment(SwingConstants.CENTER);
            constraints.gridx = 5;
            constraints.gridy = 0;
            constraints.insets = insML;

            layout.setConstraints(labelUnit, constraints);
            me.add(labelUnit);

            description[0] = "Unit of the spectral variable";
            // Created empty; refreshVariableFields fills in the unit names once setFilmStack runs.
            cb_VarUnit = Handler.instance().createComboBox(90, 20, description);

            constraints.gridx = 5;
            constraints.gridy = 1;
            constraints.insets = insMN;

            layout.setConstraints(cb_VarUnit, constraints);
            me.add(cb_VarUnit);

            Insets insFV = new Insets(10, 5, 0, 5);

            JLabel labelFixedVar;
            (labelFixedVar = new JLabel("Fixed Variable")).setHorizontalAlignment(SwingConstants.CENTER);

            constraints.gridx = 1;
            constraints.gridy = 2;
            constraints.insets = insFV;
            constraints.anchor = GridBagConstraints.SOUTH;
            // weighty stays 1.0 for all later controls, so rows 2 and 3 take the extra height,
            // with their labels anchored to the bottom of the cells.
            constraints.weighty = 1.0;

            layout.setConstraints(labelFixedVar, constraints);
            me.add(labelFixedVar);

            description[0] = "Select fixed spectral parameter";
            cb_fxVar = Handler.instance().createComboBox(120, 20, description);
            cb_fxVar.addItem(variables[0]);
            cb_fxVar.addItem(variables[1]);

            constraints.gridx = 1;
            constraints.gridy = 3;
            constraints.insets = insMN;
            constraints.anchor = GridBagConstraints.CENTER;

            layout.setConstraints(cb_fxVar, constraints);
            me.add(cb_fxVar);

            JLabel labelFxValue;
            (labelFxValue = new JLabel("Value")).setHorizontalAlignment(SwingConstants.CENTER);

            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.insets = insFV;
            constraints.anchor = GridBagConstraints.SOUTH;

            layout.setConstraints(labelFxValue, constraints);
            me.add(labelFxValue);

            description[0] = "Value of the fixed spectral parameter";
            tf_fvValue = Handler.instance().
                    createTextField("", 60, 20, description);

            constraints.gridx = 2;
            constraints.gridy = 3;
            constraints.insets = insMN;
            constraints.anchor = GridBagConstraints.CENTER;

            layout.setConstraints(tf_fvValue, constraints);
            me.add(tf_fvValue);

            JLabel labelFxUnit = new JLabel("Unit");
            labelFxUnit.setHorizontalAlignment(SwingConstants.CENTER);

            constraints.gridx = 3;
            constraints.gridy = 2;
            constraints.insets = insFV;
            constraints.anchor = GridBagConstraints.SOUTH;

            layout.setConstraints(labelFxUnit, constraints);
            me.add(labelFxUnit);

            description[0] = "Select the unit of fixed parameter";
            cb_fxVarUnit = Handler.instance().createComboBox(60, 20, description);

            constraints.gridx = 3;
            constraints.gridy = 3;
            constraints.insets = insMN;
            constraints.anchor = GridBagConstraints.CENTER;

            layout.setConstraints(cb_fxVarUnit, constraints);
            me.add(cb_fxVarUnit);
            //</editor-fold>
        }
    }

    /**
     * Nested thread, which executes number of trials
     * and displays results.
     */
    public class CalcRunner implements Runnable {
        /**
         * Holds the trial count for one run; the constructor argument replaces the default of 1.
         */
        private ErrorEstDialog outerDialog = ErrorEstDialog.this;
        private int trials = 1;

        public CalcRunner(int trials) {
            this.trials = trials;
        }

        @Override
        public void run() {
            // estimateMaxErrors uses the range variable and the trial count. On a LordaNoException
            // the problem is logged, the cursor is reset and its message and info are shown, and
            // no result is displayed.
            try {
                outerDialog.m_specG.estimateMaxErrors(outerDialog.m_varCalcParam, trials);
            } catch (LordaNoException exception) {
                outerDialog.m_cat.error("Error estimation problem", exception);
                outerDialog.setCursor(Cursor.getDefaultCursor());
                String msg[] = new String[]
                        {"Following Problem occur when calculating errors:",
                         exception.getMsg(), exception.getInfo(),
                         "Please correct the problem and try again"};
                Handler.instance().popMessage(msg, "Problem calculating errors", "error");
                return;
            }
            try {
                ErrorSpectrum spectrum;
                outerDialog.m_cat.debug("Calculation is completed, getting error spectrum");
                spectrum = outerDialog.m_specG.getErrSpectrum();
                outerDialog.m_cat.debug("error spectrum isd retrieved");
                outerDialog.m_cat.debug("Rendering= " + outerDialog.render);
                long time = System.currentTimeMillis();
                Frame frame;
                frame = new Frame();

                // render chooses the output: "Table" opens an ErrorTableDialog with the film stack
                // and wavelength list, and anything else opens a PlotDialog on an ErrorPlotSource
                // built from the same spectrum. Each dialog is disposed once setVisible returns.
                if (outerDialog.render.equals("Table")) {
                    frame.setIconImage(Handler.instance().getFrameIcon());
                    frame.setSize(320, 320);
                    UtilsLeo.centerDialog(frame);
                    ErrorTableDialog d;
                    (d = new ErrorTableDialog(frame)).setTable(spectrum);
                    d.setFilmstack(outerDialog.m_flmstk);
                    d.setWavelengthsList(outerDialog.m_specG.getWavelengthsList());
                    d.setVisible(true);
                    d.dispose();
                } else {
                    ErrorPlotSource source;
                    source = new ErrorPlotSource(spectrum);
                    UtilsLeo.centerDialog(frame);
                    PlotDialog p;
                    (p = new PlotDialog(frame)).setPlot(source, null);
                    p.setVisible(true);
                    p.dispose();
                }
                // The calculated-parameter list is then cleared and refilled with the names of the
                // parameters returned by createParameters.
                Vector v;
                v = outerDialog.m_specG.createParameters();
                LordanoListModel mod;
                (mod = (LordanoListModel) outerDialog.lst_calcParam.getModel()).clear();
                for (int ii = 0; ii < v.size(); ii++) {
                    String name = ((Parameter) v.elementAt(ii)).getName();
                    mod.addElement(name);
                }
                outerDialog.setCursor(Cursor.getDefaultCursor());

            } catch (Exception excp) {
                // Any other exception in the display phase is logged with an empty message.
                outerDialog.m_cat.error("", excp);
            }
        }

    }


}
