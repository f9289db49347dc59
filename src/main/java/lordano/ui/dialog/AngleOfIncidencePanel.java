/*
 * Adds an angle-of-incidence text field on grid row 5, beside a right-aligned label, to the
 * measurement-conditions panel inherited from the superclass. validateInput first runs the
 * superclass checks. It then requires the field to hold a number from 0 up to, but not including,
 * 90. On success it passes that number to the controller as the fixed parameter; on failure it
 * shows a warning.
 */
package lordano.ui.dialog;

import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

import lordano.ui.controls.DynamicMeasControllerIF;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

final class AngleOfIncidencePanel extends SelectedMesConditionsPanel
    implements DynamicMeasurementConstantsIF
{
    private final static long  serialVersionUID = -2552382764021689360L;
    JTextField                 tf_aoi;

    AngleOfIncidencePanel (final ActionListener a,
                           final DynamicMeasControllerIF c)
    {
        super (a, c);
        this.m_action = a;
        this.m_controller = c;

        this.m_gbc.gridx = 0;
        this.m_gbc.gridy = 5;
        this.m_gbc.insets = new Insets (5, 5, 10, 5);
        final JLabel label = new JLabel ("Angle of Incidence (deg):");
        label.setHorizontalAlignment (SwingConstants.RIGHT);
        this.m_gbl.setConstraints (label, this.m_gbc);
        this.add (label);

        String[] tts = new String[2];
        this.m_gbc.gridx = 1;
        this.m_gbc.gridy = 5;
        this.m_gbc.insets = new Insets (5, 5, 10, 5);
        tts[0] = "The actual angle of incidence value";
        tts[1] = "That is used in the measurement";
        // The default text is padded with spaces; validateInput trims the text before parsing, so
        // the untouched field validates as 70.0.
        this.tf_aoi = Handler.instance ()
                                          .createTextField ("   70.0       ",
                                                            120, 25, tts);
        this.m_gbl.setConstraints (this.tf_aoi, this.m_gbc);
        this.add (this.tf_aoi);
    }

    @Override
    final boolean validateInput ()
    {
        boolean OK = false;
        // This field is only checked when the superclass checks pass, so a superclass failure
        // returns false without this panel's warning or border update.
        if ((OK = super.validateInput ()) == true)
        {
            String temp;
            // The range is half-open: "0" and "  45.5 " (trimmed to "45.5") pass, while "90", "-1"
            // and a blank field fail. The && chain stops at the first failing test, so a
            // non-numeric string never reaches stringToDouble.
            OK = StringUtils.isNotBlank (temp = this.tf_aoi.getText ().trim ())
                 // Checks if string is a double ... 
                 && UtilsLeo.isDoubleString (temp)
                 // ... then if in the right range
                 && UtilsLeo.stringToDouble (temp) >= 0.0
                 && UtilsLeo.stringToDouble (temp) < 90.0;
            // Called with the result whether it passed or failed, so the border follows the latest
            // check.
            Handler.instance ().setSpecialBorder (this.tf_aoi, OK);
            if (OK)
            {
                // The controller only receives a value after every check has passed.
                this.m_controller
                              .setFixedParameter (UtilsLeo.stringToDouble (temp));
            }

            if (!OK)
            {
                final String[] messages = new String[2];
                messages[0] = "Some of the input values are invalid";
                messages[1] = "Please correct them and try again";
                Handler.instance ().popMessage (messages,
                                                "Input data problems",
                                                "warning");
            }
        } // end super
        return OK;
    }
}
