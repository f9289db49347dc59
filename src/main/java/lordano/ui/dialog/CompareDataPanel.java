/*
 * A Swing panel that lets a user pick records from four source lists and move them into a compare
 * list, passing each chosen record's data to the CompareDataCntl singleton. The constructor fills
 * the Simulation, Calculations and Batch results lists from the current project cache, and the
 * Measurements list from DbManager. Load can add measurement files, whose parsed spectra are kept
 * in a local map by file name. Adding a record marks it in its source list and appends its name to
 * the compare list; removing it clears that mark and asks the controller to drop its spectra and
 * plots. A non-left mouse press on a source entry shows a summary of its spectra in a tip window,
 * which the release hides.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Store.DbManager;
import lordano.core.Store.MeasurementData;
import lordano.ui.controls.CompareDataCntl;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderUtil;

public class CompareDataPanel extends JPanel {

    /**
     * Used only by the Load handler, to log a FileReadException.
     */
    static private Category log =
        Category.getInstance(CompareDataPanel.class.getName());

    /**
     * Holds record names as Strings. returnRecord looks each name up in the source lists to clear
     * its mark.
     */
    protected JList lst_Selected;
    protected JList lst_BatchResults;

    protected JButton btn_Load;
    protected JButton btn_Cancel;

    /**
     * Both handlers serve every button and list in the panel, and their handlers read and change
     * the panel's fields.
     */
    private ButtonActionHandler m_action;
    private ListMouseHandler m_listAction;

    protected JButton btn_Add;
    protected JButton btn_Remove;
    /**
     * Maps a bare file name to the ElliSpectrum array read by Load. It stays null until the first
     * successful Load. Both the tooltip and Add check it before falling back to the database.
     */
    private HashMap m_measH;
    protected JList lst_Simulation;
    protected JList lst_FitCalculations;
    protected JList lst_Measurements;
    /**
     * Tab indexes follow addTab order: 0 Simulation, 1 Calculations, 2 Measurements, 3 Batch
     * results. setIconAt, getSelectedList and updateButtons rely on this order.
     */
    protected JTabbedPane tbp_Source;
    protected JButton btn_Help;

    /**
     * Default constructor
     */
    public CompareDataPanel() {
        super(true);

        setBorder(Constants.getBorder(1, "Data Selection Control"));
        // The handlers must exist before the assembly methods run, because those methods register
        // them. AWT ignores a null listener, so the controls would silently do nothing.
        m_action = new ButtonActionHandler();
        m_listAction = new ListMouseHandler();

        GridBagLayout gblayout = new GridBagLayout();
        setLayout(gblayout);
        // One constraints object is reused for all four columns. GridBagLayout copies the
        // constraints on add and setConstraints, so later changes don't move components already
        // placed.
        GridBagConstraints gbc = new GridBagConstraints(0, 0,
                                          1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.NONE,
                                          new Insets(5, 10, 5, 5), 0, 0);

        // weighty 1 with the NORTH anchor keeps the button column at the top while it takes the
        // spare height. It is reset right after so the other columns don't inherit it.
        gbc.weighty = 1.0;
        add( assemblyFullButtonPanel (), gbc);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weighty = 0;

        // Creates tbp_Source and the four source lists. It has to run before they are placed below
        // and before their models are filled.
        assemblyAvailableDataPanel ();

        // available data tabs
        gbc.weightx = 1;
        // From here columns 1 to 3 each have weightx 1 and fill BOTH, so extra width is split
        // among the tabs, the add/remove panel and the compare list.
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.BOTH;
        gblayout.setConstraints(tbp_Source, gbc);
        add(tbp_Source);

        // add/remove panel
        gbc.gridx = 2;
        add( assemblyAddRemovePanel (), gbc);

        // compared data list
        lst_Selected = new JList();
        // The compare list shares the mouse handler so that pressing on it enables Remove.
        JScrollPane sp2 = Handler.instance().createList(150, 150, lst_Selected,
                                       "Compare Data");
        lst_Selected.addMouseListener(m_listAction);
        gbc.gridx = 3;
        gbc.insets = new Insets(5, 5, 5, 10);
        gbc.fill = GridBagConstraints.BOTH;
        gblayout.setConstraints(sp2, gbc);
        add(sp2);

        LordanoListModel mod;
        // A tab's icon changes from the NeedInit image to Initialized only when its cache category
        // holds records.
        Cache cache = CacheMgr.instance().getCurrentCache();

        if (!cache.isEmpty(Cache.SIMULATION)) {
            mod = (LordanoListModel)lst_Simulation.getModel();
            mod.addLabelList(cache.getList(Cache.SIMULATION));
            tbp_Source.setIconAt(0, Handler.instance().getImage("Initialized.gif"));
        }

        if (!cache.isEmpty(Cache.CALCULATION)) {
            mod = (LordanoListModel)lst_FitCalculations.getModel();
            mod.addLabelList(cache.getList(Cache.CALCULATION));
            tbp_Source.setIconAt(1, Handler.instance().getImage("Initialized.gif"));
        }

        // measurement
        String[] list;
        // Measurement names come from the database. Tab 2's icon is set to Initialized even when
        // the returned list is empty.
        list = DbManager.instance().getItems("Measurement", null);
        mod = (LordanoListModel)lst_Measurements.getModel();
        mod.addLabelArray(list);
        tbp_Source.setIconAt(2, Handler.instance().getImage("Initialized.gif"));

        if (!cache.isEmpty(Cache.STATISTICS)) {
            mod = (LordanoListModel) lst_BatchResults.getModel();
            mod.addLabelList(cache.getList(Cache.STATISTICS));
            tbp_Source.setIconAt(3, Handler.instance().getImage("Initialized.gif"));
        }

        validate();
    } //constructor 

    /**
     * Starts the compare data center standalone
     */
    public static void main(String[] args) {
        Handler.instance().setLookFeel();
        Handler.instance().configureLog();
        CompareDataCntl.instance().startCompareDataCenter();
    }

    /**
     * Clears the selected state of the record in the list model.
     * Returns TRUE if the record was found in the list
     */
    private static boolean deselectRecord(LordanoListModel mod, String what) {
        // getRecordIndex gives -1 when the name is absent. Clearing the mark lets the record be
        // added again.
        int pos = mod.getRecordIndex(what);

        if (pos != -1) {
            mod.updateLabelState(pos, false);
            return true;
        }

        return false;
    } 

    /**
     * Returns the record to its source list by clearing its selected state
     */
    public void returnRecord(String what) {
        // Searches measurements, then simulation, then calculations, then batch results, and stops
        // at the first match. A name held by two lists is cleared only in the earlier one; a name
        // found nowhere changes nothing.
        LordanoListModel mod;
        //measurement

        mod = (LordanoListModel) lst_Measurements.getModel();
        if (deselectRecord(mod, what)) {
            return;
        }

        // simulation
        mod = (LordanoListModel) lst_Simulation.getModel();
        if (deselectRecord(mod, what)) {
            return;
        }

        // calculations
        mod = (LordanoListModel) lst_FitCalculations.getModel();
        if (deselectRecord(mod, what)) {
            return;
        }

        // batchResults
        mod = (LordanoListModel) lst_BatchResults.getModel();
        if (deselectRecord(mod, what)) {
            return;
        }
    } 

    /**
     * Clears all data from compared list
     */
    public void removeAllSelected() {
        LordanoListModel mod;
        mod = (LordanoListModel) lst_Selected.getModel();

        // The loop leaves the compare list untouched until it ends, so the size read once stays
        // valid. All entries are cleared after every record has been returned.
        int length = mod.size();
        for (int i = 0; i < length; i++) {
            returnRecord(mod.getRecord(i));
        }
        ((LordanoListModel) lst_Selected.getModel()).
            removeAllElements();
    } 

    /**
     * Maps a tab index to its list, but returns null when that list has no selection or the index
     * is outside 0 to 3. For example, tab 1 with nothing selected gives null.
     */
    private JList getSelectedList(int select) {
        JList list = null;
        switch (select) {
        case 0:

            if (lst_Simulation.getSelectedIndex() != -1) {
                list = lst_Simulation;
            }

            break;

        case 1:

            if (lst_FitCalculations.getSelectedIndex() != -1) {
                list = lst_FitCalculations;
            }

            break;

        case 2:

            if (lst_Measurements.getSelectedIndex() != -1) {
                list = lst_Measurements;
            }

            break;

        case 3:

            if (lst_BatchResults.getSelectedIndex() != -1) {
                list = lst_BatchResults;
            }

            break;
        }

        return list;
    } 

    final void updateButtons() {

       // getSelectedIndex is -1 only when the pane has no tabs.
       int select = tbp_Source.getSelectedIndex();

       if (select == -1)
       return ;

        // Load is usable only on the Measurements tab (index 2).
        if (select == 2) {
            btn_Load.setEnabled(true);
        }
        else
            btn_Load.setEnabled(false);

        // Switching to any tab other than Calculations removes the calculation panel that a left
        // click on a calculation entry shows.
        if (select != 1) {
            CompareDataCntl.instance().removeCalculationPanel();
        }
        JList list;
        int pos;
        boolean flag = false;

        list = getSelectedList(select);
        pos = -1;

        if (list != null) {
            pos = list.getSelectedIndex();
        }

        // pos is not -1 only when list was found, so the model call cannot see a null list. Add
        // stays off when the highlighted record is already marked as compared.
        if (pos != -1 && !((LordanoListModel) list.getModel()).
            isRecordSelected(pos)) {
            flag = true;
        }

        btn_Add.setEnabled(flag);
    } 

    /**
     * Assembling full button panel
     */
    private JPanel assemblyFullButtonPanel() {
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel();
        panel.setLayout(layout);
        // Buttons are stacked by incrementing gridy: Close at the top, then Load, then Help, which
        // gets a larger bottom inset.
        GridBagConstraints gc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                  GridBagConstraints.CENTER,
                                  GridBagConstraints.NONE,
                                  new Insets(10, 5, 5, 5), 0, 0);
        int h = 26;
        int w = 110;
        String ttHelp[];

        btn_Cancel = Handler.instance().createButton("Close", "Cancel_.gif", w, h,
                                   new String[]{
                                       "Closes this dialog. User is prompted ",
                                       "to close or leave the charts",
                                       "initiated from this dialog"});
        btn_Cancel.addActionListener(m_action);
        layout.setConstraints(btn_Cancel, gc);
        panel.add(btn_Cancel);

        btn_Load = Handler.instance().createButton("Load", "ChooseFile_.gif", w, h,
                                 new String[]{
                                     "Select measurement file, parse and load the data",
                                     "Button is active when Measurement tab is selected "});
        btn_Load.addActionListener(m_action);
        // Starts disabled; updateButtons enables it once tab 2 is shown.
        btn_Load.setEnabled(false);
        gc.gridy++;
        layout.setConstraints(btn_Load, gc);
        panel.add(btn_Load);

        ttHelp = new String[]{"Shows context-sensitive help"};

        btn_Help = Handler.instance().createButton("Help", "QuestionDialog.gif", w, h, ttHelp);
        gc.gridy++;
        gc.insets = new Insets(5, 5, 10, 5);
        layout.setConstraints(btn_Help, gc);
        panel.add(btn_Help);

        panel.setBorder(Constants.getBorder(2, ""));
        return panel;
    } 

    /**
     * Creates the tabbed pane with the lists of available data
     */
    private void assemblyAvailableDataPanel() {
        // The minimum size lets the tab pane shrink below its preferred width before the grid
        // squeezes the other columns.
        tbp_Source = new JTabbedPane(JTabbedPane.BOTTOM);
        tbp_Source.setMinimumSize(new Dimension(200, 150));
        tbp_Source.setPreferredSize(new Dimension(250, 150));
        int h = 100;
        int w = 120;
        JScrollPane sp;

        lst_Simulation = new JList();
        // Each list's title comes from TYPE_LABEL at the same index as its tab, and that index is
        // also the type code given to addCompareSpectra on Add.
        sp = Handler.instance().createList(w, h, lst_Simulation,
                                           CompareDataCntl.TYPE_LABEL[0]);
        lst_Simulation.addMouseListener(m_listAction);
        tbp_Source.addTab("Simulation", Handler.instance().getImage("NeedInit.gif"), sp,
                          Handler.instance().assembleHtml(new String[]{
                              "Cached simulation data",
                              "For current project"}));

        lst_FitCalculations = new JList();
        sp = Handler.instance().createList(w, h, lst_FitCalculations,
                                           CompareDataCntl.TYPE_LABEL[1]);
        lst_FitCalculations.addMouseListener(m_listAction);
        tbp_Source.addTab("Calculations", Handler.instance().getImage("NeedInit.gif"), sp,
                          Handler.instance().assembleHtml(new String[]{
                              "Cached calculation/fit data",
                              "For current project"}));

        lst_Measurements = new JList();
        sp = Handler.instance().createList(w, h, lst_Measurements,
                                           CompareDataCntl.TYPE_LABEL[2]);
        lst_Measurements.addMouseListener(m_listAction);
        tbp_Source.addTab("Measurements", Handler.instance().getImage("NeedInit.gif"), sp,
                          Handler.instance().assembleHtml(new String[]{
                              "Selected measurement data files",
                              "The data is parsed and loaded"}));

        lst_BatchResults = new JList();
        sp = Handler.instance().createList(w, h, lst_BatchResults,
                                           CompareDataCntl.TYPE_LABEL[3]);
        lst_BatchResults.addMouseListener(m_listAction);
        tbp_Source.addTab("Batch results", Handler.instance().getImage("NeedInit.gif"), sp,
                          Handler.instance().assembleHtml(new String[]{
                              "Cached batch calculation results",
                              "For current project"}));

        // Any tab switch re-evaluates Load and Add and may remove the calculation panel.
        tbp_Source.addChangeListener(new ChangeListener() {
            public final void stateChanged(ChangeEvent e) {
                updateButtons();
            }
        });
    }

    /**
     * Creates mouse listener for different lists
     */
    final class ListMouseHandler
        extends MouseInputAdapter {
        /**
         * The last tip window shown. It stays null until a non-left press finds data, and
         * mouseReleased hides it.
         */
        private ToolTipWindow tipWindow;

        /**
         * Handles Mouse press event. Updates buttons, shows calculation data
         * on left click and details of the selected spectra otherwise
         */
        public final void mousePressed(MouseEvent e) {

            JComponent comp = (JComponent) e.getSource();
            int select;
            if (! (comp instanceof JList)) {
                return;
            }

            // A press on the compare list only enables Remove. No tooltip is built and Add is
            // unchanged.
            if (comp == lst_Selected) {
                btn_Remove.setEnabled(true);
                return;
            }

            select = ( (JList) comp).getSelectedIndex();
            boolean flag = false;
            // Same test as updateButtons, but applied to the pressed list instead of the current
            // tab's list.
            if (select != -1 &&
                !( (LordanoListModel) ( (JList) comp).getModel())
                 .isRecordSelected(select)) {
                flag = true;
            }

            btn_Add.setEnabled(flag);

            // A left click shows data only for calculation entries; on the other lists it only
            // updates Add.
            if (SwingUtilities.isLeftMouseButton(e)) {
                if (comp == lst_FitCalculations
                    && lst_FitCalculations.getSelectedIndex() >= 0) {
                    String name = ( (JLabel) lst_FitCalculations.getSelectedValue()).
                        getText();
                    CompareDataCntl.instance().showCalculationData(name);
                }
            } else {
                String name;
                ElliSpectrum[] arr;

                // loaded measurement files are taken from the local map
                 if (comp == lst_Measurements) {
                    name = ( (JLabel) lst_Measurements.getSelectedValue()).
                        getText();
                    arr = (m_measH != null) ? (ElliSpectrum[]) m_measH.get(name) : null;
                    if (arr == null) {
                        // not loaded from file: read from the database
                        MeasurementData md = (MeasurementData) DbManager.instance().getItem("Measurement", name);
                        arr = new FileReaderUtil().processMeasurements(md.getData());
                    }
                    if (arr == null) {
                        return;
                    }

                }else {

                    Cache cache = CacheMgr.instance().getCurrentCache();

                    if (comp == lst_Simulation) {
                        name = ( (JLabel) lst_Simulation.getSelectedValue()).
                            getText();
                        // A simulation record is a Cache.SpectraSet whose map values may be single
                        // spectra or arrays.
                        HashMap spectra = ( (Cache.SpectraSet) cache.
                                           getRecord(Cache.SIMULATION, name)).
                            getSpectra();

                        String freq = ( (Cache.SpectraSet) cache.getRecord(
                            Cache.SIMULATION, name)).
                            getFilmstack().getName();

                        // Entries "0" and "1" hold one spectrum, "2" and "3" arrays that may
                        // hold nulls.
                        List all = new java.util.ArrayList();
                        // Arrays are flattened with null slots skipped, and single values are
                        // added directly. For example, one single spectrum plus an array {s1,
                        // null} gives two spectra. HashMap order is unspecified, so the Spec
                        // numbering follows the map's iteration order.
                        for (Object o : spectra.values()) {
                            if (o instanceof ElliSpectrum[]) {
                                for (ElliSpectrum s : (ElliSpectrum[]) o)
                                    if (s != null) all.add(s);
                            } else if (o != null) {
                                all.add(o);
                            }
                        }
                        arr = (ElliSpectrum[]) all.toArray(new ElliSpectrum[0]);
                    } else if (comp == lst_FitCalculations) { //lst_FitCalculations
                        name = ( (JLabel) lst_FitCalculations.getSelectedValue()).
                            getText();
                        // A calculation record is a Cache.ResultsSet that supplies its measured
                        // spectra as a ready array.
                        arr = ( (Cache.ResultsSet) cache.getRecord(Cache.CALCULATION, name)).
                            getMeasdata();
                        String freq = ( (Cache.ResultsSet) cache.getRecord(
                            Cache.CALCULATION, name)).
                            getFilmstack().getName();
                    } else {
                        // Batch results and any other list get no tooltip on a non-left press.
                        return;
                    }
                } 

                {
                    String tgtName = name;
                    ElliSpectrum[] tgtArr = arr;
                    StringBuffer sb = new StringBuffer();
                    // The pre element keeps the newline after each spectrum line in the HTML tip.
                    sb.append("<html><pre>");
                    int m = tgtArr.length;
                    sb.append(tgtName + " contains " + m + " Spectra: \n");
                    ParameterInter inter;
                    String unit;
                    // Each spectrum adds one line: its value type, the fixed variable with its
                    // value and unit, then the variable range as [min,max] with its unit, then the
                    // point count.
                    for (int i = 0; i < m; i++) {
                        sb.append("Spec " + i + " " + tgtArr[i].m_valueType +
                                  ":");
                        // Values are trimmed to the digit count that the ParameterInter reports,
                        // and the unit label comes from that object's class.
                        inter = tgtArr[i].getFixedVarValue();
                        unit = UtilsLeo.getUnitLabel( (inter.getClass()), 1);
                        sb.append(tgtArr[i].getFixedVarType() + ": " +
                                  UtilsLeo.trimDoubleToString(inter.getValue1(1),
                            inter.getSDigit(1)) + unit);
                        sb.append(" ");
                        inter = tgtArr[i].getAvailableMinVarValue();
                        unit = UtilsLeo.getUnitLabel( (inter.getClass()), 1);
                        // The range maximum is trimmed with the minimum's digit count, so both
                        // ends show the same precision.
                        sb.append(tgtArr[i].m_type +
                                  " [ " + UtilsLeo.trimDoubleToString(inter.
                            getValue1(1),
                            inter.getSDigit(1)) +
                                  "," + UtilsLeo.trimDoubleToString(tgtArr[i].
                            getAvailableMaxVarValue().getValue1(1),
                            inter.getSDigit(1)) + "]" +
                                  unit);
                        sb.append(" Points: " +
                                  String.valueOf(tgtArr[i].getSize()) + "\n");
                    }
                    sb.append("</pre></html>");

                    String tip = sb.toString();

                    // The window stays centred and visible until mouseReleased hides it.
                    tipWindow = Handler.instance().getTipWindow(tip);
                    tipWindow.setCenterVisible(true);
                }
            } 

            return;
        } 

        /**
         * Handles Mouse released event. Hides Tooltip
         */
        public final void mouseReleased(MouseEvent e) {
            // Guards the press-and-release paths that never built a tip.
            if (tipWindow != null) {
                tipWindow.setVisible(false);
            }
        } 

        /**
         * Handles Mouse Clicked event
         */
        public final void mouseClicked(MouseEvent e) {
        } 
    } 

    /**
     * Creates component and layout
     */
    private JPanel assemblyAddRemovePanel() {
        // Add sits above Remove in one column, stacked by incrementing gridy.
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel();
        panel.setLayout(layout);
        GridBagConstraints gc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                  GridBagConstraints.CENTER,
                                  GridBagConstraints.NONE,
                                  new Insets(10, 10, 10, 10), 0, 0);
        int h = 26;
        int w = 120;
        String ttHelp[];

        ttHelp = new String[]{"Add selected record",
            "To compared data list"};
        btn_Add = Handler.instance().createButton("Add", "2right.gif", w, h,
                                ttHelp);
        btn_Add.addActionListener(m_action);
        btn_Add.setEnabled(false);
        // Putting the text before the icon places the right-pointing arrow after the label.
        btn_Add.setHorizontalTextPosition(SwingConstants.LEADING);
        btn_Add.setHorizontalAlignment(SwingConstants.CENTER);
        layout.setConstraints(btn_Add, gc);
        panel.add(btn_Add);

        ttHelp = new String[]{"Removes selected record",
            "From compared data list"};

        btn_Remove = Handler.instance().createButton("Remove", "2left.gif", w, h,
                                   ttHelp);
        btn_Remove.addActionListener(m_action);
        // Stays disabled until a press on the compare list enables it.
        btn_Remove.setEnabled(false);
        gc.gridy++;
        layout.setConstraints(btn_Remove, gc);
        panel.add(btn_Remove);

        return panel;
    } 

    /**
     * Creates action listener for list buttons
     */
    final class ButtonActionHandler
        implements ActionListener {
        /**
         * Dispatches on the event source; each button has its own branch.
         */
        public final void actionPerformed(ActionEvent e) {
            Object src = e.getSource();

            if (src == btn_Load) {
                String curr_dir;

                // The last measurement folder is stored in the project cache under DIRECTORY and
                // mes_dir. After each selection it is replaced by the first chosen file's parent
                // folder.
                curr_dir = (String) CacheMgr.instance().getCurrentCache().
                    getRecord(Cache.DIRECTORY, "mes_dir");

                File[] files = Handler.instance().getSelectedFiles(curr_dir,
                    "Select Measurement File", null);

                if (files != null) {
                    CacheMgr.instance().getCurrentCache().
                        addCacheRecord(Cache.DIRECTORY
                                       , "mes_dir", files[0].getParent());

                    FileReaderUtil reader = new FileReaderUtil();

                    String fname;
                    ElliSpectrum[] arr;
                    try {
                        // The map is created on first use, so it stays null when Load is never
                        // used.
                        if (m_measH==null) {
                            m_measH = new HashMap(10);
                        }
                        
                        // Each file is read, stored under its bare name and listed as a new label.
                        // A second file with the same name replaces the stored spectra for that
                        // name.
                        for (int i = 0; i < files.length; i++) {
                            arr = (ElliSpectrum[]) reader.readMeasurement(files[i]);
                            fname = files[i].getName();
                            m_measH.put(fname, arr);
                            ( (LordanoListModel) lst_Measurements.getModel()).addElement(new JLabel(fname));
                            tbp_Source.setIconAt(2, Handler.instance().getImage("Initialized.gif"));
                        }
                    } 
                    catch (FileReadException ex) {
                        // A read failure stops the loop. Files read before it stay in the map and
                        // the list.
                        log.error("Problem reading file", ex);
                        return;
                    }
                } 
            } 
            else {
                if (src == btn_Add) {
                    // Add works on the current tab's list, so it does nothing when that list has
                    // no selection.
                    int select = tbp_Source.getSelectedIndex();
                    if (select == -1) {
                        return;
                    }

                    JList list = getSelectedList(select);
                    int[] indices = null;
                    String what;
                    if (list != null) {
                        indices = list.getSelectedIndices();
                    }

                    if (indices != null) {
                        // Every selected index is marked in its source model and its name appended
                        // to the compare list. Its data then goes to the controller with a type
                        // code equal to its tab index.
                        for (int i = 0; i < indices.length; i++) {
                            what = ( (LordanoListModel) list.getModel()).
                                getRecord(indices[i]);

                            ( (LordanoListModel) list.getModel()).
                                updateLabelState(indices[i], true);

                            ( (LordanoListModel) lst_Selected.getModel()).
                                addElement(what);
                            // Disabled because the records just added are now marked. A new press
                            // or tab change re-evaluates it.
                            btn_Add.setEnabled(false);
                            
                            if (list == lst_Measurements) {
                                String fname = what;
                                ElliSpectrum[] farr=null;
                                CompareDataPanel cp = CompareDataPanel.this;
                                // Measurement spectra come from the loaded-file map first,
                                // otherwise from the database entry parsed by FileReaderUtil. Only
                                // a non-null result is passed on.
                                if (m_measH != null && cp.m_measH.containsKey(fname)){
                                       farr = (ElliSpectrum[])cp.m_measH.get(fname);
                                 } else {
                                  // not loaded from file: read from the database
                                  MeasurementData m_md = (MeasurementData) DbManager.instance().getItem("Measurement", fname);
                                  List l = m_md.getData();
                                  FileReaderUtil freader = new FileReaderUtil();
                                  farr = freader.processMeasurements(l);
                                 }
                                 if (farr != null) {
                                  CompareDataCntl.instance().addCompareSpectra(farr, fname, 2);
                                 }
  
                             } else  {
                                  Object obj;
                                  Cache  cache = CacheMgr.instance().getCurrentCache();

                                 // Cache records are passed to the controller as stored; the type
                                 // code (1 calculation, 0 simulation, 3 batch) tells it how to
                                 // read them.
                                 if(list == lst_FitCalculations) {
                                     obj = cache.getRecord(Cache.CALCULATION, what);
                                     CompareDataCntl.instance().addCompareSpectra(obj, what, 1);
                                } else if(list == lst_Simulation) {
                                     obj = cache.getRecord(Cache.SIMULATION,what);
                                     CompareDataCntl.instance().addCompareSpectra (obj, what, 0);
                                } else   if(list == lst_BatchResults) {
                                     obj = cache.getRecord(Cache.STATISTICS, what);
                                     CompareDataCntl.instance().addCompareSpectra (obj, what, 3);
                                }
                             }
                        }
                    } 
                } 

                else if (src == btn_Remove) {
                    // Remove needs a selected entry in the compare list.
                    int trg = lst_Selected.getSelectedIndex();
                    if (trg == -1) {
                        return;
                    }
                    // The name is read before the entry is removed, because the selection no
                    // longer points at it afterwards.
                    String selected = (String) lst_Selected.getSelectedValue();
                    ( (LordanoListModel) lst_Selected.getModel()).
                        remove(trg);
                    // The controller drops the spectra, the source record is unmarked so it can be
                    // added again, and then its plots are removed.
                    CompareDataCntl.instance().removeCompareSpectra(selected);
                    returnRecord(selected);
                    CompareDataCntl.instance().removeSpecPlots(selected);
                } 
                else if (src == btn_Cancel) {
                    // Close hides the panel and lets the controller shut down the compare data
                    // center.
                    setVisible(false);
                    CompareDataCntl.instance().closeCompareDataCenter();
                } 
            } 
        } 
    } 

}
