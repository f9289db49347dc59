/*
 * Builds a dialog for viewing a material. A horizontal split holds a side bar on the left; on the
 * right, a vertical split holds a tabbed chart area above a MaterialTablePanel. View and
 * Print/Save menus sit on top. The dialog registers with the MaterialLayerCtrl singleton when
 * built and routes its material work through it: setMaterial and getMaterial use the controller
 * and its table model, and the View items change the chart type of the selected tab. setVisible
 * saves both divider positions in the current cache when the dialog hides and restores them when
 * it shows, keyed by the runtime class. Printing runs on a separate thread.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Material;
import lordano.core.Store.DbManager;
import lordano.ui.controls.MaterialLayerCtrl;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.MaterialTableModel;

public class MaterialLayerBaseDialog extends JDialog {
    /**
     * Used only to log printing failures.
     */
    private static Category  log = Category.getInstance( MaterialLayerBaseDialog.class.getName() );

    /**
     * Protected so subclasses style their own buttons and menu items the same way. The values are
     * read once, when the dialog is built.
     */
    protected Color     button_clr = Handler.instance().getButtonBackground();
    protected Font      button_fnt = Constants.buttons_font;
    protected Font      list_fnt   = Constants.list_font;
    protected Font      title_fnt  = Constants.title_font;

    protected JSplitPane   m_splitPane;
    protected JTabbedPane  tp_bottom;
    protected JTabbedPane  tp_topPlot;
    protected MaterialLayerSideBar m_sideBar;

    /**
     * Subclasses insert their own panels into it through addPanel.
     */
    protected MaterialTablePanel m_materialTablePanel;
    protected String icons_dir = Constants.icons_directory;
    private   JMenu mn_plotOptions;
    /**
     * A single listener shared by all menu items. It must exist before createMenuItem runs, or the
     * items would be registered with null and receive no events.
     */
    private   MenuAction m_action;
    private   JSplitPane m_mainPane;

    public MaterialLayerBaseDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Registration happens before any UI is built, so the controller knows this dialog from
        // the start.
        MaterialLayerCtrl.instance().addDialog(this);
        m_action = new MenuAction();
        final MaterialLayerBaseDialog mpnDlg = this;
        // Hides the dialog first, so the setVisible override saves the divider positions, and
        // subclass overrides run too. Only then does it refresh the controller's dialog list and
        // dispose the window.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                mpnDlg.setVisible(false);
                MaterialLayerCtrl.instance().updateDialogList();
                mpnDlg.dispose();
            }
        });
        // Subclasses may replace this title; MaterialCreator sets its own.
        mpnDlg.setTitle("Layer View Dialog");
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(Constants.getBorder(2, ""));
        mainPanel.setLayout(new BorderLayout());
        mpnDlg.getContentPane().setLayout(new BorderLayout());
        mpnDlg.getContentPane().add(mainPanel, BorderLayout.CENTER);
        /////////////////////////
        // JSPlitPane the Main one
        //////////////
        m_mainPane = new JSplitPane();
        m_mainPane.setBorder(Constants.getBorder(2, ""));
        m_mainPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        //---------
        // side bar
        //---------
        m_sideBar = new MaterialLayerSideBar();
        m_mainPane.setLeftComponent(m_sideBar);
        mainPanel.add(m_mainPane,BorderLayout.CENTER);
        m_splitPane = new JSplitPane();
        //---------
        // Bottom
        //---------
        m_splitPane.setBorder(Constants.getBorder(2, ""));
        m_splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        m_materialTablePanel = new MaterialTablePanel();
        m_materialTablePanel.setPreferredSize(new Dimension(690,260));
        m_splitPane.setBottomComponent(m_materialTablePanel);
        tp_topPlot = new JTabbedPane();
        tp_topPlot.setPreferredSize(new Dimension(690,260));
        tp_topPlot.setMinimumSize(new Dimension(300,50));
        m_splitPane.setTopComponent(tp_topPlot);
        // One-touch arrows let the user collapse either the chart area or the table.
        m_splitPane.setOneTouchExpandable(true);
        m_mainPane.setRightComponent(m_splitPane);
        //___Menus______________________
        JMenuBar     jmb=new JMenuBar();
        mn_plotOptions = new JMenu("View");
        mn_plotOptions.setBackground(button_clr);
        mn_plotOptions.setBorderPainted(true);
        mn_plotOptions.add(createMenuItem("Show N Plot"));
        mn_plotOptions.add(createMenuItem("Show K Plot"));
        mn_plotOptions.add(createMenuItem("Show NK Plot"));
        jmb.add(mn_plotOptions);
        JMenu mn_printSave = new JMenu("Print/Save");
        mn_printSave.setBackground(button_clr);
        mn_printSave.setBorderPainted(true);
        mn_printSave.add(createMenuItem("Print Plot"));
        mn_printSave.add(createMenuItem("Save Plot"));
        jmb.add(mn_printSave);
        jmb.setBorderPainted(true);
        mpnDlg.setJMenuBar(jmb);
    }

    public JTabbedPane getChartPane() {
        return tp_topPlot;
    }

    /**
     * Delegates to the controller, then packs so the dialog resizes to the newly laid-out content.
     */
    public void setMaterial(final Material mat) {
            MaterialLayerCtrl.instance().setMaterial(mat);
        pack();
    }

    /**
     * Reads the material straight from the controller's shared table. The cast requires that
     * table's model to be a MaterialTableModel.
     */
    public Material getMaterial() {
        final JTable table = MaterialLayerCtrl.instance().getTable();
        MaterialTableModel dm  = (MaterialTableModel)table.getModel();
        return dm.getMaterial();
    }

    public void OK_ActionPerformed() {
        setVisible(false);
    }
    public String getMaterialComments() {
        return m_materialTablePanel.getComment();
    }

    public void updateMaterial(Material mat) {

    }


