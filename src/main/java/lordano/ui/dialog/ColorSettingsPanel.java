/*
 * Builds a small settings panel where the user picks a CIE illuminant and observer from combo
 * boxes and turns colour calculations on or off with a check box. The constructor first loads the
 * available names through CIEConstants, then fills the combo boxes, picks default selections and
 * stores the matching Illuminant and CIEObserver objects in fields. One shared inner listener
 * handles all three controls by their action commands and updates those fields, which other code
 * reads through the three getters. If loading the names fails, the combo boxes stay empty and both
 * selections remain null.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.colorspaces.CIEConstants;
import lordano.colorspaces.CIEObserver;
import lordano.colorspaces.Illuminant;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;

class ColorSettingsPanel extends JPanel {

  private static final Category log = Category.getInstance(ColorSettingsPanel.class);

  private Illuminant m_illuminant;
  private CIEObserver m_observer;
  /**
   * Starts false and is inverted on every "color_activated" action; the check box state itself is
   * never read.
   */
  private boolean isActivated;

  private ColorActionListener m_userAction;
  private String[] illum_names;
  private String[] obs_names;

  ColorSettingsPanel() {
    super(true);

    m_userAction = new ColorActionListener();

    // Must run before the combo boxes are built, because their models come from the name arrays it
    // fills.
    loadConstants();

    // Layout of page
    GridBagLayout gridBagLayout = new GridBagLayout();

    this.setLayout(gridBagLayout);

    // One constraints object is reused for every component; GridBagLayout.setConstraints stores a
    // copy, so changing gridx and gridy afterwards only affects the next component added (labels
    // go in column 0, combo boxes in column 1).
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.insets = new Insets(5, 5, 5, 5);

    // Add illuminant entries and combobox
    JLabel illumJLabel = new JLabel("Illuminant");

    gridBagLayout.setConstraints(illumJLabel, constraints);
    add(illumJLabel);

    constraints.gridy = 1;
    constraints.gridx = 0;

    JLabel observJLabel = new JLabel("Observer");

    gridBagLayout.setConstraints(observJLabel, constraints);
    add(observJLabel);

    constraints.gridy = 0;
    constraints.gridx = 1;


    String[] tooltip = new String[] {
        "Please select the Illuminant", "From the list"};

    JComboBox illuminantJComboBox = Handler.instance().createComboBox(200, 25, tooltip);

    if (illum_names != null && illum_names.length > 0) {
      illuminantJComboBox.setModel(new DefaultComboBoxModel(illum_names));
      // The selection is set before the listener is attached, so no event reaches it here; the
      // field is therefore looked up directly with the same default name.
      illuminantJComboBox.setSelectedItem("Illuminant_D65");
      m_illuminant = CIEConstants.getIlluminant("Illuminant_D65");
    }

    illuminantJComboBox.addActionListener(m_userAction);
    illuminantJComboBox.setActionCommand("illuminant");

    gridBagLayout.setConstraints(illuminantJComboBox, constraints);
    add(illuminantJComboBox);

    constraints.gridy = 1;
    constraints.gridx = 1;
    tooltip[0] = "Please select the Observer";

    JComboBox observerJComboBox = Handler.instance().createComboBox(200, 25, tooltip);

    if (obs_names != null && obs_names.length > 0) {
      observerJComboBox.setModel(new DefaultComboBoxModel(obs_names));
      // Same pattern as the illuminant: the first observer name becomes the default and its object
      // is stored without going through the listener.
      observerJComboBox.setSelectedIndex(0);
      m_observer = CIEConstants.getObserver((String) observerJComboBox.getItemAt(0));
    }

    observerJComboBox.addActionListener(m_userAction);
    observerJComboBox.setActionCommand("observer");

    gridBagLayout.setConstraints(observerJComboBox, constraints);
    add(observerJComboBox);

    constraints.gridy = 2;
    constraints.gridx = 0;
    JCheckBox enable_color = Handler.instance()
        .createCheckBox("Enable Color Calculations", 200, 25, tooltip, m_userAction, "color_activated");

    gridBagLayout.setConstraints(enable_color, constraints);
    add(enable_color);
  }

  /**
   * On failure it logs the error and shows its description to the user; the name arrays stay null,
   * and the constructor then leaves the combo boxes unfilled.
   */
  private void loadConstants() {

    try {
      illum_names = CIEConstants.getIlluminantNames();
      obs_names = CIEConstants.getObserverNames();
    } catch (LordaNoException tfce) {
      log.error("Problem loading colar constants", tfce);

      String[] message = tfce.getMessageDescription();
      Handler.instance().popMessage(message, "Problem loading color constants", "error");
    }

  }


  public final boolean isColorActivated() {
    return isActivated;
  }

  public final Illuminant getIlluminant() {
    return m_illuminant;
  }

  public final CIEObserver getObserver() {
    return m_observer;
  }

  final class ColorActionListener
    implements ActionListener {
    private ColorSettingsPanel panel;

    ColorActionListener() {
      panel = ColorSettingsPanel.this;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
      String cmd = actionevent.getActionCommand();

      // Dispatches on the action command given to each control; a null or empty command is
      // ignored, and a null combo selection leaves the current field unchanged.
      if (StringUtils.isNotEmpty(cmd)) {
        if (cmd.equals("illuminant")) {
          String illum;
          JComboBox e = (JComboBox) actionevent.getSource();

          illum = (String) e.getSelectedItem();
          if (illum != null)
            panel.m_illuminant = CIEConstants.getIlluminant(illum);
          return;
        }
        if (cmd.equals("observer")) {
          String obs;
          JComboBox e = (JComboBox) actionevent.getSource();

          obs = (String) e.getSelectedItem();
          if (obs != null)
            panel.m_observer = CIEConstants.getObserver(obs);
          return;
        }
        if (cmd.equals("color_activated"))
          panel.isActivated = !panel.isActivated;
      }
    }
  }
}
