/*
 * Builds a tabbed panel with three parameter tables (Display, Calculated, Offsets) and a text tab.
 * All of them are fed either from a FilmStack or from a plain Parameter array. Right-clicking the
 * Display or Calculated table opens a popup whose items send commands to the inner
 * PopupActionListener. That listener changes parameter flags (confidence limit, calculate,
 * displayed) or removes entries, and then normally fires PARAMETER_CHANGE_PROPERTY so that
 * listeners can refresh. In every popup command a set m_flm takes precedence over m_param. The
 * Offsets table exchanges its content as a JDOM Element through setOffsets and getOffsets.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.MainParamTableModel;
import lordano.utils.table.ParameterTableCellRenderer;

/**
 * Defines Parameter panel with popup menu logic and events firing
 *
 */
public class MainParameterTablePanel extends JPanel {

    /**
     * Set by setData(FilmStack). While it is non-null, every popup command works on the film
     * stack, and m_param is used only as a fallback.
     */
    private FilmStack m_flm;
    JScrollPane m_scrollDisplay, m_scrollCalc, m_scrollOffset;
    JTable m_tableDisplay, m_tableCalc, m_tableOffset;
    private Font title_fnt = Constants.title_font;
    private PopupActionListener m_action;
    private JPopupMenu m_displayPop, m_calcPop;
    private JTabbedPane tb_panel;
    private Color button_clr = Handler.instance().getButtonBackground();
    /**
     * The five static arrays run in parallel, so index i in each describes the same popup item.
     * The two popups share labels, icons and tooltips and differ only in their command strings.
     */
    private static final String[] iconNames = {"undo.gif", "2left.gif", "Cancel_.gif"};
    private static final String[] menuLabels = {"Reset All CI", "Remove item", "Remove All"};
    private static final String[] displayCommands = {"reset_ci_display", "remove_param_display", "remove_all_display"};
    private static final String[] calcCommands = {"reset_ci_calc", "remove_param_calc", "remove_all_calc"};
    private static final String[] menuTooltips = {"Resets confidence interval to 0", "Removes selected parameter", "Removes all parameters"};
    @SuppressWarnings("unused")
    private static final Category logger = Category.getInstance("lordano.ui.dialog.MainParameterTablePanel");
    /**
     * Passed to the Display and Calculated table models to choose whether confidence interval
     * columns are shown.
     */
    private boolean m_ci;
    /**
     * Set by setData(Parameter[]). The popup removals put a shorter array in its place, because
     * ArrayUtils.remove returns a new array.
     */
    private Parameter[] m_param;
    /**
     * Property name that fireUpdate sends. Outside listeners subscribe to it to learn that the
     * parameter selection changed.
     */
    public static final String PARAMETER_CHANGE_PROPERTY = "param_changed";
    private CalculationResultsTextPanel m_textPanel;

