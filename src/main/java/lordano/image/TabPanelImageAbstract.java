/*
 * Abstract base for image tab panels: it passes a strategy and label up to TabPanel and makes
 * subclasses supply zoom updates, viewport and composite size calculations, and the main image
 * panel, viewport and composite panel.
 */
package lordano.image;

import java.awt.Dimension;

import javax.swing.JViewport;

public abstract class TabPanelImageAbstract extends TabPanel
{
	private static final long serialVersionUID = -7190492931379412615L;

	public TabPanelImageAbstract(int aStrategy, String aLabel) {
		super(aStrategy, aLabel);
	}

	public abstract void updateZoom();
	public abstract Dimension getAvailableViewportSize(Dimension aMainRoiPanelPreferedSize);
	public abstract Dimension getAvailableCompositePanelSize(Dimension aAvailableViewportSize);
	public abstract ImagePanelAbstract getMainImagePanel();
	public abstract JViewport getViewport();
	public abstract CompositeImageAbstact getCompositePanel();
}
