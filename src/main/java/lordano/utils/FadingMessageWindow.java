package lordano.utils;

import java.awt.BorderLayout;

import javax.swing.JWindow;

/*  This class displays a message with fade-out effect
 */

public class FadingMessageWindow extends JWindow  implements FadeListener {
    private static final long serialVersionUID = -5120048084516866925L;
    String[] m_message;
    private FadingPanel glassPane;
    private FadingLabel lbl_message;
    private int m_delay;

    /**
     * Constractor that creates the window and set the message to it
     * @param text the <code>String[]</code> message
     */
    public FadingMessageWindow(String[] text) {
        // creating window
        FadingMessageWindow mWnd = this;
        m_message = text;
        // The glass pane is given this window as its fade listener, and so is the label below.
        // Either one can end the fade.
        mWnd.glassPane = new FadingPanel(mWnd);
        mWnd.setGlassPane(glassPane);
        mWnd.getContentPane().setLayout(new BorderLayout());
        mWnd.lbl_message = new FadingLabel(Handler.instance().
                assembleHtml(m_message),this);

        mWnd.getContentPane().add(lbl_message);
        mWnd.pack();
    }

    /**
     * Sets the delay in millisec (optional)
     * @param delay the int
     */
    public void setDelay(int delay) {
        m_delay = delay;
    }

    /**
     * Set the visibility of  the window
     * @param visible if true the window is shown and starts fading out
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Centers the window before it is shown so it does not appear briefly at its default
            // position.
            UtilsLeo.centerDialog(this);
             this.toFront();
        }
        if (visible) {
            super.setVisible(visible);
            glassPane.setVisible(visible);
            if (m_delay > 0) {
                try {
                    // Sleeps on the calling thread. On the event-dispatch thread this blocks all
                    // painting for the whole delay.
                    Thread.sleep(m_delay);
                } catch(Exception e) {

                }
            }
            // The label and the glass pane each start their own fade after the optional delay.
            lbl_message.startFadeOut();
            glassPane.startFadeOut();
        }
        else {
            glassPane.setVisible(visible);
            super.setVisible(visible);
        }
    }

    /**
     * implements fadeInFinished
     * not used
     */
    @Override
    public void fadeInFinished() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * call setvisible(false) for window, disposes window
     */
    @Override
    public void fadeOutFinished() {
        // Reached when a fade finishes. The window is hidden and then disposed. Because both
        // faders report here, this can run more than once.
        setVisible(false);
        dispose();
    }

    /** main
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        String[] message = new String[4];
        // setting demo text!
        message[0] = "   This is a test message";
        message[1] = "    To check fading window";
        message[2] = "   It will display for few seconds";
        message[3] ="And disapear";
        FadingMessageWindow mWnd = new FadingMessageWindow(message);
        mWnd.setDelay(2000);
        mWnd.setVisible(true);
        // Exits right after setVisible returns, so the demo only shows the delay and not the full
        // fade.
        System.exit(0);
    }
}