    /**
     * Creates instance
     *
     * @param add_ci displays confidence interval columns if set to true
     *
     */
    public MainParameterTablePanel(boolean add_ci) {
        m_ci = add_ci;
        MainParameterTablePanel panel = this;
        panel.setBorder(Constants.getBorder(1, "Selected Parameters"));
        panel.setLayout(new BorderLayout());
        panel.tb_panel = new JTabbedPane(JTabbedPane.LEFT);
        // ////////////////////////DISPLAY
        panel.m_tableDisplay = new JTable();
        // Of the three tables, only the Display table gets the ParameterTableCellRenderer for
        // Object cells. The other two use the default renderer.
        panel.m_tableDisplay.setModel(new MainParamTableModel(10, panel.m_ci));
        panel.m_tableDisplay.setDefaultRenderer(Object.class, new ParameterTableCellRenderer());
        panel.m_tableDisplay.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.m_tableDisplay.setRowSelectionAllowed(true);
        panel.m_tableDisplay.getTableHeader().setBackground(Handler.instance().getButtonBackground());
        panel.m_tableDisplay.getTableHeader().setFont(panel.title_fnt);
        panel.m_tableDisplay.setRowHeight(20);
        panel.m_tableDisplay.setShowVerticalLines(false);
        panel.m_tableDisplay.setShowHorizontalLines(false);
        panel.m_scrollDisplay = new JScrollPane(panel.m_tableDisplay);
        panel.m_scrollDisplay.setMinimumSize(new Dimension(300, 200));
        panel.m_scrollDisplay.setPreferredSize(new Dimension(300, 250));
        panel.m_scrollDisplay.setBorder(null);
        panel.tb_panel.addTab("Display", panel.m_scrollDisplay);
        // ///////////////////////CALCULATED
        panel.m_tableCalc = new JTable();
        panel.m_tableCalc.setModel(new MainParamTableModel(20, panel.m_ci));
        panel.m_tableCalc.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.m_tableCalc.setRowSelectionAllowed(true);
        panel.m_tableCalc.getTableHeader().setBackground(panel.button_clr);
        panel.m_tableCalc.getTableHeader().setFont(panel.title_fnt);
        panel.m_tableCalc.setRowHeight(20);
        panel.m_tableCalc.setShowVerticalLines(false);
        panel.m_tableCalc.setShowHorizontalLines(false);
        panel.m_scrollCalc = new JScrollPane(panel.m_tableCalc);
        panel.m_scrollCalc.setMinimumSize(new Dimension(300, 200));
        panel.m_scrollCalc.setPreferredSize(new Dimension(300, 250));
        panel.m_scrollCalc.setBorder(null);
        panel.m_tableCalc.setBackground(panel.m_scrollCalc.getBackground());
        panel.tb_panel.addTab("Calculated", panel.m_scrollCalc);

        // ////////////////////OFFSET
        panel.m_tableOffset = new JTable();
        // The offsets model always receives false, so this table ignores add_ci.
        panel.m_tableOffset.setModel(new MainParamTableModel(30, false));
        panel.m_tableOffset.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.m_tableOffset.setRowSelectionAllowed(true);
        panel.m_tableOffset.getTableHeader().setBackground(panel.button_clr);
        panel.m_tableOffset.getTableHeader().setFont(panel.title_fnt);
        panel.m_tableOffset.setRowHeight(20);
        panel.m_tableOffset.setShowVerticalLines(false);
        panel.m_tableOffset.setShowHorizontalLines(false);
        panel.m_scrollOffset = new JScrollPane(panel.m_tableOffset);
        panel.m_scrollOffset.setMinimumSize(new Dimension(300, 200));
        panel.m_scrollOffset.setPreferredSize(new Dimension(300, 250));
        panel.m_scrollOffset.setBorder(null);
        panel.m_tableOffset.setBackground(panel.m_scrollOffset.getBackground());
        panel.tb_panel.addTab("Offsets", panel.m_scrollOffset);
        ///////////////////TEXT
        m_textPanel = new CalculationResultsTextPanel();
        panel.tb_panel.addTab("Text", panel.m_textPanel);
        panel.add(panel.tb_panel);
        //////
        panel.m_action = panel.new PopupActionListener();
        panel.m_displayPop = Handler.instance().createPopupMenu(menuLabels, menuTooltips, displayCommands, panel.m_action, iconNames);
        panel.m_calcPop = Handler.instance().createPopupMenu(menuLabels, menuTooltips, calcCommands, panel.m_action, iconNames);
        // ////POPUP
        panel.m_tableCalc.addMouseListener(new MouseInputAdapter() {

            @Override
            public final void mousePressed(MouseEvent ev) {
                if (SwingUtilities.isRightMouseButton(ev)) {
                    panel.m_calcPop.show(panel.m_tableCalc, ev.getX() + 10, ev.getY() + 10);
                }
            }
        });
        panel.m_tableDisplay.addMouseListener(new MouseInputAdapter() {

            @Override
            public final void mousePressed(MouseEvent ev) {
                if (SwingUtilities.isRightMouseButton(ev)) {
                    panel.m_displayPop.show(panel.m_tableDisplay, ev.getX() + 10, ev.getY() + 10);
                }
            }
        });
    }

    public void fireUpdate() {
        // The old and new values (0 and 1) differ, so the property change event is always
        // delivered and never dropped as an equal-value change.
        firePropertyChange(PARAMETER_CHANGE_PROPERTY, 0, 1);
    }

    /**
     * Sets the same minimum and preferred size on all three scroll panes and passes it to the text
     * panel. No layout pass is requested here.
     */
    public void setDimensionChange(int x, int y) {
        m_scrollCalc.setMinimumSize(new Dimension(x, y));
        m_scrollCalc.setPreferredSize(new Dimension(x, y));
        m_scrollDisplay.setMinimumSize(new Dimension(x, y));
        m_scrollDisplay.setPreferredSize(new Dimension(x, y));
        m_scrollOffset.setMinimumSize(new Dimension(x, y));
        m_scrollOffset.setPreferredSize(new Dimension(x, y));
        m_textPanel.setDimensionChange(x, y);
    }

