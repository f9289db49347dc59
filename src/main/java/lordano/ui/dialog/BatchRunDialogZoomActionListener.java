/*
 * Moves the batch run dialog's tab pane of plots into a new modal window, so the plots can be
 * viewed at a larger size.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import lordano.utils.UtilsLeo;

/**
 * Shows the plot tabs of the batch run dialog in a modal zoomed dialog.
 */
final class BatchRunDialogZoomActionListener implements ActionListener
{
	 final BatchRunDialog dialog;
	
	public void actionPerformed(ActionEvent evt)
	{
		dialog.m_zoomedPlot = new JDialog(UtilsLeo.getFrame(), "Batch Trend Plot", true);
		dialog.m_zoomedPlot.getContentPane().setLayout(new BorderLayout());
		// A component can have only one parent, so adding the tab pane here removes it from its
		// place in the batch run dialog.
		dialog.m_zoomedPlot.getContentPane().add(dialog.tp_plotTabPane);
		dialog.m_zoomedPlot.addWindowListener(new ZoomedPlotCloseListener(dialog));
		dialog.m_zoomedPlot.pack();
		UtilsLeo.sizeCenterDialog(dialog.m_zoomedPlot, 50, 50);
		// The window is modal, so this call blocks until the zoomed window closes.
		dialog.m_zoomedPlot.setVisible(true);
	}

	BatchRunDialogZoomActionListener(BatchRunDialog bRunDialog)
	{
	  dialog = bRunDialog;
	}
}
