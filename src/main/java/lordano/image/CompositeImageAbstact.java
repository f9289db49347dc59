/*
 * Declares what a panel wrapping an image in a scroll pane must provide. It exposes the inner
 * image panel and the scroll pane, works out usable sizes from a parent size, reports whether the
 * image fits, and rebuilds itself through updatePanel. A tab reference set through setReference
 * lets implementations take their sizing from the tab.
 */
package lordano.image;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Subclasses are Swing panels, so the sizing queries rely on whatever layout state the component
 * has when they are called.
 */
public abstract class CompositeImageAbstact extends JPanel
{
	// --------------------------------------------------------
	public CompositeImageAbstact()
	{
		super() ;
	}

	// --------------------------------------------------------
	public abstract ImagePanelAbstract getImagePanel() ;
	
	// --------------------------------------------------------
	public abstract JScrollPane getScrollPane() ;
	
	// --------------------------------------------------------
	public abstract boolean canEnlarge(int wi, int he) ;
	
	// --------------------------------------------------------
	public abstract Dimension availableViewportSize( Dimension d_parent ) ;
	
	// --------------------------------------------------------
	public abstract Dimension availableScrollPaneSize( Dimension d_parent) ;
	
	// --------------------------------------------------------
	public abstract boolean isImageFullyDisplayed() ;
	
	// --------------------------------------------------------
	public abstract boolean isImageWidthFullyDisplayed() ;

	// --------------------------------------------------------
	public abstract boolean isImageHeigthFullyDisplayed() ;

	// --------------------------------------------------------
	public abstract boolean isZoomedImageWidthFullyDisplayed(Dimension d_comp) ;

	// --------------------------------------------------------
	public abstract Dimension updateScrollPane(Dimension d_comp) ;
	
	// --------------------------------------------------------
	public abstract void updatePanel(int wi, int he, String cmd ) ;
	
	// --------------------------------------------------------
	public abstract void setReference(TabPanelImageAbstract reference) ;
}
