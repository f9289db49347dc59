/*
 * Coordinates the material-editing dialogs, their parameter tables and their dispersion charts
 * through one shared controller. Dialogs and tables are kept in two index-aligned lists, and the
 * last entry of each is the one most methods act on. setMaterial picks a table layout by material
 * type, and each init method follows the same steps: install a new MaterialTableModel, register
 * per-cell editors and renderers, notify listeners, push the material to the current dialog, and
 * rebuild the chart in tab 0. One MaterialAction listener serves every combo and button created
 * here, dispatching on action-command strings: unit changes, constituent or oscillator counts,
 * repository Cancel/O.K./Save, and numeric constituent buttons. addDialog and addTable must both
 * be called for a dialog before any init method runs.
 */
package lordano.ui.controls;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.legend.Legend;
import lt.monarch.chart.view.LabeledChart;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Brugg2;
import lordano.core.Ellipsometry.Brugg3;
import lordano.core.Ellipsometry.CPExciton;
import lordano.core.Ellipsometry.CombinedMaterial;
import lordano.core.Ellipsometry.CompoundBinaryMaterial;
import lordano.core.Ellipsometry.CompoundMaterialBase;
import lordano.core.Ellipsometry.EMABase;
import lordano.core.Ellipsometry.FormBirMaterial;
import lordano.core.Ellipsometry.HOscillator;
import lordano.core.Ellipsometry.LorentzDrudeOscillatorIR;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.OscillatorIF;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Sellmeier;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.TabularAnisotropic;
import lordano.core.Ellipsometry.TaucLorentzMulti;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.core.Store.Store;
import lordano.ui.dialog.LoadDialog;
import lordano.ui.dialog.MaterialCreator;
import lordano.ui.dialog.MaterialLayerBaseDialog;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.Material2DChart;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.table.ButtonEditor;
import lordano.utils.table.ButtonRenderer;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComboBoxRenderer;
import lordano.utils.table.MaterialTableModel;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

/**
 * Controller Class to reflect actions on the Table/Chart controls.
 * Each Table has One-to-many relationship with Charts displayed on the Tab pane
 * This object keeps track of the active Table, Dialog and Chart. It is a singleton
 */
public class MaterialLayerCtrl {

    /**
     * Created lazily by instance() and cleared by kill(), so the next instance() call builds a
     * controller with empty lists; MaterialAction objects made earlier keep referring to the old
     * controller.
     */
    private static MaterialLayerCtrl sharedInstance;
    private static Category log = Category.getInstance("lordano.ui.controls.MaterialLayerCtrl");
    public static final String MATERIAL_PROPERTY = "Material";
    public static final String MATERIAL_TABLE = "material";
    public static final String PROFILE_TABLE = "profile";
    /**
     * Maps the dialog index, written as a decimal string such as "0" for the first dialog, to an
     * ArrayList of ChartEntry objects with one entry per chart tab, so a tab index selects an
     * entry.
     */
    private HashMap chartEntries;
    /**
     * Dialogs in the order they were added; the last element is treated as the current dialog, and
     * index i matches index i in tables.
     */
    private ArrayList dialogs;
    /**
     * Tables parallel to dialogs: the element at index i belongs to dialog i, and the last one is
     * the table that the init methods rebuild.
     */
    private ArrayList tables;
    private JTable profileTable;
    /**
     * A single listener shared by every combo box and button this controller creates; it routes
     * events by their action-command strings.
     */
    private MaterialAction actionListener = new MaterialAction();
    /**
     * Created on the first listener registration; while it is null, firePropertyChange does
     * nothing.
     */
    private PropertyChangeSupport changeSupport;

    private MaterialLayerCtrl() {
        super();
        dialogs = new ArrayList();
        tables = new ArrayList();
        chartEntries = new HashMap();
    }

    /**
     * Double-checked creation: only a caller that finds the field null enters the lock, and the
     * second null test inside stops a second controller being built when two callers race.
     */
    public static MaterialLayerCtrl instance() {
        if (sharedInstance == null) {
            synchronized (MaterialLayerCtrl.class) {
                if (sharedInstance == null) {
                    sharedInstance = new MaterialLayerCtrl();
                }
            }
        }
        return sharedInstance;
    }

    public static void kill() {
        sharedInstance = null;
    }

    /**
     * A null listener is ignored, and the PropertyChangeSupport is only created when the first
     * real listener arrives.
     */
    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removing before any listener was added, or passing null, returns quietly.
     */
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * PropertyChangeSupport only notifies when the old and new values differ, so callers pass
     * false and true to make the event always go out.
     */
    protected void firePropertyChange(String propName, boolean old, boolean nw) {
        if (changeSupport == null) {
            return;
        }
        changeSupport.firePropertyChange(propName, old, nw);
    }

    /**
     * Adding new dialog to the Controller
     */
    public void addDialog(MaterialLayerBaseDialog dlg) {
        // Must be paired with an addTable call for the same dialog, because updateDialogList
        // removes entries from both lists at the same index.
        dialogs.add(dlg);
    }

    /**
     * Setting profile table
     */
    public void setProfileTable(JTable profileTable) {
        // Kept apart from the dialog and table lists, so updateDialogList and closeDialog never
        // touch it.
        this.profileTable = profileTable;
    }

    /**
     * Getting profile
     */
    public JTable getProfileTable() {
        return profileTable;
    }

    /**
     * Adding new table (associated with active dialog) to the Controller
     */
    public void addTable(JTable jtable) {
        // Appended at the same position as its dialog; all init methods rebuild the last table
        // added.
        tables.add(jtable);
    }

