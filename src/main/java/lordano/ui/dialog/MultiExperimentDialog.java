/*
 * Pairs measured spectra with filmstacks in a fixed 20-row table and fits all checked pairs
 * together. Spectra come from a chosen or dropped file through BatchDataSource into the
 * measurement column, and filmstacks from the selected names of the store into the filmstack
 * column. Calculate hands the table model to MultiExperimentCntl and runs the fit on its own
 * thread. The result for each pair is plotted, the table is redrawn on the event thread, and a
 * fade window shows the convergence and the MSE.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.SpectrumWrapper;
import lordano.core.Math.Marquardt;
import lordano.core.Store.DbManager;
import lordano.ui.controls.BatchDataSource;
import lordano.ui.controls.MultiExperimentCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.Plot;
import lordano.utils.UtilsLeo;
import lordano.utils.table.BatchTableModel;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComponentTableCellRenderer;

/**
 * Multi-experiment fit: measured data files paired with filmstacks in a table; the parameters of
 * all pairs are calculated together (MultiExperimentCntl) and the fits are plotted.
 */
public class MultiExperimentDialog extends JDialog implements ActionListener, DataFileDrop {
   private static final long serialVersionUID = 1L;
   private static final Category log = Category.getInstance(MultiExperimentDialog.class);

   /**
    * Columns are row number, use flag, measurement and filmstack, and there are 20 rows.
    */
   private final BatchTableModel m_model = new BatchTableModel(new String[] { "", "Use", "Measurement", "Filmstack" }, 20);
   private final JTable tbl_match = new JTable(m_model);
   private final JList lst_films = new JList();
   private final BatchDataSource m_dataSource = new BatchDataSource();

   public MultiExperimentDialog() {
      super(UtilsLeo.getFrame(), "Multi-Experiment Calculation", false);
      setIconImage(Handler.instance().getFrameIcon());
      // Fills column 0 with the row numbers 0 to 19.
      for (int i = 0; i < 20; i++) m_model.setValueAt(String.valueOf(i), i, 0);
      tbl_match.getColumnModel().getColumn(0).setMaxWidth(35);
      tbl_match.getColumnModel().getColumn(1).setMaxWidth(40);
      // String cells use the component renderer, while column 1 gets a check box editor and
      // renderer for the use flag.
      tbl_match.setDefaultRenderer(String.class, new ComponentTableCellRenderer(false));
      tbl_match.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JCheckBox()));
      tbl_match.getColumnModel().getColumn(1).setCellRenderer(new CheckBoxRenderer());
      JScrollPane tablePane = new JScrollPane(tbl_match);
      tablePane.setPreferredSize(new Dimension(450, 300));
      tablePane.setBorder(Constants.getBorder(1, "Measured Data - Filmstack pairs"));
      // The list stays empty when the Filmstack store does not exist.
      String[] names = DbManager.instance().isStoreExist("Filmstack", null) ? DbManager.instance().getItems("Filmstack", null) : null;
      if (names != null) lst_films.setListData(names);
      JScrollPane listPane = new JScrollPane(lst_films);
      listPane.setPreferredSize(new Dimension(160, 300));
      listPane.setBorder(Constants.getBorder(1, "Filmstacks"));
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
      String[][] b = { { "Add Data", "meas.gif", "add_data" }, { "Add Filmstack", "2left.gif", "add_filmstack" },
            { "Calculate", "drum.gif", "calculate" }, { "Close", "Cancel_.gif", "close" } };
      for (int i = 0; i < b.length; i++)
         buttons.add(Handler.instance().createFullButton(b[i][0], b[i][1], 130, 27, null, this, b[i][2]));
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(tablePane, BorderLayout.CENTER);
      getContentPane().add(listPane, BorderLayout.EAST);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      // Files dropped on the table reach processFile through the DataFileDrop interface.
      new DragAndDropFile(this).addDropTarget(tbl_match);
      pack();
      // Centered once here, so later showings keep the last position.
      UtilsLeo.centerDialog(this);
   }

   /** Adds the spectra read from the file as measurement rows. */
   public void processFile(File file) {
      // Each element of the vector is one ElliSpectrum array, which becomes one measurement row.
      Vector v = m_dataSource.readMesFile(file);
      if (v == null || v.isEmpty()) return;
      SpectrumWrapper[] wrappers = new SpectrumWrapper[v.size()];
      for (int j = 0; j < wrappers.length; j++)
         wrappers[j] = new SpectrumWrapper((ElliSpectrum[]) v.elementAt(j), v.size() == 1 ? file.getName() : j + "_" + file.getName());
      // The wrappers go to the measurement column, and trimRows is called after each addition.
      m_model.addArrayToColumn(wrappers, 2);
      m_model.trimRows();
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if ("add_data".equals(cmd)) {
         File f = Handler.instance().getFile(null, "Please select measurement file", null);
         if (f != null) processFile(f);
      } else if ("add_filmstack".equals(cmd)) {
         // Several filmstacks can be chosen at once, and each is read from the store by name.
         Object[] selected = lst_films.getSelectedValues();
         FilmStack[] stacks = new FilmStack[selected.length];
         for (int i = 0; i < selected.length; i++)
            stacks[i] = (FilmStack) DbManager.instance().getItem("Filmstack", (String) selected[i]);
         // Nothing is added when no filmstack is selected.
         if (stacks.length > 0) m_model.addArrayToColumn(stacks, 3);
      } else if ("calculate".equals(cmd)) {
         final MultiExperimentCntl cntl = new MultiExperimentCntl();
         // A false result from setData stops here, before any thread is started.
         if (!cntl.setData(m_model)) return;
         // The fit runs on a named thread so the event thread stays free while it works.
         new Thread(new Runnable() {
            public void run() { calculate(cntl); }
         }, "multi-experiment").start();
      } else if ("close".equals(cmd)) {
         setVisible(false);
         dispose();
      }
   }

   /**
    * Fit, data and filmstack lists share the same index, so entry i of each belongs to the same
    * pair.
    */
   private void calculate(MultiExperimentCntl cntl) {
      try {
         Marquardt marq = cntl.calculate();
         List fits = cntl.getBestFit();
         List data = cntl.getMesData();
         for (int i = 0; i < data.size(); i++) {
            cntl.getFilmstack(i).refresh();
            new Plot((List) fits.get(i), (ElliSpectrum[]) data.get(i)).run();
         }
         // The table's change event is sent on the event thread because this method runs on the
         // worker thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() { m_model.fireTableDataChanged(); }
         });
         // The MSE shown is the square root of chiSq; for example, chiSq 0.0004 gives 0.02.
         Handler.instance().popFadeWindow(new String[] { "Calculation completed", marq.getConvergenceType(),
               "MSE= " + UtilsLeo.trimDoubleToString(Math.sqrt(marq.chiSq()), 3) });
      } catch (LordaNoException ex) {
         log.error("Multi-experiment calculation failed", ex);
         Handler.instance().popMessage(ex.getMessageDescription(), "Calculation stopped", "warning");
      }
   }
}
