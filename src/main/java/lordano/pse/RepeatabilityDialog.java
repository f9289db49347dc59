/*
 * Shows the value-dependent repeatability ranges of one Repeatability in an editable table and
 * plots them in a chart that can be switched between plot types. The constructor builds the widget
 * tree through initComponents and then attaches the help system. A caller must call
 * setRepeatability before initChart, because setRepeatability creates the chart model that
 * initChart and the Plot button use. The SetRanges button writes the table's ranges back with a
 * chosen value type. Right-click popups add table rows or change the chart type, and a single
 * ChartMenuListener handles both by checking which menu item fired.
 */
package lordano.pse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.chart.ValueRepeatabilityChartModel;
import lordano.utils.config.TFPropMgr;
import lordano.utils.table.MaterialTableCellRenderer;

/**
 * The <strong> Repeatability Dialog </strong> shows the value-dependent
 * repeatability ranges in a table and plots them in a chart.
 * The ranges can be saved either as absolute or as relative values.
 *
 */
public class RepeatabilityDialog extends javax.swing.JDialog {

  /**
   * Static logger shared by the constructor, the listeners and main; parse errors and row
   * additions are reported through it.
   */
  static private Category log = Category.getInstance(RepeatabilityDialog.class.getName());
  /**
   * Read once from the Handler singleton when the dialog is constructed, then applied to every
   * button, popup item and the table header.
   */
  private Color button_clr = Handler.instance().getButtonBackground();
  private Font button_fnt = Constants.buttons_font;
  private Font title_fnt = Constants.title_font;
  private Font list_fnt = Constants.list_font;

  /**
   * Stays null until setRepeatability runs; the chart model below is created from this same
   * instance.
   */
  private Repeatability m_repeatability;
  private ValueRepeatabilityChartModel m_chartModel;
  private javax.swing.JPanel bp_left;
  private javax.swing.JTable tbl_RepeatabilityRanges;
  /**
   * Empty BorderLayout panel in the top half of the split pane; initChart adds the chart here.
   */
  private javax.swing.JPanel p_placeHolder;
  private javax.swing.JSplitPane spt_Right;
  private javax.swing.JPanel p_leftBottomHolder;

  private javax.swing.JButton btn_OK;
  private javax.swing.JButton btn_Help;
  private javax.swing.JButton btn_setRanges;
  private javax.swing.JLabel lbl_plotPts;
  private javax.swing.JTextField tf_plotPts;
  private javax.swing.JButton btn_plotPts;
  private javax.swing.JPanel p_buttons;
  private javax.swing.JPanel p_main;
  private javax.swing.JScrollPane sp_RepeatabilityRanges;
  private javax.swing.JPopupMenu m_menu;
  /**
   * Holds one item per entry of ValueRepeatabilityChartModel.label; the item at index i selects
   * chart type 10*(i+1).
   */
  private javax.swing.JMenuItem[] m_menuItem;
  private javax.swing.JPopupMenu m_TableMenu;
  private javax.swing.JMenuItem m_TableMenuItem;

  /**
   * Main element of the chart part of the dialog
   */
  private PrintableChartPanel p_chart;


  /** Creates new form RepeatabilityDialog */
  public RepeatabilityDialog(java.awt.Frame parent, boolean modal) {
    // initComponents must run before the help setup, because enableHelpOnButton needs btn_Help to
    // exist.
    super(parent, modal);
    initComponents();
    // A failure to load help is only logged, so the dialog still opens without help.
    try {
      HelpBroker hb = TFPropMgr.instance().getHelpBroker();
      hb.enableHelpOnButton(btn_Help, "PSE_Wizard_Meas_ValueError_help",
                            null);
    }
    catch (Exception e) {
      log.error("Problem loading help bundle", e);
    }
  }

