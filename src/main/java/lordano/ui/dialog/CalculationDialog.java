/*
 * Non-modal dialog that fits a filmstack to measured spectra. setData builds an OptimizationCntl
 * and resets any earlier result. The Calculate button either hands the work to a
 * DirectCalculationRunner or runs calculate on a worker thread. calculate stores the fit in the
 * current session cache and then, on the event thread, publishes the Marquardt result, which
 * enables Details and Correlation, and pushes the filmstack and results set to the main window.
 * Options edits the optimizer's Marquardt controls through a separate dialog.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Marquardt;
import lordano.ui.controls.DirectCalculationRunner;
import lordano.ui.controls.OptimizationCntl;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.table.CalcParamTableModel;

/**
 * Fit dialog of the main window: shows the parameters to calculate, lets the fit options be set
 * and runs the optimization of the filmstack against the measured spectra; results go to the
 * session cache and back to the main window.
 */
public class CalculationDialog extends JDialog implements ActionListener {
   private static final long serialVersionUID = 1L;
   private static final Category log = Category.getInstance(CalculationDialog.class);

   private final CalcParamTableModel m_model = new CalcParamTableModel();
   private final JLabel lbl_chi = new JLabel(" ");
   /**
    * Details and Correlation stay disabled until a fit has produced m_marq, and setData disables
    * them again.
    */
   private final JButton btn_calc, btn_details, btn_corr;
   private OptimizationCntl m_optimizer;
   private ElliSpectrum[] m_spectra;
   private Marquardt m_marq;
   /**
    * May stay null; results are then only cached and shown in this dialog.
    */
   private TFCMainFrame m_handler;

   public CalculationDialog() {
      // false makes the dialog non-modal, so the main window stays usable during a fit.
      super(UtilsLeo.getFrame(), "Calculation", false);
      setIconImage(Handler.instance().getFrameIcon());
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(new CalcParamTablePanel(m_model), BorderLayout.CENTER);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
      buttons.setBorder(Constants.getBorder(2, ""));
      btn_calc = button(buttons, "Calculate", "drum.gif", "calculate");
      button(buttons, "Options", null, "options");
      btn_details = button(buttons, "Details", null, "details");
      btn_corr = button(buttons, "Correlation", null, "correlation");
      button(buttons, "Close", "Cancel_.gif", "close");
      btn_details.setEnabled(false);
      btn_corr.setEnabled(false);
      lbl_chi.setForeground(java.awt.Color.RED);
      buttons.add(lbl_chi);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      pack();
   }

   private JButton button(JPanel panel, String text, String icon, String command) {
      // Each button is 110 by 27 with this dialog as listener; the command string is what
      // actionPerformed dispatches on.
      JButton b = Handler.instance().createFullButton(text, icon, 110, 27, null, this, command);
      panel.add(b);
      return b;
   }

   /** Prepares the optimization of the filmstack against the spectra (may ask the user). */
   public void setData(FilmStack filmstack, ElliSpectrum[] spectra) {
      m_spectra = spectra;
      // Clearing the previous result keeps Details and Correlation from showing a fit of other
      // data.
      m_marq = null;
      btn_details.setEnabled(false);
      btn_corr.setEnabled(false);
      lbl_chi.setText(" ");
      m_optimizer = new OptimizationCntl(filmstack, spectra);
      m_model.setData(m_optimizer.getParameters());
   }

   /** First run without iterations: warns of strongly correlated parameters. */
   public void dryRun() {
      // Does nothing before setData has created an optimizer.
      if (m_optimizer != null)
         m_optimizer.makePrepRun();
   }

   /** Main window that receives the calculated filmstack and results. */
   public void setTFHandler(TFCMainFrame handler) {
      m_handler = handler;
   }

