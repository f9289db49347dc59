/*
 * Shows a frame with two tabs: one that prepares a dynamic measurement and one that runs it, both
 * working on the DynamicMeasurementCntl singleton. The constructor builds both tabs, puts the
 * sensor panel into simulated mode, applies the saved configuration and packs the frame. Any
 * exception during that setup is logged and shown in an error message instead of being thrown to
 * the caller.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.apache.log4j.Category;

import lordano.ui.controls.DynamicMeasurementCntl;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

public class DynamicMeasurementDialog extends JFrame
{
	private static Category logger = Category.getInstance("lordano.ui.dialog.DynamicMeasurementDialog");
	private static final long serialVersionUID = 2211815265023645071L;
	/**Preparation of the recipe option pane panel**/
	private DynamicMeasPreparePanel m_preparePanel;
	/**panel for viewing the result of recipe**/
	private DynamicBatchRunPanel m_runPanel;
	/***To control local or remote acquisition******/
	private boolean m_isRemote;
	
	public DynamicMeasurementDialog(boolean isRemote)
	{
		m_isRemote = isRemote;
		try
		{
			setTitle("Dynamic Measurement Dialog");
			UtilsLeo.setFrameIcon(this);
			JTabbedPane tabbedPane = new JTabbedPane();
			getContentPane().add(tabbedPane, BorderLayout.CENTER);
			// The remote flag is handed on here; the preparation panel stores it on the shared
			// controller.
			m_preparePanel = new DynamicMeasPreparePanel(m_isRemote);
			m_preparePanel.setOwnerWindow(this);
			m_runPanel = new DynamicBatchRunPanel(DynamicMeasurementCntl.getInstance());
			tabbedPane.add("Prepare Recipe", m_preparePanel);
			tabbedPane.add("Run Recipe", m_runPanel);
			tabbedPane.setSelectedIndex(0);
			// When the window closes, the frame is hidden and disposed.
			this.addWindowListener( new WindowAdapter() {
				  @Override
				  public final void windowClosed( WindowEvent e )
				  {
					 DynamicMeasurementDialog.this.setVisible(false);
					 DynamicMeasurementDialog.this.dispose();
				  }
			});
			// The sensor panel is set to simulated mode for axis 1 before the saved configuration
			// is applied.
			m_preparePanel.setSensorSimulationMode(true, 1);
			m_preparePanel.loadConfiguration();
			this.pack();
		}
		catch(Exception exc)
		{
			// If setup fails partway, the frame keeps whatever tabs were already added and is not
			// packed.
			logger.error("Problem initializing dynamic batch", exc);
			Handler.instance().popMessage(new String[] {"Problem starting Dynamic batch", "Some libraries are missing", exc.getMessage()},
					"Problem starting Dynamic Batch", "error");
		}
		
	}
	@Override
	public void setVisible(boolean visible)
    {
    	// When visibleWindowAlt returns true, the sizing and centering steps are skipped, but
    	// super.setVisible still runs.
    	if(UtilsLeo.visibleWindowAlt(visible, this)) ;
        else if(visible)
        {
            Dimension dim = getSize();
            // A frame smaller than 200 by 150 is resized first; for example, a 180 by 300 frame is
            // too narrow, so sizeDialog runs before the frame is centered.
            if((dim.getHeight() < 150) || (dim.getWidth() < 200))
            	UtilsLeo.sizeDialog(this);
            UtilsLeo.centerDialog(this);
        }
        super.setVisible(visible);
    }
	//testing
	public static void main(String[] args)
	{
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		
		ConfigurationManager.instance().loadUserProfile("Administrator");
		
		// This test entry starts the dialog in remote mode under the Administrator profile.
		DynamicMeasurementDialog d = new DynamicMeasurementDialog(true);
		d.setVisible(true);
	}
}
