/*
 * Shows an Exit/Return confirmation dialog over a parent frame and stores the user's choice in a
 * flag that getResult reads once the dialog is hidden. The constructor places the two buttons and
 * a label at absolute positions. addNotify shifts them once by the window insets, and show centers
 * the dialog on its parent. One ButtonListener serves both buttons and calls confirmQuit or
 * cancelQuit, each of which hides the dialog and sets the flag. WindowCloser disposes the dialog
 * without touching the flag.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

import lordano.utils.Constants;
import lordano.utils.Handler;

public class QuitDialog extends Dialog {
    
    /**
     * Stays true unless Return is pressed, so closing the window through its frame reports a quit.
     */
    private boolean quit = true;  // confirm exit by default
    private Color button_clr = Handler.instance().getButtonBackground();
    
    private Font button_fnt = Constants.buttons_font;
    private String icons_dir = Constants.icons_directory;
    private Font title_fnt = Constants.title_font;
    
    public QuitDialog(Frame frame, boolean flag)
    {
        super(frame, flag);
        // With a null layout, each component is placed by setBounds in client-area coordinates,
        // which addNotify later offsets by the insets.
        setLayout(null);
        setBackground(Color.lightGray);
        setSize(337, 135);
        setVisible(false);
        yesButton.setLabel("Exit");
        add(yesButton);
        yesButton.setBackground(button_clr);
        
        yesButton.setFont(button_fnt);
        yesButton.setBounds(72, 80, 100, 28);
        yesButton.setIcon(Handler.instance().getImage("door1.gif"));
        
        noButton.setLabel("Return");
        noButton.setIcon(Handler.instance().getImage("Home_.gif"));
        add(noButton);
        noButton.setBackground(button_clr);
        
        noButton.setFont(button_fnt);
        noButton.setBounds(185, 80, 100, 28);
        label1.setText("Do you really want to quit?");
        // Alignment 1 is Label.CENTER.
        label1.setAlignment(1);
        label1.setFont(title_fnt);
        add(label1);
        label1.setBackground(Color.lightGray);
        label1.setBounds(78, 33, 180, 23);
        setTitle("TFCompanion. Copyright 1998-- 2001. Quit");
        addWindowListener(new WindowCloser());
        ButtonListener buttonlistener = new ButtonListener();
        
        noButton.addActionListener(buttonlistener);
        yesButton.addActionListener(buttonlistener);
    }
    
    /**
     * Runs when the native peer is created, the first point at which insets are known. The size
     * read before super.addNotify is grown by the insets: 337x135 with insets 4,4,23,4 becomes
     * 345x162. Each child is then shifted by the left and top insets. The flag stops a later peer
     * creation from shifting them a second time.
     */
    public void addNotify()
    {
        Dimension dimension = getSize();
        super.addNotify();
        if(fComponentsAdjusted)
            return;
        setSize(insets().left + insets().right + dimension.width, insets().top + insets().bottom + dimension.height);
        Component acomponent[] = getComponents();
        for(int i = 0; i < acomponent.length; i++)
        {
            Point point = acomponent[i].getLocation();
            point.translate(insets().left, insets().top);
            acomponent[i].setLocation(point);
        }
        
        fComponentsAdjusted = true;
    }
    
    public boolean getResult() {
        return quit;
    }
    
    public QuitDialog(Frame frame, String s, boolean flag)
    {
        this(frame, flag);
        setTitle(s);
    }
    
    /**
     * Centers on the parent before showing. For a parent at x 100, width 800, and this dialog 337
     * wide, x = 100 + (800 - 337) / 2 = 331. For a modal dialog, super.show blocks until the
     * dialog is hidden.
     */
    public synchronized void show()
    {
        Rectangle rectangle = getParent().bounds();
        Rectangle rectangle1 = bounds();
        int x = rectangle.x + (rectangle.width - rectangle1.width) / 2;
        int y = rectangle.y + (rectangle.height - rectangle1.height) / 2; 
        move(x, y);
        super.show();
    }
    
    boolean fComponentsAdjusted;
    /**
     * These are initialized before the constructor body runs, even though they are declared after
     * it, so the constructor can configure them.
     */
    JButton yesButton = new JButton();
    JButton noButton = new JButton();
    Label label1 = new Label();
    
    final class WindowCloser extends WindowAdapter {
        
        private QuitDialog dialog;
        
        WindowCloser() {
            super();
            this.dialog = QuitDialog.this;
        }
        
        /**
         * Only disposes; quit keeps its last value, which is true on first use.
         */
        public final void windowClosing(WindowEvent windowevent) {
            Object obj = windowevent.getSource();
            if(obj == dialog)
                dialog.dispose();
        }
    }
    final class ButtonListener implements ActionListener {
        
        private QuitDialog dialog;
        
        ButtonListener() {
            this.dialog = QuitDialog.this;
        }
        
        /**
         * Matches the source by identity against the two buttons; any other source is ignored.
         */
        public final void actionPerformed(ActionEvent actionevent) {
            Object obj = actionevent.getSource();
            if(obj == dialog.noButton) {
                dialog.cancelQuit();
                return;
            }
            if(obj == dialog.yesButton)
                dialog.confirmQuit();
        }
    }
    
    /**
     * Both result setters hide rather than dispose, so the same dialog can be shown again.
     */
    final void confirmQuit() {
        
        setVisible(false);
        quit = true;
    }
    final void cancelQuit() {
        setVisible(false);
        
        quit = false;
    }
}
