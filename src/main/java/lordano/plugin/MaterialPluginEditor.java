/*
 * A Swing window for writing user-defined material plugins, made of a configuration form, a Java
 * source editor above a compiler output pane, and a side panel of buttons with a list of existing
 * plugins. Every button and popup menu item sends its command string to one ActionHandler, which
 * loads, creates, updates, compiles or refreshes. Creating a material passes the form fields, and
 * optionally the editor text, to MaterialTemplateGenerator, writes the generated file and then
 * reloads it through loadMaterial. Update and compile act on the material named by m_materialName
 * and run only once m_generator is set, so a load or a create must come first.
 */
package lordano.plugin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.help.HelpBroker;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.tokenmarker.JavaTokenMarker;

import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.UserParamMaterial;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;

/**
 * Editor allows to create and edit Java definition of the user defined materials,
 * optionally compile and register plugin with the system
 */

public class MaterialPluginEditor extends JFrame {
    /**
     * Records failures from material creation, compilation and help setup.
     */
    private static Category logger = Category.getInstance("lordano.plugin.MaterialPluginEditor");
    // input fields of the material configuration
    private InputPanel m_inputPanel;
    // editor with Java code
    private JEditTextArea m_editorSrc;
    // output from compiler is redirected to the output text area
    private JEditorPane m_editorOut;
    // side panel of buttons (creating, updating, compiling) and the list of plugins
    private SidePanel m_sidePanel;
    /**
     * One listener shared by every button and menu item; it tells them apart by action command
     * string.
     */
    private ActionHandler m_action;
    /**
     * Assigned inside the SidePanel constructor, where it is also bound to the help broker.
     */
    private JButton btn_help;
    // creates template for the MaterialPlugin
    private MaterialTemplateGenerator m_generator;
    // name of the currently loaded material
    private String m_materialName;


    /**
     *  ctor
     *A big  mixture  of  Swing layout and components
     */
    public MaterialPluginEditor() {
        // Lays out a two-column grid: the side panel in column 0 spans both rows, and column 1
        // holds the input panel above the editor/output split pane.
        setIconImage(Handler.instance().getFrameIcon());
        setTitle("Material Plugin Editor");

        JPanel p1 = new JPanel();
        getContentPane().add(p1);

        GridBagLayout gridbag = new GridBagLayout();
        p1.setLayout(gridbag);
        Border b = Constants.getBorder(2, "");
        p1.setBorder(b);
        GridBagConstraints c = new GridBagConstraints();

        //ROW1
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(5, 5, 5, 5);
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        // Column 1 gets weightx 3.0 against the side panel's 1.0, so it takes three quarters of
        // any extra width.
        c.weightx = 3.0;
        c.weighty = 1.0;
        m_inputPanel = new InputPanel();
        gridbag.setConstraints(m_inputPanel, c);
        p1.add(m_inputPanel);

        // Row 2
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        // The split pane row gets weight 3.0 against 1.0 for the input panel row, so most extra
        // height goes to the editors.
        c.weighty = 3.0;

        JSplitPane split_pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // Java source view with Java syntax colouring from JavaTokenMarker.
        m_editorSrc = new JEditTextArea();
        m_editorSrc.setTokenMarker(new JavaTokenMarker());

        // The same 400x300 size is used as both minimum and preferred size, so the split divider
        // cannot shrink the source editor below it.
        Dimension dm = new Dimension(400, 300);
        m_editorSrc.setMinimumSize(dm);
        m_editorSrc.setPreferredSize(dm);
        split_pane.setTopComponent(m_editorSrc);

        m_editorOut = new JEditorPane();
        JScrollPane spane = Handler.instance().createScrolledComponent(400, 100,
                m_editorOut, "Output");
        split_pane.setBottomComponent(spane);

        gridbag.setConstraints(split_pane, c);
        p1.add(split_pane);

        // Must exist before SidePanel is built, because the SidePanel constructor registers
        // m_action on its buttons and menu items.
        m_action = new ActionHandler();
        m_sidePanel = new SidePanel();
        // The constraints object is reused, so fill BOTH, anchor CENTER, the insets and weighty
        // 3.0 carry over from the split pane row.
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 2;
        c.weightx = 1.0;
        gridbag.setConstraints(m_sidePanel, c);
        p1.add(m_sidePanel);
        pack();

    }

