/*
 * Shows a non-modal window while the application shuts down, with a fixed heading, a status line
 * and a progress bar of three steps. Code on any thread reports progress through setUpdateStatus
 * and setUpdateProgress, which pass each change to the Swing event thread. When the window is
 * disposed, a background thread may force the whole process to end, if the configuration calls for
 * it.
 */
package lordano.ui.dialog;

import com.vladium.utils.SystemInformation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Progress dialog shown while the application is closing.
 */
public class ApplicationClosingMonitor extends JDialog
{
	//Variables declaration
	private boolean m_keepRunning;								  
	private ProgressPanel m_panel;

	Category m_cat=Category.getInstance("lordano.ui.dialog.ApplicationClosingMonitor");

		
	public ApplicationClosingMonitor()
	{
		// The dialog is non-modal, so the code doing the shutdown keeps running while it is shown.
		super(lordano.utils.UtilsLeo.getFrame(), false);
		getContentPane().setLayout(new BorderLayout(10, 10));
		m_panel=new ProgressPanel();
		getContentPane().add(m_panel);
		// once closed, hardware-integrated installs of this company force-kill the own process
		addWindowListener(new WindowAdapter() {public final void windowClosed(WindowEvent e)
		{
			Thread thread=new Thread (new Runnable()
			{
				public final void run()
				{
                    // The kill applies only to hardware-integrated installs whose configured
                    // Company property equals this value; in every other case the thread ends at
                    // once.
                    if(Handler.instance().isHardwareIntegrated()&&"ExampleCompany".equals(Handler.instance().getApplicationConfig().getProperty("Company")))
                    {
							  String pid=String.valueOf(SystemInformation.getProcessID());
							  try
							  {
							  	System.out.println("Praparing to kill "+pid);
								// The Windows taskkill command with /F forcibly ends the JVM's own
								// process, identified by its process id.
								Runtime.getRuntime().exec("taskkill /pid "+pid+" /F");
							  }catch(Exception ex){m_cat.error("Problem killig the process pid="+pid,ex);}
					}  
				}
			});			
			// The command runs on its own thread, so the event thread that delivered windowClosed
			// is not blocked.
			thread.start();	
		}
		});
		pack();
	}
	
	public void setUpdateStatus(final String system)
	{
		// invokeLater queues the change on the event thread, so callers on the shutdown thread can
		// use it; the label changes only when the queued task runs.
		javax.swing.SwingUtilities.invokeLater(new Runnable()
		{
			public final void run()
			{
			   m_panel.lbl_info.setText(system);
			   repaint();
			}
		});   
	}
	
	public void setUpdateProgress(final int status)
	{
		javax.swing.SwingUtilities.invokeLater(new Runnable()
		{
			public final void run()
			{
			   m_panel.m_bar.setValue(status);
			   repaint();
			}
		});   
	}
	
	public void setVisible(boolean q)
	{
		if(q)
		{

			// The dialog is centered and raised before the super call, so it appears in place and
			// above the main frame.
			UtilsLeo.centerDialog(this);
			toFront();
			System.out.println("Started running");
		
		}
		super.setVisible(q);
	}
	
	final class ProgressPanel extends JPanel
	{
		JProgressBar m_bar;
		JLabel lbl_info;
			  
		ProgressPanel()
		{
			super(true);
			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);    
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(5, 10, 5, 10);
			gbc.fill = GridBagConstraints.BOTH;
			JLabel j=new JLabel("Closing Application....");
			// The heading spans three grid rows, so the status label starts at row 3 and the bar
			// at row 4.
			gbc.gridheight=3;
			gbc.gridy=0;
			gbc.gridx=0;
			gbl.setConstraints(j,gbc);
			add(j);
      
			gbc.gridy = 3;
			gbc.gridheight =1;
			// The trailing spaces give the label a wide preferred size, so pack leaves room for
			// longer status texts.
			lbl_info = new JLabel("  status                           ");
			gbl.setConstraints(lbl_info, gbc);
			add(lbl_info);      
      
			gbc.gridy = 4;
			gbc.insets = new Insets(10, 10, 10, 10);
			m_bar = new JProgressBar(0);
			m_bar.setPreferredSize(new Dimension(200, 5));
			m_bar.setValue(0);
			// A maximum of 3 matches the three steps that main reports, so setUpdateProgress(3)
			// fills the bar.
			m_bar.setMaximum(3);
			m_bar.setStringPainted(true);
			// With string painting on, this blank string replaces the percentage text the bar
			// would otherwise draw.
			m_bar.setString("                 ");
			m_bar.setIndeterminate(false);
			gbl.setConstraints(m_bar, gbc);
			add(m_bar);
		}
	}
		
	public static void main(String[] args)
	{
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		ApplicationClosingMonitor ap=new ApplicationClosingMonitor();
		ap.setVisible(true);
		try
		{
			Thread.sleep(500);
			System.out.println("Updating status:Closing database");
			ap.setUpdateStatus("Closing database");
			ap.setUpdateProgress(1);
			Thread.sleep(1000);
			ap.setUpdateStatus("Closing pool");
			ap.setUpdateProgress(2);
			Thread.sleep(1000);
			ap.setUpdateStatus("Closing threads");
			ap.setUpdateProgress(3);
			Thread.sleep(3000);
			System.out.println("Completed");
			ap.setVisible(false);
		}catch(Exception ex){}
		System.exit(0);
	}
}
