package lordano.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Glass pane that covers its window with its background colour, more opaque at each tick, and
 * tells the listener when the window is fully covered.
 */
public class FadingPanel extends JComponent implements ActionListener {
    private static final long serialVersionUID = 1L;
    private final FadeListener m_fadeListener;
    private Timer ticker;
    private float alpha = 0f;

    public FadingPanel(FadeListener fadeListener) {
        m_fadeListener = fadeListener;
        // Not opaque, so Swing still paints what lies beneath; paintComponent draws the
        // translucent cover itself.
        setOpaque(false);
        setBackground(java.awt.Color.white);
    }

    /** Starts covering the window: 5% more opaque every 100 ms, two seconds in all. */
    public void startFadeOut() {
        // Unlike FadingLabel, alpha is reset, so every call starts from a clear panel.
        if (ticker != null) ticker.stop();
        alpha = 0f;
        ticker = new Timer(100, this);
        ticker.start();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Repeated float additions of 0.05 need not land exactly on 1. The clamp keeps alpha
        // within AlphaComposite's 0 to 1 range, which it requires.
        alpha += 0.05f;
        if (alpha >= 1f) {
            alpha = 1f;
            ticker.stop();
            m_fadeListener.fadeOutFinished();
        }
        // The final tick still repaints, so the fully opaque cover is drawn. The listener is
        // called before that repaint is requested.
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Drawing on a copy keeps the composite from affecting the Graphics passed on to other
        // components. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