    /**
     * Override  setVisible
     * @param toShow
     */
    @Override
    public void setVisible(boolean toShow) {
        // Centers the window only when it is being shown and UtilsLeo.visibleWindowAlt returns
        // false; super.setVisible runs in every case.
        if (!UtilsLeo.visibleWindowAlt(toShow, this)) {
            if (toShow == true) UtilsLeo.centerDialog(this);
        }
        super.setVisible(toShow);
    }

    public static void main(String args[]) {
        // Standalone entry point: logging and look and feel are set up before any component is
        // created.
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        MaterialPluginEditor editor = new MaterialPluginEditor();
        editor.setVisible(true);
    }

    /**
     * loadMaterial  from the class with  the name
     */
    private void loadMaterial(String className) {
        // A load with no earlier create gets a generator built with the no-argument constructor,
        // which the update and compile guards require.
        if (m_generator == null) m_generator = new MaterialTemplateGenerator();
        // Only the editable segment of the material's source file is put into the editor, not the
        // whole generated class.
        String content = m_generator.getEditableSegment(className + ".java");
        m_editorSrc.setText(content);
        // If the classloader returns no instance, the form fields keep their old contents, but the
        // editor text and m_materialName are still replaced.
        UserParamMaterial mat = LordaNoClassloader.getInstance().getMaterialInstance(className);
        if (mat != null) {
            // The material's unit is used directly as an index into the wavelength unit combo.
            m_inputPanel.cb_wlUnit.setSelectedIndex(mat.getUnit());
            Enumeration enumer = mat.parameters();
            StringBuffer buf1 = new StringBuffer();
            StringBuffer buf2 = new StringBuffer();
            // Builds two comma-joined lists in parameter order; for parameters A=1.5 and B=0.2 the
            // names field gets "A,B" and the values field gets "1.5,0.2".
            while (enumer.hasMoreElements()) {
                Parameter p = (Parameter) enumer.nextElement();
                buf1.append(p.getName()).append(',');
                buf2.append(p.getValue()).append(',');
            }
            String strValues = buf1.toString();
            // Drops the trailing comma that the loop leaves after the last entry.
            strValues = strValues.substring(0, strValues.length() - 1);
            String strParameters = buf2.toString();
            strParameters = strParameters.substring(0, strParameters.length() - 1);
            m_inputPanel.tf_paramNames.setText(strValues);
            m_inputPanel.tf_paramValues.setText(strParameters);
            m_inputPanel.tf_matName.setText(className);
        } // end if
        // Setting the name here is what enables the update and compile commands for this material.
        m_materialName = className;
    }

