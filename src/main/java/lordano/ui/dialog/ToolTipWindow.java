package lordano.ui.dialog;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

/**
 * Borderless window showing a tool tip text (plain or html) while a mouse button is held down.
 */
public class ToolTipWindow extends JWindow {
   private static final long serialVersionUID = 1L;
   private final JLabel m_label = new JLabel();

   public ToolTipWindow(String text) {
      // The window is owned by the application frame rather than standing alone.
      super(UtilsLeo.getFrame());
      // A JLabel is transparent by default, so without this the pale yellow background would never
      // be painted.
      m_label.setOpaque(true);
      m_label.setBackground(new Color(255, 255, 225));
      m_label.setFont(Constants.list_font);
      m_label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(4, 6, 4, 6)));
      getContentPane().add(m_label);
      setText(text);
   }

   public void setText(String text) {
      m_label.setText(text);
      // Repack so the window resizes to fit the new text.
      pack();
   }

   /** Shows or hides the window centred on the screen. */
   public void setCenterVisible(boolean visible) {
      if (visible) {
         // Pack before centring, so the centre is computed from the window's current size.
         pack();
         setLocationRelativeTo(null);
      }
      setVisible(visible);
   }
}