  /**
   * This method loads Chart panel and configures mouse listener for the local purposes
   */
  public void initChart() {
    int points;
    try {
      // The initial point count comes from the text field, which defaults to "50". A non-integer
      // is logged and the method returns before any chart is created, so the placeholder stays
      // empty.
      points = Integer.parseInt(tf_plotPts.getText());
    }
    catch (NumberFormatException prob) {
      log.error("Problem parsing : " + tf_plotPts.getText() + " is not an integer", prob);
      return;
    }
    // The point count is set before createChart so that the new chart is built with it.
    m_chartModel.setNumPoints(points);
    p_chart = m_chartModel.createChart();
    p_chart.addMouseListener(new MouseInputAdapter() {
      public final void mousePressed(MouseEvent mouseEvent) {
        Object obj = mouseEvent.getSource();
        // The test needs modifiers to equal BUTTON3_MASK exactly, so a right-click with Shift or
        // Ctrl held does not open a menu.
        if (mouseEvent.getModifiers() == InputEvent.BUTTON3_MASK) {
          if (obj == tbl_RepeatabilityRanges) {
            m_TableMenu.show(tbl_RepeatabilityRanges,
                             mouseEvent.getX(), mouseEvent.getY());
          }
          else if (obj == p_chart) {
            // Events from this listener come from the chart panel, so this branch opens the
            // chart-type popup at the click position.
            m_menu.setVisible(true);
            m_menu.show(p_chart,
                        mouseEvent.getX(), mouseEvent.getY());
          }
        }
      }
    });

    p_placeHolder.add(p_chart);
    // pack resizes the dialog so the newly added chart gets its preferred size.
    this.pack();
  }

  /**
   * Passes the repeatability to the ranges table and creates the chart model for it.
   * @param repeatability Repeatability instance
   */
  public void setRepeatability(Repeatability repeatability) {
    ((ValueRepeatabilityTableModel)tbl_RepeatabilityRanges.getModel()).setRepeatability(repeatability);
    // The table model and the chart model both receive the same Repeatability object, so both
    // views work on one set of ranges.
    m_repeatability = repeatability;
    m_chartModel = new ValueRepeatabilityChartModel(m_repeatability);
    // Revalidating the split pane lays out the table again now that its model holds data.
    spt_Right.validate();
  }