    /**
     * Sets tables data
     *
     * @param amF filmstack
     *
     */
    public void setData(FilmStack amF) {
        ((MainParamTableModel)m_tableCalc.getModel()).setFilmstack(amF);
        ((MainParamTableModel)m_tableDisplay.getModel()).setFilmstack(amF);
        ((MainParamTableModel)m_tableOffset.getModel()).setFilmstack(amF);
        // m_param is not cleared here, but a non-null m_flm takes precedence in every popup
        // command anyway.
        m_flm = amF;
        // Loading new data always switches back to the Display tab.
        tb_panel.setSelectedIndex(0);
        m_textPanel.setData(m_flm);
    }

    /**
     * Sets tables data
     *
     * @param ap parameters, ignored if null
     *
     */
    public void setData(Parameter[] ap) {
        if (ap == null) {
            return;
        }
        m_param = ap;
        // Arrays.asList gives a fixed-size list backed by ap, and the same list goes to all three
        // models with null as the second argument.
        List<Parameter> alis = Arrays.asList(ap);
        ((MainParamTableModel)m_tableCalc.getModel()).setData(alis, null);
        ((MainParamTableModel)m_tableDisplay.getModel()).setData(alis, null);
        ((MainParamTableModel)m_tableOffset.getModel()).setData(alis, null);
        tb_panel.setSelectedIndex(0);
    }
    
    /**
     * Loads offset values from XML into the Offsets table model only. The other tables are left as
     * they are.
     */
    public void setOffsets(Element offset_xml) {
        ((MainParamTableModel)m_tableOffset.getModel()).setParamOffsets(offset_xml);
    }

    public Element getOffsets() {
        return ((MainParamTableModel)m_tableOffset.getModel()).getParamOffsets();
    }

    /**
     * Standalone launcher that shows the panel with confidence interval columns in a sized,
     * centred dialog and no data.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        JDialog dg = new JDialog(new Frame());
        UtilsLeo.sizeDialog(dg);
        UtilsLeo.centerDialog(dg);
        dg.getContentPane().setLayout(new BorderLayout());
        MainParameterTablePanel panel = new MainParameterTablePanel(true);
        dg.getContentPane().add(panel);
        dg.pack();
        dg.setVisible(true);
    }

    /**
     * Handles every popup command. It picks the parameter source, applies the change, and fires
     * one update event unless the command found nothing to act on.
     */
    final class PopupActionListener implements ActionListener {

        private MainParameterTablePanel owner;

        PopupActionListener() {
            owner = MainParameterTablePanel.this;
        }