//----------------------------------------------------------------------------
    private JMenuItem createMenuItem(String title) {
        JMenuItem mi = new JMenuItem(title);
        mi.setPreferredSize(new Dimension(102,27));
        mi.setBackground(button_clr);
        mi.setFont(button_fnt);
        mi.setHorizontalTextPosition(SwingConstants.LEADING);
        mi.setBorderPainted(true);
        mi.addActionListener(m_action);
        String cmd = "";
        // "Show NK" must be tested before "Show N", since "Show NK Plot" also starts with "Show
        // N".
        if (title.startsWith("Show NK"))
            cmd = "NK";
        else if (title.startsWith("Show K"))
            cmd = "K";
        else if (title.startsWith("Show N"))
            cmd = "N";
        else if (title.startsWith("Print"))
            cmd = "Print";
        else if (title.startsWith("Save"))
            cmd = "Save";
        mi.setActionCommand(cmd);
        return mi;
    }
//*************************************************
//     MENU ACTION
//**************************************************
    public class MenuAction implements ActionListener {
        /**
         * The enclosing dialog, used to reach its chart tabs and printChart.
         */
        private MaterialLayerBaseDialog dialog;
        protected MenuAction() {
            super();
            dialog=MaterialLayerBaseDialog.this;
        }

        public void actionPerformed(ActionEvent ae) {
            // The cast relies on this listener being registered only on menu items.
            JMenuItem source =(JMenuItem) ae.getSource();
            String txt = source.getActionCommand();
            // the checked plot type is already shown
            if (( txt.equals("N") || txt.equals("K") || txt.equals("NK")) && source.getIcon()!=null)
                return;

            // N maps to chart type 1, K to 2 and NK to 0, applied to the selected chart tab. The
            // check icon then moves to the chosen item and is cleared from the others, so it works
            // as a radio marker for the guard above. For example, choosing K while N is checked
            // calls changeChartType(index, 2), checks K and clears N and NK.
            if (txt.equals("N")) {
                MaterialLayerCtrl.instance().changeChartType(dialog.tp_topPlot.getSelectedIndex(),
                                                             1);
                Component[] mi_L = mn_plotOptions.getMenuComponents();
                for (int i=0; i < mi_L.length; i++) {
                    // Non-item menu components such as separators are skipped.
                    if (!(mi_L[i] instanceof JMenuItem))
                        continue;
                    if (((JMenuItem)mi_L[i]).getActionCommand().equals(txt))
                        ((JMenuItem)mi_L[i]).setIcon(Handler.instance().getImage("check.gif"));
                    else
                        ((JMenuItem)mi_L[i]).setIcon(null);
                }
              return;
            }
            if (txt.equals("K")) {
                MaterialLayerCtrl.instance().changeChartType(dialog.tp_topPlot.getSelectedIndex(),
                                                             2);
                Component[] mi_L = mn_plotOptions.getMenuComponents();
                for (int i=0; i < mi_L.length; i++) {
                    if (!(mi_L[i] instanceof JMenuItem))
                        continue;
                    if (((JMenuItem)mi_L[i]).getActionCommand().equals(txt))
                        ((JMenuItem)mi_L[i]).setIcon(Handler.instance().getImage("check.gif"));
                    else
                        ((JMenuItem)mi_L[i]).setIcon(null);
                }
              return;
            }
            if (txt.equals("NK")) {
                MaterialLayerCtrl.instance().changeChartType(dialog.tp_topPlot.getSelectedIndex(),
                                                             0);
                Component[] mi_L = mn_plotOptions.getMenuComponents();
                for (int i=0; i < mi_L.length; i++) {
                    if (!(mi_L[i] instanceof JMenuItem))
                        continue;
                    if (((JMenuItem)mi_L[i]).getActionCommand().equals(txt))
                        ((JMenuItem)mi_L[i]).setIcon(Handler.instance().getImage("check.gif"));
                    else
                        ((JMenuItem)mi_L[i]).setIcon(null);
                }
              return;
            }

            if (txt.equals("Save")) {
                // Save and Print both stop unless checkRegMessage returns true.
                if (!Handler.instance().checkRegMessage())
                    return;
                PrintableChartPanel pchartPanel = (PrintableChartPanel) dialog.tp_topPlot.getSelectedComponent();
                // Saves the selected tab, which must be a PrintableChartPanel. When saveImage
                // reports failure, a warning points the user to the log file.
                if (!Handler.instance().saveImage(pchartPanel)) {
                    Handler.instance().popMessage(new String[]{"Problem saving Image ",
                                                               "Please check logfile for details"},
                                                  "Problem saving image",
                                                  "warning");
                }
            } else if (txt.equals("Print")) {
              if (!Handler.instance().checkRegMessage())
                    return;
              final PrinterJob job=PrinterJob.getPrinterJob();
              job.setJobName("Chart Printing ");
              // Cancelling the print dialog ends the action. Otherwise printing moves to a new
              // thread, so the event thread is not held while the job runs.
              if (!job.printDialog())
                   return;
              Thread t=new Thread(new Runnable() {
                public void run() {
                    dialog.printChart(job);
                }
            });
            t.start();
            }
          }
    }
