package lordano.ui.dialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;

import lordano.io.PositionSensorFactory;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Position sensor of the dynamic measurement: Read shows the sensor position; in simulated mode
 * no sensor is read and the position is simulated along the given axis.
 */
public class PositionSensorPanel extends JPanel implements ActionListener {
   private static final long serialVersionUID = 1L;
   private static final Category log = Category.getInstance(PositionSensorPanel.class);

   private final JLabel lbl_mode = new JLabel("Sensor");
   private final JLabel lbl_position = new JLabel("-");
   /**
    * Set only by setSimulatedMode. While it is true, Read does nothing and the label keeps the "-"
    * set there.
    */
   private boolean m_simulated;

   public PositionSensorPanel() {
      super(new FlowLayout(FlowLayout.LEFT, 10, 5));
      setBorder(Constants.getBorder(1, "Position Sensor"));
      add(lbl_mode);
      add(new JLabel("Position:"));
      add(lbl_position);
      // The panel passes itself as the listener, so Read arrives in actionPerformed.
      add(Handler.instance().createFullButton("Read", null, 80, 25, new String[] { "Read the sensor position" }, this, "read"));
   }

   /** Simulated positions (no sensor) along axis, or the real sensor. */
   public void setSimulatedMode(boolean simulated, int axis) {
      m_simulated = simulated;
      lbl_mode.setText(simulated ? "Simulated, axis " + axis : "Sensor");
      // Clears any reading taken in the previous mode.
      lbl_position.setText("-");
   }

   public void actionPerformed(ActionEvent e) {
      if (m_simulated) return;
      try {
         // The adapter converts its own raw reading, and the result is shown with 2 decimals.
         int pos = PositionSensorFactory.getAdapter().readPosition();
         lbl_position.setText(UtilsLeo.trimDoubleToString(PositionSensorFactory.getAdapter().readDisplayPosition(pos), 2));
      } catch (Throwable ex) {
         // Catches Throwable, not just Exception, so any adapter failure still leaves the panel
         // usable.
         log.error("Problem reading position sensor", ex);
         lbl_position.setText("not available");
      }
   }
}
