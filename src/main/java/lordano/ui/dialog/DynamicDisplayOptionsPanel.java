/*
 * Builds a Swing options panel for a dynamic measurement chart. It holds a radio group that picks
 * the chart update policy, with numeric limit fields beside the options, and an X-axis title field
 * with a Set Name button. One ActionHandler instance receives the events from every button and
 * radio. For each command it reads the matching text field and checks that the text is a number.
 * Valid values go to the controller, except auto-update, which goes to the DynamicMeasurementCntl
 * singleton. Invalid input gets a false special border and a warning popup. The constructor must
 * create the handler before either sub-panel, because both sub-panels fetch it while they are
 * being built.
 */
package lordano.ui.dialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

import lordano.ui.controls.DynamicBatchControllerIF;
import lordano.ui.controls.DynamicMeasurementCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class DynamicDisplayOptionsPanel extends JPanel {

    private static final long serialVersionUID = -71818336114033682L;

    /** When automatic update option is selected  */
    public static final String AUTOUPDATE = "AUTOUPDATE";

    /** No update option is selected  */
    public static final String NOUPDATE = "NOUPDATE";

    /** chart is updated within GOF range   */
    public static final String GOFUPDATE = "GOFUPDATE";

    /** skip point if the GOF is exceeded */
    public static final String AUTO_EXCLUDE_FLYERS = "AUTO_EXCLUDE";

    /**
     * One listener shared by all controls in both sub-panels; it tells them apart only by action
     * command string.
     */
    private ActionHandler m_action;
    private UpdatePolicyPanel m_updatePanel;
    private AxisNamePanel m_namePanel;

    /**
     * Receives the axis title and the no-update, GOF and skip-point options with their numeric
     * values.
     */
    private DynamicBatchControllerIF m_controller;


    /**
     * Lays out two sub-panels side by side in one grid row: the update policy panel in column 0
     * and the axis name panel in column 1.
     */
    DynamicDisplayOptionsPanel(DynamicBatchControllerIF controller) {
        super(true);
        m_controller = controller;

        final DynamicDisplayOptionsPanel me = this;

        final GridBagLayout lm = new GridBagLayout();
        me.setLayout(lm);

        // Must be assigned before the sub-panels are constructed, since their constructors read
        // m_action through getOuter() to register it.
        m_action = new ActionHandler();

        final GridBagConstraints lc = new GridBagConstraints();

        me.setBorder(Constants.getBorder(2, ""));

        lc.gridx = 0;
        lc.gridy = 0;
        lc.anchor = GridBagConstraints.WEST;
        lc.insets = new Insets(5, 5, 5, 5);
        // Vertical fill lets both sub-panels stretch to the row height, so the shorter name panel
        // lines up with the taller policy panel.
        lc.fill = GridBagConstraints.VERTICAL;
        // ---------------------------------------------------------
        // create the update behavior options panel
        // ---------------------------------------------------------
        m_updatePanel = new UpdatePolicyPanel();
        lm.setConstraints(m_updatePanel, lc);
        me.add(m_updatePanel);

        // ---------------------------------------------------------
        // create the X-name panel
        // ---------------------------------------------------------

        m_namePanel = new AxisNamePanel();
        // The same constraints object is reused, so gridy 0, WEST anchor and vertical fill carry
        // over; only the column and insets change.
        lc.gridx = 1;
        lc.insets = new Insets(10, 5, 10, 5);
        lm.setConstraints(m_namePanel, lc);
        me.add(m_namePanel);

    }

    /**
     * Dispatches on the action command. AXIS_NAME, AUTOUPDATE, NOUPDATE and GOFUPDATE each have a
     * branch, and every other non-blank command falls into the final branch.
     */
    final class ActionHandler implements ActionListener {

        private DynamicDisplayOptionsPanel me;

        ActionHandler() {
            me = DynamicDisplayOptionsPanel.this;
        }

        @Override
        public final void actionPerformed(final ActionEvent ae) {

            String stmp;
            // A null, empty or whitespace-only command skips every branch, so the event is
            // ignored.
            final String cmd = ae.getActionCommand();

            if (StringUtils.isNotBlank(cmd)) {
                if ("AXIS_NAME".equals(cmd)) {

                    // The text is assigned inside the test. Blank text only marks the field with a
                    // false border and sends nothing, so the controller keeps its previous name.
                    if (StringUtils.isNotBlank(stmp = me.m_namePanel.tf_name.getText())) {
                        me.m_controller.setName(stmp.trim());
                        Handler.instance().setSpecialBorder(me.m_namePanel.tf_name, true);

                    } else {
                        Handler.instance().setSpecialBorder(me.m_namePanel.tf_name, false);
                    }

                } else if (AUTOUPDATE.equals(cmd)) {
                    // Auto-update carries no limit, so a fixed 0.0 is passed and no text field is
                    // read.
                    DynamicMeasurementCntl.getInstance().setChartUpdateOption(cmd, 0.0);

                } else if (NOUPDATE.equals(cmd)) {
                    // isNotBlank runs first, so isDoubleString never sees blank text. For example,
                    // the default "10" becomes 10.0 and is sent with NOUPDATE as the plus-or-minus
                    // percent range.
                    if (StringUtils.isNotBlank(stmp = me.m_updatePanel.tf_percent.getText())
                            && UtilsLeo.isDoubleString(stmp)) {
                        me.m_controller.setChartUpdateOption(cmd, UtilsLeo.stringToDouble(stmp.trim()));

                    } else {

                        // -- we have a bad entry
                        Handler.instance().setSpecialBorder(me.m_updatePanel.tf_percent, false);
                        final String msg[] = {"% range is not a valid number", "Please correct and try again", "Action aborted"};
                        Handler.instance().popMessage(msg, "% range value in not valid", "warning");
                        // Returns at once after the warning, so no update option is sent for an
                        // invalid percent.
                        return;
                    }

                } else if (GOFUPDATE.equals(cmd)) {
                    // Reads tf_gof1, the field beside Conditional Update. On success the field
                    // gets a true border, marking it as accepted.
                    if (StringUtils.isNotBlank(stmp = me.m_updatePanel.tf_gof1.getText()) && UtilsLeo.isDoubleString(stmp)) {
                        me.m_controller.setChartUpdateOption(cmd, UtilsLeo.stringToDouble(stmp.trim()));
                        Handler.instance().setSpecialBorder(me.m_updatePanel.tf_gof1, true);

                    } else {

                        // -- we have a bad entry
                        Handler.instance().setSpecialBorder(me.m_updatePanel.tf_gof1, false);
                        final String msg[] = {"GOF value is not a valid number", "Please correct and try again", "Action aborted"};
                        Handler.instance().popMessage(msg, "GOF value in not valid", "warning");
                        return;
                    }

                } else {


                    // Catches AUTO_EXCLUDE_FLYERS, whose command string is "AUTO_EXCLUDE", and any
                    // other unmatched command. It reads tf_gof2, the limit field beside Skip
                    // Point.
                    if (StringUtils.isNotBlank(stmp = me.m_updatePanel.tf_gof2.getText()) && UtilsLeo.isDoubleString(stmp)) {


                        me.m_controller.setChartUpdateOption(cmd, UtilsLeo.stringToDouble(stmp.trim()));
                        Handler.instance().setSpecialBorder(me.m_updatePanel.tf_gof2, true);

                    } else {

                        // -- we have a bad entry
                        Handler.instance().setSpecialBorder(me.m_updatePanel.tf_gof2, false);
                        final String msg[] = {"GOF value is not a valid number", "Please correct and try again", "Action aborted"};
                        Handler.instance().popMessage(msg, "GOF value in no valid", "warning");
                    }
                }
            }

        }
    }

    /**
     * Holds the X-axis title field and the Set Name button; the title is only sent when the button
     * fires AXIS_NAME.
     */
    final class AxisNamePanel extends JPanel {

        /**
         * Package-visible so that ActionHandler can read it directly through the outer panel.
         */
        JTextField tf_name;

        AxisNamePanel() {
            super(true);

            final AxisNamePanel me = this;
            me.setBorder(Constants.getBorder(2, ""));

            final GridBagLayout glayout = new GridBagLayout();
            me.setLayout(glayout);

            final GridBagConstraints gconstraints = new GridBagConstraints();
            gconstraints.gridx = 0;
            gconstraints.gridy = 0;
            gconstraints.insets = new Insets(5, 5, 5, 5);

            final JLabel lb = new JLabel("X Axis Title");
            glayout.setConstraints(lb, gconstraints);
            me.add(lb);

            // One-element array used as the field's tooltip lines; it is overwritten below and
            // reused for the button.
            String stmp[] = {"Chart X Axis title"};

            // The field starts with the text "Position", 200 by 27 in size.
            me.tf_name = Handler.instance().createTextField("Position", 200, 27, stmp);

            gconstraints.gridx = 1;
            gconstraints.gridy = 0;
            gconstraints.gridwidth = 2;
            glayout.setConstraints(me.tf_name, gconstraints);
            me.add(me.tf_name);


            // -- vertical spacer
            final Component c_strut = Box.createVerticalStrut(25);
            gconstraints.gridx = 0;
            gconstraints.gridy = 1;
            // A strut spanning all three columns in row 1 opens a 25-pixel gap between the field
            // and the button below it.
            gconstraints.gridwidth = 3;
            glayout.setConstraints(c_strut, gconstraints);
            me.add(c_strut);

            stmp[0] = "Set the axis name";
            // The "AXIS_NAME" command must match the literal the handler checks, or clicking the
            // button does nothing.
            final JButton b = Handler.instance().createFullButton("Set Name", null, 100, 25, stmp, me.getOuter().m_action, "AXIS_NAME");
            gconstraints.gridx = 2;
            gconstraints.gridy = 2;
            gconstraints.gridwidth = 1;
            gconstraints.anchor = GridBagConstraints.EAST;
            glayout.setConstraints(b, gconstraints);
            me.add(b);
        }

        /**
         * @return DynamicDisplayOptionsPanel
         */
        private DynamicDisplayOptionsPanel getOuter() {
            return DynamicDisplayOptionsPanel.this;
        }
    }


    /**
     * Arranges four policy radios in column 0, rows 0 to 3. Limit fields sit in column 1 and their
     * labels in column 2, in rows 1 to 3 beside the option they belong to.
     */
    final class UpdatePolicyPanel extends JPanel {

        /**
         * tf_percent is read for NOUPDATE, tf_gof1 for GOFUPDATE and tf_gof2 for skip-point. Each
         * is read only when its radio fires, so editing a field has no effect until that radio is
         * clicked again.
         */
        JTextField tf_gof1, tf_gof2, tf_percent;

        UpdatePolicyPanel() {
            super(true);
            final UpdatePolicyPanel me = this;

            me.setBorder(Constants.getBorder(1, "Chart Update Policy"));

            // -- create and set a grid bag layout manager
            final GridBagLayout glayout = new GridBagLayout();
            me.setLayout(glayout);
            final GridBagConstraints gconstraints = new GridBagConstraints();

            // -- create the a button group and all the buttons for the policy radio panel
            JRadioButton b1, b2, b3, b4;
            // The group keeps at most one policy radio selected at a time.
            final ButtonGroup grp = new ButtonGroup();

            // A single two-line hint array is mutated between controls; each tooltip is assembled
            // right away, before the next overwrite.
            String[] hint = {"Always update the chart", "Independent of the values"};

            (b1 = new JRadioButton("Auto-Update (Default)")).setToolTipText(Handler.instance().assembleHtml(hint));
            b1.addActionListener(me.getOuter().m_action);
            b1.setActionCommand(AUTOUPDATE);
            grp.add(b1);

            hint[0] = "Chart will not be updated";
            hint[1] = "Fixed range is set at the start";

            (b2 = new JRadioButton("No Update")).setToolTipText(Handler.instance().assembleHtml(hint));
            b2.addActionListener(me.getOuter().m_action);
            b2.setActionCommand(NOUPDATE);
            grp.add(b2);

            hint[0] = "Chart is update only";
            hint[1] = "when GOF is below limit";

            (b3 = new JRadioButton("Conditional Update")).setToolTipText(Handler.instance().assembleHtml(hint));
            b3.addActionListener(me.getOuter().m_action);
            b3.setActionCommand(GOFUPDATE);
            grp.add(b3);

            hint[0] = "Chart is  not updated  and point skipped";
            hint[1] = "when GOF is below limit";

            (b4 = new JRadioButton("Skip Point")).setToolTipText(Handler.instance().assembleHtml(hint));
            b4.addActionListener(me.getOuter().m_action);
            b4.setActionCommand(AUTO_EXCLUDE_FLYERS);
            grp.add(b4);

            // Marks auto-update as the default on screen. setSelected fires no ActionEvent, so no
            // option is sent to the controllers here.
            b1.setSelected(true);

            // -- set the grid and positions of all the buttons
            gconstraints.gridx = 0;
            gconstraints.gridy = 0;
            gconstraints.anchor = GridBagConstraints.WEST;
            gconstraints.insets = new Insets(5, 5, 5, 5);
            glayout.setConstraints(b1, gconstraints);
            me.add(b1);

            gconstraints.gridx = 0;
            gconstraints.gridy = 1;
            glayout.setConstraints(b2, gconstraints);
            me.add(b2);

            gconstraints.gridx = 0;
            gconstraints.gridy = 2;
            glayout.setConstraints(b3, gconstraints);
            me.add(b3);

            gconstraints.gridx = 0;
            gconstraints.gridy = 3;
            glayout.setConstraints(b4, gconstraints);
            me.add(b4);

            // ****
            // -- set the options panel
            // ****

            // -- set the +- range options
            hint[0] = "No dynamic update of the chart";
            hint[1] = "The range is set initially as +- % of the nominal value of parameter";

            gconstraints.gridx = 1;
            gconstraints.gridy = 1;
            gconstraints.anchor = GridBagConstraints.CENTER;
            // Placed in row 1 beside No Update, with the default value "10".
            tf_percent = Handler.instance().createTextField("10", 100, 25, hint);
            glayout.setConstraints(tf_percent, gconstraints);
            me.add(tf_percent);

            // -- text field  for maximum GOF limit
            hint[0] = "Maximum GOF limit";
            hint[1] = "Higher value will trigger action";

            // Placed in row 2 beside Conditional Update, with the default value "1".
            tf_gof1 = Handler.instance().createTextField("1", 100, 25, hint);
            gconstraints.gridx = 1;
            gconstraints.gridy = 2;
            gconstraints.anchor = GridBagConstraints.CENTER;
            glayout.setConstraints(tf_gof1, gconstraints);
            me.add(tf_gof1);

            // -- add some labels
            JLabel lb = new JLabel("+- % range");
            gconstraints.gridx = 2;
            gconstraints.gridy = 1;
            glayout.setConstraints(lb, gconstraints);
            me.add(lb);

            lb = new JLabel("Max. GOF limit");
            gconstraints.gridx = 2;
            gconstraints.gridy = 2;
            glayout.setConstraints(lb, gconstraints);
            me.add(lb);

            // -- add another text field for the skip point GOF limit
            tf_gof2 = Handler.instance().createTextField("1", 100, 25, hint);
            gconstraints.gridx = 1;
            gconstraints.gridy = 3;
            glayout.setConstraints(tf_gof2, gconstraints);
            me.add(tf_gof2);

            // -- add another label
            lb = new JLabel("Max. GOF limit");
            gconstraints.gridx = 2;
            gconstraints.gridy = 3;
            glayout.setConstraints(lb, gconstraints);
            me.add(lb);

        }

        /**
         * @return DynamicDisplayOptionsPanel
         */
        private DynamicDisplayOptionsPanel getOuter() {
            return DynamicDisplayOptionsPanel.this;
        }
    }
}
