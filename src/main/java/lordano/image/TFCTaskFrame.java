/*
 * Provides a base AWT frame for tool windows, giving each one the same title, icon, close handling
 * and focus behaviour. Closing hides the frame and fires a "lut" property change on the current
 * image's panel, except for data types 6 and 7, then disposes the frame. Restoring it from the
 * minimized state passes the subclass's frame ID to TaskFramesRegistry. While enabled, the focus
 * listener pulls the frame to the front whenever it loses focus. stopThread sets threadDone and
 * wakes a thread waiting on this frame's monitor.
 */
package lordano.image;

import java.awt.Frame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import lordano.utils.Handler;

/**
 * general class for TFC frames. 
 * contains common id,  similare focus listener
 */
abstract public class TFCTaskFrame  extends Frame
{
	public final static String CONTRAST_ADJUSTER = "Contrast Adjuster";
	public final static String WINDOW_LEVEL = "Window Level";
	public final static String COLOR_BALANCE = "Color Balance";
	public final static String THRESHOLD_FRAME = "Threshold_frame";
	public final static String LINESCAN_FRAME = "linescan_frame";
	public final static String HISTOGRAM_FRAME = "histogram_frame";

	protected  boolean threadDone ;

	private WindowFocusListener m_focusListener;
	
	public TFCTaskFrame(String title)
	{
        super();
        setTitle(title);
        setIconImage(Handler.instance().getFrameIcon());		
		
		addWindowListener(new WindowAdapter() 
		{
            @Override
			public final void windowClosing(WindowEvent e) 
			{
				setVisible(false);
				// The image may be null, and so may its panel, when no image is open; both checks
				// are needed before firing.
				ImagePlusEigen imp = ImageReviewCntl.instance().getCurrentImage();
				if(imp != null)
				{
					if(!(imp.isDataType(6) ||
							imp.isDataType(7)))
					{
						ImagePanel q = imp.getPanel();
						if(q != null )
						{
							q.firePropertyChange("lut", false, true);
						}
					}

				}
				dispose();
			}
			
            @Override
            public final void windowDeiconified(WindowEvent e)
			{
				// The cast holds because this adapter is only registered on this TFCTaskFrame.
				String name = ((TFCTaskFrame)e.getSource()).getFrameID();
				TaskFramesRegistry.handleActivation(name);
			}
			
		});	
		
		enableFocusListener();
	}
	
	public void disableFocusListener()
	{
		// Clearing the field lets a later enableFocusListener register a fresh listener.
		removeWindowFocusListener(m_focusListener);
		m_focusListener = null;
	}
	
	public void enableFocusListener()
	{
		// Already enabled: the frame is only raised and focused, so repeated calls never stack a
		// second listener.
		if(m_focusListener != null)
		{
			requestFocus();			
			this.toFront();
			return;
		}
		
		addWindowFocusListener(m_focusListener = new WindowFocusListener()
		{
            @Override
            public final void windowLostFocus(WindowEvent e)
			{
				TFCTaskFrame.this.toFront();
			}
			
            @Override
			public final void windowGainedFocus(WindowEvent e)
			{
				//nop
			}
			
		});
		requestFocus();
	}
	
	/**
	 * stops this threads execution
	 */
	public void stopThread()
	{
		// The flag is set before notify, so a waiting thread sees it once woken; notify wakes only
		// one waiter.
		threadDone = true; 
		synchronized(this)
		{
			this.notify();
		}
	}

        	
	public abstract void refresh(Object obj);

	public abstract String getFrameID();


	public boolean isAlive()
	{
		if (!threadDone)
			return true;
		return false;
	}
	

}
