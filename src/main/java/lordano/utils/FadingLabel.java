package lordano.utils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * JLabel with fading effect
 */
public class FadingLabel  extends JLabel  implements ActionListener {
    private static final long serialVersionUID = 3429479338337565909L;
    private Timer ticker = null;
    int r = 0;
    int g = 0;
    int b = 0;
    private FadeListener m_fadeListener;
    private int step;

    /**
     * Constructor that takes the text, which will be displayed on the label, and
     * the fading listener
     * @param text the <code>String</code>
     * @param fadeListener the <code>FadeListener</code>
     */
    public FadingLabel(String text, FadeListener fadeListener) {
        super(text);
        super.setHorizontalAlignment(SwingConstants.CENTER);
        m_fadeListener = fadeListener;
        setFont(Constants.title_font);
        setForeground((new Color (r,g,b)));
    }

    /**
     * Starts fade out from black to light gray
     */
    public void startFadeOut() {
        if(null!= ticker){
            ticker.stop();
        }
        // Each tick adds 10 to every color channel. Starting from black, the label reaches 200
        // after 20 ticks, about two seconds at a 100 ms period.
        step = 10;
        // Stops any running timer first so that two timers never step the color at once.
        ticker = new Timer(100, this);
        ticker.start();
    }

    /**
     * overrides actionPerformed of actionListener
     * @param e - ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        r+=step;
        g+=step;
        b+=step;
        // The listener is called once the channels reach 200. The timer is stopped at that
        // point, so the listener is not called again.
        if(r >= 200){
            ticker.stop();
            m_fadeListener.fadeOutFinished();
        }
        else {
            setForeground((new Color (r,g,b)));
            repaint();
        }
    }
}
