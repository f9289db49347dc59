/*
 * Shows a component as a lightweight popup panel that is placed inside a window's layered pane or
 * the window itself, not in a separate window. The factory keeps one JPanelPopup and refills it on
 * each getPopup or getDirectPopup call. Each call removes the old content, records the screen
 * location, puts the new component in the center and sizes the panel to its preferred size. The
 * caller must then call show with an invoker, which finds the top-level container, converts the
 * recorded screen point into that container's coordinates and adds the panel. hide removes the
 * panel again.
 */
package lordano.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class PlotPopupFactory {

	/**
	 * The popup is created on first request and reused afterwards, so each new request clears the
	 * content of the previous one.
	 */
	protected JPanelPopup popup = null;
	protected Component invoker;
	private Component component;
	private int locationX;
	private int locationY;

	public class JPanelPopup extends JPanel {

		/**
		 * These are screen coordinates that setLocationOnScreen keeps while the panel has no
		 * parent; show converts them once it attaches the panel.
		 */
		int desiredLocationX;

		int desiredLocationY;

		public JPanelPopup() {
			setLayout(new BorderLayout());
			setDoubleBuffered(true);
			setOpaque(true);
		}

		public Component getComponent() {
			return this;
		}

		public void addComponent(Component comp, Object constraints) {
			add(comp, constraints);
		}

		public void removeComponent(Component comp) {
			remove(comp);
		}

		public void update(Graphics g) {
			paint(g);
		}

		/**
		 * Sets the size straight from the preferred size, so callers pack after adding the
		 * content.
		 */
		public void pack() {
			setSize(getPreferredSize());
		}

		public void show(Component invoker) {
			Container parent = null;

			if (invoker!=null) {
				parent = invoker.getParent();
			}

			Container root = null;	/* find the top level parent */
			Container p = parent;
			// A JRootPane owned by a JInternalFrame is passed over, so the popup goes into an
			// outer root pane's layered pane. If no root pane is taken, the first Window met ends
			// the search.
			while (p != null) {
				if (p instanceof JRootPane) {
					if (!(p.getParent() instanceof JInternalFrame)) {
						root = ((JRootPane) p).getLayeredPane();
						p = p.getParent();
						while ((p != null) && !(p instanceof Window)) {
							p = p.getParent();
						}
						break;
					}
				} else if (p instanceof Window) {
					if (root == null) {
						root = p;
					}
					break;
				}

				p = p.getParent();
			}

			/* Convert the desired screen location into parent coordinates for
			 * addition to the parent
	  		 */
			Point location = convertScreenLocationToParent(root,
					desiredLocationX,
					desiredLocationY);

			// If no Window lies above the invoker, root stays null and the conversion above throws
			// an Error, so the panel is never added.
			this.setLocation(location.x, location.y);

			// In a layered pane the popup goes to POPUP_LAYER at index 0, in front of that layer;
			// a plain Window just appends it.
			if ( root instanceof JLayeredPane) {
				((JLayeredPane)root).add(this, JLayeredPane.POPUP_LAYER, 0);
			}else {
				root.add(this);
			}
		}

		public void hide() {
			Container parent = getParent();
			Rectangle bounds = getBounds();
			// Repainting the old bounds on the parent clears the area the popup covered; a popup
			// with no parent is left as is.
			if (parent != null) {
				parent.remove(this);
				parent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
			}
		}

		public Rectangle getBoundsOnScreen() {
			Container parent = getParent();
			Rectangle bounds;
			if(parent!=null) {
				bounds = getBounds();
			}else {
				throw new Error("getBoundsOnScreen called on an invisible popup");
			}
			int x = bounds.x;
			int y = bounds.y;

			java.awt.Window window = null;

			for (Container p = this; p != null; p = p.getParent()) {
				if (p instanceof Window) {
					window = (Window)p;
					break;
				}
			}
			if (window == null) {
				throw new Error("convertParentLocationToScreen: no window ancestor found");
			}
			Rectangle windowBounds = window.getBounds();

			/* convert from parents local coordinates to absolute screen coordinates
			 */
			Point tempPoint = SwingUtilities.convertPoint(parent,
					new Point(x, y),
					(Component) null);
			// Converting to a null destination gives coordinates relative to the window, so adding
			// the window's origin gives screen coordinates. For example, a point mapped to (15,40)
			// in a window at (100,200) returns (115,240).
			tempPoint.x += windowBounds.x;
			tempPoint.y += windowBounds.y;

			bounds.x = tempPoint.x;
			bounds.y = tempPoint.y;

			return bounds;
		}

		/**
		 * Convert from screen to parent coordinates
		 *
		 * @param parent  The container whose coordinates are wanted
		 * @param screenLocationX  The x screen coordinate of the location
		 * @param screenLocationY  The y screen coordinate of the location
		 */
		private static Point convertScreenLocationToParent(Container parent,
				int screenLocationX,
				int screenLocationY){

			java.awt.Window window = null;

			// This loop only requires that parent lies under a Window;
			// SwingUtilities.convertPointFromScreen does the actual mapping.
			for (Container p = parent; p != null; p = p.getParent()) {
				if (p instanceof Window) {
					window = (Window)p;
					break;
				}
			}

			if (window == null) {
				throw new Error("convertScreenLocationToParent: no window ancestor found");
			}

			Point temp = new Point(screenLocationX, screenLocationY);

			SwingUtilities.convertPointFromScreen(temp, parent);

			return temp;

		}

		/**
		 * Assume absolute screen coordinates
		 *
		 * @param x  x screen coordinate of preferred top left corner location
		 * @param y  y screen coordinate of preferred top left corner location
		 */
		public void setLocationOnScreen(int x, int y) {

			// An attached panel moves at once; a detached one stores the point for show to convert
			// later.
			Container parent = getParent();
			if (parent != null) {

				Point p1 = convertScreenLocationToParent(parent, x, y);
				setLocation(p1.x, p1.y);
			}else {
				desiredLocationX = x;
				desiredLocationY = y;
			}
		}
	}

	/**
	 * Runs the same steps as getPopup, with x and y taken as screen coordinates.
	 */
	public JPanelPopup getDirectPopup(Component c, Component owner, int x, int y) {
		this.invoker = owner;
		component = c;
		locationX = x;
		locationY = y;

		if(popup==null)
			popup = new JPanelPopup();

		popup.removeAll();

			popup.setLocationOnScreen(locationX, locationY);
			popup.addComponent(component, BorderLayout.CENTER);
			popup.pack();
		return popup;
	}

	public JPanelPopup getPopup(Component c, Component owner, int x, int y) {
		this.invoker = owner;
		component = c;
		locationX = x;
		locationY = y;

		if(popup==null)
		        popup = new JPanelPopup();

		popup.removeAll();


			popup.setLocationOnScreen(locationX, locationY);
			popup.addComponent(component, BorderLayout.CENTER);
			popup.pack();

		return popup;
	}
}
