package lordano.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import lordano.utils.Constants;

/**
 * Small progress bar of the menu bar: readers and loaders running in their own threads report
 * their step and a short text; changes reach the bar on the event thread.
 */
public class MiniProgressPanel extends JPanel {
   private static final long serialVersionUID = 1L;
   /**
    * The bar starts with range 0 to 1. setMax changes only the maximum, and JProgressBar keeps the
    * current value inside the new range.
    */
   private final JProgressBar m_bar = new JProgressBar(0, 1);

   public MiniProgressPanel() {
      super(new BorderLayout());
      m_bar.setStringPainted(true);
      m_bar.setString("");
      m_bar.setFont(Constants.list_font);
      add(m_bar, BorderLayout.CENTER);
   }

   /** Sets the number of steps of the next task. */
   public void setMax(final int max) {
      run(new Runnable() { public void run() { m_bar.setMaximum(max); } });
   }

   /** Clears step and text. */
   public void reset() {
      run(new Runnable() { public void run() { m_bar.setValue(0); m_bar.setString(""); } });
   }

   /** Shows the text and moves the bar to the given step. */
   public void updateQuick(final String text, final int step) {
      run(new Runnable() { public void run() { m_bar.setValue(step); m_bar.setString(text); } });
   }

   /** Shows the text, keeping the step. */
   public void updateInfo(final String text) {
      run(new Runnable() { public void run() { m_bar.setString(text); } });
   }

   /** @return the current step */
   public int getStep() {
      // This reads the value directly, so it does not yet include updates from other threads still
      // queued with invokeLater.
      return m_bar.getValue();
   }

   /**
    * On the event thread the change runs at once and the bar is repainted immediately, so progress
    * shows even while that thread is busy. Calls from other threads are queued and applied in call
    * order.
    */
   private void run(Runnable r) {
      if (SwingUtilities.isEventDispatchThread()) {
         r.run();
         m_bar.paintImmediately(m_bar.getVisibleRect());
      } else
         SwingUtilities.invokeLater(r);
   }
}
