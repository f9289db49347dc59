/*
 * Window listener for an HdwConfigPanel dialog: on closing, it calls closeAndSave on each
 * HdwConfigPanel that is a direct child of the dialog's content pane, then hides and disposes the
 * dialog.
 */
package lordano.ui.dialog;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final  class HdwConfigPanelDialogCloseListener extends WindowAdapter {
    private HdwConfigPanel.HdwConfigPanelDialog dialog;

    HdwConfigPanelDialogCloseListener(HdwConfigPanel.HdwConfigPanelDialog dialog) {
          super();
          this.dialog = dialog;
    }

    public final void windowClosing (WindowEvent arg0)
    {
        Component[] components;
      
        components = dialog.getContentPane ().getComponents ();
        
        // Only direct children are checked; a panel nested deeper is not saved.
        for( int i=0; i<components.length; i++ )
        {
            if( components[ i ] instanceof HdwConfigPanel )
            {
                ((HdwConfigPanel)components[ i ]).closeAndSave();
            }
        }
        dialog.setVisible (false);
        dialog.dispose ();
    
    }
}