    // handles action when creating new material from the template
    private void createMaterial() {
        // Any exception during creation is logged and reported in a warning dialog instead of
        // escaping into the event dispatch code.
        try {
            // get line separator
            String sep = Constants.SEPARATOR;
            // verify that input  is ok
            if (!m_inputPanel.verify()) {
                String[] content = new String[2];
                content[0] = "Some input values are invalid";
                content[1] = "Please correct and try again";
                Handler.instance().popMessage(content, "Invalid input", "warning");
                return;
            }
            // arrange data into arrays:
            String className = m_inputPanel.tf_matName.getText().trim();
            double[] paramValues = m_inputPanel.getParamValues();
            String[] paramNames = m_inputPanel.getParamNames();
            // Names and values are paired by position, so their counts must match; names "a,b"
            // with values "1.0" gives 2 against 1 and is rejected here.
            if (paramValues == null || paramNames == null ||
                    paramValues.length != paramNames.length) {
                String[] content = new String[4];
                content[0] = "Some input values are invalid";
                content[1] = "Parameters names and values should be comma separated";
                content[2] = "The number of names and values should match";
                content[3] = "Please correct and try again";
                Handler.instance().popMessage(content, "Invalid input", "warning");
                return;
            }
            // get formula from the editor
            String[] userFormula = null;
            // Leftover editor text is carried into the new material only if the user picks option
            // index 1 ("Use it"); any other result leaves userFormula null.
            String txt = m_editorSrc.getText();
            if (StringUtils.isNotBlank(txt)) {
                String[] options = new String[2];
                options[0] = "Discard content";
                options[1] = "Use it";
                String[] msg = new String[2];
                msg[0] = "Text editor content is not empty";
                msg[1] = "Would you like to discard it or use in the new material?";
                int res = Handler.instance().popOptionDialog(msg,
                        "How to use the content", "info", options, options[0]);
                // use content of the editor
                if (res == 1) {
                    // StringUtils.split treats the separator as a set of characters and merges
                    // adjacent ones, so blank lines in the editor are dropped.
                    userFormula = StringUtils.split(txt, sep);
                }
            } // end if
            // Replaces any previous generator; the two combo selections are passed as indices, not
            // as labels.
            m_generator = new MaterialTemplateGenerator(className,
                    m_inputPanel.cb_wlUnit.getSelectedIndex(),
                    paramNames, paramValues, userFormula,
                    m_inputPanel.cb_ocUnit.getSelectedIndex());
            // here we start generating content of the plugin
            String generatedString = m_generator.processTemplateGeneration();
            // A null result means template processing failed, and creation stops here without a
            // dialog.
            if (generatedString == null) {
                return; // template processing failed
            }
            //write string to file
            boolean written = m_generator.writeFile(generatedString);
            if (!written) {
                String[] content = new String[3];
                content[0] = "Problem writing data to file";
                content[1] = "Please check that this file is not open by other application";
                content[2] = "Check log file for details";
                Handler.instance().popMessage(content, "Problem writing to file", "warning");
                return;
            } // end if
            // Reloading shows the editable segment from the newly written file and records the
            // material name for later update and compile.
            loadMaterial(className);
        } catch (Exception e) {
            logger.error("Problem creating new material", e);
            String[] content = new String[2];
            content[0] = "Problem creating new material";
            content[1] = "Please check the log file for details";
            Handler.instance().popMessage(content, "Problem creating material", "warning");
            return;
        }
    }

    // updates formula section of the material
    private void updateMaterial() {
        // The editor text is split into lines the same way as in createMaterial, and only the
        // formula section of the current material's file is rewritten.
        String separator = Constants.SEPARATOR;
        String txt = m_editorSrc.getText();
        String[] formulaText = StringUtils.split(txt, separator);
        m_generator.updateFormula(m_materialName + ".java", formulaText);
    }

    // compiles recently updated or created material
    private void compileMaterial() {
        try {
            // Compiles in two runs: the first is awaited so its result can be checked, and only if
            // it succeeds is a final run, flagged with setFinalRun, queued.
            PluginCompiler compiler = new PluginCompiler(0);
            compiler.setCompiler(m_materialName);
            ThreadPool.instance().addRequestAndWait(compiler);
            if (compiler.hasCompiled()) { // add serial id and rebuild material
                // Appends a marker line to the compiler's writer, so the output pane shows the
                // first run's output followed by this note.
                compiler.getWriter().write(Constants.SEPARATOR + " Adding serialization UID and recompiling material");
                m_editorOut.setText(compiler.getWriter().toString());
                compiler.setFinalRun(true);
                // final run is queued without waiting for it
                ThreadPool.instance().addRequest(compiler);
                // The pane shows what the writer holds when it is read here, which can come before
                // anything the queued final run writes.
                m_editorOut.setText(compiler.getWriter().toString());
            } else {  // compile failed
                String msg[] = new String[2];
                msg[0] = "There was a problem compiling material";
                msg[1] = "Please check the error message and correct the problem";
                // On failure the compiler messages are not copied to the output pane; only this
                // dialog is shown.
                Handler.instance().popMessage(msg, "Problem compiling material", "warning");
            }
        } catch (Exception e) {
            // Failures here are logged only, with no dialog for the user.
            logger.error("Problem compiling User material");
        }
    }

