package lordano.utils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class PlotToolTipManager {

	private JToolTip toolTip;
	private JComponent component;
	private Rectangle bounds = null;
	private Dimension size = null;
	private PlotPopupFactory.JPanelPopup popup;
	private PlotPopupFactory popupFactory = new PlotPopupFactory();

	public PlotToolTipManager(JComponent comp) {
		component = comp;
		bounds = new Rectangle();
	}

	/**
	 * (x, y) are screen coordinates and are used exactly as given.
	 */
	public void showTipWindow(int x, int y, String tipText){
		// represent the point on which the mouse is clicked
		// relative to the canvas

			hideTipWindow();

		toolTip = component.createToolTip();
		toolTip.setTipText(tipText);
		toolTip.validate();
			size = toolTip.getPreferredSize();

		Point toolTipLoc = new Point(x,y);

			// Create a new rectangle defining the bounds of the tool tip to be displayed
			bounds = new Rectangle();
			bounds.setBounds(toolTipLoc.x, toolTipLoc.y, size.width, size.height);

		popup = popupFactory.getDirectPopup(toolTip, component, toolTipLoc.x, toolTipLoc.y);
		popup.show(component);
	}

	/**
	 * Places the tip 100 px right of and 90 px below p; for example p = (10, 20) gives (110, 110).
	 */
	public void showTipWindow(Point p, String tipText){
		// represent the point on which the mouse is clicked
		// relative to the canvas

			hideTipWindow();

		toolTip = component.createToolTip();
		toolTip.setTipText(tipText);
		size = toolTip.getPreferredSize();

		// Tool tip location offset from the clicked point
		Point toolTipLoc = new Point();
		toolTipLoc.x  = p.x +100;
		toolTipLoc.y = p.y + 90;

			if(bounds==null)
				bounds = new Rectangle();

			// Create a new rectangle defining the bounds of the tool tip to be displayed
			bounds.setBounds(toolTipLoc.x+size.width, toolTipLoc.y+size.height, size.width, size.height);

		popup = popupFactory.getPopup(toolTip, component, toolTipLoc.x, toolTipLoc.y);
		popup.show(component);
	}

	/**
	 * Tears down the UI delegate of the tip and drops it, so a new tooltip is created on each
	 * show.
	 */
	public void hideTipWindow(){
		if(popup!=null){
			popup.hide();
			popup = null;
			toolTip.getUI().uninstallUI(toolTip);
			toolTip=null;
		}
	}
}