        @Override
        public final void actionPerformed(ActionEvent de) {
            AbstractButton cmp = (AbstractButton) de.getSource();
            String command = cmp.getActionCommand();
            // Starts true, and each branch clears it when it has no data to act on, so listeners
            // are notified only after an attempted change.
            boolean update = true;
            MainParameterTablePanel panel = owner;
            // Sets the confidence limit to 0 on the displayed parameters of the film stack, or on
            // every entry of m_param. Unlike the calc branch, an empty list still fires an update
            // here.
            if (command.equals("reset_ci_display")) {
                List<Parameter> alis = null;
                if (panel.m_flm != null) {
                    alis = panel.m_flm.getDisplayedParameters();
                } else if (panel.m_param != null) {
                    alis = Arrays.asList(panel.m_param);
                }
                if (alis != null) {
                    for (Iterator<Parameter> it = alis.iterator(); it.hasNext();) {
                        Parameter pm = it.next();
                        pm.setConfLimit(0.0);
                    }
                } else {
                    update = false;
                }
            } else if (command.equals("reset_ci_calc")) {
                List<Parameter> alis = null;
                if (panel.m_flm != null) {
                    alis = panel.m_flm.getCalcParameters();
                } else if (panel.m_param != null) {
                    alis = Arrays.asList(panel.m_param);
                }
                if (alis != null && !alis.isEmpty()) {
                    for (Iterator<Parameter> it = alis.iterator(); it.hasNext();) {
                        Parameter pm = it.next();
                        pm.setConfLimit(0.0);
                    }
                } else {
                    update = false;
                }
            } else if (command.equals("remove_all_calc")) {
                List<Parameter> alis = null;
                if (panel.m_flm != null) {
                    alis = panel.m_flm.getCalcParameters();
                } else if (panel.m_param != null) {
                    alis = Arrays.asList(panel.m_param);
                }
                if (alis != null && !alis.isEmpty()) {
                    for (Iterator<Parameter> it = alis.iterator(); it.hasNext();) {
                        Parameter pm = it.next();
                        pm.setCalculate(false);
                    }
                } else {
                    update = false;
                }
            } else if (command.equals("remove_all_display")) {
                if (panel.m_flm != null) {
                    List<String> alis = panel.m_flm.getDisplayedNames();
                    // With a film stack, the update fires even when no parameter is displayed.
                    if (!alis.isEmpty()) {
                        for (Iterator<String> it = alis.iterator(); it.hasNext();) {
                            panel.m_flm.removeDisplayOCParameter(it.next());
                        }
                    }
                } else if (panel.m_param != null) {
                    // Walking backwards keeps the remaining indices valid as elements are removed.
                    // With three entries, removing index 2 and then index 1 still leaves index 0
                    // pointing at the same parameter.
                    for (int i = panel.m_param.length -1; i >= 0; i--) {
                        if (panel.m_param[i].isDisplayed()) {
                            panel.m_param[i].setDisplayed(false);
                            panel.m_param = (Parameter[]) ArrayUtils.remove(panel.m_param, i);
                        }
                    }
                } else {
                    update = false;
                }
            } else if (command.equals("remove_param_display")) {
                if (panel.m_flm != null) {
                    // Uses the lowest selected row of the Display table, where column 1 holds the
                    // layer and column 0 the parameter name.
                    int index = panel.m_tableDisplay.getSelectionModel().getMinSelectionIndex();
                    MainParamTableModel model = ((MainParamTableModel)panel.m_tableDisplay.getModel());
                    String layer = (String) model.getValueAt(index, 1);
                    if (!StringUtils.isBlank(layer)) {
                        String name = (String) model.getValueAt(index, 0);
                        // The film stack key joins layer and name with an underscore, so layer
                        // "L1" and name "n" give "L1_n". If the layer is blank, nothing is removed
                        // but the update still fires.
                        String x = layer + "_" + name;
                        panel.m_flm.removeDisplayOCParameter(x);
                    }
                } else if (panel.m_param != null) {
                    int index = panel.m_tableDisplay.getSelectionModel().getMinSelectionIndex();
                    MainParamTableModel model = ((MainParamTableModel)panel.m_tableDisplay.getModel());
                    String layer = (String) model.getValueAt(index, 1);
                    // In the array branch, parameter names are compared with the column 1 value of
                    // the selected row, and every match is un-displayed and removed.
                    for (int i = panel.m_param.length -1; i >= 0; i--) {
                        if (panel.m_param[i].getName().equals(layer)) {
                            panel.m_param[i].setDisplayed(false);
                            panel.m_param = (Parameter[]) ArrayUtils.remove(panel.m_param, i);
                        }
                    }
                } else {
                    update = false;
                }
            } else if (command.equals("remove_param_calc")) {
                if (panel.m_flm != null || panel.m_param != null) {
                    Parameter pamm = null;
                    int index = panel.m_tableCalc.getSelectionModel().getMinSelectionIndex();
                    MainParamTableModel model = ((MainParamTableModel)panel.m_tableCalc.getModel());
                    // The lookup key is built in one of two ways. With a film stack and a
                    // non-blank layer, it becomes layer_name and is looked up with
                    // getParameterByName. Without a film stack, it becomes layer_name, or just the
                    // name when the layer is blank.
                    String layer = (String) model.getValueAt(index, 1);
                    if (panel.m_flm != null && !StringUtils.isBlank(layer)) {
                        String name = (String) model.getValueAt(index, 0);
                        layer = layer + "_" + name;
                        pamm = panel.m_flm.getParameterByName(layer, true);
                    } else if (panel.m_flm == null) {
                        layer = (StringUtils.isBlank(layer) ? "" : layer + "_") + model.getValueAt(index, 0);
                    }
                    if (pamm != null) {
                        pamm.setCalculate(false);
                    } else if (panel.m_param != null) {
                        // With a film stack, everything up to the first underscore is dropped
                        // before matching array names, so "L1_thick" gives "thick". Without one,
                        // the key is used as built.
                        String layer1 = panel.m_flm != null ? layer.substring(layer.indexOf('_') + 1) : layer;
                        for (int i = panel.m_param.length -1; i >= 0; i--) {
                            if (panel.m_param[i].getName().equals(layer1)) {
                                panel.m_param[i].setCalculate(false);
                                panel.m_param = (Parameter[]) ArrayUtils.remove(panel.m_param, i);
                            }
                        }
                    } else {
                        // When neither the film stack nor m_param gives a parameter, the row is
                        // removed from the Calculated table model by its key, and no update event
                        // is fired.
                        update = false;
                        model.removeParameterByName(layer);
                    }
                } else {
                    update = false;
                }
            }
            // One property change event per handled command, sent after all parameter changes are
            // done.
            if (update) {
                panel.fireUpdate();
            }
        }
    }
}