    /**
     * Routes commands by string, so each string here must match the one given to the button or
     * menu item in SidePanel.
     */
    private class ActionHandler implements ActionListener {
        /**
         * Same object as MaterialPluginEditor.this, kept so the branches can reach the outer
         * frame's fields.
         */
        private MaterialPluginEditor outer;

        public ActionHandler() {
            outer = MaterialPluginEditor.this;
        }

        @Override
        public final void actionPerformed(ActionEvent evt) {
            String command = evt.getActionCommand();
            if (command.equals("load_material")) { // request to load the selected material
                // The index is the one captured on the last right-click; -1 means no row was
                // selected then, and loading is skipped.
                if (outer.m_sidePanel.s_selectedIndex != -1) {
                    String value = outer.m_sidePanel.s_model.getRecord(outer.m_sidePanel.s_selectedIndex);
                    outer.loadMaterial(value);
                } // end if
            } else if (command.equals("create_material")) { // request to create material from the template
                createMaterial();
            } else if (command.equals("update_material")) { // update material formula
                // Both checks are needed because updateMaterial dereferences m_generator and
                // builds the file name from m_materialName.
                if (outer.m_generator != null &&
                        StringUtils.isNotBlank(outer.m_materialName)) {
                    updateMaterial();
                }
            } else if (command.equals("compile_material")) { // request to compile material
                if (outer.m_generator != null &&
                        StringUtils.isNotBlank(outer.m_materialName)) {
                    compileMaterial();
                }
            } else if (command.equals("close_dialog")) { // hide the editor
                outer.setVisible(false);
            } else if (command.equals("refresh")) {
                // The classloader rescans its plugins first, so the list rebuilt next reflects the
                // current set.
                LordaNoClassloader.getInstance().refreshPlugins();
                outer.m_sidePanel.loadPlugins();
            } // end if
        } // end action performed
    } // end class ActionHandler

    /**
     * Side Panel of buttons to allow quick access to the most used functionality
     * such as  creating new, updating and registering  Material Plugin  classes.
     * Also contains list of the currently available plugins.
     */
    final class SidePanel extends JPanel {
        // list model for containing list of material plugins
        LordanoListModel s_model;
        // this index in the list is selected when user makes selection with right- click
        int s_selectedIndex = -1;