//----------------------------------------------------------------------------
    final void printChart(PrinterJob job) {
     try {
         // Page setup starts from the job's default page. If the user cancels, pageDialog returns
         // that default, and printing goes ahead with it.
         final PageFormat pageFormat = job.pageDialog(job.defaultPage());
         PrintableChartPanel chartPanel = (PrintableChartPanel) tp_topPlot.getSelectedComponent();
         // The selected chart tab must be a PrintableChartPanel; it serves as the Printable for
         // the job.
         job.setPrintable(chartPanel, pageFormat);
         job.print();
     } catch (PrinterException e) {
         log.error("Printing Problem", e);
     }
     // Runs whether or not printing threw, turning double buffering back on in the current repaint
     // manager.
     RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);
    }


    public void setVisible(boolean visible) {
        if (visible) {
            // The record is keyed by the runtime class name, so each dialog subclass keeps its own
            // divider positions. It is a HashMap of two Integer values.
            Object rcd = CacheMgr.instance().getCurrentCache().getRecord(Cache.DIALOG_SIZES,this.getClass().getName());
            // With no saved record, as on a first show, the dividers keep their default positions.
            if (rcd != null) {
                int mainDivLoc = ((Integer)((HashMap)rcd).get("main_divider_location")).intValue();
                int panelDivLoc = ((Integer)((HashMap)rcd).get("panel_divider_location")).intValue();
                m_mainPane.setDividerLocation(mainDivLoc);
                m_splitPane.setDividerLocation(panelDivLoc);
            }
        } else {
            HashMap rcd = (HashMap) CacheMgr.instance().getCurrentCache().getRecord(Cache.DIALOG_SIZES,this.getClass().getName());
            // The first hide creates and registers the map. Each hide then stores the current
            // divider positions in it.
            if (rcd == null) {
                rcd = new HashMap(2);
                CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.DIALOG_SIZES,this.getClass().getName(),rcd);
            }
            rcd.put("main_divider_location",new Integer(m_mainPane.getDividerLocation()));
            rcd.put("panel_divider_location",new Integer(m_splitPane.getDividerLocation()));
        }
        // Divider positions are restored or saved before the window actually shows or hides.
        super.setVisible(visible);
    }

    /**
     * Standalone launcher: sets up logging, loads a named user profile, then builds and shows a
     * modal dialog with the "Si.mat" material in its table.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        ConfigurationManager.instance().loadUserProfile("Admin_hw");
        MaterialLayerBaseDialog dlg = new MaterialLayerBaseDialog(UtilsLeo.getFrame(),true);
        dlg.setMaterial((Material)DbManager.instance().getItem("Material","Si.mat" ));
        dlg.setVisible(true);
    }
}
