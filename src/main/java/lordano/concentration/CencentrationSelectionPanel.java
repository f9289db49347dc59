/*
 * Builds a form where the user types comma-separated calibration wavelengths and the matching
 * counts of calibration points, under an HTML instruction label. A GridBagLayout places the
 * instructions across two columns in the first row, right-aligned captions in column 0 and the
 * text fields in column 1 of the next two rows.
 */
package lordano.concentration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.utils.Handler;

/**
 * allows to define calibration points
 */
public class CencentrationSelectionPanel extends JPanel {

    /**
     * Instruction lines passed to Handler.assembleHtml to build the single label's HTML text, so
     * wording changes belong here.
     */
    private static String[] instructions = {"Please enter Wavelengths and number of calibration"," points (CP). Wavelength and corresponding CP should ", "be comma separated. For example: 245,365 (for wavelengths)", "3,4  for CP. It is recommended to have at least 3 CP across", "the measured concentration range"};
    private JTextField tf_wavelengths;
    private JTextField tf_cp;

    public CencentrationSelectionPanel() {
        // super(true) makes the panel double-buffered.
        super(true);

        CencentrationSelectionPanel mainPanel = this;
        GridBagLayout gridbag = new GridBagLayout();
        mainPanel.setLayout( gridbag );
        // One constraints object is reused for every component: each block resets position and
        // width, while anchor and insets carry over until they are changed.
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridheight = 1;
        // A gridwidth of 2 lets the instructions span both the caption column and the field
        // column.
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets( 10, 5, 5, 5 );
        String htmlInstructions = Handler.instance().assembleHtml(instructions);
        JLabel l_instructions = new JLabel( htmlInstructions );
        gridbag.setConstraints( l_instructions, constraints );
        mainPanel.add( l_instructions );

        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = new Insets( 5, 5, 5, 5 );
        // The EAST anchor, together with right alignment, pushes the captions toward the fields,
        // and it stays in effect for the second caption.
        constraints.anchor = GridBagConstraints.EAST;
        JLabel l_centerWavelength = new JLabel( "Wavelengths (nm): " );
        l_centerWavelength.setHorizontalAlignment( javax.swing.SwingConstants.RIGHT );
        gridbag.setConstraints( l_centerWavelength, constraints );
        mainPanel.add( l_centerWavelength );

        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets = new Insets( 5, 5, 5, 5 );
        JLabel l_cp = new JLabel( "Number Calibration Points: " );
        l_cp.setHorizontalAlignment( javax.swing.SwingConstants.RIGHT );
        gridbag.setConstraints( l_cp, constraints );
        mainPanel.add( l_cp );

        constraints.gridwidth = 1;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets = new Insets( 5, 5, 5, 5 );
        // The anchor is reset to CENTER so the fields do not inherit the captions' EAST anchor.
        constraints.anchor = GridBagConstraints.CENTER;
        String[] arr_toolTip = new String[3];
        arr_toolTip[0] = "Please input a list of comma separated";
        arr_toolTip[1] = "wavelengths at which you would like";
        arr_toolTip[2] = "to perform calibration";
        tf_wavelengths = Handler.instance().createTextField("", 100, 25, arr_toolTip);

        gridbag.setConstraints( tf_wavelengths, constraints );
        mainPanel.add( tf_wavelengths );

        constraints.gridwidth = 1;
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.insets = new Insets( 5, 5, 5, 5 );
        // The same tooltip array is refilled for the second field rather than a new one being
        // allocated.
        arr_toolTip[0] = "Please input a list of comma separated";
        arr_toolTip[1] = "calibration points (with different cocentration)";
        arr_toolTip[2] = "correpsonding to selected wavelengths";
        tf_cp = Handler.instance().createTextField("", 100, 25, arr_toolTip);
        gridbag.setConstraints( tf_cp, constraints );
        mainPanel.add( tf_cp );
    }

    /**
     * Standalone entry point: sets the look and feel and logging, then shows the panel in an
     * OK/Cancel option dialog and ignores the returned choice.
     */
    public static void main(String[] args) {

        Handler.instance().setLookFeel();
        Handler.instance().configureLog();
        CencentrationSelectionPanel panel_select = new CencentrationSelectionPanel();
        String[] arr_options = {"OK", "Cancel"};
        Handler.instance().popOptionDialog(panel_select, "Concentration Calibration selection", "info", arr_options, arr_options[0] );
    }
}