        /**
         * Double-buffered panel with the button group in row 0 and the scrolled plugin list in row
         * 1, both stretching to fill.
         */
        SidePanel() {
            super(true);
            Border b = Constants.getBorder(2, "");
            setBorder(b);
            GridBagLayout gridbag = new GridBagLayout();
            setLayout(gridbag);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.fill = gbc.BOTH;
            gbc.weighty = 1.0;
            gbc.weightx = 1.0;
            JPanel p1 = new JPanel();
            b = Constants.getBorder(2, "");
            p1.setBorder(b);
            GridBagLayout gbl1 = new GridBagLayout();
            p1.setLayout(gbl1);
            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.gridx = 0;
            gbc1.gridy = 0;
            gbc1.anchor = GridBagConstraints.NORTH;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.insets = new Insets(5, 5, 5, 5);
            // The same two-line tooltip array is rewritten before each button is created.
            String[] msg = new String[2];
            msg[0] = "Create new material type and load editable section";
            msg[1] = "To enter and/or edit dispersion equations";
            JButton btn1 = Handler.instance().createFullButton("Create Material",
                    null, 120, 25, msg, m_action, "create_material");
            gbl1.setConstraints(btn1, gbc1);
            p1.add(btn1);
            // second button
            gbc1.gridy = 1;

            msg[0] = "Update current material with the editable section data";
            msg[1] = "Only editable section of the material file will be updated";
            JButton btn12 = Handler.instance().createFullButton("Update Material",
                    null, 120, 25, msg, m_action, "update_material");
            gbl1.setConstraints(btn12, gbc1);
            p1.add(btn12);
            // third button

            gbc1.gridy = 2;
            msg[0] = "Compile and register new material type";
            msg[1] = "Note. If there any compilation problem - details will be displayed";
            JButton btn13 = Handler.instance().createFullButton("Register",
                    null, 120, 25, msg, m_action, "compile_material");
            // The Register button triggers compile_material, which compiles the current material
            // in two runs.
            gbl1.setConstraints(btn13, gbc1);
            p1.add(btn13);

            gbc1.gridy = 3;
            msg[0] = "Close dialog and return to the main screen";
            msg[1] = "New registered materials will be now available";
            JButton btn14 = Handler.instance().createFullButton("Close",
                    "Cancel_.gif", 120, 25, msg, m_action, "close_dialog");
            gbl1.setConstraints(btn14, gbc1);
            p1.add(btn14);
            gbc1.gridy = 4;
            msg[0] = "Dosplay context help ";
            msg[1] = "And list the reference to available Math functions";
            // Unlike the other buttons, this one gets no action listener; it is wired to the help
            // broker further down.
            btn_help = Handler.instance().createButton("Help",
                    "QuestionDialog.gif", 120, 25, msg);
            gbl1.setConstraints(btn_help, gbc1);
            p1.add(btn_help);
            gridbag.setConstraints(p1, gbc);
            add(p1);
            // create list of the available plugins
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = gbc.BOTH;
            msg[0] = "The list of currently available plugins";
            msg[0] = "Right- click on the record and use the menu to load";
            JList list = new JList();
            JScrollPane sp = Handler.instance().createList(120, 200, list, "Material Plugins");
            // The cast relies on createList installing a LordanoListModel on the list; any other
            // model type would throw ClassCastException.
            s_model = (LordanoListModel) list.getModel();
            // Must come after s_model is assigned, because loadPlugins fills that model.
            loadPlugins();
            gridbag.setConstraints(sp, gbc);
            add(sp);
            // create popup menu
            final JPopupMenu menu = new JPopupMenu();
            JMenuItem item = Handler.instance().createMenuItem("Load material", -1, -1, "Load existing plugin material for editing and review");
            item.setIcon(Handler.instance().getImage("GetData.gif"));
            item.setActionCommand("load_material");
            item.addActionListener(m_action);
            menu.add(item);

            JMenuItem item1 = Handler.instance().createMenuItem("Remove material", -1, -1, "Delete plugin material from the system");
            item1.setIcon(Handler.instance().getImage("Cancel_.gif"));
            item1.setActionCommand("remove_material");
            item1.addActionListener(m_action);
            menu.add(item1);

            JMenuItem item2 = Handler.instance().createMenuItem("Refreah list", -1, -1, "refresh current plugin materials list");
            item2.setActionCommand("refresh");
            item2.addActionListener(m_action);
            menu.add(item2);

            // Only a right-click opens the popup menu; left-clicks keep the default list selection
            // behaviour.
            list.addMouseListener(new MouseAdapter() {
                @Override
                public final void mousePressed(final MouseEvent e) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        // Stores the list selection at right-click time so the later load_material
                        // command knows which record to open.
                        s_selectedIndex = list.getSelectedIndex(); // DON'T DELETE
                        // Opens the menu offset 30 pixels right and 10 down from the click point,
                        // relative to the list.
                        menu.show(list, e.getX() + 30, e.getY() + 10);
                    }
                }
            });
            // setup help    hndler  for button
            try {
                // Help setup failure is only logged, so the editor still opens without working
                // help.
                HelpBroker hb = TFPropMgr.instance().getHelpBroker();
                hb.enableHelpOnButton(btn_help, "PluginEditor_help", null);
            } catch (Exception e) {
                logger.error("Problem with online Help", e);
            } // end catch
        }

        /**
         * loads current user plugins from classloader
         */
        protected final void loadPlugins() {
            // Strips the file extension after the last dot, so "Silicon.java" becomes "Silicon",
            // the class name loadMaterial expects.
            String[] plugins = LordaNoClassloader.getInstance().getMaterialJavaPlugins();
            // A null or empty result leaves the list model as it was, so a refresh that finds no
            // plugins keeps the old entries.
            if (plugins != null && plugins.length > 0) {
                for (int i = 0; i < plugins.length; i++) {
                    int pos = plugins[i].lastIndexOf('.');
                    plugins[i] = plugins[i].substring(0, pos);
                }
                s_model.addFreshArray(plugins);
            } // end if

        }
    } // end side panel

    /**
     * Contains input components: name, some properties..
     */
    final class InputPanel extends JPanel {
        JTextField tf_matName;
        JTextField tf_paramValues;
        JTextField tf_paramNames;
        JComboBox cb_wlUnit;
        JComboBox cb_ocUnit;

        /**
         * Four-column grid: labels in column 0, name field and unit combos in column 1, parameter
         * labels in column 2 and parameter fields in column 3.
         */
        InputPanel() {
            super(true);
            Border b = Constants.getBorder(1, "Material configuration");
            setBorder(b);
            GridBagLayout gbl = new GridBagLayout();
            setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;// pair of row
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(5, 5, 5, 5);
            gbc.weightx = 1.0;
            JLabel lab = new JLabel("Material Name:");
            gbl.setConstraints(lab, gbc);
            add(lab);
            // label 2
            gbc.gridy = 1;
            JLabel lab1 = new JLabel("Wavelength unit:");
            gbl.setConstraints(lab1, gbc);
            add(lab1);
            // label 3
            gbc.gridy = 2;
            JLabel lab2 = new JLabel("Optical unit:");
            gbl.setConstraints(lab2, gbc);
            add(lab2);

            gbc.anchor = GridBagConstraints.CENTER;
            gbc.gridx = 1;
            gbc.gridy = 0;
            String[] content = new String[2];
            content[0] = "The name of the new material type";
            content[1] = "This name should be unique";
            tf_matName = Handler.instance().createTextField("", 100, 25, content);
            gbl.setConstraints(tf_matName, gbc);
            add(tf_matName);
            // wave units combo

            gbc.gridy = 1;
            content[0] = "Select the wavelength unit";
            content[1] = "That will be  used in dispersion formulae";
            cb_wlUnit = Handler.instance().createComboBox(100, 25, content);
            cb_wlUnit.setModel(new DefaultComboBoxModel(Wavelength.Label));
            // Preselects the third entry of Wavelength.Label; the selected index, not the label,
            // is what gets passed to the generator.
            cb_wlUnit.setSelectedIndex(2);
            gbl.setConstraints(cb_wlUnit, gbc);
            add(cb_wlUnit);
            // optical unit combo

            gbc.gridy = 2;
            content[0] = "Select the optical constants unit";
            content[1] = "That will be  used in dispersion formulae";
            cb_ocUnit = Handler.instance().createComboBox(100, 25, content);
            cb_ocUnit.setModel(new DefaultComboBoxModel(OptCnst.Label_Combo_Unit));
            // Preselects the fourth entry of OptCnst.Label_Combo_Unit as the default optical unit.
            cb_ocUnit.setSelectedIndex(3);
            gbl.setConstraints(cb_ocUnit, gbc);
            add(cb_ocUnit);
            // Part 2 - parameter values and names
            // label 1
            gbc.anchor = GridBagConstraints.EAST;
            gbc.gridx = 2;
            gbc.gridy = 0;
            JLabel lab_val = new JLabel("Parameters values:");
            gbl.setConstraints(lab_val, gbc);
            add(lab_val);
            gbc.gridy = 1;
            JLabel lab_par = new JLabel("Parameters names:");
            gbl.setConstraints(lab_par, gbc);
            add(lab_par);
            // create text  fields
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.gridx = 3;
            gbc.gridy = 0;
            content[0] = "A list of comma separated default values";
            content[1] = "Of the material parameters";
            tf_paramValues = Handler.instance().createTextField("", 120, 25, content);
            gbl.setConstraints(tf_paramValues, gbc);
            add(tf_paramValues);
            // second row
            gbc.gridy = 1;
            content[0] = "A list of comma separated names of the material";
            content[1] = "parameters. Names will be displayed in the table and charts";
            tf_paramNames = Handler.instance().createTextField("", 120, 25, content);
            gbl.setConstraints(tf_paramNames, gbc);
            add(tf_paramNames);
        }

        /**
         * Checks that the required fields are not blank and marks their borders
         *
         * @return true if all required fields are filled in
         */
        final boolean verify() {
            // Each field's border is set in the same pass, so every blank field is marked at once
            // rather than stopping at the first.
            boolean ok = true;
            if (StringUtils.isBlank(tf_matName.getText())) {
                ok = false;
            }
            // At this point ok reflects only the name check, so this border reports the name field
            // alone.
            Handler.instance().setSpecialBorder(tf_matName, ok);
            if (StringUtils.isBlank(tf_paramValues.getText())) {
                ok = false;
                Handler.instance().setSpecialBorder(tf_paramValues, false);
            } else {
                Handler.instance().setSpecialBorder(tf_paramValues, true);
            }
            if (StringUtils.isBlank(tf_paramNames.getText())) {
                ok = false;
                Handler.instance().setSpecialBorder(tf_paramNames, false);
            } else {
                Handler.instance().setSpecialBorder(tf_paramNames, true);
            }
            return ok;
        }

        /**
         * Converts comma separated text string into the String array
         *
         * @return - the array of the user parsed values
         */
        private static String[] parseList(JTextField tfield) {
            // Returns null for blank input, a single element when there is no comma, and otherwise
            // the comma-split tokens.
            String[] values = null;
            String txt = tfield.getText().trim();
            if (StringUtils.isNotBlank(txt)) {
                int pos = txt.indexOf(',');
                if (pos == -1) { // we have just one line as input
                    values = new String[1];
                    values[0] = txt;
                } else { // split by comma
                    // StringUtils.split drops empty tokens and does not trim, so "a,,b" gives
                    // ["a","b"] and "a, b" gives ["a"," b"].
                    values = StringUtils.split(txt, ',');
                } // end if
            }   // end if
            return values;
        }

        // //////////getter section ///////////////////

        /**
         * Converts comma separated text string of the material parameter values into
         * the double array
         *
         * @return - the array of the user parsed values
         */
        final double[] getParamValues() {
            // Converts each token with UtilsLeo.stringToDouble; blank input returns null, which
            // createMaterial treats as invalid.
            double[] values = null;
            String[] strValues = parseList(tf_paramValues);
            if (strValues != null) {
                values = new double[strValues.length];
                for (int i = 0; i < strValues.length; i++) {
                    values[i] = UtilsLeo.stringToDouble(strValues[i]);
                } // end for
            } // end if
            return values;
        }

        /**
         * returns String  array of parameter names
         *
         * @return array  of parameter names
         */
        final String[] getParamNames() {
            // Returns null for a blank field, and the same token rules apply as for the values, so
            // the counts from the two fields can be compared.
            return parseList(tf_paramNames);
        }

    }  // end input panel

}