    /**
     * update list of dialogs tables and chart entries
     * Dialogs that are missing or no longer visible are disposed and removed
     * together with their tables and chart entries
     */
    public void updateDialogList() {
        // Walks from the end so that removing index i does not shift the entries still to be
        // checked.
        JDialog dlg;
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            dlg = (JDialog) dialogs.get(i);
            // Visible dialogs are kept along with their tables and charts.
            if ((dlg != null) && dlg.isVisible()) {
                continue;
            }
            // A null entry is removed without being disposed.
            if (dlg != null)
                dlg.dispose();
            dialogs.remove(i);
            // Assumes tables holds at least as many entries as dialogs; otherwise remove throws
            // IndexOutOfBoundsException.
            tables.remove(i);
            // Chart lists use the same index as their key, written as a string, for example "2"
            // for the third dialog.
            chartEntries.remove(String.valueOf(i));
        }
    }

    /**
     * Getting last table added to list
     */
    public JTable getTable() {
        // Throws IndexOutOfBoundsException when no table has been added.
        return (JTable) tables.get(tables.size() - 1);
    }

    /**
     * Same precondition as getTable: at least one dialog must be registered.
     */
    private MaterialLayerBaseDialog currentDialog() {
        return (MaterialLayerBaseDialog) this.dialogs.get(dialogs.size() - 1);
    }

    /**
     * Assuming  that we have a current dialog (one to update chart)
     */
    public void addPlotToChart(Material material) {
        // Adds the material as a new series on the chart of the tab currently selected in the
        // current dialog; addSeries ignores it if that tab has no chart entry.
        addSeries(material, ((MaterialLayerBaseDialog) dialogs.get(dialogs.size() - 1)).getChartPane().getSelectedIndex());
    }

    /**
     * Assigning Material Model to Chart Model
     */
    public void setChartForTable() {
        // Builds a chart from the current table's model, records it as entry 0 for the current
        // dialog, and shows it in tab 0, so each table rebuild replaces the first chart rather
        // than adding a new tab.
        int idx = dialogs.size() - 1;
        MaterialLayerBaseDialog dlg = (MaterialLayerBaseDialog) dialogs.get(idx);
        JTabbedPane tabbedPane = dlg.getChartPane();
        JTable table = (JTable) tables.get(idx);
        MaterialTableModel model = (MaterialTableModel) table.getModel();
        Material2DChart materialChart = new Material2DChart(model, 0);
        LabeledChart labeledChart = materialChart.createLabeledChart("Dispersion Spectrum");
        PrintableChartPanel chartPanel = new PrintableChartPanel(labeledChart);
        chartPanel.setHotSpotMap(new SimpleHotSpotMap());
        // Id 0 replaces the first entry, so series added earlier to tab 0 through addSeries are
        // dropped with the old chart.
        setEntry(labeledChart, materialChart, 0);
        //tab title is the material name of the first chart model
        String resultMaterialName = materialChart.getChartModel()[0].getMaterialName();
        // The first call creates the tab; later calls swap the component and title in place, which
        // leaves any other tabs untouched.
        if (tabbedPane.getTabCount() == 0) {
            tabbedPane.addTab(resultMaterialName, chartPanel);
        } else {
            tabbedPane.setComponentAt(0, chartPanel);
            tabbedPane.setTitleAt(0, resultMaterialName);
        }
    }

    /**
     * Dispatches by runtime type in this order: Tabular types first, then EMA, then parameter
     * materials, always with layer set to false. The ParamMaterialBase overload is chosen at
     * compile time, so a CombinedMaterial passed here gets the ParamMaterialBase layout, not the
     * one from initParamTable(CombinedMaterial).
     */
    public void setMaterial(Material material) {
        if (material instanceof Tabular || material instanceof TabularAnisotropic)
            initTabularTable(material, false);
        else if (material instanceof EMABase)
            initEMATable((EMABase) material, false);
        else if (material instanceof ParamMaterialBase)
            initParamTable((ParamMaterialBase) material);
        // Fired on every call, including when no branch matched.
        firePropertyChange("Anisotropy", false, true);
    }

    public void initDefaultTabular(Tabular material) {
        material.initDefaultMaterial();
    }

    /**
     * Rebuilds the current table for tabular data: unit combos sit in row 0, wavelength in column
     * 1 and optical constant in column 2, and the layer flag is stored on the new model.
     */
    public void initTabularTable(Material material, boolean layer) {
        JTable jtable = (JTable) tables.get(tables.size() - 1);
        jtable.setModel(new MaterialTableModel(material));
        ((MaterialTableModel) jtable.getModel()).setLayerType(layer);
        javax.swing.table.TableColumnModel tcm = jtable.getColumnModel();
        // Keeps column 0 narrow.
        tcm.getColumn(0).setPreferredWidth(20);

        LordaNoTableCellEditor editor = new LordaNoTableCellEditor();
        //create wavelength combo
        JComboBox jWavelengthCombo = new JComboBox(Wavelength.Label);
        jWavelengthCombo.setFont(lordano.utils.Constants.title_font);
        jWavelengthCombo.setActionCommand("wlUnitCombo");
        jWavelengthCombo.addActionListener(actionListener);
        //create optical constant combo
        JComboBox jOptCstCombo = new JComboBox(OptCnst.Label_Combo_Unit);
        jOptCstCombo.setFont(lordano.utils.Constants.title_font);
        jOptCstCombo.setActionCommand("ocUnitCombo");
        jOptCstCombo.addActionListener(actionListener);

        // The composite editor is keyed by row and then column; cells without a registered editor
        // fall back to its own default behaviour.
        editor.add(0, 1, new DefaultCellEditor(jWavelengthCombo));
        editor.add(0, 2, new DefaultCellEditor(jOptCstCombo));

        // Registering it as the Object default makes the table consult it for every cell.
        jtable.setDefaultEditor(Object.class, editor);

        LordaNoTableCellRenderer renderer = new LordaNoTableCellRenderer("Tabular");
        // The renderers wrap the same combo instances as the editors, so the shown selection
        // matches the edited one.
        renderer.add(0, 1, new ComboBoxRenderer(jWavelengthCombo));
        renderer.add(0, 2, new ComboBoxRenderer(jOptCstCombo));
        jtable.setDefaultRenderer(Object.class, renderer);
        // Notifies listeners registered on the JTable itself under MATERIAL_PROPERTY; 0 to 1
        // guarantees the values differ, so the event fires.
        jtable.firePropertyChange(MATERIAL_PROPERTY, 0, 1);
        // The dialog is updated before the chart is rebuilt, and setChartForTable reads the model
        // that was just installed on the table.
        currentDialog().updateMaterial(material);
        setChartForTable();
    }


    /**
     * Layout for FormBirMaterial: unit combos in rows 3 and 4 of column 1, two constituent buttons
     * in rows 6 and 7, and, for layers, two check boxes in rows 8 and 9 of column 2. Unlike the
     * other init methods, the editor is attached to columns rather than installed as the table
     * default.
     */
    public void initFormBirTable(FormBirMaterial material, boolean layer) {
        int numConstituents = material.getNumConstituents();

        JTable jtable = (JTable) tables.get(tables.size() - 1);
        MaterialTableModel materialTableModel = new MaterialTableModel(material);
        materialTableModel.setLayerType(layer);
        jtable.setModel(materialTableModel);

        LordaNoTableCellEditor editor = new LordaNoTableCellEditor();
        LordaNoTableCellRenderer renderer = new LordaNoTableCellRenderer("Parameter");

        //create wavelength combo
        JComboBox jWavelengthCombo = new JComboBox(Wavelength.Label);
        jWavelengthCombo.setFont(lordano.utils.Constants.title_font);
        jWavelengthCombo.setActionCommand("wlUnitCombo");
        jWavelengthCombo.addActionListener(actionListener);
        //create optical constant combo
        JComboBox jOptCstCombo = new JComboBox(OptCnst.Label_Combo_Unit);
        jOptCstCombo.setFont(lordano.utils.Constants.title_font);
        jOptCstCombo.setActionCommand("ocUnitCombo");
        jOptCstCombo.addActionListener(actionListener);


        // Numeric commands make MaterialAction treat these buttons as constituent buttons and
        // parse the number as the constituent index: "0" for the first constituent and "1" for the
        // second.
        JButton editButton = new JButton();
        editButton.setFont(lordano.utils.Constants.title_font);
        editButton.setActionCommand("0");
        editButton.addActionListener(actionListener);
        JButton clearButton = new JButton();
        clearButton.setFont(lordano.utils.Constants.title_font);
        clearButton.setActionCommand("1");
        clearButton.addActionListener(actionListener);

        editor.add(3, 1, new DefaultCellEditor(jWavelengthCombo));
        editor.add(4, 1, new DefaultCellEditor(jOptCstCombo));
        editor.add(6, 1, new ButtonEditor(editButton));
        editor.add(7, 1, new ButtonEditor(clearButton));

        TableColumnModel tcm = jtable.getColumnModel();
        // Only column 1 gets the composite editor here; column 2 gets it further down only for
        // layers.
        tcm.getColumn(1).setCellEditor(editor);

        renderer.add(3, 1, new ComboBoxRenderer(jWavelengthCombo));
        renderer.add(4, 1, new ComboBoxRenderer(jOptCstCombo));
        renderer.add(6, 1, new ButtonRenderer(editButton));
        renderer.add(7, 1, new ButtonRenderer(clearButton));
        // The check-box rows exist only when the table describes a layer.
        if (layer) {
            JCheckBox checkBox1 = new JCheckBox();
            JCheckBox checkBox2 = new JCheckBox();
            checkBox1.setBorderPaintedFlat(true);
            checkBox1.setHorizontalAlignment(SwingConstants.CENTER);
            checkBox2.setBorderPaintedFlat(true);
            checkBox2.setHorizontalAlignment(SwingConstants.CENTER);
            editor.add(8, 2, new DefaultCellEditor(checkBox1));
            editor.add(9, 2, new DefaultCellEditor(checkBox2));
            renderer.add(8, 2, new CheckBoxRenderer());
            renderer.add(9, 2, new CheckBoxRenderer());
            jtable.getColumnModel().getColumn(2).setCellEditor(editor);
        }
        // The renderer is the Object default, so it covers all columns, unlike the editor.
        jtable.setDefaultRenderer(Object.class, renderer);
        jtable.firePropertyChange(MATERIAL_PROPERTY, 0, 1);
        currentDialog().updateMaterial(material);
        setChartForTable();
    }

    /**
     * FormBirMaterial is sent to its own layout first. Other EMA materials get unit combos in rows
     * 3 and 4, a constituent-count combo in row 6, constituent buttons in rows 7 and 8, and a
     * third button in row 9 when there are three constituents.
     */
    public void initEMATable(EMABase material, boolean layer) {
        if (material instanceof FormBirMaterial) {
            initFormBirTable((FormBirMaterial) material, layer);
            return;
        }
        int numConstituents = material.getNumConstituents();

        JTable jtable = (JTable) tables.get(tables.size() - 1);
        MaterialTableModel materialTableModel = new MaterialTableModel(material);
        materialTableModel.setLayerType(layer);
        jtable.setModel(materialTableModel);

        LordaNoTableCellEditor editor = new LordaNoTableCellEditor();
        LordaNoTableCellRenderer renderer = new LordaNoTableCellRenderer("Parameter");

        //create wavelength combo
        JComboBox jWavelengthCombo = new JComboBox(Wavelength.Label);
        jWavelengthCombo.setFont(lordano.utils.Constants.title_font);
        // A dedicated listener instead of the shared one; it sets unit "1", like the "wlUnitCombo"
        // branch, and looks up the last table when the event arrives, not the table built here.
        jWavelengthCombo.addActionListener(new ActionListener() {
            /**
             * Change wavelength unit for EMA
             */
            @Override
            public final void actionPerformed(ActionEvent ev) {
                JComboBox combo = (JComboBox) ev.getSource();
                JTable jtable = (JTable) tables.get(tables.size() - 1);
                MaterialTableModel mtm = (MaterialTableModel) jtable.getModel();
                mtm.setUnit("1", combo.getSelectedIndex());
            }
        });

        //create optical constant combo
        JComboBox jOptCstCombo = new JComboBox(OptCnst.Label_Combo_Unit);
        jOptCstCombo.setFont(lordano.utils.Constants.title_font);
        jOptCstCombo.setActionCommand("ocUnitCombo");
        jOptCstCombo.addActionListener(actionListener);

        // EMA type 0 offers two or three constituents, and every other type offers only two; in
        // MaterialAction, selection index 1 means three constituents.
        String[] numStr = (material.getEMAType() == 0) ? new String[]{"2", "3"}
                : new String[]{"2"};
        JComboBox jNumComboBox = new JComboBox(numStr);
        jNumComboBox.setFont(lordano.utils.Constants.title_font);
        jOptCstCombo.setActionCommand("ocUnitCombo");
        // The command is read from the combo when the event arrives, so setting it after adding
        // the listener still routes events to the "numCombo" branch.
        jNumComboBox.addActionListener(actionListener);
        jNumComboBox.setActionCommand("numCombo");
        JButton editButton = new JButton();
        editButton.setFont(lordano.utils.Constants.title_font);
        editButton.setActionCommand("0");
        editButton.addActionListener(actionListener);
        JButton clearButton = new JButton();
        clearButton.setFont(lordano.utils.Constants.title_font);
        clearButton.setActionCommand("1");
        clearButton.addActionListener(actionListener);
        // Command "2" addresses the third constituent, which exists only in the three-constituent
        // case.
        if (numConstituents == 3) {
            JButton addButton = new JButton();
            addButton.setFont(lordano.utils.Constants.title_font);
            addButton.setActionCommand("2");
            addButton.addActionListener(actionListener);
            editor.add(9, 1, new ButtonEditor(addButton));
            renderer.add(9, 1, new ButtonRenderer(addButton));
        }
        editor.add(3, 1, new DefaultCellEditor(jWavelengthCombo));
        editor.add(4, 1, new DefaultCellEditor(jOptCstCombo));
        editor.add(6, 1, new DefaultCellEditor(jNumComboBox));
        editor.add(7, 1, new ButtonEditor(editButton));
        editor.add(8, 1, new ButtonEditor(clearButton));

        renderer.add(3, 1, new ComboBoxRenderer(jWavelengthCombo));
        renderer.add(4, 1, new ComboBoxRenderer(jOptCstCombo));
        renderer.add(6, 1, new ComboBoxRenderer(jNumComboBox));
        renderer.add(7, 1, new ButtonRenderer(editButton));
        renderer.add(8, 1, new ButtonRenderer(clearButton));

        // Both defaults are replaced, so every cell uses the composite renderer and editor.
        jtable.setDefaultRenderer(Object.class, renderer);
        jtable.setDefaultEditor(Object.class, editor);
        jtable.firePropertyChange(MATERIAL_PROPERTY, 0, 1);
        currentDialog().updateMaterial(material);
        setChartForTable();
    }

    /**
     * Initialization of the parameters for Table in Edit Combined Material Dialog
     */
    public void initParamTable(CombinedMaterial material) {
        JTable jtable = (JTable) tables.get(tables.size() - 1);
        jtable.setModel(new MaterialTableModel(material));
        LordaNoTableCellEditor editor = new LordaNoTableCellEditor();
        LordaNoTableCellRenderer renderer = new LordaNoTableCellRenderer("Parameter");

        //create wavelength combo
        JComboBox jWavelengthCombo = new JComboBox(Wavelength.Label);
        jWavelengthCombo.setFont(lordano.utils.Constants.title_font);
        jWavelengthCombo.setActionCommand("wlUnitCombo");
        jWavelengthCombo.addActionListener(actionListener);
        //create optical constant combo
        JComboBox jOptCstCombo = new JComboBox(OptCnst.Label_Combo_Unit);
        jOptCstCombo.setFont(lordano.utils.Constants.title_font);
        jOptCstCombo.setActionCommand("ocUnitCombo");
        jOptCstCombo.addActionListener(actionListener);

        editor.add(3, 1, new DefaultCellEditor(jWavelengthCombo));
        editor.add(4, 1, new DefaultCellEditor(jOptCstCombo));
        renderer.add(3, 1, new ComboBoxRenderer(jWavelengthCombo));
        renderer.add(4, 1, new ComboBoxRenderer(jOptCstCombo));

        JButton addModelButton = new JButton("Add Model");
        addModelButton.setFont(lordano.utils.Constants.title_font);
        // Commands "100" and "-100" keep the add and remove buttons apart from constituent indices
        // such as "0" or "1".
        addModelButton.setActionCommand("100");
        addModelButton.addActionListener(actionListener);
        editor.add(5, 1, new ButtonEditor(addModelButton));
        renderer.add(5, 1, new ButtonRenderer(addModelButton));

        JButton removeModelButton = new JButton("Remove Model");
        removeModelButton.setFont(lordano.utils.Constants.title_font);
        removeModelButton.setActionCommand("-100");
        removeModelButton.addActionListener(actionListener);
        editor.add(6, 1, new ButtonEditor(removeModelButton));
        renderer.add(6, 1, new ButtonRenderer(removeModelButton));

        // Row 7 is the first row after the fixed rows 3 to 6.
        int rowIndex = 7;
        ParamMaterialBase[] materials = material.getAllMaterials();
        if ((materials != null) && (materials.length > 0)) {
            for (int i = 0; i < materials.length; i++) {
                int rowIncrement = 0;
                // Only HOscillator and Sellmeier sub-materials get a count combo, which sits on
                // the first row of their block.
                if ((materials[i] instanceof HOscillator) || (materials[i] instanceof Sellmeier)) {
                    JComboBox jNumOscComboBox = new JComboBox();
                    jNumOscComboBox.setModel(new DefaultComboBoxModel());
                    jNumOscComboBox.setFont(lordano.utils.Constants.title_font);
                    jNumOscComboBox.setActionCommand("numCombo");
                    jNumOscComboBox.addActionListener(actionListener);
                    editor.add(rowIndex, 1, new DefaultCellEditor(jNumOscComboBox));
                    renderer.add(rowIndex, 1, new ComboBoxRenderer(jNumOscComboBox));
                    if (materials[i] instanceof HOscillator) {
                        DefaultComboBoxModel model = (DefaultComboBoxModel) jNumOscComboBox.getModel();
                        // Offers counts 1 to 9. The selection index is the count minus one, so
                        // three oscillators select "3" at index 2; a count outside 1 to 9 makes
                        // setSelectedIndex throw IllegalArgumentException.
                        for (int j = 1; j < 10; j++) {
                            model.addElement(String.valueOf(j));
                        }
                        jNumOscComboBox.setSelectedIndex(((HOscillator) materials[i]).getNumOsc() - 1);
                        // The extra row is the one holding the count combo.
                        rowIncrement = materials[i].getNumParameters() + 1;
                        // Each CPExciton oscillator has a dimension-order combo every fifth row.
                        // For example, with rowIndex 7 and k 2, localIndex starts at 8 and the
                        // combos land on rows 13 and 18, and the block grows by k + 1 = 3 more
                        // rows.
                        if (materials[i] instanceof CPExciton) {
                            int k = ((HOscillator) materials[i]).getNumOsc();
                            int localIndex = rowIndex + 1;
                            rowIncrement += k + 1;
                            for (int m = 0; m < k; m++) {
                                localIndex += 5;
                                JComboBox dimOrderComboBox = new JComboBox(CPExciton.DimOrderNames);
                                dimOrderComboBox.setSelectedIndex(0);
                                // The "dim_" suffix carries the oscillator index back to
                                // MaterialAction.
                                dimOrderComboBox.setActionCommand("dim_" + String.valueOf(m));
                                dimOrderComboBox.addActionListener(actionListener);
                                editor.add(localIndex, 1, new DefaultCellEditor(dimOrderComboBox));
                                renderer.add(localIndex, 1, new ComboBoxRenderer(dimOrderComboBox));
                            }
                        }
                    } else {
                        DefaultComboBoxModel model = (DefaultComboBoxModel) jNumOscComboBox.getModel();
                        // Sellmeier offers counts 1 to 5, with the same
                        // index-equals-count-minus-one rule.
                        for (int j = 1; j < 6; j++) {
                            model.addElement(String.valueOf(j));
                        }
                        jNumOscComboBox.setSelectedIndex(((Sellmeier) materials[i]).getNumOsc() - 1);
                        rowIncrement = materials[i].getNumParameters() + 1;
                    }
                } else {
                    // Other sub-materials add only their parameter rows and get no extra widgets.
                    rowIncrement = materials[i].getNumParameters();
                }
                // Moves to the next block. For example, a plain HOscillator with 10 parameters
                // starting at row 7 adds 11 rows, so the next block starts at row 18.
                rowIndex += rowIncrement;
            }
        }
        jtable.setDefaultRenderer(Object.class, renderer);
        jtable.setDefaultEditor(Object.class, editor);
        jtable.sizeColumnsToFit(false);
        jtable.firePropertyChange(MATERIAL_PROPERTY, 0, 1);
        currentDialog().updateMaterial(material);
        setChartForTable();
    }


    /**
     * Layout for single parameter materials: unit combos in rows 3 and 4 for every type, an
     * oscillator-count combo in row 5 for oscillator types, and, for CompoundBinaryMaterial, one
     * button per component from row 7 followed by an Add Component button.
     */
    public void initParamTable(ParamMaterialBase material) {
        JTable jtable = (JTable) tables.get(tables.size() - 1);
        jtable.setModel(new MaterialTableModel(material));

        LordaNoTableCellEditor editor = new LordaNoTableCellEditor();
        LordaNoTableCellRenderer renderer = new LordaNoTableCellRenderer("Parameter");

        //create wavelength combo
        JComboBox jWavelengthCombo = new JComboBox(Wavelength.Label);
        jWavelengthCombo.setFont(lordano.utils.Constants.title_font);
        jWavelengthCombo.setActionCommand("wlUnitCombo");
        jWavelengthCombo.addActionListener(actionListener);
        //create optical constant combo
        JComboBox jOptCstCombo = new JComboBox(OptCnst.Label_Combo_Unit);
        jOptCstCombo.setFont(lordano.utils.Constants.title_font);
        jOptCstCombo.setActionCommand("ocUnitCombo");
        jOptCstCombo.addActionListener(actionListener);

        if ((material instanceof HOscillator) || (material instanceof Sellmeier)
                || (material instanceof LorentzDrudeOscillatorIR)
                || (material instanceof TaucLorentzMulti)) {

            JComboBox jNumOscComboBox = new JComboBox();
            jNumOscComboBox.setModel(new DefaultComboBoxModel());
            if ((material instanceof HOscillator) || (material instanceof LorentzDrudeOscillatorIR)
                    || (material instanceof TaucLorentzMulti)) {
                DefaultComboBoxModel model = (DefaultComboBoxModel) jNumOscComboBox.getModel();
                // Offers counts 1 to 11. A count outside that range would make setSelectedIndex
                // throw IllegalArgumentException.
                for (int i = 1; i < 12; i++) {
                    model.addElement(String.valueOf(i));
                }
                // Relies on each of the three types reaching this line implementing OscillatorIF;
                // otherwise the cast throws ClassCastException.
                jNumOscComboBox.setSelectedIndex(((OscillatorIF) material).getNumOsc() - 1);
                // The dimension-order combos start five rows after row 6. For example, with nOsc 2
                // they land on rows 11 and 16.
                if (material instanceof CPExciton) {
                    int nOsc = ((HOscillator) material).getNumOsc();
                    int lrow = 6;
                    for (int i = 0; i < nOsc; i++) {
                        lrow += 5;
                        JComboBox dimOrderComboBox = new JComboBox(CPExciton.DimOrderNames);
                        dimOrderComboBox.setSelectedIndex(0);
                        dimOrderComboBox.setActionCommand("dim_" + String.valueOf(i));
                        dimOrderComboBox.addActionListener(actionListener);
                        editor.add(lrow, 1, new DefaultCellEditor(dimOrderComboBox));
                        renderer.add(lrow, 1, new ComboBoxRenderer(dimOrderComboBox));
                    }
                }
            } else if (material instanceof Sellmeier) {
                DefaultComboBoxModel model = (DefaultComboBoxModel) jNumOscComboBox.getModel();
                for (int i = 1; i < 6; i++) {
                    model.addElement(String.valueOf(i));
                }
                jNumOscComboBox.setSelectedIndex(((Sellmeier) material).getNumOsc() - 1);
            }
            jNumOscComboBox.setFont(lordano.utils.Constants.title_font);
            jNumOscComboBox.setActionCommand("numCombo");
            jNumOscComboBox.addActionListener(actionListener);
            editor.add(5, 1, new DefaultCellEditor(jNumOscComboBox));
            renderer.add(5, 1, new ComboBoxRenderer(jNumOscComboBox));
        } else if (material instanceof CompoundBinaryMaterial) {
            // With N equal to 0 no component buttons are made, but the add button is still placed
            // at row 7.
            int N = ((CompoundBinaryMaterial) material).getNumComp();
            if (N > 0) {
                CompoundBinaryMaterial.Row[] list = ((CompoundBinaryMaterial) material).createArray();
                for (int i = 0; i < N; i++) {
                    JButton matButton = new JButton(list[i].getMaterial().getName());
                    matButton.setFont(lordano.utils.Constants.title_font);
                    // The command is the component index, which pickMaterial parses to choose
                    // which component to replace.
                    matButton.setActionCommand(String.valueOf(i));
                    matButton.addActionListener(actionListener);
                    editor.add(7 + i, 1, new ButtonEditor(matButton));
                    renderer.add(7 + i, 1, new ButtonRenderer(matButton));
                }
            }
            JButton addCompButton = new JButton("Add Component");
            addCompButton.setFont(lordano.utils.Constants.title_font);
            addCompButton.setActionCommand("100");
            addCompButton.addActionListener(actionListener);
            // Goes right after the last component; for example, N 2 puts it on row 9.
            editor.add(N + 7, 1, new ButtonEditor(addCompButton));
            renderer.add(N + 7, 1, new ButtonRenderer(addCompButton));
        }
        // The unit combos are added after the type-specific rows and apply to every material type.
        editor.add(3, 1, new DefaultCellEditor(jWavelengthCombo));
        editor.add(4, 1, new DefaultCellEditor(jOptCstCombo));
        renderer.add(3, 1, new ComboBoxRenderer(jWavelengthCombo));
        renderer.add(4, 1, new ComboBoxRenderer(jOptCstCombo));

        jtable.setDefaultRenderer(Object.class, renderer);
        jtable.setDefaultEditor(Object.class, editor);
        jtable.sizeColumnsToFit(false);
        jtable.firePropertyChange(MATERIAL_PROPERTY, 0, 1);
        currentDialog().updateMaterial(material);
        setChartForTable();
    }

    /**
     * Lets the user pick a stored material for a constituent or component button
     */
    private void pickMaterial(JButton jb, final JTable jtable) {

        // A throwaway Frame, centred on screen, serves as the owner of the modal dialog.
        Frame aFrame = new Frame();

        //set it to center
        lordano.utils.UtilsLeo.centerDialog(aFrame);

        //create the dialog
        LoadDialog dialog = new LoadDialog(aFrame, true);
        dialog.initList("Material", null);
        // The dialog is modal, so this call blocks until the user closes it.
        dialog.setVisible(true);

        // A dialog that is no longer displayable counts as cancelled, and nothing changes.
        if (!dialog.isDisplayable())
            return;

        Material mat = (Material) dialog.getSelectedElement();
        if (mat == null)
            return;

        Material parent = ((MaterialTableModel) jtable.getModel()).getMaterial();
        // A non-numeric command is logged and falls back to constituent 0.
        int constituentIdx = 0;
        try {
            constituentIdx = Integer.parseInt(jb.getActionCommand());
        } catch (NumberFormatException en) {
            log.error("EMA button internal error", en);
        }
        if (parent instanceof EMABase) {
            jb.setText(mat.getName());
            ((EMABase) parent).setConstituent(constituentIdx, mat);
        } else if (parent instanceof CompoundBinaryMaterial) {
            if (constituentIdx == 100) {
                String[] messageArr =
                        new String[]{"Please Enter Composition(VF)",
                                "Corresponding to this Component"};
                String newComp = Handler.instance()
                        .popInputDialog(messageArr, "Composition Input", "info");
                // Cancelling the composition prompt stops before the material is changed.
                if (newComp == null)
                    return;
                // After the point is added, the whole table is rebuilt, because the new component
                // adds a button row and pushes Add Component down.
                double value = lordano.utils.UtilsLeo.stringToDouble(newComp);
                ((CompoundBinaryMaterial) parent).addPoint(mat, value);
                //update the table
                initParamTable((ParamMaterialBase) parent);
            } else {
                ((CompoundBinaryMaterial) parent).createArray();
                ((CompoundBinaryMaterial) parent).setPoint(constituentIdx, mat, -1.0);
                // Replacing a component keeps the row count, so only the button text and the first
                // rows are refreshed.
                jb.setText(mat.getName());
                ((MaterialTableModel) jtable.getModel()).fireRowsChanged(0, 1);
            }
        }
        ((MaterialTableModel) jtable.getModel()).fireChange();
    }


    /**
     * Stores a chart for the current dialog. The first entry for a dialog creates its list
     * whatever the id is; an id at or past the list size appends instead of placing the entry at
     * that position, and a smaller id replaces the entry there. For example, with one entry and id
     * 3, the new entry goes to position 1.
     */
    public void setEntry(LabeledChart chart, Material2DChart materialChart, int id) {
        int idx = dialogs.size() - 1;
        ArrayList chartArray;
        if (chartEntries.isEmpty() || (chartEntries.get(String.valueOf(idx)) == null)) {
            chartArray = new ArrayList();
            chartArray.add(new ChartEntry(chart, materialChart));
            chartEntries.put(String.valueOf(idx), chartArray);
        } else {
            chartArray = (ArrayList) chartEntries.get(String.valueOf(idx));
            if (id >= chartArray.size()) {
                chartArray.add(new ChartEntry(chart, materialChart));
                return;

            }
            chartArray.set(id, new ChartEntry(chart, materialChart));
        }
    }

    /**
     * Adds a new series for mat to the chart at the given tab of the current dialog; a missing
     * list or an index past its end is ignored.
     */
    public void addSeries(Material mat, int index) {
        int idx = dialogs.size() - 1;
        ArrayList chartArray = (ArrayList) chartEntries.get(String.valueOf(idx));
        if ((chartArray == null) || (index >= chartArray.size()))
            return;
        ChartEntry entry = (ChartEntry) chartArray.get(index);
        entry.materialChart.addSeries(new MaterialTableModel(mat));
        // A new legend is built on every call and replaces the bottom view, so it lists every
        // series added so far.
        Legend legend = new Legend(entry.materialChart.getChart());
        //setting max columns
        legend.setMaxColumns(10);
        //set the legend to view at the bottom of the chart
        entry.chart.setBottomView(legend);
    }

    /**
     * Does nothing when the current dialog has no chart at that tab or the chart already has that
     * type.
     */
    public void changeChartType(int tabIndex, int type) {
        int idx = dialogs.size() - 1;
        ArrayList chartArray = (ArrayList) chartEntries.get(String.valueOf(idx));
        if ((chartArray == null) || (tabIndex >= chartArray.size()))
            return;
        ChartEntry entry = (ChartEntry) chartArray.get(tabIndex);
        if (entry.materialChart.getType() == type)
            return;
        entry.materialChart.setType(type);
    }

    /**
     * Combo events are handled in one block that always returns; JButton events go on to the
     * command dispatch below. Any other source, such as a check box or menu item registered
     * through addActionListener, is ignored.
     */
    public class MaterialAction implements ActionListener {
        private MaterialLayerCtrl owner;

        protected MaterialAction() {
            super();
            // The enclosing controller, captured when the listener is created.
            this.owner = MaterialLayerCtrl.this;
        }

        @Override
        public void actionPerformed(ActionEvent ev) {
            Object obj = ev.getSource();
            String cmd;
            if (obj instanceof JButton) {
                cmd = ((JButton) obj).getActionCommand();
            } else if (obj instanceof JComboBox) {
                JComboBox combo = (JComboBox) obj;
                cmd = combo.getActionCommand();
                JTable jtable;
                //change wavelength unit for Tabular Table
                if (cmd.equals("wlUnitCombo")) {
                    jtable = (JTable) tables.get(tables.size() - 1);
                    MaterialTableModel mtm = (MaterialTableModel) jtable.getModel();
                    mtm.setUnit("1", combo.getSelectedIndex());
                } else if (cmd.equals("ocUnitCombo")) {
                    jtable = (JTable) tables.get(tables.size() - 1);
                    MaterialTableModel mtm = (MaterialTableModel) jtable.getModel();
                    mtm.setUnit("0", combo.getSelectedIndex());
                } else if (cmd.equals("numCombo")) {
                    jtable = (JTable) tables.get(tables.size() - 1);
                    ParamMaterialBase material = (ParamMaterialBase) ((MaterialTableModel) jtable.getModel()).getMaterial();
                    if (material instanceof EMABase) {
                        int count =
                                ((EMABase) material).getNumConstituents();
                        // Going from two to three (index 1 selects "3") builds a Brugg3 from the
                        // Brugg2, fills the third constituent with "Void.mat" from the repository
                        // at volume fraction 0, and rebuilds the table.
                        if ((count == 2) && (combo.getSelectedIndex() == 1)) {
                            Brugg3 mat3 = new Brugg3((Brugg2) material);
                            mat3.setConstituent(2, (Material)
                                    DbManager.instance().getItem("Material", "Void.mat"));
                            mat3.setFv(2, 0.0);
                            initEMATable(mat3, false);
                        } else if (count != 3 || combo.getSelectedIndex() != 0) {
                            return;
                        } else {
                            Brugg2 mat2 = new Brugg2((Brugg3) material);
                            initEMATable(mat2, false);
                        }
                    } else if (material instanceof OscillatorIF) {
                        // Index -1 means nothing is selected, and the event is ignored.
                        int numOsc = combo.getSelectedIndex();
                        if (numOsc == -1) {
                            return;
                        }
                        ((OscillatorIF) material).setNumOsc(numOsc + 1);
                        initParamTable(material);
                    } else if (material instanceof Sellmeier) {
                        int numOsc = combo.getSelectedIndex();
                        if (numOsc == -1) {
                            return;
                        }
                        ((Sellmeier) material).setNumOsc(numOsc + 1);
                        initParamTable(((Sellmeier) material));
                    }
                } else if (cmd.startsWith("dim_")) {
                    jtable = (JTable) tables.get(tables.size() - 1);
                    CPExciton material = (CPExciton) ((MaterialTableModel) jtable.getModel()).getMaterial();
                    double dimOrder = CPExciton.DimOrder[combo.getSelectedIndex()];
                    cmd = combo.getActionCommand();
                    material.setParameter(5,
                            (int) lordano.utils.UtilsLeo.stringToDouble(cmd.substring(cmd.indexOf("_") + 1)),
                            dimOrder);
                    ((MaterialTableModel) jtable.getModel()).fireChange();
                }
                // All combo events end here, so none of them reaches the button commands.
                return;

            } else
                return;
            // Cancel rolls back pending Material changes, hides the current dialog, and then
            // closeDialog disposes it and drops it with its table.
            if (cmd.equals("Cancel")) {
                DbManager.instance().rollback("Material");
                ((JDialog) dialogs.get(dialogs.size() - 1)).setVisible(false);
                owner.closeDialog();
            } else if (cmd.equals("O.K.")) {
                // O.K. commits, prunes hidden dialogs, and then calls OK_ActionPerformed on
                // whichever dialog is last after pruning.
                DbManager.instance().commit("Material");
                updateDialogList();
                ((MaterialLayerBaseDialog) dialogs.get(dialogs.size() - 1)).OK_ActionPerformed();
            } else if (cmd.equals("Save")) {
                // Save works on the first table and dialog in the lists, not the current ones.
                JTable table = (JTable) tables.get(0);
                Material mat = ((MaterialTableModel) table.getModel()).getMaterial();
                String[] messageArr = new String[]{"You are saving Material " + mat.getName(),
                        "Please confirm or change the name"};
                String valueReturned = Handler.instance()
                        .popInputDialog(messageArr, "Material Name",
                                "info");
                // A cancelled or empty name stops before the material is renamed.
                if ((valueReturned == null) || valueReturned.equals(""))
                    return;
                mat.setName(valueReturned);
                mat.setComment(((MaterialLayerBaseDialog) dialogs.get(0)).getMaterialComments());
                int res = 0;
                try {
                    res = DbManager.instance().saveItem("Material", valueReturned, mat, mat.getComment());
                    // A result of 0 or -3 gives no warning. Any other code is negated to index
                    // Store.ERROR_LABEL; for example, -2 shows ERROR_LABEL[2].
                    if ((res != 0) && (res != -3)) {
                        String[] mess;
                        mess = new String[]{"There was a following  problem saving material",
                                Store.ERROR_LABEL[-res], "Please check the log file for details"};
                        Handler.instance().popMessage(mess, "Problem saving material", "warning");
                    }
                } catch (Exception ex) {
                    log.error("Saving material Exception", ex);
                    String[] mess;
                    mess = new String[]{"Problem saving material", ex.getMessage()};
                    Handler.instance().popMessage(mess, "Problem saving material", "error");
                    return;
                }
                // Only a zero result confirms the save; as the message says, the item stays
                // pending until O.K. commits it or Cancel rolls it back.
                if (res == 0) {
                    String[] mess;
                    mess = new String[]{"Material was saved successfully in repository",
                            "It will be committed to the database", "If you close Material or Layer dialog with 'OK'",
                            "If you select 'Cancel' changes will be rolled back"};
                    Handler.instance().popMessage(mess, "Material Saved- First step", "info");
                }
            } else {
                // Only buttons with integer commands, the constituent and component buttons, get
                // past this check; any other command is ignored.
                if (!UtilsLeo.isIntegerString(cmd))
                    return;
                JButton jb = (JButton) obj;
                JTable table = (JTable) tables.get(tables.size() - 1);
                Material parent = ((MaterialTableModel) table.getModel()).getMaterial();
                // Only compound materials react to these buttons.
                if (parent instanceof CompoundMaterialBase) {
                    // For a non-EMA compound, the "100" button goes straight to picking a material
                    // to add; every other button first asks whether to add or edit.
                    if (!(parent instanceof EMABase) && jb.getActionCommand().equals("100"))
                        //Getting Material
                        owner.pickMaterial(jb, table);
                    else {
                        String[] strs =
                                new String[]{"You Can Add another Material instead of current Material",
                                        " Or Edit the Current Material", "Please Select Proper Options", null};
                        String[] options = {"Add", "Edit", "Cancel"};
                        int value = Handler.instance()
                                .popOptionDialog(strs, "Edit or Add material", "info", options, options[0]);
                        // Option 0 is Add and 1 is Edit; Cancel (2) or closing the dialog (-1)
                        // returns.
                        if ((value < 0) || (value > 1))
                            return;
                        else if (value == 0)
                            owner.pickMaterial(jb, table);
                        else {
                            JTable jtable = table;
                            JButton jb1 = jb;
                            Material parent1 = ((MaterialTableModel) jtable.getModel()).getMaterial();
                            // Edit acts only on EMA parents: it opens the constituent at the
                            // parsed index in a modal MaterialCreator.
                            if (parent1 instanceof EMABase) {
                                int constituentIdx = 0;
                                try {
                                    constituentIdx = Integer.parseInt(jb1.getActionCommand());
                                } catch (NumberFormatException en) {
                                    log.error("Internal error: cannot parse contituent number", en);
                                }
                                Material mat1 = ((EMABase) parent1).getConstituent(constituentIdx);
                                MaterialCreator matdlg = new MaterialCreator(new JFrame(), true);
                                matdlg.setMaterial(mat1);
                                matdlg.show();
                                // The edited material replaces the constituent only if the dialog
                                // is still displayable, and then the dialog is disposed.
                                if (matdlg.isDisplayable()) {
                                    Material effMaterial = matdlg.getMaterial();
                                    ((EMABase) parent1).setConstituent(constituentIdx, effMaterial);
                                    matdlg.dispose();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs the labeled chart view, whose bottom view holds the legend, with the Material2DChart
     * that holds the series and chart type.
     */
    final class ChartEntry {

        protected LabeledChart chart;
        protected Material2DChart materialChart;

        protected ChartEntry(LabeledChart chart, Material2DChart materialChart) {
            super();
            this.chart = chart;
            this.materialChart = materialChart;
        }
    }

    /**
     * Removes and disposes the last dialog and removes its table if there is one. Unlike
     * updateDialogList, it leaves chartEntries unchanged and does nothing when no dialog is
     * registered.
     */
    public void closeDialog() {
        if (dialogs.isEmpty())
            return;
        int idx = dialogs.size() - 1;
        JDialog dlg = (JDialog) dialogs.remove(idx);
        dlg.dispose();
        // Only shrinks the list's capacity; the contents stay the same.
        tables.trimToSize();
        // The table is removed only if one exists at that index, so a dialog added without a table
        // can still be closed.
        if (tables.size() > idx)
            tables.remove(idx);
    }

    /**
     * Lets a dialog send its own buttons, such as those with the Cancel, O.K. and Save commands,
     * through the shared dispatcher.
     */
    public void addActionListener(AbstractButton jb) {
        jb.addActionListener(actionListener);
    }
}
