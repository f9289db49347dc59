/*
 * Lets the user edit the settings held in a MarqControl. setMarqCntl hands the object to the
 * right-hand MarquardtPanel, which fills its fields from it, and the left-hand ButtonPanel offers
 * OK, Cancel and Help. OK runs applyInput, which validates the panel, copies its values back into
 * the same MarqControl and checks their consistency, and hides the dialog only when all of this
 * succeeds. Cancel hides and disposes the dialog. Callers read the result through getMarqCntl, so
 * setMarqCntl must be called before the dialog is shown.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.log4j.Category;

import lordano.core.Math.MarqControl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;

/**
 * Dialog for advanced options
 */
public class AdvancedOptDialog extends JDialog
{
	protected static Category m_cat=Category.getInstance("lordano.ui.dialog.AdvancedOptDialog");
	protected static final String CANCEL_TITLE = "Cancel";
	protected static final String OK_TITLE = "OK";
	private static final long serialVersionUID = -5150173451948484173L;


	//UI class variables 
	private Color button_clr=Handler.instance().getButtonBackground();
	private Font button_fnt=Constants.buttons_font;
	/**
	 * One listener is shared by every button that prepareButton makes, and it tells the buttons
	 * apart by action command, not by reference.
	 */
	private ActionHandler action_=new ActionHandler();
    
	MarquardtPanel m_rightPanel;
	ButtonPanel m_leftPanel;
	 
	private MarqControl m_marqCntl;



	public AdvancedOptDialog(Frame frame, boolean modal)
	{
		super(frame, modal);
	
		m_leftPanel=new ButtonPanel();
		m_rightPanel=new MarquardtPanel();

		GridBagLayout gb1 = new GridBagLayout();

		getContentPane().setLayout(gb1);
		// Anchor 10 is CENTER and fill 3 is VERTICAL, so the button column stretches to the
		// dialog's height but keeps its own width.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 3, new Insets(0, 5, 5, 5), 0, 0);
   
		gb1.setConstraints(m_leftPanel, gbc);
		getContentPane().add(m_leftPanel);
    
		gbc.gridx = 1;
		// A gridwidth and gridheight of 0 mean REMAINDER and fill 1 is BOTH, so the Marquardt
		// panel takes the rest of the row and grows in both directions.
		gbc.gridwidth = 0;
		gbc.gridheight = 0;
		gbc.fill=1;
		gb1.setConstraints(m_rightPanel, gbc);
		getContentPane().add(m_rightPanel);
    
		setTitle("Advanced Minimization Controls");
		// This runs after both panels exist, because it needs the button panel's Help button.
		enableHelp();

		pack();
	}
 
	/**
	 * Attaches the help topic to the Help button.
	 */
	private void enableHelp()
	{
		try
		{
			HelpBroker hb = TFPropMgr.instance().getHelpBroker();
					
			hb.enableHelpOnButton(m_leftPanel.btn_Help, "AdvancedControl_help", null);    
		}
		catch (Exception exc)
		{
			// A missing help set only leaves the Help button without a topic; the dialog is still
			// built.
			m_cat.error("Cannot find helpSet", exc);
		}
	}
  

	public void setMarqCntl(MarqControl cntl)
	{
		// A null argument is replaced by a new MarqControl, so m_marqCntl is never null after this
		// call.
		if(cntl==null) cntl=new MarqControl();
        // The reference is stored, not copied, so values that applyInput writes also show up in
        // the caller's object.
        m_marqCntl=cntl;
        m_rightPanel.populateFields(m_marqCntl);
	}

	public MarqControl getMarqCntl()
	{
		return m_marqCntl;
	}

	protected JButton prepareButton(String buttonName, int width, int height, String imageName)
	{
		JButton button = new JButton();
		button.setText(buttonName);
		button.setBackground(button_clr);
		button.setFont(button_fnt);
		button.setIcon(Handler.instance().getImage(imageName));
		button.setPreferredSize(new Dimension(width, height));
		button.setMinimumSize(new Dimension(width, height));
		button.setMaximumSize(new Dimension(width, height));
		button.addActionListener(action_);
		// The caption is also the action command, which is how ActionHandler recognizes OK and
		// Cancel; renaming a button means changing the matching constant too.
		button.setActionCommand(buttonName);
		return button;
	}
	final class ButtonPanel extends JPanel
	{
        JButton btn_OK, btn_Cancel, btn_Help;

