/*
 * When the zoomed plot frame is closing, moves the dialog's plot tab pane back into the main panel
 * at column 2, row 0, width 1, then hides and disposes the frame. It works directly on the
 * dialog's package-visible layout fields and components.
 */
package lordano.ui.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ZoomedPlotCloseListener extends WindowAdapter
{
    private BatchRunDialog  dialog;

    ZoomedPlotCloseListener (final BatchRunDialog d)
    {
        super ();
        this.dialog = d;
    }

    @Override
    public final void windowClosing (final WindowEvent ev)
    {
        // Put the plot tab pane back into the main panel and
        // dispose the zoomed plot frame.
        this.dialog.gbc_main.gridx = 2;
        this.dialog.gbc_main.gridy = 0;
        this.dialog.gbc_main.gridwidth = 1;
        this.dialog.gb_main.setConstraints (this.dialog.tp_plotTabPane,
                                            this.dialog.gbc_main);
        // A Swing component has only one parent, so adding it here takes it out of the zoomed
        // frame.
        this.dialog.bp_main.add (this.dialog.tp_plotTabPane);
        // The main panel has to be validated again to lay out the component it has just taken
        // back.
        this.dialog.bp_main.validate ();
        this.dialog.m_zoomedPlot.setVisible (false);
        this.dialog.m_zoomedPlot.dispose ();
    }
}
