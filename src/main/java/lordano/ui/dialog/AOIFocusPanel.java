/*
 * Builds a form for choosing whether the angle-of-incidence focus correction is applied and for
 * entering its two parameters. Two radio buttons in one ButtonGroup sit in column 0, the
 * half-angle range and step-count fields sit in column 1, and their captions sit in column 2, all
 * placed with one reused GridBagConstraints. The group and both fields are package-visible fields.
 * main shows the panel alone in a centered frame.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class AOIFocusPanel extends JPanel {

    /**
     * Makes the two options mutually exclusive; each button carries an action command, no_aoi or
     * yes_aoi, that identifies the chosen option.
     */
    ButtonGroup     n_bg;

    JTextField      tf_range;
    JTextField      tf_numPts;

    public AOIFocusPanel() {
        super(true); // enable double buffering

        setBorder(Constants.getBorder(2, ""));
        GridBagLayout gridbag = new GridBagLayout();
        this.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();

        n_bg = new ButtonGroup();

        // One array is refilled for each button's tooltip, and each tooltip is assembled from it
        // before its entries are overwritten, so the order of these assignments and calls must be
        // kept.
        String noAOITip[] = new String[3];

        // first radiobutton
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(5, 5, 5, 5);
        JRadioButton noAOI = new JRadioButton();
        noAOI.setText( "No AOI Focus" );
        noAOI.setActionCommand("no_aoi");
        noAOITip[0] = "No AOI FOCUS correction is selected";
        noAOITip[1] = "No action will be done";
        noAOITip[2] = "This is default state";
        noAOI.setToolTipText(Handler.instance().assembleHtml(noAOITip));
        gridbag.setConstraints(noAOI, c);
        this.add(noAOI);

        // second radiobutton
        c.gridy = 1;
        noAOITip[0] = "AOI Focused correction option is selected";
        noAOITip[1] = "The effect of Converging beam will modeled";
        noAOITip[2] = "Using input parameters: AOI range and number points";
        JRadioButton yesAOI = new JRadioButton();
        yesAOI.setText( "AOI Focus Correction" );
        yesAOI.setActionCommand("yes_aoi");
        yesAOI.setToolTipText(Handler.instance().assembleHtml(noAOITip));
        gridbag.setConstraints(yesAOI, c);
        this.add(yesAOI);

        n_bg.add(noAOI);
        n_bg.add(yesAOI);

        // The no-correction option starts selected, so the panel opens in the default state its
        // tooltip describes.
        noAOI.setSelected(true);

        String rangeTip[] = new String[3];

        // constructing input parameters panel
        // range panel
        rangeTip[0] = "Half angle range in deg.";
        // Example: an incident angle of 45 deg and an entry of 5 give a beam spanning 40 to 50
        // deg.
        rangeTip[1] = "If A is an incident angle and B - input value" ;
        rangeTip[2] = "Full light beam angle range: [A-B, A+B]";

        tf_range = Handler.instance().createTextField("0", 50, 25, rangeTip);

        // Row and column are reset here because the shared constraints still hold the second
        // button's row; the fields and labels fill columns 1 and 2 of rows 0 and 1.
        c.gridy = 0;
        c.gridx = 1;

        gridbag.setConstraints(tf_range, c);
        this.add( tf_range );

        //number of points panel
        rangeTip[0] = "Define number of steps to divide";
        rangeTip[1] = "The full angle range- to approximate the effect";
        rangeTip[2] = "Increase in number of steps- increase calculation time";

        tf_numPts = Handler.instance().createTextField("0", 50, 25, rangeTip);
        c.gridy = 1;
        c.gridx = 1;

        gridbag.setConstraints(tf_numPts, c);
        this.add( tf_numPts );

        JLabel labl = new JLabel( "AOI 1/2 Range, deg" );
        c.gridy = 0;
        c.gridx = 2;

        gridbag.setConstraints(labl, c);
        this.add(labl);

        labl = new JLabel("Number steps");
        c.gridy = 1;
        c.gridx = 2;

        gridbag.setConstraints(labl, c);
        this.add(labl);
    }

    /**
     * Standalone preview: configures logging and the look and feel before any component is
     * created, then packs the frame to the panel's preferred size and centers it.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();

        AOIFocusPanel aoiPanel = new AOIFocusPanel();

        JFrame dialog = UtilsLeo.getJFrame();
        dialog.getContentPane().add( aoiPanel );
        dialog.pack();
        UtilsLeo.centerDialog  ( dialog );

        dialog.setVisible( true );
    }
}
