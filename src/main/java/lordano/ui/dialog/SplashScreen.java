/*
 * Shows a borderless startup window owned by the given frame, with the configured splash image, a
 * message line and a progress bar stacked in one column and centered on screen. The constructor
 * builds, packs and positions everything. Callers then set the bar's maximum and push progress
 * values and messages. setValue and setText hand their updates to the Swing event thread with
 * invokeLater, so a loading thread can call them.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import lordano.utils.Handler;

/**
 * This class used for the java window that is displayed when TFCompanion
 * application loads. Contains animated progress bar and use it.
 * <p>
 */
    public class SplashScreen extends Window {
    private int m_width = 380;
    private JProgressBar m_progressBar;
    private JLabel lbl_progress;
    
    public SplashScreen(Frame f){
        super(f);
        
        ((Frame)super.getParent()).setTitle("TFCompanion Splash Screen");
        
        JPanel m_mainPanel = new JPanel();
        //main IMAGE and PROGRESS panel and DESIGN
         GridBagLayout m_gb = new GridBagLayout();
         m_mainPanel.setLayout(m_gb);
         
        // One constraints object is reused for all three rows. It starts at row 0 with both
        // weights 1.0 and fill BOTH, and later rows change only gridy, anchor, fill and weights.
        GridBagConstraints m_gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                 GridBagConstraints.NORTH,
                                                 GridBagConstraints.BOTH,
                                                 new Insets(0, 0, 0, 0),
                                                 0, 0);
        String strImgName = Handler.instance
                      ().getApplicationConfig().getProperty("Splash");
        ImageIcon img = Handler.instance().getImage(strImgName);
        JLabel jl = new JLabel(img);
        m_gb.setConstraints(jl, m_gbc);
        m_mainPanel.add(jl);
        
        lbl_progress = new JLabel( );
        // The label and bar take the splash image's pixel width, so both rows line up with the
        // picture above them.
        int ln = img.getImage().getWidth(null);
        lbl_progress.setPreferredSize( new Dimension( ln, 20 ) );
        lbl_progress.setMinimumSize( new Dimension( ln, 20 ) );
        lbl_progress.setForeground(Color.BLACK);
        // Row 1 keeps the weighty of 1.0 left from the image row, so extra height is shared
        // between rows rather than given to one.
        m_gbc.gridy = 1;
        m_gbc.anchor = GridBagConstraints.CENTER;
        m_gbc.fill = GridBagConstraints.HORIZONTAL;
        m_gb.setConstraints(lbl_progress, m_gbc);
        m_mainPanel.add(lbl_progress);


        m_progressBar = new JProgressBar( );
        m_progressBar.setPreferredSize( new Dimension( ln, 8 ) );
        m_progressBar.setMinimumSize( new Dimension( ln, 8 ) );
        m_progressBar.setBackground(Color.WHITE);
        m_progressBar.setForeground(new Color(0xFF7200));
        m_progressBar.setValue(0);
        // The bar goes in row 2 below the message label and starts at 0 with the default maximum
        // until setMaximum is called.
        m_gbc.gridy = 2;
        m_gbc.weighty = 1;
        m_gbc.weightx = 1.0;
        m_gbc.fill = GridBagConstraints.HORIZONTAL;
        m_gb.setConstraints(m_progressBar, m_gbc);
        m_mainPanel.add(m_progressBar);


        add(m_mainPanel, BorderLayout.CENTER);
        // Packing first fixes the window size that the centering below needs.
        pack();
        //CENTER on the SCREEN
        Toolkit tk = getToolkit();
        Dimension dim = tk.getScreenSize();
        Dimension size = super.getSize();
        // The window's top-left corner is half the window size short of the screen center: on a
        // 1920x1080 screen a 380x300 window is placed at 770,390.
        super.setLocation(dim.width / 2 - size.width / 2, dim.height / 2
                - size.height / 2);
    }
    
    /**
     * Set progress bar max. End its progress
     * @param current - int, progress maximum value
     */
    public void setMaximum(int current) {
        // Runs on the calling thread, unlike setValue and setText.
        m_progressBar.setMaximum(current);
    }

    /**
     * Set progress bar current. Update progress
     * @param current - int, current progress value
     */
    public void setValue(final int current) {
        // The final parameter lets the anonymous Runnable capture it. The bar changes later on the
        // event thread, not before this method returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                m_progressBar.setValue(current);
            }
        });
    }
    
    /**
     * Set progress full message text. Update progress message
     * @param progTx - String progress message
     */
    public void setText(final String progTx) {
        // Queued like setValue, so messages and values are shown in the order they were queued.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              lbl_progress.setText(progTx);
            }
        });
     }
}
