// Stand-in for the nitido.com Java Toaster (com.nitido.utils.toaster), written from the project's calls only:
// a small undecorated window with an icon and a message at the bottom right of the screen, closed after a few seconds.
package com.nitido.utils.toaster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Toaster {
    private static final int WIDTH = 300, HEIGHT = 80, SHOW_MS = 4000;

    /** Shows the message with the icon (may be null) for four seconds. */
    public void showToaster(final ImageIcon icon, final String message) {
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JWindow window = new JWindow();
                JLabel label = new JLabel(message, icon, JLabel.LEFT);
                label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
                        BorderFactory.createEmptyBorder(6, 6, 6, 6)));
                label.setOpaque(true);
                label.setBackground(new Color(255, 255, 225));
                window.getContentPane().add(label, BorderLayout.CENTER);
                window.setSize(new Dimension(WIDTH, HEIGHT));
                Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
                window.setLocation(screen.x + screen.width - WIDTH - 10, screen.y + screen.height - HEIGHT - 10);
                window.setAlwaysOnTop(true);
                window.setVisible(true);
                Timer timer = new Timer(SHOW_MS, e -> window.dispose());
                timer.setRepeats(false);
                timer.start();
            }
        });
    }
}