		ButtonPanel()
		{
            super(true);
            setBorder(Constants.getBorder(2,""));

            btn_OK=prepareButton(OK_TITLE,120,26,"cache.gif");
            
            GridBagLayout gb = new GridBagLayout();
            setLayout(gb);
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTH,
            GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0);
            gbc.weighty=1.0;
            gb.setConstraints(btn_OK, gbc);
            add(btn_OK);
            
            btn_Cancel=prepareButton(CANCEL_TITLE,120,26,"Cancel_.gif");
            gbc.gridy = 1;
    	    gbc.insets = new Insets(5, 10, 5, 10);
            gb.setConstraints(btn_Cancel, gbc);
            add(btn_Cancel);

            btn_Help=prepareButton("Help",120,26,"QuestionDialog.gif");
            // Help clicks are handled by the help broker listener that enableHelp adds, so the
            // shared handler is removed here and never sees them.
            btn_Help.removeActionListener(action_);
            gbc.gridy = 2;
	        gbc.insets = new Insets(5, 10, 10, 10);
            gb.setConstraints(btn_Help, gbc);
            add(btn_Help);

            gbc.gridy = 3;
	        // An invisible strut 100 pixels high in the last row keeps the column tall, while the
	        // NORTH anchor holds each button at the top of its cell.
	        Component glue = Box.createVerticalStrut(100);
            gb.setConstraints(glue, gbc);
            add(glue);
   
            pack();	
		}
	}

	//===========
	//ActionListener for gui components
	final class ActionHandler implements java.awt.event.ActionListener
	{
		private AdvancedOptDialog dialog;

		ActionHandler()
		{
			dialog=AdvancedOptDialog.this;
		}
		public final void actionPerformed(java.awt.event.ActionEvent e)
		{
			Object object = e.getSource();
			{
				// The cast holds because only buttons made by prepareButton carry this listener.
				JButton btn=(JButton)object;
				String title=btn.getActionCommand();

				if(title.equals(CANCEL_TITLE))
				{
				    dialog.setVisible(false);
					// Cancel disposes the dialog and releases its native resources; OK only hides
					// it.
					dialog.dispose();
				}
				else if(title.equals(OK_TITLE))
				{
					// The dialog is not hidden here; applyInput hides it only when the input is
					// accepted.
					dialog.applyInput();
				}
			}
		}
	}

	final void applyInput()
	{

		try
		{
			boolean valid=true;
			
			// fillControl runs only after validation passes, so the control never receives values
			// that the panel rejected.
			if(m_rightPanel.validateInput())
              m_rightPanel.fillControl(m_marqCntl); 
            else
            
            {
			  valid=false;
			  Handler.instance().popMessage(new String[]{"Some input values are invalid","Please correct and try again"},"Invalid Input","warning");	
			}
							  
			// Returning keeps the dialog open, so the user can correct the fields after the
			// warning.
			if(! valid) return;						  
			// This check covers the relation between the start and maximum lambda values, which
			// the field-by-field validation does not test.
			if(!m_marqCntl.checkConsistency())
			{
			  Handler.instance().popMessage(new String[]{"Lambda values: start and Max","Are inconsistent. Please correct the values"},"Inconsistent values","error");	
			  return;	
			}						  
					  
		}
		catch(Exception e)
		{
			// A parsing error is only logged, and the dialog stays visible.
			m_cat.error("Problem parsing input ",e);
            return;
		}	
		
	
		// Reached only when validation and the consistency check have both passed.
		setVisible(false);
	}

	/**
	 Shows the dialog for manual testing
	*/
	public static void main(String[] args)
	{
		lordano.utils.Handler.instance().configureLog();
		lordano.utils.Handler.instance().setLookFeel();

		AdvancedOptDialog dialog;
		dialog=new AdvancedOptDialog(lordano.utils.UtilsLeo.getFrame(),true);
		// Passing null makes setMarqCntl supply a default MarqControl to display.
		dialog.setMarqCntl(null);
		lordano.utils.UtilsLeo.centerDialog(dialog);
		
		dialog.setVisible(true);
		
	}
}
