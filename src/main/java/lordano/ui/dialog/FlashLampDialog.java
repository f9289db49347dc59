/*
 * Non-modal dialog titled "Flash Lamp Control" that hosts the panel returned by
 * FlashLampControlPanel.getDisplayPanel, sized by pack.
 */
package lordano.ui.dialog;

import javax.swing.JDialog;
import javax.swing.JPanel;

import lordano.io.FlashLampControlPanel;
import lordano.utils.UtilsLeo;

public class FlashLampDialog extends JDialog
{
    public FlashLampDialog(boolean isModal)
    {
        super(UtilsLeo.getFrame(), false);

        setTitle("Flash Lamp Control");

        JPanel panel = FlashLampControlPanel.getDisplayPanel();
        getContentPane().add(panel);
        pack();
    }

    public void setVisible(boolean state)
    {
        // Centers only when showing and visibleWindowAlt returns false.
        if (!UtilsLeo.visibleWindowAlt(state, this) && state)
            UtilsLeo.centerDialog(this);

        super.setVisible(state);

    }
    
 }