  /**
   * Builds a horizontal box containing p_main, a GridBag panel. Its left column holds the
   * O.K./Help buttons and the "Data Save/Review" panel. Its right side holds a vertical split pane
   * with the chart placeholder on top and the ranges table below.
   */
  private void initComponents() {
    p_main = new javax.swing.JPanel();
    bp_left = new javax.swing.JPanel();
    p_buttons = new javax.swing.JPanel();
    btn_OK = new javax.swing.JButton();
    btn_Help = new javax.swing.JButton();
    btn_setRanges = new javax.swing.JButton();
    lbl_plotPts = new javax.swing.JLabel();
    tf_plotPts = new javax.swing.JTextField();
    btn_plotPts = new javax.swing.JButton();
    p_leftBottomHolder = new javax.swing.JPanel();
    spt_Right = new javax.swing.JSplitPane();
    p_placeHolder = new javax.swing.JPanel();
    tbl_RepeatabilityRanges = new javax.swing.JTable();
    sp_RepeatabilityRanges = new javax.swing.JScrollPane();
    m_menu = new javax.swing.JPopupMenu();
    // The array is sized from the chart model's label list, so adding a label adds a menu entry
    // without other changes here.
    m_menuItem = new javax.swing.JMenuItem[ValueRepeatabilityChartModel.label.length];
    m_TableMenu = new javax.swing.JPopupMenu();
    m_TableMenuItem = new javax.swing.JMenuItem("Add Row");

    // One listener instance serves both popups; ChartMenuListener tells the items apart by event
    // source.
    ActionListener menuListener = new ChartMenuListener();

    for (int i = 0; i < ValueRepeatabilityChartModel.label.length; i++) {
      m_menuItem[i] = new javax.swing.JMenuItem(ValueRepeatabilityChartModel.label[i]);
      m_menuItem[i].setPreferredSize(new Dimension(105, 20));
      m_menuItem[i].setMinimumSize(new Dimension(105, 20));
      m_menuItem[i].setMaximumSize(new Dimension(105, 20));
      m_menuItem[i].setBackground(button_clr);
      m_menuItem[i].setFont(button_fnt);
      m_menuItem[i].addActionListener(menuListener);
      m_menu.add(m_menuItem[i]);
    }

    m_TableMenuItem.setPreferredSize(new Dimension(105, 20));
    m_TableMenuItem.setMinimumSize(new Dimension(105, 20));
    m_TableMenuItem.setMaximumSize(new Dimension(105, 20));
    m_TableMenuItem.setBackground(button_clr);
    m_TableMenuItem.setFont(button_fnt);
    m_TableMenuItem.addActionListener(menuListener);

    m_TableMenu.add(m_TableMenuItem);

    getContentPane().setLayout(new BoxLayout(getContentPane(),
                                             BoxLayout.
                                             X_AXIS));
    // Closing the window does the same as O.K.: hide and dispose.
    addWindowListener(new WindowAdapter() {
      public final void windowClosing(WindowEvent evt) {
        setVisible(false);
        dispose();
      }
    });

    p_main.setLayout(new GridBagLayout());
    p_main.setBorder(new LineBorder(new Color(0, 0, 0)));

    bp_left.setBorder(new LineBorder(new Color(0, 0, 0)));
    bp_left.setPreferredSize(new java.awt.Dimension(180, 400));
    bp_left.setMinimumSize(new java.awt.Dimension(180, 400));
    FlowLayout leftLayout = new FlowLayout();
    leftLayout.setVgap(10);
    bp_left.setLayout(leftLayout);

    p_buttons.setLayout(new GridBagLayout());
    p_buttons.setBorder(new EtchedBorder());

    btn_OK.setText("O.K.");
    btn_OK.setBackground(button_clr);
    btn_OK.setFont(button_fnt);
    btn_OK.setIcon(Handler.instance().getImage("cache.gif"));
    btn_OK.setPreferredSize(new Dimension(106, 26));
    btn_OK.setMaximumSize(new Dimension(106, 26));
    btn_OK.setMinimumSize(new Dimension(106, 26));
    // O.K. only closes the dialog. Table contents reach the Repeatability only through SetRanges.
    btn_OK.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
      }
    });


    GridBagConstraints insOK = new GridBagConstraints();
    insOK.gridx = 0;
    insOK.gridy = 0;
    insOK.insets = new Insets(20, 20, 10, 20);

    p_buttons.add(btn_OK, insOK);

    btn_Help.setText("Help");
    btn_Help.setFont(button_fnt);
    btn_Help.setBackground(button_clr);
    btn_Help.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
    btn_Help.setPreferredSize(new Dimension(106, 26));
    btn_Help.setMaximumSize(new Dimension(106, 26));
    btn_Help.setMinimumSize(new Dimension(106, 26));
    btn_Help.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {

      }
    });

    GridBagConstraints insHelp = new GridBagConstraints();
    insHelp.gridx = 0;
    insHelp.gridy = 1;
    insHelp.insets = new Insets(10, 20, 20, 20);

    p_buttons.add(btn_Help, insHelp);
    bp_left.add(p_buttons);
    p_leftBottomHolder.setPreferredSize(new Dimension(160, 250));
    p_leftBottomHolder.setMinimumSize(new Dimension(160, 200));
    p_leftBottomHolder.setBorder(new TitledBorder(new EtchedBorder(),
                                                  "Data Save/Review", 0, 0,
                                                  new java.awt.Font("Dialog",
        0, 11), java.awt.Color.black));
    p_leftBottomHolder.setLayout(new GridBagLayout());
    bp_left.add(p_leftBottomHolder);

    btn_setRanges.setText("SetRanges");
    btn_setRanges.setFont(button_fnt);
    btn_setRanges.setBackground(button_clr);
    btn_setRanges.setIcon(Handler.instance().getImage("cache.gif"));
    btn_setRanges.setPreferredSize(new Dimension(116, 26));
    btn_setRanges.setMaximumSize(new Dimension(126, 26));
    btn_setRanges.setMinimumSize(new Dimension(116, 26));
    btn_setRanges.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent evt) {
        // The same three-line array is first used as the prompt and then reused for the result
        // message.
        String[] msg = new String[3];
        msg[0] = "Please select the type of Repeatability";
        msg[1] = "Please notice that RELATIVE repeatability should be in %%";
        msg[2] = "And ABSOLUTE repeatability ion the units of the selected parameter";
        // The user chooses one of Repeatability.label; a null result leaves everything unchanged.
        String[] validation = Repeatability.label;
        ValueRepeatabilityTableModel model
            = (ValueRepeatabilityTableModel) tbl_RepeatabilityRanges.getModel();
        String uiChoice = Handler.instance().popInputSelectDialog(msg,
            "Selection of Repeatability values type",
            validation, null);
        if (uiChoice != null) {
          //fill up data and pass type into Repeatability mode
          int type;
          // The comparison is by reference. Type is 0 only when the dialog returns the very String
          // object stored as validation[0]; any other choice maps to 1.
          if (uiChoice == validation[0]) type = 0;
          else type = 1;
          // setRanges reports through its boolean whether the ranges were stored with the chosen
          // type.
          boolean res = model.setRanges(type);
          String messType;
          if (res) {
            msg[0] = "Ranges are saved successfully";
            messType = "info";
          }
          else {
            msg[0] = "Data was not saved";
            msg[1] = "please correct the problem and try again";
            messType = "warning";
          }
          Handler.instance().popMessage(msg, "Saving Ranges Data",
                                        messType);
        }
      }
    });

    // gbcSet is reused for rows 0 to 3 of the save/review panel. This works because GridBagLayout
    // keeps its own copy of the constraints on each add.
    GridBagConstraints gbcSet = new GridBagConstraints();
    gbcSet.gridx = 0;
    gbcSet.gridy = 0;
    gbcSet.insets = new Insets(10, 10, 10, 10);
    gbcSet.anchor = GridBagConstraints.NORTH;

    p_leftBottomHolder.add(btn_setRanges, gbcSet);


    lbl_plotPts.setText("Plot Points");
    lbl_plotPts.setPreferredSize(new Dimension(116, 26));
    lbl_plotPts.setMaximumSize(new Dimension(136, 26));
    lbl_plotPts.setMinimumSize(new Dimension(126, 26));


    gbcSet.gridy = 1;
    gbcSet.insets = new Insets(10, 10, 5, 10);
    gbcSet.anchor = GridBagConstraints.CENTER;

    p_leftBottomHolder.add(lbl_plotPts, gbcSet);

    // initChart reads this default to set the chart's initial number of plot points.
    tf_plotPts.setText("50");
    tf_plotPts.setPreferredSize(new Dimension(116, 26));
    tf_plotPts.setMaximumSize(new Dimension(116, 26));
    tf_plotPts.setMinimumSize(new Dimension(50, 26));

    gbcSet.gridy = 2;
    gbcSet.insets = new Insets(0, 10, 10, 10);
    gbcSet.anchor = GridBagConstraints.CENTER;

    p_leftBottomHolder.add(tf_plotPts, gbcSet);

    btn_plotPts.setText("Plot");
    btn_plotPts.setFont(button_fnt);
    btn_plotPts.setBackground(button_clr);
    btn_plotPts.setIcon(Handler.instance().getImage("chart16.gif"));
    btn_plotPts.setPreferredSize(new Dimension(116, 26));
    btn_plotPts.setMaximumSize(new Dimension(126, 26));
    btn_plotPts.setMinimumSize(new Dimension(116, 26));
    btn_plotPts.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        int num;
        try {
          // Same parsing rule as initChart: a non-integer is logged and ignored, and the chart
          // model keeps its previous point count.
          num = Integer.parseInt(tf_plotPts.getText());
        }
        catch (NumberFormatException prob) {
          log.error("Problem parsing : " + tf_plotPts.getText() +
                    " is not an integer", prob);
          return;
        }
        // Only the point count on the existing chart model changes; no new chart panel is created
        // here. setRepeatability must already have run.
        m_chartModel.setNumPoints(num);
      }
    });
    gbcSet.gridy = 3;
    gbcSet.insets = new Insets(10, 10, 10, 10);
    gbcSet.anchor = GridBagConstraints.CENTER;

    p_leftBottomHolder.add(btn_plotPts, gbcSet);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    // The left column stretches only vertically and has no horizontal weight, so extra width goes
    // to the split pane, whose weightx is 1.0.
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.insets = new Insets(10, 10, 10, 5);
    gbc.weighty = 1.0;

    p_main.add(bp_left, gbc);

    spt_Right.setOrientation(JSplitPane.VERTICAL_SPLIT);
    spt_Right.setPreferredSize(new Dimension(400, 400));
    spt_Right.setMinimumSize(new Dimension(400, 400));
    spt_Right.setMaximumSize(new Dimension(500, 500));

    p_placeHolder.setPreferredSize(new Dimension(350, 250));
    p_placeHolder.setMinimumSize(new Dimension(350, 150));
    p_placeHolder.setLayout(new BorderLayout());
    spt_Right.setTopComponent(p_placeHolder);

    sp_RepeatabilityRanges.setBorder(new TitledBorder(new LineBorder(Color.
        black), "Value-Depandent Repeatability Ranges", 0, 0,
        new java.awt.Font("Dialog", 0, 11), java.awt.Color.black));
    sp_RepeatabilityRanges.setPreferredSize(new Dimension(400, 250));
    sp_RepeatabilityRanges.setMinimumSize(new Dimension(400, 150));

    // The model must be set before getColumn(0) below, because the column model is built from the
    // table model's columns.
    tbl_RepeatabilityRanges.setModel(new ValueRepeatabilityTableModel());
    tbl_RepeatabilityRanges.getSelectionModel().setSelectionMode(DefaultListSelectionModel.
        SINGLE_SELECTION);
    tbl_RepeatabilityRanges.getTableHeader().setBackground(button_clr);
    tbl_RepeatabilityRanges.getTableHeader().setFont(title_fnt);
    tbl_RepeatabilityRanges.getTableHeader().setPreferredSize(new Dimension(300, 20));
    tbl_RepeatabilityRanges.setDefaultRenderer(Object.class,
                                               new MaterialTableCellRenderer(""));

    // The first column is limited to 30 pixels, with 20 as its preferred width.
    TableColumn col = tbl_RepeatabilityRanges.getColumnModel().getColumn(0);
    col.setMaxWidth(30);
    col.setPreferredWidth(20);
    sp_RepeatabilityRanges.setViewportView(tbl_RepeatabilityRanges);

    // Events here come from the table, so a plain right-click opens the "Add Row" popup at the
    // pointer.
    tbl_RepeatabilityRanges.addMouseListener(new MouseInputAdapter() {
      public final void mousePressed(MouseEvent mouseEvent) {
        Object obj = mouseEvent.getSource();
        if (mouseEvent.getModifiers() == InputEvent.BUTTON3_MASK) {
          if (obj == tbl_RepeatabilityRanges) {
            m_TableMenu.show(tbl_RepeatabilityRanges,
                             mouseEvent.getX(), mouseEvent.getY());
          }
          else if (obj == p_chart) {
            m_menu.setVisible(true);
            m_menu.show(p_chart,
                        mouseEvent.getX(), mouseEvent.getY());
          }
        }
      }
    });

    spt_Right.setBottomComponent(sp_RepeatabilityRanges);

    GridBagConstraints gridBagRight = new GridBagConstraints();
    gridBagRight.gridx = 1;
    gridBagRight.gridy = 0;
    // REMAINDER makes the split pane the last cell in both its row and its column, so it takes all
    // space to the right of the left column.
    gridBagRight.gridwidth = GridBagConstraints.REMAINDER;
    gridBagRight.gridheight = GridBagConstraints.REMAINDER;
    gridBagRight.fill = java.awt.GridBagConstraints.BOTH;
    gridBagRight.insets = new Insets(10, 5, 10, 10);
    gridBagRight.weightx = 1.0;
    gridBagRight.weighty = 1.0;

    p_main.add(spt_Right, gridBagRight);

    getContentPane().add(p_main);
    pack();
  }

  /**
   * Inner listener that keeps a reference to its enclosing dialog to reach the menu items, chart
   * model and table.
   */
  final class ChartMenuListener implements ActionListener {
    private RepeatabilityDialog dialog;

    ChartMenuListener() {
      dialog = RepeatabilityDialog.this;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
      Object obj = actionEvent.getSource();
      // Chart items are matched by index, so the first label gives type 10, the second 20, and so
      // on. The method returns at the first match.
      for (int i = 0; i < ValueRepeatabilityChartModel.label.length; i++) {
        if (obj == dialog.m_menuItem[i]) {
          dialog.m_chartModel.setType(10 * (i + 1));
          System.out.println("Type set");
          return;
        }
      }
      // An event that matches no chart item is checked against the table item, which appends a row
      // through the table model.
      if (obj == dialog.m_TableMenuItem) {
        log.info("Adding the row");
        ((ValueRepeatabilityTableModel) dialog.tbl_RepeatabilityRanges.getModel()).
        addRow();
      }
      return;
    }
  }


  /**
   * Demo entry point. It builds a PolynomRepeatability with four adjoining ranges covering 0.1 to
   * 1.5, each with one coefficient (1.0 to 4.0), plus a three-value spectral dependence. It then
   * follows the required order: setRepeatability, initChart, show.
   */
  public static void main(String args[]) {
    RepeatabilityDialog dialog = new RepeatabilityDialog(new JFrame(), true);
    // Logging is configured only after the dialog is constructed, so any help-loading error in the
    // constructor is logged before this setup.
    Handler.instance().configureLog();
    Repeatability _repeatability = new PolynomRepeatability();
    log.info("Repeatability Instance created");
    _repeatability.addRepeatability(0.1, 0.5, new double[] {1.0});
    _repeatability.addRepeatability(0.5, 0.8, new double[] {2.0});
    _repeatability.addRepeatability(0.8, 1.0, new double[] {3.0});
    _repeatability.addRepeatability(1.0, 1.5, new double[] {4.0});
    log.info("Ranges data is added");
    _repeatability.addSpectralDependence(new double[] {1.0, 2.0, 3.0});
    log.info("Spectral data is added");
    dialog.setRepeatability(_repeatability);
    dialog.initChart();
    // The dialog is modal, so show blocks until it is closed by O.K. or the window's close button.
    dialog.show();
  }
}
