/*
 * Window listener for an HdwConfigPanel frame: on closing, it calls closeAndSave on each
 * HdwConfigPanel that is a direct child of the frame's content pane, then hides and disposes the
 * frame.
 */
package lordano.ui.dialog;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final  class HdwConfigPanelFrameCloseListener extends WindowAdapter {
    private HdwConfigPanel.HdwConfigPanelFrame frame;

    HdwConfigPanelFrameCloseListener(HdwConfigPanel.HdwConfigPanelFrame frame) {
          super();
          this.frame = frame;
    }

    public final void windowClosing (WindowEvent arg0)
    {
        Component[] components;
      
        components = frame.getContentPane ().getComponents ();
        
        // Only direct children are checked; a panel nested deeper is not saved.
        for( int i=0; i<components.length; i++ )
        {
            if( components[ i ] instanceof HdwConfigPanel )
            {
                ((HdwConfigPanel)components[ i ]).closeAndSave();
            }
        }
        frame.setVisible (false);
        frame.dispose ();
    
    }
}
