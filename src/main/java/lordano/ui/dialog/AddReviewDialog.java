package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.layout.LambdaLayout;

/**
 * This class displays the name of a loaded spectrum and lets the user (who must close
 * the dialog by clicking on one of the buttons) add it, cancel it or cancel all.
 * The chosen action is available through getFlag().
 */
public class AddReviewDialog extends JDialog
{
	/**
	 * Holds "Add", "Cancel" or "CancelAll" once a button is pressed; it stays empty when the
	 * dialog is closed with the window X, so callers must treat empty as no choice.
	 */
	private String event_flag="";
	
	//UI class variables
	private Color button_clr=Handler.instance().getButtonBackground();
	private Font button_fnt=Constants.buttons_font;
	private String icons_dir=Constants.icons_directory;
	private Font title_fnt=Constants.title_font;
	private Font list_fnt=Constants.list_font;
	
	public void setFlag(String flag)
	{
		event_flag=flag;
	}
	
	public String getFlag()
	{
		return event_flag;
	}
	
	public void setText(String item)
	{
		tf_Current.setText(item);
	}
	
	public AddReviewDialog(Frame frame, String title, boolean modal)
	{
		super(frame, modal);
		setTitle("Add Review Dialog");

		getContentPane().setLayout(new BorderLayout(2,2));
		setVisible(false);
		//CreateMainPanel
		LambdaLayout ll=new LambdaLayout();
		ll.setRowHeight(0,40);
		ll.setRowHeight(2,45);
		bp_main.setLayout(ll);
		bp_main.setBorder(BorderFactory.createLineBorder(Color.black,1));
		
		getContentPane().add(bp_main);
		bp_main.setBounds(2,0,338,128);
				
		// Cancel All Button
		btn_CancelAll.setLabel("Cancel  All");
		btn_CancelAll.setBackground(button_clr);
		btn_CancelAll.setFont(button_fnt);
		btn_CancelAll.setIcon(Handler.instance().getImage("Null_.gif"));
		btn_CancelAll.setMaximumSize(new Dimension(116,25));
		btn_CancelAll.setBounds(10,68,106,25);
		// Constraint string for LambdaLayout; the first four fields appear to be column, row,
		// width and height, matching the buttons at columns 0, 1 and 2 on row 2.
		bp_main.add(btn_CancelAll,"0,2,1,1,0,w,10");
		
		//Cancel Button
		btn_Cancel.setBackground(button_clr);
		btn_Cancel.setFont(button_fnt);
		btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
		btn_Cancel.setMaximumSize(new Dimension(106,25));
		btn_Cancel.setLabel("Cancel");
		btn_Cancel.setBounds(124,68,106,25);
		bp_main.add(btn_Cancel,"1,2,1,1,0,w,10");
		
		//Add Button
		btn_Add.setLabel("Add");
		btn_Add.setIcon(Handler.instance().getImage("cache.gif"));
		btn_Add.setBackground(button_clr);
		btn_Add.setFont(button_fnt);
		btn_Add.setForeground(Color.black);
		btn_Add.setHorizontalTextPosition(SwingConstants.LEFT);
		btn_Add.setHorizontalAlignment(SwingConstants.CENTER);
		btn_Add.setBounds(238,68,106,25);
		bp_main.add(btn_Add,"2,2,1,1,0,,10");
		
		//Mainfields
		lbl_CurrentItem.setHorizontalAlignment(SwingConstants.CENTER);
		bp_main.add(lbl_CurrentItem, "0,0,1,1,0,,10");
		lbl_CurrentItem.setBounds(0,18,138,22);
		
		tf_Current.setEditable(false);
		// Spans two columns (1 and 2) so the item name lines up above the Cancel and Add buttons.
		bp_main.add(tf_Current, "1,0,2,1,0,w,10");
		tf_Current.setBackground(Color.lightGray);
		tf_Current.setBounds(142,18,170,22);
				
		pack();
		
		// Fixed size applied after pack, so the packed size is replaced; addNotify then grows it
		// by the insets when the peer is created.
		setSize(372,143);
		
		//to close the dialog using the X button on the right corner
		addWindowListener(new CloseListener());
				
		// Connect Button Listeners
		ButtonListener action = new ButtonListener();
		btn_CancelAll.addActionListener(action);
		btn_Cancel.addActionListener(action);
		btn_Add.addActionListener(action);
	}

	
	/**
	 *  Overrides JDialog addNotify: once, after the peer is created, enlarges the window
	 *  by its insets and shifts the components by the top left insets.
	*/
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		// addNotify can run again if the peer is recreated; the flag keeps the insets from being
		// added to the size and positions a second time.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(insets().left + insets().right + size.width, insets().top + insets().bottom + size.height);
		// Shifts every top-level component by the top and left insets so the absolute bounds set
		// in the constructor stay inside the border.
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets().left, insets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	boolean fComponentsAdjusted = false;
	
	/**
	 * Same as the three-argument constructor, but also sets the label text shown before the
	 * spectrum name.
	 */
	public AddReviewDialog(Frame frame, String title, boolean modal,String info)
	{
		this(frame,title,modal);
		lbl_CurrentItem.setText(info);
	}
	
	/**
	 * Overrides the behavior of JDialog setVisible, to show the JDialog at the center of its parent
	 */	
	public void setVisible(boolean b)
	{
		  if (b)
		  {
		    // Requires a parent; centering uses the parent bounds, e.g. a parent at x 100, width
		    // 800 and a dialog width 372 gives x 100 + 214 = 314.
		    Rectangle r = getParent().getBounds();
		    Rectangle r1 = getBounds();
		    setLocation(r.x + (r.width - r1.width) / 2,
		                r.y + (r.height - r1.height) / 2);

		  }
		  super.setVisible(b);
	}

	/**
	 * 	Stores the pressed button as the flag and hides the dialog.
	 */
	final class ButtonListener implements java.awt.event.ActionListener
	{
		private AddReviewDialog dialog;

		ButtonListener()
		{
			dialog=AddReviewDialog.this;
		}

		public final void actionPerformed(java.awt.event.ActionEvent e)
		{
			Object object = e.getSource();
			// Compares by identity against the three buttons; any other source leaves the flag
			// unchanged and keeps the dialog open.
			if(object ==dialog.btn_CancelAll)
			{
				dialog.setFlag("CancelAll");
				dialog.setVisible(false);
			}
			else if(object ==dialog.btn_Cancel)
			{
				dialog.setFlag("Cancel");
				dialog.setVisible(false);
			}
			else if (object ==dialog.btn_Add)
			{
				dialog.setFlag("Add"); 	
				dialog.setVisible(false);
			}	
		}
	}
	
	/**
	* Hides the dialog when it is closed using the X button on the right corner.
	*/
	final class CloseListener extends WindowAdapter
	{
		private AddReviewDialog dialog;

		CloseListener()
		{
			dialog=AddReviewDialog.this;
		}

		public final void windowClosing(WindowEvent e)
		{
			Object object = e.getSource();
	
			// Only hides the window, so the dialog and its flag stay available to the caller after
			// closing.
			if (object == dialog)
			{
				dialog.setVisible(false);
			}	
		}
	}
	
	
	//UI variable declaration
	JPanel bp_main				= new JPanel();
	JButton btn_CancelAll=new JButton();
	JButton btn_Cancel=new JButton();
	JButton btn_Add=new JButton();
	JLabel lbl_CurrentItem=new JLabel();
	JTextField tf_Current=new JTextField();
}