   public void setVisible(boolean visible) {
      // The dialog is centred on showing only when visibleWindowAlt returns false.
      if (!UtilsLeo.visibleWindowAlt(visible, this) && visible)
         UtilsLeo.centerDialog(this);
      super.setVisible(visible);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      // Calculation options come only from a main window that is a TFCompanion; otherwise options
      // is null and Calculate takes the fitting branch.
      CalcOptionsPanel options = m_handler instanceof TFCompanion ? ((TFCompanion) m_handler).getCalcOptions() : null;
      // Any option other than ML_FITTING runs the main window's direct calculation on its own
      // thread and does not touch the optimizer or this dialog's results.
      if ("calculate".equals(cmd) && options != null && !CalcOptionsPanel.ML_FITTING.equals(options.getCalculationOption())) {
         // the FFT options of the main window run as its direct calculation does
         DirectCalculationRunner runner = new DirectCalculationRunner(m_handler, false, true);
         runner.setCalculationOption(options.getCalculationOption());
         runner.setFFTLevel(options.getLevel());
         runner.setDiff(options.isDiff());
         new Thread(runner, "direct_calc_thread").start();
      } else if ("calculate".equals(cmd) && m_optimizer != null) {
         // Disabled before the worker starts so a second fit cannot begin; calculate re-enables it
         // in its finally block.
         btn_calc.setEnabled(false);
         Thread t = new Thread(new Runnable() {
            public void run() { calculate(); }
         }, "calculation dialog");
         t.start();
      } else if ("options".equals(cmd) && m_optimizer != null) {
         AdvancedOptDialog dialog = new AdvancedOptDialog(UtilsLeo.getFrame(), true);
         dialog.setMarqCntl(m_optimizer.getMarqControls());
         dialog.setVisible(true);
         m_optimizer.setMarqControls(dialog.getMarqCntl());
      } else if ("details".equals(cmd) && m_marq != null) {
         CalcDetailsDialog dialog = new CalcDetailsDialog(UtilsLeo.getFrame(), true);
         dialog.setData(m_marq);
         dialog.setVisible(true);
      } else if ("correlation".equals(cmd) && m_marq != null) {
         CorrDetailsDialog dialog = new CorrDetailsDialog(UtilsLeo.getFrame(), true);
         dialog.setData(m_marq);
         dialog.setVisible(true);
      } else if ("close".equals(cmd)) {
         setVisible(false);
      }
   }

   /** Runs the fit (in a worker thread) and hands the results on. */
   void calculate() {
      try {
         // Runs off the event thread; the order search check and the no-plot flag are set before
         // executeStrategy runs the fit.
         m_optimizer.checkOrderSearch();
         m_optimizer.setPlotNone(true);
         final Marquardt marq = m_optimizer.executeStrategy();
         final FilmStack fs = m_optimizer.getFilmstack();
         // The fitted filmstack is refreshed before it goes into the results set and to the main
         // window.
         fs.refresh();
         final Cache.ResultsSet set = new Cache.ResultsSet(m_optimizer.getAdjustedMeasData(), m_optimizer.getBestFit(), fs,
               marq.correlation(), marq.confLimits(), marq.chiSq());
         set.setParameters(m_optimizer.getParameters());
         // The cache key is the attribute at index 6 of the first spectrum, so the spectra array
         // must hold at least one spectrum.
         CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.CALCULATION, (String) m_spectra[0].getAttributes().getValue(6), set);
         // Fields and Swing components are changed on the event thread, since this method runs on
         // a worker.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               m_marq = marq;
               m_model.setData(m_optimizer.getParameters());
               // MSE is the square root of chi square; for example, a chiSq of 0.0004 shows as MSE
               // 0.02.
               lbl_chi.setText("MSE= " + UtilsLeo.trimDoubleToString(Math.sqrt(marq.chiSq()), 3));
               btn_details.setEnabled(true);
               btn_corr.setEnabled(true);
               if (m_handler != null) {
                  m_handler.updateCalculatedFilmstack(fs);
                  m_handler.updateCalculationCallBack(set);
               }
            }
         });
      } catch (LordaNoException e) {
         log.error("Calculation failed", e);
         // Known calculation errors show their description as a warning; other runtime failures,
         // below, show as an error.
         Handler.instance().popMessage(e.getMessageDescription(), "Calculation stopped", "warning");
      } catch (RuntimeException e) {
         log.error("Calculation failed", e);
         // String.valueOf turns a null exception message into the text null.
         Handler.instance().popMessage(new String[] { "Calculation failed", String.valueOf(e.getMessage()) },
               "Calculation stopped", "error");
      } finally {
         // Re-enabled on the event thread whatever the outcome, including an error thrown past the
         // catches.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() { btn_calc.setEnabled(true); }
         });
      }
   }
}
