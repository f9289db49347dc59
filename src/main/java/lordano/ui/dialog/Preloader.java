/*
 * A plain AWT window showing a fixed loading message. run packs it, sets both this window and its
 * parent frame to 250 by 80 pixels, centres it on the screen and shows it.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;

public class Preloader 
    extends Window 
    implements Runnable {

    // member variables
    private Frame parent_;

    // constructor
    public Preloader(Frame parent) {
	super(parent);
	parent_ = parent;
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());
	Label label = new Label();
	label.setText("Please Wait, Loading TFCompanion...");
	label.setAlignment(Label.CENTER);
	label.setFont(new Font("SansSerif", Font.PLAIN, 12));
	label.setForeground(Color.black);
	add(label, BorderLayout.CENTER);
    }
    
    public void run() {
    	pack();
	    setSize(250,80);
    	parent_.setSize(250,80);	
    	
    	Toolkit theToolKit = this.getToolkit();
        Dimension wndSize = theToolKit.getScreenSize();
        Dimension size = this.getSize();

        // Centres the window on the screen: on a 1920 by 1080 screen, a 250 by 80 window is placed
        // at (835, 500).
        this.setLocation((wndSize.width/2) - (size.width/2),( wndSize.height/2)-(size.height/2));
        show();
    }
}
